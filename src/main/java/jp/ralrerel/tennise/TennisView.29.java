package jp.ralrerel.tennise;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataOutputStream;

class TennisView extends SurfaceView implements SurfaceHolder.Callback,
    Runnable {
  public static GameCanvas graphics;
  private int scoreBoardX;
  private boolean soundReady;
  private byte seVolume;
  private int aimX2Ofs;
  private boolean ballVisible;
  private boolean rallyActive;
  private int aimY2Ofs;
  private boolean hasNumericKeypad;
  public int currentSlot;
  private boolean bgmEnabled;
  private int ballSpeedX;
  private float screenWidth;
  private boolean dialogBusy;
  private int expiryHours;
  private int ballSpeedY;
  private float screenHeight;
  private int focusIndex;
  private int selectedItem;
  private int ballHeight;
  private int serveCount;
  private boolean pendingActive;
  private int blinkCounter;
  private int bounceCount;
  private boolean isLandscape;
  private boolean pendingRedraw;
  private boolean expirySet;
  private boolean needsRedraw;
  private boolean matchOver;
  private boolean useAltLayout;
  private boolean setOver;
  private boolean useNumpadLayout;
  private int playerX;
  private byte soundLevel;
  private boolean useWideLayout;
  private boolean resumePending;
  private int playerY;
  private boolean softKeysDisabled;
  private int opponentX;
  private int opponentY;
  private boolean showSoftKeys;
  private int ballX;
  private int ballY;
  private boolean dirty3;
  private int ballZ;
  private int gamePoints;
  private int inputMode;
  private int resumeState;
  private boolean returning;
  private int courtType;
  private int rallyCount;
  private boolean resumeEnabled;
  private int serveSide;
  private int aimX2;
  private int aimY2;
  private int playerScore;
  private int aimZ2;
  private int aimBias;
  private int opponentScore;
  private int cooldown;
  private int gameCount;
  private int opponentGameCount;
  private int setCount;
  private boolean tieBreak;
  private int difficulty;
  private boolean deuce;
  private int nextMode;
  private boolean playerServing;
  private boolean advantage;
  private boolean dialogDefault;
  private boolean swingActive;
  private boolean faultPending;
  private int swingTimer;
  private int currentKey;
  private boolean hitReady;
  private int hitPower;
  private int shotType;
  private int shotAngle;
  private boolean lobShot;
  private boolean dropShot;
  private int aiTimer;
  private int aiTarget;
  private int repeatCount;
  private boolean smashShot;
  private int keyBits;
  private boolean netApproach;
  private int uploadResult;
  private boolean paused;
  private int pauseTimer;
  private int dialogType;
  private boolean replayMode;
  private boolean noticePending;
  private int replayFrame;
  private int demoTimer;
  private String inputText;
  private int menuCursor;
  Audio bgmPlayer;
  private boolean scoreChanged;
  private int menuTop;
  Audio sePlayer;
  private boolean courtChange;
  private long lastInputMillis;
  private boolean blinkPhase;
  private boolean changeEnds;
  public int configOrient;
  FrameBitmap keySprite;
  private boolean winnerShown;
  private GameCanvas graphics2;
  public int prevOrient;
  private boolean uploadMode;
  private boolean aceShot;
  private boolean netHit;
  public int configStatus;
  private boolean outCall;
  private TennisE activity;
  public int configMode;
  private boolean ballBounced;
  FrameBitmap bitmapCache;
  private boolean ballReturned;
  private int scoreToSend;
  private boolean letCall;
  private int messageTimer;
  FrameBitmap fontLoader;
  public int configLevel;
  private boolean doubleFault;
  private int cameraX;
  private int configSetting;
  private int cameraY;
  private int configOption;
  private int effectTimer;
  private int effectX;
  private int effectY;
  FrameBitmap titleSprite;
  private int effectType;
  private boolean effectVisible;
  private int state = -10341;
  private int bestScores3[] = new int[10];
  private int[] scoreData;
  private boolean[] hitFlags;
  private boolean[] missFlags;
  private int[] playerStats;
  private int[] opponentStats;
  private int[] setScores;
  private int[] opponentSetScores;
  private int[] menuItems;
  private int[] itemCounts;
  private int[] courtColors;
  private boolean[] timerRunning;
  private boolean[] pauseFlags;
  private int[] timerStart;
  private int[] timerValue;
  private boolean[] keyPressed;
  private boolean[] keyReleased;
  private long keyTime[];
  private int[] recordKeys;
  private int[] recordValues;
  private boolean[] activeCells;
  private boolean[] checkedFlags;
  private int configSlots[];
  private long expiryTimes[];

  // Hit test for a touch pad: near the pad centre the nearest of the
  // eight directions is chosen.
  private int hitTestPad(int x, int y, int index) {
    // A cell that is not active takes no touches at all, so -1 comes back before any hit test
    // runs.
    if (!activeCells[index]) {
      return -1;
    }
    int id = hitTest(x, y, index);
    if (dirty3 && canAdvance()) {
      boolean padKey = id == 0 || id == 1 || id == 2 || id == 3
          || id == 31 || id == 32 || id == 33 || id == 34;
      // Pad ids (0 to 3 and 31 to 34) are returned as they are until the cell is marked checked;
      // after that, the nearest-direction search below decides.
      if (padKey && !checkedFlags[index]) {
        return id;
      }
      if (pendingActive && focusIndex == index) {
        int centerX = aimX2 + aimZ2 / 2 - aimX2Ofs;
        int centerY = aimY2 + aimBias / 2 - aimY2Ofs;
        int dx = centerX - x;
        // The touch must fall inside a 201 by 201 square around the pad centre; anything farther
        // off ends the pad session at the reset below.
        if ((dx <= 0 ? -dx : dx) <= 100) {
          int dy = centerY - y;
          if ((dy <= 0 ? -dy : dy) <= 100) {
            // Straight targets sit 40 px from the centre and diagonal ones 28 px on each axis
            // (about 39.6 px), so all eight lie on nearly the same circle.
            int[][] points = {
              { centerX, centerY - 40, 0 },
              { centerX, centerY + 40, 1 },
              { centerX - 40, centerY, 2 },
              { centerX + 40, centerY, 3 },
              { centerX - 28, centerY - 28, 31 },
              { centerX + 28, centerY - 28, 32 },
              { centerX - 28, centerY + 28, 33 },
              { centerX + 28, centerY + 28, 34 }
            };
            // Start value 2^30-1. Inside the square a squared distance is at most 2 * 140 * 140 =
            // 39200, so the first point always replaces it.
            int best = 1073741823;
            for (int n = 0; n < 8; n++) {
              int[] point = points[n];
              int px = point[0];
              int py = point[1];
              int distance = (x - px) * (x - px) + (y - py) * (y - py);
              // A strict comparison means that on a tie the earlier entry in the table wins.
              if (best > distance) {
                id = point[2];
                best = distance;
              }
            }
            return id;
          }
        }
        // A touch outside the square clears the pad session, and the plain hit-test id is
        // returned.
        pendingActive = false;
      }
    }
    return id;
  }

  private int getFrameSize(int index) {
    switch (index) {
    case 8:
    case 7:
      return 20;
    case 6:
      return 16;
    case 5:
      return 10;
    case 3:
      return 12;
    case 1:
    case 2:
      return 8;
    case 4:
      return 6;
    default:
      // Unknown indices give a size of 0.
      return 0;
    }
  }

  private void saveConfig() {
    try {
      DataOutputStream stream = SaveStore.openWrite("config", 0);
      // Both branches give prevOrient, so a pending orientation is the one stored.
      stream.writeInt(prevOrient == configOrient ? configOrient : prevOrient);
      stream.writeInt(configStatus);
      stream.writeInt(configMode);
      stream.writeInt(configLevel);
      stream.writeInt(configSetting);
      stream.writeInt(configOption);
      // The write order below is the record layout: six ints, three key/value pairs, a name, 15
      // expiry times and 50 slots. The arrays must be at least that long.
      for (int i = 0; i < 3; i++) {
        stream.writeInt(recordKeys[i]);
        stream.writeInt(recordValues[i]);
      }
      stream.writeUTF(getSavedName());
      for (int i = 0; i < 15; i++) {
        stream.writeLong(expiryTimes[i]);
      }
      for (int i = 0; i < 50; i++) {
        stream.writeInt(configSlots[i]);
      }
      stream.close();
      // Commit runs only after every field is written; any exception skips it and is swallowed.
      SaveStore.commit();
    } catch (Exception e) {
    }
  }

  private void startTimer(int index) {
    timerRunning[index] = true;
    timerValue[index] = timerStart[index];
  }

  public void onKeyDown(int keyCode) {
    int index = keyIndex(keyCode);
    // Any key press, mapped or not, clears the last-input time.
    lastInputMillis = 0L;
    if (index == -1) {
      return;
    }
    // One bit per key index, so indices must stay below 32.
    keyBits |= 1 << index;
    keyPressed[index] = true;
  }

  public void onKeyUp(int keyCode) {
    int index = keyIndex(keyCode);
    if (index == -1) {
      return;
    }
    keyBits &= ~(1 << index);
    keyReleased[index] = true;
  }

  public void onKeyTap(int keyCode) {
    onKeyDown(keyCode);
    // After a tap the key counts as held for 100 ms.
    holdKey(keyCode);
  }

  public void setExpiry() {
    expirySet = true;
    if (state != -4) {
      // The long literal makes the product long, so a large hour count cannot overflow int.
      expiryTimes[currentSlot] = System.currentTimeMillis() + expiryHours * 3600000L;
    } else {
      // In state -4 a negative duration is stored instead of a clock time, e.g. 2 hours gives
      // -7200000.
      expiryTimes[currentSlot] = expiryHours * -3600000L;
    }
    // Only slot 0 sets status bit 0x10 and tells the activity.
    if (currentSlot == 0) {
      configStatus |= 0x10;
      activity.applyExpiry(true);
    }
    saveConfig();
  }

  public void holdKey(int keyCode) {
    int index = keyIndex(keyCode);
    if (index == -1) {
      return;
    }
    keyTime[index] = System.currentTimeMillis() + 100L;
  }

  public void setActivity(TennisE activity) {
    this.activity = activity;
  }

  public void onOrientationChanged(int orient, int width, int height) {
    Log.i("MyTrace", "orient = " + orient + " width = " + width + " height = " + height);
    // Orientation 1 is the only non-landscape value.
    isLandscape = orient != 1;
    // Layouts are chosen in order, keypad (0x200), then wide (0x100), then alt (0x80), so at most
    // one is on.
    useNumpadLayout = isLandscape && (configStatus & 0x200) != 0;
    useWideLayout = !useNumpadLayout && isLandscape && (configStatus & 0x100) != 0;
    useAltLayout = isLandscape && !useWideLayout && (configStatus & 0x80) != 0;
    // Soft keys never show with the keypad layout. They always show in portrait or wide layout,
    // and in other landscape layouts only when not disabled and bit 0x400 is clear.
    showSoftKeys = !useNumpadLayout && (orient == 1 || useWideLayout
        || isLandscape && !useWideLayout && !softKeysDisabled && (configStatus & 0x400) == 0);
    screenWidth = width;
    screenHeight = height;
  }

  public void draw() {
    graphics2.beginDraw();
    graphics2.setFontSize(12);
    switch (state) {
    case -2: {
      boolean wasReturning = returning;
      fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
      if (wasReturning) {
        drawCenteredText("Return...", 110, Color.rgb(255, 255, 255));
        // The frame is ended before the restore or load so the message stays on screen while it
        // runs.
        graphics2.endDraw();
        restoreGame();
      } else {
        loadResources();
        graphics2.endDraw();
      }
      blinkCounter = 0;
      graphics2.beginDraw();
      // A restored or returning game goes on to mode 5 from the title.
      if (resumeState != 0 || returning) {
        nextMode = 5;
      }
      state = 0;
      drawTitle();
      break;
    }
    case 0:
      drawTitle();
      break;
    case 8:
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "");
      drawSoftKeys();
      prepareOnline();
      // The upload runs inside this draw call, then falls through so the result shows on the same
      // frame.
      uploadResult = uploadScore(bestScores3[0], scoreToSend, inputText) ? 1 : -1;
      state = 10;
      // fall through
    case 10:
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "");
      drawSoftKeys();
      // 0 means the upload was skipped (empty comment) and still shows as failed.
      if (uploadResult == -1 || uploadResult == 0) {
        showMessage("Upload Failed", 100);
      } else if (uploadResult == 1) {
        showMessage("Upload Complete", 100);
      }
      break;
    case 12:
      drawListScreen();
      break;
    case 14:
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "GO\nBACK");
      drawSoftKeys();
      if (dialogType == 0) {
        showConfirmDialog(uploadMode ? "Proceed with data upload?" : "Proceed with data check?",
            100, dialogDefault);
      } else if (dialogType == 1) {
        showInputDialog("\u4e0a\u4f4d\u306a\u306e\u3067\u30b3\u30e1\u30f3\u30c8\u6b8b\u305b\u307e\u3059\u3002\u30b3\u30e1\u30f3\u30c8\u6b8b\u3057\u307e\u3059\u304b\uff1f\n(20\u6587\u5b57\u4ee5\u5185 \u7d75\u6587\u5b57\u4e0d\u53ef)",
            90, 220, dialogDefault);
      }
      break;
    case 6:
      prepareOnline();
      beginCommunication();
      // Moving to state 7 at once makes communication begin only once.
      state = 7;
      // fall through
    case 5:
    case 7:
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "GO\nBACK");
      drawSoftKeys();
      drawSubScreen();
      break;
    default:
      drawGameScreen();
      break;
    }
    graphics2.endDraw();
  }

  public void drawTouch() {
    graphics2.beginDraw();
    graphics2.setFontSize(12);
    switch (state) {
    case -2:
      fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
      drawCenteredText("Loading...", 110, Color.rgb(255, 255, 255));
      blinkCounter = 0;
      // Ending the frame here puts "Loading..." on screen before the load.
      graphics2.endDraw();
      graphics2.beginDraw();
      loadResourcesTouch();
      state = 0;
      // fall through
    case 0:
      setSoftKeyLabel(1, "WEB\nSITE");
      setSoftKeyLabel(2, "QUIT");
      drawSoftKeys();
      drawTitleTouch();
      break;
    case 8:
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "");
      drawSoftKeys();
      prepareOnlineTouch();
      uploadResult = uploadScoreTouch(scoreData[0], scoreToSend, inputText, 0) ? 1 : -1;
      state = 10;
      // fall through
    case 10:
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "");
      drawSoftKeys();
      if (uploadResult == -1 || uploadResult == 0) {
        showMessageTouch("Upload Failed", 80);
      } else if (uploadResult == 1) {
        showMessageTouch("Upload Complete", 80);
      }
      break;
    case 12:
      setSoftKeyLabel(1, selectedItem == 18 ? "ACCESS" : "");
      setSoftKeyLabel(2, "GO\nBACK");
      drawSoftKeys();
      drawListScreenTouch();
      break;
    case 14:
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "GO\nBACK");
      drawSoftKeys();
      if (dialogType == 0) {
        showConfirmDialogTouch(uploadMode ? "Proceed with data upload?" : "Proceed with data check?",
            80, dialogDefault);
      } else if (dialogType == 1) {
        showInputDialogTouch("\u4e0a\u4f4d\u306a\u306e\u3067\u30b3\u30e1\u30f3\u30c8\u6b8b\u305b\u307e\u3059\u3002\u30b3\u30e1\u30f3\u30c8\u6b8b\u3057\u307e\u3059\u304b\uff1f\n(20\u6587\u5b57\u4ee5\u5185 \u7d75\u6587\u5b57\u4e0d\u53ef)",
            68, 220, dialogDefault);
      } else if (dialogType == 2 || dialogType == 3) {
        showInputDialogTouch("This will delete saved data. Proceed?", 80, 200, dialogDefault);
      }
      break;
    case 5:
      drawSubScreenTouch();
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "GO\nBACK");
      drawSoftKeys();
      break;
    case 6:
      prepareOnlineTouch();
      beginCommunicationTouch();
      state = 7;
      // fall through
    case 7:
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "GO\nBACK");
      drawSoftKeys();
      drawSubScreenTouch();
      break;
    default:
      drawGameScreenTouch();
      break;
    }
    graphics2.endDraw();
  }

  public void suspend() {
    if (pauseFlags[0]) {
      graphics.setMode(3);
      // In state -4 the key bits and the resume flag are left untouched.
      if (state == -4) {
        return;
      }
      resetTimers();
    }
    keyBits = 0;
    resumePending = state != -4 && resumeEnabled;
  }

  public void stopSounds() {
    if (bgmPlayer != null) {
      bgmPlayer.stop();
    }
    if (sePlayer != null) {
      sePlayer.stop();
    }
  }

  public void playBgm() {
    if (soundLevel > 0) {
      bgmPlayer.play();
    }
  }

  public void resumeBgm() {
    if (bgmEnabled) {
      bgmPlayer.play();
    }
  }

  public void setSeEnabled(boolean enabled) {
    // Unlike stopSounds there is no null check, so sePlayer must be set before this runs.
    if (soundLevel > 0 && enabled) {
      sePlayer.play();
    } else {
      sePlayer.stop();
    }
  }

  public void applySeVolume(boolean enabled) {
    byte volume = seVolume;
    if (volume > 0 && enabled) {
      sePlayer.setVolume(volume);
      sePlayer.play();
    } else {
      sePlayer.setVolume(0);
    }
  }

  public void onEvent(int type, int value) {
    // In touch mode every event goes to the touch handler.
    if (inputMode == 1) {
      onEventTouch(type, value);
      return;
    }
    needsRedraw = false;
    switch (type) {
    // Types: 0 key, 1 notice close, 2 timer tick, 3 forced redraw. Other types do nothing.
    case 0:
      needsRedraw = true;
      repeatCount = 0;
      currentKey = value;
      handleKey(value);
      break;
    case 1:
      if (noticePending) {
        noticePending = false;
        showNotice("", 0);
      }
      break;
    case 2:
      processTimer(value);
      break;
    case 3:
      needsRedraw = true;
      break;
    }
    if (needsRedraw) {
      draw();
      pendingRedraw = false;
    }
  }

  public void onEventTouch(int type, int value) {
    needsRedraw = false;
    switch (type) {
    case 0:
      needsRedraw = true;
      repeatCount = 0;
      currentKey = value;
      handleKeyTouch(value);
      break;
    case 1:
      if (noticePending) {
        noticePending = false;
        showNotice("", 0);
      }
      break;
    case 2:
      processTimerTouch(value);
      break;
    case 3:
      needsRedraw = true;
      break;
    }
    if (needsRedraw) {
      drawTouch();
      pendingRedraw = false;
    }
  }

  public void onTextInput(int type, String text) {
    if (type == 2 || type == 1) {
      inputText = text;
      // An empty comment skips the upload and goes straight to the result screen.
      if (!"".equals(text)) {
        state = 8;
      } else {
        state = 10;
        uploadResult = 0;
      }
      draw();
    }
  }

  // Waits in steps of 500 ms and gives up after about 24 hours.
  public void waitForExit() {
    int count = 0;
    while (TennisE.isWaiting) {
      if (count++ >= 172800) {
        onWaitTimeout();
        break;
      }
      try {
        // An interrupt is ignored and the wait goes on.
        Thread.sleep(500L);
      } catch (Exception e) {
      }
    }
  }

  public void processTimer(int event) {
    if (event != 0) {
      processTimerEvent(event);
      return;
    }
    int current = state;
    if (current == 232) {
      // Only keys 2 to 5 repeat.
      if (currentKey != 2 && currentKey != 3 && currentKey != 4 && currentKey != 5) {
        return;
      }
      int held = getHeldKeys();
      int key = currentKey;
      if ((held & 1 << key) == 0) {
        repeatCount = 0;
        return;
      }
      repeatCount++;
      // A held key fires again on the third tick and then on every tick from the fifth on; a
      // release resets the count.
      if (repeatCount != 3 && repeatCount < 5) {
        return;
      }
      handleKey(key);
    } else {
      // The blink phase flips every fifth tick, and a redraw is asked for only in states 5 and 7.
      if (blinkCounter++ % 5 != 0) {
        return;
      }
      blinkPhase ^= true;
      if (current != 5 && current != 7) {
        return;
      }
    }
    needsRedraw = true;
  }

  public void processTimerTouch(int event) {
    if (event != 0) {
      processTimerEventTouch(event);
      return;
    }
    // The cooldown counts down one per tick and stops at 0.
    if (cooldown > 0) {
      cooldown--;
    }
    if (isKeyRepeatState()) {
      if (currentKey != 2 && currentKey != 3 && currentKey != 4 && currentKey != 5) {
        return;
      }
      int held = getHeldKeys();
      int key = currentKey;
      if ((held & 1 << key) == 0) {
        repeatCount = 0;
        return;
      }
      repeatCount++;
      if (repeatCount != 3 && repeatCount < 5) {
        return;
      }
      handleKeyTouch(key);
    } else {
      if (blinkCounter++ % 5 != 0) {
        return;
      }
      blinkPhase ^= true;
      if (state != 5 && state != 7) {
        return;
      }
    }
    needsRedraw = true;
  }

  public int detectOrientation() {
    loadConfig();
    Configuration configuration = getResources().getConfiguration();
    // Read before the checks below assign an orientation.
    boolean firstRun = configOrient == 0;
    if (configOrient == 0 && TennisE.isEmulator && !TennisE.isDebug) {
      Log.i("MyTrace", "Orient: ORIENT_YOKO (Emulator)");
      configOrient = 1;
    }
    if (configuration.keyboard == Configuration.KEYBOARD_QWERTY && !TennisE.isDebug
        || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_START)) {
      if (configOrient == 0) {
        Log.i("MyTrace", "Orient: ORIENT_YOKO (Key)");
        configOrient = 1;
      }
    } else if (configuration.keyboard == Configuration.KEYBOARD_12KEY) {
      hasNumericKeypad = true;
      if (configOrient == 0) {
        configOrient = 1;
        if (configuration.navigation == Configuration.NAVIGATION_DPAD) {
          configStatus |= 0x200;
          configOrient = 2;
        }
        Log.i("MyTrace", "Orient: ANDROID_SCREEN_MUKI (10-Key)");
      }
    } else if (configOrient == 0) {
      configOrient = 1;
      Log.i("MyTrace", "Orient: ANDROID_SCREEN_MUKI (Default)");
    }
    // The numeric-keypad layout bit is kept only on a device with a 12-key keyboard.
    if ((configStatus & 0x200) != 0 && !hasNumericKeypad) {
      configStatus &= ~0x200;
    }
    // Wide layout (0x100) overrides the keypad layout (0x200).
    if ((configStatus & 0x100) != 0) {
      configStatus &= ~0x200;
    }
    applyConfig();
    if (firstRun) {
      initConfig();
    }
    // Packs status bits 5 to 11 and the orientation from bit 16 up, OR'd into the old value, so
    // bits only build up. E.g. status 0x210 with orient 2 adds 0x20200; bit 0x10 is masked out.
    configSlots[0] = configSlots[0] | (configStatus & 0xfe0) | configOrient << 16;
    Log.i("MyTrace", "andConfigSts = " + configStatus + " andConfigOrient = " + configOrient
        + " conteConfigOrient[0] = " + configSlots[0]);
    updateLayout();
    return configOrient;
  }

  public boolean isIdle() {
    // State -4 counts as idle even while a dialog is busy.
    if (state == -4) {
      return true;
    }
    if (dialogBusy) {
      return false;
    }
    return state == -10399 || state == 0;
  }

  public void resetTimers() {
    if (inputMode == 1) {
      resetTimersTouch();
      return;
    }
    startTimer(0);
    startTimer(1);
  }

  public void resetTimersTouch() {
    // The touch version also resets touch state, clears the cooldown and restarts the effect
    // player.
    resetTouch(0);
    resetTouch(1);
    startTimer(0);
    startTimer(1);
    cooldown = 0;
    if (sePlayer != null) {
      sePlayer.play();
    }
  }

  public boolean isEmulatorPortrait() {
    return TennisE.isEmulator && !isLandscape;
  }
}
