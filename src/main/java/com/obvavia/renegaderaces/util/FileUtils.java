/*
 * File and network helpers behind the skin and image caches. Every cache path hangs off the app's
 * internal cache folder. Downloads run connect, then openUrl (which requires HTTP 200), then
 * download, then save. save streams through copy into a ".part" file and renames it, so the target
 * name appears only after the copy has finished. copy checks the caller's AsyncTask between
 * chunks, so a cancelled task ends with an IOException.
 */
package com.obvavia.renegaderaces.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

	/** The app's cache folder (the same whether or not external storage is preferred). */
	public static File getCacheDirectory(Context ctx, boolean preferExternal) {
		// preferExternal has no effect here; the result is always Context.getCacheDir().
		return ctx.getCacheDir();
	}

	public static File getCacheDirectory(Context ctx, String subFolder, boolean preferExternal) {
		return getCacheDirectory(ctx, subFolder, preferExternal, false);
	}

	public static File getCacheDirectory(Context ctx, String subFolder, boolean preferExternal, boolean create) {
		File dir = new File(getCacheDirectory(ctx, preferExternal), subFolder);
		// Without create the path is only built, not made on disk.
		if (create)
			dir.mkdirs();
		return dir;
	}

	/** <cache>/<subFolder>/<directory> (directory may be null). */
	public static File getCacheDirectory(Context ctx, String subFolder, String directory, boolean preferExternal,
			boolean create) {
		File dir = getCacheDirectory(ctx, subFolder, preferExternal, create);
		if (directory != null)
			dir = new File(dir, directory);
		if (create)
			dir.mkdirs();
		return dir;
	}

	/** <cache>/<subFolder>/<clientEventId>/<directory>: where an event's feed files are kept. */
	public static File getFeedCacheDirectory(Context ctx, int clientEventId, String subFolder, String directory,
			boolean preferExternal, boolean create) {
		// For clientEventId 5 and directory "logos" the path is <cache>/<subFolder>/5/logos.
		File dir = new File(getCacheDirectory(ctx, subFolder, preferExternal, create),
				clientEventId + File.separator + directory);
		if (create)
			dir.mkdirs();
		return dir;
	}

	/** Whether the selected skin's images are in place. */
	public static boolean checkSkin(Context ctx) {
		File skin = new File(getCacheDirectory(ctx, "skins", false), SeedPreferences.getSelectedSkin(ctx));
		// File.list() returns null when the folder is missing or not a directory, so that case and
		// an empty folder both count as no skin.
		String[] files = skin.list();
		return files != null && files.length > 0;
	}

	/** A skin image of the selected skin, or null when the file is missing. */
	public static Drawable getDrawable(Context ctx, String fileName) {
		File file = new File(new File(getCacheDirectory(ctx, "skins", false), SeedPreferences.getSelectedSkin(ctx)),
				fileName);
		if (!file.exists())
			return null;
		return new BitmapDrawable(ctx.getResources(), file.getPath());
	}

	public static boolean deleteFileOrDirectory(File file) {
		// listFiles() is null for a plain file, which ends the recursion. Children go first
		// because File.delete() removes only empty directories, and the result reports only the
		// top item.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteFileOrDirectory(child);
		}
		return file.delete();
	}

	public static boolean isInstalledOnSDCard(Context ctx) {
		return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
	}

	public static String loadFile(String path, Context ctx) throws IOException {
		// ctx is not used; the whole file is read as UTF-8 text and the stream is closed by
		// readStream.
		return readStream(new FileInputStream(path));
	}

	public static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out, null);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** Copies in to out; when task (may be null) is cancelled meanwhile, stops with an IOException. */
	public static void copy(InputStream in, OutputStream out, AsyncTask<?, ?, ?> task) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			// Cancellation is checked after each read and before that chunk is written, so a
			// cancel takes effect within one 8 KB chunk.
			if (task != null && task.isCancelled())
				throw new IOException("cancelled");
			out.write(buffer, 0, n);
		}
	}

	/** A connection to url with the app's timeouts, not connected yet. */
	public static HttpURLConnection connect(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// The timeouts are in milliseconds: 15 s to connect and 30 s for each read.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		return connection;
	}

	/** A connection to url that answered HTTP 200 (else an IOException); the caller disconnects it. */
	public static HttpURLConnection openUrl(String url) throws IOException {
		HttpURLConnection connection = connect(url);
		// getResponseCode() opens the connection and sends the request, so network errors surface
		// here as IOException.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		return connection;
	}

	/** Downloads url into target, see save(). */
	public static void download(String url, File target, AsyncTask<?, ?, ?> task) throws IOException {
		HttpURLConnection connection = openUrl(url);
		try {
			save(connection.getInputStream(), target, task);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Writes in (closed after) to target through target + ".part", renamed when complete: on failure,
	 * or when task (may be null) is cancelled, target stays as it was.
	 */
	public static void save(InputStream in, File target, AsyncTask<?, ?, ?> task) throws IOException {
		// The partial file sits next to target, e.g. a.png.part, so the rename stays within one
		// folder.
		File part = new File(target.getPath() + ".part");
		try {
			OutputStream out = new FileOutputStream(part);
			try {
				copy(in, out, task);
			} finally {
				out.close();
			}
			// renameTo reports failure only by returning false, so it is turned into an
			// IOException to reach the cleanup below.
			if (!part.renameTo(target))
				throw new IOException("cannot write " + target);
		} catch (IOException e) {
			// Any failure, a cancel included, removes the partial file and is rethrown; target is
			// untouched because only the rename writes it.
			part.delete();
			throw e;
		} finally {
			in.close();
		}
	}
}
