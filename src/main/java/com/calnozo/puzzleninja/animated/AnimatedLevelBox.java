/*
 * Draws a level-select box with three stars, filled or empty by the earned count, a level caption
 * and the level number cut from a ten-glyph digit strip. Every position is a fixed fraction of the
 * box bitmap's size, measured from its centre.
 */
package com.calnozo.puzzleninja.animated;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class AnimatedLevelBox extends AnimatedElement
{
	private Bitmap level_text, numbers;
	
	private Bitmap[] star_bmp;
	
	private Rect[] digitrect;
	
	private int level;
	
	private int stars;
	
	private boolean isnext;
	
	public AnimatedLevelBox(Bitmap _box, Bitmap _level_text, Bitmap _numbers, Bitmap[] _star_bmp, int _level, int _stars,
			boolean _isnext,
			float _x, float _y, float _width, float _height,
			Animation _animation, long _animate_time)
	{
		super(_box, _x, _y, _width, _height, _animation, _animate_time);
		
		level_text = _level_text;
		
		numbers = _numbers;
		
		star_bmp = _star_bmp;
		
		// A level below 10 gets one source rect; otherwise the tens and units digits get one each,
		// so 23 uses slices 2 and 3.
		level = _level;
		
		stars = _stars;
		
		isnext = _isnext;
		
		//calculate digitrect
		if (level < 10)
			digitrect = new Rect[] { new Rect(_numbers.getWidth()*(level)/10, 0, _numbers.getWidth()*(level+1)/10, _numbers.getHeight()) };
		
		else
			digitrect =
					new Rect[] { new Rect(_numbers.getWidth()*(level/10)/10, 0, _numbers.getWidth()*(level/10+1)/10, _numbers.getHeight()),
								new Rect(_numbers.getWidth()*(level%10)/10, 0, _numbers.getWidth()*(level%10+1)/10, _numbers.getHeight()) };
	}
	
	public int getLevel()
	{
		return level;
	}
	
	@Override
	protected void draw(Canvas _canvas, Paint _paint)
	{
		super.draw(_canvas, _paint);
		
		// Indices 0 to 2 hold filled stars for positions one to three and 3 to 5 hold their empty
		// forms, so stars=2 draws 0, 1 and 5.
		_canvas.drawBitmap(star_bmp[stars >= 1 ? 0 : 3], -bmp.getWidth()*102/340, -bmp.getHeight()*126/340, _paint);
		
		_canvas.drawBitmap(star_bmp[stars >= 2 ? 1 : 4], -bmp.getWidth()*34/340, -bmp.getHeight()*139/340, _paint);
		
		_canvas.drawBitmap(star_bmp[stars >= 3 ? 2 : 5], bmp.getWidth()*34/340, -bmp.getHeight()*126/340, _paint);
		
		_canvas.drawBitmap(level_text, -level_text.getWidth()/2, -level_text.getHeight()*61/90, _paint);
		
		// Two digits start half a slot to the left so the pair stays centred. Each digit fills a
		// box 69/340 of the box width wide, and the canvas then steps right by that width.
		if (digitrect.length == 2)
			_canvas.translate(-bmp.getWidth()*69/680, 0);
		
		for (Rect rect : digitrect)
		{
			_canvas.drawBitmap(numbers, rect,
					new Rect(-bmp.getWidth()*69/680, bmp.getHeight()*29/340, bmp.getWidth()*69/680, bmp.getHeight()*134/340), _paint);
			
			_canvas.translate(bmp.getWidth()*69/340, 0);
		}
	}
}
