package com.dropbox.core.e.b;

import com.dropbox.core.f;

/**
 * Stand-in for the Dropbox SDK's UploadSessionLookupErrorException under its obfuscated name: an
 * upload session's append failed.
 */
public class z extends f {

    public final LookupError a;

    z(LookupError error) {
        super("upload session lookup failed: " + error);
        this.a = error;
    }

    /** The session was not found, or the cursor's offset is not the session's length. */
    public static class LookupError {

        private final Long correctOffset;

        LookupError(Long correctOffset) {
            this.correctOffset = correctOffset;
        }

        /** isIncorrectOffset */
        public boolean b() {
            return correctOffset != null;
        }

        /** getIncorrectOffsetValue */
        public OffsetError c() {
            return new OffsetError(correctOffset);
        }

        @Override
        public String toString() {
            return b() ? "incorrect offset, expected " + correctOffset : "not found";
        }
    }

    public static class OffsetError {

        private final long correctOffset;

        OffsetError(long correctOffset) {
            this.correctOffset = correctOffset;
        }

        /** The offset the session expects. */
        public long a() {
            return correctOffset;
        }
    }
}
