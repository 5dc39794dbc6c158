/*
 * Loads the skin image and picks the scale type from scaleToWidth, then the width and margins from
 * xLayoutAtt. Center wraps the image's width; any other value fills the parent's width, and
 * Padding also insets the image by the container's child margin. The four-argument constructor
 * uses Padding.
 */
package com.obvavia.renegaderaces.ctcontrols.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;
import com.obvavia.renegaderaces.enums.XLayoutAttribute;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedUtils;

/**
 * A CTControl component showing an image of the selected skin, given by its file name. A missing
 * file shows nothing.
 */
public class CTComponentImage extends ImageView {

	public CTComponentImage(Context context, ICTParentContainer container, String imageName, boolean scaleToWidth) {
		this(context, container, imageName, scaleToWidth, XLayoutAttribute.Padding);
	}

	/**
	 * @param scaleToWidth
	 *            true: the image is scaled to the width it gets, keeping its aspect ratio; false:
	 *            it keeps its own size, centred.
	 */
	public CTComponentImage(Context context, ICTParentContainer container, String imageName, boolean scaleToWidth,
			XLayoutAttribute xLayoutAtt) {
		super(context);
		setImageDrawable(FileUtils.getDrawable(context, imageName));
		if (scaleToWidth) {
			// The height follows the aspect ratio, so a 200x100 image given 400 pixels of width
			// gets 200 pixels of height.
			setAdjustViewBounds(true);
			setScaleType(ScaleType.FIT_CENTER);
		} else {
			// CENTER never scales, so an image larger than the view is cropped around its middle.
			setScaleType(ScaleType.CENTER);
		}

		LinearLayout.LayoutParams lp;
		// With Center the view is only as wide as the image, and lp.gravity centres it in the
		// parent.
		if (xLayoutAtt == XLayoutAttribute.Center)
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		else
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Only Padding gets side margins; Center and any other value sit without them.
		if (xLayoutAtt == XLayoutAttribute.Padding) {
			int margin = SeedUtils.getScaledPixels(container.getXMarginForChildren(), context);
			lp.setMargins(margin, 0, margin, 0);
		}
		lp.gravity = Gravity.CENTER;
		setLayoutParams(lp);
	}
}
