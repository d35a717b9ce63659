package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sequel's gate on Game 1's title: SEQUEL asks for a reward video while slot 1 holds no time
 * ahead; the ad stand-in has none, the billing stand-in answers unpaid. Only the test's own calls
 * (the part of the ad network and of the activity after a watched video) put a time in a slot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SequelGateTest {
    private static final long HOUR = 3600000L;
    private Play play = new Play();

    @After
    public void stop() {
        play.stop();
    }

    private Object get(String name) throws Exception {
        Field field = Play.field(name);
        return field.get(play.view);
    }

    private long[] expiryTimes() throws Exception {
        return (long[]) get("expiryTimes");
    }

    /** A game key as the touch buttons press it (held 100 ms), then the game runs on. */
    private void tap(int key) throws Exception {
        play.view.tapKey(key);
        play.run("wait 300");
    }

    /** The title up, its cursor moved up twice from ELIMINATION onto SEQUEL (a held D-pad key
     * would keep the question waiting three seconds for its release). */
    private void toSequelItem() throws Exception {
        play.run("wait 3000");
        tap(2);
        tap(2);
        assertEquals(5, get("menuCursor"));
    }

    /** SEQUEL while locked: the question; left picks YES and 1 confirms it. */
    private void askForVideo() throws Exception {
        tap(1);
        assertTrue("question up", (Boolean) get("paused2"));
        assertEquals(1, play.view.currentSlot);
        tap(4);
        assertTrue("YES chosen", (Boolean) get("gameOver3"));
        play.view.tapKey(1);
    }

    /** The ad network's part and the activity's: the video loads, plays, and earns the reward. */
    private void watchVideo() throws Exception {
        // The activity's request to the ad stand-in runs on the main looper, which only Play's
        // waits idle: the test answers first, once the view waits for the video.
        Thread.sleep(300);
        play.activity.videoLoaded = true;
        long end = System.currentTimeMillis() + 2000;
        while (!play.activity.videoPlaying && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("video playing", play.activity.videoPlaying);
        play.view.setExpiry();
        play.activity.videoPlaying = false;
        play.run("wait 300");
        assertTrue("reward message waits for a key", (Boolean) get("flagGc"));
        tap(1);
    }

    @Test
    public void lockedSequelGetsNoVideoAndNoPurchase() throws Exception {
        toSequelItem();
        askForVideo();
        play.run("wait 500");
        assertTrue("the ad stand-in has no video", play.activity.videoFailed);
        assertFalse(play.activity.videoLoaded);
        assertTrue("Unable to retrieve video. waits for a key", (Boolean) get("flagGc"));
        tap(1);
        assertFalse((Boolean) get("paused2"));
        assertEquals(0, get("state"));
        assertEquals(0, get("controlMode"));
        assertEquals(0L, expiryTimes()[1]);

        // The purchase key on SEQUEL: the store answers unpaid and the volume is left alone.
        byte volume = (Byte) get("musicVolume");
        tap(6);
        assertEquals(volume, get("musicVolume"));
        assertEquals(0L, expiryTimes()[1]);
        assertEquals(0, get("controlMode"));
        assertFalse((Boolean) get("paused2"));
    }

    @Test
    public void watchedVideoOpensTheSequelForItsHours() throws Exception {
        toSequelItem();
        askForVideo();
        watchVideo();
        long left = expiryTimes()[1] - System.currentTimeMillis();
        assertTrue(left > 23 * HOUR && left <= 24 * HOUR);
        assertEquals(0, get("controlMode"));

        tap(1);
        play.run("wait 1500");
        assertEquals("the sequel runs", 1, get("controlMode"));
        assertEquals("its title is up", 0, get("state"));
        assertFalse((Boolean) get("paused2"));
    }

    @Test
    public void gateClosesWhenTheTimeRunsOutOrStandsTooFarAhead() throws Exception {
        toSequelItem();
        askForVideo();
        watchVideo();
        // The time has run out: SEQUEL asks again.
        expiryTimes()[1] = System.currentTimeMillis() - 1000;
        tap(1);
        assertTrue("question again", (Boolean) get("paused2"));
        tap(1);
        assertEquals(0, get("controlMode"));

        // A time further ahead than slot 1's 24 hours is cleared at the next start.
        expiryTimes()[1] = System.currentTimeMillis() + 25 * HOUR;
        expiryTimes()[2] = System.currentTimeMillis() + 23 * HOUR;
        Method save = TennisView.class.getDeclaredMethod("saveConfig");
        save.setAccessible(true);
        save.invoke(play.view);
        play.stop();
        play = new Play();
        play.run("wait 3000");
        assertEquals(0L, expiryTimes()[1]);
        assertTrue(expiryTimes()[2] > System.currentTimeMillis());
    }

    @Test
    public void adFreeSlotTellsTheActivity() throws Exception {
        play.run("wait 3000");
        assertFalse(TennisE.isAdNoVisible);
        // A video watched for slot 0 (no question set another slot): the banner goes.
        assertEquals(0, play.view.currentSlot);
        play.view.setExpiry();
        assertTrue(TennisE.isAdNoVisible);
        assertEquals(0x10, (Integer) get("optionFlags") & 0x10);

        // The next start tells the activity again from the saved status.
        play.stop();
        TennisE.isAdNoVisible = false;
        play = new Play();
        play.run("wait 3000");
        assertTrue(TennisE.isAdNoVisible);
    }
}
