package com.obvavia.renegaderaces.controllers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

/**
 * Base of the app's full-screen dialogs: a dimmed outside area that cancels, and a panel with a
 * title, a Done button and a body for the subclass's controls. The data type form has a
 * RelativeLayout body (R.id.body) inside a scroll view; the other form's body is the ScrollView
 * itself.
 */
public class BaseCustomDialogControl extends Dialog {
	protected Context mContext;
	protected SeedPreferences mSettings;
	/** "<cache>/skins/<skin>/%1$s", to be filled in with a skin file name. */
	protected String mSkinPath;
	protected View mDoneButton;
	protected View mOutsideParentContainer;
	private DataType mDataType;

	/** skinLocation is the skin's folder name. */
	public BaseCustomDialogControl(Context context, DataType dataType, SeedPreferences settings, String skinLocation,
			String title) {
		this(context, dataType, settings, FileUtils.getCacheDirectory(context, "skins", false, true).getPath() + "/"
				+ skinLocation + "/%1$s", title, R.layout.custom_dialog_control);
	}

	/** skinPath is the skin path pattern ("<cache>/skins/<skin>/%1$s"). */
	public BaseCustomDialogControl(Context context, SeedPreferences settings, String skinPath, String title) {
		this(context, DataType.None, settings, skinPath, title, R.layout.custom_dialog_scroll_control);
	}

	private BaseCustomDialogControl(Context context, DataType dataType, SeedPreferences settings, String skinPath,
			String title, int layout) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		mDataType = dataType;
		mSettings = settings;
		mSkinPath = skinPath;
		setContentView(layout);
		((TextView) findViewById(R.id.header_title)).setText(title);
		mDoneButton = findViewById(R.id.modal_done_button);
		mOutsideParentContainer = findViewById(R.id.modal_outside_container);
		registerHeaderClickListeners();
		registerCancelClickListener();
	}

	/** Done closes the dialog. */
	protected void registerHeaderClickListeners() {
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** A tap outside the panel cancels. */
	protected void registerCancelClickListener() {
		mOutsideParentContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	public void showCloseButton(boolean show) {
		mDoneButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public DataType getDataType() {
		return mDataType;
	}
}
