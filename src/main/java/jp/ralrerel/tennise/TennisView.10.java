package jp.ralrerel.tennise;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.InputStream;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static GameCanvas canvas;
    private int aiDelay;
    private boolean inputLocked;
    private int bounceX;
    private int offsetX;
    private int cpuPower;
    private int offsetY;
    private int ballHeight;
    private int frameCounter;
    private int ballCount2;
    private boolean gameOver2;
    private int shotAngle;
    private int anchorY;
    private boolean mirrored;
    private int elapsedTime;
    private int ballPixelX;
    private int ballHeight2;
    private int currentStat0;
    private boolean isPortrait;
    private boolean dirtyFlag;
    private boolean flagGc;
    private int ballX2;
    private int currentStat1;
    private int setCount;
    private int ballY2;
    private int currentStat2;
    private boolean deferUpdate;
    private int fatigue;
    private int prevBallX;
    private int currentStat3;
    private boolean hasSpin;
    private int cameraY;
    private int currentStat4;
    private boolean hasRotated;
    private boolean dirty2;
    private int gameCount;
    private int pointCount;
    private int serveCount;
    private int currentStat5;
    private boolean startPending;
    private int scoreLimit;
    private int rallyCount;
    private int winCount;
    private int lossCount;
    private int currentStat6;
    private boolean buttonsHidden;
    private int roundIndex;
    private int menuIndex;
    private boolean soundMuted;
    private int selectedItem;
    private int scrollOffset;
    private int ballSpeed3;
    private int currentStat7;
    private long startTime;
    private int currentStat8;
    private int scorePlayer;
    private int currentStat9;
    private int ballX5;
    private String matchLabel;
    private boolean isObChanged;
    private boolean isPbChanged;
    private int savedStat0;
    private int controlMode;
    private int savedStat1;
    private int scoreEnemy;
    private int savedStat2;
    private boolean mirrorRight;
    private FrameBitmap backgroundSprite;
    private int savedStat3;
    private boolean isMirrored;
    private FrameBitmap spriteTop;
    private int nextY;
    private int savedStat4;
    private boolean mirrorFlag;
    private boolean needsRedraw2;
    private FrameBitmap spriteUp;
    private int savedStat5;
    private boolean pressed;
    private FrameBitmap spriteLeft;
    private int baseDelay;
    private int savedStat6;
    private boolean dragging;
    private FrameBitmap spriteRight;
    private int altDelay;
    private int savedStat7;
    private boolean flipped;
    private FrameBitmap spriteDown;
    private int keyCode;
    private int savedStat8;
    private FrameBitmap spriteAlt;
    private int cycleValue;
    private int savedStat9;
    private boolean confirmed;
    private FrameBitmap spriteBall;
    private int courtOffset;
    private int fieldOffset;
    private FrameBitmap spriteServe;
    private int ballVelocityX;
    private int rankCount;
    private int dropHeight;
    private FrameBitmap leftSprite;
    private int ballVelocity;
    private int cursorY2;
    private int iconY;
    private FrameBitmap courtSprite;
    private int phase;
    private int spinLimit;
    private int iconW;
    private FrameBitmap spriteIdle;
    private int ballRow;
    private int energy;
    private int iconH;
    private FrameBitmap spriteRun;
    private boolean cpuSide;
    private int hitCount4;
    private int randomSeed;
    private int bonusPoints;
    private FrameBitmap spriteSwing;
    private int loopIndex;
    private boolean menuVisible;
    private int animFrame;
    private int ballSpeed7;
    private int angle2;
    private boolean replayMode;
    private boolean aiEnabled;
    private int aiDelay2;
    private FrameBitmap spriteDive;
    FrameBitmap ballImage2;
    private int bonusA;
    private int pendingDelay;
    private int pauseTimer;
    private FrameBitmap forehandSprite;
    private boolean serveReady;
    private int hitCount;
    private int maxPower;
    private int hintCount;
    private FrameBitmap backhandSprite;
    private boolean soundOn;
    private int courtLeft;
    private FrameBitmap spriteSmash;
    private int ballSeed;
    private FrameBitmap spriteCelebrate;
    private int aiHitTarget;
    private boolean ballDown;
    private FrameBitmap spriteType21;
    private boolean rallyActive;
    private int fadeLevel;
    private int serveTimer;
    private FrameBitmap spriteType22;
    private int exitCode;
    private boolean matchStarted;
    private int bounceCount2;
    private FrameBitmap serveSprite;
    private boolean initialized;
    private boolean surfaceReady;
    private int ballBias;
    public int cursorX;
    private boolean loopActive;
    private boolean redrawPending;
    private GameCanvas gameScreen;
    public int lastOrientation;
    FrameBitmap board;
    public int optionFlags;
    private int messageTimer;
    private boolean isCenterHit;
    FrameBitmap fontLoader;
    private int ballPrevY;
    private int playTime;
    FrameBitmap bitmapCache;
    private int aggression;
    private int aiSpeed2;
    private int ballRatingMax;
    private boolean flagZ1;
    private int ballTargetIndex;
    private int levelIndex;
    private int state = -10341;
    private int[] scoreTable;
    private int[] gameScores;
    private int[] setScores;
    private int[] pointHistory;
    private int[] rallyHistory;
    private int[] enemyStats;
    private int[] playerStats;
    private int[] rankTable;
    private int[] recordTable;
    private int[] ballTrail;
    private int[] altBaseArr;
    private int[] backSpinAmount;
    private int[] ballSpinArr;
    private int[] rallyArr;
    private int[] powerLevels;
    private int[] crowdMood;
    private int[] accuracyLevels;
    private int[] cameraPanX;
    private int[] cameraPanY;
    private int[] shotCounts;
    private int[] aimPoint;
    private int[] cellY;
    private String[] labels;
    private final String[] labels2;
    final int[][] colorTable;
    FrameBitmap[] ballImages2;
    private Thread gameThread;
    private int lastMinute;
    private boolean[] hitFlags;
    private int[] hitboxX;
    private int[] hitboxTop;
    private int[] hitboxWidth;
    private int[] hitboxHeight;
    private boolean[] buttonHeld;
    private boolean[] isMenuItemActive;
    private StringBuffer[] labelBuffers;

	// Writes three RGB colours into the GIF palette bytes before decoding.
	private FrameBitmap loadRecoloredSprite(byte[] data, int colorA, int colorB, int colorC) {
        // Each colour is an int laid out as 0xRRGGBB and is split into three bytes, red first. For
        // 0x123456 the bytes are 0x12, 0x34 and 0x56, and any bits above 24 are dropped. Offsets
        // 19, 22 and 25 are colour-table entries 2, 3 and 4 of a GIF whose table follows the
        // 6-byte header and 7-byte screen descriptor. colorB fills the lower entry, not colorA.
        // The buffer is changed in place, so callers must read a fresh copy for every recolour.
        data[19] = (byte) ((colorB & 0xFF0000) >> 16);
        data[20] = (byte) ((colorB & 0xFF00) >> 8);
        data[21] = (byte) (colorB & 0xFF);
        data[22] = (byte) ((colorA & 0xFF0000) >> 16);
        data[23] = (byte) ((colorA & 0xFF00) >> 8);
        data[24] = (byte) (colorA & 0xFF);
        data[25] = (byte) ((colorC & 0xFF0000) >> 16);
        data[26] = (byte) ((colorC & 0xFF00) >> 8);
        data[27] = (byte) (colorC & 0xFF);
        FrameHolder holder = ImageLoader.decodeGif(data);
        holder.reset();
        FrameBitmap frame = holder.getFrame();
        return frame;
    }
     
    private int getPlayerScreenX() {
        // This is the same projection as getLaneX with a fixed column of 62, and the result is in
        // the same hundredths units.
        int i = nextY + (ballX5 - 62) * 100 * ballVelocityX / ballVelocity;
        return i;
    }
     
    private void loadSprites() {
        FrameHolder frameholder;
        // Each file lands in the field assigned beside it, not the one its name suggests. For
        // example, AndDown.png goes to spriteUp and AndLabel2.png goes to spriteDown. reset() is
        // called before every getFrame().
        frameholder = ImageLoader.loadImage("AndBase.png");
        frameholder.reset();
        backgroundSprite = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndUp.png");
        frameholder.reset();
        spriteTop = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndDown.png");
        frameholder.reset();
        spriteUp = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndLeft.png");
        frameholder.reset();
        spriteLeft = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndRight.png");
        frameholder.reset();
        spriteRight = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndType21.png");
        frameholder.reset();
        spriteType21 = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndType22.png");
        frameholder.reset();
        spriteType22 = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndType23.png");
        frameholder.reset();
        serveSprite = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndLabel2.png");
        frameholder.reset();
        spriteDown = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndLabel3.png");
        frameholder.reset();
        spriteAlt = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndLabel4.png");
        frameholder.reset();
        spriteBall = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndEnter.png");
        frameholder.reset();
        spriteServe = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndYBase1.png");
        frameholder.reset();
        leftSprite = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndYBase2.png");
        frameholder.reset();
        courtSprite = frameholder.getFrame();

        frameholder = ImageLoader.loadImage("AndYUp.png");
        frameholder.reset();
        spriteIdle = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndYDown.png");
        frameholder.reset();
        spriteRun = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndYLeft.png");
        frameholder.reset();
        spriteSwing = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndYRight.png");
        frameholder.reset();
        spriteDive = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndYEnter.png");
        frameholder.reset();
        backhandSprite = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndYLabel2.png");
        frameholder.reset();
        forehandSprite = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndMGames.png");
        frameholder.reset();
        spriteSmash = frameholder.getFrame();

        frameholder = ImageLoader.loadImage("AndYMini.png");
        frameholder.reset();
        spriteCelebrate = frameholder.getFrame();

        // The mirroring flags are set only after every sprite has loaded.
        mirrorRight = true;
        isMirrored = true;
        mirrorFlag = false;
     }

    private void applyPendingActions() {
        if (this.isObChanged || this.isPbChanged) {
            synchronized (SyncLock.LOCK) {
                if (canvas.isInFrame()) {
                    // Button 6 is redrawn before button 5 in every branch.
                    if (this.isPbChanged) {
                        triggerButton(6);
                    }
                    if (this.isObChanged) {
                        triggerButton(5);
                    }
                } else if (canvas.isFrameActive()) {
                    // Only the game thread may draw here; other threads defer the update.
                    if (Thread.currentThread().getId() != this.gameThread.getId()) {
                        // Returning here leaves both change flags set, so the pending buttons are
                        // redrawn on a later call. deferUpdate records that one is owed.
                        this.deferUpdate = true;
                        return;
                    }
                    if (!canvas.hasGraphics()) {
                        canvas.bindGraphics();
                    }
                    if (this.isPbChanged) {
                        triggerButton(6);
                    }
                    if (this.isObChanged) {
                        triggerButton(5);
                    }
                    if (!canvas.hasGraphics()) {
                        canvas.unbindGraphics();
                    }
                } else {
                    // No frame is open, so one is opened just for these two buttons and closed
                    // again.
                    canvas.beginFrame();
                    if (this.isPbChanged) {
                        triggerButton(6);
                    }
                    if (this.isObChanged) {
                        triggerButton(5);
                    }
                    canvas.endFrame();
                }
                // The flags are cleared only after one of the three redraw paths has run, and
                // still under the lock.
                isObChanged = false;
                isPbChanged = false;
            }
        }
    }

    /**
     * An empty array gives 0.
     */
    private int maxTextWidth(String[] texts) {
		int max = 0;
		for (int i = 0; i < texts.length; i++) {
			int w = gameScreen.stringWidth(texts[i]);
			if (max <= w) {
				max = w;
			}
		}
		return max;
	}

	private void drawCenteredText(String message) {
        int lines = 0;
        for (int i = 0; i < message.length(); i++) {
            if (message.charAt(i) == '\n') {
                lines++;
            }
        }
        // This uses drawBanner's box height, 28 plus 16 per newline, centred in 240 px. Two
        // newlines give height 60 and y = 90.
        int y = (240 - (28 + lines * 16)) / 2;
        drawBanner(message, y);
	}

	private void setButtonPressed(int keyId, boolean visible) {
		// A negative index means keyId has no button, and the call does nothing.
		int idx = indexOfPlayerId(keyId);
		if (idx >= 0) {
			// Held buttons redraw their label text, shifted by offsetX/offsetY, and take on the
			// given visibility. The other path ignores visible and marks the item inactive.
			if (buttonHeld[idx]) {
				String label = new String(labelBuffers[idx]);
				drawWrappedText(keyId, label,
					hitboxX[idx] - offsetX, hitboxTop[idx] - offsetY,
					hitboxWidth[idx], hitboxHeight[idx], visible);
				isMenuItemActive[idx] = visible;
			} else if (!buttonsHidden) {
				boolean eligible;
				// Key 4 needs needsRedraw2, keys 21 to 30 need pressed, keys 11 to 12 need flipped
				// or dragging, and keys 7 to 10 need confirmed. Every other key is always
				// eligible.
				if (keyId == 4) {
					eligible = needsRedraw2;
				} else if (21 <= keyId && keyId <= 30) {
					eligible = pressed;
				} else if (11 <= keyId && keyId <= 12) {
					eligible = flipped || dragging;
				} else if (keyId == 12) {
					eligible = dragging || flipped;
				} else if (7 <= keyId && keyId <= 10) {
					eligible = confirmed;
				} else {
					eligible = true;
				}
				if (eligible) {
					// The exact hitbox is repainted only in portrait without spin or rotation,
					// with option bit 0x400 clear, and for keys outside 14 to 20. Otherwise the
					// area grows by 1 px per side, so a 20×10 box at (5,5) becomes 22×12 at (4,4).
					if (isPortrait && !hasSpin && !hasRotated && (optionFlags & 0x400) == 0
							&& (14 > keyId || keyId > 20)) {
						drawSprite(hitboxX[idx], hitboxTop[idx], hitboxWidth[idx],
							hitboxHeight[idx]);
					} else {
						drawSprite(hitboxX[idx] - 1, hitboxTop[idx] - 1,
							hitboxWidth[idx] + 2, hitboxHeight[idx] + 2);
					}
					isMenuItemActive[idx] = false;
				}
			}
		}
	}

	private void drawFrame() {
        gameScreen.setClip(0, 0, 240, 240);
        // Positions are stored in hundredths of a pixel, so /100 gives pixels. The 9×8 box at -4
        // covers the 8×8 ball drawn at posX-4. This first box is the ball as raised by last
        // frame's height, and the next one is its ground spot.
        drawClipped(this.prevBallX / 100 - 4, this.cameraY / 100 - 4 - this.fieldOffset / 100, 9, 8);
		drawClipped(this.prevBallX / 100 - 4, this.cameraY / 100 - 4, 9, 8);
        // The origins of these two rectangles are recorded by drawResultMessage from
        // ballCount2/anchorY and ballPixelX/ballHeight2.
        drawClipped(this.dropHeight, this.iconY, this.iconW, this.iconH);
        drawClipped(this.bonusPoints, this.aiDelay2, this.pauseTimer, this.hintCount);

        int posX = this.ballX2 / 100;
        int posY = this.ballY2 / 100;

        // Java's % keeps the sign, so the counter is made non-negative first to keep the index at
        // 0 or 1. Integer.MIN_VALUE stays negative after negation but is even, so it still yields
        // 0.
        int blinkFrame = this.frameCounter <= 0 ? (-this.frameCounter) : this.frameCounter;
        blinkFrame %= 2;
        int ballShadowY = this.ballSpeed3 / 100;

		// fontLoader is drawn at ground level and the ball image is lifted by the height. For
		// example, ballSpeed3 = 700 draws it 7 px higher.
		gameScreen.drawImage(fontLoader,             posX - 4, posY - 4);
        gameScreen.drawImage(ballImages2[blinkFrame], posX - 4, posY - 4 - ballShadowY);
        int shadowBoxHalf = 8;
        // 15-(120-posY) equals posY-105. In the AI case, the 8×8 patch of board is copied back
        // over the ball only for rows 100 to 116 while the height is below that. For example, posY
        // 110 needs a height under 5 px.
        if ( (this.ballDown && !this.aiEnabled) || (this.aiEnabled && !this.ballDown && ( (posY <= 116) && (posY >= 100) ) && ( ballShadowY < (15-(120-posY)) ) ) ) {
        	gameScreen.drawRegion(board, posX - 4, posY - 4 - ballShadowY,  posX - 4, posY - 4 - ballShadowY,
        			shadowBoxHalf, shadowBoxHalf);
		}
        drawPlayerAnimation();
        drawCharacterSprite();

        // These are saved after drawing so the next frame's erase pass clears exactly what was
        // just drawn. Moving them earlier would erase the new position instead.
        this.prevBallX  = this.ballX2;
        this.cameraY    = this.ballY2;
        this.fieldOffset= this.ballSpeed3;
     }

	private void drawStatusText(boolean withOutline, int x, int y) {
         String text = formatScore(withOutline);
         // Empty strings are shifted too.
         if (text.length() <= 1) {
                 x += 3;
         }
         drawShadowText(text, x, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	private FrameBitmap loadRecoloredSpriteAlt(byte[] data, int colorA, int colorB, int colorC) {
		// This is the same split as loadRecoloredSprite but three bytes earlier, so offsets 16, 19
		// and 22 are entries 1, 2 and 3. colorB still goes first, then colorA, then colorC.
		data[16] = (byte) ((colorB & 0xFF0000) >> 16);
		data[17] = (byte) ((colorB & 0xFF00) >> 8);
		data[18] = (byte) (colorB & 0xFF);
		data[19] = (byte) ((colorA & 0xFF0000) >> 16);
		data[20] = (byte) ((colorA & 0xFF00) >> 8);
		data[21] = (byte) (colorA & 0xFF);
		data[22] = (byte) ((colorC & 0xFF0000) >> 16);
		data[23] = (byte) ((colorC & 0xFF00) >> 8);
		data[24] = (byte) (colorC & 0xFF);
		FrameHolder holder = ImageLoader.decodeGif(data);
		holder.reset();
		FrameBitmap frame = holder.getFrame();
		return frame;
	 }

	private int getLaneX(int pos) {
		int vel = this.ballVelocity;
		// A zero velocity would divide by zero below, so 12000 is returned instead.
		if (vel == 0) {
        	return 12000;
        }

		int mode = this.exitCode;
		if (mode == 1 && (phase == 8 || isCenterHit)) {
			return nextY;
		}

		// Multiplying before dividing keeps precision in integer maths. With nextY 12000, ballX5
		// 100, cellY[pos] 50, ballVelocityX 30 and vel 150, the result is 12000 + 25*100*30/150 =
		// 12500.
		int rx = nextY + (ballX5 - (cellY[pos] + 25)) * 100 * ballVelocityX / vel;

		// The extra shift applies only in mode 0 with soundOn, and only when bounceX exceeds
		// randomBelow2(2000), so a higher bounceX passes the test more often.
		if ((mode == 0) && (soundOn)
				&& (bounceX > randomBelow2(2000))) {

			// The two branches shift in opposite directions for the same rating. Ratings other
			// than 4, 6 and 7 leave rx unchanged.
			if (mirrored && !flagZ1) {
    			switch (this.ballRatingMax) {
    			// With cameraPanX[0] = 400, case 6 adds 100, case 4 subtracts 200 on cpuSide or
    			// 100 otherwise, and case 7 subtracts 240 or 200. Integer division drops
    			// remainders.
    			case 6:
    				rx += cameraPanX[0] / 4;
                    break;

    			case 4:
    				if (cpuSide)
    					rx -= cameraPanX[0] / 2;
    				else
    					rx -= cameraPanX[0] / 4;
                    break;

    			case 7:
    				if (cpuSide)
    					rx -= cameraPanX[0] * 60 / 100;
    				else
    					rx -= cameraPanX[0] / 2;
                    break;
    			}
			} else {
    			switch (this.ballRatingMax) {
    			case 6:
    				rx -= cameraPanX[flagZ1 ? 1 : 0] / 4;
                    break;

    			case 4:
    				rx += cameraPanX[flagZ1 ? 1 : 0] / 4;
                    break;

    			case 7:
    				rx += cameraPanX[flagZ1 ? 1 : 0] / 2;
                    break;
                }
            }
        }

		return rx;
	}

	private void loadCharacterSprite(int id) {
		try {
        InputStream is = SaveStore.openStream("ServeTeki.gif");
        // A fresh buffer is read on every call because recolouring overwrites its palette bytes.
        // The file must fit in 6500 bytes.
        byte[] data = new byte[6500];
        is.read(data);
        is.close();

        if (bitmapCache != null)
        	bitmapCache.dispose();
        FrameBitmap ret;
        switch (id) {
        	case 3:
        		ret = loadRecoloredSprite(data, 15436041, 16752768, 16711680);
        		break;

        	case 1:
        		ret = loadRecoloredSprite(data, 11513685, 16768672, 255);
        		break;

        	case 2:
        		ret = loadRecoloredSprite(data, 11513685, 16768672, 16711680);
        		break;

        	case 8:
        		ret = loadRecoloredSprite(data, 7868946, 16764288, 12582944);
        		break;

        	case 6:
        		ret = loadRecoloredSprite(data, 11513685, 16765840, 16711680);
        		break;

        	// Ids 0 and 7 share one colour set.
        	case 0:
        	case 7:
        		ret = loadRecoloredSprite(data, 7621120, 16764288, 65280);
        		break;

        	case 5:
        		ret = loadRecoloredSprite(data, 7621120, 16764288, 255);
        		break;

        	case 9:
        		ret = loadRecoloredSprite(data, 24720, 16496471, 5243040);
        		break;

        	case 10:
        		ret = loadRecoloredSprite(data, 0, 16496471, 128);
        		break;

        	case 4:
        		ret = loadRecoloredSprite(data, 0, 16756288, 65280);
        		break;

        	default:
        		return;
        }

		bitmapCache = ret;
        } catch (Exception exception) {
		}
	}

	private void loadConfigArrays() {
        // Sides 0 and 1 fill the arrays, and column 2 fills the single fields. Ratings 0 and 1
        // swap for side 0 when mirrored, and for column 2 when gameOver2.
        for (int side=0; side<2; side++ ) {
            if (mirrored && side==0) {
               ballTrail[side] = computeRating(1,side);
               altBaseArr[side] = computeRating(0,side);
            } else {
               ballTrail[side] = computeRating(0,side);
               altBaseArr[side] = computeRating(1,side);
            }
            ballSpinArr[side] = computeRating(3,side);
            backSpinAmount[side] = computeRating(2,side);
            rallyArr[side] = computeRating(4,side);
            powerLevels[side] = computeRating(7,side);
            crowdMood[side] = computeRating(6,side);
            accuracyLevels[side] = computeRating(8,side);
            cameraPanX[side] = computeRating(9,side);
            cameraPanY[side] = computeRating(10,side);
        }
		if (gameOver2) {
			ballPrevY = computeRating(1, 2);
            playTime = computeRating(0, 2);
        } else {
			ballPrevY = computeRating(0, 2);
			playTime = computeRating(1, 2);
		}
        aiSpeed2=computeRating(3,2);
        aggression=computeRating(2,2);
        ballTargetIndex=computeRating(4,2);
        bounceX=computeRating(5,2);
        cpuPower=computeRating(6,2);
        aiDelay=computeRating(7,2);
        ballHeight=computeRating(8,2);
        shotAngle=computeRating(9,2);
        elapsedTime=computeRating(10,2);

        // The derived values read the arrays just filled, so they must stay after the loop. For
        // example, crowdMood[0] = 950 gives baseDelay 315 and altDelay 119.
        baseDelay=265+(crowdMood[0]/19);
        altDelay=60+(crowdMood[0]/16);
        keyCode=200+(crowdMood[0]/16);
        cycleValue=160+(crowdMood[0]/16);
        courtOffset=110+(crowdMood[0]/15);
        rankCount=150+(crowdMood[1]/17);
        cursorY2=110+(crowdMood[1]/15);
        // This goes negative once crowdMood[1] exceeds 1299. angle2 caps its input at 1999, so
        // angle2 never exceeds 269.
        spinLimit=(1299-crowdMood[1])/11;
        energy=(1999-ballTrail[1])/110;
        randomSeed=(1999-altBaseArr[1])/110;
        angle2=70+((crowdMood[1] < 1999 ? crowdMood[1] : 1999)/10);
        pendingDelay=(crowdMood[1]/450);
        // This is the plain mean of five side-1 ratings, truncated.
        ballRow=(ballTrail[1]+altBaseArr[1]+backSpinAmount[1]+ballSpinArr[1]+rallyArr[1])/5;

        hitCount4=2200;
        ballSpeed7=15;
        bonusA=30;

        // cpuPower 640 gives maxPower 121, courtLeft 38, ballSeed 54, bounceCount2 134 and
        // ballBias 1.
        maxPower=100+(cpuPower/30);
        courtLeft=28+(cpuPower/64);
        ballSeed=(1299-cpuPower)/12;
        aiHitTarget=(1999-ballPrevY)/120;
		fadeLevel = (1999 - playTime) / 120;
        bounceCount2 = 70 + ((cpuPower < 1999 ? cpuPower : 1999) / 10);
        ballBias = (cpuPower / 450);
        }

	private void startNewRound() {
		 sleepQuietly(150L);

		 applyOrientation(cursorX);
		 lastOrientation = cursorX;

		 if (!dirty2 && !startPending) {
			 startPending = true;
		 }

		 saveConfig();
		 lastMinute = 0;
		 dirtyFlag = true;
	}

	private void updateMenuHint() {
		if (controlMode == 1) {
			updateHintMenu();
    	} else if (state == 110) {
			if (isPortrait) {
		        setButtonLabels("", "", "SLICE", "");
            } else {
            	setButtonLabels("SLICE", "", "", "");
            }
         } else {
			setButtonLabels("", "", "", "");
		}
	}

	private void drawBanner(String message, int y) {
		int lines = 0;
		for (int i = 0; i < message.length(); i++) {
			if (message.charAt(i) == '\n') {
				lines++;
			}
		}
		int h = 28 + lines * 16;
		// The 12 px padding on each side matches the text offset x+12. For example, 100 px of text
		// gives w 124 and x 58.
		int w = measureWidth(message) + 24;
		int x = (240 - w) / 2;

		drawGradientBar(x, y, w, h);
		drawColorRect(x, y, w, h, Color.rgb(255, 255, 0));
		showCenteredMessage(message, x + 12, y + 8, Color.rgb(255, 255, 255));
	}

	private void triggerButton(int keyId) {
		int idx = indexOfPlayerId(keyId);
		if (idx >= 0) {
			// This passes the button's current active state back in.
			setButtonPressed(keyId, isMenuItemActive[idx]);
		}
	}

	private void drawResultMessage() {
		String message = "";
	    drawFrame3();
	    drawPlayerAnimation();
        drawCharacterSprite();

        drawScoreboard();

        // Only fatigue values 1 and 2 show a message.
        switch (fatigue) {
         case 2:
        	 message = "You're on fire!";
        	 drawCenteredText2(message, 150, Color.rgb(255, 255, 0), Color.rgb(0,0,0));
        	 break;

         case 1:
        	 message = "Doin' great!";
        	 drawCenteredText2(message, 150, Color.rgb(255, 255, 0), Color.rgb(0,0,0));
        	 break;
        }
        // These record positions for drawFrame's erase pass, as drawFrame itself does after
        // drawing.
        this.prevBallX = this.ballX2;
        this.cameraY = this.ballY2;
        this.dropHeight = this.ballCount2;
        this.iconY = this.anchorY;
        this.bonusPoints = this.ballPixelX;
        this.aiDelay2 = this.ballHeight2;
	}

	private void drawDialog(String message, int y) {
		int whigh = countChar(message, '\n') + 1;
		int w = measureLines(message) + 24;
		int x = (240 - w) / 2;
		// The height is 14 px per line plus 14, so three lines give 56. Unlike drawBanner, this
		// counts lines, not newlines.
		drawHighlightFrame(x, y, w, 14 * whigh + 14);
		drawColoredText(message, x + 12, y + 8, Color.rgb(255, 255, 255));
	}

	private String getKeyLabel(int keyId) {
		switch (keyId) {
		case 0:
			return "上キー";
		case 1:
			return "下キー1";
		case 2:
			return "下キー2";
		case 3:
			return "左ソフトキー";
		case 4:
			return "右ソフトキー";
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			// Keys 5 to 14 map to digit keys 0 to 9, so keyId 7 gives digit 2. Unknown keys return
			// an empty label.
			return "数字" + (keyId - 5) + "キー";
		}
		return "";
	}

	// returns target x coordinate
	private int getLaneTargetX(int pos) {
		int vel = this.ballVelocity;
		if (vel == 0) {
        	return 12000;
        }

		int mode = this.exitCode;
		if (mode == 1 && (phase == 8 || isCenterHit)) {
			return nextY;
		}

		// This uses the same guards as getLaneX but aims at aimPoint[pos] with no random shift.
		return nextY + (ballX5 - (aimPoint[pos])) * 100 * ballVelocityX / vel;
	}

	private void loadEnemySprite(int phase) {
		try {
        String resource = gameOver2 ? "T2ServeTekiL.gif" : "T2ServeTeki.gif";
        InputStream is = SaveStore.openStream(resource);
        byte[] data = new byte[6500];
        is.read(data);
        is.close();

		if (ballImage2 != null) {
			ballImage2.dispose();
		}

		// The row's entries 3, 2 and 1 become colorA, colorB and colorC, and entry 0 is not used
		// here. An out-of-range phase throws inside the try and is ignored. The parameter phase
		// hides the field of the same name.
		int[] colors = colorTable[phase];
		ballImage2 = loadRecoloredSpriteAlt(data, colors[3], colors[2], colors[1]);

        } catch (Exception e) {
		}
	}

	// Keeps a copy of the current statistics.
	private void copyCurrentStats() {
		savedStat0 = currentStat0;
		savedStat1 = currentStat1;
		savedStat2 = currentStat2;
		savedStat3 = currentStat3;
		savedStat4 = currentStat4;
		savedStat5 = currentStat5;
		savedStat6 = currentStat6;
		savedStat7 = currentStat7;
		savedStat8 = currentStat8;
		savedStat9 = currentStat9;
	}

	// Waits until all input is released and then pressed again.
	private void waitForInputRelease() {
		 // flagGc stays true for the whole wait.
		 this.flagGc = true;
		 // hitFlags[0] counts as input too. Both loops poll every 15 ms and block the caller until
		 // a fresh press.
		 while ( getInputFlags() != 0 || hitFlags[0] ) {
	 		sleepQuietly(15L);
		 }
		 while ( getInputFlags() == 0 && !hitFlags[0] ) {
	 		sleepQuietly(15L);
		 }
		 this.flagGc = false;
	}

    private void updateHintMenu() {
        // States 0, 102, 103 and 108 draw no button, and neither do 121, 122 and 126. States 123
        // to 125 draw the MIN label, and any other state draws the menu button.
        if (state != 0 && state != 108 && state != 102 && state != 103) {
            switch (state) {
            case 121:
            case 122:
            case 126:
                break;
            case 123:
            case 124:
            case 125:
                drawMinLabel();
                break;
            default:
                drawMenuButton();
                break;
            }
        }

        switch (state) {
        case 124:
            setButtonLabels("MIN", "MAX", "-10", "+10");
            break;

		case 102:
			if (isPortrait) {
				setButtonLabels("", "", "SLICE", "");
			} else {
				setButtonLabels("SLICE", "", "", "");
			}
			break;

        default:
            setButtonLabels("", "", "", "");
            break;
        }
    }
}
