/*
 * Shows the hero's coin total as a coin icon followed by five digit images, moving the shown value
 * towards the score over several frames instead of jumping. onDraw advances last_coins by one step
 * per frame and asks for the next frame through an overridden postInvalidateDelayed. That override
 * drops a request unless it comes before the time on top of a stack of pending times, and
 * clearOldInvalidateTimes pops expired entries first. destroy holds off recycling the icon while a
 * draw pass is running.
 */
package com.calnozo.puzzleninja.views.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.game.GameModel;

import java.util.Stack;

/**
 * The view of the hero's coins.
 */
public class ScoreView extends View {
	public static final float COIN_SPEED = 0.005f;
	public static final float COIN_SPACE_W = 0.6f;
	public static final float COIN_SPACE_H = 0.106f;
	/**
	 * Vertical centre of every image as a fraction of the view height; the icon band takes 0.27
	 * and each of the five digit bands 0.141 of the view width, 0.975 in all.
	 */
	public static final float MIDPOINT = 0.57f;
	public static final float icon_start = 0.0f;
	public static final float icon_width = 0.27f;
	public static final float num_width = 0.141f;
	
	private GameModel game;
	private Bitmap icon;
	private Rect icon_rect;
	
	private boolean ismoving;
	private float last_coins;
	private long draw_time;
	
	private Stack<Long> invalidate_times = new Stack<Long>();
	
	private Paint epaint;
	
	private boolean indraw = false;
	private boolean isdestroy = false;
	
	public ScoreView(Context context, GameModel _game) {
		super(context);
		game = _game;
		game.registerView(this);
		ismoving = false;
		last_coins = 0.0f;
		draw_time = 0;
		epaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		epaint.setStyle(Paint.Style.FILL);
		icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.score_indicator, MainActivity.bfo);
		icon_rect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
	}
	
	public void destroy() {
		isdestroy = true;
		if (indraw) {
			try { Thread.sleep(200); } catch (Exception e) {}
		} else if (icon != null) {
			icon.recycle();
		}
	}
	
	// ** Drawing stuff ** //
	
	private static Rect rect(int x1, int y1, int x2, int y2) {
		return new Rect(x1, y1, x2, y2);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (game.isDestroyed()) return;
		indraw = true;
		if (isdestroy) return;
		super.onDraw(canvas);
		Paint paint = game.getPaint();
		// Load values
		float coins = game.getScore().getCoins();
		// Calculate time and movement
		long curr_time = game.getTime();
		if (!ismoving) {
			// Reset draw_time (start of movement)
			draw_time = curr_time;
			ismoving = true;
		}
		if (coins > last_coins) {
			// The step grows with the gap and the elapsed time and never overshoots: from 0
			// towards 100 with 9 ms elapsed it is 0.005 × 200 × 10 = 10 coins; the + 1 still moves
			// 1 coin when a movement has just started with zero elapsed time.
			coins = Math.min(coins, last_coins + (COIN_SPEED * (100.0f + coins - last_coins) * (curr_time - draw_time + 1)));
		} else if (coins < last_coins) {
			coins = Math.max(coins, last_coins - (COIN_SPEED * (last_coins + 100.0f - coins) * (curr_time - draw_time + 1)));
		} else {
			ismoving = false;
		}
		// Clear old postInvalidateDelayed() messages
		clearOldInvalidateTimes();
		// Keeps asking for frames, about one high-FPS frame apart and never negative, until the
		// shown value reaches the score.
		if (coins != last_coins) {
			// Send a delayed refresh request
			postInvalidateDelayed(Math.max(0, draw_time - curr_time + 1000 / game.getTargetHighFPS()));
		}
		draw_time = curr_time;
		// Draw the number
		int draw_coins = (int)coins;
		// Five digits with leading zeros: 1234 shows as 01234, and totals above 99999 keep only
		// their low five digits.
		int[] digits = { (draw_coins / 10000) % 10, (draw_coins / 1000) % 10,
				(draw_coins / 100) % 10, (draw_coins / 10) % 10, draw_coins % 10 };
		float start = 0.0f;
		float end = start;
		for (int i = 0; i < digits.length + 1; i++) {
			Bitmap bmp;
			Rect src;
			if (i == 0) {
				bmp = icon;
				src = icon_rect;
				end += icon_width;
			} else {
				bmp = game.getImageContainer().getDigits();
				src = game.getImageContainer().getDigitRect(digits[i - 1]);
				end += num_width;
			}
			Paint spaint;
			// Digits use this view's own anti-aliased paint while the game runs and the hero
			// lives, otherwise the shared game paint.
			if (game.isRunning() && (i > 0) && game.getBattle().getHero().isAlive()) {
				spaint = epaint;
			} else {
				spaint = paint;
			}
			// Each image fills its horizontal band and keeps its source aspect ratio, centred on
			// MIDPOINT; a 20 by 30 digit in a 600 px view is 84.6 px wide and about 127 px tall.
			canvas.drawBitmap(bmp, src, 
					rect((int)(getWidth() * start),
						(int)((getHeight() * MIDPOINT) - ((end - start) * getWidth() * src.height() / src.width() / 2.0f)),
						(int)(getWidth() * end),
						(int)((getHeight() * MIDPOINT) + ((end - start) * getWidth() * src.height() / src.width() / 2.0f))),
					spaint);
			start = end;
		}
		// Finish up the drawing by updating last_coins
		last_coins = coins;
		indraw = false;
		if (isdestroy) destroy();
	}
	
	/**
	 * The Long.MAX_VALUE sentinel is never below either bound, so popping stops there; entries
	 * under draw_time + 15, or under draw_time + 10000 when the game is stopped, are dropped.
	 */
	private void clearOldInvalidateTimes() {
		// Push a sentinel variable if the stack is empty
		if (invalidate_times.size() == 0) {
			invalidate_times.push(Long.MAX_VALUE);
		}
		// Clear expired invalidate_times
		while (
				(invalidate_times.peek() < draw_time + 15) ||
				(!game.isRunning() && (invalidate_times.peek() < draw_time + 10000))) {
			invalidate_times.pop();
		}
		// Update the draw_time
		draw_time = game.getTime();
	}
	
	@Override
	public void postInvalidateDelayed(long millis) {
		if (invalidate_times.size() == 0) {
			invalidate_times.push(Long.MAX_VALUE);
		}
		// A request is forwarded only if it falls before the top entry; with just the sentinel
		// every request passes, and it is recorded only while the game runs.
		if (millis + draw_time < invalidate_times.peek()) {
			// Add the new invalidate request
			super.postInvalidateDelayed(millis);
			if (game.isRunning()) {
				invalidate_times.push(millis);
			}
		}
	}
	
	// ** Size stuff ** //
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int pwidth = MeasureSpec.getSize(widthMeasureSpec);
		// Takes 60% of the parent width, with a height of that width times 0.106 / 0.6; a 1000 px
		// parent gives 600 by 176 px.
		setMeasuredDimension((int)(pwidth * COIN_SPACE_W), (int)(pwidth * COIN_SPACE_H / COIN_SPACE_W));
	}
}
