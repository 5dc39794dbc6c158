/*
 * Shows items from the cursor with their name, description, point value and a completed stamp.
 * newView builds each row once: it applies the text color from settings, loads the stamp image and
 * caches the views in a holder tag. bindView only fills in the text and toggles the stamp for each
 * row. The skin path built in the constructor is a format pattern under the skins cache directory,
 * completed by an image file name.
 */
package com.obvavia.renegaderaces.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.holders.ScavengerViewHolder;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.DrawableLoader;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

public class ScavengerCursorAdapter extends CursorAdapter {

	private Resources mResources;
	private DrawableLoader mDrawableLoader;
	private String mSkinPath;
	private String mSkin;
	private int mCellColor;
	@SuppressWarnings("unused")
	private int mCellAltColor;
	@SuppressWarnings("unused")
	private int mCellPressedColor;

	private SeedPreferences mSettings;

	public ScavengerCursorAdapter(Context context, Cursor c, SeedPreferences settings, Resources res, String resourceName) {
		super(context, c, 0x00000000);

		mSkin = SeedPreferences.getSelectedSkin(context);
		mSettings = settings;
		mResources = res;
		// The loader is built for the currently selected skin and is only handed out or replaced
		// through the getter and setter below.
		mDrawableLoader = new DrawableLoader(context, mSkin);
		// The result is "<skins cache dir>/<resourceName>/%1$s"; for resourceName "abc" the stamp
		// path becomes ".../abc/completed_stamp.png".
		StringBuilder sb = new StringBuilder(FileUtils.getCacheDirectory(context, "skins", false, true).getPath());
		sb.append("/").append(resourceName).append("/%1$s");
		mSkinPath = sb.toString();
		mCellColor = ColorUtils.parseColorSetting(mSettings.getString("CellColor", "00000000"));
		mCellAltColor = ColorUtils.parseColorSetting(mSettings.getString("AltCellColor", "00000000"));
		mCellPressedColor = ColorUtils.parsePressedColorSetting(mSettings.getString("CellColor", "00000000"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ScavengerViewHolder holder = (ScavengerViewHolder) view.getTag();

		holder.name.setText(cursor.getString(cursor.getColumnIndex("Name")));
		// Carriage returns are stripped, so text stored with \r\n line endings shows single line
		// breaks.
		holder.description.setText(cursor.getString(cursor.getColumnIndex("Description")).replace("\r", ""));
		// The check compares the raw string, so "1" reads "1 point" and "5" reads "5 points"; a
		// value such as "01" takes the plural branch.
		if ("1".equals(cursor.getString(cursor.getColumnIndex("PointValue")))) {
			holder.points.setText(cursor.getString(cursor.getColumnIndex("PointValue")) + " point");
		} else {
			holder.points.setText(cursor.getString(cursor.getColumnIndex("PointValue")) + " points");
		}
		// A nonzero ParentID marks the item completed. Both branches set visibility because a
		// recycled row may still show the previous item's state.
		if (cursor.getInt(cursor.getColumnIndex("ParentID")) != 0) {
			holder.completed.setVisibility(View.VISIBLE);
		} else {
			holder.completed.setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.scavenger_list_list_item, null);
		int textColor = ColorUtils.parseColorSetting(mSettings.getString("CellTextColor", "FF40FF00"));
		ScavengerViewHolder holder = new ScavengerViewHolder();
		holder.name = (TextView) view.findViewById(R.id.scavenger_list_name);
		holder.name.setTextColor(textColor);
		holder.description = (TextView) view.findViewById(R.id.scavenger_list_description);
		holder.description.setTextColor(textColor);
		holder.points = (TextView) view.findViewById(R.id.scavenger_list_points);
		holder.points.setTextColor(textColor);
		holder.completed = (ImageView) view.findViewById(R.id.scavenger_list_completed);
		// The stamp is decoded once per created row rather than per bind, since bindView only
		// changes its visibility.
		holder.completed.setImageDrawable(new BitmapDrawable(mResources, String.format(mSkinPath, "completed_stamp.png")));

		view.setTag(holder);

		return view;
	}

	public DrawableLoader getImageLoader() {
		return mDrawableLoader;
	}

	public void setImageLoader(DrawableLoader imageLoader) {
		this.mDrawableLoader = imageLoader;
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		return super.swapCursor(newCursor);
	}

}
