/*
 * Checks the list screen the way the home screen reaches it. intent() turns a menu link or custom
 * text into a launch intent, through URIRouter or ClassUtils. start() builds the requested
 * DataListActivity subclass from that intent and settles it. Rows are read by asking the list
 * adapter for a fresh view at each position. Preferences committed before intent() control section
 * headers, favorites, filters and search, and queries on the user data table confirm what a row's
 * bookmark stored.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces._custom.CustomDataListActivity;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataFlags;
import com.obvavia.renegaderaces.util.ClassUtils;
import com.obvavia.renegaderaces.views.ListCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list screen, opened as the home menu and links open it, on the bundled records. */
@RunWith(RobolectricTestRunner.class)
public class DataListTest {

	/**
	 * Base of every content link and user data URI in these tests; paths are appended to it
	 * directly.
	 */
	static final String C = "content://com.obvavia.renegaderaces/";

	/** The intent the home screen makes for the link (or custom text) of a menu item of the type. */
	static Intent intent(int type, String name, String custom) {
		MainActivity main = Host.launch().get();
		// Text beginning with content: is a link and goes through the URI router. Any other text,
		// such as a JSON object, goes to ClassUtils together with the type and an id of 1.
		if (custom.startsWith("content:"))
			URIRouter.launchClassByUri(main, main, Host.settings(), main.getSupportFragmentManager(), name, custom);
		else
			ClassUtils.launchClass(main, Host.settings(), main.getSupportFragmentManager(), type, 1L, name, custom);
		return Host.next(main);
	}

	static DataListActivity open(Intent intent) {
		return open(DataListActivity.class, intent);
	}

	static <T extends DataListActivity> T open(Class<T> screen, Intent intent) {
		return start(screen, intent).get();
	}

	static <T extends DataListActivity> ActivityController<T> start(Class<T> screen, Intent intent) {
		ActivityController<T> list = Robolectric.buildActivity(screen, intent).setup();
		// Settling after setup lets the loaders deliver their cursor before any row is read.
		Host.settle();
		return list;
	}

	static ListView list(DataListActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** The row as the list makes it. */
	static ListCellView cell(DataListActivity activity, int position) {
		ListView list = list(activity);
		// A null convertView makes the adapter build a new row. The result therefore reflects the
		// current cursor rather than a recycled view, and it works for rows that are off screen.
		return (ListCellView) list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		TextView text = (TextView) view.findViewById(id);
		// A text view that is not visible reads as null.
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}

	static List<String> names(DataListActivity activity) {
		List<String> names = new ArrayList<String>();
		// Collects the first-line text of every adapter position, in list order.
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++)
			names.add(text(cell(activity, i), R.id.list_cell_row1));
		return names;
	}

