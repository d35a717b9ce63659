package jp.ralrerel.tennise;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// Canvas描画
class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	///////////////////////////////////////////////////////////////////////////
	// 変数類
	///////////////////////////////////////////////////////////////////////////
	private boolean dailyRewardDue;
	private boolean autoMode;
	private int focusIndex;
	private boolean pendingActive;
	private int ballHeight2;
	private int bufferC;
	private int ballSpeedH6;
	private int ballX2;
	private int ballY;
	private int ballY2;
	private int ballAngle;
	private int ballDx;
	private int animFrame3;
	private int accum;
	private boolean facingLeft;
	private boolean gameOver;
	private int advantage;
	private boolean demoMode;
	private int cpuSpeed;
	private boolean isMenuOpen;
	private boolean pendingTrigger;
	private int ballZ;
	FrameBitmap ballController;
	private boolean ballWasHit;
	private int pauseTimer;
	private boolean ballOutFlag;
	private int courtOffset;
	private int ballTarget;
	private boolean preRender;
	private boolean retired;
	FrameBitmap imageCourt;  // コート全体の画像
	private int dialogChoice;
	private int randomSeed;
	private boolean ballLive;
	private boolean clearLine;
	Audio audio;
	public int cursorX;
	private GameCanvas graphics2;  // バックバッファ
	public int lastOrientation;
	private boolean dirty5;
	private int cpuTarget;
	private int rank;
	private int rewardCount;
	private int targetSpeed;
	private int ballX10;
	private int rowsCleared;
	public int dayCount;
	private int keyModifier;
	private int streakDays;
	private int focusedButton;

	// ステート
	private int state = -10341;
	private int[] bestScores3 = new int[10];
	private int[] bestScores;
	private int[] bestScores2;
	private int[] comRects;
	private int[] colors;
	private int[] cellY;

	private int calcOffset(int v) {
		// Zero skips the random call; otherwise v=5 gives randomBelow2(10) - 5.
		return (v == 0) ? 0 : randomBelow2(v * 2) - v;
	}

	private void resetLayout() {
		setSlot(0, 100, true);
		setSlot(1, 40, true);
		resetGame2();
	}

	private void onStateInput(int lParam) {
		// Recomputed on every input; the reset below clears it again.
		dirty5 = ballX10 < bestScores3[0];
		switch (state) {
			case -4:
				if (lParam == 1) {
					refresh();
				}
				return;
			case -3:
				isServing();
				return;
			case 5:
				if (lParam == 1) {
					rank = 0;
					state = 0;
					return;
				}
				if (lParam == 7) {
					rank = 0;
					state = 0;
					return;
				}
				if (lParam == 6) {
					state = 14;
					dialogChoice = 0;
					return;
				}
				if (lParam == 19) {
					// 0x40000 が立っているときはベスト記録を初期値に戻す
					if ((getOptionFlags() & 0x40000) != 0) {
						dirty5 = false;
						ballX10 = 30000;
						for (int idx = 0; idx < 10; idx++) {
							bestScores3[idx] = 30000;
						}
					}
					return;
				}
				break;
			case 7:
				break;
			case 10:
				if (lParam != 1 && lParam != 7) {
					break;
				}
				this.state = 5;
				return;
			case 14:
				if (lParam == 1) {
					if (dialogChoice == 0) {
						if (gameOver) {
							state = 6;
							return;
						}
						state = 5;
						return;
					}
					// A dialogChoice other than 0 or 1 ignores the confirm.
					if (dialogChoice != 1) {
						return;
					}
					if (gameOver) {
						state = 9;
						ballLive = true;
						return;
					}
					state = 5;
					return;
				}
				if (lParam == 7) {
					if (dialogChoice != 0 && dialogChoice != 1) {
						return;
					}
					state = 5;
					return;
				}
				if (lParam == 4 || lParam == 5) {
					// Flips gameOver, which decides whether confirm goes to 6 or 9 instead of 5.
					gameOver ^= true;
					return;
				}
				return;
			default:
				handleInput(lParam);
				return;
		}
		// States 5, 7 and 10 reach here; 1 or 7 returns to state 5.
		if (lParam != 1 && lParam != 7) {
			return;
		}
		this.state = 5;
	}

	private void computeTargetSpeed() {
		// A zero ballDx would divide by zero below, so rowsCleared is set instead and targetSpeed
		// keeps its old value.
		if (ballDx == 0) {
			rowsCleared = 12000;
			return;
		}
		// The /100 then *100 drops the last two digits: ballY2 5000 and ballHeight2 1000 give (50
		// - 35) * 100 = 1500 before scaling.
		targetSpeed = (ballY2 / 100 - (ballHeight2 / 100 + 25)) * 100 * ballAngle / ballDx
				+ ballX2;
	}

	private void onKeyIdle(int lY) {
	}

	private void setPendingMode(int pendingState, int crossfadeSteps, boolean isBeginEvent) {
		if (isBeginEvent) {
			// Only these states start a pending mode; an end event clears it for any state.
			switch (pendingState) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 31:
				case 32:
				case 33:
				case 34:
					pendingActive = true;
					focusIndex = crossfadeSteps;
					break;
				default:
					return;
			}
		} else {
			pendingActive = false;
		}
	}

	private void drawLabel(String text, int highlightColor, int y, int label) {
		drawColoredText(text, y, label, Color.rgb(0, 0, 0));
		String padded = padNumber(highlightColor, 4);
		drawText(padded, y + 100, label);
	}

	private void drawSprite(int bitmapIndex, int srcH, int argOffset) {
		// Index 0 picks ballController, any other value imageCourt; both are drawn 4 pixels in.
		graphics2.drawBitmap(bitmapIndex == 0 ? this.ballController : this.imageCourt,
				srcH + 4, argOffset + 4);
	}

	// Scoreboard panel stuff
	private void drawScoreboard() {
		// The 80-wide panel sits at x 160 when facingLeft, else at 0.
		int _C_ = facingLeft ? 160 : 0;
		drawBeveledRect(_C_, 0, 80, 38,
				Color.rgb(0, 32, 0),
				Color.rgb(0, 128, 0),
				Color.rgb(32, 160, 32));
		drawBar(_C_ + 4, 4, 30, 15, Color.rgb(0, 96, 0));
		drawBar(_C_ + 36, 4, 16, 15, Color.rgb(0, 96, 0));
		drawBar(_C_ + 54, 4, 22, 15, Color.rgb(0, 96, 0));
		drawBar(_C_ + 4, 20, 30, 15, Color.rgb(0, 96, 0));
		drawBar(_C_ + 36, 20, 16, 15, Color.rgb(0, 96, 0));
		drawBar(_C_ + 54, 20, 22, 15, Color.rgb(0, 96, 0));

		int _D_ = Color.rgb(255, 255, 255), _E_ = Color.rgb(0, 0, 0);
		drawShadowText("COM", _C_ + 10, 6, _D_, _E_);
		drawShadowText("YOU", _C_ + 10, 23, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawShadowText("" + ballY, _C_ + 40, 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawShadowText("" + ballSpeedH6, _C_ + 40, 23, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawScore(false, _C_ + 60, 6);
		drawScore(true, _C_ + 60, 23);
	}

	/////////////////////////////////////////////////////////////////////
	// ユーティリティ郡
	// 指定文字列中の指定文字の個数を数える
	private int countChar(String str, char ch) {
		int iCnt = 0;
		for (int idx = 0; idx < str.length(); idx++) {
			if (str.charAt(idx) == ch) {
				iCnt++;
			}
		}
		return iCnt;
	}

	// 範囲Int乱数
	private int randomInRange(int argRangeFrom, int rangeTo) {
		return randomBelow(rangeTo - argRangeFrom) + argRangeFrom;
	}

	// デイリーリワードチェック
	private void checkDailyReward() {
		lastOrientation = cursorX;
		// 86400000 ms is one day, so this is whole days since the epoch, truncated.
		int __H_ = (int) (System.currentTimeMillis() / 86400000L);	// 経過日数
		dayCount++;
		if (dayCount <= 3) {
			// For the first three calls the streak runs negative up to zero: dayCount 1 gives -2,
			// 2 gives -1, 3 gives 0.
			streakDays = dayCount - 3;
		} else {
			streakDays++;
			// A gap of five or more days since the last stored day restarts the streak and makes
			// the reward due.
			if (__H_ - keyModifier >= 5) {
				streakDays = 0;
				dailyRewardDue = true;
			}
		}
		// 初回でもここに来る
		if (keyModifier == 0) {
			dailyRewardDue = true;
		}
		// Today's day number is stored only after the gap check above, which needs the previous
		// value.
		keyModifier = __H_;
		checkRewardTimes();
		saveConfig();
	}
}
