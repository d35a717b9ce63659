package jp.ralrerel.tennise;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataOutputStream;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static DrawContext screenGraphics;
    private boolean paused;
    private int shotType;
    FrameBitmap bufferImage;
    private int hitPower;
    private int pendingPointsA;
    private boolean cpuOpponent;
    private byte musicVolume;
    private int matchPoint;
    private int ballCount;
    private boolean isServing;
    private boolean autoPlay2;
    private int gamesLeft;
    private int firstServeWon;
    private boolean aiTrailing;
    private int ballHeight;
    private boolean hintShown;
    private int frameCounter;
    private int ballCount2;
    private int aiPower;
    private int bounceFrames;
    private boolean paused2;
    private int hoverIndex;
    private int elapsedTicks;
    private int gamesWon;
    private int ballFrame;
    private boolean gameOver2;
    private int shotAngle;
    private boolean bonusPending;
    private int gameThreshold;
    private int anchorY;
    private int roundsWon;
    private int cursorY;
    private int helpPage;
    private int aces;
    private boolean mirrored;
    private int elapsedTime;
    private int cursorColumn;
    private int ballPixelX;
    private int ballPixelY;
    private int ballTargetX;
    private boolean hasSave;
    private int difficulty;
    private int ballHeight2;
    private int courtScore0;
    private boolean isPortrait;
    private boolean dirtyFlag;
    private boolean hasReward;
    private int advantage;
    private int blockedMaskB;
    private int ballX2;
    private boolean isOver;
    private int experience;
    private int blockedMaskC;
    private int ballY2;
    private int lobsCount;
    private boolean hasSpin;
    private String label2;
    private int ballDirection;
    private boolean hasRotated;
    private int menuCursor;
    private int bestDistance;
    private int roundCounter;
    private int courtScore7;
    private boolean gameOverFlag;
    private long lastFrameTime;
    private int rallyLength;
    private int bannerHeight;
    private int ballPosition;
    private int lossCount;
    private int ballSpin;
    private String matchLabel;
    private int cellCount;
    private int courtSide;
    private String labelText;
    private int dataSlot;
    private String detailText;
    private boolean isNetPlay;
    private boolean isMatchOver;
    private int angle;
    private String message;
    private int aceCount2;
    private int altBound;
    private int fadeAlpha;
    private int altRange;
    private int hintX;
    private int activePlayer;
    private int frameCounter2;
    private int cursorIndex;
    private int bounceY0;
    private int firstServeMissed;
    private int leftStat;
    private int energyMax;
    private int courtX;
    private int bonusLevel;
    private boolean isTrainingMode;
    private int bgIndex;
    private int bonusCount;
    private int ballZ2;
    private int leftOffset;
    FrameBitmap bgImage;
    private int hitCount3;
    private int cpuSkill;
    private int timeLeft;
    private boolean dialogOpen2;
    private boolean facingLeft;
    private boolean finished2;
    private boolean unlocked;
    private boolean hasError;
    private boolean gameOver3;
    private boolean cpuSide;
    private int spriteX;
    private String menuTextTop;
    private int frameIndex;
    private boolean demoMode;
    private int accum;
    private int ballSpeed7;
    private int angle2;
    private boolean ballInPlay2;
    private boolean aiEnabled;
    private int spriteY;
    private int arcStep;
    private String footerText2;
    FrameBitmap ballImage2;
    private boolean continueAllowed;
    private int spriteWidth;
    private FrameBitmap backgroundImage;
    private boolean isImageLoaded;
    private int cpuTarget;
    private int spriteHeight;
    private volatile boolean stopRequested;
    private boolean soundOn;
    private boolean canAdvance;
    private int nextState2;
    private boolean isFast;
    private int ballSeed;
    private boolean ballLive;
    FrameBitmap backgroundImage2;
    private boolean hintShown2;
    private int aiHitTarget;
    private boolean bonusEligible;
    private int fadeLevel;
    private int courtBounce;
    FrameBitmap courtImage;
    private int aiReach;
    private int ballAngle2;
    private boolean isAiming;
    FrameBitmap titleSprite;
    private DrawContext graphics2;
    private boolean dirty5;
    private int aiDelay3;
    private FrameBitmap backBuffer;
    public int optionFlags;
    private boolean hasSetup;
    private int chainLength;
    private int ballVelX;
    private TennisE tennisGame;
    public int displayFlags;
    private boolean hasHint;
    private int ballTimer2;
    private boolean isHeavyRain;
    private int rankingPoints;
    private int tallyCount;
    FrameBitmap bitmapCache;
    private int aiMode;
    private int ballSpeedBase;
    private int hitCountTotal;
    private int extraCount;
    private int boardOffset;
    private int gameTimer;
    private int errorCode;
    private int cpuPosition;
    private int backgroundWidth;
    private boolean optionFlag;
    private int ballTargetIndex;
    private int ballTarget;
    private int state = -10341;
    private int[] highScores;
    private int[] extraSaveData;
    private int[] titlesWon;
    private int[] runnerUps;
    private boolean[] cellFlags;
    private boolean[] approachFlags;
    private int[] playerSides;
    private int[] playerSpriteX;
    private int[] playerSpriteY;
    private int[] playerSpriteW;
    private int[] playerSpriteH;
    private int[] extraValues;
    private int[] matchesPlayed;
    private int[] matchesWon;
    private int[] setsWon;
    private int[] setsLost;
    private int[] gamesWonTotal;
    private int[] gamesLostTotal;
    private int[] acesTotal;
    private int[] faultsTotal;
    private int[] winnersTotal;
    private int[] errorsTotal;
    private int[] pointsWonTotal;
    private int[] pointsLostTotal;
    private int[] playerX;
    private int[] playerY;
    private final String[] labels3;
    private final String[] buttonLabels;
    private boolean[] unlockedFlags;
    private int[] bestScoresCopy;
    private int[][] courtGridCopy;
    private StringBuffer headBuf;
    private StringBuffer codeBuffer;
    private boolean[] activeCellsCopy;
    private int[] buttonActions;
    private int[] buttonArgs;
    private int[] labelX;
    private int[] labelY;
    private int[] labelWidth;
    private int[] labelHeight;
    private int[] cellIds;
    private String[] labelText2;

    // Shows the modal dialog over a snapshot of the back buffer and waits for the player's answer.
    private boolean runConfirmDialog() {
        if (TennisE.overlayEnabled) {
            tennisGame.setOverlayVisible(true);
        }
        paused2 = true;
        gameOver3 = true;
        stopRequested = false;
        updateButtons();
        // Keeps the current status texts so they can be put back when the dialog closes.
        menuTextTop = new String(headBuf);
        footerText2 = new String(codeBuffer);
        if (gameOverFlag) {
            setStatus(1, "OK");
        } else {
            setStatus(1, "");
        }
        setStatus(2, "");
        applyPendingActions();
        // Copies the back buffer before the dialog is drawn, so the screen under it can be
        // restored afterwards.
        FrameBitmap snapshot = backgroundImage = FrameBitmap.create(getWidth(), getHeight());
        new DrawContext(snapshot).drawImage(backBuffer, 0, 0);
        applyPendingActions();
        screenGraphics.setLayer(12);
        drawQuitDialog();
        // Waits until every input is released, so the press that opened the dialog is not read as
        // the answer.
        while (getInputFlags() != 0) {
            sleepQuietly(15L);
        }
        if (gameOverFlag) {
            // In this mode the dialog closes on input 0x40, on a stop request, or when isOver is
            // set. While it stays open, input 0x80000 flips bit 0 of displayFlags and refreshes
            // the third label.
            while (!stopRequested && !isOver && (getInputFlags() & 0x40) == 0) {
                if ((getInputFlags() & 0x80000) != 0) {
                    displayFlags ^= 1;
                    labelText2[2] = getTerminalSetting();
                    drawQuitDialog();
                    while (getInputFlags() != 0) {
                        sleepQuietly(15L);
                    }
                }
            }
            // Waits for 0x40 to be released so it does not carry into the next screen.
            while ((getInputFlags() & 0x40) != 0) {
                sleepQuietly(15L);
            }
        } else {
            // Otherwise 0x10 or 0x20 toggles the selection held in gameOver3, which starts true,
            // and input 2 confirms it.
            while ((getInputFlags() & 2) == 0) {
                if ((getInputFlags() & 0x10) == 0 && (getInputFlags() & 0x20) == 0) {
                    sleepQuietly(15L);
                    continue;
                }
                gameOver3 ^= true;
                drawQuitDialog();
                while (getInputFlags() != 0) {
                    sleepQuietly(15L);
                }
            }
        }
        resetBallState();
        clearFlags();
        nextState2 = 3;
        // The saved screen and texts are restored only when no stop was requested.
        if (!stopRequested) {
            new DrawContext(backBuffer).drawImage(backgroundImage, 0, 0);
            screenGraphics.resetLayer(3);
            setStatus(1, menuTextTop);
            setStatus(2, footerText2);
            applyPendingActions();
        }
        paused2 = false;
        saveConfig();
        // This mode always returns false, and goes back to the menu when a stop was requested.
        if (gameOverFlag) {
            tennisGame.setOverlayVisible(false);
            saveConfig();
            if (stopRequested) {
                exitToMenu();
            }
            return false;
        }
        // The overlay stays visible only when the answer is true.
        if (!gameOver3) {
            tennisGame.setOverlayVisible(false);
        }
        saveConfig();
        return gameOver3;
    }

    private void drawOpponentProfile() {
        roundCounter = 0;
        rallyLength = 0;
        int level = frameCounter2;
        // The level is capped at 21.
        if (level >= 21) {
            level = 21;
        }
        setMatchLabel(level);
        loadShotParams(level);
        // State 130 shows the arrows whenever energyMax is at least 1. Other states show them only
        // when hitCountTotal is 0 and no hint is set.
        if (state == 130) {
            drawDialog("OPPONENT PROFILE", 0, 0, 240, 240);
            if (energyMax >= 1) {
                resetGame();
                drawArrow(25, 40, Color.rgb(255, 0, 0), 0);
                drawArrow(215, 40, Color.rgb(255, 0, 0), 1);
            }
        } else {
            drawDialog("OPPONENT PROFILE", 0, 0, 240, 240);
            if (hitCountTotal == 0 && energyMax >= 1 && !hasHint) {
                resetGame();
                drawArrow(25, 40, Color.rgb(255, 0, 0), 0);
                drawArrow(215, 40, Color.rgb(255, 0, 0), 1);
            }
        }
        drawLineCentered(matchLabel, 34, Color.rgb(0, 0, 0));
        if (this.aiDelay3 == 0) {
            drawLineCentered("Prize " + formatPrizeMoney(fadeAlpha), 48, Color.rgb(0, 0, 0));
        }
        if (this.aiDelay3 != 1) {
            drawTile(level, 24, 65);
            String name = labelText;
            drawCenteredTextAt(name, (48 - graphics2.stringWidth(name)) / 2 + 24, 120, Color.rgb(0, 0, 255));
        }
        int page = this.aiDelay3;
        boolean showFourth;
        int menuX;
        // aiDelay3 picks the page. 0 shows the prize and the stats at x 100. 1 hides the tile and
        // name and shows the stats with the fourth column at x 10. 2 shows the message panel. Any
        // other value stops after the tile and name.
        if (page != 0) {
            if (page != 1) {
                if (page != 2) {
                    return;
                }
                int lineCount = countChar(message, '\n');
                graphics2.drawImage(backgroundImage2, 80, 77);
                // A message with exactly one line break is placed at y 84, otherwise at 93.
                drawCenteredTextAt(message, 104, lineCount == 1 ? 84 : 93, Color.rgb(0, 0, 0));
                drawColoredText(detailText, 100, 132, Color.rgb(0, 0, 0), 120);
                return;
            }
            showFourth = true;
            menuX = 10;
        } else {
            showFourth = false;
            menuX = 100;
        }
        drawStatsMenu(menuX, 74, false, true, true, showFourth, 0);
    }

    // Picks the opponent's animation frame from the current state and timers.
    private void drawOpponent() {
        int currentState = this.state;
        int frame = 0;
        if (currentState != 220) {
            int idleFrame = 2;
            if (currentState != 221) {
                int timer = hitPower;
                // hitPower counts down on every call. While it is positive and no dialog is open,
                // frame 3 shows until fewer than 6 ticks remain, then frame 4.
                int remaining = hitPower = timer - 1;
                int lateFrame = 4;
                if (timer > 0 && !dialogOpen2) {
                    drawSpriteFrame(30, 64, (remaining >= 6 ? 3 : lateFrame) * 31, 0);
                } else {
                    int srcX;
                    lowerFrame: {
                        // matchPoint and cursorY are decremented on every test, so they keep
                        // falling below zero once used up.
                        if (matchPoint-- > 0) {
                            int mode = this.aiMode;
                            if (mode != 0) {
                                if (mode == 1) {
                                    if (isAiming) {
                                        if (this.cpuPosition == 0) {
                                            drawSpriteFrame(37, 41, 152, 146);
                                            return;
                                        }
                                        drawSpriteFrame(37, 40, 152, 105);
                                        return;
                                    }
                                    int position = this.cpuPosition;
                                    srcX = 190;
                                    if (position == 0) {
                                        drawSpriteFrame(37, 41, srcX, 146);
                                        return;
                                    }
                                    break lowerFrame;
                                }
                                if (mode != 2) {
                                    return;
                                }
                            }
                            if (this.cpuPosition == 0) {
                                drawSpriteFrame(37, 55, 38, 188);
                                return;
                            }
                            drawSpriteFrame(37, 55, 0, 188);
                            return;
                        }
                        if (cursorY-- <= 0) {
                            int blinkLeft = bounceFrames;
                            if (blinkLeft > 0) {
                                int counter = frameCounter;
                                int quarter = counter / 4;
                                int quarterAgain = counter / 4;
                                // Takes the absolute value of frameCounter / 4, mod 2, so the
                                // frame toggles every 4 ticks; for example, 9 gives 0 and 13 gives
                                // 1.
                                frame = (quarter <= 0 ? -quarterAgain : quarterAgain) % 2;
                                bounceFrames = blinkLeft - 1;
                            }
                            if (ballY2 >= 10000 || !this.aiEnabled || bounceFrames != 0) {
                                int side = this.errorCode;
                                // errorCode 50 selects the middle row. Below 50 the sprite comes
                                // from row 146 (41 pixels high); above it, from row 105 (40 pixels
                                // high).
                                if (side == 50) {
                                    int counter = frameCounter;
                                    int quarter = counter / 4;
                                    int quarterAgain = counter / 4;
                                    drawSpriteFrame(30, 39, (quarter <= 0 ? -quarterAgain : quarterAgain) % 2 * 31, 65);
                                    return;
                                }
                                int frameX = frame * 38;
                                if (side < 50) {
                                    drawSpriteFrame(37, 41, frameX, 146);
                                    return;
                                }
                                drawSpriteFrame(37, 40, frameX, 105);
                                return;
                            }
                            int side = this.errorCode;
                            srcX = 76;
                            if (side < 50) {
                                drawSpriteFrame(37, 41, srcX, 146);
                                return;
                            }
                        } else {
                            int position = this.cpuPosition;
                            srcX = 114;
                            if (position == 0) {
                                int mode = this.aiMode;
                                if (mode != 4) {
                                    if (mode != 5) {
                                        return;
                                    }
                                    drawSpriteFrame(37, 41, 152, 146);
                                    return;
                                }
                                drawSpriteFrame(37, 41, srcX, 146);
                                return;
                            }
                            if (position != 100) {
                                return;
                            }
                            int mode = this.aiMode;
                            if (mode != 4) {
                                if (mode != 5) {
                                    return;
                                }
                                drawSpriteFrame(37, 40, 152, 105);
                                return;
                            }
                        }
                    }
                    // Reached through the labeled break with srcX already chosen, drawing from row
                    // 105.
                    drawSpriteFrame(37, 40, srcX, 105);
                }
            } else {
                // State 221 shows frame 1 until frameCounter reaches 10, then frame 2. Frames are
                // 31 pixels apart in the sheet.
                drawSpriteFrame(30, 64, (frameCounter < 10 ? 1 : idleFrame) * 31, 0);
            }
        } else {
            drawSpriteFrame(30, 64, 0, 0);
        }
    }

    // Moves a button to another position for the current layout; changed[0] is set when it moved.
    private int remapButtonPosition(int buttonId, int position, int limit, boolean[] changed) {
        // In portrait with no spin or rotation and option 0x400 clear, this block alone decides
        // the position and the later rules are skipped. changed[0] is set even when option 0x80 is
        // clear and the position comes back unmodified.
        if (isPortrait && !hasSpin && !hasRotated && (optionFlags & 0x400) == 0 && isAvailable()) {
            switch (buttonId) {
                case 5:
                case 6:
                    changed[0] = true;
                    return (optionFlags & 0x80) != 0 ? position - 140 : position;
                case 7:
                case 8:
                case 9:
                case 10:
                    changed[0] = true;
                    return (optionFlags & 0x80) != 0 ? position + 98 : position;
                default:
                    switch (buttonId) {
                        case 16:
                        case 17:
                        case 19:
                        case 20:
                            changed[0] = true;
                            return (optionFlags & 0x80) != 0 ? position + 102 : position;
                        default:
                            return position;
                    }
            }
        }
        int offset = this.boardOffset;
        int result = 8;
        // Applies only when boardOffset is positive and limit does not exceed it. Buttons 21 to 30
        // move by 64, and the listed buttons take fixed positions.
        if (offset > 0 && limit <= offset && (optionFlags & 0x20) == 0 && !hasRotated) {
            if (buttonId != 5 && buttonId != 6) {
                if (buttonId != 13) {
                    if (buttonId != 14 && buttonId != 18) {
                        if (buttonId != 20) {
                            if (7 <= buttonId && buttonId <= 10) {
                                position = offsetPosition(buttonId, position);
                            } else if (21 <= buttonId && buttonId <= 30) {
                                position += 64;
                            }
                        } else {
                            position = 132;
                        }
                    } else {
                        position = 186;
                    }
                } else {
                    position = 8;
                }
            } else {
                position = 4;
            }
            changed[0] = true;
        }
        // Runs after the board offset rule and overrides it for buttons 5 and 6.
        if (!isNetPlay && hasSpin && (optionFlags & 0x40) != 0) {
            if (buttonId == 5) {
                changed[0] = true;
                return 186;
            }
            if (buttonId == 6) {
                changed[0] = true;
                return result;
            }
        }
        result = position;
        return result;
    }

    private String formatPrice(int amount) {
        return formatPriceCentered(amount, false);
    }

    /**
     * Writes save record "1" as a fixed sequence of fields. The layout comes only from the order
     * and types of the writes below, so any reader must consume exactly this order, and adding,
     * removing or reordering a write shifts every later field.
     */
    private void saveGame() {
        DataOutputStream stream = null;
        try {
            stream = RecordIO.openOutput("1", 0);
            // Four header bytes come before the data.
            stream.writeByte(10);
            stream.writeByte(1);
            stream.writeByte(7);
            stream.writeByte(1);
            stream.writeInt(aceCount2);
            // The arrays must be at least this long: 10 high scores, 15 best scores, 9 grid rows
            // of two values, 2 entries per stat array and 22 unlock flags. A shorter array throws,
            // and the record is abandoned.
            for (int n = 0; n < 10; n++) {
                stream.writeInt(highScores[n]);
            }
            for (int n = 0; n < 15; n++) {
                stream.writeInt(bestScoresCopy[n]);
            }
            for (int n = 0; n < 9; n++) {
                stream.writeInt(courtGridCopy[n][0]);
                stream.writeInt(courtGridCopy[n][1]);
            }
            for (int n = 0; n < 2; n++) {
                stream.writeInt(matchesPlayed[n]);
                stream.writeInt(matchesWon[n]);
                stream.writeInt(setsWon[n]);
                stream.writeInt(setsLost[n]);
                stream.writeInt(gamesWonTotal[n]);
                stream.writeInt(gamesLostTotal[n]);
                stream.writeInt(acesTotal[n]);
                stream.writeInt(faultsTotal[n]);
                stream.writeInt(winnersTotal[n]);
                stream.writeInt(errorsTotal[n]);
                stream.writeInt(pointsWonTotal[n]);
                stream.writeInt(pointsLostTotal[n]);
                stream.writeInt(titlesWon[n]);
                stream.writeInt(runnerUps[n]);
            }
            for (int n = 0; n < 22; n++) {
                stream.writeBoolean(unlockedFlags[n]);
            }
            // The same value fills several slots; the number of slots still matters to the layout.
            stream.writeInt(courtX);
            stream.writeInt(courtX);
            stream.writeInt(courtX);
            stream.writeInt(courtX);
            stream.writeBoolean(isTrainingMode);
            stream.writeBoolean(isTrainingMode);
            stream.writeBoolean(hasSave);
            stream.writeBoolean(mirrored);
            stream.writeInt(bestDistance);
            stream.writeInt(ballSpeedBase);
            stream.writeInt(rankingPoints);
            stream.writeInt(ballTimer2);
            stream.writeInt(tallyCount);
            stream.writeInt(hitCountTotal);
            stream.writeInt(hintX);
            stream.writeInt(firstServeWon);
            stream.writeInt(pendingPointsA);
            stream.writeInt(ballCount);
            stream.writeInt(gamesLeft);
            stream.writeInt(gamesWon);
            stream.writeInt(aces);
            stream.writeInt(ballTargetX);
            stream.writeInt(advantage);
            stream.writeInt(lobsCount);
            stream.writeInt(experience);
            stream.writeInt(ballDirection);
            stream.writeInt(extraCount);
            stream.writeInt(frameCounter2);
            stream.writeInt(bounceY0);
            stream.writeInt(energyMax);
            stream.writeInt(courtSide);
            stream.writeInt(dataSlot);
            stream.writeInt(angle);
            stream.writeInt(altBound);
            stream.writeInt(altRange);
            stream.writeInt(activePlayer);
            stream.writeInt(cursorIndex);
            stream.writeInt(firstServeMissed);
            stream.writeInt(leftStat);
            stream.writeInt(bonusLevel);
            stream.writeInt(bgIndex);
            stream.writeInt(ballZ2);
            stream.writeInt(hitCount3);
            stream.writeInt(this.timeLeft);
            stream.writeLong(lastFrameTime);
            stream.writeInt(bannerHeight);
            stream.writeInt(lossCount);
            stream.writeInt(courtX);
            stream.writeInt(courtX);
            stream.writeInt(gameTimer);
            stream.writeBoolean(isServing);
            stream.writeBoolean(cpuOpponent);
            stream.writeBoolean(optionFlag);
            stream.writeBoolean(isHeavyRain);
            stream.writeBoolean(hasHint);
            stream.writeBoolean(facingLeft);
            stream.writeBoolean(unlocked);
            stream.writeBoolean(cpuSide);
            stream.writeBoolean(demoMode);
            stream.writeBoolean(continueAllowed);
            stream.writeBoolean(isImageLoaded);
            stream.writeBoolean(canAdvance);
            stream.writeBoolean(isFast);
            stream.writeBoolean(hintShown2);
            stream.writeBoolean(bonusEligible);
            stream.writeBoolean(isTrainingMode);
            stream.writeBoolean(isTrainingMode);
            stream.writeBoolean(isTrainingMode);
            stream.writeBoolean(isTrainingMode);
            stream.writeBoolean(isMatchOver);
            stream.writeBoolean(hasSetup);
            stream.writeBoolean(autoPlay2);
            stream.writeBoolean(hintShown);
            stream.writeByte(musicVolume);
            stream.writeInt(extraSaveData[0]);
            stream.close();
            RecordIO.finishOutput();
        } catch (Exception e) {
            try {
                stream.close();
                RecordIO.finishOutput();
            } catch (Exception ignored) {}
        }
    }

    private void handleTouchMove(int x, int y, int pointer) {
        // Moves are ignored for pointers that are not marked active.
        if (!activeCellsCopy[pointer]) {
            return;
        }
        // When applyMove takes the move, button tracking is skipped.
        if (!applyMove(x, y, pointer)) {
            int button = findTouchedButton(x, y, pointer);
            if (button != -1) {
                int current = buttonActions[pointer];
                // Sliding onto a different button releases the old one, including its linked key,
                // before pressing the new one.
                if (button != current) {
                    if (current != -1) {
                        screenGraphics.lockRegion();
                        updateMenuItem(buttonActions[pointer], false);
                        screenGraphics.unlockRegion();
                        releaseLinkedKey(buttonActions[pointer]);
                        releaseKey(buttonArgs[pointer]);
                    }
                    handleTouchDown(x, y, pointer);
                }
            } else if (buttonActions[pointer] != -1) {
                screenGraphics.lockRegion();
                updateMenuItem(buttonActions[pointer], false);
                screenGraphics.unlockRegion();
                releaseLinkedKey(buttonActions[pointer]);
                releaseKey(buttonArgs[pointer]);
                buttonActions[pointer] = -1;
            }
        }
        // Only the first pointer drives cell hover and hit regions.
        if (pointer != 0) {
            return;
        }
        int cell = findCellAt(x, y);
        if (cell != -1) {
            if (cell != hoverIndex) {
                handleTouchDown(x, y, 0);
            }
        } else if (hoverIndex != -1) {
            dirtyFlag = true;
            hoverIndex = -1;
        }
        int region = findHitRegion(x, y, true);
        if (region != -1) {
            int previous = ballPosition;
            if (region != previous) {
                if (previous != -1) {
                    screenGraphics.lockRegion();
                    showMessageById(ballPosition, false);
                    screenGraphics.unlockRegion();
                }
                handleTouchDown(x, y, 0);
            }
        } else if (ballPosition != -1) {
            screenGraphics.lockRegion();
            showMessageById(ballPosition, false);
            screenGraphics.unlockRegion();
            ballPosition = -1;
        }
    }

    private int mapItemIndex(int index) {
        // Only state 124 remaps: 20 becomes 18, 21 becomes 19, 22 becomes 9 and 23 becomes 11.
        // Every other index passes through.
        if (state == 124) {
            switch (index) {
                case 20:
                    index = 18;
                    break;
                case 21:
                    index = 19;
                    break;
                case 22:
                    index = 9;
                    break;
                case 23:
                    index = 11;
                    break;
                default:
                    break;
            }
        }
        return index;
    }

    private int computeOpponentX(boolean nearSide) {
        // Example: not aiming, with arcStep 999 and cpuSkill 1999, gives base 0. errorCode 0 then
        // returns 330; any other value returns 0 / 2 + 120 = 120.
        int base = (isAiming ? -120 : 0) - (999 - arcStep) / 11;
        int result;
        if (nearSide) {
            result = base - (1999 - cpuSkill) / 100;
            if (errorCode == 0) {
                result += 330;
                return result;
            }
        } else {
            result = base - (1999 - leftOffset) / 100;
            if (errorCode == 100) {
                result += 330;
                return result;
            }
        }
        return result / 2 + 120;
    }

    private void drawTitleScreen() {
        graphics2.drawImage(titleSprite, 0, 0);
        drawOptionList(labels3, 10, 140, 120, difficulty);
        drawLineCentered("(C)Example Studio", 226, Color.rgb(255, 255, 255));
    }

    private void drawOpponentRanking(int y) {
        drawCenteredTextAt("World Ranking : " + aiPower, 60, y, Color.rgb(0, 0, 0));
        drawCenteredTextAt("Prize Money   : " + formatPrice(bonusCount), 60, y + 14, Color.rgb(0, 0, 0));
    }

    private void drawSpriteFrame(int width, int height, int srcX, int srcY) {
        DrawContext graphics = this.graphics2;
        FrameBitmap sheet = this.bitmapCache;
        // Positions are kept in hundredths of a pixel. The sprite is centered on x, and its bottom
        // edge sits 28 pixels below the y value; for example, ballPixelX 12000 with width 37 gives
        // left edge 102.
        int left = ballPixelX / 100;
        int halfWidth = width / 2;
        graphics.drawRegion(sheet, left - halfWidth, ballHeight2 / 100 + 28 - height, srcX, srcY, width, height);
        // Records the drawn rectangle in the sprite fields.
        this.spriteWidth = width;
        this.spriteHeight = height;
        spriteX = ballPixelX / 100 - halfWidth;
        spriteY = ballHeight2 / 100 + 28 - height;
    }

    private int offsetPosition(int buttonId, int position) {
        int offset = lookupOffset(buttonId);
        // A lookupOffset of -3 mirrors the position as 190 - position, -2 and -1 add 136, and any
        // other value is added as it is; for example, an offset of 20 turns 50 into 70.
        return offset != -3 ? offset != -2 && offset != -1 ? position + lookupOffset(buttonId) : position + 136 : 190 - position;
    }

    private String formatPrizeMoney(int amount) {
        return formatPriceAligned(amount, false);
    }

    private void dispatchKey(int x, int y) {
        // onKeyInput runs only when handleKey does not consume the input.
        if (handleKey(x, y)) {
            return;
        }
        onKeyInput(x, y);
    }

    private void releaseLinkedKey(int action) {
        // Actions 31 and 33 also hold key 4, and 32 and 34 hold key 5, so those keys are released
        // along with them.
        switch (action) {
            case 31:
            case 33:
                releaseKey(4);
                break;
            case 32:
            case 34:
                releaseKey(5);
                break;
            default:
                break;
        }
    }

    private String localize(int id, String text) {
        // The id is ignored and the text is returned unchanged.
        return text;
    }

    private int computePlayerX(boolean nearSide, int index) {
        // Same shape as computeOpponentX, with 370 and 250. A side value of 0 on the near side, or
        // 100 on the far side, returns the unhalved value.
        int base = (approachFlags[index] ? -50 - ballTargetIndex / 35 : 0) - ballSeed;
        int result;
        if (nearSide) {
            result = base - fadeLevel;
            if (playerSides[index] == 0) {
                result += 370;
                return result;
            }
        } else {
            result = base - aiHitTarget;
            if (playerSides[index] == 100) {
                result += 370;
                return result;
            }
        }
        return result / 2 + 250;
    }

    private void drawPendingReward() {
        if (hasReward) {
            Log.i("MyTrace", "drawGetReward!");
            // The flag is cleared first, so each reward is drawn once.
            hasReward = false;
            dirtyFlag = true;
            screenGraphics.lockScreen();
            screenGraphics.setLayer(12);
            drawCenteredText(label2);
            screenGraphics.unlockScreen();
            // Waits for input release in every state except -4.
            if (state != -4) {
                waitForInputRelease();
            }
        }
    }

    private void drawPlayerRanking(int y) {
        drawCenteredTextAt("World Ranking : " + ballTimer2, 70, y, Color.rgb(0, 0, 0));
        drawCenteredTextAt("Prize Money   : " + formatPrizeMoney(hintX), 70, y + 14, Color.rgb(0, 0, 0));
    }

    // Draws a player's sprite (mirrored when needed) and, near the net, its lower part again from the overlay image.
    private void drawPlayerSprite(int width, int height, int srcX, int srcY, int index) {
        // Mirroring reflects the source inside a 230-pixel-wide sheet; srcX 0 with width 37 reads
        // from 193.
        int sourceX = gameOver2 ? 230 - srcX - width : srcX;
        DrawContext graphics = this.graphics2;
        FrameBitmap sheet = this.ballImage2;
        // Screen x is shifted left by backgroundWidth - 16.
        int baseX = 16 - backgroundWidth + playerX[index];
        int halfWidth = width / 2;
        graphics.drawRegion(sheet, baseX - halfWidth, playerY[index] + 28 - height, sourceX, srcY, width, height);
        playerSpriteW[index] = width;
        playerSpriteH[index] = height;
        int[] spriteXs = playerSpriteX;
        int[] xs = playerX;
        spriteXs[index] = xs[index] - halfWidth;
        int[] spriteYs = playerSpriteY;
        int[] ys = playerY;
        spriteYs[index] = ys[index] + 28 - height;
        // Below y 81, a 15-pixel strip of bgImage is drawn again at screen y 101 over the sprite,
        // with the same shift.
        if (ys[index] > 81) {
            int overlayX = xs[index] - halfWidth;
            this.graphics2.drawRegion(bgImage, 16 - backgroundWidth + overlayX, 101, overlayX, 0, width, 15);
        }
    }

    // Returns the id of the label whose rectangle, widened by 12 pixels, contains the point.
    private int findLabelAt(int x, int y) {
        // The first matching entry in index order wins. cellCount must not exceed the length of
        // any label array.
        for (int n = 0; n < cellCount; n++) {
            int left = labelX[n];
            if (left - 12 <= x && x <= left + labelWidth[n] + 12) {
                int top = labelY[n];
                if (top - 12 <= y && y <= top + labelHeight[n] + 12) {
                    return cellIds[n];
                }
            }
        }
        return -1;
    }
}
