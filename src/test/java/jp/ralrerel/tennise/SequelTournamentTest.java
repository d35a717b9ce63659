package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sequel's Elimination: hub, grid, profile and the coin toss, through the start command's
 * path. Each run begins behind the gate with the test's own unlock (slot 1 of expiryTimes an hour
 * ahead), then SEQUEL on Game 1's title, START, ELIMINATION and its rules page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SequelTournamentTest {
    private final Play play = new Play();

    @After
    public void stop() {
        play.stop();
    }

    private Object get(String name) throws Exception {
        Field field = Play.field(name);
        return field.get(play.view);
    }

    private int state() throws Exception {
        return (Integer) get("state");
    }

    /** Keys pressed as the start command's "key" does, but let go at once on the screens that
     * repeat a key held over three timer ticks (isKeyRepeatState: the grid, the skill upgrades),
     * which a slow run's 100 ms press can reach. */
    private void keys(String... names) throws Exception {
        Method repeats = TennisView.class.getDeclaredMethod("isKeyRepeatState");
        repeats.setAccessible(true);
        for (String name : names) {
            if ((Boolean) repeats.invoke(play.view)) {
                play.run("down " + name);
                play.run("up " + name);
            } else {
                play.run("key " + name);
            }
            play.run("wait 600");
        }
    }

    private void toHub() throws Exception {
        play.run("wait 3000");
        ((long[]) get("expiryTimes"))[1] = System.currentTimeMillis() + 3600000L;
        keys("DPAD_UP", "DPAD_UP", "DPAD_CENTER");
        play.run("wait 1500");
        assertEquals(1, get("controlMode"));
        keys("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        play.run("wait 1000");
        assertEquals(108, state());
    }

    /** The blue cursor arrow's row left of the hub's list (x 64-72 on the 240 screen), or -1. */
    private int arrowRow() throws Exception {
        android.graphics.Bitmap screen = play.screen();
        for (int row = 0; row < 3; row++) {
            int y = (169 + row * 14) * 2;
            for (int x = 110; x < 160; x++) {
                int pixel = screen.getPixel(x, y);
                if ((pixel & 0xff) > 0xc0 && (pixel >> 16 & 0xff) < 0x40) {
                    return row;
                }
            }
        }
        return -1;
    }

    @Test
    public void hubMovesItsCursorAndShowsPlayerInfoPages() throws Exception {
        toHub();
        int row = arrowRow();
        keys("DPAD_DOWN");
        assertEquals(1, get("resultCursor"));
        assertEquals(row + 1, arrowRow());
        keys("DPAD_UP");
        keys("SOFT_LEFT");
        assertEquals(127, state());
        keys("SOFT_LEFT");
        assertEquals("second page", 2, get("frameIndex"));
        keys("SOFT_LEFT");
        assertEquals(0, get("frameIndex"));
        keys("SOFT_RIGHT");
        assertEquals(108, state());
        // save and go to title
        keys("DPAD_DOWN", "DPAD_CENTER");
        play.run("wait 1500");
        assertEquals(0, state());
        assertEquals(1, get("controlMode"));
    }

    @Test
    public void gridKeepsLockedOpponentsAndTheProfileLeadsToTheCoinToss() throws Exception {
        toHub();
        keys("DPAD_CENTER");
        assertEquals(109, state());
        play.run("shot seq_grid");
        // the first opponent's cell: its red frame round (22, 31) on the 240 screen
        int frame = play.screen().getPixel(21 * 2, 40 * 2);
        assertEquals(0xffff0000, frame | 0xff000000);
        keys("DPAD_DOWN");
        assertEquals(4, get("cursorIndex"));
        keys("DPAD_CENTER");
        assertEquals("a locked opponent stays locked", 109, state());
        keys("DPAD_UP", "DPAD_CENTER");
        assertEquals(110, state());
        boolean[] unlocked = (boolean[]) get("unlocked");
        int[] order = (int[]) get("order");
        assertEquals(order[0], get("activePlayer"));
        assertTrue(unlocked[order[0]]);
        play.run("shot seq_profile");
        assertEquals("Yonyon", get("labelText"));
        // the opponent's stats from its row of courtRects (Smash, column 3: 350), not the player's 250
        assertEquals(((int[][]) get("courtRects"))[order[0]][3], ((int[]) get("comRects"))[0]);
        keys("SOFT_LEFT");
        assertEquals("the greeting page", 2, get("aiDelay3"));
        play.run("shot seq_profile2");
        keys("SOFT_LEFT");
        assertEquals(0, get("aiDelay3"));
        keys("DPAD_CENTER");
        assertEquals(111, state());
        assertEquals("the player's own column again", ((int[]) get("laneD"))[0], ((int[]) get("comRects"))[0]);
        play.run("shot seq_toss");
    }

    /** PLAYER INFO shows the saved rounds won and the skill levels (initGame2 starts them at 250),
     * as the upgrade screen leaves them. */
    @Test
    public void playerInfoShowsTheSkillLevels() throws Exception {
        toHub();
        ((int[]) get("aceCounts"))[0] = 400;
        Play.field("hitCountTotal").set(play.view, 2);
        keys("SOFT_LEFT");
        assertEquals(127, state());
        play.run("shot seq_info");
        assertEquals(400, ((int[]) get("forehandExp"))[0]);
        assertEquals(250, ((int[]) get("angleTable"))[0]);
    }

    /** Save and go to title keeps the skill levels, the serves and the rounds won in record "1":
     * after a restart, START and CONTINUE come back to the hub with them; save and quit ends. */
    @Test
    public void savedGameKeepsSkillsAndServes() throws Exception {
        toHub();
        ((int[]) get("aceCounts"))[0] = 400;
        ((int[]) get("serveFlags"))[0] = 7;
        Play.field("hitCountTotal").set(play.view, 2);
        keys("DPAD_DOWN", "DPAD_CENTER");
        play.run("wait 1500");
        assertEquals(0, state());
        play.run("restart");
        play.run("wait 3000");
        ((long[]) get("expiryTimes"))[1] = System.currentTimeMillis() + 3600000L;
        keys("DPAD_UP", "DPAD_UP", "DPAD_CENTER");
        play.run("wait 1500");
        keys("DPAD_CENTER");
        assertEquals("the cursor on CONTINUE", 2, get("difficulty"));
        keys("DPAD_CENTER");
        play.run("wait 1000");
        assertEquals(108, state());
        assertEquals(400, ((int[]) get("aceCounts"))[0]);
        assertEquals(250, ((int[]) get("courtRect"))[0]);
        assertEquals(7, ((int[]) get("serveFlags"))[0]);
        assertEquals(2, get("hitCountTotal"));
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        play.run("wait 500");
        assertTrue("save and quit", play.activity.isFinishing());
    }

    private void toExhibition() throws Exception {
        play.run("wait 3000");
        ((long[]) get("expiryTimes"))[1] = System.currentTimeMillis() + 3600000L;
        keys("DPAD_UP", "DPAD_UP", "DPAD_CENTER");
        play.run("wait 1500");
        keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
        play.run("wait 1000");
        assertEquals(109, state());
        assertEquals(true, get("continueAllowed"));
    }

    /** EXHIBITION: the grid in exhibition mode, an opponent's profile (130) and back, GO BACK to
     * the title; an ELIMINATION after it starts at the hub on the first opponent. */
    @Test
    public void exhibitionGoesBackAndEliminationStartsAfterIt() throws Exception {
        toExhibition();
        keys("DPAD_CENTER");
        assertEquals(130, state());
        keys("SOFT_RIGHT");
        assertEquals(109, state());
        keys("DPAD_RIGHT");
        assertEquals(1, get("cursorIndex"));
        keys("SOFT_RIGHT");
        play.run("wait 1000");
        assertEquals(0, state());
        keys("DPAD_CENTER", "DPAD_UP", "DPAD_CENTER", "DPAD_CENTER");
        play.run("wait 1000");
        assertEquals(108, state());
        assertEquals(false, get("continueAllowed"));
        assertEquals(0, get("cursorIndex"));
    }

    /** EXHIBITION: the profile's confirm, the coin toss and the match's first serve screen. */
    @Test
    public void exhibitionMatchReachesItsFirstServe() throws Exception {
        toExhibition();
        keys("DPAD_CENTER", "DPAD_CENTER");
        assertEquals(111, state());
        keys("DPAD_CENTER");
        play.run("wait 1000");
        int serve = state();
        assertTrue("the first serve screen", serve == 114 || serve == 115);
    }

    /** Skill upgrades (reached here by setting 123, as the screen after a match does): the arrow's
     * row moves the level, which costs one XP a step and gives it back on the way down, up to the
     * skill limit (gameTimer, 2599 at the start), and OK goes back to the hub. The challenges
     * open from the grid's cell in row 3, column 2 once bonusEligible holds. */
    @Test
    public void upgradesSpendExperienceAndChallengesOpenFromTheirCell() throws Exception {
        toHub();
        Play.field("experience").set(play.view, 40);
        assertEquals(2599, get("gameTimer"));
        ((int[]) get("buttonWidths"))[0] = 2598;
        Play.field("state").set(play.view, 123);
        keys("DPAD_DOWN");
        assertEquals(124, state());
        keys("DPAD_RIGHT", "DPAD_RIGHT");
        assertEquals(252, ((int[]) get("aceCounts"))[0]);
        assertEquals(38, get("experience"));
        keys("DPAD_DOWN", "DPAD_RIGHT");
        assertEquals(1, get("labelIndex"));
        assertEquals(251, ((int[]) get("backhandLevels"))[0]);
        play.run("shot seq_upgrade");
        keys("DPAD_LEFT", "DPAD_LEFT");
        assertEquals(250, ((int[]) get("backhandLevels"))[0]);
        assertEquals(38, get("experience"));
        // Spin (row 8) stops at the limit: one step of the two is taken
        keys("DPAD_UP", "DPAD_UP", "DPAD_UP", "DPAD_RIGHT", "DPAD_RIGHT");
        assertEquals(8, get("labelIndex"));
        assertEquals(2599, ((int[]) get("buttonWidths"))[0]);
        assertEquals(37, get("experience"));
        // OK: the levels become the shown values, and the hub is back
        keys("SOFT_RIGHT");
        assertEquals(108, state());
        assertEquals(252, ((int[]) get("forehandExp"))[0]);
        assertEquals(2599, ((int[]) get("colors"))[0]);

        keys("DPAD_CENTER");
        keys("SOFT_LEFT");
        assertEquals("not yet eligible", 109, state());
        Play.field("bonusEligible").set(play.view, true);
        keys("SOFT_LEFT");
        assertEquals("only from its cell", 109, state());
        Play.field("isImageLoaded").set(play.view, true);
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "SOFT_LEFT");
        assertEquals(104, state());
        play.run("shot seq_challenges");
        assertEquals("the challenges' flags are record 1's", true, get("challenge1Cleared"));
        assertEquals(false, get("challenge2Cleared"));
        keys("DPAD_CENTER");
        assertEquals(109, state());
    }

    /** A serve level gained on the skill upgrades (the three serve skills' total / 300, less 1:
     * 900 is level 2) teaches that serve: OK opens NEW SERVE (126), whose key 1 goes on to the hub
     * as OK does, and the serve pick has it. */
    @Test
    public void aServeLevelGainedTeachesItsServe() throws Exception {
        toHub();
        Play.field("experience").set(play.view, 40);
        ((int[]) get("buttonHeights"))[0] = 399;
        Play.field("state").set(play.view, 123);
        keys("DPAD_DOWN", "DPAD_UP", "DPAD_UP", "DPAD_UP");
        assertEquals("Serve Speed", 7, get("labelIndex"));
        keys("DPAD_RIGHT");
        keys("SOFT_RIGHT");
        assertEquals(126, state());
        play.run("shot seq_new_serve");
        assertEquals("Topspin", 2, get("unlockedLevel"));
        assertEquals(7, ((int[]) get("serveFlags"))[0]);
        keys("DPAD_CENTER");
        assertEquals(108, state());
        assertEquals("the skills are committed", 400, ((int[]) get("animFrame2"))[0]);
        // the level is had now: a step more and OK again teaches nothing
        Play.field("state").set(play.view, 123);
        keys("DPAD_DOWN", "DPAD_UP", "DPAD_UP", "DPAD_UP", "DPAD_RIGHT", "SOFT_RIGHT");
        assertEquals(108, state());
        assertEquals(7, ((int[]) get("serveFlags"))[0]);
    }

    /** A match that ends the run (endMatch's isDone; here set, with 123 as the screen after a
     * match does): after the skill upgrades, BACK TO TITLE (103) with the hub's rounds won; a World
     * Ranking of 10 or better there is the third challenge's flag (isFast); its confirm goes on to
     * state 5 with that ranking. */
    @Test
    public void aMatchThatEndsTheRunShowsBackToTitle() throws Exception {
        toHub();
        Play.field("hitCountTotal").set(play.view, 3);
        Play.field("rankingPoints").set(play.view, 9000);
        Play.field("isDone").set(play.view, true);
        Play.field("state").set(play.view, 123);
        keys("DPAD_DOWN");
        assertEquals(124, state());
        keys("SOFT_RIGHT");
        assertEquals(103, state());
        play.run("shot seq_back_to_title");
        assertEquals(3, get("roundsWon"));
        assertEquals(10, get("worldRanking"));
        assertEquals(true, get("isFast"));
        keys("DPAD_CENTER");
        play.run("wait 1000");
        assertEquals(5, state());
        assertEquals("the hub's World Ranking", 10, get("ballTimer2"));
        play.run("shot seq_after_103");
    }

    /** The player's serve: the pick on 114 and the toss (117/118), which comes down to 114 again
     * unless it is hit; the opponent's serve on 115 picks one of its own serves and tosses (116). */
    @Test
    public void serveScreensTossTheBall() throws Exception {
        toHub();
        keys("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        play.run("wait 1000");
        play.run("shot seq_serve");
        if (state() == 114) {
            assertEquals(0, get("selectedStage"));
            play.run("key DPAD_CENTER");
            play.run("wait 300");
            assertEquals(118, state());
            assertTrue("the toss rises", (Integer) get("ballDistance") > 2000);
            play.run("wait 2000");
            assertEquals("not hit: the toss again", 114, state());
        } else {
            assertEquals(115, state());
            play.run("key DPAD_CENTER");
            play.run("wait 300");
            int serve = (Integer) get("selectedStage");
            assertTrue("one of the opponent's serves", serve != 8 && ((Integer) get("openedStages") & 1 << serve) != 0);
        }
    }

    /** The run's end at Leslie (opponent 14 of the order, the last one unless all four of
     * allLoaded's flags hold): the match point won on the serve ends the match (endMatch), and
     * after GAME INFO and the skill upgrades, BACK TO TITLE (103) goes on to the advanced
     * challenges (104), which the grid then keeps (bonusEligible, CHAL-LENGES). */
    @Test
    public void winningTheRunsLastMatchShowsTheAdvancedChallenges() throws Exception {
        toHub();
        keys("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        for (int i = 0; i < 20 && state() != 111; i++) {
            play.run("wait 250");
        }
        Play.field("playerServing").set(play.view, true);
        keys("DPAD_CENTER");
        for (int i = 0; i < 20 && state() != 114; i++) {
            play.run("wait 250");
        }
        assertEquals(114, state());
        // the match against Leslie at 2-0 in games, 40-0: one point from its end
        Play.field("activePlayer").set(play.view, 14);
        Play.field("cursorIndex").set(play.view, 14);
        Play.field("matchPlayerGames").set(play.view, 2);
        Play.field("matchPlayerPoints").set(play.view, 3);
        for (int i = 0; i < 6 && state() != 121; i++) {
            // the serve (114, the toss in 118) is won where the opponent does not reach it
            if (state() == 114) {
                play.run("key DPAD_CENTER");
                play.run("wait 300");
                play.run("key DPAD_CENTER");
            }
            for (int j = 0; j < 20 && state() != 120 && state() != 121; j++) {
                play.run("wait 250");
            }
            if (state() == 120) {
                keys("DPAD_CENTER");
            }
        }
        assertEquals("the match is over", 121, state());
        assertEquals("won", 3, get("matchPlayerGames"));
        assertEquals("the run ends at Leslie", true, get("isDone"));
        for (int i = 0; i < 6 && state() != 123 && state() != 124; i++) {
            keys("DPAD_CENTER");
        }
        keys("DPAD_DOWN", "SOFT_RIGHT");
        assertEquals(103, state());
        play.run("shot seq_run_end");
        keys("DPAD_CENTER");
        assertEquals("the advanced challenges", 104, state());
        play.run("shot seq_run_end_challenges");
        assertEquals(true, get("bonusEligible"));
        keys("DPAD_CENTER");
        assertEquals(109, state());
    }
}
