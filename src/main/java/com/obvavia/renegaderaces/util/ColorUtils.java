/*
 * Turns colour settings text into colour ints for views: parseColorSetting adds a missing "#" and
 * falls back to black, and parsePressedColorSetting builds a pressed shade from that result.
 */
package com.obvavia.renegaderaces.util;

import android.graphics.Color;

public class ColorUtils {

	/** A colour setting, "AARRGGBB" or "#AARRGGBB"; black when it can't be read. */
	public static int parseColorSetting(String setting) {
		if (StringUtils.isNullOrEmpty(setting))
			return Color.BLACK;
		try {
			return Color.parseColor(setting.startsWith("#") ? setting : "#" + setting);
		} catch (IllegalArgumentException e) {
			return Color.BLACK;
		}
	}

	/** The colour of a setting darkened for a pressed state; a clear colour gets a grey tint. */
	public static int parsePressedColorSetting(String setting) {
		int color = parseColorSetting(setting);
		// A fully clear colour has nothing to darken, so a translucent grey is used instead.
		if (Color.alpha(color) == 0)
			return Color.argb(0x40, 0x80, 0x80, 0x80);
		// Alpha is kept and each channel is cut to three quarters, so 0xFF becomes 255 * 3 / 4 =
		// 191 (0xBF).
		return Color.argb(Color.alpha(color), Color.red(color) * 3 / 4, Color.green(color) * 3 / 4,
				Color.blue(color) * 3 / 4);
	}
}
