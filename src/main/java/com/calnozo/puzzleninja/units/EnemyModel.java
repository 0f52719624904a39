/*
 * Shared behaviour for enemy units, which walk toward lower x and fight an engaged target through
 * a timed state cycle. Each refresh advances the current state from elapsed times. IDLE waits out
 * the swing cooldown, SWINGING lands the blow, and HITTING recovers. DAMAGED and ENGAGING time out
 * back to IDLE or WALKING. Subclasses supply type, height and fight distance, and the type also
 * picks the portrait drawable. Damage taken is reported to the battle before the base unit applies
 * it, and a successful kill plays a die sound.
 */
package com.calnozo.puzzleninja.units;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.sounds.SoundController;

public abstract class EnemyModel extends UnitModel {
	//walking speed per millisecond
	public static final float DEFAULT_SPEED = 0.00015f;
	public static final float TIME_PROGRESSION = 0.1f;
 
	/**
	 * Minimum gap in ms between the previous blow and the next swing, compared against
	 * last_swing_time while IDLE.
	 */
	protected long time_to_swing;
	protected long last_swing_time;
	
	public static final long STEP_TIME = 800L;
	public static final long SWING_TIME = 300L;
	public static final long LAUNCH_TIME = 500L;
	public static final long HIT_TIME = 600L;
	public static final long DIE_TIME = 1000L;
	public static final long IDLE_TIME = 1000L;
	public static final long ENGAGE_TIME = 2500L;
	public static final long THROW_TIME = 1000L;
	public static final long BREATH_TIME = 1000L;
	public static final long DAMAGE_TIME = 1000L;

	public static enum Type {
		LIGHT_SAMURAI_1, LIGHT_SAMURAI_2, LIGHT_SAMURAI_3, LIGHT_SAMURAI_4,
		MEDIUM_SAMURAI_1, MEDIUM_SAMURAI_2, MEDIUM_SAMURAI_3, MEDIUM_SAMURAI_4, 
		BRUTE_1, BRUTE_2, BRUTE_3, BRUTE_4,
		ARCHER_1, ARCHER_2, ARCHER_3, ARCHER_4,
		GUNNER_1, GUNNER_2, GUNNER_3, GUNNER_4,
		BOSS_1, BOSS_2, BOSS_3, BOSS_4,
		NINJER_1, NINJER_2, NINJER_3, NINJER_4
		};
		
	public EnemyModel(float _speed, int _hit_power,
			int _hit_points, float initial_x, long _time_to_swing) {
		// The speed is passed on negated so walking decreases x; with DEFAULT_SPEED, 1000 ms of
		// walking moves x by -0.15.
		super(-_speed, _hit_power, _hit_points, initial_x);
		time_to_swing = _time_to_swing;
		// Starting at zero lets the first swing begin once the clock passes time_to_swing,
		// provided a target is engaged.
		last_swing_time = 0;
		updateState(UnitModel.State.IDLE);
		
	}

	public abstract Type getType();
	public abstract float getHeight();
	public abstract float getFightDistance();
	
