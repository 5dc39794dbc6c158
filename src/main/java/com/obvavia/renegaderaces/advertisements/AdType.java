/*
 * The kinds of ad, stored by ordinal: toInt and fromInt map ANY, BANNER_BOTTOM and INTERSTITIAL to
 * 0, 1 and 2 and back.
 */
package com.obvavia.renegaderaces.advertisements;

/**
 * The kinds of ad: a banner at the bottom of a screen or an interstitial over it. ANY asks for
 * either. The code is the Ads.AdType column.
 */
public enum AdType {
	ANY, BANNER_BOTTOM, INTERSTITIAL;

	public int toInt() {
		return ordinal();
	}

	/**
	 * An unknown code, such as 7, maps to ANY. Because codes are ordinals, the order of the
	 * constants fixes what each stored code means.
	 */
	public static AdType fromInt(int code) {
		for (AdType type : values()) {
			if (type.ordinal() == code)
				return type;
		}
		return ANY;
	}
}
