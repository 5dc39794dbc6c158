/*
 * Checks the search round trip of the event list. A toolbar tap starts SearchableListActivity for
 * a result, passing the page title. The test builds that activity from the same intent, types a
 * query, presses go, and hands the returned ACTION_SEARCH intent back to the list. The list
 * narrows to the matching event, and back clears the search instead of closing. A second search
 * screen then offers the earlier query as a recent one.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Searching a list: the search screen, the search it answers with, and back to the whole list. */
@RunWith(RobolectricTestRunner.class)
public class ListSearchTest {

	@Test
	public void theSearchScreenSearchesTheListAndBackShowsItAllAgain() {
		Host.settings().edit().putInt("EventOptionSettingsFlags", OptionSettingsFlags.SearchTitle.getValue()).commit();
		DataListActivity activity = DataListTest.open(DataListTest.intent(1, "Schedule",
				DataListTest.C + "datatypelist/1/type/1/index/0"));
		Toolbar.tap(activity, R.id.search_action_item);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SearchableListActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("Schedule", started.intent.getStringExtra("com.seedlabs.pagetitle"));

		SearchableListActivity search = Robolectric.buildActivity(SearchableListActivity.class, started.intent)
				.setup().get();
		((EditText) search.findViewById(R.id.search_query)).setText("#mud ");
		search.findViewById(R.id.search_go).performClick();
		// Pressing go finishes the screen with RESULT_OK and the search intent as its result.
		assertTrue(search.isFinishing());
		Intent answer = shadowOf(search).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals(Intent.ACTION_SEARCH, answer.getAction());

		// receiveResult delivers the answer to the list as the reply to the intent it started.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer);
		Host.settle();
		assertEquals(Arrays.asList("Mud Run"), DataListTest.names(activity));
		assertEquals("Search: mud", ListFilterTest.infoBar(activity));

		// Back with a search active drops the search and shows all three events again, while the
		// activity stays open.
		activity.onBackPressed();
		Host.settle();
		assertEquals(3, DataListTest.names(activity).size());
		assertEquals(false, activity.isFinishing());

		// the search is offered again as a recent one
		SearchableListActivity again = Robolectric.buildActivity(SearchableListActivity.class, started.intent)
				.setup().get();
		Host.settle();
		ListView recent = (ListView) again.findViewById(R.id.search_recent);
		assertEquals(1, recent.getAdapter().getCount());
		// Clicking the single recent entry answers with it as the query extra.
		recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, recent.getItemIdAtPosition(0));
		assertEquals("#mud", shadowOf(again).getResultIntent().getStringExtra(SearchManager.QUERY));
	}
}
