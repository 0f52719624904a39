/*
 * Holds a bitmap at a centre given as fractions of a parent area and draws it there under a
 * time-driven effect chosen from Animation. animate and animateOut set the start time and the
 * direction. Each frame, render measures time from that start, transforms the canvas for the
 * effect, then calls drawTime, which calls draw, so subclasses override either hook and keep the
 * same transform. render reports when the effect is finished, and getX and getY repeat the fly
 * offsets to give the pixel position mid-flight.
 */
package com.calnozo.puzzleninja.animated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calnozo.puzzleninja.activities.MainActivity;

/**
 * The fundamental class for any element with at least a bitmap,
 * a location, and some sort of animation.
 */
public class AnimatedElement
{
	/**
	 * STAMP runs three phases back to back: shrink from 1 to STAMP_SMALL in 150 ms, grow to
	 * STAMP_LARGE in 300 ms, then settle back to 1 in 150 ms, 600 ms in all.
	 */
	public static final long STAMP_SMALL_TIME = 150, STAMP_BACK_TIME = 150,
			STAMP_LARGE_TIME = 300;
	
	public static final float STAMP_SMALL = 0.5f, STAMP_LARGE = 2f;
	
	public static final long WIGGLE_TIME = 600;
	
	public static final int WIGGLE_DEGREE = 30;
	
	public static final long FLY_TIME = 200;
	
	public static final long FADE_TIME = 200;
	
	public static final long BOUNCE_TIME = 700;
	
	/**
	 * GRAVITY*(BOUNCE_TIME/2)^2 = 2.4489796e-07*350^2 = 0.03 = BOUNCE_DIST, so the bounce offset
	 * returns to zero at each end of the cycle.
	 */
	public static final float GRAVITY = 2.4489796e-07f;
	
	public static final float BOUNCE_DIST = 0.03f;
	
	/**
	 * Order matters: render treats every constant from FLY_LEFT to FLY_BOTTOM as a fly by
	 * comparing ordinals.
	 */
	public static enum Animation
	{
		NONE, STAMP, WIGGLE, FLY_LEFT, FLY_RIGHT, FLY_TOP, FLY_BOTTOM, BOUNCE, FADE;
	}
	
	private float x, y;
	
	protected float parent_width, parent_height;
	
	private Animation animation;
	
	/**
	 * Start time of the current effect, or the start of the exit when fly_out is set; render, getX
	 * and getY all measure time from it.
	 */
	private long animate_time;
	
	private boolean fly_out = false;
	
	protected Bitmap bmp;
	
	public AnimatedElement(float _x, float _y, float _width, float _height,
			Animation _animation, long _animate_time)
	{
		x = _x;
		y = _y;
		
		parent_width = _width;
		parent_height = _height;
		
		animation = _animation;
		
		animate_time = _animate_time;
	}
	
	public AnimatedElement(Context _context, int _pngID,
			float _x, float _y, float _width, float _height,
			Animation _animation, long _animate_time)
	{
		x = _x;
		y = _y;
		
		parent_width = _width;
		parent_height = _height;
		
		animation = _animation;
		
		animate_time = _animate_time;
		
		bmp = BitmapFactory.decodeResource(_context.getResources(), _pngID, MainActivity.bfo);
	}
	
	public AnimatedElement(Bitmap _bmp,
			float _x, float _y, float _width, float _height,
			Animation _animation, long _animate_time)
	{
		x = _x;
		y = _y;
		
		parent_width = _width;
		parent_height = _height;
		
		animation = _animation;
		
		animate_time = _animate_time;
		
		bmp = _bmp;
	}
	
	public AnimatedElement(Context _context, int _pngID,
			float _x, float _y, float _width, float _height)
	{
		x = _x;
		y = _y;
		
		parent_width = _width;
		parent_height = _height;
		
		animation = Animation.NONE;
		
		animate_time = 0;
		
		bmp = BitmapFactory.decodeResource(_context.getResources(), _pngID, MainActivity.bfo);
	}
	
	/**
	 * The copy holds the same Bitmap object, so recycling either one affects both.
	 */
	public AnimatedElement clone()
	{
		return new AnimatedElement(bmp, x, y, parent_width, parent_height, animation, animate_time);
	}
	
	public long getElapsed(long _thetime)
	{
		return _thetime - animate_time;
	}
	
	public Animation getAnimation()
	{
		return animation;
	}
	
