package com.calnozo.puzzleninja.views.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.animated.AnimatedElement;
import com.calnozo.puzzleninja.animated.AnimatedSkeleton;

/**
 * This class represents the endless screen during the main menu of the game.
 *
 */
public class EndlessView extends View {
	
	public enum MenuOption {START, HERO_OK, HERO_NEXT, HERO_PREV, CHOOSE_HERO, BACK, NONE};
	 
	public final static int WIDTH = 1536;
	public static final int HEIGHT = 2048;
	public static final long APPEAR_TIME = 500;
	public static final int HERO_COUNT = 2;
	
	private boolean loaded = false;
	private MenuOption select_option = MenuOption.NONE;
	private int level_select = 0;
	private long last_time = 0;
	
	private boolean select_hero = false;
	private boolean hero_loaded = false;
	
	private boolean hero_switching = false;
	
	private int clickx = -1;
	
	// fader color filters
	public static ColorMatrixColorFilter filter_dark = new ColorMatrixColorFilter(new float[]{
			0.25f, 0, 0, 0, 0,
			0, 0.25f, 0, 0, 0,
			0, 0, 0.25f, 0, 0,
			0, 0, 0, 1, 0
		});
	public static ColorMatrixColorFilter filter_selected = new ColorMatrixColorFilter(new float[]{
			1.95f, 0, 0, 0, 0,
			0, 1.95f, 0, 0, 0,
			0, 0, 1.95f, 0, 0,
			0, 0, 0, 1, 0
	});
	
	// animated elements
	private AnimatedElement scroll;
	private AnimatedElement start;
	private AnimatedElement back;
	private AnimatedElement choosehero;
	
	// hero selection elements
	private AnimatedElement hero_next;
	private AnimatedElement hero_prev;
	private AnimatedElement hero_ok;
	private AnimatedSkeleton hero_image;
	private AnimatedElement hero_detail;
	
	private AnimatedElement title;
	private AnimatedElement subtitle;
	private AnimatedElement text1;
	private AnimatedElement text2;
	private AnimatedElement text3;
	
	// letting know if we are drawing (for destroy) or not
	private boolean indraw = false;
	private boolean isdestroy = false;
	
	private MainActivity activity = null;
	private Bitmap background = null;
	private Paint paint = null;

	// keep track of the start time of the menu view
	private long start_time = 0;
	
	// preferences
	private SharedPreferences shared_pref;
	private SharedPreferences.Editor pref_editor;
	private int score;
	private String profile;
	private int current_hero;
	
	// highscores
	private Bitmap highscore;
	private Bitmap digits;
	private Rect[] digitrect;
	
	/**
	 * Initializes the parameters and loads the background and highscore bitmaps.
	 * The animated elements will be loaded in the first onDraw() method.
	 * 
	 * @param activity Reference to the activity.
	 */
	public EndlessView(MainActivity activity) {
		
		// call super
		super(activity);
		
		// get the main activity
		this.activity = activity;
		
		// get background, paint and setup paint
		background = BitmapFactory.decodeResource(activity.getResources(), R.drawable.openingscreen_background, MainActivity.bfo);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);
		
		// set start time
		start_time = System.currentTimeMillis();
		
		// grab preference defaults
		shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		pref_editor = shared_pref.edit();
		score = shared_pref.getInt("high_score_E", 0);
		profile = shared_pref.getString("current_profile", "default");
		current_hero = shared_pref.getInt("current_hero_P" + profile, 1);
		
