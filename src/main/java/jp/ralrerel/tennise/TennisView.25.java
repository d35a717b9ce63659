package jp.ralrerel.tennise;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

// One part of the TennisView class: the per-frame rally update, menu and option drawing,
// clipped sprite drawing, the splash screen, ranking submission codes and key checks.
// The other members called here are declared in the other parts of the class.
class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static GameGraphics graphics;
    private int shotType;
    FrameBitmap playerSprite;
    private boolean paused;
    private int courtSide;
    private boolean ballHit;
    private byte musicVolume;
    private boolean ballActive;
    private int ballX;
    private boolean isGameOver;
    private int offsetX;
    private boolean twoHandedBackhand;
    private boolean isServing2;
    private boolean autoPlay2;
    private boolean doublesMode;
    private int serveCount;
    private int offsetY;
    private int userId;
    private int gamesLeft;
    private boolean hintShown;
    private int ballCount2;
    private float screenWidth;
    private int netStatus;
    private int ballFrame;
    private int gameThreshold;
    private int roundsWon;
    private float screenHeight;
    private float scale;
    private int gameMode;
    private int ballTargetX;
    private boolean isPortrait;
    private boolean needsRedraw;
    private int labelIndex;
    private FrameBitmap splashSprite;
    private int ballX3;
    private int courtScore2;
    private int chapter;
    private boolean hasSpin;
    private int cursorRow;
    private boolean hasRotated;
    private int menuCursor;
    private int ballSpeed2;
    private int stepCount;
    private int aimY;
    private int bestDistance;
    private int bonus;
    private int centerX;
    private int ballSpin;
    private int ballX5;
    private int controlMode;
    private String message;
    private int hitStreak;
    private boolean hasExtraMenu;
    private int aceCount2;
    private boolean hasPendingSave;
    private int shotPower;
    private int activePlayer;
    private int cursorIndex;
    private int ballHeight4;
    private int ballZ;
    private int bonusCount;
    private int ballDistance;
    private int courtOffset;
    private int fieldOffset;
    private int ballSpeed6;
    private int hitCount3;
    private int ballVelocityX;
    FrameBitmap backgroundSprite2;
    private int ballLevel;
    private int ballVelocity2;
    private int phase;
    private int cursorY3;
    private int speedBoost;
    private int ballDistance2;
    FrameBitmap bgImage2;
    private int bonusPoints;
    private boolean demoMode;
    private int frameIndex;
    private int angle;
    private boolean menuOpen;
    private int accum;
    private int angle2;
    private int aiDelay;
    private boolean aiEnabled;
    private int aiDelay2;
    private boolean cameraSwap;
    private boolean continueAllowed;
    private FrameBitmap forehandSprite;
    private boolean autoPlay3;
    private boolean isImageLoaded;
    private FrameBitmap backhandSprite;
    private boolean soundOn;
    private boolean canAdvance;
    private boolean isFast;
    private int ballSeed;
    private int ballBounces;
    private boolean hintShown2;
    private boolean resultShown;
    private int courtBounce;
    private int exitCode;
    private boolean inOption;
    private FrameBitmap serveSprite;
    private int idleTimer;
    private int retryCount;
    private boolean isAiming;
    private int aiSpeed;
    private boolean inMenu;
    FrameBitmap titleSprite;
    private boolean breakPoint;
    private int agility;
    private boolean rallyOver;
    private int hitCount5;
    FrameBitmap netSprite;
    private int rallyLength;
    private GameGraphics graphics2;
    private boolean dirty5;
    private boolean waiting;
    private boolean loaded;
    private int animStep;
    private int aiDelay3;
    private int hitDelay2;
    FrameBitmap board;
    private boolean replaying;
    private int animationTick;
    public int optionFlags;
    private int rank;
    private boolean hasSetup;
    private boolean fading;
    private int chainLength;
    private int ballVelX;
    private int gapSize;
    private boolean matchPoint;
    private int turnCount;
    private byte gameStage;
    private boolean hasHint;
    private int ballScreenX;
    private int scoreTotal;
    private int cameraOffsetX;
    private int ballX10;
    private int selectedSlot;
    private int cameraOffsetY;
    private int frame;
    private int ballSpeedBase;
    private int animStep2;
    private int fadeDelay;
    private int aiSpeed2;
    FrameBitmap ballShadowSprite;
    private int backgroundWidth;
    private boolean flightStarted;
    private int heightPower;
    private boolean flashing;
    private int state = -10341;
    private int[] bestScores3 = new int[10];
    final int courtSize;
    private int[] scores;
    private int[] hitX;
    private int[] bestScores;
    private int[] hitHistory;
    private int[] pointHistory;
    private int[] rallyHistory;
    private int[] gameScores;
    private int[] courtOffsetArr;
    private int[] aimPoint;
    private int[] setScores;
    private int[] rankScores;
    private int[] rankIds;
    private int[] rankLevels;
    private final String[] labels3;
    final int[][] courtLines;
    final int[] order;
    final int[] startOrder;
    private int[][] courtGrid;
    FrameBitmap[] sprites;
    private boolean[] buttonHeld;

    private void updateState(int mode) {
        // Any mode other than 1 leaves the state untouched. Unhandled states return before the
        // frame counters advance.
        if (mode == 1) {
            int currentState = this.state;
            int speedFactor = 20;
            int fallbackShot = 3;
            if (currentState != 102) {
                if (currentState == 114) {
                    // Aiming: keys 3 and 2 move ballSpin by 2 per frame within centerX - 70 ..
                    // centerX + 70. This state returns early, so frame and agility do not advance
                    // while aiming.
                    if (isKeyPressed(3)) {
                        if (this.ballSpin < this.centerX + 70) {
                            this.ballSpin += 2;
                        }
                        this.needsRedraw = true;
                    }
                    if (isKeyPressed(2)) {
                        if (this.ballSpin > this.centerX - 70) {
                            this.ballSpin -= 2;
                        }
                        this.needsRedraw = true;
                    }
                    return;
                }
                if (currentState != 116) {
                    if (currentState != 118) {
                        return;
                    }
                    // For the first five frames of state 118 nothing moves.
                    if (this.frame >= 5) {
                        this.ballDistance -= this.ballVelocity2;
                        // The step grows by 20 every frame, so ballDistance falls faster each
                        // frame.
                        this.ballVelocity2 += 20;
                        if (this.ballDistance < 2000) {
                            // This 113 is overwritten by 119 if the flight also ends in the same
                            // frame.
                            this.state = 113;
                        }
                        if (this.flightStarted) {
                            updateGame();
                            if (this.frame >= this.ballFrame) {
                                this.state = 119;
                                this.frame = 0;
                                setupStage();
                            }
                        }
                    }
                } else {
                    // State 116 ends after 22 frames, and configureShot runs before the switch to
                    // 119.
                    this.ballDistance -= this.ballVelocity2;
                    this.ballVelocity2 += 20;
                    updateGame();
                    if (this.frame >= 22) {
                        configureShot();
                        this.state = 119;
                    }
                }
            } else {
                // ballHeight4 counts down, and the score is updated on exactly the frame it
                // reaches zero.
                if (this.ballHeight4 > 0 && --this.ballHeight4 == 0) {
                    updateGameScore();
                    this.needsRedraw = true;
                    return;
                }
                if (this.breakPoint && this.exitCode == 1 && this.ballHeight4 == 0 && (getInputFlags() & 2) != 0) {
                    // animStep 0 gives shot 7, 1 gives 8, and any other value gives 3.
                    this.shotType = this.animStep == 0 ? 7 : fallbackShot;
                    if (this.animStep == 1) {
                        this.shotType = 8;
                    }
                    this.cameraSwap = this.autoPlay3;
                    updateGameScore();
                    this.needsRedraw = true;
                    // Blocks until input bit 2 is released, so one held press is not taken twice.
                    while ((getInputFlags() & 2) != 0) {
                        sleepMs(50);
                    }
                    return;
                }
                updatePlayer(0);
                updateGame();
                if (this.idleTimer > 0) {
                    // The shot adjustments run only on the frame where the countdown stands at
                    // exactly 3.
                    if (this.idleTimer == 3 && !this.soundOn && this.shotType == 0) {
                        runTurn();
                        // Set back to 3 after runTurn, so the decrement below leaves 2 whatever
                        // runTurn did.
                        this.idleTimer = 3;
                        if (this.autoPlay3) {
                            // Values above 9 grow only a third as fast. For example, 21 becomes 9
                            // + 4 = 13.
                            this.fadeDelay = (this.fadeDelay < 9 ? this.fadeDelay : 9) + ((this.fadeDelay - 9) / 3 > 0 ? (this.fadeDelay - 9) / 3 : 0);
                        }
                        switch (this.shotType) {
                            case 5:
                                this.ballHit = true;
                                if (this.ballDistance2 < 500) {
                                    if (this.autoPlay3) {
                                        this.fadeDelay = 8 < this.fadeDelay ? 8 : this.fadeDelay;
                                    } else {
                                        this.fadeDelay -= this.fadeDelay / 5;
                                        this.fadeDelay = 58 < this.fadeDelay ? 58 : this.fadeDelay;
                                        if (this.phase == 5 || this.phase == 7 || this.phase == 2) {
                                            speedFactor = 15;
                                        } else {
                                            speedFactor = 10;
                                        }
                                    }
                                    // The push is toward x = 120, the middle of the 240-wide
                                    // field. A ball right of 120 is pushed left.
                                    this.ballVelocityX = 120 < this.ballScreenX ? this.ballVelocityX - this.fadeDelay * speedFactor : this.ballVelocityX + this.fadeDelay * speedFactor;
                                }
                                break;
                            case 6:
                                this.ballHit = true;
                                if (this.ballDistance2 < 650 || (this.ballDistance2 < 750 && this.phase == 0)) {
                                    this.fadeDelay = 30 < this.fadeDelay ? 30 : this.fadeDelay;
                                    // Dividing by 20 with the velocity's own sign makes this term
                                    // non-negative. For example, -200 / -20 = 10, so the velocity
                                    // gains |v| / 20 plus fadeDelay * 7.
                                    this.ballVelocity2 += this.ballVelocity2 / (this.ballVelocity2 > 0 ? 20 : -20) + this.fadeDelay * 7;
                                    if (this.autoPlay3 && (this.phase == 4 || this.phase == 3)) {
                                        this.ballVelocity2 += 10;
                                    }
                                    if (this.ballDistance > 3500) {
                                        this.speedBoost += 10;
                                    }
                                }
                                if (this.autoPlay3) {
                                    // Same compression as for fadeDelay. For example, 15 becomes 9
                                    // + 2 = 11.
                                    this.heightPower = (this.heightPower < 9 ? this.heightPower : 9) + ((this.heightPower - 9) / 3 > 0 ? (this.heightPower - 9) / 3 : 0);
                                    if ((this.ballDistance2 < 180 && randomBelow2(100) < 70) || this.phase == 2) {
                                        this.ballVelocityX = 120 < this.ballScreenX ? this.ballVelocityX - this.heightPower * 20 : this.ballVelocityX + this.heightPower * 20;
                                    }
                                }
                                break;
                            case 10:
                                this.fadeDelay += 29;
                                // falls through to the shot type 4 adjustment
                            case 4:
                                if (this.ballDistance2 < 600 && this.phase != 8) {
                                    this.ballVelocity2 -= 15 + this.fadeDelay * 2;
                                    this.speedBoost -= (this.shotPower / 4) + ((this.fadeDelay * 15) / 10);
                                    // speedBoost never drops below 1 here.
                                    if (this.speedBoost < 1) {
                                        this.speedBoost = 1;
                                    }
                                    // Keeps 80% of the sideways speed. For example, 250 becomes
                                    // 200.
                                    this.ballVelocityX = (this.ballVelocityX * 80) / 100;
                                }
                                break;
                        }
                        // shotType is cleared before the second runTurn. The flags below come from
                        // the shot that call sets, and ballHit also needs fadeDelay of at least 2.
                        this.shotType = 0;
                        runTurn();
                        this.ballHit = (this.shotType == 5 || this.shotType == 6) && this.fadeDelay >= 2;
                        this.isServing2 = this.shotType == 4;
                        this.shotType = 0;
                    }
                    this.idleTimer--;
                    return;
                }
                // Once the countdown is over, the rally advances either through the sound rally or
                // through updateBall2.
                if (this.soundOn) {
                    runSoundRally();
                } else {
                    updateBall2();
                }
            }
            // agility rises once per handled frame, so the agility limits in shouldReturnBall act
            // as frame counts.
            this.agility++;
            this.frame++;
            this.needsRedraw = true;
        }
    }

    private void beginMatch() {
        setStatus(1, "");
        setStatus(2, "");
        applyPendingActions();
        // Without the unlock, only the prompt is shown and no match state changes.
        if (!isUnlocked2(1)) {
            showVideoExtensionPrompt(1);
            return;
        } else {
            this.controlMode = 1;
            this.hitStreak = 1;
            startGame(true);
            this.ballSpeed2 = 0;
            this.cursorY3 = 0;
            resetServeCount();
            releaseSprites();
            initGame2();
            this.needsRedraw = false;
            this.hasPendingSave = true;
            resetCameraPan();
            this.needsRedraw = false;
        }
    }

    private void drawMenuButton() {
        boolean selected;
        int yPos;
        if (this.hasExtraMenu) {
            // In portrait no button is drawn. In landscape the y position depends on hasExtraMenu.
            if (this.isPortrait) {
                return;
            }
            selected = this.buttonHeld[indexOfPlayerId(7)];
            yPos = 371;
        } else {
            if (this.isPortrait) {
                return;
            }
            selected = this.buttonHeld[indexOfPlayerId(7)];
            yPos = 347;
        }
        drawNamedSprite(7, yPos, 200, 46, 34, selected, "");
    }

    private void handleTouch2() {
        // -1 means neither check passed. 1 means the best score was available and taken, and 0
        // means the default slot was available. commitSlot runs in every case.
        this.netStatus = -1;
        clearFlag(0);
        if (this.dirty5) {
            if (isAvailable2(this.bestScores3[0])) {
                this.ballX10 = this.bestScores3[0];
                resetServeCount();
                this.netStatus = 1;
            }
        } else if (isAvailable2(-1)) {
            this.netStatus = 0;
        }
        commitSlot(0);
    }

    /**
     * Copies a region of netSprite to the same position, clipped to the 240x240 field. For
     * example, x = -10 with width 30 becomes x = 0 with width 20, and x = 230 with width 30 draws
     * 10 pixels. A width or height of exactly 0 after the shift is not rejected.
     */
    private void drawClipped(int x, int y, int width, int height) {
        if (x < 0) {
            width += x;
            if (width < 0) {
                return;
            }
            x = 0;
        }
        if (y < 0) {
            height += y;
            if (height < 0) {
                return;
            }
            y = 0;
        }
        // Regions starting at or beyond 240 are skipped entirely.
        if (x < 240 && y < 240) {
            int right = x + width;
            int clippedWidth = right >= 240 ? width - (right - 240) : width;
            int clippedHeight = y + height >= 240 ? height - ((y + height) - 240) : height;
            this.graphics2.drawRegion(this.netSprite, x, y, x, y, clippedWidth, clippedHeight);
        }
    }

    private void showOptions() {
        clearScreenGreen();
        drawCenteredText2("OPTIONS", 12, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawMenuItem("Backhand", this.twoHandedBackhand ? "TWO-HANDED" : "ONE-HANDED", "Choose how to swing at balls on your backhand side. A one-handed stroke has a long reach but is weak against high balls, while a two-handed stroke is the opposite.", 0);
        drawMenuItem("Title Music", padNumber(this.musicVolume, 4), "Set the title screen music's volume. Set to 0 to turn off.", 1);
        drawMenuItem("In-Game Music", this.autoPlay2 ? "  ON" : " OFF", "Enable to play music during gameplay.", 2);
        drawMenuItem("SFX", this.hintShown ? "  ON" : " OFF", "Enable to play sounds when the ball is hit.", 3);
    }

    private void showSplash() {
        // The splash image is loaded, drawn once, then recycled and released, so splashSprite is
        // null afterwards.
        FrameHolder holder = ImageLoader.loadImage("AndSplash.png");
        holder.reset();
        this.splashSprite = holder.getFrame();
        graphics.beginDraw();
        float fullWidth = this.screenWidth;
        float factor = this.scale;
        int scaledHeight = (int) (this.screenHeight / factor);
        int camX = (int) (this.cameraOffsetX / factor);
        int camY = (int) (this.cameraOffsetY / factor);
        // Centers the 200x33 image in the screen size divided by scale. For example, a width of
        // 480 at scale 2 gives (240 - 200) / 2 = 20, before the camera and offset shifts.
        graphics.drawImage(this.splashSprite, (((int) (fullWidth / factor)) - 200) / 2 - camX - this.offsetX, (scaledHeight - 33) / 2 - camY - this.offsetY);
        graphics.endDraw();
        this.splashSprite.recycle();
        this.splashSprite = null;
        // The splash stays visible for at least 250 ms.
        sleepQuietly(250L);
    }

    private String getSoundText() {
        return (this.optionFlags & 1) != 0 ? "\u6709\u308a" : "\u7121\u3057";
    }

    private String getLabel(int index) {
        return labelFor(index);
    }

    private boolean shouldReturnBall() {
        // With autoPlay3 the tests mirror the other side. They use pos < where the other side uses
        // pos >, with different limits per phase.
        int pos = this.ballX5;
        switch (this.phase) {
            case 0:
                if (this.autoPlay3) {
                    return this.agility > 15 || pos < 95 || (pos < 105 && this.ballDistance > 3200);
                }
                if (this.agility > 15) {
                    return true;
                }
                // How far aimPoint[0] sits left of 227 picks the stricter or looser limit.
                if (227 - this.aimPoint[0] > 45) {
                    return pos > 145 || (pos > 120 && this.ballDistance > 2800);
                }
                return pos > 175 || (pos > 145 && this.ballDistance > 3200);
            case 1:
                // In phase 1 a positive accum overrides the agility limit completely.
                if (this.accum > 0) {
                    return this.autoPlay3 ? pos < 125 : pos > 110;
                }
                if (this.autoPlay3) {
                    return this.agility > 17 || pos < 85;
                }
                return this.agility > 15 || pos > 150;
            case 2:
                return this.autoPlay3 ? this.agility > 6 || pos < 95 : this.agility > 5 || pos > 150;
            case 3:
            case 4:
                if (this.autoPlay3) {
                    return pos < 85;
                }
                return pos > 170;
            case 8:
                if (this.autoPlay3) {
                    return pos < 140;
                }
                return pos > 102;
            default:
                if (this.autoPlay3) {
                    return pos < 115 || this.agility > 13;
                }
                return pos > 130 || this.agility > 12;
        }
    }

    private void resetRally() {
        this.inOption = false;
        this.hasHint = false;
        this.ballVelX = 0;
        this.aiDelay3 = 0;
        this.ballX3 = 0;
        this.chapter = 0;
        this.cursorRow = 0;
        this.bestScores[0] = 100000;
        this.bestScores[1] = 100000;
        this.bestDistance = 100000;
        this.hasSetup = false;
        saveGame();
    }

    private FrameBitmap pickSprite(int kind, FrameBitmap defaultSprite) {
        // The alternate sprites are used only in portrait with neither hasSpin nor hasRotated,
        // option bit 1024 clear, and isAvailable true. Otherwise the caller's default is returned.
        if (this.isPortrait && !this.hasSpin && !this.hasRotated && (this.optionFlags & 1024) == 0 && isAvailable()) {
            switch (kind) {
                case 4:
                    return this.backhandSprite;
                case 5:
                case 6:
                    return this.forehandSprite;
                case 7:
                case 8:
                case 9:
                case 10:
                    return this.serveSprite;
            }
        }
        return defaultSprite;
    }

    private void handleTouchAlt() {
        this.netStatus = -1;
        clearFlag(0);
        if (this.dirty5) {
            if (isSlotAvailable(this.scores[0], 0)) {
                this.aceCount2 = this.scores[0];
                saveGame();
                this.netStatus = 1;
            }
        } else if (isSlotAvailable(-1, 0)) {
            this.netStatus = 0;
        }
        clearFlag(0);
        commitSlot(0);
    }

    private void drawBackground() {
        // Copies the 240x240 field from backgroundSprite2, starting at column backgroundWidth.
        this.graphics2.drawRegion(this.backgroundSprite2, 0, 0, this.backgroundWidth, 0, 240, 240);
    }

    private void drawMenuItems(String[] items, int x, int y, int width, int selectedIndex) {
        int count = items.length;
        int textX = x + 32;
        // Frame text starts 32 px right of x, and rows are 14 px apart.
        drawMenuFrame(textX, y + 3, maxTextWidth(items), 14, count, true, this.state != 0 || this.ballActive, true);
        for (int row = 0; row < count; row++) {
            // Outside state 0 the rows use black text with a blue arrow instead of white shadowed
            // text with a yellow arrow.
            if (this.state == 0) {
                if (selectedIndex == row) {
                    drawArrow(x + 12, (row * 14) + y + 8, Color.rgb(255, 255, 0), 1);
                }
                drawShadowText(items[row], textX, (row * 14) + y + 3, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            } else {
                if (selectedIndex == row) {
                    drawArrow(x + 12, (row * 14) + y + 8, Color.rgb(0, 0, 255), 1);
                }
                drawColoredText(items[row], textX, (row * 14) + y + 3, Color.rgb(0, 0, 0));
            }
            // The hovered row is drawn a second time over an orange bar, after its normal text.
            if (getHoverIndex() == row) {
                int rowY = (row * 14) + y;
                drawBar(x + 30, rowY + 2, maxTextWidth(items) + 4, this.graphics2.getFontHeight() + 2, Color.rgb(255, 128, 0));
                drawColoredText(items[row], textX, rowY + 3, Color.rgb(0, 0, 0));
            }
        }
    }

    private void drawText(String text, int x, int y) {
        // The baseline of the first line is y plus the font ascent, so y is the top of the text.
        int startY = y + (this.graphics2.getFontHeight() - this.graphics2.getFontDescent());
        int start = 0;
        while (true) {
            // Splits on '\n' (char 10). Each further line goes fontHeight + 2 lower, and a
            // trailing newline draws an empty last line.
            int newline = text.indexOf(10, start);
            if (newline == -1) {
                this.graphics2.drawString(text.substring(start), x, startY);
                return;
            } else {
                this.graphics2.drawString(text.substring(start, newline), x, startY);
                start = newline + 1;
                startY += this.graphics2.getFontHeight() + 2;
            }
        }
    }

    private String makeScoreCode(int score) {
        // Builds a code of the form check digit, "DY", digit string, "XU", then the tens of the
        // digit sum. For example, with multiplier 3, offset 15, score 40, a leading 7 and a
        // trailing 4: mixed = (80 + 15) * 3 = 285, digits = "73285154", digit sum 35, result
        // "5DY73285154XU3".
        Random random = new Random();
        int firstDigit = random.nextInt() / 10 % 9;
        int secondDigit = random.nextInt() / 10 % 90;
        int thirdDigit = random.nextInt() / 10 % 10;
        int fourthDigit = random.nextInt() / 10 % 10;
        // Java's % keeps the sign of the dividend, so each draw can be negative. The sign flips
        // below bring the draws to 0..8, 0..89, 0..9 and 0..9.
        if (firstDigit < 0) {
            firstDigit *= -1;
        }
        if (secondDigit < 0) {
            secondDigit *= -1;
        }
        // multiplier is always 1..9 and offset always 10..99, so both have a fixed width of one
        // and two digits in the string.
        int multiplier = firstDigit + 1;
        if (fourthDigit < 0) {
            fourthDigit *= -1;
        }
        int offset = secondDigit + 10;
        int mixed = ((score * 2) + offset) * multiplier;
        String digits = "";

        if (thirdDigit < 0) {
            thirdDigit *= -1;
        }

        // Field order is one random digit, the multiplier, the variable-length mixed value, the
        // two-digit offset and one random digit.
        digits = digits + thirdDigit;
        digits = digits + multiplier;
        digits = digits + mixed;
        digits = digits + offset;
        digits = digits + fourthDigit;

        // Digit sum of the string. Its last digit leads the code and the rest follows "XU".
        int crc = 0;
        for (int j = 0; j < digits.length(); j++) {
            crc += digits.charAt(j) - 48;
        }
        return crc % 10 + "DY" + digits + "XU" + crc / 10;
    }

    private String getLabelFor(int index) {
        return getSideName(this.bestScores3[index]);
    }

    private boolean allLoaded() {
        return this.isImageLoaded && this.isFast && this.canAdvance && this.hintShown2;
    }

    private boolean submitScore(int score, int extra, String comment) {
        // The comment is cut to its first 20 characters before it is URL-encoded.
        if (comment.length() > 20) {
            comment = comment.substring(0, 20);
        }
        String url = "http://scores.example/common/rank/ranken.php?app=TennisE&score=" + makeScoreCode(score) + "&id=" + this.userId + "&comment=" + urlEncode(comment);
        // Success means only that the first '|'-separated field of the reply is exactly "OK".
        return split('|', fetchText(url + "&ver=3"))[0].equals("OK");
    }

    private void initGame3() {
        this.continueAllowed = true;
        this.ballSpeedBase = 6;
        this.cursorIndex = 0;
        this.activePlayer = this.order[0];
        this.state = 109;
        resetRally();
    }

    private void drawMenu() {
        if (this.controlMode != 1) {
            // Both branches draw the same landscape layout as drawTitleMenu. In portrait nothing
            // is drawn.
            if (!this.isPortrait) {
                int spriteY;
                if (this.hasExtraMenu) {
                    drawNamedSprite(5, 348, 74, 44, 40, false, "");
                    drawNamedSprite(6, 398, 74, 44, 40, false, "");
                    drawNamedSprite(4, 372, 134, 44, 54, true, "");
                    spriteY = 371;
                } else {
                    drawNamedSprite(5, 348, 24, 44, 40, false, "");
                    drawNamedSprite(6, 348, 74, 44, 40, false, "");
                    drawNamedSprite(4, 348, 134, 44, 54, true, "");
                    spriteY = 347;
                }
                drawNamedSprite(7, spriteY, 200, 46, 34, false, "");
                return;
            }
            return;
        }
        drawTitleMenu();
    }

    private void resetToTitle() {
        this.ballActive = false;
        // While flashing the threshold starts at 6, otherwise at 1.
        this.gameThreshold = this.flashing ? 6 : 1;
        resetServeCount();
        this.aimY = 0;
        this.isGameOver = false;
        // Doubles reloads stage, message and difficulty. Otherwise only state 181 is set. The
        // character sprite is reloaded in both cases.
        if (this.doublesMode) {
            this.ballX = 0;
            loadStage(this.ballLevel);
            loadMessage(this.ballSpeed6);
            setupDifficulty();
        } else {
            this.state = 181;
        }
        loadCharacterSprite(this.ballSpeed6);
    }

    /**
     * Same clipping as drawClipped, but the source is shifted right by backgroundWidth inside
     * backgroundSprite2.
     */
    private void drawSprite2(int x, int y, int width, int height) {
        if (x < 0) {
            width += x;
            if (width < 0) {
                return;
            }
            x = 0;
        }
        if (y < 0) {
            height += y;
            if (height < 0) {
                return;
            }
            y = 0;
        }
        if (x < 240 && y < 240) {
            int right = x + width;
            int clippedWidth = right >= 240 ? width - (right - 240) : width;
            int clippedHeight = y + height >= 240 ? height - ((y + height) - 240) : height;
            this.graphics2.drawRegion(this.backgroundSprite2, x, y, x + this.backgroundWidth, y, clippedWidth, clippedHeight);
        }
    }

    private void drawOptionList(String[] items, int x, int y, int width, int selectedIndex) {
        drawCheckedMenuItems(items, x, y, width, selectedIndex, null);
    }

    private void drawColoredText(String text, int x, int y, int color) {
        this.graphics2.setColor(color);
        drawText(text, x, y);
    }

    private String makeRankCode(int score) {
        // Builds the code exactly as makeScoreCode does. For example, score 40 with the same draws
        // also gives "5DY73285154XU3".
        Random random = new Random();
        int firstDigit = random.nextInt() / 10 % 9;
        int secondDigit = random.nextInt() / 10 % 90;
        int thirdDigit = random.nextInt() / 10 % 10;
        int fourthDigit = random.nextInt() / 10 % 10;
        if (firstDigit < 0) {
            firstDigit *= -1;
        }
        if (secondDigit < 0) {
            secondDigit *= -1;
        }
        int multiplier = firstDigit + 1;
        if (fourthDigit < 0) {
            fourthDigit *= -1;
        }
        int offset = secondDigit + 10;
        int mixed = ((score * 2) + offset) * multiplier;
        String digits = "";

        if (thirdDigit < 0) {
            thirdDigit *= -1;
        }

        digits = digits + thirdDigit;
        digits = digits + multiplier;
        digits = digits + mixed;
        digits = digits + offset;
        digits = digits + fourthDigit;

        int crc = 0;
        for (int j = 0; j < digits.length(); j++) {
            crc += digits.charAt(j) - 48;
        }
        return crc % 10 + "DY" + digits + "XU" + crc / 10;
    }

    private String getLabelAt(int index) {
        return getLabel(this.scores[index]);
    }

    private boolean isKeyPressed(int key) {
        int flags = getInputFlags();
        // Keys 0..4 each test a fixed input bit (4, 8, 16, 32, 2) or courtGrid[key][0]. Higher
        // keys test both entries of courtGrid[key], so key must be within courtGrid.
        if (key != 0) {
            if (key != 1) {
                if (key != 2) {
                    if (key != 3) {
                        if (key != 4) {
                            int[] pair = this.courtGrid[key];
                            if ((flags & (1 << pair[0])) != 0 || (flags & (1 << pair[1])) != 0) {
                                return true;
                            }
                        } else if ((flags & 2) != 0 || (flags & (1 << this.courtGrid[4][0])) != 0) {
                            return true;
                        }
                    } else if ((flags & 32) != 0 || (flags & (1 << this.courtGrid[3][0])) != 0) {
                        return true;
                    }
                } else if ((flags & 16) != 0 || (flags & (1 << this.courtGrid[2][0])) != 0) {
                    return true;
                }
            } else if ((flags & 8) != 0 || (flags & (1 << this.courtGrid[1][0])) != 0) {
                return true;
            }
        } else if ((flags & 4) != 0 || (flags & (1 << this.courtGrid[0][0])) != 0) {
            return true;
        }
        return false;
    }

    private boolean submitScoreV2(int score, int extra, String comment, int index) {
        // The comment is cut to 20 characters. The id sent is hitX[index], so index must be within
        // hitX.
        if (comment.length() > 20) {
            comment = comment.substring(0, 20);
        }
        String url = "http://scores.example/common/rank/ranken.php?app=Tennis2E&score=" + makeRankCode(score) + "&id=" + this.hitX[index] + "&comment=" + urlEncode(comment);
        String respone = fetchText(url + "&ver=12");
        // Only the first '|'-separated field of the reply is checked against "OK".
        return split('|', respone)[0].equals("OK");
    }

    private void resetGameState2() {
        this.ballActive = false;
        // Clears all progress counters and always ends in state 100, unlike resetToTitle.
        this.flashing = false;
        this.gameThreshold = 1;
        resetServeCount();
        this.bonus = 0;
        this.roundsWon = 0;
        this.bonusCount = 0;
        this.ballLevel = 0;
        this.ballSpeed6 = 0;
        this.aimY = 0;
        this.isGameOver = false;
        this.state = 100;
    }

    private void drawTitleMenu() {
        if (!this.isPortrait) {
            int spriteY;
            if (this.hasExtraMenu) {
                drawNamedSprite(5, 348, 74, 44, 40, false, "");
                drawNamedSprite(6, 398, 74, 44, 40, false, "");
                drawNamedSprite(4, 372, 134, 44, 54, true, "");
                spriteY = 371;
            } else {
                drawNamedSprite(5, 348, 24, 44, 40, false, "");
                drawNamedSprite(6, 348, 74, 44, 40, false, "");
                drawNamedSprite(4, 348, 134, 44, 54, true, "");
                spriteY = 347;
            }
            drawNamedSprite(7, spriteY, 200, 46, 34, false, "");
        }
    }
}
