/*
 * Parses the weather XML with WeatherXMLHandler, rewrites the weather rows for the selected
 * instance in one provider batch, and then downloads the icons as a second, separate stage. A
 * failure in the first stage returns false with the table unchanged. A failure in the second is
 * logged per icon and only makes the result false; the new rows stay. The parsed item list is read
 * twice, once for the rows and once for the icons.
 */
package com.obvavia.renegaderaces.asynctasks;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.LogUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.StringUtils;
import com.obvavia.renegaderaces.xml.WeatherXMLHandler;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/**
 * Downloads the weather feed (params[0], the URL of weather.xml; format in WeatherXMLHandler),
 * replaces the WeatherItems rows with its items in one batch through the provider, and fetches
 * each item's icon into &lt;cache&gt;/weather/&lt;Icon&gt;_icon.png. Gives true when all of that
 * worked; when the feed can't be had or read, the rows stay as they were.
 */
public class UpdateWeatherAsyncTask extends AsyncTask<String, Void, Boolean> {

	private static final String TAG = LogUtils.makeLogTag(UpdateWeatherAsyncTask.class);

	@Override
	protected Boolean doInBackground(String... params) {
		Context ctx = EventApplication.getContext();
		WeatherXMLHandler handler = new WeatherXMLHandler();
		try {
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			HttpURLConnection connection = FileUtils.openUrl(params[0]);
			try {
				// The connection is closed in finally whether the parse succeeds or throws.
				reader.parse(new InputSource(connection.getInputStream()));
			} finally {
				connection.disconnect();
			}

			// This is the selected skin's Selected_InstanceID, -1 when none is set; it is clamped
			// to 0 just below, so the URI never carries a negative id.
			long instanceId = SeedPreferences.getSettings(ctx, SeedPreferences.getSelectedSkin(ctx))
					.getLong("Selected_InstanceID", -1L);
			Uri uri = Uri.parse(String.format(ctx.getString(R.string.weather_uri), ctx.getPackageName(),
					Math.max(instanceId, 0L)));

			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			// The delete uses the same URI as the inserts and carries no selection.
			operations.add(ContentProviderOperation.newDelete(uri).build());
			// Each item's fields are copied one to one into its row; the numeric ones are boxed as
			// Integer and the rest are passed as the handler gives them.
			for (WeatherXMLHandler.WeatherDataItem item : handler.getParsedData()) {
				ContentValues cv = new ContentValues();
				cv.put("ID", Integer.valueOf(item.getId()));
				cv.put("InstanceID", Integer.valueOf(item.getInstanceId()));
				cv.put("Day", Integer.valueOf(item.getDay()));
				cv.put("Location", item.getLocation());
				cv.put("ImageURL", item.getImageURL());
				cv.put("Icon", item.getIcon());
				cv.put("SkyIcon", item.getSkyIcon());
				cv.put("TempHigh", item.getTempHigh());
				cv.put("TempLow", item.getTempLow());
				cv.put("Precipitation", item.getPrecipitation());
				cv.put("HeatIndex", item.getHeatIndex());
				cv.put("WindChill", item.getWindChill());
				cv.put("Summary", item.getSummary());
				cv.put("Detail", item.getDetail());
				cv.put("Active", Integer.valueOf(item.getActive()));
				operations.add(ContentProviderOperation.newInsert(uri).withValues(cv).build());
			}
			ctx.getContentResolver().applyBatch(ctx.getPackageName(), operations);
		} catch (Exception e) {
			LogUtils.LOGW(TAG, "Weather not updated from " + params[0] + ": " + e);
			return false;
		}

		// The icon stage starts only after the rows are committed, so a bad icon never undoes
		// them.
		boolean iconsLoaded = true;
		File weatherDir = new File(FileUtils.getCacheDirectory(ctx, true), "weather");
		weatherDir.mkdirs();
		for (WeatherXMLHandler.WeatherDataItem item : handler.getParsedData()) {
			// A cancel stops the icon loop early, and the result reflects only the failures seen
			// so far, so a cancelled run can answer true.
			if (isCancelled())
				break;
			// Items missing either the image URL or the icon name are skipped and count as neither
			// loaded nor failed.
			if (StringUtils.isNullOrEmpty(item.getImageURL()) || StringUtils.isNullOrEmpty(item.getIcon()))
				continue;
			try {
				// The file name is the icon name plus "_icon.png", so an Icon of "rain" is saved
				// as rain_icon.png.
				FileUtils.download(item.getImageURL(), new File(weatherDir, item.getIcon() + "_icon.png"), null);
			} catch (Exception e) {
				LogUtils.LOGW(TAG, "Weather icon not loaded from " + item.getImageURL() + ": " + e);
				iconsLoaded = false;
			}
		}
		return iconsLoaded;
	}
}
