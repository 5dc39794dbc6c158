/*
 * The services a skinned activity offers to the code that works with it.
 */
package com.obvavia.renegaderaces.activities.interfaces;

import android.content.Intent;

/**
 * What every skinned activity offers to the code that works with it: the skin path pattern, the
 * My Schedule action and sub-activity launches with a result callback.
 */
public interface IBaseActivity {
	/** "<cache>/skins/<skin>/%1$s", to be filled in with a skin file name. */
	String getSkinPath();

	void onMySchedulePressed();

	/**
	 * The outcome of the launched activity arrives through the callback's resultOk or
	 * resultCancel.
	 */
	void launchSubActivity(Intent launchIntent, IResultCallback callback);
}
