package com.dropbox.core;

/**
 * Stand-in for the Dropbox SDK's network error under its obfuscated name.
 */
public class o extends f {

    public o(String message) {
        super(message);
    }
}
