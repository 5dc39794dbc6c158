/*
 * Creates a ProgressDialog from a message and an indeterminate flag kept in its arguments, so a
 * recreated instance shows the same kind of dialog.
 */
package com.obvavia.renegaderaces.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A progress dialog: a spinner when indeterminate, otherwise a bar from 0 to 100 that the caller
 * moves through getDialog(), which is the ProgressDialog.
 */
public class ProgressDialogFragment extends DialogFragment {

	public static ProgressDialogFragment newInstance(String message, boolean indeterminate) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putBoolean("indeterminate", indeterminate);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(args.getString("message"));
		boolean indeterminate = args.getBoolean("indeterminate");
		// A determinate dialog needs the horizontal style to show a bar; the default style is the
		// spinner, which is left in place for the indeterminate case.
		if (!indeterminate) {
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax(100);
		}
		// Set in both cases, so a determinate dialog is explicitly not indeterminate and its bar
		// follows setProgress.
		dialog.setIndeterminate(indeterminate);
		return dialog;
	}
}
