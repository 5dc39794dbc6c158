/*
 * Shows events as a grid schedule, with a time-interval spinner and a filter button in the action
 * bar and a filter bar above a GridSchedLayout that is filled one location row at a time. Data
 * arrives through a chain of cursor loaders: loader 10 fills the spinner with time intervals, and
 * requery starts loader 11 for locations. When loader 11 finishes it starts loader 12 for the time
 * span, which then starts loaders 100, 101 and so on, one per location row in turn. The host
 * activity, reached through mCallBack, holds the filter settings and the selected interval id,
 * which are read each time a where clause is built. Requeries wait until the spinner has reported
 * its first selection.
 */
package com.obvavia.renegaderaces.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.interfaces.IDataListCallbacks;
import com.obvavia.renegaderaces.activities.interfaces.IRefreshList;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.gridsched.GridSchedLayout;
import com.obvavia.renegaderaces.models.FilterSettingsObject;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;
import com.obvavia.renegaderaces.views.FilterBarView;
import com.obvavia.renegaderaces.views.GenericImageViewButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScheduleFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, FilterBarView.OnFilterBarListener {

	/**
	 * Host activity, cast in onAttach; it supplies the current filter settings, stores the
	 * selected time interval id and opens or resets the filter.
	 */
	protected IDataListCallbacks mCallBack;
	protected GridSchedLayout mGridSchedLayout;

	protected FilterBarView mFilterBar;
	protected String mSkinPath;

	/**
	 * Given by the constructor and formatted into every data URI and the default projection.
	 */
	private int mDataTypeIndex;
	private String[] mDataProjection;
	private String mDataSort;
	private DataType mParentDataType;
	private int mParentId;
	/**
	 * Location ids in grid row order, taken from the grid layout after loader 11;
	 * mRowLoaderPosition indexes into it.
	 */
	private List<Integer> mLocations;

	protected Spinner mTimeIntervalSpinner;
	/**
	 * Copied from the grid after loader 12, these bound the StartDate range of each row query as
	 * start inclusive and end exclusive.
	 */
	protected int mTimeIntervalStart;
	protected int mTimeIntervalEnd;
	protected long mInstanceID;
	protected String mTimeZone;
	/**
	 * Stays false until the spinner's first selection callback. Until then requery only sets
	 * mInitialDataQueryFailed, so that first callback runs the deferred requery.
	 */
	protected boolean mInitialTimeIntervalLoaded;
	protected boolean mInitialDataQueryFailed;

	/**
	 * Index of the location row being loaded; the row loader id is 100 plus this value.
	 */
	protected int mRowLoaderPosition;
	protected boolean mIsFilterDisabled;

	private String mEmptyDefault;
	private String mEmptyFav;
	private String mEmptySearch;
	private String mEmptySoon;

	public ScheduleFragment() {
	}

	public ScheduleFragment(int dataTypeIndex, boolean disableFilter) {
		this.mDataTypeIndex = dataTypeIndex;
		this.mIsFilterDisabled = disableFilter;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host that does not implement IDataListCallbacks fails here with a ClassCastException
		// carrying its name.
		try {
			this.mCallBack = (IDataListCallbacks) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnDataListFragmentListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds skins cache dir + "/" + skin + "/%1$s", a format pattern whose %1$s placeholder
		// takes a file name.
		StringBuilder pb = new StringBuilder(FileUtils.getCacheDirectory(this.getActivity(), "skins", false).getPath());
		pb.append("/");
		pb.append(getSkin());
		pb.append("/%1$s");
		this.mSkinPath = pb.toString();

		this.mGridSchedLayout = new GridSchedLayout(this.getActivity(), getSettings(), this.mSkinPath, this.mDataTypeIndex, new IRefreshList() {
			@Override
			public void refreshList() {
				// A refresh from the grid only reloads the data while favorites are shown;
				// otherwise it is ignored.
				if (mCallBack.getCurrentFilterSettingObject().isShowingFavorites())
					requery();
			}

			@Override
			public void updateListHeader(String message) {

			}
		});

		// The filter bar is inflated without a parent and then added to the grid layout's filter
		// bar container.
		this.mFilterBar = (FilterBarView) View.inflate(this.getActivity(), R.layout.filter_bar, null);
		this.mGridSchedLayout.getFilterBarContainer().addView(this.mFilterBar);
		// Set the grid sched layout as the root view
		this.setRootView(this.mGridSchedLayout);

		return this.mGridSchedLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setAnalyticString("Grid Schedule");
		super.onActivityCreated(savedInstanceState);

		this.setHasOptionsMenu(true);

		// The instance id is formatted into every loader URI built in onCreateLoader.
		this.mInstanceID = Instance.getSelectedInstanceId(this.getSettings());
		this.mTimeZone = Instance.getSelectedInstanceTimeZone(this.getSettings());
		this.mLocations = new ArrayList<Integer>();

		// A projection set earlier through setDataProjection is kept; the default for events is
		// used only when none was given.
		if (this.mDataProjection == null) {
			this.mDataProjection = SeedUtils.getListProjectionForDataType(this.getResources(), getSettings(), DataType.Event, this.mDataTypeIndex);
		}

		this.initEmptyTexts();
		// Row queries return events ordered by start date.
		this.mDataSort = "Events.StartDate";
		this.mFilterBar.initialize(this, getSettings(), "Event", getSkin(), false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initLoader reuses an existing loader with id 10 and hands back its last result, so
		// resuming does not start a second interval query.
		getLoaderManager().initLoader(10, null, this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// MenuType 2 turns off the action bar's home icon, up arrow and home button.
		if (getSettings().getInt("MenuType", 1) == 2) {
			this.getSherlockActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
			this.getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			this.getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);
		}

		// Makes sure the spinner exists before it is used as the action view below; onLoadFinished
		// may already have created it.
		createDropdownList();
		menu.add(0, R.id.tag_time_interval_id, 0, "Select Time Interval").setActionView(this.mTimeIntervalSpinner).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		CTComponentActionBarButton filterButton = new CTComponentActionBarButton(getActivity(), "button_title_filter.png");
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.filterOpen();
			}
		});

		// The filter button stays in the menu but is hidden when the fragment was built with the
		// filter disabled.
		menu.add(0, R.id.gridsched_filter_action_item, 1, "Filter").setActionView(filterButton).setVisible(!this.mIsFilterDisabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is reported as handled.
		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources resources = getActivity().getResources();
		String packageName = getActivity().getPackageName();

		Uri uri = null;
		String[] projection = null;
		String where = null;
		String[] selectionArgs = null;
		String sort = null;

		// Id 10 loads intervals, 11 locations, 12 the time span, and 100 and up one location row
		// each; any other id returns no loader.
		switch (id) {
		case 10:
			uri = Uri.parse(String.format(resources.getString(R.string.time_intervals_uri), packageName, this.mInstanceID));
			projection = resources.getStringArray(R.array.time_intervals_projection);
			sort = getString(R.string.time_intervals_sort);
			break;
		case 11:
			uri = Uri.parse(String.format(resources.getString(R.string.locations_uri), packageName, this.mInstanceID));
			projection = resources.getStringArray(R.array.locations_projection);
			where = getLocationWhere();
			sort = resources.getString(R.string.locations_sort);

			break;
		case 12:
			// mParentDataType stays null when setParentDataType was never called, which differs
			// from None, but mParentId is then 0, so the plain URI is used.
			if (this.mParentDataType != DataType.None && this.mParentId > 0) {
				uri = Uri.parse(String.format(getString(R.string.timespan_for_parent_uri), packageName, this.mInstanceID, this.mDataTypeIndex, this.mCallBack.getTimeIntervalId(), this.mParentDataType, this.mParentId));
			}
			else {
				uri = Uri.parse(String.format(getString(R.string.timespan_uri), packageName, this.mInstanceID, this.mDataTypeIndex, this.mCallBack.getTimeIntervalId()));
			}

			projection = resources.getStringArray(R.array.timespan_projection);
			where = getWhere(false); // Do not force the location filter
			break;
		default:
			if (id >= 100) {
				if (this.mParentDataType != DataType.None && this.mParentId > 0) {
					uri = Uri.parse(String.format(getString(R.string.data_type_list_for_parent_uri), packageName, this.mInstanceID, DataType.Event.toInt(), this.mDataTypeIndex, this.mParentDataType, this.mParentId));
				}
				else {
					uri = Uri.parse(String.format(getString(R.string.data_type_list_uri), packageName, this.mInstanceID, DataType.Event.toInt(), this.mDataTypeIndex));
				}

				// Each row query uses the same URI; only the where clause, through
				// mRowLoaderPosition, picks the row.
				projection = this.mDataProjection;
				where = getWhere(true);
				sort = this.mDataSort;
			}
			else {
				return null;
			}
			break;
		}

		// selectionArgs stays null, since every value is written straight into the where string.
		return new CursorLoader(this.getActivity(), uri, projection, where, selectionArgs, sort);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Set Time Interval Spinner Data
		if (loader.getId() == 10) {
			// The spinner is filled whenever there is at least one interval. No interval leaves the
			// placeholder adapter.
			if (data.getCount() > 0 && data.moveToFirst()) {
				// With no stored interval (id 0 or less), the first row's id becomes the selected
				// interval.
				if (this.mCallBack.getTimeIntervalId() <= 0) {
					this.mCallBack.setTimeIntervalId(data.getInt(data.getColumnIndex("_id")));
				}

				// Finds the row of the stored id; for ids 5, 7 and 9 with 7 stored, position is 1.
				// An id that is not found leaves position 0.
				int position = 0;
				do {
					if (data.getInt(data.getColumnIndex("_id")) == this.mCallBack.getTimeIntervalId()) {
						position = data.getPosition();
						break;
					}
				} while (data.moveToNext());

				// The load can finish before the options menu has built the spinner.
				if (this.mTimeIntervalSpinner == null) {
					createDropdownList();
				}

				// Each load swaps in a new adapter over the fresh cursor in place of the
				// placeholder.
				this.mTimeIntervalSpinner.setAdapter(new TimeIntervalAdapter(this.getActivity(), data));
				this.mTimeIntervalSpinner.setSelection(position);
				this.mTimeIntervalSpinner.refreshDrawableState();
			}
		}
		// Set the locations data
		else if (loader.getId() == 11) {
			// With no location rows, mLocations keeps its earlier value, and loader 12 still
			// starts below.
			if (data.moveToFirst()) {
				// Set the location data that were returned to the grid schedule
				mGridSchedLayout.setLocationInfo(data);
				// Hold the list of location data
				this.mLocations = mGridSchedLayout.getLocationData();
			}

			// Now that the loader has completed, start the timespan loader to get the time for the data
			getLoaderManager().restartLoader(12, null, this);
		}
		// Set the time
		else if (loader.getId() == 12) {
			// setTimeInfo returning false is treated like an empty result and shows the empty
			// text.
			if (data.moveToFirst() && this.mGridSchedLayout.setTimeInfo(data)) {
				this.mTimeIntervalStart = this.mGridSchedLayout.getTimeIntervalStart();
				this.mTimeIntervalEnd = this.mGridSchedLayout.getTimeIntervalEnd();

				// Hide the empty text
				this.mGridSchedLayout.hideEmptyText();
				// Reset before loader 100 because getWhere reads mLocations at this index.
				this.mRowLoaderPosition = 0;
				// Now that the time span is known, start loading the data for the first location row
				getLoaderManager().restartLoader(100, null, this);
			}
			else {
				// Show the empty text
				this.mGridSchedLayout.showEmptyText(getEmptyText());
			}
		}
		else if (loader.getId() >= 100) {
			// Rows load one after another. With 3 locations, loaders 100, 101 and 102 run, and
			// after 102 the position is 3, so the chain stops.
			this.mGridSchedLayout.addDataToWorkspace(data);
			this.mRowLoaderPosition++;

			if (this.mRowLoaderPosition < this.mLocations.size()) {
				getLoaderManager().restartLoader(100 + this.mRowLoaderPosition, null, this);
			}
		}
	}

	/**
	 * The first call only marks the intervals as loaded and runs a requery that was deferred;
	 * later calls that repeat the current id do nothing.
	 */
	protected void onTimeIntervalChanged(View view, int position, int id) {
		if (this.mInitialTimeIntervalLoaded) {
			if (id == this.mCallBack.getTimeIntervalId()) {
				return;
			}

			// Set the time interval id in the parent
			this.mCallBack.setTimeIntervalId(id);
			// Update gridsched data
			requery();
		}
		else {
			this.mInitialTimeIntervalLoaded = true;
			if (this.mInitialDataQueryFailed) {
				requery();
			}
		}
	}

	/**
	 * Only the location filter applies, so the grid's rows follow the filtered locations.
	 */
	private String getLocationWhere() {
		StringBuilder sb = new StringBuilder();
		sb = this.mCallBack.getCurrentFilterSettingObject().appendLocationQuery(sb);
		return sb.toString();
	}

	/**
	 * Joins the search, location, tag and favorites clauses. Forcing the row adds the current
	 * location and the interval range. For example, with no filters, location 4 and range 100 to
	 * 200 it gives " Events.LocationID = 4 AND Events.StartDate >= 100 AND Events.StartDate <
	 * 200". An empty result returns null so the query is unfiltered.
	 */
	private String getWhere(boolean forceRowDataLocation) {
		FilterSettingsObject fso = this.mCallBack.getCurrentFilterSettingObject();

		StringBuilder sb = new StringBuilder();
		if (fso != null) {
			sb = fso.appendSearchQuery(sb, DataType.Event, this.mDataTypeIndex);
			sb = fso.appendLocationQuery(sb);
			sb = fso.appendTagQuery(sb, DataType.Event, this.mDataTypeIndex);
			sb = fso.appendFavoritesShowingQuery(sb);
		}

		// Now that the locations and times are loaded, force the data to the current location
		if (forceRowDataLocation) {
			// " AND" is added only when an earlier clause exists, so the joined text stays valid.
			if (sb.length() != 0) {
				sb.append(" AND");
			}

			sb.append(" Events.LocationID = ");
			sb.append(this.mLocations.get(this.mRowLoaderPosition));

			// By only passing this through when doing the row, the timespan row will always be filled out
			sb.append(" AND Events.StartDate >= ");
			sb.append(this.mTimeIntervalStart);
			sb.append(" AND Events.StartDate < ");
			sb.append(this.mTimeIntervalEnd);
		}

		return (sb.length() == 0 ? null : sb.toString());
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Any loader reset clears the whole grid and detaches the spinner's cursor;
		// CursorAdapter.changeCursor closes the cursor it replaces.
		this.mGridSchedLayout.reset();

		((TimeIntervalAdapter) this.mTimeIntervalSpinner.getAdapter()).changeCursor(null);
	}

	/**
	 * Runs only once per fragment. The placeholder adapter holds an empty cursor with _id and Name
	 * columns until loader 10 delivers intervals.
	 */
	public void createDropdownList() {
		if (this.mTimeIntervalSpinner == null) {
			this.mTimeIntervalSpinner = new Spinner(this.getActivity());
			this.mTimeIntervalSpinner.setAdapter(new TimeIntervalAdapter(this.getActivity()));
			this.mTimeIntervalSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.gridsched_timeinterval_spinner_bg));
			this.mTimeIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The id the spinner passes is the row's _id column, which CursorAdapter
					// reports as the item id, cast to int.
					onTimeIntervalChanged(view, position, (int) id);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	/**
	 * The info bar shows the settings' text only while a filter is active; the requery waits if no
	 * interval has been selected yet.
	 */
	public void handleFilterSettings(FilterSettingsObject filterSettings) {
		if (filterSettings.isFiltering()) {
			this.mFilterBar.showInfoBar(filterSettings.toString());
		}
		else {
			this.mFilterBar.hideInfoBar();
		}

		// Requery with the new filter settings
		requery();
	}

	/**
	 * Clears the grid's data and restarts the chain at loader 11, which leads on to 12 and the row
	 * loaders.
	 */
	protected void requery() {
		if (this.mInitialTimeIntervalLoaded) {
			mGridSchedLayout.resetData();
			getLoaderManager().restartLoader(11, null, this);
		}
		else
			this.mInitialDataQueryFailed = true;
	}

	/**
	 * Resets the filter in the host and hides the bar, but starts no requery itself.
	 */
	@Override
	public void filterInfoBarClear() {
		this.mCallBack.filterReset();
		this.mFilterBar.hideInfoBar();
	}

	@Override
	public void filterInfoBarOpenFilterControl() {
		this.mCallBack.filterOpen();
	}

	public void setDataProjection(String[] projection) {
		this.mDataProjection = projection;
	}

	public void setParentId(int parentId) {
		this.mParentId = parentId;
	}

	public void setParentDataType(DataType parentDataType) {
		this.mParentDataType = parentDataType;
	}

	/**
	 * Binds each interval's Name column to the dropdown text view, using one layout for the closed
	 * spinner and another for its list items. Flags of 0 register no content observer, so the
	 * cursor is not requeried on its own.
	 */
	public class TimeIntervalAdapter extends SimpleCursorAdapter {
		public TimeIntervalAdapter(Context context) {
			this(context, new MatrixCursor(new String[] { "_id", "Name" }));
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public TimeIntervalAdapter(Context context, Cursor cursor) {
			super(context, R.layout.gridsched_timeinterval_header, cursor, new String[] { "Name" }, new int[] { R.id.gridsched_dropdown_textview }, 0);
			setDropDownViewResource(R.layout.gridsched_timeinterval_item);
		}

		/**
		 * Every view built by newView, meaning the closed spinner header, gets the down-arrow
		 * drawable from the skin files.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = super.newView(context, cursor, parent);
			GenericImageViewButton arrow = (GenericImageViewButton) view.findViewById(R.id.gridsched_header_arrow);
			arrow.setBackgroundDrawable(FileUtils.getDrawable(context, "filter_dropdown_arrow_down.png"));
			return view;
		}
	}

	/**
	 * A search string takes priority over favorites, and favorites over the default. If the
	 * fragment is not resumed, a fixed "No results" is returned.
	 */
	protected String getEmptyText() {
		String emptyText = null;
		if (isResumed()) {
			FilterSettingsObject filterSettings = mCallBack.getCurrentFilterSettingObject();
			if (!StringUtils.isNullOrEmpty(filterSettings.getSearchString())) {
				emptyText = mEmptySearch;
			}
			else if (mCallBack.getCurrentFilterSettingObject().isShowingFavorites()) {
				emptyText = mEmptyFav;
			}
			else {
				emptyText = mEmptyDefault;
			}
		}
		else {
			emptyText = "No results";
		}
		return emptyText;
	}

	/**
	 * Fills the three empty texts from long strings, replacing EVENTTERM and EVENTSTERM with the
	 * configured terms; with "Race" and "Races", "No EVENTSTERM found" becomes "No Races found". A
	 * missing string falls back to "No results.".
	 */
	protected void initEmptyTexts() {
		HashMap<String, String> results;
		String term = getSettings().getString("TermEvent", "Event");
		String termPlural = getSettings().getString("TermEventPlural", "Events");
		String defaultText = "NoRecordsEventGeneral";
		String favText = "NoRecordsEventFavorite";
		String searchText = "NoRecordsEventSearch";
		results = SeedPreferences.getLongStrings(defaultText, favText, searchText);

		if (results.get(defaultText) != null)
			mEmptyDefault = results.get(defaultText).replace("EVENTTERM", term).replace("EVENTSTERM", termPlural);
		else
			mEmptyDefault = "No results.";

		if (results.get(favText) != null)
			mEmptyFav = results.get(favText).replace("EVENTTERM", term).replace("EVENTSTERM", termPlural);
		else
			mEmptyFav = "No results.";

		if (results.get(searchText) != null)
			mEmptySearch = results.get(searchText).replace("EVENTTERM", term).replace("EVENTSTERM", termPlural);
		else
			mEmptySearch = "No results.";
	}
}
