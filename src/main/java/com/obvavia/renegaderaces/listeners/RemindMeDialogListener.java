/*
 * Turns a confirmed reminder choice into an action: an alarm through SeedUtils.setAlarm, or an
 * insert intent that opens a calendar app's new-event screen filled with the event's fields.
 */
package com.obvavia.renegaderaces.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;

/**
 * Acts on a "yes" in the reminder dialogs: ScheduleAlarmDialogFragment sets an alarm for the
 * event, ScheduleCalendarDialogFragment opens the calendar app to insert it. A "no" does nothing.
 */
public class RemindMeDialogListener {
	private final Context mContext;

	public RemindMeDialogListener(Context context, SeedPreferences settings) {
		mContext = context;
	}

	/** The alarm goes off SeedUtils.setAlarm's default 15 minutes before the start. */
	public void onRemindMeSelected(long id, long startTime) {
		SeedUtils.setAlarm(id, startTime, 0);
	}

	public void onAddToCalendarSelected(long id, long startTime, long endTime, String name,
			String description, String location) {
		// An ACTION_INSERT on the Events content URI asks a calendar app for its new-event screen;
		// nothing is written until the user saves there.
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setData(CalendarContract.Events.CONTENT_URI);
		// The begin and end extras take epoch milliseconds.
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
		intent.putExtra(CalendarContract.Events.TITLE, name);
		intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, R.string.calendar_unavailable_toast, Toast.LENGTH_LONG).show();
		}
	}
}
