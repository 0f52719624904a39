/*
 * Enemy projectile that flies toward the hero. The base class moves it with this negative
 * velocity. Once it passes the hero, the base class calls onReachTarget, which alerts the hero and
 * deals the stored damage.
 */
package com.calnozo.puzzleninja.projectile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.units.EnemyModel;
import com.calnozo.puzzleninja.units.HeroModel;

public class ArrowModel extends ProjectileModel
{
	public static final float VELOCITY = -0.002f;
	public static final float ALTITUDE = 0.34f;
	public static final float SIZE = 0.3f;
	
	private int hit_power;
	
	public ArrowModel(GameModel game, EnemyModel source, HeroModel target, long time, int _hit_power)
	{
		super(game, source, target, time);
		hit_power = _hit_power;
	}
	
	public void onReachTarget()
	{
		target.alertForAttack();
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
		// Source's battle position plus the distance travelled, since the base class starts x at
		// the source's x.
		return source.getGame().getBattle().getPosition(source) + getX() - source.getX();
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
		
		Bitmap bmp = game.getImageContainer().getArrow();
		// Negative half-size offsets centre the arrow image on the current origin.
		canvas.drawBitmap(bmp, -(bmp.getWidth() / 2), -(bmp.getHeight() / 2), paint);
		
		canvas.restore();
	}
}
