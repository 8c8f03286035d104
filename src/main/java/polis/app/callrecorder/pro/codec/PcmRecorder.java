/*
 * Captures 16-bit mono PCM from an Android AudioRecord on a thread of its own and hands each read
 * to a PcmListener. The constructor builds the recorder at the minimum buffer size and, from API
 * 16, sends a native command keyed to the recorder's audio session. start() begins capture, sends
 * a second command, sets the volatile flag and launches the thread that runs run(). stop() clears
 * the flag, joins that thread and releases the recorder, so an instance records only once.
 */
package polis.app.callrecorder.pro.codec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;

import polis.app.callrecorder.pro.service.Audio;

public abstract class PcmRecorder implements Runnable {

    private static String TAG = "AudioRecorder";

    /**
     * First arguments to Audio.nativeSetCMD: CMD_SET_SOURCE is sent from the constructor and
     * CMD_START after startRecording().
     */
    static int CMD_START = 0;
    static int CMD_SET_SOURCE = 1;
    /**
     * Parameter string passed unchanged with both native commands.
     */
    private static String SOURCE_PARAMS = "input_source=4";
    /**
     * Minimum AudioRecord buffer in bytes, also used to size the read buffer; for example, 640
     * bytes gives start() a 320-short buffer.
     */
    public int bufferSize;
    /**
     * Volatile so the record thread's loop sees stop() clearing it without extra locking.
     */
    public volatile boolean recording;
    public AudioRecord recorder;
    public Thread recordThread;
    int sampleRate;
    /**
     * Stays -1 below API 16; otherwise it holds the recorder's session id, sent to native code
     * plus one.
     */
    private int sessionId = -1;
    private short[] buffer;
    private PcmListener listener;

    // creates the AudioRecord

    public PcmRecorder(int audioSource, int sampleRate) {

        this.sampleRate = sampleRate;

        if (!recording) {
            this.bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            this.recorder = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);

            if (Build.VERSION.SDK_INT >= 16) {
                sessionId = this.recorder.getAudioSessionId();

                Audio.nativeSetCMD(CMD_SET_SOURCE, sessionId + 1, SOURCE_PARAMS);
                try {
                    // Holds the constructor 300 ms after the native command; an interruption is
                    // only logged.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    // starts the recording

    public void start() {
        if (!recording) {
            // Each 16-bit sample takes two bytes, so the short buffer holds bufferSize / 2
            // entries.
            buffer = new short[bufferSize / 2];

            recorder.startRecording();

            if (Build.VERSION.SDK_INT >= 16) {
                try {
                    // Waits 120 ms after capture begins before sending the start command.
                    Thread.sleep(120);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Audio.nativeSetCMD(PcmRecorder.CMD_START, sessionId + 1, SOURCE_PARAMS);
            }

            // Set before the thread starts, so run() enters its loop at once.
            recording = true;

            recordThread = new Thread(this);

            recordThread.start();
        }
    }

    public void setListener(PcmListener listener) {
        this.listener = listener;
    }

    // stops the recording

    public void stop() {
        if (recording) {
            recording = false;

            // After release() the recorder cannot be started again; a new instance is needed.
            // The record thread is let finish its read first, unless it is the one stopping.
            recordThread.interrupt();
            if (recordThread != Thread.currentThread()) {
                try {
                    recordThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            recordThread = null;

            this.recorder.release();
        }
    }


    // Thread method

    public void run() {

        while (recording) {

            // read audio data from the device and pass it to the listener

            int samplesRead = this.recorder.read(buffer, 0, buffer.length / 2);
            // The listener gets the shared buffer, which the next read overwrites, so it must copy
            // what it keeps, as both encoders do; samplesRead is the count it may use.
            if (samplesRead != AudioRecord.ERROR_INVALID_OPERATION && samplesRead != AudioRecord.ERROR_BAD_VALUE)
                listener.onPcmData(buffer, samplesRead);

        }

    }

}
