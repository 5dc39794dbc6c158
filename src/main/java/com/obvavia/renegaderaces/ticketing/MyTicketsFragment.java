/*
 * Builds a two-tab ticketing screen inside the fragment's root layout. The "Buy Tickets" tab lists
 * upcoming shows fetched by a background task, and the "My Tickets" tab lists purchases that
 * TicketingUtils reads from the settings. onActivityCreated builds both tabs and selects the tab
 * named by an intent extra. It then starts GetUpcomingShowsTask, whose callbacks hide the loading
 * overlay and either fill the buy list or show a no-events message. Both lists take MatrixCursors
 * whose rows carry an index; the click handlers read that index back from the row view's tag to
 * pick a show or a purchase. onResume rebuilds the purchases cursor each time the fragment
 * resumes.
 */
package com.obvavia.renegaderaces.ticketing;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentText;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentThrobber;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerBase;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerClear;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerList;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerStyled;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerTabs;
import com.obvavia.renegaderaces.fragments.BaseFragment;
import com.obvavia.renegaderaces.ticketing.asynctasks.AvailableTicketsAsyncTask;
import com.obvavia.renegaderaces.ticketing.models.Shows;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.LogUtils;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;

import java.util.ArrayList;

public class MyTicketsFragment extends BaseFragment {

	private static final String BUYTICKETS_NOT_AVAILABLE_TEXT = "No events can be displayed at this time. Please try again later.";
	private static final String MYTICKETS_EMPTY_TEXT = "You have not purchased any tickets on this device.";
	/**
	 * Intent extra key naming the tab to select; it defaults to 0 when absent.
	 */
	public static final String INTENT_TAB_INDEX = "ticketing.tabindex";
	private CTContainerList mBuyTicketsList;
	private BuyTicketsListAdapter mBuyTicketsAdapter;
	private CTContainerList mMyTicketsList;
	private MyTicketsListAdapter mMyTicketsAdapter;
	private CTContainerClear mBuyTicketLoadingContainer;
	private CTContainerBase mNoEventsAvailableContainer;
	private CTContainerBase mMyTicketEmptyContainer;
	/**
	 * Set only after a successful fetch; the buy list's click handler indexes into it.
	 */
	private Shows mUpcomingShows;

	/**
	 * Stores the layout id that onCreateView inflates.
	 */
	public MyTicketsFragment() {
		setLayoutID(R.layout.ticketing_mytickets_fragment);
	}

	/**
	 * Inflate our content view and register it as the root view
	 */
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated without attaching it, and the caller attaches the returned root.
		View root = inflator.inflate(getLayoutID(),
				container, false);
		setRootView(root);

