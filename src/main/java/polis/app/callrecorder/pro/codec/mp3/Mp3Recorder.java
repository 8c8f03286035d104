/*
 * Passes its audio source and sample rate to PcmRecorder and adds no behavior of its own.
 */
package polis.app.callrecorder.pro.codec.mp3;

import polis.app.callrecorder.pro.codec.PcmRecorder;

public class Mp3Recorder extends PcmRecorder {


    public Mp3Recorder(int audioSource, int sampleRate) {
        super(audioSource, sampleRate);

    }

}
