/*
 * Section header modes, stored as ordinals in settings.
 */
package com.obvavia.renegaderaces.enums;

import com.obvavia.renegaderaces.util.SeedPreferences;

/** How a list is split into sections: by category tag, by time interval, or not at all. */
public enum ListHeaderType {
	None, Categories, TimeInterval;

	/** The setting "<prefix>ListHeaderType" holds the ordinal; None when unset. */
	public static ListHeaderType getHeaderTypeFromSettings(SeedPreferences settings, DataType dataType,
			int dataTypeIndex) {
		int value = settings.getInt(DataType.getSettingsPrefix(dataType, dataTypeIndex) + "ListHeaderType", 0);
		// Values of 0, negative, or 3 and up give None. For example, 2 gives TimeInterval and 1
		// gives Categories.
		return value > 0 && value < values().length ? values()[value] : None;
	}
}
