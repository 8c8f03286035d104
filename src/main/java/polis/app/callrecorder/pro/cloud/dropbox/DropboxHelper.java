/*
 * Links a Dropbox account through the Dropbox Android OAuth flow and uploads recording files,
 * recording each result as a sync status in RecordingDatabase (1 after a successful upload, 0
 * after a failure). The constructor loads CloudSettings and, when a token is stored, initialises
 * DropboxClientFactory so that later getClient calls have a client. uploadRecording sends files
 * under 8 MiB in one request through uploadSmall and larger files as an upload session in 8 MiB
 * chunks with up to 50 attempts. startUpload shows a progress dialog and, when isUploadAllowed
 * passes, runs an UploadTask that receives this helper and the dialog.
 */
package polis.app.callrecorder.pro.cloud.dropbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dropbox.core.DbxException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.RetryException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionFinishErrorException;
import com.dropbox.core.v2.files.UploadSessionLookupErrorException;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.data.CloudSettings;
import polis.app.callrecorder.pro.data.RecordingDatabase;

/* Helper for linking the Dropbox account and uploading recordings.
 */
public class DropboxHelper {

    /**
     * Initialised in the constructor before any Dropbox state is read; the preferences activity
     * reads the linked state through this field.
     */
    CloudSettings settings;
    Context context;
    /**
     * Holds the last UploadTask started so that the dialog's cancel button can cancel it; stays
     * null until an upload is allowed.
     */
    UploadTask uploadTask;
    ProgressDialog progressDialog;

    public DropboxHelper(final Context context) {
        this.context = context;
        settings = CloudSettings.getInstance();
        settings.init(context);
        if (settings.isDropboxLinked()) {
            DropboxClientFactory.init(settings.getDropboxToken());
        }
    }

    /**
     * Sends the whole file in one request to the Dropbox root under the file's own name,
     * overwriting any file already there. It uses the factory client rather than a passed client,
     * and any failure, checked or not, becomes a false result with sync status 0.
     */
    private Boolean uploadSmall(final File file, final String localFileName) {
        Boolean result = true;
        try (InputStream in = new FileInputStream(file)) {
            FileMetadata metadata = DropboxClientFactory.getClient().files().uploadBuilder("/" + file.getName())
                    .withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
            // Sync status is set to 1 only when metadata comes back; a null result leaves the
            // status unchanged and still returns true.
            if (metadata != null) {
                RecordingDatabase rdb = new RecordingDatabase(context);
                rdb.setSyncStatus(localFileName, 1);
                rdb.close();
            }
        } catch (DbxException | IOException ex) {
            result = false;
            RecordingDatabase rdb = new RecordingDatabase(context);
            rdb.setSyncStatus(localFileName, 0);
            rdb.close();
        } catch (Exception ex) {
            result = false;
            RecordingDatabase rdb = new RecordingDatabase(context);
            rdb.setSyncStatus(localFileName, 0);
            rdb.close();
        }
        return result;
    }

