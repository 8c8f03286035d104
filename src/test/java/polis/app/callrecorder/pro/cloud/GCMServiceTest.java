/*
 * Tests the backup alarms end to end under Robolectric. setUp sets dropbox.root and drive.root to
 * folders in a temporary directory, where uploads are expected to appear. It also reports Wi-Fi as
 * the active network and adds one unsynced 3000-byte recording. fireAlarms runs the service
 * directly with each saved intent, and the tests then check which folders received the file.
 */
package polis.app.callrecorder.pro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static polis.app.callrecorder.pro.cloud.CloudTestSupport.addRecording;
import static polis.app.callrecorder.pro.cloud.CloudTestSupport.network;
import static polis.app.callrecorder.pro.cloud.CloudTestSupport.sameBytes;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

import polis.app.callrecorder.pro.data.CloudSettings;
import polis.app.callrecorder.pro.data.RecordingDatabase;

@RunWith(RobolectricTestRunner.class)
public class GCMServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ShadowAlarmManager alarms;
    private File dropbox;
    private File drive;
    private File recording;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        dropbox = new File(folder.getRoot(), "dropbox");
        drive = new File(folder.getRoot(), "drive");
        // With this property set, DropboxClientFactory sends requests to a DropboxServer over this
        // folder, so an upload becomes a file under it.
        System.setProperty("dropbox.root", dropbox.getPath());
        System.setProperty("drive.root", drive.getPath());
        network(app, ConnectivityManager.TYPE_WIFI);
        // GCMService reads CloudSettings, which needs init before its first use.
        CloudSettings.getInstance().init(app);
        recording = addRecording(app, "call.amr", 3000);
    }

    /** Runs the service as each set alarm would start it. */
    private void fireAlarms() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // onHandleIntent is called on the test thread rather than a worker thread, so the
            // uploads finish before the assertions run.
            Robolectric.buildService(GCMService.class, intent).create().get().onHandleIntent(intent);
        }
    }

    @Test
    public void alarmsBackUpToLinkedServices() throws Exception {
        CloudSettings settings = CloudSettings.getInstance();
        settings.setDropboxToken("token");
        settings.setGoogleDriveEnabled(true);
        settings.setGoogleDriveAccount("user@example.com");
        GCMService.schedule(app);
        GCMService.start(app);
        // One alarm per action; the distinct actions keep the two PendingIntents from replacing
        // each other.
        assertEquals(2, alarms.getScheduledAlarms().size());

        fireAlarms();
        assertTrue(sameBytes(recording, new File(dropbox, "call.amr")));
        assertTrue(sameBytes(recording, new File(drive, "CallRecorder/call.amr")));
        RecordingDatabase db = new RecordingDatabase(app);
        // Only one row exists, so index 0 is the recording from setUp, expected to be marked as
        // synced (1) after the backups.
        assertEquals(1, db.getRecordings().get(0).getSyncStatus());
        db.close();

        GCMService.cancel(app);
        // Cancelling Dropbox removes only its alarm and leaves the Google Drive one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        GCMService.stop(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void nothingLinkedUploadsNothing() {
        GCMService.schedule(app);
        GCMService.start(app);
        fireAlarms();
        // No token is stored and Google Drive is not enabled, so although both alarms fire,
        // neither folder is expected to be created.
        assertFalse(dropbox.exists());
        assertFalse(drive.exists());
    }
}
