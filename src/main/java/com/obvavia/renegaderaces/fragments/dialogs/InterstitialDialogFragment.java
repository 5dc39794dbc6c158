/*
 * Places an ad's view inside a translucent, untitled dialog layout with a close button. The ad is
 * held in a field rather than in the arguments, so an instance recreated by the system has no ad
 * and dismisses itself in onCreate.
 */
package com.obvavia.renegaderaces.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.advertisements.InterstitialAd;

/**
 * Shows an interstitial ad over the screen with a close button. AdHandler.scheduleAdDialogClose
 * closes it after its time. The ad is not kept when the dialog is recreated: it then closes.
 */
public class InterstitialDialogFragment extends DialogFragment {

	/**
	 * Set only by newInstance.
	 */
	private InterstitialAd mAd;

	public static InterstitialDialogFragment newInstance(InterstitialAd ad) {
		InterstitialDialogFragment fragment = new InterstitialDialogFragment();
		fragment.mAd = ad;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
		// Uses the state-loss variant, so dismissing does not throw if the state has already been
		// saved.
		if (mAd == null)
			dismissAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.interstitial_dialog, container, false);
		if (mAd != null) {
			View adView = mAd.getView(getActivity());
			if (adView != null) {
				// A view can have only one parent, so an ad view that is still attached elsewhere
				// is detached before it is added here.
				if (adView.getParent() instanceof ViewGroup)
					((ViewGroup) adView.getParent()).removeView(adView);
				((ViewGroup) root.findViewById(R.id.interstitial_ad_container)).addView(adView);
			}
		}
		root.findViewById(R.id.interstitial_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state-loss variant again, so closing works even after the state has been
				// saved.
				dismissAllowingStateLoss();
			}
		});
		return root;
	}
}
