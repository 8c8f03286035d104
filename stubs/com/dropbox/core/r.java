package com.dropbox.core;

/**
 * Stand-in for the Dropbox SDK's "retry later" error under its obfuscated name.
 */
public class r extends f {

    private final long backoffMillis;

    public r(String message, long backoffMillis) {
        super(message);
        this.backoffMillis = backoffMillis;
    }

    /** The back-off in milliseconds. */
    public long a() {
        return backoffMillis;
    }
}
