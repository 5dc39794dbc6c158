/*
 * Checks that the home screen's ads appear and then go away once their set time runs out. Before
 * each test, serveAds writes an ad list into the temporary folder and copies an image beside it.
 * Host.serve then serves that folder and points CloudDirectory at it. Both durations are also set.
 * Each test turns on one kind of ad for the main screen, launches the home activity, confirms the
 * ad is present, and then advances the main looper's clock past the duration.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.AdDisplayFlags;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Job 8: the home screen's banner and interstitial ads show and close after their durations. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdsTest {

	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@Before
	public void serveAds() throws Exception {
		serveAds(server);
		// Both durations are 2, and the tests idle 5 and 3 seconds, so each ad's time has passed
		// by the time they check.
		Host.settings().edit().putInt("BannerAdDuration", 2).putInt("InterstitialAdDuration", 2).commit();
	}

	/** Serves a banner and an interstitial for the first instance, and points the app at them. */
	static void serveAds(TemporaryFolder server) throws Exception {
		// The banner has no instanceId, while the interstitial is tied to instance 1; both point
		// at the same image path under Ads/images.
		Host.write(server, "Ads/ads-1.xml", "<ads><ad id=\"1\" type=\"BANNER_BOTTOM\" image=\"images/ad.png\" />"
				+ "<ad id=\"2\" instanceId=\"1\" type=\"INTERSTITIAL\" image=\"images/ad.png\" /></ads>");
		// The images folder must exist before the copy, because Files.copy does not create missing
		// parent directories and would throw.
		new File(server.getRoot(), "Ads/images").mkdir();
		Files.copy(new File("stubs/content/Ads/images/banner_bolt.png").toPath(),
				new File(server.getRoot(), "Ads/images/ad.png").toPath());
		Host.serve(server);
	}

	@Test
	public void aBannerShowsAndCloses() {
		// Only the Main flag is set in AdsEnabledFor, so banners are enabled for the home screen
		// alone.
		Host.settings().edit().putInt("AdsEnabledFor", AdDisplayFlags.Main.getValue()).commit();
		MainActivity activity = Host.launch().get();
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.main_banner_ad_container);
		assertEquals(1, banner.getChildCount());
		// idleFor moves the main looper's clock 5 seconds on and runs every task that comes due,
		// so a removal posted with the 2-second delay has run before the count is checked again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void anInterstitialShowsAndCloses() {
		Host.settings().edit().putInt("InterstitialsEnabledFor", AdDisplayFlags.Main.getValue()).commit();
		MainActivity activity = Host.launch().get();
		// The fragment is looked up by its tag; if no interstitial was shown the lookup gives null
		// and the next line fails with an exception rather than an assertion.
		DialogFragment ad = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("interstitial");
		assertTrue(ad.getDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// isAdded being false means the dialog fragment was dismissed and removed from the
		// manager, not merely hidden.
		assertFalse(ad.isAdded());
	}
}
