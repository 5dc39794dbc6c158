/*
 * Builds the block schedule screen in code and routes data to its parts: setLocationInfo fills the
 * name column and the id list, setTimeInfo rounds the span to whole hours and gives it to the
 * workspace and the three time views, and addDataToWorkspace passes each row's cursor on to the
 * workspace. One HListScrollSyncer, handed to the workspace, keeps sideways scrolling shared, and
 * a listener copies the workspace's vertical scroll to the name column.
 */
package com.obvavia.renegaderaces.gridsched;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.interfaces.IRefreshList;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The block schedule: the filter bar on top, then a grid with one row per location (names on
 * the left) and time running to the right under an hour axis. The rows (a GridSchedWorkspace)
 * scroll up and down with the names, and sideways with the axis; an empty text replaces the grid
 * when there is nothing to show.
 */
public class GridSchedLayout extends LinearLayout {

	/** Grid width per hour, in dp. */
	private static final int HOUR_WIDTH_DP = 200;

	private final SeedPreferences mSettings;
	private final FrameLayout mFilterBarContainer;
	private final TextView mEmptyText;
	private final LinearLayout mGrid;
	private final LinearLayout mLocationColumn;
	private final GridSchedWorkspace mWorkspace;
	private final TimeAxisView mTimeAxis;
	private final VerticalGridLinesView mGridLines;
	private final CurrentTimeIndicatorView mCurrentTime;
	/**
	 * One horizontal scale shared by every time view and the workspace, so a given time has the
	 * same x in the axis, lines, indicator and rows.
	 */
	private final float mPixelsPerSecond;
	private final int mRowHeight;
	private final List<Integer> mLocationData = new ArrayList<Integer>();
	/**
	 * The span in epoch seconds, on whole hours; zero until setTimeInfo returns true.
	 */
	private int mTimeIntervalStart;
	private int mTimeIntervalEnd;

	public GridSchedLayout(Context context, SeedPreferences settings, String skinPath, int dataTypeIndex,
			IRefreshList listRefresher) {
		super(context);
		mSettings = settings;
		setOrientation(VERTICAL);
		// E.g. if 200 dp scales to 400 px, this is 400/3600 ≈ 0.111 px/s, so one hour is 400 px
		// wide.
		mPixelsPerSecond = SeedUtils.getScaledPixels(HOUR_WIDTH_DP, context) / 3600f;
		mRowHeight = Math.round(getResources().getDimension(R.dimen.gs_data_row_height));
		// The axis height is also used for the spacer above the names, so the first name lines up
		// with the first row under the axis.
		int axisHeight = SeedUtils.getScaledPixels(24, context);
		int textColor = getAxisColor(context, settings);

		mFilterBarContainer = new FrameLayout(context);
		addView(mFilterBarContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mEmptyText = new TextView(context);
		mEmptyText.setGravity(Gravity.CENTER);
		mEmptyText.setTextColor(ColorUtils.parseColorSetting(settings.getString("InfoParentTextColor", "FFFFFFFF")));
		mEmptyText.setVisibility(View.GONE);
		// Both the empty text and the grid fill the rest of the screen; showEmptyText and
		// hideEmptyText keep exactly one of them visible, and the grid starts visible.
		addView(mEmptyText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mGrid = new LinearLayout(context);
		mGrid.setOrientation(HORIZONTAL);
		addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// location names, below a space as high as the time axis
		LinearLayout names = new LinearLayout(context);
		names.setOrientation(VERTICAL);
		// Fixed 96 dp name column; the timeline gets all the remaining width through zero width
		// and weight 1.
		mGrid.addView(names, new LayoutParams(SeedUtils.getScaledPixels(96, context), LayoutParams.MATCH_PARENT));
		names.addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, axisHeight));
		final ScrollView namesScroll = new ScrollView(context);
		// Its scroll bar is hidden and the workspace's listener below moves it, so the names
		// follow the rows.
		namesScroll.setVerticalScrollBarEnabled(false);
		mLocationColumn = new LinearLayout(context);
		mLocationColumn.setOrientation(VERTICAL);
		namesScroll.addView(mLocationColumn);
		names.addView(namesScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// the time axis over the rows, with the hour lines and the current time across them
		LinearLayout timeline = new LinearLayout(context);
		timeline.setOrientation(VERTICAL);
		mGrid.addView(timeline, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		TimeZone timeZone = TimeZone.getTimeZone(Instance.getSelectedInstanceTimeZone(settings));
		mTimeAxis = new TimeAxisView(context, textColor, timeZone);
		timeline.addView(mTimeAxis, new LayoutParams(LayoutParams.MATCH_PARENT, axisHeight));
		// A FrameLayout draws children in the order added: hour lines beneath, the workspace rows
		// over them, the current time line on top.
		FrameLayout rows = new FrameLayout(context);
		timeline.addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mGridLines = new VerticalGridLinesView(context, textColor);
		rows.addView(mGridLines, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mWorkspace = new GridSchedWorkspace(context, settings, skinPath, dataTypeIndex, mPixelsPerSecond,
				listRefresher);
		rows.addView(mWorkspace, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mCurrentTime = new CurrentTimeIndicatorView(context);
		rows.addView(mCurrentTime, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// The workspace gets the syncer and the three time views, so sideways scrolling of its
		// rows moves the axis, the hour lines and the indicator with them.
		mWorkspace.setSyncScroller(new HListScrollSyncer(), mTimeAxis, mCurrentTime, mGridLines);
		mWorkspace.resetData();
		mWorkspace.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy) {
				// Only y is copied: the name column never scrolls sideways.
				namesScroll.scrollTo(0, y);
			}
		});
	}

	/**
	 * GridAxisTextColor falls back to gs_divider_color; the same colour serves the axis text, the
	 * hour lines and every row divider.
	 */
	private static int getAxisColor(Context context, SeedPreferences settings) {
		return ColorUtils.parseColorSetting(settings.getString("GridAxisTextColor",
				context.getString(R.string.gs_divider_color)));
	}

	/** A line under a grid row, in the axis colour, starting inset pixels from the left. */
	public static View getDivider(Context context, SeedPreferences settings, int inset) {
		View divider = new View(context);
		divider.setBackgroundColor(getAxisColor(context, settings));
		// One pixel high across the full width; these are LinearLayout params, so the left margin
		// takes effect in a LinearLayout parent.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		params.leftMargin = inset;
		divider.setLayoutParams(params);
		return divider;
	}

	public ViewGroup getFilterBarContainer() {
		return mFilterBarContainer;
	}

	/** The rows: one per location of the cursor (_id, Name), in its order. */
	public void setLocationInfo(Cursor locations) {
		mLocationColumn.removeAllViews();
		mLocationData.clear();
		int textColor = ColorUtils.parseColorSetting(mSettings.getString("CellTextColor", "FF40FF00"));
		// An empty cursor leaves both the name column and the id list empty.
		if (locations.moveToFirst()) {
			do {
				// Ids are added in the same order as the names, so getLocationData().get(i) is the
				// location of the i-th name.
				mLocationData.add(locations.getInt(locations.getColumnIndex("_id")));
				TextView name = new TextView(getContext());
				name.setText(locations.getString(locations.getColumnIndex("Name")));
				name.setTextColor(textColor);
				name.setGravity(Gravity.CENTER_VERTICAL);
				name.setPadding(SeedUtils.getScaledPixels(4, getContext()), 0, 0, 0);
				// Each name is mRowHeight high and is followed by a one-pixel divider with no
				// inset.
				mLocationColumn.addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, mRowHeight));
				mLocationColumn.addView(getDivider(getContext(), mSettings, 0));
			} while (locations.moveToNext());
		}
	}

