package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Game 1's match, entered from EXHIBITION, through the start command's own path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchTest {
    private final Play play = new Play();

    @After
    public void stop() {
        play.stop();
    }

    private Field field(String name) throws Exception {
        Field field = TennisView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private int get(String name) throws Exception {
        return field(name).getInt(play.view);
    }

    private void set(String name, int value) throws Exception {
        field(name).setInt(play.view, value);
    }

    /** Title, EXHIBITION, the first opponent's profile, then the coin toss (state 183). */
    private void toCoinToss() throws Exception {
        play.run("wait 3000");
        play.run("key DPAD_DOWN");
        play.run("key DPAD_CENTER");
        play.run("wait 500");
        assertEquals(250, get("state"));
        play.run("key DPAD_CENTER");
        play.run("wait 500");
        assertEquals(183, get("state"));
    }

    /** Counts the pixels of the given colour in a rectangle of the surface. */
    private int count(int x0, int y0, int x1, int y1, int colour) throws Exception {
        Bitmap screen = play.screen();
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (screen.getPixel(x, y) == colour) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void tossLosesToTheCpuWhichServesOneOfItsServes() throws Exception {
        toCoinToss();
        field("playerServesFirst").setBoolean(play.view, false);
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        assertEquals(220, get("state"));
        assertFalse(field("playerServing").getBoolean(play.view));
        // the first opponent has the basic serve only, and any key lets it serve
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        assertEquals(221, get("state"));
        assertEquals(0, get("selectedCourt"));
        play.run("wait 1500");
        assertEquals(110, get("state"));
    }

    @Test
    public void playerServePicksUnlockedServesAndRefusesTooCostlyOnes() throws Exception {
        toCoinToss();
        field("playerServesFirst").setBoolean(play.view, true);
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        assertEquals(187, get("state"));
        assertTrue(field("playerServing").getBoolean(play.view));
        // basic, topspin (cost 8) and slice (cost 12) unlocked; 9 points to spend
        set("unlockedCourts", 1 | 1 << 2 | 1 << 3);
        set("ballStepM", 9);
        play.run("key DPAD_DOWN");
        play.run("wait 200");
        assertEquals(3, get("cursorPos"));
        int red = Color.rgb(255, 0, 0);
        assertTrue("slice costs more than 9: red", count(120, 330, 360, 370, red) > 20);
        play.run("key DPAD_CENTER");
        play.run("wait 200");
        assertEquals("refused", 0, get("slideX"));
        play.run("key DPAD_DOWN");
        play.run("wait 200");
        assertEquals(2, get("cursorPos"));
        assertEquals("topspin affordable: not red", 0, count(120, 330, 360, 370, red));
        play.run("key DPAD_UP");
        play.run("key DPAD_UP");
        play.run("wait 200");
        assertEquals(0, get("cursorPos"));
        play.run("key DPAD_CENTER");
        play.run("wait 100");
        assertEquals("served", 2000, get("slideX"));
    }

    @Test
    public void matchMenuMovesItsCursorAndShowsSkills() throws Exception {
        toCoinToss();
        field("playerServesFirst").setBoolean(play.view, true);
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        play.run("key SOFT_RIGHT");
        play.run("wait 300");
        assertEquals(160, get("state"));
        int blue = Color.rgb(0, 0, 255);
        // the cursor arrow beside the first row, then beside the second
        assertTrue(count(88, 170, 116, 196, blue) > 20);
        play.run("key DPAD_DOWN");
        play.run("wait 300");
        assertEquals(0, count(88, 170, 116, 196, blue));
        assertTrue(count(88, 198, 116, 224, blue) > 20);
        play.run("key DPAD_UP");
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        assertEquals(241, get("state"));
        play.run("key SOFT_RIGHT");
        play.run("wait 300");
        assertEquals(187, get("state"));
    }
}
