package jp.ralrerel.tennise;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game view: runs as a Runnable on its surface and dispatches touches and screen redraws on
 * the integer state field.
 */
class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static GameCanvas graphics;
    private boolean finished;
    private int ballX;
    private boolean breakPoint;
    private int cursorPos2;
    private boolean aiTrailing;
    private int elapsedTime;
    private int ballBounceY;
    private int cursorPos;
    private boolean isPaused;
    private int activeKind;
    private int ballRatingMax;
    private int ballStepM6;
    private int aimZ;
    private int menuCursor;
    private int fadeDelay;
    private int bonusPoints;
    private int ballX6;
    private int ballSpeedW4;
    private int ballSeed;
    private int ballDistance;
    private int ballVelocityX;
    private int ballVelocity;
    private int ballVelocity2;
    private int phase;
    private int iconW;
    private int serveCount;
    FrameBitmap ballImage;
    private boolean isDone;
    private int speedBoost;
    private int ballDistance2;
    private boolean soundOn;
    private int idleCount;
    private int accum;
    private boolean animMode;
    private int courtSide;
    private int pendingDelay;
    private int accel;
    private int bodyRow;
    private int animFrame3;
    private boolean aiEnabled;
    private int aimWidth;
    private boolean canAdvance;
    private boolean initDone;
    private int ballDepth;
    private int digitSlot;
    private int initLevel;
    private int aim;
    private int exitCode;
    private boolean inOption;
    private boolean gameOver;
    private boolean dirty;
    private GameCanvas graphics2;
    private boolean redrawPending;
    private int stepDist;
    private int totalWon;
    private int ranking;
    private int totalLost;
    private int state = -10341;
    private boolean[] ballBounced;
    private int[] netX;
    private int[] cornerY;
    private int[] digitOrder;
    private int[] dropPositions;
    private int[] ballCounts;
    private int[] buttonWidths;
    private int[] courtSide2;
    private int[] courtShapes;
    private int[] colors;
    private int[] aceCount;
    private int[] lineOffsets;
    private String[] checkMenuLabels;
    private int[] courtXHistory;
    private int[] courtYHistory;
    final int[][] cellPositions;

    // Sets the ball's velocity, depth and spin values for the given kind of shot.
    private void setupShotPhysics(boolean serving, int shotKind, int vigor, int placement, int skill, int err) {
        // Force is capped at 1000 but has no lower bound. Negative force selects special branches
        // in kinds 1, 5/6 and 7 and in the kind-2 block.
        int force = placement + calcOffset(20);
        if (force > 1000) {
            force = 1000;
        }
        // Serves start the swing frame at 35 and returns at 25. Some kinds then lower or replace
        // this value.
        animFrame3 = serving ? 35 : 25;
        int extra = 0;
        aiTrailing = false;
        accum = 0;
        aim = 0;
        int power = 200;
        // Cases that break out of singleAim fall to the aimWidth = 1 line below. Cases that break
        // out of finish skip it and keep the aimWidth they set. A plain break leaves the switch
        // into the kind-2 block.
        finish: {
            singleAim: {
                switch (shotKind) {
                    case 0: {
                        if (serving) {
                            int dist = ballDistance;
                            if (dist >= 3000) {
                                dist = 3000;
                            }
                            int speed = ballSpeedW4;
                            int cappedSpeed = speed < 12 ? speed : 12;
                            int reach;
                            if (force > 150) {
                                // Force above 150 only adds 3/5 of itself to reach. For example,
                                // force 300 gives reach 300*3/5+150 = 330 and lowers the frame by
                                // (300-150)/12 = 12.
                                reach = force * 3 / 5 + 150;
                                animFrame3 -= (force - 150) / 12;
                            } else {
                                reach = force;
                            }
                            animFrame3 -= speed / 3;
                            // The 700 is added after the 3000 cap, so dist here ranges up to 3700.
                            // The later terms re-cap it at 3000 or 2000. For example, distance
                            // 2500 becomes 3200, and speedBoost = (30-30)/4+15 = 15.
                            dist += 700;
                            speedBoost = (30 - (dist < 3000 ? dist : 3000) / 100) / 4 + 15;
                            ballVelocity = 855 - cappedSpeed * 3 - reach * 3 / 5
                                    - (30 - (dist < 2000 ? dist : 2000) / 100) * (cappedSpeed + 30) / 45;
                            ballVelocity2 = -190 - speed - (reach > -180 ? reach : -180) * 3 / 15
                                    + ((dist > 2100 ? dist : 2100) / 100 - 21) * 9
                                    - (30 - (dist < 2000 ? dist : 2000) / 90 + vigor * 3 / 4) * 15 / 2;
                            accel = 740 - cappedSpeed * 2 - force * 5 / 7;
                            ballDepth = reach / 20 + 220;
                            if (ballBounced[skill])
                                accel = accel - 30;
                            break singleAim;
                        }
                        int dist = ballDistance;
                        speedBoost = (30 - (dist < 3000 ? dist : 3000) / 100) / 2 + 15;
                        int speed = ballSpeedW4;
                        int force3 = force * 3;
                        ballVelocity = 840 - speed * 4 - force3 / 4;
                        ballVelocity2 = -160 - speed * 4 - force3 / 11 + ((dist > 1800 ? dist : 1800) / 10 - 180);
                        accel = 600 - speed - force;
                        ballDepth = force / 6 + 280;
                        ballVelocity2 -= (30 - (dist < 2000 ? dist : 2000) / 200 + vigor * 3 / 4) * 15 / 2;
                        ballVelocity -= (30 - (dist < 2000 ? dist : 2000) / 100) * (speed + 30) / 35;
                        break singleAim;
                    }
                    case 1: {
                        aimWidth = 2;
                        int dist = ballDistance;
                        int capped = dist < 3400 ? dist : 3400;
                        if (serving) {
                            // Power stays 200 unless the capped distance is above 200.
                            if (capped > 200) power = capped;
                            // The bonus check runs before force is capped at 550. The cap is above
                            // 500, so any force from 500 up keeps the 45.
                            if (force >= 500) extra = 45;
                            if (force >= 550) force = 550;
                            speedBoost = (30 - (dist < 3000 ? dist : 3000) / 100) / 5 + 2;
                            int baseAccel = accel = (30 - (dist >= 3000 ? 3000 : dist) / 100) / 4 + 85 - force / 15;
                            aimWidth = 2;
                            int speed = ballSpeedW4;
                            int quarter = force / 4;
                            int side = ballVelocity2 = -10 - speed * 3 - quarter
                                    + ((power > 2200 ? power : 2200) / 100 - 22) * 11 / 2
                                    - ((30 - (power < 2700 ? power : 2700) / 100 + vigor * 3 / 4) * 13 / 2 - speed * 9 / 2);
                            int depth = ballVelocity = 540 - speed - force * 104 / 400 + extra
                                    - ((power > 2800 ? power : 2800) / 100 - 28);
                            ballDepth = force / 10 + 120 + speed;
                            // Weak, slow serves add to the side, depth and baseAccel values
                            // computed just above. They do not compound on a second pass.
                            if (force < -10 && speed < 10) {
                                ballVelocity = depth + (-force / 5 + 50);
                                int spin = ballVelocityX;
                                ballVelocity2 = side + ((spin <= 0 ? -spin : spin) / 30 + (power > 1400 ? power : 1400) / 280 - 55);
                                accel = baseAccel + ((power <= 1000 ? 1000 : power) / 150 - 10 - quarter);
                            }
                        } else {
                            speedBoost = (30 - (dist < 3000 ? dist : 3000) / 100) / 3 + 2;
                            int speed = ballSpeedW4;
                            int side = ballVelocity2 = -100 - speed * 3 - force / 5;
                            int depth = ballVelocity = 500 - speed - force * 82 / 400;
                            ballDepth = force / 12 + 120 + speed;
                            accel = (30 - (dist < 3000 ? dist : 3000) / 100) / 4 + 85 - force / 20;
                            ballVelocity = depth - ((capped > 2800 ? capped : 2800) / 100 - 28 + force / 44);
                            ballVelocity2 = side + ((dist <= 2900 ? 2900 : dist) / 100 - 29) * 3
                                    - ((30 - (capped < 2700 ? capped : 2700) / 100 + vigor * 3 / 4) * 15 / 2 - speed * 9 / 2);
                            if (courtShapes[skill] == 0) accum = 0;
                        }
                        // This uses ballVelocity while it is still positive. The sign flip for
                        // non-serving shots happens only after the switch.
                        ballDepth = ballDepth - 50 + ballVelocity / 10;
                        break finish;
                    }
                    case 2:
                        break;
                    case 3: {
                        animFrame3 = 32;
                        // Power never drops below 200 here, so weak or negative force still gives
                        // a full-strength kind-3 shot.
                        if (force > 200) power = force;
                        int depth;
                        if (serving) {
                            speedBoost = 24;
                            int speed = ballSpeedW4;
                            int third = power / 3;
                            ballVelocity = 500 - speed - third;
                            ballVelocity2 = speed * 3 - 550 - power / 5;
                            accel = 220 - third;
                            depth = 320;
                        } else {
                            speedBoost = 22;
                            // This overrides the 32 set at the start of the kind-3 branch.
                            animFrame3 = 30;
                            int speed = ballSpeedW4;
                            int quarter = power / 4;
                            ballVelocity = 450 - speed - quarter;
                            ballVelocity2 = speed * 3 - 490 - quarter;
                            accel = 60;
                            depth = 290;
                        }
                        ballDepth = depth;
                        ballVelocity += calcOffset(50);
                        ballVelocity2 += calcOffset(50);
                        accel += calcOffset(10);
                        // This dampens the sideways component carried in from the previous shot.
                        ballVelocityX = ballVelocityX / 4;
                        break singleAim;
                    }
                    case 4: {
                        animFrame3 = 105;
                        // Only the velocity terms use force capped at 500. Accel below still
                        // subtracts a quarter of the uncapped force.
                        int capped = force < 500 ? force : 500;
                        speedBoost = 50;
                        int speed = ballSpeedW4;
                        int doubled = speed * 2;
                        int depth;
                        if (serving) {
                            int quarter = capped / 4;
                            ballVelocity = 555 - doubled - quarter;
                            ballVelocity2 = -750 - speed - quarter;
                            accel = 325 - speed * 4 - force / 4;
                            depth = 550;
                        } else {
                            int quarter = capped / 4;
                            ballVelocity = 540 - doubled - quarter;
                            ballVelocity2 = -840 - speed - quarter;
                            accel = 220 - speed * 5 - force / 4;
                            depth = 570;
                        }
                        ballDepth = depth;
                        ballVelocityX = ballVelocityX / 4;
                        break singleAim;
                    }
                    case 5:
                    case 6: {
                        int level = ballX6;
                        // For example, ballX6 = 10 gives threshold 1850. Distance 2650 then gives
                        // diff (2650-1850)/8 = 100 before clamping.
                        int threshold = level * 20 + 1650;
                        int dist = ballDistance;
                        // diff uses the distance before the serve or return cap below, so the cap
                        // only affects the later side terms.
                        int diff = (dist - threshold) / 8;
                        if (serving) {
                            int quarter = force / 4;
                            // For example, force 400 caps dist at 3800.
                            int limit = quarter + 3700;
                            if (dist >= limit) {
                                dist = limit;
                            }
                            speedBoost = 36 - level / 2;
                            int base = clamp(-150, 300, diff) + 620;
                            int rank = ballX6;
                            int depth = ballVelocity = base - rank;
                            ballDepth = 220;
                            accel = rank * 2 + 20;
                            // current is the raw ballDistance, not the capped dist. It decides
                            // between the long branch and the short branch.
                            int current = ballDistance;
                            if (current > threshold) {
                                int boosted = ballVelocity = depth + (150 - force / 3 - rank * 3);
                                int side = ballVelocity2 = 100 - rank * 6 - quarter
                                        + ((dist <= 2300 ? 2300 : dist) / 100 - 23) * (44 - rank / 2);
                                if (rank > 20) {
                                    ballVelocity2 = side - (rank - 20) * 4;
                                }
                                ballDepth = 235;
                                accel = rank * 2 + 30;
                                // The extra 100 depth needs both negative force and courtSide2[0]
                                // at exactly 100.
                                if (force < 0 && courtSide2[0] == 100) {
                                    ballVelocity = boosted + 100;
                                } else if (force > 600) {
                                    int spread = force + 300;
                                    ballVelocity2 = ballVelocity2 - (randomBelow2(spread) / 10 + calcOffset(spread) / 3);
                                }
                            } else {
                                int side;
                                int drop;
                                if (current < 500) {
                                    side = -60 - (threshold - (current >= threshold ? threshold : current)) / 7;
                                    ballVelocity2 = side;
                                    drop = calcOffset(force + 100) / 4;
                                } else {
                                    side = -45 - (threshold - (current >= threshold ? threshold : current)) / 9;
                                    ballVelocity2 = side;
                                    drop = calcOffset(force + 100) / 5 - 20;
                                }
                                ballVelocity2 = side - drop;
                            }
                        } else {
                            if (dist >= 3600) {
                                dist = 3600;
                            }
                            speedBoost = 30 - level / 2;
                            int base = clamp(-200, 300, diff) + 620;
                            int rank = ballX6;
                            int depth = ballVelocity = base - rank;
                            ballDepth = 215;
                            int current = ballDistance;
                            if (current > threshold) {
                                ballVelocity = depth + (100 - force / 4);
                                int side = ballVelocity2 = -rank * 6 - force / 3
                                        + ((dist <= 2300 ? 2300 : dist) / 100 - 23) * 33;
                                ballDepth = force / 20 + 235;
                                if (force > 600) {
                                    int spread = force + 300;
                                    ballVelocity2 = side - (randomBelow2(spread) / 10 + calcOffset(spread) / 3);
                                }
                            } else {
                                int newDepth;
                                if (current < 500) {
                                    int side = ballVelocity2 = -200 - (threshold - (current >= threshold ? threshold : current)) / 2;
                                    int spread = force + 300;
                                    ballVelocity2 = side - calcOffset(spread) / 2;
                                    newDepth = ballVelocity + randomBelow2(spread) / 20;
                                } else {
                                    int side = ballVelocity2 = -100 - (threshold - (current >= threshold ? threshold : current)) / 5;
                                    int spread = force + 300;
                                    ballVelocity2 = side - (randomBelow2(spread) / 10 + calcOffset(spread) / 3);
                                    newDepth = ballVelocity + randomBelow2(spread) / 20 + 100;
                                }
                                ballVelocity = newDepth;
                            }
                            accel = ballX6 + 10;
                        }
                        // These clamps run before the sign flip. For a return, ballVelocity
                        // therefore ends at most -280 before jitter.
                        aimWidth = 1;
                        ballDepth = ballDepth + ballVelocity / 15 - ballX6;
                        if (ballVelocity2 < -420) ballVelocity2 = -420;
                        if (ballVelocity2 > 280) ballVelocity2 = 280;
                        if (ballVelocity < 280) ballVelocity = 280;
                        if (speedBoost < 6) speedBoost = 6;
                        break finish;
                    }
                    case 7:
                        // err must be below 500 - force/3. With force already negative, this bound
                        // is above 500. Failing any condition here falls through to the kind-2
                        // block.
                        if (force < 0 && err < 500 - force / 3) {
                            int level = ballX6;
                            if (level <= 20 && ballDistance > level * 20 + 3250) {
                                ballVelocity = 1100 - force;
                                int side = ballVelocity2 = 520 - level * 2;
                                ballDepth = 420;
                                if (serving) {
                                    ballVelocity2 = side + (200 - level * 10);
                                    ballDepth = 420 + 100;
                                }
                                // A zero speedBoost and the aiTrailing flag are set only on this
                                // path. Every other shot clears aiTrailing at the top.
                                speedBoost = 0;
                                aiTrailing = true;
                                break finish;
                            }
                        }
                        break;
                    case 8: {
                        speedBoost = 3;
                        int level = ballX6;
                        int depth = level * 4;
                        if (serving) {
                            depth += 180;
                            ballVelocity = depth;
                            int dist = ballDistance;
                            ballVelocity2 = level * 2 - 265 - (1500 - (dist >= 1500 ? 1500 : dist)) / 45;
                            accel = level * 2 + 120;
                            ballDepth = 105;
                        } else {
                            depth += 160;
                            ballVelocity = depth;
                            int dist = ballDistance;
                            ballVelocity2 = -120 - (1500 - (dist >= 1500 ? 1500 : dist)) / 50;
                            accel = level * 2 + 120;
                            ballDepth = 100;
                        }
                        // wobbleHalf keeps only the positive half of the wobble, so it can only
                        // add depth.
                        int wobble = randomBelow2(170) - 70;
                        int wobbleHalf = wobble > 0 ? wobble / 2 : 0;
                        int reduced;
                        // With exitCode 1 the side shift is force/10 instead of force/20, and the
                        // error threshold is 260 instead of 300. The random wobble therefore kicks
                        // in at lower err.
                        if (exitCode == 1) {
                            int tenth = force / 10;
                            reduced = ballVelocity - tenth;
                            ballVelocity = reduced;
                            ballVelocity2 -= tenth;
                            // extra is always 0 in this case, so negative force adds no depth.
                            ballDepth += (force > 0 ? force : extra) / 10;
                            if (err > 260 - force / 5) {
                                ballVelocity = reduced - (randomBelow2(50) - 25);
                                ballVelocity2 -= wobble;
                                ballDepth += wobbleHalf;
                            }
                        } else {
                            reduced = ballVelocity - force / 10;
                            ballVelocity = reduced;
                            ballVelocity2 -= force / 20;
                            ballDepth += (force > 0 ? force : extra) / 10;
                            if (err > 300 - force / 5) {
                                ballVelocity = reduced - (randomBelow2(50) - 25);
                                ballVelocity2 -= wobble;
                                ballDepth += wobbleHalf;
                            }
                        }
                        aim = 70;
                        aimWidth = 1;
                        break finish;
                    }
                    default:
                        break finish;
                }
                // Shot kind 2, and kind 7 when its conditions are not met.
                int reach = force * 3 / 4;
                ballVelocity = 950 - reach;
                int speed = ballSpeedW4;
                int side = ballVelocity2 = speed * 3 - 120 - (force > 0 ? force : 0) / 2;
                ballDepth = 160;
                aimWidth = 1;
                int dist = ballDistance;
                int adjusted = ballVelocity2 = side + (((dist <= 2700 ? 2700 : dist) / 100 - 27) * 33 / 2 - force / 10);
                if (serving) {
                    // For example, force 200 gives reach 150, so speedBoost = 11 - 0 = 11. Force 0
                    // gives 11 - 150/60 = 9.
                    speedBoost = 11 - (150 - reach) / 60;
                    accel = 450 - force + speed;
                    ballVelocity2 = adjusted + (force > 0 ? force : 0) / 4 - (30 - (force > 0 ? 0 : force) / 9 - speed);
                    // Serves replace the 950 base set above with 1100.
                    ballVelocity = 1100 - reach;
                    if (force < 0 && courtSide2[0] == 100) {
                        ballVelocity = 1200 - reach;
                    }
                } else {
                    speedBoost = 14;
                    accel = 200 - force / 2 + speed * 2;
                    // The serve branch checks courtSide2[0] while this branch checks
                    // courtShapes[0]. Both need the value exactly 100.
                    if (force < 0 && courtShapes[0] == 100) {
                        ballVelocity = 1050 - reach;
                    }
                }
                aim = -30;
                break finish;
            }
            aimWidth = 1;
        }
        // These run for every shot kind, including default, which sets no velocities of its own.
        ballDistance2 = force;
        phase = shotKind;
        if (!serving) {
            ballVelocity2 += 15;
            // Returns travel the opposite way, so depth is negated only after all kind-specific
            // clamps and adjustments.
            ballVelocity  *= -1;
        }
        // Kind 1 uses one shared jitter for all three values, with accel getting twice as much.
        // Other kinds draw independent, larger offsets.
        if (shotKind != 1) {
            accel += calcOffset(10);
            ballVelocity  += calcOffset(20);
            ballVelocity2 += calcOffset(10);
        } else {
            int jitter = calcOffset(5);
            accel  += jitter * 2;
            ballVelocity  += jitter;
            ballVelocity2 += jitter;
        }
    }

    private void drawOkLabel(int y) {
        // The row width is the " OK " text plus 8 pixels of padding plus getOffset(36).
        addRow(y, graphics.stringWidth(" OK ") + 8 + getOffset(36));
    }

    // Handles a touch; returns true when the touch was consumed.
    private boolean handleTouch(int index, int x, boolean touching) {
        if (!touching) return false;
        int state = this.state;
        // In this state a touch is a calibration sample. At most 9 samples are taken, indexed by
        // initLevel.
        if (state == -10340) {
            // Records how far the touch landed from the expected point.
            initDone = false;
            if (initLevel >= 9) return false;
            int dx = index - cellPositions[initLevel][0];
            int dy = x     - cellPositions[initLevel][1];
            Log.i("MyTrace", "andSetTPosTimes = " + initLevel + " xzure = " + dx + " yzure = " + dy);
            int absDx = dx > 0 ? dx : -dx;
            int absDy = dy > 0 ? dy : -dy;
            // A touch more than 32 pixels off on either axis is rejected. It neither advances
            // initLevel nor records an offset.
            if (absDx > 32 || absDy > 32) return false;
            courtXHistory[initLevel] = dx;
            courtYHistory[initLevel] = dy;
            initLevel = initLevel + 1;
            isPaused = true;
            return true;
        }
        // Outside calibration, touches are handled only in states -10398 and 5. All others return
        // false.
        if (state != -10398 && state != 5) return false;

        // A touch that hits no region sends key 1, unless the current state equals activeKind.
        if (findHitRegion(index, x) == -1 && this.state != activeKind) {
            tapKey(1);
            return true;
        }
        return false;
    }

    // Screen redraw for the current state.
    private void updateScreen() {
        int state = this.state;
        switch (state) {
            case 100:
                drawFrame3();
                showEliminationRules();
                return;
            case 110:
            case 201:
            case 221:
                drawMainPage();
                return;
            case 150:
                setStatus(1, "");
                setStatus(2, "");
                applyPendingActions();
                return;
            case 151:
                drawStatusPage();
                return;
            case 160:
                setStatus(1, "");
                setStatus(2, "GO\nBACK");
                applyPendingActions();
                drawMenu(checkMenuLabels, 40, 84, 160, aimZ);
                return;
            case 181:
                setStatus(1, "PLAYER\nINFO");
                setStatus(2, "");
                applyPendingActions();
                drawPlayerInfo();
                return;
            case 182:
            case 250:
                setStatus(1, "");
                setStatus(2, "GO\nBACK");
                applyPendingActions();
                drawOpponentProfile();
                return;
            case 183:
                setStatus(1, "");
                setStatus(2, "");
                applyPendingActions();
                showCoinDisplay();
                return;
            case 186:
                setStatus(1, "GAME\nINFO");
                setStatus(2, "MENU");
                applyPendingActions();
                // The state moves to 187 and falls through. The first frame draws the full result
                // screen plus the cursor row, and later frames only redraw the cursor row and the
                // label.
                this.state = 187;
                drawResultMessage();
                // fall through
            case 187: {
                clearRowOnCanvas(0, cursorPos2 - 5, 240, 6);
                graphics2.setColor(Color.rgb(255, 0, 0));
                graphics2.drawArc(ballX - 4, cursorPos2 - 4, 8, 4, 0, 360);
                String label = getServeName(cursorPos);
                clearRowOnCanvas(40, 170, 160, 13);
                // The label is drawn red when its price exceeds ballStepM6, and white otherwise.
                drawCenteredText2(label, 170, getPriceFor(cursorPos) > ballStepM6 ? Color.rgb(255, 0, 0) : Color.rgb(255, 255, 255),
                        Color.rgb(0, 0, 0));
                return;
            }
            case 200:
                // The state is switched before initGame. The next redraw therefore takes the
                // main-page branch, even if initGame changes nothing.
                this.state = 201;
                initGame();
                return;
            case 211:
            case 225:
                drawMatchStatus();
                return;
            case 220:
                setStatus(1, "GAME\nINFO");
                setStatus(2, "MENU");
                applyPendingActions();
                drawResultMessage();
                return;
            case 231:
                setStatus(1, "OK");
                setStatus(2, "SET\nALL");
                applyPendingActions();
                // The dialog frame is drawn once, on entry. From state 232 on, only the inner bar
                // and the upgrade list are redrawn.
                drawDialog("SKILL UPGRADES", 5, 5, 230, 230, -1);
                drawCenteredLabel("Assign XP to improve your skills.", 202,
                        Color.rgb(0, 0, 0), 210);
                this.state = 232;
                drawSkillUpgrades();
                return;
            case 232:
                drawBar(16, 50, 208, 150, Color.rgb(255, 255, 255));
                drawSkillUpgrades();
                return;
            case 233:
                setStatus(1, "");
                setStatus(2, "");
                applyPendingActions();
                showServeLearned();
                return;
            case 240:
            case 241:
                setStatus(1, "CHANGE\nVIEW");
                setStatus(2, "GO\nBACK");
                applyPendingActions();
                drawSkillInfo();
                return;
            case 242:
                setStatus(1, "");
                setStatus(2, "GO\nBACK");
                applyPendingActions();
                // fall through
            case 226:
                // Only slot 1 is set here, so when entered from 242, its GO BACK label in slot 2
                // stays on screen.
                setStatus(1, "");
                setStatus(1, "");
                applyPendingActions();
                drawGameStats();
                return;
            default:
                return;
        }
    }

}
