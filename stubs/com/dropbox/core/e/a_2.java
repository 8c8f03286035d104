package com.dropbox.core.e;

import com.dropbox.core.e.b.FileRequests;

import java.io.File;

/**
 * Stand-in for the Dropbox SDK's client (DbxClientV2) under its obfuscated name. The Dropbox server
 * cannot be had: the account is the local folder named by the system property dropbox.root
 * (default dropbox under java.io.tmpdir), and "/name" is the file name in it.
 */
public class a_2 {

    private final FileRequests files;

    public a_2(String accessToken) {
        File root = new File(System.getProperty("dropbox.root",
                new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()));
        files = new FileRequests(root);
    }

    /** files() */
    public FileRequests a() {
        return files;
    }
}