	public void recycle()
	{
		if (bmp != null)
			bmp.recycle();
	}
	
	/**
	 * Hit test in the same fractional units as x and y: half the bitmap size is divided by the
	 * parent size before the comparison.
	 */
	public boolean inRange(float _x, float _y)
	{
		return (Math.abs(x - _x) < (bmp.getWidth()/parent_width)/2f) &&
				(Math.abs(y - _y) < (bmp.getHeight()/parent_height)/2f);
	}
	
	public int getWidth()
	{
		return bmp.getWidth();
	}
	
	public int getHeight()
	{
		return bmp.getHeight();
	}
	
	public void setX(float _x)
	{
		x = _x;
	}
	
	public void setY(float _y)
	{
		y = _y;
	}
	
	public float getX(long _thetime)
	{
		long time;
		
		// While exiting, time counts down from FLY_TIME and is held at 0, so the offset grows to
		// the full off-screen distance and stays there.
		if (fly_out)
			time = Math.max(0, animate_time + FLY_TIME - _thetime);
		else
			time = _thetime - animate_time;
		
		if (time < FLY_TIME)
		{
			if (animation == Animation.FLY_LEFT)
			{
				// Example: x=0.5, parent_width=800 and a bitmap 100 wide give 400 - 450*100/200 =
				// 175 px at time 100, and -50, just past the left edge, at time 0.
				return x*parent_width - (x*parent_width + getWidth()/2)*(FLY_TIME - time)/(float) FLY_TIME;
			}
			
			else if (animation == Animation.FLY_RIGHT)
			{
				return x*parent_width + ((1-x)*parent_width + getWidth()/2)*(FLY_TIME - time)/(float) FLY_TIME;
			}
		}
		
		return x*parent_width;
	}
	
	public float getY(long _thetime)
	{
		long time;
		
		if (fly_out)
			time = Math.max(0, animate_time + FLY_TIME - _thetime);
		else
			time = _thetime - animate_time;
		
		if (time < FLY_TIME)
		{
			if (animation == Animation.FLY_TOP)
			{
				return y*parent_height - (y*parent_height + getHeight()/2)*(FLY_TIME - time)/(float) FLY_TIME;
			}
			
			else if (animation == Animation.FLY_BOTTOM)
			{
				return y*parent_height + ((1-y)*parent_height + getHeight()/2)*(FLY_TIME - time)/(float) FLY_TIME;
			}
		}
		
		return y*parent_height;
	}
	
	public boolean isAnimatingOut()
	{
		return fly_out;
	}
	
	/**
	 * Keeps the current animation and plays it backwards from this time, so a FLY element leaves
	 * by the edge it came in from.
	 */
	public void animateOut(long _animate_time)
	{
		animate_time = _animate_time;
		
		fly_out = true;
	}
	
	public void animate(Animation _animation, long _animate_time)
	{
		fly_out = false;
		
		animation = _animation;
		
		animate_time = _animate_time;
	}
	
	public void setPNG(Context _context, int _pngID)
	{
		bmp = BitmapFactory.decodeResource(_context.getResources(), _pngID, MainActivity.bfo);
	}
	
	public void setPNG(Bitmap _bmp)
	{
		bmp = _bmp;
	}
	
