/*
 * Shows the pause-button bitmap and toggles the game's pause state when pressed. The view
 * registers itself with the shared GameModel, decodes its bitmap once in the constructor, draws it
 * while the game is alive, and frees it through destroy(). The indraw and isdestroy flags keep the
 * bitmap from being recycled in the middle of a draw.
 */
package com.calnozo.puzzleninja.views.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.game.GameModel;

public class PauseView extends View {
	public static final float PAUSE_HEIGHT = .125f;
	public static final float PAUSE_WIDTH = .11f;
	public static final float TOP_MARGIN = .06f;
	public static final float SIDE_MARGIN = .04f;
	
	private Rect pauserect;
	private Bitmap pause;
	private boolean indraw = false, isdestroy = false;
	private GameModel game;
	
	public PauseView(Context context, GameModel _game) {
		super(context);

		game = _game;
		game.registerView(this);
		
		pause = BitmapFactory.decodeResource(context.getResources(), R.drawable.pause_button, MainActivity.bfo);
    	pauserect = new Rect(0,0,pause.getWidth(), pause.getHeight());
	}
	
	/**
	 * If a draw is under way, this only waits 200 ms and leaves recycling to the end of onDraw,
	 * which calls destroy again once indraw is false.
	 */
	public void destroy() {
		isdestroy = true;
		if(indraw) {
			try {
				Thread.sleep(200); //wait for drawing to stop
			} catch (Exception e) {}			
		} else {
			pause.recycle();
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(!game.isDestroyed()) {
			indraw = true;
			
			if(!isdestroy) {

				super.onDraw(canvas);
		    	Paint paint = game.getPaint();
		    	
			    // Stretches the whole bitmap into a box inset by TOP_MARGIN at the top and bottom
			    // and ending at 1-2*SIDE_MARGIN of the width.
			    canvas.drawBitmap(pause, pauserect, new Rect(0, (int)(getHeight()*TOP_MARGIN), (int)(getWidth()*(1-2*SIDE_MARGIN)), (int)(getHeight()*(1-TOP_MARGIN))),paint);
			    
			    indraw = false;
			    if(isdestroy)
			    	destroy();
			}
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int pwidth = MeasureSpec.getSize(widthMeasureSpec);
		// For example, a 1000-pixel width spec gives (int)(1000*0.11/0.92) = 119 pixels.
		int dwidth = (int) (pwidth*PAUSE_WIDTH/(1-2*SIDE_MARGIN));
		int dheight = (int) (pwidth*PAUSE_HEIGHT/(1-2*TOP_MARGIN)/(PAUSE_WIDTH/(1-2*SIDE_MARGIN)));
		
		
		setMeasuredDimension(dwidth, dheight);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		boolean handled = true;
		
		switch(action) {
		// Returning true on the press claims the gesture, so the pause is toggled once per touch.
		case MotionEvent.ACTION_DOWN:
			game.togglePause();
			handled = true;
			break;
		case MotionEvent.ACTION_UP:
			handled = false;
			break;
		}
		
		return handled;
	}
}
