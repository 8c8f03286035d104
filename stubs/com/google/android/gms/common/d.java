package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' GoogleApiAvailability under its obfuscated name. Play services
 * are not rebuilt: they are reported available.
 */
public class d {

    private static final d INSTANCE = new d();

    /** getInstance */
    public static d a() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable: 0 is SUCCESS. */
    public int a(Context context) {
        return 0;
    }

    /** isUserResolvableError */
    public boolean a(int errorCode) {
        return false;
    }

    /** getErrorDialog */
    public Dialog a(Activity activity, int errorCode, int requestCode) {
        return e.a(errorCode, activity, requestCode);
    }
}
