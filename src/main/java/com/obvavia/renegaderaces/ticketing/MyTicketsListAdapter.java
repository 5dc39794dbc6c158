/*
 * Adapts the purchases cursor to MyTicketsCellView rows. newView creates a cell without gutter or
 * header, and bindView fills its three lines from the cursor. bindView then tags the cell with the
 * row's "Index" value for the click handler.
 */
package com.obvavia.renegaderaces.ticketing;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.obvavia.renegaderaces.util.SeedPreferences;

public class MyTicketsListAdapter extends CursorAdapter {

	private static final boolean IS_LOGGING = true;

	private SeedPreferences mSettings;
	private String mSkinPath;

	MyTicketsListAdapter(Context c, Cursor cursor,
			SeedPreferences settings, String skinPath, Boolean autoRequery) {
		// autoRequery is unboxed here, so it must not be null.
		super(c, cursor, autoRequery.booleanValue());
		mSettings = settings;
		mSkinPath = skinPath;
	}

	@Override
	public void bindView(View cellView, Context context, Cursor cursor) {

		log("Binding view for item at position " + cursor.getPosition()
				+ " cursor count " + cursor.getCount());

		// cast the view as a MyTicketsCellView if possible
		MyTicketsCellView currentCellView;
		try {
			// Views that are not MyTicketsCellView are left unbound, with only a stack trace
			// printed.
			currentCellView = (MyTicketsCellView) cellView;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return;
		}

		currentCellView.populateImageAndInfo(cursor);
		// The cursor must have an "Index" column; if it is missing, getColumnIndex returns -1.
		currentCellView.setTag(cursor.getInt(cursor
				.getColumnIndex("Index")));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		MyTicketsCellView currentCellView = new MyTicketsCellView(context, mSettings, mSkinPath);
		currentCellView.disableGutter();
		currentCellView.disableHeader();
		return currentCellView;
	}

	public static void log(String string) {
		if (IS_LOGGING) {
			Log.e("TEST DataListCursorAdapter", string);
		}
	}

}
