/*
 * Builds a content URI for one record from its type number and parent id, and reads that URI's
 * first Note value into the text box when the dialog is created. The three button handlers share
 * the text box, the listener and the URI. Save writes the text back through the same URI, then
 * closes the dialog and passes the text to the listener. Share closes the dialog and passes the
 * text on without storing it. Cancel only closes.
 */
package com.obvavia.renegaderaces.controllers;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

import java.io.File;

/**
 * The user's note on one record (a Notes row: ParentID, ParentType, Note), edited in a dialog
 * over the skin's detail background. Save writes the row and tells the listener; Share hands the
 * text to the listener to share.
 */
public class NotesDialogControl extends Dialog {

	public interface OnNoteDialogListener {
		void shareNotesTouch(String newNoteText);

		void notesDialogSaved(String newNoteText);
	}

	private static final String SELECTION = "ParentID = ? AND ParentType = ?";

	private final DataType mDataType;
	private final long mParentId;
	private final OnNoteDialogListener mListener;
	private final Uri mUri;
	private final EditText mText;

	public NotesDialogControl(Context context, DataType dataType, SeedPreferences settings, String skin,
			String title, OnNoteDialogListener listener, long parentId) {
		super(context);
		mDataType = dataType;
		mParentId = parentId;
		mListener = listener;
		// The URI is formatted from the package name, the type's number and the parent id. Reads
		// and writes both go through it, so both address the same record.
		mUri = Uri.parse(String.format(context.getString(R.string.note_uri), context.getPackageName(),
				dataType.toInt(), parentId));

		setTitle(title);
		setContentView(R.layout.notes_dialog);
		File background = new File(FileUtils.getCacheDirectory(context, "skins", false), skin + "/back_detail.png");
		// Without the cached skin file, the layout's own background stays.
		if (background.exists()) {
			findViewById(R.id.notes_dialog_root).setBackgroundDrawable(
					new BitmapDrawable(context.getResources(), background.getPath()));
		}

		mText = (EditText) findViewById(R.id.notes_dialog_text);
		mText.setText(readNote());

		findViewById(R.id.notes_dialog_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mText.getText().toString();
				saveNote(text);
				dismiss();
				// The listener runs after the row is written and the dialog is closed, and it gets
				// the same text that was saved.
				mListener.notesDialogSaved(text);
			}
		});
		findViewById(R.id.notes_dialog_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.shareNotesTouch(mText.getText().toString());
			}
		});
		findViewById(R.id.notes_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private String[] getSelectionArgs() {
		return new String[] { String.valueOf(mParentId), String.valueOf(mDataType.toInt()) };
	}

	private String readNote() {
		Cursor c = getContext().getContentResolver().query(mUri, new String[] { "Note" }, null, null, null);
		if (c == null) {
			return "";
		}
		try {
			// Only the first row is read; a cursor with no rows or a null Note gives an empty text
			// box.
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	/** One row per record: the note replaces the one saved before. */
	private void saveNote(String text) {
		ContentValues cv = new ContentValues();
		cv.put("Note", text);
		// update returns how many rows it changed. Zero means no row matched this ParentID and
		// ParentType, so a row is inserted with both keys added to the values. For example, the
		// first save for record 42 of type 3 updates nothing and inserts Note, ParentID 42 and
		// ParentType 3; a later save updates that row.
		if (getContext().getContentResolver().update(mUri, cv, SELECTION, getSelectionArgs()) == 0) {
			cv.put("ParentID", mParentId);
			cv.put("ParentType", mDataType.toInt());
			getContext().getContentResolver().insert(mUri, cv);
		}
	}
}
