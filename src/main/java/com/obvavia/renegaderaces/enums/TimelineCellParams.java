/*
 * Fixed bit values. For example, ShowImage|ShowTitle|UseLargeCell is 1 + 2 + 8 = 11.
 */
package com.obvavia.renegaderaces.enums;

/**
 * The traits of a timeline cell. Each is its own bit, so a cell's view type is the OR of its traits
 * (TimelineJsonAdapter).
 */
public enum TimelineCellParams {
	ShowImage(1), ShowTitle(2), ShowContent(4), UseLargeCell(8), IsEvent(16), IsChild(32), MultiCell(64),
	IsFirstOnTimeline(128);

	private final int mValue;

	TimelineCellParams(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}
}
