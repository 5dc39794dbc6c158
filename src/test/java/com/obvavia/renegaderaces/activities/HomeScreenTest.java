/*
 * Checks the home activity on a fresh install under each value of the MenuType setting. With no
 * MenuType set, the menu is a list of four items. With 1 it is a table of icons whose clicks start
 * a list screen, and that table must be built again after the activity is recreated. With 2 the
 * home activity starts the first list screen and finishes itself. Every test launches through
 * Host.launch, which settles background work before the assertions run.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.obvavia.renegaderaces.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the home screen on a fresh install, as a list, a grid, or the first side-menu screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void showsSkinLogoAndTheSelectedInstancesMenuAsAList() {
		MainActivity activity = Host.launch().get();
		assertNotNull(activity.findViewById(R.id.main_root_layout).getBackground());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_logo).getVisibility());
		assertEquals(4, Host.menu(activity).getAdapter().getCount());
	}

	@Test
	public void showsAGridOfIconsThatOpenTheirScreensWithMenuType1() {
		Host.settings().edit().putInt("MenuType", 1).commit();
		MainActivity activity = Host.launch().get();
		TableRow row = (TableRow) ((TableLayout) activity.findViewById(R.id.menu_table_layout)).getChildAt(0);
		assertEquals(4, row.getChildCount());
		// The third icon is expected to start a list with list_type 6; because the extra defaults
		// to 0, a missing extra also fails the check.
		row.getChildAt(2).performClick();
		assertEquals(6, Host.next(activity).getIntExtra("com.seedlabs.list_type", 0));
	}

	@Test
	public void theGridIsBuiltAgainWhenTheScreenIsRecreated() {
		Host.settings().edit().putInt("MenuType", 1).commit();
		ActivityController<MainActivity> home = Host.launch();
		// recreate tears the activity down and builds it again, and settle lets its loaders finish
		// before the table is counted a second time.
		home.recreate();
		Host.settle();
		MainActivity activity = home.get();
		assertFalse(activity.isFinishing());
		TableRow row = (TableRow) ((TableLayout) activity.findViewById(R.id.menu_table_layout)).getChildAt(0);
		assertEquals(4, row.getChildCount());
	}

	@Test
	public void opensTheFirstSideMenuScreenAndClosesWithMenuType2() {
		Host.settings().edit().putInt("MenuType", 2).commit();
		MainActivity activity = Host.launch().get();
		Intent next = Host.next(activity);
		assertEquals("com.obvavia.renegaderaces.activities.DataListActivity", next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("com.seedlabs.list_type", 0));
		// Under MenuType 2 the home activity starts DataListActivity with list_type 1 and
		// finishes, so it does not stay beneath the list.
		assertTrue(activity.isFinishing());
	}
}
