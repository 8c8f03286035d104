package com.dropbox.core.e.b;

import java.util.Date;

/**
 * Stand-in for the Dropbox SDK's CommitInfo and its builder under their obfuscated name.
 */
public class a_2 {

    final String path;
    Date clientModified;

    private a_2(String path) {
        this.path = path;
    }

    /** newBuilder(path) */
    public static a_2 a(String path) {
        return new a_2(path);
    }

    /** withMode */
    public a_2 a(aj mode) {
        return this;
    }

    /** withClientModified */
    public a_2 a(Date clientModified) {
        this.clientModified = clientModified;
        return this;
    }

    /** build */
    public a_2 a() {
        return this;
    }
}
