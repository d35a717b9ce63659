package jp.ralrerel.tennise;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static GameCanvas graphics;
    private boolean simulating;
    private int rallyResult;
    private boolean simulationBounced;
    private byte soundLevel;
    private boolean resumePending;
    private boolean drawPending;
    private boolean paused2;
    private int menuTop;
    private int cursorRow;
    private boolean screenReady;
    private int cursorPos;
    private boolean hideKeysDuringPlay;
    private int scrollOffset;
    private int scoreLeft;
    private int scoreRight;
    private int strength;
    Random random;
    private String footerText;
    private int modeStage;
    private boolean menuOpen;
    private int gameMode;
    private int gameCount;
    private boolean popupOpen;
    private int serveSide;
    private int setCount;
    private int matchType;
    private int listSelection;
    private int ballSpinY;
    private int ballGridX;
    private int ballSpinX;
    private int markerX;
    private int ballGridY;
    private int ballPosition2;
    private int buttonCount;
    private int markerY;
    private int rankIndex;
    private String playerName;
    private int ballSpeed7;
    private int spinY;
    private boolean firstLabelSet;
    private int stageIndex;
    private int curveRate;
    private boolean secondLabelSet;
    private int bonusExp;
    private int bounceType;
    private boolean thirdLabelSet;
    private int expPoints;
    private int spinDepth;
    private boolean fourthLabelSet;
    private int ballX;
    private int spinX;
    private int ballY;
    private int spinX2;
    private int waitTimer;
    private int prevBallX;
    private int bounceFrames;
    private int prevBallY;
    private int finalBallX;
    private int animFrame;
    private int finalBallY;
    private int blinkTimer;
    private int ballZ;
    private int ballDx;
    private int lastPage;
    private boolean labelsFrozen;
    private int ballVelocity;
    private boolean frameShown;
    private int ballDz;
    private int phase;
    private boolean facingLeft;
    private boolean finished2;
    private int ballRotation;
    private int ballDistance2;
    private int serveCount;
    private int faultCount;
    private boolean hasError;
    private int rallyLength;
    private boolean gameOver3;
    FrameBitmap titleImage;
    private boolean markerOnLeft;
    private int lastHitFrame;
    private int winCount;
    private int lossCount;
    private int pageIndex;
    private int pointCount;
    private String savedLeftLabel;
    private int tick;
    private boolean inputLocked;
    private int ballSpinRate;
    private int courtType;
    private boolean replayMode;
    private boolean shotReturned;
    private int opponentIndex;
    private int arcStep;
    private String savedRightLabel;
    private int ballGravity;
    private int skillPointsUsed;
    private FrameBitmap backgroundImage;
    private boolean autoPlay3;
    private int maxPower;
    private boolean clearLine;
    private int lifeLeft;
    private boolean soundOn;
    private int ballShadowY;
    private int netY;
    private int courtLeft;
    private int courseLength;
    private int nextState2;
    private int ballDrag;
    private int tiredness;
    private int ballBounce;
    private boolean challengesUnlocked;
    private int courtTransform;
    FrameBitmap spriteImage;
    private int exitCode;
    private boolean textVisible;
    private boolean faultFlag;
    private int simFrames;
    private boolean partnerSkills;
    private GameCanvas graphics2;
    private boolean started;
    private boolean sceneDirty;
    private boolean netTouched;
    private int animStep;
    private int courtView;
    private FrameBitmap backBuffer;
    public int optionFlags;
    private boolean titleShown;
    private int replayView;
    private int predictedX;
    private int predictedY;
    private int frameCount;
    private int landingX;
    private int messageTimer;
    private boolean waiting;
    private int serveTimer;
    private int dipTimer;
    private int backDisabled;
    private int readIndex;
    private int shotCount;
    private int selectedShot;
    private boolean partnerServing;
    private int partnerIndex;
    private int menuIndex;
    private int sceneTimer;
    private int saveSlot;
    private int state = -10341;
    final int viewWidth;
    private int[] points;
    private boolean[] flagArray;
    private boolean[] inBounds;
    private boolean[] dangerFlag;
    private int[] ballSpin2;
    private int[] scores;
    private int[] gameScores;
    private int[] setScores;
    private int[] skillLevels;
    private int[] partnerSkillLevels;
    private int[] opponentSkills;
    private int[] stats;
    private int[] shadowX;
    private int[] shadowY;
    private int[] records;
    private int[] itemCounts;
    private int[] shotCosts;
    private int[] cellY;
    private int[] menuValues;
    private String[] listItems;
    private boolean[] unlockedItems;
    private final int viewHeight;
    private StringBuffer headBuf;
    private StringBuffer codeBuffer;
    private int[] touchX;
    private int[] touchY;
    private int[] buttonX;
    private int[] buttonY;
    private int[] buttonWidth;
    private int[] buttonHeight;
    private int[] buttonKind;
    private int[] buttonTextHeight;
    private String[] buttonLabels;
    private String[] buttonSubLabels;

    private void drawListMenu(String[] items, int x, int y, int width, int selectedIndex) {
        int count = items.length;
        // Rows are 14 pixels apart, so 3 items give a box 51 pixels high, starting 4 pixels above
        // y.
        drawFramedBox(x, y - 4, width, count * 14 + 9);
        int textX = x + 20;
        drawListBox(textX, y + 3, maxTextWidth(items), 14, count, true, true, true);
        for (int i = 0; i < count; i++) {
            if (selectedIndex == i) {
                drawBallShadow(x + 6, y + (i * 14) + 8, Color.rgb(0, 0, 255), 1);
            }
            String text = items[i];
            int top = y + (i * 14);
            int textY = top + 3;
            drawColoredText(text, textX, textY, Color.rgb(0, 0, 0));
            if (getHoverIndex() == i) {
                // highlight the row under the pointer and redraw its text on top
                int barY = top + 2;
                drawBar(x + 18, barY, maxTextWidth(items) + 4, graphics2.getFontHeight() + 2, Color.rgb(255, 128, 0));
                drawColoredText(items[i], textX, textY, Color.rgb(0, 0, 0));
            }
        }
    }

    private void drawFooter() {
        graphics.beginFrame();
        drawMessageBox(footerText);
        graphics.endFrame();
    }

    private byte[] downloadPage(String url) {
        // The longer, more specific prefix is rewritten first, because rewriting the general one
        // first would change it so the specific rule no longer matches.
        String target = replaceAll(replaceAll(url, "http://android.maker.example/", "https://maker.example/sp/android/"),
                "http://maker.example/", "https://maker.example/");
        // Parameters are appended only to URLs that already carry a query string, and nvl only
        // when it is not already present.
        if (target.indexOf("?") >= 0) {
            target = target + "&android=on";
        }
        if (target.indexOf("?") >= 0 && target.indexOf("nvl=") < 0) {
            target = target + "&nvl=" + buildKeyString();
        }
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(target).openConnection();
            con.setRequestMethod("GET");
            con.connect();
            InputStream in = con.getInputStream();
            byte[] data = readAll(in);
            in.close();
            con.disconnect();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a signed speed, at most maxPower forwards and at most courtLeft backwards. 0 means
     * stay put.
     */
    private int computeSpeedDelta(int player) {
        if (soundOn && finished2) {
            return 0;
        }
        if (!dangerFlag[player] && (finished2 || !inBounds[player])) {
            return 0;
        }
        boolean inPlay = this.autoPlay3;
        chase: {
            if (inPlay) {
                int target = this.lastPage;
                int position = ballSpin2[player];
                int distance = target - position;
                // When the target and position are more than 3000 apart early in the rally
                // (animStep up to 2), the player only moves at a third of full power.
                if ((target - position <= 0 ? -distance : distance) > 3000 && inBounds[player] && animStep <= 2) {
                    return this.maxPower / 3;
                }
                int currentPhase = this.phase;
                if (currentPhase != 3 && currentPhase != 4) {
                    if (currentPhase == 8) {
                        return this.maxPower;
                    }
                    if (ballDistance2 <= 200 && (ballVelocity >= 700 || exitCode != 0)) {
                        // Leaves the chase and falls through to the home-row drift below.
                        break chase;
                    }
                }
                int landing = this.dipTimer;
                if (landing > 0) {
                    int row = cellY[player];
                    // The landing row less 16 is compared with the player's row. Being 2 rows
                    // short or 1 row past already counts as in place.
                    if (landing - 16 > row + 2) {
                        return this.maxPower;
                    }
                    if (landing - 16 < row - 1) {
                        return -this.courtLeft;
                    }
                }
            } else if (flagArray[player]) {
                return this.maxPower;
            }
        }
        // drift back towards the home row
        int posDir = 63 - cellY[player];
        if (posDir > 2) {
            int limit = this.maxPower;
            int wanted = posDir * 100;
            return limit >= wanted ? wanted : limit;
        }
        // Moving back is only done outside play and is halved. For row 70 with courtLeft 500, -700
        // is clamped to -500 and then halved to -250.
        if (posDir < -2 && !inPlay) {
            int limit = this.courtLeft;
            int wanted = posDir * 100;
            return (-limit > wanted ? -limit : wanted) / 2;
        }
        return 0;
    }

    private void setupStage2() {
        spinX2 = 0;
        ballSpeed7 = 55;
        spinX = 0;
        spinY = 0;
        bounceType = 1;
        int base;
        int power;
        switch (cursorPos) {
            case 1:
                ballSpeed7 = 60;
                ballPosition2 = -20;
                curveRate = 500;
                spinDepth = 250;
                spinY = -10;
                if (facingLeft) {
                    if (randomBelow(2) == 0) {
                        base = 23;
                    } else {
                        base = 122;
                    }
                } else if (randomBelow(2) == 0) {
                    base = 24;
                } else {
                    base = 113;
                }
                power = 220;
                break;
            case 2:
                ballSpeed7 = 60;
                ballPosition2 = -220;
                curveRate = 420;
                spinDepth = 400;
                spinX2 = 40;
                base = randomInRange(25, 100);
                power = 175;
                break;
            case 3:
                ballSpeed7 = 45;
                ballPosition2 = -200;
                curveRate = 550;
                spinDepth = 200;
                spinY = -28;
                if (facingLeft) {
                    ballSpeed7 = 40;
                    ballPosition2 = -230;
                    spinY = -28 * 3 / 2;
                    power = 140;
                    base = 91;
                } else {
                    power = 155;
                    base = 43;
                }
                break;
            case 4:
                ballPosition2 = -230;
                curveRate = 470;
                spinDepth = 475;
                spinX = -180;
                if (randomBelow(2) == 0) {
                    base = !facingLeft ? 105 : 40;
                } else {
                    base = randomInRange(45, 100);
                }
                power = 170;
                break;
            case 5:
                ballPosition2 = -280;
                curveRate = 400;
                spinDepth = 200;
                spinX2 = -30;
                base = randomInRange(25, 100);
                power = 140;
                break;
            case 6:
                ballPosition2 = -250;
                curveRate = 500;
                spinDepth = 300;
                spinX = 250;
                spinY = 5;
                spinX2 = 15;
                if (facingLeft) {
                    spinX2 = -10;
                }
                if (randomBelow(3) == 0) {
                    base = facingLeft ? 30 : 75;
                } else {
                    base = randomInRange(25, 100);
                }
                power = 170;
                break;
            case 7:
                ballPosition2 = -240;
                curveRate = 450;
                spinDepth = 325;
                spinX = -350;
                if (facingLeft) {
                    spinX2 = -35;
                    spinX = -350 * 7 / 4;
                }
                base = randomInRange(25, 100);
                power = 165;
                break;
            default:
                ballPosition2 = -240;
                curveRate = 550;
                spinDepth = 300;
                spinY = -15;
                base = randomInRange(25, 100);
                power = 175;
                break;
        }
        // The jitter always moves the aim towards 50. Base 113 gives 109..113, and base 23 gives
        // 23..27.
        int jitter = randomBelow(5);
        int aim;
        if (base > 50) {
            aim = base - jitter;
        } else {
            aim = base + jitter;
        }
        boolean weak = this.hasError;
        int skill = this.courseLength;
        int stamina;
        // A shot with hasError uses 70% of skill and stamina, for example 999 becomes 699.
        if (weak) {
            skill = skill * 70 / 100;
            stamina = lifeLeft * 70 / 100;
        } else {
            stamina = lifeLeft;
        }
        int spread;
        int direction;
        if (weak) {
            // Aim 69 leaves the start offset unchanged, aim 25 adds 88 and aim 100 subtracts 62.
            ballPosition2 += 138 - aim * 2 + nextRandomInt(1);
            // Tiredness narrows the spread. At 0 the spread is 0..48, and at 980 or more the bound
            // is 0, so randomBelow returns 0 and the shot goes exactly where aimed.
            spread = randomBelow(49 - tiredness / 20);
            // The spread is applied towards 50 and may carry the direction past it.
            if (aim <= 50) {
                direction = aim + spread;
            } else {
                direction = aim - spread;
            }
        } else {
            ballPosition2 += 138 - aim * 2 + nextRandomInt(10);
            spread = nextRandomInt(49 - tiredness / 20);
            if (aim <= 50) {
                direction = aim + spread;
            } else {
                direction = aim - spread;
            }
        }
        int speed = curveRate = curveRate * (5699 - skill / 3) / 5699;
        // Most of the scale factors below equal exactly 1 when skill or stamina is 999. For
        // example, spinY -10 at skill 999 stays -10, and at skill 0 it becomes -10*1000/1999,
        // which is -5.
        spinY = spinY * (skill + 1000) / 1999;
        spinX = spinX * (skill + 500) / 1499;
        if (spinDepth > 300) {
            spinDepth = spinDepth * (skill + 4000) / 4999;
        }
        int scaledPower = power * (stamina + 2000) / 2999;
        // Stamina 999 moves the start by nothing, and stamina 399 moves it back by 50.
        ballPosition2 -= (999 - stamina) / 12;
        int adjustedSpeed = speed * (stamina + 1500) / 2499;
        curveRate = adjustedSpeed;
        int type = cursorPos;
        // Type 1 changes the speed only for directions below 60, type 2 scales it by skill, and
        // type 3 changes depth instead of speed.
        if (type != 1) {
            if (type != 2) {
                if (type == 3) {
                    spinDepth = spinDepth * (3999 - skill) / 3000;
                    if (facingLeft) {
                        // With stamina 999 the cut is 20, and at 500 or below it is held at 22.
                        int cut = 39 - stamina / 50;
                        direction -= cut >= 22 ? 22 : cut;
                    }
                }
            } else {
                curveRate = adjustedSpeed * (skill + 1000) / 1999;
            }
        } else if (direction < 60) {
            curveRate = adjustedSpeed * (skill + 500) / 1799;
        }
        int finalPower = scaledPower + nextRandomInt(2);
        strength = finalPower;
        // The direction is read on a 0..120 gauge and split into two components scaled by
        // power/16. The Y component is mirrored when not facing left.
        ballSpinY = getGaugeValue(direction, 120, 0) * finalPower / 16;
        ballSpinX = -finalPower * getGaugeValue(direction, 120, 1) / 16;
        if (!facingLeft) {
            ballSpinY *= -1;
        }
        resetRound3();
        this.shotReturned = false;
        // With clearLine this is always 4. Otherwise pointCount and arcStep of 999 give 20, and
        // both at 0 give 9+20+9 = 38.
        courtTransform = !clearLine ? (999 - pointCount) / 100 + 20 + (999 - this.arcStep) / 100 : 4;
    }

    private void setButtonLabels(String first, String second, String third, String fourth) {
        if (labelsFrozen && (menuOpen || popupOpen)) {
            return;
        }
        // Labels are left untouched in state -4, and while keys are hidden during play except in
        // states -10399, -10398, 0 and 5.
        int current = this.state;
        if (current == -4) {
            return;
        }
        if (!menuOpen && hideKeysDuringPlay && (optionFlags & 2) != 0 && current != -10399 && current != -10398
                && current != 0 && current != 5) {
            return;
        }
        // The four labels go to button slots 7..10 in order.
        firstLabelSet = setButtonLabel(7, first);
        secondLabelSet = setButtonLabel(8, second);
        thirdLabelSet = setButtonLabel(9, third);
        fourthLabelSet = setButtonLabel(10, fourth);
        updateSoftKeys();
    }

    private void addOkButton(int y, int width) {
        int index = buttonCount;
        buttonY[index] = y - 4;
        buttonLabels[index] = " OK ";
        buttonSubLabels[index] = null;
        buttonWidth[index] = width;
        buttonTextHeight[index] = graphics.getFontHeight();
        // The height is set through buttonCount, which still equals index here.
        buttonHeight[buttonCount] = buttonTextHeight[buttonCount] + 4 + lineGap(4);
        int last = buttonCount;
        // centred on the 240 pixel wide screen
        buttonX[last] = (240 - buttonWidth[last]) / 2;
        buttonKind[last] = 2;
        buttonCount = last + 1;
        // The OK key starts highlighted if the first touch point is already over it.
        setKeyHighlight(2, buttonStateAt(touchX[0], touchY[0], false) == 2);
    }

    private void predictLanding() {
        int savedX = ballX;
        int savedY = ballY;
        int savedZ = this.ballZ;
        int savedDx = this.ballDx;
        int savedVelocity = this.ballVelocity;
        int savedDz = this.ballDz;
        int savedRotation = this.ballRotation;
        int savedGravity = this.ballGravity;
        int savedSpinRate = this.ballSpinRate;
        int savedBounce = this.ballBounce;
        int savedDrag = this.ballDrag;
        // Lets stepBall tell a look-ahead run from real play while the ball is advanced here.
        simulating = true;
        simulationBounced = false;
        landingX = 0;
        dipTimer = 0;
        int previousZ = savedZ;
        // run the ball ahead until the rally ends, noting where it drops below height 2900
        while (true) {
            stepBall();
            prevBallX = ballX;
            prevBallY = ballY;
            simFrames++;
            frameCount++;
            int z = this.ballZ;
            // A downward crossing of height 2900 records the ball's grid cell; each later crossing
            // overwrites it, so the last one before the rally ends is kept.
            if (z < 2900 && previousZ >= 2900) {
                landingX = ballGridX;
                dipTimer = ballGridY;
            }
            // Covers a ball that is already below 2900 when the prediction starts and so never
            // crosses. A recorded row of 0 counts as nothing recorded, so it is taken again on the
            // next frame.
            if (z < 2900 && dipTimer == 0) {
                landingX = ballGridX;
                dipTimer = ballGridY;
            }
            // The prediction loop has no frame limit and ends only when stepBall sets exitCode or
            // rallyResult, so every trajectory must eventually end the rally.
            if (exitCode != 0 || rallyResult != 0) {
                break;
            }
            previousZ = z;
        }
        predictedX = finalBallX;
        predictedY = finalBallY;
        simulating = false;
        // Everything stepBall changed is put back so the real ball continues from where it was.
        // The grid cell is the position divided by 100, for example 12345 gives cell 123.
        ballX = savedX;
        ballY = savedY;
        prevBallX = savedX;
        prevBallY = savedY;
        this.ballZ = savedZ;
        this.ballDx = savedDx;
        this.ballVelocity = savedVelocity;
        this.ballDz = savedDz;
        this.ballRotation = savedRotation;
        this.ballGravity = savedGravity;
        this.ballSpinRate = savedSpinRate;
        this.ballBounce = savedBounce;
        this.ballDrag = savedDrag;
        ballGridX = savedX / 100;
        ballGridY = savedY / 100;
        netTouched = false;
        faultFlag = false;
        lastHitFrame = -99999;
        exitCode = 0;
        simFrames = 0;
        bounceFrames = 0;
    }

    private void drawMenuState() {
        int current = this.state;
        String backLabel = "GO\nBACK";
        String emptyLabel = "";
        if (current != 13) {
            if (current != 150) {
                screenSwitch: switch (current) {
                    case 100:
                        setStatus(1, "OK");
                        setStatus(2, "\u521d\u671f\u5316");
                        applyPendingActions();
                        drawInitScreen();
                        return;
                    case 101:
                        prepareScreen101();
                        drawScreen101();
                        return;
                    case 102:
                        break;
                    case 103:
                        drawScreen103();
                        return;
                    case 104:
                        drawScreen104();
                        return;
                    case 105:
                        setStatus(1, "");
                        setStatus(2, "GO\nBACK");
                        applyPendingActions();
                        drawListMenu(listItems, 45, 80, 150, listSelection);
                        return;
                    default:
                        {
                            viewSwitch: switch (current) {
                                case 108:
                                    setStatus(1, "PLAYER\nINFO");
                                    // The back label is blank while backDisabled is nonzero.
                                    setStatus(2, backDisabled != 0 ? "" : backLabel);
                                    applyPendingActions();
                                    drawScreen108();
                                    return;
                                case 109:
                                    setStatus(1, gameMode == 3 && modeStage == 2 && challengesUnlocked ? "CHAL-\nLENGES" : emptyLabel);
                                    setStatus(2, "GO\nBACK");
                                    applyPendingActions();
                                    drawScreen109();
                                    return;
                                case 110:
                                    break;
                                case 111:
                                    setStatus(1, "");
                                    setStatus(2, "");
                                    applyPendingActions();
                                    drawScreen111();
                                    return;
                                default:
                                    {
                                        boolean firstFrame;
                                        switch (current) {
                                            case 113:
                                                setStatus(1, "GAME\nINFO");
                                                setStatus(2, "MENU");
                                                applyPendingActions();
                                                // The first frame switches to 114 so later frames
                                                // skip the full setup. firstFrame then draws the
                                                // overlay and marks the scene dirty, so the next
                                                // frame redraws the scene over it.
                                                this.state = 114;
                                                drawGameScene();
                                                sceneDirty = false;
                                                firstFrame = true;
                                                break;
                                            case 114:
                                                firstFrame = false;
                                                break;
                                            case 115:
                                                setStatus(1, "GAME\nINFO");
                                                setStatus(2, "MENU");
                                                applyPendingActions();
                                                drawGameScene();
                                                drawGameOverlay();
                                                return;
                                            case 116:
                                            case 118:
                                                // These states, and 102, all end in drawScreen102.
                                                break screenSwitch;
                                            case 117:
                                                // Each of these one-shot states moves to a follow-up
                                                // state before drawing, so its setup runs once.
                                                this.state = 118;
                                                drawScreen117();
                                                return;
                                            case 119:
                                                setStatus(1, softKeyLabel(false));
                                                setStatus(2, softKeyLabel(true));
                                                applyPendingActions();
                                                this.state = 102;
                                                drawScreen117();
                                                return;
                                            case 120:
                                            case 121:
                                                drawScreen120();
                                                return;
                                            case 129:
                                                setStatus(1, "");
                                                setStatus(2, "GO\nBACK");
                                                applyPendingActions();
                                                // falls through to screen 122
                                            case 122:
                                                setStatusText(1, "");
                                                drawScreen122();
                                                return;
                                            case 123:
                                                setStatus(1, "");
                                                setStatus(2, "OK");
                                                applyPendingActions();
                                                drawTitledWindow("SKILL UPGRADES", 0, 0, 240, 240, -1);
                                                drawCenteredText(partnerSkills ? "\u30b9\u30c6\u30cf\u30f3\u57ce(\u30d1\u30fc\u30c8\u30ca\u30fc)\u306e\u80fd\u529b"
                                                        : "Taro's Skills", 36, Color.rgb(0, 0, 0));
                                                drawWrappedText("Assign XP to improve your skills. You can also decrease skills.",
                                                        202, Color.rgb(0, 0, 0), 210);
                                                drawSkillList();
                                                // Later frames go to 124, which redraws only the
                                                // skill list inside the clip.
                                                this.state = 124;
                                                return;
                                            case 124:
                                                // The clip limits drawing to the list area, leaving
                                                // the title and help text from the first frame in
                                                // place.
                                                graphics2.setClip(16, 50, 208, 150);
                                                drawTitledWindow("SKILL UPGRADES", 0, 0, 240, 240, -1);
                                                drawSkillList();
                                                return;
                                            case 125:
                                                setStatus(1, "");
                                                setStatus(2, "GO\nBACK");
                                                applyPendingActions();
                                                drawScreen125();
                                                return;
                                            case 126:
                                                setStatus(1, "");
                                                setStatus(2, "");
                                                applyPendingActions();
                                                drawScreen126();
                                                return;
                                            case 127:
                                            case 128:
                                                {
                                                    int view = this.replayView;
                                                    if (view == 0 || view == 1 || view == 2) {
                                                        setStatus(1, "CHANGE\nVIEW");
                                                        setStatus(2, "GO\nBACK");
                                                        applyPendingActions();
                                                    }
                                                    drawScreen127();
                                                    return;
                                                }
                                            case 130:
                                                // States 110 and 130 share the view labels and
                                                // drawScreen110.
                                                break viewSwitch;
                                            default:
                                                // Any other state draws nothing.
                                                return;
                                        }
                                        if (sceneDirty) {
                                            sceneDirty = false;
                                            drawGameScene();
                                        }
                                        if (markerOnLeft) {
                                            drawShade(0, markerY - 6, 155, 9);
                                        } else {
                                            drawShade(85, markerY - 6, 155, 9);
                                        }
                                        if (!partnerServing) {
                                            // A serveSide of 2 draws the marker in blue, and any
                                            // other value draws it in red.
                                            graphics2.setColor(serveSide == 2 ? Color.rgb(0, 0, 255) : Color.rgb(255, 0, 0));
                                            graphics2.fillArc(markerX - 4, markerY - 4, 8, 4, 0, 360);
                                        }
                                        String name = shotName(selectedShot);
                                        drawShade(40, 170, 160, 13);
                                        if (partnerServing) {
                                            drawOutlinedText("\u30d1\u30fc\u30c8\u30ca\u30fc\u306e\u30b5\u30fc\u30d6", 170,
                                                    Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                                        } else {
                                            // shots that cost more than the available points are shown in red
                                            drawOutlinedText(name, 170,
                                                    shotCost(selectedShot) > points[0] ? Color.rgb(255, 0, 0) : Color.rgb(255, 255, 255),
                                                    Color.rgb(0, 0, 0));
                                        }
                                        if (!firstFrame) {
                                            return;
                                        }
                                        sceneDirty = true;
                                        drawGameOverlay();
                                        return;
                                    }
                            }
                            int view = this.courtView;
                            if (view == 0 || view == 1 || view == 2) {
                                setStatus(1, "CHANGE\nVIEW");
                                setStatus(2, "GO\nBACK");
                                applyPendingActions();
                            }
                            drawScreen110();
                            return;
                        }
                }
                drawScreen102();
            } else {
                setStatus(1, "");
                setStatus(2, "GO\nBACK");
                applyPendingActions();
                drawSettingsMenu();
            }
        } else {
            setStatus(1, "");
            setStatus(2, "GO\nBACK");
            applyPendingActions();
            drawHelpWindow();
        }
    }

    private void drawArrow(int x, int y, int color, int direction) {
        int step;
        // Direction 0 steps the bars 2 pixels left and 1 steps them right. Any other value stacks
        // all bars in one column.
        if (direction != 0) {
            if (direction != 1) {
                step = 0;
            } else {
                step = 2;
            }
        } else {
            step = -2;
        }
        // Five bars 10, 8, 6, 4 and 2 pixels high, centred on y, narrow towards the tip.
        drawBar(x, y - 5, 2, 10, color);
        int x1 = x + step;
        drawBar(x1, y - 4, 2, 8, color);
        int x2 = x1 + step;
        drawBar(x2, y - 3, 2, 6, color);
        int x3 = x2 + step;
        drawBar(x3, y - 2, 2, 4, color);
        drawBar(x3 + step, y - 1, 2, 2, color);
    }

    private boolean runPauseLoop() {
        paused2 = true;
        gameOver3 = false;
        // The current labels are copied before being blanked so they can be restored afterwards.
        savedLeftLabel = new String(headBuf);
        savedRightLabel = new String(codeBuffer);
        FrameBitmap snapshot = backgroundImage = FrameBitmap.create(getWidth(), getHeight());
        new GameCanvas(snapshot).drawImage(backBuffer, 0, 0);
        setStatus(1, "");
        setStatus(2, "");
        applyPendingActions();
        updateButtons();
        graphics.startEffect(12);
        drawFooter();
        // Waits for every key to be released so the key that opened the pause does not confirm it
        // straight away.
        while (getInputFlags() != 0) {
            sleepQuietly(15L);
        }
        // left/right toggle the choice, bit 2 confirms it
        while ((getInputFlags() & 2) == 0) {
            if ((getInputFlags() & 0x10) == 0 && (getInputFlags() & 0x20) == 0) {
                sleepQuietly(15L);
                continue;
            }
            // Each left or right press flips the choice once, because the loop below waits for
            // release before reading again.
            gameOver3 ^= true;
            drawFooter();
            while (getInputFlags() != 0) {
                sleepQuietly(15L);
            }
        }
        flushSoundQueue();
        clearFlags();
        nextState2 = 3;
        new GameCanvas(backBuffer).drawImage(backgroundImage, 0, 0);
        graphics.endEffect(3);
        if (state != -4) {
            setStatus(1, savedLeftLabel);
            setStatus(2, savedRightLabel);
            applyPendingActions();
        } else if (!gameOver3) {
            isServing();
        }
        paused2 = false;
        if (gameOver3) {
            waitForVideo();
            saveConfig();
        }
        // A true result is returned only after waitForVideo and saveConfig have run.
        return gameOver3;
    }

    private int computeRating(int a, int b) {
        // For a equal to 7 the raw sum is returned. Otherwise the rate scales only the part above
        // 250: a total of 450 at rate 50 gives 200*50/100+250 = 350.
        int total = getStatValue(a, b) + stubValue(a, b) + getBonus(a, b) + getBonus2(a, b);
        if (a == 7) {
            return total;
        }
        total -= 250;
        return total * computeRate(b) / 100 + 250;
    }

    private int randomBelow(int a) {
        // A bound of 0 returns 0 instead of throwing on modulo by zero, so callers may pass a
        // fully used-up range.
        if (a == 0) {
            return 0;
        }
        int i = random.nextInt() / 100;
        // Dividing by 100 before taking the absolute value keeps Integer.MIN_VALUE from
        // overflowing on negation, so for positive a the result is always in 0..a-1.
        return (i < 0 ? i * -1 : i) % a;
    }
}
