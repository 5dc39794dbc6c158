/*
 * Lists a sub-menu's items loaded by a CursorLoader and passes the chosen row to the hosting
 * activity. The parent id comes from the arguments or, after recreation, from the saved state, and
 * must be set before onCreateLoader builds the query URI. Taps arrive either on a whole row or on
 * views inside a row; both go to selectItem, which reads the adapter's current cursor.
 */
package com.obvavia.renegaderaces.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.interfaces.OnItemSelectedListener;
import com.obvavia.renegaderaces.adapters.SubMenuAdapter;
import com.obvavia.renegaderaces.models.Instance;

/**
 * The items of a sub-menu: the active MenuItems of the selected instance whose ParentMenuItemID is
 * the sub-menu's id. A tap calls the host's OnItemSelectedListener with the row's Type, position,
 * _id, Name and Custom.
 */
public class SubMenuFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String KEY_PARENT_ID = "com.obvavia.submenuid";

	/**
	 * The sub-menu id; it is 0 until the arguments or the saved state supply one.
	 */
	protected long mParentID;
	private OnItemSelectedListener mListener;
	private SubMenuAdapter mAdapter;

	public SubMenuFragment() {
	}

	public SubMenuFragment(long submenuId) {
		Bundle args = new Bundle();
		args.putLong(KEY_PARENT_ID, submenuId);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a clearer message when the activity does not implement the
			// listener.
			mListener = (OnItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The saved state takes priority over the arguments.
			mParentID = savedInstanceState.getLong(KEY_PARENT_ID, mParentID);
		} else if (getArguments() != null) {
			mParentID = getArguments().getLong(KEY_PARENT_ID);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(KEY_PARENT_ID, mParentID);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView list = getListView();
		// The list draws no selection highlight, cache tint or divider of its own.
		list.setSelector(android.R.color.transparent);
		list.setCacheColorHint(getResources().getColor(android.R.color.transparent));
		list.setDivider(null);

		// An empty text, so an empty sub-menu shows as a blank list.
		setEmptyText("");
		mAdapter = new SubMenuAdapter(getActivity(), null, getSettings());
		mAdapter.setSkinPath(getSkinPath());
		mAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expects the clicked view's tag to be its row position as an Integer; any other
				// tag makes this cast throw.
				selectItem((Integer) v.getTag());
			}
		});
		setListAdapter(mAdapter);
		// The list stays hidden behind the progress indicator until the first load finishes.
		setListShown(false);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		selectItem(position);
	}

	protected void selectItem(int position) {
		Cursor c = mAdapter.getCursor();
		// Does nothing if the cursor is not loaded yet or the position is past its end.
		if (c == null || !c.moveToPosition(position)) {
			return;
		}
		mListener.onItemSelected(c.getInt(c.getColumnIndex("Type")), position, c.getLong(c.getColumnIndex("_id")),
				c.getString(c.getColumnIndex("Name")), c.getString(c.getColumnIndex("Custom")));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources res = getResources();
		// The URI pattern is filled with the package name, the selected instance id and the parent
		// id, in that order; rows are sorted by the menuitems_sort string.
		return new CursorLoader(getActivity(), Uri.parse(String.format(res.getString(R.string.menuitems_submenu_uri),
				getActivity().getPackageName(), Instance.getSelectedInstanceId(getSettings()), mParentID)),
				res.getStringArray(R.array.menuitems_projection), null, null, res.getString(R.string.menuitems_sort));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
		// Animates the list in only when the fragment is resumed; on a load before that, it is
		// shown at once.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor, so the adapter stops using it once the loader closes it.
		mAdapter.swapCursor(null);
	}
}
