/*
 * Draws a badge: a circle with a count of up to two digits, hidden entirely when the count is 0.
 * The element's bitmap is the digit strip, and digitrect holds its per-digit source rects, either
 * given by the caller or cut here into ten equal slices.
 */
package com.calnozo.puzzleninja.animated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;

public class AnimatedNotification extends AnimatedElement
{
	private Bitmap circle;
	
	private Rect[] digitrect;
	
	private int num;
	
	/**
	 * The caller supplies both the strip and its slicing; draw takes one digit's width as the
	 * strip width divided by the number of rects.
	 */
	public AnimatedNotification(Context _context,
			Bitmap _number_bmp, Rect[] _box_rect, int _num,
			float _x, float _y, float _width, float _height,
			Animation _animation, long _animate_time)
	{
		super(_number_bmp, _x, _y, _width, _height, _animation, _animate_time);
		
		digitrect = _box_rect;
		
		circle = BitmapFactory.decodeResource(_context.getResources(),
				R.drawable.symbol_for_new_items, MainActivity.bfo);
		
		num = _num;
	}
	
	
	public AnimatedNotification(Context _context, int _num,
			float _x, float _y, float _width, float _height,
			Animation _animation, long _animate_time)
	{
		//load two bitmaps
		super(BitmapFactory.decodeResource(_context.getResources(), R.drawable.bradywhite_digits, MainActivity.bfo),
				_x, _y, _width, _height, _animation, _animate_time);
		
		digitrect = new Rect[10];
		
		for (int parti = 0; parti < 10; parti++)
			digitrect[parti] = new Rect(bmp.getWidth()*parti/10, 0, bmp.getWidth()*(parti+1)/10, bmp.getHeight());
		
		circle = BitmapFactory.decodeResource(_context.getResources(),
				R.drawable.symbol_for_new_items, MainActivity.bfo);
		
		num = _num;
	}
	
	@Override
	public void recycle()
	{
		// Only the circle is recycled here; the digit bitmap in bmp is left alone.
		circle.recycle();
	}
	
	@Override
	protected void draw(Canvas _canvas, Paint _paint)
	{
		if (num != 0)
		{
			_canvas.drawBitmap(circle, -circle.getWidth()/2, -circle.getHeight()/2, _paint);
			
			_canvas.scale(0.52380955f, 0.52380955f);
			
			_canvas.translate(-bmp.getWidth()/(digitrect.length)/2, -bmp.getHeight()/2);
			
			// With two digits, shift half a slot further left, draw the tens digit, then step one
			// slot right for the units. So 42 draws 4 then 2, and 123 shows 23.
			if (num >= 10)
			{
				_canvas.translate(-bmp.getWidth()/(digitrect.length)/2, 0);
				
				_canvas.drawBitmap(bmp, digitrect[num/10%10], digitrect[0], _paint);
				
				_canvas.translate(bmp.getWidth()/(digitrect.length), 0);
			}
			
			_canvas.drawBitmap(bmp, digitrect[num%10], digitrect[0], _paint);
		}
	}
}
