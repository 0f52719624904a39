/*
 * Advances one side-scrolling battle per frame: the hero fights the enemy at the head of a queue
 * while items, projectiles and floating damage numbers update around him. Units and items carry
 * world X values, and screen positions are measured from the hero, who stays at a fixed screen
 * offset. refresh, called with rising time, moves killed enemies to a stack, chooses whether the
 * hero runs, walks or engages, syncs the on-screen enemies and their types with the battle view,
 * and collects passed items.
 */
package com.calnozo.puzzleninja.battle;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.items.Damage;
import com.calnozo.puzzleninja.items.ItemModel;
import com.calnozo.puzzleninja.projectile.ProjectileModel;
import com.calnozo.puzzleninja.units.Archer;
import com.calnozo.puzzleninja.units.EnemyModel;
import com.calnozo.puzzleninja.units.HeroModel;
import com.calnozo.puzzleninja.units.UnitModel;
import com.calnozo.puzzleninja.views.play.BattleView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

public class BattleModel
{
	protected GameModel game;
	protected HeroModel hero;
	protected Queue<ItemModel> items;
	protected Queue<EnemyModel> enemies;
	/**
	 * Fixed screen offset of the hero; getPosition adds a unit's distance from the hero to it,
	 * e.g. an enemy 0.4 ahead maps to 0.75.
	 */
	protected float hero_position;
	protected Stack<EnemyModel> dead_enemies;
	protected List<ProjectileModel> projectiles;
	protected Queue<EnemyModel> enemies_in_frame;
	protected Queue<Damage> damages;
	/**
	 * Starts far in the past, so time minus this is large before the first kill.
	 */
	protected long last_kill_time;
	
	public static final float VIEW_DISTANCE = 1.3f;
	protected boolean fullclockutil = false;
	
	public static final float START_RUN_DISTANCE = .5f; 
	public static final float STOP_RUN_DISTANCE = .5f;
	public static final float APPROACH_DISTANCE = .55f;
	public static final float STARTING_POSITION = .35f;
	public static final float BACK_VIEW_DISTANCE = .6f;
	
	public BattleModel(GameModel _game, Queue<ItemModel> _items, Queue<EnemyModel> _enemies, HeroModel _hero, long time_remaining, long maximum_time)
	{
		game = _game;
		hero = _hero;
		items = _items;
		enemies = _enemies;
		hero_position = STARTING_POSITION;
		dead_enemies = new Stack<EnemyModel>();
		projectiles = new LinkedList<ProjectileModel>();
		enemies_in_frame = new LinkedList<EnemyModel>();
		damages = new LinkedList<Damage>();
		last_kill_time = -50000;
	}

	public void fullClockUtil()
	{
		fullclockutil = true;
	}
	
	public HeroModel getHero()
	{
		return hero;
	}
	
	public List<ProjectileModel> getProjectiles()
	{
		return projectiles;
	}
	
	public void addProjectile(ProjectileModel _p)
	{
		projectiles.add(_p);
	}
	
	public float getPosition(UnitModel unit)
	{
		return hero_position + unit.getX() - hero.getX();
	}
	
	public float getPosition(ItemModel item)
	{
		return hero_position + item.getX() - hero.getX();
	}
	
	public Queue<EnemyModel> getAliveEnemies()
	{
		return enemies;
	}
	
	public void addEnemyDamage(EnemyModel _e, long time, int points)
	{
		damages.add(new Damage(game,_e.getX() + 0.07f,_e.getHeight() + 0.05f, points,time,false));
	}
	
	public void addHeroDamage(long time, int points)
	{
		damages.add(new Damage(game,hero.getX() - 0.03f,STARTING_POSITION, points,time,true));
	}
	
	public Stack<EnemyModel> getDeadEnemies()
	{
		return dead_enemies;
	}
	
	/**
	 * Builds a new list on each call; the early break assumes items are queued in ascending X,
	 * while damage numbers are appended unfiltered.
	 */
	public List<ItemModel> getItemsInFrame()
	{
		List<ItemModel> list = new LinkedList<ItemModel>();
		for (ItemModel e : items)
		{
			if (e.getX() - hero.getX() < VIEW_DISTANCE)
				list.add(e);
			else
				break;
		}
		for (Damage d : damages)
		{
			list.add(d);
		}
		return list;
	}
	
	public Queue<EnemyModel> getEnemiesInFrame()
	{
		return enemies_in_frame;
	}

	public long getLastKillTime()
	{
		return last_kill_time;
	}

	/**
	 * True when the hero has no shields and one hit from the front enemy would use up his
	 * remaining hit points.
	 */
	public boolean healthCritical()
	{
		if (enemies.size() == 0 || hero.getShields() > 0)
			return false;
		return hero.getHitPointsLeft() <= enemies.peek().getHitPower();
	}
	
	/**
	 * One step looser than healthCritical: with one shield it takes one hit, with none two hits,
	 * e.g. 30 hit points against hit power 20 counts as low but not critical.
	 */
	public boolean healthLow()
	{
		if (enemies.size() == 0 || hero.getShields() > 1)
			return false;
		if (hero.getShields() == 1)
			return hero.getHitPointsLeft() <= enemies.peek().getHitPower();
		return hero.getHitPointsLeft() <= enemies.peek().getHitPower()*2;
	}
	

