/*
 * Binds the database rows of one horizontal timeline row to fixed-height cells, sizing each cell
 * by its duration in seconds times a pixels-per-second scale. Padding fills the gaps between
 * items, so setPixelsPerSecond and setTimeInterval must be called before any binding, because
 * widths and gaps are computed from them. The initializer reads per-list flags and preferences
 * once to decide which user data (favorites, totals, votes, ratings, calendar and reminder data)
 * each cell carries. Favorite toggles are cached per cursor position in an int array that
 * swapCursor reallocates for every new cursor. The same array is updated by the favorite listener
 * attached in newView, so toggles persist when views are recycled.
 */
package com.obvavia.renegaderaces.gridsched;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.interfaces.IRefreshList;
import com.obvavia.renegaderaces.enums.DataListCellParams;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.EnumUtil;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataFlags;
import com.obvavia.renegaderaces.holders.FavoriteHolder;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.views.ListCellUserDataControlView;
import com.obvavia.renegaderaces.views.ListCellView;

// necessary class to represent each timeline row
public class GridSchedRowAdapter extends CursorAdapter {

	private DataType mDataType;
	/**
	 * Combined with mDataType to build the settings prefix that all feature flags are read under.
	 */
	private int mDataTypeIndex;
	private boolean mOnlyShowingFavorites;

	private boolean mFavoritesEnabled;
	private boolean mAverageRatingEnabled;
	/**
	 * Only affects cells when favorites are also enabled: getItemViewType ignores it otherwise,
	 * and newView only enables the total layout inside the favorites branch.
	 */
	private boolean mTotalFavoritesEnabled;
	private boolean mTotalVotesEnabled;
	private boolean mCalendarItemsEnabled;
	private boolean mRemindersEnabled;

	private IRefreshList mListRefresher;
	/**
	 * One entry per cursor position. New int arrays start at 0, so every row starts as
	 * STATE_UNKNOWN until bindView reads its Favorite column or the listener records a toggle.
	 */
	private int[] mFavStates;
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_FAVORITE = 1;
	private static final int STATE_NO_FAVORITE = 2;

	/**
	 * Side border color applied to every cell in newView; read once from the GridAxisTextColor
	 * setting.
	 */
	protected int mCellBorderColor;

	private String mSkinPath;
	private SeedPreferences mSettings;
	private String mSettingPrefix;

	/**
	 * Left edge of the grid in seconds; bindView uses it as the previous end time for the first
	 * item.
	 */
	protected int mStartTime;
	/**
	 * Right edge of the grid in seconds; bindView uses it only to pad the last item.
	 */
	protected int mEndTime;
	/**
	 * Scale used to turn second differences into pixel widths and paddings.
	 */
	protected float mPixelsPerSecond;

	public static final String DB_COL_ID = "_id";
	public static final String DB_COL_IMAGE = "Image";
	public static final String DB_COL_NAME = "Name";
	public static final String DB_COL_DESCRIPTION = "Description";
	public static final String DB_COL_LOCATION = "Location";
	public static final String DB_COL_START_DATE = "StartDate";
	public static final String DB_COL_END_DATE = "EndDate";
	public static final String DB_COL_FAV = "Favorite";
	public static final String DB_COL_AVG_RATING = "AverageRating";
	public static final String DB_COL_TOTAL_VOTES = "TotalVotes";
	public static final String DB_COL_TOTAL_FAVS = "TotalFavorites";
	public static final String DB_COL_VOTE = "Vote";
	public static final boolean IS_LOGGING = false;

	public GridSchedRowAdapter(Context context, SeedPreferences settings, String skinPath, int dataTypeIndex,
			IRefreshList listRefresher) {
		// Starts with no cursor and flag 0, so the adapter does no automatic requery; data arrives
		// only through swapCursor.
		super(context, null, 0);
		initDataListCursorAdapter(context, settings, skinPath, DataType.Event, dataTypeIndex, listRefresher);
	}

