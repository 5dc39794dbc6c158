/*
 * Runs off the UI thread and first checks that the skin is the client's own. A SAX handler reads
 * the update XML and keeps the text of the last Version and File elements. When that version is
 * newer than the one held, the task downloads the file into the databases folder, and only then
 * records the version and reloads the settings. Any exception along the way is logged and gives
 * false, leaving the held version as it was.
 */
package com.obvavia.renegaderaces.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.LogUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

/**
 * Updates the client's database from the content server. params[0] is the skin, params[1] the URL
 * template "&lt;CloudDirectory&gt;Updates/%1$s-%2$s[-test].xml", filled with the skin and the app's
 * versionCode, e.g. Updates/renegaderaces-1.xml:
 *
 * <pre>
 * &lt;DatabaseUpdate&gt;
 *   &lt;Version&gt;2&lt;/Version&gt;
 *   &lt;File&gt;renegaderaces_2.sqlite&lt;/File&gt;
 * &lt;/DatabaseUpdate&gt;
 * </pre>
 *
 * File is a URL relative to the XML's. When Version is above the database version held
 * (EventApplication.getDatabaseVersion, -100 for the bundled one), the file is downloaded as the
 * database "&lt;skin&gt;_&lt;Version&gt;.sqlite", the version is recorded (the provider opens that file
 * from then on) and the skin's settings are reloaded from it. Gives true when a new version was
 * put in place. Only the client's own database is versioned: a child skin's comes in its zip.
 */
public class DBUpdateAsyncTask extends AsyncTask<String, Void, Boolean> {

	private static final String TAG = LogUtils.makeLogTag(DBUpdateAsyncTask.class);

	@Override
	protected Boolean doInBackground(String... params) {
		Context ctx = EventApplication.getContext();
		String skin = params[0];
		if (!skin.equals(EventApplication.getClientEventID()))
			return false;

		// Declared outside the try so the warning can name the URL; it is still null if the
		// package lookup fails.
		String url = null;
		try {
			int appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			url = String.format(params[1], skin, appVersion);

			// One-element arrays let the anonymous handler pass its results out. MIN_VALUE means
			// no Version element was seen, and that value can never beat the held version.
			final int[] version = { Integer.MIN_VALUE };
			final String[] file = { null };
			final StringBuilder text = new StringBuilder();
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setContentHandler(new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts)
						throws SAXException {
					// The text is reset at every start tag, so endElement sees only the text since
					// the last tag opened, which for a leaf element like Version is its whole
					// content.
					text.setLength(0);
				}

				@Override
				public void characters(char[] ch, int start, int length) throws SAXException {
					text.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					// A parser that is not namespace-aware may leave localName empty and put the
					// name in qName.
					String name = localName.length() > 0 ? localName : qName;
					if (name.equals("Version"))
						version[0] = Integer.parseInt(text.toString().trim());
					else if (name.equals("File"))
						file[0] = text.toString().trim();
				}
			});
			HttpURLConnection connection = FileUtils.openUrl(url);
			try {
				reader.parse(new InputSource(connection.getInputStream()));
			} finally {
				connection.disconnect();
			}

			// There is nothing to do when there is no File element, or when the version is not
			// above the one held; for example, 2 when 2 is already held.
			if (file[0] == null || version[0] <= EventApplication.getDatabaseVersion(ctx))
				return false;

			File db = ctx.getDatabasePath(skin + "_" + version[0] + ".sqlite");
			// The databases folder may not exist yet.
			db.getParentFile().mkdirs();
			// Resolving against the XML's own URL makes a relative File, such as
			// renegaderaces_2.sqlite, sit beside the XML; an absolute URL is kept as it is.
			FileUtils.download(new URL(new URL(url), file[0]).toString(), db, this);

			// Reached only when download returns without throwing, so a failed download leaves the
			// old version recorded.
			EventApplication.setDatabaseVersion(ctx, version[0]);
			SeedPreferences.loadSettings(ctx, skin);
			return true;
		} catch (Exception e) {
			LogUtils.LOGW(TAG, "Database not updated from " + url + ": " + e);
			return false;
		}
	}
}
