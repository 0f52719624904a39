/*
 * Enemy projectile that moves like the arrow but flies lower and is drawn as a dark circle.
 * Reaching the hero alerts it and applies the stored damage.
 */
package com.calnozo.puzzleninja.projectile;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.units.EnemyModel;
import com.calnozo.puzzleninja.units.HeroModel;

public class BulletModel extends ProjectileModel
{
	public static final float VELOCITY = -0.002f;
	public static final float ALTITUDE = 0.2f;
	public static final float SIZE = 0.3f;
	
	private int hit_power;
	
	public BulletModel(GameModel game, EnemyModel source, HeroModel target, long time, int _hit_power)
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
		// Source's battle position shifted by the distance travelled since launch.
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
		
		// Bullet radius is scaled relative to the arrow image
		paint.setColor(0xFF222222);
		// Integer division truncates the radius, so a 100 px wide arrow gives radius 6. The colour
		// set on paint stays after return, because restore resets only canvas state.
		canvas.drawCircle(0, 0, game.getImageContainer().getArrow().getWidth() / 15, paint);
		
		canvas.restore();
	}
}
