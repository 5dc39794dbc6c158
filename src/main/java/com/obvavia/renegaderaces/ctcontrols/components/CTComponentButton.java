/*
 * Only sets layout parameters: the button fills the parent's width and wraps its height, and is
 * inset left and right by the container's child margin scaled to pixels, with no top or bottom
 * margin. Text, listener and parent are left to the caller.
 */
package com.obvavia.renegaderaces.ctcontrols.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;
import com.obvavia.renegaderaces.util.SeedUtils;

/**
 * A CTControl component: a button across its container. The caller sets its text and click
 * listener and adds it to its container.
 */
public class CTComponentButton extends Button {

	public CTComponentButton(Context context, ICTParentContainer container) {
		super(context);

		// Full width inside the container's margin for its children.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margin is read once, at construction, so a later change to the container's margin
		// does not reach this button.
		int margin = SeedUtils.getScaledPixels(container.getXMarginForChildren(), context);
		lp.setMargins(margin, 0, margin, 0);
		// This gravity belongs to LinearLayout's parameters and only takes effect when the parent
		// is a LinearLayout.
		lp.gravity = Gravity.CENTER;
		setLayoutParams(lp);
	}
}
