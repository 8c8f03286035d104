package polis.app.callrecorder.pro.codec.lib.mp3;

/**
 * Stand-in for the AndroidLame library: JNI over Debian's LAME (src/main/jni/lame.c). A closed
 * encoder answers -1.
 */
public class AndroidLame {

    static {
        System.loadLibrary("androidlame");
    }

    private long handle;

    AndroidLame(LameBuilder builder) {
        handle = init(builder.inSampleRate, builder.outChannels, builder.outBitrate, builder.outSampleRate);
    }

    /** Encodes samples from left and right into mp3buf; returns the bytes written. */
    public synchronized int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        return handle == 0 ? -1 : encode(handle, left, right, samples, mp3buf);
    }

    public synchronized void close() {
        if (handle != 0) {
            close(handle);
            handle = 0;
        }
    }

    private static native long init(int inSampleRate, int outChannels, int outBitrate, int outSampleRate);

    private static native int encode(long handle, short[] left, short[] right, int samples, byte[] mp3buf);

    private static native void close(long handle);
}
