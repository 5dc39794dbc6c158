/*
 * Lists the scavenger hunts of the selected instance in a ListView backed by a cursor sorted by
 * Games.Name. A view binder colors every bound text with the skin's TextColor and rewrites the
 * points column as a combined count of tasks and points. The cursor is opened in onCreateView and
 * closed in onDestroyView, so it lives exactly as long as the view. A tap passes the row's id to
 * ScavHuntHomeActivity.
 */
package com.obvavia.renegaderaces.scavengerhunt;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.fragments.BaseFragment;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ColorUtils;

/**
 * The scavenger hunts of the selected instance: each with its description and how many tasks
 * and points it has. A tap opens the hunt (ScavHuntHomeActivity).
 */
public class ScavHuntInfoFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * This fragment owns the cursor: it is opened each time the view is created and closed when
	 * the view is destroyed.
	 */
	private Cursor mHunts;

	public ScavHuntInfoFragment() {
		setLayoutID(R.layout.scavhunt_info_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutID(), container, false);
		setRootView(root);
		mHunts = getActivity().getContentResolver().query(
				Uri.parse(String.format(getString(R.string.scavenger_hunts_uri), getActivity().getPackageName(),
						Instance.getSelectedInstanceId(getSettings()))),
				getResources().getStringArray(R.array.scavenger_hunts_projection), null, null, "Games.Name");
		// Declared final so that the anonymous binder can capture it.
		final int color = ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FF40FF00"));
		// Flag 0 registers no content observer, so the list shows the rows as they were when the
		// view was built.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.scavhunt_info_item, mHunts,
				new String[] { "Name", "Description", "MaxScore" }, new int[] { R.id.scavhunt_info_name,
						R.id.scavhunt_info_description, R.id.scavhunt_info_points }, 0);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int column) {
				((TextView) view).setTextColor(color);
				// Every view has been colored before this check, and returning false leaves name
				// and description to the adapter's default binding. For points, TaskCount 4 and
				// MaxScore 20 show "4 tasks, 20 points", so TaskCount must be in the projection.
				if (view.getId() != R.id.scavhunt_info_points)
					return false;
				((TextView) view).setText(cursor.getInt(cursor.getColumnIndex("TaskCount")) + " tasks, "
						+ cursor.getInt(column) + " points");
				return true;
			}
		});
		ListView list = (ListView) root.findViewById(R.id.scavhunt_info_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		TextView empty = (TextView) root.findViewById(R.id.scavhunt_info_empty);
		empty.setTextColor(color);
		// The empty view shows when the query returns no hunts for the selected instance.
		list.setEmptyView(empty);
		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ScavHuntHomeActivity.class);
		// The row id is the cursor's _id, narrowed to int because ScavHuntHomeActivity reads an
		// int extra.
		intent.putExtra("com.seedlabs.id", (int) id);
		startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This pairs with the query in onCreateView, so each created view closes its own cursor.
		mHunts.close();
	}
}
