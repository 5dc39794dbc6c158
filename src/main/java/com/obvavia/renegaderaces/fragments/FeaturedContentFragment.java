/*
 * Shows an expandable list of featured items for the selected instance, under a header that can
 * hold a skin logo, an instance switch button and a countdown bar. onActivityCreated builds the
 * adapter, sets up the list and starts the main loader, whose cursor becomes the adapter's group
 * cursor. Loaders with any other id fill one group's children with a single row built from that
 * group's Description. The adapter's group map links a child loader id to a group position, so
 * that id must be recorded there before the loader delivers. Group clicks are consumed, so groups
 * open and close only through expandAll, collapseAll, expandGroup and collapseGroup.
 */
package com.obvavia.renegaderaces.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.FeaturedContentActivity;
import com.obvavia.renegaderaces.adapters.FeaturedContentCursorAdapter;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.drawables.LogoImageView;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;
import com.obvavia.renegaderaces.views.CountdownView;
import com.obvavia.renegaderaces.views.GenericImageViewButton;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class FeaturedContentFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private RelativeLayout mfeaturedHeader;
	/**
	 * Id of the top-level loader. onCreateLoader and onLoadFinished treat every other id as a
	 * child loader, so child ids must never be -1.
	 */
	public static final int MAIN_CURSOR_LOADER = -1;
	public static final int CHILD_CURSOR_LOADER = 1;
	/**
	 * Read from settings in onActivityCreated and formatted into every loader URI. It is -1 when
	 * no instance has been selected.
	 */
	private long mInstanceID;
	private ExpandableListView mExpandableListView;
	private FeaturedContentCursorAdapter mAdapter;

	/**
	 * These two values are only carried across recreation: restored in onActivityCreated and
	 * written back in onSaveInstanceState.
	 */
	private long mCurID = -1;
	private int mCurCheckPosition = 0;


	public FeaturedContentFragment() {
		super();
		setLayoutID(R.layout.featured_content_list_fragment);
	}

	public static FeaturedContentFragment newInstance() {
		return new FeaturedContentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setLayoutID(R.layout.featured_content_list_fragment);

		RelativeLayout root = (RelativeLayout)inflater.inflate(getLayoutID(), container, false);


		// The header is inflated without a parent and kept in a field, because addDashboard fills
		// it and attaches it to the list later in onActivityCreated.
		mfeaturedHeader = (RelativeLayout) inflater.inflate(R.layout.featured_content_list_header, null);

		setRootView(root);


		return root;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Resources res = getResources();

		mInstanceID = getSettings().getLong("Selected_InstanceID", -1);

		// The adapter starts with no cursor, and the group cursor arrives when the main loader
		// finishes. The same projection array is passed as both the group and the child column
		// list.
		mAdapter = new FeaturedContentCursorAdapter(getActivity(), null, R.layout.featured_content_list_cell, R.layout.featured_content_list_cell,
				res.getStringArray(R.array.featured_projection), null, res.getStringArray(R.array.featured_projection), null, this, getSettings());

		if(savedInstanceState != null){
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
			mCurID = savedInstanceState.getLong("curID", -1);
		}

		// This must follow the adapter's creation, since it calls setAdapter(getAdapter()). It
		// must also precede the loader, so the list exists when data arrives.
		setupListExpandableView();
		// forceLoad starts a fresh query even when initLoader hands back an existing loader.
		getLoaderManager().initLoader(MAIN_CURSOR_LOADER, null, this).forceLoad();

	}


	@Override
	public void onResume() {
		super.onResume();
		mExpandableListView.invalidate();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", mCurCheckPosition);
		outState.putLong("curID", mCurID);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cLoader = null;
		Resources res = getActivity().getResources();
		if (id == MAIN_CURSOR_LOADER) {

			// Top-level groups are the rows whose parent id is 0. The URI format takes the package
			// name, the instance id and that parent id.
			cLoader = new CursorLoader(getActivity(), Uri.parse(String.format(res.getString(R.string.featured_uri), getActivity().getPackageName(), mInstanceID, 0)), res.getStringArray(R.array.featured_projection), null, null, res.getString(R.string.featured_sort));

		} else {
			// Child loaders need an args bundle with "group_parent_id", because null args fail
			// here.
			int groupID = args.getInt("group_parent_id");
			cLoader = new CursorLoader(getActivity(), Uri.parse(String.format(res.getString(R.string.featured_uri), getActivity().getPackageName(), mInstanceID, groupID)), res.getStringArray(R.array.featured_projection), null, null, res.getString(R.string.featured_sort));


		}
		return cLoader;

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		switch(loader.getId()) {
			case MAIN_CURSOR_LOADER:
				mAdapter.setGroupCursor(data);
				break;
			default:
				HashMap<Integer, Integer> groupMap = mAdapter.getGroupMap();
				// The loader id must be a key in the group map, because a missing entry unboxes
				// null and throws.
				int groupPos = groupMap.get(loader.getId());

				// The loaded cursor is ignored here, and the children are built from the group's
				// own Description. For example, group 2 with a description gets one row {-1, 0, 2,
				// 0, 0, "", desc, 0, -1}. An empty description leaves the cursor empty, so the
				// group shows no children.
				MatrixCursor matrixCursor = new MatrixCursor( new String[] { "_id", "InstanceID", "ParentID", "ParentType", "ParentTypeIndex", "Name","Description","SortId","Custom" });
				String desc = mAdapter.getGroup(groupPos).getString(mAdapter.getGroup(groupPos)
						.getColumnIndex("Description"));

				if (!StringUtils.isNullOrEmpty(desc))
					matrixCursor.addRow(new Object[] { -1,0,groupPos,0,0,"",desc,0,-1});

				mAdapter.setChildrenCursor(groupPos, matrixCursor);
				break;
		}


	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// A reset releases the cursor the adapter holds: the group cursor for the main loader,
		// otherwise the children of the mapped group.
		if (loader.getId() == MAIN_CURSOR_LOADER)
			mAdapter.setGroupCursor(null);
		else
			try {
				// The catch covers a loader id missing from the group map, or a map that no longer
				// exists.
				mAdapter.setChildrenCursor(mAdapter.getGroupMap().get(loader.getId()), null);
			} catch (NullPointerException ex) {
				// This adapter has expired, it will be re-queried on the next
				// re-focus
				Log.w("TAG", "Adapter expired, try again on the next query: "
						+ ex.getMessage());
			}


	}

	private void setupListExpandableView() {
		Resources res = getResources();

		mExpandableListView = (ExpandableListView)getView().findViewById(R.id.featured_content_expandable_list);


		// The header is added before setAdapter, which older platform versions require for header
		// views.
		addDashboard(mExpandableListView);

		mExpandableListView.setVisibility(View.VISIBLE);
		mExpandableListView.setCacheColorHint(res
				.getColor(android.R.color.transparent));
		// Zero-alpha color drawables and zero-height dividers remove the default separators and
		// selection highlight.
		mExpandableListView.setDivider(new ColorDrawable(0));

		mExpandableListView.setChildDivider(new ColorDrawable(0));
		mExpandableListView.setSelector(new ColorDrawable(0));

		mExpandableListView.setDividerHeight(0);
		mExpandableListView.setChildIndicator(null);
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setOverscrollFooter(null);
		mExpandableListView.setIndicatorBounds(5, 20);
		mExpandableListView.setAdapter(getAdapter());

		View bottomSpace = new View(getActivity());
		// The footer is an empty, non-selectable 15-unit spacer that keeps the last row off the
		// bottom edge.
		bottomSpace.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SeedUtils.getScaledPixels(15, getActivity())));
		bottomSpace.setBackgroundColor(ColorUtils.parseColorSetting("#00000000"));
		mExpandableListView.addFooterView(bottomSpace,null,false);


		// Groups stay expanded; swallow group clicks
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true marks the click as handled, so ExpandableListView does not toggle
				// the group.
				return true;
			}
		});

	}

	public void expandAll() {
		ExpandableListAdapter adapter = getAdapter();
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			mExpandableListView.expandGroup(i);
		}

	}

	public void collapseAll() {
		ExpandableListAdapter adapter = getAdapter();
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			mExpandableListView.collapseGroup(i);
		}
	}

	/**
	 * The argument reaches ExpandableListView as a group position, not a row id.
	 */
	public void expandGroup(int groupId){
		mExpandableListView.expandGroup(groupId);
	}

	public void collapseGroup(int groupId){
		mExpandableListView.collapseGroup(groupId);
	}

	protected FeaturedContentCursorAdapter getAdapter() {
		return mAdapter;
	}
	
	/**
	 * Routing is delegated to URIRouter with this fragment's activity, settings and fragment
	 * manager.
	 */
	public void launchUri(String uri){
		URIRouter.launchClassByUri(getActivity(), getActivity(), getSettings(), getFragmentManager(), "", uri);
	}

	/**
	 * Converts dp to pixels with rounding. For example, 8dp at density 1.5 gives 8 * 1.5 + 0.5 =
	 * 12.5, truncated to 12.
	 */
	private int getDP(int desiredDP) {
		float scale = getActivity().getResources().getDisplayMetrics().density; 
		return (int) (desiredDP * scale + 0.5f);
	}
	private void addDashboard(ListView list) {
		// The header is filled only when the current menu is the first menu item; otherwise it is
		// attached empty. The cast requires the host activity to be a FeaturedContentActivity.
		if (getSettings().getInt("FirstMenuItemID", 0) == ((FeaturedContentActivity)getActivity()).getCurrentMenuID()) {

			LogoImageView featuredLogo = (LogoImageView)mfeaturedHeader.findViewById(R.id.featured_logo);

			// getSkinPath is a format string whose placeholder takes the file name.
			String logoPath = String.format(getSkinPath(), "menu_logo.png");

			try {
				// Execute if the image exists and a valid URI was located
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inJustDecodeBounds reads only the image size without allocating pixels. That
				// size sets the view's height before BitmapDrawable decodes the full file.
				options.inJustDecodeBounds = true;
				FileInputStream in = new FileInputStream(logoPath);
				BitmapFactory.decodeStream(in, null, options);
				in.close();

				// The logo spans the full width, and its height is the image's pixel height scaled
				// for the skin.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SeedUtils.getScaledSkinDimension(options.outHeight, getActivity()));

				featuredLogo.setLayoutParams(lp);

				featuredLogo.setImageDrawable(new BitmapDrawable(
						getResources(), String.format(getSkinPath(),
						"menu_logo.png")));
				featuredLogo.setVisibility(View.VISIBLE);
			} catch (IOException ex) {
				// if the image doesn't exist or the URI was invalid, hide the
				// ImageView
				featuredLogo.setVisibility(View.GONE);
			}


			// The switch button appears only when the flag is set and more than one instance
			// exists.
			if (SeedPreferences.hasFlag(GeneralSettingsFlags.ShowInstanceSelector) && Instance.getInstancecount(getActivity()) > 1){
				String instancePath = String.format(getSkinPath(), "button_switch_instance.png");
				GenericImageViewButton instancePickerButton = (GenericImageViewButton)mfeaturedHeader.findViewById(R.id.featured_instance_picker);

				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					FileInputStream in = new FileInputStream(instancePath);
					BitmapFactory.decodeStream(in, null, options);
					in.close();

					// Both sides are scaled from the image, and the button is pinned top-right
					// with an 8dp top margin.
					RelativeLayout.LayoutParams iplp = new RelativeLayout.LayoutParams(SeedUtils.getScaledSkinDimension(options.outWidth, getActivity()), SeedUtils.getScaledSkinDimension(options.outHeight, getActivity()));

					iplp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					iplp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

					int padding = getDP(8);

					iplp.setMargins(0, padding, 0, 0);

					instancePickerButton.setLayoutParams(iplp);
					instancePickerButton.setImageDrawable(new BitmapDrawable(getResources(),
							String.format(getSkinPath(), "button_switch_instance.png")));
					instancePickerButton.setVisibility(View.VISIBLE);
				} catch (IOException e) {
					instancePickerButton.setVisibility(View.GONE);
				}

			}

			if (SeedPreferences.hasFlag(GeneralSettingsFlags.CountDownEnabled)) {
				FrameLayout cdContainer = (FrameLayout)mfeaturedHeader.findViewById(R.id.countdown_container);

				// A new countdown bar is inflated each time addDashboard runs and is added into
				// the container.
				CountdownView cdv = (CountdownView)View.inflate(getActivity(), R.layout.countdown_bar, null);

				cdv.initialize(getSettings(), getSkin());
				cdContainer.addView(cdv);
				cdContainer.setVisibility(View.VISIBLE);
				cdContainer.invalidate();
			}

		}

		// The header is attached whether or not the first-menu branch ran.
		list.addHeaderView(mfeaturedHeader);


	}



}
