/*
 * Keeps a comma-separated list of client ids, without duplicates, in a skin's settings.
 */
package com.obvavia.renegaderaces.util;

/**
 * Push registration. Urban Airship is an outside service that can't be had here, so nothing is
 * sent: registering only records the client's tag (its ClientEventID) in the skin's settings,
 * in the comma-separated tag list kept under PREF_TAG_ARRAY.
 */
public class UrbanAirshipUtils {

	public static final String PREF_TAG_ARRAY = "com.obvavia.renegaderaces.UrbanAirshipUtils.TagArray";

	/** Adds the client's tag to the recorded tags unless it is there already. */
	public static void registerClientId(SeedPreferences settings, int clientId) {
		final String tag = String.valueOf(clientId);
		final String tags = settings.getString(PREF_TAG_ARRAY, "");
		// Splitting "" gives one empty item, which never equals a tag, so the first id is stored
		// alone: "" becomes "12", then "12,34", and registering 34 again leaves the list
		// unchanged.
		for (String t : tags.split(",")) {
			if (t.equals(tag)) {
				return;
			}
		}
		settings.edit().putString(PREF_TAG_ARRAY, tags.length() == 0 ? tag : tags + "," + tag).commit();
	}
}
