/*
 * The two outcomes of a launched sub-activity, each with the Intent it returned.
 */
package com.obvavia.renegaderaces.activities.interfaces;

import android.content.Intent;

/**
 * Receives the result of an activity started through BaseFragmentActivity.launchSubActivity.
 */
public interface IResultCallback {
	void resultOk(Intent data);

	void resultCancel(Intent data);
}
