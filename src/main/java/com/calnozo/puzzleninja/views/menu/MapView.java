/*
 * Shows the level-select screen: a background, a page of up to six level boxes with star counts, a
 * map with the hero drawn along a path, and an optional hero-picker overlay. Progress and the
 * chosen hero are read from, and written to, the activity's private preferences under keys built
 * from the current profile and hero. Positioned elements are built lazily: on the first onDraw,
 * and on the first frame with the picker open. A page change swaps level_box for a new array while
 * the old one animates out through out_levels. onTouchEvent records a pending MenuOption on press,
 * cancels it when the finger leaves that control, and acts on release.
 */
package com.calnozo.puzzleninja.views.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.animated.AnimatedElement;
import com.calnozo.puzzleninja.animated.AnimatedElement.Animation;
import com.calnozo.puzzleninja.animated.AnimatedLevelBox;
import com.calnozo.puzzleninja.animated.AnimatedSkeleton;
import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.images.MapSheet;
import com.calnozo.puzzleninja.images.SkeletonSheet;
import com.calnozo.puzzleninja.views.play.BattleView;

public class MapView extends View {
	/**
	 * Caps current_hero at HERO_COUNT for both the arrow buttons and swipes.
	 */
	public static final int HERO_COUNT = 2;
	
	/**
	 * Design size in pixels; the positions below are given in this space and divided by WIDTH to
	 * get fractions of the view.
	 */
	public static final int WIDTH = 1536;
	public static final int HEIGHT = 2048;
	
	/**
	 * The control the current touch started on. It is set on ACTION_DOWN, cleared when the finger
	 * leaves that control, and reset on every ACTION_UP.
	 */
	public enum MenuOption {LEVEL, LEVEL_NEXT, LEVEL_PREV, HERO_OK, HERO_NEXT, HERO_PREV, CHOOSE_HERO, BACK, MAP_SELECT, NONE};
	/**
	 * Period in milliseconds of the brightness pulse on the frontier level and the next-page
	 * button.
	 */
	public static final long FLASH_TIME = 1500;
	/**
	 * Scales red, green and blue by 0.25 and keeps alpha; used for locked levels and a locked
	 * next-page button.
	 */
	public static ColorMatrixColorFilter filter_dark = new ColorMatrixColorFilter(
	new float [] {
			0.25f, 0, 0, 0, 0,
			0, 0.25f, 0, 0, 0,
			0, 0, 0.25f, 0, 0,
			0, 0, 0, 1.0f, 0
	});
	/**
	 * Same matrix shape as filter_dark, but it brightens the colour channels by 1.95.
	 */
	public static ColorMatrixColorFilter filter_selected = new ColorMatrixColorFilter(
	new float [] {
			1.95f, 0, 0, 0, 0,
			0, 1.95f, 0, 0, 0,
			0, 0, 1.95f, 0, 0,
			0, 0, 0, 1.0f, 0
	});
	public static final float WIG = 0.2f;
	/**
	 * Pairs of x,y points in design pixels along the map path. mapSelect maps pair k to level k-1,
	 * so pairs two to fifty-one stand for levels 1 to 50, and the first two pairs and the last
	 * pair are never matched.
	 */
	public static final int[] path_list = {
		61,1384,
		90,1400,
		161,1348,
		291,1467,
		355,1499,
		414,1491,
		492,1508,
		522,1422,
		424,1395,
		384,1356,
		358,1324,
		441,1300,
		557,1328,
		710,1322,
		801,1305,
		916,1379,
		812,1436,
		809,1510,
		904,1520,
		1019,1517,
		1177,1464,
		1216,1450,
		1282,1410,
		1354,1344,
		1262,1342,
		1160,1354,
		1140,1320,
		1139,1294,
		1088,1268,
		1129,1225,
		1220,1230,
		1377,1241,
		1361,1123,
		1328,1075,
		1296,1038,
		1197,1004,
		1128,1073,
		1118,1070,
		1113,1068,
		822,1027,
		589,1005,
		470,1017,
		403,1058,
		401,1120,
		467,1130,
		584,1155,
		633,1176,
		712,1196,
		778,1184,
		847,1134,
		787,1075,
		736,1030,
		720,1022,
	};
	
	
	/**
	 * Set by loadResources on the first frame; destroy only recycles the four buttons when it is
	 * true.
	 */
	private boolean loaded = false;
	/**
	 * isdestroy and indraw let destroy be called while onDraw is running: destroy then only waits,
	 * and onDraw calls destroy again after its last draw.
	 */
	private boolean isdestroy = false;
	private MenuOption select_option = MenuOption.NONE;
	private boolean indraw = false;
	/**
	 * Level of the box being held down, or 0 when none is.
	 */
	private int level_select = 0;
	/**
	 * draw_time of the previous frame, used as the start time for animations begun from touch
	 * handlers.
	 */
	private long last_time = 0;
	private AnimatedElement level_prev, level_next;
	private AnimatedElement back, choosehero;
	private AnimatedElement scroll, hero_detail;
	private AnimatedSkeleton hero_image;
	private AnimatedElement hero_next, hero_prev, hero_ok;
	/**
	 * select_hero says the picker overlay should show; hero_loaded says its elements exist. onDraw
	 * loads or unloads them when the two disagree.
	 */
	private boolean select_hero = false;
	private boolean hero_loaded = false;
	/**
	 * level_box holds the page shown now; out_levels holds the page leaving the screen until its
	 * animation finishes.
	 */
	private AnimatedLevelBox[] level_box;
	private AnimatedLevelBox[] out_levels;
	/**
	 * Set by heroOut so that the next frame brings the new hero in through heroIn.
	 */
	private boolean hero_switching = false;
	/**
	 * X of a press that may start a swipe, or -1 when the press fell outside the swipe band.
	 */
	private int clickx = -1;
	
