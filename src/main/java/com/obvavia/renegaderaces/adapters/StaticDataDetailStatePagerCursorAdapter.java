/*
 * Supplies pager pages for cursor rows as detail fragments, each keyed by its row _id and told its
 * data type, and reloads pages when one of them reports a user data change.
 */
package com.obvavia.renegaderaces.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.fragments.StaticDataDetailFragment;

public class StaticDataDetailStatePagerCursorAdapter extends DataDetailStatePagerCursorAdapter {

	private DataType mDataType;
	private int mDataTypeIndex;

	public StaticDataDetailStatePagerCursorAdapter(FragmentManager fm, Cursor cursor, DataType dataType, int index) {
		super(fm, cursor, dataType, index);
		mDataType = dataType;
		mDataTypeIndex = index;
	}

	@Override
	public Fragment getItem(Cursor data) {
		StaticDataDetailFragment fragment = StaticDataDetailFragment.newInstance(data.getLong(data.getColumnIndex("_id")));
		fragment.setOnUserDataChangeListener(this);
		fragment.setType(mDataType, mDataTypeIndex);
		return fragment;
	}
	
	@Override
	public Fragment getItem(int position) {
		// Only fragments already held in mFragments are returned. A position past its end or an
		// empty slot yields null, and nothing is created here.
		if (mFragments.size() > position) {
			Fragment f = mFragments.get(position);
			if (f != null) {
				return f;
			}
		}

		return null;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public void onUserDataChange(ContentValues userCv) {
		try {
			((StaticDataDetailFragment) getCurrentItem()).reloadFragment();
			// A change carrying a Vote key reloads every other held page as well. Any exception,
			// such as a null current page, is printed, and the remaining reloads are skipped.
			if (userCv.containsKey("Vote")) {
				for(int i = 0; i < mFragments.size(); i++){
					Fragment item = mFragments.get(i);
					if(item != null && item != getCurrentItem()) {
						((StaticDataDetailFragment) item).reloadFragment();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
