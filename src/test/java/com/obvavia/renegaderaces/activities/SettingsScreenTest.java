/*
 * Turns on the settings flag, launches MainActivity, taps the settings button, and checks the
 * started intent's target and title. It then builds SettingsActivity from that intent and toggles
 * the reminders and test-mode rows. Finally it builds a second SettingsActivity from the same
 * intent, so the checked states asserted there must come from stored preferences, not the first
 * instance's memory.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ListView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the settings button opens the settings screen, which keeps the user's choices. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsScreenTest {

	@Test
	public void opensFromTheSettingsButtonAndKeepsItsChoices() {
		// The flag is written before launch, and the button's visibility is asserted right after
		// it.
		Host.settings().edit().putInt("GeneralSettingsFlags", GeneralSettingsFlags.SettingsEnabled.getValue())
				.commit();
		MainActivity activity = Host.launch().get();
		View button = activity.findViewById(R.id.main_settings);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent open = Host.next(activity);
		assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Settings", open.getStringExtra("com.seedlabs.pagetitle"));

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
		Host.settle();
		ListView list = settings.getListView();
		// rows: alerts category, reminders, calendar, content category, test mode
		for (int position : new int[] { 1, 4 })
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settings.finish();

		settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
		assertFalse(((CheckBoxPreference) settings.findPreference("alerts_reminders")).isChecked());
		assertTrue(((CheckBoxPreference) settings.findPreference("alerts_calendar")).isChecked());
		assertTrue(((CheckBoxPreference) settings.findPreference("test_mode")).isChecked());
		// The unchecked reminder is also read directly from Host.settings, so the choice is stored
		// there.
		assertFalse(Host.settings().getBoolean("alerts_reminders", true));
	}
}
