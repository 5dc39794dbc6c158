/*
 * A plain LinearLayout subclass that gives the pull-down bar its own type for layout inflation. It
 * adds no behaviour of its own, so all its movement is driven from outside.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bar above a feed list that pulling the list down shows: an arrow, a spinner and a label
 * (R.layout.refresh_pull_down). The list's fragment moves and turns them.
 */
public class RefreshPullDownView extends LinearLayout {

	public RefreshPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
