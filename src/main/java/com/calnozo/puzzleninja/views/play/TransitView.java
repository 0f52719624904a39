/*
 * Draws the transient layer over the puzzle: icons for live matches, shrinking tiles, particle
 * bursts and multiplier badges for finished matches, and, while the game is paused, an animated
 * options menu. onDraw reads the game clock, refreshes the transit model and draws from its match
 * lists. It then reschedules itself through the overridden postInvalidateDelayed while transit or
 * menu animation continues, and a stack of pending redraw times stops repeated requests from
 * piling up. The menu elements are built on the first paused frame and released when the game
 * leaves pause, and touch handling works only while they exist. destroy and onDraw share the
 * indraw and isdestroy flags so that bitmaps are not recycled during a draw.
 */
package com.calnozo.puzzleninja.views.play;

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
import com.calnozo.puzzleninja.animated.AnimatedScrollBox;
import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.images.SkeletonSheet;
import com.calnozo.puzzleninja.match.MatchModel;
import com.calnozo.puzzleninja.position.Vector;
import com.calnozo.puzzleninja.tiles.TileModel;
import com.calnozo.puzzleninja.transit.TransitModel;

import java.util.Stack;

public class TransitView extends View {
    /**
     * Reference design size; menu rows are placed as design pixels over WIDTH, for example 960 /
     * 1536 for the sound row.
     */
    public static final int WIDTH = 1536;
    public static final int HEIGHT = 2048;
    /**
     * Above 255 on purpose: the badge alpha 330 * (1100 - t) / 1100 is clamped to 255, so the
     * badge stays opaque for its first 250 ms and then fades to zero at X_TIME.
     */
    public static final int START_ALPHA = 330;
    /**
     * Milliseconds over which a finished match's tiles shrink from full size to nothing.
     */
    public static final long BLOWUP_TIME = 200;
    /**
     * Milliseconds the particle burst is drawn; its alpha holds at 255 for the first half, then
     * fades out.
     */
    public static final long PARTICLE_TIME = 400;
    /**
     * Lifetime of the multiplier badge, and also the divisor for particle animation progress, so
     * particles stop near 400 / 1100 of the animation.
     */
    public static final long X_TIME = 1100;
    /**
     * NONE means no menu element is currently pressed; any other value is held from touch down
     * until touch up or until the finger leaves it.
     */
    public enum MenuOption {RETRY, RESUME, HOME, MUSIC_ON, MUSIC_OFF, SOUND_ON, SOUND_OFF, NONE};
    private boolean options_loaded = false;
    private MenuOption select_option = MenuOption.NONE;
    // Pending invalidate requests; the top is used to skip redundant redraw posts
    private Stack<Long> invalidate_times = new Stack<Long>();
    /**
     * True while onDraw is running; destroy checks it before recycling bitmaps.
     */
    private boolean indraw = false;
    /**
     * Set by destroy; a draw in progress finishes and then calls destroy again to do the
     * recycling.
     */
    private boolean isdestroy = false;
    private MainActivity activity;
    private GameModel game;
    private TransitModel transit;
    private PuzzleView puzzleview;
    private Rect bmrect;
    private Bitmap[] matchbmp;
    private Bitmap[] xbmp;
    private Paint epaint;
    private SkeletonSheet particles;
    private AnimatedScrollBox asb;
    private AnimatedElement soundoff;
    private AnimatedElement soundon;
    private AnimatedElement musicoff;
    private AnimatedElement musicon;
    private AnimatedElement soundtext;
    private AnimatedElement musictext;
    private AnimatedElement soundicon;
    private AnimatedElement musicicon;
    private AnimatedElement retry;
    private AnimatedElement resume;
    private AnimatedElement home;
    private AnimatedElement head;
    private SharedPreferences shared_pref;
    private SharedPreferences.Editor pref_editor;
    /**
     * Game time of the current frame; it is also the base that postInvalidateDelayed adds its
     * delay to.
     */
    long draw_time;
    /**
     * draw_time of the previous frame, used to fit the next redraw into the target frame interval.
     */
    private long last_time;