	/**
	 * @return false if game over, otherwise true
	 */
	public boolean refresh(long time)
	{
		if (!game.isRunning())
		{
			return true;
		}
		else if (time < BattleView.START_ANIMATION_TIME)
		{
			// do intro timing
			game.getClock().waitForStart(time);
			hero.waitForStart(time);
			return true;
		}

		// While the clock waits the hero still refreshes, and a false return from the hero ends
		// the battle.
		if (fullclockutil && time < 45000)
		{
			game.getClock().waitForStart(time);
			if (!hero.refresh(time))
				return false;
		}
		else
		{
			if (game.isWinning())
				game.getClock().waitForStart(time);
			else
				game.getClock().refresh(time);
			if (!hero.refresh(time))
				return false;		
		}
		game.getCombo().refresh(time);

		{
			Iterator<ProjectileModel> piter = projectiles.iterator();
			while (piter.hasNext())
			{
				// A projectile's refresh returns true when it should be dropped; removing through
				// the iterator avoids a concurrent modification error.
				boolean remove = piter.next().refresh(time);
				if (remove)
					piter.remove();
			}
		}
		
		for (ItemModel e : items)
			e.refresh(time);
		
		if (enemies.size() > 0 && !enemies.peek().isAlive())
		{
			dead_enemies.push(enemies.poll());
			// On level -1 the first death does not update last_kill_time.
			if (dead_enemies.size() > 1 || game.getLevel() != -1)
				last_kill_time = time;
		}
		if (dead_enemies.size() > 0)
			dead_enemies.peek().refresh(time);

		for (Damage d : damages)
		{
			d.refresh(time);
		}
		// Only the oldest damage number is checked, so at most one expires per frame and later
		// ones wait behind it.
		if (damages.size() > 0 && damages.peek().isDone())
			damages.poll();

		if (enemies.size() == 0)
		{
			// Game over is reported only once the hero is one unit past the last dead enemy and
			// gameOver accepts it; until then the victory steps below run once, guarded by freeze.
			if (hero.getX() > dead_enemies.peek().getX() + 1 && game.gameOver(true))
				return false;
			if (!game.isFrozen() && !game.isWinning())
			{
				game.freeze();
				hero.runToNext();
				game.setPaintVictory();
				game.getCombo().resetComboCount(time);
				game.getCombo().onVictory();
				game.getBattleView().completeLevel();
			}
			return true;
		}
		
		enemies.peek().refresh(time);
		
		// The front enemy can die during its own refresh, so it is checked again before anything
		// else uses it.
		if (!enemies.peek().isAlive())
		{
			dead_enemies.push(enemies.poll());
			last_kill_time = time;
			if (enemies.size() == 0)
				return true;
		}

		if (!hero.isEngaged())
		{
			// Archers make the hero walk from APPROACH_DISTANCE; otherwise a running hero slows to
			// a walk inside START_RUN_DISTANCE, and an idle or walking hero runs when the enemy is
			// farther than that.
			if (enemies.peek().getClass() == Archer.class && enemies.peek().getX() - hero.getX() < APPROACH_DISTANCE)
				hero.walk();
			else
				if (hero.getState() == UnitModel.State.RUNNING)
				{
					if (enemies.peek().getX() - hero.getX() < START_RUN_DISTANCE)
					{
						hero.walk();
					}
				}
				else if (hero.getState() == UnitModel.State.IDLE || hero.getState() == UnitModel.State.WALKING)
				{
					float future_s_distance = enemies.peek().getX() - hero.getX();
					if (future_s_distance > START_RUN_DISTANCE)
					{
						hero.runToNext();
					}
				}

			// Both sides engage once the gap falls below the enemy's own fight distance; the enemy
			// walks toward the hero only inside APPROACH_DISTANCE and not while damaged.
			if (enemies.peek().getX() - hero.getX() < enemies.peek().getFightDistance())
			{
				hero.engage(enemies.peek());
				enemies.peek().engage(hero);
			}
			else if (enemies.peek().getX() - hero.getX() < APPROACH_DISTANCE && enemies.peek().getState() != UnitModel.State.DAMAGED)
				enemies.peek().walk();

			// At most one enemy leaves the frame per refresh, once the hero is BACK_VIEW_DISTANCE
			// past it.
			if (enemies_in_frame.size() > 0 && hero.getX() - enemies_in_frame.peek().getX() > BACK_VIEW_DISTANCE)
			{
				enemies_in_frame.poll();
			}
			// Types the view shows that no in-frame enemy has are removed; enemies within
			// VIEW_DISTANCE are then added only if the view accepts their type, and the break
			// assumes ascending X.
			for (EnemyModel.Type type : game.getBattleView().getEnemyTypes())
			{
				boolean found = false;
				for (EnemyModel e : enemies_in_frame)
				{
					if (e.getType() == type)
					{
						found = true;
						break;
					}
				}
				if (!found)
					game.getBattleView().removeEnemyType(type);
			}
			for (EnemyModel e : enemies)
			{
				if (e.getX() - hero.getX() < VIEW_DISTANCE)
				{
					if (!enemies_in_frame.contains(e) && game.getBattleView().addEnemyType(e.getType()))
					{						
						enemies_in_frame.add(e);
					}
				}
				else
					break;
			}

			while (!items.isEmpty())
			{
				if (items.peek().getX() > hero.getX())
					break;
				else
				{
					ItemModel item = items.poll();
					item.collect(time);
				}
			}
		}
		return true;
	}

	public float getDistance()
	{
		return hero.getX();
	}

	public float getHeroPosition()
	{
		return hero_position;
	}
}
