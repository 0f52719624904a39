/*
 * Holds one animation frame as per-part transforms in parallel arrays indexed by render order.
 * addPart fills a part from its Source's base values and a Keyframe's attributes. render draws
 * each filled part in order inside the frame-wide scale, so later parts cover earlier ones and
 * unfilled parts are skipped.
 */
package com.calnozo.puzzleninja.images;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import java.util.HashMap;

import org.xml.sax.Attributes;

public class SkeletonFrame implements Renderable {
	private SkeletonSheet sheet;
	private float[] x, y, scalex, scaley, rotate;
	/**
	 * Null marks a part this frame does not show.
	 */
	private RectF[] dst;
	private Sprite[] sprites;
	private float scale;
	
	public SkeletonFrame(SkeletonSheet sheet, String[] render_order, float scale) {
		this.sheet = sheet;
		sprites = new Sprite[render_order.length];
		for(int i=0; i<render_order.length; i++) {
			sprites[i] = this.sheet.getSprite(render_order[i]);
		}
		x = new float[render_order.length];
		y = new float[render_order.length];
		scalex = new float[render_order.length];
		scaley = new float[render_order.length];
		rotate = new float[render_order.length];
		dst = new RectF[render_order.length];
		this.scale = scale;
	}
	
	public void addPart(Sprite sprite, Attributes attrs, HashMap<String, Float> init_hash) {
		int index = 0;
		// Matches by reference; a sprite outside the render order ends the process.
		while (sprites[index] != sprite) {
			index++;
			if (index == sprites.length) {
				Log.d("dtw4", "err lng " + sprites.length);
				if (sprite == null) {
					Log.d("dtw4", "err null " + sprites.length);
				}
				System.exit(0);
			}
		}
		x[index] = init_hash.get("x")+this.sheet.getGlobalOffsetX();
		y[index] = init_hash.get("y")+this.sheet.getGlobalOffsetY();
		scalex[index] = init_hash.get("scaleX");
		scaley[index] = init_hash.get("scaleY");
		rotate[index] = init_hash.get("rotation");

		// x, y and rotation add to the base while scales multiply: base x 10, global offset 100
		// and keyframe x 5 give 115.
		for(int i=0; i<attrs.getLength(); i++) {
			final String type = attrs.getLocalName(i);
			if (type != null) {
				if ("x".equals(type)) {
					x[index] += Float.parseFloat(attrs.getValue(i));
				} else if ("y".equals(type)) {
					y[index] += Float.parseFloat(attrs.getValue(i));
				} else if ("scaleX".equals(type)) {
					scalex[index] *= Float.parseFloat(attrs.getValue(i));
				} else if ("scaleY".equals(type)) {
					scaley[index] *= Float.parseFloat(attrs.getValue(i));
				} else if ("rotation".equals(type)) {
					rotate[index] += Float.parseFloat(attrs.getValue(i));
				}
			}
		}
		// A missing key makes unboxing throw NullPointerException.
		final float xtrans = init_hash.get("x-transform");
		final float ytrans = init_hash.get("y-transform");
		final float width = init_hash.get("width");
		final float height = init_hash.get("height");
		// Puts the anchor at the origin: x-transform 0.5 and width 40 give left -20 and right 20,
		// so render's rotate and scale act about the anchor.
		dst[index] = new RectF(-xtrans * width, -ytrans * height, (1-xtrans)*width, (1-ytrans)*height);
	}

	public String getInfo() {
		return Float.toString(x[0])+" "+Float.toString(y[0]);
	}

	@Override
	public void render(Canvas canvas, Paint paint) {
		canvas.save();
		canvas.scale(scale, scale);
		for(int i=0; i<sprites.length; i++) {
			if (dst[i] != null) {
				canvas.save();
				// Applied to the box as rotate, then scale, then move.
				canvas.translate(x[i], y[i]);
				canvas.scale(scalex[i], scaley[i]);
				canvas.rotate(rotate[i]);
				sprites[i].renderInRect(canvas, paint, dst[i]);
				canvas.restore();
			}
		}		
		canvas.restore();
	}
	
}
