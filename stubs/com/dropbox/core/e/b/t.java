package com.dropbox.core.e.b;

/**
 * Stand-in for the Dropbox SDK's UploadSessionCursor under its obfuscated name; an upload session's
 * start answers with one, whose a() is the session id.
 */
public class t {

    final String sessionId;
    final long offset;

    public t(String sessionId, long offset) {
        this.sessionId = sessionId;
        this.offset = offset;
    }

    /** The session id. */
    public String a() {
        return sessionId;
    }
}
