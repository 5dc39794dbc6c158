/*
 * Builds and runs a filter dialog for one data type. It offers a "show favorites" checkbox, a row
 * of sort buttons, and selectable lists of locations, tags and feeds. The list rows come from raw
 * SQL queries sent through the app's content provider. Each click edits one shared
 * FilterSettingsObject in place: Done saves it, and a tap outside restores the saved copy. The
 * constructor must set the prefix, instance id, row lists, skin path and settings object before
 * calling initialize, because every setup method reads them.
 */
package com.obvavia.renegaderaces.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataFlags;
import com.obvavia.renegaderaces.enums.UserDataTotalsType;
import com.obvavia.renegaderaces.models.FilterObject;
import com.obvavia.renegaderaces.models.FilterSettingsObject;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.views.CheckBoxListItemView;
import com.obvavia.renegaderaces.views.GenericButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog body that acts as the click listener for every checkbox row it creates, and tells the
 * rows apart by the integer id each row was given.
 */
public class FilterControl extends BaseCustomDialogControl implements
		CheckBoxListItemView.OnCheckboxListener {
	/**
	 * Prefix built from the data type and its index. It is used for flag lookups and to switch
	 * sections on: "Event" gets locations and a Date label, and "Feeds" gets the feed list.
	 */
	private String mSettingsPrefix;
	private long mInstanceID;
	private int mDataTypeIndex;

	private GenericButton mAlphSortButton, mFavSortButton, mRatingsSortButton,
			mVotesSortButotn;

	private CheckBoxListItemView mFavCheckBox, mSelectAllLocationCheckBox,
			mSelectAllTagCheckBox, mSelectAllFeedCheckBox;

	private LinearLayout mLocationContainer, mLocationListContainer,
			mTagContainer, mTagListContainer, mFeedContainer,
			mFeedListContainer;

	private FrameLayout mSelectAllLocationContainer, mSelectAllTagContainer,
			mShowFavContainer, mSelectAllFeedContainer;

	/**
	 * Row views in the order the cursors returned them. Each list's size is compared with the
	 * matching selection's size to decide whether "select all" is on.
	 */
	private List<CheckBoxListItemView> mLocationCheckboxList,
			mTagCheckboxList, mFeedCheckboxList;

	private RelativeLayout mSortButtonsContainer;
	private String mButtonTextColor;
	/**
	 * The object every click handler mutates directly. It is either passed in or loaded from saved
	 * settings, and is persisted only by the Done button.
	 */
	private FilterSettingsObject mFilterSettings;

	public interface OnFilterControlListener {
		void filterControlDismissed();
	}

	/**
	 * Ids passed to CheckBoxListItemView.initialize and read back in checkboxClicked. All seven
	 * values are distinct, so a switch can route each click.
	 */
	public static final int FEED_OBJECT_ID = 1006;
	private static final int TAG_OBJECT_ID = 1003;
	private static final int LOCATION_OBJECT_ID = 1001;
	private static final int FAVORITES_CHECKBOX_ID = 1004;
	private static final int SELECT_ALL_LOCATION_ID = 1000;
	private static final int SELECT_ALL_TAG_ID = 1002;
	public static final int SELECT_ALL_FEED_ID = 1005;

	/**
	 * Uses the instance currently selected in the settings, then delegates to the full
	 * constructor.
	 */
	public FilterControl(Context context, DataType dataType, int dataTypeIndex,
			SeedPreferences settings, String skinLocation,
			FilterSettingsObject settingsObject) {
		this(context, dataType, dataTypeIndex, settings, skinLocation, Instance
				.getSelectedInstanceId(settings), settingsObject);
	}

	/**
	 * Full constructor. The superclass is built first so findViewById can find the body layout
	 * that the filter layout is inflated into.
	 */
	public FilterControl(Context context, DataType dataType, int dataTypeIndex,
			SeedPreferences settings, String skinLocation, long instanceID,
			FilterSettingsObject settingsObject) {
		super(context, dataType, settings, skinLocation, "Filter");
		RelativeLayout bodyLayout = (RelativeLayout) findViewById(R.id.body);
		LayoutInflater.from(mContext).inflate(R.layout.filter_controller,
				bodyLayout, true);
		this.mDataTypeIndex = dataTypeIndex;
		mSettingsPrefix = DataType.getSettingsPrefix(dataType, dataTypeIndex);
		mInstanceID = instanceID;
		mLocationCheckboxList = new ArrayList<CheckBoxListItemView>();
		mTagCheckboxList = new ArrayList<CheckBoxListItemView>();
		mFeedCheckboxList = new ArrayList<CheckBoxListItemView>();
		// Ends in a "%1$s" placeholder, so String.format(mSkinPath, "button_sort_on.png") gives
		// the path of that image inside this skin's folder in the cached skins directory.
		mSkinPath = FileUtils.getCacheDirectory(mContext,
				"skins", false, true)
				.getPath()
				+ "/"
				+ skinLocation
				+ "/%1$s";
		// White, fed to ColorUtils.parseColorSetting for the text of all four sort buttons.
		mButtonTextColor = "#ffffff";
		// Without a passed in object the saved settings are loaded
		if (settingsObject == null) {
			mFilterSettings = new FilterSettingsObject(mSettings,
					mSettingsPrefix);
		}
		else
			mFilterSettings = settingsObject;
		// Must run last, after mFilterSettings is set, since every setup step reads the saved
		// selections from it.
		initialize();
	}

	private void initialize() {
		// When the prefix is "Event" and the screen is landscape, the sort setup is skipped
		// entirely. The sort button fields and their click listener then stay null and
		// unregistered.
		setupShowFavoritesOption();
		// The show favorites option will always be setup
		if (!(mSettingsPrefix.equals("Event") && mContext.getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))
			setupUserDataSort();

		setupLocationList();
		setupTagList();
		setupFeedsList();
	}

	/**
	 * The checkbox starts from the saved showFavoritesChecked value. Its label says Bookmarks for
	 * events and Favorites for every other type.
	 */
	private void setupShowFavoritesOption() {
		// all this method needs to do is check if "FavoritesEnabled" is true
		// if so then show the show my favorites option
		mShowFavContainer = (FrameLayout) findViewById(R.id.show_fav_container);
		if (SeedPreferences.hasFlag(getDataType(), mDataTypeIndex,
				UserDataFlags.FavoritesEnabled)) {

			mShowFavContainer.setVisibility(View.VISIBLE);
			mFavCheckBox = (CheckBoxListItemView) View.inflate(getContext(),
					R.layout.checkbox_list_item, null);
			mFavCheckBox.initialize(this, FAVORITES_CHECKBOX_ID, mSkinPath,
					mFilterSettings.showFavoritesChecked, getDataType() == DataType.Event ? "Only show My Bookmarks" : "Only show My Favorites", false);
			mShowFavContainer.addView(mFavCheckBox);
		}

	}

	/**
	 * Looks up all four sort buttons every time this runs. Listeners are registered at the end
	 * even if the container stays hidden because no totals flag is set.
	 */
	private void setupUserDataSort() {
		mSortButtonsContainer = (RelativeLayout) findViewById(R.id.sort_button_container);
		mAlphSortButton = (GenericButton) findViewById(R.id.alpha_sort_btn);
		mFavSortButton = (GenericButton) findViewById(R.id.fav_sort_btn);
		mRatingsSortButton = (GenericButton) findViewById(R.id.ratings_sort_btn);
		mVotesSortButotn = (GenericButton) findViewById(R.id.votes_sort_btn);

		// Determine which sort buttons are enabled
		boolean favoritesEnabled = SeedPreferences.hasFlag(getDataType(),
				mDataTypeIndex, UserDataFlags.TotalFavoritesEnabled), ratingsEnabled = SeedPreferences
				.hasFlag(getDataType(), mDataTypeIndex,
						UserDataFlags.AvgRatingEnabled), votesEnabled = SeedPreferences
				.hasFlag(getDataType(), mDataTypeIndex,
						UserDataFlags.TotalVotesEnabled);

		// If any of them are enabled then show the sort buttons container
		if (favoritesEnabled || ratingsEnabled || votesEnabled) {
			// The alphabetical button is always shown once the container is visible; the other
			// three appear only if their own flag is set. All four are styled alike, with a "sort
			// off" and a "sort on" image.
			mSortButtonsContainer.setVisibility(View.VISIBLE);
			mAlphSortButton
					.setTextColor(ColorUtils.parseColorSetting(mButtonTextColor));
			mAlphSortButton.setBackgroundDrawables(new BitmapDrawable(mContext
					.getResources(), String.format(mSkinPath,
					"button_sort_off.png")), new BitmapDrawable(mContext
					.getResources(),
					String.format(mSkinPath, "button_sort_on.png")));
			// For events the first button sorts by date, so only its label changes here.
			if (mSettingsPrefix.equals("Event"))
				mAlphSortButton.setText("Date");

			if (favoritesEnabled)
				mFavSortButton.setVisibility(View.VISIBLE);
			mFavSortButton
					.setTextColor(ColorUtils.parseColorSetting(mButtonTextColor));
			mFavSortButton.setBackgroundDrawables(new BitmapDrawable(mContext
					.getResources(), String.format(mSkinPath,
					"button_sort_off.png")), new BitmapDrawable(mContext
					.getResources(),
					String.format(mSkinPath, "button_sort_on.png")));

			if (ratingsEnabled)
				mRatingsSortButton.setVisibility(View.VISIBLE);
			mRatingsSortButton
					.setTextColor(ColorUtils.parseColorSetting(mButtonTextColor));
			mRatingsSortButton.setBackgroundDrawables(new BitmapDrawable(
					mContext.getResources(), String.format(mSkinPath,
							"button_sort_off.png")), new BitmapDrawable(
					mContext.getResources(),
					String.format(mSkinPath, "button_sort_on.png")));

			if (votesEnabled)
				mVotesSortButotn.setVisibility(View.VISIBLE);
			mVotesSortButotn
					.setTextColor(ColorUtils.parseColorSetting(mButtonTextColor));
			mVotesSortButotn.setBackgroundDrawables(new BitmapDrawable(
					mContext.getResources(), String.format(mSkinPath,
							"button_sort_off.png")), new BitmapDrawable(
					mContext.getResources(),
					String.format(mSkinPath, "button_sort_on.png")));

			// Enable the selected sort button based on the UserDataTotalsType
			// saved in mFilterSettings
			if (mFilterSettings.userDataToSortBy == UserDataTotalsType.FAVORITES)
				mFavSortButton.setSelected(true);
			else if (mFilterSettings.userDataToSortBy == UserDataTotalsType.AVERAGERATING)
				mRatingsSortButton.setSelected(true);
			else if (mFilterSettings.userDataToSortBy == UserDataTotalsType.VOTES)
				mVotesSortButotn.setSelected(true);
			else
				// If the userDataToSortBy is not supposed to be used or is not
				// enabled then just enable the Alphabetical sort button
				mAlphSortButton.setSelected(true);
		}

		registerSortUserDataListeners();
	}

	/**
	 * Runs only for the "Event" prefix with location filtering enabled. If the query finds no
	 * rows, the whole locations section stays hidden.
	 */
	private void setupLocationList() {
		if (SeedPreferences.hasFlag(mSettingsPrefix,
				OptionSettingsFlags.FilterByLocationEnabled)
				&& mSettingsPrefix.equals("Event")) {
			mLocationContainer = (LinearLayout) findViewById(R.id.locations_container);
			mSelectAllLocationContainer = (FrameLayout) findViewById(R.id.select_all_locations_container);
			mLocationListContainer = (LinearLayout) findViewById(R.id.location_list_container);

			Cursor locationCursor = fetchAllLocations();
			// The null check covers a query that returns no cursor; moveToFirst false means zero
			// rows.
			if (locationCursor != null && locationCursor.moveToFirst()) {
				mLocationContainer.setVisibility(View.VISIBLE);
				mSelectAllLocationCheckBox = (CheckBoxListItemView) View.inflate(
						getContext(), R.layout.checkbox_list_item, null);
				// The select-all row starts from the saved selectAllLocations flag. It is not put
				// in mLocationCheckboxList, so it never counts toward the row total.
				mSelectAllLocationCheckBox.initialize(this,
						SELECT_ALL_LOCATION_ID, mSkinPath,
						mFilterSettings.selectAllLocations, mContext
								.getResources().getString(
										R.string.dialog_all_locations_label),
						false);
				mSelectAllLocationContainer
						.addView(mSelectAllLocationCheckBox);

				do {
					// A new FilterObject is built per row. contains and add below therefore depend
					// on FilterObject equality to match saved selections by id or name.
					FilterObject filterOjbect = new FilterObject();
					filterOjbect._id = locationCursor.getInt(locationCursor
							.getColumnIndex(BaseColumns._ID));
					filterOjbect.name = locationCursor.getString(locationCursor
							.getColumnIndex("Name"));
					CheckBoxListItemView cell = (CheckBoxListItemView) View.inflate(
							getContext(), R.layout.checkbox_list_item, null);
					// When select-all was saved, every row is shown checked and added to
					// selectedLocations. This keeps the selection's size equal to the row count,
					// which the click handlers treat as "all selected".
					if (mFilterSettings.selectAllLocations) {
						cell.initialize(this, LOCATION_OBJECT_ID, mSkinPath,
								true, filterOjbect.name, true);
						if (!mFilterSettings.selectedLocations
								.contains(filterOjbect))
							mFilterSettings.selectedLocations.add(filterOjbect);
					} else if (mFilterSettings.selectedLocations
							.contains(filterOjbect))
						cell.initialize(this, LOCATION_OBJECT_ID, mSkinPath,
								true, filterOjbect.name, true);
					else
						cell.initialize(this, LOCATION_OBJECT_ID, mSkinPath,
								false, filterOjbect.name, true);
					cell.setFilterObject(filterOjbect);
					mLocationListContainer.addView(cell);
					mLocationCheckboxList.add(cell);
				} while (locationCursor.moveToNext());
			}
			// Closed whether or not any rows were read, once the row views hold their own
			// FilterObjects.
			if (locationCursor != null)
				locationCursor.close();
		}
	}

	/**
	 * Same row-building pattern as locations, gated only by the category filter flag. Unlike
	 * locations, the tag handlers do not force at least one tag to stay selected.
	 */
	private void setupTagList() {
		if (SeedPreferences.hasFlag(mSettingsPrefix,
				OptionSettingsFlags.FilterByCategoriesEnabled)) {
			mTagContainer = (LinearLayout) findViewById(R.id.tags_container);
			mSelectAllTagContainer = (FrameLayout) findViewById(R.id.select_all_tags_container);
			mTagListContainer = (LinearLayout) findViewById(R.id.tag_list_container);

			Cursor tagsCursor = fetchAllTags();
			if (tagsCursor.moveToFirst()) {
				mTagContainer.setVisibility(View.VISIBLE);
				mSelectAllTagCheckBox = (CheckBoxListItemView) View.inflate(
						getContext(), R.layout.checkbox_list_item, null);
				mSelectAllTagCheckBox
						.initialize(this, SELECT_ALL_TAG_ID, mSkinPath,
								mFilterSettings.selectAllTags, mContext
										.getResources().getString(
												R.string.dialog_all_tags_label),
								false);
				mSelectAllTagContainer.addView(mSelectAllTagCheckBox);
				do {
					FilterObject filterOjbect = new FilterObject();
					filterOjbect._id = tagsCursor.getInt(tagsCursor
							.getColumnIndex(BaseColumns._ID));
					filterOjbect.name = tagsCursor.getString(tagsCursor
							.getColumnIndex("Name"));
					CheckBoxListItemView cell = (CheckBoxListItemView) View.inflate(
							getContext(), R.layout.checkbox_list_item, null);
					if (mFilterSettings.selectAllTags) {
						cell.initialize(this, TAG_OBJECT_ID, mSkinPath, true,
								filterOjbect.name, true);
						if (!mFilterSettings.selectedTags.contains(filterOjbect))
							mFilterSettings.selectedTags.add(filterOjbect);
					} else if (mFilterSettings.selectedTags
							.contains(filterOjbect))
						cell.initialize(this, TAG_OBJECT_ID, mSkinPath, true,
								filterOjbect.name, true);
					else
						cell.initialize(this, TAG_OBJECT_ID, mSkinPath, false,
								filterOjbect.name, true);
					cell.setFilterObject(filterOjbect);
					mTagListContainer.addView(cell);
					mTagCheckboxList.add(cell);
				} while (tagsCursor.moveToNext());
			}
			tagsCursor.close();
		}
	}

	/**
	 * Runs only for the "Feeds" prefix, and uses radio states instead of check states. The
	 * select-all row is RADIO_SELECTED or RADIO_UNSELECTED. When all feeds are selected, each feed
	 * row is drawn with RADIO_SELECTED_ALL rather than RADIO_SELECTED.
	 */
	public void setupFeedsList() {
		if (mSettingsPrefix.equals("Feeds")) {
			mFeedContainer = (LinearLayout) findViewById(R.id.feeds_container);
			mSelectAllFeedContainer = (FrameLayout) findViewById(R.id.select_all_feeds_container);
			mFeedListContainer = (LinearLayout) findViewById(R.id.feed_list_container);

			Cursor feedCursor = fetchAllFeeds();
			if (feedCursor.moveToFirst()) {
				mFeedContainer.setVisibility(View.VISIBLE);
				mSelectAllFeedCheckBox = (CheckBoxListItemView) View.inflate(
						getContext(), R.layout.checkbox_list_item, null);
				if (mFilterSettings.selectAllFeeds)
					mSelectAllFeedCheckBox.initialize(this, SELECT_ALL_FEED_ID,
							mSkinPath, CheckBoxListItemView.RADIO_SELECTED,
							mContext.getResources().getString(
									R.string.dialog_all_feeds_label), false);
				else
					mSelectAllFeedCheckBox.initialize(this, SELECT_ALL_FEED_ID,
							mSkinPath, CheckBoxListItemView.RADIO_UNSELECTED,
							mContext.getResources().getString(
									R.string.dialog_all_feeds_label), false);
				mSelectAllFeedContainer.addView(mSelectAllFeedCheckBox);

				do {
					FilterObject filterOjbect = new FilterObject();
					filterOjbect._id = feedCursor.getInt(feedCursor
							.getColumnIndex(BaseColumns._ID));
					filterOjbect.name = feedCursor.getString(feedCursor
							.getColumnIndex("Name"));
					CheckBoxListItemView cell = (CheckBoxListItemView) View.inflate(
							getContext(), R.layout.checkbox_list_item, null);
					// As with locations, a saved select-all fills selectedFeeds with every row so
					// the size comparison in feedCheckboxLogic sees all of them.
					if (mFilterSettings.selectAllFeeds) {
						cell.initialize(this, FEED_OBJECT_ID, mSkinPath,
								CheckBoxListItemView.RADIO_SELECTED_ALL,
								filterOjbect.name, true);
						if (!mFilterSettings.selectedFeeds.contains(filterOjbect))
							mFilterSettings.selectedFeeds.add(filterOjbect);
					} else if (mFilterSettings.selectedFeeds
							.contains(filterOjbect))
						cell.initialize(this, FEED_OBJECT_ID, mSkinPath,
								CheckBoxListItemView.RADIO_SELECTED,
								filterOjbect.name, true);
					else
						cell.initialize(this, FEED_OBJECT_ID, mSkinPath,
								CheckBoxListItemView.RADIO_UNSELECTED,
								filterOjbect.name, true);
					cell.setFilterObject(filterOjbect);
					mFeedListContainer.addView(cell);
					mFeedCheckboxList.add(cell);
				} while (feedCursor.moveToNext());
			}
			feedCursor.close();
		}

	}

	/**
	 * Example: instanceId 5 and prefix "Event" give SELECT DISTINCT L._id as _id, L.Name AS Name,
	 * L.SortID AS SortID FROM Locations L INNER JOIN Events E ON L._id == E.LocationID WHERE
	 * (L.InstanceID = 5 OR L.InstanceID = 0) ORDER BY SortID, Name.
	 */
	public static String getLocationsSql(long instanceId, String settingsPrefix) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT DISTINCT L._id as _id, L.Name AS Name, L.SortID AS SortID FROM Locations L");
		// The join limits event locations to those used by at least one event. DISTINCT collapses
		// the duplicates the join makes when several events share one location.
		if (settingsPrefix.equals("Event")) {
			sb.append(" INNER JOIN Events E ON L._id == E.LocationID");
		}
		// InstanceID 0 rows are included alongside the current instance's rows.
		sb.append(" WHERE (L.InstanceID = ");
		sb.append(instanceId);
		sb.append(" OR L.InstanceID = 0) ORDER BY SortID, Name");
		return sb.toString();
	}

	/**
	 * Public and static so the same SQL text can be built outside the dialog. The raw statement is
	 * passed as the selection argument of a query on the URI built from the sql_uri string and the
	 * package name.
	 */
	private Cursor fetchAllLocations() {
		String sql = getLocationsSql(mInstanceID, mSettingsPrefix);
		Log.v("SQL Locations", sql);

		return mContext.getContentResolver().query(
				Uri.parse(String.format(mContext.getResources().getString(
						R.string.sql_uri), mContext.getPackageName())), null,
				sql, null, null);
	}

	/**
	 * Selects tags linked through TagAssociations to rows of the data type's own table. The extra
	 * join string from SeedUtils is appended before the WHERE clause and supplies the table that
	 * InstanceId is read from.
	 */
	private Cursor fetchAllTags() {
		String tableName = SeedUtils.getTableNameForDataType(getDataType());
		// Lists tell their rows apart by ListNumber; every other type uses DataTypeIndex.
		String tableTypeColumn = getDataType() == DataType.List ? "ListNumber"
				: "DataTypeIndex";
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT DISTINCT T._id as _id, T.Name AS Name, TA.SortId AS SortID FROM Tags T JOIN TagAssociations TA ON T._id = TA.TagId");
		sb.append(" JOIN ");
		sb.append(tableName);
		sb.append(" ON TA.ParentId = ");
		sb.append(tableName);
		sb.append(".");
		sb.append(BaseColumns._ID);
		sb.append(SeedUtils.getJoinStringForInstanceTable(getDataType()));
		sb.append(" WHERE (");
		sb.append("InstanceId");
		sb.append(" = ");
		sb.append(mInstanceID);
		sb.append(" OR ");
		sb.append("InstanceId");
		sb.append(" = 0)");
		sb.append(" AND TA.ParentType = ");
		// Events flagged UseItemInfo have their tags stored against the Item type, so the
		// association's ParentType must be Item's number rather than Event's.
		if (getDataType() == DataType.Event
				&& SeedPreferences.hasFlag(DataType.Event, mDataTypeIndex,
						OptionSettingsFlags.UseItemInfo))
			sb.append(DataType.Item.toInt());
		else
			sb.append(getDataType().toInt());
		// The subquery keeps only parents belonging to this data type index or to index 0. For
		// example, index 3 keeps rows whose type column is 3 or 0.
		sb.append(" AND TA.ParentId IN (SELECT ");
		sb.append(BaseColumns._ID);
		sb.append(" FROM ");
		sb.append(tableName);
		sb.append(" WHERE ");
		sb.append(tableTypeColumn);
		sb.append(" = ");
		sb.append(mDataTypeIndex);
		sb.append(" OR ");
		sb.append(tableTypeColumn);
		sb.append(" = 0)");
		sb.append(" ORDER BY SortID, Name");
		Log.v("SQL Tags", sb.toString());

		return mContext.getContentResolver().query(
				Uri.parse(String.format(mContext.getResources().getString(
						R.string.sql_uri), mContext.getPackageName())), null,
				sb.toString(), null, null);
	}

	/**
	 * Returns every column of the feeds in group mDataTypeIndex, for this instance or instance 0,
	 * in SortID order. Row building reads only _id and Name.
	 */
	private Cursor fetchAllFeeds() {

		String sql = "SELECT * FROM "
				+ "FeedinatorFeeds"
				+ " WHERE (FeedinatorFeeds.InstanceID = 0 OR  FeedinatorFeeds.InstanceID = "
				+ mInstanceID + ")" + " AND FeedinatorFeeds.FeedinatorGroupId = '"
				+ mDataTypeIndex + "' ORDER BY FeedinatorFeeds.SortID";

		return mContext.getContentResolver().query(
				Uri.parse(String.format(mContext.getResources().getString(
						R.string.sql_uri), mContext.getPackageName())), null,
				sql, null, null);
	}

	/**
	 * Done is the only path that persists the in-place edits, and it saves before dismiss so the
	 * listener notified there sees the stored settings.
	 */
	@Override
	protected void registerHeaderClickListeners() {
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFilterSettings.saveCurrentSettingObject();
				dismiss();
			}
		});
	}

	/**
	 * A tap outside the dialog routes to cancel, which throws away the unsaved edits.
	 */
	@Override
	protected void registerCancelClickListener() {
		mOutsideParentContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * One listener shared by all four sort buttons. All four are deselected first, so exactly one
	 * ends selected, and userDataToSortBy follows the button that was clicked. The alphabetical or
	 * date button maps to NONE.
	 */
	private View.OnClickListener sortUserDataOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			mAlphSortButton.setSelected(false);
			mFavSortButton.setSelected(false);
			mRatingsSortButton.setSelected(false);
			mVotesSortButotn.setSelected(false);

			if (v == mAlphSortButton) {
				mAlphSortButton.setSelected(true);
				mFilterSettings.userDataToSortBy = UserDataTotalsType.NONE;
			} else if (v == mFavSortButton) {
				mFavSortButton.setSelected(true);
				mFilterSettings.userDataToSortBy = UserDataTotalsType.FAVORITES;
			} else if (v == mRatingsSortButton) {
				mRatingsSortButton.setSelected(true);
				mFilterSettings.userDataToSortBy = UserDataTotalsType.AVERAGERATING;
			} else if (v == mVotesSortButotn) {
				mVotesSortButotn.setSelected(true);
				mFilterSettings.userDataToSortBy = UserDataTotalsType.VOTES;
			}

		}
	};

	private void registerSortUserDataListeners() {
		mAlphSortButton.setOnClickListener(sortUserDataOnClickListener);
		mFavSortButton.setOnClickListener(sortUserDataOnClickListener);
		mRatingsSortButton.setOnClickListener(sortUserDataOnClickListener);
		mVotesSortButotn.setOnClickListener(sortUserDataOnClickListener);

	}

	/**
	 * Routes each click by the id the row was initialized with; the row itself is passed so its
	 * new state can be read.
	 */
	@Override
	public void checkboxClicked(CheckBoxListItemView v, Integer viewID) {
		switch (viewID) {
		case SELECT_ALL_LOCATION_ID:
			allLocationCheckboxLogic(v);
			break;
		case LOCATION_OBJECT_ID:
			locationCheckboxLogic(v);
			break;
		case SELECT_ALL_TAG_ID:
			allTagCheckboxLogic(v);
			break;
		case TAG_OBJECT_ID:
			tagCheckboxLogic(v);
			break;
		case FAVORITES_CHECKBOX_ID:
			// The favorites box keeps no lists, so its state is copied straight into the settings.
			mFilterSettings.showFavoritesChecked = v.isChecked();
			break;
		case SELECT_ALL_FEED_ID:
			allFeedCheckboxLogic(v);
			break;
		case FEED_OBJECT_ID:
			feedCheckboxLogic(v);
			break;
		}
	}

	/**
	 * Keeps at least one location selected and keeps the select-all box in step with the row
	 * selections. Rows without a FilterObject, such as the select-all box, are ignored.
	 */
	private void locationCheckboxLogic(CheckBoxListItemView v) {
		if (v.getFilterObject() != null) {
			if (v.isChecked()) {
				if (!mFilterSettings.selectedLocations
						.contains(v.getFilterObject()))
					mFilterSettings.selectedLocations.add(v.getFilterObject());
			} else if (mFilterSettings.selectedLocations.contains(v
					.getFilterObject()) && mFilterSettings.selectedLocations.size() > 1) {
				mFilterSettings.selectedLocations.remove(v.getFilterObject());
			} else {
				// Reached when removing the last selected location, or unchecking one that was not
				// in the selection. The row is checked again and the dialog shakes.
				v.setCheckedState(true);
				v.toggleCheckMark();
				userAlertNotification();
			}

			// Example: 4 rows with 4 selected turns select-all on; removing any one leaves 3,
			// which turns it off.
			if (mFilterSettings.selectedLocations.size() != mLocationCheckboxList
					.size()) {
				mSelectAllLocationCheckBox.setCheckedState(false);
				mSelectAllLocationCheckBox.toggleCheckMark();
				mFilterSettings.selectAllLocations = false;// TODO: This can be
															// simplified
			} else {
				mSelectAllLocationCheckBox.setCheckedState(true);
				mSelectAllLocationCheckBox.toggleCheckMark();
				mFilterSettings.selectAllLocations = true;// TODO: This can be
															// simplified
			}

		}
	}

	/**
	 * Checking select-all checks every row and adds any missing objects. Unchecking it clears
	 * every row, then re-selects the first, so the at-least-one rule from locationCheckboxLogic
	 * still holds.
	 */
	private void allLocationCheckboxLogic(CheckBoxListItemView v) {
		mFilterSettings.selectAllLocations = v.isChecked();
		if (v.isChecked()) {
			// If any of the checkboxes are not checked then we will check them
			// and add them to selectedLocations
			for (CheckBoxListItemView cell : mLocationCheckboxList) {
				// Each state change is followed by toggleCheckMark, the same pairing used
				// throughout when the code sets a row's state.
				cell.setCheckedState(true);
				cell.toggleCheckMark();
				if (!mFilterSettings.selectedLocations.contains(cell
						.getFilterObject()))
					mFilterSettings.selectedLocations.add(cell
							.getFilterObject());
			}
		} else {
			// We uncheck and remove all selected items from selectedLocations
			for (CheckBoxListItemView cell : mLocationCheckboxList) {
				cell.setCheckedState(false);
				cell.toggleCheckMark();
				mFilterSettings.selectedLocations.remove(cell.getFilterObject());
			}
			// Then we check the first checkbox and add it's object to
			// selectedLocations
			if (mLocationCheckboxList.size() > 0) {
				CheckBoxListItemView cell = mLocationCheckboxList.get(0);
				cell.setCheckedState(true);
				cell.toggleCheckMark();
				mFilterSettings.selectedLocations.add(cell.getFilterObject());
			}
		}
	}

	/**
	 * Unchecking may empty selectedTags, since no minimum is enforced here. Select-all is on only
	 * when the selection's size equals the number of tag rows.
	 */
	private void tagCheckboxLogic(CheckBoxListItemView v) {
		if (v.getFilterObject() != null) {
			if (v.isChecked()) {
				if (!mFilterSettings.selectedTags.contains(v.getFilterObject()))
					mFilterSettings.selectedTags.add(v.getFilterObject());
			} else if (mFilterSettings.selectedTags.contains(v.getFilterObject()))
				mFilterSettings.selectedTags.remove(v.getFilterObject());
			if (mFilterSettings.selectedTags.size() != mTagCheckboxList.size()) {
				mSelectAllTagCheckBox.setCheckedState(false);
				mSelectAllTagCheckBox.toggleCheckMark();
				mFilterSettings.selectAllTags = false;
			} else {
				mSelectAllTagCheckBox.setCheckedState(true);
				mSelectAllTagCheckBox.toggleCheckMark();
				mFilterSettings.selectAllTags = true;
			}
		}
	}

	/**
	 * Unlike locations, unchecking select-all leaves no tag selected.
	 */
	private void allTagCheckboxLogic(CheckBoxListItemView v) {
		mFilterSettings.selectAllTags = v.isChecked();
		if (v.isChecked()) {
			for (CheckBoxListItemView cell : mTagCheckboxList) {
				cell.setCheckedState(true);
				cell.toggleCheckMark();
				if (!mFilterSettings.selectedTags
						.contains(cell.getFilterObject()))
					mFilterSettings.selectedTags.add(cell.getFilterObject());
			}
		} else {
			for (CheckBoxListItemView cell : mTagCheckboxList) {
				cell.setCheckedState(false);
				cell.toggleCheckMark();
				mFilterSettings.selectedTags.remove(cell.getFilterObject());
			}
		}
	}

	/**
	 * Feed rows act as radio buttons. Selecting one adds it, then unselects and removes every
	 * other row, compared by object reference, so afterwards that feed is the only one selected.
	 */
	private void feedCheckboxLogic(CheckBoxListItemView v) {
		if (v.getFilterObject() != null) {
			if (v.getRadioState() == CheckBoxListItemView.RADIO_SELECTED) {
				if (!mFilterSettings.selectedFeeds.contains(v.getFilterObject()))
					mFilterSettings.selectedFeeds.add(v.getFilterObject());
				for (CheckBoxListItemView cell : mFeedCheckboxList) {
					if (v.getFilterObject() != cell.getFilterObject()) {
						cell.setRadioState(CheckBoxListItemView.RADIO_UNSELECTED);
						cell.toggleFeedRadioButton(CheckBoxListItemView.RADIO_UNSELECTED);
						mFilterSettings.selectedFeeds.remove(cell.getFilterObject());
					}
				}
			} else if (mFilterSettings.selectedFeeds.contains(v.getFilterObject()) && mFilterSettings.selectedFeeds.size() == 1){
				v.setRadioState(CheckBoxListItemView.RADIO_SELECTED);
				v.toggleFeedRadioButton(CheckBoxListItemView.RADIO_SELECTED);
				userAlertNotification();
			}
				
			// With a single feed row, selecting it makes the sizes equal at 1, so select-all turns
			// on too. With 3 rows, one selection gives 1 against 3 and turns it off.
			if (mFilterSettings.selectedFeeds.size() != mFeedCheckboxList
					.size()) {
				mSelectAllFeedCheckBox
						.setRadioState(CheckBoxListItemView.RADIO_UNSELECTED);
				mSelectAllFeedCheckBox
						.toggleFeedRadioButton(CheckBoxListItemView.RADIO_UNSELECTED);
				mFilterSettings.selectAllFeeds = false;
			} else {
				mSelectAllFeedCheckBox
						.setRadioState(CheckBoxListItemView.RADIO_SELECTED);
				mSelectAllFeedCheckBox
						.toggleFeedRadioButton(CheckBoxListItemView.RADIO_SELECTED);
				mFilterSettings.selectAllFeeds = true;
			}
		}
	}

	/**
	 * The select-all row's radio state decides the mode. Every row is drawn RADIO_SELECTED_ALL
	 * when on. When off, all rows are cleared and the first is selected so one feed always
	 * remains.
	 */
	private void allFeedCheckboxLogic(CheckBoxListItemView v) {
		if (v.getRadioState() == CheckBoxListItemView.RADIO_SELECTED)
			mFilterSettings.selectAllFeeds = true;
		else
			mFilterSettings.selectAllFeeds = false;
		if (mFilterSettings.selectAllFeeds) {
			for (CheckBoxListItemView cell : mFeedCheckboxList) {
				cell.setRadioState(CheckBoxListItemView.RADIO_SELECTED_ALL);
				cell.toggleFeedRadioButton(CheckBoxListItemView.RADIO_SELECTED_ALL);
				if (!mFilterSettings.selectedFeeds
						.contains(cell.getFilterObject()))
					mFilterSettings.selectedFeeds.add(cell.getFilterObject());

			}
		} else {
			for (CheckBoxListItemView cell : mFeedCheckboxList) {
				cell.setRadioState(CheckBoxListItemView.RADIO_UNSELECTED);
				cell.toggleFeedRadioButton(CheckBoxListItemView.RADIO_UNSELECTED);
				mFilterSettings.selectedFeeds.remove(cell.getFilterObject());
			}
			// Then we check the first checkbox and add it's object to
			// selectedFeeds
			if (mFeedCheckboxList.size() > 0) {
				CheckBoxListItemView cell = mFeedCheckboxList.get(0);
				cell.setRadioState(CheckBoxListItemView.RADIO_SELECTED);
				cell.toggleFeedRadioButton(CheckBoxListItemView.RADIO_SELECTED);
				mFilterSettings.selectedFeeds.add(cell.getFilterObject());
			}
		}
	}

	/**
	 * Visual feedback for a change the handlers refused. It plays the shake animation on the
	 * dialog's parent view and invalidates that view at the start and end of the animation.
	 */
	private void userAlertNotification() {
		// Shake the parent layout to signal the rejected change
		Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		findViewById(R.id.modal_controller_parent).startAnimation(shake);
		shake.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				findViewById(R.id.modal_controller_parent).invalidate();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.modal_controller_parent).invalidate();
			}
		});

	}

	/**
	 * Notifies the hosting context, if it implements OnFilterControlListener, before the
	 * superclass closes the dialog.
	 */
	@Override
	public void dismiss() {
		if (mContext instanceof FilterControl.OnFilterControlListener)
			((FilterControl.OnFilterControlListener) mContext)
					.filterControlDismissed();
		super.dismiss();
	}

	@Override
	public void cancel() {
		mFilterSettings.restoreSavedSettingsObject();
		super.cancel();
	}
}
