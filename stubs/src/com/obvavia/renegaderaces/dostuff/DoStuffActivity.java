package com.obvavia.renegaderaces.dostuff;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the DoStuff schedule sync screen (an outside service that can't be had here). It
 * is only opened for a signed-in user, and the sign-in stand-in signs nobody in.
 */
public class DoStuffActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Schedule sync is not available.");
		setContentView(text);
	}
}
