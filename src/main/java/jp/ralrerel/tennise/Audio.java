package jp.ralrerel.tennise;

import android.media.MediaPlayer;

/**
 * Plays one raw sound of the app on its own MediaPlayer. play starts the sound from its beginning,
 * also while it is still playing.
 */
class Audio {
    MediaPlayer player;

    /** sound comes from ImageLoader.loadIdHolder with a .mld name. */
    public void setSound(IdHolder sound) {
        player = MediaPlayer.create(GameApp.context, sound.getId());
    }

    public void play() {
        player.seekTo(0);
        player.start();
    }

    public void stop() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    /** volume is a percentage, 0 to 100. */
    public void setVolume(int volume) {
        player.setVolume(volume / 100f, volume / 100f);
    }
}
