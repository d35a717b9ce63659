package jp.ralrerel.tennise;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface-backed game view that handles key events itself. Per-side state sits in two-element
 * arrays, so valid indices are PLAYER (0) and OPPONENT (1).
 */
class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Static, so each new view replaces the context seen by all instances, and the context
     * outlives the view that set it.
     */
    static Context appContext;
    /**
     * Equals the 15 values in each courtRects row and the length of bestScores2, slotFlags,
     * expiryTimes and durationHours.
     */
    final int SLOT_COUNT = 15;
    final int PLAYER = 0;
    final int OPPONENT = 1;
    private int[] scores = new int[10];
    private int[] hitX = new int[2];
    private FrameBitmap[] frameBitmaps = new FrameBitmap[2];
    private int[] bestScores = new int[2];
    private int[] hitY = new int[2];
    private boolean[] ballChasing = new boolean[2];
    private boolean[] inBounds = new boolean[2];
    private boolean[] dangerFlag = new boolean[2];
    private boolean[] isDropShot = new boolean[2];
    private boolean[] ballBounced = new boolean[2];
    private boolean[] hasBall = new boolean[2];
    private boolean[] doubleFault = new boolean[2];
    private int[] playerX = new int[2];
    private int[] buttonIds = new int[2];
    private int[] ballX4 = new int[2];
    private int[] ballY3 = new int[2];
    private int[] animTimes = new int[2];
    private int[] ballSpin2 = new int[2];
    private int[] lobBounds = new int[2];
    private int[] cornerX = new int[2];
    private int[] cornerY = new int[2];
    private int[] cornerW = new int[2];
    private int[] cornerH = new int[2];
    private int[] netX = new int[2];
    private int[] dropPositions = new int[2];
    private int[] hitCount2 = new int[2];
    private int[] aceCount = new int[2];
    private int[] ballRefX = new int[2];
    private int[] heights = new int[2];
    private int[] forcedRight = new int[2];
    private int[] anims = new int[2];
    private int[] ballXs = new int[2];
    private int[] ballCounts = new int[2];
    private int[] courtSide2 = new int[2];
    private int[] aiPosition = new int[2];
    private int[] aceCounts = new int[2];
    private int[] backhandLevels = new int[2];
    private int[] bounceX2 = new int[2];
    private int[] laneD = new int[2];
    private int[] ballTargetArr = new int[2];
    private int[] frames = new int[2];
    private int[] enduranceLevels = new int[2];
    private int[] buttonHeights = new int[2];
    private int[] buttonWidths = new int[2];
    private int[] courtRect = new int[2];
    private int[] ballTrail = new int[2];
    private int[] altBaseArr = new int[2];
    private int[] backSpinAmount = new int[2];
    private int[] ballSpinArr = new int[2];
    private int[] rallyArr = new int[2];
    private int[] powerLevels = new int[2];
    private int[] crowdMood = new int[2];
    private int[] accuracyLevels = new int[2];
    private int[] cameraPanX = new int[2];
    private int[] cameraPanY = new int[2];
    private int[] forehandExp = new int[2];
    private int[] backhandExp = new int[2];
    private int[] dropRates = new int[2];
    private int[] comRects = new int[2];
    private int[] laneStepE = new int[2];
    private int[] bottomYs = new int[2];
    private int[] enduranceExp = new int[2];
    private int[] animFrame2 = new int[2];
    private int[] colors = new int[2];
    private int[] angleTable = new int[2];
    private int[] serveFlags = new int[2];
    private int[] courtBounces = new int[2];
    private int[] ballRadii = new int[2];
    private int[] aimPoint = new int[2];
    private int[] aimArr = new int[2];
    private int[] cellY = new int[2];
    private int[] cooldowns = new int[2];
    private int[] nameTable = new int[2];
    private int[] holdTimers = new int[2];
    private int[] cooldowns2 = new int[2];
    private int[] bonuses = new int[2];
    private int[] digitOrder = new int[2];

    // ============================================================
    // Menu labels and opponent tables
    private String[] labels = {
        "View your skills", "Opponent profile",
        "Save and go to title", "Save and quit"};
    private final String[] labels2 = {
        "START", "SCORES", "OPTIONS", "HELP", "TO GACHINKO TENNIS"};

    private final String[] labels3 = {
        "ELIMINATION", "EXHIBITION", "CONTINUE"};

    private final String[] buttonLabels = {
        "Start game", "Save and go to title", "Save and quit"};

    // Opponent name, greeting, description and country
    final String[][] labels4 = {
        {"Yonyon", "I love tennis!", "He may look flashy, but Yonyon's skills are nothing to worry about.", "Korea"},
        {"Sanchan", "How about a game?", "Sanchan may be getting on in years, but he has lots of experience.", "Japan"},
        {"Henry", "Watch out for\nmy net play.", "Henry was a rising star in England, but he's considering retirement.", "United Kingdom"},
        {"Schalky", "Time to play!", "Schalky's got a good backhand, but his volley is nothing special.", "Netherlands"},
        {"Shozo", "Let's get\nit on!", "Shozo's got a fast serve so watch out! He's also a net player.", "Japan"},
        {"Seller", "I'm ready! Are you?", "Seller manages some great plays at times. And look out for his powerful backhand shot!", "Israel"},
        {"Jang", "Good luck!", "Don't underestimate his size! His serve may be slow but his control is brilliant.", "USA"},
        {"Hughes", "Come on!", "In his excitement he's always shouting, \"Come on!\" Hughes is a good stroke player.", "Australia"},
        {"Francisco", "I'm not afraid\nof you!", "He's quick on his feet and has a nice, steady stroke.", "Spain"},
        {"Dokorvich", "You'll never\nbeat me!", "Commentators have speculated he'll be Number 1 someday soon.", "Serbia"},
        {"Roddy", "I've got a\nlightspeed serve!", "Yep, his serve's fast! Your return will probably end up a volley.", "USA"},
        {"Nadesco", "I'm unstoppable\non clay.", "Powerful stroke, boundless energy, a nasty top-spin... You're in for it now!", "Spain"},
        {"Sampson", "I'm the best\nthere ever was.", "Sampson is a great all-around player with a forehand that strikes like a hammer.", "USA"},
        {"Frederick", "I'm the champ\nof champs.", "Frederick has won more grand slams than any other... Good luck!", "Switzerland"},
        {"Leslie", "Yes, that's right,\nI'm a guy...", "He's got a girly-sounding name but he's a masterful player.", "Unknown"},
        {"Sun Tzu", "I'm a strategic\ngenius.", "Did you know Sun Tzu was also a tennis master? He's a great all-around player!", "Ancient China"},
        {"Sun Tzu II", "I'm a strategic\ngenius.", "Did you know Sun Tzu was also a tennis master? He's a great net player!", "Ancient China"},
        {"Sun Tzu III", "I'm a strategic\ngenius.", "Did you know Sun Tzu was also a tennis master? He's a great stroke player!", "Ancient China"},
        {"Sun Tzu IV", "I'm a strategic\ngenius.", "Did you know Sun Tzu was also a tennis master? He's a great all-around player!", "Ancient China"},
        {"Sun Tzu V", "I'm a strategic\ngenius.", "Did you know Sun Tzu was also a tennis master? He's a great net player!", "Ancient China"},
        {"Sun Tzu VI", "I'm a strategic\ngenius.", "Did you know Sun Tzu was also a tennis master? He's a great stroke player!", "Ancient China"},
        {"Sun Tzu VII", "I'm a strategic\ngenius.", "Did you know Sun Tzu was also a tennis master? He's a great all-around player!", "Ancient China"},
    };

    // One row of 15 values per opponent
    final int[][] courtRects = {
        {250,250,250,350,350,350,250,300,400,350,350,2550,   0,  0,  0},
        {500,400,300,450,450,450,400,400,550,550,550,2300,  30, 20,  0},
        {600,550,750,750,850,650,700,600,750,700,650,2150,  80, 90, 50},
        {750,1050,750,900,550,750,800,700,950,950,950,2100, 20, 0,  0},
        {1050,950,800,900,850,850,1000,900,1650,1050,1100,2000,10, 80,30},
        {1100,1150,950,1050,950,1050,1100,1050,1350,1300,1350,2000, 20, 0, 0},
        {1150,1150,1050,1150,1250,1000,1150,1100,1350,1950,1650,2000,30, 20, 10},
        {1250,1300,1150,1050,1350,1550,1350,1200,1500,1500,1550,2000, 5, 20, 0},
        {1500,1450,1450,1300,1650,1650,1550,1450,1650,1600,1450,2000,10, 0,  0},
        {1750,1700,1550,1600,1750,1700,1650,1750,1800,1600,1550,2000,  0, 20, 0},
        {1700,1650,1650,1800,1850,1600,1600,1900,2550,1700,1600,1800, 15, 40, 15},
        {2100,2050,1750,2200,1750,2050,1850,2550,1550,1850,1550,1900,  5, 0,  0},
        {2200,2050,1950,2150,2200,2050,2200,2150,2250,1900,1800,2000, 30, 90, 50},
        {2250,2150,2150,2250,2150,2200,2400,2450,2350,1850,1850,1900, 20, 20, 10},
        {2400,2350,2050,2350,1850,2450,2450,2650,2450,2050,1950,1900, 10, 30, 10},
        {2450,2350,2350,2250,2400,2500,2500,2800,2550,2100,2000,2000, 30, 35,  15},
        {2400,2400,2550,2550,2850,2550,2550,3150,2550,2150,2000,2000, 10, 100, 60},
        {3000,3000,2550,2550,2100,2550,2700,3450,2600,2200,2100,2000, 10, 10,  0},
        {2850,2850,2550,2550,2850,2550,2850,3750,2650,2250,2200,2000, 10, 30, 10},
        {2700,2700,3000,3000,3600,2550,3000,4000,2750,2300,2300,2000, 10, 100, 60},
        {3450,3450,3150,3150,2550,2550,3250,4350,2850,2400,2400,2000, 10, 10,  0},
        {3750,3750,3750,3350,3750,2550,4000,4800,2950,2500,2500,2000, 10, 30, 30}
    };

    /**
     * One row per opponent, in the same order and count (22) as labels4 and courtRects. Columns 1
     * to 3 are 24-bit RGB values with no alpha byte; column 0 is only 0 or 1. The last seven rows
     * are identical.
     */
    final int[][] colorTable = {
        {1, 0xff0000, 0xffca99, 0x8f7f3d, 8},
        {0, 0x0000ff, 0xf6b580, 0, 6},
        {0, 0x00ffff, 0xffca99, 0x8f7f3d, 4},
        {0, 0x0000ff, 0xffca99, 0xf1ee61, 2},
        {1, 0xff0000, 0xf6b580, 0, 6},
        {0, 0x00ff00, 0xf6b580, 0, 4},
        {1, 0xffff00, 0xf6b580, 0x8f7f3d, 4},
        {1, 0x0000ff, 0xffca99, 0x8f7f3d, 0},
        {1, 0xff0000, 0xffca99, 0x8f7f3d, 2},
        {1, 0xffff00, 0xffca99, 0x5e3400, 7},
        {1, 0x0000ff, 0xffca99, 0x8f7f3d, 7},
        {1, 0xffff00, 0xffca99, 0x8f7f3d, 3},
        {0, 0x000000, 0xffca99, 0x693000, 5},
        {0, 0xff0000, 0xffca99, 0x5e3400, 1},
        {0, 0x0000ff, 0xf6b580, 0, 1},
        {1, 0xffffff, 0xd79263, 0xffffff, 1},
        {1, 0xffffff, 0xd79263, 0xffffff, 1},
        {1, 0xffffff, 0xd79263, 0xffffff, 1},
        {1, 0xffffff, 0xd79263, 0xffffff, 1},
        {1, 0xffffff, 0xd79263, 0xffffff, 1},
        {1, 0xffffff, 0xd79263, 0xffffff, 1},
        {1, 0xffffff, 0xd79263, 0xffffff, 1},
    };

    /**
     * Lists each opponent row index from 0 to 21 once, in table order.
     */
    final int[] order = {
        0,1,2,3,4,5,6,7,8,9,10,
        11,12,13,14,15,16,17,18,19,20,21
    };

    /**
     * 22 entries, parallel to the opponent tables; the last seven all hold 20000.
     */
    final int[] colorIndices = {
        10000,10500,11000,11500,12000,12500,13000,13500,
        14000,14500,15000,15500,16000,17000,18000,20000,20000,
        20000,20000,20000,20000,20000
    };

    /**
     * 22 entries with values from 0 to 19; the last seven rows all use 19.
     */
    final int[] frameIndices = {
        0,14,2,1,5,10,17,15,18,7,4,6,
        13,9,11,19,19,19,19,19,19,19
    };

    /**
     * One flag per opponent row, so the length stays 22.
     */
    private boolean[] unlocked = new boolean[22];
    private int[] bestScores2 = new int[15];
    /**
     * Nine (x, y) pairs, the same count as cellPositions, courtXHistory and courtYHistory.
     */
    private int[][] courtGrid = new int[9][2];

    private final int MAX_LEVEL = 18;
    FrameBitmap[] ballImages2 = new FrameBitmap[2];

    private String[] skillMenuLabels = {
        "Check skills", "Save and go to title", "Save and quit"};

    private final String[] helpTexts = {
        "ELIMINATION", "CONTINUE", "EXHIBITION", "SCORES",
        "HELP", "SEQUEL", "WEBSITE"
    };

    private final String[] startMenuLabels = {
        "Start game", "Save and go to title", "Save and quit"};

    private String[] promptText = new String[1];
    private boolean[] slotFlags = new boolean[15];

    /**
     * 11 entries. opponentQuotes, opponentDescriptions, opponentNationalities and messageIds are
     * indexed in parallel with this list and keep the same length and order. This set is separate
     * from the 22-row labels4 tables.
     */
    final String[] opponentNames = {
        "Yonyon", "Schalky", "Henry", "Graffi", "Shozo", "Nadesco",
        "Roddy", "Sampson", "Frederick", "Conan", "Yamato"};

    final String[] opponentQuotes = {
        "I like tennis.", "My serve needs\nwork.", "I'm a good\nnet player.", "My slice is deadly.",
        "Watch out for\nmy serve.", "I prefer clay.", "You'll never\nreturn my serve.",
        "Serve...volley...\ngame over.", "You're in\ntrouble now.", "Wanna play?",
        "You're toast. No\ntwo ways about it."};

    final String[] opponentDescriptions = {
        "Decent forehand. Watch out for that and you're OK!",
        "Average serve but pretty good backhand.",
        "Good slice when serving. Plays close to the net!",
        "Backhand usually slices. Don't let the timing fool you!",
        "Great server! Watch out for his tricky twist serve!",
        "Swings with power and lots of spin. Watch out!",
        "Superfast serve! Think ahead if you wanna catch it!",
        "Serve-volley combo is nasty and he's got a mean stroke to boot!",
        "Perfect stroke. Breaking serve against him is really tough!",
        "A legendary player. Boasts an unbelievable serve and stroke.",
        "Truly the best player you've ever seen!"};

    final String[] opponentNationalities = {
        "Nationality: Korea", "Nationality: Netherlands", "Nationality: United Kingdom",
        "Nationality: Germany", "Nationality: Japan", "Nationality: Spain", "Nationality: USA",
        "Nationality: USA", "Nationality: Switzerland", "Nationality: Unknown", "Nationality: Unknown"};

    final int[] messageIds = {
        10000,10500,11500,12000,12500,13000,13500,14000,
        14500,15000,16000
    };

    int[] keyMap = {7, 1, 6, 20};

    private Thread gameThread = null;

    // ============================================================
    // Key state
    private boolean[] buttonHeld2 = new boolean[7];
    /**
     * buttonHeld2, buttonPressed, buttonTimer and buttonRepeat have seven entries each and share
     * one index per button.
     */
    private boolean[] buttonPressed = new boolean[7];
    private int[] buttonTimer = new int[7];
    private int[] buttonRepeat = new int[7];
    private int activeButton = 0;
    private boolean[] hasDropScored = new boolean[26];
    /**
     * keyStates, keyTime and hasDropScored have 26 entries each, so any index used with them must
     * stay below 26.
     */
    private boolean[] keyStates = new boolean[26];
    private long[] keyTime = new long[26];
    private int[] curve = new int[3];
    private int[] curveSteps = new int[3];
    private boolean hasSoftKeys = false;
    private StringBuffer headBuf = new StringBuffer("");
    private StringBuffer codeBuffer = new StringBuffer("");
    private String statusText = "";
    private int statusCount = 0;

    /**
     * Four on-screen panels; every panel* array is indexed by the same 0 to 3.
     */
    private boolean[] panelShown = new boolean[4];
    private boolean[] panelPressed = new boolean[4];
    private boolean[] panelEnabled = new boolean[4];
    private boolean[] panelLocked = new boolean[4];
    private int[] panelX = new int[4];
    private int[] panelY = new int[4];
    private int[] panelWidth = new int[4];
    private int[] panelHeight = new int[4];
    private int[] panelValue = new int[4];
    private int[] panelTimer = new int[4];

    /**
     * Registers as the surface callback so surface lifecycle events reach this view. Both focus
     * settings are needed, or key events do not arrive, including in touch mode.
     */
    public TennisView(Context ctx) {
        super(ctx);
        appContext = ctx;

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // sdkLevel is already set here because field initializers run before the constructor body.
        // Below API level 5, touchHelper stays null, so every use needs a null check.
        if (sdkLevel >= 5) {
            touchHelper = new TouchTracker();
        }
    }

    /**
     * The held flags for Back (4), Menu (82), Volume up (24) and Volume down (25) are set first,
     * for every event, including events consumed further down.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            backDown = true;
        }
        if (keyCode == 82) {
            menuDown = true;
        }

        if (keyCode == 24) {
            volumeUpDown = true;
        }
        if (keyCode == 25) {
            volumeDownDown = true;
        }

        // In state 0 or -10399, a Back press from a non-controller source with paused2 false sets
        // backHandled. This method never clears it, so every later key skips the press block
        // below.
        switch (state) {
            case -10399:
            case 0:
                // Back key from a non-gamepad, non-joystick source
                if ((event.getSource() & 1025) != 1025
                        && (event.getSource() & 16777232) != 16777232
                        && keyCode == 4
                        && !paused2) {
                    backHandled = true;
                }
                break;
            default:
                break;
        }

        // lastKey drops auto-repeat. A held key keeps sending onKeyDown with the same code, and
        // only onKeyUp resets lastKey. The masks 1025 and 16777232 are InputDevice.SOURCE_GAMEPAD
        // and SOURCE_JOYSTICK, and == requires all of their bits to be present.
        if (!backHandled && lastKey != keyCode) {
            // Gamepad or joystick source
            if ((event.getSource() & 1025) == 1025
                    || (event.getSource() & 16777232) == 16777232) {
                Log.i("MyTrace", "onKeyDown by Joystick key=" + keyCode
                        + ",isPrevFire=" + prevFireHeld);
                // A controller Back press is consumed right here, before the remap below, so it
                // never reaches pressKey. onKeyUp clears backFromJoystick.
                if (keyCode == 4) {
                    backFromJoystick = true;
                }
                if (backFromJoystick && keyCode == 4) {
                    return true;
                }
                // DPAD_CENTER (23) from a gamepad is dropped unless the previous controller press
                // ended up as fire (97).
                if (!prevFireHeld && keyCode == 23
                        && (event.getSource() & 1025) == 1025) {
                    return true;
                }
                // && binds tighter than ||. The test reads: Back from any controller, or
                // DPAD_CENTER from a gamepad, becomes fire (97).
                if (keyCode == 4
                        || keyCode == 23
                        && (event.getSource() & 1025) == 1025) {
                    keyCode = 97;
                }
                switch (keyCode) {
                    case 96: // A button
                    case 97: // B button (fire)
                    case 99: // X button
                    case 100: // Y button
                        buttonDown = true;
                        break;
                }
                // Reflects only the latest controller press, taken after the remap.
                prevFireHeld = (keyCode == 97);
                // This handler only ever sets buttonDown. Once a face button (96, 97, 99, 100) has
                // been seen, other controller keys are consumed without an action. The exceptions
                // are codes 102 to 107 and the D-pad (19 to 22).
                if (buttonDown) {
                    switch (keyCode) {
                        case 96:
                        case 97:
                        case 99:
                        case 100:
                        case 102:
                        case 103:
                        case 104:
                        case 105:
                        case 106:
                        case 107:
                            break;
                        default:
                            switch (keyCode) {
                                case 19: // D-pad up
                                case 20: // D-pad down
                                case 21: // D-pad left
                                case 22: // D-pad right
                                    break;
                                default:
                                    return true;
                            }
                    }
                }
            }
            // Stored before pressKey, so a repeat of this code is ignored until key-up.
            lastKey = keyCode;
            pressKey(keyToAction(keyCode));
        }

        // Back and Menu are always consumed, so the system neither closes the activity nor opens
        // its menu. Volume keys fall through to super, so system volume still changes.
        if (keyCode == 4 || keyCode == 82) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Held flags and lastKey are cleared for every source. releaseKey is called only for gamepad
     * or joystick sources, so other presses get no matching release here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            backDown = false;
        }
        if (keyCode == 82) {
            menuDown = false;
        }

        if (keyCode == 24) {
            volumeUpDown = false;
        }
        if (keyCode == 25) {
            volumeDownDown = false;
        }

        // Lets the next onKeyDown with the same code pass the repeat filter.
        lastKey = -1;

        // Gamepad or joystick source
        if ((event.getSource() & 1025) == 1025
                || (event.getSource() & 16777232) == 16777232) {
            Log.i("MyTrace", "onKeyUp by Joystick key=" + keyCode);
            if (keyCode == 4) {
                backFromJoystick = false;
            }
            // Same remap as in onKeyDown, so the release pairs with the fire press.
            if (keyCode == 4
                    || keyCode == 23
                    && (event.getSource() & 1025) == 1025) {
                keyCode = 97;
            }
            releaseKey(keyToAction(keyCode));
        }

        // Every key release, whatever the source, resets these to -1.
        hoverIndex = -1;
        ballPosition = -1;

        // Releasing Back resets activeTimers, whatever the source.
        if (keyCode == 4) {
            activeTimers = 0;
        }

        if (keyCode == 4 || keyCode == 82) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    // ============================================================

    private int[] labelPosX = new int[31];
    /**
     * The label* arrays (31 entries each) share one index per floating label.
     */
    private int[] labelPosY = new int[31];
    private int[] labelVelX = new int[31];
    private int[] labelVelY = new int[31];
    private int[] labelColor = new int[31];
    private int[] labelSize = new int[31];
    private int[] labelTimer = new int[31];
    private int[] labelDelay = new int[31];
    private int[] labelAlpha = new int[31];
    private boolean[] labelActive = new boolean[31];
    private boolean[] labelCentered = new boolean[31];
    private StringBuffer[] labelBuffers = new StringBuffer[31];
    private boolean backDown = false;
    private boolean menuDown = false;
    private boolean volumeUpDown = false;
    private boolean volumeDownDown = false;
    private boolean backHandled = false;
    /**
     * cellHovered and the other cell and 16-entry label arrays share one index per cell.
     */
    private boolean[] cellHovered = new boolean[16];
    private int[] labelX = new int[16];
    private int[] labelY = new int[16];
    private boolean buttonDown;

    private int[] labelWidth = new int[16];

    private int[] labelHeight = new int[16];
    private int[] cellIds = new int[16];
    private int[] cellTextWidths = new int[16];
    private String[] labelText2 = new String[16];
    private String[] cellIcons = new String[16];
    private int[] comboCounts = new int[6];
    private int lastKey;
    private int[] courtXHistory = new int[9];
    private int[] courtYHistory = new int[9];
    private boolean prevFireHeld = false;
    private boolean backFromJoystick = false;
    /**
     * A 3x3 grid in row-major order. Rows and columns sit at 40, 120 and 200, 80 apart, so index =
     * row * 3 + column; index 5 is {200, 120}.
     */
    final int[][] cellPositions = {
        {40,40},{120,40},{200,40},
        {40,120},{120,120},{200,120},
        {40,200},{120,200},{200,200}
    };

    private int[] configSlots = new int[50];

    /**
     * Parallel to durationHours; each of the 15 slots has its own expiry.
     */
    private long[] expiryTimes = new long[15];
    private int[] durationHours = {24,24,24,24,24,24,24,24,24,24,24,24,24,24,24};

    // ============================================================

    private int sdkLevel = Build.VERSION.SDK_INT;

    /**
     * Starting state. onKeyDown treats only states 0 and -10399 specially.
     */
    private int state = -10341;
    private int activeTimers = 0;

    private int selectedIndex;
    private int scrollOffset;
    private int repeatCount;

    private SurfaceHolder surfaceHolder;

    private int hoverIndex;

    private int ballPosition;

    private TouchTracker touchHelper;
    private boolean paused2 = false;

}
