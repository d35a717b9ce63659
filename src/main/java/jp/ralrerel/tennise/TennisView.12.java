package jp.ralrerel.tennise;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Calendar;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static GameCanvas graphics;
    private int rallyLength;
    private boolean serveStatsMode;
    public int currentSlot;
    private int frameCounter;
    private int ballCount2;
    private int expiryHours;
    private boolean courtSwapped;
    private int anchorY;
    private int roundsWon;
    private boolean matchStarted;
    private boolean hasNewEvent;
    private boolean videoReady;
    private boolean isPortrait;
    private int serveCount;
    private int playerGames;
    private boolean mirrored;
    private boolean timeLimitShown;
    private int scrollOffset;
    private int opponentGames;
    private int ballSpeed7;
    private String timeMessage;
    private String label2;
    private int stepBalance;
    private int bonusCount;
    private int waitCount;
    private boolean canMove;
    private int controlMode;
    private int textX;
    private String statusText;
    private int gameScore;
    private int setScore;
    private int pointCount;
    private int hitCount;
    private int missCount;
    private int winStreak;
    private int loseStreak;
    private int bestStreak;
    private int courtType;
    private int ballType;
    private int spinType;
    private int stageIndex;
    private int playerAces;
    private int menuIndex;
    private int menuScroll;
    private int dialogResult;
    private int playerReturnAces;
    private String messageText;
    private int clockMinute;
    private int playerFaults;
    private String opponentName;
    private int padX;
    private int playerServes;
    private int touchX;
    private int padY;
    private int opponentAces;
    private int padWidth;
    private int opponentReturnAces;
    private int messageValue;
    private int padHeight;
    private int touchY;
    private int opponentFaults;
    private int opponentServes;
    private int touchId;
    private int frameX;
    private boolean audioMuted;
    private int frameY;
    private int opponentId;
    private boolean soundEnabled;
    private int frameWidth;
    private int gameMode;
    private int frameHeight;
    private int statusCode;
    private int tick;
    private boolean initialized;
    private int loopCount;
    private int retryCount;
    private int selectedItem;
    private boolean paused;
    private boolean aiEnabled;
    private int holdFrames;
    private boolean vibrationEnabled;
    private boolean continueAllowed;
    private int activeTimers;
    private int opponentLevel;
    private int playerLevel;
    FrameBitmap ballImages;
    private boolean running;
    private int lineCount;
    private boolean demoShown;
    private int sleepTime;
    private boolean tutorialDone;
    private boolean optionsOpen;
    private int rewardHoursLeft;
    private boolean inOption;
    private long lastInputMillis;
    private boolean redrawRequested;
    private boolean ballInCourt;
    private GameCanvas graphics2;
    private int scoreOffset;
    private boolean isGameOver;
    public int optionFlags;
    private int frameIndex;
    private TennisE activity;
    private int textY;
    FrameBitmap ballImage3;
    private int delayFrames;
    private int textWidth;
    private int aiMode;
    private int tossFrames;
    private int roundsWonCount;
    FrameBitmap courtImage2;
    private int animStep2;
    private int scrollMax;
    FrameBitmap portraitImage;
    private int flashTimer;
    private boolean scoreVisible;
    private int labelWidth;
    private int ballTarget;
    private boolean isOver;
    private int ballSpin4;
    private int state = -10341;
    private int[] pointHistory;
    private int[] messageQueue;
    private boolean[] buttonVisible;
    private boolean[] buttonEnabled;
    private int[] buttonX;
    private int[] buttonY;
    private int[] buttonWidths;
    private int[] buttonHeights;
    private int[] skillLevels;
    private int[] skillPoints;
    private int[] recordWins;
    private int[] recordLosses;
    private int[] courtWins;
    private int[] courtLosses;
    private int[] stageScores;
    private int[] charWidths;
    private int[] bestScores;
    private int[] bestTimes;
    private int[] shotSlots;
    final String[] skillNames;
    final int[] skillBlockSize;
    private boolean[] slotFlags;
    private int[] slotValues;
    private boolean[] hasLobScoredArr;
    private int[] offsetTable;
    private int lastMinute;
    private boolean[] hitFlagArr;

    private void setTimeLimit(int slot, int baseHours, String message, String subMessage) {
        int hours;
        if (this.state != -4) {
            if (this.isUnlocked2(slot) && this.getRewardHoursLeft(slot) <= 3) {
                hours = baseHours + this.getRewardHoursLeft(slot);
            } else {
                hours = baseHours;
            }
        } else {
            this.setStatus(1, "");
            this.setStatus(2, "");
            this.applyPendingActions();
            hours = baseHours;
        }
        this.currentSlot = slot;
        this.expiryHours = hours;
        this.timeMessage = this.joinTimeLabel(message, baseHours + "\u6642\u9593", hours + "\u6642\u9593");
        this.label2 = this.joinTimeLabel(subMessage, baseHours + "\u6642\u9593", hours + "\u6642\u9593");
        this.timeLimitShown = true;
    }

    /**
     * Index 0 is never checked. Returns -1 when no entry in 1–25 is set.
     */
    private int firstPendingIndex() {
        int index = 1;
        while (index < 26) {
            if (this.hasLobScoredArr[index]) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    /**
     * skillNames and skillBlockSize are parallel arrays read with the same index.
     */
    private void loadMessage(int index) {
        this.messageText = this.skillNames[index];
        this.messageValue = this.skillBlockSize[index];
    }

    /**
     * The pad is 88 units scaled by ratio. When portrait and mirrored, it is reflected across the
     * 240-px width, e.g. padX 20 becomes 240 - 114 = 126. The four sprites form a cross of up,
     * down, left and right around (x, y).
     */
    private void layoutSkillButtons(int x, int y) {
        int[] offset = this.bounceBounds(-1, x, y);
        this.canMove = true;
        this.padX = offset[0] + x;
        this.padY = offset[1] + y;
        this.padWidth = this.scaleByRatio(88);
        this.padHeight = this.scaleByRatio(88);
        if (this.isPortrait && this.mirrored) {
            this.padX = 240 - (this.padX + 94);
        }
        this.drawNamedSprite(0, x + 34, y, 20, 38, true, "");
        this.drawNamedSprite(1, x + 34, y + 50, 20, 38, true, "");
        this.drawNamedSprite(2, x, y + 34, 38, 26, true, "");
        this.drawNamedSprite(3, x + 50, y + 34, 38, 26, true, "");
    }

    /**
     * stepBalance holds the net count of steps taken. A decrease is refused when the balance is 0
     * and is allowed only while value is below 2499. An increase needs value above limit. The
     * result is +1, -1 or 0.
     */
    private int stepCounter(int value, int limit, boolean decrease) {
        if (this.stepBalance == 0 && decrease) {
            return 0;
        }
        if (decrease) {
            if (value < 2499) {
                --this.stepBalance;
                return 1;
            }
        } else if (limit < value) {
            ++this.stepBalance;
            return -1;
        }
        return 0;
    }

    /**
     * The arguments are in the order min, max, value.
     */
    private int clamp(int min, int max, int value) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    private void showCenteredMessage(String text, int x, int y, int color) {
        graphics.setColor(color);
        this.drawText(text, x, y);
    }

    /**
     * The box is centered in the 240-px width, with 14 px per wrapped line. Example: width 200
     * with 2 lines gives left 20 and a frame at x 12 that is 216 wide and 52 high.
     */
    private void showOkDialog(String text, int y, int width) {
        int left = (240 - width) / 2;
        int lines = this.countChar(this.wrapText(text, width), '\n') + 1;
        int textHeight = lines * 14;
        this.drawFramedBox(left - 8, y - 4, width + 16, textHeight + 24);
        this.drawCenteredLabel(text, y, Color.rgb(0, 0, 0), width);
        int buttonY = y + 4 + textHeight;
        this.drawButton(" OK ", buttonY, Color.rgb(0, 0, 0), Color.rgb(192, 208, 255));
        this.resetGame();
        this.drawOkLabel(buttonY);
    }

    private void drawSkillInfo() {
        this.drawDialog("SKILL INFO", 5, 5, 230, 230, -1);
        if (!this.isOver) {
            this.drawCenteredTextAt("Round Won: " + this.roundsWon, 35, Color.rgb(0, 0, 0));
        }
        this.graphics2.drawImage(this.courtImage2, 20, 60);
        this.drawColoredText("Hori", 18, 115, Color.rgb(0, 0, 0));
        if (this.serveStatsMode) {
            this.drawServeStats(100, 54);
        } else {
            this.drawSkillChart(100, 54, false);
        }
        if (!this.isOver) {
            this.drawRankingSummary(200);
        }
    }

    /**
     * The flags are reset before the request, so a result left from an earlier request cannot end
     * this wait. Both loops block, polling every 30 ms, until the activity sets a flag.
     */
    private void waitForVideo() {
        this.activity.videoLoaded = false;
        this.activity.videoFailed = false;
        this.activity.videoRequested = true;
        graphics.beginFrame();
        graphics.setFontSize(12);
        this.drawCenteredText("Getting video...");
        graphics.endFrame();
        while (!this.activity.videoLoaded) {
            if (this.activity.videoFailed) break;
            this.sleepMs(30);
        }
        if (!this.activity.videoLoaded || this.activity.videoFailed) {
            graphics.beginFrame();
            this.drawCenteredText("Unable to retrieve video.");
            graphics.endFrame();
            this.waitForInputRelease();
            return;
        }
        graphics.beginFrame();
        this.drawCenteredText("Touch to start watching video");
        graphics.endFrame();
        // Waits until no input is held before playback starts.
        while (this.getInputFlags() != 0) {
            this.sleepMs(15);
        }
        this.videoReady = true;
        this.activity.videoPlaying = true;
        // Returns once the activity clears videoPlaying or reports failure.
        while (this.activity.videoPlaying) {
            if (this.activity.videoFailed) break;
            this.sleepMs(30);
        }
    }

    /**
     * Expired timers are removed before reading. While activeTimers is non-zero and hitFlagArr[0]
     * is false, a 3000 ms window runs. When it ends, activeTimers is forced to 0, so flags left
     * set are cleared after 3 s. lastInputMillis 0 means the window is not running.
     */
    private int getInputFlags() {
        this.expireTimers(System.currentTimeMillis());
        if (!this.hitFlagArr[0] && this.activeTimers != 0) {
            if (this.lastInputMillis == 0L) {
                this.lastInputMillis = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - this.lastInputMillis >= 3000L) {
                this.lastInputMillis = 0L;
                this.activeTimers = 0;
            }
        }
        return this.activeTimers;
    }

    private int zeroOffset(int x, int y) {
        return 0;
    }

    /**
     * Returns the text with a '\n' after every line, including the last. A single leading space on
     * each line is dropped. An explicit newline is used as the break only if the text before it
     * fits in maxWidth. Otherwise the line takes as many characters as fit. The break is then
     * adjusted so that punctuation stays on the line it ends, numbers and words are not split, and
     * words are moved whole where possible.
     */
    private String wrapText(String text, int maxWidth) {
        int pos = 0;
        String result = "";
        int lineStart = 0;
        while (pos < text.length()) {
            if (text.charAt(lineStart) == ' ') {
                ++lineStart;
                ++pos;
            }
            int breakAt = text.indexOf(10, lineStart);
            int newlineAt;
            if (breakAt == -1 || this.graphics2.stringWidth(text.substring(lineStart, breakAt)) > maxWidth) {
                // take as many characters as still fit into the width
                while (pos < text.length() && this.graphics2.stringWidth(text.substring(lineStart, pos + 1)) <= maxWidth) {
                    ++pos;
                }
                breakAt = pos;
                newlineAt = -1;
            } else {
                newlineAt = breakAt;
            }
            if (breakAt < text.length()) {
                char ch = text.charAt(breakAt);
                switch (ch) {
                    case '!':
                    case ',':
                    case '.':
                    case '?':
                    case '\u2026':
                    case '\u3001':
                    case '\u3002':
                    case '\uff01':
                    case '\uff1f':
                    case '\uff9e':
                    case '\uff9f': {
                        ++breakAt;
                        break;
                    }
                    default: {
                        if (Character.isDigit(ch)) {
                            // keep up to five digits of a number together
                            int steps = 5;
                            while (true) {
                                // Moves the break back over at most five digits. ch ends up as the
                                // character before the new break, and the letter check below uses
                                // it.
                                ch = text.charAt(breakAt - 1);
                                if (steps == 0 || !Character.isDigit(ch)) {
                                    break;
                                }
                                --breakAt;
                                --steps;
                            }
                        }
                        int wordStart;
                        wordCheck: {
                            if (Character.isUpperCase(ch) || Character.isLowerCase(ch) || ch == '\'') {
                                wordStart = breakAt + 1;
                                if (wordStart < text.length()) {
                                    char next = text.charAt(wordStart);
                                    if (!Character.isUpperCase(next) && !Character.isLowerCase(next)
                                            && next != '.' && next != ',' && next != '!' && next != '?'
                                            && next != '\'') {
                                        // The word ends exactly at the break, so the break does
                                        // not need to move.
                                        break wordCheck;
                                    }
                                }
                                // move back to the start of the word, at most twelve letters
                                int steps = 12;
                                while (true) {
                                    ch = text.charAt(wordStart - 1);
                                    if (steps == 0 || !Character.isUpperCase(ch) && !Character.isLowerCase(ch)
                                            && ch != '\'') {
                                        break;
                                    }
                                    --wordStart;
                                    --steps;
                                }
                            } else {
                                wordStart = breakAt;
                            }
                            // word too long to move: break where the width ended
                            if (Character.isUpperCase(ch) || Character.isLowerCase(ch) || ch == '\'') {
                                break;
                            }
                        }
                        breakAt = wordStart;
                        break;
                    }
                }
            }
            String line = result + text.substring(lineStart, breakAt);
            // An explicit newline was used as the break; skip past it so it is not copied into the
            // next line.
            if (newlineAt != -1) {
                ++breakAt;
            }
            if (newlineAt == -1) {
                result = line + "\n";
                // When a width break lands right on a newline, that newline is consumed so no
                // empty line follows.
                if (breakAt < text.length() && text.charAt(breakAt) == '\n') {
                    lineStart = breakAt + 1;
                    pos = breakAt + 1;
                    continue;
                }
            } else {
                result = line + "\n";
            }
            lineStart = breakAt;
            pos = breakAt;
        }
        return result;
    }

    private int moveCounter(int value, int limit, boolean decrease) {
        return this.moveCounterWithLimits(value, limit, decrease, false, false);
    }

    /**
     * Only controlMode 1 is limited, and it may advance only in the paused states 102 and 116.
     */
    private boolean canAdvance() {
        if (this.controlMode != 1) {
            return true;
        }
        return this.isPaused();
    }

    private void drawCenteredTextBottom(String text, int y, int color) {
        graphics.setColor(color);
        this.drawText(text, (240 - this.measureWidth(text)) / 2, y);
    }

    /**
     * Frames are chosen in priority order: state 187, state 201, the delay while audioMuted, toss,
     * spin, then the normal stance. Columns are 31 px apart for 30-wide frames and 38 px apart for
     * 37-wide frames.
     */
    private void drawPlayerAnimation() {
        int quarter;
        if (this.state == 187) {
            this.drawFrame(30, 64, 0, 0);
            return;
        }
        if (this.state == 201) {
            int column = this.frameCounter < 10 ? 1 : 2;
            this.drawFrame(30, 64, column * 31, 0);
            return;
        }
        int previousDelay = this.delayFrames;
        // delayFrames is decremented on every call that reaches here, even when not muted, so it
        // can go below zero. Only a value above zero selects a delay frame.
        this.delayFrames = previousDelay - 1;
        if (previousDelay > 0 && this.audioMuted) {
            int column = this.delayFrames >= 6 ? 3 : 4;
            this.drawFrame(30, 64, column * 31, 0);
            return;
        }
        // The post-decrement also runs when the counter is already 0 or below, so these counters
        // keep falling. Only values above zero draw a frame.
        if (this.tossFrames-- > 0) {
            if (this.aiMode == 0 || this.aiMode == 2) {
                int srcX = this.animStep2 == 0 ? 38 : 0;
                this.drawFrame(37, 55, srcX, 188);
            } else if (this.aiMode == 1) {
                int srcX = this.ballInCourt ? 152 : 190;
                if (this.animStep2 == 0) {
                    this.drawFrame(37, 41, srcX, 146);
                } else {
                    this.drawFrame(37, 40, srcX, 105);
                }
            }
            return;
        }
        if (this.ballSpin4-- > 0) {
            if (this.animStep2 == 0) {
                if (this.aiMode == 4) {
                    this.drawFrame(37, 41, 114, 146);
                } else if (this.aiMode == 5) {
                    this.drawFrame(37, 41, 152, 146);
                }
            } else if (this.animStep2 == 100) {
                if (this.aiMode == 4) {
                    this.drawFrame(37, 40, 114, 105);
                } else if (this.aiMode == 5) {
                    this.drawFrame(37, 40, 152, 105);
                }
            }
            return;
        }
        int column = 0;
        if (this.flashTimer > 0) {
            quarter = this.frameCounter / 4;
            // Takes the absolute value before % 2 so negative counters still alternate. The column
            // flips every 4 frames, e.g. frameCounter 0–3 gives 0 and 4–7 gives 1.
            column = (quarter <= 0 ? -quarter : quarter) % 2;
            --this.flashTimer;
        }
        // Column 76 is used only when ballSpeed7 exceeds 14000, aiEnabled is off and flashTimer
        // has run out.
        if (this.ballSpeed7 <= 14000 || this.aiEnabled || this.flashTimer != 0) {
            // ballTarget 50 selects the centered frame. Below 50 uses the 41-high row at y 146;
            // above 50 uses the 40-high row at y 105.
            if (this.ballTarget == 50) {
                quarter = this.frameCounter / 4;
                this.drawFrame(30, 39, (quarter <= 0 ? -quarter : quarter) % 2 * 31, 65);
                return;
            }
            int srcX = column * 38;
            if (this.ballTarget < 50) {
                this.drawFrame(37, 41, srcX, 146);
            } else {
                this.drawFrame(37, 40, srcX, 105);
            }
            return;
        }
        if (this.ballTarget < 50) {
            this.drawFrame(37, 41, 76, 146);
        } else {
            this.drawFrame(37, 40, 76, 105);
        }
    }

    /**
     * frameIndex selects the page: 0 stats, 1 labeled stats without portrait or header, 2 serve
     * list. inOption switches the menus to set 1 instead of set 0.
     */
    private void drawCharacterInfo() {
        this.drawFullDialog("SKILL INFO", 0, 0, 240, 240, -1);
        if (this.frameIndex != 1) {
            this.drawCenteredTextAt("Rounds Won: " + this.roundsWonCount, 35, Color.rgb(0, 0, 0));
        }
        if (this.inOption) {
            if (this.frameIndex != 1) {
                this.graphics2.drawImage(this.ballImages, 20, 60);
                this.drawColoredText("\u30b9\u30c6\u30cf\u30f3\u57ce", 18, 115, Color.rgb(0, 0, 0));
            }
            if (this.frameIndex == 0) {
                this.drawStatsMenu(100, 54, false, false, false, false, 1);
            } else if (this.frameIndex == 1) {
                this.drawStatsLabels(false);
                this.drawStatsMenu(10, 54, false, false, false, true, 1);
            } else if (this.frameIndex == 2) {
                this.drawServeList(100, 54, 1);
            }
        } else {
            if (this.frameIndex != 1) {
                this.drawSprite(0, 20, 60);
                this.drawColoredText("Taro", 18, 115, Color.rgb(0, 0, 0));
            }
            if (this.frameIndex == 0) {
                this.drawStatsMenu(100, 54, false, false, false, false, 0);
            } else if (this.frameIndex == 1) {
                this.drawStatsLabels(false);
                this.drawStatsMenu(10, 54, false, false, false, true, 0);
            } else if (this.frameIndex == 2) {
                this.drawServeList(100, 54, 0);
            }
        }
        if (!this.continueAllowed) {
            this.drawRankingDetail(200);
        }
    }

    /**
     * The event is handled only when the canvas is not busy; otherwise false is returned and the
     * event is dropped. Action 0 places the touching pointer and action 1 sets the ball position
     * from it. Action 2 tracks every pointer, using its array index as the id.
     */
    private boolean handleTouchPoints(int action, int pointer, int pointerCount, float[] xs, float[] ys) {
        synchronized (SyncLock.LOCK) {
            if (!graphics.isBusy()) {
                switch (action) {
                    case 0: {
                        this.placePlayer((int) xs[pointer], (int) ys[pointer], pointer);
                        break;
                    }
                    case 1: {
                        this.setBallPosition((int) xs[pointer], (int) ys[pointer], pointer);
                        break;
                    }
                    case 2: {
                        int index = 0;
                        while (index < pointerCount) {
                            this.trackPosition((int) xs[index], (int) ys[index], index);
                            ++index;
                        }
                        break;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 3 holds the first shot and slot 4 the second. Only codes 4–7 have names.
     */
    private String shotTypeLabel(boolean second) {
        int shot = this.shotSlots[second ? 4 : 3];
        if (shot == 4) {
            return "SHOT";
        }
        if (shot == 5) {
            return "DROP";
        }
        if (shot == 6) {
            return "SLICE";
        }
        if (shot == 7) {
            return "LOB";
        }
        return "--";
    }

    /**
     * Linear interpolation between three anchors at positions 40, 120 and 200, held flat outside
     * that range. Integer division truncates. Example: offsetTable {0, 10, 20} and position 80
     * give (10*40 + 0*40)/80 = 5, so 75 is returned.
     */
    private int computeOffset(int position) {
        int offset;
        if (position < 40) {
            offset = this.offsetTable[0];
        } else if (position < 120) {
            offset = (this.offsetTable[1] * (position - 40) + this.offsetTable[0] * (120 - position)) / 80;
        } else if (position < 200) {
            offset = (this.offsetTable[1] * (200 - position) + this.offsetTable[2] * (position - 120)) / 80;
        } else {
            offset = this.offsetTable[2];
        }
        return position - offset;
    }

    private void setSlot(int index, int value, boolean flag) {
        this.slotValues[index] = value;
        this.slotFlags[index] = flag;
    }

    /**
     * Moves scrollOffset one step at a time. It decreases while value is below scrollMax and
     * increases while value is above 250. value is a local copy that tracks each step. Holding for
     * 50 or more frames, or passing fastest, allows up to 100 steps. Holding for 20 or more, or
     * passing fast, allows up to 10. Otherwise at most one step is taken. The result is the signed
     * number of steps: positive for decrease, negative for increase.
     */
    private int moveCounterWithLimits(int value, int limit, boolean decrease, boolean fast, boolean fastest) {
        int offset = this.scrollOffset;
        int step = 0;
        if (offset == 0 && decrease) {
            return 0;
        }
        if (!fastest && this.holdFrames >= 50 || fastest) {
            int moved = 0;
            for (; step < 100; step++) {
                int current = this.scrollOffset;
                // Stops early once the offset reaches 0, so it never goes below zero on a
                // decrease.
                if (current == 0 && decrease) {
                    return moved;
                }
                if (decrease) {
                    if (value < this.scrollMax) {
                        this.scrollOffset = current - 1;
                        moved++;
                        value++;
                    }
                } else if (250 < value) {
                    this.scrollOffset = current + 1;
                    moved--;
                    value--;
                }
            }
            return moved;
        }
        if (!fast && this.holdFrames >= 20 || fast) {
            int moved = 0;
            for (; step < 10; step++) {
                int current = this.scrollOffset;
                if (current == 0 && decrease) {
                    return moved;
                }
                if (decrease) {
                    if (value < this.scrollMax) {
                        this.scrollOffset = current - 1;
                        moved++;
                        value++;
                    }
                } else if (250 < value) {
                    this.scrollOffset = current + 1;
                    moved--;
                    value--;
                }
            }
            return moved;
        }
        if (decrease) {
            if (value < this.scrollMax) {
                this.scrollOffset = offset - 1;
                return 1;
            }
        } else if (250 < value) {
            this.scrollOffset = offset + 1;
            return -1;
        }
        return 0;
    }

    private boolean isPaused() {
        return this.state == 102 || this.state == 116;
    }

    /**
     * The clock is redrawn only outside state -4. It is redrawn in landscape when shown, or on the
     * first call. Calendar field 11 is HOUR_OF_DAY and field 12 is MINUTE, so minuteOfDay is
     * 0–1439.
     */
    private void updateClockTick() {
        boolean showClock = (this.optionFlags & 1) != 0 || this.hasNewEvent;
        if ((!this.isPortrait && showClock || this.lastMinute == 0) && this.state != -4) {
            Calendar calendar = Calendar.getInstance();
            int minuteOfDay = calendar.get(11) * 60 + calendar.get(12);
            // lastMinute 0 also stands for "not yet drawn", so at minute 0 of the day the clock is
            // redrawn on every call.
            if (this.lastMinute != minuteOfDay || this.lastMinute == 0) {
                this.lastMinute = minuteOfDay;
                this.drawClock(showClock);
            }
        }
    }

    /**
     * ballCount2 and anchorY hold hundredths of a pixel. The frame is centered horizontally and
     * its bottom sits 3 px below the anchor. Example: ballCount2 12000 and width 30 give x 105.
     * The drawn rectangle is kept in frameX/frameY/frameWidth/frameHeight.
     */
    private void drawFrame(int width, int height, int srcX, int srcY) {
        this.graphics2.drawRegion(this.ballImage3, this.ballCount2 / 100 - width / 2, this.anchorY / 100 + 3 - height, srcX, srcY, width, height);
        this.frameWidth = width;
        this.frameHeight = height;
        this.frameX = this.ballCount2 / 100 - width / 2;
        this.frameY = this.anchorY / 100 + 3 - height;
    }

    private void drawGameStats() {
        String string;
        // State 226 is the end of the match. isGameOver true picks the winning text and false the
        // losing text.
        if (this.state == 226) {
            this.drawDialog("GAME OVER", 5, 5, 230, 230, -1);
            this.drawCenteredTextAt((this.isGameOver ? "You beat " : "You lost to ") + this.opponentName + (this.isGameOver ? "!" : "..."), 35, Color.rgb(0, 0, 0));
            string = this.isGameOver ? "All right!" : "Oh man...";
        } else {
            this.drawDialog("GAME INFO", 5, 5, 230, 230, -1);
            this.drawCenteredTextAt(this.messageText, 35, Color.rgb(0, 0, 0));
            string = "Hori vs " + this.opponentName;
        }
        this.drawCenteredText2(string, 52);
        this.drawBeveledRect(10, 70, 220, 160, Color.rgb(0, 32, 0), Color.rgb(0, 128, 0), Color.rgb(32, 160, 32));
        this.graphics2.drawImage(this.courtImage2, 102, 80);
        this.drawOpponentPortrait(this.opponentId, 172, 80);
        this.drawLineSeries(11, 138, 218, 1, Color.rgb(32, 160, 32), 1);
        this.drawLineSeries(11, 156, 218, 1, Color.rgb(32, 160, 32), 1);
        this.drawLineSeries(11, 174, 218, 1, Color.rgb(32, 160, 32), 1);
        this.drawLineSeries(11, 192, 218, 1, Color.rgb(32, 160, 32), 1);
        this.drawLineSeries(11, 210, 218, 1, Color.rgb(32, 160, 32), 1);
        this.drawLineSeries(90, 71, 158, 0, Color.rgb(32, 160, 32), 1);
        this.drawLineSeries(160, 71, 158, 0, Color.rgb(32, 160, 32), 1);
        this.drawShadowText("Points", 14, 141, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawShadowText("Games", 14, 159, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawShadowText("Aces", 14, 177, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawShadowText("Return Aces", 14, 195, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawShadowText("First Serve", 14, 213, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawScore(true, 122, 141);
        this.drawScore(false, 192, 141);
        this.drawCenteredText3("" + this.playerGames, 122, 159, 2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawCenteredText3("" + this.opponentGames, 192, 159, 2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawCenteredText3("" + this.playerAces, 110, 177, 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawCenteredText3("" + this.opponentAces, 180, 177, 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawCenteredText3("" + this.playerReturnAces, 110, 195, 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawCenteredText3("" + this.opponentReturnAces, 180, 195, 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        if (this.playerServes > 0) {
            // Guarded by the count above, so no division by zero; nothing is drawn when there were
            // no serves. Example: 20 serves with 5 faults gives 75%.
            this.drawCenteredText3((this.playerServes - this.playerFaults) * 100 / this.playerServes + "%", 110, 213, 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        if (this.opponentServes > 0) {
            this.drawCenteredText3((this.opponentServes - this.opponentFaults) * 100 / this.opponentServes + "%", 180, 213, 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
    }

}
