/*
 * Builds a vertical, content-centred container that drops the base class's bottom padding and
 * gives its own children no side margin, with an optional horizontal weight. It rebuilds the
 * layout params after the base constructor, then calls init so the margins are applied to the new
 * params.
 */
package com.obvavia.renegaderaces.ctcontrols.containers;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;
import com.obvavia.renegaderaces.enums.XLayoutAttribute;

public class CTContainerClear extends CTContainerBase {

	// Default Constructor
	public CTContainerClear(Context context) {
		this(context, null, XLayoutAttribute.Padding);
	}

	// Parent Container Constructor (uses default Padding)
	public CTContainerClear(Context context, ICTParentContainer containerBase) {
		this(context, containerBase, XLayoutAttribute.Padding, 0);
	}

	// Parent Container, Padding Type Constructor
	public CTContainerClear(Context context, ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt) {
		this(context, containerBase, xLayoutAtt, 0);
	}

	// Parent Container, Padding, Horizontal Weight Constructor
	public CTContainerClear(Context context, ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt, int horizontalWeight) {

		super(context, containerBase, xLayoutAtt);

		LinearLayout.LayoutParams lp;

		// A positive weight gives width 0 so the parent LinearLayout shares out its leftover width
		// by weight; for example, weight 2 beside a sibling of weight 1 takes two thirds.
		if (horizontalWeight > 0) {
			lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, horizontalWeight);
		} else {
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		if (containerBase != null) {
			this.setParentContainer(containerBase);

			// Only the Padding attribute enforces left and right margins
			if (xLayoutAtt == XLayoutAttribute.Padding) {
				this.setXMarginFromParent(this.getParentContainer().getXMarginForChildren());
			}
			// Center replaces any weighted params with wrap_content in both directions.
			if (xLayoutAtt == XLayoutAttribute.Center) {
				lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
		} else {
			// No parent, this container should be the main container
			// aka -> layout_width="match_parent"
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		}

		lp.gravity = Gravity.CENTER_HORIZONTAL;

		this.setGravity(Gravity.CENTER);

		this.setLayoutParams(lp);
		this.setTopMargin(20);
		this.setBottomPadding(0);
		this.setXPaddingForChildren(0);

		// setTopMargin already ran init, but the two setters after it only store values, so this
		// final init is what applies bottom padding 0.
		init();
	}

}
