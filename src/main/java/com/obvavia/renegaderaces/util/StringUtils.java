/*
 * Small string helpers: an empty check and a short label for counts.
 */
package com.obvavia.renegaderaces.util;

public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** A user-data count as shown on a button: 950, 1.2K, 3.4M. */
	public static String formatUserDataText(long count) {
		if (count < 1000)
			return String.valueOf(count);
		if (count < 1000000)
			return String.format("%.1fK", count / 1000.0);
		return String.format("%.1fM", count / 1000000.0);
	}
}
