/*
 * Ranged enemy state machine that walks, idles until the hero is near, then fires an arrow for an
 * Archer or a bullet for any other subclass at the hero with its hit power. refresh ends in
 * rangedRefresh instead of the base refresh.
 */
package com.calnozo.puzzleninja.units;

import com.calnozo.puzzleninja.battle.BattleModel;
import com.calnozo.puzzleninja.projectile.ArrowModel;
import com.calnozo.puzzleninja.projectile.BulletModel;
import com.calnozo.puzzleninja.sounds.SoundController;

public abstract class RangedEnemy extends EnemyModel{

	public static final long FIRST_ATTACK_TIME = 300L;

	/**
	 * The cooldown used while not engaged; time_to_swing applies while engaged.
	 */
	private long time_to_throw;
	
	/**
	 * 0 before any attack, 1 during the extra pause before the first shot, 2 afterward.
	 */
	private int firstattack = 0;
	   
	public RangedEnemy(float _speed, int _hit_power, int _hit_points,
			           float initial_x, long _time_to_swing, long _time_to_throw)
	{
		super(_speed, _hit_power, _hit_points, initial_x, _time_to_swing);
		time_to_throw = _time_to_throw;
	}
	
	@Override
	public boolean refresh(long time)
	{
		switch(getState())
		{
		case WALKING:
			x += speed*(time - refresh_time);
			break;
		case LAUNCHING:
			if(getActionTime(time) > LAUNCH_TIME){						
				if(getClass() == Archer.class)
					game.getBattle().addProjectile(new ArrowModel(game, this, game.getBattle().getHero(), time, hit_power));
				else
					game.getBattle().addProjectile(new BulletModel(game, this, game.getBattle().getHero(), time, hit_power));
				game.playSound(SoundController.getSwordSound(this), game.getBattle().getPosition(this)*2 - 1);
				updateState(State.THROWING);
				// The cooldown in IDLE is measured from this shot.
				last_swing_time = time;
			}
			break;
		case THROWING:
			if(getActionTime(time) > THROW_TIME)
				updateState(State.IDLE);
			break;
		case IDLE:
			// Attacks only once the hero is within APPROACH_DISTANCE of this enemy.
			if(getX() - game.getBattle().getHero().getX() < BattleModel.APPROACH_DISTANCE){
				// The engaged cooldown is time_to_swing and the unengaged one is time_to_throw,
				// both counted from last_swing_time.
				if(((time - last_swing_time) > time_to_swing && isEngaged()) || ((time - last_swing_time) > time_to_throw && !isEngaged())){
					if(firstattack == 1){	
						if(getActionTime(time) > FIRST_ATTACK_TIME){
							updateState(State.LAUNCHING);
							firstattack = 2;
						}
					}
					else if(firstattack == 0){
						// Re-entering IDLE restarts the pause that FIRST_ATTACK_TIME then measures
						// before the first launch.
						updateState(State.IDLE);
						firstattack = 1;
					}
					else
						updateState(State.LAUNCHING);
				}
			}
			break;
		case DAMAGED:
			if(getActionTime(time) > DAMAGE_TIME)
				updateState(State.IDLE);
			break;
		case ENGAGING:
			if(getActionTime(time) > ENGAGE_TIME)
				updateState(State.LAUNCHING);
		}
		return rangedRefresh(time);
	}
	
	@Override
	public boolean walk(){ return true; }
}
