/*
 * Draws the looping "stand" animation of a SkeletonSheet in place of a bitmap, scaled to the
 * parent width.
 */
package com.calnozo.puzzleninja.animated;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calnozo.puzzleninja.images.SkeletonSheet;

public class AnimatedSkeleton extends AnimatedElement
{
	private SkeletonSheet sheet;
	
	public AnimatedSkeleton(SkeletonSheet _sheet,
			float _x, float _y, float _width, float _height,
			Animation _animation, long _animate_time)
	{
		super(_x, _y, _width, _height, _animation, _animate_time);
		
		sheet = _sheet;
	}
	
	@Override
	protected void drawTime(Canvas _canvas, Paint _paint, long _thetime)
	{
		_canvas.save();
		
		_canvas.scale(parent_width*1.3f/1536f, parent_width*1.3f/1536f);
		
		// The frame position is the fraction of the current second, so the animation repeats every
		// 1000 ms.
		sheet.getAnimation("stand").getFrame((_thetime%1000/1000f)%1).render(_canvas, _paint);
		
		_canvas.restore();
	}
	
	public void setSheet(SkeletonSheet _sheet)
	{
		sheet = _sheet;
	}
	
	/**
	 * The size shrinks in inverse proportion as the parent grows; there is no bitmap to measure.
	 */
	@Override
	public int getWidth()
	{
		return (int) (1061683.1f/parent_width);
	}
	
	@Override
	public int getHeight()
	{
		return (int) (1061683.1f/parent_height);
	}
}
