/*
 * Drives the player's hero as a timed state machine: refresh moves it through walking, running,
 * swinging, hitting, launching, throwing, blocking and damage states by comparing action time with
 * the constants below, then hands off to the base refresh. Swings and projectiles earned elsewhere
 * are banked in swing_count and projectile_count, capped at their maxima, and each time refresh
 * starts an action from the bank it spends one. Incoming hits pass through alertForAttack, which
 * may switch to blocking, and doDamage, which spends shields, pulls shield or health matches from
 * transit to survive a lethal hit, and returns thorn damage.
 */
package com.calnozo.puzzleninja.units;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.battle.BattleModel;
import com.calnozo.puzzleninja.match.MatchModel;
import com.calnozo.puzzleninja.projectile.DaggerModel;
import com.calnozo.puzzleninja.projectile.PelletModel;
import com.calnozo.puzzleninja.projectile.ShurikenModel;
import com.calnozo.puzzleninja.sounds.SoundController;
import com.calnozo.puzzleninja.tiles.TileModel;

import java.util.Queue;

public class HeroModel extends UnitModel{
	
	public static final float SPEED = .00018f,
							   RUN_FACTOR = 2.0f;
	
	public static final long STEP_TIME = 800L,
							 IDLE_TIME = 1000L,
							 SWING_TIME = 300L,
							 LAUNCH_TIME = 300L,
							 HIT_TIME = 600L,
							 THROW_TIME = 600L,
							 DIE_TIME = 1000L,
	                         DAMAGE_TIME = 1000L,	
	                         BREATH_TIME = 1000L,
	                         END_GAME_TIME = 1200L,
	                         ENGAGE_TIME = 2000L;
	
	/**
	 * Set by noDamageUtil and twiceDamageUtil: nodamageutil makes doDamage ignore hits, and
	 * extradamageutil doubles swing and projectile damage. Refresh clears both once time passes
	 * 45000.
	 */
	private boolean nodamageutil = false,
					extradamageutil = false;
	
	/**
	 * Each shield absorbs one whole hit. thorn_damage is dealt back to the front enemy when the
	 * hero survives a hit, and vampire_health is healed on each landed swing.
	 */
	private int shields = 0,
				max_shields,
				swing_count,
				max_swings,
				projectile_count,
				max_projectiles,
				projectile_power,
				health_increment,
				thorn_damage,
				vampire_health;
	
	public HeroModel(int _hit_power, int _projectile_power, int _hit_points, int maximum_swings, int maximum_projectiles, int maximum_shields, int _health_increment, int _thorn_damage, int _vampire_health)
	{
		super(SPEED, _hit_power, _hit_points, 0);
		max_swings = maximum_swings;
		max_projectiles = maximum_projectiles;
		max_shields = maximum_shields;
		swing_count = 0;
		projectile_count = 0;
		projectile_power = _projectile_power;
		health_increment = _health_increment;
		thorn_damage = _thorn_damage;
		vampire_health = _vampire_health;
		updateState(State.IDLE);
	}
	
	public void noDamageUtil(){ nodamageutil = true; }
	
	public void twiceDamageUtil(){ extradamageutil = true; }
	
	public void waitForStart(long time)
	{
		super.refresh(time);
	}
	
	public void shieldsToMax(){ shields = max_shields; }	
	
	public void weaponsToMax(){ swing_count = max_swings; projectile_count = max_projectiles; }
	
