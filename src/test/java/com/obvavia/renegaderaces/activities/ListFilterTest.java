/*
 * Checks the event list's filter dialog and the info bar that reports the active filter. Before
 * each test, event option flags enable filtering by category and location, and user data flags
 * enable bookmarks and their totals. openFilter taps the toolbar button and returns the dialog,
 * choice finds a checkbox row by its label, and done presses the done button and settles. infoBar
 * reads the bar's text or null, and clear resets the filter. The tests apply filters and read the
 * names left in the list, then check cancelling and persistence across visits.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataFlags;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.views.CheckBoxListItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The filter dialog of the event list: categories, locations, bookmarks only and the sort. */
@RunWith(RobolectricTestRunner.class)
public class ListFilterTest {

	/**
	 * This is the events URI of the first edition; the last test swaps the 1 after datatypelist
	 * for 2 to reach another edition's list.
	 */
	private static final String SCHEDULE = DataListTest.C + "datatypelist/1/type/1/index/0";

	@Before
	public void filterOnForEvents() {
		Host.settings().edit()
				.putInt("EventOptionSettingsFlags", OptionSettingsFlags.FilterEnabled.getValue()
						| OptionSettingsFlags.FilterByCategoriesEnabled.getValue()
						| OptionSettingsFlags.FilterByLocationEnabled.getValue())
				.putInt("EventUserDataFlags", UserDataFlags.FavoritesEnabled.getValue()
						| UserDataFlags.TotalFavoritesEnabled.getValue()).commit();
	}

