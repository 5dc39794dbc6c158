/*
 * Shows a reminder question whose texts come from its arguments, while the listener, event id and
 * start time are set afterwards through setters and kept in fields. The caller should set them
 * before the user can press Yes; otherwise the listener receives zeros, or is absent and the
 * button only closes the dialog.
 */
package com.obvavia.renegaderaces.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.renegaderaces.listeners.RemindMeDialogListener;

/**
 * Asks whether to be reminded of an event. "Yes" hands the event id and start time (ms) to the
 * listener, which sets the alarm.
 */
public class ScheduleAlarmDialogFragment extends DialogFragment {
	private RemindMeDialogListener mListener;
	/**
	 * The event id; 0 until setAlertData is called.
	 */
	private long mId;
	private long mStartTime;

	public static ScheduleAlarmDialogFragment newInstance(String title, String message,
			String positive, String negative) {
		ScheduleAlarmDialogFragment fragment = new ScheduleAlarmDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Without a listener, the Yes button only closes the dialog.
	 */
	public void setOnDialogSelectedListener(RemindMeDialogListener listener) {
		mListener = listener;
	}

	/**
	 * Stores the values exactly as given, with no checks, for the positive button to pass on
	 * later.
	 */
	public void setAlertData(long id, long startTime) {
		mId = id;
		mStartTime = startTime;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString("title"))
				.setMessage(args.getString("message"))
				.setPositiveButton(args.getString("positive"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is not kept when the dialog is recreated.
						if (mListener != null) {
							mListener.onRemindMeSelected(mId, mStartTime);
						}
					}
				})
				.setNegativeButton(args.getString("negative"), null)
				.create();
	}
}
