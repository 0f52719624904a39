/*
 * Draws the match-tile board and, before BattleView.START_ANIMATION_TIME outside the tutorial, a
 * screen for choosing one of five pre-battle utilities. Each onDraw recomputes a square board area
 * from the view size, and the touch handlers use those cached bounds to map presses to circles or
 * tiles. On the board, a press selects a tile and a drag past a threshold swaps it with the
 * neighbour in the drag's main direction. Redraws are paced through an overridden
 * postInvalidateDelayed that keeps a stack of pending redraw times. Because of this, a request
 * that comes later than one already queued is dropped.
 */
package com.calnozo.puzzleninja.views.play;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.animated.AnimatedElement;
import com.calnozo.puzzleninja.animated.AnimatedElement.Animation;
import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.position.Vector;
import com.calnozo.puzzleninja.puzzle.PuzzleModel;
import com.calnozo.puzzleninja.puzzle.PuzzleModel.State;
import com.calnozo.puzzleninja.tiles.TileModel;
import com.calnozo.puzzleninja.units.UnitModel;

import java.util.Stack;

public class PuzzleView extends View {
	
	/**
	 * Reference layout width; element positions and the counter offsets are given in these units
	 * and divided by it.
	 */
	public static final int WIDTH = 1536;
	public static final double TILE_BORDER = 0;
	public static final double MIN_SIDE_BORDER_W = 0.01;
	public static final double MIN_BOTTOM_BORDER_W = 0.01;
	public static final double MIN_MIDDLE_BORDER_W = 0.01;
	public static final long VIBRATE_DURATION = 1000;
	public static final double VIBRATE_OFFSET = 0.01;
	public static final long TILE_APPEAR_TIME = 250;
	public static final long ANIMATE_TIME = 0;
	
	private GameModel game;
	private PuzzleModel puzzle;
	/**
	 * Recomputed on every onDraw and read by the touch handlers; all stay 0 until the first draw.
	 */
	private int puzzle_left, puzzle_top, puzzle_size;
	private long last_time, draw_time;
	private boolean selection_made;
	
	/**
	 * Drag thresholds are getWidth() divided by these with integer division. For a 1080-pixel
	 * view, a move swaps after 90 pixels and a release swaps after 2.
	 */
	public static final int TOUCH_ON_FACTOR = 12, TOUCH_OFF_FACTOR = 500;
	private int select_row, select_col;
	private float select_x, select_y;
	
	protected SharedPreferences shared_pref;
	protected SharedPreferences.Editor pref_editor;
	protected String profile;

	private MainActivity activity;
	
	/**
	 * circlebg, utils and uleft are parallel arrays indexed by utility, while utilselect holds
	 * index+1 and uses 0 for no choice.
	 */
	private AnimatedElement[] circlebg, utils;
	private AnimatedElement selectyour;
	private Bitmap circlebmp, swapbmp, leftbmp;
	private int[] uleft;
	private int utilselect = 0;
	/**
	 * loaded marks that the selection-screen bitmaps exist, and selectionmade marks that a utility
	 * was used. This is distinct from selection_made, which tracks a pressed tile.
	 */
	private boolean loaded = false, selectionmade = false;
	
	/**
	 * Entries are only pushed when earlier than the top, so the top is always the earliest pending
	 * redraw.
	 */
	private Stack<Long> invalidate_times = new Stack<Long>();
	
