/*
 * Runs off the main thread. It checks the connection, builds the URL from the selected skin's
 * CloudDirectory setting and skin name, and parses the response with Shows.parse. Every failure
 * after the connection check, whether network, HTTP or JSON, becomes Shows.error rather than an
 * exception. A caller therefore gets valid shows, an invalid Shows with the reason, or a cancel.
 */
package com.obvavia.renegaderaces.ticketing.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.ticketing.models.Shows;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;

import java.net.HttpURLConnection;

/**
 * Fetches the shows that tickets can be bought for from the content server,
 * "&lt;CloudDirectory&gt;Tickets/&lt;skin&gt;.json" (format in Shows and Show). Without a data
 * connection the task is cancelled; when the list can't be had or read, the result is an invalid
 * Shows with the reason.
 */
public class AvailableTicketsAsyncTask extends AsyncTask<String, Void, Shows> {

	@Override
	protected Shows doInBackground(String... params) {
		Context ctx = EventApplication.getContext();
		if (!SeedUtils.isConnected(ctx)) {
			// cancel(false) lets the task end on its own. A cancelled AsyncTask gets onCancelled
			// instead of onPostExecute, so this null is not delivered as a result.
			cancel(false);
			return null;
		}
		String skin = SeedPreferences.getSelectedSkin(ctx);
		String url = SeedPreferences.getSettings(ctx, skin).getString("CloudDirectory", "") + "Tickets/" + skin
				+ ".json";
		try {
			HttpURLConnection connection = FileUtils.openUrl(url);
			try {
				return Shows.parse(connection.getInputStream());
			} finally {
				// The connection is closed whether parsing succeeds or throws.
				connection.disconnect();
			}
		} catch (Exception e) {
			// The message carries the URL and the exception text, for display or logging by the
			// caller.
			return Shows.error("Shows not read from " + url + ": " + e);
		}
	}
}
