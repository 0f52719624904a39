package com.calnozo.puzzleninja.match;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.position.Positionable;
import com.calnozo.puzzleninja.position.Vector;
import com.calnozo.puzzleninja.tiles.TileModel;
import com.calnozo.puzzleninja.units.UnitModel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// represents a collection of sticky tiles that have been touched and are effectively stuck together
public class MatchModel implements Positionable, Iterable<TileModel> {
    
    /**
     * Units are per millisecond: moveTo and refresh use time differences in ms.
     */
    public final static float INITIAL_VELOCITY = 0.0007f;
    public final static float GRAVITY = 0.000008f;
    
    // how long the screen shakes after a big match starts moving
    public final static long VIBRATE_TIME=1000;

    // a match model now consists of a single tile model to begin with
    // as tile models come together the are inserted to the match model
	
    // domain
	private List<TileModel> tiles;
    private int quantity;
    private TileModel.Type type;
    private Vector position;
    private Vector velocity;
    
	// game interface
	private GameModel game;
    
    // animation stuff
    private Vector start;
    private long move_start_time;
    private long move_end_time;
    private long action_time;

    // movement variables    
    private Vector destination;
    
    // construct from single tile
    public MatchModel(GameModel game, TileModel tile) {
        this.game=game;
    	tiles=new LinkedList<TileModel>();
    	tiles.add(tile);
        this.type=tile.getType();
        this.quantity=1;
        this.position=tile.getPosition().clone();
        this.start=position.clone();
        this.velocity=new Vector(0,0);
    }
    
    // construct from list of tiles
    public MatchModel(GameModel game, List<TileModel> t) {
        this.game=game;
    	this.tiles=t;
        this.type=tiles.get(0).getType();
        // A list of n tiles has quantity 2^(n-3): 3 tiles give 1, 4 give 2, 5 give 4. With under 3
        // tiles the int cast gives 0.
        this.quantity=(int) Math.pow(2,this.tiles.size()-3);
        this.position=Vector.average(tiles);
        this.start=position.clone();
        this.velocity=new Vector(0,0);
    }
    
    // combine functions
    public void combine(MatchModel mm) {
    	// Adds tiles by reference identity, so a tile already in this match is never counted twice
    	// in quantity.
    	for (TileModel tm : mm) {
    		boolean foundmatch=false;
    		for (TileModel ctm : tiles) {
    			if (tm==ctm) {
    				foundmatch=true;
    				break;
    			}
    		}
    		if (!foundmatch) {
    			tiles.add(tm);
    		}
    	}
        this.quantity=(int) Math.pow(2,this.tiles.size()-3);
        this.position=Vector.average(tiles);
        this.start=position.clone();
    }
	
	// get time since current action applied
	public long getActionTime(long time) {
		return time-action_time;
	}
    
    // takes one from the quantity if any remain
    public boolean removeOne() {
        if (quantity>0) {
        	quantity--;
        	return true;
        }
        return false;
    }
    
    public int getQuantity() {
    	return quantity;
    }
    
    public double getVibration(long time) {
        if (quantity>=4) {
            // Only matches of quantity 4 or more, i.e. 5 or more tiles, shake the screen; the
            // shake fades to 0 over VIBRATE_TIME from the last refresh step.
            return 0.0006f * Math.max(0,VIBRATE_TIME+move_start_time-time)*(quantity-1);
        } else {
            return 0;
        }
    }
    
    public TileModel.Type getType() {
    	return type;
    }
    
    public boolean refresh(long time) {
    	// this watches so we dont move out of it's time
    	if (time>move_end_time) {
    		// Past move_end_time the match stops moving, even if rounding has left it short of the
    		// destination.
    		return false;
    	} else {
    		long dt=time-move_start_time;
    		// The acceleration points toward the destination again each step; dist must be
    		// nonzero, because an exact arrival would divide by zero.
    		Vector move=position.vectorTo(destination);
    		float dist=move.magnitude();
    		position.x+=velocity.x*dt+dt*GRAVITY*0.5f*dt*move.x/dist;
    		velocity.x+=dt*2*GRAVITY*0.5f*move.x/dist;
    		position.y+=velocity.y*dt+dt*GRAVITY*0.5f*dt*move.y/dist;
    		velocity.y+=dt*2*GRAVITY*0.5f*move.y/dist;
    		// Each step integrates only since the last refresh, so dt is the frame delta.
    		move_start_time=time;
    		return true;
    	}
        
    }
    
    public Vector getStart() {
    	return start;
    }
    
    public Vector getPosition() {
        return position;
    }
    
    public Iterator<TileModel> iterator() {
    	return tiles.iterator();
    }
    
    public long moveTo(Vector d, long time) {
    	
    	// sound to play depends on y value and size of this thing
        if (position.y<0) {
        	// usually only a single gold will hit
        	// play the gold sound based on x
        	game.playSound(R.raw.get_gold,2*position.x-1);
        } else if (quantity>=4) {
        	// play the biggest thing
        	game.playSound(R.raw.match5tiles,0);
        } else if (quantity>=2) {
        	// smaller big thing
            game.playSound(R.raw.match4tiles,0);
        }
    	
    	// important for sound so play first
    	if (this.type==TileModel.Type.SHURIKEN) {
	    	// we respond by halting all non halted heroes in the field
    		if (!game.getBattle().getHero().isEngaged() && game.getBattle().getHero().getState()!=UnitModel.State.RUNNING) {
    			// A shuriken match stops the hero unless the hero is engaged or running; this
    			// happens before the move starts.
    			game.getBattle().getHero().halt();
    		}
	    }
    	
        destination=d.clone();
        Vector move=position.vectorTo(destination);
        float d_x = move.x;
        float d_y = move.y;
        float d_r = move.magnitude();
        // The starting speed is INITIAL_VELOCITY, pointing at the destination; a zero-length move
        // gives NaN.
        velocity.x = d_x*INITIAL_VELOCITY/d_r;
        velocity.y = d_y*INITIAL_VELOCITY/d_r;
        move_start_time=time;
        action_time=time;
        // Solves d = v0*t + g*t^2/2 for t under constant acceleration; this assumes the
        // acceleration is g, but refresh applies g/2, so the match is still short of the
        // destination when time runs out.
        move_end_time=move_start_time+(long) ((-INITIAL_VELOCITY+Math.sqrt(INITIAL_VELOCITY*INITIAL_VELOCITY+2*GRAVITY*d_r))/GRAVITY);
        return move_end_time;
    }
}
