/*
 * Plays the in-battle audio for one game: every clip in SOUNDS is loaded into a SoundPool at
 * construction and looked up by its raw resource id through hash, while one of two background
 * songs, picked at random, loops in a MediaPlayer. One-shot effects go through playSound, and the
 * static getters pick the id for a unit's sword strike, attack voice or death from its exact
 * class. healthLow and clockLow start looping warning alarms and keep their stream ids so
 * stopHealthLow and stopClockLow can end them. Effects sound only while the "sound_on" preference
 * is true and music starts only while "music_on" is true, both defaulting to true.
 */
package com.calnozo.puzzleninja.sounds;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseArray;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.units.Archer;
import com.calnozo.puzzleninja.units.Boss;
import com.calnozo.puzzleninja.units.Brute;
import com.calnozo.puzzleninja.units.Gunner;
import com.calnozo.puzzleninja.units.HeroModel;
import com.calnozo.puzzleninja.units.LightSamurai;
import com.calnozo.puzzleninja.units.MediumSamurai;
import com.calnozo.puzzleninja.units.Ninjer;
import com.calnozo.puzzleninja.units.UnitModel;

public class SoundController {

    // the game to which this object belongs
    private GameModel game;

    // activity context
    private MainActivity activity;

    // lookup table for Resource IDs to soundpool reference (1st index), along with requested volume (2nd index) and pitch (3rd index)
    private SparseArray<int[]> hash;

    // master list of all sound IDs
    public static final int []SOUNDS = {

        R.raw.enemy1_attackvoice, R.raw.enemy1_die, R.raw.enemy1_swordstrike,
        R.raw.enemy2_attackvoice, R.raw.enemy2_die, R.raw.enemy2_swordstrike,
        R.raw.enemy3_attackvoice, R.raw.enemy3_die, R.raw.enemy3_swordstrike,
        R.raw.enemy4_die, R.raw.enemy4_swordstrike, R.raw.enemy5_die, R.raw.enemy5_swordstrike,
        R.raw.enemy6_die, R.raw.enemy6_swordstrike, R.raw.enemy7_die, R.raw.enemy7_swordstrike,
        R.raw.healthrunningout,
        R.raw.match4tiles, R.raw.match5tiles,
        R.raw.match_1, R.raw.match_2, R.raw.match_3, R.raw.match_4, R.raw.match_5,
        R.raw.prebattle, R.raw.gameplay_completelevel,
        R.raw.ninja_attackvoice1, R.raw.ninja_attackvoice2, R.raw.ninja_block,
        R.raw.ninja_die, R.raw.ninja_shurikenthrow, R.raw.ninja_swordstrike,
        R.raw.girlninja_attackvoice1, R.raw.girlninja_attackvoice2, R.raw.girlninja_die,
        R.raw.timerunningout, R.raw.timerunningoutfast, R.raw.get_gold };

    // warnings for health/time running low
    private int health_id = -1;
    /**
     * Stream ids from SoundPool.play for the two looping alarms, or -1 while that alarm is not
     * running.
     */
    private int clock_id = -1;
    /**
     * True while the fast clock clip is the one looping; clockLow compares it with the requested
     * state to detect a change.
     */
    private boolean clock_critical;

    // SoundPool for sound effects
    private SoundPool soundpool;

    // playback and volume controls
    private float music_vol;
    private float effects_vol;

    // MediaPlayer for music
    private MediaPlayer current_player;
    private MediaPlayer main_player;

    // shared preferences
    private SharedPreferences shared_pref;

