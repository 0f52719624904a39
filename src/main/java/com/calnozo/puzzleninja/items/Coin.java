package com.calnozo.puzzleninja.items;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calnozo.puzzleninja.images.Renderable;
import com.calnozo.puzzleninja.match.MatchModel;
import com.calnozo.puzzleninja.position.Vector;
import com.calnozo.puzzleninja.tiles.TileModel;

// this item does nothing more than bounce a little and when another item hits it simply disappears
public class Coin extends ItemModel implements Renderable {

	// domain
	private float y;
	/**
	 * A full bounce cycle takes 700 ms; y goes from BOUNCE_BOTTOM up to BOUNCE_TOP and back.
	 */
	public final static long BOUNCE_TIME=700; // ms
	public final static float BOUNCE_TOP=0.93f; // top of bounce
	public final static float BOUNCE_BOTTOM=1.0f; // bottom of bounce
	/**
	 * Chosen so the bounce lands exactly on BOUNCE_BOTTOM: at x=350 ms, 0.93 +
	 * 350*350*5.7142853e-07 = 0.93 + 0.07 = 1.0.
	 */
	public final static float GRAVITY=5.7142853e-07f;
	public final static float COIN_SIZE=0.06f; // size

	public Coin(float x) {
		super(x);
		// start mid-screen
		y=0.9f;
	}

	/**
	 * Turns y from the battle ground scale into puzzle tile units, so the GOLD match starts where
	 * the coin is drawn on screen.
	 */
	@Override
	public void collect(long gametime) {
		// inserts a coin match into the transit to show the effect of the coin
		// this is required when we need to collect synchronously
		game.getTransit().addMatch(new MatchModel(game,new TileModel(new Vector(game.getBattle().getPosition(this), ((y*game.getBattleView().getGroundHeight()-game.getPuzzleView().getTop()-game.getPuzzleView().getPuzzleTop())/(float) game.getPuzzleView().getPuzzleSize())),TileModel.Type.GOLD)),gametime);
	}

	@Override
	public float getY() {
		return y;
	}


	// gametime is total game time
	@Override
	public void refresh(long gametime) {
		// no movement to refresh
		// we just need to apply the bouncing action to y
		long x=Math.abs((gametime%BOUNCE_TIME)-(BOUNCE_TIME/2L));
		// x runs from 350 down to 0 and back up to 350 over each cycle, so y is a parabola with
		// its top (0.93) at mid-cycle.
		y=BOUNCE_TOP+x*x*GRAVITY;
	}

	@Override
	public void render(Canvas canvas, Paint paint) {
		// The bitmap is drawn centred on x with its bottom edge on the origin, so the canvas must
		// already be translated to the coin's foot.
		canvas.drawBitmap(game.getImageContainer().getCoin(),-game.getImageContainer().getCoin().getWidth()/2,-game.getImageContainer().getCoin().getHeight(), paint);
	}
}
