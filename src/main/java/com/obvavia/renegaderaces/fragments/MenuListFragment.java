/*
 * Shows a list of menu entries read through a CursorLoader, inside a frame whose size comes from
 * the skin's menu_frame.png. onAttach keeps the host activity as the selection callback, and
 * onCreateView nests the base list container inside the menu wrapper. onActivityCreated then sizes
 * the frame, styles the list, builds the adapter and starts loader 0. onLoadFinished hands the
 * cursor to the adapter and reveals the list, and each click reads the Type, Name and Custom
 * columns of its row and passes them to the host.
 */
package com.obvavia.renegaderaces.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.BaseFragmentActivity;
import com.obvavia.renegaderaces.activities.interfaces.OnItemSelectedListener;
import com.obvavia.renegaderaces.adapters.MainCursorAdapter;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class MenuListFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	// The callback interface for menu item selection
	private OnItemSelectedListener mListener;
	/**
	 * Created in onActivityCreated and null before it, so the click and loader callbacks depend on
	 * that method having run first.
	 */
	private MainCursorAdapter mAdapter;

	public MenuListFragment() {
		// Set here so that getLayoutID already returns this layout when onCreateView inflates the
		// parent.
		setLayoutID(R.layout.menu_list_fragment);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Make sure that the hosting activity has implemented
		// the activity callback interface
		try {
			// Attach runs before any click can reach onListItemClick, so mListener is set whenever
			// it is used there; a host without the interface fails at once with a message naming
			// the activity.
			mListener = (OnItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnItemSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class's view holds the ListView, and it is moved into main_menu_wrapper so the
		// frame sized in onActivityCreated wraps the list.
		View listContainer = super.onCreateView(inflater, container,
				savedInstanceState);// Main list container
		// 1. create its parent
		RelativeLayout root = (RelativeLayout) inflater.inflate(getLayoutID(),
				container, false);
		// 2.find the potential listplaceholder and add onto there.
		RelativeLayout l = (RelativeLayout) root
				.findViewById(R.id.main_menu_wrapper);
		l.addView(listContainer);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Resources res = getResources();

		RelativeLayout menuFrame = (RelativeLayout) getView().findViewById(
				R.id.main_menu_wrapper);
		// getSkinPath() serves as a format pattern whose placeholder receives the file name.
		String menuFramePath = String.format(
				((BaseFragmentActivity) getActivity()).getSkinPath(),
				"menu_frame.png");
		try {
			// read skin png dimensions
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
			// allocated, so reading the size stays cheap.
			bmpFactoryOptions.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(menuFramePath);
			BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
			in.close();

			// The frame takes the image's own pixel size after getScaledSkinDimension, and is
			// placed below the countdown timer and centred horizontally.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					SeedUtils.getScaledSkinDimension(
							bmpFactoryOptions.outWidth, getActivity()),
					SeedUtils.getScaledSkinDimension(
							bmpFactoryOptions.outHeight, getActivity()));
			lp.addRule(RelativeLayout.BELOW,

					R.id.main_countdown_timer_layout);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			menuFrame.setLayoutParams(lp);
			menuFrame.setBackgroundDrawable(new BitmapDrawable(getResources(),
					menuFramePath));

		} catch (IOException e) {
			// If the file cannot be opened or read, the frame keeps the size and background from
			// its layout, and list setup below still runs.
			e.printStackTrace();
		}

		// 3. Prepare the list
		ListView list = getListView();
		// A transparent selector and cache hint let the skin background show behind rows while
		// they are pressed or scrolled.
		list.setSelector(android.R.color.transparent);
		list.setCacheColorHint(res.getColor(android.R.color.transparent));
		list.setClickable(true);
		list.setFocusable(true);
		list.setItemsCanFocus(true);
		list.setFastScrollEnabled(true);

		// Create an empty adapter we will use to display the loaded data.
		setEmptyText("");
		// getAdapter is protected and may be overridden; the adapter starts with a null cursor
		// until the load finishes.
		mAdapter = getAdapter();
		setListAdapter(mAdapter);

		setListShown(false);// Start out with a progress indicator.
		// Loader id 0 is the only loader here; if it already exists, initLoader reuses it rather
		// than querying again.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * The cursor row at the list position is the clicked entry; Type, Name and Custom must be in
	 * menuitems_projection or getColumnIndex returns -1.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Get the cursor, positioned to the corresponding row in the result set
		Cursor c = mAdapter.getCursor();

		// Move to the selected item
		c.moveToPosition(position);

		// Perform item selection callback
		mListener.onItemSelected(c.getInt(c.getColumnIndex("Type")), position,
				id, c.getString(c.getColumnIndex("Name")),
				c.getString(c.getColumnIndex("Custom")));

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources res = getActivity().getResources();

		// The URI format receives the package name and the saved Selected_InstanceID, or -1 when
		// none is stored.
		return new CursorLoader(getActivity(), Uri.parse(String.format(
				res.getString(R.string.menuitems_uri), getActivity()
						.getPackageName(), getSettings().getLong(
						"Selected_InstanceID", -1))),
				res.getStringArray(R.array.menuitems_projection), null, null,
				res.getString(R.string.menuitems_sort));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);

		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's hold on the cursor before the loader closes it.
		mAdapter.swapCursor(null);

	}

	protected MainCursorAdapter getAdapter() {
		// Text and cell colours come from settings as colour strings, with the given defaults when
		// a key is absent.
		return new MainCursorAdapter(getActivity(), null, 0,
				ColorUtils.parseColorSetting(getSettings().getString(
						"MenuTextColor", "FF40FF00")),
				ColorUtils.parseColorSetting(getSettings().getString(
						"MenuCellColor", "00000000")),
				((BaseFragmentActivity) getActivity()).getSkinPath());
	}

}
