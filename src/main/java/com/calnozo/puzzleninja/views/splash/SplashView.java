/*
 * Shows a logo on white for about two seconds, then opens the main menu. The first draw schedules
 * a redraw 2000 ms later and sets passed, and the next draw calls openMainMenu. A touch
 * invalidates the view, so after the first frame any touch leads to the menu. Releasing a finger
 * also opens it directly.
 */
package com.calnozo.puzzleninja.views.splash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;

public class SplashView extends View {

	private MainActivity activity;
	
	private Paint paint;
	private boolean passed;
	
	private Bitmap logo;
	
	private boolean indraw = false;
	private boolean isdestroy = false;
	
	public static final float LOGO_WIDTH = 0.800f;
	
	public SplashView(MainActivity context) {
		super(context);
		activity = context;
		
		passed = false;
		
		paint = new Paint(Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		
		// The same delayed-recycle protocol through indraw and isdestroy applies here.
		logo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.rocktastic_logo, MainActivity.bfo);
	}

	public void destroy() {
		isdestroy = true;
		if(indraw) {
			try {
				Thread.sleep(200l);
			} catch (Exception e) {}
		} else {
			logo.recycle();
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		indraw = true;
		if(!isdestroy) {
			paint.setColor(0xffffffff);
			canvas.drawPaint(paint);
			
			canvas.save();
			canvas.translate(getWidth()/2,getHeight()/2);
			// Scales the logo to 80% of view width: a 1080 view and a 540 logo give 1.6.
			canvas.scale(getWidth()*LOGO_WIDTH/logo.getWidth(),getWidth()*LOGO_WIDTH/logo.getWidth());
			canvas.drawBitmap(logo, -logo.getWidth()/2, -logo.getHeight()/2, paint);
			canvas.restore();
			
			if(passed) {
				activity.openMainMenu();
			} else {
				postInvalidateDelayed(2000l); // show splash for 2 seconds
				passed = true;
			}
			indraw = false;
			if(isdestroy) {
				destroy();
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		invalidate();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Returning true keeps the later events of the gesture coming to this view.
			return true;
		case MotionEvent.ACTION_UP:
			activity.openMainMenu();
			return false;
		case MotionEvent.ACTION_POINTER_UP:
			return true;
		}
		return true;
	}
	
}
