package com.calnozo.puzzleninja.combo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.images.Renderable;
import com.calnozo.puzzleninja.position.Positionable;
import com.calnozo.puzzleninja.position.Vector;

/**
 * Combo banner that slides up into the lower right, sits still, then drops off to the side, while
 * the shown count lags the live count.
 */
public class ComboCounter implements Renderable, Positionable {
	// For display in the lower right
	public static final float INITIAL_VELOCITY = -0.0025f; // in widths per ms
	public static final float VELOCITY_Y = -0.0020f;
	public static final float GRAVITY = 0.000025f;
	public static final float INITIAL_Y = 1.5f;
	public static final float COMBO_SPEED = 0.005f;
	public static final long COMBO_STAY_TIME = 2300;
	public static final long COMBO_RESET_TIME = 3000;
	public static final float DISAPPEAR_SPEED = 0.5f;
	public static final int COMBO_DISPLAY_MIN = 3;
	public static final float DISPLAY_X = 0.85f;
	public static final float DISPLAY_Y = 1;
	public static final long VIBRATE_TIME = 300; // in ms

	// Current combo info
	private long combo_time;
	private int combo_count;
	private int last_combo_count; // combo count on display

	// For light display
	private Vector position;
	private Vector velocity;
	private long last_refresh_time;

	// Message display
	private ComboMessage message;
	private boolean victory = false;
	public static final long VICTORY_OUT_TIME = 800;
	public static final int[] message_ids = { R.drawable.congrats1b, R.drawable.congrats2b, R.drawable.congrats3b,
		R.drawable.congrats4b, R.drawable.congrats5b }; // Messages to display
	public static final int[] min_for_message = { 5, 10, 15, 25, 50 };

	private Bitmap text_bmp;
	private Rect text_rect;
	private Rect[] num_rect;

	// Hold the transit of the battle and attack portion of the screen
	private GameModel game;

	// ctor
	public ComboCounter(Context context, GameModel _game) {
		// Instantiate
		game = _game;
		position = new Vector(DISPLAY_X, INITIAL_Y);
		velocity = new Vector(INITIAL_VELOCITY, 0);
		combo_count = 0;

		// Combo info
		combo_count = 0;
		last_combo_count = 0;
		combo_time = 0;
		last_refresh_time = 0;

		// Assemble the bitmap
		text_bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.combocounter_text, MainActivity.bfo); // The combo banner
		text_rect = new Rect(0, 0, text_bmp.getWidth(), text_bmp.getHeight());
		// Fill the rectangles, ones digit first, each further digit to the left
		num_rect = new Rect[3];
		for (int i = 0; i < 3; i++)
			num_rect[i] = new Rect(text_bmp.getWidth() * (2 - 2 * i) / 10, 0, text_bmp.getWidth() * (4 - 2 * i) / 10, text_bmp.getHeight() / 2);

