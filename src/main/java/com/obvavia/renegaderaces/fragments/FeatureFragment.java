/*
 * Builds one carousel page from four string arguments: name, description, image file and custom
 * link. If the image file exists in the selected skin's folder, the page shows only the image.
 * Otherwise it shows the name and description as text. The custom link is placed in a
 * FeatureHolder as the root view's tag for the host's click handler to read.
 */
package com.obvavia.renegaderaces.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.holders.FeatureHolder;
import com.obvavia.renegaderaces.util.StringUtils;

import java.io.File;

/**
 * One page of the home screen's featured carousel: the feature's skin image, or its name and
 * description when it has none. The page view calls the host's featureSelected(View) when tapped
 * (android:onClick in feature_page) and carries a FeatureHolder with the feature's link as its tag.
 */
public class FeatureFragment extends BaseFragment {
	private static final String ARG_NAME = "com.seedlabs.feature.name";
	private static final String ARG_DESCRIPTION = "com.seedlabs.feature.description";
	private static final String ARG_IMAGE = "com.seedlabs.feature.image";
	private static final String ARG_CUSTOM = "com.seedlabs.feature.custom";

	public FeatureFragment() {
		// The layout is set in the constructor, which the framework also uses when it recreates
		// the fragment, so the id is in place before onCreateView.
		setLayoutID(R.layout.feature_page);
	}

	public static FeatureFragment newInstance(String name, String description, String image, String custom) {
		FeatureFragment fragment = new FeatureFragment();
		Bundle args = new Bundle();
		args.putString(ARG_NAME, name);
		args.putString(ARG_DESCRIPTION, description);
		args.putString(ARG_IMAGE, image);
		args.putString(ARG_CUSTOM, custom);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View root = inflater.inflate(getLayoutID(), container, false);

		// The tag carries only the custom link; the name, description and image stay in the
		// arguments.
		FeatureHolder holder = new FeatureHolder();
		holder.custom = args.getString(ARG_CUSTOM);
		root.setTag(holder);

		ImageView image = (ImageView) root.findViewById(R.id.feature_image);
		TextView name = (TextView) root.findViewById(R.id.feature_name);
		TextView description = (TextView) root.findViewById(R.id.feature_description);
		String imageFile = args.getString(ARG_IMAGE);
		// For example, "a.png" becomes "<cache>/skins/<skin>/a.png". A blank name or a missing
		// file switches the page to text.
		String imagePath = StringUtils.isNullOrEmpty(imageFile) ? null : String.format(getSkinPath(), imageFile);
		if (imagePath != null && new File(imagePath).exists()) {
			image.setImageDrawable(new BitmapDrawable(getResources(), imagePath));
			// In image mode the text views are hidden entirely.
			name.setVisibility(View.GONE);
			description.setVisibility(View.GONE);
		} else {
			// In text mode the image is hidden. A null name or description simply leaves that view
			// empty.
			image.setVisibility(View.GONE);
			name.setText(args.getString(ARG_NAME));
			description.setText(args.getString(ARG_DESCRIPTION));
		}
		setRootView(root);
		return root;
	}
}
