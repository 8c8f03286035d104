package polis.app.callrecorder.pro.codec;

/**
 * Receives the PCM chunks that a PcmRecorder reads; the recorder reuses its buffer after the call.
 */
public abstract class PcmListener {

    public abstract void onPcmData(short[] data, int len);
}
