package com.calnozo.puzzleninja.sounds;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays one clip once, as soon as it finishes loading; each instance keeps its own pool open until
 * release.
 */
public class Stinger {

    private int track;
    private SoundPool soundpool;
    private int volume;

    // plays the track once it has finished loading
    private SoundPool.OnLoadCompleteListener listener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool pool, int sound, int status) {

            // Status 0 means the load succeeded; on any other status the clip is never played.
            if (status == 0) {

                soundpool.play(track, volume / 100f, volume / 100f, 1, 0, 1f);
            }
        }
    };

    public Stinger(Context context, int resource, int music_volume) {

        soundpool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        track = soundpool.load(context, resource, 1);
        // The listener is set after load has started, so it relies on the load finishing later, on
        // another callback.
        soundpool.setOnLoadCompleteListener(listener);
        volume = music_volume;
    }

    public void release() {

        soundpool.release();
    }
}
