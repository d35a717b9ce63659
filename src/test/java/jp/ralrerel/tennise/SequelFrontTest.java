/*
 * Drives the sequel's front screens with Play's command strings, such as "key", "wait" and "shot",
 * and reads or sets TennisView's private fields by name through Play.field. Each test then asserts
 * the state number and cursor fields after its keys. A restart stops the Play and builds a new one
 * over the same SaveStore records, so any value that survives a restart was saved. Keys go through
 * keys, which waits 200 ms after each, or keyAndFade, which waits a full second for screens that
 * fade.
 */
package jp.ralrerel.tennise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sequel's front screens through the start command's path. Each run begins behind the gate
 * with the test's own unlock: slot 1 of expiryTimes an hour ahead, then SEQUEL on Game 1's title.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SequelFrontTest {
    private Play play = new Play();

    @After
    public void stop() {
        play.stop();
    }

    private Object get(String name) throws Exception {
        // Field.get boxes primitives, so callers cast to Integer, Boolean or byte. Arrays come
        // back as the view's own object, so writing into one changes the game.
        Field field = Play.field(name);
        return field.get(play.view);
    }

    private void set(String name, Object value) throws Exception {
        Field field = Play.field(name);
        field.set(play.view, value);
    }

    /** Game 1's title, the test's own unlock, SEQUEL: the sequel's title. */
    private void enterSequel() throws Exception {
        // The three-second wait lets Game 1's title come up before its fields are set.
        play.run("wait 3000");
        ((long[]) get("expiryTimes"))[1] = System.currentTimeMillis() + 3600000L;
        set("menuCursor", 5);
        play.run("key DPAD_CENTER");
        play.run("wait 2000");
        // After two seconds, controlMode 1 with state 0 is the sequel's title.
        assertEquals(1, get("controlMode"));
        assertEquals(0, get("state"));
    }

    /** The game starts again on the same records. */
    private void restart() throws Exception {
        // The old Play is stopped first, so only the new view runs when it loads the saved
        // records.
        play.stop();
        play = new Play();
        enterSequel();
    }

    private void keys(String... names) throws Exception {
        for (String name : names) {
            play.run("key " + name);
            // The 200 ms pause lets the game loop handle each key before the next one arrives or
            // an assertion reads a field.
            play.run("wait 200");
        }
    }

    /** Screens between a choice and a screen fade for about half a second. */
    private void keyAndFade(String name) throws Exception {
        play.run("key " + name);
        play.run("wait 1000");
    }

    private int state() throws Exception {
        return (Integer) get("state");
    }

    /** The top of the yellow cursor arrow left of a list, or -1. */
    private int arrowY() throws Exception {
        // The scan holds SyncLock.lock, the same lock greenAt takes, while it reads the screen
        // bitmap.
        synchronized (SyncLock.lock) {
            Bitmap screen = play.screen();
            // Rows run outermost from 200 to 479, so the first match is the arrow's highest pixel
            // within columns 30 to 69.
            for (int y = 200; y < 480; y++) {
                for (int x = 30; x < 70; x++) {
                    int p = screen.getPixel(x, y);
                    // Yellow means red and green above 0xc0 and blue below 0x60. For example,
                    // 0xffffff00 passes, but white fails on blue.
                    if ((p >> 16 & 0xff) > 0xc0 && (p >> 8 & 0xff) > 0xc0 && (p & 0xff) < 0x60) {
                        return y;
                    }
                }
            }
        }
        return -1;
    }

    /** The green that the sequel's options, help and key screens clear to. */
    private boolean greenAt(int x, int y) throws Exception {
        synchronized (SyncLock.lock) {
            // The match is exact ARGB: opaque, red 0, green 0x30, blue 0. A shade off by one
            // counts as not green.
            return play.screen().getPixel(x, y) == 0xff003000;
        }
    }

    /** 108's menu (the second item): save, then the title with CONTINUE chosen. */
    private void saveFromEliminationMenu() throws Exception {
        keys("DPAD_CENTER");
        // The second center picks the list's first entry. The extra second below covers that
        // screen, which takes longer than a fade.
        keyAndFade("DPAD_CENTER");
        play.run("wait 1000");
        assertEquals(101, state());
        keys("DPAD_CENTER");
        assertEquals(108, state());
        // DOWN moves to the menu's second item before it is chosen.
        keys("DPAD_DOWN");
        keyAndFade("DPAD_CENTER");
        assertEquals(0, state());
        // hasSetup marks the save, so the list then opens on difficulty 2 (CONTINUE).
        assertTrue((Boolean) get("hasSetup"));
    }

    @Test
    public void thePortraitPanelShowsItsButtons() throws Exception {
        enterSequel();
        // the pad's UP, the OK button and the soft keys' panel under the 240x240 screen, not black
        Bitmap screen = play.screen();
        for (int[] p : new int[][] {{165, 600}, {385, 630}, {240, 720}, {270, 560}}) {
            // The coordinate string is the failure message, so a black point reports where it is.
            assertTrue(p[0] + "," + p[1], screen.getPixel(p[0], p[1]) != android.graphics.Color.BLACK);
        }
    }

    @Test
    public void titleMovesItsCursorAndOpensEachItem() throws Exception {
        enterSequel();
        int top = arrowY();
        assertEquals(0, get("gameMode"));
        keys("DPAD_DOWN");
        assertEquals(1, get("gameMode"));
        // One step down moves the arrow 28 pixels lower.
        assertEquals(top + 28, arrowY());
        play.run("shot seq_title");
        keyAndFade("DPAD_CENTER");
        // Item 1 opens state 5. SOFT_RIGHT leaves it, and DOWN then reaches item 2, the options
        // (13).
        assertEquals(5, state());
        play.run("shot seq_scores");
        keyAndFade("SOFT_RIGHT");
        keys("DPAD_DOWN");
        keyAndFade("DPAD_CENTER");
        assertEquals(13, state());
        assertTrue(greenAt(20, 400));
        keyAndFade("SOFT_RIGHT");
        assertEquals(0, state());
        // From item 2, three UPs go 1, 0 and then wrap to 4. DOWN from 4 wraps back to 0, so the
        // list has five items.
        keys("DPAD_UP", "DPAD_UP", "DPAD_UP");
        assertEquals(4, get("gameMode"));
        keys("DPAD_DOWN");
        assertEquals(0, get("gameMode"));
        keys("DPAD_CENTER");
        // Item 0 opens 150 with no fade, so a 200 ms wait is enough.
        assertEquals(150, state());
        keys("SOFT_RIGHT");
        assertEquals(0, state());

        // the website soft key, then TO GACHINKO TENNIS: the first game's title again
        keys("SOFT_LEFT");
        // The soft key starts an ACTION_VIEW intent, which Play records in started. The first
        // entry carries the URL.
        assertEquals("android.intent.action.VIEW", play.started.get(0).getAction());
        assertEquals("http://publisher.example/en/", play.started.get(0).getDataString());
        // UP from item 0 wraps to item 4, TO GACHINKO TENNIS. Game 1 keeps menuCursor 5, so the
        // next center is SEQUEL again.
        keys("DPAD_UP");
        play.run("key DPAD_CENTER");
        play.run("wait 1000");
        assertEquals(0, get("controlMode"));
        assertEquals(0, state());
        play.run("shot seq_to_first");
        assertEquals(5, get("menuCursor"));

        // SEQUEL opens it again, and QUIT ends the game
        play.run("key DPAD_CENTER");
        play.run("wait 2000");
        assertEquals(1, get("controlMode"));
        keys("SOFT_RIGHT");
        // The unlock is still ahead, so SEQUEL reopens without asking. Then SOFT_RIGHT on the
        // sequel's title finishes the activity.
        assertTrue(play.activity.isFinishing());
    }

    @Test
    public void newGameOverASaveAsksFirstAndContinueResumes() throws Exception {
        enterSequel();
        keys("DPAD_CENTER");
        assertEquals(150, state());
        play.run("shot seq_modes");
        // no save: the cursor passes CONTINUE by
        keys("DPAD_DOWN", "DPAD_DOWN");
        assertEquals(0, get("difficulty"));
        keys("DPAD_UP");
        assertEquals(1, get("difficulty"));
        keys("DPAD_DOWN");
        assertEquals(0, get("difficulty"));
        keyAndFade("SOFT_RIGHT");

        saveFromEliminationMenu();
        keys("DPAD_CENTER");
        assertEquals(2, get("difficulty"));
        // DOWN wraps from 2 to 0. With a save present, choosing 0 opens the question (14) with
        // menuCursor 3 and gameOver3 false, which is NO.
        keys("DPAD_DOWN", "DPAD_CENTER");
        assertEquals(14, state());
        assertEquals(3, get("menuCursor"));
        assertFalse((Boolean) get("gameOver3"));
        play.run("shot seq_delete_asks");
        // Center on NO goes back to 150 and keeps the save.
        keys("DPAD_CENTER");
        assertEquals(150, state());
        // Difficulty 1 gives menuCursor 2, and LEFT sets gameOver3, which is YES. The answer leads
        // to 109 with continueAllowed set.
        keys("DPAD_DOWN", "DPAD_CENTER");
        assertEquals(2, get("menuCursor"));
        keys("DPAD_LEFT");
        assertTrue((Boolean) get("gameOver3"));
        keyAndFade("DPAD_CENTER");
        play.run("wait 1000");
        assertEquals("EXHIBITION afresh", 109, state());
        assertTrue((Boolean) get("continueAllowed"));

        play.stop();
        play = new Play();
        enterSequel();
        // an old game's prize money, rounds won and hub cursor
        set("hintX", 900);
        set("hitCountTotal", 2);
        set("resultCursor", 1);
        // Difficulty 2 on the new start shows that a save still exists. From 2, UP twice reaches
        // 0, the ELIMINATION choice (menuCursor 3).
        keys("DPAD_CENTER");
        assertEquals(2, get("difficulty"));
        keys("DPAD_UP", "DPAD_UP", "DPAD_CENTER");
        assertEquals(3, get("menuCursor"));
        keys("DPAD_LEFT");
        keyAndFade("DPAD_CENTER");
        play.run("wait 1000");
        assertEquals("ELIMINATION afresh", 101, state());
        play.run("shot seq_elimination");
        keys("DPAD_CENTER");
        play.run("shot seq_new_hub");
        // Joining the four values into one string makes a failure show them all. The zeros show
        // that a new game dropped the values set above.
        assertEquals("a first game's hub", "108 0 0 0", state() + " " + get("hintX") + " " + get("hitCountTotal") + " " + get("resultCursor"));

        play.stop();
        play = new Play();
        enterSequel();
        keys("DPAD_CENTER");
        keyAndFade("DPAD_CENTER");
        play.run("wait 1000");
        // CONTINUE after a further restart returns to 108, the screen the last run reached.
        assertEquals("CONTINUE", 108, state());
        play.run("shot seq_continued");
    }

    @Test
    public void optionRowsChangeWhatTheyShowAndAreSavedWithRecordOne() throws Exception {
        enterSequel();
        // musicVolume is a byte field, so the boxed value is cast to byte before it is compared
        // with 60.
        assertEquals("record 1's defaults", 60, (byte) get("musicVolume"));
        assertTrue((Boolean) get("hintShown"));
        keys("DPAD_DOWN", "DPAD_DOWN");
        keyAndFade("DPAD_CENTER");
        assertEquals(13, state());
        // Traced by row: RIGHT on row 0 sets isServing; DOWN then LEFT twice takes the volume from
        // 60 to 40, 10 per step; DOWN then RIGHT sets autoPlay2; DOWN then LEFT clears hintShown.
        keys("DPAD_RIGHT", "DPAD_DOWN", "DPAD_LEFT", "DPAD_LEFT", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_DOWN",
                "DPAD_LEFT");
        assertEquals(3, get("cursorY3"));
        assertTrue("TWO-HANDED: the stroke's flag (updateGame)", (Boolean) get("isServing"));
        assertEquals(40, (byte) get("musicVolume"));
        assertTrue((Boolean) get("autoPlay2"));
        assertFalse((Boolean) get("hintShown"));
        play.run("shot seq_options");
        keys("DPAD_DOWN");
        // DOWN from row 3 wraps to row 0, so there are four rows.
        assertEquals("rows wrap", 0, get("cursorY3"));
        keyAndFade("SOFT_RIGHT");
        assertEquals(0, state());

        restart();
        // All four values come back after the restart, so leaving options wrote them to record 1.
        assertTrue("the backhand kept in record 1", (Boolean) get("isServing"));
        assertEquals(40, (byte) get("musicVolume"));
        assertTrue((Boolean) get("autoPlay2"));
        assertFalse((Boolean) get("hintShown"));
    }

    @Test
    public void helpPagesTurnBothWaysAndGoBack() throws Exception {
        enterSequel();
        // From item 0, UP twice goes to 4 and then 3, and item 3 opens help on page 1.
        keys("DPAD_UP", "DPAD_UP");
        keyAndFade("DPAD_CENTER");
        assertEquals(12, state());
        assertEquals(1, get("helpPage"));
        assertTrue(greenAt(20, 400));
        play.run("shot seq_help1");
        keys("DPAD_RIGHT");
        assertEquals(2, get("helpPage"));
        // LEFT from 2 reaches 1 and then wraps to 18, and RIGHT from 18 wraps to 1: eighteen
        // pages.
        keys("DPAD_LEFT", "DPAD_LEFT");
        assertEquals(18, get("helpPage"));
        play.run("shot seq_help18");
        keys("DPAD_RIGHT");
        assertEquals(1, get("helpPage"));
        keyAndFade("SOFT_RIGHT");
        assertEquals(0, state());
    }

    /** OPTIONS, its left soft key: the key editor (100). */
    private void toKeyEditor() throws Exception {
        keys("DPAD_DOWN", "DPAD_DOWN");
        keyAndFade("DPAD_CENTER");
        assertEquals(13, state());
        keys("SOFT_LEFT");
        assertEquals(100, state());
    }

    @Test
    public void keyEditorKeepsItsLimitsSavesOnOkAndResets() throws Exception {
        enterSequel();
        toKeyEditor();
        keys("DPAD_UP");
        // UP from column 0 wraps to 14, so the columns run from 0 to 14.
        assertEquals("columns wrap", 14, get("cursorColumn"));
        keys("DPAD_RIGHT");
        // This is the view's own array, so later assertions on table see every later edit made by
        // keys.
        int[] table = (int[]) get("levelTable");
        assertEquals(0, table[14]);
        assertTrue(greenAt(20, 400));
        play.run("shot seq_keys3");
        keys("DPAD_DOWN", "DPAD_DOWN");
        // DOWN twice from 14 wraps through 0 to 1.
        assertEquals(1, get("cursorColumn"));
        assertEquals(6, table[1]);
        keys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        // Three RIGHTs take 6 to 4, so the value wrapped past its top on the way.
        assertEquals("the first three keys skip the moves 0..3", 4, table[1]);
        play.run("shot seq_keys1");
        keyAndFade("SOFT_LEFT");
        assertEquals(13, state());
        play.run("shot seq_keys_back");
        // OK (SOFT_LEFT) returns to options and copies the edited table into shotSlots.
        assertArrayEquals(table, (int[]) get("shotSlots"));

        restart();
        // The array is fetched again because the old one belonged to the stopped view.
        table = (int[]) get("levelTable");
        assertEquals(4, table[1]);
        assertEquals(0, table[14]);
        assertEquals("the rally's keys: digit 9 (input bit 17) is command 0", 17, ((int[][]) get("courtGrid"))[0][0]);
        toKeyEditor();
        // SOFT_RIGHT resets the table to 6 and 8 on these columns and copies it into shotSlots,
        // with no OK.
        keys("SOFT_RIGHT");
        assertEquals(6, table[1]);
        assertEquals(8, table[14]);
        assertArrayEquals(table, (int[]) get("shotSlots"));
    }

    @Test
    public void damagedOrOldRecordIsRepairedAsInitGame2Says() throws Exception {
        enterSequel();
        saveFromEliminationMenu();
        ((int[]) get("scores"))[0] = 12345;
        set("musicVolume", (byte) 30);

        // wrong second, third and fourth bytes: the scores go back to 10000 and the save is no
        // longer offered; the rest stands and the header is written anew
        keys("DPAD_DOWN", "DPAD_DOWN");
        // Opening options and leaving them saves record 1, with the score 12345 and volume 30 set
        // above.
        keyAndFade("DPAD_CENTER");
        keyAndFade("SOFT_RIGHT");
        // Writing from offset 1 leaves byte 0 alone, while the three writeByte calls replace bytes
        // 1 to 3. The restart must then reset the scores and rewrite those bytes as 1, 7, 1.
        DataOutputStream out = SaveStore.openOutput("1", 1);
        out.writeByte(0);
        out.writeByte(6);
        out.writeByte(0);
        SaveStore.commit();
        restart();
        assertFalse((Boolean) get("hasSetup"));
        assertEquals(10000, ((int[]) get("scores"))[0]);
        assertEquals(30, (byte) get("musicVolume"));
        DataInputStream in = SaveStore.openInput("1", 0);
        assertEquals(10, in.readByte());
        assertEquals(1, in.readByte());
        assertEquals(7, in.readByte());
        assertEquals(1, in.readByte());

        // a wrong first byte: the whole record is set to its defaults
        out = SaveStore.openOutput("1", 0);
        // Byte 0 was 10, as read above. Any other value, here 99, makes the next start reset the
        // whole record and write 10 there again.
        out.writeByte(99);
        SaveStore.commit();
        restart();
        assertEquals(60, (byte) get("musicVolume"));
        assertEquals(10000, ((int[]) get("scores"))[4]);
        assertTrue((Boolean) get("hintShown"));
        assertEquals(10, SaveStore.openInput("1", 0).readByte());
    }
}