	protected void initDataListCursorAdapter(Context context, SeedPreferences settings, String skinPath, DataType dataType,
			int dataTypeIndex, IRefreshList listRefresher) {
		// The cursor is still null during construction, so this leaves the array null; swapCursor
		// allocates it.
		mFavStates = (getCursor() == null) ? null : new int[getCursor().getCount()];
		setSettings(settings);
		setSkinPath(skinPath);
		setDataType(dataType);
		setDataTypeIndex(dataTypeIndex);
		setListRefresher(listRefresher);
		// Every flag lookup below depends on this prefix, so it must be set after the data type
		// and index.
		setSettingPrefix(DataType.getSettingsPrefix(getDataType(), getDataTypeIndex()));

		setFavoritesEnabled(SeedPreferences.hasFlag(getSettingPrefix(), UserDataFlags.FavoritesEnabled));
		setTotalFavoritesEnabled(SeedPreferences.hasFlag(getSettingPrefix(), UserDataFlags.TotalFavoritesEnabled));
		setAverageRatingEnabled(SeedPreferences.hasFlag(getSettingPrefix(), UserDataFlags.AvgRatingEnabled));
		setTotalVotesEnabled(SeedPreferences.hasFlag(getSettingPrefix(), UserDataFlags.TotalVotesEnabled));
		// Calendar and reminder handling need both the list flag and the user preference, and the
		// preference defaults to on when never saved.
		setCalendarItemsEnabled(SeedPreferences.hasFlag(getSettingPrefix(), OptionSettingsFlags.CalendarItemsEnabled)
				&& getSettings().getBoolean("alerts_calendar", true));
		setRemindersEnabled(SeedPreferences.hasFlag(mSettingPrefix, OptionSettingsFlags.RemindersEnabled)
				&& getSettings().getBoolean("alerts_reminders", true));
		
		mCellBorderColor = ColorUtils.parseColorSetting(settings.getString("GridAxisTextColor", context.getString(R.string.gs_divider_color)));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// log has an empty body, so these calls produce no output.
		log("Binding view for item at position " + cursor.getPosition() + " cursor count " + cursor.getCount());
		ListCellView cell;

		try {
			cell = (ListCellView) view;
		} catch (ClassCastException e) {
			// can hit weird bug where it comes through w/ an empty row like
			// undefined
			e.printStackTrace();
			// Skipping the bind leaves the recycled view showing whatever it held before.
			return;
		}

		// these values have set padding amounts
		int position = cursor.getPosition();
		// Only the last item gets trailing padding out to the grid's end time.
		boolean isLast = position == cursor.getCount() - 1;

		int startSeconds = 0;
		int endSeconds = 0;
		int prevEndSeconds = 0;
		int startPadding = 0;
		int endPadding = 0;
		
		int colIndex = cursor.getColumnIndex(DB_COL_START_DATE);
		// A missing date column leaves the value at 0 seconds.
		if (colIndex != -1)
			startSeconds = cursor.getInt(colIndex);

		colIndex = cursor.getColumnIndex(DB_COL_END_DATE);
		if (colIndex != -1)
			endSeconds = cursor.getInt(colIndex);

		// moves to previous item
		if (position != 0) {
			// Briefly steps back to read the previous item's end time. The cursor must be moved
			// forward again, because populateImageAndInfo and all later reads use the current row.
			cursor.moveToPrevious();
			colIndex = cursor.getColumnIndex(DB_COL_END_DATE);
			if (colIndex != -1)
				prevEndSeconds = cursor.getInt(colIndex);
			
			// move back to next
			cursor.moveToNext();

		} else {
			// position is 0, so previous end is start time of grid
			prevEndSeconds = mStartTime;
		}
		
		// current seconds is >= previous seconds
		if (startSeconds >= prevEndSeconds) {
			// Overlapping items, whose start is before the previous end, get no gap. Example:
			// previous end 3600, start 4200, scale 0.05 gives round(600 × 0.05) = 30 px of leading
			// padding.
			startPadding = Math.round((startSeconds - prevEndSeconds) * mPixelsPerSecond);
		}

		if (isLast) {
			// padding exists depending on how long from end of this item to end of grid
			endPadding = Math.round((mEndTime - endSeconds) * mPixelsPerSecond);
		}

		// could be 0 or bigger
		cell.setPadding(startPadding, 0, endPadding, 0);

		// The layout width includes both paddings so the cell's content stays at its true
		// duration. Example: start 4200, end 6000 at 0.05 gives 90 px, so with 30 px of leading
		// padding the cell is 120 px wide.
		int actualWidth = Math.round( (endSeconds - startSeconds) * mPixelsPerSecond);
		cell.setLayoutParams(new AbsListView.LayoutParams(startPadding + actualWidth + endPadding, AbsListView.LayoutParams.WRAP_CONTENT));

		cell.populateImageAndInfo(cursor);

		// add total votes, ratings etc.
		int index;
		// Only cells built in newView with a user data control take this path, and that control
		// exists only when favorites, votes or ratings are enabled.
		if (cell.hasUserData()) {
			ListCellUserDataControlView userData = cell.getUserData();
			if (isFavoritesEnabled()) {
				log("Adding favoriting info for item at position " + cursor.getPosition());
				FavoriteHolder tagHolder = new FavoriteHolder();

				// add fav id
				tagHolder.id = cursor.getInt(cursor.getColumnIndexOrThrow(DB_COL_ID));
				userData.setDataID(tagHolder.id);

				// add start time only if using reminders or calendar
				if (isRemindersEnabled() || isCalendarItemsEnabled()) {
					index = cursor.getColumnIndex(DB_COL_START_DATE);
					if (index != -1)
						tagHolder.startTime = startSeconds * 1000L;
				}

				// add rest of calendar items if enabled
				if (isCalendarItemsEnabled()) {
					index = cursor.getColumnIndex(DB_COL_END_DATE);
					if (index != -1)
						tagHolder.endTime = endSeconds * 1000L;

					index = cursor.getColumnIndex(DB_COL_NAME);
					if (index != -1)
						tagHolder.name = cursor.getString(index);

					index = cursor.getColumnIndex(DB_COL_DESCRIPTION);
					if (index != -1)
						tagHolder.description = cursor.getString(index);

					index = cursor.getColumnIndex(DB_COL_LOCATION);
					if (index != -1)
						tagHolder.location = cursor.getString(index);
				}

				// The position indexes mFavStates and is read back by the favorite listener in
				// newView.
				tagHolder.position = cursor.getPosition();

				// see if in favorites mapping array
				switch (mFavStates[tagHolder.position]) {
				case STATE_FAVORITE:
					tagHolder.isFavorited = true;
					break;
				case STATE_NO_FAVORITE:
					tagHolder.isFavorited = false;
					break;
				default:
					// not set yet, so check the cursor itself
					index = cursor.getColumnIndex(DB_COL_FAV);
					// A cached state takes priority over the cursor, so a toggle made since the
					// cursor was loaded survives rebinding. A missing Favorite column counts as
					// not favorited.
					if (index != -1 && cursor.getInt(index) == 1) {
						// set state as favorite
						mFavStates[tagHolder.position] = STATE_FAVORITE;
						tagHolder.isFavorited = true;
					} else {
						// set state as not favorite
						mFavStates[tagHolder.position] = STATE_NO_FAVORITE;
						tagHolder.isFavorited = false;
					}
				}

				// now set isFavorited
				userData.setFavorited(tagHolder.isFavorited);

				// The favorite listener reads this holder back, so it always acts on the row most
				// recently bound to this recycled view.
				userData.setTag(tagHolder);
			}

			if (isTotalFavoritesEnabled()) {
				log("Adding total favorites info for item at position " + cursor.getPosition());
				int totalFavorites = cursor.getInt(cursor.getColumnIndex(DB_COL_TOTAL_FAVS));

				// increase count if favorited
				if (userData.isFavorited()) {
					// Adds one to the stored total when this row is favorited, so the shown count
					// includes this user's favorite.
					totalFavorites++;
				}

				userData.setFavoriteTotal(totalFavorites);
			}

			if (isTotalVotesEnabled()) {
				log("Adding total votes info for item at position " + cursor.getPosition());
				int totalVotes = cursor.getInt(cursor.getColumnIndex(DB_COL_TOTAL_VOTES));
				boolean voted = false;
				index = cursor.getColumnIndex(DB_COL_VOTE);
				if (index != -1)
					voted = cursor.getInt(index) == 1;

				// Adds one to the stored total when the Vote column marks this row as voted; a
				// missing Vote column counts as not voted.
				if (voted) {
					// increase count
					totalVotes++;
				}

				userData.setVoteTotal(totalVotes);
			}

			if (isAverageRatingEnabled()) {
				log("Adding total ratings info for item at position " + cursor.getPosition());
				float rating = cursor.getFloat(cursor.getColumnIndex(DB_COL_AVG_RATING));
				userData.setAvgRating(rating);
			}

		}

	}

