package com.calnozo.puzzleninja.items;

import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.calnozo.puzzleninja.game.GameModel;

// this item enters the screen only as an item
public class Damage extends ItemModel {

	// no reused variables
	private float start_y,start_x;
	/**
	 * Values above 9999 are shown as thousands with a K suffix, e.g. 12345 draws as 12 followed by
	 * K.
	 */
	private int amount;
	private boolean ishero;
	private long start_time,animate_time;
	
	/**
	 * After 1000 ms of animation isDone is true and the alpha has dropped to 0.
	 */
	public final static long ANIMATE_TIME=1000;
	public final static float X_ANIMATE_DISTANCE=0.03f; // per sec
	public final static float Y_ANIMATE_DISTANCE=0.2f; // per sec
	
	// color filters for the paint
	public final static ColorMatrixColorFilter enemy_filter=new ColorMatrixColorFilter(new float[]{0,1.1f,0,0,0, // red from green, dimmed green and blue
			0,0.1f,0,0,0,
			0,0,0.1f,0,0,
			0,0,0,1,0});
	
	public final static ColorMatrixColorFilter hero_filter[]=new ColorMatrixColorFilter[] {new ColorMatrixColorFilter(new float[]{0,0,0,0,0, // green only
			0,1,0,0,0,
			0,0,0,0,0,
			0,0,0,1,0}),
			new ColorMatrixColorFilter(new float[]{0,1.1f,0,0,0, // red and green from green
			0,1.1f,0,0,0,
			0,0,0,0,0,
			0,0,0,1,0}),
			new ColorMatrixColorFilter(new float[]{0,1.1f,0,0,0, // red from green, dimmed green
			0,0.1f,0,0,0,
			0,0,0,0,0,
			0,0,0,1,0}),
	};
	
	public Damage(GameModel game, float start_x, float start_y, int amount, long refresh_time, boolean ishero) {
		super(start_x);
		this.game=game;
		this.start_y=start_y;
		this.start_x=start_x;
		this.amount=amount;
		this.start_time=refresh_time;
		this.ishero=ishero;
	}
	
	public boolean isDone() {
		return animate_time>=ANIMATE_TIME;
	}

	@Deprecated
	@Override
	public void collect(long gametime) {
		// damage items do not act like items they implement their own collision
	}

	@Override
	public float getY() {
		// Climbs by 0.2 over ANIMATE_TIME, then maps to the 1-2y scale, so at the end y =
		// 1-2*(start_y+0.2).
		return 1-2f*(start_y+Y_ANIMATE_DISTANCE*animate_time/ANIMATE_TIME);
	}
	
	@Override
	public void refresh(long gametime) {
		animate_time=gametime-start_time;
		if (ishero) {
			// Hero damage drifts left and enemy damage drifts right, by 0.03 over ANIMATE_TIME.
			x=start_x-X_ANIMATE_DISTANCE*animate_time/ANIMATE_TIME;
		} else {
			x=start_x+X_ANIMATE_DISTANCE*animate_time/ANIMATE_TIME;
		}
	}

	@Override
	public void render(Canvas canvas, Paint paint) {
		if (game.isRunning() && game.getBattle().getHero().isAlive()) {
			// The shared image-container paint is used in place of the caller's, and the filter
			// stays on it after this call.
			paint=game.getImageContainer().getPaint();
			// may need to perform modifications based on gamestate if we are still in the game
			// we need to set both the paint color filter appropriately as well as set the paint alpha as necessary
			if (ishero) {
				// The digit colour follows hero health: above 0.5, above 0.25, or lower.
				if (game.getBattle().getHero().getHealth()>0.5) {
					paint.setColorFilter(hero_filter[0]);
				} else if (game.getBattle().getHero().getHealth()>0.25) {
					paint.setColorFilter(hero_filter[1]);
				} else {
					paint.setColorFilter(hero_filter[2]);
				}
			} else {
				paint.setColorFilter(enemy_filter);
			}
		}
		canvas.save();
		// Fades linearly from 255 to 0; the long arithmetic keeps the int cast in range until
		// animate_time goes past ANIMATE_TIME.
		paint.setAlpha((int) (255-255*animate_time/ANIMATE_TIME));
		int n;
		int amdraw=amount;
		if (amdraw>9999) {
			// draw the k
			canvas.drawBitmap(game.getImageContainer().getK(),0,0,paint);
			amdraw/=1000;
			canvas.translate(-game.getImageContainer().getComboDigits().getWidth()/11,0);
		}
		// Digits are drawn right to left, one eleventh of the digits strip per step, so the strip
		// holds 0-9 and one extra glyph at index 10. do/while makes 0 still draw a digit.
		do {
			n=amdraw%10;
			amdraw/=10;
			canvas.drawBitmap(game.getImageContainer().getComboDigits(),game.getImageContainer().getComboDigitRect(n),game.getImageContainer().getComboDigitRect(0),paint);
			canvas.translate(-game.getImageContainer().getComboDigits().getWidth()/11,0);
		} while (amdraw>0);
		canvas.drawBitmap(game.getImageContainer().getComboDigits(),game.getImageContainer().getComboDigitRect(10),game.getImageContainer().getComboDigitRect(0),paint);
		// Reset because the paint is shared.
		paint.setAlpha(255);
		canvas.restore();
	}
}
