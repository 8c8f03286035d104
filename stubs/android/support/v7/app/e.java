package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity under its obfuscated name; hands on to the
 * framework's Activity.
 */
public class e extends Activity {

    /** getSupportActionBar: null where the window has no action bar. */
    public a_2 f() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a_2(bar);
    }
}