	@Override
	public View newView(final Context context, Cursor cursor, ViewGroup parent) {

		// get width
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		// The display metrics are filled here but not read anywhere else in this method.
		wm.getDefaultDisplay().getMetrics(dm);

		// create image/text view
		final ListCellView cell = new ListCellView(context, getSettings(), getSkinPath(), getDataType(), getDataTypeIndex());
		
		// disable header, disable gutter padding by setting margins to 0, set side border color
		cell.disableHeader();
		cell.disableGutter();
		cell.setMarginsForList(0);
		cell.setSideBorderColor(mCellBorderColor);

		// disable all clicks
		cell.setEnabled(false);
		// Cells are display-only; together with isEnabled returning false, rows never take clicks
		// or focus.
		cell.setClickable(false);
		cell.setFocusable(false);

		final int position = cursor.getPosition();

		// The type flags decide which optional layouts are built into this view. The list reuses a
		// view only for items with the same type, so a view built here always matches the rows it
		// is later bound to.
		final int viewType = getItemViewType(position);
		log("Creating NEW view of type " + viewType);
		if (isFavoritesEnabled() || isTotalVotesEnabled() || isAverageRatingEnabled()) {
			final ListCellUserDataControlView userData = new ListCellUserDataControlView(context, getSettings(), mSkinPath, getDataType(),
					getDataTypeIndex());

			// Enable user data
			if (isFavoritesEnabled()) {
				// set bookmark for events only
				if (getDataType() == DataType.Event)
					userData.setBookmark(true);

				userData.enableFavoritesLayout();

				userData.setOnFavoriteChangeListener(new ListCellUserDataControlView.OnFavoriteChangeListener() {

					// The tag holds the row bound most recently, not the row present at creation,
					// because bindView replaces it on every bind.
					@Override
					public void onFavoriteChanged(boolean isFavorite) {
						// Update the object holder (the tag)
						FavoriteHolder tag = (FavoriteHolder) userData.getTag();
						// holder's fav is old value, need to update it
						tag.isFavorited = isFavorite;

						// Records the new state under the row's position so later rebinds show it
						// without rereading the cursor.
						if (isFavorite) {
							// update favs list as favorite
							mFavStates[tag.position] = STATE_FAVORITE;

							// add reminders
							SeedUtils.setReminder(context, getSettings(), tag, getDataType(), getDataTypeIndex());
						} else {
							// update favs list as not favorite
							mFavStates[tag.position] = STATE_NO_FAVORITE;

							// remove reminders
							SeedUtils.removeReminder(context, getSettings(), tag, getDataType(), getDataTypeIndex());

							// if this list is only showing favorites, it will remove item
							if (getListRefresher() != null)
								getListRefresher().refreshList();
						}
					}
				});

				// Each optional layout is enabled only when its flag is set in the type, which
				// getItemViewType sets only for a positive count.
				if (EnumUtil.hasFlag(viewType, DataListCellParams.showTotalFavorites))
					userData.enableFavoritesTotal();
			}
			if (EnumUtil.hasFlag(viewType, DataListCellParams.showAvgRating))
				userData.enableRatingsLayout();

			if (EnumUtil.hasFlag(viewType, DataListCellParams.showVotes))
				userData.enableVotesLayout();

			// add user data to cell
			cell.addUserData(userData);
		}

		return cell;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// disabled
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// disabled, individual cells aren't clickable
		return false;
	}

