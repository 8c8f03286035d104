/*
 * Passes its audio source and sample rate to PcmRecorder and adds no behavior of its own.
 */
package polis.app.callrecorder.pro.codec.amr;

import polis.app.callrecorder.pro.codec.PcmRecorder;

public class AmrRecorder extends PcmRecorder {


    public AmrRecorder(int audioSource, int sampleRate) {
        super(audioSource, sampleRate);

    }

}
