/*
 * Fixed power-of-two values, so any combination ORs to a unique int.
 */
package com.obvavia.renegaderaces.enums;

/** The parts a list cell is built with; a cell's view type is the OR of their bits. */
public enum DataListCellParams {
	showHeader(1), showTotalFavorites(2), showAvgRating(4), showVotes(8), showGutter(16);

	private final int mValue;

	private DataListCellParams(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}
}
