/*
 * Task order codes. SortId is the default.
 */
package com.obvavia.renegaderaces.enums;

/**
 * The order of a scavenger hunt's tasks, the setting "ScavOrderBy": by SortID (the default 0), by
 * points up or down, or by name.
 */
public enum ScavOrderByFlags {
	SortId(0), PointsAscending(1), PointsDescending(2), Alpha(3);

	private final int mValue;

	ScavOrderByFlags(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}

	/** The order with this code; an unknown code is SortId, the default. */
	public static ScavOrderByFlags fromInt(int value) {
		for (ScavOrderByFlags order : values()) {
			if (order.mValue == value)
				return order;
		}
		// An unknown stored code falls back to the default order instead of failing.
		return SortId;
	}
}
