/*
 * Maps each cursor row to a DataDetailFragment for the row's _id, set up with the data type and
 * index given at construction. The adapter listens to every page it builds, so a user-data change
 * on the current page reloads the other pages that show the same record.
 */
package com.obvavia.renegaderaces.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.fragments.DataDetailFragment;

/**
 * The detail screen's pages: one DataDetailFragment per cursor row, showing the record whose _id
 * the row holds, of the adapter's data type and index.
 */
public class DataDetailStatePagerCursorAdapter extends FragmentStatePagerCursorAdapter implements
		DataDetailFragment.OnUserDataChangeListener {

	/**
	 * Passed to every page through setType, together with mDataTypeIndex.
	 */
	private DataType mDataType;
	private int mDataTypeIndex;

	public DataDetailStatePagerCursorAdapter(FragmentManager fm, Cursor cursor, DataType dataType, int index) {
		super(fm, cursor);
		mDataType = dataType;
		mDataTypeIndex = index;
	}

	@Override
	public Fragment getItem(Cursor cursor) {
		// The page is keyed only by the row's _id; the record itself is loaded by the fragment.
		DataDetailFragment fragment = DataDetailFragment.newInstance(cursor.getLong(cursor.getColumnIndex("_id")));
		fragment.setType(mDataType, mDataTypeIndex);
		fragment.setOnUserDataChangeListener(this);
		return fragment;
	}

	/**
	 * A page changed its record's user data. The page shows the change itself; only pages built
	 * from the same record (a paging set may hold an id twice) are told to load it again.
	 */
	@Override
	public void onUserDataChange(ContentValues userCv) {
		Fragment current = getCurrentItem();
		// Nothing is reloaded unless the current page is a detail page.
		if (!(current instanceof DataDetailFragment)) {
			return;
		}
		long id = ((DataDetailFragment) current).getShownID();
		for (Fragment page : mFragments) {
			// Empty slots and the edited page are skipped. With ids [5, 7, 5] and page 0 current,
			// only page 2 reloads.
			if (page != null && page != current && ((DataDetailFragment) page).getShownID() == id) {
				((DataDetailFragment) page).reloadFragment();
			}
		}
	}
}