	/** The location ids of the rows, top to bottom. */
	public List<Integer> getLocationData() {
		// The live list, not a copy; it changes on the next setLocationInfo.
		return mLocationData;
	}

	/**
	 * The grid's span: the whole hours around the events of the time span cursor (StartDate,
	 * EndDate). False when it holds no event.
	 */
	public boolean setTimeInfo(Cursor timespan) {
		// Sentinels: start still MAX_VALUE after the loop means no row had a StartDate.
		long start = Long.MAX_VALUE;
		long end = Long.MIN_VALUE;
		if (timespan.moveToFirst()) {
			int startIndex = timespan.getColumnIndex("StartDate");
			int endIndex = timespan.getColumnIndex("EndDate");
			do {
				// Rows without a StartDate are skipped; continue in a do-while still evaluates
				// moveToNext, so the loop goes on.
				if (timespan.isNull(startIndex))
					continue;
				start = Math.min(start, timespan.getLong(startIndex));
				// The later of start and end counts, so a row whose end is earlier than its start
				// still covers its start.
				end = Math.max(end, Math.max(timespan.getLong(startIndex), timespan.getLong(endIndex)));
			} while (timespan.moveToNext());
		}
		if (start == Long.MAX_VALUE)
			return false;
		// Rounds down to the hour: start 4000 gives 3600.
		mTimeIntervalStart = (int) (start - start % 3600);
		// Rounds up to the hour unless already on one: end 9000 gives 10800, end 7200 stays 7200.
		mTimeIntervalEnd = (int) (end % 3600 == 0 ? end : end - end % 3600 + 3600);
		// Events all on one whole hour (start = end = 7200) would give a zero-width grid; one hour
		// is added, giving 7200 to 10800.
		if (mTimeIntervalEnd == mTimeIntervalStart)
			mTimeIntervalEnd += 3600;
		mWorkspace.setTimeInterval(mTimeIntervalStart, mTimeIntervalEnd);
		mTimeAxis.setTimeInterval(mTimeIntervalStart, mTimeIntervalEnd, mPixelsPerSecond);
		mGridLines.setTimeInterval(mTimeIntervalStart, mTimeIntervalEnd, mPixelsPerSecond);
		mCurrentTime.setTimeInterval(mTimeIntervalStart, mTimeIntervalEnd, mPixelsPerSecond);
		return true;
	}

	public int getTimeIntervalStart() {
		return mTimeIntervalStart;
	}

	public int getTimeIntervalEnd() {
		return mTimeIntervalEnd;
	}

	public void hideEmptyText() {
		mEmptyText.setVisibility(View.GONE);
		mGrid.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE rather than INVISIBLE, so the text gets all the space below the filter bar.
	 */
	public void showEmptyText(String text) {
		mEmptyText.setText(text);
		mEmptyText.setVisibility(View.VISIBLE);
		mGrid.setVisibility(View.GONE);
	}

	/** A row for the next location: its events (a data list cursor), or an empty row. */
	public void addDataToWorkspace(Cursor data) {
		mWorkspace.addDataToWorkspace(data);
	}

	/** Drops the rows, whose cursors are going away. */
	public void reset() {
		resetData();
	}

	/** Drops the rows before they are loaded again. */
	public void resetData() {
		mWorkspace.resetData();
	}
}
