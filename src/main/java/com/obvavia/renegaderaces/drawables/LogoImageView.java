/*
 * An ImageView that, when made in code, scales its image to fit while keeping proportions and lets
 * its bounds follow the image.
 */
package com.obvavia.renegaderaces.drawables;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A skin logo or gradient image. Made in code, it is scaled to fit its bounds, keeping its
 * proportions.
 */
public class LogoImageView extends ImageView {

	public LogoImageView(Context context) {
		super(context);
		// Only the code constructor applies the fit-centre settings.
		init();
	}

	/** From a layout: the layout's attributes decide. */
	public LogoImageView(Context context, AttributeSet attrs) {
		// init is not called here, so scale type and bounds come from the layout XML.
		super(context, attrs);
	}

	private void init() {
		setScaleType(ScaleType.FIT_CENTER);
		setAdjustViewBounds(true);
	}
}
