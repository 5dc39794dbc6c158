/*
 * Shows one instance's timeline in a fragment, with an optional sliding side menu, a scrolling
 * ticker and ads. onCreate reads the page title, instance id and menu id from the intent extras,
 * skins the root view and the action bar from image files under the skin path, and passes the
 * instance id to the fragment. It builds the ticker only on the first menu item's page. On each
 * resume of that page it requests ads and starts an UpdateTickerTask, whose completion requeries
 * the ticker rows through a content provider. onAdLoaded then shows the delivered ad as a bottom
 * banner or as an interstitial dialog.
 */
package com.obvavia.renegaderaces.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.advertisements.AdHandler;
import com.obvavia.renegaderaces.advertisements.AdType;
import com.obvavia.renegaderaces.advertisements.Advertisement;
import com.obvavia.renegaderaces.advertisements.InterstitialAd;
import com.obvavia.renegaderaces.asynctasks.UpdateFeedAsyncTask;
import com.obvavia.renegaderaces.enums.AdDisplayFlags;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.fragments.SlidingMenuFragment;
import com.obvavia.renegaderaces.fragments.TimelineFragment;
import com.obvavia.renegaderaces.fragments.dialogs.InterstitialDialogFragment;
import com.obvavia.renegaderaces.models.Feed;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.models.Story;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;
import com.obvavia.renegaderaces.util.Ticker;
import com.slidingmenu.lib.SlidingMenu;

import java.util.Vector;

/**
 * Receives loaded ads through AdHandler.AdLoadListener and keeps the current one in mAdvertisement
 * until onPause removes it.
 */
