/*
 * Runs a battle as a scripted tutorial. It repeats the base frame update, but also stops the clock
 * while the puzzle view holds a tutorial freeze, and it replaces automatic hero movement with a
 * switch on the game's tutorial state. Each state waits for a condition, such as distance, health,
 * shields or time on the battle view's tutorial timer, then shows or hides a message and advances
 * through incrementTutorial. Engagement, on-screen enemy tracking and item collection follow the
 * base class, without the enemy's approach walk.
 */
package com.calnozo.puzzleninja.battle;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.items.Damage;
import com.calnozo.puzzleninja.items.ItemModel;
import com.calnozo.puzzleninja.projectile.ProjectileModel;
import com.calnozo.puzzleninja.units.EnemyModel;
import com.calnozo.puzzleninja.units.HeroModel;
import com.calnozo.puzzleninja.units.UnitModel;
import com.calnozo.puzzleninja.views.play.BattleView;

import java.util.Iterator;
import java.util.Queue;

public class TutorialBattle extends BattleModel
{
	public TutorialBattle(GameModel _game, Queue<ItemModel> _items, Queue<EnemyModel> _enemies, HeroModel _hero, long time_remaining, long maximum_time)
	{
		super(_game, _items, _enemies, _hero, time_remaining, maximum_time);
	}
	

	/**
	 * @return false if game over, otherwise true
	 */
	@Override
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

		// Unlike the base class, fullClockUtil has no effect here; the clock waits whenever the
		// game is winning or the tutorial freezes the puzzle.
		if (game.isWinning())
			game.getClock().waitForStart(time);
		else if (game.getPuzzleView().tutorialFreeze())
			game.getClock().waitForStart(time);
		else
			game.getClock().refresh(time);
		if (!hero.refresh(time))
			return false;		
		game.getCombo().refresh(time);

