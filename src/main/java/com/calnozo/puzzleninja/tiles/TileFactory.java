/*
 * Picks a random tile type by weighted chance. The public method copies the default weights,
 * shifts weight from index 3 to index 5 as battle distance or level grows, and, while the game
 * runs, gives index 0 or 2 the pair's combined weight depending on whether the hero is engaged.
 * The private method then draws an index from cumulative weights.
 */
package com.calnozo.puzzleninja.tiles;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.position.Vector;

public class TileFactory {
	
	/** Largest amount of probability shifted between tile types as distance or level grows. */
	public static final float MAX_TIME_DECREASE = 0.15f;
	
	/** Returns a tile with a random type, and location at the given position. */
	public static TileModel createRandom(Vector position, GameModel game) {
		float[] probs = new float[TileModel.default_probabilities.length];
		for(int i = 0; i < probs.length; i++)
			probs[i] = TileModel.default_probabilities[i];
		
		if (game.getLevel() == -1) {
			// Distance is capped at 100, where the full MAX_TIME_DECREASE moves; e.g. distance 50
			// shifts 0.5*0.15 = 0.075.
			probs[3] -= Math.min(game.getBattle().getDistance() / 100.0f, 1) * MAX_TIME_DECREASE;
			probs[5] += Math.min(game.getBattle().getDistance() / 100.0f, 1) * MAX_TIME_DECREASE;
		} else {
			probs[3] -= game.getLevel() * MAX_TIME_DECREASE / GameModel.MAX_LEVEL;
			probs[5] += game.getLevel() * MAX_TIME_DECREASE / GameModel.MAX_LEVEL;
		}
		if(game.isRunning())
			if(game.getBattle().getHero().isEngaged()) {
				probs[0] += probs[2];
				probs[2] = 0.0f;
			} else {
				probs[2] += probs[0];
				probs[0] = 0.0f;
			}
		return createRandom(position, probs);
	}
	
	private static TileModel createRandom(Vector position, float[] unweighted_probabilities) {
		float total = 0.0f;
		for(int i = 0; i < unweighted_probabilities.length; i++)
			total += unweighted_probabilities[i];
		float cumulative = 0.0f;
		float[] prob = new float[unweighted_probabilities.length];
		for(int i = 0; i < unweighted_probabilities.length; i++) {
			// Normalized running sums, e.g. weights 1 and 3 give 0.25 and 1.0.
			prob[i] = unweighted_probabilities[i] / total + cumulative;
			cumulative = prob[i];
		}
		float rand = (float) Math.random();
		int index = 0;
		while(rand > prob[index]) index++;
		
		// Indexes map to TileModel.Type by ordinal, so the weight order must match the enum's
		// declaration order.
		return new TileModel(position, TileModel.Type.values()[index]);
	}

}
