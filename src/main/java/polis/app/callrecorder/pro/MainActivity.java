/*
 * Launches the app with CloudFragment filling the content area and offers one options-menu entry
 * that opens SettingsActivity.
 */
package polis.app.callrecorder.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import polis.app.callrecorder.pro.cloud.CloudFragment;

/**
 * The launcher: shows the cloud screen; its menu opens the settings.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing CloudFragment itself, so adding
        // one here as well would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new CloudFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only one item is ever added, so any selection opens the settings.
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }
}
