/*
 * Codes 0 and 1 for a feed group's display mode.
 */
package com.obvavia.renegaderaces.enums;

/**
 * How a feed group (FeedinatorGroups.FilterType) shows its feeds: Standard, the items of all its
 * feeds together, or List, a list of its feeds.
 */
public enum FeedinatorFilterType {
	Standard(0), List(1);

	private final int mValue;

	FeedinatorFilterType(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}
}
