/*
 * Shows the cloud services as a list whose icons tell whether each service is switched on.
 * onCreateView inflates the layout, loads CloudSettings, fills the two names and attaches a
 * CloudAdapter, then updateIcons sets each icon from the stored settings. iconIds is shared with
 * the adapter, so icons change by writing into the array and notifying the adapter. When a
 * settings screen started from a row returns, onActivityResult runs updateIcons again so the list
 * shows changes made there.
 */
package polis.app.callrecorder.pro.cloud;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.data.CloudSettings;

public class CloudFragment extends Fragment {

  RecyclerView recyclerView;
  CloudAdapter adapter;

  ArrayList<String> cloudNames = new ArrayList<String>();
  /**
   * Index 0 is Dropbox and 1 is Google Drive, matching the name order and the adapter's click
   * positions; updateIcons overwrites both entries.
   */
  Integer[] iconIds = {R.drawable.ic_dropbox_on, R.drawable.ic_google_drive_on};

  private View rootView;
  private CloudSettings settings;

  /**
   * Google Drive counts as on only when it is enabled and an account is stored, while Dropbox
   * needs only its enabled flag. The adapter must already exist, so this runs only after
   * onCreateView.
   */
  private void updateIcons() {
    if (settings.isDropboxEnabled()) {
      iconIds[0] = R.drawable.ic_dropbox_on;
    } else {
      iconIds[0] = R.drawable.ic_dropbox_off;
    }
    if (settings.isGoogleDriveEnabled() && settings.getGoogleDriveAccount() != null) {
      iconIds[1] = R.drawable.ic_google_drive_on;
    } else {
      iconIds[1] = R.drawable.ic_google_drive_off;
    }
    // Rebinds every row so the adapter reads the new ids from the shared array.
    adapter.notifyDataSetChanged();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_cloud, container, false);
    settings = CloudSettings.getInstance();
    // The settings must be initialised with a context before updateIcons reads any of them.
    settings.init(getActivity().getApplicationContext());
    Activity activity = getActivity();

    ActionBar ab = activity.getActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(false);
      ab.setTitle(getString(R.string.cloud));
    }

    // The list is emptied first, so a recreated view still holds the two entries once.
    cloudNames.clear();
    cloudNames.add(getActivity().getResources().getString(R.string.dropbox));
    cloudNames.add(getActivity().getResources().getString(R.string.google_drive));

    adapter = new CloudAdapter(this, cloudNames, iconIds);
    recyclerView = rootView.findViewById(R.id.cloudList);
    recyclerView.setHasFixedSize(true);

    LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    // Runs after the adapter is attached because it notifies that adapter.
    updateIcons();

    return rootView;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Back from the Dropbox (500) or Google Drive (501) settings screen
    if (requestCode == 500 || requestCode == 501) {
      updateIcons();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Registers the fragment for options-menu callbacks.
    setHasOptionsMenu(true);
  }


}
