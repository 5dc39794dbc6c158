/*
 * Shows a scrollable list of one data type's records for the current instance, loaded by a
 * CursorLoader from a content URI built from settings and the host activity. setType must run
 * first; onActivityCreated then builds the empty texts, URI, header, filter bar, optional featured
 * content and date slider, and the adapter. When the Event date slider is enabled, onResume starts
 * loader 1, which reads the time intervals, resolves the selected interval, sets the slider's
 * where clause and then restarts loader 0. Otherwise it restarts loader 0 directly. Loader 0's
 * query combines that slider clause with the host's filter settings and a sort from
 * getCurrentSort. A row click either replaces the side detail fragment in dual-pane mode or
 * launches a URI through URIRouter.
 */
package com.obvavia.renegaderaces.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.BaseFragmentActivity;
import com.obvavia.renegaderaces.activities.DataListActivity;
import com.obvavia.renegaderaces.activities.interfaces.IDataListCallbacks;
import com.obvavia.renegaderaces.activities.interfaces.IRefreshList;
import com.obvavia.renegaderaces.activities.interfaces.ISearchable;
import com.obvavia.renegaderaces.activities.interfaces.OnTabBarSelectedListener;
import com.obvavia.renegaderaces.adapters.DataListCursorAdapter;
import com.obvavia.renegaderaces.controllers.ListViewHeaderControl;
import com.obvavia.renegaderaces.dispatch.URIBuilder;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.ListActionType;
import com.obvavia.renegaderaces.enums.ListHeaderType;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataFlags;
import com.obvavia.renegaderaces.enums.UserDataTotalsType;
import com.obvavia.renegaderaces.models.FilterSettingsObject;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;
import com.obvavia.renegaderaces.views.DateSliderView;
import com.obvavia.renegaderaces.views.FeaturedContentView;
import com.obvavia.renegaderaces.views.FilterBarView;
import com.obvavia.renegaderaces.views.ListCellView;

import java.util.Date;
import java.util.HashMap;

/**
 * Loader id 0 loads the list rows and id 1 loads the date slider's time intervals. The scroll
 * listener keeps the top header in step with the first visible row, and the global layout listener
 * recenters the empty text.
 */
