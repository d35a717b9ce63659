package jp.ralrerel.tennise;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public static GameCanvas graphics;
	private int rank;
	FrameBitmap bufferImage;
	private int courtTop;
	private int offsetX;
	private int offsetY;
	private boolean hasNumericKeypad;
	private int helpPage;
	private int difficulty;
	private boolean isPortrait;
	private boolean dirtyFlag;
	private int labelIndex;
	private boolean bonusEligible;
	private int hitCountTotal;
	private int textWidth;
	private int bannerHeight;
	private int bodyRow;
	private int cursorX;
	private boolean dialogOpen;
	private int activeKind;
	private int cursorY2;
	private boolean hasSpin;
	private int cellCols;
	private boolean hasRotated;
	private int gridLeft;
	private int gridTop;
	private int ballSpeed2;
	private int gridWidth;
	private int aimZ;
	private int cellSize;
	private boolean isSkillMode;
	private int cursorY3;
	private long timeoutAt;
	private boolean isRallyOver;
	private boolean isNetPlay;
	private int timeLeft;
	private boolean hasExtraMenu;
	private int countW2;
	private FrameBitmap backgroundSprite;
	private int ballSpeedW4;
	private boolean needsRedraw2;
	private boolean pressed;
	private int zoomLevel;
	private boolean dragging;
	private boolean flipped;
	private boolean isCourtLeft;
	private boolean confirmed;
	private int ballFrame2;
	private boolean hasPoint;
	private int frameIndex;
	private boolean hasFrameMark;
	private FrameBitmap leftSprite;
	private boolean hideButtons;
	private int accumulator;
	private int altBound;
	private int hitCount3;
	private FrameBitmap courtSprite;
	private int aimZ2;
	private int ballX3;
	private boolean inOption;
	private int ballSpeed7;
	private int ballSpeed4;
	private int step;
	private boolean blinkPhase;
	private int aiDelay2;
	private String inputText2;
	private boolean demoMode;
	private boolean dirty3;
	Audio audio;
	private boolean dirty4;
	FrameBitmap ballSprite2;
	public int controlMode;
	FrameBitmap netSprite;
	private GameCanvas graphics2;
	private boolean aimFlag;
	private int aiDelay3;
	private int animStep;
	FrameBitmap board;
	public int optionFlags;
	private int aiDelay;
	private TennisE activity;
	FrameBitmap fontLoader;
	private int angle2;
	FrameBitmap ballImage3;
	private int countW3;
	FrameBitmap bitmapCache;
	private boolean dirty5;
	private int aiSpeed2;
	FrameBitmap courtImage2;
	private int boardOffsetXa;
	private int blockedMaskC;
	FrameBitmap ballShadowSprite;
	private int boardOffsetYa;
	private int flagW7;
	private int menuIndex;
	FrameBitmap keySprite;
	private int boardOffsetZa;
	/**
	 * The starting value matches no case in setParam, so setParam changes nothing until state has
	 * been given one of those values.
	 */
	private int state = -10341;
	final int CURSOR_LIMIT;
	private boolean[] doubleFault;
	private int[] cornerX;
	private int[] buttonIds;
	private int[] buttonWidths;
	private int[] animFrame2;
	private int[] aiPosition;
	private int[] colors;
	FrameBitmap[] ballImages2;
	private boolean[] activeCells;
	private boolean[] buttonHeld;
	private boolean[] cellHovered;

	private void showHelp() {
		clearScreenGreen();
		pause();
		drawLabel(60, 20, Color.rgb(255, 255, 0), 0, -20);
		drawLabel(180, 20, Color.rgb(255, 255, 0), 1, 20);
		drawCenteredText2("HELP " + helpPage + "/18", 15, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		String message = "";
		// A helpPage with no case leaves the body text empty, so only the header and arrows are
		// drawn.
		switch (helpPage) {
		case 1: {
			message += "PURPOSE\n";
			message += "The purpose of this game is to beat as many of your opponents as you can and earn prize money.\n\n";
			message += "All games are singles matches.\n\n";
			message += "The quicker you beat your opponent, the more prize money you get. So to get a good score, play as fast as you can.\n";
			break;
		}
		case 2: {
			message += "CONTROLS\n";
			message += "Tap the directional buttons to move your player and tap the MAINT2 BUTTON (the big white one) to take a shot.\n\n";
			message += "Tap the MAINT2 BUTTON when the ball is high in the air to automatically take a strong flat shot.\n\n";
			message += "Tap the SLICE, DROP and LOB buttons to make these shots.\n\n";
			break;
		}
		case 3: {
			message += "You can also make a slice shot by tapping the DOWN directional button when your player is at the bottom of the screen.\n\n";
			message += "You can also make a lob shot by tapping the DOWN directional button when your opponent is near the net and your player is at the bottom of the screen.\n\n";
			break;
		}
		case 4: {
			message += "Your player will automatically move left or right to follow the ball and face towards it even if you don't tap the directional buttons, but you can move faster by using them.\n\n";
			message += "However, your player will not move or turn towards the ball automatically when your opponent is serving.\n\n";
			message += "Make sure to stand so that the ball comes to your left or right side. You won't be able to hit it if it comes straight at your body.";
			break;
		}
		case 5: {
			message += "You can control the ball's direction by tapping the MAINT2 BUTTON at a certain time. Tap it sooner to pull the ball in the direction of your swing and tap it later to hit it in the opposite direction.\n\n";
			message += "Hint: You can also hit the ball by holding down the MAINT2 BUTTON before it even comes to you. This will exert maximum pull on the ball.\n\n";
			break;
		}
		case 6: {
			message += "When serving, tap the UP and DOWN directional buttons to select serve type and the LEFT and RIGHT buttons to select where to hit the ball.\n\n";
			break;
		}
		case 7: {
			message += "SERVE TYPES\n";
			message += "Basic Serve: A fault is less likely with this serve because the ball drops downward.\n\n";
			message += "Flat Serve: This serve moves the ball quickly but a fault is more likely.\n\n";
			message += "Topspin Serve: The ball takes a big bounce with this serve.\n\n";
			break;
		}
		case 8: {
			message += "Slice Serve: The ball curves hard to the left with this serve. Aim for your opponent's forehand side if you want to try for an ace.\n\n";
			message += "Kick Serve: This serve makes the ball bounce slightly to the right. Aim for your opponent's backhand side if you want to try for an ace.\n\n";
			message += "Topspin-Slice Serve: This will make the ball bounce to the left.\n\n";
			break;
		}
		case 9: {
			message += "Other Serves: Upgrade your skills to unlock other serves.\n\n";
			message += "If you make too many powerful serves, then you won't be able to do certain serves. These will be shown in red when selecting your serve type. You'll be able to do them again after playing some more.\n\n";
			message += "Hint: Increasing your Endurance will shorten the time during which your player is tired and cannot do certain serves.\n\n";
			break;
		}
		case 10: {
			message += "EXPERIENCE POINTS\n";
			message += "You can use Experience Points (XP) received after each match to increase your Skills. You get more XP for winning as well as for playing a long, hard-fought match.\n\n";
			message += "Skills can also decrease. You can also save XP to use at a later time.";
			break;
		}
		case 11: {
			message += "SKILLS\n";
			message += "Forehand: Hit the ball on your right after it bounces.\n\n";
			message += "Backhand: Hit the ball on your left after it bounces.\n\n";
			message += "Slice/Lob: Do a slice or lob shot. Improving this skill will also make your drop shots more accurate.\n\n";
			break;
		}
		case 12: {
			message += "Smash: Hit the ball with smashing power. Improving this skill will also help you hit high balls in general (i.e. your Flat Shot).\n\n";
			message += "Volley: Hit the ball before it bounces.\n\n";
			message += "Movement: How fast your player moves on the court.\n\n";
			break;
		}
		case 13: {
			message += "Endurance: If low, your player will tire during a long rally and will need more time before making a powerful serve.\n\n";
			message += "Serve Speed: The ball's speed when you serve.\n\n";
			message += "Serve Control: Ability to control the ball's trajectory and bounce.\n\n";
			message += "Serve Accuracy: If low, the ball is more likely to not go where you want it when serving.\n\n";
			break;
		}
		case 14: {
			message += "GAME MODES\n";
			message += "In ELIMINATION mode you try to win 3 games against your opponent to advance to the next round. A tiebreaker occurs if you are tied at 2-2.\n\n";
			message += "In EXHIBITION mode you play a set in which you must win 6 games against your opponent. You need to lead by 2 games or more to win the set, except at 6-6 when a tiebreaker occurs.\n\n";
			break;
		}
		case 15: {
			message += "You cannot upgrade your skills or affect your worldwide ranking in EXHIBITION mode.\n";
			message += "Skills can improve in EXHIBITION mode, but not your World Ranking.\n\n";
			message += "Tiebreaker: In this game you need to be the first to reach 7 or more points AND lead by 2 points or more.\n\n";
			break;
		}
		case 16: {
			message += "PLAYER POSITIONING\n";
			message += "You can do a stronger flat shot or volley using your forehand. If you have time before the ball comes, position your player to do this.\n\n";
			message += "BACKHAND\n";
			message += "You can set your backhand stroke to one- or two-handed in the OPTIONS menu. Each has its pros and cons, so choose the one that suits you best.\n\n";
			break;
		}
		case 17: {
			message += "ENDURANCE\n";
			message += "You can wear out your opponent's Endurance during a long game by hitting the ball alternately to the left and right sides of the court.\n\n";
			message += "You can also conserve your strength by returning the ball with a slice shot when it comes to your backhand side.\n";
			break;
		}
		case 18: {
			message += "*... WHAT'S THAT MEAN???\n";
			message += "A * next to your opponent's nationality indicates that you beat that player in a set with a result of 6-0 (i.e. you lost no games in that set).\n\n";
			break;
		}
		case 19: {
			message += "Gachinko Sports Series\n";
			message += "We're releasing lots of other Gachinko Sports titles at Fable Studio, so tap the ACCESS button to check 'em out!\n\n";
			break;
		}
		default:
			break;
		}
		// The body is wrapped to 216 pixels, starting 40 pixels from the top.
		drawCenteredLabel(message, 40, Color.rgb(255, 255, 255), 216);
	}

	private void drawTextTag(String text, int y) {
		int width = measureLines(text);
		int height = 19;
		// Centers the tag on the 240-pixel-wide screen with 4 pixels of padding on each side. A
		// text 100 wide gives a 108-wide box at x 66, with the text drawn at x 70.
		int centX = (240 - (width + 8)) / 2;
		int rectWidth = width + 8;
		drawBar(centX, y, rectWidth, height, Color.rgb(0, 64, 0));
		drawRect(centX, y, rectWidth, height, Color.rgb(255, 255, 170));
		drawShadowText(text, centX + 4, y + 4, Color.rgb(255, 255, 255),
				Color.rgb(0, 0, 0));
	}

	/**
	 * All modes draw the box and a 21-pixel title bar inside its 1-pixel border. Only mode 0 adds
	 * the OK button, placed 16 pixels above the bottom edge.
	 */
	private void drawDialog(String message, int x, int y, int width, int height, int mode) {
		drawBox(x, y, width, height);
		drawBar(x + 1, y + 1, width - 1, 21, Color.rgb(48, 48, 255));
		drawCenteredTextAt(message, y + 5, Color.rgb(255, 255, 0));
		if (mode == 0) {
			int movedY = y + height - 16;
			drawCenteredText3(" OK ", movedY, Color.rgb(0, 0, 0), Color.rgb(192, 255, 192));
			resetGame();
			drawOkLabel(movedY);
		}
	}

	/**
	 * Returns the grid row under (x, y), or -1. It only works while state equals activeKind and
	 * activeCells[0] is set. The x range includes both edges; the y range excludes the bottom
	 * edge. For example, gridTop 100, cellSize 20 and cellCols 3 accept y from 100 to 159, and y
	 * 145 gives row 2. A row that is not marked in cellHovered also gives -1.
	 */
	private int findCellAt(int x, int y) {
		if (state == activeKind && activeCells[0]) {
			if (gridLeft <= x && x <= gridLeft + gridWidth && gridTop <= y
					&& y < gridTop + (cellCols * cellSize)) {
				// cellHovered must have at least cellCols entries, because idx can reach cellCols
				// - 1.
				int idx = (y - gridTop) / cellSize;
				if (cellHovered[idx]) {
					return idx;
				}
			}
		}
		return -1;
	}

	// Width of the widest line of a multi-line text
	private int measureLines(String text) {
		int nl;
		int nlpre = 0;
		int maxWidth = 0;
		// Each segment before a newline is measured here. The text after the last newline, which
		// is empty when the text ends with a newline, is measured after the loop. For "AB\nCDE"
		// the result is the width of "CDE" if that is wider.
		while ((nl = text.indexOf('\n', nlpre)) != -1) {
			int tmp = graphics2.stringWidth(text.substring(nlpre, nl));
			if (tmp >= maxWidth) {
				maxWidth = tmp;
			}
			nlpre = nl + 1;
		}
		int tmp = graphics2.stringWidth(text.substring(nlpre));
		return tmp >= maxWidth ? tmp : maxWidth;
	}

	private void openUrl(String url) {
		// An empty URL opens nothing.
		if (url.length() <= 0) {
			return;
		}
		// The host and path prefix are rewritten before the bare-host check, so a rewritten URL
		// that points only at the host root falls through to the top-level site.
		String str = replaceAll(url, "//pt.games.example/", "//android.games.example/app/");
		if (str.equals("http://android.games.example/")
				|| str.equals("https://android.games.example/")) {
			str = "https://games.example/";
		}
		Uri uri = Uri.parse(str);
		// The URL is handed to whatever activity handles ACTION_VIEW for it, started from the
		// owning activity.
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		activity.startActivity(intent);
	}

	private void updateTimeout() {
		long now = System.currentTimeMillis();
		// Zero means disarmed. Clearing timeoutAt makes the expiry raise dirtyFlag only once, and
		// it also hides drawNotice on the next pass.
		if (now >= timeoutAt && timeoutAt != 0) {
			timeoutAt = 0;
			dirtyFlag = true;
		}
	}

	/**
	 * Every sprite except bitmapCache is expected to be loaded here. bitmapCache alone may be
	 * null.
	 */
	private void releaseSprites() {
		ballImages2[0].recycle();
		ballImages2[1].recycle();
		netSprite.recycle();
		board.recycle();
		ballShadowSprite.recycle();
		bufferImage.recycle();
		courtImage2.recycle();
		keySprite.recycle();
		ballImage3.recycle();
		fontLoader.recycle();
		ballSprite2.recycle();
		if (bitmapCache != null) {
			bitmapCache.recycle();
		}
		// Sound is switched off before the audio reference is dropped.
		toggleSfx(false);
		audio = null;
	}

	/**
	 * The value goes into the field chosen by the current state. In any other state it is dropped.
	 */
	private void setParam(int value) {
		switch (state) {
		case 0:
			ballSpeed2 = value;
			break;
		case 124:
			labelIndex = value;
			break;
		case 150:
			difficulty = value;
			break;
		case 108:
			textWidth = value;
			break;
		case 105:
			aimZ = value;
			break;
		}
	}

	private void drawNotice() {
		// A timeoutAt of zero means no timed notice is active, so nothing is drawn.
		if (timeoutAt != 0) {
			// The current color is saved here and restored at the end, so the notice leaves the
			// caller's color unchanged.
			int myColor = graphics.getColor();
			graphics.setColor(12);
			int y = 108;
			String myStr = getControlHint(isSkillMode);
			// There are 18 pixels of padding on each side. A hint 120 wide gives a 156-wide box at
			// x 42, with the text starting at x 60.
			int myW = measureLines(myStr) + 36;
			int myX = (240 - myW) / 2;
			drawFilledRect(myX, y, myW, 24, Color.rgb(51, 51, 51));
			drawColorRect(myX, y, myW, 24, Color.rgb(255, 255, 0));
			showCenteredMessage(myStr, myX + 18, y + 6, Color.rgb(255, 255, 255));
			graphics.setColor(myColor);
		}
	}

	/**
	 * Rebuilds the whole control layer. The layout chosen depends on dialogOpen, then on hasSpin,
	 * and otherwise on hasRotated or orientation. Afterwards all press and drag state is reset and
	 * the frame is flushed.
	 */
	private void drawMenuScreen() {
		graphics.clear();
		isRallyOver = false;
		isCourtLeft = true;
		if (dialogOpen) {
			drawNamedSprite(5, 8, 248, -1, -1, false, "");
			drawNamedSprite(6, 168, 248, -1, -1, false, "");
			// The two extra labeled buttons appear only when key mode is not locked and
			// getRotateLabel returns a label.
			if (!TennisE.keyModeLocked) {
				if (getRotateLabel(controlMode) != null) {
					String str = " \u30ad\u30fc\n\u64cd\u4f5c\u3078";
					drawNamedSprite(20, 8, 292, 46, 29, false, getRotateLabel(controlMode));
					drawNamedSprite(18, 186, 292, 46, 29, false, str);
				}
			}
			drawNamedSprite(7, 74, 251, -1, -1, false, "");
			drawNamedSprite(8, 120, 251, -1, -1, false, "");
			drawNamedSprite(9, 74, 292, -1, -1, false, "");
			drawNamedSprite(10, 120, 292, -1, -1, false, "");
			graphics.drawImage(backgroundSprite, 0, 240, 0, 0, 240, 128);
		} else if (!hasSpin) {
			if (hasRotated) {
				drawNamedSprite(5, 2, boardOffsetXa - 44, -1, -1, false, "");
				drawNamedSprite(8, 50, boardOffsetXa - 44, -1, -1, false, "");
				drawNamedSprite(9, 98, boardOffsetXa - 44, -1, -1, false, "");
				drawNamedSprite(10, 146, boardOffsetXa - 44, -1, -1, false, "");
				drawNamedSprite(6, 194, boardOffsetXa - 44, -1, -1, false, "");
				// The background strips above and below the board are drawn only when their
				// heights are positive. A zero or negative offset means there is no strip to draw.
				if (boardOffsetXa > 0) {
					graphics.drawImage(backgroundSprite, 0, -offsetY, 0, 0, 240, boardOffsetXa);
				}
				if (boardOffsetYa > 0) {
					graphics.drawImage(backgroundSprite, 0, 240, 0, 0, 240, boardOffsetYa);
				}
			} else if (!isPortrait) {
				// Landscape layout: the controls sit in the side panels. leftSprite and
				// courtSprite fill the areas left and right of the 240-pixel court.
				layoutSkillButtons(4, 132);
				drawNamedSprite(20, 27, 90, 46, 29, false, getRotateLabel(controlMode));
				drawNamedSprite(7, 4, 28, -1, -1, false, "");
				drawNamedSprite(8, 52, 28, -1, -1, false, "");
				drawNamedSprite(9, 4, 66, -1, -1, false, "");
				drawNamedSprite(10, 52, 66, -1, -1, false, "");
				if (hasExtraMenu) {
					drawNamedSprite(5, 348, 104, -1, -1, false, "");
					drawNamedSprite(6, 398, 104, -1, -1, false, "");
					drawNamedSprite(4, 372, 164, -1, -1, true, "");
					drawNamedSprite(13, 370, 18, -1, -1, true, "Fable\nStudio");
				} else {
					drawNamedSprite(5, 348, 54, -1, -1, false, "");
					drawNamedSprite(6, 348, 104, -1, -1, false, "");
					drawNamedSprite(4, 348, 164, -1, -1, true, "");
				}

				drawNamedSprite(11, 9, 164, -1, -1, false, "");
				drawNamedSprite(12, hasExtraMenu ? 398 : 348, 164, -1, -1, false, "");
				graphics.drawImage(leftSprite, -offsetX, 0, 0, 0, boardOffsetZa, 240);
				graphics.drawImage(courtSprite, 240, 0, 0, 0, courtTop, 240);
			} else {
				drawNamedSprite(0, 56, boardOffsetXa + 248, -1, -1, true, "");
				drawNamedSprite(1, 56, boardOffsetXa + 328, -1, -1, true, "");
				drawNamedSprite(2, 4, boardOffsetXa + 288, -1, -1, true, "");
				drawNamedSprite(3, 108, boardOffsetXa + 288, -1, -1, true, "");
				drawNamedSprite(4, 56, boardOffsetXa + 288, -1, -1, true, "");
				drawNamedSprite(20, 5, boardOffsetXa + 328, 46, 29, false, getRotateLabel(controlMode));
				drawNamedSprite(16, 109, boardOffsetXa + 328, 46, 29, false, getMenuLabel());
				String str;
				// Both labels use button position 109, so when both conditions hold the
				// numeric-keypad button is drawn over the placement button.
				if (isAvailable()) {
					str = "Change\nPlacem.";
					drawNamedSprite(19, 109, boardOffsetXa + 248, 46, 29, false, str);
				}
				if (hasNumericKeypad) {
					str = "10\u30ad\u30fc\n\u64cd\u4f5c\u3078";
					drawNamedSprite(18, 109, boardOffsetXa + 248, 46, 29, false, str);
				}
				// With the extra menu and bit 4 of optionFlags clear, the direction pad moves to
				// the top left. Otherwise it stays below the board.
				if (hasExtraMenu && ((optionFlags & 4) == 0)) {
					drawNamedSprite(7, 4, 6, -1, -1, false, "");
					drawNamedSprite(8, 54, 6, -1, -1, false, "");
					drawNamedSprite(9, 4, 44, -1, -1, false, "");
					drawNamedSprite(10, 54, 44, -1, -1, false, "");
					drawNamedSprite(14, 8, 8, 46, 29, false, getMenuLabel());
					drawNamedSprite(13, 186, 42, -1, -1, true, "Fable\nStudio");
				} else {
					drawNamedSprite(7, 4, boardOffsetXa + 248, -1, -1, false, "");
					drawNamedSprite(8, 108, boardOffsetXa + 248, -1, -1, false, "");
					drawNamedSprite(9, 4, boardOffsetXa + 328, -1, -1, false, "");
					drawNamedSprite(10, 108, boardOffsetXa + 328, -1, -1, false, "");
					if (hasExtraMenu) {
						drawNamedSprite(13, 186, 42, -1, -1, true, "Fable\nStudio");
					}
				}

				drawNamedSprite(11, 26, boardOffsetXa + 284, -1, -1, false, "");
				drawNamedSprite(12, 108, boardOffsetXa + 284, -1, -1, false, "");
				drawNamedSprite(5, 172, boardOffsetXa + 258, -1, -1, false, "");
				drawNamedSprite(6, 172, boardOffsetXa + 316, -1, -1, false, "");
				// Bit 0x400 of optionFlags suppresses drawButtons.
				if ((optionFlags & 0x400) == 0) {
					drawButtons();
				}
				if (boardOffsetXa > 0) {
					graphics.drawImage(backgroundSprite, 0, -offsetY, 0, 0, 240, boardOffsetXa);
				}
				if (boardOffsetYa > 0) {
					graphics.drawImage(backgroundSprite, 0, 240, 0, 0, 240, boardOffsetYa);
				}
			}
		} else {
			drawNamedSprite(7, 4, 6, -1, -1, false, "");
			drawNamedSprite(8, 54, 6, -1, -1, false, "");
			drawNamedSprite(9, 4, 44, -1, -1, false, "");
			drawNamedSprite(10, 54, 44, -1, -1, false, "");
			drawNamedSprite(14, 8, 46, 46, 29, false, getMenuLabel());
			drawNamedSprite(20, 62, 46, 46, 29, false, getRotateLabel(controlMode));
			if (isNetPlay) {
				drawNamedSprite(5, 190, 6, -1, -1, false, "");
				drawNamedSprite(6, 190, 44, -1, -1, false, "");
			} else {
				drawNamedSprite(15, 64, boardOffsetXa + 248, 46, 29, false, getMenuLabel());
				String str = "Fable\nStudio";
				drawNamedSprite(13, 186, 42, -1, -1, true, str);
				drawNamedSprite(5, 8, boardOffsetXa + 246, -1, -1, false, "");
				drawNamedSprite(6, 186, boardOffsetXa + 246, -1, -1, false, "");
			}
			if (boardOffsetXa > 0) {
				graphics.drawImage(backgroundSprite, 0, -offsetY, 0, 0, 240, boardOffsetXa);
			}
			if (boardOffsetYa > 0) {
				graphics.drawImage(backgroundSprite, 0, 240, 0, 0, 240, boardOffsetYa);
			}
		}
		// Menu drawing runs after every layout branch, so the menu lies over the controls.
		drawMenu();
		needsRedraw2 = true;
		pressed = false;
		dragging = false;
		flipped = false;
		confirmed = false;
		ballFrame2 = -1;
		hideButtons = false;
		hasPoint = false;
		// Items 0 to 4 are always forced to the released state, whatever they were before.
		int otherId = 0;
		updateMenuItem(otherId, false);
		otherId = 1;
		updateMenuItem(otherId, false);
		otherId = 2;
		updateMenuItem(otherId, false);
		otherId = 3;
		updateMenuItem(otherId, false);
		otherId = 4;
		updateMenuItem(otherId, false);
		int menuId = 13;
		// indexOfPlayerId gives -1 when item 13 is absent. That case is checked before buttonHeld
		// is indexed.
		if (indexOfPlayerId(menuId) != -1 && buttonHeld[indexOfPlayerId(menuId)]) {
			updateMenuItem(menuId, false);
		}
		// A point outside the screen matches no button, which clears any leftover hover state.
		hitTest(-1, -1, 0);
		graphics.setMode(3);
		graphics.flush();
	}
}
