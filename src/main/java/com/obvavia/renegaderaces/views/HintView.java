/*
 * Wraps the hint popup layout: it sets the hint's text and the close button's click listener.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;

/** A hint's text with a close button (R.layout.hint_popup). */
public class HintView extends LinearLayout {

	public HintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The child is looked up on each call, so this works only after the layout holding hint_text
	 * has been inflated into this view.
	 */
	public void setContent(String text) {
		((TextView) findViewById(R.id.hint_text)).setText(text);
	}

	public void setListener(View.OnClickListener closeListener) {
		// The caller's listener decides what closing does; this view only attaches it to
		// hint_close.
		findViewById(R.id.hint_close).setOnClickListener(closeListener);
	}
}
