/*
 * Drives the title and the screens next to it through a shared Play harness. Each test waits past
 * start-up, then sends key names as run commands. It reads TennisView's private fields by
 * reflection and samples pixels of the rendered surface to check the state, cursors, help page,
 * volume and started intents. The After hook stops the harness after every test, and JUnit builds
 * a new instance per test, so nothing carries from one test to the next.
 */
package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Game 1's front screens through the start command's path: title, help, website, quit, Back, volume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrontScreensTest {
    private final Play play = new Play();

    @After
    public void stop() {
        play.stop();
    }

    private Object field(String name) throws Exception {
        // Play.field looks the name up on the view's class, and the value is read from play.view,
        // so this needs the harness to have built its view first.
        Field field = Play.field(name);
        return field.get(play.view);
    }

    private int state() throws Exception {
        // Reflection returns the int field boxed, so the cast to Integer unboxes it for plain
        // comparisons.
        return (Integer) field("state");
    }

    /**
     * A pixel is light when its blue, green and red bytes each exceed 0xe0, whatever its alpha:
     * 0xFFF0F0F0 passes, while 0xFFF0F0D0 fails on its blue byte.
     */
    private static boolean light(int pixel) {
        return (pixel & 0xff) > 0xe0 && (pixel >> 8 & 0xff) > 0xe0 && (pixel >> 16 & 0xff) > 0xe0;
    }

    private void keys(String... names) throws Exception {
        for (String name : names) {
            play.run("key " + name);
            // The 200 ms pause after every key lets the game loop handle that key before the next
            // one arrives, so the fields read afterwards have settled.
            play.run("wait 200");
        }
    }

    @Test
    public void splashIsCentredOnTheSurfaceAndTitleItemsOpenTheirScreens() throws Exception {
        // Gives start-up time to reach the title before any key is sent.
        play.run("wait 3000");
        // the 200x33 splash at scale 2 lands at (40, 335) on the 480x736 surface
        Method splash = TennisView.class.getDeclaredMethod("showSplash");
        // showSplash is private, so it is opened by reflection.
        splash.setAccessible(true);
        // Drawing and sampling under the shared SyncLock.lock means no other code holding that
        // lock can draw over the splash between the call and the pixel reads.
        synchronized (SyncLock.lock) {
            splash.invoke(play.view);
            Bitmap screen = play.screen();
            // Both sample points fall inside the splash box, which runs from x 40 to 440 (200
            // times 2) and from y 335 to 401 (33 times 2).
            assertTrue(light(screen.getPixel(50, 340)));
            assertTrue(light(screen.getPixel(430, 395)));
        }

        keys("DPAD_DOWN", "DPAD_DOWN");
        assertEquals(3, field("menuCursor"));
        keys("DPAD_CENTER");
        assertEquals(5, state());
        // Coming back from that screen must leave the title cursor on row 3, not reset it.
        keys("SOFT_RIGHT");
        assertEquals(0, state());
        assertEquals(3, field("menuCursor"));
    }

    @Test
    public void helpPagesWrapAndPageFifteenOpensItsLink() throws Exception {
        play.run("wait 3000");
        // Three ups from the title reach the help item, and help opens on page 1.
        keys("DPAD_UP", "DPAD_UP", "DPAD_UP", "DPAD_CENTER");
        assertEquals(12, state());
        assertEquals(1, field("helpPage"));
        keys("DPAD_RIGHT");
        assertEquals(2, field("helpPage"));
        // Left from page 2 goes to 1, and the next left wraps round to 15, the last page.
        keys("DPAD_LEFT", "DPAD_LEFT");
        assertEquals(15, field("helpPage"));
        // On page 15 headBuf is empty and codeBuffer carries both soft key labels, split by a
        // newline.
        assertEquals("the help's soft keys", "|GO\nBACK", field("headBuf") + "|" + field("codeBuffer"));
        keys("DPAD_RIGHT");
        assertEquals(1, field("helpPage"));
        // Page 1 has no link, so its left soft key starts nothing.
        keys("SOFT_LEFT");
        assertTrue(play.started.isEmpty());
        // Left wraps to 15, whose left soft key starts exactly one intent carrying the page's
        // link.
        keys("DPAD_LEFT", "SOFT_LEFT");
        assertEquals(1, play.started.size());
        assertEquals("http://apps.example/en/app/Sports.phtml", play.started.get(0).getDataString());
        keys("DPAD_CENTER");
        assertEquals(0, state());
    }

    @Test
    public void websiteStartsTheBrowserAndQuitEndsTheGame() throws Exception {
        play.run("wait 3000");
        // One up selects the website item: it starts a view intent but the title stays up, in
        // state 0.
        keys("DPAD_UP", "DPAD_CENTER");
        assertEquals(1, play.started.size());
        Intent intent = play.started.get(0);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://apps.example/en/", intent.getDataString());
        assertEquals(0, state());

        // The right soft key on the title quits the game, with state -4 and the activity
        // finishing.
        keys("SOFT_RIGHT");
        assertEquals(-4, state());
        assertTrue(play.activity.isFinishing());
    }

    @Test
    public void backOpensTheQuitDialogWhoseNoReturnsAndYesQuits() throws Exception {
        play.run("wait 3000");
        keys("BACK");
        assertTrue((Boolean) field("paused2"));
        // gameOver3 true marks YES as the selected button, and a right press moves the selection
        // to NO.
        assertTrue("YES preselected", (Boolean) field("gameOver3"));
        keys("DPAD_RIGHT");
        assertFalse((Boolean) field("gameOver3"));
        // a key pressed without a release counts as held for 3 s (getInputFlags)
        play.run("wait 3200");
        // Confirming NO closes the dialog and returns to the title with the cursor reset to 0.
        keys("DPAD_CENTER");
        assertFalse((Boolean) field("paused2"));
        assertEquals(0, state());
        assertEquals(0, field("menuCursor"));
        assertFalse(play.activity.isFinishing());

        // YES is preselected again, so a bare confirm quits.
        keys("BACK", "DPAD_CENTER");
        assertTrue(play.activity.isFinishing());
        assertEquals(-4, state());
    }

    @Test
    public void titleVolumeKeyStepsByTenAndTheMusicPlaysAtIt() throws Exception {
        play.run("wait 3000");
        byte start = (Byte) field("musicVolume");
        keys("SOFT_LEFT");
        // Each press adds 10 and wraps from 100 back to 0: 90 becomes 100, and 100 becomes 0.
        assertEquals((byte) (start >= 100 ? 0 : start + 10), field("musicVolume"));
        Audio audio = (Audio) field("audio");
        int steps = 0;
        // Presses until the volume reaches 100, with the count capping the loop at 11 presses.
        while ((Byte) field("musicVolume") != 100 && steps++ < 11) {
            keys("SOFT_LEFT");
        }
        assertTrue(audio.player.isPlaying());
        // At 100 the player runs at full volume; one more press gives 0 and stops it, and the next
        // gives 10, played at 0.1.
        assertEquals(1.0f, shadowOf(audio.player).getLeftVolume(), 0.001f);
        keys("SOFT_LEFT");
        assertEquals((byte) 0, field("musicVolume"));
        assertFalse(audio.player.isPlaying());
        keys("SOFT_LEFT");
        assertTrue(audio.player.isPlaying());
        assertEquals(0.1f, shadowOf(audio.player).getLeftVolume(), 0.001f);
    }

    @Test
    public void menuOpensTheSettingsFormWhoseChangesTheNextStartReadsFromConfigAndApplies() throws Exception {
        play.run("wait 3000");
        keys("MENU");
        assertTrue((Boolean) field("showSettings"));
        assertEquals(5, field("menuCount"));
        // Clock (row 0) on, Pad (row 1) below, Sleep (row 2) "don't", Nav bar (row 3) hidden; OK closes
        keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
        // Bit 4 of optionFlags and configMode 1 record the choices made in the form before it
        // closes.
        assertEquals(4, (Integer) field("optionFlags") & 4);
        assertEquals(1, field("configMode"));
        keys("SOFT_LEFT");
        assertFalse((Boolean) field("paused2"));
        assertFalse((Boolean) field("showSettings"));
        assertEquals(0, state());

        // Restarting makes the next start read the saved settings back.
        play.run("restart");
        play.run("wait 3000");
        // the next start: the clock at the screen's top left, the screen kept on, the bar hidden
        int clock = 0;
        // Counts light pixels in the 80x28 top-left corner where the clock is drawn.
        for (int y = 0; y < 28; y++) {
            for (int x = 0; x < 80; x++) {
                clock += light(play.screen().getPixel(x, y)) ? 1 : 0;
            }
        }
        assertTrue(clock > 0);
        assertTrue((play.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((play.activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        keys("MENU");
        // Reopening the form shows rows 1 and 2 holding the values chosen before the restart.
        String[] rows = (String[]) field("labelText2");
        assertEquals("\u4e0b\u5074", rows[1]);
        assertEquals("\u3057\u306a\u3044", rows[2]);
        assertEquals(1, field("displayFlags"));
    }

    @Test
    public void aLongHelpPageStaysOnTheScreenAboveThePanel() throws Exception {
        play.run("wait 3000");
        // Help opens on page 1, and three rights reach page 4.
        keys("DPAD_UP", "DPAD_UP", "DPAD_UP", "DPAD_CENTER", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        assertEquals(4, field("helpPage"));
        // the panel's top rows under the 240x240 screen (surface y 480) take none of the page's text
        for (String step : new String[] {"help", "title"}) {
            Bitmap screen = play.screen();
            // Rows 480 to 487 lie just under the 240x240 screen at scale 2, and the light check
            // there must find no text.
            for (int y = 480; y < 488; y++) {
                for (int x = 0; x < 280; x++) {
                    assertFalse(step + " " + x + "," + y, light(screen.getPixel(x, y)));
                }
            }
            keys("SOFT_RIGHT");
        }
    }

    @Test
    public void theClosedSettingsFormLeavesTheLandscapeTitleAsItWas() throws Exception {
        play.run("wait 3000");
        // The test relies on this tap followed by a restart to bring the title up in landscape, as
        // the isPortrait check confirms.
        play.run("tap 54 514");
        play.run("wait 500");
        play.run("restart");
        play.run("wait 3000");
        assertFalse((Boolean) field("isPortrait"));
        // a point of the title right of x 480 on the 736-wide surface, under the form's right part
        int before = play.screen().getPixel(560, 250);
        keys("MENU");
        assertTrue((Boolean) field("showSettings"));
        // Opening the form must change the sampled pixel, and closing it must restore the exact
        // colour.
        assertTrue(before != play.screen().getPixel(560, 250));
        keys("SOFT_LEFT");
        assertFalse((Boolean) field("showSettings"));
        assertEquals(before, play.screen().getPixel(560, 250));
    }
}
