/*
 * Checks choosing between instances from the home screen. With the instance selector flag on, the
 * home activity shows a picker whose click starts InstanceSelectorActivity. The home activity is
 * paused and stopped while the selector is built from that same intent. Picking the second
 * instance finishes the selector. After the home activity is restarted and resumed, the first menu
 * item is expected to carry instance id 2. A second test empties the Instances table and checks
 * that the selector can still run through to destroyed.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 5: with two instances, the chosen one reads in its own colour, and picking the other one
 * changes the home menu to its items.
 */
@RunWith(RobolectricTestRunner.class)
public class InstancePickerTest {

	@Test
	public void pickingAnotherInstanceChangesTheMenu() {
		Host.settings().edit().putInt("GeneralSettingsFlags", GeneralSettingsFlags.ShowInstanceSelector.getValue())
				.commit();
		ActivityController<MainActivity> home = Host.launch();
		MainActivity activity = home.get();
		View picker = activity.findViewById(R.id.main_instance_picker);
		assertEquals(View.VISIBLE, picker.getVisibility());
		picker.performClick();
		Intent open = Host.next(activity);
		assertEquals(InstanceSelectorActivity.class.getName(), open.getComponent().getClassName());

		home.pause().stop();
		InstanceSelectorActivity selector = Robolectric.buildActivity(InstanceSelectorActivity.class, open).setup()
				.get();
		Host.settle();
		ListView instances = (ListView) selector.findViewById(android.R.id.list);
		// The list's count includes header and footer views, so two instances means two plus
		// however many of those there are.
		assertEquals(2 + instances.getHeaderViewsCount() + instances.getFooterViewsCount(), instances.getCount());
		// fall is the list position of the second instance, one past the headers; the adapter view
		// at fall - 1 is therefore the first instance, which is currently chosen.
		int fall = instances.getHeaderViewsCount() + 1;
		View chosen = instances.getAdapter().getView(fall - 1, null, instances);
		assertEquals(0xFFFFE082, ((TextView) chosen.findViewById(R.id.instance_list_item_name)).getCurrentTextColor());
		// The last position is expected to be disabled, so it cannot be picked like an instance.
		assertFalse(instances.getAdapter().isEnabled(instances.getCount() - 1));
		// The click passes the view, the position and the id 2, which is the id of the instance
		// being picked.
		instances.performItemClick(instances.getAdapter().getView(fall, null, instances), fall, 2);
		assertTrue(selector.isFinishing());

		// The home activity comes back to the front so it can reload its menu for the newly chosen
		// instance.
		home.restart().start().resume();
		Host.settle();
		ListView menu = Host.menu(activity);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 4);
		assertEquals(2L, Host.next(activity).getLongExtra("com.seedlabs.instance_id", 0));
	}

	@Test
	public void withNoInstancesThePickerStillCloses() {
		// FeedGroupTest.sql runs raw SQL on the app's database; once the table is emptied, the
		// selector has no rows to show.
		FeedGroupTest.sql("DELETE FROM Instances");
		ActivityController<InstanceSelectorActivity> selector = Robolectric.buildActivity(InstanceSelectorActivity.class)
				.setup();
		Host.settle();
		selector.pause().stop().destroy();
		assertTrue(selector.get().isDestroyed());
	}
}
