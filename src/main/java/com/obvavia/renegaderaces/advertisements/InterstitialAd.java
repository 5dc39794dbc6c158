/*
 * An ad that changes only how its view is built: the image fills its whole parent and is centred
 * over a dark translucent backdrop.
 */
package com.obvavia.renegaderaces.advertisements;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/** An ad shown over the whole screen (in an InterstitialDialogFragment, or filling a container). */
public class InterstitialAd extends Advertisement {

	public InterstitialAd(long id, File image, String link) {
		super(id, AdType.INTERSTITIAL, image, link);
	}

	@Override
	protected View createView(Context context, Bitmap bitmap) {
		ImageView view = new ImageView(context);
		view.setImageBitmap(bitmap);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// In ARGB, 0xCC000000 is black with alpha 204 of 255, about 80% opaque, so it darkens
		// whatever lies under the letterboxed image.
		view.setBackgroundColor(0xCC000000);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}
}
