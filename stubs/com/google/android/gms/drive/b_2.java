package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.c;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.List;

/**
 * Stand-in for Google Play services' DriveApi under its obfuscated name, over the local store.
 */
public class b_2 {

    static File root() {
        File root = new File(System.getProperty("drive.root",
                new File(System.getProperty("java.io.tmpdir"), "drive").getPath()));
        root.mkdirs();
        return root;
    }

    /** newDriveContents */
    public PendingResult<a_2> a(c client) {
        return new PendingResult<a_2>(new a_2(new Contents()));
    }

    /** getRootFolder */
    public e b(c client) {
        return new e(root());
    }

    /** The bytes of a file to be created. */
    public static class Contents {

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        /** getOutputStream */
        public OutputStream b() {
            return bytes;
        }
    }

    /** DriveContentsResult */
    public static class a_2 {

        private final Contents contents;

        a_2(Contents contents) {
            this.contents = contents;
        }

        /** getDriveContents */
        public Contents c() {
            return contents;
        }
    }

    /** MetadataBufferResult */
    public static class b_3 {

        private final Buffer buffer;

        b_3(List<File> items) {
            buffer = new Buffer(items);
        }

        /** getMetadataBuffer */
        public Buffer c() {
            return buffer;
        }
    }

    /** MetadataBuffer: the items that a query found. */
    public static class Buffer {

        private final List<File> items;

        Buffer(List<File> items) {
            this.items = items;
        }

        /** getCount */
        public int b() {
            return items.size();
        }

        /** get */
        public Metadata b(int index) {
            return new Metadata(items.get(index));
        }

        /** release */
        public void a() {
            items.clear();
        }

        /** close */
        public void c() {
            items.clear();
        }
    }

    public static class Metadata {

        private final File item;

        Metadata(File item) {
            this.item = item;
        }

        /** getDriveId */
        public DriveId a() {
            return DriveId.of(item);
        }
    }
}
