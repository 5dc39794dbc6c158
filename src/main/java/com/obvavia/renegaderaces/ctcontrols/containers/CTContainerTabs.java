/*
 * Places two children in the base container: a horizontal bar of equal-width buttons, and a frame
 * that takes the remaining height and stacks every page. Each addTab appends a button and a page
 * at the same index of mButtons and mTabs. showSelectedTab walks both lists, shows only the page
 * at mSelectedTab and marks its button selected. Every addTab re-applies the selection, so an
 * index set before its tab exists takes effect when that tab is added.
 */
package com.obvavia.renegaderaces.ctcontrols.containers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.interfaces.ITabContainer;
import com.obvavia.renegaderaces.drawables.TabBarStateListDrawable;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs: a bar of buttons, one per tab (named by its tab title), over the tabs' pages, of which
 * the selected one shows. A tab may be selected before it is added.
 */
public class CTContainerTabs extends CTContainerBase {

	private final LinearLayout mTabViewContainer;
	private final FrameLayout mPages;
	private final List<TextView> mButtons = new ArrayList<TextView>();
	private final List<View> mTabs = new ArrayList<View>();
	private final String mSkinPath;
	/**
	 * Starts at 0, so the first tab added is the one shown.
	 */
	private int mSelectedTab;

	public CTContainerTabs(Context context, CTContainerBase containerBase) {
		super(context, containerBase);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBottomPadding(0);
		init();
		// The same %1$s pattern as the other skin paths; TabBarStateListDrawable gets it to find
		// its images.
		mSkinPath = FileUtils.getCacheDirectory(context, "skins", false, true).getPath() + "/"
				+ SeedPreferences.getSelectedSkin(context) + "/%1$s";

		mTabViewContainer = new LinearLayout(context);
		mTabViewContainer.setOrientation(LinearLayout.HORIZONTAL);
		mTabViewContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(mTabViewContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mPages = new FrameLayout(context);
		// Height 0 with weight 1 makes the pages fill the height left below the bar.
		addView(mPages, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/** The bar of tab buttons. */
	public LinearLayout getmTabViewContainer() {
		return mTabViewContainer;
	}

	public void addTab(ITabContainer tab) {
		// The index is taken before the tab is added, so the button selects its own tab: the third
		// tab added gets 2.
		final int index = mTabs.size();
		TextView button = new TextView(getContext());
		button.setText(tab.getTabTitle());
		button.setGravity(Gravity.CENTER);
		button.setTextAppearance(getContext(), R.style.tab_bar_filter_text);
		button.setBackgroundDrawable(new TabBarStateListDrawable(getContext(), mSkinPath));
		int padding = scaledPixels(10);
		button.setPadding(padding, padding, padding, padding);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedTab(index);
			}
		});
		// Width 0 and weight 1 give every button an equal share of the bar, so four tabs get a
		// quarter each.
		mTabViewContainer.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mButtons.add(button);

		View page = tab.getTabView();
		// A view can have only one parent, and adding it to a second one throws, so a page
		// attached elsewhere is detached first.
		if (page.getParent() != null)
			((ViewGroup) page.getParent()).removeView(page);
		mPages.addView(page, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTabs.add(page);
		showSelectedTab();
	}

	/**
	 * No range check: an index past the last tab hides every page until a tab with that index is
	 * added, and a negative index hides them all.
	 */
	public void setSelectedTab(int index) {
		mSelectedTab = index;
		showSelectedTab();
	}

	public int getSelectedTab() {
		return mSelectedTab;
	}

	private void showSelectedTab() {
		for (int i = 0; i < mTabs.size(); i++) {
			mTabs.get(i).setVisibility(i == mSelectedTab ? View.VISIBLE : View.GONE);
			mButtons.get(i).setSelected(i == mSelectedTab);
		}
	}
}
