/*
 * Holds process-wide static state: the application context, set in onCreate; the activity in
 * front, set and cleared by the resume and pause hooks; and the database version, kept in the
 * global SeedPreferences. The statics stay null until onCreate runs and until an activity first
 * resumes. onCreate calls the asset update's doInBackground directly, so it runs on the calling
 * thread before onCreate returns.
 */
package com.obvavia.renegaderaces;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.obvavia.renegaderaces.asynctasks.UpdateAssetsAsyncTask;
import com.obvavia.renegaderaces.util.SeedPreferences;

/**
 * The application: it knows the client's own event (the name of its skin) and the version of
 * the client's database, -100 for the bundled one.
 */
public class EventApplication extends Application {

	private static final String CLIENT_EVENT_ID = "renegaderaces";
	private static final String DATABASE_VERSION = "DatabaseVersion";

	private static Context sContext;
	private static Activity sCurrentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
		// the bundled skin is in place before the first screen reads it
		new UpdateAssetsAsyncTask().doInBackground();
	}

	public static Context getContext() {
		return sContext;
	}

	public static String getClientEventID() {
		return CLIENT_EVENT_ID;
	}

	public static int getDatabaseVersion(Context ctx) {
		// With no version stored yet, the result is -100.
		return SeedPreferences.getGlobalSettings(ctx).getInt(DATABASE_VERSION, -100);
	}

	/** Records the version of the client's database that the provider opens from now on. */
	public static void setDatabaseVersion(Context ctx, int version) {
		// commit writes the value before returning, so the next getDatabaseVersion reads the new
		// number.
		SeedPreferences.getGlobalSettings(ctx).edit().putInt(DATABASE_VERSION, version).commit();
	}

	/** The activity in front, or null while none is. */
	public static Activity getCurrentActivity() {
		return sCurrentActivity;
	}

	public static void onActivityResumed(Activity activity, SeedPreferences settings) {
		sCurrentActivity = activity;
	}

	public static void onActivityPaused(Activity activity, SeedPreferences settings) {
		// The activity is cleared only when it is still the recorded one, so a late pause of an
		// older activity after a newer one resumed leaves the newer one in place.
		if (sCurrentActivity == activity)
			sCurrentActivity = null;
	}
}
