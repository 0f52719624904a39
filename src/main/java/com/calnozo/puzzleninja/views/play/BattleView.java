/*
 * Draws the side-scrolling battle strip: a parallax background chosen by level, the hero and
 * enemies as skeletal animations picked by each unit's state, projectiles, items and health bars,
 * plus overlay banners for the intro, the pre-fight face-off, tutorial text, kill counts and level
 * end. Each onDraw pulls state from the GameModel and its BattleModel, then schedules the next
 * frame through an overridden postInvalidateDelayed that drops any request later than one already
 * pending. Enemy sprite sheets live in five slots: addEnemyType starts a slot's loader and onDraw
 * collects the finished result. ground_height, set in onMeasure, is the basis of every vertical
 * position. destroy holds off releasing bitmaps while a draw is running.
 */
package com.calnozo.puzzleninja.views.play;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.animated.AnimatedCleared;
import com.calnozo.puzzleninja.animated.AnimatedElement;
import com.calnozo.puzzleninja.animated.AnimatedStage;
import com.calnozo.puzzleninja.battle.BattleModel;
import com.calnozo.puzzleninja.combo.ComboMessage;
import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.images.EnemyLoaderThread;
import com.calnozo.puzzleninja.images.GradientRect;
import com.calnozo.puzzleninja.images.Grass;
import com.calnozo.puzzleninja.images.Renderable;
import com.calnozo.puzzleninja.images.SVG;
import com.calnozo.puzzleninja.images.SkeletonSheet;
import com.calnozo.puzzleninja.items.ItemModel;
import com.calnozo.puzzleninja.projectile.ProjectileModel;
import com.calnozo.puzzleninja.units.EnemyModel;
import com.calnozo.puzzleninja.units.UnitModel;

import java.util.Stack;

public class BattleView extends View
{
	/**
	 * Game time up to which the intro start/stage banners are drawn. Once it passes, the loaded
	 * state moves from 2 to 3 and play is unfrozen.
	 */
	public static final long START_ANIMATION_TIME = 5350;
	/**
	 * Start time passed to the start banner's FLY_RIGHT animation, so it enters well after the
	 * stage banner, which starts at 0.
	 */
	public static final long START_FLY_TIME = 4000;
	/**
	 * Milliseconds after the last kill during which the enemies-cleared counter is drawn. It
	 * begins animating out 250 ms before this ends, at 2250.
	 */
	public static final long STAMP_PROGRESS_TIME = 2500;
	/**
	 * Game time after which the intro banners begin animating out, 350 ms before
	 * START_ANIMATION_TIME removes them.
	 */
	public static final long ANIMATE_OUT_TIME = 5000;

	/**
	 * Number of enemy sprite-sheet slots. Each slot index is shared by enemy_loader, enemy_type,
	 * enemysheet and enemy_required.
	 */
	public static final int MAX_LOADED_ENEMIES = 5;
	/**
	 * Tile width of the grass layer (layer 0) in the 753-unit background space; every other layer
	 * repeats every BG_WIDTH units.
	 */
	public static final int GRASS_WIDTH = 535;
	public static final int BG_WIDTH = 2400;
	/**
	 * Size of a unit as a fraction of view width. Sheets are scaled by UNIT_SIZE * width / 700, so
	 * 700 sheet units span this fraction. For example, at width 1080 the scale is 0.55 * 1080 /
	 * 700 ≈ 0.85.
	 */
	public static final float UNIT_SIZE = 0.55f;
	
	/**
	 * One row per hero (row 0 for hero 1, row 1 for hero 2). The first two values are passed to
	 * SkeletonSheet as offsets, and the third is divided by 100 into a scale, so 100 gives 1.0 and
	 * 65 gives 0.65.
	 */
	public static final int[][] hero_offsets = {{-200, -60, 100},{-640, -320, 65}};
	
	public static final float MIN_RUN_SPACE_W = 0.5f;
	
	/**
	 * Health bar width and height as fractions of view width. At width 1080 a full bar is about
	 * 129 by 32 px.
	 */
	public static final float HBAR_WIDTH = 0.12f;
	public static final float HBAR_HEIGHT = 0.03f;
	
