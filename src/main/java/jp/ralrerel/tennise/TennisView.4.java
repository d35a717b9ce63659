package jp.ralrerel.tennise;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private int waitCounter;
    private boolean hitBlocked;
    private int accuracy;
    private int reaction;
    private boolean highBall;
    private boolean sidesSwapped;
    private int stepCounter;
    private int smashHeight;
    private int aggression;
    private int netApproachRate;
    private int stamina;
    private int frameCount;
    private int ballX;
    private int ballY;
    private int streakRight;
    private int streakLeft;
    private int baselineGap;
    private int netGap;
    private int characterIndex;
    private int ballGap;
    private int ballHeight;
    private int musicTrack;
    private int ballVelocityX;
    private int targetX;
    private int ballVelocityY;
    private int ballVelocityZ;
    private int stage;
    private int lastShotType;
    private int ballSpin;
    private int ballAge;
    private int bounceX;
    private int ballCurve;
    private int demoTimer;
    private int effectTimer;
    private int cursorIndex;
    private int ballLift;
    private int shakeOffset;
    private boolean netTouched;
    private boolean ballIncoming;
    private boolean ballBounced;
    private boolean serving;
    private int levelIndex;
    private boolean redrawNeeded;
    private int fadeTimer;
    private int randomSeed;
    private int hitTimer;
    private int bounceCount;
    private int stepSpeed;
    private boolean paused;
    private int ballState;
    private int skillLevel;
    private boolean faultCalled;
    private int flightFrames;
    private boolean practiceMode;
    private int rallyCount;
    private boolean pointOver;
    private boolean letCalled;
    private int forehandSkill;
    private int backhandSkill;
    private int controlSkill;
    private int powerSkill;
    private int serveStyle;
    private int volleySkill;
    private boolean[] returningHome;
    private boolean[] tightPosition;
    private boolean[] rushNet;
    private boolean[] coverRight;
    private boolean[] nearNet;
    private boolean[] opponentAtNet;
    private boolean[] facingRight;
    private int[] turnDelay;
    private int[] facing;
    private int[] opponentXFine;
    private int[] playerXFine;
    private int[] playerYFine;
    private int[] hitEffect;
    private int[] recoverFrames;
    private int[] pushRightFrames;
    private int[] pushLeftFrames;
    private int[] idleFrames;
    private int[] moveHold;
    private int[] hitSide;
    private int[] opponentY;
    private int[] playerX;
    private int[] playerY;
    private int[] bounceMarks;
    private int[] runFrames;
    private int[] swingFrames;
    private String[] messages;
    final int[][] characterTable;

    // Moves the player toward the ball and, once the ball is in reach, picks and plays a shot.
    private void updatePlayer(int player) {
        int bx = ballX;
        int by = ballY;
        int[] xs = playerX;
        int[] xFine = playerXFine;
        // Positions are kept in fine units, 100 per pixel, so an xFine of 12345 is pixel 123. The
        // pixel copies are refreshed first so that every early return below still leaves them
        // current.
        int px = xFine[player] / 100;
        xs[player] = px;
        playerY[player] = playerYFine[player] / 100;
        int[] pushRight = pushRightFrames;
        // Push frames take priority over everything else. While either counter runs, the player is
        // shoved sideways with facing pinned to an extreme, and no step, turn or hit check happens
        // that frame.
        if (pushRight[player] > 0) {
            facing[player] = 0;
            pushRight[player]--;
            xFine[player] += computeOpponentY(true, player);
            return;
        }
        int[] pushLeft = pushLeftFrames;
        if (pushLeft[player] > 0) {
            facing[player] = 100;
            pushLeft[player]--;
            xFine[player] -= computeOpponentY(false, player);
            return;
        }
        // Recovery frames freeze the player entirely, but they are not consumed while
        // returningHome is set.
        if (!returningHome[player]) {
            int[] recover = recoverFrames;
            int frames = recover[player];
            if (frames > 0) {
                recover[player] = frames - 1;
                return;
            }
        }
        this.targetX = getLaneX(player);
        int other;
        if (player == 0) {
            other = 1;
        } else {
            other = 0;
        }
        getLaneX(other);
        int vy = this.ballVelocityY;
        int speed = vy <= 0 ? -vy : vy;
        int stepLeft;
        int stepRight;
        if (ballIncoming) {
            int target = this.targetX;
            if ((target / 100 - px > 0 ? target / 100 - px : -(target / 100 - px)) < 10) {
                if (target / 100 - px <= 0) {
                    stepRight = this.stepSpeed;
                    facing[player] += skillLevel * 5;
                    stepLeft = 0;
                } else {
                    stepLeft = this.stepSpeed;
                    facing[player] -= skillLevel * 5;
                    stepRight = 0;
                }
            } else {
                int xFineNow = playerXFine[player];
                // 1200 fine units is 12 pixels, a dead band on each side of the target. The player
                // steps right only when more than 12 pixels left of the target, steps left only
                // when more than 12 pixels right of it, and stays still in between.
                if (target + 1200 >= xFineNow) {
                    target -= 1200;
                    if (target > xFineNow) {
                        stepRight = computeOpponentY(true, player);
                    } else {
                        stepRight = 0;
                    }
                    stepLeft = 0;
                } else {
                    stepLeft = computeOpponentY(false, player);
                    stepRight = 0;
                }
            }
        } else {
            int margin;
            if (tightPosition[player]) {
                margin = 5;
            } else {
                margin = 8;
            }
            // With no ball coming, the player drifts back toward x = 120. The still band is 115 to
            // 125 when tightPosition is set, otherwise 112 to 128.
            if (margin + 120 < px) {
                stepLeft = computeOpponentY(false, player);
                facing[player] += 10;
                stepRight = 0;
            } else {
                if (120 - margin > px) {
                    stepRight = computeOpponentY(true, player);
                    facing[player] -= 10;
                } else {
                    stepRight = 0;
                }
                stepLeft = 0;
            }
            int[] delays = turnDelay;
            int delay = delays[player];
            if (delay > 0) {
                delays[player] = delay - 1;
            }
        }
        if (returningHome[player]) {
            // returningHome ends once the player passes into the half it covers, past 112 or 128
            // shifted by a randomBelow2(10) roll. In stage 4 it can also end on a reaction-based
            // roll.
            if (this.coverRight[player] && px < randomBelow2(10) + 112) {
                returningHome[player] = false;
            } else if (!this.coverRight[player] && px > randomBelow2(10) + 128) {
                returningHome[player] = false;
            } else if (stage == 4 && randomBelow2(3500) < reaction / 5) {
                returningHome[player] = false;
            }
        }
        if (ballIncoming) {
            int target = this.targetX;
            int turned;
            // When the ball is 10 or more pixels to one side, the player turns toward it. A
            // positive turnDelay postpones the turn, shrinks by 4 each frame and pins facing at
            // the matching extreme until it runs out.
            if (target / 100 + 10 <= px) {
                boolean[] right = facingRight;
                if (!right[player]) {
                    int[] delays = turnDelay;
                    int delay = delays[player];
                    if (delay > 0) {
                        delays[player] = delay - 4;
                        facing[player] = 0;
                        turned = 0;
                    } else {
                        facing[player] += turnDelay[player];
                        right[player] = true;
                        turned = 1;
                    }
                } else {
                    facing[player] += turnDelay[player];
                    right[player] = true;
                    turned = 1;
                }
            } else if (target / 100 - 10 < px) {
                turned = 0;
            } else {
                boolean[] right = facingRight;
                if (right[player]) {
                    int[] delays = turnDelay;
                    int delay = delays[player];
                    if (delay > 0) {
                        delays[player] = delay - 4;
                        facing[player] = 100;
                        turned = 0;
                    } else {
                        facing[player] -= turnDelay[player];
                        right[player] = false;
                        turned = 1;
                    }
                } else {
                    facing[player] -= turnDelay[player];
                    right[player] = false;
                    turned = 1;
                }
            }
            // Each completed turn adds skillLevel + 2 to the delay, but only while it is below 20.
            // The clamp that follows keeps it within 0 to 20.
            if (turned != 0) {
                int[] delays = turnDelay;
                int delay = delays[player];
                if (delay < 20) {
                    delays[player] = delay + (skillLevel + 2);
                }
            }
            int[] delays = turnDelay;
            if (delays[player] < 0) {
                delays[player] = 0;
            }
            if (delays[player] > 20) {
                delays[player] = 20;
            }
        }
        // Facing is kept in 0 to 100. The extremes mean fully turned and any value in between
        // means mid-turn.
        int[] facings = facing;
        if (facings[player] < 0) {
            facings[player] = 0;
        }
        if (facings[player] > 100) {
            facings[player] = 100;
        }
        int face = facings[player];
        // Mid-turn facing holds moveHold at 5, and it decays by one per frame once facing reaches
        // an extreme. Each unit adds 100 to shot risk later, so a hit during or just after a turn
        // costs up to 500.
        if (face > 0 && face < 100) {
            this.moveHold[player] = 5;
        } else {
            int[] hold = this.moveHold;
            int holdNow = hold[player];
            if (holdNow > 0) {
                hold[player] = holdNow - 1;
            }
        }
        if (stepLeft == 0 && stepRight == 0 || paused) {
            idleFrames[player]++;
        } else {
            runFrames[player] = 5;
            idleFrames[player] = 0;
            int[] xFines = playerXFine;
            // Steps are in fine units. Stamina is charged 1 per 27 fine units moved.
            xFines[player] = (xFines[player] += stepRight) - stepLeft;
            stamina = stamina - stepRight / 27 - stepLeft / 27;
        }
        int verticalStep = computeSpeedDelta(player);
        if (verticalStep != 0) {
            int[] facingNow = facing;
            if (facingNow[player] == 50) {
                facingNow[player] = 51;
            }
            runFrames[player] = 5;
            int[] yFines = playerYFine;
            int yNow = yFines[player] += verticalStep;
            stamina -= 10;
            // Depth is capped at 8600 fine units, which is 86 pixels. That is the same 86 that
            // baselineGap is measured from.
            if (yNow >= 8600) {
                yFines[player] = 8600;
            }
        }
        int[] xsNow = playerX;
        int newX = playerXFine[player] / 100;
        xsNow[player] = newX;
        int[] ysNow = playerY;
        int newY = playerYFine[player] / 100;
        ysNow[player] = newY;
        // A player counts as near the net from pixel y 46 onward.
        nearNet[player] = newY >= 46;
        // The hit window is open only while the ball's y lies from 3 to 25 pixels past the
        // player's y, inclusive, with the ball coming in and play live. In practice mode it also
        // needs a serve in progress.
        if (by <= newY + 25 && by >= newY + 3 && ballIncoming && !pointOver && !paused && !faultCalled && (!practiceMode || this.serving)) {
            int fore = this.forehandSkill;
            int foreBase = fore / 250;
            // Reach on each side is 20 pixels plus skill / 250, so forehand 1000 gives 24. After a
            // bounce, the character flag in column 0 trims 2 pixels from one side, and
            // sidesSwapped decides which side.
            int reachLeft = foreBase + 20;
            int back = this.backhandSkill;
            int backBase = back / 250;
            int reachRight = backBase + 20;
            if (characterTable[characterIndex][0] != 0 && bounceCount >= 1) {
                if (sidesSwapped) {
                    reachLeft = foreBase + 18;
                } else {
                    reachRight = backBase + 18;
                }
            }
            if (newX - reachLeft > bx) {
                return;
            }
            if (newX + reachRight < bx) {
                return;
            }
            int height = this.ballHeight;
            if (height > 3800 && !this.serving) {
                return;
            }
            if (height > 3400 && highBall) {
                return;
            }
            if (hitBlocked) {
                return;
            }
            // Player 1 never takes a serve in this method.
            if (player == 1 && this.serving) {
                return;
            }
            // opponentY[0] is measured as distance from 140 and distance to 227.
            baselineGap = 86 - newY;
            netGap = newY - 20;
            ballGap = by - newY;
            int oppY = opponentY[0];
            int oppFromNet = oppY - 140;
            int oppToBase = 227 - oppY;
            int shot;
            int risk;
            if (bounceCount == 0) {
                // Ball has not bounced yet: volley or smash
                int depth = by - newY;
                int frames = this.flightFrames;
                // Volleys are refused in the first frames of flight, unless the ball is old
                // enough. Before frame 8 they are always refused for a high ball, and never
                // allowed on a serve.
                if (frames < 7 && ballAge < 200 || highBall && frames < 8 || this.serving) {
                    return;
                }
                if (height > 2100) {
                    shot = 5;
                } else {
                    shot = 6;
                }
                int volley = this.volleySkill;
                int maxReach = volley / 600 + 191;
                int dx = newX - bx;
                if ((dx > 0 ? dx : -dx) > maxReach) {
                    return;
                }
                if (height > depth * 10 + 3400) {
                    return;
                }
                // The volley penalty is 120 per pixel beyond the sweet spot, or 40 per pixel under
                // 10 when the ball is jammed close. For example, volley 2400 gives a sweet spot of
                // 23, and dx 26 adds 360.
                int sweetSpot = volley / 240 + 13;
                int penalty;
                if ((dx > 0 ? dx : -dx) > sweetSpot) {
                    penalty = ((dx <= 0 ? -dx : dx) - sweetSpot) * 120;
                } else if ((dx > 0 ? dx : -dx) < 9) {
                    penalty = (10 - (dx <= 0 ? -dx : dx)) * 40;
                } else {
                    penalty = 0;
                }
                if (newX < bx) {
                    this.hitSide[player] = 0;
                } else {
                    this.hitSide[player] = 100;
                }
                int[] swings = this.swingFrames;
                swings[player] = 10;
                swings[other] = 0;
                if (frames < 10) {
                    penalty += (10 - frames) * 50;
                }
                // For example, volley 2000 gives a speed limit of 750. Every unit of speed above
                // it adds one point of risk.
                int speedLimit = (volley + 4000) / 8;
                if (speed > speedLimit) {
                    penalty += speed - speedLimit;
                }
                // Moving backward, a negative verticalStep, adds 3 risk per unit of step.
                risk = (verticalStep < 0 ? penalty + -verticalStep * 3 : penalty) + this.moveHold[player] * 100;
                if (shot == 6 && speed < volley / 40 + 500 && newY < 71 && risk < 300) {
                    shot = 0;
                } else if (shot == 5 && speed < volley / 10 + 400 && height >= 3000) {
                    if (verticalStep >= 0 || randomBelow2(5) != 0) {
                        shot = (sidesSwapped ? newX < bx : newX > bx) ? 7 : 2;
                    }
                } else if (oppToBase < 5 && randomBelow2(10) == 0 && risk < 300) {
                    shot = 8;
                }
                returningHome[player] = false;
            } else {
                if (highBall && this.flightFrames < 6) {
                    return;
                }
                int[] facingNow = facing;
                int aim = facingNow[player];
                // A swing is late when facing is at the extreme opposite to the hitting side,
                // which is below 20 normally and above 80 when sides are swapped.
                int lateSwing = aim < 20 && !sidesSwapped ? 1 : 0;
                if (aim > 80 && sidesSwapped) {
                    lateSwing = 1;
                }
                int[] sides = this.hitSide;
                int sideSkill;
                if (newX < bx) {
                    sides[player] = 0;
                    sideSkill = back;
                } else {
                    sides[player] = 100;
                    sideSkill = fore;
                }
                int dx = newX - bx;
                int distance;
                if (dx > 0) {
                    distance = dx;
                } else {
                    distance = -dx;
                }
                int penalty;
                // Outside 23 pixels, each extra pixel costs 160, so dx 27 adds 640. Within 23
                // pixels, the cost is 20 per unit of facing away from the extreme on the hitting
                // side.
                if (distance > 23) {
                    if (dx <= 0) {
                        dx = -dx;
                    }
                    dx -= 23;
                    penalty = dx * 160;
                } else {
                    int aimNow = facingNow[player];
                    if (aimNow < 50) {
                        penalty = aimNow * 20;
                        if (newX - 5 > bx) {
                            return;
                        }
                        this.hitSide[player] = 0;
                    } else if (aimNow >= 50) {
                        penalty = (100 - aimNow) * 20;
                        if (newX + 5 < bx) {
                            return;
                        }
                        this.hitSide[player] = 100;
                    } else {
                        penalty = 0;
                    }
                }
                int[] swings = this.swingFrames;
                swings[player] = 10;
                swings[other] = 0;
                boolean isServe = this.serving;
                int skillSum = fore + back;
                int excess;
                int divisor;
                // On a serve, speed over skillSum / 20 + 670 costs 3/10 per unit. In a rally,
                // speed over skillSum / 400 + 420 costs 3/2 per unit. For example, skillSum 4000
                // and rally speed 530 go 100 over the 430 limit and add 150.
                if (isServe) {
                    int limit = skillSum / 20 + 670;
                    if (player == 1) {
                        return;
                    }
                    if (speed > limit) {
                        excess = (speed - limit) * 3;
                        divisor = 10;
                        penalty += excess / divisor;
                    }
                } else {
                    int limit = skillSum / 400 + 420;
                    if (speed > limit) {
                        excess = (speed - limit) * 3;
                        divisor = 2;
                        penalty += excess / divisor;
                    }
                }
                risk = penalty + this.moveHold[player] * 100;
                if (opponentAtNet[0] && randomBelow2(10) == 0 && !nearNet[player] && !tightPosition[player] || oppFromNet < 6 && randomBelow2(8) == 0 && risk < 100) {
                    shot = controlSkill >= 1000 && speed < 700 && baselineGap > 25 ? 4 : 3;
                } else if (speed < powerSkill / 5 + 300 && !this.serving && this.ballHeight > smashHeight && risk < 300) {
                    shot = 2;
                } else if (!opponentAtNet[0] && randomBelow2(60) == 0 && risk < 250 && !this.serving) {
                    shot = 8;
                } else if ((lateSwing == 0
                        || (this.ballHeight <= 2600 || this.backhandSkill >= 2000 || characterTable[characterIndex][0] != 0) && (aggression <= randomBelow2(100) || opponentAtNet[0]))
                        && risk <= 500) {
                    boolean serveNow = this.serving;
                    if ((!serveNow || speed <= sideSkill / 5 + 900) && (serveNow || speed <= 950) && (speed <= 600 && this.ballHeight >= 800 || !nearNet[player])) {
                        shot = 0;
                    } else {
                        shot = 1;
                    }
                } else {
                    shot = 1;
                }
                boolean[] cover;
                // Court cover swaps with the hit position. A player covering right who hits from x
                // below 110 hands right cover to the partner, and one hitting from above 130 takes
                // it.
                if (newX < 110 && (cover = this.coverRight)[player]) {
                    cover[player] = false;
                    cover[other] = true;
                } else if (newX > 130) {
                    boolean[] coverNow = this.coverRight;
                    if (!coverNow[player]) {
                        coverNow[player] = true;
                        coverNow[other] = false;
                    }
                }
            }
            int staminaLeft;
            int staminaBase;
            // Each shot number adds a skill-based risk term, where lower skill means more risk,
            // and charges its own stamina cost.
            switch (shot) {
                case 0:
                    {
                        int base;
                        int cost;
                        int remaining;
                        if (this.hitSide[player] == 100) {
                            int foreNow = this.forehandSkill;
                            risk += (999 - foreNow) / 6;
                            // Groundstroke pace scales by (skill + 3000) / 3999. Skill 999 keeps
                            // the pace, and skill 0 leaves about 75% of it.
                            this.ballVelocityX = this.ballVelocityX * (foreNow + 3000) / 3999;
                            if (sidesSwapped) {
                                base = stamina;
                                if (characterTable[characterIndex][0] != 0) {
                                    cost = 55;
                                } else {
                                    cost = 45;
                                }
                                remaining = base - cost;
                            } else {
                                remaining = stamina - 45;
                            }
                        } else {
                            int backNow = this.backhandSkill;
                            risk += (999 - backNow) / 6;
                            this.ballVelocityX = this.ballVelocityX * (backNow + 3000) / 3999;
                            if (!sidesSwapped) {
                                base = stamina;
                                if (characterTable[characterIndex][0] != 0) {
                                    cost = 55;
                                } else {
                                    cost = 45;
                                }
                                remaining = base - cost;
                            } else {
                                remaining = stamina - 45;
                            }
                        }
                        stamina = remaining;
                        // In stage 1, depth speed over 260 adds 2 risk per unit.
                        if (stage == 1) {
                            int vyNow = this.ballVelocityY;
                            if (vyNow > 260) {
                                vyNow -= 260;
                                risk += vyNow * 2;
                            }
                        }
                        if (!this.serving) {
                            int curve = this.ballCurve;
                            risk += (curve <= 0 ? -curve : curve) * 10;
                        }
                        if (risk >= 500) {
                            risk = 500;
                        }
                        // A shot 0 taken before the bounce has its non-negative risk cleared to
                        // zero, while negative risk is kept.
                        if (bounceCount == 0 && risk >= 0) {
                            risk = 0;
                        }
                        break;
                    }
                case 1:
                    risk += (999 - controlSkill) / 6;
                    if (risk >= 500) {
                        risk = 500;
                    }
                    staminaBase = stamina;
                    staminaLeft = staminaBase - 20;
                    stamina = staminaLeft;
                    break;
                case 2:
                case 7:
                    risk += (999 - powerSkill) / 6;
                    if (risk >= 400) {
                        risk = 400;
                    }
                    staminaLeft = stamina - 70;
                    stamina = staminaLeft;
                    break;
                case 3:
                case 8:
                    risk += (2599 - controlSkill) / 20;
                    staminaBase = stamina;
                    staminaLeft = staminaBase - 20;
                    stamina = staminaLeft;
                    break;
                case 4:
                    risk += (2599 - controlSkill) / 20;
                    staminaLeft = stamina - 45;
                    stamina = staminaLeft;
                    break;
                case 5:
                case 6:
                    risk += (1999 - this.volleySkill) / 6;
                    staminaLeft = stamina - 35;
                    stamina = staminaLeft;
                    break;
                default:
                    break;
            }
            hitTimer = 0;
            this.ballCurve = 0;
            setupShotPhysics(false, shot, 0, risk, player, speed);
            // Spread is risk / 25 + 15, less up to 15 idle frames, plus a randomBelow2(inaccuracy
            // / 30) roll. For example, risk 200 and 4 idle frames give 23 - 4 = 19 before the
            // roll, and the total is floored at 0.
            int spreadBase = risk / 25 + 15;
            int idle = idleFrames[player];
            int spread = spreadBase - (15 < idle ? 15 : idle);
            int inaccuracy = 999 - accuracy;
            int gapCap = 30;
            int offset = spread + randomBelow2(inaccuracy / 30);
            if (offset < 0) {
                offset = 0;
            }
            // Lane to aim for: 0 = left, 1 = centre, 2 = right
            int lane;
            // Streaks over 12 pick the lane first. The opponent check below still overrides them
            // when the opponent is within 40 pixels of either edge, at fine x below 4000 or above
            // 20000.
            if (streakRight > 12) {
                lane = 0;
            } else if (streakLeft > 12) {
                lane = 2;
            } else if (opponentXFine[0] >= 12000) {
                lane = 0;
            } else {
                lane = 2;
            }
            int oppX = opponentXFine[0];
            // Between 4000 and 20000, a randomBelow2(3) roll can switch the lane to the other
            // side.
            if (oppX >= 4000) {
                if (oppX <= 20000) {
                    if (randomBelow2(3) == 0) {
                        if (lane == 0) {
                            lane = 2;
                        } else {
                            lane = 0;
                        }
                    }
                } else {
                    lane = 0;
                }
            } else {
                lane = 2;
            }
            // Shots 2, 5 and 6 never get the centre lane.
            if (randomBelow2(7) == 0 && shot != 5 && shot != 6 && shot != 2) {
                lane = 1;
            }
            // The landing line is 180 by default and 160 for shots 2 and 7. Shot 5 lands at 170,
            // moved shorter only by negative risk, so risk -560 gives 168.
            int landingY = 180;
            landing: {
                if (shot != 0 && shot != 1) {
                    if (shot != 2) {
                        if (shot != 5) {
                            if (shot != 6) {
                                if (shot != 7) {
                                    break landing;
                                }
                                landingY = 160;
                                break landing;
                            }
                        } else {
                            landingY = (risk < 0 ? risk : 0) / 280 + 170;
                        }
                        // For volleys with risk over 400, the offset grows by (3000 - volleySkill)
                        // / 3000 of itself.
                        if (risk > 400) {
                            offset += (3000 - this.volleySkill) * offset / 3000;
                        }
                    } else {
                        landingY = 160;
                    }
                } else if (risk < 300 && randomBelow2(500) <= netApproachRate) {
                    int fromCenter = 120 - newX;
                    if ((fromCenter <= 0 ? -fromCenter : fromCenter) < 90) {
                        rushNet[0] = true;
                    }
                }
            }
            if (randomBelow2(7) == 0 && accuracy < 700) {
                // Inaccurate hitters sometimes flip the offset to a third of itself on the other
                // side.
                offset = offset * -1 / 3;
            }
            int velocityBase;
            int aimX;
            int newVelocityX;
            if (lane != 0) {
                if (lane == 1) {
                    // Horizontal velocity is vertical speed times the x distance over the y
                    // distance, so the ball reaches the target x as it reaches the landing y. For
                    // example, vy -300, bx 100 and newY 60 give 300 * 20 / 120 = 50. This uses the
                    // ballVelocityY set by setupShotPhysics, so that call must stay before this
                    // block. The centre lane always divides by 180, whatever landingY is.
                    newVelocityX = -this.ballVelocityY * (120 - bx) / (180 - newY);
                    this.ballVelocityX = newVelocityX;
                } else if (lane == 2) {
                    velocityBase = -this.ballVelocityY;
                    aimX = 196 - offset / 2;
                    newVelocityX = velocityBase * (aimX - bx) / (landingY - newY);
                    this.ballVelocityX = newVelocityX;
                }
            } else {
                velocityBase = -this.ballVelocityY;
                // The outer lanes aim 44 or 196 pixels in from the edge, moved toward the middle
                // by half the offset.
                aimX = offset / 2 + 44;
                newVelocityX = velocityBase * (aimX - bx) / (landingY - newY);
                this.ballVelocityX = newVelocityX;
            }
            spin: {
                int adjusted;
                if (!this.serving || serveStyle != 5) {
                    int lift;
                    int gain;
                    int total;
                    if (shot == 1 && oppToBase > 45 && randomBelow2(3000) < controlSkill) {
                        int spinNow;
                        int skill;
                        int spinGain;
                        if (this.hitSide[player] == 100) {
                            spinNow = this.ballSpin;
                            skill = this.forehandSkill;
                            spinGain = skill * 4;
                        } else {
                            spinNow = this.ballSpin;
                            skill = this.backhandSkill;
                            spinGain = skill * 4;
                        }
                        this.ballSpin = spinNow + spinGain / 1000;
                        ballVelocityZ += skill * 20 / 1000;
                        lift = this.ballLift;
                        gain = skill * 25 / 1000;
                        total = lift + gain;
                        this.ballLift = total;
                    } else if (shot == 1 && (frameCount & 1) != 0 && risk <= 150 && randomBelow2(2) == 0 && !nearNet[player]) {
                        if (this.hitSide[player] == 100) {
                            this.ballVelocityX += 40;
                            this.ballCurve = 30;
                        } else {
                            this.ballVelocityX -= 40;
                            this.ballCurve = -30;
                        }
                    } else if (shot == 5 || shot == 6) {
                        int gapNow = baselineGap;
                        smash: {
                            int rise;
                            if (gapNow < 30) {
                                int vx = this.ballVelocityX;
                                int absVx = vx > 0 ? vx : -vx;
                                int vyNow = this.ballVelocityY;
                                // A strongly angled volley from near the baseline, with a small
                                // offset, gets extra sideways pace, 21/27 of its depth speed and
                                // more rise.
                                if (absVx > -vyNow * 4 / 3 && offset < 30) {
                                    this.ballVelocityX = vx * 23 / 20 + (vx > 0 ? -vyNow / 8 : vyNow / 8);
                                    this.ballVelocityY = vyNow * 21 / 27;
                                    rise = ballVelocityZ + 145;
                                    ballVelocityZ = rise;
                                    break smash;
                                }
                            }
                            if (shot != 6 || risk >= 250) {
                                int vx = this.ballVelocityX;
                                this.ballVelocityX = (23 - gapNow / 10) * vx / 20 + (vx > 0 ? -this.ballVelocityY : this.ballVelocityY) / 8;
                                this.ballVelocityY = this.ballVelocityY * 22 / 24;
                                ballVelocityZ += 100 - (30 >= gapNow ? gapNow : gapCap) * 2;
                            } else {
                                this.ballVelocityX = this.ballVelocityX * 25 / 20;
                                this.ballVelocityY = this.ballVelocityY * 21 / 27;
                                rise = ballVelocityZ + 100;
                                ballVelocityZ = rise;
                            }
                        }
                        this.ballLift += 50;
                    } else if (shot == 7) {
                        int vx = this.ballVelocityX;
                        this.ballVelocityX = (23 - baselineGap / 13) * vx / 20 + (vx > 0 ? -this.ballVelocityY : this.ballVelocityY) / 8;
                        ballVelocityZ += 96;
                        total = this.ballLift + 50;
                        this.ballLift = total;
                    } else {
                        int roll = randomBelow2(100);
                        int acc = accuracy;
                        if (roll <= acc / 50 + 25 && (shot == 0 || shot == 2)) {
                            int vx = this.ballVelocityX;
                            int absVx = vx > 0 ? vx : -vx;
                            int vyNow = this.ballVelocityY;
                            if (absVx > -vyNow / 5 && offset < 20) {
                                if (shot == 0) {
                                    this.ballVelocityX = vx * 23 / 20 + (vx > 0 ? -vyNow / 8 : vyNow / 8);
                                    this.ballVelocityY = vyNow * 15 / 20;
                                    ballVelocityZ += 8;
                                    total = this.ballLift + 52;
                                    this.ballLift = total;
                                    break spin;
                                }
                                this.ballVelocityX = vx * 21 / 20 + (vx > 0 ? -vyNow / 8 : vyNow / 8);
                                this.ballVelocityY = vyNow * 17 / 20;
                                break spin;
                            }
                        }
                        if (shot != 0 || this.ballHeight <= 1000) {
                            if (shot == 8) {
                                adjusted = this.ballVelocityX * 30 / 20;
                                this.ballVelocityX = adjusted;
                            } else if (shot != 2) {
                                int vx = this.ballVelocityX;
                                int scaled;
                                int scale;
                                if ((vx > 0 ? vx : -vx) > 440) {
                                    if (38 < bx && bx < 202) {
                                        scaled = vx * (randomBelow2((999 - acc) / 200 + 5) + 15);
                                        scale = 20;
                                        this.ballVelocityX = scaled / scale;
                                    }
                                } else if (bx < 34 || 206 < bx) {
                                    scaled = vx * 14;
                                    scale = 10;
                                    this.ballVelocityX = scaled / scale;
                                }
                            }
                        } else if (oppToBase > 45) {
                            int skill;
                            if (this.hitSide[player] == 100) {
                                int chance = randomBelow2(3000);
                                skill = this.forehandSkill;
                                if (chance >= skill) {
                                    break spin;
                                }
                            } else {
                                int chance = randomBelow2(3000);
                                skill = this.backhandSkill;
                                if (chance >= skill) {
                                    break spin;
                                }
                            }
                            this.ballSpin += skill / 2000;
                            ballVelocityZ += skill * 15 / 700;
                            lift = this.ballLift;
                            gain = skill * 36 / 700;
                            total = lift + gain;
                            this.ballLift = total;
                        }
                    }
                } else {
                    // Serve style 5 drifts sideways by up to 120 units, scaled by how far the
                    // hitting side's skill is below 1999.
                    adjusted = this.hitSide[player] == 100 ? this.ballVelocityX - (1999 - this.forehandSkill) * 120 / 1999
                            : this.ballVelocityX + (1999 - this.backhandSkill) * 120 / 1999;
                    this.ballVelocityX = adjusted;
                }
            }
            if (risk > 400) {
                this.ballVelocityX += calcOffset(offset + 100);
            }
            if (risk > 0) {
                // Recovery lock after a shot is min(risk, 500) / 25 + 10 - reaction / 240 frames.
                // For example, risk 300 and reaction 600 give 12 + 10 - 2 = 20.
                recoverFrames[player] = (risk < 500 ? risk : 500) / 25 + 10 - reaction / 240;
            }
            int[] recover = recoverFrames;
            int recoverNow = recover[player];
            int idleNow = idleFrames[player];
            int bonus = 10 - idleNow / 2;
            int reactionNow = reaction;
            // A further max(0, 10 - idle / 2 - reaction / 400) frames is added, plus a
            // randomBelow2(rallyCount) share divided by 10, so long rallies lengthen recovery.
            recover[player] = recoverNow + ((bonus - reactionNow / 400 < 0 ? 0 : 10 - idleNow / 2 - reactionNow / 400) + randomBelow2(rallyCount) / 10);
            hitEffect[0] = 5;
            // Per-shot ball state is reset here. -99999 in bounceX is a value no court position
            // can take, so it stands for no bounce yet.
            bounceCount = 0;
            bounceX = -99999;
            int[] marks = this.bounceMarks;
            marks[0] = 0;
            marks[1] = 0;
            this.flightFrames = 0;
            ballState = 3;
            ballIncoming = false;
            this.serving = false;
            netTouched = false;
            ballBounced = false;
            letCalled = false;
            // rallyCount advances only outside practice mode, and it feeds the random part of the
            // recovery time.
            if (!practiceMode) {
                rallyCount++;
            }
            startMusic();
        }
    }
}
