/*
 * Builds a scrollable row of tappable interval tabs from a cursor and keeps the selected tab's
 * start and end dates. onFinishInflate finds the container, initialize reads the two text colours,
 * and refilterSliderBar rebuilds the tabs. Each tab's tag holds {id, start, end}, which select and
 * the click handler read back. The listener hears only taps, not the selection made while
 * rebuilding.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;

/**
 * A row of time intervals above an event list (R.layout.date_slider_bar): one tab per row of the
 * interval cursor (_id, Name, StartDate, EndDate); a tap selects it and reports its id and span.
 */
public class DateSliderView extends HorizontalScrollView {

	public interface OnSliderChangeListener {
		void onSliderBarFilterChanged(View view, long overrideStartValue, long startDate, long endDate);
	}

	private LinearLayout mItems;
	private OnSliderChangeListener mListener;
	private int mTextColor, mSelectedColor;
	/**
	 * Dates of the last selected tab: 0 until a tab is selected, and unchanged when a rebuild
	 * finds no rows.
	 */
	private long mCurrentStartDate, mCurrentEndDate;

	public DateSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mItems = (LinearLayout) findViewById(R.id.date_slider_items);
	}

	public void initialize(SeedPreferences settings, String skin) {
		mTextColor = ColorUtils.parseColorSetting(settings.getString("ButtonTextColor", "FFFFFFFF"));
		mSelectedColor = ColorUtils.parseColorSetting(settings.getString("ButtonTextSelectedColor", "FF40FF00"));
	}

	public void setOnSliderBarChangeListener(OnSliderChangeListener listener) {
		mListener = listener;
	}

	/** Empties the slider until the intervals arrive. */
	public void loadDateSlider() {
		mItems.removeAllViews();
	}

	/** One tab per interval; the selected one is the row with that id, else the first. */
	public void refilterSliderBar(Cursor intervals, int selectedId, SeedPreferences settings) {
		mItems.removeAllViews();
		TextView selected = null;
		// An empty cursor leaves no tabs and no selection; the cursor is not closed here and is
		// left past its last row.
		if (intervals.moveToFirst()) {
			do {
				TextView tab = new TextView(getContext());
				long id = intervals.getLong(intervals.getColumnIndex("_id"));
				tab.setText(intervals.getString(intervals.getColumnIndex("Name")));
				tab.setTag(new long[] { id, intervals.getLong(intervals.getColumnIndex("StartDate")),
						intervals.getLong(intervals.getColumnIndex("EndDate")) });
				tab.setGravity(Gravity.CENTER);
				int padding = SeedUtils.getScaledPixels(12, getContext());
				tab.setPadding(padding, padding / 2, padding, padding / 2);
				tab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						select((TextView) v);
						long[] values = (long[]) v.getTag();
						if (mListener != null)
							mListener.onSliderBarFilterChanged(DateSliderView.this, values[0], values[1], values[2]);
					}
				});
				mItems.addView(tab);
				// The first tab is the default, and a later tab replaces it only when its id
				// matches and the current pick's does not. Ids 3, 5, 7 with selectedId 5 select 5;
				// with selectedId 9 they select 3.
				if (selected == null || id == selectedId && ((long[]) selected.getTag())[0] != selectedId)
					selected = tab;
			} while (intervals.moveToNext());
		}
		if (selected != null)
			select(selected);
	}

	private void select(TextView tab) {
		for (int i = 0; i < mItems.getChildCount(); i++) {
			TextView other = (TextView) mItems.getChildAt(i);
			// Every tab is restyled, so exactly one shows as selected.
			other.setSelected(other == tab);
			other.setTextColor(other == tab ? mSelectedColor : mTextColor);
		}
		long[] values = (long[]) tab.getTag();
		mCurrentStartDate = values[1];
		mCurrentEndDate = values[2];
	}

	public long getCurrentStartDate() {
		return mCurrentStartDate;
	}

	public long getCurrentEndDate() {
		return mCurrentEndDate;
	}
}
