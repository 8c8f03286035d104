/*
 * Keeps the cloud link state in the default SharedPreferences, the same file the preference
 * screens use, so both see the same values. getInstance always returns one process-wide instance.
 * init must run before any getter or setter, because until then preferences is null. Setters use
 * apply, which changes the in-memory values at once and writes to disk in the background.
 */
package polis.app.callrecorder.pro.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Cloud settings over the default SharedPreferences, where the preference screens keep theirs.
 */
public class CloudSettings {

    private static final CloudSettings instance = new CloudSettings();

    private SharedPreferences preferences;

    public static CloudSettings getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getDropboxToken() {
        return preferences.getString("dropbox_token", null);
    }

    public void setDropboxToken(String token) {
        preferences.edit().putString("dropbox_token", token).apply();
    }

    public void clearDropboxToken() {
        preferences.edit().remove("dropbox_token").apply();
    }

    public boolean isDropboxLinked() {
        // Dropbox counts as linked exactly when a token is stored, so clearDropboxToken unlinks
        // it, and isDropboxEnabled always gives the same answer.
        return getDropboxToken() != null;
    }

    public boolean isDropboxEnabled() {
        return isDropboxLinked();
    }

    /** The Dropbox screen's preference, with its default. */
    public boolean isWifiOnly() {
        return preferences.getBoolean("dropbox_wifi_only", true);
    }

    public boolean isGoogleDriveEnabled() {
        // Unlike Dropbox, Google Drive has its own enabled flag, false by default, stored apart
        // from its account name and folder id.
        return preferences.getBoolean("google_drive_enabled", false);
    }

    public void setGoogleDriveEnabled(boolean enabled) {
        preferences.edit().putBoolean("google_drive_enabled", enabled).apply();
    }

    public String getGoogleDriveAccount() {
        return preferences.getString("google_drive_account", null);
    }

    public void setGoogleDriveAccount(String account) {
        preferences.edit().putString("google_drive_account", account).apply();
    }

    public String getGoogleDriveFolderId() {
        return preferences.getString("google_drive_folder_id", null);
    }

    public void setGoogleDriveFolderId(String folderId) {
        preferences.edit().putString("google_drive_folder_id", folderId).apply();
    }
}
