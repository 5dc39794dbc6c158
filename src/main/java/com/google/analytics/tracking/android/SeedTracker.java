/*
 * Keeps one analytics Tracker per API key and a count of started activities per key. activityStart
 * makes that key's tracker current, raises the count and sends a screenview hit; activityStop
 * lowers the count and calls dispatch when it reaches zero. The current tracker is a static shared
 * by every caller of getTracker, and it follows the most recent activityStart rather than the
 * activities still running. Starts and stops are expected in pairs per key; a stop with no
 * matching start changes nothing.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

import com.google.android.gms.analytics.Tracker;

/**
 * The app's Google Analytics helper. It keeps one Tracker per API key, counts the activities
 * started under each key, and sends a screen hit for every started activity. getTracker returns
 * the tracker of the key that started last; before any key has started (or when the started
 * activity has no key) it returns a tracker without a key, so callers can always send.
 */
public class SeedTracker {

	/**
	 * Created on first use; getInstance is synchronized so two first callers share one object.
	 */
	private static SeedTracker sInstance;

	private static final Tracker sNoKeyTracker = new Tracker(null);

	/**
	 * activityStop never resets this, so after the last stop getTracker still returns the tracker
	 * of the last started key.
	 */
	private static Tracker sCurrentTracker = sNoKeyTracker;

	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

	private final Map<String, Integer> mStartedCounts = new HashMap<String, Integer>();

	private SeedTracker() {
	}

	public static synchronized SeedTracker getInstance() {
		if (sInstance == null)
			sInstance = new SeedTracker();
		return sInstance;
	}

	public static Tracker getTracker() {
		return sCurrentTracker;
	}

	public void activityStart(Activity activity, String apiKey, long instanceId) {
		if (apiKey == null) {
			sCurrentTracker = sNoKeyTracker;
			return;
		}
		Tracker tracker = mTrackers.get(apiKey);
		if (tracker == null) {
			tracker = new Tracker(apiKey);
			mTrackers.put(apiKey, tracker);
		}
		sCurrentTracker = tracker;
		// A key's first start stores 1. With two starts and one stop the count is 1, so dispatch
		// waits for the second stop.
		final Integer count = mStartedCounts.get(apiKey);
		mStartedCounts.put(apiKey, count == null ? 1 : count + 1);

		final Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "screenview");
		// The activity's simple class name goes under "&cd" and the instance id, as a decimal
		// string, under "&cd1".
		hit.put("&cd", activity.getClass().getSimpleName());
		hit.put("&cd1", String.valueOf(instanceId));
		tracker.send(hit);
	}

	public void activityStop(Activity activity, String apiKey) {
		// A null key is never counted by activityStart, so a stop with a null or uncounted key
		// returns at once.
		final Integer count = apiKey == null ? null : mStartedCounts.get(apiKey);
		if (count == null)
			return;
		if (count > 1) {
			mStartedCounts.put(apiKey, count - 1);
		} else {
			// The last activity under this key stopped: pending hits go out now.
			mStartedCounts.remove(apiKey);
			dispatch();
		}
	}

	/**
	 * Sends pending hits. The Tracker hands each hit on as it is sent, so nothing is ever pending
	 * here and there is nothing more to do.
	 */
	public void dispatch() {
	}
}
