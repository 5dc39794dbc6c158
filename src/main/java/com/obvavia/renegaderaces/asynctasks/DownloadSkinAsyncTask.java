/*
 * Streams the zip into the skins cache, unpacks each entry under the skin's folder, copies out the
 * database, and deletes the zip whatever the outcome. The subfolder name comes from the URL's file
 * name, so the zip's root folder, the unpack folder and the database name must all agree with it.
 * Cancellation is checked for every buffer and every entry, and gives false.
 */
package com.obvavia.renegaderaces.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a child skin, params[0] = "&lt;CloudDirectory&gt;Skins/&lt;sub&gt;_android_&lt;density&gt;.zip",
 * reporting progress 0-100 while downloading and -1 for the copy phase. The zip's files are unpacked
 * into &lt;cache&gt;/skins/&lt;sub&gt;/ and its &lt;sub&gt;.sqlite is copied to the database path
 * &lt;sub&gt;.sqlite, where the provider opens the child's database. Gives false when the zip can't be
 * had or read.
 */
public class DownloadSkinAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private static final String TAG = LogUtils.makeLogTag(DownloadSkinAsyncTask.class);

	@Override
	protected Boolean doInBackground(String... params) {
		Context ctx = EventApplication.getContext();
		String url = params[0];
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		int marker = fileName.lastIndexOf("_android_");
		// For example, "race5_android_xhdpi.zip" gives "race5"; a name without the marker just
		// loses ".zip".
		String subFolder = marker > 0 ? fileName.substring(0, marker) : fileName.replace(".zip", "");

		File skinsDir = FileUtils.getCacheDirectory(ctx, "skins", false, true);
		File zip = new File(skinsDir, subFolder + ".zip");
		try {
			HttpURLConnection connection = FileUtils.openUrl(url);
			try {
				// This is -1 when the server sends no length, and then only 0 and 100 are
				// reported.
				int length = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(zip);
				try {
					byte[] buffer = new byte[8192];
					long total = 0;
					int n;
					publishProgress(0);
					while ((n = in.read(buffer)) != -1) {
						if (isCancelled())
							return false;
						out.write(buffer, 0, n);
						total += n;
						if (length > 0)
							publishProgress((int) (total * 100 / length));
					}
					publishProgress(100);
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}

			publishProgress(-1);
			File skinDir = new File(skinsDir, subFolder);
			skinDir.mkdirs();
			String dbName = subFolder + ".sqlite";
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zip));
			try {
				ZipEntry entry;
				while ((entry = zin.getNextEntry()) != null) {
					if (isCancelled())
						return false;
					String name = entry.getName();
					// Entries inside a top-level folder named after the skin are lifted out of it,
					// for example race5/images/a.png becomes images/a.png.
					if (name.startsWith(subFolder + "/"))
						name = name.substring(subFolder.length() + 1);
					File target = new File(skinDir, name);
					// Entries whose resolved path lands outside skinDir, such as names containing
					// "../", are skipped.
					if (!target.getCanonicalPath().startsWith(skinDir.getCanonicalPath() + File.separator))
						continue;
					if (entry.isDirectory()) {
						target.mkdirs();
						continue;
					}
					target.getParentFile().mkdirs();
					// The zip stream stays open so that the next entry can still be read.
					copy(zin, target);
					if (name.equals(dbName)) {
						File db = ctx.getDatabasePath(dbName);
						db.getParentFile().mkdirs();
						// The database is copied from the unpacked file, because the first copy
						// has already consumed this entry of the zip stream.
						copy(new FileInputStream(target), db);
					}
				}
			} finally {
				zin.close();
			}
			return true;
		} catch (Exception e) {
			LogUtils.LOGW(TAG, "Skin not downloaded from " + url + ": " + e);
			return false;
		} finally {
			// The zip is only a staging file, so it is deleted on success, failure and cancel
			// alike.
			zip.delete();
		}
	}

	private static void copy(InputStream in, File target) throws IOException {
		OutputStream out = new FileOutputStream(target);
		try {
			FileUtils.copy(in, out, null);
		} finally {
			out.close();
			// Closing a ZipInputStream would end the whole archive, so only other streams are
			// closed here.
			if (!(in instanceof ZipInputStream))
				in.close();
		}
	}
}
