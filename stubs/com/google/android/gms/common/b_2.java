package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' ConnectionResult under its obfuscated name. The stand-in
 * client's failures have no resolution.
 */
public class b_2 {

    private final int errorCode;

    public b_2(int errorCode) {
        this.errorCode = errorCode;
    }

    /** hasResolution */
    public boolean a() {
        return false;
    }

    /** startResolutionForResult: there is none to start. */
    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution");
    }

    /** getErrorCode */
    public int c() {
        return errorCode;
    }
}
