/*
 * Draws a bordered panel without any bitmap: a dark outer rectangle, a lighter inner one, and
 * black lines along the outer top and bottom edges.
 */
package com.calnozo.puzzleninja.animated;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class AnimatedScrollBox extends AnimatedElement
{
	public static final float OUTER_SIZE = 0.3f, STROKE_WIDTH = 0.005f, INNER_MARGIN = 0.04f;
	
	private RectF outer_rect, inner_rect;
	
	public AnimatedScrollBox(float _x, float _y, float _width, float _height,
			Animation _animation, long _animate_time)
	{
		super(_x, _y, _width, _height, _animation, _animate_time);
		
		// Both rectangles are sized from parent_width alone. With parent_width 1000, the outer box
		// is 1000 by 600 and the inner one 920 by 520.
		outer_rect = new RectF(-parent_width/2f, -parent_width*OUTER_SIZE, parent_width/2f, parent_width*OUTER_SIZE);
		
		inner_rect = new RectF(-parent_width*(0.5f-INNER_MARGIN), -parent_width*(OUTER_SIZE-INNER_MARGIN),
				parent_width*(0.5f-INNER_MARGIN), parent_width*(OUTER_SIZE-INNER_MARGIN));
	}
	
	/**
	 * With no bitmap to measure, this returns the parent size, so the base fly offsets travel
	 * across the whole parent.
	 */
	@Override
	public int getWidth()
	{
		return (int) parent_width;
	}
	
	@Override
	public int getHeight()
	{
		return (int) parent_height;
	}
	
	@Override
	protected void draw(Canvas _canvas, Paint _paint)
	{
		_paint.setColor(0xFFC68814);
		
		_canvas.drawRect(outer_rect, _paint);
		
		_paint.setColor(0xFFFDDB32);
		
		_canvas.drawRect(inner_rect, _paint);
		
		_paint.setColor(Color.BLACK);
		
		// The Paint is left black with this stroke width after drawing.
		_paint.setStrokeWidth(STROKE_WIDTH*parent_width);
		
		_canvas.drawLine(outer_rect.left, outer_rect.top, outer_rect.right, outer_rect.top,  _paint);
		
		_canvas.drawLine(outer_rect.left, outer_rect.bottom, outer_rect.right, outer_rect.bottom,  _paint);
	}
}
