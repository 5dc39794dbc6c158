/*
 * Asks the push opt-in question using string resources. Only the positive button does anything: it
 * calls the listener held in a field. The negative button just closes the dialog.
 */
package com.obvavia.renegaderaces.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.renegaderaces.R;

/**
 * Asks once whether the user wants push messages; "Yes" tells the listener.
 */
public class PushMessagingDialogFragment extends DialogFragment {

	/**
	 * Callback for the positive answer, supplied by whoever opens the dialog.
	 */
	public interface OnPositiveButtonClicked {
		void PositiveClicked();
	}

	private OnPositiveButtonClicked mListener;

	public static PushMessagingDialogFragment newInstance(String skin, OnPositiveButtonClicked listener) {
		PushMessagingDialogFragment fragment = new PushMessagingDialogFragment();
		// The listener lives in a field rather than in the arguments, so it exists only on this
		// instance.
		fragment.mListener = listener;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.push_opt_in_title)
				.setMessage(R.string.push_opt_in_message)
				.setPositiveButton(R.string.push_opt_in_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is not kept when the dialog is recreated.
						if (mListener != null) {
							mListener.PositiveClicked();
						}
					}
				})
				.setNegativeButton(R.string.push_opt_in_negative, null)
				.create();
	}
}
