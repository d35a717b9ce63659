package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The sequel's rally: the serve hit (or the opponent's) leads to 102 and the point is scored. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SequelRallyTest {
    private final Play play = new Play();

    @After
    public void stop() {
        play.stop();
    }

    private Object get(String name) throws Exception {
        Field field = Play.field(name);
        return field.get(play.view);
    }

    private int get(String name, int index) throws Exception {
        return ((int[]) get(name))[index];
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

    @Test
    public void theServeStartsTheRally() throws Exception {
        toProfile();
        keys("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        play.run("wait 1000");
        int first = state();
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        if (first == 114) {
            // the toss is hit while it is in the air (118)
            play.run("key DPAD_CENTER");
        }
        play.run("wait 700");
        play.run("shot seq_rally");
        assertEquals("the serve is hit and the rally runs", 102, state());
        assertEquals("the rally's countdown (idleTimer 3) has run", 0, get("idleTimer"));
        // a scored point and the next serve (updateGameScore through ballHeight4, then 120's key)
        if (first == 114) {
            // the served ball flies: the step (updateBall2) moves it from the shot setupStage laid out
            assertTrue("the ball has left the server", (Integer) get("ballPosY") != get("animTimes", 0));
        }
        for (int i = 0; i < 12 && state() != 120; i++) {
            play.run("wait 500");
        }
        assertEquals("the point is called and scored", 120, state());
        play.run("wait 100");
        play.run("shot seq_point");
        assertEquals("the rally's LOB/DROP leave the soft keys", "", get("headBuf") + "" + get("codeBuffer"));
        int points = (Integer) get("matchPlayerPoints") + (Integer) get("matchOpponentPoints");
        // a serve outside the box is a fault: no point, and the second serve is next
        assertEquals("one point on the board, or a fault", (Boolean) get("matchSecondServe") ? 0 : 1, points);
        assertTrue("the scorer reads the call (runTurn's or the second bounce's)", (Integer) get("matchShotResult") > 0);
        play.run("key DPAD_CENTER");
        play.run("wait 1000");
        int next = state();
        assertTrue("the next serve", next == 114 || next == 115);
    }

    private void set(String name, Object value) throws Exception {
        Play.field(name).set(play.view, value);
    }

    /** Title, SEQUEL, START, ELIMINATION, grid, profile. */
    private void toProfile() throws Exception {
        play.run("wait 3000");
        ((long[]) get("expiryTimes"))[1] = System.currentTimeMillis() + 3600000L;
        keys("DPAD_UP", "DPAD_UP", "DPAD_CENTER");
        play.run("wait 1500");
        keys("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        play.run("wait 1000");
    }

    /** Title, SEQUEL, START, ELIMINATION, grid, profile; the player wins the toss: 114. */
    private void toPlayersServe() throws Exception {
        toServe(true);
    }

    /** Title, SEQUEL, START, ELIMINATION, grid, profile; the toss to the player (114) or not (115). */
    private void toServe(boolean player) throws Exception {
        toProfile();
        keys("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        for (int i = 0; i < 20 && state() != 111; i++) {
            play.run("wait 250");
        }
        set("playerServing", player);
        keys("DPAD_CENTER");
        for (int i = 0; i < 20 && state() != (player ? 114 : 115); i++) {
            play.run("wait 250");
        }
        assertEquals(player ? 114 : 115, state());
    }

    /** Serves as setupStage lays them out, by the server's own serve levels (the opponent's are
     * its profile's), with the dip that grows past the net, as far past it on either side: four
     * first serves of the opponent land on average before the near service line (row 168, at
     * most 171 for the spread), then two of the player's beyond the far one (row 77). */
    @Test
    public void bothSidesServesLandInTheirBoxOnAverage() throws Exception {
        toServe(false);
        int[] sum = new int[2];
        for (int serve = 0; serve < 6; serve++) {
            boolean player = serve >= 4;
            set("matchPlayerPoints", 0);
            set("matchOpponentPoints", 0);
            set("matchSecondServe", false);
            play.run("key DPAD_CENTER");
            if (player) {
                play.run("wait 300");
                play.run("key DPAD_CENTER");
            } else {
                assertEquals("the opponent serves by its own Serve Control and Accuracy",
                        get("playerSlice") + "/" + get("playerLob"), get("cameraPanX", 1) + "/" + get("cameraPanY", 1));
            }
            for (int i = 0; i < 60 && state() != 102; i++) {
                play.run("wait 50");
            }
            // the 102 countdown's runTurn calls the serve where it lands
            for (int i = 0; i < 20 && (Integer) get("idleTimer") > 0; i++) {
                play.run("wait 20");
            }
            sum[player ? 1 : 0] += (Integer) get("bgAlpha");
            // the next point's server (no game ends at one point)
            set("playerServing", serve >= 3);
            toNextServe(serve >= 3 ? 114 : 115);
        }
        assertTrue("the opponent's serves: " + sum[0] / 4.0, sum[0] <= 171 * 4);
        assertTrue("the player's serves: " + sum[1] / 2.0, sum[1] > 77 * 2 && sum[1] < 120 * 2);
    }

    /** The player's serve hit: the rally (102). */
    private void toPlayersServeRally() throws Exception {
        toPlayersServe();
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        play.run("key DPAD_CENTER");
        for (int i = 0; i < 20 && state() != 102; i++) {
            play.run("wait 100");
        }
        assertEquals(102, state());
    }

    /** Holds a key until the value changes (a slow machine runs fewer frames); gives the new value. */
    private int hold(String key, String name, int index) throws Exception {
        int before = get(name, index);
        play.run("down " + key);
        for (int i = 0; i < 20 && get(name, index) == before; i++) {
            play.run("wait 50");
        }
        play.run("up " + key);
        return get(name, index) - before;
    }

    @Test
    public void thePlayerMovesWithTheKeysInTheRally() throws Exception {
        toPlayersServeRally();
        // the served ball flies to the opponent, so only the keys move the player (ballY3/animTimes 0)
        assertTrue("left", hold("DPAD_LEFT", "ballY3", 0) < 0);
        assertTrue("right", hold("DPAD_RIGHT", "ballY3", 0) > 0);
        assertTrue("up the court", hold("DPAD_UP", "animTimes", 0) < 0);
        assertTrue("back", hold("DPAD_DOWN", "animTimes", 0) > 0);
    }

    @Test
    public void thePlayerIsDrawnWhereItStands() throws Exception {
        toPlayersServe();
        play.run("wait 300");
        play.run("shot seq_player");
        // drawPlayer's side 1 is the player, its feet 3 pixels below its place, as Game 1's
        int w = get("playerSpriteW", 1);
        int h = get("playerSpriteH", 1);
        int x = get("playerSpriteX", 1) + w / 2;
        int y = get("playerSpriteY", 1) + h / 2;
        assertTrue(w > 0);
        assertEquals(get("ballY3", 0) / 100, x);
        assertEquals(get("animTimes", 0) / 100 + 3, y + h - h / 2);
        // on the screen (shifted by the court's scroll), over the court
        android.graphics.Bitmap screen = play.screen();
        int scale = screen.getWidth() / 240;
        int court = ((FrameBitmap) get("netSprite")).bitmap.getPixel(x, y);
        x += 16 - (Integer) get("backgroundWidth");
        assertTrue(court != screen.getPixel(x * scale, y * scale));
    }

    /** The player's serves: from the right at the wrong box (ballSpin 165), then from the left
     * well into the box across (185). */
    @Test
    public void aServeOutsideTheBoxIsAFaultAndTwoADoubleFault() throws Exception {
        toPlayersServe();
        for (int serve = 1; serve <= 3; serve++) {
            set("ballSpin", serve < 3 ? 165 : 185);
            play.run("key DPAD_CENTER");
            play.run("wait 300");
            play.run("key DPAD_CENTER");
            for (int i = 0; i < 40 && state() != 120; i++) {
                play.run("wait 100");
            }
            int call = (Integer) get("matchShotResult");
            String landing = get("lastTouchX") + "," + get("bgAlpha");
            assertTrue("fault, double fault, then in: " + call + " at " + landing, serve < 3 ? call == serve : call > 2);
            if (serve == 2) {
                play.run("shot seq_double_fault");
                assertEquals("the point to the receiver", 1, get("matchOpponentPoints"));
            }
            keys("DPAD_CENTER");
        }
    }

    @Test
    public void theOpponentRunsToTheServeAndReturnsIt() throws Exception {
        toPlayersServe();
        // the opponent (updatePlayer's side 0) stands inside its baseline, where the serve comes
        int[] x = (int[]) get("playerXFine");
        int[] y = (int[]) get("playerYFine");
        y[0] = 5500;
        int before = x[0];
        int rallies = (Integer) get("rallyCount");
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        play.run("key DPAD_CENTER");
        for (int i = 0; i < 40 && (Integer) get("rallyCount") == rallies && state() != 120; i++) {
            play.run("wait 100");
        }
        play.run("shot seq_return");
        assertTrue("the opponent ran to the ball", x[0] != before);
        assertEquals("the opponent hit the serve back", rallies + 1, get("rallyCount"));
        assertEquals("the ball is the player's to take", false, get("autoPlay3"));
        play.run("wait 300");
        assertEquals("its shot went the sequel's way, down the court", false, get("playerShot"));
        assertTrue("the ball flies to the player", (Integer) get("ballSpeedY") < 0);
    }

    @Test
    public void theSliceKeyOfRecordOneSlicesInTheRally() throws Exception {
        toPlayersServeRally();
        // record "1" restores the slice row (command 6) as courtGridCopy: here soft left's bit 6
        int[] slice = ((int[][]) get("courtGridCopy"))[6];
        slice[0] = slice[1] = 6;
        play.run("down SOFT_LEFT");
        play.run("wait 300");
        int held = (Integer) get("chainLength");
        play.run("up SOFT_LEFT");
        assertTrue("the rally reads the slice key (isKeyPressed(6))", held > 0);
    }

    private boolean command(int command) throws Exception {
        java.lang.reflect.Method pressed = TennisView.class.getDeclaredMethod("isKeyPressed", int.class);
        pressed.setAccessible(true);
        return (Boolean) pressed.invoke(play.view, command);
    }

    @Test
    public void theSliceButtonKeysAndPadSliceInTheRally() throws Exception {
        toPlayersServeRally();
        play.run("wait 100");
        // the rally's SLICE label button (9 in portrait, where the title's layout buttons were)
        int slot = 0;
        int[] ids = (int[]) get("drawSlot");
        while (ids[slot] != 9) {
            slot++;
        }
        assertEquals("SLICE", ((StringBuffer[]) get("labelBuffers"))[slot].toString());
        assertTrue("shown and taking touches", ((boolean[]) get("buttonHeld"))[slot]);
        play.run("shot seq_slice_button");
        // a touch on it holds the slice command (6) of the rally, not the drop (5) or the lob (7)
        play.run("press 176 514");
        play.run("wait 100");
        boolean[] button = {command(6), command(5), command(7)};
        play.run("release");
        play.run("wait 100");
        assertTrue(button[0] && !button[1] && !button[2]);
        assertTrue("let go", !command(6));
        // the key table's defaults: digit 6 slices, the left soft key lobs
        play.run("down 6");
        play.run("wait 100");
        boolean digit = command(6);
        play.run("up 6");
        play.run("down SOFT_LEFT");
        play.run("wait 100");
        boolean soft = command(7) && !command(6);
        play.run("up SOFT_LEFT");
        assertTrue(digit && soft);
        // the pad's DOWN at the back of the court is the table's "down 1", a slice: a shot is held
        play.run("wait 100");
        play.run("down DPAD_DOWN");
        play.run("wait 200");
        int held = (Integer) get("chainLength");
        play.run("up DPAD_DOWN");
        assertTrue("DOWN at the back takes a shot", held > 0);
        // after the point the button goes with the rally
        for (int i = 0; i < 40 && state() == 102; i++) {
            play.run("wait 100");
        }
        play.run("wait 200");
        assertTrue("no SLICE off the rally", !((boolean[]) get("buttonHeld"))[slot]);
    }

    /** The player's serve hit from the given depth (hundredths); back in 102 once runTurn has called it. */
    private void serveFrom(int depth) throws Exception {
        ((int[]) get("animTimes"))[0] = depth;
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        play.run("key DPAD_CENTER");
        for (int i = 0; i < 20 && (state() != 102 || (Integer) get("idleTimer") != 0); i++) {
            play.run("wait 50");
        }
        // the ball as a rally ball: while a serve flies its receiver keeps its depth (computeSpeedDelta)
        set("soundOn", false);
    }

    @Test
    public void theOpponentComesInAndBacksOffByTheLanding() throws Exception {
        toPlayersServe();
        int[] y = (int[]) get("playerYFine");
        boolean[] comingIn = (boolean[]) get("dangerFlag");
        // a serve to the box: runTurn's landing row is the depth the opponent places itself by,
        // 16 short of it; called in (as runTurn does for a short ball) by a ball not hit hard
        // (under 700), the opponent standing 6 rows short of that place comes up to it
        serveFrom(22700);
        int landing = (Integer) get("dipTimer");
        assertEquals("the landing runTurn called", get("bgAlpha"), landing);
        assertTrue("in the opponent's half " + landing, landing > 50 && landing < 120);
        int place = (landing - 16) * 100;
        y[0] = place - 600;
        comingIn[0] = true;
        set("ballVelocity", 600);
        for (int i = 0; i < 60 && y[0] < place - 200; i++) {
            play.run("wait 30");
        }
        play.run("shot seq_cpu_in");
        assertTrue("the opponent comes in to " + place + ": " + y[0], y[0] >= place - 200);
        toNextServe();
        // at the net, and a serve hit from inside the court that lands deep
        y[0] = 8600;
        serveFrom(15000);
        assertEquals("the new point cleared the call", false, comingIn[0]);
        landing = (Integer) get("dipTimer");
        assertTrue("a deep landing " + landing, landing - 16 < 85);
        play.run("wait 60");
        assertEquals("not called in, it keeps its depth", 8600, y[0]);
        comingIn[0] = true;
        set("ballVelocity", 600);
        for (int i = 0; i < 60 && y[0] >= 8600; i++) {
            play.run("wait 30");
        }
        play.run("shot seq_cpu_back");
        assertTrue("the opponent backs off " + y[0], y[0] < 8600);
    }

    /** setupStage serves a second serve (matchSecondServe, as updateGameScore keeps it after a
     * fault) at 80 % of the server's level, which a top serve level (cameraPanX)
     * shows in the Basic serve's curve (accum); a won match (endMatch's demoMode, still set when
     * the next match starts) leaves the serve a first serve. */
    @Test
    public void onlyAFaultMakesTheServeASecondServe() throws Exception {
        toPlayersServe();
        ((int[]) get("cameraPanX"))[0] = 1999;
        set("demoMode", true);
        serveFrom(22700);
        int first = Math.abs((Integer) get("accum"));
        toNextServe();
        ((int[]) get("cameraPanX"))[0] = 1999;
        set("matchSecondServe", true);
        serveFrom(22700);
        int second = Math.abs((Integer) get("accum"));
        assertTrue("first " + first + ", second " + second, first > second);
    }

    /** The point called (120), its OK, and the next point's serve screen (114). */
    private void toNextServe() throws Exception {
        toNextServe(114);
    }

    /** The point called (120), its OK, and the next point's serve screen (114 or 115). */
    private void toNextServe(int next) throws Exception {
        for (int i = 0; i < 60 && state() != 120; i++) {
            play.run("wait 100");
        }
        play.run("key DPAD_CENTER");
        for (int i = 0; i < 20 && state() != next; i++) {
            play.run("wait 250");
        }
    }

    /** The player's serve; true when the opponent returns it and runTurn finds it in. */
    private boolean opponentsDriveIsIn() throws Exception {
        int rallies = (Integer) get("rallyCount");
        play.run("key DPAD_CENTER");
        play.run("wait 300");
        play.run("key DPAD_CENTER");
        for (int i = 0; i < 40 && (Integer) get("rallyCount") == rallies && state() == 102; i++) {
            play.run("wait 100");
        }
        for (int i = 0; i < 10 && (Integer) get("idleTimer") > 0; i++) {
            play.run("wait 50");
        }
        return (Integer) get("rallyCount") > rallies && !(Boolean) get("isDeuce") && state() == 102;
    }

    @Test
    public void thePlayerReturnsTheOpponentsReturn() throws Exception {
        toPlayersServe();
        // the opponent stands inside its baseline (not at the net, 46 on); updatePlayer reads
        // aggression as its percent chance of a slice on a late swing (the table's, 0 for the
        // first opponent): at 0 its return is a drive
        ((int[]) get("playerYFine"))[0] = 4000;
        set("aggression", 0);
        // its aim is wide at times (runTurn calls it out): then the next point
        for (int point = 0; point < 4 && !opponentsDriveIsIn(); point++) {
            toNextServe();
            ((int[]) get("playerYFine"))[0] = 4000;
            set("aggression", 0);
        }
        // runTurn found the drive's landing in the player's court: it comes down there (the dip)
        assertEquals("not called out", false, get("isDeuce"));
        int landing = (Integer) get("lastTouchX");
        assertTrue((Integer) get("bgAlpha") > 120 && (Integer) get("bgAlpha") <= 228);
        // the player goes there with the pad and holds fire: the ball flies back up the court
        String key = landing * 100 < get("ballY3", 0) ? "DPAD_LEFT" : "DPAD_RIGHT";
        play.run("down " + key);
        for (int i = 0; i < 40 && Math.abs(get("ballY3", 0) / 100 - landing) > 10; i++) {
            play.run("wait 20");
        }
        play.run("up " + key);
        play.run("down DPAD_CENTER");
        for (int i = 0; i < 40 && !(Boolean) get("autoPlay3") && state() == 102; i++) {
            play.run("wait 50");
        }
        play.run("up DPAD_CENTER");
        play.run("shot seq_player_return");
        assertEquals("the player hit it", true, get("autoPlay3"));
        assertEquals(102, state());
        assertEquals(true, get("playerShot"));
        // the point line counts the returns (Return hits) instead of naming the serve
        for (int i = 0; i < 60 && state() != 120; i++) {
            play.run("wait 100");
        }
        play.run("shot seq_return_hits");
        assertTrue("two returns or more: " + get("serveReturnHits"), (Integer) get("serveReturnHits") >= 2);
    }

    /** The opponent's stroke (updatePlayer(0)) at the ball, slow (250) and low (1000), bounced, at its forehand. */
    private int opponentsShot(int facing) throws Exception {
        int[] x = (int[]) get("playerXFine");
        x[0] = 12000;
        ((int[]) get("playerYFine"))[0] = 4000;
        ((int[]) get("facing"))[0] = facing;
        ((int[]) get("moveHold"))[0] = 0;
        ((int[]) get("recoverFrames"))[0] = 0;
        ((int[]) get("opponentY"))[0] = 227;
        set("ballX", 120);
        set("ballY", 54);
        set("ballVelocity", 0);
        set("ballVelocityY", -250);
        set("ballHeight", 1000);
        set("bounceCount", 1);
        set("ballIncoming", true);
        set("pointOver", false);
        set("serving", false);
        set("phase", -1);
        java.lang.reflect.Method stroke = TennisView.class.getDeclaredMethod("updatePlayer", int.class);
        stroke.setAccessible(true);
        stroke.invoke(play.view, 0);
        return (Integer) get("phase");
    }

    @Test
    public void theOpponentsStrokesFollowItsRatings() throws Exception {
        // at the player's serve (114) the rally is still, and loadConfigArrays has read the first
        // opponent's ratings (Smash 350, Slice/Lob 250, no late slices in its table)
        toPlayersServe();
        // a slow ball below the smash height is no smash (setupShotPhysics keeps the kind in phase)
        int shot = opponentsShot(100);
        assertTrue("a drive, not a smash: " + shot, shot != 2 && shot != 1);
        // a late swing (facing away, 0) at a low ball is sliced only by the chance in its table
        shot = opponentsShot(0);
        assertTrue("a drive, not a slice: " + shot, shot != 1 && shot != 2);
    }
}
