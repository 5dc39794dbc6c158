/*
 * Input that can be checked and read as key-value pairs.
 */
package com.obvavia.renegaderaces.activities.interfaces;

import java.util.HashMap;

/**
 * A control or container whose input can be checked. validate returns the key-value pairs of the
 * input, or null when the input is not valid.
 */
public interface Validatable {
	HashMap<String, Object> validate();
}
