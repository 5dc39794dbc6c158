/*
 * Tells a listener which tab of a tab bar was selected.
 */
package com.obvavia.renegaderaces.activities.interfaces;

public interface OnTabBarSelectedListener {
	void onTabBarSelected(int tabId);
}
