/*
 * Drives a real PuzzleModel on a hand-built 8 by 8 board. setUp creates a game and uses reflection
 * to swap the model's private tile array for the test's own. Each test then edits that same array
 * with put before asking the model to swap, find matches, hint or refresh. Time is fed by hand
 * through settle, which steps refresh until the model is idle, so moves finish without a clock.
 * The last two tests work on TileFactory and a lone TileModel instead.
 */
package com.calnozo.puzzleninja;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.match.MatchModel;
import com.calnozo.puzzleninja.position.Vector;
import com.calnozo.puzzleninja.puzzle.PuzzleModel;
import com.calnozo.puzzleninja.tiles.TileFactory;
import com.calnozo.puzzleninja.tiles.TileModel;
import com.calnozo.puzzleninja.tiles.TileModel.Type;
import com.calnozo.puzzleninja.views.play.PuzzleView;
import com.calnozo.puzzleninja.views.play.TransitView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The board rules the swap job rests on: matching, merging runs, hints, tile weights and moves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class PuzzleRulesTest {
	/**
	 * The fill pattern picks from the first six entries by ordinal, and the weight tallies index
	 * by ordinal too.
	 */
	private static final Type[] T = Type.values();
	private GameModel game;
	private PuzzleModel puzzle;
	private TileModel[][] board;

	@Before
	public void setUp() {
		Host host = new Host();
		game = GameModel.create(host.activity, 2, 50, 50);
		puzzle = game.getPuzzle();
		new TransitView(host.activity, game);
		new PuzzleView(host.activity, game);
		// Row i column j gets T[((i % 2) * 3 + j) % 6]. Even rows run 0,1,2,3,4,5,0,1 and odd rows
		// run 3,4,5,0,1,2,3,4. So no row repeats a type within six cells, each column alternates
		// two types, and no three alike stand in a line.
		board = new TileModel[8][8];
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				put(i, j, T[((i % 2) * 3 + j) % 6]);
		// Replacing the private tiles field means later put calls write straight into the grid the
		// model reads; without it the model would keep its own board.
		try {
			Field f = PuzzleModel.class.getDeclaredField("tiles");
			f.setAccessible(true);
			f.set(puzzle, board);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void put(int i, int j, Type type) {
		// Tile centres sit on a unit square, with column mapped to x and row to y: j = 3 gives x =
		// 3.5 / 8 = 0.4375.
		board[i][j] = new TileModel(new Vector((j + 0.5f) / 8, (i + 0.5f) / 8), type);
	}

	private void settle(long from) {
		// Steps 20 ms at a time for at most 3 s of game time (150 refreshes), stopping as soon as
		// the model reports IDLE.
		for (long t = from; t < from + 3000 && puzzle.getState() != PuzzleModel.State.IDLE; t += 20)
			puzzle.refresh(t);
	}

	@Test
	public void swapThatMakesThreeClearsThemAndOneThatMakesNoneBouncesBack() {
		put(0, 1, Type.SWORD);
		put(1, 2, Type.SWORD);
		// The test counts on board[0][0] already being a sword, so moving (1,2) up into (0,2)
		// lines up a, b and c across row 0, columns 0 to 2.
		TileModel a = board[0][0], b = board[0][1], c = board[1][2];
		assertTrue(puzzle.swap(0, 2, 1, 2));
		settle(game.getTime());
		for (int j = 0; j < 3; j++)
			for (TileModel gone : new TileModel[] {a, b, c})
				assertNotSame(gone, puzzle.getTile(0, j));
		assertEquals(PuzzleModel.State.IDLE, puzzle.getState());

		// Row 5 is odd, so columns 3 and 4 hold T[0] and T[1]. The refused swap must leave the
		// grid untouched and, once settled, put both tiles back at x = 0.4375 and 0.5625.
		TileModel left = puzzle.getTile(5, 3), right = puzzle.getTile(5, 4);
		assertFalse(puzzle.swap(5, 3, 5, 4));
		assertSame(left, puzzle.getTile(5, 3));
		settle(game.getTime());
		assertEquals((3 + 0.5f) / 8, left.getPosition().x, 1e-6);
		assertEquals((4 + 0.5f) / 8, right.getPosition().x, 1e-6);
	}

	@Test
	public void rowAndColumnRunsSharingATileAreOneMatch() {
		// Three in row 2, with (3,3) and the even-row tile T[3] at (4,3), form a cross of five
		// sharing (2,3). The test counts on T[3] being TIMEPLUS and expects findMatches to merge
		// both runs into one match.
		for (int j = 1; j <= 3; j++) put(2, j, Type.TIMEPLUS);
		put(3, 3, Type.TIMEPLUS);
		List<MatchModel> matches = puzzle.findMatches();
		assertEquals(1, matches.size());
		// An identity set counts each tile object once, whatever equals a TileModel may define.
		Set<TileModel> tiles = Collections.newSetFromMap(new IdentityHashMap<TileModel, Boolean>());
		for (TileModel tile : matches.get(0)) tiles.add(tile);
		assertEquals(5, tiles.size());
		assertTrue(tiles.contains(board[4][3]) && tiles.contains(board[2][1]));
	}

	@Test
	public void availableMatchIsFoundOnlyWhereOneSwapMakesThree() {
		assertFalse(PuzzleModel.hasAvailableMatch(board));
		// -1 in the first slot is how the model reports that no move exists.
		assertEquals(-1, puzzle.getAvailableMatch()[0]);
		put(0, 1, Type.SWORD);
		put(1, 2, Type.SWORD);
		assertTrue(PuzzleModel.hasAvailableMatch(board));
	}

	@Test
	public void hintPrefersShurikenWhileTheHeroIsNotEngaged() {
		// a sword move at the top, found first, and a shuriken move further down
		put(0, 1, Type.SWORD);
		put(1, 2, Type.SWORD);
		put(6, 6, Type.SHURIKEN);
		put(6, 7, Type.SHURIKEN);
		assertFalse(game.getBattle().getHero().isEngaged());
		// The expected answer is the swap of (5,5) with (6,5), which moves the odd-row tile T[2]
		// down beside the two shurikens in row 6. The test counts on that tile being a shuriken,
		// and on this move winning over the sword move found first.
		assertArrayEquals(new int[] {5, 5, 6, 5}, puzzle.getAvailableMatch());
	}

	@Test
	public void tileWeightsFollowLevelAndEngagement() {
		int[] counts = new int[6];
		// Tallies types by ordinal over 3000 draws from each game; the checks compare the two
		// tallies rather than exact weights.
		for (int i = 0; i < 3000; i++)
			counts[TileFactory.createRandom(new Vector(0, 0), game).getType().ordinal()]++;
		GameModel late = GameModel.create((MainActivity) Host.field(game, "activity"), 50, 50, 50);
		int[] lateCounts = new int[6];
		for (int i = 0; i < 3000; i++)
			lateCounts[TileFactory.createRandom(new Vector(0, 0), late).getType().ordinal()]++;
		// level 50 moves 0.15 of weight from time to gold
		assertTrue(lateCounts[Type.TIMEPLUS.ordinal()] * 2 < counts[Type.TIMEPLUS.ordinal()]);
		assertTrue(lateCounts[Type.GOLD.ordinal()] > counts[Type.GOLD.ordinal()]);
		assertTrue(counts[Type.SWORD.ordinal()] > 0 && counts[Type.SHURIKEN.ordinal()] > 0);
	}

	@Test
	public void tileMovesOnlyOnRefreshAndRestsExactlyOnItsDestination() {
		TileModel tile = new TileModel(new Vector(0.5f, 0.5f), Type.GOLD);
		Vector target = new Vector(0.5f, 1.5f);
		long end = tile.moveTo(target, 1000);
		// Changing target after moveTo checks that the tile kept its own copy of the destination:
		// it must still end at 1.5, not 9.
		target.y = 9;
		assertTrue(end > 1000);
		assertTrue(tile.isMoving());
		assertEquals(0.5f, tile.getPosition().y, 0);
		// refresh answers true while the tile is still moving and false once it reaches end.
		assertTrue(tile.refresh((1000 + end) / 2));
		assertTrue(tile.getPosition().y > 0.5f && tile.getPosition().y < 1.5f);
		assertFalse(tile.refresh(end));
		assertFalse(tile.isMoving());
		assertEquals(1.5f, tile.getPosition().y, 0);
		assertEquals(1.5f, tile.getDestination().y, 0);
		// explode succeeds only the first time.
		assertTrue(tile.explode());
		assertFalse(tile.explode());
	}
}
