/*
 * Builds the update prompt from the url and text stored in its arguments, so both survive
 * recreation. The negative button has no listener and only closes the dialog.
 */
package com.obvavia.renegaderaces.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.renegaderaces.R;

/**
 * Tells the user that a newer version of the app is out. "Update" opens the update's url.
 */
public class AppUpdateDialogFragment extends DialogFragment {

	public static AppUpdateDialogFragment newInstance(String url, String text) {
		AppUpdateDialogFragment fragment = new AppUpdateDialogFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("text", text);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_update_title)
				.setMessage(args.getString("text"))
				.setPositiveButton(R.string.app_update_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hands the url to any app that can view it; the args bundle is captured
						// as final, so the click reads the url stored at creation.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args.getString("url"))));
					}
				})
				.setNegativeButton(R.string.app_update_negative, null)
				.create();
	}
}
