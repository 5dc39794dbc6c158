/*
 * Public fields only, no methods; a row keeps the views of both its header and its item layout,
 * with a GenericImageViewButton as icon.
 */
package com.obvavia.renegaderaces.holders;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.views.GenericImageViewButton;

/**
 * Tag of a side menu row (SlidingMenuCursorAdapter): its header layout and name, its item layout,
 * name and icon.
 */
public class SlidingMenuViewHolder {
	public TextView name;
	public TextView headerName;
	public RelativeLayout headerLayout;
	public RelativeLayout itemLayout;
	public GenericImageViewButton image;
}
