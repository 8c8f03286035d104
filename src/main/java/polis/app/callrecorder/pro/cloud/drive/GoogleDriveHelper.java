/*
 * Uploads call recordings to a "CallRecorder" folder in the user's Google Drive with no screen
 * involved. The constructor connects when Drive is enabled and an account is stored; onConnected
 * then looks up the folder, creating it through ensureFolder when none is found, and saves its
 * encoded id in CloudSettings. Once the id is stored, it uploads pendingFile alone if that is set,
 * otherwise every database recording whose file name is not yet in the folder. Each Drive call is
 * asynchronous, so the later steps run inside result callbacks and read the folder id back from
 * settings.
 */
package polis.app.callrecorder.pro.cloud.drive;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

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

public class GoogleDriveHelper implements GoogleApiClient.ConnectionCallbacks,
	    GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Null until connect runs; uploadFile dereferences it, so it throws if called before any
	 * connection attempt.
	 */
	GoogleApiClient apiClient;
	String accountName = null;
	/**
	 * If non-null when the folder id is stored, only this file is uploaded instead of the full
	 * sync.
	 */
	File pendingFile = null;
	Context context;
	CloudSettings settings;

	/**
	 * The lookup-and-upload chain starts as soon as the helper is built with Drive enabled and an
	 * account stored; otherwise nothing happens until connect is called.
	 */
	public GoogleDriveHelper(Context context) {
		this.context = context;
		settings = CloudSettings.getInstance();
		settings.init(context);
		accountName = settings.getGoogleDriveAccount();
		if (settings.isGoogleDriveEnabled() && accountName != null) {
			connect(accountName);
		}
	}

	/**
	 * Creates a new "CallRecorder" folder in the Drive root, stores its id and then makes the same
	 * upload choice as onConnected; if creation fails, nothing is uploaded.
	 */
	private void ensureFolder() {
		MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle("CallRecorder").build();
		Drive.DriveApi.getRootFolder(apiClient).createFolder(apiClient, changeSet).setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
			@Override
			public void onResult(DriveFolder.DriveFolderResult result) {
				if (result.getStatus().isSuccess()) {
					settings.setGoogleDriveFolderId(result.getDriveFolder().getDriveId().encodeToString());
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
	 * Issues one title query per recording against the stored folder. The queries finish later, so
	 * the loop ends before any upload begins. It needs a connected client and a stored folder id.
	 * A match is by file name only, so a local file is skipped whenever any child has the same
	 * title.
	 */
	public void uploadRecordings() {
		List<Recording> recordings = new ArrayList<Recording>();
		RecordingDatabase db = new RecordingDatabase(context);
		recordings.addAll(db.getRecordings());

		for (final Recording rec : recordings) {
			final File file = new File(rec.getFilePath());
			String name = file.getName();
			Query query = new Query.Builder()
			        .addFilter(Filters.eq(SearchableField.TITLE, name)).build();
			DriveId driveId = DriveId.decodeFromString(settings.getGoogleDriveFolderId());
			driveId.asDriveFolder().queryChildren(apiClient, query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
				@Override
				public void onResult(DriveApi.MetadataBufferResult result) {
					// Upload only files not yet in the folder
					if (result.getMetadataBuffer().getCount() <= 0) {
						uploadFile(file);
					}
					result.getMetadataBuffer().close();
				}
			});
		}
		// Closing here is possible because the callbacks use only the File objects, not the
		// database.
		db.close();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		// Matches non-trashed folders titled "CallRecorder"; if several match, the first in the
		// buffer is used.
		Query query = new Query.Builder()
		        .addFilter(Filters.and(Filters.eq(SearchableField.TITLE, "CallRecorder"),
		        Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"),
		        Filters.eq(SearchableField.TRASHED, false))).build();
		Drive.DriveApi.getRootFolder(apiClient).queryChildren(apiClient, query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
			@Override
			public void onResult(DriveApi.MetadataBufferResult result) {
				if (result.getMetadataBuffer().getCount() > 0) {
					settings.setGoogleDriveFolderId(result.getMetadataBuffer().get(0).getDriveId().encodeToString());
						if (pendingFile == null) {
							uploadRecordings();
						} else {
							uploadFile(pendingFile);
						}
				} else {
					ensureFolder();
				}
				result.getMetadataBuffer().close();
			}
		});
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	/**
	 * Returns without effect when the client is not connected. Otherwise it requests new Drive
	 * contents, copies the local file into them, and creates a file named like the local one
	 * inside the stored folder. A missing or unreadable file ends the upload before anything is
	 * created on Drive.
	 */
	public void uploadFile(final File file) {

		if (!apiClient.isConnected()) {
			return;
		}

		final MetadataChangeSet metadata = new MetadataChangeSet.Builder().setTitle(file.getName())
		        .setMimeType("audio/file").build();

		Drive.DriveApi.newDriveContents(apiClient).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
			@Override
			public void onResult(DriveApi.DriveContentsResult result) {
				OutputStream outputStream = result.getDriveContents().getOutputStream();

				try {

					FileInputStream in = new FileInputStream(file);
					byte[] buff = new byte[1024];
					int len;
					// read returns -1 at end of file, and each write copies only the len bytes
					// just read; a 1324-byte file is written as 1024 bytes and then 300.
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

				DriveId driveId = DriveId.decodeFromString(settings.getGoogleDriveFolderId());

				driveId.asDriveFolder().createFile(apiClient, metadata, result.getDriveContents()).setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
					@Override
					public void onResult(DriveFolder.DriveFileResult driveFileResult) {
						if (driveFileResult.getStatus().isSuccess()) {

						} else {
							return;
						}
					}
				});
			}
		});

	}

	/**
	 * Builds a client for the given account with file and app-folder scopes and registers this
	 * object for its callbacks, so a successful connection leads to onConnected. Each call
	 * replaces apiClient.
	 */
	public void connect(String account) {
		apiClient = new GoogleApiClient.Builder(context).addApi(Drive.API).addScope(Drive.SCOPE_FILE)
		        .addScope(Drive.SCOPE_APPFOLDER).setAccountName(account)
		        .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		apiClient.connect();
	}
}
