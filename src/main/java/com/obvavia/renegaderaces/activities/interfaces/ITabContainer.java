/*
 * A page of a tab container, supplying the tab's title and content view.
 */
package com.obvavia.renegaderaces.activities.interfaces;

import android.view.View;

/**
 * A container that can be a page of a tab container: the tab shows its title and its view.
 */
public interface ITabContainer {
	String getTabTitle();

	void setTabTitle(String title);

	View getTabView();
}
