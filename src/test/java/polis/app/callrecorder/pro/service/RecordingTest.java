/*
 * Checks call recording end to end under Robolectric, with ToneSource feeding a known tone to
 * every AudioRecord. call() is the shared path: an off-hook broadcast must start RecordService,
 * about a second of audio is recorded, and the idle broadcast must stop it. The database must then
 * hold one unsynced recording whose file is the only one in the app's files folder. The tests
 * check that file's bytes for AMR, MP3 and WAV, and check that no recording is left when the files
 * folder is a plain file.
 */
package polis.app.callrecorder.pro.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import polis.app.callrecorder.pro.MainActivity;
import polis.app.callrecorder.pro.SettingsActivity;
import polis.app.callrecorder.pro.codec.ToneSource;
import polis.app.callrecorder.pro.codec.amr.AmrEncoder;
import polis.app.callrecorder.pro.data.Recording;
import polis.app.callrecorder.pro.data.RecordingDatabase;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private Application app;

    @Before
    public void feedTone() {
        app = RuntimeEnvironment.getApplication();
        ShadowAudioRecord.setSource(new ToneSource());
    }

    /** Off-hook, a moment of talk, idle: the recording that the call leaves. */
    private Recording call() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecordService.class.getName(), started.getComponent().getClassName());
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, started)
                .create().startCommand(0, 1);
        // ToneSource sleeps one millisecond per 8 samples, so this second of real time yields
        // about 8000 samples, well above the minimums checked by the tests.
        Thread.sleep(1000);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // The shadow only records the stop request, so destroy() is called to end the service
        // before its file is read.
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();

        RecordingDatabase db = new RecordingDatabase(app);
        List<Recording> recordings = db.getRecordings();
        db.close();
        // Requires exactly one recording with sync status 0, stored directly in the files folder
        // with nothing else there, so a leftover temporary file fails the test.
        assertEquals(1, recordings.size());
        assertEquals(0, recordings.get(0).getSyncStatus());
        File file = new File(recordings.get(0).getFilePath());
        assertEquals(app.getFilesDir(), file.getParentFile());
        assertEquals(1, app.getFilesDir().list().length);
        return recordings.get(0);
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idling runs whatever the broadcast queued on the main looper, so the receiver has acted
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callIsRecordedAsAmrByDefault() throws Exception {
        Recording recording = call();
        assertTrue(recording.getFileName().endsWith(".amr"));
        byte[] amr = Files.readAllBytes(new File(recording.getFilePath()).toPath());
        assertArrayEquals("#!AMR\n".getBytes("US-ASCII"), Arrays.copyOf(amr, 6));
        // Requires more than 20 frames of 32 bytes; each AMR frame holds 20 ms, so 20 frames is
        // 0.4 s, well under the second recorded.
        assertTrue(amr.length > 6 + 20 * 32);
        assertEquals(0, (amr.length - 6) % 32);
        for (int frame = 6; frame < amr.length; frame += 32) {
            assertEquals("MR122 frame header", 0x3C, amr[frame]);
        }
        // the encoder's worker ends with the call
        Thread.sleep(200);
        // Looks through every live thread's stack for an AmrEncoder method; the 200 ms sleep above
        // gives the worker time to end.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertNotEquals(AmrEncoder.class.getName(), frame.getClassName());
            }
        }
    }

    @Test
    public void aCallThatCannotBeWrittenLeavesNoRecording() throws Exception {
        // Turning the files folder into a plain file makes every output path under it unwritable,
        // so each format's writer fails in the same way.
        File files = app.getFilesDir();
        assertTrue(files.delete() && files.createNewFile());
        for (String format : new String[]{"wav", "amr", "mp3"}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("format", format).commit();
            phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
            ServiceController<RecordService> service = Robolectric.buildService(RecordService.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // The service must stop itself within startCommand when the file cannot be written;
            // the format in the message names the writer that did not.
            assertTrue(format, shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        }
        RecordingDatabase db = new RecordingDatabase(app);
        assertEquals(0, db.getRecordings().size());
        db.close();
    }

    @Test
    public void mp3ChosenInSettingsRecordsTheNextCallAsMp3() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ListPreference format = (ListPreference) screen.findPreference("format");
        assertEquals("amr", format.getValue());
        format.setValue("mp3");

        Recording recording = call();
        assertTrue(recording.getFileName().endsWith(".mp3"));
        // 32 kbit/s at 8000 Hz is MPEG 2.5 layer III, mono, 288 bytes a frame; the encoder is not
        // flushed, so the last frame may be cut short
        byte[] mp3 = Files.readAllBytes(new File(recording.getFilePath()).toPath());
        // One second at 32 kbit/s is 4000 bytes, about 13.9 frames of 288 (72 × 32000 / 8000), so
        // at least 10 whole frames are expected; the loop below checks whole frames only.
        assertTrue(mp3.length >= 10 * 288);
        for (int frame = 0; frame + 288 <= mp3.length; frame += 288) {
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xE3, 0x48}, Arrays.copyOfRange(mp3, frame, frame + 3));
        }
    }

    @Test
    public void wavRecordingHoldsTheFedSamples() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("format", "wav").commit();
        Recording recording = call();
        assertTrue(recording.getFileName().endsWith(".wav"));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(recording.getFilePath()).toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // In the 44-byte WAV header the data size sits at offset 40, and the RIFF size, 36 plus
        // the data size, sits at offset 4.
        int dataBytes = wav.getInt(40);
        assertTrue(dataBytes > 8000);
        assertEquals(wav.capacity() - 44, dataBytes);
        assertEquals(36 + dataBytes, wav.getInt(4));
        // Sample i of the file must equal ToneSource.sample(i); the tone starts at index 0 in each
        // test, so any dropped, doubled or reordered sample breaks the match.
        for (int i = 0; i < dataBytes / 2; i++) {
            assertEquals(ToneSource.sample(i), wav.getShort(44 + 2 * i));
        }
    }
}
