/*
 * Tracks activities in two weak-reference lists, live (created, not yet destroyed) and resumed,
 * fed by the lifecycle hooks. Destroy takes the activity out of both lists. Only when it was still
 * live does it clear the static context that points at it and, with allowMemoryManage, strip the
 * drawables from its view tree and request a collection. add and remove are synchronized on the
 * class, so the lists are not changed from two threads at once. Cleared references are dropped
 * whenever remove walks a list.
 */
package com.obvavia.memory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Keeps track of the app's live and resumed activities (weakly, so it never keeps one alive).
 * When allowMemoryManage is set, a destroyed activity's view tree lets go of its drawables and
 * the collector is asked to run. Each lifecycle event may be reported several times (by an
 * activity and by its base classes); only the first report of each changes anything.
 */
public class MemoryManager {

	/**
	 * Cleared when the activity it refers to is destroyed, so a stored activity context is not
	 * kept past its activity here.
	 */
	public static Context context;

	public static boolean allowMemoryManage;

	private static final List<WeakReference<Activity>> sLive = new ArrayList<WeakReference<Activity>>();

	private static final List<WeakReference<Activity>> sResumed = new ArrayList<WeakReference<Activity>>();

	public static void activityCreate(Activity activity) {
		add(sLive, activity);
	}

	public static void activityResume(Activity activity) {
		add(sResumed, activity);
	}

	public static void activityPause(Activity activity) {
		remove(sResumed, activity);
	}

	public static void activityStop(Activity activity) {
		remove(sResumed, activity);
	}

	public static void activityDestroy(Activity activity) {
		remove(sResumed, activity);
		// A repeated destroy report finds nothing in sLive and returns here, so the cleanup runs
		// once per activity.
		if (!remove(sLive, activity))
			return;
		if (context == activity)
			context = null;
		if (allowMemoryManage) {
			// peekDecorView returns null when the window's view was never created; then only the
			// collection request runs.
			final View decor = activity.getWindow().peekDecorView();
			if (decor != null)
				unbindDrawables(decor);
			System.gc();
		}
	}

	/**
	 * Compares by identity; an activity already in the list is not added again, so each appears at
	 * most once.
	 */
	private static synchronized void add(List<WeakReference<Activity>> list, Activity activity) {
		for (final WeakReference<Activity> ref : list)
			if (ref.get() == activity)
				return;
		list.add(new WeakReference<Activity>(activity));
	}

	/** Removes the activity, and references whose activity is gone; true if it was there. */
	private static synchronized boolean remove(List<WeakReference<Activity>> list, Activity activity) {
		boolean found = false;
		for (final Iterator<WeakReference<Activity>> it = list.iterator(); it.hasNext();) {
			final Activity a = it.next().get();
			if (a == null || a == activity) {
				// found becomes true only for the exact activity, while cleared references are
				// removed as well. With [cleared, A, B] and A given, the list becomes [B] and the
				// result is true.
				found |= a == activity;
				it.remove();
			}
		}
		return found;
	}

	@SuppressWarnings("deprecation")
	private static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
			view.setBackgroundDrawable(null);
		}
		if (view instanceof ImageView)
			((ImageView) view).setImageDrawable(null);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
	}
}
