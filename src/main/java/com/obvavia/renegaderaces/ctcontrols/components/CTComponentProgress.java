/*
 * A determinate horizontal progress bar built with the platform's horizontal style. It fills the
 * parent's width, with the container's child margin on both sides when a container is given.
 */
package com.obvavia.renegaderaces.ctcontrols.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;
import com.obvavia.renegaderaces.util.SeedUtils;

/**
 * A CTControl component: a horizontal progress bar across its container. Without a container it
 * gets no side margins.
 */
public class CTComponentProgress extends ProgressBar {

	public CTComponentProgress(Context context) {
		this(context, null);
	}

	public CTComponentProgress(Context context, ICTParentContainer container) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		// Determinate, so the bar fills by progress out of max instead of animating.
		setIndeterminate(false);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The one-argument constructor passes null here.
		if (container != null) {
			int margin = SeedUtils.getScaledPixels(container.getXMarginForChildren(), context);
			lp.setMargins(margin, 0, margin, 0);
		}
		lp.gravity = Gravity.CENTER;
		setLayoutParams(lp);
	}

	/** The maximum is set first, so a progress above the old maximum is kept. */
	public void setProgressAndMax(int progress, int max) {
		// ProgressBar clamps progress to the current max. With an old max of 100, setting 150
		// first would be cut to 100; setting the max of 200 first keeps 150.
		setMax(max);
		setProgress(progress);
	}
}
