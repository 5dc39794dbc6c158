/*
 * Works on the settings of the skin named by the caller, or else of the selected skin, and
 * inflates R.xml.preferences. For each skin key, it copies the stored value into the checkbox and
 * writes every change back to the skin's SeedPreferences. The settings must be set before the
 * loop, since the loop reads and writes through getSettings.
 */
package com.obvavia.renegaderaces.activities;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.StringUtils;

/**
 * The user's settings. test_mode is kept in the default shared preferences, where MainActivity
 * reads it; alerts_reminders and alerts_calendar belong to the skin and are kept in its
 * SeedPreferences, where SeedUtils reads them.
 */
public class SettingsActivity extends TrackedPreferenceActivity {

	/**
	 * Each key must name a CheckBoxPreference in R.xml.preferences.
	 */
	private static final String[] SKIN_KEYS = { "alerts_reminders", "alerts_calendar" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The skin named by the caller, or the selected one
		String skin = getIntent().getStringExtra("com.obvavia.renegaderaces.skin");
		if (StringUtils.isNullOrEmpty(skin)) {
			skin = SeedPreferences.getSelectedSkin(this);
		}
		setSettings(SeedPreferences.getSettings(this, skin));

		String title = getIntent().getStringExtra("com.seedlabs.pagetitle");
		if (title != null) {
			setTitle(title);
		}

		addPreferencesFromResource(R.xml.preferences);

		for (String key : SKIN_KEYS) {
			CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
			// An unset key shows as checked, since the default is true.
			pref.setChecked(getSettings().getBoolean(key, true));
			pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Returning true lets the checkbox take the new value as well as storing it in
					// the skin's settings.
					getSettings().edit().putBoolean(preference.getKey(), (Boolean) newValue).commit();
					return true;
				}
			});
		}
	}
}
