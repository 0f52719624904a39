/*
 * Armory menu screen: shows the player's gold with a token icon, four section buttons, an
 * add-tokens button, a back button and notification counts over three sections. The constructor
 * reads gold and notification counts from the current profile's preferences; the buttons are built
 * on the first onDraw, once the view size is known. Layout is authored on a WIDTH by HEIGHT grid,
 * scaled to fill the view's width and centred vertically. Touch handling highlights a button on
 * press, cancels it if the finger leaves, and opens the matching screen through the activity on
 * release inside it. destroy coordinates with onDraw through indraw and isdestroy so bitmaps are
 * not recycled mid-frame.
 */
package com.calnozo.puzzleninja.views.armory;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.animated.AnimatedElement;
import com.calnozo.puzzleninja.animated.AnimatedElement.Animation;
import com.calnozo.puzzleninja.animated.AnimatedNotification;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ArmoryView extends View {
	public static final int WIDTH = 1536;
	public static final int HEIGHT= 2048;
	/**
	 * Offset of the gold count-up start relative to the screen's start time.
	 */
	public static final long ANIMATE_DELAY = -1000;
	/**
	 * Divisor that sets how fast the gold count-up runs.
	 */
	public static final long GOLD_TIME = 100;
	public enum MenuOption { 
		BACK, ADD_TOKENS, WEAPONS, DEFENSE, SKILLS, UTILITIES, NONE 
	}
	private MainActivity activity;
	private long start_time;

	private Bitmap background, youhave, token;
	private Paint paint;
	private boolean loaded = false;
	private AnimatedElement weapons, defense, skills, utilities, addtokens, back;
	private MenuOption select_option = MenuOption.NONE;
	private boolean gold_done = false;
	private int gold;
	/**
	 * Digit source rects for the gold value, least significant first.
	 */
	private List<Rect> goldrect;
	private Bitmap cdigits;
	/**
	 * Ten equal-width slices of the digit strip, one per digit 0 to 9.
	 */
	private Rect[] cdigit_rect;
	private int weapon_not, defense_not, skill_not;
	private AnimatedElement wnot, dnot, snot;
	private boolean indraw = false, isdestroy = false;

	public ArmoryView(MainActivity context) {
		super(context);
		this.activity = context;
		this.start_time = System.currentTimeMillis();
		this.background = BitmapFactory.decodeResource(context.getResources(), R.drawable.openingscreen_background, MainActivity.bfo);
		this.youhave = BitmapFactory.decodeResource(context.getResources(), R.drawable.youhave, MainActivity.bfo);
		this.token = BitmapFactory.decodeResource(context.getResources(), R.drawable.ninjatoken_indicator, MainActivity.bfo);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		this.paint.setStyle(Paint.Style.FILL);
		
		// Preference keys are suffixed with the profile, and level keys also with the hero;
		// missing keys give gold 0, hero 1 and max level 0.
		SharedPreferences shared_pref = this.activity.getPreferences(Context.MODE_PRIVATE);
		final String profile = shared_pref.getString("current_profile", "default");
		this.gold = shared_pref.getInt("player_gold_P" + profile, 0);
		this.goldrect = new LinkedList<Rect>();
		this.cdigits = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.bradywhite_digits, MainActivity.bfo);
		this.cdigit_rect = new Rect[10];
		// Digit i spans i/10 to (i+1)/10 of the strip width, assuming the strip holds 0 to 9 left
		// to right.
		for (int i = 0; i < 10; ++i) {
			this.cdigit_rect[i] = new Rect(i * cdigits.getWidth() / 10, 0,
					(i + 1) * cdigits.getWidth() / 10, cdigits.getHeight());
		}
		int hero = shared_pref.getInt("current_hero_P" + profile, 1);
		int max_level = shared_pref.getInt("max_level_P" + profile + "_H" + hero, 0);
		this.weapon_not = WeaponsView.getNotifications(context, hero, max_level);
		this.defense_not = DefenseView.getNotifications(context, hero, max_level);
		this.skill_not = SkillsView.getNotifications(context, hero, max_level);
	}

	/**
	 * When called during onDraw it only sets the flag; onDraw calls destroy again once it finishes
	 * drawing.
	 */
	public void destroy() {
		this.isdestroy = true;
		// While a frame is drawing it only waits; onDraw sees isdestroy at its end and calls
		// destroy again.
		if (!this.indraw) {
			// The elements exist only once the first frame has loaded them.
			if (this.loaded) {
				for (AnimatedElement ae: new AnimatedElement[] {this.weapons, 
						this.defense, this.skills, this.utilities, this.addtokens,
						this.back, this.wnot, this.dnot, this.snot}) {
					ae.recycle();
				}
			}

			for (Bitmap b: new Bitmap[] { this.background, this.youhave, this.token }) {
				b.recycle();
			}

			this.weapons = this.defense = this.skills = this.utilities = this.addtokens = this.back = null;
		} else {
			try {
				Thread.sleep(200);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Total count over the weapons, skills and defense sections, each computed by its own view.
	 */
	public static int getNotifications(MainActivity activity, int id_hero, int max_level) {
		return WeaponsView.getNotifications(activity, id_hero, max_level) 
				+ SkillsView.getNotifications(activity, id_hero, max_level) 
				+ DefenseView.getNotifications(activity, id_hero, max_level);
	}

	private void loadResources(final float aspect, final float base_width, final float base_height) {
		// Fraction of view height left empty above and below the layout; e.g. a layout exactly
		// filling the view gives aspect 0.75, 0.75 * 2048 / 1536 = 1, so bottom is 0.
		final float bottom = (1.0f - aspect * HEIGHT / WIDTH) / 2.0f;
		// Positions are fractions of view size: x as given, y as the layout's pixel row scaled by
		// aspect / WIDTH and shifted by bottom.
		this.weapons = new AnimatedElement(this.activity, R.drawable.armory_button_weapons, 
				0.28515625f, bottom + aspect * 362f / WIDTH, base_width, base_height, 
				Animation.NONE, 0);
		this.defense = new AnimatedElement(this.activity, R.drawable.armory_button_defense, 
				0.71484375f, bottom + aspect * 362f / WIDTH, base_width, base_height,
				Animation.NONE, 0);
		this.skills = new AnimatedElement(this.activity, R.drawable.armory_button_skills, 
				0.28515625f, bottom + aspect * 998f / WIDTH, base_width, base_height,
				Animation.NONE, 0);
		this.utilities = new AnimatedElement(this.activity, R.drawable.armory_button_utilities,
				0.71484375f, bottom + aspect * 998f / WIDTH, base_width, base_height,
				Animation.NONE, 0);
		this.addtokens = new AnimatedElement(this.activity, R.drawable.armorystart_button_tokens,
				0.50f, bottom + aspect * 1548f / WIDTH, base_width, base_height,
				Animation.NONE, 0);
		this.back = new AnimatedElement(this.activity, R.drawable.options_button_back,
				0.50f, bottom + aspect * 1876f / WIDTH, base_width, base_height,
				Animation.NONE, 0);

		this.wnot = new AnimatedNotification(this.activity, this.cdigits, this.cdigit_rect,
				this.weapon_not,
				0.46484375f, bottom + aspect * 94f / WIDTH, base_width,
				base_height, Animation.NONE, 0);
		this.dnot = new AnimatedNotification(this.activity, this.cdigits, this.cdigit_rect,
				this.defense_not,
				0.89453125f, bottom + aspect * 94f / WIDTH, base_width, 
				base_height, Animation.NONE, 0);
		this.snot = new AnimatedNotification(this.activity, this.cdigits, this.cdigit_rect,
				this.skill_not,
				0.46484375f, bottom + aspect * 730f / WIDTH, base_width,
				base_height, Animation.NONE, 0);

		this.loaded = true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// indraw stays set until the end of drawing so destroy defers recycling.
		this.indraw = true;
		if (this.isdestroy) {
			return;
		}

		final long draw_time = System.currentTimeMillis() - this.start_time;
		canvas.save();

		// Scale makes the background fill the view width; base_height is the view height in
		// background pixels.
		float scale = (float)this.getWidth() / (float)this.background.getWidth();
		float base_width = this.background.getWidth();
		float base_height = (float)this.getHeight() / scale;
		float aspect = base_width / base_height;

		// Buttons need the view aspect, which is only known once drawing starts.
		if (!this.loaded) {
			this.loadResources(aspect, base_width, base_height);
		}

		canvas.scale(scale, scale);

		// The background's bottom edge is aligned with the view's bottom.
		canvas.drawBitmap(this.background, 0, base_height - this.background.getHeight(),
				this.paint);

		boolean animating = false;
		float bottom = (1.0f - aspect * HEIGHT / WIDTH) / 2.0f;
		canvas.drawBitmap(this.youhave, base_width * 1091f / WIDTH,
				base_height * (bottom + aspect * 1796f / WIDTH), this.paint);
		canvas.save();
		canvas.translate(base_width * 1151f / WIDTH, base_height * (bottom + aspect * 1922f / WIDTH));
		// Larger gold values shift the counter left by 30, 30 and then 60 layout pixels as digits
		// are added.
		if (this.gold >= 10000) {
			canvas.translate(-base_width * 30f / WIDTH, 0);
		}
		if (this.gold >= 100000) {
			canvas.translate(-base_width * 30f / WIDTH, 0);
		}
		if (this.gold >= 1000000) {
			canvas.translate(-base_width * 60f / WIDTH, 0);
		}
		canvas.save();
		canvas.scale(0.7075472f, 0.7075472f);
		canvas.drawBitmap(this.token,-token.getWidth() / 2, -token.getHeight() / 2,
				this.paint);
		canvas.restore();
		// Digits are drawn just right of the token.
		canvas.translate(base_width * 24f / WIDTH, 0);
		// The displayed value grows with draw_time - ANIMATE_DELAY over GOLD_TIME, is clamped to
		// gold, and sets gold_done once reached so later frames reuse goldrect.
		if (!this.gold_done && draw_time > ANIMATE_DELAY) {
			int tgold = (int)(this.gold * (draw_time - ANIMATE_DELAY) / GOLD_TIME);
			if (tgold >= this.gold) {
				tgold = this.gold;
				this.gold_done = true;
			}
			this.goldrect.clear();
			// do-while gives gold 0 a single 0 digit; 305 stores rects for 5, 0, 3.
			do {
				this.goldrect.add(this.cdigit_rect[tgold % 10]);
				tgold /= 10;
			} while (tgold > 0);
			animating = true;
		} else if (draw_time < ANIMATE_DELAY) {
			animating = true;
		}
		// digits are stored least significant first, so walk the list backwards
		ListIterator<Rect> iter = this.goldrect.listIterator(this.goldrect.size());
		canvas.scale(15f/28f, 15f/28f);
		// Starting half a digit left and a full digit up... then each loop step moves one digit
		// right and draws into slot 0's rect, so 305 draws 3, 0, 5 left to right.
		canvas.translate(-this.cdigits.getWidth() / 20, -this.cdigits.getHeight() / 2);
		while (iter.hasPrevious()) {
			Rect r = iter.previous();
			canvas.translate(this.cdigits.getWidth() / 10, 0);
			canvas.drawBitmap(this.cdigits, r, this.cdigit_rect[0], this.paint);
		}
		canvas.restore();

		// Any element that reports it is not done keeps the frame loop going.
		for (AnimatedElement ae: new AnimatedElement[] { this.weapons, this.defense, 
										   this.skills, this.utilities, this.addtokens, 
										   this.back, this.wnot, this.dnot, this.snot }) {
			if (!ae.render(canvas, this.paint, draw_time)) {
				animating = true;
			}
		}
		
		canvas.restore();
		// Requests another frame only while something is still animating.
		if (animating) {
			this.invalidate();
		}
		
		this.indraw = false;
		if (this.isdestroy) {
			this.destroy();
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int pwidth = MeasureSpec.getSize(widthMeasureSpec);
		int pheight = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(pwidth, pheight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = true;
		final int action = event.getActionMasked();
		// Redraw so pressed and released button images show.
		this.invalidate();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Touch coordinates are divided by view size to match the fractional positions used by
			// inRange; the first matching button wins.
			if (this.back.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
				this.back.setPNG(this.activity, R.drawable.options_button_back_click);
				this.select_option = MenuOption.BACK;
			} else if (this.addtokens.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
				this.addtokens.setPNG(this.activity, R.drawable.armorystart_tokens_click);
				this.select_option = MenuOption.ADD_TOKENS;
			} else if (this.weapons.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
				this.weapons.setPNG(this.activity, R.drawable.armory_button_weapons_click);
				this.select_option = MenuOption.WEAPONS;
			} else if (this.defense.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
				this.defense.setPNG(this.activity, R.drawable.armory_button_defense_click);
				this.select_option = MenuOption.DEFENSE;
			} else if (this.skills.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
				this.skills.setPNG(this.activity, R.drawable.armory_button_skills_click);
				this.select_option = MenuOption.SKILLS;
			} else if (this.utilities.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
				this.utilities.setPNG(this.activity, R.drawable.armory_button_utilities_click);
				this.select_option = MenuOption.UTILITIES;
			}
			// The click sound plays only when the press landed on a button.
			if (this.select_option != MenuOption.NONE) {
				this.activity.getMusic().buttonClick();
			}
			break;

		case MotionEvent.ACTION_UP:
			// A screen opens only if the finger is released inside the button pressed; otherwise
			// its normal image is restored.
			switch (this.select_option) {
			case BACK: 
				if (this.back.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					this.activity.openMainMenu();
				} else {
					this.back.setPNG(this.activity, R.drawable.options_button_back);
				}
				break;
			case ADD_TOKENS:
				if (this.addtokens.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					this.activity.openTokens();
				} else {
					this.addtokens.setPNG(this.activity, R.drawable.armorystart_button_tokens);
				}
				break;
			case WEAPONS:
				if (this.weapons.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					this.activity.openWeapons();
				} else {
					this.weapons.setPNG(this.activity, R.drawable.armory_button_weapons);
				}
				break;
			case DEFENSE:
				if (this.defense.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					this.activity.openDefense();
				} else {
					this.defense.setPNG(this.activity, R.drawable.armory_button_defense);
				}
				break;
			case SKILLS:
				if (this.skills.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					this.activity.openSkills();
				} else {
					this.skills.setPNG(this.activity, R.drawable.armory_button_skills);
				}
				break;
			case UTILITIES:
				if (this.utilities.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					this.activity.openUtilities();
				} else {
					this.utilities.setPNG(this.activity, R.drawable.armory_button_utilities);
				}
				break;
			default:
				break;
			}
			// Selection is cleared on every release, and the event is reported as not consumed.
			this.select_option = MenuOption.NONE;
			consumed = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// Leaving the pressed button restores its image and cancels the selection, so the
			// later release does nothing.
			switch (this.select_option) {
			case BACK:
				if (!this.back.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					this.back.setPNG(this.activity, R.drawable.options_button_back);
					this.select_option = MenuOption.NONE;
				}
				break;
			case ADD_TOKENS:
				if (!this.addtokens.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					this.addtokens.setPNG(this.activity, R.drawable.armorystart_button_tokens);
					this.select_option = MenuOption.NONE;
				}
				break;
			case WEAPONS:
				if (!this.weapons.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					this.weapons.setPNG(this.activity, R.drawable.armory_button_weapons);
					this.select_option = MenuOption.NONE;
				}
				break;
			case DEFENSE:
				if (!this.defense.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					this.defense.setPNG(this.activity, R.drawable.armory_button_defense);
					this.select_option = MenuOption.NONE;
				}
				break;
			case SKILLS:
				if (!this.skills.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					this.skills.setPNG(this.activity, R.drawable.armory_button_skills);
					this.select_option = MenuOption.NONE;
				}
				break;
			case UTILITIES:
				if (!this.utilities.inRange(event.getX() / this.getWidth(), event.getY() / this.getHeight())) {
					this.utilities.setPNG(this.activity, R.drawable.armory_button_utilities);
					this.select_option = MenuOption.NONE;
				}
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}

		return consumed;
	}
}
