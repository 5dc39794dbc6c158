/*
 * Mirrors BaseFragment for list fragments: the same layout id, root view, cached skin settings and
 * Flurry page timing. It adds two helpers. getClassName builds activity class names for explicit
 * intents, and isChildApp compares the selected skin with the client's event id. As in
 * BaseFragment, the timed event starts only if both a Flurry key and a page name exist when
 * onResume runs, and onPause ends the event under the same name.
 */
package com.obvavia.renegaderaces.fragments;

import android.view.View;

import com.actionbarsherlock.app.SherlockListFragment;
import com.flurry.android.FlurryAgent;
import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.StringUtils;

/**
 * Base of the app's list fragments: the standard list container of a ListFragment, plus the
 * layout to nest it in, the root view, the selected skin with its settings and the activity
 * class-name pattern. A page name set with setAnalyticString is logged as a timed Flurry event
 * while the fragment is resumed.
 */
public class BaseListFragment extends SherlockListFragment {
	private int mLayoutID;
	private View mRootView;
	private SeedPreferences mSettings;
	/**
	 * An empty page name turns analytics off for this page until setAnalyticString gives it one.
	 */
	private String mAnalyticString = "";

	@Override
	public void onResume() {
		super.onResume();
		if (!StringUtils.isNullOrEmpty(getFlurryKey()) && !StringUtils.isNullOrEmpty(mAnalyticString)) {
			FlurryAgent.logEvent(mAnalyticString, null, true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!StringUtils.isNullOrEmpty(getFlurryKey()) && !StringUtils.isNullOrEmpty(mAnalyticString)) {
			FlurryAgent.endTimedEvent(mAnalyticString);
		}
	}

	private String getFlurryKey() {
		// A skin without this key yields null, and the checks in onResume and onPause then skip
		// the Flurry calls.
		return getSettings().getString("FlurryAPIKeyAndroid", null);
	}

	public void setLayoutID(int layoutID) {
		mLayoutID = layoutID;
	}

	public int getLayoutID() {
		return mLayoutID;
	}

	public void setRootView(View rootView) {
		mRootView = rootView;
	}

	public View getRootView() {
		return mRootView;
	}

	public void setAnalyticString(String value) {
		mAnalyticString = value;
	}

	/** The selected skin's settings, read once the fragment is attached. */
	public SeedPreferences getSettings() {
		if (mSettings == null) {
			// The first read is cached, so switching skins later is not seen unless setSettings
			// replaces the value. The first call must come after the fragment is attached.
			mSettings = SeedPreferences.getSettings(getActivity(), getSkin());
		}
		return mSettings;
	}

	public void setSettings(SeedPreferences settings) {
		mSettings = settings;
	}

	/** The selected skin's folder name. */
	public String getSkin() {
		return SeedPreferences.getSelectedSkin(getActivity());
	}

	/** "<cache>/skins/<skin>/%1$s", to be filled in with a skin file name. */
	public String getSkinPath() {
		return FileUtils.getCacheDirectory(getActivity(), "skins", false, true).getPath() + "/" + getSkin() + "/%1$s";
	}

	/** "<pkg>.activities.%1$s", to be filled in with an activity's simple name. */
	public String getClassName() {
		// For example, with package "a.b", formatting the result with "Foo" gives
		// "a.b.activities.Foo".
		return getActivity().getPackageName() + ".activities.%1$s";
	}

	/** A child app is running when the selected skin is not the client's own. */
	public boolean isChildApp() {
		// equals is called on the client event id, so that id must be non-null. It must also be in
		// the same string form as the skin folder name for the main app to count as not a child
		// app.
		return !EventApplication.getClientEventID().equals(getSkin());
	}
}
