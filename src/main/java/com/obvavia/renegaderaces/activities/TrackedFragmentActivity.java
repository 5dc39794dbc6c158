package com.obvavia.renegaderaces.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.google.analytics.tracking.android.SeedTracker;

/**
 * Base activity that reports start and stop to SeedTracker and resume and pause to
 * EventApplication. setSettings must be called before onStart, since onStart, onResume, onPause
 * and onStop all read mSettings.
 */
public class TrackedFragmentActivity extends SherlockFragmentActivity {
	private SeedPreferences mSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		SeedTracker.getInstance().activityStart(this,
				mSettings.getString("GoogleAnalyticsAPIKey", null),
				Instance.getSelectedInstanceId(mSettings));
	}

	@Override
	protected void onResume() {
		MemoryManager.activityResume(this);
		super.onResume();
		EventApplication.onActivityResumed(this, mSettings);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventApplication.onActivityPaused(this, mSettings);
		MemoryManager.activityPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		SeedTracker.getInstance().activityStop(this,
				mSettings.getString("GoogleAnalyticsAPIKey", null));
		MemoryManager.activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MemoryManager.activityDestroy(this);
	}

	/**
	 * Must be set before onStart runs; onStart dereferences it.
	 */
	protected void setSettings(SeedPreferences value) {
		mSettings = value;
	}

	protected SeedPreferences getSettings() {
		return mSettings;
	}
}
