/*
 * Draws a caption bitmap with a count to its left, shown as "n" or, when the denominator is above
 * zero, "n/d", under the movement that AnimatedElement.render applies. The constructor cuts a
 * ten-glyph digit strip into source rects. draw shifts the canvas so caption and count are centred
 * as one group, then lays digits right to left, units first, at 39/70 scale. setCleared replaces
 * the numerator for the next render.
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

public class AnimatedCleared extends AnimatedElement
{
	private Bitmap digits, slash;
	
	private Rect[] drect;
	
	private int numerator;
	
	private int denominator;
	
	public AnimatedCleared(Context _context, int _numerator, int _denominator,
			float _x, float _y, float _width, float _height, Animation _animation, long _animate_time)
	{
		super(_context, R.drawable.text_enemiescleared,
				_x, _y, _width, _height, _animation, _animate_time);
		
		numerator = _numerator;
		
		denominator = _denominator;
		
		digits = BitmapFactory.decodeResource(_context.getResources(), R.drawable.brady_blue, MainActivity.bfo);
		
		slash = BitmapFactory.decodeResource(_context.getResources(), R.drawable.slash, MainActivity.bfo);
		
		// Slot k covers the k-th tenth of the strip, so drect[k] is the source for digit k and
		// drect[0] doubles as the destination box at the current origin.
		drect = new Rect[10];
		for (int parti = 0; parti < 10; parti++)
			drect[parti] = new Rect(digits.getWidth()*parti/10, 0, digits.getWidth()*(parti+1)/10, digits.getHeight());
	}
	
	public void setCleared(int _cleared)
	{
		numerator = _cleared;
	}
	
	@Override
	public void recycle()
	{
		digits.recycle();
		
		slash.recycle();
		
		super.recycle();
	}
	
	@Override
	protected void draw(Canvas _canvas, Paint _paint)
	{
		int drawnum = numerator;
		
		int drawden = denominator;
		
		_canvas.save();
		
		// Math.round(0.5000001 + log10(max(1, n))) is the decimal digit count: 9 gives
		// round(1.45)=1, 10 gives round(1.5000001)=2, and 0 counts as one digit. 78/140 equals the
		// 39/70 digit scale, so each digit adds half its scaled width to the shift.
		if (drawden == 0)
			_canvas.translate(digits.getWidth()/20*78f/140f*(Math.round(0.5000001 + Math.log10(Math.max(1, numerator)))) -
					bmp.getWidth()/2 + 2*slash.getWidth()/20, -slash.getHeight()/2);
		else
			_canvas.translate(digits.getWidth()/20*78f/140f*(Math.round(0.5000001 + Math.log10(Math.max(1, numerator))) +
					Math.round(0.5000001 + Math.log10(Math.max(1, denominator)))) -
					bmp.getWidth()/2 + 12*slash.getWidth()/20, -slash.getHeight()/2);
		
		_canvas.drawBitmap(bmp, 0, 0, _paint);
		
		_canvas.translate(-2*slash.getWidth()/10, 0);
		
		if (drawden > 0)
		{
			_canvas.scale(39f/70f, 39f/70f);
			// A do-while means a value of 0 still draws one "0". Each pass steps left one slot and
			// draws the lowest decimal digit, so 12 draws 2 and then 1.
			do
			{
				_canvas.translate(-digits.getWidth()/10, 0);
				
				_canvas.drawBitmap(digits, drect[drawden%10], drect[0], _paint);
				
				drawden /= 10;
			} while (drawden > 0);
			
			// Undo the digit scale so the slash is drawn at full size; the numerator shrinks again
			// afterwards.
			_canvas.scale(70f/39f, 70f/39f);
			_canvas.translate(-slash.getWidth(), 0);
			_canvas.drawBitmap(slash, 0, 0, _paint);
		}
		
		_canvas.scale(39f/70f, 39f/70f);
		
		do
		{
			_canvas.translate(-digits.getWidth()/10, 0);
			
			_canvas.drawBitmap(digits, drect[drawnum%10], drect[0], _paint);
			
			drawnum /= 10;
		} while (drawnum > 0);
		
		_canvas.restore();
	}
}
