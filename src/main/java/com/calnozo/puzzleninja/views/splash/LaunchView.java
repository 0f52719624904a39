/*
 * Shows an animated loading screen: a black fill, a blurred and darkened background, a ninja head,
 * a text image and a shuriken that turns one ninth of a circle per frame. Each frame calls
 * invalidate, so drawing repeats. The frame after the first full draw calls onLaunchScreenLoaded
 * on the activity once. Every later frame first asks checkLoadComplete and stops drawing when it
 * returns true. The indraw and isdestroy flags link destroy to onDraw so the bitmaps are recycled
 * only outside a draw.
 */
package com.calnozo.puzzleninja.views.splash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;

public class LaunchView extends View {

	private MainActivity activity;
	
	private Paint paint;
	private boolean isdrawn;
	private boolean loading_game;

	public static final int BACKGROUND_SAMPLE = 3;

	private Bitmap background;
	private Bitmap ninjahead;
	private Bitmap shuriken;
	private Bitmap loadtext;
	
	public static final float INNER_WIDTH = 0.124f; // proportion of width shuriken occupies
	public static final float OUTER_WIDTH = 0.200f; // proportion of width shuriken occupies
	public static final int NUM_SECTIONS = 9; // number of sections shuriken is broken into
	
	private int sec_draw = 0;
	
	private boolean indraw = false;
	private boolean isdestroy = false;
	
	public LaunchView(MainActivity context) {
		super(context);
		activity = context;
		
		paint = new Paint(Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		
		isdrawn = false;
		loading_game = false;
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The background is decoded smaller than the other images; a shared sample size of 2 gives
		// 6, one sixth per side.
		opt.inSampleSize = MainActivity.bfo.inSampleSize*BACKGROUND_SAMPLE;
		background = BitmapFactory.decodeResource(activity.getResources(), R.drawable.openingscreen_background, opt);
		ninjahead = BitmapFactory.decodeResource(activity.getResources(), R.drawable.load_ninjahead, MainActivity.bfo);
		shuriken = BitmapFactory.decodeResource(activity.getResources(), R.drawable.load_shuriken, MainActivity.bfo);
		loadtext = BitmapFactory.decodeResource(activity.getResources(), R.drawable.load_text, MainActivity.bfo);
	}
	
	public void destroy() {
		isdestroy = true;
		// While a draw is running, recycling is left to the end of onDraw, which calls destroy
		// again once isdestroy is seen.
		if(indraw) {
			try {
				Thread.sleep(200l);
			} catch (Exception e) {}
		} else {
			background.recycle();
			ninjahead.recycle();
			shuriken.recycle();
			loadtext.recycle();
			activity = null;
			paint = null;
			background = null;
			ninjahead = null;
			shuriken = null;
			loadtext = null;
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(isdrawn && !loading_game) {
			activity.onLaunchScreenLoaded();
			loading_game = true;
		} else if(loading_game) {
			// Returning before invalidate ends the redraw loop.
			if(activity.checkLoadComplete()) {
				return;
			}
		}
		
		indraw = true;
		if(!isdestroy) {
			// Fill the screen with black
			paint.setColor(0xff000000);
			canvas.drawPaint(paint);
			
			// Blur the background by overlaying faint, slightly offset copies
			canvas.save();
			float sc = (float)getWidth()/background.getWidth();
			// disth is the view height in background pixels; view 1080x1920 with a 360x800
			// background gives sc 3, disth 640 and y −160, so the background's bottom sits on the
			// view's bottom.
			float disth = (float)getHeight()/sc;
			canvas.scale(sc, sc);
			paint.setAlpha(0x10);
			// Forty-nine copies at alpha 16, offset up to 3 pixels each way, soften the image.
			for(int i=-3; i<=3; i+=1) for(int j=-3; j<=3; j+=1) {
				canvas.drawBitmap(background,i,j+disth-background.getHeight(),paint);
			}
			paint.setAlpha(0xff);
			// setColor replaces the alpha, so this paints a half-transparent black layer that
			// darkens the blur.
			paint.setColor(0x88000000);
			canvas.drawPaint(paint);
			canvas.restore();
			
			paint.setAlpha(0xff);
			// One scale, sizing the head to 220/1536 of view width, is reused for the text and
			// shuriken to keep their sizes relative.
			sc = (float)getWidth()/ninjahead.getWidth()*220f/1536f;
			canvas.save();
			// Vertical positions come from the width in integer math, so layout follows width, not
			// height.
			canvas.translate(getWidth()/2,getWidth()*778/1536);
			canvas.scale(sc, sc);
			canvas.drawBitmap(ninjahead, -ninjahead.getWidth()/2, -ninjahead.getHeight()/2, paint);
			canvas.restore();
			
			canvas.save();
			canvas.translate(getWidth()/2,getWidth()*985/1536);
			canvas.scale(sc, sc);
			canvas.drawBitmap(loadtext, -loadtext.getWidth()/2, -loadtext.getHeight()/2, paint);
			canvas.restore();
			
			canvas.save();
			canvas.translate(getWidth()/2,getWidth()*1283/1536);
			canvas.scale(sc, sc);
			// Steps of 40 degrees; sec_draw cycles 0 to 8 and advances after use.
			canvas.rotate(360f*sec_draw/NUM_SECTIONS);
			sec_draw = (sec_draw+1)%NUM_SECTIONS;
			canvas.drawBitmap(shuriken, -shuriken.getWidth()/2, -shuriken.getHeight()/2, paint);
			canvas.restore();
			
			isdrawn = true;
			invalidate();
			indraw = false;
			if(isdestroy) {
				destroy();
			}
		}
	}
	
}
