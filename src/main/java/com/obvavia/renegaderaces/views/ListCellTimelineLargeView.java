/*
 * A timeline cell with the large layout, whose picture is the first entry of ImageList.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.SeedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/** A timeline cell of a slideshow or video: its first picture across the cell, under the title. */
public class ListCellTimelineLargeView extends ListCellTimelineBaseView {

	public ListCellTimelineLargeView(Context context, SeedPreferences settings, String skinPath) {
		super(context, settings, skinPath);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.list_cell_timeline_large;
	}

	@Override
	protected String getImageSource(JSONObject item) {
		JSONArray images = item.optJSONArray("ImageList");
		// A missing array, or an empty one, gives "", which populateImageAndInfo treats as no
		// picture.
		return images == null ? "" : images.optString(0, "");
	}
}
