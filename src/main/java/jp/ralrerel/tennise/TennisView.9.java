package jp.ralrerel.tennise;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.DataInputStream;

class TennisView
extends SurfaceView
implements SurfaceHolder.Callback, Runnable {
    public static GameCanvas sharedCanvas;
    private int serveResult;
    FrameBitmap logoImage;
    private int buttonOffsetX;
    private int buttonOffsetY;
    private int playerPoints;
    private int opponentPoints;
    private int rallyShotType;
    private int projectionBaseX;
    private int rallySpeedKm;
    private int ballWorldX;
    private int rallyResult;
    private boolean overlayDeferred;
    private int gridOwnerState;
    private int menuSelection;
    private int menuScroll;
    private int menuDepth;
    private int menuTimer;
    private int menuResult;
    private byte musicVolume;
    private int gridCount;
    private int frameCount;
    private int cursorX;
    private int cursorY;
    private int cursorTimer;
    private int keyRepeat;
    private int keyHeld;
    private int gridX;
    private int ballMarkX;
    private int matchTimer;
    private int gridY;
    private int ballMarkY;
    private int gridCellWidth;
    private boolean paused;
    private int gridCellHeight;
    private int matchMode;
    private int projectionScale;
    private int projectionDepth;
    private boolean buttonsAnchored;
    private int resourceMode;
    private boolean overlay7Pending;
    private boolean overlay8Pending;
    private int opponentIndex;
    private boolean playerGraphicsReady;
    private boolean overlay9Pending;
    private int winAceCount;
    private boolean overlay10Pending;
    private int winReturnAceCount;
    private int serveWinAceCount;
    private int lossFaultCount;
    private int buttonBaseX;
    private int serveWinReturnCount;
    private int opponentLevel;
    private int ballMarkTimer;
    private int buttonBaseY;
    private int serveLossFaultCount;
    private int lossAceCount;
    private int serveWinNetCount;
    private int serveMarkX;
    private int lossReturnAceCount;
    private int serveLossAceCount;
    private int serveMarkY;
    private int winFaultCount;
    private int rallyReturnHits;
    private boolean drawingOverlays;
    private int serveLossReturnCount;
    FrameBitmap menuBackground;
    private int serveWinFaultCount;
    private boolean showGameCount;
    FrameBitmap menuFrame;
    private int serveLossNetCount;
    private int setCount;
    private boolean resourcesLoaded;
    private boolean matchOver;
    private int tickCount;
    FrameBitmap menuCursorImage;
    FrameBitmap bonusImage;
    private boolean rallyWon;
    private int waitTimer;
    private int animationStep;
    FrameBitmap rankingImage;
    private boolean tieBreak;
    private int pointCount;
    private int rankPoints;
    private int worldRank;
    private boolean demoMode;
    private boolean newRecord;
    private int bonusTimer;
    private int bonusCount;
    FrameBitmap challengeImage;
    private boolean serveWon;
    FrameBitmap digitsImage;
    private boolean challenge1Cleared;
    private int titleTimer;
    private boolean challenge2Cleared;
    FrameBitmap iconsImage;
    private boolean challenge3Cleared;
    FrameBitmap panelImage;
    private int demoTimer;
    private boolean hideBallMark;
    FrameBitmap buttonImage;
    private boolean rankingUpdated;
    SoundPlayer hitSound;
    private boolean showBallMark;
    FrameBitmap buttonPressedImage;
    private int serveMarkTimer;
    private boolean challengeShown;
    SoundPlayer openingMusic;
    FrameBitmap arrowImage;
    private boolean hideServeMark;
    FrameBitmap titleImage;
    public int orientationSetting;
    FrameBitmap windowImage;
    FrameBitmap courtImage;
    private GameCanvas graphics;
    private boolean running;
    private boolean showServeMark;
    private int serveReturnHits;
    private int serveTimer;
    FrameBitmap courtNetImage;
    private boolean alternateLogo;
    public int settingFlags;
    public int settingToggle;
    FrameBitmap shadowImage;
    FrameBitmap serveImage;
    private int waitCount;
    private int rallyTimer;
    FrameBitmap extraImage;
    public int vibrationSetting;
    private int rallyCount;
    private int serveCount;
    FrameBitmap myPicImage;
    private int difficultySetting;
    private int serveShotType;
    FrameBitmap enemiesImage;
    private int speedSetting;
    private int courtScrollX;
    private int serveSpeed;
    FrameBitmap speechImage;
    private boolean exiting;
    private int state = -10341;
    final int baseWidth;
    final int baseHeight;
    FrameBitmap[] backgroundImages;
    private int[] gameScores;
    private int[] playerStats;
    private int[] opponentStats;
    private int[] keyStates;
    private int[] keyTimes;
    private int[] rankTable;
    private int[] rankPointTable;
    private int[] opponentOrder;
    private int[] opponentLevels;
    private int[] serveSpeeds;
    private int[] shotSpeeds;
    private int[] ballPathX;
    private int[] ballPathY;
    private int[] ballPathZ;
    private int[] playerPathX;
    private int[] playerPathY;
    private int[] enemyPathX;
    private int[] enemyPathY;
    private int[] recordSpeeds;
    FrameBitmap[] ballImages;
    private Thread gameThread;
    private int[] touchOffsetX;
    private int[] touchOffsetY;
    private boolean[] slotEnabled;
    private int[] configSlots;
    private long[] recordTimes;

    /**
     * Drawing this screen also updates statistics: results 1, 6 and 7 bump a win or loss counter
     * on every call, so each call counts once.
     */
    private void drawRallyResult() {
        drawCourtBackground();
        drawRallyObjects();
        String message;
        if (rallyWon) {
            switch (rallyResult) {
                case 1:
                    winFaultCount++;
                    message = "Hah! Try again.";
                    break;
                case 2:
                    message = "What a cinch!";
                    break;
                case 3:
                    message = "I win!";
                    break;
                case 4:
                case 9:
                    message = "Alright!";
                    break;
                case 5:
                    message = "Whew! Out...";
                    break;
                case 6:
                    winAceCount++;
                    message = "Alright! An ace!";
                    break;
                case 7:
                    winReturnAceCount++;
                    message = "Cool! A return ace!";
                    break;
                case 8:
                    message = "Who put that net so high?!";
                    break;
                default:
                    message = "";
                    break;
            }
        } else {
            switch (rallyResult) {
                case 1:
                    lossFaultCount++;
                    message = "I'll get the next one in!";
                    break;
                case 2:
                    message = "Whoops. That was dumb...";
                    break;
                case 3:
                    message = "Dang...";
                    break;
                case 4:
                case 9:
                    message = "Stupid net...";
                    break;
                case 5:
                    message = "That was out?";
                    break;
                case 6:
                    lossAceCount++;
                    message = "Should've reached that...";
                    break;
                case 7:
                    lossReturnAceCount++;
                    message = "Gotta pay attention...";
                    break;
                case 8:
                    message = "Come on, get it over!";
                    break;
                default:
                    message = "";
                    break;
            }
        }
        drawMessage(message, 172, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        String info;
        // With at most one return hit, the line shows the shot and its speed. Otherwise it shows
        // the return-hit count.
        if (rallyReturnHits <= 1) {
            String shotName = getShotName(rallyShotType);
            String speed = rallySpeedKm + " km";
            info = shotName + ": " + speed;
        } else {
            info = "Return hits: " + rallyReturnHits;
        }
        drawMessage(info, 35, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        // red marker where the ball landed
        if ((ballMarkTimer >= 1 || showBallMark) && !hideBallMark) {
            graphics.setColor(Color.rgb(255, 0, 0));
            graphics.fillArc(ballMarkX - 4, ballMarkY - 4, 8, 4, 0, 360);
        }
        // banner row in the logo sheet picked by state or rally result
        if (state == 225) {
            if (alternateLogo) {
                graphics.drawRegion(logoImage, 50, 70, 0, 96, 140, 24);
            } else {
                graphics.drawRegion(logoImage, 50, 70, 0, 120, 140, 24);
            }
        } else {
            // Banner rows are 24 px tall in the logo sheet. Result 1 uses row 0, 2 uses 24, 8 uses
            // 48 and 5 uses 72, while state 225 uses 96 or 120. Other results draw no banner.
            int result = rallyResult;
            if (result != 1) {
                if (result != 2) {
                    if (result != 5) {
                        if (result == 8) {
                            graphics.drawRegion(logoImage, 50, 70, 0, 48, 140, 24);
                        }
                    } else {
                        graphics.drawRegion(logoImage, 50, 70, 0, 72, 140, 24);
                    }
                } else {
                    graphics.drawRegion(logoImage, 50, 70, 0, 24, 140, 24);
                }
            } else {
                graphics.drawRegion(logoImage, 50, 70, 0, 0, 140, 24);
            }
        }
    }

    private void drawDialog(String title, int x, int y, int width, int height) {
        drawDialogWithButton(title, x, y, width, height, 0);
    }

    private FrameBitmap loadImage(String name) {
        ImageResource image = ResourceLoader.loadImage("" + name);
        image.load();
        return image.getBitmap();
    }

    /**
     * Compact mode draws buttons at alpha 83 instead of 100.
     */
    private int getButtonAlpha() {
        if (isCompactMode()) {
            return 83;
        }
        return 100;
    }

    /**
     * Fields are read in a fixed order that must match how "config" is written: six ints, three
     * interleaved X/Y offset pairs, the model string, 15 longs, then 50 ints. Any exception is
     * swallowed, which leaves the fields read so far and keeps earlier values for the rest. The
     * normalisation below always runs.
     */
    private void loadConfig() {
        try {
            DataInputStream stream = SaveStore.openInput("config", 0);
            this.orientationSetting = stream.readInt();
            settingFlags = stream.readInt();
            this.settingToggle = stream.readInt();
            vibrationSetting = stream.readInt();
            difficultySetting = stream.readInt();
            speedSetting = stream.readInt();
            for (int i = 0; i < 3; i++) {
                this.touchOffsetX[i] = stream.readInt();
                this.touchOffsetY[i] = stream.readInt();
            }
            String model = stream.readUTF();
            for (int i = 0; i < 15; i++) {
                recordTimes[i] = stream.readLong();
            }
            for (int i = 0; i < 50; i++) {
                configSlots[i] = stream.readInt();
            }
            stream.close();
            Log.i("MyTrace", "andConfigOrient = " + this.orientationSetting + " kishu = " + model + " getConfigKishu() = " + getDeviceModel());
            // settings saved on another device model are reset
            if (Build.VERSION.SDK_INT >= 23 && !model.equals("") && !model.equals(getDeviceModel())) {
                Log.i("MyTrace", "Init Config!");
                this.orientationSetting = 0;
                for (int slot = 0; slot < 3; slot++) {
                    this.touchOffsetX[slot] = 0;
                    this.touchOffsetY[slot] = 0;
                }
            }
        } catch (Exception e) {}
        // legacy orientation values are folded into flag bits
        int orientation = this.orientationSetting;
        int flags;
        // Mapping: 3 adds flag 0x80 and becomes 2; 4 adds 0x200 and becomes 2; 5 adds 0x100 and
        // becomes 2; 7 adds 0x80 and becomes 6. Any other value is left as is before clamping.
        if (orientation != 3) {
            if (orientation != 4) {
                if (orientation != 5) {
                    if (orientation == 7) {
                        settingFlags |= 0x80;
                        this.orientationSetting = 6;
                    }
                } else {
                    flags = settingFlags | 0x100;
                    settingFlags = flags;
                    this.orientationSetting = 2;
                }
            } else {
                flags = settingFlags | 0x200;
                settingFlags = flags;
                this.orientationSetting = 2;
            }
        } else {
            flags = settingFlags | 0x80;
            settingFlags = flags;
            this.orientationSetting = 2;
        }
        // Orientation ends up clamped to 0..8.
        int clampedOrientation = this.orientationSetting;
        if (clampedOrientation >= 8) {
            clampedOrientation = 8;
        }
        this.orientationSetting = clampedOrientation;
        this.orientationSetting = clampedOrientation <= 0 ? 0 : clampedOrientation;
        // The toggle ends up clamped to 0..1.
        int toggle = this.settingToggle;
        if (toggle >= 1) {
            toggle = 1;
        }
        this.settingToggle = toggle;
        this.settingToggle = toggle <= 0 ? 0 : toggle;
        // An offset whose magnitude is above 16 is reset to 0, so -20 becomes 0 while -16 is kept.
        for (int slot = 0; slot < 3; slot++) {
            int[] offsetsX = this.touchOffsetX;
            int offsetX = offsetsX[slot];
            if (offsetX <= 0) {
                offsetX = -offsetX;
            }
            if (offsetX > 16) {
                offsetsX[slot] = 0;
            }
            int[] offsetsY = this.touchOffsetY;
            int offsetY = offsetsY[slot];
            if (offsetY <= 0) {
                offsetY = -offsetY;
            }
            if (offsetY > 16) {
                offsetsY[slot] = 0;
            }
        }
    }

    private void runFrameUpdate() {
        updateFrame();
    }

    /**
     * The images disposed without a null check must be loaded before this runs, or dispose throws.
     * Only bonus, ranking and challenge images are optional.
     */
    private void releaseResources() {
        menuBackground.dispose();
        backgroundImages[0].dispose();
        backgroundImages[1].dispose();
        panelImage.dispose();
        menuCursorImage.dispose();
        menuFrame.dispose();
        iconsImage.dispose();
        digitsImage.dispose();
        windowImage.dispose();
        buttonImage.dispose();
        buttonPressedImage.dispose();
        arrowImage.dispose();
        FrameBitmap bonus = this.bonusImage;
        if (bonus != null) {
            bonus.dispose();
        }
        FrameBitmap ranking = this.rankingImage;
        if (ranking != null) {
            ranking.dispose();
        }
        FrameBitmap challenge = this.challengeImage;
        if (challenge != null) {
            challenge.dispose();
        }
        setResourcesLoaded(false);
        openingMusic = null;
    }

    /**
     * This records which state owns the grid. A null enabled array enables every slot. count must
     * not exceed slotEnabled, or enabled when given.
     */
    private void setupTouchGrid(int x, int y, int cellWidth, int cellHeight, int count, boolean[] enabled) {
        gridOwnerState = state;
        gridX = x;
        gridY = y;
        gridCellWidth = cellWidth;
        gridCellHeight = cellHeight;
        gridCount = count;
        for (int slot = 0; slot < count; slot++) {
            slotEnabled[slot] = enabled == null ? true : enabled[slot];
        }
        onTouchGridChanged();
    }

    /**
     * The four one-pixel offset copies form the outline. The main colour is drawn last so it stays
     * on top.
     */
    private void drawOutlinedString(String text, int x, int y, int color, int outlineColor) {
        drawString(text, x, y + 1, outlineColor);
        drawString(text, x + 1, y, outlineColor);
        drawString(text, x, y - 1, outlineColor);
        drawString(text, x - 1, y, outlineColor);
        drawString(text, x, y, color);
    }

    private void drawButton(int kind, String label, int x, int y, int width, int height, boolean pressed) {
        if (label == null) {
            return;
        }
        if (isCompactMode()) {
            sharedCanvas.setFontSize(10);
        }
        stringWidth(label);
        sharedCanvas.getFontSize();
        FrameBitmap image = getButtonImage(kind);
        int drawY;
        // In anchored mode, kinds 0 to 3 ignore the given position and sit at scaled offsets from
        // buttonBase minus buttonOffset. The offsets are (27,4), (27,51), (0,31) and (47,31)
        // before scaling. Every other kind keeps x and y.
        if (buttonsAnchored) {
            int anchorX;
            int baseY;
            int offsetY;
            int anchorY;
            if (kind != 0) {
                if (kind != 1) {
                    int left;
                    int top;
                    if (kind != 2) {
                        if (kind != 3) {
                            drawY = y;
                        } else {
                            left = buttonBaseX + scaleValue(47);
                            top = buttonBaseY + scaleValue(31);
                            x = left - buttonOffsetX;
                            drawY = top - buttonOffsetY;
                        }
                    } else {
                        left = buttonBaseX - scaleValue(0);
                        top = buttonBaseY + scaleValue(31);
                        x = left - buttonOffsetX;
                        drawY = top - buttonOffsetY;
                    }
                } else {
                    anchorX = buttonBaseX + scaleValue(27);
                    baseY = buttonBaseY;
                    offsetY = scaleValue(51);
                    anchorY = baseY + offsetY;
                    x = anchorX - buttonOffsetX;
                    drawY = anchorY - buttonOffsetY;
                }
            } else {
                anchorX = buttonBaseX + scaleValue(27);
                baseY = buttonBaseY;
                offsetY = scaleValue(4);
                anchorY = baseY + offsetY;
                x = anchorX - buttonOffsetX;
                drawY = anchorY - buttonOffsetY;
            }
        } else {
            drawY = y;
        }
        // the button image holds the normal state on top and the pressed state below
        if (image != null) {
            sharedCanvas.drawRegionAlpha(image, x, drawY, 0, pressed ? image.getHeight() / 2 : 0, image.getWidth(), image.getHeight() / 2, getButtonAlpha());
        } else {
            drawButtonRect(x, drawY, width, height, pressed ? Color.rgb(51, 51, 51) : Color.rgb(0, 0, 0));
        }
        // Pressed buttons draw their label one pixel lower, matching the pressed image half.
        if (pressed) {
            drawY++;
        }
        // Kinds 14 to 20 start two font sizes smaller, draw grey text without outline, and place
        // it by y rather than drawY. Their text therefore ignores anchoring and the pressed shift.
        if (14 <= kind && kind <= 20) {
            GameCanvas canvas = sharedCanvas;
            canvas.setFontSize(canvas.getFontSize() - 2);
            stringWidth(label);
            sharedCanvas.getFontSize();
        }
        GameCanvas canvas = sharedCanvas;
        // fontScalePercent is a percentage applied with integer division, so size 12 at 80 becomes
        // 9.
        canvas.setFontSize(canvas.getFontSize() * fontScalePercent(kind) / 100);
        int textWidth = stringWidth(label);
        int textHeight = sharedCanvas.getFontSize();
        int paddedWidth = textWidth + 2;
        // shrink the font until the label fits the button
        if (paddedWidth > width) {
            GameCanvas shrinkCanvas = sharedCanvas;
            // There is only one proportional shrink pass. A 60 px button with an 82 px label (84
            // padded) at size 12 gets 12*60/84 = 8.
            shrinkCanvas.setFontSize(shrinkCanvas.getFontSize() * width / paddedWidth);
            textWidth = stringWidth(label);
            textHeight = sharedCanvas.getFontSize();
        }
        if (label.indexOf("\n") >= 0) {
            int indexOf = label.indexOf("\n");
            // The two-line block is two font heights plus one pixel. It is split at the first
            // newline only.
            int blockHeight = textHeight + (sharedCanvas.getFontSize() + 1);
            String firstLine = label.substring(0, indexOf);
            String secondLine = label.substring(indexOf + 1);
            if (14 <= kind && kind <= 20) {
                int textX = x + (width - textWidth) / 2;
                int textY = y + (height - blockHeight) / 2;
                drawString(firstLine, textX, textY, Color.rgb(170, 170, 170));
                drawString(secondLine, textX, textY + sharedCanvas.getFontSize(), Color.rgb(170, 170, 170));
            } else {
                int textX = x + (width - textWidth) / 2;
                int textY = drawY + (height - blockHeight) / 2;
                drawOutlinedString(firstLine, textX, textY - 1, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                drawOutlinedString(secondLine, textX, textY + sharedCanvas.getFontSize(), Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
        } else if (14 <= kind && kind <= 20) {
            drawString(label, x + (width - textWidth) / 2, y + (height - textHeight) / 2 - 1, Color.rgb(170, 170, 170));
        } else {
            drawOutlinedString(label, x + (width - textWidth) / 2, drawY + (height - textHeight) / 2 - 2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        // The font is reset to 12 so shrinking here does not leak into later drawing. A null label
        // returns before the font is touched.
        sharedCanvas.setFontSize(12);
    }

    /**
     * As with the rally screen, results 1, 7, 8 and 9 change a statistic counter each time this
     * runs.
     */
    private void drawServeResult() {
        drawServeCourt();
        // red marker where the serve landed
        if ((serveMarkTimer >= 1 || this.showServeMark) && !hideServeMark) {
            graphics.setColor(Color.rgb(255, 0, 0));
            // The serve mark is stored in court coordinates. Adding 16 and subtracting
            // courtScrollX moves it to the screen, so mark 100 with scroll 20 is drawn centred at
            // x 96.
            graphics.fillArc(16 - courtScrollX + serveMarkX - 4, serveMarkY - 4, 8, 4, 0, 360);
        }
        drawPlayer(0);
        drawPlayer(1);
        drawPlayerOverlay(0);
        drawPlayerOverlay(1);
        String message;
        if (serveWon) {
            switch (serveResult) {
                case 1:
                    serveWinFaultCount++;
                    message = "Come on, let's go already!";
                    break;
                case 2:
                    message = "Should I get a chair?";
                    break;
                case 3:
                    message = "Score!";
                    break;
                case 4:
                case 10:
                    message = "Thanks!";
                    break;
                case 5:
                    message = "Hah! Out!";
                    break;
                case 6:
                    message = "Hey, the court's over here!";
                    break;
                case 7:
                    serveWinAceCount++;
                    message = "An ace! I rock!";
                    break;
                case 8:
                    serveWinReturnCount++;
                    message = "You need a better serve than that!";
                    break;
                case 9:
                    serveWinNetCount--;
                    message = "Ah, just a little higher...";
                    break;
                default:
                    message = "";
                    break;
            }
        } else {
            switch (serveResult) {
                case 1:
                    serveLossFaultCount++;
                    message = "That's okay. I still got one more.";
                    break;
                case 2:
                    message = "I can't believe I did that!";
                    break;
                case 3:
                    message = "Well, that's one for you.";
                    break;
                case 4:
                case 10:
                    message = "Oops...";
                    break;
                case 5:
                    message = "Come on! That was on the line!";
                    break;
                case 6:
                    message = "Whoops. Better lay off some.";
                    break;
                case 7:
                    serveLossAceCount++;
                    message = "Nice serve.";
                    break;
                case 8:
                    serveLossReturnCount++;
                    message = "Hmm, you're better than I thought.";
                    break;
                case 9:
                    serveLossNetCount--;
                    message = "Didn't you see the net there???";
                    break;
                default:
                    message = "";
                    break;
            }
        }
        drawMessage(message, 172, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        String info;
        if (this.serveReturnHits <= 1) {
            String serveName = getServeName(serveShotType);
            // The displayed serve speed is 80% of serveSpeed with integer division, so 150 shows
            // "120 km". The rally screen shows rallySpeedKm unscaled.
            String speed = serveSpeed * 80 / 100 + " km";
            info = serveName + ": " + speed;
        } else {
            info = "Return hits: " + this.serveReturnHits;
        }
        drawCenteredLabel(info, 45);
        // Result 1 uses message image 0, 2 uses 1, 9 uses 2, and 5 or 6 uses 3. Other results draw
        // no image.
        int result = serveResult;
        if (result != 1) {
            if (result != 2) {
                if (result != 5 && result != 6) {
                    if (result == 9) {
                        drawServeMessageImage(2);
                    }
                } else {
                    drawServeMessageImage(3);
                }
            } else {
                drawServeMessageImage(1);
            }
        } else {
            drawServeMessageImage(0);
        }
    }

    /**
     * The frame is drawn one pixel shorter than height. Only style 0 adds an OK button 16 px above
     * the frame bottom and replaces the touch areas. Other styles leave touch areas untouched.
     */
    private void drawDialogWithButton(String title, int x, int y, int width, int height, int style) {
        int innerHeight = height - 1;
        drawFrame(x, y, width, innerHeight);
        // title bar gradient
        for (int row = 0; row < 21; row++) {
            // Shade runs from 144 on row 0 down to 6 on row 20, since (21-20)*144/21 = 6. Blue
            // stays at 208.
            int shade = (21 - row) * 144 / 21;
            fillRect(x + 1, y + 1 + row, width - 1, 1, Color.rgb(shade, shade, 208));
        }
        drawMessage(title, y + 6, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        if (style == 0) {
            int buttonY = y + innerHeight - 16;
            drawButtonLabel(" OK ", buttonY, Color.rgb(0, 0, 0), Color.rgb(136, 136, 255));
            clearTouchAreas();
            addOkTouchArea(buttonY);
        }
    }

    private FrameBitmap loadPrefixedImage(String name) {
        ImageResource image = ResourceLoader.loadImage("T2" + name);
        image.load();
        return image.getBitmap();
    }

    /**
     * The world X is cut to whole hundreds before the offset of 62, so anything under 100 is lost.
     * For example, 7250 with scale 2 and depth 4 gives (72-62)*100*2/4 = 500 plus projectionBaseX.
     * projectionDepth must not be zero.
     */
    private int projectX() {
        return projectionBaseX + (ballWorldX / 100 - 62) * 100 * projectionScale / projectionDepth;
    }

    /**
     * Mode 1 loads the alternate set. In the other mode, a failure in any load skips every later
     * image and sound, and setSoundsLoaded(true), without notice. Player graphics are still loaded
     * either way if they are not ready.
     */
    private void loadResources() {
        if (resourceMode != 1) {
            try {
                ballImages[0] = loadImage("Ball_1.gif");
                ballImages[1] = loadImage("Ball_2.gif");
                courtImage = loadImage("Cort.gif");
                courtNetImage = loadImage("CortNet.gif");
                enemiesImage = loadImage("Enemys.gif");
                logoImage = loadImage("Logo.gif");
                myPicImage = loadImage("MyPic.gif");
                speechImage = loadImage("Serifu.gif");
                serveImage = loadImage("ServeJibun.gif");
                shadowImage = loadImage("Shadow.gif");
                titleImage = loadImage("Title.gif");
                extraImage = null;
                SoundResource hitData = ResourceLoader.loadSound("hit.mld");
                hitData.load();
                (hitSound = SoundPlayer.create(0)).setSound(hitData);
                hitSound.setVolume(100);
                SoundResource openingData = ResourceLoader.loadSound("opening.mld");
                openingData.load();
                (openingMusic = SoundPlayer.create(1)).setSound(openingData);
                openingMusic.setVolume(musicVolume);
                setSoundsLoaded(true);
            } catch (Exception e) {}
            if (!playerGraphicsReady) {
                loadPlayerGraphics(0);
                loadPlayerGraphics(1);
            }
            return;
        }
        loadAltResources();
    }

    /**
     * Hook called after every grid setup. It currently does nothing.
     */
    private void onTouchGridChanged() {}

    /**
     * Pending overlays are drawn in the fixed order 7, 8, 9, 10, along one of three paths. If a
     * frame is already open, they draw into it. If the surface is ready, the canvas is locked
     * around them. Otherwise a frame is begun and ended around them. All pending flags are cleared
     * together under RenderSync.lock.
     */
    private void drawPendingOverlays() {
        if (!overlay7Pending && !overlay8Pending && !overlay9Pending && !overlay10Pending) {
            return;
        }
        drawingOverlays = true;
        synchronized (RenderSync.lock) {
            if (sharedCanvas.isFrameOpen()) {
                if (overlay7Pending) {
                    drawOverlay(7);
                }
                if (overlay8Pending) {
                    drawOverlay(8);
                }
                if (overlay9Pending) {
                    drawOverlay(9);
                }
                if (overlay10Pending) {
                    drawOverlay(10);
                }
            } else if (sharedCanvas.isSurfaceReady()) {
                // only the game thread may lock the surface; others defer the drawing
                if (Thread.currentThread().getId() != gameThread.getId()) {
                    overlayDeferred = true;
                    return;
                }
                if (!sharedCanvas.isCanvasLocked()) {
                    sharedCanvas.lockCanvas();
                }
                if (overlay7Pending) {
                    drawOverlay(7);
                }
                if (overlay8Pending) {
                    drawOverlay(8);
                }
                if (overlay9Pending) {
                    drawOverlay(9);
                }
                if (overlay10Pending) {
                    drawOverlay(10);
                }
                if (!sharedCanvas.isCanvasLocked()) {
                    sharedCanvas.unlockCanvas();
                }
            } else {
                sharedCanvas.beginFrame();
                if (overlay7Pending) {
                    drawOverlay(7);
                }
                if (overlay8Pending) {
                    drawOverlay(8);
                }
                if (overlay9Pending) {
                    drawOverlay(9);
                }
                if (overlay10Pending) {
                    drawOverlay(10);
                }
                sharedCanvas.endFrame();
            }
            overlay7Pending = false;
            overlay8Pending = false;
            overlay9Pending = false;
            overlay10Pending = false;
        }
        drawingOverlays = false;
    }

    /**
     * Every slot is enabled first, then the first three take the given flags, each only if the
     * slot exists.
     */
    private void setupTouchGridFlags(int x, int y, int cellWidth, int cellHeight, int count, boolean firstEnabled, boolean secondEnabled, boolean thirdEnabled) {
        gridOwnerState = state;
        gridX = x;
        gridY = y;
        gridCellWidth = cellWidth;
        gridCellHeight = cellHeight;
        gridCount = count;
        for (int slot = 0; slot < count; slot++) {
            slotEnabled[slot] = true;
        }
        if (count > 0) {
            slotEnabled[0] = firstEnabled;
        }
        if (1 < count) {
            slotEnabled[1] = secondEnabled;
        }
        if (2 < count) {
            slotEnabled[2] = thirdEnabled;
        }
        onTouchGridChanged();
    }

    /**
     * Centred on a 240 px wide screen.
     */
    private void drawCenteredOutlinedString(String text, int y, int color, int outlineColor) {
        drawOutlinedString(text, (240 - stringWidth(text)) / 2, y, color, outlineColor);
    }

    // keys 31 to 34 are diagonals made of two direction keys
    private void pressDirectionKey(int key, boolean pressed) {
        // 31 presses keys 0 and 2, 32 presses 0 and 3, 33 presses 1 and 2, and 34 presses 1 and 3.
        // The break cases fall through to key 2 below.
        switch (key) {
            case 31:
                setKeyPressed(0, pressed);
                break;
            case 32:
                setKeyPressed(0, pressed);
                setKeyPressed(3, pressed);
                return;
            case 33:
                setKeyPressed(1, pressed);
                break;
            case 34:
                setKeyPressed(1, pressed);
                setKeyPressed(3, pressed);
                return;
            default:
                setKeyPressed(key, pressed);
                return;
        }
        setKeyPressed(2, pressed);
    }

    /**
     * Soft key labels are cleared before the screen is redrawn.
     */
    private void drawAdvancedChallenges() {
        setSoftKeyLabel(1, "");
        setSoftKeyLabel(2, "");
        clearScreen();
        drawDialog("ADVANCED CHALLENGES", 0, 0, 240, 240);
        drawChallengeEntry("Beat all players from Yonyon to\nSampson 6-0 in EXHIBITION mode!", 30, 1, challenge1Cleared);
        drawChallengeEntry("Don't give up any points to\nDokorvich in ELIMINATION mode!", 80, 2, challenge2Cleared);
        drawChallengeEntry("Get a World Ranking of 10 or better!", 130, 3, challenge3Cleared);
        drawWrappedText("Clear all 3 challenges and beat\nLeslie 3-0 in ELIMINATION mode to face\nan even tougher player and raise your\nskill limits.",
                164, Color.rgb(0, 0, 0));
    }

    private void drawScore(boolean forPlayer, int x, int y) {
        boolean showGames = this.showGameCount;
        int narrowShift = 3;
        String text;
        int textX;
        int color;
        int outlineColor;
        if (showGames) {
            int value;
            if (forPlayer) {
                value = playerPoints;
            } else {
                value = opponentPoints;
            }
            text = "" + value;
            // Single-digit game counts are shifted 3 px right so they line up with two-digit ones.
            textX = (value >= 10 ? 0 : narrowShift) + x;
            color = Color.rgb(255, 255, 255);
            outlineColor = Color.rgb(0, 0, 0);
        } else {
            // tennis scoring: 0, 15, 30, 40 and "A" (shown as 50) for advantage
            int player = playerPoints;
            int points = 40;
            int opponent;
            // While both sides have at most 3 points, the score shows 0, 15 and 30, and 3*15 = 45
            // is shown as 40. Beyond that, both sides show 40 when tied, and the leader shows "A"
            // while the other shows 40. For example, 5 to 4 shows A against 40.
            if (player <= 3 && (opponent = opponentPoints) <= 3) {
                int shown;
                if (forPlayer) {
                    shown = player * 15;
                } else {
                    shown = opponent * 15;
                }
                if (shown != 45) {
                    points = shown;
                }
            } else {
                int other = opponentPoints;
                if (player != other && (player > other ? forPlayer : !forPlayer)) {
                    points = 50;
                }
            }
            if (points != 50) {
                drawAlignedOutlinedString("" + points, x, y, 2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                return;
            }
            // "A" goes through drawScoreText shifted 3 px, not through the right-aligned path used
            // for numbers.
            textX = 3 + x;
            color = Color.rgb(255, 255, 255);
            outlineColor = Color.rgb(0, 0, 0);
            text = "A";
        }
        drawScoreText(text, textX, y, color, outlineColor);
    }
}
