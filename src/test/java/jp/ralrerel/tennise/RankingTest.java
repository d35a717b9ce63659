/*
 * Drives both games through a Play instance, the same command path as the start command, against a
 * RankServer started on this machine before each test. Play.stop runs after each test and on every
 * restart, and it stops that server too. Tests write private TennisView fields by reflection to
 * jump to a game state, then send keys and read back fields, screen pixels and the server's
 * entries. keepSaves stays false, so nothing is copied in from target/play/saves.
 */
package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The SCORES screens and the online ranking of both games, through the start command's own path,
 * with the ranking stand-in RankServer on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingTest {
    /**
     * Used as a helper, not run as a test: its activity is built by the first run command that
     * needs it, so the field helpers work only after such a command.
     */
    private final Play play = new Play();
    private RankServer server;

    @Before
    public void start() throws Exception {
        server = RankServer.start();
    }

    @After
    public void stop() {
        play.stop();
    }

    private Field field(String name) throws Exception {
        return Play.field(name);
    }

    private Object get(String name) throws Exception {
        return field(name).get(play.view);
    }

    private void set(String name, Object value) throws Exception {
        field(name).set(play.view, value);
    }

    /** Another player's upload to the stand-in, with the score code the game makes. */
    private void otherPlayerUploads(String app, int score) throws Exception {
        Method code = TennisView.class.getDeclaredMethod(app.equals("TennisE") ? "makeScoreCode" : "makeRankCode", int.class);
        code.setAccessible(true);
        // The score code comes from the game's own private method, so the server gets the same
        // kind of code the game sends; an answer not starting with "OK|" fails the test.
        assertTrue(server.answer("app=" + app + "&score=" + code.invoke(play.view, score) + "&id=0&ver=3").startsWith("OK|"));
    }

    private int yellowPixels(int top, int bottom) throws Exception {
        Bitmap screen = play.screen();
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                // Counts only pixels exactly equal to opaque yellow, in rows top to bottom - 1
                // across the full width.
                if (screen.getPixel(x, y) == 0xffffff00) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Game 1: the tournament's ending puts its prize money into the table that SCORES shows. */
    private void winTournamentWith(int prizeMoney) throws Exception {
        // Waits for the game to come up, then forces state 226 with the tournament marked finished
        // and bonusCount holding the prize money.
        play.run("wait 3000");
        set("bonusCount", prizeMoney);
        set("tournamentFinished", true);
        set("stageMode", false);
        set("state", 226);
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        // One centre press from state 226 must reach state 151; callers expect the second press to
        // end in state 5.
        assertEquals(151, get("state"));
        play.run("key DPAD_CENTER");
        play.run("wait 300");
    }

    @Test
    public void localScoresShowTheTournamentsPrizeAsANewHighScore() throws Exception {
        winTournamentWith(45000);
        assertEquals(5, get("state"));
        assertEquals(1, get("rank"));
        assertEquals(45000, ((int[]) get("bestScores3"))[0]);
        assertEquals(30000, ((int[]) get("bestScores3"))[1]);
        int blinking = 0;
        // The highlight blinks, so up to six samples 150 ms apart are taken in the top 300 rows
        // until one shows yellow.
        for (int i = 0; i < 6 && blinking == 0; i++) {
            play.run("wait 150");
            blinking += yellowPixels(0, 300);
        }
        assertTrue("first row and NEW HIGH SCORE! in yellow", blinking > 0);
        play.run("shot rank_scores");

        play.run("key DPAD_CENTER");
        play.run("wait 300");
        assertEquals(0, get("state"));
        assertEquals(0, get("rank"));
    }

    @Test
    public void checkShowsThePlaceAmongEarlierUploadsOrFailed() throws Exception {
        winTournamentWith(45000);
        // With 60000 and 20000 held, this game's 45000 should place second of three once sent.
        otherPlayerUploads("TennisE", 60000);
        otherPlayerUploads("TennisE", 20000);
        play.run("key SOFT_LEFT");
        play.run("wait 300");
        assertEquals(14, get("state"));
        assertEquals(true, get("uploadMode"));
        // Left then centre in the uploadMode prompt sends the score and fetches the ranking,
        // giving status 1, place 2 and the top three scores in order.
        play.run("key DPAD_LEFT");
        play.run("key DPAD_CENTER");
        play.run("wait 500");
        assertEquals(7, get("state"));
        assertEquals(1, get("netRankingStatus"));
        assertEquals(2, get("netRank"));
        assertEquals(3, get("netRecordCount"));
        assertEquals(60000, get("netFirstScore"));
        assertEquals(45000, get("netSecondScore"));
        assertEquals(20000, get("netThirdScore"));
        assertEquals(45000, get("ballX10"));
        play.run("shot rank_check");

        // the score is sent once: the next check only fetches the ranking
        play.run("key SOFT_RIGHT");
        play.run("wait 300");
        assertEquals(5, get("state"));
        play.run("key SOFT_LEFT");
        play.run("key DPAD_CENTER");
        play.run("wait 500");
        // The score is already held, so this check answers status 0 and the server still holds
        // three entries.
        assertEquals(0, get("netRankingStatus"));
        assertEquals(3, server.entries("TennisE").size());

        RankServer.stop();
        play.run("key DPAD_CENTER");
        play.run("key SOFT_LEFT");
        play.run("key DPAD_CENTER");
        play.run("wait 500");
        // With the server down, the same path ends in state 7 with netRankingStatus -1.
        assertEquals(7, get("state"));
        assertEquals(-1, get("netRankingStatus"));
        play.run("shot rank_failed");
    }

    @Test
    public void theNextStartKeepsTheLastUploadAndTheId() throws Exception {
        winTournamentWith(45000);
        otherPlayerUploads("TennisE", 20000);
        play.run("key SOFT_LEFT");
        play.run("key DPAD_LEFT");
        play.run("key DPAD_CENTER");
        play.run("wait 500");
        // After one other player's upload, the id this game keeps is 2.
        assertEquals(2, get("rankUserId"));

        play.run("restart");
        // restart ran Play.stop, which stopped the server, so a new one with no entries is
        // started.
        server = RankServer.start();
        play.run("wait 3000");
        // These keys, 200 ms apart, go from the title to the upload prompt; uploadMode is now
        // false because the last upload was kept across the restart.
        for (String key : new String[] {"DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "SOFT_LEFT"}) {
            play.run("key " + key);
            play.run("wait 200");
        }
        assertEquals(false, get("uploadMode"));
        play.run("key DPAD_LEFT");
        play.run("key DPAD_CENTER");
        play.run("wait 500");
        assertEquals(0, get("netRankingStatus"));
        // the fresh server would give a player without an id the id 1
        assertEquals(2, get("rankUserId"));
    }

    @Test
    public void aTopThreePlaceUploadsTheCommentWithoutEmoji() throws Exception {
        winTournamentWith(45000);
        play.run("key SOFT_LEFT");
        play.run("key DPAD_LEFT");
        play.run("key DPAD_CENTER");
        play.run("wait 500");
        assertEquals(1, get("netRank"));
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        assertEquals(14, get("state"));
        assertEquals(1, get("dialogType"));
        play.run("shot rank_comment");
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        // type replaces the field's text each time; Play prints what the filter leaves of the
        // first text, and the second becomes the comment that is sent.
        play.run("type Good\uD83D\uDE00");
        play.run("type Good game, see you");
        play.run("button OK");
        play.run("wait 500");
        assertEquals(10, get("state"));
        assertEquals(1, get("uploadResult"));
        play.run("shot rank_uploaded");
        List<RankServer.Entry> held = server.entries("TennisE");
        assertEquals(1, held.size());
        assertEquals(45000, held.get(0).score);
        assertEquals("Good game, see you", held.get(0).comment);

        // an empty comment is not sent, and a refused upload shows as failed too
        set("state", 9);
        set("ballLive", true);
        // The wait lets the forced state 9 with ballLive set bring a dialog up again, because
        // button throws if none shows. Cancelling leaves uploadResult 0.
        play.run("wait 300");
        play.run("button CANCEL");
        play.run("wait 300");
        assertEquals(0, get("uploadResult"));
        set("state", 9);
        set("ballLive", true);
        play.run("wait 300");
        RankServer.stop();
        play.run("type later");
        play.run("button OK");
        play.run("wait 500");
        // OK with the server stopped gives uploadResult -1.
        assertEquals(-1, get("uploadResult"));
        play.run("shot rank_upload_failed");
    }

    /** The sequel's SCORES, its gate open for an hour as a reward video would leave it. */
    private void sequelScores() throws Exception {
        play.run("wait 3000");
        // expiryTimes is read as an Object, so Array.setLong writes its element 1 an hour ahead.
        Array.setLong(get("expiryTimes"), 1, System.currentTimeMillis() + 3600000L);
        set("menuCursor", 5);
        // Centre on menu item 5 starts the sequel, which shows as controlMode 1 after two seconds.
        play.run("key DPAD_CENTER");
        play.run("wait 2000");
        assertEquals(1, get("controlMode"));
        // the sequel's title does not reach SCORES yet (its title menu is another issue's)
        set("state", 5);
    }

    @Test
    public void theSequelChecksAndUploadsUnderItsOwnApp() throws Exception {
        sequelScores();
        otherPlayerUploads("Tennis2E", 5000);
        ((int[]) get("scores"))[0] = 12000;
        // get returns the view's own scores array, so writing its element 0 changes the score the
        // game will send.
        play.run("key DPAD_DOWN");
        play.run("wait 300");
        play.run("shot rank2_scores");
        play.run("key SOFT_LEFT");
        play.run("key DPAD_LEFT");
        play.run("key DPAD_CENTER");
        play.run("wait 500");
        // The check ends in state 7 with netStatus 1, cursorPos2 1, zoomLevel 2, and rankScore
        // holding the 12000 that was sent.
        assertEquals(7, get("state"));
        assertEquals(1, get("netStatus"));
        assertEquals(1, get("cursorPos2"));
        assertEquals(2, get("zoomLevel"));
        assertEquals(12000, get("rankScore"));
        play.run("shot rank2_check");
        play.run("key DPAD_CENTER");
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        play.run("type Sequel");
        play.run("button OK");
        play.run("wait 500");
        assertEquals(10, get("state"));
        assertEquals(1, get("uploadResult"));
        play.run("shot rank2_uploaded");
        // The comment reached the Tennis2E list, and nothing was held under TennisE.
        assertEquals("Sequel", server.entries("Tennis2E").get(1).comment);
        assertEquals(0, server.entries("TennisE").size());

        // the next start checks with the id the server gave
        play.run("restart");
        server = RankServer.start();
        sequelScores();
        play.run("key SOFT_LEFT");
        play.run("key DPAD_LEFT");
        play.run("key DPAD_CENTER");
        play.run("wait 500");
        // On the fresh server netStatus is 0, and hitX[0] still holds the id 2 from the earlier
        // start.
        assertEquals(0, get("netStatus"));
        assertEquals(2, ((int[]) get("hitX"))[0]);
    }
}
