/*
 * Fetches one feed file over HTTP, as a conditional request when a date is given, and saves it
 * into a local copy of the server's Feeds/ layout. It then reports either the saved path or why
 * nothing was saved. doInBackground sets mCancelCode every time it returns null, and onPostExecute
 * reads that code to choose which delegate method to call.
 */
package com.obvavia.renegaderaces.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.activities.interfaces.FeedinatorInterface;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.LogUtils;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * Downloads a feed file, execute(String url, Long operationId, String lastModified, Integer
 * clientEventId). The url names a file below the content server's "Feeds/", e.g.
 * "&lt;CloudDirectory&gt;Feeds/Timeline/7.json"; it is saved under the same path in the event's feed
 * folder, FileUtils.getFeedCacheDirectory(ctx, clientEventId, "feeds", "Timeline/"). A non-empty
 * lastModified (the Last-Modified of the copy on hand) makes it a conditional request. The
 * delegate (may be null) gets the saved file's path, the operation id and the new Last-Modified,
 * or a CancelCode when no new file came.
 */
public class GetFeedinatorFileAsyncTask extends AsyncTask<Object, Void, FeedinatorInterface.FeedinatorInterfaceObject> {

	private static final String TAG = LogUtils.makeLogTag(GetFeedinatorFileAsyncTask.class);

	public enum CancelCode {
		NoDataConnection, NotModified, Failed
	}

	private final FeedinatorInterface mDelegate;
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs only after
	 * doInBackground has returned.
	 */
	private CancelCode mCancelCode;

	public GetFeedinatorFileAsyncTask(FeedinatorInterface delegate) {
		mDelegate = delegate;
	}

	@Override
	protected FeedinatorInterface.FeedinatorInterfaceObject doInBackground(Object... params) {
		Context ctx = EventApplication.getContext();
		String url = (String) params[0];
		String lastModified = (String) params[2];
		int clientEventId = ((Integer) params[3]).intValue();
		// Without a connection no request is made at all.
		if (!SeedUtils.isConnected(ctx)) {
			mCancelCode = CancelCode.NoDataConnection;
			return null;
		}
		// Keeps everything after the first "Feeds/", for example "Timeline/7.json".
		String path = url.substring(url.indexOf("Feeds/") + "Feeds/".length());
		File folder = FileUtils.getFeedCacheDirectory(ctx, clientEventId, "feeds",
				path.substring(0, path.lastIndexOf('/') + 1), true, true);
		// The file part, "7.json".
		File target = new File(folder, path.substring(path.lastIndexOf('/') + 1));
		try {
			HttpURLConnection connection = FileUtils.connect(url);
			try {
				if (!StringUtils.isNullOrEmpty(lastModified))
					connection.setRequestProperty("If-Modified-Since", lastModified);
				int code = connection.getResponseCode();
				// 304 means the copy on hand is current, so nothing is written.
				if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
					mCancelCode = CancelCode.NotModified;
					return null;
				}
				if (code != HttpURLConnection.HTTP_OK) {
					LogUtils.LOGW(TAG, url + ": HTTP " + code);
					mCancelCode = CancelCode.Failed;
					return null;
				}
				// Only a 200 reaches this line, and the result is built only after save returns.
				FileUtils.save(connection.getInputStream(), target, this);
				FeedinatorInterface.FeedinatorInterfaceObject result = new FeedinatorInterface.FeedinatorInterfaceObject();
				result.id = (Long) params[1];
				result.resultString = target.getPath();
				// This may be null when the server sends none; passed back later, it then makes
				// the next request unconditional.
				result.lastModifiedDateString = connection.getHeaderField("Last-Modified");
				return result;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			LogUtils.LOGW(TAG, url + " not fetched: " + e);
			mCancelCode = CancelCode.Failed;
			return null;
		}
	}

	@Override
	protected void onPostExecute(FeedinatorInterface.FeedinatorInterfaceObject result) {
		if (mDelegate == null)
			return;
		if (result == null)
			mDelegate.feedinatorCancelled(mCancelCode);
		else
			mDelegate.feedinatorResults(result);
	}
}
