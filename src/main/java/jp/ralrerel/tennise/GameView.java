package jp.ralrerel.tennise;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    public static GameCanvas graphics;
    private int pendingPointsA;
    private int ballCount;
    private boolean hasNumericKeypad;
    private boolean gameStateProc;
    private int hoverIndex;
    private int ballX;
    private int ballY;
    private int ballZ;
    private int helpPage;
    private int aces;
    private int aiPosition;
    private int opponentAces;
    private int aiSpeed;
    private boolean gameOver;
    private boolean scoreChanged;
    private int aiDelay;
    private int courtLabelY;
    private int ballVelocityX;
    private int ballVelocityY;
    private int ballSpinX;
    Random random;
    private int ballSpinY;
    private int ballSpin;
    private int cellCols;
    private boolean dirty2;
    private int animStep;
    private int aimX;
    private int aimY;
    private int aimZ;
    private boolean isSkillMode;
    private int ballPosition;
    private int animIndex;
    private int cellCount;
    private int animationTicks;
    private int lockedMode2;
    private int controlMode;
    private int hitCount;
    private int backhandCount;
    private int roundsWon;
    private int difficulty;
    private boolean buttonsVisible;
    private int currentKeyState;
    private boolean dialogOpen2;
    private boolean finished2;
    private boolean needsRedraw;
    private int bonusPoints;
    private int frameIndex;
    private boolean demoMode;
    private int experience;
    private int ballAngle;
    private int ballBonus;
    private boolean soundOn;
    private int ballCurve;
    private boolean continueAllowed;
    private int activeTimers; // bitmask of active keys
    FrameBitmap ballController;
    private boolean hardMode;
    private boolean ballLive;
    public int cursorX;
    private int ballBounceY;
    private int panelHeight;
    private int cellRows;
    public int optionFlags;
    private int outWidth;
    private int ballTargetX;
    private boolean playerIsServing;
    private int accumulator;
    private int blockedMask;
    private int state = -10341;
    final int cursorLimit;
    private int[] macroData;
    private int[] ballTrailX;
    private int[] ballTrailY;
    private int[] colorTable;
    private int[] labelColors;
    private int[] rowOffsets;
    private boolean[] hasLobScored;
    /**
     * Expiry time per timer slot. 0 marks an empty slot. expireTimers reads slots 1 to 25, so this
     * array and hasLobScored need at least 26 entries.
     */
    private long[] keyTime;
    private StringBuffer headBuf;
    private StringBuffer codeBuffer;
    private boolean[] activeCells;
    private int[] buttonActions;
    private int[] buttonArgs;
    private boolean[] buttonHeld;
    private int[] labelX;
    private int[] labelY;
    private int[] labelWidth;
    private int[] labelHeight;
    private int[] cellIds;

    /**
     * Redraws the whole help screen for helpPage. A page number with no case draws the header and
     * arrows over an empty body.
     */
    private void drawHelp() {
        String str3 = "";
        setButtonLabel(1, "");
        setButtonLabel(2, "GO\nBACK");
        resetFrame();
        clearScreen();
        drawBackground();
        drawArrow(40, 20, Color.rgb(255, 255, 0), 0);
        drawArrow(200, 20, Color.rgb(255, 255, 0), 1);
        drawCenteredTextAt("HELP " + helpPage + "/15", 15, Color.rgb(255, 255, 255));
        switch (helpPage) {
            case 1: // ABOUT THE GAME
                str3 = str3 + "ABOUT THE GAME\n";
                str3 = str3
                        + "Gachinko Tennis is a standard tennis game. Your goal is to beat increasingly tougher opponents.\n\n";
                str3 = str3 + "PRIZES\n";
                str3 = str3
                        + "You get prizes for beating opponents. The amount you win will be recorded and saved by the game.\n\n";
                break;
            case 2: // CONTROLS
                str3 = str3 + "CONTROLS\n";
                str3 = str3
                        + "Tap the directional buttons to move your player and tap the MAIN BUTTON (the big white one) to take a shot.\n\n";
                str3 = str3
                        + "To take a slice shot (a slow shot with underspin), tap the SLICE button or tap the DOWN directional button when your player is at the bottom of the screen.\n\n";
                str3 = str3
                        + "Tap the MAIN BUTTON when the ball is high in the air to automatically take a strong flat shot.\n\n";
                break;
            case 3: // CONTROLS
                str3 = str3
                        + "Your player will automatically move left or right to follow the ball and face towards it even if you don't tap the directional buttons, but you can move faster by using them.\n\n";
                str3 = str3
                        + "However, your player will not move or turn towards the ball automatically when your opponent is serving.\n\n";
                str3 = str3
                        + "Make sure to stand so that the ball comes to your left or right side. You won't be able to hit it if it comes straight at your body.";

                break;
            case 4: // CONTROLS
                str3 = str3
                        + "You can control the ball's direction by tapping the MAIN BUTTON at a certain time. Tap it sooner to pull the ball in the direction of your swing and tap it later to hit it in the opposite direction.\n\n";
                str3 = str3
                        + "Hint: You can also hit the ball by holding down the MAIN BUTTON before it even comes to you. This will exert maximum pull on the ball.\n\n";
                break;
            case 5: // CONTROLS (serving)
                str3 = str3
                        + "When serving, tap the UP and DOWN directional buttons to select serve type and the LEFT and RIGHT buttons to select where to hit the ball.\n\n";
                break;
            case 6: // SERVE TYPES
                str3 = str3 + "SERVE TYPES\n";
                str3 = str3
                        + "Basic Serve: A fault is less likely with this serve because the ball drops downward.\n\n";
                str3 = str3
                        + "Flat Serve: This serve moves the ball quickly but a fault is more likely.\n\n";
                str3 = str3
                        + "Topspin Serve: The ball takes a big bounce with this serve.\n\n";
                break;
            case 7: // SERVE TYPES
                str3 = str3
                        + "Slice Serve: The ball curves hard to the left with this serve. Aim for your opponent's forehand side if you want to try for an ace.\n\n";
                str3 = str3
                        + "Kick Serve: This serve makes the ball bounce slightly to the right. Aim for your opponent's backhand side if you want to try for an ace.\n\n";
                str3 = str3
                        + "Topspin-Slice Serve: This will make the ball bounce to the left.\n\n";
                break;
            case 8: // SERVE TYPES
                str3 = str3
                        + "Other Serves: Upgrade your skills to unlock other serves.\n\n\n";
                str3 = str3
                        + "If you make too many powerful serves in a row, then you won't be able to perform certain serves. These will be shown in red when selecting your serve type. You'll be able to do them again after playing the game some more.";
                break;
            case 9: // SKILLS
                str3 = str3 + "SKILLS\n";
                str3 = str3
                        + "Forehand: Hit the ball on your right after it bounces.\n\n";
                str3 = str3
                        + "Backhand: Hit the ball on your left after it bounces.\n\n";
                str3 = str3 + "Slice: Do a slice shot.\n\n";
                str3 = str3
                        + "Flat: Hit the ball with power when it's high in the air.\n\n";
                break;
            case 10: // SKILLS
                str3 = str3 + "Volley: Hit the ball before it bounces.\n\n";
                str3 = str3
                        + "Movement: How fast your player moves on the court.\n\n";
                str3 = str3
                        + "Endurance: If low, your player will tire during a long rally and will need more time before making a powerful serve.\n\n";
                break;
            case 11: // SKILLS
                str3 = str3
                        + "Serve Speed: The ball's speed when you serve.\n\n";
                str3 = str3
                        + "Serve Control: Ability to control the ball's trajectory and bounce.\n\n";
                str3 = str3
                        + "Serve Accuracy: If low, the ball is more likely to not go where you want it when serving.\n\n";
                break;
            case 12: // GAME MODES
                str3 = str3 + "GAME MODES\n";
                str3 = str3
                        + "In ELIMINATION mode you try to win 2 games against your opponent to advance to the next round. A tiebreaker occurs if you are tied at 1-1. ";
                str3 = str3
                        + "In EXHIBITION mode you play a set to try and win 6 games. You need to lead by 2 games or more to win, except at 6-6 when a tiebreaker occurs.\n\n";
                str3 = str3
                        + "You cannot upgrade your skills or affect your worldwide ranking in EXHIBITION mode.\n";
                break;

            case 13: // GAME MODES, TECHNIQUES
                str3 = str3
                        + "Tiebreaker: In this game you need to be the first to reach 7 or more points AND lead by 2 points or more.\n\n";
                str3 = str3 + "TECHNIQUES\n";
                str3 = str3
                        + "You can beat a highly-skilled opponent by rushing the net after the serve and volleying it back.\n\n";
                str3 = str3
                        + "You can time your swing to control the direction of the ball during a volley as well, but the simplest way to hit it where you want it is to pull the ball.\n\n";
                break;
            case 14: // TECHNIQUES
                str3 = str3
                        + "You may be able to return a powerful shot that comes to your backhand side with a slice. If you hit the ball when it's high in the air, it will end up slicing even if you try to hit it normally. In this case it's better just to use the SLICE button.\n\n";
                str3 = str3
                        + "A slice is good not only for fending off an aggressive opponent. If your skill is high you can also use it aggressively by making it harder for your opponent to return the ball while keeping it low. \n\n";
                break;
            case 15: // HINTS
                str3 = str3 + "HINTS\n";
                str3 = str3
                        + "Try to keep a balance between serve speed and control skills.\n\n";
                str3 = str3
                        + "Prize amounts in ELIMINATION mode vary depending on how you win.\n\n";
                str3 = str3
                        + "In tennis, even if the ball touches the line a little it's still considered inside. In this game the umpire and line judges will go somewhat easier on you than your opponent.\n\n";
                break;
            case 16: // other titles
                str3 = str3 + "Gachinko Sports Series\n";
                str3 = str3
                        + "We're releasing lots of other Gachinko Sports titles at Sample Studio, so tap the ACCESS button to check 'em out!\n\n";
                break;
        }
        drawCenteredText(str3, 40, 216);
    }

    /**
     * Decides which result icon to draw from the two point counts (pendingPointsA, ballCount) and
     * the two game counts (aces, opponentAces). Icon 6 needs both thresholds met and the side
     * ahead on points also ahead on games, or any point difference while dialogOpen2 is set. Icon
     * 8 is independent of the other two.
     */
    private void checkHitEvents() {
        int gamesNeeded = ballTargetX;

        // more points are needed while dialogOpen2 is set
        int pointsNeeded = dialogOpen2 ? 6 : 3;

        // Absolute game difference. Any nonzero lead lowers the game threshold by one. With
        // ballTargetX = 2 and games 1-0, gamesNeeded becomes 1. If dialogOpen2 is set and
        // continueAllowed is not, it drops again, to 0.
        int gameDiff = (aces - opponentAces > 0) ? (aces - opponentAces)
                : -(aces - opponentAces);
        if (gameDiff > 0)
            gamesNeeded--;

        if (dialogOpen2 && !continueAllowed)
            gamesNeeded--;
        int maxPoints = (pendingPointsA > ballCount) ? pendingPointsA : ballCount;
        int maxGames = (aces > opponentAces) ? aces : opponentAces;
        // A tie on games fails the last clause unless dialogOpen2 is set and the points differ.
        if (maxPoints >= pointsNeeded && maxGames >= gamesNeeded
                && ((dialogOpen2 && pendingPointsA != ballCount)
                || (aces > opponentAces && pendingPointsA > ballCount) || (aces < opponentAces && pendingPointsA < ballCount)))
            drawIcon(6);
        else if (!dialogOpen2 && maxPoints >= pointsNeeded) {
            if ((finished2 && pendingPointsA < ballCount)
                    || (!finished2 && pendingPointsA > ballCount)) {
                drawIcon(7);
            }
        }
        if (dialogOpen2 && ballCount == 0 && pendingPointsA == 0 && !demoMode)
            drawIcon(8);
    }

    private void drawTextAt(String s, int i, int j, int k, int l) {
        drawDialog(s, i, j, k, l, 0);
    }

    /**
     * Returns the id of the first cell containing (x, y), or -1. Cells are only tested while state
     * equals lockedMode2 and cell 0 is active. The loop runs in index order, so when cells overlap
     * the lower index wins.
     */
    private int findHitRegion(int x, int y, boolean wider) {

        if (state == lockedMode2 && activeCells[0]) {

            for (int i = 0; i < cellCount; i++) {
                int x1 = labelX[i];
                // Strict pass: 4 px of slack left and right, none above, 2 px below the label
                // height. A cell at x1 = 100 with width 20 accepts x from 96 to 124.
                if (((x + 4 * 1) >= (x1) && (x - 4 * 1) <= (x1 + 0 + labelWidth[i]))) {
                    int y1 = labelY[i];
                    if ((y >= (y1)) && (y <= (y1 + 2 + labelHeight[i]))) {
                        return cellIds[i];
                    }
                }
            }

            // second pass with a larger tolerance around each cell
            if (wider) {
                for (int i = 0; i < cellCount; i++) {
                    int x1 = labelX[i];
                    // Loose pass: 12 px slack sideways and 4 px extra above and below. The same
                    // cell accepts x from 88 to 132. It runs only when the strict pass found
                    // nothing, so it never overrides an exact hit.
                    if (((x + 4 * 3) >= (x1) && (x - 4 * 3) <= (x1 + 0 + labelWidth[i]))) {
                        int y1 = labelY[i];
                        if ((y >= (y1 - 4)) && (y <= (y1 + 2 + labelHeight[i] + 4 * 1))) {
                            return cellIds[i];
                        }
                    }
                }
            }
        }
        return -1;
    }

    private String labelFor(int i) {
        return formatPriceAligned(i, true);
    }

    /**
     * Expires at most one timer per call: the lowest-numbered slot whose time is set and not after
     * now. Later expired slots wait for later calls. Slot 0 is never examined.
     */
    private void expireTimers(long now) {
        int i;
        for (i = 1; i < 26; i++) {
            if (keyTime[i] != 0L && keyTime[i] <= now)
                break;
        }

        if (i < 26) {
            hasLobScored[i] = true;
            keyTime[i] = 0L;
            // Keeps the activeTimers bitmask in step with keyTime. handleButtonPress hides the
            // buttons once the mask reaches 0.
            activeTimers &= ~(1 << i);
        }
    }

    /**
     * Only ids 14 to 20 are acted on; the other values of i do nothing. A negative indexOfPlayerId
     * result means there is no button for that id.
     */
    private void updateButtons() {
        for (int i = 0 - 1; i < 30 + 1; i++) {
            if (13 + 1 <= i && i <= 19 + 1) {
                int id = indexOfPlayerId(i);
                if (id >= 0) {

                    // Held flags are cleared while state is neither -10399 nor 0, or while
                    // gameStateProc is set. Otherwise a flag is set once either headBuf or
                    // codeBuffer holds text. Each change is redrawn under SyncLock.lock between
                    // beginUpdate and endUpdate.
                    if ((state != -10399 && state != 0) || gameStateProc == true) {
                        if (buttonHeld[id] == true) {
                            buttonHeld[id] = false;
                            synchronized (SyncLock.lock) {
                                graphics.beginUpdate();
                                setButtonPressed(i, false);
                                graphics.endUpdate();
                            }
                        }
                    } else if (buttonHeld[id] == false
                            && ((true && !(headBuf.toString().equals("")))
                            || !(codeBuffer.toString().equals("")))) {
                        buttonHeld[id] = true;
                        synchronized (SyncLock.lock) {
                            graphics.beginUpdate();
                            setButtonPressed(i, false);
                            graphics.endUpdate();
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing for an inactive cell. A pending action in buttonActions is run once and then
     * cleared to -1. The hover and ballPosition handling that follows runs for cell 0 only.
     */
    private void handleButtonPress(int id, int actionArgs, int index) {

        if (!activeCells[index])
            return;

        int step = 0;
        if (buttonActions[index] != -1) {

            setPendingMode(buttonActions[index], index, false);
            graphics.beginUpdate();
            updateMenuItem(buttonActions[index], false);
            graphics.endUpdate();
            applyPlayerState(buttonActions[index]);
            if (buttonActions[index] == 13) {
                openUrl("https://games.example/en/");
            }
            if (buttonActions[index] == 14) {
                // dirty2 is set whenever an action changes optionFlags or cursorX.
                dirty2 = true;
                // Actions 14, 15, 16 and 19 each toggle one bit: 0x20, 0x40, 0x80 and 0x400.
                optionFlags = (optionFlags & 0x20) != 0 ? (optionFlags & ~0x20)
                        : (optionFlags | 0x20);
            }
            if (buttonActions[index] == 15) {
                dirty2 = true;
                optionFlags = (optionFlags & 0x40) != 0 ? (optionFlags & ~0x40)
                        : (optionFlags | 0x40);
            }
            if (buttonActions[index] == 16) {
                dirty2 = true;
                optionFlags = (optionFlags & 0x80) != 0 ? (optionFlags & ~0x80)
                        : (optionFlags | 0x80);
            }
            if (buttonActions[index] == 19) {
                dirty2 = true;
                optionFlags = (optionFlags & 0x400) != 0 ? (optionFlags & ~0x400)
                        : (optionFlags | 0x400);
            }
            if (buttonActions[index] == 18) {
                dirty2 = true;
                // with the numeric keypad this cycles through three settings, otherwise it toggles
                optionFlags = hasNumericKeypad ? ((optionFlags & 0x200) != 0 ? (optionFlags & ~0x300)
                        : ((optionFlags & 0x100) != 0 ? (optionFlags & ~0x100)
                        : (optionFlags | 0x200)))
                        : ((optionFlags & 0x100) != 0 ? (optionFlags & ~0x100)
                        : (optionFlags | 0x100));
                // Action 18 leaves skill mode and action 20 enters it. isSkillMode records which
                // of the two was used last.
                isSkillMode = false;
            }
            if (buttonActions[index] == 20) {
                dirty2 = true;
                cursorX = cycleValue(cursorX);
                isSkillMode = true;
            }
            buttonActions[index] = -1;
            // buttonArgs holds the key tied to this cell. It is released unless belowRecord holds
            // for it.
            if (!belowRecord(buttonArgs[index])) {
                releaseKey(buttonArgs[index]);
            }
            if (activeTimers == 0) {
                buttonsVisible = false;
            }
        }

        if (index != 0)
            return;

        // A nonzero default step for the hovered item is sent once, then hover and cellCols are
        // reset to -1 so it is not sent again.
        if (hoverIndex != -1) {
            int defaultStep = getDefaultStep(hoverIndex);
            if (defaultStep != 0) {
                hoverIndex = -1;
                cellCols = -1;
                tapKey(defaultStep);
            }
        }

        // -1 means no position is pending.
        if (ballPosition == -1)
            return;
        if (gameStateProc == true) {
            switch (ballPosition) {
                default:
                    break;
                // Positions 7 to 15 map to menu items 0 to 8 while gameStateProc is set. Position
                // 9, for example, opens item 2.
                case 0 + 7:
                case 1 + 7:
                case 2 + 7:
                case 3 + 7:
                case 4 + 7:
                case 5 + 7:
                case 6 + 7:
                case 7 + 7:
                case 8 + 7:
                    handleMenuItem(ballPosition - 7);
                    break;
            }
        }

        graphics.beginUpdate();
        showMessageById(ballPosition, false);
        graphics.endUpdate();
        // Chooses the step sent to tapKey. Positions 0 and 1 set and clear needsRedraw. Unlisted
        // positions send 1. For positions 7 to 15 with gameStateProc set, the step stays 0 and
        // nothing is sent.
        switch (ballPosition) {
            default:
                step = 1;
                break;
            case 3:
                step = 4;
                break;
            case 5:
                step = 2;
                break;
            case 6:
                step = 3;
                break;
            case 4:
                step = 5;
                break;
            case 1:
                needsRedraw = false;
                step = 1;
                break;
            case 0:
                needsRedraw = true;
                step = 1;
                break;
            case 0 + 7:
            case 1 + 7:
            case 2 + 7:
            case 3 + 7:
            case 4 + 7:
            case 5 + 7:
            case 6 + 7:
            case 7 + 7:
            case 8 + 7:
                if (gameStateProc == true)
                    break;
                step = getOne();
                break;
        }

        // Cleared before tapKey so the same position is not handled twice.
        ballPosition = -1;
        if (step != 0)
            tapKey(step);
    }

    /**
     * With controlMode 1 the value goes to setParam. Otherwise the current state picks the field,
     * and states other than 0, 232, 160 and 181 discard it.
     */
    private void setStateValue(int value) {
        if (controlMode == 1)
            setParam(value);
        else
            switch (state) {
                default:
                    break;
                case 0:
                    currentKeyState = value;
                    break;
                case 232:
                    aimX = value;
                    break;
                case 160:
                    aimZ = value;
                    break;
                case 181:
                    aimY = value;
                    break;
            }
    }

    /**
     * Bevelled box. The top and left edges use color1, the bottom and right edges use color3, and
     * color2 fills the inside inset by 1 px. A width of 10 gives an 8 px wide fill.
     */
    private void drawFrame(int x, int y, int width, int height, int color1,
                           int color2, int color3) {
        drawLineSeries(x, y, width, 1, color1, 1);
        drawLineSeries(x, y, height, 0, color1, 1);
        drawLineSeries(x + 1, y + height - 1, width - 1, 1, color3, 1);
        drawLineSeries(x + width - 1, y + 1, height - 1, 0, color3, 1);
        drawBar(x + 1, y + 1, width - 2, height - 2, color2);
    }
}
