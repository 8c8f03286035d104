/*
 * Preference screen that links or unlinks Dropbox, starts a manual upload and enables the
 * dependent options. onCreate loads the preferences XML, binds the link and sync preferences to
 * click listeners and applies the current link state. updateLinkState sets the link title and
 * summary, enables or disables the sync and wifi-only preferences, and schedules or cancels the
 * GCMService job. onResume restores a token returned from the OAuth flow before refreshing that
 * state.
 */
package polis.app.callrecorder.pro.cloud.dropbox;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.cloud.GCMService;

/* Preferences activity for the dropbox integration.
 */
public class DropboxPreferencesActivity extends PreferenceActivity {

    private DropboxHelper helper;
    private Preference linkPreference;
    private Preference syncPreference;
    private Preference wifiOnlyPreference;

    Preference.OnPreferenceClickListener linkClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference preference) {
            // When this starts OAuth the account is still unlinked right after the call, so the
            // screen only shows the linked state once onResume stores the token.
            helper.toggleLink(DropboxPreferencesActivity.this);
            updateLinkState(helper.settings.isDropboxLinked());
            return true;
        }
    };

    Preference.OnPreferenceClickListener syncClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference preference) {
            // Passes the preference's context, which is the activity, so the progress dialog is
            // shown in this window rather than with the application context.
            helper.startUpload(preference.getContext());
            return true;
        }
    };

    Preference.OnPreferenceClickListener wifiClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference preference) {
            return false;
        }
    };

    //Makes sure that the settings reflect the linked status from Dropbox
    public void updateLinkState(boolean linked) {
        // Keeps background scheduling in step with the link: linking schedules the GCMService job,
        // and unlinking cancels it.
        if (linked) {
            linkPreference.setTitle(getString(R.string.logout));
            linkPreference.setSummary(getString(R.string.dropbox_unlink));
            syncPreference.setEnabled(true);
            wifiOnlyPreference.setEnabled(true);
            GCMService.schedule(getApplicationContext());
        } else {
            linkPreference.setTitle(getString(R.string.login));
            linkPreference.setSummary(getString(R.string.dropbox_link));
            syncPreference.setEnabled(false);
            wifiOnlyPreference.setEnabled(false);
            GCMService.cancel(getApplicationContext());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is built on the application context, so it is never given this activity
        // itself.
        helper = new DropboxHelper(getApplicationContext());
        addPreferencesFromResource(R.xml.dropbox_preferances);
        linkPreference = this.findPreference("dropbox_link");
        linkPreference.setOnPreferenceClickListener(linkClickListener);
        syncPreference = this.findPreference("dropbox_sync");
        syncPreference.setOnPreferenceClickListener(syncClickListener);
        wifiOnlyPreference = this.findPreference("dropbox_wifi_only");
        updateLinkState(helper.settings.isDropboxLinked());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The home (up) button closes the screen; every other item is left to the default
            // handling.
            case android.R.id.home:
                handled = true;
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up the token when returning from the Dropbox auth flow
        helper.restoreToken();
        updateLinkState(helper.settings.isDropboxLinked());
    }

}
