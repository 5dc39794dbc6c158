/*
 * Base activity that loads the selected skin's settings before the framework's onCreate, builds
 * format strings for class names and skin file paths, and ties analytics sessions and timed events
 * to the lifecycle. It registers a receiver so every live instance finishes on a clear-stack
 * broadcast. It routes startActivityForResult results to callbacks keyed by a random request code.
 * Subclasses decide, through containsActionBar and showMySchedButtonInActionBar, whether a menu is
 * shown and whether it gets a My Schedule button.
 */
package com.obvavia.renegaderaces.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.interfaces.IBaseActivity;
import com.obvavia.renegaderaces.activities.interfaces.IResultCallback;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataFlags;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ClassUtils;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.StringUtils;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Random;

public abstract class BaseFragmentActivity extends TrackedFragmentActivity implements IBaseActivity {
	/**
	 * Menu order values; My Schedule uses 10 so it is placed after search, filter and sync.
	 */
	public static final int ACTIONBAR_POS_SEARCH = 0;
	public static final int ACTIONBAR_POS_FILTER = 1;
	public static final int ACTIONBAR_POS_SYNC = 2;
	protected static final int ACTIONBAR_POS_MYSCHED = 10;
	/**
	 * Format string with one %1$s slot for a file name inside the selected skin's cache folder;
	 * built in onCreate.
	 */
	protected String mSkinPath;
	protected String mPackageName;
	/**
	 * Format string with one %1$s slot for a simple class name under the package's activities
	 * subpackage.
	 */
	protected String mClassName;
	protected String mSkin;
	protected boolean mIsChildApp;
	/**
	 * True between onResume and onPause.
	 */
	protected boolean mLiving;
	protected String mVersionName;
	protected View mRoot;
	protected String mFlurryKey;

	/**
	 * Indeterminate drawable taken from the first bar passed to showLoading, then shared by later
	 * bars.
	 */
	protected Drawable mProgressDrawable;
	protected SeedPreferences mGlobalSettings;
	/**
	 * Result callbacks keyed by the request code given to startActivityForResult; an entry is
	 * removed once an OK or CANCELED result arrives.
	 */
	protected SparseArray<IResultCallback> mCallbackMap = new SparseArray<IResultCallback>();

