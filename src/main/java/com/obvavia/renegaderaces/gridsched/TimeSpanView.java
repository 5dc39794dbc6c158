/*
 * Base of the grid's drawn time views: setTimeInterval stores span and scale and asks for a
 * redraw, and subclasses place times with getX.
 */
package com.obvavia.renegaderaces.gridsched;

import android.content.Context;
import android.view.View;

/** A view drawn along the grid's time span, one pixel per 1/pixelsPerSecond seconds. */
abstract class TimeSpanView extends View {
	protected int mStartTime;
	protected int mEndTime;
	protected float mPixelsPerSecond;

	TimeSpanView(Context context) {
		super(context);
	}

	public void setTimeInterval(int startTime, int endTime, float pixelsPerSecond) {
		mStartTime = startTime;
		mEndTime = endTime;
		mPixelsPerSecond = pixelsPerSecond;
		invalidate();
	}

	/** The x of a time (epoch seconds). */
	protected float getX(long time) {
		// E.g. start 3600, time 5400, 0.1 px/s: 1800 × 0.1 = 180 px.
		return (time - mStartTime) * mPixelsPerSecond;
	}
}
