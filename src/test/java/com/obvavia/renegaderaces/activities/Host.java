/*
 * Holds helpers shared by the activity tests. settings opens the app's SeedPreferences store named
 * "renegaderaces", and launch starts MainActivity with a launcher intent. settle runs the main
 * looper repeatedly so background results arrive. serve starts a server on a free port over a
 * folder and records its URL as CloudDirectory, while write puts files into that folder. Tests
 * write their settings before calling launch so the values are in place when the activity starts.
 */
package com.obvavia.renegaderaces.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.obvavia.renegaderaces.util.SeedPreferences;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

/** What the tests share: the client's settings, the launch as the host does it, the stand-in. */
class Host {

	static SeedPreferences settings() {
		return SeedPreferences.getSettings(RuntimeEnvironment.getApplication(), "renegaderaces");
	}

	static ActivityController<MainActivity> launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup drives the activity through create, start, resume and visible in one call.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		settle();
		return controller;
	}

	/** Lets the background tasks and loaders finish and their results reach the main thread. */
	static void settle() {
		// Eighty rounds of idling with 25 ms sleeps give background threads about two seconds to
		// post their results. A single idle would not wait for work that is still running off the
		// main thread.
		for (int i = 0; i < 80; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early.
				return;
			}
		}
	}

	static ListView menu(MainActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	static Intent next(MainActivity activity) {
		// Robolectric removes the intent it returns, so a second call gives the next started
		// intent, or null when there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts the content server stand-in on the folder and makes it the CloudDirectory. */
	static void serve(TemporaryFolder folder) throws Exception {
		// Binding port 0 lets the system choose a free port; the socket is then closed so the
		// server can bind that same port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// ContentServer is loaded by name and its static main is invoked with the port and the
		// folder's path. The cast to Object passes the array as a single argument instead of
		// spreading it as varargs.
		Class.forName("ContentServer").getMethod("main", String[].class)
				.invoke(null, (Object) new String[] { String.valueOf(port), folder.getRoot().getPath() });
		settings().edit().putString("CloudDirectory", "http://localhost:" + port + "/").commit();
	}

	static void write(TemporaryFolder folder, String path, String text) throws Exception {
		File file = new File(folder.getRoot(), path);
		// Parent folders are created first, so a path such as Ads/ads-1.xml works in an empty
		// folder.
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}
}