		return root;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstancesState) {

		super.onActivityCreated(savedInstancesState);

		RelativeLayout root = (RelativeLayout) getRootView().findViewById(
				R.id.ticketing_mytickets_fragment_root);

		CTContainerBase ticketBase = new CTContainerBase(getActivity());
		ticketBase.setBottomPadding(0);
		ticketBase.init();

		root.addView(ticketBase);

		CTContainerTabs tabsContainer = new CTContainerTabs(getActivity(),
				ticketBase);

		tabsContainer.getmTabViewContainer().setGravity(Gravity.NO_GRAVITY);

		ticketBase.addView(tabsContainer);
		tabsContainer.setSelectedTab(1);

		// "Buy Tickets" container
		CTContainerBase buyTicketBase = new CTContainerBase(getActivity());
		buyTicketBase.setTabTitle("Buy Tickets");
		buyTicketBase.setTopMargin(0);
		buyTicketBase.setBottomPadding(0);
		buyTicketBase.setXPaddingForChildren(0);
		buyTicketBase.init();
		setupLeftTab(buyTicketBase);

		// "My Tickets" container
		CTContainerBase myTicketBase = new CTContainerBase(getActivity());
		myTicketBase.setTabTitle("My Tickets");
		myTicketBase.setTopMargin(0);
		myTicketBase.setBottomPadding(0);
		myTicketBase.setXPaddingForChildren(0);
		myTicketBase.init();
		setupRightTab(myTicketBase);

		tabsContainer.addTab(buyTicketBase);
		tabsContainer.addTab(myTicketBase);

		// Reads the extras without a null check, so the hosting intent must carry them.
		tabsContainer.setSelectedTab(getActivity()
				.getIntent().getExtras().getInt(INTENT_TAB_INDEX, 0));

		// The fetch starts once the tabs are built. Its callbacks use the containers built in
		// setupLeftTab.
		new GetUpcomingShowsTask().execute(new String[0]);
	}

	@Override
	public void onResume() {
		super.onResume();

		// refresh the list of purchased tickets
		if (mMyTicketsAdapter != null
				&& mMyTicketEmptyContainer != null) {
			final Cursor myCursor = getMyTicketsCursor();
			if (myCursor != null) {
				// The "no tickets" message shows only when the cursor has zero rows.
				mMyTicketEmptyContainer.setVisibility(myCursor.getCount() > 0 ? View.GONE : View.VISIBLE);
				mMyTicketsAdapter.swapCursor(myCursor);
			}
		}

	}

	/**
	 * Stacks the loading overlay, the buy list and the hidden no-events message into the tab; the
	 * overlay stays visible until a task callback hides it.
	 */
	public void setupLeftTab(CTContainerBase base) {
		
		mBuyTicketLoadingContainer = new CTContainerClear(getActivity());
		mBuyTicketLoadingContainer.setTopMargin(0);
		mBuyTicketLoadingContainer.setBottomMargin(0);
		mBuyTicketLoadingContainer
				.setBackgroundColor(ColorUtils.parseColorSetting("#80000000"));
		mBuyTicketLoadingContainer.init();
		
		// Setup throbber and "loading" text
		CTComponentThrobber throbber = new CTComponentThrobber(getActivity());
		throbber.start();
		CTContainerClear loadingTextContainer = new CTContainerClear(getActivity(), mBuyTicketLoadingContainer);
		CTComponentText loadingTextview = new CTComponentText(getActivity(),
				loadingTextContainer);
		loadingTextview.setText("Loading");
		loadingTextview.setTextColor(ColorUtils.parseColorSetting("#FFFFFF"));
		loadingTextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		loadingTextContainer.addView(loadingTextview);
		mBuyTicketLoadingContainer.addView(throbber);
		mBuyTicketLoadingContainer.addView(loadingTextContainer);
		
		mBuyTicketsList = new CTContainerList(getActivity());
		// The adapter starts without a cursor; onPostExecute swaps one in.
		mBuyTicketsAdapter = new BuyTicketsListAdapter(getActivity(), null,
				getSettings(), getSkinPath(), false);
		mBuyTicketsList.setAdapter(mBuyTicketsAdapter);
		mBuyTicketsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The row tag is read as the show's position in mUpcomingShows.
						int showIndex = (Integer) view.getTag();

						TicketingUtils.launchTicketSelectionActivity(
								getActivity(), mUpcomingShows.get(showIndex));

						System.out.println("Chosen ShowString: "
								+ mUpcomingShows.get(showIndex).getValuesAsString());

					}
				});
		
		mNoEventsAvailableContainer = new CTContainerBase(getActivity());
		mNoEventsAvailableContainer.setTopMargin(0);
		mNoEventsAvailableContainer.setBottomMargin(0);
		mNoEventsAvailableContainer.setGravity(Gravity.CENTER);
		mNoEventsAvailableContainer.init();
		// Stays hidden until showNoEventsAvailable reveals it.
		mNoEventsAvailableContainer.setVisibility(View.GONE);
		
    CTContainerStyled myStyledContainer = new CTContainerStyled(getActivity(), mNoEventsAvailableContainer);
    CTComponentText emptyTextview = new CTComponentText(getActivity(),
				myStyledContainer);
		emptyTextview.setText(BUYTICKETS_NOT_AVAILABLE_TEXT);
		emptyTextview.setTextColor(ColorUtils.parseColorSetting("#000000"));
		myStyledContainer.addView(emptyTextview);
		mNoEventsAvailableContainer.addView(myStyledContainer);
		
		base.addView(mBuyTicketLoadingContainer);
		base.addView(mBuyTicketsList);
		base.addView(mNoEventsAvailableContainer);

	}

	/**
	 * The empty message starts visible, and onResume hides it once there are purchased rows.
	 */
	public void setupRightTab(CTContainerBase base) {

		// Setup "No Tickets Purchased" Container
		mMyTicketEmptyContainer = new CTContainerBase(getActivity());
		mMyTicketEmptyContainer.setTopMargin(0);
		mMyTicketEmptyContainer.setBottomMargin(0);
		mMyTicketEmptyContainer.setGravity(Gravity.CENTER);
		mMyTicketEmptyContainer.init();
		
		CTContainerStyled myStyledContainer = new CTContainerStyled(getActivity(),
				mMyTicketEmptyContainer);

		CTComponentText emptyTextview = new CTComponentText(getActivity(),
				myStyledContainer);
		emptyTextview.setText(MYTICKETS_EMPTY_TEXT);
		emptyTextview.setTextColor(ColorUtils.parseColorSetting("#000000"));
		myStyledContainer.addView(emptyTextview);
		mMyTicketEmptyContainer.addView(myStyledContainer);

		mMyTicketsList = new CTContainerList(getActivity());
		// The adapter starts without a cursor; onResume swaps in the purchases cursor.
		mMyTicketsAdapter = new MyTicketsListAdapter(getActivity(), null,
				getSettings(), getSkinPath(), false);

		getMyTicketsCursor();
		mMyTicketsList.setAdapter(mMyTicketsAdapter);
		mMyTicketsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tag is the row's "Index" value set by MyTicketsListAdapter.bindView,
						// which is the purchase's 0-based position in the list returned by
						// getMyTickets.
						int index = (Integer) view.getTag();

						TicketingUtils.launchTicketSlider(getActivity(), index);

					}
				});

		base.addView(mMyTicketEmptyContainer);
		base.addView(mMyTicketsList);
	}

	/**
	 * Construct a MatrixCursor with one row per purchased event, holding its
	 * name, purchase date and a description of the number of tickets.
	 * 
	 * @return the cursor, or null if no purchased tickets could be loaded
	 */
	public MatrixCursor getMyTicketsCursor() {
		// "_id" is counter + 1 because CursorAdapter requires an "_id" column, while "Index" keeps
		// the 0-based position. A purchase list that is present but empty yields an empty,
		// non-null cursor, so the empty message shows.
		MatrixCursor matrix;
		final ArrayList<EventJSON> myTickets = TicketingUtils
				.getMyTickets(getSettings());

		if (myTickets == null) {
			matrix = null;
		} else {
			final String[] columns = new String[] { "_id",
					"Index",
					MyTicketsCellView.DB_COL_NAME,
					MyTicketsCellView.DB_COL_PURCHASE_DATE,
					MyTicketsCellView.DB_COL_NUM_TICKETS };
			matrix = new MatrixCursor(columns);
			int counter = 0;
			String numTicketsString;
			for (EventJSON currentEvent : myTickets) {
				int numberOfTickets = currentEvent.getTicketsList().size();
				// Labels by count: 0 gives "NO TICKETS PURCHASED", 1 gives "1 Ticket" and 3 gives
				// "3 Tickets".
				if (numberOfTickets < 1) {
					numTicketsString = "NO TICKETS PURCHASED";
				} else {
					if (numberOfTickets == 1) {
						numTicketsString = "1 Ticket";
					} else {
						numTicketsString = numberOfTickets + " Tickets";
					}
				}

				matrix.addRow(new Object[] { counter + 1, counter,
						currentEvent.getName(),
						"Purchased on " + currentEvent.getPurchaseDate(),
						numTicketsString });
				counter++;
			}
			matrix.moveToFirst();
		}
		return matrix;
	}

	protected class GetUpcomingShowsTask extends AvailableTicketsAsyncTask {
		@Override
		public void onCancelled() {
			// On cancel, shows the no-events message and also the no-connection dialog when the
			// device is offline.
			showNoEventsAvailable();
			if (!SeedUtils.isConnected(getActivity())) {
				SeedUtils.showNoConnectionDialog(getActivity());
			}

			super.onCancelled();
		}

		@Override
		public void onPostExecute(final Shows shows) {

			// shows must be non-null. An invalid or empty result logs its error message when there
			// is one, shows the no-events message and stops.
			if (!shows.isValid() || shows.size() <= 0) {

				if (!StringUtils.isNullOrEmpty(shows.getErrorMessage())) {
					LogUtils.LOGW("AvailableTicketsAsyncTask - Error",
							shows.getErrorMessage());
					showNoEventsAvailable();
				} else {
					showNoEventsAvailable();
				}

				return;
			}

			mUpcomingShows = shows;

			// "_id" is a 1-based string and "ShowIndex" is the 0-based index into mUpcomingShows. For
			// example, i = 0 gives _id "1" and ShowIndex 0.
			final String[] columns = new String[] {
					"_id",
					"ShowIndex",
					"FestivalName",
					"ShowDate"};
			final MatrixCursor buyTicketsMatrix = new MatrixCursor(columns);

			// An invalid show is skipped but i still advances, so ShowIndex keeps its position in
			// mUpcomingShows; if show 0 is invalid, the first row has _id "2" and ShowIndex 1.
			for (int i = 0; i < shows.size(); i++) {
        if (!shows.get(i).isValid()) {
					continue;
				}
				buyTicketsMatrix.addRow(new Object[] { i + 1 + "", i,
            shows.get(i).getShowName(), shows.get(i).getShowDate() });
			}

			// If every show was invalid the cursor is empty, and the no-events message is shown
			// instead.
			if (buyTicketsMatrix.getCount() > 0) {
				mBuyTicketLoadingContainer.setVisibility(View.GONE);
				mBuyTicketsAdapter.swapCursor(buyTicketsMatrix);
			} else {
				showNoEventsAvailable();
			}
		}

		/**
		 * Hides the loading overlay and reveals the message, leaving the list's cursor unchanged.
		 */
		public void showNoEventsAvailable() {
			mBuyTicketLoadingContainer.setVisibility(View.GONE);
			mNoEventsAvailableContainer.setVisibility(View.VISIBLE);
		}
	}
}
