/*
 * Adds scavenger hunts and their tasks with SQL, then drives the screens the way a user would. The
 * hunts list is opened through ClassUtils from MainActivity, the hunt home is built from the
 * intent the list starts, and a task screen is built from the intent the hunt starts. Robolectric
 * does not start activities on its own, so each started intent is built into its activity by hand,
 * and Host.settle runs before views are read. Views are found by type under a root layout with
 * MyTicketsTest.collect, not by id. The tests cover finishing a task with the staff code, the list
 * after a rotation, sending the score, the task order setting, and a hunt with no tasks.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerToolbar;
import com.obvavia.renegaderaces.enums.DispatchActions;
import com.obvavia.renegaderaces.enums.ScavOrderByFlags;
import com.obvavia.renegaderaces.scavengerhunt.ScavHuntHomeActivity;
import com.obvavia.renegaderaces.scavengerhunt.ScavHuntInfoActivity;
import com.obvavia.renegaderaces.util.ClassUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 14-17: the instance's scavenger hunts, a hunt's tasks and score, a task done, the score sent. */
@RunWith(RobolectricTestRunner.class)
public class ScavengerHuntTest {

	/**
	 * Fresh per test. Its root is handed to Host.serve, which serves the score submission test.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	/** A hunt of instance 1 with three tasks (besides the bundled one), and one of instance 2. */
	static void hunts() {
		// Game 3 belongs to instance 1 and game 4 to instance 2. So instance 1's list shows Barn
		// Hunt plus the bundled Pit Hunt (2 rows), and River Hunt never appears there.
		FeedGroupTest.sql("INSERT INTO Games (_id, InstanceID, GameType, MapId, Name, Description) VALUES (3, 1, 10, 0,"
				+ " 'Barn Hunt', 'Find the crews.')");
		FeedGroupTest.sql("INSERT INTO Games (_id, InstanceID, GameType, MapId, Name, Description) VALUES (4, 2, 10, 0,"
				+ " 'River Hunt', 'Fall only.')");
		// Game 3's points add up to 10 + 5 + 15 = 30, the total behind "3 tasks, 30 points" and
		// "Points: 0 / 30". SortID gives the default order Red car, Blue flag, Anvil. Under points
		// descending the order is Anvil (15), Red car (10), Blue flag (5).
		FeedGroupTest.sql("INSERT INTO ScavengerItems (_id, GameID, Name, Description, PointValue, SortID) VALUES"
				+ " (31, 3, 'Red car', 'Find the red car.', 10, 1), (32, 3, 'Blue flag', 'Wave it.', 5, 2),"
				+ " (33, 3, 'Anvil', 'By the barn.', 15, 3), (41, 4, 'Canoe', 'On the river.', 1, 1)");
	}

	/** The hunts screen as its menu item opens it. */
	static ActivityController<ScavHuntInfoActivity> openHunts() {
		MainActivity home = Host.launch().get();
		// Opens the hunts screen through its menu action, with id 9, title "Hunt" and no custom
		// text, as a real menu tap would.
		ClassUtils.launchClass(home, Host.settings(), home.getSupportFragmentManager(),
				DispatchActions.ScavengerHunt.toInt(), 9, "Hunt", null);
		// setup() takes the activity through create, start and resume, so the list exists when it
		// returns.
		ActivityController<ScavHuntInfoActivity> info = Robolectric.buildActivity(ScavHuntInfoActivity.class,
				Host.next(home)).setup();
		// Lets the hunts list fill before callers count its rows.
		Host.settle();
		return info;
	}

	static ActivityController<ScavHuntHomeActivity> openHunt(Intent intent) {
		// Builds and resumes the hunt home screen from any intent. Tests pass either the one the
		// hunts list started or one made by hand with a com.seedlabs.id extra.
		ActivityController<ScavHuntHomeActivity> hunt = Robolectric.buildActivity(ScavHuntHomeActivity.class, intent)
				.setup();
		Host.settle();
		return hunt;
	}