public class DataListFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener,
		OnTabBarSelectedListener, ISearchable,
		FilterBarView.OnFilterBarListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	// =========================================================================
	// Fields
	// =========================================================================

	private String mDataURI;
	/**
	 * Set in onActivityCreated from ListHeaderType. When false, onLoadFinished skips scanning rows
	 * for a "Header" value.
	 */
	private boolean mShowHeader;
	/**
	 * Top header view whose text follows the "Header" column of the first visible row, through
	 * onScroll and updateListHeader.
	 */
	private TextView mHeader;

	private DataListCursorAdapter mAdapter;
	private DataType mDataType;
	private int mDataTypeIndex;
	private DataType mParentDataType;
	private long mInstanceID;
	private long mParentId;
	/**
	 * -1 means nothing is selected. The value is restored from saved state under "curID", and each
	 * list load resets it to the first row's _id.
	 */
	private long mCurID = -1;
	/**
	 * Computed in setType and used to build settings keys such as "Term" + prefix and for flag
	 * lookups, so setType must run before onActivityCreated.
	 */
	private String mSettingsPrefix;
	/**
	 * Placeholders that the empty-text templates contain. They stay null for data types the switch
	 * in setType does not list.
	 */
	private String mSingleTermToken;
	private String mPluralTermToken;
	/**
	 * Resolved once in onActivityCreated. setEmptyText chooses among these four.
	 */
	private String mEmptyDefault;
	private String mEmptyFav;
	private String mEmptySoon;
	private String mEmptySearch;
	private DateSliderView mDateSlider;
	/**
	 * SQL fragment built by setupSliderBarWhereClause. It is null until the slider first reports
	 * and empty for the "All" interval.
	 */
	private String mWhereSliderBar;
	/**
	 * List position of the last detail selection, saved under "curChoice".
	 */
	private int mCurCheckPosition = 0;
	/**
	 * True only when the activity layout has a detail_fragment view that is visible when the
	 * fragment is created.
	 */
	private boolean mDualPane;
	private FrameLayout mFilterContainer;
	private FilterBarView mFilterBar;
	private FeaturedContentView mFeaturedContent;
	/**
	 * Projection passed to loader 0. mSort is the fallback sort and can be replaced by setSort.
	 */
	private String[] mProjection;
	private String mSort;
	/**
	 * Holds the featured content, date slider and header views above the list, and is shared with
	 * the adapter.
	 */
	ListViewHeaderControl mContentHeader;
	/**
	 * Seconds subtracted from and added to the current epoch second to form the "Coming Up"
	 * window. Both default to 0.
	 */
	private int mComingUpPreDuration;
	private int mComingUpPostDuration;
	/**
	 * These two flags, together with the search string, decide which empty text setEmptyText
	 * shows.
	 */
	private boolean mIsFavoritesShowing;
	private boolean mIsComingSoonShowing;
	/**
	 * The host activity, checked in onAttach. It supplies the filter settings and the shared time
	 * interval id.
	 */
	private IDataListCallbacks mCallBack;
	/**
	 * Kept so onResume can remove this listener before adding it again.
	 */
	private ViewTreeObserver mTreeObserver;

	// =========================================================================
	// Constructor
	// =========================================================================

	public DataListFragment() {
		// getLayoutID() later returns this layout, which onCreateView inflates as the root.
		setLayoutID(R.layout.data_list_fragment);
	}

	// =========================================================================
	// Setup
	// =========================================================================

	public String setType(DataType dataType, int dataTypeIndex,
			String sort, String[] projection, DataType parentDataType,
			long parentId) {
		// Must be called before the view is created, because onActivityCreated and the loaders
		// read the sort, projection, type, parent and prefix stored here. Returns the computed
		// settings prefix to the caller.
		mSort = sort;
		mProjection = projection;

		setDataType(dataType);
		setDataTypeIndex(dataTypeIndex);

		setParentDataType(parentDataType);
		setParentId(parentId);

		// The prefix forms every settings key this fragment reads, for example "Term" + prefix and
		// prefix + "ActionType".
		mSettingsPrefix = DataType.getSettingsPrefix(dataType, dataTypeIndex);

		switch (dataType) {
		case Event:
			setAnalyticString("Event List");
			mSingleTermToken = "EVENTTERM";
			mPluralTermToken = "EVENTSTERM";
			break;

		case Item:
			setAnalyticString("Item List");
			mSingleTermToken = "ITEMTERM";
			mPluralTermToken = "ITEMSTERM";
			break;

		case Vendor:
			setAnalyticString("Vendor List");
			mSingleTermToken = "VENDORTERM";
			mPluralTermToken = "VENDORSTERM";
			break;

		case Sponsor:
			setAnalyticString("Sponsor List");
			mSingleTermToken = "SPONSORTERM";
			mPluralTermToken = "SPONSORSTERM";
			break;

		case VendorItem:
			setAnalyticString("VendorItem List");
			mSingleTermToken = "VENDORITEMTERM";
			mPluralTermToken = "VENDORITEMSTERM";
			break;

		case SubItem:
			setAnalyticString("SubItem List");
			mSingleTermToken = "SUBITEMTERM";
			mPluralTermToken = "SUBITEMSTERM";
			break;

		case List:
			// Example: List with index 3 gives analytic "List 3" and tokens "LIST3TERM" and
			// "LIST3STERM".
			setAnalyticString(String.format("List %1$s", dataTypeIndex));
			mSingleTermToken = String.format("LIST%1$sTERM", dataTypeIndex);
			mPluralTermToken = String.format("LIST%1$sSTERM", dataTypeIndex);
			break;

		// Other types get no analytic string and keep null term tokens.
		default:
			break;
		}

		return mSettingsPrefix;
	}

	// =========================================================================
	// Fragment Lifecycle
	// =========================================================================

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement IDataListCallbacks. Any other activity fails at attach time
			// with a message naming the activity.
			mCallBack = (IDataListCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDataListFragmentListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null) {
			// No containing frame, so there is no view hierarchy to create.
			return null;
		}

		// The base class builds the list container. It is inserted into the root layout with a
		// BELOW rule, so it fills the space under the filter info container.
		View listViewContainer = super.onCreateView(inflater, container,
				savedInstanceState);
		@SuppressWarnings("ResourceType")
		RelativeLayout rootView = (RelativeLayout) inflater.inflate(
				getLayoutID(), container, false);

		RelativeLayout.LayoutParams filterFooterFiller = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		filterFooterFiller.addRule(RelativeLayout.BELOW,
				R.id.list_filter_info_container);

		// Index 1 sets its child order among the root's children. The layout rule alone positions
		// it below the filter bar.
		rootView.addView(listViewContainer, 1, filterFooterFiller);

		return rootView;
	}

	/**
	 * Builds everything that depends on settings and the host activity, and ends by applying any
	 * sort preset from the launching intent.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Resources res = getResources();

		// For a prefix P the keys are "TermP" and "TermPPlural". A missing key yields an empty
		// string, so the tokens are replaced with nothing.
		String term = getSettings()
				.getString(String.format("Term%1$s", mSettingsPrefix), "");
		String termPlural = getSettings().getString(
				String.format("Term%1$sPlural", mSettingsPrefix), "");

		String emptyBaseToken = String
				.format("NoRecords%1$sGeneral", mSettingsPrefix);
		String emptyFavToken = String
				.format("NoRecords%1$sFavorite", mSettingsPrefix);
		String emptySoonToken = String.format("NoRecords%1$sComingUp",
				mSettingsPrefix);
		String emptySearchToken = String.format("NoRecords%1$sSearch",
				mSettingsPrefix);

		// The four templates are fetched in one call. A template that is absent comes back null
		// and gets the "No results." fallback.
		HashMap<String, String> emptyTexts = SeedPreferences.getLongStrings(
				emptyBaseToken, emptyFavToken, emptySoonToken, emptySearchToken);

		// Empty text
		if (emptyTexts.get(emptyBaseToken) != null) {
			// Example: a template "No EVENTSTERM found" with a plural term of "Races" becomes "No
			// Races found".
			mEmptyDefault = emptyTexts.get(emptyBaseToken)
					.replace(mSingleTermToken, term)
					.replace(mPluralTermToken, termPlural);
		} else {
			mEmptyDefault = "No results.";
		}

		// Empty Fav text
		if (emptyTexts.get(emptyFavToken) != null) {
			mEmptyFav = emptyTexts.get(emptyFavToken)
					.replace(mSingleTermToken, term)
					.replace(mPluralTermToken, termPlural);
		} else {
			mEmptyFav = "No results.";
		}

		// Empty Soon text
		if (emptyTexts.get(emptySoonToken) != null) {
			mEmptySoon = emptyTexts.get(emptySoonToken)
					.replace(mSingleTermToken, term)
					.replace(mPluralTermToken, termPlural);
		} else {
			mEmptySoon = "No results.";
		}

		// Empty Search text
		if (emptyTexts.get(emptySearchToken) != null) {
			mEmptySearch = emptyTexts.get(emptySearchToken)
					.replace(mSingleTermToken, term)
					.replace(mPluralTermToken, termPlural);
		} else {
			mEmptySearch = "No results.";
		}

		ListView listview = getListView();

		int dividerColor = ColorUtils.parseColorSetting(getSettings()
				.getString("DividerColor", "00000000"));

		listview.setDivider(new ColorDrawable(dividerColor));
		listview.setDividerHeight(res
				.getDimensionPixelSize(R.dimen.data_list_divider));
		// A transparent selector and cache hint keep pressed rows and scrolling from drawing a
		// highlight or a solid background.
		listview.setSelector(android.R.color.transparent);
		listview.setCacheColorHint(res.getColor(android.R.color.transparent));
		listview.setClickable(true);
		listview.setFocusable(true);
		listview.setItemsCanFocus(true);
		listview.setFastScrollEnabled(true);
		// This registers onScroll, which keeps the top header matching the first visible row.
		listview.setOnScrollListener(this);
		listview.setOverscrollFooter(null);

		// The info cell color is reused below as the empty text's background.
		int infoCellColor = ColorUtils.parseColorSetting(getSettings()
				.getString("InfoParentCellColor", "000000"));

		// Place and style the no data found message on the initial load
		setEmptyText("");

		// Calling setEmptyText("") just above attaches the standard empty TextView to the list, so
		// getEmptyView() can return it here for styling. The real message is set later by
		// setEmptyText().
		TextView emptyTextView = (TextView) listview.getEmptyView();
		emptyTextView.setTextAppearance(getActivity(),
				R.style.data_list_empty_text);
		emptyTextView.setTextColor(ColorUtils.parseColorSetting(getSettings()
				.getString("InfoParentTextColor", "000000")));
		emptyTextView.setBackgroundColor(infoCellColor);
		// Padding is 50 scaled pixels horizontally and 25 vertically.
		emptyTextView.setPadding(SeedUtils.getScaledPixels(50, getActivity()),
				SeedUtils.getScaledPixels(25, getActivity()),
				SeedUtils.getScaledPixels(50, getActivity()),
				SeedUtils.getScaledPixels(25, getActivity()));

		// Horizontal margins are fixed here. The top margin is recomputed in onGlobalLayout to
		// center the view vertically.
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.leftMargin = SeedUtils.getScaledPixels(25, getActivity());
		fl.rightMargin = SeedUtils.getScaledPixels(25, getActivity());
		emptyTextView.setLayoutParams(fl);
		emptyTextView.setGravity(Gravity.CENTER);

		// Get the instanceID
		mInstanceID = ((DataListActivity) getActivity()).getInstanceID();

		// The package name is the first format argument of both URI templates and of the SQL URI
		// used by loader 1.
		String nameSpace = getActivity().getPackageName();

		// Build URI used to control dispatch
		if (getParentDataType() != DataType.None && getParentId() > 0) {

			// The parent-scoped URI is used only when a parent type other than None and a positive
			// parent id were both given. Loader 0 queries whichever URI is chosen.
			mDataURI = String.format(getResources().getString(
					R.string.data_type_list_for_parent_uri), nameSpace,
					mInstanceID, getDataType(), getDataTypeIndex(),
					getParentDataType(), getParentId());
		} else {
			mDataURI = String.format(getResources().getString(
					R.string.data_type_list_uri), nameSpace, mInstanceID,
					getDataType(), getDataTypeIndex());
		}

		// setup top list header
		mHeader = (TextView) getView().findViewById(R.id.list_header);

		// The header type is read per data type and index. None turns off header detection in
		// onLoadFinished.
		ListHeaderType headerType = ListHeaderType.getHeaderTypeFromSettings(
				getSettings(), mDataType, mDataTypeIndex);

		if (headerType == ListHeaderType.None) {
			mShowHeader = false;
		} else {
			mShowHeader = true;

			mHeader.setBackgroundColor(ColorUtils.parseColorSetting(getSettings()
					.getString("CellHeaderColor", "000000")));

			mHeader.setTextColor(ColorUtils.parseColorSetting(getSettings()
					.getString("HeaderTextColor", "FF40FF00")));
		}

		// Featured content exists only for Event lists with the FeatureContentEnabled flag.
		// Otherwise mFeaturedContent stays null and is passed as null to the content header.
		if (SeedPreferences.hasFlag(mSettingsPrefix,
				OptionSettingsFlags.FeatureContentEnabled)
				&& getDataType() == DataType.Event) {

			// setup list header featured content view
			mFeaturedContent = new FeaturedContentView(getActivity());

			mFeaturedContent.initialize(getSettings(), getSettingsPrefix(),
					getSkin(), getActivity().getSupportFragmentManager(),
					getLoaderManager(), 2);
		}

		// setup filter info bar at top
		mFilterContainer = (FrameLayout) getView()
				.findViewById(R.id.list_filter_info_container);
		mFilterBar = (FilterBarView) View.inflate(getActivity(),
				R.layout.filter_bar, null);
		mFilterContainer.addView(mFilterBar);

		// This stays false when the host has no current filter object.
		boolean isCustomFilter = false;
		if (((DataListActivity) getActivity())
				.getCurrentFilterSettingObject() != null) {
			isCustomFilter = ((DataListActivity) getActivity())
					.getCurrentFilterSettingObject().isCustomFiltered();
		}

		mFilterBar.initialize(this, getSettings(), mSettingsPrefix, getSkin(),
				isCustomFilter);

		// setup slider bar
		if (SeedPreferences.hasFlag(mSettingsPrefix,
				OptionSettingsFlags.DateSliderEnabled)
				&& getDataType() == DataType.Event) {

			// The slider exists only for Event lists with DateSliderEnabled. onResume uses the
			// same test to start loader 1, whose result handler is the only place that reads
			// mDateSlider.
			mDateSlider = (DateSliderView) View.inflate(getActivity(),
					R.layout.date_slider_bar, null);
			mDateSlider.initialize(getSettings(), getSkin());
			mDateSlider.setOnSliderBarChangeListener(sliderChangeListener);
			mDateSlider.loadDateSlider();
		}

		// create and setup the listview header controller
		FrameLayout headerContainer = (FrameLayout) getView().findViewById(
				R.id.header_container);

		// The content header receives the featured content and slider, either of which may be
		// null, plus the top header and the list.
		mContentHeader = (ListViewHeaderControl) View.inflate(getActivity(),
				R.layout.listview_header_controller, null);
		mContentHeader.initialize(mFeaturedContent, mDateSlider, mHeader,
				listview, this, Color.BLACK);

		headerContainer.addView(mContentHeader);

		// With a pre-duration of 0, onLoadFinished does not add the "Coming Up" interval row.
		mComingUpPreDuration = getSettings().getInt("EventComingPreDuration", 0);
		mComingUpPostDuration = getSettings().getInt(
				"EventComingPostDuration", 0);

		mAdapter = getAdapter();
		mAdapter.setContentHeader(mContentHeader);

		setListAdapter(mAdapter);
		// The list stays hidden behind the progress view until loader 0 delivers rows.
		setListShown(false);

		View detailsFrame = getActivity().findViewById(R.id.detail_fragment);
		// Dual-pane mode is decided once here from the activity's layout.
		mDualPane = detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE;

		if (savedInstanceState != null) {
			// restore scroll and selected item
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
			mCurID = savedInstanceState.getLong("curID", -1);
		}

		if (mDualPane) {
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			if (mCurID != -1) {
				// Reopens the saved selection in the side pane. In dual-pane mode getDetailUri
				// returns an empty string, so its result is not needed.
				getDetailUri(mCurID, mCurCheckPosition);
			}
		}

		// This may call setSort, which calls reloadList. reloadList restarts the loader only while
		// the fragment is added.
		checkForCustomSort();

		getView().invalidate();
	}

	@Override
	public void onResume() {
		super.onResume();

		setEmptyText();

		// With the slider, the intervals load first and their result calls reloadList. initLoader
		// reconnects to an existing loader 1 instead of querying again.
		if (SeedPreferences.hasFlag(mSettingsPrefix,
				OptionSettingsFlags.DateSliderEnabled)
				&& getDataType() == DataType.Event) {
			// Prepare the loader. Either re-connect with an existing one,
			// or start a new one.
			getLoaderManager().initLoader(1, null, this);
		} else {
			reloadList();
		}

		// Removing before adding keeps repeated resumes from registering this listener more than
		// once.
		mTreeObserver = getListView().getViewTreeObserver();
		if (mTreeObserver.isAlive()) {
			mTreeObserver.removeGlobalOnLayoutListener(this);
		}

		// layout listener initially to setup placement of the empty text
		mTreeObserver.addOnGlobalLayoutListener(this);
	}

	@Override
	public void onDestroyView() {
		// The layout listener added in onResume sits on the window's observer, which outlives
		// this view.
		getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones read back in onActivityCreated.
		outState.putInt("curChoice", mCurCheckPosition);
		outState.putLong("curID", mCurID);
	}

	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
		// The cast requires every row view the adapter supplies to be a ListCellView.
		ListCellView listItemInfo = (ListCellView) v;

		String detailUri = null;

		// The action comes from the setting prefix + "ActionType", which defaults to 0.
		ListActionType listType = ListActionType.fromInt(getSettings()
				.getInt(mSettingsPrefix + "ActionType", 0));

		switch (listType) {
		case Detail:
			// Detail also records the selection. In dual-pane mode it swaps the side fragment and
			// returns "", so nothing is launched below.
			detailUri = getDetailUri(id, pos);
			break;
		case WebsiteUrl:
			detailUri = URIBuilder.buildOpenUrlUri(getActivity()
					.getPackageName(), listItemInfo.getWebsiteUrl());
			break;
		case TicketUrl:
			detailUri = URIBuilder.buildOpenUrlUri(getActivity()
					.getPackageName(), listItemInfo.getTicketUrl());
			break;
		case DirectionsUrl:
			detailUri = URIBuilder.buildOpenUrlUri(getActivity()
					.getPackageName(), listItemInfo.getDirectionsUrl());
			break;
		default:
			// Fallback for other action types: the website URL opens only when "Open" + prefix +
			// "UrlFromList" equals 1.
			String openUrlFromListSetting = String.format(
					"Open%1$sUrlFromList", mSettingsPrefix);
			if (getSettings().getInt(openUrlFromListSetting, 0) == 1) {
				detailUri = URIBuilder.buildOpenUrlUri(getActivity()
						.getPackageName(), listItemInfo.getWebsiteUrl());
			}
			break;
		}

		// A null or empty URI means the click has nothing to launch.
		if (!TextUtils.isEmpty(detailUri)) {
			URIRouter.launchClassByUri(getActivity(), getActivity(),
					getSettings(), getFragmentManager(), "", detailUri);
		}
	}

	// =========================================================================
	// Methods
	// =========================================================================

	private String getDetailUri(long id, int pos) {
		// Records the selection. Dual-pane mode shows the detail in place and returns "".
		// Single-pane mode returns a detail URI that carries every row id for paging.
		mCurCheckPosition = pos;
		mCurID = id;

		String uri = "";

		if (mDualPane) {
			// We can display everything in-place with fragments, so update
			// the list to highlight the selected item and show the data.
			getListView().setItemChecked(pos, true);

			DataDetailFragment details = (DataDetailFragment) getFragmentManager()
					.findFragmentById(R.id.detail_fragment);
			// The fragment is replaced only when no detail is shown or it shows another id, so
			// clicking the current row causes no transaction.
			if (details == null || details.getShownID() != id) {
				// Make new fragment to show this selection.
				details = DataDetailFragment.newInstance(id);

				// Execute a transaction, replacing any existing fragment
				// with this one inside the frame.
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.detail_fragment, details);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
		} else {
			Cursor cursor = mAdapter.getCursor();
			// The array is indexed by cursor position. For example, three rows with _id 7, 12 and
			// 15 give [7, 12, 15]. The walk leaves the adapter's cursor moved off its previous
			// position.
			int pagingSet[] = new int[cursor.getCount()];

			// Pre populate the array that holds our cursor's list of IDs. this
			// will be passed to the details activity to implement swiping
			// between pages
			if (cursor.moveToFirst()) {
				do {
					pagingSet[cursor.getPosition()] = cursor.getInt(cursor
							.getColumnIndex("_id"));
				} while (cursor.moveToNext());
			}

			// The row id is narrowed to int for the URI builder.
			uri = URIBuilder.buildDataDetailUri(getActivity().getPackageName(),
					(int) id, mDataType, mDataTypeIndex, pagingSet);
		}

		return uri;
	}

	public void reloadList() {
		setEmptyText();

		// restartLoader drops the previous query, so the current where clause and sort are read
		// again in onCreateLoader.
		if (this.isAdded()) {
			setListShown(false);

			// Prepare the loader. Either re-connect with an existing one,
			// or start a new one.
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	private String getWhere() {
		FilterSettingsObject filters = mCallBack
				.getCurrentFilterSettingObject();

		// The slider clause goes first, then the filter object appends its search, location, tag
		// and favorites conditions. With neither present the result is "", meaning no selection.
		StringBuilder whereBuilder = new StringBuilder();

		// Insert a where clause for the slider bar
		if (!StringUtils.isNullOrEmpty(mWhereSliderBar)) {
			if (whereBuilder.length() > 0)
				whereBuilder.append(" AND ");

			whereBuilder.append(mWhereSliderBar);
		}

		// Each append returns the builder that is used from then on.
		if (filters != null) {
			whereBuilder = filters.appendSearchQuery(whereBuilder,
					getDataType(), getDataTypeIndex());
			whereBuilder = filters.appendLocationQuery(whereBuilder);
			whereBuilder = filters.appendTagQuery(whereBuilder, getDataType(),
					getDataTypeIndex());
			whereBuilder = filters.appendFavoritesShowingQuery(whereBuilder);
		}

		return whereBuilder.toString();
	}

	protected void setupSliderBarWhereClause(long intervalID, long startDate,
			long endDate) {

		// -2 selects the "Coming Up" window around now, -1 selects "All" with an empty clause, and
		// any other id uses the given start and end seconds. Only -2 sets mIsComingSoonShowing.
		StringBuilder builder = new StringBuilder();
		mIsComingSoonShowing = false;

		// where clause for "coming up" time interval
		if (intervalID == -2) {

			mIsComingSoonShowing = true;

			Date date = new Date();
			builder = new StringBuilder();
			builder.append("Events.StartDate >= ");
			// Example: at 1,000,000 epoch seconds with pre 3600 and post 7200, the clause is
			// StartDate >= 996400 AND StartDate <= 1007200.
			builder.append(((date.getTime() / 1000L) - mComingUpPreDuration));
			builder.append(" AND ");
			builder.append("Events.StartDate <= ");
			builder.append(((date.getTime() / 1000L) + mComingUpPostDuration));
		}
		// where clause for "All Events" time interval
		else if (intervalID == -1) {

		}
		// where clause for year, month or day time interval
		else {
			// A specific interval's range is half-open, so an event starting exactly at endDate
			// belongs to the next interval.
			builder = new StringBuilder();
			builder.append("Events.StartDate >= ");
			builder.append(startDate);
			builder.append(" AND ");
			builder.append("Events.StartDate < ");
			builder.append(endDate);
		}

		// For -1 the builder is still empty, so the slider adds no condition.
		mWhereSliderBar = builder.toString();
	}

	@Override
	public void onTabBarSelected(int tabId) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Runs only when the adapter shows section headers and at least one row is visible.
		if (mAdapter != null && mAdapter.isShowingHeaders()
				&& visibleItemCount > 0) {

			try {
				// cursor should move and the firstVisibleItem will give you the
				// current item index.
				Cursor itemCursor = (Cursor) mAdapter.getItem(firstVisibleItem);
				// The header text comes from the "Header" column of the first visible row. The
				// view changes only when the text differs.
				String headTitle = itemCursor.getString(itemCursor
						.getColumnIndex("Header"));

				if (!mHeader.getText().toString().equals(headTitle)) {
					updateListHeader(headTitle);
				}
			} catch (Exception ex) {
				// A failure reading the row is printed and the header keeps its current text.
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * The adapter calls this through the IRefreshList set in getAdapter.
	 */
	public void refreshList() {
		// Reload only when favorites filter the list or favorite counts are
		// shown for this data type
		if (mCallBack.getCurrentFilterSettingObject().showFavoritesChecked
				|| (getDataType() == DataType.Event && getSettings().getInt(
						"FavoritesCountEventsEnabled", 0) == 1)
				|| (getDataType() == DataType.Item && getSettings().getInt(
						"FavoritesCountItemsEnabled", 0) == 1)
				|| (getDataType() == DataType.Vendor && getSettings().getInt(
						"FavoritesCountVendorsEnabled", 0) == 1)
				|| (getDataType() == DataType.Sponsor && getSettings().getInt(
						"FavoritesCountSponsorsEnabled", 0) == 1)) {
			reloadList();
		}
	}

	public void updateListHeader(String headText) {
		// An empty or null title leaves the header hidden.
		mHeader.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(headText)) {
			mHeader.setText(headText);
			mHeader.setVisibility(View.VISIBLE);
		}
	}

	// =========================================================================
	// From LoaderManager.LoaderCallbacks<Cursor> Implementation
	// =========================================================================

	// Creates a new loader after the initLoader () call
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Id 0 builds the list query. Id 1 builds the interval query, for Event lists only. Any
		// other id returns null.
		CursorLoader cursorLoader = null;

		if (id == 0) {

			cursorLoader = new CursorLoader(getActivity(),
					Uri.parse(mDataURI), mProjection, getWhere(), null,
					getCurrentSort());
		} else if (id == 1 && mDataType == DataType.Event) {
			StringBuilder sqlQuery = new StringBuilder();
			// SortID aliases StartDate, so the ORDER BY below sorts intervals chronologically. The
			// instance id is appended as a number.
			sqlQuery.append("SELECT DISTINCT TI._id AS _id, TI.Name AS Name, TI.StartDate AS StartDate, TI.EndDate AS EndDate, TI.StartDate AS SortID FROM TimeIntervals TI WHERE TI.InstanceID = ");
			sqlQuery.append(mInstanceID);

			if (getSettings().getInt("HidePastEvents", -1) == 1) {
				Date now = new Date();
				sqlQuery.append(" AND TI.EndDate >= ");
				// Example: at 200000 epoch seconds with the default interval of 86400 seconds (one
				// day), only intervals with EndDate >= 113600 remain. The bound is cast to int.
				sqlQuery.append(Integer.toString((int) ((now.getTime() / 1000) - getSettings()
						.getInt("HidePastEventsInterval", 86400))));
			}

			sqlQuery.append(" ORDER BY SortID");

			Resources res = getActivity().getResources();

			// The whole SQL statement travels as the selection argument to the sql_uri provider.
			// There is no projection or sort.
			cursorLoader = new CursorLoader(getActivity(), Uri.parse(String
					.format(res.getString(R.string.sql_uri), getActivity()
							.getPackageName())), null, sqlQuery.toString(),
					null, null);
		}

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// Case 0 fills the list. Case 1 resolves the date slider and then reloads the list.
		switch (loader.getId()) {
		case 0:
			// The first row's _id replaces any restored selection id.
			if (cursor.moveToFirst()) {
				mCurID = cursor.getLong(cursor
						.getColumnIndex("_id"));

				if (mShowHeader) {
					// headTitle is always the first row's header, even when that header is empty.
					String headTitle = cursor.getString(cursor
							.getColumnIndex("Header"));

					boolean foundValidHeader = false;

					// The scan stops at the first non-empty header. If none is found, the adapter
					// stops showing headers.
					do {

						String title = cursor.getString(cursor
								.getColumnIndex("Header"));

						if (!TextUtils.isEmpty(title)) {
							foundValidHeader = true;
						}

					} while (cursor.moveToNext() && !foundValidHeader);

					if (!foundValidHeader) {
						mAdapter.removeHeaders();
					} else {
						mAdapter.setHeaders("Header");

						updateListHeader(headTitle);
					}

					// The cursor is rewound after the scan, before the adapter receives it.
					cursor.moveToFirst();
				}
			}

			// A one-shot layout listener removes itself, requests layout of the content header's
			// parent and refreshes the adapter. The removal call depends on the API level because
			// removeOnGlobalLayoutListener exists only from Jelly Bean.
			ViewTreeObserver vto = getListView().getViewTreeObserver();
			if (vto.isAlive()) {
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							getListView().getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							getListView().getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}

						mContentHeader.getParent().requestLayout();

						mAdapter.notifyDataSetChanged();
					}
				});
			}

			// swapCursor does not close the previous cursor, which stays owned by the loader.
			mAdapter.swapCursor(cursor);

			// The list appears with an animation only when the fragment is resumed.
			if (this.isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
			break;
		case 1:
			// The columns match loader 1's query, so MergeCursor rows line up.
			MatrixCursor extras = new MatrixCursor(new String[] {
					"_id", "Name", "StartDate", "EndDate", "SortID" });

			if (mComingUpPreDuration > 0
					&& !SeedPreferences.hasFlag(mSettingsPrefix,
							OptionSettingsFlags.HideComingUp)) {
				// The synthetic ids -2 and -1 are the interval ids that setupSliderBarWhereClause
				// treats as "Coming Up" and "All".
				extras.addRow(new Object[] { -2, "Coming Up", -2, 0, -2 });
			}

			if (!SeedPreferences.hasFlag(mSettingsPrefix,
					OptionSettingsFlags.HideShowAll)) {
				extras.addRow(new Object[] { -1, "All", -1, 0, -1 });
			}

			Cursor eventTimeIntervalCursor = null;

			// Query rows are merged only when there are some. Otherwise the slider sees just the
			// synthetic rows.
			if (cursor.getCount() >= 1) {
				eventTimeIntervalCursor = new MergeCursor(new Cursor[] { extras,
						cursor });
			} else {
				eventTimeIntervalCursor = extras;
			}

			boolean setToFirst = false;

			// A current id of -1 means "All". If "All" is hidden, the first real interval is
			// chosen, or else the first synthetic row.
			if (mCallBack.getTimeIntervalId() == -1) {
				setToFirst = true;
			}

			if (setToFirst
					&& SeedPreferences.hasFlag(mSettingsPrefix,
							OptionSettingsFlags.HideShowAll)) {
				// get the first regular date time row id if available and if
				// not get the first row the cursor
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					mCallBack.setTimeIntervalId((int) cursor.getLong(cursor
							.getColumnIndex("_id")));
				} else if (eventTimeIntervalCursor.moveToFirst()
						&& eventTimeIntervalCursor.getCount() > 0) {
					mCallBack.setTimeIntervalId((int) eventTimeIntervalCursor
							.getLong(eventTimeIntervalCursor
									.getColumnIndex("_id")));
				}
			} else {
				// Otherwise the merged rows are searched for the current id. If it is not found,
				// the first queried interval becomes current; with no queried rows the id stays
				// unchanged. Example: id 5 is gone and the first row is 9, so 9 is chosen.
				if (eventTimeIntervalCursor.moveToFirst()) {
					boolean foundRow = false;

					// check for the proper interval id
					do {
						long intervalID = eventTimeIntervalCursor
								.getLong(eventTimeIntervalCursor
										.getColumnIndex("_id"));

						if (intervalID == mCallBack.getTimeIntervalId()) {
							foundRow = true;
						}
					} while (!foundRow && eventTimeIntervalCursor.moveToNext());

					if (!foundRow) {
						if (cursor.moveToFirst()) {
							long intervalID = cursor
									.getLong(cursor
											.getColumnIndex("_id"));

							mCallBack.setTimeIntervalId((int) intervalID);
						}
					}
				}
			}

			// The slider shows the resolved interval, and its current start and end dates feed the
			// where clause. The list query therefore always runs after the intervals are settled.
			mDateSlider.refilterSliderBar(eventTimeIntervalCursor,
					mCallBack.getTimeIntervalId(), getSettings());

			setupSliderBarWhereClause(mCallBack.getTimeIntervalId(),
					mDateSlider.getCurrentStartDate(),
					mDateSlider.getCurrentEndDate());
			reloadList();
			break;
		default:
			break;
		}
	}

	// This is called when the last Cursor provided to onLoadFinished()
	// is about to be closed.
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This runs for either loader id and in both cases clears the list adapter's cursor.
		mAdapter.swapCursor(null);
	}

	/**
	 * The slider's value is stored as the shared interval id. -2 and -1 keep their "Coming Up" and
	 * "All" meanings in the where clause.
	 */
	private DateSliderView.OnSliderChangeListener sliderChangeListener = new DateSliderView.OnSliderChangeListener() {
		@Override
		public void onSliderBarFilterChanged(View view,
				long overrideStartValue, long startDate, long endDate) {

			// This narrows the long to int, matching the rest of the interval id handling.
			mCallBack.setTimeIntervalId((int) overrideStartValue);
			setupSliderBarWhereClause(overrideStartValue, startDate, endDate);
			setEmptyText();
			reloadList();
		}
	};

	// =========================================================================
	// From ISearchble Implementation
	// =========================================================================

	@Override
	public void searchList() {
		// The reload picks up the current search string through getWhere, and setEmptyText selects
		// the search message.
		reloadList();
	}

	public void setFavorites(boolean show, boolean reloadList) {
		// The flag only changes which empty text is shown. Filtering comes from the filter object
		// in getWhere.
		mIsFavoritesShowing = show;
		setEmptyText();

		if (reloadList) {
			reloadList();
		}
	}

	// =========================================================================
	// Private Implementation
	// =========================================================================

	protected DataListCursorAdapter getAdapter() {
		// The host must be both a BaseFragmentActivity and a DataListActivity for these casts to
		// succeed.
		DataListCursorAdapter adapter = new DataListCursorAdapter(
				getActivity(), getSettings(), ((BaseFragmentActivity) getActivity()).getSkinPath(),
				getDataType(), getDataTypeIndex(), ((DataListActivity) getActivity()).getInstanceID());

		// The gutter is enabled here only for Events. handleFilterSettings later sets it for every
		// type.
		if (getDataType() == DataType.Event) {
			adapter.setGutterEnabled(SeedPreferences.hasFlag(getDataType(),
					getDataTypeIndex(), OptionSettingsFlags.GutterEnabled));
		}

		// The adapter reaches back into this fragment through these two callbacks.
		adapter.setListRefresher(new IRefreshList() {
			@Override
			public void updateListHeader(String headText) {
				DataListFragment.this.updateListHeader(headText);
			}

			@Override
			public void refreshList() {
				DataListFragment.this.refreshList();
			}
		});

		return adapter;
	}

	protected String getSettingsPrefix() {
		return mSettingsPrefix;
	}

	private void setEmptyText() {
		// This does nothing unless the fragment is resumed. The priority is search, then "Coming
		// Up", then favorites, then the default text.
		if (this.isResumed()) {

			FilterSettingsObject filters = mCallBack
					.getCurrentFilterSettingObject();

			if (!StringUtils.isNullOrEmpty(filters.getSearchString())) {
				setEmptyText(mEmptySearch);
			} else if (mIsComingSoonShowing) {
				setEmptyText(mEmptySoon);
			} else if (mIsFavoritesShowing) {
				setEmptyText(mEmptyFav);
			} else {
				setEmptyText(mEmptyDefault);
			}
		}
	}

	public void setSort(UserDataTotalsType userDataTotalsType) {
		Resources res = getResources();

		// The stored sort changes only when the matching user-data flag is enabled. NONE and
		// disabled flags keep the previous sort.
		switch (userDataTotalsType) {
		case AVERAGERATING:
			if (SeedPreferences.hasFlag(getDataType(), getDataTypeIndex(),
					UserDataFlags.AvgRatingEnabled)) {
				mSort = res.getString(R.string.avg_rating_desc_sort);
			}
			break;
		case FAVORITES:
			if (SeedPreferences.hasFlag(getDataType(), getDataTypeIndex(),
					UserDataFlags.TotalFavoritesEnabled)) {
				mSort = res.getString(R.string.total_favorites_desc_sort);
			}
			break;
		case NONE:
			break;
		case VOTES:
			if (SeedPreferences.hasFlag(getDataType(), getDataTypeIndex(),
					UserDataFlags.TotalVotesEnabled)) {
				mSort = res.getString(R.string.total_votes_desc_sort);
			}
			break;
		}

		// The list reloads even when the sort is unchanged.
		reloadList();
	}

	public String getCurrentSort() {
		FilterSettingsObject filters = mCallBack
				.getCurrentFilterSettingObject();

		// The filter's user-data sort overrides mSort when its flag is enabled, and Event lists
		// use their own sort strings. A missing filter, NONE or a disabled flag falls back to
		// mSort.
		if (filters != null) {
			Resources res = getResources();

			switch (filters.getUserDataSort()) {
			case NONE:
				return mSort;
			case AVERAGERATING:
				if (SeedPreferences.hasFlag(getDataType(), getDataTypeIndex(),
						UserDataFlags.AvgRatingEnabled)) {
					return getDataType() == DataType.Event ? res
							.getString(R.string.events_rating_desc_sort) : res
							.getString(R.string.avg_rating_desc_sort);
				}
				break;
			case FAVORITES:
				if (SeedPreferences.hasFlag(getDataType(), getDataTypeIndex(),
						UserDataFlags.TotalFavoritesEnabled)) {
					return getDataType() == DataType.Event ? res
							.getString(R.string.events_total_favorites_sort)
							: res.getString(R.string.total_favorites_desc_sort);
				}
				break;
			case VOTES:
				if (SeedPreferences.hasFlag(getDataType(), getDataTypeIndex(),
						UserDataFlags.TotalVotesEnabled)) {
					return getDataType() == DataType.Event ? res
							.getString(R.string.events_total_votes_desc_sort)
							: res.getString(R.string.total_votes_desc_sort);
				}
				break;
			default:
				break;
			}
		}

		return mSort;
	}

	protected void checkForCustomSort() {
		// -1 means the launching intent carries no preset sort.
		if (getActivity().getIntent().getExtras() != null) {
			int preSetSort = getActivity().getIntent().getExtras()
					.getInt("com.seedlabs.customSort", -1);

			// fromInt maps the integer extra to the sort kind applied through setSort.
			if (preSetSort != -1) {
				setSort(UserDataTotalsType.fromInt(preSetSort));
			}
		}
	}

	public void handleFilterSettings(FilterSettingsObject filterSettings) {

		// The info bar is hidden when nothing is filtered, when "My Schedule" is showing, or when
		// a custom filter is active. Only "My Schedule" hides the top container in that branch.
		if (!filterSettings.isFiltering() || filterSettings.isShowingMySchedule()
				|| filterSettings.isCustomFiltered()) {
			mFilterBar.hideInfoBar();

			if (filterSettings.isShowingMySchedule()) {
				mContentHeader.setTopContainerVisibility(View.GONE);
			} else {
				mContentHeader.setTopContainerVisibility(View.VISIBLE);
			}
		} else {
			mFilterBar.showInfoBar(filterSettings.toString());

			// With a visible info bar, the top container stays shown only when the filter merely
			// sorts.
			if (filterSettings.isOnlySorting()) {
				mContentHeader.setTopContainerVisibility(View.VISIBLE);
			} else {
				mContentHeader.setTopContainerVisibility(View.GONE);
			}
		}

		// The gutter is turned off while sorting and otherwise follows the GutterEnabled flag.
		if (filterSettings.isSorting()) {
			mAdapter.setGutterEnabled(false);
		} else {
			mAdapter.setGutterEnabled(SeedPreferences.hasFlag(getDataType(),
					getDataTypeIndex(), OptionSettingsFlags.GutterEnabled));
		}

		// The adapter is told whether only favorites are listed, and the list then reloads with
		// the new filters.
		mAdapter.setOnlyShowingFavorites(filterSettings.showFavoritesChecked);

		reloadList();
	}

	@Override
	public void filterInfoBarClear() {
		((DataListActivity) getActivity()).filterReset();
	}

	@Override
	public void filterInfoBarOpenFilterControl() {
		((DataListActivity) getActivity()).filterOpen();
	}

	public DataType getDataType() {
		return mDataType;
	}

	protected void setDataType(DataType dataType) {
		mDataType = dataType;
	}

	public int getDataTypeIndex() {
		return mDataTypeIndex;
	}

	protected void setDataTypeIndex(int dataTypeIndex) {
		this.mDataTypeIndex = dataTypeIndex;
	}

	public DataType getParentDataType() {
		return mParentDataType;
	}

	protected void setParentDataType(DataType parentDataType) {
		this.mParentDataType = parentDataType;
	}

	public long getParentId() {
		return mParentId;
	}

	protected void setParentId(long parentId) {
		mParentId = parentId;
	}

	@Override
	public void onGlobalLayout() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getListView()
				.getEmptyView().getLayoutParams();

		// This centers the empty view vertically in the list's parent. Example: a parent 800 px
		// tall and an empty view 100 px tall give a top margin of 350. It runs on every layout
		// pass while registered.
		params.topMargin = ((View) getListView().getParent()).getMeasuredHeight()
				/ 2 - getListView().getEmptyView().getHeight() / 2;
	}
}
