/*
 * Lists the cloud services, one row per name with the icon at the same index, and opens a
 * service's settings screen when its row is tapped. The fragment passed in is given to every
 * holder, so a tap starts the settings activity for a result that returns to that fragment. The
 * row position, not the name, picks the screen: position 0 opens Dropbox settings with request
 * code 500, position 1 opens Google Drive with 501, and any other position does nothing.
 */
package polis.app.callrecorder.pro.cloud;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.cloud.drive.GoogleDrivePreferencesActivity;
import polis.app.callrecorder.pro.cloud.dropbox.DropboxPreferencesActivity;

public class CloudAdapter extends RecyclerView.Adapter {

	/**
	 * Host fragment that receives the results of the settings screens started from rows.
	 */
	public final Fragment fragment;
	private final ArrayList<String> names;
	/**
	 * The array is kept by reference, so entries the owner writes into it show after the next
	 * rebind.
	 */
	private final Integer[] iconIds;

	public CloudAdapter(Fragment frag, ArrayList<String> names, Integer[] iconIds) {
		this.fragment = frag;
		this.names = names;
		this.iconIds = iconIds;
	}

	@Override
	public int getItemCount() {
		// The count comes from names alone, so iconIds needs at least as many entries or bindRow
		// throws.
		return names.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createRow(parent, viewType);
	}

	public static class CloudViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView nameView;
		public ImageView iconView;
		public Fragment fragment;

		public CloudViewHolder(View itemView, Fragment frag) {
			super(itemView);
			nameView = itemView.findViewById(R.id.cloud_name);
			iconView = itemView.findViewById(R.id.cloud_image);
			this.fragment = frag;

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// During a layout change the position can be RecyclerView.NO_POSITION (-1), which
			// falls to the default case.
			switch (getAdapterPosition()) {
			case 0:
				fragment.startActivityForResult(new Intent(fragment.getActivity(), DropboxPreferencesActivity.class), 500);
				break;

			case 1:
				fragment.startActivityForResult(new Intent(fragment.getActivity(), GoogleDrivePreferencesActivity.class), 501);
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		bindRow((CloudViewHolder) holder, i);
	}

	public void bindRow(CloudViewHolder holder, int i) {
		holder.nameView.setText(names.get(i));
		holder.iconView.setImageResource(iconIds[i]);
	}

	/**
	 * The second argument receives the view type and is not used; the row is inflated unattached
	 * so RecyclerView can add it itself.
	 */
	public CloudViewHolder createRow(ViewGroup parent, int position) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cloud, parent, false);
		return new CloudViewHolder(itemView, fragment);
	}
}
