/*
 * Drives the Dropbox preferences screen under Robolectric through linking, two syncs and
 * unlinking, and checks when the helper allows uploads. setUp points the dropbox.root system
 * property at a fresh temporary folder and resets AuthActivity.result. The first test reads
 * uploaded files back from that folder and checks each recording's sync status in the database.
 * The second test varies only the network type and the Wi-Fi-only preference.
 */
package polis.app.callrecorder.pro.cloud.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static polis.app.callrecorder.pro.cloud.CloudTestSupport.addRecording;
import static polis.app.callrecorder.pro.cloud.CloudTestSupport.network;
import static polis.app.callrecorder.pro.cloud.CloudTestSupport.sameBytes;
import static polis.app.callrecorder.pro.cloud.CloudTestSupport.signInToDropbox;
import static polis.app.callrecorder.pro.cloud.CloudTestSupport.tap;
import static polis.app.callrecorder.pro.cloud.CloudTestSupport.waitFor;

import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.dropbox.core.android.AuthActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import polis.app.callrecorder.pro.data.CloudSettings;
import polis.app.callrecorder.pro.data.Recording;
import polis.app.callrecorder.pro.data.RecordingDatabase;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private File account;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        account = new File(folder.getRoot(), "dropbox");
        // Set in each setUp because TemporaryFolder gives every test a new root; the first test
        // reads uploads back from this path.
        System.setProperty("dropbox.root", account.getPath());
        // the SDK holds the last sign-in, which may be another test's
        AuthActivity.result = null;
    }

    @Test
    public void linkSyncAndUnlink() throws Exception {
        ActivityController<DropboxPreferencesActivity> controller =
                Robolectric.buildActivity(DropboxPreferencesActivity.class).setup();
        DropboxPreferencesActivity screen = controller.get();
        assertFalse(screen.findPreference("dropbox_sync").isEnabled());
        tap(screen, "dropbox_link");
        signInToDropbox(screen);
        // The pause and resume runs onResume again after sign-in, and only then are the link title
        // and enabled states checked.
        controller.pause().resume();
        assertEquals("Logout", screen.findPreference("dropbox_link").getTitle());
        assertTrue(screen.findPreference("dropbox_sync").isEnabled());
        assertTrue(screen.findPreference("dropbox_wifi_only").isEnabled());
        assertNotNull(CloudSettings.getInstance().getDropboxToken());

        network(app, ConnectivityManager.TYPE_WIFI);
        File small = addRecording(app, "small.amr", 5000);
        // 17 << 20 is 17 × 1,048,576 = 17,825,792 bytes, and adding 123 makes 17,825,915: far
        // larger than the 5000-byte file and not a whole number of mebibytes.
        File large = addRecording(app, "large.wav", (17 << 20) + 123);
        sync(screen);
        assertTrue(sameBytes(small, new File(account, "small.amr")));
        assertTrue(sameBytes(large, new File(account, "large.wav")));
        assertSyncStatus(1);

        // Deleting the account's copy and syncing again checks that a recording already synced is
        // not uploaded anew.
        new File(account, "small.amr").delete();
        sync(screen);
        assertFalse(new File(account, "small.amr").exists());

        // Tapping the same preference while linked unlinks, and afterwards every recording's
        // status must be back to 0.
        tap(screen, "dropbox_link");
        assertNull(CloudSettings.getInstance().getDropboxToken());
        assertEquals("Login", screen.findPreference("dropbox_link").getTitle());
        assertFalse(screen.findPreference("dropbox_sync").isEnabled());
        assertFalse(screen.findPreference("dropbox_wifi_only").isEnabled());
        assertSyncStatus(0);
    }

    /**
     * Taps sync and takes the latest dialog right after the tap, so it is the one that tap opened,
     * then waits until it is no longer showing.
     */
    private static void sync(DropboxPreferencesActivity screen) throws Exception {
        tap(screen, "dropbox_sync");
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * Checks that every stored recording has the given status and names the file on failure; an
     * empty database passes without any check.
     */
    private void assertSyncStatus(int status) {
        RecordingDatabase db = new RecordingDatabase(app);
        for (Recording recording : db.getRecordings()) {
            assertEquals(recording.getFileName(), status, recording.getSyncStatus());
        }
        db.close();
    }

    @Test
    public void uploadsOnWifiAndOnMobileDataOnlyWhenAllowed() {
        DropboxHelper helper = new DropboxHelper(app);
        network(app, -1);
        assertFalse(helper.isUploadAllowed());
        network(app, ConnectivityManager.TYPE_MOBILE);
        assertFalse("Wi-Fi only by default", helper.isUploadAllowed());
        network(app, ConnectivityManager.TYPE_WIFI);
        assertTrue(helper.isUploadAllowed());

        // Uses commit rather than apply, so the value is stored before the next check; with
        // Wi-Fi-only off, mobile data is allowed too.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dropbox_wifi_only", false).commit();
        assertTrue(helper.isUploadAllowed());
        network(app, ConnectivityManager.TYPE_MOBILE);
        assertTrue(helper.isUploadAllowed());
    }
}
