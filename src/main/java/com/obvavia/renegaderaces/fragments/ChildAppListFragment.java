/*
 * Reuses SubMenuFragment's list loading and only lets the parent item id change after the fragment
 * is created.
 */
package com.obvavia.renegaderaces.fragments;

/**
 * The child apps of a "mothership" menu item (ChildAppListActivity, layout child_app_list): the
 * menu items under that item, listed like a sub-menu. The host gives the item's id with setID.
 */
public class ChildAppListFragment extends SubMenuFragment {

	public void setID(long id) {
		mParentID = id;
		// the list may already be loading for another id
		if (getActivity() != null && getLoaderManager().getLoader(0) != null) {
			// Restarts only when the fragment is attached and loader 0 already exists. Before
			// that, the id is just stored.
			getLoaderManager().restartLoader(0, null, this);
		}
	}
}
