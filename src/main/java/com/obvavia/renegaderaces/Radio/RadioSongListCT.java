/*
 * Shows a screen of recently played songs: a skinned header with a radio logo and captions sits
 * above a list whose rows come from a flat string list passed in the launching intent. onCreate
 * builds the layout, sliding menu and action bar, reads the list, attaches a SongInfoAdapterCT
 * with no cursor, and then insertData turns the strings into a cursor and hands it to the adapter.
 * The sliding menu's open and close events rebuild the options menu, so the About button is
 * offered only while the menu is closed, and pressing it opens AboutFeedfmDialog. Lifecycle
 * callbacks report to MemoryManager, and onDestroy releases the root view's drawables.
 */
package com.obvavia.renegaderaces.Radio;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.BaseFragmentActivity;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentImage;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentText;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerBase;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerList;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.enums.XLayoutAttribute;
import com.obvavia.renegaderaces.fragments.SlidingMenuFragment;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class RadioSongListCT  extends BaseFragmentActivity {
	private SongInfoAdapterCT mAdapter;
	private SlidingMenu mSlidingMenu;
	/**
	 * Flat list from the intent extra "sendsonglist", read in groups of three entries per song
	 * (track, artist, album); it is null when the extra is absent.
	 */
	ArrayList<String> mListOfSongs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// MemoryManager is told before the base class runs on create and resume, and after it on
		// pause, stop and destroy.
		MemoryManager.activityCreate(this);
		Resources resources = getResources();
		super.onCreate(savedInstanceState);

		// Set the contentView
		setContentView(R.layout.radio_song_list_ct);
		RelativeLayout root = (RelativeLayout)findViewById(R.id.radio_list_layout_root);
		// getSkinPath() is used as a format pattern, and the file name fills its placeholder to
		// build the path of the skinned image.
		root.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_detail.png")));
		super.setRootView(root);

		// Configure the sliding menu
		setupSlidingMenu();

		// Setup the data list
		CTContainerList scrollLayout = new CTContainerList(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// The list fills the root but stops above the toolbar, and the null divider with zero
		// height leaves no gap between rows.
		lp.addRule(RelativeLayout.ABOVE, R.id.ct_container_toolbar);
		scrollLayout.setLayoutParams(lp);
		scrollLayout.setDivider(null);
		scrollLayout.setDividerHeight(0);
		root.addView(scrollLayout);

		Bundle extras = getIntent().getExtras();

		// setup action bar
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			getSupportActionBar().setTitle(extras.getString("com.seedlabs.title"));
			getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// Load the listheader layout
		CTContainerBase baseView = new CTContainerBase(this);
		FrameLayout frame = new FrameLayout(this);
		frame.addView(baseView);
		// Wrapping the header in a FrameLayout and adding it as a list header makes the logo and
		// captions scroll together with the song rows.
		scrollLayout.addHeaderView(frame);

		//Show the radio image
		CTComponentImage mLogo = new CTComponentImage(this, baseView, "radio_logo.png", true, XLayoutAttribute.Edge);
		baseView.addView(mLogo);

		//Show the "Recently"
		CTComponentText mRecentView = new CTComponentText(this, baseView);
		mRecentView.setText(R.string.recent_title);
		mRecentView.setTypeface(null, Typeface.BOLD);
		mRecentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mRecentView.setTextColor(ColorUtils.parseColorSetting((getSettings().getString("DetailTitleTextColor", "FFFF49E6"))));
		baseView.addView(mRecentView);

		//Show the 'Recently' Description
		CTComponentText mDiscView = new CTComponentText(this, baseView);
		mDiscView.setText(R.string.recent_description);
		mDiscView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mDiscView.setTextColor(ColorUtils.parseColorSetting((getSettings().getString("DetailTitleTextColor", "FFFF49E6"))));
		baseView.addView(mDiscView);

		// Setup the cursor adapter with no data
		try {
			mListOfSongs = getIntent().getStringArrayListExtra("sendsonglist");
			Log.i("things", "mListOfSongs set ");

		} catch(NullPointerException e) {
			Log.i("things", "it broke!");
		}
		// The adapter starts with no cursor; insertData supplies one straight after.
		mAdapter = new SongInfoAdapterCT(this, null, getSettings());
		scrollLayout.setAdapter(mAdapter);

		insertData();
	}
	public ArrayList<String> GetListOfSongs()
	{
		return mListOfSongs;
	}
	public void insertData() {
		String[] columnValues = {"_id","Track","Artist","Album"};
		MatrixCursor matrixCursor = new MatrixCursor(columnValues);
		Log.i("things", "insrt data beginning ");
		// With no list from the intent, the adapter keeps its null cursor and only the header is
		// shown.
		if(mListOfSongs != null)
		{
			Log.i("things", "insrt data mListOfSongs exists");
			// An empty list still yields one row whose fields are null, which
			// SongInfoAdapterCT.bindView shows as its no-song-played message.
			if(mListOfSongs.size() == 0)
			{
				matrixCursor.addRow(new Object[] {1, null,null,null});
			}
			else
			{
				// Each song takes three consecutive entries; for example, six entries give two
				// rows, from indexes 0 to 2 and 3 to 5, and every row gets _id 1.
				for(int x = 0; x < mListOfSongs.size(); x += 3)
				{
					matrixCursor.addRow(new Object[] {1, mListOfSongs.get(x),mListOfSongs.get(x + 1) ,mListOfSongs.get(x + 2)});
				}
		
			}
			Cursor SongListCursor = new MergeCursor(new Cursor[] { matrixCursor, null });
			// swapCursor hands the new cursor to the adapter and returns the previous one without
			// closing it.
			mAdapter.swapCursor(SongListCursor);
			Log.i("things", "insrt data");
		}
	}

	public void showAbout() {
		AboutFeedfmDialog aboutFeed = new AboutFeedfmDialog(this, DataType.Event, getSettings(), getSkin(), getResources().getString(R.string.about_feed_title));
		aboutFeed.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnStatus = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// With MenuType 2 and a sliding menu present, the up button toggles the menu;
			// otherwise it closes the screen.
			if (getSettings().getInt("MenuType", 1) == 2 && mSlidingMenu != null) {
				mSlidingMenu.toggle(true);
			} else {
				finish();
			}
			break;
		case R.id.about_feed_fm:
			showAbout();
			break;
		default:
			// Other items go to the base activity, and its result is returned.
			returnStatus = super.onOptionsItemSelected(item);
			break;
		}

		return returnStatus;
	}

	@Override
	public void onBackPressed() {
		// In MenuType 2, back opens a hidden sliding menu instead of leaving when this is a child
		// app or the task root; in a child app with the menu already showing, back does nothing
		// further.
		if (getSettings().getInt("MenuType", 1) == 2 && mSlidingMenu != null) {
			if (isChildApp()) {
				if (!mSlidingMenu.isMenuShowing()) {
					mSlidingMenu.showMenu(true);
				}
			} else if (isTaskRoot() && !mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.showMenu(true);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected boolean containsActionBar() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Set the About button onto actionbar
		//Capture the display density and set it to the bitmap so that is displays properly.
		DisplayMetrics metrics = new DisplayMetrics();getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The About item is added only while the sliding menu is closed; the menu's open and close
		// listeners invalidate the options menu, so this method runs again and the item disappears
		// or returns.
		if (mSlidingMenu == null || !mSlidingMenu.isMenuShowing()) {
			BitmapDrawable filterDrawable = new BitmapDrawable(getResources(), String.format(getSkinPath(), "menu_eventinfolist.png"));
			// Setting the target density scales the skin bitmap to the screen's density, so the
			// icon is drawn at the right size.
			filterDrawable.setTargetDensity(metrics);
			menu.add(0, R.id.about_feed_fm, 1, "About").setIcon(filterDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}

	protected void setupSlidingMenu() {
		// configure the SlidingMenu
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMenu(R.layout.sliding_menu_fragment);

		mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				invalidateOptionsMenu();
			}});

		mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				invalidateOptionsMenu();
			}});

		// Replaces whatever is in the R.id.sliding_menu container with a new SlidingMenuFragment.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment slidingMenuFragment = new SlidingMenuFragment(28, false);
		ft.replace(R.id.sliding_menu, slidingMenuFragment);
		ft.commit();
	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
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
		// Drawables are unbound while getRootView() still returns the root; clearing the reference
		// first would leave nothing to unbind.
		SeedUtils.unbindDrawables(getRootView());
		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
	}

}
