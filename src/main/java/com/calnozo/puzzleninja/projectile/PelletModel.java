/*
 * Hero projectile that matches the dagger in motion and look. It flies toward an enemy with
 * positive velocity, shows the spinning shuriken image, deals the stored damage on arrival and
 * earns coins from the base class on each hit.
 */
package com.calnozo.puzzleninja.projectile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.units.EnemyModel;
import com.calnozo.puzzleninja.units.HeroModel;

public class PelletModel extends ProjectileModel
{
	public static final float VELOCITY   = 0.002f;
	public static final float ALTITUDE   = 0.25f;
	public static final float SIZE       = 0.3f;
	public static final long  SPIN_TIME = 200;
	
	private int hit_power;
	
	public PelletModel(GameModel game, HeroModel source, EnemyModel target, long time, int _hit_power)
	{
		super(game, source, target, time);
		hit_power = _hit_power;
	}
	
	public void onReachTarget()
	{
		target.doDamage(hit_power);
	}
	
	public int getHitPower()
	{
		return hit_power;
	}
	
	public float getVelocity()
	{
		return VELOCITY;
	}
	
	public float getPosition()
	{
		// Hero's battle position plus the distance travelled, so it moves out from the hero.
		return source.getGame().getBattle().getHeroPosition() + getX() - source.getX();
	}
	
	public float getAltitude()
	{
		return ALTITUDE;
	}
	
	public float getSize()
	{
		return SIZE;
	}
	
	public void render(Canvas canvas, Paint paint)
	{
		canvas.save();
		
		// Whole degrees from integer division, 360 times elapsed over 200, so 100 elapsed gives a
		// half turn of 180.
		canvas.rotate((360 * (last_time - start_time)) / SPIN_TIME);
		
		Bitmap bmp = game.getImageContainer().getShuriken();
		canvas.drawBitmap(bmp, -(bmp.getWidth() / 2), -(bmp.getHeight() / 2), paint);
		
		canvas.restore();
	}
}
