package com.dropbox.core.e.b;

/**
 * Stand-in for the Dropbox SDK's WriteMode under its obfuscated name: a adds, b overwrites. The
 * local folder keeps one file per name, so both write the file.
 */
public enum aj {
    a, b
}
