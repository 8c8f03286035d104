package com.dropbox.core.android;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the Dropbox SDK's sign-in (Auth) under its obfuscated name. A sign-in service is not
 * rebuilt: signing in succeeds at once with a new token, which is handed out once.
 */
public class a_2 {

    private static String token;

    /** startOAuth2Authentication */
    public static synchronized void a(Context context, String appKey) {
        token = UUID.randomUUID().toString();
    }

    /** getOAuth2Token: the new token once, then null. */
    public static synchronized String a() {
        String t = token;
        token = null;
        return t;
    }
}
