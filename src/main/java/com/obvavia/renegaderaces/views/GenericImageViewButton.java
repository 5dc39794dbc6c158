/*
 * An ImageView that is clickable from every constructor and, in Tap mode, lays a translucent black
 * tint over its image while pressed, by hooking drawableStateChanged.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A skin image used as a button. With SelectionType.Tap the image is darkened while pressed.
 */
public class GenericImageViewButton extends ImageView {

	public enum SelectionType {
		Tap
	}

	/**
	 * Black at alpha 96 of 255, so the pressed image is darkened by about 38%.
	 */
	private static final int PRESSED_TINT = Color.argb(96, 0, 0, 0);

	/**
	 * Tap is the default and the only value, so constructors that take no type keep it.
	 */
	private SelectionType mSelectionType = SelectionType.Tap;

	public GenericImageViewButton(Context context) {
		super(context);
		// The view must be clickable to enter the pressed state, and without the pressed state the
		// tint never shows.
		setClickable(true);
	}

	public GenericImageViewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public GenericImageViewButton(Context context, SelectionType selectionType, Drawable drawable) {
		super(context);
		mSelectionType = selectionType;
		setClickable(true);
		if (drawable != null) {
			setImageDrawable(drawable);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (mSelectionType == SelectionType.Tap) {
			if (isPressed()) {
				// SRC_ATOP draws the tint only over the image's opaque pixels, so transparent
				// areas stay clear.
				setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
			} else {
				// The filter is cleared on release or on any other state change, so the tint never
				// remains after a press.
				clearColorFilter();
			}
		}
	}
}
