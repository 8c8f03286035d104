package polis.app.callrecorder.pro.cloud.drive;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.g;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.e;
import com.google.android.gms.drive.k;
import com.google.android.gms.drive.query.d;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import polis.app.callrecorder.pro.data.CloudSettings;
import polis.app.callrecorder.pro.data.Recording;
import polis.app.callrecorder.pro.data.RecordingDatabase;

/**
 * Background counterpart of the preferences screen with no UI; after connecting it finds the
 * folder and then uploads either pendingFile or every recording.
 */
public class GoogleDriveHelper implements c.b_2, c.c_2 {
	c apiClient;
	String accountName = null;
	File pendingFile = null;
	Context context;
	CloudSettings settings;

	public GoogleDriveHelper(Context mContext) {
		this.context = mContext;
		settings = CloudSettings.getInstance();
		settings.init(mContext);
		accountName = settings.getGoogleDriveAccount();
		// Connects at construction only when Drive is enabled and an account is stored; otherwise
		// apiClient stays null and uploadFile would fail.
		if (settings.isGoogleDriveEnabled() && accountName != null) {
			connect(accountName);
		}
	}

	private void ensureFolder() {
		k changeSet = new k.a_2().b("CallRecorder").a();
		com.google.android.gms.drive.a_2.h.b(apiClient).a(apiClient, changeSet).a(new g<e.b_2>() {
			@Override
			public void a(e.b_2 status) {
				if (status.b().d()) {
					settings.setGoogleDriveFolderId(status.a().a().b());
					// With no pendingFile the whole recording list is synced; otherwise only that
					// file is uploaded.
					if (pendingFile == null) {
						uploadRecordings();
					} else {
						uploadFile(pendingFile);
					}
				}
			}
		});
	}

	/**
	 * Needs a stored folder id; each recording is uploaded only if no file with the same name is
	 * already in the folder.
	 */
	public void uploadRecordings() {
		List<Recording> recordings = new ArrayList<Recording>();
		RecordingDatabase db = new RecordingDatabase(context);
		recordings.addAll(db.getRecordings());

		for (final Recording rec : recordings) {
			final File file = new File(rec.getFilePath());
			String name = file.getName();
			com.google.android.gms.drive.query.c query = new com.google.android.gms.drive.query.c.a_2()
			        .a(com.google.android.gms.drive.query.b_2.a(d.a, name)).a();
			DriveId driveId = DriveId.a(settings.getGoogleDriveFolderId());
			driveId.a().a(apiClient, query).a(new g<com.google.android.gms.drive.b_2.b_3>() {
				@Override
				public void a(com.google.android.gms.drive.b_2.b_3 result) {
					// Upload only files not yet in the folder
					if (result.c().b() <= 0) {
						uploadFile(file);
					}
					result.c().c();
				}
			});
		}
		db.close();
	}

	@Override
	public void a(int arg0) {
	}

	@Override
	public void a(Bundle arg0) {

		com.google.android.gms.drive.query.c query = new com.google.android.gms.drive.query.c.a_2()
		        .a(com.google.android.gms.drive.query.b_2.a(com.google.android.gms.drive.query.b_2.a(d.a, "CallRecorder"),
		        com.google.android.gms.drive.query.b_2.a(d.b, "application/vnd.google-apps.folder"),
		        com.google.android.gms.drive.query.b_2.a(d.c, false))).a();
		com.google.android.gms.drive.a_2.h.b(apiClient).a(apiClient, query).a(new g<com.google.android.gms.drive.b_2.b_3>() {
			@Override
			public void a(com.google.android.gms.drive.b_2.b_3 b3) {
				if (b3.c().b() > 0) {
					settings.setGoogleDriveFolderId(b3.c().b(0).a().b());
						// The upload starts only after the folder id is saved, because uploadFile
						// reads that id.
						if (pendingFile == null) {
							uploadRecordings();
						} else {
							uploadFile(pendingFile);
						}
				} else {
					// When no folder matches, ensureFolder creates one and then starts the same
					// upload.
					ensureFolder();
				}
				b3.c().c();
			}
		});
	}

	@Override
	public void a(com.google.android.gms.common.b_2 result) {
	}

	public void uploadFile(final File file) {

		// Skips silently when not connected, so pendingFile is not sent by this call.
		if (!apiClient.d()) {
			return;
		}

		// Same upload path as the preferences screen, but tagged as "audio/file".
		final k metadata = new k.a_2().b(file.getName())
		        .a("audio/file").a();

		com.google.android.gms.drive.a_2.h.a(apiClient).a(new g<com.google.android.gms.drive.b_2.a_2>() {
			@Override
			public void a(com.google.android.gms.drive.b_2.a_2 result) {
				OutputStream outputStream = result.c().b();

				try {

					FileInputStream in = new FileInputStream(file);
					byte[] buff = new byte[1024];
					int len;
					while ((len = in.read(buff)) != -1) {
						outputStream.write(buff, 0, len);
					}
					in.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

				DriveId driveId = DriveId.a(settings.getGoogleDriveFolderId());

				driveId.a().a(apiClient, metadata, result.c()).a(new g<e.a_2>() {
					@Override
					public void a(e.a_2 driveFileResult) {
						if (driveFileResult.b().d()) {

						} else {
							return;
						}
					}
				});
			}
		});

	}

	/**
	 * A new client replaces any earlier one; the callbacks to this object continue the folder
	 * lookup and upload.
	 */
	public void connect(String acc) {
		apiClient = new c.a_2(context).a(com.google.android.gms.drive.a_2.f).a(com.google.android.gms.drive.a_2.c)
		        .a(com.google.android.gms.drive.a_2.b).a(acc)
		        .a((c.b_2) this).a((c.c_2) this).b();
		apiClient.b();
	}
}
