/*
 * Has no screen of its own. It starts a chooser for a plain-text ACTION_SEND with the message and
 * finishes at once, so the chooser appears over the screen that opened it.
 */
package com.obvavia.renegaderaces.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvavia.renegaderaces.R;

/**
 * Shares a message (extra com.seedlabs.message) with the app the user picks: a plain text share,
 * after which this screen closes.
 */
public class SocialShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		// Without the extra, the shared text is null.
		share.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("com.seedlabs.message"));
		startActivity(Intent.createChooser(share, getString(R.string.share_chooser_title)));
		finish();
	}
}
