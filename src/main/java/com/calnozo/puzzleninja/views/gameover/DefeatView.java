/*
 * Shows the defeat screen: a background, a scroll with stage, kill, score and gold readouts, the
 * hero on a map strip, and three buttons (retry, home, armory). The animated elements are built
 * lazily on the first onDraw, because their placement depends on the view size; that same call
 * adds the round's gold to the saved profile total and logs an analytics event. onDraw keeps
 * calling invalidate while any element, or the gold counter, is still moving. Touches track one
 * pressed button from down through move to up, and destroy defers freeing resources while a draw
 * is running.
 */
package com.calnozo.puzzleninja.views.gameover;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.animated.AnimatedCleared;
import com.calnozo.puzzleninja.animated.AnimatedElement;
import com.calnozo.puzzleninja.animated.AnimatedNotification;
import com.calnozo.puzzleninja.animated.AnimatedSkeleton;
import com.calnozo.puzzleninja.animated.AnimatedStageOver;
import com.calnozo.puzzleninja.images.MapSheet;
import com.calnozo.puzzleninja.sounds.Stinger;
import com.calnozo.puzzleninja.tiles.TileModel;
import com.calnozo.puzzleninja.views.armory.ArmoryView;
import com.calnozo.puzzleninja.views.menu.MapView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DefeatView extends View {
	
	/**
	 * All delays are milliseconds since start_time; the scroll and icons appear after
	 * APPEAR_DELAY, and the buttons are staggered from APPEAR_DELAY + MENU_ANIMATE_DELAY/2 in
	 * ANIMATE_STEP increments.
	 */
	public static final long APPEAR_DELAY = 500;
	public static final long MENU_ANIMATE_DELAY = 1000;
	public static final long ANIMATE_STEP = 200;
	/**
	 * Gold units per millisecond the displayed counter may move, i.e. 80 per second.
	 */
	public static final float GOLD_SPEED = 0.08f;
	
	private MainActivity activity;
	
	private Paint paint;
	private Bitmap background;
	private AnimatedElement retry;
	private AnimatedElement home;
	private AnimatedElement armory;
	private AnimatedElement scroll;

	private AnimatedElement goldicon;
	private AnimatedElement scoreicon;
	private AnimatedElement levelicon;
	private AnimatedElement enemiescleared;
	private AnimatedElement notification;
	private AnimatedSkeleton hero_image;
	
	private Bitmap digit_bmp;
	/**
	 * Source rectangles for digits 0 to 9, cut as ten equal-width slices of digit_bmp.
	 */
	private Rect[] digit_rect;
	
	private MapSheet map;
	private Stinger stinger;
	
	private long start_time;
	private long last_time;
	
	/**
	 * Set once loadResources has run, so the elements are created, and the gold saved and event
	 * logged, only once per view.
	 */
	private boolean loaded = false;
	private boolean isdestroy = false;
	/**
	 * True while onDraw is running; destroy checks it so bitmaps are not recycled mid-draw.
	 */
	private boolean indraw = false;
	private MenuOption select_option = MenuOption.NONE;
	private List<AnimatedElement> aelist;
	
	private int level;
	private int score;
	private int gold;
	private float last_gold;
	
	private int total_killed;
	private int total_enemies;
	
	private String profile;
	private int hero;
	private SharedPreferences shared_pref;
	private SharedPreferences.Editor pref_editor;
	
	public enum MenuOption {
		RETRY, HOME, ARMORY, NONE
	}

	/**
	 * Design canvas size; layout positions are given in these pixels and converted to fractions of
	 * the view.
	 */
	public static final int WIDTH = 1536, HEIGHT = 2048;
	
	public DefeatView(MainActivity _activity, int _level, int _score, int _gold, int _total_killed, int _total_enemies) {
		super(_activity);

		activity = _activity;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);
		
		level = _level;
		total_enemies = _total_enemies;
		total_killed = _total_killed;
		score = _score;
		gold = _gold;
		// The counter starts equal to gold, so it only animates if the two later differ.
		last_gold = gold;
		last_time = 0;
		
		shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		pref_editor = shared_pref.edit();
		profile = shared_pref.getString("current_profile", "default");
		
		start_time = System.currentTimeMillis();
		
		aelist = new LinkedList<AnimatedElement>();
		
		background = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.openingscreen_background, MainActivity.bfo);
		digit_bmp = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.digits_white, MainActivity.bfo);
		digit_rect = new Rect[10];
		for (int i = 0; i < 10; i++) {
			// For a strip 500 px wide, digit 3 spans x 150 to 200.
			digit_rect[i] = new Rect(i * digit_bmp.getWidth() / 10, 0, (i + 1) * digit_bmp.getWidth() / 10, digit_bmp.getHeight());
		}
		
		map = new MapSheet(_activity, R.drawable.maparea_sprite, R.drawable.maparea_plist);
		
		hero = shared_pref.getInt("current_hero_P" + profile, 1);
	}
	
	/**
	 * If a draw is running, this only sets isdestroy and waits one ANIMATE_STEP; onDraw sees the
	 * flag when it finishes and calls destroy again with indraw false, which does the freeing.
	 */
	public void destroy() {
		isdestroy = true;
		if (indraw) {
			try {
				Thread.sleep(ANIMATE_STEP);
			} catch (Exception e) {}
		} else {
			background.recycle();
			// The elements exist only once the first frame has loaded them.
			if (loaded) {
				retry.recycle();
				armory.recycle();
				home.recycle();
				scroll.recycle();
				goldicon.recycle();
				scoreicon.recycle();
				levelicon.recycle();
				enemiescleared.recycle();
				hero_image.recycle();
			}
			map.recycle();
			if (notification != null)
				notification.recycle();
			if (stinger != null)
				stinger.release();
			stinger = null;
			activity = null;
			background = null;
			retry = null;
			armory = null;
			home = null;
			scroll = null;
			goldicon = null;
			scoreicon = null;
			levelicon = null;
			paint = null;
			aelist = null;
			select_option = null;
			digit_bmp = null;
			digit_rect = null;
			shared_pref = null;
		}
	}
	
	/**
	 * Builds every element with positions as fractions of the view: x as design px / WIDTH, y as
	 * yoff plus design px * aspect / WIDTH, which equals px scaled to width, divided by height.
	 */
	private void loadResources(float aspect, float w, float h) {
		
		// Fraction of height above the vertically centred 1536x2048 layout; for aspect 0.5625
		// (9:16), 2048*0.5625/1536 = 0.75, so yoff = 0.125.
		float yoff = (1 - (HEIGHT*aspect/WIDTH))/2;
		
		// With these delays, armory enters at 1000 ms, home at 1200 ms and retry at 1400 ms.
		retry = new AnimatedElement(activity, R.drawable.defeat_button_retry, 304.0f/WIDTH, yoff + 1178f*aspect/WIDTH, w, h, AnimatedElement.Animation.FLY_LEFT, APPEAR_DELAY + MENU_ANIMATE_DELAY/2 + 2*ANIMATE_STEP);
		home = new AnimatedElement(activity, R.drawable.victory_button_home, 768.0f/WIDTH, yoff + 1178f*aspect/WIDTH, w, h, AnimatedElement.Animation.FLY_LEFT, APPEAR_DELAY + MENU_ANIMATE_DELAY/2 + ANIMATE_STEP);
		armory = new AnimatedElement(activity, R.drawable.victory_button_armory, 1231.0f/WIDTH, yoff + 1178f*aspect/WIDTH, w, h, AnimatedElement.Animation.FLY_LEFT, APPEAR_DELAY + MENU_ANIMATE_DELAY/2);
		scroll = new AnimatedElement(activity, R.drawable.defeat_menuscroll, 0.5f, yoff + 586f*aspect/WIDTH, w, h, AnimatedElement.Animation.NONE, APPEAR_DELAY);
		goldicon = new AnimatedElement(activity, R.drawable.victory_goldicon, 515.0f/WIDTH, yoff + 801f*aspect/WIDTH, w, h, AnimatedElement.Animation.NONE, APPEAR_DELAY);
		scoreicon = new AnimatedElement(activity, R.drawable.victory_pointsicon, 515.0f/WIDTH, yoff + 619f*aspect/WIDTH, w, h, AnimatedElement.Animation.NONE, APPEAR_DELAY);
		levelicon = new AnimatedStageOver(getContext(), level, 0.5f, yoff + 82f*aspect/WIDTH, w, h, AnimatedElement.Animation.NONE, APPEAR_DELAY);
		enemiescleared = new AnimatedCleared(activity, total_killed, total_enemies, 0.5f, yoff + 433f*aspect/WIDTH, w, h, AnimatedElement.Animation.STAMP, APPEAR_DELAY);
	
		int max_level = shared_pref.getInt("max_level_P" + profile + "_H" + hero, 0);
		int notifs = ArmoryView.getNotifications(activity, hero, max_level);
		
		if (notifs > 0) {
			// The badge sits near the armory button and shows the count returned for this hero and
			// max level, bouncing in at the same time as home.
			notification = new AnimatedNotification(activity, notifs, 1423.f/WIDTH, yoff + 1094f*aspect/WIDTH, w, h, AnimatedElement.Animation.BOUNCE, APPEAR_DELAY + MENU_ANIMATE_DELAY/2 + ANIMATE_STEP);
		}
		
		int[] hero_res = MapView.getHeroResources(hero);
		// The hero skeleton is not put in aelist; it is handed to map.render each frame instead.
		hero_image = new AnimatedSkeleton(
				MapView.getHeroSheet(activity, hero, hero_res[0], hero_res[1]), 795f/WIDTH, yoff + 782f*aspect/WIDTH, w, h, AnimatedElement.Animation.FLY_LEFT, -1000);
		
		loaded = true;
		
		AnimatedElement[] anim_elements = new AnimatedElement[]{
			scroll, retry, home, armory, scoreicon, goldicon, levelicon, enemiescleared
		};
		
		for (AnimatedElement ae : anim_elements) {
			aelist.add(ae);
		}
		
		if (notifs > 0) {
			aelist.add(notification);
		}
		
		// Adds this round's gold to the stored total; the loaded flag keeps this from repeating on
		// later frames, and commit writes synchronously.
		pref_editor.putInt("player_gold_P" + profile, shared_pref.getInt("player_gold_P" + profile, 0) + gold);
		pref_editor.commit();
		
		// Re-read from preferences, shadowing the field; the values below are read after the
		// commit, so the reported gold already includes this round.
		String profile = shared_pref.getString("current_profile", "default");
		
		Map<String, String> flurry_map = new HashMap<String,String>();
		int seq = shared_pref.getInt("flurry_seq", 0);
		flurry_map.put("seq", String.valueOf(seq));
		// Seconds since the stored flurry_time, or since the epoch if none is stored.
		flurry_map.put("time", String.valueOf((System.currentTimeMillis() - shared_pref.getLong("flurry_time", 0)) / 1000));
		
		flurry_map.put("gold", String.valueOf(shared_pref.getInt("player_gold_P" + profile, 0)));
		flurry_map.put("hero", String.valueOf(shared_pref.getInt("current_hero_P" + profile, 1)));
		flurry_map.put("maxlevel", String.valueOf(shared_pref.getInt("max_level_P" + profile + "_H" + shared_pref.getInt("current_hero_P" + profile, 1), 0)));
		flurry_map.put("upgradeable", String.valueOf(ArmoryView.getNotifications(activity, shared_pref.getInt("current_hero_P" + profile, 1), shared_pref.getInt("max_level_P" + profile + "_H" + shared_pref.getInt("current_hero_P" + profile, 1), 0))));
		FlurryAgent.logEvent("level_" + level + "_defeat", flurry_map);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		indraw = true;
		
		if (!isdestroy) {
			long draw_time = System.currentTimeMillis() - start_time;
			
			canvas.save();

			// s maps background pixels to view pixels; w and h are the view size in background
			// pixels. A 1080x1920 view over a 1536-wide background gives s = 0.703 and h = 2730.7.
			float s = (float)this.getWidth() / background.getWidth();
			float w = background.getWidth(), h = this.getHeight() / s;
			// Same centring offset as loadResources, with w / h as the aspect.
			float yoff = (1 - w / h * HEIGHT/WIDTH) / 2;
			
			if (!loaded) {
				loadResources(w / h, w, h);
			}
			
			canvas.scale(s, s);
			
			// Bottom-aligns the background, so any extra height is cropped at the top.
			canvas.drawBitmap(background, 0, h - background.getHeight(), paint);
			
			boolean anim_done = true;
			for (AnimatedElement ae : aelist) {
				// render returns false while an element is still animating, and any such element
				// keeps the frame loop going.
				if (!ae.render(canvas, paint, draw_time))
					anim_done = false;
			}
			
			// The map strip and the numbers wait for APPEAR_DELAY, in time with the scroll.
			if (draw_time >= APPEAR_DELAY) {
				canvas.save();
				canvas.translate(w / 2, h * yoff + 1663f * w / WIDTH);
				canvas.scale(0.75f, 0.75f);
				map.render(canvas, paint, w / h, w, h, draw_time, level, level, hero, hero_image);
				canvas.restore();
				
				float gold_draw = gold;
				
				if (gold_draw > last_gold) {
					// Moves at most GOLD_SPEED per elapsed millisecond plus one, clamped at gold;
					// after a 100 ms frame the step is 0.08*101 = 8.08.
					gold_draw = Math.min(gold, last_gold + GOLD_SPEED * (draw_time - last_time + 1));
				} else if (gold_draw < last_gold) {
					gold_draw = Math.max(gold, last_gold - GOLD_SPEED * (draw_time - last_time + 1));
				}
				
				if (gold_draw != last_gold) {
					anim_done = false;
				}
				
				last_time = draw_time;
				
				int _gold = (int)gold_draw;
				
				// Only the last three digits are drawn, with leading zeros, so 1234 shows as 234
				// and 7 as 007.
				int[] gold_digits = new int[]{(_gold / 100) % 10, (_gold / 10) % 10, _gold % 10};
				
				//Gold Amount
				canvas.save();
				canvas.translate(w * 650/WIDTH, h * yoff + 749f * w / WIDTH);
				canvas.scale(0.75f, 0.75f);
				// Tints only the gold digits; the filter is cleared before the score is drawn.
				paint.setColorFilter(TileModel.orb_colors[5]);
				for (int i = 0; i < gold_digits.length; i++) {
					// Destination digit_rect[0] puts each glyph at the current origin, and the
					// translate then moves one glyph width right.
					canvas.drawBitmap(digit_bmp, digit_rect[gold_digits[i]], digit_rect[0], paint);
					canvas.translate(digit_bmp.getWidth() / 10, 0);
				}
				paint.setColorFilter(null);
				canvas.restore();
				
				last_gold = gold_draw;
				
				// Five digits with leading zeros; 123456 shows as 23456.
				int[] score_digits = new int[]{(score / 10000) % 10, (score / 1000) % 10, (score / 100) % 10, (score / 10) % 10, score % 10};
				
				//Score number display
				canvas.save();
				canvas.translate(w * 650/WIDTH, h * yoff + 567f * w / WIDTH);
				canvas.scale(0.75f, 0.75f);
				for (int i = 0; i < score_digits.length; i++) {
					canvas.drawBitmap(digit_bmp, digit_rect[score_digits[i]], digit_rect[0], paint);
					canvas.translate(digit_bmp.getWidth() / 10, 0);
				}
				canvas.restore();
			}
			
			canvas.restore();
			
			// When nothing is animating the view stops redrawing until a touch invalidates it.
			if (!anim_done)
				invalidate();
		
			indraw = false;
			
			// Picks up a destroy request made while this draw ran, now that indraw is false.
			if (isdestroy) {
				destroy();
			}
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int pwidth = MeasureSpec.getSize(widthMeasureSpec);
		int pheight = MeasureSpec.getSize(heightMeasureSpec);
		// Always takes the full size offered by the parent, whatever the measure mode.
		setMeasuredDimension(pwidth, pheight);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		
		int action = event.getActionMasked();
					
		// Redraws on every touch so button image swaps show even after animations have stopped.
		this.invalidate();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:				

			AnimatedElement[] menus = new AnimatedElement[]{
				retry, home, armory
			};
			
			//Find the menu option under the touch, if any
			for (AnimatedElement ae : menus) {
				// Touch coordinates are normalised by view size to match the fractions the
				// elements were placed with.
				if (ae.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					
					activity.getMusic().buttonClick();
					
					if (ae == retry) {
						ae.setPNG(activity, R.drawable.defeat_button_retry_click);
						select_option = MenuOption.RETRY;
					} else if (ae == home) {
						ae.setPNG(activity, R.drawable.victory_button_home_click);
						select_option = MenuOption.HOME;
					} else if (ae == armory) {
						ae.setPNG(activity, R.drawable.victory_button_armory_click);
						select_option = MenuOption.ARMORY;
					}
					
					
					// Stops at the first button hit; the break after the loop leaves the switch.
					break;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			
			// Release returns false; a button acts only if the finger is still on the pressed one,
			// otherwise its normal image is restored.
			handled = false;
			
			switch (select_option) {
			case RETRY:
				if (retry.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					// select_option is not reset here; the activity is asked to replace this
					// screen.
					activity.startGame(level);
				} else {
					retry.setPNG(activity, R.drawable.defeat_button_retry);
					select_option = MenuOption.NONE;
				}
				break;
			case HOME:
				if (home.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					activity.openMainMenu();
				} else {
					home.setPNG(activity, R.drawable.victory_button_home);
					select_option = MenuOption.NONE;
				}
				break;
			case ARMORY:
				if (armory.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					
					FlurryAgent.logEvent("defeat_to_armory");
					
					activity.openArmory();
				} else {
					armory.setPNG(activity, R.drawable.victory_button_armory);
					select_option = MenuOption.NONE;
				}
				break;
			}
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			
			// Dragging off the pressed button cancels the press, restoring its image so a later
			// release does nothing.
			switch (select_option) {
			case RETRY:
				if (!retry.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					retry.setPNG(activity, R.drawable.defeat_button_retry);
					select_option = MenuOption.NONE;
				}
				break;
			case HOME:
				if (!home.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					home.setPNG(activity, R.drawable.victory_button_home);
					select_option = MenuOption.NONE;
				}
				break;
			case ARMORY:
				if (!armory.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					armory.setPNG(activity, R.drawable.victory_button_armory);
					select_option = MenuOption.NONE;
				}
				break;
			}
			
			break;
		}
		return handled;
	}

}