	/**
	 * Returns true once the effect has finished. BOUNCE never finishes, and before the start time
	 * NONE, STAMP, BOUNCE and FADE draw nothing and return false.
	 */
	public boolean render(Canvas _canvas, Paint _paint, long _thetime)
	{
		long time;
		
		if (fly_out)
			time = animate_time + FLY_TIME - _thetime;
		else
			time = _thetime - animate_time;
		
		// A flying element that has flown out stays just past its edge and is done.
		boolean isdone = fly_out && time <= 0 && animation.compareTo(Animation.FLY_LEFT) >= 0
				&& animation.compareTo(Animation.FLY_BOTTOM) <= 0;
		if (isdone)
			time = 0;
		
		_canvas.save();
		
		_canvas.translate(x*parent_width, y*parent_height);
		
		switch (animation)
		{
			case NONE:
				if (time < 0)
				{
					_canvas.restore();
					return false;
				}
				
				isdone = true;
				
				break;
			case STAMP:
				if (time < 0)
				{
					_canvas.restore();
					return false;
				}
				
				float scale;
				
				// Example: time 300 falls in the grow phase, giving 0.5 + 1.5*(300-150)/300 =
				// 1.25.
				if (time < STAMP_SMALL_TIME)
					scale = 1f + (STAMP_SMALL - 1f)*time/(float) STAMP_SMALL_TIME;
				
				else if (time < STAMP_SMALL_TIME + STAMP_LARGE_TIME)
					scale = STAMP_SMALL + (STAMP_LARGE - STAMP_SMALL)*(time - STAMP_SMALL_TIME)/(float) STAMP_LARGE_TIME;
				
				else if (time < STAMP_SMALL_TIME + STAMP_LARGE_TIME + STAMP_BACK_TIME)
					scale = STAMP_LARGE - (STAMP_LARGE - 1f)*(time - STAMP_SMALL_TIME - STAMP_LARGE_TIME)/(float) STAMP_BACK_TIME;
				
				else
				{
					scale = 1f;
					
					isdone = true;
				}
				
				_canvas.scale(scale, scale);
				
				break;
			// Worked values: time 75 gives 15 degrees and time 225 gives -15, so the element makes
			// two full swings within WIGGLE_TIME.
			case WIGGLE:
				// Triangle wave in degrees, ranging between -WIGGLE_DEGREE/2 and +WIGGLE_DEGREE/2 and
				// starting and ending at 0; all integer maths.
				if (time < WIGGLE_TIME && time >= 0)
					_canvas.rotate(WIGGLE_DEGREE/2 - Math.abs((WIGGLE_DEGREE*4*time/WIGGLE_TIME + WIGGLE_DEGREE/2) % (2*WIGGLE_DEGREE) - WIGGLE_DEGREE));
				
				else if (time >= 0)
					isdone = true;
				
				break;
			case FLY_LEFT:
				if (time < FLY_TIME)
					_canvas.translate(-(x*parent_width + getWidth()/2)*(FLY_TIME - time)/(float) FLY_TIME, 0);
				
				else if (time >= 0)
					isdone = true;
				
				break;
			case FLY_RIGHT:
				if (time < FLY_TIME)
					_canvas.translate(((1-x)*parent_width + getWidth()/2)*(FLY_TIME - time)/(float) FLY_TIME, 0);
				
				else if (time >= 0)
					isdone = true;
				
				break;
			case FLY_TOP:
				if (time < FLY_TIME)
					_canvas.translate(0, -(y*parent_height + getHeight()/2)*(FLY_TIME - time)/(float) FLY_TIME);
				
				else if (time >= 0)
					isdone = true;
				
				break;
			case FLY_BOTTOM:
				if (time < FLY_TIME)
					_canvas.translate(0, ((1-y)*parent_height + getHeight()/2)*(FLY_TIME - time)/(float) FLY_TIME);
				
				else if (time >= 0)
					isdone = true;
				
				break;
			case BOUNCE:
				if (time < 0)
				{
					_canvas.restore();
					return false;
				}
				
				//translate y value by distance
				
				time = time%BOUNCE_TIME;
				
				time = Math.abs(time - BOUNCE_TIME/2);
				
				// time is now the distance from mid-cycle. The offset is 0 at the ends of the
				// cycle and reaches -BOUNCE_DIST*parent_width, its highest point, at 350 ms. It is
				// scaled by the width, not the height.
				_canvas.translate(0, (-BOUNCE_DIST + GRAVITY*(time*time))*parent_width);
				
				break;
			case FADE:
				if (time < 0)
				{
					_canvas.restore();
					return false;
				}
				
				// Alpha climbs from 0 to 255 across FADE_TIME, so FADE brings the element in.
				if (time < FADE_TIME)
					_paint.setAlpha(Math.min(255, (int) (255*(time)/(float) FADE_TIME)));
				
				else
				{
					isdone = true;
				}
				
				break;
		}
		
		drawTime(_canvas, _paint, _thetime);
		
		_canvas.restore();
		
		// The caller's Paint would otherwise keep the reduced alpha for later drawing.
		if (animation == Animation.FADE)
			_paint.setAlpha(255);
		
		return isdone;
	}
	
	/**
	 * Hook between render's transform and draw; subclasses that need the frame time override this
	 * instead of draw.
	 */
	protected void drawTime(Canvas _canvas, Paint _paint, long _drawtime)
	{
		draw(_canvas, _paint);
	}
	
	protected void draw(Canvas _canvas, Paint _paint)
	{
		_canvas.drawBitmap(bmp, -bmp.getWidth()/2, -bmp.getHeight()/2, _paint);
	}
}
