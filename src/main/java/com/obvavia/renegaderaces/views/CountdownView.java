/*
 * Shows the time left until a start date kept in the skin settings, ticking once a second on the
 * main thread. initialize reads the date, colour and background and starts mTick. mTick recomputes
 * from the clock each time, so late ticks cause no drift, and it stops reposting once nothing is
 * left. onDetachedFromWindow stops the ticks and onAttachedToWindow restarts them, but only after
 * initialize has run.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

import java.io.File;

/**
 * The countdown bar (root of layout countdown_bar): the time left until the event starts, as
 * "2 days 01:02:03", updated every second and "00:00:00" once the start has passed.
 * <p>
 * Settings: "CountDownDate" = the event start in epoch seconds (the DB's date unit; 0 or missing
 * shows no time), "CountDownTextColor" = text colour (default "FFFFFFFF"). Background: the skin
 * image back_countdown.png when the skin has it.
 */
public class CountdownView extends TextView {
	public static final String SETTING_DATE = "CountDownDate";
	public static final String SETTING_TEXT_COLOR = "CountDownTextColor";
	private static final String BACKGROUND_IMAGE = "back_countdown.png";
	private static final long TICK = 1000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private long mTargetSeconds;
	private boolean mInitialized;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Clearing pending ticks first means that initialize and onAttachedToWindow, which
			// call run directly, never start a second chain.
			mHandler.removeCallbacks(mTick);
			// Both sides are in seconds: the setting holds epoch seconds and currentTimeMillis is
			// divided by 1000.
			long left = mTargetSeconds - System.currentTimeMillis() / 1000;
			setText(format(left));
			if (left > 0) {
				mHandler.postDelayed(mTick, TICK);
			}
		}
	};

	public CountdownView(Context context) {
		super(context);
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(SeedPreferences settings, String skin) {
		mTargetSeconds = settings.getLong(SETTING_DATE, 0);
		setTextColor(ColorUtils.parseColorSetting(settings.getString(SETTING_TEXT_COLOR, "FFFFFFFF")));

		// create is true, so the skins folder is made if it is missing; the image itself is used
		// only when present.
		File background = new File(new File(FileUtils.getCacheDirectory(getContext(), "skins", false, true), skin),
				BACKGROUND_IMAGE);
		if (background.exists()) {
			setBackgroundDrawable(new BitmapDrawable(getResources(), background.getPath()));
		}
		mInitialized = true;
		if (mTargetSeconds > 0) {
			mTick.run();
		} else {
			setText("");
		}
	}

	/** "1 day 01:01:01", "3 days 00:10:00", or "00:10:00" under a day; "00:00:00" when past. */
	static String format(long secondsLeft) {
		long left = Math.max(0, secondsLeft);
		// For 90061 s: 1 day leaves 3661 s, which gives 1 hour; 61 s gives 1 minute and 1 second,
		// so the text is "1 day 01:01:01".
		long days = left / 86400;
		long hours = (left % 86400) / 3600;
		long minutes = (left % 3600) / 60;
		long seconds = left % 60;
		String time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		if (days == 1) {
			return "1 day " + time;
		} else if (days > 1) {
			return days + " days " + time;
		}
		return time;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mInitialized && mTargetSeconds > 0) {
			mTick.run();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}
}
