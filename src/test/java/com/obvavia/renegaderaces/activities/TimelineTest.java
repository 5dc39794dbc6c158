/*
 * Writes timeline JSON into the temporary folder given to Host.serve, opens TimelineActivity the
 * way its menu item does, and inspects the ExpandableListView's adapter. item builds one post from
 * ActionType, FeedGroupID, CreationDate in seconds, title and link. A nested JSON array in the
 * feed becomes a group of posts. The tests cover grouping and Show more, opening an event's link,
 * the empty text, the upcoming-event window and held-back posts, refreshing a reopened timeline,
 * the sliding menu under Up, and the instance picker header.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.DispatchActions;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.util.ClassUtils;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.views.GenericImageViewButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;

/** Jobs 7-8: the timeline screen shows the selected instance's timeline from the content server. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	/**
	 * Seconds, not milliseconds, to match the CreationDate values that item writes.
	 */
	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Title and link are pasted into the JSON without escaping, so they must not contain quotes or
	 * backslashes. Content is always "About " plus the title.
	 */
	static String item(int actionType, int feedGroup, long created, String title, String link) {
		return "{\"ActionType\":" + actionType + ",\"FeedGroupID\":" + feedGroup + ",\"CreationDate\":" + created
				+ ",\"ShowImage\":false,\"ImageList\":[],\"ProfileImageURL\":\"\",\"Title\":\"" + title
				+ "\",\"Content\":\"About " + title + "\",\"Link\":\"" + link + "\"}";
	}

	/** Opens the timeline as its menu item does (no instance given: the selected one). */
	static TimelineActivity open() {
		// A fresh MainActivity launches the Timeline action with no custom data. Host.next hands
		// back the intent that launchClass started, and the screen is built from it.
		MainActivity home = Host.launch().get();
		ClassUtils.launchClass(home, Host.settings(), home.getSupportFragmentManager(),
				DispatchActions.Timeline.toInt(), 9, "Timeline", null);
		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, Host.next(home)).setup().get();
		Host.settle();
		return timeline;
	}

	static String title(View cell) {
		return ((TextView) cell.findViewById(R.id.timeline_row1)).getText().toString();
	}

	@Test
	public void showsTheTimelineOpensAGroupAndALink() throws Exception {
		// Three groups result: the lone first post, the nested three-post array, and the event
		// whose Link is an event content URI.
		Host.write(server, "Feeds/Timeline/1.json", "[" + item(0, 1, now() - 7200, "Gates open", "") + ",["
				+ item(0, 1, now() - 3600, "Track photos", "") + "," + item(0, 1, now() - 3500, "Grandstand", "")
				+ "," + item(0, 1, now() - 3400, "Pit lane", "") + "]," + item(1, 1, now() + 300, "Opening Heat",
				"content://com.obvavia.renegaderaces/event/1") + "]");
		Host.serve(server);
		TimelineActivity timeline = open();
		assertEquals("Timeline", timeline.getSupportActionBar().getTitle());

		ExpandableListView list = (ExpandableListView) timeline.findViewById(R.id.timeline_expandable_list);
		ExpandableListAdapter items = list.getExpandableListAdapter();
		assertEquals(3, items.getGroupCount());
		assertEquals("Gates open", title(items.getGroupView(0, false, null, list)));
		View group = items.getGroupView(1, false, null, list);
		assertEquals("Track photos", title(group));
		// A group of three shows its first post as the row and the other two as children, so the
		// label offers 2 more.
		assertEquals(2, items.getChildrenCount(1));
		TextView more = (TextView) group.findViewById(R.id.timeline_show_more);
		assertEquals("Show 2 more", more.getText().toString());
		// Tapping Show more expands that group in place and opens no screen.
		more.performClick();
		assertTrue(list.isGroupExpanded(1));
		assertEquals("Grandstand", title(items.getChildView(1, 0, false, null, list)));

		// Tapping the event row routes its event/1 link to DataDetailActivity, with 1 passed as a
		// long id extra.
		items.getGroupView(2, false, null, list).performClick();
		Intent detail = shadowOf(timeline).getNextStartedActivity();
		assertEquals("com.obvavia.renegaderaces.activities.DataDetailActivity", detail.getComponent().getClassName());
		assertEquals(1L, detail.getLongExtra("com.seedlabs.id", 0));
	}

	/** A cell's picture is downloaded once into a cache file named by the MD5 of its address. */
	@Test
	public void picturesWhoseAddressesDifferAfterAnAccentHaveTheirOwnCacheFiles() {
		// The two addresses differ only after the accented character. The whole address must
		// therefore feed the hash for the two pictures to get separate cache files.
		assertFalse(SeedUtils.MD5_Hash("http://localhost/Zo\u00eb.png?v=1")
				.equals(SeedUtils.MD5_Hash("http://localhost/Zo\u00eb.png?v=2")));
	}

	@Test
	public void anEmptyTimelineShowsItsEmptyText() throws Exception {
		// An empty array gives no groups, so the list falls back to its empty view.
		Host.write(server, "Feeds/Timeline/1.json", "[]");
		Host.serve(server);
		ExpandableListView list = (ExpandableListView) open().findViewById(R.id.timeline_expandable_list);
		TextView empty = (TextView) list.getEmptyView();
		assertTrue(empty.isShown());
		assertEquals("No timeline posts yet.", empty.getText().toString());
	}

	@Test
	public void upcomingEventsAndHeldBackPostsWaitForTheirTime() throws Exception {
		// Upcoming events are shown only when they start within 30 minutes from now.
		Host.settings().edit().putInt("TimelineUpcomingEventsMinutes", 30).commit();
		// Soon starts in 20 minutes and Later in 40. The -2 group posts sit one a minute ahead and
		// one a minute past. The nested group pairs a past post with an event 50 minutes ahead.
		Host.write(server, "Feeds/Timeline/1.json", "[" + item(1, 1, now() + 20 * 60, "Soon", "") + ","
				+ item(1, 1, now() + 40 * 60, "Later", "") + "," + item(0, -2, now() + 60, "Held back", "") + ","
				+ item(0, -2, now() - 60, "Released", "") + ",[" + item(0, 1, now() - 100, "Lone", "") + ","
				+ item(1, 1, now() + 50 * 60, "Hidden child", "") + "]]");
		Host.serve(server);
		TimelineActivity timeline = open();
		ExpandableListView list = (ExpandableListView) timeline.findViewById(R.id.timeline_expandable_list);
		ExpandableListAdapter items = list.getExpandableListAdapter();
		// an event within the window shows, a later one not; a held-back post only once its time is past;
		// a group left with one item is a plain row
		assertEquals(3, items.getGroupCount());
		assertEquals("Soon", title(items.getGroupView(0, false, null, list)));
		assertEquals("Released", title(items.getGroupView(1, false, null, list)));
		assertEquals("Lone", title(items.getGroupView(2, false, null, list)));
		assertEquals(0, items.getChildrenCount(2));
	}

	@Test
	public void aReopenedTimelineShowsItsCopyAndOffersNewerContent() throws Exception {
		Host.write(server, "Feeds/Timeline/1.json", "[" + item(0, 1, now() - 600, "First post", "") + "]");
		File feed = new File(server.getRoot(), "Feeds/Timeline/1.json");
		// The file is backdated a minute before serving. The first open fetches it, and the
		// second, with the file untouched, must show the kept copy.
		feed.setLastModified(System.currentTimeMillis() - 60000);
		Host.serve(server);
		open();

		// not changed on the server: the copy shows and no new-content bar
		TimelineActivity again = open();
		ExpandableListView list = (ExpandableListView) again.findViewById(R.id.timeline_expandable_list);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		View bar = again.findViewById(R.id.new_content_notification_container);
		assertEquals(View.GONE, bar.getVisibility());

		// changed: the copy shows until the bar is tapped
		Host.write(server, "Feeds/Timeline/1.json", "[" + item(0, 1, now() - 60, "Second post", "") + ","
				+ item(0, 1, now() - 600, "First post", "") + "]");
		// The third open comes after the feed was rewritten with a newer post in front, so the bar
		// must appear while the list still holds the old single post.
		TimelineActivity third = open();
		list = (ExpandableListView) third.findViewById(R.id.timeline_expandable_list);
		bar = third.findViewById(R.id.new_content_notification_container);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		((android.view.ViewGroup) bar).getChildAt(0).performClick();
		Host.settle();
		// After the tap and a settle, the same adapter returns two groups with the new post first,
		// and the bar is hidden.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Second post", title(list.getExpandableListAdapter().getGroupView(0, false, null, list)));
		assertFalse(bar.getVisibility() == View.VISIBLE);
	}

	@Test
	public void withTheSideMenuUpOpensAndClosesIt() throws Exception {
		Host.write(server, "Feeds/Timeline/1.json", "[" + item(0, 1, now() - 600, "First post", "") + "]");
		Host.serve(server);
		// With this MenuType, Up toggles the sliding menu and never finishes the screen.
		Host.settings().edit().putInt("MenuType", 2).commit();
		TimelineActivity timeline = open();
		// A hand-made item carrying android.R.id.home is passed to onOptionsItemSelected, as the
		// action bar does for Up.
		ActionMenuItem up = new ActionMenuItem(timeline, 0, android.R.id.home, 0, 0, "");
		SlidingMenu menu = timeline.getSlidingMenu();
		assertFalse(menu.isMenuShowing());
		timeline.onOptionsItemSelected(up);
		Host.settle();
		assertTrue(menu.isMenuShowing());
		// While the menu is open the bar shows the app's title; closing the menu restores
		// Timeline.
		assertEquals("Renegade Races", timeline.getSupportActionBar().getTitle());
		timeline.onOptionsItemSelected(up);
		Host.settle();
		assertFalse(menu.isMenuShowing());
		assertEquals("Timeline", timeline.getSupportActionBar().getTitle());
		assertFalse(timeline.isFinishing());
	}

	@Test
	public void onTheFirstMenuPageTheHeaderOpensTheInstancePicker() throws Exception {
		Host.write(server, "Feeds/Timeline/1.json", "[" + item(0, 1, now() - 600, "First post", "") + "]");
		Host.serve(server);
		// FirstMenuItemID equals the menu id that open() passes, making this timeline the first
		// menu page. Together with the ShowInstanceSelector flag, that adds one header to the
		// list.
		Host.settings().edit().putInt("FirstMenuItemID", 9)
				.putInt("GeneralSettingsFlags", GeneralSettingsFlags.ShowInstanceSelector.getValue()).commit();
		TimelineActivity timeline = open();
		ExpandableListView list = (ExpandableListView) timeline.findViewById(R.id.timeline_expandable_list);
		assertEquals(1, list.getHeaderViewsCount());
		// Position 0 of the list's wrapped adapter is the header. Its second child is the picker
		// button, whose click starts InstanceSelectorActivity.
		android.view.ViewGroup header = (android.view.ViewGroup) list.getAdapter().getView(0, null, list);
		View picker = header.getChildAt(1);
		assertTrue(picker instanceof GenericImageViewButton);
		picker.performClick();
		assertEquals(InstanceSelectorActivity.class.getName(), shadowOf(timeline).getNextStartedActivity()
				.getComponent().getClassName());
	}
}
