package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ResultCallback under its obfuscated name.
 */
public interface g<R> {

    /** onResult */
    void a(R result);
}
