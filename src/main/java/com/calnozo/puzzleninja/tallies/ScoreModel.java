/*
 * Score tally that scales each award by the current level or the leading enemy, then redraws the
 * score view.
 */
package com.calnozo.puzzleninja.tallies;

import com.calnozo.puzzleninja.game.GameModel;

public class ScoreModel extends TallyModel {

	public ScoreModel(GameModel _game, int _coins) {
		super(_game, _coins);
	}

	
	@Override
	public void addCoins(int extra_coins) {
		// Level -1 uses the first alive enemy's hit power; otherwise, at level 0, 100 points adds
		// 100*1/20 = 5.
		if(game.getLevel() == -1)
			super.addCoins((int) (Math.pow(game.getBattle().getAliveEnemies().peek().getHitPower(), 0.1) * extra_coins / 50.0));
		else
			super.addCoins((int)(extra_coins * Math.pow(1.05, game.getLevel()) / 20.0));
		game.getScoreView().invalidate();
	}
	
}
