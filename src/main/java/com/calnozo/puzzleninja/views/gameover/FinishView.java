/*
 * A full-screen end-of-game view that first writes a finished flag and maximum upgrade values for
 * the current profile's hero into the activity's preferences. It then draws a bottom-aligned
 * background scaled to the view width, with animated images that fly in over it. The first onDraw
 * builds the elements through loadResources, and each frame records elapsed time in last_time.
 * Touches go through onTouchEvent into nextAction: the first tap after TAP_DELAY swaps in the
 * second text and scroll and adds an OK button, and the next tap or OK press passes the level
 * results back to the activity.
 */
package com.calnozo.puzzleninja.views.gameover;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.animated.AnimatedElement;

import java.util.LinkedList;
import java.util.List;

public class FinishView extends View {
    /**
     * Design-space size of the artwork; pixel positions such as 263 are turned into view fractions
     * with pixel*aspect/WIDTH.
     */
    public static final int WIDTH = 1536, HEIGHT = 2048;
    // animation timings
    public static final long TAP_DELAY = 3000, ANIMATE_DELAY = 500;
    /**
     * heroimg gets delay 500/3 = 166 but renders on draw_time/3, so it still starts near 500 ms of
     * real time while its animation clock runs three times slower.
     */
    public static final int SLIDE_FACTOR = 3;

    // view state
    private boolean loaded = false;
    private MenuOption select_option = MenuOption.NONE;
    private boolean tapped = false, indraw = false, isdestroy = false;
    private MainActivity activity;
    private Paint paint;
    private Bitmap background;
    private AnimatedElement toptxt, heroimg, lowtxt, ok;
    private long start_time;
    private long last_time;
    private int hero;
    private SharedPreferences shared_pref;
    private SharedPreferences.Editor pref_editor;
    private String profile;
    /**
     * Holds lowtxt, toptxt and later ok; heroimg stays out because it is rendered on its own
     * slowed clock.
     */
    private List<AnimatedElement> aelist; // holds things for simpler bookkeeping
    private int level;
    private int total_enemies;
    private int score;
    private int gold;

    public enum MenuOption {TAP, OK, NONE}

