/*
 * Draws a row of the hero's sword, shuriken and shield resources, each as a base tile followed by
 * one slot per maximum, filled up to the current count and blank beyond it. onDraw reads the hero
 * from the game's battle. When the shared paint has no filter of its own, it flashes a tile
 * towards white after the transit model reports an update, then re-posts itself. destroy holds off
 * recycling while a draw pass is running, and the pass calls destroy again at its end.
 */
package com.calnozo.puzzleninja.views.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.tiles.TileModel;
import com.calnozo.puzzleninja.transit.TransitModel;
import com.calnozo.puzzleninja.units.HeroModel;

/**
 * The view of the resources of the hero.
 */
public class ResourceView extends View {
	/**
	 * Height as a fraction of the parent's width; a 1000 px parent gives a 46 px row.
	 */
	public static final float RESOURCE_HEIGHT = 0.046f;
	
	private GameModel game;
	private Bitmap[] icon;
	private Bitmap blank;
	
	private boolean indraw = false;
	private boolean isdestroy = false;
	
	public ResourceView(Context context, GameModel _game) {
		super(context);
		game = _game;
		game.registerView(this);
		icon = new Bitmap[] {
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.sword_indicator, MainActivity.bfo),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.shuriken_indicator, MainActivity.bfo),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.shield_indicator, MainActivity.bfo)};
		blank = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.blank_indicator, MainActivity.bfo);
	}
	
	public void destroy() {
		isdestroy = true;
		// Recycling now would pull the bitmaps out from under the running draw; onDraw sees
		// isdestroy at its end and calls destroy again to recycle them.
		if (indraw) {
			try { Thread.sleep(200); } catch (Exception e) {}
		} else {
			blank.recycle();
			for (Bitmap bmp : icon) {
				bmp.recycle();
			}
		}
	}
	
	// ** Drawing stuff ** //
	
	@Override
	public void onDraw(Canvas canvas) {
		if (game.isDestroyed())
			return;
		indraw = true;
		if (isdestroy) return;
		super.onDraw(canvas);
		
		Paint paint = game.getPaint();
		
		// Get the hero information
		HeroModel hero = game.getBattle().getHero();
		TileModel.Type[] type = new TileModel.Type[] {
				TileModel.Type.SWORD, TileModel.Type.SHURIKEN, TileModel.Type.SHIELD };
		int[] count = new int[] {
				hero.getSwings(),
				hero.getProjectiles(),
				hero.getShields() };
		int[] max = new int[] {
				hero.getMaxSwings(),
				hero.getMaxProjectiles(),
				hero.getMaxShields() };
		Bitmap bmp;
		
		// Calculate position
		canvas.save();
		// Centres the row: the estimate counts every slot plus seven more slot widths for the base
		// tiles, all scaled to the view height, plus 8% of the width for gaps; maxima 3, 2 and 2
		// give 14 slot widths.
		canvas.translate((getWidth() / 2) - (((max[0] + max[1] + max[2] + 7) *
				blank.getWidth() * getHeight() / blank.getHeight() + getWidth() * 0.08f) / 2.0f), 0);
		
		// Check if colour filters need to be drawn
		boolean mod = (paint.getColorFilter() == null);
		
		// Check how long to set colour filter
		long draw_time = game.getTime();
		
		// Draw each of the hero stats (swings, projectiles, and shields)
		for (int i = 0; i < type.length; i++) {
			// Draw mini icon
			if (mod) {
				// Check if filter needs to be updated
				long signal_time = game.getTransit().getUpdateTime(type[i].ordinal());
				// fr falls from 1 at the update to 0 after FLASH_TIME; each colour becomes (1 -
				// fr) of itself plus fr times alpha, so halfway through an opaque pixel is half
				// colour and half white.
				if ((draw_time - signal_time) < TransitModel.FLASH_TIME) {
					// Update the colour filter
					float fr = 1.0f - ((draw_time - signal_time) / (float) TransitModel.FLASH_TIME);
					ColorMatrix color = new ColorMatrix(
							new float[] {
									1 - fr, 0, 0, fr, 0,
									0, 1 - fr, 0, fr, 0,
									0, 0, 1 - fr, fr, 0,
									0, 0, 0, 1, 0});
					paint.setColorFilter(new ColorMatrixColorFilter(color));
				} else {
					// Reset the colour
					paint.setColorFilter(null);
				}
			}
			
			// Draw the base icon
			bmp = game.getImageContainer().getTile(type[i].ordinal());
			canvas.scale((float)getHeight() / bmp.getHeight(), (float)getHeight() / bmp.getHeight());
			if (count[i] == 0) {
				// An empty resource draws its tile at about quarter opacity; alpha is reset right
				// after because the paint is shared.
				paint.setAlpha(0x3f);
			}
			canvas.drawBitmap(bmp, 0, 0, paint);
			paint.setAlpha(0xff);
			canvas.translate(bmp.getWidth(), 0);
			canvas.scale((float)bmp.getHeight() / blank.getHeight(), (float)bmp.getHeight() / blank.getHeight());
			
			// Draw the indicators (filled up to the count, blank up to the max)
			for (int k = 0; k < max[i]; k++) {
				if (k < count[i])
					bmp = icon[i];
				else {
					bmp = blank;
					if (mod) {
						// Blank slots skip the flash; the filter stays off for the rest of this
						// resource and is recomputed for the next.
						paint.setColorFilter(null);
					}
				}
				canvas.drawBitmap(bmp, 0, 0, paint);
				canvas.translate(bmp.getWidth(), 0);
			}
			// Undoes the accumulated scale of view height over blank height so the 4% gap is in
			// plain pixels.
			canvas.scale((float)blank.getHeight() / getHeight(), (float)blank.getHeight() / getHeight());
			canvas.translate(getWidth() * 0.04f, 0);
		}
		
		// Check if we need to update the drawing
		if (mod) {
			paint.setColorFilter(null);
			// Redraws about 20 ms before each low-FPS frame, e.g. every 80 ms at 10 fps, clamped
			// at zero.
			postInvalidateDelayed(Math.max(0, (1000 / game.getTargetLowFPS()) - 20));
		}
		
		// Finish drawing
		canvas.restore();
		indraw = false;
		
		if (isdestroy) destroy();
	}
	
	// ** Size stuff ** //
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int pwidth = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(pwidth, (int)(pwidth * RESOURCE_HEIGHT));
	}
}
