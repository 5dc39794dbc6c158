/*
 * Maps a stored code to a divisor of the maximum capture rate.
 */
package com.obvavia.renegaderaces.enums;

/**
 * How often VisualizerFragment takes the sound and how fast its drawing falls back: Normal at
 * half the platform's highest capture rate, Slow at a quarter, Fast at the highest. Held as an int
 * in a menu item's custom text ("speed").
 */
public enum VisualizerSpeed {
	/**
	 * The second argument divides the highest rate. Fast uses 1, so it keeps the full rate.
	 */
	Normal(0, 2), Slow(1, 4), Fast(2, 1);

	private final int mValue;
	private final int mRateDivisor;

	private VisualizerSpeed(int value, int rateDivisor) {
		mValue = value;
		mRateDivisor = rateDivisor;
	}

	/** The capture rate in milliHertz for this speed, given the platform's highest rate. */
	public int getCaptureRate(int maxCaptureRate) {
		// Integer division. For example, a maximum of 20000 mHz gives 10000 for Normal, 5000 for
		// Slow and 20000 for Fast.
		return maxCaptureRate / mRateDivisor;
	}

	/** The speed with this code; Normal for an unknown code. */
	public static VisualizerSpeed fromInt(int value) {
		for (VisualizerSpeed speed : values()) {
			if (speed.mValue == value)
				return speed;
		}
		// Unknown codes fall back to divisor 2.
		return Normal;
	}
}
