/*
 * Sets the base container up as a toolbar: a fixed id, full width with wrapped height, centred
 * children, the skin's toolbar background, clickable, no side padding for children and 6 top and
 * bottom, then calls init() last.
 */
package com.obvavia.renegaderaces.ctcontrols.containers;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.FileUtils;

/**
 * A full-width, tappable bar on the skin's back_toolbar.png holding its components stacked and
 * centred. Its id is R.id.ct_container_toolbar unless set otherwise.
 */
public class CTContainerToolbar extends CTContainerBase {

	public CTContainerToolbar(Context context) {
		super(context);
		setId(R.id.ct_container_toolbar);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
		setBackgroundDrawable(FileUtils.getDrawable(context, "back_toolbar.png"));
		// A clickable view consumes the touches it gets, so taps on the bar stop here and don't
		// reach views behind it.
		setClickable(true);
		setXPaddingForChildren(0);
		setTopPadding(6);
		setBottomPadding(6);
		init();
	}
}
