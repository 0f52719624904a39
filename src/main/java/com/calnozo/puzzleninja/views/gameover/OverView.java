/*
 * Shows the end-of-run screen for endless mode. The first onDraw builds the animated elements from
 * the view's size, saves the high score and the earned gold to shared preferences, and logs the
 * run to Flurry. Each later onDraw renders the elements, rolls the gold counter toward its target,
 * draws the score and high-score digits, and calls invalidate until nothing moves; it then stamps
 * a new-high-score badge and, once that is done, flies in the Facebook button. Touches pick a
 * button on down, drop it if the finger slides off, and act on up. destroy called during a draw is
 * finished by that draw.
 */
package com.calnozo.puzzleninja.views.gameover;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.animated.AnimatedCleared;
import com.calnozo.puzzleninja.animated.AnimatedElement;
import com.calnozo.puzzleninja.animated.AnimatedNotification;
import com.calnozo.puzzleninja.animated.RotatedElement;
import com.calnozo.puzzleninja.tiles.TileModel;
import com.calnozo.puzzleninja.views.armory.ArmoryView;
import com.calnozo.puzzleninja.views.menu.MapView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OverView extends View {
	/**
	 * Design size of the layout. Positions are divided by WIDTH to get fractions. y = (1 -
	 * HEIGHT*aspect/WIDTH)/2 centres the layout vertically: for a 1536 x 2304 scaled view, aspect
	 * = 0.6667, 2048*0.6667/1536 = 0.889, so y = 0.056.
	 */
	public static final int WIDTH = 1536;
	public static final int HEIGHT = 2048;
	/**
	 * Times in ms, measured against start_time. The gold bonus is paid at STAR_ANIMATE_DELAY +
	 * 4*ANIMATE_STEP = 2300 ms, and the score lines appear after MENU_ANIMATE_DELAY +
	 * 4*ANIMATE_STEP = 2800 ms.
	 */
	public static final long APPEAR_DELAY = 500;
	public static final long STAR_ANIMATE_DELAY = 1500;
	public static final long MENU_ANIMATE_DELAY = 2000;
	public static final long ANIMATE_STEP = 200;
	public static final int STAR_1_BONUS = 100;
	public static final int STAR_2_BONUS = 100;
	public static final int STAR_3_BONUS = 100;
	/**
	 * 0.18 gold per ms, or 180 per second, is the rate at which the displayed gold moves toward
	 * its target.
	 */
	public static final float GOLD_SPEED = 1f * 180 / 1000;
	
	/**
	 * Button held between touch down and up; NONE means no button.
	 */
	public enum MenuOption {
		RETRY,
		HOME,
		ARMORY,
		FACEBOOK,
		NONE 
	};
	
	private MainActivity activity;
	private Paint paint;
	private MenuOption select_option;
	/**
	 * Set by loadResources on the first onDraw, since element positions need the view's measured
	 * size; destroy recycles the elements only when this is true.
	 */
	private boolean loaded;
	/**
	 * Extra gold for a score above 1000. onDraw moves it into gold at 2300 ms and then zeroes it,
	 * so it is paid once.
	 */
	private int gold_bonus;
	private int score;
	private long start_time;
	/**
	 * draw_time of the last gold-counter step; the next step's size is based on the time since
	 * then.
	 */
	private long last_time;
	private List<AnimatedElement> aelist;
	private Bitmap background;
	private Bitmap digits;
	/**
	 * Eleven equal slices of the combo digit sheet, used for the score lines. digit_rect below
	 * holds ten slices of the white sheet, used for the counters.
	 */
	private Rect[] digitrect;
	private Bitmap currentscore;
	private Bitmap highscoretext;
	private Bitmap digit_bmp;
	private Rect[] digit_rect;
	
	private AnimatedElement retry;
	private AnimatedElement home;
	private AnimatedElement armory;
	private AnimatedElement facebook;
	private AnimatedElement scroll;
	private AnimatedElement goldicon;
	private AnimatedElement scoreicon;
	private AnimatedElement levelicon;
	private AnimatedElement pointsbonus;
	private AnimatedElement newhighscore;
	private AnimatedElement notification;
	private AnimatedElement enemiescleared;
	
	private boolean show_high_score;
	/**
	 * Gold value shown on the last frame. It starts equal to gold, so the counter only rolls when
	 * gold changes through the bonus or a share.
	 */
	private float last_gold;
	private SharedPreferences shared_pref;
	private SharedPreferences.Editor pref_editor;
	private String profile;
	private int hero;
	private int high_score;
	/**
	 * Makes the share reward be added at most once, even if the callback reports success more than
	 * once.
	 */
	private boolean isshared;
	/**
	 * Set on the first share tap. It darkens the Facebook button and blocks further share
	 * attempts.
	 */
	private boolean fbtried;
	private int enemies_killed;
	private int gold;
	/**
	 * indraw and isdestroy let destroy wait for a draw in progress instead of recycling bitmaps
	 * that draw is using.
	 */
	private boolean indraw;
	private boolean isdestroy;
	
	public OverView(MainActivity context, int _score, int _gold, int _enemies_killed) {
		super(context);
		loaded = false;
		select_option = MenuOption.NONE;
		activity = context;
		gold_bonus = 0;
		show_high_score = false;
		isshared = false;
		fbtried = false;
		indraw = false;
		isdestroy = false;
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);
		enemies_killed = _enemies_killed;
		score = _score;
		gold = _gold;
		last_gold = gold;
		last_time = 0;
		shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		pref_editor =  shared_pref.edit();
		profile = shared_pref.getString("current_profile", "default");
		hero = shared_pref.getInt("current_hero_P" + profile, 1);
		// The high-score key has no profile part, unlike the gold and hero keys.
		high_score = shared_pref.getInt("high_score_E", 0);

		start_time = System.currentTimeMillis();
		aelist = new LinkedList<AnimatedElement>();
		
		background = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.openingscreen_background, MainActivity.bfo);
		currentscore = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.your_currentscore, MainActivity.bfo);
		highscoretext = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.your_highscore, MainActivity.bfo);
		digit_bmp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.digits_white, MainActivity.bfo);
		digit_rect = new Rect[10];
		for(int i=0; i<10;i++) {
			// Both edges use the same integer formula, so the slices touch with no gaps. For a 500
			// px wide sheet, digit 3 spans 150..200.
			digit_rect[i] = new Rect(digit_bmp.getWidth()*i/10, 0, digit_bmp.getWidth()*(i+1)/10, digit_bmp.getHeight());
		}	
		
		digits = BitmapFactory.decodeResource(context.getResources(),
	                R.drawable.combocounter_digits, MainActivity.bfo);
		digitrect = new Rect[11];
		for(int i=0; i<11;i++) {
			digitrect[i] = new Rect(digits.getWidth()*i/11, 0, digits.getWidth()*(i+1)/11, digits.getHeight());
		}

	}
	
	/**
	 * While onDraw is running, this only sleeps one ANIMATE_STEP and returns. The draw sees
	 * isdestroy at its end and calls destroy again with indraw false, and that call does the
	 * release.
	 */
	public void destroy() {
		isdestroy = true;
		if (indraw) {
			try {
				Thread.sleep(ANIMATE_STEP);
			} catch (Exception e) {}
		} else {
			background.recycle();
			currentscore.recycle();
			highscoretext.recycle();
			digit_bmp.recycle();
			digits.recycle();
			// The elements exist only once the first frame has loaded them.
			if (loaded) {
				pointsbonus.recycle();
				newhighscore.recycle();
				retry.recycle();
				armory.recycle();
				home.recycle();
				scroll.recycle();
				goldicon.recycle();
				scoreicon.recycle();
				levelicon.recycle();
				enemiescleared.recycle();
				facebook.recycle();
			}
			// notification is built only when there were armory notifications.
			if (notification != null)
				notification.recycle();

			activity = null;
			background = null;
			pointsbonus = null;
			newhighscore = null;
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
			pref_editor =  null;			
		}
	}
	
	private void loadResources(float aspect, float width, float height) {
		// Each x is design x / WIDTH. Each y is this offset plus design y * aspect / WIDTH. With
		// aspect 0.6667, the buttons at 1848 land at 0.056 + 0.802 = 0.858 of the height.
		float y = (1 - HEIGHT*aspect/WIDTH)/2;

		retry = new AnimatedElement(activity, R.drawable.defeat_button_retry, 304f/WIDTH, y + 1848f*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, 1200*2);
		home = new AnimatedElement(activity, R.drawable.victory_button_home, 768f/WIDTH, y + 1848f*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, 1100*2);
		armory = new AnimatedElement(activity, R.drawable.victory_button_armory, 1231f/WIDTH, y + 1848f*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, 1000*2);
		pointsbonus = new AnimatedElement(activity, R.drawable.victory_pointsbonus, 1120f/WIDTH, y + 873f*aspect/WIDTH, width, height, AnimatedElement.Animation.STAMP, 1050*2);
		newhighscore = new RotatedElement(activity, R.drawable.new_high_score, 1250f/WIDTH, y + 620f*aspect/WIDTH, width, height, 20);
    	scroll = new AnimatedElement(activity, R.drawable.endlesscomplete_menuscroll, 768f/WIDTH, y + 651f*aspect/WIDTH, width, height, AnimatedElement.Animation.NONE, MENU_ANIMATE_DELAY/4);
		goldicon = new AnimatedElement(activity, R.drawable.victory_goldicon, 515f/WIDTH, y + 873f*aspect/WIDTH, width, height, AnimatedElement.Animation.NONE, MENU_ANIMATE_DELAY/4);
		scoreicon = new AnimatedElement(activity, R.drawable.victory_pointsicon, 515f/WIDTH, y + 691f*aspect/WIDTH, width, height, AnimatedElement.Animation.NONE, MENU_ANIMATE_DELAY/4);
		levelicon = new AnimatedElement(activity, R.drawable.menutitle_endless_mode, 761f/WIDTH, y + 166f*aspect/WIDTH, width, height, AnimatedElement.Animation.NONE, MENU_ANIMATE_DELAY/4);
		enemiescleared = new AnimatedCleared(activity, enemies_killed, 0, 768f/WIDTH, y + 470f*aspect/WIDTH, width, height, AnimatedElement.Animation.STAMP, MENU_ANIMATE_DELAY/4);
		// The Facebook button is built here but left out of aelist; onDraw adds it only after
		// everything else has stopped and gold is above zero.
		facebook = new AnimatedElement(activity, R.drawable.button_shareonfacebook, 768f/WIDTH, y + 1565f*aspect/WIDTH, width, height, AnimatedElement.Animation.NONE, 0);

		// Check for armory notifications
		int max_level = shared_pref.getInt("max_level_P" + profile + "_H" + hero, 0);
		int notifs = ArmoryView.getNotifications(activity, hero, max_level);
		facebook.animateOut(-10000);
		
		if (notifs > 0) {
			notification = new AnimatedNotification(activity, notifs, 1423f/WIDTH, y + 1764f*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, 1000*2);
		}
		
		loaded = true;
		// aelist order is render order, so scroll is drawn first and the icons and buttons paint
		// over it.
		AnimatedElement anim_elements[] = { scroll, retry, home, armory, scoreicon, goldicon, levelicon, enemiescleared };
		for(AnimatedElement ae : anim_elements) {
			aelist.add(ae);
		}

		if (notifs > 0) aelist.add(notification);
	    // The bonus is one gold per 50 points of score: a score of 2500 gives 50.
	    if (score > 1000) {
	    	aelist.add(pointsbonus);
	    	
	    	gold_bonus = score / 50;
	    	if (gold + gold_bonus >= 1000) pointsbonus.setX(0);
	    }
	    
	    // Save new high score
		if (score > high_score) {
	    	pref_editor.putInt("high_score_E", score);
	    	pref_editor.commit();
	    }

		// Increase gold
    	pref_editor.putInt("player_gold_P" + profile, shared_pref.getInt("player_gold_P" + profile, 0) + gold + gold_bonus);
		pref_editor.commit();
		
		// Log the result of the run
		String profile = shared_pref.getString("current_profile", "default");
	    Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("seq", String.valueOf(shared_pref.getInt("flurry_seq", 0)));
		// Whole seconds since the stored flurry_time, truncated by long division.
		articleParams.put("time", String.valueOf( (System.currentTimeMillis() - shared_pref.getLong("flurry_time", 0)) / 1000 ));
		articleParams.put("gold", String.valueOf( shared_pref.getInt("player_gold_P" + profile, 0) ) );
		articleParams.put("hero", String.valueOf( shared_pref.getInt("current_hero_P" + profile, 1) ) );
		articleParams.put("maxlevel", String.valueOf( shared_pref.getInt("max_level_P" + profile + "_H" + shared_pref.getInt("current_hero_P" + profile, 1), 0) ) );
		articleParams.put("upgradeable", String.valueOf( ArmoryView.getNotifications(activity, shared_pref.getInt("current_hero_P" + profile, 1),
				shared_pref.getInt("max_level_P" + profile + "_H" + shared_pref.getInt("current_hero_P" + profile, 1), 0))
				));
		articleParams.put("earned", String.valueOf(gold));
	    FlurryAgent.logEvent("endless_over", articleParams);

	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Marks a draw in progress for destroy; it is cleared at the end of this method.
		indraw = true;
		if (isdestroy) return;
		long draw_time = System.currentTimeMillis() - start_time;
		canvas.save();
		
		// scale fits the background width to the view. height is the view height in background
		// pixels: a 1080 x 1920 view with a 1536 wide background gives scale 0.703, height 2731
		// and aspect 0.5625.
		float scale = (float)getWidth() / background.getWidth();
		float width = background.getWidth();
		float height = getHeight() / scale;
		float aspect = width / height;
		float y = (1 - HEIGHT*aspect/WIDTH)/2;
		
		if (!loaded) loadResources(aspect, width, height);
		
		canvas.scale(scale, scale);
		// The background is anchored to the bottom edge of the view.
		canvas.drawBitmap(background, 0, height - background.getHeight(), paint);

		boolean animating = false;
		
		for(AnimatedElement ae : aelist) {
			// Only the Facebook button is darkened, and only after a share attempt. The filter is
			// cleared after every element so it never affects the next one.
			if (ae == facebook && fbtried) paint.setColorFilter(MapView.filter_dark);
			if (!ae.render(canvas, paint, draw_time)) {
				animating = true;
			}
			paint.setColorFilter(null);
		}

		// Paid once: gold_bonus is zeroed here. last_gold is unchanged, so the counter then rolls
		// up to the new total.
		if (draw_time >= STAR_ANIMATE_DELAY + 4*ANIMATE_STEP && gold_bonus > 0) {
			gold += gold_bonus;
			gold_bonus = 0;
			activity.getMusic().victoryBonus();
		}
		
		if (draw_time >= APPEAR_DELAY) {
			float curr_gold = gold;
			if (curr_gold > last_gold) {
				// The step is GOLD_SPEED * (elapsed + 1), capped at the target. From 120 toward
				// 170 with 100 ms elapsed: 120 + 0.18*101 = 138.18.
				curr_gold = Math.min(gold, last_gold + GOLD_SPEED*(draw_time - last_time + 1));
			} else if (curr_gold < last_gold) {
				curr_gold = Math.max(gold, last_gold - GOLD_SPEED*(draw_time - last_time + 1));
			}
			if (curr_gold != last_gold) animating = true;
			last_time = draw_time;
			
			boolean drawn = false;
			// Only the lowest four digits are shown, from thousands to units.
			int[] gold_digits = { (int)curr_gold/1000%10, (int)curr_gold/100%10, (int)curr_gold/10%10, (int)curr_gold%10 };
			
			canvas.save();
			// Design point (650, 821) scaled from layout units to background pixels and shifted by
			// the vertical centring offset.
			canvas.translate(650f*width/WIDTH,821f*width/WIDTH + y*height);
			canvas.scale(1.5f / 2, 1.5f / 2);
			paint.setColorFilter(TileModel.orb_colors[5]);
			
			for(int i=0; i<gold_digits.length; i++) {
				// Index 0 is drawn only when non-zero, and every later index always is, so 45 gold
				// shows as 045.
				if (gold_digits[i] > 0 || drawn || i >= 1) {
					// The destination is digit_rect[0], a rect at the origin one slice in size;
					// the translate then moves on to the next digit.
					canvas.drawBitmap(digit_bmp, digit_rect[gold_digits[i]], digit_rect[0], paint);
					canvas.translate(digit_bmp.getWidth()/10, 0);
					drawn = true;
				}
			}
			
			paint.setColorFilter(null);
			canvas.restore();
			
			last_gold = curr_gold;
			
			drawn = false;
			int[] score_digits = new int[6];
			score_digits[0] = score/100000%10;
			score_digits[1] = score/10000%10;
			score_digits[2] = score/1000%10;
			score_digits[3] = score/100%10;
			score_digits[4] = score/10%10;
			// As with gold, the top digit is skipped only when it is zero, so 1234 is drawn as
			// 01234.
			score_digits[5] = score%10;
			
			canvas.save();
			canvas.translate(650f*width/WIDTH,639f*width/WIDTH + y*height);
			canvas.scale(1.5f / 2, 1.5f / 2);
			for(int i=0; i<score_digits.length; i++) {
				if (score_digits[i] > 0 || drawn || i >= 1) {
					canvas.drawBitmap(digit_bmp, digit_rect[score_digits[i]], digit_rect[0], paint);
					canvas.translate(digit_bmp.getWidth()/10, 0);
					drawn = true;
				}
			}
			canvas.restore();

			// Before 2800 ms the frame still counts as animating, so a redraw keeps happening
			// until the line appears.
			if (score > 0 && draw_time > MENU_ANIMATE_DELAY + 4*ANIMATE_STEP) {
				canvas.save();
				canvas.translate(142f*width/WIDTH, (1335f*width/WIDTH) + y*height);
				canvas.drawBitmap(currentscore, 0, 0, paint);
				// Right-aligns the number. Math.round(log10(n) - 0.499999999) is floor(log10 n),
				// one less than the digit count, so for 2500 the units digit goes at 891 + 55*3 =
				// 1056. Digits are then drawn from the units leftward.
				canvas.translate((891f + 55f * Math.round(Math.log10(Math.max(score, 1))-0.499999999))*width/WIDTH, 0);
				canvas.scale(0.6f, 0.6f);
				int tscore = score;
				do {
					canvas.drawBitmap(digits, digitrect[tscore%10], digitrect[0], paint);
					canvas.translate(-digits.getWidth()/11, 0);
					tscore /= 10;
				} while(tscore > 0);				
				canvas.restore();
			} else if (score > 0) {
				animating = true;
			}

			// Same right-aligned layout as the score line, drawn one row above it.
			if (high_score > 0 && draw_time > MENU_ANIMATE_DELAY + 4*ANIMATE_STEP) {
				canvas.save();
				canvas.translate(142f*width/WIDTH, (1239f*width/WIDTH) + y*height);
				canvas.drawBitmap(highscoretext, 0, 0, paint);
				canvas.translate((891f + 55f * Math.round(Math.log10(Math.max(high_score, 1))-0.499999999))*width/WIDTH, 0);
				canvas.scale(0.6f, 0.6f);
				int tscore = high_score;
				do {
					canvas.drawBitmap(digits, digitrect[tscore%10], digitrect[0], paint);
					canvas.translate(-digits.getWidth()/11, 0);
					tscore /= 10;
				} while(tscore > 0);				
				canvas.restore();
			} else if (high_score > 0) {
				animating = true;
			}

		}
		
		// show_high_score is set only by the badge branch below.
		if (show_high_score) 
			if (!newhighscore.render(canvas, paint, draw_time)) animating = true;

		canvas.restore();
		

		// Each stage waits for the last to settle. The badge branch sets high_score = score, so it
		// runs only once and only when an earlier high score above zero was beaten. The Facebook
		// branch then runs while the button is not yet flying in and gold is above zero.
		if (animating) {
			invalidate();
		} else if (score > high_score && high_score > 0) {
			high_score = score;
			show_high_score = true;
			activity.getMusic().victoryBonus();
			newhighscore.animate(AnimatedElement.Animation.STAMP, draw_time);
			invalidate();
		} else if (facebook.getAnimation() != AnimatedElement.Animation.FLY_LEFT
				&& gold > 0) {
			aelist.add(facebook);
			facebook.animate(AnimatedElement.Animation.FLY_LEFT, draw_time);
			invalidate();
		}
		
		indraw = false;
		// Finishes a destroy requested while this draw was running.
		if (isdestroy) destroy();
	}
	
	/**
	 * Raises both the displayed target and the stored balance. Resetting last_time keeps the
	 * counter from jumping; it rolls up from the value now shown.
	 */
	public void addTokens(int amount) {
		gold += amount;
		pref_editor.putInt("player_gold_P" + shared_pref.getString("current_profile", "default"),
				shared_pref.getInt("player_gold_P" + shared_pref.getString("current_profile", "default"), 0) + amount);
		pref_editor.commit();
		last_time = System.currentTimeMillis() - start_time;
		invalidate();
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int pwidth = MeasureSpec.getSize(widthMeasureSpec);
		int pheight = MeasureSpec.getSize(heightMeasureSpec);
		
		setMeasuredDimension(pwidth, pheight);
	}
	
	/**
	 * When the request reports "true", posts an earn action carrying the doubled gold. On the
	 * first success it also calls addTokens(gold), which adds the earned gold a second time.
	 */
	public Request.Callback highscorecallback = new Request.Callback() {
		@Override
		public void onCompleted(Response response) {
			if (response != null) {
				if (response.getGraphObject() != null) {
					if ("true".equals(response.getGraphObject().getProperty("FACEBOOK_NON_JSON_RESULT").toString())) 
					{
						Bundle params = new Bundle();
						params.putString("token_bonus", "http://game-server.example/endless_score/" + gold*2);
						Request req = new Request(
								Session.getActiveSession(), 
								"me/puzzleninja:earn", 
								params, 
								HttpMethod.POST);
						req.executeAsync();
						if (!isshared) {
							isshared = true;
						    FlurryAgent.logEvent("share_fb_success");
							addTokens(gold);
						}
					}
				} else if (response.getError() != null) {
					Log.d("dtwm", response.getError().getErrorMessage());
				}
				Log.d("dtwm", "resp");
			}
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		boolean callSuper = false;

		// Redraw on every touch so pressed and released button images show at once.
		invalidate();
		
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			// Only the first button hit counts.
			AnimatedElement[] buttons = { retry, home, armory, facebook };
			// Buttons are tested in the order retry, home, armory, Facebook, and the loop breaks
			// at the first one under the finger.
			for(AnimatedElement ae : buttons) {
				if (ae.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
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
					} else {
						select_option = MenuOption.FACEBOOK;
					}
					break;
				}
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			// If MotionEvent slides out of the range of the button
			// then no longer select it
			switch (select_option) {
			case RETRY:
				if (!retry.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					retry.setPNG(activity, R.drawable.defeat_button_retry);
					select_option = MenuOption.NONE;
				}
				break;
				
			case HOME:
				if (!home.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					home.setPNG(activity, R.drawable.victory_button_home);
					select_option = MenuOption.NONE;
				}
				break;
				
			case ARMORY:
				if (!armory.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					armory.setPNG(activity, R.drawable.victory_button_armory);
					select_option = MenuOption.NONE;
				}
				break;

			case FACEBOOK:
				if (!facebook.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					facebook.setPNG(activity, R.drawable.button_shareonfacebook);
					select_option = MenuOption.NONE;
				}
				break;

			default:
				break;
			}

			break;
			
		case MotionEvent.ACTION_UP:
			// The up event is reported as not handled
			callSuper = true;
			// If the finger is still on the button when MotionEvent.ACTION_UP performed
			// it will be considered a click
			switch(select_option) {
			case RETRY:
				if (retry.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					activity.startGame( -1);
				} else {
					retry.setPNG(activity, R.drawable.defeat_button_retry);
					select_option = MenuOption.NONE;
				}
				break;
			case HOME:
				if (home.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
					activity.openMainMenu();
				} else {
					home.setPNG(activity, R.drawable.victory_button_home);
					select_option = MenuOption.NONE;
				}
				break;
			case ARMORY:
				if (armory.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
				    FlurryAgent.logEvent("endless_to_armory");
					activity.openArmory();
				} else {
					armory.setPNG(activity, R.drawable.victory_button_armory);
					select_option = MenuOption.NONE;
				}
				break;
			case FACEBOOK:
				// Only the first tap on the button starts a share; fbtried then darkens it in
				// onDraw.
				if (facebook.inRange(event.getX() / getWidth(), event.getY() / getHeight()) && !fbtried) {
				    Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("seq", String.valueOf(shared_pref.getInt("flurry_seq", 0)));
					articleParams.put("time", String.valueOf( (System.currentTimeMillis() - shared_pref.getLong("flurry_time", 0)) / 1000 ));
					articleParams.put("gold", String.valueOf(gold));
				    FlurryAgent.logEvent("share_fb_attempt", articleParams);

					fbtried = true;
					activity.getFacebook().publishConnect(highscorecallback, Integer.toString(score));
				} 
				// Whether or not a share started, the normal image is restored and the choice is
				// cleared.
				facebook.setPNG(activity, R.drawable.button_shareonfacebook);
				select_option = MenuOption.NONE;
				break;
			default:
				break;
			}
			break;
		}
		
		return !callSuper;
	}

}
