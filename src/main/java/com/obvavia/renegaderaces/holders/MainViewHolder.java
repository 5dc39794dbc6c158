/*
 * Public fields only and no methods; callers fill and read the two views directly.
 */
package com.obvavia.renegaderaces.holders;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Tag of a home menu row or tile (MainCursorAdapter): its name (rows only) and image.
 */
public class MainViewHolder {
	public TextView name;
	public ImageView image;
}