	public PuzzleView(MainActivity context, GameModel _game) {
		super(context);
		activity = context;

        game = _game;
        game.registerView(this);
		puzzle = game.getPuzzle();
    	selection_made = false;
    	
    	shared_pref = activity.getPreferences(0);
    	pref_editor = shared_pref.edit();
    	profile = shared_pref.getString("current_profile", "default");
    	
    	swapbmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.swaparrow, MainActivity.bfo);
	}
	
	/**
	 * Each utility's remaining charges are read from preferences keyed by profile and utility
	 * number 1 to 5, defaulting to 0.
	 */
	private void loadInitial(float size) {
		circlebmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.selection_circle, MainActivity.bfo);
    	// Positions are fractions of a 1536-unit reference layout, e.g. 768/WIDTH is the horizontal
    	// centre.
    	selectyour = new AnimatedElement(activity, R.drawable.selectutilitytext, 768f/WIDTH, 347f/WIDTH, size, size, Animation.FLY_LEFT, 0);
    	circlebg = new AnimatedElement[] { 
    			new AnimatedElement(circlebmp, 289f/WIDTH, 743f/WIDTH, size, size, Animation.FLY_LEFT, 0),
    			new AnimatedElement(circlebmp, 768f/WIDTH, 743f/WIDTH, size, size, Animation.FLY_BOTTOM, 0),
    			new AnimatedElement(circlebmp, 1247f/WIDTH, 743f/WIDTH, size, size, Animation.FLY_RIGHT, 0),
    			new AnimatedElement(circlebmp, 528f/WIDTH, 1251f/WIDTH, size, size, Animation.FLY_LEFT, 0),
    			new AnimatedElement(circlebmp, 1008f/WIDTH, 1251f/WIDTH, size, size, Animation.FLY_RIGHT, 0),
    		};
    	utils = new AnimatedElement[] { 
    			new AnimatedElement(activity, R.drawable.utility1_battleready_image, 289f/WIDTH, 743f/WIDTH, size, size, Animation.FLY_LEFT, 0),
    			new AnimatedElement(activity, R.drawable.utility2_toughasnails_image, 768f/WIDTH, 743f/WIDTH, size, size, Animation.FLY_BOTTOM, 0),
    			new AnimatedElement(activity, R.drawable.utility3_essenceoftime_image, 1247f/WIDTH, 743f/WIDTH, size, size, Animation.FLY_RIGHT, 0),
    			new AnimatedElement(activity, R.drawable.utility4_criticalstrikes_image, 528f/WIDTH, 1251f/WIDTH, size, size, Animation.FLY_LEFT, 0),
    			new AnimatedElement(activity, R.drawable.utility5_tankstyle_image, 1008f/WIDTH, 1251f/WIDTH, size, size, Animation.FLY_RIGHT, 0),
    		};
    	leftbmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.counterleft, MainActivity.bfo);
    	uleft = new int[5];
    	for(int i=0; i<uleft.length; i++) {
    		uleft[i] = shared_pref.getInt("utility_P" + profile + "_" + (i+1), 0);
    	}
    	loaded = true;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(!game.isDestroyed()) {
			super.onDraw(canvas);
	    	Paint paint = game.getPaint();
	    	
	    	draw_time = game.getTime();
			puzzle.refresh(draw_time);
	    	int wd = this.getWidth(), ht = this.getHeight();
	
	    	// The puzzle is square: the smaller of the width minus side borders and the height minus
	    	// top and bottom borders, all borders being fractions of the width.
	    	puzzle_size = (int)Math.min(wd*(1-2*MIN_SIDE_BORDER_W), ht-(MIN_SIDE_BORDER_W+MIN_BOTTOM_BORDER_W)*wd);
	        puzzle_left = (wd - puzzle_size)/2;
	        puzzle_top = (int)(MIN_SIDE_BORDER_W*wd);
	        
	        // From START_ANIMATION_TIME the selection screen is over; its bitmaps are recycled once
	        // and the board is drawn.
	        if(draw_time >= BattleView.START_ANIMATION_TIME) {
	        	// The loaded flag makes the recycling happen once; loadInitial would only run
	        	// again from the selection branch.
	        	if(loaded) {
	        		selectyour.recycle();
	        		circlebmp.recycle();
	        		leftbmp.recycle();
	        		for(AnimatedElement ae : circlebg) {
	        			ae.recycle();
	        		}
	        		for(AnimatedElement ae : utils) {
	        			ae.recycle();
	        		}
	        		loaded = false;
	        	}
	        	

	        	
				int rows = puzzle.getRows(),
						cols = puzzle.getColumns();
				// This is a half-size: half of one row's share of the board. A 980-pixel board
				// with 8 rows gives 122/2 = 61.
				int tilesz = (int)(puzzle_size*1.0/rows)/2;
				if(draw_time < 5600) {
					// tiles grow in over TILE_APPEAR_TIME
					tilesz = (int)(tilesz*((draw_time - BattleView.START_ANIMATION_TIME)/(float)TILE_APPEAR_TIME));
					// Keeps frames coming while the tiles are still growing.
					this.invalidate();
				}
	
				double totoff = getWidth()*game.getTransit().getVibration(draw_time)/10.0f;
				// Each offset is random in about plus or minus half of totoff, so the board shakes
				// in proportion to the current vibration.
				int xoff = (int)((Math.random() - 0.5)*totoff), yoff = (int)((Math.random() - 0.5)*totoff);
				
				// Read as two tile coordinates {row1, col1, row2, col2} to hint; a first entry of
				// -1 means no hint.
				int flashmatch[] = {-1,-1,-1,-1};
				if(game.isTutorial()) {
					if(this.tutorialFreeze()) {
						paint.setAlpha(100);
					} else {
						if(game.getTutorialState() >= 22 || puzzle.getState() == State.MATCHED || puzzle.getState() == State.ANIMATED)
							flashmatch = new int[] {-1,-1,-1,-1};
						else {
							flashmatch = puzzle.getAvailableMatch();
						}
					}
					// This makes totoff nonzero, so the redraw check below keeps scheduling frames
					// throughout the tutorial.
					totoff = VIBRATE_OFFSET;
				} else {
					// Outside the tutorial, a swap is hinted only when the puzzle reports the
					// player as stuck.
					if(puzzle.isPlayerStuck(draw_time))
						flashmatch = puzzle.getAvailableMatch();
					else
						flashmatch = new int[] {-1,-1,-1,-1};
				}
				
				for(int i=0; i<rows; i++) {
					for(int j=0; j<cols; j++) {
						TileModel tm = puzzle.getTile(i, j);
						
						Vector p = tm.getPosition();
						
						// Until the game runs past the start time, placeholder tiles are drawn,
						// chosen by row modulo 6 rather than by tile type.
						if(game.isRunning() && draw_time > BattleView.START_ANIMATION_TIME) {
							// Only the two hinted tiles match this test. Their alpha follows a
							// triangle wave with a 510 ms period: at t%510 = 100 it is 155, and at
							// 400 it is 145.
							if(flashmatch[0] != -1 && (i == flashmatch[0] || i == flashmatch[2]) && (j == flashmatch[1] || j == flashmatch[3])) {
								paint.setAlpha(Math.abs(255 - (int)(draw_time%(2*255))));
							}
							canvas.drawBitmap(game.getImageContainer().getTile(tm.getType().ordinal()), 
									game.getImageContainer().getTileRect(), 
									new Rect((int) (puzzle_left + puzzle_size*p.x - tilesz + xoff), 
											 (int) (puzzle_top + puzzle_size*p.y - tilesz + yoff), 
											 (int) (puzzle_left + puzzle_size*p.x + tilesz + xoff), 
											 (int) (puzzle_top + puzzle_size*p.y + tilesz + yoff)), paint);
							// Restores full alpha after a flashing tile so the tiles after it draw
							// normally.
							if(flashmatch[0] != -1)
								paint.setAlpha(255);
						} else {
							canvas.drawBitmap(game.getImageContainer().getTile(i%6), 
									game.getImageContainer().getTileRect(), 
									new Rect((int) (puzzle_left + puzzle_size*p.x - tilesz + xoff), 
											 (int) (puzzle_top + puzzle_size*p.y - tilesz + yoff), 
											 (int) (puzzle_left + puzzle_size*p.x + tilesz + xoff), 
											 (int) (puzzle_top + puzzle_size*p.y + tilesz + yoff)), paint);
							
						}
					}
				}
				
				if(flashmatch[0] != -1) {
					paint.setAlpha(Math.abs(255 - (int)(draw_time%(2*255))));
					canvas.save();
					// Moves to the midpoint of the two hinted tiles. For {2,3,2,4}, x =
					// puzzle_left + puzzle_size*8/16, which is the board's horizontal centre.
					canvas.translate(puzzle_left + puzzle_size*(flashmatch[1] + flashmatch[3] + 1)/16, puzzle_top + puzzle_size*(flashmatch[0] + flashmatch[2] + 1)/16);
					// Scales the arrow to 3*tilesz wide, and the rotation turns it vertical when
					// the two hinted tiles are in different rows.
					canvas.scale(3*(float)tilesz/swapbmp.getWidth(), 3*(float)tilesz/swapbmp.getWidth());
					if(flashmatch[0] != flashmatch[2])
						canvas.rotate(90);
					canvas.drawBitmap(swapbmp, -swapbmp.getWidth()/2, -swapbmp.getHeight()/2, paint);
					canvas.restore();
				}
				paint.setAlpha(255);
				
				// Dead tiles are drawn last and at full alpha, so they appear over the board with
				// the same jitter.
				for(TileModel tm : puzzle.getDeadTiles()) {
					Vector p = tm.getPosition();
					
					canvas.drawBitmap(game.getImageContainer().getTile(tm.getType().ordinal()), 
							game.getImageContainer().getTileRect(), 
							new Rect((int) (puzzle_left + puzzle_size*p.x - tilesz + xoff), 
									 (int) (puzzle_top + puzzle_size*p.y - tilesz + yoff), 
									 (int) (puzzle_left + puzzle_size*p.x + tilesz + xoff), 
									 (int) (puzzle_top + puzzle_size*p.y + tilesz + yoff)), paint);
				}
				
				clearOldInvalidateTimes();
				// Pacing example: at 60 fps the period is 16 ms, so a frame drawn 10 ms after the
				// last one asks for the next in 6 ms, never less than 0.
				if((puzzle.getState() != State.IDLE || totoff != 0) && game.isRunning())	//speeds up rendering so combos are smooth
					this.postInvalidateDelayed(Math.max(0, last_time - draw_time + 1000/game.getTargetHighFPS()));
				
				last_time = draw_time;
	        	
	        } else if(!game.isTutorial()) {
	        	boolean animating = false;
	        	
	        	// Fly-out starts only when neither of the first two circles is already leaving.
	        	// After a selection at least one of them is leaving, so the chosen circle is not
	        	// sent out here.
	        	if(draw_time >= BattleView.ANIMATE_OUT_TIME && !circlebg[0].isAnimatingOut() && !circlebg[1].isAnimatingOut()) {
		        	selectyour.animateOut(draw_time);
		        	for(int i=0; i<circlebg.length; i++) {
		        		circlebg[i].animateOut(draw_time);
		        		utils[i].animateOut(draw_time);
		        	}
	        	}
	        	
				canvas.save();

	        	// Maps the tile-0 bitmap to puzzle_size*160/1152 pixels. For a 980 board and a
	        	// 128-pixel tile, scale is about 1.063 and size about 922.
	        	float scale = (puzzle_size*160/1152.0f)/game.getImageContainer().getTile(0).getWidth();
	        	float size = (float)puzzle_size/scale;
	        	
	        	if(!loaded) {
	        		loadInitial(size);
	        	}
				
	        	canvas.translate(Math.max(0, (getWidth()-puzzle_size)/2), 0);
	        	canvas.scale(scale, scale);
	        	
	        	if(!selectyour.render(canvas, paint, draw_time)) {
	        		animating = true;
	        	}
	        	
	        	for(int i=0; i<utils.length; i++) {
	        		int left = uleft[i];
	        		
	        		// Utilities with no charges are half transparent unless they are the one being
	        		// pressed.
	        		if(left == 0 && utilselect != i+1)
	        			paint.setAlpha(127);
	        		
	        		if(!circlebg[i].render(canvas, paint, draw_time)) 
	        			animating = true;
	        		if(!utils[i].render(canvas, paint, draw_time)) 
	        			animating = true;

	        		canvas.save();
	        		// The rounded log term is the digit count of left (1 for 0 to 9, 2 for 10 to
	        		// 99), so the counter shifts 25 units per extra digit. For example, left = 12
	        		// gives -40.
	        		canvas.translate((float)(-90 + 25*(Math.round(Math.log10(Math.max(left,1))+0.500000001)))*size/WIDTH + utils[i].getX(draw_time), -260f*size/WIDTH + utils[i].getY(draw_time));
	        		canvas.drawBitmap(leftbmp, 0, 0, paint);

	        		canvas.scale(39.0f/70, 39.0f/70);
	        		// The do-while draws at least one digit, so 0 shows as "0". Digits go right to
	        		// left, each one step of a tenth of the digit strip's width.
	        		do {
	        			canvas.translate(-(float)game.getImageContainer().getComboDigits().getWidth()/10, 0);
	        			canvas.drawBitmap(game.getImageContainer().getComboDigits(), game.getImageContainer().getComboDigitRect(left%10), game.getImageContainer().getComboDigitRect(0), paint);
	        			left/=10;
	        		} while(left > 0);
	        		
	        		paint.setAlpha(255);
	        		canvas.restore();
	        	}
	        	
				canvas.restore();
				
				clearOldInvalidateTimes();
				// Redraw at once while elements are still moving; otherwise poll every 50 ms.
				if(animating)
					this.invalidate();
				else
					this.postInvalidateDelayed(50);
	        }
		}
	}
	
	/**
	 * Drops pending times that are past or within 15 ms of now, or within 10 s when the game is
	 * not running. It then refreshes draw_time for the pacing that follows.
	 */
	private void clearOldInvalidateTimes() {
		if(invalidate_times.size() == 0)	//keep a sentinel so peek never fails
			invalidate_times.push(Long.MAX_VALUE);
		while(invalidate_times.peek() < draw_time + 15 || (!game.isRunning() && invalidate_times.peek() < draw_time + 10000)) {
			invalidate_times.pop();
		}
		draw_time = game.getTime();
	}
	
	@Override
	public void postInvalidateDelayed(long delayMillis) {
		if(invalidate_times.size() == 0)	//keep a sentinel so peek never fails
			invalidate_times.push(Long.MAX_VALUE);
		
		// For example, with a redraw pending at 1030 and draw_time 1000, a 16 ms request is
		// posted, but a 50 ms one is dropped because the earlier redraw comes first.
		if(delayMillis + draw_time < invalidate_times.peek()) {
			super.postInvalidateDelayed(delayMillis);
			// Times are recorded only while running, so a paused game does not build up blocking
			// entries.
			if(game.isRunning())
				invalidate_times.push(delayMillis + draw_time);
		}
	}
	
	/**
	 * True only before tutorial state 27, while the battle view's tutorial is not loaded, the hero
	 * is engaging, or the tutorial time is still under the listed limits. It dims the board and
	 * blocks touches.
	 */
	public boolean tutorialFreeze() {
		return game.getTutorialState() < 27 && (!game.getBattleView().tutorialLoaded() || game.getBattle().getHero().getState() == UnitModel.State.ENGAGING ||
				(game.getTutorialState() == 0 && game.getBattle().getHero().getState() != UnitModel.State.IDLE) ||
				(game.getTutorialState() == 3 && game.getBattleView().getTutorialTime() < 4500) ||
				(game.getTutorialState() > 21 && game.getBattleView().getTutorialTime() < 2500) ||
				game.getBattleView().getTutorialTime() < 2000);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int pwidth = MeasureSpec.getSize(widthMeasureSpec), pheight = MeasureSpec.getSize(heightMeasureSpec);
		
		// Averages the offered height with what is left after 0.546 of the width. For example,
		// 1000 by 1600 gives (1000+1600-546)/2 = 1027.
		pheight = (int) (pwidth + pheight - pwidth*0.546f)/2;
		
		this.setMeasuredDimension(pwidth, pheight);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		boolean handled = false;
		
		this.invalidate();
		
		// Before START_ANIMATION_TIME touches go to utility selection; from ANIMATE_OUT_TIME,
		// during fly-out, or in the tutorial they are ignored.
		if(draw_time < BattleView.START_ANIMATION_TIME) {
			if(draw_time >= BattleView.ANIMATE_OUT_TIME || game.isTutorial())
				return false;
			switch(action) {
	    	case MotionEvent.ACTION_DOWN:	
	    		if(utilselect == 0) {
		    		for(int i=0; i<circlebg.length; i++) {
		    			AnimatedElement elmt = circlebg[i];
		    			// Touch points are converted to fractions of puzzle_size after removing
		    			// the same horizontal offset the drawing applies.
		    			if(elmt.inRange((event.getX() - Math.max((getWidth() - puzzle_size)/2, 0))/puzzle_size, event.getY()/puzzle_size)) {
		    				if(uleft[i] > 0) {	//Has at least one charge
		    					elmt.setPNG(activity, R.drawable.selection_circle_click);
		    					utilselect = i + 1;
		    					break;
		    				}
		    			}
		    		}
	    		}
	    		handled = true;
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		// A charge is spent only if the finger lifts over the circle it pressed. The count
	    		// is then saved with a synchronous commit.
	    		if(utilselect > 0 && !selectionmade) {
	    			AnimatedElement elmt = circlebg[utilselect-1];
	    			if(elmt.inRange((event.getX() - Math.max((getWidth() - puzzle_size)/2, 0))/puzzle_size, event.getY()/puzzle_size)) {
	    				uleft[utilselect-1]--;
	    				pref_editor.putInt("utility_P" + profile + "_" + utilselect, uleft[utilselect-1]);
	    				pref_editor.commit();
	        			elmt.setPNG(circlebmp);

	    				for(int i=0; i<circlebg.length; i++) {
				        	if(i+1 != utilselect) {
				        		circlebg[i].animateOut(draw_time);
				        		utils[i].animateOut(draw_time);
				        	}
	    				}
	    				selectionmade = true;
	    				
	    				switch(utilselect) {
	    				case 1:
	    					game.getBattle().getHero().weaponsToMax();
	    					game.getResourceView().invalidate();
	    					break;
	    				case 2:
	    					game.getBattle().getHero().shieldsToMax();
	    					game.getResourceView().invalidate();
	    					break;
	    				case 3:
	    					game.getBattle().fullClockUtil();
	    					break;
	    				case 4:
	    					game.getBattle().getHero().twiceDamageUtil();
	    					break;
	    				case 5:
	    					game.getBattle().getHero().noDamageUtil();
	    					break;
	    				}
	    				
	        		} else {
	        			elmt.setPNG(circlebmp);
	        			utilselect = 0;
	        		}
	    		}
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		if(utilselect > 0 && !selectionmade) {
	    			AnimatedElement elmt = circlebg[utilselect-1];
	    			// Sliding off the pressed circle cancels the choice before release.
	    			if(!elmt.inRange((event.getX() - Math.max((getWidth() - puzzle_size)/2, 0))/puzzle_size, event.getY()/puzzle_size)) {
	        			elmt.setPNG(circlebmp);
	    				utilselect = 0;
	    			}
	    		}
	    		handled = true;
				break;
	    	default:
	    		handled = true;
	    		break;
			}

			return handled;
		}
		
		
		// Board touches are ignored while the game is stopped, frozen, winning, or in a frozen
		// tutorial step.
		if(!game.isRunning() || game.isFrozen() || game.isWinning() || (game.isTutorial() && this.tutorialFreeze()))
			return false;
		
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			int [] rc = this.getTileRC(event.getX(), event.getY());
			if(rc[0] != -1) {
				select_row = rc[0];
				select_col = rc[1];
				select_x = event.getX();
				select_y = event.getY();
				selection_made = true;
				
				puzzle.getTile(select_row, select_col).select();
			}
			handled = true;
			break;
		case MotionEvent.ACTION_UP:
			if(selection_made) {
				float diff_x = event.getX() - select_x, diff_y = event.getY() - select_y;
				
				// On release even a tiny drag swaps. A press with no movement only clears the
				// selection.
				if(Math.abs(diff_x) + Math.abs(diff_y) > this.getWidth()/TOUCH_OFF_FACTOR) {
					rc = this.getClosestNeighbor(event.getX(), event.getY(), select_x, select_y);
					
					if(rc[0] != -1)
						puzzle.swap(select_row, select_col, rc[0], rc[1]);
				}
				selection_made = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(selection_made) {
				float diff_x = event.getX() - select_x, diff_y = event.getY() - select_y;
				
				// A longer drag swaps during the move. Clearing selection_made stops a second swap
				// on further moves or on release.
				if(Math.abs(diff_x) + Math.abs(diff_y) > this.getWidth()/TOUCH_ON_FACTOR) {
					rc = this.getClosestNeighbor(event.getX(), event.getY(), select_x, select_y);
					
					if(rc[0] != -1) {
						puzzle.swap(select_row, select_col, rc[0], rc[1]);
						selection_made = false;
					}
				}
			}
			handled = true;
			break;
		default:
			handled = true;
			break;
		}
		
		return handled;
	}
	
	public int getPuzzleSize() {
		return puzzle_size;
	}
	
	public int getPuzzleTop() {
		return puzzle_top;
	}
	
	public int getPuzzleLeft() {
		return puzzle_left;
	}
	
	/**
	 * The start tile comes from (cx, cy) by truncation, and the larger drag axis picks the
	 * direction. A neighbour past the board edge yields {-1}; for example, dx = 40 and dy = -10
	 * picks the tile to the right.
	 */
	private int [] getClosestNeighbor(float x, float y, float cx, float cy) {
		int row = (int)((cy - puzzle_top)*puzzle.getRows()/puzzle_size),
			col = (int)((cx - puzzle_left)*puzzle.getColumns()/puzzle_size);
		
		if(Math.abs(cx - x) > Math.abs(cy - y)) {
			if(x > cx) {
				if(col < puzzle.getColumns() - 1)
					return new int [] {
						row, col + 1
					};
			} else {
				if(col > 0)
					return new int [] {
						row, col - 1
					};
			}
		} else {
			if(y > cy) {
				if(row < puzzle.getRows() - 1)
					return new int [] {
						row + 1, col
					};
			} else {
				if(row > 0)
					return new int [] {
						row - 1, col
					};
			}
		}
		return new int [] {
			-1
		};
	}
	
	private int[] getTileRC(float x, float y) {
		// Math.round(v - 0.5) equals floor(v), so a point 0.3 rows above the board gives -1 and is
		// rejected rather than truncated to row 0.
		int row = (int)Math.round(((y - puzzle_top)*puzzle.getRows()/puzzle_size) - 0.5),
		col = (int)Math.round(((x - puzzle_left)*puzzle.getColumns()/puzzle_size) - 0.5);
		if(row < 0 || row >= puzzle.getRows() || col < 0 || col >= puzzle.getColumns()) {
			return new int[] {
					-1
			};
		}
		return new int[] {
				row, col
		};
	}
}
