package jp.ralrerel.tennise;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Every key press goes through keyPressed, which switches on the integer field state. Each screen
 * keeps its own cursor fields. Key 1 mostly commits the current choice, 2 and 3 step a cursor
 * backward and forward, 4 and 5 step a value or column, and 7 leaves the screen. Many states clear
 * canAdvance on keys they do not use.
 */
class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private int matchType;
    private boolean adVisible;
    private int scoreB;
    private byte musicVolume;
    private boolean surfaceReady;
    private int scoreA;
    private boolean aiEnabled;
    private boolean soundOn;
    private boolean vibrationOn;
    private int menuBlink;
    private boolean bonusPending;
    private int helpPage;
    private int totalWins;
    private int cursorColumn;
    private int titleStep;
    private int totalLosses;
    private int openedStages;
    private int bonusStages;
    private int challengeStages;
    private int difficulty;
    private boolean canAdvance;
    private boolean bonusUnlocked;
    private boolean dialogOpen;
    private int labelIndex;
    private int experience;
    private int resultCursor;
    private int touchCount;
    private int chapter;
    private int cursorRow;
    private int loadStep;
    private int gameMode;
    private int returnState;
    private int aimZ;
    private String statusText;
    private int frameCount;
    private int shakeX;
    private int shakeY;
    private int activePlayer;
    private int blinkTimer;
    private int cursorIndex;
    private int introTimer;
    private int fadeStep;
    private int loadProgress;
    private int fadeType;
    private int pendingPointsA;
    private int transitionTime;
    private int shotStep;
    private boolean bgmPlaying;
    private int transitionOffset;
    private int cursorY3;
    private boolean inTournament;
    private boolean dialogYes;
    private int resultTimer;
    private boolean challengeMode;
    private int ballSpeed;
    private int ballSpin;
    private boolean paused;
    private boolean replaying;
    private int rallyCount;
    private int serveCount;
    private boolean continueAllowed;
    private boolean touching;
    private boolean keyRepeat;
    private boolean loaded;
    private int dialogChoice;
    private int courtWidth;
    private int courtHeight;
    private boolean bonusCleared;
    private boolean bonusEligible;
    Audio audio;
    private boolean editingRival;
    private GameCanvas canvas;
    private boolean scoreSaved;
    private int aiDelay;
    FrameBitmap board;
    private int hitTimer;
    private boolean hasSetup;
    private int optionCursor;
    private boolean viewOnly;
    private int winStreak;
    private int frame;
    private int loseStreak;
    private int matchRound;
    private int stageCursor;
    private int selectedStage;
    private int comboCount;
    private boolean freePlay;
    private int ballShadow;
    private int netHeight;
    private int cpuLevel;
    private boolean hintShown;
    /**
     * A key pressed while state still holds this starting value matches none of the cases in
     * keyPressed and is ignored.
     */
    private int state = -10341;
    private int[] coins;
    private int[] scoreHistory;
    private int[] ballTrailX;
    private int[] serveStats;
    private int[] forehandStats;
    private int[] backhandStats;
    private int[] volleyStats;
    private int[] smashStats;
    private int[] speedStats;
    private int[] staminaStats;
    private int[] powerStats;
    private int[] spinStats;
    private int[] controlStats;
    private int[] ballTrailY;
    private int[] serveCaps;
    private int[] forehandCaps;
    private int[] backhandCaps;
    private int[] volleyCaps;
    private int[] smashCaps;
    private int[] speedCaps;
    private int[] staminaCaps;
    private int[] powerCaps;
    private int[] spinCaps;
    private int[] controlCaps;
    private int[] stageFlags;
    private int[] keyStates;
    private String[] labels4;
    private final String[] labels2;
    private final String[] labels3;
    private final String[] resultLabels;
    final int[] order;
    final int[] frameIndices;
    private boolean[] unlocked;
    private int[] customParts;

    // Handles a key press for the current screen state.
    private void keyPressed(int keyCode) {
        // While pendingPointsA is positive, every key is ignored.
        if (pendingPointsA > 0) {
            return;
        }
        int current = this.state;
        int toggledDelay = 2;
        // wrapStart stays 0 everywhere except the row and column keys of state 109. So "? x :
        // wrapStart" wraps a forward cursor back to 0, and "wrapStart != 0" below is false.
        int wrapStart = 0;
        boolean raise = true;
        if (current != 0) {
            if (current != 13) {
                if (current != 118) {
                    if (current != 150) {
                        int nextState;
                        // Branches that set nextState and break out of this block all reach the
                        // single state store after it. Branches that return have already set state
                        // themselves or left it unchanged.
                        setState: {
                            if (current == 114) {
                                switch (keyCode) {
                                    case 2:
                                        {
                                            int cursor;
                                            do {
                                                cursor = this.stageCursor;
                                                if (cursor >= 8) {
                                                    this.stageCursor = 0;
                                                    cursor = 0;
                                                } else {
                                                    cursor++;
                                                }
                                                this.stageCursor = cursor;
                                            } while ((stageFlags[0] & 1 << cursor) == 0 || stageCost(cursor) > coins[0]);
                                            selectedStage = this.stageCursor;
                                            return;
                                        }
                                    case 3:
                                        {
                                            int previous;
                                            do {
                                                int cursor = this.stageCursor;
                                                if (cursor <= 0) {
                                                    this.stageCursor = 8;
                                                    previous = 8;
                                                } else {
                                                    previous = cursor - 1;
                                                }
                                                this.stageCursor = previous;
                                            } while ((stageFlags[0] & 1 << previous) == 0 || stageCost(previous) > coins[0]);
                                            selectedStage = this.stageCursor;
                                            return;
                                        }
                                    case 4:
                                    case 5:
                                        canAdvance = false;
                                        return;
                                    case 6:
                                        nextState = 129;
                                        break;
                                    case 7:
                                        nextState = 105;
                                        break;
                                    default:
                                        // Every key not handled above, key 1 included, starts the
                                        // selected stage. It is refused only when the stage costs
                                        // more than coins[0] outside free play.
                                        if (stageCost(selectedStage) > coins[0] && !this.freePlay) {
                                            return;
                                        }
                                        frame = 0;
                                        this.state = 117;
                                        transitionTime = 2000;
                                        transitionOffset = -420;
                                        return;
                                }
                            } else {
                                if (current != 115) {
                                    int targetState = 108;
                                    // States 103 and 104 break out of this block to the shared
                                    // key-1 handling after it. A plain break out of the switch
                                    // lands on the store of state 113 instead, which only the
                                    // tournament branch of state 105 uses.
                                    confirmKey: {
                                        switch (current) {
                                            case 100:
                                                switch (keyCode) {
                                                    case 2:
                                                        {
                                                            int column = cursorColumn;
                                                            // Columns run 0..14 and wrap at both ends.
                                                            cursorColumn = column <= 0 ? 14 : column - 1;
                                                            return;
                                                        }
                                                    case 3:
                                                        {
                                                            int column = cursorColumn;
                                                            cursorColumn = column < 14 ? column + 1 : wrapStart;
                                                            return;
                                                        }
                                                    case 4:
                                                        {
                                                            int column;
                                                            int value;
                                                            do {
                                                                int[] parts = this.customParts;
                                                                column = cursorColumn;
                                                                value = parts[column];
                                                                if (value <= 0) {
                                                                    value = 8;
                                                                } else {
                                                                    value--;
                                                                }
                                                                parts[column] = value;
                                                            } while (column <= 2 && value <= 3);
                                                            return;
                                                        }
                                                    case 5:
                                                        {
                                                            int column;
                                                            int value;
                                                            do {
                                                                int[] parts = this.customParts;
                                                                column = cursorColumn;
                                                                value = parts[column];
                                                                if (value >= 8) {
                                                                    value = 0;
                                                                } else {
                                                                    value++;
                                                                }
                                                                parts[column] = value;
                                                            } while (column <= 2 && value <= 3);
                                                            return;
                                                        }
                                                    case 6:
                                                        buildMoveSets();
                                                        saveGame();
                                                        this.state = 13;
                                                        return;
                                                    case 7:
                                                        initSpeedTable();
                                                        return;
                                                    default:
                                                        return;
                                                }
                                            case 101:
                                                if (keyCode != 1) {
                                                    return;
                                                }
                                                if (continueAllowed) {
                                                    targetState = 109;
                                                }
                                                this.state = targetState;
                                                return;
                                            case 102:
                                                canAdvance = false;
                                                return;
                                            case 103:
                                                break confirmKey;
                                            case 104:
                                                if (!dialogOpen && keyCode == 1) {
                                                    this.state = 109;
                                                    return;
                                                }
                                                break confirmKey;
                                            case 105:
                                                {
                                                    if (keyCode != 1) {
                                                        if (keyCode != 2) {
                                                            if (keyCode != 3) {
                                                                if (keyCode != 7) {
                                                                    return;
                                                                }
                                                                if (inTournament) {
                                                                    // In a tournament, key 7 breaks out of the switch to
                                                                    // the store of state 113 below. Otherwise it goes to
                                                                    // 115.
                                                                    break;
                                                                }
                                                                targetState = 115;
                                                                this.state = targetState;
                                                                return;
                                                            }
                                                            int cursor = aimZ;
                                                            aimZ = cursor < labels4.length - 1 ? cursor + 1 : wrapStart;
                                                            return;
                                                        }
                                                        int cursor = aimZ;
                                                        // Steps back with wrap. With four labels, 0 goes to
                                                        // 3 and 2 goes to 1.
                                                        aimZ = (cursor <= 0 ? labels4.length : cursor) - 1;
                                                        return;
                                                    }
                                                    int cursor = aimZ;
                                                    if (cursor != 0) {
                                                        if (cursor != 1) {
                                                            if (cursor != 2) {
                                                                if (cursor != 3) {
                                                                    return;
                                                                }
                                                                hasSetup = true;
                                                                saveGame();
                                                                quitGame();
                                                                return;
                                                            }
                                                            hasSetup = true;
                                                            saveGame();
                                                            difficulty = 2;
                                                            setSfxVolume(true);
                                                            this.state = 0;
                                                            return;
                                                        }
                                                        // returnState records where state 110 goes back to
                                                        // on keys 1 and 7 when viewOnly is set.
                                                        returnState = inTournament ? 113 : 115;
                                                        nextState = 110;
                                                        break setState;
                                                    }
                                                    nextState = 128;
                                                    break setState;
                                                }
                                            default:
                                                {
                                                    // 15 is the last grid cell and 21 the last
                                                    // cursorIndex reachable by stepping.
                                                    int maxGridIndex = 15;
                                                    int maxPlayer = 21;
                                                    int pickedPlayer;
                                                    switch (current) {
                                                        case 108:
                                                            {
                                                                if (keyCode != 1) {
                                                                    if (keyCode != 2) {
                                                                        if (keyCode != 3) {
                                                                            if (keyCode != 6) {
                                                                                if (keyCode != 7 || matchRound != 0) {
                                                                                    return;
                                                                                }
                                                                                setSfxVolume(true);
                                                                                this.state = 0;
                                                                                return;
                                                                            }
                                                                            nextState = 127;
                                                                            break setState;
                                                                        }
                                                                        int cursor = resultCursor;
                                                                        resultCursor = cursor < resultLabels.length - 1 ? cursor + 1 : wrapStart;
                                                                        return;
                                                                    }
                                                                    int cursor = resultCursor;
                                                                    resultCursor = (cursor <= 0 ? resultLabels.length : cursor) - 1;
                                                                    return;
                                                                }
                                                                int cursor = resultCursor;
                                                                if (cursor != 0) {
                                                                    if (cursor != 1) {
                                                                        if (cursor != 2) {
                                                                            return;
                                                                        }
                                                                        hasSetup = true;
                                                                        saveGame();
                                                                        quitGame();
                                                                        return;
                                                                    }
                                                                    hasSetup = true;
                                                                    saveGame();
                                                                    difficulty = 2;
                                                                    playCircleWipe();
                                                                    playFadeTransition(0);
                                                                    setSfxVolume(true);
                                                                    this.state = 0;
                                                                    return;
                                                                }
                                                                int index = cursorIndex;
                                                                // Indices 15..21 all return to the bottom-right
                                                                // cell, chapter 3, row 3.
                                                                if (index >= 15) {
                                                                    chapter = 3;
                                                                    cursorRow = 3;
                                                                    this.state = 109;
                                                                    return;
                                                                }
                                                                // Index to grid cell for indices below 15; the % 16
                                                                // has no effect there. Index 6 gives chapter 2, row
                                                                // 1. Indices from 15 up are all placed on cell (3,3)
                                                                // by the branch above.
                                                                chapter = index % 16 % 4;
                                                                cursorRow = index % 16 / 4;
                                                                this.state = 109;
                                                                return;
                                                            }
                                                        case 109:
                                                            {
                                                                int nextScreen;
                                                                switch (keyCode) {
                                                                    case 1:
                                                                        // This unlock check reads cursorIndex as it stood
                                                                        // before this key. It is rewritten from the grid
                                                                        // position only further down.
                                                                        if (unlocked[order[cursorIndex]]) {
                                                                            nextScreen = continueAllowed ? 130 : 110;
                                                                            this.state = nextScreen;
                                                                        }
                                                                        break;
                                                                    case 2:
                                                                        {
                                                                            // Grid movement is allowed only outside a match
                                                                            // round, or when continueAllowed is set.
                                                                            if (matchRound != 0 && !continueAllowed) {
                                                                                break;
                                                                            }
                                                                            int row = cursorRow;
                                                                            int newRow;
                                                                            if (row <= 0) {
                                                                                cursorRow = 3;
                                                                                newRow = 3;
                                                                            } else {
                                                                                newRow = row - 1;
                                                                            }
                                                                            cursorRow = newRow;
                                                                            break;
                                                                        }
                                                                    case 3:
                                                                        {
                                                                            if (matchRound != 0 && !continueAllowed) {
                                                                                break;
                                                                            }
                                                                            int row = cursorRow;
                                                                            if (row >= 3) {
                                                                                cursorRow = 0;
                                                                            } else {
                                                                                wrapStart = row + 1;
                                                                            }
                                                                            cursorRow = wrapStart;
                                                                            break;
                                                                        }
                                                                    case 4:
                                                                        {
                                                                            if (matchRound != 0 && !continueAllowed) {
                                                                                break;
                                                                            }
                                                                            int column = chapter;
                                                                            int newColumn;
                                                                            if (column <= 0) {
                                                                                chapter = 3;
                                                                                newColumn = 3;
                                                                            } else {
                                                                                newColumn = column - 1;
                                                                            }
                                                                            chapter = newColumn;
                                                                            break;
                                                                        }
                                                                    case 5:
                                                                        {
                                                                            if (matchRound != 0 && !continueAllowed) {
                                                                                break;
                                                                            }
                                                                            int column = chapter;
                                                                            if (column >= 3) {
                                                                                chapter = 0;
                                                                            } else {
                                                                                wrapStart = column + 1;
                                                                            }
                                                                            chapter = wrapStart;
                                                                            break;
                                                                        }
                                                                    case 6:
                                                                        // The bonus screen opens only from the cell at row
                                                                        // 3, column 2, and only once bonusEligible is set.
                                                                        if (cursorRow == 3 && chapter == 2 && bonusEligible) {
                                                                            nextScreen = 104;
                                                                            this.state = nextScreen;
                                                                        }
                                                                        break;
                                                                    case 7:
                                                                        if (continueAllowed) {
                                                                            setSfxVolume(true);
                                                                            this.state = 0;
                                                                            break;
                                                                        }
                                                                        this.state = 108;
                                                                        break;
                                                                    default:
                                                                        canAdvance = false;
                                                                        break;
                                                                }
                                                                // While a match round is running without
                                                                // continueAllowed, the grid cursor is frozen. Keys
                                                                // 1, 6 and 7 have already changed state above, but
                                                                // cursorIndex and activePlayer are left as they
                                                                // were.
                                                                if (matchRound != 0 && !continueAllowed) {
                                                                    return;
                                                                }
                                                                // Grid cell to index: column plus four times row, so
                                                                // chapter 2, row 3 gives 14. The result is always
                                                                // 0..15, so indices 16..21 are reachable only
                                                                // through the stepping keys of states 110 and 130.
                                                                int index = cursorIndex = chapter + cursorRow * 4;
                                                                pickedPlayer = order[index];
                                                                break;
                                                            }
                                                        case 110:
                                                            if (keyCode != 1) {
                                                                if (keyCode == 4) {
                                                                    if (matchRound == 0 && !viewOnly) {
                                                                        int index;
                                                                        do {
                                                                            // Steps backward over 0..21, wrapping 0 to 21, and
                                                                            // skips entries whose player is not unlocked. At
                                                                            // least one of order[0..21] must be unlocked, or
                                                                            // this loop never ends.
                                                                            index = cursorIndex;
                                                                            if (index > 0) {
                                                                                index--;
                                                                            } else {
                                                                                index = 21;
                                                                            }
                                                                            cursorIndex = index;
                                                                        } while (!unlocked[order[index]]);
                                                                    }
                                                                } else if (keyCode == 5) {
                                                                    if (matchRound == 0 && !viewOnly) {
                                                                        int index;
                                                                        do {
                                                                            // Forward counterpart: 21 wraps to 0, and locked
                                                                            // players are skipped under the same precondition.
                                                                            index = cursorIndex;
                                                                            if (index < 21) {
                                                                                index++;
                                                                            } else {
                                                                                index = 0;
                                                                            }
                                                                            cursorIndex = index;
                                                                        } while (!unlocked[order[index]]);
                                                                    }
                                                                } else if (keyCode == 6) {
                                                                    // aiDelay toggles between 0 and 2. Any nonzero value
                                                                    // goes to 0.
                                                                    aiDelay = aiDelay != 0 ? 0 : toggledDelay;
                                                                } else if (keyCode != 7) {
                                                                    canAdvance = false;
                                                                } else if (!viewOnly) {
                                                                    int index = cursorIndex;
                                                                    // This uses > 15 where state 108 uses >= 15. Both
                                                                    // put index 15 on chapter 3, row 3, because 15 % 4
                                                                    // and 15 / 4 are both 3.
                                                                    if (index > 15) {
                                                                        chapter = 3;
                                                                        cursorRow = 3;
                                                                    } else {
                                                                        chapter = index % 16 % 4;
                                                                        cursorRow = index % 16 / 4;
                                                                    }
                                                                    this.state = 109;
                                                                } else {
                                                                    this.state = returnState;
                                                                }
                                                            } else if (!viewOnly) {
                                                                int player = activePlayer;
                                                                // A player index above 21 is limited to 21 before
                                                                // entering state 111.
                                                                activePlayer = player < 21 ? player : maxPlayer;
                                                                this.state = 111;
                                                            } else {
                                                                this.state = returnState;
                                                            }
                                                            // pickedPlayer is read after the key has moved
                                                            // cursorIndex. The store after the switch then makes
                                                            // it activePlayer for states 109 and 110.
                                                            pickedPlayer = order[cursorIndex];
                                                            break;
                                                        case 111:
                                                            if (keyCode != 1) {
                                                                canAdvance = false;
                                                                return;
                                                            }
                                                            resetSelectionStates();
                                                            resetSelectionStates2();
                                                            return;
                                                        default:
                                                            // Breaking out of this switch moves to state 123.
                                                            // That happens for state 122 on key 1 and state 125
                                                            // on key 1 or 7.
                                                            confirmResult: switch (current) {
                                                                case 120:
                                                                    {
                                                                        showAd(0);
                                                                        // Match scores are submitted only outside challenge
                                                                        // mode and when at least one score is nonzero.
                                                                        if (!this.challengeMode && (scoreA != 0 || scoreB != 0)) {
                                                                            submitScores(scoreText(inTournament), scoreText(!inTournament), false);
                                                                        }
                                                                        int type = matchType;
                                                                        // Totals are submitted only when both scores are
                                                                        // zero and matchType is neither 1 nor 9. With the
                                                                        // check above, at most one of the two submissions
                                                                        // happens per key.
                                                                        if (type != 1 && type != 9 && scoreB == 0 && scoreA == 0) {
                                                                            submitScores("" + totalWins, "" + totalLosses, true);
                                                                            playCircleWipe();
                                                                            playFadeTransition(1);
                                                                        }
                                                                        resetSelectionStates2();
                                                                        setKeyMode(4);
                                                                        showAd(0);
                                                                        setMessage(0);
                                                                        return;
                                                                    }
                                                                case 121:
                                                                    {
                                                                        if (keyCode != 1) {
                                                                            return;
                                                                        }
                                                                        setLabel(1, "");
                                                                        setLabel(2, "");
                                                                        resetMatch();
                                                                        showAd(0);
                                                                        submitScores("" + totalWins, "" + totalLosses, true);
                                                                        // Scores, both players and the serve are reset
                                                                        // between canvas.lock() and canvas.unlock(), as one
                                                                        // step.
                                                                        canvas.lock();
                                                                        resetScores();
                                                                        initPlayer(0);
                                                                        initPlayer(1);
                                                                        resetPlayer(0);
                                                                        resetPlayer(1);
                                                                        if (bonusUnlocked) {
                                                                            startServe(4);
                                                                        } else {
                                                                            startServe(5);
                                                                        }
                                                                        canvas.unlock();
                                                                        // Wait until input flag 2 is set, polling every 40 ms after the first 200 ms
                                                                        int delay = 200;
                                                                        // The loop has no timeout, so keyPressed does not
                                                                        // return until bit 2 of the input flags is set.
                                                                        while (true) {
                                                                            waitMillis(delay);
                                                                            if ((getInputFlags() & 2) != 0) {
                                                                                break;
                                                                            }
                                                                            delay = 40;
                                                                        }
                                                                        this.state = 122;
                                                                        setKeyMode(4);
                                                                        showAd(0);
                                                                        setMessage(0);
                                                                        return;
                                                                    }
                                                                case 122:
                                                                    if (keyCode != 1) {
                                                                        return;
                                                                    }
                                                                    break;
                                                                default:
                                                                    // A plain break out of this switch falls through to
                                                                    // commitStats(). State 126 does this on key 1.
                                                                    switch (current) {
                                                                        case 124:
                                                                            {
                                                                                // Stat arrays hold one entry per side: index 0
                                                                                // normally, index 1 while the rival is being edited.
                                                                                int side = this.editingRival ? 1 : 0;
                                                                                switch (keyCode) {
                                                                                    case 2:
                                                                                        {
                                                                                            int index = labelIndex;
                                                                                            // labelIndex runs 0..9 and wraps at both ends.
                                                                                            labelIndex = index <= 0 ? 9 : index - 1;
                                                                                            return;
                                                                                        }
                                                                                    case 3:
                                                                                        {
                                                                                            int index = labelIndex;
                                                                                            labelIndex = index < 9 ? index + 1 : wrapStart;
                                                                                            return;
                                                                                        }
                                                                                    case 4:
                                                                                    case 5:
                                                                                    case 9:
                                                                                    case 11:
                                                                                    case 12:
                                                                                    case 14:
                                                                                        {
                                                                                            boolean increase;
                                                                                            // Keys 5, 11 and 14 raise the stat and 4, 9 and 12
                                                                                            // lower it. Keys 9 and 11 take a big step, and keys
                                                                                            // 12 and 14 go to the limit. So 4 and 5 are single
                                                                                            // steps, 9 and 11 big steps, and 12 and 14 jump to
                                                                                            // the limit.
                                                                                            if (keyCode != 5 && keyCode != 11 && keyCode != 14) {
                                                                                                increase = false;
                                                                                            } else {
                                                                                                increase = true;
                                                                                            }
                                                                                            boolean bigStep;
                                                                                            if (keyCode != 9 && keyCode != 11) {
                                                                                                bigStep = false;
                                                                                            } else {
                                                                                                bigStep = true;
                                                                                            }
                                                                                            boolean toLimit;
                                                                                            if (keyCode != 12 && keyCode != 14) {
                                                                                                toLimit = false;
                                                                                            } else {
                                                                                                toLimit = true;
                                                                                            }
                                                                                            // labelIndex 0..9 selects serve, forehand, backhand,
                                                                                            // volley, smash, speed, stamina, power, spin and
                                                                                            // control. Each stat is adjusted by statDelta
                                                                                            // against the cap for the same side.
                                                                                            switch (labelIndex) {
                                                                                                case 0:
                                                                                                {
                                                                                                int[] stats = serveStats;
                                                                                                int level = stats[side];
                                                                                                stats[side] = level + statDelta(level, serveCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 1:
                                                                                                {
                                                                                                int[] stats = forehandStats;
                                                                                                int level = stats[side];
                                                                                                stats[side] = level + statDelta(level, forehandCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 2:
                                                                                                {
                                                                                                int[] stats = backhandStats;
                                                                                                int level = stats[side];
                                                                                                stats[side] = level + statDelta(level, backhandCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 3:
                                                                                                {
                                                                                                int[] stats = volleyStats;
                                                                                                int level = stats[side];
                                                                                                stats[side] = level + statDelta(level, volleyCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 4:
                                                                                                {
                                                                                                int[] stats = smashStats;
                                                                                                int level = stats[side];
                                                                                                stats[side] = level + statDelta(level, smashCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 5:
                                                                                                {
                                                                                                int[] stats = speedStats;
                                                                                                int level = stats[side];
                                                                                                stats[side] = level + statDelta(level, speedCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 6:
                                                                                                {
                                                                                                int[] stats = staminaStats;
                                                                                                int level = stats[side];
                                                                                                stats[side] = level + statDelta(level, staminaCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 7:
                                                                                                {
                                                                                                int[] stats = powerStats;
                                                                                                int level = stats[side];
                                                                                                stats[side] = level + statDelta(level, powerCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 8:
                                                                                                {
                                                                                                int[] stats = spinStats;
                                                                                                int level = stats[side];
                                                                                                stats[side] = level + statDelta(level, spinCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 9:
                                                                                                {
                                                                                                int[] stats = controlStats;
                                                                                                int level = stats[side];
                                                                                                stats[side] = level + statDelta(level, controlCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                default:
                                                                                                break;
                                                                                            }
                                                                                            int points = experience;
                                                                                            // experience is capped at 25500 after every single
                                                                                            // adjustment. No lower bound is applied here.
                                                                                            experience = 25500 < points ? 25500 : points;
                                                                                            return;
                                                                                        }
                                                                                    case 6:
                                                                                        nextState = 125;
                                                                                        break setState;
                                                                                    case 7:
                                                                                        commitStats();
                                                                                        return;
                                                                                    case 18:
                                                                                    case 19:
                                                                                        {
                                                                                            // Key 19 keeps raising the stat and key 18 keeps
                                                                                            // lowering it.
                                                                                            if (keyCode != 19) {
                                                                                                raise = false;
                                                                                            }
                                                                                            // Keep stepping the selected stat until no further change is made
                                                                                            int step;
                                                                                            // Repeats until autoStatDelta returns 0, so it must
                                                                                            // reach 0 for every stat and direction. A labelIndex
                                                                                            // outside 0..9 sets step to 0 and exits at once.
                                                                                            do {
                                                                                                switch (labelIndex) {
                                                                                                case 0:
                                                                                                {
                                                                                                int[] stats = serveStats;
                                                                                                int level = stats[side];
                                                                                                step = autoStatDelta(level, serveCaps[side], raise);
                                                                                                stats[side] = level + step;
                                                                                                break;
                                                                                                }
                                                                                                case 1:
                                                                                                {
                                                                                                int[] stats = forehandStats;
                                                                                                int level = stats[side];
                                                                                                step = autoStatDelta(level, forehandCaps[side], raise);
                                                                                                stats[side] = level + step;
                                                                                                break;
                                                                                                }
                                                                                                case 2:
                                                                                                {
                                                                                                int[] stats = backhandStats;
                                                                                                int level = stats[side];
                                                                                                step = autoStatDelta(level, backhandCaps[side], raise);
                                                                                                stats[side] = level + step;
                                                                                                break;
                                                                                                }
                                                                                                case 3:
                                                                                                {
                                                                                                int[] stats = volleyStats;
                                                                                                int level = stats[side];
                                                                                                step = autoStatDelta(level, volleyCaps[side], raise);
                                                                                                stats[side] = level + step;
                                                                                                break;
                                                                                                }
                                                                                                case 4:
                                                                                                {
                                                                                                int[] stats = smashStats;
                                                                                                int level = stats[side];
                                                                                                step = autoStatDelta(level, smashCaps[side], raise);
                                                                                                stats[side] = level + step;
                                                                                                break;
                                                                                                }
                                                                                                case 5:
                                                                                                {
                                                                                                int[] stats = speedStats;
                                                                                                int level = stats[side];
                                                                                                step = autoStatDelta(level, speedCaps[side], raise);
                                                                                                stats[side] = level + step;
                                                                                                break;
                                                                                                }
                                                                                                case 6:
                                                                                                {
                                                                                                int[] stats = staminaStats;
                                                                                                int level = stats[side];
                                                                                                step = autoStatDelta(level, staminaCaps[side], raise);
                                                                                                stats[side] = level + step;
                                                                                                break;
                                                                                                }
                                                                                                case 7:
                                                                                                {
                                                                                                int[] stats = powerStats;
                                                                                                int level = stats[side];
                                                                                                step = autoStatDelta(level, powerCaps[side], raise);
                                                                                                stats[side] = level + step;
                                                                                                break;
                                                                                                }
                                                                                                case 8:
                                                                                                {
                                                                                                int[] stats = spinStats;
                                                                                                int level = stats[side];
                                                                                                step = autoStatDelta(level, spinCaps[side], raise);
                                                                                                stats[side] = level + step;
                                                                                                break;
                                                                                                }
                                                                                                case 9:
                                                                                                {
                                                                                                int[] stats = controlStats;
                                                                                                int level = stats[side];
                                                                                                step = autoStatDelta(level, controlCaps[side], raise);
                                                                                                stats[side] = level + step;
                                                                                                break;
                                                                                                }
                                                                                                default:
                                                                                                step = 0;
                                                                                                break;
                                                                                                }
                                                                                            } while (step != 0);
                                                                                            return;
                                                                                        }
                                                                                    default:
                                                                                        return;
                                                                                }
                                                                            }
                                                                        case 125:
                                                                            if (keyCode != 1 && keyCode != 7) {
                                                                                canAdvance = false;
                                                                                return;
                                                                            }
                                                                            break confirmResult;
                                                                        case 126:
                                                                            if (keyCode != 1) {
                                                                                return;
                                                                            }
                                                                            break;
                                                                        case 127:
                                                                        case 128:
                                                                            {
                                                                                if (keyCode != 6) {
                                                                                    if (keyCode != 7) {
                                                                                        canAdvance = false;
                                                                                        return;
                                                                                    }
                                                                                    if (current == 127) {
                                                                                        // targetState still holds its initial 108 here, so
                                                                                        // state 127 returns to 108.
                                                                                        this.state = targetState;
                                                                                        return;
                                                                                    }
                                                                                    if (inTournament) {
                                                                                        int resultState = 113;
                                                                                        this.state = resultState;
                                                                                        return;
                                                                                    }
                                                                                    targetState = 115;
                                                                                    this.state = targetState;
                                                                                    return;
                                                                                }
                                                                                int option;
                                                                                // optionCursor never rests on 1, so key 6 toggles
                                                                                // between 0 and 2. From 1 it moves to 2.
                                                                                do {
                                                                                    option = this.optionCursor;
                                                                                    if (option >= 2) {
                                                                                        option = 0;
                                                                                    } else {
                                                                                        option++;
                                                                                    }
                                                                                    this.optionCursor = option;
                                                                                } while (option == 1);
                                                                                return;
                                                                            }
                                                                        case 129:
                                                                            if (keyCode != 7) {
                                                                                canAdvance = false;
                                                                                return;
                                                                            }
                                                                            if (inTournament) {
                                                                                int resultState = 113;
                                                                                this.state = resultState;
                                                                                return;
                                                                            }
                                                                            targetState = 115;
                                                                            this.state = targetState;
                                                                            return;
                                                                        case 130:
                                                                            if (keyCode != 1) {
                                                                                if (keyCode != 4) {
                                                                                    if (keyCode != 5) {
                                                                                        if (keyCode != 6) {
                                                                                            if (keyCode == 7) {
                                                                                                int index = cursorIndex;
                                                                                                // Indices above 15 are clamped to the last grid cell
                                                                                                // before returning to the grid. Index 18 becomes 15,
                                                                                                // which is chapter 3, row 3.
                                                                                                if (index < 15) {
                                                                                                maxGridIndex = index;
                                                                                                }
                                                                                                cursorIndex = maxGridIndex;
                                                                                                chapter = maxGridIndex % 16 % 4;
                                                                                                cursorRow = maxGridIndex % 16 / 4;
                                                                                                this.state = 109;
                                                                                            }
                                                                                        } else {
                                                                                            aiDelay = aiDelay != 0 ? 0 : toggledDelay;
                                                                                        }
                                                                                    } else {
                                                                                        // Unlike state 110, stepping here is not limited by
                                                                                        // matchRound or viewOnly. It still needs at least
                                                                                        // one unlocked entry to terminate.
                                                                                        int index;
                                                                                        do {
                                                                                            index = cursorIndex;
                                                                                            if (index < 21) {
                                                                                                index++;
                                                                                            } else {
                                                                                                index = 0;
                                                                                            }
                                                                                            cursorIndex = index;
                                                                                        } while (!unlocked[order[index]]);
                                                                                    }
                                                                                } else {
                                                                                    int index;
                                                                                    do {
                                                                                        index = cursorIndex;
                                                                                        if (index > 0) {
                                                                                            index--;
                                                                                        } else {
                                                                                            index = 21;
                                                                                        }
                                                                                        cursorIndex = index;
                                                                                    } while (!unlocked[order[index]]);
                                                                                }
                                                                            } else if ((getInputFlags() & 0x8000) != 0 && cursorIndex == 2) {
                                                                                bonusPending = true;
                                                                            } else {
                                                                                int player = activePlayer;
                                                                                activePlayer = player < 21 ? player : maxPlayer;
                                                                                hasSetup = true;
                                                                                saveGame();
                                                                                this.state = 111;
                                                                            }
                                                                            // For every key in this state, activePlayer follows
                                                                            // the cursor, including the bonusPending branch,
                                                                            // which leaves state unchanged.
                                                                            pickedPlayer = order[cursorIndex];
                                                                            activePlayer = pickedPlayer;
                                                                            return;
                                                                        default:
                                                                            return;
                                                                    }
                                                                    commitStats();
                                                                    return;
                                                            }
                                                            nextState = 123;
                                                            break setState;
                                                    }
                                                    activePlayer = pickedPlayer;
                                                    return;
                                                }
                                        }
                                        targetState = 113;
                                        this.state = targetState;
                                        return;
                                    }
                                    if (keyCode != 1) {
                                        canAdvance = false;
                                        return;
                                    }
                                    // The bonus route needs state 103, a clear not yet finished,
                                    // activePlayer 14 and bonusUnlocked. It opens state 104 with
                                    // bonusEligible set and bonusCleared cleared, and saves at
                                    // once.
                                    if (current == 103 && !isAllCleared() && activePlayer == 14 && bonusUnlocked) {
                                        this.state = 104;
                                        bonusEligible = true;
                                        bonusCleared = false;
                                        saveGame();
                                        return;
                                    }
                                    // Any other confirm in states 103 and 104 goes to state 5 with
                                    // difficulty reset to 0.
                                    this.state = 5;
                                    playCircleWipe();
                                    playFadeTransition(2);
                                    setSfxVolume(true);
                                    difficulty = 0;
                                    return;
                                }
                                // selectedStage stays -1 when key 6 or 7 leaves this screen
                                // without picking.
                                selectedStage = -1;
                                if (keyCode == 6) {
                                    nextState = 129;
                                } else {
                                    if (keyCode != 7) {
                                        // Pick a random available stage other than stage 8
                                        int retry;
                                        do {
                                            // A random stage is drawn until one is open in the
                                            // mask for the current mode. Stage 8 is always
                                            // rejected, even when its bit is set, so at least one
                                            // of stages 0..7 must be open or this never ends.
                                            int stage = randomInt(9);
                                            selectedStage = stage;
                                            // In challenge mode only challengeStages counts.
                                            // Otherwise a stage qualifies if it is in openedStages
                                            // or bonusStages.
                                            retry = (this.challengeMode ? (1 << stage & challengeStages) != 0
                                                    : (1 << stage & openedStages) != 0 || (1 << stage & bonusStages) != 0) ? 0 : 1;
                                            if (stage == 8) {
                                                retry = 1;
                                            }
                                        } while (retry != 0);
                                        // prepareStage runs between canvas.lock() and
                                        // canvas.unlock().
                                        canvas.lock();
                                        prepareStage();
                                        canvas.unlock();
                                        this.state = 116;
                                        transitionTime = 2000;
                                        transitionOffset = -360;
                                        frame = 0;
                                        return;
                                    }
                                    nextState = 105;
                                }
                            }
                        }
                        this.state = nextState;
                        return;
                    }
                    if (keyCode == 1) {
                        int mode = difficulty;
                        if (mode != 0) {
                            if (mode != 1) {
                                // Mode 2 acts only once a save exists. Without one, key 1 does
                                // nothing there, and the cursor keys below skip mode 2.
                                if (mode != 2 || !hasSetup) {
                                    return;
                                }
                                // Sound effects are set off before the mode starts whenever sound
                                // is disabled.
                                if (!soundOn) {
                                    setSfxVolume(false);
                                }
                                playCircleWipe();
                                playFadeTransition(1);
                                onCleared();
                                return;
                            }
                            // With a save present, modes 0 and 1 first open the dialog in state
                            // 14, defaulting to "no". dialogChoice 2 or 3 records which mode
                            // asked.
                            if (hasSetup) {
                                dialogYes = false;
                                this.state = 14;
                                dialogChoice = 3;
                                return;
                            }
                            if (!soundOn) {
                                setSfxVolume(false);
                            }
                            playCircleWipe();
                            playFadeTransition(1);
                            onSkipChapter();
                            return;
                        }
                        if (hasSetup) {
                            dialogYes = false;
                            this.state = 14;
                            dialogChoice = 2;
                            return;
                        }
                        if (!soundOn) {
                            setSfxVolume(false);
                        }
                        playCircleWipe();
                        playFadeTransition(1);
                        resetRelaxMode();
                        return;
                    }
                    if (keyCode == 2) {
                        int mode;
                        do {
                            mode = difficulty;
                            if (mode <= 0) {
                                mode = labels3.length - 1;
                            } else {
                                mode--;
                            }
                            difficulty = mode;
                        } while (!hasSetup && mode == 2);
                        return;
                    }
                    if (keyCode == 3) {
                        int mode;
                        do {
                            mode = difficulty;
                            if (mode >= labels3.length - 1) {
                                mode = 0;
                            } else {
                                mode++;
                            }
                            difficulty = mode;
                        } while (!hasSetup && mode == 2);
                        return;
                    }
                    if (keyCode != 7) {
                        return;
                    }
                    this.state = 0;
                    return;
                }
                // In free play this screen ignores keys. Otherwise any key moves to state 119 and
                // sets the stage up.
                if (this.freePlay) {
                    return;
                }
                this.state = 119;
                frame = 0;
                setupStage();
                return;
            }
            if (keyCode != 2) {
                if (keyCode != 3) {
                    if (keyCode != 4 && keyCode != 5) {
                        if (keyCode != 7) {
                            return;
                        }
                        // Leaving options saves before returning to the title.
                        saveGame();
                        this.state = 0;
                        playCircleWipe();
                        playFadeTransition(0);
                        return;
                    }
                    // Options rows: 0 toggles aiEnabled, 1 sets volume, 2 toggles sound, 3 toggles
                    // vibration. Keys 4 and 5 act the same on the toggle rows.
                    int cursor = this.cursorY3;
                    if (cursor != 0) {
                        if (cursor != 1) {
                            if (cursor != 2) {
                                if (cursor != 3 || keyCode != 4 && keyCode != 5) {
                                    return;
                                }
                                vibrationOn ^= true;
                                return;
                            }
                            // soundOn is flipped inside this condition. setSfxVolume is called
                            // only when sound has just been turned on.
                            if (keyCode != 4 && keyCode != 5 || !(soundOn ^= true)) {
                                return;
                            }
                            // wrapStart is 0 here, so this passes musicVolume > 0.
                            setSfxVolume(musicVolume > 0 ? true : wrapStart != 0);
                            return;
                        }
                        int volume;
                        byte newVolume;
                        // Volume moves in steps of 10 and wraps at both ends: 90 to 100 to 0 going
                        // up, and 0 to 100 going down.
                        if (keyCode != 4) {
                            if (keyCode == 5) {
                                volume = musicVolume;
                                if (volume >= 100) {
                                    newVolume = 0;
                                } else {
                                    volume += 10;
                                    newVolume = (byte) volume;
                                }
                                musicVolume = newVolume;
                            }
                        } else {
                            volume = musicVolume;
                            if (volume <= 0) {
                                newVolume = 100;
                            } else {
                                volume -= 10;
                                newVolume = (byte) volume;
                            }
                            musicVolume = newVolume;
                        }
                        setSfxVolume(musicVolume > 0 ? true : wrapStart != 0);
                        // audio gets the same byte value that is kept in musicVolume.
                        audio.setVolume(musicVolume);
                        return;
                    }
                    if (keyCode != 4 && keyCode != 5) {
                        return;
                    }
                    aiEnabled ^= true;
                    return;
                }
                int cursor = this.cursorY3;
                // The options cursor runs over rows 0..3 and wraps.
                this.cursorY3 = cursor < 3 ? cursor + 1 : wrapStart;
                return;
            }
            int cursor = this.cursorY3;
            this.cursorY3 = cursor <= 0 ? 3 : cursor - 1;
            return;
        }
        // Title keys are ignored until titleStep reaches 2.
        if (titleStep < 2) {
            return;
        }
        if (keyCode == 1) {
            // Title choices: 0 opens the mode menu in state 150 without a transition, 1 goes to
            // state 5, 2 to options in state 13, 3 to help page 1 in state 12, and 4 resets the
            // game state.
            int selection = gameMode;
            if (selection != 0) {
                if (selection != 1) {
                    if (selection != 2) {
                        if (selection != 3) {
                            if (selection != 4) {
                                return;
                            }
                            resetGameState();
                            return;
                        }
                        this.state = 12;
                        playCircleWipe();
                        playFadeTransition(2);
                        helpPage = 1;
                        return;
                    }
                    this.state = 13;
                } else {
                    this.state = 5;
                }
                playCircleWipe();
                playFadeTransition(2);
                return;
            }
            // Mode 0 changes state with no wipe or fade, unlike the other title choices.
            this.state = 150;
            return;
        }
        if (keyCode == 2) {
            int selection = gameMode;
            // Steps back with wrap over labels2, so index 0 goes to the last entry.
            gameMode = (selection <= 0 ? labels2.length : selection) - 1;
            return;
        }
        if (keyCode == 3) {
            int selection = gameMode;
            gameMode = selection < labels2.length - 1 ? selection + 1 : wrapStart;
            return;
        }
        if (keyCode == 6) {
            openUrl((new String[]{"http://publisher.example/en/"})[0]);
            return;
        }
        if (keyCode != 7) {
            return;
        }
        quitGame();
    }
}
