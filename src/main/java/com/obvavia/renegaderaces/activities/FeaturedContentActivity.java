/*
 * Shows a skinned list of featured content, with an optional sliding menu, a bottom news ticker
 * and banner or interstitial ads. onCreate builds the layout, reads the current menu id and the
 * selected instance id, and decides from settings whether to inflate the ticker. onResume asks
 * AdHandler for an ad and starts an UpdateTickerTask, whose completion calls refreshTicker to read
 * stored stories through the content resolver and hand them to the Ticker. The ad comes back
 * through onAdLoaded, which places it by type, and onPause takes it off the layout again. When a
 * sliding menu exists, the Up button and the Back key can open it instead of leaving.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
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
import com.obvavia.renegaderaces.fragments.FeaturedContentFragment;
import com.obvavia.renegaderaces.fragments.SlidingMenuFragment;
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

public class FeaturedContentActivity extends BaseFragmentActivity implements AdHandler.AdLoadListener
{
	/**
	 * mTickerView and mTicker stay null unless onCreate inflates the ticker stub, so refreshTicker
	 * checks mTicker before using it.
	 */
	protected View mTickerView;
	protected Ticker mTicker;
	/**
	 * Holds the most recently started update so onDestroy can cancel it; each onResume replaces it
	 * with a new task.
	 */
	protected UpdateTickerTask mUpdateTickerTask;

	// Interstitial ads are only requested when the activity is not returning
	private boolean mIsReturning = false;

	/**
	 * Set in onAdLoaded and removed and cleared in onPause, so each onResume starts with no ad
	 * held.
	 */
	private Advertisement mAdvertisement;
	private int mCurrentMenuID;
	private long mInstanceID;
	private SlidingMenu mSlidingMenu;
	/**
	 * When true, getTickerFeed switches the ticker URL to its test variant.
	 */
	private boolean mIsTest;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		MemoryManager.activityCreate(this);
		setAnalyticString("Info List");
		// The list fragment is only added when the intent carried extras.
		Bundle extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.featured_content_list);
		final Resources res = getResources();

		View root = findViewById(R.id.featured_content_layout_root);
		root.setBackgroundDrawable(new BitmapDrawable(res, String.format(this.getSkinPath(), "back_list.png")));
		// Stored so onDestroy can unbind the root's drawables.
		this.setRootView(root);

		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles))
		{
			getSupportActionBar().setTitle(getIntent().getStringExtra("com.seedlabs.pagetitle"));
			getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		}
		else
			getSupportActionBar().setDisplayShowTitleEnabled(false);

		// getIntExtra gives 0 when the extra is absent.
		mCurrentMenuID = getIntent().getIntExtra("com.seedlabs.current_menu_id", 0);
		// An id of -1 makes both onCreate and UpdateTickerTask skip loading stories into the
		// ticker.
		mInstanceID = Instance.getSelectedInstanceId(getSettings());

		// The child-app flag changes Back handling and is passed to the sliding menu fragment.
		setIsChildApp(getIntent().getBooleanExtra("com.seedlabs.is_child_app", false));

		// After recreation the fragment manager has restored the earlier fragment.
		if (extras != null && savedInstanceState == null)
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment f = FeaturedContentFragment.newInstance();
			ft.add(R.id.featured_content_list_fragment_container, f);
			ft.commit();
		}

		// Setup sliding menu
		if (getSettings().getInt("MenuType", 1) == 2)
			setupSlidingMenu();

		// The ticker needs all three conditions: this page is the first menu item, the
		// TickerEnabled flag is set, and TickerUrl is non-empty. Both ids default to 0, so a
		// missing extra and a missing setting still match; with FirstMenuItemID 5 and an absent
		// extra, 0 is not 5 and no ticker appears.
		if (getSettings().getInt("FirstMenuItemID", 0) == mCurrentMenuID && SeedPreferences.hasFlag(GeneralSettingsFlags.TickerEnabled) && !StringUtils.isNullOrEmpty(getSettings().getString("TickerUrl", "")))
		{
			// A ViewStub can be inflated only once; inflate swaps it for its layout and returns
			// the new view.
			mTickerView = ((ViewStub) findViewById(R.id.ticker_container)).inflate();
			mTickerView.setVisibility(View.VISIBLE);

			mTickerView.setBackgroundDrawable(new BitmapDrawable(this.getResources(), String.format(this.getSkinPath(), "back_ticker.png")));
			mTicker = new Ticker(this, mTickerView, ColorUtils.parseColorSetting(getSettings().getString("TickerTextColor", "FF40FF00")));

			// Leave room at the bottom of the list container for the ticker
			RelativeLayout fragmentContainer = (RelativeLayout) findViewById(R.id.featured_content_list_fragment_container);
			// New params fill the parent and add a bottom margin of ticker_height, so the list
			// ends above the ticker; they replace whatever params the layout gave the container.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.ticker_height));
			fragmentContainer.setLayoutParams(lp);

			// Shows the stories already stored at once, before the feed update started in onResume
			// finishes.
			if (getInstanceID() != -1)
				refreshTicker();
		}
	}
	@Override
	public void onStop()
	{
		super.onStop();
		MemoryManager.activityStop(this);
	}

	@Override
	public void onPause()
	{
		if (mAdvertisement != null)
		{
			mAdvertisement.removeFromLayout(false);
			mAdvertisement = null;
		}
		super.onPause();
		MemoryManager.activityPause(this);
	}

	@Override
	protected void onDestroy()
	{
		SeedUtils.unbindDrawables(getRootView());
		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		// A cancelled AsyncTask does not run onPostExecute, so no refresh reaches the destroyed
		// activity.
		if (mUpdateTickerTask != null)
			mUpdateTickerTask.cancel(true);

		MemoryManager.activityDestroy(this);
	}

	@Override
	public void onResume()
	{
		MemoryManager.activityResume(this);
		super.onResume();

		// Load ads
		boolean showInterstitialAds = !mIsReturning && SeedPreferences.hasFlagWithKey("InterstitialsEnabledFor", AdDisplayFlags.ListPages);
		boolean showBannerAds = SeedPreferences.hasFlagWithKey("AdsEnabledFor", AdDisplayFlags.ListPages);

		AdType adType = null;

		// Both kinds allowed gives ANY, only one gives that kind, and neither sends no request. On
		// a second resume with both flags set, showInterstitialAds is false, so the request is
		// BANNER_BOTTOM.
		if (showInterstitialAds && showBannerAds)
			adType = AdType.ANY;
		else if (showInterstitialAds)
			adType = AdType.INTERSTITIAL;
		else if (showBannerAds)
			adType = AdType.BANNER_BOTTOM;

		if (adType != null)
			AdHandler.requestAd(this, getSettings(), this, adType);

		mIsReturning = true;

		// Unlike onCreate, this does not check the first-menu-item rule; when no ticker was
		// inflated the feed still updates, but refreshTicker finds mTicker null and changes
		// nothing on screen.
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.TickerEnabled) && !StringUtils.isNullOrEmpty(getSettings().getString("TickerUrl", "")))
		{
			mUpdateTickerTask = new UpdateTickerTask();
			mUpdateTickerTask.execute(getTickerFeed());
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
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// With a sliding menu the Up button toggles it; without one it closes the
				// activity.
				if (mSlidingMenu != null)
					mSlidingMenu.toggle(true);
				else
					finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected class UpdateTickerTask extends UpdateFeedAsyncTask
	{

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Runs after the feed update whatever its result, and reloads the ticker from the
			// database.
			if (getInstanceID() != -1)
			{
				refreshTicker();
			}
		}

	}

	@Override
	public void onAdLoaded(Context context, final Advertisement ad)
	{
		// Ads that arrive while isLiving() is false are dropped and not stored.
		if (ad != null && isLiving())
		{
			mAdvertisement = ad;

			switch (ad.getAdType())
			{
				case BANNER_BOTTOM:
					// If the layout has no banner container, the ad is still held in
					// mAdvertisement but never shown.
					final ViewGroup adContainer = (ViewGroup) findViewById(R.id.banner_ad_container);

					if (adContainer != null)
					{
						Animation.AnimationListener adShownListener = new Animation.AnimationListener()
						{

							@Override
							public void onAnimationStart(Animation animation)
							{}

							@Override
							public void onAnimationRepeat(Animation animation)
							{}

							// The expiry countdown starts only once the show animation has
							// finished.
							@Override
							public void onAnimationEnd(Animation animation)
							{
								// Schedule ad expiration
								AdHandler.scheduleAdClose(ad, getSettings());
							}
						};

						ad.addToLayout(context, adContainer, true, adShownListener);
					}
					break;
				case INTERSTITIAL:
					// The cast assumes an ad of type INTERSTITIAL is an InterstitialAd; it is
					// shown only when it provides a view.
					if (ad.getView(context) != null)
					{
						InterstitialDialogFragment dialog = InterstitialDialogFragment.newInstance((InterstitialAd) mAdvertisement);
						dialog.show(getSupportFragmentManager(), "interstitial");

						// Schedule ad expiration
						AdHandler.scheduleAdDialogClose(ad, dialog, getSettings());
					}
					break;
			}
		}
	}

	/**
	 * Called from onCreate only when the MenuType setting is 2.
	 */
	protected void setupSlidingMenu()
	{
		// configure the SlidingMenu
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

			@Override
			public void onOpen()
			{
				// While the menu is open, the title shows the EventName setting, or the app name
				// when that setting is missing; onClose puts back the page title from the intent.
				FeaturedContentActivity.this.getSupportActionBar().setTitle(FeaturedContentActivity.this.getSettings().getString("EventName", FeaturedContentActivity.this.getResources().getString(R.string.app_name)));
			}
		});
		mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener()
		{

			@Override
			public void onClose()
			{
				FeaturedContentActivity.this.getSupportActionBar().setTitle(FeaturedContentActivity.this.getIntent().getExtras().getString("com.seedlabs.pagetitle"));
			}
		});

		// The menu fragment receives the current menu id and the child-app flag.
		getSupportFragmentManager().beginTransaction().replace(R.id.sliding_menu, new SlidingMenuFragment(mCurrentMenuID, isChildApp())).commit();
	}

	/**
	 * Only the URL comes from settings; the other Feed fields are fixed, and lastModified is left
	 * empty.
	 */
	protected Feed[] getTickerFeed()
	{
		// Get known data
		long id = 25261;
		String name = "Ticker Feed";
		String feedUrl = getSettings().getString("TickerUrl", "");
		Integer itemLimit = 2001;
		boolean photosEnabled = false;
		String lastModified = "";

		// Check for testing mode
		if (mIsTest)
			feedUrl = feedUrl.replace(".xml", "-test.xml");

		return new Feed[] { new Feed(id, name, feedUrl, itemLimit, photosEnabled, lastModified) };
	}

	protected void refreshTicker()
	{
		Vector<Story> items = new Vector<Story>();
		Resources res = this.getResources();

		// Get current news items from the database
		Cursor c = this.getContentResolver().query(Uri.parse(String.format(res.getString(R.string.ticker_uri), this.getPackageName(), getInstanceID())), res.getStringArray(R.array.ticker_projection), null, null, null);

		// An empty cursor leaves items empty, and the ticker is still started or reset with that
		// empty list.
		if (c.moveToFirst())
		{
			do
			{
				Story story = new Story();

				story.setTitle(c.getString(c.getColumnIndex("Title")));
				story.setLink(c.getString(c.getColumnIndex("Link")));
				items.add(story);
			}
			while (c.moveToNext());
		}

		c.close();

		// Refresh ticker with new contents
		if (mTicker != null && !mTicker.isStarted())
			mTicker.startTicking(items);
		else if (mTicker != null)
		{
			mTicker.resetData(items);
		}
	}

	/**
	 * Returns a boxed Long; the comparisons with -1 in this class unbox it.
	 */
	public Long getInstanceID()
	{
		return mInstanceID;
	}

	public long getCurrentMenuID()
	{
		return mCurrentMenuID;
	}

	public void openInstancePicker(View view)
	{
		Intent intent = new Intent();
		// getClassName supplies a format string into which the target activity's simple name is
		// inserted.
		intent.setClassName(getPackageName(), String.format(this.getClassName(), "InstanceSelectorActivity"));
		startActivity(intent);
	}

	@Override
	public void onBackPressed()
	{
		// In a child app, Back never leaves this screen and only opens a hidden menu. Otherwise it
		// opens the menu only at the task root while the menu is hidden, and in every other case
		// it falls through to the default behaviour.
		if (getSettings().getInt("MenuType", 1) == 2 && mSlidingMenu != null)
		{
			if (isChildApp())
			{
				// Show menu if not visible
				if (!mSlidingMenu.isMenuShowing())
					mSlidingMenu.showMenu(true);
			}
			else
			{
				// At the end of the stack, show the sliding menu if it's not showing
				if (isTaskRoot() && !mSlidingMenu.isMenuShowing())
					mSlidingMenu.showMenu(true);
				else
					super.onBackPressed();
			}
		}
		else
			super.onBackPressed();
	}
}