	/**
	 * Returns the first view of the given type that collect gathers under the root layout. If
	 * there is none, get(0) throws IndexOutOfBoundsException.
	 */
	static <T> T find(ScavHuntHomeActivity hunt, Class<T> type) {
		List<View> found = new ArrayList<View>();
		MyTicketsTest.collect(hunt.findViewById(R.id.scavhunt_home_layout_root), type, found);
		return type.cast(found.get(0));
	}

	/**
	 * Reads the TextView at index 1 inside the toolbar container. The "Points: x / y" assertions
	 * show that this is the score text.
	 */
	static String score(ScavHuntHomeActivity hunt) {
		List<View> texts = new ArrayList<View>();
		MyTicketsTest.collect(find(hunt, CTContainerToolbar.class), TextView.class, texts);
		return ((TextView) texts.get(1)).getText().toString();
	}

	static String row(ListView tasks, int position, int id) {
		// Builds a fresh row view from the adapter rather than reading the one on screen, so it
		// reflects the adapter's data at the moment of the call.
		return ((TextView) tasks.getAdapter().getView(position, null, tasks).findViewById(id)).getText().toString();
	}

	@Test
	public void aTaskDoneWithTheStaffCodeCountsInTheScore() {
		hunts();
		// Stores the staff code. Further down, 1111 is rejected and 4242 completes the task.
		Host.settings().edit().putString("SHAdminCode", "4242").commit();
		ScavHuntInfoActivity info = openHunts().get();
		assertEquals("Scavenger Hunt", info.getSupportActionBar().getTitle());
		ListView huntList = (ListView) info.findViewById(R.id.scavhunt_info_list);
		// Two rows: Barn Hunt at position 0 and the bundled Pit Hunt at position 1.
		assertEquals(2, huntList.getAdapter().getCount());
		assertEquals("Pit Hunt", ((TextView) huntList.getAdapter().getView(1, null, huntList).findViewById(
				R.id.scavhunt_info_name)).getText().toString());
		View pit = huntList.getAdapter().getView(0, null, huntList);
		assertEquals("Barn Hunt", ((TextView) pit.findViewById(R.id.scavhunt_info_name)).getText().toString());
		assertEquals("3 tasks, 30 points", ((TextView) pit.findViewById(R.id.scavhunt_info_points)).getText().toString());
		// The item id 3 is Barn Hunt's Games _id, so the started intent opens hunt 3.
		huntList.performItemClick(pit, 0, 3);

		ActivityController<ScavHuntHomeActivity> controller = openHunt(shadowOf(info).getNextStartedActivity());
		ScavHuntHomeActivity hunt = controller.get();
		assertEquals("Barn Hunt", hunt.getSupportActionBar().getTitle());
		// Nothing is complete yet, so the score is 0 out of the 30-point total.
		assertEquals("Points: 0 / 30", score(hunt));
		ListView tasks = find(hunt, ListView.class);
		assertEquals(3, tasks.getAdapter().getCount());
		assertEquals("Red car", row(tasks, 0, R.id.list_cell_row1));
		assertEquals("10 points", row(tasks, 0, R.id.list_cell_row3));
		// Position 2 with id 33 is the Anvil task, worth 15 points.
		tasks.performItemClick(tasks.getAdapter().getView(2, null, tasks), 2, 33);

		Intent open = shadowOf(hunt).getNextStartedActivity();
		assertEquals(ScavengerItemActivity.class.getName(), open.getComponent().getClassName());
		ScavengerItemActivity task = Robolectric.buildActivity(ScavengerItemActivity.class, open).setup().get();
		assertEquals("Anvil", ((TextView) task.findViewById(R.id.scavenger_item_name)).getText().toString());
		assertEquals("15 points", ((TextView) task.findViewById(R.id.scavenger_item_points)).getText().toString());
		EditText code = (EditText) task.findViewById(R.id.scavenger_item_code);
		code.setText("1111");
		// A wrong code leaves the task undone and shows the "That code is not right" status.
		task.findViewById(R.id.scavenger_item_done).performClick();
		assertTrue(((TextView) task.findViewById(R.id.scavenger_item_status)).getText().toString()
				.startsWith("That code is not right"));
		code.setText("4242");
		task.findViewById(R.id.scavenger_item_done).performClick();
		// With the right code, the complete control is hidden.
		assertEquals(View.GONE, task.findViewById(R.id.scavenger_item_complete).getVisibility());

		// Pausing and resuming makes the hunt screen show the completion again. The score becomes
		// 15 / 30, and the progress bar reads 15 out of a maximum of 30.
		controller.pause().resume();
		Host.settle();
		assertEquals("Points: 15 / 30", score(hunt));
		assertEquals(15, find(hunt, ProgressBar.class).getProgress());
		assertEquals(30, find(hunt, ProgressBar.class).getMax());
		assertEquals("15 points - Done", row(tasks, 2, R.id.list_cell_row3));
	}

