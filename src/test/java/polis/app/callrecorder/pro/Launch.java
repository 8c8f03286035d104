/*
 * Starts MainActivity under Robolectric and prints the action bar title, then one line per
 * cloud-list row with its name and the resource name of its icon. It asserts nothing; it just
 * shows the screen's contents from the command line.
 */
package polis.app.callrecorder.pro;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host, and prints what the screen shows:
 * mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + main.getActionBar().getTitle() + " ==");
        ViewGroup list = main.findViewById(R.id.cloudList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView icon = row.findViewById(R.id.cloud_image);
            System.out.println(((TextView) row.findViewById(R.id.cloud_name)).getText() + "  ["
                    + main.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()) + "]");
        }
    }
}
