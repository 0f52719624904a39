package com.calnozo.puzzleninja.tiles;

import android.graphics.ColorMatrixColorFilter;

import com.calnozo.puzzleninja.match.MatchModel;
import com.calnozo.puzzleninja.position.Positionable;
import com.calnozo.puzzleninja.position.Vector;

// one tile of the puzzle board; positions are in board units, 0 to 1 across and down
public class TileModel implements Positionable {
	
	// The order is the order of the tile images (ImageContainer) and of the weights below.
	public enum Type { SWORD, SHIELD, SHURIKEN, TIMEPLUS, HEALTH, GOLD }
	
	/** Weights per type; TileFactory takes up to 0.15 from TIMEPLUS, so it stays at least that. */
	public static final float[] default_probabilities = {0.2f, 0.2f, 0.2f, 0.2f, 0.15f, 0.15f};
	
	/**
	 * Where a match of each type flies to, in board units (the HUD is above the board, so y is
	 * negative): sword, shield and shuriken to the resource row, time to the clock, health to the
	 * health bar and gold to the gold count under the score.
	 */
	public static final float[] match_dest_x = {0.25f, 0.75f, 0.5f, 0.5f, 0.15f, 0.86f};
	public static final float[] match_dest_y = {-0.08f, -0.08f, -0.08f, -0.59f, -0.58f, -0.5f};
	
	/** Tints of the orbs and multipliers of each type; index 5 (gold) also tints gold digits. */
	public static final ColorMatrixColorFilter[] orb_colors = {
		tint(1.0f, 0.3f, 0.3f), tint(0.4f, 0.6f, 1.0f), tint(0.8f, 0.5f, 1.0f),
		tint(0.4f, 1.0f, 1.0f), tint(0.4f, 1.0f, 0.4f), tint(1.0f, 0.85f, 0.2f)};
	
	/** Tints of the particles of an exploding tile of each type. */
	public static final ColorMatrixColorFilter[] tint_colors = {
		tint(1.0f, 0.5f, 0.5f), tint(0.6f, 0.75f, 1.0f), tint(0.9f, 0.7f, 1.0f),
		tint(0.6f, 1.0f, 1.0f), tint(0.6f, 1.0f, 0.6f), tint(1.0f, 0.9f, 0.5f)};
	
	/**
	 * Scales red, green and blue by the given factors with no offsets; alpha passes through
	 * unchanged.
	 */
	private static ColorMatrixColorFilter tint(float r, float g, float b) {
		return new ColorMatrixColorFilter(new float[] {
				r, 0, 0, 0, 0,
				0, g, 0, 0, 0,
				0, 0, b, 0, 0,
				0, 0, 0, 1, 0});
	}
	
	private Type type;
	private Vector position;
	private Vector destination;
	private Vector start;
	private long move_start_time;
	private long move_end_time;
	private boolean moving = false;
	private boolean exploded = false;
	
	public TileModel(Vector position, Type type) {
		this.position = position;
		this.type = type;
		// A copy, because refresh writes into position in place and must not drag the destination
		// along.
		this.destination = position.clone();
	}
	
	public Type getType() {
		return type;
	}
	
	/**
	 * The live vector: refresh moves it in place, so holders of it see the tile move.
	 */
	public Vector getPosition() {
		return position;
	}
	
	/** The slot the tile is moving to, and still its slot once it has arrived. */
	public Vector getDestination() {
		return destination;
	}
	
	/**
	 * Starts a move to a copy of dest, speeding up as a match does (MatchModel's velocity and
	 * gravity). The position only changes in refresh. Returns the time the move ends.
	 */
	public long moveTo(Vector dest, long time) {
		// Copied because position is overwritten on every refresh, while every step is measured
		// from the start.
		start = position.clone();
		destination = dest.clone();
		float d_r = start.vectorTo(destination).magnitude();
		move_start_time = time;
		// Solves d_r = v·t + g·t²/2 for t, the same curve refresh follows, so the end time falls
		// where travelled reaches d_r. The cast truncates to whole ms, and refresh snaps to the
		// destination from then on.
		move_end_time = time + (long) ((-MatchModel.INITIAL_VELOCITY + Math.sqrt(MatchModel.INITIAL_VELOCITY * MatchModel.INITIAL_VELOCITY + 2 * MatchModel.GRAVITY * d_r)) / MatchModel.GRAVITY);
		moving = true;
		return move_end_time;
	}
	
	/** Sends the tile off the board; it moves as in moveTo. */
	public long clearTo(Vector dest, long time) {
		return moveTo(dest, time);
	}
	
	/** Advances the move; at its end the tile rests exactly on its destination. False once stopped. */
	public boolean refresh(long time) {
		if (!moving) return false;
		if (time >= move_end_time) {
			// Set exactly rather than by the curve, so rounding never leaves a tile slightly off
			// its slot.
			position.x = destination.x;
			position.y = destination.y;
			moving = false;
			return false;
		}
		Vector move = start.vectorTo(destination);
		float d_r = move.magnitude();
		long dt = time - move_start_time;
		// Capped at the full distance, so a frame just before the end never overshoots the slot.
		float travelled = Math.min(d_r, MatchModel.INITIAL_VELOCITY * dt + MatchModel.GRAVITY * 0.5f * dt * dt);
		position.x = start.x + move.x * travelled / d_r;
		position.y = start.y + move.y * travelled / d_r;
		return true;
	}
	
	/** True the first time only: the tile then leaves the board. */
	public boolean explode() {
		// Later calls return false, so the leaving happens once however often a match hits the
		// tile.
		if (exploded) return false;
		exploded = true;
		return true;
	}
	
	public boolean isMoving() {
		return moving;
	}
	
	/** Touching a tile needs no state of its own: the swap follows from the drag. */
	public void select() {
	}
}
