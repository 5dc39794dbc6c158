/*
 * Turns each cursor row into a plain Button labelled with its Name column and styled with a tab
 * background built from the skin path.
 */
package com.obvavia.renegaderaces.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.drawables.TabBarStateListDrawable;

public class TabBarCursorAdapter extends CursorAdapter {

	private final String mSkinPath;

	public TabBarCursorAdapter(Context context, Cursor c, String skinPath) {
		super(context, c, 0x00000000);
		mSkinPath = skinPath;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Button background = (Button) view;
		background.setText(cursor.getString(cursor.getColumnIndex("Name")));
		// The background and text appearance are reapplied on every bind, and setTextAppearance
		// resets the text style from tab_bar_filter_text each time.
		background.setBackgroundDrawable(new TabBarStateListDrawable(context, mSkinPath));
		background.setTextAppearance(context, R.style.tab_bar_filter_text);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new Button(context);
	}

}
