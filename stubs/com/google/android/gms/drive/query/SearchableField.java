package com.google.android.gms.drive.query;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for Google Play services' SearchableField. The local store has no trash.
 */
public enum SearchableField {
    TITLE, MIME_TYPE, TRASHED;

    static final String FOLDER = "application/vnd.google-apps.folder";

    Object of(File item) {
        switch (this) {
            case TITLE:
                return item.getName();
            case MIME_TYPE:
                try {
                    // Guessed from the file and may be null, unlike Drive's stored type.
                    return item.isDirectory() ? FOLDER : Files.probeContentType(item.toPath());
                } catch (java.io.IOException ex) {
                    return null;
                }
            default:
                return false;
        }
    }
}
