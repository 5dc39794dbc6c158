/*
 * A timeline cell with the small layout; its picture is ProfileImageURL when that is non-empty,
 * otherwise the first entry of ImageList.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.SeedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/** A timeline cell with a small picture beside the text: the poster's picture, else the item's first. */
public class ListCellTimelineSmallView extends ListCellTimelineBaseView {

	public ListCellTimelineSmallView(Context context, SeedPreferences settings, String skinPath) {
		super(context, settings, skinPath);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.list_cell_timeline_small;
	}

	@Override
	protected String getImageSource(JSONObject item) {
		String profile = item.optString("ProfileImageURL", "");
		// An empty ProfileImageURL falls through to the list; for example, {"ImageList":["a.jpg"]}
		// gives "a.jpg".
		if (profile.length() > 0)
			return profile;
		JSONArray images = item.optJSONArray("ImageList");
		// Gives "" when neither source is present, which leaves the cell without a picture.
		return images == null ? "" : images.optString(0, "");
	}
}
