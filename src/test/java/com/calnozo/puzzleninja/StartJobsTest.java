/*
 * Checks the first screens through the running app. A tap on the splash opens the menu. The
 * options switch the sound and music preferences, and the music player follows them. Back on the
 * menu finishes the activity with its music players ended.
 */
package com.calnozo.puzzleninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.calnozo.puzzleninja.sounds.MenuMusic;
import com.calnozo.puzzleninja.views.menu.MenuView;
import com.calnozo.puzzleninja.views.splash.SplashView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class StartJobsTest extends AppTest {
	@Test
	public void touchingTheSplashOpensTheMainMenu() {
		Host host = new Host();
		host.frame();
		assertTrue(host.on(SplashView.class));
		host.tap(0.5f, 0.5f);
		assertTrue(host.on(MenuView.class));
	}

	@Test
	public void menuOptionsSwitchSoundAndMusicAndTheMusicObeys() {
		Host host = new Host();
		host.menu();
		host.run(1500);
		host.top(1013, 993);
		host.run(400);
		host.top(1131, 960);
		host.top(1131, 1156);
		assertFalse(host.prefs().getBoolean("sound_on", true));
		assertFalse(host.prefs().getBoolean("music_on", true));
		// current_player is the player the music object is playing now; the test holds it across
		// both switches.
		MediaPlayer music = (MediaPlayer) Host.field(host.activity.getMusic(), "current_player");
		assertFalse(music.isPlaying());
		host.top(910, 960);
		host.top(910, 1156);
		assertTrue(host.prefs().getBoolean("sound_on", false));
		assertTrue(host.prefs().getBoolean("music_on", false));
		assertTrue(music.isPlaying());
	}

	@Test
	public void backOnTheMenuExitsTheGame() {
		Host host = new Host();
		host.menu();
		MenuMusic music = host.activity.getMusic();
		MediaPlayer main = (MediaPlayer) Host.field(music, "main_player");
		music.restartMusic(R.raw.puzzleninja_defeat);
		MediaPlayer intro = (MediaPlayer) Host.field(music, "current_player");
		shadowOf(intro).invokeCompletionListener(); // the intro plays to its end
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(intro).getState());
		// Once the defeat track completes, the music object must fall back to its main player.
		assertSame(main, Host.field(music, "current_player"));
		music.restartMusic(R.raw.puzzleninja_defeat); // and the next is still playing at exit
		host.back();
		assertTrue(host.activity.isFinishing());
		// Back must leave the main player in END, not just stopped, even though it was playing at
		// exit.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(main).getState());
	}
}
