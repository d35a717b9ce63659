package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A sequel match behind the gate (the test's own unlock, as SequelTournamentTest): GAME INFO from
 * the serve, the places of a point, and the end of a match with what a win gives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SequelMatchTest {
    private final Play play = new Play();

    @After
    public void stop() {
        play.stop();
    }

    private Object get(String name) throws Exception {
        return Play.field(name).get(play.view);
    }

    private void set(String name, Object value) throws Exception {
        Play.field(name).set(play.view, value);
    }

    private int state() throws Exception {
        return (Integer) get("state");
    }

    private void keys(String... names) throws Exception {
        for (String name : names) {
            play.run("key " + name);
            play.run("wait 600");
        }
    }

    /** Title, SEQUEL, START, ELIMINATION, grid, profile: the coin toss (111). */
    private void toCoinToss() throws Exception {
        play.run("wait 3000");
        ((long[]) get("expiryTimes"))[1] = System.currentTimeMillis() + 3600000L;
        keys("DPAD_UP", "DPAD_UP", "DPAD_CENTER");
        play.run("wait 1500");
        keys("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        play.run("wait 1000");
        keys("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        for (int i = 0; i < 20 && state() != 111; i++) {
            play.run("wait 250");
        }
    }

    /** Title, SEQUEL, START, ELIMINATION, grid, profile, coin toss: the first serve (114 or 115). */
    private void toServe() throws Exception {
        toCoinToss();
        keys("DPAD_CENTER");
        play.run("wait 1000");
    }

    /** The score box's games and points columns (the 240 screen's x left+36 to left+76, at twice). */
    private int[] scoreBox(int left) throws Exception {
        int[] pixels = new int[80 * 64];
        play.screen().getPixels(pixels, 0, 80, (left + 36) * 2, 8, 80, 64);
        return pixels;
    }

    @Test
    public void aPointStartsFromTheServersPlaceAndGameInfoAndTheMenuGoBack() throws Exception {
        // the coin toss is made once: the keys' redraws keep it
        toCoinToss();
        boolean player = (Boolean) get("playerServing");
        for (int i = 0; i < 8; i++) {
            play.run("key DPAD_LEFT");
            play.run("wait 50");
            assertEquals(player, get("playerServing"));
        }
        keys("DPAD_CENTER");
        play.run("wait 1000");
        int serve = state();
        assertEquals(player ? 114 : 115, serve);
        // the score box stands on the server's side, with the match's games and points
        int left = player ? 160 : 0;
        assertEquals("the score box beside the server", android.graphics.Color.rgb(0, 96, 0),
                play.screen().getPixel((left + 5) * 2, 10));
        int[] score = scoreBox(left);
        // the server behind its baseline, on the right at the start of the game
        int[] x = (int[]) get("ballY3");
        int[] y = (int[]) get("animTimes");
        assertEquals(22700, y[0]);
        assertEquals(2000, y[1]);
        assertEquals(player ? 14000 : 10000, x[player ? 0 : 1]);
        assertEquals("the serve is aimed at the box across", player ? 80 : 160, get("ballSpin"));
        keys("SOFT_LEFT");
        assertEquals(129, state());
        play.run("shot seq_gameinfo");
        set("matchOpponentGames", 1);
        set("matchPlayerPoints", 2);
        keys("SOFT_RIGHT");
        play.run("wait 600");
        assertEquals("back to the server's screen", serve, state());
        assertTrue("the box shows COM 1 and YOU 30", !java.util.Arrays.equals(score, scoreBox(left)));
        // the in-match menu: its cursor is the one drawn; the opponent's profile goes back too
        keys("SOFT_RIGHT");
        assertEquals(105, state());
        keys("DPAD_DOWN");
        play.run("shot seq_menu");
        assertEquals(1, get("listSelection"));
        keys("DPAD_CENTER");
        assertEquals(110, state());
        keys("SOFT_RIGHT");
        assertEquals("the profile was only viewed", serve, state());
    }

    /** Pure red pixels in the serve's name on 114 (the 240 screen's row 170, drawn at twice). */
    private int redInServeName() throws Exception {
        android.graphics.Bitmap screen = play.screen();
        int red = 0;
        for (int y = 340; y < 366; y++) {
            for (int x = 80; x < 400; x++) {
                int pixel = screen.getPixel(x, y);
                if ((pixel >> 16 & 0xff) > 0xc0 && (pixel >> 8 & 0xff) < 0x40 && (pixel & 0xff) < 0x40) {
                    red++;
                }
            }
        }
        return red;
    }

    @Test
    public void aServeCostsItsPointsAndOneThatCostsMoreIsRedAndRefused() throws Exception {
        toServe();
        // a tiebreak's first point, whoever wins it (a fault is served again), passes the serve
        for (int i = 0; i < 4 && state() != 114; i++) {
            set("matchTiebreak", true);
            play.run("key DPAD_CENTER");
            play.run("wait 300");
            play.run("key DPAD_CENTER");
            for (int j = 0; j < 10 && state() != 120; j++) {
                play.run("wait 500");
            }
            keys("DPAD_CENTER");
        }
        assertEquals(114, state());
        int[] points = (int[]) get("coins");
        assertEquals("the match starts with the points the skills give", ((int[]) get("powerMax"))[0], points[0]);
        assertTrue(points[0] >= 8);
        keys("DPAD_UP");
        assertEquals("Flat, which the points cover", 1, get("selectedStage"));
        assertEquals(0, redInServeName());
        // a second serve: a fault too ends the point (a double fault)
        set("matchSecondServe", true);
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        play.run("key DPAD_CENTER");
        play.run("wait 200");
        assertEquals("served", 102, state());
        int left = points[0];
        assertEquals("Flat costs 8", ((int[]) get("powerMax"))[0] - 8, left);
        // with one point left when the point ends (which gives 4), Flat costs more than there is
        points[0] = 1;
        set("matchPlayerPoints", 0);
        set("matchOpponentPoints", 0);
        for (int j = 0; j < 10 && state() != 120; j++) {
            play.run("wait 500");
        }
        keys("DPAD_CENTER");
        play.run("wait 600");
        assertEquals(114, state());
        assertEquals(5, points[0]);
        assertEquals(1, get("selectedStage"));
        play.run("shot seq_serve_red");
        assertTrue("the cost in red", redInServeName() > 20);
        keys("DPAD_CENTER");
        assertEquals("refused", 114, state());
        keys("DPAD_DOWN");
        assertEquals("only the serves the points cover are picked", 0, get("selectedStage"));
        assertEquals(0, redInServeName());
    }

    @Test
    public void aWonMatchPaysAndUnlocksTheNextOpponent() throws Exception {
        toServe();
        int[] order = (int[]) get("order");
        int prize = (Integer) get("hintX");
        // two games up and 40-0 on the player's serve: its next point ends the match (3 games)
        playToMatchEnd(true);
        play.run("shot seq_result");
        assertEquals(3, get("matchPlayerGames"));
        assertEquals("one round won, on the hub's count", 1, get("hitCountTotal"));
        assertEquals(1, get("matchRound"));
        assertTrue("the prize goes to the hub's prize money", (Integer) get("hintX") > prize);
        assertEquals("the next opponent in the order", order[1], get("activePlayer"));
        assertTrue(((boolean[]) get("unlocked"))[order[1]]);
        // 121's key waits while the fire key is held (input flag 2), then the match's GAME INFO
        int[] panel = {play.screen().getPixel(300, 500), play.screen().getPixel(392, 500)};
        play.run("down DPAD_CENTER");
        play.run("wait 600");
        play.run("up DPAD_CENTER");
        assertEquals("the match's GAME INFO", 122, state());
        play.run("shot seq_result_info");
        assertEquals("its soft keys show the panel, as on 121", panel[0] + "," + panel[1],
                play.screen().getPixel(300, 500) + "," + play.screen().getPixel(392, 500));
    }

    /** A lost match (two games down, 0-40, the player's serves at the wrong box; the opponent's
     * serve passes as in the won match): BACK TO TITLE. */
    @Test
    public void aLostMatchLowersTheRankingPointsNotThePrizeMoney() throws Exception {
        toServe();
        set("hintX", 500);
        playToMatchEnd(false);
        assertEquals("the prize money kept", 500, get("hintX"));
        assertTrue("the ranking points lowered", (Integer) get("rankingPoints") < 0);
        for (int i = 0; i < 4 && state() != 103; i++) {
            play.run("down DPAD_CENTER");
            play.run("wait 600");
            play.run("up DPAD_CENTER");
            keys(state() == 124 ? "SOFT_RIGHT" : "DPAD_DOWN");
        }
        assertEquals(103, state());
        play.run("shot seq_lost_back_to_title");
    }

    /** Points played until the match ends, the player two games up and 40-0 (won) or down and
     * 0-40 with its serves at the wrong box (lost); on the opponent's serve a tiebreak's point
     * passes the serve, whoever wins it. */
    private void playToMatchEnd(boolean won) throws Exception {
        for (int i = 0; i < 10 && state() != 121; i++) {
            boolean player = state() == 114;
            set("matchTiebreak", !player);
            set("matchPlayerGames", won ? 2 : 0);
            set("matchOpponentGames", won ? 0 : 2);
            set("matchPlayerPoints", won ? 3 : 0);
            set("matchOpponentPoints", won ? 0 : 3);
            if (player && !won) {
                set("ballSpin", 240 - (Integer) get("ballSpin"));
            }
            play.run("key DPAD_CENTER");
            play.run("wait 300");
            play.run("key DPAD_CENTER");
            for (int j = 0; j < 10 && state() != 120 && state() != 121; j++) {
                play.run("wait 500");
            }
            if (state() == 120) {
                keys("DPAD_CENTER");
            }
        }
        assertEquals("the match is over", 121, state());
    }
}
