/*
 * Writes an hour label at each whole hour of the span, just right of that hour's line and along
 * the bottom edge.
 */
package com.obvavia.renegaderaces.gridsched;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The hours along the top of the grid, in the instance's time zone. */
public class TimeAxisView extends TimeSpanView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat mFormat = new SimpleDateFormat("h a");

	public TimeAxisView(Context context, int textColor, TimeZone timeZone) {
		super(context);
		mPaint.setColor(textColor);
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		mFormat.setTimeZone(timeZone);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The baseline is placed so the text's descent ends 2 px above the bottom edge.
		float y = getHeight() - mPaint.descent() - 2;
		// The end hour gets no label, as no grid lies to its right; a 3-hour span shows 3 labels.
		for (long hour = mStartTime; hour < mEndTime; hour += 3600)
			canvas.drawText(mFormat.format(new Date(hour * 1000)), getX(hour) + 4, y, mPaint);
	}
}
