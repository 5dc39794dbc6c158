/*
 * Turns a reminder broadcast into a notification. It reads the event id from the intent, queries
 * that event's name, start time and instance time zone, and formats the start time in that zone.
 * It then posts a notification whose tap opens the detail screen for the same id. The event id is
 * also the pending intent's request code and the notification id, so each event has one
 * notification, which a repeated alarm replaces. If the query yields no cursor or no row, nothing
 * is posted.
 */
package com.obvavia.renegaderaces.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.util.SeedUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Receives the alarm set by SeedUtils.setAlarm (extra com.seedlabs.id = event id) and posts a
 * notification with the event's name and start time. Tapping it opens the event's detail screen.
 */
public class EventReminderReceiver extends BroadcastReceiver {
	/**
	 * The channel is created on every receive from Android O on; creating an existing channel
	 * again does not duplicate it.
	 */
	private static final String CHANNEL_ID = "event_reminders";

	@Override
	public void onReceive(Context context, Intent intent) {
		// This is -1 when the extra is absent.
		long id = intent.getLongExtra("com.seedlabs.id", -1L);

		Uri uri = Uri.parse(String.format(context.getString(R.string.event_uri), context.getPackageName(), id));
		Cursor c = context.getContentResolver().query(uri,
				new String[] { "Events.Name AS Name", "Events.StartDate AS StartDate", "Instances.TimeZone AS TimeZone" },
				null, null, null);
		// A null cursor means the provider could not answer, and the reminder is dropped without a
		// notification.
		if (c == null) {
			return;
		}
		// The event may have gone with a data update since the alarm was set.
		if (!c.moveToFirst()) {
			c.close();
			return;
		}
		String name = c.getString(c.getColumnIndex("Name"));
		// StartDate is in seconds, shown in the instance's time zone.
		long startTime = c.getLong(c.getColumnIndex("StartDate")) * 1000L;
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		// The zone is read before close because the helper reads it from this cursor, and the
		// StartDate seconds were already turned into milliseconds for Date.
		timeFormat.setTimeZone(SeedUtils.getTimeZoneFromCursor(c));
		c.close();

		Intent detailIntent = new Intent();
		// The target is set by class name rather than by class literal, so it resolves under this
		// app's package.
		detailIntent.setClassName(context, context.getPackageName() + ".activities.DataDetailActivity");
		detailIntent.putExtra("com.seedlabs.id", id);
		detailIntent.putExtra("com.seedlabs.detail_type", DataType.Event.toInt());
		detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with the same
		// request code, and FLAG_IMMUTABLE exists only from API 23, hence the version check.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// Narrowing the event id to int gives each event its own request code, so pending intents
		// of different events don't overwrite each other.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) id, detailIntent, flags);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O a notification must name a channel, so the channel exists before the
		// builder that uses its id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.event_reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(name)
				.setContentText(context.getString(R.string.event_reminder_text, timeFormat.format(new Date(startTime))))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);

		// This uses the same int id as the request code, so a second reminder for the same event
		// replaces the first notification instead of adding another.
		nm.notify((int) id, builder.build());
	}
}
