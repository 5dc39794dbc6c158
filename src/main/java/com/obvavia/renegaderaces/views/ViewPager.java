/*
 * Wraps the support ViewPager with one flag that gates touch handling. While the flag is off, both
 * the intercept and the touch callbacks return false, so swipes go to the children and never turn
 * a page.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A support ViewPager whose swiping can be turned off: with paging disabled it ignores touches,
 * so only setCurrentItem moves it.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	/**
	 * Starts true, so a new pager swipes like the base class until setPagingEnabled(false) is
	 * called.
	 */
	private boolean mPagingEnabled = true;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The && short-circuits, so with paging off the base class never sees the event and keeps
		// no drag state from it.
		return mPagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onInterceptTouchEvent(event);
	}
}
