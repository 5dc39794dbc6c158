/*
 * Feed item action codes. An unknown code reads as None.
 */
package com.obvavia.renegaderaces.enums;

/**
 * What a feed (Feedinator) item is, its JSON "ActionType": a plain post, an event (shown once it is
 * near), a slideshow or a video (both shown as large cells with their picture).
 */
public enum FeedinatorActionType {
	None(0), OpenEvent(1), OpenSlideshow(2), OpenVideo(3);

	private final int mValue;

	FeedinatorActionType(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}

	/** The action with this code; an unknown code is None. */
	public static FeedinatorActionType fromInt(int value) {
		for (FeedinatorActionType type : values()) {
			if (type.mValue == value)
				return type;
		}
		// For example, a code of 7 gives None.
		return None;
	}
}
