/*
 * Keeps one fragment page per cursor row for a ViewPager and batches every add and remove into one
 * FragmentTransaction, which finishUpdate commits. instantiateItem builds a missing page from its
 * cursor row and restores any state that destroyItem saved at that position. setPrimaryItem moves
 * menu visibility and the user-visible hint to the page being shown. mFragments, mRowIds and
 * mSavedState are lists indexed by position; setPage and destroyItem pad them with null or -1.
 * swapCursor clears all three, so getItemPosition answers POSITION_NONE for every page of the old
 * cursor except the one kept.
 */
package com.obvavia.renegaderaces.adapters;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter with one fragment per row of a cursor, built by getItem(Cursor) with the cursor
 * moved to the row. Like FragmentStatePagerAdapter, pages that leave the pager keep only their
 * saved state. getItem(int) returns the page already built at a position, or null.
 */
public abstract class FragmentStatePagerCursorAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	/**
	 * Opened on first need by instantiateItem or destroyItem, then committed and cleared by
	 * finishUpdate, so all page changes of one pager update share a single transaction.
	 */
	private FragmentTransaction mCurTransaction = null;
	/**
	 * Saved state by position, where a null slot means the page starts fresh. destroyItem fills
	 * it, and swapCursor and restoreState clear it.
	 */
	private ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();
	/** The pages built so far, by position; a slot is null while its page is not built. */
	protected List<Fragment> mFragments = new ArrayList<Fragment>();
	/** The _id of the row each page was built from (-1 when unknown). */
	private List<Long> mRowIds = new ArrayList<Long>();
	private Fragment mCurrentPrimaryItem = null;
	protected Cursor mCursor;

	public FragmentStatePagerCursorAdapter(FragmentManager fm, Cursor cursor) {
		mFragmentManager = fm;
		mCursor = cursor;
	}

	/** Builds the page for the row the cursor is on. */
	public abstract Fragment getItem(Cursor cursor);

	/** The page already built at this position, or null. */
	public Fragment getItem(int position) {
		// Positions past the end of the list were never built, so they give null instead of
		// throwing.
		if (mFragments.size() > position) {
			return mFragments.get(position);
		}
		return null;
	}

	/** The page the pager shows now, or null. */
	public Fragment getCurrentItem() {
		return mCurrentPrimaryItem;
	}

	@Override
	public int getCount() {
		// A null cursor, such as one not loaded yet, gives an empty pager.
		return mCursor == null ? 0 : mCursor.getCount();
	}

	/**
	 * Uses a new cursor and returns the old one (not closed). Pages built from the old cursor are
	 * dropped, except the page shown now when it was built from the row that the new cursor has at
	 * startPos: that page stays, at startPos.
	 */
	public Cursor swapCursor(Cursor cursor, int startPos) {
		Cursor old = mCursor;
		mCursor = cursor;

		Fragment keep = null;
		// The shown page may already have been destroyed and its slot cleared; indexOf then gives
		// -1 and nothing is kept.
		int index = mCurrentPrimaryItem == null ? -1 : mFragments.indexOf(mCurrentPrimaryItem);
		// moveToPosition fails when startPos is past the new cursor's rows. Example: the shown
		// page was built from _id 42 at index 3, and the new cursor has _id 42 at startPos 5, so
		// the page moves to slot 5.
		if (index >= 0 && cursor != null && startPos >= 0 && cursor.moveToPosition(startPos)) {
			long rowId = getRowId(cursor);
			// A -1 row id means the cursor has no _id column, so a match could not be told apart
			// from chance and nothing is kept.
			if (rowId != -1 && rowId == mRowIds.get(index)) {
				keep = mCurrentPrimaryItem;
			}
		}

		mFragments.clear();
		mRowIds.clear();
		mSavedState.clear();
		if (keep != null) {
			// The cursor still sits at startPos from the check above, so this reads the same _id
			// again.
			setPage(startPos, keep, getRowId(cursor));
		}
		return old;
	}

	private static long getRowId(Cursor cursor) {
		// getColumnIndex gives -1 when there is no _id column, and -1 then stands for unknown.
		int column = cursor.getColumnIndex("_id");
		return column == -1 ? -1 : cursor.getLong(column);
	}

	private void setPage(int position, Fragment fragment, long rowId) {
		// Pads both lists so that position becomes a valid index. For example, size 2 and position
		// 4 adds three slots, at indexes 2, 3 and 4.
		while (mFragments.size() <= position) {
			mFragments.add(null);
			mRowIds.add(-1L);
		}
		mFragments.set(position, fragment);
		mRowIds.set(position, rowId);
	}

	@Override
	public int getItemPosition(Object object) {
		// After a swap only the kept page is still in the list, so every other page reports
		// POSITION_NONE.
		int position = mFragments.indexOf(object);
		return position >= 0 ? position : POSITION_NONE;
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = getItem(position);
		if (fragment != null) {
			return fragment;
		}

		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}

		// getItem(Cursor) reads whatever row the cursor is on, so the cursor is moved first. The
		// row id is read before the subclass gets a chance to move it.
		mCursor.moveToPosition(position);
		long rowId = getRowId(mCursor);
		fragment = getItem(mCursor);
		if (mSavedState.size() > position) {
			Fragment.SavedState state = mSavedState.get(position);
			if (state != null) {
				// The saved state has to be set before the fragment is added, and the add only
				// happens in this method.
				fragment.setInitialSavedState(state);
			}
		}
		// The page stays hidden until setPrimaryItem makes it the shown page.
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		setPage(position, fragment, rowId);
		mCurTransaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;

		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		// A page of the current cursor keeps its state for when it comes back; a dropped page
		// (from an old cursor) does not.
		int index = mFragments.indexOf(fragment);
		if (index >= 0) {
			while (mSavedState.size() <= index) {
				mSavedState.add(null);
			}
			// Only an added fragment has state to save. Otherwise the slot is set to null, so that
			// no stale state is restored later.
			mSavedState.set(index, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
			// Clearing the slot makes instantiateItem build a new fragment when this position
			// comes back.
			mFragments.set(index, null);
		}
		if (fragment == mCurrentPrimaryItem) {
			mCurrentPrimaryItem = null;
		}
		mCurTransaction.remove(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// Allowing state loss lets the pager update even after the activity has saved its
			// state. Running the pending transactions at once makes the new fragments' views exist
			// when isViewFromObject compares them.
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		Bundle state = new Bundle();
		// The array is stored only when there are states; restoreState treats a missing array as
		// none.
		if (mSavedState.size() > 0) {
			Fragment.SavedState[] states = new Fragment.SavedState[mSavedState.size()];
			mSavedState.toArray(states);
			state.putParcelableArray("states", states);
		}
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment fragment = mFragments.get(i);
			if (fragment != null && fragment.isAdded()) {
				// The key is "f" plus the position, which restoreState parses back into a slot.
				mFragmentManager.putFragment(state, "f" + i, fragment);
			}
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable parcel, ClassLoader loader) {
		if (parcel == null) {
			return;
		}
		Bundle state = (Bundle) parcel;
		state.setClassLoader(loader);
		mSavedState.clear();
		mFragments.clear();
		mRowIds.clear();
		Parcelable[] states = state.getParcelableArray("states");
		if (states != null) {
			for (Parcelable saved : states) {
				mSavedState.add((Fragment.SavedState) saved);
			}
		}
		for (String key : state.keySet()) {
			// Only the page keys begin with "f"; the "states" key is skipped.
			if (key.startsWith("f")) {
				Fragment fragment = mFragmentManager.getFragment(state, key);
				if (fragment != null) {
					fragment.setMenuVisibility(false);
					// Row ids are not saved, so restored pages carry -1 and cannot be kept by the
					// next swapCursor.
					setPage(Integer.parseInt(key.substring(1)), fragment, -1L);
				}
			}
		}
	}
}
