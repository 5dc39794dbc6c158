/*
 * Fetches one ads XML for the skin and the selected instance, parses each ad element into a row of
 * values plus the image URL it names, downloads every image into the ads cache folder, and only
 * then swaps the Ads table contents in one provider batch. The two lists the parser fills stay
 * index-aligned, and the download loop relies on that to pair each image URL with its row's file
 * name. Any exception along the way ends the task with false before the batch is applied.
 */
package com.obvavia.renegaderaces.asynctasks;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.advertisements.AdHandler;
import com.obvavia.renegaderaces.advertisements.AdType;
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
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/**
 * Downloads the ads of the selected instance and replaces the Ads rows with them. params[0] is the
 * skin, params[1] the URL template "&lt;CloudDirectory&gt;Ads/ads-%2$s[-test].xml", filled with the
 * skin and the selected instance id (0 when none), e.g. Ads/ads-1.xml:
 *
 * <pre>
 * &lt;ads&gt;
 *   &lt;ad id="1" instanceId="0" type="BANNER_BOTTOM" image="banner1.png" link="http://localhost:8765/" sortId="1" /&gt;
 *   &lt;ad id="2" instanceId="1" type="INTERSTITIAL" image="full1.png" link="" sortId="2" /&gt;
 * &lt;/ads&gt;
 * </pre>
 *
 * type is an advertisements.AdType name (stored as its code), image a URL relative to the XML's;
 * each image is fetched into &lt;cache&gt;/ads/&lt;file name&gt; and the Ads row keeps that file name.
 * When the file or an image can't be had, the rows stay as they were.
 */
public class UpdateAdsAsyncTask extends AsyncTask<String, Void, Boolean> {

	private static final String TAG = LogUtils.makeLogTag(UpdateAdsAsyncTask.class);

	@Override
	protected Boolean doInBackground(String... params) {
		Context ctx = EventApplication.getContext();
		String skin = params[0];
		// A stored -1 (no instance selected), or any other negative id, becomes 0, so both the URL
		// and the ads URI use instance 0; an id of 3 stays 3.
		long instanceId = Math.max(SeedPreferences.getSettings(ctx, skin).getLong("Selected_InstanceID", -1L), 0L);
		String url = String.format(params[1], skin, instanceId);
		try {
			final ArrayList<ContentValues> ads = new ArrayList<ContentValues>();
			final ArrayList<String> images = new ArrayList<String>();
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setContentHandler(new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts)
						throws SAXException {
					// A parser that is not namespace-aware may give an empty localName, so the
					// qualified name is the fallback.
					String name = localName.length() > 0 ? localName : qName;
					if (!name.equals("ad"))
						return;
					// An ad with no image attribute, or with a type that is missing or not an
					// AdType name, throws in this handler; the exception leaves parse and the
					// outer catch returns false, so one bad ad leaves every row unchanged.
					String image = atts.getValue("image");
					ContentValues cv = new ContentValues();
					// Without an id attribute the row is inserted with no _id value.
					if (atts.getValue("id") != null)
						cv.put("_id", Long.valueOf(atts.getValue("id")));
					cv.put("InstanceID", Long.valueOf(value(atts, "instanceId", "0")));
					cv.put("AdType", Integer.valueOf(AdType.valueOf(atts.getValue("type")).toInt()));
					// Only the last path segment is stored, so "img/banner1.png" becomes
					// "banner1.png"; a name without a slash is kept whole, because lastIndexOf
					// gives -1 and substring(0) returns all of it.
					cv.put("Image", image.substring(image.lastIndexOf('/') + 1));
					cv.put("Link", value(atts, "link", ""));
					cv.put("SortID", Integer.valueOf(value(atts, "sortId", "0")));
					ads.add(cv);
					images.add(image);
				}
			});
			HttpURLConnection connection = FileUtils.openUrl(url);
			try {
				// Parsing runs inside try/finally so the connection is released whether the parse
				// succeeds or throws.
				reader.parse(new InputSource(connection.getInputStream()));
			} finally {
				connection.disconnect();
			}

			File folder = FileUtils.getCacheDirectory(ctx, AdHandler.ADS_FOLDER, false, true);
			// All images are fetched before the table is touched, so a failed download throws out
			// of the try and the old rows remain; a cancel here also returns before any row
			// changes.
			for (int i = 0; i < images.size(); i++) {
				if (isCancelled())
					return false;
				// Each image is resolved against the XML's own URL: with the XML at
				// ".../Ads/ads-1.xml" and image "full1.png", the download comes from
				// ".../Ads/full1.png".
				FileUtils.download(new URL(new URL(url), images.get(i)).toString(),
						new File(folder, ads.get(i).getAsString("Image")), null);
			}

			Uri sqlUri = Uri.parse(String.format(ctx.getString(R.string.sql_uri), ctx.getPackageName()));
			Uri adsUri = Uri.parse(String.format(ctx.getString(R.string.ads_uri), ctx.getPackageName(), instanceId));
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			// The raw DELETE clears every Ads row, whatever its instance, and it comes first in
			// the same batch as the inserts, so the old set is replaced by the new one in a single
			// applyBatch call.
			operations.add(ContentProviderOperation.newUpdate(sqlUri).withValue("sql", "DELETE FROM Ads").build());
			for (ContentValues cv : ads)
				operations.add(ContentProviderOperation.newInsert(adsUri).withValues(cv).build());
			ctx.getContentResolver().applyBatch(ctx.getPackageName(), operations);
			return true;
		} catch (Exception e) {
			LogUtils.LOGW(TAG, "Ads not updated from " + url + ": " + e);
			return false;
		}
	}

	private static String value(Attributes atts, String name, String defValue) {
		String value = atts.getValue(name);
		return value == null ? defValue : value;
	}
}
