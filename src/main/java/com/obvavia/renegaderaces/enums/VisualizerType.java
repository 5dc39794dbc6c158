/*
 * Gives each visualizer mode a fixed int code so a stored code can be turned back into a mode.
 */
package com.obvavia.renegaderaces.enums;

/**
 * What VisualizerFragment draws: Bars, the sound's spectrum as bars; Wave, its waveform; Images,
 * the visualizer's skin images growing with the loudness. Held as an int in a menu item's custom
 * text ("visualizertype").
 */
public enum VisualizerType {
	Bars(0), Wave(1), Images(2);

	private final int mValue;

	private VisualizerType(int value) {
		mValue = value;
	}

	/** The type with this code; Bars for an unknown code. */
	public static VisualizerType fromInt(int value) {
		// The method scans the three constants in order. For example, fromInt(1) returns Wave,
		// while a code of 7 or -1 matches nothing and falls through to Bars.
		for (VisualizerType type : values()) {
			if (type.mValue == value)
				return type;
		}
		return Bars;
	}
}
