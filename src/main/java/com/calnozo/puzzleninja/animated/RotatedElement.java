/*
 * Draws its bitmap centred on the current canvas origin after rotating the canvas by a fixed angle
 * in degrees, on top of whatever transform the caller already applied.
 */
package com.calnozo.puzzleninja.animated;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class RotatedElement extends AnimatedElement
{
	private float rotation;
	
	public RotatedElement(
			Context _context,
			int _bitmap_resource,
			float _xscale,
			float _yscale,
			float _base_width,
			float _base_height,
			Animation _anim,
			long _delay,
			float _rotation)
	{
		super(_context, _bitmap_resource, _xscale, _yscale, _base_width, _base_height, _anim, _delay);
		rotation = _rotation;
	}
	
	public RotatedElement(
			Context _context,
			int _bitmap_resource,
			float _xscale,
			float _yscale,
			float _base_width,
			float _base_height,
			float _rotation)
	{
		super(_context, _bitmap_resource, _xscale, _yscale, _base_width, _base_height);
		rotation = _rotation;
	}

	/**
	 * Unlike the other two constructors, this one passes no bitmap resource to the base class.
	 */
	public RotatedElement(
			float _xscale,
			float _yscale,
			float _base_width,
			float _base_height,
			Animation _anim,
			long _delay,
			float _rotation)
	{
		super(_xscale, _yscale, _base_width, _base_height,_anim,_delay);
		rotation = _rotation;
	}

	@Override
	protected void draw(Canvas _canvas, Paint paint)
	{
		// The rotation comes before the draw, and the bitmap is drawn with its centre at the
		// origin, so it turns about its own centre.
		_canvas.rotate(rotation);
		_canvas.drawBitmap(bmp, -bmp.getWidth()/2, -bmp.getHeight()/2, paint);
	}

}
