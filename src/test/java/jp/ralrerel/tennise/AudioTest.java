/*
 * Checks that Audio plays and pauses a sound under Robolectric: the media info provider answers
 * for any source, then the sound from loadIdHolder is set, played at half volume and stopped.
 */
package jp.ralrerel.tennise;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    @Test
    public void playThenStop() {
        // Robolectric's MediaPlayer plays only sources it has been told about
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Audio audio = new Audio();
        audio.setSound(ImageLoader.loadIdHolder("opening.mld"));
        audio.setVolume(50);
        audio.play();
        assertTrue(audio.player.isPlaying());
        // stop pauses only while the player is playing, and it is playing here, so this call takes
        // the pause branch.
        audio.stop();
        assertFalse(audio.player.isPlaying());
    }
}
