/*
 * Settings screen for linking Google Drive: picking an account, connecting, unlinking and a manual
 * sync of all recordings. onCreate wires the preferences and reconnects when an account is already
 * stored. Tapping the link item either disconnects and clears the stored account, or checks Play
 * services and opens the account picker, whose result in onActivityResult stores the account and
 * calls connect. onConnected marks Drive enabled, updates the preferences, finds or creates the
 * "CallRecorder" folder, stores its id and starts GCMService. The sync item shows a progress
 * dialog and runs uploadRecordings on a separate thread.
 */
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

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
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

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.cloud.GCMService;
import polis.app.callrecorder.pro.data.CloudSettings;
import polis.app.callrecorder.pro.data.Recording;
import polis.app.callrecorder.pro.data.RecordingDatabase;

public class GoogleDrivePreferencesActivity extends PreferenceActivity implements GoogleApiClient.ConnectionCallbacks,
	    GoogleApiClient.OnConnectionFailedListener {

	CloudSettings settings;
	/**
	 * Request code for Google Play Services error resolution.
	 */
	private static final int REQUEST_CODE_RESOLUTION = 1001;
	/**
	 * Request code for the account picker's result.
	 */
	private static final int REQUEST_CODE_ACCOUNT = 1002;
	String accountName = null;
	
	GoogleApiClient apiClient;

	/**
	 * Lets the anonymous listeners pass this activity where an Activity is required.
	 */
	Activity activity = this;
	/**
	 * Found by key in onCreate; sync and Wi-Fi only are enabled on connect and disabled on unlink.
	 */
	private Preference linkPreference;
	private Preference syncPreference;
	private Preference wifiOnlyPreference;

	private ProgressDialog syncDialog;
	/**
	 * Created by connect and dismissed by whichever connection callback runs.
	 */
	private ProgressDialog connectDialog;

	/**
	 * Bool to track whether the app is already resolving an error
	 */
	public static boolean resolvingError = false;

	/**
	 * Opens the Play services account chooser limited to Google accounts; the chosen name arrives
	 * in onActivityResult under REQUEST_CODE_ACCOUNT.
	 */
	private void requestAccount() {
		startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null),
		           REQUEST_CODE_ACCOUNT);
	}

	/**
	 * Shows a progress dialog, then builds and starts a client for the account. Each call replaces
	 * apiClient.
	 */
	private void connect(String accountname) {
		connectDialog = new ProgressDialog(this);
		connectDialog.setMessage(getString(R.string.connecting_to_google_drive));
		connectDialog.show();

		apiClient = new GoogleApiClient.Builder(this).addApi(Drive.API).addScope(Drive.SCOPE_FILE)
		        .addScope(Drive.SCOPE_APPFOLDER).setAccountName(accountname)
		        .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

		apiClient.connect();
	}

	/**
	 * The dialog cannot be cancelled, so the screen stays blocked until the worker thread has
	 * issued every query and posts the dismiss to the UI thread. It closes once the queries are
	 * issued, not when uploads finish, since those complete in later callbacks.
	 */
	private void startSync() {
		syncDialog = new ProgressDialog(this);
		syncDialog.setCancelable(false);
		syncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		syncDialog.setProgress(0);
		syncDialog.show();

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

		// The maximum equals the recording count and progress advances once per query issued;
		// three recordings give steps 1, 2 and 3 of 3, and an empty database gives none.
		syncDialog.setMax(recordings.size());
		int current = 0;
		for (final Recording rec : recordings) {
			current++;
			syncDialog.setProgress(current);
			final File file = new File(rec.getFilePath());
			String name = file.getName();
			Query query = new Query.Builder()
			        .addFilter(Filters.eq(SearchableField.TITLE, name)).build();
			// The same stored id is decoded for every recording.
			DriveId driveId = DriveId.decodeFromString(settings.getGoogleDriveFolderId());
			driveId.asDriveFolder().queryChildren(apiClient, query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
				@Override
				public void onResult(DriveApi.MetadataBufferResult result) {
					// Upload only files not yet in the folder
					if (result.getMetadataBuffer().getCount() <= 0) {
						uploadFile(file);
					}
					result.getMetadataBuffer().release();
				}
			});
		}
		// Closing here is possible because the callbacks need only the File objects.
		db.close();
	}

	/**
	 * Creates a new "CallRecorder" folder in the root and stores its id on success; on failure no
	 * id is stored, so uploadRecordings returns early.
	 */
	private void queryFolder() {
		MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle("CallRecorder").build();
		Drive.DriveApi.getRootFolder(apiClient).createFolder(apiClient, changeSet).setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
			@Override
			public void onResult(DriveFolder.DriveFolderResult result) {
				if (result.getStatus().isSuccess()) {
					settings.setGoogleDriveFolderId(result.getDriveFolder().getDriveId().encodeToString());
				}
			}
		});
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Drive is marked enabled only after a successful connection; the unlink branch and the
		// icon in CloudFragment read this flag.
		settings.setGoogleDriveEnabled(true);
		linkPreference.setTitle(getString(R.string.logout));
		linkPreference.setSummary(getString(R.string.google_drive_unlink));
		syncPreference.setEnabled(true);
		wifiOnlyPreference.setEnabled(true);

		// The dialog exists here because the client is built only in connect, which creates it
		// first.
		if (connectDialog.isShowing()) {
			connectDialog.dismiss();
		}

		Query query = new Query.Builder()
		        .addFilter(Filters.and(Filters.eq(SearchableField.TITLE, "CallRecorder"),
		        Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"),
		        Filters.eq(SearchableField.TRASHED, false))).build();
		Drive.DriveApi.getRootFolder(apiClient).queryChildren(apiClient, query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
			@Override
			public void onResult(DriveApi.MetadataBufferResult result) {
				// Any exception while reading the buffer falls back to creating the folder.
				try {
					if (result.getMetadataBuffer().getCount() > 0) {
						settings.setGoogleDriveFolderId(result.getMetadataBuffer().get(0).getDriveId().encodeToString());
					} else {
						queryFolder();
					}
					result.getMetadataBuffer().release();
				} catch (Exception ex) {
					ex.printStackTrace();
					queryFolder();
				}
			}
		});
		// Started on each successful connection and stopped when the user unlinks.
		GCMService.start(getApplicationContext());
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		if (connectDialog.isShowing()) {
			connectDialog.dismiss();
		}

		// A resolvable failure opens Play services' own screen, whose result returns under
		// REQUEST_CODE_RESOLUTION; otherwise Drive is marked disabled and an error dialog is
		// shown.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);

			} catch (IntentSender.SendIntentException e) {
			}
		} else {
			settings.setGoogleDriveEnabled(false);
			GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, REQUEST_CODE_RESOLUTION).show();
		}

	}

	/**
	 * Returns without effect while the client is not connected, for example while a connection is
	 * still in progress.
	 */
	public void uploadFile(final File file) {

		if (!apiClient.isConnected()) {
			return;
		}

		final MetadataChangeSet metadata = new MetadataChangeSet.Builder().setTitle(file.getName())
		        .setMimeType("video/file").build();

		Drive.DriveApi.newDriveContents(apiClient).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
			@Override
			public void onResult(DriveApi.DriveContentsResult result) {
				// The local file is copied into a new Drive contents stream in 1024-byte chunks
				// and then created in the stored folder; a file that cannot be read is skipped.
				OutputStream outputStream = result.getDriveContents().getOutputStream();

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resolvingError is cleared for any result; only a successful resolution retries the
		// existing client.
		if (requestCode == REQUEST_CODE_RESOLUTION) {
			resolvingError = false;
			if (resultCode == Activity.RESULT_OK) {
				// Make sure the app is not already connected or attempting to
				// connect
				if (apiClient != null && !apiClient.isConnecting() && !apiClient.isConnected()) {
					apiClient.connect();
				}
			}
		}

		// A cancelled picker or missing data leaves the stored account unchanged.
		if (requestCode == REQUEST_CODE_ACCOUNT && resultCode == RESULT_OK) {
			if (data != null) {
				accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				settings.setGoogleDriveAccount(accountName);
				connect(accountName);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.google_drive_preferances);
		// Restores the flag saved in onSaveInstanceState; it is false on first creation.
		resolvingError = savedInstanceState != null
		        && savedInstanceState.getBoolean("resolving_error", false);

		settings = CloudSettings.getInstance();
		settings.init(getApplicationContext());

		accountName = settings.getGoogleDriveAccount();

		linkPreference = findPreference("google_drive_link");
		linkPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// This is the same condition that made onCreate call connect, so apiClient has
				// been built.
				if (settings.isGoogleDriveEnabled() && accountName != null) {
					apiClient.disconnect();
					settings.setGoogleDriveEnabled(false);
					settings.setGoogleDriveAccount(null);
					linkPreference.setTitle(getString(R.string.login));
					linkPreference.setSummary(getString(R.string.google_drive_link));
					syncPreference.setEnabled(false);
					wifiOnlyPreference.setEnabled(false);
					GCMService.stop(getApplicationContext());
				} else {
					GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
					int result = availability.isGooglePlayServicesAvailable(getApplicationContext());
					// Missing or outdated Play services show a dialog only for a user-resolvable
					// error; otherwise the tap does nothing.
					if (result != ConnectionResult.SUCCESS) {
						if (availability.isUserResolvableError(result)) {
							availability.getErrorDialog(activity, result, REQUEST_CODE_RESOLUTION).show();
						}
					} else {
						requestAccount();
					}
				}
				// Returning false lets the preference's default click handling run as well.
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

		// Reconnecting when already linked refreshes the stored folder id and starts GCMService
		// again in onConnected.
		if (settings.isGoogleDriveEnabled() && accountName != null) {
			connect(accountName);
		}
	}

	@Override
	public void onDestroy() {
		// Disconnects a client that is connected or still connecting.
		if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
			apiClient.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Finishing returns to the caller, whose onActivityResult refreshes its icons for request
		// code 501.
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a recreated activity knows whether a resolution was in progress.
		outState.putBoolean("resolving_error", resolvingError);
	}

}
