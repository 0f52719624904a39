/*
 * Runs the game's opening menu screen on a custom View: a background scaled to the view's width,
 * five intro elements that animate in once, and then either a four-button main panel or an options
 * panel of sound and music toggles with a back button. onDraw builds the elements on the first
 * frame, renders them, and keeps invalidating while any element's render reports false. Touches
 * follow a press, drag and release pattern held in select_option. Switching panels takes two
 * steps: the visible set animates out and sets out_time, option_selected flips, and a later frame
 * past out_time drops the old set and builds the new one.
 */
package com.calnozo.puzzleninja.views.menu;

import android.app.Activity;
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
import com.calnozo.puzzleninja.sounds.Stinger;

public class MenuView extends View {
    /**
     * Design width used as the divisor for vertical positions. A design y becomes (y * aspect) /
     * WIDTH; when the background is 1536 units wide this equals y / height, e.g. 985 * 0.75 / 1536
     * = 985 / 2048 for a 2048-unit-tall drawing space.
     */
    public static final int WIDTH = 1536;
    public static final int HEIGHT = 2048;
    public static final long ANIMATE_DELAY = 500;
    public static final long ANIMATE_STEP = 120;

    private Bitmap background;
    private AnimatedElement puzzle;
    private AnimatedElement ninja;
    private AnimatedElement scroll;
    private AnimatedElement ninjaguy;
    private AnimatedElement ninjagirl;
    private AnimatedElement options;
    private AnimatedElement play;
    private AnimatedElement endless;
    private AnimatedElement armory;
    private AnimatedElement soundoff;
    private AnimatedElement soundon;
    private AnimatedElement musicoff;
    private AnimatedElement musicon;
    private AnimatedElement soundtext;
    private AnimatedElement musictext;
    private AnimatedElement soundicon;
    private AnimatedElement musicicon;
    private AnimatedElement back;
    private Paint paint;
    /**
     * Zero point for every draw_time; the start times passed to AnimatedElement and out_time are
     * milliseconds counted from here.
     */
    private long start_time;
    private Stinger stinger;
    private MainActivity activity;
    /**
     * Set once the first onDraw has built the intro elements and the main buttons; destroy uses it
     * to know whether there is anything to recycle.
     */
    private boolean loaded = false;
    /**
     * Button pressed by the current gesture, set on ACTION_DOWN and read on MOVE and UP; NONE
     * means the touch started on nothing actionable.
     */
    private MenuOption select_option = MenuOption.NONE;
    /**
     * Panel onDraw should be showing, true for options and false for main; onDraw compares it with
     * options_loaded and main_loaded to decide when to swap sets.
     */
    private boolean option_selected = false;
    private boolean options_loaded = false;
    private boolean main_loaded = false;
    /**
     * Draw time after which the set that is animating out may be replaced, always 200 ms after the
     * animateOut call.
     */
    private long out_time = 0;
    private SharedPreferences shared_pref;
    private SharedPreferences.Editor pref_editor;
    /**
     * indraw and isdestroy let destroy, when it is called during a frame, hand the release work
     * back to the end of onDraw.
     */
    private boolean indraw = false;
    private boolean isdestroy = false;

    public static enum MenuOption {
        PLAY,
        OPTIONS,
        ARMORY,
        ENDLESS,
        SOUND_ON,
        SOUND_OFF,
        MUSIC_ON,
        MUSIC_OFF,
        BACK,
        NONE
    }

    /**
     * When initial is false, start_time is moved back 2000 ms, so every draw_time in this view
     * runs 2000 ms ahead of what it would be on the first showing, beyond the 500 to 1100 ms start
     * times given to the intro and main elements.
     */
    public MenuView(MainActivity context, boolean initial) {
        super(context);
        activity = context;
        background = BitmapFactory.decodeResource(context.getResources(), 
                R.drawable.openingscreen_background, MainActivity.bfo);
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        start_time = System.currentTimeMillis();
        // Activity-scoped preferences; the same store holds current_profile, the upgrade levels,
        // and the sound_on and music_on flags.
        shared_pref = activity.getPreferences(Activity.MODE_PRIVATE);
        pref_editor = shared_pref.edit();
        if (initial) {
            activity.getMusic().startMusic();
        } else {
            start_time -= 2000;
        }

        /* Make sure the starting upgrades exist, defaulting to level 1 */
        String profile = shared_pref.getString("current_profile", "default");
        // Runs for i = 1 and 2, writing each key back with its own value, or 1 when it is missing,
        // so existing levels stay as they are. For profile "default" and i = 1 the keys are
        // "upgrade_Pdefault_H1_S2" and "upgrade_Pdefault_H1_T1".
        for (int i = 1; i < 3; ++i) {
        	pref_editor.putInt("upgrade_P"+profile+"_H" + (i) + "_S2",
        			shared_pref.getInt("upgrade_P"+profile+"_H" + (i) + "_S2", 1));
        	pref_editor.putInt("upgrade_P"+profile+"_H" + (i) + "_T1",
        			shared_pref.getInt("upgrade_P"+profile+"_H" + (i) + "_T1", 1));
        }
        // commit writes synchronously, so the defaults are stored before the constructor returns.
        pref_editor.commit();
    }

