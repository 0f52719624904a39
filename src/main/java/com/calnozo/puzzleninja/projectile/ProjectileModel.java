/*
 * Base for projectiles that travel from source to target along x. The constructor starts x at the
 * source's x. Each refresh advances x by velocity times elapsed time. The first refresh that
 * carries x past the target alerts it, plays an attack sound, awards coins for positive-velocity
 * shots and calls the subclass's onReachTarget. It then returns true, so the caller can drop the
 * projectile.
 */
package com.calnozo.puzzleninja.projectile;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.images.Renderable;
import com.calnozo.puzzleninja.sounds.SoundController;
import com.calnozo.puzzleninja.units.UnitModel;

public abstract class ProjectileModel implements Renderable
{
	protected GameModel game;
	protected UnitModel source;
	protected UnitModel target;
	protected long last_time;
	protected long start_time;
	private float x;
	
	public ProjectileModel(GameModel _game, UnitModel _source, UnitModel _target, long time)
	{
		game = _game;
		source = _source;
		target = _target;
		last_time = time;
		start_time = time;
		x = source.getX();
	}
	
	public boolean refresh(long time)
	{
		// Velocity 0.002 over 100 elapsed moves x by 0.2. Multiplying the gap by velocity's sign
		// makes the test work in both directions. A zero velocity yields NaN, so the projectile
		// never hits.
		x += getVelocity() * (time - last_time);
		last_time = time;
		// Target is reached once the projectile has passed it in its direction of travel
		if(((x - target.getX()) * getVelocity() / Math.abs(getVelocity())) > 0)
		{
			target.alertForAttack();
			// Passes 2p-1 for the target's battle position p, so 0.25 gives -0.5.
			game.playSound(SoundController.getAttackSound(game.getBattle().getHero()), 2 * game.getBattle().getPosition(target) - 1);
			if(getVelocity() > 0)
			{
				// Coins scale with the combo relative to the hits needed to kill the target
				int combo = game.getCombo().incrementComboCount(time);
				// Adding 0.99999 then truncating rounds hits-to-kill up. With 10 hit points and
				// power 4, that gives 3 hits. Combo 3 and 10 points left then give
				// 5000*sqrt(3/3)*4/10 = 2000 coins.
				game.getScore().addCoins
						((int)((5000.0 * 
						  Math.sqrt((float)combo / ((int)(0.99999f + (float)target.getHitPoints() / getHitPower())))
						  * Math.min(getHitPower(), target.getHitPointsLeft()))
						/ target.getHitPoints()));
			}
			// Damage comes after the coin formula, which therefore reads the target's remaining
			// hit points from before this hit.
			onReachTarget();
			return true;
		}
		return false;
	}
	
	public abstract void onReachTarget();
	public abstract int getHitPower();
	public abstract float getVelocity();
	public abstract float getPosition();
	public abstract float getAltitude();
	public abstract float getSize();
	
	public float getX()
	{
		return x;
	}
	
	public abstract void render(Canvas canvas, Paint paint);
}
