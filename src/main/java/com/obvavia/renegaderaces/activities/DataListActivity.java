/*
 * Hosts a list screen for one data type, choosing at creation between a block schedule grid
 * (ScheduleFragment) and a plain list (DataListFragment). The choice depends on intent extras,
 * per-type option flags and the current orientation. onCreate reads those extras, may lock the
 * orientation, sets up the optional sliding menu, builds a custom filter from any filter extras
 * and adds the fragment. A single FilterSettingsObject is shared with the fragment: search
 * queries, the filter dialog, resets and every onResume change it and then call
 * loadFilterSettings, which pushes it to the fragment and recomputes the searching flag. onResume
 * also reloads the persisted time interval and may request list-page ads; onPause stores the
 * interval and removes any ad.
 */
package com.obvavia.renegaderaces.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.interfaces.IDataListCallbacks;
import com.obvavia.renegaderaces.activities.interfaces.ISearchable;
import com.obvavia.renegaderaces.advertisements.AdHandler;
import com.obvavia.renegaderaces.advertisements.AdType;
import com.obvavia.renegaderaces.advertisements.Advertisement;
import com.obvavia.renegaderaces.advertisements.InterstitialAd;
import com.obvavia.renegaderaces.asynctasks.UpdateUserDataTotalsAsyncTask;
import com.obvavia.renegaderaces.controllers.FilterControl;
import com.obvavia.renegaderaces.controllers.ScheduleHintDialogControl;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.renegaderaces.dispatch.URIBuilder;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.dostuff.DoStuffActivity;
import com.obvavia.renegaderaces.enums.AdDisplayFlags;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataFlags;
import com.obvavia.renegaderaces.enums.UserDataTotalsType;
import com.obvavia.renegaderaces.fragments.DataListFragment;
import com.obvavia.renegaderaces.fragments.ScheduleFragment;
import com.obvavia.renegaderaces.fragments.SlidingMenuFragment;
import com.obvavia.renegaderaces.fragments.dialogs.InterstitialDialogFragment;
import com.obvavia.renegaderaces.models.FilterSettingsObject;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.sociallogin.SocialLoginApiType;
import com.obvavia.renegaderaces.sociallogin.SocialLoginManager;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;
import com.obvavia.renegaderaces.views.HintView;
import com.slidingmenu.lib.SlidingMenu;

public class DataListActivity extends BaseFragmentActivity implements AdHandler.AdLoadListener, FilterControl.OnFilterControlListener, IDataListCallbacks
{
	/**
	 * Ad delivered by onAdLoaded; onPause removes it from the layout and clears it, so each resume
	 * starts without one.
	 */
	private Advertisement mAdvertisement;
	/**
	 * Either a ScheduleFragment or a DataListFragment, chosen by setFragment(Bundle);
	 * loadFilterSettings and search handling test its type before using it.
	 */
	private Fragment mFragment;
	/**
	 * Recomputed by loadFilterSettings from whether the filter's search string is non-empty; while
	 * true, back clears the search instead of leaving.
	 */
	private boolean mSearching;
	private int mCurrentMenuID;
	private boolean mShowingMySchedule;
	/**
	 * Set false near the end of onCreate and true at the end of onResume, so only the first
	 * onResume after creation may request an interstitial.
	 */
	private boolean mIsReturning = true;
	private ProgressDialog mDialog;
	/**
	 * Saved under PREF_KEY_TIME_INTERVAL_ID in onPause and reloaded in onResume, so the value
	 * survives leaving and returning.
	 */
	protected int mTimeIntervalId;
	public static final String PREF_KEY_TIME_INTERVAL_ID = "com.obvavia.renegaderaces.activities.DataListActivity.PrefTimeIntervalId";
	private HintView mHint;
	private PopupWindow mPopup;
	/**
	 * Key of the setting that holds the hint text; mHintShownKey names the int flag that records
	 * the hint was handled.
	 */
	private String mHintSetting;
	private String mHintShownKey;
	private String mSettingsPrefix;
	/**
	 * True when the current orientation's grid flag allows the grid; fixed in onCreate and decides
	 * fragment type, ads, menu and search.
	 */
	private boolean mIsBlockSchedule;
	private boolean mShowBlockScheduleLandscape;
	private boolean mShowBlockSchedulePortrait;
	private boolean mIsLandscape;
	