	@Override
	public boolean refresh(long time)
	{
		if(time > 45000){
			extradamageutil = false;
			nodamageutil = false;
		}
		
		switch(getState()){
		case WALKING:
			// Moves by speed times the time since refresh_time, so 1000 elapsed at SPEED .00018
			// moves .18. A banked projectile interrupts walking with a launch.
			x += speed*(time - refresh_time);			
			if(projectile_count > 0){
				updateState(State.LAUNCHING);
				projectile_count--;
			}
			
			break;
		case SWINGING:
			// The blow lands only after SWING_TIME. It resets the puzzle's match timer, warns the
			// target and plays sounds before damage is applied.
			if(getActionTime(time) > SWING_TIME){
				game.getPuzzle().softResetMatchTime(time);
				game.getResourceView().invalidate();
				getTarget().alertForAttack();
				game.playSound(SoundController.getSwordSound(this), 2*game.getBattle().getHeroPosition() - 1);
				game.playSound(SoundController.getAttackSound(this), 2*game.getBattle().getHeroPosition() - 1);
				// Damage is normal unless extradamageutil is set, or a 10% roll for hero 1 outside
				// the tutorial doubles it.
				if(!extradamageutil && !(game.getBattleView().getCurrentHero() == 1 &&
						Math.random() < .1 && !game.isTutorial())){
					// Coins are 5000 times the square root of the combo value over the hits needed
					// to kill, times the share of target health removed. For example, combo 1,
					// target 72 points, power 18: hits needed (int)(4+.99999)=4, so 5000*0.5*18/72
					// = 625.
					game.getScore().addCoins((int)(5000*Math.sqrt((float)(game.getCombo().incrementComboCount(time))/(int)((float)getTarget().getHitPoints()/getHitPower()+.99999f))*Math.min(getHitPower(), getTarget().getHitPointsLeft())/getTarget().getHitPoints()));
					// True means the target died, so the hero disengages.
					if(getTarget().doDamage(hit_power)){
						disengage();
					}
				}
				else{
					game.getScore().addCoins((int)(5000*Math.sqrt((float)(game.getCombo().incrementComboCount(time))/(int)((float)getTarget().getHitPoints()/(getHitPower()*2)+.99999f))*Math.min(getHitPower()*2, getTarget().getHitPointsLeft())/getTarget().getHitPoints()));
					if(getTarget().doDamage(hit_power*2)){
						disengage();
					}
				}
				if(vampire_health > 0)
					addHealth(vampire_health);
				updateState(State.HITTING);
			}
			break;
		case HITTING:
			if(getActionTime(time) > HIT_TIME){
				// After the hit animation, the hero chains into another swing only while still
				// engaged with swings banked.
				if(isEngaged()){
					if(swing_count > 0){
						updateState(State.SWINGING);
						swing_count--;
					}
					else
						updateState(State.IDLE);
				}
				else
					updateState(State.IDLE);
			}
			break;
		case LAUNCHING:
			if(getActionTime(time) > LAUNCH_TIME){
				Queue<EnemyModel> eif = game.getBattle().getAliveEnemies();
				// The hero aims only at the first alive enemy and throws only when it is within
				// APPROACH_DISTANCE ahead. Otherwise the spent projectile is returned to the bank
				// and the hero runs toward the enemy.
				if(eif.size() == 0)
					updateState(State.WALKING);
				else if(eif.peek().getX() - getX() < BattleModel.APPROACH_DISTANCE){
					int damage = projectile_power;
					if(extradamageutil)
						damage *= 2;
					// Values 1, 4 and 7 pick shuriken, pellet and dagger. Any other value throws
					// nothing but still enters THROWING.
					switch(game.getProjectile()){
					case 1:
						game.getBattle().addProjectile(new ShurikenModel(game, this, eif.peek(), time, damage));
						break;
					case 4:
						game.getBattle().addProjectile(new PelletModel(game, this, eif.peek(), time, damage));
						break;
					case 7:
						game.getBattle().addProjectile(new DaggerModel(game, this, eif.peek(), time, damage));
						break;
					default:
					}
					updateState(State.THROWING);
					game.getPuzzle().softResetMatchTime(time);
				}
				else{
					projectile_count++;
					updateState(State.RUNNING);
				}				
				game.getResourceView().invalidate();
			}
			break;
		case THROWING:
			if(getActionTime(time) > THROW_TIME){
				game.playSound(R.raw.ninja_shurikenthrow, 2*game.getBattle().getHeroPosition() - 1);
				if(!isEngaged()){
					if(projectile_count > 0){
						updateState(State.LAUNCHING);
						projectile_count--;
					}
					else
						updateState(State.WALKING);
				}
				else
					updateState(State.IDLE);
			}
			break;
		case IDLE:
			// While unengaged, the hero spends banked projectiles first. It walks on after
			// IDLE_TIME, except in the tutorial.
			if(!isEngaged()){
				if(projectile_count > 0){
					updateState(State.LAUNCHING);
					projectile_count--;
				}
				else if(getActionTime(time) > IDLE_TIME && !game.isTutorial())
					updateState(State.WALKING);
			}
			else if(swing_count > 0){
				updateState(State.SWINGING);
				swing_count--;
			}
			break;
		case DEAD:
			if(getActionTime(time) > END_GAME_TIME){
				if(game.gameOver(false))
					return false;
			}
			break;
		case DAMAGED:
		case BLOCKING:
			if(getActionTime(time) > DAMAGE_TIME){
				if(isEngaged())					
					updateState(State.IDLE);
				else
					updateState(State.WALKING);
			}
			break;
		case RUNNING:
			// Runs at twice walking speed. This switch gives RUNNING no timeout; only another
			// state change ends it.
			x += RUN_FACTOR*speed*(time - refresh_time);
			break;
		case ENGAGING:
			if(getActionTime(time) > ENGAGE_TIME)
				updateState(State.IDLE);
			break;
			default:
		}
		return super.refresh(time);
	}	
	
	@Override
	public boolean kill()
	{
		// Death effects and the freeze happen only when the base kill reports that it killed the
		// unit.
		if(super.kill() == true){
			game.playSound(R.raw.ninja_die, 2*game.getBattle().getHeroPosition() - 1);
			game.setPaintDead();
			game.freeze();
			game.getBattleView().updateSatFilter(0);
			return true;
		}
		return false;
	}
	
	public boolean addSwing()
	{
		// If engaged and free to act, a swing starts at once without using the bank. Otherwise one
		// swing is banked, capped at max_swings. Always returns true.
		if(isEngaged() && ((getState() == State.IDLE) || (getState() == State.DAMAGED) ||
				(getState() == State.BLOCKING))){
			updateState(State.SWINGING);
		}
		else swing_count = Math.min(swing_count+1, max_swings);
		game.getResourceView().invalidate();
		return true;
	}
	