    public SoundController(GameModel _game, MainActivity _context, int music_volume, int effects_volume) {

        // reference to game model
        game = _game;

        // context reference
        activity = _context;

        // volume levels
        music_vol = music_volume / 100f;
        // For example, music_volume 75 gives the song a gain of 0.75 on both channels.
        effects_vol = effects_volume / 100f;

        // preferences
        shared_pref = activity.getPreferences(MainActivity.MODE_PRIVATE);

        // setup the soundpool
        soundpool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        hash = new SparseArray<>();

        // setup the hash
        for (int i : SOUNDS) {

            // Each entry holds the pool's sample id, effects_volume as a percentage and 100 as a
            // rate percentage; playback divides both by 100, so effects_volume 80 plays at gain
            // 0.8 and rate 1.0.
            hash.put(i, new int[] { soundpool.load(_context, i, 1), effects_volume, 100 });
        }

        // main player
        try {

            // A value above 0.5 picks song1 and anything else song2, so each song has about even
            // odds.
            if (Math.random() > 0.5) {

                // primary background track
                main_player = MediaPlayer.create(activity, R.raw.puzzleninja_song1_fullsong_fadeout);
            }

            else {

                // alternate background track
                main_player = MediaPlayer.create(activity, R.raw.puzzleninja_song2_fullsong_fadeout);
            }

            main_player.setLooping(true);
            main_player.setVolume(music_vol, music_vol);

            current_player = main_player;

        } catch (Exception e) {

            // On failure the error is only logged and current_player stays null.
            Log.d("dtw6", "error playing music");
        }
    }

    // pause music playback
    public void pauseMusic() {

        // Expects current_player to be set, meaning the constructor succeeded and killMusic has
        // not run yet.
        if (current_player.isPlaying()) {

            current_player.pause();
        }
    }

    // resume music playback
    public void resumeMusic() {

        if (shared_pref.getBoolean("music_on", true)) {

            if (!current_player.isPlaying()) {

                current_player.start();
            }
        }
    }

    public void killMusic() {

        // release the media player
        if (current_player.isPlaying()) {

            current_player.stop();
        }

        // In this class current_player is only ever main_player, so releasing it frees the song
        // player.
        current_player.release();
        current_player = null;

        // release the soundpool
        soundpool.release();
    }

    // critical warning if health is about to run out
    public void healthLow(boolean critical) {

        if (shared_pref.getBoolean("sound_on", true)) {

            // The alarm starts only once; later calls only change its speed. Priority 2 ranks it
            // above the priority-1 one-shot effects when all five streams are busy, and loop -1
            // repeats it until stopHealthLow.
            if (health_id == -1) {

                // start the sound
                int []dat = hash.get(R.raw.healthrunningout);
                health_id = soundpool.play(dat[0], dat[1] / 100f, dat[1] / 100f, 2, -1, dat[2] / 100f);
            }

            // The rate is set on every call, so the running alarm switches in place:
            // healthLow(false) starts it and sets 1.3, then healthLow(true) raises it to 2.0
            // without restarting.
            if (critical) {

                // warning sound to indicate impending game over
                soundpool.setRate(health_id, 2.0f);
            }

            else {

                soundpool.setRate(health_id, 1.3f);
            }
        }
    }

    // critical warning if clock is about to run out
    public void clockLow(boolean critical) {

        if (shared_pref.getBoolean("sound_on", true)) {

            // cancel the sfx if there is a transition between critical and non-critical clocks
            if (clock_critical != critical) {

                // The two speeds are separate clips, so a change stops the current one; that
                // resets clock_id to -1 and lets the block below start the other clip.
                stopClockLow();
            }

            // start the alarm sound if it hasn't started yet
            if (clock_id == -1) {

                // store the desired speed
                clock_critical = critical;

                // get the ID and start the sound
                int []dat;

                if (clock_critical) {

                    dat = hash.get(R.raw.timerunningoutfast);
                }

                else {

                    dat = hash.get(R.raw.timerunningout);
                }

                // For example, clockLow(false) starts timerunningout with clock_critical false,
                // clockLow(true) then stops it and starts timerunningoutfast, and further
                // clockLow(true) calls change nothing.
                clock_id = soundpool.play(dat[0], dat[1] / 100f, dat[1] / 100f, 2, -1, dat[2] / 100f);
            }
        }
    }

    public void stopHealthLow() {

        if (health_id != -1) {

            soundpool.stop(health_id);
        }

        // Reset even when no alarm was playing, so the next healthLow always starts a fresh one.
        health_id = -1;
    }

    public void stopClockLow() {

        if (clock_id != -1) {

            soundpool.stop(clock_id);
        }

        clock_id = -1;
    }

