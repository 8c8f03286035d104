package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' GoogleApiClient. Google sign-in is not rebuilt: connecting
 * succeeds when the client has an account name, and fails with SIGN_IN_REQUIRED when it has none.
 */
public class GoogleApiClient {

    private final String accountName;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failureListener;
    private boolean connected;

    GoogleApiClient(Builder builder) {
        accountName = builder.accountName;
        callbacks = builder.callbacks;
        failureListener = builder.failureListener;
    }

    /**
     * Calls back at once on the caller's thread, where the library connects asynchronously and
     * calls back later; success here depends only on an account name being set.
     */
    public void connect() {
        if (accountName != null) {
            connected = true;
            callbacks.onConnected(null);
        } else {
            failureListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Connecting is done at once here. */
    public boolean isConnecting() {
        return false;
    }

    public static class Builder {

        private String accountName;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failureListener;

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // Keeps only the last listener, where the library registers each one added.
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failureListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }
}