    public void destroy() {
        // get rid of everything
        isdestroy = true;
        // While a frame is being drawn this call only sets isdestroy and waits, and onDraw calls
        // destroy again once that frame ends.
        if (indraw) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                // fine
            }
        } else {
            background.recycle();
            // The elements exist only once the first frame has loaded them.
            if (loaded) {
                toptxt.recycle();
                heroimg.recycle();
                lowtxt.recycle();
            }
            activity = null;
            background = null;
            toptxt = null;
            heroimg = null;
            lowtxt = null;
            paint = null;
            aelist = null;
            select_option = null;
            shared_pref = null;
            pref_editor = null;
            // ok exists only after the first accepted tap, so it needs its own null check.
            if (ok != null) {
                ok.recycle();
            }
            ok = null;
        }
    }

    public FinishView(MainActivity context, int _level, int _score, int _gold, int _total_enemies) {
        super (context);
        activity = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        level = _level;
        total_enemies = _total_enemies;
        score = _score;
        gold = _gold;
        last_time = 0;
        // grab preferences
        shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
        pref_editor = shared_pref.edit();
        // get profile/hero data
        profile = shared_pref.getString("current_profile", "default");
        // Defaults to hero 1; loadResources and nextAction treat any other value as hero 2.
        hero = shared_pref.getInt("current_hero_P"+profile, 1);
        // unlock full upgrades for this hero
        pref_editor.putInt("upgrade_P"+profile+"_H"+hero+"_S11", 11);
        pref_editor.putInt("sword_P"+profile+"_H"+hero, 11);
        pref_editor.putBoolean("finish_shown_P"+profile+"_H"+hero, true);
        // commit writes synchronously, so the unlocks are stored before the view first draws.
        pref_editor.commit();

        start_time = System.currentTimeMillis();
        aelist = new LinkedList<AnimatedElement>();
        background = BitmapFactory.decodeResource(context.getResources(), R.drawable.endgamebg, MainActivity.bfo);
    }

    private void loadResources(float aspect, float width, float height) {
        // top is the vertical margin as a fraction of view height; with aspect 0.6, top = (1 -
        // 2048*0.6/1536)/2 = 0.1, and the hero y becomes 1285*0.6/1536 + 0.2 ≈ 0.70.
        float top = (1f-(((float)HEIGHT)*aspect/((float)WIDTH)))/2f;
        if (hero == 1) {
            toptxt = new AnimatedElement(activity, R.drawable.hero1_endtext1, 0.5f, 263f*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_TOP, ANIMATE_DELAY);
            heroimg = new AnimatedElement(activity, R.drawable.hero1pose, 0.5f, 1285f*aspect/WIDTH+2f*top, width, height, AnimatedElement.Animation.FLY_RIGHT, ANIMATE_DELAY/SLIDE_FACTOR);
        } else {
            toptxt = new AnimatedElement(activity, R.drawable.hero2_endtext1, 0.5f, 263f*aspect/WIDTH, width, height, AnimatedElement.Animation.FLY_TOP, ANIMATE_DELAY);
            heroimg = new AnimatedElement(activity, R.drawable.hero2pose, 0.5f, 1285f*aspect/WIDTH+2f*top, width, height, AnimatedElement.Animation.FLY_RIGHT, ANIMATE_DELAY/SLIDE_FACTOR);
        }
        lowtxt = new AnimatedElement(activity, R.drawable.taptocont, 0.5f, 1910f*aspect/WIDTH+2f*top, width, height, AnimatedElement.Animation.FLY_BOTTOM, TAP_DELAY);
        loaded = true;
        // linear list for easier bookkeeping of ones on screen
        for (AnimatedElement ae : new AnimatedElement[] {lowtxt, toptxt}) {
            aelist.add(ae);
        }
    }

    public void nextAction() {
        if (!tapped) {
            // last_time is the elapsed time of the latest frame, so a tap is ignored until a frame
            // has been drawn more than 3000 ms after construction.
            if (last_time > TAP_DELAY) {
                float scale = ((float)getWidth())/((float)background.getWidth());
                // Same aspect and top values as loadResources so the new elements line up with
                // those placed there.
                float bgr = ((float)background.getWidth()/((float) getHeight()/scale));
                float top = (1.0f-(bgr*((float)HEIGHT)/((float)WIDTH)))/2.0f;
                if (hero == 1) {
                    toptxt.setPNG(activity, R.drawable.hero1_endtext2);
                    lowtxt.setPNG(activity, R.drawable.hero1_endscroll);
                } else {
                    toptxt.setPNG(activity, R.drawable.hero2_endtext2);
                    lowtxt.setPNG(activity, R.drawable.hero2_endscroll);
                }
                // The scroll replaces the tap prompt and moves up to design row 1601 to leave room
                // for the OK button at row 1908.
                lowtxt.setY(bgr*1601f/WIDTH+2f*top);
                ok = new AnimatedElement(activity, R.drawable.button_ok, 0.5f, bgr*1908f/WIDTH+2f*top, background.getWidth(), getHeight()/scale);
                aelist.add(ok);
                // Restarts toptxt's fly-in from the current elapsed time so the new text animates
                // in rather than appearing at once.
                toptxt.animate(AnimatedElement.Animation.FLY_TOP, last_time);
                tapped = true;
            }
        } else {
            // Reached on any later TAP or OK release once tapped is set.
            activity.showVictoryFromFinish(level, score, gold, total_enemies);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        indraw = true;
        if (!isdestroy) {
            long draw_time = System.currentTimeMillis() - start_time;
            canvas.save();
            // scale fits the background width to the view, and bgr is background width over view
            // height in background units, the same aspect passed to loadResources.
            float scale = ((float)getWidth())/((float)background.getWidth());
            float bgr = ((float)background.getWidth()/((float) getHeight()/scale));

            if (!loaded) {
                loadResources(bgr, background.getWidth(), getHeight()/scale);
            }
            canvas.scale(scale, scale);
            // The background's bottom edge sits on the view's bottom edge; a negative y crops its
            // top on short screens.
            canvas.drawBitmap(background, 0, (float)getHeight()/scale-(float)(background.getHeight()), paint);
            boolean animating = false;
            // render returning false means the element is still moving, which keeps the redraw
            // loop going.
            if (!heroimg.render(canvas, paint, draw_time/SLIDE_FACTOR)) {
                animating = true;
            }
            for (AnimatedElement ae : aelist) {
                if (!ae.render(canvas, paint, draw_time)) {
                    animating = true;
                }
            }
            canvas.restore();
            // Redraws are requested only while something animates, so a still screen stops drawing
            // until touched.
            if (animating) {
                invalidate();
            }
            last_time = draw_time;
            indraw = false;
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
        // Takes whatever size the parent offers in both directions.
        setMeasuredDimension(pwidth, pheight); // just set to screen size
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        int action = event.getActionMasked();
        // Every touch forces a frame, which swaps the button image and refreshes last_time.
        invalidate();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Before the first accepted tap any press counts, wherever it lands; afterwards
                // only presses inside ok, tested in view fractions, are kept.
                if (!tapped) {
                    select_option = MenuOption.TAP;
                    activity.getMusic().buttonClick();
                } else if (ok.inRange(event.getX()/getWidth(), event.getY()/getHeight())) {
                    activity.getMusic().buttonClick();
                    ok.setPNG(activity, R.drawable.button_ok_click);
                    select_option = MenuOption.OK;
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (select_option) {
                    case TAP:
                    case OK:
                        nextAction();
                        break;
                    default:
                        break;
                }
                select_option = MenuOption.NONE;
                // ACTION_UP is the only action reported back as not handled.
                ret = false;
                break;
            case MotionEvent.ACTION_MOVE:
                switch(select_option) {
                    case OK:
                        // Dragging off the button restores its normal image and clears the choice,
                        // so the release does nothing.
                        if (!ok.inRange(event.getX()/getWidth(), event.getY()/getHeight())) {
                            ok.setPNG(activity, R.drawable.button_ok);
                            select_option = MenuOption.NONE;
                        }
                        break;
                    default:
                        // do nothing for these options
                }
                break;
            default:
                break;
        }
        return ret;
    }
}
