/*
 * Turns the rows of a database cursor into ListCellView rows for one configured data list, with
 * optional section headers, a time gutter, and favorite, vote and rating controls. Flags read from
 * SeedPreferences at construction decide which of these features are on. getItemViewType turns
 * each row's data into a flag mask; newView builds a matching layout once per mask, and bindView
 * fills a recycled view with the current row's values. A per-position favorite-state array,
 * resized by swapCursor, is shared by bindView and the favorite listener made in newView. Headers
 * and gutters compare each row with the one before it by moving the shared cursor away and back.
 */
package com.obvavia.renegaderaces.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obvavia.renegaderaces.activities.interfaces.IRefreshList;
import com.obvavia.renegaderaces.controllers.ListViewHeaderControl;
import com.obvavia.renegaderaces.enums.DataListCellParams;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.EnumUtil;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataFlags;
import com.obvavia.renegaderaces.holders.FavoriteHolder;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;
import com.obvavia.renegaderaces.views.ListCellUserDataControlView;
import com.obvavia.renegaderaces.views.ListCellView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DataListCursorAdapter extends CursorAdapter {
    /**
     * Column names the bound cursor is expected to carry; start and end dates are in seconds, and
     * each read below first checks getColumnIndex for -1 unless it uses getColumnIndexOrThrow.
     */
    public static final String DB_COL_ID = "_id";
    public static final String DB_COL_NAME = "Name";
    public static final String DB_COL_DESCRIPTION = "Description";
    public static final String DB_COL_AVG_RATING = "AverageRating";
    public static final String DB_COL_TOTAL_VOTES = "TotalVotes";
    public static final String DB_COL_IMAGE = "Image";
    public static final String DB_COL_FAV = "Favorite";
    public static final String DB_COL_TOTAL_FAVS = "TotalFavorites";
    public static final String DB_COL_START_DATE = "StartDate";
    public static final String DB_COL_END_DATE = "EndDate";
    public static final String DB_COL_LOCATION = "Location";
    public static final String DB_COL_VOTE = "Vote";
    /**
     * States kept per cursor position in mFavStates; STATE_UNKNOWN is 0, the default of a new int
     * array, so a freshly sized array makes every row read its Favorite column the first time it
     * is bound.
     */
    private static final int STATE_UNKNOWN = 0, STATE_FAVORITE = 1,
            STATE_NO_FAVORITE = 2;
    public final static boolean IS_LOGGING = false;

    public static void log(String logText) {
    }

    /**
     * Passes a null cursor to the superclass; the real cursor arrives later through swapCursor,
     * which also sizes the favorite-state array.
     */
    public DataListCursorAdapter(Context context, SeedPreferences settings,
            String skinPath, DataType dataType, int listNumber, long instanceID) {
        super(context, null, 0);
        initDataListCursorAdapter(context, settings, skinPath, dataType,
                listNumber, instanceID);
    }

    private boolean mShowHeaders = false;
    private String mHeaderColumnName = null;
    private DataType mDataType;
    private int mDataTypeIndex;
    private long mInstanceID;
    private boolean mTotalFavoritesEnabled, mAverageRatingEnabled,
            mTotalVotesEnabled, mFavoritesEnabled, mGutterEnabled,
            mAltCellBacksEnabled, mCalendarItemsEnabled, mRemindersEnabled,
            mOnlyShowingFavorites;
    /**
     * One entry per cursor position holding STATE_UNKNOWN, STATE_FAVORITE or STATE_NO_FAVORITE; it
     * is only indexed when favorites are enabled, and swapCursor only allocates it in that case.
     */
    private int[] mFavStates;
    /**
     * When set, the first row gets top padding equal to this control's height in bindView.
     */
    private ListViewHeaderControl mContentHeaderControl;
    private IRefreshList mListRefresher;
    private String mSettingPrefix, mSkinPath;
    private SeedPreferences mSettings;

    /**
     * The order matters: settings must be stored before setInstanceID, which may read the selected
     * instance from them, and data type and index must be set before the settings prefix is built
     * from them. Every feature flag is then read under that prefix.
     */
    protected void initDataListCursorAdapter(Context context,
            SeedPreferences settings, String skinPath, DataType dataType,
            int listNumber, long instanceID) {
        // Called from the constructor the cursor is still null, so the array stays null until
        // swapCursor sizes it for real data.
        mFavStates = getCursor() == null ? null : new int[getCursor()
                .getCount()];
        setSettings(settings);
        setSkinPath(skinPath);
        setDataType(dataType);
        setDataTypeIndex(listNumber);
        setInstanceID(instanceID);
        setSettingPrefix(DataType.getSettingsPrefix(getDataType(),
                getDataTypeIndex()));
        setFavoritesEnabled(SeedPreferences.hasFlag(getSettingPrefix(),
                UserDataFlags.FavoritesEnabled));
        setTotalFavoritesEnabled(SeedPreferences.hasFlag(getSettingPrefix(),
                UserDataFlags.TotalFavoritesEnabled));
        setAverageRatingEnabled(SeedPreferences.hasFlag(getSettingPrefix(),
                UserDataFlags.AvgRatingEnabled));
        setTotalVotesEnabled(SeedPreferences.hasFlag(getSettingPrefix(),
                UserDataFlags.TotalVotesEnabled));
        // Calendar items need both the list's CalendarItemsEnabled flag and the user's
        // "alerts_calendar" preference, which counts as on when it was never stored; reminders
        // follow the same pattern with "alerts_reminders".
        setCalendarItemsEnabled(SeedPreferences.hasFlag(getSettingPrefix(),
                OptionSettingsFlags.CalendarItemsEnabled)
                && getSettings().getBoolean("alerts_calendar", true));
        setRemindersEnabled(SeedPreferences.hasFlag(mSettingPrefix,
                OptionSettingsFlags.RemindersEnabled)
                && getSettings().getBoolean("alerts_reminders", true));
    }

    /**
     * Fills a view from the row the cursor is positioned on. The steps run in a fixed order:
     * padding, image and info, header, user data, then gutter. The header and gutter steps move
     * the cursor to the previous row and back, so later steps still read the current row.
     */
    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        log("Binding view for item at position " + cursor.getPosition()
                + " cusor count " + cursor.getCount());
        ListCellView cellView;
        // A view that is not a ListCellView is left unbound and the stack trace is printed.
        try {
            cellView = (ListCellView) view;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return;
        }

        // Views are recycled, so padding is reset to zero on every other row; otherwise a view
        // first used as row 0 would keep the header's padding when reused further down.
        if (mContentHeaderControl != null && cursor.isFirst()) {
            view.setPadding(0, mContentHeaderControl.getHeight(), 0, 0);
        } else {
            view.setPadding(0, 0, 0, 0);
        }

        cellView.populateImageAndInfo(cursor);

        // The header text is always stored, but it is only shown when it differs from the previous
        // row's text. A first row with an empty title never shows a header.
        if (isShowingHeaders() && cellView.isHeadersEnabled()) {
            String headerTitle = getHeaderDataFromCursor(cursor);
            cellView.setHeaderString(headerTitle);
            if (cursor.isFirst() && TextUtils.isEmpty(headerTitle)) {
                cellView.disableHeader();
            } else {
                String previousHeader = null;
                // On the first row moveToPrevious fails and the previous header stays null. In
                // both cases the following moveToNext puts the cursor back on this row.
                if (cursor.moveToPrevious()) {
                    previousHeader = getHeaderDataFromCursor(cursor);
                } // else null
                cursor.moveToNext();
                // Example: previous "Saturday", current "Sunday" shows "Sunday"; previous
                // "Saturday", current "Saturday" hides it; no previous row and a non-empty title
                // shows it.
                if (previousHeader != null
                        && !previousHeader.equals(headerTitle)) {
                    cellView.setHeaderText(headerTitle);
                } else if (previousHeader != null
                        && previousHeader.equals(headerTitle)) {
                    cellView.disableHeader();
                } else if (!TextUtils.isEmpty(headerTitle)) {
                    cellView.setHeaderText(headerTitle);
                } else {
                    cellView.disableHeader();
                }
            }
        }

        if (cellView.hasUserData()) {
            ListCellUserDataControlView userdata = cellView.getUserData();
            if (isFavoritesEnabled()) {
                log("Adding favoriting info for item at position "
                        + cursor.getPosition());
                // The holder collects what the favorite listener and the reminder utilities need,
                // and is attached to the user-data view as its tag at the end of this block.
                FavoriteHolder favHolder = new FavoriteHolder();
                // getColumnIndexOrThrow throws if the cursor has no _id column, unlike the
                // optional columns read below.
                favHolder.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                userdata.setDataID(favHolder.id);
                // Start time is converted from seconds to milliseconds, e.g. a stored 90 becomes
                // 90000; if a column is missing its holder field keeps its default.
                if (isRemindersEnabled() || isCalendarItemsEnabled()) {
                    int columnIndex = cursor.getColumnIndex(DB_COL_START_DATE);
                    if (columnIndex != -1)
                        favHolder.startTime = cursor.getLong(columnIndex) * 1000;
                }
                if (isCalendarItemsEnabled()) {
                    int columnIndex = cursor.getColumnIndex(DB_COL_END_DATE);
                    if (columnIndex != -1)
                        favHolder.endTime = cursor.getLong(columnIndex) * 1000;
                    columnIndex = cursor.getColumnIndex(DB_COL_NAME);
                    if (columnIndex != -1)
                        favHolder.name = cursor.getString(columnIndex);
                    columnIndex = cursor.getColumnIndex(DB_COL_DESCRIPTION);
                    if (columnIndex != -1)
                        favHolder.description = cursor.getString(columnIndex);
                    columnIndex = cursor.getColumnIndex(DB_COL_LOCATION);
                    if (columnIndex != -1)
                        favHolder.location = cursor.getString(columnIndex);
                }
                // The cursor position indexes mFavStates, which swapCursor sized to this cursor's
                // row count.
                favHolder.position = cursor.getPosition();

                // A cached state wins over the cursor, so a toggle recorded by the listener in
                // newView still shows when the row is rebound before the data reloads. Only an
                // unknown state falls back to the Favorite column, where 1 means favorited, and
                // the result is cached.
                switch (mFavStates[favHolder.position]) {
                case STATE_FAVORITE:
                    favHolder.isFavorited = true;
                    break;
                case STATE_NO_FAVORITE:
                    favHolder.isFavorited = false;
                    break;
                case STATE_UNKNOWN:
                default:
                    int columnIndex = cursor.getColumnIndex(DB_COL_FAV);
                    if (columnIndex != -1
                            && cursor.getInt(columnIndex) == 1) {
                        mFavStates[favHolder.position] = STATE_FAVORITE;
                        favHolder.isFavorited = true;
                    } else {
                        mFavStates[favHolder.position] = STATE_NO_FAVORITE;
                        favHolder.isFavorited = false;
                    }
                    break;
                }
                userdata.setFavorited(favHolder.isFavorited);

                // The listener built in newView reads this tag to learn which row and which
                // reminder data a toggle applies to.
                userdata.setTag(favHolder);
            }

            if (isTotalFavoritesEnabled()) {
                log("Adding total favorites info for item at position "
                        + cursor.getPosition());
                // The user's own favorite is added to the stored count, e.g. a stored 4 with the
                // row favorited shows 5.
                int totalFavorites = cursor.getInt(cursor
                        .getColumnIndex(DB_COL_TOTAL_FAVS));
                if (userdata.isFavorited())
                    totalFavorites++;
                userdata.setFavoriteTotal(totalFavorites);
            }

            if (isTotalVotesEnabled()) {
                log("Adding total votes info for item at position "
                        + cursor.getPosition());
                // A Vote value of 1 adds the user's vote to the stored total, e.g. 7 becomes 8;
                // without a Vote column the total is shown unchanged.
                int totalVotes = cursor.getInt(cursor
                        .getColumnIndex(DB_COL_TOTAL_VOTES));
                int voteIndex = cursor.getColumnIndex(DB_COL_VOTE);
                if (voteIndex != -1) {
                    boolean isVotedFor = (cursor.getInt(voteIndex) == 1);
                    if (isVotedFor) {
                        totalVotes++;
                    }
                }
                userdata.setVoteTotal(totalVotes);
            }

            if (isAverageRatingEnabled()) {
                log("Adding total ratings info for item at position "
                        + cursor.getPosition());
                float avgRating = cursor.getFloat(cursor
                        .getColumnIndex("AverageRating"));
                userdata.setAvgRating(avgRating);
            }
        }

        // The gutter shows a start time only where it changes from the previous row. A row with no
        // StartDate column or a start of zero or less gets no gutter. The first row always gets
        // one, as does a row whose previous start is zero or less.
        if (isGutterEnabled() && cellView.isGutterEnabled()) {
            boolean populateGutterData = false;
            int startDateIndex = cursor.getColumnIndex("StartDate");
            if (startDateIndex != -1) {
                long startDateLong = cursor.getLong(startDateIndex);
                if (startDateLong > 0) {
                    int position = cursor.getPosition();
                    if (position == 0) {
                        populateGutterData = true;
                    } else {
                        // Moves to the previous row to read its start, then straight back so the
                        // gutter code below reads the current row.
                        cursor.moveToPosition(position - 1);
                        long lastStartDate = cursor.getLong(startDateIndex);
                        cursor.moveToPosition(position);
                        if (lastStartDate > 0) {
                            // The format is read per instance, under a key like
                            // "GutterDatesFormat" followed by the instance ID, and is empty when
                            // none was stored.
                            String customGutterFormat = getSettings()
                                    .getString(
                                            String.format(
                                                    "GutterDatesFormat%1$s",
                                                    mInstanceID), "");
                            // With a custom format, rows are compared by their formatted text.
                            // With the pattern "EEE", for example, two rows on the same weekday
                            // give equal strings, so only the first shows a gutter.
                            if (!StringUtils.isNullOrEmpty(customGutterFormat)) {
                                SimpleDateFormat formatter = new SimpleDateFormat(
                                        customGutterFormat);
                                TimeZone tz = SeedUtils
                                        .getTimeZoneFromCursor(cursor);
                                formatter.setTimeZone(tz);
                                String gutterLineOneString = formatter
                                        .format(startDateLong * 1000);
                                String lastGutterLineOneString = formatter
                                        .format(lastStartDate * 1000);
                                if (!gutterLineOneString
                                        .equals(lastGutterLineOneString)) {
                                    populateGutterData = true;
                                } else {
                                    populateGutterData = false;
                                }
                            } else {
                                // Without a custom format the raw seconds are compared, so only
                                // rows with identical start times share a gutter.
                                if (lastStartDate != startDateLong) {
                                    populateGutterData = true;
                                } else {
                                    populateGutterData = false;
                                }
                            }
                        } else {
                            populateGutterData = true;
                        }
                    }
                }
            }

            if (populateGutterData) {
                log("Adding gutter info for item at position "
                        + cursor.getPosition());
                int columnIndex = cursor.getColumnIndex(DB_COL_START_DATE);
                long startDateLong = cursor.getLong(columnIndex);
                Date startDate = new Date(startDateLong * 1000);
                // The time zone comes from SeedUtils for the current row and is applied to every
                // formatter, so the times are shown in that zone.
                TimeZone tz = SeedUtils.getTimeZoneFromCursor(cursor);
                if (columnIndex != -1) {
                    String gutterLineOneString = "";
                    String gutterLineTwoString = "";
                    String customGutterFormat = getSettings()
                            .getString(String.format("GutterDatesFormat%1$s", mInstanceID),
                                    "");
                    // A custom format fills only line one. The default splits the time over two
                    // lines, e.g. "9:30" and "PM", with the marker upper-cased.
                    if (!StringUtils.isNullOrEmpty(customGutterFormat)) {
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                customGutterFormat);
                        formatter.setTimeZone(tz);
                        String dateString = formatter.format(startDate);
                        gutterLineOneString = dateString;
                    } else {
                        SimpleDateFormat formatter = new SimpleDateFormat("h:mm");
                        formatter.setTimeZone(tz);
                        String dateString = formatter.format(startDate);
                        gutterLineOneString = dateString;

                        formatter = new SimpleDateFormat("a");
                        formatter.setTimeZone(tz);
                        dateString = formatter.format(startDate).toUpperCase();
                        gutterLineTwoString = dateString;
                    }
                    cellView.setGutterInfo(gutterLineOneString,
                            gutterLineTwoString);
                } else {
                    cellView.hideGutterInfo();
                }
            } else {
                cellView.hideGutterInfo();
            }
        }
    }

    /**
     * Builds a new cell whose layout follows the flag mask from getItemViewType. Because the list
     * only reuses a view for rows of the same view type, choices made here once, such as header,
     * totals, rating and votes, stay correct when bindView refills the view for another row.
     */
    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(metrics);

        ListCellView cellView = new ListCellView(context, getSettings(),
                getSkinPath(), getDataType(), getDataTypeIndex());
        cellView.setMarginsForList();
        // getItemViewType moves the adapter's cursor to this position through getItem.
        int type = getItemViewType(cursor.getPosition());
        log("Creating NEW view of type " + type);
        if (isShowingHeaders()
                && EnumUtil.hasFlag(type, DataListCellParams.showHeader)) {
            cellView.enableHeader();
        } else {
            cellView.disableHeader();
        }

        if (isGutterEnabled()) {
            cellView.enableGutter();
        } else {
            cellView.disableGutter();
        }

        // add user data if it's supposed to be shown
        if (isFavoritesEnabled() || isTotalVotesEnabled()
                || isAverageRatingEnabled()) {
            // The user-data control is only built when favorites, votes or ratings are on;
            // bindView then checks hasUserData before filling it.
            final ListCellUserDataControlView userdata = new ListCellUserDataControlView(
                    context, getSettings(), getSkinPath(), getDataType(),
                    getDataTypeIndex());
            if (isFavoritesEnabled()) {
                // Event lists show the favorite control in bookmark form.
                if (getDataType() == DataType.Event) {
                    userdata.setBookmark(true);
                }

                userdata.enableFavoritesLayout();

                // Runs when the user toggles the favorite. It updates the holder that bindView
                // attached as the tag, records the new state in mFavStates so rebinding keeps it,
                // and sets or removes the reminder for the row.
                userdata.setOnFavoriteChangeListener(new ListCellUserDataControlView.OnFavoriteChangeListener() {
                    @Override
                    public void onFavoriteChanged(boolean isFavorited) {
                        FavoriteHolder favHolder = (FavoriteHolder) userdata
                                .getTag();
                        favHolder.isFavorited = isFavorited;
                        if (isFavorited) {
                            // The position stored by bindView indexes the state array for the
                            // current cursor.
                            mFavStates[favHolder.position] = STATE_FAVORITE;
                            SeedUtils.setReminder(context, getSettings(),
                                    favHolder, getDataType(), getDataTypeIndex());

                        } else {
                            mFavStates[favHolder.position] = STATE_NO_FAVORITE;
                            SeedUtils.removeReminder(context, getSettings(),
                                    favHolder, getDataType(), getDataTypeIndex());

                            // If the list is only showing favorites, it needs
                            // to be refreshed
                            if (getListRefresher() != null
                                    && isOnlyShowingFavorites()) {
                                getListRefresher().refreshList();
                            }
                        }
                    }
                });

                // The total-favorites layout is only enabled when the mask says this row has a
                // positive stored count.
                if (EnumUtil.hasFlag(type, DataListCellParams.showTotalFavorites)) {
                    userdata.enableFavoritesTotal();
                }
            }
            if (EnumUtil.hasFlag(type, DataListCellParams.showAvgRating)) {
                userdata.enableRatingsLayout();
            }
            if (EnumUtil.hasFlag(type, DataListCellParams.showVotes)) {
                userdata.enableVotesLayout();
            }
            cellView.addUserData(userdata);
        }
        return cellView;
    }

    @Override
    public int getViewTypeCount() {
        int count = 1;
        for (DataListCellParams value : DataListCellParams.values()) {
            count = count + value.toInt();
        }
        return 1000;
    }

    /**
     * getItem on a CursorAdapter positions the shared cursor at the requested row and returns it,
     * so the private overload reads that row.
     */
    @Override
    public int getItemViewType(int position) {
        Cursor itemCursor = (Cursor) getItem(position);
        return getItemViewType(itemCursor);
    }

    /**
     * Builds a bit mask from DataListCellParams. Totals, rating and votes are flagged only when
     * enabled and their column holds a value above zero; the header is flagged when the title
     * differs from the previous row's; the gutter flag depends only on the setting. With no cursor
     * the mask is 0.
     */
    private int getItemViewType(Cursor itemCursor) {
        int type = 0;
        if (itemCursor != null) {
            int position = itemCursor.getPosition();
            if (isFavoritesEnabled() && isTotalFavoritesEnabled()) {
                int columnIndex = itemCursor
                        .getColumnIndex(DB_COL_TOTAL_FAVS);
                if (columnIndex != -1) {
                    int totalFavorites = itemCursor.getInt(columnIndex);
                    if (totalFavorites > 0)
                        type |= DataListCellParams.showTotalFavorites.toInt();
                }
            }
            if (isAverageRatingEnabled()) {
                int columnIndex = itemCursor
                        .getColumnIndex(DB_COL_AVG_RATING);
                if (columnIndex != -1) {
                    int avgRatings = itemCursor.getInt(columnIndex);
                    if (avgRatings > 0)
                        type |= DataListCellParams.showAvgRating.toInt();
                }
            }
            if (isTotalVotesEnabled()) {
                int columnIndex = itemCursor
                        .getColumnIndex(DB_COL_TOTAL_VOTES);
                if (columnIndex != -1) {
                    int totalVotes = itemCursor.getInt(columnIndex);
                    if (totalVotes > 0)
                        type |= DataListCellParams.showVotes.toInt();
                }
            }
            if (isShowingHeaders()) {
                boolean shouldAddHeader = false;
                // The title is read before the cursor moves, because itemCursor is the same cursor
                // that getItem repositions.
                String title = getHeaderDataFromCursor(itemCursor);
                // Example: previous row "Day 1", this row "day 1" gives no header here, since case
                // is ignored; "Day 2" after "Day 1" gets one.
                if (position == 0) {
                    shouldAddHeader = true;
                } else {
                    // Moving to the previous row shifts the shared cursor, and the later
                    // getItem(position) moves it back to this row.
                    Cursor previousCursor = (Cursor) getItem(position - 1);
                    if (!getHeaderDataFromCursor(previousCursor)
                            .equalsIgnoreCase(title)) {
                        shouldAddHeader = true;
                    }
                    // undo the effect
                    itemCursor = (Cursor) getItem(position);
                }
                if (shouldAddHeader) {
                    type |= DataListCellParams.showHeader.toInt();
                }
            }
            if (isGutterEnabled()) {
                type |= DataListCellParams.showGutter.toInt();
            }
        }
        return type;
    }

    /**
     * Each new cursor gets a fresh all-unknown favorite-state array sized to its row count, so
     * states from the old cursor never apply to new positions. A null cursor clears the array.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if (isFavoritesEnabled()) {
            mFavStates = newCursor == null ? null : new int[newCursor.getCount()];
        }
        return super.swapCursor(newCursor);
    }

    /**
     * Sets up the adapter to display headers taken from the given column
     * 
     * @param headerColumnName
     *            column holding the header text
     */
    public void setHeaders(String headerColumnName) {
        // A null or empty column name turns headers off instead of storing an unusable column.
        if (TextUtils.isEmpty(headerColumnName)) {
            removeHeaders();
        } else {
            setShowHeaders(true);
            setHeaderColumnName(headerColumnName);
        }
    }

    public void removeHeaders() {
        setShowHeaders(false);
        setHeaderColumnName(null);
    }

    public String getHeaderColumnName() {
        return mHeaderColumnName;
    }

    protected void setHeaderColumnName(String headerColumnName) {
        this.mHeaderColumnName = headerColumnName;
    }

    public boolean isShowingHeaders() {
        return mShowHeaders;
    }

    protected void setShowHeaders(boolean showHeaders) {
        this.mShowHeaders = showHeaders;
    }

    /**
     * Returns the header text for the row the cursor is on. A missing column or a null or empty
     * value both give "", so callers can compare the result without null checks.
     */
    protected String getHeaderDataFromCursor(Cursor c) {
        String headerText = "";
        int headerCol = c.getColumnIndex(getHeaderColumnName());
        if (headerCol < 0) {
            headerText = "";
        } else {
            headerText = c.getString(headerCol);
            // Null headers become empty strings
            if (TextUtils.isEmpty(headerText)) {
                headerText = "";
            }
        }
        return headerText;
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

    public boolean isGutterEnabled() {
        return mGutterEnabled;
    }

    /**
     * No constructor or init step sets this, so the gutter stays off until a caller turns it on.
     */
    public void setGutterEnabled(boolean gutterEnabled) {
        this.mGutterEnabled = gutterEnabled;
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

    public boolean isAltCellBacksEnabled() {
        return mAltCellBacksEnabled;
    }

    public void setAltCellBacksEnabled(boolean altCellBacksEnabled) {
        this.mAltCellBacksEnabled = altCellBacksEnabled;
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

    /**
     * When true, removing a favorite asks the list refresher to reload the list.
     */
    public void setOnlyShowingFavorites(boolean onlyShowingFavorites) {
        this.mOnlyShowingFavorites = onlyShowingFavorites;
    }

    /**
     * Set to null to drop the extra top padding on the first row.
     */
    public void setContentHeader(ListViewHeaderControl contentHeaderControl) {
        this.mContentHeaderControl = contentHeaderControl;
    }

    /**
     * -1 means "use the instance currently selected in settings"; any other value is kept as
     * given. That instance ID then picks the gutter date format key.
     */
    private void setInstanceID(long instanceID) {
        if (instanceID != -1)
            mInstanceID = instanceID;
        else
            mInstanceID = Instance.getSelectedInstanceId(getSettings());
    }

    public long getInstanceID() {
        return mInstanceID;
    }
}
