package polis.app.callrecorder.pro.codec.wav;

import java.io.RandomAccessFile;

import polis.app.callrecorder.pro.codec.PcmListener;
import polis.app.callrecorder.pro.codec.PcmRecorder;

/**
 * Writes raw 16-bit mono PCM straight to a WAV file from the recording thread and fills in the
 * header sizes when stopped.
 */
public class WavRecorder extends PcmRecorder {
    private static final int BIT_DEPTH = 16;
    private static final int CHANNEL_COUNT = 1;

    private int sampleRate;
    private byte[] buffer;
    private RandomAccessFile file;


    private int peak = 0;


    private int bufferSamples;

    private int dataBytes;

    public WavRecorder(int audioSource, String path, int sampleRate) {
        super(audioSource, sampleRate);
        this.sampleRate = sampleRate;

        // bufferSize is in bytes, so a quarter of it in samples gives a byte buffer half the
        // minimum size; 1280 bytes gives 320 samples and a 640-byte buffer.
        this.bufferSamples = this.bufferSize / 4;
        this.buffer = new byte[this.bufferSamples * BIT_DEPTH / 8 * CHANNEL_COUNT];
        this.peak = 0;

        // The header is written with both size fields set to zero; stop() patches them. A path
        // that cannot be written throws.
        writeHeader(path);

    }

    // combines two little-endian bytes into a 16-bit sample
    private short toSample(byte b1, byte b2) {
        // Masks the low byte so its sign bit does not spread into the high byte.
        return (short) ((b2 << 8) | (b1 & 0xFF));
    }

    private void writeHeader(String path) {
        try {
            file = new RandomAccessFile(path, "rw");
            // Empties any file already at the path so old data cannot remain after the new header.
            file.setLength(0); // Set file length to 0, to prevent unexpected behavior in case the file already existed


            file.writeBytes("RIFF"); // 00 - RIFF
            file.writeInt(0); // 04 - how big is the rest of this file?
            file.writeBytes("WAVE"); // 08 - WAVE
            file.writeBytes("fmt "); // 12 - fmt
            file.writeInt(Integer.reverseBytes(16)); // 16 - size of this chunk
            file.writeShort(Short.reverseBytes((short) 1)); // 20 - what is the audio format? 1 for PCM = Pulse Code Modulation
            file.writeShort(Short.reverseBytes((short) CHANNEL_COUNT)); // 22 - mono or stereo? 1 or 2? (or 5 or ???)
            file.writeInt(Integer.reverseBytes(sampleRate)); // 24 - samples per second (numbers per second)
            file.writeInt(Integer.reverseBytes(sampleRate * 2 * CHANNEL_COUNT)); // 28 - bytes per second
            file.writeShort(Short.reverseBytes((short) (2 * CHANNEL_COUNT))); // 32 - # of bytes in one sample, for all channels
            file.writeShort(Short.reverseBytes((short) BIT_DEPTH)); // 34 - how many bits in a sample(number)? usually 16 or 24
            file.writeBytes("data"); // 36 - data
            file.writeInt(0); // 40 - how big is this data chunk
        } catch (Exception ex) {
            this.recorder.release();
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void start() {
        // Resets the byte count so the sizes written in stop() cover only this recording.
        this.dataBytes = 0;

        super.start();


    }

    @Override
    public void setListener(PcmListener listener) {
        //do nothing
    }

    @Override
    public void stop() {
        super.stop();

        try {
            this.file.seek(4); // Write size to RIFF header
            // RIFF size is the data length plus the 36 header bytes after this field; 1000 data
            // bytes give 1036.
            file.writeInt(Integer.reverseBytes(36 + this.dataBytes));

            this.file.seek(40); // Write size to Subchunk2Size field
            this.file.writeInt(Integer.reverseBytes(this.dataBytes));

            this.file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void run() {

        // Writes and counts only the bytes that read() returned.
        while (this.recording) {
            int bytesRead = this.recorder.read(this.buffer, 0, this.buffer.length);


            if (bytesRead > 0) {
                // write data to .wav file
                try {
                    file.write(this.buffer, 0, bytesRead);

                    this.dataBytes += bytesRead;

                    for (int i = 0; i < bytesRead / 2; i++) {
                        short curSample = toSample(this.buffer[2 * i], this.buffer[2 * i + 1]);
                        // Holds the largest positive sample seen; negative peaks are not tracked.
                        if (curSample > this.peak) this.peak = curSample;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A write failure stops recording and patches the header from this thread.
                    this.stop();
                }
            }
        }
    }


}