		// Start with no message
		message = new ComboMessage(null, null, -1);
	}

	// Alert the combo counter that it is victory time
	public void onVictory() {
		victory = true;
	}

	// Refresh the light display
	public void refresh(long time) {
		// As long as the combo grows, the shown count follows it and the banner rises until it
		// reaches DISPLAY_Y.
		if (combo_count >= last_combo_count) {
			last_combo_count = combo_count;
			if (combo_count >= COMBO_DISPLAY_MIN) {
				// Moving in
				long lapse = time - last_refresh_time;
				position.x = DISPLAY_X;
				velocity.x = INITIAL_VELOCITY;
				position.y = Math.max(position.y + VELOCITY_Y * lapse, DISPLAY_Y);
			}
		} else if (last_combo_count >= COMBO_DISPLAY_MIN && position.y != DISPLAY_Y) {
			// Moving in
			long lapse = time - last_refresh_time;
			position.x = DISPLAY_X;
			position.y = Math.max(position.y + VELOCITY_Y * lapse, DISPLAY_Y);
		} else if (time > combo_time + COMBO_RESET_TIME) {
			message = new ComboMessage(null, null, -1); // start the next move in with no message
			last_combo_count = combo_count;
			position.y = INITIAL_Y;
			velocity.x = INITIAL_VELOCITY;
		} else {
			// Stationary until the stay time is over (sooner on victory)
			if (time > combo_time + COMBO_STAY_TIME || (victory && time > combo_time + VICTORY_OUT_TIME)) {
				// Moving out, and a message?
				long lapse = time - last_refresh_time;
				position.x += velocity.x * lapse + 0.5f * GRAVITY * lapse * lapse;
				velocity.x += GRAVITY * lapse;
				// Move the message
				message.moveOut(time);
			}
			// Does the new combo count qualify for a message?
			for (int i = min_for_message.length - 1; i >= 0; i--) {
				if (last_combo_count >= min_for_message[i]) {

					// Is the new message the same as the old one?
					if (message_ids[i] == message.getResource()) {
						// If the message is not alive and the old one still is not off-stage
						if (!message.isAlive() && message.getResource() != -1)
							message.refresh(time); // immediately send out
						break;
					} else {
						// Move in and start the new message
						message = new ComboMessage(game.getBattleView().getContext(), game, message_ids[i]);
						message.start();
					}
					break;
				}
			}
		}
		last_refresh_time = time; // update refresh time
	}

	// Reset the combo count
	public void resetComboCount(long time) {
		// if there was a combo between move in and out, flash it
		if (combo_count >= COMBO_DISPLAY_MIN && last_combo_count <= combo_count) {
			// Setting the time back by VIBRATE_TIME ends the shake but still starts the stay and
			// reset timers.
			combo_time = time - VIBRATE_TIME;
		}
		combo_count = 0; // set the current combo count
	}

	// Increment the combo
	public int incrementComboCount(long time) {
		++combo_count;
		// if there was a combo between move in and out, flash it
		if (combo_count >= COMBO_DISPLAY_MIN && last_combo_count <= combo_count) {
			// Sets the time that the shake, stay and reset delays all count from.
			combo_time = time;
		}
		return combo_count;
	}

	// Get the displayed combo count
	public int getComboCount() {
		return last_combo_count;
	}

	// Get the combo dead time
	public long getComboDeadTime(long time) {
		// Positive only when the shown count is still above the live count after a reset.
		return last_combo_count > combo_count ? time - combo_time : 0;
	}

	// Get the display width
	public int getWidth() {
		return text_bmp.getWidth();
	}

	// Get the message
	public ComboMessage getMessage() {
		return message;
	}

	// Draw it on screen
	@Override
	public void render(Canvas canvas, Paint paint) {
		// Draw the combo banner
		canvas.save();
		// Shakes sideways up to 30 px right after combo_time, shrinking to none after VIBRATE_TIME
		// ms.
		canvas.translate(-text_bmp.getWidth() / 2 + (float) ((Math.random() - 0.5) * Math.max(0, combo_time + VIBRATE_TIME - last_refresh_time))
			/ 10.0f, -text_bmp.getHeight());
		canvas.drawBitmap(text_bmp, text_rect, text_rect, paint);

		// Draw the numbers
		canvas.drawBitmap(game.getImageContainer().getComboDigits(), game.getImageContainer().getComboDigitRect(last_combo_count % 10), num_rect[0],
			paint);
		// Tens and hundreds are drawn only when needed, and counts over 999 show only their last
		// three digits.
		if (last_combo_count > 9)
			canvas.drawBitmap(game.getImageContainer().getComboDigits(), game.getImageContainer().getComboDigitRect((last_combo_count / 10) % 10),
				num_rect[1], paint);
		if (last_combo_count > 99)
			canvas.drawBitmap(game.getImageContainer().getComboDigits(), game.getImageContainer().getComboDigitRect((last_combo_count / 100) % 10),
				num_rect[2], paint);

		// Reset
		paint.setAlpha(255);
		canvas.restore();
	}

	@Override
	public Vector getPosition() {
		return position;
	}
}
