package com.calnozo.puzzleninja;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.StandInStore;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.game.GameModel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, as a phone would do it: the store's billing stand-in bound where the store
 * would be, media that plays, and frames drawn in real time (the game runs inside onDraw).
 * Screen size, graphics mode and the SAX parser come from the test class and surefire.
 */
public class Host {
	/**
	 * This matches the test qualifiers: 360 x 640 dp at xxhdpi (3x) is 1080 x 1920 px.
	 */
	public static final int W = 1080, H = 1920;
	public final StandInStore store;
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	private final Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Canvas(bitmap);

	/** Starts the app; seed is applied to its preferences first. */
	public Host(Object... seed) {
		Application app = RuntimeEnvironment.getApplication();
		// This is the file Activity.getPreferences uses for MainActivity, so the seed lands where
		// prefs() reads.
		SharedPreferences.Editor editor = app.getSharedPreferences("activities.MainActivity", 0).edit();
		for (int i = 0; i < seed.length; i += 2) {
			// The seed is key, value pairs with Boolean or Integer values. Any other value type,
			// or an odd count, throws.
			if (seed[i + 1] instanceof Boolean) editor.putBoolean((String) seed[i], (Boolean) seed[i + 1]);
			else editor.putInt((String) seed[i], (Integer) seed[i + 1]);
		}
		// A synchronous write, so the activity sees the seed from its first read.
		editor.commit();
		// Every media source reports 1000 ms of length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		store = new StandInStore(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Binding the store's billing intent now reaches StandInStore.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "StandInStore"), store);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** One frame: idle the main looper, then draw the window. */
	public void frame() {
		// Runs work posted before the frame, then, after drawing, whatever drawing posted.
		shadowOf(Looper.getMainLooper()).idle();
		activity.getWindow().getDecorView().draw(canvas);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Frames about 40 ms apart for ms of real time. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		// A do-while draws at least one frame even when ms is 0 or already past.
		do {
			frame();
			sleep(40);
		} while (System.currentTimeMillis() < end);
	}

	/** Frames until done is true; false if ms of real time pass first. */
	public boolean until(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			// done is checked before the clock, so a condition met late still counts.
			if (System.currentTimeMillis() > end) return false;
			frame();
			sleep(40);
		}
		return true;
	}

	public View content() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public boolean on(Class<?> screen) {
		return screen.isInstance(content());
	}

	/** DOWN then UP at a fraction of the screen. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x * W, y * H);
		touch(MotionEvent.ACTION_UP, x * W, y * H);
		frame();
	}

	public void swipe(float x1, float y1, float x2, float y2) {
		drag(x1 * W, y1 * H, x2 * W, y2 * H);
	}

	private void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frame();
		// Four MOVE steps, so the drag is seen as motion rather than a jump.
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frame();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	public void back() {
		activity.onBackPressed();
		frame();
	}

	/** The game being played, or null. */
	public GameModel game() {
		return (GameModel) field(activity, "game");
	}

	/** Swipes the two tiles the game's own hint names; false when it names none. */
	public boolean hint() {
		GameModel game = game();
		if (game == null) return false;
		int[] m = game.getPuzzle().getAvailableMatch();
		if (m[0] < 0) return false;
		swap(m[0], m[1], m[2], m[3]);
		return true;
	}

	/** Swipes from the tile at row r1, column c1 of the board being played to the one at r2, c2. */
	public void swap(int r1, int c1, int r2, int c2) {
		View board = game().getPuzzleView();
		int[] at = new int[2];
		board.getLocationInWindow(at);
		// The board is a square of side p, centred across and 8 cells per side, starting 1% of the
		// width below the view's top. With a tall enough view, p = 1058.4, left = 10.8 and a cell
		// is 132.3 px.
		float p = Math.min(0.98f * W, board.getHeight() - 0.02f), left = (W - p) / 2, top = at[1] + 0.01f * W;
		// column 0 is pressed at its right edge: the pause strip lies over the rest of it
		drag(left + p * (c1 == 0 ? 0.94f : c1 + 0.5f) / 8, top + p * (r1 + 0.5f) / 8, left + p * (c2 == 0 ? 0.94f : c2 + 0.5f) / 8, top + p * (r2 + 0.5f) / 8);
	}

	/** Leaves the splash for the main menu. */
	public void menu() {
		frame();
		tap(0.5f, 0.5f);
		frame();
	}

	/** Taps a point of the 1536 x 2048 design laid out from the top (the menus, the pause menu). */
	public void top(float x, float y) {
		// The design is scaled by W / 1536 = 0.703125. For example, (1015, 1228) lands at (713.7,
		// 863.4) px.
		tap(x / 1536, y * W / 1536 / H);
		frame();
	}

	/** Taps a point of the 1536 x 2048 design centred on the screen (the other menu screens). */
	public void mid(float x, float y) {
		// The scaled design is 1440 px high, so it is centred 240 px down. A design y of 1178
		// lands at 240 + 828.3 = 1068.3 px.
		tap(x / 1536, ((H - 2048f * W / 1536) / 2 + y * W / 1536) / H);
		frame();
	}

	/** The colour last drawn at a point of the centred 1536 x 2048 design. */
	public int pixel(float x, float y) {
		return bitmap.getPixel(Math.round(x * W / 1536), Math.round((H - 2048f * W / 1536) / 2 + y * W / 1536));
	}

	/** Frames until the level's game runs (intro over); false if it does not within ms. */
	public boolean playing(long ms) {
		boolean running = until(() -> game() != null && game().isRunning() && game().getTime() > 5400 && on(android.widget.RelativeLayout.class), ms);
		frame(); // the board takes touches by the time of its last drawing, so it is drawn once past the intro
		return running;
	}

	public SharedPreferences prefs() {
		// The same file the constructor seeds.
		return activity.getPreferences(0);
	}

	public void shot(String name) {
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static Object field(Object owner, String name) {
		try {
			// Only fields of the owner's own class are found, not inherited ones. A missing field
			// throws IllegalStateException.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that Thread.sleep cleared.
			Thread.currentThread().interrupt();
		}
	}
}
