package com.calnozo.puzzleninja.items;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.images.Renderable;

import java.util.LinkedList;
import java.util.Queue;

// this class represents an item thrown out onto the playing field
public abstract class ItemModel implements Renderable {
	
	// domain
	protected float x;
	
	// game reference
	protected GameModel game;
	/**
	 * Must be called before refresh, render or collect, which all go through game.
	 */
	public void registerGame(GameModel g) {
		game=g;
	}
	
	// constructor
	public ItemModel(float x) {
		this.x=x;
	}
	
	public float getX() {
		return x;
	}
	
	// abstract functions
	public abstract void refresh(long gametime);
	public abstract float getY();
	public abstract void collect(long gametime);
	
	
	/**
	 * creates a level of ItemModels (informs the LevelModel)
	 * 
	 * @param levelnum level number to generate
	 */
	public static Queue<ItemModel> getLevel(int levelnum) {
		
		// this function will return a queue of items for that level
        // stored in a queue ready for submission to a moving queue
        
        Queue<ItemModel> items = new LinkedList<ItemModel>();
        
        // just coins all over the place
        for (float ic=9.15f;ic<9.5;ic+=Coin.COIN_SIZE) {
        	// generate enough to fill the screen with coins
        	items.add(new Coin(ic));
        }
        
		return items;
	}
}
