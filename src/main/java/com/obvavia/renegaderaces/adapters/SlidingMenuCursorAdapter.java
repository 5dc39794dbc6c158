/*
 * Binds a side menu whose rows are either section headers or tappable items. Both kinds live in
 * one inflated row layout, and each cursor row's Type column decides which part is shown. Colors
 * are read from settings once in the constructor. The row whose _id equals the id given at
 * construction gets the selected color. Tapping an item's icon is sent to the owning fragment's
 * list-click handler with the row's position, so icon taps act like row taps.
 */
package com.obvavia.renegaderaces.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.BaseFragmentActivity;
import com.obvavia.renegaderaces.enums.DispatchActions;
import com.obvavia.renegaderaces.fragments.SlidingMenuFragment;
import com.obvavia.renegaderaces.holders.SlidingMenuViewHolder;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.views.GenericImageViewButton;

public class SlidingMenuCursorAdapter extends CursorAdapter {

	private SeedPreferences mSettings;
	private String mSkinPath;
	private SlidingMenuFragment mFragment;
	private long mSelectedID;

	private int mHeaderColor;
	private int mHeaderTextColor;
	private int mCellColor;
	private int mTextColor;
	private int mSelectedColor;

	public SlidingMenuCursorAdapter(Context context, SeedPreferences settings, SlidingMenuFragment fragment, Cursor c, final String skinPath, long selectedId) {
		super(context, c, 0x00000000);
		mSettings = settings;
		mSkinPath = skinPath;
		mFragment = fragment;
		mSelectedID = selectedId;
		mHeaderColor = ColorUtils.parseColorSetting(mSettings.getString("MenuHeaderColor", "#555555"));
		mHeaderTextColor = ColorUtils.parseColorSetting(mSettings.getString("MenuHeaderTextColor", "#ffffffff"));
		mCellColor = ColorUtils.parseColorSetting(mSettings.getString("MenuCellColor", "#aa000000"));
		mTextColor = ColorUtils.parseColorSetting(mSettings.getString("MenuTextColor", "#ffffffff"));
		mSelectedColor = ColorUtils.parseColorSetting(mSettings.getString("MenuCellSelectedColor", "#dd000000"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final SlidingMenuViewHolder holder = (SlidingMenuViewHolder) view.getTag();
		// Rows whose Type equals the SubMenu action become headers with an upper-cased name. The
		// item part is hidden so a recycled view that last showed an item does not show both.
		if (cursor.getInt(cursor.getColumnIndex("Type")) == DispatchActions.SubMenu.toInt()) {
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.itemLayout.setVisibility(View.GONE);
			String name = cursor.getString(cursor.getColumnIndex("Name"));
			holder.headerName.setText(name.toUpperCase());
		} else {
			int type = cursor.getInt(cursor.getColumnIndex("Type"));
			final int position = cursor.getPosition();
			String name = "";
			if (type != DispatchActions.ChangeInstance.toInt()) {
				name = cursor.getString(cursor.getColumnIndex("Name"));
			} else {
				// The change-instance row appends the selected instance's name, so Name "Event"
				// with instance "Spring" shows "Event Spring".
				name = String.format("%1$s %2$s", cursor.getString(cursor.getColumnIndex("Name")), Instance.getSelectedInstanceName(mSettings));
			}

			// show the item row and hide the header row
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.headerLayout.setVisibility(View.GONE);
			// Both branches set a color because recycled rows keep the background of the row they
			// last showed.
			if (cursor.getLong(cursor.getColumnIndex("_id")) == mSelectedID) {
				holder.itemLayout.setBackgroundColor(mSelectedColor);
			} else {
				holder.itemLayout.setBackgroundColor(mCellColor);
			}

			// The icon path comes from the hosting activity's skin path pattern, not from the
			// mSkinPath field, so the context must be a BaseFragmentActivity.
			BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), String.format(((BaseFragmentActivity) mContext).getSkinPath(), cursor.getString(cursor.getColumnIndex("Image"))));
			holder.image.setImageDrawable(drawable);
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured at bind time. The list and row views are passed as null
					// and the id as 0, so only the position carries information.
					mFragment.onListItemClick(null, null, position, 0);
				}

			});
			if (holder.name != null) {
				holder.name.setText(name);
				// if there's no icon shift the title to the left
				if (drawable.getBitmap() == null) {
					// When the image file cannot be decoded, the drawable holds no bitmap. The
					// title then starts 10 scaled pixels in instead of the 50 that leave room for
					// the icon.
					holder.name.setPadding(SeedUtils.getScaledPixels(10, context), 0, 0, 0);
				} else {
					holder.name.setPadding(SeedUtils.getScaledPixels(50, context), 0, 0, 0);
				}
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		final SlidingMenuViewHolder holder = new SlidingMenuViewHolder();
		View view = inflater.inflate(R.layout.sliding_menu_list_item, null);
		holder.name = (TextView) view.findViewById(R.id.sliding_menu_name);
		holder.name.setTextColor(mTextColor);
		holder.headerName = (TextView) view.findViewById(R.id.sliding_menu_header_name);
		holder.headerName.setTextColor(mHeaderTextColor);
		holder.headerLayout = (RelativeLayout) view.findViewById(R.id.sliding_menu_item_header);
		holder.headerLayout.setBackgroundColor(mHeaderColor);
		holder.itemLayout = (RelativeLayout) view.findViewById(R.id.sliding_menu_item);
		// The item part starts with the plain cell color, and bindView overrides it for the
		// selected row.
		holder.itemLayout.setBackgroundColor(mCellColor);

		if (mCellColor != 0) {
			view.setBackgroundColor(mCellColor);
		}
		holder.image = (GenericImageViewButton) view.findViewById(R.id.sliding_menu_image);

		view.setTag(holder);

		return view;
	}
}
