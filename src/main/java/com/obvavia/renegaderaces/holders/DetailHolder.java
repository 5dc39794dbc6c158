/*
 * Extends FavoriteHolder with two toolbar values; totalFavorites is boxed so null stays apart from
 * a count of zero.
 */
package com.obvavia.renegaderaces.holders;

/**
 * The record a detail page shows, as its favorite toggle needs it (see FavoriteHolder), plus what
 * the detail screen's toolbar shows of it: the total favorites (null when the totals are not
 * shown) and the user's notes.
 */
public class DetailHolder extends FavoriteHolder {
	public Integer totalFavorites;
	public String notes;
}
