/*
 * Checks a per-skin timestamp, fetches the totals JSON, and rewrites the UserDataTotals table in
 * one provider batch made of a delete followed by one insert per object. The timestamp map is
 * static, so every task instance in the process shares it, and access goes through its own lock.
 * The timestamp is written only after the batch succeeds, so a failed fetch can be retried at
 * once.
 */
package com.obvavia.renegaderaces.asynctasks;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.LogUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the user-data totals of all devices for the selected skin and replaces the
 * UserDataTotals rows with them in one batch through the provider. params[0] is CloudDirectory.
 *
 * GET &lt;CloudDirectory&gt;UserDataTotals?event=&lt;skin&gt; answers 200 with a UTF-8 JSON array,
 * one object per record that has user data:
 * [{"ParentID":12,"ParentType":1,"TotalFavorites":3,"TotalVotes":5,"AverageRating":4.5}, ...]
 * (ParentType a DataType code; AverageRating over the ratings above 0, 0 when there are none).
 * When the request fails the rows stay as they were. With throttling on, a skin's totals are
 * fetched at most once per THROTTLE_INTERVAL.
 */
public class UpdateUserDataTotalsAsyncTask extends AsyncTask<String, Void, Boolean> {

	private static final String TAG = LogUtils.makeLogTag(UpdateUserDataTotalsAsyncTask.class);
	/**
	 * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
	 */
	private static final long THROTTLE_INTERVAL = 5 * 60 * 1000L;
	/**
	 * Time of the last successful fetch for each skin name, in milliseconds; it lasts as long as
	 * the process.
	 */
	private static final Map<String, Long> sLastUpdate = new HashMap<String, Long>();

	private final Context mContext;
	/**
	 * Off by default, so a task fetches every time unless enableThrottling is called before
	 * execute.
	 */
	private boolean mThrottled = false;

	public UpdateUserDataTotalsAsyncTask(Context context) {
		mContext = context.getApplicationContext();
	}

	/** Skips the fetch when this skin's totals were fetched less than THROTTLE_INTERVAL ago. */
	public void enableThrottling() {
		mThrottled = true;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String skin = SeedPreferences.getSelectedSkin(mContext);
		synchronized (sLastUpdate) {
			Long last = sLastUpdate.get(skin);
			// For example, a fetch 240000 ms ago is under 300000, so a throttled task returns
			// false; after 300000 ms or more it fetches again. Without throttling the timestamp is
			// ignored, but it is still refreshed on success.
			if (mThrottled && last != null && System.currentTimeMillis() - last < THROTTLE_INTERVAL)
				return false;
		}

		try {
			// The skin is URL-encoded because it goes into the query string; params[0] is joined
			// directly to the path, so it needs its trailing separator.
			HttpURLConnection connection = FileUtils.openUrl(params[0] + "UserDataTotals?event="
					+ URLEncoder.encode(skin, "UTF-8"));
			JSONArray totals;
			try {
				totals = new JSONArray(FileUtils.readStream(connection.getInputStream()));
			} finally {
				connection.disconnect();
			}

			Uri uri = Uri.parse(String.format(mContext.getString(R.string.userdata_totals_uri),
					mContext.getPackageName()));
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			// The delete has no selection, so it clears every totals row, not only those of the
			// selected skin.
			operations.add(ContentProviderOperation.newDelete(uri).build());
			for (int i = 0; i < totals.length(); i++) {
				JSONObject total = totals.getJSONObject(i);
				ContentValues cv = new ContentValues();
				// A missing or mistyped key makes the JSON getters throw before applyBatch, so
				// nothing in the table changes.
				cv.put("ParentID", total.getLong("ParentID"));
				cv.put("ParentType", total.getInt("ParentType"));
				cv.put("TotalFavorites", total.getInt("TotalFavorites"));
				cv.put("TotalVotes", total.getInt("TotalVotes"));
				cv.put("AverageRating", total.getDouble("AverageRating"));
				operations.add(ContentProviderOperation.newInsert(uri).withValues(cv).build());
			}
			mContext.getContentResolver().applyBatch(mContext.getPackageName(), operations);
		} catch (Exception e) {
			LogUtils.LOGW(TAG, "User data totals not updated: " + e);
			return false;
		}

		synchronized (sLastUpdate) {
			sLastUpdate.put(skin, System.currentTimeMillis());
		}
		return true;
	}
}
