/*
 * Writes MP3 chunks to a file on a background thread. start(path) replaces any file at the path,
 * opens a buffered stream and launches the worker. enqueue copies each chunk into a synchronized
 * queue and notifies lock. run() writes and flushes the head of the queue under the lock, removing
 * it only after the write succeeds. close() clears the flag, interrupts the worker, then writes
 * what remains and closes the stream on the caller's thread.
 */
package polis.app.callrecorder.pro.codec.mp3;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Mp3FileWriter implements Runnable {

    /**
     * Null until open() succeeds and after close(); the worker waits while it is null.
     */
    private DataOutputStream stream;
    private File file;

    private Thread thread;

    private boolean running = false;

    private List<byte[]> queue = Collections.synchronizedList(new LinkedList<byte[]>());
    private final Object lock = new Object();

    public void close() {

        if (this.running) synchronized (lock) {
            this.running = false;


            // Under the lock, interrupts the worker, then writes every remaining chunk on this
            // thread before closing the stream.
            this.thread.interrupt();
            // Dropped so a later start() creates a new worker.
            this.thread = null;

            if (stream != null) {
                while (queue.size() > 0) {
                    byte[] arr = queue.remove(0);
                    try {

                        stream.write(arr, 0, arr.length);
                        // Flushing after each chunk pushes the data through the buffered stream
                        // into the file right away.
                        stream.flush();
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


            // Opens the file before starting the thread; a failed open throws before the thread
            // starts.
            if (stream == null) {
                // After close() the stream is null, so each new start opens the file afresh.
                open(path);
            }
            thread = new Thread(this);
            thread.start();
        }
    }


    public void enqueue(byte[] mp3Data, int len) {
        // Copies exactly len bytes, since Mp3Encoder reuses its output buffer for every chunk.
        byte[] arr = new byte[len];
        System.arraycopy(mp3Data, 0, arr, 0, len);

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
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            FileOutputStream fos = new FileOutputStream(path);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            stream = new DataOutputStream(bos);
        } catch (FileNotFoundException e) {
            // Rethrown unchecked, leaving this writer's fields unchanged.
            throw new IllegalStateException(e);
        }


        // Fields are assigned only when both checks pass.
        if (file.exists() && stream != null) {
            //file exists, open stream for write
            this.file = file;
            this.stream = stream;

            synchronized (lock) {
                // Wakes a worker that is waiting only because no stream was set yet.
                lock.notify();
            }
        }

    }

    @Override
    public void run() {
        while (running) {
            synchronized (lock) {
                // Waits while nothing is queued or no stream is open; wait() releases the lock so
                // enqueue can notify.
                if (queue.size() == 0 || stream == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The chunk is removed only after the write and flush succeed, so on an
                    // exception it stays at the head and is tried again.
                    byte[] arr = queue.get(0);
                    try {
                        stream.write(arr, 0, arr.length);
                        stream.flush();
                        queue.remove(0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }
}
