package com.google.android.gms.drive;

import com.google.android.gms.common.api.c;

/**
 * Stand-in for Google Play services' Drive under its obfuscated name. Drive's server cannot be had:
 * the store is the local folder named by the system property drive.root (default drive under
 * java.io.tmpdir).
 */
public class a_2 {

    /** API */
    public static final c.Api f = new c.Api();
    /** SCOPE_FILE */
    public static final c.Api c = new c.Api();
    /** SCOPE_APPFOLDER */
    public static final c.Api b = new c.Api();
    /** DriveApi */
    public static final b_2 h = new b_2();
}