    /**
     * Files under 8 MiB go through uploadSmall. Larger ones are sent as a session: a start call
     * with the first 8 MiB, append calls while more than 8 MiB remains, then a finish call with
     * the rest. For a 20 MiB file that is start (8), one append (uploaded 16), then finish with 4
     * MiB. A file of exactly 8 MiB starts with 8 MiB and finishes with 0 bytes.
     */
    private Boolean uploadChunked(final DbxClientV2 dbxClient,
            final File file, final String localFileName) {
        Boolean result = false;
        long fileSize = file.length();
        final long chunkedUploadChunkSize = 8L << 20; // 8MiB
        final int chunkedUploadMaxAttempts = 50;
        if (fileSize < chunkedUploadChunkSize) {
            result = uploadSmall(file, localFileName);
        } else {
            String sessionId = null;
            long uploaded = 0;
            // sessionId and uploaded persist across attempts, so each retry reopens the file,
            // skips what the server already has and continues the same session instead of
            // restarting it.
            for (int i = 0; i < chunkedUploadMaxAttempts; ++i) {
                if (i > 0) {
                    System.out.printf("Retrying chunked upload (%d / %d attempts)\n",
                            i + 1, chunkedUploadMaxAttempts);
                }
                try (InputStream in = new FileInputStream(file)) {
                    in.skip(uploaded);
                    if (sessionId == null) {
                        sessionId = dbxClient.files()
                                .uploadSessionStart().uploadAndFinish(in, chunkedUploadChunkSize).getSessionId();
                        // Assumes the start call consumed a full chunk, which holds because this
                        // branch is reached only when the file is at least 8 MiB long.
                        uploaded += chunkedUploadChunkSize;
                        logProgress(uploaded, fileSize);
                    }
                    UploadSessionCursor cursor = new UploadSessionCursor(sessionId, uploaded);
                    // Strictly greater, so at least one byte, and up to a full chunk, is always
                    // left for the finish call.
                    while ((fileSize - uploaded) > chunkedUploadChunkSize) {
                        dbxClient.files().uploadSessionAppendV2(cursor)
                                .uploadAndFinish(in, chunkedUploadChunkSize);
                        uploaded += chunkedUploadChunkSize;
                        logProgress(uploaded, fileSize);
                        cursor = new UploadSessionCursor(sessionId, uploaded);
                    }

                    CommitInfo commitInfo = CommitInfo
                            .newBuilder("/" + file.getName())
                            .withMode(WriteMode.ADD)
                            .withClientModified(new Date(file.lastModified()))
                            .build();

                    FileMetadata metadata = dbxClient.files()
                            .uploadSessionFinish(cursor, commitInfo).uploadAndFinish(in, fileSize - uploaded);
                    System.out.println(metadata.toStringMultiline());
                    result = true;
                    break;
                } catch (RetryException ex) {
                    // Waits before the next attempt. An interrupt ends the attempts.
                    try {
                        Thread.sleep(ex.getBackoffMillis());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                } catch (NetworkIOException ex) {
                    // Network error, try again
                } catch (UploadSessionLookupErrorException ex) {
                    if (ex.errorValue.isIncorrectOffset()) {
                        // The server reports how many bytes it actually holds; adopting that
                        // offset lets the next attempt skip exactly that many bytes and resume.
                        uploaded = ex.errorValue.getIncorrectOffsetValue().getCorrectOffset();
                    } else {
                        System.err.println("Error uploading to Dropbox: "
                                + ex.getMessage());
                        result = false;
                        break;
                    }

                } catch (UploadSessionFinishErrorException ex) {
                    if (ex.errorValue.isLookupFailed()
                            && ex.errorValue.getLookupFailedValue().isIncorrectOffset()) {
                        uploaded = ex.errorValue.getLookupFailedValue().getIncorrectOffsetValue()
                                .getCorrectOffset();
                    } else {
                        System.err.println("Error uploading to Dropbox: "
                                + ex.getMessage());
                        result = false;
                        break;
                    }

                } catch (DbxException ex) {
                    System.err.println("Error uploading to Dropbox: "
                            + ex.getMessage());
                    result = false;
                    break;
                } catch (IOException ex) {
                    System.err.println("Error reading from file \"" + file
                            + "\": " + ex.getMessage());
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Prints the progress percentage; for example, 8 MiB of 20 MiB prints 40.00%.
     */
    private static void logProgress(final long uploaded, final long size) {
        System.out.printf(
                "Uploaded %12d / %12d bytes (%5.2f%%)\n",
                uploaded, size, 100 * ((double) uploaded / size));
    }

    /**
     * Returns true in every case, so callers learn the outcome only from the sync status written
     * to RecordingDatabase. Any unexpected exception, such as one from getClient, is caught and
     * marks the recording unsynced.
     */
    public Boolean uploadRecording(final String localPath,
            final String localFileName) {
        try {
            File file = new File(localPath);
            // Upload the file
            if (uploadChunked(
                    DropboxClientFactory.getClient(),
                    file, localFileName)) {
                // Sets status 1 again after the chunked path; for small files uploadSmall has
                // already written it.
                RecordingDatabase rdb = new RecordingDatabase(context);
                rdb.setSyncStatus(localFileName, 1);
                rdb.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                RecordingDatabase rdb = new RecordingDatabase(
                        context);
                rdb.setSyncStatus(localFileName, 0);
                rdb.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    private void startOAuth(final Activity activity) {
        Auth.startOAuth2Authentication(activity, "YOUR_DROPBOX_APP_KEY");
    }

    /**
     * Called after the Dropbox auth activity returns; when no token comes back nothing changes,
     * otherwise the token is stored and the client is rebuilt from the stored value.
     */
    public void restoreToken() {
        String token = Auth.getOAuth2Token();
        if (token != null) {
            settings.setDropboxToken(token);
            DropboxClientFactory.init(settings.getDropboxToken());

        }
    }

    /**
     * Clears the stored token, so isDropboxLinked turns false, and resets the sync status of the
     * stored recordings.
     */
    private void unlinkAccount() {
        settings.clearDropboxToken();
        RecordingDatabase rdb = new RecordingDatabase(context);
        rdb.resetSyncStatus();
        rdb.close();
    }

    /**
     * Starting OAuth does not link the account at once; the token is picked up later through
     * restoreToken.
     */
    public void toggleLink(final Activity activity) {
        if (settings.isDropboxLinked()) {
            this.unlinkAccount();
        } else {
            this.startOAuth(activity);
        }
    }

    /**
     * The dialog is shown even when uploading is not allowed; in that case no task starts and the
     * cancel button does nothing. The title uses the passed context, while the button label and
     * the task use the helper's own context.
     */
    public void startUpload(final Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.dropbox));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, this.context
                .getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        // No task exists when the upload was not allowed
                        if (uploadTask != null) {
                            uploadTask.cancel(true);
                        }
                    }
                });
        progressDialog.show();
        if (isUploadAllowed()) {
            uploadTask = new UploadTask(this.context, DropboxClientFactory.getClient(),
                    progressDialog, this);
            uploadTask.execute();
        }

    }

    /**
     * Returns true for Wi-Fi, and for mobile data when wifi-only is not set. Having no active
     * network gives false.
     */
    public boolean isUploadAllowed() {
        boolean isWifi = false, isNetwork = false;
        boolean allow = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }
        // An active network of any other type leaves both flags false, so upload is refused.
        if (activeNetwork != null) {
            isNetwork = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        boolean allow3G = !settings.isWifiOnly();
        // Order matters: mobile data with wifi-only set is rejected first; Wi-Fi is always
        // allowed, and mobile data passes only when wifi-only is off.
        if (isNetwork && !allow3G) {
            allow = false;
        } else if (isWifi) {
            allow = true;
        } else if (isNetwork && allow3G) {
            allow = true;
        }
        return allow;
    }

}
