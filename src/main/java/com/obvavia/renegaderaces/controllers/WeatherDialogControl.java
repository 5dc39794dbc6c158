/*
 * Every public constructor ends in the private one, which stores only the instance id, the skin
 * path pattern and the time zone in the fragment arguments. The rows and settings are held in
 * fields, which stay null after re-creation through the empty constructor. onCreateDialog fills
 * whichever of those is null: the settings from the selected skin, and the rows from the provider
 * for the stored instance id. It then builds the list over the skin's list background.
 * WeatherAdapter turns each row's day offset into a weekday name and its icon name into a cached
 * file.
 */
package com.obvavia.renegaderaces.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.xml.WeatherXMLHandler;
import com.obvavia.renegaderaces.xml.WeatherXMLHandler.WeatherDataItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The weather of an instance, one row per day: the day's name, its cached icon
 * (<cache>/weather/<Icon>_icon.png), high/low and summary. Built from the rows a caller already
 * holds, or from the instance's WeatherItems rows read through the provider. Days count from 0
 * (today) in the instance's time zone.
 */
public class WeatherDialogControl extends DialogFragment {

	private static final String ARG_INSTANCE_ID = "instance_id";
	private static final String ARG_SKIN_PATH = "skin_path";
	private static final String ARG_TIME_ZONE = "time_zone";

	private Vector<WeatherDataItem> mItems;
	private SeedPreferences mSettings;

	/** For re-creation by the framework: the rows are read again for the stored instance. */
	public WeatherDialogControl() {
	}

	/** Reads the instance's rows through the provider's weather_uri. */
	public WeatherDialogControl(Context context, long instanceId, SeedPreferences settings, String skinName,
			String timeZoneId) {
		// The pattern keeps %1$s for a file name, which onCreateDialog fills with back_list.png.
		this(instanceId, settings, FileUtils.getCacheDirectory(context, "skins", false, true).getPath() + "/"
				+ skinName + "/%1$s", timeZoneId);
	}

	/** Shows the given rows; skinPath is the "<cache>/skins/<skin>/%1$s" pattern. */
	public WeatherDialogControl(Activity activity, Vector<WeatherDataItem> items, SeedPreferences settings,
			String skinPath, String timeZoneId) {
		// The instance id comes from the first row, so a re-created fragment can read the same
		// instance's rows. A null or empty list, or an id that isn't a number, gives -1.
		this(items != null && !items.isEmpty() ? parseLong(items.get(0).getInstanceId(), -1L) : -1L, settings,
				skinPath, timeZoneId);
		// Set after this(...) returns, because that call has to come first in the constructor.
		mItems = items;
	}

	private WeatherDialogControl(long instanceId, SeedPreferences settings, String skinPath, String timeZoneId) {
		mSettings = settings;
		Bundle args = new Bundle();
		args.putLong(ARG_INSTANCE_ID, instanceId);
		args.putString(ARG_SKIN_PATH, skinPath);
		args.putString(ARG_TIME_ZONE, timeZoneId);
		// Only the arguments bundle survives re-creation by the framework, so everything needed to
		// rebuild the dialog goes here rather than into fields.
		setArguments(args);
	}

	private static long parseLong(String value, long defaultValue) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			// Used for both ids and day offsets: a null or non-numeric string gives the default
			// instead of throwing.
			return defaultValue;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		final Bundle args = getArguments();
		// The settings are set only by the constructors, so a re-created fragment loads them again
		// from the selected skin.
		if (mSettings == null) {
			mSettings = SeedPreferences.getSettings(activity, SeedPreferences.getSelectedSkin(activity));
		}
		if (mItems == null) {
			// When the stored id is -1, the URI is formatted with -1.
			mItems = loadItems(activity, args.getLong(ARG_INSTANCE_ID, -1L));
		}

