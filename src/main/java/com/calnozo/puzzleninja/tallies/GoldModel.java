/*
 * Tally of gold coins that redraws the game's gold view whenever coins are added.
 */
package com.calnozo.puzzleninja.tallies;

import com.calnozo.puzzleninja.game.GameModel;

public class GoldModel extends TallyModel {
	
	public GoldModel(GameModel _game, int _coins) {
		super(_game, _coins);
	}
	
	
	@Override
	public void addCoins(int extra_coins) {
		super.addCoins(extra_coins);
		game.getGoldView().invalidate();
	}

}