		highscore = BitmapFactory.decodeResource(activity.getResources(), R.drawable.your_highscore, MainActivity.bfo);
		digits = BitmapFactory.decodeResource(activity.getResources(), R.drawable.combocounter_digits, MainActivity.bfo);
		// The digit strip holds 11 equal cells; cell i spans i*w/11 to (i+1)*w/11, so with w =
		// 1100 cell 3 covers 300 to 400. Only cells 0 to 9 are used for drawing.
		digitrect = new Rect[11];
		for( int i = 0 ; i < 11 ; i++ )
		{
			digitrect[i] = new Rect(i*digits.getWidth()/11, 0,
					(i+1)*digits.getWidth()/11, digits.getHeight());	
		}
		
	}

	/**
	 * This method destroys all bitmaps etc. related with the endless screen.
	 */
	public void destroy() {
		
		isdestroy = true;
		
		// If a frame is being drawn, resources are not recycled here; onDraw sees isdestroy after
		// finishing and calls destroy again, which then takes the recycle branch. The sleep only
		// gives that frame time to complete.
		if( indraw )
		{
			try
			{
				Thread.sleep(200);
			}
			catch( Exception e )
			{}
		}
		else
		{
			// recycle all objects; the elements exist only once the first frame has loaded them
			if( loaded )
			{
				start.recycle();
				back.recycle();
				choosehero.recycle();
			}
			if( hero_image != null ) hero_image.recycle();
			
			// The hero selection elements are recycled only if they were created; hero_ok stands
			// in for the whole group loaded by loadHero.
			if( hero_ok != null )
			{
				scroll.recycle();
				hero_detail.recycle();
				hero_next.recycle();
				hero_prev.recycle();
				hero_ok.recycle();
			}
			
			background.recycle();
			
			if( loaded )
			{
				title.recycle();
				subtitle.recycle();
				text1.recycle();
				text2.recycle();
				text3.recycle();
			}
			
			highscore.recycle();
			digits.recycle();
			
			// empty all objects so they will get garbage collected
			digitrect = null;
			start = null;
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
			paint = null;
			// select_option is nulled, so touch handling after destroy would fail on the switch;
			// the view must not receive events once destroyed.
			select_option = null;
			shared_pref = null;
			pref_editor = null;
		}
		
	}
	
	/**
	 * This method returns the hero resources for a particular hero index.
	 * 
	 * @param hero_index The index of the hero. 
	 * @return Array of integers with the resources to use.
	 */
	public static int[] getHeroResources(int hero_index) {
		
		// check which hero
		switch( hero_index )
		{
			// Any index other than 2 falls back to hero 1, so a stored hero value out of range
			// still yields valid resources.
			default:
			case 1: return new int[]{R.drawable.hero1_ninjaguy_sprite, R.drawable.hero1_ninjaguy_plist, R.drawable.hero1_desc};
			case 2: return new int[]{R.drawable.hero2_ninjagirl_sprite, R.drawable.hero2_ninjagirl_plist, R.drawable.hero2_desc};
		}
		
	}
	
	/**
	 * Returns the string id of the hero, e.g. "hero1_ninjaguy"
	 * 
	 * @param hero_index The index of the hero.
	 * @return The hero name.
	 */
	public static String getHeroString(int hero_index) {
		
		// check which hero
		switch( hero_index )
		{
			// Same fallback as getHeroResources: unknown indices map to hero 1.
			default:
			case 1: return "hero1_ninjaguy";
			case 2: return "hero2_ninjagirl";
		}
		
	}
	
	/**
	 * Loads the resources for the menu when loading is necessary upon startup.
	 * 
	 * @param aspect The current aspect ratio of the screen.
	 * @param width The full width of the screen.
	 * @param height The full height of the screen.
	 */
	private void loadResources(float aspect, float width, float height) {
		
		// determine the height ratio
		float heightratio = 1.0f - aspect*HEIGHT/WIDTH;
		float height_offset = heightratio/2.0f; 
		
		// load all elements
		scroll = new AnimatedElement(activity, R.drawable.openingscreen_menuscroll,
				0.5f, height_offset+724f*aspect/WIDTH, width, height, AnimatedElement.Animation.NONE, APPEAR_TIME);
		start = new AnimatedElement(activity, R.drawable.buttons_start,
				0.66341144f, height_offset+1045*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_RIGHT, APPEAR_TIME);
		back = new AnimatedElement(activity, R.drawable.options_button_back,
				0.32096353f, height_offset+1045*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, APPEAR_TIME);
		
		choosehero = new AnimatedElement(activity, R.drawable.button_choosehero,
				0.5f, height_offset+1365*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_BOTTOM, APPEAR_TIME);
		
		title = new AnimatedElement(activity, R.drawable.menutitle_endless_mode,
				0.49479166f, height_offset+372*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, APPEAR_TIME);
		subtitle = new AnimatedElement(activity, R.drawable.text_title,
				0.49479166f, height_offset+515*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, APPEAR_TIME);
		text1 = new AnimatedElement(activity, R.drawable.text_line1,
				0.49479166f, height_offset+628*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, APPEAR_TIME);
		text2 = new AnimatedElement(activity, R.drawable.text_line2,
				0.49479166f, height_offset+725*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, APPEAR_TIME);
		text3 = new AnimatedElement(activity, R.drawable.text_line3,
				0.49479166f, height_offset+841*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, APPEAR_TIME);
		
		// load hero selection elements
		int[] res = getHeroResources(current_hero);
		hero_image = new AnimatedSkeleton(MapView.getHeroSheet(activity, current_hero, res[0], res[1]), 0.5175781f, height_offset+382*aspect/WIDTH,
				width, height, AnimatedElement.Animation.FLY_LEFT, -1000);
		
		// Hero elements are created with time 0 and immediately animated out at -1000 so they
		// start hidden off screen until hero selection is opened.
		loadHero(aspect, width, height, 0);
		hero_image.animateOut(-1000);
		hero_detail.animateOut(-1000);
		hero_next.animateOut(-1000);
		hero_prev.animateOut(-1000);
		hero_ok.animateOut(-1000);
		
		// mark as loaded
		loaded = true;
		
	}
	
	/**
	 * Load the hero selection resources for the current selected hero.
	 */
	private void loadHero(float aspect, float width, float height, long time) {
		
		// determine the height ratio
		float heightratio = 1.0f - aspect*HEIGHT/WIDTH;
		float height_offset = heightratio/2.0f; 
		
		// load hero selection elements
		hero_next = new AnimatedElement(activity, R.drawable.heroselect_button_next,
				0.7376302f, height_offset+654*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_RIGHT, time);
		hero_prev = new AnimatedElement(activity, R.drawable.heroselect_button_prev,
				0.25f, height_offset+654*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, time);
		hero_ok = new AnimatedElement(activity, R.drawable.button_ok,
				0.5f, height_offset+1070*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_BOTTOM, time);
		
		int[] res = getHeroResources(current_hero);
		hero_image.setSheet(MapView.getHeroSheet(activity, current_hero, res[0], res[1]));
		
		hero_detail = new AnimatedElement(activity, res[2],
				0.5045573f, height_offset+875*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, time);
		
		// mark as having loaded
		hero_loaded = true;
		
	}
	
	/**
	 * Animates the current selected hero into the specified direction. Called from
	 * the onDraw() method.
	 */
	private void heroIn(AnimatedElement.Animation direction, long time) {
		
		int[] res = getHeroResources(current_hero);
		hero_image.setSheet(MapView.getHeroSheet(activity, current_hero, res[0], res[1]));
		
		hero_detail.setPNG(activity, res[2]);
		
		hero_image.animate(direction, time);
		hero_detail.animate(direction, time);
		
		// Clearing the flag here makes the swap happen once: heroOut sets it, the next frame calls
		// heroIn with the new hero's sheet and detail.
		hero_switching = false;
		
	}
	
	/**
	 * Animates the current selected hero out into the specified direction. It will
	 * also set the switching flag.
	 */
	private void heroOut(AnimatedElement.Animation direction, long time) {
		
		// The hero flies out in the given direction; onDraw then brings the newly selected hero
		// back in from the opposite side.
		hero_image.animate(direction, time);
		hero_detail.animate(direction, time);
		
		hero_image.animateOut(time);
		hero_detail.animateOut(time);
		
		hero_switching = true;
		
	}
	
	/**
	 * Performs the necessary actions to close the hero select part of the menu.
	 */
	public void heroSelectBack()
	{
		select_hero = false;
		
		hero_image.animateOut(last_time);
		hero_detail.animateOut(last_time);
		hero_next.animateOut(last_time);
		hero_prev.animateOut(last_time);
		hero_ok.animateOut(last_time);
		
		title.animate(AnimatedElement.Animation.FLY_LEFT, last_time+200);
		subtitle.animate(AnimatedElement.Animation.FLY_LEFT, last_time+200);
		text1.animate(AnimatedElement.Animation.FLY_LEFT, last_time+200);
		text2.animate(AnimatedElement.Animation.FLY_LEFT, last_time+200);
		text3.animate(AnimatedElement.Animation.FLY_LEFT, last_time+200);
		back.animate(AnimatedElement.Animation.FLY_LEFT, last_time+200);
		start.animate(AnimatedElement.Animation.FLY_RIGHT, last_time+200);
		choosehero.animate(AnimatedElement.Animation.FLY_BOTTOM, last_time+200);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		// let know we are drawing right now
		indraw = true;
		
		if( !isdestroy )
		{
			// get current time
			long draw_time = System.currentTimeMillis()-start_time;
			
			// get canvas
			canvas.save();
			
			// get scale & aspect of backgroundpicture
			float scale = (float) getWidth() / (float) background.getWidth();
			float width = background.getWidth();
			float height = (float) getHeight() / scale;
			float aspect = width/height;
	
			// do we need to load resources first?
			if( !loaded ) loadResources(aspect, width, height);
	
			// scale
			canvas.scale(scale, scale);
	
			// draw background
			canvas.drawBitmap(background, 0, height - background.getHeight(), paint);
			
			// keep track if we are done animating
			boolean animating = false;
	
			// draw elements
			if( !scroll.render(canvas, paint, draw_time) ) animating = true;
			for( AnimatedElement ae : new AnimatedElement[]{title, subtitle, text1, text2, text3,
					start, back, choosehero, hero_image, hero_detail, hero_ok} )
				if( !ae.render(canvas, paint, draw_time) )
					animating = true;

			// draw hero selection elements
			if( current_hero > 1 )
				hero_prev.render(canvas, paint, draw_time);
			if( current_hero < HERO_COUNT )
				hero_next.render(canvas, paint, draw_time);
			
			if( hero_switching )
			{
				// The incoming hero enters from the side opposite to the one the outgoing hero
				// left by.
				if( hero_image.getAnimation() == AnimatedElement.Animation.FLY_LEFT )
					heroIn(AnimatedElement.Animation.FLY_RIGHT, draw_time);
				else
					heroIn(AnimatedElement.Animation.FLY_LEFT, draw_time);
				
				animating = true;
			}
			
			// draw highscores if necessary
			if( score > 0 && draw_time > 800)
			{
				// translate to what its supposed to be in original material
				canvas.translate( (2100.0f+55.0f*Math.round(Math.log10(Math.max(score, 1))-0.499999999))*width/WIDTH/2.0f,
						1628.0f*width/WIDTH + (1.0f-aspect*HEIGHT/WIDTH)/2.0f*height );
				canvas.scale( 0.6f, 0.6f );
				
				// draw digits
				int tscore = score;
				do
				{
					// Digits are drawn from the least significant end, each step moving one digit
					// width left, so tscore%10 picks the cell and the loop runs at least once;
					// digitrect[0] also serves as the destination rect at the translated origin.
					canvas.drawBitmap(digits, digitrect[tscore%10], digitrect[0], paint);
					canvas.translate(-digits.getWidth()/11, 0);
					tscore /= 10;
				} while( tscore > 0 );
				
				// scale back
				canvas.scale( 1.0f/0.6f, 1.0f/0.6f );
				canvas.translate(-836.0f*width/WIDTH, 0);
				
				// draw your highscore
				canvas.drawBitmap(highscore, 0, 0, paint);
			}
			
			// restore the canvas
			canvas.restore();
	
			// are we still animating OR do we need to keep track of time?
			if( animating )
				invalidate();
			else if( select_hero )
				postInvalidateDelayed( Math.max(0, 42+start_time+draw_time-System.currentTimeMillis()) );
			
			// update time & no longer drawing
			last_time = draw_time;
			indraw = false;
			
			// are we destroying?
			if( isdestroy ) destroy();
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// get the action
		int action = event.getActionMasked();
		
		// force redraw
		invalidate();
		
		switch( action )
		{
			case MotionEvent.ACTION_DOWN:
				// check where the down was done
				if( select_hero )
				{
					if( hero_next.inRange(event.getX()/getWidth(), event.getY()/getHeight()) && current_hero < HERO_COUNT )
					{
						hero_next.setPNG(activity, R.drawable.heroselect_button_next_click);
						select_option = MenuOption.HERO_NEXT;
					}
					else if( hero_prev.inRange(event.getX()/getWidth(), event.getY()/getHeight()) && current_hero > 1 )
					{
						hero_prev.setPNG(activity, R.drawable.heroselect_button_prev_click);
						select_option = MenuOption.HERO_PREV;
					}
					else if( hero_ok.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
					{
						hero_ok.setPNG(activity, R.drawable.button_ok_click);
						select_option = MenuOption.HERO_OK;
					}
					
					// Only a press in the middle band, 7/20 to 13/20 of the height, can start a
					// swipe; clickx -1 marks that no swipe is possible.
					if( event.getY() > (getHeight()*7)/20 && event.getY() < (getHeight()*13)/20 )
						clickx = (int)event.getX();
					else
						clickx = -1;
				}
				else
				{
					if( start.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
					{
						start.setPNG(activity, R.drawable.buttons_start_click);
						select_option = MenuOption.START;
					}
					else if( back.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
					{
						back.setPNG(activity, R.drawable.options_button_back_click);
						select_option = MenuOption.BACK;
					}
					else if( choosehero.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
					{
						choosehero.setPNG(activity, R.drawable.button_choosehero_click);
						select_option = MenuOption.CHOOSE_HERO;
					}
					
					clickx = -1;
				}
				
				// play button sound if needed
				if( select_option != MenuOption.NONE )
					activity.getMusic().buttonClick();
				break;
			
			case MotionEvent.ACTION_MOVE:
				
				// reset select option of not in range
				switch( select_option )
				{
					case START:
						if( !start.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
						{
							start.setPNG(activity, R.drawable.buttons_start);
							select_option = MenuOption.NONE;
						}
						break;
					case HERO_OK:
						if( !hero_ok.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
						{
							hero_ok.setPNG(activity, R.drawable.button_ok);
							select_option = MenuOption.NONE;
						}
						break;
					case HERO_NEXT:
						if( !hero_next.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
						{
							hero_next.setPNG(activity, R.drawable.heroselect_button_next);
							select_option = MenuOption.NONE;
						}
						break;
					case HERO_PREV:
						if( !hero_prev.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
						{
							hero_prev.setPNG(activity, R.drawable.heroselect_button_prev);
							select_option = MenuOption.NONE;
						}
						break;
					case CHOOSE_HERO:
						if( !choosehero.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
						{
							choosehero.setPNG(activity, R.drawable.button_choosehero);
							select_option = MenuOption.NONE;
						}
						break;
					case BACK:
						if( !back.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
						{
							back.setPNG(activity, R.drawable.options_button_back);
							select_option = MenuOption.NONE;
						}
						break;
					default:
						break;
				}
				break;
				
			case MotionEvent.ACTION_UP:
				
				// check where the up was done and perform action depending on down
				switch( select_option )
				{
					case START:
						if( start.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
						{
							String profile = shared_pref.getString("current_profile", "default");
							
							// A hero with no stored max level for this profile starts at level 1;
							// otherwise -1 is passed to startGame.
							if( shared_pref.getInt("max_level_P" + profile + "_H" + current_hero, 0) < 1 )
								activity.startGame(1);
							else
								activity.startGame(-1);
						}
						else
						{
							start.setPNG(activity, R.drawable.buttons_start);
						}
						break;
					case HERO_OK:
						if( hero_ok.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
							heroSelectBack();
						hero_ok.setPNG(activity, R.drawable.button_ok);
						break;
					case HERO_NEXT:
						if( hero_next.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
						{
							current_hero++;
							// Each hero change is committed right away under a per-profile key, so
							// the choice persists even if OK is never pressed.
							pref_editor.putInt("current_hero_P" + profile, current_hero);
							pref_editor.commit();
							
							heroOut(AnimatedElement.Animation.FLY_LEFT, last_time);
						}
						hero_next.setPNG(activity, R.drawable.heroselect_button_next);
						break;
					case HERO_PREV:
						if( hero_prev.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
						{
							current_hero--;
							pref_editor.putInt("current_hero_P" + profile, current_hero);
							pref_editor.commit();
							
							heroOut(AnimatedElement.Animation.FLY_RIGHT, last_time);
						}
						hero_prev.setPNG(activity, R.drawable.heroselect_button_prev);
						break;
					case CHOOSE_HERO:
						if( choosehero.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
						{
							title.animateOut(last_time);
							subtitle.animateOut(last_time);
							text1.animateOut(last_time);
							text2.animateOut(last_time);
							text3.animateOut(last_time);
							start.animateOut(last_time);
							back.animateOut(last_time);
							choosehero.animateOut(last_time);
							
							// The hero panel enters 200 ms after the main menu starts leaving,
							// staggering the two animations; heroSelectBack uses the same delay
							// the other way.
							hero_image.animate(AnimatedElement.Animation.FLY_LEFT, last_time+200);
							hero_detail.animate(AnimatedElement.Animation.FLY_LEFT, last_time+200);
							hero_next.animate(AnimatedElement.Animation.FLY_RIGHT, last_time+200);
							hero_prev.animate(AnimatedElement.Animation.FLY_LEFT, last_time+200);
							hero_ok.animate(AnimatedElement.Animation.FLY_BOTTOM, last_time+200);
							
							select_hero = true;
						}
						choosehero.setPNG(activity, R.drawable.button_choosehero);
						break;
					case BACK:
						if( back.inRange(event.getX()/getWidth(), event.getY()/getHeight()) )
							activity.openMainMenu();
						else
							back.setPNG(activity, R.drawable.options_button_back);
						break;
					case NONE:
						if( select_hero )
						{
							// A horizontal swipe longer than a tenth of the view width switches
							// hero: swiping right moves to the previous hero, swiping left to the
							// next.
							if( event.getX()-clickx > getWidth()/10 && current_hero > 1 && clickx != -1)
							{
								current_hero--;
								pref_editor.putInt("current_hero_P" + profile, current_hero);
								pref_editor.commit();
								
								heroOut(AnimatedElement.Animation.FLY_RIGHT, last_time);
							}
							else if( clickx-event.getX() > getWidth()/10 && current_hero < HERO_COUNT && clickx != -1 )
							{
								current_hero++;
								pref_editor.putInt("current_hero_P" + profile, current_hero);
								pref_editor.commit();
								
								heroOut(AnimatedElement.Animation.FLY_LEFT, last_time);
							}
						}
						break;
					default:
						break;
				}
				
				// set to no selection
				select_option = MenuOption.NONE;
				clickx = -1;
				
				// the up event is not consumed
				return false;
			
		}
		
		// all other events are consumed
		return true;
		
	}

	/**
	 * Returns true if a hero was being selected in the menu.
	 * 
	 * @return true if a hero was being selected in the menu.
	 */
	public boolean isHeroSelected()
	{
		return select_hero;
	}

}
