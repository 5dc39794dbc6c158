/*
 * Adapts a cursor of shows to list rows. newView inflates a row and colors both text views once
 * with the skin's CellTextColor. bindView runs on every reuse: it sets the show's name and date
 * and stores the show's ShowIndex as the view's tag, which a click handler can read to tell which
 * show was picked.
 */
package com.obvavia.renegaderaces.ticketing;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

/**
 * Binds the shows cursor (FestivalName, ShowDate, ShowIndex) to rows naming each show and its
 * date. A row's tag is its ShowIndex, the show's position among the fetched shows.
 */
public class BuyTicketsListAdapter extends CursorAdapter {

	private final SeedPreferences mSettings;

	BuyTicketsListAdapter(Context context, Cursor showsCursor, SeedPreferences settings, String skinPath,
			Boolean autoRequery) {
		// autoRequery is unboxed and passed on to CursorAdapter, which then requeries when the
		// data changes.
		super(context, showsCursor, autoRequery.booleanValue());
		mSettings = settings;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.buy_tickets_list_item, parent, false);
		// Parsed once per new row, not per bind, because recycled rows keep the color set here.
		int color = ColorUtils.parseColorSetting(mSettings.getString("CellTextColor", "FF40FF00"));
		((TextView) view.findViewById(R.id.buy_tickets_show_name)).setTextColor(color);
		((TextView) view.findViewById(R.id.buy_tickets_show_date)).setTextColor(color);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.buy_tickets_show_name)).setText(cursor.getString(cursor
				.getColumnIndex("FestivalName")));
		((TextView) view.findViewById(R.id.buy_tickets_show_date)).setText(cursor.getString(cursor
				.getColumnIndex("ShowDate")));
		// Stored as a boxed Integer, so read it back with a cast to Integer.
		view.setTag(cursor.getInt(cursor.getColumnIndex("ShowIndex")));
	}
}
