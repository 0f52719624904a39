/*
 * Plays levels, endless runs and their result screens through Host and checks the game state and
 * the preferences they leave behind. level starts a given level directly and waits past its intro;
 * defeatEnemies or killing the hero ends a game, and pause plus design-point taps reach the pause
 * menu and the result buttons. Some checks act on the models directly, such as adding matches to
 * the transit or refreshing the clock, and some read private fields by reflection.
 */
package com.calnozo.puzzleninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.match.MatchModel;
import com.calnozo.puzzleninja.position.Vector;
import com.calnozo.puzzleninja.puzzle.PuzzleModel;
import com.calnozo.puzzleninja.tiles.TileModel;
import com.calnozo.puzzleninja.units.EnemyModel;
import com.calnozo.puzzleninja.units.HeroModel;
import com.calnozo.puzzleninja.views.armory.ArmoryView;
import com.calnozo.puzzleninja.views.gameover.DefeatView;
import com.calnozo.puzzleninja.views.gameover.FinishView;
import com.calnozo.puzzleninja.views.gameover.OverView;
import com.calnozo.puzzleninja.views.gameover.VictoryView;
import com.calnozo.puzzleninja.views.menu.EndlessView;
import com.calnozo.puzzleninja.views.menu.MapView;
import com.calnozo.puzzleninja.views.menu.MenuView;
import com.calnozo.puzzleninja.views.play.BattleView;
import com.calnozo.puzzleninja.views.splash.LaunchView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LevelJobsTest extends AppTest {
	private static final String MAX = "max_level_Pdefault_H1", GOLD = "player_gold_Pdefault";

	/**
	 * Seeds preferences, leaves the splash and starts the level without the map; playing waits up
	 * to 30 s of real time for the game to run past its intro.
	 */
	private static Host level(int level, Object... seed) {
		Host host = new Host(seed);
		host.menu();
		host.activity.startGame(level);
		assertTrue(host.playing(30000));
		assertEquals(level, host.game().getLevel());
		return host;
	}

	/** Every enemy falls where the hero stands; the hero then runs on past them as after a fight. */
	private static void defeatEnemies(Host host) {
		HeroModel hero = host.game().getBattle().getHero();
		// Works on a copy of the alive list, so the loop does not depend on how kill changes that
		// list.
		for (EnemyModel enemy : new ArrayList<EnemyModel>(host.game().getBattle().getAliveEnemies())) {
			// 0.2 board units ahead of the hero.
			enemy.relocate(hero.getX() + 0.2f);
			enemy.kill();
		}
	}

	private static void pause(Host host) {
		int[] at = new int[2];
		host.game().getPauseView().getLocationInWindow(at);
		// Taps 5% of the screen width in from the pause view's top left corner; with the view at x
		// 0 that is 54 px, passed to tap as fractions of the screen.
		host.tap((at[0] + 0.05f * Host.W) / Host.W, (at[1] + 0.05f * Host.W) / Host.H);
	}

	@Test
	public void mapStartsAnUnlockedLevelAndNotALockedOne() {
		Host host = new Host(MAX, 2);
		host.menu();
		host.top(540, 985);
		assertTrue(host.on(MapView.class));
		host.run(300);
		// Level buttons sit 357 design units apart, so level 5 is at 415 + 714 = 1129.
		host.mid(415 + 357 * 2, 248); // level 5, above max_level + 1
		host.run(300);
		assertTrue(host.on(MapView.class));
		host.mid(415, 248); // level 3
		assertTrue(host.on(LaunchView.class));
		assertTrue(host.playing(30000));
		assertEquals(3, host.game().getLevel());
	}

	@Test
	public void utilityPickedAtTheStartIsSpentAndApplied() {
		Host host = new Host(MAX, 2, "utility_Pdefault_2", 1);
		host.menu();
		host.activity.startGame(2);
		// Waits only past 500 ms of game time, earlier than playing would, and picks the utility
		// then.
		assertTrue(host.until(() -> host.game() != null && host.game().getTime() > 500 && host.on(android.widget.RelativeLayout.class), 30000));
		HeroModel hero = host.game().getBattle().getHero();
		host.tap(210f / Host.W, 1227f / Host.H); // battle ready: none held
		assertEquals(0, host.prefs().getInt("utility_Pdefault_1", 0));
		// Holding none of the first utility spends nothing and leaves the shields below full.
		assertTrue(hero.getShields() < hero.getMaxShields());
		host.tap(540f / Host.W, 1227f / Host.H); // tough as nails
		assertEquals(0, host.prefs().getInt("utility_Pdefault_2", 1));
		// The second utility is spent and fills the shields to their maximum.
		assertEquals(hero.getMaxShields(), hero.getShields());
	}

	@Test
	public void matchingSwapSendsItsIconsToTheHeroAndAPlainSwapBouncesBack() {
		Host host = level(2, MAX, 1);
		GameModel game = host.game();
		PuzzleModel puzzle = game.getPuzzle();
		int[] m = puzzle.getAvailableMatch();
		TileModel.Type type = puzzle.getTile(m[0], m[1]).getType();
		// Time the transit last received this type, to see when the hint's match reaches it.
		long before = game.getTransit().getUpdateTime(type.ordinal());
		assertTrue(host.hint());
		assertTrue(host.until(() -> game.getTransit().getUpdateTime(type.ordinal()) > before, 5000));
		// Waits for the board to settle before it is searched for a plain swap.
		assertTrue(host.until(() -> puzzle.getState() == PuzzleModel.State.IDLE, 5000));

		int[] plain = plainSwap(puzzle);
		TileModel a = puzzle.getTile(plain[0], plain[1]), b = puzzle.getTile(plain[0], plain[1] + 1);
		float ax = a.getPosition().x;
		host.swap(plain[0], plain[1], plain[0], plain[1] + 1);
		// Right after the swipe the puzzle is sending the tiles back.
		assertEquals(PuzzleModel.State.BAD_MOVE_OUT, puzzle.getState());
		assertTrue(host.until(() -> puzzle.getState() == PuzzleModel.State.IDLE, 5000));
		// After bouncing back both tiles keep their slots and a's x is where it started.
		assertSame(a, puzzle.getTile(plain[0], plain[1]));
		assertSame(b, puzzle.getTile(plain[0], plain[1] + 1));
		assertEquals(ax, a.getPosition().x, 1e-6);
	}

	/** A pair of side-by-side tiles (not in column 0, under the pause strip) whose swap makes no run of three. */
	private static int[] plainSwap(PuzzleModel p) {
		// Rows 0 to 7, and columns 1 to 6 so the right neighbour c + 1 stays on the board.
		for (int r = 0; r < 8; r++)
			for (int c = 1; c < 7; c++) {
				// The type grid is copied afresh for each try, so a rejected swap does not carry
				// into the next.
				TileModel.Type[][] t = new TileModel.Type[8][8];
				for (int i = 0; i < 8; i++)
					for (int j = 0; j < 8; j++)
						t[i][j] = p.getTile(i, j).getType();
				t[r][c] = t[r][c + 1];
				t[r][c + 1] = p.getTile(r, c).getType();
				// Any new run must pass through one of the two moved cells, so checking those two
				// is enough.
				if (!run(t, r, c) && !run(t, r, c + 1)) return new int[] {r, c};
			}
		throw new AssertionError("no plain swap");
	}

	private static boolean run(TileModel.Type[][] t, int r, int c) {
		// h and v count the cell itself plus its equal neighbours along row and column; for X X Y
		// in a row with Y turned into X, h becomes 3, a run.
		int h = 1, v = 1;
		for (int j = c - 1; j >= 0 && t[r][j] == t[r][c]; j--) h++;
		for (int j = c + 1; j < 8 && t[r][j] == t[r][c]; j++) h++;
		for (int i = r - 1; i >= 0 && t[i][c] == t[r][c]; i--) v++;
		for (int i = r + 1; i < 8 && t[i][c] == t[r][c]; i++) v++;
		return h >= 3 || v >= 3;
	}

	@Test
	public void winningShowsAndSavesTheVictoryAndNextStartsTheNextLevel() {
		Host host = level(2, MAX, 1, GOLD, 100);
		// Score coins are added so the saved high score has a known value to match.
		host.game().getScore().addCoins(2000);
		int score = host.game().getScore().getCoins();
		defeatEnemies(host);
		assertTrue(host.until(() -> host.on(VictoryView.class), 20000));
		host.frame();
		// Clearing level 2 from a saved 1 raises the highest level to 2, saves stars, adds gold to
		// the seeded 100 and stores the score as level 2's best.
		assertEquals(2, host.prefs().getInt(MAX, 0));
		assertTrue(host.prefs().getInt("stars_Pdefault_H1_L2", 0) > 0);
		assertTrue(host.prefs().getInt(GOLD, 0) > 100);
		assertEquals(score, host.prefs().getInt("high_score_L2", 0));
		// The left button of the victory row, at (304, 1178), starts the next level.
		host.mid(304, 1178);
		assertTrue(host.on(LaunchView.class));
		assertTrue(host.playing(30000));
		assertEquals(3, host.game().getLevel());
	}

	@Test
	public void victoryHomeAndArmoryButtons() {
		Host host = new Host(MAX, 3);
		host.menu();
		// Shows the victory directly, without playing a level.
		host.activity.showVictory(2, 500, 10, 3);
		host.frame();
		// The middle button goes home; the right one, at (1231, 1178), opens the armory.
		host.mid(768, 1178);
		assertTrue(host.on(MenuView.class));
		host.activity.showVictory(2, 500, 10, 3);
		host.frame();
		host.mid(1231, 1178);
		assertTrue(host.on(ArmoryView.class));
	}

	@Test
	public void losingShowsTheDefeatAndItsButtonsWork() {
		Host host = level(2, MAX, 1, GOLD, 0);
		host.game().getGold().addCoins(7);
		// The run's gold: the 7 added plus anything collected so far.
		int gold = host.game().getGold().getCoins();
		host.game().getBattle().getHero().kill();
		assertTrue(host.until(() -> host.on(DefeatView.class), 10000));
		host.frame();
		// A loss still saves the run's gold but leaves the highest level at 1.
		assertEquals(gold, host.prefs().getInt(GOLD, 0));
		assertEquals(1, host.prefs().getInt(MAX, 0));
		// The left button retries the same level.
		host.mid(304, 1178);
		assertTrue(host.on(LaunchView.class));
		// Only the new game and its layout are waited for, not the end of the intro.
		assertTrue(host.until(() -> host.game() != null && host.on(android.widget.RelativeLayout.class), 30000));
		assertEquals(2, host.game().getLevel());
		host.activity.showDefeat(2, 0, 0, 0, 3);
		host.frame();
		host.mid(768, 1178);
		assertTrue(host.on(MenuView.class));
		host.activity.showDefeat(2, 0, 0, 0, 3);
		host.frame();
		host.mid(1231, 1178);
		assertTrue(host.on(ArmoryView.class));
		host.activity.showDefeat(2, 0, 0, 0, 3);
		host.back(); // before the screen's first frame
		assertTrue(host.on(MenuView.class));
	}

	@Test
	public void timeAndHealthTilesInTransitAreSpentOnlyAsFarAsNeeded() {
		Host host = level(2, MAX, 1);
		GameModel game = host.game();
		// Two matches of five tiles, each worth 4; see match.
		MatchModel time = match(game, TileModel.Type.TIMEPLUS), health = match(game, TileModel.Type.HEALTH);
		game.getTransit().getMatches().add(time);
		long now = game.getTime();
		// With the time match in transit, the clock is moved 1 ms past its end.
		game.getClock().refresh(now + game.getClock().getTimeLeft(now) + 1);
		// The expiry drew one unit from the match, 4 to 3, rather than all of it.
		assertEquals(3, time.getQuantity());
		HeroModel hero = game.getBattle().getHero();
		assertTrue(hero.isAlive());
		while (hero.getShields() > 0) hero.doDamage(1);
		hero.doDamage(hero.getHitPointsLeft() / 2);
		game.getTransit().getMatches().add(health);
		// Damage equal to all hit points left would kill, but the health match in transit spends
		// one unit, 4 to 3, and the hero lives.
		hero.doDamage(hero.getHitPointsLeft());
		assertEquals(3, health.getQuantity());
		assertTrue(hero.isAlive());
	}

	@Test
	public void collectedHealthTileFlashesOverTheBarAsDrawn() {
		Host host = level(2, MAX, 1);
		GameModel game = host.game();
		View bar = game.getHealthView();
		((long[]) Host.field(game.getTransit(), "last_update"))[TileModel.Type.HEALTH.ordinal()] = game.getTime();
		RectF flash = new RectF();
		// This canvas only records the last rectangle drawn in white, judged by its RGB bits with
		// alpha ignored.
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				if ((paint.getColor() & 0xFFFFFF) == 0xFFFFFF) flash.set(left, top, right, bottom);
			}
		});
		Rect drawn = (Rect) Host.field(bar, "bar_dest");
		assertFalse(flash.isEmpty());
		// The flash lies within the bar's drawn rect and covers more than a third of its width.
		assertTrue(new RectF(drawn).contains(flash) && flash.width() > drawn.width() / 3f);
	}

	/** A match of five tiles of one type, worth four. */
	private static MatchModel match(GameModel game, TileModel.Type type) {
		List<TileModel> tiles = new ArrayList<TileModel>();
		// Five tiles in a row at column centres 0.5/8 to 4.5/8, at mid-height of the board.
		for (int j = 0; j < 5; j++) tiles.add(new TileModel(new Vector((j + 0.5f) / 8, 0.5f), type));
		return new MatchModel(game, tiles);
	}

	@Test
	public void pauseMenuResumesRetriesGoesHomeAndSwitchesSound() {
		Host host = level(2, MAX, 1);
		GameModel game = host.game();
		pause(host);
		assertFalse(game.isRunning());
		host.run(500);
		// Time left after 500 ms of paused frames, compared after a further 500 ms.
		long paused = game.getClock().getTimeLeft(game.getTime());
		// The pause menu toggles at (1131, 960) and (1131, 1156) turn off sound and music.
		host.top(1131, 960);
		host.top(1131, 1156);
		assertFalse(host.prefs().getBoolean("sound_on", true));
		assertFalse(host.prefs().getBoolean("music_on", true));
		host.run(500);
		assertEquals(paused, game.getClock().getTimeLeft(game.getTime()));
		// Resume; after 300 ms of frames the game must run and the hero move off 0.
		host.top(769, 1406);
		host.run(300);
		assertTrue(game.isRunning());
		assertTrue(host.until(() -> game.getBattle().getHero().getX() > 0.01f, 10000));
		// Back also pauses a running game.
		host.back();
		assertFalse(game.isRunning());
		host.run(300);
		// Retry at (341, 1406) relaunches level 2 through the launch screen.
		host.top(341, 1406);
		assertTrue(host.on(LaunchView.class));
		assertTrue(host.playing(30000));
		assertEquals(2, host.game().getLevel());
		pause(host);
		host.run(300);
		// Home at (1200, 1406) leads to the main menu.
		host.top(1200, 1406);
		assertTrue(host.on(MenuView.class));
	}

	@Test
	public void tutorialStepsOnWithHintedSwapsAndItsVictoryUnlocksLevelTwoAndEndless() {
		Host host = level(1);
		GameModel game = host.game();
		BattleView battle = game.getBattleView();
		// Resets and changes the tutorial message, whose load takes frames.
		battle.resetTutorialFlag();
		battle.changeTutorialMessage(true);
		assertFalse(battle.tutorialLoaded()); // the new message is not up yet
		assertTrue(host.until(battle::tutorialLoaded, 5000));
		int before = game.getTutorialState();
		// Swipes hinted pairs until one advances the tutorial state.
		assertTrue(host.until(() -> host.hint() && game.getTutorialState() > before, 30000));
		// Goes on until six steps are taken or no hint is left; at least three must have been
		// taken.
		assertTrue(host.until(() -> game.getTutorialState() >= before + 6 || !host.hint(), 30000));
		assertTrue(game.getTutorialState() >= before + 3);
		defeatEnemies(host);
		assertTrue(host.until(() -> host.on(VictoryView.class), 20000));
		host.frame();
		assertTrue(host.prefs().getInt(MAX, 0) >= 1);
		host.mid(768, 1178);
		host.top(528, 1240);
		assertTrue(host.on(EndlessView.class));
		host.run(300);
		// (1019, 1045) starts an endless run, which has level -1.
		host.mid(1019, 1045);
		assertTrue(host.until(() -> host.game() != null, 30000));
		assertEquals(-1, host.game().getLevel());
	}

	@Test
	public void endlessRunEndsOnTheResultsScreenWhichSavesAndLeads() {
		Host host = new Host(MAX, 1, GOLD, 0);
		host.menu();
		host.top(528, 1240);
		assertTrue(host.on(EndlessView.class));
		host.run(300);
		host.mid(1019, 1045);
		assertTrue(host.playing(30000));
		GameModel game = host.game();
		assertEquals(-1, game.getLevel());
		// A large score so that score / 50 gives a sizeable gold bonus.
		game.getScore().addCoins(100000);
		game.getGold().addCoins(5);
		int score = game.getScore().getCoins(), gold = game.getGold().getCoins();
		assertTrue(score > 1000);
		game.getBattle().getHero().kill();
		assertTrue(host.until(() -> host.on(OverView.class), 10000));
		host.frame();
		assertEquals(score, host.prefs().getInt("high_score_E", 0));
		// The run's gold plus one for each 50 points of score; a score of 100000 alone would give
		// 2000.
		assertEquals(gold + score / 50, host.prefs().getInt(GOLD, 0));
		// Results buttons sit lower, at y 1848: the left one retries the endless run, the middle
		// goes home and the right opens the armory.
		host.mid(304, 1848);
		assertTrue(host.until(() -> host.game() != null, 30000));
		assertEquals(-1, host.game().getLevel());
		host.activity.showOver(10, 0, 1);
		host.frame();
		host.mid(768, 1848);
		assertTrue(host.on(MenuView.class));
		host.activity.showOver(10, 0, 1);
		host.frame();
		host.mid(1231, 1848);
		assertTrue(host.on(ArmoryView.class));
	}

	@Test
	public void firstWinOfLevelFiftyShowsTheFinishOnceThenTheVictory() {
		Host host = new Host(MAX, 49);
		host.menu();
		// The first win of level 50 shows the finish screen instead, marks it shown and grants
		// sword 11 at upgrade level 11.
		host.activity.showVictory(50, 900, 20, 6);
		assertTrue(host.on(FinishView.class));
		assertTrue(host.prefs().getBoolean("finish_shown_Pdefault_H1", false));
		assertEquals(11, host.prefs().getInt("sword_Pdefault_H1", 0));
		assertEquals(11, host.prefs().getInt("upgrade_Pdefault_H1_S11", 0));
		// After 3.2 s of frames, a tap at the centre and then one 140 design units above the
		// bottom, 1920 - 140 x 0.703125 = about 1822 px, lead on to the victory.
		host.run(3200);
		host.tap(0.5f, 0.5f);
		host.run(300);
		host.tap(0.5f, (Host.H - 140f * Host.W / 1536) / Host.H);
		assertTrue(host.on(VictoryView.class));
		host.frame();
		// The victory then saves level 50 as the highest.
		assertEquals(50, host.prefs().getInt(MAX, 0));
		host.mid(768, 1178);
		// The finish flag is set, so a second win of level 50 goes straight to the victory.
		host.activity.showVictory(50, 900, 20, 6);
		assertTrue(host.on(VictoryView.class));
	}
}