public class TimelineActivity extends BaseFragmentActivity implements
		AdHandler.AdLoadListener {

	/**
	 * Null unless the MenuType setting is 2; the home and back handlers check it to choose between
	 * opening the menu and leaving.
	 */
	private SlidingMenu mSlidingMenu;
	/**
	 * When true, getTickerFeed switches the ticker URL to its "-test.xml" variant.
	 */
	private boolean mIsTest;

	protected TimelineFragment mFragment;
	private int mCurrentMenuID;
	/**
	 * Comes from the extras, or from the selected instance when the extra is 0 (getLong also
	 * returns 0 for a missing key); -1 means no instance, and the ticker is never queried then.
	 */
	private Long mInstanceId;
	/**
	 * mTicker and mTickerView stay null unless onCreate inflated the ticker stub.
	 */
	protected Ticker mTicker;
	protected View mTickerView;
	protected UpdateTickerTask mUpdateTickerTask;

	/**
	 * Starts true, becomes false at the end of onCreate and true again after the first onResume.
	 * Only that first resume after creation may show an interstitial, not a later return to the
	 * page.
	 */
	private boolean mIsReturning = true;
    private Advertisement mAdvertisement;

	/**
	 * Runs the feed update and then reloads the ticker from stored rows; the result flag is
	 * ignored, so the reload happens even when the update fails.
	 */
	protected class UpdateTickerTask extends UpdateFeedAsyncTask {
		@Override
		protected void onPostExecute(Boolean result) {
			if (getInstanceID().longValue() != -1L) {
				// Ticker data must match the database, so requery
				refreshTicker();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this);

		// The intent must carry extras, because every later read dereferences this bundle.
		Bundle extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.timeline_activity);
		Resources res = getResources();

		View root = findViewById(R.id.timeline_layout_root);
		// getSkinPath returns a format pattern that receives the file name, and BitmapDrawable
		// loads that path from storage.
		root.setBackgroundDrawable(new BitmapDrawable(res,
				String.format(getSkinPath(), "back_list.png")));
		// Stored so that onDestroy can unbind the drawables of this tree.
		setRootView(root);

		setIsChildApp(extras.getBoolean("com.seedlabs.is_child_app", false));

		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(res, String.format(getSkinPath(),
						"back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// With HideTitles set, the title is hidden. Otherwise the title comes from the extra, and
		// its colour comes from the TitleColor setting, which defaults to "FF40FF00".
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			getSupportActionBar()
					.setTitle(extras.getString("com.obvavia.pagetitle"));
			getSupportActionBar().setTitleTextColor(
					ColorUtils.parseColorSetting(getSettings().getString(
							"TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		setSupportProgressBarIndeterminateVisibility(true);

		mIsTest = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("test_mode", false);

		mFragment = (TimelineFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);

		// Long unboxing with 0 as the absent value, so the comparison below treats a missing extra
		// as "use the selected instance".
		mInstanceId = extras.getLong("com.obvavia.instance_id");

		if (mInstanceId == 0)
			mInstanceId = Instance.getSelectedInstanceId(getSettings());

		mFragment.setInstanceId(mInstanceId);
		mCurrentMenuID = extras.getInt("com.seedlabs.current_menu_id");

		// MenuType 2 selects the sliding menu; the default of 1 means no menu. setupSlidingMenu
		// must run after mCurrentMenuID and the child-app flag are set, because it reads both.
		if (getSettings().getInt("MenuType", 1) == 2) {
			setupSlidingMenu();
		}

		// The ticker exists only on the first menu item's page, with the ticker flag set and a
		// non-empty TickerUrl. onResume checks the same conditions before starting an update, and
		// UpdateTickerTask relies on that because refreshTicker uses mTicker.
		if (getSettings().getInt("FirstMenuItemID", 0) == mCurrentMenuID && SeedPreferences.hasFlag(GeneralSettingsFlags.TickerEnabled)
				&& !StringUtils.isNullOrEmpty(getSettings().getString(
						"TickerUrl", ""))) {
			// inflate replaces the stub in the layout and returns the inflated view.
			mTickerView = ((ViewStub) findViewById(R.id.ticker_container))
					.inflate();
			mTickerView.setBackgroundDrawable(new BitmapDrawable(getResources(),
					String.format(getSkinPath(), "back_ticker.png")));

			mTicker = new Ticker(this, mTickerView,
					ColorUtils.parseColorSetting(getSettings().getString(
							"TickerTextColor", "FF40FF00")));

            // A bottom margin of ticker_height is given to the fragment container. Without it the
            // container fills its parent and occupies the strip kept for the ticker.
            FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            lp.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.ticker_height));
            fragmentContainer.setLayoutParams(lp);

			// Fills the ticker at once from rows already stored, before the update task started in
			// onResume finishes.
			if (getInstanceID().longValue() != -1L) {
				refreshTicker();
			}
		}
		mIsReturning = false;
	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(this);
		super.onResume();

		if (getSettings().getInt("FirstMenuItemID", 0) == getCurrentMenuID()) {
			// For example, on the first resume after creation with both flags set the request is
			// ANY. On a return visit showIntAd is false, so at most BANNER_BOTTOM is requested.
			// With neither flag set, no request is made.
			boolean showIntAd = !mIsReturning
					&& SeedPreferences.hasFlagWithKey("InterstitialsEnabledFor",
							AdDisplayFlags.ListPages);
			boolean showBanAd = SeedPreferences.hasFlagWithKey(
					"AdsEnabledFor", AdDisplayFlags.ListPages);
			AdType adType = null;
			if (showIntAd && showBanAd)
				adType = AdType.ANY;
			else if (showIntAd)
				adType = AdType.INTERSTITIAL;
			else if (showBanAd)
				adType = AdType.BANNER_BOTTOM;
				
			if (adType != null)
				AdHandler.requestAd(this, getSettings(), this, adType);
			
			if (SeedPreferences.hasFlag(GeneralSettingsFlags.TickerEnabled)
					&& !StringUtils.isNullOrEmpty(getSettings().getString(
							"TickerUrl", ""))) {
				// A new task starts on every qualifying resume and replaces the one before, which
				// is cancelled; the latest is cancelled in onDestroy.
				if (mUpdateTickerTask != null)
					mUpdateTickerTask.cancel(true);
				mUpdateTickerTask = new UpdateTickerTask();
				mUpdateTickerTask.execute(getTickerFeed());
			}
		}

		// Any later resume that has no new onCreate before it counts as a return.
		mIsReturning = true;
	}

	@Override
	public void onPause() {
        // The ad is removed from its layout and dropped here; the next qualifying resume requests
        // a new one.
        if (mAdvertisement != null) {
            mAdvertisement.removeFromLayout(false);
            mAdvertisement = null;
        }
		super.onPause();
        MemoryManager.activityPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		MemoryManager.activityStop(this);
	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask skips onPostExecute, so the task cannot refresh the ticker after
		// destruction.
		if (mUpdateTickerTask != null)
			mUpdateTickerTask.cancel(true);

		// Unbinds the drawables of the skinned tree, then clears the stored reference.
		SeedUtils.unbindDrawables(getRootView());
		setRootView(null);

		super.onDestroy();
		// Asks SQLite to free the memory it can release.
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
	}

	@Override
	protected boolean containsActionBar() {
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// Home toggles the sliding menu when one exists; otherwise it closes the activity.
		case android.R.id.home:
			if (mSlidingMenu != null)
				mSlidingMenu.toggle(true);
			else
				finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// With a sliding menu, a child app never leaves on back: a closed menu opens and an open
		// one stays. Otherwise back opens the menu only when this is the task root and the menu is
		// closed; every other case uses the default back handling.
		if (getSettings().getInt("MenuType", 1) == 2 && mSlidingMenu != null) {
			if (isChildApp()) {
				if (!mSlidingMenu.isMenuShowing())
					mSlidingMenu.showMenu(true);
			} else if (isTaskRoot() && !mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.showMenu(true);
			} else
				super.onBackPressed();
		} else
			super.onBackPressed();
	}

	protected void setupSlidingMenu() {
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMenu(R.layout.sliding_menu_fragment);
		// Opening the menu shows the EventName setting (or app_name) as the title. Closing it
		// restores the page title from the extras, and both rebuild the options menu.
		mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				getSupportActionBar().setTitle(
						getSettings().getString(
								"EventName",
								getResources()
										.getString(R.string.app_name)));
				invalidateOptionsMenu();
			}
		});
		mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				getSupportActionBar().setTitle(
						getIntent().getExtras().getString("com.obvavia.pagetitle"));
				invalidateOptionsMenu();
			}
		});
		// this is how you set the sliding menu fragment
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.sliding_menu,
						new SlidingMenuFragment(mCurrentMenuID, isChildApp()))
				.commit();
	}

	protected SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public int getCurrentMenuID() {
		return mCurrentMenuID;
	}

	public Long getInstanceID() {
		return mInstanceId;
	}

    public void openInstancePicker() {
        Intent intent = new Intent();
        // getClassName returns a format pattern; the selector activity is launched by that class
        // name within this package.
        intent.setClassName(getPackageName(), String.format(getClassName(), "InstanceSelectorActivity"));
        startActivity(intent);
    }

	protected Feed[] getTickerFeed() {
		String name = "Ticker Feed";
		String feedUrl = getSettings().getString("TickerUrl", "");
		// Every ".xml" occurrence is replaced, so "ticker.xml" becomes "ticker-test.xml".
		if (mIsTest)
			feedUrl = feedUrl.replace(".xml", "-test.xml");
		// A one-element feed array, which is the form UpdateFeedAsyncTask.execute accepts.
		return new Feed[] { new Feed(25261L, name, feedUrl,
				Integer.valueOf(2001), false, "") };
	}

	protected void refreshTicker() {
		Vector<Story> stories = new Vector<Story>();

		Resources res = getResources();
		// The URI comes from the ticker_uri format filled with the package name and instance id,
		// and the projection comes from resources. Each row's Title and Link become one Story, and
		// no rows gives an empty list.
		Cursor c = getContentResolver().query(
				Uri.parse(String.format(res.getString(R.string.ticker_uri),
						getPackageName(), getInstanceID())),
				res.getStringArray(R.array.ticker_projection), null, null, null);
		if (c.moveToFirst()) {
			do {
				Story story = new Story();
				story.setTitle(c.getString(c.getColumnIndex("Title")));
				story.setLink(c.getString(c.getColumnIndex("Link")));
				stories.add(story);
			} while (c.moveToNext());
		}
		c.close();

		// The first call starts ticking, and later calls only swap in the new stories.
		if (!mTicker.isStarted())
			mTicker.startTicking(stories);
		else
			mTicker.resetData(stories);
	}

    @Override
    public void onAdLoaded(final Context context, final Advertisement ad) {
        // Null ads are ignored, as is any ad that arrives while isLiving() is false. A kept ad is
        // stored so that onPause can remove it.
        if (ad != null && isLiving()) {
            mAdvertisement = ad;

            switch (ad.getAdType()) {
                case BANNER_BOTTOM:
                    ViewGroup container = (ViewGroup) findViewById(R.id.banner_ad_container);

                    if (container != null) {
                        Animation.AnimationListener adShownListener = new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The close timer starts only once the banner's show animation has
                                // finished.
                                AdHandler.scheduleAdClose(ad, getSettings());
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        };
                        ad.addToLayout(context, container, true, adShownListener);
                    }
                    break;

                case INTERSTITIAL:
                    // The interstitial dialog is shown, and its close scheduled, only when the ad
                    // produces a view; mAdvertisement is the same object as ad here.
                    if (ad.getView(context) != null) {
                        InterstitialDialogFragment dialog = InterstitialDialogFragment.newInstance((InterstitialAd)mAdvertisement);
                        dialog.show(getSupportFragmentManager(), "interstitial");
                        AdHandler.scheduleAdDialogClose(ad, dialog, getSettings());
                    }
                    break;
            }
        }
    }
}
