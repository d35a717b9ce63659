package jp.ralrerel.tennise;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private int menuTimer;
    private boolean soundEnabled;
    private boolean paused;
    private int scrollY;
    private int scrollX;
    GameImage courtImage;
    private int volleyTimer;
    private int offsetX;
    private int playerPower;
    private int rallyCount;
    private int offsetY;
    private boolean musicOn;
    private int frameCounter;
    private int ballCount2;
    private int bounceFrames;
    private int barOffset;
    private int roundsWon;
    private int cursorY;
    private int ballPixelX;
    private int ballHeight2;
    private int cursorPos;
    private boolean isPortrait;
    private boolean touchLocked;
    private int ballX2;
    private int ballY2;
    private int ballXValue;
    private int ballSpeed3;
    private long saveTimestamp;
    private int ballAngle;
    private int ballDx;
    private String matchLabel;
    private int ballDy;
    private boolean dirty3;
    private int spinX;
    private boolean hasExtraMenu;
    private int fadeAlpha;
    private int textWidth;
    private int viewHeight;
    private int ballSpeed5;
    private int cursorIndex;
    private int aimX2;
    private int ballZ;
    private int aimY2;
    private int bounceCount;
    private int aimZ2;
    private int ballY4;
    private int aimBias;
    private int musicPosition;
    private int faultCount;
    private int bonusCount;
    private int leftOffset;
    private boolean hasNet;
    private int cpuSkill;
    private int shotType;
    private int difficulty2;
    private int rallyBonus;
    private int ballSpeedTarget;
    private int randomSeed;
    private int pointCount;
    private int randomValue;
    private boolean touchActive;
    private boolean aiEnabled;
    private int ballShadowX;
    private int arcStep;
    private boolean autoMode;
    private int targetSpeed;
    private int fatigueTicks;
    private boolean clearLine;
    private boolean loaded;
    private int bonusLevel;
    GameImage ballSprite;
    private boolean ballOut2;
    private int ballBounces;
    private boolean ballDown;
    private int animFrame5;
    private boolean blocked;
    private int courtBounce;
    private boolean isBallDropped;
    private int ballAngle2;
    GameImage menuImage;
    private boolean isAiming;
    private int aiSpeed;
    private int aiAggression;
    private int ballCount3;
    private int racketX;
    private boolean inMenu;
    private boolean volleyMode;
    private GameGraphics graphics2;
    private int racketY;
    private int textX;
    private int animationTick;
    private int racketWidth;
    private int textY;
    private int countdownTicks;
    private int courtFlags;
    private int racketHeight;
    private int gridHeight;
    private boolean hasRacket;
    private int bonusB2;
    private int textColor;
    private boolean chaseRight;
    private int aiMode;
    private int screenRightX;
    private int bonusC;
    private int errorCode;
    private int cpuPosition;
    private int frameCount;
    private int touchRightEdge;
    private int state = -10341;
    private int[] scoreTable;
    private int[] levelTable;
    private int[] stageTable;
    final String[][] labels4;
    final int[] colorIndices;
    final int[] frameIndices;
    private boolean[] activeCells;
    private boolean[] checkedFlags;
    private int[] buttonActions;
    private int[] hitboxX;
    private int[] hitboxTop;
    private int[] hitboxWidth;
    private int[] hitboxHeight;
    private int[] hitboxIds;
    private boolean[] buttonHeld;

    private void updatePlay() {
        int i;
        int i2;
        // Positions are kept in hundredths of a pixel, so 12345 becomes 123 here. These are read
        // before this frame's moves, so the checks below use the old positions.
        int i3 = this.ballX2 / 100;
        int i4 = this.ballY2 / 100;
        int i5 = this.ballPixelX / 100;
        int i6 = this.ballHeight2 / 100;
        // While courtBounce counts down after a hit, each frame only slides ballPixelX one
        // computeBarOffsetX step. It moves right while ballAngle2 lasts, then left while aiSpeed
        // lasts, and returns before any aim or hit logic. errorCode is pinned to 0 or 100 to match
        // the direction.
        if (this.courtBounce > 0) {
            if (this.ballAngle2 > 0) {
                this.errorCode = 0;
                this.ballAngle2--;
                this.ballPixelX += computeBarOffsetX(true);
            } else if (this.aiSpeed > 0) {
                this.errorCode = 100;
                this.aiSpeed--;
                this.ballPixelX -= computeBarOffsetX(false);
            }
            this.courtBounce--;
            return;
        }
        computeTargetSpeed();
        int i7 = i5 - i3;
        int i8 = this.ballDx;
        if (i8 <= 0) {
            i8 = -i8;
        }
        if (this.aiEnabled) {
            // Within 10 pixels of gridHeight, the step is min(arcStep, 1599)/7 + 70, which is at
            // most 298. For example, arcStep 700 gives 170 and shifts errorCode by (700/300)*5 =
            // 10.
            if ((this.gridHeight / 100 - i5 > 0 ? this.gridHeight / 100 - i5 : -(this.gridHeight / 100 - i5)) < 10) {
                int min = this.gridHeight / 100 - i5;
                if (min <= 0) {
                    i2 = (this.arcStep < 1599 ? this.arcStep : 1599) / 7 + 70;
                    this.errorCode += (this.arcStep / 300) * 5;
                    i = 0;
                } else {
                    i = (this.arcStep < 1599 ? this.arcStep : 1599) / 7 + 70;
                    this.errorCode -= (this.arcStep / 300) * 5;
                    i2 = 0;
                }
            } else if (this.gridHeight + 1200 < this.ballPixelX) {
                i = computeBarOffsetX(false);
                i2 = 0;
            } else if (this.gridHeight - 1200 > this.ballPixelX) {
                i2 = computeBarOffsetX(true);
                i = 0;
            } else {
                i = 0;
                i2 = 0;
            }
        } else {
            // Without clearLine the idle band is 110 to 130 pixels; with it, the band is 100 to
            // 120.
            int i9 = this.clearLine ? 0 : 10;
            if (i9 + 120 < this.ballPixelX / 100) {
                i = computeBarOffsetX(false);
                i2 = 0;
                this.errorCode += 10;
            } else if (i9 + 100 > this.ballPixelX / 100) {
                i2 = computeBarOffsetX(true);
                i = 0;
                this.errorCode -= 10;
            } else {
                i = 0;
                i2 = 0;
            }
            if (this.bonusC > 0) {
                this.bonusC--;
            }
        }
        // chaseRight remembers the side last chased. Crossing to the other side first drains
        // bonusC by 4 per frame, with errorCode pinned to one edge. The side switches only once
        // bonusC reaches 0, and bonusC always ends the frame within 0..20.
        if (this.aiEnabled) {
            boolean z = false;
            if (this.gridHeight / 100 + 10 <= i5) {
                if (this.chaseRight || this.bonusC <= 0) {
                    this.errorCode += this.bonusC;
                    this.chaseRight = true;
                    z = true;
                } else {
                    this.bonusC -= 4;
                    this.errorCode = 0;
                }
            } else if (this.gridHeight / 100 - 10 >= i5) {
                if (!this.chaseRight || this.bonusC <= 0) {
                    this.errorCode -= this.bonusC;
                    this.chaseRight = false;
                    z = true;
                } else {
                    this.bonusC -= 4;
                    this.errorCode = 100;
                }
            }
            if (z && this.bonusC < 20) {
                this.bonusC += (this.arcStep / 300) + 2;
            }
            if (this.bonusC < 0) {
                this.bonusC = 0;
            }
            if (this.bonusC > 20) {
                this.bonusC = 20;
            }
        }
        if (this.errorCode < 0) {
            this.errorCode = 0;
        }
        if (this.errorCode > 100) {
            this.errorCode = 100;
        }
        // countdownTicks resets to 5 while errorCode is strictly inside 0..100 and runs down to 0
        // at either end. A hit adds countdownTicks*100, up to 500, to the shot value.
        if (this.errorCode <= 0 || this.errorCode >= 100) {
            if (this.countdownTicks > 0) {
                this.countdownTicks--;
            }
        } else {
            this.countdownTicks = 5;
        }
        // animationTick counts frames without a step, or with ballDown set. The hit below
        // subtracts up to 15 of these frames from the aim spread.
        if ((i2 == 0 && i == 0) || this.ballDown) {
            this.animationTick++;
        } else {
            this.rallyCount++;
            this.bounceFrames = 5;
            this.animationTick = 0;
            this.ballPixelX = (this.ballPixelX + i2) - i;
        }
        int computeSpin = computeSpin();
        if (computeSpin != 0) {
            if (this.errorCode == 50) {
                this.errorCode = 51;
            }
            this.rallyCount++;
            this.ballHeight2 += computeSpin;
            // 7300 is 73 pixels, the same bound the shot choice tests against i6.
            if (this.ballHeight2 >= 7300) {
                this.ballHeight2 = 7300;
            }
        }
        this.isAiming = this.ballHeight2 / 100 >= 33;
        this.ballOut2 = false;
        // A hit needs the ball 3 to 25 pixels past i6 vertically and aiEnabled still set. The
        // reach checks below allow leftOffset/250 + 22 pixels on one side and cpuSkill/250 + 22 on
        // the other.
        if (i4 <= i6 + 25 && i4 >= i6 + 3 && this.aiEnabled && !this.isBallDropped && (!this.blocked || !this.isAiming)) {
            // The ball must be within the racket's reach on either side
            if (i5 - ((this.leftOffset / 250) + 22) > i3) {
                return;
            }
            if ((this.cpuSkill / 250) + 22 + i5 < i3) {
                return;
            }
            if (this.ballSpeed3 > 3800 && this.isAiming) {
                return;
            }
            int ballXPosition = getBallXPosition();
            if (this.ballZ == 0 && (ballXPosition < 3000 || 21000 < ballXPosition)) {
                return;
            }
            // Choose the shot type (i11) and its power (i13)
            int i11;
            int i13;
            if (this.ballZ == 0) {
                i11 = (this.ballSpeed3 <= 2200 && (this.ballSpeed3 <= 1750 || i6 < 73)) ? 5 : 4;
                // Each pixel of sideways gap beyond 25 adds 100 and forces type 5, so a gap of 30
                // gives 500.
                if ((i7 > 0 ? i7 : -i7) > 25) {
                    i13 = ((i7 > 0 ? i7 : -i7) - 25) * 100;
                    i11 = 5;
                } else {
                    i13 = 0;
                }
                this.cpuPosition = i5 < i3 ? 0 : 100;
                this.cursorY = 10;
            } else {
                int error = this.errorCode;
                boolean lowError = error < 20;
                this.cpuPosition = i5 < i3 ? 0 : 100;
                // Here each pixel beyond 23 adds 160, so a gap of 28 gives 800. Otherwise
                // errorCode's distance from the side taken adds 20 per point: 30 and 70 both give
                // 600. Being more than 5 pixels on the wrong side cancels the hit.
                if ((i7 > 0 ? i7 : -i7) > 23) {
                    i13 = ((i7 > 0 ? i7 : -i7) - 23) * 160;
                } else if (error < 50) {
                    i13 = error * 20;
                    if (i5 - 5 > i3) {
                        return;
                    }
                    this.cpuPosition = 0;
                } else if (error >= 50) {
                    i13 = (100 - error) * 20;
                    if (i5 + 5 < i3) {
                        return;
                    }
                    this.cpuPosition = 100;
                } else {
                    i13 = 0;
                }
                if (i8 < 260 && this.ballSpeed3 <= 2200 && this.ballHeight2 / 100 >= 57 && this.ballDy < 0) {
                    this.ballOut2 = true;
                    return;
                }
                this.volleyTimer = 10;
                // Fast ballDx adds to the value. In autoMode it adds 2/5 of the excess over 690,
                // so 1190 adds 200. Otherwise it adds twice the excess over (leftOffset +
                // cpuSkill)/400 + 420; with both at 999 that threshold is 424.
                if (this.autoMode) {
                    if (i8 > 690) {
                        i13 += (i8 - 690) * 2 / 5;
                    }
                } else {
                    int reach = (this.leftOffset + this.cpuSkill) / 400 + 420;
                    if (i8 > reach) {
                        i13 += (i8 - reach) * 2;
                    }
                }
                if (i8 < 300 && !this.autoMode && this.ballSpeed3 > 2200) {
                    i11 = 2;
                } else if ((!lowError || this.ballSpeed3 <= 2600 && (this.aiAggression <= randomBelow(100) || this.volleyMode)) && i13 <= 500) {
                    int speed = this.ballDx <= 0 ? -this.ballDx : this.ballDx;
                    if (this.autoMode ? speed > 1250 : speed > 950) {
                        i11 = 1;
                    } else {
                        i11 = this.isAiming ? 1 : 0;
                    }
                } else {
                    i11 = 1;
                }
            }
            int i14 = i13 + (this.countdownTicks * 100);
            this.ballSpeed5 = 0;
            this.spinX = 0;
            // Each shot type adds (999 - its value)/6, so 999 adds nothing and 0 adds 166.
            if (i11 != 0) {
                if (i11 == 1) {
                    i14 = i14 + ((999 - this.difficulty2) / 6);
                } else if (i11 == 2) {
                    i14 = i14 + ((999 - this.rallyBonus) / 6);
                } else if (i11 == 4 || i11 == 5) {
                    i14 = i14 + ((999 - this.ballSpeedTarget) / 6);
                }
            } else {
                if (i14 <= 300 && (this.courtFlags & 2) != 0) {
                    this.ballSpeed5 = nextRandomInt(300 - i14);
                }
                int skill = this.cpuPosition == 100 ? this.leftOffset : this.cpuSkill;
                i14 += (999 - skill) / 6;
                // Scales ballAngle by (skill + 3000)/3999: skill 999 keeps it unchanged, and skill
                // 0 cuts it to about three quarters.
                this.ballAngle = (this.ballAngle * (skill + 3000)) / 3999;
                if (this.aiMode == 1 && this.ballDx > 260) {
                    i14 += (this.ballDx - 260) * 3;
                }
            }
            // Once faultCount passes 10, bonusB2 grows by 20000/(fatigueTicks + 2000) per hit.
            // That is 10 at fatigueTicks 0 and 5 at 2000, so later hits carry larger values.
            int i15 = i14 + (this.bonusB2 / 4);
            // frameCounter and ballZ are cleared before setupShot, and the frameCounter tweaks
            // below are applied after it.
            this.frameCounter = 0;
            this.ballZ = 0;
            setupShot(false, i11, 0, i15);
            // The spread is i15/20 + 15, minus up to 15 idle ticks, plus a random part, and never
            // below 0. For example, i15 = 200 with 15 idle ticks gives 10 before the random part.
            int i16 = i15 / 20 + 15;
            int randomBelow2 = (i16 - (15 < this.animationTick ? 15 : this.animationTick)) + randomBelow((999 - this.pointCount) / 30);
            if (randomBelow2 < 0) {
                randomBelow2 = 0;
            }
            // z2 chooses the target 44 + spread or 196 - spread, and a one-in-three roll flips it.
            boolean z2 = this.bonusLevel > 15 || (this.ballBounces <= 15 && this.ballCount2 >= 12000);
            if (randomBelow(3) == 0) {
                z2 = !z2;
            }
            if (i11 == 4 || i11 == 2) {
                int i18 = this.ballAngle;
                if (i18 <= 0) {
                    i18 = -i18;
                }
                if (i18 > 360) {
                    randomBelow2 -= 11;
                    if (i11 == 2) {
                        this.frameCounter += 4;
                    }
                }
            }
            if (randomBelow(7) == 0 && this.pointCount < 700) {
                // One time in seven, while pointCount is under 700, the spread becomes minus a
                // third of itself, so 30 becomes -10.
                randomBelow2 = ((-1) * randomBelow2) / 3;
            }
            // ballAngle = -ballDx * (target - i3) / (180 - i6). For example, ballDx -500, target
            // 60, i3 100 and i6 30 give -20000/150 = -133.
            this.ballAngle = (randomBelow(6) == 0 && i11 != 4 && i11 != 2) ? (-this.ballDx) * (120 - i3) : (-this.ballDx) * ((z2 ? randomBelow2 + 44 : 196 - randomBelow2) - i3);
            this.ballAngle /= 180 - i6;
            if (this.autoMode && this.cursorPos == 5) {
                if (this.cpuPosition == 100) {
                    // This shifts the angle by up to 120, in opposite directions for the two
                    // sides. For example, skill 999 gives 1000*120/1999 = 60.
                    this.ballAngle -= ((1999 - this.leftOffset) * 120) / 1999;
                } else {
                    this.ballAngle += ((1999 - this.cpuSkill) * 120) / 1999;
                }
            } else if (i11 == 1 && (this.courtFlags & 1) != 0 && i15 <= 250 && randomBelow(2) == 0) {
                if (this.cpuPosition == 100) {
                    this.ballAngle += 40;
                    this.spinX = 15;
                } else {
                    this.ballAngle -= 40;
                    this.spinX = -15;
                }
            } else if ((randomBelow(2) == 0 && i11 == 0 && this.ballAngle > ((-this.ballDx) / 2)) || (randomBelow(3) == 0 && i11 == 4)) {
                this.ballAngle = (this.ballAngle * 23) / 20;
                this.frameCounter += 4;
            } else if (i11 != 2) {
                int i19 = this.ballAngle;
                if (i19 <= 0) {
                    i19 = -i19;
                }
                // Angles over 440 hit from 38..202 get a random factor starting at 15/20. Smaller
                // angles hit from below 34 or above 206 get 14/10.
                if (i19 > 440) {
                    if (38 < i3 && i3 < 202) {
                        this.ballAngle = (this.ballAngle * (randomBelow((999 - this.pointCount) / 200 + 5) + 15)) / 20;
                    }
                } else if (i3 < 34 || 206 < i3) {
                    this.ballAngle = (this.ballAngle * 14) / 10;
                }
                if (i11 == 0 && 42 < i3 && i3 < 198) {
                    this.frameCounter--;
                }
            }
            if (i15 > 400) {
                this.ballAngle += nextRandomInt(150 + randomBelow2);
            }
            if (i15 > 0) {
                // This sets the length of that post-hit phase: 10 frames plus min(i15, 500)/25, so
                // at most 30 frames. For example, i15 = 300 gives 22.
                this.courtBounce = 10 + ((i15 < 500 ? i15 : 500) / 25);
            }
            this.animFrame5 = 5;
            this.ballY4 = 0;
            this.bounceCount = 3;
            // The hit branch requires aiEnabled, so clearing it blocks further hits while it stays
            // false.
            this.aiEnabled = false;
            this.autoMode = false;
            if (this.faultCount > 10) {
                this.bonusB2 += 20000 / (this.fatigueTicks + 2000);
            }
            if (!this.blocked) {
                this.faultCount++;
            }
            resumeMusic();
        }
    }

    private void drawTile(int i, int i2, int i3) {
        // The sheet is five 48-pixel tiles wide, so tile 7 is cut from (96, 48).
        int i4 = this.frameIndices[i];
        this.graphics2.drawImageRegion(this.ballSprite, i2, i3, (i4 % 5) * 48, (i4 / 5) * 48, 48, 48);
    }

    private void drawResultScreen() {
        drawTextAt("BACK TO TITLE", 20, 70, 200, 100);
        drawColoredText("Round Won   : " + this.roundsWon, 60, 99, Color.rgb(0, 0, 0));
        drawColoredText("Prize Money : " + formatMoney(this.bonusCount), 60, 115, Color.rgb(0, 0, 0));
        if (this.inMenu) {
            drawCenteredTextAt("NEW HIGH SCORE!", 131, Color.rgb(255, 0, 0));
        }
    }

    private void drawWrappedText(String str, int i, int i2, int i3) {
        drawText(wrapText(str, i3), i, i2);
    }

    /**
     * Returns the first match in a fixed order: racket (7), net zones 2 and 3, exact hitboxes,
     * enlarged edge areas, then the dirty3 areas. It returns -1 if nothing matches. The racket is
     * tested in raw coordinates and without buttonHeld; every other test adds offsetX and offsetY.
     */
    private int hitTest(int i, int i2, int i3) {
        int i4;
        int i5;
        boolean z;
        if (this.hasRacket && isInsideRect(this.racketX, this.racketX + this.racketWidth, this.racketY, this.racketY + this.racketHeight, i, i2)) {
            return 7;
        }
        int i6 = i + this.offsetX;
        int i7 = i2 + this.offsetY;
        if (this.hasNet) {
            if (isInsideRect(this.aimX2, this.aimX2 + scaleByRatio(47), this.aimY2 - scaleByRatio(20), this.aimY2 - scaleByRatio(20) + scaleByRatio(134), i6, i7) && this.buttonHeld[2]) {
                return 2;
            }
            if (isInsideRect(this.aimX2 + scaleByRatio(47), this.aimX2 + scaleByRatio(96), this.aimY2 - scaleByRatio(20), this.aimY2 - scaleByRatio(20) + scaleByRatio(134), i6, i7) && this.buttonHeld[3]) {
                return 3;
            }
        }
        if (!this.touchLocked) {
            for (int i8 = 0; i8 < this.ballCount3; i8++) {
                int i9 = this.hitboxIds[i8];
                // These are small scaled paddings on the exact hitboxes. The bottom gets +8, but
                // id 0 loses 2 instead; id 1's top rises by 2; landscape ids 21 to 30 get +2 at
                // the bottom. In landscape the right side gets +8 for id 11, or +24 past x 200 (+6
                // for ids 5 and 6 with hasExtraMenu).
                int i10 = i9 == 0 ? -2 : 8;
                int i11 = i9 == 1 ? -2 : 0;
                if (!this.isPortrait && 21 <= i9 && i9 <= 30) {
                    i10 = 2;
                }
                if (this.isPortrait) {
                    i4 = 0;
                } else {
                    i4 = i9 == 11 ? 8 : 0;
                    if (200 < i6) {
                        i4 = this.hasExtraMenu && (i9 == 5 || i9 == 6) ? 6 : 24;
                    }
                }
                if (isInsideRect(this.hitboxX[i8], scaleByRatio(i4) + this.hitboxX[i8] + this.hitboxWidth[i8], this.hitboxTop[i8] + scaleByRatio(i11), this.hitboxTop[i8] + this.hitboxHeight[i8] + scaleByRatio(i10), i6, i7) && this.buttonHeld[i8]) {
                    return this.hitboxIds[i8];
                }
            }
        }
        // Enlarged touch areas for buttons near the screen edges
        for (int i12 = 0; i12 < this.ballCount3; i12++) {
            int i13 = this.hitboxIds[i12];
            switch (i13) {
                case 4:
                    z = !this.isPortrait;
                    break;
                case 5:
                case 6:
                    z = (this.isPortrait || this.hasExtraMenu || !canAdvance()) ? false : true;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    z = (this.isPortrait || this.hitboxTop[i12] < cpuPowerFor(i13) + 88) ? false : true;
                    break;
                case 11:
                case 12:
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            // i3 indexes checkedFlags, activeCells and buttonActions. The enlarged area counts
            // only when that slot is unchecked, or when it is active and already bound to this
            // same id.
            if (z && (!this.checkedFlags[i3] || (this.activeCells[i3] && i13 == this.buttonActions[i3]))) {
                int i14 = this.hitboxX[i12];
                int i15 = this.hitboxX[i12] + this.hitboxWidth[i12];
                int i16 = this.hitboxTop[i12];
                int i17 = this.hitboxTop[i12] + this.hitboxHeight[i12];
                // In portrait the box grows by an unscaled 32 on every side. In landscape it grows
                // 16 up and 32 down (scaled); boxes left of x 200 then span from -32 to offsetX,
                // and the others from offsetX + 240 to screenRightX + 32.
                if (this.isPortrait) {
                    i14 -= 32;
                    i5 = i15 + 32;
                    i16 -= 32;
                    i17 += 32;
                } else if (i14 < 200) {
                    i14 = -scaleByRatio(32);
                    i5 = this.offsetX;
                    i16 -= scaleByRatio(16);
                    i17 += scaleByRatio(32);
                } else {
                    i16 -= scaleByRatio(16);
                    i17 += scaleByRatio(32);
                    i14 = this.offsetX + 240;
                    i5 = this.screenRightX + scaleByRatio(32);
                }
                if (isInsideRect(i14, i5, i16, i17, i6, i7) && this.buttonHeld[i12]) {
                    // Once set, touchLocked makes later calls skip the exact-hitbox loop above.
                    this.touchLocked = true;
                    return this.hitboxIds[i12];
                }
            }
        }
        if (this.dirty3) {
            int scaleByRatio = scaleByRatio(32);
            int scaleByRatio2 = scaleByRatio(26);
            if (canAdvance()) {
                if (isInsideRect(this.aimX2, this.aimX2 + scaleByRatio, this.aimY2, this.aimY2 + scaleByRatio, i6, i7) && this.buttonHeld[2]) {
                    return 31;
                }
                if (isInsideRect(this.aimX2, this.aimX2 + scaleByRatio, (this.aimY2 + this.aimBias) - scaleByRatio + 4, this.aimY2 + this.aimBias + 4, i6, i7) && this.buttonHeld[2]) {
                    return 33;
                }
                if (isInsideRect((this.aimX2 + this.aimZ2) - scaleByRatio, this.aimX2 + this.aimZ2 + 8, this.aimY2, this.aimY2 + scaleByRatio, i6, i7) && this.buttonHeld[3]) {
                    return 32;
                }
                if (isInsideRect((this.aimX2 + this.aimZ2) - scaleByRatio, this.aimX2 + this.aimZ2 + 8, (this.aimY2 + this.aimBias) - scaleByRatio + 4, this.aimY2 + this.aimBias + 4, i6, i7) && this.buttonHeld[3]) {
                    return 34;
                }
            }
            if (!this.isPortrait && !TennisE.altButtonLayout) {
                if (isInsideRect(-8, this.hitboxX[2] + 20, this.hitboxTop[2] - 8, this.hitboxTop[2] + this.hitboxHeight[2] + 8, i6, i7) && this.buttonHeld[2]) {
                    return 2;
                }
                if (isInsideRect((this.hitboxX[3] + this.hitboxWidth[3]) - 20, this.touchRightEdge, this.hitboxTop[3] - 8, this.hitboxTop[3] + this.hitboxHeight[3] + 8, i6, i7) && this.buttonHeld[3]) {
                    return 3;
                }
            } else {
                if (isInsideRect(this.hitboxX[2] - 4, this.hitboxX[2] + 20, this.hitboxTop[2] - 8, this.hitboxTop[2] + this.hitboxHeight[2] + 8, i6, i7) && this.buttonHeld[2]) {
                    return 2;
                }
                if (isInsideRect((this.hitboxX[3] + this.hitboxWidth[3]) - 20, this.hitboxX[3] + this.hitboxWidth[3] + 4, this.hitboxTop[3] - 8, this.hitboxTop[3] + this.hitboxHeight[3] + 8, i6, i7) && this.buttonHeld[3]) {
                    return 3;
                }
            }
            if (isInsideRect(this.hitboxX[0] - 8, this.hitboxX[0] + this.hitboxWidth[0] + 8, this.hitboxTop[0], this.hitboxTop[0] + 20, i6, i7) && this.buttonHeld[0]) {
                return 0;
            }
            if (isInsideRect(this.hitboxX[1] - 8, this.hitboxX[1] + this.hitboxWidth[1] + 8, (this.hitboxTop[1] + this.hitboxHeight[1]) - 20, this.hitboxTop[1] + this.hitboxHeight[1], i6, i7) && this.buttonHeld[1]) {
                return 1;
            }
            if (isInsideRect(this.hitboxX[0] - 24, this.hitboxX[0] + this.hitboxWidth[0] + 24, this.isPortrait ? 240 : this.hitboxTop[0] - scaleByRatio(26), this.hitboxTop[0] + scaleByRatio2, i6, i7) && this.buttonHeld[0]) {
                return 0;
            }
            if (isInsideRect(this.hitboxX[1] - 24, this.hitboxX[1] + this.hitboxWidth[1] + 24, (this.hitboxTop[1] + this.hitboxHeight[1]) - scaleByRatio2, this.hitboxTop[1] + this.hitboxHeight[1] + 32, i6, i7) && this.buttonHeld[1]) {
                return 1;
            }
            if (isInsideRect(this.aimX2 + scaleByRatio(40), this.aimX2 + scaleByRatio(96), this.aimY2 - scaleByRatio(20), this.aimY2 - scaleByRatio(20) + scaleByRatio(134), i6, i7) && this.buttonHeld[3]) {
                return 3;
            }
        }
        return -1;
    }

    private void setMatchLabel(int i) {
        // labels4[i] needs at least four entries. fadeAlpha follows cursorIndex, not i.
        this.matchLabel = this.labels4[i][0] + " - " + this.labels4[i][3];
        this.fadeAlpha = this.colorIndices[this.cursorIndex];
        // Only in state 130, bit i of saveTimestamp adds " *". Java masks a long shift to six
        // bits, so i of 64 or more tests a lower bit.
        if (this.state == 130 && (this.saveTimestamp & (1L << i)) != 0L) {
            this.matchLabel += " *";
        }
    }

    private boolean isAvailable() {
        return true;
    }
}
