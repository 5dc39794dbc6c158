/*
 * Turns on the vertical grid flag, opens the schedule list and reads the grid back as text. Each
 * HListView row gives each event cell's title with its left padding, inner width and right
 * padding. The tests compare this text for each day in the spinner, after a reset, and with only
 * one time interval left in the data.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;
import com.obvavia.renegaderaces.gridsched.GridSchedLayout;
import com.obvavia.renegaderaces.gridsched.GridSchedWorkspace;
import com.obvavia.renegaderaces.gridsched.widget.HListView;
import com.obvavia.renegaderaces.views.ListCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The block schedule: one row per location, the events placed along the time of the chosen day. */
@RunWith(RobolectricTestRunner.class)
public class BlockScheduleTest {

	/**
	 * Walks the tree depth-first, parent before children, so results follow the view tree order;
	 * it is used for rows, spinners and text views alike.
	 */
	static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** Each row's events: "<name> <start padding>+<length>+<end padding>" in pixels (200 an hour). */
	static List<String> rows(DataListActivity activity) {
		List<String> rows = new ArrayList<String>();
		View root = activity.getWindow().getDecorView();
		// Each HListView is one location row, and its first child is taken as the LinearLayout
		// holding the cells.
		for (HListView row : find(root, HListView.class)) {
			StringBuilder text = new StringBuilder();
			LinearLayout cells = (LinearLayout) row.getChildAt(0);
			for (int i = 0; i < cells.getChildCount(); i++) {
				// Children that are not cells are skipped, so a row with no events yields an empty
				// string, as Sunday's mud pit does.
				if (!(cells.getChildAt(i) instanceof ListCellView))
					continue;
				ListCellView cell = (ListCellView) cells.getChildAt(i);
				if (text.length() > 0)
					text.append(", ");
				// The inner length is the layout width minus both paddings. Mud Run's cell is 800
				// px wide with left padding 300 and right padding 0, so it prints 300+500+0: 1.5 h
				// before the event and 2.5 h of event, at 200 px an hour.
				text.append(DataListTest.text(cell, R.id.list_cell_row1)).append(' ').append(cell.getPaddingLeft())
						.append('+').append(cell.getLayoutParams().width - cell.getPaddingLeft() - cell.getPaddingRight())
						.append('+').append(cell.getPaddingRight());
			}
			rows.add(text.toString());
		}
		return rows;
	}

	@Test
	public void theGridShowsTheDaysEventsInTheirLocationsRows() {
		// The flag is stored before the activity opens so that the grid layout is chosen when the
		// activity is created.
		Host.settings().edit().putInt("EventOptionSettingsFlags", OptionSettingsFlags.ShowGridVertical.getValue()).commit();
		DataListActivity activity = DataListTest.open(DataListTest.intent(1, "Schedule",
				DataListTest.C + "datatypelist/1/type/1/index/0"));
		View root = activity.getWindow().getDecorView();
		assertEquals(1, find(root, GridSchedLayout.class).size());
		// Saturday from 9 AM to 1 PM: the heat from 9 to 10:30 on the track, the mud run until 1 PM
		assertEquals("[Opening Heat 0+300+500, Mud Run 300+500+0]", rows(activity).toString());
		List<String> locations = new ArrayList<String>();
		// Location labels are picked out by their leading "M", which both expected names share;
		// other texts starting with M only add entries, which containsAll allows.
		for (TextView text : find(root, TextView.class))
			if (text.getText().toString().startsWith("M"))
				locations.add(text.getText().toString());
		assertTrue(locations.containsAll(java.util.Arrays.asList("Main Track", "Mud Pit")));

		Spinner days = find(root, Spinner.class).get(0);
		// One entry per time interval, one for each day; picking the second and settling lays the
		// grid out again.
		assertEquals(2, days.getAdapter().getCount());
		days.setSelection(1);
		Host.settle();
		// Sunday: the final on the track, nothing in the mud pit
		assertEquals("[Summer Final 0+800+0, ]", rows(activity).toString());
		// The activity now reports interval id 2, the Sunday row of TimeIntervals.
		assertEquals(2, activity.getTimeIntervalId());

		// a reset drops the rows, the empty one too
		find(root, GridSchedWorkspace.class).get(0).resetAll();
		assertEquals("[]", rows(activity).toString());
	}

	@Test
	public void aSingleDayIsShownToo() {
		// Deleting interval 2 leaves a single day; the grid must still render, and interval 1 must
		// be chosen.
		FeedGroupTest.sql("DELETE FROM TimeIntervals WHERE _id = 2");
		Host.settings().edit().putInt("EventOptionSettingsFlags", OptionSettingsFlags.ShowGridVertical.getValue()).commit();
		DataListActivity activity = DataListTest.open(DataListTest.intent(1, "Schedule",
				DataListTest.C + "datatypelist/1/type/1/index/0"));
		assertEquals("[Opening Heat 0+300+500, Mud Run 300+500+0]", rows(activity).toString());
		assertEquals(1, activity.getTimeIntervalId());
	}
}