	@Override
	public int getViewTypeCount() {
		// view types are bit flag combinations, so allow plenty
		return 1000;
	}

	@Override
	public int getItemViewType(int position) {
		// CursorAdapter.getItem moves the shared cursor to this position before returning it.
		Cursor itemCursor = (Cursor) getItem(position);
		return getItemViewType(itemCursor);
	}

	private int getItemViewType(Cursor itemCursor) {
		// Starts at 0, so when no feature applies all rows share the plain type 0.
		int viewType = 0;

		if (itemCursor != null) {
			int count;
			int index;

			// total favorites only count when favoriting is allowed
			if (isFavoritesEnabled() && isTotalFavoritesEnabled()) {
				index = itemCursor.getColumnIndex(DB_COL_TOTAL_FAVS);
				if (index != -1) {
					count = itemCursor.getInt(index);
					// A zero or negative count, or a missing column, leaves that flag unset and
					// the layout unbuilt.
					if (count > 0)
						viewType |= DataListCellParams.showTotalFavorites.toInt();
				}
			}

			if (isAverageRatingEnabled()) {
				index = itemCursor.getColumnIndex(DB_COL_AVG_RATING);
				if (index != -1) {
					// The average rating column is read as an int here, so a rating below 1 counts
					// as zero and hides the rating layout.
					count = itemCursor.getInt(index);
					if (count > 0)
						viewType |= DataListCellParams.showAvgRating.toInt();
				}
			}

			if (isTotalVotesEnabled()) {
				index = itemCursor.getColumnIndex(DB_COL_TOTAL_VOTES);
				if (index != -1) {
					count = itemCursor.getInt(index);
					if (count > 0)
						viewType |= DataListCellParams.showVotes.toInt();
				}
			}
		}

		return viewType;
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// reset the mapping array to new cursor
		if (isFavoritesEnabled()) {
			// Positions index the cached favorite states, so a new cursor needs a fresh array with
			// every entry unknown. A null cursor leaves the array null.
			mFavStates = (cursor == null) ? null : new int[cursor.getCount()];
		}

		// The superclass returns the previous cursor and does not close it.
		return super.swapCursor(cursor);
	}

