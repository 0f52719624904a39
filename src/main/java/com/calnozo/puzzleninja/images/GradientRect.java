/*
 * Fills a fixed rectangle with a vertical gradient running from topcolor at its top edge to
 * bottomcolor at its bottom edge.
 */
package com.calnozo.puzzleninja.images;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

public class GradientRect implements Renderable {
	private Rect rect;
	private Shader shader;
	public GradientRect(int topcolor, int bottomcolor, int left, int top, int right, int bottom) {
		this.rect = new Rect(left, top, right, bottom);
		// Both gradient points share x = left, so the colour changes only with y.
		this.shader = new LinearGradient(left, top, left, bottom, 
						topcolor, bottomcolor, Shader.TileMode.CLAMP);
	}

	@Override
	public void render(Canvas canvas, Paint paint) {
		paint.setShader(this.shader);
		canvas.drawRect(this.rect, paint);
		// Clearing the shader keeps the shared paint from tinting later draws.
		paint.setShader(null);
	}

}
