/*
 * Shows a modal message on an opaque white background, with a text block in one clear container
 * and an OK button in a second container added after it. Pressing the button dismisses the dialog.
 * The text colour follows the TextColor setting, while the button keeps its own styling apart from
 * its text size.
 */
package com.obvavia.renegaderaces.Radio;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentButton;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentText;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerClear;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerModal;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

public class NoSkipDialog extends CTContainerModal {

	SeedPreferences mSettings;
	Context mContext;
	CTComponentText mText;
	CTComponentButton mButton;

	public NoSkipDialog(Context context, DataType dataType, SeedPreferences settings, String skin, String titleName) {
		super(context, titleName);
		mSettings = settings;
		mContext = context;
		// setup() must run after the settings and context fields are assigned, since it reads both
		// when building the views.
		setup();
	}

	public void setup(){
		this.setBackgroundColor(0xFFFFFFFF);
		CTContainerClear textContainer = new CTContainerClear(mContext, getBodyContainer());
		this.addView(textContainer);

		mText = new CTComponentText(mContext, getBodyContainer());
		mText.setText(R.string.no_skip);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mText.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("TextColor", "FFFF49E6")));
		textContainer.addView(mText);
		
		CTContainerClear buttonContainer = new CTContainerClear(mContext, getBodyContainer());
		this.addView(buttonContainer);
		mButton = new CTComponentButton(mContext, getBodyContainer());
		mButton.setText("OK");
		mButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// The listener only calls the modal's own dismiss(), so closing the dialog has no other
		// effect.
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttonContainer.addView(mButton);
	}
}
