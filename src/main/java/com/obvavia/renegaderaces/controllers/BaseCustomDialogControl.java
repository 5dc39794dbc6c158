package com.obvavia.renegaderaces.controllers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

/**
 * A skinned dialog: a header with the title and a close button over a scrolling body
 * (layout base_custom_dialog). Subclasses put their content into the body.
 */
public class BaseCustomDialogControl extends Dialog {

	protected Context mContext;
	protected SeedPreferences mSettings;
	/** The skin's file path pattern, "<cache>/skins/<skin>/%1$s". */
	protected String mSkinPath;

	public BaseCustomDialogControl(Context context, SeedPreferences settings, String skinPath, String title) {
		super(context);
		mContext = context;
		mSettings = settings;
		mSkinPath = skinPath;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_custom_dialog);

		findViewById(R.id.header).setBackgroundDrawable(
				new BitmapDrawable(context.getResources(), String.format(skinPath, "back_title.png")));
		// The title view is set directly: subclasses may override setTitle with views of their
		// own that don't exist yet.
		TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText(title);
		titleView.setTextColor(ColorUtils.parseColorSetting(settings.getString("TitleColor", "FF40FF00")));

		findViewById(R.id.header_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** Shows or hides the header's close button. */
	public void showCloseButton(boolean show) {
		findViewById(R.id.header_close).setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
