/*
 * Sets the two push keys in settings, launches home and accepts the opt-in dialog found under the
 * tag "dialog". The topics dialog that follows must list two topics, and PushTopicsActivated must
 * be stored as 1. A second launch must find no dialog, so the opt-in shows only once.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 7: with push keys set the opt-in shows once; accepting opens the topics dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushOptInTest {

	@Test
	public void showsOnceAndAcceptingOpensTheTopics() {
		Host.settings().edit().putString("UrbanAirshipKey", "key").putString("UrbanAirshipSecret", "secret").commit();
		MainActivity activity = Host.launch().get();
		DialogFragment optIn = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) optIn.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settling runs the work the click started before the latest dialog is read.
		Host.settle();
		AlertDialog topics = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(2, topics.getListView().getAdapter().getCount());
		assertEquals(1, Host.settings().getInt("PushTopicsActivated", 0));

		MainActivity again = Host.launch().get();
		assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));
	}
}
