/*
 * Base of the timeline cells: a subclass supplies the layout and chooses which picture URL to take
 * from the JSON item. The constructor inflates the layout, finds the shared child views and
 * colours them with the TextColor setting. The adapter then calls the setters to place the cell in
 * its group and on the line, and calls populateImageAndInfo to fill it. Touches go to an
 * OnTimelineTouchedListener: the show-more text asks to toggle the group by position, and a tap on
 * the cell passes the item's link. Each setter overwrites what it sets, so a cell can be filled
 * again for another item.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.DrawableLoader;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;

import org.json.JSONObject;

/**
 * A cell of the timeline (TimelineJsonAdapter): the time in a gutter, a dot on the timeline's line,
 * and the item's picture, title ("Title") and text ("Content"). A group's first cell offers to show
 * or hide the rest of its group. Tapping a cell whose item has a "Link" opens that link.
 */
public abstract class ListCellTimelineBaseView extends LinearLayout {

	/** What a touch on a timeline cell asks for. */
	public interface OnTimelineTouchedListener {
		/**
		 * groupPosition is the value last given to setGroupPosition.
		 */
		void onExpandClicked(int groupPosition);

		void onCollapseClicked(int groupPosition);

		void onCellClicked(String uri);
	}

	protected final SeedPreferences mSettings;
	protected final String mSkinPath;
	/**
	 * The loader takes the skin from SeedPreferences.getSelectedSkin, not from mSkinPath.
	 */
	private final DrawableLoader mLoader;
	private final View mGutter;
	private final TextView mGutterDate;
	private final TextView mGutterTime;
	private final TextView mGutterAmPm;
	private final View mLineContainer;
	private final View mLine;
	private final View mDot;
	private final View mContent;
	private final ImageView mImage;
	private final TextView mRow1;
	private final TextView mRow2;
	private final TextView mShowMore;
	/**
	 * Parsed once and used for the text, the line and the dots; setIsEventCell(false) restores the
	 * dot to it.
	 */
	private final int mTextColor;

	private OnTimelineTouchedListener mListener;
	private int mGroupPosition;
	/**
	 * The adapter stores an int here and reads it back; the cell itself never uses it.
	 */
	private int mStoredAdapterType;
	private boolean mIsGroupHeader;
	private boolean mIsExpanded;
	/**
	 * The number shown in "Show N more", kept so that updateShowMore can rebuild the text when the
	 * expanded state changes.
	 */
	private int mChildCount;
	private String mLink;