	/**
	 * Starts as the identity color matrix, so colors pass through unchanged until updateSatFilter
	 * replaces it.
	 */
	private ColorMatrixColorFilter sat_filter = new ColorMatrixColorFilter(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
	
	// rendering state
	private Bitmap skin, grass;
	/**
	 * Last distance read from the battle. It is only updated while the battle is alive, so the
	 * background stops scrolling once it ends.
	 */
	private float distance;
	/**
	 * Parallax multiplier per background layer, index-matched to layers. Every skin in
	 * createLayers builds both arrays with the same length. The last entry is 0, so the sky
	 * gradient neither scrolls nor shakes.
	 */
	private float[] bk_factors;
	/**
	 * Half the measured width, set in onMeasure. It is the frame end that vertical positions are
	 * derived from.
	 */
	private int ground_height;
	/**
	 * Frames counted within the current second of game time, logged and reset when the second
	 * changes.
	 */
	private int fps = 0;
	/**
	 * draw_time of the previous frame. It is used to count fps, to budget the next frame and to
	 * time tutorial changes.
	 */
	private long last_time = 0;
	/**
	 * Background renderables, drawn from the last index (sky) down to index 0 (grass). It is null
	 * until the first draw builds it.
	 */
	private Renderable[] layers;
	private Paint paint;
	private GameModel game;
	private SkeletonSheet herosheet;
	private SkeletonSheet[] enemysheet;
	private SkeletonSheet smokesheet;
	private BattleModel battle;
	private AnimatedElement stage_element, start_element, herohead, enemyhead, level_complete, swords, fight;
	private AnimatedCleared enemies_cleared;
	private AnimatedElement tutorial_message;
	private boolean show_tutorial_message = true;
	private boolean tutorial_change_flag = true;
	private long last_tutorial_time = 0;

	/**
	 * Due times of pending redraws. Only values earlier than the top are pushed, so the top is
	 * always the earliest pending time, with Long.MAX_VALUE as a sentinel at the bottom.
	 */
	private Stack<Long> invalidate_times = new Stack<Long>();
	/**
	 * True while onDraw is running. destroy checks it to avoid recycling bitmaps in the middle of
	 * a frame.
	 */
	private boolean indraw = false;
	private boolean isdestroy = false;
	/**
	 * Intro state: 0 before the first draw, 1 after a short delay is posted, 2 once the
	 * start/stage banners exist and game.start() was called, and 3 after the intro ends.
	 */
	private byte loaded;
	/**
	 * Game time for the current frame, read at the start of onDraw. postInvalidateDelayed adds
	 * requested delays to it.
	 */
	private long draw_time;
	private Rect winrect;
	private Shader shader;
	private EnemyLoaderThread[] enemy_loader;
	private EnemyModel.Type[] enemy_type;
	/**
	 * Marks slots still needed by live enemies. Slots marked false may be reused by addEnemyType,
	 * but their sheet stays loaded until then.
	 */
	private boolean[] enemy_required;
	/**
	 * Hero number read from preferences. 2 selects the second hero, and any other value falls back
	 * to the first hero's assets.
	 */
	private int current_hero;
	
	/**
	 * Releases every bitmap and sheet and clears references, but only when no draw is in progress.
	 * Otherwise it sleeps 200 ms and relies on the isdestroy flag, which onDraw checks after it
	 * clears indraw, to call it again.
	 */
	public void destroy()
	{
		isdestroy = true;
		if (!indraw)
		{
			battle = null;
			layers = null;
			// herosheet is built in the constructor, but the remaining objects are created lazily
			// during drawing, so each is null-checked before recycling.
			if (herosheet != null)
				herosheet.recycle();
			for(SkeletonSheet ss : enemysheet)
				if (ss != null) ss.recycle();
			enemy_type = null;
			enemy_loader = null;
			// skin and grass are decoded together in createLayers, so the skin check covers grass.
			// smokesheet is recycled in the same block.
			if (skin != null)
			{
				skin.recycle();
				grass.recycle();
				smokesheet.recycle();
			}
			if (stage_element != null)
				stage_element.recycle();
			if (start_element != null)
				start_element.recycle();
			if (level_complete != null)
				level_complete.recycle();
			shader = null;
			if (herohead != null)
				herohead.recycle();
			// swords and fight are created in the same onDraw step that first creates enemyhead,
			// so one check guards all three.
			if (enemyhead != null) {
				enemyhead.recycle();
				swords.recycle();
				fight.recycle();
			}
			if (enemies_cleared != null)
				enemies_cleared.recycle();
			if (tutorial_message != null)
				tutorial_message.recycle();
		}
		else
		{
			// Drawing is in progress, so release is deferred. onDraw calls destroy again after it
			// finishes the frame.
			try {
				Thread.sleep(200);
			} catch (Exception e) { }
		}
	}
	
	public int getCurrentHero()
	{
		return current_hero;
	}
	
	/**
	 * Returns the part names passed to the hero's SkeletonSheet as its draw order. Hero 2's art
	 * uses lowercase side suffixes and lists forearmr before forearmr2. Any value other than 2
	 * returns hero 1's list.
	 */
	public static String[] getHeroDrawOrder(int hero)
	{
		switch(hero)
		{
		case 2:
			//hero 2
			return new String[]{"sword","forearml","arml","footl","calfl","thighl","footr","calfr","thighr","body","head","forearmr","forearmr2","armr","slash1","slash2","slash3","slash4","slash5","slash6"};
		default:
			//hero 1
			return new String[]{"sword","forearmL","armL","footL","calfL","thighL","footR","calfR","thighR","body","head","forearmR2","forearmR","armR","slash1","slash2","slash3","slash4","slash5","slash6"};
		}
	}
	
	public EnemyModel.Type[] getEnemyTypes() { return enemy_type; }
	
	/**
	 * Marks the last slot holding this type as no longer required without unloading it. A later
	 * addEnemyType for the same type finds it and reuses the sheet. If no slot has the type,
	 * nothing changes.
	 */
	public void removeEnemyType(EnemyModel.Type type)
	{
		int index = -1;
		for(int i = 0; i < enemy_type.length; i++)
			if (enemy_type[i] == type)
				index = i;
		if (index != -1)
		{
			enemy_required[index] = false;
		}
	}
	
	/**
	 * Swaps the kill counter for a level-complete stamp that begins 800 ms after the current draw
	 * time. It expects enemies_cleared and skin to exist, meaning the intro has finished and
	 * createLayers has run.
	 */
	public void completeLevel()
	{
		// Overlay scale used by every banner: it maps a virtual width of 1536 * skin width / 286
		// onto the view, so that width stays the same whatever the view size.
		float scale = getWidth() * 286.0f / 1536 / skin.getWidth();
		float swidth = getWidth() / scale;
		float sheight = getHeight() / scale;
		
		enemies_cleared.recycle();
		enemies_cleared = null;
		// The y position is multiplied by width/height, so 0.25 means a quarter of the view width
		// down, in line with the other banners.
		level_complete = new AnimatedElement(getContext(),R.drawable.level_complete_text, 0.5f, 0.25f * getWidth() / getHeight(), 
				swidth, sheight, AnimatedElement.Animation.STAMP, draw_time + 800);
		
		game.getSoundController().playSound(R.raw.gameplay_completelevel,0);
	}
	
	// adds enemy to the list of enemies to animate. returns true on success, false otherwise (if full)
	public boolean addEnemyType(EnemyModel.Type type)
	{
		int index = -1;
		for(int i = 0; i < enemy_type.length; i++)
		{
			if (!enemy_required[i]) index = i;
			if (enemy_type[i] == type)
			{
				enemy_required[i] = true;
				return true;
			}
		}
		if (index == -1) return false;
		// Clearing the sheet makes onDraw collect the loader's result once it is no longer alive.
		// Until then, enemies of this type are skipped when drawing.
		enemysheet[index] = null;
		enemy_loader[index].loadStyle(type);
		enemy_type[index] = type;
		enemy_required[index] = true;
		return true;
	}
	
	/**
	 * Ground line as 718/753 of the frame end, using integer math. With ground_height 540 this is
	 * 387720 / 753 = 514.
	 */
	public int getGroundHeight()
	{
		return 718 * ground_height / 753;
	}
	
	/**
	 * Baseline for unit feet, 773/753 of the frame end, slightly below the frame end itself. With
	 * ground_height 540 this is 554.
	 */
	private int getUnitBottom()
	{
		return 773 * ground_height / 753;
	}
	
	private int getFrameEnd()
	{
		return ground_height;
	}
	
	private static Rect rect(int x1, int y1, int x2, int y2) { return new Rect(x1,y1,x2,y2); }
	
	public BattleView(MainActivity context, GameModel _game) 
	{
		super(context);
		game = _game;
		game.registerView(this);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);
		distance = 0; 
		battle = game.getBattle();
		
		// The hero is stored per profile under "current_hero_P" plus the current profile name
		// (default "default"), defaulting to hero 1.
		SharedPreferences shared_pref = context.getPreferences(Context.MODE_PRIVATE);
		current_hero = shared_pref.getInt("current_hero_P"+shared_pref.getString("current_profile", "default"), 1);
		
		switch (current_hero)
		{
		case 2:
			herosheet = (new SkeletonSheet(game.getActivity(), "hero2_ninjagirl", R.drawable.hero2_ninjagirl_sprite, 
					R.drawable.hero2_ninjagirl_plist, new String[] {"attack1","attack2","attack3","block",
				"dash","dashstop","die","hit1","hit2","hit3","shuriken","stand","walk"}, getHeroDrawOrder(2),hero_offsets[1][0],hero_offsets[1][1], hero_offsets[1][2]/100f));
			break;
		default:
			herosheet = (new SkeletonSheet(game.getActivity(), "hero1_ninjaguy", R.drawable.hero1_ninjaguy_sprite, 
			R.drawable.hero1_ninjaguy_plist, new String[] {"attack1","attack2","attack3","block",
				"dash","dashstop","die","hit1","hit2","hit3","shuriken","stand","walk"}, getHeroDrawOrder(1),hero_offsets[0][0],hero_offsets[0][1], hero_offsets[0][2]/100f));
			break;
		}
		// One loader per slot, all starting idle. addEnemyType calls loadStyle on a slot's loader
		// to fill it.
		enemy_loader = new EnemyLoaderThread[MAX_LOADED_ENEMIES];
		for(int i = 0; i < enemy_loader.length; i++)
			enemy_loader[i] = new EnemyLoaderThread(game.getActivity());
		enemy_type = new EnemyModel.Type[MAX_LOADED_ENEMIES];
		enemysheet = new SkeletonSheet[MAX_LOADED_ENEMIES];
		enemy_required = new boolean[MAX_LOADED_ENEMIES];
		for(int i = 0; i < enemy_required.length; i++)
			enemy_required[i] = false;
		// Pre-loads sheets for the enemies alive at the start, stopping at the first type that
		// finds no free slot.
		for(EnemyModel e : battle.getAliveEnemies())
			if (!addEnemyType(e.getType()))
				break;
		smokesheet = new SkeletonSheet(game.getActivity(), "smoke", R.drawable.smoke_sprite, R.drawable.smoke_plist, 
				new String[] {"animation"}, new String[] {"circle1","circle2","circle3","circle4","circle5","circle6"},-550,-300, 1.0f);
		// Starts the intro state machine. The first onDraw only posts a delayed redraw.
		loaded = (byte)0;
	}

