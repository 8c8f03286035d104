/*
 * Runs a manual Dropbox backup off the main thread and reports progress to a ProgressDialog.
 * doInBackground collects the unsynced recordings and closes the database before any upload. It
 * then uploads them one by one through DropboxHelper, checking for cancellation only between
 * uploads. The dialog is dismissed whether the task completes or is cancelled.
 */
package polis.app.callrecorder.pro.cloud.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;

import java.util.ArrayList;
import java.util.List;

import polis.app.callrecorder.pro.data.Recording;
import polis.app.callrecorder.pro.data.RecordingDatabase;

/**
 * Uploads the recordings not yet synced to Dropbox, showing its progress in the dialog.
 */
public class UploadTask extends AsyncTask<Void, Integer, Void> {

    private final Context context;
    private final ProgressDialog progressDialog;
    private final DropboxHelper helper;

    public UploadTask(Context context, DbxClientV2 client, ProgressDialog progressDialog,
            DropboxHelper helper) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.helper = helper;
    }

    @Override
    protected Void doInBackground(Void... params) {
        List<Recording> pending = new ArrayList<Recording>();
        RecordingDatabase db = new RecordingDatabase(context);
        for (Recording recording : db.getRecordings()) {
            if (recording.getSyncStatus() == 0) {
                pending.add(recording);
            }
        }
        db.close();
        // Publishing (0, n) first sets the maximum: with three pending files the bar goes 0/3,
        // 1/3, 2/3, 3/3, and with none it shows 0/0 and then closes.
        publishProgress(0, pending.size());
        for (int i = 0; i < pending.size() && !isCancelled(); i++) {
            helper.uploadRecording(pending.get(i).getFilePath(), pending.get(i).getFileName());
            publishProgress(i + 1, pending.size());
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the UI thread; the maximum is set before the progress so the value always falls
        // inside the new range.
        progressDialog.setMax(progress[1]);
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        progressDialog.dismiss();
    }

    @Override
    protected void onCancelled() {
        progressDialog.dismiss();
    }
}