	public ListCellTimelineBaseView(Context context, SeedPreferences settings, String skinPath) {
		super(context);
		mSettings = settings;
		mSkinPath = skinPath;
		mLoader = new DrawableLoader(context, SeedPreferences.getSelectedSkin(context));
		setOrientation(HORIZONTAL);
		// getLayoutId is called from this constructor before any subclass fields are set, so an
		// override must return a constant. attachToRoot is true, so the layout's views become
		// children of this cell.
		LayoutInflater.from(context).inflate(getLayoutId(), this, true);

		mGutter = findViewById(R.id.timeline_gutter);
		mGutterDate = (TextView) findViewById(R.id.timeline_gutter_date);
		mGutterTime = (TextView) findViewById(R.id.timeline_gutter_time);
		mGutterAmPm = (TextView) findViewById(R.id.timeline_gutter_ampm);
		mLineContainer = findViewById(R.id.timeline_line_container);
		mLine = findViewById(R.id.timeline_line);
		mDot = findViewById(R.id.timeline_dot);
		mContent = findViewById(R.id.timeline_content);
		mImage = (ImageView) findViewById(R.id.timeline_image);
		mRow1 = (TextView) findViewById(R.id.timeline_row1);
		mRow2 = (TextView) findViewById(R.id.timeline_row2);
		mShowMore = (TextView) findViewById(R.id.timeline_show_more);

		mTextColor = ColorUtils.parseColorSetting(settings.getString("TextColor", "FF40FF00"));
		mGutterDate.setTextColor(mTextColor);
		mGutterTime.setTextColor(mTextColor);
		mGutterAmPm.setTextColor(mTextColor);
		mRow1.setTextColor(mTextColor);
		mRow2.setTextColor(mTextColor);
		mShowMore.setTextColor(mTextColor);
		mLine.setBackgroundColor(mTextColor);
		mDot.setBackgroundColor(mTextColor);

		mShowMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener, a tap on the show-more text does nothing.
				if (mListener == null)
					return;
				// The cell does not flip mIsExpanded itself; the text changes only when the
				// adapter calls setIsExpanded.
				if (mIsExpanded)
					mListener.onCollapseClicked(mGroupPosition);
				else
					mListener.onExpandClicked(mGroupPosition);
			}
		});
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing or empty link makes a tap on the cell do nothing.
				if (mListener != null && mLink != null && mLink.length() > 0)
					mListener.onCellClicked(mLink);
			}
		});
	}

	/** The cell's layout: the views named in ListCellTimelineBaseView under a merge root. */
	protected abstract int getLayoutId();

	/** The picture the cell shows of the item, or "" for none. */
	protected abstract String getImageSource(JSONObject item);

	public void populateImageAndInfo(JSONObject item) {
		mRow1.setText(item.optString("Title", ""));
		mRow2.setText(item.optString("Content", ""));
		// optString returns the "" default when Link is missing, so mLink is never null after this
		// call.
		mLink = item.optString("Link", "");
		// The picture is loaded only while the image is visible, so setImageVisibility has to come
		// before this call; a hidden image keeps whatever it held.
		if (mImage.getVisibility() == View.VISIBLE) {
			String source = getImageSource(item);
			if (source.length() > 0)
				mLoader.load(source, mImage);
			else
				mImage.setImageDrawable(null);
		}
	}

	public void setGutterInfo(String monthDay, String time, String amPm) {
		mGutterDate.setText(monthDay);
		// An empty date hides the date line. The time and am/pm are shown as given, and monthDay
		// must not be null.
		mGutterDate.setVisibility(monthDay.length() > 0 ? View.VISIBLE : View.GONE);
		mGutterTime.setText(time);
		mGutterAmPm.setText(amPm);
	}

	public void setOnTimelineTouchedListener(OnTimelineTouchedListener listener) {
		mListener = listener;
	}

	public void enableTimeLine() {
		// This method and enableGutter only ever show their view; the starting visibility comes
		// from the layout.
		mLineContainer.setVisibility(View.VISIBLE);
	}

	public void enableGutter() {
		mGutter.setVisibility(View.VISIBLE);
	}

	public void setGroupPosition(int groupPosition) {
		mGroupPosition = groupPosition;
	}

	public void storeAdapterType(int type) {
		mStoredAdapterType = type;
	}

	public int getStoredAdapterType() {
		return mStoredAdapterType;
	}

	public void setImageVisibility(int visibility) {
		mImage.setVisibility(visibility);
	}

	public void setRow1Visibility(int visibility) {
		mRow1.setVisibility(visibility);
	}

	public void setRow2Visibility(int visibility) {
		mRow2.setVisibility(visibility);
	}

	/** An event's dot takes the title colour. */
	public void setIsEventCell(boolean isEvent) {
		// The TitleColor setting is reread on each call; false puts back mTextColor.
		mDot.setBackgroundColor(isEvent ? ColorUtils.parseColorSetting(mSettings.getString("TitleColor", "FF40FF00"))
				: mTextColor);
	}

	/** A group's other cells are indented under its first. */
	public void setIsChildListItem(boolean isChild) {
		// Only the left padding changes: 32 scaled pixels for a child, 8 otherwise. The other
		// sides are kept, so this method and setIsLastChildInGroup can be called in either order.
		mContent.setPadding(SeedUtils.getScaledPixels(isChild ? 32 : 8, getContext()), mContent.getPaddingTop(),
				mContent.getPaddingRight(), mContent.getPaddingBottom());
	}

	/** A group's first cell offers to show or hide the rest. */
	public void setIsGroupHeader(boolean isGroupHeader) {
		mIsGroupHeader = isGroupHeader;
		// The show-more text appears only on a group header.
		mShowMore.setVisibility(isGroupHeader ? View.VISIBLE : View.GONE);
	}

	public boolean isGroupHeader() {
		return mIsGroupHeader;
	}

	public void setShowMoreText(int childCount) {
		mChildCount = childCount;
		updateShowMore();
	}

	public void setIsExpanded(boolean isExpanded) {
		mIsExpanded = isExpanded;
		updateShowMore();
	}

	private void updateShowMore() {
		// For example, mChildCount 3 while collapsed gives "Show 3 more"; when expanded the text
		// is "Show less".
		mShowMore.setText(mIsExpanded ? "Show less" : "Show " + mChildCount + " more");
	}

	/** The last cell of a group keeps some space below it. */
	public void setIsLastChildInGroup(boolean isLast) {
		// The bottom padding is 16 scaled pixels for the last cell and 8 otherwise; the left
		// padding set by setIsChildListItem is kept.
		mContent.setPadding(mContent.getPaddingLeft(), mContent.getPaddingTop(), mContent.getPaddingRight(),
				SeedUtils.getScaledPixels(isLast ? 16 : 8, getContext()));
	}

	/** The timeline's line starts at the first cell's dot. */
	public void setIsFirstOnTimeline(boolean isFirst) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLine.getLayoutParams();
		// The first cell's line starts at its dot's top margin, so no line shows above the first
		// dot. Other cells run the line from the top so it joins the cell above. Both views must
		// sit in a FrameLayout for these casts to hold.
		lp.topMargin = isFirst ? ((FrameLayout.LayoutParams) mDot.getLayoutParams()).topMargin : 0;
		// The params are set back so that the change is laid out.
		mLine.setLayoutParams(lp);
	}
}
