/*
 * Removes the cached skin folder before the home screen starts, then checks that the fragment
 * tagged "dialog" is the no-skin dialog and that it is showing. The folder must be gone before
 * launch, because the check is made on the screen that the launch returns.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;

import com.obvavia.renegaderaces.fragments.dialogs.NoSkinDialogFragment;
import com.obvavia.renegaderaces.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job 10: with the skin folder absent the home screen shows the no-skin dialog. */
@RunWith(RobolectricTestRunner.class)
public class MissingSkinTest {

	@Test
	public void showsTheNoSkinDialog() {
		FileUtils.deleteFileOrDirectory(new File(RuntimeEnvironment.getApplication().getCacheDir(),
				"skins/renegaderaces"));
		MainActivity activity = Host.launch().get();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(dialog instanceof NoSkinDialogFragment);
		assertTrue(dialog.getDialog().isShowing());
	}
}
