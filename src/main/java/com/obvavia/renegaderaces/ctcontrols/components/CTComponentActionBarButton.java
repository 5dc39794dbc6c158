/*
 * An ImageView sized for an action bar. The padding in dp is converted to pixels and set on every
 * side. The skin image is shrunk to fit inside, never enlarged, and the view bounds follow the
 * image's aspect ratio. The two-argument constructor uses 10 dp.
 */
package com.obvavia.renegaderaces.ctcontrols.components;

import android.content.Context;
import android.widget.ImageView;

import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedUtils;

/**
 * An action bar button showing an image of the selected skin, given by its file name, with a
 * padding in dp on every side.
 */
public class CTComponentActionBarButton extends ImageView {
	private static final int DEFAULT_PADDING_DIP = 10;

	public CTComponentActionBarButton(Context context, String imageName) {
		this(context, imageName, DEFAULT_PADDING_DIP);
	}

	public CTComponentActionBarButton(Context context, String imageName, int paddingDip) {
		super(context);
		// setPadding takes pixels, so the dp value is scaled for this screen first.
		int padding = SeedUtils.getScaledPixels(paddingDip, context);
		setPadding(padding, padding, padding, padding);
		setScaleType(ScaleType.CENTER_INSIDE);
		setAdjustViewBounds(true);
		setImageDrawable(FileUtils.getDrawable(context, imageName));
	}
}
