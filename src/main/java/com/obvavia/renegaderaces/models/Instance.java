/*
 * Stores the selected event instance in the skin settings under three keys and reads it back, and
 * queries the instances content URI for the list, the count and the existence of instances. A
 * caller lists instances through getInstanceCursor or the loader and turns a row into an Instance
 * with getInstanceFromCursor. It saves that Instance with setAsCurrentInstance and later reads it
 * back with getSelectedInstance or the single getters. A stored id of -1 is the shared marker for
 * "none": clearSelectedInstance writes it and getSelectedInstance tests for it. verify queries the
 * single-instance URI again to confirm that a stored choice still exists.
 */
package com.obvavia.renegaderaces.models;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.CursorLoader;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.SeedPreferences;

import java.util.TimeZone;

/**
 * An instance (edition) of the event: a row of the Instances table. The selected one is kept in
 * the skin settings under Selected_InstanceID, Selected_Instance_Name and
 * Selected_InstanceTimeZone. The provider only returns active instances.
 */
public class Instance {
	/**
	 * setAsCurrentInstance writes these three keys together and clearSelectedInstance clears them
	 * together, so they stay in step.
	 */
	private static final String KEY_ID = "Selected_InstanceID";
	private static final String KEY_NAME = "Selected_Instance_Name";
	private static final String KEY_TIME_ZONE = "Selected_InstanceTimeZone";

	/**
	 * verify calls this synchronously, before verify itself returns.
	 */
	public interface OnVerificationListener {
		void onVerification(boolean verified);
	}

	private long mId;
	private String mName;
	private String mTimeZone;

	public Instance(long id, String name, String timeZone) {
		mId = id;
		mName = name;
		mTimeZone = timeZone;
	}

	public long getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * -1 when no instance is selected.
	 */
	public static long getSelectedInstanceId(SeedPreferences settings) {
		return settings.getLong(KEY_ID, -1L);
	}

	/**
	 * The selected instance's name, or "" when none is stored.
	 */
	public static String getSelectedInstanceName(SeedPreferences settings) {
		return settings.getString(KEY_NAME, "");
	}

	/**
	 * The selected instance's time zone id, or the device's when none is stored.
	 */
	public static String getSelectedInstanceTimeZone(SeedPreferences settings) {
		return settings.getString(KEY_TIME_ZONE, TimeZone.getDefault().getID());
	}

	/**
	 * The instance stored as selected, or null when there is none. It is not checked against the
	 * database here; verify does that.
	 */
	public static Instance getSelectedInstance(Context context, SeedPreferences settings) {
		long id = getSelectedInstanceId(settings);
		// Any negative id counts as no selection, not only the -1 written by
		// clearSelectedInstance.
		if (id < 0) {
			return null;
		}
		// Unlike getSelectedInstanceTimeZone, a missing time zone stays null here instead of
		// falling back to the device's zone.
		return new Instance(id, settings.getString(KEY_NAME, ""), settings.getString(KEY_TIME_ZONE, null));
	}

	public static void clearSelectedInstance(SeedPreferences settings) {
		// The id is overwritten with -1 rather than removed, so getSelectedInstanceId reads -1
		// afterwards, and commit writes synchronously.
		settings.edit().putLong(KEY_ID, -1L).remove(KEY_NAME).remove(KEY_TIME_ZONE).commit();
	}

	public void setAsCurrentInstance(SeedPreferences settings) {
		settings.edit().putLong(KEY_ID, mId).putString(KEY_NAME, mName).putString(KEY_TIME_ZONE, mTimeZone).commit();
	}

	private static Uri getInstancesUri(Context context) {
		// The instances_uri resource is a format string whose placeholder takes the package name,
		// so the authority follows the app's package.
		return Uri.parse(String.format(context.getString(R.string.instances_uri), context.getPackageName()));
	}

	/**
	 * All active instances in _id order. The caller closes the cursor.
	 */
	public static Cursor getInstanceCursor(Context context) {
		// A null projection returns every column, which lets getInstanceFromCursor find _id, Name
		// and TimeZone.
		return context.getContentResolver().query(getInstancesUri(context), null, null, null, "_id");
	}

	public static CursorLoader getInstanceCursorLoader(Context context) {
		return new CursorLoader(context, getInstancesUri(context), null, null, null, "_id");
	}

	public static int getInstancecount(Context context) {
		Cursor c = getInstanceCursor(context);
		// A null cursor from the resolver counts as zero instances.
		if (c == null) {
			return 0;
		}
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Reads the instance at the cursor's current row.
	 */
	public static Instance getInstanceFromCursor(Cursor c) {
		// Name and TimeZone come back null when the cursor lacks those columns.
		return new Instance(c.getLong(c.getColumnIndex("_id")), getString(c, "Name"), getString(c, "TimeZone"));
	}

	private static String getString(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		// getColumnIndex returns -1 for an absent column, and the check turns that into null
		// instead of reading an invalid index.
		return index == -1 ? null : c.getString(index);
	}

	/**
	 * Tells the listener whether this instance still exists and is active.
	 */
	public void verify(Activity activity, FragmentManager fm, SeedPreferences settings, OnVerificationListener listener) {
		// The instance_uri format takes the package name and then this instance's id.
		Uri uri = Uri.parse(String.format(activity.getString(R.string.instance_uri), activity.getPackageName(), mId));
		Cursor c = activity.getContentResolver().query(uri, new String[] { "_id" }, null, null, null);
		boolean verified = false;
		if (c != null) {
			// moveToFirst is true only when the query returned a row, so an instance missing from
			// the provider's active-only results verifies as false.
			verified = c.moveToFirst();
			c.close();
		}
		listener.onVerification(verified);
	}
}
