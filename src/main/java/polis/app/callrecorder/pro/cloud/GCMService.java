/*
 * Schedules hourly background backups and runs them. Dropbox is switched on and off by schedule
 * and cancel, and Google Drive by start and stop. Each alarm fires a PendingIntent that starts
 * this IntentService with an action naming the service. onHandleIntent runs on the IntentService
 * worker thread, one intent at a time. For Dropbox it uploads each recording with sync status 0,
 * but only when a token is stored and the helper allows uploading. CloudSettings.init must have
 * run before an intent is handled, because the preferences are set only there.
 */
package polis.app.callrecorder.pro.cloud;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import polis.app.callrecorder.pro.cloud.drive.GoogleDriveHelper;
import polis.app.callrecorder.pro.cloud.dropbox.DropboxHelper;
import polis.app.callrecorder.pro.data.CloudSettings;
import polis.app.callrecorder.pro.data.Recording;
import polis.app.callrecorder.pro.data.RecordingDatabase;

/**
 * Background backup: a repeating alarm for each linked service starts this service, which uploads
 * the recordings not yet backed up there.
 */
public class GCMService extends IntentService {

    /**
     * The distinct actions keep the two PendingIntents apart: getService with request code 0
     * matches intents by action, so with one shared action the second alarm would replace the
     * first.
     */
    private static final String ACTION_DROPBOX = "polis.app.callrecorder.pro.action.BACKUP_DROPBOX";
    private static final String ACTION_GOOGLE_DRIVE = "polis.app.callrecorder.pro.action.BACKUP_GOOGLE_DRIVE";

    public GCMService() {
        super("GCMService");
    }

    /** Sets the Dropbox backup going. */
    public static void schedule(Context context) {
        setAlarm(context, ACTION_DROPBOX);
    }

    /** Stops the Dropbox backup. */
    public static void cancel(Context context) {
        // Cancelling works because backup() rebuilds an intent equal to the scheduled one, with
        // the same class, action and request code.
        alarmManager(context).cancel(backup(context, ACTION_DROPBOX));
    }

    /** Sets the Google Drive backup going. */
    public static void start(Context context) {
        setAlarm(context, ACTION_GOOGLE_DRIVE);
    }

    /** Stops the Google Drive backup. */
    public static void stop(Context context) {
        alarmManager(context).cancel(backup(context, ACTION_GOOGLE_DRIVE));
    }

    private static void setAlarm(Context context, String action) {
        // RTC_WAKEUP wakes the device; the first run comes about an hour from now and then roughly
        // hourly, and the system may shift the exact times to batch alarms.
        alarmManager(context).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR,
                backup(context, action));
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent backup(Context context, String action) {
        Intent intent = new Intent(context, GCMService.class).setAction(action);
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_DROPBOX.equals(intent.getAction())) {
            DropboxHelper helper = new DropboxHelper(getApplicationContext());
            if (CloudSettings.getInstance().isDropboxLinked() && helper.isUploadAllowed()) {
                RecordingDatabase db = new RecordingDatabase(this);
                for (Recording recording : db.getRecordings()) {
                    if (recording.getSyncStatus() == 0) {
                        helper.uploadRecording(recording.getFilePath(), recording.getFileName());
                    }
                }
                db.close();
            }
        } else if (ACTION_GOOGLE_DRIVE.equals(intent.getAction())) {
            new GoogleDriveHelper(getApplicationContext());
        }
    }
}
