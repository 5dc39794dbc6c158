/*
 * Checks the two prompts MainActivity shows on launch. With UpdateVersion 2 it shows the update
 * prompt, whose positive button opens the store link. A later launch with MessageVersion 3 shows
 * the message dialog and saves that number.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.obvavia.renegaderaces.fragments.dialogs.AppUpdateDialogFragment;
import com.obvavia.renegaderaces.fragments.dialogs.MessageDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the app-update prompt and the server's message, from the version XML. */
@RunWith(RobolectricTestRunner.class)
public class AppPromptsTest {

	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	/**
	 * Writes the version file into the served folder with the given UpdateVersion and
	 * MessageVersion; the texts and the URL stay fixed.
	 */
	private void version(int update, int message) throws Exception {
		Host.write(server, "Updates/android-version.xml", "<AppVersion><UpdateVersion>" + update
				+ "</UpdateVersion><UpdateUrl>market://details?id=com.obvavia.renegaderaces</UpdateUrl>"
				+ "<UpdateMessageText>Version 2 is out.</UpdateMessageText><MessageVersion>" + message
				+ "</MessageVersion><MessageText>Gates open at 8.</MessageText></AppVersion>");
	}

	@Test
	public void promptsForANewerVersionThenShowsANewMessage() throws Exception {
		version(2, 0);
		Host.serve(server);
		MainActivity activity = Host.launch().get();
		// Both prompts are looked up under the tag "dialog", so each must be shown with that tag.
		DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(prompt instanceof AppUpdateDialogFragment);
		AlertDialog dialog = (AlertDialog) prompt.getDialog();
		assertEquals("Version 2 is out.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settling runs the work posted by the click before the started intent is read.
		Host.settle();
		Intent store = Host.next(activity);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.obvavia.renegaderaces", store.getDataString());

		// The folder is already being served, so rewriting the file is enough for the next launch
		// to read the new numbers.
		version(1, 3);
		activity = Host.launch().get();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MessageDialogFragment);
		// The shown message number is kept in settings under AppMessageVersion, read here with a
		// default of 0.
		assertEquals(3, Host.settings().getInt("AppMessageVersion", 0));
	}
}
