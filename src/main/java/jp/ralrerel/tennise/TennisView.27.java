package jp.ralrerel.tennise;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.IOException;
import java.io.InputStream;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
    private boolean ballDead;
    private int pointEndCode;
    private int tossSpeed;
    private int outCount;
    private int tossPower;
    private int winnerCount;
    private int tossAngle;
    private int errorCount;
    private int playerX;
    private int volleyCount;
    private int playerY;
    private int smashCount;
    private int opponentX;
    private int defaultServeType;
    private int opponentY;
    private int serveType;
    private int menuCursor;
    private int targetX;
    private int experiencePoints;
    private boolean selectionConfirmed;
    private int textOffset;
    private int targetY;
    private int ballScreenX;
    private int ballScreenY;
    private int itemCursor;
    private int ballPosX;
    private int selectedItem;
    private int ballPosY;
    private int itemScroll;
    private int pointDecided;
    private int ballHeight;
    private int ballSpeedX;
    private int ballSpeedY;
    private boolean playerServes;
    private int verticalSpeed;
    private int shotType;
    private boolean serveFromRight;
    private int gravity;
    private int shotStrength;
    private boolean serveLocked;
    private int previousRise;
    private int counter;
    private int curveX;
    private int menuTimer;
    private int blinkTimer;
    private boolean paused;
    private boolean soundEnabled;
    private int loadProgress;
    private int scrollOffset;
    private boolean lastShotByPlayer;
    private int liftSpeed;
    private boolean fullUnlock;
    private boolean canMove;
    private boolean playerShot;
    private int liftGrowth;
    private boolean touchActive;
    private int bounceMarkTime;
    GameImage backgroundImage;
    private int bounceLift;
    private int randomSeed;
    private int sideSpin;
    private boolean faultCalled;
    GameImage courtImage;
    private int courtFriction;
    private boolean letCalled;
    private int bounceCount;
    private boolean aceScored;
    private int bounceMarkTimer;
    private boolean reboundDone;
    private boolean altFrame;
    GameImage playerImage;
    private int resultCode;
    private GameGraphics graphics;
    private int matchType;
    private boolean freeFall;
    private int messageTimer;
    private int swingFrame;
    private int swingPhase;
    private int hitCount;
    private int frameCount;
    private boolean messageVisible;
    private int menuSelection;
    private boolean swingStarted;
    private int waitFrames;
    private int missCount;
    private int touchX;
    private int remainingTries;
    private boolean touchDown;
    private int touchY;
    private int menuScroll;
    private int keyCode;
    private int keyRepeat;
    GameImage ballImage;
    private int swingTimer;
    private int fadeLevel;
    private int aceCount;
    private boolean keyPressed;
    private boolean pendingError;
    private int aimOffsetY;
    private int faultCount;
    private boolean errorLocked;
    private int aimOffsetX;
    private int netCount;
    private int gameState = -10341;
    private boolean[] approachFlags;
    private boolean[] attackSkills;
    private boolean[] volleySkills;
    private int[] highScores;
    final int[] itemOrder;
    private boolean[] unlocked;

    private void resetSelection() {
        fullUnlock = false;
        selectionConfirmed = false;
        menuSelection = 0;
        remainingTries = 3;
        menuScroll = 0;
        itemCursor = 0;
        itemScroll = 0;
        // The cursor starts on the first entry of itemOrder, so itemOrder must not be empty.
        selectedItem = itemOrder[0];
        gameState = 101;
        refreshMenu();
    }

    private int findSlot(int index) {
        return -1;
    }

    // Positions are kept in hundredths of a pixel; the ball's height counts down to the ground at 0.
    private void updateBall() {
        int verticalSpeed = this.verticalSpeed;
        int liftSpeed = this.liftSpeed;
        int rise = verticalSpeed + liftSpeed;
        int height = this.ballHeight;
        if (this.bounceCount <= 0) {
            int previousRise = this.previousRise;
            // Before the first bounce the rise may not shrink unless the ball is in free fall. The
            // vertical speed is raised so that rise becomes the previous rise plus 5.
            if (rise < previousRise && !freeFall) {
                this.verticalSpeed = previousRise - liftSpeed + 5;
            }
        }
        // This stores the rise as computed above, not the corrected one.
        this.previousRise = rise;
        int posX = ballPosX;
        int speedX = this.ballSpeedX;
        ballPosX = posX + speedX;
        int posY = ballPosY;
        int speedY = this.ballSpeedY;
        ballPosY = posY - speedY;
        // A positive vertical speed lowers the ball and a negative one lifts it. Gravity is added
        // to it every frame.
        this.ballHeight = height - this.verticalSpeed;
        // Horizontal speeds lose 1 only on even frames, so they decay at half a unit per frame.
        if (frameCount % 2 == 0) {
            this.ballSpeedX = speedX - 1;
            this.ballSpeedY = speedY - 1;
        }
        if (touchesNet()) {
            this.ballSpeedX -= this.curveX;
            int currentHeight = this.ballHeight;
            int currentLift = this.liftSpeed;
            this.ballHeight = currentHeight - currentLift;
            if (this.bounceCount == 0 && currentLift > 0) {
                this.liftSpeed = currentLift + liftGrowth;
            }
        }
        int currentSpeed = this.verticalSpeed;
        int gravity = this.gravity;
        int fall = currentSpeed + gravity;
        this.verticalSpeed = fall;
        int bounceCount = this.bounceCount;
        // After a bounce, a type 0 shot falls faster by half the gravity plus |speedY|/25. With
        // gravity 20 and speedY -500, that adds 10 + 20 = 30.
        if (bounceCount >= 1 && this.shotType == 0 && fall >= -100) {
            int halfGravity = gravity / 2;
            int currentSpeedY = this.ballSpeedY;
            this.verticalSpeed = fall + (halfGravity + (currentSpeedY <= 0 ? -currentSpeedY : currentSpeedY) / 25);
        }
        boolean playerShot = this.playerShot;
        // A player's shot turns back once it passes Y 1000, which is 10 pixels. The Y speed is
        // reversed and quartered, X is quartered and the curve is cleared. reboundDone keeps this
        // from happening twice.
        if (playerShot && !ballDead && !reboundDone && ballPosY < 1000) {
            this.ballSpeedY = this.ballSpeedY * -1 / 4;
            this.ballSpeedX /= 4;
            this.curveX = 0;
            reboundDone = true;
        }
        if (this.ballHeight <= 0) {
            bounceMarkTimer = bounceMarkTime;
            // A second bounce decides the point.
            if ((this.bounceCount = bounceCount + 1) >= 2 && pointDecided == 0) {
                pointEndCode = 3;
                if (matchType == 1) {
                    pointEndCode = 8;
                }
                pointDecided = 1;
                lastShotByPlayer = playerShot;
            }
            this.liftSpeed = 0;
            // The ball leaves the ground upward, because the speed is negative.
            this.verticalSpeed = -bounceLift - 50;
            this.curveX /= 2;
            // An opponent's type 0 shot has gravity capped at 20. Every other shot has gravity
            // raised to at least 12.
            if (!playerShot && this.shotType == 0) {
                if (gravity >= 20) {
                    gravity = 20;
                }
            } else if (gravity <= 12) {
                gravity = 12;
            }
            this.gravity = gravity;
            // Move the ball back to where it actually touched the ground.
            int landingX = ballPosX;
            int bounceSpeedX = this.ballSpeedX;
            // overshoot is how far below the ground the step ended. The position is wound back by
            // overshoot/rise of one step. With height 30 and rise 50, it steps back 20/50 of the
            // speed, and then back a further tenth of the speed.
            int overshoot = rise - height;
            int correctedX = ballPosX = landingX - bounceSpeedX * overshoot / rise;
            int landingY = ballPosY;
            int bounceSpeedY = this.ballSpeedY;
            int correctedY = landingY + overshoot * bounceSpeedY / rise;
            int bounceX = ballPosX = correctedX - bounceSpeedX / 10;
            int bounceY = ballPosY = correctedY + bounceSpeedY / 10;
            this.ballHeight = 0;
            // A dead ball only leaves a mark. It skips damping, the error rolls and
            // applyBallPosition.
            if (ballDead) {
                ballScreenX = bounceX / 100;
                ballScreenY = bounceY / 100;
                addBounceMark();
                return;
            }
            // Each bounce keeps 3/5 of the speed and then loses the court friction percent. Y is
            // then scaled by (1000 - |spin|)/1500. For example, speedY 1000 with friction 10 and
            // spin 100 gives 600, then 540, then 324.
            int slowedX = bounceSpeedX * 3 / 5;
            int friction = this.courtFriction;
            int dampedX = slowedX * (100 - friction) / 100;
            int sideSpin = this.sideSpin;
            this.ballSpeedX = dampedX + sideSpin;
            this.ballSpeedY = (this.ballSpeedY = bounceSpeedY * 3 / 5 * (100 - friction) / 100) * (1000 - (sideSpin <= 0 ? -sideSpin : sideSpin)) / 1500;
            // Type 0 reaches the error only when random(100) is above 70. Types 1, 5 and 6 must
            // also first roll above 90. Type 2 always reaches the strength check. Any other type
            // never sets an error.
            errorCheck: {
                if (playerShot) {
                    int shotType = this.shotType;
                    lowChance: {
                        if (shotType != 0) {
                            if (shotType != 1) {
                                if (shotType == 2) {
                                    break lowChance;
                                }
                                if (shotType != 5 && shotType != 6) {
                                    break errorCheck;
                                }
                            }
                            if (shotStrength > 100 && random(2) == 0 && (attackSkills[0] || volleySkills[0])) {
                                approachFlags[1] = true;
                            }
                            if (random(100) <= 90) {
                                break errorCheck;
                            }
                        }
                        if (random(100) <= 70) {
                            break errorCheck;
                        }
                    }
                    // Only shots weaker than 400 can leave a pending error, and only while errors
                    // are not locked.
                    if (shotStrength < 400 && !errorLocked) {
                        pendingError = true;
                    }
                } else {
                    int shotType = this.shotType;
                    // The opponent gets an approach chance only on types 2, 5, 6 or 7 that are
                    // weaker than 400. It needs a coin flip and one of the two first skills.
                    if ((shotType == 2 || shotType == 5 || shotType == 6 || shotType == 7) && shotStrength < 400 && random(2) == 0 && (attackSkills[0] || volleySkills[0])) {
                        approachFlags[0] = true;
                    }
                }
            }
            // The mark is drawn only on the first bounce.
            if (this.bounceCount == 1) {
                ballScreenX = ballPosX / 100;
                ballScreenY = ballPosY / 100;
                addBounceMark();
            }
        }
        ballScreenX = ballPosX / 100;
        ballScreenY = ballPosY / 100;
        applyBallPosition();
    }

    private void drawLabel(String text, int x, boolean flag) {
        drawLabelWithWidth(text, x, textWidth(text), flag);
    }

    private void drawExperiencePanel() {
        drawPanel(40, 54, true, false, false, false, altFrame ? 1 : 0);
        drawCursor(20, menuCursor * 13 + 58, Color.rgb(0, 0, 255), 1);
        graphics.setColor(Color.rgb(255, 0, 0));
        drawText("      XP: " + experiencePoints, 222, 186);
    }

    private void drawCenteredText(String text, int y, int color, int outlineColor) {
        // This centres the text on a 240-pixel width. A width of 100 starts at x 70.
        drawTextStyled(text, (240 - textWidth(text)) / 2, y, color, outlineColor);
    }

    private byte[] readFully(InputStream stream) throws IOException {
        byte[] buffer = new byte[65535];
        int length = 0;
        while (true) {
            // The input is capped at 65535 bytes. Once the buffer is full the read asks for 0
            // bytes, the loop ends, and any rest of the stream stays unread.
            int read = stream.read(buffer, length, 65535 - length);
            if (read <= 0) {
                byte[] result = new byte[length];
                System.arraycopy(buffer, 0, result, 0, length);
                return result;
            }
            length += read;
        }
    }

    private String serveName(int index) {
        String name;
        switch (index) {
            case 0:
                name = "Basic";
                break;
            case 1:
                name = "Flat";
                break;
            case 2:
                name = "Topspin";
                break;
            case 3:
                name = "Slice";
                break;
            case 4:
                name = "Kick";
                break;
            case 5:
                name = "Advanced Topspin";
                break;
            case 6:
                name = "Topspin-Slice";
                break;
            case 7:
                name = "Twist";
                break;
            case 8:
                name = "\u30ea\u30d0\u30fc\u30b9";
                break;
            default:
                // An index outside 0 to 8 returns " Serve" alone.
                name = "";
                break;
        }
        return name + " Serve";
    }

    // Without the full unlock, entries 16 to 30 stay unavailable.
    private boolean isUnlocked(int index) {
        if (fullUnlock) {
            return unlocked[itemOrder[index]];
        }
        return unlocked[itemOrder[index]] && (index < 16 || 31 <= index);
    }

    private void setupServe() {
        if (playerServes) {
            int speed;
            if (serveFromRight) {
                // Positions are in hundredths of a pixel, so 22700 is row 227.
                playerX = 14000;
                opponentX = 6300;
                speed = 80;
            } else {
                playerX = 10000;
                opponentX = 17700;
                speed = 160;
            }
            tossSpeed = speed;
            targetX = playerX;
            targetY = 22700;
            gameState = 186;
            // A locked serve keeps its last type, power and angle. They are reset only when
            // unlocked or before any power has been set.
            if (!serveLocked || tossPower == 0) {
                serveType = defaultServeType;
                tossPower = tossSpeed;
                tossAngle = 82;
            }
        } else {
            int startX;
            if (serveFromRight) {
                opponentX = 10000;
                startX = 18500;
            } else {
                opponentX = 14000;
                startX = 5500;
            }
            playerX = startX;
            targetX = opponentX;
            targetY = 5000;
            gameState = 220;
        }
        // Both players' rows and all per-point counters are reset on every serve, on either side.
        playerY = 22700;
        opponentY = 2000;
        aimOffsetX = 50;
        aimOffsetY = 50;
        swingTimer = 0;
        swingStarted = false;
        canMove = true;
        faultCalled = false;
        letCalled = false;
        aceScored = false;
        hitCount = 0;
        missCount = 0;
        aceCount = 0;
        faultCount = 0;
        netCount = 0;
        outCount = 0;
        winnerCount = 0;
        errorCount = 0;
        volleyCount = 0;
        smashCount = 0;
        swingFrame = 0;
        swingPhase = 0;
    }

    private boolean isSlotUsed(int index) {
        return false;
    }
}