    // play a sound
    public int playSound(int sound, float position) {

        // Returns the stream id from SoundPool.play, or 0 when sound is off or the id is -1.
        int id = 0;

        if (shared_pref.getBoolean("sound_on", true)) {

            // -1 means no sound, as getAttackSound returns for a silent attack; any other value
            // must be one of SOUNDS, since its entry is read straight from hash.
            if (sound != -1) {

                // playback data
                int []p = hash.get(sound);

                // play the sound
                id = soundpool.play(p[0], p[1] / 100f, p[1] / 100f, 1, 0, p[2] / 100f);
            }
        }

        return id;
    }

    /**
     * Compares the exact class with ==, so a subclass of a listed unit falls back to the enemy1
     * strike; the LightSamurai branch yields the same value as that default.
     */
    public static int getSwordSound(UnitModel unit) {

        int id = R.raw.enemy1_swordstrike;

        if (unit.getClass() == HeroModel.class) {

            id = R.raw.ninja_swordstrike;
        }

        else if (unit.getClass() == LightSamurai.class) {

            id = R.raw.enemy1_swordstrike;
        }

        else if (unit.getClass() == MediumSamurai.class) {

            id = R.raw.enemy2_swordstrike;
        }

        else if (unit.getClass() == Brute.class) {

            id = R.raw.enemy3_swordstrike;
        }

        else if (unit.getClass() == Archer.class) {

            id = R.raw.enemy4_swordstrike;
        }

        else if (unit.getClass() == Gunner.class) {

            id = R.raw.enemy5_swordstrike;
        }

        else if (unit.getClass() == Boss.class) {

            id = R.raw.enemy6_swordstrike;
        }

        else if (unit.getClass() == Ninjer.class) {

            id = R.raw.enemy7_swordstrike;
        }

        return id;
    }

    public static int getAttackSound(UnitModel unit) {

        int id = R.raw.enemy2_attackvoice;

        // About half the calls return -1 so the attack is silent; only the rest look at the unit.
        // Archer, Gunner, Boss, Ninjer and any unlisted class get enemy2's voice.
        if (Math.random() > 0.5) {

            id = -1;
        }

        else if (unit.getClass() == HeroModel.class) {

            // Hero number 1 uses the ninja voices and any other number the girl ninja voices, each
            // choosing between its two clips with about even odds.
            if (unit.getGame().getBattleView().getCurrentHero() == 1) {

                // ninja voices
                if (Math.random() > 0.5) {

                    id = R.raw.ninja_attackvoice1;
                }

                else {

                    id = R.raw.ninja_attackvoice2;
                }
            }

            else {

                // girl ninja voices
                if (Math.random() > 0.5) {

                    id = R.raw.girlninja_attackvoice1;
                }

                else {

                    id = R.raw.girlninja_attackvoice2;
                }
            }
        }

        else if (unit.getClass() == LightSamurai.class) {

            id = R.raw.enemy1_attackvoice;
        }

        else if (unit.getClass() == MediumSamurai.class) {

            id = R.raw.enemy2_attackvoice;
        }

        else if (unit.getClass() == Brute.class) {

            id = R.raw.enemy3_attackvoice;
        }

        return id;
    }

    public static int getDieSound(UnitModel unit) {

        // Any class not matched exactly below gets the enemy2 death sound.
        int id = R.raw.enemy2_die;

        if (unit.getClass() == HeroModel.class) {

            // Same rule as for attack voices: hero number 1 is the ninja, any other number the
            // girl ninja.
            if (unit.getGame().getBattleView().getCurrentHero() == 1) {

                // ninja dying voice
                id = R.raw.ninja_die;
            }

            else {

                // girl ninja dying voice
                id = R.raw.girlninja_die;
            }
        }

        else if (unit.getClass() == LightSamurai.class) {

            id = R.raw.enemy1_die;
        }

        else if (unit.getClass() == MediumSamurai.class) {

            id = R.raw.enemy2_die;
        }

        else if (unit.getClass() == Brute.class) {

            id = R.raw.enemy3_die;
        }

        else if (unit.getClass() == Archer.class) {

            id = R.raw.enemy4_die;
        }

        else if (unit.getClass() == Gunner.class) {

            id = R.raw.enemy5_die;
        }

        else if (unit.getClass() == Boss.class) {

            id = R.raw.enemy6_die;
        }

        else if (unit.getClass() == Ninjer.class) {

            id = R.raw.enemy7_die;
        }

        return id;
    }
}
