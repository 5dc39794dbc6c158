/*
 * Thin wrappers over android.util.Log: tags are a class's simple name, and LOGW turns a null
 * message into "null".
 */
package com.obvavia.renegaderaces.util;

import android.util.Log;

public class LogUtils {

	public static String makeLogTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	public static void LOGV(String tag, String message) {
		Log.v(tag, message);
	}

	public static void LOGW(String tag, String message) {
		Log.w(tag, String.valueOf(message));
	}
}
