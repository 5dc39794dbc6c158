/*
 * Bits by ordinal: UseItemInfo is 1, and FeatureContentEnabled (ordinal 14) is 16384.
 */
package com.obvavia.renegaderaces.enums;

/** Bit flags read from an int setting; a flag's bit is 1 << ordinal(). */
public enum OptionSettingsFlags {
	UseItemInfo, RemindersEnabled, CalendarItemsEnabled, FilterEnabled, FilterByCategoriesEnabled, FilterByLocationEnabled, SearchTitle, SearchDescription, ShowGridHorizontal, ShowGridVertical, HideShowAll, HideComingUp, DateSliderEnabled, GutterEnabled, FeatureContentEnabled;

	public int getValue() {
		return 1 << ordinal();
	}
}
