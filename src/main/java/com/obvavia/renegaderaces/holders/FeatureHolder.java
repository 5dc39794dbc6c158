/*
 * A single public field and no methods; callers set and read it directly.
 */
package com.obvavia.renegaderaces.holders;

/**
 * Tag of a featured page's view: the feature's custom link, opened when the page is tapped.
 */
public class FeatureHolder {
	public String custom;
}
