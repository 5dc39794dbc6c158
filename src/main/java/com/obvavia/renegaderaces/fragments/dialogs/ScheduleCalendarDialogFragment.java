/*
 * Shows an add-to-calendar question whose texts come from its arguments. The listener and the
 * event's id, times, name, description and location are set afterwards through setters and kept in
 * fields. All of these should be set before the user can press Yes; otherwise the listener
 * receives zeros and nulls, or is absent and the button only closes the dialog.
 */
package com.obvavia.renegaderaces.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.renegaderaces.listeners.RemindMeDialogListener;

/**
 * Asks whether to add an event to the calendar. "Yes" hands the event's data to the listener,
 * which opens the calendar app's insert screen. Times are in milliseconds.
 */
public class ScheduleCalendarDialogFragment extends DialogFragment {
	/**
	 * Without a listener, the Yes button only closes the dialog.
	 */
	private RemindMeDialogListener mListener;
	private long mId;
	private long mStartTime;
	private long mEndTime;
	private String mName;
	private String mDescription;
	private String mLocation;

	public static ScheduleCalendarDialogFragment newInstance(String title, String message,
			String positive, String negative) {
		ScheduleCalendarDialogFragment fragment = new ScheduleCalendarDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		fragment.setArguments(args);
		return fragment;
	}

	public void setOnDialogSelectedListener(RemindMeDialogListener listener) {
		mListener = listener;
	}

	/**
	 * Stores the event as given without any checks; an end time before the start time, for
	 * example, is passed through unchanged.
	 */
	public void setCalendarData(long id, long startTime, long endTime, String name,
			String description, String location) {
		mId = id;
		mStartTime = startTime;
		mEndTime = endTime;
		mName = name;
		mDescription = description;
		mLocation = location;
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
							// The six values go to the listener in the order setCalendarData
							// stored them, with the start and end times in milliseconds.
							mListener.onAddToCalendarSelected(mId, mStartTime, mEndTime, mName,
									mDescription, mLocation);
						}
					}
				})
				.setNegativeButton(args.getString("negative"), null)
				.create();
	}
}
