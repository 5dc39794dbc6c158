/*
 * A container that tells its children the side margin they are laid out with.
 */
package com.obvavia.renegaderaces.activities.interfaces;

/**
 * A CT container that components and child containers are placed in. They read the side margin
 * it gives its children (raw units, scaled by the child).
 */
public interface ICTParentContainer {
	int getXMarginForChildren();
}
