package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Google Play services' GoogleApiClient under its obfuscated name. Google sign-in is
 * not rebuilt: connecting succeeds when the client has an account name, and fails with
 * SIGN_IN_REQUIRED when it has none.
 */
public class c {

    /** ConnectionResult.SIGN_IN_REQUIRED */
    static final int SIGN_IN_REQUIRED = 4;

    private final String accountName;
    private final b_2 callbacks;
    private final c_2 failureListener;
    private boolean connected;

    c(a_2 builder) {
        accountName = builder.accountName;
        callbacks = builder.callbacks;
        failureListener = builder.failureListener;
    }

    /** connect */
    public void b() {
        if (accountName != null) {
            connected = true;
            callbacks.a((android.os.Bundle) null);
        } else {
            failureListener.a(new com.google.android.gms.common.b_2(SIGN_IN_REQUIRED));
        }
    }

    /** disconnect */
    public void c() {
        connected = false;
    }

    /** isConnected */
    public boolean d() {
        return connected;
    }

    /** isConnecting: connecting is done at once here. */
    public boolean e() {
        return false;
    }

    /** An API or a scope that a client asks for. */
    public static class Api {
    }

    /** The builder. */
    public static class a_2 {

        private String accountName;
        private b_2 callbacks;
        private c_2 failureListener;

        public a_2(Context context) {
        }

        /** addApi, addScope */
        public a_2 a(Api api) {
            return this;
        }

        /** setAccountName */
        public a_2 a(String accountName) {
            this.accountName = accountName;
            return this;
        }

        /** addConnectionCallbacks */
        public a_2 a(b_2 callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** addOnConnectionFailedListener */
        public a_2 a(c_2 listener) {
            this.failureListener = listener;
            return this;
        }

        /** build */
        public c b() {
            return new c(this);
        }
    }

    /** ConnectionCallbacks */
    public interface b_2 {

        /** onConnected */
        void a(android.os.Bundle connectionHint);

        /** onConnectionSuspended */
        void a(int cause);
    }

    /** OnConnectionFailedListener */
    public interface c_2 {

        /** onConnectionFailed */
        void a(com.google.android.gms.common.b_2 result);
    }
}
