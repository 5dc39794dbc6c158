/*
 * Lets list rows ask their list to update its pinned header or reload.
 */
package com.obvavia.renegaderaces.activities.interfaces;

/** Lets a list's rows ask the list to update its pinned header or reload. */
public interface IRefreshList {
	void updateListHeader(String headText);

	void refreshList();
}
