/*
 * Lays out the menu items for the selected instance as rows of skinned image buttons inside a
 * frame image. onAttach requires the host activity to implement OnItemSelectedListener.
 * onActivityCreated sizes the frame from its image width, which becomes the row width limit, and
 * then starts the loader. onLoadFinished reads each item's image size and packs the icons into
 * TableRows, giving each placed icon a click handler that passes the item's values to that
 * listener. An empty result, or any other exception while building, shows a toast and finishes the
 * activity.
 */
package com.obvavia.renegaderaces.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.BaseFragmentActivity;
import com.obvavia.renegaderaces.activities.interfaces.OnItemSelectedListener;
import com.obvavia.renegaderaces.adapters.MainCursorAdapter;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.views.GenericImageViewButton;

import java.io.FileInputStream;
import java.io.IOException;

public class MenuGridFragment extends BaseFragment
		implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	private OnItemSelectedListener mListener;
	private MainCursorAdapter mAdapter;
	private int mMenuWidth;

	private static final boolean USE_NEW_TABLE_LAYOUT = true;

	public MenuGridFragment() {

		// The stored layout id is what onCreateView inflates.
		setLayoutID(R.layout.menu_grid_fragment);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		try {

			// A host without the interface fails here with a ClassCastException that names the
			// activity.
			mListener = (OnItemSelectedListener) activity;

		} catch (ClassCastException e) {

			throw new ClassCastException(activity.toString()
					+ " must implement OnItemSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(getLayoutID(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		RelativeLayout menuFrame = (RelativeLayout) getView().findViewById(
				R.id.main_menu_wrapper);

		String menuFramePath = String.format(
				((BaseFragmentActivity) getActivity()).getSkinPath(),
				"menu_frame.png");

		try {

			BitmapFactory.Options o;

			o = new BitmapFactory.Options();

			o.inJustDecodeBounds = true;

			FileInputStream in = new FileInputStream(menuFramePath);

			BitmapFactory.decodeStream(in, null, o);

			in.close();

			// The scaled frame width becomes mMenuWidth, the limit for packing icons into rows. If
			// the image cannot be read it stays 0, and then every icon with a positive width opens
			// its own row.
			mMenuWidth = SeedUtils.getScaledSkinDimension(o.outWidth,
					getActivity());

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mMenuWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			lp.addRule(RelativeLayout.BELOW, R.id.main_countdown_timer_layout);

			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

			menuFrame.setLayoutParams(lp);

			menuFrame.setBackgroundDrawable(new BitmapDrawable(getResources(),
					menuFramePath));

		} catch (IOException e) {
			e.printStackTrace();
		}

		View tableLayout;

		tableLayout = getView().findViewById(R.id.menu_table_layout);

		tableLayout.setVisibility(View.VISIBLE);

		// Started only after mMenuWidth is set, since onLoadFinished packs rows against it.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		if (mAdapter != null) {

			Cursor c;

			c = mAdapter.getCursor();

			c.moveToPosition(position);

			mListener.onItemSelected(
					c.getInt(c.getColumnIndex("Type")),
					position, id,
					c.getString(c.getColumnIndex("Name")),
					c.getString(c.getColumnIndex("Custom")));
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Resources res = getActivity().getResources();

		// The URI resource is a format string filled with the package name and the selected
		// instance id, or -1 when none is stored. The projection and sort order also come from
		// resources.
		return new CursorLoader(getActivity(), Uri.parse(String.format(
				res.getString(R.string.menuitems_uri), getActivity()
						.getPackageName(), getSettings().getLong(
						"Selected_InstanceID", -1L))),
				res.getStringArray(R.array.menuitems_projection), null, null,
				res.getString(R.string.menuitems_sort));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// The moveToFirst in this check also leaves the cursor on the first row for the loop
		// below.
		if (data == null || data.moveToFirst() == false) {

			Exception ex = new Exception(
					"Menu items cursor came back null or empty.  Better check the database and the query.");

			ex.printStackTrace();

			Toast.makeText(getActivity(), R.string.crash_toast_text,
					Toast.LENGTH_LONG).show();

			getActivity().finish();

			return;
		}

		TableLayout tableLayout;

		tableLayout = (TableLayout) getView().findViewById(
				R.id.menu_table_layout);

		TableRow gridRow = null;

		// numIconsHigh counts rows and numIconsWide counts the icons in the open row; both end up
		// as weight sums. cumulativeRowWidth and rowHeight describe the open row and start at 0,
		// so the first icon opens a row.
		int numIconsHigh = 0;
		int numIconsWide = 0;

		int cumulativeRowWidth = 0;
		int numIcons = 0;
		int rowHeight = 0;

		try {

			DisplayMetrics metrics;
			WindowManager wm;
			String imagePath;

			wm = (WindowManager) getActivity().getSystemService(
					Context.WINDOW_SERVICE);

			metrics = new DisplayMetrics();

			wm.getDefaultDisplay().getMetrics(metrics);

			do {

				int iconWidth, iconHeight;

				GenericImageViewButton imageView;

				String image = data.getString(data
						.getColumnIndex("Image"));

				imagePath = String.format(
						((BaseFragmentActivity) getActivity()).getSkinPath(),
						image);

				try {

					BitmapFactory.Options o;

					o = new BitmapFactory.Options();

					o.inJustDecodeBounds = true;

					FileInputStream in = new FileInputStream(imagePath);

					BitmapFactory.decodeStream(in, null, o);

					in.close();

					iconHeight = SeedUtils.getScaledSkinDimension(o.outHeight,
							getActivity());

					iconWidth = SeedUtils.getScaledSkinDimension(o.outWidth,
							getActivity());
				} catch (IOException e) {

					e.printStackTrace();

					// In a do-while, continue still runs moveToNext, so an unreadable image skips
					// only its own item.
					continue;
				}

				// Start a new row when the icon is taller than the current row
				// or no longer fits in the menu width
				if (iconHeight > rowHeight
						|| cumulativeRowWidth + iconWidth > mMenuWidth) {

					if (gridRow != null) {

						// Closing a row sets its weight sum to its icon count, matching each
						// icon's weight of 1.
						gridRow.setWeightSum(numIconsWide);
					}

					// Example with mMenuWidth 300 and icons 100 wide and 80 high: the first icon
					// opens a row (80 > 0), and the next two fit (totals 200, then 300, which is
					// not over 300). The fourth would reach 400, so it opens the second row.
					numIconsWide = 0;

					cumulativeRowWidth = 0;

					// A shorter icon later in the row keeps this height; only a taller one forces
					// a new row.
					rowHeight = iconHeight;

					gridRow = new TableRow(getActivity());

					gridRow.setLayoutParams(new TableLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, iconHeight, 1.0f));

					tableLayout.addView(gridRow);

					numIconsHigh++;
				}

				BitmapDrawable drawable = new BitmapDrawable(getActivity()
						.getResources(), String.format(
						((BaseFragmentActivity) getActivity()).getSkinPath(),
						image));

				// Scales the bitmap for the display density; the view size still comes from the
				// scaled skin dimensions set below.
				drawable.setTargetDensity(metrics);

				imageView = new GenericImageViewButton(getActivity(),
						GenericImageViewButton.SelectionType.Tap, drawable);

				imageView.setLayoutParams(new TableRow.LayoutParams(iconWidth,
						iconHeight, 1.0f));

				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				final int type = data.getInt(data
						.getColumnIndex("Type"));

				// Values are copied now because the cursor has moved on by the time of any click.
				// The position counts only icons actually placed, so skipped rows shift it.
				final int position = numIcons;

				// _id is read as an int and widened to long for the listener.
				final long id = data.getInt(data
						.getColumnIndex("_id"));

				final String name = data.getString(data
						.getColumnIndex("Name"));

				final String desc = data.getString(data
						.getColumnIndex("Custom"));

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mListener.onItemSelected(type, position, id, name, desc);
					}
				});

				// gridRow is non-null here because the first placed icon always opens a row.
				gridRow.addView(imageView);

				numIcons++;
				numIconsWide++;
				cumulativeRowWidth += iconWidth;

			} while (data.moveToNext());
		} catch (Exception e) {

			e.printStackTrace();

			Toast.makeText(getActivity(), R.string.crash_toast_text,
					Toast.LENGTH_LONG).show();

			getActivity().finish();
		} finally {

			if (gridRow != null) {

				// This runs after an exception as well, so the rows that were built still get
				// weight sums.
				gridRow.setWeightSum(numIconsWide);
			}

			// Each row has weight 1, so the table's weight sum is the row count.
			tableLayout.setWeightSum(numIconsHigh);

		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		if (mAdapter != null) {

			// Clears the adapter's reference; swapCursor does not close the old cursor.
			mAdapter.swapCursor(null);
		}
	}

	protected MainCursorAdapter getAdapter() {

		// Creates a new adapter with no cursor, with text and cell colours parsed from settings
		// (or the given defaults) and the activity's skin path.
		return new MainCursorAdapter(getActivity(), null,
				1, ColorUtils.parseColorSetting(getSettings()
						.getString("MenuTextColor",
								"FF40FF00")),
				ColorUtils.parseColorSetting(getSettings().getString(
						"MenuCellColor",
						"00000000")),
				((BaseFragmentActivity) getActivity()).getSkinPath());
	}
}
