/*
 * Builds a fresh options menu from the screen's own panel callbacks, so tests see the items as the
 * screen would offer them now. It taps an item through its action view when it has one, otherwise
 * through onMenuItemSelected.
 */
package com.obvavia.renegaderaces.activities;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import org.robolectric.fakes.RoboMenu;

/** The options menu of an ActionBarSherlock screen as the host builds it, and a tap on its items. */
class Toolbar {

	/** The menu the screen makes now (it is made again after each invalidateOptionsMenu). */
	static Menu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// Create runs before prepare: prepare may hide or change items, so it has to see the
		// filled menu.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Taps the item: its action view when it has one, else the item itself. */
	static void tap(Activity activity, int id) {
		MenuItem item = menu(activity).findItem(id);
		if (item.getActionView() != null)
			item.getActionView().performClick();
		else
			activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		Host.settle();
	}
}
