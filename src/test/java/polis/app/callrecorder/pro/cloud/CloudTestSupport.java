package polis.app.callrecorder.pro.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.dropbox.core.android.AuthActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import polis.app.callrecorder.pro.data.RecordingDatabase;

/** What the cloud tests share: taps, the network, recordings. */
public class CloudTestSupport {

    public static void tap(PreferenceActivity screen, String key) {
        Preference preference = screen.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /**
     * Plays Dropbox's sign-in page for the sign-in that the screen started: the page is opened with
     * a state, and the user's consent comes back to the sign-in screen with a new token.
     */
    public static void signInToDropbox(Activity screen) {
        ActivityController<AuthActivity> auth =
                Robolectric.buildActivity(AuthActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Uri page = shadowOf(auth.get()).getNextStartedActivity().getData();
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect"
                + "?oauth_token=oauth2:&oauth_token_secret=" + System.nanoTime() + "&uid=1&state="
                + page.getQueryParameter("state"))));
    }

    /** The active network: a ConnectivityManager type, or -1 for none. */
    public static void network(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A recording of random bytes in the files folder, added to the database unsynced. */
    public static File addRecording(Context context, String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        RecordingDatabase db = new RecordingDatabase(context);
        db.addRecording(file.getPath(), name);
        db.close();
        return file;
    }

    /** Runs the main looper until done holds, for at most 20 seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    public static boolean sameBytes(File expected, File actual) throws Exception {
        return actual.exists() && Arrays.equals(Files.readAllBytes(expected.toPath()),
                Files.readAllBytes(actual.toPath()));
    }
}
