/*
 * Hosts the ticketing screen and wraps its content in a sliding menu. onCreate reads the current
 * menu id and page title from the launching intent's extras and sets the root and action bar
 * backgrounds from the named image files. It then builds the menu, whose fragment receives that
 * menu id. Opening the menu shows the event name as the title, and closing it restores the page
 * title. When the "MenuType" setting is 2, the back and home presses open or toggle the menu;
 * otherwise they fall back to default back handling or finish the activity.
 */
package com.obvavia.renegaderaces.ticketing;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.BaseFragmentActivity;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.fragments.SlidingMenuFragment;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.slidingmenu.lib.SlidingMenu;

public class MyTicketsActivity extends BaseFragmentActivity {

	private int mCurrentMenuID;
	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setAnalyticString("MyTicketsActivity");

		// The launching intent must carry extras, because they are dereferenced without a null
		// check here and again in the title code.
		Bundle extras = getIntent().getExtras();

		MemoryManager.activityCreate(this);

		this.getResources();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ticketing_mytickets_layout);

		// This must be read before setupSlidingMenu runs, because the menu fragment is built with
		// it; if the key is absent the id is 0.
		mCurrentMenuID = extras
				.getInt("com.seedlabs.current_menu_id");

		RelativeLayout root = (RelativeLayout) findViewById(R.id.ticketing_mytickets_layout_root);
		root.setBackgroundDrawable(
                FileUtils.getDrawable(this, "back_scavenger.png"));
		setRootView(root);
		setupSlidingMenu();

		getSupportActionBar().setBackgroundDrawable(
                FileUtils.getDrawable(this, "back_title.png"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // When the HideTitles flag is set, the title is hidden entirely; otherwise it comes from the
    // extras, coloured by the "TitleColor" setting, which defaults to "FF40FF00".
    if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			getSupportActionBar().setTitle(
					getIntent().getExtras().getString(
							"com.obvavia.pagetitle"));
			getSupportActionBar().setTitleTextColor(
					ColorUtils.parseColorSetting(getSettings().getString(
							"TitleColor",
							"FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

	}

	/**
	 * Attaches the menu to this activity's content and loads SlidingMenuFragment into
	 * R.id.sliding_menu; onCreate calls it after setContentView and after mCurrentMenuID is read.
	 */
	protected void setupSlidingMenu() {
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMenu(R.layout.sliding_menu_fragment);

		mSlidingMenu
				.setOnOpenListener(new SlidingMenu.OnOpenListener() {
					@Override
					public void onOpen() {

						getSupportActionBar().setTitle(
								getSettings()
										.getString(
												"EventName",
												getResources().getString(
														R.string.app_name)));

						// Rebuilds the options menu once the title has changed.
						invalidateOptionsMenu();
					}
				});

		mSlidingMenu
				.setOnCloseListener(new SlidingMenu.OnCloseListener() {

					@Override
					public void onClose() {
						getSupportActionBar().setTitle(
								getIntent().getExtras().getString(
										"com.obvavia.pagetitle"));

						invalidateOptionsMenu();
					}

				});

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.sliding_menu, new SlidingMenuFragment(mCurrentMenuID, false)).commit();

	}

	/**
	 * In sliding-menu mode, a child app only opens a closed menu and never leaves the screen;
	 * otherwise a task-root activity with the menu closed opens it, and any other case takes the
	 * default back action.
	 */
	@Override
	public void onBackPressed() {

		// menu type 2 is the sliding menu
		if (getSettings().getInt("MenuType", 1) == 2
				&& mSlidingMenu != null) {

			if (isChildApp()) {
				if (!mSlidingMenu.isMenuShowing()) {
					mSlidingMenu.showMenu(true);
				}
			} else {
				if (isTaskRoot() && !mSlidingMenu.isMenuShowing()) {
					mSlidingMenu.showMenu(true);
				} else {
					super.onBackPressed();
				}
			}

		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected boolean containsActionBar() {
		return false;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}

	/**
	 * The home button toggles the menu in sliding-menu mode and finishes the activity otherwise;
	 * other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			if (getSettings().getInt("MenuType", 1) == 2
					&& mSlidingMenu != null) {
				mSlidingMenu.toggle(true);
			} else {
				this.finish();

			}
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
}
