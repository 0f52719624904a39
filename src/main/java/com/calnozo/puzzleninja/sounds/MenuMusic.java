/*
 * Plays the menu screen's audio: short effects through a SoundPool and a looping background song
 * through a MediaPlayer. Each effect plays only while the "sound_on" preference is true, and music
 * starts only while "music_on" is true; both default to true. current_player points either at
 * main_player or at a one-shot intro track loaded by restartMusic(int). When that intro ends,
 * music_listener releases it and switches back to the looping song, which restartMusic(int) left
 * rewound to its start. kill frees the players and the pool, and later music calls then do
 * nothing.
 */
package com.calnozo.puzzleninja.sounds;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;

public class MenuMusic {

    // activity context
    private MainActivity activity;

    // SoundPool for sound effects
    private SoundPool soundpool;
    /**
     * Sample ids returned by SoundPool.load, handed back to play by the matching effect method.
     */
    private int buttonclick;
    private int victorybonus;
    private int starappear;

    // playback and volume controls
    private float music_vol;
    private float effects_vol;

    // MediaPlayer for music
    private MediaPlayer current_player;
    /**
     * current_player is the player the music methods act on; it equals main_player except while an
     * intro track from restartMusic(int) is loaded.
     */
    private MediaPlayer main_player;

    // shared preferences
    private SharedPreferences shared_pref;

    // song completion listener for transitions
    private MediaPlayer.OnCompletionListener music_listener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {

            // The finished intro is released first and current_player is switched after, so later
            // calls act on the looping song and not on the freed player.
            mp.release();
            main_player.start();
            current_player = main_player;
        }
    };

    /**
     * Volumes arrive as percentages and are turned into the 0 to 1 gain that SoundPool and
     * MediaPlayer take.
     */
    public MenuMusic(MainActivity _context, int music_volume, int effects_volume) {

        // context reference
        activity = _context;

        // volume levels
        music_vol = music_volume / 100f;
        // For example, effects_volume 80 gives a gain of 0.8 on both channels of every effect.
        effects_vol = effects_volume / 100f;

        // setup the soundpool
        soundpool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);

        // menu sounds
        buttonclick = soundpool.load(activity, R.raw.buttonclick, 1);
        victorybonus = soundpool.load(activity, R.raw.victorymenu_bonuses, 1);
        starappear = soundpool.load(activity, R.raw.victorymenu_starappear, 1);

        // shared prefs for sound/music on/off
        shared_pref = activity.getPreferences(MainActivity.MODE_PRIVATE);

        // main player
        try {

            main_player = MediaPlayer.create(activity, R.raw.puzzleninja_selectscreen_fullsong_fadeout);
            main_player.setLooping(true);
            main_player.setVolume(music_vol, music_vol);

            current_player = main_player;

        } catch (Exception e) {

            // If creating or setting up the player throws, current_player stays null, so every
            // music method and kill skip their work.
            Log.d("dtw6", "error playing music");
        }
    }

    public void victoryBonus() {

        if (shared_pref.getBoolean("sound_on", true)) {

            // Priority 1, loop 0 plays the clip once, and rate 1f plays it at normal speed.
            soundpool.play(victorybonus, effects_vol, effects_vol, 1, 0, 1f);
        }
    }

    public void starAppear() {

        if (shared_pref.getBoolean("sound_on", true)) {

            soundpool.play(starappear, effects_vol, effects_vol, 1, 0, 1f);
        }
    }

    public void buttonClick() {

        if (shared_pref.getBoolean("sound_on", true)) {

            soundpool.play(buttonclick, effects_vol, effects_vol, 1, 0, 1f);
        }
    }

    /**
     * Acts only while current_player is set, so a second call after the nulling below does
     * nothing.
     */
    public void kill() {

        // release the media players
        if (current_player != null) {

            if (current_player.isPlaying()) {

                current_player.stop();
            }

            // While an intro track plays, main_player is a separate player and is released too.
            current_player.release();
            if (main_player != current_player)
                main_player.release();

            // release soundpool
            soundpool.release();

            // null the resources
            current_player = null;
            soundpool = null;
        }
    }

    public void restartMusic() {

        if (current_player != null) {

            // Rewinds whichever player is current, so during an intro the intro restarts rather
            // than the menu song; the rewind happens even when music is off.
            current_player.seekTo(0);

            if (shared_pref.getBoolean("music_on", true)) {

                if (!current_player.isPlaying()) {

                    current_player.start();
                }
            }
        }
    }

    // restart with a new song
    public void restartMusic(int intro_track) {

        if (main_player != null) {

            // stop the main track
            if (main_player.isPlaying()) {

                main_player.pause();
            }

            // The menu song is left paused at its start so the completion listener resumes it from
            // the beginning.
            main_player.seekTo(0);

            if (current_player != null) {

                // release the current temporary track
                if (current_player != main_player) {

                    // Only an earlier intro player is released; main_player must survive because
                    // music_listener restarts it.
                    current_player.release();
                }

                // get the new one
                current_player = MediaPlayer.create(activity, intro_track);
                // Not looping, so the track ends and fires music_listener.
                current_player.setLooping(false);
                current_player.setVolume(music_vol, music_vol);

                // add a listener to transition back to the background track
                current_player.setOnCompletionListener(music_listener);

                // With music off the intro stays loaded but unstarted; a later startMusic plays
                // it, and the switch back still happens when it completes.
                if (shared_pref.getBoolean("music_on", true)) {

                    current_player.start();
                }
            }
        }
    }

    // pause music playback
    public void stopMusic() {

        if (current_player != null) {

            if (current_player.isPlaying()) {

                // Pausing rather than stopping lets startMusic resume from the same spot.
                current_player.pause();
            }
        }
    }

    // start music playback
    public void startMusic() {

        if (current_player != null) {

            if (shared_pref.getBoolean("music_on", true)) {

                if (!current_player.isPlaying()) {

                    current_player.start();
                }
            }
        }
    }
}
