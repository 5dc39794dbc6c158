/*
 * Builds an alert from the message and button text held in its arguments, so both survive
 * recreation. The button has no listener, so tapping it only dismisses the dialog.
 */
package com.obvavia.renegaderaces.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A message with one button that closes it.
 */
public class MessageDialogFragment extends DialogFragment {

	public static MessageDialogFragment newInstance(String message, String buttonText) {
		MessageDialogFragment fragment = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putString("button", buttonText);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
				.setMessage(args.getString("message"))
				.setPositiveButton(args.getString("button"), null)
				.create();
	}
}
