/*
 * Drives the Google Drive settings screen through linking, syncing and unlinking, with drive.root
 * pointing at a temporary folder. link taps the link preference, checks that the Google account
 * chooser was opened and answers it. The main test then revisits the screen, syncs one recording
 * twice and unlinks. The second test answers the chooser without an account name.
 */
package polis.app.callrecorder.pro.cloud.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static polis.app.callrecorder.pro.cloud.CloudTestSupport.addRecording;
import static polis.app.callrecorder.pro.cloud.CloudTestSupport.sameBytes;
import static polis.app.callrecorder.pro.cloud.CloudTestSupport.tap;
import static polis.app.callrecorder.pro.cloud.CloudTestSupport.waitFor;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import polis.app.callrecorder.pro.data.CloudSettings;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private File drive;
    /**
     * The same singleton the screens use, so values they store can be read here.
     */
    private CloudSettings settings = CloudSettings.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        drive = new File(folder.getRoot(), "drive");
        System.setProperty("drive.root", drive.getPath());
    }

    /** Taps link and answers the account picker with data. */
    private GoogleDrivePreferencesActivity link(Intent data) {
        GoogleDrivePreferencesActivity screen = Robolectric.buildActivity(GoogleDrivePreferencesActivity.class)
                .setup().get();
        tap(screen, "google_drive_link");
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // Builds the chooser intent for the com.google account type and compares only its target
        // component, not its extras.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null,
                null, null, null).getComponent(), picker.intent.getComponent());
        // Delivers the chooser's answer as RESULT_OK; when data has no KEY_ACCOUNT_NAME extra, the
        // screen gets no account name.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, data);
        return screen;
    }

    @Test
    public void linkSyncAndUnlink() throws Exception {
        link(new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
        assertTrue(settings.isGoogleDriveEnabled());
        assertEquals("user@example.com", settings.getGoogleDriveAccount());
        // Linking is expected to create one CallRecorder folder at the root; its id is kept so
        // later visits can be checked to reuse it.
        assertArrayEquals(new String[]{"CallRecorder"}, drive.list());
        String folderId = settings.getGoogleDriveFolderId();

        // a later visit connects again and finds the same folder
        GoogleDrivePreferencesActivity screen = Robolectric.buildActivity(GoogleDrivePreferencesActivity.class)
                .setup().get();
        // With an account stored, a fresh screen offers Logout and enables both options, and the
        // unchanged folder list and id show that no second folder was made.
        assertEquals("Logout", screen.findPreference("google_drive_link").getTitle());
        assertTrue(screen.findPreference("google_drive_sync").isEnabled());
        assertTrue(screen.findPreference("google_drive_wifi_only").isEnabled());
        assertArrayEquals(new String[]{"CallRecorder"}, drive.list());
        assertEquals(folderId, settings.getGoogleDriveFolderId());

        File recording = addRecording(app, "call.amr", 3000);
        File uploaded = new File(drive, "CallRecorder/call.amr");
        sync(screen);
        assertTrue(sameBytes(recording, uploaded));
        // Shrinking the upload to one byte and syncing again checks that an already synced
        // recording is not sent again: the file stays 1 byte instead of going back to 3000.
        Files.write(uploaded.toPath(), new byte[]{1});
        sync(screen);
        assertEquals(1, uploaded.length());

        // Tapping the link while linked logs out, clearing the enabled flag and the account and
        // disabling both options.
        tap(screen, "google_drive_link");
        assertFalse(settings.isGoogleDriveEnabled());
        assertNull(settings.getGoogleDriveAccount());
        assertEquals("Login", screen.findPreference("google_drive_link").getTitle());
        assertFalse(screen.findPreference("google_drive_sync").isEnabled());
        assertFalse(screen.findPreference("google_drive_wifi_only").isEnabled());
    }

    private static void sync(GoogleDrivePreferencesActivity screen) throws Exception {
        tap(screen, "google_drive_sync");
        // The sync tap shows a progress dialog; waitFor runs the main looper until the dialog is
        // dismissed.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void pickerWithoutAccountFailsToConnect() {
        link(new Intent());
        assertFalse(settings.isGoogleDriveEnabled());
        // Without an account name the link fails: Drive stays disabled, an error dialog is
        // showing, and list() returns null because the folder was never created.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(drive.list());
    }
}
