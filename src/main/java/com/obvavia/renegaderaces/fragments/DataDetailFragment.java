/*
 * Shows one record through loader 0. onActivityCreated starts the loader only when the data type
 * has a detail URI. onCreateLoader picks the columns, and onLoadFinished builds a DetailHolder,
 * fills the text views and image, then tells an OnDataDetailFragmentListener host. The id, type
 * and index all live in the arguments bundle, so setType has to follow newInstance before the view
 * exists; without it the type reads as None and nothing loads. favoriteTouch, socialTouch and
 * updateNotes act on the loaded holder, so before the first load they do nothing or only update
 * the view.
 */
package com.obvavia.renegaderaces.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.DetailSettingsFlags;
import com.obvavia.renegaderaces.enums.OptionSettingsFlags;
import com.obvavia.renegaderaces.holders.DetailHolder;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ArrayUtils;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One record's detail: its name, time and location (events), description, default image (a file
 * of the skin) and the user's notes, read from the provider's detail URI of its data type. It
 * toggles the record's favorite, shares it and keeps its notes for the host's toolbar.
 */
public class DataDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/** The host hears when the record is loaded, to show its state in the toolbar. */
	public interface OnDataDetailFragmentListener {
		void detailFragmentDataLoaded();
	}

	/** Hears a change of the record's user data (the changed UserData columns). */
	public interface OnUserDataChangeListener {
		void onUserDataChange(ContentValues userCv);
	}

	/**
	 * The values live in the arguments bundle rather than in fields, so they are kept when the
	 * framework recreates the fragment.
	 */
	private static final String ARG_ID = "com.seedlabs.id";
	private static final String ARG_TYPE = "com.seedlabs.detail_type";
	private static final String ARG_INDEX = "com.seedlabs.generic_list_number";

	/**
	 * Replaced as a whole on every load, so edits made by favoriteTouch or updateNotes last only
	 * until the next reload brings fresh data.
	 */
	private DetailHolder mDetail;
	private OnUserDataChangeListener mUserDataListener;

	public static DataDetailFragment newInstance(long id) {
		DataDetailFragment fragment = new DataDetailFragment();
		fragment.setArguments(getArguments(id));
		return fragment;
	}

	protected static Bundle getArguments(long id) {
		Bundle args = new Bundle();
		args.putLong(ARG_ID, id);
		return args;
	}

	/** The record's data type and index (generic list number); set before the page is shown. */
	public void setType(DataType dataType, int dataTypeIndex) {
		// Writes into the bundle created by newInstance, so the fragment must come from that
		// factory.
		getArguments().putInt(ARG_TYPE, dataType.toInt());
		getArguments().putInt(ARG_INDEX, dataTypeIndex);
	}

	public void setOnUserDataChangeListener(OnUserDataChangeListener listener) {
		mUserDataListener = listener;
	}

	public long getShownID() {
		return getArguments().getLong(ARG_ID);
	}

	protected DataType getDataType() {
		// A missing type reads as None, for which getDetailUri returns null and no loader starts.
		return DataType.fromInt(getArguments().getInt(ARG_TYPE, DataType.None.toInt()));
	}

	protected int getDataTypeIndex() {
		return getArguments().getInt(ARG_INDEX, 0);
	}

	/** The loaded record, or null until it is loaded. */
	public DetailHolder getDetailObject() {
		return mDetail;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setLayoutID(R.layout.data_detail_fragment);
		View root = inflater.inflate(getLayoutID(), container, false);
		// The skin's TextColor, defaulting to "FF40FF00", is applied once to all five text views
		// at inflation.
		int textColor = ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FF40FF00"));
		int[] texts = { R.id.detail_name, R.id.detail_time, R.id.detail_location, R.id.detail_description,
				R.id.detail_notes };
		for (int id : texts) {
			((TextView) root.findViewById(id)).setTextColor(textColor);
		}
		setRootView(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null URI (type None or an unhandled type) starts no loader, so the page stays empty.
		if (getDetailUri() != null) {
			getLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	public void onDestroyView() {
		SeedUtils.unbindDrawables(getRootView());
		// The root view is released here so the fragment does not keep the destroyed view tree.
		setRootView(null);
		super.onDestroyView();
	}

	/** Loads the record again, e.g. after its user data changed elsewhere. */
	public void reloadFragment() {
		// Restarts only while the fragment is attached and has a URI; otherwise the call does
		// nothing.
		if (isAdded() && getDetailUri() != null) {
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	/** The provider's detail URI of the record, or null for a type without one. */
	protected Uri getDetailUri() {
		// Each template is formatted with the package and the id. For example, an Item with id 42
		// fills item_uri with (pkg, 42). List records get three values instead: the package, the
		// list index and the id. For events, the UseItemInfo flag of that index chooses the
		// item-info template.
		String pkg = getActivity().getPackageName();
		long id = getShownID();
		int uri;
		switch (getDataType()) {
		case Event:
			uri = SeedPreferences.hasFlag(DataType.Event, getDataTypeIndex(), OptionSettingsFlags.UseItemInfo)
					? R.string.event_w_item_info_uri : R.string.event_uri;
			break;
		case Item:
			uri = R.string.item_uri;
			break;
		case SubItem:
			uri = R.string.subitem_uri;
			break;
		case Vendor:
			uri = R.string.vendor_uri;
			break;
		case VendorItem:
			uri = R.string.vendor_item_uri;
			break;
		case Sponsor:
			uri = R.string.sponsor_uri;
			break;
		case List:
			return Uri.parse(String.format(getString(R.string.generic_list_item_uri), pkg, getDataTypeIndex(), id));
		default:
			return null;
		}
		return Uri.parse(String.format(getString(uri), pkg, id));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// the list's columns of the type (with its user data), plus the notes when they are used
		String[] projection = SeedUtils.getListProjectionForDataType(getResources(), getSettings(), getDataType(),
				getDataTypeIndex(), true);
		// The note is aliased "Notes" so onLoadFinished can find it by that name. Without the flag
		// the column is absent and notes read as null.
		if (SeedPreferences.hasFlag(getDataType(), getDataTypeIndex(), DetailSettingsFlags.UseNotes)) {
			projection = ArrayUtils.concat(projection, new String[] { "Notes.Note AS Notes" });
		}
		// No selection, arguments or sort are passed, since the URI itself names one record.
		return new CursorLoader(getActivity(), getDetailUri(), projection, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// An empty cursor, or a view already destroyed, returns early and leaves the previous
		// mDetail in place.
		if (data == null || !data.moveToFirst() || getView() == null) {
			return;
		}
		DetailHolder detail = new DetailHolder();
		detail.id = data.getLong(data.getColumnIndex("_id"));
		detail.name = getString(data, "Name");
		detail.description = getString(data, "Description");
		detail.location = getString(data, "Location");
		// The columns hold seconds and Date needs milliseconds; for example, 1,000,000 s becomes
		// 1,000,000,000 ms. A missing column gives 0, which hides the time line below.
		detail.startTime = getLong(data, "StartDate") * 1000;
		detail.endTime = getLong(data, "EndDate") * 1000;
		// Any positive value counts as favorited.
		detail.isFavorited = getLong(data, "Favorite") > 0;
		// totalFavorites stays null when the column is absent, and favoriteTouch then leaves the
		// count alone.
		if (data.getColumnIndex("TotalFavorites") != -1) {
			detail.totalFavorites = (int) getLong(data, "TotalFavorites");
		}
		detail.notes = getString(data, "Notes");
		mDetail = detail;

		View root = getView();
		setText(R.id.detail_name, detail.name);
		setText(R.id.detail_description, detail.description);
		setText(R.id.detail_location, detail.location);
		// The time line is shown only when a start time exists, using the row's own TimeZone
		// column when present.
		setText(R.id.detail_time, detail.startTime > 0 ? formatTime(detail, getString(data, "TimeZone")) : null);
		setText(R.id.detail_notes, detail.notes);

		ImageView image = (ImageView) root.findViewById(R.id.detail_image);
		String imageName = getString(data, "Image");
		// The image name fills getSkinPath's %1$s placeholder. For example, "logo.png" becomes
		// "<cache>/skins/<skin>/logo.png". A blank name or a missing file hides the image view.
		File file = StringUtils.isNullOrEmpty(imageName) ? null : new File(String.format(getSkinPath(), imageName));
		if (file != null && file.exists()) {
			image.setImageDrawable(new BitmapDrawable(getResources(), file.getPath()));
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}

		// Called after mDetail is set, so the host can read getDetailObject at once. Activities
		// that don't implement the interface are skipped.
		if (getActivity() instanceof OnDataDetailFragmentListener) {
			((OnDataDetailFragmentListener) getActivity()).detailFragmentDataLoaded();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/** "Saturday, June 12, 8:00 AM - 9:30 AM" in the record's (or the selected instance's) time zone. */
	private String formatTime(DetailHolder detail, String timeZone) {
		// An empty or missing zone falls back to the selected instance's zone.
		// TimeZone.getTimeZone returns GMT for an unknown ID.
		TimeZone zone = TimeZone.getTimeZone(StringUtils.isNullOrEmpty(timeZone)
				? Instance.getSelectedInstanceTimeZone(getSettings()) : timeZone);
		SimpleDateFormat day = new SimpleDateFormat("EEEE, MMMM d, h:mm a", Locale.getDefault());
		SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.getDefault());
		day.setTimeZone(zone);
		time.setTimeZone(zone);
		String text = day.format(new Date(detail.startTime));
		// The end time is appended only when it is after the start. For example, 8:00 to 9:30
		// gives "…, 8:00 AM - 9:30 AM", while an end of 0 or an end equal to the start shows the
		// start alone. An end on a later day still shows only its clock time.
		if (detail.endTime > detail.startTime) {
			text += " - " + time.format(new Date(detail.endTime));
		}
		return text;
	}

	private void setText(int id, String text) {
		TextView view = (TextView) getView().findViewById(id);
		view.setText(text);
		// Empty or null text hides the view so no blank row is left.
		view.setVisibility(StringUtils.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
	}

	private static String getString(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		// A column missing from the projection yields null here, and 0 in getLong, instead of
		// throwing, so projections that differ between types still load.
		return index == -1 ? null : c.getString(index);
	}

	private static long getLong(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index == -1 ? 0 : c.getLong(index);
	}

	/**
	 * Toggles the record's favorite: UserData is written and sent to the server, and an event
	 * offers its reminder (see SeedUtils.addAsFavorite). The page's total is moved by one.
	 *
	 * @param getFavoriteOnly
	 *            the caller only needs the new state back (it shows the change itself)
	 * @return whether the record is now a favorite
	 */
	public boolean favoriteTouch(Boolean getFavoriteOnly) {
		// Before the first load this returns false and changes nothing.
		if (mDetail == null) {
			return false;
		}
		// The branch uses the state before the toggle: a favorited record is removed, anything
		// else is added.
		if (mDetail.isFavorited) {
			SeedUtils.removeFromFavorites(getActivity(), getSettings(), mDetail, getDataType(), getDataTypeIndex());
		} else {
			SeedUtils.addAsFavorite(getActivity(), getSettings(), mDetail, getDataType(), getDataTypeIndex());
		}
		mDetail.isFavorited = !mDetail.isFavorited;
		if (mDetail.totalFavorites != null) {
			// For example, a total of 3 becomes 4 when adding. Removing at 0 stays at 0 because of
			// Math.max.
			mDetail.totalFavorites = Math.max(0, mDetail.totalFavorites + (mDetail.isFavorited ? 1 : -1));
		}

		if (mUserDataListener != null) {
			// Only the Favorite column is reported, as 1 or 0.
			ContentValues cv = new ContentValues();
			cv.put("Favorite", mDetail.isFavorited ? 1 : 0);
			mUserDataListener.onUserDataChange(cv);
		}
		return mDetail.isFavorited;
	}

	/** Shares the record's name, with the note when one is given, through SocialShareActivity. */
	public void socialTouch(String customNote) {
		if (mDetail == null) {
			return;
		}
		String message = mDetail.name;
		if (!StringUtils.isNullOrEmpty(customNote)) {
			// For example, the name "Race" with the note "Great" gives "Race - Great". A missing
			// name sends the note alone, and an empty note sends the name alone.
			message = StringUtils.isNullOrEmpty(message) ? customNote : String.format("%1$s - %2$s", message, customNote);
		}
		Intent intent = new Intent();
		// The activity is named by a string in the app's ".activities" package, so renaming or
		// moving that class breaks sharing.
		intent.setClassName(getActivity().getPackageName(), getActivity().getPackageName() + ".activities.SocialShareActivity");
		intent.putExtra("com.seedlabs.message", message);
		startActivity(intent);
	}

	/** Shows the notes the user saved for the record. */
	public void updateNotes(String notes) {
		// The holder and the view are updated separately. Before the first load only the view
		// changes, and after the view is gone only the holder does.
		if (mDetail != null) {
			mDetail.notes = notes;
		}
		if (getView() != null) {
			setText(R.id.detail_notes, notes);
		}
	}
}
