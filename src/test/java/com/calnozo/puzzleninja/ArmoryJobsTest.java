/*
 * Drives the armory through real taps on a phone-sized window and checks what each purchase writes
 * to the preferences and what a hero built afterwards gets. Each case seeds preferences through
 * Host, opens the armory from the main menu with armory, buys with buy and reads the resulting
 * hero through nextHero. The preference keys carry the profile and, where they need it, the hero
 * number, as in H1 and H2, so upgrades of one hero can be told apart from the other's.
 */
package com.calnozo.puzzleninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.units.HeroModel;
import com.calnozo.puzzleninja.views.armory.ArmoryView;
import com.calnozo.puzzleninja.views.armory.DefenseView;
import com.calnozo.puzzleninja.views.armory.SkillsView;
import com.calnozo.puzzleninja.views.armory.UtilitiesView;
import com.calnozo.puzzleninja.views.armory.WeaponsView;
import com.calnozo.puzzleninja.views.menu.EndlessView;
import com.calnozo.puzzleninja.views.menu.MapView;
import com.calnozo.puzzleninja.views.menu.MenuView;
import com.calnozo.puzzleninja.views.tokens.PurchaseView;

import org.junit.Test;

public class ArmoryJobsTest extends AppTest {
	/**
	 * Keys seeded and read across the cases: the gold count, hero 1's highest cleared level and
	 * the chosen hero.
	 */
	private static final String GOLD = "player_gold_Pdefault", MAX = "max_level_Pdefault_H1", HERO = "current_hero_Pdefault";

	/**
	 * Seed goes to Host as key, value pairs; the single frame draws the armory before any of its
	 * buttons is tapped.
	 */
	private static Host armory(Object... seed) {
		Host host = new Host(seed);
		host.menu();
		host.top(1015, 1228);
		assertTrue(host.on(ArmoryView.class));
		host.frame();
		return host;
	}

	/**
	 * The point (768, 1917) of the centred design lands at about (540, 1588) px on the 1080 x 1920
	 * screen, since the 1440 px tall design is offset 240 px down; 100 ms of frames are then drawn
	 * before the caller reads preferences.
	 */
	private static void buy(Host host) {
		host.mid(768, 1917);
		host.run(100);
	}

	/**
	 * Builds a new game on each call, so the hero reflects the preferences as they stand at that
	 * moment, after any purchase or hero switch.
	 */
	private static HeroModel nextHero(Host host) {
		return GameModel.create(host.activity, 2, 50, 50).getBattle().getHero();
	}

	@Test
	public void armoryOpensEachItemScreenAndBackLeads() {
		Host host = armory();
		// The four item buttons in a two by two grid, paired by index with the screen each one
		// opens.
		float[][] buttons = {{438, 362}, {1098, 362}, {438, 998}, {1098, 998}};
		Class<?>[] screens = {WeaponsView.class, DefenseView.class, SkillsView.class, UtilitiesView.class};
		for (int i = 0; i < 4; i++) {
			host.mid(buttons[i][0], buttons[i][1]);
			assertTrue(host.on(screens[i]));
			host.frame();
			// Even indices leave through the on-screen button at (291, 1917), odd ones through
			// back, so both ways out are checked.
			if (i % 2 == 0) host.mid(291, 1917);
			else host.back();
			assertTrue(host.on(ArmoryView.class));
			host.frame();
		}
		host.activity.openSkills();
		host.activity.onBackPressed(); // the skills, then the armory, left before their first frames
		host.activity.onBackPressed();
		host.frame();
		assertTrue(host.on(MenuView.class));
	}

	@Test
	public void weaponsAreBoughtUpgradedEquippedAndUsedWithinTheirLocksAndCap() {
		Host host = armory(GOLD, 100000, MAX, 10, "upgrade_Pdefault_H1_S5", 11);
		host.mid(438, 362);
		host.frame();
		buy(host); // sword 2, upgrade 1 to 2
		assertEquals(2, host.prefs().getInt("upgrade_Pdefault_H1_S2", 0));
		// Buying sword 2's upgrade spent some gold; this amount is the baseline for the later
		// purchases.
		int gold = host.prefs().getInt(GOLD, 0);
		assertTrue(gold < 100000);
		host.mid(1138, 939); // sword 3: needs level 8
		buy(host);
		assertEquals(1, host.prefs().getInt("upgrade_Pdefault_H1_S3", 0));
		assertEquals(3, host.prefs().getInt("sword_Pdefault_H1", 0));
		// Only sword 3 was paid for: exactly 2000 gold went and it became the equipped sword.
		assertEquals(gold - 2000, host.prefs().getInt(GOLD, 0));
		host.mid(1138, 939); // throw 4: needs level 15
		buy(host);
		host.mid(1138, 939); // sword 5, already at its cap
		buy(host);
		// Neither the locked throw nor the capped sword changed anything, so gold stays 2000 below
		// the baseline.
		assertEquals(0, host.prefs().getInt("upgrade_Pdefault_H1_T4", 0));
		assertEquals(11, host.prefs().getInt("upgrade_Pdefault_H1_S5", 0));
		assertEquals(gold - 2000, host.prefs().getInt(GOLD, 0));
		// Sword 3 at upgrade level 1 gives its base power, the third value of the first attribute
		// row.
		assertEquals(WeaponsView.item_attributes[0][2], nextHero(host).getHitPower());
		host.mid(404, 939);
		host.mid(404, 939);
		host.mid(404, 939); // back to sword 2, owned
		// The button at (1250, 1917) equips the shown item, sword 2, which stands at upgrade level
		// 2.
		host.mid(1250, 1917);
		assertEquals(2, host.prefs().getInt("sword_Pdefault_H1", 0));
		// At upgrade level 2 sword 2 gives its base power times 1.2, rounded.
		assertEquals(Math.round(WeaponsView.item_attributes[0][1] * 1.2), nextHero(host).getHitPower());
	}

