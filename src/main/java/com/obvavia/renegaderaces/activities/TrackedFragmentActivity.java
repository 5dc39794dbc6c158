/*
 * Base fragment activity that reports each lifecycle step to MemoryManager, the analytics tracker
 * and EventApplication. It also supplies an action bar wrapper that can colour its title.
 * Subclasses must call setSettings before onStart, because onStart, onResume, onPause and onStop
 * all pass or read mSettings.
 */
package com.obvavia.renegaderaces.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.app.ActionBarWrapper;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.google.analytics.tracking.android.SeedTracker;

public class TrackedFragmentActivity extends SherlockFragmentActivity {
	private SeedPreferences mSettings;
	private TitledActionBar mActionBar;

	/** The action bar, which can also colour its title. */
	public static class TitledActionBar extends ActionBarWrapper {
		private final Activity mActivity;

		public TitledActionBar(Activity activity) {
			super(activity);
			mActivity = activity;
		}

		public void setTitleTextColor(int color) {
			// Finds the platform's action_bar view by its resource name; when that view is a
			// Toolbar, its title colour is set directly.
			View bar = mActivity.findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
			if (bar instanceof Toolbar) {
				((Toolbar) bar).setTitleTextColor(color);
				return;
			}
			// Otherwise it falls back to the platform action_bar_title TextView; if neither view
			// is found, nothing changes.
			View title = mActivity.findViewById(Resources.getSystem().getIdentifier("action_bar_title", "id", "android"));
			if (title instanceof TextView)
				((TextView) title).setTextColor(color);
		}
	}

	@Override
	public TitledActionBar getSupportActionBar() {
		// Built lazily, once, and only while the platform action bar exists; until then this
		// returns null.
		if (mActionBar == null && getActionBar() != null)
			mActionBar = new TitledActionBar(this);
		return mActionBar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts tracking with the GoogleAnalyticsAPIKey setting (null when absent) and the
		// selected instance id; onStop stops it with the same key.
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

	protected void setSettings(SeedPreferences value) {
		mSettings = value;
	}

	protected SeedPreferences getSettings() {
		return mSettings;
	}
}
