/*
 * Draws the hero's health bar: a darkened full bar as background, a tinted partial bar, a head
 * marker at its end, and pulse and flash overlays. Each onDraw reads health from the battle and
 * picks one of four tints by threshold. It then scales health by 0.965 for the bar, the head and
 * last_health. Low health starts the warning sound and redraws through invalidate, while ordinary
 * frames go through the overridden postInvalidateDelayed, which filters requests against a stack.
 */
package com.calnozo.puzzleninja.views.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.tiles.TileModel;
import com.calnozo.puzzleninja.transit.TransitModel;

import java.util.Stack;

public class HealthView extends View {
	/**
	 * Fractions of the parent's offered width; the offsets below are fractions of this view's
	 * size.
	 */
	public static final float HEALTH_SPACE_W = 0.318f;
	public static final float HEALTH_SPACE_H = 0.2f;
	public static final float BAR_X_INSET = 0.12f;
	public static final float BAR_OFFSET_TOP = 0.2f;
	public static final float BAR_OFFSET_BOTTOM = 0f;
	public static final float BAR_X_OFFSET = 0.05f;
	public static final float HEAD_OFFSET_TOP = 0f;
	public static final float HEAD_X = 0.75f;
	public static final float HEAD_WIDTH = 0.3f;
	public static final float HEAD_HEIGHT = 0.6f;

	/**
	 * Multipliers on game time for the low-health alpha pulse; critical health pulses twice as
	 * fast.
	 */
	public static final float LOW_PULSE_SPEED = 0.8f;
	public static final float CRITICAL_PULSE_SPEED = 1.6f;

	// bar tints from full health down to critical
	public static final ColorMatrixColorFilter[] health_colors = new ColorMatrixColorFilter[]{
		new ColorMatrixColorFilter(new float[] {
			0.1f,0,0,0,0,
			0,0.76f,0,0,0,
			0,0,0.65f,0,0,
			0,0,0,1,0
		}),

		new ColorMatrixColorFilter(new float[] {
			0,0,0,0,0,
			0,0.6f,0,0,0,
			0,0,0,0,0,
			0,0,0,1,0
		}),

		new ColorMatrixColorFilter(new float[] {
			0.9f,0,0,0,0,
			0,0.8f,0,0,0,
			0,0,0,0,0,
			0,0,0,1,0
		}),

		new ColorMatrixColorFilter(new float[] {
			0.9f,0,0,0,0,
			0,0,0,0,0,
			0,0,0,0,0,
			0,0,0,1,0
		})
	};

	/**
	 * Zeroes every colour channel and keeps alpha, so the background bar shows as a black
	 * silhouette.
	 */
	public static final ColorMatrixColorFilter empty_color = new ColorMatrixColorFilter(
		new float[] {
			0,0,0,0,0,
			0,0,0,0,0,
			0,0,0,0,0,
			0,0,0,1,0
		}
	);

	public static final ColorMatrixColorFilter pause_color = new ColorMatrixColorFilter(
		new float[] {
			0.5f,0,0,0,0,
			0.5f,0,0,0,0,
			0.5f,0,0,0,0,
			0,0,0,1,0
		}
	);


	private Rect bar_dest;
	private Stack<Long> invalidate_times = new Stack<Long>();
	private Paint epaint;
	private GameModel game;

	private float last_health;
	private long draw_time;
	private boolean ismoving;

	public HealthView(Context context, GameModel _game) {
		super(context);

		epaint = new Paint(3);
		epaint.setStyle(Paint.Style.FILL);

		game = _game;

		game.registerView(this);

		last_health = 0;
		draw_time = 0;
		ismoving = false;
	}

	private static Rect rect(int x1, int y1, int x2, int y2){
		return new Rect(x1, y1, x2, y2);
	}

