/*
 * A TextView with its lines centred horizontally. Its layout width either fills the parent or,
 * with a positive weight, takes a weighted share. Either way it gets the container's child margin
 * left and right. The two-argument constructor uses weight 0.
 */
package com.obvavia.renegaderaces.ctcontrols.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;
import com.obvavia.renegaderaces.util.SeedUtils;

/**
 * A CTControl component showing a line or block of text, centred. The caller adds it to its
 * container; the container passed in only gives the side margin.
 */
public class CTComponentText extends TextView {

	public CTComponentText(Context context, ICTParentContainer container) {
		this(context, container, 0);
	}

	/**
	 * With a weight above 0 the text takes that share of a horizontal container's width.
	 */
	public CTComponentText(Context context, ICTParentContainer container, int weight) {
		super(context);
		// This centres the lines inside the view; lp.gravity below centres the view inside its
		// parent.
		setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams lp;
		// The width is 0, so the weight shares out the row: two texts with weights 1 and 2 split a
		// horizontal container's width 1:2. With a weight of 0 or below, the text fills the width.
		if (weight > 0)
			lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		else
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// The side margins are the container's margin for its children.
		int margin = SeedUtils.getScaledPixels(container.getXMarginForChildren(), context);
		lp.setMargins(margin, 0, margin, 0);
		lp.gravity = Gravity.CENTER;
		setLayoutParams(lp);
	}
}
