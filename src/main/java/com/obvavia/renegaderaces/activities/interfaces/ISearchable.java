/*
 * A list that runs a search with its host's filter text.
 */
package com.obvavia.renegaderaces.activities.interfaces;

/** A list that can be searched with the host's filter search text. */
public interface ISearchable {
	void searchList();
}
