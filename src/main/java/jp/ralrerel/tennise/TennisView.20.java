package jp.ralrerel.tennise;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	public static GameCanvas graphics;
	private boolean hasSavedGame;
	private boolean detailShown;
	private boolean savedAtTournamentMenu;
	private int saveCounter;
	private int stateTimer;
	private int entryMode;
	private int scrollLock;
	private int helpPage;
	private int unlockedLevel;
	private int courtCursor;
	private int menuFrame;
	private int purchaseState;
	private int statValue0;
	private int selectedCourt;
	private boolean inputAccepted;
	private int hitButton;
	private int ballX;
	private int statValue1;
	private int linkIndex;
	private int ballY;
	private int statValue2;
	private int pointReason;
	private int statValue3;
	private byte volume;
	private int statValue4;
	private boolean lockedNotice;
	private int lastBallX;
	private int statValue5;
	private int statCursor;
	private int coins;
	private int lastBallY;
	private int statValue6;
	private int gameMenuCursor;
	private int listScroll;
	private int slideX;
	private int statValue7;
	private int tournamentMenuCursor;
	private int extraEntries;
	private int statValue8;
	private int stageCount;
	private int ballHeight;
	private int statValue9;
	private int pressedButton;
	private int slideY;
	private int unlockedCourts;
	private int buttonCount;
	private int statBase0;
	private int playerScore;
	private int statPoints;
	private int statBase1;
	private int opponentScore;
	private int statBase2;
	private int statBase3;
	private int statBase4;
	private int statBase5;
	private int statBase6;
	private int gameMode;
	private int statBase7;
	private int statBase8;
	private int blinkTimer;
	private int blinkPhase;
	private int statBase9;
	private int listCursor;
	private boolean musicEnabled;
	private int entryCount;
	private int rectColor;
	private boolean playerServing;
	private int menuCursor;
	private boolean pauseRequested;
	private boolean rightSideServe;
	private boolean secondServe;
	private boolean yesSelected;
	private int randomSeed;
	private boolean playerWonPoint;
	private int messageTimer;
	private int frameCounter;
	private boolean resourcesLoaded;
	private int tick;
	private int countdown;
	private boolean soundReady;
	private boolean playerHitLast;
	private int serveCount;
	private int rallyCount;
	private boolean serving;
	private int currentRecord0;
	private boolean opponentHitLast;
	private int recordSlot;
	private int logoTimer;
	ImageSet courtImages;
	private boolean surfaceReady;
	private int currentRecord1;
	private boolean shortBall;
	private int currentRecord2;
	private int currentRecord3;
	private boolean rallyStopped;
	private int openCourts;
	private int currentRecord4;
	private boolean pointOver;
	private int bonusCourts;
	AudioPlayer audio;
	private boolean ballLive;
	private int replayCourts;
	private int currentRecord5;
	private int settingsCursor;
	private int currentRecord6;
	private int pointDelay;
	private GameCanvas offscreen;
	private int currentRecord7;
	private boolean threadStarted;
	private int currentRecord8;
	private boolean tournamentFinished;
	private int matchCount;
	private int currentRecord9;
	private int setCount;
	private int gameCount;
	private int courtCount;
	ImageSet playerImages;
	private boolean stageMode;
	private int state = -10341;
	private int[] opponentIds;
	private int[] recordHistory0;
	private int[] recordHistory1;
	private int[] recordHistory2;
	private int[] recordHistory3;
	private int[] recordHistory4;
	private int[] recordHistory5;
	private int[] recordHistory6;
	private int[] recordHistory7;
	private int[] recordHistory8;
	private int[] recordHistory9;
	private int[] purchaseFlags;
	final int[][] courtLayout;
	final int[] courtColors;
	private String[] tournamentMenuItems;
	private final String[] mainMenuItems;
	private final String[] gameMenuItems;
	private int[] touchX;
	private int[] touchY;
	private int[] buttonX;
	private int[] buttonY;
	private int[] buttonWidth;
	private int[] buttonHeight;
	private int[] buttonValue;
	private int[] buttonTextHeight;
	private String[] buttonLabel;
	private String[] buttonSubLabel;

	// Handles a key press for the current screen state
	private void handleKey( int key )
	{
		switch ( state )
		{
		case 0:
			// main menu
			if ( menuFrame < 2 )
				return;
			// Keys reach this point only once menuFrame is at least 2.
			if ( key == 1 )
			{
				switch ( menuCursor )
				{
				case 0:
					toggleMusic( false );
					setFreePlay( false );
					playerScore = 0;
					opponentScore = 0;
					newGame();
					return;
				case 1:
					if ( hasSavedGame )
					{
						toggleMusic( false );
						setFreePlay( true );
						playerScore = 0;
						opponentScore = 0;
						continueGame();
						menuCursor = 0;
					}
					return;
				case 2:
					toggleMusic( false );
					setFreePlay( true );
					state = 250;
					listCursor = 0;
					return;
				case 3:
					state = 5;
					return;
				case 4:
					// While bit 0x100 of the purchase flags is set, help does not open and
					// lockedNotice is set instead.
					if ( ( getPurchaseFlags() & 0x100 ) != 0 )
					{
						lockedNotice = true;
						return;
					}
					helpPage = 1;
					state = 12;
					return;
				case 5:
					openSettings();
					return;
				case 6:
					openUrl( "http://apps.example/en/" );
					return;
				default:
					return;
				}
			}
			if ( key == 2 )
			{
				// the continue item is skipped while there is no saved game
				do
				{
					menuCursor = menuCursor <= 0 ? mainMenuItems.length - 1 : menuCursor - 1;
				}
				while ( !hasSavedGame && menuCursor == 1 );
				return;
			}
			if ( key == 3 )
			{
				do
				{
					menuCursor = menuCursor >= mainMenuItems.length - 1 ? 0 : menuCursor + 1;
				}
				while ( !hasSavedGame && menuCursor == 1 );
				return;
			}
			if ( key == 6 )
			{
				// On the settings item, key 6 starts purchase 1 when it is purchasable; otherwise
				// it cycles the volume.
				if ( menuCursor == 5 && isPurchasable( 1 ) )
				{
					startPurchase( 1 );
					return;
				}
				// volume steps by 10 and wraps back to 0 after 100
				if ( volume >= 100 )
					volume = 0;
				else
					volume = (byte)( volume + 10 );
				audio.setVolume( volume );
				// Wrapping to volume 0 passes false to toggleMusic.
				toggleMusic( volume > 0 );
				return;
			}
			if ( key == 7 )
				exitGame();
			return;

		case 12:
			if ( key == 1 )
			{
				state = 0;
				return;
			}
			if ( key == 4 )
			{
				// Help pages run from 1 to 15 and wrap both ways; only page 15 opens a link on key
				// 6.
				helpPage = helpPage > 1 ? helpPage - 1 : 15;
				return;
			}
			if ( key == 5 )
			{
				helpPage = helpPage < 15 ? helpPage + 1 : 1;
				return;
			}
			if ( key == 6 )
			{
				if ( helpPage == 15 )
					openUrl( "http://apps.example/en/app/Sports.phtml" );
				return;
			}
			if ( key == 7 )
				state = 0;
			return;

		case 100:
			if ( key == 1 )
				state = 181;
			return;

		case 110:
			// On this screen every key only clears inputAccepted.
			inputAccepted = false;
			return;

		case 160:
			if ( key == 1 )
			{
				switch ( tournamentMenuCursor )
				{
				case 0:
					state = 241;
					return;
				case 1:
					hasSavedGame = true;
					savedAtTournamentMenu = true;
					// save and return to the main menu on the continue item
					saveGame();
					menuCursor = 1;
					toggleMusic( true );
					state = 0;
					return;
				case 2:
					hasSavedGame = true;
					savedAtTournamentMenu = true;
					saveGame();
					exitGame();
					return;
				default:
					return;
				}
			}
			if ( key == 2 )
			{
				// From 0 this gives length - 1, so the cursor wraps to the last item.
				tournamentMenuCursor = ( tournamentMenuCursor <= 0 ? tournamentMenuItems.length : tournamentMenuCursor ) - 1;
				return;
			}
			if ( key == 3 )
			{
				tournamentMenuCursor = tournamentMenuCursor < tournamentMenuItems.length - 1 ? tournamentMenuCursor + 1 : 0;
				return;
			}
			if ( key != 7 )
				return;
			state = playerServing ? 186 : 220;
			return;

		case 187:
			switch ( key )
			{
			case 2:
				// next unlocked court
				do
				{
					// Each loop runs until it reaches a set bit among the low eight bits of
					// unlockedCourts, so at least one of them must be set or it never ends.
					courtCursor = courtCursor >= 7 ? 0 : courtCursor + 1;
				}
				while ( ( unlockedCourts & 1 << courtCursor ) == 0 );
				selectedCourt = courtCursor;
				return;
			case 3:
				// previous unlocked court
				do
				{
					courtCursor = courtCursor <= 0 ? 7 : courtCursor - 1;
				}
				while ( ( unlockedCourts & 1 << courtCursor ) == 0 );
				selectedCourt = courtCursor;
				return;
			case 4:
			case 5:
				return;
			case 6:
				state = 242;
				return;
			case 7:
				state = 160;
				return;
			default:
				// Any other key starts the match on the selected court, but only if coins cover
				// its price.
				if ( courtPrice( selectedCourt ) > coins )
					return;
				stateTimer = 0;
				state = 200;
				slideX = 2000;
				slideY = -420;
				return;
			}

		case 201:
			state = 110;
			stateTimer = 0;
			setMessage( 1, "" );
			setMessage( 2, "" );
			resetScores();
			initMatch();
			return;

		case 211:
			startMatch();
			return;

		case 220:
		{
			selectedCourt = -1;
			if ( key == 6 )
			{
				state = 242;
				return;
			}
			if ( key == 7 )
			{
				state = 160;
				return;
			}
			// pick a random court allowed by the current court masks
			int court;
			// The same rule holds here: the mask in use needs a bit among courts 0 to 7. With
			// secondServe set, only replayCourts is drawn from.
			do
			{
				court = random( 8 );
				selectedCourt = court;
			}
			while ( !( secondServe ? ( 1 << court & replayCourts ) != 0
					: ( 1 << court & openCourts ) != 0 || ( 1 << court & bonusCourts ) != 0 ) );
			// Court images are loaded while offscreen is locked.
			offscreen.lock();
			loadCourtImages();
			offscreen.unlock();
			state = 221;
			slideX = 2000;
			slideY = -360;
			stateTimer = 0;
			return;
		}

		case 250:
			if ( key == 1 )
			{
				listCursor = listCursor < 10 ? listCursor : 10;
				hasSavedGame = true;
				stageMode = true;
				entryMode = 6;
				saveGame();
				state = 183;
				return;
			}
			if ( key == 7 )
			{
				closeStageSelect();
				toggleMusic( true );
				state = 0;
				return;
			}
			if ( key == 4 )
			{
				// The cursor wraps over 0 to entryCount + extraEntries; here listScroll can go
				// below 0.
				listCursor = listCursor > 0 ? listCursor - 1 : entryCount + extraEntries;
				listScroll = listCursor - 10;
				return;
			}
			if ( key == 5 )
			{
				listCursor = listCursor < entryCount + extraEntries ? listCursor + 1 : 0;
				listScroll = listCursor - 10;
			}
			return;

		case 150:
			if ( key == 1 )
				state = 151;
			return;

		case 151:
			if ( key != 1 )
				return;
			state = 5;
			toggleMusic( true );
			return;

		case 225:
			if ( key == 1 )
				state = 226;
			return;

		case 226:
			if ( key != 1 )
				return;
			if ( !stageMode )
			{
				if ( tournamentFinished )
				{
					state = 151;
					showEnding();
					return;
				}
				state = 231;
				return;
			}
			state = 0;
			toggleMusic( true );
			return;

		case 232:
			// training screen: one of ten stats is selected and adjusted
			switch ( key )
			{
			case 2:
				statCursor = statCursor <= 0 ? 9 : statCursor - 1;
				return;
			case 3:
				statCursor = statCursor < 9 ? statCursor + 1 : 0;
				return;
			case 4:
			case 5:
			{
				boolean up = key == 5;
				switch ( statCursor )
				{
				case 0:
					statValue0 += statStep( statValue0, statBase0, up );
					return;
				case 1:
					statValue1 += statStep( statValue1, statBase1, up );
					return;
				case 2:
					statValue2 += statStep( statValue2, statBase2, up );
					return;
				case 3:
					statValue3 += statStep( statValue3, statBase3, up );
					return;
				case 4:
					statValue4 += statStep( statValue4, statBase4, up );
					return;
				case 5:
					statValue5 += statStep( statValue5, statBase5, up );
					return;
				case 6:
					statValue6 += statStep( statValue6, statBase6, up );
					return;
				case 7:
					statValue7 += statStep( statValue7, statBase7, up );
					return;
				case 8:
					statValue8 += statStep( statValue8, statBase8, up );
					return;
				case 9:
					statValue9 += statStep( statValue9, statBase9, up );
					return;
				default:
					return;
				}
			}
			case 6:
			{
				// Level is the total of stats 7 to 9 divided by 300, less 1: a total of 900 gives
				// level 2, and 2700 gives level 8. Levels 0 to 6 unlock the court bit of the same
				// number, level 8 unlocks court 7, and level 7 or anything above 8 unlocks
				// nothing.
				int oldLevel = ( statBase7 + statBase8 + statBase9 ) / 300 - 1;
				int newLevel = ( statValue7 + statValue8 + statValue9 ) / 300 - 1;
				if ( oldLevel < newLevel )
				{
					if ( newLevel <= 6 )
					{
						state = 233;
						unlockedLevel = newLevel;
						unlockedCourts = unlockedCourts | 1 << newLevel;
					}
					else if ( newLevel != 8 )
					{
						state = 181;
					}
					else
					{
						state = 233;
						unlockedLevel = 7;
						unlockedCourts = unlockedCourts | 0x80;
					}
				}
				else
				{
					state = 181;
				}
				// The game is saved whether or not a level was gained.
				saveGame();
				return;
			}
			case 7:
			{
				// raise the selected stat as far as it goes
				int step;
				// The loop stops at the first step that is not positive, and that step has already
				// been added to the stat.
				do
				{
					switch ( statCursor )
					{
					case 0:
						step = statStep( statValue0, statBase0, true );
						statValue0 += step;
						break;
					case 1:
						step = statStep( statValue1, statBase1, true );
						statValue1 += step;
						break;
					case 2:
						step = statStep( statValue2, statBase2, true );
						statValue2 += step;
						break;
					case 3:
						step = statStep( statValue3, statBase3, true );
						statValue3 += step;
						break;
					case 4:
						step = statStep( statValue4, statBase4, true );
						statValue4 += step;
						break;
					case 5:
						step = statStep( statValue5, statBase5, true );
						statValue5 += step;
						break;
					case 6:
						step = statStep( statValue6, statBase6, true );
						statValue6 += step;
						break;
					case 7:
						step = statStep( statValue7, statBase7, true );
						statValue7 += step;
						break;
					case 8:
						step = statStep( statValue8, statBase8, true );
						statValue8 += step;
						break;
					case 9:
						step = statStep( statValue9, statBase9, true );
						statValue9 += step;
						break;
					default:
						step = 0;
						break;
					}
				}
				while ( step > 0 );
				return;
			}
			default:
				return;
			}

		case 233:
			if ( key == 1 )
				state = 181;
			return;

		case 181:
			if ( key == 1 )
			{
				switch ( gameMenuCursor )
				{
				case 0:
					state = 182;
					return;
				case 1:
					hasSavedGame = true;
					savedAtTournamentMenu = false;
					// save and return to the main menu on the continue item
					saveGame();
					menuCursor = 1;
					toggleMusic( true );
					state = 0;
					return;
				case 2:
					hasSavedGame = true;
					savedAtTournamentMenu = false;
					saveGame();
					exitGame();
					return;
				default:
					return;
				}
			}
			if ( key == 2 )
			{
				gameMenuCursor = ( gameMenuCursor <= 0 ? gameMenuItems.length : gameMenuCursor ) - 1;
				return;
			}
			if ( key == 3 )
			{
				gameMenuCursor = gameMenuCursor < gameMenuItems.length - 1 ? gameMenuCursor + 1 : 0;
				return;
			}
			if ( key == 6 )
				state = 240;
			return;

		case 182:
			if ( key == 1 )
			{
				// Confirming clamps the cursor to at most 10.
				listCursor = listCursor < 10 ? listCursor : 10;
				state = 183;
				return;
			}
			if ( key == 7 )
			{
				state = 181;
				return;
			}
			if ( key == 4 )
			{
				// Up and down are ignored while scrollLock is nonzero.
				if ( scrollLock == 0 )
				{
					// listScroll is the cursor less 10, held at 0 or more, e.g. cursor 14 scrolls
					// by 4.
					listCursor = listCursor > 0 ? listCursor - 1 : entryCount + extraEntries;
					listScroll = 0;
					if ( listCursor - 10 > 0 )
						listScroll = listCursor - 10;
				}
				return;
			}
			if ( key == 5 )
			{
				if ( scrollLock == 0 )
				{
					listCursor = listCursor < entryCount + extraEntries ? listCursor + 1 : 0;
					listScroll = 0;
					if ( listCursor - 10 > 0 )
						listScroll = listCursor - 10;
				}
				return;
			}
			inputAccepted = false;
			return;

		case 183:
			if ( key != 1 )
			{
				inputAccepted = false;
				return;
			}
			// Match data is prepared before the match starts.
			prepareMatch();
			startMatch();
			return;

		case 240:
		case 241:
			if ( key == 6 )
			{
				// Key 6 flips the detail view. Back returns to 181 from 240, and otherwise to 186
				// or 220 depending on who serves.
				detailShown ^= true;
				return;
			}
			if ( key != 7 )
			{
				inputAccepted = false;
				return;
			}
			if ( state == 240 )
			{
				state = 181;
				return;
			}
			state = playerServing ? 186 : 220;
			return;

		case 242:
			if ( key != 7 )
			{
				inputAccepted = false;
				return;
			}
			state = playerServing ? 186 : 220;
			return;

		default:
			return;
		}
	}

	// Keeps the current records as the first history entries
	private void storeCurrentRecords()
	{
		// Only slot 0 of each history is overwritten; the other slots keep their values.
		recordHistory0[ 0 ] = currentRecord0;
		recordHistory1[ 0 ] = currentRecord1;
		recordHistory2[ 0 ] = currentRecord2;
		recordHistory3[ 0 ] = currentRecord3;
		recordHistory4[ 0 ] = currentRecord4;
		recordHistory5[ 0 ] = currentRecord5;
		recordHistory6[ 0 ] = currentRecord6;
		recordHistory7[ 0 ] = currentRecord7;
		recordHistory8[ 0 ] = currentRecord8;
		recordHistory9[ 0 ] = currentRecord9;
	}

	// Adds a YES (value 0) or NO (value 1) button at the given position
	private void addYesNoButton( int x, int y, int value )
	{
		String label;
		if ( value == 0 )
			label = "YES";
		else
			label = " NO ";

		// The button arrays must have room for one more entry at buttonCount.
		int index = buttonCount;
		buttonX[ index ] = x - 4;
		buttonY[ index ] = y - 4;
		buttonLabel[ index ] = label;
		buttonSubLabel[ index ] = null;
		buttonWidth[ index ] = graphics.stringWidth( label ) + 8 + scale( 8 );
		// buttonCount still equals index here, because it is incremented only after the button is
		// filled in.
		buttonTextHeight[ buttonCount ] = graphics.fontHeight();
		buttonHeight[ index ] = buttonTextHeight[ index ] + 4 + scale( 4 );
		buttonValue[ index ] = value;

		// orange frame around the selected answer
		if ( yesSelected && value == 0 || !yesSelected && value == 1 )
		{
			// Two frames are drawn 1 and 2 pixels outside the button box, which itself starts 4
			// pixels up and left of (x, y).
			drawRect( x - 5, y - 5, buttonWidth[ index ] + 1, buttonHeight[ index ] + 1, Color.rgb( 255, 128, 0 ) );
			drawRect( x - 6, y - 6, buttonWidth[ index ] + 3, buttonHeight[ index ] + 3, Color.rgb( 255, 128, 0 ) );
		}
		buttonCount++;
		// The pressed state follows whether the first touch point hits the button carrying this
		// value.
		setButtonPressed( value, findButtonAt( touchX[ 0 ], touchY[ 0 ], false ) == value );
	}

	// Checks where the ball lands and ends the point on a fault or an out ball
	private void judgeBounce()
	{
		if ( !rallyStopped && !pointOver )
		{
			// Ball coordinates are kept in hundredths. The side margin shrinks from 3 at y 54 to 0
			// at y 229, e.g. y 141 gives (229 - 141) * 3 / 175 = 1.
			int x = ballX / 100;
			int y = ballY / 100;
			// the court narrows towards the far end
			int margin = ( 229 - y ) * 3 / 175;
			boolean isServe = serving;
			if ( isServe )
			{
				// A serve must land between y 78 and 166, on the far side from the server: below
				// 120 when the player hit it, 120 or more otherwise.
				if ( ( !playerHitLast || y < 120 ) && ( playerHitLast || y >= 120 ) && y >= 78 && 166 >= y )
				{
					// The two service halves span x margin+41 to 125 and x 115 to 199-margin, so a
					// landing with x from 115 to 125 counts for either half.
					if ( playerServing && rightSideServe || !playerServing && !rightSideServe )
					{
						margin += 41;
						if ( x < margin || 125 < x )
							pointOver = true;
					}
					else if ( x < 115 || 199 - margin < x )
					{
						pointOver = true;
					}
				}
				else
				{
					pointOver = true;
				}
				if ( pointOver )
				{
					// A fault on the first serve is reason 1, on the second serve reason 2.
					pointReason = secondServe ? 2 : 1;
					ballLive = false;
				}
			}
			else if ( y >= 54 && 229 >= y && x >= margin + 41 && 199 - margin >= x )
			{
				// In a rally, a ball landing back on the hitter's own half ends the point with
				// reason 9, and one outside the court bounds with reason 5.
				if ( playerHitLast && y >= 120 || !playerHitLast && y < 120 )
				{
					pointOver = true;
					pointReason = 9;
				}
				else if ( playerHitLast && ballHeight < 350 && y > 90 )
				{
					// Only the player's balls lower than 350 that land beyond y 90 are flagged
					// short, and this method never clears the flag.
					shortBall = true;
				}
			}
			else
			{
				pointOver = true;
				pointReason = 5;
			}
			if ( pointOver )
			{
				// After a fault the receiver wins, so the result depends on who served; in a rally
				// the side that did not hit last wins.
				playerWonPoint = !( isServe ? playerServing : playerHitLast );
				pointDelay = 30;
			}
			// The last landing spot is updated only while the rally is still running.
			lastBallX = x;
			lastBallY = y;
		}
	}
}
