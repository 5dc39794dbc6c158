/*
 * Builds one list row from list_cell_view and colours it from the settings in onLayoutInflated,
 * which subclasses may extend. populateImageAndInfo fills the text lines, the image and three URLs
 * from a cursor row, reading every column by name and accepting missing ones. The layout setters
 * control the header, gutter, padding and border, while the adapter decides when a header or
 * gutter shows, using the flags stored here. User data controls are attached after construction
 * through addUserData.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.CellLayoutType;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One row of a data list (R.layout.list_cell_view): an optional section header above a line
 * holding the start-time gutter, the record's image, its text lines and its user data controls.
 * The first line is the name; Events then show their time and location, other records their
 * description.
 */
public class ListCellView extends LinearLayout {
	/**
	 * Protected so that subclasses and the copy constructor can read them.
	 */
	protected SeedPreferences mSettings;
	protected String mSkinPath;
	protected DataType mDataType;
	protected int mDataTypeIndex;

	private TextView mHeader;
	private View mGutter;
	private TextView mGutterLine1, mGutterLine2;
	private ImageView mImage;
	private TextView mRow1, mRow2, mRow3;
	private FrameLayout mUserDataContainer;
	private ListCellUserDataControlView mUserData;

	/**
	 * Set by enableHeader; nothing in this class clears it.
	 */
	private boolean mHeadersEnabled;
	private boolean mGutterEnabled;
	/**
	 * The row's header text, kept apart from the text the header view displays.
	 */
	private String mHeaderString;
	private String mWebsiteUrl, mTicketUrl, mDirectionsUrl;

