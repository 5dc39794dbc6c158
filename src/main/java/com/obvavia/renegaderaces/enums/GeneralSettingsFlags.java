/*
 * Bits by ordinal: CountDownEnabled is 1 and SyncEnabled is 1 << 9 = 512. Reordering the constants
 * changes stored meanings.
 */
package com.obvavia.renegaderaces.enums;

/** Bit flags read from an int setting; a flag's bit is 1 << ordinal(). */
public enum GeneralSettingsFlags {
	CountDownEnabled, SettingsEnabled, WeatherEnabled, MenuFeatureEnabled, TickerEnabled, ShowInstanceSelector, HideMySchedule, MultipleInstanceSchedules, HideTitles, SyncEnabled;

	public int getValue() {
		return 1 << ordinal();
	}
}
