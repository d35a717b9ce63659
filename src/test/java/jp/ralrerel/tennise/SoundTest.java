/*
 * Drives the game through text commands given to Play.run and reads private fields of play.view by
 * reflection to check each Audio's play state and volume. Field lookups go through Play.field, and
 * sound() reduces an Audio to the text Play.sound gives for it. Some fields are written directly,
 * such as the expiry times, the menu cursor and the ball's position and speed, to reach a state
 * that key presses alone would take long to reach. Each test owns its Play and stops it in stop().
 */
package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The title music, the sequel's music and the hit sound, through the start command's path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {
    /**
     * JUnit 4 makes a new SoundTest instance for each test method, so each test starts from its
     * own Play.
     */
    private final Play play = new Play();

    @After
    public void stop() {
        // An @After method runs even when a test's assertion fails, so the Play is stopped either
        // way.
        play.stop();
    }

    private Field field(String name) throws Exception {
        return Play.field(name);
    }

    private void set(String name, int value) throws Exception {
        // setInt writes into play.view's own field, so the game reads the new value on its next
        // step.
        field(name).setInt(play.view, value);
    }

    /** "playing volume N" or "stopped volume N", as the start command's sound command prints it. */
    private String sound(String name) throws Exception {
        String line = Play.sound((Audio) field(name).get(play.view));
        // Keeps the text after the first space. A line "x playing volume 20" gives "playing volume
        // 20". With no space, indexOf returns -1 and the whole line is kept.
        return line.substring(line.indexOf(' ') + 1);
    }

    @Test
    public void titleMusicFollowsItsVolumeStopsForAGameAndOnPausePlaysOnResumeAndIsKeptInTheRecord() throws Exception {
        play.run("wait 3000");
        // Only the volume is checked here, so the first start must leave the title music stopped
        // at volume 0.
        assertEquals("volume 0 at the first start: silent", "stopped volume 0", sound("openingMusic"));
        play.run("key SOFT_LEFT");
        play.run("key SOFT_LEFT");
        play.run("wait 200");
        // After the two SOFT_LEFT presses and the wait, the same Audio reads 20 and is playing.
        assertEquals("playing volume 20", sound("openingMusic"));
        // EXHIBITION stops it, going back to the title starts it again
        play.run("key DPAD_DOWN");
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        assertEquals("stopped volume 20", sound("openingMusic"));
        play.run("key SOFT_RIGHT");
        play.run("wait 300");
        assertEquals("playing volume 20", sound("openingMusic"));
        // Pause stops the music but leaves its volume at 20, and resume plays it again at that
        // volume.
        play.run("pause");
        assertEquals("stopped volume 20", sound("openingMusic"));
        play.run("resume");
        assertEquals("playing volume 20", sound("openingMusic"));
        // confirming EXHIBITION's opponent saves record "0"; the next start plays at its volume
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        // After the restart and the wait, the title music plays at 20 from the start, where the
        // first start was silent at 0.
        play.run("restart");
        play.run("wait 3000");
        assertEquals("playing volume 20", sound("openingMusic"));
    }

    @Test
    public void theSequelsMusicFollowsItsVolumeAndItsInGameOption() throws Exception {
        play.run("wait 3000");
        // the sequel's gate is open for an hour, as a reward video would leave it
        Array.setLong(field("expiryTimes").get(play.view), 1, System.currentTimeMillis() + 3600000L);
        set("menuCursor", 5);
        play.run("key DPAD_CENTER");
        play.run("wait 2500");
        // controlMode 1 is the mode the rest of this test expects before checking bgmPlayer.
        assertEquals(1, field("controlMode").getInt(play.view));
        assertEquals("its title plays its music at its own volume", "playing volume 60", sound("bgmPlayer"));
        assertEquals("the first game's is stopped", "stopped volume 0", sound("openingMusic"));
        // OPTIONS, Title Music one step down
        play.run("key DPAD_DOWN");
        play.run("key DPAD_DOWN");
        play.run("key DPAD_CENTER");
        play.run("wait 1000");
        play.run("key DPAD_DOWN");
        play.run("key DPAD_LEFT");
        play.run("wait 200");
        // One DPAD_LEFT takes the volume from 60 to 50, so one step here is 10.
        assertEquals("playing volume 50", sound("bgmPlayer"));
        // In-Game Music is off: a match starts with the music silenced
        play.run("key SOFT_RIGHT");
        play.run("wait 1500");
        play.run("key DPAD_UP");
        play.run("key DPAD_UP");
        play.run("key DPAD_CENTER");
        play.run("wait 500");
        play.run("key DPAD_CENTER");
        play.run("wait 3000");
        // autoPlay2 false means the match runs with bgmPlayer playing at volume 0, as the next
        // assertion checks.
        assertFalse(field("autoPlay2").getBoolean(play.view));
        assertEquals("playing volume 0", sound("bgmPlayer"));
        play.run("pause");
        assertEquals("stopped volume 0", sound("bgmPlayer"));
    }

    @Test
    public void theFirstGamesHitPlaysTheHitSound() throws Exception {
        play.run("wait 3000");
        play.run("key DPAD_DOWN");
        play.run("key DPAD_CENTER");
        play.run("wait 500");
        play.run("key DPAD_CENTER");
        play.run("wait 500");
        // Set to false before the last confirmation, so the match begins from that value.
        field("playerServesFirst").setBoolean(play.view, false);
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        play.run("key DPAD_CENTER");
        // Waits in 50 steps until state reads 110, for at most 60 waits (3000 / 50). If 110 never
        // comes, the loop still ends and the checks below run.
        for (int t = 0; t < 3000 && field("state").getInt(play.view) != 110; t += 50) {
            play.run("wait 50");
        }
        // a bounced ball coming slowly down the court, in the player's reach
        set("ballCount2", 10500);
        set("anchorY", 23500);
        set("ballX", 12000);
        set("ballY", 21000);
        set("cameraY", 21000);
        set("ballVx", 0);
        set("ballVy", -200);
        set("ballVz", 0);
        set("ballHeight", 1500);
        set("ballBounces", 1);
        field("serving").setBoolean(play.view, false);
        // Before the swing the hit sound is loaded at 100 but not playing.
        assertEquals("stopped volume 100", sound("hitSound"));
        // Holding DPAD_CENTER for 400 between down and up makes the swing. playerHitLast then
        // shows that the ball was struck.
        play.run("down DPAD_CENTER");
        play.run("wait 400");
        play.run("up DPAD_CENTER");
        assertTrue(field("playerHitLast").getBoolean(play.view));
        assertEquals("playing volume 100", sound("hitSound"));
    }
}
