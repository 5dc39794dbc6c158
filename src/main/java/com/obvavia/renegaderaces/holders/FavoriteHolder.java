/*
 * Holds only public fields and no methods, so callers fill and read it directly; startTime and
 * endTime share one millisecond unit.
 */
package com.obvavia.renegaderaces.holders;

/**
 * Tag of a favorite toggle in a list cell: the row's id and list position, its favorite state, and
 * what a reminder or calendar entry needs. Times are in milliseconds.
 */
public class FavoriteHolder {
	public long id;
	public int position;
	public boolean isFavorited;
	public long startTime;
	public long endTime;
	public String name;
	public String description;
	public String location;
}
