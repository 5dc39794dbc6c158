/*
 * Runs the app's main menu screen. onCreate builds a skinned layout from image files in the skin
 * folder, showing or hiding the countdown, weather overlay, feature pager, ticker and instance
 * button according to general-settings flags. Each onResume starts background tasks for ads,
 * database updates, assets, the ticker feed and weather. Cursor loaders send featured items and
 * weather rows back into the pager and the overlay, and a Handler-posted runnable advances the
 * pager every five seconds. Switching to a child skin or back to the parent cancels the tasks,
 * rewrites "Selected_Skin", reloads settings and restarts into another activity.
 */
package com.obvavia.renegaderaces.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.interfaces.OnItemSelectedListener;
import com.obvavia.renegaderaces.adapters.FeatureStatePagerCursorAdapter;
import com.obvavia.renegaderaces.advertisements.AdHandler;
import com.obvavia.renegaderaces.advertisements.AdType;
import com.obvavia.renegaderaces.advertisements.Advertisement;
import com.obvavia.renegaderaces.advertisements.InterstitialAd;
import com.obvavia.renegaderaces.asynctasks.DBUpdateAsyncTask;
import com.obvavia.renegaderaces.asynctasks.DownloadSkinAsyncTask;
import com.obvavia.renegaderaces.asynctasks.UpdateAdsAsyncTask;
import com.obvavia.renegaderaces.asynctasks.UpdateAppAsyncTask;
import com.obvavia.renegaderaces.asynctasks.UpdateAssetsAsyncTask;
import com.obvavia.renegaderaces.asynctasks.UpdateFeedAsyncTask;
import com.obvavia.renegaderaces.asynctasks.UpdateWeatherAsyncTask;
import com.obvavia.renegaderaces.controllers.PushMessagesDialog;
import com.obvavia.renegaderaces.controllers.WeatherDialogControl;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.drawables.LogoImageView;
import com.obvavia.renegaderaces.enums.AdDisplayFlags;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.DispatchActions;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.fragments.MenuGridFragment;
import com.obvavia.renegaderaces.fragments.MenuListFragment;
import com.obvavia.renegaderaces.fragments.dialogs.AppUpdateDialogFragment;
import com.obvavia.renegaderaces.fragments.dialogs.InterstitialDialogFragment;
import com.obvavia.renegaderaces.fragments.dialogs.MessageDialogFragment;
import com.obvavia.renegaderaces.fragments.dialogs.NoSkinDialogFragment;
import com.obvavia.renegaderaces.fragments.dialogs.ProgressDialogFragment;
import com.obvavia.renegaderaces.fragments.dialogs.PushMessagingDialogFragment;
import com.obvavia.renegaderaces.holders.FeatureHolder;
import com.obvavia.renegaderaces.models.Feed;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.models.Story;
import com.obvavia.renegaderaces.models.VersionDataset;
import com.obvavia.renegaderaces.util.ClassUtils;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;
import com.obvavia.renegaderaces.util.Ticker;
import com.obvavia.renegaderaces.util.UrbanAirshipUtils;
import com.obvavia.renegaderaces.views.CountdownView;
import com.obvavia.renegaderaces.views.GenericImageViewButton;
import com.obvavia.renegaderaces.xml.VersionXMLHandler;
import com.obvavia.renegaderaces.xml.WeatherXMLHandler;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.SeedTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * One instance serves as the menu selection listener, the loader callbacks for both cursor loaders
 * and the ad load listener, so every result reaches the UI through this object.
 */
