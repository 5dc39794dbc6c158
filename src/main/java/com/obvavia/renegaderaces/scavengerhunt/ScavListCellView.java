/*
 * Renders one hunt task as a three-line list cell. The base ListCellView fills the cell from the
 * cursor first, and this class then writes row three: the task's point value in the hunt's
 * singular or plural unit, plus a done marker. The gutter can show the task's position.
 */
package com.obvavia.renegaderaces.scavengerhunt;

import android.content.Context;
import android.database.Cursor;

import com.obvavia.renegaderaces.enums.CellLayoutType;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.views.ListCellView;

/**
 * A task of a scavenger hunt in its list: name, description, and its points ("1 point", "5
 * points" in the hunt's units), marked when the task is done (it has a ScavCompletes row). The
 * gutter may number the tasks.
 */
public class ScavListCellView extends ListCellView {

	private final String mUnitText;
	private final String mUnitsText;

	public ScavListCellView(Context context, SeedPreferences settings, String skinPath, String unitText,
			String unitsText) {
		super(context, settings, skinPath, DataType.ScavengerHunt, 0);
		mUnitText = unitText;
		mUnitsText = unitsText;
	}

	@Override
	protected CellLayoutType getCellLayoutType() {
		return CellLayoutType.ThreeLine;
	}

	@Override
	public void populateImageAndInfo(Cursor cursor) {
		super.populateImageAndInfo(cursor);
		int points = cursor.getInt(cursor.getColumnIndex("PointValue"));
		// A value of 1 with "point" gives "1 point", while 0 and 5 use the plural: "0 points", "5
		// points".
		StringBuilder text = new StringBuilder().append(points).append(' ').append(points == 1 ? mUnitText : mUnitsText);
		// A non-zero ParentID marks the task done, the same test that getScoreForGameID uses to
		// count points.
		if (cursor.getInt(cursor.getColumnIndex("ParentID")) != 0)
			text.append(" - Done");
		setRow3Info(text.toString());
	}

	/** The task's number in the list. */
	public void setGutterInfo(int number) {
		// Passes an empty second gutter value next to the number.
		setGutterInfo(String.valueOf(number), "");
	}
}