		final View view = activity.getLayoutInflater().inflate(R.layout.weather_dialog, null);
		final ListView list = (ListView) view.findViewById(R.id.weather_dialog_list);
		// String.format fills %1$s, so ".../skins/dark/%1$s" becomes
		// ".../skins/dark/back_list.png".
		final File back = new File(String.format(args.getString(ARG_SKIN_PATH), "back_list.png"));
		if (back.exists()) {
			list.setBackgroundDrawable(new BitmapDrawable(getResources(), back.getPath()));
		}
		// The adapter is built over mItems, so the rows must be loaded before this line.
		list.setAdapter(new WeatherAdapter(activity, args.getString(ARG_TIME_ZONE)));

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The title is the first row's location; with no rows the list stays empty and the message
		// says so.
		if (!mItems.isEmpty()) {
			builder.setTitle(mItems.get(0).getLocation());
		} else {
			builder.setTitle(R.string.weather_dialog_title);
			builder.setMessage(R.string.weather_dialog_empty);
		}
		return builder.setView(view).setPositiveButton(R.string.weather_dialog_close, null).create();
	}

	/** The instance's WeatherItems rows in day order. */
	private static Vector<WeatherDataItem> loadItems(Context context, long instanceId) {
		// Returned empty rather than null when the query gives no cursor, so callers can rely on
		// isEmpty.
		final Vector<WeatherDataItem> items = new Vector<WeatherDataItem>();
		final Uri uri = Uri.parse(String.format(context.getString(R.string.weather_uri), context.getPackageName(),
				instanceId));
		final Cursor c = context.getContentResolver().query(uri,
				context.getResources().getStringArray(R.array.weather_projection), null, null,
				context.getString(R.string.weather_sort));
		if (c == null) {
			return items;
		}
		final WeatherXMLHandler handler = new WeatherXMLHandler();
		while (c.moveToNext()) {
			// Columns are looked up by name, so R.array.weather_projection must include every one
			// of these names. WeatherDataItem is an inner class of WeatherXMLHandler, so a handler
			// instance is needed to create it.
			items.add(handler.new WeatherDataItem(c.getString(c.getColumnIndex("ID")),
					c.getString(c.getColumnIndex("InstanceID")), c.getString(c.getColumnIndex("Day")),
					c.getString(c.getColumnIndex("Location")), c.getString(c.getColumnIndex("ImageURL")),
					c.getString(c.getColumnIndex("Icon")), c.getString(c.getColumnIndex("SkyIcon")),
					c.getString(c.getColumnIndex("TempHigh")), c.getString(c.getColumnIndex("TempLow")),
					c.getString(c.getColumnIndex("Precipitation")), c.getString(c.getColumnIndex("HeatIndex")),
					c.getString(c.getColumnIndex("WindChill")), c.getString(c.getColumnIndex("Summary")),
					c.getString(c.getColumnIndex("Detail")), c.getString(c.getColumnIndex("Active"))));
		}
		c.close();
		return items;
	}

	private class WeatherAdapter extends ArrayAdapter<WeatherDataItem> {
		/**
		 * "EEEE" gives the full weekday name in the device language.
		 */
		private final SimpleDateFormat mDayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
		private final TimeZone mTimeZone;
		private final String mWeatherDir;
		private final String mTextColor;

		WeatherAdapter(Activity activity, String timeZoneId) {
			super(activity, 0, mItems);
			// A null id falls back to the device's zone; an id TimeZone does not know gives GMT.
			mTimeZone = TimeZone.getTimeZone(timeZoneId != null ? timeZoneId : TimeZone.getDefault().getID());
			mDayFormat.setTimeZone(mTimeZone);
			mWeatherDir = FileUtils.getCacheDirectory(activity, true).getPath() + "/weather/";
			// The skin's text colour when it sets one, otherwise the dialog theme's
			mTextColor = mSettings.getString("TextColor", null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and every field below is set again so no value from
			// another day stays.
			final View row = convertView != null ? convertView
					: ((Activity) getContext()).getLayoutInflater().inflate(R.layout.weather_dialog_item, parent,
							false);
			final WeatherDataItem item = getItem(position);

			final TextView day = (TextView) row.findViewById(R.id.weather_item_day);
			final Calendar cal = Calendar.getInstance(mTimeZone);
			// Day 0 is today in the instance's zone. If it is Monday there, a Day of "2" shows
			// Wednesday; a non-numeric Day shows today.
			cal.add(Calendar.DAY_OF_YEAR, (int) parseLong(item.getDay(), 0L));
			day.setText(mDayFormat.format(cal.getTime()));

			final ImageView icon = (ImageView) row.findViewById(R.id.weather_item_icon);
			final File iconFile = new File(mWeatherDir + item.getIcon() + "_icon.png");
			// With no cached icon the image is cleared, so a recycled row does not keep the
			// previous day's icon.
			icon.setImageDrawable(iconFile.exists() ? new BitmapDrawable(getContext().getResources(),
					iconFile.getPath()) : null);

			final TextView temps = (TextView) row.findViewById(R.id.weather_item_temps);
			temps.setText(item.getTempHigh() + "/" + item.getTempLow());

			final TextView summary = (TextView) row.findViewById(R.id.weather_item_summary);
			summary.setText(item.getSummary());

			if (mTextColor != null) {
				// The colour setting is parsed again for every row that is shown.
				final int color = ColorUtils.parseColorSetting(mTextColor);
				day.setTextColor(color);
				temps.setTextColor(color);
				summary.setTextColor(color);
			}
			return row;
		}
	}
}
