package polis.app.callrecorder.pro.codec.lib.mp3;

/**
 * Stand-in for AndroidLame's builder.
 */
public class a_2 {

    int inSampleRate;
    int outChannels;
    int outBitrate;
    int outSampleRate;

    /** Input sample rate. */
    public a_2 a(int rate) {
        inSampleRate = rate;
        return this;
    }

    /** Output sample rate. */
    public a_2 b(int rate) {
        outSampleRate = rate;
        return this;
    }

    /** Output bitrate in kbit/s. */
    public a_2 c(int kbps) {
        outBitrate = kbps;
        return this;
    }

    /** Output channels. */
    public a_2 d(int channels) {
        outChannels = channels;
        return this;
    }

    public AndroidLame a() {
        return new AndroidLame(this);
    }
}
