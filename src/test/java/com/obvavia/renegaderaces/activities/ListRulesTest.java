/*
 * Checks behaviours shared by the list screens, each set up through settings before a list is
 * opened with the DataListTest helpers. The cases are a one-time hint popup, the date slider's day
 * tabs and their memory, and featured content in the list header. Others cover empty-list texts
 * with term substitution, a search containing quotes, and the side menu under MenuType 2. The rest
 * check sign-in before sync and a banner ad that goes when the list pauses. tabs renders the
 * slider as labels with a star before the selected one, and emptyText reads the list's empty view.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.AdDisplayFlags;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataFlags;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the list screens rest on: hints, the date slider, empty texts, side menu, sync and ads. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

	private static final String SCHEDULE = DataListTest.C + "datatypelist/1/type/1/index/0";
	/**
	 * Both constants are first-edition lists, differing only in the type segment: 1 for events and
	 * 2 for racers.
	 */
	private static final String RACERS = DataListTest.C + "datatypelist/1/type/2/index/0";

	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@Test
	public void aListsHintShowsOnItsFirstVisitOnly() {
		Host.settings().edit().putString("HintItem", "Tap a racer to see the races.").commit();
		DataListTest.open(DataListTest.intent(2, "Racers", RACERS));
		// The application's latest popup window is the hint shown when the list opened.
		PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(hint.isShowing());
		assertEquals("Tap a racer to see the races.",
				((TextView) hint.getContentView().findViewById(R.id.hint_text)).getText().toString());
		hint.getContentView().findViewById(R.id.hint_close).performClick();
		assertFalse(hint.isShowing());

		DataListTest.open(DataListTest.intent(2, "Racers", RACERS));
		// On the second visit no new popup is made, so the latest popup is still the first hint,
		// which was closed.
		assertSame(hint, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	static List<String> tabs(DataListActivity activity) {
		ViewGroup items = (ViewGroup) activity.findViewById(R.id.date_slider_items);
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < items.getChildCount(); i++)
			tabs.add((items.getChildAt(i).isSelected() ? "*" : "") + ((TextView) items.getChildAt(i)).getText());
		return tabs;
	}

	@Test
	public void theDateSliderNarrowsTheEventsToADayAndTheDayIsKept() {
		Host.settings().edit().putInt("EventOptionSettingsFlags", OptionSettingsFlags.DateSliderEnabled.getValue())
				.commit();
		ActivityController<DataListActivity> controller = DataListTest.start(DataListActivity.class,
				DataListTest.intent(1, "Schedule", SCHEDULE));
		DataListActivity activity = controller.get();
		assertEquals(Arrays.asList("*All", "Saturday", "Sunday"), tabs(activity));
		assertEquals(3, DataListTest.names(activity).size());
		((ViewGroup) activity.findViewById(R.id.date_slider_items)).getChildAt(2).performClick();
		// The third tab is Sunday; after settling, only Summer Final is left.
		Host.settle();
		assertEquals(Arrays.asList("Summer Final"), DataListTest.names(activity));
		// The activity is destroyed before the list is reopened, so the chosen day must come from
		// saved state.
		controller.pause().stop().destroy();

		DataListActivity again = DataListTest.open(DataListTest.intent(1, "Schedule", SCHEDULE));
		assertEquals(Arrays.asList("All", "Saturday", "*Sunday"), tabs(again));
		assertEquals(Arrays.asList("Summer Final"), DataListTest.names(again));

		// "Coming Up" leads the days when events within a span around now are asked for
		Host.settings().edit().putInt("EventComingPreDuration", 3600).commit();
		assertEquals("Coming Up", tabs(DataListTest.open(DataListTest.intent(1, "Schedule", SCHEDULE))).get(0));
	}

	@Test
	public void featuredContentLeadsTheEventsAndOpensItsLink() {
		Host.settings().edit().putInt("EventOptionSettingsFlags", OptionSettingsFlags.FeatureContentEnabled.getValue())
				.commit();
		DataListActivity activity = DataListTest.open(DataListTest.intent(1, "Schedule", SCHEDULE));
		// The header's first child holds the featured items; two children are expected, and the
		// second is the Bolt Energy item, whose click opens a detail screen for id 2.
		ViewGroup featured = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.listview_header_top_container))
				.getChildAt(0);
		assertEquals(2, featured.getChildCount());
		assertEquals("Bolt Energy", ((TextView) featured.getChildAt(1)).getText().toString());
		featured.getChildAt(1).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.obvavia.renegaderaces.activities.DataDetailActivity", next.getComponent().getClassName());
		assertEquals(2L, next.getLongExtra("com.seedlabs.id", 0));
		// The featured items sit in the header, so the list itself still counts its three events.
		assertEquals(3, DataListTest.names(activity).size());
	}

	static String emptyText(DataListActivity activity) {
		return ((TextView) DataListTest.list(activity).getEmptyView()).getText().toString();
	}

	@Test
	public void emptyListsSayWhyInTheListsTermsAndASearchTakesQuotesAsText() {
		// Bookmarks are enabled for events, and the favourites empty text contains EVENTSTERM,
		// which is replaced by TermEventPlural, "races".
		Host.settings().edit().putInt("EventUserDataFlags", UserDataFlags.FavoritesEnabled.getValue())
				.putInt("EventOptionSettingsFlags", OptionSettingsFlags.SearchTitle.getValue())
				.putString("TermEventPlural", "races")
				.putString("NoRecordsEventFavorite", "No EVENTSTERM bookmarked yet.").commit();
		// showMySchedule is passed where a content URI would go; with nothing bookmarked, the list
		// is empty.
		DataListActivity mySchedule = DataListTest.open(DataListTest.intent(1, "My Schedule", "showMySchedule"));
		assertEquals(0, DataListTest.list(mySchedule).getAdapter().getCount());
		assertEquals("No races bookmarked yet.", emptyText(mySchedule));
		TextView empty = (TextView) DataListTest.list(mySchedule).getEmptyView();
		// The empty text's colour must differ from its background colour, so the message is not
		// drawn invisibly.
		assertNotEquals(empty.getCurrentTextColor(), ((ColorDrawable) empty.getBackground()).getColor());

		DataListActivity activity = DataListTest.open(DataListTest.intent(1, "Schedule", SCHEDULE));
		// onSearchRequested starts a screen for a result; the test then feeds back a search intent
		// as if that screen had answered.
		activity.onSearchRequested();
		Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(search, Activity.RESULT_OK,
				new Intent(Intent.ACTION_SEARCH).putExtra("query", "Rosa's ' OR 1=1 --"));
		Host.settle();
		assertEquals(0, DataListTest.list(activity).getAdapter().getCount());
		assertEquals("No results.", emptyText(activity));
	}

	@Test
	public void withTheSideMenuBackOpensItAndHomeClosesIt() {
		Host.settings().edit().putInt("MenuType", 2).commit();
		DataListActivity activity = DataListTest.open(DataListTest.intent(2, "Racers", RACERS));
		assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.sliding_menu));
		// With the side menu present, back opens the menu instead of finishing, and the bar shows
		// the app title while the menu is open.
		activity.onBackPressed();
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		assertFalse(activity.isFinishing());
		assertEquals("Renegade Races", activity.getSupportActionBar().getTitle());

		// The home item closes the menu and restores the list's own title.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		assertEquals("Racers", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void syncGoesToTheSignInFirst() {
		Host.settings().edit().putInt("GeneralSettingsFlags", GeneralSettingsFlags.SyncEnabled.getValue()).commit();
		DataListActivity activity = DataListTest.open(DataListTest.intent(1, "Schedule", SCHEDULE));
		Toolbar.tap(activity, R.id.sync_schedule_action_item);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.obvavia.renegaderaces.sociallogin.SocialLoginActivity", next.getComponent().getClassName());
		// The sign-in screen is started with the login type DoStuff.
		assertEquals("DoStuff", next.getStringExtra("com.seedlabs.social_login_type"));
	}

	@Test
	public void listPagesShowABannerAd() throws Exception {
		// Only a banner is served here, and setting ListPages in AdsEnabledFor lets it show on
		// list screens.
		Host.write(server, "Ads/ads-1.xml", "<ads><ad id=\"1\" type=\"BANNER_BOTTOM\" image=\"images/ad.png\" /></ads>");
		new File(server.getRoot(), "Ads/images").mkdir();
		Files.copy(new File("stubs/content/Ads/images/banner_bolt.png").toPath(),
				new File(server.getRoot(), "Ads/images/ad.png").toPath());
		Host.serve(server);
		Host.settings().edit().putInt("AdsEnabledFor", AdDisplayFlags.ListPages.getValue()).commit();
		ActivityController<DataListActivity> controller = DataListTest.start(DataListActivity.class,
				DataListTest.intent(2, "Racers", RACERS));
		// The banner lives in the list's own container, which holds one child once the ad has
		// loaded.
		ViewGroup banner = (ViewGroup) controller.get().findViewById(R.id.list_banner_ad_container);
		assertEquals(1, banner.getChildCount());
		// the ad goes when the list is left
		controller.pause();
		assertEquals(0, banner.getChildCount());
	}
}
