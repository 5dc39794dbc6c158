/*
 * Builds a row of user data controls in code: a favourite image button, then three text views for
 * the favourite total, the average rating and the vote count. All four stay GONE until their
 * enable method is called. The caller sets the record id, the bookmark mode and the current state
 * and totals. A tap flips the state, stores or removes the favourite through SeedUtils, moves the
 * total by one, redraws the image and then tells the listener.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;

import java.util.Locale;

/**
 * The user data controls of a list cell: the favorite toggle (a bookmark for Events) with its
 * total, the average rating and the vote total; each part shows once enabled. A tap on the toggle
 * stores the favorite in UserData, then tells the listener.
 */
public class ListCellUserDataControlView extends LinearLayout {

	public interface OnFavoriteChangeListener {
		void onFavoriteChanged(boolean isFavorited);
	}

	private final String mSkinPath;
	private final DataType mDataType;
	private final ImageView mFavoriteButton;
	/**
	 * The order in which they are added in the constructor fixes their left-to-right order after
	 * the button.
	 */
	private final TextView mFavoriteTotal, mRating, mVotes;
	private OnFavoriteChangeListener mListener;
	/**
	 * Chooses between the bookmarks and the favorites image names.
	 */
	private boolean mBookmark;
	private boolean mFavorited;
	private long mDataID;
	/**
	 * The total last set; each toggle adds one to it or subtracts one from it.
	 */
	private int mFavoriteCount;

	public ListCellUserDataControlView(Context context, SeedPreferences settings, String skinPath,
			DataType dataType, int dataTypeIndex) {
		super(context);
		mSkinPath = skinPath;
		mDataType = dataType;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int textColor = ColorUtils.parseColorSetting(settings.getString("CellTextColor", "FF40FF00"));
		int size = SeedUtils.getScaledPixels(36, context);

		mFavoriteButton = new ImageView(context);
		// The fixed id lets the button be found by R.id.list_cell_favorite.
		mFavoriteButton.setId(R.id.list_cell_favorite);
		mFavoriteButton.setLayoutParams(new LayoutParams(size, size));
		mFavoriteButton.setVisibility(View.GONE);
		mFavoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFavorite();
			}
		});
		addView(mFavoriteButton);
		mFavoriteTotal = addText(context, textColor);
		mRating = addText(context, textColor);
		mVotes = addText(context, textColor);
	}

	private TextView addText(Context context, int color) {
		TextView text = new TextView(context);
		text.setTextColor(color);
		// The left padding separates each text from the view before it.
		text.setPadding(SeedUtils.getScaledPixels(4, context), 0, 0, 0);
		text.setVisibility(View.GONE);
		addView(text);
		return text;
	}

	/** The favorite is stored for this record, and the total moves with it. */
	private void toggleFavorite() {
		// The state is flipped before storing, so what is stored matches the new state.
		mFavorited = !mFavorited;
		if (mFavorited)
			SeedUtils.addFavorite(getContext(), mDataID, mDataType);
		else
			SeedUtils.deleteFavorite(getContext(), mDataID, mDataType);
		// For example, a count of 5 becomes 6 on a tap and 5 again on the next tap, because
		// setFavoriteTotal also updates mFavoriteCount.
		setFavoriteTotal(mFavoriteCount + (mFavorited ? 1 : -1));
		showFavoriteImage();
		// The listener is told last, after storage and display already reflect the new state.
		if (mListener != null)
			mListener.onFavoriteChanged(mFavorited);
	}

	private void showFavoriteImage() {
		// For example, a bookmark that is favorited gives "button_toolbar_bookmarks_on.png", which
		// is then formatted into mSkinPath; the path must hold one %s for the file name.
		String image = String.format("button_toolbar_%1$s_%2$s.png", mBookmark ? "bookmarks" : "favorites",
				mFavorited ? "on" : "off");
		mFavoriteButton.setImageDrawable(new BitmapDrawable(getResources(), String.format(mSkinPath, image)));
		mFavoriteButton.setContentDescription(mFavorited ? "Remove from favorites" : "Add to favorites");
	}

	/** Events are bookmarked rather than favorited. */
	public void setBookmark(boolean bookmark) {
		mBookmark = bookmark;
		// The image is redrawn at once, so a mode change shows even while the button is visible.
		showFavoriteImage();
	}

	public void enableFavoritesLayout() {
		mFavoriteButton.setVisibility(View.VISIBLE);
		showFavoriteImage();
	}

	public void enableFavoritesTotal() {
		mFavoriteTotal.setVisibility(View.VISIBLE);
	}

	public void enableRatingsLayout() {
		mRating.setVisibility(View.VISIBLE);
	}

	public void enableVotesLayout() {
		mVotes.setVisibility(View.VISIBLE);
	}

	public void setOnFavoriteChangeListener(OnFavoriteChangeListener listener) {
		mListener = listener;
	}

	/** The record (its _id) the favorite belongs to. */
	public void setDataID(long id) {
		mDataID = id;
	}

	/** Shows the state; only a tap stores it. */
	public void setFavorited(boolean favorited) {
		// Changes only the field and the image; nothing is stored and the listener is not called.
		mFavorited = favorited;
		showFavoriteImage();
	}

	public boolean isFavorited() {
		return mFavorited;
	}

	/**
	 * Visibility is left alone; the total shows only after enableFavoritesTotal.
	 */
	public void setFavoriteTotal(int total) {
		mFavoriteCount = total;
		mFavoriteTotal.setText(StringUtils.formatUserDataText(total));
	}

	public void setVoteTotal(int total) {
		// A total of 1 gives "vote" and any other total gives "votes"; the number text comes from
		// StringUtils.formatUserDataText.
		mVotes.setText(StringUtils.formatUserDataText(total) + (total == 1 ? " vote" : " votes"));
	}

	public void setAvgRating(float rating) {
		// Locale.US keeps a dot as the decimal mark; one decimal is shown, so 3.46f gives "3.5"
		// followed by a star.
		mRating.setText(String.format(Locale.US, "%.1f \u2605", rating));
	}
}
