/*
 * Starts the game, waits, and checks the title. The state field must read 0, the screen must show
 * more than a flat fill, and DPAD keys must move menuCursor. field() reads an int field of
 * play.view by reflection through Play.field.
 */
package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start, through the start command's own path: the title shows and the keys move its cursor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private final Play play = new Play();

    @After
    public void stop() {
        play.stop();
    }

    private int field(String name) throws Exception {
        Field field = Play.field(name);
        return field.getInt(play.view);
    }

    @Test
    public void titleIsDrawnAndDownSkipsContinueWithoutASave() throws Exception {
        play.run("wait 3000");
        assertEquals(0, field("state"));
        Bitmap screen = play.screen();
        int colours = 0;
        // Samples the column at x 120 every 8 pixels and counts the samples that differ from the
        // top pixel. A screen 320 high gives 40 samples, of which more than 10 must differ.
        for (int y = 0; y < screen.getHeight(); y += 8) {
            if (screen.getPixel(120, y) != screen.getPixel(120, 0)) {
                colours++;
            }
        }
        assertTrue("title drawn", colours > 10);

        play.run("key DPAD_DOWN");
        play.run("wait 300");
        // One DPAD_DOWN moves the cursor from 0 to 2, passing over 1.
        assertEquals(2, field("menuCursor"));
        play.run("key DPAD_UP");
        play.run("wait 300");
        assertEquals(0, field("menuCursor"));
    }
}
