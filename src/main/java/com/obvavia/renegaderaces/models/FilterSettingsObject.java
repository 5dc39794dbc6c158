/*
 * Holds the filter state of one list for three uses: filter screens edit the public fields and
 * setters, the append*Query methods turn the state into WHERE fragments joined with AND, and
 * toString gives the info bar summary. How it persists depends on the mode fixed at construction:
 * a list's own filter loads from settings in the constructor and writes back on
 * saveCurrentSettingObject, while a custom filter snapshots itself into mSaved. The My Schedule
 * flag and the search text live only on the object itself.
 */
package com.obvavia.renegaderaces.models;

import android.database.DatabaseUtils;

import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataTotalsType;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter of one list (one settings prefix): favorites only, the chosen locations, tags and
 * feeds, the user data sort and the search text, with the SQL each adds to the list's query.
 * A list's own filter is kept in its skin's settings per prefix and instance
 * ("Filter<prefix>_<instance>.<part>"); a custom filter (from a link's values) is kept only in
 * memory. The search text is never kept.
 */
public class FilterSettingsObject {
	public boolean showFavoritesChecked;
	/**
	 * The all-selected flags win over the lists: while a flag is true its list is ignored by the
	 * queries, by isNarrowing and by toString.
	 */
	public boolean selectAllLocations = true;
	public boolean selectAllTags = true;
	public boolean selectAllFeeds = true;
	/**
	 * Only _id counts in the queries; names serve the info bar text.
	 */
	public List<FilterObject> selectedLocations = new ArrayList<FilterObject>();
	public List<FilterObject> selectedTags = new ArrayList<FilterObject>();
	public List<FilterObject> selectedFeeds = new ArrayList<FilterObject>();
	public UserDataTotalsType userDataToSortBy = UserDataTotalsType.NONE;

	private final SeedPreferences mSettings;
	private final String mPrefix;
	/**
	 * Decides whether the location part applies (Event only) and the favorites wording in
	 * toString.
	 */
	private final DataType mDataType;
	/**
	 * Part of every settings key, so each instance keeps its own filter.
	 */
	private final long mInstanceID;
	private final boolean mIsCustomFiltered;
	/**
	 * Set by the caller and never saved, restored or copied; it only widens isShowingFavorites.
	 */
	private boolean mIsShowingMySchedule;
	/**
	 * copyFrom does not touch it, so restoring a custom filter keeps the current search.
	 */
	private String mSearchString;
	/** A custom filter's saved state. */
	private FilterSettingsObject mSaved;

	/** The saved filter of the prefix, for the selected instance. */
	public FilterSettingsObject(SeedPreferences settings, String prefix) {
		this(settings, prefix, Instance.getSelectedInstanceId(settings));
	}

	/** The saved filter of the prefix, for the instance. */
	public FilterSettingsObject(SeedPreferences settings, String prefix, long instanceId) {
		this(settings, null, prefix, instanceId, false);
	}

	/** A custom filter starts empty; a list's own filter is the saved one. */
	public FilterSettingsObject(SeedPreferences settings, DataType dataType, String prefix, boolean custom) {
		this(settings, dataType, prefix, Instance.getSelectedInstanceId(settings), custom);
	}

	private FilterSettingsObject(SeedPreferences settings, DataType dataType, String prefix, long instanceId,
			boolean custom) {
		mSettings = settings;
		mPrefix = prefix;
		// With no data type given, the prefix decides it through getDataTypeFromPrefix.
		mDataType = dataType != null ? dataType : getDataTypeFromPrefix(prefix);
		mInstanceID = instanceId;
		mIsCustomFiltered = custom;
		// Only a list's own filter loads here; the field defaults a custom one keeps mean nothing
		// narrowed and no sort.
		if (!custom)
			restoreSavedSettingsObject();
	}

	/** "Event2" gives Event. */
	private static DataType getDataTypeFromPrefix(String prefix) {
		try {
			// Trailing digits are stripped before the enum lookup; an unknown name or a null
			// prefix throws and gives DataType.None.
			return DataType.valueOf(prefix.replaceAll("\\d+$", ""));
		} catch (Exception e) {
			return DataType.None;
		}
	}

	// =========================================================================
	// State
	// =========================================================================

	public String getSearchString() {
		return mSearchString;
	}

	public void setSearchString(String searchString) {
		mSearchString = searchString;
	}

	public UserDataTotalsType getUserDataSort() {
		return userDataToSortBy;
	}

	public void setSortTypeByInt(int sortType) {
		userDataToSortBy = UserDataTotalsType.fromInt(sortType);
	}

	public void setTagsByIntegerArray(int[] ids) {
		// The entries get null names, so toString shows a count such as "2 tags" until names are
		// set.
		selectedTags = toFilterObjects(ids);
	}

	public void setLocationsByIntegerArray(int[] ids) {
		selectedLocations = toFilterObjects(ids);
	}

	public void setShowAllTags(boolean showAll) {
		// The selection lists are kept when the flag turns true, so turning it off again brings
		// them back.
		selectAllTags = showAll;
	}

	public void setShowAllLocations(boolean showAll) {
		selectAllLocations = showAll;
	}

	public void setIsShowingMySchedule(boolean showing) {
		mIsShowingMySchedule = showing;
	}

	public boolean isShowingMySchedule() {
		return mIsShowingMySchedule;
	}

	/** The user's favorites only: My Schedule, or the favorites box of the filter. */
	public boolean isShowingFavorites() {
		return showFavoritesChecked || mIsShowingMySchedule;
	}

	public boolean isCustomFiltered() {
		return mIsCustomFiltered;
	}

	public boolean isSorting() {
		return userDataToSortBy != UserDataTotalsType.NONE;
	}

	/** Whether anything narrows the list (search, favorites, locations, tags, feeds) or sorts it. */
	public boolean isFiltering() {
		return isNarrowing() || isSorting();
	}

	public boolean isOnlySorting() {
		// E.g. a rating sort with no search and everything selected is only sorting.
		return isSorting() && !isNarrowing();
	}

	private boolean isNarrowing() {
		// My Schedule is not counted here; only the favorites box is.
		return !StringUtils.isNullOrEmpty(mSearchString) || showFavoritesChecked || !selectAllLocations
				|| !selectAllTags || !selectAllFeeds;
	}

	/** Back to no filter; a list's own filter is saved so. */
	public void resetSettingObject() {
		showFavoritesChecked = false;
		selectAllLocations = true;
		selectAllTags = true;
		selectAllFeeds = true;
		selectedLocations = new ArrayList<FilterObject>();
		selectedTags = new ArrayList<FilterObject>();
		selectedFeeds = new ArrayList<FilterObject>();
		userDataToSortBy = UserDataTotalsType.NONE;
		mSearchString = null;
		// Saving right away makes the cleared state survive a later restore; for a custom filter
		// mSaved becomes the empty copy.
		saveCurrentSettingObject();
	}

	// =========================================================================
	// Saved state
	// =========================================================================

	public void saveCurrentSettingObject() {
		// A custom filter never touches settings; it keeps a detached copy in memory.
		if (mIsCustomFiltered) {
			mSaved = copy();
			return;
		}
		// The lists are stored as JSON text through toJson; the search text is not written.
		mSettings.edit().putBoolean(key("Favorites"), showFavoritesChecked)
				.putBoolean(key("AllLocations"), selectAllLocations).putString(key("Locations"), toJson(selectedLocations))
				.putBoolean(key("AllTags"), selectAllTags).putString(key("Tags"), toJson(selectedTags))
				.putBoolean(key("AllFeeds"), selectAllFeeds).putString(key("Feeds"), toJson(selectedFeeds))
				.putInt(key("Sort"), userDataToSortBy.toInt()).commit();
	}

	/** Back to the saved state (a custom filter: to its state when it was last saved, or empty). */
	public void restoreSavedSettingsObject() {
		if (mIsCustomFiltered) {
			// Without an earlier save a custom filter stays as it is.
			if (mSaved != null)
				copyFrom(mSaved);
			return;
		}
		// The boolean and list defaults match a fresh object, so a prefix never saved loads as no
		// narrowing.
		showFavoritesChecked = mSettings.getBoolean(key("Favorites"), false);
		selectAllLocations = mSettings.getBoolean(key("AllLocations"), true);
		selectedLocations = fromJson(mSettings.getString(key("Locations"), null));
		selectAllTags = mSettings.getBoolean(key("AllTags"), true);
		selectedTags = fromJson(mSettings.getString(key("Tags"), null));
		selectAllFeeds = mSettings.getBoolean(key("AllFeeds"), true);
		selectedFeeds = fromJson(mSettings.getString(key("Feeds"), null));
		userDataToSortBy = UserDataTotalsType.fromInt(mSettings.getInt(key("Sort"), 0));
	}

	private String key(String part) {
		// E.g. prefix "Event2", instance 5, part "Tags" gives "FilterEvent2_5.Tags".
		return "Filter" + mPrefix + "_" + mInstanceID + "." + part;
	}

	private FilterSettingsObject copy() {
		// The private constructor with custom true skips loading from settings, and copyFrom then
		// fills the copy.
		FilterSettingsObject copy = new FilterSettingsObject(mSettings, mDataType, mPrefix, mInstanceID, true);
		copy.copyFrom(this);
		return copy;
	}

	private void copyFrom(FilterSettingsObject other) {
		showFavoritesChecked = other.showFavoritesChecked;
		selectAllLocations = other.selectAllLocations;
		selectAllTags = other.selectAllTags;
		selectAllFeeds = other.selectAllFeeds;
		// The lists are copied so later edits to one object's lists don't reach the other; the
		// FilterObject elements themselves are shared.
		selectedLocations = new ArrayList<FilterObject>(other.selectedLocations);
		selectedTags = new ArrayList<FilterObject>(other.selectedTags);
		selectedFeeds = new ArrayList<FilterObject>(other.selectedFeeds);
		userDataToSortBy = other.userDataToSortBy;
	}

	private static List<FilterObject> toFilterObjects(int[] ids) {
		List<FilterObject> list = new ArrayList<FilterObject>();
		for (int id : ids)
			list.add(new FilterObject(id, null));
		return list;
	}

	/** [[id, name], ...] */
	private static String toJson(List<FilterObject> list) {
		JSONArray array = new JSONArray();
		for (FilterObject o : list) {
			JSONArray pair = new JSONArray();
			pair.put(o._id);
			// A null name is stored as "", so after a reload it is empty and describe falls back
			// to the count form.
			pair.put(o.name == null ? "" : o.name);
			array.put(pair);
		}
		return array.toString();
	}

	private static List<FilterObject> fromJson(String json) {
		List<FilterObject> list = new ArrayList<FilterObject>();
		// Null or empty text, as when nothing was saved yet, gives an empty list.
		if (StringUtils.isNullOrEmpty(json))
			return list;
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONArray pair = array.getJSONArray(i);
				list.add(new FilterObject(pair.getInt(0), pair.getString(1)));
			}
		} catch (JSONException e) {
			// One malformed entry drops the whole list rather than keeping part of it.
			list.clear();
		}
		return list;
	}

	// =========================================================================
	// Query parts, each ANDed to what the builder holds
	// =========================================================================

	/**
	 * The search text in the name, and the description if SearchDescription is on (only the
	 * description if SearchTitle is off). The text is quoted as an SQL literal, since the list's
	 * selection goes to the provider without arguments.
	 */
	public StringBuilder appendSearchQuery(StringBuilder sb, DataType dataType, int dataTypeIndex) {
		if (StringUtils.isNullOrEmpty(mSearchString))
			return sb;
		String table = SeedUtils.getInfoTableNameForDataType(dataType, dataTypeIndex);
		// Wildcards on both sides make it a contains match; sqlEscapeString wraps the text in
		// single quotes and doubles any quote inside, e.g. O'Neil gives '%O''Neil%'.
		String pattern = DatabaseUtils.sqlEscapeString("%" + mSearchString + "%");
		boolean title = SeedPreferences.hasFlag(dataType, dataTypeIndex, OptionSettingsFlags.SearchTitle);
		boolean description = SeedPreferences.hasFlag(dataType, dataTypeIndex, OptionSettingsFlags.SearchDescription);
		StringBuilder clause = new StringBuilder("(");
		// With both flags off the name is still searched, so the clause is never "()".
		if (title || !description)
			clause.append(table).append(".Name LIKE ").append(pattern);
		if (description) {
			// A length above 1 means the name part was written after the "(".
			if (clause.length() > 1)
				clause.append(" OR ");
			clause.append(table).append(".Description LIKE ").append(pattern);
		}
		clause.append(")");
		return and(sb, clause.toString());
	}

	/** Events at the chosen locations (Locations is joined to the event queries). */
	public StringBuilder appendLocationQuery(StringBuilder sb) {
		// For any data type other than Event the location choice adds nothing.
		if (selectAllLocations || mDataType != DataType.Event)
			return sb;
		// E.g. locations 3 and 7 give "Locations._id IN (3,7)".
		return and(sb, "Locations._id IN (" + joinIds(selectedLocations) + ")");
	}

	/** Records with one of the chosen tags; Events with UseItemInfo go by their items' tags. */
	public StringBuilder appendTagQuery(StringBuilder sb, DataType dataType, int dataTypeIndex) {
		if (selectAllTags)
			return sb;
		String table = SeedUtils.getInfoTableNameForDataType(dataType, dataTypeIndex);
		// If the info table is the type's own table, tags are looked up under that type; otherwise
		// under Item.
		DataType parentType = table.equals(SeedUtils.getTableNameForDataType(dataType)) ? dataType : DataType.Item;
		// The subquery keeps records that have at least one association with a chosen tag id.
		return and(sb, table + "._id IN (SELECT TagAssociations.ParentID FROM TagAssociations WHERE TagAssociations.ParentType = "
				+ parentType.toInt() + " AND TagAssociations.TagID IN (" + joinIds(selectedTags) + "))");
	}

	public StringBuilder appendFavoritesShowingQuery(StringBuilder sb) {
		if (!isShowingFavorites())
			return sb;
		// The clause names UserData, so the list's query must have that table joined.
		return and(sb, "UserData.Favorite > 0");
	}

	private static StringBuilder and(StringBuilder sb, String clause) {
		// The first clause goes in bare and later ones are joined with AND, e.g. "A" then "A AND
		// B".
		if (sb.length() > 0)
			sb.append(" AND ");
		return sb.append(clause);
	}

	private static String joinIds(List<FilterObject> list) {
		// E.g. ids 3 and 7 give "3,7"; an empty list gives "".
		StringBuilder ids = new StringBuilder();
		for (FilterObject o : list) {
			if (ids.length() > 0)
				ids.append(",");
			ids.append(o._id);
		}
		return ids.toString();
	}

	// =========================================================================
	// Info bar text
	// =========================================================================

	/** What the filter does, e.g. "Search: mud | Tags: Heats | Sorted by favorites". */
	@Override
	public String toString() {
		List<String> parts = new ArrayList<String>();
		if (!StringUtils.isNullOrEmpty(mSearchString))
			parts.add("Search: " + mSearchString);
		// Only the favorites box is described; My Schedule adds no part.
		if (showFavoritesChecked)
			parts.add(mDataType == DataType.Event ? "My Bookmarks" : "My Favorites");
		if (!selectAllLocations)
			parts.add(describe("Locations", "location", selectedLocations));
		if (!selectAllTags)
			parts.add(describe("Tags", "tag", selectedTags));
		if (!selectAllFeeds)
			parts.add(describe("Feeds", "feed", selectedFeeds));
		// NONE and any other sort add nothing.
		switch (userDataToSortBy) {
		case FAVORITES:
			parts.add("Sorted by favorites");
			break;
		case AVERAGERATING:
			parts.add("Sorted by rating");
			break;
		case VOTES:
			parts.add("Sorted by votes");
			break;
		default:
			break;
		}
		StringBuilder text = new StringBuilder();
		for (String part : parts) {
			if (text.length() > 0)
				text.append(" | ");
			text.append(part);
		}
		// An empty string when nothing filters or sorts.
		return text.toString();
	}

	/** "Tags: Heats, Finals", or "2 tags" when the names are not known. */
	private static String describe(String label, String unit, List<FilterObject> list) {
		StringBuilder names = new StringBuilder();
		for (FilterObject o : list) {
			if (StringUtils.isNullOrEmpty(o.name))
				return list.size() + " " + unit + (list.size() == 1 ? "" : "s");
			if (names.length() > 0)
				names.append(", ");
			names.append(o.name);
		}
		// An empty list gives "Tags: none".
		return label + ": " + (names.length() == 0 ? "none" : names.toString());
	}
}
