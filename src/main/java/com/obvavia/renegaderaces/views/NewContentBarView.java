/*
 * A bar view inflated from a layout that, once initialize has run, shows a fixed label and passes
 * every tap on itself to the one listener it was given. initialize looks up the label by id, so it
 * must run after the layout's children exist.
 */
package com.obvavia.renegaderaces.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

/**
 * The bar over a feed list that tells of newer content than the list shows
 * (R.layout.new_content_bar); a tap asks the list to show it.
 */
public class NewContentBarView extends FrameLayout {

	/** Told when the bar is tapped. */
	public interface NewContentBarListener {
		void newContentBarListener();
	}

	public NewContentBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The bar takes the skin's toolbar background and the toolbar text colour. */
	public void initialize(final NewContentBarListener listener, SeedPreferences settings, String settingsPrefix,
			String skin) {
		// The background image is read by file name through FileUtils each time initialize runs.
		setBackgroundDrawable(FileUtils.getDrawable(getContext(), "back_toolbar.png"));
		TextView text = (TextView) findViewById(R.id.new_content_text);
		text.setText("New content - tap to see it");
		// The text colour comes from the ToolbarTextColor setting, with opaque white when the
		// setting is absent.
		text.setTextColor(ColorUtils.parseColorSetting(settings.getString("ToolbarTextColor", "#ffffffff")));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is only used here, so a null listener passes initialize and fails
				// at the first tap.
				listener.newContentBarListener();
			}
		});
	}
}
