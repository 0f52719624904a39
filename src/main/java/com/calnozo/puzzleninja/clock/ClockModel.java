package com.calnozo.puzzleninja.clock;

import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.match.MatchModel;
import com.calnozo.puzzleninja.tiles.TileModel;

public class ClockModel {

	private GameModel game;

	// Time in ms that pulsing begins
	public static final long PULSE_TIME = 10000;

	// Time in ms of each warning pulse step
	public static final long WARN_TIME = 5000;

	// Time variables
	private long pause_time;
	private long start_time;
	private long end_time;
	private long max_time;
	private long time_plus;
	private long clock_refresh_time;
	private boolean running; // Clock running?

	// ctor
	public ClockModel(GameModel _game, long time_remaining, long maximum_time, long time_increment) {
		game = _game;
		pause_time = 0;
		start_time = 0;
		// Adding 999 makes 60000 ms show as 1:00 for a full second, since getDigits truncates to
		// whole seconds.
		end_time = time_remaining + 999; // never count down the 999 ms
		max_time = maximum_time + 999; // in case you are given the full 10 minutes to start, don't
										// let any time elapse
		time_plus = time_increment;
		// Only reached when maximum_time is -999, because 999 was already added above.
		if (max_time == 0)
			max_time = 10 * 60 * 1000 - 1; // at most 10 minutes
		clock_refresh_time = 0;
		running = false;
	}

	// Get the pulse of the ClockView. Zero means no pulse.
	public int getPulse(long time) {
		// Positive only within the last 10 s; 10000 ms left gives 0/5000+1 = 1, 4000 ms left gives
		// 6000/5000+1 = 2.
		return end_time - time < PULSE_TIME ? (int) ((PULSE_TIME - end_time + time) / WARN_TIME) + 1 : 0;
	}

	// Wait until the first match is made through the transit to start countdown
	public void waitForStart(long time) {
		// Pushes the deadline forward by the time passed since the last call, so no time is used
		// up before counting starts.
		end_time += time - clock_refresh_time;
		clock_refresh_time = time;
	}

	// Refresh the time remaining
	public void refresh(long time) {
		// Refreshes wait for the elapsed time to pass clock_refresh_time, which moves forward in
		// fixed steps, and skip frozen games.
		if (time > clock_refresh_time && !game.isFrozen()) {
			// Only refresh at most 4 times per second
			game.getClockView().invalidate(); // invalidate the ClockView
			if (time > end_time) {
				// Add any +time's
				for (MatchModel mm : game.getTransit().getMatches()) {
					if (mm.getType() == TileModel.Type.TIMEPLUS) {
						// Spends TIMEPLUS tiles one at a time and stops as soon as the deadline is
						// back ahead of the time, so spare tiles are kept.
						while (time > end_time && mm.removeOne()) {
							end_time += time_plus;
						}
					}
				}
				// Still not enough time? You lose
				if (time > end_time)
					game.getBattle().getHero().kill();
				return;
			}
			// Inch forward
			if (end_time - time < PULSE_TIME)
				clock_refresh_time += 250; // 4 times per second
			else
				clock_refresh_time += 1000; // once per sec
		}
	}

	// Add time to the clock
	public void addTime() {
		addTime(time_plus);
	}

	public void addTime(long increment) {
		end_time += increment;
		game.getClockView().invalidate(); // pop the change into view
	}

	// Get time left as a long in ms
	public long getTimeLeft(long time) {
		return (end_time - time);
	}

	// Get the digits to display
	public int[] getDigits(long time) {
		// If more than the maximum, cap the remaining time
		if (end_time - time > max_time)
			end_time = max_time + time;
		// Make sure time does not go negative
		else if (end_time - time < 0)
			return new int[] { 0, 0, 0 };
		// Break up the time in the 1s of min, 10s of sec, and 1s of sec
		int j = (int) (end_time - time);
		// Shows one minute digit, tens of seconds and ones of seconds; 125000 ms gives 2, 0, 5.
		// Minutes wrap after 9.
		return new int[] { (j / 60000) % 10, (j / 10000) % 6, (j / 1000) % 10 };
	}

	// Get the elapsed clock time in ms
	public long getTime() {
		return running ? System.currentTimeMillis() - start_time : pause_time - start_time;
	}

	// Start the clock
	public void start() {
		// Moves the start forward by the length of the pause, so paused time never counts as
		// elapsed.
		start_time += (System.currentTimeMillis() - pause_time);
		running = true;
		game.setPaintRunning();
	}

	// Stop the clock
	public void stop() {
		pause_time = System.currentTimeMillis();
		running = false;
		game.setPaintPaused();
	}

}
