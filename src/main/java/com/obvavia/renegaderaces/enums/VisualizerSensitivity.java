/*
 * Maps a stored code to a gain.
 */
package com.obvavia.renegaderaces.enums;

/**
 * How strongly VisualizerFragment answers the sound: the levels it reads are multiplied by the
 * gain (Normal 1, Low 0.5, High 2) and capped at full scale. Held as an int in a menu item's
 * custom text ("sensitivity").
 */
public enum VisualizerSensitivity {
	/**
	 * The first argument is the stored code and the second is the gain multiplier.
	 */
	Normal(0, 1f), Low(1, 0.5f), High(2, 2f);

	private final int mValue;
	private final float mGain;

	private VisualizerSensitivity(int value, float gain) {
		mValue = value;
		mGain = gain;
	}

	public float getGain() {
		return mGain;
	}

	/** The sensitivity with this code; Normal for an unknown code. */
	public static VisualizerSensitivity fromInt(int value) {
		for (VisualizerSensitivity sensitivity : values()) {
			if (sensitivity.mValue == value)
				return sensitivity;
		}
		// An unknown code gives gain 1, the same as Normal.
		return Normal;
	}
}
