/*
 * Shows a token shop screen laid out on a 1536 by 2048 design grid: the stored token balance with
 * a counting animation, four purchase buttons with prices drawn from digit sprites, a Facebook
 * like-reward button, and a confirmation overlay. onDraw builds the button elements on the first
 * frame, renders everything and schedules the next frame. onTouchEvent records the element pressed
 * on DOWN, drops it on MOVE if the finger leaves, and acts on UP. A buy goes from the overlay
 * through sendBuyOrder to activity.buyTokens. The balance is read from a per-profile
 * SharedPreferences key that likecallback also writes. A destroy request that arrives mid-frame is
 * finished at the end of onDraw, using the indraw and isdestroy flags.
 */
package com.calnozo.puzzleninja.views.tokens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.animated.AnimatedElement;
import com.calnozo.puzzleninja.views.menu.MapView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class PurchaseView extends View {
    /**
     * Design-grid size. A design y offset becomes a fraction of view height as base + px * aspect
     * / WIDTH, and a design x offset becomes background pixels as px * background width / WIDTH.
     */
    public static final int WIDTH = 1536;
    public static final int HEIGHT = 2048;
    public static final String SKU_1 = "";
    public static final String SKU_2 = "";
    public static final String SKU_3 = "";
    public static final String SKU_4 = "";
    /**
     * Token counts, index-aligned with prices, the SKU constants and buy_1..buy_4; sendBuyOrder
     * turns an amount back into this index.
     */
    public static final int[] amounts = {2500, 10000, 50000, 200000};
    /**
     * Price texts shown on the buttons, read on every frame: onDraw drops characters before the
     * first digit, parses the rest as a float and rounds it times 100 to cents.
     */
    public static String[] prices = { "", "", "", "" };

    private Bitmap background;
    private Bitmap digits;
    /**
     * Ten equal slices of the digits strip, slice t spanning t/10 to (t+1)/10 of its width.
     * digitrect[0] also serves as the destination rectangle, so every glyph lands at the current
     * canvas origin.
     */
    private Rect[] digitrect;
    private Bitmap youhave;
    private Bitmap token;
    private Paint paint;
    /**
     * Digit slices of the displayed balance, least significant first; onDraw walks the list
     * backwards to draw the number left to right.
     */
    private List<Rect> goldrect;
    private Bitmap cursign;
    private Bitmap curdot;
    private AnimatedElement buy_1;
    private AnimatedElement buy_2;
    private AnimatedElement buy_3;
    private AnimatedElement buy_4;
    private AnimatedElement back;
    private AnimatedElement free;
    private SharedPreferences shared_pref;
    private SharedPreferences.Editor pref_editor;
    private int gold;
    /**
     * Draw time at which the current count-up started. At -1000 the first frame is already past
     * it, so the balance counts up from last_gold (0) on entry.
     */
    private long gold_update_time = -1000L;
    private long start_time;

    /**
     * A balance change is counted out linearly over this many milliseconds.
     */
    public static final long GOLD_TIME = 500; //0.5 second animation for refilling
    /**
     * How long destroy sleeps when it is called while a frame is being drawn.
     */
    public static final long ANIMATE_DELAY = 200;

    private MainActivity activity;
    private boolean loaded = false;

    public enum MenuOption
    {
        BACK, GET_FREE, BUY_1, BUY_2, BUY_3, BUY_4, NONE, CONF_OK, CONF_BACK
    }

    /**
     * Element pressed on ACTION_DOWN. It returns to NONE when the finger slides off that element
     * and after every ACTION_UP.
     */
    private MenuOption select_option = MenuOption.NONE;

    /**
     * gold_done becomes true once the displayed count reaches gold; last_gold is where the next
     * count-up starts.
     */
    private boolean gold_done = false;
    private boolean recent_purchase = false;
    private int last_gold = 0;

    /**
     * Gates the like-reward button. While it is false, the button is sent out with animateOut and
     * presses on it are not turned into GET_FREE.
     */
    private boolean isfblike = false;

    /**
     * Tokens that purchaseSuccess credits; reset to 0 after success and after error.
     */
    private int target_purchase = 0;

    private AnimatedElement scroll;
    /**
     * True while scroll, ok, cancel and conftext exist; while true, touches only reach ok and
     * cancel, and onDraw draws the overlay.
     */
    private boolean confirm_loaded = false;
    private AnimatedElement ok;
    private AnimatedElement cancel;
    private AnimatedElement conftext;
    /**
     * Amount and price text of the chosen package, set on ACTION_UP just before loadConfirm and
     * read by onDraw and initPurchase.
     */
    private int confirmamount;
    private String confirmprice;

    /**
     * indraw marks a frame in progress; isdestroy makes onDraw return at once and finish
     * destruction after the current frame.
     */
    private boolean indraw = false;
    private boolean isdestroy = false;

    /**
     * Decodes the fixed bitmaps, reads the current profile's balance and logs a load_purchase
     * event with sequence, elapsed seconds, the max level for the profile and hero, and gold.
     */
    public PurchaseView(MainActivity context)
    {
        super(context);
        activity = context;
        start_time = System.currentTimeMillis();
        background = BitmapFactory.decodeResource(context.getResources(),R.drawable.openingscreen_background, MainActivity.bfo);
        digits = BitmapFactory.decodeResource(context.getResources(),R.drawable.bradywhite_digits, MainActivity.bfo);
        youhave = BitmapFactory.decodeResource(context.getResources(),R.drawable.youhave, MainActivity.bfo);
        token = BitmapFactory.decodeResource(context.getResources(),R.drawable.ninjatoken_indicator, MainActivity.bfo);
        digitrect = new Rect[10];
        // Cuts the digits strip into ten glyph rectangles; integer division keeps the slices
        // contiguous even when the width is not a multiple of 10.
        for (int t = 0; t < 10; t++)
            digitrect[t] = new Rect(digits.getWidth() * t / 10, 0, digits.getWidth() * (t+1) / 10, digits.getHeight());
        cursign = BitmapFactory.decodeResource(context.getResources(),R.drawable.currency_dollar, MainActivity.bfo);
        curdot = BitmapFactory.decodeResource(context.getResources(),R.drawable.dot_white, MainActivity.bfo);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
        pref_editor = shared_pref.edit();
        // Balance key is "player_gold_P" plus the profile name; onDraw and likecallback build the
        // same key, so all three see one stored value.
        gold = shared_pref.getInt("player_gold_P" + shared_pref.getString("current_profile", "default"), 0);
        goldrect = new LinkedList<Rect>();

        final String profile = shared_pref.getString("current_profile", "default");
        final int hero = shared_pref.getInt("current_hero_P" + profile, 1);

        Map<String, String> flurry_params = new HashMap<String, String>();
        flurry_params.put("seq", String.valueOf(shared_pref.getInt("flurry_seq", 0)));
        // Milliseconds since the stored flurry_time, divided by 1000 to report whole seconds.
        flurry_params.put("time", String.valueOf((System.currentTimeMillis() - shared_pref.getLong("flurry_time", 0L)) / 1000L));
        flurry_params.put("maxlevel", String.valueOf(shared_pref.getInt("max_level_P" + profile + "_H" + hero, 0)));
        flurry_params.put("gold", String.valueOf(shared_pref.getInt("player_gold_P" + profile, 0)));
        FlurryAgent.logEvent("load_purchase", flurry_params);
    }

    /**
     * Releases bitmaps unless a frame is in progress. In that case it only sleeps, and the
     * isdestroy check at the end of onDraw calls destroy again once indraw is false.
     */
    public void destroy()
    {
        isdestroy = true;
        if (!indraw)
        {
            AnimatedElement[] aelist = {buy_1, buy_2, buy_3, buy_4, free, back};
            // The elements exist only once the first frame has loaded them.
            if (loaded)
                for (AnimatedElement ae : aelist)
                    ae.recycle();
            // The fixed bitmaps are decoded in the constructor, so they exist whether or not the
            // first frame ran.
            Bitmap[] blist = {background, digits, youhave, token};
            for (Bitmap b : blist)
                b.recycle();
            // Nulled after recycling so recycled elements are not reused.
            buy_1 = null;
            buy_2 = null;
            buy_3 = null;
            buy_4 = null;
            free = null;
            back = null;
        }
        else
        {
            try {
                Thread.sleep(ANIMATE_DELAY);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Places the overlay around the vertical centre (0.5) without the base offset, so it stays
     * centred on any screen height. All four elements start FLY_LEFT at the current draw time so
     * they animate in together, with ok at x 0.75 and cancel at x 0.25.
     */
    private void loadConfirm(float aspect, float width, float height)
    {
        long time = System.currentTimeMillis() - start_time;
        scroll = new AnimatedElement(activity, R.drawable.openingscreen_menuscroll, 0.5f,
                                     0.5f - 50f * aspect / WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, time);
        ok = new AnimatedElement(activity, R.drawable.button_bigok, 0.75f,
                                       0.5f + 273f * aspect / WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, time);
        cancel = new AnimatedElement(activity, R.drawable.options_button_back, 0.25f,
                0.5f + 273f * aspect / WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, time);
        conftext = new AnimatedElement(activity, R.drawable.text_buytokens_confirm, 0.5f,
                0.5f - 129f * aspect / WIDTH, width, height, AnimatedElement.Animation.FLY_LEFT, time);

        confirm_loaded = true;
    }

    private void unloadConfirm()
    {
        // Cleared before recycling so onDraw and onTouchEvent stop using the overlay elements.
        confirm_loaded = false;
        AnimatedElement[] list = {scroll, ok, cancel, conftext};
        for (AnimatedElement ae : list)
            ae.recycle();
    }

    /**
     * Returns true when a back action was taken up by closing the overlay; false leaves it to the
     * caller.
     */
    public boolean goBack()
    {
        if (confirm_loaded)
        {
            unloadConfirm();
            return true;
        }
        return false;
    }

    private void loadResources(float aspect, float width, float height)
    {
        // Vertical slack left after the design grid fills the width, split evenly so the grid is
        // centred. Example: width 1536 and scaled height 2304 give aspect 0.667, y_space 0.111 and
        // base 0.056.
        float y_space = 1f - HEIGHT * aspect / WIDTH;
        float base = y_space / 2f;
        // Buttons sit 314 design pixels apart (256, 570, 884, 1198, 1512); AnimatedElement
        // receives their centres as fractions of the screen.
        buy_1 = new AnimatedElement(activity, R.drawable.button_2500, 0.5f, base + 256f * aspect / WIDTH, width, height,
                                    AnimatedElement.Animation.NONE, 0L);
        buy_2 = new AnimatedElement(activity, R.drawable.button_10000, 0.5f, base + 570f * aspect / WIDTH, width, height,
                AnimatedElement.Animation.NONE, 0L);
        buy_3 = new AnimatedElement(activity, R.drawable.button_50000, 0.5f, base + 884f * aspect / WIDTH, width, height,
                AnimatedElement.Animation.NONE, 0L);
        buy_4 = new AnimatedElement(activity, R.drawable.button_200000, 0.5f, base + 1198f * aspect / WIDTH, width, height,
                AnimatedElement.Animation.NONE, 0L);
        free = new AnimatedElement(activity, R.drawable.button_facebook2, 0.5f, base + 1512f * aspect / WIDTH, width, height,
                AnimatedElement.Animation.FLY_RIGHT, 0L);
        // The like button is created with FLY_RIGHT and, when isfblike is false, animated out
        // straight away with a time earlier than any draw time.
        if (!isfblike)
            free.animateOut(-1000L);
        back = new AnimatedElement(activity, R.drawable.options_button_back, 0.5f, base + 1876f * aspect / WIDTH, width, height,
                AnimatedElement.Animation.NONE, 0L);
        // Set last so onDraw builds the elements only once; destroy also checks it before
        // recycling them.
        loaded = true;
    }

    /**
     * When the Facebook login session opens, asks for the like permission and opens the page.
     */
    private Session.StatusCallback logincallback = new Session.StatusCallback()
    {
        @Override
        public void call(Session session, SessionState sessionState, Exception e)
        {
            // Calls in any other session state are ignored, so a failed or cancelled login has no
            // effect.
            if (session.isOpened())
            {
                activity.getFacebook().requestLikePermission();
                activity.getFacebook().openPage();
            }
        }
    };

    public Request.Callback likecallback = new Request.Callback()
    {
        @Override
        public void onCompleted(Response response)
        {
            Log.d("dtwm", "likecb");
            // Treats a "data" payload longer than 10 characters as a confirmed like; a failed
            // request carries no graph object. The fb_liked check grants the 1000-token reward,
            // stored with the flag, at most once.
            if (response != null && response.getGraphObject() != null &&
                response.getGraphObject().getProperty("data").toString().length() > 10 &&
                !shared_pref.getBoolean("fb_liked", false)) {
                String key = "player_gold_P" + shared_pref.getString("current_profile", "default");
                // Adds the reward to the stored balance. confirmBuy then flags recent_purchase,
                // which makes onDraw reload and animate the stored value.
                pref_editor.putInt(key, shared_pref.getInt(key, 0) + 1000);
                pref_editor.putBoolean("fb_liked", true);
                pref_editor.commit();
                FlurryAgent.logEvent("like_fb_success");
                confirmBuy(1000);
                // Hides the like button and clears isfblike, so the reward path cannot be entered
                // again on this screen.
                free.animateOut(-1000L);
                isfblike = false;
            }
        }
    };

    @Override
    public void onDraw(Canvas canvas)
    {
        // Set before the isdestroy check, so destroy defers its work while this method runs.
        indraw = true;
        if (isdestroy)
            return;
        long draw_time = System.currentTimeMillis() - start_time;

        canvas.save();

        // Scale that fits the background to the view width. Drawing happens in background pixels,
        // and the view height in those units is getHeight() / scale.
        float scale = (float) getWidth() / background.getWidth();
        // Width to height ratio in background units. Example: background 1536 wide on a 1080 by
        // 1920 view gives scale 0.703, height 2731 and aspect 0.5625.
        float aspect = (float) background.getWidth() / (getHeight() / scale);

        // Deferred to the first frame because the view size is needed and is only known at draw
        // time.
        if (!loaded)
            loadResources(aspect, (float) background.getWidth(), getHeight() / scale);
        canvas.scale(scale, scale);
        // Bottom-aligns the background; on screens taller or shorter than the image, the extra or
        // missing part is at the top.
        canvas.drawBitmap(background, 0, getHeight() / scale - background.getHeight(), paint);

        boolean animate_again = false;
        float y_space = 1f - HEIGHT * aspect / WIDTH;
        float base = y_space / 2f;

        canvas.drawBitmap(youhave, 1091f * background.getWidth() / WIDTH,
                (base + 1796f * aspect / WIDTH) * getHeight() / scale, paint);

        canvas.save();
        canvas.translate(1151f * background.getWidth() / WIDTH,
                        (base + 1922f * aspect / WIDTH) * getHeight() / scale);
        // Moves the balance left by 30, another 30, then 60 design pixels at 5, 6 and 7+ digits,
        // so longer numbers keep to the same area.
        if (gold >= 10000)
            canvas.translate(-30f * background.getWidth() / WIDTH, 0);
        if (gold >= 100000)
            canvas.translate(-30f * background.getWidth() / WIDTH, 0);
        if (gold >= 1000000)
            canvas.translate(-60f * background.getWidth() / WIDTH, 0);
        canvas.save();
        // Draws the token indicator at 75/106 of its size, centred on the translated origin.
        canvas.scale(75.f/106.f, 75.f/106.f);
        canvas.drawBitmap(token, -token.getWidth() / 2, -token.getHeight() / 2, paint);
        canvas.restore();
        canvas.translate(24f * background.getWidth() / WIDTH, 0);
        // Starts a new count-up once the previous one has finished and either a purchase was
        // flagged or the stored balance differs from last_gold. The stored value replaces the
        // in-memory gold.
        if (gold_done &&
            (recent_purchase ||
             shared_pref.getInt("player_gold_P" + shared_pref.getString("current_profile", "default"), 0)
             != last_gold))
        {
            gold = shared_pref.getInt("player_gold_P" + shared_pref.getString("current_profile", "default"), 0);
            gold_update_time = draw_time;
            animate_again = true;
            recent_purchase = false;
            gold_done = false;
        }
        int tgold;
        if (!gold_done && draw_time > gold_update_time)
        {
            // Linear interpolation in long arithmetic. Example: last_gold 2500, gold 3500, 250 ms
            // elapsed gives 1000 * 250 / 500 + 2500 = 3000. A lower balance meets tgold >= gold on
            // the first frame, so it jumps straight to the new value.
            tgold = (int) ((gold - last_gold) * (draw_time - gold_update_time) / GOLD_TIME) + last_gold;
            if (tgold >= gold)
            {
                tgold = gold;
                gold_done = true;
                last_gold = gold;
            }

            goldrect.clear();
            // The do-while adds one digit even for 0, so a zero balance shows "0".
            do {
                goldrect.add(digitrect[tgold % 10]);
                tgold /= 10;
            } while (tgold > 0);
            animate_again = true;
            goldrect.toArray();
        }
        else if (draw_time <= gold_update_time)
            animate_again = true;
        ListIterator<Rect> iter = goldrect.listIterator(goldrect.size());
        // Digits are drawn at 15/28 scale and centred vertically on the token line. Each step
        // moves one glyph width right before drawing.
        canvas.scale(15f / 28f, 15f / 28f);
        canvas.translate(-digits.getWidth() / 20, -digits.getHeight() / 2);
        while (iter.hasPrevious())
        {
            Rect r = iter.previous();
            canvas.translate(digits.getWidth() / 10, 0);
            canvas.drawBitmap(digits, r, digitrect[0], paint);
        }
        canvas.restore();

        // The first four entries match prices by index, so aelist[i] is the button that shows
        // prices[i].
        AnimatedElement[] aelist = {buy_1, buy_2, buy_3, buy_4, back};
        for (AnimatedElement ae : aelist)
            if (!ae.render(canvas, paint, draw_time))
                animate_again = true;
        for (int i = 0; i < 4; i++)
        {
            // skip leading characters until the first digit
            String pstr = prices[i];
            // ':' is the character after '9', so this keeps any character outside '0'..'9'.
            while (pstr.charAt(0) < '0' || pstr.charAt(0) >= ':')
                pstr = pstr.substring(1);
            // Example: "$4.99" becomes "4.99", then 499 cents.
            int prc = Math.round(Float.parseFloat(pstr) * 100f);

            canvas.save();
            // The price's right edge sits 0.44 of the button width right of the element's x;
            // glyphs are added leftward.
            canvas.translate(aelist[i].getX(draw_time) + 0.44f * aelist[i].getWidth(),
                             aelist[i].getY(draw_time));
            canvas.scale(0.5f, 0.5f);
            canvas.translate(0, -digits.getHeight() / 2);
            int j;
            // Draws at least three digits so cents and a leading unit always appear, and puts the
            // dot after the second digit. Example: 499 draws 9, 9, dot, 4, giving "4.99"; 99 gives
            // "0.99".
            for (j = 0; j < 3 || prc > 0; ++j, prc /= 10)
            {
                canvas.translate(-digits.getWidth() / 10, 0);
                canvas.drawBitmap(digits, digitrect[prc % 10], digitrect[0], paint);
                if (j == 1)
                {
                    canvas.translate(-curdot.getWidth(), 0);
                    canvas.drawBitmap(curdot, 0, 0, paint);
                }
            }
            // With only three digits drawn (under 10.00), an extra glyph-width gap puts the
            // currency sign where it sits for four-digit prices.
            if (j < 4)
                canvas.translate(-digits.getWidth() / 10, 0);
            canvas.translate(-cursign.getWidth(), 0);
            canvas.drawBitmap(cursign, 0, 0, paint);
            canvas.restore();
        }

        // Darkens the like button while isfblike is true but the like is already recorded; the
        // filter is cleared right after so later draws are unaffected.
        if (isfblike && shared_pref.getBoolean("fb_liked", false))
            paint.setColorFilter(MapView.filter_dark);
        if (!free.render(canvas, paint, draw_time))
            animate_again = true;
        paint.setColorFilter(null);

        if (confirm_loaded)
        {
            // Dims the whole screen with half-transparent black. Alpha goes back to 0xff so the
            // shared paint does not fade the overlay bitmaps.
            paint.setColor(0x80000000);
            canvas.drawPaint(paint);
            paint.setAlpha(0xff);
            aelist = new AnimatedElement[] {scroll, ok, cancel, conftext};
            for (AnimatedElement ae : aelist)
                if (!ae.render(canvas, paint, draw_time))
                    animate_again = true;

            String pstr = confirmprice;
            while (pstr.charAt(0) < '0' || pstr.charAt(0) >= ':')
                pstr = pstr.substring(1);
            int prc = Math.round(Float.parseFloat(pstr) * 100f);

            canvas.save();
            float ybase = conftext.getY(draw_time);
            canvas.translate(conftext.getX(draw_time) + 0.43f * conftext.getWidth(),
                    ybase + 0.36f * conftext.getHeight());
            canvas.scale(0.6f, 0.6f);
            // Prices of 10.00 or more start one glyph further right, so the wider number stays
            // inside the text.
            if (prc > 999)
                canvas.translate(digits.getWidth() / 10, 0);
            canvas.translate(0, -digits.getHeight() / 2);
            int j;
            for (j = 0; j < 3 || prc > 0; ++j, prc /= 10)
            {
                canvas.translate(-digits.getWidth() / 10, 0);
                canvas.drawBitmap(digits, digitrect[prc % 10], digitrect[0], paint);
                if (j == 1)
                {
                    // The dot moves left by 3/4 of its width and then back 1/4, so it takes up
                    // only half its width between digits.
                    canvas.translate(-curdot.getWidth() * 3 / 4, 0);
                    canvas.drawBitmap(curdot, 0, 0, paint);
                    canvas.translate(curdot.getWidth() * 1 / 4, 0);
                }
            }
            canvas.drawBitmap(cursign, -cursign.getWidth() * 5 / 4, 0f, paint);
            canvas.translate(-digits.getWidth() / 8, 0);
            canvas.restore();

            canvas.save();
            ybase = conftext.getY(draw_time);
            canvas.translate(conftext.getX(draw_time) - 0.13f * conftext.getWidth(),
                    ybase - 0.02f * conftext.getHeight());
            canvas.scale(0.6f, 0.6f);
            canvas.translate(0, -digits.getHeight() / 2);
            // Draws the token amount right to left from 0.13 of the text width left of its x; the
            // loop stops at 0, so there are no leading zeros.
            for (j = 0, prc = confirmamount; prc > 0; ++j, prc /= 10)
            {
                canvas.translate(-digits.getWidth() / 10, 0);
                canvas.drawBitmap(digits, digitrect[prc % 10], digitrect[0], paint);
            }
            canvas.restore();
        }

        canvas.restore();
        // Redraws at once while anything is animating; otherwise redraws after a second, so
        // changes to the stored balance are still picked up.
        if (animate_again)
            invalidate();
        else
            postInvalidateDelayed(1000);
        indraw = false;
        // Finishes a destroy that was requested during this frame.
        if (isdestroy)
            destroy();
    }

    @Override
    public void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes the parent's offered size whatever the measure mode, so the view fills the space
        // it is given.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int pwidth = MeasureSpec.getSize(widthMeasureSpec);
        int pheight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(pwidth, pheight);
    }

    /**
     * Adds to the in-memory balance and flags recent_purchase. Once the current count-up is done,
     * onDraw reloads the stored balance and animates to it.
     */
    public void confirmBuy(int tokens)
    {
        gold += tokens;
        recent_purchase = true;
        invalidate();
    }

    private  void initPurchase()
    {
        sendBuyOrder(confirmamount);
    }

    /**
     * Linear search over amounts; an amount not in the table sends no order.
     */
    public void sendBuyOrder(int amount)
    {
        for (int i = 0; i < amounts.length; i++)
        {
            if (amount == amounts[i]) {
                activity.buyTokens(i);
                break;
            }
        }
    }

    public void purchaseSuccess()
    {
        confirmBuy(target_purchase);
        target_purchase = 0;
    }

    public void purchaseError()
    {
        // The button's listener is empty, so pressing it only closes the dialog.
        new AlertDialog.Builder(activity)
            .setTitle("Transaction failed")
            .setMessage("Oops - Your transaction did not complete. Please try again!")
            .setNeutralButton("Ok", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {}
            })
            .show();
        target_purchase = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // DOWN and MOVE return true so later events of the gesture keep arriving; UP returns
        // false.
        boolean result = true;
        int action = event.getActionMasked();

        // Redraws on every touch so the pressed and released button images show at once.
        invalidate();

        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
                if (confirm_loaded)
                {
                    // Coordinates are divided by the view size because inRange works in 0..1
                    // screen fractions.
                    if (ok.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                    {
                        ok.setPNG(activity, R.drawable.button_bigok_click);
                        select_option = MenuOption.CONF_OK;
                    }
                    else if (cancel.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                    {
                        cancel.setPNG(activity, R.drawable.options_button_back_click);
                        select_option = MenuOption.CONF_BACK;
                    }
                }
                else
                {
                    if (back.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                    {
                        back.setPNG(activity, R.drawable.options_button_back_click);
                        select_option = MenuOption.BACK;
                    }
                    else if (free.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                    {
                        // The like button can be pressed only while isfblike is true and no like
                        // is stored; otherwise touching it sends it out.
                        if (!shared_pref.getBoolean("fb_liked", false) && isfblike)
                        {
                            free.setPNG(activity, R.drawable.button_facebook2_click);
                            select_option = MenuOption.GET_FREE;
                        }
                        else
                        {
                            free.animateOut(-1000L);
                        }
                    }
                    else if (buy_1.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                    {
                        buy_1.setPNG(activity, R.drawable.button_2500_click);
                        select_option = MenuOption.BUY_1;
                    }
                    else if (buy_2.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                    {
                        buy_2.setPNG(activity, R.drawable.button_10000_click);
                        select_option = MenuOption.BUY_2;
                    }
                    else if (buy_3.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                    {
                        buy_3.setPNG(activity, R.drawable.button_50000_click);
                        select_option = MenuOption.BUY_3;
                    }
                    else if (buy_4.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                    {
                        buy_4.setPNG(activity, R.drawable.button_200000_click);
                        select_option = MenuOption.BUY_4;
                    }
                }
                // Plays a click only when some element was pressed.
                if (select_option != MenuOption.NONE)
                    activity.getMusic().buttonClick();
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the pressed element restores its normal image and clears the
                // selection, so the following UP does nothing.
                switch (select_option)
                {
                    case BUY_1:
                        if (!buy_1.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                        {
                            buy_1.setPNG(activity, R.drawable.button_2500);
                            select_option = MenuOption.NONE;
                        }
                        break;
                    case BUY_2:
                        if (!buy_2.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                        {
                            buy_2.setPNG(activity, R.drawable.button_10000);
                            select_option = MenuOption.NONE;
                        }
                        break;
                    case BUY_3:
                        if (!buy_3.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                        {
                            buy_3.setPNG(activity, R.drawable.button_50000);
                            select_option = MenuOption.NONE;
                        }
                        break;
                    case BUY_4:
                        if (!buy_4.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                        {
                            buy_4.setPNG(activity, R.drawable.button_200000);
                            select_option = MenuOption.NONE;
                        }
                        break;
                    case BACK:
                        if (!back.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                        {
                            back.setPNG(activity, R.drawable.options_button_back);
                            select_option = MenuOption.NONE;
                        }
                        break;
                    case GET_FREE:
                        if (!free.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                        {
                            // When the like button cannot give a reward, it is also sent out as
                            // the finger leaves.
                            if (shared_pref.getBoolean("fb_liked", false) || !isfblike)
                                free.animateOut(-1000L);
                            free.setPNG(activity, R.drawable.button_facebook2);
                            select_option = MenuOption.NONE;
                        }
                        break;
                    case CONF_OK:
                        if (!ok.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                        {
                            ok.setPNG(activity, R.drawable.button_bigok);
                            select_option = MenuOption.NONE;
                        }
                        break;
                    case CONF_BACK:
                        if (!cancel.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                        {
                            cancel.setPNG(activity, R.drawable.options_button_back);
                            select_option = MenuOption.NONE;
                        }
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Recomputes the same scale, width, height and aspect as onDraw, so the overlay
                // lines up with the drawn screen.
                float scale = (float) getWidth() / background.getWidth();
                float width = background.getWidth();
                float height = getHeight() / scale;
                float aspect = width / height;

                switch (select_option)
                {
                    case BUY_1:
                        // The overlay opens only if the finger is released inside the same button
                        // it pressed; the button's image is reset either way.
                        if (buy_1.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                        {
                            FlurryAgent.logEvent("buy_1_attempt");
                            confirmamount = 2500;
                            confirmprice = prices[0];
                            loadConfirm(aspect, width, height);
                        }
                        buy_1.setPNG(activity, R.drawable.button_2500);
                        break;
                    case BUY_2:
                        if (buy_2.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                        {
                            FlurryAgent.logEvent("buy_2_attempt");
                            confirmamount = 10000;
                            confirmprice = prices[1];
                            loadConfirm(aspect, width, height);
                        }
                        buy_2.setPNG(activity, R.drawable.button_10000);
                        break;
                    case BUY_3:
                        if (buy_3.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                        {
                            FlurryAgent.logEvent("buy_3_attempt");
                            confirmamount = 50000;
                            confirmprice = prices[2];
                            loadConfirm(aspect, width, height);
                        }
                        buy_3.setPNG(activity, R.drawable.button_50000);
                        break;
                    case BUY_4:
                        if (buy_4.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                        {
                            FlurryAgent.logEvent("buy_4_attempt");
                            confirmamount = 200000;
                            confirmprice = prices[3];
                            loadConfirm(aspect, width, height);
                        }
                        buy_4.setPNG(activity, R.drawable.button_200000);
                        break;
                    case BACK:
                        // Released inside, opens the armory; released outside, restores the back
                        // button's image.
                        if (back.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                        {
                            activity.openArmory();
                        }
                        else
                            back.setPNG(activity, R.drawable.options_button_back);
                        break;
                    case GET_FREE:
                        if (free.inRange(event.getX() / getWidth(), event.getY() / getHeight()))
                        {
                            // Starts a Facebook login with logincallback, and only if the reward
                            // has not been claimed.
                            if (!shared_pref.getBoolean("fb_liked", false) && isfblike) {
                                FlurryAgent.logEvent("like_fb_attempt");
                                activity.getFacebook().connect(logincallback);
                            }
                        }
                        if (isfblike)
                            free.setPNG(activity, R.drawable.button_facebook2);
                        else
                            free.animateOut(-1000L);
                        break;
                    case CONF_OK:
                        // Sends the order for confirmamount, then closes the overlay. CONF_OK can
                        // only be selected while the overlay is loaded.
                        initPurchase();
                        unloadConfirm();
                        break;
                    case CONF_BACK:
                        unloadConfirm();
                        break;
                }
                // Clears the selection after every release, so the next gesture must start with a
                // new DOWN.
                select_option = MenuOption.NONE;
                result = false;
                break;
            default:
                break;
        }
        return result;
    }
}
