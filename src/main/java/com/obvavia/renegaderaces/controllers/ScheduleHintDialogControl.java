/*
 * A dialog fragment with a fixed title, a fixed message and one button. The constructor keeps none
 * of its arguments, so the dialog is built from string resources alone and looks the same every
 * time.
 */
package com.obvavia.renegaderaces.controllers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.util.SeedPreferences;

/** How to use the block schedule, shown the first time an event is opened. */
public class ScheduleHintDialogControl extends DialogFragment {

	public ScheduleHintDialogControl(Context context, DataType dataType, SeedPreferences settings, String skin) {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The positive button has no listener, so pressing it only dismisses the dialog.
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.schedule_hint_title)
				.setMessage(R.string.schedule_hint_message).setPositiveButton(R.string.dialog_done, null).create();
	}
}
