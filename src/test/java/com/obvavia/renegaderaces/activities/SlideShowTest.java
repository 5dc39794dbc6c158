/*
 * Writes a feed whose items carry photos, opens it as a slideshow through ClassUtils.launchClass,
 * and builds FeedinatorSlideShowActivity from the intent that call started, with a starting
 * position added. It then reads the HTML last loaded into the slideshow WebView to check the photo
 * list and position written into its script. Next it calls the page's JavaScript bridge by
 * reflection, as page script would. Finally it presses Back to check that the index the bridge
 * reported comes back as the activity result.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.ClassUtils;
import com.obvavia.renegaderaces.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;

/** Job 6: a feed's photos as a slideshow, fetched from the content server; Back gives the position. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowTest {

	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@Test
	public void showsTheFeedsPhotosAndReturnsThePosition() throws Exception {
		// The feed mixes a relative and an absolute image address, a nested array of items and an
		// item with no ImageList. Relative names come out joined to the cloud directory plus the
		// feed's Feedinator/3/7 folder, absolute ones are kept as they are, nested items follow in
		// order, and the item without photos adds nothing.
		Host.write(server, "Feeds/Feedinator/3/7/feed.json", "[{\"ActionType\":2,\"Title\":\"Start line\","
				+ "\"ImageList\":[\"start.png\",\"http://photos.example/finish.png\"]},"
				+ "[{\"ActionType\":0,\"Title\":\"Pits\",\"ImageList\":[\"pits.png\"]},{\"Title\":\"No photo\"}]]");
		Host.serve(server);
		// Read here so the expected addresses are built from the same CloudDirectory setting the
		// screen reads.
		String cloud = Host.settings().getString("CloudDirectory", "");
		MainActivity home = Host.launch().get();
		// as FeedinatorActivity opens a single-feed group
		File feed = new File(FileUtils.getCacheDirectory(RuntimeEnvironment.getApplication(), "feeds",
				"Feedinator/3/7/", true, true), "feed.json");
		ClassUtils.launchClass(home, Host.settings(), home.getSupportFragmentManager(), 1001, -1L, "Slide Show",
				feed.getPath());
		Intent open = Host.next(home);
		// The position extra is added to the launched intent, so the page's slideshowPosition must
		// echo 2.
		ActivityController<FeedinatorSlideShowActivity> controller = Robolectric.buildActivity(
				FeedinatorSlideShowActivity.class, open.putExtra("com.seedlabs.slideshow_position", 2)).setup();
		Host.settle();
		FeedinatorSlideShowActivity slides = controller.get();

		WebView web = (WebView) ((FrameLayout) slides.findViewById(R.id.slideshow_browser)).getChildAt(0);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The list is JSON, which escapes each slash as \/, hence the replace on the cloud
		// directory. Each photo takes its item's Title as caption, so both Start line photos share
		// it.
		assertTrue(page.contains("slideshowPhotos = [{\"url\":\"" + cloud.replace("/", "\\/")
				+ "Feeds\\/Feedinator\\/3\\/7\\/start.png\",\"caption\":\"Start line\"},"
				+ "{\"url\":\"http:\\/\\/photos.example\\/finish.png\",\"caption\":\"Start line\"},"
				+ "{\"url\":\"" + cloud.replace("/", "\\/") + "Feeds\\/Feedinator\\/3\\/7\\/pits.png\",\"caption\":\"Pits\"}];"
				+ "slideshowPosition = 2;"));
		// The template marker must be gone, showing the script was put into the page.
		assertFalse(page.contains("%%javascript%%"));
		assertFalse(slides.getProgressDialog().isShowing());

		// the page reports its position through the bridge
		Object bridge = shadowOf(web).getJavascriptInterface("androidSlideshow");
		// getMethod finds only public methods. The annotation check matters because WebView
		// exposes only annotated methods to page script on newer Android versions. setAccessible
		// lets invoke work even when the bridge's class is not public.
		Method report = bridge.getClass().getMethod("setSlideshowIndex", int.class);
		assertTrue(report.isAnnotationPresent(JavascriptInterface.class));
		report.setAccessible(true);
		report.invoke(bridge, 1);
		// Back comes after the page reported index 1, not the starting 2. It must finish with
		// RESULT_OK and return 1 under the same extra key that brought the position in.
		slides.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(slides.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(slides).getResultCode());
		assertEquals(1, shadowOf(slides).getResultIntent().getIntExtra("com.seedlabs.slideshow_position", -1));
	}
}
