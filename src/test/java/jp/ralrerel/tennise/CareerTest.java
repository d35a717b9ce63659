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
 * Game 1's career around the match: the ELIMINATION hub and profile, the screens after a match, the
 * skill upgrades, the end of the career, EXHIBITION and the save that CONTINUE loads. The match
 * itself is ended through its own method, endTourMatch(win).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CareerTest {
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

    private boolean flag(String name) throws Exception {
        return field(name).getBoolean(play.view);
    }

    private void call(String name) throws Exception {
        Method method = TennisView.class.getDeclaredMethod(name);
        method.setAccessible(true);
        synchronized (SyncLock.lock) {
            method.invoke(play.view);
        }
    }

    private void endMatch(boolean win) throws Exception {
        Method method = TennisView.class.getDeclaredMethod("endTourMatch", boolean.class);
        method.setAccessible(true);
        synchronized (SyncLock.lock) {
            method.invoke(play.view, win);
        }
        play.run("wait 300");
    }

    private void key(String name) throws Exception {
        play.run("key " + name);
        play.run("wait 250");
    }

    /** A choice on the title (ELIMINATION, CONTINUE, EXHIBITION): the screen fades to black first. */
    private void choose() throws Exception {
        key("DPAD_CENTER");
        play.run("wait 400");
    }

    /**
     * One game key straight to handleKey: the skill screen repeats a held key on the timer ticks,
     * so a key press through the start command may count more than once there.
     */
    private void gameKey(int key) throws Exception {
        Method method = TennisView.class.getDeclaredMethod("handleKey", int.class);
        method.setAccessible(true);
        synchronized (SyncLock.lock) {
            method.invoke(play.view, key);
        }
    }

    /** Title, ELIMINATION, the rules (100), the hub (181). */
    private void toHub() throws Exception {
        play.run("wait 3000");
        choose();
        assertEquals(100, get("state"));
        key("DPAD_CENTER");
        assertEquals(181, get("state"));
    }

    @Test
    public void hubOpensTheProfileOverAClearedScreenAndTheMatch() throws Exception {
        toHub();
        assertEquals("world ranking of a new career", 100, get("aiPower"));
        key("DPAD_CENTER");
        assertEquals(182, get("state"));
        // the profile's frame is filled white: no line of the hub's menu shows through it
        assertEquals(0xffffffff, play.screen().getPixel(240, 680 / 2));
        key("SOFT_RIGHT");
        assertEquals(181, get("state"));
        key("DPAD_CENTER");
        key("DPAD_CENTER");
        assertEquals(183, get("state"));
    }

    @Test
    public void aWinGivesPrizeXpAndSkillsTheLossEndsTheCareer() throws Exception {
        toHub();
        int money = get("bonusCount");
        endMatch(true);
        assertEquals(225, get("state"));
        assertTrue("prize money", get("bonusCount") >= money);
        int xp = get("stepBalance");
        assertTrue("XP earned", xp > 0);
        assertTrue("world ranking does not fall", get("aiPower") <= 100);
        assertFalse(flag("tournamentFinished"));
        key("DPAD_CENTER");
        assertEquals(226, get("state"));
        play.run("shot career-226");
        key("DPAD_CENTER");
        assertEquals(232, get("state"));

        // the skill upgrades: right raises the skill at the cursor for 1 XP, left gives it back but
        // not below the value before; SET ALL spends all XP on it
        gameKey(3);
        assertEquals(1, get("statCursor"));
        gameKey(5);
        assertEquals(251, get("statValue1"));
        assertEquals(xp - 1, get("stepBalance"));
        gameKey(4);
        gameKey(4);
        assertEquals(250, get("statValue1"));
        assertEquals(xp, get("stepBalance"));
        gameKey(7);
        play.run("wait 250");
        play.run("shot career-232");
        assertEquals(250 + xp, get("statValue1"));
        assertEquals(0, get("stepBalance"));
        key("SOFT_LEFT");
        assertEquals(181, get("state"));

        // the next match is lost: the career ends on the final screen, then SCORES
        endMatch(false);
        assertTrue(flag("tournamentFinished"));
        key("DPAD_CENTER");
        key("DPAD_CENTER");
        assertEquals(151, get("state"));
        key("DPAD_CENTER");
        assertEquals(5, get("state"));
    }

    /** The light (label text) pixels of soft key 1, left of the surface's soft key 2. */
    private int softKeyText() throws Exception {
        int n = 0;
        for (int y = 489; y < 575; y++) {
            for (int x = 293; x < 379; x++) {
                int p = play.screen().getPixel(x, y);
                n += (p & 0xff) > 0xe0 && (p >> 8 & 0xff) > 0xe0 && (p >> 16 & 0xff) > 0xe0 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void afterAMatchEachScreenDrawsItsSoftKeysAndTheTitleItsButtons() throws Exception {
        toHub();
        int playerInfo = softKeyText();
        endMatch(true);
        key("DPAD_CENTER");
        key("DPAD_CENTER");
        assertEquals(232, get("state"));
        int ok = softKeyText();
        assertTrue("OK drawn, not PLAYER INFO", ok > 0 && ok != playerInfo);
        key("SOFT_LEFT");
        assertEquals(181, get("state"));
        assertEquals(playerInfo, softKeyText());
        key("DPAD_DOWN");
        key("DPAD_CENTER");
        assertEquals(0, get("state"));
        // VOL. on soft key 1, and ROTATE's box (surface 30,495) drawn again
        assertTrue(softKeyText() > 0);
        assertEquals(0xff000000, play.screen().getPixel(30, 495));
    }

    @Test
    public void theTitlesChoiceFadesToBlackSoTheTitleShowsNotAroundTheNextScreen() throws Exception {
        play.run("wait 3000");
        key("DPAD_DOWN");
        choose();
        assertEquals(250, get("state"));
        // left of the profile's frame and under it, where the title's green and copyright line were
        assertEquals(0xff000000, play.screen().getPixel(4, 240));
        assertEquals(0xff000000, play.screen().getPixel(100, 476));
    }

    @Test
    public void serveSkillsThatReachALevelShowTheNewServe() throws Exception {
        toHub();
        endMatch(true);
        key("DPAD_CENTER");
        key("DPAD_CENTER");
        assertEquals(232, get("state"));
        set("stepBalance", 150);
        // serve speed, control and accuracy total 750 + 150: level 2
        gameKey(2);
        gameKey(2);
        gameKey(2);
        assertEquals(7, get("statCursor"));
        gameKey(7);
        assertEquals(400, get("statValue7"));
        key("SOFT_LEFT");
        assertEquals(233, get("state"));
        assertEquals(2, get("unlockedLevel"));
        assertTrue((get("unlockedCourts") & 4) != 0);
        key("DPAD_CENTER");
        assertEquals(181, get("state"));
    }

    @Test
    public void exhibitionGoesBackToTheTitleWithTheCareerUnchanged() throws Exception {
        play.run("wait 3000");
        int ranking = get("aiPower");
        key("DPAD_DOWN");
        choose();
        assertEquals(250, get("state"));
        key("DPAD_CENTER");
        assertEquals(183, get("state"));
        key("DPAD_CENTER");
        int money = get("bonusCount");
        int xp = get("stepBalance");
        endMatch(true);
        assertTrue(flag("isGameOver"));
        // a win gives no prize money, XP or round
        assertEquals(money, get("bonusCount"));
        assertEquals(xp, get("stepBalance"));
        assertEquals(0, get("roundsWon"));
        assertEquals(0, get("opponentLevel"));
        key("DPAD_CENTER");
        key("DPAD_CENTER");
        assertEquals(0, get("state"));
        assertEquals(ranking, get("aiPower"));
        assertEquals(250, get("statValue0"));
        // CONTINUE's next match is the career's again: a set to 1 game, not the Exhibition's 6
        set("menuCursor", 1);
        choose();
        assertEquals(181, get("state"));
        key("DPAD_CENTER");
        key("DPAD_CENTER");
        key("DPAD_CENTER");
        assertFalse(flag("stageMode"));
        assertEquals(1, get("tourGamesToWin"));
    }

    @Test
    public void theLastRoundWonEndsTheTournament() throws Exception {
        toHub();
        // the tenth opponent beaten four times: the next win is the last round
        set("opponentLevel", 10);
        set("rank", 4);
        set("bonusCount", 900000);
        endMatch(true);
        assertTrue(flag("tournamentFinished"));
        key("DPAD_CENTER");
        assertTrue(flag("isGameOver"));
        key("DPAD_CENTER");
        assertEquals(151, get("state"));
        play.run("wait 300");
        play.run("shot career-151");
        assertTrue("NEW HIGH SCORE", flag("inMenu"));
        key("DPAD_CENTER");
        assertEquals(5, get("state"));
    }

    @Test
    public void aSaveInTheMatchsMenuContinuesThatMatchInTheNextRun() throws Exception {
        toHub();
        set("opponentLevel", 3);
        set("roundsWon", 3);
        key("DPAD_CENTER");
        key("DPAD_CENTER");
        key("DPAD_CENTER");
        String name = (String) field("opponentName").get(play.view);
        key("SOFT_RIGHT");
        assertEquals(160, get("state"));
        key("DPAD_DOWN");
        key("DPAD_CENTER");
        assertEquals("save and go to title", 0, get("state"));
        play.run("restart");
        play.run("wait 3000");
        // the Clock setting off: no clock's box covers the title's top left
        assertTrue(play.screen().getPixel(40, 14) != android.graphics.Color.BLACK);
        set("opponentLevel", 0);
        key("DPAD_DOWN");
        choose();
        assertEquals("the match's coin toss", 183, get("state"));
        assertEquals(3, get("ballLevel"));
        key("DPAD_CENTER");
        assertEquals(name, field("opponentName").get(play.view));
        assertEquals(3, get("opponentLevel"));
        assertEquals(1, get("tourGamesToWin"));
        assertFalse("once", flag("savedAtTournamentMenu"));
    }

    @Test
    public void anExhibitionSavedInItsMatchContinuesAsAnExhibition() throws Exception {
        play.run("wait 3000");
        key("DPAD_DOWN");
        choose();
        assertEquals(250, get("state"));
        set("listCursor", 2);
        key("DPAD_CENTER");
        key("DPAD_CENTER");
        key("SOFT_RIGHT");
        key("DPAD_DOWN");
        key("DPAD_CENTER");
        play.run("restart");
        play.run("wait 3000");
        key("DPAD_DOWN");
        choose();
        assertEquals(183, get("state"));
        key("DPAD_CENTER");
        assertTrue(flag("stageMode"));
        assertEquals("a set to 6 games", 6, get("tourGamesToWin"));
        assertEquals(2, get("ballLevel"));
        assertEquals("the career's round", 0, get("opponentLevel"));
    }

    @Test
    public void theHubsSaveIsWhatContinueLoads() throws Exception {
        toHub();
        set("bonusCount", 12345);
        set("stepBalance", 7);
        set("statValue3", 777);
        set("roundsWon", 2);
        set("aiPower", 88);
        set("unlockedCourts", 1 | 2 | 16);
        set("gameMenuCursor", 1);
        key("DPAD_CENTER");
        assertEquals("save and go to title", 0, get("state"));
        for (String name : new String[] {"bonusCount", "stepBalance", "statValue3", "roundsWon", "aiPower", "unlockedCourts"}) {
            set(name, 0);
        }
        field("hasSavedGame").setBoolean(play.view, false);
        // what the game does when it starts again
        call("resetGame2");
        assertTrue(flag("hasSavedGame"));
        assertEquals(12345, get("bonusCount"));
        assertEquals(7, get("stepBalance"));
        assertEquals(777, get("statValue3"));
        assertEquals(250, get("statValue2"));
        assertEquals(2, get("roundsWon"));
        assertEquals(88, get("aiPower"));
        assertEquals(1 | 2 | 16, get("unlockedCourts"));
        set("state", 0);
        play.run("wait 300");
        set("menuCursor", 1);
        choose();
        assertEquals(181, get("state"));
    }

    /** The point as the line calls leave it, scored as onPointEnd scores it (see MatchTest). */
    private void point(int reason, boolean playerWon) throws Exception {
        set("pointReason", reason);
        field("playerWonPoint").setBoolean(play.view, playerWon);
        Method end = TennisView.class.getDeclaredMethod("onPointEnd");
        end.setAccessible(true);
        synchronized (SyncLock.lock) {
            end.invoke(play.view);
        }
    }

    @Test
    public void anEliminationRoundIsPlayedAgainstTheRoundsOpponentAndWon() throws Exception {
        toHub();
        key("DPAD_CENTER");
        assertEquals(182, get("state"));
        assertEquals("the first round's opponent", 0, get("listCursor"));
        // the profile's ratings and prize come from the opponent's values
        assertEquals(10000, get("opponentPrize"));
        assertTrue(get("forehandSkill") > 0 && get("enduranceSkill") > 0);
        key("DPAD_CENTER");
        field("playerServesFirst").setBoolean(play.view, true);
        key("DPAD_CENTER");
        assertEquals(187, get("state"));
        assertEquals("Elimination: first to 2 games", 1, get("tourGamesToWin"));
        assertEquals("the serve budget starts full", 25, get("ballStepM"));
        assertEquals(250, get("courtScore7"));
        // two games won, the first with an ace; 3 points of 5 on the first serve
        point(6, true);
        play.run("wait 300");
        point(1, false);
        play.run("wait 300");
        for (int i = 0; i < 7; i++) {
            point(3, true);
        }
        assertEquals(225, get("state"));
        play.run("wait 300");
        assertEquals("a round won", 1, get("roundsWon"));
        assertEquals(10000 * (get("bonusLevel") + 60) / 60, get("bonusCount"));
        assertTrue("world ranking rises", get("aiPower") < 100);
        key("DPAD_CENTER");
        assertEquals(226, get("state"));
        assertTrue(flag("isGameOver"));
        assertEquals(1, get("playerAces"));
        assertEquals(2, get("playerGames"));
        play.run("shot career-226-win");
        key("DPAD_CENTER");
        key("SOFT_LEFT");
        assertEquals(181, get("state"));
        // the next round: the second opponent, and no browsing back to the first
        key("DPAD_CENTER");
        assertEquals(182, get("state"));
        assertEquals(1, get("listCursor"));
        key("DPAD_LEFT");
        assertEquals(1, get("listCursor"));
    }
}
