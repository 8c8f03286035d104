package com.google.android.gms.drive;

/**
 * Stand-in for Google Play services' MetadataChangeSet under its obfuscated name.
 */
public class k {

    final String title;

    private k(String title) {
        this.title = title;
    }

    /** The builder. */
    public static class a_2 {

        private String title;

        /** setTitle */
        public a_2 b(String title) {
            this.title = title;
            return this;
        }

        /** setMimeType: the store tells a file's type from the file itself. */
        public a_2 a(String mimeType) {
            return this;
        }

        /** build */
        public k a() {
            return new k(title);
        }
    }
}