	static Dialog openFilter(DataListActivity activity) {
		Toolbar.tap(activity, R.id.filter_action_item);
		// getLatestDialog returns whichever dialog was shown last; the assertion makes sure the
		// tap actually opened one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** The choice of the dialog with the label, in the container. */
	static CheckBoxListItemView choice(Dialog dialog, int container, String label) {
		ViewGroup group = (ViewGroup) dialog.findViewById(container);
		// Every child of the container is cast to CheckBoxListItemView, so a container that also
		// holds other views fails with a ClassCastException.
		for (int i = 0; i < group.getChildCount(); i++) {
			CheckBoxListItemView item = (CheckBoxListItemView) group.getChildAt(i);
			if (((TextView) item.findViewById(R.id.checkbox_label)).getText().toString().equals(label))
				return item;
		}
		// A missing label fails the test with that label named, instead of returning null to the
		// caller.
		throw new AssertionError("no " + label);
	}

	static void done(Dialog dialog) {
		dialog.findViewById(R.id.modal_done_button).performClick();
		Host.settle();
	}

	/** The info bar's text, or null when it is hidden. */
	static String infoBar(DataListActivity activity) {
		TextView text = (TextView) activity.findViewById(R.id.filter_bar_text);
		// Visibility is read from the text view's parent, the bar, so a hidden bar gives null even
		// when the text view itself is visible.
		return ((View) text.getParent()).getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}

	static void clear(DataListActivity activity) {
		activity.findViewById(R.id.filter_bar_clear).performClick();
		Host.settle();
	}

	@Test
	public void theFilterNarrowsTheListByCategoryLocationAndBookmarksAndSortsIt() {
		DataListActivity activity = DataListTest.open(DataListTest.intent(1, "Schedule", SCHEDULE));

		Dialog filter = openFilter(activity);
		// All Categories is unticked first, so ticking Finals narrows the list to that single
		// category, which leaves only Summer Final.
		choice(filter, R.id.select_all_tags_container, "All Categories").performClick();
		choice(filter, R.id.tag_list_container, "Finals").performClick();
		done(filter);
		assertEquals(Arrays.asList("Summer Final"), DataListTest.names(activity));
		assertEquals("Tags: Finals", infoBar(activity));
		clear(activity);
		// Clearing the filter restores all three events and hides the bar.
		assertEquals(3, DataListTest.names(activity).size());
		assertEquals(null, infoBar(activity));

		filter = openFilter(activity);
		// Unticking Main Track leaves Mud Pit as the only location ticked, which the bar then
		// names, and Mud Run is the only event held there.
		choice(filter, R.id.location_list_container, "Main Track").performClick();
		done(filter);
		assertEquals(Arrays.asList("Mud Run"), DataListTest.names(activity));
		assertEquals("Locations: Mud Pit", infoBar(activity));
		clear(activity);

		// Event 3 is bookmarked before the dialog opens, so the bookmarks-only choice leaves just
		// that event, Summer Final.
		SeedUtils.addFavorite(activity, 3, DataType.Event);
		filter = openFilter(activity);
		choice(filter, R.id.show_fav_container, "Only show My Bookmarks").performClick();
		done(filter);
		assertEquals(Arrays.asList("Summer Final"), DataListTest.names(activity));
		assertEquals("My Bookmarks", infoBar(activity));
		clear(activity);

		// Each pair is an event id and its bookmark total. Sorting by descending totals 9, 4, 0
		// puts events 2, 1, 3 in that order, which matches the expected Mud Run, Opening Heat,
		// Summer Final.
		int[][] totals = { { 1, 4 }, { 2, 9 }, { 3, 0 } };
		for (int[] total : totals) {
			ContentValues values = new ContentValues();
			values.put("ParentID", total[0]);
			values.put("ParentType", DataType.Event.toInt());
			values.put("TotalFavorites", total[1]);
			// Rows are inserted through the content provider's userdatatotals URI, keyed by
			// ParentID and ParentType.
			activity.getContentResolver().insert(Uri.parse(DataListTest.C + "userdatatotals"), values);
		}
		filter = openFilter(activity);
		filter.findViewById(R.id.fav_sort_btn).performClick();
		done(filter);
		assertEquals(Arrays.asList("Mud Run", "Opening Heat", "Summer Final"), DataListTest.names(activity));
		assertEquals("Sorted by favorites", infoBar(activity));
	}

	@Test
	public void cancelKeepsTheFilterAsItWasAndTheLastLocationCannotBeDropped() {
		DataListActivity activity = DataListTest.open(DataListTest.intent(1, "Schedule", SCHEDULE));
		Dialog filter = openFilter(activity);
		choice(filter, R.id.location_list_container, "Main Track").performClick();
		CheckBoxListItemView mudPit = choice(filter, R.id.location_list_container, "Mud Pit");
		// Main Track is already unticked, so Mud Pit is the last location; clicking it must leave
		// it ticked, because the last location cannot be dropped.
		mudPit.performClick();
		assertTrue(mudPit.isChecked());
		done(filter);
		assertEquals(Arrays.asList("Mud Run"), DataListTest.names(activity));

		filter = openFilter(activity);
		// Reopening the dialog shows the filter that was applied, with Main Track still unticked.
		assertFalse(choice(filter, R.id.location_list_container, "Main Track").isChecked());
		choice(filter, R.id.location_list_container, "Main Track").performClick();
		choice(filter, R.id.select_all_tags_container, "All Categories").performClick();
		// Tapping outside the dialog cancels it, so the changes made since it opened are dropped
		// and the list and bar stay as they were.
		filter.findViewById(R.id.modal_outside_container).performClick();
		Host.settle();
		assertFalse(filter.isShowing());
		assertEquals(Arrays.asList("Mud Run"), DataListTest.names(activity));
		assertEquals("Locations: Mud Pit", infoBar(activity));
	}

	@Test
	public void theFilterIsKeptForTheNextVisitOfTheList() {
		DataListActivity activity = DataListTest.open(DataListTest.intent(1, "Schedule", SCHEDULE));
		Dialog filter = openFilter(activity);
		choice(filter, R.id.select_all_tags_container, "All Categories").performClick();
		choice(filter, R.id.tag_list_container, "Heats").performClick();
		done(filter);
		// The first activity is finished before the list opens again, so the filter has to come
		// from stored state rather than from the live activity.
		activity.finish();

		DataListActivity again = DataListTest.open(DataListTest.intent(1, "Schedule", SCHEDULE));
		assertEquals(Arrays.asList("Opening Heat", "Mud Run"), DataListTest.names(again));
		assertEquals("Tags: Heats", infoBar(again));
		// another edition keeps a filter of its own
		DataListActivity fall = DataListTest.open(DataListTest.intent(1, "Schedule", DataListTest.C
				+ "datatypelist/2/type/1/index/0"));
		// The second edition's list stays unfiltered, showing its one event and no bar.
		assertEquals(Arrays.asList("River Sprint"), DataListTest.names(fall));
		assertEquals(null, infoBar(fall));
	}
}
