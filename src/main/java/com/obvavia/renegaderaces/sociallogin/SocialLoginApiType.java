/*
 * Enumerates the sign-in service types, of which one constant exists.
 */
package com.obvavia.renegaderaces.sociallogin;

/** The services a user can sign in with. */
public enum SocialLoginApiType {
	DoStuff
}
