package com.dropbox.core.e.b;

/**
 * Stand-in for the Dropbox SDK's FileMetadata under its obfuscated name.
 */
public class e {

    private final String path;
    private final long size;

    e(String path, long size) {
        this.path = path;
        this.size = size;
    }

    /** A text describing the file. */
    public String a() {
        return path + " (" + size + " bytes)";
    }
}
