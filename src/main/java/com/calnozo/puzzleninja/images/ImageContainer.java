/*
 * Decodes and holds the bitmaps a level draws: projectile, arrow, health bar, digit strips, damage
 * mark, six tile kinds and a coin. It also keeps source rectangles that cut single cells out of
 * the digit strips. Everything is loaded in the constructor. Callers draw with the shared paint
 * and the returned bitmap and rectangle pairs, and destroy recycles every bitmap, after which none
 * of them may be drawn.
 */
package com.calnozo.puzzleninja.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.views.armory.WeaponsView;

public class ImageContainer { //imagecontainer for ingame (level) related images
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Bitmap shuriken, arrow;
	private Bitmap healthbar_full, healthbar_head;
	private Rect healthbar_rect, healthhead_rect;	
	private Bitmap digits;
	private Rect[] digitrect;
	private Bitmap combo_digits;
	private Rect[] combo_digits_rect;
	private Bitmap dmgk;
	private Bitmap[] tiles;
	private Rect tilerect;
	private Bitmap coin;
	/**
	 * Afterward the getters still return the recycled bitmaps, and drawing a recycled bitmap makes
	 * Canvas throw, so call this only once nothing will render them again.
	 */
	public void destroy() {
		this.shuriken.recycle();
		this.arrow.recycle();
		this.healthbar_full.recycle();
		this.healthbar_head.recycle();
		this.digits.recycle();
		this.combo_digits.recycle();
		this.dmgk.recycle();
		for (Bitmap b : this.tiles)
			b.recycle();
		this.coin.recycle();
	}
	
	public ImageContainer(Activity activity, int projectile) {
		paint.setStyle(Paint.Style.FILL);
		// projectile is 1-based: it selects entry projectile-1 of the first row of
		// WeaponsView.in_game, so 0 fails with ArrayIndexOutOfBoundsException.
		shuriken = BitmapFactory.decodeResource(activity.getResources(), WeaponsView.in_game[0][projectile-1], MainActivity.bfo);
		arrow = BitmapFactory.decodeResource(activity.getResources(), R.drawable.arrow2xbig, MainActivity.bfo);
		healthbar_full = BitmapFactory.decodeResource(activity.getResources(), R.drawable.healthbar_full, MainActivity.bfo);
		healthbar_head = BitmapFactory.decodeResource(activity.getResources(), R.drawable.healthbar_head, MainActivity.bfo);
		healthbar_rect = new Rect(0,0,healthbar_full.getWidth(),healthbar_full.getHeight());
		healthhead_rect = new Rect(0,0,healthbar_head.getWidth(),healthbar_head.getHeight());
		digits = BitmapFactory.decodeResource(activity.getResources(), R.drawable.digits_white, MainActivity.bfo);
		this.digitrect = new Rect[10];
		// Splits the white digit strip into ten equal cells using integer division. Each edge is
		// computed from the full width, so rounding is spread out and the cells meet without gaps;
		// for example, width 105 gives cell 1 as 10..21 and cell 9 as 94..105.
		for (int j = 0; j < 10; j++)
			this.digitrect[j] = new Rect(digits.getWidth()  * j / 10,
										0,
										(j+ 1) * digits.getWidth() / 10,
										digits.getHeight());
		this.combo_digits = BitmapFactory.decodeResource(activity.getResources(), R.drawable.combocounter_digits, MainActivity.bfo);
		this.combo_digits_rect = new Rect[11];
		// Same slicing with eleven cells, so getComboDigitRect accepts indexes 0 to 10.
		for (int j = 0; j < 11; j++)
			this.combo_digits_rect[j] = new Rect(	combo_digits.getWidth() * j / 11,
											0,
											(j + 1) * combo_digits.getWidth() / 11,
											combo_digits.getHeight());
		dmgk = BitmapFactory.decodeResource(activity.getResources(),R.drawable.k, MainActivity.bfo);
		tiles = new Bitmap[] { BitmapFactory.decodeResource(activity.getResources(), R.drawable.attack, MainActivity.bfo),
								BitmapFactory.decodeResource(activity.getResources(), R.drawable.defend, MainActivity.bfo),
								BitmapFactory.decodeResource(activity.getResources(), R.drawable.shuriken, MainActivity.bfo),
								BitmapFactory.decodeResource(activity.getResources(), R.drawable.timeplus, MainActivity.bfo),
								BitmapFactory.decodeResource(activity.getResources(), R.drawable.lifeplus, MainActivity.bfo),
								BitmapFactory.decodeResource(activity.getResources(), R.drawable.gold, MainActivity.bfo)
								};
		// Every tile is drawn with this one source rectangle, which takes the first tile's size.
		tilerect = new Rect(0,0,tiles[0].getWidth(),tiles[0].getHeight());
		coin = BitmapFactory.decodeResource(activity.getResources(), R.drawable.goldcoin, MainActivity.bfo);
	}

	public Paint getPaint() {
		return this.paint;
	}
	
	public Bitmap getK() {
		return this.dmgk;
	}
	
	public Bitmap getArrow() {
		return this.arrow;
	}

	public Bitmap getCoin() {
		return this.coin;
	}

	public Bitmap getShuriken() {
		return this.shuriken;
	}
		
	public Rect getComboDigitRect(int digit) {
		return this.combo_digits_rect[digit];
	}

	public Bitmap getComboDigits() {
		return this.combo_digits;
	}

	public Rect getDigitRect(int j) {
		return this.digitrect[j];
	}

	public Bitmap getDigits() {
		return this.digits;
	}
	
	public Rect getHealthHeadRect() {
		return healthhead_rect;
	}

	/**
	 * Builds a new rectangle on each call covering the left fraction of the full bar, truncated to
	 * an int; width 200 and fraction 0.5 give a right edge of 100. fraction is expected to lie in
	 * 0 to 1.
	 */
	public Rect getHealthPartialRect(float fraction) {
		return new Rect(0,0,(int)(healthbar_full.getWidth() * fraction),healthbar_full.getHeight());
	}

	public Rect getHealthFullRect() {
		return healthbar_rect;
	}

	public Bitmap getHealthHead() {
		return healthbar_head;
	}

	public Bitmap getHealthFull() {
		return healthbar_full;
	}

	public Rect getTileRect() {
		return tilerect;
	}

	/**
	 * j indexes tiles in the order attack, defend, shuriken, timeplus, lifeplus, gold, so it
	 * ranges from 0 to 5.
	 */
	public Bitmap getTile(int j) {
		return this.tiles[j];
	}
}
