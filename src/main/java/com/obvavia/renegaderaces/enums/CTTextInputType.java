/*
 * Kinds of text input; the constant order also gives their ordinals.
 */
package com.obvavia.renegaderaces.enums;

/** The kinds of input a CTComponentTextInput takes. */
public enum CTTextInputType {
	Email, Password, Numeric, CreditCard, Alphanumeric, ExpirationDateSpinner
}
