package android.support.v7.app;

import android.app.ActionBar;

/**
 * Stand-in for the support library's ActionBar under its obfuscated name; hands on to the
 * framework's ActionBar.
 */
public class a_2 {

    private final ActionBar bar;

    a_2(ActionBar bar) {
        this.bar = bar;
    }

    /** setDisplayHomeAsUpEnabled */
    public void d(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setTitle */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }
}
