/*
 * Generates the battle as it goes: whenever fewer than three enemies are queued, each refresh may
 * lay down a run of coins, always appends one randomly chosen enemy further along, and raises the
 * difficulty before the shared battle logic runs. last_pos tracks the world X of the furthest
 * spawned object.
 */
package com.calnozo.puzzleninja.battle;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.items.Coin;
import com.calnozo.puzzleninja.items.ItemModel;
import com.calnozo.puzzleninja.units.Archer;
import com.calnozo.puzzleninja.units.Boss;
import com.calnozo.puzzleninja.units.Brute;
import com.calnozo.puzzleninja.units.EnemyModel;
import com.calnozo.puzzleninja.units.Gunner;
import com.calnozo.puzzleninja.units.HeroModel;
import com.calnozo.puzzleninja.units.LightSamurai;
import com.calnozo.puzzleninja.units.MediumSamurai;
import com.calnozo.puzzleninja.units.Ninjer;

import java.util.Queue;

public class EndlessBattle extends BattleModel
{
	private float last_pos = 1.9f;
	private float difficulty = 1;
	
	public EndlessBattle(GameModel _game, Queue<ItemModel> _items, Queue<EnemyModel> _enemies, HeroModel _hero, long time_remaining, long maximum_time)
	{
		super(_game, _items, _enemies, _hero, time_remaining, maximum_time);
	}
	

	/**
	 * @return false if game over, otherwise true
	 */
	@Override
	public boolean refresh(long time)
	{
		if (enemies.size() < 3)
		{
			if (Math.random() < .3)
			{
				last_pos += .2f;
				// The coin count grows slowly with distance: the first run starts at 2.1 and gives
				// (int)(6 + 1.45) = 7 coins, spaced 0.06 apart.
				int num_coins = ((int)(6 + Math.sqrt(last_pos)));
				for (int i = 0; i < num_coins; i++)
				{
					Coin coin = new Coin(last_pos);
					items.add(coin);
					coin.registerGame(game);
					last_pos += .06f;
				}
			}
			Class<?>[] types = {
					LightSamurai.class,
					MediumSamurai.class,
					Brute.class,
					Archer.class,
					Gunner.class,
					Boss.class,
					Ninjer.class
					};
			try {
				last_pos += .95f;
				// Each enemy class is built through its first declared constructor with position,
				// difficulty and the integer base-10 log of difficulty; if reflection throws, no
				// enemy is added that frame.
				EnemyModel enemy = (EnemyModel) types[(int) (Math.random()*types.length)].getDeclaredConstructors()[0].newInstance(last_pos, difficulty, (int) Math.log10(difficulty));
				enemies.add(enemy);
				enemy.registerGame(game);
			}
			catch(Exception e)
			{
				
			}
			// Difficulty grows by the larger of a hero-power term and pow(9000/d, .1)*d*.04; at d
			// = 1 the second is about 2.49 * 0.04, roughly 0.099, and its growth relative to d
			// shrinks as d rises.
			difficulty = (float) (difficulty + Math.max((hero.getHitPower()+hero.getProjectilePower())*.04f/20,Math.pow(9000/difficulty, .1)*difficulty*.04f));
		}
		return super.refresh(time);
	}

}
