package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Google Play services' DriveFolder: a folder of the local
 * store.
 */
public class DriveFolder {

    private final File dir;

    DriveFolder(File dir) {
        this.dir = dir;
    }

    public DriveId getDriveId() {
        return DriveId.of(dir);
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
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
        return new PendingResult<DriveApi.MetadataBufferResult>(new DriveApi.MetadataBufferResult(found));
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        // A second folder of the same title fails here, since mkdir returns false, where Drive
        // allows items with duplicate titles.
        File folder = new File(dir, changeSet.title);
        return new PendingResult<DriveFolderResult>(new DriveFolderResult(new Status(folder.mkdir()), new DriveFolder(folder)));
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
            DriveApi.Contents contents) {
        boolean written;
        // An existing file of that title is overwritten here, where Drive would add a second file
        // beside it.
        try (FileOutputStream out = new FileOutputStream(new File(dir, changeSet.title))) {
            contents.bytes.writeTo(out);
            written = true;
        } catch (IOException ex) {
            written = false;
        }
        return new PendingResult<DriveFileResult>(new DriveFileResult(new Status(written)));
    }

    public static class DriveFileResult {

        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class DriveFolderResult {

        private final Status status;
        private final DriveFolder folder;

        DriveFolderResult(Status status, DriveFolder folder) {
            this.status = status;
            this.folder = folder;
        }

        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return folder;
        }
    }
}
