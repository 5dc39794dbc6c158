/*
 * Menu actions with fixed codes.
 */
package com.obvavia.renegaderaces.enums;

/**
 * What a menu item does, held in MenuItems.Type. The codes share one number space with the
 * DataType codes (a DataType code opens that type's list) and with the raw types 110 (child
 * app), 111 (weather) and 1001 (slideshow), so none of them may repeat here.
 */
public enum DispatchActions {
	SubMenu(12), ChangeInstance(13), List(14), FeaturedContentList(15), Timeline(16),
	MothershipChildApp(17), MusicPlayer(18), Ticketing(19), FeedGroup(20), EventInfo(21),
	Visualizer(22), ImageSlider(23), ScavengerHunt(24), CustomList(25);

	private final int mValue;

	private DispatchActions(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}

	/** The action with this code, or null when the code is not an action. */
	public static DispatchActions fromInt(int value) {
		for (DispatchActions action : values()) {
			if (action.mValue == value)
				return action;
		}
		// Unlike the other enums here there is no default value. Callers must handle null, for
		// example for DataType codes or 111.
		return null;
	}
}
