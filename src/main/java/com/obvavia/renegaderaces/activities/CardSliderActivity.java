/*
 * Full-screen pager that shows either a set of skin images or the tickets of one stored event,
 * chosen by the type extra. onCreate applies the skin to the root and action bar, builds a
 * MatrixCursor with one row per page for that type, and hands it to a cursor-backed pager adapter
 * that makes one fragment per row. When there is more than one page, the options menu adds up and
 * down buttons. As pages are selected, the up button's listener is cleared on the first page and
 * the down button's on the last.
 */
package com.obvavia.renegaderaces.activities;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.adapters.FragmentStatePagerCursorAdapter;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.fragments.ScreenSlidePageFragment;
import com.obvavia.renegaderaces.ticketing.EventJSON;
import com.obvavia.renegaderaces.ticketing.TicketJSON;
import com.obvavia.renegaderaces.ticketing.TicketSliderFragment;
import com.obvavia.renegaderaces.ticketing.TicketingUtils;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

import java.io.File;
import java.util.ArrayList;

public class CardSliderActivity extends BaseFragmentActivity {

	/**
	 * Intent extra keys; the type extra holds an enum constant name, not its number.
	 */
	public static final String INTENT_EXTRA_CARDSLIDER_TITLE = "com.seedlabs.pagetitle";
	public static final String INTENT_EXTRA_CARDSLIDER_TYPE = "com.obvavia.cardslider.type";
	public static final String INTENT_EXTRA_CARDSLIDER_EVENT_INDEX_ID = "com.obvavia.ticketing.indexID";
	private static final String TAG = "CardSliderActivity";
	/**
	 * The pager widget, which handles animation and allows swiping horizontally
	 * to access previous and next pages.
	 */
	private ViewPager mPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private ScreenSlidePagerAdapter mPagerAdapter;
	/**
	 * Image names that passed verifyImages, in their original order.
	 */
	private String[] mImages;
	/**
	 * Created only by setUpMenuItems, which runs only when there is more than one page.
	 */
	private CTComponentActionBarButton mUpItem;
	private CTComponentActionBarButton mDownItem;

	/**
	 * fromInt indexes values(), so its numbers match declaration order: ImageSlider 0,
	 * TicketingSlider 1.
	 */
	public enum CardSliderType {
		ImageSlider(0), TicketingSlider(1);
		private final static CardSliderType[] mEnumValues = values();

		private int mOrdinal;

		CardSliderType(int ordinal) {
			this.mOrdinal = ordinal;
		}

		public int toInt() {
			return mOrdinal;
		}

		public static CardSliderType fromInt(int ordinal) {
			// A number outside 0..1 throws ArrayIndexOutOfBoundsException.
			return mEnumValues[ordinal];
		}
	}

