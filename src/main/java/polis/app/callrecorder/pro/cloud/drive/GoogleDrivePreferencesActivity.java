package polis.app.callrecorder.pro.cloud.drive;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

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

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.cloud.GCMService;
import polis.app.callrecorder.pro.data.CloudSettings;
import polis.app.callrecorder.pro.data.Recording;
import polis.app.callrecorder.pro.data.RecordingDatabase;

/**
 * Settings screen that links a Google account to Drive, finds or creates the CallRecorder folder
 * and uploads recordings on request.
 */
public class GoogleDrivePreferencesActivity extends PreferenceActivity implements c.b_2,
	    c.c_2 {

	CloudSettings settings;
	/**
	 * Request code for Google Play Services error resolution.
	 */
	private static final int REQUEST_CODE_RESOLUTION = 1001;
	private static final int REQUEST_CODE_ACCOUNT = 1002;
	String accountName = null;
	
	c apiClient;

	Activity activity = this;
	private Preference linkPreference;
	private Preference syncPreference;
	private Preference wifiOnlyPreference;

	private ProgressDialog syncDialog;
	private ProgressDialog connectDialog;

	/**
	 * Bool to track whether the app is already resolving an error
	 */
	public static boolean resolvingError = false;

	private void requestAccount() {
		// Opens the account picker limited to "com.google" accounts; the result comes back in
		// onActivityResult under REQUEST_CODE_ACCOUNT.
		startActivityForResult(com.google.android.gms.common.a_2.a(null, null, new String[]{"com.google"}, false, null, null, null, null),
		           REQUEST_CODE_ACCOUNT);
	}

	private void connect(String accountname) {
		connectDialog = new ProgressDialog(this);
		connectDialog.setMessage(getString(R.string.connecting_to_google_drive));
		connectDialog.show();

		// A new client is built for each connect and bound to the chosen account; this activity
		// receives both the connected and the failed callbacks.
		apiClient = new c.a_2(this).a(com.google.android.gms.drive.a_2.f).a(com.google.android.gms.drive.a_2.c)
		        .a(com.google.android.gms.drive.a_2.b).a(accountname)
		        .a((c.b_2) this).a((c.c_2) this).b();

		apiClient.b();
	}

	private void startSync() {
		syncDialog = new ProgressDialog(this);
		syncDialog.setCancelable(false);
		syncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		syncDialog.setProgress(0);
		syncDialog.show();

		// The upload runs off the UI thread and only the dismiss goes back to it; the uploads
		// themselves are asynchronous, so the dialog can close before they finish.
		Thread uploader = new Thread(new Runnable() {
			@Override
			public void run() {
				uploadRecordings();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						syncDialog.dismiss();
					}
				});

			}
		});
		uploader.start();

	}

	private void uploadRecordings() {
		// Nothing is uploaded until the folder lookup has stored the folder id.
		if (settings.getGoogleDriveFolderId() == null) {
			return;
		}
		List<Recording> recordings = new ArrayList<Recording>();
		RecordingDatabase db = new RecordingDatabase(getApplicationContext());
		recordings.addAll(db.getRecordings());

		// Progress counts recordings as they are queried, not as uploads complete; with 3
		// recordings it goes 1, 2, 3 at once.
		syncDialog.setMax(recordings.size());
		int current = 0;
		for (final Recording rec : recordings) {
			current++;
			syncDialog.setProgress(current);
			final File file = new File(rec.getFilePath());
			String name = file.getName();
			com.google.android.gms.drive.query.c query = new com.google.android.gms.drive.query.c.a_2()
			        .a(com.google.android.gms.drive.query.b_2.a(d.a, name)).a();
			// Requires the folder id stored during connection; each file is searched by name only
			// within that folder.
			DriveId driveId = DriveId.a(settings.getGoogleDriveFolderId());
			driveId.a().a(apiClient, query).a(new g<com.google.android.gms.drive.b_2.b_3>() {
				@Override
				public void a(com.google.android.gms.drive.b_2.b_3 result) {
					// Upload only files not yet in the folder
					if (result.c().b() <= 0) {
						uploadFile(file);
					}
					result.c().a();
				}
			});
		}
		db.close();
	}

	private void queryFolder() {
		// Creates the CallRecorder folder in the Drive root and stores its id when that succeeds.
		k changeSet = new k.a_2().b("CallRecorder").a();
		com.google.android.gms.drive.a_2.h.b(apiClient).a(apiClient, changeSet).a(new g<e.b_2>() {
			@Override
			public void a(e.b_2 status) {
				if (status.b().d()) {
					settings.setGoogleDriveFolderId(status.a().a().b());
				}
			}
		});
	}

	@Override
	public void a(int arg0) {
	}

	@Override
	public void a(Bundle arg0) {
		// Connected: marks Drive as enabled and unlocks the sync and Wi-Fi options before the
		// folder lookup finishes.
		settings.setGoogleDriveEnabled(true);
		linkPreference.setTitle(getString(R.string.logout));
		linkPreference.setSummary(getString(R.string.google_drive_unlink));
		syncPreference.setEnabled(true);
		wifiOnlyPreference.setEnabled(true);

		if (connectDialog.isShowing()) {
			connectDialog.dismiss();
		}

		// Looks for an untrashed folder named CallRecorder; the first match is used, otherwise a
		// new one is created.
		com.google.android.gms.drive.query.c query = new com.google.android.gms.drive.query.c.a_2()
		        .a(com.google.android.gms.drive.query.b_2.a(com.google.android.gms.drive.query.b_2.a(d.a, "CallRecorder"),
		        com.google.android.gms.drive.query.b_2.a(d.b, "application/vnd.google-apps.folder"),
		        com.google.android.gms.drive.query.b_2.a(d.c, false))).a();
		com.google.android.gms.drive.a_2.h.b(apiClient).a(apiClient, query).a(new g<com.google.android.gms.drive.b_2.b_3>() {
			@Override
			public void a(com.google.android.gms.drive.b_2.b_3 b3) {
				try {
					if (b3.c().b() > 0) {
						settings.setGoogleDriveFolderId(b3.c().b(0).a().b());
					} else {
						queryFolder();
					}
					b3.c().a();
				} catch (Exception ex) {
					ex.printStackTrace();
					// If reading the result throws, a folder is created, which can add a second
					// CallRecorder folder.
					queryFolder();
				}
			}
		});
		GCMService.start(getApplicationContext());
	}

	@Override
	public void a(com.google.android.gms.common.b_2 connectionResult) {

		if (connectDialog.isShowing()) {
			connectDialog.dismiss();
		}

		// A resolvable failure starts the resolution screen; any other failure disables Drive and
		// shows the Play Services error dialog.
		if (connectionResult.a()) {
			try {
				connectionResult.a(this, REQUEST_CODE_RESOLUTION);

			} catch (IntentSender.SendIntentException e) {
			}
		} else {
			settings.setGoogleDriveEnabled(false);
			com.google.android.gms.common.e.a(connectionResult.c(), this, REQUEST_CODE_RESOLUTION).show();
		}

	}

	public void uploadFile(final File file) {

		// Returns at once unless the client is connected.
		if (!apiClient.d()) {
			return;
		}

		final k metadata = new k.a_2().b(file.getName())
		        .a("video/file").a();

		com.google.android.gms.drive.a_2.h.a(apiClient).a(new g<com.google.android.gms.drive.b_2.a_2>() {
			@Override
			public void a(com.google.android.gms.drive.b_2.a_2 result) {
				// The local file is copied into a new Drive contents stream in 1024-byte chunks
				// and then created in the stored folder; a file that cannot be read is skipped.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_RESOLUTION) {
			resolvingError = false;
			if (resultCode == Activity.RESULT_OK) {
				// Make sure the app is not already connected or attempting to
				// connect
				if (apiClient != null && !apiClient.e() && !apiClient.d()) {
					apiClient.b();
				}
			}
		}

		if (requestCode == REQUEST_CODE_ACCOUNT && resultCode == RESULT_OK) {
			if (data != null) {
				accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				// The account is saved before connecting, so an interrupted connection still
				// leaves it stored.
				settings.setGoogleDriveAccount(accountName);
				connect(accountName);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.google_drive_preferances);
		resolvingError = savedInstanceState != null
		        && savedInstanceState.getBoolean("resolving_error", false);

		settings = CloudSettings.getInstance();
		settings.init(getApplicationContext());

		accountName = settings.getGoogleDriveAccount();

		linkPreference = findPreference("google_drive_link");
		linkPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// When linked, this click unlinks: it disconnects, clears the account and stops
				// GCMService; otherwise it checks Play Services and then asks for an account.
				if (settings.isGoogleDriveEnabled() && accountName != null) {
					apiClient.c();
					settings.setGoogleDriveEnabled(false);
					settings.setGoogleDriveAccount(null);
					linkPreference.setTitle(getString(R.string.login));
					linkPreference.setSummary(getString(R.string.google_drive_link));
					syncPreference.setEnabled(false);
					wifiOnlyPreference.setEnabled(false);
					GCMService.stop(getApplicationContext());
				} else {
					com.google.android.gms.common.d dialog = com.google.android.gms.common.d.a();
					int result = dialog.a(getApplicationContext());
					if (result != 0) {
						if (dialog.a(result)) {
							dialog.a(activity, result, REQUEST_CODE_RESOLUTION).show();
						}
					} else {
						requestAccount();
					}
				}
				// false leaves the click for other handling as well.
				return false;
			}
		});

		syncPreference = findPreference("google_drive_sync");
		syncPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startSync();
				return false;
			}
		});

		wifiOnlyPreference = findPreference("google_drive_wifi_only");

		// Reconnects on open when Drive was already linked.
		if (settings.isGoogleDriveEnabled() && accountName != null) {
			connect(accountName);
		}
	}

	@Override
	public void onDestroy() {
		// Disconnects a client that is connected or still connecting.
		if (apiClient != null && (apiClient.d() || apiClient.e())) {
			apiClient.c();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("resolving_error", resolvingError);
	}

}
