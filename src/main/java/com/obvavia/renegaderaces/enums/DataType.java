/*
 * Maps content kinds to numeric codes, with lookup by code and a settings-key prefix.
 */
package com.obvavia.renegaderaces.enums;

/**
 * The kinds of content records. toString() gives the numeric code, since the code is written
 * straight into SQL and into content URIs.
 */
public enum DataType {
	None(0), Event(1), Item(2), SubItem(3), Vendor(4), VendorItem(5), Sponsor(6), List(7), Location(8),
	FeaturedContent(9), ScavengerHunt(10), Beacon(11), Feeds(30);

	private final int mValue;

	private DataType(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}

	public static DataType fromInt(int value) {
		for (DataType type : values()) {
			if (type.mValue == value)
				return type;
		}
		// An unknown code becomes None rather than failing.
		return None;
	}

	/**
	 * The settings key prefix of a data type and its source index: "Event", "Event2". Feeds have one
	 * prefix, "Feeds": their index is a feed group (FilterControl).
	 */
	public static String getSettingsPrefix(DataType dataType, int dataTypeIndex) {
		// For example, (Event, 2) gives "Event2", (Event, 0) gives "Event", and (Feeds, 3) gives
		// "Feeds".
		return dataTypeIndex > 0 && dataType != Feeds ? dataType.name() + dataTypeIndex : dataType.name();
	}

	@Override
	public String toString() {
		// This means string concatenation of a DataType inserts "1", not "Event". Use name() for
		// the word.
		return String.valueOf(mValue);
	}
}
