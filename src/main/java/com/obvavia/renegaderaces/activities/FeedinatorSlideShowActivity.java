/*
 * Plays one Feedinator feed as a slide show inside a web view. onCreate derives the feed's folder
 * from the file path in the intent. It parses a cached feed.json at once if one exists, and also
 * fetches the feed from the cloud directory. A fetch result leads to a parse, and a parse result
 * is spliced into a local slideshow.html that the web view loads. The current slide index lives in
 * mSlideshowPosition: page JavaScript updates it, it is saved across recreation, written into the
 * page and returned to the caller on Back.
 */
package com.obvavia.renegaderaces.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.interfaces.FeedinatorInterface;
import com.obvavia.renegaderaces.asynctasks.GetFeedinatorFileAsyncTask;
import com.obvavia.renegaderaces.asynctasks.GetFeedinatorPhotosAsyncTask;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;
import com.obvavia.renegaderaces.views.SeedWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FeedinatorSlideShowActivity extends BaseFragmentActivity
		implements FeedinatorInterface {

	/**
	 * Operation ids are passed to the tasks and come back in FeedinatorInterfaceObject.id, so
	 * feedinatorResults can tell a parse from a fetch.
	 */
	private static final long PARSE_PHOTOS = 1;
	private static final long FETCH_FEED = 2;
	private String mDirectory;
	private String mFileName;
	private SeedWebView mWebView;
	private FrameLayout mWebContainer;
	private int mSlideshowPosition;
	private ProgressDialog mProgressDialog;
	private int mClientEventId;
	private boolean mUseDescAsCaption;

	/**
	 * Cancelling the loading dialog closes the slide show.
	 */
	DialogInterface.OnCancelListener mCancelHandler = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		MemoryManager.activityCreate(this);
		setAnalyticString("Slideshow");
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.slideshow);

		Bundle extras = getIntent().getExtras();

		String fileUri = extras.getString("com.seedlabs.fileuri");
		// Keeps the part after the last "feeds" up to and including the last slash, where 5 is the
		// length of "feeds". For example, .../feeds/Feedinator/3/7/feed.json gives
		// /Feedinator/3/7/.
		mDirectory = fileUri.substring(fileUri.lastIndexOf("feeds") + 5,
				fileUri.lastIndexOf("/") + 1);
		mFileName = "feed.json";

		mClientEventId = getSettings().getInt("ClientEventID", 0);

		// With a cached copy, getCachedFeed has already started a parse that reports here, so the
		// fetch runs with no delegate. Without a cached copy, the fetch reports here, and
		// feedinatorResults then starts the parse.
		if (getCachedFeed(fileUri)) {
			startFeedinatorFetch(mDirectory, mFileName, null, FETCH_FEED, false);
		} else {
			startFeedinatorFetch(mDirectory, mFileName, this, FETCH_FEED, false);
		}

		mUseDescAsCaption = extras.getBoolean("com.seedlabs.use_desc", false);
		// Starting position of slideshow
		mSlideshowPosition = extras.getInt("com.seedlabs.slideshow_position", 0);
		// Restore the current slide index if the activity was recreated
		if (pSavedInstanceState != null) {
			// A saved index from before recreation takes precedence over the starting position
			// from the intent.
			mSlideshowPosition = pSavedInstanceState.getInt("currentPosition",
					mSlideshowPosition);
		}

		View root = findViewById(R.id.slideshow_layout_root);
		setRootView(root);

		mWebContainer = (FrameLayout) findViewById(R.id.slideshow_browser);
		mWebView = new SeedWebView(this);
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.setInitialScale(0); // default
		mWebView.setBackgroundColor(ColorUtils.parseColorSetting("00000000"));
		// Page scripts call androidSlideshow.setSlideshowIndex to report the slide being shown.
		mWebView.addJavascriptInterface(new SlideshowJavaScriptInterface(),
				"androidSlideshow");
		mWebContainer.addView(mWebView);
		mWebContainer.setVisibility(View.VISIBLE);
		// The dialog is cancelable, and mCancelHandler finishes the activity on cancel;
		// feedinatorResults dismisses the dialog after a parse.
		mProgressDialog = ProgressDialog.show(this, "", "Loading...", true,
				true);
		mProgressDialog.setOnCancelListener(mCancelHandler);
	}

	@Override
	public void onPause() {
		super.onPause();
		MemoryManager.activityPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		MemoryManager.activityStop(this);
	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		MemoryManager.activityDestroy(this);
		// The web view is removed from its container before it is destroyed.
		if (mWebContainer != null) {
			mWebContainer.removeAllViews();
		}
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		SeedUtils.unbindDrawables(this.getRootView());
		this.setRootView(null);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		if (mWebView != null) {
			mWebView.clearCache(false);
			mWebView.freeMemory();
		}
	}

	@Override
	protected boolean containsActionBar() {
		return false;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean results = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			break;
		}
		default: {
			results = super.onOptionsItemSelected(item);
			break;
		}
		}
		return results;
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		// Keep the current slide index so it can be restored in onCreate()
		savedState.putInt("currentPosition", mSlideshowPosition);
	}

	final class SlideshowJavaScriptInterface {
		@JavascriptInterface
		public void setSlideshowIndex(int currentID) {
			mSlideshowPosition = currentID;
		}
	}

	protected ProgressDialog getProgressDialog() {
		return mProgressDialog;
	}

	protected SeedWebView getWebView() {
		return mWebView;
	}

	public void setSlideshowIndex(int currentID) {
		mSlideshowPosition = currentID;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			// Back returns the last reported slide index to the caller as RESULT_OK under
			// com.seedlabs.slideshow_position, in place of the default back handling.
			data.putExtra("com.seedlabs.slideshow_position", mSlideshowPosition);
			setResult(RESULT_OK, data);
			this.finish();
			retValue = true;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}

		return retValue;
	}

	/**
	 * Checks the path given in the intent and, when the file exists, starts a parse with this
	 * activity as delegate.
	 */
	private Boolean getCachedFeed(String fileName) {
		File feedFile = new File(fileName);
		if (feedFile.exists()) {
			startFeedinatorFetch(mDirectory, mFileName, this, PARSE_PHOTOS,
					false);
			return true;
		}
		return false;
	}

	public <T> void startFeedinatorFetch(T directory, T filename,
			FeedinatorInterface delegate, Long operationID,
			boolean useCacheIfCurrent) {
		// Both ids are compared after unboxing the Long, so operationID must not be null.
		if (operationID == PARSE_PHOTOS) {
			// A parse looks for the file in the per-event feed cache and does nothing when it is
			// missing, so no result comes back.
			File cacheDir = FileUtils.getFeedCacheDirectory(this, mClientEventId,
					"feeds", (String) directory, true, true);

			File feedFile = new File(cacheDir, (String) filename);
			if (feedFile.exists()) {
				GetFeedinatorPhotosAsyncTask task = new GetFeedinatorPhotosAsyncTask(
						delegate);
				task.execute(feedFile, operationID);
			}
		} else if (operationID == FETCH_FEED) {
			final GetFeedinatorFileAsyncTask task = new GetFeedinatorFileAsyncTask(
					delegate);
			// Joins CloudDirectory, "Feeds", the folder and the file name; for example, the folder
			// /Feedinator/3/7/ gives CloudDirectory + Feeds/Feedinator/3/7/feed.json. An empty
			// eTag and the client event id are sent with it.
			final String url = getSettings().getString("CloudDirectory", "")
					+ "Feeds" + (String) directory + (String) filename;
			final String eTag = "";
			task.execute(url, operationID, eTag,
					Integer.valueOf(mClientEventId));
		}
	}

	@Override
	public <T> void feedinatorCancelled(T errorStatus) {
		// Only a missing data connection shows a dialog; other cancel reasons are ignored.
		if (errorStatus == GetFeedinatorFileAsyncTask.CancelCode.NoDataConnection) {
			SeedUtils.showNoConnectionDialog(this);
		}
	}

	@Override
	public <T> void feedinatorResults(T results) {
		FeedinatorInterfaceObject feedinatorObject = (FeedinatorInterfaceObject) results;
		if (feedinatorObject.id == PARSE_PHOTOS) {
			// A parse result carries the feed text as resultString; empty text skips loading the
			// page.
			String stories = feedinatorObject.resultString;
			try {
				if (!StringUtils.isNullOrEmpty(stories)) {
					// slideshow.html is read line by line from the slideshow cache folder, with
					// each newline kept.
					String filePath = FileUtils.getCacheDirectory(this,
							"slideshow", null, true, false).getPath();
					StringBuilder sb = new StringBuilder();
					sb.append(filePath);
					sb.append("/slideshow.html");
					try {
						FileReader fi = new FileReader(sb.toString());
						BufferedReader indexHtml = new BufferedReader(fi);
						StringBuilder htmlContent = new StringBuilder();

						while (true) {
							String indexLine = indexHtml.readLine();
							if (indexLine == null)
								break;
							htmlContent.append(indexLine).append('\n');
						}
						indexHtml.close();
						int index = htmlContent.indexOf("%%javascript%%");
						String setPosition = String.format(
								"slideshowPosition = %1$s;",
								mSlideshowPosition);

						if (index != -1) {
							// 14 is the length of %%javascript%%. The marker is replaced by the
							// feed text followed by the starting index, e.g. slideshowPosition =
							// 4;. Without the marker the page loads unchanged.
							htmlContent.replace(index, index + 14, stories
									+ setPosition);
						}
						// The base URL is the slideshow folder, so relative links in the page
						// resolve to files next to slideshow.html.
						getWebView().loadDataWithBaseURL(
								"file:///" + filePath + "/",
								htmlContent.toString(), "text/html", "UTF-8",
								null);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// The loading dialog is dismissed even when the feed text is empty or reading the
				// page failed.
				if (getProgressDialog() != null
						&& getProgressDialog().isShowing()) {
					getProgressDialog().dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (feedinatorObject.id == FETCH_FEED) {
			// A finished fetch is followed by a parse of the cached file, with this activity as
			// delegate.
			startFeedinatorFetch(mDirectory, mFileName, this, PARSE_PHOTOS,
					false);
		}
	}

}
