package jp.ralrerel.tennise;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private boolean autoPlay;
    private int cellX;
    private boolean resultShown;
    private int cellY;
    private boolean optionActive;
    private int ballStartX;
    private int activeKind;
    private int angle2;
    private int aiPower;
    private boolean paused2;
    private int ballStartY;
    private int roundsWon;
    private boolean pointBonusEnabled;
    private int opponentIndex;
    private int ballTimeSteps;
    private int cursorColumn;
    private int cellCols;
    private int ballTimer;
    private int currentRound;
    private int openingCount;
    private boolean isPortrait;
    private boolean inputLocked;
    private boolean demoMode;
    private int hitStreak;
    private boolean hasExtraMenu;
    private boolean ballInPlay;
    private int bonusBase;
    private boolean isDone;
    private int ballY;
    private long lastFrameTime;
    private int ballRange;
    private int lobsCount;
    private int selectorTopBonus;
    private int ballTimer2;
    private int chapter;
    private int prizePool;
    private boolean bonusEnabled;
    private int bonusLevel;
    private int randomSeed;
    private int bounceCount;
    private boolean leftHitPending;
    private int baseDelay;
    private int rank;
    private int actionId;
    private boolean rightHitPending;
    private long saveTimestamp;
    private int labelIndex;
    private int bestRank;
    private int optionCursor;
    private boolean topHitPending;
    private byte pressState;
    private int winCount;
    private int keySettingRow;
    private long leftLastTime;
    private int lastHitter;
    private byte moveState;
    private int lossCount;
    private boolean dirty3;
    private long rightLastTime;
    private int rallyStep;
    private long topLastTime;
    private int targetIndex;
    private long lastHitTime;
    private boolean usesOptionFlags;
    private int prizeAmount;
    private boolean mirrorRight;
    private int frames;
    private int prizeCode;
    private boolean isMirrored;
    private int activePlayer;
    private int cursorIndex;
    private int totalWins;
    private int maxStreak;
    private int lastRound;
    private int trainingTotal;
    private int pointChainTotal;
    private int experience;
    private int bestChain;
    private int optionMusic;
    private int leftStat;
    private int optionVolume;
    private int optionKeyMap;
    private int optionAutoSave;
    private int optionDifficulty;
    private int bonusRate;
    private boolean isCourtLeft;
    private int bonusCount;
    private int bounceIndex;
    private int opponentLevel;
    private boolean ballActive;
    private int optionReading;
    private int opponentStars;
    private boolean playerServesFirst;
    private int ballLevel;
    FrameBitmap cursor;
    private int playTime;
    private int hintX;
    FrameBitmap board;
    private boolean optionScrollDown;
    private int hintLabelIdx;
    private int courtBounces;
    private int aiDelay;
    private boolean isNext;
    private boolean hintVisible;
    private int cellRow;
    private int cellCol;
    private boolean continueAllowed;
    private boolean isImageLoaded;
    private int lastTouchX;
    private boolean canAdvanceFlag;
    private int lastTouchY;
    private boolean hintShown;
    private boolean isBackKeyPressed;
    private boolean hasPoint;
    Audio audio;
    private boolean isMusicOn;
    private boolean isQuit;
    private int slotCount;
    private GameCanvas canvas;
    private int hitCount3;
    FrameBitmap head;
    private boolean checksPending;
    public int optionFlags;
    private int ballVelX;
    private boolean isWaiting;
    private boolean rallyEnded;
    private int rallyCount;
    private int aiScore;
    private boolean touchInside;
    private int bankedMoney;
    private int touchSpeed;
    FrameBitmap ballImage;
    private boolean tapHandled;
    private int prizeMoney;
    private int theme;
    private int emulatorWidth;
    private int matchesPlayed;
    private int gameTimer;
    private int keyPressed;
    private boolean audioMuted;
    private int ballFrame;
    FrameBitmap keySprite;
    private boolean flashing;
    private int state = -10341;
    private int[] leftStats;
    private int[] comboTotal;
    private int[] buttonHeights;
    private int[] bestScores;
    private int[] ballCounts;
    private int[] courtYs;
    private int[] courtSpans;
    private int[] farPlayerXs;
    private int[] farPlayerYs;
    private int[] courtRect;
    final int[] order;
    private boolean[] unlocked;
    private int[] keyBindings;
    private boolean[] activeCells;
    private boolean[] checkedFlags;
    private boolean[] hitDone;
    private boolean[] hitFlags;
    private int[] buttonActions;
    private int[] posX;
    private int[] posY;
    private int[] playerFaults;
    private int[] bottomYs;
    private int[] rallyData;
    private int[] drawY;
    private int[] drawWidth;
    private int[] drawHeight;
    private int[] slotX;
    private int[] slotY;
    private int[] slotPx;
    private int[] heightTable;
    private int[] drawSlot;
    private boolean[] drawMirrored;
    private StringBuffer[] labelBuffers;

    private void showEliminationRules() {

        drawTextAt("ELIMINATION", 5, 5, 230, 230);
        drawCenteredLabel("Win prizes by eliminating a series of opponents! Lose a round and it's game over.\n\nTHE RULES\nWin 2 games to advance. Tiebreakers occur at 1-1.\n\nBASIC CONTROLS\nUse the directional buttons to move and the MAIN button to swing. For more, see HELP.", 35, Color.rgb(0, 0, 0), 210);
    }

    private void resetState() {
        clearBall();
    }

    /**
     * 横方向の入力をフィルタする。
     * - 直前の中央付近の入力から1.2秒以内なら値をそのまま返す
     * - 画面端付近を短い間隔で続けて押した場合は画面外の入力として扱う
     */
    private int filterHorizontal(int horizontal) {
        if (canAdvance()) return horizontal;
        // Landscape input is filtered only here; in portrait the vertical filter does the work
        // instead.
        if (isPortrait || TennisE.skipEdgeFilter) return horizontal;

        long now = System.currentTimeMillis();
        // For 1.2 s after a press in the central band (24..215), edge presses pass through
        // unchanged.
        if (now - lastHitTime < 1200) return horizontal;

        // Taken before either flag is updated, so a pending press on one side also affects the
        // other side's check.
        boolean wasHit = leftHitPending || rightHitPending;
        // A press in 0..19 within 600 ms of a press that landed off-screen becomes -8, so it stays
        // off-screen. The flag is set only for -128..-1.
        if (now - leftLastTime < 600) {
            if (wasHit && 0 <= horizontal && horizontal < 20) horizontal = -8;
            leftHitPending = -128 <= horizontal && horizontal < 0;
        } else {
            leftHitPending = false;
        }
        leftLastTime = now;

        // Mirror of the left rule: 220..239 becomes 248, and the flag is set only for 240..287.
        if (now - rightLastTime < 600) {
            if (wasHit && 220 <= horizontal && horizontal < 240) horizontal = 248;
            rightHitPending = 240 <= horizontal && horizontal < 288;
        } else {
            rightHitPending = false;
        }
        rightLastTime = now;

        // 画面中央付近の入力があった時刻を記録する
        if (24 <= horizontal && horizontal < 216) lastHitTime = now;

        return horizontal;
    }

    /** 試合の結果を処理し、スコア・選手状態を更新する。 */
    private void settleRound(boolean win) {
        state = 225;
        resultShown = false;
        isWaiting = false;
        bounceCount = 0;

        copyPreviousState();
        // Example: ballLevel 3 and ratingScore() 5000 give 10 * 2050 / 31 / 10 = 66. The
        // operations are integer, so their order matters.
        int speed = (ballLevel + 7) * (2550 - ratingScore() / 10) / 31 / 10;


        if (win) {
            if (ballLevel == 8 && flashing && ballY == 0) {

                autoPlay = true;

            }

            checksPending = true;

            if (!flashing) {
                // The clamp at the end keeps aiPower in 1..120, so 150 - aiPower stays at least 30
                // and the divisor is never zero. Example: ballLevel 2, bonusLevel 16, aiPower 100
                // give 6 * 2500 / 2500 = 6.
                aiPower -= (ballLevel * 2 + bonusLevel / 8) * 2500 / ((150 - aiPower) * (150 - aiPower));
            }


            bonusCount += bonusRate * (bonusLevel + 60) / 60;

            // The pool is halved on every win before the bonus and the speed value are added.
            prizePool /= 2;
            if (bonusEnabled) {
                prizePool = 120 * prizePool / 100;
            }
            prizePool += speed;


            // opponentLevel rises to 10 first. After that, wins raise rank up to 5, and bestRank
            // tracks the highest rank reached.
            if (opponentLevel < 10) {
                opponentLevel++;
                opponentStars = opponentLevel > opponentStars ? opponentLevel : opponentStars;

            } else {
                rank = rank < 5 ? rank + 1 : rank;
                bestRank = rank > bestRank ? rank : bestRank;
            }

            // isWaiting is always set on a loss, but on a win only when flashing or rank has
            // reached 5.
            if (flashing || rank >= 5) {
                isWaiting = true;
            }

            opponentIndex++;

            updateServeCount();


        } else {
            checksPending = false;
            if (!flashing) {
                // Example: ballLevel 3, aiPower 100 give 8 * 50 * 50 / 10000 = 2.
                aiPower += (11 - ballLevel) * (150 - aiPower) * (150 - aiPower) / 10000;
                updateServeCount();
            }
            isWaiting = true;
        }


        // Clamps aiPower to 1..120 after either branch.
        aiPower = aiPower < 1 ? 1 : aiPower;
        aiPower = aiPower > 120 ? 120 : aiPower;

    }



    /** タッチ開始時の座標をプレイヤーIDごとに記録し、対応する操作を行う。 */
    private void placePlayer(int x, int y, int playerId) {

        x = filterHorizontal(x);
        y = filterVertical(y);

        if (isPortrait) {
            // Portrait clamps x to 0..239. Landscape keeps off-screen x values so the range check
            // below can reject them.
            x = x >= 240 - 1 ? 240 - 1 : x;
            x = x <= 0 ? 0 : x;
        }

        posX[playerId] = x;
        posY[playerId] = y;

        boolean canHit = true;

        if (posX[playerId] < 0 || posX[playerId] > 240) {
            canHit = false;
        }

        if (isPortrait && (posY[playerId] < 0 || posY[playerId] > 240)) {
            canHit = false;
        }

        // Position is updated on every call, but the down handling below runs only once until
        // hitFlags is cleared.
        if (hitFlags[playerId]) return;  // すでに押下中のため

        hitFlags[playerId] = true;
        playerFaults[playerId] = posX[playerId];
        bottomYs[playerId] = posY[playerId];
        hitDone[playerId] = false;
        touchInside = false;
        tapHandled = false;

        // Only player 0 records the ball start point and resets the timers.
        if (playerId == 0) {
            ballStartX = posX[playerId];
            ballStartY = posY[playerId];

            lastFrameTime = System.currentTimeMillis();

            ballTimeSteps = 0;
            ballTimer = 0;
            touchInside = canHit;
        }

        // Handlers are tried in order: handleTouch, then movement, then a key tap. The first one
        // that returns true ends the call.
        if (handleTouch(posX[playerId], posY[playerId], canHit)) return;
        if (!inputLocked && !ballInPlay && !paused2 && playerId == 0 && canMove(posX[playerId], posY[playerId], canHit)) return;

        if (isTouchAllowed(x, y) && canHit) {
            tapKey(1);
            tapHandled = true;
        } else if (state == -4 && !isPortrait && (x < 0 || x >= 240)) {
            // skip
        } else {
            checkedFlags[playerId] = false;
            activeCells[playerId] = true;
            handleTouchDown(posX[playerId], posY[playerId], playerId);
        }
    }




    /** スプライトを描画スロットに登録する。 */
    private void drawNamedSprite(int slot, int x, int y, int width, int height, boolean mirrored, String overrideText) {
        // A null label registers nothing and leaves slotCount unchanged.
        if (overrideText == null) return;


        // 表示位置の補正値を取得する。
        int[] projected = computeBounds(slot, x, y);

        int dx = x + projected[0];
        int dy = y + projected[1];

        boolean flipped[] = new boolean[1];
        x = adjustByShotType(slot, dx, dy, flipped);
        y = dy;


        // 左右反転表示の場合
        if (isPortrait && hasExtraMenu && !flipped[0]) {

            FrameBitmap img = pickSprite(slot);

            int spriteWidth = img == null && width != -1 && height != -1 ? width : img.getWidth();

            // When the view is mirrored, left and right sprite pairs are swapped, and numeric
            // labels are swapped with them.
            switch (slot) {
                case 27:
                    overrideText = "4";
                    slot = 25;
                    break;
                case 25:
                    overrideText = "6";
                    slot = 27;
                    break;
                case 28:
                    overrideText = "9";
                    slot = 30;
                    break;

                case 30:
                    overrideText = "7";
                    slot = 28;
                    break;
                case 24:
                    overrideText = "1";
                    slot = 22;
                    break;
                case 22:
                    overrideText = "3";
                    slot = 24;
                    break;
                case 3:
                    slot = 2;
                    break;
                case 2:
                    slot = 3;
                    break;

                case 7: if (mirrorRight) slot = 8;
                    break;
                case 8: if (mirrorRight) slot = 7;
                    break;

                case 9:
                    if (!isMirrored) {
                        if (usesOptionFlags && (optionFlags & 4) == 0) break;
                    }
                    slot = 10;
                    break;

                case 10:
                    if (!isMirrored) {
                        if (usesOptionFlags && (optionFlags & 4) == 0) break;
                    }
                    slot = 9;
                    break;

                case 11:
                    if (isCourtLeft) slot = 12;
                    break;
                case 12:
                    if (isCourtLeft) slot = 11;
                    break;
            }



            // X座標を左右反転する。
            int right = x + spriteWidth;
            // Example: x 30, width 20 gives 240 - 50 = 190. Slots 0 and 1 use 252 under dirty3,
            // which shifts them 12 px to the right.
            x = 240 - right;

            if (dirty3 && (slot == 0 || slot == 1)) {

                x = 252 - right;


            }

        }


        // 書き込み先のスロットのインデックスを取得する。
        boolean isNewSlot = false;
        // -1 means the slot is not registered yet, and the entry is then appended at slotCount.
        int index = getSlot(slot);


        // サイズの指定がない場合は画像のサイズを使う。
        if (width == -1 || height == -1) {
            FrameBitmap img = pickSprite(slot);
            width = img.getWidth();
            // Half of the bitmap height is used as the height.
            height = img.getHeight() / 2;
        }

        // 未登録の場合は新しいスロットを使う。
        if (index == -1) { index = slotCount; isNewSlot = true; }

        // These arrays keep the unscaled values. rallyData, drawY, drawWidth and drawHeight below
        // keep the scaled ones.
        slotX[index] = x;        // イメージの表示座標X
        slotY[index] = y;        // イメージの表示座標Y
        slotPx[index] = width;   // イメージのサイズW
        heightTable[index] = height; // イメージのサイズH

        if (!isPortrait && isLandscapeEmulator()) {
            if (x < 400 / 2) {
                x = x * getTimingFactor() / 100;
            } else {
                // The right half is scaled about emulatorWidth rather than 0.
                x = emulatorWidth - (emulatorWidth - (x - (400 - emulatorWidth))) * getTimingFactor() / 100;
            }
        }

        if (isLandscapeEmulator() && 21 <= slot && slot <= 30)
            x += 2;

        // Y座標を基準線からの距離で拡大縮小する
        int cutNada = 132;

        // Example: y 232 with factor 80 gives 100 * 80 / 100 + 132 = 212. A y of 132 is unchanged.
        y -= cutNada;
        y = ((y * getTimingFactor()) / 100) + cutNada;



        width = scaleByRatio(width);
        height = scaleByRatio(height);



        rallyData[index] = x;          // イメージの表示座標X
        drawY[index] = y;          // イメージの表示座標Y
        drawWidth[index] = width;      // イメージのサイズW
        drawHeight[index] = height;     // イメージのサイズH
        drawSlot[index] = slot;        // 画像の種類
        drawMirrored[index] = mirrored;     // 鏡表示フラグ
        labelBuffers[index] = new StringBuffer(overrideText);  // ラベル


        // 新しいスロットの場合、スロット数を1増やす。
        if (isNewSlot) slotCount++;
    }


    /** 暗転フェード。 */
    private void fadeOut(boolean ignored) {
        setStatus(1, "");
        setStatus(2, "");
        applyPendingActions();

        clearFlag(1);

        // p runs 0, 4, ..., 36, which is 10 frames about 40 ms apart. Each 20 px row gets a bar
        // min(p, 20) tall, so rows are solid black from p = 20 on.
        int p = 0;

        do {

            canvas.beginDraw();

            for (int y = 0; y < 20; y++) {
                int line2 = (p < 20) ? p : 20;
                drawBar(0, y * 20, 240, line2, Color.rgb(0, 0, 0));
            }

            canvas.endDraw();

            // An interrupt only shortens the frame, and the fade continues.
            try {
                Thread.sleep(40);
            } catch (Exception e) {

            }

            p += 4;
        } while (p < 19 * 2);


        clearFlag(1);
        commitSlot(1);

    }

    /** キー設定画面の1行を描画する。 */
    private void drawPlayerRow(int id, int index) {
        // Rows are 16 px apart. index is the row on the page, and id is the binding being shown.
        index *= 16;

        String display	= getKeyLabel(id);
        String bindText	= getShotName(keyBindings[id]);

        int bindColor	= Color.rgb(255, 255, 255);
        int frameColor	= Color.rgb(0, 0, 0);


        drawShadowText(display, 38, index + 40, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawShadowTextRight(bindText,	224, index + 40, bindColor, frameColor);

        if (cursorColumn == id) {
            drawBallShadow(14, index + 40+ 6, Color.rgb(255, 255, 0), 1);
            String s = getHintText(keyBindings[id]);
            drawCenteredTextAt(s, 210, Color.rgb(255, 255, 255));
        }




        String s = "";
        // Help text exists only for bindings 0..2. Other cursor positions return without drawing
        // it.
        switch (cursorColumn) {
            case 0: s = "自分が最もネット側(画面上)に\n詰めた時に上キーで何を打つか\nの設定です。"; break;
            case 1: s = "自分が最も手前にいる時で敵が\n後ろ側にいる時に下キーで\n何を打つかの設定です。"; break;
            case 2: s = "自分が最も手前にいる時で敵が\nネット側にいる時に下キーで\n何を打つかの設定です。"; break;
            default: return;
        }

        drawColoredText(s, 36, 140, Color.rgb(255, 255, 255));

    }


    private void showEliminationRulesAlt() {
        drawDialog("ELIMINATION", 0, 0, 240, 240);

        drawCenteredLabel("Win prizes by eliminating a series of opponents! Lose a round and it's game over.\n\nTHE RULES\nWin 3 games to advance. Tiebreakers occur at 2-2.\n\nBASIC CONTROLS\nUse the directional buttons to move and the MAINT2 button to swing. For more, see HELP.", 35, Color.rgb(0, 0, 0), 210);
    }



    /** ゲームを終了する。 */
    private void quitGame() {
        // Audio stops before the message frame is drawn.
        audio.stop();
        canvas.beginDraw();


        drawBar(0, 0, 240, 240, Color.rgb(0, 0, 0));
        drawCenteredTextAt("Quitting game...", 110, Color.rgb(255, 255, 255));


        canvas.endDraw();
        try {
            // The 100 ms pause keeps the message visible before saving starts.
            Thread.sleep(100);
        } catch (Exception e) {

        }



        // The save runs before clearBall, so it sees the state before it is cleared.
        saveGame();

        clearBall();

    }

    /**
     * 縦方向の入力をフィルタする。
     * - 直前の中央付近の入力から1.2秒以内なら値をそのまま返す
     * - 下端付近を短い間隔で続けて押した場合は画面外の入力として扱う
     * - 縦画面時のみ有効
     */
    private int filterVertical(int vertical) {
        if (canAdvance()) return vertical;
        // Portrait only. It handles presses just below the screen, in 220..263.
        if (!isPortrait || TennisE.skipEdgeFilter) return vertical;

        long now = System.currentTimeMillis();
        if (now - lastHitTime < 1200) return vertical;

        if (now - topLastTime < 600) {
            if (topHitPending && 220 <= vertical && vertical < 240) vertical = 248;
            topHitPending = 240 <= vertical && vertical <= 263;
        } else {
            topHitPending = false;
        }
        topLastTime = now;

        // 画面中央付近の入力があった時刻を記録する
        if (24 <= vertical && vertical < 216) lastHitTime = now;

        return vertical;
    }


    /** 試合を終える (勝敗を記録し、賞金などを計算する)。 */
    private void finishPoint(boolean localPlayerWon) {
        state = 121;
        hasPoint = false;
        isDone = false;
        rallyEnded = false;
        ballVelX = 0;
        hitCount3 = 0;
        hitStreak = 0;
        copyTempParams(0);
        copyTempParams(1);

        // Example: sumStatsB() 8000 and rankScore() 9000 give 25 * 2499 / 720 = 86.
        int reward = (sumStatsB() / 400 + 5) * (3399 - rankScore() / 10) / 720;

        // Example: lobsCount 40 with reward 86 gives (20 + 81) * 120 / 100 = 121.
        lobsCount = (lobsCount / 2 + (reward - 5)) * 120 / 100;
        if (pointBonusEnabled) lobsCount = 120 * lobsCount / 100;

        lastRound = activePlayer;
        if (localPlayerWon) {

            winCount++;
            demoMode = true;


            if (continueAllowed) {

                if (currentRound == 0) {
                    // Marks this opponent as beaten in round 0, one bit per activePlayer.
                    saveTimestamp |= 0x1L << activePlayer;
                }

                // 13人すべてに勝った
                if ((saveTimestamp & 0x1fffL) == 0x1fffL) {
                    isImageLoaded = true;
                }

                isDone = true;

            } else {

                // 賞金
                reward = (sumStatsB() / 2 + (10000 - bankedMoney > 0 ? 10000 - bankedMoney : 0) * 5) / 170 * (cursorIndex + 5) / 11;
                reward = rallyCount == 1 ? reward / 3 : reward;

                prizeMoney += reward;
                prizeCode += prizeAmount * (chapter + 60) / 60;


                if (activePlayer == 9 && roundsWon == 0) canAdvanceFlag = true;

                if (activePlayer == 14 && currentRound == 0) hintShown = true;


                // 次の対戦相手へ進む
                if ((allLoaded() || activePlayer != 14) && activePlayer != 21) {

                    // cursorIndex is only incremented while below 21, so this path never takes it
                    // past 21.
                    if (cursorIndex < 21) {

                        if (activePlayer >= 15) gameTimer = 2799;

                        cursorIndex++;
                        leftStat = cursorIndex > leftStat ? cursorIndex : leftStat;
                    }

                } else {
                    isDone = true;
                }

                matchesPlayed++;
                // The next opponent is taken from order and unlocked even when isDone was set
                // above.
                activePlayer = order[cursorIndex];
                unlocked[activePlayer] = true;
            }

            saveGame();

        } else {

            if (activePlayer >= 15) gameTimer = 2799;

            lossCount++;

            demoMode = false;

            isDone = true;
            // A loss halves lobsCount.
            lobsCount = lobsCount * 2 / 4;

            if (!continueAllowed) {

                // Example: sumStatsB() 8000, bankedMoney 1000, activePlayer 10 give 82 * 12 / 4 +
                // 100 = 346. A negative base clamps to 0, which leaves the flat 100.
                int loss = (60 * 1000 - sumStatsB() + bankedMoney * 30 > 0 ? 60 * 1000 - sumStatsB() + bankedMoney * 30 : 0) / 1000 * (22 - activePlayer) / 4 + 100;

                // 所持金が多い場合はペナルティを増やす
                if (bankedMoney + prizeMoney > 10000) {
                    loss += (bankedMoney + prizeMoney - 10000) / 2;
                }

                prizeMoney -= loss;

            }

        }

        // Applied after either outcome.
        if (continueAllowed) lobsCount = 3 * lobsCount / 2;


        bonusBase += lobsCount;
        // bonusBase is capped at 25500.
        bonusBase = 25500 < bonusBase ? 25500 : bonusBase;
    }

    /** タッチ中の位置を記録する。 */
    private void trackPosition(int x, int y, int playerId) {
        x = filterHorizontal(x);
        y = filterVertical(y);

        if (isPortrait) {
            x = x >= 240 - 1 ? 240 - 1 : x;
            x = x <= 0 ? 0 : x;
        }

        posX[playerId] = x;
        posY[playerId] = y;

        // A move of more than 12 px on either axis from the down point marks the touch as a drag.
        if (Math.abs(playerFaults[playerId] - posX[playerId]) > 12 || Math.abs(bottomYs[playerId] - y) > 12) {
            hitDone[playerId] = true;
        }

        if (playerId == 0) updateTouchSpeed();

        if (!inputLocked && !ballInPlay && !paused2 && playerId == 0) {
            if (isOutOfBounds(posX[playerId], posY[playerId], touchInside)) {
                // An out-of-bounds move with no button action is dropped before the hit zones are
                // updated.
                if (buttonActions[playerId] == -1) return;
            }
        }

        checkedFlags[playerId] = true;
        updateHitZones(posX[playerId], posY[playerId], playerId);
    }

    private void onIdle3() {
    }


    /** ボール関連の状態を初期化する。 */
    private void resetBallState() {
        ballTimer2 = 0;
        // -1 marks "none" for ballRange, targetIndex, lastHitter and bounceIndex.
        ballRange = -1;
        rallyStep = 0;
        targetIndex = -1;
        lastHitter = -1;
        bounceIndex = -1;
        ballActive = false;
    }

    /** 縞状のワイプで画面を暗くする。 */
    private void playCircleWipe() {

        setStatus(1, "");
        setStatus(2, "");
        applyPendingActions();

        clearFlag(0);
        clearFlag(1);

        int w = 0, h = 0;

        // Eight frames run 25 ms apart. h grows by 2 per frame.
        while (w < 16 * 2) {
            canvas.beginDraw();

            int p = 0;
            for (int s = 5; s < 120; s += 10, p++) {

                // Stripe p starts growing p / 2 frames later, so the outer stripes (small s) widen
                // first. Each stripe is drawn from all four edges.
                int size = (h - p / 2) * 2;

                int x = s - (size / 2);
                int y = 240 - s - (size / 2);

                if (size > 0) {
                    drawBar(x, 0, size, 240, Color.rgb(0, 0, 0));
                    drawBar(y, 0, size, 240, Color.rgb(0, 0, 0));
                    drawBar(0, x, 240, size, Color.rgb(0, 0, 0));
                    drawBar(0, y, 240, size, Color.rgb(0, 0, 0));
                }
            }

            canvas.endDraw();

            sleepMs(25);
            w += 4;
            h += 2;

        }

        clearFlag(0);
        commitSlot(0);
        clearFlag(1);
        commitSlot(1);
    }

    /** キー設定画面を描画する。 */
    private void drawKeySettings() {

        clearScreenGreen();

        int textColor = Color.rgb(255, 255, 255);
        int borderColor = Color.rgb(0, 0, 0);

        String titleStr = "キー設定";
        // Page 1 shows bindings 0..4 and page 2 shows 5..9, chosen by cursorColumn.
        String pageStr = cursorColumn < 5 ? "1" : "2";

        titleStr += pageStr;

        drawCenteredText2(titleStr, 15, textColor, borderColor);


        if (cursorColumn < 5) {

            for (int i = 0; i < 5; i++) drawPlayerRow(i, i);

        } else {

            for (int i = 0; i < 5; i++) drawPlayerRow(i + 5, i);

        }
    }

    private void showCoinToss() {

        playerServesFirst = randomBelow(2) == 0;

        drawFrame3();
        drawDialog("COIN TOSS", 20, 70, 200, 100);
        drawCenteredLabel( (playerServesFirst ? "You have " : "Your opponent has ") + "won the coin toss and will serve first.", 99, Color.rgb(0, 0, 0), 180);

    }

    /** 区切り文字で文字列を分割する (末尾に区切り文字を22個追加してから分割する)。 */
    private String[] split(char c, String text) {

        // Appending 22 separators means indexes 0..21 always exist. Example: split(',', "a,b")
        // returns "a", "b" and 21 empty strings.
        for (int p = 0; p < 3 + 19; p++) {
            text += c;
        }

        int index, e = 0, i = 0;

        // 要素の数
        index = text.indexOf(c);
        e = 0;

        // The element count equals the number of separators. Text after the last separator is
        // dropped, and because of the padding it is always empty.
        while (index >= 0) {
            index++;
            e++;
            index = text.indexOf(c, index);
        }

        String[] str = new String[e];


        // 文字列の切り出し
        index = text.indexOf(c);
        int start = 0;

        while (index >= 0) {
            str[i] = text.substring(start, index);
            start = index + 1;
            index = text.indexOf(c, start);
            i++;
        }

        return str;
    }

}
