/*
 * A filter-list row that holds its own check or radio state and draws it with skin images. One of
 * the two initialize methods must run after inflation: setup finds the label and image in the
 * layout and registers the click handler, so taps do nothing before it runs. onClick flips the
 * state and redraws before calling the listener, so the listener sees the new state. The setters
 * change state only; toggleCheckMark or toggleFeedRadioButton redraws it.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.models.FilterObject;
import com.obvavia.renegaderaces.util.SeedUtils;

/**
 * One choice of a filter dialog (R.layout.checkbox_list_item): a check box, or a radio button
 * for feeds, with its label. A tap flips it and tells the listener with the item's id. Radio
 * states: 1101 selected, 1102 not selected, 1103 selected as part of "all".
 */
public class CheckBoxListItemView extends LinearLayout implements View.OnClickListener {

	public interface OnCheckboxListener {
		void checkboxClicked(CheckBoxListItemView v, Integer viewID);
	}

	public static final int RADIO_SELECTED = 1101;
	public static final int RADIO_UNSELECTED = 1102;
	public static final int RADIO_SELECTED_ALL = 1103;

	private OnCheckboxListener mListener;
	private int mViewID;
	/**
	 * A String.format pattern; showImage puts the image file name in its %s to build the path of
	 * the image file.
	 */
	private String mSkinPath;
	private boolean mChecked;
	private boolean mIsRadio;
	private int mRadioState;
	/**
	 * Only stored and returned here, for the code that builds the row.
	 */
	private FilterObject mFilterObject;

	public CheckBoxListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A check box; a list item is indented below its "all" box. */
	public void initialize(OnCheckboxListener listener, int viewID, String skinPath, boolean checked, String label,
			boolean isListItem) {
		setup(listener, viewID, skinPath, label, isListItem);
		mChecked = checked;
		toggleCheckMark();
	}

	/** A radio button in the given state. */
	public void initialize(OnCheckboxListener listener, int viewID, String skinPath, int radioState, String label,
			boolean isListItem) {
		setup(listener, viewID, skinPath, label, isListItem);
		mIsRadio = true;
		toggleFeedRadioButton(radioState);
	}

	private void setup(OnCheckboxListener listener, int viewID, String skinPath, String label, boolean isListItem) {
		mListener = listener;
		mViewID = viewID;
		mSkinPath = skinPath;
		((TextView) findViewById(R.id.checkbox_label)).setText(label);
		// List items move right by 24 scaled pixels so they sit under their "all" box.
		if (isListItem)
			setPadding(SeedUtils.getScaledPixels(24, getContext()), getPaddingTop(), getPaddingRight(),
					getPaddingBottom());
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mIsRadio)
			toggleFeedRadioButton(mRadioState == RADIO_SELECTED ? RADIO_UNSELECTED : RADIO_SELECTED);
		else {
			mChecked = !mChecked;
			toggleCheckMark();
		}
		mListener.checkboxClicked(this, mViewID);
	}

	public boolean isChecked() {
		return mChecked;
	}

	/** Sets the state; toggleCheckMark shows it. */
	public void setCheckedState(boolean checked) {
		mChecked = checked;
	}

	/** Shows the check box's state. */
	public void toggleCheckMark() {
		showImage(mChecked ? "checkbox_on.png" : "checkbox_off.png");
	}

	public int getRadioState() {
		return mRadioState;
	}

	public void setRadioState(int state) {
		mRadioState = state;
	}

	/** Sets and shows the radio state. */
	public void toggleFeedRadioButton(int state) {
		mRadioState = state;
		// RADIO_SELECTED_ALL draws the same image as RADIO_SELECTED; only RADIO_UNSELECTED shows
		// radio_off.png.
		showImage(state == RADIO_UNSELECTED ? "radio_off.png" : "radio_on.png");
	}

	private void showImage(String file) {
		((ImageView) findViewById(R.id.checkbox_image)).setImageDrawable(new BitmapDrawable(getResources(), String
				.format(mSkinPath, file)));
	}

	public FilterObject getFilterObject() {
		return mFilterObject;
	}

	public void setFilterObject(FilterObject filterObject) {
		mFilterObject = filterObject;
	}
}
