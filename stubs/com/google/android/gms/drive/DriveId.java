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
        return new DriveId(DriveApi.root().toURI().relativize(item.toURI()).getPath());
    }

    public static DriveId decodeFromString(String encoded) {
        // Strips the prefix without checking it; the library rejects strings that lack it.
        return new DriveId(encoded.substring("DriveId:".length()));
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(new File(DriveApi.root(), path));
    }

    public String encodeToString() {
        return "DriveId:" + path;
    }
}
