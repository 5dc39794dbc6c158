/*
 * Lays children out in a centred row and puts an equal gap between neighbours. As each child is
 * added, it sets the previous child's right margin and the new child's left margin. Its own params
 * are built after the base constructor, with an optional weight, and the final init applies
 * margins to them.
 */
package com.obvavia.renegaderaces.ctcontrols.containers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;
import com.obvavia.renegaderaces.enums.XLayoutAttribute;

/*
 * CTContainer Horizontal orientation with weights allowed
 */
public class CTContainerHorizontal extends CTContainerBase {

	/**
	 * Raw width of the gap between two children; each side gets half, scaled, so 10 gives
	 * scaledPixels(5) on each side.
	 */
	private int mSpacer = 10;

	// Parent Container, Padding, Horizontal Weight Constructor
	public CTContainerHorizontal(Context context, ICTParentContainer containerBase, XLayoutAttribute XLayoutAtt,
			int horizontalWeight) {

		super(context, containerBase, XLayoutAtt);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		this.setBottomPadding(0);
		this.setXPaddingForChildren(0);
		this.setTopMargin(20);

		LinearLayout.LayoutParams lp;

		if (horizontalWeight > 0) {
			lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, horizontalWeight);
		} else {
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		lp.gravity = Gravity.CENTER_HORIZONTAL;

		if (containerBase != null) {
			this.setParentContainer(containerBase);
			// Only the Padding attribute enforces left and right margins
			if (XLayoutAtt == XLayoutAttribute.Padding) {
				this.setXMarginFromParent(this.getParentContainer().getXMarginForChildren());
			}
			if (XLayoutAtt == XLayoutAttribute.Center) {
				// Center keeps any weight but lets the width follow the content.
				lp.width = LayoutParams.WRAP_CONTENT;
			}
		}
		this.setLayoutParams(lp);

		// Must follow setLayoutParams, since setMargins writes into the params currently set on
		// this view.
		init();

	}

	public CTContainerHorizontal(Context context, ICTParentContainer containerBase) {
		this(context, containerBase, XLayoutAttribute.Padding);
	}

	public CTContainerHorizontal(Context context, ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt) {
		this(context, containerBase, xLayoutAtt, 0);
	}

	@Override
	public void addView(View child) {
		// Set the spacing margins before adding the child
		addSpacer(child);

		super.addView(child);
	}

	private void addSpacer(View child) {
		// The first child gets no spacer, so there is no gap before the first child or after the
		// last.
		if (getChildCount() > 0) {
			MarginLayoutParams previousChildParams = (MarginLayoutParams) getChildAt(getChildCount() - 1)
					.getLayoutParams();
			// Both the new and the previous child must already carry margin layout params when
			// addView is called.
			MarginLayoutParams currentChildParams = (MarginLayoutParams) child.getLayoutParams();
			// We only support spacing of one size between children
			currentChildParams.leftMargin = previousChildParams.rightMargin = scaledPixels(mSpacer / 2);
		}
	}

	/**
	 * Affects only children added after the call; existing margins are left as they are.
	 */
	public void setSpacer(int spacer) {
		mSpacer = spacer;
	}
}
