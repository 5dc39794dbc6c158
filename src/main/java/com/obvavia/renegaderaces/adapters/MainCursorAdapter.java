/*
 * Backs either a text menu list (type 0) or an image grid (any other type). newView builds each
 * row's views once and caches them in a holder kept as the view's tag, and bindView reuses that
 * holder. mSkinPath is a format pattern whose first argument is an image file name. Pressed and
 * unpressed images are combined in state lists, so touch feedback needs no code.
 */
package com.obvavia.renegaderaces.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.holders.MainViewHolder;

public class MainCursorAdapter extends CursorAdapter {

	private int mType;
	private int mTextColor;
	private int mCellColor;
	private String mSkinPath;

	public MainCursorAdapter(Context context, Cursor c, int type, int textColor, int cellColor, String skinPath) {
		super(context, c, 0x00000000);
		mType = type;
		mTextColor = textColor;
		mCellColor = cellColor;
		mSkinPath = skinPath;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final MainViewHolder holder = (MainViewHolder) view.getTag();

		// Only type 1 gets per-row images. An Image value of "run.png" gives "run_pressed.png" for
		// the pressed state and the plain name otherwise, each formatted into the skin path.
		if (mType == 1) {
			StateListDrawable drawables = new StateListDrawable();
			drawables.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(context.getResources(), String.format(mSkinPath, cursor.getString(cursor.getColumnIndex("Image")).replace(".png", "_pressed.png"))));
			drawables.addState(new int[] { -android.R.attr.state_pressed }, new BitmapDrawable(context.getResources(), String.format(mSkinPath, cursor.getString(cursor.getColumnIndex("Image")))));
			holder.image.setImageDrawable(drawables);
		}

		// holder.name is only filled in newView for type 0, so grid rows skip the text.
		if (holder.name != null) {
			String name = cursor.getString(cursor.getColumnIndex("Name"));
			holder.name.setText(name);
			// shrink the font if overflowing
			if (name.length() > 20) {
				// Lengths above 20 get 12sp, 19 or 20 get 14sp, and 18 or fewer get 16sp; a
				// 19-character name is therefore 14sp.
				holder.name.setTextSize(12f);
			} else if(name.length() > 18) {
				holder.name.setTextSize(14f);
			} else {
				holder.name.setTextSize(16f);
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		final MainViewHolder holder = new MainViewHolder();
		View view = null;
		if (mType == 0) {
			view = inflater.inflate(R.layout.menu_list_item, null);
			holder.name = (TextView) view.findViewById(R.id.menu_name);
			holder.name.setTextColor(mTextColor);

			StateListDrawable drawables = new StateListDrawable();
			drawables.addState(new int[] { -android.R.attr.state_pressed }, new BitmapDrawable(context.getResources(), String.format(mSkinPath, "menu_cellback.png")));
			drawables.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(context.getResources(), String.format(mSkinPath, "menu_cellback_pressed.png")));
			view.setBackgroundDrawable(drawables);

			// A nonzero cell color replaces the state-list background set just above with a plain
			// color, which drops the pressed image.
			if (mCellColor != 0) {
				view.setBackgroundColor(mCellColor);
			}
		} else {
			view = inflater.inflate(R.layout.menu_grid_item, null);
		}
		holder.image = (ImageView) view.findViewById(R.id.menu_image);

		view.setTag(holder);

		return view;
	}

}
