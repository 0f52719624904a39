package com.calnozo.puzzleninja;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Starts the game and plays the script in the system property "play", steps split by ';':
 * wait MS, tap X Y, swipe X1 Y1 X2 Y2 (fractions of the screen), back, shot NAME, hint.
 * Then prints the screen shown and every saved preference.
 */
public class Play extends AppTest {
	@Test
	public void play() {
		Host host = new Host();
		host.frame();
		// No property, an empty one or doubled semicolons give empty steps, which the empty case
		// skips.
		for (String step : System.getProperty("play", "").split(";")) {
			// A step with too few numbers throws ArrayIndexOutOfBoundsException.
			String[] w = step.trim().split("\\s+");
			switch (w[0]) {
				case "wait": host.run(Long.parseLong(w[1])); break;
				case "tap": host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
				case "swipe": host.swipe(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
				case "back": host.back(); break;
				case "shot": host.shot(w[1]); break;
				case "hint": if (!host.hint()) System.out.println("no hint"); break;
				case "": break;
				default: throw new IllegalArgumentException("unknown step: " + step);
			}
		}
		System.out.println("screen: " + (host.content() == null ? null : host.content().getClass().getName()));
		// Preferences are copied into a TreeMap so they print sorted by key.
		for (Map.Entry<String, ?> e : new TreeMap<String, Object>(host.prefs().getAll()).entrySet()) {
			System.out.println(e.getKey() + "=" + e.getValue());
		}
	}
}
