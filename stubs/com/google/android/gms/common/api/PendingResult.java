package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' PendingResult: the stand-ins do their work at once, so the
 * result is ready when the callback is set.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** setResultCallback */
    public void a(g<R> callback) {
        callback.a(result);
    }
}