	private MainActivity activity;

	private Bitmap background;
	private Bitmap box;
	private Bitmap level_text;
	private Bitmap level_digits;
	private Bitmap[] star_bmp;
	private MapSheet map;
	private Paint paint;
	
	private long start_time;
	
	private SharedPreferences shared_pref;
	private SharedPreferences.Editor pref_editor;
	/**
	 * Profile name that prefixes every preference key; "default" when none is stored.
	 */
	private String profile;
	
	private int current_hero;
	/**
	 * Highest playable level for this profile and hero: the stored value plus one, so 1 when
	 * nothing is stored.
	 */
	private int max_level;
	
	/**
	 * Decodes the fixed bitmaps and the map sheet at once and reads the profile, hero and
	 * progress; the positioned elements wait for the view size, which is only known in onDraw.
	 */
	public MapView(MainActivity nActivity) {
		super(nActivity);
		
		activity = nActivity;
		
		level_box = null;

		background = BitmapFactory.decodeResource(nActivity.getResources(), R.drawable.openingscreen_background, MainActivity.bfo);
		box = BitmapFactory.decodeResource(activity.getResources(), R.drawable.button_levelnumber, MainActivity.bfo);
		level_text = BitmapFactory.decodeResource(activity.getResources(), R.drawable.textlevel, MainActivity.bfo);
		level_digits = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bradywhite_digits, MainActivity.bfo);
		star_bmp = new Bitmap[] {
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.level_star1, MainActivity.bfo),
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.level_star2, MainActivity.bfo),
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.level_star3, MainActivity.bfo),
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.level_star1_slot, MainActivity.bfo),
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.level_star2_slot, MainActivity.bfo),
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.level_star3_slot, MainActivity.bfo)
        };
		// Filters and anti-aliases bitmaps drawn under canvas scaling; onDraw sets its colour
		// filter per element and clears it afterwards.
		paint = new Paint(Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		start_time = System.currentTimeMillis();

		shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		pref_editor = shared_pref.edit();
		profile = shared_pref.getString("current_profile", "default");
		
		map = new MapSheet(nActivity, R.drawable.maparea_sprite, R.drawable.maparea_plist);
		
		// With profile "default" and hero 1 the keys are "current_hero_Pdefault" and
		// "max_level_Pdefault_H1"; the hero defaults to 1.
		current_hero = shared_pref.getInt("current_hero_P" + profile, 1);
		max_level = shared_pref.getInt("max_level_P" + profile + "_H" + current_hero, 0) + 1;
		
	}
	
	/**
	 * Releases every bitmap and drops the references. If onDraw is running it only sleeps 200 ms;
	 * that frame sees isdestroy at its end and calls destroy again to do the release.
	 */
	public void destroy() {
		isdestroy = true;
		if (!indraw) {
			// The buttons exist only once the first frame has loaded them.
			if (loaded) {
				level_prev.recycle();
				level_next.recycle();
				back.recycle();
				choosehero.recycle();
			}
			if (hero_image != null) hero_image.recycle();
			// hero_ok is only set by loadHero, so a non-null value means the picker elements were
			// built at least once.
			if (hero_ok != null) {
				scroll.recycle();
				hero_detail.recycle();
				hero_next.recycle();
				hero_prev.recycle();
				hero_ok.recycle();
			}
			background.recycle();
			box.recycle();
			level_text.recycle();
			level_digits.recycle();
			for (Bitmap b : star_bmp) b.recycle();
			map.recycle();
	
			level_box = null;
			out_levels = null;
			level_prev = null;
			level_next = null;
			back = null;
			choosehero = null;
			scroll = null;
			hero_image = null;
			hero_detail = null;
			hero_next = null;
			hero_prev = null;
			hero_ok = null;
			activity = null;
			background = null;
			box = null;
			level_text = null;
			level_digits = null;
			star_bmp = null;
			paint = null;
			select_option = null;
			shared_pref = null;
			pref_editor = null;
			map = null;
		} else {
			try { Thread.sleep(200); } catch (Exception e) {}
		}
	}
	
	
	/**
	 * Returns the sprite, plist and description-image resource ids, in that order; any index other
	 * than 2 falls back to hero 1.
	 */
	public static int[] getHeroResources(int hero_index) {
		switch (hero_index) {
		case 1: return new int[] {R.drawable.hero1_ninjaguy_sprite, R.drawable.hero1_ninjaguy_plist, R.drawable.hero1_desc};
		case 2: return new int[] {R.drawable.hero2_ninjagirl_sprite, R.drawable.hero2_ninjagirl_plist, R.drawable.hero2_desc};
		default: return new int[] {R.drawable.hero1_ninjaguy_sprite, R.drawable.hero1_ninjaguy_plist, R.drawable.hero1_desc};
		}
	}
	
	/**
	 * Name handed to SkeletonSheet; as in getHeroResources, unknown indexes give hero 1.
	 */
	public static String getHeroString(int hero_index) {
		switch (hero_index) {
		case 1: return "hero1_ninjaguy";
		case 2: return "hero2_ninjagirl";
		default: return "hero1_ninjaguy";
		}
	}
	
	/**
	 * Builds the page for max_level with no animation, the four fixed buttons and the hero sprite.
	 * It runs once, from the first onDraw, because it needs the view size.
	 */
	private void loadResources(float ar, float width, float height) {
		loadLevels(ar, width, height, 0, Animation.NONE, 0);
		// yoff centres the design vertically. HEIGHT*ar/WIDTH is the share of view height the
		// design fills once scaled to the view width, and yoff is half of what is left over. A
		// design y becomes a fraction of the height as yoff + y*ar/WIDTH.
		float yoff = (1 - HEIGHT * ar/WIDTH) / 2;
		level_prev = new AnimatedElement(activity, R.drawable.button_prevsection, 121.0f/WIDTH, 
				yoff + 423.0f*ar/WIDTH, width, height, Animation.NONE, 0);
		level_next = new AnimatedElement(activity, R.drawable.button_nextsection, 1416.0f/WIDTH, 
				yoff + 423.0f*ar/WIDTH, width, height, Animation.NONE, 0);
		back = new AnimatedElement(activity, R.drawable.options_button_back, 443.0f/WIDTH, 
				yoff + 1862.0f*ar/WIDTH, width, height, Animation.NONE, 0);
		choosehero = new AnimatedElement(activity, R.drawable.button_choosehero, 1081.0f / WIDTH, 
				yoff + 1787.0f*ar/WIDTH, width, height, Animation.NONE, 0);
		int[] res = MapView.getHeroResources(current_hero);
		// hero_image starts flying in with a start time of -1000 on the draw_time clock, which
		// itself starts at zero.
		hero_image = new AnimatedSkeleton(MapView.getHeroSheet(activity, current_hero, res[0], res[1]), 795.0f/WIDTH, 
				yoff + 782.0f*ar/WIDTH, width, height, Animation.FLY_LEFT, -1000);
		
		loaded = true;
	}
	
	/**
	 * Replaces level_box with the page holding display_level, or max_level when display_level is
	 * 0. Any old boxes move to out_levels: with FLY_LEFT they leave to the right, with FLY_RIGHT
	 * to the left, and other styles give them no exit animation. The new boxes enter with style,
	 * starting at time.
	 */
	private void loadLevels(float ar, float width, float height, int display_level, Animation style, long time)  {
		if (level_box != null) {
			out_levels = level_box;
			switch(style) {
			case FLY_LEFT:
				for (AnimatedElement ae : out_levels) { ae.animate(Animation.FLY_RIGHT, time); ae.animateOut(time); } break;
			case FLY_RIGHT:
				for (AnimatedElement ae : out_levels) { ae.animate(Animation.FLY_LEFT, time); ae.animateOut(time); } break;
			}
		} else {
			out_levels = new AnimatedLevelBox[] {};
		}
		float yoff = (1 - HEIGHT * ar/WIDTH) / 2;
		
		int first_level = display_level == 0 ? max_level : display_level;
		// Pages are {1,2}, then runs of six starting at 3, 9, 15 and so on. Example: 10 gives
		// (13/6-1)*6+3 = 9; 2 gives -3, which is clamped to 1; anything past 50 is clamped to the
		// last page, at 45.
		first_level = ((first_level + 3) / 6 - 1) * 6 + 3;
		first_level = Math.min(Math.max(1, first_level), 45);
		// The first page holds only levels 1 and 2, centred in one row.
		if (first_level == 1) {
			level_box = new AnimatedLevelBox[2];
			
			
			// Each box takes its stored star count from "stars_P<profile>_H<hero>_L<level>", 0 if
			// absent, and is flagged when its level equals max_level.
			level_box[0] = new AnimatedLevelBox(box, level_text, level_digits, star_bmp, 1, 
					shared_pref.getInt("stars_P" + profile + "_H" + current_hero + "_L1", 0), 1 == max_level,
					593.5f / WIDTH, yoff + 424.5f*ar/WIDTH, width, height, style, time);
			level_box[1] = new AnimatedLevelBox(box, level_text, level_digits, star_bmp, 2, 
					shared_pref.getInt("stars_P" + profile + "_H" + current_hero + "_L2", 0), 2 == max_level,
					950.5f / WIDTH, yoff + 424.5f*ar/WIDTH, width, height, style, time);
		} else {
			level_box = new AnimatedLevelBox[6];
			int curr_level = first_level;
			
			// Two rows of three, filled row by row, so the box index is 3*row+col and levels rise
			// left to right, then top to bottom.
			for (int i = 0; i < 2 ; i++) {
				for (int j = 0; j < 3 ; j++) {
					level_box[3*i+j] = new AnimatedLevelBox(box, level_text, level_digits, star_bmp, curr_level, 
							shared_pref.getInt("stars_P" + profile + "_H" + current_hero + "_L" + curr_level, 0), curr_level == max_level,
							(415.0f+357*j)/WIDTH, yoff + (248.0f+353*i)*ar/WIDTH, width, height, style, time);
					curr_level++;
				}
			}
		}
	}
	
	/**
	 * Builds the picker overlay elements, all flying in from time, and points hero_image at the
	 * current hero's sheet. onDraw calls it on the first frame with select_hero set.
	 */
	private void loadHero(float ar, float width, float height, long time) {
		float yoff = (1 - HEIGHT * ar/WIDTH) / 2;
		scroll = new AnimatedElement(activity, R.drawable.openingscreen_menuscroll, 0.5f, 
				yoff + 1124.0f*ar/WIDTH, width, height, Animation.FLY_LEFT, time);
		hero_next = new AnimatedElement(activity, R.drawable.heroselect_button_next, 1133.0f / WIDTH, 
				yoff + 1054.0f*ar/WIDTH, width, height, Animation.FLY_LEFT, time);
		hero_prev = new AnimatedElement(activity, R.drawable.heroselect_button_prev, 0.25f, 
				yoff + 1054.0f*ar/WIDTH, width, height, Animation.FLY_LEFT, time);
		hero_ok = new AnimatedElement(activity, R.drawable.button_ok, 0.5f, 
				yoff + 1470.0f*ar/WIDTH, width, height, Animation.FLY_LEFT, time);

		int[] res = MapView.getHeroResources(current_hero);
		hero_image.setSheet(MapView.getHeroSheet(activity, current_hero, res[0], res[1]));
		hero_detail = new AnimatedElement(activity, res[2], 775.0f / WIDTH, 
				yoff + 1275.0f*ar/WIDTH, width, height, Animation.FLY_LEFT, time);
		
		hero_loaded = true;
	}
	
	/**
	 * Builds a sheet with only the "stand" animation. hero must be 1 or more, since it indexes
	 * hero_offsets[hero-1]; the third offset value is divided by 100.
	 */
	public static SkeletonSheet getHeroSheet(MainActivity activity, int hero, int res0, int res1) {
		return new SkeletonSheet(activity, getHeroString(hero), 
				res0, res1, new String[] {"stand"}, BattleView.getHeroDrawOrder(hero), BattleView.hero_offsets[hero-1][0], 
				BattleView.hero_offsets[hero-1][1], BattleView.hero_offsets[hero-1][2] / 100.0f);
	}
	
	/**
	 * Hides the picker and recycles its elements. hero_image is kept, because the map still draws
	 * it.
	 */
	public void unloadHero() {
		invalidate();
		select_hero = false;
		scroll.recycle();
		hero_detail.recycle();
		hero_next.recycle();
		hero_prev.recycle();
		hero_ok.recycle();
		System.gc();
		hero_loaded = false;
	}
	
	/**
	 * Second half of a hero switch: loads the new hero's sheet and description and starts both
	 * animating in direction from time.
	 */
	private void heroIn(Animation direction, long time) {
		int[] res = MapView.getHeroResources(current_hero);
		hero_image.setSheet(MapView.getHeroSheet(activity, current_hero, res[0], res[1]));
		hero_detail.setPNG(activity, res[2]);
		hero_image.animate(direction, time);
		hero_detail.animate(direction, time);
		hero_switching = false;
	}
	
	/**
	 * First half of a hero switch, called after current_hero has changed. It sends the old hero
	 * and description out, reloads max_level for the new hero and rebuilds the level page around
	 * it. The page flies left when the new frontier lies before the shown page and right when it
	 * lies after it. Otherwise the page is rebuilt in place, so stars and highlights match the new
	 * hero.
	 */
	private void heroOut(Animation direction, long time) {
		hero_image.animate(direction, time);
		hero_detail.animate(direction, time);
		hero_image.animateOut(time);
		hero_detail.animateOut(time);
		hero_switching = true;
		
		max_level = shared_pref.getInt("max_level_P" + profile + "_H" + current_hero, 0) + 1;
		// Same view-to-design scaling as onDraw, because this runs from a touch handler.
		float ar = (float)this.getWidth() / background.getWidth();
		float width = background.getWidth();
		float height = (float)this.getHeight() / ar;
		float normalized_ar = width / height;
		if (level_box[0].getLevel() > max_level) {
			loadLevels(normalized_ar, width, height, Math.max(1, max_level), Animation.FLY_LEFT, last_time);
		} else if (level_box[level_box.length-1].getLevel() < max_level) {
			loadLevels(normalized_ar, width, height, Math.max(1, max_level), Animation.FLY_RIGHT, last_time);
		} else {
			loadLevels(normalized_ar, width, height, Math.max(1, max_level), Animation.NONE, last_time);
		}
	}
	
	/**
	 * Draws one frame in background units and keeps requesting frames. Resources load before
	 * anything is drawn, and the picker is drawn last so its dim layer covers the map.
	 */
	@Override
	public void onDraw(Canvas canvas)  {
		indraw = true;
		if (isdestroy) return;
		
		long draw_time = System.currentTimeMillis() - start_time;
		// Pulse factor for highlights: (draw_time % 1500)/750 runs from 0 to 2, so cmdur is 1.0 at
		// 0 ms, 0.5 at 750 ms and back to 1.0 at 1500 ms.
		float cmdur = 0.5f + 0.5f*Math.abs(1.0f - (draw_time % FLASH_TIME) / (FLASH_TIME/2.0f));
		
		//=====Set ar correctly=====
		canvas.save();
		// ar scales background pixels to view pixels; height is the view height in background
		// pixels, so after canvas.scale everything is drawn in background units.
		float ar = (float)this.getWidth() / background.getWidth();
		float width = background.getWidth();
		float height = (float)this.getHeight() / ar;
		float normalized_ar = width / height;
		//==========================
		
		if (!loaded) loadResources(normalized_ar, width, height);
		
		canvas.scale(ar, ar);
		
		// The picker has been closed, for instance by its OK button, so its elements are freed
		// before drawing.
		if (!select_hero && hero_loaded) unloadHero();
		
		//draw the background image
		canvas.drawBitmap(background, 0, height - background.getHeight(), paint);
		
		// Set whenever an element's render returns false, meaning it is still moving; it decides
		// between an immediate redraw and a delayed one.
		boolean animating = false;
		for (AnimatedLevelBox ae : level_box) {
			// The frontier level pulses unless it is the box being pressed, and levels past
			// max_level are darkened. The filter is cleared after each box so it does not carry
			// onto the next one.
			if (max_level == ae.getLevel() && level_select != ae.getLevel()) {
				paint.setColorFilter(new ColorMatrixColorFilter(
						new float [] {cmdur, 0, 0, 0, 0,
								0, cmdur, 0, 0, 0,
								0, 0, cmdur, 0, 0,
								0, 0, 0, 1.0f, 0}
						));
			} else if (max_level < ae.getLevel())  {
				paint.setColorFilter(filter_dark);
			} 
			if (!ae.render(canvas, paint, draw_time)) animating = true;
			paint.setColorFilter(null);
		}
		
		// The leaving page uses the same tinting. As soon as one of its boxes reports its
		// animation done, the whole array is dropped.
		for (AnimatedLevelBox ae : out_levels) {
			if (max_level == ae.getLevel()) {
				paint.setColorFilter(new ColorMatrixColorFilter(
						new float [] {cmdur, 0, 0, 0, 0,
								0, cmdur, 0, 0, 0,
								0, 0, cmdur, 0, 0,
								0, 0, 0, 1.0f, 0}
						));
			} else if (max_level < ae.getLevel())  {
				paint.setColorFilter(filter_dark);
			} 
			if (ae.render(canvas, paint, draw_time)) {
				out_levels = new AnimatedLevelBox[] {};
				paint.setColorFilter(null);
				break;
			}
			else animating = true;
			paint.setColorFilter(null);
		}
		
		// Prev shows unless the page starts at level 1. Next shows unless the page ends at
		// GameModel.MAX_LEVEL; it is dark while the page's last level is at or beyond max_level,
		// and pulses once max_level lies past the page.
		if (level_box[0].getLevel() != 1) { level_prev.render(canvas, paint, draw_time); }
		if (level_box[level_box.length-1].getLevel() != GameModel.MAX_LEVEL) {
			if (level_box[level_box.length-1].getLevel() > max_level - 1) paint.setColorFilter(filter_dark);
			else {
				paint.setColorFilter(new ColorMatrixColorFilter(
						new float [] {cmdur, 0, 0, 0, 0,
								0, cmdur, 0, 0, 0,
								0, 0, cmdur, 0, 0,
								0, 0, 0, 1.0f, 0}
				));
			}
			level_next.render(canvas, paint, draw_time);
			paint.setColorFilter(null);
		}
		
		//draw the map and the hero
		canvas.save();
		float yoff = (1 - HEIGHT * normalized_ar/WIDTH) / 2;
		// Moves the origin to the horizontal centre, at design y 1243, before map.render draws the
		// map and hero.
		canvas.translate(width/2, height * (yoff + 1243 * normalized_ar / WIDTH));
		map.render(canvas, paint, normalized_ar, width, height, draw_time, 
				max_level, level_box[0].getLevel(), current_hero, hero_image);
		canvas.restore();
		
		//Draw buttons
		for (AnimatedElement ae : new AnimatedElement[] {back, choosehero}) {
			if (!ae.render(canvas, paint, draw_time)) animating = true;
		}
		paint.setColorFilter(null);
		
		//==============================
		//Draw hero selection if enabled
		if (select_hero) {
			// A black fill with alpha 0xB0 dims everything drawn so far; alpha is then reset to
			// 255 so later bitmaps draw opaque.
			paint.setColor(0xB0000000);
			canvas.drawPaint(paint);
			paint.setAlpha(255);

			if (!hero_loaded) loadHero(normalized_ar, width, height, draw_time);
			
			for (AnimatedElement ae : new AnimatedElement[] {scroll, hero_image, hero_detail, hero_ok}) {
				if (!ae.render(canvas, paint, draw_time)) animating = true;
			}

			if (current_hero > 1) hero_prev.render(canvas, paint, draw_time);
			if (current_hero < HERO_COUNT) hero_next.render(canvas, paint, draw_time);
			
			// The frame after heroOut: the new hero is animated in the direction opposite to its
			// last animation, so a FLY_LEFT exit is followed by a FLY_RIGHT entry.
			if (hero_switching) {
				if (hero_image.getAnimation() == Animation.FLY_LEFT) heroIn(Animation.FLY_RIGHT, draw_time);
				else heroIn(Animation.FLY_LEFT, draw_time);
				animating = true;
			}
		}
		canvas.restore();
		
		// Redraws at once while anything moves; otherwise schedules a delayed redraw, with the
		// delay clamped to no less than 0 ms.
		if (animating) invalidate();
		else postInvalidateDelayed(Math.max(0, 42 + draw_time - System.currentTimeMillis()));
		last_time = draw_time;

		indraw = false;
		if (isdestroy) destroy();
	}
	
	public boolean isHeroSelected() {
		return select_hero;
	}
	
	/**
	 * Picks the path point nearest the touch, within a distance of 120, among levels up to the end
	 * of max_level's page, and turns to that level's page if it is not shown. Returns false when
	 * no point is near enough, which lets ACTION_MOVE drop MAP_SELECT.
	 */
	private boolean mapSelect(MotionEvent event) {
		float ar = (float)this.getWidth() / background.getWidth();
		float width = background.getWidth();
		float height = (float)this.getHeight() / ar;
		float normalized_ar = width / height;
		float yoff = (1 - HEIGHT * normalized_ar/WIDTH) / 2;
		
		int mindist = 120;
		int minindex = -1;
		for (int i = 4; i < path_list.length - 2; i+=2) {
			// (max_level+3)/6*6+2 is the last level on max_level's page: 2 for max_level 1 or 2, 8
			// for 3 to 8, 14 for 9 to 14. Points for later levels are not matched.
			if ((max_level + 3) / 6 * 6 + 2 < i/2 - 1) break;
			// The distance is |dx|+|dy|. dx is in design pixels, because the touch x is scaled
			// into design space; dy is in view pixels, because the point's y is scaled into view
			// space.
			if (Math.abs(path_list[i]-event.getX()*WIDTH/this.getWidth())+
				Math.abs(this.getHeight() * (yoff + path_list[i+1]*normalized_ar/WIDTH)-event.getY()) < mindist) {
				mindist = (int)(Math.abs(path_list[i]-event.getX()*WIDTH/this.getWidth())+
					Math.abs(this.getHeight() * (yoff + path_list[i+1]*normalized_ar/WIDTH)-event.getY()));
				minindex = i/2-1;
			}
		}
		
		// A point on the shown page changes nothing on screen but still sets MAP_SELECT.
		if (minindex != -1) {
			if (level_box[0].getLevel() > minindex)
				loadLevels(normalized_ar, width, height, minindex, Animation.FLY_LEFT, last_time);
			else if (level_box[level_box.length-1].getLevel() < minindex)
				loadLevels(normalized_ar, width, height, minindex, Animation.FLY_RIGHT, last_time);
			select_option = MenuOption.MAP_SELECT;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Press picks a control and shows its pressed image, move cancels it once the finger leaves,
	 * and release acts only if the finger is still inside. A release with no control is read as a
	 * swipe when it is more than a tenth of the view width from clickx. Touch coordinates reach
	 * inRange as fractions of the view size.
	 */
	public boolean onTouchEvent(MotionEvent event)  {
		int act_type = event.getActionMasked();
		invalidate();
		switch (act_type) {
			case MotionEvent.ACTION_DOWN:
				if (!select_hero) {
					// Only unlocked boxes, those up to max_level, can be pressed.
					for (AnimatedLevelBox ae : level_box) {
						if (ae.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							if (ae.getLevel() <= max_level) {
								ae.setPNG(activity, R.drawable.button_levelnumber_click);
								select_option = MenuOption.LEVEL;
								level_select = ae.getLevel();
								break;
							}
						}
					}
					
					// Next is pressable only while the page ends before both max_level and
					// GameModel.MAX_LEVEL. A button hit after a level box replaces LEVEL with that
					// button's option.
					if (level_next.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight()) &&
							level_box[level_box.length-1].getLevel() < Math.min(max_level, GameModel.MAX_LEVEL)) {
						level_next.setPNG(activity, R.drawable.button_nextsection_click);
						select_option = MenuOption.LEVEL_NEXT;
					} else if (level_prev.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight()) &&
							level_box[0].getLevel() > 1) {
						level_prev.setPNG(activity, R.drawable.button_prevsection_click);
						select_option = MenuOption.LEVEL_PREV;
					} else if (back.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
						back.setPNG(activity, R.drawable.options_button_back_click);
						select_option = MenuOption.BACK;
					} else if (choosehero.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
						choosehero.setPNG(activity, R.drawable.button_choosehero_click);
						select_option = MenuOption.CHOOSE_HERO;
					} else if (select_option == MenuOption.NONE) {
						mapSelect(event);
					}
					
					// Swipes between level pages must start in the upper half of the view.
					if (event.getY() > 0 && event.getY() < this.getHeight()/2)  clickx = (int)event.getX();
					else clickx = -1;
				} else {
					if (hero_next.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight()) &&
							current_hero < HERO_COUNT) {
						hero_next.setPNG(activity, R.drawable.heroselect_button_next_click);
						select_option = MenuOption.HERO_NEXT;
					} else if (hero_prev.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight()) &&
							current_hero > 1) {
						hero_prev.setPNG(activity, R.drawable.heroselect_button_prev_click);
						select_option = MenuOption.HERO_PREV;
					} else if (hero_ok.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
						hero_ok.setPNG(activity, R.drawable.button_ok_click);
						select_option = MenuOption.HERO_OK;
					}
					
					// In the picker, swipes must start between 7/20 and 13/20 of the view height.
					if (event.getY() > this.getHeight()*7/20 && event.getY() < this.getHeight()*13/20)  clickx = (int)event.getX();
					else clickx = -1;
				}
				// The click sound plays only when a control or a map point was hit.
				if (select_option != MenuOption.NONE) activity.getMusic().buttonClick();
				return true;
			case MotionEvent.ACTION_MOVE:
				switch(select_option) {
					case LEVEL:
						// Recomputes the page start for level_select with the loadLevels formula
						// to get the box index. Level 10 gives page start 9 and index 1; levels 1
						// and 2 give indexes 0 and 1.
						int first_level = level_select;
						first_level = ((first_level + 3) / 6 - 1) * 6 + 3;
						first_level = Math.min(Math.max(1, first_level), 45);
						if (!level_box[level_select - first_level].inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							level_box[level_select - first_level].setPNG(activity, R.drawable.button_levelnumber);
							level_select = 0;
							select_option = MenuOption.NONE;
						}
						break;
					case LEVEL_NEXT:
						if (!level_next.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							level_next.setPNG(activity, R.drawable.button_nextsection);
							select_option = MenuOption.NONE;
						}
						break;
					case LEVEL_PREV:
						if (!level_prev.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							level_prev.setPNG(activity, R.drawable.button_prevsection);
							select_option = MenuOption.NONE;
						}
						break;
					case HERO_OK:
						if (!hero_ok.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							hero_ok.setPNG(activity, R.drawable.button_ok);
							select_option = MenuOption.NONE;
						}
						break;
					case HERO_NEXT:
						if (!hero_next.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							hero_next.setPNG(activity, R.drawable.heroselect_button_next);
							select_option = MenuOption.NONE;
						}
						break;
					case HERO_PREV:
						if (!hero_prev.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							hero_prev.setPNG(activity, R.drawable.heroselect_button_prev);
							select_option = MenuOption.NONE;
						}
						break;
					case CHOOSE_HERO:
						if (!choosehero.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							choosehero.setPNG(activity, R.drawable.button_choosehero);
							select_option = MenuOption.NONE;
						}
						break;
					case BACK:
						if (!back.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							back.setPNG(activity, R.drawable.options_button_back);
							select_option = MenuOption.NONE;
						}
						break;
					case MAP_SELECT:
						// Dragging along the path keeps turning pages; moving away from every
						// point ends map selection.
						if (!mapSelect(event)) {
							select_option = MenuOption.NONE;
						}
						break;
				}
				return true;
			case MotionEvent.ACTION_UP:
				switch(select_option) {
					case LEVEL:
						int first_level = level_select;
						first_level = ((first_level + 3) / 6 - 1) * 6 + 3;
						first_level = Math.min(Math.max(1, first_level), 45);
						if (level_box[level_select - first_level].inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							// startGame receives the level number itself.
							activity.startGame(level_select);
						} else {
							level_box[level_select - first_level].setPNG(activity, R.drawable.button_levelnumber);
							level_select = 0;
						}
						break;
					case LEVEL_NEXT:
						if (level_next.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							float ar = (float)this.getWidth() / background.getWidth();
							float width = background.getWidth();
							float height = (float)this.getHeight() / ar;
							float normalized_ar = width / height;
							// Page start plus 6 lands on the next page: from page 3 it asks for 9,
							// and from page 1 it asks for 7, which loadLevels maps to page 3.
							loadLevels(normalized_ar, width, height, level_box[0].getLevel() + 6, Animation.FLY_RIGHT, last_time);
						}
						level_next.setPNG(activity, R.drawable.button_nextsection);
						break;
					case LEVEL_PREV:
						if (level_prev.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							float ar = (float)this.getWidth() / background.getWidth();
							float width = background.getWidth();
							float height = (float)this.getHeight() / ar;
							float normalized_ar = width / height;
							// Page start minus 6, but at least 1: 9 gives 3, and 3 gives 1, the
							// two-level page.
							loadLevels(normalized_ar, width, height, Math.max(1,
									level_box[0].getLevel() - 6), Animation.FLY_LEFT, last_time);
						}
						level_prev.setPNG(activity, R.drawable.button_prevsection);
						break;
					case HERO_OK:
						if (hero_ok.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							// Closes the picker; the OK image is not reset here, because
							// unloadHero recycles it.
							if (hero_loaded) unloadHero();
						} else hero_ok.setPNG(activity, R.drawable.button_ok);
						break;
					case HERO_NEXT:
						if (hero_next.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							// The arrow was only pressable within 1..HERO_COUNT, so the new index
							// stays in range. The choice is committed to preferences before
							// heroOut switches heroes.
							current_hero += 1;
							pref_editor.putInt("current_hero_P" + profile, current_hero);
							pref_editor.commit();
							heroOut(Animation.FLY_LEFT, last_time);
						}
						hero_next.setPNG(activity, R.drawable.heroselect_button_next);
						break;
					case HERO_PREV:
						if (hero_prev.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							current_hero -= 1;
							pref_editor.putInt("current_hero_P" + profile, current_hero);
							pref_editor.commit();
							heroOut(Animation.FLY_RIGHT, last_time);
						}
						hero_prev.setPNG(activity, R.drawable.heroselect_button_prev);
						break;
					case CHOOSE_HERO:
						if (choosehero.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							// Only opens the picker; onDraw builds its elements on the next frame.
							select_hero = true;
						}
						choosehero.setPNG(activity, R.drawable.button_choosehero);
						break;
					case BACK:
						if (back.inRange(event.getX()/this.getWidth(), event.getY()/this.getHeight())) {
							activity.openMainMenu();
						} else back.setPNG(activity, R.drawable.options_button_back);
						break;
					case MAP_SELECT:
						// The release repeats the lookup, so the final finger position decides the
						// page.
						mapSelect(event);
						break;
					case NONE:
						// A swipe right goes to the previous hero or page and a swipe left to the
						// next, each only when clickx was recorded and the move exceeded a tenth
						// of the view width. The next page also needs the same unlock test as the
						// next button.
						if (select_hero) {
							if (event.getX() - clickx > this.getWidth() / 10 && current_hero > 1 && clickx != -1) {
								current_hero -= 1;
								pref_editor.putInt("current_hero_P" + profile, current_hero);
								pref_editor.commit();
								heroOut(Animation.FLY_RIGHT, last_time);
							} else if (clickx - event.getX() > this.getWidth() / 10 && current_hero < HERO_COUNT && clickx != -1) {
								current_hero += 1;
								pref_editor.putInt("current_hero_P" + profile, current_hero);
								pref_editor.commit();
								heroOut(Animation.FLY_LEFT, last_time);
							}
						} else {
							if (event.getX() - clickx > this.getWidth() / 10 && level_box[0].getLevel() > 1 && clickx != -1) {
								float ar = (float)this.getWidth() / background.getWidth();
								float width = background.getWidth();
								float height = (float)this.getHeight() / ar;
								float normalized_ar = width / height;
								loadLevels(normalized_ar, width, height, Math.max(1,
										level_box[0].getLevel() - 6), Animation.FLY_LEFT, last_time);
							} else if (clickx - event.getX() > this.getWidth() / 10 && 
									level_box[level_box.length-1].getLevel() < Math.min(max_level, GameModel.MAX_LEVEL) && clickx != -1) {
								float ar = (float)this.getWidth() / background.getWidth();
								float width = background.getWidth();
								float height = (float)this.getHeight() / ar;
								float normalized_ar = width / height;
								loadLevels(normalized_ar, width, height, level_box[0].getLevel() + 6, Animation.FLY_RIGHT, last_time);
							} 
						}
						break;
				}
				// Both are reset on every release, whichever control was involved.
				clickx = -1;
				select_option = MenuOption.NONE;
				return false;
		}
		return true;
	     
	}
}
