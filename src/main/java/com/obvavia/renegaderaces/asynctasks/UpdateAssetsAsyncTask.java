/*
 * Walks each asset folder recursively and copies every leaf file to the matching cache path unless
 * a file is already there, so repeated runs only fill in what is missing and never overwrite
 * existing files. The first IOException stops the whole walk and the task answers false; files
 * copied before it stay in place.
 */
package com.obvavia.renegaderaces.asynctasks;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * Puts the assets that ship with the app into the cache where the screens read them: the bundled
 * skins, assets "skins/&lt;skin&gt;/..." to &lt;cache&gt;/skins/&lt;skin&gt;/..., and the cached assets
 * "slideshow/..." to &lt;cache&gt;/slideshow/.... A file already in place is left as it is. The
 * params are not used. Gives false when a file could not be copied.
 */
public class UpdateAssetsAsyncTask extends AsyncTask<String, Void, Boolean> {

	private static final String TAG = LogUtils.makeLogTag(UpdateAssetsAsyncTask.class);
	private static final String[] FOLDERS = { "skins", "slideshow" };

	@Override
	public Boolean doInBackground(String... params) {
		Context ctx = EventApplication.getContext();
		try {
			for (String folder : FOLDERS)
				copy(ctx.getAssets(), folder, FileUtils.getCacheDirectory(ctx, folder, false, true));
			return true;
		} catch (IOException e) {
			LogUtils.LOGW(TAG, "Assets not copied: " + e);
			return false;
		}
	}

	/** Copies the asset folder (or file) path into target, leaving files that exist. */
	private void copy(AssetManager assets, String path, File target) throws IOException {
		// A cancel returns quietly at the next node and leaves the copy partly done.
		if (isCancelled())
			return;
		// AssetManager.list gives a folder's children and an empty array for a file, so a
		// non-empty list means recurse, and anything else is copied as a file.
		String[] children = assets.list(path);
		if (children != null && children.length > 0) {
			for (String child : children)
				copy(assets, path + "/" + child, new File(target, child));
			return;
		}
		if (target.exists())
			return;
		// Parent folders are created first because the mirrored subfolders do not exist on a first
		// run.
		target.getParentFile().mkdirs();
		FileUtils.save(assets.open(path), target, null);
	}
}
