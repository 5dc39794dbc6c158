/*
 * Layers the skin's cell image over a solid cell colour, choosing the layers once at construction.
 */
package com.obvavia.renegaderaces.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.io.File;

/**
 * A menu list cell's background: the cell colour, with the skin's cell image (e.g.
 * menu_cellback_off.png) drawn over it when the skin has that file.
 */
public class MenuListDrawable extends LayerDrawable {

	/** skinPath is the "<cache>/skins/<skin>/%1$s" pattern. */
	public MenuListDrawable(Context context, String skinPath, String fileName, int cellColor) {
		// The layer array must exist before the LayerDrawable is constructed, so it is built in a
		// static method.
		super(layers(context, skinPath, fileName, cellColor));
	}

	private static Drawable[] layers(Context context, String skinPath, String fileName, int cellColor) {
		Drawable color = new ColorDrawable(cellColor);
		// With no skin path or no file, only the colour layer is used.
		if (skinPath != null) {
			// For example, "/cache/skins/abc/%1$s" with "menu_cellback_off.png" gives
			// "/cache/skins/abc/menu_cellback_off.png".
			String path = String.format(skinPath, fileName);
			if (new File(path).exists()) {
				// The first layer is drawn first, so the image lies over the colour.
				return new Drawable[] { color, new BitmapDrawable(context.getResources(), path) };
			}
		}
		return new Drawable[] { color };
	}
}
