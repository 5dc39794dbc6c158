/*
 * Writes a feed group and its feeds straight into the app's SQLite database and serves feed JSON
 * from a temporary folder. The group is then opened through the router, as a side-menu feed-group
 * item does. The group's FilterType decides the layout: either the posts of all its feeds merge
 * into one timeline, or the feeds are listed and each opens a slideshow. Feeds of an instance
 * other than 0 or 1 never appear, and a list group with one feed skips straight to its slideshow.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.enums.AdDisplayFlags;
import com.obvavia.renegaderaces.fragments.FeedinatorFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-5: a feed group's feeds or posts, the filter of its feeds, its slideshows and My Schedule. */
@RunWith(RobolectricTestRunner.class)
public class FeedGroupTest {

	/**
	 * A per-test folder that Host.serve exposes as the cloud directory.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	static void sql(String sql, Object... args) {
		// Host.settings() runs first for its side effects. The database file is then opened
		// read-write by path, and the statement runs with bound arguments before the database is
		// closed again.
		Host.settings();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("renegaderaces.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(sql, args);
		db.close();
	}

	/** A group of FilterType type with feeds of instance 0 and 1, and one of instance 2 that is not shown. */
	static void group(int type, int feeds) {
		// Feed i gets id 10 + i, InstanceID i % 2 and SortID i. With two feeds, that gives feed 11
		// on instance 1 and feed 12 on instance 0. Feed 19 on instance 2 is the one the screen
		// must leave out.
		sql("INSERT INTO FeedinatorGroups (_id, Name, FilterType) VALUES (5, 'Photos', ?)", type);
		for (int i = 1; i <= feeds; i++)
			sql("INSERT INTO FeedinatorFeeds (_id, FeedinatorGroupId, InstanceID, Name, SortID) VALUES (?, 5, ?, ?, ?)",
					10 + i, i % 2, "Feed " + i, i);
		sql("INSERT INTO FeedinatorFeeds (_id, FeedinatorGroupId, InstanceID, Name, SortID) VALUES (19, 5, 2, 'Fall', 9)");
	}

	static String post(long created, String title) {
		// Only the creation date and title vary between posts. ShowImage is false with an empty
		// image list, so rows carry text only.
		return "{\"ActionType\":0,\"CreationDate\":" + created + ",\"ShowImage\":false,\"ImageList\":[],"
				+ "\"ProfileImageURL\":\"\",\"Title\":\"" + title + "\",\"Content\":\"\"}";
	}

	/** Opens the group as a side-menu feed-group item does. */
	static Intent route() {
		MainActivity home = Host.launch().get();
		// The JSON menu text with a feedgroupid routes to the group screen under the title Photos.
		URIRouter.launchClassByUri(home, home, Host.settings(), home.getSupportFragmentManager(), "Photos",
				"{\"feedgroupid\":\"5\"}", 9);
		return Host.next(home);
	}

	static FeedinatorActivity open() {
		FeedinatorActivity feeds = Robolectric.buildActivity(FeedinatorActivity.class, route()).setup().get();
		Host.settle();
		return feeds;
	}

