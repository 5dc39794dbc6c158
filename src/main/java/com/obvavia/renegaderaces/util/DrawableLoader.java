/*
 * Sets image views either from skin files or from web images downloaded into the cache. A name
 * without "://" is read straight from <cache>/skins/<skin>; a web address is shown from its
 * MD5-named file in <cache>/images when that exists, and is otherwise fetched by an AsyncTask on
 * the thread pool. mWaiting maps each view to the address it waits for, and onPostExecute sets the
 * image only while that entry still matches. onPostExecute touches this plain map on the main
 * thread, so load and reset belong on the main thread too.
 */
package com.obvavia.renegaderaces.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts images into image views without holding up the screen: a web address is downloaded once
 * into &lt;cache&gt;/images (named by its MD5) and shown when it is there; any other name is a
 * file of the skin. A view shows only the image it was last given, however the downloads finish.
 */
public class DrawableLoader {

	private static final String TAG = LogUtils.makeLogTag(DrawableLoader.class);

	private final Context mContext;
	private final String mSkin;
	/**
	 * Weak keys let views that are gone drop out of the map without a reset.
	 */
	private final Map<ImageView, String> mWaiting = new WeakHashMap<ImageView, String>();

	public DrawableLoader(Context context, String skin) {
		mContext = context.getApplicationContext();
		mSkin = skin;
	}

	/** Shows the image of source (a web address or a skin file name) in the view. */
	public void load(final String source, final ImageView view) {
		if (!source.contains("://")) {
			// Dropping the entry keeps an older download for this view from replacing the new
			// image when it finishes.
			mWaiting.remove(view);
			File file = new File(new File(FileUtils.getCacheDirectory(mContext, "skins", false), mSkin), source);
			view.setImageDrawable(new BitmapDrawable(mContext.getResources(), file.getPath()));
			return;
		}
		final File file = new File(FileUtils.getCacheDirectory(mContext, "images", false, true),
				SeedUtils.MD5_Hash(source));
		if (file.exists()) {
			mWaiting.remove(view);
			view.setImageDrawable(new BitmapDrawable(mContext.getResources(), file.getPath()));
			return;
		}
		// Clears the previous picture so the view shows nothing while it waits.
		view.setImageDrawable(null);
		mWaiting.put(view, source);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The task is passed in so that cancelling it stops the copy; after a reset
					// the download still completes and its file is found by the next load.
					FileUtils.download(source, file, this);
					return true;
				} catch (Exception e) {
					LogUtils.LOGW(TAG, source + " not loaded: " + e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean loaded) {
				if (loaded && source.equals(mWaiting.get(view))) {
					mWaiting.remove(view);
					view.setImageDrawable(new BitmapDrawable(mContext.getResources(), file.getPath()));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Forgets the views waiting for images: downloads under way are no longer shown. */
	public void reset() {
		mWaiting.clear();
	}
}
