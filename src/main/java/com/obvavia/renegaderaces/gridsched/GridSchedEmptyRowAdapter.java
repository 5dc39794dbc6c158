/*
 * Supplies one disabled, blank view for a row with no events, sized from the span so the row is as
 * wide as the others and scrolls in step with them.
 */
package com.obvavia.renegaderaces.gridsched;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/** A grid row with nothing in it: one blank cell as wide as the grid's time span. */
public class GridSchedEmptyRowAdapter extends BaseAdapter {

	private final Context mContext;
	private final int mWidth;

	public GridSchedEmptyRowAdapter(Context context, float pixelsPerSecond, int startTime, int endTime) {
		mContext = context;
		// E.g. a 3-hour span (10800 s) at 0.1 px/s gives 1080 px.
		mWidth = Math.round((endTime - startTime) * pixelsPerSecond);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view on every call; convertView is ignored, and HListView's fill passes null for
		// it anyway.
		View cell = new View(mContext);
		cell.setLayoutParams(new AbsListView.LayoutParams(mWidth, AbsListView.LayoutParams.MATCH_PARENT));
		return cell;
	}
}
