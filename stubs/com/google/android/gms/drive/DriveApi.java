package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.List;

/**
 * Stand-in for Google Play services' DriveApi, over the local store.
 */
public class DriveApi {

    static File root() {
        File root = new File(System.getProperty("drive.root",
                new File(System.getProperty("java.io.tmpdir"), "drive").getPath()));
        root.mkdirs();
        return root;
    }

    /**
     * The callback runs as soon as it is set, where the library delivers this result
     * asynchronously.
     */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<DriveContentsResult>(new DriveContentsResult(new Contents()));
    }

    /**
     * Every client and account gets the same local directory, where the library returns the
     * signed-in account's own Drive root.
     */
    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(root());
    }

    /** The bytes of a file to be created. */
    public static class Contents {

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        public OutputStream getOutputStream() {
            return bytes;
        }
    }

    public static class DriveContentsResult {

        private final Contents contents;

        DriveContentsResult(Contents contents) {
            this.contents = contents;
        }

        public Contents getDriveContents() {
            return contents;
        }
    }

    public static class MetadataBufferResult {

        private final Buffer buffer;

        MetadataBufferResult(List<File> items) {
            buffer = new Buffer(items);
        }

        public Buffer getMetadataBuffer() {
            return buffer;
        }
    }

    /** MetadataBuffer: the items that a query found. */
    public static class Buffer {

        private final List<File> items;

        Buffer(List<File> items) {
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public Metadata get(int index) {
            return new Metadata(items.get(index));
        }

        public void release() {
            items.clear();
        }

        public void close() {
            items.clear();
        }
    }

    public static class Metadata {

        private final File item;

        Metadata(File item) {
            this.item = item;
        }

        public DriveId getDriveId() {
            return DriveId.of(item);
        }
    }
}
