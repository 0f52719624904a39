package com.calnozo.puzzleninja.combo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.images.Renderable;
import com.calnozo.puzzleninja.position.Positionable;
import com.calnozo.puzzleninja.position.Vector;

/**
 * Subclasses Thread only so run() can load the bitmap; bmp and position stay null until run() has
 * finished.
 */
public class ComboMessage extends Thread implements Positionable, Renderable {

	public static final float GRAVITY = 0.000025f;
	public static final float VELOCITY_X = 0.0025f; // in widths per ms
	public static final float VELOCITY_X_IN = 0.005f; // in widths per ms
	public static final float START_X = 1.1f; // in screens
	public static final float START_Y = 0.6f; // in screens
	public static final float DEST_X = 0.72f; // in screens

	private Bitmap bmp;
	private Vector position;
	private GameModel game;
	private Context context;
	private float velocity;
	private int resource; // the resource to display
	private long out_time; // the time out vars were set
	private long last_time;

	// ctor
	public ComboMessage(Context _context, GameModel _game, int _resource) {
		context = _context;
		game = _game;
		resource = _resource;
		velocity = -VELOCITY_X_IN;
		out_time = 0;
	}

	// Get the resource for comparison
	public int getResource() {
		return resource;
	}

	// Move the message across the screen
	public void refresh(long time) {

		// Once moved out, the message speeds up under gravity, moving right as the velocity turns
		// from negative to positive.
		if (out_time > 0) {
			// moving out
			long diff = time - last_time;
			position.x += velocity * diff + 0.5f * GRAVITY * diff * diff;
			velocity += GRAVITY * diff;
		} else if (position.x > DEST_X || velocity > 0) {
			// moving in
			position.x += velocity * (time - last_time);
		} else
			position.x = DEST_X;
		last_time = time; // refresh the current time
	}

	// Move the message off the screen
	public void moveOut(long time) {
		// Only the first call counts; later calls keep the original out_time and velocity.
		if (out_time <= 0) {
			// Kick out the message
			velocity = -VELOCITY_X;
			out_time = time;
		}
	}

	// Draw the message on screen
	@Override
	public void render(Canvas canvas, Paint paint) {
		canvas.save();
		canvas.rotate(-15);
		canvas.drawBitmap(bmp, -bmp.getWidth() / 2, -bmp.getHeight() / 2, paint);
		paint.setAlpha(255);
		canvas.restore();
	}

	// Get the width
	public int getWidth() {
		return bmp.getWidth();
	}

	// Load the image and place it off screen
	@Override
	public void run() {
		bmp = BitmapFactory.decodeResource(context.getResources(), resource, MainActivity.bfo);
		position = new Vector(START_X, START_Y);
		last_time = game.getTime();
	}

	@Override
	public Vector getPosition() {
		return position;
	}

}
