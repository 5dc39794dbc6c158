/*
 * Builds a modal dialog with an opaque white background that shows a logo image and a block of
 * about-text, both created inside the modal's body container.
 */
package com.obvavia.renegaderaces.Radio;

import android.content.Context;
import android.util.TypedValue;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentImage;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentText;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerModal;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

public class AboutFeedfmDialog extends CTContainerModal {

	SeedPreferences mSettings;
	Context mContext;
	CTComponentText mAbout;
	CTComponentImage mAboutImage;

	/**
	 * setup() runs after mSettings and mContext are assigned because it reads both.
	 */
	public AboutFeedfmDialog(Context context, DataType dataType, SeedPreferences settings, String skin, String titleName) {
		super(context, titleName);
		mSettings = settings;
		mContext = context;
		setup();
	}

	public void setup(){
		this.setBackgroundColor(0xFFFFFFFF);
		mAboutImage = new CTComponentImage(mContext, getBodyContainer(), "feedfm_logo.png", true);
		this.addView(mAboutImage);
		mAbout = new CTComponentText(mContext, getBodyContainer());
		mAbout.setText(R.string.about_feed);
		mAbout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// The text colour comes from the TextColor setting, with the given default string used
		// when the setting has no value; NoSkipDialog reads the same key.
		mAbout.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("TextColor", "FFFF49E6")));
		this.addView(mAbout);

	}
}
