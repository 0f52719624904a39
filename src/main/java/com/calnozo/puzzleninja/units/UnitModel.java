/*
 * Base state for a combat unit: speed, hit power, hit points, position, a State and a target.
 * refresh and rangedRefresh ease the displayed health toward the real fraction of points left.
 * doDamage lowers points and calls kill at zero; kill marks the unit DEAD, drains what is left and
 * plays a die sound panned by battle position. updateState restarts the action clock that
 * getActionTime measures, except when entering HITTING or THROWING.
 */
package com.calnozo.puzzleninja.units;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.sounds.SoundController;

public abstract class UnitModel {
	public enum State { WALKING, SWINGING, HITTING, LAUNCHING, THROWING, IDLE, 
						DEAD, DAMAGED, BLOCKING, RUNNING, ENGAGING };
	protected float speed;
	protected int hit_power;
	protected int hit_points;
	protected int points_left;
	protected float x;
	protected long refresh_time;
	protected GameModel game;
	private State state;
	private UnitModel target;
	private long action_time;
	private float last_health;
	private boolean engaged;
	
	/**
	 * Easing rate of the shown health per unit of time passed to refresh.
	 */
	public static float HEALTH_SPEED = 0.001f;
	
	public UnitModel(float _speed, int _hit_power, int _hit_points, float initial_x) {
		this.speed = _speed;
		this.hit_power = _hit_power;
		this.hit_points = _hit_points;
		this.points_left = this.hit_points;
		this.x = initial_x;
		this.refresh_time = 0;
		this.action_time = 0;
		this.last_health = 0;
		this.engaged = false;
	}
	
	/**
	 * Moves last_health toward the real fraction by at most HEALTH_SPEED times the elapsed time,
	 * never overshooting; e.g. real 0.5, shown 1.0, 100 elapsed gives 0.9.
	 */
	public boolean refresh(long time) {
		final float health = (float)this.points_left / (float)this.hit_points;
		if (health > this.last_health) {
			this.last_health = Math.min(health, this.last_health + 
								HEALTH_SPEED * (time - this.refresh_time));
		} else {
			this.last_health = Math.max(health, this.last_health - 
					HEALTH_SPEED * (time - this.refresh_time));
		}
		
		this.refresh_time = time;
		
		return true;
	}
	
	/**
	 * Applies the same health easing as refresh.
	 */
	public boolean rangedRefresh(long time) {
		final float health = (float)this.points_left / (float)this.hit_points;
		if (health > this.last_health) {
			this.last_health = Math.min(health, this.last_health + 
								HEALTH_SPEED * (time - this.refresh_time));
		} else {
			this.last_health = Math.max(health, this.last_health - 
					HEALTH_SPEED * (time - this.refresh_time));
		}
		
		this.refresh_time = time;
		
		return true;
	}
	
	public GameModel getGame() {
		return this.game;
	}
	
	public State getState() {
		return this.state;
	}
	
	/**
	 * Positions this unit at fight distance from the target, on the side opposite its direction of
	 * travel. A positive speed uses the target's fight distance, otherwise this unit's own; e.g.
	 * target x 10, distance 2, positive speed gives x 8.0001.
	 */
	public void engage(final UnitModel _target) {
		if (this.getState() != State.DEAD) {
			this.target = _target;
			if (this.state != State.ENGAGING) {
				this.updateState(State.ENGAGING);
			}
			this.engaged = true;
			float dist;
			if (this.speed > 0) {
				dist = ((EnemyModel)this.target).getFightDistance();
			} else {
				dist = ((EnemyModel)this).getFightDistance();
			}
			this.x = this.target.getX() - (dist - 0.0001f) * this.speed / Math.abs(this.speed);
		}
	}

	public boolean isEngaged() {
		return this.engaged;
	}
	
	public void alertForAttack() {
		if (this.getState() != State.DEAD) {
			this.updateState(State.DAMAGED);
		}
	}
	
	protected void disengage() {
		this.engaged = false;
	}
	
	public UnitModel getTarget() {
		return this.target;
	}
	
	public float getHealth() {
		return this.last_health;
	}
	
	public void registerGame(GameModel _game) {
		this.game = _game;
	}
	
	/**
	 * HITTING and THROWING keep the previous action_time, so the clock keeps running from the
	 * state before them.
	 */
	protected void updateState(State _state) {
		this.state = _state;
		if (this.state != State.HITTING &&
			this.state != State.THROWING) {
			this.action_time = this.refresh_time;
		}
	}
	
	public int getHitPower() {
		return this.hit_power;
	}
	
	public int getHitPoints() {
		return this.hit_points;
	}
	
	public int getHitPointsLeft() {
		return this.points_left;
	}
	
	/**
	 * The DEAD check makes kill run once; setting DEAD before doDamage makes the nested kill
	 * inside doDamage return false.
	 */
	public boolean kill() {
		if (this.getState() == State.DEAD) {
			return false;
		} else {
			this.updateState(State.DEAD);
			if (this.points_left > 0) {
				this.doDamage(this.points_left);
			}
			
			// 2p - 1 maps a position of 0, 0.5 and 1 to pans -1, 0 and 1.
			this.game.playSound(SoundController.getDieSound(this), 
					2.0f * this.game.getBattle().getPosition(this) - 1.0f);

			return true;
		}
	}
	
	/**
	 * Clamps points at zero and reports true whenever they end at zero or below.
	 */
	public boolean doDamage(int hit_value) {
		boolean killed = false;

		this.points_left -= hit_value;
		if (this.points_left <= 0) {
			this.points_left = 0;
			this.kill();
			killed = true;
		}
		
		return killed;
	}
	
	public long getActionTime(long time) {
		return time - this.action_time;
	}
	
	public boolean isAlive() {
		return this.state != State.DEAD;
	}
	
	public void halt() {
		if (this.state == State.WALKING ||
			this.state == State.RUNNING) {
			this.updateState(State.IDLE);
		}
	}
	
	public boolean walk() {
		if (this.state == State.RUNNING || this.state == State.IDLE) {
			this.updateState(State.WALKING);
			return true;
		}
		
		return false;
	}
	
	public void relocate(float _x) {
		this.x = _x;
	}
	
	public float getX() {
		return this.x;
	}
}
