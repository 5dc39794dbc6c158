package com.obvavia.renegaderaces.sociallogin;

import com.obvavia.renegaderaces.util.SeedPreferences;

/**
 * Stand-in for the social sign-in service (an outside service that can't be had here): nobody
 * is ever signed in, so screens that need a sign-in go to the sign-in screen instead.
 */
public class SocialLoginManager {

	public static boolean isLoggedIn(SeedPreferences settings, SocialLoginApiType apiType) {
		return false;
	}
}
