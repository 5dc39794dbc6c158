/*
 * Builds a Dialog with a custom header in one of two layouts, chosen by which constructor runs.
 * Each constructor wires only the views its own layout has, so mDoneButton,
 * mOutsideParentContainer and mDataType stay null in the first form. Subclasses use mContext,
 * mSettings and mSkinPath to load the skin's files and colors.
 */
package com.obvavia.renegaderaces.controllers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

/**
 * A skinned dialog with a header holding the title. Two forms:
 * <ul>
 * <li>(settings, skin path, title): a close button over a scrolling body (layout
 * base_custom_dialog); subclasses put their content into the body;</li>
 * <li>(data type, settings, skin name, title): a full-screen dimmed area that cancels, around a
 * panel with a Done button and a RelativeLayout body (layout custom_dialog_control) for a data
 * type's controls.</li>
 * </ul>
 */
public class BaseCustomDialogControl extends Dialog {

	protected Context mContext;
	protected SeedPreferences mSettings;
	/** The skin's file path pattern, "<cache>/skins/<skin>/%1$s". */
	protected String mSkinPath;
	protected View mDoneButton;
	protected View mOutsideParentContainer;
	private DataType mDataType;

	public BaseCustomDialogControl(Context context, SeedPreferences settings, String skinPath, String title) {
		super(context);
		mContext = context;
		mSettings = settings;
		mSkinPath = skinPath;

		// requestWindowFeature has to come before setContentView; once content is set, the window
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_custom_dialog);

		// The header background is the skin's back_title.png, loaded from the file path made by
		// filling the pattern's %1$s.
		findViewById(R.id.header).setBackgroundDrawable(
				new BitmapDrawable(context.getResources(), String.format(skinPath, "back_title.png")));
		// The title view is set directly: subclasses may override setTitle with views of their
		// own that don't exist yet.
		TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText(title);
		// TitleColor is read from the skin settings as color text, and the default is used when it
		// is absent.
		titleView.setTextColor(ColorUtils.parseColorSetting(settings.getString("TitleColor", "FF40FF00")));

		findViewById(R.id.header_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** skinLocation is the skin's folder name. */
	public BaseCustomDialogControl(Context context, DataType dataType, SeedPreferences settings, String skinLocation,
			String title) {
		// The translucent theme with no title bar lets the layout's dimmed outside area cover the
		// whole screen.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		mDataType = dataType;
		mSettings = settings;
		// For skin "X" the pattern becomes "<cache>/skins/X/%1$s", the same form the first
		// constructor receives ready-made.
		mSkinPath = FileUtils.getCacheDirectory(context, "skins", false, true).getPath() + "/" + skinLocation + "/%1$s";
		setContentView(R.layout.custom_dialog_control);
		((TextView) findViewById(R.id.header_title)).setText(title);
		mDoneButton = findViewById(R.id.modal_done_button);
		mOutsideParentContainer = findViewById(R.id.modal_outside_container);
		// Both register methods run from this constructor, so a subclass override runs before that
		// subclass's own fields are initialized.
		registerHeaderClickListeners();
		registerCancelClickListener();
	}

	/** Done closes the dialog (data type form). */
	protected void registerHeaderClickListeners() {
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss closes without the cancel callback, whereas a tap outside goes through
				// cancel and so also notifies any OnCancelListener.
				dismiss();
			}
		});
	}

	/** A tap outside the panel cancels (data type form). */
	protected void registerCancelClickListener() {
		mOutsideParentContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/** Shows or hides the header's close button. */
	public void showCloseButton(boolean show) {
		// The close button is looked up in the current layout again on every call.
		findViewById(R.id.header_close).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public DataType getDataType() {
		return mDataType;
	}
}
