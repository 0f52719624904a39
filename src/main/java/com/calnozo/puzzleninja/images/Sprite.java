/*
 * A rectangular bitmap region, drawn either centred on a local origin plus offset or stretched
 * into a caller's rectangle. The frame is kept in plist units; setSourceScale turns it into bitmap
 * pixels and must run before either render call, since it creates src and dst.
 */
package com.calnozo.puzzleninja.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Sprite implements Renderable {
	protected Bitmap bmp;
	protected int img_left, img_top, img_width, img_height;
	protected Rect src;
	protected RectF dst;
	private int off_x, off_y;
	
	public Sprite(Bitmap bitmap, int[] frame, int x_offset, int y_offset){ //format of frame (left x, top y, width, height)
		bmp = bitmap;
		img_left = frame[0];
		img_top = frame[1];
		img_width = frame[2];
		img_height = frame[3];
		off_x = x_offset;
		off_y = y_offset;
	}
	protected Sprite(){
		off_x = 0;
		off_y = 0;		
	};
	public Sprite(Bitmap bitmap, int[] frame){ //format of frame (left x, top y, width, height)
		bmp = bitmap;
		img_left = frame[0];
		img_top = frame[1];
		img_width = frame[2];
		img_height = frame[3];
		off_x = 0;
		off_y = 0;
	}
	public void setSourceScale(float x, float y){
		// For frame {10,20,30,40} at scale 0.5, src is (6,11,20,30): left and top move in one
		// pixel after scaling.
		src = new Rect((int)(img_left * x + 1), (int)(img_top * y + 1), (int)((img_left + img_width) * x), (int)((img_top + img_height) * y));
		// The rectangle is centred on (off_x, -off_y), with y negated because canvas y grows
		// downward. Integer halving loses a pixel for odd sizes.
		dst = new RectF((off_x - img_width / 2) * x, (-off_y - img_height / 2) * y, (off_x + img_width / 2) * x, (-off_y + img_height / 2) * y);
	}
	public void renderInRect(Canvas canvas, Paint paint, RectF destination){
		canvas.drawBitmap(bmp, src, destination, paint);
	}
	public void render(Canvas canvas, Paint paint){
		canvas.drawBitmap(bmp, src, dst, paint);		
	}
}
