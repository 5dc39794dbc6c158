/*
 * Lists EventInfo rows through loader 0 and a SimpleCursorAdapter. The query is scoped by the
 * selected instance and the parentId argument. Rows are sorted by the resource sort order and
 * shown with the skin's text color. Tapping a row whose Children count is positive starts another
 * EventInfoActivity, passing the row's id and name as extras, so each deeper level is a separate
 * activity. The list shows a progress state until the first cursor arrives.
 */
package com.obvavia.renegaderaces.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.EventInfoActivity;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ColorUtils;

/**
 * The event information page (EventInfoActivity): the EventInfo rows of the selected instance under
 * the given row (0: the top level), each with its name over its description, in the setting
 * TextColor. A row that has rows under it opens their page.
 */
public class EventInfoFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private SimpleCursorAdapter mAdapter;

	public static EventInfoFragment newInstance(long parentId) {
		EventInfoFragment fragment = new EventInfoFragment();
		Bundle args = new Bundle();
		args.putLong("parentId", parentId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView list = getListView();
		// A transparent cache color hint keeps the list from painting a solid background behind
		// rows while scrolling.
		list.setCacheColorHint(getResources().getColor(android.R.color.transparent));

		// Final so the anonymous adapter can use it. The color is set only when a view is first
		// created, and recycled views keep it.
		final int textColor = ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FF40FF00"));
		mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.event_info_list_item, null,
				new String[] { "Name", "Description" }, new int[] { R.id.event_info_name, R.id.event_info_description }, 0) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				View view = super.newView(context, cursor, parent);
				((TextView) view.findViewById(R.id.event_info_name)).setTextColor(textColor);
				((TextView) view.findViewById(R.id.event_info_description)).setTextColor(textColor);
				return view;
			}
		};
		// The empty text is blank, so an empty result shows nothing. The list is hidden here to
		// show progress until onLoadFinished.
		setEmptyText("");
		setListAdapter(mAdapter);
		setListShown(false);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources res = getResources();
		// The URI is formatted with the package, the selected instance id and parentId; the
		// projection and sort come from resources.
		return new CursorLoader(getActivity(), Uri.parse(String.format(res.getString(R.string.event_info_uri),
				getActivity().getPackageName(), Instance.getSelectedInstanceId(getSettings()),
				getArguments().getLong("parentId"))),
				res.getStringArray(R.array.event_info_projection), null, null, res.getString(R.string.event_info_sort));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter's cursor is moved to the tapped position to read Children and Name. The id
		// passed in is that row's _id, which SimpleCursorAdapter requires.
		Cursor c = mAdapter.getCursor();
		c.moveToPosition(position);
		if (c.getInt(c.getColumnIndex("Children")) > 0) {
			Intent intent = new Intent(getActivity(), EventInfoActivity.class);
			intent.putExtra("com.seedlabs.id", id);
			intent.putExtra("com.seedlabs.pagetitle", c.getString(c.getColumnIndex("Name")));
			startActivity(intent);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
		// The list animates in only when resumed; a load that finishes earlier shows it without
		// animation.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Swapping in null drops the adapter's reference before the loader closes the old cursor.
		mAdapter.swapCursor(null);
	}
}
