/*
 * Draws hour lines in one colour from the span's start to its end inclusive.
 */
package com.obvavia.renegaderaces.gridsched;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A line down the grid at each hour. */
public class VerticalGridLinesView extends TimeSpanView {

	private final Paint mPaint = new Paint();

	public VerticalGridLinesView(Context context, int lineColor) {
		super(context);
		mPaint.setColor(lineColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The <= includes the closing line: a 3-hour span draws 4 lines.
		for (long hour = mStartTime; hour <= mEndTime; hour += 3600)
			canvas.drawLine(getX(hour), 0, getX(hour), getHeight(), mPaint);
	}
}
