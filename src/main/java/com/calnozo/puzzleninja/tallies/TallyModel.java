/*
 * Base coin counter tied to a game; subclasses override addCoins to scale amounts or refresh
 * views, and negative amounts simply subtract.
 */
package com.calnozo.puzzleninja.tallies;

import com.calnozo.puzzleninja.game.GameModel;

public class TallyModel {

	protected GameModel game;
	
	private int coins;
	
	public TallyModel(GameModel _game, int _coins) {
		game = _game;
		coins = _coins;
	}
	
	public void addCoins(int extra_coins) {
		coins += extra_coins;
	}
	
	public int getCoins() {
		return coins;
	}
	
}
