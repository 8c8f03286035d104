package polis.app.callrecorder.pro.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;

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
