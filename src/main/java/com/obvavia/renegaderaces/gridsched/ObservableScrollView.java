/*
 * Passes every scroll position change to a single listener after the ScrollView has applied it; a
 * new listener replaces the old one, and null stops the reports.
 */
package com.obvavia.renegaderaces.gridsched;

import android.content.Context;
import android.widget.ScrollView;

/** A vertical scroll view that reports its scrolling (the grid's location column follows it). */
public class ObservableScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener mListener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// Super runs first, so the scroll state is current when the listener reads it.
		super.onScrollChanged(x, y, oldx, oldy);
		if (mListener != null)
			mListener.onScrollChanged(this, x, y, oldx, oldy);
	}
}
