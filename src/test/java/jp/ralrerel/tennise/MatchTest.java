package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
        return Play.field(name);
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

    /** The coin toss given to one side, then its OK: the player's serve choice or the opponent's. */
    private void pastCoinToss(boolean playerServes) throws Exception {
        toCoinToss();
        field("playerServesFirst").setBoolean(play.view, playerServes);
        play.run("key DPAD_CENTER");
        play.run("wait 300");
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
        pastCoinToss(false);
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
    public void theCoinTossIsMadeOnceAndRedrawsKeepIt() throws Exception {
        toCoinToss();
        boolean won = field("playerServesFirst").getBoolean(play.view);
        for (int i = 0; i < 12; i++) {
            play.run("key DPAD_LEFT");
            play.run("wait 50");
            assertEquals(won, field("playerServesFirst").getBoolean(play.view));
        }
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        assertEquals(won ? 187 : 220, get("state"));
    }

    @Test
    public void theMovingPlayerLeavesTheCourtBehindHimAsItWas() throws Exception {
        pastCoinToss(false);
        play.run("key DPAD_CENTER");
        waitFor(110, 3000);
        int x = get("frameX") + get("frameWidth") / 2;
        int y = get("frameY") + get("frameHeight") / 2;
        play.run("down DPAD_LEFT");
        play.run("wait 700");
        play.run("up DPAD_LEFT");
        assertEquals(110, get("state"));
        assertTrue("he ran past his width", get("frameX") + get("frameWidth") < x - 4);
        // where he stood (surface pixels at scale 2) the court is drawn again
        Bitmap net = ((FrameBitmap) field("netSprite").get(play.view)).bitmap;
        assertEquals(net.getPixel(x, y), play.screen().getPixel(x * 2, y * 2));
        // the score box stands in its own corner only (facingLeft's): the other one shows the court
        int corner = field("facingLeft").getBoolean(play.view) ? 40 : 200;
        assertEquals(net.getPixel(corner, 10), play.screen().getPixel(corner * 2, 20));
    }

    @Test
    public void playerServePicksUnlockedServesAndRefusesTooCostlyOnes() throws Exception {
        pastCoinToss(true);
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
        pastCoinToss(true);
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

    private boolean flag(String name) throws Exception {
        return field(name).getBoolean(play.view);
    }

    /** Waits up to ms for the game to reach the state. */
    private void waitFor(int state, int ms) throws Exception {
        for (int t = 0; t < ms && get("state") != state; t += 50) {
            play.run("wait 50");
        }
        assertEquals(state, get("state"));
    }

    /** The point as the line calls leave it, scored as onPointEnd scores it. */
    private void point(int reason, boolean playerWon) throws Exception {
        set("pointReason", reason);
        field("playerWonPoint").setBoolean(play.view, playerWon);
        Method end = TennisView.class.getDeclaredMethod("onPointEnd");
        end.setAccessible(true);
        end.invoke(play.view);
    }

    @Test
    public void cpuServeFliesAndTheLineCallEndsThePoint() throws Exception {
        pastCoinToss(false);
        play.run("key DPAD_CENTER");
        waitFor(110, 3000);
        // the serve leaves the CPU's end towards the player's
        assertTrue(flag("serving"));
        int y = get("ballY");
        play.run("wait 200");
        assertTrue("ball flies towards the player", get("ballY") > y);
        assertEquals("the court draws the ball where it is", get("ballY"), get("ballY2"));
        // no key: the player never hits, so a fault (1), a net ball (9) or an ace (6) ends it
        waitFor(211, 6000);
        int result = get("rallyResult");
        assertTrue("result " + result, result == 1 || result == 9 || result == 6);
        assertEquals(result == 6, !flag("rallyWon"));
        assertEquals(result == 1, flag("tourSecondServe"));
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        assertEquals(220, get("state"));
        assertEquals(result == 1, flag("secondServe"));
    }

    /** The CPU's serve comes down by its dip (setupStage2's curveRate, the ball's sink) into the
     * service box: its first serve is in, an ace when the player lets it pass. */
    @Test
    public void theCpusFirstServeLandsInTheServiceBox() throws Exception {
        pastCoinToss(false);
        play.run("key DPAD_CENTER");
        waitFor(211, 9000);
        int row = get("lastBallY");
        assertTrue("short of the service line (166): " + row, row >= 120 && row <= 166);
        assertEquals("in, an ace", 6, get("rallyResult"));
    }

    @Test
    public void theCpuServesItsChoiceWhichThePointLineNamesWithItsSpeed() throws Exception {
        pastCoinToss(false);
        // the opponent has the kick serve (4) only; the player's serve cursor stays at 0
        set("openCourts", 1 << 4);
        set("bonusCourts", 0);
        play.run("key DPAD_CENTER");
        waitFor(110, 3000);
        assertTrue("the kick serve's kick", get("ballSpin") < 0);
        waitFor(211, 6000);
        // the line reads "Kick Serve: N km"
        assertEquals(4, get("rallyShotType"));
        assertTrue(get("rallySpeedKm") > 100);
    }

    @Test
    public void playerHitsTheBallInFrontOfHimAndTheCpuChasesIt() throws Exception {
        pastCoinToss(false);
        play.run("key DPAD_CENTER");
        waitFor(110, 3000);
        // a bounced ball coming slowly down the court, 15 pixels to the player's right
        // (a key stays held for up to 3 s, so the title's DOWN still pulls him to his back line)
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
        play.run("down DPAD_CENTER");
        play.run("wait 400");
        play.run("up DPAD_CENTER");
        assertTrue("hit", flag("playerHitLast"));
        assertTrue("the ball goes up the court", get("ballVy") > 0);
        assertEquals(1, get("rallyReturnHits"));
        assertTrue("the CPU may hit it back", flag("aiEnabled"));
        assertTrue("the CPU chases where it will pass", get("gridHeight") != 0);
    }

    @Test
    public void pointsMakeGamesTiebreakAndTheMatchEnd() throws Exception {
        pastCoinToss(true);
        assertEquals("Exhibition: a set to 6", 6, get("tourGamesToWin"));
        // a first-serve fault is no point; a winner is
        point(1, false);
        assertTrue(flag("tourSecondServe"));
        assertEquals(0, get("tourOpponentPoints"));
        point(3, true);
        assertEquals(1, get("tourPlayerPoints"));
        assertFalse(flag("tourSecondServe"));
        // 40-40, advantage, deuce, advantage, deuce again, then two in a row win the game
        point(3, true);
        point(3, true);
        point(3, false);
        point(3, false);
        point(3, false);
        point(3, true);
        assertEquals(0, get("tourPlayerGames"));
        assertEquals(4, get("tourPlayerPoints"));
        point(3, false);
        assertEquals(0, get("tourPlayerGames"));
        point(3, true);
        point(3, true);
        assertEquals(1, get("tourPlayerGames"));
        assertEquals(0, get("tourPlayerPoints"));
        assertFalse("the serve passes", flag("tourPlayerServing"));
        // the next point starts with the CPU serving from the right, scoreboard at 1 game
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        assertEquals(220, get("state"));
        assertEquals(1, get("scoreboardPlayerGames"));
        assertEquals(0, get("playerPoints"));
        // at 6-6 the tiebreak: first to 7 by 2, then the match is over
        set("tourPlayerGames", 6);
        set("tourOpponentGames", 5);
        for (int i = 0; i < 4; i++) {
            point(3, false);
        }
        assertEquals(6, get("tourOpponentGames"));
        assertTrue(flag("tourTiebreak"));
        for (int i = 0; i < 6; i++) {
            point(3, true);
        }
        assertEquals(6, get("tourPlayerGames"));
        assertEquals(211, get("state"));
        point(3, true);
        assertEquals("match over", 225, get("state"));
        // GAME OVER's Points row: the points each side won in the match, not the last game's score
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        assertEquals(226, get("state"));
        assertTrue(flag("showGameCount"));
        assertEquals(13, get("playerPoints"));
        assertEquals(8, get("opponentPoints"));
    }
}