	@Test
	public void defenseAndSkillsUpgradesReachTheHero() {
		Host host = armory(GOLD, 100000, MAX, 10);
		assertEquals(3, SkillsView.getNotifications(host.activity, 1, 10)); // the two owned and the time bonus to buy
		int health = nextHero(host).getHitPoints();
		host.mid(1098, 362);
		host.frame();
		buy(host); // max health
		assertEquals(2, host.prefs().getInt("upgrade_Pdefault_H1_D1", 0));
		// Level 2 of max health multiplies hero 1's earlier hit points by INCREMENT, rounded.
		assertEquals(Math.round(health * DefenseView.INCREMENT), nextHero(host).getHitPoints());
		host.back();
		host.mid(438, 998);
		host.frame();
		int gold = host.prefs().getInt(GOLD, 0);
		buy(host); // max time limit
		assertEquals(2, host.prefs().getInt("upgrade_Pdefault_H1_K1", 0));
		assertTrue(host.prefs().getInt(GOLD, 0) < gold);
		// The clock's private max_time, read by reflection, is the skill's first attribute plus 5,
		// in seconds, turned to ms with 999 added.
		assertEquals((SkillsView.item_attributes[0][0] + 5) * 1000L + 999, Host.field(GameModel.create(host.activity, 2, 50, 50).getClock(), "max_time"));
	}

	@Test
	public void heroIsSwitchedOnTheMapInEndlessAndOnThePortraitsAndTheArmoryAndGameFollow() {
		// Hero 2 is seeded to level 10 while hero 1 stays the current hero, so health below is
		// hero 1's.
		Host host = new Host(GOLD, 100000, "max_level_Pdefault_H2", 10);
		int health = nextHero(host).getHitPoints();
		host.menu();
		host.top(540, 985);
		assertTrue(host.on(MapView.class));
		host.frame();
		host.mid(1081, 1787); // choose hero
		host.run(300);
		host.mid(1133, 1054); // next hero
		assertEquals(2, host.prefs().getInt(HERO, 1));
		// The map now shows hero 2's reach, one past its seeded level of 10.
		assertEquals(11, Host.field(host.content(), "max_level"));
		host.back();
		host.back();
		host.top(1015, 1228);
		host.frame();
		host.mid(1098, 362);
		host.frame();
		buy(host); // hero 2's max health
		assertEquals(2, host.prefs().getInt("upgrade_Pdefault_H2_D1", 0));
		// The purchase goes to hero 2 only; hero 1's max health upgrade stays unset.
		assertEquals(0, host.prefs().getInt("upgrade_Pdefault_H1_D1", 0));
		int stronger = nextHero(host).getHitPoints();
		assertTrue(stronger > health);
		// Tapping hero 1's portrait in the armory switches back, and a new game's hero loses the
		// upgrade again.
		host.mid(619.5f, 435); // hero 1's portrait
		assertEquals(1, host.prefs().getInt(HERO, 2));
		assertEquals(health, nextHero(host).getHitPoints());
		host.back();
		host.back();
		host.top(528, 1240);
		assertTrue(host.on(EndlessView.class));
		host.frame();
		host.mid(768, 1365); // choose hero
		host.run(300);
		// The endless screen's own chooser switches to hero 2, whose upgraded health returns.
		host.mid(1133, 654); // next hero
		assertEquals(2, host.prefs().getInt(HERO, 1));
		assertEquals(stronger, nextHero(host).getHitPoints());
	}

	@Test
	public void utilitiesAreBoughtForFiveHundredEach() {
		// 1200 gold covers two utilities at 500 each, leaving 200.
		Host host = armory(GOLD, 1200);
		host.mid(1098, 998);
		host.frame();
		buy(host);
		// (1138, 939) steps to the second utility before buying again.
		host.mid(1138, 939);
		buy(host);
		assertEquals(1, host.prefs().getInt("utility_Pdefault_1", 0));
		assertEquals(1, host.prefs().getInt("utility_Pdefault_2", 0));
		assertEquals(200, host.prefs().getInt(GOLD, 0));
	}

	@Test
	public void buyingWithoutEnoughGoldOpensTheTokenShop() {
		Host host = armory(GOLD, 100);
		assertTrue(host.until(() -> !PurchaseView.prices[3].isEmpty(), 10000));
		host.mid(1098, 998);
		host.frame();
		buy(host);
		// With 100 gold a 500 utility cannot be bought: the token shop opens and neither gold nor
		// the utility count change.
		assertTrue(host.on(PurchaseView.class));
		assertEquals(0, host.prefs().getInt("utility_Pdefault_1", 0));
		assertEquals(100, host.prefs().getInt(GOLD, 0));
	}
}