    /**
     * Registers with the game, caches its transit model and puzzle view, and loads the six match
     * icons, the four multiplier badges and the particle sheet used by onDraw.
     */
    public TransitView(MainActivity context, GameModel game) {
        super(context);
        this.activity = context;
        this.game = game;
        this.game.registerView(this);
        transit = game.getTransit();
        puzzleview = game.getPuzzleView();
        last_time = 0;
        // Indexed by match type ordinal
        matchbmp = new Bitmap[6];
        matchbmp[0] = BitmapFactory.decodeResource(getResources(), R.drawable.matchicon_sword, MainActivity.bfo);
        matchbmp[1] = BitmapFactory.decodeResource(getResources(), R.drawable.matchicon_shield, MainActivity.bfo);
        matchbmp[2] = BitmapFactory.decodeResource(getResources(), R.drawable.match_shuriken, MainActivity.bfo);
        matchbmp[3] = BitmapFactory.decodeResource(getResources(), R.drawable.matchicon_time, MainActivity.bfo);
        matchbmp[4] = BitmapFactory.decodeResource(getResources(), R.drawable.matchicon_health, MainActivity.bfo);
        matchbmp[5] = BitmapFactory.decodeResource(getResources(), R.drawable.match_gold, MainActivity.bfo);
        bmrect = new Rect(0, 0, matchbmp[0].getWidth(), matchbmp[0].getHeight());
        epaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        epaint.setStyle(Paint.Style.FILL);
        // The editor is kept and reused; onTouchEvent commits sound and music toggles through it.
        shared_pref = game.getActivity().getPreferences(Context.MODE_PRIVATE);
        pref_editor = shared_pref.edit();
        // Indexed by multiplier: 2, 4, 8 and 16 map to slots 0 to 3 in the badge switch of onDraw.
        xbmp = new Bitmap[4];
        xbmp[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.x2, MainActivity.bfo);
        xbmp[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.x4, MainActivity.bfo);
        xbmp[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.x8, MainActivity.bfo);
        xbmp[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.x16, MainActivity.bfo);
        // Only the "motion" animation of this sheet is used, once per tile of a finished match.
        particles = new SkeletonSheet(activity, "match_particles", R.drawable.particles_packed_sprite, R.drawable.particles_packed_plist,
                new String[] {"motion"}, new String[] {"particle1", "particle2", "particle3", "particle4", "particle5", "particle6",
                "particle7", "particle8"}, -750, -760, 0.5f);
    }


