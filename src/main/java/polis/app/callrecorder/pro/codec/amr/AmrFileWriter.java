/*
 * Writes AMR frames to a file on a background thread, after a header made of the characters #!AMR
 * and a newline. start(path) opens the file, replacing any old one, writes the header and then
 * launches the worker. enqueue copies each frame into a synchronized queue and notifies lock.
 * run() writes the head of the queue under that lock and removes it only after a successful write.
 * close() clears the flag, interrupts the worker, then writes what is left and closes the stream
 * on the caller's thread.
 */
package polis.app.callrecorder.pro.codec.amr;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AmrFileWriter implements Runnable {

    private static final byte[] AMR_HEADER = new byte[]{(byte) '#', (byte) '!', (byte) 'A', (byte) 'M', (byte) 'R', (byte) '\n',};


    /**
     * Null until open() succeeds and again after close(); run() waits while it is null.
     */
    private DataOutputStream stream;
    private File file;

    private Thread thread;

    /**
     * Guards start() and close() so that each does its work once per recording.
     */
    private boolean running = false;

    private List<byte[]> queue = Collections.synchronizedList(new LinkedList<byte[]>());
    private final Object lock = new Object();

    public void close() {
        if (this.running) synchronized (lock) {
            this.running = false;

            // Under the lock the worker is interrupted, and the queue is then drained and the
            // stream closed on the caller's thread so no queued frame is lost.
            thread.interrupt();
            // Dropped here, so a later start() builds a fresh worker thread.
            thread = null;

            // If no stream was ever opened, nothing queued is written.
            if (stream != null) {
                while (queue.size() > 0) {
                    byte[] arr = queue.remove(0);
                    try {
                        // Writes here are not flushed one by one; closing the stream flushes its
                        // buffer into the file.
                        stream.write(arr, 0, arr.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Cleared so the next start(path) opens a new file.
            stream = null;
            file = null;
        }
    }

    public void start(String path) {
        if (!this.running) {
            this.running = true;


            // open() runs before the thread starts, so the worker finds the stream set up; a
            // failed open throws before the thread starts.
            if (stream == null) {
                open(path);
            }
            thread = new Thread(this);
            thread.start();
        }
    }


    public void enqueue(byte[] amrData, int len) {
        // Copies exactly len bytes because the caller may reuse its buffer for the next frame.
        byte[] arr = new byte[len];
        System.arraycopy(amrData, 0, arr, 0, len);

        queue.add(arr);
        synchronized (lock) {
            lock.notify();
        }
    }


    public void open(String path) {
        DataOutputStream stream = null;

        File file = new File(path);
        // Any file already at the path is replaced; a path that cannot be opened throws.
        if (file.exists()) {
            file.delete();
        }
        try {
            // A failure here is only logged; the FileOutputStream below then creates the file or
            // throws.
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            FileOutputStream fos = new FileOutputStream(path);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            stream = new DataOutputStream(bos);
        } catch (FileNotFoundException e) {
            // Rethrown as an unchecked exception, leaving this writer's stream and file fields
            // unchanged.
            throw new IllegalStateException(e);
        }


        // The fields are assigned only when both checks pass, so run() never sees a half-opened
        // writer.
        if (file.exists() && stream != null) {
            //file exists, open stream for write
            this.file = file;
            this.stream = stream;

            //write AMR header
            try {
                stream.write(AMR_HEADER);
                // Flushing at once pushes the header through the buffer to the file before any
                // frame is queued.
                stream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            synchronized (lock) {
                // Wakes a worker that was waiting only because the stream was still null.
                lock.notify();
            }
        }

    }

    @Override
    public void run() {
        while (running) {
            synchronized (lock) {
                if (queue.size() == 0 || stream == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The frame is read but kept until its write succeeds, so after an IOException
                    // the next pass retries the same frame.
                    byte[] arr = queue.get(0);
                    try {
                        stream.write(arr, 0, arr.length);
                        queue.remove(0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
