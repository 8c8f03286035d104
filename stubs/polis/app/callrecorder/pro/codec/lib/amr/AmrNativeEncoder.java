package polis.app.callrecorder.pro.codec.lib.amr;

/**
 * Stand-in for the bundled AMR-NB encoder library: JNI over Debian's opencore-amrnb
 * (src/main/jni/amr.c). The encoder state is shared, so its calls are serialised.
 */
public class AmrNativeEncoder {

    static {
        System.loadLibrary("amrencoder");
    }

    /** Ordinals are opencore's modes. */
    public enum AmrMode {
        MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122, MRDTX
    }

    public static synchronized native void init(int dtx);

    /** Encodes each whole 160-sample frame of pcm into out; returns the bytes written. */
    public static synchronized native int encode(int mode, short[] pcm, byte[] out);

    public static synchronized native void exit();
}