    /**
     * Releases bitmaps and references. If a frame is in progress, it only sets isdestroy and
     * sleeps, and onDraw calls destroy again once the frame ends, so nothing is recycled while it
     * is being drawn.
     */
    public void destroy() {
        isdestroy = true;
        if (indraw) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        } else {
            background.recycle();
            // The elements exist only once the first frame has loaded them.
            if (loaded) {
                puzzle.recycle();
                ninja.recycle();
                scroll.recycle();
                ninjaguy.recycle();
                ninjagirl.recycle();
            }
            // The main buttons are null after unloadMain, and the options elements are null unless
            // the options panel is loaded, so each group is checked on its own.
            if (play != null) {
                play.recycle();
                options.recycle();
                endless.recycle();
                armory.recycle();
            }
            if (soundoff!=null) {
                soundoff.recycle();
                soundon.recycle();
                soundicon.recycle();
                soundtext.recycle();
                musicoff.recycle();
                musicon.recycle();
                musicicon.recycle();
                musictext.recycle();
                back.recycle();
            }
            activity = null;
            background = null;
            puzzle = null;
            ninja = null;
            scroll = null;
            ninjaguy = null;
            ninjagirl = null;
            play = null;
            options = null;
            endless = null;
            armory = null;
            soundoff = null;
            soundon = null;
            soundicon = null;
            soundtext = null;
            musicoff = null;
            musicon = null;
            musicicon = null;
            musictext = null;
            back = null;
            paint = null;
            select_option = null;
            shared_pref = null;
            pref_editor = null;
            if (stinger != null)
                stinger.release();
            stinger = null;
        }
    }

    /**
     * Builds the intro elements on the first frame, because positions depend on the view size. x
     * values are fractions of the width, y values come from design coordinates, and start times
     * are staggered from 500 to 980 ms so the pieces arrive one after another.
     */
    private void loadResources(float aspect, float width, float height) {
        puzzle = new AnimatedElement(activity, R.drawable.openingscreen_logo_puzzle, 
                .40214843750f, (144.7f*aspect)/WIDTH, width, height,
                AnimatedElement.Animation.FLY_TOP, 620);
        ninja = new AnimatedElement(activity, R.drawable.openingscreen_logo_ninja,
                .63515625f, (398.8f*aspect)/WIDTH, width, height,
                AnimatedElement.Animation.STAMP, 740);
        scroll = new AnimatedElement(activity, R.drawable.openingscreen_menuscroll, 
                .5f, (1089*aspect)/WIDTH, width, height, 
                AnimatedElement.Animation.FLY_LEFT, 500);
        // ninjaguy and ninjagirl use 1 minus the fraction, which places them measured up from the
        // bottom edge instead of down from the top.
        ninjaguy = new AnimatedElement(activity, R.drawable.openingscreen_ninjaguy,
                .46145833333333333f, 1-((44.5f*aspect)/WIDTH), width, height, 
                AnimatedElement.Animation.FLY_BOTTOM, 860);
        ninjagirl = new AnimatedElement(activity, R.drawable.openingscreen_ninjagirl,
                .56770833333333333f, 1-((119.80005f*aspect)/WIDTH), width, height, 
                AnimatedElement.Animation.FLY_LEFT, 980);
        // The main buttons start at 1100 ms, after the last intro element at 980 ms.
        loadMain(aspect, width, height, 1100);
        loaded = true;
    }

    /**
     * True from loadOptions until unloadOptions, including the 200 ms while the options elements
     * are animating out.
     */
    public boolean inOptions() {
        return options_loaded;
    }

    @Override
    public void onDraw(Canvas canvas) {
        indraw = true;
        if (isdestroy) return;
        // Time since start_time; the elements use it to work out their animation state for this
        // frame.
        long draw_time = System.currentTimeMillis() - start_time;
        canvas.save();
        // Drawing uses background units: scale maps the bitmap width to the view width, and height
        // is the view height in those units. For a 1080x1920 view and a 1536-wide bitmap: scale
        // 0.703, height 2730.7, aspect 0.5625.
        float scale = (float)getWidth() / background.getWidth();
        float width = background.getWidth();
        float height = (float)getHeight() / scale;
        float aspect = width / height;
        // Elements are built here and not in the constructor because getWidth and getHeight are
        // only valid once the view has been laid out.
        if (!loaded) {
            loadResources(aspect, width, height);
        }
        canvas.scale(scale, scale);
        // The background is aligned to the bottom: it is drawn at y = height minus the bitmap
        // height, 682.7 in the example above, so any extra view height shows above it.
        canvas.drawBitmap(background, 0, height - background.getHeight(), paint);
        // Stays false only when every rendered element reports it is done; otherwise the
        // invalidate at the end schedules another frame.
        boolean animating = false;
        for (AnimatedElement ae : new AnimatedElement[] {puzzle, ninja, 
                scroll, ninjagirl, ninjaguy}) {
            if (!ae.render(canvas, paint, draw_time)) {
                animating = true;
            }
        }
        // The panel swap waits until draw_time passes out_time so the outgoing buttons can finish
        // animateOut. Until then, animating stays true so frames keep coming and the check runs
        // again.
        if (option_selected) {
            if (!options_loaded) {
                if (draw_time > out_time) {
                    // The old set is dropped before the new one is built, so both sets are never
                    // held at once.
                    unloadMain();
                    loadOptions(aspect, width, height, draw_time);
                }
                animating = true;
            }
        } else {
            // After loadResources main_loaded is already true, so this branch only acts after a
            // return from options.
            if (!main_loaded) {
                if (draw_time > out_time) {
                    unloadOptions();
                    loadMain(aspect, width, height, draw_time);
                }
                animating = true;
            }
        }
        // While a set is animating out its loaded flag is still true, so it keeps rendering here
        // until the swap clears it.
        if (options_loaded) {
            for (AnimatedElement ae : new AnimatedElement[] {soundoff, soundon, 
                    musicoff, musicon, musicicon, soundicon, musictext, soundtext,
                    back}) {
                if (!ae.render(canvas, paint, draw_time)) {
                    animating = true;
                }
            }
        }
        if (main_loaded) {
            for (AnimatedElement ae : new AnimatedElement[] {play, options, 
                    endless, armory}) {
                if (!ae.render(canvas, paint, draw_time)) {
                    animating = true;
                }
            }
        }
        canvas.restore();

        if (animating) {
            invalidate();
        }
        // If destroy ran during this frame it only set the flag, so the release happens here once
        // indraw is false.
        indraw = false;
        if (isdestroy) destroy();
    }

    /**
     * Places the four buttons in two columns (about 0.35 and 0.66 of the width) and two rows. They
     * start at the draw_time passed in, so they fly in from that moment.
     */
    private void loadMain(float aspect, float width, float height, long draw_time) {
        play = new AnimatedElement(activity, R.drawable.opening_button_play, 
                0.35156250000f, (985.0f*aspect)/WIDTH, width, height,
                AnimatedElement.Animation.FLY_LEFT, draw_time);
        options = new AnimatedElement(activity, R.drawable.opening_button_options, 
                0.65950520833f, (993.0f*aspect)/WIDTH, width, height, 
                AnimatedElement.Animation.FLY_RIGHT, draw_time);
        endless = new AnimatedElement(activity, R.drawable.opening_button_profiles, 
                0.34375000000f, (1240.0f*aspect)/WIDTH, width, height,
                AnimatedElement.Animation.FLY_LEFT, draw_time);
        armory = new AnimatedElement(activity, R.drawable.opening_button_shop, 
                0.66080729167f, (1228.0f*aspect)/WIDTH, width, height, 
                AnimatedElement.Animation.FLY_RIGHT, draw_time);
        main_loaded = true;
    }

    /**
     * Drops the references without recycling the bitmaps and asks the runtime to collect them;
     * main_loaded false lets onDraw and onTouchEvent stop using these fields.
     */
    private void unloadMain() {
        play = null;
        options = null;
        endless = null;
        armory = null;
        System.gc();
        main_loaded = false;
    }

    private void unloadOptions() {
        soundoff = null;
        soundon = null;
        musicoff = null;
        musicon = null;
        soundtext = null;
        musictext = null;
        soundicon = null;
        musicicon = null;
        back = null;
        System.gc();
        options_loaded = false;
    }

    /**
     * Each toggle pair uses active and inactive images that match the stored flag, with true when
     * the key is missing. Rows are at design y 960 for sound, 1156 for music and 1406 for the back
     * button.
     */
    private void loadOptions(float aspect, float width, float height, long draw_time) {
        if (shared_pref.getBoolean("sound_on", true)) {
            soundoff = new AnimatedElement(activity, R.drawable.button_off_inactive, 
                    0.7363281250f, (960.0f*aspect)/WIDTH, width, height, 
                    AnimatedElement.Animation.FLY_RIGHT, draw_time);
            soundon = new AnimatedElement(activity, R.drawable.button_on_active, 
                    0.59244791667f, (960.0f*aspect)/WIDTH, width, height,
                    AnimatedElement.Animation.FLY_RIGHT, draw_time);
        } else {
            soundoff = new AnimatedElement(activity, R.drawable.button_off_active, 
                    0.7363281250f, (960.0f*aspect)/WIDTH, width, height, 
                    AnimatedElement.Animation.FLY_RIGHT, draw_time);
            soundon = new AnimatedElement(activity, R.drawable.button_on_inactive, 
                    0.59244791667f, (960.0f*aspect)/WIDTH, width, height, 
                    AnimatedElement.Animation.FLY_RIGHT, draw_time);
        }
        if (shared_pref.getBoolean("music_on", true)) {
            musicoff = new AnimatedElement(activity, R.drawable.button_off_inactive,
                    0.73632812500f, (1156.0f*aspect)/WIDTH, width, height,
                    AnimatedElement.Animation.FLY_RIGHT, draw_time);
            musicon = new AnimatedElement(activity, R.drawable.button_on_active, 
                    0.59244791667f, (1156.0f*aspect)/WIDTH, width, height, 
                    AnimatedElement.Animation.FLY_RIGHT, draw_time);
        } else {
            musicoff = new AnimatedElement(activity, R.drawable.button_off_active,
                    0.73632812500f, (1156.0f*aspect)/WIDTH, width, height, 
                    AnimatedElement.Animation.FLY_RIGHT, draw_time);
            musicon = new AnimatedElement(activity, R.drawable.button_on_inactive,
                    0.59244791667f, (1156.0f*aspect)/WIDTH, width, height, 
                    AnimatedElement.Animation.FLY_RIGHT, draw_time);
        }
        soundtext = new AnimatedElement(activity, R.drawable.text_sound,
                0.39257812500f, (960.0f*aspect)/WIDTH, width, height, 
                AnimatedElement.Animation.FLY_LEFT, draw_time);
        musictext = new AnimatedElement(activity, R.drawable.text_music,
                0.39257812500f, (1156.0f*aspect)/WIDTH, width, height, 
                AnimatedElement.Animation.FLY_LEFT, draw_time);
        soundicon = new AnimatedElement(activity, R.drawable.icon_sound,
                0.23372395833f, (960.0f*aspect)/WIDTH, width, height, 
                AnimatedElement.Animation.FLY_LEFT, draw_time);
        musicicon = new AnimatedElement(activity, R.drawable.icon_music,
                0.23372395833f, (1156.0f*aspect)/WIDTH, width, height, 
                AnimatedElement.Animation.FLY_LEFT, draw_time);
        back = new AnimatedElement(activity, R.drawable.options_button_back,
                0.50065104167f, (1406.0f*aspect)/WIDTH, width, height, 
                AnimatedElement.Animation.FLY_LEFT, draw_time);
        options_loaded = true;
    }
    
    /**
     * Takes the full size from both specs, whatever their mode, so the view fills the space its
     * parent offers.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int pwidth = MeasureSpec.getSize(widthMeasureSpec);
        int pheight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(pwidth, pheight);
    }

    /**
     * Returns true only if the options panel was loaded and has now been told to animate out. The
     * switch back to the main panel then happens in onDraw once out_time has passed.
     */
    public boolean exitOptions() {
        boolean exited = false;
        if (inOptions()) {
            long time = System.currentTimeMillis() - start_time;
            optionsOut(time);
            option_selected = false;
            exited = true;
        }
        return exited;
    }

    /**
     * invalidate is needed because onDraw may have stopped scheduling frames once everything had
     * settled, and the swap in onDraw only runs when a frame is drawn.
     */
    private void optionsOut(long draw_time) {
        soundoff.animateOut(draw_time);
        soundon.animateOut(draw_time);
        musicoff.animateOut(draw_time);
        musicon.animateOut(draw_time);
        soundtext.animateOut(draw_time);
        musictext.animateOut(draw_time);
        soundicon.animateOut(draw_time);
        musicicon.animateOut(draw_time);
        back.animateOut(draw_time);
        out_time = draw_time + 200;
        invalidate();
    }

    private void mainOut(long draw_time) {
        play.animateOut(draw_time);
        endless.animateOut(draw_time);
        options.animateOut(draw_time);
        armory.animateOut(draw_time);
        out_time = draw_time + 200;
        invalidate();
    }

    /**
     * Returns true for every action except ACTION_UP. Positions are divided by the view size so
     * inRange gets fractions from 0 to 1.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        int action = event.getActionMasked();
        // Redraws on every event so any image change from setPNG below appears right away.
        invalidate();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            float x = event.getX();
            float y = event.getY();
            if (main_loaded) {
                for (AnimatedElement ae : new AnimatedElement[] {play, options, 
                        endless, armory}) {
                    if (ae.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                        if (ae == play) {
                            ae.setPNG(activity, R.drawable.opening_button_play_click);
                            select_option = MenuOption.PLAY;
                        } else if (ae == endless) {
                            ae.setPNG(activity, R.drawable.opening_button_profiles_click);
                            select_option = MenuOption.ENDLESS;
                        } else if (ae == options) {
                            ae.setPNG(activity, R.drawable.opening_button_options_click);
                            select_option = MenuOption.OPTIONS;
                        } else if (ae == armory) {
                            ae.setPNG(activity, R.drawable.opening_button_shop_click);
                            select_option = MenuOption.ARMORY;
                        }
                        // Stops at the first button hit, so a touch selects at most one button.
                        break;
                    }
                }
            } else if (options_loaded) {
                // A toggle already in the touched state does not stop the search
                for (AnimatedElement ae : new AnimatedElement[] {soundoff, soundon, musicoff,
                        musicon, back}) {
                    if (ae.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                        if (ae == soundoff) {
                            if (shared_pref.getBoolean("sound_on", true)) {
                                select_option = MenuOption.SOUND_OFF;
                                break;
                            }
                        } else if (ae == soundon) {
                            if (!shared_pref.getBoolean("sound_on", true)) {
                                select_option = MenuOption.SOUND_ON;
                                break;
                            }
                        } else if (ae == musicoff) {
                            if (shared_pref.getBoolean("music_on", true)) {
                                select_option = MenuOption.MUSIC_OFF;
                                break;
                            }
                        } else if (ae == musicon) {
                            if (!shared_pref.getBoolean("music_on", true)) {
                                select_option = MenuOption.MUSIC_ON;
                                break;
                            }
                        } else if (ae == back) {
                            ae.setPNG(activity, R.drawable.options_button_back_click);
                            select_option = MenuOption.BACK;
                            break;
                        }
                    }
                }
            }
            // The click sound plays on press whenever something was selected, before it is known
            // whether the release will act.
            if (select_option != MenuOption.NONE) {
                activity.getMusic().buttonClick();
            }
            break;
        // A button acts only if the finger is still on it when lifted; otherwise its normal image
        // is restored. With NONE no case matches and nothing happens.
        case MotionEvent.ACTION_UP:
            handled = false;
            x = event.getX();
            y = event.getY();
            switch (select_option) {
            case PLAY:
                if (play.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                    activity.openMapScreen();
                } else {
                    play.setPNG(activity, R.drawable.opening_button_play);
                }
                break;
            case OPTIONS:
                // option_selected is set after mainOut, and onDraw swaps in the options panel once
                // the buttons have left.
                if (options.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                    long draw_time = System.currentTimeMillis() - start_time;
                    mainOut(draw_time);
                    option_selected = true;
                } else {
                    options.setPNG(activity, R.drawable.opening_button_options);
                }
                break;
            case ARMORY:
                if (armory.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                    activity.openArmory();
                } else {
                    armory.setPNG(activity, R.drawable.opening_button_shop);
                }
                break;
            case ENDLESS:
                if (endless.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                    activity.openEndless();
                } else {
                    endless.setPNG(activity, R.drawable.opening_button_profiles);
                }
                break;
            // The toggle cases do not check position on release, because ACTION_MOVE has already
            // cleared the selection if the finger left the button. They save the flag at once and
            // swap the pair's images to match.
            case SOUND_ON:
                pref_editor.putBoolean("sound_on", true);
                pref_editor.commit();
                soundon.setPNG(activity, R.drawable.button_on_active);
                soundoff.setPNG(activity, R.drawable.button_off_inactive);
                break;
            case SOUND_OFF:
                pref_editor.putBoolean("sound_on", false);
                pref_editor.commit();
                soundon.setPNG(activity, R.drawable.button_on_inactive);
                soundoff.setPNG(activity, R.drawable.button_off_active);
                break;
            case MUSIC_ON:
                pref_editor.putBoolean("music_on", true);
                pref_editor.commit();
                // Music starts or stops right away, whereas the sound flag is only stored here.
                activity.getMusic().startMusic();
                musicon.setPNG(activity, R.drawable.button_on_active);
                musicoff.setPNG(activity, R.drawable.button_off_inactive);
                break;
            case MUSIC_OFF:
                pref_editor.putBoolean("music_on", false);
                pref_editor.commit();
                activity.getMusic().stopMusic();
                musicon.setPNG(activity, R.drawable.button_on_inactive);
                musicoff.setPNG(activity, R.drawable.button_off_active);
                break;
            case BACK:
                if (back.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                    long draw_time = System.currentTimeMillis() - start_time;
                    optionsOut(draw_time);
                    option_selected = false;
                } else {
                    back.setPNG(activity, R.drawable.options_button_back);
                }
                break;
            }
            // Cleared after every release so the next gesture starts with no selection.
            select_option = MenuOption.NONE;
            break;
        // Leaving the pressed button cancels the selection and restores its image. Toggles have no
        // pressed image, so for them only the selection is cleared.
        case MotionEvent.ACTION_MOVE:
            x = event.getX();
            y = event.getY();
            switch (select_option) {
            case PLAY:
                if (!play.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                    play.setPNG(activity, R.drawable.opening_button_play);
                    select_option = MenuOption.NONE;
                }
                break;
            case OPTIONS:
                if (!options.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                    options.setPNG(activity, R.drawable.opening_button_options);
                    select_option = MenuOption.NONE;
                }
                break;
            case ARMORY:
                if (!armory.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                    armory.setPNG(activity, R.drawable.opening_button_shop);
                    select_option = MenuOption.NONE;
                }
                break;
            case ENDLESS:
                if (!endless.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                    endless.setPNG(activity, R.drawable.opening_button_profiles);
                    select_option = MenuOption.NONE;
                }
                break;
            case SOUND_ON:
                if (!soundon.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                    select_option = MenuOption.NONE;
                }
                break;
            case SOUND_OFF:
                if (!soundoff.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                    select_option = MenuOption.NONE;
                }
                break;
            case MUSIC_ON:
                if (!musicon.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                    select_option = MenuOption.NONE;
                }
                break;
            case MUSIC_OFF:
                if (!musicoff.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                    select_option = MenuOption.NONE;
                }
                break;
            case BACK:
                if (!back.inRange(x/(float)getWidth(), y/(float)getHeight())) {
                    back.setPNG(activity, R.drawable.options_button_back);
                    select_option = MenuOption.NONE;
                }
                break;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture drops its selection, and a pressed button gets its normal image.
            if (select_option == MenuOption.PLAY) play.setPNG(activity, R.drawable.opening_button_play);
            else if (select_option == MenuOption.OPTIONS) options.setPNG(activity, R.drawable.opening_button_options);
            else if (select_option == MenuOption.ARMORY) armory.setPNG(activity, R.drawable.opening_button_shop);
            else if (select_option == MenuOption.ENDLESS) endless.setPNG(activity, R.drawable.opening_button_profiles);
            else if (select_option == MenuOption.BACK) back.setPNG(activity, R.drawable.options_button_back);
            // Cleared for every selection, including toggles, which have no pressed image to
            // restore.
            select_option = MenuOption.NONE;
            break;
        }
        return handled;
    }
}
