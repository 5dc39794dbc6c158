/*
 * Opens the featured content screen through ClassUtils, as a menu item with a given id would. It
 * then checks the expandable list of featured items, the recreate path, and how making the screen
 * the first menu page turns on the ticker, banner, interstitial and instance picker. A temporary
 * folder serves the feed, ad and image files that those parts load.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.AdDisplayFlags;
import com.obvavia.renegaderaces.enums.DispatchActions;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.util.ClassUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 13: the featured content screen lists the selected instance's featured items; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedContentTest {

	/**
	 * A per-test folder that Host.serve exposes as the cloud directory.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	/** Opens the featured content screen as a menu item of the given id does. */
	static FeaturedContentActivity open(int menuId) {
		// The menu id is passed to launchClass as the item's id. Tests that set FirstMenuItemID to
		// 7 compare opening 7 with opening 8 to tell the first menu page from any other.
		MainActivity home = Host.launch().get();
		ClassUtils.launchClass(home, Host.settings(), home.getSupportFragmentManager(),
				DispatchActions.FeaturedContentList.toInt(), menuId, "Featured", null);
		Intent intent = Host.next(home);
		FeaturedContentActivity featured = Robolectric.buildActivity(FeaturedContentActivity.class, intent).setup()
				.get();
		Host.settle();
		return featured;
	}

	@Test
	public void listsTheFeaturedItemsWithTheirDescriptionsAndOpensOne() {
		FeaturedContentActivity featured = open(7);
		assertEquals("Featured", featured.getSupportActionBar().getTitle());
		ExpandableListView list = (ExpandableListView) featured.findViewById(R.id.featured_content_expandable_list);
		ExpandableListAdapter items = list.getExpandableListAdapter();
		// instance 1's item and the one of all instances; not instance 2's
		assertEquals(2, items.getGroupCount());
		// Group and child views are built with a null convert view, so each call returns a fresh
		// row.
		assertEquals("Opening Heat", text(items.getGroupView(0, true, null, list)));
		assertEquals("Bolt Energy", text(items.getGroupView(1, true, null, list)));
		assertEquals(1, items.getChildrenCount(0));
		assertEquals("The summer races start on the main track.", text(items.getChildView(0, 0, true, null, list)));

		// Clicking the description row opens the detail screen of its featured record with that
		// record's type and id.
		items.getChildView(0, 0, true, null, list).performClick();
		Intent detail = shadowOf(featured).getNextStartedActivity();
		assertEquals("com.obvavia.renegaderaces.activities.DataDetailActivity", detail.getComponent().getClassName());
		assertEquals(1L, detail.getLongExtra("com.seedlabs.id", 0));
		assertEquals(1, detail.getIntExtra("com.seedlabs.detail_type", 0));
	}

	@Test
	public void aTurnedScreenListsItsItemsOnce() {
		FeaturedContentActivity featured = open(7);
		// A second screen built from the same intent is recreated, as on a configuration change.
		// It must still hold one fragment, so the list fragment is restored rather than added
		// again.
		ActivityController<FeaturedContentActivity> screen = Robolectric.buildActivity(FeaturedContentActivity.class,
				featured.getIntent()).setup();
		screen.recreate();
		Host.settle();
		assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void theFirstMenuPageShowsTheTickerAndListPagesTheBanner() throws Exception {
		// Writes a one-item RSS feed and an ad list naming a bottom banner, and copies a stub
		// image to the path the ad refers to. All of this happens before serving, and the
		// CloudDirectory-based ticker URL is read only after Host.serve has run.
		Host.write(server, "Feeds/ticker.xml", "<rss version=\"2.0\"><channel><title>News</title>"
				+ "<item><title>Mud Run moved to 11 AM</title><link>http://localhost/</link></item></channel></rss>");
		Host.write(server, "Ads/ads-1.xml", "<ads><ad id=\"1\" type=\"BANNER_BOTTOM\" image=\"images/ad.png\" /></ads>");
		new java.io.File(server.getRoot(), "Ads/images").mkdir();
		java.nio.file.Files.copy(new java.io.File("stubs/content/Ads/images/banner_bolt.png").toPath(),
				new java.io.File(server.getRoot(), "Ads/images/ad.png").toPath());
		Host.serve(server);
		// Turns on the ticker with a URL under the served folder, makes item 7 the first menu
		// page, and enables banners on list pages.
		Host.settings().edit().putInt("GeneralSettingsFlags", GeneralSettingsFlags.TickerEnabled.getValue())
				.putString("TickerUrl", Host.settings().getString("CloudDirectory", "") + "Feeds/ticker.xml")
				.putInt("FirstMenuItemID", 7).putInt("AdsEnabledFor", AdDisplayFlags.ListPages.getValue()).commit();

		FeaturedContentActivity first = open(7);
		assertEquals("Mud Run moved to 11 AM", text(first.findViewById(R.id.ticker_text)));
		assertEquals(1, ((ViewGroup) first.findViewById(R.id.banner_ad_container)).getChildCount());

		// another menu page: no ticker
		FeaturedContentActivity other = open(8);
		assertNull(other.findViewById(R.id.ticker_text));
		assertNotNull(other.findViewById(R.id.ticker_container));
	}

	@Test
	public void theFirstVisitShowsAnInterstitial() throws Exception {
		// Reuses the ad files that HomeAdsTest.serveAds provides. A fragment tagged interstitial
		// shows that one was presented on the first visit.
		HomeAdsTest.serveAds(server);
		Host.settings().edit().putInt("InterstitialsEnabledFor", AdDisplayFlags.ListPages.getValue()).commit();
		FeaturedContentActivity featured = open(7);
		assertNotNull(featured.getSupportFragmentManager().findFragmentByTag("interstitial"));
	}

	@Test
	public void onTheFirstMenuPageTheHeaderOpensTheInstancePicker() {
		// The picker appears only when the screen is the first menu page and the instance selector
		// flag is on. Tapping it starts InstanceSelectorActivity.
		Host.settings().edit().putInt("FirstMenuItemID", 7)
				.putInt("GeneralSettingsFlags", GeneralSettingsFlags.ShowInstanceSelector.getValue()).commit();
		FeaturedContentActivity featured = open(7);
		View picker = featured.findViewById(R.id.featured_instance_picker);
		assertEquals(View.VISIBLE, picker.getVisibility());
		picker.performClick();
		assertEquals(InstanceSelectorActivity.class.getName(), shadowOf(featured).getNextStartedActivity()
				.getComponent().getClassName());
	}

	/**
	 * A row may be a TextView itself or may hold one under featured_cell_text; in either case its
	 * text is returned.
	 */
	private static String text(View view) {
		return view instanceof TextView ? ((TextView) view).getText().toString()
				: ((TextView) view.findViewById(R.id.featured_cell_text)).getText().toString();
	}
}
