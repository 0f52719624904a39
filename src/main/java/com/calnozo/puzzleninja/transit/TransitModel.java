/*
 * Tracks matched tile groups while they move to their destinations and applies their effects on
 * arrival. Adding matches starts their movement, sets the in-transit flag and invalidates the
 * transit view. refresh, called with the current time, steps each match; when one finishes, it
 * grants per-tile effects and any combo bonus, stamps that type's update time and drops the match.
 * Batch-added matches also stay in a second list until their action time passes
 * TransitView.X_TIME, and the flag clears only once both lists are empty.
 */
package com.calnozo.puzzleninja.transit;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.match.MatchModel;
import com.calnozo.puzzleninja.position.Vector;
import com.calnozo.puzzleninja.tiles.TileModel;
import com.calnozo.puzzleninja.views.play.TransitView;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TransitModel {
	
	public static final long FLASH_TIME = 500;
	
	private GameModel game;
	/**
	 * Matches still moving; each is removed in refresh once it arrives.
	 */
	private List<MatchModel> found_matches;
	/**
	 * Only batch-added matches, kept after arrival until their action time exceeds
	 * TransitView.X_TIME.
	 */
	private List<MatchModel> dead_matches;
	private boolean intransit;
	/**
	 * Extra clock time and hero health granted once for each arriving match of quantity 2 or more;
	 * a value of zero or less disables that bonus.
	 */
	private int xtimebonus, xhealthbonus;
	private long[] last_update;
	
	public TransitModel(GameModel _game, int xmtime, int xmhealth) {
		game = _game;
		found_matches = new LinkedList<MatchModel>();
		dead_matches = new LinkedList<MatchModel>();
		intransit = false;
		xtimebonus = xmtime;
		xhealthbonus = xmhealth;
		// Six slots indexed by tile type ordinal, starting FLASH_TIME in the past so that at time
		// 0 each type's elapsed time is already FLASH_TIME.
		last_update = new long[]{-FLASH_TIME, -FLASH_TIME, -FLASH_TIME, -FLASH_TIME, -FLASH_TIME, -FLASH_TIME};
	}
	
	/** Adds matches to the transit (using a call to <code>moveTo</code>). */
	public void addMatches(Collection<MatchModel> matches, long time) {
		found_matches.addAll(matches);
		dead_matches.addAll(matches);
		
		for(MatchModel mm : matches)
			mm.moveTo(new Vector(TileModel.match_dest_x[mm.getType().ordinal()], TileModel.match_dest_y[mm.getType().ordinal()]), time);
		startTransit();
	}
	
	/** Adds a single match to the transit (using a call to <code>moveTo</code>). */
	public void addMatch(MatchModel match, long time) {
		// Unlike addMatches, this does not add the match to dead_matches.
		found_matches.add(match);
		match.moveTo(new Vector(TileModel.match_dest_x[match.getType().ordinal()], TileModel.match_dest_y[match.getType().ordinal()]), time);
		startTransit();
	}
	
	public List<MatchModel> getMatches() {
		return found_matches;
	}
	
	public List<MatchModel> getDead() {
		return dead_matches;
	}
	
	public boolean inTransit() {
		return intransit;
	}
	
	public float getVibration(long time) {
		// Sums each moving match's vibration and returns sqrt(sum*0.02); e.g. a sum of 50 gives
		// 1.0, and no matches gives 0.
		float vib = 0;
		for(MatchModel mm : found_matches)
			vib += mm.getVibration(time);
		return (float)Math.sqrt(vib * 0.02);
	}
	
	public void startTransit() {
		intransit = true;
		game.getTransitView().invalidate();
	}
	
	public long getUpdateTime(int type) {
		return last_update[type];
	}
	
	/** Refreshes all matches in transit and applies the effects of those that have arrived. */
	public void refresh(long time) {
		if(this.intransit) {
			Iterator<MatchModel> miter = found_matches.iterator();
			
			while(miter.hasNext()) {
				MatchModel mm = miter.next();
				// A false result from the match's refresh is treated as arrival.
				if(!mm.refresh(time)) {
					// Check Time and Health
					if(mm.getQuantity() >= 2) {
						if(xtimebonus > 0) game.getClock().addTime(xtimebonus);
						if(xhealthbonus > 0) game.getBattle().getHero().addHealth(xhealthbonus);
					}
					last_update[mm.getType().ordinal()] = time;
					
					// Perform the Action / Increase the Stats
					for(int i = 0; i < mm.getQuantity(); i++)
						switch(mm.getType()) {
						case SWORD:
							game.getBattle().getHero().addSwing();
							break;
						case SHIELD:
							game.getBattle().getHero().addShield();
							break;
						case SHURIKEN:
							game.getBattle().getHero().addProjectile();
							break;
						case TIMEPLUS:
							game.getClock().addTime();
							break;
						case HEALTH:
							game.getBattle().getHero().addHealth();
							break;
						case GOLD:
							game.getGold().addCoins(1);
							break;
						default:
							break;
						} 
					// Removing through the iterator lets the list shrink during the loop without a
					// ConcurrentModificationException.
					miter.remove();
				}
			}
			
			miter = dead_matches.iterator();
			while(miter.hasNext()) {
				MatchModel mm = miter.next();
				if(mm.getActionTime(time) > TransitView.X_TIME)
					miter.remove();
			}
			
			// While either list still holds matches, later refresh calls keep processing.
			if(found_matches.size() == 0 && dead_matches.size() == 0)
				intransit = false;
		}
	}
	
}
