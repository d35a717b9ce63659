package jp.ralrerel.tennise;

import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
 public static GameRenderer graphics;
 private int rankTopScore;
 private int courtLevel;
 Board backgroundImage;
 private int padButtonSize;
 private int rankWeekPlace;
 private int playerPoints;
 private boolean autoMove;
 private boolean practiceCleared;
 private int screenX;
 private int rankWeekCount;
 private int enemyPoints;
 private int rallyLength;
 private boolean practiceActive;
 private int screenY;
 private int rankUserId;
 private int playerGames;
 private int moveSetting;
 private int ballTimer;
 private int saveCounter;
 private float surfaceWidth;
 private int enemyGames;
 private float surfaceHeight;
 private int playerSets;
 private int practiceHits;
 private int practiceLevel;
 private float scale;
 private int hoverIndex;
 private int enemySets;
 private int practiceMisses;
 private int statSpeed;
 private boolean isPortrait;
 private boolean touchForced;
 private int changeCount;
 private int practiceStreak;
 private int ballPosX;
 private int statPower;
 private boolean touchDisabled;
 private int matchTimer;
 private int practiceBestStreak;
 private int ballPosY;
 private int statControl;
 private int pointResult;
 private int popupState;
 private int serveCount;
 private int practiceRound;
 private int statSpin;
 private boolean buttonLayoutLarge;
 private int popupTimer;
 private int rallyCount;
 private int experience;
 private int statServe;
 private boolean buttonLayoutMedium;
 private int practiceTime;
 private int statVolley;
 private int cursorRow;
 private int menuIndex;
 private int playerPower;
 private int statStamina;
 private int matchStamina;
 private int enemyIndex;
 private int ballHeight;
 private int statForehand;
 private int ballVelX;
 private int statBackhand;
 private int serveHits;
 private int ballVelY;
 private int statFootwork;
 private int tournamentRound;
 private int serveMisses;
 private int ballVelZ;
 private int bannerTimer;
 private int playerAces;
 private int forehandHits;
 private int ballAccelZ;
 private int playerPowerMax;
 private int bannerState;
 private int enemyAces;
 private int forehandMisses;
 private int ballDragX;
 private int playerDoubleFaults;
 private int backhandHits;
 private int ballExtraDrop;
 private int enemyDoubleFaults;
 private int backhandMisses;
 private int ballNextSpin;
 private int secondRankStatus;
 private int playerWinners;
 private int volleyHits;
 private int ballBounceSpeed;
 private int enemyWinners;
 private int messageIndex;
 private int stageIndex;
 private int volleyMisses;
 private int ballSideSpin;
 private int playerErrors;
 private int replayIndex;
 private int smashHits;
 private int enemyErrors;
 private int smashMisses;
 private int bounceCount;
 private int playerNetPoints;
 private int lobHits;
 private int ballSpin;
 private int enemyNetPoints;
 private int lobMisses;
 private int playerBreakPoints;
 private int dropHits;
 private int rallyType;
 private int enemyBreakPoints;
 private int comboCount;
 private int dropMisses;
 private int playerCharacter;
 private int playerTiebreakPoints;
 private boolean practicePaused;
 private int enemyTiebreakPoints;
 private int demoTimer;
 private boolean enemyServing;
 private boolean practiceFirstBall;
 private boolean manualSwing;
 private boolean practiceFinished;
 private boolean playerServing;
 private int blinkTimer;
 private boolean pointToEnemy;
 private boolean tieBreak;
 private int fadeLevel;
 private int titleTimer;
 private int helpPage;
 private boolean soundEnabled;
 private boolean ballToEnemySide;
 private int keyRepeat;
 private int lastKey;
 private boolean vibrationEnabled;
 private int skillSmash;
 private int optionIndex;
 Board playerImage;
 private boolean keyHeld;
 private int touchStartX;
 private int skillLob;
 private int skillDrop;
 private int touchStartY;
 Board enemyImage;
 private int skillVolley;
 private boolean touchHeld;
 private int skillSlice;
 private boolean resultShown;
 private int skillTopspin;
 private int touchLastX;
 private boolean firstServe;
 private int skillFlat;
 Board ballImage;
 private volatile boolean surfaceReady;
 public int rotateMode;
 private int blockX;
 private int skillKick;
 private int pointEnded;
 private GameRenderer renderer;
 private int blockY;
 private boolean paused;
 private int rallyTimer;
 private int skillTwist;
 private Board buffer;
 public int optionFlags;
 private int blockWidth;
 private boolean overlayShown;
 private int stepTimer;
 private int skillApproach;
 private TennisE activity;
 private int blockHeight;
 private boolean tournamentMode;
 private boolean demoMode;
 private int touchLastY;
 private int dragDistance;
 private int skillReturn;
 Board fontImage;
 private int messageTimer;
 private int cameraX;
 private int origX;
 private boolean blockVisible;
 private int cameraY;
 private boolean replayMode;
 private boolean helpShown;
 private int shakeTimer;
 private int bonusPoints;
 private int highScore;
 Board effectImage;
 private int totalWins;
 private int totalLosses;
 private int origY;
 private int rankPlace;
 private int playCount;
 private boolean messageShown;
 private int tournamentWins;
 private int enemyLevel;
 private int enemyStyle;
 private boolean rankingSent;
 private int shotType;
 private int screenWidth;
 private int rankStatus;
 private int faultTotal;
 private int layoutOffsetY;
 private boolean rankIsBest;
 private int saveSlot;
 private int loadStep;
 private int padHeight;
 private int rankCount;
 private boolean autoSwing;
 private int weatherType;
 private int padSize;
 private int state = -10341;
 final int frameInterval;
 private int[] playerIds;
 private int[] staminaPoints;
 private int[] powerNow;
 private int[] speedStats;
 private int[] powerStats;
 private int[] controlStats;
 private int[] spinStats;
 private int[] serveStats;
 private int[] volleyStats;
 private int[] staminaStats;
 private int[] reflexStats;
 private int[] techniqueStats;
 private int[] mentalStats;
 private int[] growthStats;
 private int[] forehandStats;
 private int[] backhandStats;
 private int[] footworkStats;
 private int[] winCounts;
 private int[] lossCounts;
 private int[] enemyLevels;
 private int[] enemyWins;
 private int[] powerMax;
 private int[] replayX;
 private int[] replayY;
 private final String[] messages;
 private StringBuffer[] labelBuffers;
 private SurfaceHolder surfaceHolder;

 private void beginMatch() {
  overlayShown = false;
  // The game is saved before the match timers are cleared. The enemy sprite is loaded in both
  // branches.
  saveGame();
  matchTimer = 0;
  resultShown = false;
  stepTimer = 0;
  rallyTimer = 0;
  if (tournamentMode) {
   tournamentRound = 0;
   loadShotParams(stageIndex);
   setMatchLabel(stageIndex);
   resetMatch();
  } else {
   state = 108;
  }
  loadEnemySprite(stageIndex);
 }

 // Dialog with a message and YES / NO buttons.
 private void drawConfirmBox(String message, int y, int width, boolean yesSelected) {
  int left = (240 - width) / 2;
  // The box height is 14 per wrapped line. The box also extends 8 to each side and 4 above, plus
  // 24 for the buttons.
  int textHeight = (countChar(wrapText(message, width), '\n') + 1) * 14;
  drawBox(left - 8, y - 4, width + 16, textHeight + 24);
  drawCenteredLabel(message, y, Color.rgb(0, 0, 0), width);
  int buttonY = y + 4 + textHeight;
  // The YES and NO positions are fixed for the 240-wide screen. The selected choice gets the
  // light-blue background.
  drawButtonLabel("YES", 80, buttonY, Color.rgb(0, 0, 0), yesSelected ? Color.rgb(192, 208, 255) : Color.rgb(255, 255, 255));
  drawButtonLabel(" NO ", 134, buttonY, Color.rgb(0, 0, 0), yesSelected ? Color.rgb(255, 255, 255) : Color.rgb(192, 208, 255));
  resetGame();
  drawChoiceCell(80, buttonY, 0);
  drawChoiceCell(134, buttonY, 1);
 }

 private void drawMenu(String[] items, int x, int y, int itemWidth, int cursor, boolean[] enabled) {
  int count = items.length;
  int textX = x + 32;
  drawMenuList(textX, y + 3, maxTextWidth(items), 14, count, true, true, this.state != 150 || overlayShown);
  for (int index = 0; index < count; index++) {
   int currentState = this.state;
   // States 0 and 150 draw shadowed white text with the cursor row in yellow. Other states draw
   // black text with a blue marker, and disabled items are grey.
   if (currentState != 0 && currentState != 150) {
    if (cursor == index) {
     drawBallShadow(x + 12, y + index * 14 + 8, Color.rgb(0, 0, 255), 1);
    }
    int color;
    if (enabled != null && !enabled[index]) {
     color = Color.rgb(136, 136, 136);
    } else {
     color = Color.rgb(0, 0, 0);
    }
    drawColoredText(items[index], textX, y + index * 14 + 3, color);
   } else {
    if (cursor == index) {
     int rowY = y + index * 14;
     drawBallShadow(x + 12, rowY + 8, Color.rgb(255, 255, 0), 1);
     drawShadowText(items[index], textX, rowY + 3, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
    } else {
     drawShadowText(items[index], textX, y + index * 14 + 3, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }
   }
   // The hover highlight is drawn last, so it covers the cursor styling of its row.
   if (getHoverIndex() == index) {
    int rowY = y + index * 14;
    drawBar(x + 30, rowY + 2, maxTextWidth(items) + 4, renderer.getFontHeight() + 2, Color.rgb(255, 128, 0));
    drawColoredText(items[index], textX, rowY + 3, Color.rgb(0, 0, 0));
   }
  }
 }

 private void drawButtonLabel(String text, int x, int y, int textColor, int backColor) {
  drawText(text, x, y, backColor);
  renderer.setColor(textColor);
  drawText(text, x, y);
 }

 private int sumPlayerStats() {
  return statSpeed + statPower + statControl + statSpin + statServe + statVolley + statStamina + statForehand + statBackhand + statFootwork;
 }

 private boolean isDialogState() {
  int currentState = this.state;
  return currentState == 105 || currentState == 124 || currentState == 109 || currentState == 110;
 }

 // Sends the score to the ranking server; a score of -1 only fetches the ranking.
 private boolean sendScore(int score) {
  String url = "http://rank.example/common/rank/ranken.php?app=TennisE&score=" + makeScoreCode(score) + "&id=" + rankUserId;
  String versionedUrl = url + "&ver=3";
  // The reply is '|'-separated. Field 0 is the status, and fields 1 to 8 are the ranking values in
  // the order read below.
  String[] fields = split('|', fetchText(score == -1 ? versionedUrl + "&getonly=on" : versionedUrl));
  rankPlace = parseLeadingInt(fields[1]);
  rankIsBest = parseLeadingInt(fields[2]) == 1;
  rankCount = parseLeadingInt(fields[3]);
  rankTopScore = parseLeadingInt(fields[4]);
  rankWeekPlace = parseLeadingInt(fields[5]);
  rankWeekCount = parseLeadingInt(fields[6]);
  // The id returned by the server replaces the stored one and is sent with the next request.
  rankUserId = parseLeadingInt(fields[7]);
  rankStatus = parseLeadingInt(fields[8]);
  return fields[0].equals("OK");
 }

 private void initPractice() {
  practiceHits = 0;
  practiceMisses = 0;
  practiceStreak = 0;
  practiceBestStreak = 0;
  experience = 0;
  practiceTime = 0;
  practiceLevel = 0;
  serveHits = 0;
  serveMisses = 0;
  forehandHits = 0;
  forehandMisses = 0;
  backhandHits = 0;
  backhandMisses = 0;
  volleyHits = 0;
  volleyMisses = 0;
  smashHits = 0;
  smashMisses = 0;
  lobHits = 0;
  lobMisses = 0;
  dropHits = 0;
  dropMisses = 0;
  practicePaused = false;
  practiceFirstBall = true;
  practiceFinished = false;
  practiceActive = true;
  practiceRound = 0;
  // Power maximum is (forehand + footwork + backhand + 3 * stamina) / 420 + 20. Example: all four
  // at 600 gives 3600 / 420 = 8, so 28.
  playerPower = playerPowerMax = (statForehand + statFootwork + statBackhand + statStamina * 3) / 420 + 20;
  practiceCleared = false;
  resetRallyStats();
  loadCharacterSprite(playerCharacter);
 }

 private void drawTouchButtons() {
  if (!isAvailable()) {
   return;
  }
  // All buttons are placed relative to layoutOffsetY, so they move with the large and medium
  // layouts.
  drawNamedSprite(5, 146, layoutOffsetY + 244, -1, -1, false, "");
  drawNamedSprite(6, 192, layoutOffsetY + 244, -1, -1, false, "");
  drawNamedSprite(7, 4, layoutOffsetY + 244, -1, -1, false, "");
  drawNamedSprite(8, 38, layoutOffsetY + 244, -1, -1, false, "");
  drawNamedSprite(9, 72, layoutOffsetY + 244, -1, -1, false, "");
  drawNamedSprite(10, 106, layoutOffsetY + 244, -1, -1, false, "");
  drawNamedSprite(4, 170, layoutOffsetY + 296, -1, -1, true, "");
  drawNamedSprite(20, 8, layoutOffsetY + 244, 38, 26, false, getRotateLabel(rotateMode));
  drawNamedSprite(19, 48, layoutOffsetY + 244, 38, 26, false, "Change\nPlacem.");
  drawNamedSprite(16, 88, layoutOffsetY + 244, 38, 26, false, separator());
  drawNamedSprite(0, 60, layoutOffsetY + 286, -1, -1, true, "");
  drawNamedSprite(1, 60, layoutOffsetY + 326, -1, -1, true, "");
  drawNamedSprite(2, 14, layoutOffsetY + 308, -1, -1, true, "");
  drawNamedSprite(3, 106, layoutOffsetY + 308, -1, -1, true, "");
 }

 // Fits the 240-wide game screen into the surface, leaving room for the ad in portrait mode.
 private void createSurface(int width, int height) {
  Log.i("MyTrace", "createSurface is called!");
  Log.i("MyTrace",
    "width = " + width + " height = " + height + " TennisE.isAlwaysAd = " + TennisE.isAlwaysAd + " TennisE.isAdNoVisible = "
    + TennisE.isAdNoVisible);
  layoutOffsetY = 0;
  padHeight = 128;
  padSize = 100;
  padButtonSize = 60;
  String model = Build.MODEL;
  // On this model the size passed in is ignored and the stored surface size is used instead.
  if (model.indexOf("Kindle Fire") >= 0) {
   width = (int) surfaceWidth;
   height = (int) surfaceHeight;
  }
  boolean portrait = isPortrait;
  // Width and height are swapped so that they match the orientation the game is set to.
  if (portrait && width > height || !portrait && width < height) {
   int swap = height;
   height = width;
   width = swap;
  }
  int y;
  float zoom;
  int x;
  // Portrait uses a logical 240x368 screen. Example: 1080x1920 gives aspect 177 and fitHeight
  // 1656, so zoom is 4.5.
  if (width < height) {
   int aspect = height * 100 / width;
   int adHeight;
   if (TennisE.isAlwaysAd && (optionFlags & 0x10) == 0 && !TennisE.isAdNoVisible) {
    // The ad strip is reserved at the top. On screens of aspect 178 or more it gets (aspect - 178)
    // * height / 320 extra. Example: 1080x2340 adds 277.
    y = TennisE.adHeight + height / 100;
    if (aspect >= 178) {
     y += (aspect - 178) * height / 320;
    }
    height -= y;
    adHeight = y;
   } else {
    adHeight = 0;
    y = 0;
   }
   int fitHeight = width * 368 / 240;
   if (fitHeight <= height) {
    zoom = width / 240.0F;
    int adHidden = (optionFlags & 0x10) == 0 && !TennisE.isAdNoVisible ? 0 : 1;
    // With no ad shown on a tall screen, the leftover height is split so the game is centred
    // vertically. adHeight then holds that top margin.
    if (height * 100 / width >= 168 && adHidden != 0) {
     adHeight = (height - fitHeight) / 2;
     height -= adHeight;
     y += adHeight;
    }
    x = 0;
   } else {
    // When the screen is too short, the width is reduced to match and the game is centred
    // horizontally.
    int fitWidth = height * 240 / 368;
    x = (width - fitWidth) / 2;
    zoom = fitWidth / 240.0F;
   }
   // The margin removed above is restored, so the buffer covers the whole surface and y alone
   // carries the offset.
   height += adHeight;
   if (buttonLayoutLarge) {
    layoutOffsetY = 86;
    padHeight = 42;
   } else if (buttonLayoutMedium) {
    layoutOffsetY = 64;
    padHeight = 64;
   }
   Log.i("MyTrace", "y = " + y + " adheight = " + adHeight + " height = " + height);
   screenX = 0;
   screenY = layoutOffsetY;
   screenWidth = 240;
  } else {
   if (model.indexOf("Kindle Fire") >= 0) {
    height -= 20;
   }
   // Landscape uses a logical 400x240 screen with the 240-wide court starting at x 100. Example:
   // 1920x1080 gives zoom 4.5 and x 60.
   int fitWidth = height * 400 / 240;
   if (fitWidth <= width) {
    zoom = height / 240.0F;
    x = (width - fitWidth) / 2;
    y = 0;
   } else {
    int fitHeight = width * 240 / 400;
    y = (height - fitHeight) / 2;
    x = 0;
    zoom = fitHeight / 240.0F;
   }
   screenX = 100;
   screenY = 0;
   screenWidth = 400;
  }
  Log.i("MyTrace", "TennisE.adWidth = " + TennisE.adWidth + " TennisE.adHeight = " + TennisE.adHeight);
  Log.i("MyTrace", "x = " + x + " y = " + y + " width = " + width + " height = " + height);
  origX = x;
  origY = y;
  scale = zoom;
  surfaceWidth = width;
  surfaceHeight = height;
  // References to the old bitmap and renderer are dropped before the new full-size bitmap is
  // allocated.
  buffer = null;
  renderer = null;
  graphics = null;
  (buffer = Board.create(width, height)).bitmap.eraseColor(-16777216);
  GameRenderer newRenderer = new GameRenderer(buffer, surfaceHolder, activity);
  graphics = newRenderer;
  renderer = newRenderer;
  newRenderer.setViewport(origX, origY, screenX, screenY, scale);
  Log.i("MyTrace", "andOrigX = " + origX + " andOrigY = " + origY + " andScreenX = " + screenX + " andScreenY = " + screenY);
  // Set last. surfaceReady is volatile, so a thread that reads true also sees the new renderer and
  // viewport.
  surfaceReady = true;
 }

 private void drawConfirm(String message, int y, boolean yesSelected) {
  drawConfirmBox(message, y, measureLines(message), yesSelected);
 }

 private void drawStatsScreen() {
  drawStatsMenu(40, 54, true);
  drawArrow(20, cursorRow * 13 + 58, Color.rgb(0, 0, 255), 1);
  drawColoredText("XP: " + padNumber(experience, 3), 180, 186, Color.rgb(255, 0, 0));
 }

 private void drawCenteredText(String text, int y) {
  drawText(text, (240 - measureLines(text)) / 2, y);
 }

 private int sumBaseStats() {
  return speedStats[0] + powerStats[0] + controlStats[0] + spinStats[0] + serveStats[0] + volleyStats[0] + staminaStats[0] + reflexStats[0] + techniqueStats[0] + mentalStats[0];
 }

 private int touchOffset(int x, int y) {
  return 0;
 }

 private boolean isTouchEnabled(int x, int y) {
  // The order matters here. Disabled beats forced, and forced skips the popup, banner and
  // blocked-rectangle checks.
  if (touchDisabled) {
   return false;
  }
  if (touchForced) {
   return true;
  }
  // A popup or banner blocks touches only while the state it was opened in is still current.
  if (popupTimer > 0 && popupState == state) {
   return false;
  }
  if (bannerTimer > 0 && bannerState == state) {
   return false;
  }
  if (blockVisible) {
   int left = this.blockX;
   int right = left + blockWidth;
   int top = this.blockY;
   if (isInsideRect(left, right, top, top + blockHeight, x, y)) {
    return false;
   }
  }
  return true;
 }

 // Sends the score of one player slot; a score of -1 only fetches the ranking.
 private boolean sendTennis2Score(int score, int slot) {
  String url = "http://rank.example/common/rank/ranken.php?app=Tennis2E&score=" + makeRankCode(score) + "&id=" + playerIds[slot];
  String versionedUrl = url + "&ver=12";
  String[] fields = split('|', fetchText(score == -1 ? versionedUrl + "&getonly=on" : versionedUrl));
  rankPlace = parseLeadingInt(fields[1]);
  rankIsBest = parseLeadingInt(fields[2]) == 1;
  rankCount = parseLeadingInt(fields[3]);
  rankTopScore = parseLeadingInt(fields[4]);
  rankWeekPlace = parseLeadingInt(fields[5]);
  rankWeekCount = parseLeadingInt(fields[6]);
  playerIds[slot] = parseLeadingInt(fields[7]);
  secondRankStatus = parseLeadingInt(fields[8]);
  int[] ids = playerIds;
  // When the server returns id 0, the slot gets a negated random value instead.
  if (ids[slot] == 0) {
   ids[slot] = -randomBelow2(1073741823);
  }
  return fields[0].equals("OK");
 }

 private void initMatch() {
  playerPoints = 0;
  enemyPoints = 0;
  playerGames = 0;
  enemyGames = 0;
  playerSets = 0;
  enemySets = 0;
  serveCount = 0;
  rallyCount = 0;
  faultTotal = 0;
  playerAces = 0;
  enemyAces = 0;
  playerDoubleFaults = 0;
  enemyDoubleFaults = 0;
  playerWinners = 0;
  enemyWinners = 0;
  playerErrors = 0;
  enemyErrors = 0;
  playerNetPoints = 0;
  enemyNetPoints = 0;
  playerBreakPoints = 0;
  enemyBreakPoints = 0;
  playerTiebreakPoints = 0;
  enemyTiebreakPoints = 0;
  tournamentMode = true;
  enemyServing = false;
  playerServing = true;
  tieBreak = false;
  firstServe = true;
  rallyTimer = 0;
  autoSwing = !manualSwing;
  autoMove = moveSetting == 1;
  changeCount = 0;
  int[] maxPower = this.powerMax;
  // Slot 0 uses the same power formula as practice, and slot 1 uses the enemy's stats. Both start
  // at full power.
  int playerMax = maxPower[0] = (forehandStats[0] + footworkStats[0] + backhandStats[0] + staminaStats[0] * 3) / 420 + 20;
  int enemyMax = maxPower[1] = (forehandStats[1] + footworkStats[1] + backhandStats[1] + staminaStats[1] * 3) / 420 + 20;
  powerNow[0] = playerMax;
  powerNow[1] = enemyMax;
  // 100000 is full stamina for both players and for the match.
  staminaPoints[0] = 100000;
  staminaPoints[1] = 100000;
  matchStamina = 100000;
  overlayShown = false;
  saveGame();
  loadEnemySprite(stageIndex);
 }

 private int buttonScale(int button) {
  // Only the default portrait layout with touch buttons shrinks buttons. A one-line label up to 24
  // wide always keeps full size. Otherwise buttons 7 to 10 drop to 75 percent.
  if (isPortrait && !buttonLayoutLarge && !buttonLayoutMedium && (optionFlags & 0x400) == 0 && isAvailable()) {
   int labelIndex = indexOfPlayerId(button);
   if (labelIndex >= 0 && labelBuffers[labelIndex].indexOf("\n") < 0 && measureWidth(new String(labelBuffers[labelIndex])) <= 24) {
    return 100;
   }
   if (button != 5 && button != 6) {
    switch (button) {
     case 7:
     case 8:
     case 9:
     case 10:
      return 75;
     default:
      break;
    }
   }
  }
  return 100;
 }

 // Advances the ball one step and handles its bounce on the court.
 private void moveBall() {
  int velZ = ballVelZ;
  int extraDrop = ballExtraDrop;
  int fallTotal = velZ + extraDrop;
  int startHeight = ballHeight;
  int velX = ballVelX;
  int posX = ballPosX = ballPosX + velX;
  int velY = ballVelY;
  int posY = ballPosY - velY;
  ballPosY = posY;
  int height = startHeight - velZ;
  ballHeight = height;
  int row = posY / 100;
  boolean toEnemySide = this.ballToEnemySide;
  // Rows past the far end (below 102, or below 110 while higher than 3000) or past the near end
  // (above 160) count as out of reach for the side the ball is heading to.
  boolean outOfReach = toEnemySide && (row < 102 || row < 110 && height > 3000) || !toEnemySide && row > 160;
  // Drag and extra drop apply to shot types 0 and 1 once out of reach, and to every shot once
  // ballTimer passes 14.
  if (outOfReach && (shotType == 0 || shotType == 1) || ballTimer > 14) {
   ballVelX = velX - ballDragX;
   ballHeight = height - extraDrop;
   // Extra drop grows by 25 per step only before the first bounce and only once it is already
   // positive.
   if (bounceCount == 0 && extraDrop > 0) {
    extraDrop += 25;
    ballExtraDrop = extraDrop;
   }
  }
  int accelZ = ballAccelZ;
  int nextVelZ = velZ + accelZ;
  ballVelZ = nextVelZ;
  int bounces = bounceCount;
  // After a bounce, shot type 0 gets extra lift while still rising faster than 100. Example:
  // accelZ 12 and velY -500 add 6 + 20 = 26.
  if (bounces >= 1 && this.shotType == 0 && nextVelZ >= -100) {
   ballVelZ = nextVelZ + (accelZ / 2 + (velY > 0 ? velY : -velY) / 25);
  }
  if (ballHeight <= 0) {
   ballSpin = ballNextSpin;
   int newBounces = bounces + 1;
   bounceCount = newBounces;
   // The second bounce ends the point only if no other result has already ended it. pointToEnemy
   // records which side the ball was heading to.
   if (newBounces >= 2 && pointEnded == 0) {
    pointResult = 3;
    if (rallyType == 1) {
     pointResult = 7;
    }
    pointEnded = 1;
    pointToEnemy = toEnemySide;
   }
   ballExtraDrop = 0;
   // The rebound always starts rising at ballBounceSpeed + 50, and gravity never drops below 12
   // after a bounce.
   ballVelZ = -ballBounceSpeed - 50;
   ballDragX /= 2;
   ballAccelZ = accelZ <= 12 ? 12 : accelZ;
   int landVelX = ballVelX;
   // The ball went overshoot units below the ground during this step, so it is moved back along
   // its path by that share of the step. Example: height 300 and a fall of 500 give overshoot 200,
   // so X backs off 2/5 of the velocity. X uses the velocity after any drag was applied.
   int overshoot = fallTotal - startHeight;
   ballPosX = posX - landVelX * overshoot / fallTotal;
   ballPosY = posY + overshoot * velY / fallTotal;
   ballHeight = 0;
   int sideSpin = ballSideSpin;
   // The bounce keeps 3/5 of the speed. Side spin is added to X and scales Y down by |spin|/1000.
   // Example: velX 1000, velY 1000 and spin 200 give 800 and 480.
   ballVelX = landVelX * 3 / 5 + sideSpin;
   ballVelY = velY * 3 / 5 * (1000 - (sideSpin <= 0 ? -sideSpin : sideSpin)) / 1000;
   // The touch state is updated on the first landing only.
   if (newBounces == 1) {
    updateTouchState();
   }
  }
  handleBallBounce();
 }

 private void drawFramedConfirmBox(String message, int y, int width, boolean yesSelected) {
  int left = (240 - width) / 2;
  int textHeight = (countChar(wrapText(message, width), '\n') + 1) * 14;
  drawFramedBox(left - 8, y - 4, width + 16, textHeight + 24);
  drawCenteredLabel(message, y, Color.rgb(0, 0, 0), width);
  int buttonY = y + 4 + textHeight;
  drawButtonLabel("YES", 80, buttonY, Color.rgb(0, 0, 0), yesSelected ? Color.rgb(192, 208, 255) : Color.rgb(255, 255, 255));
  // NO sits at x 132 here, not 134 as in the plain box.
  drawButtonLabel(" NO ", 132, buttonY, Color.rgb(0, 0, 0), yesSelected ? Color.rgb(255, 255, 255) : Color.rgb(192, 208, 255));
  resetGame();
  drawChoiceCell(80, buttonY, 0);
  drawChoiceCell(132, buttonY, 1);
 }

 private void drawAbilityHelp() {
  drawMessageBox("\u80fd\u529b\u30a2\u30c3\u30d7\u30d8\u30eb\u30d7", 30, 50, 180, 140, 0);
  drawCenteredColoredText("\u4ee5\u4e0b\u306e\u30ad\u30fc\u304c\u4f7f\u7528\u3067\u304d\u307e\u3059\u3002\n\n\u3000#   \u5168\u7d4c\u9a13\u5024\u3092\u632f\u5206\u3051\n\u3000*   \u80fd\u529b\u3092\u521d\u671f\u5024\u306b\u5909\u66f4\n\u30001,3 \u80fd\u529b\u309210\u305a\u3064\u5909\u66f4\n\u30004,6 \u80fd\u529b\u3092100\u305a\u3064\u5909\u66f4\n",
    82, Color.rgb(0, 0, 0));
 }

 private void drawCenteredColoredText(String text, int y, int color) {
  drawColoredText(text, (240 - measureLines(text)) / 2, y, color);
 }

 private int sumSkillPoints() {
  return skillSmash + skillLob + skillDrop + skillVolley + skillSlice + skillTopspin + skillFlat + skillKick + skillTwist + skillApproach + skillReturn;
 }

 private String serveName(int serve) {
  String name;
  switch (serve) {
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
   // An unknown serve yields " Serve" with a leading space.
   default:
    name = "";
    break;
  }
  return name + " Serve";
 }

 // Replaces every occurrence of target in text with replacement.
 private String replaceText(String text, String target, String replacement) {
  int indexOf = text.indexOf(target);
  if (indexOf == -1) {
   return text;
  }
  StringBuffer result = new StringBuffer();
  result.append(text.substring(0, indexOf) + replacement);
  // Only the text after the first match is searched again, one call per match. When the match ends
  // the text, the recursion stops.
  if (target.length() + indexOf < text.length()) {
   result.append(replaceText(text.substring(indexOf + target.length(), text.length()), target, replacement));
  }
  return result.toString();
 }
}