	static ListView list(FeedinatorActivity feeds) {
		// The list belongs to the FeedinatorFragment in the fragment container, not to the
		// activity's own layout.
		return ((FeedinatorFragment) feeds.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
				.getListView();
	}

	static String title(ListAdapter adapter, int position, ListView list) {
		return ((TextView) adapter.getView(position, null, list).findViewById(R.id.timeline_row1)).getText()
				.toString();
	}

	@Test
	public void showsThePostsOfTheFeedsNewestFirstAndOpensAPostGroup() throws Exception {
		group(0, 2);
		// In feed 11, a nested array after the first post forms a post group. Top-level entries
		// sort newest first (300, 200, 100), with the group shown under its first post. Feed 19's
		// post is never shown because its instance is excluded.
		Host.write(server, "Feeds/Feedinator/5/11/feed.json", "[" + post(100, "Oldest") + ",[" + post(300, "Newest")
				+ "," + post(310, "More of it") + "]]");
		Host.write(server, "Feeds/Feedinator/5/12/feed.json", "[" + post(200, "Middle") + "]");
		Host.write(server, "Feeds/Feedinator/5/19/feed.json", "[" + post(400, "Fall only") + "]");
		Host.serve(server);
		FeedinatorActivity feeds = open();
		assertEquals("Photos", feeds.getSupportActionBar().getTitle());
		ListView list = list(feeds);
		ListAdapter posts = list.getAdapter();
		assertEquals(3, posts.getCount());
		assertEquals("Newest", title(posts, 0, list));
		assertEquals("Middle", title(posts, 1, list));
		assertEquals("Oldest", title(posts, 2, list));

		// The group row offers one hidden post. Tapping it opens the group as its own level, whose
		// two rows are the group's posts.
		TextView more = (TextView) posts.getView(0, null, list).findViewById(R.id.timeline_show_more);
		assertEquals("Show 1 more", more.getText().toString());
		more.performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("More of it", title(list.getAdapter(), 1, list));
		// Back goes up a level first
		feeds.onBackPressed();
		// Back restores the three-row timeline and does not finish the activity.
		assertFalse(feeds.isFinishing());
		assertEquals(3, list.getAdapter().getCount());

		// My Schedule starts the list screen with the show_myschedule extra set.
		feeds.onMySchedulePressed();
		Intent mine = shadowOf(feeds).getNextStartedActivity();
		assertEquals("com.obvavia.renegaderaces.activities.DataListActivity", mine.getComponent().getClassName());
		assertTrue(mine.getBooleanExtra("com.seedlabs.show_myschedule", false));
	}

	@Test
	public void theFilterKeepsTheChosenFeed() throws Exception {
		group(0, 2);
		Host.write(server, "Feeds/Feedinator/5/11/feed.json", "[" + post(100, "From one") + "]");
		Host.write(server, "Feeds/Feedinator/5/12/feed.json", "[" + post(200, "From two") + "]");
		Host.serve(server);
		FeedinatorActivity feeds = open();
		// The filter dialog lists one choice per shown feed. Choosing the first and dismissing
		// leaves only that feed's post.
		feeds.filterOpen();
		Dialog filter = ShadowDialog.getLatestDialog();
		ViewGroup choices = (ViewGroup) filter.findViewById(R.id.feed_list_container);
		assertEquals(2, choices.getChildCount());
		choices.getChildAt(0).performClick();
		filter.dismiss();
		Host.settle();
		ListView list = list(feeds);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("From one", title(list.getAdapter(), 0, list));
	}

	@Test
	public void aListGroupListsItsFeedsAndOpensOneAsASlideshow() {
		// FilterType 1 lists the feeds by name. The click passes id 12 for the second feed, and
		// the slideshow receives a file URI ending in that feed's path under group 5.
		group(1, 2);
		FeedinatorActivity feeds = open();
		ListView list = list(feeds);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Feed 1", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 12);
		Intent slides = shadowOf(feeds).getNextStartedActivity();
		assertEquals(FeedinatorSlideShowActivity.class.getName(), slides.getComponent().getClassName());
		assertTrue(slides.getStringExtra("com.seedlabs.fileuri").endsWith("/feeds/Feedinator/5/12/feed.json"));
	}

	@Test
	public void theFirstVisitShowsAnInterstitial() throws Exception {
		// With interstitials enabled for list pages, the first visit adds an ImageView as the last
		// child of the root layout.
		group(0, 2);
		HomeAdsTest.serveAds(server);
		Host.settings().edit().putInt("InterstitialsEnabledFor", AdDisplayFlags.ListPages.getValue()).commit();
		FeedinatorActivity feeds = open();
		ViewGroup root = (ViewGroup) feeds.findViewById(R.id.layout_root);
		assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof ImageView);
	}

	@Test
	public void aListGroupWithoutFeedsOfTheInstanceListsNone() throws Exception {
		// Only feed 19 exists, and it is excluded, so the list is empty while the screen stays
		// open.
		group(1, 0);
		Host.serve(server);
		FeedinatorActivity feeds = open();
		assertFalse(feeds.isFinishing());
		assertEquals(0, list(feeds).getCount());
	}

	@Test
	public void aListGroupOfOneFeedGoesStraightToItsSlideshow() {
		group(1, 1);
		// Only create() runs. With a single feed, the screen starts feed 11's slideshow and
		// finishes during onCreate.
		FeedinatorActivity feeds = Robolectric.buildActivity(FeedinatorActivity.class, route()).create().get();
		assertTrue(feeds.isFinishing());
		Intent slides = shadowOf(feeds).getNextStartedActivity();
		assertEquals(FeedinatorSlideShowActivity.class.getName(), slides.getComponent().getClassName());
		assertTrue(slides.getStringExtra("com.seedlabs.fileuri").endsWith("/feeds/Feedinator/5/11/feed.json"));
	}
}
