/*
 * Fills its whole area with one colour, black until setColor changes it, and takes as its height
 * half of what remains of the offered height after subtracting 1.546 times the offered width, plus
 * one.
 */
package com.calnozo.puzzleninja.views.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.calnozo.puzzleninja.game.GameModel;

public class AirView extends View{
	
	private GameModel game;

	private int color;
	
	public AirView(Context context, GameModel _game) {
		super(context);
		game = _game;
		
		game.registerView(this);
		
		color = Color.BLACK;
	}

	public void setColor(int _color) {
		color = _color;
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas){
		if(!game.isDestroyed()){
			super.onDraw(canvas);
	
			// Borrows the battle view's Paint, so this colour is written onto that shared object
			// on every draw.
			Paint paint = game.getBattleView().getPaint();
			paint.setColor(color);
	
			canvas.drawPaint(paint);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int pwidth = MeasureSpec.getSize(widthMeasureSpec);
		int pheight = MeasureSpec.getSize(heightMeasureSpec);

		// Example: a 1000 by 2000 spec gives (2000 - 546 - 1000) / 2 = 227, plus 1 = 228 pixels
		// tall.
		pheight = (int) (((pheight - pwidth*0.546f) - pwidth)/2f) + 1;

		setMeasuredDimension(pwidth, pheight);
	}
}
