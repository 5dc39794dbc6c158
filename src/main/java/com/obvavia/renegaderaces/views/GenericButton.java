/*
 * A Button whose background can be swapped for a state list built from two drawables.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, used in its layouts; it may be drawn with a skin image, and another one
 * while it is pressed or selected.
 */
public class GenericButton extends Button {

	public GenericButton(Context context) {
		super(context);
	}

	public GenericButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackgroundDrawables(Drawable normal, Drawable on) {
		StateListDrawable states = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so both pressed and selected
		// show the on image. The empty set matches every state, so it must come last as the
		// fallback to normal; put first, it would hide the others.
		states.addState(new int[] { android.R.attr.state_pressed }, on);
		states.addState(new int[] { android.R.attr.state_selected }, on);
		states.addState(new int[] {}, normal);
		setBackgroundDrawable(states);
	}
}
