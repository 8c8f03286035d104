package com.google.android.gms.drive.query;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for Google Play services' SearchableField under its obfuscated name: a title, b mime
 * type, c trashed. The local store has no trash.
 */
public enum d {
    a, b, c;

    static final String FOLDER = "application/vnd.google-apps.folder";

    Object of(File item) {
        switch (this) {
            case a:
                return item.getName();
            case b:
                try {
                    return item.isDirectory() ? FOLDER : Files.probeContentType(item.toPath());
                } catch (java.io.IOException ex) {
                    return null;
                }
            default:
                return false;
        }
    }
}