	public Paint getPaint(){
		return epaint;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if(!game.isDestroyed()){
			super.onDraw(canvas);

			Paint paint = game.getPaint();

			float health = game.getBattle().getHero().getHealth();

			long curr_time = game.getTime();
			if(!ismoving){
				draw_time = curr_time;
				ismoving = true;
			}

			// This refreshes draw_time from the game clock, so the delay below is about one
			// high-FPS frame.
			clearOldInvalidateTimes();
			if(ismoving)
				postInvalidateDelayed(Math.max(0, draw_time - curr_time + 1000/game.getTargetHighFPS()));

			ismoving = health != last_health;

			draw_time = curr_time;

			Bitmap bar_full = game.getImageContainer().getHealthFull();
			Bitmap head = game.getImageContainer().getHealthHead();

			Rect full_rect = game.getImageContainer().getHealthFullRect();
			Rect head_rect = game.getImageContainer().getHealthHeadRect();

			bar_dest = rect(
				(int) (getWidth() * BAR_X_OFFSET),
				(int) (getHeight() * BAR_OFFSET_TOP),
				(int) (getWidth() * (BAR_X_OFFSET + 0.9f)),
				(int) (getHeight() * (BAR_OFFSET_BOTTOM + 1))
			);

			epaint.setColorFilter(empty_color);
			canvas.drawBitmap(
				bar_full,
				full_rect,
				bar_dest,
				epaint
			);

			// Above 0.99 uses tint 0, above 0.5 tint 1, above 0.25 tint 2, otherwise tint 3;
			// health 0.6 gets tint 1.
			if(health > 0.99f)
				epaint.setColorFilter(health_colors[0]);
			else if(health > ((100f-50f)/100f))
				epaint.setColorFilter(health_colors[1]);
			else if(health > ((100f-75f)/100f))
				epaint.setColorFilter(health_colors[2]);
			else
				epaint.setColorFilter(health_colors[3]);


			// Example: health 0.6 becomes 0.579, so the partial bar ends at 0.579 × 0.95 ≈ 0.55 of
			// the width.
			health *= 0.96500003f;

			Rect part_rect = game.getImageContainer().getHealthPartialRect(health);

			Paint spaint;

			if(game.isRunning() && game.getBattle().getHero().isAlive())
				spaint = epaint;
			else {
				// Paused or dead, the bar uses the game's shared paint at alpha 175; its alpha
				// goes back to 255 further down.
				spaint = paint;
				spaint.setAlpha(175);
			}


			canvas.drawBitmap(
				bar_full,
				part_rect,
				rect(
					(int) (getWidth() * BAR_X_OFFSET),
					(int) (getHeight() * BAR_OFFSET_TOP),
					(int) (getWidth() * health * 0.95f),
					(int) (getHeight() * (BAR_OFFSET_BOTTOM + 1))
				),
				spaint
			);


			// The full bar is drawn again over the partial one with a pulsing alpha; at draw_time
			// 1000 and critical health, 1600 modulo 511 is 67, giving alpha 188.
			if(game.getBattle().healthLow() && game.isRunning() && game.getBattle().getHero().isAlive() && !game.isWinning()){
				boolean critical = game.getBattle().healthCritical();
				game.getSoundController().healthLow(critical);
				if(critical)
					spaint.setAlpha((int) Math.abs(255f - ((draw_time * CRITICAL_PULSE_SPEED) % 511f)));
				else
					spaint.setAlpha((int) Math.abs(255f - ((draw_time * LOW_PULSE_SPEED) % 511f)));
				canvas.drawBitmap(
					bar_full,
					full_rect,
					bar_dest,
					spaint
				);
				spaint.setAlpha(255);

				// invalidate asks for the next frame directly, so the pulse keeps running without
				// the invalidate_times check.
				invalidate();
			} else {
				game.getSoundController().stopHealthLow();
			}

			long signal_time = game.getTransit().getUpdateTime(TileModel.Type.HEALTH.ordinal());

			// Clearing the filter here keeps the flash rectangle plain white.
			epaint.setColorFilter(null);

			if(draw_time - signal_time < TransitModel.FLASH_TIME && game.isRunning()) {
				float fr = 1.0f - (draw_time - signal_time) / (float) TransitModel.FLASH_TIME;
				spaint.setColor(Color.WHITE);
				spaint.setAlpha((int) (255f * fr));
				// The rectangle starts 4% in from the bar's left edge and stops 48% in from its
				// right edge; vertically it runs from 18% below the bar's top to 38% above its
				// bottom.
				canvas.drawRect(
						bar_dest.left + bar_dest.width() * 0.04f,
						bar_dest.top + bar_dest.height() * 0.18f,
						bar_dest.right - bar_dest.width() * 0.48f,
						bar_dest.bottom - bar_dest.height() * 0.38f,
						spaint
				);
			}

			spaint.setAlpha(255);

			// The head runs from 0.225 of the width (HEAD_X × HEAD_WIDTH) left of the bar end to
			// 0.075 right of it; a bar end of 0.55 gives 0.325 to 0.625.
			canvas.drawBitmap(
				head,
				head_rect,
				rect(
						(int) ((health * 0.95f - HEAD_X * HEAD_WIDTH) * getWidth()),
						(int) (getHeight() * HEAD_OFFSET_TOP),
						(int) ((health * 0.95f + 0.075f) * getWidth()),
						(int) (getHeight() * (HEAD_OFFSET_TOP + HEAD_HEIGHT))
				),
				paint
			);

			last_health = health;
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
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int pwidth = MeasureSpec.getSize(widthMeasureSpec);
		// An offered width of 1000 gives 318 by 314, since 1000 × 0.1 / 0.318 is about 314.5.
		setMeasuredDimension((int) (pwidth * HEALTH_SPACE_W), (int) (pwidth * HEALTH_SPACE_H * 0.5f / HEALTH_SPACE_W));
	}
}
