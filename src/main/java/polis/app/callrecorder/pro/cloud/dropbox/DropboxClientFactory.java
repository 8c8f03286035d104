package polis.app.callrecorder.pro.cloud.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;

/**
 * Holds the Dropbox client of the linked account.
 */
public class DropboxClientFactory {

    private static DbxClientV2 client;

    /**
     * Makes a new client for the token, replacing the one before. With the system property
     * dropbox.root set, the client talks to the local stand-in of the Dropbox server in that folder.
     */
    public static void init(String accessToken) {
        DbxRequestConfig.Builder config = DbxRequestConfig.newBuilder("CallRecorder");
        String root = System.getProperty("dropbox.root");
        if (root != null) {
            config.withHttpRequestor(new DropboxServer(new File(root)));
        }
        client = new DbxClientV2(config.build(), accessToken);
    }

    public static DbxClientV2 getClient() {
        return client;
    }
}
