package com.calnozo.puzzleninja.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BMP implements Renderable {
	
	// The bitmap
	private Bitmap bmp;
	
	// The image rectangles
	private Rect src;
	/**
	 * Never set here; until a subclass assigns it, render draws the bitmap at its own size.
	 */
	protected Rect dst;
	
	// ctor
	public BMP(Bitmap _bmp) {
		bmp = _bmp;
		src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
	} 

	// Draw the image on a canvas
	@Override
	public void render(Canvas canvas, Paint paint) {
		canvas.drawBitmap(bmp, src, dst != null ? dst : src, paint);
	}
}
