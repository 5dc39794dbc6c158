/*
 * Builds one slider page from an image name kept in its arguments, and once the activity exists
 * turns that name into an address for the inherited image display.
 */
package com.obvavia.renegaderaces.fragments;

import android.os.Bundle;

import java.io.File;

/**
 * A page of the image slider: one image, shown zoomable as by ImageFragment. The image is a file
 * of the skin folder, or else the app's drawable of the same base name ("logo.png": drawable
 * logo).
 */
public class ScreenSlidePageFragment extends ImageFragment {

	private static final String ARG_IMAGE = "image";

	/**
	 * The name is kept in the argument bundle, so it is still there when the system recreates the
	 * fragment.
	 */
	public static ScreenSlidePageFragment newInstance(String imageName) {
		ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
		Bundle args = new Bundle();
		args.putString(ARG_IMAGE, imageName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		String image = getArguments().getString(ARG_IMAGE);
		File file = new File(String.format(getSkinPath(), image));
		setImageUrl(file.exists() ? "file://" + file.getPath() : "file:///android_res/drawable/" + image);
		super.onActivityCreated(savedInstanceState);
	}
}
