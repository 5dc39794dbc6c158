/*
 * Stand-in for the social sign-in screen (an outside service that can't be had here). The app
 * opens it for a service the user is not signed in to; it says that sign-in is not available.
 */
package com.obvavia.renegaderaces.sociallogin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SocialLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Sign-in is not available.");
		setContentView(text);
	}
}