	public static void log(String msg) {
	}

	public String getSkinPath() {
		return mSkinPath;
	}

	protected void setSkinPath(String skinPath) {
		this.mSkinPath = skinPath;
	}

	public SeedPreferences getSettings() {
		return mSettings;
	}

	public void setSettings(SeedPreferences settings) {
		this.mSettings = settings;
	}

	public String getSettingPrefix() {
		return mSettingPrefix;
	}

	protected void setSettingPrefix(String settingPrefix) {
		this.mSettingPrefix = settingPrefix;
	}

	public DataType getDataType() {
		return mDataType;
	}

	protected void setDataType(DataType dataType) {
		this.mDataType = dataType;
	}

	public int getDataTypeIndex() {
		return mDataTypeIndex;
	}

	protected void setDataTypeIndex(int listNumber) {
		this.mDataTypeIndex = listNumber;
	}

	public IRefreshList getListRefresher() {
		return mListRefresher;
	}

	public void setListRefresher(IRefreshList listRefresher) {
		this.mListRefresher = listRefresher;
	}

	public boolean isFavoritesEnabled() {
		return mFavoritesEnabled;
	}

	protected void setFavoritesEnabled(boolean favoritesEnabled) {
		this.mFavoritesEnabled = favoritesEnabled;
	}

	public boolean isTotalFavoritesEnabled() {
		return mTotalFavoritesEnabled;
	}

	protected void setTotalFavoritesEnabled(boolean totalFavoritesEnabled) {
		this.mTotalFavoritesEnabled = totalFavoritesEnabled;
	}

	public boolean isAverageRatingEnabled() {
		return mAverageRatingEnabled;
	}

	protected void setAverageRatingEnabled(boolean averageRatingEnabled) {
		this.mAverageRatingEnabled = averageRatingEnabled;
	}

	public boolean isTotalVotesEnabled() {
		return mTotalVotesEnabled;
	}

	protected void setTotalVotesEnabled(boolean totalVotesEnabled) {
		this.mTotalVotesEnabled = totalVotesEnabled;
	}

	public boolean isCalendarItemsEnabled() {
		return mCalendarItemsEnabled;
	}

	protected void setCalendarItemsEnabled(boolean calendarItemsEnabled) {
		this.mCalendarItemsEnabled = calendarItemsEnabled;
	}

	public boolean isRemindersEnabled() {
		return mRemindersEnabled;
	}

	protected void setRemindersEnabled(boolean remindersEnabled) {
		this.mRemindersEnabled = remindersEnabled;
	}

	public boolean isOnlyShowingFavorites() {
		return mOnlyShowingFavorites;
	}

	public void setOnlyShowingFavorites(boolean onlyShowingFavorites) {
		this.mOnlyShowingFavorites = onlyShowingFavorites;
	}

	/**
	 * The value is multiplied by seconds to give pixels.
	 */
	public void setPixelsPerSecond(float pixelsPerSecond) {
		// provides a way to measure how many Pixels = to a second
		mPixelsPerSecond = pixelsPerSecond;
	}

	public float getPixelsPerSecond() {
		return mPixelsPerSecond;
	}

	/**
	 * Both bounds are in seconds, the same unit as the StartDate and EndDate columns, so bindView
	 * can subtract them directly.
	 */
	public void setTimeInterval(int startTime, int endTime) {
		mStartTime = startTime;
		mEndTime = endTime;
	}

	public int getStartTime() {
		return mStartTime;
	}

	public int getEndTime() {
		return mEndTime;
	}

	
}
