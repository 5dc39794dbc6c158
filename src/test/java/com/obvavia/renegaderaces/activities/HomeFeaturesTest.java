/*
 * Checks the home screen's countdown, news ticker and weather widgets using feeds served from a
 * temporary folder. The test writes an RSS ticker feed and a weather XML into the folder and
 * serves it. It then reads CloudDirectory back so the ticker URL can point at the served file.
 * Three general flags are OR-ed into one setting to turn the widgets on. After launch the widgets'
 * texts are checked, and a tap on the weather overlay opens the weather dialog.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: countdown bar, news ticker and weather, from what the sync tasks fetch. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeaturesTest {

	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@Test
	public void showsCountdownTickerAndWeatherAndOpensTheWeatherDialog() throws Exception {
		Host.write(server, "Feeds/ticker.xml", "<rss version=\"2.0\"><channel><title>News</title>"
				+ "<item><title>Gates open at 8 AM</title><link>http://localhost/</link></item></channel></rss>");
		Host.write(server, "Feeds/weather.xml", "<weather><item id=\"1\" instanceId=\"1\" day=\"0\""
				+ " location=\"Austin, TX\" icon=\"sunny\" tempHigh=\"88 F\" tempLow=\"70 F\" summary=\"Sunny\""
				+ " detail=\"Sunny and hot.\" active=\"1\" /></weather>");
		Host.serve(server);
		// CloudDirectory is read after Host.serve, so it holds the served base URL, which ends in
		// a slash and takes the feed path appended to it.
		String cloud = Host.settings().getString("CloudDirectory", "");
		// CountDownDate is in seconds since the epoch: now plus 90061 = 86400 + 3600 + 60 + 1,
		// which is one day, one hour, one minute and one second ahead.
		Host.settings().edit().putInt("GeneralSettingsFlags", GeneralSettingsFlags.CountDownEnabled.getValue()
				| GeneralSettingsFlags.TickerEnabled.getValue() | GeneralSettingsFlags.WeatherEnabled.getValue())
				.putString("TickerUrl", cloud + "Feeds/ticker.xml")
				.putLong("CountDownDate", System.currentTimeMillis() / 1000 + 90061).commit();

		MainActivity activity = Host.launch().get();
		FrameLayout countdown = (FrameLayout) activity.findViewById(R.id.main_countdown_timer_layout);
		// Only the prefix up to the tens of seconds is compared. Launching and settling take time,
		// so the last seconds digit may already read 0 instead of 1.
		assertTrue(((TextView) countdown.getChildAt(0)).getText().toString().startsWith("1 day 01:01:0"));
		assertEquals("Gates open at 8 AM", ((TextView) activity.findViewById(R.id.ticker_text)).getText().toString());
		// The served tempHigh "88 F" and tempLow "70 F" are expected to appear combined as "88/70
		// F".
		assertEquals("88/70 F", ((TextView) activity.findViewById(R.id.weather_temperature_label)).getText().toString());
		assertEquals("Austin, TX", ((TextView) activity.findViewById(R.id.weather_city_label)).getText().toString());

		activity.findViewById(R.id.weather_overlay_layout).performClick();
		// settle runs after the click so the dialog fragment's transaction has completed before
		// the fragment is looked up by its tag.
		Host.settle();
		DialogFragment weather = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("weather_fragment");
		assertTrue(weather.getDialog().isShowing());
	}
}
