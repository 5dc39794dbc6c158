/*
 * Shows one Feedinator group of feeds. onCreate reads the layout, title, list type and group id
 * from the launching intent, then looks up the group's FilterType and the feeds visible to the
 * selected instance through the content resolver. It then either hands the group to
 * FeedinatorFragment or, for a List group holding exactly one feed, opens that feed's slide show
 * and finishes. The activity owns a FilterSettingsObject that FilterControl edits and the fragment
 * reads back after the dialog closes. Ads are requested on resume and removed on pause, and an
 * optional SlidingMenu changes what Home and Back do when the fragment is at its top level.
 */
package com.obvavia.renegaderaces.activities;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.advertisements.AdHandler;
import com.obvavia.renegaderaces.advertisements.AdType;
import com.obvavia.renegaderaces.advertisements.Advertisement;
import com.obvavia.renegaderaces.controllers.FilterControl;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.renegaderaces.enums.AdDisplayFlags;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.FeedinatorFilterType;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.fragments.FeedinatorFragment;
import com.obvavia.renegaderaces.fragments.SlidingMenuFragment;
import com.obvavia.renegaderaces.models.FilterSettingsObject;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ClassUtils;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;

public class FeedinatorActivity extends BaseFragmentActivity implements
		AdHandler.AdLoadListener, FilterControl.OnFilterControlListener,
		FeedinatorFragment.OnDataListFragmentListener {

	/**
	 * Starts false so only the first onResume may ask for an interstitial; onResume sets it to
	 * true after each request decision.
	 */
	private boolean mIsReturning = false;
	protected FeedinatorFragment mFragment;
	private Advertisement mAdvertisement;
	private SlidingMenu mSlidingMenu;
	private int mCurrentMenuID;
	private String mgroupID;
	/**
	 * Set in onCreate only for non-List groups with two or more feeds, and read when the options
	 * menu is built.
	 */
	private boolean mShowFilterButton = false;
	/**
	 * The same instance is handed to FilterControl in filterOpen and through
	 * getCurrentFilterSettingObject, and passed to the fragment when the filter dialog is
	 * dismissed.
	 */
	protected FilterSettingsObject mFilterSettings;
	private String mSettingsPrefix;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		MemoryManager.activityCreate(this);
		Bundle extras = getIntent().getExtras();
		super.onCreate(pSavedInstanceState);
		// The layout resource id comes from the intent, so the layout must contain layout_root,
		// fragment_container and, for banners, list_banner_ad_container.
		setContentView(extras.getInt("com.seedlabs.activity_layout"));
		Resources resources = this.getResources();

		View root = findViewById(R.id.layout_root);
		// getSkinPath() is a format string filled with the image file name; the root view is
		// stored so onDestroy can unbind this background.
		root.setBackgroundDrawable(new BitmapDrawable(resources, String.format(
				getSkinPath(), "back_list.png")));
		setRootView(root);

		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(resources, String.format(getSkinPath(),
						"back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			getSupportActionBar().setTitle(
					extras.getString("com.seedlabs.pagetitle"));
			getSupportActionBar().setTitleTextColor(
					ColorUtils.parseColorSetting(getSettings().getString(
							"TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		setSupportProgressBarIndeterminateVisibility(true);

		setIsChildApp(extras.getBoolean("com.seedlabs.is_child_app", false));

		DataType pType = DataType.fromInt(extras
				.getInt("com.seedlabs.list_type"));
		int pTypeIndex = extras.getInt("com.seedlabs.generic_list_number", 0);
		// The prefix selects this list's keys in the settings, so each list type and list number
		// keeps its own filter settings.
		mSettingsPrefix = DataType.getSettingsPrefix(pType, pTypeIndex);

		mFilterSettings = new FilterSettingsObject(getSettings(), null,
				mSettingsPrefix, false);

		mFragment = (FeedinatorFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);

		Cursor categories;
		// Query DB for groups
		mgroupID = extras.getString("com.seedlabs.group_id");
		StringBuilder sqlQuery = new StringBuilder();
		sqlQuery.append("SELECT * FROM FeedinatorGroups ");
		sqlQuery.append("WHERE FeedinatorGroups._id = ");
		// The group id is quoted with sqlEscapeString; a null id becomes the text "null" through
		// String.valueOf rather than SQL NULL.
		sqlQuery.append(DatabaseUtils.sqlEscapeString(String.valueOf(mgroupID)));

		categories = this.getContentResolver().query(
				Uri.parse(String.format(
						getResources().getString(R.string.sql_uri),
						this.getPackageName())), null, sqlQuery.toString(),
				null, null);

		int groupType = 0;
		categories.moveToFirst();
		// The group's FilterType decides below between list mode and filter mode.
		groupType = categories.getInt(categories.getColumnIndex("FilterType"));
		categories.close();

		sqlQuery = new StringBuilder();
		sqlQuery.append("SELECT * FROM FeedinatorFeeds ");
		// Feeds with InstanceID 0 appear for every instance; any other feed appears only when it
		// matches the selected instance.
		sqlQuery.append("WHERE (FeedinatorFeeds.InstanceID = 0 OR FeedinatorFeeds.InstanceID = ");
		sqlQuery.append(Instance.getSelectedInstanceId(getSettings()));
		sqlQuery.append(") AND FeedinatorFeeds.FeedinatorGroupId = ");
		sqlQuery.append(DatabaseUtils.sqlEscapeString(String.valueOf(mgroupID)));

		categories = this.getContentResolver().query(
				Uri.parse(String.format(
						getResources().getString(R.string.sql_uri),
						this.getPackageName())), null, sqlQuery.toString(),
				null, null);
		categories.moveToFirst();

		// A List filter type shows a list; anything else is a filter
		// array.
		if (groupType == FeedinatorFilterType.List.toInt()) {
			// Check how many categories we have. Unless there is exactly one
			// we need to
			// show a list.
			if (categories.getCount() != 1) {
				// Zero feeds and two or more both go to the list; only exactly one feed skips it.
				mFragment.setTypeInfo(groupType, mgroupID);
			} else {
				// Launch the slideshow with the cache directory of the feed.
				File cacheDir = FileUtils.getCacheDirectory(
						EventApplication.getContext(), "feeds",
						"Feedinator/"
								+ categories.getInt(categories
										.getColumnIndex("FeedinatorGroupId"))
								+ "/"
								+ categories.getInt(categories
										.getColumnIndex("_id")) + "/", true,
						true);
				// The single feed is read from feed.json in a cache folder built from its group id
				// and its own _id. For example, group 3 and feed 7 give Feedinator/3/7/.
				File feedFile = new File(cacheDir, "feed.json");
				ClassUtils.launchClass(this, getSettings(),
						getSupportFragmentManager(),
						1001, -1L, "Slide Show",
						feedFile.getPath());
				// finish() does not end onCreate; the code below still runs, including the sliding
				// menu setup.
				finish();
			}
			categories.close();

		} else {
			mFragment.setTypeInfo(groupType, mgroupID);

			if (categories.getCount() >= 2) {
				// A single feed leaves nothing to filter, so the filter button appears only for
				// two or more.
				mShowFilterButton = true;
			}

			categories.close();
		}

		mCurrentMenuID = extras.getInt("com.seedlabs.current_menu_id");

		// MenuType defaults to 1. Only the value 2 creates the sliding menu; otherwise
		// mSlidingMenu stays null, which Home and Back check.
		if (getSettings().getInt("MenuType", 1) == 2) {
			setupSlidingMenu();
		}
	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(this);
		super.onResume();
		// Example: on the first resume with both flags set, the type is AdType.ANY. On later
		// resumes only the banner flag counts, giving BANNER_BOTTOM or no request.
		boolean showInterstitial = !mIsReturning
				&& SeedPreferences.hasFlagWithKey("InterstitialsEnabledFor",
						AdDisplayFlags.ListPages);
		boolean showBanner = SeedPreferences.hasFlagWithKey("AdsEnabledFor",
				AdDisplayFlags.ListPages);
		AdType adType = null;
		if (showInterstitial && showBanner)
			adType = AdType.ANY;
		else if (showInterstitial)
			adType = AdType.INTERSTITIAL;
		else if (showBanner)
			adType = AdType.BANNER_BOTTOM;
		if (adType != null) {
			// The activity is passed as the listener, so the loaded ad arrives in onAdLoaded.
			AdHandler.requestAd(this, getSettings(), this, adType);
		}
		mIsReturning = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		MemoryManager.activityStop(this);
	}

	@Override
	public void onPause() {
		// The ad is removed on every pause, so each resume starts without one and may request a
		// new one.
		if (mAdvertisement != null) {
			mAdvertisement.removeFromLayout(false);
			mAdvertisement = null;
		}
		super.onPause();
		MemoryManager.activityPause(this);
	}

	@Override
	protected void onDestroy() {
		// There is an extra background attached to the root view object.
		// We need to unbind it here.
		SeedUtils.unbindDrawables(this.getRootView());
		this.setRootView(null);

		super.onDestroy();
		// Runs after super.onDestroy, once this activity's cursors have been closed.
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
	}

	@Override
	protected boolean containsActionBar() {
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only add menu items while the sliding menu is not showing.
		if (mSlidingMenu == null || !mSlidingMenu.isMenuShowing()) {
			// Create and add the button for the filter
			if (mShowFilterButton) {
				CTComponentActionBarButton filterActionView = new CTComponentActionBarButton(
						this, "button_title_filter.png");

				filterActionView
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								filterOpen();
							}
						});

				// ACTIONBAR_POS_FILTER is the item's order value among the action bar items.
				menu.add(0, R.id.filter_action_item, ACTIONBAR_POS_FILTER, "Filter")
						.setActionView(filterActionView)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			// The base class's items are also added only inside this branch. An open sliding menu
			// therefore leaves the bar empty until the close listener invalidates the menu.
			super.onCreateOptionsMenu(menu);
		}
		return true;
	}

	public void onAdLoaded(Context context, final Advertisement ad) {
		// An ad that arrives after the activity is no longer living is dropped.
		if (ad != null && isLiving()) {
			ViewGroup container = null;
			mAdvertisement = ad;
			// Interstitials cover the whole root layout and bottom banners go to the banner
			// container. Any other type leaves container null, so the ad is kept in mAdvertisement
			// for onPause but never added to a layout.
			switch (ad.getAdType()) {
			case INTERSTITIAL:
				container = (ViewGroup) findViewById(R.id.layout_root);
				break;
			case BANNER_BOTTOM:
				container = (ViewGroup) findViewById(R.id.list_banner_ad_container);
				break;
			}
			if (container != null) {
				Animation.AnimationListener popupAnimationListener = new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						// The close timer starts only after the popup animation has ended.
						AdHandler.scheduleAdClose(ad, getSettings());
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				};
				ad.addToLayout(context, container, true,
						popupAnimationListener);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean results = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			// Home first returns the fragment's list to its top level. Only at the top does it
			// toggle the sliding menu, or finish when there is no menu.
			if (!mFragment.isAtTopLevel()) {
				mFragment.setListViewToTopLevel();
			} else {
				if (mSlidingMenu != null)
					mSlidingMenu.toggle(true);
				else
					finish();
			}
			break;
		}

		default: {
			results = super.onOptionsItemSelected(item);
			break;
		}
		}
		return results;
	}

	@Override
	public void onBackPressed() {
		if (!mFragment.isAtTopLevel()) {
			mFragment.setListViewToTopLevel();
		} else {
			if (getSettings().getInt("MenuType", 1) == 2
					&& mSlidingMenu != null) {
				// In a child app, Back at the top level only opens the menu and is otherwise
				// consumed. In other apps it opens the menu only when this activity is the task
				// root and the menu is closed; otherwise it goes back normally.
				if (isChildApp()) {
					if (!mSlidingMenu.isMenuShowing())
						mSlidingMenu.showMenu(true);
				} else {
					if (isTaskRoot() && !mSlidingMenu.isMenuShowing())
						mSlidingMenu.showMenu(true);
					else
						super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	public void filterOpen() {
		// mgroupID must hold an integer string, since Integer.parseInt throws otherwise; the
		// dialog edits mFilterSettings directly.
		FilterControl feedinatorFilter = new FilterControl(this,
				DataType.Feeds, Integer.parseInt(mgroupID), getSettings(),
				getSkin(), mFilterSettings);

		feedinatorFilter.show();
	}

	protected void setupSlidingMenu() {
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMenu(R.layout.sliding_menu_fragment);
		mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				// While the menu is open the title shows EventName, falling back to app_name. Both
				// listeners rebuild the options menu, so onCreateOptionsMenu hides the items on
				// open and restores them on close.
				getSupportActionBar().setTitle(
						getSettings().getString("EventName",
								getResources().getString(R.string.app_name)));
				invalidateOptionsMenu();
			}
		});
		mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				getSupportActionBar().setTitle(
						getIntent().getExtras().getString("com.seedlabs.pagetitle"));
				invalidateOptionsMenu();
			}
		});
		// The menu fragment receives mCurrentMenuID, which onCreate reads from the intent before
		// calling this method.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.sliding_menu,
						new SlidingMenuFragment(mCurrentMenuID, isChildApp()))
				.commit();
	}

	@Override
	public void onMySchedulePressed() {
		ClassUtils.launchClass(this, getSettings(), getSupportFragmentManager(),
				DataType.Event.toInt(), -1L, "My Schedule", "showMySchedule");
	}

	protected SlidingMenu getSlidingMenu() {
		return this.mSlidingMenu;
	}

	@Override
	public void filterControlDismissed() {
		// Runs when the filter dialog closes, so the fragment applies whatever the user chose.
		mFragment.handleFilterSettings(mFilterSettings);
	}

	@Override
	public void filterReset() {
		// Resets the shared object in place, so FilterControl and the fragment keep working with
		// the same instance.
		mFilterSettings.resetSettingObject();
	}

	@Override
	public FilterSettingsObject getCurrentFilterSettingObject() {
		return mFilterSettings;
	}

}
