package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Google Play services' DriveFolder under its obfuscated name: a folder of the local
 * store.
 */
public class e {

    private final File dir;

    e(File dir) {
        this.dir = dir;
    }

    /** getDriveId */
    public DriveId a() {
        return DriveId.of(dir);
    }

    /** queryChildren */
    public PendingResult<com.google.android.gms.drive.b_2.b_3> a(c client, com.google.android.gms.drive.query.c query) {
        List<File> found = new ArrayList<File>();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (query.matches(child)) {
                    found.add(child);
                }
            }
        }
        return new PendingResult<com.google.android.gms.drive.b_2.b_3>(new com.google.android.gms.drive.b_2.b_3(found));
    }

    /** createFolder */
    public PendingResult<b_2> a(c client, k changeSet) {
        File folder = new File(dir, changeSet.title);
        return new PendingResult<b_2>(new b_2(new Status(folder.mkdir()), new e(folder)));
    }

    /** createFile */
    public PendingResult<a_2> a(c client, k changeSet, com.google.android.gms.drive.b_2.Contents contents) {
        boolean written;
        try (FileOutputStream out = new FileOutputStream(new File(dir, changeSet.title))) {
            contents.bytes.writeTo(out);
            written = true;
        } catch (IOException ex) {
            written = false;
        }
        return new PendingResult<a_2>(new a_2(new Status(written)));
    }

    /** DriveFileResult */
    public static class a_2 {

        private final Status status;

        a_2(Status status) {
            this.status = status;
        }

        /** getStatus */
        public Status b() {
            return status;
        }
    }

    /** DriveFolderResult */
    public static class b_2 {

        private final Status status;
        private final e folder;

        b_2(Status status, e folder) {
            this.status = status;
            this.folder = folder;
        }

        /** getStatus */
        public Status b() {
            return status;
        }

        /** getDriveFolder */
        public e a() {
            return folder;
        }
    }
}