	/**
	 * pct 1 gives the identity matrix (full color). Lower values blend each channel toward a
	 * weighted mix of red, green and blue, plus a small red and green offset, reaching full
	 * strength at pct 0. The new filter is set on the shared paint, and the air view is
	 * invalidated so it redraws too.
	 */
	public void updateSatFilter(float pct)
	{
		pct = 1.0f - pct;
		sat_filter = new ColorMatrixColorFilter(new float[]{.3f * pct + (1-pct), .3f * pct, .3f * pct, 0.0f, 25 * pct, 0.25f * pct, 0.25f * pct + (1-pct), 0.25f * pct, 0.0f, 12.0f * pct, 0.2f * pct, 0.2f * pct, 0.2f * pct + (1-pct), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
		paint.setColorFilter(sat_filter);
		game.getAirView().invalidate();
	}

	public Paint getPaint() 
	{
		return paint;
	}
	
	/**
	 * Chooses one of ten background skins from the level, decoding the floor tile (skin) and grass
	 * bitmaps and building matching layers and bk_factors. It also sets the air view's color to
	 * the first color of the sky gradient. It needs a measured size, because getFrameEnd divides
	 * several values.
	 */
	private void createLayers()
	{
		// picks the background skin for the level range
		int level = game.getLevel();
		// Level -1 gets a random background from 1 to MAX_LEVEL.
		if (level == -1) level = (int)(Math.random() * GameModel.MAX_LEVEL) + 1;
		// Worked cases: level 10 fails this test (it lies in 9–14) and takes skin 7 below. Level
		// 40 passes and, matching no inner range, takes skin 5. Levels 1–2 and 45 or more also
		// fail, leading to skin 1 and skin 10.
		if (level >= 3 && !(level >= 9 && level < 15) && level < 45)
		{
			if (level >= 3 && level < 9 || level >= 21 && level < 27)
			{
				skin = BitmapFactory.decodeResource(getResources(), R.drawable.bg3_townnight_tilebase, MainActivity.bfo);
				if (level >= 3 && level < 6 || level >= 24 && level < 27)
				{
					// skin 3
					bk_factors = new float[] {1.6f,0.8f,0.4f,0.2f,0.0f,0.0f};
					grass = BitmapFactory.decodeResource(getResources(), R.drawable.bg3_townnight_grass, MainActivity.bfo);
					layers = new Renderable[] {new Grass(grass,rect(0,637,GRASS_WIDTH,753)), new SVG(getContext(),R.raw.bg3_townnight_layer1), new SVG(getContext(),R.raw.bg3_townnight_layer2), 
							new SVG(getContext(),R.raw.bg3_townnight_layer3), new SVG(getContext(),R.raw.bg3_townnight_layer4), new GradientRect(0xFF20106D, 0xFF3028A3, 0, 0, getWidth() * 753 / getFrameEnd(),753) };
					game.getAirView().setColor(0xFF20106D);
				}
				else
				{
					// skin 4
					bk_factors = new float[] {1.6f,0.8f,0.4f,0.2f,0.0f};
					grass = BitmapFactory.decodeResource(getResources(), R.drawable.bg4_townday_grass, MainActivity.bfo);
					layers = new Renderable[] {new Grass(grass,rect(0,637,GRASS_WIDTH,753)), new SVG(getContext(),R.raw.bg4_townday_layer1), new SVG(getContext(),R.raw.bg4_townday_layer2), new SVG(getContext(),R.raw.bg4_townday_layer3), new GradientRect(0xFF00FFFF, 0xFF1FD4D4, 0, 0, getWidth() * 753 / getFrameEnd(),753) };
					game.getAirView().setColor(0xFF00FFFF);
				}
			}
			else if (level >= 15 && level < 18 || level >= 27 && level < 30 || level >= 33 && level < 35)
			{
				// skin 2
				bk_factors = new float[] {1.6f,0.8f,0.4f,0.0f,0.0f};
				skin = BitmapFactory.decodeResource(getResources(), R.drawable.bg2_deadforestnight_tilebase, MainActivity.bfo);
				grass = BitmapFactory.decodeResource(getResources(), R.drawable.bg2_deadforestnight_grass, MainActivity.bfo);
				layers = new Renderable[] {new Grass(grass, rect(0,637,GRASS_WIDTH,753)), new SVG(getContext(),R.raw.bg2_deadforestnight_layer1), new SVG(getContext(),R.raw.bg2_deadforestnight_layer2),
						new SVG(getContext(),R.raw.bg2_deadforestnight_layer3), new GradientRect(0xFF20106D, 0xFF3028A3, 0, 0, getWidth() * 753 / getFrameEnd(),753) };
				game.getAirView().setColor(0xFF20106D);
			}
			else if (level >= 18 && level < 21 || level >= 30 && level < 33)
			{
				// skin 9
				bk_factors = new float[] {1.6f,0.8f,0.4f,0.0f};
				skin = BitmapFactory.decodeResource(getResources(), R.drawable.bg9_deadforetsmist_tilebase, MainActivity.bfo);
				grass = BitmapFactory.decodeResource(getResources(), R.drawable.bg9_deadforestmist_grass, MainActivity.bfo);
				layers = new Renderable[] {new Grass(grass, rect(0,637,GRASS_WIDTH,753)), new SVG(getContext(),R.raw.bg9_deadforestmist_layer1), new SVG(getContext(),R.raw.bg9_deadforestmist_layer2),
						new GradientRect(0xFF4D450B, 0xFF878314, 0, 0, getWidth() * 753 / getFrameEnd(), 753) };
				game.getAirView().setColor(0xFF4D450B);
			}
			else if (level >= 35 && level < 39)
			{
				// skin 6
				bk_factors = new float[] {1.6f,0.8f,0.0f};
				skin = BitmapFactory.decodeResource(getResources(), R.drawable.bg3_townnight_tilebase, MainActivity.bfo);
				grass = BitmapFactory.decodeResource(getResources(), R.drawable.bg6_castlewood_grass, MainActivity.bfo);
				layers = new Renderable[] {new Grass(grass, rect(0,637,GRASS_WIDTH,753)), new SVG(getContext(),R.raw.bg6_castlewood_layer1), 
						new GradientRect(0xFF0E0024, 0xFF24004A, 0, 0, getWidth() * 753 / getFrameEnd(), 753) };
				game.getAirView().setColor(0xFF0E0024);
			}
			else
			{
				// skin 5
				bk_factors = new float[] {1.6f,0.8f,0.0f};
				skin = BitmapFactory.decodeResource(getResources(), R.drawable.bg3_townnight_tilebase, MainActivity.bfo);
				grass = BitmapFactory.decodeResource(getResources(), R.drawable.bg5_castlebrick_grass, MainActivity.bfo);
				layers = new Renderable[] {new Grass(grass, rect(0,637,GRASS_WIDTH,753)), new SVG(getContext(),R.raw.bg5_castlebrick_layer1), 
						new GradientRect(0xFF241100, 0xFF4A2800, 0, 0, getWidth() * 753 / getFrameEnd(), 753) };
				game.getAirView().setColor(0xFF241100);
			}
		}
		else
		{
			// Levels reaching this branch are below 3, 9–14, or 45 and above, and all of them use
			// five layers with these factors.
			bk_factors = new float[] {1.6f,0.8f,0.4f,0.0f,0.0f};
			if (level >= 3 && !(level >= 39 && level < 41))
			{
				if (level >= 9 && level < 12)
				{
					// skin 7
					skin = BitmapFactory.decodeResource(getResources(), R.drawable.bg1_pineforestevening_tilebase, MainActivity.bfo);
					grass = BitmapFactory.decodeResource(getResources(), R.drawable.bg7_pineforestday_grass, MainActivity.bfo);
					layers = new Renderable[] {new Grass(grass, rect(0,637,GRASS_WIDTH,753)), new SVG(getContext(),R.raw.bg7_pineforestday_layer1), 
							new SVG(getContext(),R.raw.bg7_pineforestday_layer2), new SVG(getContext(),R.raw.bg1_pineforestevening_layer3, (new LinearGradient(0, 353910/getFrameEnd(), 0, 154365/getFrameEnd(), 0xFF009471, 0xFF029673,Shader.TileMode.CLAMP))), 
							new GradientRect(0xFF00F5F5, 0xFF00BECC, 0, 0, getWidth() * 753 / getFrameEnd(),753) };
					game.getAirView().setColor(0xFF00F5F5);
				}
				else if (level >= 12 && level < 15)
				{
					// skin 8
					skin = BitmapFactory.decodeResource(getResources(), R.drawable.bg8_pineforestnight_tilebase, MainActivity.bfo);
					grass = BitmapFactory.decodeResource(getResources(), R.drawable.bg8_pineforestnight_grass, MainActivity.bfo);
					layers = new Renderable[] {new Grass(grass, rect(0,637,GRASS_WIDTH,753)), new SVG(getContext(),R.raw.bg8_pineforestnight_layer1), 
							new SVG(getContext(),R.raw.bg8_pineforestnight_layer2), new SVG(getContext(),R.raw.bg8_pineforestnight_layer3), new GradientRect(0xFF003B52, 0xFF003D73, 0, 0, getWidth() * 753 / getFrameEnd(),753) };
					game.getAirView().setColor(0xFF003B52);
				}
				else if (level >= 45)
				{
					// skin 10
					skin = BitmapFactory.decodeResource(getResources(), R.drawable.bg10_snownight_tilebase, MainActivity.bfo);
					grass = BitmapFactory.decodeResource(getResources(), R.drawable.bg10_snownight_grass, MainActivity.bfo);
					layers = new Renderable[] {new Grass(grass, rect(0,637,GRASS_WIDTH,753)), new SVG(getContext(),R.raw.bg10_snownight_layer1), 
							new SVG(getContext(),R.raw.bg10_snownight_layer2), new SVG(getContext(),R.raw.bg10_snownight_layer3), new GradientRect(0xFF12256B, 0xFF44A1D6, 0, 0, getWidth() * 753 / getFrameEnd(),753) };
					game.getAirView().setColor(0xFF12256B);
				}
			}
			else
			{
				// skin 1
				skin = BitmapFactory.decodeResource(getResources(), R.drawable.bg1_pineforestevening_tilebase, MainActivity.bfo);
				grass = BitmapFactory.decodeResource(getResources(), R.drawable.bg1_pineforestevening_grass, MainActivity.bfo);
				layers = new Renderable[] {new Grass(grass, rect(0,637,GRASS_WIDTH,753)), new SVG(getContext(),R.raw.bg1_pineforestevening_layer1), 
						new SVG(getContext(),R.raw.bg1_pineforestevening_layer2), new SVG(getContext(),R.raw.bg1_pineforestevening_layer3, (new LinearGradient(0,353910/getFrameEnd(),0,154365/getFrameEnd(),0xFF946A00,0xFF966502,Shader.TileMode.CLAMP))), new GradientRect(0xFFD67200, 0xFFE0A100, 0, 0, getWidth() * 753 / getFrameEnd(),753) };
				game.getAirView().setColor(0xFFD67200);
			}
		}
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{	
		// game.isDestroyed() is checked before indraw is set, so a destroyed game skips drawing
		// without marking a draw in progress.
		if (game.isDestroyed()) return;
		indraw = true;
		if (isdestroy) return;

		super.onDraw(canvas);
		
		// Built lazily here rather than in the constructor, because the layers need getWidth() and
		// the frame end from measuring.
		if (layers == null) createLayers();
		
		// Collects finished loads: an empty slot whose loader is no longer alive takes the loaded
		// sheet and type, and gets a new loader for its next loadStyle call.
		for(int i = 0; i < MAX_LOADED_ENEMIES; i++)
			if (enemysheet[i] == null && !enemy_loader[i].isAlive())
			{
				enemysheet[i] = enemy_loader[i].fetchResult();
				enemy_type[i] = enemy_loader[i].getType();
				enemy_loader[i] = new EnemyLoaderThread(game.getActivity());
			}
		
		draw_time = game.getTime();
		
		// A stuck player needs the puzzle view redrawn, so it is invalidated alongside this frame.
		if (game.getPuzzle().isPlayerStuck(draw_time))
			game.getPuzzleView().invalidate();
		
		// Counts frames within the same whole second of game time. On a new second it logs the
		// count and the hero's x, then restarts the count.
		if (last_time / 1000 == draw_time / 1000)
			fps++;
		else
		{
			Log.d("dtw","fps = " + fps + ", time = " + (draw_time / 1000) + ", loc = " + battle.getHero().getX());
			fps = 0;
		}
		
		// refresh advances the battle to draw_time. A false result means the battle is over, so
		// units are not drawn and the view tears itself down after the background.
		boolean gamealive = battle.refresh(draw_time);
		
		if (gamealive) distance = battle.getDistance();
		
		float totoff = 0;
		// Screen shake: the offset range is a third of the width times the transit vibration, and
		// each axis takes a random value in plus or minus half that range. Each layer then scales
		// the offset by its parallax factor.
		if (gamealive && game.isRunning())
			totoff = getWidth() * game.getTransit().getVibration(game.getTime()) / 3.0f;
		float totvibx = ((float)Math.random() - 0.5f) * totoff;
		float totviby = ((float)Math.random() - 0.5f) * totoff;
		
		// Background art is authored 753 units tall, so this maps it onto the frame end. Frame end
		// 540 gives about 0.717.
		float scale = getFrameEnd() / 753.0f;
		
		int width = BG_WIDTH;
		// Drawn back to front, from the sky at the last index to the grass at 0, so nearer layers
		// cover farther ones.
		for(int layer = layers.length-1; layer >= 0; layer--)
		{
			int vibx = (int)(bk_factors[layer] * totvibx);
			int viby = (int)(bk_factors[layer] * totviby);
			
			canvas.save();
			
			canvas.scale(scale, scale);
			// width stays BG_WIDTH for every layer except layer 0, which is the last one drawn, so
			// setting it here does not affect any other layer.
			if (layer == 0) width = GRASS_WIDTH;
			// Scroll offset in scaled units, wrapped by the tile width so the first copy always
			// starts within one tile left of the edge.
			int xoff = (int)(bk_factors[layer] * distance * getWidth() / scale % width);
			canvas.translate(vibx - xoff, viby);
			layers[layer].render(canvas, paint);
			
			// Repeats the layer one tile to the right until the view width in scaled units is
			// covered. For example, grass (535) with xoff 100 and scaled width 1506 draws copies
			// at -100, 435, 970 and 1505.
			while (width + vibx - xoff < getWidth() / scale)
			{
				canvas.translate(width, 0);
				layers[layer].render(canvas, paint);
				xoff -= width;
			}
			
			canvas.restore();
			
			// draw the units right before the grass layer
			if (layer == 1 && gamealive)
			{
				// Units shake with the grass factor, converted back to pixels with scale, because
				// they are drawn in unscaled view coordinates.
				vibx = (int)(bk_factors[0] * totvibx * scale);
				viby = (int)(bk_factors[0] * totviby * scale);
				canvas.save();
				// Origin at the hero's x (a fraction of width) and half a unit size above the unit
				// baseline. The sheet scale then makes 700 sheet units equal UNIT_SIZE of the
				// width.
				canvas.translate(vibx + battle.getHeroPosition() * getWidth(), getUnitBottom() + viby - UNIT_SIZE * getWidth() / 2.0f);
				canvas.scale(UNIT_SIZE * getWidth() / 700.0f, UNIT_SIZE * getWidth() / 700.0f);
				// draw hero here
				switch (battle.getHero().getState())
				{
					case WALKING:
						// The frame fraction loops the animation every 800 ms of action time. For
						// example, at 1000 ms it is 1.25 % 1 = 0.25.
						herosheet.getAnimation("walk").getFrame((battle.getHero().getActionTime(draw_time) / 800.0f) % 1.0f).render(canvas, paint);
						break;
					case SWINGING:
					{
						// The variant 1–3 comes from draw_time minus the action time, mod 3, so
						// the same attack is kept while that difference stays the same between
						// frames.
						String attack = "attack" + (((draw_time - battle.getHero().getActionTime(draw_time)) % 3) + 1);
						herosheet.getAnimation(attack).getFrame((battle.getHero().getActionTime(draw_time) / 600.0f) % 1.0f).render(canvas, paint);
					} break;
					case HITTING:
					{
						String attack = "attack" + (((draw_time - battle.getHero().getActionTime(draw_time)) % 3) + 1);
						herosheet.getAnimation(attack).getFrame((battle.getHero().getActionTime(draw_time) / 600.0f) % 1.0f).render(canvas, paint);
					} break;
					case LAUNCHING:
						herosheet.getAnimation("shuriken").getFrame((battle.getHero().getActionTime(draw_time) / 600.0f) % 1.0f).render(canvas, paint);
						break;
					case THROWING:
						herosheet.getAnimation("shuriken").getFrame((battle.getHero().getActionTime(draw_time) / 600.0f) % 1.0f).render(canvas, paint);
						break;
					case ENGAGING:
					case IDLE:
						herosheet.getAnimation("stand").getFrame((battle.getHero().getActionTime(draw_time) / 1000.0f) % 1.0f).render(canvas, paint);
						break;
					case DEAD:
					{
						// It is clamped to 0.99 before the modulo, so the death animation holds
						// its last frame instead of wrapping. For example, 1500 ms gives 0.99, not
						// 0.5.
						float pct = battle.getHero().getActionTime(draw_time) / 1000.0f;
						pct = Math.min(pct, 0.99f) % 1.0f;
						herosheet.getAnimation("die").getFrame(pct).render(canvas, paint);
					} break;
					case DAMAGED:
						// hit1 -> hit3
						String walk = "hit" + (((draw_time - battle.getHero().getActionTime(draw_time)) % 3) + 1);
						herosheet.getAnimation(walk).getFrame((battle.getHero().getActionTime(draw_time) / 1000.0f) % 1.0f).render(canvas, paint);
						break;
					case BLOCKING:
						herosheet.getAnimation("block").getFrame((battle.getHero().getActionTime(draw_time) / 1000.0f) % 1.0f).render(canvas, paint);
						break;
					case RUNNING:
						herosheet.getAnimation("dash").getFrame((battle.getHero().getActionTime(draw_time) / 800.0f) % 1.0f).render(canvas, paint);
						break;
				}
				canvas.restore();
				
				// draws all enemies in frame
				for(EnemyModel e : battle.getEnemiesInFrame())
				{
					// Finds the first slot with this enemy's type and a loaded sheet. An enemy
					// whose sheet is still loading is skipped for this frame.
					int ei = -1;
					for(int i = 0; i < MAX_LOADED_ENEMIES; i++)
						if (e.getType() == enemy_type[i] && enemysheet[i] != null)
						{
							ei = i;
							break;
						}
					if (ei == -1) continue;
					canvas.save();
					canvas.translate(vibx + battle.getPosition(e) * getWidth(), getUnitBottom() + viby - UNIT_SIZE * getWidth() / 2.0f);
					canvas.scale(UNIT_SIZE * getWidth() / 700.0f, UNIT_SIZE * getWidth() / 700.0f);
					
					// These four types are mirrored horizontally to face the hero.
					if (e.getType() == EnemyModel.Type.NINJER_1 || e.getType() == EnemyModel.Type.NINJER_2
							|| e.getType() == EnemyModel.Type.NINJER_3 || e.getType() == EnemyModel.Type.NINJER_4)
						canvas.scale(-1.0f,1.0f);
					
					// draw enemy based on state of loaded enemy type
					switch (e.getState())
					{
						case WALKING:
							enemysheet[ei].getAnimation("walk").getFrame((e.getActionTime(draw_time) / 800.0f) % 1.0f).render(canvas, paint);
							break;
						case SWINGING:
							enemysheet[ei].getAnimation("attack").getFrame((e.getActionTime(draw_time) / 600.0f) % 1.0f).render(canvas, paint);
							break;
						case HITTING:
							enemysheet[ei].getAnimation("attack").getFrame((e.getActionTime(draw_time) / 600.0f) % 1.0f).render(canvas, paint);
							break;
						case LAUNCHING:
							enemysheet[ei].getAnimation("attack").getFrame((e.getActionTime(draw_time) / 1000.0f) % 1.0f).render(canvas, paint);
							break;
						case THROWING:
							enemysheet[ei].getAnimation("attack").getFrame((e.getActionTime(draw_time) / 1000.0f) % 1.0f).render(canvas, paint);
							break;
						case ENGAGING:
						case IDLE:
							enemysheet[ei].getAnimation("stand").getFrame((e.getActionTime(draw_time) / 1000.0f) % 1.0f).render(canvas, paint);
							break;
						case DEAD:
						{
							float pct = e.getActionTime(draw_time) / 1000.0f;
							pct = Math.min(pct, 0.99f) % 1.0f;
							enemysheet[ei].getAnimation("die").getFrame(pct).render(canvas, paint);
						} break;
						case DAMAGED:
							enemysheet[ei].getAnimation("hit").getFrame((e.getActionTime(draw_time) / 1000.0f) % 1.0f).render(canvas, paint);
							break;
						default:
							break;
					}
					
					// A 500 ms smoke puff plays at the start of a death or a hit. The second
					// mirror cancels the enemy's flip, so the smoke is drawn unmirrored.
					if ((e.getState() == UnitModel.State.DEAD || e.getState() == UnitModel.State.DAMAGED) && e.getActionTime(draw_time) < 500)
					{
						// draw smoke
						if (e.getType() == EnemyModel.Type.NINJER_1 || e.getType() == EnemyModel.Type.NINJER_2
							|| e.getType() == EnemyModel.Type.NINJER_3 || e.getType() == EnemyModel.Type.NINJER_4)
								canvas.scale(-1.0f,1.0f);
						smokesheet.getAnimation("animation").getFrame((e.getActionTime(draw_time) / 500.0f) % 1.0f).render(canvas, paint);
					}
					canvas.restore();
				
					// draw health bar
					if (e.getHealth() > 0)
					{
						// The bar starts at the enemy's x, its top is e.getHeight() widths above
						// the frame end, and its height is HBAR_HEIGHT of the width. The first
						// draw fills the whole bar with the empty color.
						winrect = rect((int)(battle.getPosition(e) * getWidth()) + vibx, (int)(getFrameEnd() - e.getHeight() * getWidth()) + viby,
							(int)((battle.getPosition(e) + HBAR_WIDTH) * getWidth()) + vibx, getFrameEnd() + viby + (int)((HBAR_HEIGHT - e.getHeight())*getWidth()));
						Paint spaint = game.getHealthView().getPaint();
						spaint.setColorFilter(HealthView.empty_color);
						canvas.drawBitmap(game.getImageContainer().getHealthFull(), game.getImageContainer().getHealthFullRect(), winrect, spaint);
						// The filled part is scaled by getHealth(), so a value of 0.5 fills half
						// the bar.
						winrect = rect((int)(battle.getPosition(e) * getWidth()) + vibx, (int)(getFrameEnd() - e.getHeight() * getWidth()) + viby,
								(int)((battle.getPosition(e) + HBAR_WIDTH * e.getHealth())*getWidth()) + vibx, getFrameEnd() + viby + (int)((HBAR_HEIGHT - e.getHeight())*getWidth()));
						// While the hero is alive and the game is running, the fill uses health
						// color 3. Otherwise it uses this view's own paint at alpha 175, and alpha
						// is set back to 255 after the draw.
						if (game.isRunning() && game.getBattle().getHero().isAlive())
							spaint.setColorFilter(HealthView.health_colors[3]);
						else
						{
							spaint = paint; // use ghost paint so it doesn't save any colors that were changed on other drawing objects
							spaint.setAlpha(175);
						}
						canvas.drawBitmap(game.getImageContainer().getHealthFull(), game.getImageContainer().getHealthPartialRect(e.getHealth()), winrect, spaint);
						spaint.setAlpha(255);
					}
				}
				
				// draws all projectiles
				for(ProjectileModel p : battle.getProjectiles())
				{
					canvas.save();
					// Altitude raises the projectile by that many unit sizes above the baseline,
					// and its own size sets the scale per 700 sheet units.
					canvas.translate(vibx + p.getPosition() * getWidth(), getUnitBottom() + viby - UNIT_SIZE * getWidth() * p.getAltitude());
					canvas.scale(p.getSize() * getWidth() / 700.0f, p.getSize() * getWidth() / 700.0f);
					p.render(canvas, paint);
					canvas.restore();
				}
				
				// draws all items in frame
				for(ItemModel e : battle.getItemsInFrame())
				{
					canvas.save();
					// Items are placed with y as a fraction of the ground height and scaled so the
					// coin bitmap becomes 6% of the view width. They do not shake.
					canvas.translate(battle.getPosition(e) * getWidth(), e.getY() * getGroundHeight());
					canvas.scale(0.06f * getWidth() / game.getImageContainer().getCoin().getWidth(), 0.06f * getWidth() / game.getImageContainer().getCoin().getWidth());
					e.render(canvas, paint);
					canvas.restore();
				}
			}
			if (layer == 1)
			{
				// draw floor
				xoff = (int)(bk_factors[0] * distance * getWidth() % skin.getWidth());
				for(float x = vibx - xoff; x < getWidth(); x += skin.getWidth())
					for(float y = getGroundHeight() + viby; y < getHeight(); y += skin.getHeight())
						canvas.drawBitmap(skin,x,y,paint);
			}
		}

		// The battle ended, so indraw is cleared first to let destroy release resources now rather
		// than take its sleeping branch.
		if (!gamealive)
		{
			indraw = false;
			destroy();
			return;
		}

		float combo = game.getCombo().getComboCount();
		// A combo of 3 or more draws the counter at 30% of view width, and the message at 35% when
		// message.isAlive() is false and its resource is not -1.
		if (combo >= 3)
		{
			ComboMessage message = game.getCombo().getMessage();
			if (!message.isAlive() && message.getResource() != -1)
			{	
				canvas.save();
				canvas.translate(getWidth() * message.getPosition().x, getGroundHeight() * message.getPosition().y);
				float scale_factor = 0.35f * getWidth() / message.getWidth();
				canvas.scale(scale_factor, scale_factor);
				message.render(canvas, paint);
				canvas.restore();
			}
			
			canvas.save();
			canvas.translate(getWidth() * game.getCombo().getPosition().x, getGroundHeight() * game.getCombo().getPosition().y);
			float scale_factor = 0.3f * getWidth() / game.getCombo().getWidth();
			canvas.scale(scale_factor, scale_factor);
			game.getCombo().render(canvas, paint);
			canvas.restore();
		}

		// Pre-fight face-off: while the hero is ENGAGING, the portraits, swords and fight text fly
		// in over a banner band and fade out after 1800 ms of action time.
		if (battle.getHero().getState() == UnitModel.State.ENGAGING)
		{
			scale = getWidth() * 286.0f / 1536 / skin.getWidth();
			float swidth = getWidth() / scale;
			float sheight = getHeight() / scale;
			
			// First frame of an engagement. The hero portrait, swords, fight text and band shader
			// are built only once and reused later, while the enemy portrait is rebuilt for the
			// first alive enemy each time.
			if (enemyhead == null)
			{
				if (herohead == null)
				{
					switch (current_hero)
					{
					case 2:
						herohead = new AnimatedElement(getContext(), R.drawable.hero2_ninjagirl, 0.13346355f, 
								0.258f * getWidth() / getHeight(), swidth, sheight);
						break;
					default:
						herohead = new AnimatedElement(getContext(), R.drawable.hero1_ninjaguy, 0.13346355f, 
								0.258f * getWidth() / getHeight(), swidth, sheight);
						break;
					}
					swords = new AnimatedElement(getContext(), R.drawable.prebattle_swords, 0.5f, 
							0.235f * getWidth() / getHeight(), swidth, sheight);
					fight = new AnimatedElement(getContext(), R.drawable.prebattle_fighttext, 0.5f, 
							0.299f * getWidth() / getHeight(), swidth, sheight);
					shader = new LinearGradient(0,getWidth()*0.129f,0,getWidth()*0.258f,0xFF00A195,0xFF00FFFF,Shader.TileMode.MIRROR);
				}
				enemyhead = new AnimatedElement(getContext(), battle.getAliveEnemies().peek().getPortrait(), 0.86653644f, 
						0.258f * getWidth() / getHeight(), swidth, sheight, AnimatedElement.Animation.FLY_RIGHT, draw_time+200);
				herohead.animate(AnimatedElement.Animation.FLY_LEFT, draw_time+200);
				swords.animate(AnimatedElement.Animation.STAMP, draw_time+400);
				fight.animate(AnimatedElement.Animation.STAMP, draw_time+400);
				game.getSoundController().playSound(R.raw.prebattle,0);
			}
			else if (battle.getHero().getActionTime(draw_time) > 1800 && enemyhead.getAnimation() != AnimatedElement.Animation.FADE)
			{
				enemyhead.animate(AnimatedElement.Animation.FADE, draw_time);
				herohead.animate(AnimatedElement.Animation.FADE, draw_time);
				swords.animate(AnimatedElement.Animation.FADE, draw_time);
				fight.animate(AnimatedElement.Animation.FADE, draw_time);
				enemyhead.animateOut(draw_time);
				herohead.animateOut(draw_time);
				swords.animateOut(draw_time);
				fight.animateOut(draw_time);
			}
			
			// The band fades in over the first 200 ms of action time and out over 200 ms once the
			// portraits animate out. For example, action time 100 gives alpha 127.
			if (enemyhead.isAnimatingOut())
				paint.setAlpha(Math.min(255,(int)(255 * (200 - enemyhead.getElapsed(draw_time)) / 200)));
			else
				paint.setAlpha(Math.min(255,(int)(255 * battle.getHero().getActionTime(draw_time) / 200)));

			// The band runs from 0.129 to 0.377 of the width. The shader's gradient spans only the
			// first 0.129 and mirrors to fill the rest.
			paint.setShader(shader);
			canvas.drawRect(0,getWidth()*0.129f,getWidth(),getWidth()*0.377f, paint);
			paint.setShader(null);
			paint.setColor(0xFF000000);
			paint.setStrokeWidth(getWidth() * 0.005f);
			canvas.drawLine(0,getWidth()*0.129f,getWidth(),getWidth()*0.129f, paint);
			canvas.drawLine(0,getWidth()*0.377f,getWidth(),getWidth()*0.377f, paint);
			paint.setAlpha(255);
			
			canvas.save();
			canvas.scale(scale, scale);
			herohead.render(canvas, paint, draw_time);
			enemyhead.render(canvas, paint, draw_time);
			swords.render(canvas, paint, draw_time);
			fight.render(canvas, paint, draw_time);
			
			// An on-screen tutorial message is faded out when an engagement starts and keeps
			// rendering until it is gone.
			if (game.isTutorial() && tutorial_message != null)
			{
				if (!tutorial_message.isAnimatingOut())
				{
					tutorial_message.animate(AnimatedElement.Animation.FADE, draw_time);
					tutorial_message.animateOut(draw_time);
				}
				tutorial_message.render(canvas, paint, draw_time);
			}
			canvas.restore();
		}
		else if (game.isTutorial() && draw_time > START_ANIMATION_TIME)
		{
			// After an engagement in the tutorial, the face-off elements are recycled here, since
			// the final else-if branch is not reached while this one applies.
			if (herohead != null)
			{
				herohead.recycle();
				enemyhead.recycle();
				swords.recycle();
				fight.recycle();
				herohead = null;
				enemyhead = null;
			}
			// Tutorial text is drawn 1.25 times larger than the other banners.
			scale = 1.25f * getWidth() * 286.0f / 1536 / skin.getWidth();
			if (tutorial_message == null && show_tutorial_message)
			{
				float swidth = getWidth()/scale;
				float sheight = getHeight()/scale;
				tutorial_message = new AnimatedElement(getContext(),game.getTutorialMessage(), 0.5f, 0.2f, 
						swidth, sheight, (show_tutorial_message) ? AnimatedElement.Animation.FLY_LEFT : AnimatedElement.Animation.FLY_RIGHT, draw_time);
			}
			if (tutorial_message != null)
			{
				if (tutorial_message.isAnimatingOut())
				{
					// A message that is animating out is kept for 200 ms and then released, so
					// changeTutorialMessage can show the next one.
					if (tutorial_message.getElapsed(draw_time) > 200)
					{
						tutorial_message.recycle();
						tutorial_message = null;
					}
					else
					{
						canvas.save();
						canvas.scale(scale, scale); // scale to fullscreen
						tutorial_message.render(canvas, paint, draw_time);
						canvas.restore();
					}
				}
				else
				{
					canvas.save();
					canvas.scale(scale, scale); // scale to fullscreen
					tutorial_message.render(canvas, paint, draw_time);
					canvas.restore();
				}
			}
		}
		else if (enemyhead != null)
		{
			enemyhead.recycle();
			enemyhead = null;
		}
		
		// The kill counter shows for 2500 ms after the last kill. Before 2250 ms a counter that is
		// animating out is faded in again, and after 2250 ms it starts animating out. For example,
		// a kill at 10000 shows until 12500 and leaves from 12250.
		if (enemies_cleared != null && draw_time - battle.getLastKillTime() < STAMP_PROGRESS_TIME)
		{
			if (enemies_cleared.isAnimatingOut() && draw_time - battle.getLastKillTime() < 2250)
				enemies_cleared.animate(AnimatedElement.Animation.FADE, draw_time);
			else if (!enemies_cleared.isAnimatingOut() && draw_time - battle.getLastKillTime() > 2250)
				enemies_cleared.animateOut(draw_time);
			enemies_cleared.setCleared(battle.getDeadEnemies().size());
			canvas.save();
			scale = getWidth() * 286.0f / 1536 / skin.getWidth();
			canvas.scale(scale, scale);
			enemies_cleared.render(canvas, paint, draw_time);
			canvas.restore();
		}
		else if (level_complete != null)
		{
			canvas.save();
			scale = getWidth() * 286.0f / 1536 / skin.getWidth();
			canvas.scale(scale, scale);
			level_complete.render(canvas, paint, draw_time);
			canvas.restore();
		}
		else if (draw_time < START_ANIMATION_TIME && loaded == 2)
		{
			if (draw_time > ANIMATE_OUT_TIME && !start_element.isAnimatingOut())
			{
				start_element.animateOut(draw_time);
				stage_element.animateOut(draw_time);
			}
			canvas.save();
			scale = getWidth() * 286.0f / 1536 / skin.getWidth();
			canvas.scale(scale, scale);
			start_element.render(canvas, paint, draw_time);
			stage_element.render(canvas, paint, draw_time);
			canvas.restore();
		}
		else if (loaded == 2)
		{
			loaded = 3;
			game.unFreeze();
			game.getPuzzle().dumpInitial(draw_time);
			start_element.recycle();
			stage_element.recycle();
		
			scale = getWidth() * 286.0f / 1536 / skin.getWidth();
			if (game.getLevel() == -1)
				enemies_cleared = new AnimatedCleared(getContext(),0,0,0.5f,0.25f * getWidth() / getHeight(), 
						getWidth()/scale, getHeight()/scale, AnimatedElement.Animation.FADE, 0);
			else
				enemies_cleared = new AnimatedCleared(getContext(),0,battle.getAliveEnemies().size(),0.5f,0.25f * getWidth() / getHeight(), 
					getWidth()/scale, getHeight()/scale, AnimatedElement.Animation.FADE, 0);
			enemies_cleared.animateOut(0);
		}

		// Drops pending redraw times that are already due, so the request below is compared with a
		// current top.
		clearOldInvalidateTimes();
		if (game.isRunning())
		{
			// Keeps the frame rate at the target: the delay is the frame budget minus the time
			// since the last frame, and never negative. For example, with a 33 ms budget and 10 ms
			// since the last frame, the delay is 23 ms.
			postInvalidateDelayed(Math.max(0, last_time - draw_time + 1000/game.getTargetLowFPS()));
		}
		else if (loaded == 0)
		{
			postInvalidateDelayed(100);
			loaded = 1;
		}
		else if (loaded == 1)
		{
			scale = getWidth() * 286.0f / 1536 / skin.getWidth();
			float swidth = getWidth()/scale;
			float sheight = getHeight()/scale;
			start_element = new AnimatedElement(getContext(),R.drawable.start_text, 0.5f, 
					0.35f * getWidth() / getHeight(), swidth, sheight, AnimatedElement.Animation.FLY_RIGHT,START_FLY_TIME);
			stage_element = new AnimatedStage(getContext(), game, 0.5f, 
					0.25f * getWidth() / getHeight(), swidth, sheight, AnimatedElement.Animation.FLY_LEFT,0);
			game.start(); 
			postInvalidateDelayed(100);
			loaded = 2;
		}
		// Recorded for the next frame's fps count, delay budget and tutorial timing.
		last_time = draw_time;
		
		// Clears the in-draw flag, then completes a destroy that arrived during this frame.
		indraw = false;
		if (isdestroy)
			destroy();
	}
	
	/**
	 * Pops pending times within 15 ms of now, or within 10 s when the game is not running, pushing
	 * the sentinel first if the stack is empty. The loop stops at the sentinel at the latest.
	 * draw_time is then reread from the game clock.
	 */
	private void clearOldInvalidateTimes()
	{
		if (invalidate_times.size() == 0)
			invalidate_times.push(Long.MAX_VALUE);
		while (invalidate_times.peek() < draw_time + 15 || (!game.isRunning() && invalidate_times.peek() < draw_time + 10000))
			invalidate_times.pop();
		draw_time = game.getTime();
	}
	
	// checks the requested time against the last draw_time and adds it to the invalidate times stack
	@Override
	public void postInvalidateDelayed(long millis)
	{
		if (invalidate_times.size() == 0)
			invalidate_times.push(Long.MAX_VALUE);
		if (millis + draw_time < invalidate_times.peek())
		{
			super.postInvalidateDelayed(millis);
			if (game.isRunning())
				invalidate_times.push(millis + draw_time);
		}
	}
	
	/**
	 * True only when messages are enabled and one is on screen and not leaving.
	 */
	public boolean tutorialLoaded() 
	{
		if (!show_tutorial_message)
			return false;
		if (tutorial_message == null || tutorial_message.isAnimatingOut())
			return false;
		return true;
	}
	
	/**
	 * Lets the next changeTutorialMessage call take effect even if the shown state does not
	 * change.
	 */
	public void resetTutorialFlag()
	{
		tutorial_change_flag = true;
	}
	
	/**
	 * Milliseconds from the last tutorial change to the last drawn frame.
	 */
	public long getTutorialTime()
	{
		return last_time - last_tutorial_time;
	}
	
	/**
	 * Acts when the reset flag is set or when switching from hidden to shown. It flies the current
	 * message out to the right, stores the new state and records the time. onDraw builds the next
	 * message once the old one is released.
	 */
	public void changeTutorialMessage(boolean show)
	{
		if (tutorial_change_flag || (show_tutorial_message != show && !show_tutorial_message))
		{
			if (tutorial_message != null)
			{
				tutorial_message.animate(AnimatedElement.Animation.FLY_RIGHT,last_time);
				tutorial_message.animateOut(last_time);
			}
			show_tutorial_message = show;
			tutorial_change_flag = false;
			last_tutorial_time = last_time;
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int pwidth = MeasureSpec.getSize(widthMeasureSpec);
		int pheight = MeasureSpec.getSize(heightMeasureSpec);
		// Trims the height by half of the space left after 1.546 widths. For example, width 1080
		// and height 1920 leave 250.32 spare, giving a height of 1794.
		pheight = (int) (pheight - (pheight - pwidth * 0.546f - pwidth) / 2);
		// Half the width becomes the frame end that the ground, units and health bars are placed
		// from. For example, width 1080 gives 540.
		ground_height = (int) (pwidth * 0.500f);
		setMeasuredDimension(pwidth, pheight);
	}
}
