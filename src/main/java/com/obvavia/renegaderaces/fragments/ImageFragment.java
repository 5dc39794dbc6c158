/*
 * Displays one image in a web view by wrapping its URL in a small HTML page that stretches the
 * image to full width, with zoom enabled. The URL is set through newInstance or setImageUrl, and
 * onActivityCreated builds the view and the page. onDestroy detaches and destroys the web view,
 * and onLowMemory frees its memory while it still exists.
 */
package com.obvavia.renegaderaces.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.views.SeedWebView;

public class ImageFragment extends BaseFragment {

	private SeedWebView mWebView;
	private ViewGroup mWebContainer;
	/**
	 * The URL is held only in this field and not in the state bundle, so it must be set before
	 * onActivityCreated runs.
	 */
	private String mImageUrl;

	public static ImageFragment newInstance(String imageUrl) {
		ImageFragment instance = new ImageFragment();
		instance.setImageUrl(imageUrl);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setLayoutID(R.layout.image_fragment);

		View root = inflater.inflate(getLayoutID(), container, false);

		setRootView(root);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mWebContainer = (FrameLayout) getView().findViewById(
				R.id.image_fragment_web_container);

		mWebView = new SeedWebView(getActivity());
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mWebView.setBackgroundColor(ColorUtils.parseColorSetting(
                getSettings().getString("ImageViewerBackgroundColor", "00000000")));
		// A 1% initial scale combined with overview mode and a wide viewport opens the page zoomed
		// out to fit the screen.
		mWebView.setInitialScale(1);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(true);
		mWebContainer.addView(mWebView);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Escape the URL so it cannot break out of the src attribute
		String safeUrl = mImageUrl == null ? null : TextUtils.htmlEncode(mImageUrl);
		// String concatenation turns a null URL into the literal text "null" inside src.
		String data = "<html><head><style type='text/css'> img{width:100%} </style></head><body><img src=\""
				+ safeUrl + "\"" + "></body></html>";

		mWebView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
	}

	@Override
	public void onDestroy() {
		// The web view is removed and destroyed first, then drawables are unbound and the root
		// view cleared, all before super runs.
		cleanOutWebView();
		SeedUtils.unbindDrawables(getRootView());
	    setRootView(null);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		if (mWebView != null) {
			// Passing false clears only the in-memory cache and keeps files on disk.
			mWebView.clearCache(false);
			mWebView.freeMemory();
		}
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String url) {
		this.mImageUrl = url;
	}

	/**
	 * The null checks let this run even if onActivityCreated never created the views. Nulling
	 * mWebView keeps onLowMemory from calling into a destroyed view.
	 */
	private void cleanOutWebView() {
		if (mWebContainer != null)
			mWebContainer.removeAllViews();

		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
	}
}
