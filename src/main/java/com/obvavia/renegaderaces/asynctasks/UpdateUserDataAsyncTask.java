/*
 * Reads one UserData row through the provider and turns its three columns, together with the skin,
 * a per-install id and the record's key, into a URL-encoded form body that it posts to the server.
 * The cursor is fully read and closed before any network work starts. The task answers false when
 * there is no row or on any IOException from encoding, connecting, writing or a non-200 answer,
 * and true only after a 200.
 */
package com.obvavia.renegaderaces.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.LogUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Sends the user data of one record (its UserData row: Favorite, Rating, Vote) to the content
 * server, which counts the totals of all devices from it.
 *
 * POST &lt;CloudDirectory&gt;UserData, body application/x-www-form-urlencoded, UTF-8:
 * event=&lt;skin&gt;&amp;device=&lt;per-install id&gt;&amp;ParentID=&lt;id&gt;&amp;ParentType=&lt;DataType code&gt;
 * &amp;Favorite=&lt;0|1&gt;&amp;Rating=&lt;number&gt;&amp;Vote=&lt;number&gt;
 * Empty columns are sent as 0 (Rating 0: not rated). Each post replaces what that device sent
 * before for that record; the server answers 200. Nothing is sent when the record has no row;
 * a failure only leaves the server's copy as it was.
 */
public class UpdateUserDataAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = LogUtils.makeLogTag(UpdateUserDataAsyncTask.class);
	private static final String DEVICE_ID = "DeviceID";

	private final Context mContext;
	private final long mParentId;
	private final DataType mParentType;

	public UpdateUserDataAsyncTask(Context context, long parentId, DataType parentType) {
		// Only the application context is kept, so the running task holds no reference to an
		// Activity.
		mContext = context.getApplicationContext();
		mParentId = parentId;
		mParentType = parentType;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The selected skin decides both the event name that is sent and the settings that
		// CloudDirectory is read from.
		String skin = SeedPreferences.getSelectedSkin(mContext);
		String cloudDirectory = SeedPreferences.getSettings(mContext, skin).getString("CloudDirectory", "");

		// The URI pattern is filled with the package name, the record id and the DataType code, in
		// that order.
		Uri uri = Uri.parse(String.format(mContext.getString(R.string.userdata_uri), mContext.getPackageName(),
				mParentId, mParentType.toInt()));
		String favorite, rating, vote;
		Cursor c = mContext.getContentResolver().query(uri, null, null, null, null);
		try {
			// A null or empty cursor means this record has no row, so nothing is posted.
			if (c == null || !c.moveToFirst())
				return false;
			favorite = column(c, "Favorite");
			rating = column(c, "Rating");
			vote = column(c, "Vote");
		} finally {
			if (c != null)
				c.close();
		}

		try {
			StringBuilder body = new StringBuilder();
			append(body, "event", skin);
			append(body, "device", getDeviceId(mContext));
			append(body, "ParentID", String.valueOf(mParentId));
			append(body, "ParentType", String.valueOf(mParentType.toInt()));
			append(body, "Favorite", favorite);
			append(body, "Rating", rating);
			append(body, "Vote", vote);
			// The body is turned into bytes first, so its exact length can be declared for
			// fixed-length streaming before the connection opens.
			byte[] data = body.toString().getBytes("UTF-8");

			HttpURLConnection connection = FileUtils.connect(cloudDirectory + "UserData");
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The declared length has to match the bytes written below, or the write fails.
			connection.setFixedLengthStreamingMode(data.length);
			try {
				OutputStream out = connection.getOutputStream();
				try {
					out.write(data);
				} finally {
					// The output stream is closed before getResponseCode, which ends the request
					// body and then waits for the answer.
					out.close();
				}
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new IOException("HTTP " + connection.getResponseCode());
			} finally {
				connection.disconnect();
			}
			return true;
		} catch (IOException e) {
			LogUtils.LOGW(TAG, "User data of " + mParentType.name() + " " + mParentId + " not sent: " + e);
			return false;
		}
	}

	private static String column(Cursor c, String name) {
		int index = c.getColumnIndex(name);
		// A column missing from the cursor or holding NULL is sent as "0"; any other value is sent
		// as its text, so a Rating of 4 becomes "4".
		if (index == -1 || c.isNull(index))
			return "0";
		return c.getString(index);
	}

	private static void append(StringBuilder body, String name, String value) throws UnsupportedEncodingException {
		if (body.length() > 0)
			body.append('&');
		// Each value is form-encoded in UTF-8, so a skin named "Race Day" is sent as
		// event=Race+Day; the '&' goes only between pairs.
		body.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	/** This install's id, made once and kept in the global settings. */
	private static synchronized String getDeviceId(Context ctx) {
		SeedPreferences global = SeedPreferences.getGlobalSettings(ctx);
		String id = global.getString(DEVICE_ID, null);
		// The method is synchronized, so two tasks running at once cannot each create and store a
		// different id; commit writes the new id synchronously before it is returned.
		if (id == null) {
			id = UUID.randomUUID().toString();
			global.edit().putString(DEVICE_ID, id).commit();
		}
		return id;
	}
}
