/*
 * Records a call to a file while the service runs and registers that file when the service ends.
 * onStartCommand reads the "format" preference (default amr) and builds the recording chain. For
 * wav, a WavRecorder is given the path directly. For mp3 and for any other value, a PcmRecorder
 * sends PCM to an encoder that hands its output to a file writer. onDestroy stops the chain and
 * then inserts the file into RecordingDatabase with sync status 0.
 */
package polis.app.callrecorder.pro.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.File;

import polis.app.callrecorder.pro.codec.PcmRecorder;
import polis.app.callrecorder.pro.codec.amr.AmrEncoder;
import polis.app.callrecorder.pro.codec.amr.AmrFileWriter;
import polis.app.callrecorder.pro.codec.amr.AmrRecorder;
import polis.app.callrecorder.pro.codec.mp3.Mp3Encoder;
import polis.app.callrecorder.pro.codec.mp3.Mp3FileWriter;
import polis.app.callrecorder.pro.codec.mp3.Mp3Recorder;
import polis.app.callrecorder.pro.codec.wav.WavRecorder;
import polis.app.callrecorder.pro.data.RecordingDatabase;

/**
 * Records the call in the format chosen in the settings, into the app's files folder, and adds the
 * file to the recordings when destroyed.
 */
public class RecordService extends Service {

    /**
     * The one rate passed to every recorder and to the MP3 encoder.
     */
    private static final int SAMPLE_RATE = 8000;

    private File file;
    private PcmRecorder recorder;
    private AmrEncoder amrEncoder;
    private AmrFileWriter amrWriter;
    private Mp3Encoder mp3Encoder;
    private Mp3FileWriter mp3Writer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while recording, such as another off-hook broadcast, leaves the current
        // recording alone.
        if (recorder == null) {
            String format = PreferenceManager.getDefaultSharedPreferences(this).getString("format", "amr");
            // For example, a start at 1234 ms with format mp3 gives 1234.mp3 in the files folder.
            file = new File(getFilesDir(), System.currentTimeMillis() + "." + format);
            String path = file.getPath();
            int source = MediaRecorder.AudioSource.MIC;
            try {
                if ("wav".equals(format)) {
                    recorder = new WavRecorder(source, path, SAMPLE_RATE);
                } else if ("mp3".equals(format)) {
                    // The writer and the encoder are started before the recorder, so the first PCM
                    // chunk already has somewhere to go.
                    mp3Writer = new Mp3FileWriter();
                    mp3Writer.start(path);
                    mp3Encoder = new Mp3Encoder(SAMPLE_RATE);
                    mp3Encoder.setWriter(mp3Writer);
                    mp3Encoder.start();
                    recorder = new Mp3Recorder(source, SAMPLE_RATE);
                    recorder.setListener(mp3Encoder);
                } else {
                    amrWriter = new AmrFileWriter();
                    amrWriter.start(path);
                    amrEncoder = new AmrEncoder();
                    amrEncoder.setWriter(amrWriter);
                    amrEncoder.start();
                    recorder = new AmrRecorder(source, SAMPLE_RATE);
                    recorder.setListener(amrEncoder);
                }
                recorder.start();
            } catch (IllegalStateException ex) {
                // the file cannot be written: no recording is made or listed
                ex.printStackTrace();
                stopSelf();
            }
        }
        // If the process is killed, the service is not recreated until a new start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            // Teardown runs from source to sink: the recorder first, then the encoder, then its
            // writer, the reverse of the setup order.
            recorder.stop();
            if (amrEncoder != null) {
                amrEncoder.stop();
                amrWriter.close();
            }
            if (mp3Encoder != null) {
                mp3Encoder.stop();
                mp3Writer.close();
            }
            RecordingDatabase db = new RecordingDatabase(this);
            db.addRecording(file.getPath(), file.getName());
            db.close();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