	private CardSliderType mType;
	private Resources mResources;
	/**
	 * Set only for the ticketing type; stays null for images.
	 */
	private EventJSON mSelectedEvent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_slider_activity);

		mResources = this.getResources();
		View root = findViewById(R.id.layout_root);
		setRootView(root);

		Bundle extras = this.getIntent().getExtras();

		// Backgrounds are read from files in the selected skin folder via getSkinPath.
		root.setBackgroundDrawable(new BitmapDrawable(mResources, String.format(
				this.getSkinPath(), "back_list.png")));
		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(mResources, String.format(
						this.getSkinPath(), "back_title.png")));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			getSupportActionBar().setTitle(
					extras.getString(INTENT_EXTRA_CARDSLIDER_TITLE));
			getSupportActionBar().setTitleTextColor(
					ColorUtils.parseColorSetting(this.getSettings().getString(
							"TitleColor",
							"FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		MatrixCursor mc = null;

		// A missing extra means ImageSlider; an unknown name makes valueOf throw
		// IllegalArgumentException.
		String enumFromExtras = extras.getString(INTENT_EXTRA_CARDSLIDER_TYPE);
		if (enumFromExtras != null) {
			mType = CardSliderType.valueOf(enumFromExtras);
		} else {
			mType = CardSliderType.ImageSlider;
		}
		switch (mType) {
		case TicketingSlider:
			mc = setupTicketSliderCursor(extras);
			break;
		case ImageSlider:
			mc = setupImageSliderCursor(extras);
			break;
		default:
			break;
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		// The adapter keeps its own copy of the type to pick the fragment kind for each row.
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(),
				mc, mType);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Example with 3 pages: position 0 clears up, position 2 clears down, and position
				// 1 enables both.
				int total = CardSliderActivity.this.mPager.getAdapter()
						.getCount();
				if (position == 0) {
					// With a null listener the button stays visible but does nothing.
					mUpItem.setOnClickListener(null);
				} else {
					mUpItem.setOnClickListener(mUpButtonListener);
				}

				if (position == total - 1) {
					mDownItem.setOnClickListener(null);
				} else {
					mDownItem.setOnClickListener(mDownButtonListener);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private View.OnClickListener mUpButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only reachable when the current page is above 0, since the listener is cleared on
			// page 0.
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
	};

	private View.OnClickListener mDownButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Buttons appear only for more than one image or more than one ticket; super then adds the
		// My Schedule button under the base rules.
		if ((mImages != null && mImages.length > 1)
				|| (mSelectedEvent != null && mSelectedEvent.getTicketsList()
						.size() > 1)) {
			setUpMenuItems(menu);
		}
		super.onCreateOptionsMenu(menu);
		// Always true, so the menu is shown even without the up and down buttons.
		return true;
	}

	private void setUpMenuItems(Menu menu) {
		LinearLayout menuLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.card_slider_up_down, null);

		mUpItem = new CTComponentActionBarButton(this, "button_title_up.png");
		// Keep only the left padding.
		mUpItem.setPadding(mUpItem.getPaddingLeft(), 0, 0, 0);
		// Up is disabled on page 0, as onPageSelected does.
		mUpItem.setOnClickListener(mPager.getCurrentItem() == 0 ? null : mUpButtonListener);
		menuLayout.addView(mUpItem);

		mDownItem = new CTComponentActionBarButton(this,
				"button_title_down.png");
		// Keep only the right padding.
		mDownItem.setPadding(0, 0, mDownItem.getPaddingRight(), 0);
		// Down starts enabled; onPageSelected clears it when the last page is reached.
		mDownItem.setOnClickListener(mDownButtonListener);
		menuLayout.addView(mDownItem);

		// One action item holds both buttons as its action view.
		menu.add(0, R.id.card_slider_menu_layout, 0, "")
				.setActionView(menuLayout)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	public MatrixCursor setupImageSliderCursor(Bundle extras) {
		if (extras != null) {
			mImages = extras.getStringArray("com.seedlabs.images");
		}

		// Drops names with no matching skin file or drawable, so every cursor row can be shown.
		mImages = verifyImages(mImages);

		// One "image" column and one row per surviving name, positioned at the first row.
		MatrixCursor mc = new MatrixCursor(new String[] { "image" });
		for (int i = 0; i < mImages.length; i++) {
			mc.addRow(new Object[] { mImages[i] });
		}

		mc.moveToFirst();
		return mc;
	}

	public MatrixCursor setupTicketSliderCursor(Bundle extras) {

		MatrixCursor mc = null;
		if (extras != null) {
			// Bundle.getInt gives 0 when the key is missing, which selects the first stored event.
			int indexID = extras.getInt(INTENT_EXTRA_CARDSLIDER_EVENT_INDEX_ID);
			mSelectedEvent = TicketingUtils.getMyTickets(getSettings()).get(
					indexID);

			int counter = 0;
			// Example: an event with 3 tickets gives rows ("0", i, 0), ("1", i, 1), ("2", i, 2),
			// where i is indexID.
			mc = new MatrixCursor(new String[] { "_id",
					"SelectedEventIndex", "TicketPosition", });

			for (TicketJSON ticket : mSelectedEvent.getTicketsList()) {
				mc.addRow(new Object[] { "" + counter, indexID, counter });
				counter++;
			}
			mc.moveToFirst();
		}
		return mc;
	}

	/**
	 * Keeps a name if the skin folder has that file, or if its part before the first dot names a
	 * drawable; for example "logo.png" checks the skin file, then R.drawable.logo. Misses are set
	 * to null in the given array itself.
	 */
	private String[] verifyImages(String[] images) {
		for (int i = 0; i < images.length; i++) {
			// Make sure the images reference an existing file in the skin
			// folder or an item in R.drawable
			if (!new File(String.format(this.getSkinPath(), images[i]))
					.exists()) {
				try {
					// getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
					// NotFoundException, which is how a miss reaches the catch.
					this.getResources().getDrawable(
							this.getResources().getIdentifier(
									images[i].split("[.]")[0], "drawable",
									this.getPackageName()));
				} catch (Resources.NotFoundException e2) {
					Log.e(TAG, images[i] + " not found!");
					images[i] = null;
				}
			}
		}

		// Compacts the array by skipping nulled entries while keeping order.
		ArrayList<String> temp = new ArrayList<String>();
		for (int i = 0; i < images.length; i++) {
			if (images[i] != null) {
				temp.add(images[i]);
			}
		}

		return temp.toArray(new String[0]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handledClick = false;
		switch (item.getItemId()) {
		// The home button closes this activity
		case android.R.id.home:
			finish();
			handledClick = true;
			break;
		default:
			handledClick = super.onOptionsItemSelected(item);
			break;
		}
		return handledClick;
	}

	/**
	 * A FragmentStatePagerCursorAdapter that creates a page fragment for each
	 * cursor row.
	 */
	private class ScreenSlidePagerAdapter extends
			FragmentStatePagerCursorAdapter {

		CardSliderType mType;

		public ScreenSlidePagerAdapter(FragmentManager fm, Cursor cursor,
				CardSliderType type) {
			super(fm, cursor);
			mType = type;
		}

		/**
		 * Builds the page from the current cursor row; any type other than TicketingSlider is
		 * treated as an image page.
		 */
		@Override
		public Fragment getItem(Cursor cursor) {
			Fragment fragment;
			switch (mType) {
			case TicketingSlider:
				fragment = TicketSliderFragment.newInstance(
						cursor.getInt(cursor.getColumnIndex("SelectedEventIndex")),
						cursor.getInt(cursor.getColumnIndex("TicketPosition")));
				break;
			default:
				fragment = ScreenSlidePageFragment.newInstance(cursor
						.getString(cursor.getColumnIndex("image")));
				break;
			}
			return fragment;
		}

		/**
		 * Returns the fragment cached at this position in the inherited mFragments list, or null
		 * when the list is shorter or the slot is empty.
		 */
		public Fragment getItem(int position) {
			if (mFragments.size() > position) {
				Fragment fragment = mFragments.get(position);
				if (fragment != null) {
					return fragment;
				}
			}
			return null;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}
	}

	@Override
	protected boolean containsActionBar() {
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		// The My Schedule button is left out only for the ticket slider; mType is already set in
		// onCreate before the menu is built.
		return mType != CardSliderType.TicketingSlider;
	}
}
