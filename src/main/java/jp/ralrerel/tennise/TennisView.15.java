package jp.ralrerel.tennise;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Game view on a SurfaceView that also acts as its own surface callback and Runnable, holding all
 * match, menu and ranking state as fields.
 */
class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static GameCanvas graphics;
    FrameBitmap logoImage;
    private boolean aiEnabled;
    private int aiSpeed;
    private boolean blinkPhase;
    private boolean highlightOn;
    private GameCanvas graphics2;
    final int[] lookupTable;
    final int[] offsetTable;
    private final int MAX_LEVEL;
    private int difficulty;
    private boolean continueAllowed;
    private int keyDelay;
    private int menuCursor;
    private int animStep2;
    private int pauseTimer;
    private int bufferB;
    private int accumulator;
    private int arcStep;
    private int ballY2;
    private int courtIndex;
    private int ballX;
    private int ballVelocity;
    private int shotDrift;
    private int ballX3;
    private int ballPosX;
    private int ballAngle;
    private int ballDx;
    private int accum;
    private int ballSpinX;
    private int ballHeight2;
    private int zoomLevel;
    private int frameIndex;
    private boolean inOption;
    private int cursorPos;
    private int anchorY;
    private int ballStepM6;
    private int iconY;
    private int ballSpeed2;
    private int bannerHeight;
    private int frameCounter;
    private int ballSpinV7;
    private int serveCount;
    private int hintX;
    private int lobCount;
    private int bounceType;
    private boolean demoMode;
    private boolean hasError;
    private int ballCount2;
    private int bonusPoints;
    private int cursorY2;
    private int fatigue;
    private int lossCount;
    private int courtScore8;
    private int aceCount2;
    private int courtScore7;
    private int hitCount3;
    private int ballHeight;
    private int netStatus;
    private int rankScore;
    private int randomSeed;
    private int buttonState;
    private int rankTotal;
    private int breakPoints;
    private int timeLeft;
    private int ballTimer2;
    private int aiMode;
    private int countV3;
    private int courtBounce;
    private int countW3;
    private int spinX;
    private int spinY;
    private boolean facingLeft;
    private int curveY;
    private boolean inMenu;
    private int dropHeight;
    private int skillLevel;
    private int ballSpinX2;
    private int ballSpeed3;
    private int ballAngle2;
    private int ballSpeed4;
    private int arcStep2;
    private boolean isAiming;
    private boolean softShot;
    private int bonusScore;
    private int state = -10341;
    private boolean dirty;
    private boolean hasSetup;
    private int cursorPos2;
    private int rank;
    private int currentScore;
    private byte musicVolume;
    private int ballStepM;
    private int cpuPosition;
    private boolean aiState;
    private boolean belowRecord;
    private int ballSpeed;
    private int serveFlags[];
    private int holdTimers[];
    private int aiPosition[];
    private int colors[];
    private int scores[];
    private int angleTable[];
    private int cooldowns[];
    private int bounceX2[];

    /**
     * Draws the local top-5 table. State 5 adds the player's new place and win statistics; state 7
     * adds the net ranking block.
     */
    private void drawRanking() {
        clearScreenGreen();
        // True while the current score is below the best stored score (scores[0]).
        this.blinkPhase = this.currentScore < this.scores[0];
        drawCenteredShadowText("TOP 5", 15, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawText("1. ", 60, 40);
        drawCenteredText(getLabelAt(0), 180, 40);
        drawText("2. ", 60, 56);
        drawCenteredText(getLabelAt(1), 180, 56);
        drawText("3. ", 60, 72);
        drawCenteredText(getLabelAt(2), 180, 72);
        drawText("4. ", 60, 88);
        drawCenteredText(getLabelAt(3), 180, 88);
        drawText("5. ", 60, 104);
        drawCenteredText(getLabelAt(4), 180, 104);
        int st = this.state;
        if (st != 5) {
            if (st == 7) {
                int code = this.netStatus;
                // netStatus -1 shows only the failure text. 1 also reports the player's place. Any
                // other value shows the net top 3 with no place line.
                if (code == -1) {
                    drawCenteredTextAt("FAILED", 128, Color.rgb(255, 0, 0));
                    drawCenteredLabel("Connection failed. Check your connection or get the latest version to resolve.\n", 156,
                            Color.rgb(255, 255, 255), 196);
                } else {
                    if (code == 1) {
                        drawCenteredTextAt("NET RANKING", 118, Color.rgb(255, 255, 255));
                        StringBuilder builder;
                        String suffix;
                        if (this.belowRecord) {
                            builder = new StringBuilder();
                            builder.append("Your score is below ");
                            builder.append(this.cursorPos2);
                            suffix = "...";
                        } else {
                            builder = new StringBuilder();
                            builder.append("You ranked in at No. ");
                            builder.append(this.cursorPos2);
                            suffix = "!";
                        }
                        drawCenteredText2(builder.append(suffix).toString(), 136);
                        drawCenteredText2("No. " + this.cursorPos2 + " out of the last 100 uploaded.", 220);
                    } else {
                        drawCenteredTextAt("NET RANKING", 128, Color.rgb(255, 255, 0));
                    }
                    drawCenteredTextAt(this.zoomLevel + " Records", 206, Color.rgb(255, 255, 255));
                    drawText("1. ", 60, 152);
                    drawCenteredText(getLabel(this.rankScore), 180, 152);
                    drawText("2. ", 60, 168);
                    drawCenteredText(getLabel(this.buttonState), 180, 168);
                    drawText("3. ", 60, 184);
                    drawCenteredText(getLabel(this.rankTotal), 180, 184);
                    // The gold row is drawn over the plain row already drawn, so it appears only
                    // while highlightOn is set. Places outside 1..3 get no highlight.
                    if (this.netStatus == 1 && this.highlightOn) {
                        int place = this.cursorPos2;
                        if (1 <= place && place <= 3) {
                            int rowY, sourceValue;
                            switch (place) {
                                case 1:
                                    int gold = Color.rgb(255, 255, 0);
                                    int grey = Color.rgb(170, 170, 170);
                                    // Each highlighted row must use the same y as its plain row
                                    // above (152, 168, 184), or the two would not overlap.
                                    rowY = 152;
                                    drawShadowText("1. ", 60, 152, gold, grey);
                                    sourceValue = rankScore;
                                    break;
                                case 2:
                                    int gold1 = Color.rgb(255, 255, 0);
                                    int grey1 = Color.rgb(170, 170, 170);
                                    rowY = 168;
                                    drawShadowText("2. ", 60, 168, gold1, grey1);
                                    sourceValue = buttonState;
                                    break;
                                case 3:
                                    int gold2 = Color.rgb(255, 255, 0);
                                    int grey2 = Color.rgb(170, 170, 170);
                                    rowY = 184;
                                    drawShadowText("3. ", 60, 184, gold2, grey2);
                                    sourceValue = rankTotal;
                                    break;
                                default:
                                    return;
                            }
                            drawRightText(getLabel(sourceValue), 180, rowY, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                        }
                    }
                }
            }
        } else {
            if (this.highlightOn) {
                int r = this.rank;
                int idx = r - 1;
                // Rows are 16 px apart from y=40. For example, rank 3 gives idx 2 and rowY 72, the
                // same row as "3. ".
                if(1 <= r && r <= 5) {
                    String label = this.rank + ".";
                    int gold = Color.rgb(255, 255, 0);
                    int grey = Color.rgb(170, 170, 170);
                    int rowY = idx * 16 + 40;
                    drawShadowText(label, 60, rowY, gold, grey);
                    drawRightText(getLabelAt(idx), 180, rowY, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                    drawCenteredTextAt("NEW HIGH SCORE!", 128, Color.rgb(255, 255, 0));
                }
            }
            int wins = bannerHeight;
            int losses = lossCount;
            int permille;
            // The guard avoids dividing by zero before any game is played, which shows "0.000".
            // With W 3 L 1 the value is 3000/4 = 750, shown as "0.750".
            if(wins + losses != 0)
                permille = (wins * 1000) / (wins + losses);
            else
                permille = 0;
            drawShadowText("Total Score   : W " + bannerHeight + " L " + lossCount, 56, 170, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            // padNumber2 keeps the thousandths at three digits, so 50 is shown as "0.050" and not
            // "0.50".
            drawShadowText("Win Percentage: " + (permille / 1000) + "." + padNumber2(permille % 1000, 3), 56, 184, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawShadowText("World Ranking : " + ballTimer2, 56, 198, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
    }

    // Fills a box as wide as the text and one font line high.
    private void fillTextBackground(String text, int x, int y, int color) {
		graphics2.setColor(color);
		graphics2.fillRect(x, y, measureLines(text), graphics2.getFontHeight());
    }

	// Pads the number with leading zeros up to the given width.
	private String padNumber2(int value, int width) {
	    // For example, value 7 with width 3 gives "007". If the text already has width or more
	    // characters, it is returned unchanged.
	    String str = "" + value;
	    int count = width - str.length();
	    while (true) {
	      if (count-- <= 0)
	        return str;
	      str = "0" + str;
	    }
  	}

    /**
     * Runs at the end of a match. The save, high-score check and rank lookup only happen when
     * continueAllowed is false.
     */
    private void updateFrame() {
        setStatus(1, "");
        setStatus(2, "");
        applyPendingActions();
        difficulty = 0;
        if(!continueAllowed) {
            inMenu = false;
            hasSetup = false;
            // countW3 must be added to countV3 before the first save so that the stored total
            // includes it.
            countV3 += countW3;
            saveGame();
            // This compares against scores[0] before loadSaveData2 runs, so it checks the record
            // as it stood before this match.
            if(hintX > scores[0]) {
                inMenu = true;
            }
            rank = bestStreak(hintX);
            loadSaveData2();
            saveGame();
        }
    }

    private void clearState() {
    }

    private void pause() {
        initState(true);
    }

    private void drawBox(int x, int y, int w, int h) {
		drawBar(x, y, w, h, Color.rgb(255, 255, 255));
		drawRect(x, y, w, h, Color.rgb(0, 0, 0));
    }

    private void drawIcon(int index) {
		graphics2.drawRegion(logoImage, 34, 90, 0, (index * 25), 174, 24);
    }

	private void drawRect(int x, int y, int w, int h, int color) {
		graphics2.setColor(color);
		graphics2.strokeRect(x, y, w, h);
	}

    // Width of the widest line of a multi-line text.
    private int measureWidth(String text) {
        int j = 0;
        // A null text measures 0. Text without a newline is measured as a single line.
        if(text == null) {
            return 0;
        }
        int max = 0;
        do  {
            int i = text.indexOf('\n', j);
            if(i == -1) {
                break;
            }
            int k = graphics.stringWidth(text.substring(j, i));
            max = k < max ? max : k;
            j = i + 1;
        } while(true);
        // Measures the part after the last newline. For "ab\ncdef" the result is the width of
        // "cdef". A trailing newline adds an empty line of width 0.
        int k = graphics.stringWidth(text.substring(j));
        max = k < max ? max : k;
        return max;
    }

    private String getRotateLabel(int index) {
        return "ROTATE";
    }

	/**
	 * Sets the shot parameters for the type chosen by cursorPos (0..7), then scales them by player
	 * and CPU power and adds random spread.
	 */
	private void setupLevel() {
		int levelPower = cursorPos;
		this.ballSpinX = 55;
		this.shotDrift = 0;
		this.ballVelocity = 0;
		this.ballSpinX2 = 0;
		this.bounceType = 2;
		int baseSpeed = 250;
		int baseFlag;
		switch(levelPower) {
		case 0:
			this.ballSpinX2 = 15;
			this.arcStep2 = 600;
			this.ballStepM6 = -200;
			this.ballSpinV7 = 300;
			baseFlag = 0;
			baseSpeed = 180;
			break;
		case 1:
			this.ballSpinX = 65;
			this.ballSpinX2 = 10;
			this.arcStep2 = 400;
			this.ballStepM6 = 150;
			this.bounceType = 1;
			this.ballSpinV7 = 250;
			this.frameCounter = 2;
			baseFlag = 1;
			break;
		case 2:
			this.arcStep2 = 400;
			this.ballStepM6 = -90;
			this.ballSpinV7 = 450;
			this.shotDrift = 55;
			baseSpeed = 183;
			baseFlag = 0;
			break;
		case 3:
			this.ballSpinX = 60;
			this.ballSpinX2 = 35;
			this.arcStep2 = 350;
			this.ballStepM6 = -120;
			this.bounceType = 1;
			this.ballSpinV7 = 150;
			this.frameCounter = -1;
			baseSpeed = 160;
			baseFlag = 3;
			break;
		case 4:
			this.ballVelocity = 180;
			this.arcStep2 = 420;
			this.ballStepM6 = -90;
			this.ballSpinV7 = 450;
			this.shotDrift = 10;
			baseFlag = 2;
			baseSpeed = 180;
			break;
		case 5:
			this.arcStep2 = 300;
			this.ballStepM6 = -220;
			this.ballSpinV7 = 180;
			this.shotDrift = -35;
			baseFlag = 0;
			baseSpeed = 145;
			break;
		case 6:
			this.ballVelocity = -300;
			this.ballSpinX2 = 5;
			this.arcStep2 = 400;
			this.ballStepM6 = -130;
			this.ballSpinV7 = 250;
			baseFlag = 2;
			baseSpeed = 170;
			break;
		case 7:
			this.ballVelocity = 350;
			this.arcStep2 = 400;
			this.ballStepM6 = -90;
			this.ballSpinV7 = 350;
			// For type 7 facing left, the velocity doubles to 700 and the drift is reversed.
			if(this.facingLeft) {
				this.shotDrift = -45;
				this.ballVelocity = (350 * 8) / 4;
			}
			baseSpeed = 175;
			baseFlag = 7;
			break;
		default:
			// Any other type has a base speed of 0, so finalSpeed is only the random part.
			baseFlag = 0;
			baseSpeed = 0;
			break;
		}
		// ballX is compared with ballCount2 in the same units, because ballCount2 is stored ×100.
		int serveState = (this.ballCount2 / 100) - this.ballX;
		int distFromNet = 227 - this.serveCount;
		int powerMod = this.courtScore8;
		int serveLeft = this.fatigue;
		// Each point of fatigue adds 300 to both powers. hasError then reduces both by 20%, for
		// example 1000 to 800.
		int playerPower = powerMod + (300 * serveLeft);
		int cpuPower = this.courtScore7 + (300 * serveLeft);
		if(this.hasError) {
			playerPower = (playerPower * 8) / 10;
			cpuPower = (cpuPower * 8) / 10;
		}
		// The scale (p+1000)/1999 equals 1 at p=999. For example, arcStep2 600 at power 500
		// becomes 600*1500/1999 = 450.
		if(playerPower < 1000) {
			this.arcStep2 = (this.arcStep2 * (playerPower + 1000)) / 1999;
		}
		// ballSpinX2 is scaled twice, by two curves in a row.
		this.ballSpinX2 = (this.ballSpinX2 * (playerPower + 4000)) / 4999;
		this.ballSpinX2 = (this.ballSpinX2 * (playerPower + 3000)) / 3999;
		this.ballVelocity = (this.ballVelocity * ((playerPower * 2) + 1000)) / 3999;
		if(this.ballSpinV7 > 300) {
			this.ballSpinV7 = (this.ballSpinV7 * (playerPower + 4000)) / 4999;
		}
		int finalSpeed;
		// Below 1000 player power the gentler /4999 curve is used. With cpuPower 999 both curves
		// leave the base speed unchanged, for example 180 stays 180.
		if(playerPower < 1000) {
			finalSpeed = (baseSpeed * (cpuPower + 4000)) / 4999;
		} else {
			finalSpeed = (baseSpeed * (cpuPower + 2000)) / 2999;
		}
		// A CPU power under 999 lowers the step by one unit per 10 points. At cpuPower 499 the
		// shift is 50.
		int finalAngle = this.ballStepM6 - ((999 - cpuPower) / 10);
		this.arcStep2 = (this.arcStep2 * (cpuPower + 1000)) / 1999;
		// The speed correction uses ballSpeed3 before the +1000 below. If the two lines are
		// swapped, every shot's step moves by 10.
		this.ballStepM6 = finalAngle - ((this.ballSpeed3 - 4500) / 100);
		this.ballSpeed3 += 1000;
		switch(levelPower) {
		case 0:
			this.ballStepM6 += (999 - (cpuPower / 2)) / 7;
			break;
		case 1:
			if(playerPower >= 1000) {
				this.arcStep2 = (this.arcStep2 * (playerPower + 4000)) / 4999;
			}
			if(serveState < 40) {
				this.arcStep2 += ((cpuPower + 2000) * 50) / 2999;
			}
			break;
		case 3:
			if(playerPower < 1000) {
				this.arcStep2 = (this.arcStep2 * (playerPower + 3000)) / 3999;
			}
			break;
		}
		// Moves a nonzero serveState 2 further from zero, so 3 becomes 5 and -3 becomes -5. Zero
		// stays zero.
		if (serveState > 0)
			serveState += 2;
		else if (serveState < 0)
			serveState -= 2;
		// The random spread widens as dropHeight falls. dropHeight 799 adds (1999-799)/120 = 10 to
		// each range, and 1999 adds nothing.
		int angleVal = serveState + nextRandomInt(baseFlag + 7 + ((1999 - this.dropHeight) / 120));
		this.arcStep2 += nextRandomInt(10 + ((1999 - this.dropHeight) / 120));
		this.ballStepM6 += nextRandomInt(25 + ((1999 - this.dropHeight) / 120));
		// angleVal is flipped when not facing left, and ballAngle is flipped below when facing
		// left. This gives opposite sign handling on the two sides.
		if(!this.facingLeft) {
			angleVal *= -1;
		}
		this.ballSpeed = finalSpeed + nextRandomInt(2);
		// Both components are scaled by ballSpeed and divided by 16.
		this.ballAngle = (this.ballSpeed * getGaugeValue(angleVal, distFromNet, 0)) / 16;
		this.ballDx = (this.ballSpeed * getGaugeValue(angleVal, distFromNet, 1)) / 16;
		if(this.facingLeft) {
			this.ballAngle = this.ballAngle * -1;
		}
		// skillLevel 1499 gives 7. Each 200 less adds 1, so 299 gives 13.
		this.courtBounce = 7 + ((1499 - this.skillLevel) / 200);
		this.ballAngle2 = 0;
		this.aiSpeed = 0;
		// A weighted draw gives 5 to aiSpeed or ballAngle2, or to neither. It happens only above
		// skill 350 and without hasError.
		if(this.skillLevel > 350 && !this.hasError) {
			if(this.facingLeft) {
				// Draws below breakPoints give aiSpeed. Draws above breakPoints+bufferB give
				// ballAngle2. Draws in between leave both at 0.
				int retval = randomBelow(this.breakPoints + this.lobCount + this.bufferB);
				if (retval < this.breakPoints) {
					this.aiSpeed = 5;
				} else if (retval > (this.breakPoints + this.bufferB)) {
					this.ballAngle2 = 5;
				}
			} else {
				int retval = randomBelow(this.courtIndex + this.keyDelay + this.ballSpeed4);
				if (retval < this.courtIndex) {
					this.ballAngle2 = 5;
				} else if (retval > (this.courtIndex + this.ballSpeed4)) {
					this.aiSpeed = 5;
				}
			}
		}
		resetShotState();
		this.aiState = true;
		// The cost of the chosen type is taken from ballStepM before computeTargetSpeed runs.
		this.ballStepM -= getPriceFor(cursorPos);
		computeTargetSpeed();
	}

	// Sets up the ball parameters for a shot of the given stance (0, 1, 2, 4 or 5).
	private void layoutShot(boolean isUserPlayer, int stance, int footShift, int reachInput) {
		// Power is reachInput plus up to 20 random, capped at 1000. There is no lower bound, and
		// later branches test for negative power.
		int power = reachInput + nextRandomInt(20);
        if(power > 1000) {
            power = 1000;
        }
        int baseX;
        int baseY;
        if(isUserPlayer) {
            // Positions are stored ×100, so /100 gives pixels. The user's baseX is measured back
            // from x=227.
            baseX = 227 - this.anchorY / 100;
            baseY = this.ballHeight2 / 100 - 145;
        } else {
            baseX = this.ballY2 / 100 - 20;
            baseY = 73 - this.ballY2 / 100;
        }
        this.ballSpinX2 = 0;
        switch(stance) {
        case 0:
            if(isUserPlayer) {
                this.ballSpeed3 += 700;
                this.ballSpinX = 18;
                this.ballDx = 840 - baseX - (power * 3) / 4;
                // Terms like (max(ballSpeed3,2100)/100 - 21) are 0 up to 2100 and then grow by 1
                // per 100. At 2500 this gives 4*9 = 36.
                this.ballStepM6 = -190 - baseX - (power * 3) / 15 + ((this.ballSpeed3 > 2100 ? this.ballSpeed3 : 2100) / 100 - 21) * 9 - footShift * 2;
                this.arcStep2 = 700 - baseX - (power * 4) / 7;
                this.ballSpinV7 = 220 + power / 20;
                if(power >= 500) {
                    this.ballStepM6 -= 50;
                    this.ballDx += 10;
                }
                if(this.softShot) {
                    this.arcStep2 -= 30;
                }
            } else {
                // At ballSpeed3 1000 the spin is 15 + 20/2 = 25. At 3000 or more it bottoms out at
                // 15.
                this.ballSpinX = 15 + ((30 - (this.ballSpeed3 < 3000 ? this.ballSpeed3 : 3000) / 100) / 2);
                this.ballDx = 840 - baseX - (power * 3) / 4;
                this.ballStepM6 = -160 - baseX - (power * 3) / 10 + ((this.ballSpeed3 > 1800 ? this.ballSpeed3 : 1800) / 10 - 180);
                this.arcStep2 = 620 - baseX - power;
                this.ballSpinV7 = 260 + power / 7;
            }
            this.bounceType = 1;
            this.frameCounter -= power / 170;
            this.ballStepM6 -= (30 - (this.ballSpeed3 < 2000 ? this.ballSpeed3 : 2000) / 100 + (3 * footShift) / 4) * 15 / 2 - (9 * baseX) / 2;
            this.ballDx -= ((30 - (this.ballSpeed3 < 2000 ? this.ballSpeed3 : 2000) / 100) * (baseX + 30)) / 35;
            break;
        case 1:
            this.ballSpinX = 2 + ((30 - (this.ballSpeed3 < 3000 ? this.ballSpeed3 : 3000) / 100) / 3);
            this.arcStep2 = (85 + ((30 - (this.ballSpeed3 < 3000 ? this.ballSpeed3 : 3000) / 100) / 4) - power / 20);
            this.bounceType = 2;
            int finalSpeed1 = ((this.ballSpeed3 < 3400) ? this.ballSpeed3 : 3400);
            if(isUserPlayer) {
                // Very hard user shots lose 10 per pixel of baseX here. The power checks below
                // then use the reduced value.
                if(power >= 850) {
                    power -= baseX * 10;
                }
                int extra, dxBefore;
                this.ballStepM6 = (-100 - baseX * 3 - power / 4);
                this.ballDx = (520 - baseX - (power * 126) / 400);
                this.ballSpinV7 = (120 + (power / 10) + baseX);
                this.ballDx -= ((finalSpeed1 > 2800 ? finalSpeed1 : 2800) / 100 - 28 + power / 40);
                this.ballStepM6 += (((finalSpeed1 > 2200 ? finalSpeed1 : 2200) / 100 - 22) * 11 / 2);
                this.ballStepM6 -= ((30 - (finalSpeed1 < 2700 ? finalSpeed1 : 2700) / 100 + (3 * footShift) / 4) * 13 / 2 - (9 * baseX) / 2);
                if(this.animStep2 == 100) {
                    this.ballSpinX2 = 0;
                }
                if(power < -10) {
                    this.ballDx += -power / 5;
                    this.ballStepM6 += ((finalSpeed1 > 1400 ? finalSpeed1 : 1400) / 100 - 14);
                    this.arcStep2 += ((finalSpeed1 > 1000 ? finalSpeed1 : 1000) / 100 - 10 - power / 4);
                }
                if(power >= 850) {
                    int stepBefore = this.ballStepM6;
                    this.ballStepM6 -= 60;
                    this.ballDx += power / 10;
                    // Below a ballSpeed3 of 900 the total drop is 90 instead of 60, measured from
                    // the value before the -60.
                    if(this.ballSpeed3 < 900) {
                        this.ballStepM6 = stepBefore - 90;
                    }
                } else if(power >= 650) {
                    int jitter = randomBelow(20);
                    dxBefore = this.ballDx;
                    extra = power / 50 + 25 + jitter;
                    this.ballDx = dxBefore + extra;
                } else if(power >= 350) {
                    int jitter = randomBelow(20);
                    dxBefore = this.ballDx;
                    extra = power / 70 + 10 + jitter;
                    this.ballDx = dxBefore + extra;
                }
            } else {
                this.ballStepM6 = (-100 - baseX * 3 - power / 5);
                this.ballDx = (520 - baseX - (power * 82) / 400);
                this.ballSpinV7 = (120 + (power / 12) + baseX);
                this.ballDx -= ((finalSpeed1 > 2800 ? finalSpeed1 : 2800) / 100 - 28 + power / 44);
                this.ballStepM6 += (((this.ballSpeed3 > 2900 ? this.ballSpeed3 : 2900) / 100 - 29) * 3);
                this.ballStepM6 -= ((30 - (finalSpeed1 < 2700 ? finalSpeed1 : 2700) / 100 + (3 * footShift) / 4) * 15 / 2 - (9 * baseX) / 2);
                if(this.cpuPosition == 0) {
                    this.ballSpinX2 = 0;
                }
            }
            this.ballDx -= (30 - (finalSpeed1 < 2700 ? finalSpeed1 : 2700) / 150) * (baseX + 30) / 45;
            if(isUserPlayer && power < 600) {
                if(!this.softShot) {
                    this.arcStep2 += 30;
                }
                this.ballSpinX = this.ballSpinX + 1;
            }
            break;
        case 2:
            this.ballSpinX = 14;
            this.ballDx = (950 - (power * 3) / 4);
            this.ballStepM6 = 3 * baseX - 120 - (power <= 0 ? 0 : power) / 2;
            this.arcStep2 = 520 - power / 7 + 3 * baseX;
            this.ballSpinV7 = 160;
            this.bounceType = 1;
            this.frameCounter += baseX / 20 + 3 - power / 70;
            this.ballStepM6 += (((this.ballSpeed3 > 2700 ? this.ballSpeed3 : 2700) / 100 - 27) * 33 / 2 - power / 10);
            if(isUserPlayer) {
                this.ballSpinX = 10;
                this.arcStep2 = 600 - power / 20 + 3 * baseX;
                this.ballStepM6 -= (40 - (power > 0 ? 0 : power) / 10 - baseX * 2);
            }
            break;
        case 4:
            int speedBefore = this.ballSpeed3;
            this.ballSpeed3 += 100;
            // This stance caps power at 320, lower than the general cap of 1000.
            if(power > 320) {
                power = 320;
            }
            this.frameCounter = 13 - baseY / 10;
            this.ballSpinX = (32 - baseY / 2);
            this.ballDx = 820 - baseY * 4 - (power * 3) / 2;
            this.ballStepM6 = 100 - baseY * 3 - (power * 2) / 3;
            this.arcStep2 = (-power / 15 + baseY * 2);
            this.ballSpinV7 = 280 + power / 5;
            this.bounceType = 1;
            int finalSpeed2 = ((this.ballSpeed3 < 3600) ? this.ballSpeed3 : 3600);
            this.ballStepM6 += ((finalSpeed2 <= 2500 ? 2500 : finalSpeed2) / 100 - 25) * 22;
            this.ballStepM6 -= (20 - (this.ballSpeed3 < 2000 ? this.ballSpeed3 : 2000) / 100) * 12;
            this.arcStep2 += (30 - (baseY * 3) / 2);
            if(isUserPlayer) {
                this.arcStep2 += baseY * 2 - (50 < power ? 50 : power) * 3 / 5;
                this.arcStep2 -= ((this.ballSpeed3 > 3400 ? this.ballSpeed3 : 3400) - 3400) / 8;
                this.ballDx -= (31 - (this.ballSpeed3 < 3100 ? this.ballSpeed3 : 3100) / 100) * 35;
                this.frameCounter = 11 - baseY / 10;
                if(power > 70) {
                    int over = power - 70;
                    this.ballStepM6 -= (200 < over ? 200 : over);
                }
                int threshold = 3000 + baseY * 30;
                if(this.ballSpeed3 < threshold) {
                    this.ballStepM6 -= (250 < threshold - this.ballSpeed3 ? 250 : threshold - this.ballSpeed3);
                    this.ballSpinX += (8 - power / 500);
                }
            } else {
                // For the CPU this replaces the +100 above, so its net increase is 150.
                this.ballSpeed3 = speedBefore + 150;
                this.ballSpinX -= baseY / 2 + 25;
                this.ballStepM6 += -90 + baseY * -2;
                // The CPU volley is held at ballStepM6 >= -220 and ballDx >= 400.
                if(this.ballStepM6 < -220) {
                    this.ballStepM6 = -220;
                }
                if(this.ballDx < 400) {
                    this.ballDx = 400;
                }
                this.ballSpinV7 -= 80 + baseY * 6 + power / 5;
            }
            // The spin floor of 6 applies to both sides after every adjustment in this stance.
            if(this.ballSpinX < 6) {
                this.ballSpinX = 6;
            }
            break;
        case 5:
            this.ballSpeed3 += 100;
            this.ballSpinX = 20;
            this.ballDx = 450 - power / 10;
            this.ballStepM6 = -100 - power / 20 - baseY;
            this.arcStep2 = 80;
            this.ballSpinV7 = 180 + power / 30;
            this.bounceType = 1;
            int ballSpeed3a = (this.ballSpeed3 < 1200) ? this.ballSpeed3 : 1200;
            this.ballStepM6 -= (12 - ballSpeed3a / 100) * 12;
            this.ballStepM6 += (((this.ballSpeed3 > 2200) ? this.ballSpeed3 : 2200) / 100 - 22) * 24;
            if(isUserPlayer) {
                this.frameCounter = baseX / 20 + 2;
                int s = 0;
                if (power < 0)
                    s = power;
                this.arcStep2 -= baseY + s / 5;
                this.ballStepM6 -= baseY * 2;
            } else {
                this.ballStepM6 -= 120;
                this.arcStep2 = 60;
                this.ballSpinV7 = 150 + power / 30;
            }
            break;
        }
        // Any stance other than 0, 1, 2, 4 or 5 only clears ballSpinX2. It keeps earlier values
        // and still gets the jitter below.
        this.aiMode = stance;
        // The CPU's ballDx is negated after the +15, so the shot leaves in the opposite x
        // direction.
        if (!isUserPlayer) {
            this.ballStepM6 += 15;
            this.ballDx *= -1;
        }
        if (stance != 1) {
            this.arcStep2 += nextRandomInt(10);
            this.ballDx += nextRandomInt(20);
            this.ballStepM6 += nextRandomInt(10);
            return;
        }
        // Stance 1 uses one shared small draw in place of three separate wider ones, with arcStep2
        // getting it twice.
        int randomData = (nextRandomInt(5));
        this.arcStep2 += randomData * 2;
        this.ballDx += randomData;
        this.ballStepM6 += randomData;
	}

}
