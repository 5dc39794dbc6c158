package com.obvavia.renegaderaces.ticketing;

import android.content.Context;
import android.database.Cursor;

import com.obvavia.renegaderaces.enums.CellLayoutType;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.views.ListCellView;

/**
 * One list row for a purchased event, in three lines: name, purchase date, ticket count.
 */
public class MyTicketsCellView extends ListCellView {

	public static final String DB_COL_NAME = "FestivalName";
	public static final String DB_COL_PURCHASE_DATE = "PurchaseDate";
	public static final String DB_COL_NUM_TICKETS = "NumTickets";

	public MyTicketsCellView(Context context, SeedPreferences settings,
			String skinPath) {
		// The unit strings are ignored, so empty ones are passed.
		this(context, settings, skinPath, "", "");
	}

	/**
	 * Initialize a new CellView to model one item in a ListView for the
	 * purchased tickets list. The unit strings are not used.
	 */
	public MyTicketsCellView(Context context, SeedPreferences settings,
			String skinPath, String unitText, String unitsText) {
		super(context, settings, skinPath, DataType.None, 0);

	}

	/**
	 * Construct a new MyTicketsCellView using an existing one
	 * 
	 * @param view
	 *            An existing MyTicketsCellView instance that we can rebuild a
	 *            new instance from
	 */
	public MyTicketsCellView(MyTicketsCellView view) {
		super(view);
	}

	@Override
	protected void onLayoutInflated() {

		super.onLayoutInflated();

	}

	/**
	 * Each line is filled only if the cursor has its column. A missing column (index -1) gives an
	 * empty line instead of an exception.
	 */
	@Override
	public void populateImageAndInfo(Cursor cursor) {
		int row1index = cursor.getColumnIndex(DB_COL_NAME);
		if (row1index != -1) {
			setRow1Info(cursor.getString(row1index));
		} else {
			setRow1Info("");

		}

		int row2index = cursor.getColumnIndex(DB_COL_PURCHASE_DATE);
		if (row2index != -1) {
			String date = cursor.getString(row2index);

			setRow2Info(date);
		} else {
			setRow2Info("");
		}

		int row3index = cursor.getColumnIndex(DB_COL_NUM_TICKETS);
		if (row3index != -1) {
			String num = cursor.getString(row3index);

			setRow3Info(num);
		} else {
			setRow3Info("");
		}

	}

	@Override
	protected CellLayoutType getCellLayoutType() {
		// Must stay three lines to match the three rows set in populateImageAndInfo.
		return CellLayoutType.ThreeLine;
	}

}
