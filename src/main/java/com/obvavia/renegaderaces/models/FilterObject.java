/*
 * Equality and hashing use only _id, so a choice rebuilt without its name, such as one made from a
 * bare id, still matches in lists and hash sets.
 */
package com.obvavia.renegaderaces.models;

/** One choice in a filter list (a location, tag or feed); two are equal when their ids are. */
public class FilterObject {
	public int _id;
	public String name;

	public FilterObject() {
	}

	public FilterObject(int id, String name) {
		this._id = id;
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FilterObject && ((FilterObject) o)._id == _id;
	}

	@Override
	public int hashCode() {
		return _id;
	}
}
