/*
 * Each test checks that a link or menu type opens the right screen with the right extra. Both
 * tests start from one MainActivity and run table rows through URIRouter.launchClassByUri or
 * ClassUtils.launchClass. After each launch, opened() turns the started intent into a "screen
 * extra=value" string and compares it with the row's third or fourth cell. So every launch must be
 * followed by exactly one opened call, in the same order, or a row is checked against another
 * row's intent. The weather type opens a dialog fragment, not an intent, so it is checked by
 * fragment tag instead.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.obvavia.renegaderaces.dispatch.URIBuilder;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.sociallogin.SocialLoginApiType;
import com.obvavia.renegaderaces.util.ClassUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** The rules menu items and links rest on: each form URIRouter and ClassUtils take opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

	/**
	 * opened() strips P plus a dot from class names, so P must equal the package the screens live
	 * in, or the expected "activities.X" strings will not match.
	 */
	private static final String P = "com.obvavia.renegaderaces";
	/**
	 * Every content link in the tables is built on this prefix, so URIRouter sees the authority P
	 * on all of them.
	 */
	private static final String C = "content://" + P + "/";

	/** link or custom text, extra read, "screen extra=value" (or "action data" for the browser) */
	private static final String[][] LINKS = {
			{ C + "datatypelist/1/type/2/index/0", "list_type", "activities.DataListActivity list_type=2" },
			{ C + "datatypelist/1/type/1/index/0?tags=1,2", "filter.tags", "activities.DataListActivity filter.tags=[1, 2]" },
			{ C + "datatypelistforparent/1/type/2/index/0/parenttype/1/parentid/3", "parentId",
					"activities.DataListActivity parentId=3" },
			{ C + "event/3", "id", "activities.DataDetailActivity id=3" },
			{ C + "sponsor/2", "detail_type", "activities.DataDetailActivity detail_type=6" },
			{ C + "genericlistitem/2/item/5", "generic_list_number", "activities.DataDetailActivity generic_list_number=2" },
			{ C + "eventinfo/1/parent/4", "id", "activities.EventInfoActivity id=4" },
			{ C + "featured/1", "pagetitle", "activities.FeaturedContentActivity pagetitle=Page" },
			{ C + "menuitemssubmenu/1/parent/7", "submenuid", "activities.SubMenuActivity submenuid=7" },
			{ C + "instances", "none", "activities.InstanceSelectorActivity none=null" },
			{ C + "scavengerhunt/4", "none", "scavengerhunt.ScavHuntInfoActivity none=null" },
			{ C + "action/16?instance=2", "instance_id", "activities.TimelineActivity instance_id=2" },
			{ URIBuilder.buildDataDetailUri(P, 5, DataType.Item, 0, new int[] { 5, 6 }), "pagingSet",
					"activities.DataDetailActivity pagingSet=[5, 6]" },
			{ URIBuilder.buildSocialLoginUri(P, SocialLoginApiType.DoStuff), "social_login_type",
					"sociallogin.SocialLoginActivity social_login_type=DoStuff" },
			{ URIBuilder.buildOpenUrlUri(P, "http://localhost/a"), "", Intent.ACTION_VIEW + " http://localhost/a" },
			{ "http://localhost/b", "", Intent.ACTION_VIEW + " http://localhost/b" },
			{ "{\"type\":17,\"id\":4}", "id", "activities.ChildAppListActivity id=4" },
			{ "{\"feedgroupid\":3}", "group_id", "activities.FeedinatorActivity group_id=3" },
			{ "{\"type\":18}", "title", "activities.RadioCT title=Page" },
			{ "{\"type\":19,\"tabindex\":1}", "tabindex", "ticketing.MyTicketsActivity tabindex=1" },
			{ "{\"type\":25,\"index\":2}", "list_type", "_custom.CustomDataListActivity list_type=7" },
			{ "{\"type\":22,\"speed\":3}", "VisualizerSpeed", "activities.VisualizerActivity VisualizerSpeed=3" },
			{ "{\"type\":23,\"images\":[\"a.png\"]}", "images", "activities.CardSliderActivity images=[a.png]" } };

	/** menu type, custom text, extra read, screen and value, through ClassUtils */
	private static final String[][] TYPES = {
			{ "1", "showMySchedule", "show_myschedule", "activities.DataListActivity show_myschedule=true" },
			{ "7", "2", "generic_list_number", "activities.DataListActivity generic_list_number=2" },
			{ "12", "", "submenuid", "activities.SubMenuActivity submenuid=9" },
			{ "1001", "feeds/show.json", "fileuri", "activities.FeedinatorSlideShowActivity fileuri=feeds/show.json" },
			{ "110", "child", "none", "activities.SubMainActivity none=null" } };

	/**
	 * Only the test assigns this field, so opened() works only after Host.launch() has set it.
	 */
	private MainActivity mActivity;

	/** "screen extra=value" of what was started; the extra is named by the last part of its key */
	private String opened(String extra) {
		// The intent Host.next returns for mActivity is taken to be the one the last launch
		// started.
		Intent intent = Host.next(mActivity);
		if (intent.getComponent() == null)
			return intent.getAction() + " " + intent.getDataString();
		// The value stays null when no key matches, so String.valueOf gives "null". That is
		// exactly what the "none=null" rows expect.
		Object value = null;
		// Extra keys carry a prefix such as "com.seedlabs.list_type", so matching the part after
		// the last '.' or ' ' lets the tables name just "list_type". If several keys match, the
		// last one in iteration wins.
		for (String key : intent.getExtras() == null ? new String[0] : intent.getExtras().keySet().toArray(new String[0]))
			if (key.endsWith("." + extra) || key.endsWith(" " + extra))
				value = intent.getExtras().get(key);
		// Arrays are printed element by element, so int[]{5, 6} gives "[5, 6]". A boxed Integer 2
		// gives "2", and a Boolean gives "true".
		String text = value instanceof int[] ? Arrays.toString((int[]) value)
				: value instanceof String[] ? Arrays.toString((String[]) value) : String.valueOf(value);
		// The package prefix is dropped, for example
		// "com.obvavia.renegaderaces.activities.DataListActivity" becomes
		// "activities.DataListActivity".
		return intent.getComponent().getClassName().replace(P + ".", "") + " " + extra + "=" + text;
	}

	@Test
	public void eachFormOpensItsScreenWithItsExtras() {
		mActivity = Host.launch().get();
		for (String[] link : LINKS) {
			// Every link gets the title "Page", which is why the pagetitle and title rows expect
			// "Page".
			URIRouter.launchClassByUri(mActivity, mActivity, Host.settings(), mActivity.getSupportFragmentManager(),
					"Page", link[0]);
			// The link itself is the failure message, so a failing row names its input.
			assertEquals(link[0], link[2], opened(link[1]));
		}
		// Only one phrase of the json_object extra is asserted, with contains, instead of a full
		// table value.
		assertTrue(opened("story/1", "json_object").contains("Welcome to Renegade Races"));

		// Type 111 with id 9 shows a dialog fragment rather than starting an activity, so no
		// opened() call follows. Host.settle lets the fragment be added before it is looked up by
		// tag.
		ClassUtils.launchClass(mActivity, Host.settings(), mActivity.getSupportFragmentManager(), 111, 9L, "Page", "");
		Host.settle();
		assertTrue(((DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("weather_fragment"))
				.getDialog().isShowing());
		// a child app whose skin is in place opens with its skin selected
		new File(mActivity.getCacheDir(), "skins/child/a").mkdirs();
		new File(mActivity.getCacheDir(), "skins/child/b").mkdirs();
		// Row "12" passes an empty custom text and expects submenuid=9: the id 9L given to
		// launchClass becomes the submenu id.
		for (String[] type : TYPES) {
			ClassUtils.launchClass(mActivity, Host.settings(), mActivity.getSupportFragmentManager(),
					Integer.parseInt(type[0]), 9L, "Page", type[1]);
			assertEquals(type[0], type[3], opened(type[2]));
		}
		// Of the TYPES rows, only row 110 opens a child app, and it found the skin directories
		// made above. That is why "child" is the selected skin afterwards.
		assertEquals("child", SeedPreferences.getSelectedSkin(mActivity));

	}

	/**
	 * Routes C plus the link with the title "Page" and reads the result in one step. It is used
	 * for the story link, whose value is checked by containment.
	 */
	private String opened(String link, String extra) {
		URIRouter.launchClassByUri(mActivity, mActivity, Host.settings(), mActivity.getSupportFragmentManager(),
				"Page", C + link);
		return opened(extra);
	}
}
