/*
 * Builds a weather row in code: an icon, then a column with the temperature over the location,
 * both coloured from WeatherSummaryTextColor. The caller fills it through setBackgroundImage,
 * setTemperature and setLocation; the view loads no data itself. A tap opens a new
 * WeatherDialogControl for the instance id and time zone read at the moment of the tap.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.controllers.WeatherDialogControl;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;

/**
 * Weather row at the top of the side menu: the cached icon of the day
 * (<cache>/weather/<Icon>_icon.png), "high/low" and the location. A tap shows the selected
 * instance's weather dialog.
 */
public class MenuSliderWeatherView extends LinearLayout {

	private final ImageView mIcon;
	private final TextView mTemperature;
	private final TextView mLocation;

	public MenuSliderWeatherView(final Context context, final SeedPreferences settings, final FragmentManager fragmentManager) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The same padding is used around the row and for the gap between the icon and the labels.
		final int padding = SeedUtils.getScaledPixels(8, context);
		setPadding(padding, padding, padding, padding);

		final int textColor = ColorUtils.parseColorSetting(settings.getString("WeatherSummaryTextColor", "#ffffffff"));
		final int iconSize = SeedUtils.getScaledPixels(40, context);
		mIcon = new ImageView(context);
		// The icon is a fixed square of 40 scaled pixels, whatever size the bitmap has.
		addView(mIcon, new LayoutParams(iconSize, iconSize));

		final LinearLayout labels = new LinearLayout(context);
		labels.setOrientation(VERTICAL);
		labels.setPadding(padding, 0, 0, 0);
		mTemperature = new TextView(context);
		mTemperature.setTextColor(textColor);
		mTemperature.setTextSize(16);
		labels.addView(mTemperature);
		mLocation = new TextView(context);
		mLocation.setTextColor(textColor);
		mLocation.setTextSize(12);
		labels.addView(mLocation);
		addView(labels);

		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings are read inside onClick, so each tap uses the instance selected at
				// that moment; every tap shows a new dialog under the tag "weather_fragment".
				new WeatherDialogControl(getContext(), Instance.getSelectedInstanceId(settings), settings,
						SeedPreferences.getSelectedSkin(getContext()), Instance.getSelectedInstanceTimeZone(settings))
						.show(fragmentManager, "weather_fragment");
			}
		});
	}

	/** iconName is a WeatherItems.Icon value. */
	public void setBackgroundImage(final String iconName) {
		// The view only reads this path and never fetches the file, so the icon must already be
		// written to the cache for it to show.
		final String path = String.format("%1$s/weather/%2$s_icon.png",
				FileUtils.getCacheDirectory(getContext(), true).getPath(), iconName);
		mIcon.setImageDrawable(new BitmapDrawable(getResources(), path));
	}

	public void setTemperature(final String temperature) {
		mTemperature.setText(temperature);
	}

	public void setLocation(final String location) {
		mLocation.setText(location);
	}
}