	@Test
	public void homeMenuTapListsTheRacersAndARowTapOpensItsDetail() {
		MainActivity main = Host.launch().get();
		ListView menu = Host.menu(main);
		// Passes the row view, its position and the adapter's id, as a real tap would. Position 1
		// is the racers entry, as the title check below confirms.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, menu.getItemIdAtPosition(1));
		DataListActivity activity = open(Host.next(main));
		assertEquals("Racers", activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Jack Daring", "Rosa Quick"), names(activity));
		assertEquals("Mud pit specialist.", text(cell(activity, 1), R.id.list_cell_row2));

		ListView list = list(activity);
		// Tapping the second racer opens the detail screen with id 2 and the ids of the whole list
		// as its paging set, so the detail can page through them.
		list.performItemClick(cell(activity, 1), 1, list.getItemIdAtPosition(1));
		Intent detail = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("com.obvavia.renegaderaces.activities.DataDetailActivity", detail.getComponent().getClassName());
		assertEquals(2L, detail.getLongExtra("com.seedlabs.id", 0));
		assertEquals("[1, 2]", Arrays.toString(detail.getIntArrayExtra("com.seedlabs.pagingSet")));
	}

	@Test
	public void theWindowLaysOutOnAfterTheListIsTakenOff() {
		DataListActivity activity = open(intent(1, "Schedule", C + "datatypelist/1/type/1/index/0"));
		// Removes the list fragment and then forces a new layout pass. The pass must finish
		// without throwing, and afterwards the list view no longer exists.
		activity.getSupportFragmentManager().beginTransaction().remove(activity.getFragment()).commit();
		Host.settle();
		activity.getWindow().getDecorView().requestLayout();
		Host.settle();
		assertNull(list(activity));
	}

	@Test
	public void eventsShowTheirTimeAndPlaceUnderSectionHeadersOfTheirCategory() {
		// Per the assertions below, this header type groups events into sections by category.
		Host.settings().edit().putInt("EventListHeaderType", 1).commit();
		DataListActivity activity = open(intent(1, "Schedule", C + "datatypelist/1/type/1/index/0"));
		assertEquals(Arrays.asList("Opening Heat", "Mud Run", "Summer Final"), names(activity));
		// the pinned header names the first section; a row opens a section where its category changes,
		// and the first row opens the first one
		assertEquals("Heats", text(activity.getWindow().getDecorView(), R.id.list_header));
		assertEquals("Heats", text(cell(activity, 0), R.id.list_cell_header));
		assertNull(text(cell(activity, 1), R.id.list_cell_header));
		assertEquals("Finals", text(cell(activity, 2), R.id.list_cell_header));
		// Saturday June 12 2027 in Chicago, at the Mud Pit
		assertEquals("Sat 10:30 AM - 1:00 PM", text(cell(activity, 1), R.id.list_cell_row2));
		assertEquals("Mud Pit", text(cell(activity, 1), R.id.list_cell_row3));
	}

	/** Whether the user data table holds the record as a favorite. */
	static boolean isFavorite(DataListActivity activity, long id, int type) {
		Cursor c = activity.getContentResolver().query(
				Uri.parse(C + "userdata/parent/" + id + "/type/" + type), null, "Favorite = 1", null, null);
		boolean favorite = c.getCount() == 1;
		c.close();
		return favorite;
	}

	@Test
	public void theBookmarkOfARowStoresItAndMyScheduleListsTheBookmarkedEvents() {
		Host.settings().edit().putInt("EventUserDataFlags", UserDataFlags.FavoritesEnabled.getValue()).commit();
		DataListActivity activity = open(intent(1, "Schedule", C + "datatypelist/1/type/1/index/0"));
		ListView list = list(activity);
		// getChildAt returns a laid-out child, so the row must be on screen. The bookmark of row 1
		// stores event 2.
		list.getChildAt(1).findViewById(R.id.list_cell_favorite).performClick();
		assertTrue(isFavorite(activity, 2, 1));

		Toolbar.tap(activity, R.id.my_schedule_action_item);
		Intent mySchedule = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		assertTrue(mySchedule.getBooleanExtra("com.seedlabs.show_myschedule", false));
		DataListActivity schedule = open(mySchedule);
		assertEquals("My Schedule", schedule.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Mud Run"), names(schedule));
		// no second My Schedule button on My Schedule
		assertNull(Toolbar.menu(schedule).findItem(R.id.my_schedule_action_item));

		// taken off again
		list(schedule).getChildAt(0).findViewById(R.id.list_cell_favorite).performClick();
		assertFalse(isFavorite(schedule, 2, 1));
	}

	@Test
	public void withShowAllHiddenTheFirstVisitStartsAtTheFirstInterval() {
		Host.settings().edit().putInt("EventOptionSettingsFlags", OptionSettingsFlags.HideShowAll.getValue()).commit();
		DataListActivity activity = open(intent(1, "Schedule", C + "datatypelist/1/type/1/index/0"));
		// With HideShowAll set, no show-all choice exists, so the first visit selects interval 1.
		assertEquals(1, activity.getTimeIntervalId());
	}

	@Test
	public void aListForAParentShowsTheParentsRecords() {
		DataListActivity activity = open(intent(1, "Jack Daring",
				C + "datatypelistforparent/1/type/1/index/0/parenttype/2/parentid/1"));
		assertEquals(Arrays.asList("Opening Heat", "Summer Final"), names(activity));
	}

	@Test
	public void aLinkWithFilterValuesOpensACustomFilteredListWithoutAFilterButton() {
		Host.settings().edit().putInt("EventOptionSettingsFlags", OptionSettingsFlags.FilterEnabled.getValue()).commit();
		// The tags query parameter makes a custom filter. Only tagged rows show, and both the
		// filter button and the info bar stay hidden even though filtering is enabled.
		DataListActivity activity = open(intent(1, "Finals", C + "datatypelist/1/type/1/index/0?tags=2"));
		assertEquals(Arrays.asList("Summer Final"), names(activity));
		assertNull(Toolbar.menu(activity).findItem(R.id.filter_action_item));
		// the info bar stays hidden for a custom filter
		assertEquals(View.GONE, ((View) activity.findViewById(R.id.filter_bar_text).getParent()).getVisibility());
	}

	@Test
	public void theCustomListSearchesItsOwnWord() {
		Host.settings().edit().putInt("List2OptionSettingsFlags", OptionSettingsFlags.SearchTitle.getValue()).commit();
		// The JSON text is not a link, so ClassUtils launches it, and it is opened here as
		// CustomDataListActivity.
		CustomDataListActivity activity = open(CustomDataListActivity.class, intent(25, "Fun", "{\"index\":2}"));
		assertEquals(Arrays.asList("Luftballon Launch", "Tire Toss"), names(activity));
		// whatever is searched for, the custom list searches "Luft"
		Toolbar.tap(activity, R.id.search_action_item);
		// The search screen is started for a result. Returning an ACTION_SEARCH intent with the
		// query toss plays the user's search, yet only the Luft match remains.
		Intent search = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		org.robolectric.Shadows.shadowOf(activity).receiveResult(search, android.app.Activity.RESULT_OK, new Intent(Intent.ACTION_SEARCH).putExtra("query", "toss"));
		Host.settle();
		assertEquals(Arrays.asList("Luftballon Launch"), names(activity));
	}
}