	public ListCellView(Context context, SeedPreferences settings, String skinPath, DataType dataType,
			int dataTypeIndex) {
		super(context);
		mSettings = settings;
		mSkinPath = skinPath;
		mDataType = dataType;
		mDataTypeIndex = dataTypeIndex;
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.list_cell_view, this, true);
		// Called from the constructor after inflation, so a subclass override runs before the
		// subclass's own field initialisers. It must call super and use only the fields set above.
		onLayoutInflated();
	}

	/** A new cell set up like the given one. */
	public ListCellView(ListCellView view) {
		// Only the setup values are copied; the header, gutter, user data and row content are not.
		this(view.getContext(), view.mSettings, view.mSkinPath, view.mDataType, view.mDataTypeIndex);
	}

	/** Finds the cell's views and colours them from the settings; subclasses add to it. */
	protected void onLayoutInflated() {
		mHeader = (TextView) findViewById(R.id.list_cell_header);
		mGutter = findViewById(R.id.list_cell_gutter);
		mGutterLine1 = (TextView) findViewById(R.id.list_cell_gutter_line1);
		mGutterLine2 = (TextView) findViewById(R.id.list_cell_gutter_line2);
		mImage = (ImageView) findViewById(R.id.list_cell_image);
		mRow1 = (TextView) findViewById(R.id.list_cell_row1);
		mRow2 = (TextView) findViewById(R.id.list_cell_row2);
		mRow3 = (TextView) findViewById(R.id.list_cell_row3);
		mUserDataContainer = (FrameLayout) findViewById(R.id.list_cell_user_data);

		mHeader.setBackgroundColor(ColorUtils.parseColorSetting(mSettings.getString("CellHeaderColor", "000000")));
		mHeader.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("HeaderTextColor", "FF40FF00")));
		findViewById(R.id.list_cell_line).setBackgroundColor(
				ColorUtils.parseColorSetting(mSettings.getString("CellColor", "00000000")));
		int textColor = ColorUtils.parseColorSetting(mSettings.getString("CellTextColor", "FF40FF00"));
		mRow1.setTextColor(textColor);
		mRow2.setTextColor(textColor);
		mRow3.setTextColor(textColor);
		mGutterLine1.setTextColor(textColor);
		mGutterLine2.setTextColor(textColor);
		// The third line exists only for the three-line type. This is decided once here, so an
		// override of getCellLayoutType changes it.
		mRow3.setVisibility(getCellLayoutType() == CellLayoutType.ThreeLine ? View.VISIBLE : View.GONE);
	}

	/** Events show name, time and location; other records name and description. */
	protected CellLayoutType getCellLayoutType() {
		return mDataType == DataType.Event ? CellLayoutType.ThreeLine : CellLayoutType.TwoLine;
	}

	// =========================================================================
	// Data
	// =========================================================================

	public void populateImageAndInfo(Cursor cursor) {
		// A missing column gives null from getString, and row 1 takes it as it is.
		setRow1Info(getString(cursor, "Name"));
		// Events use row 2 for their time text; other records use it for the description.
		if (mDataType == DataType.Event) {
			setRow2Info(getTimeText(cursor));
			setRow3Info(getString(cursor, "Location"));
		} else {
			setRow2Info(getString(cursor, "Description"));
		}
		String image = getString(cursor, "Image");
		// The Image column holds a file name that is formatted into the skin path; a null or empty
		// name means no file.
		File file = StringUtils.isNullOrEmpty(image) ? null : new File(String.format(mSkinPath, image));
		// A missing file hides the image instead of keeping the previous row's picture.
		if (file != null && file.exists()) {
			mImage.setImageDrawable(new BitmapDrawable(getResources(), file.getPath()));
			mImage.setVisibility(View.VISIBLE);
		} else {
			mImage.setImageDrawable(null);
			mImage.setVisibility(View.GONE);
		}
		// Each URL is null when its column is missing, and the getters return it unchanged.
		mWebsiteUrl = getString(cursor, "WebsiteUrl");
		mTicketUrl = getString(cursor, "TicketUrl");
		mDirectionsUrl = getString(cursor, "DirectionsUrl");
	}

	/** "Sat 8:00 AM - 9:30 AM" in the record's time zone; "" without a start. */
	private String getTimeText(Cursor cursor) {
		int start = cursor.getColumnIndex("StartDate");
		// -1 means the column is absent; a start of zero or less is treated as no start.
		if (start == -1 || cursor.getLong(start) <= 0)
			return "";
		TimeZone tz = SeedUtils.getTimeZoneFromCursor(cursor);
		// Both formats are given the record's time zone, so the text shows the event's local time
		// rather than the device's.
		SimpleDateFormat day = new SimpleDateFormat("EEE h:mm a");
		day.setTimeZone(tz);
		// The columns hold seconds, which are multiplied by 1000 for Date; for example, 3600
		// becomes 3600000 ms.
		StringBuilder text = new StringBuilder(day.format(new Date(cursor.getLong(start) * 1000)));
		int end = cursor.getColumnIndex("EndDate");
		// The end is appended only when it is positive; otherwise the text is just the start, such
		// as "Sat 8:00 AM".
		if (end != -1 && cursor.getLong(end) > 0) {
			SimpleDateFormat time = new SimpleDateFormat("h:mm a");
			time.setTimeZone(tz);
			text.append(" - ").append(time.format(new Date(cursor.getLong(end) * 1000)));
		}
		return text.toString();
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// Returns null when the column is absent, so callers can tell a missing column from an
		// empty value.
		return index == -1 ? null : cursor.getString(index);
	}

	public void setRow1Info(String text) {
		mRow1.setText(text);
	}

	public void setRow2Info(String text) {
		mRow2.setText(text);
		// Row 2 is hidden for null or empty text so the cell closes up, while row 3 stays visible
		// even when empty.
		mRow2.setVisibility(StringUtils.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setRow3Info(String text) {
		mRow3.setText(text);
	}

	public String getWebsiteUrl() {
		return mWebsiteUrl;
	}

	public String getTicketUrl() {
		return mTicketUrl;
	}

	public String getDirectionsUrl() {
		return mDirectionsUrl;
	}

	// =========================================================================
	// User data controls
	// =========================================================================

	public boolean hasUserData() {
		return mUserData != null;
	}

	public ListCellUserDataControlView getUserData() {
		return mUserData;
	}

	public void addUserData(ListCellUserDataControlView userData) {
		// Replaces any earlier control, so a cell holds only one at a time.
		mUserDataContainer.removeAllViews();
		mUserData = userData;
		mUserDataContainer.addView(userData);
	}

	// =========================================================================
	// Layout
	// =========================================================================

	public void setMarginsForList() {
		// Uses 8 pixels scaled by SeedUtils.getScaledPixels.
		setMarginsForList(SeedUtils.getScaledPixels(8, getContext()));
	}

	/** The space around the cell's line, in pixels. */
	public void setMarginsForList(int margin) {
		// This is padding on the line view, not a margin on the cell.
		findViewById(R.id.list_cell_line).setPadding(margin, margin, margin, margin);
	}

	/** A border of the colour around the cell (grid schedule cells). */
	public void setSideBorderColor(int color) {
		GradientDrawable border = new GradientDrawable();
		// Replaces the plain CellColor background set in onLayoutInflated with a drawable of the
		// same fill and a 1-pixel stroke.
		border.setColor(ColorUtils.parseColorSetting(mSettings.getString("CellColor", "00000000")));
		border.setStroke(1, color);
		findViewById(R.id.list_cell_line).setBackgroundDrawable(border);
	}

	/** This cell may show a section header (see setHeaderText). */
	public void enableHeader() {
		// Only sets the flag; the header shows once setHeaderText is called.
		mHeadersEnabled = true;
	}

	/** Hides the section header of the row the cell shows now. */
	public void disableHeader() {
		// mHeadersEnabled is left unchanged, so the cell can show a header again on a later row.
		mHeader.setVisibility(View.GONE);
	}

	public boolean isHeadersEnabled() {
		return mHeadersEnabled;
	}

	/** The header text of the row the cell shows, whether shown or not. */
	public void setHeaderString(String header) {
		mHeaderString = header;
	}

	/** Shows the section header with the text. */
	public void setHeaderText(String header) {
		mHeader.setText(header);
		mHeader.setVisibility(View.VISIBLE);
	}

	public void enableGutter() {
		mGutterEnabled = true;
		// The flag and the visibility always change together in enableGutter and disableGutter.
		mGutter.setVisibility(View.VISIBLE);
	}

	public void disableGutter() {
		mGutterEnabled = false;
		mGutter.setVisibility(View.GONE);
	}

	public boolean isGutterEnabled() {
		return mGutterEnabled;
	}

	public void setGutterInfo(String line1, String line2) {
		mGutterLine1.setText(line1);
		mGutterLine2.setText(line2);
	}

	/** Keeps the gutter's space but shows no time (the same start as the row above). */
	public void hideGutterInfo() {
		setGutterInfo("", "");
	}
}
