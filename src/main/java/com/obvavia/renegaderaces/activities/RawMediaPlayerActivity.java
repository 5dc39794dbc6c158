/*
 * Plays the raw resource named "intro", looked up by name at run time. When it is missing the
 * screen finishes at once. Otherwise a VideoView becomes the content, with completion and error
 * listeners that both finish, and plays the resource through an android.resource URI.
 */
package com.obvavia.renegaderaces.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the app's intro (res/raw/intro) once and finishes when it ends or can't be played, or at
 * once when the app has none.
 */
public class RawMediaPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getIdentifier returns 0 when no raw resource has that name.
		int id = getResources().getIdentifier("intro", "raw", getPackageName());
		if (id == 0) {
			finish();
			return;
		}

		VideoView video = new VideoView(this);
		setContentView(video);
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();
				// Returning true marks the error as handled, so VideoView does not show its own
				// error dialog.
				return true;
			}
		});
		video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + id));
		video.start();
	}
}
