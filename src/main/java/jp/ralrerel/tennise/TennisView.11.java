package jp.ralrerel.tennise;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Holds match, menu and save state in fields. Arrays indexed by player use 0 and 1, and graphics
 * is one static renderer shared by every instance.
 */
class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static GameRenderer graphics;
    private int scrollStepY;
    private boolean secretBossUnlocked;
    private byte bgmVolume;
    private boolean tutorialDone;
    private boolean vibrationOn;
    private int lastCharacter;
    private int totalMoney;
    private int totalExperience;
    private int unlockedCourts;
    private int selectedCourt;
    private int playerTechniques;
    private int unlockedRackets;
    private int totalMatches;
    private int winStreakLevel;
    private int playerSpecialMask;
    private int unlockedCostumes;
    private int totalWins;
    private int playerShotMask;
    private int unlockedCharacters;
    private int totalLosses;
    private int playerNetRate;
    private int trainingLevel;
    private int totalPoints;
    private byte difficulty;
    private int messageTimer;
    private int playerAggression;
    private int trainingScore;
    private int totalAces;
    private int playerSmashRate;
    private int challengeLevel;
    private int totalFaults;
    private int playerStyle;
    private int challengeScore;
    private int totalWinners;
    private int playerFlags;
    private int defeatedCount;
    private int totalErrors;
    private long lastFrameTime;
    private int frameCount;
    private int menuCursor;
    private int bestDefeatedCount;
    private int menuScroll;
    private int totalGames;
    private byte gameMode;
    private int touchY;
    private int touchX;
    private int menuPage;
    private int tournamentRound;
    private int totalSets;
    private byte gameState;
    private int tournamentWins;
    private int longestRally;
    private String playerName;
    private int tournamentLosses;
    private int totalPlayTime;
    private String playerTaunt;
    private int survivalBest;
    private String playerGreeting;
    private int survivalCount;
    private int savedScore;
    private int timeAttackBest;
    private int timeAttackCount;
    private int serveX;
    private int challengeClears;
    private int serveY;
    private int trainingClears;
    private String opponentName;
    private int ballX;
    private int bonusCount;
    private String opponentTaunt;
    private int ballY;
    private int bonusPoints;
    private String opponentGreeting;
    private int eventCount;
    private boolean monochromeTheme;
    private int eventPoints;
    private int storyProgress;
    private int loginDays;
    private int enemyServePower;
    private int unlockedItems;
    FrameBitmap netImage;
    private boolean bgmOn;
    private int enemyStrokePower;
    private int equippedItem;
    FrameBitmap courtImage;
    private int shakeTimer;
    private boolean seOn;
    private int enemyVolley;
    private int selectedRacket;
    private boolean hintsOn;
    private int enemySpeed;
    FrameBitmap shadowImage;
    private boolean autoMoveOn;
    private int enemyReaction;
    FrameBitmap serveImage;
    private int rallyCount;
    private int enemyControl;
    private int stateTimer;
    FrameBitmap serveImageAlt;
    private boolean paused;
    private int menuIndex;
    private int effectTimer;
    private boolean running;
    private boolean soundLoaded;
    private int enemyStamina;
    FrameBitmap extraImage;
    private int enemyFootwork;
    FrameBitmap playerImage;
    private int playerServePower;
    private int enemySlice;
    private boolean matchOver;
    private int playerStrokePower;
    private int enemyLob;
    FrameBitmap enemyImage;
    private int playerVolley;
    private int enemyDrop;
    FrameBitmap speechImage;
    private int playerSpeed;
    private int enemyTechniques;
    FrameBitmap logoImage;
    private int playerReaction;
    Audio hitSound;
    private int enemySpecialMask;
    FrameBitmap numberImage;
    private boolean gameStarted;
    private int playerControl;
    Audio bgmPlayer;
    private int enemyShotMask;
    FrameBitmap numberImageSmall;
    private boolean inputLocked;
    private int playerStamina;
    private int enemyNetRate;
    FrameBitmap titleImage;
    private int playerFootwork;
    private int enemyAggression;
    private boolean ballVisible;
    private int ballBounceCount;
    private int playerSlice;
    private int enemySmashRate;
    private int ballHeight;
    private int playerLob;
    private int enemyFlags;
    private byte saveVersion;
    private int playerControlCurrent;
    private int highScore;
    private int scrollStepX;
    private boolean secretCourtUnlocked;
    /**
     * It is sized 10 to match the ranking entries read from save data.
     */
    private int[] rankingScores = new int[10];
    FrameBitmap[] ballImages;
    private int[] playerHomeX;
    private int[] playerHomeY;
    private int[] racketHomeX;
    private int[] racketHomeY;
    private int[] playerX;
    private int[] playerY;
    private int[] racketX;
    private int[] racketY;
    private int[] playerTargetX;
    private int[] playerTargetY;
    private int[] basePower;
    private int[] baseSpeed;
    private int[] baseReach;
    private int[] baseReaction;
    private int[] baseControl;
    private int[] baseStamina;
    private int[] baseFootwork;
    private int[] baseSlice;
    private int[] baseLob;
    private int[] baseDrop;
    private int[] playerScores;
    private int[] playerGames;
    private int[] curPower;
    private int[] curSpeed;
    private int[] curReach;
    private int[] curReaction;
    private int[] curControl;
    private int[] curStamina;
    private int[] curFootwork;
    private int[] curSlice;
    private int[] curLob;
    private int[] curDrop;
    private final String[] menuItems;
    private final String[] helpTexts;
    final String[][] characterTexts;
    final int[][] characterStats;
    final int[][] characterAbilities;
    final String[] opponentNames;
    final String[] opponentGreetings;
    final String[] opponentTaunts;

    // Fills a box with a black border and a vertical grey gradient.
    private void drawGradientBox(int x, int y, int width, int height) {
        int row = 0;
        fillRect(x, y, width, height, Color.rgb(0, 0, 0));
        int innerWidth = width - 1;
        int rows = height - 1;
        for (; row < rows; row++) {
            // The divisor runs from 50 on the top row to 85 on the last row, so grey darkens from
            // 3200/50 = 64 to 3200/85 = 37.
            int level = 3200 / (row * 35 / (height - 2) + 50);
            fillRect(x, y + row, innerWidth, 1, Color.rgb(level, level, level));
        }
    }

    /**
     * A selected button is always solid orange with no border or gradient, whichever theme is on.
     * An unselected button gets a gradient over a black fill that shows as a one-pixel right and
     * bottom edge. The height must be at least 3.
     */
    private void drawButtonBackground(int x, int y, int width, int height, boolean selected) {
        boolean monochrome = this.monochromeTheme;
        int row = 0;
        if (monochrome) {
            if (!selected) {
                fillPanelRect(x, y, width, height, Color.rgb(0, 0, 0));
                int innerWidth = width - 1;
                int rows = height - 1;
                for (; row < rows; row++) {
                    // Grey goes from 11900/50 = 238 at the top to 11900/65 = 183 at the bottom,
                    // because row * 15 / (height - 2) reaches at most 15.
                    int level = 11900 / (row * 15 / (height - 2) + 50);
                    fillPanelRect(x, y + row, innerWidth, 1, Color.rgb(level, level, level));
                }
                return;
            }
        } else if (!selected) {
            fillPanelRect(x, y, width, height, Color.rgb(0, 0, 0));
            int innerWidth = width - 1;
            int rows = height - 1;
            for (; row < rows; row++) {
                // The divisor goes from 50 to 85, so the colour fades from (80, 160, 255) at the
                // top to (47, 94, 150) at the bottom.
                int divisor = row * 35 / (height - 2) + 50;
                fillPanelRect(x, y + row, innerWidth, 1, Color.rgb(4000 / divisor, 8000 / divisor, 12750 / divisor));
            }
            return;
        }
        fillPanelRect(x, y, width, height, Color.rgb(255, 128, 0));
    }

    /**
     * Positions are copied from the home arrays after all the reset helpers run, so the home
     * values always win. The arrays are indexed by player 0 and 1.
     */
    private void startRally() {
        scrollStepX = 16;
        scrollStepY = 16;
        resetBall();
        resetPlayerPosition(0);
        resetPlayerPosition(1);
        resetPlayerAction(0);
        resetPlayerAction(1);
        resetScoreBoard();
        int level = winStreakLevel;
        int color;
        int outline;
        String text;
        // Only streak levels 1 and 2 show a message. Any other level shows nothing.
        if (level != 1) {
            if (level == 2) {
                color = Color.rgb(255, 255, 0);
                outline = Color.rgb(0, 0, 0);
                text = "You're on fire!";
                showMessage(text, 150, color, outline);
            }
        } else {
            color = Color.rgb(255, 255, 0);
            outline = Color.rgb(0, 0, 0);
            text = "Doin' great!";
            showMessage(text, 150, color, outline);
        }
        // The ball starts at the serve point for every rally.
        ballX = serveX;
        ballY = serveY;
        int[] positionsX = playerX;
        int[] homesX = playerHomeX;
        positionsX[0] = homesX[0];
        int[] positionsY = playerY;
        int[] homesY = playerHomeY;
        positionsY[0] = homesY[0];
        positionsX[1] = homesX[1];
        positionsY[1] = homesY[1];
        int[] racketsX = racketX;
        int[] racketHomesX = racketHomeX;
        racketsX[0] = racketHomesX[0];
        int[] racketsY = racketY;
        int[] racketHomesY = racketHomeY;
        racketsY[0] = racketHomesY[0];
        racketsX[1] = racketHomesX[1];
        racketsY[1] = racketHomesY[1];
    }

    /**
     * The black fill comes first so that the yellow outline is drawn on top of it.
     */
    private void drawHighlightFrame(int x, int y, int width, int height) {
        fillPanelRect(x, y, width, height, Color.rgb(0, 0, 0));
        strokeRect(x, y, width, height, Color.rgb(255, 255, 0));
    }

    /**
     * Commands 0-7 each have their own text. Any other value gets the default text.
     */
    private String getCommandDescription(int command) {
        switch (command) {
            case 0:
                return "\u4e0a\u3078\u306e\u79fb\u52d5\u3067\u3059";
            case 1:
                return "\u4e0b\u3078\u306e\u79fb\u52d5\u3067\u3059";
            case 2:
                return "\u5de6\u3078\u306e\u79fb\u52d5\u3067\u3059";
            case 3:
                return "\u53f3\u3078\u306e\u79fb\u52d5\u3067\u3059";
            case 4:
                return "\u901a\u5e38\u306e\u30b7\u30e7\u30c3\u30c8\u30fb\u30dc\u30ec\u30fc\u3067\u3059";
            case 5:
                return "\u8ddd\u96e2\u306e\u77ed\u3044\u30b7\u30e7\u30c3\u30c8\u30fb\u30dc\u30ec\u30fc\u3067\u3059";
            case 6:
                return "\u4f4e\u304f\u4f38\u3073\u308b\u30b7\u30e7\u30c3\u30c8\u3067\u3059";
            case 7:
                return "\u76f8\u624b\u306e\u982d\u4e0a\u3092\u8d8a\u3059\u30b7\u30e7\u30c3\u30c8\u3067\u3059";
            default:
                return "\u62bc\u3057\u3066\u3082\u7121\u53cd\u5fdc\u3067\u3059";
        }
    }

    private void setupOpponent(int index) {
        opponentName = opponentNames[index];
        opponentGreeting = opponentGreetings[index];
        opponentTaunt = opponentTaunts[index];
        // The override applies only to index 10 and only when secretBossUnlocked is set. It runs
        // after the array lookups, so the arrays must still have an entry at index 10.
        if (secretBossUnlocked && index == 10) {
            opponentName = "Sasuke";
            opponentGreeting = "We finally meet.";
            opponentTaunt = "You're gonna lose before you even have time to think.";
        }
        int techniques;
        switch (index) {
            case 0:
                enemyServePower = 450;
                enemyStrokePower = 150;
                enemyVolley = 250;
                enemySpeed = 100;
                enemyReaction = 100;
                enemyControl = 150;
                enemyStamina = 150;
                enemyFootwork = 100;
                enemySlice = 100;
                enemyLob = 100;
                enemyDrop = 100;
                enemyNetRate = 10;
                enemyAggression = 10;
                enemySmashRate = 0;
                enemyTechniques = 1;
                enemySpecialMask = 0;
                break;
            case 1:
                enemyServePower = 300;
                enemyStrokePower = 850;
                enemyVolley = 650;
                enemySpeed = 300;
                enemyReaction = 199;
                enemyControl = 350;
                enemyStamina = 400;
                enemyFootwork = 600;
                enemySlice = 150;
                enemyLob = 280;
                enemyDrop = 280;
                enemyNetRate = 20;
                enemyAggression = 20;
                enemySmashRate = 0;
                techniques = 3;
                enemyTechniques = techniques;
                enemySpecialMask = 0;
                break;
            case 2:
                enemyServePower = 350;
                enemyStrokePower = 250;
                enemyVolley = 450;
                enemySpeed = 500;
                enemyReaction = 600;
                enemyControl = 350;
                enemyStamina = 500;
                enemyFootwork = 500;
                enemySlice = 240;
                enemyLob = 600;
                enemyDrop = 280;
                enemyNetRate = 50;
                enemyAggression = 100;
                enemySmashRate = 50;
                techniques = 27;
                enemyTechniques = techniques;
                enemySpecialMask = 0;
                break;
            case 3:
                enemyServePower = 900;
                enemyStrokePower = 750;
                enemyVolley = 1799;
                enemySpeed = 700;
                enemyReaction = 400;
                enemyControl = 650;
                enemyStamina = 700;
                enemyFootwork = 1099;
                enemySlice = 599;
                enemyLob = 599;
                enemyDrop = 799;
                enemyNetRate = 99;
                enemyAggression = 0;
                enemySmashRate = 0;
                enemyTechniques = 30;
                enemySpecialMask = 0;
                enemyShotMask = 1;
                // This method only sets bit 0 of enemyFlags and never clears it.
                enemyFlags |= 1;
                return;
            case 4:
                enemyServePower = 550;
                enemyStrokePower = 650;
                enemyVolley = 350;
                enemySpeed = 600;
                enemyReaction = 500;
                enemyControl = 450;
                enemyStamina = 600;
                enemyFootwork = 900;
                enemySlice = 999;
                enemyLob = 999;
                enemyDrop = 899;
                enemyNetRate = 10;
                enemyAggression = 100;
                enemySmashRate = 0;
                enemyTechniques = 84;
                enemySpecialMask = 222;
                break;
            case 5:
                enemyServePower = 899;
                enemyStrokePower = 899;
                enemyVolley = 899;
                enemySpeed = 1199;
                enemyReaction = 799;
                enemyControl = 899;
                enemyStamina = 899;
                enemyFootwork = 1799;
                enemySlice = 899;
                enemyLob = 899;
                enemyDrop = 899;
                enemyNetRate = 0;
                enemyAggression = 10;
                enemySmashRate = 0;
                enemyTechniques = 115;
                enemySpecialMask = 0;
                enemyShotMask = 21;
                return;
            case 6:
                enemyServePower = 999;
                enemyStrokePower = 999;
                enemyVolley = 999;
                enemySpeed = 1999;
                enemyReaction = 699;
                enemyControl = 799;
                enemyStamina = 1199;
                enemyFootwork = 1599;
                enemySlice = 1599;
                enemyLob = 1299;
                enemyDrop = 799;
                enemyNetRate = 0;
                enemyAggression = 5;
                enemySmashRate = 0;
                enemyTechniques = 87;
                enemySpecialMask = 65535;
                enemyShotMask = 21;
                return;
            case 7:
                enemyServePower = 1699;
                enemyStrokePower = 1299;
                enemyVolley = 1299;
                enemySpeed = 1699;
                enemyReaction = 1299;
                enemyControl = 899;
                enemyStamina = 1099;
                enemyFootwork = 1099;
                enemySlice = 1499;
                enemyLob = 1499;
                enemyDrop = 799;
                enemyNetRate = 20;
                enemyAggression = 100;
                enemySmashRate = 100;
                enemyTechniques = 126;
                enemySpecialMask = 65535;
                enemyShotMask = 65535;
                return;
            case 8:
                enemyServePower = 1999;
                enemyStrokePower = 1999;
                enemyVolley = 1999;
                enemySpeed = 1999;
                enemyReaction = 999;
                enemyControl = 999;
                enemyStamina = 1299;
                enemyFootwork = 1699;
                enemySlice = 1299;
                enemyLob = 999;
                enemyDrop = 999;
                enemyNetRate = 20;
                enemyAggression = 5;
                enemySmashRate = 0;
                enemyTechniques = 222;
                enemySpecialMask = 65535;
                enemyFlags |= 1;
                enemyShotMask = 21;
                return;
            case 9:
                enemyServePower = 1999;
                enemyStrokePower = 1999;
                enemyVolley = 1999;
                enemySpeed = 1999;
                enemyReaction = 999;
                enemyControl = 999;
                enemyStamina = 1399;
                enemyFootwork = 1999;
                enemySlice = 1999;
                enemyLob = 1299;
                enemyDrop = 999;
                enemyNetRate = 10;
                enemyAggression = 70;
                enemySmashRate = 20;
                enemyTechniques = 222;
                enemySpecialMask = 65535;
                enemyShotMask = 21;
                enemyFlags |= 1;
                return;
            case 10:
                {
                    enemyServePower = 2599;
                    enemyStrokePower = 2599;
                    enemyVolley = 2599;
                    enemySpeed = 2599;
                    enemyReaction = 1199;
                    enemyControl = 999;
                    enemyStamina = 1599;
                    enemyFootwork = 1999;
                    enemySlice = 2399;
                    enemyLob = 1349;
                    enemyDrop = 999;
                    enemyNetRate = 10;
                    enemyAggression = 35;
                    enemySmashRate = 0;
                    // Only this opponent scales with defeatedCount. For example, 3 wins give
                    // stamina 1599 + 3*305 = 2514, serve and stroke power 2599 + 3*275 = 3424, and
                    // reaction 1199 + 3*175 = 1724. At 0 wins the base values above stay.
                    int defeated = defeatedCount;
                    // The final opponent grows stronger with every win against it.
                    if (defeated > 0) {
                        enemyStamina = 1599 + defeated * 305;
                        // Exactly 5 wins gives the congratulation, 1-4 and 6-49 give the
                        // challenge, and 50 or more gives the last line. Any of these replaces the
                        // greeting set earlier, including the one set when secretBossUnlocked is
                        // on.
                        opponentGreeting = defeated == 5 ? "Congrats! You've\neliminated 5 players!"
                                : defeated < 50 ? "You're going\ndown this time!" : "You are truly\nawesome...";
                        enemyAggression = random(20) + 40;
                        enemySmashRate = 20;
                        enemyStrokePower = enemyServePower = defeated * 275 + 2599;
                        enemyReaction = defeated * 175 + 1199;
                    }
                    enemyTechniques = 222;
                    enemySpecialMask = 65535;
                    enemyShotMask = 21;
                    enemyFlags |= 1;
                    return;
                }
            default:
                return;
        }
        // Only cases 0, 1, 2 and 4 reach this point. Every other case sets its own shot mask and
        // returns. An index outside 0-10 leaves all enemy stats from the previous opponent
        // unchanged.
        enemyShotMask = 1;
    }

    /**
     * Any exception stops the remaining loads and is swallowed. The players are still initialised
     * afterwards because those calls sit outside the try.
     */
    private void loadResources() {
        try {
            netImage = loadImage("CortNet.gif");
            ballImages[0] = loadImage("Ball_1.gif");
            ballImages[1] = loadImage("Ball_2.gif");
            speechImage = loadImage("Serifu.gif");
            shadowImage = loadImage("Shadow.gif");
            ImageData courtData = ResourceLoader.loadImageData("T2Cort.gif");
            courtData.decode();
            courtImage = courtData.toImage();
            ImageData enemyData = ResourceLoader.loadImageData("T2Enemys.gif");
            enemyData.decode();
            enemyImage = enemyData.toImage();
            ImageData playerData = ResourceLoader.loadImageData("T2MyPic.gif");
            playerData.decode();
            playerImage = playerData.toImage();
            ImageData titleData = ResourceLoader.loadImageData("T2Title.gif");
            titleData.decode();
            titleImage = titleData.toImage();
            ImageData logoData = ResourceLoader.loadImageData("T2Logo.gif");
            logoData.decode();
            logoImage = logoData.toImage();
            ImageData numberData = ResourceLoader.loadImageData("T2Number.gif");
            numberData.decode();
            numberImage = numberData.toImage();
            ImageData smallNumberData = ResourceLoader.loadImageData("T2Number2.gif");
            smallNumberData.decode();
            numberImageSmall = smallNumberData.toImage();
            extraImage = null;
            InputStream stream = FileStore.openResource("T2ServeJibun.gif");
            // Only one read call fills this buffer. The palette offsets below assume the header
            // and palette bytes landed within its 6500 bytes.
            byte[] gifBytes = new byte[6500];
            stream.read(gifBytes);
            stream.close();
            // Recolour entries of the GIF's global palette to derive two variants of the serve sprite.
            gifBytes[22] = 0;
            gifBytes[23] = 0;
            gifBytes[24] = 0;
            gifBytes[25] = -1;
            gifBytes[26] = -1;
            gifBytes[27] = -1;
            ImageData serveData = ResourceLoader.createImageData(gifBytes);
            serveData.decode();
            serveImage = serveData.toImage();
            // The first variant is decoded before these writes. The second variant writes entries
            // 1 to 4 on top of the first variant's bytes, so this order has to stay as it is.
            gifBytes[16] = -17;
            gifBytes[17] = -112;
            gifBytes[18] = 96;
            gifBytes[19] = 0;
            gifBytes[20] = 0;
            gifBytes[21] = 0;
            gifBytes[22] = 0;
            gifBytes[23] = 0;
            gifBytes[24] = -81;
            gifBytes[25] = -1;
            gifBytes[26] = -1;
            gifBytes[27] = -1;
            ImageData serveAltData = ResourceLoader.createImageData(gifBytes);
            serveAltData.decode();
            serveImageAlt = serveAltData.toImage();
            SoundData hitData = ResourceLoader.loadSound("hit.mld");
            hitData.decode();
            (hitSound = Audio.create(1)).setData(hitData);
            hitSound.setVolume(100);
            SoundData openingData = ResourceLoader.loadSound("T2Opening.mld");
            openingData.decode();
            (bgmPlayer = Audio.create(0)).setData(openingData);
            // The byte bgmVolume is passed directly as the volume.
            bgmPlayer.setVolume(bgmVolume);
            setSoundEnabled(true);
        } catch (Exception e) {}
        // Player 0 is set up before player 1, each with its stats before its position.
        initPlayer(0);
        initPlayerPosition(0);
        initPlayer(1);
        initPlayerPosition(1);
    }

    // Restores a player's current stats from their base values.
    private void restoreStats(int player) {
        curPower[player] = basePower[player];
        curSpeed[player] = baseSpeed[player];
        curReach[player] = baseReach[player];
        curReaction[player] = baseReaction[player];
        curControl[player] = baseControl[player];
        curStamina[player] = baseStamina[player];
        curFootwork[player] = baseFootwork[player];
        curSlice[player] = baseSlice[player];
        curLob[player] = baseLob[player];
        curDrop[player] = baseDrop[player];
    }

    private boolean onPointerPressed(int x, int y, boolean repeated) {
        return false;
    }

    /**
     * The colour stays set on the shared static renderer after this call.
     */
    private void fillRectWithColor(int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    /**
     * The font size is set before the label is measured and is restored at the end, so callers
     * keep their own size. Text is centred vertically using fontSize as its height. For example,
     * height 40 with fontSize 16 gives textY = y + 12.
     */
    private void drawButton(String label, String value, int x, int y, int width, int height, int fontSize, boolean selected) {
        int savedFontSize = graphics.getFontSize();
        graphics.setFontSize(fontSize);
        int labelWidth = stringWidth(label);
        drawButtonBackground(x, y, width, height, selected);
        // With no value the label is centred. Otherwise the label is drawn 8 px from the left edge
        // and the value 8 px from the right edge.
        if (value == null) {
            int textX = x + (width - labelWidth) / 2;
            int textY = y + (height - fontSize) / 2;
            // A selected button draws plain black text on orange. An unselected one draws white
            // text with a black outline.
            if (selected) {
                drawString(label, textX, textY, Color.rgb(0, 0, 0));
            } else {
                drawOutlinedString(label, textX, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
        } else {
            int valueWidth = stringWidth(value);
            if (selected) {
                int textY = y + (height - fontSize) / 2;
                drawString(label, x + 8, textY, Color.rgb(0, 0, 0));
                drawString(value, x + width - valueWidth - 8, textY, Color.rgb(0, 0, 0));
            } else {
                int textY = y + (height - fontSize) / 2;
                drawOutlinedString(label, x + 8, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                drawOutlinedString(value, x + width - valueWidth - 8, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
        }
        graphics.setFontSize(savedFontSize);
    }

    private void updateGame() {
        updatePlayers();
        updateBall();
        updateCamera();
    }

    // Percent-encodes every byte of the string.
    private String urlEncode(String text) {
        byte[] bytes = text.getBytes();
        String encoded = "";
        for (int index = 0; index < bytes.length; index++) {
            String prefix = encoded + "%";
            int value = bytes[index];
            // Java bytes are signed, so 256 is added to map -128..-1 onto 128..255 before
            // formatting.
            if (value < 0) {
                value += 256;
            }
            StringBuilder builder;
            if (value >= 16) {
                builder = new StringBuilder();
            } else {
                prefix = prefix + "0";
                builder = new StringBuilder();
            }
            encoded = builder.append(prefix).append(Integer.toHexString(value)).toString();
        }
        return encoded;
    }

    /**
     * Commands 0-7 have names. Any other value shows "---".
     */
    private String getCommandName(int command) {
        switch (command) {
            case 0:
                return "\u4e0a\u79fb\u52d5";
            case 1:
                return "\u4e0b\u79fb\u52d5";
            case 2:
                return "\u5de6\u79fb\u52d5";
            case 3:
                return "\u53f3\u79fb\u52d5";
            case 4:
                return "\u30b7\u30e7\u30c3\u30c8";
            case 5:
                return "\u30c9\u30ed\u30c3\u30d7";
            case 6:
                return "Slice";
            case 7:
                return "\u30ed\u30d6";
            default:
                return "---";
        }
    }

    private void setupPlayer(int index) {
        String[] texts = characterTexts[index];
        playerName = texts[0];
        playerGreeting = texts[1];
        playerTaunt = texts[2];
        int[] stats = characterStats[index];
        playerServePower = stats[0];
        playerStrokePower = stats[1];
        int volley = playerVolley = stats[2];
        playerSpeed = stats[3];
        playerReaction = stats[4];
        int control = playerControl = stats[5];
        playerStamina = stats[6];
        playerFootwork = stats[7];
        playerSlice = stats[8];
        playerLob = stats[9];
        // The current control starts equal to the base control. stats[10] is skipped.
        playerControlCurrent = control;
        playerNetRate = stats[11];
        playerAggression = stats[12];
        playerSmashRate = stats[13];
        playerStyle = stats[14];
        // A volley stat above 1500 sets bit 0 of playerFlags. This method never clears that bit.
        if (volley > 1500) {
            playerFlags |= 1;
        }
        int shotMask;
        int techniques;
        // Cases 0, 4 and 5 fall through to the shared tail with shot mask 21 and special mask 0.
        // The other cases set their own values and return. Any other value leaves the technique
        // fields unchanged.
        switch (characterAbilities[index][4]) {
            case 0:
                techniques = 94;
                break;
            case 1:
                playerTechniques = 458;
                playerSpecialMask = 65535;
                shotMask = 29;
                playerShotMask = shotMask;
                return;
            case 2:
                playerTechniques = 78;
                playerSpecialMask = 0;
                playerShotMask = 9;
                return;
            case 3:
                playerTechniques = 350;
                playerSpecialMask = 0;
                shotMask = 265;
                playerShotMask = shotMask;
                return;
            case 4:
                techniques = 30;
                break;
            case 5:
                techniques = 210;
                break;
            case 6:
                playerTechniques = 3;
                playerSpecialMask = 0;
                playerShotMask = 3;
                return;
            case 7:
                playerTechniques = 10;
                playerSpecialMask = 0;
                shotMask = 18;
                playerShotMask = shotMask;
                return;
            case 8:
                playerTechniques = 1;
                playerSpecialMask = 0;
                playerShotMask = 1;
                return;
            default:
                return;
        }
        playerTechniques = techniques;
        playerSpecialMask = 0;
        playerShotMask = 21;
    }

    /**
     * Fields are read in a fixed order from the store named "0". Any change to this order or to a
     * field's type shifts every later value. On a short or missing file the exception is
     * swallowed: fields read before the failure keep their new values and the rest keep what they
     * held.
     */
    private void loadSaveData() {
        try {
            int index = 0;
            DataInputStream stream = FileStore.openDataInput("0", 0);
            saveVersion = stream.readByte();
            tutorialDone = stream.readBoolean();
            difficulty = stream.readByte();
            // This boolean is read and discarded so that the stream position stays aligned with
            // the fields after it.
            stream.readBoolean();
            highScore = stream.readInt();
            // Exactly 10 ranking ints are read, matching the length of rankingScores.
            for (; index < 10; index++) {
                rankingScores[index] = stream.readInt();
            }
            totalMatches = stream.readInt();
            totalWins = stream.readInt();
            totalLosses = stream.readInt();
            totalPoints = stream.readInt();
            totalAces = stream.readInt();
            totalFaults = stream.readInt();
            totalWinners = stream.readInt();
            totalErrors = stream.readInt();
            totalGames = stream.readInt();
            totalSets = stream.readInt();
            longestRally = stream.readInt();
            totalPlayTime = stream.readInt();
            totalMoney = stream.readInt();
            totalExperience = stream.readInt();
            storyProgress = stream.readInt();
            unlockedCourts = stream.readInt();
            unlockedRackets = stream.readInt();
            unlockedCostumes = stream.readInt();
            unlockedCharacters = stream.readInt();
            trainingLevel = stream.readInt();
            trainingScore = stream.readInt();
            challengeLevel = stream.readInt();
            challengeScore = stream.readInt();
            selectedCourt = stream.readInt();
            selectedRacket = stream.readInt();
            unlockedItems = stream.readInt();
            equippedItem = stream.readInt();
            tournamentRound = stream.readInt();
            tournamentWins = stream.readInt();
            tournamentLosses = stream.readInt();
            survivalBest = stream.readInt();
            survivalCount = stream.readInt();
            timeAttackBest = stream.readInt();
            timeAttackCount = stream.readInt();
            challengeClears = stream.readInt();
            trainingClears = stream.readInt();
            bonusCount = stream.readInt();
            bonusPoints = stream.readInt();
            eventCount = stream.readInt();
            eventPoints = stream.readInt();
            loginDays = stream.readInt();
            vibrationOn = stream.readBoolean();
            bgmOn = stream.readBoolean();
            seOn = stream.readBoolean();
            hintsOn = stream.readBoolean();
            autoMoveOn = stream.readBoolean();
            secretCourtUnlocked = stream.readBoolean();
            secretBossUnlocked = stream.readBoolean();
            defeatedCount = stream.readInt();
            bestDefeatedCount = stream.readInt();
            lastCharacter = stream.readInt();
            savedScore = stream.readInt();
            stream.close();
        } catch (Exception e) {}
    }

    private boolean onPointerReleased(int x, int y, boolean repeated) {
        return false;
    }
}