	/**
	 * LIGHT_SAMURAI_1 has no case of its own and reaches the default, which returns its
	 * enemy1_color1 drawable.
	 */
	public int getPortrait() {
		switch (getType()) {
			case LIGHT_SAMURAI_2:   return R.drawable.enemy1_color2;
			case LIGHT_SAMURAI_3:   return R.drawable.enemy1_color3;
			case LIGHT_SAMURAI_4:   return R.drawable.enemy1_color4;

			case MEDIUM_SAMURAI_1:  return R.drawable.enemy2_color1;
			case MEDIUM_SAMURAI_2:  return R.drawable.enemy2_color2;
			case MEDIUM_SAMURAI_3:  return R.drawable.enemy2_color3;
			case MEDIUM_SAMURAI_4:  return R.drawable.enemy2_color4;

			case BRUTE_1:           return R.drawable.enemy3_color1;
			case BRUTE_2:           return R.drawable.enemy3_color2;
			case BRUTE_3:           return R.drawable.enemy3_color3;
			case BRUTE_4:           return R.drawable.enemy3_color4;

			case ARCHER_1:          return R.drawable.enemy4_color1;
			case ARCHER_2:          return R.drawable.enemy4_color2;
			case ARCHER_3:          return R.drawable.enemy4_color3;
			case ARCHER_4:          return R.drawable.enemy4_color4;

			case GUNNER_1:          return R.drawable.enemy5_color1;
			case GUNNER_2:          return R.drawable.enemy5_color2;
			case GUNNER_3:          return R.drawable.enemy5_color3;
			case GUNNER_4:          return R.drawable.enemy5_color4;

			case BOSS_1:            return R.drawable.enemy6_color1;
			case BOSS_2:            return R.drawable.enemy6_color2;
			case BOSS_3:            return R.drawable.enemy6_color3;
			case BOSS_4:            return R.drawable.enemy6_color4;

			case NINJER_1:          return R.drawable.enemy7_color1;
			case NINJER_2:          return R.drawable.enemy7_color2;
			case NINJER_3:          return R.drawable.enemy7_color3;
			case NINJER_4:          return R.drawable.enemy7_color4;

			default:
				return R.drawable.enemy1_color1;
		}
	}
	@Override
	public boolean refresh(long time) {
		switch (getState()) {
			case WALKING:
					//update position
					x += speed * (time - refresh_time);
					break;
			case SWINGING:
				// The blow lands only once the swing has lasted more than SWING_TIME ms since it
				// began in IDLE.
				if (getActionTime(time) > SWING_TIME) {
					//do damage
					if (((HeroModel) getTarget()).getShields() == 0) {
						//play sword sound unless the hero is shielded
						game.playSound(SoundController.getSwordSound(this), game.getBattle().getPosition(this) * 2.f - 1.0f);
					}
					if (getTarget().doDamage(hit_power)) {
						//target is dead
						disengage();
					}
					// A DEAD state is left untouched; any other state moves into the HITTING
					// recovery.
					if (getState() != UnitModel.State.DEAD) {
						updateState(UnitModel.State.HITTING);
					}
					// The cooldown for the next swing counts from when the blow lands, not from
					// when the swing started.
					last_swing_time = time;
				}
				break;
			case HITTING:
				if (getActionTime(time) > SWING_TIME) {
					updateState(UnitModel.State.IDLE);
				}
				break;
			case IDLE:
				// A swing needs both the elapsed cooldown and an engaged target, and the target is
				// alerted as the swing starts.
				if (time - last_swing_time > time_to_swing && isEngaged()) {
					updateState(UnitModel.State.SWINGING);
					getTarget().alertForAttack();
				}
				break;
			case DAMAGED:
				if (getActionTime(time) > DAMAGE_TIME) {
					//recovered from damage
					if (isEngaged()) {
						updateState(State.IDLE);
					} else {
						updateState(UnitModel.State.WALKING);
					}
				}
				break;
			case ENGAGING:
				if (getActionTime(time) > ENGAGE_TIME) {
					//time out
					updateState(UnitModel.State.IDLE);
				}
				break;
		}
		
		// The base refresh runs after the state step and supplies the return value.
		return super.refresh(time);
	}

	@Override
	public boolean kill() {
		// The die sound plays only when the base kill reports success, and that same result is
		// returned.
		if (super.kill()) {
			//play die sound
			game.playSound(SoundController.getDieSound(this), game.getBattle().getHeroPosition());
			
			return true;
		}
		return false;
	}
	
	@Override
	public boolean doDamage(int hit_value) {
		// The battle logs the hit with the last refresh time before the base unit applies it.
		game.getBattle().addEnemyDamage(this, refresh_time, hit_value);
		return super.doDamage(hit_value);
	}
}
