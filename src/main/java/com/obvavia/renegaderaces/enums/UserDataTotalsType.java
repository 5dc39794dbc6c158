/*
 * Sort codes 0–3.
 */
package com.obvavia.renegaderaces.enums;

/** What a list is sorted by among the user data totals; NONE keeps the list's own order. */
public enum UserDataTotalsType {
	NONE(0), FAVORITES(1), AVERAGERATING(2), VOTES(3);

	private final int mValue;

	private UserDataTotalsType(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}

	/** NONE for an unknown code. */
	public static UserDataTotalsType fromInt(int value) {
		for (UserDataTotalsType type : values()) {
			if (type.mValue == value)
				return type;
		}
		// Unknown codes keep the list's own order.
		return NONE;
	}
}
