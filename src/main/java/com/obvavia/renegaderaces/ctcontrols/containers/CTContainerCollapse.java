/*
 * Keeps a header-plus-body container that a tap toggles between a collapsed height and its full
 * height. Each addView registers a one-shot layout listener on the first child. At the next layout
 * pass, that listener records the collapsed height (the given minimum, or else the header's height
 * plus its vertical margins) and the container's full height at that moment. collapse and expand
 * post their work to the view's message queue, flip isCollapsed when it runs, and either animate
 * the layout height over 200 ms or set it directly. Both heights are in screen pixels and stay 0
 * until a layout pass has run.
 */
package com.obvavia.renegaderaces.ctcontrols.containers;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;
import com.obvavia.renegaderaces.enums.XLayoutAttribute;
import com.obvavia.renegaderaces.util.SeedUtils;

/*
 * CTContainer Collapse
 * Container that collapses to its first child (the header) when clicked
 * and expands back to its full height on the next click.
 */
public class CTContainerCollapse extends CTContainerBase {

	// Default Constructor
	public CTContainerCollapse(Context context) {
		this(context, null, XLayoutAttribute.Padding, 0);
	}

	// Parent Container Constructor (uses default Padding)
	public CTContainerCollapse(Context context, ICTParentContainer containerBase) {
		this(context, containerBase, XLayoutAttribute.Padding, 0);
	}

	// Parent Container, Padding Type Constructor
	public CTContainerCollapse(Context context, ICTParentContainer containerBase, XLayoutAttribute XLayoutAtt) {
		this(context, containerBase, XLayoutAtt, 0);
	}

	/**
	 * Set only inside the posted runnables, so it changes when they run, not when collapse or
	 * expand is called.
	 */
	private boolean isCollapsed;
	/**
	 * Collapsed height in pixels; 0 means derive it from the header.
	 */
	private int mMinHeight;
	/**
	 * Full height in pixels, taken from the container's height at the latest layout after an
	 * addView.
	 */
	private int mMaxHeight;

	// Parent Container, Padding, Minimum height Constructor
	public CTContainerCollapse(Context context, ICTParentContainer parentContainer, XLayoutAttribute xLayoutAtt,
			int minHeight) {

		super(context, parentContainer, xLayoutAtt);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		if (parentContainer != null) {
			this.setParentContainer(parentContainer);
			// Only the Padding attribute enforces left and right margins
			if (xLayoutAtt == XLayoutAttribute.Padding) {
				this.setXMarginFromParent(this.getParentContainer().getXMarginForChildren());
			}
			if (xLayoutAtt == XLayoutAttribute.Center) {
				lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
		} else {
			// No parent, this container should be the main container
			// aka -> layout_width="match_parent"
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}

		lp.gravity = Gravity.CENTER_HORIZONTAL;

		this.setLayoutParams(lp);

		isCollapsed = false;
		// Scaled here since the value comes in raw; a derived value is measured in pixels already.
		mMinHeight = SeedUtils.getScaledPixels(minHeight, context);

		this.setXPaddingForChildren(0);
		this.setBottomPadding(0);
		this.setTopMargin(20);

		this.init();

		// Each tap on the container itself switches between the two states.
		setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (isCollapsed)
					expand(true);
				else
					collapse(true);
			}
		});
	}

	public void calculateCollapseHeight() {

		// To allow for fully scalable apps, the minimum height of the container
		// when it is collapsed will be the
		// HEIGHT of the header

		if (getChildCount() > 0) {
			final View firstView = getChildAt(0);

			final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						// The listener removes itself on its first call so each registration
						// records heights only once; the older method name is used below API 16.
						firstView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						firstView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					// Note that width and height are available in this callback
					MarginLayoutParams lp = (MarginLayoutParams) firstView.getLayoutParams();

					// A minimum set through the constructor is kept; only 0 is replaced. For a
					// 48-pixel header with top and bottom margins of 8, the collapsed height
					// becomes 64.
					if (mMinHeight == 0)
						mMinHeight = firstView.getHeight() + lp.topMargin + lp.bottomMargin;

					// The full height is this container's height at that layout, not the first
					// child's.
					mMaxHeight = getHeight();
				}
			};
			firstView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		}

	}

	public void collapse(final boolean animate) {
		if (!isCollapsed) {
			post(new Runnable() {
				@Override
				public void run() {
					isCollapsed = true;
					// Focus goes to the header, which stays visible after collapsing.
					getChildAt(0).requestFocus();
					// Animation needs ValueAnimator, so older platforms and animate=false set the
					// height in one step.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && animate)
						animateView(mMaxHeight, mMinHeight);
					else {
						// Sets a fixed pixel height in place of the previous layout height.
						getLayoutParams().height = mMinHeight;
						requestLayout();
					}
				}
			});

		}
	}

	public void expand(final boolean animate) {
		if (isCollapsed) {
			post(new Runnable() {
				@Override
				public void run() {
					isCollapsed = false;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && animate) {
						animateView(mMinHeight, mMaxHeight);
					} else {
						// The container keeps this fixed height afterwards instead of returning to
						// wrap_content.
						getLayoutParams().height = mMaxHeight;
						requestLayout();
					}
				}
			});

		}

	}

	@SuppressLint("NewApi")
	private void animateView(float startY, float endY) {

		// Animates between the two heights as floats; for example, from 300 to 64 the height steps
		// down on each frame and reaches 64 after 200 ms.
		ValueAnimator va = ValueAnimator.ofFloat(startY, endY);
		va.setDuration(200); // in milliSeconds
		va.setInterpolator(new AccelerateDecelerateInterpolator());
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				// Truncates each frame's value to whole pixels and requests a layout so the change
				// shows.
				getLayoutParams().height = value.intValue();
				requestLayout();
			}
		});
		va.start();

	}

	@Override
	protected int scaledPixels(int rawPixels) {
		return SeedUtils.getScaledPixels(rawPixels, this.getContext());
	}

	@Override
	public void addView(View child) {
		super.addView(child);

		// Only this one-argument overload records heights; each call adds another listener on
		// whichever child is first at that moment.
		calculateCollapseHeight();

	}
}
