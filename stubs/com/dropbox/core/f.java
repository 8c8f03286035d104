package com.dropbox.core;

/**
 * Stand-in for the Dropbox SDK's checked error (DbxException) under its obfuscated name.
 */
public class f extends Exception {

    public f(String message) {
        super(message);
    }
}
