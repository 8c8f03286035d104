/*
 * Encodes PCM chunks to AMR on a worker thread and passes each encoded frame to an AmrFileWriter.
 * onPcmData copies a chunk into pendingFrames and notifies lock. run() waits on lock while the
 * queue is empty, and otherwise encodes one chunk per pass at MR122 and enqueues the result.
 * setWriter must precede the first chunk. start() initialises the native encoder before the worker
 * exists, and run() shuts it down after stop() has ended the loop.
 */
package polis.app.callrecorder.pro.codec.amr;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import polis.app.callrecorder.pro.codec.PcmListener;
import polis.app.callrecorder.pro.codec.lib.amr.AmrNativeEncoder;

public class AmrEncoder extends PcmListener implements Runnable {


    AmrFileWriter writer;
    private boolean running;
    private Thread thread;
    private List<short[]> pendingFrames = Collections.synchronizedList(new LinkedList<short[]>());
    private final Object lock = new Object();

    public void start() {

        if (!running) {
            running = true;

            // The native encoder is set up before the worker starts, so its first encode finds it
            // ready.
            AmrNativeEncoder.init(0);
            thread = new Thread(this);
            thread.start();
        }
    }

    public void setWriter(AmrFileWriter writer) {
        this.writer = writer;
    }


    @Override
    public void onPcmData(short[] data, int len) {
        // Chunks shorter than 160 samples are dropped without encoding.
        if (len >= 160) {
            short[] copy = new short[len];

            System.arraycopy(data, 0, copy, 0, len);
            pendingFrames.add(copy);
            synchronized (lock) {
                // notify needs the lock, and run() holds it from its empty check through wait(),
                // so a wakeup cannot fall between the two.
                lock.notify();
            }
        }
    }


    public void stop() {
        if (running) synchronized (lock) {
            // Under the lock, the interrupt and the cleared flag let run() leave its loop, and the
            // loop below encodes what is left on the calling thread.
            thread.interrupt();
            running = false;

            while (pendingFrames.size() > 0) {
                short[] frame = pendingFrames.remove(0);
                // The output buffer is one byte per input sample; for example, a 320-sample chunk
                // gets 320 bytes, and only a positive encoded length is forwarded.
                byte[] encbuf = new byte[frame.length];


                int length = AmrNativeEncoder.encode(AmrNativeEncoder.AmrMode.MR122.ordinal(), frame, encbuf);
                if (length > 0) {
                    writer.enqueue(encbuf, length);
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
                        // wait() releases the lock and returns on a notify from onPcmData or on
                        // stop()'s interrupt. The exception is only logged, and the loop then
                        // rechecks running.
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    short[] frame = pendingFrames.remove(0);
                    byte[] encbuf = new byte[frame.length];
                    int length = AmrNativeEncoder.encode(AmrNativeEncoder.AmrMode.MR122.ordinal(), frame, encbuf);
                    if (length > 0) {
                        writer.enqueue(encbuf, length);
                    }
                }
            }
        }
        // The native encoder is shut down only when the worker loop ends, after stop() has drained
        // the queue.
        synchronized (lock) {
            AmrNativeEncoder.exit();
        }
    }
}