		{
			Iterator<ProjectileModel> piter = projectiles.iterator();
			while (piter.hasNext())
			{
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
			if (dead_enemies.size() > 1 || game.getLevel() != -1)
				last_kill_time = time;
		}
		if (dead_enemies.size() > 0)
			dead_enemies.peek().refresh(time);

		for (Damage d : damages)
		{
			d.refresh(time);
		}
		if (damages.size() > 0 && damages.peek().isDone())
			damages.poll();

		if (enemies.size() == 0)
		{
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
		
		if (!enemies.peek().isAlive())
		{
			dead_enemies.push(enemies.poll());
			last_kill_time = time;
			if (enemies.size() == 0)
				return true;
		}

		// proceed through tutorial
		switch (game.getTutorialState())
		{
			case 0:
				// State 0 brings the hero in: he runs while far, walks inside APPROACH_DISTANCE,
				// then halts inside START_RUN_DISTANCE and shows the next message.
				if (hero.getState() != UnitModel.State.RUNNING && enemies.peek().getX() - hero.getX() > APPROACH_DISTANCE)
				{
					hero.runToNext();
				}
				if (hero.getState() == UnitModel.State.RUNNING)
				{
					if (enemies.peek().getX() - hero.getX() < APPROACH_DISTANCE)
					{
						hero.walk();
					}
				}
				else
				if (hero.getState() == UnitModel.State.WALKING && enemies.peek().getX() - hero.getX() < START_RUN_DISTANCE)
				{
					hero.halt();
					game.getBattleView().resetTutorialFlag();
					game.getBattleView().changeTutorialMessage(true);
					game.getPuzzleView().invalidate();
				}
				break;
			case 3:
				// The message is shown while the hero is engaged and hidden otherwise; this branch
				// never calls incrementTutorial.
				if (hero.isEngaged())
				{
					if (!game.getBattleView().tutorialLoaded())
					{
						game.getBattleView().changeTutorialMessage(true);
						game.getPuzzleView().invalidate();
					}
				}
				else
				{
					if (game.getBattleView().tutorialLoaded())
					{
						game.getBattleView().changeTutorialMessage(false);
					}
				}
				break;
			case 6:
				// Waits for the hero to be back at full hit points, then hides the message and,
				// after 1000 ms on the tutorial timer, triggers the scripted attack; if he is not
				// healed by 2000 ms, the message is shown again.
				if (hero.getHitPointsLeft() == hero.getHitPoints())
				{
					if (game.getBattleView().tutorialLoaded())
						game.getBattleView().changeTutorialMessage(false);
					if (game.getBattleView().getTutorialTime() > 1000)
						game.tutorialAttack();
				}
				else if (!game.getBattleView().tutorialLoaded() && game.getBattleView().getTutorialTime() > 2000)
				{
					game.getBattleView().changeTutorialMessage(true);
					game.getPuzzleView().invalidate();					
				}
				break;
			case 9:
				// Same pattern as state 6, but keyed on the hero holding exactly one shield.
				if (hero.getShields() == 1)
				{
					if (game.getBattleView().tutorialLoaded())
						game.getBattleView().changeTutorialMessage(false);
					if (game.getBattleView().getTutorialTime() > 1000)
						game.tutorialAttack();
				}			
				else if (!game.getBattleView().tutorialLoaded() && game.getBattleView().getTutorialTime() > 2000)
				{
					game.getBattleView().changeTutorialMessage(true);
					game.getPuzzleView().invalidate();					
				}
				break;
			case 15:
				break;
			case 18:
				// States 18 and 22 hide the message, reset the tutorial flag and advance in the
				// same frame.
				game.getBattleView().changeTutorialMessage(false);
				game.getBattleView().resetTutorialFlag();
				game.incrementTutorial();
				break;
			case 19:
				// The enemy is pinned 2 units ahead of the hero only once 1500 ms have passed, and
				// again on every frame after that.
				if (game.getBattleView().getTutorialTime() > 1500)
				{
					game.getBattleView().changeTutorialMessage(true);
					game.getPuzzleView().invalidate();					
					enemies.peek().relocate(hero.getX()+2);
				}
				break;
			case 22:
				game.getBattleView().changeTutorialMessage(false);
				game.getBattleView().resetTutorialFlag();
				game.incrementTutorial();
				break;
			// Shows the message every frame and never advances from this switch.
			case 12:
				game.getBattleView().changeTutorialMessage(true);
				break;
			case 23:
				if (game.getBattleView().getTutorialTime() > 1000)
				{
					game.getBattleView().changeTutorialMessage(true);
					game.getBattleView().resetTutorialFlag();
					game.incrementTutorial();
				}
				// Repositioning the front enemy every frame holds it a fixed distance ahead while
				// the timed message plays, whether or not the state advanced this frame.
				enemies.peek().relocate(hero.getX()+2);
				break;
			case 24:
				if (game.getBattleView().getTutorialTime() > 8000)
				{
					game.getBattleView().changeTutorialMessage(true);
					game.getBattleView().resetTutorialFlag();
					game.incrementTutorial();
				}
				enemies.peek().relocate(hero.getX()+2);
				break;
			case 25:
				if (game.getBattleView().getTutorialTime() > 8000)
				{
					game.getBattleView().changeTutorialMessage(true);
					game.getBattleView().resetTutorialFlag();
					game.incrementTutorial();
				}
				// The last timed state holds the enemy closer, 1.5 units ahead.
				enemies.peek().relocate(hero.getX()+1.5f);
				break;
			case 1:
			case 2:
			case 4:
			case 5:
			case 7:
			case 8:
			case 10:
			case 11:
			case 13:
			case 14:
			case 16:
			case 17:
			case 20:
			case 21:
			case 26:
			case 27:
			// Every other state, listed or not, advances when a running hero comes within
			// START_RUN_DISTANCE: he slows to a walk and the message is hidden.
			default: // while running
				if (hero.getState() == UnitModel.State.RUNNING)
				{
					if (enemies.peek().getX() - hero.getX() < START_RUN_DISTANCE)
					{
						hero.walk();
						game.getBattleView().changeTutorialMessage(false);
						game.incrementTutorial();
					}
				}
				break;
		}
		
		if (!hero.isEngaged())
		{
			// Hero and enemy engage at fight distance as in the base class, but no enemy approach
			// walk is triggered here.
			if (enemies.peek().getX() - hero.getX() < enemies.peek().getFightDistance())
			{
				hero.engage(enemies.peek());
				enemies.peek().engage(hero);
			}

			if (enemies_in_frame.size() > 0 && hero.getX() - enemies_in_frame.peek().getX() > BACK_VIEW_DISTANCE)
			{
				enemies_in_frame.poll();
			}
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
}
