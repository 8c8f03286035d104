/*
 * Checks the cloud screen through a full Dropbox link. The list starts with two rows showing their
 * off icons. Tapping Dropbox opens DropboxPreferencesActivity for a result. After linking there
 * and returning, the Dropbox row shows its on icon. Finally the fragment's view is rebuilt to
 * check that it still has exactly two rows.
 */
package polis.app.callrecorder.pro.cloud;

import static org.junit.Assert.assertEquals;
import static polis.app.callrecorder.pro.cloud.CloudTestSupport.signInToDropbox;
import static polis.app.callrecorder.pro.cloud.CloudTestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import polis.app.callrecorder.pro.MainActivity;
import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.cloud.dropbox.DropboxPreferencesActivity;

@RunWith(RobolectricTestRunner.class)
public class CloudScreenTest {

    @Test
    public void listsServicesAndShowsDropboxOnOnceLinked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Cloud", main.getActionBar().getTitle());
        ViewGroup list = main.findViewById(R.id.cloudList);
        assertEquals(2, list.getChildCount());
        assertRow(list, 0, "Dropbox", R.drawable.ic_dropbox_off);
        assertRow(list, 1, "Google Drive", R.drawable.ic_google_drive_off);

        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // The request code the screen used; receiveResult below answers against the same intent.
        assertEquals(500, opened.requestCode);
        assertEquals(DropboxPreferencesActivity.class.getName(), opened.intent.getComponent().getClassName());

        // link on the Dropbox screen, come back from the sign-in, then back to the cloud screen
        ActivityController<DropboxPreferencesActivity> dropbox =
                Robolectric.buildActivity(DropboxPreferencesActivity.class, opened.intent).setup();
        tap(dropbox.get(), "dropbox_link");
        signInToDropbox(dropbox.get());
        // Replays the Dropbox screen's return from the sign-in activity.
        dropbox.pause().resume();
        // RESULT_CANCELED with no data, as after pressing back, must still refresh the list, so
        // the on icon has to come from the stored link rather than from the result.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertRow(list, 0, "Dropbox", R.drawable.ic_dropbox_on);
        assertRow(list, 1, "Google Drive", R.drawable.ic_google_drive_off);

        // the view made again, as on return from the back stack, still has the two rows
        Fragment cloud = main.getFragmentManager().findFragmentById(android.R.id.content);
        // commitNow runs each transaction at once: detach destroys the fragment's view and attach
        // builds a new one, so a view that added rows on top of old ones would fail the count
        // below.
        main.getFragmentManager().beginTransaction().detach(cloud).commitNow();
        main.getFragmentManager().beginTransaction().attach(cloud).commitNow();
        list = main.findViewById(R.id.cloudList);
        assertEquals(2, list.getChildCount());
        assertRow(list, 1, "Google Drive", R.drawable.ic_google_drive_off);
    }

    /**
     * Compares the row's label text and the resource id its icon drawable was created from.
     */
    private static void assertRow(ViewGroup list, int index, String name, int icon) {
        ViewGroup row = (ViewGroup) list.getChildAt(index);
        assertEquals(name, ((TextView) row.findViewById(R.id.cloud_name)).getText().toString());
        ImageView image = row.findViewById(R.id.cloud_image);
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
