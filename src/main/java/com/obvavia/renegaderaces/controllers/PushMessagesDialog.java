/*
 * Reads the topic list once, at construction, from the provider in _id order into two parallel
 * lists: names for display and Topic values for storage, with index i of one matching index i of
 * the other. show() marks each topic whose value is among the stored comma-separated ones, lets
 * the user toggle them, and on Save writes the checked values back in list order. pushTopicsExist
 * lets the caller check that any topic was read before calling show.
 */
package com.obvavia.renegaderaces.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.util.SeedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick the push topics (PushMessageTopics rows) to receive. The chosen topics are
 * kept in the settings under "<prefix>PushTopics" (e.g. "EventPushTopics") as a comma-separated
 * list of their Topic values.
 */
public class PushMessagesDialog {

	private final Context mContext;
	private final SeedPreferences mSettings;
	private final String mKey;
	private final List<String> mNames = new ArrayList<String>();
	private final List<String> mTopics = new ArrayList<String>();

	public PushMessagesDialog(Context context, DataType dataType, SeedPreferences settings, String skin) {
		mContext = context;
		mSettings = settings;
		// The key depends on the data type, through getSettingsPrefix called with 0 as its second
		// argument.
		mKey = DataType.getSettingsPrefix(dataType, 0) + "PushTopics";

		final Uri uri = Uri.parse(String.format(context.getString(R.string.push_topic_uri),
				context.getPackageName()));
		final Cursor c = context.getContentResolver().query(uri, new String[] { "Name", "Topic" }, null, null, "_id");
		if (c != null) {
			while (c.moveToNext()) {
				mNames.add(c.getString(0));
				mTopics.add(c.getString(1));
			}
			c.close();
		}
	}

	public boolean pushTopicsExist() {
		return !mTopics.isEmpty();
	}

	public void show() {
		// Stored values are compared whole, so a stored "a,b" checks topics a and b but not a
		// topic "ab".
		final List<String> stored = Arrays.asList(mSettings.getString(mKey, "").split(","));
		final boolean[] checked = new boolean[mTopics.size()];
		for (int i = 0; i < checked.length; i++) {
			checked[i] = stored.contains(mTopics.get(i));
		}

		new AlertDialog.Builder(mContext)
				.setTitle(R.string.push_topics_title)
				.setMultiChoiceItems(mNames.toArray(new String[mNames.size()]), checked,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								// This is the same array the dialog was given and Save reads, so
								// toggles reach the saved result; Cancel writes nothing, so they
								// are dropped.
								checked[which] = isChecked;
							}
						})
				.setPositiveButton(R.string.push_topics_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final StringBuilder sb = new StringBuilder();
						for (int i = 0; i < checked.length; i++) {
							if (checked[i]) {
								// A comma goes before every topic but the first: with a and c
								// checked out of a, b and c the setting becomes "a,c", and with
								// none checked it becomes empty.
								if (sb.length() > 0) {
									sb.append(",");
								}
								sb.append(mTopics.get(i));
							}
						}
						// commit writes the setting synchronously before returning.
						mSettings.edit().putString(mKey, sb.toString()).commit();
					}
				})
				.setNegativeButton(R.string.push_topics_cancel, null)
				.show();
	}
}
