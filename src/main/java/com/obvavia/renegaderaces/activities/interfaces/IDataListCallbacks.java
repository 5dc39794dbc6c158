/*
 * Lets hosted list and schedule fragments read and change the host's filter and time interval.
 */
package com.obvavia.renegaderaces.activities.interfaces;

import com.obvavia.renegaderaces.models.FilterSettingsObject;

/** What a list screen gives the list and schedule fragments it hosts. */
public interface IDataListCallbacks {
	FilterSettingsObject getCurrentFilterSettingObject();

	void filterOpen();

	void filterReset();

	/** The selected time interval: -1 all, -2 coming up, else a TimeIntervals _id. */
	int getTimeIntervalId();

	/**
	 * Takes the same encoding that getTimeIntervalId returns.
	 */
	void setTimeIntervalId(int id);
}
