package jp.ralrerel.tennise;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A surface view that receives surface callbacks and runs as a Runnable, drawing everything on a
 * 240×240 logical screen.
 */
class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static GameGraphics screenGraphics;
    private int netFirstScore;
    private int panelOffsetY;
    private int matchShotResult;
    private int ballX;
    private boolean soundEnabled;
    private boolean layoutChanged;
    private int netSecondScore;
    private int matchPlayerPoints;
    private boolean scoreSaved;
    private int netThirdScore;
    private int matchOpponentPoints;
    private int ballY;
    private int matchPlayerPointsTotal;
    private boolean listScrolling;
    private int netRankingStatus;
    private int matchOpponentPointsTotal;
    private int tourGamesToWin;
    private boolean alternateLayout;
    private int matchPlayerGames;
    private int tourPlayerPoints;
    private int matchOpponentGames;
    private int tourOpponentPoints;
    private boolean clampPointerX;
    private boolean dialogShown;
    private boolean pointerHeld;
    private int matchMomentum;
    private int ballHeight;
    private int tourPlayerGames;
    private int ballSpeedX;
    private boolean menuShown;
    private int tourOpponentGames;
    private int tourShotResult;
    private int selectedButton;
    private int matchBonus;
    private int tourMomentum;
    private int buttonScroll;
    private int matchScore;
    private int tourBonus;
    private int tourScore;
    private int ballSpeedY;
    private int tourStamina;
    private int ballSpeedZ;
    private int playerX;
    private int playerY;
    private int buttonCount;
    private byte courtSurface;
    private int tourStaminaMax;
    private int buttonsState;
    private int opponentX;
    private int opponentY;
    private int bounceCount;
    private int serveSpeed;
    private int serveAngle;
    private int courtType;
    private int difficulty;
    private int opponentIndex;
    private boolean buttonsModal;
    private int characterIndex;
    private int menuIndex;
    private int menuTop;
    private int scrollOffset;
    private int tourRallyCount;
    private int finalScore;
    private int horizontalButtonState;
    private int animationFrame;
    private int animationTimer;
    private int messageTimer;
    private int fadeLevel;
    private int waitTicks;
    private boolean hasHorizontalButton;
    private int stageNumber;
    private int frameCount;
    private boolean tourTiebreak;
    private boolean pointerActive;
    private boolean tourPlayerServing;
    private boolean matchTiebreak;
    private boolean tourServeParity;
    private boolean playerServing;
    private boolean tourSecondServe;
    private boolean matchServeParity;
    private int lastKeyCode;
    private boolean tourPointWon;
    private int keyRepeat;
    private int tickCount;
    GameImage overlayImage;
    private boolean matchSecondServe;
    private int soundVolume;
    private int replayFrame;
    private int replayLength;
    private boolean vibrationEnabled;
    private boolean ballVisible;
    private int selectedItem;
    private int pageIndex;
    private boolean matchPointWon;
    private int trainingLevel;
    private int practiceTimer;
    private boolean swingActive;
    private boolean serveReady;
    private boolean newRecord;
    private int inputDelay;
    private boolean beatTopScore;
    GameImage backgroundImage;
    private GameGraphics graphics;
    private boolean running;
    private boolean surfaceReady;
    private int matchRallyCount;
    private int cursorRow;
    private int localRank;
    private int cursorColumn;
    private TennisE activity;
    private boolean padMirrored;
    private int swingTimer;
    private boolean inputShown;
    private int netRank;
    private int swingPower;
    private boolean replayActive;
    private int matchGamesToWin;
    private boolean belowRanking;
    private int netRecordCount;
    private int panelOffsetX;
    private boolean matchEndsChanged;
    private int hitCount;
    private boolean demoMode;
    private int gameState = -10341;
    private int[] highScores = new int[10];
    private int[] matchStamina;
    private int[] playerStats;
    private int[] opponentStats;
    private int[] itemCounts;
    private int[] keyStates;
    private int[] matchStaminaMax;
    private int[] recordTimes;
    final String[][] messageTable;
    final int[][] opponentParams;
    final int[][] courtParams;
    private int[] levelTable;
    private boolean[] pointerDragging;
    private boolean[] pointerMoved;
    private boolean[] pointerPressed;
    private int[] pointerTarget;
    private int[] pointerX;
    private int[] pointerY;
    private StringBuffer[] textSlots;
    private int[] buttonX;
    private int[] buttonY;
    private int[] buttonWidth;
    private int[] buttonHeight;
    private int[] buttonDirection;
    private int[] buttonTextHeight;
    private String[] buttonLabel;
    private String[] buttonSubLabel;

    // Scrambles the user code by substituting characters one pair at a time.
    private String encodeUserCode() {
        String code = TennisE.userCode;
        // No replacement target is also a later source character, so the chained steps never act
        // on each other's output. A null user code is replaced by a fixed default first.
        return replaceText(replaceText(replaceText(replaceText(replaceText(replaceText(replaceText(replaceText(
                replaceText(replaceText(replaceText(replaceText(replaceText(replaceText(replaceText(replaceText(
                code == null ? "62bw245v46" : code, "1", "4"), "3", "0"), "5", "2"), "7", "8"), "9", "6"),
                "a", "z"), "c", "u"), "e", "f"), "g", "k"), "j", "b"), "l", "d"), "o", "r"),
                "q", "h"), "t", "i"), "v", "m"), "w", "n");
    }

    private void scoreTourPoint() {
        gameState = 211;
        int result = tourShotResult;
        // Result 1 only marks a second serve and result 8 returns untouched. Neither counts as a
        // point. Unlisted values are scored but do not flip the serve parity.
        switch (result) {
            case 1:
                tourSecondServe = true;
                return;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
                tourServeParity ^= true;
                tourSecondServe = false;
                break;
            case 8:
                return;
            default:
                break;
        }
        int pointsToWin = 7;
        if (tourPointWon) {
            if (result == 2) {
                tourScore -= 3;
            } else if (result == 3) {
                tourScore += 2;
            } else if (result == 6) {
                // The points check runs before the increment below, so the larger bonus applies
                // while the player has fewer than 4 points in this game.
                tourScore += tourPlayerPoints < 4 ? 4 : 2;
                tourBonus++;
            } else if (result == 7) {
                tourScore += tourPlayerPoints < 4 ? 6 : 2;
                tourBonus++;
            }
            tourPlayerPoints++;
            // Momentum is capped at 2 and floored at 0 below. It rises after a rally longer than
            // 20, after result 7, or after result 6 when rollRandom(2) returns 0.
            if (tourRallyCount > 20 || result == 6 && rollRandom(2) == 0 || tourShotResult == 7) {
                if (tourMomentum < 2) {
                    tourMomentum++;
                }
            }
        } else {
            if (result == 3) {
                tourScore -= 2;
            } else if (result == 6) {
                tourScore -= 4;
            } else if (result == 7) {
                tourScore -= 6;
            }
            if (tourMomentum > 0) {
                tourMomentum--;
            }
            tourOpponentPoints++;
        }
        tourBonus += 3;
        tourStamina += 4;
        // Stamina regains 4 per point but never exceeds tourStaminaMax.
        if (tourStamina > tourStaminaMax) {
            tourStamina = tourStaminaMax;
        }
        if (tourTiebreak) {
            // The parity flips on every scored point, so in a tiebreak the serve changes every
            // other point.
            if (!tourServeParity) {
                tourPlayerServing ^= true;
            }
        } else {
            pointsToWin = 4;
        }
        int playerPoints = tourPlayerPoints;
        int opponentPoints = tourOpponentPoints;
        int pointDiff = playerPoints - opponentPoints;
        // A game needs a two-point lead and at least pointsToWin points, which is 7 in a tiebreak
        // and 4 otherwise. So 4–2 wins a game, and 4–3 plays on.
        if ((pointDiff > 0 ? pointDiff : -pointDiff) >= 2
                && (playerPoints > opponentPoints ? playerPoints : opponentPoints) >= pointsToWin) {
            tourPlayerServing ^= true;
            tourServeParity = true;
            if (playerPoints > opponentPoints) {
                tourPlayerGames++;
                if (opponentPoints == 0) {
                    tourScore += 10;
                }
            } else {
                tourOpponentGames++;
            }
            tourPlayerPoints = 0;
            tourOpponentPoints = 0;
            int playerGames = tourPlayerGames;
            int opponentGames = tourOpponentGames;
            int mostGames = playerGames > opponentGames ? playerGames : opponentGames;
            int gamesToWin = tourGamesToWin;
            if (mostGames >= gamesToWin) {
                int gameDiff = playerGames - opponentGames;
                // A set ends at gamesToWin with a two-game lead, or at gamesToWin + 1. With 6: 6–4
                // and 7–5 end it, 6–5 plays on, 6–6 starts the tiebreak, and 7–6 ends it.
                if ((gameDiff > 0 ? gameDiff : -gameDiff) < 2 && mostGames < gamesToWin + 1) {
                    if (playerGames == gamesToWin && opponentGames == gamesToWin) {
                        tourTiebreak = true;
                    }
                } else {
                    if (opponentGames == 0) {
                        tourScore += 15;
                    }
                    endTourMatch(playerGames > opponentGames);
                }
            }
        }
    }

    private void onPointerUp(int rawX, int rawY, int pointer) {
        int x = toScreenX(rawX);
        int y = toScreenY(rawY);
        // Keeps x within the 240-px screen width, 0 to 239.
        if (clampPointerX) {
            if (x >= 239) {
                x = 239;
            }
            if (x <= 0) {
                x = 0;
            }
        }
        pointerX[pointer] = x;
        pointerY[pointer] = y;
        pointerPressed[pointer] = false;
        pointerActive = false;
        // The primary release is handled before the position-based dispatch below.
        if (pointer == 0) {
            handlePrimaryRelease();
        }
        // A primary-pointer release inside the pad with no target, and with no dialog, menu, input
        // or list showing, only ends the drag. pointerMoved and pointerHeld keep their values and
        // no release is dispatched.
        if (!dialogShown && !menuShown && !inputShown && !listScrolling && pointer == 0
                && isInsidePad(pointerX[pointer], pointerY[pointer], padMirrored) && pointerTarget[pointer] == -1) {
            pointerDragging[pointer] = false;
            return;
        }
        dispatchRelease(pointerX[pointer], pointerY[pointer], pointer);
        pointerMoved[pointer] = false;
        pointerDragging[pointer] = false;
        pointerHeld = false;
    }

    /**
     * levelTable needs at least 15 entries. The values only take effect through applyLevelTable.
     */
    private void initLevelTable() {
        int[] table = this.levelTable;
        table[0] = 5;
        table[1] = 6;
        table[2] = 7;
        table[3] = 7;
        table[4] = 5;
        table[5] = 8;
        table[6] = 8;
        table[7] = 7;
        table[8] = 4;
        table[9] = 8;
        table[10] = 5;
        table[11] = 6;
        table[12] = 8;
        table[13] = 8;
        table[14] = 8;
        applyLevelTable();
    }

    private void addArrowButton(int x, int y, int direction, boolean wide) {
        // Wide buttons are 8 px wider, so those right of centre shift left by 8 to stay on screen.
        if (wide && x > 120) {
            x -= 8;
        }
        String label;
        switch (direction) {
            case 3:
                label = "\u2190";
                break;
            case 4:
                label = "\u2192";
                break;
            case 5:
                label = "\u2191";
                break;
            case 6:
                label = "\u2193";
                break;
            default:
                label = "";
                break;
        }
        // buttonCount must be below the length of the button arrays. Nothing here checks it.
        int index = buttonCount;
        buttonX[index] = x;
        buttonY[index] = y;
        buttonLabel[index] = label;
        buttonSubLabel[index] = null;
        // Width is the label width plus 8 px padding, plus 8 more when wide. Height is the font
        // height plus 4, plus 4 more when wide.
        buttonWidth[index] = screenGraphics.stringWidth(label) + 8 + (!wide ? 0 : 8);
        buttonTextHeight[buttonCount] = screenGraphics.fontHeight();
        buttonHeight[index] = buttonTextHeight[index] + 4 + (wide ? 4 : 0);
        buttonDirection[index] = direction;
        if (direction == 3 || direction == 4) {
            horizontalButtonState = gameState;
            hasHorizontalButton = true;
        }
        buttonCount = index + 1;
        // The new arrow starts highlighted if pointer 0 is already over its direction.
        setDirectionHighlight(direction, directionAt(pointerX[0], pointerY[0], false) == direction);
    }

    // Closes black bars in from the edges over the chosen background.
    private void playCurtainTransition(int background) {
        // Soft keys and key state are cleared so that input given during the animation does not
        // carry over.
        setSoftKeyLabel(1, "");
        setSoftKeyLabel(2, "");
        clearKeyState();
        suspendChannel(0);
        suspendChannel(1);
        int step = 32;
        int barWidth = 10;
        // Step runs 32, 28, … 0, giving 9 frames about 25 ms apart. Each bar is mirrored
        // left/right and top/bottom on the 240×240 screen.
        while (step >= 0) {
            graphics.beginFrame();
            if (background == 0) {
                graphics.drawImage(backgroundImage, 0, 0);
            } else if (background == 1) {
                panelOffsetX = 16;
                panelOffsetY = 16;
                drawPanel();
            } else if (background == 2) {
                clearGreen();
            }
            int center = 5;
            int row = 0;
            while (center < 120) {
                // Bars nearer the middle are thinner by one unit every two rows, and each frame
                // narrows all of them by 2 units. First frame: the edge bar is 20 px and the bar
                // at centre 115 is 10 px. Once the thickness reaches zero or less the bar is
                // skipped, so the last frames draw none.
                int thickness = (barWidth - row / 2) * 2;
                int half = thickness / 2;
                int near = center - half;
                int far = 240 - center - half;
                if (thickness > 0) {
                    fillRect(near, 0, thickness, 240, Color.rgb(0, 0, 0));
                    fillRect(far, 0, thickness, 240, Color.rgb(0, 0, 0));
                    fillRect(0, near, 240, thickness, Color.rgb(0, 0, 0));
                    fillRect(0, far, 240, thickness, Color.rgb(0, 0, 0));
                }
                center += 10;
                row++;
            }
            graphics.endFrame();
            sleepMillis(25);
            step -= 4;
            barWidth -= 2;
        }
        setScene(3);
        suspendChannel(0);
        resumeChannel(0);
        suspendChannel(1);
        resumeChannel(1);
    }

    private void drawPaddedText(String s, int x, int y, int width, int color, int shadow) {
        int padding = width - s.length();
        int odd = padding % 2;
        // Centres text in a field of width characters at 6 px each, with half a character (3 px)
        // added for odd padding. For example, "HELLO" in width 10 gives padding 5 and an x offset
        // of 15. Text longer than width gives a negative offset.
        int offset = padding / 2 * 6;
        drawShadowText(s, x + (odd != 0 ? offset + 3 : offset), y, color, shadow);
    }

    private void tossCoin() {
        // randomInt(2) == 0 gives the player the first serve.
        playerServing = randomInt(2) == 0;
        drawPanel();
        drawTitleBox("COINT2 TOSS", 20, 70, 200, 100);
        drawWrappedText(new StringBuilder().append(playerServing ? "You have " : "Your opponent has ")
                .append("won the coin toss and will serve first.").toString(), 99, Color.rgb(0, 0, 0), 180);
    }

    private void fillRectShared(int x, int y, int width, int height, int color) {
        screenGraphics.setColor(color);
        screenGraphics.fillRect(x, y, width, height);
    }

    // Moves to the next option after the current one, skipping 4 and 6.
    private int nextServeOption(int current) {
        // Because 4 and 6 are always skipped, only 1 and 2 can come back. 1 gives 2, 2 wraps round
        // to 1, and a value not in the list starts from index -1 and gives 1.
        int[] options = {1, 2, 4, 6};
        int index = 0;
        while (true) {
            if (index >= 4) {
                index = -1;
                break;
            }
            if (options[index] == current) {
                break;
            }
            index++;
        }
        int next;
        boolean skip;
        do {
            if (++index >= 4) {
                index = 0;
            }
            next = options[index];
            skip = next == 4 || next == 6;
        } while (skip);
        return next;
    }

    private void scoreMatchPoint() {
        gameState = 120;
        int result = matchShotResult;
        // Result 1 only marks a second serve and result 9 leaves everything unchanged. Both return
        // before any score, stamina or serve bookkeeping. Any value outside the listed cases is
        // scored without flipping the serve parity.
        switch (result) {
            case 1:
                matchSecondServe = true;
                return;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
                matchServeParity ^= true;
                matchSecondServe = false;
                break;
            case 9:
                return;
            default:
                break;
        }
        int pointsToWin = 7;
        if (matchPointWon) {
            if (result == 2) {
                matchScore -= 5;
            } else if (result == 7 || result == 8) {
                matchScore += 5;
                matchBonus++;
            } else {
                // The reward shrinks as the rally gets longer and is capped at 4 with a floor of
                // 1. Rally 3 gives 4, rally 8 gives 2, and rally 12 gives 1.
                int gain = 10 - matchRallyCount < 4 ? 10 - matchRallyCount : 4;
                matchScore += 1 > gain ? 1 : gain;
            }
            matchPlayerPoints++;
            matchPlayerPointsTotal++;
            if (matchRallyCount > 20 || result == 7 && randomInt(2) == 0 || matchShotResult == 8) {
                if (matchMomentum < 2) {
                    matchMomentum++;
                }
            }
        } else {
            if (result != 7 && result != 8) {
                // Same shape for a lost point, with a cap of 5 and a floor of 1. Rally 2 costs 5
                // and rally 9 costs 1.
                int loss = 10 - matchRallyCount < 5 ? 10 - matchRallyCount : 5;
                matchScore -= 1 > loss ? 1 : loss;
            } else {
                matchScore -= 6;
            }
            if (matchMomentum > 0) {
                matchMomentum--;
            }
            matchOpponentPoints++;
            matchOpponentPointsTotal++;
        }
        matchBonus += 3;
        matchStamina[0] += 4;
        matchStamina[1] += 4;
        if (matchStamina[0] > matchStaminaMax[0]) {
            matchStamina[0] = matchStaminaMax[0];
        }
        if (matchStamina[1] > matchStaminaMax[1]) {
            matchStamina[1] = matchStaminaMax[1];
        }
        if (matchTiebreak) {
            // In a tiebreak the serve changes every other point.
            if (!matchServeParity && (playerServing ^= true)) {
                matchEndsChanged ^= true;
            }
        } else {
            pointsToWin = 4;
        }
        int playerPoints = matchPlayerPoints;
        int opponentPoints = matchOpponentPoints;
        int pointDiff = playerPoints - opponentPoints;
        if ((pointDiff > 0 ? pointDiff : -pointDiff) >= 2
                && (playerPoints > opponentPoints ? playerPoints : opponentPoints) >= pointsToWin) {
            // The serve alternates after every game, and the ends change on every game after which
            // the player serves, so once every two games.
            boolean nowServing = playerServing ^= true;
            matchServeParity = true;
            if (nowServing) {
                matchEndsChanged ^= true;
            }
            if (playerPoints > opponentPoints) {
                matchPlayerGames++;
                if (opponentPoints == 0) {
                    matchScore += 10;
                }
            } else {
                matchOpponentGames++;
            }
            matchPlayerPoints = 0;
            matchOpponentPoints = 0;
            int gamesToWin = this.matchGamesToWin;
            int playerGames = matchPlayerGames;
            // The target drops by one once the player has at least 2 games and the opponent is
            // within one game of the target, except when the target is 6. For example, with 4
            // games to win and a score of 2–3, this set is decided at 3.
            if (playerGames >= 2 && matchOpponentGames >= gamesToWin - 1 && gamesToWin != 6) {
                gamesToWin--;
            }
            int opponentGames = matchOpponentGames;
            int mostGames = playerGames > opponentGames ? playerGames : opponentGames;
            if (mostGames >= gamesToWin) {
                int gameDiff = playerGames - opponentGames;
                if ((gameDiff > 0 ? gameDiff : -gameDiff) < 2 && mostGames < gamesToWin + 1) {
                    if (playerGames == gamesToWin && opponentGames == gamesToWin) {
                        matchTiebreak = true;
                    }
                } else {
                    if (opponentGames == 0) {
                        matchScore += 15;
                    }
                    endMatch(playerGames > opponentGames);
                }
            }
        }
    }

    private void setTextSlot(int id, String s) {
        int slot = findTextSlot(id);
        // Unknown ids, for which findTextSlot returns a negative slot, are ignored.
        if (slot >= 0) {
            textSlots[slot] = new StringBuffer(s);
        }
    }

    private void resetButtons() {
        initButtons(false);
    }

    private void clearBlack() {
        fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
    }

    private void drawPaddedLabel(String s, int x, int y, int width, int color, int shadow) {
        int padding = width - s.length();
        int odd = padding % 2;
        int offset = padding / 2 * 6;
        drawShadowText(s, x + (odd != 0 ? offset + 3 : offset), y, color, shadow);
    }

    private void drawRankingScreen() {
        clearBlack();
        drawHeading("TOP 5", 16, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawText("1. ", 60, 38);
        drawText(localScoreText(0), 100, 38);
        drawText("2. ", 60, 53);
        drawText(localScoreText(1), 100, 53);
        drawText("3. ", 60, 68);
        drawText(localScoreText(2), 100, 68);
        drawText("4. ", 60, 83);
        drawText(localScoreText(3), 100, 83);
        drawText("5. ", 60, 98);
        drawText(localScoreText(4), 100, 98);
        int state = this.gameState;
        // State 5 shows the local table and state 7 the net table. For any other state, only the
        // local top five are drawn.
        if (state != 5) {
            if (state == 7) {
                int status = netRankingStatus;
                // A status of -1 means the net request failed, and 1 means a rank for this score
                // is known.
                if (status == -1) {
                    drawCenteredLineColored("FAILED", 128, Color.rgb(255, 0, 0));
                    drawWrappedText("Connection failed. Check your connection or get the latest version to resolve.\n", 156,
                            Color.rgb(255, 255, 255), 196);
                } else {
                    int y;
                    if (status == 1) {
                        drawCenteredLineColored("NET RANKING", 118, Color.rgb(255, 255, 255));
                        StringBuilder builder = new StringBuilder();
                        String suffix;
                        if (belowRanking) {
                            builder.append("Your score is below ");
                            builder.append(this.netRank);
                            suffix = "...";
                        } else {
                            builder.append("You ranked in at No. ");
                            builder.append(this.netRank);
                            suffix = "!";
                        }
                        drawCenteredLine(builder.append(suffix).toString(), 136);
                        drawCenteredLine("No. " + this.netRank + " out of the last 100 uploaded.", 220);
                        y = 154;
                    } else {
                        drawCenteredLineColored("NET RANKING", 128, Color.rgb(255, 255, 255));
                        y = 152;
                    }
                    drawText("1. ", 60, y);
                    drawText(formatScore(netFirstScore), 100, y);
                    int secondY = y + 15;
                    drawText("2. ", 60, secondY);
                    drawText(formatScore(netSecondScore), 100, secondY);
                    y += 30;
                    drawText("3. ", 60, y);
                    drawText(formatScore(netThirdScore), 100, y);
                    drawCenteredLine(netRecordCount + " Records", 206);
                    if (netRankingStatus == 1 && newRecord) {
                        int rank = this.netRank;
                        // Rows 154, 169 and 184 match the status-1 layout, which is the only
                        // layout this branch can reach.
                        if (1 <= rank && rank <= 3) {
                            int yellow = Color.rgb(255, 255, 0);
                            if (rank == 1) {
                                drawColoredText("1. ", 60, 154, yellow);
                                drawColoredText(formatScore(netFirstScore), 100, 154, Color.rgb(255, 255, 0));
                            } else {
                                int rowY;
                                int score;
                                if (rank == 2) {
                                    rowY = 169;
                                    drawColoredText("2. ", 60, 169, yellow);
                                    score = netSecondScore;
                                } else {
                                    rowY = 184;
                                    drawColoredText("3. ", 60, 184, yellow);
                                    score = netThirdScore;
                                }
                                drawColoredText(formatScore(score), 100, rowY, Color.rgb(255, 255, 0));
                            }
                        }
                    }
                }
            }
        } else if (newRecord) {
            int rank = this.localRank;
            int index = rank - 1;
            // Highlights the local row at 38 + 15 × (rank - 1), the same spacing as the rows
            // above.
            if (1 <= rank && rank <= 5) {
                String label = this.localRank + ".";
                int y = index * 15 + 38;
                drawShadowText(label, 60, y, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                drawShadowText(localScoreText(index), 100, y, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                drawCenteredLineColored("NEW HIGH SCORE!", 128, Color.rgb(255, 255, 0));
            }
        }
    }

    private void fillRect(int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    private String padLeft(int value, int width) {
        String s = "" + value;
        int padding = width - s.length();
        // Shorter numbers are padded on the left, and longer ones are returned unchanged.
        // padLeft(42, 5) gives "   42", and a minus sign counts toward the width.
        while (padding-- > 0) {
            s = " " + s;
        }
        return s;
    }

    private void finishGame() {
        setSoftKeyLabel(1, "");
        setSoftKeyLabel(2, "");
        clearKeyState();
        // Demo games never reach the score table or the results.
        if (!demoMode) {
            beatTopScore = false;
            scoreSaved = false;
            int score = this.finalScore;
            // The top-score test and the rank are taken from the table as it stands before
            // saveHighScores runs.
            if (score > highScores[0]) {
                beatTopScore = true;
            }
            localRank = rankOfScore(score);
            saveHighScores();
            showResults();
        }
    }

    private void setAlternateLayout(boolean enabled) {
        alternateLayout = enabled;
        screenGraphics.invalidate();
        activity.applyAlternateLayout(enabled);
        // The button selection is dropped because relayout repositions the buttons.
        selectedButton = -1;
        layoutChanged = true;
        relayout();
    }

    private void initButtons(boolean modal) {
        buttonScroll = 0;
        selectedButton = -1;
        buttonCount = 0;
        // Records which game state this button set belongs to.
        buttonsState = gameState;
        this.buttonsModal = modal;
        horizontalButtonState = -1;
        hasHorizontalButton = false;
    }

    private void clearGreen() {
        fillRect(0, 0, 240, 240, Color.rgb(0, 48, 0));
    }

    // Draws count parallel lines of the given length, vertical when orientation is 0.
    private void drawLines(int x, int y, int length, int orientation, int color, int count) {
        this.graphics.setColor(color);
        while (count-- > 0) {
            if (orientation == 0) {
                // Endpoints are inclusive, hence length - 1. Each line steps one pixel, so count
                // lines form a band count pixels thick. A count of 0 or less draws nothing.
                graphics.drawLine(x, y, x, y + length - 1);
                x++;
            } else {
                graphics.drawLine(x, y, x + length - 1, y);
                y++;
            }
        }
    }
}
