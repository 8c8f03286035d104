package polis.app.callrecorder.pro.codec;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Feeds AudioRecord a 440 Hz tone at 8000 samples a second, in real time; a read cut short by
 * the recorder's stop gives no data, as on a device.
 */
public class ToneSource implements ShadowAudioRecord.AudioRecordSource {

    private int next;

    public static short sample(int index) {
        return (short) (8000 * Math.sin(2 * Math.PI * 440 * index / 8000));
    }

    @Override
    public int readInShortArray(short[] buffer, int offset, int samples, boolean blocking) {
        for (int i = 0; i < samples; i++) {
            buffer[offset + i] = sample(next++);
        }
        return pace(samples) ? samples : AudioRecord.ERROR_INVALID_OPERATION;
    }

    @Override
    public int readInByteArray(byte[] buffer, int offset, int bytes, boolean blocking) {
        for (int i = 0; i + 1 < bytes; i += 2) {
            short s = sample(next++);
            buffer[offset + i] = (byte) s;
            buffer[offset + i + 1] = (byte) (s >> 8);
        }
        return pace(bytes / 2) ? bytes : AudioRecord.ERROR_INVALID_OPERATION;
    }

    /** Waits as long as the samples last; false when the recorder is stopped meanwhile. */
    private static boolean pace(int samples) {
        try {
            Thread.sleep(samples / 8);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
