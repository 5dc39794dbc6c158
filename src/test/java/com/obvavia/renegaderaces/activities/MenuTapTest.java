package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: each bundled menu item opens its screen through URIRouter and ClassUtils. */
@RunWith(RobolectricTestRunner.class)
public class MenuTapTest {

	@Test
	public void eachItemOpensItsListWithItsExtras() {
		MainActivity activity = Host.launch().get();
		ListView list = Host.menu(activity);
		String[] names = { "Schedule", "Racers", "Sponsors" };
		int[] types = { 1, 2, 6 };
		for (int i = 0; i < 3; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
			Intent next = Host.next(activity);
			assertEquals("com.obvavia.renegaderaces.activities.DataListActivity", next.getComponent().getClassName());
			assertEquals(types[i], next.getIntExtra("com.seedlabs.list_type", 0));
			assertEquals(1L, next.getLongExtra("com.seedlabs.instance_id", 0));
			assertEquals(0, next.getIntExtra("com.seedlabs.generic_list_number", -1));
			assertEquals(names[i], next.getStringExtra("com.seedlabs.pagetitle"));
		}
	}

	@Test
	public void theMoreSubMenuReachesEveryOtherScreen() {
		MainActivity activity = Host.launch().get();
		ListView list = Host.menu(activity);
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, list.getItemIdAtPosition(3));
		Intent more = Host.next(activity);
		assertEquals(7L, more.getLongExtra("com.obvavia.submenuid", 0));
		SubMenuActivity subMenu = Robolectric.buildActivity(SubMenuActivity.class, more).setup().get();
		Host.settle();
		ListView items = ((ListFragment) subMenu.getSupportFragmentManager().getFragments().get(0)).getListView();
		String[] screens = { "activities.TimelineActivity", "activities.FeaturedContentActivity",
				"activities.FeedinatorActivity", "ticketing.MyTicketsActivity", "scavengerhunt.ScavHuntInfoActivity",
				"activities.RadioCT", "activities.VisualizerActivity", "activities.EventInfoActivity" };
		assertEquals(screens.length, items.getCount());
		for (int i = 0; i < screens.length; i++) {
			items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
			assertEquals("com.obvavia.renegaderaces." + screens[i],
					shadowOf(subMenu).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