    /**
     * If no draw is running, all bitmaps, the menu elements (when loaded) and the particle sheet
     * are recycled now; otherwise it only sleeps, and onDraw calls destroy again after clearing
     * indraw.
     */
    public void destroy() {
        isdestroy = true;
        // While drawing, resources are released at the end of onDraw instead
        if (!indraw) {
            for (Bitmap b : xbmp) {
                b.recycle();
            }
            for (Bitmap b : matchbmp) {
                b.recycle();
            }
            // Menu elements are null unless loaded, so unloading them otherwise would fail.
            if (options_loaded) {
                unloadOptions();
            }
            particles.recycle();
        } else {
            try {
                Thread.sleep(200);
            } catch (Exception e) { }
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is touched once the game itself is gone.
        if (game.isDestroyed())
            return;
        // Marked before checking isdestroy, so a destroy arriving from here on defers recycling
        // instead of freeing bitmaps this frame uses.
        indraw = true;
        if (isdestroy) {
            return;
        }
        super.onDraw(canvas);
        boolean animating = false;
        Paint paint = game.getPaint();
        // All action times below are measured against this one clock reading, and transit is
        // refreshed to it first.
        draw_time = game.getTime();
        transit.refresh(draw_time);
        int puzzle_size = puzzleview.getPuzzleSize();
        int puzzle_top = puzzleview.getPuzzleTop();
        int puzzle_left = puzzleview.getPuzzleLeft();
        // Half of one tile's on-screen width: a 1200 px puzzle with 8 rows gives (int)150 / 2 =
        // 75, the half-extent of a shrinking tile.
        int tilesz = (int)((puzzle_size*1./game.getPuzzle().getRows())) / 2;
        for (MatchModel mm : transit.getMatches()) {
            canvas.save();
            // Match positions are fractions of puzzle_size, offset by the puzzle view's top and
            // the puzzle's own top.
            canvas.translate(puzzle_left + puzzle_size * mm.getPosition().x,
                    puzzleview.getTop() + puzzle_top + puzzle_size * mm.getPosition().y);
            // Scales the icon to about 13% of the view width, whatever the bitmap's pixel size; a
            // 1080 px view gives an icon about 141 px wide.
            canvas.scale(0.13020833f * getWidth() / matchbmp[0].getWidth(),
                    0.13020833f * getWidth() / matchbmp[0].getWidth());
            // While play is live and the hero alive, the anti-aliased filtering paint is used;
            // otherwise the game's shared paint, with whatever settings it holds.
            if (game.isRunning() && game.getBattle().getHero().isAlive())
                canvas.drawBitmap(matchbmp[mm.getType().ordinal()], -matchbmp[0].getWidth() / 2, -matchbmp[0].getHeight() / 2, epaint);
            else
                canvas.drawBitmap(matchbmp[mm.getType().ordinal()], -matchbmp[0].getWidth() / 2, -matchbmp[0].getHeight() / 2, paint);
            canvas.restore();
        }
        // Each finished match runs up to three timed effects, keyed on milliseconds since its
        // action.
        for (MatchModel mm : transit.getDead()) {
            long atime = mm.getActionTime(draw_time);
            if (atime < BLOWUP_TIME) {
                // Integer division before the float conversion: at atime 50 with tilesz 75, 75 *
                // 150 / 200 gives 56, not 56.25.
                float drawsz = tilesz * (BLOWUP_TIME - atime) / BLOWUP_TIME;
                for (TileModel tm : mm) {
                    Vector p = tm.getPosition();
                    // The destination rectangle is a square of side 2 * drawsz centred on the
                    // tile, so the tile shrinks towards its centre.
                    canvas.drawBitmap(game.getImageContainer().getTile(mm.getType().ordinal()), game.getImageContainer().getTileRect(),
                            new Rect((int)(puzzle_left + puzzle_size * p.x - drawsz),
                                    (int)(puzzleview.getTop() + puzzle_top + puzzle_size * p.y - drawsz),
                                    (int)(puzzle_left + puzzle_size * p.x + drawsz),
                                    (int)(puzzleview.getTop() + puzzle_top + puzzle_size * p.y + drawsz)), paint);
                }
            }
            // Particles are skipped entirely once the game stops running or the hero dies.
            if (atime < PARTICLE_TIME && game.isRunning() && game.getBattle().getHero().isAlive()) {
                for (TileModel tm : mm) {
                    canvas.save();
                    canvas.translate(puzzle_left + puzzle_size * tm.getPosition().x,
                            puzzleview.getTop() + puzzle_top + puzzle_size * tm.getPosition().y);
                    // The scale is capped at 0.8, so on wide views the particles stop growing with
                    // the view.
                    canvas.scale(Math.min(0.8f, 0.13020833f * getWidth() / matchbmp[0].getWidth()),
                            Math.min(0.8f, 0.13020833f * getWidth() / matchbmp[0].getWidth()));
                    // Tinted by tile type; filter and alpha are reset right after, because epaint
                    // is shared with the icons and badges.
                    epaint.setColorFilter(TileModel.tint_colors[tm.getType().ordinal()]);
                    // Twice the linear fade, clamped: at atime 300, 510 * 100 / 400 = 127.
                    epaint.setAlpha(Math.min(255, (int)(510 * (PARTICLE_TIME - atime) / PARTICLE_TIME)));
                    particles.getAnimation("motion").getFrame(atime / (float)(X_TIME)).render(canvas, epaint);
                    epaint.setAlpha(255);
                    epaint.setColorFilter(null);
                    canvas.restore();
                }
            }
            // Badges appear only for quantities of 2 or more; 2, 4 and 8 get their own image and
            // any other value, such as 3 or 16, uses the x16 badge.
            if (mm.getQuantity() >= 2 && atime < X_TIME) {
                Bitmap bmp;
                switch(mm.getQuantity()) {
                    case 2:
                        bmp = xbmp[0];
                        break;
                    case 4:
                        bmp = xbmp[1];
                        break;
                    case 8:
                        bmp = xbmp[2];
                        break;
                    default:
                        bmp = xbmp[3];
                        break;
                }
                canvas.save();
                // The badge sits at the match's start position, not at its tiles.
                canvas.translate(puzzle_left + puzzle_size * mm.getStart().x,
                        puzzleview.getTop() + puzzle_top + puzzle_size * mm.getStart().y);
                // Scaled so the badge spans 17% of the view width.
                canvas.scale(0.17f * getWidth() / xbmp[0].getWidth(), 0.17f * getWidth() / xbmp[0].getWidth());
                epaint.setColorFilter(TileModel.orb_colors[mm.getType().ordinal()]);
                // At atime 550, 330 * 550 / 1100 = 165; before 250 ms the product exceeds 255 and
                // is clamped.
                epaint.setAlpha((int)(Math.min(255, START_ALPHA * (X_TIME - mm.getActionTime(draw_time)) / X_TIME)));
                if (game.isRunning() && game.getBattle().getHero().isAlive())
                    canvas.drawBitmap(bmp, -bmp.getWidth() / 2, -bmp.getHeight() / 2, epaint);
                else
                    canvas.drawBitmap(bmp, -bmp.getWidth() / 2, -bmp.getHeight() / 2, paint);
                epaint.setAlpha(255);
                canvas.restore();
            }
        }
        // The badge's colour filter stays on epaint until here, so it is cleared before the menu
        // draws with the same paint.
        epaint.setColorFilter(null);
        // The pause menu is drawn in both paused states.
        if (game.getState() == GameModel.State.PAUSED || game.getState() == GameModel.State.FROZEN_PAUSE) {
            canvas.save();
            // Sets a menu coordinate space from the view width and the icon width: a 1080 px view
            // with a 200 px icon gives 1080 * 100 / 1536 / 200 * 4 / 3 = 0.46875, so the menu is
            // laid out as 2304 units wide.
            float scale = getWidth() * 100.0f / WIDTH / matchbmp[0].getWidth() * 4.0f / 3.0f;
            float width = getWidth() / scale;
            float height = getHeight() / scale;
            float aspect = width / height;
            // Menu animations run on wall-clock time, not on draw_time.
            long real_time = System.currentTimeMillis();
            // Built only on the first paused frame, so the aspect and size used for layout stay
            // fixed until the menu is unloaded.
            if (!options_loaded) {
                loadOptions(aspect, width, height, real_time);
            }
            canvas.scale(scale, scale);
            for (AnimatedElement ae : new AnimatedElement[] { asb, soundon, soundoff, musicon, musicoff, soundtext, musictext,
                    soundicon, musicicon, retry, resume, home, head }) {
                // render returns false while an element is still moving; any such element keeps
                // the redraw loop going.
                if (!ae.render(canvas, epaint, real_time))
                    animating = true;
            }
            canvas.restore();
        }
        else if (options_loaded) {
            unloadOptions();
        }
        // Drops pending redraw times that have fired before deciding whether to schedule another.
        clearOldInvalidateTimes();
        if (transit.inTransit() || animating) {
            // Aims for one frame per target interval: at 60 fps the interval is 16 ms, so
            // last_time 1000 and draw_time 1010 give a 6 ms delay; a negative result is clamped to
            // 0.
            postInvalidateDelayed(Math.max(0, last_time - draw_time + 1000 / game.getTargetHighFPS()));
        }
        last_time = draw_time;
        indraw = false;
        // Finishes a destroy that was deferred while this frame was drawing.
        if (isdestroy)
            destroy();
    }


    /**
     * A Long.MAX_VALUE sentinel keeps the stack from emptying, since neither loop test can pop it.
     * Entries due within 15 ms of now are treated as fired; while the game is not running,
     * anything due within 10 s is dropped.
     */
    private void clearOldInvalidateTimes() {
        if (invalidate_times.size() == 0)
            invalidate_times.push(Long.MAX_VALUE);
        while (invalidate_times.peek() < draw_time + 15L ||
                (!game.isRunning() && invalidate_times.peek() < draw_time + 10000L))
            invalidate_times.pop();
        // Re-reads the clock, so a redraw scheduled after this is based on the time after drawing.
        draw_time = game.getTime();
    }


    /**
     * Posts a redraw only if it would come earlier than the earliest one pending. Entries are
     * pushed only when smaller than the top, so the top is always the earliest. With a top of 1020
     * and draw_time 1000, a 16 ms delay posts and pushes 1016, while a 30 ms delay is dropped
     * because the 1020 redraw already covers it.
     */
    @Override
    public void postInvalidateDelayed(long delay) {
        if (invalidate_times.size() == 0)
            invalidate_times.push(Long.MAX_VALUE);
        if (delay + draw_time < invalidate_times.peek()) {
            super.postInvalidateDelayed(delay);
            // When the game is not running the post still happens but is not recorded, so later
            // requests are not suppressed by it.
            if (game.isRunning())
                invalidate_times.push(delay + draw_time);
        }
    }


    /**
     * Recycles and nulls each toggle, label, icon and button element, then clears options_loaded
     * so the next paused frame rebuilds them.
     */
    private void unloadOptions() {
        soundoff.recycle();
        soundon.recycle();
        musicoff.recycle();
        musicon.recycle();
        soundtext.recycle();
        musictext.recycle();
        soundicon.recycle();
        musicicon.recycle();
        retry.recycle();
        resume.recycle();
        home.recycle();
        head.recycle();
        soundoff = null;
        soundon = null;
        musicoff = null;
        musicon = null;
        soundtext = null;
        musictext = null;
        soundicon = null;
        musicicon = null;
        retry = null;
        resume = null;
        home = null;
        head = null;
        System.gc();
        options_loaded = false;
    }


    /**
     * x is a fraction of the width and y is a design pixel row scaled by aspect over WIDTH. Rows
     * are 704 for the head, 960 for sound, 1156 for music and 1406 for the buttons, and every
     * element flies in from the left starting at time.
     */
    private void loadOptions(float aspect, float width, float height, long time) {
        asb = new AnimatedScrollBox(0.5f, 0.7f * aspect, width, height, AnimatedElement.Animation.FLY_LEFT, time);
        // A missing preference counts as on, matching the defaults read in onTouchEvent.
        if (shared_pref.getBoolean("sound_on", true)) {
            soundoff = new AnimatedElement(getContext(), R.drawable.button_off_inactive, 0.7363281f,
                    960.0f * aspect / WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, time);
            soundon = new AnimatedElement(getContext(), R.drawable.button_on_active, 0.59244794f, 960.0f * aspect / WIDTH,
                    width, height, AnimatedElement.Animation.FLY_LEFT, time);
        } else {
            soundoff = new AnimatedElement(getContext(), R.drawable.button_off_active, 0.7363281f,
                    960.0f * aspect / WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, time);
            soundon = new AnimatedElement(getContext(), R.drawable.button_on_inactive, 0.59244794f, 960.0f * aspect / WIDTH,
                    width, height, AnimatedElement.Animation.FLY_LEFT, time);
        }
        if (shared_pref.getBoolean("music_on", true)) {
            musicoff = new AnimatedElement(getContext(), R.drawable.button_off_inactive, 0.7363281f,
                    1156.0f * aspect / WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, time);
            musicon = new AnimatedElement(getContext(), R.drawable.button_on_active, 0.59244794f,
                    1156.0f * aspect / WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, time);
        } else {
            musicoff = new AnimatedElement(getContext(), R.drawable.button_off_active, 0.7363281f,
                    1156.0f * aspect / WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, time);
            musicon = new AnimatedElement(getContext(), R.drawable.button_on_inactive, 0.59244794f,
                    1156.0f * aspect / WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, time);
        }
        soundtext = new AnimatedElement(getContext(), R.drawable.text_sound, 0.39257812f, 960.0f * aspect / WIDTH,
                width, height, AnimatedElement.Animation.FLY_LEFT, time);
        musictext = new AnimatedElement(getContext(), R.drawable.text_music, 0.39257812f, 1156.0f * aspect / WIDTH,
                width, height, AnimatedElement.Animation.FLY_LEFT, time);
        soundicon = new AnimatedElement(getContext(), R.drawable.icon_sound, 0.23372395f, 960.0f * aspect / WIDTH,
                width, height, AnimatedElement.Animation.FLY_LEFT, time);
        musicicon = new AnimatedElement(getContext(), R.drawable.icon_music, 0.23372395f, 1156.0f * aspect / WIDTH,
                width, height, AnimatedElement.Animation.FLY_LEFT, time);
        retry = new AnimatedElement(getContext(), R.drawable.defeat_button_retry, 0.2220052f, 1406.0f * aspect / WIDTH,
                width, height, AnimatedElement.Animation.FLY_LEFT, time);
        resume = new AnimatedElement(getContext(), R.drawable.pause_button_resume, 0.50065106f, 1406.0f * aspect / WIDTH,
                width, height, AnimatedElement.Animation.FLY_LEFT, time);
        home = new AnimatedElement(getContext(), R.drawable.victory_button_home, 0.78125f, 1406.0f * aspect / WIDTH,
                width, height, AnimatedElement.Animation.FLY_LEFT, time);
        head = new AnimatedElement(getContext(), R.drawable.load_ninjahead, 0.5f, 704.0f * aspect / WIDTH,
                width, height, AnimatedElement.Animation.FLY_LEFT, time);
        options_loaded = true;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size offered in each spec, whatever the measure mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int pwidth = MeasureSpec.getSize(widthMeasureSpec);
        int pheight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(pwidth, pheight);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = false;
        // With no menu loaded nothing is consumed, so touches fall through to other views.
        if (options_loaded) {
            int action = event.getActionMasked();
            // Redraws on every event so pressed and released button images appear at once.
            invalidate();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Hit tests use coordinates as fractions of the view size. Each break leaves
                    // the for loop, not the switch. A toggle is selected only if pressing it would
                    // change the stored setting, so tapping the option already chosen selects
                    // nothing.
                    for (AnimatedElement ae : new AnimatedElement[] { soundoff, soundon, musicoff, musicon, retry, resume, home }) {
                        if (ae.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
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
                            } else if (ae == retry) {
                                // Action buttons switch to their pressed image at once; toggles
                                // change image only on release.
                                ae.setPNG(game.getActivity(), R.drawable.defeat_button_retry_click);
                                select_option = MenuOption.RETRY;
                                break;
                            } else if (ae == resume) {
                                ae.setPNG(game.getActivity(), R.drawable.pause_button_resume_click);
                                select_option = MenuOption.RESUME;
                                break;
                            } else if (ae == home) {
                                ae.setPNG(game.getActivity(), R.drawable.victory_button_home_click);
                                select_option = MenuOption.HOME;
                                break;
                            }
                        }
                    }
                    // The click sound plays only if some element was selected.
                    if (select_option != MenuOption.NONE)
                        activity.getMusic().buttonClick();
                    consume = true;
                    break;
                // Dragging off the selected element cancels it and restores any pressed image, so
                // a later release does nothing.
                case MotionEvent.ACTION_MOVE:
                    switch(select_option) {
                        case RETRY:
                            if (!retry.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
                                retry.setPNG(game.getActivity(), R.drawable.defeat_button_retry);
                                select_option = MenuOption.NONE;
                            }
                            break;
                        case RESUME:
                            if (!resume.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
                                resume.setPNG(game.getActivity(), R.drawable.pause_button_resume);
                                select_option = MenuOption.NONE;
                            }
                            break;
                        case HOME:
                            if (!home.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
                                home.setPNG(game.getActivity(), R.drawable.victory_button_home);
                                select_option = MenuOption.NONE;
                            }
                            break;
                        case MUSIC_ON:
                            if (!musicon.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                                select_option = MenuOption.NONE;
                            break;
                        case MUSIC_OFF:
                            if (!musicoff.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                                select_option = MenuOption.NONE;
                            break;
                        case SOUND_ON:
                            if (!soundon.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                                select_option = MenuOption.NONE;
                            break;
                        case SOUND_OFF:
                            if (!soundoff.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                                select_option = MenuOption.NONE;
                            break;
                    }
                    consume = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // Action buttons fire only if the finger is still inside on release; toggles
                    // are not retested here, because a move outside would already have cancelled
                    // them.
                    switch (select_option) {
                        case RETRY:
                            if (retry.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
                                game.getActivity().restartGame(game.getLevel());
                            } else {
                                retry.setPNG(game.getActivity(), R.drawable.defeat_button_retry);
                            }
                            break;
                        case RESUME:
                            if (resume.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
                                game.resume();
                            } else {
                                resume.setPNG(game.getActivity(), R.drawable.pause_button_resume);
                            }
                            break;
                        case HOME:
                            if (home.inRange(event.getX() / getWidth(), event.getY() / getHeight())) {
                                game.getActivity().openMainMenu();
                            } else {
                                home.setPNG(game.getActivity(), R.drawable.victory_button_home);
                            }
                            break;
                        case MUSIC_ON:
                            // commit writes synchronously, and both images of the pair are swapped
                            // so the new state shows at once.
                            pref_editor.putBoolean("music_on", true);
                            pref_editor.commit();
                            musicon.setPNG(game.getActivity(), R.drawable.button_on_active);
                            musicoff.setPNG(game.getActivity(), R.drawable.button_off_inactive);
                            break;
                        case MUSIC_OFF:
                            pref_editor.putBoolean("music_on", false);
                            pref_editor.commit();
                            musicon.setPNG(game.getActivity(), R.drawable.button_on_inactive);
                            musicoff.setPNG(game.getActivity(), R.drawable.button_off_active);
                            break;
                        case SOUND_ON:
                            pref_editor.putBoolean("sound_on", true);
                            pref_editor.commit();
                            soundon.setPNG(game.getActivity(), R.drawable.button_on_active);
                            soundoff.setPNG(game.getActivity(), R.drawable.button_off_inactive);
                            break;
                        case SOUND_OFF:
                            pref_editor.putBoolean("sound_on", false);
                            pref_editor.commit();
                            soundon.setPNG(game.getActivity(), R.drawable.button_on_inactive);
                            soundoff.setPNG(game.getActivity(), R.drawable.button_off_active);
                            break;
                    }
                    // Every release clears the selection, whether or not anything fired.
                    select_option = MenuOption.NONE;
                    break;
                // Other actions, such as cancel or extra pointers, are consumed without changing
                // the selection.
                default:
                    consume = true;
                    break;
            }
        }
        return consume;
    }
}
