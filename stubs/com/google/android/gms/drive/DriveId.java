package com.google.android.gms.drive;

import java.io.File;

/**
 * Stand-in for Google Play services' DriveId: an item's path in the local store.
 */
public class DriveId {

    private final String path;

    private DriveId(String path) {
        this.path = path;
    }

    static DriveId of(File item) {
        return new DriveId(b_2.root().toURI().relativize(item.toURI()).getPath());
    }

    /** decodeFromString */
    public static DriveId a(String encoded) {
        return new DriveId(encoded.substring("DriveId:".length()));
    }

    /** asDriveFolder */
    public e a() {
        return new e(new File(b_2.root(), path));
    }

    /** encodeToString */
    public String b() {
        return "DriveId:" + path;
    }
}
