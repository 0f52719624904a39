/*
 * Shows the player's coin count as an icon and three digit glyphs, easing the shown value toward
 * the game's count instead of jumping to it. Each onDraw compares the count with last_coins and
 * moves at most COIN_SPEED per unit of game time. While the shown value still differs or a GOLD
 * flash runs, it posts its next frame through the overridden postInvalidateDelayed, which filters
 * requests against a stack. draw_time carries the previous frame's time between draws.
 */
package com.calnozo.puzzleninja.views.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.tiles.TileModel;
import com.calnozo.puzzleninja.transit.TransitModel;

import java.util.Stack;

public class GoldView extends View{
	/**
	 * Fractions of the parent's offered width; the layout constants below are fractions of this
	 * view's width.
	 */
	public static final float COIN_SPACE_W = 0.54f;
	public static final float COIN_SPACE_H = 0.08f;
	/**
	 * Coins the shown count may move per unit of game time.
	 */
	public static final float COIN_SPEED = 0.04f;
	public static final float MIDPOINT = 0.5f;
	public static final float icon_start = 0.2265f;
	public static final float icon_width = 0.3f;
	public static final float num_width = 0.145f;

	/**
	 * Resting gold tint: keeps red, scales green by 0.902 and zeroes blue.
	 */
	public static final ColorMatrixColorFilter filter_gold = new ColorMatrixColorFilter(
		new float[]{
			1,0,0,0,0,
			0,0.902f,0,0,0,
			0,0,0,0,0,
			0,0,0,1,0
		}
	);
	private Stack<Long> invalidate_times;
	
	private boolean indraw;
	private boolean isdestroy;
	
	private GameModel game;
	
	private Bitmap icon;
	private Rect icon_rect;
	
	/**
	 * Count shown last frame, kept as a float so partial steps accumulate.
	 */
	private float last_coins;
	private boolean ismoving;
	private long draw_time;

	private Paint epaint;
	 
	public GoldView(Context context, GameModel _game){
		super(context);
		invalidate_times = new Stack<Long>();
		indraw = false;
		isdestroy = false;
		
		game = _game;
		
		game.registerView(this);
		
		ismoving = false;
		last_coins = 0;
		draw_time = 0;

		epaint = new Paint(3);
		epaint.setStyle(Paint.Style.FILL);

		icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ninjatoken_indicator, MainActivity.bfo);
		icon_rect = rect(0, 0, icon.getWidth(), icon.getHeight());
	}

	public void destroy(){
		isdestroy = true;
		if(indraw == true){
			try{
				Thread.sleep(200);
			}catch(Exception e){}
		}else{
			icon.recycle();
		}
	}
	
	private static Rect rect(int x1, int y1, int x2, int y2) {
		return new Rect(x1, y1, x2, y2);
	}

	@Override
	public void onDraw(Canvas canvas){
		if(!game.isDestroyed()){
			indraw = true;
			if(!isdestroy){
				super.onDraw(canvas);

				Paint paint = game.getPaint();

				long signal_time = game.getTransit().getUpdateTime(TileModel.Type.GOLD.ordinal());
				if (draw_time - signal_time < TransitModel.FLASH_TIME) {
					float fr = 1.0f - (draw_time - signal_time) / (float) TransitModel.FLASH_TIME;
					// At fr = 1 each colour channel equals alpha, giving white, and as fr falls to
					// 0 the matrix becomes filter_gold.
					epaint.setColorFilter(new ColorMatrixColorFilter(new float[] {
							1-fr,0,0,fr,0,
							0,(1-fr)*0.902f,0,fr,0,
							0,0,0,fr,0,
							0,0,0,1,0
					}));
				} else {
					epaint.setColorFilter(filter_gold);
				}

				float coins = game.getGold().getCoins();

				long curr_time = game.getTime();
				// After an idle spell the step time restarts here, so the first step covers one
				// unit rather than the whole gap.
				if(!ismoving){
					draw_time = curr_time;
					ismoving = true;
				}

				// move the displayed count towards the real one at a fixed speed
				if(coins > last_coins)
					coins = Math.min(coins, last_coins + (COIN_SPEED * (curr_time - draw_time + 1)));
				else if(coins < last_coins)
					coins = Math.max(coins, last_coins - (COIN_SPEED * (curr_time - draw_time + 1)));
				else
					ismoving = false;

				float start = icon_start;
				float end = icon_start;

				// This also refreshes draw_time from the game clock, so the delay below comes out
				// near one high-FPS frame.
				clearOldInvalidateTimes();
				if(coins != last_coins || draw_time - signal_time < TransitModel.FLASH_TIME)
					postInvalidateDelayed(Math.max(0, draw_time - curr_time + 1000/game.getTargetHighFPS()));

				draw_time = curr_time;

				// Counts of 1000 or more show only their last three digits, so 1234 reads 234.
				int draw_coins = (int) coins;
				int[] digits = new int[]{
						(draw_coins / 100) % 10,
						(draw_coins / 10) % 10,
						draw_coins % 10
				};
				
				Bitmap bmp;
				Rect src;

				for(int i = 0; i < digits.length+1; i++){

					Paint spaint;

					if(i == 0){
						bmp = this.icon;
						src = this.icon_rect;
						
						end += icon_width;
					}else{
						bmp = game.getImageContainer().getDigits();
						src = game.getImageContainer().getDigitRect(digits[i-1]);
						
						end += num_width;
					}

					// The icon, and any glyph drawn while paused or after the hero dies, use the
					// game's plain paint.
					if(game.isRunning() && i > 0 && game.getBattle().getHero().isAlive())
						spaint = epaint;
					else
						spaint = paint;
					
					canvas.drawBitmap(
						bmp, 
						src,
						rect(
							(int) (getWidth() * start), 
							(int) ((getHeight()*MIDPOINT - ((end - start)*getWidth()*src.height()/(float)src.width()/2f))), 
							(int) (getWidth() * end), 
							(int) ((getHeight()*MIDPOINT + ((end - start)*getWidth()*src.height()/(float)src.width()/2f)))
						),
						spaint
					);
					start = end;
				}
				
				last_coins = coins;

				indraw = false;
				if(isdestroy){
					destroy();
				}
			}
		}
	}

	private void clearOldInvalidateTimes(){
		if(invalidate_times.size()==0){
			invalidate_times.push(Long.MAX_VALUE);
		}
		// The Long.MAX_VALUE sentinel fails both tests, so peek never meets an empty stack.
		while(invalidate_times.peek() < (draw_time + 15) || !game.isRunning() && invalidate_times.peek() < (draw_time + 10000))
			invalidate_times.pop();
		draw_time = game.getTime();
	}

	@Override
	public void postInvalidateDelayed(long millis){
		if(invalidate_times.size()==0){
			invalidate_times.push(Long.MAX_VALUE);
		}
		// Only requests landing below the stack top are posted, and only those made while the game
		// runs are recorded.
		if(millis + draw_time < invalidate_times.peek()){
			super.postInvalidateDelayed(millis);
			if(game.isRunning())
				invalidate_times.push(millis);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int pwidth = MeasureSpec.getSize(widthMeasureSpec);
		// An offered width of 1000 gives 540 by 148.
		setMeasuredDimension((int) (pwidth*COIN_SPACE_W), (int) (pwidth*COIN_SPACE_H/COIN_SPACE_W));
	}
}