	@Test
	public void theHuntsScreenListsTheHuntsOnceAfterARotation() {
		hunts();
		ActivityController<ScavHuntInfoActivity> info = openHunts();
		// recreate() stands for a rotation. Exactly one ListView with 2 rows afterwards means the
		// list was not added twice.
		info.recreate();
		Host.settle();
		List<View> lists = new ArrayList<View>();
		MyTicketsTest.collect(info.get().findViewById(R.id.scavenger_info_layout_root), ListView.class, lists);
		assertEquals(1, lists.size());
		assertEquals(2, ((ListView) lists.get(0)).getAdapter().getCount());
	}

	@Test
	public void theScoreIsSentUnderThePlayersName() throws Exception {
		Host.serve(server);
		hunts();
		// Marks task 32 (Blue flag, 5 points) as complete in game 3, so the sent score is 5.
		FeedGroupTest.sql("INSERT INTO ScavCompletes (ParentID, GameID, CreatedAt) VALUES (32, 3, 0)");
		ScavHuntHomeActivity hunt = openHunt(new Intent().setClassName("com.obvavia.renegaderaces",
				ScavHuntHomeActivity.class.getName()).putExtra("com.seedlabs.id", 3)).get();
		// Tapping the toolbar asks for a name in an AlertDialog whose view is an EditText.
		find(hunt, CTContainerToolbar.class).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("Rosa");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("Your score of 5 was submitted.", ShadowToast.getTextOfLatestToast());
		// The name typed in the dialog is kept in settings under SHPlayerName.
		assertEquals("Rosa", Host.settings().getString("SHPlayerName", ""));
	}

	@Test
	public void tasksFollowTheOrderSettingAndAnEmptyHuntCloses() {
		hunts();
		// Points descending puts Anvil first and Blue flag third. ScavTaskNumbering 1 numbers the
		// rows, so the third row's gutter reads "3".
		Host.settings().edit().putInt("ScavOrderBy", ScavOrderByFlags.PointsDescending.toInt())
				.putInt("ScavTaskNumbering", 1).commit();
		ScavHuntHomeActivity hunt = openHunt(new Intent().setClassName("com.obvavia.renegaderaces",
				ScavHuntHomeActivity.class.getName()).putExtra("com.seedlabs.id", 3)).get();
		ListView tasks = find(hunt, ListView.class);
		assertEquals("Anvil", row(tasks, 0, R.id.list_cell_row1));
		assertEquals("Blue flag", row(tasks, 2, R.id.list_cell_row1));
		assertEquals("3", row(tasks, 2, R.id.list_cell_gutter_line1));

		// Game 5 has no ScavengerItems. Opening it finishes the screen and shows a toast instead
		// of an empty list.
		FeedGroupTest.sql("INSERT INTO Games (_id, InstanceID, GameType, MapId, Name) VALUES (5, 1, 10, 0, 'Empty')");
		ScavHuntHomeActivity empty = openHunt(new Intent().setClassName("com.obvavia.renegaderaces",
				ScavHuntHomeActivity.class.getName()).putExtra("com.seedlabs.id", 5)).get();
		assertTrue(empty.isFinishing());
		assertEquals("No ScavengerItems found for this scavenger hunt.", ShadowToast.getTextOfLatestToast());
	}
}
