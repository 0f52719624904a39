/*
 * Draws a stage label bitmap followed by the level number, taken from a horizontal strip of digit
 * glyphs. The constructor slices the strip into 11 equal cells once. draw shifts the label left to
 * make room for one or two digits, then translates past it and blits each digit cell at the new
 * origin.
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

public class AnimatedStageOver extends AnimatedElement
{
	private Bitmap digits;
	private Rect[] digit_rect;
	private int level;
	
	public AnimatedStageOver(Context _context, int _level, float _xscale, float _yscale, float _base_width, float _base_height, Animation _anim, long _delay)
	{
		super(_context, R.drawable.stage_text, _xscale, _yscale, _base_width, _base_height, _anim, _delay);
		level = _level;
		digits = BitmapFactory.decodeResource(_context.getResources(), R.drawable.combocounter_digits, MainActivity.bfo);
		// Cell i spans widths i/11 to (i+1)/11 in integer math, e.g. a 220 px strip gives 20 px
		// cells, with cell 3 covering x 60 to 80.
		digit_rect = new Rect[11];
		for (int i = 0; i < 11; i++)
		{
			digit_rect[i] = new Rect((digits.getWidth() * i)/11,0,(digits.getWidth() * (i+1))/11,digits.getHeight());
		}
	}

	public Bitmap getDigits()
	{
		return digits;
	}
	
	public Rect[] getDigitRect()
	{
		return digit_rect;
	}
	
	@Override
	protected void draw(Canvas _canvas, Paint paint)
	{
		// offset is about half a digit cell, and the label moves left by one offset for each digit
		// drawn.
		int offset = digits.getWidth()/20;
		int tens_digits = 0;
		if (level >= 10)
			tens_digits = 1;
		_canvas.drawBitmap(bmp, -bmp.getWidth()/2 - offset*(1+tens_digits), -bmp.getHeight()/2, paint);
		_canvas.translate(bmp.getWidth()/2 - offset*(1+tens_digits), -bmp.getHeight()/2);
		if (level >= 10)
		{
			// Cell 0 doubles as the destination rect, so each digit lands at the translated
			// origin; levels of 100 or more show only their last two digits.
			_canvas.drawBitmap(digits, digit_rect[(level/10) % 10], digit_rect[0], paint);
			_canvas.translate(digits.getWidth()/10, 0);
		}
		_canvas.drawBitmap(digits, digit_rect[level % 10], digit_rect[0], paint);
		
	}

}
