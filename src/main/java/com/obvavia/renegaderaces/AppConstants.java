/*
 * Flags fixed when the class loads, telling whether the running Android release is at least Froyo,
 * Honeycomb or Jelly Bean, so callers can choose between API paths.
 */
package com.obvavia.renegaderaces;

import android.os.Build;

public class AppConstants {
	public static final boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	public static final boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static final boolean SUPPORTS_JELLY_BEAN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
}
