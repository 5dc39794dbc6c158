/*
 * Wraps a horizontal LinearLayout holding one view per adapter item; setAdapter and the data
 * observer rebuild it from scratch, and each horizontal scroll goes to a single listener.
 */
package com.obvavia.renegaderaces.gridsched.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of an adapter's views, side by side, each at the width its
 * layout params give. The row is rebuilt when the adapter's data changes, and reports its
 * scrolling so other views can follow it.
 */
public class HListView extends HorizontalScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(HListView view, int scrollX);
	}

	private final LinearLayout mItems;
	private ListAdapter mAdapter;
	private OnScrollChangedListener mScrollListener;
	/**
	 * onChanged rebuilds every item view; onInvalidated only empties the row.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			mItems.removeAllViews();
		}
	};

	public HListView(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.HORIZONTAL);
		// Wrap-content width makes the inner row as wide as its items together, which is what
		// gives this view something to scroll.
		addView(mItems, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its later changes no longer rebuild this row.
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		fill();
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	private void fill() {
		// Each rebuild drops all item views and calls getView with a null convertView, so no view
		// is reused.
		mItems.removeAllViews();
		if (mAdapter == null)
			return;
		for (int i = 0; i < mAdapter.getCount(); i++)
			mItems.addView(mAdapter.getView(i, null, mItems));
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener != null)
			mScrollListener.onScrollChanged(this, l);
	}
}
