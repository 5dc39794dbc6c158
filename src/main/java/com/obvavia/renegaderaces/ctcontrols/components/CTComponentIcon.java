/*
 * Loads the skin image into an ImageView that shrinks the image to fit without enlarging it and is
 * clickable, so the caller only has to attach a listener. The weight decides the layout width.
 */
package com.obvavia.renegaderaces.ctcontrols.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;
import com.obvavia.renegaderaces.util.FileUtils;

/**
 * A CTControl component: a tappable icon showing an image of the selected skin, given by its file
 * name, at most its own size and centred in its space. Icons with a weight share a horizontal
 * container's width.
 */
public class CTComponentIcon extends ImageView {

	public CTComponentIcon(Context context, ICTParentContainer container, String imageName, int weight) {
		super(context);
		setImageDrawable(FileUtils.getDrawable(context, imageName));
		setScaleType(ScaleType.CENTER_INSIDE);
		setAdjustViewBounds(true);
		// Makes the view take taps and show a pressed state even before a listener is set.
		setClickable(true);

		LinearLayout.LayoutParams lp;
		// The width is 0, so the weight shares out the row: with weights 3 and 1 in a horizontal
		// LinearLayout, this icon gets three quarters of the width. With a weight of 0 or below,
		// it takes its image's own width.
		if (weight > 0)
			lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		else
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		setLayoutParams(lp);
	}
}
