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

/** Touch pad, keys, layouts and the config record, through the start command's path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {
    private final Play play = new Play();

    @After
    public void stop() {
        play.stop();
    }

    private Object field(String name) throws Exception {
        Field field = Play.field(name);
        return field.get(play.view);
    }

    private void set(String name, int value) throws Exception {
        Field field = Play.field(name);
        field.setInt(play.view, value);
    }

    @Test
    public void padButtonsPressTheirGameKeysAndKeysAreReleasedOnKeyUp() throws Exception {
        play.run("wait 3000");
        // DOWN on the pad (surface 165,690) is key 3: the cursor skips CONTINUE (no saved game)
        play.run("tap 165 690");
        play.run("wait 300");
        assertEquals(2, field("menuCursor"));
        assertEquals("the touch's release lets the key go", 0, field("activeTimers"));
        play.run("tap 165 600");
        play.run("wait 300");
        assertEquals(0, field("menuCursor"));
        // the soft keys' texts reach buttons 5 and 6 (not pad buttons 1 and 2)
        assertEquals("VOL.0", field("headBuf").toString());
        assertEquals("QUIT", field("codeBuffer").toString());
        // a plain keyboard key counts as held only until it is let go
        play.run("key DPAD_DOWN");
        assertEquals(2, field("menuCursor"));
        assertEquals(0, field("activeTimers"));
    }

    @Test
    public void softKeysShowTheirTextsAndTakeTouchesAndPressedButtonsShowTheirLowerHalf() throws Exception {
        play.run("wait 3000");
        // the soft keys (buttons 5 and 6) are drawn with their texts: white text on the key
        android.graphics.Bitmap screen = play.screen();
        int white = 0;
        for (int x = 300; x < 372; x++) {
            white += screen.getPixel(x, 530) == android.graphics.Color.WHITE ? 1 : 0;
        }
        assertTrue("VOL.0 drawn", white > 3);
        // the VOL soft key is key 6 on the title
        play.run("tap 330 530");
        play.run("wait 300");
        assertEquals((byte) 10, field("musicVolume"));
        // a held pad button shows the pressed half of its image, and the plain one once let go
        int plain = play.screen().getPixel(140, 710);
        play.run("press 165 690");
        play.run("wait 200");
        assertTrue(plain != play.screen().getPixel(140, 710));
        play.run("release");
        play.run("wait 200");
        assertEquals(plain, play.screen().getPixel(140, 710));
    }

    @Test
    public void gamePadButtonsConfirmBackAndMenuStayWithTheGameAndHeldKeysRepeatWhereTheCodeRepeats() throws Exception {
        play.run("wait 3000");
        // a held key moves the title's cursor once
        play.run("down DPAD_DOWN");
        play.run("wait 1000");
        play.run("up DPAD_DOWN");
        assertEquals(2, field("menuCursor"));
        // Menu presses no game key while the soft keys are on screen (on the title it opens the
        // settings form, which OK closes); a game pad's A confirms
        play.run("key MENU");
        play.run("wait 300");
        assertEquals(0, field("state"));
        assertEquals(0, field("activeTimers"));
        play.run("key SOFT_LEFT");
        play.run("wait 300");
        assertEquals(2, field("menuCursor"));
        play.run("pad BUTTON_A");
        // the title's choice goes to its page through the dark fade (about half a second)
        play.run("wait 1000");
        assertEquals(250, field("state"));
        // Back (keyboard or pad) and Menu are the game's: nothing happens and the activity stays
        play.run("key BACK");
        play.run("key MENU");
        play.run("pad BACK");
        play.run("wait 300");
        assertEquals(250, field("state"));
        assertFalse(play.activity.isFinishing());
        play.run("pad BUTTON_B");
        play.run("wait 300");
        assertEquals(183, field("state"));

        // the skill screen (232) repeats a held key on the timer ticks
        play.run("restart");
        play.run("wait 3000");
        play.run("key DPAD_CENTER");
        play.run("wait 1000");
        play.run("key DPAD_CENTER");
        play.run("wait 250");
        Method end = TennisView.class.getDeclaredMethod("endTourMatch", boolean.class);
        end.setAccessible(true);
        synchronized (SyncLock.lock) {
            end.invoke(play.view, true);
        }
        play.run("wait 300");
        play.run("key DPAD_CENTER");
        play.run("wait 250");
        play.run("key DPAD_CENTER");
        play.run("wait 250");
        assertEquals(232, field("state"));
        play.run("down DPAD_DOWN");
        play.run("wait 1500");
        play.run("up DPAD_DOWN");
        assertTrue("cursor " + field("statCursor"), (Integer) field("statCursor") > 2);
    }

    @Test
    public void rotateIsSavedAndTheNextStartIsLandscapeWithThePadBesideTheCourt() throws Exception {
        play.run("wait 3000");
        assertTrue((Boolean) field("isPortrait"));
        // ROTATE, shown on the title once the soft keys have their texts
        play.run("tap 54 514");
        play.run("wait 500");
        play.run("restart");
        play.run("wait 3000");
        assertFalse((Boolean) field("isPortrait"));
        assertEquals(100, field("offsetX"));
        // DN of the left panel's pad (logical -52,204 on the 400x240 screen at scale 1.84)
        play.run("tap 88 393");
        play.run("wait 300");
        assertEquals(2, field("menuCursor"));
    }

    @Test
    public void thePadsDiagonalsAndNearestDirectionASecondFingerAndTouchesOutsideTheButtons() throws Exception {
        play.run("wait 3000");
        play.run("tap 54 514");
        play.run("wait 500");
        play.run("restart");
        play.run("wait 3000");
        // the landscape pad, centre at surface 88,342: UP held (key 2), then slid to its up-left
        // corner: UP and LEFT (key 4) held, both drawn pressed; then to its down-right: DN and RIGHT
        int plainUp = play.screen().getPixel(88, 300);
        play.run("press 88 295");
        play.run("wait 200");
        assertEquals(1 << 2, field("activeTimers"));
        play.run("move 37 291");
        play.run("wait 200");
        assertEquals(1 << 2 | 1 << 4, field("activeTimers"));
        assertTrue(plainUp != play.screen().getPixel(88, 300));
        play.run("move 118 377");
        play.run("wait 200");
        assertEquals(1 << 3 | 1 << 5, field("activeTimers"));
        assertEquals(plainUp, play.screen().getPixel(88, 300));
        // just up-left of the centre, inside RIGHT's enlarged area: the nearest direction wins
        play.run("move 81 335");
        play.run("wait 200");
        assertEquals(1 << 2 | 1 << 4, field("activeTimers"));
        // a second finger on OK (key 1) while the first holds the pad, then lifted
        play.run("press2 680 300");
        play.run("wait 200");
        assertEquals(1 << 1 | 1 << 2 | 1 << 4, field("activeTimers"));
        play.run("release2");
        play.run("release");
        play.run("wait 200");
        assertEquals(0, field("activeTimers"));
        // touches on the side panels away from the buttons press nothing
        int state = (Integer) field("state");
        int cursor = (Integer) field("menuCursor");
        play.run("tap 92 100");
        play.run("tap 700 440");
        play.run("wait 300");
        assertEquals(state, field("state"));
        assertEquals(cursor, field("menuCursor"));
    }

    @Test
    public void changePlacementIsSavedAndTheNextStartHasTheMainButtonInsideThePad() throws Exception {
        play.run("wait 3000");
        play.run("tap 130 512");
        play.run("wait 500");
        play.run("restart");
        play.run("wait 3000");
        assertEquals(0x400, ((Integer) field("optionFlags")) & 0x400);
        // surface 158,612 was UP; now it is the main button, which opens ELIMINATION
        play.run("tap 158 612");
        // the title's choice goes to its page through the dark fade (about half a second)
        play.run("wait 1000");
        assertEquals(0, field("menuCursor"));
        assertEquals("ELIMINATION's page", 100, field("state"));
    }

    @Test
    public void thePortraitPanelUnderTheCourtShowsItsBackground() throws Exception {
        play.run("wait 3000");
        // two spots of the panel away from the buttons: AndBase's colour, not the bare black
        int corner = play.screen().getPixel(470, 730);
        assertTrue(corner != android.graphics.Color.BLACK);
        assertEquals(corner, play.screen().getPixel(10, 560));
    }

    @Test
    public void onA12KeyDeviceTheKeypadButtonSetsTheKeypadModeThatTheNextStartKeeps() throws Exception {
        play.keyboard = "-12key";
        play.run("wait 3000");
        // button 18 ("10-key"), drawn beside MENU only on a device with a 12-key keyboard
        play.run("tap 268 520");
        play.run("wait 500");
        assertEquals(0x200, (Integer) field("optionFlags") & 0x300);
        play.run("restart");
        play.run("wait 3000");
        assertEquals(0x200, (Integer) field("optionFlags") & 0x300);
        // the next start in landscape (ROTATE): the keypad mode has no soft keys, the system keys
        // press game keys (onOrientationChanged, mapKey)
        play.run("tap 54 514");
        play.run("wait 500");
        play.run("restart");
        play.run("wait 3000");
        assertFalse((Boolean) field("isPortrait"));
        assertFalse((Boolean) field("hasSoftKeys"));
    }

    @Test
    public void theConfigRecordIsReadBackUnderTheNamesItIsWrittenFrom() throws Exception {
        play.run("wait 3000");
        set("configMode", 1);
        set("optionFlags", 0x400);
        Method save = TennisView.class.getDeclaredMethod("saveConfig");
        save.setAccessible(true);
        save.invoke(play.view);
        play.run("restart");
        play.run("wait 1000");
        assertEquals(1, field("configMode"));
        assertEquals("the settings row shows the toggle", 1, field("screenSetting"));
        assertEquals(0x400, ((Integer) field("optionFlags")) & 0x400);
        assertEquals(1, field("configOrient"));
    }

    /** A touch at logical (x, y) on the surface, as createSurface maps it. */
    private void tapLogical(int x, int y, boolean press) throws Exception {
        float scale = (Float) field("scale");
        int sx = (int) ((x + (Integer) field("screenX")) * scale + (Integer) field("origX"));
        int sy = (int) ((y + (Integer) field("screenY")) * scale + (Integer) field("origY"));
        play.run((press ? "press " : "tap ") + sx + " " + sy);
        play.run("wait 150");
    }

    @Test
    public void touchCalibrationFromTheSettingsFormSavesOffsetsThatTheNextStartApplies() throws Exception {
        play.run("wait 3000");
        play.run("key MENU");
        play.run("wait 300");
        // a tap on a row works that row: Nav bar, then the calibration
        tapLogical(120, 136, false);
        assertEquals(0x1000, (Integer) field("optionFlags") & 0x1000);
        tapLogical(120, 162, false);
        play.run("wait 150");
        assertEquals(-10340, field("state"));
        // nine touches 10 to the right and 6 below each cross; one 40 off is refused
        tapLogical(80, 40, false);
        assertEquals(0, field("initLevel"));
        int[][] crosses = (int[][]) field("cellPositions");
        for (int[] cross : crosses) {
            tapLogical(cross[0] + 10, cross[1] + 6, false);
        }
        assertEquals(9, field("initLevel"));
        play.run("key SOFT_LEFT");
        play.run("wait 300");
        assertEquals(0, field("state"));
        assertEquals(10, ((int[]) field("touchOffsetX"))[1]);
        assertEquals(6, ((int[]) field("touchOffsetY"))[2]);

        play.run("restart");
        play.run("wait 3000");
        assertEquals(10, ((int[]) field("touchOffsetX"))[0]);
        // a touch 10 to the right lands where it was aimed
        tapLogical(130, 50, true);
        assertEquals(120, ((int[]) field("posX"))[0]);
        play.run("release");
    }
}
