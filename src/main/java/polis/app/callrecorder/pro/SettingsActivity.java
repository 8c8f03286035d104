/*
 * Shows the preference screen from res/xml/settings, whose values land in the default
 * SharedPreferences, where RecordService reads the "format" key.
 */
package polis.app.callrecorder.pro;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: the recording format.
 */
public class SettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
