/*
 * Shows a fixed alert built only from string resources, with an OK button that just closes it.
 * Since it takes no arguments, it needs no state to be recreated.
 */
package com.obvavia.renegaderaces.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.renegaderaces.R;

/**
 * Warns that the selected skin's images are missing, so the screens show without them.
 */
public class NoSkinDialogFragment extends DialogFragment {

	public static NoSkinDialogFragment newInstance() {
		return new NoSkinDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.no_skin_title)
				.setMessage(R.string.no_skin_message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
