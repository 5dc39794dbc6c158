/*
 * A two-level list over the featured cursor. getChildrenCursor never returns children directly. It
 * records the group's position under its _id and restarts a fragment loader with that id, and the
 * fragment supplies the children when they load. getGroupView posts an expand for each collapsed
 * group, so groups stay open. Rows are inflated by newRow with the settings' TextColor, and
 * setLink makes group and child rows open the group's Custom link through the fragment.
 */
package com.obvavia.renegaderaces.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.fragments.FeaturedContentFragment;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.StringUtils;

import java.io.File;
import java.util.HashMap;

/**
 * The featured content list: a group row per featured item (its skin picture "Image" and "Name"),
 * with a child row holding its "Description". A group's children are loaded by the fragment: the
 * loader id is the item's _id, and getGroupMap() tells which group a loader belongs to. Groups are
 * kept open; tapping a row opens the item's link ("Custom").
 */
public class FeaturedContentCursorAdapter extends CursorTreeAdapter {

	private final LayoutInflater mInflater;
	private final int mGroupLayout;
	private final int mChildLayout;
	private final String mGroupNameColumn;
	private final String mChildTextColumn;
	private final FeaturedContentFragment mFragment;
	private final SeedPreferences mSettings;
	/**
	 * Written each time a group's children are requested; a repeated _id keeps the latest
	 * position.
	 */
	private final HashMap<Integer, Integer> mGroupMap = new HashMap<Integer, Integer>();

	/**
	 * The from columns name what the rows show (Name for groups, Description for children); the
	 * to ids are unused, as the rows' views are fixed.
	 */
	public FeaturedContentCursorAdapter(Context context, Cursor cursor, int groupLayout, int childLayout,
			String[] groupFrom, int[] groupTo, String[] childFrom, int[] childTo, FeaturedContentFragment fragment,
			SeedPreferences settings) {
		super(cursor, context);
		mInflater = LayoutInflater.from(context);
		mGroupLayout = groupLayout;
		mChildLayout = childLayout;
		mGroupNameColumn = "Name";
		mChildTextColumn = "Description";
		mFragment = fragment;
		mSettings = settings;
	}

	/** Loader id (a featured item's _id) to its group position. */
	public HashMap<Integer, Integer> getGroupMap() {
		return mGroupMap;
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		int id = groupCursor.getInt(groupCursor.getColumnIndex("_id"));
		// A featured row with _id 12 at cursor position 3 maps 12 to 3 and uses loader id 12.
		mGroupMap.put(id, groupCursor.getPosition());
		Bundle args = new Bundle();
		args.putInt("group_parent_id", id);
		mFragment.getLoaderManager().restartLoader(id, args, mFragment);
		// Null means no children yet; they arrive once the loader finishes.
		return null;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		// Posting delays the expand until after the current layout pass. The check skips it if the
		// fragment is detached or the group no longer exists by then.
		if (!isExpanded) {
			view.post(new Runnable() {
				@Override
				public void run() {
					if (mFragment.isAdded() && groupPosition < getGroupCount())
						mFragment.expandGroup(groupPosition);
				}
			});
		}
		return view;
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
		return newRow(mGroupLayout, parent);
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
		TextView text = (TextView) view.findViewById(R.id.featured_cell_text);
		text.setText(cursor.getString(cursor.getColumnIndex(mGroupNameColumn)));
		// setTextSize with a plain number uses sp units.
		text.setTextSize(18);
		ImageView image = (ImageView) view.findViewById(R.id.featured_cell_image);
		String file = cursor.getString(cursor.getColumnIndex("Image"));
		// The picture is a skin file. Both branches set visibility, so a recycled row never keeps
		// a picture from an earlier row.
		File path = StringUtils.isNullOrEmpty(file) ? null : new File(String.format(mFragment.getSkinPath(), file));
		if (path != null && path.exists()) {
			image.setImageDrawable(new BitmapDrawable(context.getResources(), path.getPath()));
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
		// The group's Custom column is its link.
		setLink(view, cursor.getString(cursor.getColumnIndex("Custom")));
	}

	@Override
	protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
		return newRow(mChildLayout, parent);
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		((TextView) view.findViewById(R.id.featured_cell_text)).setText(cursor.getString(cursor
				.getColumnIndex(mChildTextColumn)));
		// Child rows never show a picture.
		view.findViewById(R.id.featured_cell_image).setVisibility(View.GONE);
		// The child's link is the Custom column of the group cursor that getGroup returns for the
		// child's ParentID value, or null when there is none.
		Cursor group = getGroup(cursor.getInt(cursor.getColumnIndex("ParentID")));
		setLink(view, group == null ? null : group.getString(group.getColumnIndex("Custom")));
	}

	private View newRow(int layout, ViewGroup parent) {
		View view = mInflater.inflate(layout, parent, false);
		((TextView) view.findViewById(R.id.featured_cell_text)).setTextColor(ColorUtils.parseColorSetting(mSettings
				.getString("TextColor", "FF40FF00")));
		return view;
	}

	private void setLink(View view, final String link) {
		// An empty link sets a null listener, which also removes a listener left on a recycled
		// row.
		view.setOnClickListener(StringUtils.isNullOrEmpty(link) ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragment.launchUri(link);
			}
		});
	}
}
