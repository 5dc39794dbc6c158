/*
 * Lists submenu names from the cursor, each drawn over a cell background built from the skin path
 * and the cell color in settings. Each row's background view is tagged with its cursor position,
 * so the single listener set through setOnClickListener can tell which row was tapped.
 */
package com.obvavia.renegaderaces.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.drawables.MenuListDrawable;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.views.GenericImageViewButton;

public class SubMenuAdapter extends CursorAdapter {
	
	SeedPreferences mSettings;

	private String mSkinPath;
	private int mTextColor;
	private int mCellColor;
	private View.OnClickListener mListener;

	public SubMenuAdapter(Context context, Cursor c, SeedPreferences settings) {
		super(context, c, 0x00000000);
		mSettings = settings;
		mTextColor = ColorUtils.parseColorSetting(mSettings.getString("MenuTextColor", "#ffffffff"));
		mCellColor = ColorUtils.parseColorSetting(mSettings.getString("MenuCellColor", "#ff666666"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView name = (TextView) view.findViewById(R.id.submenu_list_item_name);
		name.setTextColor(mTextColor);
		name.setText(cursor.getString(cursor.getColumnIndex("Name")));
		GenericImageViewButton background = (GenericImageViewButton) view.findViewById(R.id.list_item_background);
		// mSkinPath must be set through setSkinPath before the first bind. A fresh drawable is
		// built on every bind.
		background.setImageDrawable(new MenuListDrawable(context, mSkinPath, "menu_cellback_off.png", mCellColor));
		// The tag is an Integer position, for example 2 for the third row.
		background.setTag(cursor.getPosition());
		background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is read at click time, so it must hold a listener by the first tap,
				// even if it is set after binding.
				mListener.onClick(v);
			}

		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		return inflater.inflate(R.layout.submenu_list_item, null);
	}

	public String getSkinPath() {
		return mSkinPath;
	}

	public void setSkinPath(String skinpath) {
		mSkinPath = skinpath;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

}
