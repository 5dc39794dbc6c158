/*
 * Stand-in for Google Play services analytics (com.google.android.gms.analytics.Tracker), which
 * cannot be had here. It takes the hits the app sends and sends nothing. The public constructor
 * replaces GoogleAnalytics.newTracker(trackingId), which the app's SeedTracker would call.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public Tracker(String trackingId) {
	}

	public void send(Map<String, String> params) {
	}
}
