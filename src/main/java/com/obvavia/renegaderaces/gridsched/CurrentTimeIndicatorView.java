/*
 * Draws one vertical line at the present moment across the grid rows, placed with TimeSpanView's
 * span and getX; nothing is drawn when now lies outside the span.
 */
package com.obvavia.renegaderaces.gridsched;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** A red line down the grid at the current time, when it falls in the grid's span. */
public class CurrentTimeIndicatorView extends TimeSpanView {

	private final Paint mPaint = new Paint();

	public CurrentTimeIndicatorView(Context context) {
		super(context);
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Seconds, to match the span's epoch-second ints.
		long now = System.currentTimeMillis() / 1000;
		if (now >= mStartTime && now <= mEndTime)
			canvas.drawLine(getX(now), 0, getX(now), getHeight(), mPaint);
	}
}
