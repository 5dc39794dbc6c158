/*
 * Creates a detail page for a fixed record, passing the record id through the bundle built by the
 * inherited getArguments(id).
 */
package com.obvavia.renegaderaces.fragments;

/**
 * A detail page of a fixed record, built by StaticDataDetailStatePagerCursorAdapter, which reloads
 * it when user data changes.
 */
public class StaticDataDetailFragment extends DataDetailFragment {

	public static StaticDataDetailFragment newInstance(long id) {
		StaticDataDetailFragment fragment = new StaticDataDetailFragment();
		fragment.setArguments(getArguments(id));
		return fragment;
	}
}
