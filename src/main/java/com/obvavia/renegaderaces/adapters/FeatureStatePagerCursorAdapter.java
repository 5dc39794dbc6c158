/*
 * One FeatureFragment per cursor row, built from the Name, Description, Image and Custom columns.
 */
package com.obvavia.renegaderaces.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvavia.renegaderaces.fragments.FeatureFragment;

/**
 * The home screen's featured carousel: one FeatureFragment per Featured row (Name, Description,
 * Image, Custom).
 */
public class FeatureStatePagerCursorAdapter extends FragmentStatePagerCursorAdapter {

	public FeatureStatePagerCursorAdapter(FragmentManager fm, Cursor cursor) {
		super(fm, cursor);
	}

	@Override
	public Fragment getItem(Cursor cursor) {
		return FeatureFragment.newInstance(getString(cursor, "Name"), getString(cursor, "Description"),
				getString(cursor, "Image"), getString(cursor, "Custom"));
	}

	/**
	 * A column missing from the cursor gives null instead of calling getString with index -1.
	 */
	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index == -1 ? null : cursor.getString(index);
	}
}
