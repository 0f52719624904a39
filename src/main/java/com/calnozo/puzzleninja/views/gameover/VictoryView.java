/*
 * Shows the level-cleared screen after a stage is won, and stores the result in the activity's
 * preferences. The constructor reads the player's profile, hero, old high score and old star
 * count, and decodes the bitmaps that do not depend on view size. The first onDraw calls
 * loadResources once the view size is known; it builds the timed elements, scores the stars,
 * commits gold, stars, max level and high score, and logs an analytics event. Later frames replay
 * the element animations against elapsed time and count gold up toward its total. Touches on the
 * next, home and armory buttons choose where to go.
 */
package com.calnozo.puzzleninja.views.gameover;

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
import com.calnozo.puzzleninja.animated.RotatedElement;
import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.images.MapSheet;
import com.calnozo.puzzleninja.tiles.TileModel;
import com.calnozo.puzzleninja.views.armory.ArmoryView;
import com.calnozo.puzzleninja.views.menu.MapView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VictoryView extends View {
	
	/**
	 * NONE means no button is held down; the other values name the button whose pressed image is
	 * showing.
	 */
	public enum MenuOption { NEXT, HOME, ARMORY, NONE };
	
	/**
	 * indraw and isdestroy let destroy and onDraw hand off, so bitmaps are not recycled during a
	 * frame.
	 */
	private boolean indraw = false;
	private boolean isdestroy = false;
	
	private MainActivity activity;
	
	private Paint paint;
	
	private Bitmap background = null;
	private AnimatedElement star1 = null;
	private AnimatedElement star2 = null;
	private AnimatedElement star3 = null;
	private AnimatedElement blankstar1 = null;
	private AnimatedElement blankstar2 = null;
	private AnimatedElement blankstar3 = null;
	private AnimatedElement next = null;
	private AnimatedElement armory = null;
	private AnimatedElement notification = null;
	private AnimatedElement home = null;
	private AnimatedElement scroll = null;
	private AnimatedElement goldicon = null;
	private AnimatedElement scoreicon = null;
	private AnimatedStageOver levelicon = null;
	private AnimatedElement enemiescleared = null;
	private AnimatedElement newhighscore = null;
	private AnimatedElement starbonus = null;
	/**
	 * Draw list in back-to-front order; which stars are added depends on the score.
	 */
	private List<AnimatedElement> aelist = null;
	
	private AnimatedSkeleton hero_image = null;
	
	private SharedPreferences shared_pref;
	private SharedPreferences.Editor pref_editor;
	
	private Bitmap digit_bmp = null;
	private Rect[] digit_rect = null;
	private MapSheet map = null;
	
	private MenuOption select_option = MenuOption.NONE;
	
	private boolean loaded = false;
	/**
	 * The first star is given for any clear, so counting starts at 1.
	 */
	private int stars = 1;
	/**
	 * How many star sounds have played so far; caps at stars.
	 */
	private int starsplayed = 0;
	private int old_stars;
	private int level;
	private int score;
	private int gold;
	/**
	 * Gold from newly earned stars. It is saved at load time but only added to the on-screen
	 * counter later in the animation.
	 */
	private int gold_bonus = 0;
	/**
	 * Gold value drawn in the last frame, and that frame's elapsed time; together they drive the
	 * counting animation.
	 */
	private float last_gold;
	private long last_time;
	private int total_enemies;
	private int hero;
	private int high_score;
	private String profile = "default";
	private boolean show_high_score = false;
	
	private long start_time;
	
	/**
	 * Design canvas size; element positions are given as pixels in this space.
	 */
	public static final int WIDTH = 1536;
	public static final int HEIGHT = 2048;
	public static final int STAR_1_BONUS = 100;
	public static final int STAR_2_BONUS = 100;
	public static final int STAR_3_BONUS = 100;
	/**
	 * Counter speed in gold per millisecond, so a 100 bonus takes about 556 ms to count up.
	 */
	public static final float GOLD_SPEED = 0.18f;
	
	/**
	 * Stars stamp in at 1500, 1700 and 1900 ms and the star bonus at 2100 ms; menu buttons fly in
	 * from 2000 ms.
	 */
	public static final long STAR_ANIMATE_DELAY = 1500;
	public static final long ANIMATE_STEP = 200;
	public static final long APPEAR_DELAY = 500;
  public static final long MENU_ANIMATE_DELAY = 2000;

	public VictoryView ( MainActivity context, int _level, int _score, int _gold, int _total_enemies )
	{
		super(context);
		
    this.activity = context;
    
    paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    paint.setStyle(Paint.Style.FILL);
    
		level = _level;
		total_enemies = _total_enemies;
		score = _score;
		gold = _gold;
		// The counter starts at the earned gold, so it only moves once the star bonus is added.
		last_gold = gold;
		last_time = 0;
		
		shared_pref = activity.getPreferences( MainActivity.MODE_PRIVATE );
		pref_editor = shared_pref.edit();
		
    profile = shared_pref.getString("current_profile", "default");
    hero = shared_pref.getInt("current_hero_P"+profile, 1);
    
    // High score is saved per level only, while stars are saved per profile, hero and level.
    high_score = shared_pref.getInt("high_score_L"+level, 0);
    old_stars = shared_pref.getInt("stars_P" + profile + "_H" + hero + "_L" + level, 0);
    
		start_time = System.currentTimeMillis();
		
		aelist = new LinkedList<AnimatedElement>();
		
    background = BitmapFactory.decodeResource(context.getResources(),
    	R.drawable.openingscreen_background, MainActivity.bfo);
    
		digit_bmp = BitmapFactory.decodeResource(context.getResources(),
			R.drawable.digits_white, MainActivity.bfo);

		// Splits the digit sheet into ten equal columns. For a 500-pixel-wide sheet, digit 3 spans
		// x 150 to 200.
		digit_rect = new Rect[10];
		
		for ( int i = 0;
				  i < 10;
				  ++i )
		{
			digit_rect[i] = new Rect((digit_bmp.getWidth()*i)/10, 0, (digit_bmp.getWidth()*(i+1))/10, digit_bmp.getHeight());
		}
		
		map = new MapSheet(context, R.drawable.maparea_sprite, R.drawable.maparea_plist);
	}
	
	/**
	 * If a frame is being drawn, this only sets isdestroy and waits; onDraw then sees the flag at
	 * its end and calls destroy again to release everything.
	 */
	public void destroy()
	{
		isdestroy = true;
		if ( indraw )
		{
			try
			{
				Thread.sleep(200);
			}
			catch ( Exception e )
			{
			}
		}
		else
		{
	    // The background and digit sheet come from the constructor, so they are released whether
	    // or not loadResources ran.
	    background.recycle();
	    digit_bmp.recycle();
	    // The elements exist only once the first frame has loaded them.
	    if ( loaded )
	    {
	    	star1.recycle();
	    	star2.recycle();
	    	star3.recycle();
	    	starbonus.recycle();
	    	newhighscore.recycle();
	    	blankstar1.recycle();
	    	blankstar2.recycle();
	    	blankstar3.recycle();
	    	next.recycle();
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
	    
	    // A notification badge exists only when the armory reported upgrades.
	    if ( notification != null )
	    {
	    	notification.recycle();
	    }
	    
	    activity = null;
	    background = null;
	    star1 = null;
	    star2 = null;
	    star3 = null;
	    starbonus = null;
	    newhighscore = null;
	    blankstar1 = null;
	    blankstar2 = null;
	    blankstar3 = null;
	    next = null;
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
	    pref_editor = null;
		}
	}
	
	/**
	 * Runs once, from the first onDraw, because positions need the view's aspect. aspect is
	 * drawW/drawH. Y positions are converted from design pixels to a fraction of draw height and
	 * shifted by cropY. With drawW 1536 and drawH 2048, cropY is 0 and y 507 maps to 0.2476.
	 */
	private void loadResources ( float aspect, float w, float h )
	{
    // Fraction cut from top and bottom when the view is taller than the design. For aspect 0.5625,
    // 2048*0.5625/1536 = 0.75, so cropY = 0.125.
    float cropY = (1.0f-(HEIGHT*aspect/WIDTH))/2.0f;
    
    star1 = new AnimatedElement(activity, R.drawable.victory_star1, 0.38085938f, cropY+((507.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.STAMP,
  		STAR_ANIMATE_DELAY );
    star2 = new AnimatedElement(activity, R.drawable.victory_star2, 0.5f, cropY+((494.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.STAMP,
  		STAR_ANIMATE_DELAY + ANIMATE_STEP );
    star3 = new AnimatedElement(activity, R.drawable.victory_star3, 0.61848959f, cropY+((507.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.STAMP,
  		STAR_ANIMATE_DELAY + 2*ANIMATE_STEP );
    
    blankstar1 = new AnimatedElement(activity, R.drawable.victory_star1_slot, 0.38085938f, cropY+((507.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.NONE,
      	APPEAR_DELAY );
    blankstar2 = new AnimatedElement(activity, R.drawable.victory_star2_slot, 0.5f, cropY+((494.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.NONE,
      	APPEAR_DELAY );
    blankstar3 = new AnimatedElement(activity, R.drawable.victory_star3_slot, 0.61848959f, cropY+((507.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.NONE,
      	APPEAR_DELAY );
    
    // The buttons fly in right to left: armory at 2000 ms, home at 2200 ms, next at 2400 ms.
    next = new AnimatedElement(activity, R.drawable.victory_button_next, 0.1979166666666667f, cropY+((1178.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.FLY_LEFT,
    	MENU_ANIMATE_DELAY+400 );
    home = new AnimatedElement(activity, R.drawable.victory_button_home, 0.5f, cropY+((1178.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.FLY_LEFT,
    	MENU_ANIMATE_DELAY+200 );
    armory = new AnimatedElement(activity, R.drawable.victory_button_armory, 0.8014323958333333f, cropY+((1178.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.FLY_LEFT,
    	MENU_ANIMATE_DELAY );
    
    starbonus = new AnimatedElement(activity, R.drawable.victory_starbonus, 0.72916666666666667f, cropY+((873.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.STAMP,
  		STAR_ANIMATE_DELAY + 3*ANIMATE_STEP );

    newhighscore = new RotatedElement(activity, R.drawable.new_high_score, 0.8138020833f, cropY+((620.0f*aspect)/WIDTH), w, h, 20.0f );

    scroll = new AnimatedElement(activity, R.drawable.victory_menuscroll, 0.5f, cropY+((586.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.NONE,
    	APPEAR_DELAY );
    goldicon = new AnimatedElement(activity, R.drawable.victory_goldicon, 0.33528645833333333f, cropY+((873.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.NONE,
    	APPEAR_DELAY );
    scoreicon = new AnimatedElement(activity, R.drawable.victory_pointsicon, 0.33528645833333333f, cropY+((691.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.NONE,
    	APPEAR_DELAY );
    levelicon = new AnimatedStageOver(activity, level, 0.5f, cropY+((82.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.NONE,
    	APPEAR_DELAY );
    enemiescleared = new AnimatedCleared(activity, total_enemies, total_enemies, 0.5f, cropY+((348.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.STAMP,
  		APPEAR_DELAY );
    
    int max_level = shared_pref.getInt("max_level_P"+profile + "_H" + hero, 0);
    // Counts the level just cleared even if the saved max is lower.
    max_level = Math.max(max_level, level);
    
    int notifs = ArmoryView.getNotifications(activity, hero, max_level);
    if ( notifs > 0 )
    {
	    notification = new AnimatedNotification(activity, notifs, 0.9264322917f, cropY + ((1094.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.FLY_LEFT,
	    		MENU_ANIMATE_DELAY );
    }
    
    int[] hero_positions = MapView.getHeroResources(hero);
    // The negative delay makes the hero's fly-in already one second along on the first frame.
    hero_image = new AnimatedSkeleton(MapView.getHeroSheet(activity, hero, hero_positions[0], hero_positions[1]),
		0.5175781f, cropY+((782.0f*aspect)/WIDTH), w, h, AnimatedElement.Animation.FLY_LEFT, -1000 );

    loaded = true;
    
    // scroll comes first so it is drawn under the icons and stars. star1 is always added, since at
    // least one star is given.
    AnimatedElement[] menu_elems = new AnimatedElement[] { scroll, next, home, armory, scoreicon, goldicon,
    	levelicon, enemiescleared, blankstar1, blankstar2, blankstar3, star1 };
    
    for ( AnimatedElement ae : menu_elems )
    {
    	aelist.add(ae);
    }
    
    if ( notifs > 0 )
    {
    	aelist.add(notification);
    }
    
    // Queued now; written by one of the commits below.
    pref_editor.putInt("max_level_P"+profile+"_H"+hero, max_level);
    
    // Two-star threshold. With 4 enemies on level 1: 4^1.5 = 8, times 1.05 = 8.4, divided by sqrt
    // 2 is about 5.94, times 150 is about 891. The three-star threshold with 225 is about 1336.
    if ( score > Math.pow(total_enemies,1.5)*Math.pow(1.05,level)/Math.sqrt(2)*150.0 )
    {
    	stars = 2;
    	aelist.add(star2);
    }
    
    // Any score above the three-star threshold also passed the two-star test, so star2 is in the
    // list as well. On level 1, two stars are raised to three.
    if ( score > Math.pow(total_enemies,1.5)*Math.pow(1.05,level)/Math.sqrt(2)*225.0 ||
    	 (level == 1 && stars == 2) )
    {
    	stars = 3;
    	aelist.add(star3);
    }
    
    // The bonus and its stamp are given only when this run beats the saved star count.
    if ( stars > old_stars )
    {
    	aelist.add(starbonus);

    	// Award a bonus for each star newly earned
    	switch ( stars )
    	{
	    	// Cases fall through so each star above old_stars pays once. Three new stars over 0
	    	// gives 300, over 1 gives 200, over 2 gives 100.
	    	case 3:
	    	  gold_bonus += STAR_3_BONUS;
	    	  if ( old_stars == 2 )
	    		  break;
	    	case 2:
    	    gold_bonus += STAR_2_BONUS;
    	    if ( old_stars == 1 )
    	    	break;
	    	case 1:
    	    gold_bonus += STAR_1_BONUS;
	    	  break;
	    	default:
    	}
    	
			pref_editor.putInt("stars_P" + profile + "_H" + hero + "_L" + level, stars);
			pref_editor.commit();
    }
    
    if (score > high_score)
    {
    	pref_editor.putInt("high_score_L" + level, score);
    	  pref_editor.commit();
    }
    
    // Saves the gold total plus the bonus at once, before the counter on screen has caught up.
    pref_editor.putInt("player_gold_P"+profile, shared_pref.getInt("player_gold_P"+profile, 0)+gold+gold_bonus);
    pref_editor.commit();
  	
  	Map<String, String> logger = new HashMap<String, String>();
  	
  	// These values are read back after the commits, so gold and max level already include this
  	// run.
  	logger.put("seq",String.valueOf(shared_pref.getInt("flurry_seq", 0)));
  	logger.put("time",String.valueOf((System.currentTimeMillis()-shared_pref.getLong("flurry_time", 0))/1000));
  	logger.put("gold", String.valueOf(shared_pref.getInt("player_gold_P"+profile, 0)));
  	logger.put("hero", String.valueOf(shared_pref.getInt("current_hero_P"+profile,1)));
  	logger.put("maxlevel", String.valueOf(shared_pref.getInt("max_level_P"+profile+"_H"+shared_pref.getInt("current_hero_P"+profile, 1),0)));
  	logger.put("upgradeable", String.valueOf(ArmoryView.getNotifications(activity,
  		shared_pref.getInt("current_hero_P"+profile,1),
  		shared_pref.getInt("max_level_P"+profile+"_H"+shared_pref.getInt("current_hero_P"+profile, 1),0))));
  	logger.put("stars", String.valueOf(stars));
  	
  	FlurryAgent.logEvent("level_"+level+"_cleared",logger);
	}
	
  /**
   * Each frame is timed from start_time. The background is width-fitted and bottom-aligned.
   * Elements are drawn from aelist, and one-shot sounds and the gold bonus fire at set times. A
   * new frame is requested while anything still moves.
   */
  @Override
  public void onDraw(Canvas canvas) {
    indraw = true;
  	if ( isdestroy )
  	{
  		return;
  	}
  	long draw_time = System.currentTimeMillis() - start_time;

    canvas.save();

  	// One scale fits the background's width to the view. drawH is the view height measured in
  	// background pixels.
  	float scaleX = (float) this.getWidth() / (float) background.getWidth();

    float drawW = (float)background.getWidth();
    float drawH = (float)this.getHeight() / scaleX;

    // determine how much vertical cropping (so we don't draw outside canvas)
    float cropY = (1.0f-((drawW/drawH)*HEIGHT/WIDTH))/2.0f;

    if ( !loaded )
    	loadResources(drawW/drawH, drawW, drawH);

    canvas.scale(scaleX, scaleX);
    // Bottom-aligned: in a taller view the top stays empty, in a shorter one the top of the
    // background is cut off.
    canvas.drawBitmap(background, 0, drawH-background.getHeight(), paint);

    boolean animating = false;
    
    for ( AnimatedElement ae : aelist )
    {
    	// render returns false while an element is still animating.
    	if ( !ae.render(canvas, paint, draw_time) )
    		animating = true;
    }
    
    // At most one star sound per frame, each one due at 1500 + 200 × starsplayed ms.
    if ( starsplayed < stars && draw_time >= STAR_ANIMATE_DELAY + ANIMATE_STEP*starsplayed )
    {
    	++starsplayed;
    	activity.getMusic().starAppear();
    }
    
    // At 2300 ms, just after the star bonus stamp, the bonus joins the displayed gold.
    if ( draw_time >= STAR_ANIMATE_DELAY + 4*ANIMATE_STEP && gold_bonus > 0 )
    {
    	gold += gold_bonus;
    	gold_bonus = 0;
    	activity.getMusic().victoryBonus();
    }
    
    if ( draw_time >= APPEAR_DELAY )
    {
    	canvas.save();
	    canvas.translate(drawW/2.0f, cropY*drawH + ((1663.0f*drawW)/WIDTH));
	    canvas.scale(0.75f, 0.75f);
	    map.render(canvas, paint, drawW/drawH, drawW, drawH,
	    		draw_time, level+1, level+1, hero, hero_image);
	    canvas.restore();
    	
  		// Display gold counter
  		float curr_gold = gold;
  		// The counter moves toward gold by GOLD_SPEED per elapsed ms. From 50 toward 150 with 16
  		// ms since the last frame, it shows min(150, 50 + 0.18 × 17) ≈ 53.06.
  		if ( curr_gold > last_gold )
  		{
  			curr_gold = Math.min(gold, last_gold + GOLD_SPEED*(float)(draw_time-last_time+1));
  		}
  		else if ( curr_gold < last_gold )
  		{
  			curr_gold = Math.max(gold, last_gold - GOLD_SPEED*(float)(draw_time-last_time+1));
  		}
  		if ( curr_gold != last_gold )
  			animating = true;
  		last_time = draw_time;
  		int draw_gold = (int)curr_gold;
  		// Only the last three digits of gold are shown.
  		int[] gold_digits = new int[] {
  			(draw_gold/100)%10,
  			(draw_gold/10)%10,
  			draw_gold%10
  		};
  		
  		canvas.save();
  		canvas.translate( (650*drawW)/WIDTH, cropY*drawH + ((821*drawW)/WIDTH) );
  		canvas.scale(0.75f, 0.75f);

  		// Tint the gold digits
  		paint.setColorFilter(TileModel.orb_colors[5]);
  		for ( int i = 0;
  				  i < gold_digits.length;
  				  ++i )
  		{
  	    // Destination is digit_rect[0], one digit cell at the origin; the translate then moves the
  	    // next digit one cell right.
  	    canvas.drawBitmap(digit_bmp, digit_rect[gold_digits[i]], digit_rect[0], paint);
  	    canvas.translate(digit_bmp.getWidth()/10, 0.0f);
  		}
  		paint.setColorFilter(null);
  		canvas.restore();
  		
  		last_gold = curr_gold;

  		// Display score counter
  		int[] score_digits = new int[] {
  			(score/10000)%10,		
  			(score/1000)%10,		
  			(score/100)%10,
  			(score/10)%10,
  			score%10
  		};
  		
  		canvas.save();
  		canvas.translate( (650*drawW)/WIDTH, cropY*drawH + ((639*drawW)/WIDTH) );
  		canvas.scale(0.75f, 0.75f);
  		
  		for ( int i = 0;
  				  i < score_digits.length;
  				  ++i )
  		{
  	    canvas.drawBitmap(digit_bmp, digit_rect[score_digits[i]], digit_rect[0], paint);
  	    canvas.translate(digit_bmp.getWidth()/10, 0.0f);
  		}

  		canvas.restore();
  		
    }
    
    if ( show_high_score )
    {
    	if ( !newhighscore.render(canvas, paint, draw_time) )
    	{
    		animating = true;
    	}
    }

    canvas.restore();
    
    if ( animating )
    {
    	invalidate();
    }
    else
    {
    	// Once all motion stops, a score beating an earlier nonzero record stamps the badge once.
    	// Updating high_score stops it repeating. A first clear with no earlier record shows no
    	// badge.
    	if ( score > high_score && high_score > 0)
    	{
    		high_score = score;
    		show_high_score = true;
    		activity.getMusic().victoryBonus();
    		newhighscore.animate(AnimatedElement.Animation.STAMP, draw_time);
    		invalidate();
    	}
    }
    // Lets a destroy requested mid-frame finish here.
    indraw = false;
    if ( isdestroy )
  	{
    	destroy();
  	}
	}

	/**
	 * Takes the full size the parent offers.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int pwidth = MeasureSpec.getSize(widthMeasureSpec);
		int pheight = MeasureSpec.getSize(heightMeasureSpec);
    
	  setMeasuredDimension(pwidth, pheight);
	}
	
  /**
   * Touch points are divided by the view size, so inRange tests fractions from 0 to 1. Down picks
   * a button, move away cancels it, up over the same button acts. True is returned for down and
   * move so the rest of the gesture keeps coming to this view.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {

    int action = event.getActionMasked();
    boolean superConsumed = true;
    
    // Redraws so a pressed or restored button image shows.
    invalidate();

    switch ( action )
    {

      case MotionEvent.ACTION_DOWN:
      	
      	// Only the first button hit is selected.
      	for ( AnimatedElement ae : new AnimatedElement[] {
      		next, home, armory } )
      	{
      		if ( ae.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
      		{
      			activity.getMusic().buttonClick();
      			if ( ae == next )
      			{
      				ae.setPNG(activity, R.drawable.victory_button_next_click);
      				select_option = MenuOption.NEXT;
      			}
      			else if ( ae == home )
      			{
      				ae.setPNG(activity, R.drawable.victory_button_home_click);
      				select_option = MenuOption.HOME;
      			}
      			else if ( ae == armory )
      			{
      				ae.setPNG(activity, R.drawable.victory_button_armory_click);
      				select_option = MenuOption.ARMORY;
      			}
      			break;
      		}
      	}
      
        break;
        
      case MotionEvent.ACTION_MOVE:

      	switch ( select_option )
      	{
	    		case NEXT:
	    			if ( !next.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
	    			{
	    				next.setPNG(activity, R.drawable.victory_button_next);
	    				select_option = MenuOption.NONE;
	    			}
	    			break;
		    	case HOME:
		    		if ( !home.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
	      		{
		    			home.setPNG(activity, R.drawable.victory_button_home);
	      			select_option = MenuOption.NONE;
	      		}
		    		break;
		    	case ARMORY:
		    		if ( !armory.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
	      		{
		    			armory.setPNG(activity, R.drawable.victory_button_armory);
	      			select_option = MenuOption.NONE;
	      		}
		    		break;
		    	default:
      	}

      	break;
      	
      case MotionEvent.ACTION_UP:

      	// Returns false only for the release.
      	superConsumed = false;

      	switch ( select_option )
      	{
      		case NEXT:
      			if ( next.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
      			{
      				// After the last level, next returns to the main menu.
      				if ( level < GameModel.MAX_LEVEL )
      					activity.startGame(level+1);
      				else
      					activity.openMainMenu();
      			}
      			else
      			{
      				next.setPNG(activity, R.drawable.victory_button_next);
      				select_option = MenuOption.NONE;
      			}
      			break;
      		case HOME:
      			if ( home.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
      			{
      				activity.openMainMenu();
      			}
      			else
      			{
      				home.setPNG(activity, R.drawable.victory_button_home);
      				select_option = MenuOption.NONE;
      			}
      			break;
      		case ARMORY:
      			if ( armory.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
      			{
      	    
      				/**
      				 * FLURRY ANALYTICS
      				 */
      				
      				FlurryAgent.logEvent("victory_to_armory");
      				
      				activity.openArmory();
      			}
      			else
      			{
      				armory.setPNG(activity, R.drawable.victory_button_armory);
      				select_option = MenuOption.NONE;
      			}
      			break;
    			default:
      	}
      	
        break;
    }

    return superConsumed;
  }
}
