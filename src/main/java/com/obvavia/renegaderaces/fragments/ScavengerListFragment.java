/*
 * Shows the scavenger hunt items of the selected instance with a running score and a goal, and
 * opens an item activity on click. onCreateView places the base list wrapper below the filter bar.
 * onActivityCreated styles the list and its empty view, builds the adapter, reads the threshold
 * and the score views from the host activity, and starts the main loader. onResume refreshes the
 * score and restarts that loader, so items are queried again on each return. onCreateLoader builds
 * its query from mInstanceID, which is read once in onActivityCreated.
 */
package com.obvavia.renegaderaces.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.adapters.ScavengerCursorAdapter;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;

public class ScavengerListFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {
	/**
	 * Only MAIN_CURSOR_LOADER is started; the load callbacks act only on that id.
	 */
	static final int MAIN_CURSOR_LOADER = 0;
	static final int FILTER_CURSOR_LOADER = 1;

	private ScavengerCursorAdapter mAdapter;

	/**
	 * _id of the first row in the latest result, -1 until a load returns rows; saved with the
	 * instance state.
	 */
	private long mCurID = -1;

	private int mCurCheckPosition = 0;
	private String mTitle = "Scavenger Hunt";
	private Handler mHandler = new Handler();
	/**
	 * Passed unchanged in the click extras, as are mType and mTitle.
	 */
	private int mFeedType = 197;
	private int mTotalScore = 0;
	private int mThreshold;
	private TextView mGoal, mScore, mGoalLabel;
	private int mType = 5;
	private long mInstanceID;
	private String mEmptyDefault, mURI;

	private Runnable mHelpTask = new Runnable() {
		public void run() {
			mHandler.removeCallbacks(mHelpTask);
		}
	};

