/*
 * Reads the version notice text in the background and hands it to the listener on the main thread
 * once the task finishes; any failure is logged and passed on as null.
 */
package com.obvavia.renegaderaces.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.LogUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

import java.net.HttpURLConnection;

/**
 * Fetches the app-version notice, &lt;CloudDirectory&gt;Updates/android-version.xml (format in
 * xml.VersionXMLHandler), and hands its text to the listener; null when it can't be had.
 */
public class UpdateAppAsyncTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = LogUtils.makeLogTag(UpdateAppAsyncTask.class);
	private static final String VERSION_FILE = "Updates/android-version.xml";

	public interface OnUpdateAppTaskListener {
		void onUpdateAppTaskComplete(String result);
	}

	private final SeedPreferences mSettings;
	private OnUpdateAppTaskListener mListener;

	public UpdateAppAsyncTask(Context context, SeedPreferences settings) {
		mSettings = settings;
	}

	/**
	 * Must be called before execute; a listener set after the task has finished never receives the
	 * result.
	 */
	public void setOnUpdateAppTaskListener(OnUpdateAppTaskListener listener) {
		mListener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		String url = mSettings.getString("CloudDirectory", "") + VERSION_FILE;
		try {
			HttpURLConnection connection = FileUtils.openUrl(url);
			try {
				// The whole body is read into one string before the finally block closes the
				// connection.
				return FileUtils.readStream(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			LogUtils.LOGW(TAG, "No version notice from " + url + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// With no listener set, the result is simply dropped.
		if (mListener != null)
			mListener.onUpdateAppTaskComplete(result);
	}
}