	public static final int LIST_MAIN_CURSOR_LOADER = 0;
	public static final int LIST_SLIDER_BAR_FILTER_CURSOR_LOADER = 1;
	public static final int FEATURED_CONTENT_CURSOR_LOADER = 2;
	public static final int SCHED_TIMEINTERVAL_CURSOR_LOADER = 10;
	public static final int SCHED_LOCATION_CURSOR_LOADER = 11;
	public static final int SCHED_TIMESPAN_CURSOR_LOADER = 12;
	public static final int SCHED_DATA_ROW_CURSOR_LOADER_BASE = 100;
	private SlidingMenu mSlidingMenu;
	/**
	 * True when the launching intent carried filter extras; hides the filter button, disables the
	 * grid's filter and keeps filterReset from clearing the filter.
	 */
	private boolean mIsCustomFiltered = false;
	/**
	 * Created in onCreate for custom filters, otherwise lazily by loadFilterSettings on the first
	 * onResume.
	 */
	private FilterSettingsObject mFilterSettings;
	private DataType mDataType;
	private int mDataTypeIndex;
	/**
	 * Given by the intent, or the selected instance when the extra is -1 or absent.
	 */
	private long mInstanceID;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		MemoryManager.activityCreate(this);
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

		// The launching intent must carry extras; the list type has no default here.
		setDataType(DataType.fromInt(extras.getInt("com.seedlabs.list_type")));
		setDataTypeIndex(extras.getInt("com.seedlabs.generic_list_number", 0));
		setIsChildApp(extras.getBoolean("com.seedlabs.is_child_app", false));
		setInstanceID(extras.getLong("com.seedlabs.instance_id", -1));

		// Per-type prefix used for every SeedPreferences option flag check and for the hint keys
		// below.
		mSettingsPrefix = DataType.getSettingsPrefix(getDataType(), getDataTypeIndex());
		
