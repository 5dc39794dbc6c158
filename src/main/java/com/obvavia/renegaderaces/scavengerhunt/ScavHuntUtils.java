/*
 * Computes a hunt's score from the hunt's task list and posts it to the content server.
 * submitIfRegistered checks whether a player name is stored, optionally asks for one in a dialog
 * and saves it, then hands off to submit. submit computes the score on the calling thread and
 * sends the form in an AsyncTask, and the result shows as a toast unless quiet is set.
 * launchTaskDetail opens one task, passing the hunt's admin code and unit words as extras.
 */
package com.obvavia.renegaderaces.scavengerhunt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.LogUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * A player's scavenger hunts: the score of a hunt (the points of its tasks marked done, the
 * ScavCompletes rows), the task screen, and the score's submission to the content server under
 * the player's name (the setting "SHPlayerName", asked for once).
 *
 * POST &lt;CloudDirectory&gt;ScavengerScores, form fields event (the skin), game, name, score.
 */
public class ScavHuntUtils {

	private static final String TAG = LogUtils.makeLogTag(ScavHuntUtils.class);
	/**
	 * Package-private, so the other scavenger hunt classes read the same stored name.
	 */
	static final String SETTING_PLAYER_NAME = "SHPlayerName";

	public static final String EXTRA_ADMIN_CODE = "com.obvavia.scavhunt.admincode";
	public static final String EXTRA_UNIT_TEXT = "com.obvavia.scavhunt.unit";
	public static final String EXTRA_UNITS_TEXT = "com.obvavia.scavhunt.units";

	/**
	 * The application context, so holding it does not keep an activity alive.
	 */
	private final Context mContext;

	private ScavHuntUtils(Context context) {
		mContext = context.getApplicationContext();
	}

	/** The helper of the context's app; it keeps no state of its own. */
	public static ScavHuntUtils getInstance(Context context) {
		// Each call builds a new helper, which stays cheap because it holds only the application
		// context.
		return new ScavHuntUtils(context);
	}

	private SeedPreferences getSettings() {
		// Looked up on every call for the currently selected skin, so a skin change takes effect
		// at once.
		return SeedPreferences.getSettings(mContext, SeedPreferences.getSelectedSkin(mContext));
	}

	/** The points of the hunt's tasks that are done. */
	public int getScoreForGameID(int gameId) {
		Cursor c = mContext.getContentResolver().query(
				Uri.parse(String.format(mContext.getString(R.string.scavenger_list_uri), mContext.getPackageName(),
						gameId)), mContext.getResources().getStringArray(R.array.scavenger_list_projection), null,
				null, null);
		int score = 0;
		// Only tasks with a non-zero ParentID count: with values 5, 10 and 3, where only the first
		// two are done, the score is 15, and an empty list scores 0.
		while (c.moveToNext()) {
			if (c.getInt(c.getColumnIndex("ParentID")) != 0)
				score += c.getInt(c.getColumnIndex("PointValue"));
		}
		c.close();
		return score;
	}

	/**
	 * Sends the hunt's score under the player's name. Without a name, the player is asked for one
	 * when askForName is set, and nothing is sent otherwise. Unless quiet, the outcome is shown.
	 */
	public void submitIfRegistered(final Activity activity, final int gameId, boolean askForName, final boolean quiet) {
		String name = getSettings().getString(SETTING_PLAYER_NAME, "");
		// With a name already stored there is no prompt, and the score is sent at once.
		if (!StringUtils.isNullOrEmpty(name)) {
			submit(gameId, name, quiet);
			return;
		}
		if (!askForName)
			return;
		final EditText input = new EditText(activity);
		input.setSingleLine(true);
		new AlertDialog.Builder(activity).setTitle("Your name for the scores").setView(input)
				.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String entered = input.getText().toString().trim();
						// A blank or whitespace-only entry is ignored: nothing is stored or sent,
						// and the dialog closes.
						if (entered.length() == 0)
							return;
						// The name is saved before sending, so later calls find it and skip the
						// dialog.
						getSettings().edit().putString(SETTING_PLAYER_NAME, entered).commit();
						submit(gameId, entered, quiet);
					}
				}).setNegativeButton("Cancel", null).show();
	}

	private void submit(final int gameId, final String name, final boolean quiet) {
		// Computed on the calling thread before the task starts, so the toast reports the same
		// number that was sent.
		final int score = getScoreForGameID(gameId);
		// A plain concatenation: when CloudDirectory ends in "/", the URL ends in
		// "/ScavengerScores".
		final String url = getSettings().getString("CloudDirectory", "") + "ScavengerScores";
		final String event = SeedPreferences.getSelectedSkin(mContext);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The text fields are URL-encoded, so a name "Ann Lee" becomes "Ann+Lee"; game
					// and score are ints and need no encoding.
					byte[] body = ("event=" + URLEncoder.encode(event, "UTF-8") + "&game=" + gameId + "&name="
							+ URLEncoder.encode(name, "UTF-8") + "&score=" + score).getBytes("UTF-8");
					HttpURLConnection connection = FileUtils.connect(url);
					try {
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = connection.getOutputStream();
						try {
							out.write(body);
						} finally {
							out.close();
						}
						// Only HTTP 200 counts as sent, and any other status, including other 2xx
						// codes, reports failure.
						return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
					} finally {
						// Disconnects even when writing the body or reading the response throws.
						connection.disconnect();
					}
				} catch (IOException e) {
					// A network error is logged and reported as not sent; nothing is retried.
					LogUtils.LOGW(TAG, "Score not sent: " + e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean sent) {
				// The toast uses the application context, so it can show even after the activity
				// has gone.
				if (!quiet)
					Toast.makeText(mContext, sent ? "Your score of " + score + " was submitted."
							: "Your score could not be submitted. Please try again later.", Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

	/** Opens a task of a hunt (the row at position in the hunt's list). */
	public void launchTaskDetail(Activity activity, int itemId, String adminCode, String unitText, String unitsText,
			int position) {
		Intent intent = new Intent();
		intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".activities.ScavengerItemActivity");
		// Sent as a long extra, so it must be read with getLongExtra.
		intent.putExtra("com.seedlabs.id", (long) itemId);
		intent.putExtra("com.seedlabs.pos", position);
		intent.putExtra(EXTRA_ADMIN_CODE, adminCode);
		intent.putExtra(EXTRA_UNIT_TEXT, unitText);
		intent.putExtra(EXTRA_UNITS_TEXT, unitsText);
		activity.startActivity(intent);
	}
}
