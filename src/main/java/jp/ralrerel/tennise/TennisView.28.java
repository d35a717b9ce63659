package jp.ralrerel.tennise;
import android.graphics.Color;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * メインのビューを受け持ちます。
 */
class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private int frameCounter;
    private boolean paused;
    private boolean isServing;
    private boolean isServing2;
    private int cpuPower;
    private boolean aiTrailing;
    private boolean mirrored;
    private int advantage;
    private int laneHeight;
    private int fatigue2;
    private int frameCounter2;
    private int heightPower;
    private int cellX;
    private int ballX5;
    private int ballSpeedX;
    private int idleCount;
    private int controlMode;
    private int ballX6;
    private int ballSpeedW4;
    private int acesServed;
    private int baseDelay;
    private int altDelay;
    private int keyCode;
    private int wideCourtPx;
    private int ballDistance;
    private int backStepPx;
    private int selectedOption;
    private int ballVelocityX;
    private int ballVelocity;
    private int accumulator;
    private int ballVelocity2;
    private int phase;
    private int menuOption;
    private int speedBoost;
    private int ballDistance2;
    private int curveAmount;
    private boolean isDoubleHit;
    private int accum;
    private int cursorPosition;
    private int touchAction;
    private boolean ballInPlay2;
    private boolean moveR;
    private int accel;
    private boolean ballOutFlag;
    private boolean autoPlay3;
    private int finishScene;
    private boolean soundOn;
    private int hitCount2;
    private int operationMode;
    FrameBitmap portraitImage;
    private int bias;
    private int exitCode;
    private boolean isDone;
    private int idleTimer;
    private int agility;
    private GameCanvas graphics2;
    private boolean ballHit2;
    private int animStep;
    private boolean isNet;
    private int chainLength;
    private int rank;
    private boolean isCenterHit;
    private boolean autoPlay4;
    private int animTime;
    private int hitCountTotal;
    FrameBitmap ballShadowSprite;
    private int validFrames;
    private int zoomLevel;
    private boolean moveL;
    private int bodyRow;
    private int label1X;
    private int[] bestScores;
    private boolean[] inBounds;
    private boolean[] dangerFlag;
    private boolean[] ballBounced;
    private boolean[] hasBall;
    /**
     * Kept within 0..100, and the ends 0 and 100 are tested exactly.
     */
    private int[] ballX4;
    private int[] ballY3;
    private int[] animTimes;
    private int[] ballRefX;
    private int[] heights;
    private int[] courtSide;
    private int[] cellY;
    private int[] ballTargetArr;
    private int[] digitOrder;
    private int[] ballTrail;
    private int[] altBaseArr;
    private int[] backSpinDegrees;
    private int[] ballSpinArr;
    private int[] rallyArr;
    private int[] ballRadii;
    private int[] aimPoint;
    private int[] aimArr;
    private int[] courtRect;
    private int[] nameTable;
    private int[] holdTimers;
    private int[] hitMarks;
    private final String[] menuLabels;
    private final String[] buttonLabels;
    private boolean hasSoftKeys;

    /**
     * 端末の乗っているキーを処理に設定します。
     */
    private int mapKey(int keyCode) {
        // Mode 1 uses mapKeyToButton. With a gamepad START key present, only four keys map and the
        // soft-key check is skipped. The parameter hides the keyCode field.
        if (controlMode != 1) {
            if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_START)) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return 1;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        return 10;
                    case KeyEvent.KEYCODE_BUTTON_X:
                        return 7;
                    case KeyEvent.KEYCODE_BUTTON_Y:
                        return 6;
                }
                return -1;
            }
        } else {
            return mapKeyToButton(keyCode);
        }
        // Without a gamepad, soft keys disable all mapping; otherwise the system keys all map to
        // 1.
        if (hasSoftKeys) {
            return -1;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return 1;
        }
        return -1;
    }

    private void updateGame() {
        // ballY3 and animTimes hold 100 times the units used for hit tests. Example: 12345 becomes
        // 123.
        ballRadii[0] = ballY3[0] / 100;

        aimPoint[0] = animTimes[0] / 100;

        // ballRefX[0] counts down to 0 and never below.
        if (ballRefX[0] > 0)
            ballRefX[0]--;
        getInputFlags();
        int leftMove;
        // ballX4[0] moves in steps of 30 and is clamped below, so from 0 it reaches 100 on the
        // fourth frame (30, 60, 90, then 120 clamped). Until it gets there, the move uses altDelay
        // instead of baseDelay.
        if (isKeyPressed(3)) {
            // Each direction key checks the flag that the opposite key sets, so reversing
            // direction during one hit sets ballOutFlag. That adds 60 to the move and stops the
            // auto-alignment below. These flags are cleared only after a hit.
            if (ballInPlay2) {
                ballOutFlag = true;
            }
            if (ballX4[0] == 100) {
                leftMove = (ballOutFlag ? 60 : 0) + baseDelay;
            } else {
                ballX4[0] += 30;
                leftMove = altDelay;
            }
            nameTable[0] = 5;
            ballSpeedX++;
            if (!autoPlay3) {
                isDoubleHit = true;
            }
        } else {
            if (ballSpeedX > 0) {
                ballSpeedX--;
            }
            leftMove = 0;
        }

        int rightMove;
        if (isKeyPressed(2)) {
            if (isDoubleHit) {
                ballOutFlag = true;
            }
            if (ballX4[0] == 0) {
                rightMove = (ballOutFlag ? 60 : 0) + baseDelay;
            } else {
                ballX4[0] -= 30;
                rightMove = altDelay;
            }
            nameTable[0] = 5;
            idleCount++;
            if (!autoPlay3)
                ballInPlay2 = true;
        } else {
            if (idleCount > 0) {
                idleCount--;
            }
            rightMove = 0;
        }

        // 自動でボールの位置に寄せる
        if (!autoPlay3 && !soundOn) {
            int laneCenter = getLaneTargetX(0);
            accumulator = laneCenter;
            boolean done;
            if (!ballOutFlag) {
                int paddleColumn = ballY3[0];
                if (laneCenter + 1600 < paddleColumn) {
                    if (leftMove > 0 && agility > 10) {
                        ballOutFlag = true;
                        leftMove += 60;
                    } else {
                        if (rightMove > 0) {
                            rightMove += 60;
                        } else if (ballRefX[0] == 0) {
                            rightMove += keyCode;
                        }
                        nameTable[0] = 5;
                    }
                    done = true;
                } else if (laneCenter - 1600 <= paddleColumn) {
                    if (leftMove > 0) {
                        ballOutFlag = true;
                        leftMove += 60;
                    }
                    if (rightMove > 0) {
                        ballOutFlag = true;
                        rightMove += 60;
                    }
                    done = false;
                } else {
                    if (rightMove > 0 && agility > 10) {
                        ballOutFlag = true;
                        rightMove += 60;
                    } else {
                        if (leftMove > 0) {
                            leftMove += 60;
                        } else if (ballRefX[0] == 0) {
                            leftMove += keyCode;
                        }
                        nameTable[0] = 5;
                    }
                    done = true;
                }
            } else {
                done = false;
            }
            // Nudges ballX4[0] toward the lane side unless phase is 8 or isCenterHit is set. This
            // happens only when the player is idle and hasBall[0] is false, or when the band check
            // above has already pushed.
            if (phase != 8 && !isCenterHit && (!hasBall[0] && rightMove == 0 && leftMove == 0 || done)) {
                if (laneCenter < ballY3[0]) {
                    ballX4[0] -= 30;
                } else if (laneCenter > ballY3[0]) {
                    ballX4[0] += 30;
                }
            }
        }
        // Clamping keeps the exact ==0 and ==100 tests above reachable despite the 30-unit steps.
        if (ballX4[0] > 100)
            ballX4[0] = 100;
        if (ballX4[0] < 0)
            ballX4[0] = 0;

        // Shot keys are checked in the order 4, 5, 7, 6. chainLength counts consecutive frames
        // with a shot key held and resets to 0 when none is held. Key 4 leaves shotType at -1 with
        // m true, so the type is chosen later from ballDistance.
        boolean m;
        int shotType;
        if (isKeyPressed(4)) {
            ++chainLength;
            shotType = -1;
            m = true;
        } else if (isKeyPressed(5)) {
            ++chainLength;
            shotType = 8;
            m = true;
        } else if (isKeyPressed(7)) {
            shotType = backSpinDegrees[0] >= 1000 ? 4 : 3;
            ++chainLength;
            m = true;
        } else if (!isKeyPressed(6)) {
            chainLength = 0;
            shotType = -1;
            m = false;
        } else {
            ++chainLength;
            shotType = 1;
            m = true;
        }

        if (isKeyPressed(0)) {
            if (aimPoint[0] > 140) {
                if (phase == 8 || isCenterHit) {
                    ballOutFlag = true;
                }
                animTimes[0] -= wideCourtPx;
                nameTable[0] = 5;
                bestScores[0] -= 8;
            } else {
                ++chainLength;
                shotType = 0;
                m = true;
            }
        }
        //下
        if (isKeyPressed(1)) {
            if (aimPoint[0] < 227) {
                animTimes[0] += backStepPx;
                nameTable[0] = 5;
                bestScores[0] -= 8;
            } else if (ballBounced[0]) {
                shotType = getDecorationCode(2);
                if (shotType != -1) {
                    ++chainLength;
                    m = true;
                }
            } else {
                shotType = getDecorationCode(1);
                if (shotType != -1) {
                    ++chainLength;
                    m = true;
                }
            }
        }
        // aimPoint[0] still holds the value from the top of the frame here, because the vertical
        // moves above change only animTimes[0]. hasBall[0] therefore reflects the position before
        // this frame's up or down step.
        hasBall[0] = aimPoint[0] <= 180;
        ballY3[0] += leftMove;
        ballY3[0] -= rightMove;

        // Movement drains bestScores[0]: a move of 90 costs 3 per frame, and each vertical step
        // costs 8.
        bestScores[0] -= leftMove / 30;
        bestScores[0] -= rightMove / 30;

        int playerColumn = cellX;
        int ballColumn = ballX5;
        int ballPos = ballY3[0] / 100;
        ballRadii[0] = ballPos;
        int aimPos = animTimes[0] / 100;
        aimPoint[0] = aimPos;

        // Hysteresis: autoPlay4 is set below 90, cleared above 150, and left unchanged in between.
        if (ballPos < 90 && !autoPlay4) {
            autoPlay4 = true;
        } else if (ballPos > 150 && autoPlay4) {
            autoPlay4 = false;
        }

        // 打球判定
        if (autoPlay3)
            return;
        // The vertical hit window is asymmetric: ballColumn must lie from aimPos - 22 to aimPos +
        // 20.
        if (!m || isNet || isDone || isServing2 || ballColumn < aimPos - 22 || ballColumn > aimPos + 20) {
            return;
        }
        // The horizontal window is ±22 when exitCode is 0. Otherwise it is ±30, or 30 on one side
        // and 28 on the other while serving, with the sides swapped by mirrored.
        if (exitCode == 0) {
            if (ballPos - 22 > playerColumn)
                return;
            if (ballPos + 22 < playerColumn)
                return;
        } else {
            if (isServing) {
                if (mirrored) {
                    if (ballPos - 30 > playerColumn)
                        return;
                    if (ballPos + 28 < playerColumn)
                        return;
                } else {
                    if (ballPos - 28 > playerColumn)
                        return;
                    if (ballPos + 30 < playerColumn)
                        return;
                }
            } else {
                if (ballPos - 30 > playerColumn)
                    return;
                if (ballPos + 30 < playerColumn)
                    return;
            }
        }

        if (ballDistance > 4000)
            return;

        int width = ballVelocity;
        if (width <= 0)
            width = -width;
        int skill;
        if (courtSide[0] > 50)
            skill = ballTrail[0];
        else
            skill = altBaseArr[0];
        int killSteal = 0;
        if (ballColumn > aimPos)
            killSteal = ballColumn - aimPos;
        int playerHigh = 0;
        if (killSteal == 0) {
            int diff = ballPos - playerColumn;
            // playerHigh is 30 minus the horizontal gap and is used only when the ball is not
            // below aimPos. Example: a gap of 10 gives 20.
            playerHigh = 30 - (diff <= 0 ? -diff : diff);
        }
        ballX6 = aimPos - 140;
        int depth = 227 - aimPos;
        ballSpeedW4 = depth;
        int height = aimPos - ballColumn;
        acesServed = height;
        int risk;
        int offset;
        if (exitCode == 0) {
            if (soundOn || isDone)
                return;
            if (agility < 8 && ballDistance2 < 200) {
                return;
            }
            if (aiTrailing && agility < 9) {
                return;
            }
            int boxHigh = 55;
            if (shotType != -1) {
                if (shotType == 1) {
                    shotType = 6;
                } else if (shotType == 4) {
                    shotType = 3;
                }
            } else {
                if (ballDistance > 2150)
                    shotType = 5;
                else {
                    shotType = 6;
                    boxHigh = 25;
                }
            }
            int side = ballX4[0];
            offset = height + 5;
            // The threshold shifts by 5 when ballX4[0] sits at either end. The sign of
            // ballVelocityX picks the direction. Example: height 10, boxHigh 55 and playerHigh 20
            // give 55 * 15 + 60 = 885.
            if (ballPos > playerColumn - (side == 0 ? 5 : side == 100 ? -5 : 0)) {
                ballVelocityX = boxHigh * offset + playerHigh * 3;
                courtSide[0] = 0;
                ballX4[0] = 0;
            } else {
                ballVelocityX = -offset * boxHigh - playerHigh * 3;
                courtSide[0] = 100;
                ballX4[0] = 100;
            }
            holdTimers[0] = 10;
            if (agility < 10) {
                risk = (10 - agility) * 50;
            } else {
                risk = 0;
            }
            int rally = rallyArr[0];
            // Example: rally 300 gives a limit of 500, so width 650 adds 150 risk.
            int limit = (rally + 1700) / 4;
            if (width > limit)
                risk += width - limit;
            if (shotType != 8) {
                if (shotType == 6 && risk < 300
                        && (width < skill / 6 + 600 && aimPos > 175 || width < skill / 15 + 450 && aimPos > 155)) {
                    if (width > skill / 20 + 500 && depth > 2) {
                        risk += width / 8 + 300;
                    }
                    shotType = 0;
                } else if (shotType == 5 && width < rally / 10 + 400 && ballDistance >= 3000) {
                    shotType = (mirrored ? ballPos > playerColumn : ballPos < playerColumn) ? 7 : 2;
                    // For distances above 3500 this term is negative and lowers risk. Example:
                    // 3700 adds -100.
                    if (ballDistance > 3500)
                        risk += (3500 - ballDistance) / 2;
                }
            }
        } else { // サーブ以外の場合
            if (agility < 9) {
                return;
            }
            if (shotType == -1) {
                shotType = 0;
            }
            int boxHigh;
            if (width < 300 && !soundOn && ballDistance > 2700 && shotType == 0) {
                boxHigh = 70;
                shotType = 2;
            } else if (soundOn) {
                boxHigh = 66;
            } else {
                boxHigh = 68;
            }
            offset = height + 2;
            int side = ballX4[0];
            int sideRisk;
            int baseSkill;
            if (side < 50) {
                int power = boxHigh + altBaseArr[0] / 120;
                sideRisk = side * 20 + (ballSpeedX * 15 + idleCount * 5);
                if (ballPos + 5 < playerColumn) {
                    return;
                }
                int vIndex = ballPos < playerColumn ? 30 : playerHigh;
                ballVelocityX = power * offset + depth / 2 + vIndex * 3 + chainLength * 10;
                courtSide[0] = 0;
                baseSkill = altBaseArr[0];
            } else {
                int power = boxHigh + ballTrail[0] / 90;
                sideRisk = (100 - side) * 20 + (ballSpeedX * 5 + idleCount * 15);
                if (ballPos - 5 > playerColumn) {
                    return;
                }
                int vIndex = ballPos > playerColumn ? 30 : playerHigh;
                ballVelocityX = -offset * power - depth / 2 - vIndex * 3 - chainLength * 10;
                courtSide[0] = 100;
                baseSkill = ballTrail[0];
            }
            holdTimers[0] = 10;
            int gap = ballPos - playerColumn;
            int absGap = gap > 0 ? gap : -gap;
            // Each unit of gap beyond 25 costs 160. Example: sideRisk 30, gap 28 and depth 10 give
            // 30 + 480 + 30 = 540.
            risk = (absGap > 25 ? sideRisk + (absGap - 25) * 160 : sideRisk) + depth * 3;
            if (shotType != 2) {
                if (risk > 500
                        || (soundOn ? width > baseSkill / 5 + 900 : width > 950)
                        || side < 50 && ballDistance > 2800 && !isServing && !mirrored
                        || side > 50 && ballDistance > 2800 && !isServing && mirrored) {
                    risk = (depth == 0 && shotType != 1) ? risk + 150 : risk;
                    shotType = 1;
                }
            }
            // The overspeed penalty below counts double for every shot except type 1, with a
            // minimum of 150 or 100 per unit factor.
            int smallPower = (shotType == 1 ? 1 : 2);

            if (soundOn) {
                int heightWidth = (ballTrail[0] + altBaseArr[0]) / 30 + 670;
                if (width > heightWidth) {
                    int aceFlag = width - heightWidth;
                    if (aceFlag <= 150)
                        aceFlag = 150;
                    risk += aceFlag * smallPower;
                }
            } else {
                int heightWidth = (ballTrail[0] + altBaseArr[0]) / 350 + 420;
                if (width > heightWidth) {
                    int aceFlag = width - heightWidth;
                    if (aceFlag <= 100)
                        aceFlag = 100;
                    risk += aceFlag * smallPower;
                }
            }
        }
        // Skill, spin and advantage can push risk below 0. Only types 0, 1, 2 and 7 are capped (at
        // 500, 600 and 400).
        switch (shotType) {
            case 0:
                risk += (999 - skill * 14 / 10 - advantage * 100) / 6;
                ballVelocityX = ballVelocityX * (skill + 3000 + advantage * 100) / 3999;
                // Type 0 drains bestScores[0] by 45 to 100 depending on courtSide, mirrored and
                // isServing.
                if (courtSide[0] == 100) {
                    bestScores[0] -= 45;
                    if (mirrored)
                        bestScores[0] -= isServing ? 55 : 45;
                    else
                        bestScores[0] -= 45;
                } else if (mirrored) {
                    bestScores[0] -= 45;
                } else
                    bestScores[0] -= (isServing ? 55 : 45);

                if (risk > 500) {
                    risk = 500;
                }
                break;
            case 1:
                risk += (999 - backSpinDegrees[0]) / 6;
                // Only distances under 1500 add risk, 10 per 100 short. Example: 800 adds 70.
                if (ballDistance < 1500)
                    risk += (15 - ballDistance / 100) * 10;
                else
                    risk += (15 - 15) * 10;
                if (risk >= 600) {
                    risk = 600;
                }
                bestScores[0] -= 20;
                break;
            case 2:
            case 7:
                risk += (999 - ballSpinArr[0] - advantage * 100) / 6;
                if (risk >= 400) {
                    risk = 400;
                }
                bestScores[0] -= 70;
                break;
            case 3:
            case 8:
                risk += (2599 - backSpinDegrees[0] - advantage * 100) / 20;
                bestScores[0] -= 20;
                break;
            case 4:
                risk += (2599 - backSpinDegrees[0] - advantage * 100) / 20;
                bestScores[0] -= 45;
                break;
            case 5:
            case 6:
                risk += (999 - ballTargetArr[0] * 3 / 4 - ballSpinArr[0] / 4 - advantage * 100) / 6;
                bestScores[0] -= 35;
                break;
            default:
                break;
        }
        // Applies only when depth is above 2. Example: ballDistance 400 adds 120, and 1000 or more
        // adds nothing.
        if (depth > 2) {
            if (ballDistance > 1000)
                risk += (1000 - 1000) * 200 / 1000;// 距離が遠いとアウト率が高くなる
            else
                risk += (1000 - ballDistance) * 200 / 1000;
        }
        setupShotPhysics(true, shotType, killSteal, risk, 0, width);
        // This compares the risk after setupShotPhysics has received it. dangerFlag is raised only
        // when fatigue2 is above 5.
        if (risk > fatigue2 + 600 - heightPower) {
            ballVelocityX /= 2;
            if (fatigue2 > 5) {
                dangerFlag[0] = true;
            }
        }
        if ((shotType == 7) && randomBelow2(3000) < ballSpinArr[0]) {
            ballVelocityX = aimArr[0] <= 120 ? ballVelocity : -ballVelocity;
        }
        // Near either screen edge (38 or less, 202 or more) the sideways speed is replaced, which
        // discards the halving and the shot 7 choice above. Example: playerColumn 30 and
        // ballVelocity 1000 give -1000 * (30 - 52) / 165 = 133.
        int pDigitalX = getPlayerScreenX() / 100;
        if (pDigitalX <= 38) {
            int speed = ballVelocity;
            ballVelocityX = -speed * (playerColumn - 52) / 165;
            if (shotType == 1 && risk < 200) {
                ballVelocity = speed - 50;
                ballVelocity2 -= 20;
            }
        } else if (202 <= pDigitalX) {
            int speed = ballVelocity;
            ballVelocityX = -speed * (playerColumn - 188) / 165;
            if (shotType == 1 && risk < 200) {
                ballVelocity = speed - 50;
                ballVelocity2 -= 20;
            }
        }
        accum = 0;
        getPlayerScreenX();
        boolean dropShot = false;
        switch (shotType) {
            case 0:
                if (inBounds[0] || ballBounced[0]) {
                    if (ballDistance2 < 0 && randomBelow2(2500) < skill) {
                        int trail = ballTrail[0];
                        speedBoost += trail * 2 / 1000;
                        ballVelocity2 += trail * 20 / 1000;
                        accel += trail * 25 / 1000;
                    }
                } else {
                    dropShot = true;
                }
                break;
            case 1:
                if (backSpinDegrees[0] > 1500 && risk <= 150 && randomBelow2(1) == 0 && !hasBall[0]) {
                    if (courtSide[0] == 100) {
                        ballVelocityX -= 40;
                        accum = -30;
                    } else {
                        ballVelocityX += 40;
                        accum = 30;
                    }
                }
                break;
            case 2:
                if ((offset <= 0 ? -offset : offset) > 13 && risk < 200) {
                    if (exitCode == 0) {
                        ballVelocityX = ballVelocityX * 22 / 20;
                        ballVelocity = ballVelocity * 18 / 20;
                        ballVelocity2 += 45;
                        accel += 35;
                    } else {
                        ballVelocityX = ballVelocityX * 25 / 20;
                        ballVelocity = ballVelocity * 17 / 20;
                        ballVelocity2 += 21;
                        accel += 55;
                    }
                }
                break;
            case 5:
            case 7:
                dropShot = true;
                break;
            case 8:
                ballVelocityX = ballVelocityX * 25 / 20;
                break;
            default:
                break;
        }
        // A drop applies only when risk is below 0; adding 500 then sets the slowdown. Example:
        // risk -200 becomes 300, so j3 is 3 and ballVelocity is scaled by 18/20. Below -500 the
        // factor falls under 15/20.
        if (dropShot && (offset <= 0 ? -offset : offset) > 17 && risk < 0) {
            risk += 500;
            int j3 = risk / 100;
            if (exitCode == 0) {
                ballVelocityX = ballVelocityX * 22 / 20;
                ballVelocity = ballVelocity * 18 / 20;
                ballVelocity2 += 45;
                accel += 35;
            } else {
                ballVelocityX = ballVelocityX * 21 / 20;
                ballVelocity = ballVelocity * (j3 + 15) / 20;
                ballVelocity2 += 21;
                accel += 33;
            }
        }
        // Per-hit reset. exitCode 0 selects the narrower ±22 window and the first scoring branch
        // on the next hit. autoPlay3 true blocks both the next hit test and the auto-alignment
        // until it is cleared elsewhere.
        bias = 0;
        exitCode = 0;
        curveAmount = -99999;
        hitMarks[0] = 0;
        hitMarks[1] = 0;
        agility = 0;
        idleTimer = 3;

        autoPlay3 = true;
        soundOn = false;
        ballOutFlag = false;
        isCenterHit = false;
        paused = false;
        isDoubleHit = false;
        ballInPlay2 = false;
        if (!ballHit2)
            animStep++;

        // Raises heights to a floor and never lowers them. Example: cpuPower 900 gives a floor of
        // 4.
        int minHeight = 6 - cpuPower / 450;
        heights[0] = minHeight > heights[0] ? minHeight : heights[0];
        heights[1] = minHeight > heights[1] ? minHeight : heights[1];
        onBallHit();
    }

    private void drawTileAt(int indexX, int transX, int transY) {
        // The sheet is 5 tiles of 48 px per row. Example: index 7 reads from (96, 48).
        int sx = indexX % 5;
        int sy = indexX / 5;

        graphics2.drawRegion(ballShadowSprite, transX, transY, sx * 48, sy * 48, 48, 48);
    }

    private void drawEliminationScreen2() {
        drawDialog("ELIMINATION", 0, 0, 240, 240);
        drawCenteredTextAt("Rounds Won: " + hitCountTotal, 35, Color.rgb(0, 0, 0));
        drawOptionList(buttonLabels, 50, 160, 140, laneHeight);
        drawSprite(0, 20, 65);
        graphics2.drawImage(portraitImage, 76, 67);
        drawColoredText("I'll take on anyone!", 104, 83, Color.rgb(0, 0, 0));
        drawRankingDetail(120);
    }

    private void drawCenteredLabel(String label, int y, int color, int width) {
        // Centers in a 240-wide area. Example: width 100 gives x 70.
        drawLabelBox(label, (240 - width) / 2, y, color, width);
    }
}