		mShowingMySchedule = extras.getBoolean("com.seedlabs.show_myschedule", false);
		// Landscape grid needs ShowGridHorizontal, not showing My Schedule, and either
		// single-instance schedules or instance 1. Example: flag set, MultipleInstanceSchedules
		// on, instance 2 gives false, so the activity is locked to portrait.
		mShowBlockScheduleLandscape = SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.ShowGridHorizontal) && !mShowingMySchedule && (!SeedPreferences.hasFlag(GeneralSettingsFlags.MultipleInstanceSchedules) || getInstanceID() == 1);
		mShowBlockSchedulePortrait = SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.ShowGridVertical);
		mCurrentMenuID = extras.getInt("com.seedlabs.current_menu_id");

		// Rotation is allowed only when a landscape grid exists; otherwise portrait is requested.
		if (mShowBlockScheduleLandscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The supplied layout must contain layout_root and list_fragment_container, which are used
		// without null checks; the banner container is optional.
		setContentView(extras.getInt("com.seedlabs.activity_layout"));
		Resources res = getResources();
		View root = findViewById(R.id.layout_root);
		setRootView(root);

		mIsLandscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Example: landscape with the horizontal grid allowed, or portrait with ShowGridVertical
		// set, gives a grid; any other combination gives a list.
		mIsBlockSchedule = (mIsLandscape && mShowBlockScheduleLandscape) || (!mIsLandscape && mShowBlockSchedulePortrait); 
		
		//set background image
		if (mIsLandscape)
			root.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_horizontal.png")));
		else
			root.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_list.png")));
		
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles))
		{	
			getSupportActionBar().setTitle(extras.getString("com.seedlabs.pagetitle"));
			// The default colour string is used only when no TitleColor setting exists.
			getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		}
		else
			getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Lets the onResume that follows this creation request an interstitial.
		mIsReturning = false;
		
		//check default menutype settings; menu type 2 is the sliding menu
		if (getSettings().getInt("MenuType", 1) == 2 && !mIsBlockSchedule)
		{
			setupSlidingMenu();
		}

		int[] tags = extras.getIntArray("com.seedlabs.filter.tags");
		boolean favoritesOnly = extras.getBoolean("com.seedlabs.filter.favoritesonly");
		int[] locations = extras.getIntArray("com.seedlabs.filter.locations");
		int sortType = extras.getInt("com.seedlabs.filter.sorttype");

		// Any one filter extra switches to a custom filter built from the type's settings,
		// replacing the one loadFilterSettings would create.
		if (tags != null || locations != null || favoritesOnly || sortType != UserDataTotalsType.NONE.toInt())
		{
			mFilterSettings = new FilterSettingsObject(getSettings(), getDataType(), getSettingPrefix(), true);
			mIsCustomFiltered = true;
			// This override happens after the grid and orientation choices above, so it changes
			// only the list's favourites mode and action bar buttons.
			mShowingMySchedule = favoritesOnly;
			
			if (tags != null)
			{
				mFilterSettings.setTagsByIntegerArray(tags);
				// Show-all is cleared so that only the tags passed in apply; locations below work
				// the same way.
				mFilterSettings.setShowAllTags(false);
			}
			if (locations != null)
			{
				mFilterSettings.setLocationsByIntegerArray(locations);
				mFilterSettings.setShowAllLocations(false);
			}
			if (sortType != UserDataTotalsType.NONE.toInt())
			{
				mFilterSettings.setSortTypeByInt(sortType);
			}

		}

		// Must follow the custom-filter block, since the grid fragment's filter switch depends on
		// mIsCustomFiltered.
		setFragment(extras);
		checkForUserDataUpdates(mSettingsPrefix);

		// First visit only: the interval starts at -1 unless HideShowAll is set, in which case it
		// starts at 1.
		if (getSettings().getBoolean("isFirstTimeInEvent", true))
		{		
			if (!SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.HideShowAll))
				setTimeIntervalId(-1);
			else
				setTimeIntervalId(1);

			if (mShowBlockScheduleLandscape)
			{
				ScheduleHintDialogControl hint = new ScheduleHintDialogControl(this, getDataType(), getSettings(), getSkin());
				hint.show(getSupportFragmentManager(), "Grid Hint");
			}
			// The flag is written straight away, so the grid hint dialog is shown only on the
			// first visit. The interval is stored too, since onResume reloads it.
			getSettings().edit().putBoolean("isFirstTimeInEvent", false).putInt(PREF_KEY_TIME_INTERVAL_ID, mTimeIntervalId).commit();
		}		

		// For a prefix P the keys are HintP for the text and shownPHint for the handled flag.
		mHintSetting = String.format("Hint%1$s", mSettingsPrefix);
		mHintShownKey = String.format("shown%1$sHint", mSettingsPrefix);
			
		if (getSettings().getInt(mHintShownKey, 0) == 0)
		{
			// Posted to the root view so the popup is shown only once the view is attached, since
			// PopupWindow.showAtLocation needs the window to exist.
			findViewById(R.id.layout_root).post(new Runnable()
			{
				@Override
				public void run()
				{
					if (!StringUtils.isNullOrEmpty(getSettings().getString(mHintSetting, "")))
					{
						showHint();
					}
					
					// The shown flag is written even when there is no hint text, so this check
					// runs only once per prefix.
					SeedPreferences.Editor editor = getSettings().edit();
					editor.putInt(mHintShownKey, 1);
					editor.commit();
				}
			});
		}	
	}

	@Override
	public void onResume()
	{
		MemoryManager.activityResume(this);
		super.onResume();
		// Overrides any value set in onCreate with the stored one, defaulting to -1 when none was
		// saved.
		mTimeIntervalId = getSettings().getInt(PREF_KEY_TIME_INTERVAL_ID, -1);
		
		// Ads are never requested in grid mode.
		if (!mIsBlockSchedule)
		{
			boolean singleInterstitial = !mIsReturning && SeedPreferences.hasFlagWithKey("InterstitialsEnabledFor", AdDisplayFlags.ListPages);
			boolean singleAd = SeedPreferences.hasFlagWithKey("AdsEnabledFor", AdDisplayFlags.ListPages);

			AdType adType = null;

			// Both kinds allowed gives ANY; one allowed gives that kind; neither requests nothing.
			if (singleInterstitial && singleAd)
				adType = AdType.ANY;
			else if (singleInterstitial)
				adType = AdType.INTERSTITIAL;
			else if (singleAd)
				adType = AdType.BANNER_BOTTOM;

			if (adType != null)
				AdHandler.requestAd(this, getSettings(), this, adType);
		}
		
		// Runs on every resume: creates the filter if needed and pushes it to the fragment.
		loadFilterSettings();
		mIsReturning = true;
	}


	@Override
	public void onPause()
	{
		// Uses commit rather than apply, so the interval is written before the activity pauses.
		getSettings().edit().putInt(PREF_KEY_TIME_INTERVAL_ID, mTimeIntervalId).commit();
		if (mAdvertisement != null)
		{
			mAdvertisement.removeFromLayout(false);
			mAdvertisement = null;
		}
		super.onPause();
		MemoryManager.activityPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// instance state is intentionally not saved
	}

	@Override
	public void onStop()
	{
		super.onStop();
		MemoryManager.activityStop(this);
	}

	@Override
	protected void onDestroy()
	{
		// Drawables are detached before the root reference is dropped; the database then releases
		// its non-essential memory.
		SeedUtils.unbindDrawables(getRootView());
		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// keep the current extras but drop the previous search query
		getIntent().removeExtra("query");
		getIntent().removeExtra("user_query");
		intent.putExtras(getIntent().getExtras());
		setIntent(intent);
		handleIntent(intent);
	}

	protected void handleIntent(Intent intent)
	{
		// Only search actions are handled, and only in list mode; the grid fragment ignores
		// queries.
		if (Intent.ACTION_SEARCH.equals(intent.getAction()))
		{
			if (getFragment() instanceof DataListFragment)
			{
				String search = intent.getStringExtra(SearchManager.QUERY);

				if (!TextUtils.isEmpty(search))
				{
					search = search.trim(); // get rid of leading/trailing
											// spaces
					SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.obvavia.renegaderaces.providers.seedsuggestionprovider", 1);
					suggestions.saveRecentQuery(search, null);
		
					search = search.replace("#", "");
					setFilterObjectSearchString(search);
				}
			}
		}
	}

	@Override
	protected boolean containsActionBar()
	{
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar()
	{
		// The My Schedule button is hidden while this screen already shows the user's schedule.
		return !mShowingMySchedule;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Buttons are added only in list mode, outside My Schedule, and while the sliding menu is
		// closed. The menu's open and close listeners invalidate the menu to rebuild it.
		if (!mIsBlockSchedule && !mShowingMySchedule && (mSlidingMenu == null || !mSlidingMenu.isMenuShowing()))
		{
			//do nothing if sliding menu is showing
			super.onCreateOptionsMenu(menu);

			if (SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.SearchTitle) || SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.SearchDescription))
			{
				// The search button is added when either search flag is on; onSearchRequested
				// checks the same two flags.
				CTComponentActionBarButton searchButton = new CTComponentActionBarButton(this, "button_title_search.png");
				searchButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onSearchRequested();
					}
				});
				menu.add(Menu.NONE, R.id.search_action_item, Menu.NONE, "Search").setActionView(searchButton).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			// The filter button is hidden for custom filters, since those come fixed from the
			// intent.
			if (SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.FilterEnabled) && !mIsCustomFiltered)
			{
				CTComponentActionBarButton filterButton = new CTComponentActionBarButton(this, "button_title_filter.png");
				filterButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						filterOpen();
					}
				});
				menu.add(Menu.NONE, R.id.filter_action_item, ACTIONBAR_POS_FILTER, "Filter").setActionView(filterButton).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (mDataType == DataType.Event && SeedPreferences.hasFlag(GeneralSettingsFlags.SyncEnabled))
			{
				CTComponentActionBarButton syncButton = new CTComponentActionBarButton(this, "button_title_sync.png");
				syncButton.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						onSyncSchedulePressed();
					}
				});
				menu.add(0, R.id.sync_schedule_action_item, ACTIONBAR_POS_SYNC, "Sync").setActionView(syncButton).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId())
		{
			// With a sliding menu, home toggles it; without one, it closes the screen.
			case android.R.id.home:
				// app icon in action bar clicked; toggle navigation menu
				// or if sliding menu is off, finish the activity
				if (mSlidingMenu != null)
					mSlidingMenu.toggle(true);
				else
					finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onBackPressed()
	{		
		// With a sliding menu, back never reaches the search-clearing code below. In a child app
		// it only opens the menu; at the task root it opens a closed menu first, and the next back
		// leaves.
		if (getSettings().getInt("MenuType", 1) == 2 && mSlidingMenu != null)
		{
			if (isChildApp())
			{
				if (mSlidingMenu.isMenuShowing())
					return;
				else
				{
					mSlidingMenu.showMenu(true);
					return;
				}
			}
			if (this.isTaskRoot() && !mSlidingMenu.isMenuShowing())
			{
				//at the root of the task, so show side menu
				mSlidingMenu.showMenu(true);
				return;
			}
			else
			{
				super.onBackPressed();
				return;
			}
		}
		// In list mode an active search is cleared on the first back, through the same path that
		// resets the filter text.
		if (mSearching && !mIsBlockSchedule)
		{
			if (mFragment instanceof ISearchable)
			{
				mSearching = false;
				setFilterObjectSearchString("");
			}
		}
		else
		{
			super.onBackPressed();
		}
	}

	protected String getSettingPrefix()
	{
		return mSettingsPrefix;
	}

	protected boolean getSearching()
	{
		return mSearching;
	}

	protected void setSearching(boolean value)
	{
		mSearching = value;
	}

	protected boolean getIsBlockSchedule()
	{
		return mIsBlockSchedule;
	}
	
	protected void setFragment(Bundle extras)
	{
		if (mIsBlockSchedule)
		{
			boolean disableFilter = false;

			// The grid's filter is disabled for intent-supplied filters or when filtering is off
			// for this type.
			if (mIsCustomFiltered || !SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.FilterEnabled))
				disableFilter = true;

			ScheduleFragment fragment = new ScheduleFragment(mDataTypeIndex, disableFilter);
			fragment.setDataProjection(extras.getStringArray("com.seedlabs.projection"));
			setFragment(fragment);
		}
		else
		{
			DataListFragment fragment = new DataListFragment();
			// Sort and projection come from the type's settings; parent type and id come from the
			// intent to scope the list.
			fragment.setType(mDataType, mDataTypeIndex, SeedUtils.getListSortForDataType(getSettings(), mDataType, mDataTypeIndex), SeedUtils.getListProjectionForDataType(getResources(), getSettings(), mDataType, mDataTypeIndex), DataType.fromInt(extras.getInt("com.seedlabs.parentDataType")), extras.getLong("com.seedlabs.parentId"));
			fragment.setFavorites(mShowingMySchedule, false);
			setFragment(fragment);
		}

		((ViewGroup) findViewById(R.id.list_fragment_container)).removeAllViews();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.list_fragment_container, getFragment());
		ft.commit();
	}

	protected void setFragment(Fragment fragment)
	{
		mFragment = fragment;
	}

	protected Fragment getFragment()
	{
		return mFragment;
	}
	
	@Override
	public void onAdLoaded(Context context, final Advertisement ad)
	{
		// Ads arriving after the activity is no longer living are ignored.
		if (ad != null && isLiving())
		{
			mAdvertisement = ad;

			switch (ad.getAdType())
			{
				case BANNER_BOTTOM:
				{
					ViewGroup adContainer = (ViewGroup) findViewById(R.id.list_banner_ad_container);
					if (adContainer != null)
					{
						// The close timer starts only when the banner's entry animation ends.
						ad.addToLayout(context, adContainer, true, new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								AdHandler.scheduleAdClose(ad, getSettings());
							}

						});
					}
					break;
				}
				case INTERSTITIAL:
				{
					// The interstitial dialog is shown only when the ad yields a view; its close
					// is then scheduled.
					if (ad.getView(context) != null)
					{
						//create dialog fragment for interstitial ad
						InterstitialDialogFragment dialog = InterstitialDialogFragment.newInstance((InterstitialAd) mAdvertisement);
						dialog.show(getSupportFragmentManager(), "interstitial");
						AdHandler.scheduleAdDialogClose(ad, dialog, getSettings());
					}
					break;
				}
				default:
					break;
			}
		}
	}
	
	@Override
	public boolean onSearchRequested()
	{
		// Search is disabled in grid mode. Otherwise SearchableListActivity opens with this
		// screen's extras, and its result comes back to onActivityResult as request 1001.
		if (!getIsBlockSchedule())
		{
			if (SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.SearchTitle) || SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.SearchDescription))
			{
				Intent i = new Intent(this, SearchableListActivity.class);
				i.putExtras(getIntent().getExtras());
				startActivityForResult(i, 1001);
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int correlationId, int resultCode, Intent intent)
	{
		super.onActivityResult(correlationId, resultCode, intent);
		// The returned query is merged with the current extras exactly as in onNewIntent, so the
		// new query is not overwritten.
		if (correlationId == 1001 && resultCode == Activity.RESULT_OK)
		{
			// search activity returned a new search query
			getIntent().removeExtra("query");
			getIntent().removeExtra("user_query");
			intent.putExtras(getIntent().getExtras());
			setIntent(intent);
			handleIntent(intent);
		}
	}

	public void onSyncSchedulePressed()
	{
		// A logged-in user goes straight to DoStuffActivity; otherwise the social login URI is
		// built and routed.
		if (SocialLoginManager.isLoggedIn(getSettings(), SocialLoginApiType.DoStuff))
		{
			Intent intent = new Intent(this, DoStuffActivity.class);
			startActivity(intent);
		}
		else
		{
			String socialLoginUri = URIBuilder.buildSocialLoginUri(this.getPackageName(), SocialLoginApiType.DoStuff);
			URIRouter.launchClassByUri(this, this, getSettings(), getSupportFragmentManager(), "", socialLoginUri);
		}
	}
	
	
	protected void setupSlidingMenu()
	{
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMenu(R.layout.sliding_menu_fragment);
		mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener()
		{
			public void onOpen()
			{
				// On open the title shows the event name, or the app name when none is set; on
				// close it returns to the page title.
				getSupportActionBar().setTitle(getSettings().getString("EventName", getResources().getString(R.string.app_name)));
				invalidateOptionsMenu();
			}
		});
		mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener()
		{
			public void onClose()
			{
				getSupportActionBar().setTitle(getIntent().getExtras().getString("com.seedlabs.pagetitle"));
				invalidateOptionsMenu();
			}
		});
		
		FragmentManager fm = getSupportFragmentManager();	        
		FragmentTransaction ft = fm.beginTransaction();
	    ft.replace(R.id.sliding_menu, new SlidingMenuFragment(mCurrentMenuID, isChildApp()));
	    ft.commit();
	}

	protected SlidingMenu getSlidingMenu()
	{
		return mSlidingMenu;
	}

	
	protected void checkForUserDataUpdates(String settingsPrefix)
	{
		// The totals task runs only when favourites, ratings or votes are enabled for this type,
		// with throttling on and the cloud directory as its argument.
		if (SeedPreferences.hasFlag(settingsPrefix, UserDataFlags.FavoritesEnabled) || SeedPreferences.hasFlag(settingsPrefix, UserDataFlags.RatingsEnabled) ||  SeedPreferences.hasFlag(settingsPrefix, UserDataFlags.VotesEnabled))
		{
			UpdateUserDataTotalsAsyncTask totalsTask = new UpdateUserDataTotalsAsyncTask(DataListActivity.this);
			totalsTask.enableThrottling();
			totalsTask.execute(getSettings().getString("CloudDirectory", ""));
			
		}
	}

	@Override
	public void filterControlDismissed()
	{
		loadFilterSettings();
	}

	public void setFilterObjectSearchString(String searchString)
	{
		// Requires mFilterSettings to exist, which is the case after onCreate's custom filter or
		// the first onResume.
		mFilterSettings.setSearchString(searchString );
		loadFilterSettings();
	}

	private void loadFilterSettings()
	{
		//get filter object
		if (mFilterSettings == null)
			mFilterSettings = new FilterSettingsObject(getSettings(), mSettingsPrefix, getInstanceID());

		// The My Schedule state is copied into the filter on every load, including an override
		// from favoritesOnly.
		mFilterSettings.setIsShowingMySchedule(mShowingMySchedule);
		
		if (getFragment() instanceof DataListFragment)
		{
			DataListFragment fragment = (DataListFragment)getFragment();
		    fragment.handleFilterSettings(mFilterSettings);
		}
		if (getFragment() instanceof ScheduleFragment)
		{
			ScheduleFragment fragment = (ScheduleFragment)getFragment();
			fragment.handleFilterSettings(mFilterSettings);
		}

		// An empty or null search string ends searching mode.
		setSearching(!StringUtils.isNullOrEmpty(mFilterSettings.getSearchString()));

	}

	@Override
	public void filterReset()
	{
		// An intent-supplied filter survives a reset; only its search text is cleared.
		if (!mIsCustomFiltered)
			mFilterSettings.resetSettingObject();
		
		setFilterObjectSearchString("");
	}

	@Override
	public void filterOpen()
	{
		if (SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.FilterEnabled))
		{
			FilterControl filter = new FilterControl(this, getDataType(), getDataTypeIndex(), getSettings(), getSkin(), getInstanceID(), mFilterSettings);
			filter.show();
		}
	}

	@Override
	public FilterSettingsObject getCurrentFilterSettingObject()
	{
		return mFilterSettings;
	}
	
	@Override
	public void setTimeIntervalId(int id)
	{
		mTimeIntervalId = id;
	}
	
	@Override
	public int getTimeIntervalId()
	{
		return mTimeIntervalId;
	}
	
	public DataType getDataType()
	{
		return mDataType;
	}
	
	protected void setDataType(DataType dataType)
	{
		mDataType = dataType;
	}
	
	public int getDataTypeIndex()
	{
		return mDataTypeIndex;
	}
	
	protected void setDataTypeIndex(int dataTypeIndex)
	{
		mDataTypeIndex = dataTypeIndex;
	}
	
	private void setInstanceID(long id)
	{
		// -1, the onCreate default for a missing extra, means using the instance selected in
		// settings.
		if (id != -1)
			mInstanceID =  id;
		else
			mInstanceID = Instance.getSelectedInstanceId(getSettings());
	}
	
	public long getInstanceID()
	{
		return mInstanceID;
	}
	
	public void showHint()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.hint_popup, (ViewGroup)this.getRootView(), false);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 5 pixels of padding on each side
		int screenWidth = dm.widthPixels - 10;
		mHint = (HintView) layout.findViewById(R.id.hint_view);
		mHint.setContent(getSettings().getString(mHintSetting, ""));
		mHint.setListener(mPopupCloseClickedHandler);
		mPopup = new PopupWindow(layout, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true );
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopup.showAtLocation(this.getRootView(), Gravity.CENTER, 0, 0);				
	}

	/**
	 * Dismisses the popup; it is attached only by showHint, which has already created mPopup.
	 */
	View.OnClickListener mPopupCloseClickedHandler = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mPopup.dismiss();
		};
	};

}
