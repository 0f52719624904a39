/*
 * Draws a stage caption followed by the game's level number in combo digits, centred as one group.
 * Nothing is drawn while the level is 0 or below.
 */
package com.calnozo.puzzleninja.animated;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.game.GameModel;

public class AnimatedStage extends AnimatedElement
{
	private GameModel game;
	
	public AnimatedStage(Context _context, GameModel _game,
			float _x, float _y, float _width, float _height,
			Animation _animation, long _animate_time)
	{
		super(_context, R.drawable.stage_text, _x, _y, _width, _height, _animation, _animate_time);
		
		game = _game;
	}
	
	@Override
	protected void draw(Canvas _canvas, Paint _paint)
	{
		if (game.getLevel() > 0)
		{
			// Half of the per-digit step used below, once per digit. Shifting the caption left by
			// this amount centres the caption and number together.
			int digitwidth = game.getImageContainer().getComboDigits().getWidth()/20*(game.getLevel() >= 10 ? 2 : 1);
			
			_canvas.drawBitmap(bmp,
					-bmp.getWidth()/2 - digitwidth,
					-bmp.getHeight()/2, _paint);
			
			// Moves to the caption's right edge and top, where the digits begin.
			_canvas.translate(bmp.getWidth()/2 - digitwidth,
					-bmp.getHeight()/2);
			
			if (game.getLevel() >= 10)
			{
				_canvas.drawBitmap(game.getImageContainer().getComboDigits(),
						game.getImageContainer().getComboDigitRect((game.getLevel()/10)%10),
						game.getImageContainer().getComboDigitRect(0), _paint);
				
				_canvas.translate(game.getImageContainer().getComboDigits().getWidth()/10, 0);
			}
			
			_canvas.drawBitmap(game.getImageContainer().getComboDigits(),
					game.getImageContainer().getComboDigitRect(game.getLevel()%10),
					game.getImageContainer().getComboDigitRect(0), _paint);
		}
	}
}
