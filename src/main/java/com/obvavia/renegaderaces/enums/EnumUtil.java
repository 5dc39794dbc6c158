/*
 * Flag tests for the two bit-valued cell enums.
 */
package com.obvavia.renegaderaces.enums;

public class EnumUtil {

	/** Whether the bits hold the flag's bit. */
	public static boolean hasFlag(int bits, DataListCellParams flag) {
		return (bits & flag.toInt()) != 0;
	}

	/** Whether the bits hold the flag's bit. */
	public static boolean hasFlag(int bits, TimelineCellParams flag) {
		return (bits & flag.toInt()) != 0;
	}
}
