/*
 * Encodes PCM chunks to MP3 on a worker thread and sends each encoded block to an Mp3FileWriter.
 * onPcmData copies chunks into pendingFrames and notifies lock. run() waits while the queue is
 * empty, otherwise encodes one chunk per pass into the shared mp3Buffer and enqueues the bytes
 * produced. start() builds a mono, 32 kbps encoder at the input sample rate before the worker
 * starts. stop() encodes leftovers on the caller's thread, and the worker closes the encoder once
 * its loop ends.
 */
package polis.app.callrecorder.pro.codec.mp3;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import polis.app.callrecorder.pro.codec.PcmListener;
import polis.app.callrecorder.pro.codec.lib.mp3.AndroidLame;
import polis.app.callrecorder.pro.codec.lib.mp3.LameBuilder;

public class Mp3Encoder extends PcmListener implements Runnable {


    Mp3FileWriter writer;
    AndroidLame encoder;
    private boolean running;
    private Thread thread;
    /**
     * Used both as the encoder's input and output rate and to size mp3Buffer.
     */
    int sampleRate = 0;
    private List<short[]> pendingFrames;
    private final Object lock;

    byte[] mp3Buffer;

    public Mp3Encoder(int sampleRate) {
        super();
        this.sampleRate = sampleRate;
        pendingFrames = Collections.synchronizedList(new LinkedList<short[]>());
        lock = new Object();
        // Output space grows with the rate; for example, 8000 Hz gives 7200 + 8000 * 2 * 2.5 =
        // 47200 bytes.
        mp3Buffer = new byte[(int) (7200 + (this.sampleRate * 2 * 2.5))];
    }

    public void start() {

        if (!running) {
            running = true;

            // A new encoder is built on each start, since run() closes the previous one when its
            // loop ends.
            encoder = new LameBuilder()
                    .setInSampleRate(this.sampleRate)
                    .setOutChannels(1)
                    .setOutBitrate(32)
                    .setOutSampleRate(this.sampleRate)
                    .build();
            thread = new Thread(this);
            thread.start();
        }
    }

    public void setWriter(Mp3FileWriter writer) {
        this.writer = writer;
    }


    @Override
    public void onPcmData(short[] data, int len) {
        // Chunks under 160 samples are dropped.
        if (len >= 160) {
            short[] copy = new short[len];

            System.arraycopy(data, 0, copy, 0, len);

            pendingFrames.add(copy);
            synchronized (lock) {
                // Notifying under the lock wakes run(), which cannot miss it between its empty
                // check and its wait.
                lock.notify();
            }
        }
    }


    public void stop() {
        if (running) synchronized (lock) {

            // Under the lock the worker is interrupted and the flag cleared, then the queue is
            // drained here on the caller's thread while the worker waits.
            thread.interrupt();
            thread = null;

            running = false;

            while (pendingFrames.size() > 0) {
                short[] frame = pendingFrames.remove(0);

                // The same array is passed for both inputs, with its length as the sample count;
                // mp3Buffer is reused, but enqueue copies the bytes out first.
                int length = encoder.encode(frame, frame, frame.length, mp3Buffer);


                if (length > 0) {

                    writer.enqueue(mp3Buffer, length);
                }
            }
        }

    }

    @Override
    public void run() {

        while (running) {
            synchronized (this.lock) {
                if (pendingFrames.size() == 0) {
                    try {
                        // Woken by onPcmData or by stop()'s interrupt; the exception is only
                        // logged before running is checked again.
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    short[] frame = pendingFrames.remove(0);

                    int length = encoder.encode(frame, frame, frame.length, mp3Buffer);

                    if (length > 0) {
                        writer.enqueue(mp3Buffer, length);
                    }
                }
            }
        }
        // Called once the loop ends to close the encoder, after stop() has drained the queue.
        synchronized (lock) {
            encoder.close();
        }
    }
}
