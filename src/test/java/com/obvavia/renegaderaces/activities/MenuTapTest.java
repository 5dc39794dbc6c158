package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: each bundled menu item opens its list through URIRouter and ClassUtils. */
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
}