	protected BroadcastReceiver mCloseActivityReceiver;
	/**
	 * Parameters sent with the timed analytics event; created in onCreate, so addFlurryParam may
	 * only be called after onCreate has begun.
	 */
	protected HashMap<String, String> mParams = null;
	public static final String FLURRY_PARAM_INSTANCE_ID = "instance_id";
	/**
	 * Name of the timed analytics event; an empty value turns off event logging in onResume and
	 * onPause.
	 */
	protected String mAnalyticString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this);

		// Load the skin and its settings before calling super.onCreate
		mGlobalSettings = SeedPreferences.getGlobalSettings(this);
		mSkin = SeedPreferences.getSelectedSkin(this);
		// getSettings is read later in this method and in onStart, so it must be set here.
		setSettings(SeedPreferences.getSettings(this, mSkin));

		super.onCreate(savedInstanceState);

		mPackageName = getPackageName();

		// Example: package com.x gives "com.x.activities.%1$s", and formatting it with "Foo"
		// yields com.x.activities.Foo.
		StringBuilder sb = new StringBuilder();
		sb.append(mPackageName);
		sb.append(".activities.%1$s");
		mClassName = sb.toString();

		// Example: skin "dark" gives "<cache>/skins/dark/%1$s", so formatting with "back_list.png"
		// names that file in the skin folder.
		sb = new StringBuilder();
		sb.append(FileUtils.getCacheDirectory(this, "skins", false,
				true).getPath());
		sb.append("/");
		sb.append(mSkin);
		sb.append("/%1$s");
		mSkinPath = sb.toString();

		// mVersionName ends as versionName, else versionCode as text, else an empty string.
		try {
			mVersionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e2) {
			// Try to get the version code if not versionName specified
			try {
				mVersionName = String.valueOf(getPackageManager()
						.getPackageInfo(getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				mVersionName = "";
			}
		}

		// getIdentifier returns 0 when the platform has no view by that name, and then coloring is
		// skipped.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		if (titleId != 0) {
			try {
				TextView titleView = ((TextView) findViewById(titleId));
				if (titleView != null) {
					// TitleColor from skin settings, parsed by ColorUtils, with FF40FF00 when
					// unset.
					titleView.setTextColor(ColorUtils.parseColorSetting(
							BaseFragmentActivity.this.getSettings().getString(
									"TitleColor",
									"FF40FF00")));
				}
			} catch (ClassCastException cce) {
				// A layout whose title is not a TextView is logged instead of crashing onCreate.
				Log.e("ActionBar",
						"Cannot cast ActionBarTitle to a TextView. "
								+ "This could indicate a layout change");
			}
		}

		mParams = new HashMap<String, String>();
		long instance_id = Instance.getSelectedInstanceId(getSettings());
		// The instance id is attached to analytics events only when it is positive.
		if (instance_id > 0) {
			addFlurryParam(FLURRY_PARAM_INSTANCE_ID, String.valueOf(instance_id));
		}

		// Each instance finishes when ACTION_CLEARSTACK is broadcast, which can close a whole
		// stack of these activities at once; the receiver is unregistered in onDestroy.
		mCloseActivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.package.ACTION_CLEARSTACK");
		registerReceiver(mCloseActivityReceiver, filter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reload the settings in case they are no longer set
		if (mGlobalSettings == null) {
			mGlobalSettings = SeedPreferences.getGlobalSettings(this);
			mSkin = SeedPreferences.getSelectedSkin(this);
		}
		if (this.getSettings() == null) {
			this.setSettings(SeedPreferences.getSettings(this, mSkin));
		}

		// A null or empty key turns off every analytics call in onStart, onResume, onPause and
		// onStop.
		mFlurryKey = getSettings().getString(
				"FlurryAPIKeyAndroid", null);

		if (!StringUtils.isNullOrEmpty(mFlurryKey)) {
			FlurryAgent.setCaptureUncaughtExceptions(false);
			// The session opened here is closed in onStop under the same key check.
			FlurryAgent.onStartSession(this, mFlurryKey);
		}
	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(this);
		// Marked living before super.onResume, so code run from it already sees the activity as
		// live.
		this.setLiving(true);
		super.onResume();
		if (!StringUtils.isNullOrEmpty(mFlurryKey)
				&& !StringUtils.isNullOrEmpty(mAnalyticString)) {
			// Timed event started here and ended in onPause by name, so mAnalyticString must not
			// change between the two.
			FlurryAgent.logEvent(mAnalyticString, mParams, true);
		}
	}

	@Override
	public void onPause() {
		this.setLiving(false);
		super.onPause();
		// Flurry
		if (!StringUtils.isNullOrEmpty(mFlurryKey)
				&& !StringUtils.isNullOrEmpty(mAnalyticString)) {
			FlurryAgent.endTimedEvent(mAnalyticString);
		}
		MemoryManager.activityPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mCloseActivityReceiver);
		super.onDestroy();
		MemoryManager.activityDestroy(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Flurry
		if (!StringUtils.isNullOrEmpty(mFlurryKey)) {
			FlurryAgent.onEndSession(this);
		}
		MemoryManager.activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for activities without an action bar.
		if (this.containsActionBar()) {
			// The button needs all four: the subclass wants it, HideMySchedule is off, event
			// favorites are enabled, and multiple-instance schedules are off.
			if (showMySchedButtonInActionBar()
					&& !SeedPreferences
							.hasFlag(GeneralSettingsFlags.HideMySchedule)) {
				if (SeedPreferences.hasFlag("Event",
						UserDataFlags.FavoritesEnabled)
						&& !SeedPreferences
								.hasFlag(GeneralSettingsFlags.MultipleInstanceSchedules)) {

					// A custom action view, so clicks go through this listener and not through
					// onOptionsItemSelected.
					CTComponentActionBarButton mySchedItem = new CTComponentActionBarButton(
							this, "button_title_bookmarks.png");

					mySchedItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onMySchedulePressed();
						}
					});

					MenuItem mySchedMenuItem = menu.add(0,
							R.id.my_schedule_action_item, ACTIONBAR_POS_MYSCHED,
							"My Schedule");
					mySchedMenuItem.setActionView(mySchedItem);
					mySchedMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
			}

			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base handles no items; subclasses override and fall back here.
		return false;
	}

	public void onMySchedulePressed() {
		// Passes the Event data type, id -1L, the title and the "showMySchedule" key to
		// ClassUtils.launchClass.
		ClassUtils.launchClass(BaseFragmentActivity.this, getSettings(),
				getSupportFragmentManager(), DataType.Event.toInt(),
				-1L, "My Schedule", "showMySchedule");
	}

	protected SeedPreferences getGlobalSettings() {
		return mGlobalSettings;
	}

	protected void setAnalyticString(String value) {
		mAnalyticString = value;
	}

	protected void setRootView(View value) {
		mRoot = value;
	}

	protected void setIsChildApp(boolean isChildApp) {
		mIsChildApp = isChildApp;
	}

	protected boolean isChildApp() {
		return mIsChildApp;
	}

	protected void setLiving(boolean living) {
		mLiving = living;
	}

	protected boolean isLiving() {
		return mLiving;
	}

	protected View getRootView() {
		return mRoot;
	}

	protected String getClassName() {
		return mClassName;
	}

	public String getSkinPath() {
		return mSkinPath;
	}

	protected String getSkin() {
		return mSkin;
	}

	protected String getFlurryKey() {
		return mFlurryKey;
	}

	protected String addFlurryParam(String key, String value) {
		// Returns the previous value for the key, or null if there was none, as HashMap.put does.
		return mParams.put(key, value);
	}

	protected String getVersionName() {
		return mVersionName;
	}

	/**
	 * Decides whether onCreateOptionsMenu builds a menu at all.
	 */
	protected abstract boolean containsActionBar();

	/**
	 * Decides whether the My Schedule button is offered; the other flag checks in
	 * onCreateOptionsMenu still apply.
	 */
	protected abstract boolean showMySchedButtonInActionBar();

	public void launchSubActivity(Class subActivityClass,
			IResultCallback callback) {
		// Wraps the class in an explicit intent and uses the intent overload below.
		Intent launchIntent = new Intent(BaseFragmentActivity.this,
				subActivityClass);
		launchSubActivity(launchIntent, callback);
	}

	public void launchSubActivity(Intent launchIntent, IResultCallback callback) {
		// Keeps request codes inside the lower 16 bits that the support FragmentActivity accepts.
		Random generator = new Random();
		// get a value in between 0 and 65534
		int correlationId = generator.nextInt(65535);

		mCallbackMap.put(correlationId, callback);
		startActivityForResult(launchIntent, correlationId);
	}

	@Override
	protected void onActivityResult(int correlationId, int resultCode,
			Intent data) {
		// An unknown code, or a result other than OK or CANCELED, leaves the map unchanged; super
		// is always called so fragments still receive their results.
		IResultCallback callback = mCallbackMap.get(correlationId);
		if (callback != null) {
			switch (resultCode) {
			case Activity.RESULT_CANCELED:
				callback.resultCancel(data);
				mCallbackMap.remove(correlationId);
				break;
			case Activity.RESULT_OK:
				callback.resultOk(data);
				mCallbackMap.remove(correlationId);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(correlationId, resultCode, data);
	}

	/**
	 * First call stores the bar's own drawable; later calls give the new bar that stored drawable
	 * and restart it when it is an AnimationDrawable.
	 */
	protected void showLoading(ProgressBar v) {
		v.setIndeterminate(true);
		if (mProgressDrawable == null) {
			mProgressDrawable = v.getIndeterminateDrawable();
		} else {
			v.setIndeterminateDrawable(mProgressDrawable);
			if (mProgressDrawable instanceof AnimationDrawable) {
				((AnimationDrawable) mProgressDrawable).start();
			}
		}

		v.setVisibility(View.VISIBLE);
	}

}
