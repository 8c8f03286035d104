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

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
