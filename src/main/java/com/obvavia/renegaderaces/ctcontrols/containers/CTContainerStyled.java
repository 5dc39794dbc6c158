/*
 * Sets up the base container as a panel: a rounded background drawn in code, a top margin, top and
 * bottom padding and a side padding override, all before init() is called.
 */
package com.obvavia.renegaderaces.ctcontrols.containers;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;

/**
 * A CT container drawn as a light rounded panel, for a message or a block of content inside
 * another container.
 */
public class CTContainerStyled extends CTContainerBase {

	public CTContainerStyled(Context context, ICTParentContainer containerBase) {
		super(context, containerBase);
		GradientDrawable panel = new GradientDrawable();
		panel.setColor(0xEEFFFFFF);
		// The corner radius is 8, scaled to pixels through the base class.
		panel.setCornerRadius(scaledPixels(8));
		setBackgroundDrawable(panel);
		setTopMargin(10);
		setTopPadding(10);
		setBottomPadding(10);
		setXPaddingOverride(10);
		// init() comes last, after every margin and padding is set, as in the other containers.
		init();
	}
}
