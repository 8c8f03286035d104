package com.dropbox.core.e.b;

import com.dropbox.core.f;

/**
 * Stand-in for the Dropbox SDK's UploadSessionFinishErrorException under its obfuscated name: an
 * upload session's finish failed.
 */
public class w extends f {

    public final FinishError a;

    w(z.LookupError lookupError) {
        super("upload session finish failed: " + lookupError);
        this.a = new FinishError(lookupError);
    }

    public static class FinishError {

        private final z.LookupError lookupError;

        FinishError(z.LookupError lookupError) {
            this.lookupError = lookupError;
        }

        /** isLookupFailed */
        public boolean b() {
            return lookupError != null;
        }

        /** getLookupFailedValue */
        public z.LookupError c() {
            return lookupError;
        }
    }
}
