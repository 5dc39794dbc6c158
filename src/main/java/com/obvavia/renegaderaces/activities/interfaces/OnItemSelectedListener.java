/*
 * The callback a menu fragment uses to report a tapped item to its host activity.
 */
package com.obvavia.renegaderaces.activities.interfaces;

/**
 * Implemented by activities that host the menu fragments; called when a menu item is tapped.
 */
public interface OnItemSelectedListener {
	void onItemSelected(int type, int position, long id, String name, String custom);
}
