/*
 * Row tap actions. None holds -1.
 */
package com.obvavia.renegaderaces.enums;

/**
 * What a tap on a list row opens, from the setting "<prefix>ActionType". None (any other code)
 * opens the row's website only when "Open<prefix>UrlFromList" is 1.
 */
public enum ListActionType {
	Detail(0), WebsiteUrl(1), TicketUrl(2), DirectionsUrl(3), None(-1);

	private final int mValue;

	private ListActionType(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}

	public static ListActionType fromInt(int value) {
		for (ListActionType type : values()) {
			if (type.mValue == value)
				return type;
		}
		// Any code outside 0–3, not just -1, becomes None.
		return None;
	}
}
