/*
 * Builds the app's slide-out navigation menu as a list fragment. A loader reads the menu rows for
 * the selected instance into a cursor adapter, and an optional header shows a weather summary fed
 * by a second loader. On creation it starts a weather feed download whose completion triggers the
 * weather loader; on each resume it starts tasks that refresh ads, the database and assets from
 * paths under the CloudDirectory setting. Item clicks log a tracker event, then route on the row's
 * Type column: most types go through URIRouter, while two numeric types open the weather dialog or
 * switch to a child skin, downloading it first when needed. The running tasks are held in fields
 * so onDestroy and the child-skin branch can cancel them.
 */
package com.obvavia.renegaderaces.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvavia.renegaderaces.AppConstants;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.BaseFragmentActivity;
import com.obvavia.renegaderaces.adapters.SlidingMenuCursorAdapter;
import com.obvavia.renegaderaces.asynctasks.DBUpdateAsyncTask;
import com.obvavia.renegaderaces.asynctasks.DownloadSkinAsyncTask;
import com.obvavia.renegaderaces.asynctasks.UpdateAdsAsyncTask;
import com.obvavia.renegaderaces.asynctasks.UpdateAssetsAsyncTask;
import com.obvavia.renegaderaces.asynctasks.UpdateWeatherAsyncTask;
import com.obvavia.renegaderaces.controllers.PushMessagesDialog;
import com.obvavia.renegaderaces.controllers.WeatherDialogControl;
import com.obvavia.renegaderaces.dispatch.PropertyBag;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.enums.AdDisplayFlags;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.DispatchActions;
import com.obvavia.renegaderaces.enums.FeedinatorFilterType;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.fragments.dialogs.MessageDialogFragment;
import com.obvavia.renegaderaces.fragments.dialogs.ProgressDialogFragment;
import com.obvavia.renegaderaces.fragments.dialogs.PushMessagingDialogFragment;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.StringUtils;
import com.obvavia.renegaderaces.views.MenuSliderWeatherView;
import com.obvavia.renegaderaces.xml.WeatherXMLHandler;
import com.google.analytics.tracking.android.SeedTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONException;

public class SlidingMenuFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AbsListView.OnScrollListener {
	/**
	 * Loader ids. onCreateLoader and onLoadFinished switch on them, and onLoaderReset clears the
	 * adapter only for the menu id.
	 */
	private static final int MENU_CURSOR_LOADER = 0;
	private static final int WEATHER_CURSOR_LOADER = 1;

	/**
	 * Prefix of the boolean setting written by showHint. The version name is appended, so version
	 * 2.1 gives menu_hint_has_been_shown_for_2.1 and each app version keeps its own flag.
	 */
	private static final String PREF_KEY_MENU_HINT_SHOWN = "menu_hint_has_been_shown_for_";

	/**
	 * Passed to the adapter in getAdapter and saved in onSaveInstanceState, so it survives
	 * recreation.
	 */
	private int mCurrentMenuID;

	private SlidingMenuCursorAdapter mAdapter;
	private MenuSliderWeatherView mWeatherContainer;

	private boolean mIsChildApp;
	private String mUrbanAirshipKey;
	private String mUrbanAirshipSecret;
	private String mVersionName;
	/**
	 * Filled by refreshWeather, cleared by UpdateWeatherTask before a download, and handed to the
	 * weather dialog. It is null until the first weather load finishes.
	 */
	private Vector<WeatherXMLHandler.WeatherDataItem> mWeatherItems;

	/**
	 * Held so onDestroy and the child-skin branch of onListItemClick can cancel them. The update,
	 * ads and assets tasks are replaced on every onResume; the weather task is started only in
	 * onActivityCreated.
	 */
	protected DBUpdateAsyncTask mUpdateTask;
	protected UpdateAdsAsyncTask mUpdateAdsTask;
	protected UpdateWeatherTask mUpdateWeatherTask;
	protected UpdateAssetsAsyncTask mUpdateAssetsTask;

	/**
	 * Used when the system recreates the fragment. The layout id and the two fields are then
	 * restored in onCreateView from the saved bundle.
	 */
	public SlidingMenuFragment() {
	}

