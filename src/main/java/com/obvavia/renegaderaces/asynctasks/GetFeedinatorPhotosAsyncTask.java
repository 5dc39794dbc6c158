/*
 * Reads a downloaded feed JSON, walks it recursively for image lists, and builds a JavaScript
 * assignment of url and caption objects. The server folder for relative image names is worked out
 * from where the feed file sits in the local feed cache. The task always returns a result: a feed
 * that cannot be read gives an empty array.
 */
package com.obvavia.renegaderaces.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.activities.interfaces.FeedinatorInterface;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.LogUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Turns a saved feed file into the slideshow's photos, execute(File feedJson, Long operationId).
 * The feed is a JSON array of items (or of arrays of items), as the timeline's; every entry of an
 * item's "ImageList" is a photo, captioned with the item's "Title". An entry without "://" is a
 * file of the feed's folder on the content server (&lt;CloudDirectory&gt;Feeds/&lt;folder&gt;). The
 * result's text is the JavaScript slideshow.html takes:
 * slideshowPhotos = [{"url":"...","caption":"..."}, ...];
 */
public class GetFeedinatorPhotosAsyncTask extends AsyncTask<Object, Void, FeedinatorInterface.FeedinatorInterfaceObject> {

	private static final String TAG = LogUtils.makeLogTag(GetFeedinatorPhotosAsyncTask.class);

	private final FeedinatorInterface mDelegate;

	public GetFeedinatorPhotosAsyncTask(FeedinatorInterface delegate) {
		mDelegate = delegate;
	}

	@Override
	protected FeedinatorInterface.FeedinatorInterfaceObject doInBackground(Object... params) {
		Context ctx = EventApplication.getContext();
		File feed = (File) params[0];
		SeedPreferences settings = SeedPreferences.getSettings(ctx, SeedPreferences.getSelectedSkin(ctx));
		// Root of the event's local feed cache, which is stripped from the feed's folder to get
		// its server path.
		File feeds = FileUtils.getFeedCacheDirectory(ctx, settings.getInt("ClientEventID", 0), "feeds", "", true,
				false);
		// For example, with the feed at <root>/Timeline/7.json, the parent minus the root and its
		// slash leaves "Timeline", giving <CloudDirectory>Feeds/Timeline/.
		String folder = settings.getString("CloudDirectory", "") + "Feeds/"
				+ feed.getParentFile().getPath().substring(feeds.getPath().length() + 1) + "/";
		JSONArray photos = new JSONArray();
		try {
			// A read or parse error keeps the photos added before it, which may be none.
			addPhotos(new JSONArray(FileUtils.loadFile(feed.getPath(), ctx)), folder, photos);
		} catch (Exception e) {
			LogUtils.LOGW(TAG, feed + " not read: " + e);
		}
		FeedinatorInterface.FeedinatorInterfaceObject result = new FeedinatorInterface.FeedinatorInterfaceObject();
		result.id = (Long) params[1];
		// The text is always a complete statement, even for an empty feed, where it reads
		// slideshowPhotos = [];
		result.resultString = "slideshowPhotos = " + photos.toString() + ";";
		return result;
	}

	private static void addPhotos(JSONArray items, String folder, JSONArray photos) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			// Nested arrays are walked in place, so the photos keep the feed's order.
			JSONArray group = items.optJSONArray(i);
			if (group != null) {
				addPhotos(group, folder, photos);
				continue;
			}
			JSONObject item = items.optJSONObject(i);
			JSONArray images = item == null ? null : item.optJSONArray("ImageList");
			if (images == null)
				continue;
			for (int j = 0; j < images.length(); j++) {
				// Missing entries come back as empty strings and are skipped.
				String image = images.optString(j, "");
				if (image.length() == 0)
					continue;
				JSONObject photo = new JSONObject();
				photo.put("url", image.contains("://") ? image : folder + image);
				// All photos of one item share its Title, and an item without a Title gives an
				// empty caption.
				photo.put("caption", item.optString("Title", ""));
				photos.put(photo);
			}
		}
	}

	@Override
	protected void onPostExecute(FeedinatorInterface.FeedinatorInterfaceObject result) {
		if (mDelegate != null)
			mDelegate.feedinatorResults(result);
	}
}
