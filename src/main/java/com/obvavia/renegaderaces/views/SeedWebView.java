/*
 * A WebView subclass with just the two constructors needed to build it in code or from layout XML.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The app's web view, made in code or from a layout. */
public class SeedWebView extends WebView {

	public SeedWebView(Context context) {
		super(context);
	}

	public SeedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
