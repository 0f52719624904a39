/*
 * Exercises the token shop and the share button through the running app. shop seeds 300 gold,
 * opens the menu, waits for the store to answer a price for the fourth product, then taps through
 * to PurchaseView. The purchase tests tap an offer to open its confirm box, accept it with ok, and
 * read the outcome from the gold preference. The share test plays an endless run to its end and
 * checks that the share button pays out exactly once.
 */
package com.calnozo.puzzleninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.views.armory.ArmoryView;
import com.calnozo.puzzleninja.views.gameover.OverView;
import com.calnozo.puzzleninja.views.tokens.PurchaseView;
import com.facebook.FacebookRequestError;
import com.facebook.Response;
import com.facebook.model.GraphObject;

import java.lang.reflect.Constructor;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The token shop against the store's stand-in, and sharing an endless result. */
public class ShopAndShareTest extends AppTest {
	/**
	 * The preference key that every test here reads and seeds gold through.
	 */
	private static final String GOLD = "player_gold_Pdefault";

	/** The shop opened from the armory once the store has answered its prices. */
	private static Host shop() {
		Host host = new Host(GOLD, 300);
		host.menu();
		// Waits up to 10 s for the fourth price to arrive before opening the shop.
		assertTrue(host.until(() -> !PurchaseView.prices[3].isEmpty(), 10000));
		host.top(1015, 1228);
		host.mid(768, 1548);
		assertTrue(host.on(PurchaseView.class));
		host.frame();
		return host;
	}

	private static void openConfirm(Host host) {
		host.mid(768, 256);
		// confirm_loaded on the shop tells whether its confirm box is open.
		assertTrue((Boolean) Host.field(host.content(), "confirm_loaded"));
	}

	private static void ok(Host host) {
		// Taps three quarters across the screen, 273 units of a 1536-unit width below the vertical
		// middle, converted to a fraction of the screen height.
		host.tap(0.75f, (Host.H / 2f + 273f * Host.W / 1536) / Host.H);
	}

	@Test
	public void refusedPurchaseIsShownAndAddsNoGold() {
		Host host = shop();
		openConfirm(host);
		ok(host);
		// The store refuses an unpaid buy, so the box closes, an alert appears, and gold stays at
		// the seeded 300 even after another 1.2 s.
		host.run(300);
		assertFalse((Boolean) Host.field(host.content(), "confirm_loaded"));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		host.run(1200);
		assertEquals(300, host.prefs().getInt(GOLD, 0));
	}

	@Test
	public void backClosesTheConfirmBoxBeforeLeavingTheShop() {
		Host host = shop();
		openConfirm(host);
		host.back();
		assertTrue(host.on(PurchaseView.class));
		assertFalse((Boolean) Host.field(host.content(), "confirm_loaded"));
		host.back();
		assertTrue(host.on(ArmoryView.class));
	}

	@Test
	public void paidPurchaseIsCreditedOnce() throws Exception {
		Host host = shop();
		// Only with paid set does the store record the buy and return a buy intent.
		host.store.setPaid(true);
		openConfirm(host);
		ok(host);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The purchase data is taken from the store's own list and handed back through
		// onActivityResult, as the buy screen's result would be.
		String data = host.store.getPurchases(3, host.activity.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0);
		host.activity.onActivityResult(4749, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", data));
		// 2800 is the seeded 300 plus 2500 tokens; the extra 1.5 s afterwards shows that no second
		// credit arrives.
		assertTrue(host.until(() -> host.prefs().getInt(GOLD, 0) == 2800, 10000));
		host.run(1500);
		assertEquals(2800, host.prefs().getInt(GOLD, 0));
	}

	@Test
	public void likingThePageStoresItsThousandTokensAndAFailedCheckIsIgnored() throws Exception {
		Host host = shop();
		PurchaseView shop = (PurchaseView) host.content();
		// Response's constructor is package-private, so reflection builds the answers.
		Constructor<Response> answer = Response.class.getDeclaredConstructor(GraphObject.class, FacebookRequestError.class);
		answer.setAccessible(true);
		shop.likecallback.onCompleted(answer.newInstance(null, null)); // a request that failed
		// A like list with one entry credits 1000, taking 300 to 1300 and setting fb_liked.
		shop.likecallback.onCompleted(answer.newInstance(new GraphObject("data", "[{\"id\":\"1\"}]"), null));
		host.run(1000);
		assertTrue(host.prefs().getBoolean("fb_liked", false));
		assertEquals(1300, host.prefs().getInt(GOLD, 0));
	}

	@Test
	public void sharingAnEndlessResultAddsTheRunsGoldOnce() {
		Host host = new Host(GOLD, 0, "max_level_Pdefault_H1", 1);
		host.menu();
		host.top(528, 1240);
		host.run(300);
		host.mid(1019, 1045);
		assertTrue(host.playing(30000));
		GameModel game = host.game();
		// Adding 40 coins guarantees a nonzero run total, so the payout below is visible.
		game.getGold().addCoins(40);
		int gold = game.getGold().getCoins();
		game.getBattle().getHero().kill();
		assertTrue(host.until(() -> host.on(OverView.class), 10000));
		host.frame();
		int saved = host.prefs().getInt(GOLD, 0);
		// Starting from zero gold, the saved gold equals the run's coins.
		assertEquals(gold, saved);
		List<?> shown = (List<?>) Host.field(host.content(), "aelist");
		Object share = Host.field(host.content(), "facebook");
		assertTrue(host.until(() -> shown.contains(share), 15000));
		host.run(300);
		assertEquals(0xFF3B5998, host.pixel(500, 1565)); // the button's placeholder blue
		host.mid(768, 1565);
		host.run(300);
		// The first tap adds the run's coins again; the second tap adds nothing.
		assertEquals(saved + gold, host.prefs().getInt(GOLD, 0));
		host.mid(768, 1565);
		host.run(300);
		assertEquals(saved + gold, host.prefs().getInt(GOLD, 0));
		assertNotEquals(0xFF3B5998, host.pixel(500, 1565)); // darkened
	}
}
