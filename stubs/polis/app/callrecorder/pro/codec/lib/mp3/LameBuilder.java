package polis.app.callrecorder.pro.codec.lib.mp3;

/**
 * Stand-in for AndroidLame's builder.
 */
public class LameBuilder {

    /**
     * Unset fields stay zero here, whereas AndroidLame's builder starts with its own defaults.
     */
    int inSampleRate;
    int outChannels;
    int outBitrate;
    int outSampleRate;

    public LameBuilder setInSampleRate(int rate) {
        inSampleRate = rate;
        return this;
    }

    public LameBuilder setOutSampleRate(int rate) {
        outSampleRate = rate;
        return this;
    }

    /** In kbit/s. */
    public LameBuilder setOutBitrate(int kbps) {
        outBitrate = kbps;
        return this;
    }

    public LameBuilder setOutChannels(int channels) {
        outChannels = channels;
        return this;
    }

    public AndroidLame build() {
        return new AndroidLame(this);
    }
}