	/**
	 * Sets the layout id here so it is in place when onCreateView reads it through getLayoutID.
	 */
	public SlidingMenuFragment(final int menuID, final boolean isChildApp) {
		this.setLayoutID(R.layout.menu_sliding_fragment);
		mCurrentMenuID = menuID;
		mIsChildApp = isChildApp;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// A recreated fragment went through the no-arg constructor, so the layout id and fields
		// must be restored before super and getLayoutID use them.
		if (savedInstanceState != null) {
			setLayoutID(R.layout.menu_sliding_fragment);
			mIsChildApp = savedInstanceState.getBoolean("IsChildApp");
			mCurrentMenuID = savedInstanceState.getInt("CurrentMenuID");
		}

		// The base class builds the list container, which is then nested inside the inflated menu
		// layout; the returned root wraps the list.
		final View listContainer = super.onCreateView(inflater, container, savedInstanceState);

		final RelativeLayout root = (RelativeLayout) inflater.inflate(getLayoutID(), container, false);
		root.addView(listContainer);
		return root;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Resources res = getResources();
		// The skin path template ends in %1$s, which is filled with an asset name, so
		// back_slideout.png becomes <cache>/skins/<skin>/back_slideout.png.
		final StringBuilder sb = new StringBuilder(FileUtils.getCacheDirectory(getActivity(), "skins", false, true)
				.getPath());
		sb.append("/").append(getSkin()).append("/%1$s");
		final String skinPath = sb.toString();

		// The root is looked up in the view built by onCreateView, so this must run after it. It
		// gets the skin background and is handed to setRootView.
		final View root = this.getView().findViewById(R.id.menu_sliding_root);
		root.setBackgroundDrawable(new BitmapDrawable(res, String.format(skinPath, "back_slideout.png")));
		setRootView(root);

		final ListView list = getListView();
		list.setSelector(android.R.color.transparent);
		// The divider color comes from MenuSeparatorColor, defaulting to #555555, and is drawn one
		// pixel high.
		list.setDivider(new ColorDrawable(ColorUtils.parseColorSetting(getSettings().getString("MenuSeparatorColor",
				"#555555"))));
		list.setDividerHeight(1);
		list.setCacheColorHint(Color.parseColor("#00000000"));
		list.setClickable(true);
		list.setFocusable(true);
		list.setScrollingCacheEnabled(false);
		list.setItemsCanFocus(true);
		list.setFastScrollEnabled(true);
		list.setOverscrollFooter(null);
		// The empty text is blank, so an empty menu shows nothing rather than a message.
		setEmptyText("");

		// The weather view is created even when weather is off and starts hidden, so
		// refreshWeather and updateWeather can always address it. It is added as a non-selectable
		// list header only when the WeatherEnabled flag is set.
		mWeatherContainer = new MenuSliderWeatherView(getActivity(), getSettings(), getFragmentManager());
		mWeatherContainer.setVisibility(View.GONE);
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.WeatherEnabled)) {
			final ViewGroup vg = new LinearLayout(getActivity());
			vg.addView(mWeatherContainer);
			list.addHeaderView(vg, null, false);
		}

		// The list stays hidden until the menu loader delivers its first cursor in onLoadFinished.
		mAdapter = getAdapter();
		setListAdapter(mAdapter);
		setListShown(false);
		getLoaderManager().initLoader(MENU_CURSOR_LOADER, null, this);
		// there's only one XML file we're dealing with so enqueue it here
		final String cloudDirectory = getSettings().getString("CloudDirectory", "");
		// With a CloudDirectory of base/ the path becomes base/Feeds/weather.xml. An empty setting
		// leaves just Feeds/weather.xml.
		final String[] filesToUpdate = { new StringBuilder(cloudDirectory).append("Feeds/").append("weather.xml")
				.toString() };
		// When this task finishes, its onPostExecute starts the weather loader.
		mUpdateWeatherTask = new UpdateWeatherTask();
		mUpdateWeatherTask.execute(filesToUpdate);

		// If the name lookup throws, the version code is used as text, and failing that an empty
		// string. The result keys the menu hint flag.
		try {
			// get version name
			mVersionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			try {
				mVersionName = String.valueOf(getActivity().getPackageManager().getPackageInfo(
						getActivity().getPackageName(), 0).versionCode);
			} catch (final PackageManager.NameNotFoundException e2) {
				mVersionName = "";
			}
		}

		// Protected hook that is empty here; a subclass override runs at this point in setup.
		getInstanceID();

		// Push prompting happens only on Froyo-capable devices, when the app is not installed on
		// the SD card and is not a child app. It also needs both the push key and secret settings.
		if (AppConstants.SUPPORTS_FROYO && !FileUtils.isInstalledOnSDCard(getActivity()) && !isChildApp()) {
			mUrbanAirshipKey = getSettings().getString("UrbanAirshipKey", null);
			mUrbanAirshipSecret = getSettings().getString("UrbanAirshipSecret", null);

			if (!StringUtils.isNullOrEmpty(mUrbanAirshipKey) && !StringUtils.isNullOrEmpty(mUrbanAirshipSecret)) {
				final int pushStatus = getSettings().getInt("PushStatus", 0);
				// PushStatus 0 means the user was never prompted. The dialog is shown and the
				// status set to 1 straight away, so the prompt does not return even if the user
				// dismisses it. Any negative value skips the prompt.
				if (pushStatus < 1) { // set to 1 if we've already shown the push dialog
					final SeedPreferences.Editor editor = getSettings().edit();
					if (pushStatus == 0) {
						final PushMessagingDialogFragment newFragment = PushMessagingDialogFragment.newInstance(
								getSkin(), PushMessageDialogListener);
						newFragment.show(getActivity().getSupportFragmentManager(), "dialog");

						// push messages have not been activated yet so launch the dialog to ask the user about turning
						// them on
						editor.putInt("PushStatus", 1);

						editor.commit();
					}
				}
			}
		}
	}

	/**
	 * Runs on the push dialog's positive button. It builds the event topics dialog and, only if
	 * topics exist, stores PushTopicsActivated as 1 and shows it. With no topics, nothing is
	 * stored or shown.
	 */
	private PushMessagingDialogFragment.OnPositiveButtonClicked PushMessageDialogListener = new PushMessagingDialogFragment.OnPositiveButtonClicked() {
		@Override
		public void PositiveClicked() {
			final PushMessagesDialog pushTopicsDialog = new PushMessagesDialog(getActivity(), DataType.Event,
					getSettings(), getSkin());
			if (pushTopicsDialog.pushTopicsExist()) {
				final SeedPreferences.Editor editor = getSettings().edit();
				editor.putInt("PushTopicsActivated", 1);
				editor.commit();
				pushTopicsDialog.show();
			}
		}
	};

	/**
	 * These keys must match the ones read back in onCreateView.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IsChildApp", mIsChildApp);
		outState.putInt("CurrentMenuID", mCurrentMenuID);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Cancels any of the four background tasks before teardown. After super finishes, it asks
	 * SQLite to free spare memory.
	 */
	@Override
	public void onDestroy() {
		if (mUpdateTask != null)
			mUpdateTask.cancel(true);
		if (mUpdateAdsTask != null)
			mUpdateAdsTask.cancel(true);
		if (mUpdateWeatherTask != null)
			mUpdateWeatherTask.cancel(true);
		if (mUpdateAssetsTask != null)
			mUpdateAssetsTask.cancel(true);

		super.onDestroy();

		SQLiteDatabase.releaseMemory();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Obtain an instance of String for the cloud directory.
		final String cloudDirectory = getSettings().getString("CloudDirectory", "");

		// Capture the test_mode setting.
		final boolean isTestModeEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
				"test_mode", false);

		// The ads refresh runs if any one of the four banner or interstitial flags is set for the
		// main or list pages.
		final Boolean bannerAdsEnabledForMain = SeedPreferences.hasFlagWithKey("AdsEnabledFor", AdDisplayFlags.Main);

		final Boolean bannerAdsEnabledForLists = SeedPreferences.hasFlagWithKey("AdsEnabledFor", AdDisplayFlags.ListPages);

		final Boolean interstitialAdsEnabledForMain = SeedPreferences.hasFlagWithKey("InterstitialsEnabledFor",
				AdDisplayFlags.Main);

		final Boolean interstitialAdsEnabledForLists = SeedPreferences
				.hasFlagWithKey("InterstitialsEnabledFor", AdDisplayFlags.ListPages);

		// If we have ads.
		if (bannerAdsEnabledForMain || bannerAdsEnabledForLists || interstitialAdsEnabledForLists
				|| interstitialAdsEnabledForMain) {
			// Construct the ads xml file path.
			final StringBuilder sbAdsFile = new StringBuilder();
			// The %2$s placeholder is left unformatted here; the ads task receives the skin as its
			// first element and this template as its second. In test mode the template becomes
			// Ads/ads-%2$s-test.xml.
			sbAdsFile.append(cloudDirectory).append("Ads/ads-%2$s");

			if (isTestModeEnabled) {
				sbAdsFile.append("-test");
			}

			sbAdsFile.append(".xml");

			final String[] filesToUpdate = { getSkin(), sbAdsFile.toString() };
			mUpdateAdsTask = new UpdateAdsAsyncTask();
			mUpdateAdsTask.execute(filesToUpdate);
		}

		// Establish the update xml file path format.
		final StringBuilder sb = new StringBuilder();
		// The update template has two placeholders, %1$s and %2$s, and is also passed unformatted
		// along with the skin. Test mode adds -test before .xml.
		sb.append(cloudDirectory).append("Updates/").append("%1$s-%2$s");

		if (isTestModeEnabled) {
			sb.append("-test");
		}

		sb.append(".xml");

		// asyncDB update
		final String[] filesToUpdate1 = { getSkin(), sb.toString() };
		// A new task starts on every resume, and the field's earlier reference is overwritten.
		mUpdateTask = new DBUpdateAsyncTask();
		mUpdateTask.execute(filesToUpdate1);

		// Update all assets.
		final String[] filesToUpdate2 = new String[1];
		// The assets task receives a one-slot array whose only element is null.
		mUpdateAssetsTask = new UpdateAssetsAsyncTask();
		mUpdateAssetsTask.execute(filesToUpdate2);
	}

	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// The adapter's cursor has no header rows, so the list position is shifted by the header
		// count. With the weather header at position 0, a click at position 3 reads cursor row 2.
		final Cursor c = mAdapter.getCursor();
		c.moveToPosition(l != null ? position - l.getHeaderViewsCount() : position);

		final int type = c.getInt(c.getColumnIndex("Type"));
		final String name = c.getString(c.getColumnIndex("Name"));
		// Every click sends a Menu/Touch event labelled with the item name and the selected
		// instance id before the type is examined.
		final Tracker tracker = SeedTracker.getTracker();
		tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("Touch")
				.setLabel(new StringBuilder(name).append(" ").append(Instance.getSelectedInstanceId(getSettings()))
						.toString()).build());
		// The branches are tested in order. A row whose Custom contains content: is routed by URI
		// even when its type is 111 or 110, because that check comes before them.
		if (type == DispatchActions.SubMenu.toInt()) {
			// sub menu items do nothing on click
		}
		else if (type == DispatchActions.List.toInt() || type == DispatchActions.FeaturedContentList.toInt()
				|| type == DispatchActions.Timeline.toInt() || type == DispatchActions.MothershipChildApp.toInt()
				|| type == DispatchActions.MusicPlayer.toInt() || type == DispatchActions.Ticketing.toInt()) {
			// These types first broadcast the clear-stack action, then launch through URIRouter
			// with the row's Name, Custom, child-app flag and _id.
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.package.ACTION_CLEARSTACK");
			getActivity().sendBroadcast(broadcastIntent);

			URIRouter.launchClassByUri(
					getActivity(),
					getActivity(),
					getSettings(),
					getFragmentManager(),
					c.getString(c.getColumnIndex("Name")),
					c.getString(c.getColumnIndex("Custom")),
					mIsChildApp,
					c.getInt(c.getColumnIndex("_id")));
		}
		else if (type == DispatchActions.FeedGroup.toInt()) {
			// The feed group id is read from the JSON in Custom. If the key is missing or
			// unreadable, it stays -1 and the query runs with that value.
			final PropertyBag bag = new PropertyBag(c.getString(c.getColumnIndex("Custom")));
			int feedGroupID = -1;
			try {
				feedGroupID = bag.getIntByKey("feedgroupid");
			}
			catch (final JSONException e) {
			}

			// Joins the group to its feeds and keeps only feeds for instance 0 or for the selected
			// instance.
			final StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM FeedinatorGroups FG ");
			sb.append("JOIN FeedinatorFeeds FF ON FF.FeedinatorGroupID = FG._id ");
			sb.append("WHERE FG._id = '" + feedGroupID + "'");

			sb.append(" AND (FF.InstanceID = 0 OR FF.InstanceID = "
					+ getSettings().getLong("Selected_InstanceID", -1L) + ")");

			final Cursor cursor = getActivity().getContentResolver().query(
					Uri.parse(String.format(getResources().getString(R.string.sql_uri), getActivity().getPackageName())),
					null, sb.toString(), null, null);

			// The clear-stack broadcast is sent only when the first row's filter type is Standard,
			// or is List with more than one joined feed row. A List group with a single feed
			// therefore launches without clearing. The launch below happens in every case.
			if (cursor.moveToFirst()
					&& ((cursor.getInt(cursor.getColumnIndex("FilterType")) == FeedinatorFilterType.Standard
							.toInt()) || (((cursor.getInt(cursor.getColumnIndex("FilterType")) == FeedinatorFilterType.List
							.toInt()) && (cursor.getCount() > 1)))))
			{
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.package.ACTION_CLEARSTACK");
				getActivity().sendBroadcast(broadcastIntent);
			}
			// The cursor is closed before launching, since only the filter check needed it.
			cursor.close();

			URIRouter.launchClassByUri(getActivity(), getActivity(), getSettings(), getFragmentManager(),
					c.getString(c.getColumnIndex("Name")),
					c.getString(c.getColumnIndex("Custom")), mIsChildApp,
					c.getInt(c.getColumnIndex("_id")));
		}
		else if (c.getString(c.getColumnIndex("Custom")).contains("content:")) {

			// Unlike the other launches, this call does not pass the child-app flag.
			URIRouter.launchClassByUri(getActivity(), getActivity(), getSettings(), getFragmentManager(),
					c.getString(c.getColumnIndex("Name")),
					c.getString(c.getColumnIndex("Custom")),
					c.getInt(c.getColumnIndex("_id")));
		}
		else if (type == 111) {
			// weather item
			getLoaderManager().restartLoader(WEATHER_CURSOR_LOADER, null, this);
			// restartLoader delivers its result later, so the dialog opens with the items from the
			// previous weather load. The new rows arrive afterwards through refreshWeather.
			showWeatherDialog();
		}
		else if (type == 110) {
			// child app item
			if (mUpdateTask != null)
				mUpdateTask.cancel(true);
			if (mUpdateAdsTask != null)
				mUpdateAdsTask.cancel(true);
			if (mUpdateWeatherTask != null)
				mUpdateWeatherTask.cancel(true);
			if (mUpdateAssetsTask != null)
				mUpdateAssetsTask.cancel(true);
			// All four background tasks are cancelled, as in onDestroy, before the child skin
			// named by Custom is shown or downloaded.
			downloadChild(c.getString(c.getColumnIndex("Custom")));
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		final Resources res = getActivity().getResources();
		// Both URIs are formatted with the package name and the selected instance id, which is -1
		// when none is stored. Any other loader id returns null.
		switch (id) {
			case MENU_CURSOR_LOADER:
				return new CursorLoader(getActivity(), Uri.parse(String.format(
						res.getString(R.string.menuitems_sliding_uri), getActivity().getPackageName(), getSettings()
								.getLong("Selected_InstanceID", -1L))),
						res.getStringArray(R.array.menuitems_projection), null, null,
						res.getString(R.string.menuitems_sliding_sort));
			case WEATHER_CURSOR_LOADER:
				return new CursorLoader(getActivity(), Uri.parse(String.format(res.getString(R.string.weather_uri),
						getActivity().getPackageName(), getSettings().getLong("Selected_InstanceID",
								-1L))), res.getStringArray(R.array.weather_projection), null, null,
						res.getString(R.string.weather_sort));
		}
		return null;
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		switch (loader.getId()) {
			case MENU_CURSOR_LOADER:
				mAdapter.swapCursor(data);
				// The list animates in only when the fragment is resumed; otherwise it appears
				// without animation.
				if (this.isResumed()) {
					setListShown(true);
				}
				else {
					setListShownNoAnimation(true);
				}
				break;
			case WEATHER_CURSOR_LOADER:
				// The adapter does not keep weather cursors; refreshWeather copies their rows out
				// instead.
				refreshWeather(data);
				break;
		}
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		// The adapter holds only the menu loader's cursor.
		if (loader.getId() == MENU_CURSOR_LOADER)
			mAdapter.swapCursor(null);
	}

	/**
	 * Overridable factory. The activity must be a BaseFragmentActivity, because the skin path is
	 * read through a cast.
	 */
	protected SlidingMenuCursorAdapter getAdapter() {
		return new SlidingMenuCursorAdapter(getActivity(), getSettings(), this, null, ((BaseFragmentActivity) getActivity())
				.getSkinPath(), mCurrentMenuID);
	}

	/**
	 * Only records the flag, keyed by the version name read in onActivityCreated.
	 */
	protected void showHint() {
		// record that we've shown the menu hint
		getSettings().edit().putBoolean(PREF_KEY_MENU_HINT_SHOWN + getVersionName(), true).commit();
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}

	/**
	 * Does nothing when no instance is selected (id -1), leaving the weather view as it was.
	 * Otherwise it rebuilds mWeatherItems from every row, converting integer columns to strings,
	 * then displays the first row through updateWeather. An empty cursor hides the header view.
	 */
	public void refreshWeather(final Cursor cursor) {
		// load weather and show weather container if it is hiding
		final long instanceId = getSettings().getLong("Selected_InstanceID", -1L);
		if (instanceId != -1L) {
			mWeatherItems = new Vector<WeatherXMLHandler.WeatherDataItem>();
			if (cursor.moveToFirst()) {
				final WeatherXMLHandler wHandler = new WeatherXMLHandler();
				do {
					final WeatherXMLHandler.WeatherDataItem item = wHandler.new WeatherDataItem(Integer.toString(cursor.getInt(cursor
							.getColumnIndex("ID"))), Integer.toString(cursor.getInt(cursor
							.getColumnIndex("InstanceID"))), Integer.toString(cursor.getInt(cursor
							.getColumnIndex("Day"))),
							cursor.getString(cursor.getColumnIndex("Location")),
							cursor.getString(cursor.getColumnIndex("ImageURL")),
							cursor.getString(cursor.getColumnIndex("Icon")),
							cursor.getString(cursor.getColumnIndex("SkyIcon")),
							cursor.getString(cursor.getColumnIndex("TempHigh")),
							cursor.getString(cursor.getColumnIndex("TempLow")),
							cursor.getString(cursor.getColumnIndex("Precipitation")),
							cursor.getString(cursor.getColumnIndex("HeatIndex")),
							cursor.getString(cursor.getColumnIndex("WindChill")),
							cursor.getString(cursor.getColumnIndex("Summary")),
							cursor.getString(cursor.getColumnIndex("Detail")),
							Integer.toString(cursor.getInt(cursor.getColumnIndex("Active"))));
					mWeatherItems.addElement(item);
				}
				while (cursor.moveToNext());

				// updateWeather moves back to the first row itself, so the cursor sitting past the
				// end after the loop does no harm.
				updateWeather(cursor);
			}
			else
				mWeatherContainer.setVisibility(View.GONE);
		}
	}

	protected String getVersionName() {
		return mVersionName;
	}

	protected void getInstanceID() {

	}

	protected String getInstanceName() {
		return getSettings().getString("Selected_Instance_Name", "");
	}

	public void showWeatherDialog() {
		// Builds the same skin path template as onActivityCreated, but from the globally selected
		// skin rather than getSkin(). The dialog uses the instance's time zone setting, or the
		// device default when none is stored.
		final String skin = SeedPreferences.getSelectedSkin(getActivity());
		final StringBuilder sb = new StringBuilder(FileUtils.getCacheDirectory(getActivity(), "skins", false, true)
				.getPath());
		sb.append("/").append(skin).append("/%1$s");
		final WeatherDialogControl weatherDialog = new WeatherDialogControl(getActivity(), mWeatherItems, getSettings(),
				sb.toString(), getSettings().getString("Selected_InstanceTimeZone", TimeZone.getDefault().getID()));

		weatherDialog.show(getFragmentManager(), "weather_fragment");
	}

	/**
	 * Removes " F" or " C" from the high temperature only. A high of 75 F and a low of 60 F
	 * therefore display as 75/60 F.
	 */
	public void updateWeather(final Cursor cursor) {
		if (cursor.moveToFirst()) {
			final String tempString = String.format(
					"%1$s/%2$s",
					cursor.getString(cursor.getColumnIndex("TempHigh")).replace(" F", "").replace(" C", ""),
					cursor.getString(cursor.getColumnIndex("TempLow")));
			mWeatherContainer.setBackgroundImage(cursor.getString(cursor.getColumnIndex("Icon")));
			mWeatherContainer.setTemperature(tempString);
			mWeatherContainer.setLocation(cursor.getString(cursor.getColumnIndex("Location")));
			mWeatherContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Guarded because the weather task can finish after the fragment is detached. If a weather
	 * loader already exists, initLoader reuses it rather than restarting it.
	 */
	public void loadWeatherCursor() {
		if (this.getActivity() != null) {
			getLoaderManager().initLoader(WEATHER_CURSOR_LOADER, null, this);
		}
	}

	/**
	 * A skin folder with at most one entry counts as an incomplete install: its contents and the
	 * folder are deleted and the skin is downloaded again. A folder with two or more entries, or
	 * one whose listing returns null, is shown directly without a download.
	 */
	public void downloadChild(final String subFolder) {
		boolean download = true;
		final File skinsFolder = FileUtils.getCacheDirectory(getActivity(), "skins", false, true);
		final StringBuilder sb = new StringBuilder(skinsFolder.getPath());
		sb.append(File.separator).append(subFolder);
		final File fileChild = new File(sb.toString());
		if (fileChild.exists()) {
			final File[] contents = fileChild.listFiles();
			if (contents != null && contents.length <= 1) {
				for (int i = 0; i < contents.length; i++) {
					contents[i].delete();
				}
				fileChild.delete();
			}
			else {
				download = false;
				showChild(subFolder);
			}
		}
		if (download) {
			final StringBuilder sb1 = new StringBuilder();
			sb1.append(getSettings().getString("CloudDirectory", "")).append("Skins/").append(subFolder)
					.append("_android_");

			// Only medium density gets the mdpi archive. Every other density, lower or higher,
			// downloads xhdpi, for example base/Skins/<sub>_android_xhdpi.zip.
			final DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			final int densityDpi = metrics.densityDpi;
			if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
				sb1.append("mdpi.zip");
			}
			else {
				sb1.append("xhdpi.zip");
			}

			new DownloadSkinTask(subFolder).execute(sb1.toString());
		}
	}

	/**
	 * Stops the weather task and stores the child as the global Selected_Skin. It then swaps this
	 * fragment's settings for that skin's and starts the activity named by formatting
	 * getClassName() with SubMainActivity.
	 */
	private void showChild(final String subFolder) {
		if (mUpdateWeatherTask != null)
			mUpdateWeatherTask.cancel(true);
		// set skin
		final SeedPreferences.Editor editor = SeedPreferences.getGlobalSettings(getActivity()).edit();
		editor.putString("Selected_Skin", subFolder);
		editor.commit();

		setSettings(SeedPreferences.loadSettings(getActivity(), subFolder));
		final Intent intent = new Intent();

		intent.setClassName(getActivity().getPackageName(), String.format(getClassName(), "SubMainActivity"));
		startActivity(intent);
	}

	/**
	 * Shows a non-cancelable progress dialog during the download. On success it switches to the
	 * child skin; on failure it shows an error message instead.
	 */
	class DownloadSkinTask extends DownloadSkinAsyncTask {

		private String mSubFolder;
		private ProgressDialogFragment mDialog;

		public DownloadSkinTask(final String subFolder) {
			mSubFolder = subFolder;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialogFragment.newInstance("Downloading...", false);
			mDialog.show(getFragmentManager(), "dialog");
			mDialog.setCancelable(false);
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			final ProgressDialog dialog = (ProgressDialog) mDialog.getDialog();
			if (dialog != null) {
				// A value of -1 switches the dialog to an indeterminate copying stage; any other
				// value is set as the progress. Updates are skipped while the dialog does not
				// exist yet.
				if (values[0] == -1) {
					dialog.setMessage("Copying files...");
					dialog.setIndeterminate(true);
				}
				else {
					dialog.setProgress(values[0]);
				}
			}
		};

		@Override
		protected void onPostExecute(final Boolean success) {
			mDialog.dismiss();
			if (success) {
				showChild(mSubFolder);
			}
			else {
				final MessageDialogFragment messageDialog = MessageDialogFragment.newInstance(
						"An error occured while trying to download the app.  Please try again later.", "OK");
				messageDialog.show(getFragmentManager(), "dialog");
			}
		}
	}

	/**
	 * Clears the cached weather items before the download starts. When the task finishes, whatever
	 * the result, it loads the weather cursor.
	 */
	protected class UpdateWeatherTask extends UpdateWeatherAsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mWeatherItems != null) {
				mWeatherItems.clear();
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			loadWeatherCursor();
		}
	}
}
