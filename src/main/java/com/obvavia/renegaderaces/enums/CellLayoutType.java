package com.obvavia.renegaderaces.enums;

/** How many text lines a list cell shows under its name line. */
public enum CellLayoutType {
	TwoLine, ThreeLine
}