	public int getProjectilePower(){ return projectile_power; }	
	
	@Override
	public void alertForAttack()
	{
		// Attacks are ignored while the hero is acting, hitting or dead.
		if(getState() == State.SWINGING || getState() == State.LAUNCHING || getState() == State.THROWING
				|| getState() == State.HITTING || getState() == State.DEAD){}
		else{
			// Hero 2 sometimes gains a shield when attacked without one
			if(getShields()== 0 && game.getBattleView().getCurrentHero() ==2 &&
					Math.random() < .1 && !game.isTutorial()){
				shields++;
			}
			// Shields trigger a block only from idle, walking, damaged or blocking. With shields
			// in RUNNING or ENGAGING, nothing happens.
			if(getShields() > 0){
				if(getState() == State.IDLE || getState() == State.WALKING || getState() == State.DAMAGED || getState() == State.BLOCKING){
					updateState(State.BLOCKING);
					game.playSound(R.raw.ninja_block, 2*game.getBattle().getHeroPosition() - 1);
				}
			}
			else{
				super.alertForAttack();
			}
		}
	}
	
	@Override
	public boolean doDamage(int hit_value)
	{
		// These run before any check, so even an ignored hit breaks the combo.
		game.getHealthView().invalidate();
		game.getCombo().resetComboCount(refresh_time);
		if(nodamageutil || (getState() == State.DEAD))
			return false;
		// A shield absorbs the entire hit, whatever its size.
		if(getShields() > 0){
			game.getResourceView().invalidate();
			--shields;
		}
		else{	
			game.getBattle().addHeroDamage(refresh_time, hit_value);
			// On a lethal hit, the first shield match in transit is consumed and cancels the hit.
			// Health matches are consumed one at a time until health exceeds the hit.
			if(points_left <= hit_value){
				for(MatchModel mm : game.getTransit().getMatches()){
					if(mm.getType() == TileModel.Type.SHIELD){
						mm.removeOne();
						return false;
					}
					else if(mm.getType() == TileModel.Type.HEALTH){
						// For example, 10 left, hit 25, increment 10: the first match brings 20,
						// still lethal, and the second brings 30, which stops the loop.
						while(points_left <= hit_value && mm.removeOne()){
							addHealth();
						}
					}
				}
			}
			if(super.doDamage(hit_value)){
				kill();
				return true;
			}
			else{
				// Thorns strike only the front alive enemy. If that kills it, the hero disengages
				// and idles.
				if(thorn_damage > 0 && game.getBattle().getAliveEnemies().size() > 0){
					EnemyModel em = game.getBattle().getAliveEnemies().peek();
					if(em.doDamage(thorn_damage)){
						disengage();
						updateState(State.IDLE);
					}
				}
			}
		}
		return false;
	}
	
	public int getSwings()
	{
		// A swing in progress still counts toward the displayed total.
		return ((getState() == State.SWINGING) ? (swing_count+1) : swing_count);
	}
	
	public int getProjectiles(){ return ((getState() == State.LAUNCHING) ? (projectile_count+1) : projectile_count); }
					
	public int addHealth(){ return addHealth(health_increment); }	
	
	/**
	 * Heals only a living hero and caps at hit_points, returning the excess. For example, 90 of
	 * 100 plus 25 gives 100 and returns 15. A dead hero gets 0 back.
	 */
	public int addHealth(int points){
		int left_over = 0;
		if(points_left > 0){
			game.getHealthView().invalidate();
			if(points > hit_points - points_left){
				left_over = points - (hit_points - points_left);
				points_left = hit_points;
			}
			else points_left += points;
		}
		return left_over;
	}
	
	public boolean addProjectile()
	{
		// Mirrors addSwing, but launches at once only when not engaged. Always returns true.
		if(!isEngaged() && ((getState() == State.WALKING) || (getState() == State.IDLE) ||
				(getState() == State.DAMAGED) || (getState() == State.BLOCKING))){
			updateState(State.LAUNCHING);
		}
		else projectile_count = Math.min(projectile_count+1, max_projectiles);
		game.getResourceView().invalidate();
		return true;
	}
	
	public void runToNext(){
		// Running is not started from DAMAGED or DEAD.
		if(getState() != State.RUNNING && getState() != State.DAMAGED && getState() != State.DEAD)
			updateState(State.RUNNING);
	}
	
	public int getShields(){ return shields; }
	
	public int getMaxShields(){ return max_shields; }
	
	public int getMaxSwings(){ return max_swings; }
	
	public int getMaxProjectiles(){ return max_projectiles; }
	
	public boolean addShield()
	{
		game.getResourceView().invalidate();
		// Returns false at the cap or when dead. The view is invalidated either way.
		if(shields < max_shields && points_left > 0){
			++shields;
			return true;
		}
		return false;
	}
}
