/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which cannot be had
 * here. It takes the calls the app makes and sends nothing.
 */
package com.flurry.android;

import java.util.Map;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
	}

	public static void endTimedEvent(String eventId) {
	}
}
