/*
 * Public fields only, no methods: three text views and one image view, set and read by callers.
 */
package com.obvavia.renegaderaces.holders;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of a ScavengerCursorAdapter row. */
public class ScavengerViewHolder {
	public TextView name;
	public TextView description;
	public TextView points;
	public ImageView completed;
}
