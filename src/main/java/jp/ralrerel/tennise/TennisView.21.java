package jp.ralrerel.tennise;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class TennisView extends SurfaceView
    implements SurfaceHolder.Callback, Runnable {

    private boolean soundOn;
    private int frameCounter;
    private int sideFlipTimer;
    private int playerScore;
    private int comScore;
    private int courtScore0;
    private int courtScore1;
    Random random;
    private int drawOffset;
    private int courtScore2;
    private int courtScore3;
    private byte serveCount;
    private int courtScore4;
    private int courtScore5;
    private int courtScore6;
    private int challengeIndex;
    private int courtScore7;
    private int curLevel;
    private int courtScore8;
    private int courtScore9;
    private int unlockFlags;
    private int menuCursor;
    private int selectedCourt;
    private int rallyState;
    private boolean playerServes;
    private int stateTimer;
    private boolean paused;
    private boolean gameActive;
    private boolean ballHit;
    private int ballX;
    private boolean matchWon;
    private int ballY;
    private int aiPower;
    private int experience;
    private boolean demoMode;
    FrameBitmap gameLoop;
    private boolean speedApplied;
    private int screenWidth;
    private int screenHeight;
    private byte gameStage;
    private int bestScore;
    private int state = -10341;
    private int[] bestScores3Array = new int[10];
    private int[] gameCounts;
    private int[] winCounts;
    private int[] bestStats;
    private int[] colors;

    private void drawPlayerStat(String label, int growth, int player, int playerAttr,
                                boolean showDelta, boolean showBonus, int sx, int idx) {
        int a5c = stubValue(player, playerAttr);
        int bonus = getBonus(player, playerAttr);
        int z = zeroOffset(player, playerAttr);
        int delta = a5c + bonus + z;
        drawColoredText(label, sx, idx, Color.rgb(0, 0, 0));
        drawText(padNumber(growth, 4), sx + 90, idx);
        // Breakdown mode draws three columns at +125, +160 and +195, with the total growth + delta
        // last. Otherwise only the sign of delta shows: blue (+), red (-), and nothing for zero.
        if (showBonus) {
            // Attributes 0 and 1 show zeroOffset in the first column, and the others show
            // stubValue.
            if (playerAttr <= 1) {
                drawScoreDelta(false, true, zeroOffset(player, playerAttr), sx + 125, idx);
                drawScoreDelta(false, true, getBonus(player, playerAttr), sx + 160, idx);
                drawScoreDelta(true, false, growth + delta, sx + 195, idx);
            } else {
                drawScoreDelta(true, true, stubValue(player, playerAttr), sx + 125, idx);
                drawScoreDelta(false, true, getBonus(player, playerAttr), sx + 160, idx);
                drawScoreDelta(true, false, growth + delta, sx + 195, idx);
            }
        } else if (delta > 0) {
            drawColoredText("(+)", sx + 114, idx, Color.rgb(0, 0, 255));
        } else if (delta < 0) {
            drawColoredText("(-)", sx + 114, idx, Color.rgb(255, 0, 0));
        }
    }

    private void drawChallenge(String text, int sx, int idx, boolean highlight) {
        drawColoredText("Challenge " + idx, 16, sx, Color.rgb(0, 0, 0));
        drawColoredText(highlight ? "Complete" : "Incomplete", 96, sx,
            highlight ? Color.rgb(0, 0, 255) : Color.rgb(255, 0, 0));
        drawColoredText(text, 24, sx + 15, Color.rgb(0, 0, 0));
    }

    private void drawScoreboard2() {
        // The panel sits at x 160 while playerServes is set, otherwise at x 0. COM is on the top
        // row and YOU 20 pixels below.
        int x0 = this.playerServes ? 160 : 0;
        int y0 = 0;
        drawFrame(x0, y0, 80, 38, Color.rgb(0, 32, 0), Color.rgb(0, 128, 0),
            Color.rgb(32, 160, 32));
        drawBar(x0 + 4, y0 + 4, 30, 15, Color.rgb(0, 96, 0));
        drawBar(x0 + 36, y0 + 4, 16, 15, Color.rgb(0, 96, 0));
        drawBar(x0 + 54, y0 + 4, 22, 15, Color.rgb(0, 96, 0));
        drawBar(x0 + 4, y0 + 20, 30, 15, Color.rgb(0, 96, 0));
        drawBar(x0 + 36, y0 + 20, 16, 15, Color.rgb(0, 96, 0));
        drawBar(x0 + 54, y0 + 20, 22, 15, Color.rgb(0, 96, 0));
        drawShadowText("COM", x0 + 10, y0 + 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawShadowText("YOU", x0 + 10, y0 + 20 + 3, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawShadowText("" + this.comScore, x0 + 40, y0 + 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawShadowText("" + this.playerScore, x0 + 40, y0 + 20 + 3, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawStatusText(false, x0 + 60, y0 + 6);
        drawStatusText(true, x0 + 60, y0 + 20 + 3);
    }

    private int getBonus(int player, int index) {
        return 0;
    }

    private int wrapPosition(int x, int range) {
        // The draw is shifted by x. For example, x 4 and range 10 give randomInt(6) + 4.
        return randomInt(range - x) + x;
    }

    private void resetGame2() {
        loadSaveData();

        // Stage 23 keeps everything loadSaveData just read. Stage 22 resets only best scores,
        // challenge, level and sound. Any other stage does a full reset.
        if (this.gameStage != 23) {
            if (this.gameStage == 22) {
                this.bestScore = 30000;
                for (int i = 0; i < 10; i++) {
                    this.bestScores3Array[i] = 30000;
                }
                this.challengeIndex = 0;
                this.curLevel = 0;
                this.soundOn = false;
            } else {
                // The record is written and then loaded again, and the assignments below overwrite
                // these fields afterwards.
                saveRecord(0, 3000, 0);
                loadSaveData();
                this.bestScore = 30000;
                for (int i = 0; i < 10; i++) {
                    this.bestScores3Array[i] = 30000;
                }
                this.courtScore0 = 250;
                this.courtScore1 = 250;
                this.courtScore2 = 250;
                this.courtScore3 = 250;
                this.courtScore4 = 250;
                this.courtScore5 = 250;
                this.courtScore6 = 250;
                this.courtScore7 = 250;
                this.courtScore8 = 250;
                this.courtScore9 = 250;
                this.unlockFlags = 3;
                this.sideFlipTimer = 100;
                this.serveCount = 60;
            }

            resetServes();
        }

        // In stage 22, soundOn was just cleared, so rallyState is left unchanged there.
        if (this.soundOn) {
            this.rallyState = 1;
        }

        // A fresh Random on each reset, so earlier draws do not carry over.
        this.random = new Random();
        this.state = -2;

        // Unlock everything once the level derived from the last three scores reaches 8
        int courtIdx = ((this.courtScore7 + this.courtScore8 + this.courtScore9) / 300) - 1;
        if (courtIdx >= 8) {
            this.unlockFlags |= 0xFFFF;
        }
    }

}
