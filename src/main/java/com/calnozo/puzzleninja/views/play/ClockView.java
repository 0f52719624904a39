/*
 * Draws the game clock as a row of bitmaps, an icon then digit and colon glyphs, scaled to the
 * view width and centred vertically. Each onDraw reads the game time once. It tints the glyphs
 * with a fading flash after a TIMEPLUS update or an alpha pulse when the clock warns, and starts
 * or stops the low-time sound. While an effect animates, it schedules its next frame through the
 * overridden postInvalidateDelayed, which filters requests against a stack of earlier ones.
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
import com.calnozo.puzzleninja.clock.ClockModel;
import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.tiles.TileModel;
import com.calnozo.puzzleninja.transit.TransitModel;

import java.util.Stack;

public class ClockView extends View {
	/**
	 * Fractions of the parent's offered width; the layout constants below are fractions of this
	 * view's own width.
	 */
	public static final float CLOCK_SPACE_W = 0.65f;
	public static final float CLOCK_SPACE_H = 0.12f;
	public static final float MIDPOINT = 0.5f;
	public static final float icon_start = 0.06f;
	public static final float icon_width = 0.23f;
	public static final float colon_width = 0.0825f;
	public static final float num_width = 0.145f;

	/**
	 * Resting glyph tint: zeroes red and keeps green, blue and alpha.
	 */
	public static final ColorMatrixColorFilter filter_time = new ColorMatrixColorFilter(
			new float[] {
					0, 0, 0, 0, 0,
					0, 1, 0, 0, 0,
					0, 0, 1, 0, 0,
					0, 0, 0, 1, 0
			});

	/**
	 * A Long.MAX_VALUE sentinel kept at the bottom means peek never meets an empty stack.
	 */
	private Stack<Long> invalidate_times;
	private Paint epaint;

	private boolean indraw;
	private boolean isdestroy;

	private GameModel game;

	private Bitmap icon;
	private Rect icon_rect;
	private Bitmap colon;
	private Rect colon_rect;

	private long last_time;
	private long draw_time;

	public ClockView(Context context, GameModel _game) {
		super(context);
		invalidate_times = new Stack<Long>();
		indraw = false;
		isdestroy = false;

		game = _game;

		game.registerView(this);

		// Flags 3 combine anti-aliasing and bitmap filtering.
		epaint = new Paint(3);
		epaint.setStyle(Paint.Style.FILL);

		last_time = 0;

		icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_indicator, MainActivity.bfo);
		icon_rect = rect(0, 0, icon.getWidth(), icon.getHeight());
		colon = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_colon, MainActivity.bfo);
		colon_rect = rect(0, 0, colon.getWidth(), colon.getHeight());
	}

	/**
	 * During a draw it only waits, and onDraw calls it again at its end to recycle the bitmaps.
	 */
	public void destroy(){
		isdestroy = true;
		if(indraw == true){
			try{
				Thread.sleep(200);
			}catch(Exception e){}
		}else{
			icon.recycle();
			colon.recycle();
		}
	}

	private static Rect rect(int x1, int y1, int x2, int y2) {
		return new Rect(x1, y1, x2, y2);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if(!game.isDestroyed()){
			indraw = true;
			if(!isdestroy){
				super.onDraw(canvas);

				boolean animating = false;

				Paint paint = game.getPaint();
				float start = icon_start;
				float end = icon_start;

				Bitmap bmp;
				Rect src;

				draw_time = game.getTime();

				// Slots 1, 3 and 4 read digits[0], digits[1] and digits[2].
				int[] digits = game.getClock().getDigits(draw_time);

				long signal_time = game.getTransit().getUpdateTime(TileModel.Type.TIMEPLUS.ordinal());
				// The tint fades from white, with each colour channel equal to alpha at fr = 1, to
				// the filter_time matrix at fr = 0.
				if (draw_time - signal_time < TransitModel.FLASH_TIME) {
					float fr = 1.0f - (draw_time - signal_time) / (float) TransitModel.FLASH_TIME;
					epaint.setColorFilter(new ColorMatrixColorFilter(new float[] {
							0,0,0,fr,0,
							0,1-fr,0,fr,0,
							0,0,1-fr,fr,0,
							0,0,0,1,0
					}));
					animating = true;
				} else {
					epaint.setColorFilter(filter_time);
				}

				int pulse = game.getClock().getPulse(draw_time);

				if (pulse > 0 && game.isRunning() && !game.isWinning()) {
					game.getSoundController().clockLow(game.getClock().getTimeLeft(draw_time) < ClockModel.WARN_TIME);
					// Triangle wave from 0 to 255: a product of 0 or 510 modulo 511 gives 255, and
					// one of 255 gives 0.
					epaint.setAlpha((int) (0 + Math.abs(255 - (draw_time * pulse) % 511)));
					animating = true;
				} else {
					game.getSoundController().stopClockLow();
				}

				// icon, two digits, colon, two digits
				for (int i = 0; i < 5; i++) {

					Paint spaint;


					if (i == 0) {
						bmp = icon;
						src = icon_rect;

						end += icon_width;
					} else if(i == 2){
						bmp = colon;
						src = colon_rect;

						end += colon_width;
					} else {
						bmp = game.getImageContainer().getDigits();
						src = game.getImageContainer().getDigitRect(digits[Math.max(0, i - 2)]);

						end += num_width;
					}

					// While paused or after the hero dies the glyphs use the game's plain paint;
					// the icon always does.
					if(game.isRunning() && i > 0 && game.getBattle().getHero().isAlive())
						spaint = epaint;
					else
						spaint = paint;

					// Height follows the source aspect ratio: a 0.145 slot in a 650 px view is 94
					// px wide, and a 50 by 70 source makes it about 132 px tall, centred on
					// mid-height.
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

				epaint.setAlpha(255);
				epaint.setColorFilter(null);

				clearOldInvalidateTimes();
				// With a low target of 20 fps and the last frame 30 earlier, the delay is 50 - 30
				// = 20.
				if(animating)
					postInvalidateDelayed(Math.max(0, last_time - draw_time + 1000/game.getTargetLowFPS()));

				last_time = draw_time;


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
		// The sentinel fails both tests, so the loop stops before the stack empties.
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
		// An offered width of 1000 gives 650 by 184.
		setMeasuredDimension((int) (pwidth * CLOCK_SPACE_W), (int) (pwidth * CLOCK_SPACE_H / CLOCK_SPACE_W));
	}

}
