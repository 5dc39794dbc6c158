/*
 * A LinearLayout inflated from XML that, once initialize is called, holds a top container of
 * optional views and, in the first form, the list's section header. It keeps a reference to the
 * list so that whenever its own height changes it can make the adapter refresh and the rows pick
 * up the new offset. Nothing works before initialize, because mTopContainer is looked up only
 * there.
 */
package com.obvavia.renegaderaces.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerBase;
import com.obvavia.renegaderaces.views.DateSliderView;
import com.obvavia.renegaderaces.views.FeaturedContentView;

/**
 * What sits over the top of a data list (R.layout.listview_header_controller): a top container
 * with the featured content and the date slider, when the list has them, above the pinned
 * section header. The list's first row is pushed down by this control's height.
 */
public class ListViewHeaderControl extends LinearLayout {

	private LinearLayout mTopContainer;
	private ListView mListView;

	public ListViewHeaderControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The featured content and the slider may be null; the header moves into this control. */
	public void initialize(FeaturedContentView featuredContent, DateSliderView dateSlider, TextView header,
			ListView listView, AbsListView.OnScrollListener list, int backgroundColor) {
		mListView = listView;
		mTopContainer = (LinearLayout) findViewById(R.id.listview_header_top_container);
		mTopContainer.setBackgroundColor(backgroundColor);
		if (featuredContent != null)
			mTopContainer.addView(featuredContent);
		if (dateSlider != null)
			mTopContainer.addView(dateSlider);
		// With neither view present, the top container is hidden so it takes up no height.
		if (mTopContainer.getChildCount() == 0)
			mTopContainer.setVisibility(View.GONE);
		((ViewGroup) header.getParent()).removeView(header);
		addView(header);
	}

	/** A list's own content over it (a scavenger hunt's logo and map link), with no section header. */
	public void initialize(CTContainerBase content, DateSliderView dateSlider, TextView header, ListView listView,
			AbsListView.OnScrollListener list, int backgroundColor) {
		mListView = listView;
		mTopContainer = (LinearLayout) findViewById(R.id.listview_header_top_container);
		mTopContainer.setBackgroundColor(backgroundColor);
		// This form always adds the content, leaves the top container's visibility as it is, and
		// does not move any header.
		mTopContainer.addView(content);
	}

	/** Shows or hides the featured content and slider (only when there are any). */
	public void setTopContainerVisibility(int visibility) {
		// The requested visibility applies only when there is content, so asking for VISIBLE on an
		// empty container still gives GONE.
		mTopContainer.setVisibility(mTopContainer.getChildCount() == 0 ? View.GONE : visibility);
	}

	/** The first row's offset follows this control's height. */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only height changes matter here; the first layout also counts, because oldh is 0 then.
		if (h != oldh && mListView != null) {
			// Posting runs the refresh after the current layout pass instead of during it.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					// Only adapters that extend BaseAdapter can be refreshed this way; any other
					// adapter is left as it is.
					if (mListView.getAdapter() instanceof android.widget.BaseAdapter)
						((android.widget.BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
				}
			});
		}
	}
}
