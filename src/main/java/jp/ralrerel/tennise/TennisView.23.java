package jp.ralrerel.tennise;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	static Context appContext;
	public static GameCanvas graphics;
	private int hitDelay;
	private boolean returnBlocked;
	private int shotType;
	private byte musicVolume;
	private int cpuPower;
	private boolean audioMuted;
	private boolean enableBacklightOption;
	private boolean hasNumericKeypad;
	private boolean hintShown;
	private int atDelay;
	private int courtOffset;
	private boolean bonusPending;
	private int dialogChoice;
	private int hoverY;
	private int difficulty;
	private int hoverX;
	Random random;
	private int ballY2;
	private int effectTimer;
	private int cameraY;
	private int ballSpeed3;
	private int ballAngle;
	private byte pressState;
	private int cellX;
	private int ballDx;
	private byte moveState;
	private int serveTotal;
	private int ballX5;
	private int serveMax;
	private int ballPosX;
	private int serveMask;
	private int cellCount;
	private byte recordVersion;
	private int ballSpinX;
	private byte cpuState;
	private int spinX;
	private boolean isMatchOver;
	private int spinY;
	private int aceCount2;
	private int ballSpinV7;
	private int ballSideSpin;
	private int ballHeight4;
	private int ballZ;
	private int leftStat;
	private int serveCount;
	private int lastTouchX;
	private int serveCount2;
	private int simpleHitRate;
	private int bgAlpha;
	private int dialogResult;
	private int shotTotal;
	private String inputText;
	private int ballVelocity;
	private int shotCount;
	private boolean lastHitMine;
	private int ballVelocity2;
	private int phase;
	private int selectedGameMode;
	private boolean finished2;
	private boolean hardHit;
	private boolean gameOver3;
	private boolean isNet;
	private int shotCount2;
	private boolean cursorHidden;
	private int serveAttempts;
	private boolean demoMode;
	private int serveSuccess;
	private int totalReturns;
	private int rallyTotal2;
	private boolean ballInPlay2;
	private boolean aiEnabled;
	private boolean cameraSwap;
	private boolean autoMode;
	private boolean cpuSide;
	private int bubbleTotal2;
	private boolean soundOn;
	private boolean gameDrawable;
	private int endurance;
	private int menuCursor;
	GameImage courtImage;
	private int rallyTotal;
	private boolean aiActive;
	private int aiScoreLevel;
	private int unlockLevel;
	private boolean ballWasHit;
	private int aiZones;
	private boolean ballLive;
	GameImage playerImage;
	private boolean ballDown;
	private boolean bonusEligible;
	private boolean blocked;
	private boolean isBallDropped;
	GameImage gameLoop;
	private boolean finished;
	public int cursorX;
	private int ballSpin3;
	private GameCanvas graphics2;
	private boolean isDeuce;
	private int scoreTotal;
	private int shotLevel;
	public int optionFlags;
	private int rank;
	private boolean hasSetup;
	private boolean serveLive;
	private TennisE tennisGame;
	private boolean isCenterHit;
	private int ballTimer2;
	private NoEmojiEditText inputField;
	private int shotLevelSum;
	private boolean ballBack;
	private int gameTimer;
	private int fadeDelay;
	private boolean dialogShown;
	private int backgroundWidth;
	private int heightPower;
	private int state = -10341;
	private int[] bestScores3 = new int[10];
	final int baseWidth;
	private int[] scores;
	private boolean[] bouncedInBounds;
	private boolean[] ballChasing;
	private boolean[] dangerFlag;
	private int[] aiPosition;
	private int[] aceCounts;
	private int[] backhandLevels;
	private int[] bounceX2;
	private int[] laneD;
	private int[] ballTargetArr;
	private int[] frames;
	private int[] enduranceLevels;
	private int[] buttonHeights;
	private int[] buttonWidths;
	private int[] courtRect;
	private int[] forehandExp;
	private int[] backhandExp;
	private int[] dropRates;
	private int[] comRects;
	private int[] laneStepE;
	private int[] bottomYs;
	private int[] enduranceExp;
	private int[] animFrame2;
	private int[] colors;
	private int[] angleTable;
	private int[] serveFlags;
	private int[] aiPower;
	final int[] order;
	private boolean[] unlocked;
	private int[][] statTable;
	private int[] posX;
	private int[] posY;
	private int[] labelX;
	private int[] labelY;
	private int[] labelWidth;
	private int[] labelHeight;
	private int[] cellIds;
	private int[] cellTextWidths;
	private String[] labelText2;
	private String[] cellIcons;

	/**
	 * dialogShown stops a second dialog from stacking. Only the two buttons clear it, because
	 * back-dismiss is disabled below. dialogResult becomes 2 for OK and 1 for Cancel.
	 */
	private void showInputDialog(String inputString) {
		if (this.dialogShown) {
			return;
		}
		this.dialogShown = true;
		this.inputField = new NoEmojiEditText(appContext);
		this.inputField.setText(inputString);
		// The builder takes the activity, while the text field uses appContext.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this.tennisGame);
		alertbox.setTitle("Please input.");
		alertbox.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg, int which) {
						dialogShown = false;
						dialogResult = 2;
						inputText = inputField.getText().toString();
					}
				});
		alertbox.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg1, int arg2) {
						dialogShown = false;
						dialogResult = 1;
						inputText = "";
					}
				});
		alertbox.setCancelable(false);
		alertbox.setView(this.inputField);
		alertbox.create();
		alertbox.show();
	}

	/**
	 * Fills one slot of the parallel label arrays at cellCount. cellCount must stay below their
	 * length, since nothing here checks it.
	 */
	private void addLabel(int x, int y, int width, int height, int message) {

		String mesStr = (message == 0 ? "YES" : " NO ");
		labelX[cellCount] = x + 2;
		labelY[cellCount] = y + 2;
		labelText2[cellCount] = mesStr;
		cellIcons[cellCount] = null;
		labelWidth[cellCount] = width - 4;
		cellTextWidths[cellCount] = graphics.q();
		labelHeight[cellCount] = height - 4;
		cellIds[cellCount] = message;
		// The orange frame marks the current choice: YES when gameOver3 is set, NO otherwise.
		if (this.gameOver3 && message == 0 || !this.gameOver3
				&& message == 1) {
			drawRect(x + 1, y + 1, labelWidth[cellCount] + 1,
					labelHeight[cellCount] + 1, Color.rgb(255, 128, 0));
			drawRect(x, y, labelWidth[cellCount] + 3, labelHeight[cellCount] + 3,
				Color.rgb(255, 128, 0));
		}
		cellCount++;
		showMessageById(message,
				findHitRegion(this.posX[0], this.posY[0], false) == message);
	}

	private void handleTouch() {
		if (this.finished || this.isDeuce) {
			return;
		}
		int adjX10 = this.cellX;
		int adjY5 = this.ballX5;
		// court half-width shrinks with depth
		int adjShotType = (228 - adjY5) * 6 / 178;
		if (this.soundOn) {
			// When cpuSide is set the ball must land at y below 120, otherwise at 120 or more, and
			// always within 77..168; anything else counts as out.
			if ((!this.cpuSide || adjY5 < 120) && (this.cpuSide || adjY5 >= 120)
					&& adjY5 >= 77 && 168 >= adjY5) {
				// adjShotType is raised in place here, so the else branch below still sees the
				// unshifted value. Each case accepts only one half: x from adjShotType+38 to 125,
				// or from 115 to 202-adjShotType.
				if (this.finished2 && this.isNet || !this.finished2
						&& !this.isNet) {
					adjShotType += 38;
					if (adjX10 < adjShotType || 125 < adjX10) {
						this.isDeuce = true;
					}
				} else if (adjX10 < 115 || 202 - adjShotType < adjX10) {
					this.isDeuce = true;
				}
			} else {
				this.isDeuce = true;
			}
			if (this.isDeuce) {
				this.shotType = this.demoMode ? 2 : 1;
				this.serveLive = false;
			}
		} else {
			// These checks run in order, and the first match decides the outcome. fadeDelay holds
			// how far outside the line the ball landed, and shotType records which line it was.
			if (adjY5 < 50) {
				this.fadeDelay = 50 - adjY5;
				this.isDeuce = true;
				this.shotType = 6;
				// heightPower is written only when the ball is also wide of a sideline. Otherwise
				// it keeps its previous value.
				if (adjX10 < adjShotType + 38) {
					this.heightPower = (adjShotType + 38) - adjX10;
				} else if (202 - adjShotType < adjX10) {
					this.heightPower = adjX10 - (202 - adjShotType);
				}
			} else if (228 < adjY5) {
				this.fadeDelay = adjY5 - 228;
				this.heightPower = 0;
				this.isDeuce = true;
				this.shotType = 6;
			} else if (adjX10 < adjShotType + 38) {
				this.fadeDelay = (adjShotType + 38) - adjX10;
				this.isDeuce = true;
				this.shotType = 5;
			} else if (202 - adjShotType < adjX10) {
				this.fadeDelay = adjX10 - (202 - adjShotType);
				this.isDeuce = true;
				this.shotType = 5;
			} else if (this.cpuSide && adjY5 >= 120
					|| !this.cpuSide && adjY5 < 120) {
				this.isDeuce = true;
				this.shotType = 10;
				this.fadeDelay = adjY5 - 120;
				if (this.fadeDelay <= 0) {
					this.fadeDelay = -this.fadeDelay;
				}
			} else if (this.returnBlocked) {
			} else if (this.cpuSide &&
					this.ballVelocity < 350 && adjY5 > 90
					&& this.cpuPower > randomBelow2(800)) {
				this.dangerFlag[0] = true;
			} else if (this.phase == 8 || this.isCenterHit) {
				if (this.cpuSide) {
					this.dangerFlag[0] = true;
				} else {
					this.ballBack = true;
				}
			} else if (this.ballVelocity2 <= -200
					&& (this.ballVelocity <= 0 ? -this.ballVelocity
							: this.ballVelocity) >= 300) {
			} else if (this.cpuSide) {
				// Example: |ballVelocity| 280 at adjY5 100 gives 560 + 200 = 760, which is under
				// 780, so the flag is set.
				if ((this.ballVelocity <= 0 ? -this.ballVelocity
						: this.ballVelocity) * 2
						+ (120 - adjY5) * 10 < 780) {
					this.dangerFlag[0] = true;
				}
			} else if ((this.ballVelocity <= 0 ? -this.ballVelocity
					: this.ballVelocity) * 2
					+ (adjY5 - 120) * 10 < 790) {

				this.ballBack = true;
			}
		}
		// The camera side and ballHeight4 are reset only when the ball was judged in this call and
		// returnBlocked is clear.
		if (this.isDeuce && !this.returnBlocked) {
			this.cameraSwap = !(this.soundOn ? this.finished2 : this.cpuSide);
			this.ballHeight4 = 30;
		}
		this.lastTouchX = adjX10;
		this.bgAlpha = adjY5;
	}

	private void drawStatsMenu(int x, int y, boolean isCursor, boolean isSelected, boolean isEligible, boolean isBalanced,
			int lineColor) {
		this.graphics2.D(Color.rgb(0, 0, 0));
		int statColumn;
		if (isSelected) {
			saveState();
			if (isBalanced) {
				drawStatsLabels(true);
			}
			statColumn = 2;
		} else {
			if (!isCursor) {
				copyTempParams(lineColor);
			}
			statColumn = lineColor;
		}
		drawPlayerStat("Forehand", this.forehandExp[lineColor], 0, statColumn,
				isEligible, isBalanced, x, y);
		drawPlayerStat("Backhand", this.backhandExp[lineColor], 1, statColumn,
				isEligible, isBalanced, x, y + 13);
		drawPlayerStat("Slice/Lob", this.dropRates[lineColor], 2, statColumn,
				isEligible, isBalanced, x, y + 13 * 2);
		drawPlayerStat("Smash", this.comRects[lineColor], 3, statColumn,
				isEligible, isBalanced, x, y + 13 * 3);
		drawPlayerStat("Volley", this.laneStepE[lineColor], 4, statColumn,
				isEligible, isBalanced, x, y + 13 * 4);
		// Stat ids skip 5, while screen rows run 0..9 without a gap.
		drawPlayerStat("Movement", this.bottomYs[lineColor], 6,
				statColumn, isEligible, isBalanced, x, y + 13 * 5);
		drawPlayerStat("Endurance", this.enduranceExp[lineColor],
				7, statColumn, isEligible, isBalanced, x, y + 13 * 6);
		drawPlayerStat("Serve Speed", this.animFrame2[lineColor], 8, statColumn,
				isEligible, isBalanced, x, y + 13 * 7);
		drawPlayerStat("Serve Control", this.colors[lineColor], 9,
				statColumn, isEligible, isBalanced, x, y + 13 * 8);
		drawPlayerStat("Serve Accuracy", this.angleTable[lineColor], 10,
				statColumn, isEligible, isBalanced, x, y + 13 * 9);
		if (isCursor) {
			drawMenuFrame(x, y, 222 - x, 13, 10, null);
			int adjX3 = x + 128;
			drawText(" ->  " + padNumber(this.aceCounts[lineColor], 4), adjX3, y);
			drawText(" ->  " + padNumber(this.backhandLevels[lineColor], 4), adjX3, y + 13);
			drawText(" ->  " + padNumber(this.bounceX2[lineColor], 4), adjX3, y + 13 * 2);
			drawText(" ->  " + padNumber(this.laneD[lineColor], 4), adjX3, y + 13 * 3);
			drawText(" ->  " + padNumber(this.ballTargetArr[lineColor], 4), adjX3, y + 13 * 4);
			drawText(" ->  " + padNumber(this.frames[lineColor], 4), adjX3, y + 13 * 5);
			drawText(" ->  " + padNumber(this.enduranceLevels[lineColor], 4), adjX3, y + 13 * 6);
			drawText(" ->  " + padNumber(this.buttonHeights[lineColor], 4),
					adjX3, y + 13 * 7);
			drawText(" ->  " + padNumber(this.buttonWidths[lineColor], 4), adjX3, y + 13 * 8);
			drawText(" ->  " + padNumber(this.courtRect[lineColor], 4), adjX3, y + 13 * 9);
			if (getHoverIndex() != -1) {
				int adjRow = getHoverIndex();
				int adjY7 = y + 13 * adjRow;
				int adjW6 = 226 - x;
				// The highlight bar is drawn first. The hovered row is then redrawn over it so the
				// bar does not hide its text.
				int adjH6 = graphics2.q() + 2;
				drawBar(x - 2, adjY7 - 1, adjW6, adjH6, Color.rgb(255, 128, 0));
				switch (adjRow) {
				case 0:
					drawPlayerStat("Forehand", this.forehandExp[lineColor], 0, statColumn,
							isEligible, isBalanced, x, adjY7);
					drawText(" ->  " + padNumber(this.aceCounts[lineColor], 4), adjX3, adjY7);
					break;
				case 1:
					drawPlayerStat("Backhand", this.backhandExp[lineColor], 1, statColumn,
							isEligible, isBalanced, x, adjY7);
					drawText(" ->  " + padNumber(this.backhandLevels[lineColor], 4), adjX3, adjY7);
					break;
				case 2:
					drawPlayerStat("Slice/Lob", this.dropRates[lineColor], 2, statColumn,
							isEligible, isBalanced, x, adjY7);
					drawText(" ->  " + padNumber(this.bounceX2[lineColor], 4), adjX3, adjY7);
					break;
				case 3:
					drawPlayerStat("Smash", this.comRects[lineColor], 3, statColumn, isEligible,
							isBalanced, x, adjY7);
					drawText(" ->  " + padNumber(this.laneD[lineColor], 4), adjX3, adjY7);
					break;
				case 4:
					drawPlayerStat("Volley", this.laneStepE[lineColor], 4, statColumn, isEligible,
							isBalanced, x, adjY7);
					drawText(" ->  " + padNumber(this.ballTargetArr[lineColor], 4), adjX3, adjY7);
					break;
				case 5:
					drawPlayerStat("Movement", this.bottomYs[lineColor],
							6, statColumn, isEligible, isBalanced, x, adjY7);
					drawText(" ->  " + padNumber(this.frames[lineColor], 4), adjX3, adjY7);
					break;
				case 6:
					drawPlayerStat("Endurance", this.enduranceExp[lineColor],
							7, statColumn, isEligible, isBalanced, x, adjY7);
					drawText(" ->  " + padNumber(this.enduranceLevels[lineColor], 4), adjX3, adjY7);
					break;
				case 7:
					drawPlayerStat("Serve Speed", this.animFrame2[lineColor],
							8, statColumn, isEligible, isBalanced, x, adjY7);
					drawText(" ->  " + padNumber(this.buttonHeights[lineColor], 4), adjX3, adjY7);
					break;
				case 8:
					drawPlayerStat("Serve Control", this.colors[lineColor],
							9, statColumn, isEligible, isBalanced, x, adjY7);
					drawText(" ->  " + padNumber(this.buttonWidths[lineColor], 4), adjX3, adjY7);
					break;
				case 9:
					drawPlayerStat("Serve Accuracy",
							this.angleTable[lineColor], 10, statColumn, isEligible, isBalanced, x, adjY7);
					drawText(" ->  " + padNumber(this.courtRect[lineColor], 4), adjX3, adjY7);
					break;
				// A hover index above 9 leaves the rows without a highlight.
				default:
					return;
				}
			}
		}
	}

	private void drawText(String text) {
		// Centres on a 240-wide screen, counting every character as 32 wide, spaces included.
		// Example: "15" gives (240 - 8) / 2 = 116.
		int adjX5 = (240 - (text.length() * 32 - 56)) / 2;
		for (int j = 0; j < text.length(); j++) {
			if (text.charAt(j) == ' ') {
				adjX5 += 4;
				continue;
			}
			int prase = 0;
			if (text.charAt(j) == 'A') {
				prase = 11 * 28;
				this.graphics2.h(this.gameLoop, adjX5, 90, 0, prase, 32, 27);
			} else if (text.charAt(j) == '-') {
				prase = 10 * 28;
				this.graphics2.h(this.gameLoop, adjX5, 90, 0, prase, 32, 27);
			} else {
				// The glyph sheet has 28-pixel rows: digits 0-9 at rows 0-9, '-' at row 10 and 'A'
				// at row 11. Other characters land outside these rows.
				prase = 28 * (text.charAt(j) - '0');
				this.graphics2.h(this.gameLoop, adjX5, 90, 0, prase, 32, 27);
			}
			adjX5 += 32;
		}
	}

	private void drawServeList(int x, int y) {
		drawText("Your Serves", x, y);
		int lineY = y + 20;
		for (int serve = 0; serve < 8; serve++) {
			// Bits 0..7 of serveMask each list one serve, 13 pixels apart, below a 20-pixel
			// header.
			if ((1 << serve & this.serveMask) != 0) {
				drawText(getServeName(serve), x, lineY);
				lineY += 13;
			}
		}
	}

	private String getControlHint(boolean isBackgroundState1) {
		String retStr = "";
		if (isBackgroundState1) {
			// A cursorX value other than 1, 2, 4 or 6 returns an empty hint.
			switch (this.cursorX) {
			case 1:
				retStr = "横向き表示でプレイ";
				break;
			case 2:
				if ((this.optionFlags & 512) == 0) {
					retStr = "縦向き表示でプレイ";
				} else {
					retStr = "縦向き表示（ガラケー風操作）";
				}
				break;
			case 4:
				retStr = "縦向き表示（ガラケー風操作）";
				break;
			case 6:
				if (this.hasNumericKeypad) {
					retStr = "場面に応じて自動回転表示";
				} else {
					retStr = "場面に応じて自動回転表示（推奨）";
				}
				break;
			}
		} else {
			// Bit 256 favours touch and bit 512 favours keys. Each is recommended only when it
			// matches hasNumericKeypad.
			if ((this.optionFlags & 256) != 0 && !this.hasNumericKeypad) {
				retStr = "タッチ操作（推奨）";
			} else if ((this.optionFlags & 512) != 0 && this.hasNumericKeypad) {
				retStr = "ガラケー風操作（推奨）";
			} else {
				retStr = "キー/タッチ操作併用";
			}
		}
		return retStr;
	}


	/**
	 * Returns 0..|var|-1. var 0 returns 0 instead of throwing on % 0.
	 */
	private int randomBelow2(int var) {
		if (var == 0) {
			return 0;
		}
		// Dividing before negating keeps the value above Integer.MIN_VALUE, so the negation below
		// cannot overflow.
		int ret = random.nextInt() / 100;
		if (ret < 0)
			ret = -1 * ret;
		return ret % var;
	}

	/**
	 * Each marker that does not match its expected value rewrites defaults and saves at once, so a
	 * later failure keeps the earlier repairs.
	 */
	private void initGame2() {
		this.loadSaveData2();
		// isMatchOver is captured before the reload and restored before the save, so the reset of
		// defaults does not lose it.
		boolean storenResult = this.isMatchOver;
		if (this.pressState != 10) {
			this.saveRecord(1, 4000, 0);
			this.loadSaveData2();
			this.aceCounts[0] = 250;
			this.backhandLevels[0] = 250;
			this.bounceX2[0] = 250;
			this.laneD[0] = 250;
			this.ballTargetArr[0] = 250;
			this.frames[0] = 250;
			this.enduranceLevels[0] = 250;
			this.buttonHeights[0] = 250;
			this.buttonWidths[0] = 250;
			this.courtRect[0] = 250;
			this.serveFlags[0] = 3;
			this.aceCounts[1] = 250;
			this.backhandLevels[1] = 250;
			this.bounceX2[1] = 250;
			this.laneD[1] = 250;
			this.ballTargetArr[1] = 250;
			this.frames[1] = 250;
			this.enduranceLevels[1] = 250;
			this.buttonHeights[1] = 250;
			this.buttonWidths[1] = 250;
			this.courtRect[1] = 250;
			this.serveFlags[1] = 3;

			// Only the first entry of order starts unlocked.
			this.unlocked[this.order[0]] = true;

			this.ballTimer2 = 100;
			this.musicVolume = 60;
			this.gameTimer = 2599;
			this.hintShown = true;
			this.initSpeedTable();
			this.isMatchOver = storenResult;
			this.saveGame();
		}
		if (this.moveState != 1) {
			this.aceCount2 = 10000;
			for (int i = 0; i < 10; i++) {
				this.scores[i] = 10000;
			}
			this.saveGame();
		}
		if (this.recordVersion != 7) {
			this.saveRecord(1, 4, 0);
			this.saveGame();
		}
		if (this.cpuState != 1) {
			this.hasSetup = false;
			this.saveGame();
		}
		if (this.hasSetup) {
			this.difficulty = 2;
		}
		this.random = new Random();

		// Leaves the -10341 start value, which marks the view as not yet initialised.
		this.state = -2;
		this.backgroundWidth = 16;
		this.hitDelay = 16;
		if (this.gameTimer == 0) {
			this.gameTimer = 2599;
		}
		if (this.leftStat >= 15) {
			this.bonusEligible = true;
		}
	}

	private void onStateInput(int key) {
		switch (this.state) {
		case -4:
			if (key == 1) {
				this.resetState();
			}
			break;
		case -3:
			this.confirmResult();
			break;
		case 5:
			if (key == 6) {
				this.state = 14;
				this.menuCursor = 0;
			} else if (key == 1 || key == 7) {
				this.rank = 0;
				this.state = 0;
				this.playCircleWipe();
				this.playFadeTransition(0);
			}
			break;
		case 7:
		case 10:
			if (key == 1 || key == 7) {
				this.state = 5;
			}
			break;
		case 12:
			if (key == 1 || key == 5) {
				// dialogChoice cycles through 1..18 and wraps at both ends.
				this.dialogChoice = this.dialogChoice < 18 ? this.dialogChoice + 1
						: 1;
			} else if (key == 4) {
				this.dialogChoice = this.dialogChoice > 1 ? this.dialogChoice - 1
						: 18;
			} else if (key == 3) {
				// bonusPending toggles only at choice 15, in mode 3, at difficulty 1.
				if (this.dialogChoice == 15 && this.selectedGameMode == 3 && this.difficulty == 1) {
					this.bonusPending ^= true;
				}
			} else if (key == 7) {
				this.state = 0;
				this.playCircleWipe();
				this.playFadeTransition(0);
			}
			break;
		case 14:
			if (key == 4 || key == 5) {
				// Keys 4 and 5 flip the YES/NO choice that addLabel highlights.
				this.gameOver3 ^= true;
			} else if (key == 7) {
				if (this.menuCursor == 0 || this.menuCursor == 1) {
					this.state = 5;
				} else if (this.menuCursor == 2 || this.menuCursor == 3) {
					this.state = 150;
				}
			} else if (key == 1) {
				switch (this.menuCursor) {
				case 0:
					this.state = this.gameOver3 ? 6 : 5;
					break;
				case 1:
					if (this.gameOver3) {
						this.state = 9;
						this.ballLive = true;
					} else {
						this.state = 5;
					}
					break;
				case 2:
				case 3:
					if (this.gameOver3) {
						if (!this.audioMuted) {
							this.setSfxVolume(false);
						}
						this.drawCredits();
						this.playCircleWipe();
						this.playFadeTransition(1);
						// Cursor 2 starts initGame3 and cursor 3 starts resetRound4. Both run only
						// after the credits and the transitions.
						if (this.menuCursor == 2) {
							this.initGame3();
						} else {
							this.resetRound4();
						}
					} else {
						this.state = 150;
					}
					break;
				}
			}
			break;
		default:
			this.handleKey(key);
		}
	}

	private void sleepMs(int sleepTime) {
		try {
			// An interrupt only ends the sleep early. The exception is dropped and the interrupt
			// flag is not set again.
			Thread.sleep(sleepTime);
		} catch (Exception e) {
		}
	}

	private void drawBox2(int x, int y, int width, int height) {
		drawButton(x, y, width, height, 0, 0);
	}

	private void handleBallBounce(){
		if (this.ballDown || this.isBallDropped) {
			return;
		}
		// Positions are stored times 100, so row 120 is the net line.
		int ballRow = this.ballY2 / 100;
		int cameraRow = this.cameraY / 100;
		// only when the ball crosses the net line
		if (ballRow < 120 || cameraRow >= 120) {
			if (ballRow > 120 || cameraRow <= 120) {
				return;
			}
		}
		boolean endApp = this.blocked;
		// Above speed 1500 the ball clears the net untouched.
		if (this.ballSpeed3 > 1500) {
			return;
		}
		// From 1400 to 1500, with ballZ at 0 in autoMode, the ball trickles over (else branch).
		// Every other case stops it dead at the net.
		if (this.ballSpeed3 < 1400 || this.ballZ != 0 || !this.autoMode) {
			int reversedDx = -1 * this.ballDx;
			this.ballAngle = this.ballAngle / 12;
			this.ballDx = reversedDx / 8;
			this.ballSpin3 = 30;
			this.ballPosX = this.ballPosX / 5;
			this.ballDown = true;
			// When blocked is set, the ball is still stopped, but no effect timer or cursor change
			// happens.
			if (!endApp) {
				this.effectTimer = 4;
				boolean hitSide;
				if (this.autoMode) {
					this.effectTimer = this.hardHit ? 2 : 1;
					hitSide = this.lastHitMine;
				} else {
					hitSide = this.aiEnabled;
				}
				this.cursorHidden = !hitSide;
			}
		} else {
			this.ballDx /= this.randomBelow(7) + 12;
			this.ballAngle /= this.randomBelow(7) + 3;
			this.ballPosX = -240;
			this.isBallDropped = true;
			if (!endApp) {
				this.effectTimer = 8;
				this.cursorHidden = true;
			}
		}
		// Keeps the stopped ball on one side of the net: at row 124 or below when aiEnabled is
		// set, otherwise at row 116 or above.
		if (this.aiEnabled) {
			this.ballY2 = this.ballY2 < 12400 ? this.ballY2 : 12400;
		} else {
			this.ballY2 = this.ballY2 > 11600 ? this.ballY2 : 11600;
		}
		this.ballSpinX = this.ballSpinX / 5;
		this.ballSideSpin = 0;
		this.spinX = 0;
		this.spinY = 0;
		this.ballSpinV7 = this.ballSpinV7 / 3;
	}
}
