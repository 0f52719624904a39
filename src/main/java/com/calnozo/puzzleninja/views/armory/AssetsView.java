/*
 * Base view for the armory shop screens. It draws one page: a scroll backdrop, the player's
 * animated token count, the current item's image, name and description, its cost, upgrade meter
 * and attribute values, prev/next arrows and hero portraits. It also turns taps and horizontal
 * swipes into buy or upgrade, equip, paging and hero switching. Subclasses supply the item tables,
 * indexed [hero-1][item-1]. Gold, upgrade counts and equipped items are saved in SharedPreferences
 * under keys built from the profile and the hero. The constructor loads bitmaps and preferences,
 * the first onDraw builds the elements, loadItem refreshes per-item state after any change, and
 * destroy recycles everything.
 */
package com.calnozo.puzzleninja.views.armory;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.animated.AnimatedElement;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

abstract public class AssetsView extends View {
	/**
	 * Which control a finger went down on; onTouchEvent uses it to match the later MOVE and UP
	 * events to that control, and NONE means a possible swipe.
	 */
	public enum MenuOption {
		BACK, PURCHASE, EQUIP, PREV, NEXT, HERO, NONE
	}

	/**
	 * Base delay for animation starts; the incoming item image starts ANIMATE_DELAY / 10 = 50 ms
	 * before the outgoing one.
	 */
	public final static long ANIMATE_DELAY = 500L;

	/**
	 * Size of the design layout; every hard-coded pixel position below is in these units and is
	 * scaled to the view.
	 */
	public static final int WIDTH = 1536;
	public static final int HEIGHT = 2048;

	/**
	 * The upgrade field runs from 0 (not owned) through 1..MAX_UPGRADE to MAX_UPGRADE + 1, which
	 * shows "max" and blocks further purchases.
	 */
	public static final int MAX_UPGRADE = 10;

	/**
	 * Duration in ms of the count-down of the displayed token total after a purchase.
	 */
	public static final long GOLD_TIME = 500L;

	/**
	 * Portrait per hero, in hero order; its length must cover the two portrait elements built in
	 * loadResources.
	 */
	public static final int[] portraits = { R.drawable.hero1_ninjaguy_smallportrait,
			R.drawable.hero2_ninjagirl_smallportrait, };

	/**
	 * Halves R, G and B and keeps alpha, which dims locked or unselected art.
	 */
	public static ColorMatrixColorFilter filter_dark = new ColorMatrixColorFilter(new float[] { 0.5f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.0f, 0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f });

	/**
	 * Scales R, G and B to a quarter, darker than filter_dark; used on a portrait while a finger
	 * is held on it.
	 */
	public static ColorMatrixColorFilter filter_select = new ColorMatrixColorFilter(new float[] { 0.25f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.0f, 0.25f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.25f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f });

	/**
	 * Sets each colour channel to 0.2R + 0.6G + 0.2B, giving a grey look for owned weapons that
	 * are not equipped.
	 */
	public static ColorMatrixColorFilter filter_noselect = new ColorMatrixColorFilter(new float[] { 0.2f, 0.6f, 0.2f,
			0.0f, 0.0f, 0.2f, 0.6f, 0.2f, 0.0f, 0.0f, 0.2f, 0.6f, 0.2f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f });

	protected MainActivity activity;

	/**
	 * Wall-clock start; every draw_time and animation time in this class is milliseconds since
	 * this moment.
	 */
	private long start_time;
	private boolean loaded = false;
	/**
	 * Set on ACTION_DOWN, read on MOVE and UP, and reset to NONE at the end of every UP.
	 */
	private MenuOption select_option = MenuOption.NONE;
	/**
	 * False while the token counter is still animating from last_gold to gold.
	 */
	private boolean gold_done = false;
	/**
	 * draw_time of the latest frame; touch handlers use it as the start time for the animations
	 * they trigger.
	 */
	protected long last_time = 0L;

	/**
	 * True while oldimage, the previous item's image, is still flying off screen after a page
	 * change.
	 */
	private boolean swordout = false;
	/**
	 * x of an ACTION_DOWN in the middle band of the screen, used to detect swipes; -1 when there
	 * is no swipe origin.
	 */
	private int clickx = -1;

	/**
	 * indraw marks a frame in progress; isdestroy requests cleanup, which onDraw carries out at
	 * its end if it was drawing.
	 */
	private boolean indraw = false;
	private boolean isdestroy = false;

	public AssetsView(MainActivity context) {
		super(context);
		activity = context;

		start_time = System.currentTimeMillis();

		background = BitmapFactory.decodeResource(context.getResources(), R.drawable.openingscreen_background,
				MainActivity.bfo);
		youhave = BitmapFactory.decodeResource(context.getResources(), R.drawable.youhave, MainActivity.bfo);
		token = BitmapFactory.decodeResource(context.getResources(), R.drawable.armoryattack_tokenicon,
				MainActivity.bfo);
		toupgrade = BitmapFactory.decodeResource(context.getResources(), R.drawable.toupgrade, MainActivity.bfo);
		padlock = BitmapFactory.decodeResource(context.getResources(), R.drawable.padlock, MainActivity.bfo);
		padlocklevel = BitmapFactory.decodeResource(context.getResources(), R.drawable.padlock_level, MainActivity.bfo);
		upgraded = BitmapFactory.decodeResource(context.getResources(), R.drawable.upgraded, MainActivity.bfo);
		upgradeslot = BitmapFactory.decodeResource(context.getResources(), R.drawable.upgradeslotsmall,
				MainActivity.bfo);
		upgradeslotempty = BitmapFactory.decodeResource(context.getResources(), R.drawable.upgradeslotsmall_empty,
				MainActivity.bfo);
		maxbmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.max, MainActivity.bfo);

		pctbmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.pctsign, MainActivity.bfo);
		increasearrow = BitmapFactory.decodeResource(context.getResources(), R.drawable.increase_arrow,
				MainActivity.bfo);
		attrk = BitmapFactory.decodeResource(context.getResources(), R.drawable.k, MainActivity.bfo);
		upk = BitmapFactory.decodeResource(context.getResources(), R.drawable.k_blue, MainActivity.bfo);
		digits = BitmapFactory.decodeResource(context.getResources(), R.drawable.digits_white, MainActivity.bfo);
		cdigits = BitmapFactory.decodeResource(context.getResources(), R.drawable.combocounter_digits, MainActivity.bfo);
		bdigits = BitmapFactory.decodeResource(context.getResources(), R.drawable.brady_blue, MainActivity.bfo);

		// Splits each digit strip into equal cells, and integer maths keeps the cells gap-free: a
		// 503-px strip gives cell 3 the span 150..201.
		digitrect = new Rect[10];
		bdigitrect = new Rect[10];
		for (int t = 0; t < 10; t++) {
			digitrect[t] = new Rect(digits.getWidth() * t / 10, 0, digits.getWidth() * (t + 1) / 10, digits.getHeight());
			bdigitrect[t] = new Rect(bdigits.getWidth() * t / 10, 0, bdigits.getWidth() * (t + 1) / 10,
					bdigits.getHeight());
		}

		// This strip has 11 cells, but only indices 0..9 are used as digits below.
		cdigitrect = new Rect[11];
		for (int t = 0; t < 11; t++) {
			cdigitrect[t] = new Rect(cdigits.getWidth() * t / 11, 0, cdigits.getWidth() * (t + 1) / 11,
					cdigits.getHeight());
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);

		// All state is stored per profile (suffix _P) and often per hero (suffix _H), so the keys
		// written in onTouchEvent must match these reads.
		shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		pref_editor = shared_pref.edit();

		profile = shared_pref.getString("current_profile", "default");

		gold = shared_pref.getInt("player_gold_P" + profile, 0);
		last_gold = gold;
		goldrect = new LinkedList<Rect>();
		// Starting one full GOLD_TIME in the past makes the first frame show the final total at
		// once, because last_gold equals gold.
		gold_time = -GOLD_TIME;

		// The utilities view always works with hero 1 and never shows hero portraits.
		if (getClass() == UtilitiesView.class)
			heroselect = 1;
		else
			heroselect = shared_pref.getInt("current_hero_P" + profile, 1);

		// max_level is one above the stored highest level, so an item is available while its
		// required level is strictly below it.
		max_level = shared_pref.getInt("max_level_P" + profile + "_H" + heroselect, 0) + 1;

		heroover = 0;

		secondaryselect = 0;
	}

	/**
	 * Recycles all elements and bitmaps. If a draw is in progress, waits
	 * briefly and leaves the cleanup to the end of onDraw.
	 */
	public void destroy() {
		// The flag is set first so that a frame already running calls destroy again when it
		// finishes.
		isdestroy = true;

		if (!indraw) {
			// The elements exist only once the first frame has loaded them.
			if (loaded) {
				for (AnimatedElement ae : new AnimatedElement[] { scroll, equip, prev, next, purchase, back, header,
						checklock, name, desc, image }) {
					ae.recycle();
				}

				if (oldimage != null)
					oldimage.recycle();

				for (AnimatedElement ae : heroes) {
					ae.recycle();
				}
			}

			// updesc is a subclass bitmap, loaded with the first item on the first frame.
			for (Bitmap b : new Bitmap[] { background, digits, youhave, token, toupgrade, padlock, padlocklevel,
					upgraded, updesc, upgradeslot, upgradeslotempty, maxbmp, pctbmp, increasearrow, attrk, upk, cdigits,
					bdigits }) {
				// updesc is loaded with the first item, on the first frame.
				if (b != null)
					b.recycle();
			}

			if (maxcharge != null)
				maxcharge.recycle();

			equip = null;
			prev = null;
			next = null;
			heroes = null;
			purchase = null;
			back = null;
			scroll = null;
			header = null;
			checklock = null;
		} else {
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
		}
	}

	protected void loadResources(float aspect, final float width, final float height) {
		// Fraction of the view height left above the layout when the 1536×2048 design is scaled to
		// the view width and centred vertically. With sizeX 1536 and sizeY 2048 it is 0; with
		// sizeY 2730.67 it is 0.125. Each y below is center + px * aspect / WIDTH, which is the
		// layout y as a fraction of the view height.
		float center = (1.0f - HEIGHT * aspect / WIDTH) / 2;

		scroll = new AnimatedElement(activity, R.drawable.bigscroll, 0.5f, 0.5f, width, height,
				AnimatedElement.Animation.NONE, 0L);

		// x values are fractions of the layout width, such as 1250f / WIDTH, while y values use
		// the centred-height formula.
		header = new AnimatedElement(activity, getTitle(), 0.5f, (center + 110 * aspect / WIDTH), width, height,
				AnimatedElement.Animation.NONE, 0L);

		equip = new AnimatedElement(activity, R.drawable.button_tokens, 1250f / WIDTH, (center + 1917 * aspect / WIDTH),
				width, height, AnimatedElement.Animation.NONE, 0L);
		checklock = new AnimatedElement(activity, R.drawable.boughtsign, 0.5f, (center + 1048 * aspect / WIDTH), width,
				height, AnimatedElement.Animation.NONE, 0L);
		prev = new AnimatedElement(activity, R.drawable.heroselect_button_prev, 404f / WIDTH,
				(center + 939 * aspect / WIDTH), width, height, AnimatedElement.Animation.NONE, 0L);
		next = new AnimatedElement(activity, R.drawable.heroselect_button_next, 1138f / WIDTH,
				(center + 939 * aspect / WIDTH), width, height, AnimatedElement.Animation.NONE, 0L);
		// Utilities get one "activate" element in the hero slot, while the other views get one
		// portrait per hero.
		if (getClass() == UtilitiesView.class) {
			heroes = new AnimatedElement[] { new AnimatedElement(activity, R.drawable.activate, 0.5f,
					(center + 427 * aspect / WIDTH), width, height, AnimatedElement.Animation.NONE, 0L) };
		} else {
			heroes = new AnimatedElement[2];
			// Centres the portraits 297 apart around x = 768. With 2 heroes, startX is 619.5, so
			// they sit at 619.5 and 916.5.
			float startX = 768f - 148.5f * (heroes.length - 1);
			for (int t = 0; t < heroes.length; t++) {
				heroes[t] = new AnimatedElement(activity, portraits[t], (startX + 297f * t) / WIDTH,
						(center + 435 * aspect / WIDTH), width, height, AnimatedElement.Animation.NONE, 0L);
			}
		}
		purchase = new AnimatedElement(activity, R.drawable.button_upgrade, 0.5f, (center + 1917 * aspect / WIDTH),
				width, height, AnimatedElement.Animation.NONE, 0L);
		back = new AnimatedElement(activity, R.drawable.options_button_back, 291.0f / WIDTH,
				(center + 1917 * aspect / WIDTH), width, height, AnimatedElement.Animation.NONE, 0L);

		// Text and image elements are made without a picture; loadItem gives them one for the
		// current item.
		name = new AnimatedElement(0.5f, (center + 647 * aspect / WIDTH), width, height,
				AnimatedElement.Animation.NONE, 0L);
		desc = new AnimatedElement(0.5f, (center + 734 * aspect / WIDTH), width, height,
				AnimatedElement.Animation.NONE, 0L);
		image = new AnimatedElement(0.5f, (center + 940 * aspect / WIDTH), width, height,
				AnimatedElement.Animation.NONE, 0L);

		// loaded is set only after loadItem, because destroy uses it to decide whether these
		// elements exist.
		loadItem();

		loaded = true;
	}

	protected void loadItem() {
		// The time 1000 ms in the past hides the equipped stamp right away when the page changes.
		checklock.animateOut(last_time - 1000);

		if (upgrade == 0)
			purchase.setPNG(activity, R.drawable.button_buy);
		else
			purchase.setPNG(activity, R.drawable.button_upgrade);

		// Not owned: the base price. Otherwise the cost grows by one of three formulas chosen by
		// subclass and item index.
		if (upgrade == 0)
			cost = getPrices()[heroselect - 1][itemover - 1];
		else {
			// Weapons cost price × (0.2 + 0.02 × upgrade). For a price of 1000 at upgrade 3 that
			// is 260, which rounds down to 250.
			if (getClass() == WeaponsView.class)
				cost = (int) (getPrices()[heroselect - 1][itemover - 1] * (0.2f + 0.02f * upgrade));
			else if (getClass() != DefenseView.class && (getClass() != SkillsView.class || itemover >= 3))
				cost = (int) (getPrices()[heroselect - 1][itemover - 1] / 2 * Math
						.pow(100, (float) (upgrade - 1) * getUpLevels()[heroselect - 1][itemover - 1] / 5 / 9));
			else
				cost = (int) (getPrices()[heroselect - 1][itemover - 1] * Math.pow(100, (upgrade - 1) / 9f));
		}
		// Rounds the cost down to a step that grows with its size: 730 becomes 700 and 14300
		// becomes 14000.
		if (cost <= 500)
			cost = cost / 25 * 25;
		else if (cost <= 1000)
			cost = cost / 50 * 50;
		else if (cost <= 2000)
			cost = cost / 100 * 100;
		else if (cost <= 10000)
			cost = cost / 500 * 500;
		else if (cost <= 20000)
			cost = cost / 1000 * 1000;
		else
			cost = cost / 5000 * 5000;

		// Every item table must have a row for each hero and a column for each item, because
		// itemover is 1-based.
		name.setPNG(activity, getNames()[heroselect - 1][itemover - 1]);
		desc.setPNG(activity, getDescs()[heroselect - 1][itemover - 1]);
		image.setPNG(activity, getImages()[heroselect - 1][itemover - 1]);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Marks the frame as in progress for destroy; the frame ends by clearing it and completing
		// any cleanup requested meanwhile.
		indraw = true;
		if (!isdestroy) {
			final long draw_time = System.currentTimeMillis() - start_time;
			canvas.save();

			// The background's width is fitted to the view width, and sizeY is the view height in
			// those same scaled units.
			float scaleFactor = (float) getWidth() / background.getWidth();
			float sizeX = background.getWidth();
			float sizeY = getHeight() / scaleFactor;
			float aspect = sizeX / sizeY;

			// Elements are built on the first frame because their positions need the view size.
			if (!loaded)
				loadResources(aspect, sizeX, sizeY);

			// Scale the Canvas
			canvas.scale(scaleFactor, scaleFactor);

			// Draw the Background
			canvas.drawBitmap(background, 0, sizeY - background.getHeight(), paint);

			// Determine if the view should keep redrawing
			boolean animating = false;

			// Draw the scroll background
			if (!scroll.render(canvas, paint, draw_time))
				animating = true;

			// The same vertical centring offset used by loadResources, recomputed here for
			// absolute drawing.
			float center = (1.0f - HEIGHT * aspect / WIDTH) / 2;

			// Draw "You Have" Icon
			canvas.drawBitmap(youhave, 313f * sizeX / WIDTH, (1582f * aspect / WIDTH + center) * sizeY, paint);

			// Draw the Gold math
			canvas.save();
			// Origin of the token counter; the token icon and the digits are drawn relative to it.
			canvas.translate(793f * sizeX / WIDTH, (1617f * aspect / WIDTH + center) * sizeY);

			// Draw the token
			canvas.save();
			canvas.scale(0.7352941f, 0.7352941f);
			canvas.drawBitmap(token, -token.getWidth() / 2, -token.getHeight() / 2, paint);
			canvas.restore();

			// Draw the gold
			canvas.translate(24f * sizeX / WIDTH, 0f);

			int dgold;
			// The counter interpolates linearly from last_gold to gold. If last_gold is 1000 and
			// gold is 700, the display shows 850 after 250 ms.
			if (!gold_done && draw_time > gold_time) {
				dgold = (int) ((gold - last_gold) * (draw_time - gold_time) / GOLD_TIME) + last_gold;

				// Past GOLD_TIME the exact total is shown and the animation stops.
				if (draw_time - gold_time > GOLD_TIME) {
					dgold = gold;
					gold_done = true;
				}

				goldrect.clear();
				// Digits are stored least significant first, and the do-while makes a total of 0
				// still show "0".
				do {
					goldrect.add(digitrect[dgold % 10]);
					dgold /= 10;
				} while (dgold > 0);

				animating = true;
				goldrect.toArray();
			} else if (draw_time < GOLD_TIME)
				animating = true;

			// Iterating backwards draws the most significant digit first, moving one cell right
			// before each digit.
			ListIterator<Rect> iter = goldrect.listIterator(goldrect.size());
			canvas.scale(0.53571427f, 0.53571427f);
			// The destination rectangle is always cell 0 at the origin, so the translations alone
			// place each digit.
			canvas.translate(-digits.getWidth() / 20, -digits.getHeight() / 2);
			while (iter.hasPrevious()) {
				Rect r = iter.previous();
				canvas.translate(digits.getWidth() / 10, 0f);
				canvas.drawBitmap(digits, r, digitrect[0], paint);
			}
			canvas.restore();

			for (AnimatedElement ae : new AnimatedElement[] { back, image, desc, name, header })
				if (!ae.render(canvas, paint, draw_time))
					animating = true;

			// The price is shown only while another purchase is possible.
			if (upgrade <= MAX_UPGRADE) {
				float costsz = 136;

				if (upgrade > 0)
					costsz += 290;

				// costsz is the width of the price row: 136, plus 290 for the "to upgrade" label,
				// plus 71 per digit. round(log10(cost) + 0.500001) counts digits, so 250 gives 3
				// and 1000 gives 4.
				costsz += Math.round(Math.log10(cost) + 0.500001) * 71f;

				canvas.save();
				// Moves to the right edge of a row centred on x = 768; the label and digits are
				// then drawn leftwards.
				canvas.translate((768f + costsz / 2) * sizeX / WIDTH, (1129f * aspect / WIDTH + center) * sizeY);

				if (upgrade > 0) {
					canvas.drawBitmap(toupgrade, -toupgrade.getWidth(), 0f, paint);
					canvas.translate(-toupgrade.getWidth() * 290 / 270, 0f);
				}

				// Draws the digits right to left, moving left before each one; a cost of 0 draws
				// no digits.
				int prleft = cost;
				while (prleft > 0) {
					canvas.translate(-71f * sizeX / WIDTH, 0f);

					canvas.save();
					canvas.scale(0.59134614f, 0.59134614f);
					canvas.drawBitmap(digits, digitrect[prleft % 10], digitrect[0], paint);
					canvas.restore();

					prleft /= 10;
				}
				canvas.drawBitmap(token, -150f * sizeX / WIDTH, -27f * aspect / WIDTH * sizeY, paint);

				canvas.restore();
			}

			// For weapons, the equipped stamp is greyed when the item is owned but equipped in
			// neither slot.
			if (upgrade > 0 && itemselect != itemover && secondaryselect != itemover && getClass() == WeaponsView.class)
				paint.setColorFilter(filter_noselect);

			if (!checklock.render(canvas, paint, draw_time))
				animating = true;

			paint.setColorFilter(null);

			// The equip button is dimmed for weapons that are not owned yet.
			if (upgrade == 0 && getClass() == WeaponsView.class)
				paint.setColorFilter(filter_dark);
			equip.render(canvas, paint, draw_time);

			paint.setColorFilter(null);

			// At full upgrade the purchase button is dimmed and "max" replaces the price.
			if (upgrade == MAX_UPGRADE + 1) {
				paint.setColorFilter(filter_dark);
				purchase.render(canvas, paint, draw_time);
				paint.setColorFilter(null);

				canvas.drawBitmap(maxbmp, 647f * sizeX / WIDTH, (1788 * aspect / WIDTH + center) * sizeY, paint);
			} else if (getMinLevels()[heroselect - 1][itemover - 1] + upgrade
					* getUpLevels()[heroselect - 1][itemover - 1] >= max_level) {
				paint.setColorFilter(filter_dark);
				purchase.render(canvas, paint, draw_time);
				paint.setColorFilter(null);

				// Draw the padlock and the required level
				canvas.drawBitmap(padlock, 536f * sizeX / WIDTH, (1774 * aspect / WIDTH + center) * sizeY, paint);
				canvas.drawBitmap(padlocklevel, 647f * sizeX / WIDTH, (1788 * aspect / WIDTH + center) * sizeY, paint);

				// Required level of the next purchase: minLevel + upgrade × upLevel. With min 3,
				// up 2 and upgrade 2 it is 7, which is locked when max_level is 7 or less.
				int level = getMinLevels()[heroselect - 1][itemover - 1] + upgrade
						* getUpLevels()[heroselect - 1][itemover - 1];
				canvas.save();
				canvas.translate(896f * sizeX / WIDTH, (1788 * aspect / WIDTH + center) * sizeY);
				// Handles at most two digits: the ones digit goes at the origin, and the remaining
				// digit goes 51 units to the left.
				if (level >= 10) {
					canvas.save();
					canvas.scale(0.55714285f, 0.55714285f);
					canvas.drawBitmap(cdigits, cdigitrect[level % 10], cdigitrect[0], paint);
					canvas.restore();
					level /= 10;
				}
				canvas.translate(-51f * sizeX / WIDTH, 0f);
				canvas.scale(0.55714285f, 0.55714285f);
				canvas.drawBitmap(cdigits, cdigitrect[level], cdigitrect[0], paint);
				canvas.restore();
			} else {
				purchase.render(canvas, paint, draw_time);
			}

			// The outgoing image is dropped after 100 ms of elapsed time or once its own animation
			// reports that it is done.
			if (swordout) {
				if (oldimage.getElapsed(draw_time) > 100)
					swordout = false;
				else if (oldimage.render(canvas, paint, draw_time))
					swordout = false;
				else
					animating = true;
			}

			canvas.save();
			canvas.translate(279f * sizeX / WIDTH, (1326f * aspect / WIDTH + center) * sizeY);

			/**
			 * Upgrade/max text & level
			 */
			if (getClass() != WeaponsView.class)
				canvas.translate(0f, 39f * aspect / WIDTH * sizeY);

			// The upgrade row is shown only for owned items and pushes the attribute rows down
			// another 39 units.
			if (upgrade > 0) {
				canvas.translate(0f, 39f * aspect / WIDTH * sizeY);

				canvas.drawBitmap(upgraded, 0f, (-78f * aspect / WIDTH) * sizeY, paint);

				// Slot t is filled when upgrade > t, so upgrade 4 fills slots 1 to 3.
				for (int t = 1; t <= MAX_UPGRADE; t++) {
					if (upgrade > t)
						canvas.drawBitmap(upgradeslot, (502f + t * 41) * sizeX / WIDTH, (-80f * aspect / WIDTH)
								* sizeY, paint);
					else
						canvas.drawBitmap(upgradeslotempty, (502f + t * 41) * sizeX / WIDTH,
								(-80f * aspect / WIDTH) * sizeY, paint);
				}

				canvas.save();
				canvas.translate(957f * sizeX / WIDTH, (-78f * aspect / WIDTH) * sizeY);
				// Shows (upgrade - 1) × 10 %. The tens digit goes in cell 0 and "0" in cell 1, so
				// upgrade 3 reads "20%" and upgrade 1 reads "0%".
				if (upgrade <= MAX_UPGRADE) {
					canvas.save();
					canvas.scale(0.55714285f, 0.55714285f);
					if (upgrade > 1)
						canvas.drawBitmap(cdigits, cdigitrect[upgrade - 1], cdigitrect[0], paint);
					canvas.drawBitmap(cdigits, cdigitrect[0], cdigitrect[1], paint);
					canvas.restore();
					canvas.drawBitmap(pctbmp, 100f * sizeX / WIDTH, 0f, paint);
				} else
					canvas.drawBitmap(maxbmp, 0f, 0f, paint);
				canvas.restore();
			}
			canvas.drawBitmap(updesc, 0f, 0f, paint);

			canvas.save();
			// upattr is the attribute at the current upgrade; the subclass computes it.
			int upattr = getAttributeValue(upgrade);
			// Moves right by 50 per extra digit, because digits are drawn leftwards. 250 gives 550
			// + 100. Values of 10000 and up are shown in thousands with a "k" cell, so the shift
			// uses two digits fewer.
			if (upattr < 10000)
				canvas.translate((550f + 50f * Math.round(Math.log10(Math.max(upattr, 1)) - 0.4999999))
						* sizeX / WIDTH, 0f);
			else
				canvas.translate((550f + 50f * Math.round(Math.log10(Math.max(upattr, 1)) - 2.4999999)) * sizeX
						/ WIDTH, 0f);

			if (getClass() == UtilitiesView.class)
				canvas.translate(51f * sizeX / WIDTH, 0f);

			// A preview arrow and the next value appear only when one more upgrade exists and it
			// changes the attribute.
			if (upgrade > 0 && upgrade <= MAX_UPGRADE) {
				int nextattr = getAttributeValue(upgrade + 1);
				if (nextattr != upattr) {
					canvas.save();

					canvas.translate(50f * sizeX / WIDTH, 0f);
					canvas.drawBitmap(increasearrow, 0f, 0f, paint);

					if (nextattr < 10000)
						canvas.translate((84f + 50f * Math.round(Math.log10(nextattr) - 0.4999999)) * sizeX
								/ WIDTH, 0f);
					else
						canvas.translate((84f + 50f * Math.round(Math.log10(nextattr) - 2.4999999)) * sizeX
								/ WIDTH, 0f);

					canvas.scale(0.55714285f, 0.55714285f);

					// Large values show a "k" and then the thousands, drawn right to left.
					if (nextattr > 9999) {
						canvas.drawBitmap(upk, 0f, 0f, paint);
						nextattr = nextattr / 1000;
						canvas.translate(-bdigits.getWidth() / 10, 0f);
					}
					while (nextattr > 0) {
						canvas.drawBitmap(bdigits, bdigitrect[nextattr % 10], bdigitrect[0], paint);
						nextattr /= 10;
						canvas.translate(-bdigits.getWidth() / 10, 0f);
					}

					canvas.restore();
				}
			}

			canvas.scale(0.55714285f, 0.55714285f);

			if (upattr > 9999) {
				canvas.drawBitmap(attrk, 0f, 0f, paint);
				upattr = upattr / 1000;
				canvas.translate(-bdigits.getWidth() / 10, 0f);
			}
			// do-while, so an attribute of 0 still draws one digit.
			do {
				canvas.drawBitmap(cdigits, cdigitrect[upattr % 10], cdigitrect[0], paint);
				upattr /= 10;
				canvas.translate(-bdigits.getWidth() / 10, 0f);
			} while (upattr > 0);

			// The scale undoes the digit scale (1 / 0.557), so the arrow is drawn at full size.
			if (getClass() == UtilitiesView.class) {
				canvas.scale(1.7948718f, 1.7948718f);
				canvas.drawBitmap(increasearrow, 0f, 0f, paint);
			}

			canvas.restore();

			// The charge row exists only when a subclass has loaded a maxcharge bitmap.
			if (maxcharge != null) {
				canvas.translate(0f, 78f * aspect / WIDTH * sizeY);

				int charge;
				// Non-weapons: round(4 + 8 × ((upgrade-1)/10 + item-1)/6). Item 4 at upgrade 6
				// gives 4 + 8 × 3.5 / 6 = 8.67, which rounds to 9.
				if (getClass() != WeaponsView.class)
					charge = Math.round(4 + 8f
							* ((float) Math.max(upgrade - 1, 0) / MAX_UPGRADE + itemover - 1) / 6);
				else {
					// (itemover - 1) / 3 is integer division and the result is truncated.
					// Projectile item 4 at upgrade 6 gives 4 + 8 × (1 + 1) / 4 = 8; the
					// non-projectile formula is capped at 12.
					if (WeaponsView.isProjectile(itemover))
						charge = (int) (4 + 8f
								* (2 * (float) Math.max(upgrade - 1, 0) / MAX_UPGRADE + (itemover - 1) / 3) / 4);
					else
						charge = (int) Math.min(12,
								4 + 8f * (2 * (float) Math.max(upgrade - 1, 0) / MAX_UPGRADE + (itemover - 1)
										* 2 / 3) / 8);
				}

				canvas.drawBitmap(maxcharge, 0f, 0f, paint);
				canvas.translate((550f + 50f * Math.round(Math.log10(charge) - 0.4999999)) * sizeX / WIDTH,
						0f);

				// nextcharge uses upgrade instead of upgrade - 1, giving the value after one more
				// purchase.
				if (upgrade > 0 && upgrade <= MAX_UPGRADE) {
					int nextcharge;
					if (getClass() != WeaponsView.class)
						nextcharge = Math.round(4 + 8f
								* (upgrade / (float) MAX_UPGRADE + itemover - 1) / 6);
					else {
						if (WeaponsView.isProjectile(itemover))
							nextcharge = (int) (4 + 8f
									* (2 * upgrade / (float) MAX_UPGRADE + (itemover - 1) / 3) / 4);
						else
							nextcharge = (int) (4 + 8f
									* (2 * upgrade / (float) MAX_UPGRADE + (itemover - 1) * 2 / 3) / 8);
					}

					if (nextcharge != charge) {
						canvas.save();

						canvas.translate(50f * sizeX / WIDTH, 0f);
						canvas.drawBitmap(increasearrow, 0f, 0f, paint);

						canvas.translate((84f + 50f * Math.round(Math.log10(nextcharge) - 0.4999999))
								* sizeX / WIDTH, 0f);

						canvas.scale(0.55714285f, 0.55714285f);

						while (nextcharge > 0) {
							canvas.drawBitmap(bdigits, bdigitrect[nextcharge % 10], bdigitrect[0], paint);
							nextcharge /= 10;
							canvas.translate(-bdigits.getWidth() / 10, 0f);
						}

						canvas.restore();
					}
				}
				canvas.scale(0.55714285f, 0.55714285f);
				while (charge > 0) {
					canvas.drawBitmap(cdigits, cdigitrect[charge % 10], cdigitrect[0], paint);
					charge /= 10;
					canvas.translate(-bdigits.getWidth() / 10, 0f);
				}
			}
			canvas.restore();

			/**
			 * Previous & Next Arrows
			 */
			if (itemover > 1)
				if (!prev.render(canvas, paint, draw_time))
					animating = true;
			// The last item is offered only after the hero's finish flag is set, and the flag
			// applies only to weapons. The same test appears on ACTION_DOWN and for swipes, so all
			// three must be changed together.
			if (itemover < getImages()[heroselect - 1].length - 1
					|| (itemover < getImages()[heroselect - 1].length && (shared_pref.getBoolean("finish_shown_P"
							+ profile + "_H" + heroselect, false) || getClass() != WeaponsView.class)))
				if (!next.render(canvas, paint, draw_time))
					animating = true;

			paint.setColor(Color.WHITE);
			// The white paint is used for the frame drawn behind the current hero's portrait.
			if (getClass() == UtilitiesView.class) {
				if (!heroes[0].render(canvas, paint, draw_time))
					animating = true;
			} else {
				for (int t = 0; t < heroes.length; t++) {
					boolean isselect;

					// While a finger is held on a portrait, that portrait is highlighted instead
					// of the current hero.
					if (heroover > 0)
						isselect = (t + 1) == heroover;
					else
						isselect = (t + 1) == heroselect;

					// A rectangle 4% larger than the portrait forms a white border around the
					// current hero.
					if (heroselect == t + 1)
						canvas.drawRect(heroes[t].getX(draw_time) - 0.52f * heroes[t].getWidth(),
								heroes[t].getY(draw_time) - 0.52f * heroes[t].getHeight(),
								heroes[t].getX(draw_time) + 0.52f * heroes[t].getWidth(),
								heroes[t].getY(draw_time) + 0.52f * heroes[t].getHeight(), paint);

					if (isselect) {
						if (heroover > 0)
							paint.setColorFilter(filter_select);
					} else
						paint.setColorFilter(filter_dark);

					if (!heroes[t].render(canvas, paint, draw_time))
						animating = true;

					paint.setColorFilter(null);
				}
			}

			canvas.restore();

			// Requests another frame while any animation or the counter is still running.
			if (animating)
				invalidate();

			last_time = draw_time;

			indraw = false;
			if (isdestroy)
				destroy();
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Takes whatever size the parent offers, whatever the measure mode.
		int pwidth = MeasureSpec.getSize(widthMeasureSpec);
		int pheight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(pwidth, pheight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();

		// Every touch redraws so that pressed and released button images appear.
		invalidate();

		switch (action) {
		case (MotionEvent.ACTION_DOWN): {
			// Coordinates are passed to inRange as fractions of the view size.
			if (back.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
				back.setPNG(activity, R.drawable.options_button_back_click);
				select_option = MenuOption.BACK;
			} else if (purchase.inRange(event.getX() / getWidth(), event.getY() / getHeight())
					&& getMinLevels()[heroselect - 1][itemover - 1] + upgrade
							* getUpLevels()[heroselect - 1][itemover - 1] < max_level && upgrade <= MAX_UPGRADE) {
				if (upgrade == 0)
					purchase.setPNG(activity, R.drawable.button_buy_click);
				else
					purchase.setPNG(activity, R.drawable.button_upgrade_click);
				select_option = MenuOption.PURCHASE;
			} else if (equip.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
				// Weapons can be equipped only when owned and not already in a slot; other views
				// always accept the tap.
				if ((itemselect != itemover && secondaryselect != itemover && upgrade > 0)
						|| getClass() != WeaponsView.class) {
					equip.setPNG(activity, getRightButton(true));
					select_option = MenuOption.EQUIP;
				}
			} else if (prev.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
				if (itemover > 1) {
					prev.setPNG(activity, R.drawable.heroselect_button_prev_click);
					select_option = MenuOption.PREV;
				}
			} else if (next.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
				if ((itemover < getImages()[heroselect - 1].length - 1)
						|| (itemover < getImages()[heroselect - 1].length && (shared_pref.getBoolean("finish_shown_P"
								+ profile + "_H" + heroselect, false) || getClass() != WeaponsView.class))) {
					next.setPNG(activity, R.drawable.heroselect_button_next_click);
					select_option = MenuOption.NEXT;
				}
			} else if (getClass() != UtilitiesView.class) {
				for (int t = 0; t < heroes.length; t++) {
					if (heroes[t].inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
						select_option = MenuOption.HERO;
						heroover = t + 1;
					}
				}
			}

			// Only touches in the middle band, 35% to 65% of the height, can start a swipe.
			if (event.getY() > getHeight() * 7 / 20 && event.getY() < getHeight() * 13 / 20)
				clickx = (int) event.getX();
			else
				clickx = -1;

			if (select_option != MenuOption.NONE)
				activity.getMusic().buttonClick();
			break;
		}
		case (MotionEvent.ACTION_UP): {
			switch (select_option) {
			case BACK: {
				if (back.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
					activity.openArmory();
				else
					back.setPNG(activity, R.drawable.options_button_back);
				break;
			}
			case PURCHASE: {
				if (purchase.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					// On purchase, the counter animates from the old total starting at the last
					// frame time, the new state is saved, and loadItem recomputes the cost.
					if (gold >= cost) {
						last_gold = gold;
						gold_done = false;
						gold_time = last_time;

						gold -= cost;

						Map<String, String> map = new HashMap<String, String>();
						map.put("upgrade", String.valueOf(upgrade));
						map.put("item", String.valueOf(itemover));
						if (getClass() == WeaponsView.class) {
							upgrade++;
							if (WeaponsView.isProjectile(itemover)) {
								map.put("type", "projectile");
								// Buying or upgrading a weapon also equips it in the throw or
								// sword slot.
								secondaryselect = itemover;
								pref_editor.putInt("upgrade_P" + profile + "_H" + heroselect + "_T" + itemover,
										upgrade);
								pref_editor.putInt("throw_P" + profile + "_H" + heroselect, secondaryselect);
							} else {
								map.put("type", "sword");
								itemselect = itemover;
								pref_editor.putInt("upgrade_P" + profile + "_H" + heroselect + "_S" + itemover,
										upgrade);
								pref_editor.putInt("sword_P" + profile + "_H" + heroselect, itemselect);
							}
						} else if (getClass() == DefenseView.class) {
							map.put("type", "defense");
							upgrade++;
							pref_editor.putInt("upgrade_P" + profile + "_H" + heroselect + "_D" + itemover, upgrade);
						} else if (getClass() == SkillsView.class) {
							map.put("type", "skill");
							upgrade++;
							pref_editor.putInt("upgrade_P" + profile + "_H" + heroselect + "_K" + itemover, upgrade);
						} else if (getClass() == UtilitiesView.class) {
							map.put("type", "utility");
							// Utilities keep a count per item instead of an upgrade level and
							// store the resulting value.
							getAttributes()[0][itemover - 1] += 1;
							pref_editor.putInt("utility_P" + profile + "_" + itemover, getAttributeValue(0));
						}

						pref_editor.putInt("player_gold_P" + profile, gold);
						// commit writes synchronously, so gold and the upgrade are saved together
						// before the item reloads.
						pref_editor.commit();

						FlurryAgent.logEvent("purchase", map);

						loadItem();
					} else
						activity.openTokens();
				} else {
					if (upgrade == 0)
						purchase.setPNG(activity, R.drawable.button_buy);
					else
						purchase.setPNG(activity, R.drawable.button_upgrade);
				}
				break;
			}
			case EQUIP: {
				if (equip.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					// Equipping plays the stamp on the lock sign. Other views use this button to
					// open the token screen.
					if (getClass() == WeaponsView.class) {
						if (WeaponsView.isProjectile(itemover)) {
							secondaryselect = itemover;
							pref_editor.putInt("throw_P" + profile + "_H" + heroselect, secondaryselect);
						} else {
							itemselect = itemover;
							pref_editor.putInt("sword_P" + profile + "_H" + heroselect, itemselect);
						}

						pref_editor.commit();

						loadItem();

						checklock.animate(AnimatedElement.Animation.STAMP, last_time);
					} else
						activity.openTokens();
				} else
					equip.setPNG(activity, getRightButton(false));

				break;
			}
			case PREV: {
				if (prev.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					// The old image is copied before paging so it can fly out while the new one
					// flies in.
					oldimage = image.clone();

					itemover--;

					loadItem();

					image.animate(AnimatedElement.Animation.FLY_LEFT, last_time - ANIMATE_DELAY / 10);
					oldimage.animate(AnimatedElement.Animation.FLY_RIGHT, last_time);
					oldimage.animateOut(last_time);

					swordout = true;
				}
				prev.setPNG(activity, R.drawable.heroselect_button_prev);

				break;
			}
			case NEXT: {
				if (next.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					oldimage = image.clone();

					itemover++;

					loadItem();

					image.animate(AnimatedElement.Animation.FLY_RIGHT, last_time - ANIMATE_DELAY / 10);
					oldimage.animate(AnimatedElement.Animation.FLY_LEFT, last_time);
					oldimage.animateOut(last_time);

					swordout = true;
				}
				next.setPNG(activity, R.drawable.heroselect_button_next);
				break;
			}
			// The hero switches only if the finger lifts on the portrait it went down on and that
			// hero differs from the current one.
			case HERO: {
				if (heroes[heroover - 1].inRange(event.getX() / getWidth(), event.getY() / getHeight())
						&& heroover != heroselect) {
					heroselect = heroover;

					pref_editor.putInt("current_hero_P" + profile, heroselect);
					pref_editor.commit();

					max_level = shared_pref.getInt("max_level_P" + profile + "_H" + heroselect, 0) + 1;

					// Falls back to item 1 when the new hero has fewer items than the current
					// index.
					if (getNames()[heroselect - 1].length < itemover) {
						itemover = 1;
						itemselect = 1;
					} else if (getClass() == WeaponsView.class) {
						// Weapons open on whichever equipped item, sword or throw, has the lower
						// required level (min + up × upgrade); otherwise the throw is shown.
						// upgrade is read as it stands when loadItem runs.
						itemselect = shared_pref.getInt("sword_P" + profile + "_H" + heroselect, 2);
						secondaryselect = shared_pref.getInt("throw_P" + profile + "_H" + heroselect, 1);
						if (getMinLevels()[heroselect - 1][itemselect - 1] + getUpLevels()[heroselect - 1][itemselect
								- 1]
								* shared_pref.getInt("upgrade_P" + profile + "_H" + heroselect + "_S" + itemselect, 0) < getMinLevels()[heroselect - 1][secondaryselect - 1]
								+ getUpLevels()[heroselect - 1][secondaryselect - 1]
								* shared_pref.getInt("upgrade_P" + profile + "_H" + heroselect + "_T" + secondaryselect,
										0))
							itemover = itemselect;
						else
							itemover = secondaryselect;
					}

					loadItem();
				}

				// The hover highlight ends on every release.
				heroover = 0;

				break;
			}
			case NONE: {
				// A swipe of more than a tenth of the width pages. Moving the finger right goes to
				// the previous item, and moving it left goes to the next item under the same
				// availability rule as the arrow.
				if (event.getX() - clickx > getWidth() / 10 && itemover > 1 && clickx != -1) {
					oldimage = image.clone();
					itemover--;
					loadItem();
					image.animate(AnimatedElement.Animation.FLY_LEFT, last_time - ANIMATE_DELAY / 10);
					oldimage.animate(AnimatedElement.Animation.FLY_RIGHT, last_time);
					oldimage.animateOut(last_time);
					swordout = true;
				} else if (clickx - event.getX() > getWidth() / 10
						&& ((itemover < getImages()[heroselect - 1].length - 1)
						|| (itemover < getImages()[heroselect - 1].length && (shared_pref.getBoolean("finish_shown_P"
								+ profile + "_H" + heroselect, false) || getClass() != WeaponsView.class)))
						&& clickx != -1) {
					oldimage = image.clone();
					itemover++;
					loadItem();
					image.animate(AnimatedElement.Animation.FLY_RIGHT, last_time - ANIMATE_DELAY / 10);
					oldimage.animate(AnimatedElement.Animation.FLY_LEFT, last_time);
					oldimage.animateOut(last_time);
					swordout = true;
				}
				break;
			}
			default:
				break;
			}

			// Every gesture ends here, so the next ACTION_DOWN starts clean.
			select_option = MenuOption.NONE;
			clickx = -1;

			// ACTION_UP returns false, and every other action returns true.
			return false;
		}
		// Dragging off the pressed control cancels it and restores its normal image, so lifting
		// the finger later does nothing.
		case (MotionEvent.ACTION_MOVE): {
			switch (select_option) {
			case BACK: {
				if (!back.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					back.setPNG(activity, R.drawable.options_button_back);
					select_option = MenuOption.NONE;
				}
				break;
			}
			case PURCHASE: {
				if (!purchase.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					if (upgrade == 0)
						purchase.setPNG(activity, R.drawable.button_buy);
					else
						purchase.setPNG(activity, R.drawable.button_upgrade);
					select_option = MenuOption.NONE;
				}
				break;
			}
			case EQUIP: {
				if (!equip.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					equip.setPNG(activity, getRightButton(false));
					select_option = MenuOption.NONE;
				}
				break;
			}
			case PREV: {
				if (!prev.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					prev.setPNG(activity, R.drawable.heroselect_button_prev);
					select_option = MenuOption.NONE;
				}
				break;
			}
			case NEXT: {
				if (!next.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					next.setPNG(activity, R.drawable.heroselect_button_next);
					select_option = MenuOption.NONE;
				}
				break;
			}
			case HERO: {
				// heroover is always set whenever select_option is HERO, so the index is at least
				// 1.
				if (!heroes[heroover - 1].inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					select_option = MenuOption.NONE;
					heroover = 0;
				}
				break;
			}
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

	/**
	 * Resource id of the header image.
	 */
	abstract protected int getTitle();

	/**
	 * Image for the right-hand button, pressed or not.
	 */
	abstract protected int getRightButton(boolean click);

	/**
	 * Attribute value shown for the current item at upgrade up.
	 */
	abstract protected int getAttributeValue(int up);

	abstract public int[][] getDescs();

	abstract public int[][] getImages();

	/**
	 * Required level before any upgrade, per hero and item.
	 */
	abstract public int[][] getMinLevels();

	abstract public int[][] getNames();

	abstract public int[][] getPrices();

	/**
	 * Extra required levels for each upgrade step; this is also the exponent factor in the
	 * half-price cost formula.
	 */
	abstract public int[][] getUpLevels();

	/**
	 * Per-item counters; only row 0 is changed, on a utility purchase.
	 */
	abstract public int[][] getAttributes();

	protected SharedPreferences shared_pref;
	protected SharedPreferences.Editor pref_editor;

	protected String profile;

	/**
	 * gold is the saved total, last_gold the total before the latest purchase, and cost the price
	 * of the next purchase.
	 */
	private int gold, last_gold, cost;
	/**
	 * Digit cells of the token counter, least significant first, rebuilt only while the counter
	 * animates.
	 */
	private List<Rect> goldrect;
	/**
	 * draw_time of the latest purchase, when the counter animation started.
	 */
	private long gold_time;

	private Bitmap background;
	private Bitmap youhave;
	private Bitmap token;
	private Bitmap toupgrade;
	private Bitmap padlock, padlocklevel;
	private Bitmap upgraded;
	private Bitmap upgradeslot, upgradeslotempty;

	private Bitmap maxbmp, pctbmp;

	/**
	 * Loaded by subclasses; maxcharge may stay null, which hides the charge row.
	 */
	protected Bitmap maxcharge, updesc, increasearrow;

	private Bitmap attrk, upk, digits, cdigits, bdigits;
	/**
	 * Source cells in the three digit strips, reused as destination rectangles at the origin.
	 */
	private Rect[] digitrect, bdigitrect, cdigitrect;

	private Paint paint;

	/**
	 * All 1-based: heroselect is the current hero, itemover the displayed item, and itemselect /
	 * secondaryselect the equipped sword and throw.
	 */
	protected int heroselect, itemselect, secondaryselect, itemover, max_level, upgrade;
	/**
	 * Portrait under the finger, 1-based; 0 means none.
	 */
	private int heroover;

	private AnimatedElement scroll;
	protected AnimatedElement header;
	protected AnimatedElement equip;
	protected AnimatedElement checklock;
	private AnimatedElement prev, next;
	private AnimatedElement[] heroes;

	private AnimatedElement name;
	private AnimatedElement desc;
	private AnimatedElement image;
	/**
	 * The previous item's image while it flies out; it is null until the first page change.
	 */
	private AnimatedElement oldimage;

	private AnimatedElement purchase;
	private AnimatedElement back;
}
