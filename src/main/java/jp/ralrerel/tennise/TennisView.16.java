package jp.ralrerel.tennise;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
 
    public static GameCanvas graphics;
    private byte musicVolume;
    private int cpuPower;
    private boolean mirrored;
    private int gameMode;
    private int ballHeight2;
    private boolean isPortrait;
    private int advantage;
    private int blockedMaskB;
    private int ballY2;
    private boolean hasSpin;
    private boolean hasRotated;
    private int ballSpeed2;
    private int ballSpeed3;
    private int lossCount;
    private int ballSpin;
    private int ballPosX;
    private boolean dirty3;
    private int cellCount;
    private int courtSide;
    private int adjust;
    private int dataSlot;
    private int angle;
    private int chargeFlag;
    private int altBound;
    private int lastIndexB;
    private int altRange;
    private FrameBitmap spriteTop;
    private int altStart;
    private FrameBitmap spriteUp;
    private FrameBitmap spriteLeft;
    private FrameBitmap spriteRight;
    private FrameBitmap spriteDown;
    private FrameBitmap spriteAlt;
    private FrameBitmap spriteBall;
    private int ballDistance;
    private FrameBitmap spriteServe;
    private int ballVelocityX;
    private int lastPage;
    private int timeLeft;
    private int ballVelocity;
    private int accumulator;
    private boolean audioMuted;
    private int currentKeyState;
    private boolean dialogOpen2;
    private int ballVelocity2;
    private int phase;
    private int spinLimit;
    private boolean facingLeft;
    private FrameBitmap spriteIdle;
    private int speedBoost;
    private FrameBitmap spriteRun;
    private boolean cpuSide;
    private int hitPower2;
    private FrameBitmap spriteSwing;
    private boolean demoMode;
    private int accum;
    private int angle2;
    private boolean ballInPlay2;
    private boolean aiEnabled;
    private int arcStep;
    private FrameBitmap spriteDive;
    private int accel;
    private int pendingDelay;
    private boolean autoMode;
    private FrameBitmap forehandSprite;
    private boolean autoPlay3;
    private boolean clearLine;
    private FrameBitmap backhandSprite;
    private boolean soundOn;
    private int aimWidth;
    private int bonusB;
    private boolean ballOut;
    private FrameBitmap spriteSmash;
    private int ballDepth;
    private int ballSeed;
    private boolean ballOut2;
    private FrameBitmap spriteCelebrate;
    private int bias;
    private boolean ballDown;
    private int aim;
    GameHost host;
    private GameCanvas graphics2;
    private boolean dirty5;
    private int ballVelX;
    private int aiSpeed2;
    private int ballRatingMax;
    private boolean secondPlayer;
    private int lastTouchY;
    private int state = -10341;
    final int laneCount;
    private int[] bestScores;
    private int[] hitY;
    private int[] ballY3;
    private int[] heights;
    private int[] forcedRight;
    private int[] anims;
    private int[] accuracyLevels;
    private int[] cameraPanX;
    private int[] cameraPanY;
    private int[] courtBounces;
    private int[] heightTable2;
    private String[] labels;
    final int[] colors;
    private int[] posX;
    private int[] posY;
    private int[] hitboxWidth;
    private int[] hitboxHeight;
    private int[] slotPx;
    private int[] heightTable;
    private int[] labelX;
    private int[] labelY;
    private int[] labelWidth;
    private int[] labelHeight;
    private int[] cellIds;
    private int[] cellTextHeights;
    private String[] labelText2;
    private String[] cellIcons;

	private void addEntry(int x, int y, int width, int height,
			int row, String label, String icon) {
		// Region ids are the row offset by 7; the entry is highlighted when the first pointer's
		// hit region matches it.
		int cellId = row + 7;
		labelX[cellCount] = x;
		labelY[cellCount] = y;
		labelText2[cellCount] = label;
		cellIcons[cellCount] = icon;
		labelWidth[cellCount] = width;
		cellTextHeights[cellCount] = graphics.getFontHeight();
		labelHeight[cellCount] = height;
		cellIds[cellCount] = cellId;
		// Entries go into parallel arrays at cellCount, so every array must have room for one
		// more.
		cellCount++;
		showMessageById(cellId,
				(findHitRegion(posX[0], posY[0], false) == cellId));
	}

	private void drawFramedBox(int x, int y, int width, int height) {
		int col;
		col = Color.rgb(255, 255, 255);
		drawBar(x, y, width, height, col);
		col = Color.rgb(0, 0, 0);
		drawRect(x, y, width, height, col);
	}

	private void drawListMenu(String[] items, int x, int y, int width,
			int selected) {
		int count = items.length;
		// Each row is 14 px: three items give a box 5 + 42 + 4 = 51 px tall, starting 4 px above
		// y.
		drawBox(x, y - 4, width, 5 + count * 14 + 4);
		int col;
		int textX = x + 20;
		int textY = y + 3;
		int textWidth = maxTextWidth(items);
		int textHeight = 14;
		drawMenuLabels(textX, textY, textWidth, textHeight, count, true, true,
				true);
		for (int i = 0; i < count; i++) {
			if (selected == i) {
				col = Color.rgb(0, 0, 255);
				drawArrow(x + 6, y + (3 + 5) + (count - count) + i * 14, col, 1);
			}
			col = Color.rgb(0, 0, 0);
			drawColoredText(items[i], x + 20, y + i * 14 + 3, col);
			// The hovered row's text is drawn again after the orange bar so the text stays on top
			// of it.
			if (getHoverIndex() == i) {
				col = Color.rgb(255, 128, 0);
				drawBar(x + 18, (y + i * 14 + 0) + 2,
						4 + maxTextWidth(items), 2 + graphics2.getFontHeight(), col);
				col = Color.rgb(0, 0, 0);
				drawColoredText(items[i], x + 20, y + i * 14 + 3, col);
			}
		}
	}

	private void drawTrail(int centerX, int centerY, int width, int height,
			int color, int steps) {
		graphics2.setColor(color);
		// Each pass grows the rectangle by 1 px on every side: width 10 and 3 steps give widths
		// 10, 12 and 14. Zero or negative steps draw nothing.
		for (int i = steps; i > 0; --i) {
			graphics2.drawRect(centerX, centerY, width, height);
			centerX--;
			centerY--;
			width += 2;
			height += 2;
		}
	}

	private FrameBitmap pickSprite(int index) {
		FrameBitmap spr = null;
		// Indices with no case leave spr null, and then nothing is drawn and null is returned.
		if (isPortrait) {
			switch (index) {
			case 4:
				spr = spriteServe;
				break;

			case 12:
			case 11:
				spr = backhandSprite;
				break;

			case 13:
				spr = spriteSmash;
				break;

			case 5:
			case 6:
				spr = (hasSpin) ? spriteAlt : spriteDown;
				if (hasRotated)
					spr = spriteBall;
				break;

			case 0:
				spr = spriteTop;
				break;

			case 1:
				spr = spriteUp;
				break;

			case 2:
				spr = spriteLeft;
				break;

			case 3:
				spr = spriteRight;
				break;

			case 7:
			case 8:
			case 9:
			case 10:
				spr = spriteBall;
				break;

			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
				spr = spriteCelebrate;
				break;
			}
		} else {
			switch (index) {
			case 4:
				spr = backhandSprite;
				break;

			case 12:
			case 11:
				spr = backhandSprite;
				break;

			case 13:
				spr = spriteSmash;
				break;

			case 5:
			case 6:
				spr = forehandSprite;
				break;

			case 0:
				spr = spriteIdle;
				break;

			case 1:
				spr = spriteRun;
				break;

			case 2:
				spr = spriteSwing;
				break;

			case 3:
				spr = spriteDive;
				break;

			case 7:
			case 8:
			case 9:
			case 10:
				spr = spriteBall;
				break;
			}
		}

		// Applied after the orientation tables, so it overrides indices 0 to 4 in either
		// orientation.
		if (dirty3) {
			switch (index) {
			case 4:
				spr = backhandSprite;
				break;

			case 0:
				spr = spriteIdle;
				break;

			case 1:
				spr = spriteRun;
				break;

			case 2:
				spr = spriteSwing;
				break;

			case 3:
				spr = spriteDive;
				break;
			}
		}

		if (spr != null) {
			FrameBitmap drawn = drawActorSprite(index, spr);
			// Only sprites outside indices 0..3 replace the picked one and update the hit box
			if (((drawn != null)) && ((index < 0) || (index > 3))) {
				int j = indexOfPlayerId(index);
				if (j >= 0) {
					slotPx[j] = drawn.getWidth();
					// The stored height is half the drawn sprite height.
					heightTable[j] = drawn.getHeight() / 2;
					hitboxWidth[j] = scaleByRatio(slotPx[j]);
					hitboxHeight[j] = scaleByRatio(heightTable[j]);
				}
				spr = drawn;
			}
		}
		return spr;
	}

	private int computeSpin() {
		if (autoMode && audioMuted) {
			return 0;
		}
		// ballOut2 is checked before the height test, so it wins over every later branch.
		if (ballOut2) {
			return -50 - (arcStep / 20);
		}

		int h = 73 - ballHeight2 / 100;
		if ((aiEnabled) && ((h <= 15 && ballY2 / 100 < 118))) {
			// The threshold falls as ballPosX grows: ballPosX = 100 gives 5000 - 500 = 4500.
			if (ballSpeed3 > 5000 - ballPosX * 5) {
				return -80 - (arcStep / 17);
			} else if (ballSpeed3 < 3200) {
				return 80;
			}
		}
		if ((ballOut) || (!audioMuted && clearLine)) {
			return 50 + (arcStep / 17);
		}
		return 0;
	}

	// Computes the shot parameters and ball velocity for the shot type in ballRatingMax
	private void setupStage() {
		int arg1 = 0;
		speedBoost = 55;
		aim = 0;
		bias = 0;
		accum = 0;
		aimWidth = 2;
		int spd = 250;
		switch (ballRatingMax) {
		case 0:
			speedBoost = 64;
			accum = 15;
			accel = 590;
			ballVelocity2 = -195;
			ballDepth = 300;
			spd = 180;
			break;

		case 3:
			arg1 = 3;
			speedBoost = 60;
			accum = 35;
			accel = 350;
			ballVelocity2 = -120;
			aimWidth = 1;
			ballDepth = 150;
			spd = 160;
			break;

		case 8:
			arg1 = 3;
			speedBoost = 60;
			accum = -35;
			accel = 350;
			ballVelocity2 = -120;
			aimWidth = 1;
			ballDepth = 150;
			spd = 160;
			break;

		case 2:
			aim = 55;
			accel = 400;
			ballVelocity2 = -90;
			ballDepth = 450;
			spd = 183;
			break;

		case 6:
			arg1 = 2;
			bias = -300;
			accum = 5;
			accel = 400;
			ballVelocity2 = -130;
			ballDepth = 250;
			spd = 170;
			break;

		case 4:
			arg1 = 2;
			speedBoost = 55;
			bias = 180;
			accel = 420;
			ballVelocity2 = -90;
			ballDepth = 450;
			aim = 10;
			spd = 180;
			break;

		case 1:
			arg1 = 1;
			speedBoost = 65;
			accum = 10;
			accel = 400;
			ballVelocity2 = 100;
			aimWidth = 1;
			ballDepth = 250;
			break;

		case 5:
			speedBoost = 55;
			bias = 0;
			accel = 300;
			ballVelocity2 = -220;
			ballDepth = 180;
			aim = -35;
			spd = 145;
			break;

		case 7:
			arg1 = 7;
			speedBoost = 55;
			bias = 350;
			accel = 400;
			ballVelocity2 = -90;
			ballDepth = 350;
			if ((cpuSide && !mirrored) || (!cpuSide && mirrored)) {
				aim = -65;
				// Doubles the bias, 350 * 8 / 4 = 700, before the mirror flip and level scaling
				// below.
				bias = bias * 8 / 4;
			}
			spd = 175;
			break;

		default:
			// Unlisted shot types leave spd at 0, so both velocities come only from calcOffset(2).
			spd = 0;
		}

		// Runs after the per-shot switch, so the flip also applies to case 7's doubled bias.
		if (mirrored) {
			bias *= -1;
			accum *= -1;
		}

		int i = secondPlayer ? 1 : 0;
		int speed = ballY3[i] / 100 - ballSpin;
		int arg0 = 227 - adjust;
		int lvl = cameraPanX[i] + advantage * 200;
		int lvl2 = accuracyLevels[i] + advantage * 200;
		// Demo mode scales both levels to 80%, e.g. 1000 becomes 800.
		if (demoMode) {
			lvl = lvl * 8 / 10;
			lvl2 = lvl2 * 8 / 10;
		}
		// Integer scaling where level 999 keeps the value and level 0 about halves it: 400 * 1000
		// / 1999 = 200.
		if (lvl < 1000)
			accel = accel * (1000 + lvl) / 1999;
		// The two divisions run left to right with truncation, e.g. accum 35 at lvl 0: 35 * 4000 /
		// 4999 = 28, then 28 * 3000 / 3999 = 21.
		accum = accum * (4000 + lvl) / 4999 * (3000 + lvl) / 3999;
		bias = bias * (1000 + lvl * 2) / 3999;
		if (ballDepth > 300)
			ballDepth = ballDepth * (4000 + lvl) / 4999;
		if (lvl < 1000)
			spd = spd * (4000 + lvl2) / 4999;
		else
			spd = spd * (2000 + lvl2) / 2999;
		// lvl2 999 leaves ballVelocity2 unchanged; lvl2 0 lowers it by 99.
		ballVelocity2 -= (999 - lvl2) / 10;
		accel = accel * (1000 + lvl2) / 1999;
		// ballDistance is read before it grows by 1000, so each later call lowers ballVelocity2 by
		// 10 more.
		ballVelocity2 -= (ballDistance - 4500) / 100;
		ballDistance += 1000;
		switch (ballRatingMax) {
		case 0:
			ballVelocity2 += (999 - lvl2 / 2) / 9;
			break;

		case 1:
			if (lvl >= 1000)
				accel = accel * (4000 + lvl) / 4999;
			if (speed < 40)
				accel = accel + 50 * (2000 + lvl2) / 2999;
			break;

		case 3:
		case 8:
			if (lvl < 1000)
				accel = accel * (3000 + lvl) / 3999;
			break;
		}
		// Pushes speed 2 away from zero on either side; zero stays zero.
		if (speed > 0)
			speed += 2;
		if (speed < 0)
			speed -= 2;
		// The offset range widens as cameraPanY drops below 1999, e.g. cameraPanY 799 adds (1999 -
		// 799) / 120 = 10.
		speed += calcOffset(7 + arg1 + (1999 - cameraPanY[i]) / 120);
		accel += calcOffset(10 + (1999 - cameraPanY[i]) / 120);
		ballVelocity2 += calcOffset(25 + (1999 - cameraPanY[i]) / 120);
		if (!cpuSide)
			speed *= -1;
		spd += calcOffset(2);
		lastTouchY = spd;
		
		// Both velocity components are spd times a gauge value divided by 16.
		ballVelocityX = lastTouchY * getGaugeValue(speed, arg0, 0) / 16;
		ballVelocity = lastTouchY * getGaugeValue(speed, arg0, 1) / 16;
		if (cpuSide)
			ballVelocityX *= -1;
		// cpuPower 1999 gives 7 and cpuPower 0 gives 7 + 9 = 16.
		heights[0] = 7 + (1999 - cpuPower) / 200;
		chargeFlag = 0;
		lastIndexB = 0;
		heights[1] = 15;
		forcedRight[1] = 0;
		anims[1] = 0;
		int c1 = 0;
		int c0 = 0;
		int lanesReset0 = 5;
		switch (ballRatingMax) {
		case 4:
			lanesReset0 = 15;
			break;

		case 6:
			lanesReset0 = -30;
			break;

		case 3:
			lanesReset0 = -30;
			break;

		case 7:
			lanesReset0 = 35;
			break;

		case 0:
		case 1:
			lanesReset0 = 5;
			break;
		default:
			lanesReset0 = 0;
		}
		// The lane test uses 55..105 for cpuSide and 135..185 otherwise; below the range sets c1,
		// above sets c0.
		speed = ballSpin + ((mirrored) ? lanesReset0 * -1 : lanesReset0);
		if (cpuSide) {
			c0 = 0;
			c1 = 0;
			if (speed < 55)
				c1 = 1;
			else if (speed > 105)
				c0 = 1;
		} else {
			c0 = 0;
			c1 = 0;
			if (speed < 135)
				c1 = 1;
			else if (speed > 185)
				c0 = 1;
		}
		// The strong-CPU branch takes precedence; the middle branch is skipped in demo mode.
		if ((cpuPower > 1200) && (randomBelow2(cpuPower) >= 800)) {
			if (c1 != 0)
				anims[0] = 5;
			else if (c0 != 0)
				forcedRight[0] = 5;
			else {
				switch (ballRatingMax) {
				case 7:
				case 4:
					if (!(mirrored))
						forcedRight[0] = 5;
					break;

				case 6:
					if (mirrored)
						forcedRight[0] = 5;
					break;
				}
			}
		} else if ((cpuPower > 450) && (!demoMode)) {
			if (cpuSide) {
				// cal below courtSide sets anims[0], above courtSide + dataSlot sets
				// forcedRight[0], and the band between sets neither.
				int cal = randomBelow2(courtSide + angle + dataSlot);
				if (cal < courtSide)
					anims[0] = 5;
				else if (cal > courtSide + dataSlot)
					forcedRight[0] = 5;
			} else {
				// Same three bands as the other side, but the low band sets forcedRight[0] and the
				// high band sets anims[0].
				int cal = randomBelow2(altStart + altBound + altRange);
				if (cal < altStart)
					forcedRight[0] = 5;
				else if (cal > altStart + altRange)
					anims[0] = 5;
			}
		}
		resetPoint();
		autoPlay3 = true;
		hitY[i] -= getFrameSize(ballRatingMax);
		bestScores[0] -= 40 + getFrameSize(ballRatingMax);
		lastPage = getLaneX(0);
	}

	/**
	 * ev 0 is a key press handled only in tutorial state -10340; ev 3 in that state only redraws,
	 * and any other event returns false.
	 */
	private boolean handleKey(int ev, int k) {
		boolean result = true;
		boolean handled = false;

		if (ev != 0) {
			if (ev == 3 && state == -10340) {
				graphics2.beginFrame();
				drawTutorialScreen();
				graphics2.endFrame();
				return true;
			}
			result = false;
		} else {
			if (state == -10340) {
				handleKeyPress(k);
				handled = true;
			}
			// the key press may have changed the state, so it is checked again
			if (state == -10340) {
				graphics2.beginFrame();
				drawTutorialScreen();
				graphics2.endFrame();
			} else {
				// A press outside the tutorial state returns false; one that leaves it returns
				// true.
				result = handled;
			}
		}

		return result;
	}
}
