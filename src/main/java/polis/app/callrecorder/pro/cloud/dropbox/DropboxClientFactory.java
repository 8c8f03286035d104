package polis.app.callrecorder.pro.cloud.dropbox;

/**
 * Holds the Dropbox client of the linked account.
 */
public class DropboxClientFactory {

    private static com.dropbox.core.e.a_2 client;

    /** Makes a new client for the token, replacing the one before. */
    public static void init(String accessToken) {
        client = new com.dropbox.core.e.a_2(accessToken);
    }

    public static com.dropbox.core.e.a_2 getClient() {
        return client;
    }
}
