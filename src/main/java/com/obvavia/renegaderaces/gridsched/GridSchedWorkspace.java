package com.obvavia.renegaderaces.gridsched;

import android.content.Context;
import android.database.Cursor;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.interfaces.IRefreshList;
import com.obvavia.renegaderaces.gridsched.widget.HListView;
import com.obvavia.renegaderaces.util.SeedPreferences;

/**
 * Vertically scrolling container of timeline rows. Each row is an HListView followed by a divider,
 * and horizontal scrolling is kept in step through HListScrollSyncer.
 */
public class GridSchedWorkspace extends ObservableScrollView {

	// timeline rows
	protected LinearLayout mRowContainer;
	protected HListScrollSyncer mScrollSyncer;

	// time axis at top
	protected TimeAxisView mTimeAxis;
	protected VerticalGridLinesView mVerticalGridLines;
	protected CurrentTimeIndicatorView mCurrentTimeIndicator;

	// timeline grid data
	protected int mStartTime;
	protected int mEndTime;
	protected float mPixelsPerSecond;
	protected int mDataRowHeight;

	// used for timeline rows
	protected SeedPreferences mSettings;
	protected String mSkinPath;
	protected int mDataTypeIndex;
	protected IRefreshList mListRefresher;

	public GridSchedWorkspace(Context context, SeedPreferences settings, String skinPath, int dataTypeIndex, float pixelsPerSecond,
			IRefreshList listRefresher) {
		super(context);
		this.mSettings = settings;
		this.mSkinPath = skinPath;
		this.mDataTypeIndex = dataTypeIndex;
		this.mPixelsPerSecond = pixelsPerSecond;
		this.mRowContainer = new LinearLayout(context);
		mRowContainer.setOrientation(LinearLayout.VERTICAL);
		mRowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// add row container to the scroll view
		addView(mRowContainer);

		// get data Sched Row Height from XML for later
		mDataRowHeight = Math.round(getResources().getDimension(R.dimen.gs_data_row_height));

		this.mListRefresher = listRefresher;
	}

	public void setTimeInterval(int startTime, int endTime) {
		this.mStartTime = startTime;
		this.mEndTime = endTime;
	}

	public void setSyncScroller(HListScrollSyncer syncer, TimeAxisView timeAxis, CurrentTimeIndicatorView currentTimeIndicator, VerticalGridLinesView verticalGridLines) {
		this.mScrollSyncer = syncer;
		this.mTimeAxis = timeAxis;
		this.mCurrentTimeIndicator = currentTimeIndicator;
		this.mVerticalGridLines = verticalGridLines;
	}

	/**
	 * clear() also drops the time axis, the current-time indicator and the grid lines, so they are
	 * added back to keep them scrolling with the rows.
	 */
	public void resetData() {
		mRowContainer.removeAllViews();
		mScrollSyncer.clear();

		// add time axis elements to scrollsyncer again
		mScrollSyncer.add(mTimeAxis);
		mScrollSyncer.add(mCurrentTimeIndicator);
		mScrollSyncer.add(mVerticalGridLines);
	}

	/**
	 * Each call appends two children, the row list and a divider.
	 */
	public void addDataToWorkspace(Cursor dataToShow) {
		ListAdapter adapter;
		HListView listView = new HListView(getContext());
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mDataRowHeight));
		mRowContainer.addView(listView);

		// if no cursor data just create empty row adapter

		if (dataToShow.moveToFirst()) {
			// create adapter using passed in cursor
			adapter = new GridSchedRowAdapter(getContext(), mSettings, mSkinPath, mDataTypeIndex, mListRefresher);
			((GridSchedRowAdapter) adapter).setPixelsPerSecond(mPixelsPerSecond);
			((GridSchedRowAdapter) adapter).setTimeInterval(mStartTime, mEndTime);
			((GridSchedRowAdapter) adapter).swapCursor(dataToShow);
		} else {
			// create empty adapter with no data
			adapter = new GridSchedEmptyRowAdapter(getContext(), mPixelsPerSecond, mStartTime, mEndTime);

		}

		// set adapter
		listView.setAdapter(adapter);

		// store scroller in mapping for later access
		mScrollSyncer.add(listView);

		// add divider below the row
		mRowContainer.addView(GridSchedLayout.getDivider(getContext(), mSettings, 0));
	}

	public void resetAll() {
		// reset data: every row is followed by its divider, and an empty row has no cursor
		for (int i = 0; i < mRowContainer.getChildCount(); i += 2) {
			HListView row = (HListView) mRowContainer.getChildAt(i);
			if (row.getAdapter() instanceof GridSchedRowAdapter) {
				((GridSchedRowAdapter) row.getAdapter()).swapCursor(null);
			}
		}

		mRowContainer.removeAllViews();

		// reset all mappings
		mScrollSyncer.clear();
	}

}