public class MainActivity extends BaseFragmentActivity implements
		OnItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor>,
		AdHandler.AdLoadListener {

	public static String PREF_UA_TAG_ARRAY = "com.obvavia.renegaderaces.UrbanAirshipUtils.TagArray";

	/**
	 * Loader ids that onCreateLoader and onLoadFinished switch on to tell the featured query from
	 * the weather query.
	 */
	private static final int FEATURE_CURSOR_LOADER = 0;
	private static final int WEATHER_CURSOR_LOADER = 1;
	/**
	 * Delay in milliseconds between automatic feature slides.
	 */
	private static final int FEATURE_INTERVAL = 5000;
	/**
	 * Prefix of a boolean setting that is completed with the skin subfolder name, for example
	 * PREF_KEY_SKIN_DOWNLOADED + "abc", and set true once that skin's download succeeds.
	 */
	private static final String PREF_KEY_SKIN_DOWNLOADED = "DOWNLOADED_SKIN_TO_SUBFOLDER_";
	public static final int SUBMENU_DIVIDER_HEIGHT = 2;
	public static final String SKIN_BUTTON_MENU_INSTANCE = "button_switch_instance.png";
	public static final String DEFAULT_MENU_ITEM_BG = "00000000";
	private static final String COUNTDOWN_IMAGE_NAME = "back_countdown.png";

	/**
	 * Points at the most recently created instance. onDestroy clears it only while it still points
	 * at the instance being destroyed, so an older instance being torn down does not wipe a newer
	 * one. The push dialog listener reads it.
	 */
	public static Activity activity;
	/**
	 * The handler this class installed most recently, compared in setMemoryHandler so that a
	 * second install does not record its own handler as the previous one.
	 */
	private static Thread.UncaughtExceptionHandler sMemoryHandler;
	private static Thread.UncaughtExceptionHandler sPreviousHandler;

	protected FeatureStatePagerCursorAdapter mAdapter;
	protected DownloadSkinTask mDownloadSkinTask;
	/**
	 * Set false in onCreate and true at the end of every onResume, so only the first resume after
	 * creation may request an interstitial.
	 */
	protected boolean mIsReturning;
	protected boolean mIsTest;
	protected PopupWindow mPopup;
	protected TextView mWeatherCity;
	protected TextView mWeatherTemp;

	protected Ticker mTicker;
	protected View mTickerView;
	protected View.OnClickListener mMenuPopupCloseClickedHandler = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Assumes mPopup was assigned before this listener is attached to a view.
			mPopup.dismiss();
		}
	};
	protected String mUrbanAirshipKey;
	protected String mUrbanAirshipSecret;
	protected ImageView mWeatherImage;
	protected RelativeLayout mWeatherLayout;
	protected Handler mHandler;
	protected ProgressDialogFragment mChildAppLoadingDialog;
	protected FrameLayout mCountdownLayout;
	protected String mBaseURL;
	/**
	 * Filled by refreshWeather from the weather cursor and emptied by UpdateWeatherTask before
	 * each download.
	 */
	protected Vector<WeatherXMLHandler.WeatherDataItem> mWeatherItems;
	protected ViewPager mPager;
	/**
	 * mFeatureLength is the row count of the latest featured cursor, and mFeatureCount is the next
	 * page the slide runnable will show.
	 */
	protected int mFeatureLength;
	protected int mFeatureCount;
	/**
	 * When non-null, the first Back press clears it and is consumed instead of leaving the screen.
	 */
	protected Long mID;
	protected Advertisement mAdvertisement;
	protected UpdateAdsAsyncTask mUpdateAdsTask;
	protected UpdateAssetsAsyncTask mUpdateAssetsTask;
	protected DBUpdateAsyncTask mUpdateTask;
	protected UpdateTickerTask mUpdateTickerTask;
	protected UpdateWeatherTask mUpdateWeatherTask;
	private Runnable mSlideFeatureTask = new Runnable() {
		@Override
		public void run() {
			// Both onLoadFinished and refreshActivity post this runnable, so any other queued copy
			// is dropped first to keep a single pending slide.
			mHandler.removeCallbacks(mSlideFeatureTask);
			// nothing to slide without features
			if (mFeatureLength <= 0) {
				return;
			}
			// With 3 features, counts 0, 1 and 2 show pages 0, 1 and 2. After page 2 the count
			// reaches 3 and is reset to 0, so the count stays in the range 0 to length minus one
			// and the cycle wraps.
			mPager.setCurrentItem(mFeatureCount++ % mFeatureLength, true);
			if (mFeatureCount == mFeatureLength) {
				mFeatureCount = 0;
			}
			mHandler.postDelayed(mSlideFeatureTask, FEATURE_INTERVAL);
		}
	};
	protected boolean mShowCountdown;
	/**
	 * Plain flag behind isTopLevelActivity and setIsTopLevelActivity, and this class does not read
	 * it.
	 */
	protected boolean mIsTopLevelActivity;
	protected boolean mIsChildApp;
	protected long mInstanceID;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		
		// The memory manager and the crash handler are set up before super.onCreate, so they
		// already apply while the base activity and the layout are created.
		MemoryManager.context = this;
		MemoryManager.allowMemoryManage = true;
		MemoryManager.activityCreate(this);
		setMemoryHandler();
		
		activity = this;
		setAnalyticString("Menu");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Make sure we have registered this ID with UrbanAirship DB already
		try {
			// Registration failures are only logged, and the screen is still built.
			UrbanAirshipUtils.registerClientId(getSettings(), getSettings()
					.getInt("ClientEventID", 0));
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// For a sliding menu (MenuType 2), refreshFragment launches the first menu item and
		// finishes this activity, but the rest of onCreate still runs.
		setupInstance();
		refreshFragment();
		// Recorded so onResume can tell whether the selected instance changed while the screen was
		// away.
		mInstanceID = Instance.getSelectedInstanceId(getSettings());

		// With the empty default, the URLs built later in onResume and refreshActivity start
		// directly with "Ads/", "Updates/" or "Feeds/".
		mBaseURL = getSettings().getString("CloudDirectory", ""); //url where we download file from
		
		// main background
		final Resources res = getResources();
		final View v = findViewById(R.id.main_root_layout);
		// getSkinPath is a format pattern with one slot for the image file name in the current
		// skin folder.
		v.setBackgroundDrawable(new BitmapDrawable(res, String.format(
				getSkinPath(), "back_menu.png")));
		setRootView(v);

		//Logo gets here
		final LogoImageView logo = (LogoImageView) findViewById(R.id.main_logo);
		String logoString = String.format(getSkinPath(), "menu_logo.png");
		// Only the bounds are decoded, to read the natural height, and the image itself is loaded
		// by BitmapDrawable. A missing file throws FileNotFoundException, an IOException, so the
		// logo is hidden.
		try (InputStream inputstream = new FileInputStream(logoString)) {
			final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputstream, null, bitmapOptions);
			RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, SeedUtils.getScaledSkinDimension(bitmapOptions.outHeight,this));
			logo.setLayoutParams(ll);
			logo.setImageDrawable(new BitmapDrawable(getResources(),logoString));
			logo.setVisibility(View.VISIBLE);
		} catch (final IOException e) {
			logo.setVisibility(View.INVISIBLE);
		}

		final CountdownView cdv;
		mShowCountdown = SeedPreferences
				.hasFlag(GeneralSettingsFlags.CountDownEnabled);
		// To set the countdown layout correctly
		mCountdownLayout = (FrameLayout) findViewById(R.id.main_countdown_timer_layout);

		//countdown stuff go here
		cdv = (CountdownView) View.inflate(this, R.layout.countdown_bar, null);
		if (mShowCountdown) {
			cdv.initialize(getSettings(), getSkin());
			mCountdownLayout.addView(cdv);
			mCountdownLayout.setVisibility(View.VISIBLE);
			mCountdownLayout.invalidate();
		} else {
			mCountdownLayout.setVisibility(View.GONE);
		}

		if (SeedPreferences.hasFlag(GeneralSettingsFlags.SettingsEnabled)) {
			final GenericImageViewButton settings = (GenericImageViewButton) findViewById(R.id.main_settings);

			settings.setImageDrawable(new BitmapDrawable(res, String.format(
					getSkinPath(), "icon_settings.png")));
			settings.setVisibility(View.VISIBLE);
		}

		//weather thing
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.WeatherEnabled)) {
			// mWeatherLayout is assigned only in this branch and otherwise stays null.
			mWeatherLayout = (RelativeLayout) findViewById(R.id.weather_overlay_layout);
			mWeatherLayout.setVisibility(View.VISIBLE);
		}

		//feature section
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.MenuFeatureEnabled)) {
			String featuredFramePath = String.format(getSkinPath(),
					"featured_frame.png");

			// The adapter starts without a cursor, and onLoadFinished swaps in the featured rows.
			mAdapter = new FeatureStatePagerCursorAdapter(
					getSupportFragmentManager(), null);

			mPager = (ViewPager) findViewById(R.id.main_features);
			mPager.setAdapter(mAdapter);

			final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.main_features_indicator);
			indicator.setViewPager(mPager);
			
			// If the frame image cannot be read, the exception is logged, the pager keeps its XML
			// size with no frame background, and it is still made visible below.
			try (InputStream stream = new FileInputStream(featuredFramePath)) {
				final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(stream, null, bitmapOptions);

				final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						SeedUtils.getScaledSkinDimension(bitmapOptions.outWidth,this),
						SeedUtils.getScaledSkinDimension(bitmapOptions.outHeight,this));
				// Keeps the pager directly under the countdown container and centered
				// horizontally.
				layoutParams.addRule(RelativeLayout.BELOW,R.id.main_countdown_timer_layout);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mPager.setLayoutParams(layoutParams);
				mPager.setBackgroundDrawable(new BitmapDrawable(getResources(),
						featuredFramePath));

			} catch (final IOException e) {
				e.printStackTrace();
			}
			
			mPager.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.VISIBLE);
		}

		//ticker setup here if feature enabled
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.TickerEnabled)
				&& !StringUtils.isNullOrEmpty(getSettings().getString(
						"TickerUrl", ""))) {
			// The stub is inflated and mTicker is created only under this condition. onResume
			// checks the same condition before starting UpdateTickerTask, which calls
			// refreshTicker on mTicker.
			mTickerView = ((ViewStub) findViewById(R.id.main_ticker))
					.inflate();
			mTickerView.setBackgroundDrawable(new BitmapDrawable(res, String
					.format(getSkinPath(), "back_ticker.png")));

			mTicker = new Ticker(
					this,
					mTickerView,
					ColorUtils.parseColorSetting(getSettings().getString(
							"TickerTextColor", "FF40FF00")));
			// -1 is the value used for no selected instance. Ticker rows are stored per instance,
			// so nothing is loaded without one.
			if (getInstanceID() != -1) {
				refreshTicker();
			}
		}

		// Show animated intro if needed
		if (res.getIdentifier("intro", "raw", getPackageName()) != 0) {
			SeedPreferences.Editor prefs = getSettings().edit();
			Boolean show = getSettings().getBoolean(
					"com.seedlabs.showIntro", true);
			if (show) {
				// The flag is cleared before the intro starts, so it plays once per install. The
				// commit runs even when nothing was changed.
				prefs.putBoolean("com.seedlabs.showIntro", false);
				Intent intent = new Intent();
				intent.setClassName(getPackageName(), String.format(getClassName(),
						"RawMediaPlayerActivity"));
				startActivity(intent);
			}
			prefs.commit();
		}

		// verify resources exist
		if (!FileUtils.checkSkin(this)) {
			final NoSkinDialogFragment newFragment = NoSkinDialogFragment
					.newInstance();
			newFragment.show(getSupportFragmentManager(), "dialog");
		}

		mIsReturning = false;

		//weather brief ui setup
		mWeatherImage = (ImageView) findViewById(R.id.weather_image);
		mWeatherCity = (TextView) findViewById(R.id.weather_city_label);
		mWeatherTemp = (TextView) findViewById(R.id.weather_temperature_label);
		// The instance picker button appears only when the flag is set and more than one instance
		// exists.
		if(SeedPreferences.hasFlag(GeneralSettingsFlags.ShowInstanceSelector) && Instance.getInstancecount(this)>1){
			GenericImageViewButton instance = (GenericImageViewButton) findViewById(R.id.main_instance_picker);
			instance.setImageDrawable(new BitmapDrawable(getResources(), String
					.format(getSkinPath(), SKIN_BUTTON_MENU_INSTANCE)));
		instance.setVisibility(View.VISIBLE);
		}

	}
	
	
	//renegade memory handling
	@SuppressWarnings("rawtypes")
	public void setMemoryHandler() {
		// Installs a process-wide uncaught-exception handler. It treats crashes whose message
		// mentions the VM budget as out-of-memory and schedules a restart of this activity, and it
		// sends every other crash to the previously installed handler. The process then exits in
		// both cases.
		final MainActivity mainActivity = this;
		// Captured before replacing it, so non-memory crashes still reach the platform handler. The
		// handler of an earlier MainActivity is replaced, not wrapped.
		if (Thread.getDefaultUncaughtExceptionHandler() != sMemoryHandler)
			sPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Copied into a final local, so the handler created below keeps the value current at
		// install time.
		final Thread.UncaughtExceptionHandler androidDefaultUEH = sPreviousHandler;
		sMemoryHandler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Class mainClass = null;
				try {
					mainClass = Class
							.forName("com.obvavia.renegaderaces.activities.MainActivity");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				Log.i("New Exception", "Caught " + ex);
				ex.printStackTrace();
				System.gc();
				Intent i = new Intent(mainActivity, mainClass);
				// FLAG_ONE_SHOT makes the pending intent usable once. The fixed request code means
				// each crash reuses the same slot.
				PendingIntent restartIntent = PendingIntent.getActivity(
						mainActivity, 192837, i,
						PendingIntent.FLAG_ONE_SHOT);
				final String message = ex.getMessage();
				Log.e("Mother f'in ERROR", String.valueOf(message));
				if (message != null && message.contains("exceeds VM budget")) {
					// out of memory: restart the main activity shortly
					AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					// The ELAPSED_REALTIME trigger time is measured from boot, so 10 ms is already
					// past and the alarm fires as soon as it is set, reopening the activity in a
					// new process.
					alarmManager.set(AlarmManager.ELAPSED_REALTIME, 10,
							restartIntent);
				} else {
					androidDefaultUEH.uncaughtException(thread, ex);
				}
				// Runs after either branch, so the crashed process never continues.
				System.exit(0);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(sMemoryHandler);
	}
	//end of renegade memory setting

	@Override
	public void onStart() {
		super.onStart();

		// Missing keys come back as null, which the early return below treats like an empty value.
		mUrbanAirshipKey = getSettings().getString("UrbanAirshipKey", null);
		mUrbanAirshipSecret = getSettings().getString("UrbanAirshipSecret",
				null);

		// Show push notifications dialog if needed
		if (getSettings().getInt("MenuType", 0) == 2
				|| StringUtils.isNullOrEmpty(mUrbanAirshipKey)
				|| StringUtils.isNullOrEmpty(mUrbanAirshipSecret)
				|| isChildApp()) {
			return;
		}

		// PushStatus 0 means the push prompt has never been shown. It is shown once and the status
		// becomes 1, which skips later prompts. Negative values enter the outer branch but do
		// nothing.
		final int pushStatus = getSettings().getInt("PushStatus", 0);
		if (pushStatus < 1) {
			final SeedPreferences.Editor prefs = getSettings().edit();
			if (pushStatus == 0) {
				final PushMessagingDialogFragment newFragment = PushMessagingDialogFragment
						.newInstance(getSkin(), PushMessageDialogListener);

				newFragment.show(getSupportFragmentManager(), "dialog");
				prefs.putInt("PushStatus", 1);
				prefs.commit();
			}
		}
	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(this); //memory handle renegade
		// Test mode is re-read from the default preferences on every resume and switches the ad,
		// update and ticker URLs to their "-test" files.
		mIsTest = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("test_mode", false);

		// Refresh Instance menu if needed
		if (mInstanceID != Instance.getSelectedInstanceId(getSettings()))
			refreshFragment();

		//banner or interstitials check
		final Boolean bannersEnabledForMain = SeedPreferences.hasFlagWithKey(
				"AdsEnabledFor", AdDisplayFlags.Main);
		final Boolean bannersEnabledForLists = SeedPreferences.hasFlagWithKey(
				"AdsEnabledFor", AdDisplayFlags.ListPages);
		final Boolean interstitialsEnabledForMain = SeedPreferences
				.hasFlagWithKey("InterstitialsEnabledFor", AdDisplayFlags.Main);
		final Boolean interstitialsEnabledForLists = SeedPreferences
				.hasFlagWithKey("InterstitialsEnabledFor",
						AdDisplayFlags.ListPages);
		if (bannersEnabledForMain || bannersEnabledForLists
				|| interstitialsEnabledForLists || interstitialsEnabledForMain) {
			final StringBuilder sb = new StringBuilder();
			// The ad list URL is mBaseURL followed by "Ads/ads-%2$s", then "-test" in test mode
			// and ".xml". The %2$s slot stays unfilled here and is passed with the skin name as
			// the task's two parameters.
			sb.append(mBaseURL);
			sb.append("Ads/ads-%2$s");

			if (mIsTest) {
				sb.append("-test");
			}
			sb.append(".xml");
			final String[] params = new String[] { getSkin(), sb.toString() };
			mUpdateAdsTask = new UpdateAdsAsyncTask();
			mUpdateAdsTask.execute(params);
		}

		if (bannersEnabledForMain || interstitialsEnabledForMain) {
			// Banners and an allowed interstitial together request ANY, banners alone request
			// BANNER_BOTTOM, and the else branch requests INTERSTITIAL whenever main-screen
			// banners are off.
			final boolean showInterstitials = (interstitialsEnabledForMain && !mIsReturning);
			final boolean showBanners = (bannersEnabledForMain);

			if (showBanners && showInterstitials) {
				AdHandler.requestAd(this, getSettings(), this, AdType.ANY);
			} else if (showBanners) {
				AdHandler.requestAd(this, getSettings(), this,
						AdType.BANNER_BOTTOM);
			} else {
				AdHandler.requestAd(this, getSettings(), this,
						AdType.INTERSTITIAL);
			}
		}
		// Set after the request above, so later resumes no longer allow interstitials until the
		// activity is recreated.
		mIsReturning = true;
		checkForAppUpdate();

		// Start DBUpdateAsyncTask
		final StringBuilder sb = new StringBuilder();
		sb.append(mBaseURL);
		// The database update URL leaves both %1$s and %2$s unfilled, with the same two parameters
		// as the ad URL.
		sb.append("Updates/%1$s-%2$s");

		if (mIsTest) {
			sb.append("-test");
		}
		sb.append(".xml");

		final String[] params = new String[] { getSkin(), sb.toString() };
		mUpdateTask = new DBUpdateAsyncTask();
		mUpdateTask.execute(params);

		// Default assets update
		mUpdateAssetsTask = new UpdateAssetsAsyncTask();
		// The assets task receives a one-element array whose only entry is null.
		mUpdateAssetsTask.execute(new String[1]);

		// Start UpdateTickerTask if needed
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.TickerEnabled)
				&& !StringUtils.isNullOrEmpty(getSettings().getString(
						"TickerUrl", ""))) {
			mUpdateTickerTask = new UpdateTickerTask();
			mUpdateTickerTask.execute(getTickerFeed());
		}

		// Starts the featured loader and the weather download and re-schedules the slide.
		// super.onResume is called last, after all of this.
		refreshActivity();

		super.onResume();
	}
	
	@Override
	public void onPause() {

		if (mAdvertisement != null) {
			// The shown ad is taken off the layout and dropped, so the next onResume requests a
			// new one.
			mAdvertisement.removeFromLayout(false);
			mAdvertisement = null;
		}

		super.onPause();

		if (mHandler != null) {
			// Stops automatic sliding while paused, and refreshActivity re-posts it on the next
			// resume.
			mHandler.removeCallbacks(mSlideFeatureTask);
		}
		
		if(mChildAppLoadingDialog != null && mChildAppLoadingDialog.getDialog() != null) {
			// This call is made after super.onPause, when the state may already be saved, so the
			// dismissal must allow state loss.
			mChildAppLoadingDialog.dismissAllowingStateLoss();
		}

		// Saved for the instance-change check in onResume.
		mInstanceID = Instance.getSelectedInstanceId(getSettings());
		MemoryManager.activityPause(this);  //memory handling rengegaderaces
	}

	@Override
	public void onStop(){
		super.onStop();
		MemoryManager.activityStop(this); //for renegaderaces
	}

	@Override
	protected void onDestroy() {

		if (mUpdateTask != null) {
			// cancel(true) also interrupts a running background thread. Tasks that were never
			// started in this lifetime stay null and are skipped.
			mUpdateTask.cancel(true);
		}
		if (mUpdateAdsTask != null) {
			mUpdateAdsTask.cancel(true);
		}
		if (mUpdateAssetsTask != null) {
			mUpdateAssetsTask.cancel(true);
		}

		if (mUpdateTickerTask != null) {
			mUpdateTickerTask.cancel(true);
		}

		if (mUpdateWeatherTask != null) {
			mUpdateWeatherTask.cancel(true);
		}

		if (getRootView() != null) {
			// Unbinding the root view's drawables before the reference is cleared lets their
			// bitmaps be freed along with the activity.
			SeedUtils.unbindDrawables(getRootView());
		}
		setRootView(null);
		if (activity == this) {
			activity = null;
		}

		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this); // for renegaderaces
	}

	@Override
	protected boolean containsActionBar() {
		return false;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0) && (mID != null)) {
			// Consumes only the first press, because a repeat count of 0 excludes auto-repeats of
			// a held key.
			mID = null;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void cancelDownloadSkinTask() {
		
		if(mChildAppLoadingDialog != null && mChildAppLoadingDialog.getDialog() != null) {
			// A dialog fragment whose Dialog is already gone needs no dismissal.
			mChildAppLoadingDialog.dismissAllowingStateLoss();
		}
		
		if (mDownloadSkinTask != null) {
			// cancel(false) lets a running download finish its current work without interruption.
			// The field is then nulled, and onPostExecute treats a null field as having no active
			// download.
			mDownloadSkinTask.cancel(false);
		}

		mDownloadSkinTask = null;
	}

	protected void checkForAppUpdate() {
		// The task reports its response to onUpdateAppTaskComplete through the listener, on
		// completion.
		final UpdateAppAsyncTask task = new UpdateAppAsyncTask(this,
				getSettings());
		task.setOnUpdateAppTaskListener(new UpdateAppAsyncTask.OnUpdateAppTaskListener() {

			@Override
			public void onUpdateAppTaskComplete(final String result) {
				MainActivity.this.onUpdateAppTaskComplete(result);
			}
		});

		task.execute();
	}

	protected void onUpdateAppTaskComplete(final String response) {
		// Parses the version XML and compares its update version with this package's versionCode.
		// While the app is outdated, the "CheckAppUpdateCount" setting cycles 0, 2, 3, 4, 5, 0.
		// Count 0 shows the update dialog and is raised to 1 and then to 2 below, counts 2 to 4
		// are each raised by one, and 5 resets to 0. The dialog therefore appears on the first
		// check and then every fifth check.
		if (!StringUtils.isNullOrEmpty(response)) {
			final SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			try {
				sp = spf.newSAXParser();
				final XMLReader xr = sp.getXMLReader();
				// do not resolve external entities
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					// Parsing continues even if the parser rejects these features, and the failure
					// is only logged.
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (final SAXException e) {
					e.printStackTrace();
				}
				final VersionXMLHandler versionHandler = new VersionXMLHandler();
				xr.setContentHandler(versionHandler);

				final StringReader sr = new StringReader(response);
				final InputSource is = new InputSource(sr);
				xr.parse(is);

				// Falls back to version 1 when the package info cannot be read.
				int version = 1;
				try {
					version = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionCode;
				} catch (final PackageManager.NameNotFoundException e) {
				}

				final VersionDataset result = versionHandler.getParsedData();
				if (version < result.getUpdateVersion()) {
					int checkAppUpdateCount = getSettings().getInt(
							"CheckAppUpdateCount", 0);
					final SeedPreferences.Editor prefs = getSettings().edit();
					if (checkAppUpdateCount == 0) {
						checkAppUpdateCount++;
						final AppUpdateDialogFragment appDialog = AppUpdateDialogFragment
								.newInstance(result.getUpdateUrl(),
										result.getUpdateMessageText());
						appDialog
								.show(getSupportFragmentManager(), "dialog");
					} else {
						final int messageVersion = getSettings().getInt(
								"AppMessageVersion", 0);
						// On outdated checks that do not show the update dialog, a text message
						// still appears once for each newer message version, because that version
						// is stored before the dialog is shown.
						if (messageVersion < result.getMessageVersion()) {
							prefs.putInt("AppMessageVersion",
									result.getMessageVersion());
							final MessageDialogFragment messageDialog = MessageDialogFragment
									.newInstance(result.getMessageText(), "OK");
							messageDialog.show(getSupportFragmentManager(),
									"dialog");
						}
					}

					if (checkAppUpdateCount >= 5) {
						checkAppUpdateCount = 0;
					} else {
						checkAppUpdateCount++;
					}

					prefs.putInt("CheckAppUpdateCount", checkAppUpdateCount);
					prefs.commit();
				} else {
					final SeedPreferences.Editor prefs = getSettings().edit();
					final int messageVersion = getSettings().getInt(
							"AppMessageVersion", 0);
					if (messageVersion < result.getMessageVersion()) {
						prefs.putInt("AppMessageVersion",
								result.getMessageVersion());
						final MessageDialogFragment messageDialog = MessageDialogFragment
								.newInstance(result.getMessageText(), "OK");
						messageDialog.show(getSupportFragmentManager(),
								"dialog");
					}

					// Once up to date, the counter goes back to 0, so the update dialog appears at
					// once the next time the app falls behind.
					prefs.putInt("CheckAppUpdateCount", 0);
					prefs.commit();
				}
			} catch (final ParserConfigurationException e) {
				// Parse and I/O failures are only logged, and no dialog is shown.
				e.printStackTrace();
			} catch (final SAXException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemSelected(final int type, final int position,
			final long id, final String name, final String custom) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("item", name);
		// Each touch is logged twice: as an event carrying the item name, and as a tracker event
		// labelled with the name and the selected instance id. The item is then opened through the
		// URI router.
		FlurryAgent.logEvent("Menu Touch", params, false);
		final Tracker tracker = SeedTracker.getTracker();
		tracker.send(new HitBuilders.EventBuilder()
    		.setCategory("Menu")
    		.setAction("Touch")
    		.setLabel(name + " " + Instance.getSelectedInstanceId(getSettings()))
    		.build());
		URIRouter.launchClassByUri(this, getApplicationContext(),
				getSettings(), getSupportFragmentManager(), name, custom);
	}

	
	//ticker part here renegade
	protected Feed[] getTickerFeed() {
		final String feedName = "Ticker Feed";
		// In test mode every ".xml" in the URL becomes "-test.xml".
		String feedURL = getSettings().getString("TickerUrl", "");
		if (mIsTest)
			feedURL = feedURL.replace(".xml", "-test.xml");
		// A single feed built from fixed values, whose URL is the only part taken from settings.
		return new Feed[] { new Feed(25261L, feedName, feedURL,
				Integer.valueOf(2001), false, "") };
	}

	protected void refreshTicker() {
		final Vector<Story> stories = new Vector<Story>();
		final Resources res = getResources();
		// Ticker rows come from the content URI formatted with the package name and the selected
		// instance. Each row's Title and Link become a Story. mTicker must already exist, so
		// callers check the same ticker condition that creates it.
		final Cursor c = getContentResolver().query(
				Uri.parse(String.format(res.getString(R.string.ticker_uri),
						getPackageName(), getInstanceID())),
				res.getStringArray(R.array.ticker_projection), null, null,
				null);
		if (c.moveToFirst()) {
			do {
				final Story item = new Story();
				item.setTitle(c.getString(c.getColumnIndex("Title")));
				item.setLink(c.getString(c.getColumnIndex("Link")));
				stories.add(item);
			} while (c.moveToNext());
		}
		c.close();
		// The first load starts the ticker, and later loads only replace its stories.
		if (!mTicker.isStarted()) {
			mTicker.startTicking(stories);
		} else {
			mTicker.resetData(stories);
		}
	}

	//weather things renegade
	protected void refreshWeather(final Cursor data) {
		// Builds a WeatherDataItem for every row but displays only the first: its cached icon, its
		// high and low temperatures and its location. Nothing changes without a selected instance
		// or when the cursor is empty.
		if (getInstanceID() != -1) {
			final int weatherTextColor = ColorUtils.parseColorSetting(
					getSettings().getString("WeatherSummaryTextColor",
							"FFFFFFFF"));
			mWeatherCity.setTextColor(weatherTextColor);
			mWeatherTemp.setTextColor(weatherTextColor);
			mWeatherItems = new Vector<WeatherXMLHandler.WeatherDataItem>();
			if (data.moveToFirst()) {
				final WeatherXMLHandler wHandler = new WeatherXMLHandler();
				do {
					final WeatherXMLHandler.WeatherDataItem item = wHandler.new WeatherDataItem(
							Integer.toString(data.getInt(data
									.getColumnIndex("ID"))),
							Integer.toString(data.getInt(data
									.getColumnIndex("InstanceID"))),
							Integer.toString(data.getInt(data
									.getColumnIndex("Day"))),
							data.getString(data.getColumnIndex("Location")),
							data.getString(data.getColumnIndex("ImageURL")),
							data.getString(data.getColumnIndex("Icon")),
							data.getString(data.getColumnIndex("SkyIcon")),
							data.getString(data.getColumnIndex("TempHigh")),
							data.getString(data.getColumnIndex("TempLow")),
							data.getString(data.getColumnIndex("Precipitation")),
							data.getString(data.getColumnIndex("HeatIndex")),
							data.getString(data.getColumnIndex("WindChill")),
							data.getString(data.getColumnIndex("Summary")),
							data.getString(data.getColumnIndex("Detail")),
							Integer.toString(data.getInt(data
											.getColumnIndex("Active"))));
					mWeatherItems.addElement(item);
				} while (data.moveToNext());

				final WeatherXMLHandler.WeatherDataItem item = mWeatherItems.get(0);
				// The icon is read from the cache's weather folder as "<icon>_icon.png".
				String weatherpath = String.format("%1$s/weather/%2$s_icon.png",
						FileUtils.getCacheDirectory(this,true).getPath(),
						item.getIcon());
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				BitmapDrawable weatherDrawable = new BitmapDrawable(getResources(),weatherpath);
				// Scales the bitmap to the screen density instead of the default density.
				weatherDrawable.setTargetDensity(metrics);
				mWeatherImage.setBackgroundDrawable(weatherDrawable);
				// Only " F" is removed from the high value, so "75 F" and "60 F" display as "75/60
				// F".
				mWeatherTemp.setText(item.getTempHigh().replace(" F", "") + "/" + item.getTempLow());
				mWeatherCity.setText(item.getLocation());
			}
		}
	}

	protected void loadWeatherCursor() {
		// restartLoader drops the previous query, so each finished weather download yields a fresh
		// cursor and another refreshWeather call.
		getSupportLoaderManager().restartLoader(WEATHER_CURSOR_LOADER, null,
				this);
	}

	protected Fragment getFragment(final int menuType) {
		// MenuType 0 gets a list and any other value a grid. Type 2 never reaches this method
		// because refreshFragment handles it first.
		if (menuType == 0) {
			return new MenuListFragment();
		} else {
			return new MenuGridFragment();
		}
	}

	/**
	 * Splits a duration in seconds into a day label and an hh:mm:ss string, after rounding to
	 * whole seconds. For 90061, days = 1, hours = 25 − 24 = 1, minutes = 1501 − 1440 − 60 = 1 and
	 * seconds = 1, giving "1 day " and "01:01:01". Below one day the label is empty.
	 */
	public String[] timeCalculate(double ttime){
		String daysT = "";
		long days = Math.round(ttime)/86400;
		long hours = (Math.round(ttime))/(3600)-(24*days);
		long minutes = (Math.round(ttime))/(60)-(24*60*days)-(60*hours);
		long seconds = (Math.round(ttime)%60);
		if(days == 1){
			daysT = String.format("%d day ", days);
		}
		if(days>1){
			daysT = String.format("%d days ", days);
		}
		String restT = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		return new String[]{daysT, restT};
	}
	
	@Override
	public void onAdLoaded(final Context context, final Advertisement ad) {
		// Results arriving when the activity is no longer living are dropped. Ad types other than
		// the two cases below are stored but not shown.
		if ((ad != null) && isLiving()) {
			mAdvertisement = ad;

			switch (ad.getAdType()) {
			case BANNER_BOTTOM:
				final ViewGroup adContainer = (ViewGroup) findViewById(R.id.main_banner_ad_container);
				if (adContainer != null) {
					final Animation.AnimationListener adShownListener = new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(final Animation animation) {
						}

						@Override
						public void onAnimationRepeat(
								final Animation animation) {
						}

						@Override
						public void onAnimationEnd(final Animation animation) {
							// The close timer starts only after the banner's show animation ends,
							// so the displayed time is counted from full visibility.
							AdHandler.scheduleAdClose(ad, getSettings());
						}
					};
					ad.addToLayout(context, adContainer, true, adShownListener);
				}
				break;
			case INTERSTITIAL:
				final View adView = ad.getView(context);
				if (adView != null) {
					final InterstitialDialogFragment dialog = InterstitialDialogFragment
							.newInstance((InterstitialAd) mAdvertisement);
					dialog.show(getSupportFragmentManager(), "interstitial");
					// An interstitial is shown only when it can produce a view, and its dialog is
					// closed on the ad's schedule.
					AdHandler.scheduleAdDialogClose(ad, dialog, getSettings());
				}
				break;
			}
		}
	}

	public void openSettings(View view){
		Intent intent = new Intent();
		// getClassName is a format pattern that turns a simple activity name into a class name in
		// this package. The skin extra is passed as an empty string.
		intent.setClassName(getPackageName(),
				String.format(getClassName(), "SettingsActivity"));

		intent.putExtra("com.seedlabs.pagetitle",
				"Settings");
		intent.putExtra("com.obvavia.renegaderaces.skin", "");
		startActivity(intent);
	}

	public void showWeather(View view){
		FragmentManager fm = getSupportFragmentManager();
        // The dialog uses the selected instance's time zone setting, or the device's default zone
        // when it is not set.
        WeatherDialogControl weatherDialog = new WeatherDialogControl(getBaseContext(),getInstanceID(),getSettings(),getSkin(),getSettings().getString("Selected_InstanceTimeZone", TimeZone.getDefault().getID()));
        weatherDialog.show(fm, "weather_fragment");
	}

	public void featureSelected(View view){
		if (mHandler != null) {
			// Stops auto-sliding once the user picks a feature, and it resumes only when
			// refreshActivity or a new featured load posts the runnable again.
			mHandler.removeCallbacks(mSlideFeatureTask);
		}
		// The feature view's tag must hold a FeatureHolder, and its custom value alone is routed,
		// without a name.
		final FeatureHolder holder = (FeatureHolder) view.getTag();
		URIRouter.launchClassByUri(MainActivity.this,
				getApplicationContext(), getSettings(),
				getSupportFragmentManager(), null, holder.custom);
	}

	protected class UpdateTickerTask extends UpdateFeedAsyncTask {
		@Override
		protected void onPostExecute(final Boolean result) {
			// Reloads the ticker after every run, whether the feed update succeeded or not, as
			// long as an instance is selected.
			if (getInstanceID() != -1) {
				refreshTicker();
			}
		}
	}

	protected class UpdateWeatherTask extends UpdateWeatherAsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mWeatherItems != null)
				mWeatherItems.clear();
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// Restarting the weather loader leads to onLoadFinished and then to refreshWeather.
			loadWeatherCursor();
		}
	}

	/**
	 * Cancels the running update tasks, except the assets task, before switching skins. It then
	 * saves the subfolder as "Selected_Skin", reloads settings for it, opens SubMainActivity and
	 * finishes this screen.
	 */
	protected void showChild(String subFolder) {
		if (mUpdateTask != null) {
			mUpdateTask.cancel(true);
		}
		if (mUpdateAdsTask != null) {
			mUpdateAdsTask.cancel(true);
		}
		if (mUpdateTickerTask != null) {
			mUpdateTickerTask.cancel(true);
		}
		if (mUpdateWeatherTask != null) {
			mUpdateWeatherTask.cancel(true);
		}

		final SeedPreferences.Editor editor = getGlobalSettings().edit();
		editor.putString("Selected_Skin", subFolder);
		editor.commit();
		setSettings(SeedPreferences.loadSettings(this,
				subFolder));

		final Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(getClassName(),
				"SubMainActivity"));
		startActivity(intent);
		finish();
	}

	protected class DownloadSkinTask extends DownloadSkinAsyncTask {

		private String mSubFolder;
		private File mCacheDir;

		public DownloadSkinTask(final String subFolder) {
			super();
			mSubFolder = subFolder;
			// skins cache folder
			mCacheDir = FileUtils.getCacheDirectory(MainActivity.this,"skins",false,true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mChildAppLoadingDialog = ProgressDialogFragment.newInstance(
					"Downloading...", false);
			mChildAppLoadingDialog.show(getSupportFragmentManager(), "dialog");
		}

		@Override
		protected void onProgressUpdate(final Integer... progress) {
			if (mChildAppLoadingDialog != null) {
				ProgressDialog dialog = (ProgressDialog) mChildAppLoadingDialog
						.getDialog();
				if (dialog != null) {
					// A progress value of -1 marks the copy phase, so the bar turns indeterminate.
					// Other values are set directly as progress.
					if (progress[0] == -1) {
						dialog.setMessage("Copying files...");
						dialog.setIndeterminate(true);
					} else {
						dialog.setProgress(progress[0]);
					}
				}
			}
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (!result) {
				// if we were cancelled, only delete if download task is
				// specifically NULL or cancelled, so we don't conflict with a
				// redownload task in a different thread.

				// Otherwise don't delete as that would interfere with the
				// working download task.
				if ((mDownloadSkinTask == null) || mDownloadSkinTask.isCancelled()) {
					StringBuilder sb = new StringBuilder(mCacheDir.getPath());
					sb.append(File.separator);
					sb.append(mSubFolder);
					File f = new File(sb.toString());
					FileUtils.deleteFileOrDirectory(f);

				}

			} else {
				// Success is recorded per subfolder under the PREF_KEY_SKIN_DOWNLOADED prefix.
				getSettings().edit()
						.putBoolean(PREF_KEY_SKIN_DOWNLOADED + mSubFolder,
								true).commit();
			}

			try {
				// Continues only while the progress dialog is still present. If it was dismissed,
				// for example by cancelDownloadSkinTask or onPause, neither showChild nor the
				// error message happens.
				if ((mChildAppLoadingDialog != null)
						&& (mChildAppLoadingDialog.getDialog() != null)) {
					mChildAppLoadingDialog.dismiss();

					if (result) {
						showChild(mSubFolder);
					} else {
						final MessageDialogFragment messageDialog = MessageDialogFragment
								.newInstance(
										"An error occured while trying to download the app.  Please try again later.",
										"OK");
						messageDialog.show(getSupportFragmentManager(),
								"dialog");
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void refreshFragment() {
		// The default here is 1, a grid, while onStart reads the same key with a default of 0.
		// With MenuType 2 this screen has no menu of its own: it launches the first sliding menu
		// item and then finishes itself.
		final int menuType = getSettings().getInt("MenuType", 1);
		if (menuType == 2) {
			final Resources res = getResources();
			Cursor c = getContentResolver()
					.query(Uri.parse(String.format(
									res.getString(R.string.menuitems_sliding_uri),
									getPackageName(), getInstanceID())), res.getStringArray(R.array.menuitems_projection),
							null, null, res.getString(R.string.menuitems_sliding_sort));
			if (c.moveToFirst()) {
				// A leading ChangeInstance entry is skipped, so the first real item is launched.
				if ((c.getColumnIndex("Type") != -1)
						&& (c.getInt(c.getColumnIndex("Type")) == DispatchActions.ChangeInstance
						.toInt())) {
					c.moveToNext();
				}
				// Items whose Custom value contains "content:" are remembered as FirstMenuItemID
				// and opened through the URI router. All others are launched by their Type.
				if ((c.getColumnIndex("Custom") != -1)
						&& c.getString(c.getColumnIndex("Custom")) != null
						&& c.getString(c.getColumnIndex("Custom")).contains("content:")) {
					final SeedPreferences.Editor editor = getSettings().edit();
					editor.putInt("FirstMenuItemID", c.getInt(c
							.getColumnIndex("_id")));
					editor.commit();
					URIRouter.launchClassByUri(this, this, getSettings(),
							getSupportFragmentManager(), c.getString(c
									.getColumnIndex("Name")), c.getString(c
									.getColumnIndex("Custom")), isChildApp(), c
									.getInt(c.getColumnIndex("_id")));
				} else {
					ClassUtils.launchClass(this, getSettings(),
							getSupportFragmentManager(), c.getInt(c
									.getColumnIndex("Type")), c.getLong(c
									.getColumnIndex("_id")),
							c.getString(c.getColumnIndex("Name")),
							c.getString(c.getColumnIndex("Custom")));
				}
			}
			finish();
			c.close();
		} else {
			final FragmentManager fragmentManager = getSupportFragmentManager();
			final FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			final Fragment fragment = getFragment(menuType);
			// Replacing the container keeps only one menu fragment when this runs again after an
			// instance change.
			fragmentTransaction.replace(R.id.main_fragment_container, fragment);
			// apply changes
			fragmentTransaction.commit();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		final Resources res = getResources();
		if (id == FEATURE_CURSOR_LOADER) {
			// Both URIs are formatted from string resources with the package name and the selected
			// instance id. Any other loader id yields null.
			return new CursorLoader(this, Uri.parse(String.format(
					res.getString(R.string.featured_uri), getPackageName(),
					getInstanceID())), res
					.getStringArray(R.array.featured_projection), null, null,
					res.getString(R.string.featured_sort));
		} else if (id == WEATHER_CURSOR_LOADER) {
			return new CursorLoader(this, Uri.parse(String.format(
					res.getString(R.string.weather_uri), getPackageName(),
					getInstanceID())), res
					.getStringArray(R.array.weather_projection), null, null,
					res.getString(R.string.weather_sort));
		}
		return null;
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		switch (loader.getId()) {
		case FEATURE_CURSOR_LOADER:
			if (mAdapter != null) {
				if (data != null) {
					mFeatureLength = data.getCount();
					mFeatureCount = 0;
					// Every new featured cursor restarts from page 0 with a new Handler and
					// schedules the first slide after FEATURE_INTERVAL. Until the first featured
					// load, mHandler is null and the slide calls in onPause and refreshActivity
					// are skipped.
					mAdapter.swapCursor(data, mFeatureCount);
					mAdapter.notifyDataSetChanged();
					mPager.setCurrentItem(mFeatureCount);

					mHandler = new Handler();
					mHandler.removeCallbacks(mSlideFeatureTask);
					mHandler.postDelayed(mSlideFeatureTask, FEATURE_INTERVAL);
				}
			}
			break;
		case WEATHER_CURSOR_LOADER:
			refreshWeather(data);
			break;
		}
	}

	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
		if (mAdapter != null) {
    		// Drops the adapter's cursor when the loader is reset, so the pager no longer reads a
    		// closed cursor.
    		mAdapter.swapCursor(null,0);
    	}
    }
	
	public void refreshActivity() {
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.MenuFeatureEnabled)) {
			// initLoader keeps an existing loader, so on later resumes the last featured cursor is
			// delivered again instead of being queried anew.
			getSupportLoaderManager().initLoader(FEATURE_CURSOR_LOADER, null,
					this);
		}

		// Weather is downloaded from the fixed path "Feeds/weather.xml" under mBaseURL on every
		// resume.
		final String[] params = new String[] { mBaseURL + "Feeds/weather.xml" };
		mUpdateWeatherTask = new UpdateWeatherTask();
		mUpdateWeatherTask.execute(params);

		if (mHandler != null) {
			mHandler.postDelayed(mSlideFeatureTask, FEATURE_INTERVAL);
		}
	}

	/**
	 * Hook called in onCreate before refreshFragment, and it does nothing in this class.
	 */
	protected void setupInstance() {

	}

	public void openInstancePicker(View view) {
		// Both no-argument entry points pass false. Each form only starts the instance selector
		// activity.
		openInstancePicker(false);
	}

	public void openInstancePicker() {
		openInstancePicker(false);
	}

	public void openInstancePicker(boolean goHomeOnCancel) {
		final Intent intent = new Intent();
		intent.setClassName(getPackageName(),
				String.format(getClassName(), "InstanceSelectorActivity"));
		startActivity(intent);
	}

	protected void setInstanceText(final String instanceName) {
		getSettings().edit()
				.putString("Selected_Instance_Name",
						instanceName).commit();
	}

	
	protected long getInstanceID() {
		return Instance.getSelectedInstanceId(getSettings());
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel. For 10 dp at density 1.5, 15 + 0.5 =
	 * 15.5, which truncates to 15.
	 */
	private int getDP(final int desiredDP) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) ((desiredDP * scale) + 0.5f);
	}

	protected PushMessagingDialogFragment.OnPositiveButtonClicked PushMessageDialogListener = new PushMessagingDialogFragment.OnPositiveButtonClicked() {
		@Override
		public void PositiveClicked() {
			// Built with the static activity reference. Push topics are marked activated and the
			// topics dialog is shown only when topics exist.
			PushMessagesDialog pushTopicsDialog = new PushMessagesDialog(activity,DataType.Event,getSettings(),getSkin());
			if (pushTopicsDialog.pushTopicsExist()){
				final SeedPreferences.Editor editor = getSettings().edit();
				editor.putInt("PushTopicsActivated", 1);
				editor.commit();
				pushTopicsDialog.show();
			}
		}
	};
	
	protected void goToParentApp() {
		// Pending analytics are sent before the settings switch, so hits recorded under the child
		// skin's settings go out before its tracker key is replaced.
		final SeedTracker tracker = SeedTracker.getInstance();
		tracker.dispatch();
		
		if (getRootView() != null)
			SeedUtils.unbindDrawables(getRootView());
		setRootView(null);
		
		if (mUpdateTask != null)
			mUpdateTask.cancel(true);
		if (mUpdateAdsTask != null) {
			mUpdateAdsTask.cancel(true);
		}
		if (mUpdateAssetsTask != null)
			mUpdateAssetsTask.cancel(true);

		if (mUpdateTickerTask != null) {
			mUpdateTickerTask.cancel(true);
		}

		if (mUpdateWeatherTask != null) {
			mUpdateWeatherTask.cancel(true);
		}
		

		final SharedPreferences.Editor editor = getGlobalSettings().edit();
		// The parent's skin is the application's client event id, and settings are reloaded for it
		// before the analytics key is read.
		editor.putString("Selected_Skin", EventApplication.getClientEventID());
		editor.commit();
		setSettings(SeedPreferences.loadSettings(this,
				EventApplication.getClientEventID()));
		String analyticsKey = getSettings().getString(
				"GoogleAnalyticsAPIKey", null);
		if (!StringUtils.isNullOrEmpty(analyticsKey)) {
			// Tracking restarts only when the parent settings hold an analytics key.
			tracker.activityStart(
					this,
					analyticsKey,
					Instance.getSelectedInstanceId(getSettings()));
		}

		final Intent intent = new Intent();
		// Relaunches MainActivity for the parent skin and finishes the current screen.
		intent.setClassName(getPackageName(),
				String.format(getClassName(), "MainActivity"));
		startActivity(intent);
		finish();
		
	}
	
	protected boolean isTopLevelActivity() {
		return mIsTopLevelActivity;
	}
	
	protected void setIsTopLevelActivity(final boolean isTopLevelActivity) {
		mIsTopLevelActivity = isTopLevelActivity;
	}
}
