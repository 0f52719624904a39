/*
 * Keeps the grid of puzzle tiles and runs match-three rules on it as a time-driven state machine.
 * A call to swap checks the pair, tentatively exchanges the two tiles and either starts the match
 * animation or schedules a bounce-back. Repeated refresh(t) calls then tick the tiles and, once
 * the end time stored by setStateDuration passes, advance the state. Matches found by findMatches
 * are removed in explodeMatches, which drops the tiles above each one and feeds new tiles in at
 * row 0, repeating until nothing matches; then the board is checked for a possible move and
 * replaced through dumpScreen if none is found. Positions are fractions of the board, with cell
 * centres at (j + 0.5) / columns and (i + 0.5) / rows.
 */
package com.calnozo.puzzleninja.puzzle;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.match.MatchModel;
import com.calnozo.puzzleninja.position.Vector;
import com.calnozo.puzzleninja.tiles.TileFactory;
import com.calnozo.puzzleninja.tiles.TileModel;
import com.calnozo.puzzleninja.tiles.TileModel.Type;
import com.calnozo.puzzleninja.views.play.BattleView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PuzzleModel {
	/**
	 * Gap in game-clock units since the last match after which isPlayerStuck can report true.
	 */
	public static final long PLAYER_STUCK_TIME = 5000;
	/**
	 * Indexed [row][column]; new tiles enter at row 0 and falling tiles move to higher row
	 * indices. Every row must hold the same number of columns because widths are read from row 0.
	 */
	private TileModel[][] tiles;
	/**
	 * Tiles that dumpScreen has swept off the board; refresh keeps ticking them and drops each one
	 * as soon as its refresh returns false.
	 */
	private List<TileModel> dead_tiles;
	/**
	 * Phases of the board: MATCHED and ANIMATED run explosion cascades, BAD_MOVE_OUT then
	 * BAD_MOVE_IN then ANIMATED replay a rejected swap, SCREEN_OUT returns to IDLE after a board
	 * dump, and CHECK_VALID leads to IDLE or a fresh dump.
	 */
	public enum State {
		IDLE,
		MATCHED,
		ANIMATED,
		BAD_MOVE_OUT,
		BAD_MOVE_IN,
		SCREEN_OUT,
		CHECK_VALID
	}
	private State state;
	private long idle_time; // the time after which the current 'state' advances
	private long last_match_time; // the time at which the last match was made
	private GameModel game;
	/**
	 * The two tiles of a rejected swap, kept so refresh can send them back once their first leg
	 * ends.
	 */
	private TileModel bad_move_1, bad_move_2;
	/**
	 * Number of match rounds in the current cascade, which picks the match sound; it is reset only
	 * when a cascade ends with nothing left to explode.
	 */
	private int sequence_count = 0;

	public PuzzleModel(GameModel _game, int nrows, int ncolumns, float[] ip) {
		game = _game;
		tiles = new TileModel[nrows][ncolumns];
		dead_tiles = new LinkedList<TileModel>();
		// The tutorial layout is 8 by 8, so in tutorial mode nrows and ncolumns must not exceed 8
		// or the copy indexes past its table.
		if (game.isTutorial()) {
			tutorialMatrix();
		} else {
			generateMatrix();
		}
		state = State.IDLE;
		idle_time = 0L;
		// Starts the stuck timer as if a match had been made when the intro ends.
		last_match_time = BattleView.START_ANIMATION_TIME;
	}
	
	private void resetSequenceCount() {
		sequence_count = 0;
	}
	/**
	 * Returns the new count, so the first round of a cascade gets 1.
	 */
	public int incrementSequenceCount() {
		return ++sequence_count;
	}
	
	public List<TileModel> getDeadTiles() {
		return dead_tiles;
	}
	
	/**
	 * Reads the width from row 0, so a board with zero rows throws here.
	 */
	public int getColumns() {
		return tiles[0].length;
	}
	
	public int getRows() {
		return tiles.length;
	}
	
	public TileModel getTile(int row, int column) {
		return tiles[row][column];
	}
	
	public void dumpInitial(long t) {
		game.getPuzzleView().invalidate();
	}
	
	/**
	 * Slides every tile down by a full board height, hands it to dead_tiles for further animation,
	 * and stays in SCREEN_OUT until the slowest slide ends; the replacement board is generated at
	 * once at its final positions.
	 */
	public void dumpScreen(long t) {
		for (int i = 0; i < tiles.length; i++) {
			for (int j = 0; j < tiles[i].length; j++) {
				setStateDuration(State.SCREEN_OUT,
						tiles[i][j].clearTo(tiles[i][j].getDestination().getOffset(0f, 1f), t));
				dead_tiles.add(tiles[i][j]);
			}
		}
		game.getPuzzleView().invalidate();
		generateMatrix();
	}

	/**
	 * Advances animations to time t and, once the current phase's end time has passed, runs that
	 * phase's transition; after a swap no state change happens unless this keeps being called.
	 */
	public void refresh(long t) {
		// In IDLE tiles are not ticked at all, including dead ones.
		if (state == State.IDLE) return;
		for (int i = 0; i < tiles.length; i++) {
			for (int j = 0; j < tiles[i].length; j++) {
				tiles[i][j].refresh(t);
			}
		}
		Iterator<TileModel> iter = dead_tiles.iterator();
		while (iter.hasNext()) {
			TileModel tm = iter.next();
			if (!tm.refresh(t)) {iter.remove();}
		}
		// idle_time holds the latest end time given to setStateDuration, so each transition waits
		// for the slowest animation of its phase.
		if (t > idle_time) {
			switch(state) {
			case MATCHED:
				explodeMatches(t);
				break;
			case ANIMATED:
				// Dropping to IDLE first lets the call below signal a cascade: any explosion moves
				// the state back to ANIMATED through setStateDuration, so only an unchanged IDLE
				// means the board has settled.
				state = State.IDLE;
				explodeMatches(t);
				if (state == State.IDLE) {
					resetSequenceCount();
					state = State.CHECK_VALID;
				}
				break;
			case BAD_MOVE_OUT:
				// The rejected pair now stands in each other's slots, so moving each to the
				// other's current position sends both back home.
				bad_move_1.moveTo(bad_move_2.getPosition(), t);
				setStateDuration(State.BAD_MOVE_IN, 
						bad_move_2.moveTo(bad_move_1.getPosition(), t));
				break;
			case BAD_MOVE_IN:
				// Passing through ANIMATED runs one more explodeMatches pass and the CHECK_VALID
				// step before the board returns to IDLE.
				state = State.ANIMATED;
				break;
			case SCREEN_OUT:
				state = State.IDLE;
				break;
			case CHECK_VALID:
				if (!hasAvailableMatch(tiles)) {
					dumpScreen(t);
				} else {
					state = State.IDLE;
				}
				break;
			}
		}
	}
	
	public State getState() {
		return state;
	}
	
	/**
	 * Collects every current match, plays a sound chosen by the cascade round, passes the matches
	 * to the transit, then removes each tile whose explode() returns true and refills its column
	 * from the top.
	 */
	private void explodeMatches(long t) {
		List<MatchModel> matches = findMatches();
		// A round with no matches leaves the sequence count untouched; rounds 1 to 4 each play
		// their own sound and round 5 onward reuse the last one.
		if (matches.size() > 0) {
			int seq = game.getPuzzle().incrementSequenceCount();
			if (seq == 1) {
				game.playSound(R.raw.match_1, 0.0f);
			} else if (seq == 2) {
				game.playSound(R.raw.match_2, 0.0f);
			} else if (seq == 3) {
				game.playSound(R.raw.match_3, 0.0f);
			} else if (seq == 4) {
				game.playSound(R.raw.match_4, 0.0f);
			} else {
				game.playSound(R.raw.match_5, 0.0f);				
			}
		}
		game.getTransit().addMatches(matches, t);
		for (MatchModel mm : matches) {
			for (TileModel tm : mm) {
				// Only tiles that accept the explosion are removed; the grid search finds this
				// tile's row i and column j by identity.
				if (tm.explode()) {
					for (int i = 0; i < tiles.length; i++) {
						for (int j = 0; j < tiles[i].length; j++) {
							if (tm == tiles[i][j]) {
								// Each tile above the removed one slides down one row height (1 /
								// rows) and shifts one index down over the removed slot; removing
								// row 3 moves rows 2, 1 and 0 into rows 3, 2 and 1, and each slide
								// can extend ANIMATED.
								for (int row = i - 1; row >= 0; row--) {
									setStateDuration(State.ANIMATED,
											tiles[row][j].moveTo(
													tiles[row][j].getDestination().getOffset(0f, 1f / tiles.length), 
													t));
									tiles[row + 1][j] = tiles[row][j];
								}
								// While the tutorial state is below 22, the refill type is
								// tutorial_adds at that state and every refill advances the
								// tutorial; from 22 on refills are random as in normal play.
								if (game.isTutorial()) {
									if (game.getTutorialState() < 22) {
										tiles[0][j] = new TileModel(
												tiles[1][j].getPosition().getOffset(0f, -1f / tiles.length), 
												tutorial_adds[game.getTutorialState()]);
										game.getBattleView().resetTutorialFlag();
										game.incrementTutorial();
									} else {
										tiles[0][j] = TileFactory.createRandom(
												tiles[1][j].getPosition().getOffset(0f, -1f / tiles.length),
												game);
									}																		
								} else {
									tiles[0][j] = TileFactory.createRandom(
											tiles[1][j].getPosition().getOffset(0f, -1f / tiles.length),
											game);
								}
								// The new tile starts one row above row 1's current position; min
								// keeps the smaller y, so it starts no lower than -0.5 / rows,
								// which with 8 rows is -0.0625, one slot above the row 0 centre at
								// 0.0625.
								tiles[0][j].getPosition().y = (float)Math.min(tiles[0][j].getPosition().y, -0.5 / tiles.length);
								// The new tile falls into the row 0 slot, one row above row 1's
								// destination.
								setStateDuration(State.ANIMATED,
										tiles[0][j].moveTo(tiles[1][j].getDestination().getOffset(0f, - 1f / tiles.length), t));
							}
						}
					}
				}
			}
		}		
	}
	
	/**
	 * Refill types used during the tutorial, indexed by tutorial state; set by tutorialMatrix.
	 */
	private TileModel.Type[] tutorial_adds;
	
	/**
	 * Sets the tutorial refill order and copies the fixed 8 by 8 starting layout into the grid.
	 */
	public void tutorialMatrix() {
		tutorial_adds = new TileModel.Type[]{TileModel.Type.SHURIKEN,
				TileModel.Type.SHIELD,
				TileModel.Type.SHURIKEN,
				TileModel.Type.GOLD,
				TileModel.Type.TIMEPLUS,
				TileModel.Type.TIMEPLUS,
				TileModel.Type.HEALTH,
				TileModel.Type.SWORD,
				TileModel.Type.HEALTH,
				TileModel.Type.SHURIKEN,
				TileModel.Type.SHIELD,
				TileModel.Type.SWORD,
				TileModel.Type.TIMEPLUS,
				TileModel.Type.SWORD,
				TileModel.Type.GOLD,
				TileModel.Type.SHIELD,
				TileModel.Type.SWORD,
				TileModel.Type.SHURIKEN,
				TileModel.Type.TIMEPLUS,
				TileModel.Type.SWORD,
				TileModel.Type.TIMEPLUS,
				TileModel.Type.SHURIKEN
		};
		TileModel.Type[][] tutorial_types = new TileModel.Type[][]{
				{TileModel.Type.HEALTH,
				TileModel.Type.TIMEPLUS,
				TileModel.Type.SHIELD,
				TileModel.Type.HEALTH,
				TileModel.Type.SWORD,
				TileModel.Type.SWORD,
				TileModel.Type.HEALTH,
				TileModel.Type.SHURIKEN},
				{TileModel.Type.SWORD,
				TileModel.Type.GOLD,
				TileModel.Type.TIMEPLUS,
				TileModel.Type.GOLD,
				TileModel.Type.TIMEPLUS,
				TileModel.Type.SWORD,
				TileModel.Type.GOLD,
				TileModel.Type.SWORD},
				{TileModel.Type.SHIELD,
				TileModel.Type.SHURIKEN,
				TileModel.Type.SWORD,
				TileModel.Type.SWORD,
				TileModel.Type.SHIELD,
				TileModel.Type.HEALTH,
				TileModel.Type.TIMEPLUS,
				TileModel.Type.HEALTH},
				{TileModel.Type.HEALTH,
				TileModel.Type.SHURIKEN,
				TileModel.Type.SHURIKEN,
				TileModel.Type.SHIELD,
				TileModel.Type.SHIELD,
				TileModel.Type.TIMEPLUS,
				TileModel.Type.SHURIKEN,
				TileModel.Type.GOLD},
				{TileModel.Type.HEALTH,
				TileModel.Type.SWORD,
				TileModel.Type.HEALTH,
				TileModel.Type.SWORD,
				TileModel.Type.GOLD,
				TileModel.Type.GOLD,
				TileModel.Type.HEALTH,
				TileModel.Type.SWORD},
				{TileModel.Type.SHIELD,
				TileModel.Type.SHIELD,
				TileModel.Type.TIMEPLUS,
				TileModel.Type.SHURIKEN,
				TileModel.Type.HEALTH,
				TileModel.Type.SHURIKEN,
				TileModel.Type.SWORD,
				TileModel.Type.HEALTH},
				{TileModel.Type.SHURIKEN,
				TileModel.Type.GOLD,
				TileModel.Type.TIMEPLUS,
				TileModel.Type.TIMEPLUS,
				TileModel.Type.SHURIKEN,
				TileModel.Type.SHIELD,
				TileModel.Type.SHIELD,
				TileModel.Type.SHURIKEN},
				{TileModel.Type.HEALTH,
				TileModel.Type.SHIELD,
				TileModel.Type.SWORD,
				TileModel.Type.HEALTH,
				TileModel.Type.SWORD,
				TileModel.Type.TIMEPLUS,
				TileModel.Type.SHURIKEN,
				TileModel.Type.SWORD}
		};
		// Each tile sits at the centre of its cell: with 8 columns, column 0 is at x 0.0625 and
		// column 7 at 0.9375.
		for (int i = 0; i < tiles.length; i++) {
			for (int j = 0; j < tiles[0].length; j++) {
				tiles[i][j] = new TileModel(
						new Vector((0.5f + j) / tiles[0].length,
								(0.5f + i) / tiles.length),
						tutorial_types[i][j]);
			}
		}
	}
	
	/**
	 * Refills the whole grid with random tiles until it contains no ready-made match and
	 * hasAvailableMatch accepts it; there is no limit on attempts.
	 */
	public void generateMatrix() {
		do {
			for (int i = 0; i < tiles.length; i++) {
				for (int j = 0; j < tiles[0].length; j++) {
					tiles[i][j] = TileFactory.createRandom(
							new Vector((j + 0.5f) / tiles[0].length,
									   (i + 0.5f) / tiles.length),
							game
							);
				}
			}
		} while (hasMatch() || !hasAvailableMatch(tiles));
	}
	
	/**
	 * Switches to the given phase and pushes idle_time out to t when t is later, so several
	 * animations started in one step end the phase only when the last one finishes; idle_time
	 * never moves earlier here.
	 */
	private void setStateDuration(State _state, long t) {
		state = _state;
		if (t > idle_time) {
			idle_time = t;
		}
	}
	
	public boolean isFree() {
		return (state == State.IDLE || state == State.ANIMATED);
	}
	
	/**
	 * Returns true only when the cells are orthogonal neighbours, neither tile is moving, and the
	 * exchange forms a line of three. A distant or moving pair returns false with no effect, while
	 * a non-matching pair is restored in the grid and animated out and back.
	 */
	public boolean swap(int row1, int column1, int row2, int column2) {
		boolean result = false;
		// Refused during the first leg of a bad move so bad_move_1 and bad_move_2 are not
		// overwritten mid-animation.
		if (state == State.BAD_MOVE_OUT) {return false;}
		// Manhattan distance 1: cells (2,3) and (2,4) pass, while diagonal cells (2,3) and (3,4)
		// give 2 and fail.
		if (Math.abs(row1 - row2) + Math.abs(column1 - column2) == 1 &&
				   !tiles[row1][column1].isMoving() &&
				   !tiles[row2][column2].isMoving()) {
			long t = game.getTime();
			// The grid is swapped before the check so matchExists sees the board as it would be
			// after the move.
			TileModel tsw = tiles[row1][column1];
			tiles[row1][column1] = tiles[row2][column2];
			tiles[row2][column2] = tsw;
			if (matchExists(tiles, row1, column1, row2, column2)) {
				// Each tile is sent to the other's slot; MATCHED lasts until the slower move ends,
				// and refresh then explodes the matches.
				setStateDuration(State.MATCHED,
						tiles[row1][column1].moveTo(tiles[row2][column2].getDestination(), t));
				setStateDuration(State.MATCHED,
						tiles[row2][column2].moveTo(tiles[row1][column1].getPosition(), t));
				// A valid match restarts the stuck timer.
				last_match_time = t;
				result = true;
			} else {
				// Undoes the array swap so the grid is unchanged; only the animation shows the
				// attempt.
				tiles[row2][column2] = tiles[row1][column1];
				tiles[row1][column1] = tsw;
				bad_move_1 = tiles[row1][column1];
				bad_move_2 = tiles[row2][column2];
				setStateDuration(State.BAD_MOVE_OUT,
						bad_move_1.moveTo(bad_move_2.getDestination(), t));
				setStateDuration(State.BAD_MOVE_OUT,
						bad_move_2.moveTo(bad_move_1.getPosition(), t));
				
			}
		}
		return result;
	}
	
	/**
	 * Checks only the two given cells, vertically for i 0 and 1 and horizontally for i 2 and 3,
	 * returning true when either cell lies in a line of at least three of its own type.
	 */
	private static boolean matchExists(TileModel[][] t, int r1, int c1, int r2, int c2) { 
		boolean result = true;
		for (int i = 0; i < 4; i++) {
			int r, c;
			if (i % 2 == 0) {
				r = r1;
				c = c1;
			} else {
				r = r2;
				c = c2;
			}
			int xr, xc;
			if (i < 2) {
				xr = 1;
				xc = 0;
			} else {
				xr = 0;
				xc = 1;
			}
			Type type = t[r][c].getType();
			int rmc = 1; // run match count
			// Two same-type tiles on one side make three and return at once; one on each side is
			// caught by rmc. Example: X at (4,2) with X at (3,2) and (5,2) gives rmc 3.
			if (r >= xr && c >= xc && t[r-xr][c-xc].getType() == type) {
				rmc++;
				if (r >= 2*xr && c >= 2*xc && t[r-2*xr][c-2*xc].getType() == type) {
					return result;
				}
			}
			if (r <= t.length-1-xr && c <= t[0].length-1-xc && t[r+xr][c+xc].getType() == type) {
				rmc++;
				if (r <= t.length-1-2*xr && c <= t[0].length-1-2*xc && t[r+2*xr][c+2*xc].getType() == type) {
					return result;
				}
			}
			if (rmc >= 3) return result;
		}
		result = false;
		return result;
	}
	
	/**
	 * Restarts the stuck timer only while the player is not stuck, so once stuck only
	 * resetMatchTime or a valid swap clears it.
	 */
	public void softResetMatchTime(long t) {
		if (!isPlayerStuck(t)) {
			resetMatchTime(t);
		}
	}
	
	public void resetMatchTime(long t) {
		last_match_time = t;		
	}
	
	/**
	 * Needs more than PLAYER_STUCK_TIME since the last match plus one pressure: under 10000 of
	 * clock time left, low health, no projectiles, or engaged with no swings left.
	 */
	public boolean isPlayerStuck(long t) {
		return (t - last_match_time > PLAYER_STUCK_TIME) &&
				((game.getClock().getTimeLeft(t) < 10000) ||
				 game.getBattle().healthLow() ||
				 (game.getBattle().getHero().getProjectiles() == 0) ||
				 (game.getBattle().getHero().isEngaged() && game.getBattle().getHero().getSwings() == 0));
	}

	private boolean hasMatch() {
		return (findMatches().size() > 0);
	}
	
	/**
	 * Finds runs of three or more same-type tiles in each row and column, then merges each column
	 * run that shares a tile with a row run into that row run, so an L, T or cross comes back as
	 * one MatchModel.
	 */
	public List<MatchModel> findMatches() {
		List<MatchModel> rmatches = new LinkedList<MatchModel>();
		List<MatchModel> cmatches = new LinkedList<MatchModel>();
		List<TileModel> mlist;
		List<Integer> il, jl;
		for (int i = 0; i < tiles.length; i++) {
			// type starts null so the first tile always opens a new run.
			Type type = null;
			mlist = new LinkedList<TileModel>();
			il = new LinkedList<Integer>();
			jl = new LinkedList<Integer>();
			for (int j = 0; j < tiles[0].length; j++) {
				// A same-type tile extends the run; any other type closes it, keeping it only if
				// it reached three, and starts a new run. In a row X X X Y, the Y closes a run of
				// 3.
				if (tiles[i][j].getType() == type) {
					mlist.add(tiles[i][j]);
					il.add(i);
					jl.add(j);
				} else {
					if (mlist.size() >= 3) {
						rmatches.add(new MatchModel(game, mlist));
					}
					type = tiles[i][j].getType();
					mlist = new LinkedList<TileModel>();
					il = new LinkedList<Integer>();
					jl = new LinkedList<Integer>();
					mlist.add(tiles[i][j]);
					il.add(i);
					jl.add(j);
				}
			}
			// The last run of a row ends at the edge with no differing tile to close it, so it is
			// checked here.
			if (mlist.size() >= 3) {
				rmatches.add(new MatchModel(game, mlist));
			}
		}
		for (int j = 0; j < tiles[0].length; j++) {
			Type type = null;
			mlist = new LinkedList<TileModel>();
			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i][j].getType() == type) {
					mlist.add(tiles[i][j]);
				} else {
					if (mlist.size() >= 3) {
						cmatches.add(new MatchModel(game, mlist));
					}
					type = tiles[i][j].getType();
					mlist = new LinkedList<TileModel>();
					mlist.add(tiles[i][j]);
				}
			}
			if (mlist.size() >= 3) {
				cmatches.add(new MatchModel(game, mlist));
			}				
		}
		// Tiles are compared by identity; each column run merges into the first row run it touches
		// and is removed so it is not returned twice.
		Iterator<MatchModel> riter = rmatches.iterator(), citer;
		while (riter.hasNext()) {
			MatchModel rmm = riter.next();
			citer = cmatches.iterator();
			while (citer.hasNext()) {
				MatchModel cmm = citer.next();
				boolean matchfound = false;
				for (TileModel rtm : rmm) {
					for (TileModel ctm : cmm) {
						if (rtm == ctm) {
							matchfound = true;
							break;
						}
					}
					if (matchfound) break;
				}
				if (matchfound) {
					rmm.combine(cmm);
					citer.remove();
				}
			}
		}
		// Row matches, some carrying merged column runs, come first, followed by column runs that
		// touched no row run.
		rmatches.addAll(cmatches);
		return rmatches;
	}
	
	/**
	 * Returns the swap {row a, column a, row b, column b} judged most useful, or all -1 when none
	 * is found; cell b is always the target (i, j) and cell a the neighbour that would move into
	 * it.
	 */
	public int[] getAvailableMatch() {
		Type matchtype = null;
		int[] bestmatch = new int[]{-1,-1,-1,-1};
		// Later types are used only if no earlier one gives a move. An engaged hero with health
		// not low and 10000 or more left gives SWORD, GOLD, SHURIKEN, HEALTH, SHIELD, TIMEPLUS;
		// not engaged, health low and little time gives TIMEPLUS, SHIELD, HEALTH, SHURIKEN, GOLD,
		// SWORD.
		List<Type> priority = new LinkedList<Type>();
		priority.add(Type.GOLD);
		if (game.getBattle().getHero().isEngaged()) {
			priority.add(0, Type.SWORD);
			priority.add(Type.SHURIKEN);
		} else {
			priority.add(0, Type.SHURIKEN);
			priority.add(Type.SWORD);
		}
		if (game.getBattle().healthLow()) {
			priority.add(0, Type.HEALTH);
			priority.add(0, Type.SHIELD);
		} else {
			priority.add(Type.HEALTH);
			priority.add(Type.SHIELD);
		}
		if (game.getClock().getTimeLeft(game.getClock().getTime()) < 10000) {
			priority.add(0, Type.TIMEPLUS);
		} else {
			priority.add(Type.TIMEPLUS);
		}
		for (int i = 0; i < tiles.length; i++) {
			for (int j = 0; j < tiles[0].length; j++) {
				// ct[0] to ct[3] count, per type, the tiles above, left, below and right of (i,
				// j): 1 for the neighbour and 2 when the next tile beyond it has the same type.
				int[][] ct = new int[4][Type.values().length];
				for (int dir = 0; dir < 2; dir++) {
					int io, jo;
					if (dir == 0) {
						io = 1; jo = 0;
					} else {
						io = 0; jo = 1;
					}
					if (i >= io && j >= jo) {
						Type type = tiles[i-io][j-jo].getType();
						ct[dir][type.ordinal()]++;
						if (i >= 2*io && j >= 2*jo && 
								type == tiles[i-2*io][j-2*jo].getType()) {
							ct[dir][type.ordinal()]++;
						}
					}
					if (i <= tiles.length-1-io && j <= tiles[0].length-1-jo) {
						Type type = tiles[i+io][j+jo].getType();
						ct[dir+2][type.ordinal()]++;
						if (i <= tiles.length-1-2*io && j <= tiles[0].length-1-2*jo && 
								type == tiles[i+2*io][j+2*jo].getType()) {
							ct[dir+2][type.ordinal()]++;
						}
					}
				}
				// Only types ranked above the current best are tried, so the first cell in
				// row-major order for the highest-ranked type wins.
				for (Type t : priority) {
					if (t == matchtype) break;
					int ci = t.ordinal();
					// Moving the tile above into (i, j) makes three when left plus right reach 2
					// or two same-type tiles sit below; the other three tests do the same for the
					// tiles below, left and right.
					if (ct[0][ci] >= 1 && (ct[1][ci] + ct[3][ci] >= 2 || ct[2][ci] >= 2)) {
						bestmatch[0] = i-1; bestmatch[1] = j;
						bestmatch[2] = i;   bestmatch[3] = j;
						matchtype = t;
						break;
					}
					if (ct[2][ci] >= 1 && (ct[1][ci] + ct[3][ci] >= 2 || ct[0][ci] >= 2)) {
						bestmatch[0] = i+1; bestmatch[1] = j;
						bestmatch[2] = i;   bestmatch[3] = j;
						matchtype = t;
						break;
					}
					if (ct[1][ci] >= 1 && (ct[0][ci] + ct[2][ci] >= 2 || ct[3][ci] >= 2)) {
						bestmatch[0] = i;   bestmatch[1] = j-1;
						bestmatch[2] = i;   bestmatch[3] = j;
						matchtype = t;
						break;
					}
					if (ct[3][ci] >= 1 && (ct[0][ci] + ct[2][ci] >= 2 || ct[1][ci] >= 2)) {
						bestmatch[0] = i;   bestmatch[1] = j+1;
						bestmatch[2] = i;   bestmatch[3] = j;
						matchtype = t;
						break;
					}
				}
			}
		}
		return bestmatch;
	}
	
	/**
	 * Uses the same neighbour counts as getAvailableMatch but sums all four directions into one
	 * count per type, returning true once any type reaches three around any cell.
	 */
	public static boolean hasAvailableMatch(TileModel[][] t) {
		boolean result = false;
		for (int i = 0; i < t.length; i++) {
			for (int j = 0; j < t[0].length; j++) {
				int[] ct = new int[Type.values().length];
				for (int dir = 0; dir < 2; dir++) {
					int io, jo;
					if (dir == 0) {
						io = 1; jo = 0;
					} else {
						io = 0; jo = 1;
					}
					if (i >= io && j >= jo) {
						Type type = t[i-io][j-jo].getType();
						ct[type.ordinal()]++;
						if (i >= 2*io && j >= 2*jo && 
								type == t[i-2*io][j-2*jo].getType()) {
							ct[type.ordinal()]++;
						}
					}
					if (i <= t.length-1-io && j <= t[0].length-1-jo) {
						Type type = t[i+io][j+jo].getType();
						ct[type.ordinal()]++;
						if (i <= t.length-1-2*io && j <= t[0].length-1-2*jo && 
								type == t[i+2*io][j+2*jo].getType()) {
							ct[type.ordinal()]++;
						}
					}
				}
				for (int ci = 0; ci < ct.length; ci++) {
					if (ct[ci] >= 3) return true;
				}
			}
		}
		return result;
	}
}
