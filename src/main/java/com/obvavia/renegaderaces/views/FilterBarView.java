/*
 * A bar whose text and Clear button forward taps to an OnFilterBarListener given in initialize.
 * onFinishInflate wires both clicks and hides the bar, so it stays GONE until showInfoBar sets the
 * text and shows it; hideInfoBar hides it again. Until initialize runs the listener is null and
 * taps do nothing.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

/**
 * The bar above a list that says how the list is filtered (R.layout.filter_bar). A tap on its
 * text opens the filter (not for a custom filter, which has none), its Clear button removes the
 * filter. Hidden until shown.
 */
public class FilterBarView extends LinearLayout {

	/**
	 * Implemented by the list's owner; the bar does no filtering itself and only forwards taps.
	 */
	public interface OnFilterBarListener {
		void filterInfoBarClear();

		void filterInfoBarOpenFilterControl();
	}

	private TextView mText;
	private View mClear;
	private OnFilterBarListener mListener;
	/**
	 * Set in initialize; while it is true, a tap on the text is ignored but Clear still works.
	 */
	private boolean mIsCustomFilter;

	public FilterBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children are looked up here rather than in the constructor because they exist only
		// once inflation has finished.
		mText = (TextView) findViewById(R.id.filter_bar_text);
		mClear = findViewById(R.id.filter_bar_clear);
		mText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null && !mIsCustomFilter)
					mListener.filterInfoBarOpenFilterControl();
			}
		});
		mClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.filterInfoBarClear();
			}
		});
		// Starting hidden means an unfiltered list shows no empty bar.
		setVisibility(View.GONE);
	}

	public void initialize(OnFilterBarListener listener, SeedPreferences settings, String settingsPrefix, String skin,
			boolean isCustomFilter) {
		mListener = listener;
		mIsCustomFilter = isCustomFilter;
		// The colours are reread from the settings each time initialize runs.
		setBackgroundColor(ColorUtils.parseColorSetting(settings.getString("InfoParentCellColor", "000000")));
		mText.setTextColor(ColorUtils.parseColorSetting(settings.getString("InfoParentTextColor", "FFFFFFFF")));
	}

	public void showInfoBar(String text) {
		mText.setText(text);
		setVisibility(View.VISIBLE);
	}

	public void hideInfoBar() {
		setVisibility(View.GONE);
	}
}
