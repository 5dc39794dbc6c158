package com.obvavia.renegaderaces.fragments;

import android.content.Context;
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
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ColorUtils;

/**
 * The event information page (EventInfoActivity): the top-level EventInfo rows of the selected
 * instance, each with its name over its description, in the setting TextColor.
 */
public class EventInfoFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private SimpleCursorAdapter mAdapter;

	public static EventInfoFragment newInstance() {
		return new EventInfoFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView list = getListView();
		list.setCacheColorHint(getResources().getColor(android.R.color.transparent));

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
		setEmptyText("");
		setListAdapter(mAdapter);
		setListShown(false);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources res = getResources();
		// parent 0: the top-level rows
		return new CursorLoader(getActivity(), Uri.parse(String.format(res.getString(R.string.event_info_uri),
				getActivity().getPackageName(), Instance.getSelectedInstanceId(getSettings()), 0)),
				res.getStringArray(R.array.event_info_projection), null, null, res.getString(R.string.event_info_sort));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
}
