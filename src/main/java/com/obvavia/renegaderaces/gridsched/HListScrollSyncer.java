/*
 * Acts as the scroll listener of every HListView row it holds and copies a row's horizontal offset
 * to all other held views; views that are not rows (axis, lines, indicator) only follow and never
 * lead.
 */
package com.obvavia.renegaderaces.gridsched;

import android.view.View;

import com.obvavia.renegaderaces.gridsched.widget.HListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the grid's horizontal parts in step: when one row is scrolled sideways, the other rows,
 * the time axis, the grid lines and the current time line move with it.
 */
public class HListScrollSyncer implements HListView.OnScrollChangedListener {

	private final List<View> mViews = new ArrayList<View>();
	private int mScrollX;
	/**
	 * True while copying, so the callbacks that these scrollTo calls set off in other rows are
	 * ignored instead of echoing back.
	 */
	private boolean mSyncing;

	/** A row added later starts at the current position, once it is laid out. */
	public void add(final View view) {
		mViews.add(view);
		if (view instanceof HListView)
			((HListView) view).setOnScrollChangedListener(this);
		view.post(new Runnable() {
			@Override
			public void run() {
				// mScrollX is read when the runnable runs, so the latest offset is used.
				view.scrollTo(mScrollX, 0);
			}
		});
	}

	public void clear() {
		for (View view : mViews) {
			if (view instanceof HListView)
				((HListView) view).setOnScrollChangedListener(null);
		}
		mViews.clear();
	}

	@Override
	public void onScrollChanged(HListView source, int scrollX) {
		if (mSyncing)
			return;
		mSyncing = true;
		mScrollX = scrollX;
		for (View view : mViews) {
			if (view != source)
				view.scrollTo(scrollX, 0);
		}
		mSyncing = false;
	}
}
