/*
 * Layouts for list and timeline cells.
 */
package com.obvavia.renegaderaces.enums;

/** How many text lines a list cell shows under its name line; the timeline's small and large cells. */
public enum CellLayoutType {
	TwoLine, ThreeLine, Timeline_Small, Timeline_Large;

	/** Slideshows and videos are shown with their picture in a large cell, the rest small. */
	public static CellLayoutType getTimelineCellForAction(FeedinatorActionType actionType) {
		// Every other action, including None and OpenEvent, gets the small cell.
		if (actionType == FeedinatorActionType.OpenSlideshow || actionType == FeedinatorActionType.OpenVideo)
			return Timeline_Large;
		return Timeline_Small;
	}
}
