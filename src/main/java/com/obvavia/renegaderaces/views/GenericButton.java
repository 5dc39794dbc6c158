package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, used in its layouts.
 */
public class GenericButton extends Button {

	public GenericButton(Context context) {
		super(context);
	}

	public GenericButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
