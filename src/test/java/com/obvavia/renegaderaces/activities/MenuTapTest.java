/*
 * Drives the home menu and the More sub-menu by tapping their list rows, then checks the intent
 * each tap starts: its target class and its extras. more() and tap() are the shared steps. more()
 * launches home, taps its fourth row and builds the sub-menu screen from the intent that tap
 * started. tap() reads back what a row in any screen starts. Each test launches its own home
 * screen through Host. The child-app test first copies a skin zip into a temporary folder that
 * Host.serve exposes, so the download step can find it.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.obvavia.renegaderaces.util.SeedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** Job 2: each bundled menu item opens its screen through URIRouter and ClassUtils. */
@RunWith(RobolectricTestRunner.class)
public class MenuTapTest {

	/**
	 * Folder that Host.serve exposes as the content server; files placed under it are what the
	 * screens fetch, and JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	/** The More sub-menu's list, opened from the home menu. */
	private static ListView more() {
		MainActivity activity = Host.launch().get();
		ListView list = Host.menu(activity);
		// Row 3 is More; the intent it starts must carry sub-menu id 7.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, list.getItemIdAtPosition(3));
		Intent more = Host.next(activity);
		assertEquals(7L, more.getLongExtra("com.obvavia.submenuid", 0));
		SubMenuActivity subMenu = Robolectric.buildActivity(SubMenuActivity.class, more).setup().get();
		// Settling lets the sub-menu finish loading before its first fragment's list is read.
		Host.settle();
		return ((ListFragment) subMenu.getSupportFragmentManager().getFragments().get(0)).getListView();
	}

	/** Taps row i of a screen's list; gives the screen it starts. */
	private static Intent tap(ListView items, int i) {
		items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
		// The list's context must be the screen's Activity, because it is cast to read that
		// screen's next started intent; the result is null when the tap started nothing.
		return shadowOf((Activity) items.getContext()).getNextStartedActivity();
	}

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
			// Example: row 1, Racers, must carry list type 2. The defaults passed to the getters,
			// 0 and -1 for the list number, make a missing extra fail rather than match.
			assertEquals(types[i], next.getIntExtra("com.seedlabs.list_type", 0));
			assertEquals(1L, next.getLongExtra("com.seedlabs.instance_id", 0));
			assertEquals(0, next.getIntExtra("com.seedlabs.generic_list_number", -1));
			assertEquals(names[i], next.getStringExtra("com.seedlabs.pagetitle"));
		}
	}

	@Test
	public void theMoreSubMenuReachesEveryOtherScreen() {
		ListView items = more();
		String[] screens = { "activities.TimelineActivity", "activities.FeaturedContentActivity",
				"activities.FeedinatorActivity", "ticketing.MyTicketsActivity", "scavengerhunt.ScavHuntInfoActivity",
				"activities.RadioCT", "activities.VisualizerActivity", "activities.EventInfoActivity",
				"activities.ChildAppListActivity" };
		// Checking the count first means an extra or missing row fails here instead of slipping
		// past the loop.
		assertEquals(screens.length, items.getCount());
		for (int i = 0; i < screens.length; i++) {
			assertEquals("com.obvavia.renegaderaces." + screens[i],
					tap(items, i).getComponent().getClassName());
		}
	}

	@Test
	public void aTurnedSubMenuShowsItsListOnce() {
		Host.launch();
		Intent more = new Intent().putExtra("com.obvavia.submenuid", 7L).putExtra("com.seedlabs.pagetitle", "More");
		ActivityController<SubMenuActivity> subMenu = Robolectric.buildActivity(SubMenuActivity.class, more).setup();
		// recreate() rebuilds the activity as a rotation does. The screen must reuse its restored
		// fragment instead of adding a second one, so exactly one must remain and getFragment must
		// return that same instance.
		subMenu.recreate();
		Host.settle();
		assertEquals(1, subMenu.get().getSupportFragmentManager().getFragments().size());
		assertSame(subMenu.get().getFragment(), subMenu.get().getSupportFragmentManager().getFragments().get(0));
	}

	// Job: More > the child-app list > a child: its skin comes from the content server, then its home opens.
	@Test
	public void theChildAppListDownloadsAndOpensTheChild() throws Exception {
		File zip = new File(server.getRoot(), "Skins/kidsraces_android_mdpi.zip");
		zip.getParentFile().mkdirs();
		// The stub zip is copied under Skins in the served folder, where the child-app download
		// looks for it.
		Files.copy(new File("stubs/content/Skins/kidsraces_android_mdpi.zip").toPath(), zip.toPath());
		Host.serve(server);
		ListView items = more();
		// Row 8, the last of the nine More rows, is the child-app list.
		Intent childApps = tap(items, 8);
		ChildAppListActivity list = Robolectric.buildActivity(ChildAppListActivity.class, childApps).setup().get();
		Host.settle();
		ListView children = list.getFragment().getListView();
		assertEquals(1, children.getCount());

		children.performItemClick(children.getAdapter().getView(0, null, children), 0, children.getItemIdAtPosition(0));
		// Settling lets the skin download and unpacking finish. After that the chosen skin is
		// stored in preferences and one of its images sits in the cache under skins/kidsraces.
		Host.settle();
		Intent child = shadowOf(list).getNextStartedActivity();
		assertEquals("kidsraces", SeedPreferences.getSelectedSkin(list));
		assertTrue(new File(list.getCacheDir(), "skins/kidsraces/back_title.png").exists());
		SubMainActivity home = Robolectric.buildActivity(SubMainActivity.class, child).setup().get();
		Host.settle();
		ListView menu = Host.menu(home);
		// The child's home shows a single item, which opens the Racers list.
		assertEquals(1, menu.getCount());
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, menu.getItemIdAtPosition(0));
		assertEquals("Racers", Host.next(home).getStringExtra("com.seedlabs.pagetitle"));
	}
}