	public ScavengerListFragment() {
		setLayoutID(R.layout.scavenger_list_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View listWrapper = super.onCreateView(inflater, container,
				savedInstanceState);// Main list wrapper

		// 1. Create its new parent parent
		RelativeLayout root = (RelativeLayout) inflater.inflate(getLayoutID(),
				container, false);
		// 2. Called addView after adding filters
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The list sits below list_filters and keeps a scaled 40-pixel gap at the bottom.
		lp.addRule(RelativeLayout.BELOW, R.id.list_filters);
		lp.setMargins(0, 0, 0,
				SeedUtils.getScaledPixels(40, getActivity()));

		// Index 1 makes the wrapper the layout's second child.
		root.addView(listWrapper, 1, lp);
		return root;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Resources res = getResources();

		// 3. Prepare the list
		ListView list = getListView();
		list.setDividerHeight(res
				.getDimensionPixelSize(R.dimen.data_list_divider));
		list.setSelector(android.R.color.transparent);
		list.setCacheColorHint(res.getColor(android.R.color.transparent));
		list.setClickable(true);
		list.setFocusable(true);
		list.setItemsCanFocus(true);
		list.setFastScrollEnabled(true);
		list.setOnScrollListener(this);
		list.setOverscrollFooter(null);

		// Create an empty adapter we will use to display the loaded data.
		setEmptyText(mEmptyDefault);
		// The cast assumes the base class supplies a TextView as the empty view.
		TextView empty = (TextView) list.getEmptyView();
		empty.setTextColor(ColorUtils.parseColorSetting(getSettings().getString(
				"TextColor", "FF40FF00")));
		empty.setTextAppearance(getActivity(), R.style.data_list_empty_text);
		empty.setBackgroundResource(android.R.color.transparent);
		empty.setPadding(25, 25, 25, 25);
		empty.setGravity(Gravity.CENTER);

		// Read only here, so onCreateLoader uses the instance that was selected when the view was
		// set up.
		mInstanceID = getSettings().getLong("Selected_InstanceID", -1);
		String path = FileUtils.getCacheDirectory(getActivity(),
				"skins", false, true).getPath()
				+ "/"
				+ getSkin() + "/%1$s";
		mAdapter = new ScavengerCursorAdapter(getActivity(), null,
				getSettings(), getResources(), getSkin());
		setListAdapter(mAdapter);

		// *** hack to get this particular list to work **** //
		mScore = (TextView) getActivity().findViewById(R.id.scavenger_list_score);
		// A non-numeric setting makes parseInt throw; the default "0" leads setGoal to show the
		// maximum points.
		mThreshold = Integer.parseInt(getSettings().getString(
				"ScavengerThreshold", "0"));
		// These views belong to the host activity's layout, not this fragment's; setGoal needs
		// mGoal and mGoalLabel set before it runs.
		mGoal = (TextView) getActivity().findViewById(R.id.scavenger_list_goal);
		mGoalLabel = (TextView) getActivity().findViewById(
				R.id.scavenger_list_goal_label);
		setGoal(mThreshold);
		mScore = (TextView) getActivity().findViewById(R.id.scavenger_list_score);
		// *** end hack *** //

		getLoaderManager().initLoader(MAIN_CURSOR_LOADER, null, this);

	}

	@Override
	public void onResume() {
		super.onResume();

		// "%,d" groups digits, so 12345 shows as "12,345" in locales that use commas.
		mTotalScore = getSettings().getInt("ScavengerScore", 0);
		mScore.setText(String.format("%,d", mTotalScore));
		reloadList();
		// Status 0 posts the help task after 700 ms and stores 1, so the task is posted on the
		// first resume only.
		int helpStatus = getSettings().getInt("SHHelpStatus", 0);
		if (helpStatus < 1) {
			SeedPreferences.Editor editor = getSettings().edit();
			if (helpStatus == 0) {
				mHandler.removeCallbacks(mHelpTask);
				mHandler.postDelayed(mHelpTask, 700);
				editor.putInt("SHHelpStatus", 1);
			}
			editor.commit();
		}

	}

	@Override
	public void onDestroy() {
		// The image loader is reset before super.onDestroy; the adapter must exist, which holds
		// once onActivityCreated has run.
		mAdapter.getImageLoader().reset();
		mAdapter.setImageLoader(null);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", mCurCheckPosition);
		outState.putLong("curID", mCurID);
	}

	// Reloads all the items in the list
	public void reloadList() {
		// Loader calls need an attached fragment, so nothing is reloaded while detached.
		if (isAdded()) {

			setEmptyText("No Scavenger Items");
			Bundle args = new Bundle();
			args.putLong("Selected_InstanceID", mInstanceID);
			// restartLoader drops the previous loader and calls onCreateLoader again, so each
			// resume queries afresh.
			getLoaderManager().restartLoader(MAIN_CURSOR_LOADER, null, this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == MAIN_CURSOR_LOADER) {
			mAdapter.swapCursor(null);
		}

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == MAIN_CURSOR_LOADER) {
			// On an empty cursor moveToFirst returns false and mCurID keeps its earlier value.
			if (data.moveToFirst()) {
				mCurID = data.getLong(data.getColumnIndex("_id"));
			}

			mAdapter.swapCursor(data);

			// The list should now be shown.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}
	}

	public void refreshList() {
		reloadList();

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Resources res = getActivity().getResources();
		// The URI format receives the package name and mInstanceID.
		return new CursorLoader(getActivity(), Uri.parse(String.format(
				res.getString(R.string.scavenger_list_uri), getActivity()
						.getPackageName(), mInstanceID)),
				res.getStringArray(R.array.scavenger_list_projection),
				null, null, res.getString(R.string.scavenger_list_sort));
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// getClassName returns a format pattern; "ScavengerItemActivity" fills its placeholder to
		// form the activity's class name.
		intent.setClassName(getActivity().getPackageName(),
				String.format(getClassName(), "ScavengerItemActivity"));
		// id is the row id the adapter reports for the clicked row.
		bundle.putLong("com.seedlabs.id", id);
		bundle.putInt("com.seedlabs.pos", position);
		bundle.putInt("com.seedlabs.ftype", mFeedType);
		bundle.putInt("com.seedlabs.type", mType);
		bundle.putString("com.seedlabs.uri", mURI);
		bundle.putString("com.seedlabs.pagetitle", mTitle);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	public void addCachedRequests() {
	}

	public void setType(int value) {
		mType = value;

	}

	public void setGoal(int threshold) {
		// A threshold of 0 means no goal: the label becomes "Max Points: " and the value is the
		// sum from SeedUtils.getScavengerSum(); a threshold of 2500 shows "2,500".
		if (threshold == 0) {
			mGoalLabel.setText("Max Points: ");
			threshold = SeedUtils.getScavengerSum();
		}
		mGoal.setText(String.format("%,d", threshold));
	}

}
