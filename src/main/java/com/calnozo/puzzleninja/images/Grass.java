/*
 * Bitmap drawn into a fixed destination rectangle given at construction.
 */
package com.calnozo.puzzleninja.images;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class Grass extends BMP {

	public Grass(Bitmap bmp, Rect dest) {
		super(bmp);
		this.dst = dest;
	}
}
