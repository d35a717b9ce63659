package jp.ralrerel.tennise;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;

/**
 * Drawing surface and game loop in one object: it receives its own SurfaceHolder lifecycle
 * callbacks and, as a Runnable, can serve as the body of a separate thread. Fields read by both
 * that thread and the UI thread need the visibility rules noted on the volatile members.
 */
class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Static, so every TennisView instance shares one application Context and one GameCanvas;
     * creating a second view replaces what the first one sees.
     */
    static Context appContext;
    public static GameCanvas graphics;
    /**
     * Public and static, so any code in the app can change it without holding a TennisView
     * reference.
     */
    public static boolean netTargetFlag;
    private int aimBase;
    private int aimSpeed;
    private boolean aimPosFlag;
    private boolean aimCountFlag;
    private int aimStep;
    private int aimOffset;
    FrameBitmap aimRangeImage;
    private int aimDelay;
    private boolean aimLimitFlag;
    private int aimIndex;
    private int aimMode;
    private boolean aimLevelFlag;
    private boolean aimTargetFlag;
    private int backBase;
    private int backSpeed;
    private boolean backPosFlag;
    private boolean backCountFlag;
    private int backStep;
    private byte backOffsetCode;
    private boolean backRangeFlag;
    private int backDelay;
    private boolean backLimitFlag;
    private int backIndex;
    private int backMode;
    private int courtBase;
    private int courtSpeed;
    private boolean courtPosFlag;
    private boolean courtCountFlag;
    private int courtStep;
    private boolean courtOffsetFlag;
    private boolean courtRangeFlag;
    private int courtDelay;
    private boolean courtLimitFlag;
    private int courtIndex;
    private int courtMode;
    private boolean courtLevelFlag;
    private int courtPhase;
    public int courtTarget;
    private int dropBase;
    private int dropSpeed;
    private int dropPos;
    private boolean dropCountFlag;
    private int dropStep;
    private boolean dropOffsetFlag;
    private int dropRange;
    private int dropDelay;
    private int dropLimit;
    private int dropIndex;
    private float dropModeRatio;
    private boolean dropLevelFlag;
    private int dropPhase;
    private int dropSize;
    private int dropTarget;
    private int edgeBase;
    private int edgeSpeed;
    private int edgePos;
    private boolean edgeCountFlag;
    private int edgeStep;
    private boolean edgeOffsetFlag;
    private int edgeRange;
    private int edgeDelay;
    private int edgeLimit;
    private int edgeIndex;
    private float edgeModeRatio;
    private boolean edgeLevelFlag;
    private int edgePhase;
    private int edgeSize;
    private boolean edgeTargetFlag;
    private int faultBase;
    private int faultSpeed;
    private boolean faultCountFlag;
    private int faultStep;
    private int faultOffset;
    private int faultRange;
    private int faultDelay;
    private int faultLimit;
    private int faultIndex;
    private float faultModeRatio;
    private boolean faultLevelFlag;
    private int faultPhase;
    private boolean faultSizeFlag;
    private boolean faultTargetFlag;
    private int gameBase;
    private int gameSpeed;
    private boolean gameCountFlag;
    private int gameStep;
    private int gameOffset;
    private int gameRange;
    private int gameDelay;
    private int gameLimit;
    private int gameIndex;
    private boolean gameModeFlag;
    private boolean gameLevelFlag;
    private boolean gamePhaseFlag;
    private boolean gameSizeFlag;
    private boolean gameTargetFlag;
    private boolean hitBaseFlag;
    private int hitSpeed;
    private boolean hitPosFlag;
    private int hitCount;
    private int hitStep;
    private int hitOffset;
    private int hitRange;
    private int hitDelay;
    private int hitLimit;
    private int hitIndex;
    private boolean hitModeFlag;
    private boolean hitLevelFlag;
    private boolean hitPhaseFlag;
    private FrameBitmap hitSizeImage;
    private boolean hitTargetFlag;
    Random random;
    private int inputSpeed;
    private boolean inputPosFlag;
    private int inputStep;
    private int inputOffset;
    private int inputRange;
    private int inputDelay;
    private int inputLimit;
    private int inputIndex;
    private boolean inputModeFlag;
    private boolean inputLevelFlag;
    private long inputPhaseTime;
    private int inputSize;
    private String inputTargetText;
    private int jumpSpeed;
    private int jumpStep;
    private int jumpOffset;
    private int jumpRange;
    private int jumpDelay;
    private int jumpLimit;
    private byte jumpIndexCode;
    private boolean jumpModeFlag;
    private boolean jumpLevelFlag;
    private boolean jumpPhaseFlag;
    private int jumpSize;
    private String jumpTargetText;
    private int keySpeed;
    private int keyStep;
    private int keyOffset;
    private int keyRange;
    private int keyDelay;
    private int keyLimit;
    private boolean keyIndexFlag;
    private boolean keyModeFlag;
    private boolean keyLevelFlag;
    private boolean keyPhaseFlag;
    private int keySize;
    private int lineStep;
    private int lineOffset;
    private int lineRange;
    private int lineDelay;
    private int lineLimit;
    private int lineIndex;
    private boolean lineModeFlag;
    private boolean lineLevelFlag;
    private boolean linePhaseFlag;
    private int lineSize;
    private int matchBase;
    private int matchStep;
    private int matchRange;
    private int matchDelay;
    private int matchLimit;
    private int matchIndex;
    private boolean matchModeFlag;
    private boolean matchLevelFlag;
    private boolean matchPhaseFlag;
    private int matchSize;
    private int netBase;
    private int netSpeed;
    private boolean netPosFlag;
    private int netStep;
    private int netRange;
    private int netDelay;
    private int netLimit;
    private int netIndex;
    private boolean netModeFlag;
    private boolean netLevelFlag;
    private boolean netPhaseFlag;
    private int netSize;
    private long opponentSpeedTime;
    private int opponentPos;
    private int opponentStep;
    private int opponentRange;
    private int opponentDelay;
    private int opponentLimit;
    private boolean opponentModeFlag;
    private boolean opponentPhaseFlag;
    private byte playerBaseCode;
    private int playerSpeed;
    private int playerPos;
    private int playerStep;
    private int playerRange;
    private int playerDelay;
    private int playerLimit;
    private long playerModeTime;
    private long playerPhaseTime;
    private int playerSize;
    private byte queueBaseCode;
    private int queueSpeed;
    private int queuePos;
    private int queueStep;
    private String queueOffsetText;
    private int queueRange;
    private int queueDelay;
    private int queueLimit;
    private boolean queueModeFlag;
    private boolean queueLevelFlag;
    private long queuePhaseTime;
    private int queueSize;
    private byte rallyBaseCode;
    private int rallySpeed;
    private int rallyPos;
    private int rallyCount;
    private String rallyOffsetText;
    private int rallyRange;
    private int rallyDelay;
    private int rallyLimit;
    private boolean rallyModeFlag;
    private boolean rallyLevelFlag;
    private long rallyPhaseTime;
    private int rallySize;
    private byte serveBaseCode;
    private int serveSpeed;
    private int serveCount;
    private String serveOffsetText;
    private int serveRange;
    private int serveDelay;
    private int serveLimit;
    private int serveIndex;
    private boolean serveModeFlag;
    private boolean serveLevelFlag;
    private long servePhaseTime;
    private boolean touchBaseFlag;
    private int touchSpeed;
    private int touchCount;
    private String touchOffsetText;
    private int touchRange;
    private int touchDelay;
    private int touchLimit;
    private int touchIndex;
    private boolean touchModeFlag;
    private boolean touchLevelFlag;
    private int umpireBase;
    private int umpireSpeed;
    private int umpireCount;
    private int umpireOffset;
    private int umpireRange;
    private int umpireDelay;
    private int umpireLimit;
    private boolean umpireIndexFlag;
    private boolean umpireModeFlag;
    private boolean umpireLevelFlag;
    private FrameBitmap umpirePhaseImage;
    private int volleyBase;
    private int volleySpeed;
    private int volleyStep;
    private int volleyOffset;
    private int volleyRange;
    private int volleyDelay;
    private int volleyLimit;
    private boolean volleyModeFlag;
    private boolean volleyLevelFlag;
    private FrameBitmap volleyPhaseImage;
    private int windowSpeed;
    private int windowPos;
    private int windowStep;
    private int windowOffset;
    private int windowRange;
    private int windowDelay;
    private int windowLimit;
    private String windowIndexText;
    private boolean windowModeFlag;
    private boolean windowLevelFlag;
    private FrameBitmap windowPhaseImage;
    private int crossSpeed;
    private int crossPos;
    private int crossStep;
    private int crossOffset;
    private int crossRange;
    private int crossDelay;
    private int crossLimit;
    private String crossIndexText;
    private int crossMode;
    private boolean crossLevelFlag;
    private FrameBitmap crossPhaseImage;
    private int yardSpeed;
    private int yardPos;
    private int yardCount;
    private int yardStep;
    private int yardOffset;
    private int yardRange;
    private int yardDelay;
    private int yardLimit;
    private String yardIndexText;
    private int yardMode;
    private boolean yardLevelFlag;
    private FrameBitmap yardPhaseImage;
    private int zoneSpeed;
    private int zonePos;
    private int zoneStep;
    private int zoneOffset;
    private int zoneRange;
    private int zoneDelay;
    private int zoneLimit;
    private String zoneIndexText;
    private int zoneMode;
    private boolean zoneLevelFlag;
    private FrameBitmap zonePhaseImage;
    private int aceSpeed;
    private int acePos;
    private int aceCount;
    private int aceOffset;
    private int aceDelay;
    private int aceLimit;
    private int aceIndex;
    private int aceMode;
    private int aceLevel;
    private boolean acePhaseFlag;
    private FrameBitmap aceSizeImage;
    private boolean aceTargetFlag;
    private boolean ballSpeedFlag;
    private int ballPos;
    private int ballCount;
    private int ballTimer;
    private int ballOffset;
    private int ballDelay;
    private int ballLimit;
    private int ballIndex;
    private int ballMode;
    private int ballLevel;
    private boolean ballPhaseFlag;
    private FrameBitmap ballSizeImage;
    private int ballTarget;
    private int cursorSpeed;
    private int cursorPos;
    private int cursorCount;
    private int cursorTimer;
    private int cursorOffset;
    private int cursorDelay;
    private int cursorLimit;
    private int cursorIndex;
    private int cursorMode;
    private String cursorLevelText;
    private boolean cursorPhaseFlag;
    private FrameBitmap cursorSizeImage;
    private boolean cursorTargetFlag;
    FrameBitmap deuceSpeedImage;
    private int deucePos;
    private int deuceCount;
    private int deuceTimer;
    private int deuceOffset;
    private boolean deuceDelayFlag;
    private int deuceLimit;
    private int deuceIndex;
    private int deuceMode;
    private long deuceLevelTime;
    private boolean deucePhaseFlag;
    private FrameBitmap deuceSizeImage;
    private boolean deuceTargetFlag;
    FrameBitmap effectSpeedImage;
    private int effectPos;
    private int effectCount;
    private int effectTimer;
    private int effectOffset;
    private boolean effectDelayFlag;
    private int effectLimit;
    private int effectIndex;
    private int effectMode;
    private long effectLevelTime;
    private boolean effectPhaseFlag;
    private FrameBitmap effectSizeImage;
    private int frameBase;
    private boolean framePosFlag;
    private int frameCount;
    private int frameTimer;
    private int frameOffset;
    private boolean frameDelayFlag;
    private int frameLimit;
    private int frameIndex;
    private FrameBitmap frameSizeImage;
    private int frameTarget;
    private int gripBase;
    FrameBitmap gripSpeedImage;
    private boolean gripPosFlag;
    private int gripCount;
    private int gripTimer;
    private int gripStep;
    private int gripOffset;
    private boolean gripDelayFlag;
    private int gripLimit;
    private int gripIndex;
    private FrameBitmap gripSizeImage;
    private int gripTarget;
    private boolean heightBaseFlag;
    FrameBitmap heightSpeedImage;
    private boolean heightPosFlag;
    private int heightCount;
    private int heightStep;
    private int heightOffset;
    private boolean heightRangeFlag;
    private boolean heightDelayFlag;
    private int heightLimit;
    private int heightIndex;
    private int heightPhase;
    private FrameBitmap heightSizeImage;
    private String heightTargetText;
    private int itemBase;
    FrameBitmap itemSpeedImage;
    private boolean itemPosFlag;
    private int itemCount;
    private int itemStep;
    private int itemOffset;
    private boolean itemRangeFlag;
    private boolean itemDelayFlag;
    private int itemLimit;
    private int itemIndex;
    private boolean itemPhaseFlag;
    private FrameBitmap itemSizeImage;
    private String itemTargetText;
    private int judgeBase;
    FrameBitmap judgeSpeedImage;
    private boolean judgePosFlag;
    private int judgeCount;
    private boolean judgeTimerFlag;
    private int judgeStep;
    private int judgeOffset;
    private boolean judgeRangeFlag;
    private boolean judgeDelayFlag;
    private int judgeLimit;
    private int judgeIndex;
    private int judgeLevel;
    private boolean judgePhaseFlag;
    private FrameBitmap judgeSizeImage;
    private FrameBitmap judgeTargetImage;
    FrameBitmap kickSpeedImage;
    private boolean kickPosFlag;
    private int kickCount;
    private boolean kickTimerFlag;
    private int kickStep;
    private int kickOffset;
    private boolean kickRangeFlag;
    private boolean kickDelayFlag;
    private int kickLimit;
    private int kickIndex;
    private boolean kickModeFlag;
    private boolean kickPhaseFlag;
    private FrameBitmap kickSizeImage;
    /**
     * Volatile so that a write from one thread, such as the UI thread handling input, is seen by
     * the thread running this Runnable without further locking. This gives visibility only, not
     * atomic read-modify-write.
     */
    private volatile boolean kickTargetFlag;
    private int lobBase;
    FrameBitmap lobSpeedImage;
    private boolean lobPosFlag;
    private int lobCount;
    private boolean lobTimerFlag;
    private int lobStep;
    private int lobOffset;
    private boolean lobDelayFlag;
    private int lobLimit;
    private int lobIndex;
    private boolean lobModeFlag;
    private int lobLevel;
    private boolean lobPhaseFlag;
    private FrameBitmap lobSizeImage;
    private boolean lobTargetFlag;
    private int menuBase;
    FrameBitmap menuSpeedImage;
    private int menuCount;
    private boolean menuTimerFlag;
    private int menuStep;
    private int menuOffset;
    private boolean menuDelayFlag;
    private int menuLimit;
    private int menuIndex;
    private boolean menuModeFlag;
    private float menuPhaseRatio;
    private FrameBitmap menuSizeImage;
    private int menuTarget;
    private boolean noteBaseFlag;
    FrameBitmap noteSpeedImage;
    private int noteCount;
    private boolean noteTimerFlag;
    private int noteStep;
    private int noteOffset;
    private boolean noteDelayFlag;
    private int noteLimit;
    private int noteIndex;
    private float notePhaseRatio;
    private FrameBitmap noteSizeImage;
    private String outBaseText;
    FrameBitmap outSpeedImage;
    private int outCount;
    private boolean outTimerFlag;
    private int outStep;
    private int outOffset;
    private boolean outDelayFlag;
    private int outLimit;
    private int outIndex;
    private boolean outPhaseFlag;
    private FrameBitmap outSizeImage;
    FrameBitmap pointSpeedImage;
    private int pointCount;
    private boolean pointTimerFlag;
    private int pointStep;
    private int pointOffset;
    private boolean pointDelayFlag;
    private int pointLimit;
    private int pointIndex;
    private long pointLevelTime;
    private FrameBitmap pointSizeImage;
    private boolean quickBaseFlag;
    FrameBitmap quickSpeedImage;
    private boolean quickPosFlag;
    private int quickCount;
    private boolean quickTimerFlag;
    private int quickStep;
    private int quickOffset;
    FrameBitmap quickRangeImage;
    private boolean quickDelayFlag;
    private int quickLimit;
    private int quickIndex;
    /**
     * Volatile for the same cross-thread visibility as kickTargetFlag. Compound updates such as
     * toggling still need external ordering.
     */
    private volatile boolean quickModeFlag;
    /**
     * Public, so code outside this class can read or set it directly; its range is enforced only
     * where it is used.
     */
    public int quickLevel;
    private int quickSize;
    private int quickTarget;
    private boolean racketBaseFlag;
    FrameBitmap racketSpeedImage;
    private boolean racketPosFlag;
    private int racketCount;
    private boolean racketTimerFlag;
    private int racketStep;
    FrameBitmap racketRangeImage;
    private boolean racketDelayFlag;
    private int racketLimit;
    private int racketIndex;
    private GameCanvas racketModeCanvas;
    public int racketLevel;
    private int racketTarget;
    private boolean scoreBaseFlag;
    private boolean scoreSpeedFlag;
    private boolean scorePosFlag;
    private int scoreCount;
    private int scoreTimer;
    private int scoreStep;
    FrameBitmap scoreRangeImage;
    private boolean scoreDelayFlag;
    private int scoreLimit;
    private int scoreIndex;
    private FrameBitmap scoreModeImage;
    public int scoreLevel;
    private int scoreTarget;
    private int turnBase;
    private boolean turnSpeedFlag;
    private boolean turnPosFlag;
    private int turnCount;
    private int turnTimer;
    private int turnStep;
    private boolean turnDelayFlag;
    private int turnLimit;
    private int turnIndex;
    public int turnLevel;
    private int turnTarget;
    private byte unitBaseCode;
    private boolean unitSpeedFlag;
    private boolean unitPosFlag;
    private int unitCount;
    private int unitTimer;
    private int unitStep;
    FrameBitmap unitRangeImage;
    private int unitDelay;
    private int unitLimit;
    private int unitIndex;
    private int unitMode;
    private boolean unitPhaseFlag;
    private boolean unitTargetFlag;
    private int viewBase;
    private boolean viewSpeedFlag;
    private boolean viewPosFlag;
    private int viewCount;
    private int viewTimer;
    private int viewStep;
    FrameBitmap viewRangeImage;
    private int viewDelay;
    private int viewLimit;
    private int viewIndex;
    private int viewMode;
    private boolean viewPhaseFlag;
    private NoEmojiEditText viewTargetEdit;
    private int windBase;
    private int windSpeed;
    private boolean windPosFlag;
    private int windCount;
    private int windTimer;
    private int windStep;
    FrameBitmap windRangeImage;
    private boolean windDelayFlag;
    private int windLimit;
    private int windIndex;
    private int windMode;
    public int windLevel;
    private String windTargetText;
    private int sliceBase;
    private int sliceSpeed;
    private boolean slicePosFlag;
    private int sliceCount;
    private int sliceTimer;
    private int sliceStep;
    private int sliceOffset;
    FrameBitmap sliceRangeImage;
    private int sliceDelay;
    private int sliceLimit;
    private int sliceIndex;
    private int sliceMode;
    private int sliceLevel;
    private int sliceTarget;
    private boolean spinBaseFlag;
    private int spinSpeed;
    private boolean spinPosFlag;
    private int spinCount;
    private int spinTimer;
    private int spinStep;
    private int spinOffset;
    FrameBitmap spinRangeImage;
    private int spinDelay;
    private int spinLimit;
    private int spinIndex;
    private int spinMode;
    private int spinLevel;
    private boolean spinTargetFlag;
    private int zoomBase;
    private int zoomSpeed;
    private boolean zoomPosFlag;
    private int zoomCount;
    private int zoomTimer;
    private int zoomStep;
    private int zoomOffset;
    FrameBitmap zoomRangeImage;
    private int zoomDelay;
    private boolean zoomLimitFlag;
    private int zoomIndex;
    private int zoomMode;
    private int zoomLevel;
    /**
     * Starts at this fixed non-zero value rather than the default 0, so any state comparison sees
     * this value until something assigns a new one.
     */
    private int state = -10341;
    /**
     * Fixed at ten slots when the object is built; indexes must stay in 0..9 or the access throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] pointBaseValues = new int[10];
    private int[] opponentBaseValues;
    private int[] windowBaseValues;
    FrameBitmap[] frameSpeedImages;
    private int[] lineSpeedValues;
    private int[] matchSpeedValues;
    private boolean[] menuPosFlags;
    private boolean[] notePosFlags;
    private boolean[] outPosFlags;
    private boolean[] pointPosFlags;
    private boolean[] faultPosFlags;
    private boolean[] gamePosFlags;
    private boolean[] jumpPosFlags;
    private int[] keyPosValues;
    private int[] linePosValues;
    private int[] matchPosValues;
    private int[] servePosValues;
    private int[] touchPosValues;
    private int[] umpirePosValues;
    private int[] volleyPosValues;
    private int[] inputCountValues;
    private int[] jumpCountValues;
    private int[] keyCountValues;
    private int[] lineCountValues;
    private int[] matchCountValues;
    private int[] netCountValues;
    private int[] opponentCountValues;
    private int[] playerCountValues;
    private int[] queueCountValues;
    private int[] volleyCountValues;
    private int[] windowCountValues;
    private int[] crossCountValues;
    private int[] zoneCountValues;
    private int[] aceTimerValues;
    private int[] heightTimerValues;
    private int[] itemTimerValues;
    private int[] aimTimerValues;
    private int[] backTimerValues;
    private int[] courtTimerValues;
    private int[] dropTimerValues;
    private int[] edgeTimerValues;
    private int[] faultTimerValues;
    private int[] gameTimerValues;
    private int[] hitTimerValues;
    private int[] inputTimerValues;
    private int[] jumpTimerValues;
    private int[] keyTimerValues;
    private int[] lineTimerValues;
    private int[] matchTimerValues;
    private int[] netTimerValues;
    private int[] opponentTimerValues;
    private int[] playerTimerValues;
    private int[] queueTimerValues;
    private int[] rallyTimerValues;
    private int[] serveTimerValues;
    private int[] touchTimerValues;
    private int[] umpireTimerValues;
    private int[] volleyTimerValues;
    private int[] windowTimerValues;
    private int[] crossTimerValues;
    private int[] yardTimerValues;
    private int[] zoneTimerValues;
    private int[] aceStepValues;
    private int[] ballStepValues;
    private int[] cursorStepValues;
    private int[] deuceStepValues;
    private int[] effectStepValues;
    private int[] frameStepValues;
    private int[] rallyStepValues;
    private int[] serveStepValues;
    private int[] touchStepValues;
    private int[] umpireStepValues;
    private int[] racketOffsetValues;
    private int[] scoreOffsetValues;
    private int[] turnOffsetValues;
    private int[] unitOffsetValues;
    private int[] viewOffsetValues;
    private int[] windOffsetValues;
    private String[] matchOffsetTexts;
    private boolean[] gripRangeFlags;
    private int[] lobRangeValues;
    private int[][] menuRangeGrid;
    FrameBitmap[] turnRangeImages;
    private String[] opponentIndexTexts;
    private String[] rallyIndexTexts;
    private boolean[] volleyIndexFlags;
    private int noteMode;
    private Thread outModeThread;
    private boolean[] frameLevelFlags;
    private boolean[] gripLevelFlags;
    private int[] heightLevelValues;
    private int[] itemLevelValues;
    private int kickLevel;
    private boolean[] menuLevelFlags;
    private boolean[] noteLevelFlags;
    private long[] outLevelTimes;
    private int[] unitLevelValues;
    private int[] viewLevelValues;
    private StringBuffer opponentLevelBuffer;
    private StringBuffer playerLevelBuffer;
    private String framePhaseText;
    private int gripPhase;
    private boolean[] quickPhaseFlags;
    private boolean[] racketPhaseFlags;
    private boolean[] scorePhaseFlags;
    private boolean[] turnPhaseFlags;
    private int[] windPhaseValues;
    private int[] slicePhaseValues;
    private int[] spinPhaseValues;
    private int[] zoomPhaseValues;
    private int[] aimPhaseValues;
    private int[] backPhaseValues;
    int[] touchPhaseValues;
    private int[] racketSizeValues;
    private int[] scoreSizeValues;
    private int[] turnSizeValues;
    private int[] unitSizeValues;
    private int[] viewSizeValues;
    private int[] windSizeValues;
    private int[] sliceSizeValues;
    private int[] spinSizeValues;
    private int[] zoomSizeValues;
    private boolean[] aimSizeFlags;
    private boolean[] backSizeFlags;
    private StringBuffer[] courtSizeBuffers;
    private boolean[] opponentSizeFlags;
    private int[] serveSizeValues;
    private int[] touchSizeValues;
    private int[] umpireSizeValues;
    private int[] volleySizeValues;
    private int[] windowSizeValues;
    private int[] crossSizeValues;
    private String[] yardSizeTexts;
    private String[] zoneSizeTexts;
    private int[] effectTargetValues;
    private int[] noteTargetValues;
    private int[] outTargetValues;
    private int[] zoomTargetValues;
    private long[] backTargetTimes;
    private int[] keyTargetValues;
    /**
     * Holder for this view's surface. Drawing through it is only possible between the
     * surfaceCreated and surfaceDestroyed callbacks this class receives.
     */
    private SurfaceHolder pointModeHolder;

    // Maps an Android key code to a game button, or -1; devices with a gamepad start button get their own mapping.
    private int mapKeyToButton(int keyCode) {
        boolean deviceHasKey;
        int androidKeyCode;

        // The presence of the gamepad START button decides which of the two key tables below
        // applies. The query is made again on every call rather than stored, so a controller
        // connected mid-game is picked up by the next key event.
        deviceHasKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_START);
        // Without a gamepad start button, only the hardware system keys are mapped, and all of
        // them collapse to the same button value 1.
        if(!deviceHasKey) {
            // When hasSoftKeys is true, this method maps nothing on a device without a gamepad
            // start button: every key falls through and returns -1.
            if(!hasSoftKeys) {
                // Mapping the volume keys to 1 means this view uses them as a game button instead
                // of as volume control.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH
                        || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    return 1;
                }
            }
        } else {
            // On a device with a gamepad start button, the table changes. Back still gives 1, but
            // menu, search and the volume keys are no longer mapped and return -1.
            androidKeyCode = keyCode;
            // KEYCODE_BACK maps to 1 in both tables, so button 1 is the one value reachable on
            // every device unless hasSoftKeys hides it.
            if (androidKeyCode != KeyEvent.KEYCODE_BACK) {
                androidKeyCode = keyCode;
                // A gamepad typically reports KEYCODE_DPAD_CENTER for its confirm press; it maps
                // to 14.
                if (androidKeyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
                    // KEYCODE_BUTTON_X and KEYCODE_BUTTON_Y are mapped to 7 and 6. The returned
                    // numbers are button ids shared with the input handling, so changing
                    // one here changes which game action that key triggers.
                    if (androidKeyCode == KeyEvent.KEYCODE_BUTTON_X)
                        return 7;
                    else if (androidKeyCode == KeyEvent.KEYCODE_BUTTON_Y)
                        return 6;
                } else {
                    return 14;
                }
            } else {
                return 1;
            }
        }

        // -1 means the key is not a game button. That covers any unlisted key code, and also every
        // key when hasSoftKeys hides the system keys on a device without a gamepad start button.
        return -1;
    }

    private int menuTimer;
    private boolean soundEnabled;
    private boolean paused;
    private int scrollY;
    private int scrollX;
    private int volleyTimer;
    private int offsetX;
    private int playerPower;
    private int offsetY;
    private boolean musicOn;
    private int frameCounter;
    private int ballCount2;
    private int bounceFrames;
    private int barOffset;
    private int roundsWon;
    private int cursorY;
    private int ballPixelX;
    private int ballHeight2;
    private boolean isPortrait;
    private boolean touchLocked;
    private int ballX2;
    private int ballY2;
    private int ballXValue;
    private int ballSpeed3;
    private long saveTimestamp;
    private int ballAngle;
    private int ballDx;
    private String matchLabel;
    private int ballDy;
    private boolean dirty3;
    private int spinX;
    private boolean hasExtraMenu;
    private int fadeAlpha;
    private int textWidth;
    private int viewHeight;
    private int ballSpeed5;
    private int aimX2;
    private int ballZ;
    private int aimY2;
    private int bounceCount;
    private int aimZ2;
    private int ballY4;
    private int aimBias;
    private int musicPosition;
    private int faultCount;
    private int bonusCount;
    private int leftOffset;
    private boolean hasNet;
    private int cpuSkill;
    private int shotType;
    private int difficulty2;
    private int rallyBonus;
    private int ballSpeedTarget;
    private int randomSeed;
    private int randomValue;
    private boolean touchActive;
    private boolean aiEnabled;
    private int ballShadowX;
    private int arcStep;
    private boolean autoMode;
    private int targetSpeed;
    private int fatigueTicks;
    private boolean clearLine;
    private boolean loaded;
    private int bonusLevel;
    private boolean ballOut2;
    private int ballBounces;
    private boolean ballDown;
    private int animFrame5;
    private boolean blocked;
    private int courtBounce;
    private boolean isBallDropped;
    private int ballAngle2;
    FrameBitmap menuImage;
    private boolean isAiming;
    private int aiSpeed;
    private int aiAggression;
    private int ballCount3;
    private int racketRectX;
    private boolean inMenu;
    private boolean volleyMode;
    private int racketRectY;
    private int textX;
    private int animationTick;
    private int racketWidth;
    private int textY;
    private int countdownTicks;
    private int courtFlags;
    private int racketHeight;
    private int gridHeight;
    private boolean hasRacket;
    private int bonusB2;
    private int textColor;
    private boolean chaseRight;
    private int aiMode;
    private int screenRightX;
    private int bonusC;
    private int errorCode;
    private int cpuPosition;
    private int touchRightEdge;
    private int[] scoreTable;
    private int[] levelTable = new int[15];
    private int[] stageTable;
    private boolean[] activeCells = new boolean[4];
    private boolean[] checkedFlags = new boolean[4];
    private int[] buttonActions = new int[4];
    private int[] hitboxX = new int[31];
    private int[] hitboxTop = new int[31];
    private int[] hitboxWidth = new int[31];
    private int[] hitboxHeight = new int[31];
    private int[] hitboxIds = new int[31];
    private boolean[] buttonHeld = new boolean[31];

    private void updatePlay() {
        int leftStep;
        int rightStep;
        // Positions are kept in hundredths of a pixel, so 12345 becomes 123 here. These are read
        // before this frame's moves, so the checks below use the old positions.
        int ballXPixels = this.ballX2 / 100;
        int ballYPixels = this.ballY2 / 100;
        int cpuXPixels = this.ballPixelX / 100;
        int cpuYPixels = this.ballHeight2 / 100;
        // While courtBounce counts down after a hit, each frame only slides ballPixelX one
        // computeBarOffsetX step. It moves right while ballAngle2 lasts, then left while aiSpeed
        // lasts, and returns before any aim or hit logic. errorCode is pinned to 0 or 100 to match
        // the direction.
        if (this.courtBounce > 0) {
            if (this.ballAngle2 > 0) {
                this.errorCode = 0;
                this.ballAngle2--;
                this.ballPixelX += computeBarOffsetX(true);
            } else if (this.aiSpeed > 0) {
                this.errorCode = 100;
                this.aiSpeed--;
                this.ballPixelX -= computeBarOffsetX(false);
            }
            this.courtBounce--;
            return;
        }
        computeTargetSpeed();
        int cpuBallGapX = cpuXPixels - ballXPixels;
        int ballDepthSpeed = Math.abs(this.ballDx);
        if (this.aiEnabled) {
            // Within 10 pixels of gridHeight, the step is min(arcStep, 1599)/7 + 70, which is at
            // most 298. For example, arcStep 700 gives 170 and shifts errorCode by (700/300)*5 =
            // 10.
            if (Math.abs(this.gridHeight / 100 - cpuXPixels) < 10) {
                int targetGapX = this.gridHeight / 100 - cpuXPixels;
                if (targetGapX <= 0) {
                    rightStep = (this.arcStep < 1599 ? this.arcStep : 1599) / 7 + 70;
                    this.errorCode += (this.arcStep / 300) * 5;
                    leftStep = 0;
                } else {
                    leftStep = (this.arcStep < 1599 ? this.arcStep : 1599) / 7 + 70;
                    this.errorCode -= (this.arcStep / 300) * 5;
                    rightStep = 0;
                }
            } else if (this.gridHeight + 1200 < this.ballPixelX) {
                leftStep = computeBarOffsetX(false);
                rightStep = 0;
            } else if (this.gridHeight - 1200 > this.ballPixelX) {
                rightStep = computeBarOffsetX(true);
                leftStep = 0;
            } else {
                leftStep = 0;
                rightStep = 0;
            }
        } else {
            // Without clearLine the idle band is 110 to 130 pixels; with it, the band is 100 to
            // 120.
            int homeBandShift = this.clearLine ? 0 : 10;
            if (homeBandShift + 120 < this.ballPixelX / 100) {
                leftStep = computeBarOffsetX(false);
                rightStep = 0;
                this.errorCode += 10;
            } else if (homeBandShift + 100 > this.ballPixelX / 100) {
                rightStep = computeBarOffsetX(true);
                leftStep = 0;
                this.errorCode -= 10;
            } else {
                leftStep = 0;
                rightStep = 0;
            }
            if (this.bonusC > 0) {
                this.bonusC--;
            }
        }
        // chaseRight remembers the side last chased. Crossing to the other side first drains
        // bonusC by 4 per frame, with errorCode pinned to one edge. The side switches only once
        // bonusC reaches 0, and bonusC always ends the frame within 0..20.
        if (this.aiEnabled) {
            boolean sideCommitted = false;
            if (this.gridHeight / 100 + 10 <= cpuXPixels) {
                if (this.chaseRight || this.bonusC <= 0) {
                    this.errorCode += this.bonusC;
                    this.chaseRight = true;
                    sideCommitted = true;
                } else {
                    this.bonusC -= 4;
                    this.errorCode = 0;
                }
            } else if (this.gridHeight / 100 - 10 >= cpuXPixels) {
                if (!this.chaseRight || this.bonusC <= 0) {
                    this.errorCode -= this.bonusC;
                    this.chaseRight = false;
                    sideCommitted = true;
                } else {
                    this.bonusC -= 4;
                    this.errorCode = 100;
                }
            }
            if (sideCommitted && this.bonusC < 20) {
                this.bonusC += (this.arcStep / 300) + 2;
            }
            if (this.bonusC < 0) {
                this.bonusC = 0;
            }
            if (this.bonusC > 20) {
                this.bonusC = 20;
            }
        }
        if (this.errorCode < 0) {
            this.errorCode = 0;
        }
        if (this.errorCode > 100) {
            this.errorCode = 100;
        }
        // countdownTicks resets to 5 while errorCode is strictly inside 0..100 and runs down to 0
        // at either end. A hit adds countdownTicks*100, up to 500, to the shot value.
        if (this.errorCode <= 0 || this.errorCode >= 100) {
            if (this.countdownTicks > 0) {
                this.countdownTicks--;
            }
        } else {
            this.countdownTicks = 5;
        }
        // animationTick counts frames without a step, or with ballDown set. The hit below
        // subtracts up to 15 of these frames from the aim spread.
        if ((rightStep == 0 && leftStep == 0) || this.ballDown) {
            this.animationTick++;
        } else {
            this.rallyCount++;
            this.bounceFrames = 5;
            this.animationTick = 0;
            this.ballPixelX = (this.ballPixelX + rightStep) - leftStep;
        }
        int cpuYStep = computeSpin();
        if (cpuYStep != 0) {
            if (this.errorCode == 50) {
                this.errorCode = 51;
            }
            this.rallyCount++;
            this.ballHeight2 += cpuYStep;
            // 7300 is 73 pixels, the same bound the shot choice tests against cpuYPixels.
            if (this.ballHeight2 >= 7300) {
                this.ballHeight2 = 7300;
            }
        }
        this.isAiming = this.ballHeight2 / 100 >= 33;
        this.ballOut2 = false;
        // A hit needs the ball 3 to 25 pixels past cpuYPixels vertically and aiEnabled still set. The
        // reach checks below allow leftOffset/250 + 22 pixels on one side and cpuSkill/250 + 22 on
        // the other.
        if (ballYPixels <= cpuYPixels + 25 && ballYPixels >= cpuYPixels + 3 && this.aiEnabled && !this.isBallDropped && (!this.blocked || !this.isAiming)) {
            // The ball must be within the racket's reach on either side
            if (cpuXPixels - ((this.leftOffset / 250) + 22) > ballXPixels) {
                return;
            }
            if ((this.cpuSkill / 250) + 22 + cpuXPixels < ballXPixels) {
                return;
            }
            if (this.ballSpeed3 > 3800 && this.isAiming) {
                return;
            }
            int ballXPosition = getBallXPosition();
            if (this.ballZ == 0 && (ballXPosition < 3000 || 21000 < ballXPosition)) {
                return;
            }
            // Choose the shot type (cpuShotType) and its risk (baseRisk)
            int cpuShotType;
            int baseRisk;
            if (this.ballZ == 0) {
                cpuShotType = (this.ballSpeed3 <= 2200 && (this.ballSpeed3 <= 1750 || cpuYPixels < 73)) ? 5 : 4;
                // Each pixel of sideways gap beyond 25 adds 100 and forces type 5, so a gap of 30
                // gives 500.
                if (Math.abs(cpuBallGapX) > 25) {
                    baseRisk = (Math.abs(cpuBallGapX) - 25) * 100;
                    cpuShotType = 5;
                } else {
                    baseRisk = 0;
                }
                this.cpuPosition = cpuXPixels < ballXPixels ? 0 : 100;
                this.cursorY = 10;
            } else {
                int error = this.errorCode;
                boolean lowError = error < 20;
                this.cpuPosition = cpuXPixels < ballXPixels ? 0 : 100;
                // Here each pixel beyond 23 adds 160, so a gap of 28 gives 800. Otherwise
                // errorCode's distance from the side taken adds 20 per point: 30 and 70 both give
                // 600. Being more than 5 pixels on the wrong side cancels the hit.
                if (Math.abs(cpuBallGapX) > 23) {
                    baseRisk = (Math.abs(cpuBallGapX) - 23) * 160;
                } else if (error < 50) {
                    baseRisk = error * 20;
                    if (cpuXPixels - 5 > ballXPixels) {
                        return;
                    }
                    this.cpuPosition = 0;
                } else if (error >= 50) {
                    baseRisk = (100 - error) * 20;
                    if (cpuXPixels + 5 < ballXPixels) {
                        return;
                    }
                    this.cpuPosition = 100;
                } else {
                    baseRisk = 0;
                }
                if (ballDepthSpeed < 260 && this.ballSpeed3 <= 2200 && this.ballHeight2 / 100 >= 57 && this.ballDy < 0) {
                    this.ballOut2 = true;
                    return;
                }
                this.volleyTimer = 10;
                // Fast ballDx adds to the value. In autoMode it adds 2/5 of the excess over 690,
                // so 1190 adds 200. Otherwise it adds twice the excess over (leftOffset +
                // cpuSkill)/400 + 420; with both at 999 that threshold is 424.
                if (this.autoMode) {
                    if (ballDepthSpeed > 690) {
                        baseRisk += (ballDepthSpeed - 690) * 2 / 5;
                    }
                } else {
                    int reach = (this.leftOffset + this.cpuSkill) / 400 + 420;
                    if (ballDepthSpeed > reach) {
                        baseRisk += (ballDepthSpeed - reach) * 2;
                    }
                }
                if (ballDepthSpeed < 300 && !this.autoMode && this.ballSpeed3 > 2200) {
                    cpuShotType = 2;
                } else if ((!lowError || this.ballSpeed3 <= 2600 && (this.aiAggression <= randomBelow(100) || this.volleyMode)) && baseRisk <= 500) {
                    int speed = Math.abs(this.ballDx);
                    if (this.autoMode ? speed > 1250 : speed > 950) {
                        cpuShotType = 1;
                    } else {
                        cpuShotType = this.isAiming ? 1 : 0;
                    }
                } else {
                    cpuShotType = 1;
                }
            }
            int shotRisk = baseRisk + (this.countdownTicks * 100);
            this.ballSpeed5 = 0;
            this.spinX = 0;
            // Each shot type adds (999 - its value)/6, so 999 adds nothing and 0 adds 166.
            if (cpuShotType != 0) {
                if (cpuShotType == 1) {
                    shotRisk = shotRisk + ((999 - this.difficulty2) / 6);
                } else if (cpuShotType == 2) {
                    shotRisk = shotRisk + ((999 - this.rallyBonus) / 6);
                } else if (cpuShotType == 4 || cpuShotType == 5) {
                    shotRisk = shotRisk + ((999 - this.ballSpeedTarget) / 6);
                }
            } else {
                if (shotRisk <= 300 && (this.courtFlags & 2) != 0) {
                    this.ballSpeed5 = randomBelow(300 - shotRisk);
                }
                int skill = this.cpuPosition == 100 ? this.leftOffset : this.cpuSkill;
                shotRisk += (999 - skill) / 6;
                // Scales ballAngle by (skill + 3000)/3999: skill 999 keeps it unchanged, and skill
                // 0 cuts it to about three quarters.
                this.ballAngle = (this.ballAngle * (skill + 3000)) / 3999;
                if (this.aiMode == 1 && this.ballDx > 260) {
                    shotRisk += (this.ballDx - 260) * 3;
                }
            }
            // Once faultCount passes 10, bonusB2 grows by 20000/(fatigueTicks + 2000) per hit.
            // That is 10 at fatigueTicks 0 and 5 at 2000, so later hits carry larger values.
            int totalRisk = shotRisk + (this.bonusB2 / 4);
            // frameCounter and ballZ are cleared before setupShot, and the frameCounter tweaks
            // below are applied after it.
            this.frameCounter = 0;
            this.ballZ = 0;
            setupShot(false, cpuShotType, 0, totalRisk);
            // The spread is totalRisk/20 + 15, minus up to 15 idle ticks, plus a random part, and never
            // below 0. For example, totalRisk = 200 with 15 idle ticks gives 10 before the random part.
            int baseSpread = totalRisk / 20 + 15;
            int aimSpread = (baseSpread - (15 < this.animationTick ? 15 : this.animationTick)) + randomBelow((999 - this.pointCount) / 30);
            if (aimSpread < 0) {
                aimSpread = 0;
            }
            // targetLeftLine chooses the target 44 + spread or 196 - spread, and a one-in-three roll flips it.
            boolean targetLeftLine = this.bonusLevel > 15 || (this.ballBounces <= 15 && this.ballCount2 >= 12000);
            if (randomBelow(3) == 0) {
                targetLeftLine = !targetLeftLine;
            }
            if (cpuShotType == 4 || cpuShotType == 2) {
                int incomingAngleAbs = this.ballAngle;
                if (incomingAngleAbs <= 0) {
                    incomingAngleAbs = -incomingAngleAbs;
                }
                if (incomingAngleAbs > 360) {
                    aimSpread -= 11;
                    if (cpuShotType == 2) {
                        this.frameCounter += 4;
                    }
                }
            }
            if (randomBelow(7) == 0 && this.pointCount < 700) {
                // One time in seven, while pointCount is under 700, the spread becomes minus a
                // third of itself, so 30 becomes -10.
                aimSpread = ((-1) * aimSpread) / 3;
            }
            // ballAngle = -ballDx * (target - ballXPixels) / (180 - cpuYPixels). For example, ballDx -500, target
            // 60, ballXPixels 100 and cpuYPixels 30 give -20000/150 = -133.
            this.ballAngle = (randomBelow(6) == 0 && cpuShotType != 4 && cpuShotType != 2) ? (-this.ballDx) * (120 - ballXPixels) : (-this.ballDx) * ((targetLeftLine ? aimSpread + 44 : 196 - aimSpread) - ballXPixels);
            this.ballAngle /= 180 - cpuYPixels;
            if (this.autoMode && this.cursorPos == 5) {
                if (this.cpuPosition == 100) {
                    // This shifts the angle by up to 120, in opposite directions for the two
                    // sides. For example, skill 999 gives 1000*120/1999 = 60.
                    this.ballAngle -= ((1999 - this.leftOffset) * 120) / 1999;
                } else {
                    this.ballAngle += ((1999 - this.cpuSkill) * 120) / 1999;
                }
            } else if (cpuShotType == 1 && (this.courtFlags & 1) != 0 && totalRisk <= 250 && randomBelow(2) == 0) {
                if (this.cpuPosition == 100) {
                    this.ballAngle += 40;
                    this.spinX = 15;
                } else {
                    this.ballAngle -= 40;
                    this.spinX = -15;
                }
            } else if ((randomBelow(2) == 0 && cpuShotType == 0 && this.ballAngle > ((-this.ballDx) / 2)) || (randomBelow(3) == 0 && cpuShotType == 4)) {
                this.ballAngle = (this.ballAngle * 23) / 20;
                this.frameCounter += 4;
            } else if (cpuShotType != 2) {
                int shotAngleAbs = this.ballAngle;
                if (shotAngleAbs <= 0) {
                    shotAngleAbs = -shotAngleAbs;
                }
                // Angles over 440 hit from 38..202 get a random factor starting at 15/20. Smaller
                // angles hit from below 34 or above 206 get 14/10.
                if (shotAngleAbs > 440) {
                    if (38 < ballXPixels && ballXPixels < 202) {
                        this.ballAngle = (this.ballAngle * (randomBelow((999 - this.pointCount) / 200 + 5) + 15)) / 20;
                    }
                } else if (ballXPixels < 34 || 206 < ballXPixels) {
                    this.ballAngle = (this.ballAngle * 14) / 10;
                }
                if (cpuShotType == 0 && 42 < ballXPixels && ballXPixels < 198) {
                    this.frameCounter--;
                }
            }
            if (totalRisk > 400) {
                this.ballAngle += randomBelow(150 + aimSpread);
            }
            if (totalRisk > 0) {
                // This sets the length of that post-hit phase: 10 frames plus min(totalRisk, 500)/25, so
                // at most 30 frames. For example, totalRisk = 300 gives 22.
                this.courtBounce = 10 + ((totalRisk < 500 ? totalRisk : 500) / 25);
            }
            this.animFrame5 = 5;
            this.ballY4 = 0;
            this.bounceCount = 3;
            // The hit branch requires aiEnabled, so clearing it blocks further hits while it stays
            // false.
            this.aiEnabled = false;
            this.autoMode = false;
            if (this.faultCount > 10) {
                this.bonusB2 += 20000 / (this.fatigueTicks + 2000);
            }
            if (!this.blocked) {
                this.faultCount++;
            }
            launchBall(false, false, 0, this.spinX);
            startMusic();
        }
    }

    private void drawTile(int tileSlot, int tileX, int tileY) {
        // The sheet is five 48-pixel tiles wide, so tile 7 is cut from (96, 48).
        int tileNumber = this.frameIndices[tileSlot];
        this.graphics2.drawRegion(this.ballSprite, tileX, tileY, (tileNumber % 5) * 48, (tileNumber / 5) * 48, 48, 48);
    }

    private void drawStatusPage() {
        drawTextAt("BACK TO TITLE", 20, 70, 200, 100);
        drawColoredText("Round Won   : " + this.roundsWon, 60, 99, Color.rgb(0, 0, 0));
        drawColoredText("Prize Money : " + formatPrice(this.bonusCount), 60, 115, Color.rgb(0, 0, 0));
        if (this.inMenu) {
            drawCenteredColoredText("NEW HIGH SCORE!", 131, Color.rgb(255, 0, 0));
        }
    }

    private void drawWrappedText(String str, int wrapX, int wrapY, int wrapWidth) {
        drawText(wrapText(str, wrapWidth), wrapX, wrapY);
    }

    /**
     * Returns the first match in a fixed order: racket (7), net zones 2 and 3, exact hitboxes,
     * enlarged edge areas, then the dirty3 areas. It returns -1 if nothing matches. The racket is
     * tested in raw coordinates and without buttonHeld; every other test adds offsetX and offsetY.
     */
    private int hitTest(int rawTouchX, int rawTouchY, int touchSlot) {
        int rightPad;
        int bigRight;
        boolean useEdgeArea;
        if (this.hasRacket && isInsideRect(this.racketRectX, this.racketRectX + this.racketWidth, this.racketRectY, this.racketRectY + this.racketHeight, rawTouchX, rawTouchY)) {
            return 7;
        }
        int offsetTouchX = rawTouchX + this.offsetX;
        int offsetTouchY = rawTouchY + this.offsetY;
        if (this.hasNet) {
            if (isInsideRect(this.aimX2, this.aimX2 + scaleByRatio(47), this.aimY2 - scaleByRatio(20), this.aimY2 - scaleByRatio(20) + scaleByRatio(134), offsetTouchX, offsetTouchY) && this.buttonHeld[2]) {
                return 2;
            }
            if (isInsideRect(this.aimX2 + scaleByRatio(47), this.aimX2 + scaleByRatio(96), this.aimY2 - scaleByRatio(20), this.aimY2 - scaleByRatio(20) + scaleByRatio(134), offsetTouchX, offsetTouchY) && this.buttonHeld[3]) {
                return 3;
            }
        }
        if (!this.touchLocked) {
            for (int boxSlot = 0; boxSlot < this.slotCount; boxSlot++) {
                int boxId = this.hitboxIds[boxSlot];
                // These are small scaled paddings on the exact hitboxes. The bottom gets +8, but
                // id 0 loses 2 instead; id 1's top rises by 2; landscape ids 21 to 30 get +2 at
                // the bottom. In landscape the right side gets +8 for id 11, or +24 past x 200 (+6
                // for ids 5 and 6 with hasExtraMenu).
                int bottomPad = boxId == 0 ? -2 : 8;
                int topPad = boxId == 1 ? -2 : 0;
                if (!this.isPortrait && 21 <= boxId && boxId <= 30) {
                    bottomPad = 2;
                }
                if (this.isPortrait) {
                    rightPad = 0;
                } else {
                    rightPad = boxId == 11 ? 8 : 0;
                    if (200 < offsetTouchX) {
                        rightPad = this.hasExtraMenu && (boxId == 5 || boxId == 6) ? 6 : 24;
                    }
                }
                if (isInsideRect(this.hitboxX[boxSlot], scaleByRatio(rightPad) + this.hitboxX[boxSlot] + this.hitboxWidth[boxSlot], this.hitboxTop[boxSlot] + scaleByRatio(topPad), this.hitboxTop[boxSlot] + this.hitboxHeight[boxSlot] + scaleByRatio(bottomPad), offsetTouchX, offsetTouchY) && this.buttonHeld[boxSlot]) {
                    return this.hitboxIds[boxSlot];
                }
            }
        }
        // Enlarged touch areas for buttons near the screen edges
        for (int edgeSlot = 0; edgeSlot < this.slotCount; edgeSlot++) {
            int edgeBoxId = this.hitboxIds[edgeSlot];
            switch (edgeBoxId) {
                case 4:
                    useEdgeArea = !this.isPortrait;
                    break;
                case 5:
                case 6:
                    useEdgeArea = !(this.isPortrait || this.hasExtraMenu || !canAdvance());
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    useEdgeArea = !(this.isPortrait || this.hitboxTop[edgeSlot] < cpuPowerFor(edgeBoxId) + 88);
                    break;
                case 11:
                case 12:
                    useEdgeArea = true;
                    break;
                default:
                    useEdgeArea = false;
                    break;
            }
            // touchSlot indexes checkedFlags, activeCells and buttonActions. The enlarged area counts
            // only when that slot is unchecked, or when it is active and already bound to this
            // same id.
            if (useEdgeArea && (!this.checkedFlags[touchSlot] || (this.activeCells[touchSlot] && edgeBoxId == this.buttonActions[touchSlot]))) {
                int bigLeft = this.hitboxX[edgeSlot];
                int boxRight = this.hitboxX[edgeSlot] + this.hitboxWidth[edgeSlot];
                int bigTop = this.hitboxTop[edgeSlot];
                int bigBottom = this.hitboxTop[edgeSlot] + this.hitboxHeight[edgeSlot];
                // In portrait the box grows by an unscaled 32 on every side. In landscape it grows
                // 16 up and 32 down (scaled); boxes left of x 200 then span from -32 to offsetX,
                // and the others from offsetX + 240 to screenRightX + 32.
                if (this.isPortrait) {
                    bigLeft -= 32;
                    bigRight = boxRight + 32;
                    bigTop -= 32;
                    bigBottom += 32;
                } else if (bigLeft < 200) {
                    bigLeft = -scaleByRatio(32);
                    bigRight = this.offsetX;
                    bigTop -= scaleByRatio(16);
                    bigBottom += scaleByRatio(32);
                } else {
                    bigTop -= scaleByRatio(16);
                    bigBottom += scaleByRatio(32);
                    bigLeft = this.offsetX + 240;
                    bigRight = this.screenRightX + scaleByRatio(32);
                }
                if (isInsideRect(bigLeft, bigRight, bigTop, bigBottom, offsetTouchX, offsetTouchY) && this.buttonHeld[edgeSlot]) {
                    // Once set, touchLocked makes later calls skip the exact-hitbox loop above.
                    this.touchLocked = true;
                    return this.hitboxIds[edgeSlot];
                }
            }
        }
        if (this.dirty3) {
            int scaleByRatio = scaleByRatio(32);
            int scaleByRatio2 = scaleByRatio(26);
            if (canAdvance()) {
                if (isInsideRect(this.aimX2, this.aimX2 + scaleByRatio, this.aimY2, this.aimY2 + scaleByRatio, offsetTouchX, offsetTouchY) && this.buttonHeld[2]) {
                    return 31;
                }
                if (isInsideRect(this.aimX2, this.aimX2 + scaleByRatio, (this.aimY2 + this.aimBias) - scaleByRatio + 4, this.aimY2 + this.aimBias + 4, offsetTouchX, offsetTouchY) && this.buttonHeld[2]) {
                    return 33;
                }
                if (isInsideRect((this.aimX2 + this.aimZ2) - scaleByRatio, this.aimX2 + this.aimZ2 + 8, this.aimY2, this.aimY2 + scaleByRatio, offsetTouchX, offsetTouchY) && this.buttonHeld[3]) {
                    return 32;
                }
                if (isInsideRect((this.aimX2 + this.aimZ2) - scaleByRatio, this.aimX2 + this.aimZ2 + 8, (this.aimY2 + this.aimBias) - scaleByRatio + 4, this.aimY2 + this.aimBias + 4, offsetTouchX, offsetTouchY) && this.buttonHeld[3]) {
                    return 34;
                }
            }
            if (!this.isPortrait && !TennisE.altButtonLayout) {
                if (isInsideRect(-8, this.hitboxX[2] + 20, this.hitboxTop[2] - 8, this.hitboxTop[2] + this.hitboxHeight[2] + 8, offsetTouchX, offsetTouchY) && this.buttonHeld[2]) {
                    return 2;
                }
                if (isInsideRect((this.hitboxX[3] + this.hitboxWidth[3]) - 20, this.touchRightEdge, this.hitboxTop[3] - 8, this.hitboxTop[3] + this.hitboxHeight[3] + 8, offsetTouchX, offsetTouchY) && this.buttonHeld[3]) {
                    return 3;
                }
            } else {
                if (isInsideRect(this.hitboxX[2] - 4, this.hitboxX[2] + 20, this.hitboxTop[2] - 8, this.hitboxTop[2] + this.hitboxHeight[2] + 8, offsetTouchX, offsetTouchY) && this.buttonHeld[2]) {
                    return 2;
                }
                if (isInsideRect((this.hitboxX[3] + this.hitboxWidth[3]) - 20, this.hitboxX[3] + this.hitboxWidth[3] + 4, this.hitboxTop[3] - 8, this.hitboxTop[3] + this.hitboxHeight[3] + 8, offsetTouchX, offsetTouchY) && this.buttonHeld[3]) {
                    return 3;
                }
            }
            if (isInsideRect(this.hitboxX[0] - 8, this.hitboxX[0] + this.hitboxWidth[0] + 8, this.hitboxTop[0], this.hitboxTop[0] + 20, offsetTouchX, offsetTouchY) && this.buttonHeld[0]) {
                return 0;
            }
            if (isInsideRect(this.hitboxX[1] - 8, this.hitboxX[1] + this.hitboxWidth[1] + 8, (this.hitboxTop[1] + this.hitboxHeight[1]) - 20, this.hitboxTop[1] + this.hitboxHeight[1], offsetTouchX, offsetTouchY) && this.buttonHeld[1]) {
                return 1;
            }
            if (isInsideRect(this.hitboxX[0] - 24, this.hitboxX[0] + this.hitboxWidth[0] + 24, this.isPortrait ? 240 : this.hitboxTop[0] - scaleByRatio(26), this.hitboxTop[0] + scaleByRatio2, offsetTouchX, offsetTouchY) && this.buttonHeld[0]) {
                return 0;
            }
            if (isInsideRect(this.hitboxX[1] - 24, this.hitboxX[1] + this.hitboxWidth[1] + 24, (this.hitboxTop[1] + this.hitboxHeight[1]) - scaleByRatio2, this.hitboxTop[1] + this.hitboxHeight[1] + 32, offsetTouchX, offsetTouchY) && this.buttonHeld[1]) {
                return 1;
            }
            if (isInsideRect(this.aimX2 + scaleByRatio(40), this.aimX2 + scaleByRatio(96), this.aimY2 - scaleByRatio(20), this.aimY2 - scaleByRatio(20) + scaleByRatio(134), offsetTouchX, offsetTouchY) && this.buttonHeld[3]) {
                return 3;
            }
        }
        return -1;
    }

    private void setMatchLabel(int i) {
        // labels4[i] needs at least four entries. fadeAlpha follows cursorIndex, not i.
        this.matchLabel = this.labels4[i][0] + " - " + this.labels4[i][3];
        this.fadeAlpha = this.colorIndices[this.cursorIndex];
        // Only in state 130, bit i of saveTimestamp adds " *". Java masks a long shift to six
        // bits, so i of 64 or more tests a lower bit.
        if (this.state == 130 && (this.saveTimestamp & (1L << i)) != 0L) {
            this.matchLabel += " *";
        }
    }

    private boolean isAvailable() {
        return true;
    }

    private int courtCenterX;
    private boolean autoPlay;
    private int rankTotal;
    private int buttonState;
    private int[] bestScores3 = new int[10];

    /**
     * Returns the 1-based rank written, or 0 when value ranks below all ten or the output can't be
     * opened.
     */
    private int insertScore(int value) {
        int rank = 0;
        DataOutputStream out;
        try {
            out = SaveStore.openOutput("0", 8);
        } catch (Exception e) {
            return 0;
        }
        try {
            boolean inserted = false;
            int src = 0;
            for (int i = 0; i < 10; i++) {
                // Ties rank above older equal scores; after insertion src lags i, so the old tenth
                // score drops off.
                if (value >= bestScores3[i] && !inserted) {
                    out.writeInt(value);
                    rank = i + 1;
                    inserted = true;
                } else {
                    out.writeInt(bestScores3[src]);
                    src++;
                }
            }

            out.close();
            // Skipped if a write or close throws; the rank is still returned.
            SaveStore.commit();
        } catch (Exception e) {
            // keep the rank found so far
        }

        return rank;
    }

    private void clearFlag(int index) {
        buttonHeld2[index] = false;
    }

    private int remapKey(int key) {
        if (controlMode == 1) {
            return adjustStroke(key);
        }

        switch (state) {
        case 0:
            if (key == 20) {
                key = 19;
            }
            break;
        case 110:
            if (key == 20 || key == 22) {
                key = 10;
            }
            break;
        default:
            break;
        }
        return key;
    }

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
    private int ballLift;
    private int shakeOffset;
    private boolean netTouched;
    private boolean ballIncoming;
    private boolean ballHasBounced;
    private boolean serving;
    private int levelIndex;
    private boolean redrawNeeded;
    private int fadeTimer;
    private int hitTimer;
    private int stepSpeed;
    private int ballState;
    private int skillLevel;
    private boolean faultCalled;
    private int flightFrames;
    private boolean practiceMode;
    private boolean pointOver;
    private boolean letCalled;
    private int forehandSkill;
    private int backhandSkill;
    private int controlSkill;
    private int powerSkill;
    private int serveStyle;
    private int volleySkill;
    private boolean[] returningHome = new boolean[2];
    private boolean[] tightPosition = new boolean[2];
    private boolean[] rushNet = new boolean[2];
    private boolean[] coverRight = new boolean[2];
    private boolean[] nearNet = new boolean[2];
    private boolean[] opponentAtNet = new boolean[2];
    private boolean[] facingRight = new boolean[2];
    private int[] turnDelay = new int[2];
    private int[] facing = new int[2];
    private int[] opponentXFine = new int[2];
    private int[] playerXFine = new int[2];
    private int[] playerYFine = new int[2];
    private int[] hitEffect = new int[2];
    private int[] recoverFrames = new int[2];
    private int[] pushRightFrames = new int[2];
    private int[] pushLeftFrames = new int[2];
    private int[] idleFrames = new int[2];
    private int[] moveHold = new int[2];
    private int[] hitSide = new int[2];
    private int[] opponentY = new int[2];
    private int[] playerY = new int[2];
    private int[] bounceMarks = new int[2];
    private int[] runFrames;
    private int[] swingFrames;
    private String[] messages;

    // Moves the player toward the ball and, once the ball is in reach, picks and plays a shot.
    private void updatePlayer(int player) {
        int bx = ballX;
        int by = ballY;
        // Positions are kept in fine units, 100 per pixel, so playerXFine 12345 is pixel 123. The
        // pixel copies are refreshed first so that every early return below still leaves them
        // current.
        int px = playerXFine[player] / 100;
        playerX[player] = px;
        playerY[player] = playerYFine[player] / 100;
        // Push frames take priority over everything else. While either counter runs, the player is
        // shoved sideways with facing pinned to an extreme, and no step, turn or hit check happens
        // that frame.
        if (pushRightFrames[player] > 0) {
            facing[player] = 0;
            pushRightFrames[player]--;
            playerXFine[player] += computeOpponentY(true, player);
            return;
        }
        if (pushLeftFrames[player] > 0) {
            facing[player] = 100;
            pushLeftFrames[player]--;
            playerXFine[player] -= computeOpponentY(false, player);
            return;
        }
        // Recovery frames freeze the player entirely, but they are not consumed while
        // returningHome is set.
        if (!returningHome[player]) {
            if (recoverFrames[player] > 0) {
                recoverFrames[player]--;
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
        int speed = Math.abs(this.ballVelocityY);
        int stepLeft;
        int stepRight;
        if (ballIncoming) {
            int target = this.targetX;
            if (Math.abs(target / 100 - px) < 10) {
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
            if (turnDelay[player] > 0) {
                turnDelay[player]--;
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
            if (turned != 0 && turnDelay[player] < 20) {
                turnDelay[player] += skillLevel + 2;
            }
            if (turnDelay[player] < 0) {
                turnDelay[player] = 0;
            }
            if (turnDelay[player] > 20) {
                turnDelay[player] = 20;
            }
        }
        // Facing is kept in 0 to 100. The extremes mean fully turned and any value in between
        // means mid-turn.
        if (facing[player] < 0) {
            facing[player] = 0;
        }
        if (facing[player] > 100) {
            facing[player] = 100;
        }
        int face = facing[player];
        // Mid-turn facing holds moveHold at 5, and it decays by one per frame once facing reaches
        // an extreme. Each unit adds 100 to shot risk later, so a hit during or just after a turn
        // costs up to 500.
        if (face > 0 && face < 100) {
            this.moveHold[player] = 5;
        } else if (this.moveHold[player] > 0) {
            this.moveHold[player]--;
        }
        if (stepLeft == 0 && stepRight == 0 || paused) {
            idleFrames[player]++;
        } else {
            bonuses[player] = 5;
            idleFrames[player] = 0;
            // Steps are in fine units. Stamina is charged 1 per 27 fine units moved.
            playerXFine[player] += stepRight - stepLeft;
            stamina = stamina - stepRight / 27 - stepLeft / 27;
        }
        int verticalStep = computeSpeedDelta(player);
        if (verticalStep != 0) {
            if (facing[player] == 50) {
                facing[player] = 51;
            }
            bonuses[player] = 5;
            playerYFine[player] += verticalStep;
            stamina -= 10;
            // Depth is capped at 8600 fine units, which is 86 pixels. That is the same 86 that
            // baselineGap is measured from.
            if (playerYFine[player] >= 8600) {
                playerYFine[player] = 8600;
            }
        }
        int newX = playerXFine[player] / 100;
        playerX[player] = newX;
        int newY = playerYFine[player] / 100;
        playerY[player] = newY;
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
            if (colorTable[characterIndex][0] != 0 && bounceCount >= 1) {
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
                if (Math.abs(dx) > maxReach) {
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
                if (Math.abs(dx) > sweetSpot) {
                    penalty = (Math.abs(dx) - sweetSpot) * 120;
                } else if (Math.abs(dx) < 10) {
                    penalty = (10 - Math.abs(dx)) * 40;
                } else {
                    penalty = 0;
                }
                if (newX < bx) {
                    this.hitSide[player] = 0;
                } else {
                    this.hitSide[player] = 100;
                }
                this.digitOrder[player] = 10;
                this.digitOrder[other] = 0;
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
                int aim = facing[player];
                // A swing is late when facing is at the extreme opposite to the hitting side,
                // which is below 20 normally and above 80 when sides are swapped.
                int lateSwing = aim < 20 && !sidesSwapped ? 1 : 0;
                if (aim > 80 && sidesSwapped) {
                    lateSwing = 1;
                }
                int sideSkill;
                if (newX < bx) {
                    this.hitSide[player] = 0;
                    sideSkill = back;
                } else {
                    this.hitSide[player] = 100;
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
                    int aimNow = facing[player];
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
                this.digitOrder[player] = 10;
                this.digitOrder[other] = 0;
                boolean isServe = this.serving;
                int skillSum = fore + back;
                // On a serve, speed over skillSum / 20 + 670 costs 3/10 per unit. In a rally,
                // speed over skillSum / 400 + 420 costs 3/2 per unit. For example, skillSum 4000
                // and rally speed 530 go 100 over the 430 limit and add 150.
                if (isServe) {
                    int limit = skillSum / 20 + 670;
                    if (player == 1) {
                        return;
                    }
                    if (speed > limit) {
                        penalty += (speed - limit) * 3 / 10;
                    }
                } else {
                    int limit = skillSum / 400 + 420;
                    if (speed > limit) {
                        penalty += (speed - limit) * 3 / 2;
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
                        || (this.ballHeight <= 2600 || this.backhandSkill >= 2000 || colorTable[characterIndex][0] != 0) && (aggression <= randomBelow2(100) || opponentAtNet[0]))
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
                // Court cover swaps with the hit position. A player covering right who hits from x
                // below 110 hands right cover to the partner, and one hitting from above 130 takes
                // it.
                if (newX < 110 && this.coverRight[player]) {
                    this.coverRight[player] = false;
                    this.coverRight[other] = true;
                } else if (newX > 130 && !this.coverRight[player]) {
                    this.coverRight[player] = true;
                    this.coverRight[other] = false;
                }
            }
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
                                if (colorTable[characterIndex][0] != 0) {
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
                                if (colorTable[characterIndex][0] != 0) {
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
                            risk += Math.abs(this.ballCurve) * 10;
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
                    stamina -= 20;
                    break;
                case 2:
                case 7:
                    risk += (999 - powerSkill) / 6;
                    if (risk >= 400) {
                        risk = 400;
                    }
                    stamina -= 70;
                    break;
                case 3:
                case 8:
                    risk += (2599 - controlSkill) / 20;
                    stamina -= 20;
                    break;
                case 4:
                    risk += (2599 - controlSkill) / 20;
                    stamina -= 45;
                    break;
                case 5:
                case 6:
                    risk += (1999 - this.volleySkill) / 6;
                    stamina -= 35;
                    break;
                default:
                    break;
            }
            hitTimer = 0;
            this.ballCurve = 0;
            setupShotPhysics(false, shot, 0, risk, player, speed);
            // the shot's depth speed, which the lanes below aim with
            ballVelocityY = ballVelocity;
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
                    if (Math.abs(120 - newX) < 90) {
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
            if (lane != 0) {
                if (lane == 1) {
                    // Horizontal velocity is vertical speed times the x distance over the y
                    // distance, so the ball reaches the target x as it reaches the landing y. For
                    // example, vy -300, bx 100 and newY 60 give 300 * 20 / 120 = 50. This uses the
                    // ballVelocityY set by setupShotPhysics, so that call must stay before this
                    // block. The centre lane always divides by 180, whatever landingY is.
                    this.ballVelocityX = -this.ballVelocityY * (120 - bx) / (180 - newY);
                } else if (lane == 2) {
                    velocityBase = -this.ballVelocityY;
                    aimX = 196 - offset / 2;
                    this.ballVelocityX = velocityBase * (aimX - bx) / (landingY - newY);
                }
            } else {
                velocityBase = -this.ballVelocityY;
                // The outer lanes aim 44 or 196 pixels in from the edge, moved toward the middle
                // by half the offset.
                aimX = offset / 2 + 44;
                this.ballVelocityX = velocityBase * (aimX - bx) / (landingY - newY);
            }
            spin: {
                if (!this.serving || serveStyle != 5) {
                    if (shot == 1 && oppToBase > 45 && randomBelow2(3000) < controlSkill) {
                        int skill;
                        if (this.hitSide[player] == 100) {
                            skill = this.forehandSkill;
                        } else {
                            skill = this.backhandSkill;
                        }
                        this.ballSpin += skill * 4 / 1000;
                        ballVelocityZ += skill * 20 / 1000;
                        this.ballLift += skill * 25 / 1000;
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
                                    ballVelocityZ += 145;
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
                                ballVelocityZ += 100;
                            }
                        }
                        this.ballLift += 50;
                    } else if (shot == 7) {
                        int vx = this.ballVelocityX;
                        this.ballVelocityX = (23 - baselineGap / 13) * vx / 20 + (vx > 0 ? -this.ballVelocityY : this.ballVelocityY) / 8;
                        ballVelocityZ += 96;
                        this.ballLift += 50;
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
                                    this.ballLift += 52;
                                    break spin;
                                }
                                this.ballVelocityX = vx * 21 / 20 + (vx > 0 ? -vyNow / 8 : vyNow / 8);
                                this.ballVelocityY = vyNow * 17 / 20;
                                break spin;
                            }
                        }
                        if (shot != 0 || this.ballHeight <= 1000) {
                            if (shot == 8) {
                                this.ballVelocityX = this.ballVelocityX * 30 / 20;
                            } else if (shot != 2) {
                                int vx = this.ballVelocityX;
                                if (Math.abs(vx) > 440) {
                                    if (38 < bx && bx < 202) {
                                        this.ballVelocityX = vx * (randomBelow2((999 - acc) / 200 + 5) + 15) / 20;
                                    }
                                } else if (bx < 34 || 206 < bx) {
                                    this.ballVelocityX = vx * 14 / 10;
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
                            this.ballLift += skill * 36 / 700;
                        }
                    }
                } else {
                    // Serve style 5 drifts sideways by up to 120 units, scaled by how far the
                    // hitting side's skill is below 1999.
                    this.ballVelocityX = this.hitSide[player] == 100 ? this.ballVelocityX - (1999 - this.forehandSkill) * 120 / 1999
                            : this.ballVelocityX + (1999 - this.backhandSkill) * 120 / 1999;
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
            this.bounceMarks[0] = 0;
            this.bounceMarks[1] = 0;
            this.flightFrames = 0;
            ballState = 3;
            ballIncoming = false;
            this.serving = soundOn = false;
            animStep++;
            netTouched = false;
            ballHasBounced = false;
            letCalled = false;
            // rallyCount advances only outside practice mode, and it feeds the random part of the
            // recovery time.
            if (!practiceMode) {
                rallyCount++;
            }
            startMusic();
            // the shot goes the sequel's way, as the player's does in updateGame: the ball is the
            // player's to take (autoPlay3 off), and the 102 countdown's runTurn calls it where it
            // lands and hands it to the ball (predictLanding)
            ballVelocity = ballVelocityY;
            playerShot = false;
            autoPlay3 = false;
            exitCode = 0;
            agility = 0;
            idleTimer = 3;
            shotType = 0;
        }
    }
   private int shotState;
   private boolean optionFlag4;
   private int aimWidth;
   private boolean hintShown;
   private boolean ballHit;
   private int courtSpan;
   private byte gameSettings;
   private boolean settingFlag;
   private int fatigue;
   private int speedBoost;
   private int difficulty;
   private boolean demoMode;
   private boolean serveCheck;
   private int lastInputTime;
   private boolean cursorHidden;
   private boolean doublesMode;
   private int tiredness;
   private boolean cpuSide;
   private int progressLevel;
   private int bonus;
   private boolean flashing;
   private int careerLevel;
   private int lifeLeft;
   private boolean isGameOver;
   private int profileMode;
   private int jumpForce;
   private int matchStat0;
   private int doubleFaults;
   private int matchStat1;
   private int courtScore0;
   private int matchStat2;
   private int courtScore1;
   private int ballDistance;
   private int matchStat3;
   private int courtScore2;
   private int rallyState;
   private int matchStat4;
   private int courtScore3;
   private byte musicVolume;
   private int matchStat5;
   private int courtScore4;
   private int matchStat6;
   private int courtScore5;
   private int matchStat7;
   private int courtScore6;
   private int matchStat8;
   private int courtScore7;
   private boolean showSettings;
   private long lastTime;
   private int matchStat9;
   private int ballVx;
   private int courtScore8;
   private int shotCellX;
   private int ballZone1Count;
   private int ballVy;
   private int courtScore9;
   private int shotCellY;
   private int ballZone2Count;
   private int ballVz;
   private int courtScore10;
   private int shotZone1Count;
   private int ballZone3Count;
   private int ballGravity;
   private int courtScore11;
   private int shotZone2Count;
   private int ballZone4Count;
   private int ballDragX;
   private int shotZone3Count;
   private String message;
   private int ballZone5Count;
   private int ballSink;
   private int progressFlags;
   private int shotZone4Count;
   private int ballZone6Count;
   private int ballBounceMark;
   private FrameBitmap backgroundSprite;
   private int shotZone5Count;
   private int prizeMoney;
   private int rallyStat0;
   private int ballBounceSpeed;
   private int shotZone6Count;
   private int shotX;
   private int rallyStat1;
   private String messageText;
   private int shotY;
   private int rallyStat2;
   private int ballDamping;
   private String opponentName;
   private int shotDoubleBounced;
   private int rallyStat3;
   private String profileLine3;
   private int rallyStat4;
   private int ballLastBounce;
   private String profileLine4;
   private int rallyStat5;
   private int opponentPrize;
   private int rallyStat6;
   private int bestRound;
   private int serveLevel;
   private int shotHeight;
   private int rallyStat7;
   private int stageLevel;
   private int shotVx;
   private boolean optionFlag1;
   private int maxStreak;
   private FrameBitmap leftSprite;
   private int shotVy;
   private boolean ballPlayerSide;
   private int backhandBonus;
   private int opponentIndex;
   private FrameBitmap courtSprite;
   private int shotVz;
   private boolean ballLeftCourt;
   private int volleyBonus;
   private boolean shotPlayerSide;
   private int shotGravity;
   private boolean optionFlag2;
   private boolean shotLeftCourt;
   private boolean ballWinnerFlag;
   private int baseSkill;
   private int menuCursor;
   private boolean breakPoint;
   private int shotDragX;
   private int hitStreak;
   private boolean ballHitterFlag;
   private int keyCode;
   private int movementSkill;
   private boolean shotWinnerFlag;
   private int shotSink;
   private int enduranceSkill;
   private boolean shotHitterFlag;
   private int serveBase;
   FrameBitmap logoImage;
   private int shotBounceMark;
   private int serveSkill;
   private int cursorColumn;
   FrameBitmap backgroundImage2;
   private int shotBounceSpeed;
   private boolean topTenReached;
   private int menuOptionCount;
   private int serveBonus;
   FrameBitmap ballSprite;
   private int shotSpin;
   private String inputText;
   private int shotDamping;
   private int shotBounces;
   private int shotLastBounce;
   private boolean newHighScore;
   private boolean shotDipped;
   private int ballDoubleBounced;
   private GameCanvas graphics2;
   private int accel;
   private int animationTimer;
   private TennisE activity;
   private int worldRanking;
   private int animationFrame;
   private int totalPoints;
   private int rankingPoints;
   private int bounceY;
   private int upperPanelSize;
   private int opponentStyle;
   private int lowerPanelSize;
   private boolean cpuOn;
   private int altRange;
   FrameBitmap opponentImage;
   private boolean optionFlag3;
   private int[] savedScores = bestScores3;
   private int[] courtScores;
   private int[] pointTable;
   private int[] rankTable;
   private int[] prizeTable;
   private int[] layoutCodes;
   private int[] layoutParams;

   /**
    * Copies part of a frame bitmap chosen by which half the point falls in. That is the top or
    * bottom at y 240 in portrait, and left or right at x 240 otherwise. Second-half sources are
    * shifted back by 240.
    */
   private void drawSprite(int x, int y, int w, int h) {
      if (this.isPortrait) {
         if (y >= 240) {
            // Nothing is drawn for a panel whose size is 0 or less.
            if (this.lowerPanelSize <= 0) {
               return;
            }
            graphics.drawRegion(this.backgroundSprite, x, y - this.offsetY, x, y - this.offsetY - 240, w, h);
         } else {
            if (this.upperPanelSize <= 0) {
               return;
            }
            graphics.drawRegion(this.backgroundSprite, x, y - this.offsetY, x, y, w, h);
         }
      } else {
         if (x >= 240) {
            graphics.drawRegion(this.courtSprite, x - this.offsetX, y, x - this.offsetX - 240, y, w, h);
         } else {
            graphics.drawRegion(this.leftSprite, x - this.offsetX, y, x, y, w, h);
         }

      }
   }

   private void drawScreen103() {
      this.drawDialog("BACK TO TITLE", 20, 60, 200, 120);
      this.drawColoredText("Round Won   : " + this.roundsWon, 60, 89, Color.rgb(0, 0, 0));
      this.drawColoredText("Prize Money : " + this.formatPrize(this.hintX), 60, 105, Color.rgb(0, 0, 0));
      if (this.newHighScore) {
         this.drawCenteredColoredText("NEW HIGH SCORE!", 121, Color.rgb(255, 0, 0));
      }

      // Ranking is 100 minus one per 100 ranking points, never below 1. For example, 5000 points
      // gives 50, and 12000 gives 1.
      int earned = 100 - this.rankingPoints / 100;
      if (1 > earned) {
         earned = 1;
      }

      // Blue when the new rank number is the same or lower than the old one, red when it rose.
      this.drawCenteredColoredText("World Ranking: " + this.worldRanking + " -> " + earned, 137, earned <= this.worldRanking ? Color.rgb(0, 0, 255) : Color.rgb(255, 0, 0));
      // Drawing also stores the new rank, so a second call shows it as both old and new.
      this.worldRanking = earned;
      if (earned <= 10) {
         this.topTenReached = true;
         // the third challenge's flag, as record "1" keeps it (allLoaded reads it)
         this.isFast = true;
      }

   }

   private void drawLabelBox(String text, int x, int y, int color, int width) {
      this.graphics2.setColor(color);
      this.drawWrappedText(text, x, y, width);
   }

   /**
    * Returns {x, y}. Only large-screen landscape layouts with index 7 to 10 and code 4 or 52 get a
    * y offset, of 6. Index -1 and all other cases give {0, 0}.
    */
   private int[] getOffsets(int index, int code, int param) {
      int[] result = new int[2];
      if (index == -1) {
         return result;
      } else {
         if (TennisE.largeScreen && !this.isPortrait) {
            switch(index) {
            case 7:
            case 8:
            case 9:
            case 10:
               if (code == 4 || code == 52) {
                  result[1] = 6;
               }
            }
         }

         return result;
      }
   }

   /**
    * Maps won/cnt to one of 50 buckets in steps of 1/20, or the default for anything outside
    * 0..48. maxLimit 0 returns the second column, any other value the first. cnt must not be 0,
    * since integer division by zero throws ArithmeticException. For example, won 3 and cnt 4 give
    * bucket 15, returning 79 or 60.
    */
   private int getGaugeValue(int won, int cnt, int maxLimit) {
      int score = 78;
      int same = 92;
      switch(won * 20 / cnt) {
      case 0:
         score = 100;
         same = 0;
         break;
      case 1:
         score = 99;
         same = 4;
         break;
      case 2:
         score = 99;
         same = 9;
         break;
      case 3:
         score = 98;
         same = 14;
         break;
      case 4:
         score = 98;
         same = 19;
         break;
      case 5:
         score = 97;
         same = 24;
         break;
      case 6:
         score = 95;
         same = 28;
         break;
      case 7:
         score = 94;
         same = 33;
         break;
      case 8:
         score = 92;
         same = 37;
         break;
      case 9:
         score = 91;
         same = 41;
         break;
      case 10:
         score = 89;
         same = 44;
         break;
      case 11:
         score = 87;
         same = 48;
         break;
      case 12:
         score = 85;
         same = 51;
         break;
      case 13:
         score = 83;
         same = 54;
         break;
      case 14:
         score = 81;
         same = 57;
         break;
      case 15:
         score = 79;
         same = 60;
         break;
      case 16:
         score = 78;
         same = 62;
         break;
      case 17:
         score = 76;
         same = 64;
         break;
      case 18:
         score = 74;
         same = 66;
         break;
      case 19:
         score = 72;
         same = 68;
         break;
      case 20:
         score = 70;
         same = 70;
         break;
      case 21:
         score = 68;
         same = 72;
         break;
      case 22:
         score = 67;
         same = 73;
         break;
      case 23:
         score = 65;
         same = 75;
         break;
      case 24:
         score = 64;
         same = 76;
         break;
      case 25:
         score = 62;
         same = 78;
         break;
      case 26:
         score = 60;
         same = 79;
         break;
      case 27:
         score = 59;
         same = 80;
         break;
      case 28:
         score = 58;
         same = 81;
         break;
      case 29:
         score = 56;
         same = 82;
         break;
      case 30:
         score = 55;
         same = 83;
         break;
      case 31:
         score = 54;
         same = 84;
         break;
      case 32:
         score = 52;
         same = 84;
         break;
      case 33:
         score = 51;
         same = 85;
         break;
      case 34:
         score = 50;
         same = 86;
         break;
      case 35:
         score = 49;
         same = 86;
         break;
      case 36:
         score = 48;
         same = 87;
         break;
      case 37:
         score = 47;
         same = 87;
         break;
      case 38:
         score = 46;
         same = 88;
         break;
      case 39:
         score = 45;
         same = 88;
         break;
      case 40:
         score = 44;
         same = 89;
         break;
      case 41:
         score = 43;
         same = 89;
         break;
      case 42:
      case 43:
         score = 42;
         same = 90;
         break;
      case 44:
         score = 41;
         same = 91;
         break;
      case 45:
         score = 40;
         same = 91;
         break;
      case 46:
         score = 39;
         same = 91;
         break;
      // Buckets 47, 48 and default leave the second column at its initial 92.
      case 47:
         score = 39;
         break;
      case 48:
         score = 38;
         break;
      // Negative ratios and ratios over 48/20 also land here.
      default:
         score = 37;
      }

      return maxLimit == 0 ? same : score;
   }

   private void setServeLevel(int level) {
      this.serveLevel = level;
   }

   // Writes the high score table with the new value inserted and returns its rank (0 if not ranked)
   private int rankOfScore(int value) {
      int rank = 0;
      try {
         DataOutputStream out = SaveStore.openOutput("1", 8);
         boolean inserted = false;

         for(int i = 0; i < 10; ++i) {
            if (value >= this.highScores[i] && !inserted) {
               out.writeInt(value);
               rank = i + 1;
               inserted = true;
            } else {
               // Once inserted, the index is read one behind so each old entry moves down a slot.
               out.writeInt(this.highScores[i - (inserted ? 1 : 0)]);
            }
         }

         out.close();
         SaveStore.commit();
      } catch (Exception e) {
      }
      return rank;
   }

   /**
    * Replaces every non-overlapping occurrence, left to right, and text already inserted is not
    * searched again. oldString must not be empty: indexOf would return 0 on every call and the
    * recursion would never end.
    */
   private String replaceText(String string, String oldString, String replString) {
      int indexOf = string.indexOf(oldString);
      if (indexOf == -1) {
         return string;
      } else {
         StringBuffer str = new StringBuffer();
         str.append(string.substring(0, indexOf) + replString);
         if (indexOf + oldString.length() < string.length()) {
            str.append(this.replaceText(string.substring(indexOf + oldString.length(), string.length()), oldString, replString));
         }

         return str.toString();
      }
   }

   private int adjustStroke(int charCode) {
      // In state 102, codes 20 and 22 are both treated as 14.
      return this.state == 102 && (charCode == 20 || charCode == 22) ? 14 : charCode;
   }

   /**
    * Positions are in hundredths of a court unit, and dividing by 100 gives the cell. Height falls
    * by vz each frame, so a negative vz moves the ball up.
    */
   private void updateBall() {
      int vz = this.ballVz;
      int sink = this.ballSink;
      int fall = vz + sink;
      int oldHeight = this.ballHeight;
      this.ballX += this.ballVx;
      this.ballY -= this.ballVy;
      this.ballHeight -= vz;
      this.ballVx -= this.ballDragX;
      // Gravity is divided by bounces+1, so after the first bounce it adds half as much per frame,
      // after the second a third.
      this.ballVz = vz + this.ballGravity / (this.ballBounces + 1);
      int row = this.ballY / 100;
      // Sink applies only in the part of the court facing the ball's side: rows under 150 for the
      // player side, over 90 otherwise.
      if (this.ballPlayerSide && row < 150 || !this.ballPlayerSide && row > 90) {
         this.ballHeight -= sink;
      }

      int height = this.ballHeight;
      // Before the first bounce, contact counts from height 300, not only at 0.
      if (height <= 0 || this.ballBounces == 0 && height <= 300) {
         this.ballLastBounce = this.ballBounceMark;
         int bounces = this.ballBounces + 1;
         this.ballBounces = bounces;
         // The second bounce ends the point once. ballDoubleBounced keeps later bounces from
         // repeating this, and rallyState 8 is not overwritten.
         if (bounces >= 2 && this.ballDoubleBounced == 0) {
            if (this.rallyState != 8) {
               this.rallyState = 6;
            }

            this.ballDoubleBounced = 1;
            this.ballWinnerFlag = this.ballHitterFlag;
         }

         this.ballVz = -this.ballBounceSpeed;
         this.ballDragX /= 2;
         this.ballSink = 0;
         // fall is the total drop this frame and over is how far below ground the ball went, so
         // over/fall of the frame's motion is undone. For example, oldHeight 200 and fall 300 give
         // over 100, and one third of vx and vy is taken back.
         if (height < 0) {
            // step back to the point where the ball met the ground
            int over = fall - oldHeight;
            this.ballX -= this.ballVx * over / fall;
            this.ballY += over * this.ballVy / fall;
         }

         this.ballHeight = 0;
         // Each bounce keeps 4/5 of speed, then removes damping percent, then adds spin to x. For
         // example, vx 1000, damping 20 and spin 50 give 800, then 640, then 690.
         this.ballVx = this.ballVx * 4 / 5 * (100 - this.ballDamping) / 100 + this.ballSpin;
         // Spin of either sign also shortens y travel by |spin|/1500. Spin 150 keeps 90 percent.
         this.ballVy = this.ballVy * 4 / 5 * (100 - this.ballDamping) / 100 * (1500 - Math.abs(this.ballSpin)) / 1500;
         if (bounces == 1) {
            this.onBallBounce();
            if (this.ballPlayerSide) {
               // count where the ball first lands
               int column = this.ballX / 100;
               if (this.ballLeftCourt) {
                  if (column < 55) {
                     ++this.ballZone1Count;
                  } else if (column > 105) {
                     ++this.ballZone3Count;
                  } else {
                     ++this.ballZone2Count;
                  }
               } else if (column > 185) {
                  ++this.ballZone6Count;
               } else if (column < 135) {
                  ++this.ballZone4Count;
               } else {
                  ++this.ballZone5Count;
               }
            }
         }
      }

      this.ballToCourt();
   }

   private void drawQuitDialog() {
      if (this.showSettings) {
         // Each menu row takes 26, plus 44 for padding, and the box is centred in 240. For
         // example, 3 rows give height 122 at y 59.
         int h = this.menuCount * 26 + 44;
         int y = (240 - h) / 2;
         graphics.beginFrame();
         this.drawGradientBar(10, y, 220, h);
         this.resetGame();
         y += 14;

         for(int i = 0; i < this.menuCount; ++i) {
            this.drawMenuButton(i, y);
            y += 26;
         }

         y += 8;
         this.drawCenteredText("\u203b\uff7d\uff98\uff70\uff8c\uff9f/\uff85\uff8b\uff9e\uff8a\uff9e\uff70\u306f\u518d\u8d77\u52d5\u5f8c\u6709\u52b9", y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
      } else {
         graphics.beginFrame();
         this.drawGradientBar(10, 80, 220, 80);
         this.drawCenteredText("Do you really want to quit?", 90, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
         this.resetGame();
         this.drawButton(40, 120, 70, 26, 0);
         this.drawButton(130, 120, 70, 26, 1);
      }

      graphics.endFrame();
   }

   private void drawOpponentProfile() {
      this.animationTimer = 0;
      this.animationFrame = 0;
      // The list's cursor (182, 250) is the opponent shown; the arrows show while more than the
      // first opponent has been reached, and in Elimination only before the first round is won.
      this.stageLevel = this.listCursor;
      this.maxStreak = this.opponentStars;
      this.profileMode = this.roundsWon;
      // Stages beyond 10 all show profile 10.
      int courtLevel = this.stageLevel;
      if (courtLevel >= 10) {
         courtLevel = 10;
      }

      this.loadMessage(courtLevel);
      this.opponentIndex = courtLevel;
      this.loadStage(courtLevel);
      this.opponentSkills();
      // The prize is what a win over this opponent adds to the prize money (endTourMatch's
      // bonusRate), before the match's score raises it.
      this.opponentPrize = this.messageValue;
      this.profileLine4 = this.opponentGreeting;
      this.profileLine3 = this.opponentTaunt;
      if (this.state == 250) {
         this.drawDialog("OPPONENT PROFILE", 5, 5, 230, 230);
         if (this.maxStreak >= 1) {
            this.resetGame();
            this.drawArrow(25, 40, Color.rgb(255, 0, 0), 0, 10);
            this.drawArrow(215, 40, Color.rgb(255, 0, 0), 1, -10);
         }
      } else {
         this.drawDialog("OPPONENT PROFILE", 5, 5, 230, 230);
         // Outside state 250, arrows also need profileMode 0.
         if (this.profileMode == 0 && this.maxStreak >= 1) {
            this.resetGame();
            this.drawArrow(25, 40, Color.rgb(255, 0, 0), 0, 10);
            this.drawArrow(215, 40, Color.rgb(255, 0, 0), 1, -10);
         }
      }

      this.drawCenteredColoredText(this.messageText, 34, Color.rgb(0, 0, 0));
      this.drawCenteredColoredText("Prize " + this.formatPrice(this.opponentPrize), 48, Color.rgb(0, 0, 0));
      this.drawCenteredColoredText(this.opponentName, 68, Color.rgb(0, 0, 255));
      // One newline in the text draws it higher, at 94 instead of 103, so two lines stay centred
      // beside the image.
      int am = this.countChar(this.profileLine4, '\n');
      this.drawTileAt(this.opponentIndex, 20, 85);
      this.graphics2.drawImage(this.opponentImage, 76, 87);
      this.drawColoredText(this.profileLine4, 104, am == 1 ? 94 : 103, Color.rgb(0, 0, 0));
      // Each rating is a weighted skill sum over a fixed maximum. Forehand, for example, is
      // forehandSkill*3 + baseSkill out of 7000.
      String forehand = this.formatRatio(this.forehandSkill * 3 + this.baseSkill, 7000);
      String backhand = this.formatRatio(this.backhandSkill * 3 + this.backhandBonus + this.baseSkill, 9000);
      String volley = this.formatRatio(this.volleyBonus + this.volleySkill * 3 + this.baseSkill, 6500);
      String movement = this.formatRatio(this.movementSkill, 1500);
      String endurance = this.formatRatio(this.enduranceSkill, 2000);
      String serving = this.formatRatio(this.serveBase + this.serveSkill * 2 + this.serveBonus, 5600);
      this.graphics2.setColor(Color.rgb(0, 0, 0));
      this.drawText("Forehand", 20, 143);
      this.drawText(forehand, 106, 143);
      this.drawText("Backhand", 20, 156);
      this.drawText(backhand, 106, 156);
      this.drawText("Volley", 20, 169);
      this.drawText(volley, 106, 169);
      this.drawText("Movement", 130, 143);
      this.drawText(movement, 216, 143);
      this.drawText("Endurance", 130, 156);
      this.drawText(endurance, 216, 156);
      this.drawText("Serving", 130, 169);
      this.drawText(serving, 216, 169);
      this.drawCenteredLabel(this.profileLine3, 186, Color.rgb(0, 0, 0), 210);
   }

   /**
    * The eleven values loadStage sets for an opponent, under the names the profile's ratings, the
    * CPU's strokes and ratingScore read. Which is which follows the profile: the strongest
    * opponents come to about 100% of each rating's maximum (forehand 3 x 1999 + 999 of 7000,
    * backhand with the slice of opponent 3, volley 1299 + 3 x 1399 + 999 of 6500, endurance 1999
    * of 2000), opponent 0 has the "decent forehand" and opponent 6 the "superfast serve".
    */
   private void opponentSkills() {
      this.forehandSkill = this.skillFlat = this.enemyServePower;
      this.backhandSkill = this.skillTopspin = this.enemyStrokePower;
      this.backhandBonus = this.skillSlice = this.enemyVolley;
      this.serveBase = this.skillKick = this.enemySpeed;
      this.movementSkill = this.skillReturn = this.enemyReaction;
      this.baseSkill = this.skillApproach = this.enemyControl;
      this.volleySkill = this.skillVolley = this.enemyStamina;
      this.enduranceSkill = this.skillSmash = this.enemyFootwork;
      this.serveBonus = this.skillTwist = this.enemySlice;
      this.volleyBonus = this.skillLob = this.enemyLob;
      this.serveSkill = this.skillDrop = this.enemyDrop;
   }

   private void drawRightAlignedText(String text, int x, int y) {
      int w = this.measureLines(text);
      this.drawText(text, x - w, y);
   }

   private int cpuPowerFor(int index) {
      // The button's registered slot and the unscaled position drawNamedSprite gave getOffsets.
      int slot = this.indexOfPlayerId(index);
      return this.getOffsets(index, this.slotX[slot], this.slotY[slot])[1];
   }

   private String formatPrize(int value) {
      return this.formatPriceAligned(value, true);
   }

   private int getAdjustedValue(int keyCode) {
      // In state -4, keys 7 and 20 map to 1 and 6 before the usual remapping.
      if (this.state == -4) {
         if (keyCode == 7) {
            return 1;
         }

         if (keyCode == 20) {
            return 6;
         }
      }

      return this.remapKey(keyCode);
   }

   /**
    * The write order is the save format, and a reader must read the same fields in the same order.
    * That includes the leading byte 23 and the constant false after musicVolume. Errors are
    * ignored, so a failed save is silent.
    */
   private void saveGame() {
      // The career as the screens and the match hold it goes into the slots written below: the
      // save flag, the ten skills, XP, world ranking, serves, rounds won, opponent level,
      // prize money, whether the save was made in a match, the last score sent and the ranking id.
      this.settingFlag = this.hasSavedGame;
      this.courtScore0 = this.statValue0;
      this.courtScore1 = this.statValue1;
      this.courtScore2 = this.statValue2;
      this.courtScore3 = this.statValue3;
      this.courtScore4 = this.statValue4;
      this.courtScore5 = this.statValue5;
      this.courtScore6 = this.statValue6;
      this.courtScore7 = this.statValue7;
      this.courtScore8 = this.statValue8;
      this.courtScore9 = this.statValue9;
      this.careerLevel = this.stepBalance;
      this.bestRound = this.aiPower;
      this.matchStat0 = this.unlockedCourts;
      this.rallyStat0 = this.roundsWon;
      this.rallyStat1 = this.opponentLevel;
      this.rallyStat3 = this.bonusCount;
      this.doublesMode = this.savedAtTournamentMenu;
      this.maxStreak = this.opponentStars;
      // The match's opponent and whether it is an Exhibition, for CONTINUE after an in-match save.
      this.opponentIndex = this.ballLevel;
      this.optionFlag1 = this.flashing;
      this.totalPoints = this.ballX10;
      this.progressFlags = this.rankUserId;
      try {
         int i = 0;
         DataOutputStream out = SaveStore.openOutput("0", 0);
         out.writeByte(23);
         out.writeBoolean(this.settingFlag);
         out.writeByte(this.musicVolume);
         out.writeBoolean(false);
         out.writeInt(this.totalPoints);

         for(; i < 10; ++i) {
            out.writeInt(this.savedScores[i]);
         }

         out.writeInt(this.courtScore0);
         out.writeInt(this.courtScore1);
         out.writeInt(this.courtScore2);
         out.writeInt(this.courtScore3);
         out.writeInt(this.courtScore4);
         out.writeInt(this.courtScore5);
         out.writeInt(this.courtScore6);
         out.writeInt(this.courtScore7);
         out.writeInt(this.courtScore8);
         out.writeInt(this.courtScore9);
         out.writeInt(this.courtScore10);
         out.writeInt(this.courtScore11);
         out.writeInt(this.careerLevel);
         out.writeInt(this.profileMode);
         out.writeInt(this.bestRound);
         out.writeInt(this.matchStat0);
         out.writeInt(this.matchStat1);
         out.writeInt(this.matchStat2);
         out.writeInt(this.matchStat3);
         out.writeInt(this.matchStat4);
         out.writeInt(this.matchStat5);
         out.writeInt(this.matchStat6);
         out.writeInt(this.matchStat7);
         out.writeInt(this.doubleFaults);
         out.writeInt(this.opponentIndex);
         out.writeInt(this.stageLevel);
         out.writeInt(this.maxStreak);
         out.writeInt(this.ballZone1Count);
         out.writeInt(this.ballZone2Count);
         out.writeInt(this.ballZone3Count);
         out.writeInt(this.ballZone4Count);
         out.writeInt(this.ballZone5Count);
         out.writeInt(this.ballZone6Count);
         out.writeInt(this.rallyStat0);
         out.writeInt(this.rallyStat1);
         out.writeInt(this.rallyStat2);
         out.writeInt(this.rallyStat3);
         out.writeInt(this.rallyStat4);
         out.writeInt(this.rallyStat5);
         out.writeInt(this.rallyStat6);
         out.writeInt(this.rallyStat7);
         out.writeBoolean(this.doublesMode);
         out.writeBoolean(this.optionFlag1);
         out.writeBoolean(this.ballPlayerSide);
         out.writeBoolean(this.ballLeftCourt);
         out.writeBoolean(this.optionFlag2);
         out.writeBoolean(this.optionFlag3);
         out.writeBoolean(this.optionFlag4);
         out.writeInt(this.matchStat8);
         out.writeInt(this.matchStat9);
         out.writeInt(this.progressLevel);
         out.writeInt(this.progressFlags);
         out.close();
         SaveStore.commit();
      } catch (Exception e) {
      }

   }

   private void exitGame() {
      // The state is set before finishGame so anything checking it during shutdown already sees
      // the exit state.
      this.state = -4;
      this.activity.finishGame();
      this.gameThread = null;
   }

   private int convertKey(int keyCode) {
      // Only controlMode 1 remaps keys; any other mode passes them through.
      if (this.controlMode != 1) {
         return keyCode;
      } else {
         return this.adjustStroke(keyCode);
      }
   }

   /**
    * Advances the shot one frame with the same bounce rules as updateBall. It adds a one-time dip
    * when shotY first drops under 1000: the y velocity is reversed and cut to a sixth, the x
    * velocity is cut to a sixth, and drag is cleared.
    */
   private void serveLevel() {
      int vz = this.shotVz;
      int sink = this.shotSink;
      int fall = vz + sink;
      int oldHeight = this.shotHeight;
      this.shotX += this.shotVx;
      this.shotY -= this.shotVy;
      this.shotHeight -= vz;
      this.shotVx -= this.shotDragX;
      this.shotVz = vz + this.shotGravity / (this.shotBounces + 1);
      // This uses the cell stored on the previous call, not the position just moved to, so the
      // sink band lags by one frame.
      int row = this.shotCellY;
      if (this.shotPlayerSide && row < 150 || !this.shotPlayerSide && row > 90) {
         this.shotHeight -= sink;
      }

      // shotDipped makes this run once per shot; without it the y velocity would flip back every
      // frame while shotY stays under 1000.
      if (!this.shotDipped && this.shotY < 1000) {
         this.shotVy = this.shotVy * -1 / 6;  // y速度反転 + 減衰
         this.shotVx = this.shotVx / 6;
         this.shotDragX = 0;
         this.shotDipped = true;
      }

      int height = this.shotHeight;
      if (height <= 0 || this.shotBounces == 0 && height <= 300) {
         this.shotLastBounce = this.shotBounceMark;
         int bounces = this.shotBounces + 1;
         this.shotBounces = bounces;
         if (bounces >= 2 && this.shotDoubleBounced == 0) {
            if (this.shotState != 9) {
               this.shotState = 7;
            }

            this.shotDoubleBounced = 1;
            this.shotWinnerFlag = this.shotHitterFlag;
         }

         this.shotVz = -this.shotBounceSpeed;
         this.shotDragX /= 2;
         this.shotSink = 0;
         // Besides stepping back by the overshoot fraction, this pulls back one more tenth of the
         // velocity. For example, vx 500 moves x back a further 50.
         if (height < 0) {
            // step back to the point where the shot met the ground
            int vx = this.shotVx;
            int vy = this.shotVy;
            int over = fall - oldHeight;
            int x = this.shotX - vx * over / fall;
            int y = this.shotY + over * vy / fall;
            this.shotX = x - vx / 10;
            this.shotY = y + vy / 10;
         }

         this.shotHeight = 0;
         this.shotVx = this.shotVx * 4 / 5 * (100 - this.shotDamping) / 100 + this.shotSpin;
         this.shotVy = this.shotVy * 4 / 5 * (100 - this.shotDamping) / 100 * (1500 - Math.abs(this.shotSpin)) / 1500;
         if (bounces == 1) {
            this.shotCellX = this.shotX / 100;
            this.shotCellY = this.shotY / 100;
            this.onBallBounce();
            if (this.shotPlayerSide) {
               // count where the shot first lands
               int column = this.shotCellX;
               if (this.shotLeftCourt) {
                  if (column < 55) {
                     ++this.shotZone1Count;
                  } else if (column > 105) {
                     ++this.shotZone3Count;
                  } else {
                     ++this.shotZone2Count;
                  }
               } else if (column > 185) {
                  ++this.shotZone6Count;
               } else if (column < 135) {
                  ++this.shotZone4Count;
               } else {
                  ++this.shotZone5Count;
               }
            } else {
               // For styles 1 and 7 one nonzero draw sets chasing; other styles need two nonzero
               // draws in a row.
               int style = this.opponentStyle;
               if ((style == 1 || style == 7 || this.randomBelow(2) != 0) && this.randomBelow(2) != 0) {
                  this.ballChasing[1] = true;
               }
               // Keeps shot gravity at 40 or more after it lands on the opponent's side.
               this.shotGravity = this.shotGravity <= 40 ? 40 : this.shotGravity;
            }
         }
      }

      // Cells are refreshed every frame so the next call and afterShotMove see the current
      // position in whole units.
      this.shotCellX = this.shotX / 100;
      this.shotCellY = this.shotY / 100;
      this.afterBallMove();
   }

    public static GameCanvas screenGraphics;
    FrameBitmap bufferImage;
    private int hitPower;
    private int pendingPointsA;
    private boolean cpuOpponent;
    private int matchPoint;
    private boolean isServing;
    private boolean autoPlay2;
    private int gamesLeft;
    private int firstServeWon;
    private boolean aiTrailing;
    private int aiPower;
    private int hoverIndex;
    private int elapsedTicks;
    private int gamesWon;
    private int ballFrame;
    private boolean gameOver2;
    private int shotAngle;
    private boolean bonusPending;
    private int gameThreshold;
    private int anchorY;
    private int helpPage;
    private int aces;
    private boolean mirrored;
    private int elapsedTime;
    private int ballPixelY;
    private int ballTargetX;
    private boolean hasSave;
    private boolean dirtyFlag;
    private boolean hasReward;
    private int advantage;
    private int blockedMaskB;
    private boolean isOver;
    private int experience;
    private int blockedMaskC;
    private int lobsCount;
    private boolean hasSpin;
    private String label2;
    private int ballDirection;
    private boolean hasRotated;
    private int bestDistance;
    private int roundCounter;
    private boolean gameOverFlag;
    private long lastFrameTime;
    private int rallyLength;
    private int bannerHeight;
    private int ballPosition;
    private int lossCount;
    private int cellCount;
    private int courtSide;
    private String labelText;
    private int dataSlot;
    private String detailText;
    private boolean isNetPlay;
    private boolean isMatchOver;
    private int angle;
    private int aceCount2;
    private int altBound;
    private int hintX;
    private int activePlayer;
    private int frameCounter2;
    private int bounceY0;
    private int firstServeMissed;
    private int leftStat;
    private int energyMax;
    private int courtX;
    private boolean isTrainingMode;
    private int bgIndex;
    private int ballZ2;
    FrameBitmap bgImage;
    private int hitCount3;
    private int timeLeft;
    private boolean dialogOpen2;
    private boolean facingLeft;
    private boolean finished2;
    private boolean unlockedFlag;
    private boolean hasError;
    private boolean gameOver3;
    private int spriteX;
    private String menuTextTop;
    private int accum;
    private int ballSpeed7;
    private int angle2;
    private boolean ballInPlay2;
    private int spriteY;
    private String footerText2;
    FrameBitmap ballImage2;
    private boolean continueAllowed;
    private int spriteWidth;
    private FrameBitmap backgroundImage;
    private boolean isImageLoaded;
    private int cpuTarget;
    private int spriteHeight;
    private volatile boolean stopRequested;
    private boolean soundOn;
    private boolean canAdvance;
    private int nextState2;
    private boolean isFast;
    private int ballSeed;
    private boolean ballLive;
    private boolean hintShown2;
    private int aiHitTarget;
    private boolean bonusEligible;
    private int fadeLevel;
    FrameBitmap courtImage;
    private int aiReach;
    FrameBitmap titleSprite;
    private boolean dirty5;
    private int aiDelay3;
    private FrameBitmap backBuffer;
    public int optionFlags;
    private boolean hasSetup;
    private int chainLength;
    private int ballVelX;
    private TennisE tennisGame;
    public int displayFlags;
    private boolean hasHint;
    private int ballTimer2;
    private boolean isHeavyRain;
    private int tallyCount;
    FrameBitmap bitmapCache;
    private int ballSpeedBase;
    private int hitCountTotal;
    private int extraCount;
    private int boardOffset;
    private int gameTimer;
    private int backgroundWidth;
    private boolean optionFlag;
    private int ballTargetIndex;
    private int[] extraSaveData = new int[1];
    private int[] titlesWon = new int[2];
    private int[] runnerUps = new int[2];
    private boolean[] cellFlags;
    private boolean[] approachFlags = new boolean[2];
    private int[] playerSides;
    private int[] playerSpriteX = new int[2];
    private int[] playerSpriteY = new int[2];
    private int[] playerSpriteW = new int[2];
    private int[] playerSpriteH = new int[2];
    private int[] extraValues;
    private int[] pointsLostTotal = new int[2];
    private boolean[] unlockedFlags;
    // Record "1" keeps the 15-key table of the key editor (state 100) in these 15 ints.
    private int[] bestScoresCopy = levelTable;
    private int[][] courtGridCopy = new int[9][2];
    private boolean[] activeCellsCopy;
    private int[] buttonArgs = new int[4];

    // Shows the modal dialog over a snapshot of the back buffer and waits for the player's answer.
    private boolean runConfirmDialog() {
        if (TennisE.overlayEnabled) {
            tennisGame.setOverlayVisible(true);
        }
        paused2 = true;
        gameOver3 = true;
        stopRequested = false;
        updateButtons();
        // Keeps the current status texts so they can be put back when the dialog closes.
        menuTextTop = new String(headBuf);
        footerText2 = new String(codeBuffer);
        if (gameOverFlag) {
            setSoftKeyLabel(1, "OK");
        } else {
            setSoftKeyLabel(1, "");
        }
        setSoftKeyLabel(2, "");
        applyPendingActions();
        // Copies the back buffer before the dialog is drawn, so the screen under it can be
        // restored afterwards; at the buffer's size (the surface's, turned to the game's
        // orientation, which the view's size need not be).
        FrameBitmap snapshot = backgroundImage = FrameBitmap.create(backBuffer.getWidth(), backBuffer.getHeight());
        new GameCanvas(snapshot).drawImage(backBuffer, 0, 0);
        applyPendingActions();
        drawQuitDialog();
        // Waits until every input is released, so the press that opened the dialog is not read as
        // the answer.
        while (getInputFlags() != 0) {
            sleepQuietly(15L);
        }
        if (gameOverFlag) {
            // In this mode the dialog closes on input 0x40, on a stop request, or when isOver is
            // set. While it stays open, input 0x80000 flips bit 0 of displayFlags and refreshes
            // the third label.
            while (!stopRequested && !isOver && (getInputFlags() & 0x40) == 0) {
                pollSettingRow();
                if ((getInputFlags() & 0x80000) != 0) {
                    displayFlags ^= 1;
                    // the row's label (screenSetting) and the config record (configMode) hold it too
                    screenSetting = configMode = displayFlags;
                    labelText2[2] = getTerminalSetting();
                    drawQuitDialog();
                    while (getInputFlags() != 0) {
                        sleepQuietly(15L);
                    }
                }
            }
            // Waits for 0x40 to be released so it does not carry into the next screen.
            while ((getInputFlags() & 0x40) != 0) {
                sleepQuietly(15L);
            }
        } else {
            // Otherwise 0x10 or 0x20 toggles the selection held in gameOver3, which starts true,
            // and input 2 confirms it.
            while ((getInputFlags() & 2) == 0) {
                if ((getInputFlags() & 0x10) == 0 && (getInputFlags() & 0x20) == 0) {
                    sleepQuietly(15L);
                    continue;
                }
                gameOver3 ^= true;
                drawQuitDialog();
                while (getInputFlags() != 0) {
                    sleepQuietly(15L);
                }
            }
        }
        resetBallState();
        clearFlags();
        nextState2 = 3;
        // The saved screen and texts are restored only when no stop was requested.
        if (!stopRequested) {
            new GameCanvas(backBuffer).drawImage(backgroundImage, 0, 0);
            setSoftKeyLabel(1, menuTextTop);
            setSoftKeyLabel(2, footerText2);
            applyPendingActions();
        }
        paused2 = false;
        saveConfig();
        // This mode always returns false, and goes back to the menu when a stop was requested.
        if (gameOverFlag) {
            tennisGame.setOverlayVisible(false);
            saveConfig();
            if (stopRequested) {
                exitToMenu();
            }
            return false;
        }
        // The overlay stays visible only when the answer is true.
        if (!gameOver3) {
            tennisGame.setOverlayVisible(false);
        }
        saveConfig();
        return gameOver3;
    }

    private void drawScreen110() {
        roundCounter = 0;
        rallyLength = 0;
        int level = activePlayer;
        // The level is capped at 21.
        if (level >= 21) {
            level = 21;
        }
        setMatchLabel(level);
        loadShotParams(level);
        // State 130 shows the arrows whenever energyMax is at least 1. Other states show them only
        // when hitCountTotal is 0 and no hint is set.
        if (state == 130) {
            drawDialog("OPPONENT PROFILE", 0, 0, 240, 240);
            if (energyMax >= 1) {
                resetGame();
                drawArrow(25, 40, Color.rgb(255, 0, 0), 0);
                drawArrow(215, 40, Color.rgb(255, 0, 0), 1);
            }
        } else {
            drawDialog("OPPONENT PROFILE", 0, 0, 240, 240);
            if (hitCountTotal == 0 && energyMax >= 1 && !hasHint) {
                resetGame();
                drawArrow(25, 40, Color.rgb(255, 0, 0), 0);
                drawArrow(215, 40, Color.rgb(255, 0, 0), 1);
            }
        }
        drawCenteredColoredText(matchLabel, 34, Color.rgb(0, 0, 0));
        if (this.aiDelay3 == 0) {
            drawCenteredColoredText("Prize " + formatPrizeMoney(fadeAlpha), 48, Color.rgb(0, 0, 0));
        }
        if (this.aiDelay3 != 1) {
            drawTile(level, 24, 65);
            String name = labelText;
            drawColoredText(name, (48 - graphics2.stringWidth(name)) / 2 + 24, 120, Color.rgb(0, 0, 255));
        }
        int page = this.aiDelay3;
        boolean showFourth;
        int menuX;
        // aiDelay3 picks the page. 0 shows the prize and the stats at x 100. 1 hides the tile and
        // name and shows the stats with the fourth column at x 10. 2 shows the message panel. Any
        // other value stops after the tile and name.
        if (page != 0) {
            if (page != 1) {
                if (page != 2) {
                    return;
                }
                int lineCount = countChar(message, '\n');
                graphics2.drawImage(backgroundImage2, 80, 77);
                // A message with exactly one line break is placed at y 84, otherwise at 93.
                drawColoredText(message, 104, lineCount == 1 ? 84 : 93, Color.rgb(0, 0, 0));
                drawLabelBox(detailText, 100, 132, Color.rgb(0, 0, 0), 120);
                return;
            }
            showFourth = true;
            menuX = 10;
        } else {
            showFourth = false;
            menuX = 100;
        }
        drawStatsMenu(menuX, 74, false, true, true, showFourth, 0);
    }

    // Picks the opponent's animation frame from the current state and timers.
    private void drawCharacterSprite() {
        int currentState = this.state;
        int frame = 0;
        if (currentState != 220) {
            int idleFrame = 2;
            if (currentState != 221) {
                int timer = hitPower;
                // hitPower counts down on every call. While it is positive and no dialog is open,
                // frame 3 shows until fewer than 6 ticks remain, then frame 4.
                int remaining = hitPower = timer - 1;
                int lateFrame = 4;
                if (timer > 0 && !dialogOpen2) {
                    drawSpriteFrame(30, 64, (remaining >= 6 ? 3 : lateFrame) * 31, 0);
                } else {
                    int srcX;
                    lowerFrame: {
                        // matchPoint and cursorY are decremented on every test, so they keep
                        // falling below zero once used up.
                        if (matchPoint-- > 0) {
                            int mode = this.aiMode;
                            if (mode != 0) {
                                if (mode == 1) {
                                    if (isAiming) {
                                        if (this.cpuPosition == 0) {
                                            drawSpriteFrame(37, 41, 152, 146);
                                            return;
                                        }
                                        drawSpriteFrame(37, 40, 152, 105);
                                        return;
                                    }
                                    int position = this.cpuPosition;
                                    srcX = 190;
                                    if (position == 0) {
                                        drawSpriteFrame(37, 41, srcX, 146);
                                        return;
                                    }
                                    break lowerFrame;
                                }
                                if (mode != 2) {
                                    return;
                                }
                            }
                            if (this.cpuPosition == 0) {
                                drawSpriteFrame(37, 55, 38, 188);
                                return;
                            }
                            drawSpriteFrame(37, 55, 0, 188);
                            return;
                        }
                        if (cursorY-- <= 0) {
                            int blinkLeft = bounceFrames;
                            if (blinkLeft > 0) {
                                // Takes the absolute value of frameCounter / 4, mod 2, so the
                                // frame toggles every 4 ticks; for example, 9 gives 0 and 13 gives
                                // 1.
                                frame = Math.abs(frameCounter / 4) % 2;
                                bounceFrames = blinkLeft - 1;
                            }
                            if (ballY2 >= 10000 || !this.aiEnabled || bounceFrames != 0) {
                                int side = this.errorCode;
                                // errorCode 50 selects the middle row. Below 50 the sprite comes
                                // from row 146 (41 pixels high); above it, from row 105 (40 pixels
                                // high).
                                if (side == 50) {
                                    drawSpriteFrame(30, 39, Math.abs(frameCounter / 4) % 2 * 31, 65);
                                    return;
                                }
                                int frameX = frame * 38;
                                if (side < 50) {
                                    drawSpriteFrame(37, 41, frameX, 146);
                                    return;
                                }
                                drawSpriteFrame(37, 40, frameX, 105);
                                return;
                            }
                            int side = this.errorCode;
                            srcX = 76;
                            if (side < 50) {
                                drawSpriteFrame(37, 41, srcX, 146);
                                return;
                            }
                        } else {
                            int position = this.cpuPosition;
                            srcX = 114;
                            if (position == 0) {
                                int mode = this.aiMode;
                                if (mode != 4) {
                                    if (mode != 5) {
                                        return;
                                    }
                                    drawSpriteFrame(37, 41, 152, 146);
                                    return;
                                }
                                drawSpriteFrame(37, 41, srcX, 146);
                                return;
                            }
                            if (position != 100) {
                                return;
                            }
                            int mode = this.aiMode;
                            if (mode != 4) {
                                if (mode != 5) {
                                    return;
                                }
                                drawSpriteFrame(37, 40, 152, 105);
                                return;
                            }
                        }
                    }
                    // Reached through the labeled break with srcX already chosen, drawing from row
                    // 105.
                    drawSpriteFrame(37, 40, srcX, 105);
                }
            } else {
                // State 221 shows frame 1 until frameCounter reaches 10, then frame 2. Frames are
                // 31 pixels apart in the sheet.
                drawSpriteFrame(30, 64, (frameCounter < 10 ? 1 : idleFrame) * 31, 0);
            }
        } else {
            drawSpriteFrame(30, 64, 0, 0);
        }
    }

    // Moves a button to another position for the current layout; changed[0] is set when it moved.
    private int adjustByShotType(int buttonId, int position, int limit, boolean[] changed) {
        // In portrait with no spin or rotation and option 0x400 clear, this block alone decides
        // the position and the later rules are skipped. changed[0] is set even when option 0x80 is
        // clear and the position comes back unmodified.
        if (isPortrait && !hasSpin && !hasRotated && (optionFlags & 0x400) == 0 && isAvailable()) {
            switch (buttonId) {
                case 5:
                case 6:
                    changed[0] = true;
                    return (optionFlags & 0x80) != 0 ? position - 140 : position;
                case 7:
                case 8:
                case 9:
                case 10:
                    changed[0] = true;
                    return (optionFlags & 0x80) != 0 ? position + 98 : position;
                default:
                    switch (buttonId) {
                        case 16:
                        case 17:
                        case 19:
                        case 20:
                            changed[0] = true;
                            return (optionFlags & 0x80) != 0 ? position + 102 : position;
                        default:
                            return position;
                    }
            }
        }
        int offset = this.boardOffset;
        int result = 8;
        // Applies only when boardOffset is positive and limit does not exceed it. Buttons 21 to 30
        // move by 64, and the listed buttons take fixed positions.
        if (offset > 0 && limit <= offset && (optionFlags & 0x20) == 0 && !hasRotated) {
            if (buttonId != 5 && buttonId != 6) {
                if (buttonId != 13) {
                    if (buttonId != 14 && buttonId != 18) {
                        if (buttonId != 20) {
                            if (7 <= buttonId && buttonId <= 10) {
                                position = offsetPosition(buttonId, position);
                            } else if (21 <= buttonId && buttonId <= 30) {
                                position += 64;
                            }
                        } else {
                            position = 132;
                        }
                    } else {
                        position = 186;
                    }
                } else {
                    position = 8;
                }
            } else {
                position = 4;
            }
            changed[0] = true;
        }
        // Runs after the board offset rule and overrides it for buttons 5 and 6.
        if (!isNetPlay && hasSpin && (optionFlags & 0x40) != 0) {
            if (buttonId == 5) {
                changed[0] = true;
                return 186;
            }
            if (buttonId == 6) {
                changed[0] = true;
                return result;
            }
        }
        result = position;
        return result;
    }

    private String formatPrice(int amount) {
        return formatPriceCentered(amount, false);
    }

    /**
     * Writes save record "1" as a fixed sequence of fields. The layout comes only from the order
     * and types of the writes below, so any reader must consume exactly this order, and adding,
     * removing or reordering a write shifts every later field.
     */
    private void saveGame2() {
        DataOutputStream stream = null;
        try {
            stream = SaveStore.openOutput("1", 0);
            // Four header bytes come before the data.
            stream.writeByte(10);
            stream.writeByte(1);
            stream.writeByte(7);
            stream.writeByte(1);
            stream.writeInt(aceCount2);
            // The arrays must be at least this long: 10 high scores, 15 best scores, 9 grid rows
            // of two values, 2 entries per stat array and 22 unlock flags. A shorter array throws,
            // and the record is abandoned.
            for (int n = 0; n < 10; n++) {
                stream.writeInt(highScores[n]);
            }
            for (int n = 0; n < 15; n++) {
                stream.writeInt(bestScoresCopy[n]);
            }
            for (int n = 0; n < 9; n++) {
                stream.writeInt(courtGridCopy[n][0]);
                stream.writeInt(courtGridCopy[n][1]);
            }
            for (int n = 0; n < 2; n++) {
                stream.writeInt(matchesPlayed[n]);
                stream.writeInt(matchesWon[n]);
                stream.writeInt(setsWon[n]);
                stream.writeInt(setsLost[n]);
                stream.writeInt(gamesWonTotal[n]);
                stream.writeInt(gamesLostTotal[n]);
                stream.writeInt(acesTotal[n]);
                stream.writeInt(faultsTotal[n]);
                stream.writeInt(winnersTotal[n]);
                stream.writeInt(errorsTotal[n]);
                stream.writeInt(pointsWonTotal[n]);
                stream.writeInt(pointsLostTotal[n]);
                stream.writeInt(titlesWon[n]);
                stream.writeInt(runnerUps[n]);
            }
            for (int n = 0; n < 22; n++) {
                stream.writeBoolean(unlocked[n]);
            }
            // The same value fills several slots; the number of slots still matters to the layout.
            stream.writeInt(courtX);
            stream.writeInt(courtX);
            stream.writeInt(courtX);
            stream.writeInt(courtX);
            stream.writeBoolean(isTrainingMode);
            stream.writeBoolean(isTrainingMode);
            stream.writeBoolean(hasSave);
            stream.writeBoolean(mirrored);
            stream.writeInt(bestDistance);
            stream.writeInt(ballSpeedBase);
            stream.writeInt(rankingPoints);
            stream.writeInt(ballTimer2);
            stream.writeInt(tallyCount);
            stream.writeInt(hitCountTotal);
            stream.writeInt(hintX);
            stream.writeInt(firstServeWon);
            stream.writeInt(pendingPointsA);
            stream.writeInt(ballCount);
            stream.writeInt(gamesLeft);
            stream.writeInt(gamesWon);
            stream.writeInt(aces);
            stream.writeInt(ballTargetX);
            stream.writeInt(advantage);
            stream.writeInt(lobsCount);
            stream.writeInt(experience);
            stream.writeInt(ballDirection);
            stream.writeInt(extraCount);
            stream.writeInt(frameCounter2);
            stream.writeInt(bounceY0);
            stream.writeInt(energyMax);
            stream.writeInt(courtSide);
            stream.writeInt(dataSlot);
            stream.writeInt(angle);
            stream.writeInt(altBound);
            stream.writeInt(altRange);
            stream.writeInt(activePlayer);
            stream.writeInt(cursorIndex);
            stream.writeInt(firstServeMissed);
            stream.writeInt(leftStat);
            stream.writeInt(bonusLevel);
            stream.writeInt(bgIndex);
            stream.writeInt(ballZ2);
            stream.writeInt(hitCount3);
            stream.writeInt(this.timeLeft);
            stream.writeLong(lastFrameTime);
            stream.writeInt(bannerHeight);
            stream.writeInt(lossCount);
            stream.writeInt(hitX[0]);
            stream.writeInt(courtX);
            stream.writeInt(gameTimer);
            stream.writeBoolean(isServing);
            stream.writeBoolean(cpuOpponent);
            stream.writeBoolean(optionFlag);
            stream.writeBoolean(isHeavyRain);
            stream.writeBoolean(hasHint);
            stream.writeBoolean(facingLeft);
            stream.writeBoolean(unlockedFlag);
            stream.writeBoolean(cpuSide);
            stream.writeBoolean(demoMode);
            stream.writeBoolean(continueAllowed);
            stream.writeBoolean(isImageLoaded);
            stream.writeBoolean(canAdvanceFlag);
            stream.writeBoolean(isFast);
            stream.writeBoolean(hintShown2);
            stream.writeBoolean(bonusEligible);
            stream.writeBoolean(isTrainingMode);
            stream.writeBoolean(isTrainingMode);
            stream.writeBoolean(isTrainingMode);
            stream.writeBoolean(isTrainingMode);
            stream.writeBoolean(isMatchOver);
            stream.writeBoolean(hasSetup);
            stream.writeBoolean(autoPlay2);
            stream.writeBoolean(hintShown);
            stream.writeByte(musicVolume);
            stream.writeInt(extraSaveData[0]);
            stream.close();
            SaveStore.commit();
        } catch (Exception e) {
            try {
                stream.close();
                SaveStore.commit();
            } catch (Exception ignored) {}
        }
    }

    private void updateHitZones(int x, int y, int pointer) {
        // Moves are ignored for pointers that are not marked active.
        if (!activeCells[pointer]) {
            return;
        }
        // When applyMove takes the move, button tracking is skipped.
        if (!applyMove(x, y, pointer)) {
            int button = findTouchedButton(x, y, pointer);
            if (button != -1) {
                int current = buttonActions[pointer];
                // Sliding onto a different button releases the old one, including its linked key,
                // before pressing the new one.
                if (button != current) {
                    if (current != -1) {
                        screenGraphics.beginFrame();
                        pressDirectionKey(buttonActions[pointer], false);
                        screenGraphics.endFrame();
                        releaseLinkedKey(buttonActions[pointer]);
                        onKeyUp(buttonArgs[pointer]);
                    }
                    handleTouchDown(x, y, pointer);
                }
            } else if (buttonActions[pointer] != -1) {
                screenGraphics.beginFrame();
                pressDirectionKey(buttonActions[pointer], false);
                screenGraphics.endFrame();
                releaseLinkedKey(buttonActions[pointer]);
                onKeyUp(buttonArgs[pointer]);
                buttonActions[pointer] = -1;
            }
        }
        // Only the first pointer drives cell hover and hit regions.
        if (pointer != 0) {
            return;
        }
        int cell = findCellAt(x, y);
        if (cell != -1) {
            if (cell != hoverIndex) {
                handleTouchDown(x, y, 0);
            }
        } else if (hoverIndex != -1) {
            dirtyFlag = true;
            hoverIndex = -1;
        }
        int region = findHitRegion(x, y, true);
        if (region != -1) {
            int previous = ballPosition;
            if (region != previous) {
                if (previous != -1) {
                    screenGraphics.beginFrame();
                    showMessageById(ballPosition, false);
                    screenGraphics.endFrame();
                }
                handleTouchDown(x, y, 0);
            }
        } else if (ballPosition != -1) {
            screenGraphics.beginFrame();
            showMessageById(ballPosition, false);
            screenGraphics.endFrame();
            ballPosition = -1;
        }
    }

    private int mapStageId(int index) {
        // The pad's buttons 0 to 3 press keys 2 to 5 (up, down, left, right; the diagonals 31 to 34
        // press two of them), its centre 4 fires (key 1) and the soft-key buttons 5 and 6 are keys
        // 6 and 7, the bits that isKeyPressed and runConfirmDialog read.
        if (0 <= index && index <= 6) {
            return new int[] {2, 3, 4, 5, 1, 6, 7}[index];
        }
        // The label buttons 7 to 10 (setButtonLabels) send 20 to 23: the codes the remaps below
        // and getAdjustedValue's read (the sequel's SLICE, button 9 in portrait and 7 in landscape,
        // sends 22 or 20, which 102 makes key 14, the slice of the key table's digit 6).
        if (7 <= index && index <= 10) {
            index += 13;
        }
        // Only state 124 remaps: 20 becomes 18, 21 becomes 19, 22 becomes 9 and 23 becomes 11.
        // Every other index passes through.
        if (state == 124) {
            switch (index) {
                case 20:
                    index = 18;
                    break;
                case 21:
                    index = 19;
                    break;
                case 22:
                    index = 9;
                    break;
                case 23:
                    index = 11;
                    break;
                default:
                    break;
            }
        }
        // then the state's own remap (state -4, Game 1's 0 and 110, the sequel's 102)
        index = getAdjustedValue(index);
        return index;
    }

    private int computeBarOffsetX(boolean nearSide) {
        // Example: not aiming, with arcStep 999 and cpuSkill 1999, gives base 0. errorCode 0 then
        // returns 330; any other value returns 0 / 2 + 120 = 120.
        int base = (isAiming ? -120 : 0) - (999 - arcStep) / 11;
        int result;
        if (nearSide) {
            result = base - (1999 - cpuSkill) / 100;
            if (errorCode == 0) {
                result += 330;
                return result;
            }
        } else {
            result = base - (1999 - leftOffset) / 100;
            if (errorCode == 100) {
                result += 330;
                return result;
            }
        }
        return result / 2 + 120;
    }

    private void drawTitleScreen() {
        graphics2.drawImage(titleSprite, 0, 0);
        drawOptionList(labels3, 10, 140, 120, difficulty);
        drawCenteredColoredText("(C)Example Studio", 226, Color.rgb(255, 255, 255));
    }

    private void drawRankingSummary(int y) {
        drawColoredText("World Ranking : " + aiPower, 60, y, Color.rgb(0, 0, 0));
        drawColoredText("Prize Money   : " + formatPrice(bonusCount), 60, y + 14, Color.rgb(0, 0, 0));
    }

    private void drawSpriteFrame(int width, int height, int srcX, int srcY) {
        GameCanvas graphics = this.graphics2;
        FrameBitmap sheet = this.bitmapCache;
        // Positions are kept in hundredths of a pixel. The sprite is centered on x, and its bottom
        // edge sits 28 pixels below the y value; for example, ballPixelX 12000 with width 37 gives
        // left edge 102.
        int left = ballPixelX / 100;
        int halfWidth = width / 2;
        graphics.drawRegion(sheet, left - halfWidth, ballHeight2 / 100 + 28 - height, srcX, srcY, width, height);
        // Records the drawn rectangle in the sprite fields.
        this.spriteWidth = width;
        this.spriteHeight = height;
        spriteX = ballPixelX / 100 - halfWidth;
        spriteY = ballHeight2 / 100 + 28 - height;
    }

    private int offsetPosition(int buttonId, int position) {
        int offset = lookupOffset(buttonId);
        // A lookupOffset of -3 mirrors the position as 190 - position, -2 and -1 add 136, and any
        // other value is added as it is; for example, an offset of 20 turns 50 into 70.
        return offset != -3 ? offset != -2 && offset != -1 ? position + lookupOffset(buttonId) : position + 136 : 190 - position;
    }

    private String formatPrizeMoney(int amount) {
        return formatPriceAligned(amount, false);
    }

    private void dispatchKey(int x, int y) {
        // onKeyInput runs only when handleKey does not consume the input.
        if (handleKey(x, y)) {
            return;
        }
        onEvent(x, y);
    }

    private void releaseLinkedKey(int action) {
        // Actions 31 and 33 also hold key 4, and 32 and 34 hold key 5, so those keys are released
        // along with them.
        switch (action) {
            case 31:
            case 33:
                onKeyUp(4);
                break;
            case 32:
            case 34:
                onKeyUp(5);
                break;
            default:
                break;
        }
    }

    private String localize(int id, String text) {
        // The id is ignored and the text is returned unchanged.
        return text;
    }

    private int computeOpponentY(boolean nearSide, int index) {
        // Same shape as computeOpponentX, with 370 and 250. A side value of 0 on the near side, or
        // 100 on the far side, returns the unhalved value.
        int base = (approachFlags[index] ? -50 - ballTargetIndex / 35 : 0) - ballSeed;
        int result;
        if (nearSide) {
            result = base - fadeLevel;
            if (facing[index] == 0) {
                result += 370;
                return result;
            }
        } else {
            result = base - aiHitTarget;
            if (facing[index] == 100) {
                result += 370;
                return result;
            }
        }
        return result / 2 + 250;
    }

    private void drawPendingReward() {
        if (hasReward) {
            Log.i("MyTrace", "drawGetReward!");
            // The flag is cleared first, so each reward is drawn once.
            hasReward = false;
            dirtyFlag = true;
            screenGraphics.beginFrame();
            drawCenteredText(label2);
            screenGraphics.endFrame();
            // Waits for input release in every state except -4.
            if (state != -4) {
                waitForInputRelease();
            }
        }
    }

    private void drawRankingDetail(int y) {
        drawColoredText("World Ranking : " + ballTimer2, 70, y, Color.rgb(0, 0, 0));
        drawColoredText("Prize Money   : " + formatPrizeMoney(hintX), 70, y + 14, Color.rgb(0, 0, 0));
    }

    // Draws a player's sprite (mirrored when needed) and, near the net, its lower part again from the overlay image.
    private void drawIndexedSprite(int width, int height, int srcX, int srcY, int index) {
        // Mirroring reflects the source inside a 230-pixel-wide sheet; srcX 0 with width 37 reads
        // from 193.
        int sourceX = gameOver2 ? 230 - srcX - width : srcX;
        GameCanvas graphics = this.graphics2;
        // side 1, the player, from its own sheet (loadResourcesTouch's T2ServeJibun)
        FrameBitmap sheet = index == 1 ? this.serveImage : this.ballImage2;
        // Screen x is shifted left by backgroundWidth - 16.
        int baseX = 16 - backgroundWidth + playerX[index];
        int halfWidth = width / 2;
        graphics.drawRegion(sheet, baseX - halfWidth, playerY[index] + 28 - height, sourceX, srcY, width, height);
        playerSpriteW[index] = width;
        playerSpriteH[index] = height;
        playerSpriteX[index] = playerX[index] - halfWidth;
        playerSpriteY[index] = playerY[index] + 28 - height;
        // Below y 81, a 15-pixel strip of bgImage is drawn again at screen y 101 over the sprite,
        // with the same shift: the net in front of the opponent (the player stands before it).
        if (index == 0 && playerY[index] > 81) {
            int overlayX = playerX[index] - halfWidth;
            this.graphics2.drawRegion(bgImage, 16 - backgroundWidth + overlayX, 101, overlayX, 0, width, 15);
        }
    }

    // Returns the id of the label whose rectangle, widened by 12 pixels, contains the point.
    private int findLabelAt(int x, int y) {
        // The first matching entry in index order wins. cellCount must not exceed the length of
        // any label array.
        for (int n = 0; n < cellCount; n++) {
            int left = labelX[n];
            if (left - 12 <= x && x <= left + labelWidth[n] + 12) {
                int top = labelY[n];
                if (top - 12 <= y && y <= top + labelHeight[n] + 12) {
                    return cellIds[n];
                }
            }
        }
        return -1;
    }
   private boolean animating;
   private int tick;
   private int accumulator;
   private int stateSlot;
   private int period;
   private boolean dirty;
   private boolean needsRedraw;
   private int introStep;
   private int chapter;
   private int cursorRow;
   private int ballHeight3;
   private boolean buttonsVisible;
   private boolean finished;
   private int phase;
   private int shadowX;
   private int shadowY;
   private boolean ballInPlay;
   private int ball2X;
   private int ball2Y;
   private boolean autoPlay3;
   private boolean serveP2;
   private boolean idle;
   private int frame;
   FrameBitmap ballController;
   private int meterValue;
   private int spinFrame;
   private boolean[] keyState;
   private int[] trailX;
   private int[] trailY;
   private int[] spriteFrames;
   private int[] activeCellIds;

   /**
    * Returns -1 whenever the first cell is inactive, whatever hoverIndex holds.
    */
   private int getHoverIndex() { return activeCells[0] ? hoverIndex : -1; }

   private void onIdle() { }

   private void showVideoExtensionPrompt(int what) {
      setTimeLimit(what, 24, "Have you watched the video ad to\nthe end and would you like to make\nthe sequel \"Gachinko Tennis 2\"\nplayable for 24 hours from now?\n(Time extension if gameplay is\ncurrently available)", "From now on, \"Gachinko Tennis 2\"\nwill be playable for 24 hours!");
      needsRedraw = false;
   }

   private void drawGradientPanel(int x, int y, int width, int height) {
		drawFramedBox(x, y, width, height);
		x++;
		y++;
		width -= 2;
		height -= 2;
		int step = 1;
		// Coarser bands are used only when they divide the inner height exactly, so the last band
		// ends on the bottom edge. A 49-pixel panel has an inner height of 47 and always shades
		// one row at a time.
		if (height >= 80 && height % 4 == 0) { step = 4; }
		else if (height >= 40 && height % 2 == 0) { step = 2; }
		int by = y;
		for (int i = 0; i < height; i += step) {
			// Shade runs from white at the top to light grey at the bottom.
			int rv = 47 * (height - i) / height + 208;
			int col = Color.rgb(rv, rv, rv);
			fillRect(x, by, width, step, col);
			by += step;
		}
   }

   private void drawOpponentSelect() {
		drawDialog("SELECT YOUR OPPONENT", 0, 0, 240, 240, 1);

		int index = 0;

		// The 16 opponent slots fill a 4x4 grid in row-major order, with a 49-pixel pitch,
		// starting at (22, 31).
		for (int ty = 0; ty < 4; ty++) {
			for (int tx = 0; tx < 4; tx++) {
				int px = tx * 49;
				int py = ty * 49;
				drawGradientPanel(px + 22, py + 31, 49, 49);
				if (isUnlocked(index)) {
					int player = order[index];
					drawTile(player, px + 23, py + 32);
				}
				index++;
			}
		}

		for (int ty = 0; ty < 4; ty++) {
			for (int tx = 0; tx < 4; tx++) {
				int px = tx * 49 + 22;
				int py = ty * 49;
				// chapter is the cursor column and cursorRow is the cursor row.
				if (tx == chapter && ty == cursorRow) {
					drawTrail(px, py + 31, 49, 49, Color.rgb(255, 0, 0), 3);

					if (isUnlocked(cursorIndex)) {
						int player = order[cursorIndex];
						String name = labels4[player][0];

						// The 8 extra pixels give 4 pixels of padding on each side, which matches
						// the text drawn at ix + 4. The box is centred over the 48-pixel cell.
						int width = measureLines(name) + 8;
						int ix = px + (48 - width) / 2;
						fillRect(ix, py + 75, width, 16, Color.rgb(0, 0, 170));
						drawRect(ix, py + 75, width, 16, Color.rgb(255, 255, 0));
						drawShadowText(name, ix + 4, py + 77, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
					}
				}
			}
		}
   }

   private void drawPlayer(int player) {
		if (player == 1 && (state == 115 || state == 116)) {
			drawIndexedSprite(30, 39, frame / 4 % 2 * 31, 65, player);
		} else if (state == 115) {
			drawIndexedSprite(30, 64, 0, 0, player);
		} else if (state == 116) {
			drawIndexedSprite(30, 64, (frame >= 10 ? 2 : 1) * 31, 0, player);
		} else {
			// The post-decrement counts the cooldown down once per drawn frame. The sprite shows
			// column 3 while 6 or more frames remain, then column 4.
			int cooldown = cooldowns2[player]--;
			if (cooldown > 0 && !finished2) {
				drawIndexedSprite(30, 64, (cooldowns2[player] >= 6 ? 3 : 4) * 31, 0, player);
			} else if (digitOrder[player]-- > 0) {
				int ai = aiPosition[player];
				if (gameOver2) {
					// When gameOver2 is set, sides 0 and 100 swap so the opposite pose set is
					// drawn.
					ai = ai == 100 ? 0 : 100;
				}

				if (ai == 0) {
					switch (phase) {
						case 0:
						case 2:
						case 4:
						case 7:
							if (colorTable[activePlayer][0] != 0) {
								drawIndexedSprite(37, 55, 76, 188, player);
							} else {
								drawIndexedSprite(37, 55, 38, 188, player);
							}
							break;
						case 1:
						case 3:
						case 8:
							drawIndexedSprite(37, 41, 190, 146, player);
							break;
						case 5:
							drawIndexedSprite(37, 41, 114, 146, player);
							break;
						case 6:
							drawIndexedSprite(37, 41, 152, 146, player);
							break;
					}
				} else if (ai == 100) {
					switch (phase) {
						case 0:
						case 2:
						case 4:
							drawIndexedSprite(37, 55, 0, 188, player);
							break;
						case 1:
						case 3:
						case 8:
							drawIndexedSprite(37, 40, 190, 105, player);
							break;
						case 5:
							drawIndexedSprite(37, 40, 114, 105, player);
							break;
						case 6:
							drawIndexedSprite(37, 40, 152, 105, player);
							break;
						case 7:
							if (digitOrder[player] > 3) {
								drawIndexedSprite(30, 64, 93, 0, player);
								return;
							}
							drawIndexedSprite(30, 64, 124, 0, player);
							break;
					}
				}
			} else {
				int swingFrame = 0;
				if (bonuses[player] > 0) {
					// frame/4%2 switches between the two swing frames every 4 frames.
					swingFrame = Math.abs(frame / 4) % 2;
					--bonuses[player];
				}

				if (ballHeight3 < 10000 && autoPlay3 && bonuses[player] == 0) {
					if (gameOver2 ? buttonIds[player] > 50 : buttonIds[player] < 50) {
						drawIndexedSprite(37, 41, 76, 146, player);
					} else {
						drawIndexedSprite(37, 40, 76, 105, player);
					}
				} else if (buttonIds[player] == 50) {
					drawIndexedSprite(30, 39, Math.abs(frame / 4) % 2 * 31, 65, player);
				} else {
					if (buttonIds[player] < 50) {
						drawIndexedSprite(37, gameOver2 ? 40 : 41, swingFrame * 38, gameOver2 ? 105 : 146, player);
					} else {
						drawIndexedSprite(37, gameOver2 ? 41 : 40, swingFrame * 38, gameOver2 ? 146 : 105, player);
					}
				}
			}
		}
   }

   /**
    * Searches only the first cellCount ids and returns the first match, or -1 if none matches.
    */
   private int getSlot(int anId) {
      int i = 0;
      boolean found = false;
      while (true) {
         if (i < slotCount) {
            boolean itsIt = drawSlot[i] == anId;
            if (!itsIt) {
               i++;
               continue;
            }

            found= true;
         }
         break;
      }

      if (found) {
         return i;
      }

      return -1;
   }

   private int getDefaultStep(int part) {
      return 1;
   }

   private String formatPriceAligned(int price, boolean padLeft) {
      String coinString = "";

      if (price == 0) {
         coinString = "$0";
      } else {
         int comma = 0;
         int remaining = price;
         String work = "";

         while (remaining != 0) {
            work = remaining % 10 + work;
            remaining /= 10;

            // A comma goes after every third digit from the right, but never in front of the
            // leading digit. For example, 1234567 becomes "$1,234,567".
            if (++comma % 3 == 0 && remaining != 0) {
               work = "," + work;
            }
         }

         coinString = "$" + work;
      }

      int width = graphics2.stringWidth(coinString);
      if (padLeft) {
         // Each prepended space is counted as 6 pixels, and padding stops once the counted width
         // reaches 72.
         while (width < 72) {
            coinString = " " + coinString;
            width += 6;
         }
      }

      return coinString;
   }

   private String formatPriceCentered(int amount, boolean grow) {
      String result = "";

      if (amount == 0) {
         result = "$0";
      } else {
         int digits = 0;
         String suffix = "";
         int remaining = amount;

         while (remaining != 0) {
            suffix = remaining % 10 + suffix;
            remaining /= 10;

            if (++digits % 3 == 0 && remaining != 0) {
               suffix = ("," + suffix);
            }
         }

         result = "$" + suffix;
      }

      // The same padding rule as formatPriceAligned applies here: one space is counted as 6
      // pixels, up to a width of 72.
      int measured = graphics2.stringWidth(result);
      if (grow) {
         while (measured < 72) {
            result = " " + result;
            measured = measured + 6;
         }
      }

      return result;
   }

   // Moves a held touch from one button to a neighbouring one: the key that is
   // left is released, the key that is entered is pressed.
   private boolean applyMove(int location, int move, int input){
      int button = findTouchedButton(location, move, input);
      int previous = buttonActions[input];
      int released;
      int pressed;
      int pressedArg;

      // The combined buttons pair up single buttons: 31 is 0+2, 32 is 0+3, 33 is 1+2 and 34 is
      // 1+3.
      switch(button) {
         case 0:
            released = previous == 31 ? 2 : previous == 32 ? 3 : -1;
            pressed = -1;
            pressedArg = -1;
            break;
         case 1:
            released = previous == 33 ? 2 : previous == 34 ? 3 : -1;
            pressed = -1;
            pressedArg = -1;
            break;
         case 2:
            released = previous == 31 ? 0 : previous == 33 ? 1 : -1;
            pressed = -1;
            pressedArg = -1;
            break;
         case 3:
            released = previous == 32 ? 0 : previous == 34 ? 1 : -1;
            pressed = -1;
            pressedArg = -1;
            break;
         case 31:
            pressed = previous == 0 ? 2 : previous == 2 ? 0 : -1;
            pressedArg = 2;
            released = -1;
            break;
         case 32:
            pressed = previous == 0 ? 3 : previous == 3 ? 0 : -1;
            pressedArg = 2;
            released = -1;
            break;
         case 33:
            pressed = previous == 1 ? 2 : previous == 2 ? 1 : -1;
            pressedArg = 3;
            released = -1;
            break;
         case 34:
            pressed = previous == 1 ? 3 : previous == 3 ? 1 : -1;
            pressedArg = 3;
            released = -1;
            break;
         default:
            released = pressed = pressedArg = -1;
            break;
      }

      // The stored action changes only when a key actually changes, so a move with no known
      // neighbour keeps the old button held.
      if(released != -1) {
         buttonActions[input] = button;
         buttonArgs[input] = mapStageId(button);

         graphics.beginFrame();
         pressDirectionKey(released, false);
         graphics.endFrame();
         onKeyUp(mapStageId(released));
      }

      if(pressed != -1) {
         buttonActions[input] = button;
         buttonArgs[input] = pressedArg;

         graphics.beginFrame();
         pressDirectionKey(pressed, true);
         graphics.endFrame();
         onKeyDown(mapStageId(pressed));
      }

      // Returns true only when a key was released or pressed.
      return released != -1 || pressed != -1;
   }

   private void handleTouchDown(int location, int move, int input){
      if(touchLocked)
         return;

      // The previous action and hover results are cleared first, so a touch that hits nothing
      // leaves -1 in place of stale values.
      buttonActions[input] = -1;
      hoverIndex = -1;
      ballPosition = -1;
      buttonActions[input] = findTouchedButton(location, move, input);

      if (buttonActions[input] != -1) {
         setPendingMode(buttonActions[input], input, true);
         buttonsVisible = true;

         graphics.beginFrame();
         pressDirectionKey(buttonActions[input], true);
         graphics.endFrame();

         // Combined buttons press two keys: 4 or 5, then 2 or 3. Buttons 13 to 16, 18 and 20
         // record argument 8 but press no key here.
         switch (buttonActions[input]) {
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 20:
               buttonArgs[input] = 8;
               break;
            case 31:
               onKeyDown(4);
               buttonArgs[input] = 2;
               onKeyDown(buttonArgs[input]);
               break;
            case 32:
               onKeyDown(5);
               buttonArgs[input] = 2;
               onKeyDown(buttonArgs[input]);
               break;
            case 33:
               onKeyDown(4);
               buttonArgs[input] = 3;
               onKeyDown(buttonArgs[input]);
               break;
            case 34:
               onKeyDown(5);
               buttonArgs[input] = 3;
               onKeyDown(buttonArgs[input]);
               break;
            default:
               buttonArgs[input] = mapStageId(buttonActions[input]);
               onKeyDown(buttonArgs[input]);
               break;
         }
      }

      // Only the first pointer can select grid cells or hit regions. Other pointers act only
      // through buttons.
      if(input != 0)
         return;

      this.hoverIndex = findCellAt(location, move);

      if (hoverIndex != -1) {
         setStateValue(hoverIndex);
         dirty = true;
      }

      ballPosition = findHitRegion(location, move, true);
      if (ballPosition != -1) {
         graphics.beginFrame();
         showMessageById(ballPosition, true);
         graphics.endFrame();

         switch (ballPosition) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
               onKeyIdle(ballPosition);
               break;
            case 13:
            case 14:
            case 15:
               onKeyIdle(ballPosition);
               break;
         }
      }
   }

   /**
    * The top and left edges are drawn in the light colour and the bottom and right edges in the
    * dark colour. The face is then refilled inside the 1-pixel border.
    */
   private void drawBeveledRect(int x, int y, int w, int h, int light, int face, int dark) {
		fillRect(x, y, w, h, face);
		drawLineSeries(x, y, w, 1, light, 1);
		drawLineSeries(x, y, h, 0, light, 1);
		y++;
		x++;
		drawLineSeries(x, y - 1 + h - 1, w - 1, 1, dark, 1);
		drawLineSeries(x - 1 + w - 1, y, h - 1, 0, dark, 1);
		fillRect(x, y, w - 2, h - 2, face);
   }
	private int rank;
	private int courtTop;
	private boolean hasNumericKeypad;
	private int labelIndex;
	private int bodyRow;
	private boolean dialogOpen;
	private int activeKind;
	private int cursorY2;
	private int cellCols;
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
	private int countW2;
	private int hitDepth;
	private boolean needsRedraw2;
	private boolean pressed;
	private boolean dragging;
	private boolean flipped;
	private boolean isCourtLeft;
	private boolean confirmed;
	private int ballFrame2;
	private boolean hasPoint;
	private boolean hasFrameMark;
	private boolean hideButtons;
	private int ballX3;
	private boolean inOption;
	private int ballSpeed4;
	private int step;
	private boolean blinkPhase;
	private String inputText2;
	Audio audio;
	private boolean dirty4;
	FrameBitmap ballSprite2;
	public int controlMode;
	FrameBitmap netSprite;
	private boolean aimFlag;
	private int animStep;
	FrameBitmap board;
	private int aiDelay;
	FrameBitmap fontLoader;
	FrameBitmap ballImage3;
	private int countW3;
	private int aiSpeed2;
	FrameBitmap courtImage2;
	private int boardOffsetXa;
	FrameBitmap ballShadowSprite;
	private int boardOffsetYa;
	private int flagW7;
	FrameBitmap keySprite;
	private int boardOffsetZa;

	private void drawHelpWindow() {
		clearGreen();
		pause();
		drawArrow(60, 20, Color.rgb(255, 255, 0), 0, -20);
		drawArrow(180, 20, Color.rgb(255, 255, 0), 1, 20);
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

	private void showMessageTouch(String text, int y) {
		int width = measureLines(text);
		int height = 19;
		// Centers the tag on the 240-pixel-wide screen with 4 pixels of padding on each side. A
		// text 100 wide gives a 108-wide box at x 66, with the text drawn at x 70.
		int centX = (240 - (width + 8)) / 2;
		int rectWidth = width + 8;
		fillRect(centX, y, rectWidth, height, Color.rgb(0, 64, 0));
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
		fillRect(x + 1, y + 1, width - 1, 21, Color.rgb(48, 48, 255));
		drawCenteredColoredText(message, y + 5, Color.rgb(255, 255, 0));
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
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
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
		toggleMusic(false);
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
			fillRect(myX, y, myW, 24, Color.rgb(51, 51, 51));
			drawRect(myX, y, myW, 24, Color.rgb(255, 255, 0));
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
			graphics.drawRegion(backgroundSprite, 0, 240, 0, 0, 240, 128);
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
					graphics.drawRegion(backgroundSprite, 0, -offsetY, 0, 0, 240, boardOffsetXa);
				}
				if (boardOffsetYa > 0) {
					graphics.drawRegion(backgroundSprite, 0, 240, 0, 0, 240, boardOffsetYa);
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
				graphics.drawRegion(leftSprite, -offsetX, 0, 0, 0, boardOffsetZa, 240);
				graphics.drawRegion(courtSprite, 240, 0, 0, 0, courtTop, 240);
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
					graphics.drawRegion(backgroundSprite, 0, -offsetY, 0, 0, 240, boardOffsetXa);
				}
				if (boardOffsetYa > 0) {
					graphics.drawRegion(backgroundSprite, 0, 240, 0, 0, 240, boardOffsetYa);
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
				graphics.drawRegion(backgroundSprite, 0, -offsetY, 0, 0, 240, boardOffsetXa);
			}
			if (boardOffsetYa > 0) {
				graphics.drawRegion(backgroundSprite, 0, 240, 0, 0, 240, boardOffsetYa);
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
		pressDirectionKey(otherId, false);
		otherId = 1;
		pressDirectionKey(otherId, false);
		otherId = 2;
		pressDirectionKey(otherId, false);
		otherId = 3;
		pressDirectionKey(otherId, false);
		otherId = 4;
		pressDirectionKey(otherId, false);
		int menuId = 13;
		// indexOfPlayerId gives -1 when item 13 is absent. That case is checked before buttonHeld
		// is indexed.
		if (indexOfPlayerId(menuId) != -1 && buttonHeld[indexOfPlayerId(menuId)]) {
			pressDirectionKey(menuId, false);
		}
		// A point outside the screen matches no button, which clears any leftover hover state.
		hitTest(-1, -1, 0);
		graphics.flush();
	}

    public static GameCanvas sharedCanvas;
    private int serveResult;
    private int buttonOffsetX;
    private int buttonOffsetY;
    private int playerPoints;
    private int opponentPoints;
    private int rallyShotType;
    private int projectionBaseX;
    private int rallySpeedKm;
    private int ballWorldX;
    private int rallyResult;
    private boolean overlayDeferred;
    private int gridOwnerState;
    private int menuSelection;
    private int menuScroll;
    private int menuDepth;
    private int menuResult;
    private int gridCount;
    private int gridX;
    private int ballMarkX;
    private int matchTimer;
    private int gridY;
    private int ballMarkY;
    private int gridCellWidth;
    private int gridCellHeight;
    private int matchMode;
    private int projectionScale;
    private int projectionDepth;
    private boolean buttonsAnchored;
    private boolean overlay7Pending;
    private boolean overlay8Pending;
    private boolean playerGraphicsReady;
    private boolean overlay9Pending;
    private int winAceCount;
    private boolean overlay10Pending;
    private int winReturnAceCount;
    private int serveWinAceCount;
    private int lossFaultCount;
    private int buttonBaseX;
    private int serveWinReturnCount;
    private int opponentLevel;
    private int ballMarkTimer;
    private int buttonBaseY;
    private int serveLossFaultCount;
    private int lossAceCount;
    private int serveWinNetCount;
    private int serveMarkX;
    private int lossReturnAceCount;
    private int serveLossAceCount;
    private int serveMarkY;
    private int winFaultCount;
    private int rallyReturnHits;
    private boolean drawingOverlays;
    private int serveLossReturnCount;
    FrameBitmap menuBackground;
    private int serveWinFaultCount;
    private boolean showGameCount;
    FrameBitmap menuFrame;
    private int serveLossNetCount;
    private int setCount;
    private boolean resourcesLoaded;
    private boolean matchOver;
    private int tickCount;
    FrameBitmap menuCursorImage;
    FrameBitmap bonusImage;
    private boolean rallyWon;
    private int waitTimer;
    private int animationStep;
    FrameBitmap rankingImage;
    private boolean tieBreak;
    private int rankPoints;
    private int worldRank;
    private boolean newRecord;
    private int bonusTimer;
    FrameBitmap challengeImage;
    private boolean serveWon;
    FrameBitmap digitsImage;
    private boolean challenge1Cleared;
    private int titleTimer;
    private boolean challenge2Cleared;
    FrameBitmap iconsImage;
    private boolean challenge3Cleared;
    FrameBitmap panelImage;
    private boolean hideBallMark;
    FrameBitmap buttonImage;
    private boolean rankingUpdated;
    private boolean showBallMark;
    FrameBitmap buttonPressedImage;
    private int serveMarkTimer;
    private boolean challengeShown;
    Audio openingMusic;
    FrameBitmap arrowImage;
    private boolean hideServeMark;
    FrameBitmap titleImage;
    public int orientationSetting;
    FrameBitmap windowImage;
    private boolean running;
    private boolean showServeMark;
    private int serveReturnHits;
    private int serveTimer;
    FrameBitmap courtNetImage;
    private boolean alternateLogo;
    public int settingFlags;
    public int settingToggle;
    FrameBitmap shadowImage;
    FrameBitmap serveImage;
    private int waitCount;
    private int rallyTimer;
    FrameBitmap extraImage;
    public int vibrationSetting;
    FrameBitmap myPicImage;
    private int difficultySetting;
    private int serveShotType;
    FrameBitmap enemiesImage;
    private int speedSetting;
    private int courtScrollX;
    FrameBitmap speechImage;
    private boolean exiting;
    FrameBitmap[] backgroundImages;
    private int[] gameScores;
    private int[] playerStats;
    private int[] opponentStats;
    private int[] keyTimes;
    private int[] rankPointTable;
    private int[] opponentOrder;
    private int[] opponentLevels;
    private int[] serveSpeeds;
    private int[] shotSpeeds;
    private int[] ballPathX;
    private int[] ballPathY;
    private int[] ballPathZ;
    private int[] playerPathX;
    private int[] playerPathY;
    private int[] enemyPathX;
    private int[] enemyPathY;
    private int[] recordSpeeds;
    FrameBitmap[] ballImages = new FrameBitmap[2];
    private int[] touchOffsetX = new int[3];
    private int[] touchOffsetY = new int[3];
    private boolean[] slotEnabled = new boolean[10];

    /**
     * Drawing this screen also updates statistics: results 1, 6 and 7 bump a win or loss counter
     * on every call, so each call counts once.
     */
    private void drawMatchStatus() {
        drawCourtBackground();
        drawMainPage();
        String message;
        if (rallyWon) {
            switch (rallyResult) {
                case 1:
                    winFaultCount++;
                    message = "Hah! Try again.";
                    break;
                case 2:
                    message = "What a cinch!";
                    break;
                case 3:
                    message = "I win!";
                    break;
                case 4:
                case 9:
                    message = "Alright!";
                    break;
                case 5:
                    message = "Whew! Out...";
                    break;
                case 6:
                    winAceCount++;
                    message = "Alright! An ace!";
                    break;
                case 7:
                    winReturnAceCount++;
                    message = "Cool! A return ace!";
                    break;
                case 8:
                    message = "Who put that net so high?!";
                    break;
                default:
                    message = "";
                    break;
            }
        } else {
            switch (rallyResult) {
                case 1:
                    lossFaultCount++;
                    message = "I'll get the next one in!";
                    break;
                case 2:
                    message = "Whoops. That was dumb...";
                    break;
                case 3:
                    message = "Dang...";
                    break;
                case 4:
                case 9:
                    message = "Stupid net...";
                    break;
                case 5:
                    message = "That was out?";
                    break;
                case 6:
                    lossAceCount++;
                    message = "Should've reached that...";
                    break;
                case 7:
                    lossReturnAceCount++;
                    message = "Gotta pay attention...";
                    break;
                case 8:
                    message = "Come on, get it over!";
                    break;
                default:
                    message = "";
                    break;
            }
        }
        drawMessage(message, 172, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        String info;
        // With at most one return hit, the line shows the shot and its speed. Otherwise it shows
        // the return-hit count.
        if (rallyReturnHits <= 1) {
            String shotName = getServeName(rallyShotType);
            String speed = rallySpeedKm + " km";
            info = shotName + ": " + speed;
        } else {
            info = "Return hits: " + rallyReturnHits;
        }
        drawMessage(info, 35, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        // red marker where the ball landed
        if ((ballMarkTimer >= 1 || showBallMark) && !hideBallMark) {
            graphics.setColor(Color.rgb(255, 0, 0));
            graphics.fillArc(ballMarkX - 4, ballMarkY - 4, 8, 4, 0, 360);
        }
        // banner row in the logo sheet picked by state or rally result
        if (state == 225) {
            if (alternateLogo) {
                graphics.drawRegion(logoImage, 50, 70, 0, 96, 140, 24);
            } else {
                graphics.drawRegion(logoImage, 50, 70, 0, 120, 140, 24);
            }
        } else {
            // Banner rows are 24 px tall in the logo sheet. Result 1 uses row 0, 2 uses 24, 8 uses
            // 48 and 5 uses 72, while state 225 uses 96 or 120. Other results draw no banner.
            int result = rallyResult;
            if (result != 1) {
                if (result != 2) {
                    if (result != 5) {
                        if (result == 8) {
                            graphics.drawRegion(logoImage, 50, 70, 0, 48, 140, 24);
                        }
                    } else {
                        graphics.drawRegion(logoImage, 50, 70, 0, 72, 140, 24);
                    }
                } else {
                    graphics.drawRegion(logoImage, 50, 70, 0, 24, 140, 24);
                }
            } else {
                graphics.drawRegion(logoImage, 50, 70, 0, 0, 140, 24);
            }
        }
    }

    private void drawDialog(String title, int x, int y, int width, int height) {
        drawDialogWithButton(title, x, y, width, height, 0);
    }

    private FrameBitmap loadImage(String name) {
        FrameHolder image = ImageLoader.loadImage("" + name);
        image.reset();
        return image.getFrame();
    }

    /**
     * Compact mode draws buttons at alpha 83 instead of 100.
     */
    private int getButtonAlpha() {
        if (isCompactMode()) {
            return 83;
        }
        return 100;
    }

    /**
     * Fields are read in a fixed order that must match how "config" is written: six ints, three
     * interleaved X/Y offset pairs, the model string, 15 longs, then 50 ints. Any exception is
     * swallowed, which leaves the fields read so far and keeps earlier values for the rest. The
     * normalisation below always runs.
     */
    private void loadConfig() {
        try {
            DataInputStream stream = SaveStore.openInput("config", 0);
            this.orientationSetting = stream.readInt();
            settingFlags = stream.readInt();
            this.settingToggle = stream.readInt();
            vibrationSetting = stream.readInt();
            difficultySetting = stream.readInt();
            speedSetting = stream.readInt();
            for (int i = 0; i < 3; i++) {
                this.touchOffsetX[i] = stream.readInt();
                this.touchOffsetY[i] = stream.readInt();
            }
            String model = stream.readUTF();
            for (int i = 0; i < 15; i++) {
                expiryTimes[i] = stream.readLong();
            }
            for (int i = 0; i < 50; i++) {
                configSlots[i] = stream.readInt();
            }
            stream.close();
            Log.i("MyTrace", "andConfigOrient = " + this.orientationSetting + " kishu = " + model + " getConfigKishu() = " + getDeviceModel());
            // settings saved on another device model are reset
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !model.equals("") && !model.equals(getDeviceModel())) {
                Log.i("MyTrace", "Init Config!");
                this.orientationSetting = 0;
                for (int slot = 0; slot < 3; slot++) {
                    this.touchOffsetX[slot] = 0;
                    this.touchOffsetY[slot] = 0;
                }
            }
        } catch (Exception e) {}
        // legacy orientation values are folded into flag bits
        int orientation = this.orientationSetting;
        // Mapping: 3 adds flag 0x80 and becomes 2; 4 adds 0x200 and becomes 2; 5 adds 0x100 and
        // becomes 2; 7 adds 0x80 and becomes 6. Any other value is left as is before clamping.
        if (orientation != 3) {
            if (orientation != 4) {
                if (orientation != 5) {
                    if (orientation == 7) {
                        settingFlags |= 0x80;
                        this.orientationSetting = 6;
                    }
                } else {
                    settingFlags |= 0x100;
                    this.orientationSetting = 2;
                }
            } else {
                settingFlags |= 0x200;
                this.orientationSetting = 2;
            }
        } else {
            settingFlags |= 0x80;
            this.orientationSetting = 2;
        }
        // Orientation ends up clamped to 0..8.
        int clampedOrientation = this.orientationSetting;
        if (clampedOrientation >= 8) {
            clampedOrientation = 8;
        }
        this.orientationSetting = clampedOrientation <= 0 ? 0 : clampedOrientation;
        // The toggle ends up clamped to 0..1.
        int toggle = this.settingToggle;
        if (toggle >= 1) {
            toggle = 1;
        }
        this.settingToggle = toggle <= 0 ? 0 : toggle;
        // An offset whose magnitude is above 16 is reset to 0, so -20 becomes 0 while -16 is kept.
        for (int slot = 0; slot < 3; slot++) {
            if (Math.abs(this.touchOffsetX[slot]) > 16) {
                this.touchOffsetX[slot] = 0;
            }
            if (Math.abs(this.touchOffsetY[slot]) > 16) {
                this.touchOffsetY[slot] = 0;
            }
        }
        // The status word that saveConfig writes and applyConfig passes on (bit 0x10: ad-free) is
        // optionFlags, whose bits the layout buttons toggle; the next ints are the Back-key settings
        // toggle and the three values after it, under the names saveConfig writes.
        optionFlags = settingFlags;
        configOrient = orientationSetting;
        displayFlags = screenSetting = configMode = settingToggle;
        configLevel = vibrationSetting;
        configSetting = difficultySetting;
        configOption = speedSetting;
    }

    private void runFrameUpdate() {
        updateFrame();
    }

    /**
     * The images disposed without a null check must be loaded before this runs, or dispose throws.
     * Only bonus, ranking and challenge images are optional.
     */
    private void releaseResources() {
        menuBackground.dispose();
        backgroundImages[0].dispose();
        backgroundImages[1].dispose();
        panelImage.dispose();
        menuCursorImage.dispose();
        menuFrame.dispose();
        iconsImage.dispose();
        digitsImage.dispose();
        windowImage.dispose();
        buttonImage.dispose();
        buttonPressedImage.dispose();
        arrowImage.dispose();
        FrameBitmap bonus = this.bonusImage;
        if (bonus != null) {
            bonus.dispose();
        }
        FrameBitmap ranking = this.rankingImage;
        if (ranking != null) {
            ranking.dispose();
        }
        FrameBitmap challenge = this.challengeImage;
        if (challenge != null) {
            challenge.dispose();
        }
        setResourcesLoaded(false);
        openingMusic = null;
    }

    /**
     * This records which state owns the grid. A null enabled array enables every slot. count must
     * not exceed slotEnabled, or enabled when given.
     */
    private void drawMenuFrame(int x, int y, int cellWidth, int cellHeight, int count, boolean[] enabled) {
        gridOwnerState = state;
        gridX = x;
        gridY = y;
        gridCellWidth = cellWidth;
        gridCellHeight = cellHeight;
        gridCount = count;
        for (int slot = 0; slot < count; slot++) {
            slotEnabled[slot] = enabled == null ? true : enabled[slot];
        }
        onTouchGridChanged();
    }

    /**
     * The four one-pixel offset copies form the outline. The main colour is drawn last so it stays
     * on top.
     */
    private void drawOutlinedString(String text, int x, int y, int color, int outlineColor) {
        drawColoredText(text, x, y + 1, outlineColor);
        drawColoredText(text, x + 1, y, outlineColor);
        drawColoredText(text, x, y - 1, outlineColor);
        drawColoredText(text, x - 1, y, outlineColor);
        drawColoredText(text, x, y, color);
    }

    private void drawButton(int kind, String label, int x, int y, int width, int height, boolean pressed) {
        if (label == null) {
            return;
        }
        if (isCompactMode()) {
            sharedCanvas.setFontSize(10);
        }
        measureLines(label);
        sharedCanvas.getFontSize();
        FrameBitmap image = pickSprite(kind);
        int drawY;
        // In anchored mode, kinds 0 to 3 ignore the given position and sit at scaled offsets from
        // buttonBase minus buttonOffset. The offsets are (27,4), (27,51), (0,31) and (47,31)
        // before scaling. Every other kind keeps x and y.
        if (buttonsAnchored) {
            int anchorX;
            int baseY;
            int offsetY;
            int anchorY;
            if (kind != 0) {
                if (kind != 1) {
                    int left;
                    int top;
                    if (kind != 2) {
                        if (kind != 3) {
                            drawY = y;
                        } else {
                            left = buttonBaseX + scaleByRatio(47);
                            top = buttonBaseY + scaleByRatio(31);
                            x = left - buttonOffsetX;
                            drawY = top - buttonOffsetY;
                        }
                    } else {
                        left = buttonBaseX - scaleByRatio(0);
                        top = buttonBaseY + scaleByRatio(31);
                        x = left - buttonOffsetX;
                        drawY = top - buttonOffsetY;
                    }
                } else {
                    anchorX = buttonBaseX + scaleByRatio(27);
                    baseY = buttonBaseY;
                    offsetY = scaleByRatio(51);
                    anchorY = baseY + offsetY;
                    x = anchorX - buttonOffsetX;
                    drawY = anchorY - buttonOffsetY;
                }
            } else {
                anchorX = buttonBaseX + scaleByRatio(27);
                baseY = buttonBaseY;
                offsetY = scaleByRatio(4);
                anchorY = baseY + offsetY;
                x = anchorX - buttonOffsetX;
                drawY = anchorY - buttonOffsetY;
            }
        } else {
            drawY = y;
        }
        // the button image holds the normal state on top and the pressed state below
        if (image != null) {
            sharedCanvas.drawRegionAlpha(image, x, drawY, 0, pressed ? image.getHeight() / 2 : 0, image.getWidth(), image.getHeight() / 2, getButtonAlpha());
        } else {
            fillRect(x, drawY, width, height, pressed ? Color.rgb(51, 51, 51) : Color.rgb(0, 0, 0));
        }
        // Pressed buttons draw their label one pixel lower, matching the pressed image half.
        if (pressed) {
            drawY++;
        }
        // Kinds 14 to 20 start two font sizes smaller, draw grey text without outline, and place
        // it by y rather than drawY. Their text therefore ignores anchoring and the pressed shift.
        if (14 <= kind && kind <= 20) {
            GameCanvas canvas = sharedCanvas;
            canvas.setFontSize(canvas.getFontSize() - 2);
            measureLines(label);
            sharedCanvas.getFontSize();
        }
        GameCanvas canvas = sharedCanvas;
        // fontScalePercent is a percentage applied with integer division, so size 12 at 80 becomes
        // 9.
        canvas.setFontSize(canvas.getFontSize() * fontScalePercent(kind) / 100);
        int textWidth = measureLines(label);
        int textHeight = sharedCanvas.getFontSize();
        int paddedWidth = textWidth + 2;
        // shrink the font until the label fits the button
        if (paddedWidth > width) {
            GameCanvas shrinkCanvas = sharedCanvas;
            // There is only one proportional shrink pass. A 60 px button with an 82 px label (84
            // padded) at size 12 gets 12*60/84 = 8.
            shrinkCanvas.setFontSize(shrinkCanvas.getFontSize() * width / paddedWidth);
            textWidth = measureLines(label);
            textHeight = sharedCanvas.getFontSize();
        }
        if (label.indexOf("\n") >= 0) {
            int indexOf = label.indexOf("\n");
            // The two-line block is two font heights plus one pixel. It is split at the first
            // newline only.
            int blockHeight = textHeight + (sharedCanvas.getFontSize() + 1);
            String firstLine = label.substring(0, indexOf);
            String secondLine = label.substring(indexOf + 1);
            if (14 <= kind && kind <= 20) {
                int textX = x + (width - textWidth) / 2;
                int textY = y + (height - blockHeight) / 2;
                drawColoredText(firstLine, textX, textY, Color.rgb(170, 170, 170));
                drawColoredText(secondLine, textX, textY + sharedCanvas.getFontSize(), Color.rgb(170, 170, 170));
            } else {
                int textX = x + (width - textWidth) / 2;
                int textY = drawY + (height - blockHeight) / 2;
                drawOutlinedString(firstLine, textX, textY - 1, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                drawOutlinedString(secondLine, textX, textY + sharedCanvas.getFontSize(), Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
        } else if (14 <= kind && kind <= 20) {
            drawColoredText(label, x + (width - textWidth) / 2, y + (height - textHeight) / 2 - 1, Color.rgb(170, 170, 170));
        } else {
            drawOutlinedString(label, x + (width - textWidth) / 2, drawY + (height - textHeight) / 2 - 2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        // The font is reset to 12 so shrinking here does not leak into later drawing. A null label
        // returns before the font is touched.
        sharedCanvas.setFontSize(12);
    }

    /**
     * As with the rally screen, results 1, 7, 8 and 9 change a statistic counter each time this
     * runs.
     */
    // The sequel's GAME INFO (122 between games, 129 from its soft key): Game 1's page
    // (drawGameStats) laid out with the sequel's match: its round (matchLabel), the opponent
    // (labelText, tile from the profile's sheet), the points and games updateGameScore counts, and
    // the aces, return aces and faults its point results (drawScreen120) count for each side.
    private void drawScreen122() {
        drawDialog("GAME INFO", 5, 5, 230, 230, -1);
        drawCenteredColoredText(matchLabel, 35, Color.rgb(0, 0, 0));
        drawCenteredText("You vs " + labelText, 52);
        drawBeveledRect(10, 70, 220, 160, Color.rgb(0, 32, 0), Color.rgb(0, 128, 0), Color.rgb(32, 160, 32));
        drawSprite(0, 98, 76);
        drawTile(activePlayer >= 21 ? 21 : activePlayer, 172, 80);
        for (int y = 138; y <= 210; y += 18) {
            drawLineSeries(11, y, 218, 1, Color.rgb(32, 160, 32), 1);
        }
        drawLineSeries(90, 71, 158, 0, Color.rgb(32, 160, 32), 1);
        drawLineSeries(160, 71, 158, 0, Color.rgb(32, 160, 32), 1);
        String[] rows = {"Points", "Games", "Aces", "Return Aces", "Faults"};
        int[] you = {matchPlayerPointsTotal, matchPlayerGames, serveWinAceCount, serveWinReturnCount, serveLossFaultCount};
        int[] them = {matchOpponentPointsTotal, matchOpponentGames, serveLossAceCount, serveLossReturnCount, serveWinFaultCount};
        for (int i = 0; i < 5; i++) {
            drawShadowText(rows[i], 14, 141 + i * 18, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawAlignedOutlinedString("" + you[i], 122, 141 + i * 18, 2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawAlignedOutlinedString("" + them[i], 192, 141 + i * 18, 2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
    }

    private void drawScreen120() {
        drawCourtBackground();
        // red marker where the serve landed
        if ((serveMarkTimer >= 1 || this.showServeMark) && !hideServeMark) {
            graphics.setColor(Color.rgb(255, 0, 0));
            // The serve mark is stored in court coordinates. Adding 16 and subtracting
            // courtScrollX moves it to the screen, so mark 100 with scroll 20 is drawn centred at
            // x 96.
            graphics.fillArc(16 - courtScrollX + serveMarkX - 4, serveMarkY - 4, 8, 4, 0, 360);
        }
        drawPlayer(0);
        drawPlayer(1);
        String message;
        if (serveWon) {
            switch (serveResult) {
                case 1:
                    serveWinFaultCount++;
                    message = "Come on, let's go already!";
                    break;
                case 2:
                    message = "Should I get a chair?";
                    break;
                case 3:
                    message = "Score!";
                    break;
                case 4:
                case 10:
                    message = "Thanks!";
                    break;
                case 5:
                    message = "Hah! Out!";
                    break;
                case 6:
                    message = "Hey, the court's over here!";
                    break;
                case 7:
                    serveWinAceCount++;
                    message = "An ace! I rock!";
                    break;
                case 8:
                    serveWinReturnCount++;
                    message = "You need a better serve than that!";
                    break;
                case 9:
                    serveWinNetCount++;
                    message = "Ah, just a little higher...";
                    break;
                default:
                    message = "";
                    break;
            }
        } else {
            switch (serveResult) {
                case 1:
                    serveLossFaultCount++;
                    message = "That's okay. I still got one more.";
                    break;
                case 2:
                    message = "I can't believe I did that!";
                    break;
                case 3:
                    message = "Well, that's one for you.";
                    break;
                case 4:
                case 10:
                    message = "Oops...";
                    break;
                case 5:
                    message = "Come on! That was on the line!";
                    break;
                case 6:
                    message = "Whoops. Better lay off some.";
                    break;
                case 7:
                    serveLossAceCount++;
                    message = "Nice serve.";
                    break;
                case 8:
                    serveLossReturnCount++;
                    message = "Hmm, you're better than I thought.";
                    break;
                case 9:
                    serveLossNetCount++;
                    message = "Didn't you see the net there???";
                    break;
                default:
                    message = "";
                    break;
            }
        }
        drawMessage(message, 172, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        String info;
        if (this.serveReturnHits <= 1) {
            String serveName = getServeName(serveShotType);
            // The displayed serve speed is 80% of serveSpeed with integer division, so 150 shows
            // "120 km". The rally screen shows rallySpeedKm unscaled.
            String speed = serveSpeed * 80 / 100 + " km";
            info = serveName + ": " + speed;
        } else {
            info = "Return hits: " + this.serveReturnHits;
        }
        showMessageTouch(info, 45);
        // Result 1 uses message image 0, 2 uses 1, 9 uses 2, and 5 or 6 uses 3. Other results draw
        // no image.
        int result = serveResult;
        if (result != 1) {
            if (result != 2) {
                if (result != 5 && result != 6) {
                    if (result == 9) {
                        drawIcon(2);
                    }
                } else {
                    drawIcon(3);
                }
            } else {
                drawIcon(1);
            }
        } else {
            drawIcon(0);
        }
    }

    /**
     * The frame is drawn one pixel shorter than height. Only style 0 adds an OK button 16 px above
     * the frame bottom and replaces the touch areas. Other styles leave touch areas untouched.
     */
    private void drawDialogWithButton(String title, int x, int y, int width, int height, int style) {
        int innerHeight = height - 1;
        drawFramedBox(x, y, width, innerHeight);
        // title bar gradient
        for (int row = 0; row < 21; row++) {
            // Shade runs from 144 on row 0 down to 6 on row 20, since (21-20)*144/21 = 6. Blue
            // stays at 208.
            int shade = (21 - row) * 144 / 21;
            fillRect(x + 1, y + 1 + row, width - 1, 1, Color.rgb(shade, shade, 208));
        }
        drawMessage(title, y + 6, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        if (style == 0) {
            int buttonY = y + innerHeight - 16;
            drawCenteredText3(" OK ", buttonY, Color.rgb(0, 0, 0), Color.rgb(136, 136, 255));
            resetGame();
            drawOkLabel(buttonY);
        }
    }

    private FrameBitmap loadPrefixedImage(String name) {
        FrameHolder image = ImageLoader.loadImage("T2" + name);
        image.reset();
        return image.getFrame();
    }

    /**
     * The world X is cut to whole hundreds before the offset of 62, so anything under 100 is lost.
     * For example, 7250 with scale 2 and depth 4 gives (72-62)*100*2/4 = 500 plus projectionBaseX.
     * projectionDepth must not be zero.
     */
    private int getBallXPosition() {
        return projectionBaseX + (ballWorldX / 100 - 62) * 100 * projectionScale / projectionDepth;
    }

    /**
     * Mode 1 loads the alternate set. In the other mode, a failure in any load skips every later
     * image and sound, and setResourcesLoaded(true), without notice.
     */
    private void loadResources() {
        if (controlMode != 1) {
            try {
                ballImages2[0] = loadImage("Ball_1.gif");
                ballImages2[1] = loadImage("Ball_2.gif");
                backgroundSprite2 = netSprite = loadImage("Cort.gif");
                board = loadImage("CortNet.gif");
                ballShadowSprite = loadImage("Enemys.gif");
                bufferImage = logoImage = loadImage("Logo.gif");
                courtImage2 = loadImage("MyPic.gif");
                keySprite = opponentImage = loadImage("Serifu.gif");
                ballImage3 = loadImage("ServeJibun.gif");
                fontLoader = loadImage("Shadow.gif");
                ballSprite2 = loadImage("Title.gif");
                extraImage = null;
                IdHolder hitData = ImageLoader.loadIdHolder("hit.mld");
                hitData.reset();
                (hitSound = new Audio()).setSound(hitData);
                hitSound.setVolume(100);
                IdHolder openingData = ImageLoader.loadIdHolder("opening.mld");
                openingData.reset();
                (openingMusic = bgmPlayer = audio = sePlayer = new Audio()).setSound(openingData);
                openingMusic.setVolume(musicVolume);
                setResourcesLoaded(true);
            } catch (Exception e) {}
            return;
        }
        loadAltResources();
    }

    /**
     * Hook called after every grid setup. It currently does nothing.
     */
    private void onTouchGridChanged() {}

    /**
     * Pending overlays are drawn in the fixed order 7, 8, 9, 10, along one of three paths. If a
     * frame is already open, they draw into it. If the surface is ready, the canvas is locked
     * around them. Otherwise a frame is begun and ended around them. All pending flags are cleared
     * together under SyncLock.lock.
     */
    private void drawPendingOverlays() {
        if (!overlay7Pending && !overlay8Pending && !overlay9Pending && !overlay10Pending) {
            return;
        }
        drawingOverlays = true;
        synchronized (SyncLock.lock) {
            if (sharedCanvas.isCanvasLocked()) {
                if (overlay7Pending) {
                    triggerButton(7);
                }
                if (overlay8Pending) {
                    triggerButton(8);
                }
                if (overlay9Pending) {
                    triggerButton(9);
                }
                if (overlay10Pending) {
                    triggerButton(10);
                }
            } else if (sharedCanvas.isSurfaceReady()) {
                // only the game thread may lock the surface; others defer the drawing
                if (Thread.currentThread().getId() != gameThread.getId()) {
                    overlayDeferred = true;
                    return;
                }
                boolean opened = !sharedCanvas.isCanvasLocked();
                if (opened) {
                    sharedCanvas.beginFrame();
                }
                if (overlay7Pending) {
                    triggerButton(7);
                }
                if (overlay8Pending) {
                    triggerButton(8);
                }
                if (overlay9Pending) {
                    triggerButton(9);
                }
                if (overlay10Pending) {
                    triggerButton(10);
                }
                if (opened) {
                    sharedCanvas.endFrame();
                }
            } else {
                sharedCanvas.beginFrame();
                if (overlay7Pending) {
                    triggerButton(7);
                }
                if (overlay8Pending) {
                    triggerButton(8);
                }
                if (overlay9Pending) {
                    triggerButton(9);
                }
                if (overlay10Pending) {
                    triggerButton(10);
                }
                sharedCanvas.endFrame();
            }
            overlay7Pending = false;
            overlay8Pending = false;
            overlay9Pending = false;
            overlay10Pending = false;
        }
        drawingOverlays = false;
    }

    /**
     * Every slot is enabled first, then the first three take the given flags, each only if the
     * slot exists.
     */
    private void drawListBox(int x, int y, int cellWidth, int cellHeight, int count, boolean firstEnabled, boolean secondEnabled, boolean thirdEnabled) {
        gridOwnerState = state;
        gridX = x;
        gridY = y;
        gridCellWidth = cellWidth;
        gridCellHeight = cellHeight;
        gridCount = count;
        for (int slot = 0; slot < count; slot++) {
            slotEnabled[slot] = true;
        }
        if (count > 0) {
            slotEnabled[0] = firstEnabled;
        }
        if (1 < count) {
            slotEnabled[1] = secondEnabled;
        }
        if (2 < count) {
            slotEnabled[2] = thirdEnabled;
        }
        onTouchGridChanged();
    }

    /**
     * Centred on a 240 px wide screen.
     */
    private void drawMessage(String text, int y, int color, int outlineColor) {
        drawOutlinedString(text, (240 - measureLines(text)) / 2, y, color, outlineColor);
    }

    // The touch code's pressed look for every button goes through here.
    // keys 31 to 34 are diagonals made of two direction keys
    private void pressDirectionKey(int key, boolean pressed) {
        // 31 presses keys 0 and 2, 32 presses 0 and 3, 33 presses 1 and 2, and 34 presses 1 and 3.
        // The break cases fall through to key 2 below.
        switch (key) {
            case 31:
                setKeyPressed(0, pressed);
                break;
            case 32:
                setKeyPressed(0, pressed);
                setKeyPressed(3, pressed);
                return;
            case 33:
                setKeyPressed(1, pressed);
                break;
            case 34:
                setKeyPressed(1, pressed);
                setKeyPressed(3, pressed);
                return;
            default:
                setKeyPressed(key, pressed);
                return;
        }
        setKeyPressed(2, pressed);
    }

    /**
     * Soft key labels are cleared before the screen is redrawn.
     */
    private void drawScreen104() {
        setSoftKeyLabel(1, "");
        setSoftKeyLabel(2, "");
        clearBlack();
        drawDialog("ADVANCED CHALLENGES", 0, 0, 240, 240);
        // the challenges' flags as record "1" keeps them and allLoaded reads them: all 13 from
        // Yonyon beaten in round 0 of an EXHIBITION, the point-less match with Dokorvich (9), the
        // World Ranking of 10 or better (drawScreen103)
        challenge1Cleared = isImageLoaded;
        challenge2Cleared = canAdvanceFlag;
        challenge3Cleared = isFast;
        drawChallengeEntry("Beat all players from Yonyon to\nSampson 6-0 in EXHIBITION mode!", 30, 1, challenge1Cleared);
        drawChallengeEntry("Don't give up any points to\nDokorvich in ELIMINATION mode!", 80, 2, challenge2Cleared);
        drawChallengeEntry("Get a World Ranking of 10 or better!", 130, 3, challenge3Cleared);
        drawCenteredText("Clear all 3 challenges and beat\nLeslie 3-0 in ELIMINATION mode to face\nan even tougher player and raise your\nskill limits.",
                164, Color.rgb(0, 0, 0));
    }

    private void drawScore(boolean forPlayer, int x, int y) {
        boolean showGames = this.showGameCount;
        int narrowShift = 3;
        String text;
        int textX;
        int color;
        int outlineColor;
        if (showGames) {
            int value;
            if (forPlayer) {
                value = playerPoints;
            } else {
                value = opponentPoints;
            }
            text = "" + value;
            // Single-digit game counts are shifted 3 px right so they line up with two-digit ones.
            textX = (value >= 10 ? 0 : narrowShift) + x;
            color = Color.rgb(255, 255, 255);
            outlineColor = Color.rgb(0, 0, 0);
        } else {
            // tennis scoring: 0, 15, 30, 40 and "A" (shown as 50) for advantage
            int player = playerPoints;
            int points = 40;
            // While both sides have at most 3 points, the score shows 0, 15 and 30, and 3*15 = 45
            // is shown as 40. Beyond that, both sides show 40 when tied, and the leader shows "A"
            // while the other shows 40. For example, 5 to 4 shows A against 40.
            if (player <= 3 && opponentPoints <= 3) {
                int shown;
                if (forPlayer) {
                    shown = player * 15;
                } else {
                    shown = opponentPoints * 15;
                }
                if (shown != 45) {
                    points = shown;
                }
            } else {
                int other = opponentPoints;
                if (player != other && (player > other ? forPlayer : !forPlayer)) {
                    points = 50;
                }
            }
            if (points != 50) {
                drawAlignedOutlinedString("" + points, x, y, 2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                return;
            }
            // "A" goes through drawScoreText shifted 3 px, not through the right-aligned path used
            // for numbers.
            textX = 3 + x;
            color = Color.rgb(255, 255, 255);
            outlineColor = Color.rgb(0, 0, 0);
            text = "A";
        }
        drawOutlinedString(text, textX, y, color, outlineColor);
    }

    public static GameCanvas canvas;
    private boolean inputLocked;
    private int cpuPower;
    private int currentStat0;
    private boolean flagGc;
    private int currentStat1;
    private int currentStat2;
    private boolean deferUpdate;
    private int prevBallX;
    private int currentStat3;
    private int cameraY;
    private int currentStat4;
    private boolean dirty2;
    private int gameCount;
    private int currentStat5;
    private boolean startPending;
    private int winCount;
    private int currentStat6;
    private boolean buttonsHidden;
    private int roundIndex;
    private boolean soundMuted;
    private int selectedItem;
    private int scrollOffset;
    private int currentStat7;
    private long startTime;
    private int currentStat8;
    private int scorePlayer;
    private int currentStat9;
    private int ballX5;
    private boolean isObChanged;
    private boolean isPbChanged;
    private int savedStat0;
    private int savedStat1;
    private int scoreEnemy;
    private int savedStat2;
    private boolean mirrorRight;
    private int savedStat3;
    private boolean isMirrored;
    private FrameBitmap spriteTop;
    private int nextY;
    private int savedStat4;
    private boolean mirrorFlag;
    private FrameBitmap spriteUp;
    private int savedStat5;
    private FrameBitmap spriteLeft;
    private int baseDelay;
    private int savedStat6;
    private FrameBitmap spriteRight;
    private int altDelay;
    private int savedStat7;
    private FrameBitmap spriteDown;
    private int savedStat8;
    private FrameBitmap spriteAlt;
    private int cycleValue;
    private int savedStat9;
    private FrameBitmap spriteBall;
    private int courtOffset;
    private int prevBallHeight;
    private FrameBitmap spriteServe;
    private int rankCount;
    private int dropHeight;
    private int ballVelocity;
    private FrameBitmap spriteIdle;
    private int ballRow;
    private int energy;
    private FrameBitmap spriteRun;
    private int hitCount4;
    private int bonusPoints;
    private FrameBitmap spriteSwing;
    private int loopIndex;
    private boolean menuVisible;
    private int animFrame;
    private boolean replayMode;
    private FrameBitmap spriteDive;
    private int bonusA;
    private int pendingDelay;
    private FrameBitmap forehandSprite;
    private boolean serveReady;
    private int maxPower;
    private FrameBitmap backhandSprite;
    private int courtLeft;
    private FrameBitmap spriteSmash;
    private FrameBitmap spriteCelebrate;
    private FrameBitmap spriteType21;
    private boolean rallyActive;
    private FrameBitmap spriteType22;
    private int exitCode;
    private boolean matchStarted;
    private int bounceCount2;
    private FrameBitmap serveSprite;
    private boolean initialized;
    private int ballBias;
    public int cursorX;
    private boolean loopActive;
    private boolean redrawPending;
    private GameCanvas gameScreen;
    public int lastOrientation;
    private int messageTimer;
    private boolean isCenterHit;
    private int ballPrevY;
    private int playTime;
    private int ballRatingMax;
    private boolean flagZ1;
    private int[] setScores;
    private int[] pointHistory;
    private int[] rallyHistory;
    private int[] enemyStats;
    private int[] recordTable;
    private int[] shotCounts;
    private int lastMinute;
    private boolean[] hitFlags = new boolean[4];
    private boolean[] isMenuItemActive = new boolean[31];

	// Writes three RGB colours into the GIF palette bytes before decoding.
	private FrameBitmap loadRecoloredSprite(byte[] data, int colorA, int colorB, int colorC) {
        // Each colour is an int laid out as 0xRRGGBB and is split into three bytes, red first. For
        // 0x123456 the bytes are 0x12, 0x34 and 0x56, and any bits above 24 are dropped. Offsets
        // 19, 22 and 25 are colour-table entries 2, 3 and 4 of a GIF whose table follows the
        // 6-byte header and 7-byte screen descriptor. colorB fills the lower entry, not colorA.
        // The buffer is changed in place, so callers must read a fresh copy for every recolour.
        data[19] = (byte) ((colorB & 0xFF0000) >> 16);
        data[20] = (byte) ((colorB & 0xFF00) >> 8);
        data[21] = (byte) (colorB & 0xFF);
        data[22] = (byte) ((colorA & 0xFF0000) >> 16);
        data[23] = (byte) ((colorA & 0xFF00) >> 8);
        data[24] = (byte) (colorA & 0xFF);
        data[25] = (byte) ((colorC & 0xFF0000) >> 16);
        data[26] = (byte) ((colorC & 0xFF00) >> 8);
        data[27] = (byte) (colorC & 0xFF);
        FrameHolder holder = ImageLoader.decodeGif(data);
        holder.reset();
        FrameBitmap frame = holder.getFrame();
        return frame;
    }
     
    private int getPlayerScreenX() {
        // This is the same projection as getLaneX with a fixed column of 62, and the result is in
        // the same hundredths units.
        int i = nextY + (ballX5 - 62) * 100 * ballVelocityX / ballVelocity;
        return i;
    }
     
    private void loadAltResources() {
        FrameHolder frameholder;
        // Each file lands in the field assigned beside it, not the one its name suggests. For
        // example, AndDown.png goes to spriteUp and AndLabel2.png goes to spriteDown. reset() is
        // called before every getFrame().
        frameholder = ImageLoader.loadImage("AndBase.png");
        frameholder.reset();
        backgroundSprite = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndUp.png");
        frameholder.reset();
        spriteTop = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndDown.png");
        frameholder.reset();
        spriteUp = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndLeft.png");
        frameholder.reset();
        spriteLeft = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndRight.png");
        frameholder.reset();
        spriteRight = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndType21.png");
        frameholder.reset();
        spriteType21 = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndType22.png");
        frameholder.reset();
        spriteType22 = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndType23.png");
        frameholder.reset();
        serveSprite = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndLabel2.png");
        frameholder.reset();
        spriteDown = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndLabel3.png");
        frameholder.reset();
        spriteAlt = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndLabel4.png");
        frameholder.reset();
        spriteBall = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndEnter.png");
        frameholder.reset();
        spriteServe = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndYBase1.png");
        frameholder.reset();
        leftSprite = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndYBase2.png");
        frameholder.reset();
        courtSprite = frameholder.getFrame();

        frameholder = ImageLoader.loadImage("AndYUp.png");
        frameholder.reset();
        spriteIdle = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndYDown.png");
        frameholder.reset();
        spriteRun = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndYLeft.png");
        frameholder.reset();
        spriteSwing = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndYRight.png");
        frameholder.reset();
        spriteDive = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndYEnter.png");
        frameholder.reset();
        backhandSprite = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndYLabel2.png");
        frameholder.reset();
        forehandSprite = frameholder.getFrame();
        frameholder = ImageLoader.loadImage("AndMGames.png");
        frameholder.reset();
        spriteSmash = frameholder.getFrame();

        frameholder = ImageLoader.loadImage("AndYMini.png");
        frameholder.reset();
        spriteCelebrate = frameholder.getFrame();

        // The mirroring flags are set only after every sprite has loaded.
        mirrorRight = true;
        isMirrored = true;
        mirrorFlag = false;
     }

    private void applyPendingActions() {
        if (this.isObChanged || this.isPbChanged) {
            synchronized (SyncLock.lock) {
                if (canvas.isCanvasLocked()) {
                    // Button 6 is redrawn before button 5 in every branch.
                    if (this.isPbChanged) {
                        triggerButton(6);
                    }
                    if (this.isObChanged) {
                        triggerButton(5);
                    }
                } else if (canvas.isSurfaceReady()) {
                    // Only the game thread may draw here; other threads defer the update.
                    if (Thread.currentThread().getId() != this.gameThread.getId()) {
                        // Returning here leaves both change flags set, so the pending buttons are
                        // redrawn on a later call. deferUpdate records that one is owed.
                        this.deferUpdate = true;
                        return;
                    }
                    boolean opened = !canvas.isCanvasLocked();
                    if (opened) {
                        canvas.beginFrame();
                    }
                    if (this.isPbChanged) {
                        triggerButton(6);
                    }
                    if (this.isObChanged) {
                        triggerButton(5);
                    }
                    if (opened) {
                        canvas.endFrame();
                    }
                } else {
                    // No frame is open, so one is opened just for these two buttons and closed
                    // again.
                    canvas.beginFrame();
                    if (this.isPbChanged) {
                        triggerButton(6);
                    }
                    if (this.isObChanged) {
                        triggerButton(5);
                    }
                    canvas.endFrame();
                }
                // The flags are cleared only after one of the three redraw paths has run, and
                // still under the lock.
                isObChanged = false;
                isPbChanged = false;
            }
        }
    }

    /**
     * An empty array gives 0.
     */
    private int maxTextWidth(String[] texts) {
		int max = 0;
		for (int i = 0; i < texts.length; i++) {
			int w = gameScreen.stringWidth(texts[i]);
			if (max <= w) {
				max = w;
			}
		}
		return max;
	}

	private void drawCenteredText(String message) {
        int lines = 0;
        for (int i = 0; i < message.length(); i++) {
            if (message.charAt(i) == '\n') {
                lines++;
            }
        }
        // This uses drawBanner's box height, 28 plus 16 per newline, centred in 240 px. Two
        // newlines give height 60 and y = 90.
        int y = (240 - (28 + lines * 16)) / 2;
        drawBanner(message, y);
	}

	private void setButtonPressed(int keyId, boolean visible) {
		// A negative index means keyId has no button, and the call does nothing.
		int idx = indexOfPlayerId(keyId);
		if (idx >= 0) {
			// The buttons lie in the panels beside the game's screen: a frame's clip to that
			// screen is dropped (setViewport) while one is drawn, and set again after.
			graphics.setViewport(origX, origY, screenX, screenY, scale);
			// Held buttons redraw their label text, shifted by offsetX/offsetY, and take on the
			// given visibility. The other path ignores visible and marks the item inactive.
			if (buttonHeld[idx]) {
				String label = new String(labelBuffers[idx]);
				drawButton(keyId, label,
					hitboxX[idx] - offsetX, hitboxTop[idx] - offsetY,
					hitboxWidth[idx], hitboxHeight[idx], visible);
				isMenuItemActive[idx] = visible;
			} else if (!buttonsHidden) {
				boolean eligible;
				// Key 4 needs needsRedraw2, keys 21 to 30 need pressed, keys 11 to 12 need flipped
				// or dragging, and keys 7 to 10 need confirmed. Every other key is always
				// eligible.
				if (keyId == 4) {
					eligible = needsRedraw2;
				} else if (21 <= keyId && keyId <= 30) {
					eligible = pressed;
				} else if (11 <= keyId && keyId <= 12) {
					eligible = flipped || dragging;
				} else if (keyId == 12) {
					eligible = dragging || flipped;
				} else if (7 <= keyId && keyId <= 10) {
					eligible = confirmed;
				} else {
					eligible = true;
				}
				if (eligible) {
					// The exact hitbox is repainted only in portrait without spin or rotation,
					// with option bit 0x400 clear, and for keys outside 14 to 20. Otherwise the
					// area grows by 1 px per side, so a 20×10 box at (5,5) becomes 22×12 at (4,4).
					if (isPortrait && !hasSpin && !hasRotated && (optionFlags & 0x400) == 0
							&& (14 > keyId || keyId > 20)) {
						drawSprite(hitboxX[idx], hitboxTop[idx], hitboxWidth[idx],
							hitboxHeight[idx]);
					} else {
						drawSprite(hitboxX[idx] - 1, hitboxTop[idx] - 1,
							hitboxWidth[idx] + 2, hitboxHeight[idx] + 2);
					}
					isMenuItemActive[idx] = false;
				}
			}
			if (graphics.isCanvasLocked()) {
				graphics.setClip(0, 0, 240, 240);
			}
		}
	}

	private void drawMainPage() {
        gameScreen.setClip(0, 0, 240, 240);
        // Positions are stored in hundredths of a pixel, so /100 gives pixels. The 9×8 box at -4
        // covers the 8×8 ball drawn at posX-4. This first box is the ball as raised by last
        // frame's height, and the next one is its ground spot.
        drawClipped(this.prevBallX / 100 - 4, this.cameraY / 100 - 4 - this.prevBallHeight / 100, 9, 8);
		drawClipped(this.prevBallX / 100 - 4, this.cameraY / 100 - 4, 9, 8);
        // These two rectangles are the player and the opponent where drawFrame and
        // drawSpriteFrame last drew them.
        drawClipped(this.frameX, this.frameY, this.frameWidth, this.frameHeight);
        drawClipped(this.spriteX, this.spriteY, this.spriteWidth, this.spriteHeight);

        int posX = this.ballX2 / 100;
        int posY = this.ballY2 / 100;

        // Java's % keeps the sign, so the counter is made non-negative first to keep the index at
        // 0 or 1. Integer.MIN_VALUE stays negative after negation but is even, so it still yields
        // 0.
        int blinkFrame = this.frameCounter <= 0 ? (-this.frameCounter) : this.frameCounter;
        blinkFrame %= 2;
        int ballShadowY = this.ballSpeed3 / 100;

		// fontLoader is drawn at ground level and the ball image is lifted by the height. For
		// example, ballSpeed3 = 700 draws it 7 px higher.
		gameScreen.drawImage(fontLoader,             posX - 4, posY - 4);
        gameScreen.drawImage(ballImages2[blinkFrame], posX - 4, posY - 4 - ballShadowY);
        int shadowBoxHalf = 8;
        // 15-(120-posY) equals posY-105. In the AI case, the 8×8 patch of board is copied back
        // over the ball only for rows 100 to 116 while the height is below that. For example, posY
        // 110 needs a height under 5 px.
        if ( (this.ballDown && !this.aiEnabled) || (this.aiEnabled && !this.ballDown && ( (posY <= 116) && (posY >= 100) ) && ( ballShadowY < (15-(120-posY)) ) ) ) {
        	gameScreen.drawRegion(board, posX - 4, posY - 4 - ballShadowY,  posX - 4, posY - 4 - ballShadowY,
        			shadowBoxHalf, shadowBoxHalf);
		}
        drawPlayerAnimation();
        drawCharacterSprite();

        // These are saved after drawing so the next frame's erase pass clears exactly what was
        // just drawn. Moving them earlier would erase the new position instead.
        this.prevBallX  = this.ballX2;
        this.cameraY    = this.ballY2;
        this.prevBallHeight= this.ballSpeed3;
     }

	private void drawStatusText(boolean withOutline, int x, int y) {
         String text = formatScore(withOutline);
         // Empty strings are shifted too.
         if (text.length() <= 1) {
                 x += 3;
         }
         drawShadowText(text, x, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	private FrameBitmap loadRecoloredSpriteAlt(byte[] data, int colorA, int colorB, int colorC) {
		// This is the same split as loadRecoloredSprite but three bytes earlier, so offsets 16, 19
		// and 22 are entries 1, 2 and 3. colorB still goes first, then colorA, then colorC.
		data[16] = (byte) ((colorB & 0xFF0000) >> 16);
		data[17] = (byte) ((colorB & 0xFF00) >> 8);
		data[18] = (byte) (colorB & 0xFF);
		data[19] = (byte) ((colorA & 0xFF0000) >> 16);
		data[20] = (byte) ((colorA & 0xFF00) >> 8);
		data[21] = (byte) (colorA & 0xFF);
		data[22] = (byte) ((colorC & 0xFF0000) >> 16);
		data[23] = (byte) ((colorC & 0xFF00) >> 8);
		data[24] = (byte) (colorC & 0xFF);
		FrameHolder holder = ImageLoader.decodeGif(data);
		holder.reset();
		FrameBitmap frame = holder.getFrame();
		return frame;
	 }

	private int getLaneX(int pos) {
		int vel = this.ballVelocity;
		// A zero velocity would divide by zero below, so 12000 is returned instead.
		if (vel == 0) {
        	return 12000;
        }

		int mode = this.exitCode;
		if (mode == 1 && (phase == 8 || isCenterHit)) {
			return nextY;
		}

		// Multiplying before dividing keeps precision in integer maths. With nextY 12000, ballX5
		// 100, cellY[pos] 50, ballVelocityX 30 and vel 150, the result is 12000 + 25*100*30/150 =
		// 12500.
		int rx = nextY + (ballX5 - (cellY[pos] + 25)) * 100 * ballVelocityX / vel;

		// The extra shift applies only in mode 0 with soundOn, and only when bounceX exceeds
		// randomBelow2(2000), so a higher bounceX passes the test more often.
		if ((mode == 0) && (soundOn)
				&& (bounceX > randomBelow2(2000))) {

			// The two branches shift in opposite directions for the same rating. Ratings other
			// than 4, 6 and 7 leave rx unchanged.
			if (mirrored && !flagZ1) {
    			switch (this.ballRatingMax) {
    			// With cameraPanX[0] = 400, case 6 adds 100, case 4 subtracts 200 on cpuSide or
    			// 100 otherwise, and case 7 subtracts 240 or 200. Integer division drops
    			// remainders.
    			case 6:
    				rx += cameraPanX[0] / 4;
                    break;

    			case 4:
    				if (cpuSide)
    					rx -= cameraPanX[0] / 2;
    				else
    					rx -= cameraPanX[0] / 4;
                    break;

    			case 7:
    				if (cpuSide)
    					rx -= cameraPanX[0] * 60 / 100;
    				else
    					rx -= cameraPanX[0] / 2;
                    break;
    			}
			} else {
    			switch (this.ballRatingMax) {
    			case 6:
    				rx -= cameraPanX[flagZ1 ? 1 : 0] / 4;
                    break;

    			case 4:
    				rx += cameraPanX[flagZ1 ? 1 : 0] / 4;
                    break;

    			case 7:
    				rx += cameraPanX[flagZ1 ? 1 : 0] / 2;
                    break;
                }
            }
        }

		return rx;
	}

	private void loadCharacterSprite(int id) {
		try {
        InputStream is = ResourceLoader.openStream("ServeTeki.gif");
        // A fresh buffer is read on every call because recolouring overwrites its palette bytes.
        // The file must fit in 6500 bytes.
        byte[] data = new byte[6500];
        is.read(data);
        is.close();

        if (bitmapCache != null)
        	bitmapCache.dispose();
        FrameBitmap ret;
        switch (id) {
        	case 3:
        		ret = loadRecoloredSprite(data, 15436041, 16752768, 16711680);
        		break;

        	case 1:
        		ret = loadRecoloredSprite(data, 11513685, 16768672, 255);
        		break;

        	case 2:
        		ret = loadRecoloredSprite(data, 11513685, 16768672, 16711680);
        		break;

        	case 8:
        		ret = loadRecoloredSprite(data, 7868946, 16764288, 12582944);
        		break;

        	case 6:
        		ret = loadRecoloredSprite(data, 11513685, 16765840, 16711680);
        		break;

        	// Ids 0 and 7 share one colour set.
        	case 0:
        	case 7:
        		ret = loadRecoloredSprite(data, 7621120, 16764288, 65280);
        		break;

        	case 5:
        		ret = loadRecoloredSprite(data, 7621120, 16764288, 255);
        		break;

        	case 9:
        		ret = loadRecoloredSprite(data, 24720, 16496471, 5243040);
        		break;

        	case 10:
        		ret = loadRecoloredSprite(data, 0, 16496471, 128);
        		break;

        	case 4:
        		ret = loadRecoloredSprite(data, 0, 16756288, 65280);
        		break;

        	default:
        		return;
        }

		bitmapCache = ret;
        } catch (Exception exception) {
		}
	}

	private void loadConfigArrays() {
        // Sides 0 and 1 fill the arrays, and column 2 fills the single fields. Ratings 0 and 1
        // swap for side 0 when mirrored, and for column 2 when gameOver2.
        for (int side=0; side<2; side++ ) {
            if (mirrored && side==0) {
               ballTrail[side] = computeRating(1,side);
               altBaseArr[side] = computeRating(0,side);
            } else {
               ballTrail[side] = computeRating(0,side);
               altBaseArr[side] = computeRating(1,side);
            }
            ballSpinArr[side] = computeRating(3,side);
            backSpinAmount[side] = computeRating(2,side);
            rallyArr[side] = computeRating(4,side);
            powerLevels[side] = computeRating(7,side);
            crowdMood[side] = computeRating(6,side);
            accuracyLevels[side] = computeRating(8,side);
            cameraPanX[side] = computeRating(9,side);
            cameraPanY[side] = computeRating(10,side);
        }
		if (gameOver2) {
			ballPrevY = computeRating(1, 2);
            playTime = computeRating(0, 2);
        } else {
			ballPrevY = computeRating(0, 2);
			playTime = computeRating(1, 2);
		}
        aiSpeed2=computeRating(3,2);
        controlSkill=computeRating(2,2);
        ballTargetIndex=computeRating(4,2);
        bounceX=computeRating(5,2);
        cpuPower=computeRating(6,2);
        aiDelay=computeRating(7,2);
        ballHeight=computeRating(8,2);
        shotAngle=computeRating(9,2);
        elapsedTime=computeRating(10,2);
        // The opponent serves (setupStage, side 1) by its own serve skills: column 2's Serve
        // Speed, Control and Accuracy, just read.
        accuracyLevels[1] = ballHeight;
        cameraPanX[1] = shotAngle;
        cameraPanY[1] = elapsedTime;

        // The derived values read the arrays just filled, so they must stay after the loop. For
        // example, crowdMood[0] = 950 gives baseDelay 315 and altDelay 119.
        baseDelay=265+(crowdMood[0]/19);
        altDelay=60+(crowdMood[0]/16);
        keyCode=200+(crowdMood[0]/16);
        cycleValue=160+(crowdMood[0]/16);
        courtOffset=110+(crowdMood[0]/15);
        // updateGame's steps up and down the court, and its Slice/Lob rating (id 2), are these
        wideCourtPx = cycleValue;
        backStepPx = courtOffset;
        backSpinDegrees = backSpinAmount;
        rankCount=150+(crowdMood[1]/17);
        cursorY2=110+(crowdMood[1]/15);
        // This goes negative once crowdMood[1] exceeds 1299. angle2 caps its input at 1999, so
        // angle2 never exceeds 269.
        spinLimit=(1299-crowdMood[1])/11;
        energy=(1999-ballTrail[1])/110;
        randomSeed=(1999-altBaseArr[1])/110;
        angle2=70+((crowdMood[1] < 1999 ? crowdMood[1] : 1999)/10);
        pendingDelay=(crowdMood[1]/450);
        // This is the plain mean of five side-1 ratings, truncated.
        ballRow=(ballTrail[1]+altBaseArr[1]+backSpinAmount[1]+ballSpinArr[1]+rallyArr[1])/5;

        hitCount4=2200;
        ballSpeed7=15;
        bonusA=30;
        // The opponent's strokes (updatePlayer) read column 2 under their own names, in the
        // formulas updateGame reads side 0's by: forehand and backhand (ballTrail/altBaseArr),
        // Smash (ballSpinArr: a smash's risk), Volley (rallyArr: the volley's speed limit); its
        // Slice/Lob (backSpinDegrees: the slice's and lob's risk) is controlSkill above. Its
        // chance of a slice on a late swing, in percent, is the table's aggression column
        // (loadShotParams), and the ball must be over 2200 for its smash, as for Game 1's CPU
        // (updatePlay). Its row of colorTable (column 0, which drawPlayer draws the swing by)
        // is the opponent's.
        forehandSkill = ballPrevY;
        backhandSkill = playTime;
        powerSkill = aiSpeed2;
        volleySkill = ballTargetIndex;
        aggression = playerAggression;
        smashHeight = hitCount4;
        characterIndex = activePlayer;

        // cpuPower 640 gives maxPower 121, courtLeft 38, ballSeed 54, bounceCount2 134 and
        // ballBias 1.
        maxPower=100+(cpuPower/30);
        courtLeft=28+(cpuPower/64);
        ballSeed=(1299-cpuPower)/12;
        aiHitTarget=(1999-ballPrevY)/120;
		fadeLevel = (1999 - playTime) / 120;
        bounceCount2 = 70 + ((cpuPower < 1999 ? cpuPower : 1999) / 10);
        ballBias = (cpuPower / 450);
        }

	private void startNewRound() {
		 sleepQuietly(150L);

		 applyOrientation(cursorX);
		 lastOrientation = cursorX;

		 if (!dirty2 && !startPending) {
			 startPending = true;
		 }

		 saveConfig();
		 lastMinute = 0;
		 dirtyFlag = true;
	}

	private void refreshMenu() {
		if (controlMode == 1) {
			updateHintMenu();
    	} else if (state == 110) {
			if (isPortrait) {
		        setButtonLabels("", "", "SLICE", "");
            } else {
            	setButtonLabels("SLICE", "", "", "");
            }
         } else {
			setButtonLabels("", "", "", "");
		}
	}

	private void drawBanner(String message, int y) {
		int lines = 0;
		for (int i = 0; i < message.length(); i++) {
			if (message.charAt(i) == '\n') {
				lines++;
			}
		}
		int h = 28 + lines * 16;
		// The 12 px padding on each side matches the text offset x+12. For example, 100 px of text
		// gives w 124 and x 58.
		int w = measureWidth(message) + 24;
		int x = (240 - w) / 2;

		drawGradientBar(x, y, w, h);
		drawRect(x, y, w, h, Color.rgb(255, 255, 0));
		showCenteredMessage(message, x + 12, y + 8, Color.rgb(255, 255, 255));
	}

	private void triggerButton(int keyId) {
		int idx = indexOfPlayerId(keyId);
		if (idx >= 0) {
			// This passes the button's current active state back in.
			setButtonPressed(keyId, isMenuItemActive[idx]);
		}
	}

	private void drawResultMessage() {
		String message = "";
	    drawCourtBackground();
	    drawPlayerAnimation();
        drawCharacterSprite();

        drawScoreboard();

        // Only fatigue values 1 and 2 show a message.
        switch (fatigue) {
         case 2:
        	 message = "You're on fire!";
        	 drawCenteredText2(message, 150, Color.rgb(255, 255, 0), Color.rgb(0,0,0));
        	 break;

         case 1:
        	 message = "Doin' great!";
        	 drawCenteredText2(message, 150, Color.rgb(255, 255, 0), Color.rgb(0,0,0));
        	 break;
        }
        // These record positions for drawFrame's erase pass, as drawFrame itself does after
        // drawing.
        this.prevBallX = this.ballX2;
        this.cameraY = this.ballY2;
	}

	private void drawDialog(String message, int y) {
		int whigh = countChar(message, '\n') + 1;
		int w = measureLines(message) + 24;
		int x = (240 - w) / 2;
		// The height is 14 px per line plus 14, so three lines give 56. Unlike drawBanner, this
		// counts lines, not newlines.
		drawHighlightFrame(x, y, w, 14 * whigh + 14);
		drawColoredText(message, x + 12, y + 8, Color.rgb(255, 255, 255));
	}

	private String getKeyLabel(int keyId) {
		switch (keyId) {
		case 0:
			return "上キー";
		case 1:
			return "下キー1";
		case 2:
			return "下キー2";
		case 3:
			return "左ソフトキー";
		case 4:
			return "右ソフトキー";
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			// Keys 5 to 14 map to digit keys 0 to 9, so keyId 7 gives digit 2. Unknown keys return
			// an empty label.
			return "数字" + (keyId - 5) + "キー";
		}
		return "";
	}

	// returns target x coordinate
	private int getLaneTargetX(int pos) {
		int vel = this.ballVelocity;
		if (vel == 0) {
        	return 12000;
        }

		int mode = this.exitCode;
		if (mode == 1 && (phase == 8 || isCenterHit)) {
			return nextY;
		}

		// This uses the same guards as getLaneX but aims at aimPoint[pos] with no random shift.
		return nextY + (ballX5 - (aimPoint[pos])) * 100 * ballVelocityX / vel;
	}

	private void loadEnemySprite(int phase) {
		try {
        String resource = gameOver2 ? "T2ServeTekiL.gif" : "T2ServeTeki.gif";
        InputStream is = ResourceLoader.openStream(resource);
        byte[] data = new byte[6500];
        is.read(data);
        is.close();

		if (ballImage2 != null) {
			ballImage2.dispose();
		}

		// The row's entries 3, 2 and 1 become colorA, colorB and colorC, and entry 0 is not used
		// here. An out-of-range phase throws inside the try and is ignored. The parameter phase
		// hides the field of the same name.
		int[] colors = colorTable[phase];
		ballImage2 = loadRecoloredSpriteAlt(data, colors[3], colors[2], colors[1]);

        } catch (Exception e) {
		}
	}

	// Keeps a copy of the current statistics.
	// The opponent profile (drawScreen110, column 0 with isSelected): the opponent's stats, as
	// loadShotParams reads them from courtRects, go to the column drawStatsMenu shows. The
	// player's own column comes back from the skill levels with initPlayer(0).
	private void saveState() {
		forehandExp[0] = playerServePower;
		backhandExp[0] = playerStrokePower;
		dropRates[0] = playerVolley;
		comRects[0] = playerSpeed;
		laneStepE[0] = playerReaction;
		bottomYs[0] = playerControl;
		enduranceExp[0] = playerStamina;
		animFrame2[0] = playerFootwork;
		colors[0] = playerSlice;
		angleTable[0] = playerLob;
	}

	private void copyPreviousState() {
		statBase0 = statValue0;
		statBase1 = statValue1;
		statBase2 = statValue2;
		statBase3 = statValue3;
		statBase4 = statValue4;
		statBase5 = statValue5;
		statBase6 = statValue6;
		statBase7 = statValue7;
		statBase8 = statValue8;
		statBase9 = statValue9;
	}

	// Waits until all input is released and then pressed again.
	private void waitForInputRelease() {
		 // flagGc stays true for the whole wait.
		 this.flagGc = true;
		 // hitFlags[0] counts as input too. Both loops poll every 15 ms and block the caller until
		 // a fresh press.
		 while ( getInputFlags() != 0 || hitFlags[0] ) {
	 		sleepQuietly(15L);
		 }
		 while ( getInputFlags() == 0 && !hitFlags[0] ) {
	 		sleepQuietly(15L);
		 }
		 this.flagGc = false;
	}

    private void updateHintMenu() {
        // States 0, 102, 103 and 108 draw no button, and neither do 121, 122 and 126. States 123
        // to 125 draw the MIN label, and any other state draws the menu button.
        if (state != 0 && state != 108 && state != 102 && state != 103) {
            switch (state) {
            case 121:
            case 122:
            case 126:
                break;
            case 123:
            case 124:
            case 125:
                drawMinLabel();
                break;
            default:
                drawMenuButton();
                break;
            }
        }

        switch (state) {
        case 124:
            setButtonLabels("MIN", "MAX", "-10", "+10");
            break;

		case 102:
			if (isPortrait) {
				setButtonLabels("", "", "SLICE", "");
			} else {
				setButtonLabels("SLICE", "", "", "");
			}
			break;

        default:
            setButtonLabels("", "", "", "");
            break;
        }
    }

    private int scrollStepY;
    private boolean secretBossUnlocked;
    private byte bgmVolume;
    private boolean tutorialDone;
    private boolean vibrationOn;
    private int lastCharacter;
    private int totalMoney;
    private int totalExperience;
    private int unlockedCourts;
    private int selectedCourt;
    private int playerTechniques;
    private int unlockedRackets;
    private int totalMatches;
    private int winStreakLevel;
    private int playerSpecialMask;
    private int unlockedCostumes;
    private int totalWins;
    private int playerShotMask;
    private int unlockedCharacters;
    private int totalLosses;
    private int playerNetRate;
    private int trainingLevel;
    private int playerAggression;
    private int trainingScore;
    private int totalAces;
    private int playerSmashRate;
    private int challengeLevel;
    private int totalFaults;
    private int playerStyle;
    private int challengeScore;
    private int totalWinners;
    private int playerFlags;
    private int defeatedCount;
    private int totalErrors;
    private int bestDefeatedCount;
    private int totalGames;
    private int menuPage;
    private int tournamentRound;
    private int totalSets;
    private int tournamentWins;
    private int longestRally;
    private String playerName;
    private int tournamentLosses;
    private int totalPlayTime;
    private String playerTaunt;
    private int survivalBest;
    private String playerGreeting;
    private int survivalCount;
    private int savedScore;
    private int timeAttackBest;
    private int timeAttackCount;
    private int serveX;
    private int challengeClears;
    private int serveY;
    private int trainingClears;
    private String opponentTaunt;
    private String opponentGreeting;
    private int eventCount;
    private boolean monochromeTheme;
    private int eventPoints;
    private int storyProgress;
    private int loginDays;
    private int enemyServePower;
    private int unlockedItems;
    FrameBitmap netImage;
    private boolean bgmOn;
    private int enemyStrokePower;
    private int equippedItem;
    private int shakeTimer;
    private boolean seOn;
    private int enemyVolley;
    private int selectedRacket;
    private boolean hintsOn;
    private int enemySpeed;
    private boolean autoMoveOn;
    private int enemyReaction;
    private int enemyControl;
    private int stateTimer;
    FrameBitmap serveImageAlt;
    private boolean soundLoaded;
    private int enemyStamina;
    private int enemyFootwork;
    FrameBitmap playerImage;
    private int playerServePower;
    private int enemySlice;
    private int playerStrokePower;
    private int enemyLob;
    FrameBitmap enemyImage;
    private int playerVolley;
    private int enemyDrop;
    private int enemyTechniques;
    private int playerReaction;
    Audio hitSound;
    private int enemySpecialMask;
    FrameBitmap numberImage;
    private boolean gameStarted;
    private int playerControl;
    Audio bgmPlayer;
    private int enemyShotMask;
    FrameBitmap numberImageSmall;
    private int playerStamina;
    private int enemyNetRate;
    private int playerFootwork;
    private int enemyAggression;
    private boolean ballVisible;
    private int ballBounceCount;
    private int playerSlice;
    private int enemySmashRate;
    private int playerLob;
    private int enemyFlags;
    private byte saveVersion;
    private int playerControlCurrent;
    private int highScore;
    private int scrollStepX;
    private boolean secretCourtUnlocked;
    /**
     * It is sized 10 to match the ranking entries read from save data.
     */
    private int[] rankingScores = bestScores3;
    private int[] playerHomeX = new int[2];
    private int[] playerHomeY = new int[2];
    private int[] racketHomeX = new int[2];
    private int[] racketHomeY = new int[2];
    private int[] racketX = new int[2];
    private int[] racketY = new int[2];
    private int[] playerTargetX;
    private int[] playerTargetY;
    private int[] playerScores;

    // Fills a box with a black border and a vertical grey gradient.
    private void drawGradientBar(int x, int y, int width, int height) {
        int row = 0;
        fillRect(x, y, width, height, Color.rgb(0, 0, 0));
        int innerWidth = width - 1;
        int rows = height - 1;
        for (; row < rows; row++) {
            // The divisor runs from 50 on the top row to 85 on the last row, so grey darkens from
            // 3200/50 = 64 to 3200/85 = 37.
            int level = 3200 / (row * 35 / (height - 2) + 50);
            fillRect(x, y + row, innerWidth, 1, Color.rgb(level, level, level));
        }
    }

    /**
     * A selected button is always solid orange with no border or gradient, whichever theme is on.
     * An unselected button gets a gradient over a black fill that shows as a one-pixel right and
     * bottom edge. The height must be at least 3.
     */
    private void drawButtonBackground(int x, int y, int width, int height, boolean selected) {
        boolean monochrome = this.monochromeTheme;
        int row = 0;
        if (monochrome) {
            if (!selected) {
                fillPanelRect(x, y, width, height, Color.rgb(0, 0, 0));
                int innerWidth = width - 1;
                int rows = height - 1;
                for (; row < rows; row++) {
                    // Grey goes from 11900/50 = 238 at the top to 11900/65 = 183 at the bottom,
                    // because row * 15 / (height - 2) reaches at most 15.
                    int level = 11900 / (row * 15 / (height - 2) + 50);
                    fillPanelRect(x, y + row, innerWidth, 1, Color.rgb(level, level, level));
                }
                return;
            }
        } else if (!selected) {
            fillPanelRect(x, y, width, height, Color.rgb(0, 0, 0));
            int innerWidth = width - 1;
            int rows = height - 1;
            for (; row < rows; row++) {
                // The divisor goes from 50 to 85, so the colour fades from (80, 160, 255) at the
                // top to (47, 94, 150) at the bottom.
                int divisor = row * 35 / (height - 2) + 50;
                fillPanelRect(x, y + row, innerWidth, 1, Color.rgb(4000 / divisor, 8000 / divisor, 12750 / divisor));
            }
            return;
        }
        fillPanelRect(x, y, width, height, Color.rgb(255, 128, 0));
    }

    /**
     * Positions are copied from the home arrays after all the reset helpers run, so the home
     * values always win. The arrays are indexed by player 0 and 1.
     */
    private void startRally() {
        scrollStepX = 16;
        scrollStepY = 16;
        resetBallState();
        initPlayerPosition(0);
        initPlayerPosition(1);
        resetPlayerAction(0);
        resetPlayerAction(1);
        drawScoreboard();
        int level = winStreakLevel;
        // Only streak levels 1 and 2 show a message. Any other level shows nothing.
        if (level != 1) {
            if (level == 2) {
                drawMessage("You're on fire!", 150, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
            }
        } else {
            drawMessage("Doin' great!", 150, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        }
        // The ball starts at the serve point for every rally.
        ballX = serveX;
        ballY = serveY;
        playerX[0] = playerHomeX[0];
        playerY[0] = playerHomeY[0];
        playerX[1] = playerHomeX[1];
        playerY[1] = playerHomeY[1];
        racketX[0] = racketHomeX[0];
        racketY[0] = racketHomeY[0];
        racketX[1] = racketHomeX[1];
        racketY[1] = racketHomeY[1];
    }

    /**
     * The black fill comes first so that the yellow outline is drawn on top of it.
     */
    private void drawHighlightFrame(int x, int y, int width, int height) {
        fillPanelRect(x, y, width, height, Color.rgb(0, 0, 0));
        strokeRect(x, y, width, height, Color.rgb(255, 255, 0));
    }

    /**
     * Commands 0-7 each have their own text. Any other value gets the default text.
     */
    private String getHintText(int command) {
        switch (command) {
            case 0:
                return "\u4e0a\u3078\u306e\u79fb\u52d5\u3067\u3059";
            case 1:
                return "\u4e0b\u3078\u306e\u79fb\u52d5\u3067\u3059";
            case 2:
                return "\u5de6\u3078\u306e\u79fb\u52d5\u3067\u3059";
            case 3:
                return "\u53f3\u3078\u306e\u79fb\u52d5\u3067\u3059";
            case 4:
                return "\u901a\u5e38\u306e\u30b7\u30e7\u30c3\u30c8\u30fb\u30dc\u30ec\u30fc\u3067\u3059";
            case 5:
                return "\u8ddd\u96e2\u306e\u77ed\u3044\u30b7\u30e7\u30c3\u30c8\u30fb\u30dc\u30ec\u30fc\u3067\u3059";
            case 6:
                return "\u4f4e\u304f\u4f38\u3073\u308b\u30b7\u30e7\u30c3\u30c8\u3067\u3059";
            case 7:
                return "\u76f8\u624b\u306e\u982d\u4e0a\u3092\u8d8a\u3059\u30b7\u30e7\u30c3\u30c8\u3067\u3059";
            default:
                return "\u62bc\u3057\u3066\u3082\u7121\u53cd\u5fdc\u3067\u3059";
        }
    }

    private void loadStage(int index) {
        opponentName = opponentNames[index];
        opponentGreeting = opponentQuotes[index];
        opponentTaunt = opponentDescriptions[index];
        // The override applies only to index 10 and only when secretBossUnlocked is set. It runs
        // after the array lookups, so the arrays must still have an entry at index 10.
        if (secretBossUnlocked && index == 10) {
            opponentName = "Sasuke";
            opponentGreeting = "We finally meet.";
            opponentTaunt = "You're gonna lose before you even have time to think.";
        }
        switch (index) {
            case 0:
                enemyServePower = 450;
                enemyStrokePower = 150;
                enemyVolley = 250;
                enemySpeed = 100;
                enemyReaction = 100;
                enemyControl = 150;
                enemyStamina = 150;
                enemyFootwork = 100;
                enemySlice = 100;
                enemyLob = 100;
                enemyDrop = 100;
                enemyNetRate = 10;
                enemyAggression = 10;
                enemySmashRate = 0;
                enemyTechniques = 1;
                enemySpecialMask = 0;
                break;
            case 1:
                enemyServePower = 300;
                enemyStrokePower = 850;
                enemyVolley = 650;
                enemySpeed = 300;
                enemyReaction = 199;
                enemyControl = 350;
                enemyStamina = 400;
                enemyFootwork = 600;
                enemySlice = 150;
                enemyLob = 280;
                enemyDrop = 280;
                enemyNetRate = 20;
                enemyAggression = 20;
                enemySmashRate = 0;
                enemyTechniques = 3;
                enemySpecialMask = 0;
                break;
            case 2:
                enemyServePower = 350;
                enemyStrokePower = 250;
                enemyVolley = 450;
                enemySpeed = 500;
                enemyReaction = 600;
                enemyControl = 350;
                enemyStamina = 500;
                enemyFootwork = 500;
                enemySlice = 240;
                enemyLob = 600;
                enemyDrop = 280;
                enemyNetRate = 50;
                enemyAggression = 100;
                enemySmashRate = 50;
                enemyTechniques = 27;
                enemySpecialMask = 0;
                break;
            case 3:
                enemyServePower = 900;
                enemyStrokePower = 750;
                enemyVolley = 1799;
                enemySpeed = 700;
                enemyReaction = 400;
                enemyControl = 650;
                enemyStamina = 700;
                enemyFootwork = 1099;
                enemySlice = 599;
                enemyLob = 599;
                enemyDrop = 799;
                enemyNetRate = 99;
                enemyAggression = 0;
                enemySmashRate = 0;
                enemyTechniques = 30;
                enemySpecialMask = 0;
                enemyShotMask = 1;
                // This method only sets bit 0 of enemyFlags and never clears it.
                enemyFlags |= 1;
                return;
            case 4:
                enemyServePower = 550;
                enemyStrokePower = 650;
                enemyVolley = 350;
                enemySpeed = 600;
                enemyReaction = 500;
                enemyControl = 450;
                enemyStamina = 600;
                enemyFootwork = 900;
                enemySlice = 999;
                enemyLob = 999;
                enemyDrop = 899;
                enemyNetRate = 10;
                enemyAggression = 100;
                enemySmashRate = 0;
                enemyTechniques = 84;
                enemySpecialMask = 222;
                break;
            case 5:
                enemyServePower = 899;
                enemyStrokePower = 899;
                enemyVolley = 899;
                enemySpeed = 1199;
                enemyReaction = 799;
                enemyControl = 899;
                enemyStamina = 899;
                enemyFootwork = 1799;
                enemySlice = 899;
                enemyLob = 899;
                enemyDrop = 899;
                enemyNetRate = 0;
                enemyAggression = 10;
                enemySmashRate = 0;
                enemyTechniques = 115;
                enemySpecialMask = 0;
                enemyShotMask = 21;
                return;
            case 6:
                enemyServePower = 999;
                enemyStrokePower = 999;
                enemyVolley = 999;
                enemySpeed = 1999;
                enemyReaction = 699;
                enemyControl = 799;
                enemyStamina = 1199;
                enemyFootwork = 1599;
                enemySlice = 1599;
                enemyLob = 1299;
                enemyDrop = 799;
                enemyNetRate = 0;
                enemyAggression = 5;
                enemySmashRate = 0;
                enemyTechniques = 87;
                enemySpecialMask = 65535;
                enemyShotMask = 21;
                return;
            case 7:
                enemyServePower = 1699;
                enemyStrokePower = 1299;
                enemyVolley = 1299;
                enemySpeed = 1699;
                enemyReaction = 1299;
                enemyControl = 899;
                enemyStamina = 1099;
                enemyFootwork = 1099;
                enemySlice = 1499;
                enemyLob = 1499;
                enemyDrop = 799;
                enemyNetRate = 20;
                enemyAggression = 100;
                enemySmashRate = 100;
                enemyTechniques = 126;
                enemySpecialMask = 65535;
                enemyShotMask = 65535;
                return;
            case 8:
                enemyServePower = 1999;
                enemyStrokePower = 1999;
                enemyVolley = 1999;
                enemySpeed = 1999;
                enemyReaction = 999;
                enemyControl = 999;
                enemyStamina = 1299;
                enemyFootwork = 1699;
                enemySlice = 1299;
                enemyLob = 999;
                enemyDrop = 999;
                enemyNetRate = 20;
                enemyAggression = 5;
                enemySmashRate = 0;
                enemyTechniques = 222;
                enemySpecialMask = 65535;
                enemyFlags |= 1;
                enemyShotMask = 21;
                return;
            case 9:
                enemyServePower = 1999;
                enemyStrokePower = 1999;
                enemyVolley = 1999;
                enemySpeed = 1999;
                enemyReaction = 999;
                enemyControl = 999;
                enemyStamina = 1399;
                enemyFootwork = 1999;
                enemySlice = 1999;
                enemyLob = 1299;
                enemyDrop = 999;
                enemyNetRate = 10;
                enemyAggression = 70;
                enemySmashRate = 20;
                enemyTechniques = 222;
                enemySpecialMask = 65535;
                enemyShotMask = 21;
                enemyFlags |= 1;
                return;
            case 10:
                {
                    enemyServePower = 2599;
                    enemyStrokePower = 2599;
                    enemyVolley = 2599;
                    enemySpeed = 2599;
                    enemyReaction = 1199;
                    enemyControl = 999;
                    enemyStamina = 1599;
                    enemyFootwork = 1999;
                    enemySlice = 2399;
                    enemyLob = 1349;
                    enemyDrop = 999;
                    enemyNetRate = 10;
                    enemyAggression = 35;
                    enemySmashRate = 0;
                    // Only this opponent scales with defeatedCount. For example, 3 wins give
                    // stamina 1599 + 3*305 = 2514, serve and stroke power 2599 + 3*275 = 3424, and
                    // reaction 1199 + 3*175 = 1724. At 0 wins the base values above stay.
                    int defeated = defeatedCount;
                    // The final opponent grows stronger with every win against it.
                    if (defeated > 0) {
                        enemyStamina = 1599 + defeated * 305;
                        // Exactly 5 wins gives the congratulation, 1-4 and 6-49 give the
                        // challenge, and 50 or more gives the last line. Any of these replaces the
                        // greeting set earlier, including the one set when secretBossUnlocked is
                        // on.
                        opponentGreeting = defeated == 5 ? "Congrats! You've\neliminated 5 players!"
                                : defeated < 50 ? "You're going\ndown this time!" : "You are truly\nawesome...";
                        enemyAggression = randomBelow(20) + 40;
                        enemySmashRate = 20;
                        enemyStrokePower = enemyServePower = defeated * 275 + 2599;
                        enemyReaction = defeated * 175 + 1199;
                    }
                    enemyTechniques = 222;
                    enemySpecialMask = 65535;
                    enemyShotMask = 21;
                    enemyFlags |= 1;
                    return;
                }
            default:
                return;
        }
        // Only cases 0, 1, 2 and 4 reach this point. Every other case sets its own shot mask and
        // returns. An index outside 0-10 leaves all enemy stats from the previous opponent
        // unchanged.
        enemyShotMask = 1;
    }

    /**
     * Any exception stops the remaining loads and is swallowed. The players are still initialised
     * afterwards because those calls sit outside the try.
     */
    private void loadResourcesTouch() {
        try {
            bgImage = loadPrefixedImage("CortNet.gif");
            ballImages[0] = loadPrefixedImage("Ball_1.gif");
            ballImages[1] = loadPrefixedImage("Ball_2.gif");
            backgroundImage2 = portraitImage = loadPrefixedImage("Serifu.gif");
            shadowImage = loadPrefixedImage("Shadow.gif");
            FrameHolder courtData = ImageLoader.loadImage("T2Cort.gif");
            courtData.reset();
            backgroundSprite2 = netSprite = courtData.getFrame();
            FrameHolder enemyData = ImageLoader.loadImage("T2Enemys.gif");
            enemyData.reset();
            ballSprite = enemyData.getFrame();
            FrameHolder playerData = ImageLoader.loadImage("T2MyPic.gif");
            playerData.reset();
            ballController = myPicImage = playerData.getFrame();
            FrameHolder titleData = ImageLoader.loadImage("T2Title.gif");
            titleData.reset();
            titleSprite = titleData.getFrame();
            FrameHolder logoData = ImageLoader.loadImage("T2Logo.gif");
            logoData.reset();
            logoImage = logoData.getFrame();
            FrameHolder numberData = ImageLoader.loadImage("T2Number.gif");
            numberData.reset();
            gameLoop = numberData.getFrame();
            FrameHolder smallNumberData = ImageLoader.loadImage("T2Number2.gif");
            smallNumberData.reset();
            courtImage = smallNumberData.getFrame();
            extraImage = null;
            InputStream stream = ResourceLoader.openStream("T2ServeJibun.gif");
            // Only one read call fills this buffer. The palette offsets below assume the header
            // and palette bytes landed within its 6500 bytes.
            byte[] gifBytes = new byte[6500];
            stream.read(gifBytes);
            stream.close();
            // Recolour entries of the GIF's global palette to derive two variants of the serve sprite.
            gifBytes[22] = 0;
            gifBytes[23] = 0;
            gifBytes[24] = 0;
            gifBytes[25] = -1;
            gifBytes[26] = -1;
            gifBytes[27] = -1;
            FrameHolder serveData = ImageLoader.decodeGif(gifBytes);
            serveData.reset();
            serveImage = serveData.getFrame();
            // The first variant is decoded before these writes. The second variant writes entries
            // 1 to 4 on top of the first variant's bytes, so this order has to stay as it is.
            gifBytes[16] = -17;
            gifBytes[17] = -112;
            gifBytes[18] = 96;
            gifBytes[19] = 0;
            gifBytes[20] = 0;
            gifBytes[21] = 0;
            gifBytes[22] = 0;
            gifBytes[23] = 0;
            gifBytes[24] = -81;
            gifBytes[25] = -1;
            gifBytes[26] = -1;
            gifBytes[27] = -1;
            FrameHolder serveAltData = ImageLoader.decodeGif(gifBytes);
            serveAltData.reset();
            serveImageAlt = serveAltData.getFrame();
            IdHolder hitData = ImageLoader.loadIdHolder("hit.mld");
            hitData.reset();
            (hitSound = new Audio()).setSound(hitData);
            hitSound.setVolume(100);
            IdHolder openingData = ImageLoader.loadIdHolder("T2Opening.mld");
            openingData.reset();
            (bgmPlayer = audio = sePlayer = new Audio()).setSound(openingData);
            // The byte musicVolume (the sequel's options and record keep it) is passed directly as the volume.
            bgmPlayer.setVolume(musicVolume);
            setSoundEnabled(true);
        } catch (Exception e) {}
        // Player 0 is set up before player 1, each with its stats before its position.
        initPlayer(0);
        initPlayerPosition(0);
        initPlayer(1);
        initPlayerPosition(1);
    }

    // Restores a player's current stats from their base values.
    private void initPlayer(int player) {
        curPower[player] = basePower[player];
        curSpeed[player] = baseSpeed[player];
        curReach[player] = baseReach[player];
        curReaction[player] = baseReaction[player];
        curControl[player] = baseControl[player];
        curStamina[player] = baseStamina[player];
        curFootwork[player] = baseFootwork[player];
        curSlice[player] = baseSlice[player];
        curLob[player] = baseLob[player];
        curDrop[player] = baseDrop[player];
    }

    private boolean canMove(int x, int y, boolean repeated) {
        return false;
    }

    /**
     * The colour stays set on the shared static renderer after this call.
     */
    private void fillPanelRect(int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    /**
     * The font size is set before the label is measured and is restored at the end, so callers
     * keep their own size. Text is centred vertically using fontSize as its height. For example,
     * height 40 with fontSize 16 gives textY = y + 12.
     */
    private void drawButton(String label, String value, int x, int y, int width, int height, int fontSize, boolean selected) {
        int savedFontSize = graphics.getFontSize();
        graphics.setFontSize(fontSize);
        int labelWidth = measureLines(label);
        drawButtonBackground(x, y, width, height, selected);
        // With no value the label is centred. Otherwise the label is drawn 8 px from the left edge
        // and the value 8 px from the right edge.
        if (value == null) {
            int textX = x + (width - labelWidth) / 2;
            int textY = y + (height - fontSize) / 2;
            // A selected button draws plain black text on orange. An unselected one draws white
            // text with a black outline.
            if (selected) {
                drawColoredText(label, textX, textY, Color.rgb(0, 0, 0));
            } else {
                drawOutlinedString(label, textX, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
        } else {
            int valueWidth = measureLines(value);
            if (selected) {
                int textY = y + (height - fontSize) / 2;
                drawColoredText(label, x + 8, textY, Color.rgb(0, 0, 0));
                drawColoredText(value, x + width - valueWidth - 8, textY, Color.rgb(0, 0, 0));
            } else {
                int textY = y + (height - fontSize) / 2;
                drawOutlinedString(label, x + 8, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                drawOutlinedString(value, x + width - valueWidth - 8, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
        }
        graphics.setFontSize(savedFontSize);
    }

    // Percent-encodes every byte of the string.
    private String urlEncode(String text) {
        byte[] bytes = text.getBytes();
        String encoded = "";
        for (int index = 0; index < bytes.length; index++) {
            String prefix = encoded + "%";
            int value = bytes[index];
            // Java bytes are signed, so 256 is added to map -128..-1 onto 128..255 before
            // formatting.
            if (value < 0) {
                value += 256;
            }
            StringBuilder builder;
            if (value >= 16) {
                builder = new StringBuilder();
            } else {
                prefix = prefix + "0";
                builder = new StringBuilder();
            }
            encoded = builder.append(prefix).append(Integer.toHexString(value)).toString();
        }
        return encoded;
    }

    /**
     * Commands 0-7 have names. Any other value shows "---".
     */
    private String getShotName(int command) {
        switch (command) {
            case 0:
                return "\u4e0a\u79fb\u52d5";
            case 1:
                return "\u4e0b\u79fb\u52d5";
            case 2:
                return "\u5de6\u79fb\u52d5";
            case 3:
                return "\u53f3\u79fb\u52d5";
            case 4:
                return "\u30b7\u30e7\u30c3\u30c8";
            case 5:
                return "\u30c9\u30ed\u30c3\u30d7";
            case 6:
                return "Slice";
            case 7:
                return "\u30ed\u30d6";
            default:
                return "---";
        }
    }

    private void loadShotParams(int index) {
        String[] texts = labels4[index];
        playerName = texts[0];
        playerGreeting = texts[1];
        playerTaunt = texts[2];
        // the opponent profile (drawScreen110) shows them under these names
        labelText = playerName;
        message = playerGreeting;
        detailText = playerTaunt;
        int[] stats = courtRects[index];
        playerServePower = stats[0];
        playerStrokePower = stats[1];
        int volley = playerVolley = stats[2];
        playerSpeed = stats[3];
        playerReaction = stats[4];
        int control = playerControl = stats[5];
        playerStamina = stats[6];
        playerFootwork = stats[7];
        playerSlice = stats[8];
        playerLob = stats[9];
        // The current control starts equal to the base control. stats[10] is skipped.
        playerControlCurrent = control;
        playerNetRate = stats[11];
        playerAggression = stats[12];
        playerSmashRate = stats[13];
        playerStyle = stats[14];
        // A volley stat above 1500 sets bit 0 of playerFlags. This method never clears that bit.
        if (volley > 1500) {
            playerFlags |= 1;
        }
        int techniques;
        // Cases 0, 4 and 5 fall through to the shared tail with shot mask 21 and special mask 0.
        // The other cases set their own values and return. Any other value leaves the technique
        // fields unchanged.
        switch (colorTable[index][4]) {
            case 0:
                techniques = 94;
                break;
            case 1:
                playerTechniques = 458;
                playerSpecialMask = 65535;
                playerShotMask = 29;
                return;
            case 2:
                playerTechniques = 78;
                playerSpecialMask = 0;
                playerShotMask = 9;
                return;
            case 3:
                playerTechniques = 350;
                playerSpecialMask = 0;
                playerShotMask = 265;
                return;
            case 4:
                techniques = 30;
                break;
            case 5:
                techniques = 210;
                break;
            case 6:
                playerTechniques = 3;
                playerSpecialMask = 0;
                playerShotMask = 3;
                return;
            case 7:
                playerTechniques = 10;
                playerSpecialMask = 0;
                playerShotMask = 18;
                return;
            case 8:
                playerTechniques = 1;
                playerSpecialMask = 0;
                playerShotMask = 1;
                return;
            default:
                return;
        }
        playerTechniques = techniques;
        playerSpecialMask = 0;
        playerShotMask = 21;
    }

    /**
     * Fields are read in a fixed order from the store named "0". Any change to this order or to a
     * field's type shifts every later value. On a short or missing file the exception is
     * swallowed: fields read before the failure keep their new values and the rest keep what they
     * held.
     */
    private void loadSaveData() {
        try {
            int index = 0;
            DataInputStream stream = SaveStore.openInput("0", 0);
            saveVersion = stream.readByte();
            tutorialDone = stream.readBoolean();
            musicVolume = stream.readByte();
            // This boolean is read and discarded so that the stream position stays aligned with
            // the fields after it.
            stream.readBoolean();
            highScore = stream.readInt();
            // Exactly 10 ranking ints are read, matching the length of rankingScores.
            for (; index < 10; index++) {
                rankingScores[index] = stream.readInt();
            }
            totalMatches = stream.readInt();
            totalWins = stream.readInt();
            totalLosses = stream.readInt();
            totalPoints = stream.readInt();
            totalAces = stream.readInt();
            totalFaults = stream.readInt();
            totalWinners = stream.readInt();
            totalErrors = stream.readInt();
            totalGames = stream.readInt();
            totalSets = stream.readInt();
            longestRally = stream.readInt();
            totalPlayTime = stream.readInt();
            totalMoney = stream.readInt();
            totalExperience = stream.readInt();
            storyProgress = stream.readInt();
            unlockedCourts = stream.readInt();
            unlockedRackets = stream.readInt();
            unlockedCostumes = stream.readInt();
            unlockedCharacters = stream.readInt();
            trainingLevel = stream.readInt();
            trainingScore = stream.readInt();
            challengeLevel = stream.readInt();
            challengeScore = stream.readInt();
            selectedCourt = stream.readInt();
            selectedRacket = stream.readInt();
            unlockedItems = stream.readInt();
            equippedItem = stream.readInt();
            tournamentRound = stream.readInt();
            tournamentWins = stream.readInt();
            tournamentLosses = stream.readInt();
            survivalBest = stream.readInt();
            survivalCount = stream.readInt();
            timeAttackBest = stream.readInt();
            timeAttackCount = stream.readInt();
            challengeClears = stream.readInt();
            trainingClears = stream.readInt();
            bonusCount = stream.readInt();
            bonusPoints = stream.readInt();
            eventCount = stream.readInt();
            eventPoints = stream.readInt();
            loginDays = stream.readInt();
            vibrationOn = stream.readBoolean();
            bgmOn = stream.readBoolean();
            seOn = stream.readBoolean();
            hintsOn = stream.readBoolean();
            autoMoveOn = stream.readBoolean();
            secretCourtUnlocked = stream.readBoolean();
            secretBossUnlocked = stream.readBoolean();
            defeatedCount = stream.readInt();
            bestDefeatedCount = stream.readInt();
            lastCharacter = stream.readInt();
            savedScore = stream.readInt();
            stream.close();
            // The same slots back into the names the screens and the match read (see saveGame).
            gameStage = saveVersion;
            hasSavedGame = tutorialDone;
            statValue0 = totalMatches;
            statValue1 = totalWins;
            statValue2 = totalLosses;
            statValue3 = totalPoints;
            statValue4 = totalAces;
            statValue5 = totalFaults;
            statValue6 = totalWinners;
            statValue7 = totalErrors;
            statValue8 = totalGames;
            statValue9 = totalSets;
            stepBalance = totalMoney;
            aiPower = storyProgress;
            roundsWon = timeAttackCount;
            opponentLevel = challengeClears;
            savedAtTournamentMenu = doublesMode = vibrationOn;
            entryCount = opponentStars = equippedItem;
            ballLevel = ballSpeed6 = selectedRacket;
            flashing = stageMode = bgmOn;
            ballX10 = highScore;
            rankUserId = savedScore;
        } catch (Exception e) {}
    }

    private boolean isOutOfBounds(int x, int y, boolean repeated) {
        return false;
    }
    private boolean serveStatsMode;
    public int currentSlot;
    private int expiryHours;
    private boolean courtSwapped;
    private boolean hasNewEvent;
    private boolean videoReady;
    private int playerGames;
    private boolean timeLimitShown;
    private int opponentGames;
    private String timeMessage;
    private int stepBalance;
    private boolean canMove;
    private int gameScore;
    private int setScore;
    private int missCount;
    private int winStreak;
    private int loseStreak;
    private int bestStreak;
    private int courtType;
    private int ballType;
    private int spinType;
    private int stageIndex;
    private int playerAces;
    private int dialogResult;
    private int playerReturnAces;
    private int clockMinute;
    private int playerFaults;
    private int padX;
    private int servesTaken;
    private int padY;
    private int opponentAces;
    private int padWidth;
    private int opponentReturnAces;
    private int messageValue;
    private int padHeight;
    private int opponentFaults;
    private int opponentServes;
    private int touchId;
    private int frameX;
    private boolean audioMuted;
    private int frameY;
    private int opponentId;
    private int frameWidth;
    private int gameMode;
    private int frameHeight;
    private int statusCode;
    private int loopCount;
    private int retryCount;
    private int holdFrames;
    private boolean vibrationEnabled;
    private int playerLevel;
    private int lineCount;
    private boolean demoShown;
    private int sleepTime;
    private boolean optionsOpen;
    private int rewardHoursLeft;
    private long lastInputMillis;
    private boolean redrawRequested;
    private boolean ballInCourt;
    private int scoreOffset;
    private int delayFrames;
    private int tossFrames;
    private int roundsWonCount;
    private int animStep2;
    private int scrollMax;
    FrameBitmap portraitImage;
    private int flashTimer;
    private boolean scoreVisible;
    private int ballSpin4;
    private int[] messageQueue;
    private boolean[] buttonVisible;
    private boolean[] buttonEnabled;
    private int[] buttonX;
    private int[] buttonY;
    private int[] skillLevels;
    private int[] skillPoints;
    private int[] recordWins;
    private int[] recordLosses;
    private int[] courtWins;
    private int[] courtLosses;
    private int[] stageScores;
    private int[] charWidths;
    private int[] bestTimes;
    private int[] shotSlots = levelTable;
    private boolean[] hasLobScoredArr = new boolean[26];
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
            this.setSoftKeyLabel(1, "");
            this.setSoftKeyLabel(2, "");
            this.applyPendingActions();
            hours = baseHours;
        }
        this.currentSlot = slot;
        this.expiryHours = hours;
        this.timeMessage = this.replaceAll(message, baseHours + "\u6642\u9593", hours + "\u6642\u9593");
        // The question that runPauseLoop's box (drawFooter) shows.
        this.footerText = this.timeMessage;
        this.label2 = this.replaceAll(subMessage, baseHours + "\u6642\u9593", hours + "\u6642\u9593");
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
     * opponentNationalities and messageIds are parallel arrays read with the same index.
     */
    private void loadMessage(int index) {
        this.messageText = this.opponentNationalities[index];
        this.messageValue = this.messageIds[index];
    }

    /**
     * The pad is 88 units scaled by ratio. When portrait and mirrored, it is reflected across the
     * 240-px width, e.g. padX 20 becomes 240 - 114 = 126. The four sprites form a cross of up,
     * down, left and right around (x, y).
     */
    private void layoutSkillButtons(int x, int y) {
        int[] offset = this.getOffsets(-1, x, y);
        this.canMove = true;
        this.padX = offset[0] + x;
        this.padY = offset[1] + y;
        this.padWidth = this.scaleByRatio(88);
        this.padHeight = this.scaleByRatio(88);
        if (this.isPortrait && this.mirrored) {
            this.padX = 240 - (this.padX + 94);
        }
        // hitTest's and findTouchedButton's names for this cross pad (its diagonals and the
        // nearest-direction rule near its centre), and for the court's offset that the touch
        // test adds.
        this.dirty3 = this.canMove;
        this.aimX2 = this.padX;
        this.aimY2 = this.padY;
        this.aimZ2 = this.padWidth;
        this.aimBias = this.padHeight;
        this.aimX2Ofs = this.offsetX;
        this.aimY2Ofs = this.offsetY;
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
    private int statStep(int value, int limit, boolean decrease) {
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
        this.drawCenteredText3(" OK ", buttonY, Color.rgb(0, 0, 0), Color.rgb(192, 208, 255));
        this.resetGame();
        this.drawOkLabel(buttonY);
    }

    private void drawSkillInfo() {
        this.drawDialog("SKILL INFO", 5, 5, 230, 230, -1);
        // CHANGE VIEW (key 6) flips detailShown; the serves are those the player has.
        this.serveStatsMode = this.detailShown;
        this.serveMask = this.unlockedCourts;
        if (!this.isOver) {
            this.drawCenteredColoredText("Round Won: " + this.roundsWon, 35, Color.rgb(0, 0, 0));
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
        if (!this.hitFlags[0] && this.activeTimers != 0) {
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

    private int autoStatDelta(int value, int limit, boolean decrease) {
        return this.statDelta(value, limit, decrease, false, false);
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

    private void drawCenteredText(String text, int y, int color) {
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
            column = Math.abs(quarter) % 2;
            --this.flashTimer;
        }
        // Column 76 is used only when ballSpeed7 exceeds 14000, aiEnabled is off and flashTimer
        // has run out.
        if (this.ballSpeed7 <= 14000 || this.aiEnabled || this.flashTimer != 0) {
            // ballTarget 50 selects the centered frame. Below 50 uses the 41-high row at y 146;
            // above 50 uses the 40-high row at y 105.
            if (this.ballTarget == 50) {
                quarter = this.frameCounter / 4;
                this.drawFrame(30, 39, Math.abs(quarter) % 2 * 31, 65);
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
    private void drawScreen127() {
        this.drawDialog("SKILL INFO", 0, 0, 240, 240, -1);
        if (this.frameIndex != 1) {
            this.drawCenteredColoredText("Rounds Won: " + this.hitCountTotal, 35, Color.rgb(0, 0, 0));
        }
        if (this.inOption) {
            if (this.frameIndex != 1) {
                this.graphics2.drawImage(this.myPicImage, 20, 60);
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
        synchronized (SyncLock.lock) {
            if (!graphics.isCanvasLocked()) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        this.placePlayer((int) xs[pointer], (int) ys[pointer], pointer);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        this.setBallPosition((int) xs[pointer], (int) ys[pointer], pointer);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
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
    private String softKeyLabel(boolean second) {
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
            offset = this.touchOffsetX[0];
        } else if (position < 120) {
            offset = (this.touchOffsetX[1] * (position - 40) + this.touchOffsetX[0] * (120 - position)) / 80;
        } else if (position < 200) {
            offset = (this.touchOffsetX[1] * (200 - position) + this.touchOffsetX[2] * (position - 120)) / 80;
        } else {
            offset = this.touchOffsetX[2];
        }
        return position - offset;
    }

    private void setSlot(int index, int value, boolean flag) {
        this.timerStart[index] = value;
        this.slotFlags[index] = flag;
    }

    /**
     * Moves scrollOffset one step at a time. It decreases while value is below scrollMax and
     * increases while value is above 250. value is a local copy that tracks each step. Holding for
     * 50 or more frames, or passing fastest, allows up to 100 steps. Holding for 20 or more, or
     * passing fast, allows up to 10. Otherwise at most one step is taken. The result is the signed
     * number of steps: positive for decrease, negative for increase.
     */
    private int statDelta(int value, int limit, boolean decrease, boolean fast, boolean fastest) {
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
     * first call. minuteOfDay is 0–1439.
     */
    private void updateClockTick() {
        boolean showClock = (this.optionFlags & 1) != 0 || this.hasNewEvent;
        if ((!this.isPortrait && showClock || this.lastMinute == 0) && this.state != -4) {
            Calendar calendar = Calendar.getInstance();
            int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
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
        // The match's games (onPointEnd; its aces, return aces and faults are counted there too).
        this.playerGames = this.tourPlayerGames;
        this.opponentGames = this.tourOpponentGames;
        if (this.state == 226) {
            // the Points row (drawScore) shows the points each side won in the match
            this.playerPoints = this.matchPlayerPointsTotal;
            this.opponentPoints = this.matchOpponentPointsTotal;
            this.showGameCount = true;
            this.drawDialog("GAME OVER", 5, 5, 230, 230, -1);
            this.drawCenteredColoredText((this.isGameOver ? "You beat " : "You lost to ") + this.opponentName + (this.isGameOver ? "!" : "..."), 35, Color.rgb(0, 0, 0));
            string = this.isGameOver ? "All right!" : "Oh man...";
        } else {
            this.drawDialog("GAME INFO", 5, 5, 230, 230, -1);
            this.drawCenteredColoredText(this.messageText, 35, Color.rgb(0, 0, 0));
            string = "Hori vs " + this.opponentName;
        }
        this.drawCenteredText(string, 52);
        this.drawBeveledRect(10, 70, 220, 160, Color.rgb(0, 32, 0), Color.rgb(0, 128, 0), Color.rgb(32, 160, 32));
        this.graphics2.drawImage(this.courtImage2, 102, 80);
        this.drawTileAt(this.opponentId, 172, 80);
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
        this.drawAlignedOutlinedString("" + this.playerGames, 122, 159, 2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawAlignedOutlinedString("" + this.opponentGames, 192, 159, 2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawAlignedOutlinedString("" + this.playerAces, 110, 177, 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawAlignedOutlinedString("" + this.opponentAces, 180, 177, 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawAlignedOutlinedString("" + this.playerReturnAces, 110, 195, 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawAlignedOutlinedString("" + this.opponentReturnAces, 180, 195, 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        if (this.servesTaken > 0) {
            // Guarded by the count above, so no division by zero; nothing is drawn when there were
            // no serves. Example: 20 serves with 5 faults gives 75%.
            this.drawAlignedOutlinedString((this.servesTaken - this.playerFaults) * 100 / this.servesTaken + "%", 110, 213, 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        if (this.opponentServes > 0) {
            this.drawAlignedOutlinedString((this.opponentServes - this.opponentFaults) * 100 / this.opponentServes + "%", 180, 213, 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
    }
    private int cellX;
    private boolean resultShown;
    private boolean optionActive;
    private int ballStartX;
    private int ballStartY;
    private boolean pointBonusEnabled;
    private int ballTimeSteps;
    private int currentRound;
    private int openingCount;
    private int bonusBase;
    private boolean isDone;
    private int ballRange;
    private int selectorTopBonus;
    private int prizePool;
    private boolean bonusEnabled;
    private boolean leftHitPending;
    private int actionId;
    private boolean rightHitPending;
    private int bestRank;
    private int optionCursor;
    private boolean topHitPending;
    private byte pressState;
    private int keySettingRow;
    private long leftLastTime;
    private int lastHitter;
    private byte moveState;
    private long rightLastTime;
    private int rallyStep;
    private long topLastTime;
    private int targetIndex;
    private long lastHitTime;
    private boolean usesOptionFlags;
    private int prizeAmount;
    private int prizeCode;
    private int lastRound;
    private int trainingTotal;
    private int pointChainTotal;
    private int bestChain;
    private int optionMusic;
    private int optionVolume;
    private int optionKeyMap;
    private int optionAutoSave;
    private int optionDifficulty;
    private int bonusRate;
    private int bounceIndex;
    private boolean ballActive;
    private int optionReading;
    private int opponentStars;
    private boolean playerServesFirst;
    FrameBitmap cursor;
    private boolean optionScrollDown;
    private int hintLabelIdx;
    private boolean isNext;
    private boolean hintVisible;
    private int cellRow;
    private int cellCol;
    private int lastTouchX;
    private boolean canAdvanceFlag;
    private int lastTouchY;
    private boolean isBackKeyPressed;
    private boolean isMusicOn;
    private boolean isQuit;
    private int slotCount;
    FrameBitmap head;
    private boolean checksPending;
    private boolean isWaiting;
    private boolean rallyEnded;
    private int aiScore;
    private boolean touchInside;
    private int bankedMoney;
    FrameBitmap ballImage;
    private boolean tapHandled;
    private int theme;
    private int emulatorWidth;
    private int matchesPlayedCount;
    private int[] leftStats;
    private int[] comboTotal;
    private int[] courtYs;
    private int[] courtSpans;
    private int[] farPlayerXs;
    private int[] farPlayerYs;
    private int[] keyBindings = levelTable;
    private boolean[] hitDone = new boolean[4];
    private int[] posX = new int[4];
    private int[] posY = new int[4];
    private int[] rallyData = hitboxX;
    private int[] drawY = hitboxTop;
    private int[] drawWidth = hitboxWidth;
    private int[] drawHeight = hitboxHeight;
    private int[] slotX = new int[31];
    private int[] slotY = new int[31];
    private int[] slotPx = new int[31];
    private int[] heightTable = new int[31];
    private int[] drawSlot = hitboxIds;
    private boolean[] drawMirrored = buttonHeld;

    private void showEliminationRules() {

        drawTextAt("ELIMINATION", 5, 5, 230, 230);
        drawCenteredLabel("Win prizes by eliminating a series of opponents! Lose a round and it's game over.\n\nTHE RULES\nWin 2 games to advance. Tiebreakers occur at 1-1.\n\nBASIC CONTROLS\nUse the directional buttons to move and the MAIN button to swing. For more, see HELP.", 35, Color.rgb(0, 0, 0), 210);
    }

    private void resetState() {
        exitGame();
    }

    /**
     * 横方向の入力をフィルタする。
     * - 直前の中央付近の入力から1.2秒以内なら値をそのまま返す
     * - 画面端付近を短い間隔で続けて押した場合は画面外の入力として扱う
     */
    private int filterHorizontal(int horizontal) {
        if (canAdvance()) return horizontal;
        // Landscape input is filtered only here; in portrait the vertical filter does the work
        // instead.
        if (isPortrait || TennisE.skipEdgeFilter) return horizontal;

        long now = System.currentTimeMillis();
        // For 1.2 s after a press in the central band (24..215), edge presses pass through
        // unchanged.
        if (now - lastHitTime < 1200) return horizontal;

        // Taken before either flag is updated, so a pending press on one side also affects the
        // other side's check.
        boolean wasHit = leftHitPending || rightHitPending;
        // A press in 0..19 within 600 ms of a press that landed off-screen becomes -8, so it stays
        // off-screen. The flag is set only for -128..-1.
        if (now - leftLastTime < 600) {
            if (wasHit && 0 <= horizontal && horizontal < 20) horizontal = -8;
            leftHitPending = -128 <= horizontal && horizontal < 0;
        } else {
            leftHitPending = false;
        }
        leftLastTime = now;

        // Mirror of the left rule: 220..239 becomes 248, and the flag is set only for 240..287.
        if (now - rightLastTime < 600) {
            if (wasHit && 220 <= horizontal && horizontal < 240) horizontal = 248;
            rightHitPending = 240 <= horizontal && horizontal < 288;
        } else {
            rightHitPending = false;
        }
        rightLastTime = now;

        // 画面中央付近の入力があった時刻を記録する
        if (24 <= horizontal && horizontal < 216) lastHitTime = now;

        return horizontal;
    }

    /** 試合の結果を処理し、スコア・選手状態を更新する。 */
    private void endTourMatch(boolean win) {
        state = 225;
        resultShown = false;
        isWaiting = false;
        bounceCount = 0;
        // The match's score (onPointEnd) raises the prize and the ranking.
        bonusLevel = tourScore;

        copyPreviousState();
        // Example: ballLevel 3 and ratingScore() 5000 give 10 * 2050 / 31 / 10 = 66. The
        // operations are integer, so their order matters.
        int speed = (ballLevel + 7) * (2550 - ratingScore() / 10) / 31 / 10;


        if (win) {
            if (ballLevel == 8 && flashing && ballY == 0) {

                autoPlay = true;

            }

            checksPending = true;

            if (!flashing) {
                // The clamp at the end keeps aiPower in 1..120, so 150 - aiPower stays at least 30
                // and the divisor is never zero. Example: ballLevel 2, bonusLevel 16, aiPower 100
                // give 6 * 2500 / 2500 = 6.
                aiPower -= (ballLevel * 2 + bonusLevel / 8) * 2500 / ((150 - aiPower) * (150 - aiPower));
            }


            // An Exhibition (flashing) ends here: it gives no prize money or XP, advances no
            // round and is not saved; the career stays as 250 saved it.
            if (flashing) {
                isWaiting = true;
            } else {
            bonusCount += bonusRate * (bonusLevel + 60) / 60;

            // The pool is halved on every win before the bonus and the speed value are added.
            prizePool = tourBonus;
            prizePool /= 2;
            if (bonusEnabled) {
                prizePool = 120 * prizePool / 100;
            }
            prizePool += speed;
            stepBalance += prizePool;


            // opponentLevel rises to 10 first. After that, wins raise rank up to 5, and bestRank
            // tracks the highest rank reached.
            if (opponentLevel < 10) {
                opponentLevel++;
                opponentStars = opponentLevel > opponentStars ? opponentLevel : opponentStars;

            } else {
                rank = rank < 5 ? rank + 1 : rank;
                bestRank = rank > bestRank ? rank : bestRank;
            }

            // isWaiting is always set on a loss, but on a win only when flashing or rank has
            // reached 5.
            if (flashing || rank >= 5) {
                isWaiting = true;
            }

            roundsWon++;

            saveGame();
            }


        } else {
            checksPending = false;
            if (!flashing) {
                // Example: ballLevel 3, aiPower 100 give 8 * 50 * 50 / 10000 = 2.
                aiPower += (11 - ballLevel) * (150 - aiPower) * (150 - aiPower) / 10000;
                saveGame();
            }
            isWaiting = true;
        }


        // Clamps aiPower to 1..120 after either branch.
        aiPower = aiPower < 1 ? 1 : aiPower;
        aiPower = aiPower > 120 ? 120 : aiPower;
        tournamentFinished = isWaiting;
        // The result screen (226) tells a win by isGameOver; the exhibition list reaches the
        // opponents met so far.
        isGameOver = checksPending;
        entryCount = opponentStars;

    }



    /** タッチ開始時の座標をプレイヤーIDごとに記録し、対応する操作を行う。 */
    private void placePlayer(int x, int y, int playerId) {

        x = filterHorizontal(x);
        y = filterVertical(y);

        if (isPortrait) {
            // Portrait clamps x to 0..239. Landscape keeps off-screen x values so the range check
            // below can reject them.
            x = x >= 240 - 1 ? 240 - 1 : x;
            x = x <= 0 ? 0 : x;
        }

        posX[playerId] = x;
        posY[playerId] = y;

        boolean canHit = true;

        if (posX[playerId] < 0 || posX[playerId] >= 240) {
            canHit = false;
        }

        if (isPortrait && (posY[playerId] < 0 || posY[playerId] > 240)) {
            canHit = false;
        }

        // Position is updated on every call, but the down handling below runs only once until
        // hitFlags is cleared.
        if (hitFlags[playerId]) return;  // すでに押下中のため

        hitFlags[playerId] = true;
        lastPosX[playerId] = posX[playerId];
        lastPosY[playerId] = posY[playerId];
        hitDone[playerId] = false;
        touchInside = false;
        tapHandled = false;

        // Only player 0 records the ball start point and resets the timers.
        if (playerId == 0) {
            ballStartX = posX[playerId];
            ballStartY = posY[playerId];

            lastFrameTime = System.currentTimeMillis();

            ballTimeSteps = 0;
            ballTimer = 0;
            touchInside = canHit;
        }

        // Handlers are tried in order: handleTouch, then movement, then a key tap. The first one
        // that returns true ends the call.
        if (handleTouch(posX[playerId], posY[playerId], canHit)) return;
        if (!inputLocked && !ballInPlay && !paused2 && playerId == 0 && canMove(posX[playerId], posY[playerId], canHit)) return;

        if (isTouchAllowed(x, y) && canHit) {
            tapKey(1);
            tapHandled = true;
        } else if (state == -4 && !isPortrait && (x < 0 || x >= 240)) {
            // skip
        } else {
            checkedFlags[playerId] = false;
            activeCells[playerId] = true;
            handleTouchDown(posX[playerId], posY[playerId], playerId);
        }
    }




    /** スプライトを描画スロットに登録する。 */
    private void drawNamedSprite(int slot, int x, int y, int width, int height, boolean mirrored, String overrideText) {
        // A null label registers nothing and leaves slotCount unchanged.
        if (overrideText == null) return;


        // 表示位置の補正値を取得する。
        int[] projected = getOffsets(slot, x, y);

        int dx = x + projected[0];
        int dy = y + projected[1];

        boolean flipped[] = new boolean[1];
        x = adjustByShotType(slot, dx, dy, flipped);
        y = dy;


        // 左右反転表示の場合
        if (isPortrait && hasExtraMenu && !flipped[0]) {

            FrameBitmap img = pickSprite(slot);

            int spriteWidth = img == null && width != -1 && height != -1 ? width : img.getWidth();

            // When the view is mirrored, left and right sprite pairs are swapped, and numeric
            // labels are swapped with them.
            switch (slot) {
                case 27:
                    overrideText = "4";
                    slot = 25;
                    break;
                case 25:
                    overrideText = "6";
                    slot = 27;
                    break;
                case 28:
                    overrideText = "9";
                    slot = 30;
                    break;

                case 30:
                    overrideText = "7";
                    slot = 28;
                    break;
                case 24:
                    overrideText = "1";
                    slot = 22;
                    break;
                case 22:
                    overrideText = "3";
                    slot = 24;
                    break;
                case 3:
                    slot = 2;
                    break;
                case 2:
                    slot = 3;
                    break;

                case 7: if (mirrorRight) slot = 8;
                    break;
                case 8: if (mirrorRight) slot = 7;
                    break;

                case 9:
                    if (!isMirrored) {
                        if (usesOptionFlags && (optionFlags & 4) == 0) break;
                    }
                    slot = 10;
                    break;

                case 10:
                    if (!isMirrored) {
                        if (usesOptionFlags && (optionFlags & 4) == 0) break;
                    }
                    slot = 9;
                    break;

                case 11:
                    if (isCourtLeft) slot = 12;
                    break;
                case 12:
                    if (isCourtLeft) slot = 11;
                    break;
            }



            // X座標を左右反転する。
            int right = x + spriteWidth;
            // Example: x 30, width 20 gives 240 - 50 = 190. Slots 0 and 1 use 252 under dirty3,
            // which shifts them 12 px to the right.
            x = 240 - right;

            if (dirty3 && (slot == 0 || slot == 1)) {

                x = 252 - right;


            }

        }


        // 書き込み先のスロットのインデックスを取得する。
        boolean isNewSlot = false;
        // -1 means the slot is not registered yet, and the entry is then appended at slotCount.
        int index = getSlot(slot);


        // サイズの指定がない場合は画像のサイズを使う。
        if (width == -1 || height == -1) {
            FrameBitmap img = pickSprite(slot);
            width = img.getWidth();
            // Half of the bitmap height is used as the height.
            height = img.getHeight() / 2;
        }

        // 未登録の場合は新しいスロットを使う。
        if (index == -1) { index = slotCount; isNewSlot = true; }

        // These arrays keep the unscaled values. hitboxX, drawY, drawWidth and drawHeight below
        // keep the scaled ones.
        slotX[index] = x;        // イメージの表示座標X
        slotY[index] = y;        // イメージの表示座標Y
        slotPx[index] = width;   // イメージのサイズW
        heightTable[index] = height; // イメージのサイズH

        if (!isPortrait && isLandscapeEmulator()) {
            if (x < 400 / 2) {
                x = x * getTimingFactor() / 100;
            } else {
                // The right half is scaled about emulatorWidth rather than 0.
                x = emulatorWidth - (emulatorWidth - (x - (400 - emulatorWidth))) * getTimingFactor() / 100;
            }
        }

        if (isLandscapeEmulator() && 21 <= slot && slot <= 30)
            x += 2;

        // Y座標を基準線からの距離で拡大縮小する
        int cutNada = 132;

        // Example: y 232 with factor 80 gives 100 * 80 / 100 + 132 = 212. A y of 132 is unchanged.
        y -= cutNada;
        y = ((y * getTimingFactor()) / 100) + cutNada;



        width = scaleByRatio(width);
        height = scaleByRatio(height);



        hitboxX[index] = x;          // イメージの表示座標X
        drawY[index] = y;          // イメージの表示座標Y
        drawWidth[index] = width;      // イメージのサイズW
        drawHeight[index] = height;     // イメージのサイズH
        drawSlot[index] = slot;        // 画像の種類
        drawMirrored[index] = mirrored;     // 鏡表示フラグ
        labelBuffers[index] = new StringBuffer(overrideText);  // ラベル


        // 新しいスロットの場合、スロット数を1増やす。
        if (isNewSlot) slotCount++;
    }


    /** 暗転フェード。 */
    private void startGame(boolean ignored) {
        setSoftKeyLabel(1, "");
        setSoftKeyLabel(2, "");
        applyPendingActions();

        clearFlag(1);

        // p runs 0, 4, ..., 36, which is 10 frames about 40 ms apart. Each 20 px row gets a bar
        // min(p, 20) tall, so rows are solid black from p = 20 on.
        int p = 0;

        do {

            canvas.beginFrame();

            for (int y = 0; y < 20; y++) {
                int line2 = (p < 20) ? p : 20;
                fillRect(0, y * 20, 240, line2, Color.rgb(0, 0, 0));
            }

            canvas.endFrame();

            // An interrupt only shortens the frame, and the fade continues.
            try {
                Thread.sleep(40);
            } catch (Exception e) {

            }

            p += 4;
        } while (p < 19 * 2);


        clearFlag(1);
        commitSlot(1);

    }

    /** キー設定画面の1行を描画する。 */
    private void drawPlayerRow(int id, int index) {
        // Rows are 16 px apart. index is the row on the page, and id is the binding being shown.
        index *= 16;

        String display	= getKeyLabel(id);
        String bindText	= getShotName(keyBindings[id]);

        int bindColor	= Color.rgb(255, 255, 255);
        int frameColor	= Color.rgb(0, 0, 0);


        drawShadowText(display, 38, index + 40, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawShadowTextRight(bindText,	224, index + 40, bindColor, frameColor);

        if (cursorColumn == id) {
            drawArrow(14, index + 40+ 6, Color.rgb(255, 255, 0), 1);
            String s = getHintText(keyBindings[id]);
            drawCenteredColoredText(s, 210, Color.rgb(255, 255, 255));
        }




        String s = "";
        // Help text exists only for bindings 0..2. Other cursor positions return without drawing
        // it.
        switch (cursorColumn) {
            case 0: s = "自分が最もネット側(画面上)に\n詰めた時に上キーで何を打つか\nの設定です。"; break;
            case 1: s = "自分が最も手前にいる時で敵が\n後ろ側にいる時に下キーで\n何を打つかの設定です。"; break;
            case 2: s = "自分が最も手前にいる時で敵が\nネット側にいる時に下キーで\n何を打つかの設定です。"; break;
            default: return;
        }

        drawColoredText(s, 36, 140, Color.rgb(255, 255, 255));

    }


    private void drawScreen101() {
        drawDialog("ELIMINATION", 0, 0, 240, 240);

        drawCenteredLabel("Win prizes by eliminating a series of opponents! Lose a round and it's game over.\n\nTHE RULES\nWin 3 games to advance. Tiebreakers occur at 2-2.\n\nBASIC CONTROLS\nUse the directional buttons to move and the MAINT2 button to swing. For more, see HELP.", 35, Color.rgb(0, 0, 0), 210);
    }



    /** ゲームを終了する。 */
    private void quitGame() {
        // Audio stops before the message frame is drawn.
        audio.stop();
        canvas.beginFrame();


        fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        drawCenteredColoredText("Quitting game...", 110, Color.rgb(255, 255, 255));


        canvas.endFrame();
        try {
            // The 100 ms pause keeps the message visible before saving starts.
            Thread.sleep(100);
        } catch (Exception e) {

        }



        // The save runs before clearBall, so it sees the state before it is cleared.
        saveGame2();

        exitGame();

    }

    /**
     * 縦方向の入力をフィルタする。
     * - 直前の中央付近の入力から1.2秒以内なら値をそのまま返す
     * - 下端付近を短い間隔で続けて押した場合は画面外の入力として扱う
     * - 縦画面時のみ有効
     */
    private int filterVertical(int vertical) {
        if (canAdvance()) return vertical;
        // Portrait only. It handles presses just below the screen, in 220..263.
        if (!isPortrait || TennisE.skipEdgeFilter) return vertical;

        long now = System.currentTimeMillis();
        if (now - lastHitTime < 1200) return vertical;

        if (now - topLastTime < 600) {
            if (topHitPending && 220 <= vertical && vertical < 240) vertical = 248;
            topHitPending = 240 <= vertical && vertical <= 263;
        } else {
            topHitPending = false;
        }
        topLastTime = now;

        // 画面中央付近の入力があった時刻を記録する
        if (24 <= vertical && vertical < 216) lastHitTime = now;

        return vertical;
    }


    /** 試合を終える (勝敗を記録し、賞金などを計算する)。 */
    private void endMatch(boolean localPlayerWon) {
        state = 121;
        // The hub's rounds won and prize money (hitCountTotal, hintX: record "1", the hub and the
        // grid read them, matchRound too) under the names this reckoning uses; handed back below,
        // and before the save on a win. The prize money is prizeCode, which a win raises by the
        // match's prize (prizeAmount: the profile's, fadeAlpha), as Game 1's bonusCount; prizeMoney,
        // which a win raises and a loss lowers, is the ranking points 103's World Ranking reads.
        prizeCode = hintX;
        prizeAmount = fadeAlpha;
        prizeMoney = rankingPoints;
        matchesPlayedCount = hitCountTotal;
        // the match's profile views (105) are over
        viewOnly = false;
        // the experience the skill upgrades spend (experience, record "1") is what bonusBase gains
        bonusBase = experience;
        hasPoint = false;
        isDone = false;
        rallyEnded = false;
        ballVelX = 0;
        hitCount3 = 0;
        hitStreak = 0;
        initPlayer(0);
        initPlayer(1);

        // Example: sumStatsB() 8000 and rankScore() 9000 give 25 * 2499 / 720 = 86.
        int reward = (sumStatsB() / 400 + 5) * (3399 - rankScore() / 10) / 720;

        // Example: lobsCount 40 with reward 86 gives (20 + 81) * 120 / 100 = 121.
        lobsCount = (lobsCount / 2 + (reward - 5)) * 120 / 100;
        if (pointBonusEnabled) lobsCount = 120 * lobsCount / 100;

        lastRound = activePlayer;
        if (localPlayerWon) {

            winCount++;
            demoMode = true;


            if (continueAllowed) {

                if (currentRound == 0) {
                    // Marks this opponent as beaten in round 0, one bit per activePlayer.
                    saveTimestamp |= 0x1L << activePlayer;
                }

                // 13人すべてに勝った
                if ((saveTimestamp & 0x1fffL) == 0x1fffL) {
                    isImageLoaded = true;
                }

                isDone = true;

            } else {

                // 賞金
                reward = (sumStatsB() / 2 + (10000 - bankedMoney > 0 ? 10000 - bankedMoney : 0) * 5) / 170 * (cursorIndex + 5) / 11;
                reward = rallyCount == 1 ? reward / 3 : reward;

                prizeMoney += reward;
                prizeCode += prizeAmount * (chapter + 60) / 60;


                if (activePlayer == 9 && roundsWon == 0) canAdvanceFlag = true;

                if (activePlayer == 14 && currentRound == 0) hintShown2 = true;


                // 次の対戦相手へ進む
                if ((allLoaded() || activePlayer != 14) && activePlayer != 21) {

                    // cursorIndex is only incremented while below 21, so this path never takes it
                    // past 21.
                    if (cursorIndex < 21) {

                        if (activePlayer >= 15) gameTimer = 2799;

                        cursorIndex++;
                        leftStat = cursorIndex > leftStat ? cursorIndex : leftStat;
                    }

                } else {
                    isDone = true;
                }

                matchesPlayedCount++;
                // The next opponent is taken from order and unlocked even when isDone was set
                // above.
                activePlayer = order[cursorIndex];
                unlocked[activePlayer] = true;
            }

            hintX = prizeCode;
            rankingPoints = prizeMoney;
            hitCountTotal = matchRound = matchesPlayedCount;
            saveGame2();

        } else {

            if (activePlayer >= 15) gameTimer = 2799;

            lossCount++;

            demoMode = false;

            isDone = true;
            // A loss halves lobsCount.
            lobsCount = lobsCount * 2 / 4;

            if (!continueAllowed) {

                // Example: sumStatsB() 8000, bankedMoney 1000, activePlayer 10 give 82 * 12 / 4 +
                // 100 = 346. A negative base clamps to 0, which leaves the flat 100.
                int loss = (60 * 1000 - sumStatsB() + bankedMoney * 30 > 0 ? 60 * 1000 - sumStatsB() + bankedMoney * 30 : 0) / 1000 * (22 - activePlayer) / 4 + 100;

                // 所持金が多い場合はペナルティを増やす
                if (bankedMoney + prizeMoney > 10000) {
                    loss += (bankedMoney + prizeMoney - 10000) / 2;
                }

                prizeMoney -= loss;

            }

        }

        // Applied after either outcome.
        if (continueAllowed) lobsCount = 3 * lobsCount / 2;
        // the match just won (demoMode here) is what BACK TO TITLE's confirm reads to open the
        // advanced challenges (104) when the run ended at opponent 14
        bonusUnlocked = demoMode;


        bonusBase += lobsCount;
        // bonusBase is capped at 25500.
        bonusBase = 25500 < bonusBase ? 25500 : bonusBase;
        hintX = prizeCode;
        rankingPoints = prizeMoney;
        hitCountTotal = matchRound = matchesPlayedCount;
        experience = bonusBase;
    }

    /** タッチ中の位置を記録する。 */
    private void trackPosition(int x, int y, int playerId) {
        x = filterHorizontal(x);
        y = filterVertical(y);

        if (isPortrait) {
            x = x >= 240 - 1 ? 240 - 1 : x;
            x = x <= 0 ? 0 : x;
        }

        posX[playerId] = x;
        posY[playerId] = y;

        // A move of more than 12 px on either axis from the down point marks the touch as a drag.
        if (Math.abs(lastPosX[playerId] - posX[playerId]) > 12 || Math.abs(lastPosY[playerId] - y) > 12) {
            hitDone[playerId] = true;
        }

        if (playerId == 0) updateTouchSpeed();

        if (!inputLocked && !ballInPlay && !paused2 && playerId == 0) {
            if (isOutOfBounds(posX[playerId], posY[playerId], touchInside)) {
                // An out-of-bounds move with no button action is dropped before the hit zones are
                // updated.
                if (buttonActions[playerId] == -1) return;
            }
        }

        checkedFlags[playerId] = true;
        updateHitZones(posX[playerId], posY[playerId], playerId);
    }

    private void onIdle3() {
    }


    /** ボール関連の状態を初期化する。 */
    private void resetBallState() {
        ballTimer2 = 0;
        // -1 marks "none" for ballRange, targetIndex, lastHitter and bounceIndex.
        ballRange = -1;
        rallyStep = 0;
        targetIndex = -1;
        lastHitter = -1;
        bounceIndex = -1;
        ballActive = false;
    }

    /** 縞状のワイプで画面を暗くする。 */
    private void playCircleWipe() {

        setSoftKeyLabel(1, "");
        setSoftKeyLabel(2, "");
        applyPendingActions();

        clearFlag(0);
        clearFlag(1);

        int w = 0, h = 0;

        // Eight frames run 25 ms apart. h grows by 2 per frame.
        while (w < 16 * 2) {
            canvas.beginFrame();

            int p = 0;
            for (int s = 5; s < 120; s += 10, p++) {

                // Stripe p starts growing p / 2 frames later, so the outer stripes (small s) widen
                // first. Each stripe is drawn from all four edges.
                int size = (h - p / 2) * 2;

                int x = s - (size / 2);
                int y = 240 - s - (size / 2);

                if (size > 0) {
                    fillRect(x, 0, size, 240, Color.rgb(0, 0, 0));
                    fillRect(y, 0, size, 240, Color.rgb(0, 0, 0));
                    fillRect(0, x, 240, size, Color.rgb(0, 0, 0));
                    fillRect(0, y, 240, size, Color.rgb(0, 0, 0));
                }
            }

            canvas.endFrame();

            sleepMs(25);
            w += 4;
            h += 2;

        }

        clearFlag(0);
        commitSlot(0);
        clearFlag(1);
        commitSlot(1);
    }

    /** キー設定画面を描画する。 */
    private void drawKeySettings() {

        clearGreen();

        int textColor = Color.rgb(255, 255, 255);
        int borderColor = Color.rgb(0, 0, 0);

        String titleStr = "キー設定";
        // Page 1 shows bindings 0..4, page 2 5..9 and page 3 10..14, the page of cursorColumn.
        String pageStr = "" + (cursorColumn / 5 + 1);

        titleStr += pageStr;

        drawCenteredText2(titleStr, 15, textColor, borderColor);


        if (cursorColumn < 5) {

            for (int i = 0; i < 5; i++) drawPlayerRow(i, i);

        } else {

            for (int i = 0; i < 5; i++) drawPlayerRow(i + cursorColumn / 5 * 5, i);

        }
    }

    private void showCoinDisplay() {

        drawCourtBackground();
        drawDialog("COIN TOSS", 20, 70, 200, 100);
        drawCenteredLabel( (playerServesFirst ? "You have " : "Your opponent has ") + "won the coin toss and will serve first.", 99, Color.rgb(0, 0, 0), 180);

    }

    /** 区切り文字で文字列を分割する (末尾に区切り文字を22個追加してから分割する)。 */
    private String[] split(char c, String text) {

        // Appending 22 separators means indexes 0..21 always exist. Example: split(',', "a,b")
        // returns "a", "b" and 21 empty strings.
        for (int p = 0; p < 3 + 19; p++) {
            text += c;
        }

        int index, e = 0, i = 0;

        // 要素の数
        index = text.indexOf(c);
        e = 0;

        // The element count equals the number of separators. Text after the last separator is
        // dropped, and because of the padding it is always empty.
        while (index >= 0) {
            index++;
            e++;
            index = text.indexOf(c, index);
        }

        String[] str = new String[e];


        // 文字列の切り出し
        index = text.indexOf(c);
        int start = 0;

        while (index >= 0) {
            str[i] = text.substring(start, index);
            start = index + 1;
            index = text.indexOf(c, start);
            i++;
        }

        return str;
    }

    private int netFirstScore;
    private int panelOffsetY;
    private int matchShotResult;
    private boolean layoutChanged;
    private int netSecondScore;
    private int matchPlayerPoints;
    private boolean scoreSaved;
    private int netThirdScore;
    private int matchOpponentPoints;
    private int matchPlayerPointsTotal;
    private boolean listScrolling;
    private int netRankingStatus;
    private int matchOpponentPointsTotal;
    private int tourGamesToWin;
    private boolean alternateLayout;
    private int matchPlayerGames;
    private int tourPlayerPoints;
    private int matchOpponentGames;
    private int tourOpponentPoints;
    private boolean clampPointerX;
    private boolean dialogShown;
    private boolean pointerHeld;
    private int matchMomentum;
    private int tourPlayerGames;
    private int ballSpeedX;
    private boolean menuShown;
    private int tourOpponentGames;
    private int tourShotResult;
    private int selectedButton;
    private int matchBonus;
    private int tourMomentum;
    private int buttonScroll;
    private int matchScore;
    private int tourBonus;
    private int tourScore;
    private int ballSpeedY;
    private int tourStamina;
    private int ballSpeedZ;
    private int playerPosX;
    private int playerPosY;
    private int buttonCount;
    private byte courtSurface;
    private int tourStaminaMax;
    private int buttonsState;
    private int opponentX;
    private int opponentPosY;
    private int serveAngle;
    private boolean buttonsModal;
    private int menuTop;
    private int tourRallyCount;
    private int finalScore;
    private int horizontalButtonState;
    private int waitTicks;
    private boolean hasHorizontalButton;
    private int stageNumber;
    private boolean tourTiebreak;
    private boolean pointerActive;
    private boolean tourPlayerServing;
    private boolean matchTiebreak;
    private boolean tourServeParity;
    private boolean playerServing;
    private boolean tourSecondServe;
    private boolean matchServeParity;
    private int lastKeyCode;
    private boolean tourPointWon;
    FrameBitmap overlayImage;
    private boolean matchSecondServe;
    private int soundVolume;
    private int replayFrame;
    private int replayLength;
    private int pageIndex;
    private boolean matchPointWon;
    private int practiceTimer;
    private boolean swingActive;
    private boolean beatTopScore;
    private int matchRallyCount;
    private int localRank;
    private boolean padMirrored;
    private int swingTimer;
    private boolean inputShown;
    private int netRank;
    private int swingPower;
    private boolean replayActive;
    private int matchGamesToWin;
    private boolean belowRanking;
    private int netRecordCount;
    private int panelOffsetX;
    private boolean matchEndsChanged;
    private int[] highScores = new int[10];
    private int[] itemCounts;
    private boolean[] pointerDragging;
    private boolean[] pointerMoved;
    private boolean[] pointerPressed;
    private int[] pointerTarget;
    private int[] pointerX;
    private int[] pointerY;
    private StringBuffer[] textSlots;
    private int[] buttonWidth;
    private int[] buttonHeight;
    private int[] buttonDirection;
    private int[] buttonTextHeight;
    private String[] buttonLabel;
    private String[] buttonSubLabel;

    // Scrambles the user code by substituting characters one pair at a time.
    private String buildKeyString() {
        String code = TennisE.userCode;
        // No replacement target is also a later source character, so the chained steps never act
        // on each other's output. A null user code is replaced by a fixed default first.
        return replaceText(replaceText(replaceText(replaceText(replaceText(replaceText(replaceText(replaceText(
                replaceText(replaceText(replaceText(replaceText(replaceText(replaceText(replaceText(replaceText(
                code == null ? "62bw245v46" : code, "1", "4"), "3", "0"), "5", "2"), "7", "8"), "9", "6"),
                "a", "z"), "c", "u"), "e", "f"), "g", "k"), "j", "b"), "l", "d"), "o", "r"),
                "q", "h"), "t", "i"), "v", "m"), "w", "n");
    }

    private void onPointEnd() {
        state = 211;
        // The point as the line calls (onBallBounce) and the second bounce (ballToCourt) left it.
        tourShotResult = rallyResult = pointReason;
        tourPointWon = rallyWon = playerWonPoint;
        tourRallyCount = rallyReturnHits;
        ballMarkX = lastBallX;
        ballMarkY = lastBallY;
        int result = tourShotResult;
        // The statistics drawGameStats shows, once per point (drawMatchStatus's counters count
        // each redraw of 211): first serves and their faults, aces and return aces.
        if (!tourSecondServe) {
            if (tourPlayerServing) {
                servesTaken++;
                playerFaults += result == 1 ? 1 : 0;
            } else {
                opponentServes++;
                opponentFaults += result == 1 ? 1 : 0;
            }
        }
        if (result == 6 || result == 7) {
            if (tourPointWon) {
                playerAces += result == 6 ? 1 : 0;
                playerReturnAces += result == 7 ? 1 : 0;
            } else {
                opponentAces += result == 6 ? 1 : 0;
                opponentReturnAces += result == 7 ? 1 : 0;
            }
        }
        // Result 1 only marks a second serve and result 8 returns untouched. Neither counts as a
        // point. Unlisted values are scored but do not flip the serve parity.
        switch (result) {
            case 1:
                tourSecondServe = true;
                return;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
                tourServeParity ^= true;
                tourSecondServe = false;
                break;
            case 8:
                return;
            default:
                break;
        }
        int pointsToWin = 7;
        if (tourPointWon) {
            if (result == 2) {
                tourScore -= 3;
            } else if (result == 3) {
                tourScore += 2;
            } else if (result == 6) {
                // The points check runs before the increment below, so the larger bonus applies
                // while the player has fewer than 4 points in this game.
                tourScore += tourPlayerPoints < 4 ? 4 : 2;
                tourBonus++;
            } else if (result == 7) {
                tourScore += tourPlayerPoints < 4 ? 6 : 2;
                tourBonus++;
            }
            tourPlayerPoints++;
            matchPlayerPointsTotal++;
            // Momentum is capped at 2 and floored at 0 below. It rises after a rally longer than
            // 20, after result 7, or after result 6 when randomBelow(2) returns 0.
            if (tourRallyCount > 20 || result == 6 && randomBelow(2) == 0 || tourShotResult == 7) {
                if (tourMomentum < 2) {
                    tourMomentum++;
                }
            }
        } else {
            if (result == 3) {
                tourScore -= 2;
            } else if (result == 6) {
                tourScore -= 4;
            } else if (result == 7) {
                tourScore -= 6;
            }
            if (tourMomentum > 0) {
                tourMomentum--;
            }
            tourOpponentPoints++;
            matchOpponentPointsTotal++;
        }
        tourBonus += 3;
        tourStamina = ballStepM;
        tourStamina += 4;
        // Stamina regains 4 per point but never exceeds tourStaminaMax.
        if (tourStamina > tourStaminaMax) {
            tourStamina = tourStaminaMax;
        }
        ballStepM = tourStamina;
        if (tourTiebreak) {
            // The parity flips on every scored point, so in a tiebreak the serve changes every
            // other point.
            if (!tourServeParity) {
                tourPlayerServing ^= true;
            }
        } else {
            pointsToWin = 4;
        }
        int playerPoints = tourPlayerPoints;
        int opponentPoints = tourOpponentPoints;
        int pointDiff = playerPoints - opponentPoints;
        // A game needs a two-point lead and at least pointsToWin points, which is 7 in a tiebreak
        // and 4 otherwise. So 4–2 wins a game, and 4–3 plays on.
        if (Math.abs(pointDiff) >= 2
                && (playerPoints > opponentPoints ? playerPoints : opponentPoints) >= pointsToWin) {
            tourPlayerServing ^= true;
            tourServeParity = true;
            if (playerPoints > opponentPoints) {
                tourPlayerGames++;
                if (opponentPoints == 0) {
                    tourScore += 10;
                }
            } else {
                tourOpponentGames++;
            }
            tourPlayerPoints = 0;
            tourOpponentPoints = 0;
            int playerGames = tourPlayerGames;
            int opponentGames = tourOpponentGames;
            int mostGames = playerGames > opponentGames ? playerGames : opponentGames;
            int gamesToWin = tourGamesToWin;
            if (mostGames >= gamesToWin) {
                int gameDiff = playerGames - opponentGames;
                // A set ends at gamesToWin with a two-game lead, or at gamesToWin + 1. With 6: 6–4
                // and 7–5 end it, 6–5 plays on, 6–6 starts the tiebreak, and 7–6 ends it.
                if (Math.abs(gameDiff) < 2 && mostGames < gamesToWin + 1) {
                    if (playerGames == gamesToWin && opponentGames == gamesToWin) {
                        tourTiebreak = true;
                    }
                } else {
                    if (opponentGames == 0) {
                        tourScore += 15;
                    }
                    endTourMatch(playerGames > opponentGames);
                }
            }
        }
    }

    private void onPointerUp(int rawX, int rawY, int pointer) {
        int x = filterHorizontal(rawX);
        int y = filterVertical(rawY);
        // Keeps x within the 240-px screen width, 0 to 239.
        if (clampPointerX) {
            if (x >= 239) {
                x = 239;
            }
            if (x <= 0) {
                x = 0;
            }
        }
        pointerX[pointer] = x;
        pointerY[pointer] = y;
        pointerPressed[pointer] = false;
        pointerActive = false;
        // A primary-pointer release inside the pad with no target, and with no dialog, menu, input
        // or list showing, only ends the drag. pointerMoved and pointerHeld keep their values and
        // no release is dispatched.
        if (!dialogShown && !menuShown && !inputShown && !listScrolling && pointer == 0
                && isOutOfBounds(pointerX[pointer], pointerY[pointer], padMirrored) && pointerTarget[pointer] == -1) {
            pointerDragging[pointer] = false;
            return;
        }
        dispatchRelease(pointerX[pointer], pointerY[pointer], pointer);
        pointerMoved[pointer] = false;
        pointerDragging[pointer] = false;
        pointerHeld = false;
    }

    /**
     * levelTable needs at least 15 entries. The values only take effect through applyLevelTable.
     */
    private void initSpeedTable() {
        int[] table = this.levelTable;
        table[0] = 5;
        table[1] = 6;
        table[2] = 7;
        table[3] = 7;
        table[4] = 5;
        table[5] = 8;
        table[6] = 8;
        table[7] = 7;
        table[8] = 4;
        table[9] = 8;
        table[10] = 5;
        table[11] = 6;
        table[12] = 8;
        table[13] = 8;
        table[14] = 8;
        applyLevelTable();
    }

    private void drawBallShadow(int x, int y, int direction, boolean wide) {
        // Wide buttons are 8 px wider, so those right of centre shift left by 8 to stay on screen.
        if (wide && x > 120) {
            x -= 8;
        }
        String label;
        switch (direction) {
            case 3:
                label = "\u2190";
                break;
            case 4:
                label = "\u2192";
                break;
            case 5:
                label = "\u2191";
                break;
            case 6:
                label = "\u2193";
                break;
            default:
                label = "";
                break;
        }
        // buttonCount must be below the length of the button arrays. Nothing here checks it.
        int index = cellCount;
        labelX[index] = x;
        labelY[index] = y;
        labelText2[index] = label;
        cellIcons[index] = null;
        // Width is the label width plus 8 px padding, plus 8 more when wide. Height is the font
        // height plus 4, plus 4 more when wide.
        labelWidth[index] = screenGraphics.stringWidth(label) + 8 + (!wide ? 0 : 8);
        cellTextWidths[cellCount] = screenGraphics.getFontHeight();
        labelHeight[index] = cellTextWidths[index] + 4 + (wide ? 4 : 0);
        cellIds[index] = direction;
        if (direction == 3 || direction == 4) {
            horizontalButtonState = state;
            hasHorizontalButton = true;
        }
        cellCount = index + 1;
        // The new arrow starts highlighted if pointer 0 is already over its direction.
        showMessageById(direction, findHitRegion(posX[0], posY[0], false) == direction);
    }

    // Closes black bars in from the edges over the chosen background.
    private void playFadeTransition(int background) {
        // Soft keys and key state are cleared so that input given during the animation does not
        // carry over.
        setSoftKeyLabel(1, "");
        setSoftKeyLabel(2, "");
        applyPendingActions();
        clearFlag(0);
        clearFlag(1);
        int step = 32;
        int barWidth = 10;
        // Step runs 32, 28, … 0, giving 9 frames about 25 ms apart. Each bar is mirrored
        // left/right and top/bottom on the 240×240 screen.
        while (step >= 0) {
            graphics.beginFrame();
            if (background == 0) {
                graphics.drawImage(titleSprite, 0, 0);
            } else if (background == 1) {
                panelOffsetX = 16;
                panelOffsetY = 16;
                drawCourtBackground();
            } else if (background == 2) {
                clearGreen();
            }
            int center = 5;
            int row = 0;
            while (center < 120) {
                // Bars nearer the middle are thinner by one unit every two rows, and each frame
                // narrows all of them by 2 units. First frame: the edge bar is 20 px and the bar
                // at centre 115 is 10 px. Once the thickness reaches zero or less the bar is
                // skipped, so the last frames draw none.
                int thickness = (barWidth - row / 2) * 2;
                int half = thickness / 2;
                int near = center - half;
                int far = 240 - center - half;
                if (thickness > 0) {
                    fillRect(near, 0, thickness, 240, Color.rgb(0, 0, 0));
                    fillRect(far, 0, thickness, 240, Color.rgb(0, 0, 0));
                    fillRect(0, near, 240, thickness, Color.rgb(0, 0, 0));
                    fillRect(0, far, 240, thickness, Color.rgb(0, 0, 0));
                }
                center += 10;
                row++;
            }
            graphics.endFrame();
            sleepMs(25);
            step -= 4;
            barWidth -= 2;
        }
        clearFlag(0);
        commitSlot(0);
        clearFlag(1);
        commitSlot(1);
    }

    private void drawAlignedOutlinedString(String s, int x, int y, int width, int color, int shadow) {
        int padding = width - s.length();
        int odd = padding % 2;
        // Centres text in a field of width characters at 6 px each, with half a character (3 px)
        // added for odd padding. For example, "HELLO" in width 10 gives padding 5 and an x offset
        // of 15. Text longer than width gives a negative offset.
        int offset = padding / 2 * 6;
        drawShadowText(s, x + (odd != 0 ? offset + 3 : offset), y, color, shadow);
    }

    // The sequel's court in play (113-119, 102): its court, the ball's shadow, both players from
    // drawScreen120's drawPlayer, then the ball lifted by its height (positions in hundredths,
    // shifted by the court's scroll as drawIndexedSprite shifts the players).
    private void drawGameScene() {
        drawCourtBackground();
        int x = 16 - backgroundWidth + ballScreenX - 4;
        graphics2.drawImage(shadowImage, x, ballScreenY - 4);
        // The player, whom updateGame moves as its side 0 (ballY3/animTimes in hundredths, facing
        // ballX4, hit side swingSide), is drawPlayer's side 1; the swing (holdTimers) and the step
        // (nameTable) updateGame starts run down in drawPlayer (digitOrder, bonuses). Its place is
        // where its feet stand 3 pixels below, as Game 1 draws the player (drawFrame), and
        // drawIndexedSprite puts them 28 below.
        playerX[1] = ballY3[0] / 100;
        playerY[1] = animTimes[0] / 100 - 25;
        buttonIds[1] = ballX4[0];
        aiPosition[1] = swingSide[0];
        if (holdTimers[0] > 0) {
            digitOrder[1] = holdTimers[0];
            holdTimers[0] = 0;
        }
        if (nameTable[0] > 0) {
            bonuses[1] = nameTable[0];
            nameTable[0] = 0;
        }
        drawPlayer(1);
        drawPlayer(0);
        graphics2.drawImage(ballImages[frame / 2 % 2], x, ballScreenY - 4 - ballHeight / 100);
    }

    // The toss, made where 111 is entered, as Game 1's where 183 is.
    private void drawScreen111() {
        drawCourtBackground();
        drawDialog("COINT2 TOSS", 20, 70, 200, 100);
        drawCenteredLabel(new StringBuilder().append(playerServing ? "You have " : "Your opponent has ")
                .append("won the coin toss and will serve first.").toString(), 99, Color.rgb(0, 0, 0), 180);
    }

    private void fillRectShared(int x, int y, int width, int height, int color) {
        screenGraphics.setColor(color);
        screenGraphics.fillRect(x, y, width, height);
    }

    // Moves to the next option after the current one, skipping 4 and 6.
    private int cycleValue(int current) {
        // Because 4 and 6 are always skipped, only 1 and 2 can come back. 1 gives 2, 2 wraps round
        // to 1, and a value not in the list starts from index -1 and gives 1.
        int[] options = {1, 2, 4, 6};
        int index = 0;
        while (true) {
            if (index >= 4) {
                index = -1;
                break;
            }
            if (options[index] == current) {
                break;
            }
            index++;
        }
        int next;
        boolean skip;
        do {
            if (++index >= 4) {
                index = 0;
            }
            next = options[index];
            skip = next == 4 || next == 6;
        } while (skip);
        return next;
    }

    private void updateGameScore() {
        state = 120;
        int result = matchShotResult;
        // the point screen (drawScreen120) tells this call and who won it
        serveResult = result;
        serveWon = matchPointWon;
        // and its rally's returns (Return hits), which the score weighs as Game 1's onPointEnd does
        serveReturnHits = matchRallyCount = animStep;
        // Result 1 only marks a second serve and result 9 leaves everything unchanged. Both return
        // before any score, stamina or serve bookkeeping. Any value outside the listed cases is
        // scored without flipping the serve parity.
        switch (result) {
            case 1:
                matchSecondServe = true;
                return;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
                matchServeParity ^= true;
                matchSecondServe = false;
                break;
            case 9:
                return;
            default:
                break;
        }
        int pointsToWin = 7;
        if (matchPointWon) {
            if (result == 2) {
                matchScore -= 5;
            } else if (result == 7 || result == 8) {
                matchScore += 5;
                matchBonus++;
            } else {
                // The reward shrinks as the rally gets longer and is capped at 4 with a floor of
                // 1. Rally 3 gives 4, rally 8 gives 2, and rally 12 gives 1.
                int gain = 10 - matchRallyCount < 4 ? 10 - matchRallyCount : 4;
                matchScore += 1 > gain ? 1 : gain;
            }
            matchPlayerPoints++;
            matchPlayerPointsTotal++;
            if (matchRallyCount > 20 || result == 7 && randomBelow(2) == 0 || matchShotResult == 8) {
                if (matchMomentum < 2) {
                    matchMomentum++;
                }
            }
        } else {
            if (result != 7 && result != 8) {
                // Same shape for a lost point, with a cap of 5 and a floor of 1. Rally 2 costs 5
                // and rally 9 costs 1.
                int loss = 10 - matchRallyCount < 5 ? 10 - matchRallyCount : 5;
                matchScore -= 1 > loss ? 1 : loss;
            } else {
                matchScore -= 6;
            }
            if (matchMomentum > 0) {
                matchMomentum--;
            }
            matchOpponentPoints++;
            matchOpponentPointsTotal++;
        }
        matchBonus += 3;
        powerNow[0] += 4;
        powerNow[1] += 4;
        if (powerNow[0] > powerMax[0]) {
            powerNow[0] = powerMax[0];
        }
        if (powerNow[1] > powerMax[1]) {
            powerNow[1] = powerMax[1];
        }
        if (matchTiebreak) {
            // In a tiebreak the serve changes every other point.
            if (!matchServeParity && (playerServing ^= true)) {
                matchEndsChanged ^= true;
            }
        } else {
            pointsToWin = 4;
        }
        int playerPoints = matchPlayerPoints;
        int opponentPoints = matchOpponentPoints;
        int pointDiff = playerPoints - opponentPoints;
        if (Math.abs(pointDiff) >= 2
                && (playerPoints > opponentPoints ? playerPoints : opponentPoints) >= pointsToWin) {
            // The serve alternates after every game, and the ends change on every game after which
            // the player serves, so once every two games.
            boolean nowServing = playerServing ^= true;
            matchServeParity = true;
            if (nowServing) {
                matchEndsChanged ^= true;
            }
            if (playerPoints > opponentPoints) {
                matchPlayerGames++;
                if (opponentPoints == 0) {
                    matchScore += 10;
                }
            } else {
                matchOpponentGames++;
            }
            matchPlayerPoints = 0;
            matchOpponentPoints = 0;
            int gamesToWin = this.matchGamesToWin;
            int playerGames = matchPlayerGames;
            // The target drops by one once the player has at least 2 games and the opponent is
            // within one game of the target, except when the target is 6. For example, with 4
            // games to win and a score of 2–3, this set is decided at 3.
            if (playerGames >= 2 && matchOpponentGames >= gamesToWin - 1 && gamesToWin != 6) {
                gamesToWin--;
            }
            int opponentGames = matchOpponentGames;
            int mostGames = playerGames > opponentGames ? playerGames : opponentGames;
            if (mostGames >= gamesToWin) {
                int gameDiff = playerGames - opponentGames;
                if (Math.abs(gameDiff) < 2 && mostGames < gamesToWin + 1) {
                    if (playerGames == gamesToWin && opponentGames == gamesToWin) {
                        matchTiebreak = true;
                    }
                } else {
                    if (opponentGames == 0) {
                        matchScore += 15;
                    }
                    endMatch(playerGames > opponentGames);
                }
            }
        }
    }

    private void setSoftKeyLabel(int id, String s) {
        // Soft keys 1 and 2 are buttons 5 and 6; applyPendingActions redraws the changed ones.
        int slot = indexOfPlayerId(id + 4);
        isObChanged |= id == 1;
        isPbChanged |= id == 2;
        // headBuf and codeBuffer hold the two soft keys' texts (runConfirmDialog keeps and restores them).
        if (id == 1) {
            headBuf = new StringBuffer(s);
        } else if (id == 2) {
            codeBuffer = new StringBuffer(s);
        }
        // Unknown ids, for which findTextSlot returns a negative slot, are ignored.
        if (slot >= 0) {
            labelBuffers[slot] = new StringBuffer(s);
            // A soft key with a text is drawn with it and takes touches (the held flag that
            // setButtonPressed and the touch tests read, as updateButtons sets it for 14 to 20);
            // an empty one shows the panel under it.
            buttonHeld[slot] = s.length() > 0;
        }
    }

    private void resetGame() {
        initButtons(false);
    }

    private void clearBlack() {
        fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
    }

    private void drawPaddedLabel(String s, int x, int y, int width, int color, int shadow) {
        int padding = width - s.length();
        int odd = padding % 2;
        int offset = padding / 2 * 6;
        drawShadowText(s, x + (odd != 0 ? offset + 3 : offset), y, color, shadow);
    }

    private void drawSubScreen() {
        clearBlack();
        drawCenteredText2("TOP 5", 16, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawText("1. ", 60, 38);
        drawText(getLabelFor(0), 100, 38);
        drawText("2. ", 60, 53);
        drawText(getLabelFor(1), 100, 53);
        drawText("3. ", 60, 68);
        drawText(getLabelFor(2), 100, 68);
        drawText("4. ", 60, 83);
        drawText(getLabelFor(3), 100, 83);
        drawText("5. ", 60, 98);
        drawText(getLabelFor(4), 100, 98);
        int state = this.state;
        // State 5 shows the local table and state 7 the net table. For any other state, only the
        // local top five are drawn.
        if (state != 5) {
            if (state == 7) {
                int status = netRankingStatus;
                // A status of -1 means the net request failed, and 1 means a rank for this score
                // is known.
                if (status == -1) {
                    drawCenteredColoredText("FAILED", 128, Color.rgb(255, 0, 0));
                    drawCenteredLabel("Connection failed. Check your connection or get the latest version to resolve.\n", 156,
                            Color.rgb(255, 255, 255), 196);
                } else {
                    int y;
                    if (status == 1) {
                        drawCenteredColoredText("NET RANKING", 118, Color.rgb(255, 255, 255));
                        StringBuilder builder = new StringBuilder();
                        String suffix;
                        if (belowRanking) {
                            builder.append("Your score is below ");
                            builder.append(this.netRank);
                            suffix = "...";
                        } else {
                            builder.append("You ranked in at No. ");
                            builder.append(this.netRank);
                            suffix = "!";
                        }
                        drawCenteredText(builder.append(suffix).toString(), 136);
                        drawCenteredText("No. " + this.netRank + " out of the last 100 uploaded.", 220);
                        y = 154;
                    } else {
                        drawCenteredColoredText("NET RANKING", 128, Color.rgb(255, 255, 255));
                        y = 152;
                    }
                    drawText("1. ", 60, y);
                    drawText(getLabel(netFirstScore), 100, y);
                    int secondY = y + 15;
                    drawText("2. ", 60, secondY);
                    drawText(getLabel(netSecondScore), 100, secondY);
                    y += 30;
                    drawText("3. ", 60, y);
                    drawText(getLabel(netThirdScore), 100, y);
                    drawCenteredText(netRecordCount + " Records", 206);
                    if (netRankingStatus == 1 && newRecord) {
                        int rank = this.netRank;
                        // Rows 154, 169 and 184 match the status-1 layout, which is the only
                        // layout this branch can reach.
                        if (1 <= rank && rank <= 3) {
                            int yellow = Color.rgb(255, 255, 0);
                            if (rank == 1) {
                                drawColoredText("1. ", 60, 154, yellow);
                                drawColoredText(getLabel(netFirstScore), 100, 154, Color.rgb(255, 255, 0));
                            } else {
                                int rowY;
                                int score;
                                if (rank == 2) {
                                    rowY = 169;
                                    drawColoredText("2. ", 60, 169, yellow);
                                    score = netSecondScore;
                                } else {
                                    rowY = 184;
                                    drawColoredText("3. ", 60, 184, yellow);
                                    score = netThirdScore;
                                }
                                drawColoredText(getLabel(score), 100, rowY, Color.rgb(255, 255, 0));
                            }
                        }
                    }
                }
            }
        } else if (newRecord) {
            int rank = this.rank;
            int index = rank - 1;
            // Highlights the local row at 38 + 15 × (rank - 1), the same spacing as the rows
            // above.
            if (1 <= rank && rank <= 5) {
                String label = this.rank + ".";
                int y = index * 15 + 38;
                drawShadowText(label, 60, y, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                drawShadowText(getLabelFor(index), 100, y, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                drawCenteredColoredText("NEW HIGH SCORE!", 128, Color.rgb(255, 255, 0));
            }
        }
    }

    private void fillRect(int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    private String padLeft(int value, int width) {
        String s = "" + value;
        int padding = width - s.length();
        // Shorter numbers are padded on the left, and longer ones are returned unchanged.
        // padLeft(42, 5) gives "   42", and a minus sign counts toward the width.
        while (padding-- > 0) {
            s = " " + s;
        }
        return s;
    }

    private void showEnding() {
        setSoftKeyLabel(1, "");
        setSoftKeyLabel(2, "");
        applyPendingActions();
        // Demo games never reach the score table or the results.
        if (!demoMode) {
            beatTopScore = false;
            scoreSaved = false;
            this.finalScore = this.bonusCount;
            int score = this.finalScore;
            // The top-score test and the rank are taken from the table as it stands before
            // saveHighScores runs.
            if (score > bestScores3[0]) {
                beatTopScore = true;
            }
            // The status page (151) shows NEW HIGH SCORE by this flag.
            inMenu = beatTopScore;
            rank = insertScore(score);
            loadSaveData();
            saveGame();
        }
    }

    private void setAlternateLayout(boolean enabled) {
        alternateLayout = enabled;
        screenGraphics.flush();
        activity.applyAlternateLayout(enabled);
        // The button selection is dropped because relayout repositions the buttons.
        selectedButton = -1;
        layoutChanged = true;
        relayout();
    }

    private void initButtons(boolean modal) {
        buttonScroll = 0;
        selectedButton = -1;
        cellCount = 0;
        // Records which game state this button set belongs to.
        buttonsState = state;
        this.buttonsModal = modal;
        horizontalButtonState = -1;
        hasHorizontalButton = false;
    }

    private void clearGreen() {
        fillRect(0, 0, 240, 240, Color.rgb(0, 48, 0));
    }

    // Draws count parallel lines of the given length, vertical when orientation is 0.
    private void drawLineSeries(int x, int y, int length, int orientation, int color, int count) {
        this.graphics.setColor(color);
        while (count-- > 0) {
            if (orientation == 0) {
                // Endpoints are inclusive, hence length - 1. Each line steps one pixel, so count
                // lines form a band count pixels thick. A count of 0 or less draws nothing.
                graphics.drawLine(x, y, x, y + length - 1);
                x++;
            } else {
                graphics.drawLine(x, y, x + length - 1, y);
                y++;
            }
        }
    }
    private boolean highlightOn;
    private int bufferB;
    private int shotDrift;
    private int ballPosX;
    private int ballSpinX;
    private int shotLift;
    private int shotRebound;
    private int bounceType;
    private int netStatus;
    private int rankScore;
    private int breakPoints;
    private int countV3;
    private int spinY;
    private int curveY;
    private int ballSpinX2;
    private int arcStep2;
    private boolean softShot;
    private int bonusScore;
    private int cursorPos2;
    private int currentScore;
    private int ballStepM;
    private boolean aiState;
    private boolean belowRecord;
    private int ballSpeed;

    /**
     * Draws the local top-5 table. State 5 adds the player's new place and win statistics; state 7
     * adds the net ranking block.
     */
    private void drawSubScreenTouch() {
        clearGreen();
        // True while the current score is below the best stored score (scores[0]).
        this.blinkPhase = this.currentScore < this.scores[0];
        drawCenteredText2("TOP 5", 15, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawText("1. ", 60, 40);
        drawRightAlignedText(getLabelAt(0), 180, 40);
        drawText("2. ", 60, 56);
        drawRightAlignedText(getLabelAt(1), 180, 56);
        drawText("3. ", 60, 72);
        drawRightAlignedText(getLabelAt(2), 180, 72);
        drawText("4. ", 60, 88);
        drawRightAlignedText(getLabelAt(3), 180, 88);
        drawText("5. ", 60, 104);
        drawRightAlignedText(getLabelAt(4), 180, 104);
        int st = this.state;
        if (st != 5) {
            if (st == 7) {
                int code = this.netStatus;
                // netStatus -1 shows only the failure text. 1 also reports the player's place. Any
                // other value shows the net top 3 with no place line.
                if (code == -1) {
                    drawCenteredColoredText("FAILED", 128, Color.rgb(255, 0, 0));
                    drawCenteredLabel("Connection failed. Check your connection or get the latest version to resolve.\n", 156,
                            Color.rgb(255, 255, 255), 196);
                } else {
                    if (code == 1) {
                        drawCenteredColoredText("NET RANKING", 118, Color.rgb(255, 255, 255));
                        StringBuilder builder;
                        String suffix;
                        if (this.belowRecord) {
                            builder = new StringBuilder();
                            builder.append("Your score is below ");
                            builder.append(this.cursorPos2);
                            suffix = "...";
                        } else {
                            builder = new StringBuilder();
                            builder.append("You ranked in at No. ");
                            builder.append(this.cursorPos2);
                            suffix = "!";
                        }
                        drawCenteredText(builder.append(suffix).toString(), 136);
                        drawCenteredText("No. " + this.cursorPos2 + " out of the last 100 uploaded.", 220);
                    } else {
                        drawCenteredColoredText("NET RANKING", 128, Color.rgb(255, 255, 0));
                    }
                    drawCenteredColoredText(this.zoomLevel + " Records", 206, Color.rgb(255, 255, 255));
                    drawText("1. ", 60, 152);
                    drawRightAlignedText(getLabel(this.rankScore), 180, 152);
                    drawText("2. ", 60, 168);
                    drawRightAlignedText(getLabel(this.buttonState), 180, 168);
                    drawText("3. ", 60, 184);
                    drawRightAlignedText(getLabel(this.rankTotal), 180, 184);
                    // The gold row is drawn over the plain row already drawn, so it appears only
                    // while highlightOn is set. Places outside 1..3 get no highlight.
                    if (this.netStatus == 1 && this.highlightOn) {
                        int place = this.cursorPos2;
                        if (1 <= place && place <= 3) {
                            int rowY, sourceValue;
                            switch (place) {
                                case 1:
                                    int gold = Color.rgb(255, 255, 0);
                                    int grey = Color.rgb(170, 170, 170);
                                    // Each highlighted row must use the same y as its plain row
                                    // above (152, 168, 184), or the two would not overlap.
                                    rowY = 152;
                                    drawShadowText("1. ", 60, 152, gold, grey);
                                    sourceValue = rankScore;
                                    break;
                                case 2:
                                    int gold1 = Color.rgb(255, 255, 0);
                                    int grey1 = Color.rgb(170, 170, 170);
                                    rowY = 168;
                                    drawShadowText("2. ", 60, 168, gold1, grey1);
                                    sourceValue = buttonState;
                                    break;
                                case 3:
                                    int gold2 = Color.rgb(255, 255, 0);
                                    int grey2 = Color.rgb(170, 170, 170);
                                    rowY = 184;
                                    drawShadowText("3. ", 60, 184, gold2, grey2);
                                    sourceValue = rankTotal;
                                    break;
                                default:
                                    return;
                            }
                            drawRightText(getLabel(sourceValue), 180, rowY, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                        }
                    }
                }
            }
        } else {
            if (this.highlightOn) {
                int r = this.rank;
                int idx = r - 1;
                // Rows are 16 px apart from y=40. For example, rank 3 gives idx 2 and rowY 72, the
                // same row as "3. ".
                if(1 <= r && r <= 5) {
                    String label = this.rank + ".";
                    int gold = Color.rgb(255, 255, 0);
                    int grey = Color.rgb(170, 170, 170);
                    int rowY = idx * 16 + 40;
                    drawShadowText(label, 60, rowY, gold, grey);
                    drawRightText(getLabelAt(idx), 180, rowY, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                    drawCenteredColoredText("NEW HIGH SCORE!", 128, Color.rgb(255, 255, 0));
                }
            }
            int wins = bannerHeight;
            int losses = lossCount;
            int permille;
            // The guard avoids dividing by zero before any game is played, which shows "0.000".
            // With W 3 L 1 the value is 3000/4 = 750, shown as "0.750".
            if(wins + losses != 0)
                permille = (wins * 1000) / (wins + losses);
            else
                permille = 0;
            drawShadowText("Total Score   : W " + bannerHeight + " L " + lossCount, 56, 170, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            // padNumber2 keeps the thousandths at three digits, so 50 is shown as "0.050" and not
            // "0.50".
            drawShadowText("Win Percentage: " + (permille / 1000) + "." + padNumber2(permille % 1000, 3), 56, 184, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawShadowText("World Ranking : " + ballTimer2, 56, 198, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
    }

    // Fills a box as wide as the text and one font line high.
    private void fillTextBackground(String text, int x, int y, int color) {
		graphics2.setColor(color);
		graphics2.fillRect(x, y, measureLines(text), graphics2.getFontHeight());
    }

	// Pads the number with leading zeros up to the given width.
	private String padNumber2(int value, int width) {
	    // For example, value 7 with width 3 gives "007". If the text already has width or more
	    // characters, it is returned unchanged.
	    String str = "" + value;
	    int count = width - str.length();
	    while (true) {
	      if (count-- <= 0)
	        return str;
	      str = "0" + str;
	    }
  	}

    /**
     * Runs at the end of a match. The save, high-score check and rank lookup only happen when
     * continueAllowed is false.
     */
    private void updateFrame() {
        setSoftKeyLabel(1, "");
        setSoftKeyLabel(2, "");
        applyPendingActions();
        difficulty = 0;
        if(!continueAllowed) {
            inMenu = false;
            hasSetup = false;
            // countW3 must be added to countV3 before the first save so that the stored total
            // includes it.
            countV3 += countW3;
            saveGame2();
            // This compares against scores[0] before loadSaveData2 runs, so it checks the record
            // as it stood before this match.
            if(hintX > scores[0]) {
                inMenu = true;
            }
            rank = rankOfScore(hintX);
            loadSaveData2();
            saveGame2();
        }
    }

    private void clearState() {
    }

    private void pause() {
        initButtons(true);
    }

    private void drawBox(int x, int y, int w, int h) {
		fillRect(x, y, w, h, Color.rgb(255, 255, 255));
		drawRect(x, y, w, h, Color.rgb(0, 0, 0));
    }

    private void drawIcon(int index) {
		graphics2.drawRegion(logoImage, 34, 90, 0, (index * 25), 174, 24);
    }

	private void drawRect(int x, int y, int w, int h, int color) {
		graphics2.setColor(color);
		graphics2.drawRect(x, y, w, h);
	}

    // Width of the widest line of a multi-line text.
    private int measureWidth(String text) {
        int j = 0;
        // A null text measures 0. Text without a newline is measured as a single line.
        if(text == null) {
            return 0;
        }
        int max = 0;
        do  {
            int i = text.indexOf('\n', j);
            if(i == -1) {
                break;
            }
            int k = graphics.stringWidth(text.substring(j, i));
            max = k < max ? max : k;
            j = i + 1;
        } while(true);
        // Measures the part after the last newline. For "ab\ncdef" the result is the width of
        // "cdef". A trailing newline adds an empty line of width 0.
        int k = graphics.stringWidth(text.substring(j));
        max = k < max ? max : k;
        return max;
    }

    private String getRotateLabel(int index) {
        return "ROTATE";
    }

	/**
	 * Sets the shot parameters for the type chosen by cursorPos (0..7), then scales them by player
	 * and CPU power and adds random spread.
	 */
	private void setupDifficulty() {
		int levelPower = cursorPos;
		this.ballSpinX = 55;
		this.shotDrift = 0;
		this.ballVelocity = 0;
		this.ballSpinX2 = 0;
		this.bounceType = 2;
		int baseSpeed = 250;
		int baseFlag;
		switch(levelPower) {
		case 0:
			this.ballSpinX2 = 15;
			this.arcStep2 = 600;
			this.shotLift = -200;
			this.shotRebound = 300;
			baseFlag = 0;
			baseSpeed = 180;
			break;
		case 1:
			this.ballSpinX = 65;
			this.ballSpinX2 = 10;
			this.arcStep2 = 400;
			this.shotLift = 150;
			this.bounceType = 1;
			this.shotRebound = 250;
			this.frameCounter = 2;
			baseFlag = 1;
			break;
		case 2:
			this.arcStep2 = 400;
			this.shotLift = -90;
			this.shotRebound = 450;
			this.shotDrift = 55;
			baseSpeed = 183;
			baseFlag = 0;
			break;
		case 3:
			this.ballSpinX = 60;
			this.ballSpinX2 = 35;
			this.arcStep2 = 350;
			this.shotLift = -120;
			this.bounceType = 1;
			this.shotRebound = 150;
			this.frameCounter = -1;
			baseSpeed = 160;
			baseFlag = 3;
			break;
		case 4:
			this.ballVelocity = 180;
			this.arcStep2 = 420;
			this.shotLift = -90;
			this.shotRebound = 450;
			this.shotDrift = 10;
			baseFlag = 2;
			baseSpeed = 180;
			break;
		case 5:
			this.arcStep2 = 300;
			this.shotLift = -220;
			this.shotRebound = 180;
			this.shotDrift = -35;
			baseFlag = 0;
			baseSpeed = 145;
			break;
		case 6:
			this.ballVelocity = -300;
			this.ballSpinX2 = 5;
			this.arcStep2 = 400;
			this.shotLift = -130;
			this.shotRebound = 250;
			baseFlag = 2;
			baseSpeed = 170;
			break;
		case 7:
			this.ballVelocity = 350;
			this.arcStep2 = 400;
			this.shotLift = -90;
			this.shotRebound = 350;
			// For type 7 facing left, the velocity doubles to 700 and the drift is reversed.
			if(this.facingLeft) {
				this.shotDrift = -45;
				this.ballVelocity = (350 * 8) / 4;
			}
			baseSpeed = 175;
			baseFlag = 7;
			break;
		default:
			// Any other type has a base speed of 0, so finalSpeed is only the random part.
			baseFlag = 0;
			baseSpeed = 0;
			break;
		}
		// ballX is compared with ballCount2 in the same units, because ballCount2 is stored ×100.
		int serveState = (this.ballCount2 / 100) - this.ballX;
		int distFromNet = 227 - this.serveCount;
		int powerMod = this.courtScore8;
		int serveLeft = this.fatigue;
		// Each point of fatigue adds 300 to both powers. hasError then reduces both by 20%, for
		// example 1000 to 800.
		int playerPower = powerMod + (300 * serveLeft);
		int cpuPower = this.courtScore7 + (300 * serveLeft);
		if(this.hasError) {
			playerPower = (playerPower * 8) / 10;
			cpuPower = (cpuPower * 8) / 10;
		}
		// The scaleByRatio (p+1000)/1999 equals 1 at p=999. For example, arcStep2 600 at power 500
		// becomes 600*1500/1999 = 450.
		if(playerPower < 1000) {
			this.arcStep2 = (this.arcStep2 * (playerPower + 1000)) / 1999;
		}
		// ballSpinX2 is scaled twice, by two curves in a row.
		this.ballSpinX2 = (this.ballSpinX2 * (playerPower + 4000)) / 4999;
		this.ballSpinX2 = (this.ballSpinX2 * (playerPower + 3000)) / 3999;
		this.ballVelocity = (this.ballVelocity * ((playerPower * 2) + 1000)) / 3999;
		if(this.shotRebound > 300) {
			this.shotRebound = (this.shotRebound * (playerPower + 4000)) / 4999;
		}
		int finalSpeed;
		// Below 1000 player power the gentler /4999 curve is used. With cpuPower 999 both curves
		// leave the base speed unchanged, for example 180 stays 180.
		if(playerPower < 1000) {
			finalSpeed = (baseSpeed * (cpuPower + 4000)) / 4999;
		} else {
			finalSpeed = (baseSpeed * (cpuPower + 2000)) / 2999;
		}
		// A CPU power under 999 lowers the step by one unit per 10 points. At cpuPower 499 the
		// shift is 50.
		int finalAngle = this.shotLift - ((999 - cpuPower) / 10);
		this.arcStep2 = (this.arcStep2 * (cpuPower + 1000)) / 1999;
		// The speed correction uses ballSpeed3 before the +1000 below. If the two lines are
		// swapped, every shot's step moves by 10.
		this.shotLift = finalAngle - ((this.ballSpeed3 - 4500) / 100);
		this.ballSpeed3 += 1000;
		switch(levelPower) {
		case 0:
			this.shotLift += (999 - (cpuPower / 2)) / 7;
			break;
		case 1:
			if(playerPower >= 1000) {
				this.arcStep2 = (this.arcStep2 * (playerPower + 4000)) / 4999;
			}
			if(serveState < 40) {
				this.arcStep2 += ((cpuPower + 2000) * 50) / 2999;
			}
			break;
		case 3:
			if(playerPower < 1000) {
				this.arcStep2 = (this.arcStep2 * (playerPower + 3000)) / 3999;
			}
			break;
		}
		// Moves a nonzero serveState 2 further from zero, so 3 becomes 5 and -3 becomes -5. Zero
		// stays zero.
		if (serveState > 0)
			serveState += 2;
		else if (serveState < 0)
			serveState -= 2;
		// The random spread widens as dropHeight falls. dropHeight 799 adds (1999-799)/120 = 10 to
		// each range, and 1999 adds nothing.
		int angleVal = serveState + randomBelow(baseFlag + 7 + ((1999 - this.dropHeight) / 120));
		this.arcStep2 += randomBelow(10 + ((1999 - this.dropHeight) / 120));
		this.shotLift += randomBelow(25 + ((1999 - this.dropHeight) / 120));
		// angleVal is flipped when not facing left, and ballAngle is flipped below when facing
		// left. This gives opposite sign handling on the two sides.
		if(!this.facingLeft) {
			angleVal *= -1;
		}
		this.ballSpeed = finalSpeed + randomBelow(2);
		// Both components are scaled by ballSpeed and divided by 16.
		this.ballAngle = (this.ballSpeed * getGaugeValue(angleVal, distFromNet, 0)) / 16;
		this.ballDx = (this.ballSpeed * getGaugeValue(angleVal, distFromNet, 1)) / 16;
		if(this.facingLeft) {
			this.ballAngle = this.ballAngle * -1;
		}
		// skillLevel 1499 gives 7. Each 200 less adds 1, so 299 gives 13.
		this.courtBounce = 7 + ((1499 - this.skillLevel) / 200);
		this.ballAngle2 = 0;
		this.aiSpeed = 0;
		// A weighted draw gives 5 to aiSpeed or ballAngle2, or to neither. It happens only above
		// skill 350 and without hasError.
		if(this.skillLevel > 350 && !this.hasError) {
			if(this.facingLeft) {
				// Draws below breakPoints give aiSpeed. Draws above breakPoints+bufferB give
				// ballAngle2. Draws in between leave both at 0.
				int retval = randomBelow(this.breakPoints + this.lobCount + this.bufferB);
				if (retval < this.breakPoints) {
					this.aiSpeed = 5;
				} else if (retval > (this.breakPoints + this.bufferB)) {
					this.ballAngle2 = 5;
				}
			} else {
				int retval = randomBelow(this.courtIndex + this.keyDelay + this.ballSpeed4);
				if (retval < this.courtIndex) {
					this.ballAngle2 = 5;
				} else if (retval > (this.courtIndex + this.ballSpeed4)) {
					this.aiSpeed = 5;
				}
			}
		}
		resetRound3();
		this.aiState = true;
		// The cost of the chosen type is taken from ballStepM before computeTargetSpeed runs.
		this.ballStepM -= getFrameSize(cursorPos);
		computeTargetSpeed();
		aiEnabled = aiState;
		launchBall(true, true, arcStep2, ballVelocity);
	}

	// Sets up the ball parameters for a shot of the given stance (0, 1, 2, 4 or 5).
	private void setupShot(boolean isUserPlayer, int stance, int footShift, int reachInput) {
		// Power is reachInput plus up to 20 random, capped at 1000. There is no lower bound, and
		// later branches test for negative power.
		int power = reachInput + randomBelow(20);
        if(power > 1000) {
            power = 1000;
        }
        int baseX;
        int baseY;
        if(isUserPlayer) {
            // Positions are stored ×100, so /100 gives pixels. The user's baseX is measured back
            // from x=227.
            baseX = 227 - this.anchorY / 100;
            baseY = this.ballHeight2 / 100 - 145;
        } else {
            baseX = this.ballY2 / 100 - 20;
            baseY = 73 - this.ballY2 / 100;
        }
        this.ballSpinX2 = 0;
        switch(stance) {
        case 0:
            if(isUserPlayer) {
                this.ballSpeed3 += 700;
                this.ballSpinX = 18;
                this.ballDx = 840 - baseX - (power * 3) / 4;
                // Terms like (max(ballSpeed3,2100)/100 - 21) are 0 up to 2100 and then grow by 1
                // per 100. At 2500 this gives 4*9 = 36.
                this.shotLift = -190 - baseX - (power * 3) / 15 + ((this.ballSpeed3 > 2100 ? this.ballSpeed3 : 2100) / 100 - 21) * 9 - footShift * 2;
                this.arcStep2 = 700 - baseX - (power * 4) / 7;
                this.shotRebound = 220 + power / 20;
                if(power >= 500) {
                    this.shotLift -= 50;
                    this.ballDx += 10;
                }
                if(this.softShot) {
                    this.arcStep2 -= 30;
                }
            } else {
                // At ballSpeed3 1000 the spin is 15 + 20/2 = 25. At 3000 or more it bottoms out at
                // 15.
                this.ballSpinX = 15 + ((30 - (this.ballSpeed3 < 3000 ? this.ballSpeed3 : 3000) / 100) / 2);
                this.ballDx = 840 - baseX - (power * 3) / 4;
                this.shotLift = -160 - baseX - (power * 3) / 10 + ((this.ballSpeed3 > 1800 ? this.ballSpeed3 : 1800) / 10 - 180);
                this.arcStep2 = 620 - baseX - power;
                this.shotRebound = 260 + power / 7;
            }
            this.bounceType = 1;
            this.frameCounter -= power / 170;
            this.shotLift -= (30 - (this.ballSpeed3 < 2000 ? this.ballSpeed3 : 2000) / 100 + (3 * footShift) / 4) * 15 / 2 - (9 * baseX) / 2;
            this.ballDx -= ((30 - (this.ballSpeed3 < 2000 ? this.ballSpeed3 : 2000) / 100) * (baseX + 30)) / 35;
            break;
        case 1:
            this.ballSpinX = 2 + ((30 - (this.ballSpeed3 < 3000 ? this.ballSpeed3 : 3000) / 100) / 3);
            this.arcStep2 = (85 + ((30 - (this.ballSpeed3 < 3000 ? this.ballSpeed3 : 3000) / 100) / 4) - power / 20);
            this.bounceType = 2;
            int finalSpeed1 = ((this.ballSpeed3 < 3400) ? this.ballSpeed3 : 3400);
            if(isUserPlayer) {
                // Very hard user shots lose 10 per pixel of baseX here. The power checks below
                // then use the reduced value.
                if(power >= 850) {
                    power -= baseX * 10;
                }
                int extra, dxBefore;
                this.shotLift = (-100 - baseX * 3 - power / 4);
                this.ballDx = (520 - baseX - (power * 126) / 400);
                this.shotRebound = (120 + (power / 10) + baseX);
                this.ballDx -= ((finalSpeed1 > 2800 ? finalSpeed1 : 2800) / 100 - 28 + power / 40);
                this.shotLift += (((finalSpeed1 > 2200 ? finalSpeed1 : 2200) / 100 - 22) * 11 / 2);
                this.shotLift -= ((30 - (finalSpeed1 < 2700 ? finalSpeed1 : 2700) / 100 + (3 * footShift) / 4) * 13 / 2 - (9 * baseX) / 2);
                if(this.animStep2 == 100) {
                    this.ballSpinX2 = 0;
                }
                if(power < -10) {
                    this.ballDx += -power / 5;
                    this.shotLift += ((finalSpeed1 > 1400 ? finalSpeed1 : 1400) / 100 - 14);
                    this.arcStep2 += ((finalSpeed1 > 1000 ? finalSpeed1 : 1000) / 100 - 10 - power / 4);
                }
                if(power >= 850) {
                    int stepBefore = this.shotLift;
                    this.shotLift -= 60;
                    this.ballDx += power / 10;
                    // Below a ballSpeed3 of 900 the total drop is 90 instead of 60, measured from
                    // the value before the -60.
                    if(this.ballSpeed3 < 900) {
                        this.shotLift = stepBefore - 90;
                    }
                } else if(power >= 650) {
                    int jitter = randomBelow(20);
                    dxBefore = this.ballDx;
                    extra = power / 50 + 25 + jitter;
                    this.ballDx = dxBefore + extra;
                } else if(power >= 350) {
                    int jitter = randomBelow(20);
                    dxBefore = this.ballDx;
                    extra = power / 70 + 10 + jitter;
                    this.ballDx = dxBefore + extra;
                }
            } else {
                this.shotLift = (-100 - baseX * 3 - power / 5);
                this.ballDx = (520 - baseX - (power * 82) / 400);
                this.shotRebound = (120 + (power / 12) + baseX);
                this.ballDx -= ((finalSpeed1 > 2800 ? finalSpeed1 : 2800) / 100 - 28 + power / 44);
                this.shotLift += (((this.ballSpeed3 > 2900 ? this.ballSpeed3 : 2900) / 100 - 29) * 3);
                this.shotLift -= ((30 - (finalSpeed1 < 2700 ? finalSpeed1 : 2700) / 100 + (3 * footShift) / 4) * 15 / 2 - (9 * baseX) / 2);
                if(this.cpuPosition == 0) {
                    this.ballSpinX2 = 0;
                }
            }
            this.ballDx -= (30 - (finalSpeed1 < 2700 ? finalSpeed1 : 2700) / 150) * (baseX + 30) / 45;
            if(isUserPlayer && power < 600) {
                if(!this.softShot) {
                    this.arcStep2 += 30;
                }
                this.ballSpinX = this.ballSpinX + 1;
            }
            break;
        case 2:
            this.ballSpinX = 14;
            this.ballDx = (950 - (power * 3) / 4);
            this.shotLift = 3 * baseX - 120 - (power <= 0 ? 0 : power) / 2;
            this.arcStep2 = 520 - power / 7 + 3 * baseX;
            this.shotRebound = 160;
            this.bounceType = 1;
            this.frameCounter += baseX / 20 + 3 - power / 70;
            this.shotLift += (((this.ballSpeed3 > 2700 ? this.ballSpeed3 : 2700) / 100 - 27) * 33 / 2 - power / 10);
            if(isUserPlayer) {
                this.ballSpinX = 10;
                this.arcStep2 = 600 - power / 20 + 3 * baseX;
                this.shotLift -= (40 - (power > 0 ? 0 : power) / 10 - baseX * 2);
            }
            break;
        case 4:
            int speedBefore = this.ballSpeed3;
            this.ballSpeed3 += 100;
            // This stance caps power at 320, lower than the general cap of 1000.
            if(power > 320) {
                power = 320;
            }
            this.frameCounter = 13 - baseY / 10;
            this.ballSpinX = (32 - baseY / 2);
            this.ballDx = 820 - baseY * 4 - (power * 3) / 2;
            this.shotLift = 100 - baseY * 3 - (power * 2) / 3;
            this.arcStep2 = (-power / 15 + baseY * 2);
            this.shotRebound = 280 + power / 5;
            this.bounceType = 1;
            int finalSpeed2 = ((this.ballSpeed3 < 3600) ? this.ballSpeed3 : 3600);
            this.shotLift += ((finalSpeed2 <= 2500 ? 2500 : finalSpeed2) / 100 - 25) * 22;
            this.shotLift -= (20 - (this.ballSpeed3 < 2000 ? this.ballSpeed3 : 2000) / 100) * 12;
            this.arcStep2 += (30 - (baseY * 3) / 2);
            if(isUserPlayer) {
                this.arcStep2 += baseY * 2 - (50 < power ? 50 : power) * 3 / 5;
                this.arcStep2 -= ((this.ballSpeed3 > 3400 ? this.ballSpeed3 : 3400) - 3400) / 8;
                this.ballDx -= (31 - (this.ballSpeed3 < 3100 ? this.ballSpeed3 : 3100) / 100) * 35;
                this.frameCounter = 11 - baseY / 10;
                if(power > 70) {
                    int over = power - 70;
                    this.shotLift -= (200 < over ? 200 : over);
                }
                int threshold = 3000 + baseY * 30;
                if(this.ballSpeed3 < threshold) {
                    this.shotLift -= (250 < threshold - this.ballSpeed3 ? 250 : threshold - this.ballSpeed3);
                    this.ballSpinX += (8 - power / 500);
                }
            } else {
                // For the CPU this replaces the +100 above, so its net increase is 150.
                this.ballSpeed3 = speedBefore + 150;
                this.ballSpinX -= baseY / 2 + 25;
                this.shotLift += -90 + baseY * -2;
                // The CPU volley is held at shotLift >= -220 and ballDx >= 400.
                if(this.shotLift < -220) {
                    this.shotLift = -220;
                }
                if(this.ballDx < 400) {
                    this.ballDx = 400;
                }
                this.shotRebound -= 80 + baseY * 6 + power / 5;
            }
            // The spin floor of 6 applies to both sides after every adjustment in this stance.
            if(this.ballSpinX < 6) {
                this.ballSpinX = 6;
            }
            break;
        case 5:
            this.ballSpeed3 += 100;
            this.ballSpinX = 20;
            this.ballDx = 450 - power / 10;
            this.shotLift = -100 - power / 20 - baseY;
            this.arcStep2 = 80;
            this.shotRebound = 180 + power / 30;
            this.bounceType = 1;
            int cappedHeight = (this.ballSpeed3 < 1200) ? this.ballSpeed3 : 1200;
            this.shotLift -= (12 - cappedHeight / 100) * 12;
            this.shotLift += (((this.ballSpeed3 > 2200) ? this.ballSpeed3 : 2200) / 100 - 22) * 24;
            if(isUserPlayer) {
                this.frameCounter = baseX / 20 + 2;
                int s = 0;
                if (power < 0)
                    s = power;
                this.arcStep2 -= baseY + s / 5;
                this.shotLift -= baseY * 2;
            } else {
                this.shotLift -= 120;
                this.arcStep2 = 60;
                this.shotRebound = 150 + power / 30;
            }
            break;
        }
        // Any stance other than 0, 1, 2, 4 or 5 only clears ballSpinX2. It keeps earlier values
        // and still gets the jitter below.
        this.aiMode = stance;
        // The CPU's ballDx is negated after the +15, so the shot leaves in the opposite x
        // direction.
        if (!isUserPlayer) {
            this.shotLift += 15;
            this.ballDx *= -1;
        }
        if (stance != 1) {
            this.arcStep2 += randomBelow(10);
            this.ballDx += randomBelow(20);
            this.shotLift += randomBelow(10);
            return;
        }
        // Stance 1 uses one shared small draw in place of three separate wider ones, with arcStep2
        // getting it twice.
        int randomData = (randomBelow(5));
        this.arcStep2 += randomData * 2;
        this.ballDx += randomData;
        this.shotLift += randomData;
	}
    private int adjust;
    private int chargeFlag;
    private int lastIndexB;
    private int altStart;
    private int lastPage;
    private int currentKeyState;
    private int ballVelocity2;
    private int hitPower2;
    private int bonusB;
    private boolean ballOut;
    private int ballDepth;
    private int bias;
    private int aim;
    private boolean secondPlayer;
    private int[] heightTable2;
    private int[] cellTextHeights;

	private void addEntry(int x, int y, int width, int height,
			int row, String label, String icon) {
		// Region ids are the row offset by 7; the entry is highlighted when the first pointer's
		// hit region matches it.
		int cellId = row + 7;
		labelX[cellCount] = x;
		labelY[cellCount] = y;
		labelText2[cellCount] = label;
		cellIcons[cellCount] = icon;
		labelWidth[cellCount] = width;
		cellTextWidths[cellCount] = graphics.getFontHeight();
		labelHeight[cellCount] = height;
		cellIds[cellCount] = cellId;
		// Entries go into parallel arrays at cellCount, so every array must have room for one
		// more.
		cellCount++;
		showMessageById(cellId,
				(findHitRegion(posX[0], posY[0], false) == cellId));
	}

	private void drawFramedBox(int x, int y, int width, int height) {
		int col;
		col = Color.rgb(255, 255, 255);
		fillRect(x, y, width, height, col);
		col = Color.rgb(0, 0, 0);
		drawRect(x, y, width, height, col);
	}

	private void drawMenu(String[] items, int x, int y, int width,
			int selected) {
		int count = items.length;
		// Each row is 14 px: three items give a box 5 + 42 + 4 = 51 px tall, starting 4 px above
		// y.
		drawBox(x, y - 4, width, 5 + count * 14 + 4);
		int col;
		int textX = x + 20;
		int textY = y + 3;
		int textWidth = maxTextWidth(items);
		int textHeight = 14;
		drawListBox(textX, textY, textWidth, textHeight, count, true, true,
				true);
		for (int i = 0; i < count; i++) {
			if (selected == i) {
				col = Color.rgb(0, 0, 255);
				drawArrow(x + 6, y + (3 + 5) + (count - count) + i * 14, col, 1);
			}
			col = Color.rgb(0, 0, 0);
			drawColoredText(items[i], x + 20, y + i * 14 + 3, col);
			// The hovered row's text is drawn again after the orange bar so the text stays on top
			// of it.
			if (getHoverIndex() == i) {
				col = Color.rgb(255, 128, 0);
				fillRect(x + 18, (y + i * 14 + 0) + 2,
						4 + maxTextWidth(items), 2 + graphics2.getFontHeight(), col);
				col = Color.rgb(0, 0, 0);
				drawColoredText(items[i], x + 20, y + i * 14 + 3, col);
			}
		}
	}

	private void drawTrail(int centerX, int centerY, int width, int height,
			int color, int steps) {
		graphics2.setColor(color);
		// Each pass grows the rectangle by 1 px on every side: width 10 and 3 steps give widths
		// 10, 12 and 14. Zero or negative steps draw nothing.
		for (int i = steps; i > 0; --i) {
			graphics2.drawRect(centerX, centerY, width, height);
			centerX--;
			centerY--;
			width += 2;
			height += 2;
		}
	}

	private FrameBitmap pickSprite(int index) {
		FrameBitmap spr = null;
		// Indices with no case leave spr null, and then nothing is drawn and null is returned.
		if (isPortrait) {
			switch (index) {
			case 4:
				spr = spriteServe;
				break;

			case 12:
			case 11:
				spr = backhandSprite;
				break;

			case 13:
				spr = spriteSmash;
				break;

			case 5:
			case 6:
				spr = (hasSpin) ? spriteAlt : spriteDown;
				if (hasRotated)
					spr = spriteBall;
				break;

			case 0:
				spr = spriteTop;
				break;

			case 1:
				spr = spriteUp;
				break;

			case 2:
				spr = spriteLeft;
				break;

			case 3:
				spr = spriteRight;
				break;

			case 7:
			case 8:
			case 9:
			case 10:
				spr = spriteBall;
				break;

			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
				spr = spriteCelebrate;
				break;
			}
		} else {
			switch (index) {
			case 4:
				spr = backhandSprite;
				break;

			case 12:
			case 11:
				spr = backhandSprite;
				break;

			case 13:
				spr = spriteSmash;
				break;

			case 5:
			case 6:
				spr = forehandSprite;
				break;

			case 0:
				spr = spriteIdle;
				break;

			case 1:
				spr = spriteRun;
				break;

			case 2:
				spr = spriteSwing;
				break;

			case 3:
				spr = spriteDive;
				break;

			case 7:
			case 8:
			case 9:
			case 10:
				spr = spriteBall;
				break;
			}
		}

		// Applied after the orientation tables, so it overrides indices 0 to 4 in either
		// orientation.
		if (dirty3) {
			switch (index) {
			case 4:
				spr = backhandSprite;
				break;

			case 0:
				spr = spriteIdle;
				break;

			case 1:
				spr = spriteRun;
				break;

			case 2:
				spr = spriteSwing;
				break;

			case 3:
				spr = spriteDive;
				break;
			}
		}

		if (spr != null) {
			FrameBitmap drawn = drawActorSprite(index, spr);
			// Only sprites outside indices 0..3 replace the picked one and update the hit box
			if (((drawn != null)) && ((index < 0) || (index > 3))) {
				int j = indexOfPlayerId(index);
				if (j >= 0) {
					slotPx[j] = drawn.getWidth();
					// The stored height is half the drawn sprite height.
					heightTable[j] = drawn.getHeight() / 2;
					hitboxWidth[j] = scaleByRatio(slotPx[j]);
					hitboxHeight[j] = scaleByRatio(heightTable[j]);
				}
				spr = drawn;
			}
		}
		return spr;
	}

	private int computeSpin() {
		if (autoMode && audioMuted) {
			return 0;
		}
		// ballOut2 is checked before the height test, so it wins over every later branch.
		if (ballOut2) {
			return -50 - (arcStep / 20);
		}

		int h = 73 - ballHeight2 / 100;
		if ((aiEnabled) && ((h <= 15 && ballY2 / 100 < 118))) {
			// The threshold falls as ballPosX grows: ballPosX = 100 gives 5000 - 500 = 4500.
			if (ballSpeed3 > 5000 - ballPosX * 5) {
				return -80 - (arcStep / 17);
			} else if (ballSpeed3 < 3200) {
				return 80;
			}
		}
		if ((ballOut) || (!audioMuted && clearLine)) {
			return 50 + (arcStep / 17);
		}
		return 0;
	}

	// Computes the shot parameters and ball velocity for the shot type in ballRatingMax
	private void setupStage() {
		// the serve picked on 114 (or the opponent's on 115)
		ballRatingMax = selectedStage;
		int shotSpread = 0;
		speedBoost = 55;
		aim = 0;
		bias = 0;
		accum = 0;
		aimWidth = 2;
		int spd = 250;
		switch (ballRatingMax) {
		case 0:
			speedBoost = 64;
			accum = 15;
			accel = 590;
			ballVelocity2 = -195;
			ballDepth = 300;
			spd = 180;
			break;

		case 3:
			shotSpread = 3;
			speedBoost = 60;
			accum = 35;
			accel = 350;
			ballVelocity2 = -120;
			aimWidth = 1;
			ballDepth = 150;
			spd = 160;
			break;

		case 8:
			shotSpread = 3;
			speedBoost = 60;
			accum = -35;
			accel = 350;
			ballVelocity2 = -120;
			aimWidth = 1;
			ballDepth = 150;
			spd = 160;
			break;

		case 2:
			aim = 55;
			accel = 400;
			ballVelocity2 = -90;
			ballDepth = 450;
			spd = 183;
			break;

		case 6:
			shotSpread = 2;
			bias = -300;
			accum = 5;
			accel = 400;
			ballVelocity2 = -130;
			ballDepth = 250;
			spd = 170;
			break;

		case 4:
			shotSpread = 2;
			speedBoost = 55;
			bias = 180;
			accel = 420;
			ballVelocity2 = -90;
			ballDepth = 450;
			aim = 10;
			spd = 180;
			break;

		case 1:
			shotSpread = 1;
			speedBoost = 65;
			accum = 10;
			accel = 400;
			ballVelocity2 = 100;
			aimWidth = 1;
			ballDepth = 250;
			break;

		case 5:
			speedBoost = 55;
			bias = 0;
			accel = 300;
			ballVelocity2 = -220;
			ballDepth = 180;
			aim = -35;
			spd = 145;
			break;

		case 7:
			shotSpread = 7;
			speedBoost = 55;
			bias = 350;
			accel = 400;
			ballVelocity2 = -90;
			ballDepth = 350;
			if ((cpuSide && !mirrored) || (!cpuSide && mirrored)) {
				aim = -65;
				// Doubles the bias, 350 * 8 / 4 = 700, before the mirror flip and level scaling
				// below.
				bias = bias * 8 / 4;
			}
			spd = 175;
			break;

		default:
			// Unlisted shot types leave spd at 0, so both velocities come only from calcOffset(2).
			spd = 0;
		}

		// Runs after the per-shot switch, so the flip also applies to case 7's doubled bias.
		if (mirrored) {
			bias *= -1;
			accum *= -1;
		}

		int i = secondPlayer ? 1 : 0;
		int speed = ballY3[i] / 100 - ballSpin;
		int aimDepth = 227 - adjust;
		int lvl = cameraPanX[i] + advantage * 200;
		int accuracyLevel = accuracyLevels[i] + advantage * 200;
		// A second serve (updateGameScore's matchSecondServe after a fault) scales both levels to
		// 80%, e.g. 1000 becomes 800.
		if (matchSecondServe) {
			lvl = lvl * 8 / 10;
			accuracyLevel = accuracyLevel * 8 / 10;
		}
		// Integer scaling where level 999 keeps the value and level 0 about halves it: 400 * 1000
		// / 1999 = 200.
		if (lvl < 1000)
			accel = accel * (1000 + lvl) / 1999;
		// The two divisions run left to right with truncation, e.g. accum 35 at lvl 0: 35 * 4000 /
		// 4999 = 28, then 28 * 3000 / 3999 = 21.
		accum = accum * (4000 + lvl) / 4999 * (3000 + lvl) / 3999;
		bias = bias * (1000 + lvl * 2) / 3999;
		if (ballDepth > 300)
			ballDepth = ballDepth * (4000 + lvl) / 4999;
		if (lvl < 1000)
			spd = spd * (4000 + accuracyLevel) / 4999;
		else
			spd = spd * (2000 + accuracyLevel) / 2999;
		// accuracyLevel 999 leaves ballVelocity2 unchanged; accuracyLevel 0 lowers it by 99.
		ballVelocity2 -= (999 - accuracyLevel) / 10;
		accel = accel * (1000 + accuracyLevel) / 1999;
		// ballDistance is read before it grows by 1000, so each later call lowers ballVelocity2 by
		// 10 more.
		ballVelocity2 -= (ballDistance - 4500) / 100;
		ballDistance += 1000;
		switch (ballRatingMax) {
		case 0:
			ballVelocity2 += (999 - accuracyLevel / 2) / 9;
			break;

		case 1:
			if (lvl >= 1000)
				accel = accel * (4000 + lvl) / 4999;
			if (speed < 40)
				accel = accel + 50 * (2000 + accuracyLevel) / 2999;
			break;

		case 3:
		case 8:
			if (lvl < 1000)
				accel = accel * (3000 + lvl) / 3999;
			break;
		}
		// Pushes speed 2 away from zero on either side; zero stays zero.
		if (speed > 0)
			speed += 2;
		if (speed < 0)
			speed -= 2;
		// The offset range widens as cameraPanY drops below 1999, e.g. cameraPanY 799 adds (1999 -
		// 799) / 120 = 10.
		speed += calcOffset(7 + shotSpread + (1999 - cameraPanY[i]) / 120);
		accel += calcOffset(10 + (1999 - cameraPanY[i]) / 120);
		ballVelocity2 += calcOffset(25 + (1999 - cameraPanY[i]) / 120);
		if (!cpuSide)
			speed *= -1;
		spd += calcOffset(2);
		lastTouchY = spd;
		
		// Both velocity components are spd times a gauge value divided by 16.
		ballVelocityX = lastTouchY * getGaugeValue(speed, aimDepth, 0) / 16;
		ballVelocity = lastTouchY * getGaugeValue(speed, aimDepth, 1) / 16;
		if (cpuSide)
			ballVelocityX *= -1;
		// cpuPower 1999 gives 7 and cpuPower 0 gives 7 + 9 = 16.
		heights[0] = 7 + (1999 - cpuPower) / 200;
		chargeFlag = 0;
		lastIndexB = 0;
		heights[1] = 15;
		forcedRight[1] = 0;
		anims[1] = 0;
		int aimLeftOfLane = 0;
		int aimRightOfLane = 0;
		int laneOffset = 5;
		switch (ballRatingMax) {
		case 4:
			laneOffset = 15;
			break;

		case 6:
			laneOffset = -30;
			break;

		case 3:
			laneOffset = -30;
			break;

		case 7:
			laneOffset = 35;
			break;

		case 0:
		case 1:
			laneOffset = 5;
			break;
		default:
			laneOffset = 0;
		}
		// The lane test uses 55..105 for cpuSide and 135..185 otherwise; below the range sets aimLeftOfLane,
		// above sets aimRightOfLane.
		speed = ballSpin + ((mirrored) ? laneOffset * -1 : laneOffset);
		if (cpuSide) {
			aimRightOfLane = 0;
			aimLeftOfLane = 0;
			if (speed < 55)
				aimLeftOfLane = 1;
			else if (speed > 105)
				aimRightOfLane = 1;
		} else {
			aimRightOfLane = 0;
			aimLeftOfLane = 0;
			if (speed < 135)
				aimLeftOfLane = 1;
			else if (speed > 185)
				aimRightOfLane = 1;
		}
		// The strong-CPU branch takes precedence; the middle branch is skipped in demo mode.
		if ((cpuPower > 1200) && (randomBelow2(cpuPower) >= 800)) {
			if (aimLeftOfLane != 0)
				anims[0] = 5;
			else if (aimRightOfLane != 0)
				forcedRight[0] = 5;
			else {
				switch (ballRatingMax) {
				case 7:
				case 4:
					if (!(mirrored))
						forcedRight[0] = 5;
					break;

				case 6:
					if (mirrored)
						forcedRight[0] = 5;
					break;
				}
			}
		} else if ((cpuPower > 450) && (!matchSecondServe)) {
			if (cpuSide) {
				// cal below courtSide sets anims[0], above courtSide + dataSlot sets
				// forcedRight[0], and the band between sets neither.
				int cal = randomBelow2(courtSide + angle + dataSlot);
				if (cal < courtSide)
					anims[0] = 5;
				else if (cal > courtSide + dataSlot)
					forcedRight[0] = 5;
			} else {
				// Same three bands as the other side, but the low band sets forcedRight[0] and the
				// high band sets anims[0].
				int cal = randomBelow2(altStart + altBound + altRange);
				if (cal < altStart)
					forcedRight[0] = 5;
				else if (cal > altStart + altRange)
					anims[0] = 5;
			}
		}
		beginRally();
		autoPlay3 = true;
		hitY[i] -= getFrameSize(ballRatingMax);
		bestScores[0] -= 40 + getFrameSize(ballRatingMax);
		lastPage = getLaneX(0);
	}

	// The opponent's serve (116, after its toss): laid out by setupStage from the opponent's
	// place (secondPlayer, set for the point); the served ball is then the player's to return
	// (setupStage leaves autoPlay3 set, as for the player's serve going away, and autoPlay3 stops
	// updateGame's hit test).
	private void configureShot() {
		setupStage();
		autoPlay3 = false;
	}

	// The sequel's point start: the serve is hit like any shot, so the rally (102) starts from
	// the state updateGame leaves after a hit (not Game 1's resetPoint, whose arrays the sequel
	// never allocates).
	private void beginRally() {
		exitCode = 0;
		curveAmount = -99999;
		hitMarks[0] = 0;
		hitMarks[1] = 0;
		agility = 0;
		idleTimer = 3;
		// the ball is a serve (runTurn, updateGame and getLaneX read soundOn, updatePlayer serving)
		// until a return's hit clears it
		soundOn = serving = true;
		// no return yet (animStep counts the hits after the serve, both sides')
		animStep = 0;
		ballOutFlag = false;
		isCenterHit = false;
		paused = false;
		isDoubleHit = false;
		ballInPlay2 = false;
		shotType = 0;
		// a new point: runTurn judges its ball again
		isDeuce = false;
		// and the CPU comes in (computeSpeedDelta) only when this point's balls call it in
		dangerFlag[0] = false;
		// the ball leaves the server's hand (ballY3/animTimes, hundredths of a pixel)
		int server = secondPlayer ? 1 : 0;
		ballPosX = ballY3[server];
		ballPosY = animTimes[server];
		playerShot = server == 0;
		// the opponent serves down the court
		if (server == 1) {
			ballVelocity = -ballVelocity;
		}
		// the serve the point screen names, and its speed (drawScreen120 shows 80% as km)
		serveShotType = ballRatingMax;
		serveSpeed = lastTouchY;
		launchBall2();
	}

	// A serve or a hit hands the shot laid out under setupStage's and setupShotPhysics' names to
	// the ball that updateBall2 moves (as Game 1's setupDifficulty hands its twins to updateBall):
	// ballVelocityX/ballVelocity the speeds, ballVelocity2 the rise, speedBoost the gravity, accum
	// the curve, bias the kick, accel the dip past the net (touchesNet), ballDepth the bounce;
	// the ball keeps its place.
	private void launchBall2() {
		ballHeight = ballDistance;
		ballSpeedX = ballVelocityX;
		ballSpeedY = ballVelocity;
		verticalSpeed = ballVelocity2;
		previousRise = verticalSpeed;
		gravity = speedBoost;
		curveX = accum;
		sideSpin = bias;
		liftSpeed = accel;
		// the dip grows by 25 a step once it acts, as stepBall's extra drop does
		liftGrowth = 25;
		bounceLift = ballDepth;
		bounceCount = 0;
		reboundDone = false;
		pointDecided = 0;
		// runTurn calls the ball against the side it flies to: cpuSide, the player's shot
		cpuSide = playerShot;
		lastShotByPlayer = playerShot;
	}

	// runTurn calls the shot where it will first land: the shot as it stands (after the 102
	// countdown's corrections) is handed to the ball, flown ahead with updateBall2 to its first
	// bounce, and the ball is put back at the hit with the same shot; cellX/ballX5 keep the
	// landing place for the call.
	private void predictLanding() {
		int x = ballPosX;
		int y = ballPosY;
		int height = ballDistance;
		launchBall2();
		for (int i = 0; i < 300 && bounceCount == 0; i++) {
			updateBall2();
		}
		int landingX = ballScreenX;
		int landingY = ballScreenY;
		ballPosX = x;
		ballPosY = y;
		ballDistance = height;
		launchBall2();
		ballScreenX = x / 100;
		ballScreenY = y / 100;
		ballToRally();
		cellX = landingX;
		ballX5 = landingY;
	}

	// After each step of updateBall2 the ball goes to the names the hit test (updateGame), the
	// line calls (runTurn) and the CPU read: the screen place, the height, the bounces.
	private void ballToRally() {
		cellX = ballScreenX;
		ballX5 = ballScreenY;
		ballDistance = ballHeight;
		exitCode = bounceCount;
		// the CPU (updatePlayer(0), getLaneX) reads the ball under its own names: the place in
		// pixels and in hundredths, its speed, whether it flies to the CPU (the player hit it);
		// the CPU's row and the player's place
		ballX = ballScreenX;
		ballY = ballScreenY;
		nextY = ballPosX;
		ballVelocityY = ballSpeedY;
		ballIncoming = autoPlay3;
		cellY[0] = playerY[0];
		opponentXFine[0] = ballY3[0];
		opponentY[0] = animTimes[0] / 100;
		// a second bounce decides the point for the side that hit last, as runTurn's call does
		if (pointDecided == 1 && !isDeuce) {
			isDeuce = true;
			ballHeight4 = 30;
			matchShotResult = pointEndCode;
			matchPointWon = lastShotByPlayer;
		}
	}

	/**
	 * ev 0 is a key press handled only in tutorial state -10340; ev 3 in that state only redraws,
	 * and any other event returns false.
	 */
	private boolean handleKey(int ev, int k) {
		boolean result = true;
		boolean handled = false;

		if (ev != 0) {
			if (ev == 3 && state == -10340) {
				graphics2.beginFrame();
				drawTutorialScreen();
				graphics2.endFrame();
				return true;
			}
			result = false;
		} else {
			if (state == -10340) {
				handleKeyPress(k);
				handled = true;
			}
			// the key press may have changed the state, so it is checked again
			if (state == -10340) {
				graphics2.beginFrame();
				drawTutorialScreen();
				graphics2.endFrame();
			} else {
				// A press outside the tutorial state returns false; one that leaves it returns
				// true.
				result = handled;
			}
		}

		return result;
	}
    private int ballBounceY;
    private boolean isPaused;
    private int fadeDelay;
    private int ballX6;
    private int ballDistance2;
    private int idleCount;
    private boolean animMode;
    private int animFrame3;
    private boolean initDone;
    private int digitSlot;
    private int initLevel;
    private boolean gameOver;
    private int stepDist;
    private int totalWon;
    private int ranking;
    private int totalLost;
    private int[] courtShapes;
    private int[] lineOffsets;
    private String[] checkMenuLabels;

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
                            int speed = hitDepth;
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
                        int speed = hitDepth;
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
                            int speed = hitDepth;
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
                                ballVelocity2 = side + (Math.abs(spin) / 30 + (power > 1400 ? power : 1400) / 280 - 55);
                                accel = baseAccel + ((power <= 1000 ? 1000 : power) / 150 - 10 - quarter);
                            }
                        } else {
                            speedBoost = (30 - (dist < 3000 ? dist : 3000) / 100) / 3 + 2;
                            int speed = hitDepth;
                            int side = ballVelocity2 = -100 - speed * 3 - force / 5;
                            int depth = ballVelocity = 500 - speed - force * 82 / 400;
                            ballDepth = force / 12 + 120 + speed;
                            accel = (30 - (dist < 3000 ? dist : 3000) / 100) / 4 + 85 - force / 20;
                            ballVelocity = depth - ((capped > 2800 ? capped : 2800) / 100 - 28 + force / 44);
                            ballVelocity2 = side + ((dist <= 2900 ? 2900 : dist) / 100 - 29) * 3
                                    - ((30 - (capped < 2700 ? capped : 2700) / 100 + vigor * 3 / 4) * 15 / 2 - speed * 9 / 2);
                            if (courtSide2[skill] == 0) accum = 0;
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
                            int speed = hitDepth;
                            int third = power / 3;
                            ballVelocity = 500 - speed - third;
                            ballVelocity2 = speed * 3 - 550 - power / 5;
                            accel = 220 - third;
                            depth = 320;
                        } else {
                            speedBoost = 22;
                            // This overrides the 32 set at the start of the kind-3 branch.
                            animFrame3 = 30;
                            int speed = hitDepth;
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
                        int speed = hitDepth;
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
                int speed = hitDepth;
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
                    if (force < 0 && courtSide2[0] == 100) {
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
        // The row width is the " OK " text plus 8 pixels of padding plus scale(36).
        addOkButton(y, graphics.stringWidth(" OK ") + 8 + scaleByRatio(36));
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
            // the redraw that isPaused asks for is pendingRedraw's
            pendingRedraw = isPaused;
            return true;
        }
        // Outside calibration, touches are handled only in states -10398 and 5. All others return
        // false.
        if (state != -10398 && state != 5) return false;

        // A touch that hits no region sends key 1, unless the current state equals activeKind.
        if (findHitRegion(index, x, true) == -1 && this.state != activeKind) {
            tapKey(1);
            return true;
        }
        return false;
    }

    // Screen redraw for the current state.
    private void drawGameScreen() {
        int state = this.state;
        switch (state) {
            case 100:
                drawCourtBackground();
                showEliminationRules();
                return;
            case 110:
            case 201:
            case 221:
                drawMainPage();
                return;
            case 150:
                setSoftKeyLabel(1, "");
                setSoftKeyLabel(2, "");
                applyPendingActions();
                return;
            case 151:
                drawStatusPage();
                return;
            case 160:
                setSoftKeyLabel(1, "");
                setSoftKeyLabel(2, "GO\nBACK");
                applyPendingActions();
                drawMenu(skillMenuLabels, 40, 84, 160, tournamentMenuCursor);
                return;
            case 181:
                setSoftKeyLabel(1, "PLAYER\nINFO");
                setSoftKeyLabel(2, "");
                applyPendingActions();
                drawPlayerInfo();
                return;
            case 182:
            case 250:
                setSoftKeyLabel(1, "");
                setSoftKeyLabel(2, "GO\nBACK");
                applyPendingActions();
                drawOpponentProfile();
                return;
            case 183:
                setSoftKeyLabel(1, "");
                setSoftKeyLabel(2, "");
                applyPendingActions();
                showCoinDisplay();
                return;
            case 186:
                setSoftKeyLabel(1, "GAME\nINFO");
                setSoftKeyLabel(2, "MENU");
                applyPendingActions();
                // The state moves to 187 and falls through. The first frame draws the full result
                // screen plus the cursor row, and later frames only redraw the cursor row and the
                // label.
                this.state = 187;
                drawResultMessage();
                // fall through
            case 187: {
                drawClipped(0, cursorPos2 - 5, 240, 6);
                graphics2.setColor(Color.rgb(255, 0, 0));
                graphics2.drawArc(ballX - 4, cursorPos2 - 4, 8, 4, 0, 360);
                String label = getServeName(cursorPos);
                drawClipped(40, 170, 160, 13);
                // The label is drawn red when its price exceeds ballStepM, and white otherwise.
                drawCenteredText2(label, 170, getFrameSize(cursorPos) > ballStepM ? Color.rgb(255, 0, 0) : Color.rgb(255, 255, 255),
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
                setSoftKeyLabel(1, "GAME\nINFO");
                setSoftKeyLabel(2, "MENU");
                applyPendingActions();
                drawResultMessage();
                return;
            case 231:
                setSoftKeyLabel(1, "OK");
                setSoftKeyLabel(2, "SET\nALL");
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
                fillRect(16, 50, 208, 150, Color.rgb(255, 255, 255));
                drawSkillUpgrades();
                return;
            case 233:
                setSoftKeyLabel(1, "");
                setSoftKeyLabel(2, "");
                applyPendingActions();
                showServeLearned();
                return;
            case 240:
            case 241:
                setSoftKeyLabel(1, "CHANGE\nVIEW");
                setSoftKeyLabel(2, "GO\nBACK");
                applyPendingActions();
                drawSkillInfo();
                return;
            case 242:
                setSoftKeyLabel(1, "");
                setSoftKeyLabel(2, "GO\nBACK");
                applyPendingActions();
                // fall through
            case 226:
                // Only slot 1 is set here, so when entered from 242, its GO BACK label in slot 2
                // stays on screen.
                setSoftKeyLabel(1, "");
                setSoftKeyLabel(1, "");
                applyPendingActions();
                drawGameStats();
                return;
            default:
                return;
        }
    }
    private boolean simulating;
    private boolean simulationBounced;
    private boolean resumePending;
    private boolean drawPending;
    private boolean screenReady;
    private boolean hideKeysDuringPlay;
    private int scoreLeft;
    private int scoreRight;
    private int strength;
    private String footerText;
    private int modeStage;
    private boolean menuOpen;
    private boolean popupOpen;
    private int serveSide;
    private int matchType;
    private int listSelection;
    private int ballSpinY;
    private int ballGridX;
    private int markerX;
    private int ballGridY;
    private int ballPosition2;
    private int markerY;
    private int rankIndex;
    private boolean firstLabelSet;
    private int curveRate;
    private boolean secondLabelSet;
    private int bonusExp;
    private boolean thirdLabelSet;
    private int expPoints;
    private int spinDepth;
    private boolean fourthLabelSet;
    private int spinX2;
    private int prevBallY;
    private int finalBallX;
    private int finalBallY;
    private int blinkTimer;
    private boolean labelsFrozen;
    private boolean frameShown;
    private int ballDz;
    private int ballRotation;
    private boolean markerOnLeft;
    private int lastHitFrame;
    private String savedLeftLabel;
    private int ballSpinRate;
    private boolean shotReturned;
    private String savedRightLabel;
    private int skillPointsUsed;
    private int ballShadowY;
    private int netY;
    private int courseLength;
    private int ballDrag;
    private int ballBounce;
    private boolean challengesUnlocked;
    private int courtTransform;
    FrameBitmap spriteImage;
    private boolean textVisible;
    private boolean faultFlag;
    private int simFrames;
    private boolean partnerSkills;
    private boolean started;
    private boolean sceneDirty;
    private int courtView;
    private boolean titleShown;
    private int replayView;
    private int predictedX;
    private int predictedY;
    private int landingX;
    private boolean waiting;
    private int dipTimer;
    private int backDisabled;
    private int readIndex;
    private int shotCount;
    private int selectedShot;
    private boolean partnerServing;
    private int partnerIndex;
    private int sceneTimer;
    private int saveSlot;
    private int[] points;
    private boolean[] flagArray = new boolean[2];
    private int[] partnerSkillLevels;
    private int[] opponentSkills;
    private int[] stats;
    private int[] records;
    private int[] shotCosts;
    private int[] menuValues;
    private String[] listItems;
    private int[] touchX;
    private int[] touchY;
    private int[] buttonKind;
    private String[] buttonSubLabels;

    private void drawListMenu(String[] items, int x, int y, int width, int selectedIndex) {
        int count = items.length;
        // Rows are 14 pixels apart, so 3 items give a box 51 pixels high, starting 4 pixels above
        // y.
        drawFramedBox(x, y - 4, width, count * 14 + 9);
        int textX = x + 20;
        drawListBox(textX, y + 3, maxTextWidth(items), 14, count, true, true, true);
        for (int i = 0; i < count; i++) {
            if (selectedIndex == i) {
                drawArrow(x + 6, y + (i * 14) + 8, Color.rgb(0, 0, 255), 1);
            }
            String text = items[i];
            int top = y + (i * 14);
            int textY = top + 3;
            drawColoredText(text, textX, textY, Color.rgb(0, 0, 0));
            if (getHoverIndex() == i) {
                // highlight the row under the pointer and redraw its text on top
                int barY = top + 2;
                fillRect(x + 18, barY, maxTextWidth(items) + 4, graphics2.getFontHeight() + 2, Color.rgb(255, 128, 0));
                drawColoredText(items[i], textX, textY, Color.rgb(0, 0, 0));
            }
        }
    }

    private void drawFooter() {
        graphics.beginFrame();
        drawMessageBox(footerText);
        graphics.endFrame();
    }

    private byte[] downloadPage(String url) {
        // The longer, more specific prefix is rewritten first, because rewriting the general one
        // first would change it so the specific rule no longer matches.
        String target = replaceAll(replaceAll(url, "http://android.maker.example/", "https://maker.example/sp/android/"),
                "http://maker.example/", "https://maker.example/");
        // The system property tennise.rankUrl (e.g. http://127.0.0.1:8080/) points the ranking
        // hosts at another server, such as the stand-in RankServer on this machine.
        String rankUrl = System.getProperty("tennise.rankUrl");
        if (rankUrl != null) {
            target = replaceAll(replaceAll(target, "http://rank.example/", rankUrl), "http://scores.example/", rankUrl);
        }
        // Parameters are appended only to URLs that already carry a query string, and nvl only
        // when it is not already present.
        if (target.indexOf("?") >= 0) {
            target = target + "&android=on";
        }
        if (target.indexOf("?") >= 0 && target.indexOf("nvl=") < 0) {
            target = target + "&nvl=" + buildKeyString();
        }
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(target).openConnection();
            con.setRequestMethod("GET");
            con.connect();
            InputStream in = con.getInputStream();
            byte[] data = readAll(in);
            in.close();
            con.disconnect();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a signed speed, at most maxPower forwards and at most courtLeft backwards. 0 means
     * stay put.
     */
    private int computeSpeedDelta(int player) {
        if (soundOn && finished2) {
            return 0;
        }
        if (!dangerFlag[player] && (finished2 || !inBounds[player])) {
            return 0;
        }
        boolean inPlay = this.autoPlay3;
        chase: {
            if (inPlay) {
                int target = this.lastPage;
                int position = ballSpin2[player];
                // When the target and position are more than 3000 apart early in the rally
                // (animStep up to 2), the player only moves at a third of full power.
                if (Math.abs(target - position) > 3000 && inBounds[player] && animStep <= 2) {
                    return this.maxPower / 3;
                }
                int currentPhase = this.phase;
                if (currentPhase != 3 && currentPhase != 4) {
                    if (currentPhase == 8) {
                        return this.maxPower;
                    }
                    if (ballDistance2 <= 200 && (ballVelocity >= 700 || exitCode != 0)) {
                        // Leaves the chase and falls through to the home-row drift below.
                        break chase;
                    }
                }
                int landing = this.dipTimer;
                if (landing > 0) {
                    int row = cellY[player];
                    // The landing row less 16 is compared with the player's row. Being 2 rows
                    // short or 1 row past already counts as in place.
                    if (landing - 16 > row + 2) {
                        return this.maxPower;
                    }
                    if (landing - 16 < row - 1) {
                        return -this.courtLeft;
                    }
                }
            } else if (flagArray[player]) {
                return this.maxPower;
            }
        }
        // drift back towards the home row
        int posDir = 63 - cellY[player];
        if (posDir > 2) {
            int limit = this.maxPower;
            int wanted = posDir * 100;
            return limit >= wanted ? wanted : limit;
        }
        // Moving back is only done outside play and is halved. For row 70 with courtLeft 500, -700
        // is clamped to -500 and then halved to -250.
        if (posDir < -2 && !inPlay) {
            int limit = this.courtLeft;
            int wanted = posDir * 100;
            return (-limit > wanted ? -limit : wanted) / 2;
        }
        return 0;
    }

    private void setupStage2() {
        spinX2 = 0;
        ballSpeed7 = 55;
        spinX = 0;
        spinY = 0;
        bounceType = 1;
        int base;
        int power;
        // the opponent's serve, as state 220 chose it
        switch (selectedCourt) {
            case 1:
                ballSpeed7 = 60;
                ballPosition2 = -20;
                curveRate = 500;
                spinDepth = 250;
                spinY = -10;
                if (facingLeft) {
                    if (randomBelow(2) == 0) {
                        base = 23;
                    } else {
                        base = 122;
                    }
                } else if (randomBelow(2) == 0) {
                    base = 24;
                } else {
                    base = 113;
                }
                power = 220;
                break;
            case 2:
                ballSpeed7 = 60;
                ballPosition2 = -220;
                curveRate = 420;
                spinDepth = 400;
                spinX2 = 40;
                base = randomInRange(25, 100);
                power = 175;
                break;
            case 3:
                ballSpeed7 = 45;
                ballPosition2 = -200;
                curveRate = 550;
                spinDepth = 200;
                spinY = -28;
                if (facingLeft) {
                    ballSpeed7 = 40;
                    ballPosition2 = -230;
                    spinY = -28 * 3 / 2;
                    power = 140;
                    base = 91;
                } else {
                    power = 155;
                    base = 43;
                }
                break;
            case 4:
                ballPosition2 = -230;
                curveRate = 470;
                spinDepth = 475;
                spinX = -180;
                if (randomBelow(2) == 0) {
                    base = !facingLeft ? 105 : 40;
                } else {
                    base = randomInRange(45, 100);
                }
                power = 170;
                break;
            case 5:
                ballPosition2 = -280;
                curveRate = 400;
                spinDepth = 200;
                spinX2 = -30;
                base = randomInRange(25, 100);
                power = 140;
                break;
            case 6:
                ballPosition2 = -250;
                curveRate = 500;
                spinDepth = 300;
                spinX = 250;
                spinY = 5;
                spinX2 = 15;
                if (facingLeft) {
                    spinX2 = -10;
                }
                if (randomBelow(3) == 0) {
                    base = facingLeft ? 30 : 75;
                } else {
                    base = randomInRange(25, 100);
                }
                power = 170;
                break;
            case 7:
                ballPosition2 = -240;
                curveRate = 450;
                spinDepth = 325;
                spinX = -350;
                if (facingLeft) {
                    spinX2 = -35;
                    spinX = -350 * 7 / 4;
                }
                base = randomInRange(25, 100);
                power = 165;
                break;
            default:
                ballPosition2 = -240;
                curveRate = 550;
                spinDepth = 300;
                spinY = -15;
                base = randomInRange(25, 100);
                power = 175;
                break;
        }
        // The jitter always moves the aim towards 50. Base 113 gives 109..113, and base 23 gives
        // 23..27.
        int jitter = randomBelow(5);
        int aim;
        if (base > 50) {
            aim = base - jitter;
        } else {
            aim = base + jitter;
        }
        boolean weak = this.hasError;
        int skill = this.courseLength;
        int stamina;
        // A shot with hasError uses 70% of skill and stamina, for example 999 becomes 699.
        if (weak) {
            skill = skill * 70 / 100;
            stamina = lifeLeft * 70 / 100;
        } else {
            stamina = lifeLeft;
        }
        int spread;
        int direction;
        if (weak) {
            // Aim 69 leaves the start offset unchanged, aim 25 adds 88 and aim 100 subtracts 62.
            ballPosition2 += 138 - aim * 2 + randomBelow(1);
            // Tiredness narrows the spread. At 0 the spread is 0..48, and at 980 or more the bound
            // is 0, so randomBelow returns 0 and the shot goes exactly where aimed.
            spread = randomBelow(49 - tiredness / 20);
            // The spread is applied towards 50 and may carry the direction past it.
            if (aim <= 50) {
                direction = aim + spread;
            } else {
                direction = aim - spread;
            }
        } else {
            ballPosition2 += 138 - aim * 2 + randomBelow(10);
            spread = randomBelow(49 - tiredness / 20);
            if (aim <= 50) {
                direction = aim + spread;
            } else {
                direction = aim - spread;
            }
        }
        int speed = curveRate = curveRate * (5699 - skill / 3) / 5699;
        // Most of the scale factors below equal exactly 1 when skill or stamina is 999. For
        // example, spinY -10 at skill 999 stays -10, and at skill 0 it becomes -10*1000/1999,
        // which is -5.
        spinY = spinY * (skill + 1000) / 1999;
        spinX = spinX * (skill + 500) / 1499;
        if (spinDepth > 300) {
            spinDepth = spinDepth * (skill + 4000) / 4999;
        }
        int scaledPower = power * (stamina + 2000) / 2999;
        // Stamina 999 moves the start by nothing, and stamina 399 moves it back by 50.
        ballPosition2 -= (999 - stamina) / 12;
        int adjustedSpeed = speed * (stamina + 1500) / 2499;
        curveRate = adjustedSpeed;
        int type = selectedCourt;
        // Type 1 changes the speed only for directions below 60, type 2 scales it by skill, and
        // type 3 changes depth instead of speed.
        if (type != 1) {
            if (type != 2) {
                if (type == 3) {
                    spinDepth = spinDepth * (3999 - skill) / 3000;
                    if (facingLeft) {
                        // With stamina 999 the cut is 20, and at 500 or below it is held at 22.
                        int cut = 39 - stamina / 50;
                        direction -= cut >= 22 ? 22 : cut;
                    }
                }
            } else {
                curveRate = adjustedSpeed * (skill + 1000) / 1999;
            }
        } else if (direction < 60) {
            curveRate = adjustedSpeed * (skill + 500) / 1799;
        }
        int finalPower = scaledPower + randomBelow(2);
        strength = finalPower;
        // The direction is read on a 0..120 gauge and split into two components scaled by
        // power/16. The Y component is mirrored when not facing left.
        ballSpinY = getGaugeValue(direction, 120, 0) * finalPower / 16;
        ballSpinX = -finalPower * getGaugeValue(direction, 120, 1) / 16;
        if (!facingLeft) {
            ballSpinY *= -1;
        }
        resetRound3();
        this.shotReturned = false;
        // With clearLine this is always 4. Otherwise pointCount and arcStep of 999 give 20, and
        // both at 0 give 9+20+9 = 38.
        courtTransform = !clearLine ? (999 - pointCount) / 100 + 20 + (999 - this.arcStep) / 100 : 4;
        // The CPU's serve under the shot names setupDifficulty uses for the player's: ballSpinX/ballSpinY
        // here are the serve's speeds, ballSpeed7 its gravity, ballPosition2 its lift, spinDepth its
        // bounce, spinY its curve (mirrored), curveRate its dip (the sequel's twin accel is its
        // step's dip; setupDifficulty's is arcStep2) and spinX its kick.
        ballDx = ballSpinX;
        ballAngle = ballSpinY;
        ballSpinX = ballSpeed7;
        shotLift = ballPosition2;
        shotRebound = spinDepth;
        ballSpinX2 = spinY;
        launchBall(false, true, curveRate, spinX);
    }

    private void setButtonLabels(String first, String second, String third, String fourth) {
        if (labelsFrozen && (menuOpen || popupOpen)) {
            return;
        }
        // Labels are left untouched in state -4, and while keys are hidden during play except in
        // states -10399, -10398, 0 and 5.
        int current = this.state;
        if (current == -4) {
            return;
        }
        if (!menuOpen && hideKeysDuringPlay && (optionFlags & 2) != 0 && current != -10399 && current != -10398
                && current != 0 && current != 5) {
            return;
        }
        // The four labels go to button slots 7..10 in order.
        firstLabelSet = setButtonLabel(7, first);
        secondLabelSet = setButtonLabel(8, second);
        thirdLabelSet = setButtonLabel(9, third);
        fourthLabelSet = setButtonLabel(10, fourth);
        updateSoftKeys();
    }

    private void addOkButton(int y, int width) {
        int index = cellCount;
        labelY[index] = y - 4;
        labelText2[index] = " OK ";
        cellIcons[index] = null;
        labelWidth[index] = width;
        cellTextWidths[index] = graphics.getFontHeight();
        // The height is set through buttonCount, which still equals index here.
        labelHeight[cellCount] = cellTextWidths[cellCount] + 4 + scaleByRatio(4);
        int last = cellCount;
        // centred on the 240 pixel wide screen
        labelX[last] = (240 - labelWidth[last]) / 2;
        cellIds[last] = 2;
        cellCount = last + 1;
        // The OK key starts highlighted if the first touch point is already over it.
        showMessageById(2, findHitRegion(posX[0], posY[0], false) == 2);
    }

    private void onBallHit() {
        int savedX = ballX;
        int savedY = ballY;
        int savedZ = this.ballZ;
        int savedDx = this.ballDx;
        int savedVelocity = this.ballVelocity;
        int savedDz = this.ballDz;
        int savedRotation = this.ballRotation;
        int savedGravity = this.ballGravity;
        int savedSpinRate = this.ballSpinRate;
        int savedBounce = this.ballBounce;
        int savedDrag = this.ballDrag;
        // Lets stepBall tell a look-ahead run from real play while the ball is advanced here.
        simulating = true;
        simulationBounced = false;
        landingX = 0;
        dipTimer = 0;
        int previousZ = savedZ;
        // run the ball ahead until the rally ends, noting where it drops below height 2900
        while (true) {
            stepBall();
            prevBallX = ballX;
            prevBallY = ballY;
            simFrames++;
            frameCount++;
            int z = this.ballZ;
            // A downward crossing of height 2900 records the ball's grid cell; each later crossing
            // overwrites it, so the last one before the rally ends is kept.
            if (z < 2900 && previousZ >= 2900) {
                landingX = ballGridX;
                dipTimer = ballGridY;
            }
            // Covers a ball that is already below 2900 when the prediction starts and so never
            // crosses. A recorded row of 0 counts as nothing recorded, so it is taken again on the
            // next frame.
            if (z < 2900 && dipTimer == 0) {
                landingX = ballGridX;
                dipTimer = ballGridY;
            }
            // The prediction loop has no frame limit and ends only when stepBall sets exitCode or
            // rallyResult, so every trajectory must eventually end the rally.
            if (exitCode != 0 || rallyResult != 0) {
                break;
            }
            previousZ = z;
        }
        predictedX = finalBallX;
        predictedY = finalBallY;
        simulating = false;
        // Everything stepBall changed is put back so the real ball continues from where it was.
        // The grid cell is the position divided by 100, for example 12345 gives cell 123.
        ballX = savedX;
        ballY = savedY;
        prevBallX = savedX;
        prevBallY = savedY;
        this.ballZ = savedZ;
        this.ballDx = savedDx;
        this.ballVelocity = savedVelocity;
        this.ballDz = savedDz;
        this.ballRotation = savedRotation;
        this.ballGravity = savedGravity;
        this.ballSpinRate = savedSpinRate;
        this.ballBounce = savedBounce;
        this.ballDrag = savedDrag;
        ballGridX = savedX / 100;
        ballGridY = savedY / 100;
        netTouched = false;
        faultFlag = false;
        lastHitFrame = -99999;
        exitCode = 0;
        simFrames = 0;
        bounceFrames = 0;
    }

    private void drawGameScreenTouch() {
        int current = this.state;
        String backLabel = "GO\nBACK";
        String emptyLabel = "";
        if (current != 13) {
            if (current != 150) {
                screenSwitch: switch (current) {
                    case 100:
                        setSoftKeyLabel(1, "OK");
                        setSoftKeyLabel(2, "\u521d\u671f\u5316");
                        applyPendingActions();
                        drawKeySettings();
                        return;
                    case 101:
                        drawCourtBackground();
                        drawScreen101();
                        return;
                    case 102:
                        break;
                    case 103:
                        drawScreen103();
                        return;
                    case 104:
                        drawScreen104();
                        return;
                    case 105:
                        setSoftKeyLabel(1, "");
                        setSoftKeyLabel(2, "GO\nBACK");
                        applyPendingActions();
                        // the cursor 105's keys move (aimZ)
                        listSelection = aimZ;
                        drawListMenu(labels, 45, 80, 150, listSelection);
                        return;
                    default:
                        {
                            viewSwitch: switch (current) {
                                case 108:
                                    setSoftKeyLabel(1, "PLAYER\nINFO");
                                    // The back label is blank while backDisabled is nonzero.
                                    setSoftKeyLabel(2, backDisabled != 0 ? "" : backLabel);
                                    applyPendingActions();
                                    drawScreen108();
                                    return;
                                case 109:
                                    setSoftKeyLabel(1, cursorRow == 3 && chapter == 2 && bonusEligible ? "CHAL-\nLENGES" : emptyLabel);
                                    setSoftKeyLabel(2, "GO\nBACK");
                                    applyPendingActions();
                                    drawOpponentSelect();
                                    return;
                                case 110:
                                    break;
                                case 111:
                                    setSoftKeyLabel(1, "");
                                    setSoftKeyLabel(2, "");
                                    applyPendingActions();
                                    drawScreen111();
                                    return;
                                default:
                                    {
                                        boolean firstFrame;
                                        switch (current) {
                                            case 113:
                                                setSoftKeyLabel(1, "GAME\nINFO");
                                                setSoftKeyLabel(2, "MENU");
                                                applyPendingActions();
                                                // The first frame switches to 114 so later frames
                                                // skip the full setup. firstFrame then draws the
                                                // overlay and marks the scene dirty, so the next
                                                // frame redraws the scene over it.
                                                this.state = 114;
                                                drawGameScene();
                                                sceneDirty = false;
                                                firstFrame = true;
                                                break;
                                            case 114:
                                                firstFrame = false;
                                                break;
                                            case 115:
                                                setSoftKeyLabel(1, "GAME\nINFO");
                                                setSoftKeyLabel(2, "MENU");
                                                applyPendingActions();
                                                drawGameScene();
                                                drawGameOverlay();
                                                return;
                                            case 116:
                                            case 118:
                                                // These states, and 102, all end in drawScreen102.
                                                break screenSwitch;
                                            case 117:
                                                // Each of these one-shot states moves to a follow-up
                                                // state before drawing, so its setup runs once.
                                                this.state = 118;
                                                drawGameScene();
                                                return;
                                            case 119:
                                                setSoftKeyLabel(1, softKeyLabel(false));
                                                setSoftKeyLabel(2, softKeyLabel(true));
                                                applyPendingActions();
                                                this.state = 102;
                                                drawGameScene();
                                                return;
                                            case 120:
                                            case 121:
                                                // the rally's shots (LOB/DROP) leave the soft keys: any key goes on
                                                setSoftKeyLabel(1, "");
                                                setSoftKeyLabel(2, "");
                                                applyPendingActions();
                                                drawScreen120();
                                                return;
                                            case 129:
                                                setSoftKeyLabel(1, "");
                                                setSoftKeyLabel(2, "GO\nBACK");
                                                applyPendingActions();
                                                // falls through to screen 122
                                            case 122:
                                                setSoftKeyLabel(1, "");
                                                // after a match both soft keys show the panel; from the serve (129) GO BACK stays
                                                if (current == 122) {
                                                    setSoftKeyLabel(2, "");
                                                }
                                                applyPendingActions();
                                                drawScreen122();
                                                return;
                                            case 123:
                                                setSoftKeyLabel(1, "");
                                                setSoftKeyLabel(2, "OK");
                                                applyPendingActions();
                                                drawDialog("SKILL UPGRADES", 0, 0, 240, 240, -1);
                                                drawCenteredText(partnerSkills ? "\u30b9\u30c6\u30cf\u30f3\u57ce(\u30d1\u30fc\u30c8\u30ca\u30fc)\u306e\u80fd\u529b"
                                                        : "Taro's Skills", 36, Color.rgb(0, 0, 0));
                                                drawCenteredLabel("Assign XP to improve your skills. You can also decrease skills.",
                                                        202, Color.rgb(0, 0, 0), 210);
                                                drawSkillList();
                                                // Later frames go to 124, which redraws only the
                                                // skill list inside the clip.
                                                this.state = 124;
                                                return;
                                            case 124:
                                                // The clip limits drawing to the list area, leaving
                                                // the title and help text from the first frame in
                                                // place.
                                                graphics2.setClip(16, 50, 208, 150);
                                                drawDialog("SKILL UPGRADES", 0, 0, 240, 240, -1);
                                                drawSkillList();
                                                return;
                                            case 125:
                                                setSoftKeyLabel(1, "");
                                                setSoftKeyLabel(2, "GO\nBACK");
                                                applyPendingActions();
                                                drawScreen125();
                                                return;
                                            case 126:
                                                setSoftKeyLabel(1, "");
                                                setSoftKeyLabel(2, "");
                                                applyPendingActions();
                                                showServeLearned();
                                                return;
                                            case 127:
                                            case 128:
                                                {
                                                    int view = this.replayView;
                                                    if (view == 0 || view == 1 || view == 2) {
                                                        setSoftKeyLabel(1, "CHANGE\nVIEW");
                                                        setSoftKeyLabel(2, "GO\nBACK");
                                                        applyPendingActions();
                                                    }
                                                    drawScreen127();
                                                    return;
                                                }
                                            case 130:
                                                // States 110 and 130 share the view labels and
                                                // drawScreen110.
                                                break viewSwitch;
                                            default:
                                                // Any other state draws nothing.
                                                return;
                                        }
                                        if (sceneDirty) {
                                            sceneDirty = false;
                                            drawGameScene();
                                        }
                                        if (markerOnLeft) {
                                            drawShade(0, markerY - 6, 155, 9);
                                        } else {
                                            drawShade(85, markerY - 6, 155, 9);
                                        }
                                        if (!partnerServing) {
                                            // A serveSide of 2 draws the marker in blue, and any
                                            // other value draws it in red.
                                            graphics2.setColor(serveSide == 2 ? Color.rgb(0, 0, 255) : Color.rgb(255, 0, 0));
                                            graphics2.fillArc(markerX - 4, markerY - 4, 8, 4, 0, 360);
                                        }
                                        String name = shotName(selectedStage);
                                        drawShade(40, 170, 160, 13);
                                        if (partnerServing) {
                                            drawMessage("\u30d1\u30fc\u30c8\u30ca\u30fc\u306e\u30b5\u30fc\u30d6", 170,
                                                    Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                                        } else {
                                            // shots that cost more than the available points are shown in red
                                            drawMessage(name, 170,
                                                    getFrameSize(selectedStage) > coins[0] ? Color.rgb(255, 0, 0) : Color.rgb(255, 255, 255),
                                                    Color.rgb(0, 0, 0));
                                        }
                                        if (!firstFrame) {
                                            return;
                                        }
                                        sceneDirty = true;
                                        drawGameOverlay();
                                        return;
                                    }
                            }
                            int view = this.courtView;
                            if (view == 0 || view == 1 || view == 2) {
                                setSoftKeyLabel(1, "CHANGE\nVIEW");
                                setSoftKeyLabel(2, "GO\nBACK");
                                applyPendingActions();
                            }
                            drawScreen110();
                            return;
                        }
                }
                drawGameScene();
            } else {
                setSoftKeyLabel(1, "");
                setSoftKeyLabel(2, "GO\nBACK");
                applyPendingActions();
                drawTitleScreen();
            }
        } else {
            setSoftKeyLabel(1, "キー設定");
            setSoftKeyLabel(2, "GO\nBACK");
            applyPendingActions();
            drawSettingsMenu();
        }
    }

    private void drawArrow(int x, int y, int color, int direction) {
        int step;
        // Direction 0 steps the bars 2 pixels left and 1 steps them right. Any other value stacks
        // all bars in one column.
        if (direction != 0) {
            if (direction != 1) {
                step = 0;
            } else {
                step = 2;
            }
        } else {
            step = -2;
        }
        // Five bars 10, 8, 6, 4 and 2 pixels high, centred on y, narrow towards the tip.
        fillRect(x, y - 5, 2, 10, color);
        int x1 = x + step;
        fillRect(x1, y - 4, 2, 8, color);
        int x2 = x1 + step;
        fillRect(x2, y - 3, 2, 6, color);
        int x3 = x2 + step;
        fillRect(x3, y - 2, 2, 4, color);
        fillRect(x3 + step, y - 1, 2, 2, color);
    }

    private boolean runPauseLoop() {
        paused2 = true;
        gameOver3 = false;
        // The current labels are copied before being blanked so they can be restored afterwards.
        savedLeftLabel = new String(headBuf);
        savedRightLabel = new String(codeBuffer);
        FrameBitmap snapshot = backgroundImage = FrameBitmap.create(backBuffer.getWidth(), backBuffer.getHeight());
        new GameCanvas(snapshot).drawImage(backBuffer, 0, 0);
        setSoftKeyLabel(1, "");
        setSoftKeyLabel(2, "");
        applyPendingActions();
        updateButtons();
        drawFooter();
        // Waits for every key to be released so the key that opened the pause does not confirm it
        // straight away.
        while (getInputFlags() != 0) {
            sleepQuietly(15L);
        }
        // left/right toggle the choice, bit 2 confirms it
        while ((getInputFlags() & 2) == 0) {
            if ((getInputFlags() & 0x10) == 0 && (getInputFlags() & 0x20) == 0) {
                sleepQuietly(15L);
                continue;
            }
            // Each left or right press flips the choice once, because the loop below waits for
            // release before reading again.
            gameOver3 ^= true;
            drawFooter();
            while (getInputFlags() != 0) {
                sleepQuietly(15L);
            }
        }
        resetBallState();
        clearFlags();
        nextState2 = 3;
        new GameCanvas(backBuffer).drawImage(backgroundImage, 0, 0);
        if (state != -4) {
            setSoftKeyLabel(1, savedLeftLabel);
            setSoftKeyLabel(2, savedRightLabel);
            applyPendingActions();
        } else if (!gameOver3) {
            exitGame();
        }
        paused2 = false;
        if (gameOver3) {
            waitForVideo();
            saveConfig();
        }
        // A true result is returned only after waitForVideo and saveConfig have run.
        return gameOver3;
    }

    private int computeRating(int a, int b) {
        // For a equal to 7 the raw sum is returned. Otherwise the rate scales only the part above
        // 250: a total of 450 at rate 50 gives 200*50/100+250 = 350.
        int total = getStatValue(a, b) + stubValue(a, b) + getBonus(a, b) + zeroOffset(a, b);
        if (a == 7) {
            return total;
        }
        total -= 250;
        return total * computeRate(b) / 100 + 250;
    }

    private int randomBelow(int a) {
        // A bound of 0 returns 0 instead of throwing on modulo by zero, so callers may pass a
        // fully used-up range.
        if (a == 0) {
            return 0;
        }
        int i = random.nextInt() / 100;
        // Dividing by 100 before taking the absolute value keeps Integer.MIN_VALUE from
        // overflowing on negation, so for positive a the result is always in 0..a-1.
        return (i < 0 ? i * -1 : i) % a;
    }

	///////////////////////////////////////////////////////////////////////////
	// 変数類
	///////////////////////////////////////////////////////////////////////////
	private boolean dailyRewardDue;
	private int focusIndex;
	private boolean pendingActive;
	private int bufferC;
	private int scoreboardPlayerGames;
	private int cpuSpeed;
	private boolean isMenuOpen;
	private boolean pendingTrigger;
	private boolean ballWasHit;
	private boolean ballOutFlag;
	private boolean preRender;
	private boolean retired;
	FrameBitmap imageCourt;  // コート全体の画像
	private int dialogChoice;
	private int rewardCount;
	private int ballX10;
	private int rowsCleared;
	public int dayCount;
	private int keyModifier;
	private int streakDays;
	private int focusedButton;

	private int calcOffset(int v) {
		// Zero skips the random call; otherwise v=5 gives randomBelow2(10) - 5.
		return (v == 0) ? 0 : randomBelow2(v * 2) - v;
	}

	private void relayout() {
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
					exitGame();
				}
				return;
			case -3:
				exitGame();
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
				// The server's last field is 1 when the place just sent may carry a comment.
				if (lParam == 1 && netStatus == 1 && rankStatus == 1) {
					state = 14;
					dialogChoice = 1;
					return;
				}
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
				handleKey(lParam);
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
			gridHeight = rowsCleared = 12000;
			return;
		}
		// The /100 then *100 drops the last two digits: ballY2 5000 and ballHeight2 1000 give (50
		// - 35) * 100 = 1500 before scaling.
		targetSpeed = (ballY2 / 100 - (ballHeight2 / 100 + 25)) * 100 * ballAngle / ballDx
				+ ballX2;
		gridHeight = targetSpeed;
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
		String padded = padLeft(highlightColor, 4);
		drawText(padded, y + 100, label);
	}

	private void drawSprite(int bitmapIndex, int srcH, int argOffset) {
		// Index 0 picks ballController, any other value imageCourt; both are drawn 4 pixels in.
		graphics2.drawImage(bitmapIndex == 0 ? this.ballController : this.imageCourt,
				srcH + 4, argOffset + 4);
	}

	// Scoreboard panel stuff
	private void drawScoreboard() {
		// The 80-wide panel sits at x 160 when facingLeft, else at 0.
		int scoreboardX = facingLeft ? 160 : 0;
		drawBeveledRect(scoreboardX, 0, 80, 38,
				Color.rgb(0, 32, 0),
				Color.rgb(0, 128, 0),
				Color.rgb(32, 160, 32));
		fillRect(scoreboardX + 4, 4, 30, 15, Color.rgb(0, 96, 0));
		fillRect(scoreboardX + 36, 4, 16, 15, Color.rgb(0, 96, 0));
		fillRect(scoreboardX + 54, 4, 22, 15, Color.rgb(0, 96, 0));
		fillRect(scoreboardX + 4, 20, 30, 15, Color.rgb(0, 96, 0));
		fillRect(scoreboardX + 36, 20, 16, 15, Color.rgb(0, 96, 0));
		fillRect(scoreboardX + 54, 20, 22, 15, Color.rgb(0, 96, 0));

		int scoreTextColor = Color.rgb(255, 255, 255), scoreShadowColor = Color.rgb(0, 0, 0);
		drawShadowText("COM", scoreboardX + 10, 6, scoreTextColor, scoreShadowColor);
		drawShadowText("YOU", scoreboardX + 10, 23, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawShadowText("" + tourOpponentGames, scoreboardX + 40, 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawShadowText("" + scoreboardPlayerGames, scoreboardX + 40, 23, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawScore(false, scoreboardX + 60, 6);
		drawScore(true, scoreboardX + 60, 23);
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
		int epochDay = (int) (System.currentTimeMillis() / 86400000L);	// 経過日数
		dayCount++;
		if (dayCount <= 3) {
			// For the first three calls the streak runs negative up to zero: dayCount 1 gives -2,
			// 2 gives -1, 3 gives 0.
			streakDays = dayCount - 3;
		} else {
			streakDays++;
			// A gap of five or more days since the last stored day restarts the streak and makes
			// the reward due.
			if (epochDay - keyModifier >= 5) {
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
		keyModifier = epochDay;
		checkRewardTimes();
		saveConfig();
	}
	private boolean hasSavedGame;
	private boolean detailShown;
	private boolean savedAtTournamentMenu;
	private int saveCounter;
	private int entryMode;
	private int scrollLock;
	private int unlockedLevel;
	private int courtCursor;
	private int purchaseState;
	private int statValue0;
	private boolean inputAccepted;
	private int hitButton;
	private int statValue1;
	private int linkIndex;
	private int statValue2;
	private int pointReason;
	private int statValue3;
	private int statValue4;
	private boolean lockedNotice;
	private int lastBallX;
	private int statValue5;
	private int statCursor;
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
	private int statValue9;
	private int pressedButton;
	private int slideY;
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
	private int statBase7;
	private int statBase8;
	private int statBase9;
	private int listCursor;
	private boolean musicEnabled;
	private int entryCount;
	private int rectColor;
	private boolean pauseRequested;
	private boolean rightSideServe;
	private boolean secondServe;
	private boolean yesSelected;
	private boolean playerWonPoint;
	private int countdown;
	private boolean soundReady;
	private boolean playerHitLast;
	private int currentRecord0;
	private boolean opponentHitLast;
	private int recordSlot;
	private int logoTimer;
	private int currentRecord1;
	private boolean shortBall;
	private int currentRecord2;
	private int currentRecord3;
	private boolean rallyStopped;
	private int openCourts;
	private int currentRecord4;
	private int bonusCourts;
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
	private int courtCount;
	private boolean stageMode;
	private int[] opponentIds;
	private int[] recordHistory0 = new int[2];
	private int[] recordHistory1 = new int[2];
	private int[] recordHistory2 = new int[2];
	private int[] recordHistory3 = new int[2];
	private int[] recordHistory4 = new int[2];
	private int[] recordHistory5 = new int[2];
	private int[] recordHistory6 = new int[2];
	private int[] recordHistory7 = new int[2];
	private int[] recordHistory8 = new int[2];
	private int[] recordHistory9 = new int[2];
	private int[] purchaseFlags;
	private String[] tournamentMenuItems;
	private int[] buttonValue;

	// Handles a key press for the current screen state
	private void handleKey( int key )
	{
		switch ( state )
		{
		case 0:
			// main menu
			if ( blinkCounter < 2 )
				return;
			// Keys reach this point only once the title has been up for two ticks.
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
					if ( ( Billing.getPurchaseFlags() & 0x100 ) != 0 )
					{
						lockedNotice = true;
						return;
					}
					helpPage = 1;
					state = 12;
					return;
				case 5:
					beginMatch();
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
					menuCursor = menuCursor <= 0 ? helpTexts.length - 1 : menuCursor - 1;
				}
				while ( !hasSavedGame && menuCursor == 1 );
				return;
			}
			if ( key == 3 )
			{
				do
				{
					menuCursor = menuCursor >= helpTexts.length - 1 ? 0 : menuCursor + 1;
				}
				while ( !hasSavedGame && menuCursor == 1 );
				return;
			}
			if ( key == 6 )
			{
				// On the settings item, key 6 starts purchase 1 when it is purchasable; otherwise
				// it cycles the volume.
				if ( menuCursor == 5 && Billing.isPurchasable( 1 ) )
				{
					Billing.startPurchase( 1 );
					return;
				}
				// volume steps by 10 and wraps back to 0 after 100
				if ( musicVolume >= 100 )
					musicVolume = 0;
				else
					musicVolume = (byte)( musicVolume + 10 );
				audio.setVolume( musicVolume );
				// Wrapping to volume 0 passes false to toggleMusic.
				toggleMusic( musicVolume > 0 );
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
				tournamentMenuCursor = ( tournamentMenuCursor <= 0 ? skillMenuLabels.length : tournamentMenuCursor ) - 1;
				return;
			}
			if ( key == 3 )
			{
				tournamentMenuCursor = tournamentMenuCursor < skillMenuLabels.length - 1 ? tournamentMenuCursor + 1 : 0;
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
				cursorPos = courtCursor;
				return;
			case 3:
				// previous unlocked court
				do
				{
					courtCursor = courtCursor <= 0 ? 7 : courtCursor - 1;
				}
				while ( ( unlockedCourts & 1 << courtCursor ) == 0 );
				selectedCourt = courtCursor;
				cursorPos = courtCursor;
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
				if ( getFrameSize( selectedCourt ) > ballStepM )
					return;
				stateTimer = 0;
				state = 200;
				slideX = 2000;
				slideY = -420;
				scrollY = slideX;
				scrollSpeed = slideY;
				frameCounter = stateTimer;
				return;
			}

		case 201:
			state = 110;
			stateTimer = 0;
			setSoftKeyLabel( 1, "" );
			setSoftKeyLabel( 2, "" );
			setupDifficulty();
			return;

		case 211:
			startPoint();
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
				court = randomBelow( 8 );
				selectedCourt = court;
			}
			while ( !( secondServe ? ( 1 << court & replayCourts ) != 0
					: ( 1 << court & openCourts ) != 0 || ( 1 << court & bonusCourts ) != 0 ) );
			// Court images are loaded while offscreen is locked.
			offscreen.beginFrame();
			loadCourtImages();
			offscreen.endFrame();
			state = 221;
			slideX = 2000;
			slideY = -360;
			scrollY = slideX;
			scrollSpeed = slideY;
			frameCounter = stateTimer;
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
				playerServesFirst = randomBelow( 2 ) == 0;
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
			// The Exhibition is over: the next match (CONTINUE's) is the career's again.
			stageMode = flashing = false;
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
					// The list opens on the round's opponent; before the first win the player may
					// look over (and start from) the opponents reached before.
					listCursor = opponentLevel;
					scrollLock = roundsWon;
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
				gameMenuCursor = ( gameMenuCursor <= 0 ? startMenuLabels.length : gameMenuCursor ) - 1;
				return;
			}
			if ( key == 3 )
			{
				gameMenuCursor = gameMenuCursor < startMenuLabels.length - 1 ? gameMenuCursor + 1 : 0;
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
				playerServesFirst = randomBelow( 2 ) == 0;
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
			startPoint();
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
	private void drawChoiceCell( int x, int y, int value )
	{
		String label;
		if ( value == 0 )
			label = "YES";
		else
			label = " NO ";

		// The button arrays must have room for one more entry at buttonCount.
		int index = cellCount;
		labelX[ index ] = x - 4;
		labelY[ index ] = y - 4;
		labelText2[ index ] = label;
		cellIcons[ index ] = null;
		labelWidth[ index ] = graphics.stringWidth( label ) + 8 + scaleByRatio( 8 );
		// buttonCount still equals index here, because it is incremented only after the button is
		// filled in.
		cellTextWidths[ cellCount ] = graphics.getFontHeight();
		labelHeight[ index ] = cellTextWidths[ index ] + 4 + scaleByRatio( 4 );
		cellIds[ index ] = value;

		// orange frame around the selected answer
		if ( yesSelected && value == 0 || !yesSelected && value == 1 )
		{
			// Two frames are drawn 1 and 2 pixels outside the button box, which itself starts 4
			// pixels up and left of (x, y).
			drawRect( x - 5, y - 5, labelWidth[ index ] + 1, labelHeight[ index ] + 1, Color.rgb( 255, 128, 0 ) );
			drawRect( x - 6, y - 6, labelWidth[ index ] + 3, labelHeight[ index ] + 3, Color.rgb( 255, 128, 0 ) );
		}
		cellCount++;
		// The pressed state follows whether the first touch point hits the button carrying this
		// value.
		setButtonPressed( value, findHitRegion( posX[ 0 ], posY[ 0 ], false ) == value );
	}

	// Checks where the ball lands and ends the point on a fault or an out ball
	private void onBallBounce()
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
				pointEndDelay = pointDelay;
			}
			// The last landing spot is updated only while the rally is still running.
			lastBallX = x;
			lastBallY = y;
		}
	}
    private int sideFlipTimer;
    private int comScore;
    private int drawOffset;
    private int challengeIndex;
    private int curLevel;
    private int unlockFlags;
    private boolean playerServes;
    private boolean gameActive;
    private boolean matchWon;
    FrameBitmap gameLoop;
    private boolean speedApplied;
    private byte gameStage;
    private int bestScore;
    private int[] bestScores3Array = bestScores3;
    private int[] gameCounts;
    private int[] winCounts;
    private int[] bestStats;

    private void drawPlayerStat(String label, int growth, int player, int playerAttr,
                                boolean showDelta, boolean showBonus, int sx, int idx) {
        int a5c = stubValue(player, playerAttr);
        int bonus = getBonus(player, playerAttr);
        int z = zeroOffset(player, playerAttr);
        int delta = a5c + bonus + z;
        drawColoredText(label, sx, idx, Color.rgb(0, 0, 0));
        drawText(padLeft(growth, 4), sx + 90, idx);
        // Breakdown mode draws three columns at +125, +160 and +195, with the total growth + delta
        // last. Otherwise only the sign of delta shows: blue (+), red (-), and nothing for zero.
        if (showBonus) {
            // Attributes 0 and 1 show zeroOffset in the first column, and the others show
            // stubValue.
            if (playerAttr <= 1) {
                drawScoreDelta(false, true, zeroOffset(player, playerAttr), sx + 125, idx);
                drawScoreDelta(false, true, getBonus(player, playerAttr), sx + 160, idx);
                drawScoreDelta(true, false, growth + delta, sx + 195, idx);
            } else {
                drawScoreDelta(true, true, stubValue(player, playerAttr), sx + 125, idx);
                drawScoreDelta(false, true, getBonus(player, playerAttr), sx + 160, idx);
                drawScoreDelta(true, false, growth + delta, sx + 195, idx);
            }
        } else if (delta > 0) {
            drawColoredText("(+)", sx + 114, idx, Color.rgb(0, 0, 255));
        } else if (delta < 0) {
            drawColoredText("(-)", sx + 114, idx, Color.rgb(255, 0, 0));
        }
    }

    private void drawChallengeEntry(String text, int sx, int idx, boolean highlight) {
        drawColoredText("Challenge " + idx, 16, sx, Color.rgb(0, 0, 0));
        drawColoredText(highlight ? "Complete" : "Incomplete", 96, sx,
            highlight ? Color.rgb(0, 0, 255) : Color.rgb(255, 0, 0));
        drawColoredText(text, 24, sx + 15, Color.rgb(0, 0, 0));
    }

    private void drawGameOverlay() {
        // The panel sits at x 160 while the player serves, otherwise at x 0. COM is on the top
        // row and YOU 20 pixels below, with the match's games and points (updateGameScore's).
        int x0 = this.playerServing ? 160 : 0;
        int y0 = 0;
        drawFrame(x0, y0, 80, 38, Color.rgb(0, 32, 0), Color.rgb(0, 128, 0),
            Color.rgb(32, 160, 32));
        fillRect(x0 + 4, y0 + 4, 30, 15, Color.rgb(0, 96, 0));
        fillRect(x0 + 36, y0 + 4, 16, 15, Color.rgb(0, 96, 0));
        fillRect(x0 + 54, y0 + 4, 22, 15, Color.rgb(0, 96, 0));
        fillRect(x0 + 4, y0 + 20, 30, 15, Color.rgb(0, 96, 0));
        fillRect(x0 + 36, y0 + 20, 16, 15, Color.rgb(0, 96, 0));
        fillRect(x0 + 54, y0 + 20, 22, 15, Color.rgb(0, 96, 0));
        drawShadowText("COM", x0 + 10, y0 + 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawShadowText("YOU", x0 + 10, y0 + 20 + 3, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawShadowText("" + this.matchOpponentGames, x0 + 40, y0 + 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawShadowText("" + this.matchPlayerGames, x0 + 40, y0 + 20 + 3, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawStatusText(false, x0 + 60, y0 + 6);
        drawStatusText(true, x0 + 60, y0 + 20 + 3);
    }

    private int getBonus(int player, int index) {
        return 0;
    }

    private int wrapPosition(int x, int range) {
        // The draw is shifted by x. For example, x 4 and range 10 give randomBelow(6) + 4.
        return randomBelow(range - x) + x;
    }

    private void resetGame2() {
        loadSaveData();

        // Stage 23 keeps everything loadSaveData just read. Stage 22 resets only best scores,
        // challenge, level and sound. Any other stage does a full reset.
        if (this.gameStage != 23) {
            if (this.gameStage == 22) {
                this.bestScore = 30000;
                for (int i = 0; i < 10; i++) {
                    this.bestScores3Array[i] = 30000;
                }
                this.challengeIndex = 0;
                this.curLevel = 0;
                this.soundOn = false;
            } else {
                // The record is written and then loaded again, and the assignments below overwrite
                // these fields afterwards.
                saveRecord(0, 3000, 0);
                loadSaveData();
                this.bestScore = 30000;
                for (int i = 0; i < 10; i++) {
                    this.bestScores3Array[i] = 30000;
                }
                this.courtScore0 = 250;
                this.courtScore1 = 250;
                this.courtScore2 = 250;
                this.courtScore3 = 250;
                this.courtScore4 = 250;
                this.courtScore5 = 250;
                this.courtScore6 = 250;
                this.courtScore7 = 250;
                this.courtScore8 = 250;
                this.courtScore9 = 250;
                this.statValue0 = this.courtScore0;
                this.statValue1 = this.courtScore1;
                this.statValue2 = this.courtScore2;
                this.statValue3 = this.courtScore3;
                this.statValue4 = this.courtScore4;
                this.statValue5 = this.courtScore5;
                this.statValue6 = this.courtScore6;
                this.statValue7 = this.courtScore7;
                this.statValue8 = this.courtScore8;
                this.statValue9 = this.courtScore9;
                this.unlockFlags = 3;
                this.sideFlipTimer = 100;
                this.serveCount = 60;
                this.unlockedCourts = this.unlockFlags;
                this.aiPower = this.sideFlipTimer;
            }
            this.ballX10 = this.bestScore;

            saveGame();
        }

        // In stage 22, soundOn was just cleared, so rallyState is left unchanged there.
        if (this.soundOn) {
            this.rallyState = 1;
        }

        // A fresh Random on each reset, so earlier draws do not carry over.
        this.random = new Random();
        this.state = -2;

        // Unlock everything once the level derived from the last three scores reaches 8
        int courtIdx = ((this.courtScore7 + this.courtScore8 + this.courtScore9) / 300) - 1;
        if (courtIdx >= 8) {
            this.unlockFlags |= 0xFFFF;
        }
    }
    private boolean adVisible;
    private int scoreB;
    private int scoreA;
    private int menuBlink;
    private int titleStep;
    private int openedStages;
    private int bonusStages;
    private int challengeStages;
    private boolean bonusUnlocked;
    private int resultCursor;
    private int loadStep;
    private int returnState;
    private int shakeX;
    private int shakeY;
    private int introTimer;
    private int fadeStep;
    private int loadProgress;
    private int fadeType;
    private int transitionTime;
    private int shotStep;
    private boolean bgmPlaying;
    private int transitionOffset;
    private boolean inTournament;
    private boolean dialogYes;
    private int resultTimer;
    private boolean challengeMode;
    private boolean replaying;
    private boolean touching;
    private boolean keyRepeat;
    private int courtWidth;
    private int courtHeight;
    private boolean bonusCleared;
    private boolean editingRival;
    private boolean viewOnly;
    private int matchRound;
    private int stageCursor;
    private int selectedStage;
    private int comboCount;
    private boolean freePlay;
    private int ballShadow;
    private int netHeight;
    private int cpuLevel;
    private int[] scoreHistory;
    private int[] ballTrailX;
    private int[] ballTrailY;
    private int[] serveCaps = new int[2];
    private int[] forehandCaps = new int[2];
    private int[] backhandCaps = new int[2];
    private int[] volleyCaps = new int[2];
    private int[] smashCaps = new int[2];
    private int[] speedCaps = new int[2];
    private int[] staminaCaps = new int[2];
    private int[] powerCaps = new int[2];
    private int[] spinCaps = new int[2];
    private int[] controlCaps = new int[2];
    private int[] stageFlags;
    private int[] customParts = levelTable;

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
                                            } while ((serveFlags[0] & 1 << cursor) == 0 || getFrameSize(cursor) > coins[0]);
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
                                            } while ((serveFlags[0] & 1 << previous) == 0 || getFrameSize(previous) > coins[0]);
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
                                        if (getFrameSize(selectedStage) > coins[0] && !this.freePlay) {
                                            return;
                                        }
                                        frame = 0;
                                        this.state = 117;
                                        transitionTime = 2000;
                                        transitionOffset = -420;
                                        // the toss's height and speed, as 116 and 118 move them
                                        ballDistance = transitionTime;
                                        ballVelocity2 = transitionOffset;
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
                                                        applyLevelTable();
                                                        saveGame2();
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
                                                // the World Ranking drawn here goes back to the hub's name (ballTimer2)
                                                ballTimer2 = worldRanking;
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
                                                                this.state = 115;
                                                                return;
                                                            }
                                                            int cursor = aimZ;
                                                            aimZ = cursor < labels.length - 1 ? cursor + 1 : wrapStart;
                                                            return;
                                                        }
                                                        int cursor = aimZ;
                                                        // Steps back with wrap. With four labels, 0 goes to
                                                        // 3 and 2 goes to 1.
                                                        aimZ = (cursor <= 0 ? labels.length : cursor) - 1;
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
                                                                saveGame2();
                                                                quitGame();
                                                                return;
                                                            }
                                                            hasSetup = true;
                                                            saveGame2();
                                                            difficulty = 2;
                                                            setSfxVolume(true);
                                                            this.state = 0;
                                                            return;
                                                        }
                                                        // returnState records where state 110 goes back to
                                                        // on keys 1 and 7 when viewOnly is set.
                                                        returnState = inTournament ? 113 : 115;
                                                        // the profile is only viewed: 110 goes back to the serve
                                                        viewOnly = true;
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
                                                                        resultCursor = cursor < buttonLabels.length - 1 ? cursor + 1 : wrapStart;
                                                                        return;
                                                                    }
                                                                    int cursor = resultCursor;
                                                                    resultCursor = (cursor <= 0 ? buttonLabels.length : cursor) - 1;
                                                                    return;
                                                                }
                                                                int cursor = resultCursor;
                                                                if (cursor != 0) {
                                                                    if (cursor != 1) {
                                                                        if (cursor != 2) {
                                                                            return;
                                                                        }
                                                                        hasSetup = true;
                                                                        saveGame2();
                                                                        quitGame();
                                                                        return;
                                                                    }
                                                                    hasSetup = true;
                                                                    saveGame2();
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
                                                                switch (keyCode) {
                                                                    case 1:
                                                                        // This unlock check reads cursorIndex as it stood
                                                                        // before this key. It is rewritten from the grid
                                                                        // position only further down.
                                                                        if (unlocked[order[cursorIndex]]) {
                                                                            this.state = continueAllowed ? 130 : 110;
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
                                                                            this.state = 104;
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
                                                                    aiDelay3 = aiDelay3 != 0 ? 0 : toggledDelay;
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
                                                                // the player's column, which the profile (saveState) showed the opponent in
                                                                initPlayer(0);
                                                                // randomBelow(2) == 0 gives the player the first serve
                                                                playerServing = randomBelow(2) == 0;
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
                                                                            submitScores(softKeyLabel(inTournament), softKeyLabel(!inTournament), false);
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
                                                                        setSoftKeyLabel(1, "");
                                                                        setSoftKeyLabel(2, "");
                                                                        initMatch();
                                                                        showAd(0);
                                                                        submitScores("" + totalWins, "" + totalLosses, true);
                                                                        // Scores, both players and the serve are reset
                                                                        // between canvas.beginFrame() and canvas.endFrame(), as one
                                                                        // step.
                                                                        canvas.beginFrame();
                                                                        resetScores();
                                                                        initPlayer(0);
                                                                        initPlayer(1);
                                                                        initPlayerPosition(0);
                                                                        initPlayerPosition(1);
                                                                        if (bonusUnlocked) {
                                                                            startServe(4);
                                                                        } else {
                                                                            startServe(5);
                                                                        }
                                                                        canvas.endFrame();
                                                                        // Wait until input flag 2 is set, polling every 40 ms after the first 200 ms
                                                                        int delay = 200;
                                                                        // The loop has no timeout, so keyPressed does not
                                                                        // return until bit 2 of the input flags is set.
                                                                        while (true) {
                                                                            sleepMs(delay);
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
                                                                                // statDelta spends and refunds the XP under the name scrollOffset
                                                                                scrollOffset = experience;
                                                                                // and raises a skill up to the skill limit, gameTimer (record "1": 2599,
                                                                                // 2799 once opponent 15 on is met), under the name scrollMax
                                                                                scrollMax = gameTimer;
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
                                                                                                aceCounts[side] += statDelta(aceCounts[side], serveCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 1:
                                                                                                {
                                                                                                forehandStats[side] += statDelta(forehandStats[side], forehandCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 2:
                                                                                                {
                                                                                                backhandStats[side] += statDelta(backhandStats[side], backhandCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 3:
                                                                                                {
                                                                                                laneD[side] += statDelta(laneD[side], volleyCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 4:
                                                                                                {
                                                                                                ballTargetArr[side] += statDelta(ballTargetArr[side], smashCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 5:
                                                                                                {
                                                                                                frames[side] += statDelta(frames[side], speedCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 6:
                                                                                                {
                                                                                                enduranceLevels[side] += statDelta(enduranceLevels[side], staminaCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 7:
                                                                                                {
                                                                                                buttonHeights[side] += statDelta(buttonHeights[side], powerCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 8:
                                                                                                {
                                                                                                buttonWidths[side] += statDelta(buttonWidths[side], spinCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                case 9:
                                                                                                {
                                                                                                controlStats[side] += statDelta(controlStats[side], controlCaps[side], increase, bigStep, toLimit);
                                                                                                break;
                                                                                                }
                                                                                                default:
                                                                                                break;
                                                                                            }
                                                                                            int points = scrollOffset;
                                                                                            // experience is capped at 25500 after every single
                                                                                            // adjustment. No lower bound is applied here.
                                                                                            experience = 25500 < points ? 25500 : points;
                                                                                            return;
                                                                                        }
                                                                                    case 6:
                                                                                        nextState = 125;
                                                                                        break setState;
                                                                                    case 7:
                                                                                        // a serve level gained opens the new-serve notice (126)
                                                                                        if (learnServe()) {
                                                                                            return;
                                                                                        }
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
                                                                                                step = autoStatDelta(aceCounts[side], serveCaps[side], raise);
                                                                                                aceCounts[side] += step;
                                                                                                break;
                                                                                                }
                                                                                                case 1:
                                                                                                {
                                                                                                step = autoStatDelta(forehandStats[side], forehandCaps[side], raise);
                                                                                                forehandStats[side] += step;
                                                                                                break;
                                                                                                }
                                                                                                case 2:
                                                                                                {
                                                                                                step = autoStatDelta(backhandStats[side], backhandCaps[side], raise);
                                                                                                backhandStats[side] += step;
                                                                                                break;
                                                                                                }
                                                                                                case 3:
                                                                                                {
                                                                                                step = autoStatDelta(laneD[side], volleyCaps[side], raise);
                                                                                                laneD[side] += step;
                                                                                                break;
                                                                                                }
                                                                                                case 4:
                                                                                                {
                                                                                                step = autoStatDelta(ballTargetArr[side], smashCaps[side], raise);
                                                                                                ballTargetArr[side] += step;
                                                                                                break;
                                                                                                }
                                                                                                case 5:
                                                                                                {
                                                                                                step = autoStatDelta(frames[side], speedCaps[side], raise);
                                                                                                frames[side] += step;
                                                                                                break;
                                                                                                }
                                                                                                case 6:
                                                                                                {
                                                                                                step = autoStatDelta(enduranceLevels[side], staminaCaps[side], raise);
                                                                                                enduranceLevels[side] += step;
                                                                                                break;
                                                                                                }
                                                                                                case 7:
                                                                                                {
                                                                                                step = autoStatDelta(buttonHeights[side], powerCaps[side], raise);
                                                                                                buttonHeights[side] += step;
                                                                                                break;
                                                                                                }
                                                                                                case 8:
                                                                                                {
                                                                                                step = autoStatDelta(buttonWidths[side], spinCaps[side], raise);
                                                                                                buttonWidths[side] += step;
                                                                                                break;
                                                                                                }
                                                                                                case 9:
                                                                                                {
                                                                                                step = autoStatDelta(controlStats[side], controlCaps[side], raise);
                                                                                                controlStats[side] += step;
                                                                                                break;
                                                                                                }
                                                                                                default:
                                                                                                step = 0;
                                                                                                break;
                                                                                                }
                                                                                            } while (step != 0);
                                                                                            experience = scrollOffset;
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
                                                                                        this.state = 113;
                                                                                        return;
                                                                                    }
                                                                                    this.state = 115;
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
                                                                                // the page drawScreen127 shows
                                                                                frameIndex = option;
                                                                                return;
                                                                            }
                                                                        case 129:
                                                                            if (keyCode != 7) {
                                                                                canAdvance = false;
                                                                                return;
                                                                            }
                                                                            if (inTournament) {
                                                                                this.state = 113;
                                                                                return;
                                                                            }
                                                                            this.state = 115;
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
                                                                                            aiDelay3 = aiDelay3 != 0 ? 0 : toggledDelay;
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
                                                                                saveGame2();
                                                                                initPlayer(0);
                                                                                playerServing = randomBelow(2) == 0;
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
                                        this.state = 113;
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
                                        saveGame2();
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
                                        // the opponent's serves, as loadShotParams set them up
                                        openedStages = playerShotMask;
                                        // Pick a random available stage other than stage 8
                                        int retry;
                                        do {
                                            // A random stage is drawn until one is open in the
                                            // mask for the current mode. Stage 8 is always
                                            // rejected, even when its bit is set, so at least one
                                            // of stages 0..7 must be open or this never ends.
                                            int stage = randomBelow(9);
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
                                        // prepareStage runs between canvas.beginFrame() and
                                        // canvas.endFrame().
                                        canvas.beginFrame();
                                        drawGameScene();
                                        canvas.endFrame();
                                        this.state = 116;
                                        transitionTime = 2000;
                                        transitionOffset = -360;
                                        // the toss's height and speed, as 116 and 118 move them
                                        ballDistance = transitionTime;
                                        ballVelocity2 = transitionOffset;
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
                                if (!autoPlay2) {
                                    setSfxVolume(false);
                                }
                                playCircleWipe();
                                playFadeTransition(1);
                                onCleared();
                                return;
                            }
                            // With a save present, modes 0 and 1 first open the dialog in state
                            // 14, defaulting to "no". menuCursor 2 or 3 records which mode
                            // asked, as state 14 starts it: 2 EXHIBITION, 3 ELIMINATION.
                            if (hasSetup) {
                                gameOver3 = false;
                                this.state = 14;
                                menuCursor = 2;
                                return;
                            }
                            if (!autoPlay2) {
                                setSfxVolume(false);
                            }
                            playCircleWipe();
                            playFadeTransition(1);
                            initGame3();
                            return;
                        }
                        if (hasSetup) {
                            gameOver3 = false;
                            this.state = 14;
                            menuCursor = 3;
                            return;
                        }
                        if (!autoPlay2) {
                            setSfxVolume(false);
                        }
                        playCircleWipe();
                        playFadeTransition(1);
                        resetRound4();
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
                        // the left soft key opens the key editor (100), whose OK and reset come back here
                        if (keyCode == 6) {
                            this.state = 100;
                            return;
                        }
                        if (keyCode != 7) {
                            return;
                        }
                        // Leaving options saves before returning to the title.
                        saveGame2();
                        this.state = 0;
                        playCircleWipe();
                        playFadeTransition(0);
                        return;
                    }
                    // Options rows: 0 toggles the two-handed backhand (isServing, kept in record "1"
                    // and read by updateGame's strokes), 1 sets volume, 2 toggles in-game
                    // music (autoPlay2), 3 toggles SFX (hintShown). Keys 4 and 5 act the same on the toggle rows.
                    int cursor = this.cursorY3;
                    if (cursor != 0) {
                        if (cursor != 1) {
                            if (cursor != 2) {
                                if (cursor != 3 || keyCode != 4 && keyCode != 5) {
                                    return;
                                }
                                hintShown ^= true;
                                return;
                            }
                            // autoPlay2 is flipped inside this condition. setSfxVolume is called
                            // only when sound has just been turned on.
                            if (keyCode != 4 && keyCode != 5 || !(autoPlay2 ^= true)) {
                                return;
                            }
                            // wrapStart is 0 here, so this passes musicVolume > 0.
                            setSfxVolume(musicVolume > 0 || wrapStart != 0);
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
                        setSfxVolume(musicVolume > 0 || wrapStart != 0);
                        // audio gets the same byte value that is kept in musicVolume.
                        audio.setVolume(musicVolume);
                        return;
                    }
                    if (keyCode != 4 && keyCode != 5) {
                        return;
                    }
                    isServing ^= true;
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
        // Title keys are ignored until blinkCounter (zeroed when the title loads) reaches 2.
        if (blinkCounter < 2) {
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
                            // Back to the first game (beginMatch's switch the other way): its loader
                            // and title come with the redraw that pendingRedraw asks for, which
                            // onEvent now sends to draw().
                            this.controlMode = 0;
                            relayout();
                            this.needsRedraw = false;
                            this.pendingRedraw = true;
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
	private boolean returnBlocked;
	private boolean enableBacklightOption;
	private int atDelay;
	private int hoverY;
	private int hoverX;
	private int serveTotal;
	private int serveMax;
	private int serveMask;
	private byte recordVersion;
	private byte cpuState;
	private int ballSideSpin;
	private int ballHeight4;
	private int serveCount2;
	private int simpleHitRate;
	private int bgAlpha;
	private int shotTotal;
	private boolean lastHitMine;
	private int selectedGameMode;
	private boolean hardHit;
	private boolean isNet;
	private int shotCount2;
	private int serveAttempts;
	private int totalReturns;
	private int rallyTotal2;
	private boolean cameraSwap;
	private int bubbleTotal2;
	private boolean gameDrawable;
	private int endurance;
	private int rallyTotal;
	private boolean aiActive;
	private int aiScoreLevel;
	private int unlockLevel;
	private int aiZones;
	private int ballSpin3;
	private boolean isDeuce;
	private int scoreTotal;
	private int shotLevel;
	private boolean serveLive;
	private NoEmojiEditText inputField;
	private int shotLevelSum;
	private boolean ballBack;
	private int heightPower;
	private boolean[] bouncedInBounds;
	private int[][] statTable;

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
					public void onClick(DialogInterface arg, int which) {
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
	private void drawButton(int x, int y, int width, int height, int message) {

		String mesStr = (message == 0 ? "YES" : " NO ");
		labelX[cellCount] = x + 2;
		labelY[cellCount] = y + 2;
		labelText2[cellCount] = mesStr;
		cellIcons[cellCount] = null;
		labelWidth[cellCount] = width - 4;
		cellTextWidths[cellCount] = graphics.getFontHeight();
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

	private void runTurn() {
		if (this.finished || this.isDeuce) {
			return;
		}
		predictLanding();
		int landX = this.cellX;
		int landY = this.ballX5;
		// court half-width shrinks with depth
		int sideInset = (228 - landY) * 6 / 178;
		if (this.soundOn) {
			// When cpuSide is set the ball must land at y below 120, otherwise at 120 or more, and
			// always within 77..168; anything else counts as out.
			if ((!this.cpuSide || landY < 120) && (this.cpuSide || landY >= 120)
					&& landY >= 77 && 168 >= landY) {
				// sideInset is raised in place here, so the else branch below still sees the
				// unshifted value. Each case accepts only one half: x from sideInset+38 to 125,
				// or from 115 to 202-sideInset.
				// the point is served from the right (matchServeParity, as Game 1's rightSideServe)
				if (this.finished2 && this.matchServeParity || !this.finished2
						&& !this.matchServeParity) {
					sideInset += 38;
					if (landX < sideInset || 125 < landX) {
						this.isDeuce = true;
					}
				} else if (landX < 115 || 202 - sideInset < landX) {
					this.isDeuce = true;
				}
			} else {
				this.isDeuce = true;
			}
			if (this.isDeuce) {
				this.shotType = this.matchSecondServe ? 2 : 1;
				this.serveLive = false;
			}
		} else {
			// These checks run in order, and the first match decides the outcome. fadeDelay holds
			// how far outside the line the ball landed, and shotType records which line it was.
			if (landY < 50) {
				this.fadeDelay = 50 - landY;
				this.isDeuce = true;
				this.shotType = 6;
				// heightPower is written only when the ball is also wide of a sideline. Otherwise
				// it keeps its previous value.
				if (landX < sideInset + 38) {
					this.heightPower = (sideInset + 38) - landX;
				} else if (202 - sideInset < landX) {
					this.heightPower = landX - (202 - sideInset);
				}
			} else if (228 < landY) {
				this.fadeDelay = landY - 228;
				this.heightPower = 0;
				this.isDeuce = true;
				this.shotType = 6;
			} else if (landX < sideInset + 38) {
				this.fadeDelay = (sideInset + 38) - landX;
				this.isDeuce = true;
				this.shotType = 5;
			} else if (202 - sideInset < landX) {
				this.fadeDelay = landX - (202 - sideInset);
				this.isDeuce = true;
				this.shotType = 5;
			} else if (this.cpuSide && landY >= 120
					|| !this.cpuSide && landY < 120) {
				this.isDeuce = true;
				this.shotType = 10;
				this.fadeDelay = landY - 120;
				if (this.fadeDelay <= 0) {
					this.fadeDelay = -this.fadeDelay;
				}
			} else if (this.returnBlocked) {
			} else if (this.cpuSide &&
					this.ballVelocity < 350 && landY > 90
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
				// Example: |ballVelocity| 280 at landY 100 gives 560 + 200 = 760, which is under
				// 780, so the flag is set.
				if ((this.ballVelocity <= 0 ? -this.ballVelocity
						: this.ballVelocity) * 2
						+ (120 - landY) * 10 < 780) {
					this.dangerFlag[0] = true;
				}
			} else if ((this.ballVelocity <= 0 ? -this.ballVelocity
					: this.ballVelocity) * 2
					+ (landY - 120) * 10 < 790) {

				this.ballBack = true;
			}
		}
		// The camera side and ballHeight4 are reset only when the ball was judged in this call and
		// returnBlocked is clear.
		if (this.isDeuce && !this.returnBlocked) {
			this.cameraSwap = !(this.soundOn ? this.finished2 : this.cpuSide);
			this.ballHeight4 = 30;
			// the call and who wins the point, under the names updateGameScore scores when
			// ballHeight4 has run down (the 102 shortcut sets shotType and cameraSwap just before)
			matchShotResult = shotType;
			matchPointWon = cameraSwap;
		}
		this.lastTouchX = landX;
		this.bgAlpha = landY;
		// the landing row is the depth the CPU places itself by (computeSpeedDelta, 16 short of it)
		dipTimer = bgAlpha;
	}

	private void drawStatsMenu(int x, int y, boolean isCursor, boolean isSelected, boolean isEligible, boolean isBalanced,
			int lineColor) {
		this.graphics2.setColor(Color.rgb(0, 0, 0));
		int statColumn;
		if (isSelected) {
			saveState();
			if (isBalanced) {
				drawStatsLabels(true);
			}
			statColumn = 2;
		} else {
			if (!isCursor) {
				initPlayer(lineColor);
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
			int nextValueX = x + 128;
			drawText(" ->  " + padLeft(this.aceCounts[lineColor], 4), nextValueX, y);
			drawText(" ->  " + padLeft(this.backhandLevels[lineColor], 4), nextValueX, y + 13);
			drawText(" ->  " + padLeft(this.bounceX2[lineColor], 4), nextValueX, y + 13 * 2);
			drawText(" ->  " + padLeft(this.laneD[lineColor], 4), nextValueX, y + 13 * 3);
			drawText(" ->  " + padLeft(this.ballTargetArr[lineColor], 4), nextValueX, y + 13 * 4);
			drawText(" ->  " + padLeft(this.frames[lineColor], 4), nextValueX, y + 13 * 5);
			drawText(" ->  " + padLeft(this.enduranceLevels[lineColor], 4), nextValueX, y + 13 * 6);
			drawText(" ->  " + padLeft(this.buttonHeights[lineColor], 4),
					nextValueX, y + 13 * 7);
			drawText(" ->  " + padLeft(this.buttonWidths[lineColor], 4), nextValueX, y + 13 * 8);
			drawText(" ->  " + padLeft(this.courtRect[lineColor], 4), nextValueX, y + 13 * 9);
			if (getHoverIndex() != -1) {
				int hoverRow = getHoverIndex();
				int hoverRowY = y + 13 * hoverRow;
				int hoverBarWidth = 226 - x;
				// The highlight bar is drawn first. The hovered row is then redrawn over it so the
				// bar does not hide its text.
				int hoverBarHeight = graphics2.getFontHeight() + 2;
				fillRect(x - 2, hoverRowY - 1, hoverBarWidth, hoverBarHeight, Color.rgb(255, 128, 0));
				switch (hoverRow) {
				case 0:
					drawPlayerStat("Forehand", this.forehandExp[lineColor], 0, statColumn,
							isEligible, isBalanced, x, hoverRowY);
					drawText(" ->  " + padLeft(this.aceCounts[lineColor], 4), nextValueX, hoverRowY);
					break;
				case 1:
					drawPlayerStat("Backhand", this.backhandExp[lineColor], 1, statColumn,
							isEligible, isBalanced, x, hoverRowY);
					drawText(" ->  " + padLeft(this.backhandLevels[lineColor], 4), nextValueX, hoverRowY);
					break;
				case 2:
					drawPlayerStat("Slice/Lob", this.dropRates[lineColor], 2, statColumn,
							isEligible, isBalanced, x, hoverRowY);
					drawText(" ->  " + padLeft(this.bounceX2[lineColor], 4), nextValueX, hoverRowY);
					break;
				case 3:
					drawPlayerStat("Smash", this.comRects[lineColor], 3, statColumn, isEligible,
							isBalanced, x, hoverRowY);
					drawText(" ->  " + padLeft(this.laneD[lineColor], 4), nextValueX, hoverRowY);
					break;
				case 4:
					drawPlayerStat("Volley", this.laneStepE[lineColor], 4, statColumn, isEligible,
							isBalanced, x, hoverRowY);
					drawText(" ->  " + padLeft(this.ballTargetArr[lineColor], 4), nextValueX, hoverRowY);
					break;
				case 5:
					drawPlayerStat("Movement", this.bottomYs[lineColor],
							6, statColumn, isEligible, isBalanced, x, hoverRowY);
					drawText(" ->  " + padLeft(this.frames[lineColor], 4), nextValueX, hoverRowY);
					break;
				case 6:
					drawPlayerStat("Endurance", this.enduranceExp[lineColor],
							7, statColumn, isEligible, isBalanced, x, hoverRowY);
					drawText(" ->  " + padLeft(this.enduranceLevels[lineColor], 4), nextValueX, hoverRowY);
					break;
				case 7:
					drawPlayerStat("Serve Speed", this.animFrame2[lineColor],
							8, statColumn, isEligible, isBalanced, x, hoverRowY);
					drawText(" ->  " + padLeft(this.buttonHeights[lineColor], 4), nextValueX, hoverRowY);
					break;
				case 8:
					drawPlayerStat("Serve Control", this.colors[lineColor],
							9, statColumn, isEligible, isBalanced, x, hoverRowY);
					drawText(" ->  " + padLeft(this.buttonWidths[lineColor], 4), nextValueX, hoverRowY);
					break;
				case 9:
					drawPlayerStat("Serve Accuracy",
							this.angleTable[lineColor], 10, statColumn, isEligible, isBalanced, x, hoverRowY);
					drawText(" ->  " + padLeft(this.courtRect[lineColor], 4), nextValueX, hoverRowY);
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
		int glyphX = (240 - (text.length() * 32 - 56)) / 2;
		for (int j = 0; j < text.length(); j++) {
			if (text.charAt(j) == ' ') {
				glyphX += 4;
				continue;
			}
			int glyphTop = 0;
			if (text.charAt(j) == 'A') {
				glyphTop = 11 * 28;
				this.graphics2.drawRegion(this.gameLoop, glyphX, 90, 0, glyphTop, 32, 27);
			} else if (text.charAt(j) == '-') {
				glyphTop = 10 * 28;
				this.graphics2.drawRegion(this.gameLoop, glyphX, 90, 0, glyphTop, 32, 27);
			} else {
				// The glyph sheet has 28-pixel rows: digits 0-9 at rows 0-9, '-' at row 10 and 'A'
				// at row 11. Other characters land outside these rows.
				glyphTop = 28 * (text.charAt(j) - '0');
				this.graphics2.drawRegion(this.gameLoop, glyphX, 90, 0, glyphTop, 32, 27);
			}
			glyphX += 32;
		}
	}

	private void drawServeStats(int x, int y) {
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
			this.saveGame2();
		}
		if (this.moveState != 1) {
			this.aceCount2 = 10000;
			for (int i = 0; i < 10; i++) {
				this.scores[i] = 10000;
			}
			this.saveGame2();
		}
		if (this.recordVersion != 7) {
			this.saveRecord(1, 4, 0);
			this.saveGame2();
		}
		if (this.cpuState != 1) {
			this.hasSetup = false;
			this.saveGame2();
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

	private void handleKeyTouch(int key) {
		this.dirty5 = this.aceCount2 < this.scores[0];
		switch (this.state) {
		case -4:
			if (key == 1) {
				this.resetState();
			}
			break;
		case -3:
			this.exitGame();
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
			if (key == 1 && this.netStatus == 1 && this.secondRankStatus == 1) {
				this.state = 14;
				this.menuCursor = 1;
				break;
			}
		case 10:
			if (key == 1 || key == 7) {
				this.state = 5;
			}
			break;
		case 12:
			if (key == 1 || key == 5) {
				// helpPage cycles through 1..18 and wraps at both ends.
				this.helpPage = this.helpPage < 18 ? this.helpPage + 1
						: 1;
			} else if (key == 4) {
				this.helpPage = this.helpPage > 1 ? this.helpPage - 1
						: 18;
			} else if (key == 3) {
				// bonusPending toggles only at page 15, in mode 3, at difficulty 1.
				if (this.helpPage == 15 && this.selectedGameMode == 3 && this.difficulty == 1) {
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
						if (!this.autoPlay2) {
							this.setSfxVolume(false);
						}
						this.drawTitleScreen();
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
			this.keyPressed(key);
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
		this.shotRebound = this.shotRebound / 3;
	}
	private int paintCounter;
	private boolean lobbed;
	private boolean cpuOnTop;
	private boolean smashed;
	private int aimX;
	private int paintFrame;
	private boolean passed;
	private boolean hintFlag;
	private boolean dropShot;
	private int hintCounter;
	private boolean isFlipped;
	private boolean isShotStarted;
	private int firstServeRate;
	private int secondServeRate;
	private int netCrossPos;
	private int scrollSpeed;
	private int errorTime;
	private boolean isRectFocus;
	private int netHitTimer;
	private int practiceRallies;
	private int playerFirstServes;
	private int ballScale;
	private int gameCounter;
	private int matchRallies;
	private int cpuFirstServes;
	private int ballVelZ;
	private int ballVelY;
	private boolean useSecondRate;
	private int savedScreen;
	private boolean playerOnTop;
	private int graphCounter;
	private boolean playerFault;
	private int ballAccelY;
	private int idleTimer;
	private boolean cpuFault;
	private boolean scrolling;
	private boolean callResult;
	private int ballAccelZ;
	private boolean netEffect;
	private boolean rightSide;
	private boolean outEffect;
	private boolean cpuAttacks;
	private boolean playerCharging;
	private boolean isPlayerTurn;
	private boolean faultShown;
	private int playerHits;
	private boolean cpuCharging;
	private int screenMode;
	private int serveCounter;
	private int cpuHits;
	private int ballAccelX;
	private boolean ballReady;
	private int aiTargetX;
	private int rewardLeft;
	private boolean isStart;
	private int rewardHours;
	private int resultCounter;
	Audio bgmAudio;
	private int bonusStage;
	private boolean fastCourt;
	private int aiSkill;
	Audio seAudio;
	private boolean netHit;
	private boolean fadeFlag;
	private boolean playerBlocked;
	private int trailCount;
	private boolean cpuBlocked;
	private int pointEndDelay;
	private int attackRate;
	private boolean inRally;
	private int trailIndex;
	private int countdownFrames;
	private int serveWait;
	private int secondAttackRate;
	private boolean netCordOver;
	private int pointFrame;
	private int timeFrames;
	private int tossTimer;
	public int screenSetting;
	private boolean serveFault;
	private int waitFrames;
	private int attackType;
	private boolean volleyed;
	private int netDrop;
	private int rotateState;
	FrameBitmap energyImage;
	private int paintState;
	private boolean cpuControlled;
	private int scrollLimit;
	private boolean[] swinging = new boolean[2];
	private boolean[] serveSuccess = new boolean[2];
	private boolean[] canHit;
	private boolean[] rectHeld;
	private boolean[] swingStarted = new boolean[2];
	private boolean[] swingHit = new boolean[2];
	private int[] hitFrames = new int[2];
	private int[] moveSpeed = new int[2];
	private int[] moveOffset = new int[2];
	private int[] panCounter;
	private int[] panState;
	private int[] moveDistance;
	private int[] serveWeight = new int[2];
	private int[] receiveWeight = new int[2];
	private boolean[] unlockedArr;

	private void drawStatsLabels(boolean flag)
	{
		if(flag){
			drawColoredText("能力",100,60,Color.rgb(0, 0, 0));drawColoredText("ｻｰﾌｪｽ",135,60,Color.rgb(0, 0, 0));
		}else{
			drawColoredText("能力",100,40,Color.rgb(0, 0, 0));drawColoredText("経験",138,40,Color.rgb(0, 0, 0));
		}
		drawColoredText("調子",175,(flag?60:40),Color.rgb(0, 0, 0));drawColoredText("発揮",205,(flag?60:40),Color.rgb(0, 0, 0));
	}

	private void drawScoreDigits(String s)
	{
		// Centers on a 240-pixel width with glyphs 20 wide. For example, "15" gives
		// (240-(40-24))/2 = 112.
		int offsetX=(240-(s.length()*20-4-20))/2;
		for(int i=0;i<s.length();i++){
			if(s.charAt(i)==' '){offsetX+=8;
			}else{
				// Glyphs are stacked 25 pixels apart in column 0 of courtImage: digits at
				// (c-'0')*25, '-' at 250 and 'A' at 275. A space advances only 8.
				if(s.charAt(i)=='A')gameScreen.drawRegion(courtImage,offsetX,90,0,275,20,25);
				else if(s.charAt(i)=='-')gameScreen.drawRegion(courtImage,offsetX,90,0,250,20,25);else gameScreen.drawRegion(courtImage,offsetX,90,0,(s.charAt(i)-48)*25,20,25);
			    offsetX+=18+2;
			}
		}
	}

	private void drawServeList(int x,int startY,int serveType)
	{
		drawText("Your Serves",x,startY);startY+=20;
		for(int i=0;i<9;i++){
			// Bits 0 to 8 of serveFlags select the serves to list, 13 pixels apart below a
			// 20-pixel heading.
			if((1<<i&serveFlags[serveType])!=0){
				drawText(shotName(i),x,startY);
				startY+=13;
			}
		}
	}

	private String getDeviceModel()
	{
		return Build.PRODUCT+" "+Build.MODEL;
	}

  //報酬の残り時間を文字列にする（負の値はそのまま残り時間として扱う）
  private String formatRewardTime(int type)
  {
	long minutes;
	// One minute is added before truncating, so 30 seconds left shows as "00 minutes" plus one,
	// i.e. "01 minutes", and 90 minutes left shows "1 hours 31 minutes".
	long expiryDiff=expiryTimes[type]-System.currentTimeMillis()+60000;
	// A zero entry means no reward time is set and is checked before the sign test.
	if(expiryTimes[type]==0)return "0分";
	if(expiryTimes[type]<0)minutes=(-expiryTimes[type])/60000;else minutes=expiryDiff/60000;
	if(minutes/60>=1)return minutes/60+" hours "+padNumber2((int)(minutes%60),2)+" minutes";
	else return  padNumber2((int)(minutes%60),2)+" minutes";
  }  

	//ラリー開始時の状態を初期化する
	private void resetRound3()
	{
		comboCount=0;rallyDelay=0;rallyEnded=false;faultShown=false;messageTimer=0;
		if(practiceMode){
			practiceRallies++;
		}else{
			matchRallies++;
			// Each match rally decides whether the CPU attacks, using the attack rate as a
			// percent. Practice rallies skip this roll.
			cpuAttacks=useSecondRate?secondAttackRate>randomBelow(100):attackRate>randomBelow(100);
		}
		playerCharging=false;cpuCharging=false;playerBlocked=false;cpuBlocked=false;
		scoreTimer=0;pointEndDelay=0;serveWait=5;tossTimer=0;swingTimer=0;animationTick=0;playerHits=0;cpuHits=0;
		playerPower=10;cpuPower=10;lastShotType=-1;
		startRally();
	}

		//キャリブレーション結果を確定して元の画面に戻る
		private void handleKeyPress(int i)
		{
			initDone=false;
			if(i==6){
				// With no samples taken, confirming zeroes both tables, saves them and stays on
				// this screen.
				if(initLevel==0){initDone=true;
					 for(int j=0;j<3;j++){touchOffsetX[j]=0;touchOffsetY[j]=0;}saveConfig();
					 return;
				}else if(initLevel<9)return;
				// Nine samples form a 3x3 grid: angleTable[j] averages the X samples j, j+3 and
				// j+6, and curve[j] averages the Y samples 3j to 3j+2. For example, X samples 4, 6
				// and 8 give angleTable[0]=6.
				touchOffsetX[0]=(courtXHistory[0]+courtXHistory[3]+courtXHistory[6])/3;touchOffsetY[0]=(courtYHistory[0]+courtYHistory[1]+courtYHistory[2])/3;
				touchOffsetX[1]=(courtXHistory[1]+courtXHistory[4]+courtXHistory[7])/3;touchOffsetY[1]=(courtYHistory[3]+courtYHistory[4]+courtYHistory[5])/3;
				touchOffsetX[2]=(courtXHistory[2]+courtXHistory[5]+courtXHistory[8])/3;touchOffsetY[2]=(courtYHistory[6]+courtYHistory[7]+courtYHistory[8])/3;
				// Each averaged value is clamped to the range -16..16 before saving.
				for(int j=0;j<3;j++){touchOffsetX[j]=touchOffsetX[j]>=16?16:touchOffsetX[j];touchOffsetY[j]=touchOffsetY[j]<16?touchOffsetY[j]:16;
					touchOffsetX[j]=touchOffsetX[j]<=-16?-16:touchOffsetX[j];touchOffsetY[j]=touchOffsetY[j]>-16?touchOffsetY[j]:-16;
				}saveConfig();
			}else if(i!=7)return;
			// This returns to the screen stored by exitToMenu.
			state=savedScreen;clearFlags();
			screenMode=3;
			new GameCanvas(backBuffer).drawImage(backgroundImage,0,0);
			setSoftKeyLabel(1,menuTextTop);
			setSoftKeyLabel(2,footerText2);
			applyPendingActions();
			// the title's layout buttons, let go while the settings form was open, take touches again
			updateButtons();
		}

		private void drawArrow(int x,int y,int style,int type,int offsetX)
		{
			drawButton(x,y,style,type,offsetX,0);
		}

		//ボールがネットの位置を越えるときにネットへの接触を判定する
		private void afterBallMove()
		{
			if(netHit||netCordOver||pointOver)return;
			int prev=netCrossPos;
			int current=ballZ/100;
			// Contact is only tested on the frame the ball's depth crosses 120 (ballZ/100), in
			// either direction.
			if(((prev>=120&&current<120)||(prev<=120&&current>120))){
				boolean rally=inRally;
				// Above 1400 the ball clears the net untouched.
				if(ballHeight>1400)return;
				// From 1300 to 1400 with no bounce yet, the ball clips the net cord and carries
				// on, slowed, instead of stopping.
				if(ballHeight>=1300&&bounceCount==0){
					if(isPlayerTurn){ballVelZ/=randomBelow2(7)+12;ballVelX/=randomBelow2(7)+3;ballVelY=-240;
					}else{ballVelZ/=randomBelow2(4)+3;ballVelX/=randomBelow2(4)+2;ballVelY=randomBelow2(80)-180;ballSpin+=70;ballCurve*=2;}
					netCordOver=isPlayerTurn;netTouched=true;
					// A net cord off the player's shot while not in a rally (the serve) sets
					// shotType 9 and raises callResult.
					if(netCordOver&&!rally){shotType=9;callResult=true;}
				}else{netDrop=14-ballHeight/100;ballVelX/=12;ballVelZ=-1*ballVelZ/8;netHitTimer=30;ballVelY/=5;ballVelY=ballVelY>=30?ballVelY:30;
					netHit=true;netEffect=true;
					if(!rally){shotType=4;
						boolean served;
						if(isPlayerTurn){shotType=!secondServe?1:2;served=playerServes;}else served=rightSide;
						callResult=!served;}
					// The ball is kept on one side of 12000 in X: at most 12200, or at least 11800
					// when rightSide is set.
					ballX=!rightSide?ballX>=12200?12200:ballX:ballX<=11800?11800:ballX;}
				netCrossPos=current;ballSpin/=5;ballAccelX=0;ballAccelY=0;ballAccelZ=0;ballCurve/=3;
			}
		}

	private void prepareOnline()
	{
		drawBox(40,104,160,24);drawCenteredColoredText("Sending...",110,Color.rgb(0, 0, 0));
		gameScreen.flush();
		gameScreen.flush();
	}

	private void drawTitle()
	{
		setSoftKeyLabel(1,menuCursor==5&&isUnlocked2(1)?"Extend\nTime":"VOL."+musicVolume/10);
		setSoftKeyLabel(2,"QUIT");
		applyPendingActions();

		gameScreen.drawImage(ballSprite2,0,0);
		drawMenuItems(helpTexts, 10, 120, 120, menuCursor);
		drawCenteredColoredText(bonusEnabled?"Special Mode ON":"(C)Sample Studio Ver.2.0",226,Color.rgb(255,255,255));
		if(menuCursor==5&&!isUnlocked2(1))drawDialog("The sequel has been greatly enhanced\nand you can now also hit lobs\nand drops.",12);
		else if(menuCursor==5&&isUnlocked2(1))showRemainingGames(1,12);
	}

		private void drawShadowText(String s,int x,int y,int foreColor,int shadeColor)
		{
			drawColoredText(s,1+x,1+y,shadeColor);drawColoredText(s,x,y,foreColor);
		}

		private String getDisplayLabel()
		{
			return (optionFlags&0x1000)!=0?"表示無し":"有り";
		}

		private int getRewardHoursLeft(int i)
		{
			// Uses the same one-minute allowance as formatRewardTime, then truncates to whole
			// hours. A locked reward reports 0.
			return isUnlocked2(i)?(int)((expiryTimes[i]-System.currentTimeMillis()+60000)/(1000*60*60)):0;
		}

	//ポイント開始時の状態を初期化する
	private void resetPoint()
	{
		pointFrame=0;bounceCount=0;hitCount=0;netEffect=false;outEffect=false;
		canHit[0]=false;canHit[1]=true;
		swinging[0]=false;swinging[1]=false;
		serveFault=false;sidesSwapped=false;volleyed=false;lobbed=false;dropShot=false;smashed=false;passed=false;
		if(!cpuControlled&&playerServes)sidesSwapped=true;
		hitFrames[0]=0;hitFrames[1]=0;
		if(playerServes){
			if(!secondServe)playerFirstServes++;
			if(cpuControlled){
				// A computer-controlled server faults when r is below 10 on a first serve, or
				// below 5 on a second.
				int r=randomBelow2(100);serveFault=secondServe?5>r:10>r;
			}
			serveSuccess[0]=false;serveSuccess[1]=false;
		}else{
			// Sides swap when exactly one of playerOnTop and cpuOnTop is set.
			if((playerOnTop&&!cpuOnTop)||(!playerOnTop&&cpuOnTop))sidesSwapped=true;
			if(!secondServe)cpuFirstServes++;
			serveSuccess[1]=false;
			// The receiver's serve success uses the first or second serve rate as a percent.
			serveSuccess[0]=secondServe?secondServeRate>randomBelow2(100):firstServeRate>randomBelow2(100);
		}
		playerFault=false;cpuFault=false;
		swingStarted[1]=false;swingStarted[0]=false;swingHit[1]=false;swingHit[0]=false;
		shotType=0;netHitTimer=0;
		moveSpeed[1]=5;moveSpeed[0]=5;
		moveOffset[1]=0;moveOffset[0]=0;
		ballScale=5;ballRotation=0;trailIndex=0;trailCount=0;bounceX=0;bounceY=0;
		if(cpuControlled){serveWeight[1]=10;serveWeight[0]=0;}
		else{serveWeight[0]=10;serveWeight[1]=0;}

		receiveWeight[0]=10;receiveWeight[1]=0;lastHitter=-1;startPoint();
	}

		private void sleepQuietly(long ms)
		{
			// Interruption is ignored, so the sleep ends early with no signal.
			try{Thread.sleep(ms);}catch(Exception e){}
		}
		private void drawButton(int x,int y,int style,int type,int offsetX,int offsetY)
		{
			boolean highlight=isRectFocus||isFlipped||isShotStarted;
			// These states always draw the highlighted form.
			if(state==-10398||state==5||state==12)highlight=true;
			if(type==0){
				drawBallShadow(x-20+offsetX, y+offsetY-7, 3, highlight);
			}else if(type==1){
				drawBallShadow(x+offsetX, y+offsetY-7, 4, highlight);
			}
		}
	private void clearFlags()
	{
		// Index 0 is left untouched, so both arrays need at least 26 entries.
		for(int j=1;j<26;j++){keyPressed[j]=false;keyReleased[j]=false;}
	}

		private void prepareOnlineTouch()
		{
			drawCenteredText("Sending...",90);
			gameScreen.flush();
			gameScreen.flush();
		}

	private void drawTitleTouch()
		{
			gameScreen.drawImage(titleSprite,0,0);
			drawOptionList(labels2, 10, 130, 120, gameMode);
			drawCenteredColoredText("(C)Sample Studio",226,Color.rgb(255, 255, 255));onTapRelease(4,4);
		}

		private void drawCenteredText2(String text,int y,int color,int shadowColor)
		{
			drawShadowText(text,(240-measureLines(text))/2,y,color,shadowColor);
		}
 
		private String getTerminalSetting()
		{
			return screenSetting==0?"端末設定":"しない";
		}

		private int parseLeadingInt(String text)
		{
			if(text.length()==0)return 0;
			int end=0;
			// Only a leading sign and the run of digits after it are parsed: "12abc" and "12-" give
			// 12, and text without leading digits gives 0.
			while(end<text.length()&&(('0'<=text.charAt(end)&&text.charAt(end)<='9')||end==0&&(text.charAt(end)=='-'||text.charAt(end)=='+'))){end++;}
			return end>0&&Character.isDigit(text.charAt(end-1))?Integer.parseInt(text.substring(0,end)):0;
		}

		private void checkRewardTimes()
		{
			// This runs over 15 entries, so both arrays need at least 15 elements.
			for(int i=0;i<15;i++){
				// An expiry further ahead than durationHours[i] allows is cleared. For example,
				// with 2 hours allowed, 3 hours remaining resets the entry to 0.
				if((expiryTimes[i]-System.currentTimeMillis())>durationHours[i]*3600000L){
						Log.i("MyTrace","Reward time limit error!");expiryTimes[i]=0;
				}
				// Only positive expiries are tested for having passed, so negative and zero
				// entries are kept.
				if(expiryTimes[i]>0&&expiryTimes[i]-System.currentTimeMillis()<=0){
						Log.i("MyTrace","Reward time limit over!");expiryTimes[i]=0;
				}
			}
		}


		private void processTimerEvent(int i)
		{
			if(i!=1)return;
			switch(state){
			case 110:
				// When the end-of-point delay reaches zero, onPointEnd runs and the frame ends
				// without physics or counter updates.
				if(pointEndDelay>0&&--pointEndDelay==0){onPointEnd();needsRedraw=true;return;}
				updatePlay();updatePlayers();
				// rallyDelay holds only ball and serve updates; play and physics still step.
				if(rallyDelay>0){rallyDelay--;return;}
				if(autoMode)serveLevel();else updateBall();
				break;
			case 187:
				// Aim moves in steps of 2 and stays within 90 of courtCenterX. This state returns
				// early, so frame counters do not advance.
				if((getInputFlags()&0x20)!=0){if(aimX<courtCenterX+90)aimX+=2;needsRedraw=true;}
				if((getInputFlags()&0x10)!=0){if(aimX>courtCenterX-90)aimX-=2;needsRedraw=true;}
				ballX=aimX;
				return;
			case 201:
				// After 5 frames the scroll accelerates by 20 per frame until scrollY drops below
				// 2000.
				if(frameCounter>=5){scrollY-=scrollSpeed;scrollSpeed+=20;if(scrollY<2000)state=186;}
				ballSpeed3=scrollY;
				break;
			case 221:
				updatePlayers();scrollY-=scrollSpeed;scrollSpeed+=20;
				ballSpeed3=scrollY;
				// After 27 frames the stage is set up, status labels are cleared and play begins.
				if(frameCounter>=27){setupStage2();setSoftKeyLabel(1,"");setSoftKeyLabel(2,"");applyPendingActions();state=110;}
				break;
			default:
				return;
			}
			// Counters advance only for the states handled above.
			animationTick+=1;frameCounter+=1;needsRedraw=true;
		}

	private void exitToMenu()
		{
			// The current state is stored so handleKeyPress can restore it on leaving.
			activity.setGameActive(false);initLevel=0;savedScreen=state;initDone=false;state=-10340;isPaused=true;
			pendingRedraw=isPaused;
		}

		private void drawMinLabel()
		{
			if(!isPortrait)drawNamedSprite(7,4,28,46,34,buttonHeld[indexOfPlayerId(7)],"MIN");
		}

	private void saveRecord(int recordNo, int count, int mode)
		{
			// Writes count zero bytes to the record named by its number. Any failure is silently
			// dropped.
			try{DataOutputStream dos = SaveStore.openOutput(""+recordNo,mode);
				  while(count-->0)dos.writeByte(0);dos.close();SaveStore.commit();
			}catch(Exception e){}
		}

		private void drawCourtBackground()
		{
			gameScreen.drawImage(netSprite,0,0);
		}

		private void drawMenuItem(String leftText,String rightText,String status,int i)
		{
			drawShadowText(leftText,48,34+i*17,Color.rgb(255, 255, 255),Color.rgb(0, 0, 0));
			drawRightText(rightText, 208, 34+i*17, Color.rgb(255, 255, 255),Color.rgb(0, 0, 0));
			if (i==0)pause();
			// Rows are 17 pixels apart starting at y 34, and the cursor row also shows its status
			// text.
			addEntry(36, 34+i*17, 180, 16, i, leftText, rightText);
			if(cursorY3==i){
				drawArrow(24, 40+i*17, Color.rgb(255, 255, 0), 1);
				drawCenteredLabel(status,160,Color.rgb(255, 255, 255),200);
			}
		}

		private void drawRightText(String str,int x,int y,int foreColor,int shadeColor)
		{
			drawShadowText(str,x-measureLines(str),y,foreColor,shadeColor);
		}

		private String getSideText()
		{
			return (optionFlags&4)!=0?"下側":"上側";
		}

		private String getItemName(int i)
		{
			return getShotName(i);
		}

		private boolean isInsideRect(int left,int right,int top,int bottom,int x,int y)
		{
			return left<=x&&x<=right&&top<=y&&y<=bottom;
		}

    FrameBitmap playerSprite;
    private boolean isServing2;
    private int userId;
    private float screenWidth;
    private float screenHeight;
    private float scale;
    private FrameBitmap splashSprite;
    private int stepCount;
    private int aimY;
    private int centerX;
    private boolean hasPendingSave;
    private int shotPower;
    private int ballSpeed6;
    FrameBitmap backgroundSprite2;
    FrameBitmap bgImage2;
    private int agility;
    private boolean rallyOver;
    private int hitCount5;
    private int hitDelay2;
    private boolean fading;
    private int gapSize;
    private int ballScreenX;
    private int cameraOffsetX;
    private int selectedSlot;
    private int cameraOffsetY;
    private boolean flightStarted;
    private int[] hitHistory;
    private int[] courtOffsetArr;
    private int[] rankScores;
    private int[] rankIds;
    private int[] rankLevels;
    FrameBitmap[] sprites;

    private void processTimerEventTouch(int mode) {
        // Any mode other than 1 leaves the state untouched. Unhandled states return before the
        // frame counters advance.
        if (mode == 1) {
            int currentState = this.state;
            int speedFactor = 20;
            int fallbackShot = 3;
            if (currentState != 102) {
                if (currentState == 114) {
                    // Aiming: keys 3 and 2 move ballSpin by 2 per frame within centerX - 70 ..
                    // centerX + 70. This state returns early, so frame and agility do not advance
                    // while aiming.
                    if (isKeyPressed(3)) {
                        if (this.ballSpin < this.centerX + 70) {
                            this.ballSpin += 2;
                        }
                        this.needsRedraw = true;
                    }
                    if (isKeyPressed(2)) {
                        if (this.ballSpin > this.centerX - 70) {
                            this.ballSpin -= 2;
                        }
                        this.needsRedraw = true;
                    }
                    return;
                }
                if (currentState != 116) {
                    if (currentState != 118) {
                        return;
                    }
                    // For the first five frames of state 118 nothing moves.
                    if (this.frame >= 5) {
                        this.ballDistance -= this.ballVelocity2;
                        // The step grows by 20 every frame, so ballDistance falls faster each
                        // frame.
                        this.ballVelocity2 += 20;
                        if (this.ballDistance < 2000) {
                            // This 113 is overwritten by 119 if the flight also ends in the same
                            // frame.
                            this.state = 113;
                        }
                        if (this.flightStarted) {
                            updateGame();
                            if (this.frame >= this.ballFrame) {
                                this.state = 119;
                                this.frame = 0;
                                setupStage();
                            }
                        }
                    }
                } else {
                    // State 116 ends after 22 frames, and configureShot runs before the switch to
                    // 119.
                    this.ballDistance -= this.ballVelocity2;
                    this.ballVelocity2 += 20;
                    updateGame();
                    if (this.frame >= 22) {
                        configureShot();
                        this.state = 119;
                    }
                }
            } else {
                // ballHeight4 counts down, and the score is updated on exactly the frame it
                // reaches zero.
                if (this.ballHeight4 > 0 && --this.ballHeight4 == 0) {
                    updateGameScore();
                    this.needsRedraw = true;
                    return;
                }
                if (this.breakPoint && this.exitCode == 1 && this.ballHeight4 == 0 && (getInputFlags() & 2) != 0) {
                    // animStep 0 gives shot 7, 1 gives 8, and any other value gives 3.
                    this.shotType = this.animStep == 0 ? 7 : fallbackShot;
                    if (this.animStep == 1) {
                        this.shotType = 8;
                    }
                    this.cameraSwap = this.autoPlay3;
                    matchShotResult = shotType;
                    matchPointWon = cameraSwap;
                    updateGameScore();
                    this.needsRedraw = true;
                    // Blocks until input bit 2 is released, so one held press is not taken twice.
                    while ((getInputFlags() & 2) != 0) {
                        sleepMs(50);
                    }
                    return;
                }
                updatePlayer(0);
                updateGame();
                if (this.idleTimer > 0) {
                    // a serve is called by the service box as it is hit, without the rally's
                    // adjustments (runTurn's serve branch)
                    if (this.idleTimer == 3 && this.soundOn) {
                        runTurn();
                    }
                    // The shot adjustments run only on the frame where the countdown stands at
                    // exactly 3.
                    if (this.idleTimer == 3 && !this.soundOn && this.shotType == 0) {
                        runTurn();
                        // Set back to 3 after runTurn, so the decrement below leaves 2 whatever
                        // runTurn did.
                        this.idleTimer = 3;
                        if (this.autoPlay3) {
                            // Values above 9 grow only a third as fast. For example, 21 becomes 9
                            // + 4 = 13.
                            this.fadeDelay = (this.fadeDelay < 9 ? this.fadeDelay : 9) + ((this.fadeDelay - 9) / 3 > 0 ? (this.fadeDelay - 9) / 3 : 0);
                        }
                        switch (this.shotType) {
                            case 5:
                                this.ballHit = true;
                                if (this.ballDistance2 < 500) {
                                    if (this.autoPlay3) {
                                        this.fadeDelay = 8 < this.fadeDelay ? 8 : this.fadeDelay;
                                    } else {
                                        this.fadeDelay -= this.fadeDelay / 5;
                                        this.fadeDelay = 58 < this.fadeDelay ? 58 : this.fadeDelay;
                                        if (this.phase == 5 || this.phase == 7 || this.phase == 2) {
                                            speedFactor = 15;
                                        } else {
                                            speedFactor = 10;
                                        }
                                    }
                                    // The push is toward x = 120, the middle of the 240-wide
                                    // field. A ball right of 120 is pushed left.
                                    this.ballVelocityX = 120 < this.ballScreenX ? this.ballVelocityX - this.fadeDelay * speedFactor : this.ballVelocityX + this.fadeDelay * speedFactor;
                                }
                                break;
                            case 6:
                                this.ballHit = true;
                                if (this.ballDistance2 < 650 || (this.ballDistance2 < 750 && this.phase == 0)) {
                                    this.fadeDelay = 30 < this.fadeDelay ? 30 : this.fadeDelay;
                                    // Dividing by 20 with the velocity's own sign makes this term
                                    // non-negative. For example, -200 / -20 = 10, so the velocity
                                    // gains |v| / 20 plus fadeDelay * 7.
                                    this.ballVelocity2 += this.ballVelocity2 / (this.ballVelocity2 > 0 ? 20 : -20) + this.fadeDelay * 7;
                                    if (this.autoPlay3 && (this.phase == 4 || this.phase == 3)) {
                                        this.ballVelocity2 += 10;
                                    }
                                    if (this.ballDistance > 3500) {
                                        this.speedBoost += 10;
                                    }
                                }
                                if (this.autoPlay3) {
                                    // Same compression as for fadeDelay. For example, 15 becomes 9
                                    // + 2 = 11.
                                    this.heightPower = (this.heightPower < 9 ? this.heightPower : 9) + ((this.heightPower - 9) / 3 > 0 ? (this.heightPower - 9) / 3 : 0);
                                    if ((this.ballDistance2 < 180 && randomBelow2(100) < 70) || this.phase == 2) {
                                        this.ballVelocityX = 120 < this.ballScreenX ? this.ballVelocityX - this.heightPower * 20 : this.ballVelocityX + this.heightPower * 20;
                                    }
                                }
                                break;
                            case 10:
                                this.fadeDelay += 29;
                                // falls through to the shot type 4 adjustment
                            case 4:
                                if (this.ballDistance2 < 600 && this.phase != 8) {
                                    this.ballVelocity2 -= 15 + this.fadeDelay * 2;
                                    this.speedBoost -= (this.shotPower / 4) + ((this.fadeDelay * 15) / 10);
                                    // speedBoost never drops below 1 here.
                                    if (this.speedBoost < 1) {
                                        this.speedBoost = 1;
                                    }
                                    // Keeps 80% of the sideways speed. For example, 250 becomes
                                    // 200.
                                    this.ballVelocityX = (this.ballVelocityX * 80) / 100;
                                }
                                break;
                        }
                        // shotType is cleared before the second runTurn. The flags below come from
                        // the shot that call sets, and ballHit also needs fadeDelay of at least 2.
                        this.shotType = 0;
                        runTurn();
                        this.ballHit = (this.shotType == 5 || this.shotType == 6) && this.fadeDelay >= 2;
                        this.isServing2 = this.shotType == 4;
                        this.shotType = 0;
                    }
                    this.idleTimer--;
                    return;
                }
                // Once the countdown is over, the ball flies by updateBall2, the serve (soundOn) as
                // any shot: beginRally hands it there.
                updateBall2();
            }
            // agility rises once per handled frame, so the agility limits in shouldReturnBall act
            // as frame counts.
            this.agility++;
            this.frame++;
            this.needsRedraw = true;
        }
    }

    private void beginMatch() {
        setSoftKeyLabel(1, "");
        setSoftKeyLabel(2, "");
        applyPendingActions();
        // Without the unlock, only the prompt is shown and no match state changes.
        if (!isUnlocked2(1)) {
            showVideoExtensionPrompt(1);
            return;
        } else {
            this.controlMode = 1;
            this.hitStreak = 1;
            startGame(true);
            this.ballSpeed2 = 0;
            this.cursorY3 = 0;
            saveGame();
            releaseSprites();
            initGame2();
            this.needsRedraw = false;
            this.hasPendingSave = true;
            // The sequel's first screen is drawn by the redraw that pendingRedraw asks for.
            this.pendingRedraw = this.hasPendingSave;
            resetGame();
            this.needsRedraw = false;
        }
    }

    private void drawMenuButton() {
        boolean selected;
        int yPos;
        if (this.hasExtraMenu) {
            // In portrait no button is drawn. In landscape the y position depends on hasExtraMenu.
            if (this.isPortrait) {
                return;
            }
            selected = this.buttonHeld[indexOfPlayerId(7)];
            yPos = 371;
        } else {
            if (this.isPortrait) {
                return;
            }
            selected = this.buttonHeld[indexOfPlayerId(7)];
            yPos = 347;
        }
        drawNamedSprite(7, yPos, 200, 46, 34, selected, "");
    }

    private void beginCommunication() {
        // -1 means neither check passed. 1 means the best score was available and taken, and 0
        // means the default slot was available. commitSlot runs in every case.
        this.netStatus = -1;
        clearFlag(0);
        if (this.dirty5) {
            if (isAvailable2(this.bestScores3[0])) {
                this.ballX10 = this.bestScores3[0];
                saveGame();
                this.netStatus = 1;
            }
        } else if (isAvailable2(-1)) {
            this.netStatus = 0;
        }
        commitSlot(0);
        this.netRankingStatus = this.netStatus;
    }

    /**
     * Copies a region of netSprite to the same position, clipped to the 240x240 field. For
     * example, x = -10 with width 30 becomes x = 0 with width 20, and x = 230 with width 30 draws
     * 10 pixels. A width or height of exactly 0 after the shift is not rejected.
     */
    private void drawClipped(int x, int y, int width, int height) {
        if (x < 0) {
            width += x;
            if (width < 0) {
                return;
            }
            x = 0;
        }
        if (y < 0) {
            height += y;
            if (height < 0) {
                return;
            }
            y = 0;
        }
        // Regions starting at or beyond 240 are skipped entirely.
        if (x < 240 && y < 240) {
            int right = x + width;
            int clippedWidth = right >= 240 ? width - (right - 240) : width;
            int clippedHeight = y + height >= 240 ? height - ((y + height) - 240) : height;
            this.graphics2.drawRegion(this.netSprite, x, y, x, y, clippedWidth, clippedHeight);
        }
    }

    private void drawSettingsMenu() {
        clearGreen();
        drawCenteredText2("OPTIONS", 12, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawMenuItem("Backhand", this.isServing ? "TWO-HANDED" : "ONE-HANDED", "Choose how to swing at balls on your backhand side. A one-handed stroke has a long reach but is weak against high balls, while a two-handed stroke is the opposite.", 0);
        drawMenuItem("Title Music", padLeft(this.musicVolume, 4), "Set the title screen music's volume. Set to 0 to turn off.", 1);
        drawMenuItem("In-Game Music", this.autoPlay2 ? "  ON" : " OFF", "Enable to play music during gameplay.", 2);
        drawMenuItem("SFX", this.hintShown ? "  ON" : " OFF", "Enable to play sounds when the ball is hit.", 3);
    }

    private void showSplash() {
        // The splash image is loaded, drawn once, then recycled and released, so splashSprite is
        // null afterwards.
        FrameHolder holder = ImageLoader.loadImage("AndSplash.png");
        holder.reset();
        this.splashSprite = holder.getFrame();
        graphics.beginFrame();
        float fullWidth = this.surfaceWidth;
        float factor = this.scale;
        int scaledHeight = (int) (this.surfaceHeight / factor);
        int camX = (int) (this.cameraOffsetX / factor);
        int camY = (int) (this.cameraOffsetY / factor);
        // Centers the 200x33 image in the screen size divided by scale. For example, a width of
        // 480 at scale 2 gives (240 - 200) / 2 = 20, before the camera and offset shifts.
        graphics.drawImage(this.splashSprite, (((int) (fullWidth / factor)) - 200) / 2 - camX - this.offsetX, (scaledHeight - 33) / 2 - camY - this.offsetY);
        graphics.endFrame();
        this.splashSprite.recycle();
        this.splashSprite = null;
        // The splash stays visible for at least 250 ms.
        sleepQuietly(250L);
    }

    private String getSoundText() {
        return (this.optionFlags & 1) != 0 ? "\u6709\u308a" : "\u7121\u3057";
    }

    private String getLabel(int index) {
        return labelFor(index);
    }

    private boolean shouldReturnBall() {
        // With autoPlay3 the tests mirror the other side. They use pos < where the other side uses
        // pos >, with different limits per phase.
        int pos = this.ballX5;
        switch (this.phase) {
            case 0:
                if (this.autoPlay3) {
                    return this.agility > 15 || pos < 95 || (pos < 105 && this.ballDistance > 3200);
                }
                if (this.agility > 15) {
                    return true;
                }
                // How far aimPoint[0] sits left of 227 picks the stricter or looser limit.
                if (227 - this.aimPoint[0] > 45) {
                    return pos > 145 || (pos > 120 && this.ballDistance > 2800);
                }
                return pos > 175 || (pos > 145 && this.ballDistance > 3200);
            case 1:
                // In phase 1 a positive accum overrides the agility limit completely.
                if (this.accum > 0) {
                    return this.autoPlay3 ? pos < 125 : pos > 110;
                }
                if (this.autoPlay3) {
                    return this.agility > 17 || pos < 85;
                }
                return this.agility > 15 || pos > 150;
            case 2:
                return this.autoPlay3 ? this.agility > 6 || pos < 95 : this.agility > 5 || pos > 150;
            case 3:
            case 4:
                if (this.autoPlay3) {
                    return pos < 85;
                }
                return pos > 170;
            case 8:
                if (this.autoPlay3) {
                    return pos < 140;
                }
                return pos > 102;
            default:
                if (this.autoPlay3) {
                    return pos < 115 || this.agility > 13;
                }
                return pos > 130 || this.agility > 12;
        }
    }

    private void resetRally() {
        this.inOption = false;
        this.hasHint = false;
        this.ballVelX = 0;
        this.aiDelay3 = 0;
        this.ballX3 = 0;
        this.chapter = 0;
        this.cursorRow = 0;
        this.bestScores[0] = 100000;
        this.bestScores[1] = 100000;
        this.bestDistance = 100000;
        this.hasSetup = false;
        saveGame();
    }

    private FrameBitmap drawActorSprite(int kind, FrameBitmap defaultSprite) {
        // The alternate sprites are used only in portrait with neither hasSpin nor hasRotated,
        // option bit 1024 clear, and isAvailable true. Otherwise the caller's default is returned.
        if (this.isPortrait && !this.hasSpin && !this.hasRotated && (this.optionFlags & 1024) == 0 && isAvailable()) {
            switch (kind) {
                case 4:
                    return this.backhandSprite;
                case 5:
                case 6:
                    return this.forehandSprite;
                case 7:
                case 8:
                case 9:
                case 10:
                    return this.serveSprite;
            }
        }
        return defaultSprite;
    }

    private void beginCommunicationTouch() {
        this.netStatus = -1;
        clearFlag(0);
        if (this.dirty5) {
            if (isSlotAvailable(this.scores[0], 0)) {
                this.aceCount2 = this.scores[0];
                saveGame2();
                this.netStatus = 1;
            }
        } else if (isSlotAvailable(-1, 0)) {
            this.netStatus = 0;
        }
        clearFlag(0);
        commitSlot(0);
    }

    private void drawBackground() {
        // Copies the 240x240 field from backgroundSprite2, starting at column backgroundWidth.
        this.graphics2.drawRegion(this.backgroundSprite2, 0, 0, this.backgroundWidth, 0, 240, 240);
    }

    private void drawMenuItems(String[] items, int x, int y, int width, int selectedIndex) {
        int count = items.length;
        int textX = x + 32;
        // Frame text starts 32 px right of x, and rows are 14 px apart.
        drawListBox(textX, y + 3, maxTextWidth(items), 14, count, true, this.state != 0 || this.ballActive, true);
        for (int row = 0; row < count; row++) {
            // Outside state 0 the rows use black text with a blue arrow instead of white shadowed
            // text with a yellow arrow.
            if (this.state == 0) {
                if (selectedIndex == row) {
                    drawArrow(x + 12, (row * 14) + y + 8, Color.rgb(255, 255, 0), 1);
                }
                drawShadowText(items[row], textX, (row * 14) + y + 3, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            } else {
                if (selectedIndex == row) {
                    drawArrow(x + 12, (row * 14) + y + 8, Color.rgb(0, 0, 255), 1);
                }
                drawColoredText(items[row], textX, (row * 14) + y + 3, Color.rgb(0, 0, 0));
            }
            // The hovered row is drawn a second time over an orange bar, after its normal text.
            if (getHoverIndex() == row) {
                int rowY = (row * 14) + y;
                fillRect(x + 30, rowY + 2, maxTextWidth(items) + 4, this.graphics2.getFontHeight() + 2, Color.rgb(255, 128, 0));
                drawColoredText(items[row], textX, rowY + 3, Color.rgb(0, 0, 0));
            }
        }
    }

    private void drawText(String text, int x, int y) {
        // The baseline of the first line is y plus the font ascent, so y is the top of the text.
        int startY = y + (this.graphics2.getFontHeight() - this.graphics2.getFontDescent());
        int start = 0;
        while (true) {
            // Splits on '\n' (char 10). Each further line goes fontHeight + 2 lower, and a
            // trailing newline draws an empty last line.
            int newline = text.indexOf(10, start);
            if (newline == -1) {
                this.graphics2.drawString(text.substring(start), x, startY);
                return;
            } else {
                this.graphics2.drawString(text.substring(start, newline), x, startY);
                start = newline + 1;
                startY += this.graphics2.getFontHeight() + 2;
            }
        }
    }

    private String makeScoreCode(int score) {
        // Builds a code of the form check digit, "DY", digit string, "XU", then the tens of the
        // digit sum. For example, with multiplier 3, offset 15, score 40, a leading 7 and a
        // trailing 4: mixed = (80 + 15) * 3 = 285, digits = "73285154", digit sum 35, result
        // "5DY73285154XU3".
        Random random = new Random();
        int firstDigit = random.nextInt() / 10 % 9;
        int secondDigit = random.nextInt() / 10 % 90;
        int thirdDigit = random.nextInt() / 10 % 10;
        int fourthDigit = random.nextInt() / 10 % 10;
        // Java's % keeps the sign of the dividend, so each draw can be negative. The sign flips
        // below bring the draws to 0..8, 0..89, 0..9 and 0..9.
        if (firstDigit < 0) {
            firstDigit *= -1;
        }
        if (secondDigit < 0) {
            secondDigit *= -1;
        }
        // multiplier is always 1..9 and offset always 10..99, so both have a fixed width of one
        // and two digits in the string.
        int multiplier = firstDigit + 1;
        if (fourthDigit < 0) {
            fourthDigit *= -1;
        }
        int offset = secondDigit + 10;
        int mixed = ((score * 2) + offset) * multiplier;
        String digits = "";

        if (thirdDigit < 0) {
            thirdDigit *= -1;
        }

        // Field order is one random digit, the multiplier, the variable-length mixed value, the
        // two-digit offset and one random digit.
        digits = digits + thirdDigit;
        digits = digits + multiplier;
        digits = digits + mixed;
        digits = digits + offset;
        digits = digits + fourthDigit;

        // Digit sum of the string. Its last digit leads the code and the rest follows "XU".
        int crc = 0;
        for (int j = 0; j < digits.length(); j++) {
            crc += digits.charAt(j) - 48;
        }
        return crc % 10 + "DY" + digits + "XU" + crc / 10;
    }

    private String getLabelFor(int index) {
        return formatPrice(this.bestScores3[index]);
    }

    private boolean allLoaded() {
        return this.isImageLoaded && this.isFast && this.canAdvanceFlag && this.hintShown2;
    }

    private boolean uploadScore(int score, int extra, String comment) {
        // The comment is cut to its first 20 characters before it is URL-encoded.
        if (comment.length() > 20) {
            comment = comment.substring(0, 20);
        }
        String url = "http://scores.example/common/rank/ranken.php?app=TennisE&score=" + makeScoreCode(score) + "&id=" + this.userId + "&comment=" + urlEncode(comment);
        // Success means only that the first '|'-separated field of the reply is exactly "OK".
        return split('|', fetchText(url + "&ver=3"))[0].equals("OK");
    }

    private void initGame3() {
        this.continueAllowed = true;
        this.ballSpeedBase = 6;
        this.cursorIndex = 0;
        this.activePlayer = this.order[0];
        this.state = 109;
        resetRally();
    }

    private void drawMenu() {
        if (this.controlMode != 1) {
            // Both branches draw the same landscape layout as drawTitleMenu. In portrait nothing
            // is drawn.
            if (!this.isPortrait) {
                int spriteY;
                if (this.hasExtraMenu) {
                    drawNamedSprite(5, 348, 74, 44, 40, false, "");
                    drawNamedSprite(6, 398, 74, 44, 40, false, "");
                    drawNamedSprite(4, 372, 134, 44, 54, true, "");
                    spriteY = 371;
                } else {
                    drawNamedSprite(5, 348, 24, 44, 40, false, "");
                    drawNamedSprite(6, 348, 74, 44, 40, false, "");
                    drawNamedSprite(4, 348, 134, 44, 54, true, "");
                    spriteY = 347;
                }
                drawNamedSprite(7, spriteY, 200, 46, 34, false, "");
                return;
            }
            return;
        }
        drawTitleMenu();
    }

    private void continueGame() {
        this.ballActive = false;
        // While flashing the threshold starts at 6, otherwise at 1.
        this.gameThreshold = this.flashing ? 6 : 1;
        saveGame();
        this.aimY = 0;
        this.isGameOver = false;
        // A save made in the match's menu (doublesMode) reloads the opponent and starts that match
        // again from its coin toss (183), once: the saves after it are the hub's again. Otherwise
        // only state 181 is set. The character sprite is reloaded in both cases.
        if (this.doublesMode) {
            this.ballX = 0;
            loadStage(this.ballLevel);
            loadMessage(this.ballSpeed6);
            this.listCursor = this.ballLevel;
            this.savedAtTournamentMenu = false;
            this.playerServesFirst = randomBelow(2) == 0;
            this.state = 183;
        } else {
            this.state = 181;
        }
        loadCharacterSprite(this.ballSpeed6);
    }

    /**
     * Same clipping as drawClipped, but the source is shifted right by backgroundWidth inside
     * backgroundSprite2.
     */
    private void drawShade(int x, int y, int width, int height) {
        if (x < 0) {
            width += x;
            if (width < 0) {
                return;
            }
            x = 0;
        }
        if (y < 0) {
            height += y;
            if (height < 0) {
                return;
            }
            y = 0;
        }
        if (x < 240 && y < 240) {
            int right = x + width;
            int clippedWidth = right >= 240 ? width - (right - 240) : width;
            int clippedHeight = y + height >= 240 ? height - ((y + height) - 240) : height;
            this.graphics2.drawRegion(this.backgroundSprite2, x, y, x + this.backgroundWidth, y, clippedWidth, clippedHeight);
        }
    }

    private void drawOptionList(String[] items, int x, int y, int width, int selectedIndex) {
        drawCheckedMenuItems(items, x, y, width, selectedIndex, null);
    }

    private void drawColoredText(String text, int x, int y, int color) {
        this.graphics2.setColor(color);
        drawText(text, x, y);
    }

    private String makeRankCode(int score) {
        // Builds the code exactly as makeScoreCode does. For example, score 40 with the same draws
        // also gives "5DY73285154XU3".
        Random random = new Random();
        int firstDigit = random.nextInt() / 10 % 9;
        int secondDigit = random.nextInt() / 10 % 90;
        int thirdDigit = random.nextInt() / 10 % 10;
        int fourthDigit = random.nextInt() / 10 % 10;
        if (firstDigit < 0) {
            firstDigit *= -1;
        }
        if (secondDigit < 0) {
            secondDigit *= -1;
        }
        int multiplier = firstDigit + 1;
        if (fourthDigit < 0) {
            fourthDigit *= -1;
        }
        int offset = secondDigit + 10;
        int mixed = ((score * 2) + offset) * multiplier;
        String digits = "";

        if (thirdDigit < 0) {
            thirdDigit *= -1;
        }

        digits = digits + thirdDigit;
        digits = digits + multiplier;
        digits = digits + mixed;
        digits = digits + offset;
        digits = digits + fourthDigit;

        int crc = 0;
        for (int j = 0; j < digits.length(); j++) {
            crc += digits.charAt(j) - 48;
        }
        return crc % 10 + "DY" + digits + "XU" + crc / 10;
    }

    private String getLabelAt(int index) {
        return getLabel(this.scores[index]);
    }

    private boolean isKeyPressed(int key) {
        int flags = getInputFlags();
        // Keys 0..4 each test a fixed input bit (4, 8, 16, 32, 2) or courtGrid[key][0]. Higher
        // keys test both entries of courtGrid[key], so key must be within courtGrid.
        if (key != 0) {
            if (key != 1) {
                if (key != 2) {
                    if (key != 3) {
                        if (key != 4) {
                            int[] pair = this.courtGrid[key];
                            if ((flags & (1 << pair[0])) != 0 || (flags & (1 << pair[1])) != 0) {
                                return true;
                            }
                        } else if ((flags & 2) != 0 || (flags & (1 << this.courtGrid[4][0])) != 0) {
                            return true;
                        }
                    } else if ((flags & 32) != 0 || (flags & (1 << this.courtGrid[3][0])) != 0) {
                        return true;
                    }
                } else if ((flags & 16) != 0 || (flags & (1 << this.courtGrid[2][0])) != 0) {
                    return true;
                }
            } else if ((flags & 8) != 0 || (flags & (1 << this.courtGrid[1][0])) != 0) {
                return true;
            }
        } else if ((flags & 4) != 0 || (flags & (1 << this.courtGrid[0][0])) != 0) {
            return true;
        }
        return false;
    }

    private boolean uploadScoreTouch(int score, int extra, String comment, int index) {
        // The comment is cut to 20 characters. The id sent is hitX[index], so index must be within
        // hitX.
        if (comment.length() > 20) {
            comment = comment.substring(0, 20);
        }
        String url = "http://scores.example/common/rank/ranken.php?app=Tennis2E&score=" + makeRankCode(score) + "&id=" + this.hitX[index] + "&comment=" + urlEncode(comment);
        String respone = fetchText(url + "&ver=12");
        // Only the first '|'-separated field of the reply is checked against "OK".
        return split('|', respone)[0].equals("OK");
    }

    private void newGame() {
        this.ballActive = false;
        // Clears all progress counters and always ends in state 100, unlike resetToTitle.
        this.flashing = false;
        this.stageMode = this.flashing;
        this.gameThreshold = 1;
        saveGame();
        this.bonus = 0;
        this.roundsWon = 0;
        this.bonusCount = 0;
        this.ballLevel = 0;
        this.ballSpeed6 = 0;
        this.opponentLevel = this.rank = this.ballLevel;
        this.aimY = 0;
        this.isGameOver = false;
        this.state = 100;
    }

    private void drawTitleMenu() {
        if (!this.isPortrait) {
            int spriteY;
            if (this.hasExtraMenu) {
                drawNamedSprite(5, 348, 74, 44, 40, false, "");
                drawNamedSprite(6, 398, 74, 44, 40, false, "");
                drawNamedSprite(4, 372, 134, 44, 54, true, "");
                spriteY = 371;
            } else {
                drawNamedSprite(5, 348, 24, 44, 40, false, "");
                drawNamedSprite(6, 348, 74, 44, 40, false, "");
                drawNamedSprite(4, 348, 134, 44, 54, true, "");
                spriteY = 347;
            }
            drawNamedSprite(7, spriteY, 200, 46, 34, false, "");
        }
    }
 private int rankTopScore;
 private int courtLevel;
 private int padButtonSize;
 private int rankWeekPlace;
 private boolean autoMove;
 private boolean practiceCleared;
 private int screenX;
 private int rankWeekCount;
 private int enemyPoints;
 private boolean practiceActive;
 private int screenY;
 private int rankUserId;
 private int moveSetting;
 private float surfaceWidth;
 private int enemyGames;
 private float surfaceHeight;
 private int playerSets;
 private int practiceHits;
 private int practiceLevel;
 private int enemySets;
 private int practiceMisses;
 private int statSpeed;
 private boolean touchForced;
 private int changeCount;
 private int practiceStreak;
 private int statPower;
 private boolean touchDisabled;
 private int practiceBestStreak;
 private int ballPosY;
 private int statControl;
 private int pointResult;
 private int popupState;
 private int practiceRound;
 private int statSpin;
 private boolean buttonLayoutLarge;
 private int popupTimer;
 private int statServe;
 private boolean buttonLayoutMedium;
 private int practiceTime;
 private int statVolley;
 private int statStamina;
 private int matchStamina;
 private int enemyIndex;
 private int statForehand;
 private int statBackhand;
 private int serveHits;
 private int statFootwork;
 private int serveMisses;
 private int bannerTimer;
 private int forehandHits;
 private int playerPowerMax;
 private int bannerState;
 private int enemyAces;
 private int forehandMisses;
 private int playerDoubleFaults;
 private int backhandHits;
 private int ballExtraDrop;
 private int enemyDoubleFaults;
 private int backhandMisses;
 private int ballNextSpin;
 private int secondRankStatus;
 private int playerWinners;
 private int volleyHits;
 private int enemyWinners;
 private int messageIndex;
 private int volleyMisses;
 private int playerErrors;
 private int replayIndex;
 private int smashHits;
 private int enemyErrors;
 private int smashMisses;
 private int playerNetPoints;
 private int lobHits;
 private int enemyNetPoints;
 private int lobMisses;
 private int playerBreakPoints;
 private int dropHits;
 private int rallyType;
 private int enemyBreakPoints;
 private int dropMisses;
 private int playerCharacter;
 private int playerTiebreakPoints;
 private boolean practicePaused;
 private int enemyTiebreakPoints;
 private boolean enemyServing;
 private boolean practiceFirstBall;
 private boolean manualSwing;
 private boolean practiceFinished;
 private boolean pointToEnemy;
 private boolean ballToEnemySide;
 private int lastKey;
 private int skillSmash;
 private int optionIndex;
 private boolean keyHeld;
 private int touchStartX;
 private int skillLob;
 private int skillDrop;
 private int touchStartY;
 private int skillVolley;
 private boolean touchHeld;
 private int skillSlice;
 private int skillTopspin;
 private int touchLastX;
 private boolean firstServe;
 private int skillFlat;
 private volatile boolean surfaceReady;
 public int rotateMode;
 private int blockX;
 private int skillKick;
 private int pointEnded;
 private GameCanvas renderer;
 private int blockY;
 private int skillTwist;
 private FrameBitmap buffer;
 private int blockWidth;
 private boolean overlayShown;
 private int stepTimer;
 private int skillApproach;
 private int blockHeight;
 private boolean tournamentMode;
 private int touchLastY;
 private int dragDistance;
 private int skillReturn;
 FrameBitmap fontImage;
 private int cameraX;
 private int origX;
 private boolean blockVisible;
 private boolean helpShown;
 FrameBitmap effectImage;
 private int origY;
 private int rankPlace;
 private int playCount;
 private boolean messageShown;
 private int enemyLevel;
 private int enemyStyle;
 private boolean rankingSent;
 private int rankStatus;
 private int faultTotal;
 private int layoutOffsetY;
 private boolean rankIsBest;
 private boolean autoSwing;
 private int weatherType;
 private int padSize;
 private int[] playerIds;
 private int[] staminaPoints = new int[2];
 private int[] powerNow = new int[2];
 private int[] reflexStats = new int[2];
 private int[] techniqueStats = new int[2];
 private int[] mentalStats = new int[2];
 private int[] growthStats;
 private int[] footworkStats = new int[2];
 private int[] lossCounts;
 private int[] enemyLevels;
 private int[] enemyWins;
 private int[] powerMax = new int[2];
 private int[] replayX;
 private int[] replayY;
 private SurfaceHolder surfaceHolder;

 private void onCleared() {
  overlayShown = false;
  // The game is saved before the match timers are cleared. The enemy sprite is loaded in both
  // branches.
  saveGame2();
  matchTimer = 0;
  resultShown = false;
  stepTimer = 0;
  rallyTimer = 0;
  if (tournamentMode) {
   tournamentRound = 0;
   loadShotParams(stageIndex);
   setMatchLabel(stageIndex);
   initMatch();
  } else {
   state = 108;
  }
  loadEnemySprite(stageIndex);
 }

 // Dialog with a message and YES / NO buttons.
 private void drawConfirmBox(String message, int y, int width, boolean yesSelected) {
  this.yesSelected = yesSelected;
  int left = (240 - width) / 2;
  // The box height is 14 per wrapped line. The box also extends 8 to each side and 4 above, plus
  // 24 for the buttons.
  int textHeight = (countChar(wrapText(message, width), '\n') + 1) * 14;
  drawBox(left - 8, y - 4, width + 16, textHeight + 24);
  drawCenteredLabel(message, y, Color.rgb(0, 0, 0), width);
  int buttonY = y + 4 + textHeight;
  // The YES and NO positions are fixed for the 240-wide screen. The selected choice gets the
  // light-blue background.
  drawButtonLabel("YES", 80, buttonY, Color.rgb(0, 0, 0), yesSelected ? Color.rgb(192, 208, 255) : Color.rgb(255, 255, 255));
  drawButtonLabel(" NO ", 134, buttonY, Color.rgb(0, 0, 0), yesSelected ? Color.rgb(255, 255, 255) : Color.rgb(192, 208, 255));
  resetGame();
  drawChoiceCell(80, buttonY, 0);
  drawChoiceCell(134, buttonY, 1);
 }

 private void drawCheckedMenuItems(String[] items, int x, int y, int itemWidth, int cursor, boolean[] enabled) {
  int count = items.length;
  int textX = x + 32;
  drawListBox(textX, y + 3, maxTextWidth(items), 14, count, true, true, this.state != 150 || overlayShown);
  for (int index = 0; index < count; index++) {
   int currentState = this.state;
   // States 0 and 150 draw shadowed white text with the cursor row in yellow. Other states draw
   // black text with a blue marker, and disabled items are grey.
   if (currentState != 0 && currentState != 150) {
    if (cursor == index) {
     drawArrow(x + 12, y + index * 14 + 8, Color.rgb(0, 0, 255), 1);
    }
    int color;
    if (enabled != null && !enabled[index]) {
     color = Color.rgb(136, 136, 136);
    } else {
     color = Color.rgb(0, 0, 0);
    }
    drawColoredText(items[index], textX, y + index * 14 + 3, color);
   } else {
    if (cursor == index) {
     int rowY = y + index * 14;
     drawArrow(x + 12, rowY + 8, Color.rgb(255, 255, 0), 1);
     drawShadowText(items[index], textX, rowY + 3, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
    } else {
     drawShadowText(items[index], textX, y + index * 14 + 3, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }
   }
   // The hover highlight is drawn last, so it covers the cursor styling of its row.
   if (getHoverIndex() == index) {
    int rowY = y + index * 14;
    fillRect(x + 30, rowY + 2, maxTextWidth(items) + 4, renderer.getFontHeight() + 2, Color.rgb(255, 128, 0));
    drawColoredText(items[index], textX, rowY + 3, Color.rgb(0, 0, 0));
   }
  }
 }

 private void drawButtonLabel(String text, int x, int y, int textColor, int backColor) {
  fillTextBackground(text, x, y, backColor);
  renderer.setColor(textColor);
  drawText(text, x, y);
 }

 private int rankScore() {
  return statSpeed + statPower + statControl + statSpin + statServe + statVolley + statStamina + statForehand + statBackhand + statFootwork;
 }

 private boolean isKeyRepeatState() {
  int currentState = this.state;
  return currentState == 105 || currentState == 124 || currentState == 109 || currentState == 110;
 }

 // Sends the score to the ranking server; a score of -1 only fetches the ranking.
 private boolean isAvailable2(int score) {
  String url = "http://rank.example/common/rank/ranken.php?app=TennisE&score=" + makeScoreCode(score) + "&id=" + rankUserId;
  String versionedUrl = url + "&ver=3";
  // The reply is '|'-separated. Field 0 is the status, and fields 1 to 8 are the ranking values in
  // the order read below.
  String[] fields = split('|', fetchText(score == -1 ? versionedUrl + "&getonly=on" : versionedUrl));
  rankPlace = parseLeadingInt(fields[1]);
  rankIsBest = parseLeadingInt(fields[2]) == 1;
  rankCount = parseLeadingInt(fields[3]);
  rankTopScore = parseLeadingInt(fields[4]);
  rankWeekPlace = parseLeadingInt(fields[5]);
  rankWeekCount = parseLeadingInt(fields[6]);
  // The id returned by the server replaces the stored one and is sent with the next request.
  rankUserId = parseLeadingInt(fields[7]);
  rankStatus = parseLeadingInt(fields[8]);
  netRank = rankPlace;
  belowRanking = rankIsBest;
  netRecordCount = rankCount;
  netFirstScore = rankTopScore;
  netSecondScore = rankWeekPlace;
  netThirdScore = rankWeekCount;
  userId = rankUserId;
  return fields[0].equals("OK");
 }

 private void initPractice() {
  practiceHits = 0;
  practiceMisses = 0;
  practiceStreak = 0;
  practiceBestStreak = 0;
  experience = 0;
  practiceTime = 0;
  practiceLevel = 0;
  serveHits = 0;
  serveMisses = 0;
  forehandHits = 0;
  forehandMisses = 0;
  backhandHits = 0;
  backhandMisses = 0;
  volleyHits = 0;
  volleyMisses = 0;
  smashHits = 0;
  smashMisses = 0;
  lobHits = 0;
  lobMisses = 0;
  dropHits = 0;
  dropMisses = 0;
  practicePaused = false;
  practiceFirstBall = true;
  practiceFinished = false;
  practiceActive = true;
  practiceRound = 0;
  // Power maximum is (forehand + footwork + backhand + 3 * stamina) / 420 + 20. Example: all four
  // at 600 gives 3600 / 420 = 8, so 28.
  playerPower = playerPowerMax = (statForehand + statFootwork + statBackhand + statStamina * 3) / 420 + 20;
  practiceCleared = false;
  resetRallyStats();
  loadCharacterSprite(playerCharacter);
 }

 private void drawButtons() {
  if (!isAvailable()) {
   return;
  }
  // All buttons are placed relative to layoutOffsetY, so they move with the large and medium
  // layouts.
  drawNamedSprite(5, 146, layoutOffsetY + 244, -1, -1, false, "");
  drawNamedSprite(6, 192, layoutOffsetY + 244, -1, -1, false, "");
  drawNamedSprite(7, 4, layoutOffsetY + 244, -1, -1, false, "");
  drawNamedSprite(8, 38, layoutOffsetY + 244, -1, -1, false, "");
  drawNamedSprite(9, 72, layoutOffsetY + 244, -1, -1, false, "");
  drawNamedSprite(10, 106, layoutOffsetY + 244, -1, -1, false, "");
  drawNamedSprite(4, 170, layoutOffsetY + 296, -1, -1, true, "");
  drawNamedSprite(20, 8, layoutOffsetY + 244, 38, 26, false, getRotateLabel(rotateMode));
  drawNamedSprite(19, 48, layoutOffsetY + 244, 38, 26, false, "Change\nPlacem.");
  drawNamedSprite(16, 88, layoutOffsetY + 244, 38, 26, false, getMenuLabel());
  drawNamedSprite(0, 60, layoutOffsetY + 286, -1, -1, true, "");
  drawNamedSprite(1, 60, layoutOffsetY + 326, -1, -1, true, "");
  drawNamedSprite(2, 14, layoutOffsetY + 308, -1, -1, true, "");
  drawNamedSprite(3, 106, layoutOffsetY + 308, -1, -1, true, "");
 }

 // Fits the 240-wide game screen into the surface, leaving room for the ad in portrait mode.
 private void createSurface(int width, int height) {
  Log.i("MyTrace", "createSurface is called!");
  Log.i("MyTrace",
    "width = " + width + " height = " + height + " TennisE.isAlwaysAd = " + TennisE.isAlwaysAd + " TennisE.isAdNoVisible = "
    + TennisE.isAdNoVisible);
  layoutOffsetY = 0;
  padHeight = 128;
  padSize = 100;
  padButtonSize = 60;
  String model = Build.MODEL;
  // On this model the size passed in is ignored and the stored surface size is used instead.
  if (model.indexOf("Kindle Fire") >= 0) {
   width = (int) surfaceWidth;
   height = (int) surfaceHeight;
  }
  boolean portrait = isPortrait;
  // Width and height are swapped so that they match the orientation the game is set to.
  if (portrait && width > height || !portrait && width < height) {
   int swap = height;
   height = width;
   width = swap;
  }
  int y;
  float zoom;
  int x;
  // Portrait uses a logical 240x368 screen. Example: 1080x1920 gives aspect 177 and fitHeight
  // 1656, so zoom is 4.5.
  if (width < height) {
   int aspect = height * 100 / width;
   int adHeight;
   if (TennisE.isAlwaysAd && (optionFlags & 0x10) == 0 && !TennisE.isAdNoVisible) {
    // The ad strip is reserved at the top. On screens of aspect 178 or more it gets (aspect - 178)
    // * height / 320 extra. Example: 1080x2340 adds 277.
    y = TennisE.adHeight + height / 100;
    if (aspect >= 178) {
     y += (aspect - 178) * height / 320;
    }
    height -= y;
    adHeight = y;
   } else {
    adHeight = 0;
    y = 0;
   }
   int fitHeight = width * 368 / 240;
   if (fitHeight <= height) {
    zoom = width / 240.0F;
    int adHidden = (optionFlags & 0x10) == 0 && !TennisE.isAdNoVisible ? 0 : 1;
    // With no ad shown on a tall screen, the leftover height is split so the game is centred
    // vertically. adHeight then holds that top margin.
    if (height * 100 / width >= 168 && adHidden != 0) {
     adHeight = (height - fitHeight) / 2;
     height -= adHeight;
     y += adHeight;
    }
    x = 0;
   } else {
    // When the screen is too short, the width is reduced to match and the game is centred
    // horizontally.
    int fitWidth = height * 240 / 368;
    x = (width - fitWidth) / 2;
    zoom = fitWidth / 240.0F;
   }
   // The margin removed above is restored, so the buffer covers the whole surface and y alone
   // carries the offset.
   height += adHeight;
   // hasSpin and hasRotated pick the same two layouts as in drawMenuScreen and adjustByShotType;
   // neither field is ever assigned, so both stay false.
   buttonLayoutLarge = hasSpin;
   buttonLayoutMedium = hasRotated;
   if (buttonLayoutLarge) {
    layoutOffsetY = 86;
    padHeight = 42;
   } else if (buttonLayoutMedium) {
    layoutOffsetY = 64;
    padHeight = 64;
   }
   Log.i("MyTrace", "y = " + y + " adheight = " + adHeight + " height = " + height);
   screenX = 0;
   screenY = layoutOffsetY;
   screenWidth = 240;
  } else {
   if (model.indexOf("Kindle Fire") >= 0) {
    height -= 20;
   }
   // Landscape uses a logical 400x240 screen with the 240-wide court starting at x 100. Example:
   // 1920x1080 gives zoom 4.5 and x 60.
   int fitWidth = height * 400 / 240;
   if (fitWidth <= width) {
    zoom = height / 240.0F;
    x = (width - fitWidth) / 2;
    y = 0;
   } else {
    int fitHeight = width * 240 / 400;
    y = (height - fitHeight) / 2;
    x = 0;
    zoom = fitHeight / 240.0F;
   }
   screenX = 100;
   screenY = 0;
   screenWidth = 400;
  }
  Log.i("MyTrace", "TennisE.adWidth = " + TennisE.adWidth + " TennisE.adHeight = " + TennisE.adHeight);
  Log.i("MyTrace", "x = " + x + " y = " + y + " width = " + width + " height = " + height);
  // The control layer's names for the same layout: the court's offset in the logical screen (the
  // touch test adds it, the buttons are drawn less it), the side panels' widths beside the
  // 240-wide court, and the panels above and below it in portrait.
  offsetX = screenX;
  offsetY = screenY;
  boardOffsetZa = screenX;
  courtTop = screenX > 0 ? 400 - 240 - screenX : 0;
  upperPanelSize = layoutOffsetY;
  lowerPanelSize = padHeight;
  // drawMenuScreen's names for those two panels: the buttons are placed below the upper one and
  // the panels' background (AndBase) is drawn over their heights.
  boardOffsetXa = layoutOffsetY;
  boardOffsetYa = padHeight;
  origX = x;
  origY = y;
  cameraOffsetX = origX;
  cameraOffsetY = origY;
  scale = zoom;
  surfaceWidth = width;
  surfaceHeight = height;
  // References to the old bitmap and renderer are dropped before the new full-size bitmap is
  // allocated.
  buffer = null;
  renderer = null;
  graphics = null;
  (buffer = FrameBitmap.create(width, height)).bitmap.eraseColor(Color.BLACK);
  // The dialogs save and restore the screen through backBuffer.
  backBuffer = buffer;
  GameCanvas newRenderer = new GameCanvas(buffer, surfaceHolder);
  graphics = newRenderer;
  graphics2 = canvas = sharedCanvas = gameScreen = screenGraphics = offscreen = newRenderer;
  renderer = newRenderer;
  newRenderer.setViewport(origX, origY, screenX, screenY, scale);
  Log.i("MyTrace", "andOrigX = " + origX + " andOrigY = " + origY + " andScreenX = " + screenX + " andScreenY = " + screenY);
  // Set last. surfaceReady is volatile, so a thread that reads true also sees the new renderer and
  // viewport.
  surfaceReady = true;
 }

 public void surfaceCreated(SurfaceHolder holder) {
  gameThread = new Thread(this);
  gameThread.start();
 }

 public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  createSurface(width, height);
 }

 public void surfaceDestroyed(SurfaceHolder holder) {
  // The loop in run ends once gameThread no longer names its thread.
  gameThread = null;
  surfaceReady = false;
 }

 // The state the buttons were last set for (run).
 private int labelsState;

 /**
  * The game loop: the splash and the first setup once, then held keys and the two timers (0 the
  * key repeat and blink tick, 1 the frame tick of a match) as events, until the surface goes.
  */
 public void run() {
  Thread self = Thread.currentThread();
  while (!surfaceReady && gameThread == self) {
   sleepMs(10);
  }
  if (state == -10341 && gameThread == self) {
   showSplash();
   // The touch pad and buttons: their images, then the control layer under the 240x240 screen.
   loadAltResources();
   drawMenuScreen();
   relayout();
   resetTimers();
   // Once a start, with the config loaded: the day count, and the reward times that have run out
   // or stand further ahead than their hours allow are cleared (checkRewardTimes).
   checkDailyReward();
   onEvent(3, 0);
   // The title's layout buttons (ROTATE, MENU, Change Placem.) take touches once the soft keys
   // have their texts.
   updateButtons();
  }
  long last = System.currentTimeMillis();
  while (gameThread == self) {
   // Back on the title (onKeyDown set backHandled): the quit dialog runs here on the game thread;
   // the flag is cleared first so that the keys reach the dialog again. YES ends the game.
   if (backHandled) {
    backHandled = false;
    if (runConfirmDialog()) {
     exitGame();
    }
   }
   // Menu on the title (onKeyDown set menuDown): the same dialog as its settings form.
   if (menuDown && !paused2 && (state == 0 || state == -10399)) {
    menuDown = false;
    runSettingsForm();
   }
   for (int i = 0; i < keyPressed.length; i++) {
    if (keyPressed[i]) {
     keyPressed[i] = false;
     onEvent(0, i);
    }
   }
   // The time-limit question that setTimeLimit asked for runs here, on the game thread, once the
   // key that asked for it is handled: the question, the video if it is taken, the reward message
   // if the video earned one, then the screen under it again.
   if (timeLimitShown) {
    timeLimitShown = false;
    runPauseLoop();
    drawPendingReward();
    // The presses that ended the waits above are not for the screen under the question.
    clearFlags();
    onEvent(3, 0);
   }
   // A layout button (dispatchRelease, on the UI thread) changed optionFlags or cursorX:
   // startNewRound stores them in "config" for the next start.
   if (dirty2) {
    dirty2 = false;
    startNewRound();
   }
   // A handler that asked for a redraw without drawing (pendingRedraw) gets it here.
   if (pendingRedraw) {
    onEvent(3, 0);
   }
   // A new screen gets its label buttons (refreshMenu: the rally's SLICE) and, off the titles, lets
   // go of the title's layout buttons that share their places (updateButtons).
   if (state != labelsState) {
    labelsState = state;
    refreshMenu();
    updateButtons();
   }
   long now = System.currentTimeMillis();
   int elapsed = (int) (now - last);
   last = now;
   for (int i = 0; i < timerRunning.length; i++) {
    if (timerRunning[i] && (timerValue[i] -= elapsed) <= 0) {
     timerValue[i] += timerStart[i];
     onEvent(2, i);
    }
   }
   pollCommentInput();
   sleepMs(5);
  }
 }

 // State 9 asks for the comment: showInputDialog opens on the UI thread, and its answer
 // (dialogResult 2 for OK, 1 for Cancel) goes to onTextInput on the game thread.
 private void pollCommentInput() {
  if (state == 9 && ballLive) {
   ballLive = false;
   tennisGame.runOnUiThread(() -> showInputDialog(""));
  }
  if (dialogResult != 0) {
   int result = dialogResult;
   dialogResult = 0;
   onTextInput(result, inputText);
  }
 }

 /** Touches go through TouchTracker, in the logical screen's coordinates that createSurface set. */
 @Override
 public boolean onTouchEvent(MotionEvent event) {
  int action = touchHelper.processEvent(event);
  int count = touchHelper.getPointerCount();
  int slot = touchHelper.getSlotIndex();
  float[] xs = new float[4];
  float[] ys = new float[4];
  touchHelper.fillCoordinates(xs, ys);
  for (int i = 0; i < count; i++) {
   xs[i] = (xs[i] - origX) / scale - screenX;
   ys[i] = (ys[i] - origY) / scale - screenY;
   // The calibration's saved offsets (computeOffset), except while the calibration samples.
   if (state != -10340) {
    xs[i] = computeOffset((int) xs[i]);
   }
  }
  return handleTouchPoints(action, slot, count, xs, ys);
 }

 private void showConfirmDialog(String message, int y, boolean yesSelected) {
  drawConfirmBox(message, y, measureLines(message), yesSelected);
 }

 private void drawSkillUpgrades() {
  drawSkillChart(40, 54, true);
  drawArrow(20, statCursor * 13 + 58, Color.rgb(0, 0, 255), 1);
  drawColoredText("XP: " + padLeft(stepBalance, 3), 180, 186, Color.rgb(255, 0, 0));
 }

 private void drawCenteredText(String text, int y) {
  drawText(text, (240 - measureLines(text)) / 2, y);
 }

 private int sumStatsB() {
  return speedStats[0] + powerStats[0] + controlStats[0] + spinStats[0] + serveStats[0] + volleyStats[0] + staminaStats[0] + reflexStats[0] + techniqueStats[0] + mentalStats[0];
 }

 private int stubValue(int x, int y) {
  return 0;
 }

 private boolean isTouchAllowed(int x, int y) {
  // The order matters here. Disabled beats forced, and forced skips the popup, banner and
  // blocked-rectangle checks.
  if (touchDisabled) {
   return false;
  }
  if (touchForced) {
   return true;
  }
  // A popup or banner blocks touches only while the state it was opened in is still current.
  if (popupTimer > 0 && popupState == state) {
   return false;
  }
  if (bannerTimer > 0 && bannerState == state) {
   return false;
  }
  if (blockVisible) {
   int left = this.blockX;
   int right = left + blockWidth;
   int top = this.blockY;
   if (isInsideRect(left, right, top, top + blockHeight, x, y)) {
    return false;
   }
  }
  return true;
 }

 // Sends the score of one player slot; a score of -1 only fetches the ranking.
 private boolean isSlotAvailable(int score, int slot) {
  String url = "http://rank.example/common/rank/ranken.php?app=Tennis2E&score=" + makeRankCode(score) + "&id=" + hitX[slot];
  String versionedUrl = url + "&ver=12";
  String[] fields = split('|', fetchText(score == -1 ? versionedUrl + "&getonly=on" : versionedUrl));
  rankPlace = parseLeadingInt(fields[1]);
  rankIsBest = parseLeadingInt(fields[2]) == 1;
  rankCount = parseLeadingInt(fields[3]);
  rankTopScore = parseLeadingInt(fields[4]);
  rankWeekPlace = parseLeadingInt(fields[5]);
  rankWeekCount = parseLeadingInt(fields[6]);
  hitX[slot] = parseLeadingInt(fields[7]);
  secondRankStatus = parseLeadingInt(fields[8]);
  cursorPos2 = rankPlace;
  belowRecord = rankIsBest;
  zoomLevel = rankCount;
  rankScore = rankTopScore;
  buttonState = rankWeekPlace;
  rankTotal = rankWeekCount;
  int[] ids = hitX;
  // When the server returns id 0, the slot gets a negated random value instead.
  if (ids[slot] == 0) {
   ids[slot] = -randomBelow2(1073741823);
  }
  return fields[0].equals("OK");
 }

 private void initMatch() {
  playerPoints = 0;
  enemyPoints = 0;
  playerGames = 0;
  enemyGames = 0;
  playerSets = 0;
  enemySets = 0;
  serveCount = 0;
  rallyCount = 0;
  faultTotal = 0;
  playerAces = 0;
  enemyAces = 0;
  playerDoubleFaults = 0;
  enemyDoubleFaults = 0;
  playerWinners = 0;
  enemyWinners = 0;
  playerErrors = 0;
  enemyErrors = 0;
  playerNetPoints = 0;
  enemyNetPoints = 0;
  playerBreakPoints = 0;
  enemyBreakPoints = 0;
  playerTiebreakPoints = 0;
  enemyTiebreakPoints = 0;
  tournamentMode = true;
  enemyServing = false;
  playerServing = true;
  tieBreak = false;
  firstServe = true;
  rallyTimer = 0;
  autoSwing = !manualSwing;
  autoMove = moveSetting == 1;
  changeCount = 0;
  int[] maxPower = this.powerMax;
  // Slot 0 uses the same power formula as practice, and slot 1 uses the enemy's stats. Both start
  // at full power.
  int playerMax = maxPower[0] = (forehandStats[0] + footworkStats[0] + backhandStats[0] + staminaStats[0] * 3) / 420 + 20;
  int enemyMax = maxPower[1] = (forehandStats[1] + footworkStats[1] + backhandStats[1] + staminaStats[1] * 3) / 420 + 20;
  powerNow[0] = playerMax;
  powerNow[1] = enemyMax;
  // 100000 is full stamina for both players and for the match.
  staminaPoints[0] = 100000;
  staminaPoints[1] = 100000;
  matchStamina = 100000;
  overlayShown = false;
  saveGame2();
  loadEnemySprite(stageIndex);
 }

 private int fontScalePercent(int button) {
  // Only the default portrait layout with touch buttons shrinks buttons. A one-line label up to 24
  // wide always keeps full size. Otherwise buttons 7 to 10 drop to 75 percent.
  if (isPortrait && !buttonLayoutLarge && !buttonLayoutMedium && (optionFlags & 0x400) == 0 && isAvailable()) {
   int labelIndex = indexOfPlayerId(button);
   if (labelIndex >= 0 && labelBuffers[labelIndex].indexOf("\n") < 0 && measureWidth(new String(labelBuffers[labelIndex])) <= 24) {
    return 100;
   }
   if (button != 5 && button != 6) {
    switch (button) {
     case 7:
     case 8:
     case 9:
     case 10:
      return 75;
     default:
      break;
    }
   }
  }
  return 100;
 }

 // Advances the ball one step and handles its bounce on the court.
 private void stepBall() {
  int velZ = ballVelZ;
  int extraDrop = ballExtraDrop;
  int fallTotal = velZ + extraDrop;
  int startHeight = ballHeight;
  int velX = ballVelX;
  int posX = ballPosX = ballPosX + velX;
  int velY = ballVelY;
  int posY = ballPosY - velY;
  ballPosY = posY;
  int height = startHeight - velZ;
  ballHeight = height;
  int row = posY / 100;
  boolean toEnemySide = this.ballToEnemySide;
  // Rows past the far end (below 102, or below 110 while higher than 3000) or past the near end
  // (above 160) count as out of reach for the side the ball is heading to.
  boolean outOfReach = toEnemySide && (row < 102 || row < 110 && height > 3000) || !toEnemySide && row > 160;
  // Drag and extra drop apply to shot types 0 and 1 once out of reach, and to every shot once
  // ballTimer passes 14.
  if (outOfReach && (shotType == 0 || shotType == 1) || ballTimer > 14) {
   ballVelX = velX - ballDragX;
   ballHeight = height - extraDrop;
   // Extra drop grows by 25 per step only before the first bounce and only once it is already
   // positive.
   if (bounceCount == 0 && extraDrop > 0) {
    extraDrop += 25;
    ballExtraDrop = extraDrop;
   }
  }
  int accelZ = ballAccelZ;
  int nextVelZ = velZ + accelZ;
  ballVelZ = nextVelZ;
  int bounces = bounceCount;
  // After a bounce, shot type 0 gets extra lift while still rising faster than 100. Example:
  // accelZ 12 and velY -500 add 6 + 20 = 26.
  if (bounces >= 1 && this.shotType == 0 && nextVelZ >= -100) {
   ballVelZ = nextVelZ + (accelZ / 2 + Math.abs(velY) / 25);
  }
  if (ballHeight <= 0) {
   ballSpin = ballNextSpin;
   int newBounces = bounces + 1;
   bounceCount = newBounces;
   // The second bounce ends the point only if no other result has already ended it. pointToEnemy
   // records which side the ball was heading to.
   if (newBounces >= 2 && pointEnded == 0) {
    pointResult = 3;
    if (rallyType == 1) {
     pointResult = 7;
    }
    pointEnded = 1;
    pointToEnemy = toEnemySide;
   }
   ballExtraDrop = 0;
   // The rebound always starts rising at ballBounceSpeed + 50, and gravity never drops below 12
   // after a bounce.
   ballVelZ = -ballBounceSpeed - 50;
   ballDragX /= 2;
   ballAccelZ = accelZ <= 12 ? 12 : accelZ;
   int landVelX = ballVelX;
   // The ball went overshoot units below the ground during this step, so it is moved back along
   // its path by that share of the step. Example: height 300 and a fall of 500 give overshoot 200,
   // so X backs off 2/5 of the velocity. X uses the velocity after any drag was applied.
   int overshoot = fallTotal - startHeight;
   ballPosX = posX - landVelX * overshoot / fallTotal;
   ballPosY = posY + overshoot * velY / fallTotal;
   ballHeight = 0;
   int sideSpin = ballSideSpin;
   // The bounce keeps 3/5 of the speed. Side spin is added to X and scales Y down by |spin|/1000.
   // Example: velX 1000, velY 1000 and spin 200 give 800 and 480.
   ballVelX = landVelX * 3 / 5 + sideSpin;
   ballVelY = velY * 3 / 5 * (1000 - Math.abs(sideSpin)) / 1000;
   // The touch state is updated on the first landing only.
   if (newBounces == 1) {
    onBallBounce();
   }
  }
  handleBallBounce();
 }

 private void showInputDialogTouch(String message, int y, int width, boolean yesSelected) {
  this.yesSelected = yesSelected;
  int left = (240 - width) / 2;
  int textHeight = (countChar(wrapText(message, width), '\n') + 1) * 14;
  drawFramedBox(left - 8, y - 4, width + 16, textHeight + 24);
  drawCenteredLabel(message, y, Color.rgb(0, 0, 0), width);
  int buttonY = y + 4 + textHeight;
  drawButtonLabel("YES", 80, buttonY, Color.rgb(0, 0, 0), yesSelected ? Color.rgb(192, 208, 255) : Color.rgb(255, 255, 255));
  // NO sits at x 132 here, not 134 as in the plain box.
  drawButtonLabel(" NO ", 132, buttonY, Color.rgb(0, 0, 0), yesSelected ? Color.rgb(255, 255, 255) : Color.rgb(192, 208, 255));
  resetGame();
  drawChoiceCell(80, buttonY, 0);
  drawChoiceCell(132, buttonY, 1);
 }

 private void drawScreen125() {
  drawDialog("\u80fd\u529b\u30a2\u30c3\u30d7\u30d8\u30eb\u30d7", 30, 50, 180, 140, 0);
  drawCenteredColoredText("\u4ee5\u4e0b\u306e\u30ad\u30fc\u304c\u4f7f\u7528\u3067\u304d\u307e\u3059\u3002\n\n\u3000#   \u5168\u7d4c\u9a13\u5024\u3092\u632f\u5206\u3051\n\u3000*   \u80fd\u529b\u3092\u521d\u671f\u5024\u306b\u5909\u66f4\n\u30001,3 \u80fd\u529b\u309210\u305a\u3064\u5909\u66f4\n\u30004,6 \u80fd\u529b\u3092100\u305a\u3064\u5909\u66f4\n",
    82, Color.rgb(0, 0, 0));
 }

 private void drawCenteredColoredText(String text, int y, int color) {
  drawColoredText(text, (240 - measureLines(text)) / 2, y, color);
 }

 private int ratingScore() {
  return skillSmash + skillLob + skillDrop + skillVolley + skillSlice + skillTopspin + skillFlat + skillKick + skillTwist + skillApproach + skillReturn;
 }

 private String getServeName(int serve) {
  String name;
  switch (serve) {
   case 0:
    name = "Basic";
    break;
   case 1:
    name = "Flat";
    break;
   case 2:
    name = "Topspin";
    break;
   case 3:
    name = "Slice";
    break;
   case 4:
    name = "Kick";
    break;
   case 5:
    name = "Advanced Topspin";
    break;
   case 6:
    name = "Topspin-Slice";
    break;
   case 7:
    name = "Twist";
    break;
   // An unknown serve yields " Serve" with a leading space.
   default:
    name = "";
    break;
  }
  return name + " Serve";
 }

 // Replaces every occurrence of target in text with replacement.
 private String replaceAll(String text, String target, String replacement) {
  int indexOf = text.indexOf(target);
  if (indexOf == -1) {
   return text;
  }
  StringBuffer result = new StringBuffer();
  result.append(text.substring(0, indexOf) + replacement);
  // Only the text after the first match is searched again, one call per match. When the match ends
  // the text, the recursion stops.
  if (target.length() + indexOf < text.length()) {
   result.append(replaceText(text.substring(indexOf + target.length(), text.length()), target, replacement));
  }
  return result.toString();
 }

    private boolean ballDead;
    private int pointEndCode;
    private int tossSpeed;
    private int tossPower;
    private int winnerCount;
    private int tossAngle;
    private int errorCount;
    private int volleyCount;
    private int smashCount;
    private int defaultServeType;
    private int serveType;
    private int experiencePoints;
    private boolean selectionConfirmed;
    private int textOffset;
    private int targetY;
    private int ballScreenY;
    private int itemCursor;
    private int itemScroll;
    private int pointDecided;
    private int verticalSpeed;
    private boolean serveFromRight;
    private int gravity;
    private int shotStrength;
    private boolean serveLocked;
    private int previousRise;
    private int counter;
    private int curveX;
    private boolean lastShotByPlayer;
    private int liftSpeed;
    private boolean fullUnlock;
    private boolean playerShot;
    private int liftGrowth;
    private int bounceMarkTime;
    private int bounceLift;
    private int sideSpin;
    private int courtFriction;
    private boolean aceScored;
    private int bounceMarkTimer;
    private boolean reboundDone;
    private boolean altFrame;
    private int resultCode;
    private boolean freeFall;
    private int swingFrame;
    private int swingPhase;
    private boolean messageVisible;
    private int remainingTries;
    private boolean touchDown;
    private boolean pendingError;
    private int aimOffsetY;
    private boolean errorLocked;
    private int aimOffsetX;
    private int netCount;
    private boolean[] attackSkills = new boolean[2];
    private boolean[] volleySkills = new boolean[2];

    private void resetRound4() {
        fullUnlock = false;
        selectionConfirmed = false;
        menuSelection = 0;
        remainingTries = 3;
        menuScroll = 0;
        itemCursor = 0;
        itemScroll = 0;
        // The cursor starts on the first entry of order, so order must not be empty.
        selectedItem = order[0];
        // The same values under the names initGame3 (EXHIBITION) and the hub and grid use: an
        // ELIMINATION after an exhibition starts out of exhibition, on the first opponent.
        continueAllowed = fullUnlock;
        ballSpeedBase = remainingTries;
        cursorIndex = itemCursor;
        activePlayer = selectedItem;
        // a new run, as EXHIBITION's initGame3 starts one (resetRally) and as Game 1's newGame
        // clears its rounds won and prize money: the hub's, and its cursor on the first row
        resetRally();
        hintX = hitCountTotal = matchRound = resultCursor = 0;
        state = 101;
        refreshMenu();
    }

    private int findSlot(int index) {
        return -1;
    }

    // Positions are kept in hundredths of a pixel; the ball's height counts down to the ground at 0.
    private void updateBall2() {
        int verticalSpeed = this.verticalSpeed;
        int liftSpeed = this.liftSpeed;
        int rise = verticalSpeed + liftSpeed;
        int height = this.ballHeight;
        if (this.bounceCount <= 0) {
            int previousRise = this.previousRise;
            // Before the first bounce the rise may not shrink unless the ball is in free fall. The
            // vertical speed is raised so that rise becomes the previous rise plus 5.
            if (rise < previousRise && !freeFall) {
                this.verticalSpeed = previousRise - liftSpeed + 5;
            }
        }
        // This stores the rise as computed above, not the corrected one.
        this.previousRise = rise;
        int posX = ballPosX;
        int speedX = this.ballSpeedX;
        ballPosX = posX + speedX;
        int posY = ballPosY;
        int speedY = this.ballSpeedY;
        ballPosY = posY - speedY;
        // A positive vertical speed lowers the ball and a negative one lifts it. Gravity is added
        // to it every frame.
        this.ballHeight = height - this.verticalSpeed;
        // Horizontal speeds lose 1 only on even frames, so they decay at half a unit per frame.
        if (frameCount % 2 == 0) {
            this.ballSpeedX = speedX - 1;
            this.ballSpeedY = speedY - 1;
        }
        if (touchesNet()) {
            this.ballSpeedX -= this.curveX;
            int currentLift = this.liftSpeed;
            this.ballHeight -= currentLift;
            if (this.bounceCount == 0 && currentLift > 0) {
                this.liftSpeed = currentLift + liftGrowth;
            }
        }
        int currentSpeed = this.verticalSpeed;
        int gravity = this.gravity;
        int fall = currentSpeed + gravity;
        this.verticalSpeed = fall;
        int bounceCount = this.bounceCount;
        // After a bounce, a type 0 shot falls faster by half the gravity plus |speedY|/25. With
        // gravity 20 and speedY -500, that adds 10 + 20 = 30.
        if (bounceCount >= 1 && this.shotType == 0 && fall >= -100) {
            int halfGravity = gravity / 2;
            int currentSpeedY = this.ballSpeedY;
            this.verticalSpeed = fall + (halfGravity + Math.abs(currentSpeedY) / 25);
        }
        boolean playerShot = this.playerShot;
        // A player's shot turns back once it passes Y 1000, which is 10 pixels. The Y speed is
        // reversed and quartered, X is quartered and the curve is cleared. reboundDone keeps this
        // from happening twice.
        if (playerShot && !ballDead && !reboundDone && ballPosY < 1000) {
            this.ballSpeedY = this.ballSpeedY * -1 / 4;
            this.ballSpeedX /= 4;
            this.curveX = 0;
            reboundDone = true;
        }
        if (this.ballHeight <= 0) {
            bounceMarkTimer = bounceMarkTime;
            // A second bounce decides the point.
            if (++this.bounceCount >= 2 && pointDecided == 0) {
                pointEndCode = 3;
                if (matchType == 1) {
                    pointEndCode = 8;
                }
                pointDecided = 1;
                lastShotByPlayer = playerShot;
            }
            this.liftSpeed = 0;
            // The ball leaves the ground upward, because the speed is negative.
            this.verticalSpeed = -bounceLift - 50;
            this.curveX /= 2;
            // An opponent's type 0 shot has gravity capped at 20. Every other shot has gravity
            // raised to at least 12.
            if (!playerShot && this.shotType == 0) {
                if (gravity >= 20) {
                    gravity = 20;
                }
            } else if (gravity <= 12) {
                gravity = 12;
            }
            this.gravity = gravity;
            // Move the ball back to where it actually touched the ground.
            int landingX = ballPosX;
            int bounceSpeedX = this.ballSpeedX;
            // overshoot is how far below the ground the step ended. The position is wound back by
            // overshoot/rise of one step. With height 30 and rise 50, it steps back 20/50 of the
            // speed, and then back a further tenth of the speed.
            int overshoot = rise - height;
            int correctedX = ballPosX = landingX - bounceSpeedX * overshoot / rise;
            int landingY = ballPosY;
            int bounceSpeedY = this.ballSpeedY;
            int correctedY = landingY + overshoot * bounceSpeedY / rise;
            int bounceX = ballPosX = correctedX - bounceSpeedX / 10;
            int bounceY = ballPosY = correctedY + bounceSpeedY / 10;
            this.ballHeight = 0;
            // A dead ball only leaves a mark. It skips damping, the error rolls and
            // applyBallPosition.
            if (ballDead) {
                ballScreenX = bounceX / 100;
                ballScreenY = bounceY / 100;
                addBounceMark();
                return;
            }
            // Each bounce keeps 3/5 of the speed and then loses the court friction percent. Y is
            // then scaled by (1000 - |spin|)/1500. For example, speedY 1000 with friction 10 and
            // spin 100 gives 600, then 540, then 324.
            int slowedX = bounceSpeedX * 3 / 5;
            int friction = this.courtFriction;
            int dampedX = slowedX * (100 - friction) / 100;
            int sideSpin = this.sideSpin;
            this.ballSpeedX = dampedX + sideSpin;
            this.ballSpeedY = bounceSpeedY * 3 / 5 * (100 - friction) / 100 * (1000 - Math.abs(sideSpin)) / 1500;
            // Type 0 reaches the error only when randomBelow(100) is above 70. Types 1, 5 and 6 must
            // also first roll above 90. Type 2 always reaches the strength check. Any other type
            // never sets an error.
            errorCheck: {
                if (playerShot) {
                    int shotType = this.shotType;
                    lowChance: {
                        if (shotType != 0) {
                            if (shotType != 1) {
                                if (shotType == 2) {
                                    break lowChance;
                                }
                                if (shotType != 5 && shotType != 6) {
                                    break errorCheck;
                                }
                            }
                            if (shotStrength > 100 && randomBelow(2) == 0 && (attackSkills[0] || volleySkills[0])) {
                                approachFlags[1] = true;
                            }
                            if (randomBelow(100) <= 90) {
                                break errorCheck;
                            }
                        }
                        if (randomBelow(100) <= 70) {
                            break errorCheck;
                        }
                    }
                    // Only shots weaker than 400 can leave a pending error, and only while errors
                    // are not locked.
                    if (shotStrength < 400 && !errorLocked) {
                        pendingError = true;
                    }
                } else {
                    int shotType = this.shotType;
                    // The opponent gets an approach chance only on types 2, 5, 6 or 7 that are
                    // weaker than 400. It needs a coin flip and one of the two first skills.
                    if ((shotType == 2 || shotType == 5 || shotType == 6 || shotType == 7) && shotStrength < 400 && randomBelow(2) == 0 && (attackSkills[0] || volleySkills[0])) {
                        approachFlags[0] = true;
                    }
                }
            }
            // The mark is drawn only on the first bounce.
            if (this.bounceCount == 1) {
                ballScreenX = ballPosX / 100;
                ballScreenY = ballPosY / 100;
                addBounceMark();
            }
        }
        ballScreenX = ballPosX / 100;
        ballScreenY = ballPosY / 100;
        ballToRally();
        afterBallMove();
    }

    private void showConfirmDialogTouch(String text, int x, boolean flag) {
        showInputDialogTouch(text, x, measureLines(text), flag);
    }

    private void drawSkillList() {
        drawStatsMenu(40, 54, true, false, false, false, altFrame ? 1 : 0);
        drawArrow(20, labelIndex * 13 + 58, Color.rgb(0, 0, 255), 1);
        graphics.setColor(Color.rgb(255, 0, 0));
        drawRightAlignedText("      XP: " + experience, 222, 186);
    }

    private void drawCenteredText(String text, int y, int color, int outlineColor) {
        // This centres the text on a 240-pixel width. A width of 100 starts at x 70.
        drawOutlinedString(text, (240 - measureLines(text)) / 2, y, color, outlineColor);
    }

    private byte[] readAll(InputStream stream) throws IOException {
        byte[] buffer = new byte[65535];
        int length = 0;
        while (true) {
            // The input is capped at 65535 bytes. Once the buffer is full the read asks for 0
            // bytes, the loop ends, and any rest of the stream stays unread.
            int read = stream.read(buffer, length, 65535 - length);
            if (read <= 0) {
                byte[] result = new byte[length];
                System.arraycopy(buffer, 0, result, 0, length);
                return result;
            }
            length += read;
        }
    }

    private String shotName(int index) {
        String name;
        switch (index) {
            case 0:
                name = "Basic";
                break;
            case 1:
                name = "Flat";
                break;
            case 2:
                name = "Topspin";
                break;
            case 3:
                name = "Slice";
                break;
            case 4:
                name = "Kick";
                break;
            case 5:
                name = "Advanced Topspin";
                break;
            case 6:
                name = "Topspin-Slice";
                break;
            case 7:
                name = "Twist";
                break;
            case 8:
                name = "\u30ea\u30d0\u30fc\u30b9";
                break;
            default:
                // An index outside 0 to 8 returns " Serve" alone.
                name = "";
                break;
        }
        return name + " Serve";
    }

    // Without the full unlock, entries 16 to 30 stay unavailable.
    private boolean isUnlocked(int index) {
        if (fullUnlock) {
            return unlocked[order[index]];
        }
        return unlocked[order[index]] && (index < 16 || 31 <= index);
    }

    private void startPoint() {
        // The score onPointEnd keeps decides the serve: who serves, from which side (the right at
        // the start of each game), first or second serve; the scoreboard shows its games and points.
        playerServes = playerServing = tourPlayerServing;
        serveFromRight = rightSideServe = facingLeft = tourServeParity;
        secondServe = tourSecondServe;
        playerPoints = tourPlayerPoints;
        opponentPoints = tourOpponentPoints;
        scoreboardPlayerGames = tourPlayerGames;
        showGameCount = tourTiebreak;
        if (playerServes) {
            int speed;
            if (serveFromRight) {
                // Positions are in hundredths of a pixel, so 22700 is row 227.
                playerPosX = 14000;
                opponentX = 6300;
                speed = 80;
            } else {
                playerPosX = 10000;
                opponentX = 17700;
                speed = 160;
            }
            tossSpeed = speed;
            targetX = playerPosX;
            targetY = 22700;
            state = 186;
            // A locked serve keeps its last type, power and angle. They are reset only when
            // unlocked or before any power has been set.
            if (!serveLocked || tossPower == 0) {
                serveType = defaultServeType;
                tossPower = tossSpeed;
                tossAngle = 82;
            }
        } else {
            int startX;
            if (serveFromRight) {
                opponentX = 10000;
                startX = 18500;
            } else {
                opponentX = 14000;
                startX = 5500;
            }
            playerPosX = startX;
            targetX = opponentX;
            targetY = 5000;
            state = 220;
        }
        // Both players' rows and all per-point counters are reset on every serve, on either side.
        playerPosY = 22700;
        opponentPosY = 2000;
        // The court draws the player at ballCount2/anchorY and the opponent at ballPixelX/ballHeight2.
        ballCount2 = playerPosX;
        anchorY = playerPosY;
        ballPixelX = opponentX;
        ballHeight2 = opponentPosY;
        // The ball waits at the server (startRally puts it at serveX/serveY when the serve is hit);
        // the player's aim starts in the service box across the net.
        ballX2 = serveX = targetX;
        ballY2 = serveY = targetY;
        ballSpeed3 = 0;
        courtCenterX = aimX = ballX = serveFromRight ? 83 : 157;
        cursorPos2 = serveCount = 100;
        pointOver = false;
        ballDoubleBounced = 0;
        ballDown = isBallDropped = false;
        pointReason = 0;
        aimOffsetX = 50;
        aimOffsetY = 50;
        swingTimer = 0;
        swingStarted[0] = false; swingStarted[1] = false;
        canMove = true;
        faultCalled = false;
        letCalled = false;
        aceScored = false;
        hitCount = 0;
        missCount = 0;
        aceCount = 0;
        faultCount = 0;
        netCount = 0;
        outCount = 0;
        winnerCount = 0;
        errorCount = 0;
        volleyCount = 0;
        smashCount = 0;
        swingFrame = 0;
        swingPhase = 0;
    }

    private boolean belowRecord(int index) {
        return false;
    }
    private int laneHeight;
    private int fatigue2;
    private int acesServed;
    private int wideCourtPx;
    private int backStepPx;
    private int selectedOption;
    private int menuOption;
    private int curveAmount;
    private boolean isDoubleHit;
    private int cursorPosition;
    private int touchAction;
    private boolean moveR;
    private int finishScene;
    private int operationMode;
    private boolean ballHit2;
    private boolean autoPlay4;
    private int animTime;
    private int validFrames;
    private boolean moveL;
    private int label1X;
    private int[] swingSide = new int[2];
    private int[] backSpinDegrees = new int[2];
    private int[] hitMarks = new int[2];

    /**
     * 端末の乗っているキーを処理に設定します。
     */
    /**
     * The game key of an Android key: the D-pad moves (2 up, 3 down, 4 left, 5 right), its centre
     * and the pad's A and B buttons fire (1), the soft keys are 6 and 7, the digits 0 to 9 are 8 to
     * 17 (the sequel's skill editor, 124, takes 9 and 11 as the keypad's 1 and 3, 12 and 14 as its 4
     * and 6); the rest as mapKey maps them.
     */
    private int keyToAction(int keyCode) {
        if (KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9) {
            return keyCode - KeyEvent.KEYCODE_0 + 8;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return 2;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 3;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 4;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 5;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_B:
                return 1;
            case KeyEvent.KEYCODE_SOFT_LEFT:
                return 6;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                return 7;
        }
        return mapKey(keyCode);
    }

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
        if (swingSide[0] > 50)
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
            playerHigh = 30 - Math.abs(diff);
        }
        ballX6 = aimPos - 140;
        int depth = 227 - aimPos;
        hitDepth = depth;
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
                swingSide[0] = 0;
                ballX4[0] = 0;
            } else {
                ballVelocityX = -offset * boxHigh - playerHigh * 3;
                swingSide[0] = 100;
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
                int closenessBonus = ballPos < playerColumn ? 30 : playerHigh;
                ballVelocityX = power * offset + depth / 2 + closenessBonus * 3 + chainLength * 10;
                swingSide[0] = 0;
                baseSkill = altBaseArr[0];
            } else {
                int power = boxHigh + ballTrail[0] / 90;
                sideRisk = (100 - side) * 20 + (ballSpeedX * 5 + idleCount * 15);
                if (ballPos - 5 > playerColumn) {
                    return;
                }
                int closenessBonus = ballPos > playerColumn ? 30 : playerHigh;
                ballVelocityX = -offset * power - depth / 2 - closenessBonus * 3 - chainLength * 10;
                swingSide[0] = 100;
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
                if (swingSide[0] == 100) {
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
                    if (swingSide[0] == 100) {
                        ballVelocityX -= 40;
                        accum = -30;
                    } else {
                        ballVelocityX += 40;
                        accum = 30;
                    }
                }
                break;
            case 2:
                if (Math.abs(offset) > 13 && risk < 200) {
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
        // risk -200 becomes 300, so dropSpeedStep is 3 and ballVelocity is scaled by 18/20. Below -500 the
        // factor falls under 15/20.
        if (dropShot && Math.abs(offset) > 17 && risk < 0) {
            risk += 500;
            int dropSpeedStep = risk / 100;
            if (exitCode == 0) {
                ballVelocityX = ballVelocityX * 22 / 20;
                ballVelocity = ballVelocity * 18 / 20;
                ballVelocity2 += 45;
                accel += 35;
            } else {
                ballVelocityX = ballVelocityX * 21 / 20;
                ballVelocity = ballVelocity * (dropSpeedStep + 15) / 20;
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
        soundOn = serving = false;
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
        // the player's shot goes to the ball at once and is called where it lands
        playerShot = true;
        predictLanding();
    }

    private void drawTileAt(int indexX, int transX, int transY) {
        // The sheet is 5 tiles of 48 px per row. Example: index 7 reads from (96, 48).
        int sx = indexX % 5;
        int sy = indexX / 5;

        graphics2.drawRegion(ballShadowSprite, transX, transY, sx * 48, sy * 48, 48, 48);
    }

    private void drawScreen108() {
        drawDialog("ELIMINATION", 0, 0, 240, 240);
        drawCenteredColoredText("Rounds Won: " + hitCountTotal, 35, Color.rgb(0, 0, 0));
        drawOptionList(buttonLabels, 50, 160, 140, resultCursor);
        drawSprite(0, 20, 65);
        graphics2.drawImage(portraitImage, 76, 67);
        drawColoredText("I'll take on anyone!", 104, 83, Color.rgb(0, 0, 0));
        drawRankingDetail(120);
    }

    private void drawCenteredLabel(String label, int y, int color, int width) {
        // Centers in a 240-wide area. Example: width 100 gives x 70.
        drawLabelBox(label, (240 - width) / 2, y, color, width);
    }
  private int scoreBoardX;
  private byte seVolume;
  private int aimX2Ofs;
  private int aimY2Ofs;
  private boolean bgmEnabled;
  private boolean dialogBusy;
  private int blinkCounter;
  private boolean isLandscape;
  private boolean pendingRedraw;
  private boolean expirySet;
  private boolean useAltLayout;
  private boolean setOver;
  private boolean useNumpadLayout;
  private boolean useWideLayout;
  private boolean softKeysDisabled;
  private boolean showSoftKeys;
  private int gamePoints;
  private int resumeState;
  private boolean returning;
  private boolean resumeEnabled;
  private int cooldown;
  private int opponentGameCount;
  private boolean deuce;
  private int nextMode;
  private boolean dialogDefault;
  private boolean faultPending;
  private int currentKey;
  private boolean hitReady;
  private boolean lobShot;
  private int aiTimer;
  private int aiTarget;
  private int repeatCount;
  private boolean smashShot;
  private boolean netApproach;
  private int uploadResult;
  private int dialogType;
  private boolean noticePending;
  private boolean scoreChanged;
  Audio sePlayer;
  private boolean courtChange;
  private boolean changeEnds;
  public int configOrient;
  private boolean winnerShown;
  public int prevOrient;
  private boolean uploadMode;
  private boolean aceShot;
  private boolean outCall;
  public int configMode;
  private boolean ballReturned;
  private int scoreToSend;
  private boolean letCall;
  public int configLevel;
  private int configSetting;
  private int configOption;
  private int effectX;
  private int effectY;
  private int effectType;
  private boolean effectVisible;
  private int[] scoreData;
  private boolean[] missFlags;
  private int[] opponentSetScores;
  private int[] menuItems;
  private int[] courtColors;
  private boolean[] timerRunning = new boolean[2];
  private boolean[] pauseFlags = new boolean[2];
  private int[] timerStart = new int[2];
  private int[] timerValue = new int[2];
  private boolean[] keyPressed = new boolean[26];
  private boolean[] keyReleased = new boolean[26];

  // Hit test for a touch pad: near the pad centre the nearest of the
  // eight directions is chosen.
  private int findTouchedButton(int x, int y, int index) {
    // A cell that is not active takes no touches at all, so -1 comes back before any hit test
    // runs.
    if (!activeCells[index]) {
      return -1;
    }
    int id = hitTest(x, y, index);
    if (dirty3 && canAdvance()) {
      boolean padKey = id == 0 || id == 1 || id == 2 || id == 3
          || id == 31 || id == 32 || id == 33 || id == 34;
      // Pad ids (0 to 3 and 31 to 34) are returned as they are until the cell is marked checked;
      // after that, the nearest-direction search below decides.
      if (padKey && !checkedFlags[index]) {
        return id;
      }
      if (pendingActive && focusIndex == index) {
        int centerX = aimX2 + aimZ2 / 2 - aimX2Ofs;
        int centerY = aimY2 + aimBias / 2 - aimY2Ofs;
        int dx = centerX - x;
        // The touch must fall inside a 201 by 201 square around the pad centre; anything farther
        // off ends the pad session at the reset below.
        if (Math.abs(dx) <= 100) {
          int dy = centerY - y;
          if (Math.abs(dy) <= 100) {
            // Straight targets sit 40 px from the centre and diagonal ones 28 px on each axis
            // (about 39.6 px), so all eight lie on nearly the same circle.
            int[][] points = {
              { centerX, centerY - 40, 0 },
              { centerX, centerY + 40, 1 },
              { centerX - 40, centerY, 2 },
              { centerX + 40, centerY, 3 },
              { centerX - 28, centerY - 28, 31 },
              { centerX + 28, centerY - 28, 32 },
              { centerX - 28, centerY + 28, 33 },
              { centerX + 28, centerY + 28, 34 }
            };
            // Start value 2^30-1. Inside the square a squared distance is at most 2 * 140 * 140 =
            // 39200, so the first point always replaces it.
            int best = 1073741823;
            for (int n = 0; n < 8; n++) {
              int[] point = points[n];
              int px = point[0];
              int py = point[1];
              int distance = (x - px) * (x - px) + (y - py) * (y - py);
              // A strict comparison means that on a tie the earlier entry in the table wins.
              if (best > distance) {
                id = point[2];
                best = distance;
              }
            }
            return id;
          }
        }
        // A touch outside the square clears the pad session, and the plain hit-test id is
        // returned.
        pendingActive = false;
      }
    }
    return id;
  }

  private int getFrameSize(int index) {
    switch (index) {
    case 8:
    case 7:
      return 20;
    case 6:
      return 16;
    case 5:
      return 10;
    case 3:
      return 12;
    case 1:
    case 2:
      return 8;
    case 4:
      return 6;
    default:
      // Unknown indices give a size of 0.
      return 0;
    }
  }

  private void saveConfig() {
    try {
      DataOutputStream stream = SaveStore.openOutput("config", 0);
      // Both branches give prevOrient, so a pending orientation is the one stored.
      stream.writeInt(prevOrient == configOrient ? configOrient : prevOrient);
      stream.writeInt(optionFlags);
      stream.writeInt(configMode);
      stream.writeInt(configLevel);
      stream.writeInt(configSetting);
      stream.writeInt(configOption);
      // The write order below is the record layout: six ints, three key/value pairs, a name, 15
      // expiry times and 50 slots. The arrays must be at least that long.
      for (int i = 0; i < 3; i++) {
        stream.writeInt(touchOffsetX[i]);
        stream.writeInt(touchOffsetY[i]);
      }
      stream.writeUTF(getDeviceModel());
      for (int i = 0; i < 15; i++) {
        stream.writeLong(expiryTimes[i]);
      }
      for (int i = 0; i < 50; i++) {
        stream.writeInt(configSlots[i]);
      }
      stream.close();
      // Commit runs only after every field is written; any exception skips it and is swallowed.
      SaveStore.commit();
    } catch (Exception e) {
    }
  }

  private void startTimer(int index) {
    timerRunning[index] = true;
    timerValue[index] = timerStart[index];
  }

  public void onKeyDown(int keyCode) {
    int index = keyIndex(keyCode);
    // Any key press, mapped or not, clears the last-input time.
    lastInputMillis = 0L;
    if (index == -1) {
      return;
    }
    // One bit per key index, so indices must stay below 32.
    activeTimers |= 1 << index;
    keyPressed[index] = true;
  }

  public void onKeyUp(int keyCode) {
    int index = keyIndex(keyCode);
    if (index == -1) {
      return;
    }
    activeTimers &= ~(1 << index);
    keyReleased[index] = true;
  }

  public void tapKey(int keyCode) {
    onKeyDown(keyCode);
    // After a tap the key counts as held for 100 ms.
    holdKey(keyCode);
  }

  public void setExpiry() {
    expirySet = true;
    // drawPendingReward shows label2, the message setTimeLimit left for this reward, once.
    hasReward = expirySet;
    if (state != -4) {
      // The long literal makes the product long, so a large hour count cannot overflow int.
      expiryTimes[currentSlot] = System.currentTimeMillis() + expiryHours * 3600000L;
    } else {
      // In state -4 a negative duration is stored instead of a clock time, e.g. 2 hours gives
      // -7200000.
      expiryTimes[currentSlot] = expiryHours * -3600000L;
    }
    // Only slot 0 sets status bit 0x10 and tells the activity.
    if (currentSlot == 0) {
      optionFlags |= 0x10;
      activity.applyExpiry(true);
    }
    saveConfig();
  }

  public void holdKey(int keyCode) {
    int index = keyIndex(keyCode);
    if (index == -1) {
      return;
    }
    keyTime[index] = System.currentTimeMillis() + 100L;
  }

  public void setActivity(TennisE activity) {
    this.activity = activity;
    tennisGame = activity;
  }

  public void onOrientationChanged(int orient, int width, int height) {
    Log.i("MyTrace", "orient = " + orient + " width = " + width + " height = " + height);
    // Orientation 1 is the only non-landscape value.
    isLandscape = orient != 1;
    isPortrait = !isLandscape;
    // Layouts are chosen in order, keypad (0x200), then wide (0x100), then alt (0x80), so at most
    // one is on.
    useNumpadLayout = isLandscape && (optionFlags & 0x200) != 0;
    useWideLayout = !useNumpadLayout && isLandscape && (optionFlags & 0x100) != 0;
    useAltLayout = isLandscape && !useNumpadLayout && !useWideLayout && (optionFlags & 0x80) != 0;
    // Soft keys never show with the keypad layout. They always show in portrait or wide layout,
    // and in other landscape layouts only when not disabled and bit 0x400 is clear.
    showSoftKeys = !useNumpadLayout && (orient == 1 || useWideLayout
        || isLandscape && !useWideLayout && !softKeysDisabled && (optionFlags & 0x400) == 0);
    // mapKey's name for it: with the soft keys on screen the system keys (Back, Menu, ...) press
    // no game key.
    hasSoftKeys = showSoftKeys;
    screenWidth = width;
    screenHeight = height;
  }

  public void draw() {
    graphics2.beginFrame();
    graphics2.setFontSize(12);
    switch (state) {
    case -2: {
      boolean wasReturning = returning;
      fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
      if (wasReturning) {
        drawCenteredText("Return...", 110, Color.rgb(255, 255, 255));
        // The frame is ended before the restore or load so the message stays on screen while it
        // runs.
        graphics2.endFrame();
        restoreGame();
      } else {
        loadResources();
        graphics2.endFrame();
      }
      // The title music, now loaded, starts with the title as on every return to it (at its volume).
      toggleMusic(true);
      blinkCounter = 0;
      graphics2.beginFrame();
      // A restored or returning game goes on to mode 5 from the title.
      if (resumeState != 0 || returning) {
        nextMode = 5;
      }
      state = 0;
      drawTitle();
      break;
    }
    case 0:
      drawTitle();
      break;
    case 8:
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "");
      applyPendingActions();
      prepareOnline();
      // The upload runs inside this draw call, then falls through so the result shows on the same
      // frame.
      uploadResult = uploadScore(bestScores3[0], scoreToSend, inputText) ? 1 : -1;
      state = 10;
      // fall through
    case 10:
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "");
      applyPendingActions();
      // 0 means the upload was skipped (empty comment) and still shows as failed.
      if (uploadResult == -1 || uploadResult == 0) {
        drawDialog("Upload Failed", 100);
      } else if (uploadResult == 1) {
        drawDialog("Upload Complete", 100);
      }
      break;
    case 12:
      drawListScreen();
      break;
    case 14:
      dialogType = dialogChoice;
      dialogDefault = gameOver;
      uploadMode = dirty5;
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "GO\nBACK");
      applyPendingActions();
      if (dialogType == 0) {
        showConfirmDialog(uploadMode ? "Proceed with data upload?" : "Proceed with data check?",
            100, dialogDefault);
      } else if (dialogType == 1) {
        drawConfirmBox("\u4e0a\u4f4d\u306a\u306e\u3067\u30b3\u30e1\u30f3\u30c8\u6b8b\u305b\u307e\u3059\u3002\u30b3\u30e1\u30f3\u30c8\u6b8b\u3057\u307e\u3059\u304b\uff1f\n(20\u6587\u5b57\u4ee5\u5185 \u7d75\u6587\u5b57\u4e0d\u53ef)",
            90, 220, dialogDefault);
      }
      break;
    case 6:
      prepareOnline();
      beginCommunication();
      // Moving to state 7 at once makes communication begin only once.
      state = 7;
      // fall through
    case 5:
    case 7:
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "GO\nBACK");
      applyPendingActions();
      drawSubScreen();
      break;
    default:
      drawGameScreen();
      break;
    }
    graphics2.endFrame();
  }

  public void drawTouch() {
    graphics2.beginFrame();
    graphics2.setFontSize(12);
    switch (state) {
    case -2:
      fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
      drawCenteredText("Loading...", 110, Color.rgb(255, 255, 255));
      blinkCounter = 0;
      // Ending the frame here puts "Loading..." on screen before the load.
      graphics2.endFrame();
      graphics2.beginFrame();
      loadResourcesTouch();
      // The sequel's music, now loaded, starts with its title as on every return to it.
      setSfxVolume(true);
      state = 0;
      // fall through
    case 0:
      setSoftKeyLabel(1, "WEB\nSITE");
      setSoftKeyLabel(2, "QUIT");
      applyPendingActions();
      drawTitleTouch();
      break;
    case 8:
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "");
      applyPendingActions();
      prepareOnlineTouch();
      uploadResult = uploadScoreTouch(scores[0], scoreToSend, inputText, 0) ? 1 : -1;
      state = 10;
      // fall through
    case 10:
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "");
      applyPendingActions();
      if (uploadResult == -1 || uploadResult == 0) {
        showMessageTouch("Upload Failed", 80);
      } else if (uploadResult == 1) {
        showMessageTouch("Upload Complete", 80);
      }
      break;
    case 12:
      setSoftKeyLabel(1, helpPage == 18 ? "ACCESS" : "");
      setSoftKeyLabel(2, "GO\nBACK");
      applyPendingActions();
      drawHelpWindow();
      break;
    case 14:
      dialogType = menuCursor;
      dialogDefault = gameOver3;
      uploadMode = dirty5;
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "GO\nBACK");
      applyPendingActions();
      if (dialogType == 0) {
        showConfirmDialogTouch(uploadMode ? "Proceed with data upload?" : "Proceed with data check?",
            80, dialogDefault);
      } else if (dialogType == 1) {
        showInputDialogTouch("\u4e0a\u4f4d\u306a\u306e\u3067\u30b3\u30e1\u30f3\u30c8\u6b8b\u305b\u307e\u3059\u3002\u30b3\u30e1\u30f3\u30c8\u6b8b\u3057\u307e\u3059\u304b\uff1f\n(20\u6587\u5b57\u4ee5\u5185 \u7d75\u6587\u5b57\u4e0d\u53ef)",
            68, 220, dialogDefault);
      } else if (dialogType == 2 || dialogType == 3) {
        showInputDialogTouch("This will delete saved data. Proceed?", 80, 200, dialogDefault);
      }
      break;
    case 5:
      drawSubScreenTouch();
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "GO\nBACK");
      applyPendingActions();
      break;
    case 6:
      prepareOnlineTouch();
      beginCommunicationTouch();
      state = 7;
      // fall through
    case 7:
      setSoftKeyLabel(1, "");
      setSoftKeyLabel(2, "GO\nBACK");
      applyPendingActions();
      drawSubScreenTouch();
      break;
    default:
      drawGameScreenTouch();
      break;
    }
    graphics2.endFrame();
  }

  public void suspend() {
    if (pauseFlags[0]) {
      // In state -4 the key bits and the resume flag are left untouched.
      if (state == -4) {
        return;
      }
      resetTimers();
    }
    activeTimers = 0;
    resumePending = state != -4 && resumeEnabled;
  }

  public void stopSounds() {
    if (bgmPlayer != null) {
      bgmPlayer.stop();
    }
    if (sePlayer != null) {
      sePlayer.stop();
    }
  }

  public void playBgm() {
    if (musicVolume > 0) {
      bgmPlayer.play();
    }
  }

  public void resumeBgm() {
    if (bgmEnabled) {
      bgmPlayer.play();
    }
  }

  public void toggleMusic(boolean enabled) {
    // Unlike stopSounds there is no null check, so sePlayer must be set before this runs.
    bgmEnabled = musicVolume > 0 && enabled;
    if (bgmEnabled) {
      sePlayer.play();
    } else {
      sePlayer.stop();
    }
  }

  public void setSfxVolume(boolean enabled) {
    byte volume = musicVolume;
    if (volume > 0 && enabled) {
      sePlayer.setVolume(volume);
      sePlayer.play();
    } else {
      sePlayer.setVolume(0);
    }
  }

  public void onEvent(int type, int value) {
    // In touch mode every event goes to the touch handler.
    if (controlMode == 1) {
      onEventTouch(type, value);
      return;
    }
    // The touch calibration (-10340) takes Game 1's keys and redraws first (handleKey, as
    // dispatchKey puts it before this method).
    if (handleKey(type, value)) {
      pendingRedraw = false;
      return;
    }
    needsRedraw = false;
    switch (type) {
    // Types: 0 key, 1 notice close, 2 timer tick, 3 forced redraw. Other types do nothing.
    case 0:
      needsRedraw = true;
      repeatCount = 0;
      currentKey = value;
      onStateInput(value);
      break;
    case 1:
      if (noticePending) {
        noticePending = false;
        showNotice("", 0);
      }
      break;
    case 2:
      processTimer(value);
      break;
    case 3:
      needsRedraw = true;
      break;
    }
    if (needsRedraw) {
      draw();
      pendingRedraw = false;
    }
  }

  public void onEventTouch(int type, int value) {
    // the touch calibration (-10340), reached from either title's settings form, as in onEvent
    if (handleKey(type, value)) {
      pendingRedraw = false;
      return;
    }
    needsRedraw = false;
    switch (type) {
    case 0:
      needsRedraw = true;
      repeatCount = 0;
      currentKey = value;
      handleKeyTouch(value);
      break;
    case 1:
      if (noticePending) {
        noticePending = false;
        showNotice("", 0);
      }
      break;
    case 2:
      processTimerTouch(value);
      break;
    case 3:
      needsRedraw = true;
      break;
    }
    if (needsRedraw) {
      drawTouch();
      pendingRedraw = false;
    }
  }

  public void onTextInput(int type, String text) {
    if (type == 2 || type == 1) {
      inputText = text;
      // An empty comment skips the upload and goes straight to the result screen.
      if (!"".equals(text)) {
        state = 8;
      } else {
        state = 10;
        uploadResult = 0;
      }
      onEvent(3, 0);
    }
  }

  // Waits in steps of 500 ms and gives up after about 24 hours.
  public void waitForExit() {
    int count = 0;
    while (TennisE.isWaiting) {
      if (count++ >= 172800) {
        exitGame();
        break;
      }
      try {
        // An interrupt is ignored and the wait goes on.
        Thread.sleep(500L);
      } catch (Exception e) {
      }
    }
  }

  public void processTimer(int event) {
    updateClockTick();
    if (event != 0) {
      processTimerEvent(event);
      return;
    }
    int current = state;
    if (current == 232) {
      // Only keys 2 to 5 repeat.
      if (currentKey != 2 && currentKey != 3 && currentKey != 4 && currentKey != 5) {
        return;
      }
      int held = getInputFlags();
      int key = currentKey;
      if ((held & 1 << key) == 0) {
        repeatCount = 0;
        return;
      }
      repeatCount++;
      // A held key fires again on the third tick and then on every tick from the fifth on; a
      // release resets the count.
      if (repeatCount != 3 && repeatCount < 5) {
        return;
      }
      handleKey(key);
    } else {
      // The blink phase flips every fifth tick, and a redraw is asked for only in states 5 and 7.
      if (blinkCounter++ % 5 != 0) {
        return;
      }
      blinkPhase ^= true;
      newRecord = blinkPhase;
      if (current != 5 && current != 7) {
        return;
      }
    }
    needsRedraw = true;
  }

  public void processTimerTouch(int event) {
    if (event != 0) {
      processTimerEventTouch(event);
      return;
    }
    // The cooldown counts down one per tick and stops at 0.
    if (cooldown > 0) {
      cooldown--;
    }
    if (isKeyRepeatState()) {
      if (currentKey != 2 && currentKey != 3 && currentKey != 4 && currentKey != 5) {
        return;
      }
      int held = getInputFlags();
      int key = currentKey;
      if ((held & 1 << key) == 0) {
        repeatCount = 0;
        return;
      }
      repeatCount++;
      if (repeatCount != 3 && repeatCount < 5) {
        return;
      }
      handleKeyTouch(key);
    } else {
      if (blinkCounter++ % 5 != 0) {
        return;
      }
      blinkPhase ^= true;
      highlightOn = blinkPhase;
      if (state != 5 && state != 7) {
        return;
      }
    }
    needsRedraw = true;
  }

  public int detectOrientation() {
    loadConfig();
    Configuration configuration = getResources().getConfiguration();
    // Read before the checks below assign an orientation.
    boolean firstRun = configOrient == 0;
    if (configOrient == 0 && TennisE.isEmulator && !TennisE.isDebug) {
      Log.i("MyTrace", "Orient: ORIENT_YOKO (Emulator)");
      configOrient = 1;
    }
    if (configuration.keyboard == Configuration.KEYBOARD_QWERTY && !TennisE.isDebug
        || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_START)) {
      if (configOrient == 0) {
        Log.i("MyTrace", "Orient: ORIENT_YOKO (Key)");
        configOrient = 1;
      }
    } else if (configuration.keyboard == Configuration.KEYBOARD_12KEY) {
      hasNumericKeypad = true;
      if (configOrient == 0) {
        configOrient = 1;
        if (configuration.navigation == Configuration.NAVIGATION_DPAD) {
          optionFlags |= 0x200;
          configOrient = 2;
        }
        Log.i("MyTrace", "Orient: ANDROID_SCREEN_MUKI (10-Key)");
      }
    } else if (configOrient == 0) {
      configOrient = 1;
      Log.i("MyTrace", "Orient: ANDROID_SCREEN_MUKI (Default)");
    }
    // The numeric-keypad layout bit is kept only on a device with a 12-key keyboard.
    if ((optionFlags & 0x200) != 0 && !hasNumericKeypad) {
      optionFlags &= ~0x200;
    }
    // Wide layout (0x100) overrides the keypad layout (0x200).
    if ((optionFlags & 0x100) != 0) {
      optionFlags &= ~0x200;
    }
    applyConfig();
    if (firstRun) {
      initConfig();
    }
    // Packs status bits 5 to 11 and the orientation from bit 16 up, OR'd into the old value, so
    // bits only build up. E.g. status 0x210 with orient 2 adds 0x20200; bit 0x10 is masked out.
    configSlots[0] = configSlots[0] | (optionFlags & 0xfe0) | configOrient << 16;
    Log.i("MyTrace", "andConfigSts = " + optionFlags + " andConfigOrient = " + configOrient
        + " conteConfigOrient[0] = " + configSlots[0]);
    updateLayout();
    return configOrient;
  }

  public boolean isIdle() {
    // State -4 counts as idle even while a dialog is busy.
    if (state == -4) {
      return true;
    }
    if (dialogBusy) {
      return false;
    }
    return state == -10399 || state == 0;
  }

  public void resetTimers() {
    if (controlMode == 1) {
      resetTimersTouch();
      return;
    }
    startTimer(0);
    startTimer(1);
    resumeBgm();
  }

  public void resetTimersTouch() {
    // The touch version also resets touch state, clears the cooldown and restarts the effect
    // player.
    resetTouch(0);
    resetTouch(1);
    startTimer(0);
    startTimer(1);
    cooldown = 0;
    if (sePlayer != null) {
      sePlayer.play();
    }
  }

  public boolean isEmulatorPortrait() {
    return TennisE.isEmulator && !isLandscape;
  }
    /**
     * Equals the 15 values in each courtRects row and the length of bestScores2, slotFlags,
     * expiryTimes and durationHours.
     */
    final int SLOT_COUNT = 15;
    final int PLAYER = 0;
    final int OPPONENT = 1;
    private int[] scores = highScores;
    private int[] hitX = new int[2];
    private FrameBitmap[] frameBitmaps = new FrameBitmap[2];
    private int[] bestScores = new int[2];
    // the serve points: setupStage takes a serve's cost from hitY, the serve pick reads coins;
    // they are powerNow, which initMatch fills from the skills and updateGameScore raises by 4 a
    // point up to powerMax
    private int[] hitY = powerNow;
    private int[] coins = hitY;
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
    // The skill levels (row by row as drawStatsMenu shows them after "->") stand under other
    // names in the upgrade keys of state 124 and in initPlayer, which copies them into the values
    // a match and the skill screens use (drawStatsMenu's first column): one array, two names.
    private int[] serveStats = aceCounts;
    private int[] forehandStats = backhandLevels;
    private int[] backhandStats = bounceX2;
    private int[] volleyStats = laneD;
    private int[] smashStats = ballTargetArr;
    private int[] speedStats = frames;
    private int[] staminaStats = enduranceLevels;
    private int[] powerStats = buttonHeights;
    private int[] spinStats = buttonWidths;
    private int[] controlStats = courtRect;
    private int[] basePower = aceCounts;
    private int[] baseSpeed = backhandLevels;
    private int[] baseReach = bounceX2;
    private int[] baseReaction = laneD;
    private int[] baseControl = ballTargetArr;
    private int[] baseStamina = frames;
    private int[] baseFootwork = enduranceLevels;
    private int[] baseSlice = buttonHeights;
    private int[] baseLob = buttonWidths;
    private int[] baseDrop = courtRect;
    private int[] curPower = forehandExp;
    private int[] curSpeed = backhandExp;
    private int[] curReach = dropRates;
    private int[] curReaction = comRects;
    private int[] curControl = laneStepE;
    private int[] curStamina = bottomYs;
    private int[] curFootwork = enduranceExp;
    private int[] curSlice = animFrame2;
    private int[] curLob = colors;
    private int[] curDrop = angleTable;
    // Save record "1" (saveGame2, loadSaveData2) keeps the skill levels and the serves under these
    // names, in the order initGame2 sets them.
    private int[] matchesPlayed = aceCounts;
    private int[] matchesWon = backhandLevels;
    private int[] setsWon = bounceX2;
    private int[] setsLost = laneD;
    private int[] gamesWonTotal = ballTargetArr;
    private int[] gamesLostTotal = frames;
    private int[] acesTotal = enduranceLevels;
    private int[] faultsTotal = buttonHeights;
    private int[] winnersTotal = buttonWidths;
    private int[] errorsTotal = courtRect;
    private int[] pointsWonTotal = serveFlags;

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
     * Per command 0..8 the two key bits isKeyPressed tests; record "1" keeps it as courtGridCopy.
     */
    private int[][] courtGrid = courtGridCopy;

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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backDown = true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuDown = true;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeUpDown = true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeDownDown = true;
        }

        // In state 0 or -10399, a Back press from a non-controller source with paused2 false sets
        // backHandled. This method never clears it, so every later key skips the press block
        // below.
        switch (state) {
            case -10399:
            case 0:
                // Back key from a non-gamepad, non-joystick source
                if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD
                        && (event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK
                        && keyCode == KeyEvent.KEYCODE_BACK
                        && !paused2) {
                    backHandled = true;
                }
                break;
            default:
                break;
        }

        // lastKey drops auto-repeat. A held key keeps sending onKeyDown with the same code, and
        // only onKeyUp resets lastKey. == requires all of the source mask's bits to be present.
        if (!backHandled && lastKey != keyCode) {
            // Gamepad or joystick source
            if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                Log.i("MyTrace", "onKeyDown by Joystick key=" + keyCode
                        + ",isPrevFire=" + prevFireHeld);
                // A controller Back press is consumed right here, before the remap below, so it
                // never reaches pressKey. onKeyUp clears backFromJoystick.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    backFromJoystick = true;
                }
                if (backFromJoystick && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                // DPAD_CENTER from a gamepad is dropped unless the previous controller press
                // ended up as fire (BUTTON_B).
                if (!prevFireHeld && keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        && (event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
                    return true;
                }
                // && binds tighter than ||. The test reads: Back from any controller, or
                // DPAD_CENTER from a gamepad, becomes fire (BUTTON_B).
                if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        && (event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
                    keyCode = KeyEvent.KEYCODE_BUTTON_B;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_BUTTON_B:
                    case KeyEvent.KEYCODE_BUTTON_X:
                    case KeyEvent.KEYCODE_BUTTON_Y:
                        buttonDown = true;
                        break;
                }
                // Reflects only the latest controller press, taken after the remap.
                prevFireHeld = (keyCode == KeyEvent.KEYCODE_BUTTON_B);
                // This handler only ever sets buttonDown. Once a face button has been seen, other
                // controller keys are consumed without an action. The exceptions are the shoulder
                // and thumb buttons and the D-pad.
                if (buttonDown) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BUTTON_A:
                        case KeyEvent.KEYCODE_BUTTON_B:
                        case KeyEvent.KEYCODE_BUTTON_X:
                        case KeyEvent.KEYCODE_BUTTON_Y:
                        case KeyEvent.KEYCODE_BUTTON_L1:
                        case KeyEvent.KEYCODE_BUTTON_R1:
                        case KeyEvent.KEYCODE_BUTTON_L2:
                        case KeyEvent.KEYCODE_BUTTON_R2:
                        case KeyEvent.KEYCODE_BUTTON_THUMBL:
                        case KeyEvent.KEYCODE_BUTTON_THUMBR:
                            break;
                        default:
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_UP:
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    break;
                                default:
                                    return true;
                            }
                    }
                }
            }
            // Stored before pressKey, so a repeat of this code is ignored until key-up.
            lastKey = keyCode;
            onKeyDown(keyToAction(keyCode));
        }

        // Back and Menu are always consumed, so the system neither closes the activity nor opens
        // its menu. Volume keys fall through to super, so system volume still changes.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Held flags and lastKey are cleared for every source, and the key is released whatever its
     * source.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backDown = false;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuDown = false;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeUpDown = false;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeDownDown = false;
        }

        // Lets the next onKeyDown with the same code pass the repeat filter.
        lastKey = -1;

        // Gamepad or joystick source
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            Log.i("MyTrace", "onKeyUp by Joystick key=" + keyCode);
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                backFromJoystick = false;
            }
            // Same remap as in onKeyDown, so the release pairs with the fire press.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    && (event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
                keyCode = KeyEvent.KEYCODE_BUTTON_B;
            }
        }
        // Every source releases its key, so a key counts as held until it is let go.
        onKeyUp(keyToAction(keyCode));

        // Every key release, whatever the source, resets these to -1.
        hoverIndex = -1;
        ballPosition = -1;

        // Releasing Back resets activeTimers, whatever the source.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activeTimers = 0;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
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
    private int activeTimers = 0;

    private int selectedIndex;

    private TouchTracker touchHelper;
    private boolean paused2 = false;
    private boolean gameStateProc;
    private int courtLabelY;
    private int animIndex;
    private int animationTicks;
    private int lockedMode2;
    private int backhandCount;
    private int ballBonus;
    private boolean hardMode;
    private int cellRows;
    private int outWidth;
    private boolean playerIsServing;
    private int blockedMask;
    private int[] macroData;
    private int[] labelColors;
    private int[] rowOffsets;
    private boolean[] hasLobScored;

    /**
     * Redraws the whole help screen for helpPage. A page number with no case draws the header and
     * arrows over an empty body.
     */
    private void drawListScreen() {
        String helpText = "";
        setSoftKeyLabel(1, "");
        setSoftKeyLabel(2, "GO\nBACK");
        applyPendingActions();
        clearBlack();
        drawBackground();
        drawArrow(40, 20, Color.rgb(255, 255, 0), 0);
        drawArrow(200, 20, Color.rgb(255, 255, 0), 1);
        drawCenteredColoredText("HELP " + helpPage + "/15", 15, Color.rgb(255, 255, 255));
        switch (helpPage) {
            case 1: // ABOUT THE GAME
                helpText = helpText + "ABOUT THE GAME\n";
                helpText = helpText
                        + "Gachinko Tennis is a standard tennis game. Your goal is to beat increasingly tougher opponents.\n\n";
                helpText = helpText + "PRIZES\n";
                helpText = helpText
                        + "You get prizes for beating opponents. The amount you win will be recorded and saved by the game.\n\n";
                break;
            case 2: // CONTROLS
                helpText = helpText + "CONTROLS\n";
                helpText = helpText
                        + "Tap the directional buttons to move your player and tap the MAIN BUTTON (the big white one) to take a shot.\n\n";
                helpText = helpText
                        + "To take a slice shot (a slow shot with underspin), tap the SLICE button or tap the DOWN directional button when your player is at the bottom of the screen.\n\n";
                helpText = helpText
                        + "Tap the MAIN BUTTON when the ball is high in the air to automatically take a strong flat shot.\n\n";
                break;
            case 3: // CONTROLS
                helpText = helpText
                        + "Your player will automatically move left or right to follow the ball and face towards it even if you don't tap the directional buttons, but you can move faster by using them.\n\n";
                helpText = helpText
                        + "However, your player will not move or turn towards the ball automatically when your opponent is serving.\n\n";
                helpText = helpText
                        + "Make sure to stand so that the ball comes to your left or right side. You won't be able to hit it if it comes straight at your body.";

                break;
            case 4: // CONTROLS
                helpText = helpText
                        + "You can control the ball's direction by tapping the MAIN BUTTON at a certain time. Tap it sooner to pull the ball in the direction of your swing and tap it later to hit it in the opposite direction.\n\n";
                helpText = helpText
                        + "Hint: You can also hit the ball by holding down the MAIN BUTTON before it even comes to you. This will exert maximum pull on the ball.\n\n";
                break;
            case 5: // CONTROLS (serving)
                helpText = helpText
                        + "When serving, tap the UP and DOWN directional buttons to select serve type and the LEFT and RIGHT buttons to select where to hit the ball.\n\n";
                break;
            case 6: // SERVE TYPES
                helpText = helpText + "SERVE TYPES\n";
                helpText = helpText
                        + "Basic Serve: A fault is less likely with this serve because the ball drops downward.\n\n";
                helpText = helpText
                        + "Flat Serve: This serve moves the ball quickly but a fault is more likely.\n\n";
                helpText = helpText
                        + "Topspin Serve: The ball takes a big bounce with this serve.\n\n";
                break;
            case 7: // SERVE TYPES
                helpText = helpText
                        + "Slice Serve: The ball curves hard to the left with this serve. Aim for your opponent's forehand side if you want to try for an ace.\n\n";
                helpText = helpText
                        + "Kick Serve: This serve makes the ball bounce slightly to the right. Aim for your opponent's backhand side if you want to try for an ace.\n\n";
                helpText = helpText
                        + "Topspin-Slice Serve: This will make the ball bounce to the left.\n\n";
                break;
            case 8: // SERVE TYPES
                helpText = helpText
                        + "Other Serves: Upgrade your skills to unlock other serves.\n\n\n";
                helpText = helpText
                        + "If you make too many powerful serves in a row, then you won't be able to perform certain serves. These will be shown in red when selecting your serve type. You'll be able to do them again after playing the game some more.";
                break;
            case 9: // SKILLS
                helpText = helpText + "SKILLS\n";
                helpText = helpText
                        + "Forehand: Hit the ball on your right after it bounces.\n\n";
                helpText = helpText
                        + "Backhand: Hit the ball on your left after it bounces.\n\n";
                helpText = helpText + "Slice: Do a slice shot.\n\n";
                helpText = helpText
                        + "Flat: Hit the ball with power when it's high in the air.\n\n";
                break;
            case 10: // SKILLS
                helpText = helpText + "Volley: Hit the ball before it bounces.\n\n";
                helpText = helpText
                        + "Movement: How fast your player moves on the court.\n\n";
                helpText = helpText
                        + "Endurance: If low, your player will tire during a long rally and will need more time before making a powerful serve.\n\n";
                break;
            case 11: // SKILLS
                helpText = helpText
                        + "Serve Speed: The ball's speed when you serve.\n\n";
                helpText = helpText
                        + "Serve Control: Ability to control the ball's trajectory and bounce.\n\n";
                helpText = helpText
                        + "Serve Accuracy: If low, the ball is more likely to not go where you want it when serving.\n\n";
                break;
            case 12: // GAME MODES
                helpText = helpText + "GAME MODES\n";
                helpText = helpText
                        + "In ELIMINATION mode you try to win 2 games against your opponent to advance to the next round. A tiebreaker occurs if you are tied at 1-1. ";
                helpText = helpText
                        + "In EXHIBITION mode you play a set to try and win 6 games. You need to lead by 2 games or more to win, except at 6-6 when a tiebreaker occurs.\n\n";
                helpText = helpText
                        + "You cannot upgrade your skills or affect your worldwide ranking in EXHIBITION mode.\n";
                break;

            case 13: // GAME MODES, TECHNIQUES
                helpText = helpText
                        + "Tiebreaker: In this game you need to be the first to reach 7 or more points AND lead by 2 points or more.\n\n";
                helpText = helpText + "TECHNIQUES\n";
                helpText = helpText
                        + "You can beat a highly-skilled opponent by rushing the net after the serve and volleying it back.\n\n";
                helpText = helpText
                        + "You can time your swing to control the direction of the ball during a volley as well, but the simplest way to hit it where you want it is to pull the ball.\n\n";
                break;
            case 14: // TECHNIQUES
                helpText = helpText
                        + "You may be able to return a powerful shot that comes to your backhand side with a slice. If you hit the ball when it's high in the air, it will end up slicing even if you try to hit it normally. In this case it's better just to use the SLICE button.\n\n";
                helpText = helpText
                        + "A slice is good not only for fending off an aggressive opponent. If your skill is high you can also use it aggressively by making it harder for your opponent to return the ball while keeping it low. \n\n";
                break;
            case 15: // HINTS
                helpText = helpText + "HINTS\n";
                helpText = helpText
                        + "Try to keep a balance between serve speed and control skills.\n\n";
                helpText = helpText
                        + "Prize amounts in ELIMINATION mode vary depending on how you win.\n\n";
                helpText = helpText
                        + "In tennis, even if the ball touches the line a little it's still considered inside. In this game the umpire and line judges will go somewhat easier on you than your opponent.\n\n";
                break;
            case 16: // other titles
                helpText = helpText + "Gachinko Sports Series\n";
                helpText = helpText
                        + "We're releasing lots of other Gachinko Sports titles at Sample Studio, so tap the ACCESS button to check 'em out!\n\n";
                break;
        }
        drawCenteredLabel(helpText, 40, Color.rgb(255, 255, 255), 216);
    }

    /**
     * Decides which result icon to draw from the two point counts (pendingPointsA, ballCount) and
     * the two game counts (aces, opponentAces). Icon 6 needs both thresholds met and the side
     * ahead on points also ahead on games, or any point difference while dialogOpen2 is set. Icon
     * 8 is independent of the other two.
     */
    private void checkHitEvents() {
        int gamesNeeded = ballTargetX;

        // more points are needed while dialogOpen2 is set
        int pointsNeeded = dialogOpen2 ? 6 : 3;

        // Absolute game difference. Any nonzero lead lowers the game threshold by one. With
        // ballTargetX = 2 and games 1-0, gamesNeeded becomes 1. If dialogOpen2 is set and
        // continueAllowed is not, it drops again, to 0.
        int gameDiff = (aces - opponentAces > 0) ? (aces - opponentAces)
                : -(aces - opponentAces);
        if (gameDiff > 0)
            gamesNeeded--;

        if (dialogOpen2 && !continueAllowed)
            gamesNeeded--;
        int maxPoints = (pendingPointsA > ballCount) ? pendingPointsA : ballCount;
        int maxGames = (aces > opponentAces) ? aces : opponentAces;
        // A tie on games fails the last clause unless dialogOpen2 is set and the points differ.
        if (maxPoints >= pointsNeeded && maxGames >= gamesNeeded
                && ((dialogOpen2 && pendingPointsA != ballCount)
                || (aces > opponentAces && pendingPointsA > ballCount) || (aces < opponentAces && pendingPointsA < ballCount)))
            drawIcon(6);
        else if (!dialogOpen2 && maxPoints >= pointsNeeded) {
            if ((finished2 && pendingPointsA < ballCount)
                    || (!finished2 && pendingPointsA > ballCount)) {
                drawIcon(7);
            }
        }
        if (dialogOpen2 && ballCount == 0 && pendingPointsA == 0 && !demoMode)
            drawIcon(8);
    }

    private void drawTextAt(String s, int i, int j, int k, int l) {
        drawDialog(s, i, j, k, l, 0);
    }

    /**
     * Returns the id of the first cell containing (x, y), or -1. Cells are only tested while state
     * equals lockedMode2 and cell 0 is active. The loop runs in index order, so when cells overlap
     * the lower index wins.
     */
    private int findHitRegion(int x, int y, boolean wider) {

        if (state == lockedMode2 && activeCells[0]) {

            for (int i = 0; i < cellCount; i++) {
                int x1 = labelX[i];
                // Strict pass: 4 px of slack left and right, none above, 2 px below the label
                // height. A cell at x1 = 100 with width 20 accepts x from 96 to 124.
                if (((x + 4 * 1) >= (x1) && (x - 4 * 1) <= (x1 + 0 + labelWidth[i]))) {
                    int y1 = labelY[i];
                    if ((y >= (y1)) && (y <= (y1 + 2 + labelHeight[i]))) {
                        return cellIds[i];
                    }
                }
            }

            // second pass with a larger tolerance around each cell
            if (wider) {
                for (int i = 0; i < cellCount; i++) {
                    int x1 = labelX[i];
                    // Loose pass: 12 px slack sideways and 4 px extra above and below. The same
                    // cell accepts x from 88 to 132. It runs only when the strict pass found
                    // nothing, so it never overrides an exact hit.
                    if (((x + 4 * 3) >= (x1) && (x - 4 * 3) <= (x1 + 0 + labelWidth[i]))) {
                        int y1 = labelY[i];
                        if ((y >= (y1 - 4)) && (y <= (y1 + 2 + labelHeight[i] + 4 * 1))) {
                            return cellIds[i];
                        }
                    }
                }
            }
        }
        return -1;
    }

    private String labelFor(int i) {
        return formatPriceAligned(i, true);
    }

    /**
     * Expires at most one timer per call: the lowest-numbered slot whose time is set and not after
     * now. Later expired slots wait for later calls. Slot 0 is never examined.
     */
    private void expireTimers(long now) {
        int i;
        for (i = 1; i < 26; i++) {
            if (keyTime[i] != 0L && keyTime[i] <= now)
                break;
        }

        if (i < 26) {
            hasLobScoredArr[i] = true;
            keyTime[i] = 0L;
            // Keeps the activeTimers bitmask in step with keyTime. handleButtonPress hides the
            // buttons once the mask reaches 0.
            activeTimers &= ~(1 << i);
        }
    }

    /**
     * Only ids 14 to 20 are acted on; the other values of i do nothing. A negative indexOfPlayerId
     * result means there is no button for that id.
     */
    private void updateButtons() {
        for (int i = 0 - 1; i < 30 + 1; i++) {
            if (13 + 1 <= i && i <= 19 + 1) {
                int id = indexOfPlayerId(i);
                if (id >= 0) {

                    // Held flags are cleared while state is neither -10399 nor 0, or while
                    // gameStateProc is set. Otherwise a flag is set once either headBuf or
                    // codeBuffer holds text. Each change is redrawn under SyncLock.lock between
                    // beginUpdate and endUpdate.
                    if ((state != -10399 && state != 0) || gameStateProc == true) {
                        if (buttonHeld[id] == true) {
                            buttonHeld[id] = false;
                            synchronized (SyncLock.lock) {
                                graphics.beginFrame();
                                setButtonPressed(i, false);
                                graphics.endFrame();
                            }
                        }
                    } else if (buttonHeld[id] == false
                            && ((true && !(headBuf.toString().equals("")))
                            || !(codeBuffer.toString().equals("")))) {
                        buttonHeld[id] = true;
                        synchronized (SyncLock.lock) {
                            graphics.beginFrame();
                            setButtonPressed(i, false);
                            graphics.endFrame();
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing for an inactive cell. A pending action in buttonActions is run once and then
     * cleared to -1. The hover and ballPosition handling that follows runs for cell 0 only.
     */
    private void dispatchRelease(int id, int actionArgs, int index) {

        if (!activeCells[index])
            return;

        int step = 0;
        if (buttonActions[index] != -1) {

            setPendingMode(buttonActions[index], index, false);
            graphics.beginFrame();
            pressDirectionKey(buttonActions[index], false);
            graphics.endFrame();
            releaseLinkedKey(buttonActions[index]);
            if (buttonActions[index] == 13) {
                openUrl("https://games.example/en/");
            }
            if (buttonActions[index] == 14) {
                // dirty2 is set whenever an action changes optionFlags or cursorX.
                dirty2 = true;
                // Actions 14, 15, 16 and 19 each toggle one bit: 0x20, 0x40, 0x80 and 0x400.
                optionFlags = (optionFlags & 0x20) != 0 ? (optionFlags & ~0x20)
                        : (optionFlags | 0x20);
            }
            if (buttonActions[index] == 15) {
                dirty2 = true;
                optionFlags = (optionFlags & 0x40) != 0 ? (optionFlags & ~0x40)
                        : (optionFlags | 0x40);
            }
            if (buttonActions[index] == 16) {
                dirty2 = true;
                optionFlags = (optionFlags & 0x80) != 0 ? (optionFlags & ~0x80)
                        : (optionFlags | 0x80);
            }
            if (buttonActions[index] == 19) {
                dirty2 = true;
                optionFlags = (optionFlags & 0x400) != 0 ? (optionFlags & ~0x400)
                        : (optionFlags | 0x400);
            }
            if (buttonActions[index] == 18) {
                dirty2 = true;
                // with the numeric keypad this turns the keypad setting (0x200) on and off (a set 0x100,
                // which the keypad's hints do not name, is turned off instead); otherwise it toggles 0x100
                optionFlags = hasNumericKeypad ? ((optionFlags & 0x200) != 0 ? (optionFlags & ~0x300)
                        : ((optionFlags & 0x100) != 0 ? (optionFlags & ~0x100)
                        : (optionFlags | 0x200)))
                        : ((optionFlags & 0x100) != 0 ? (optionFlags & ~0x100)
                        : (optionFlags | 0x100));
                // Action 18 leaves skill mode and action 20 enters it. isSkillMode records which
                // of the two was used last.
                isSkillMode = false;
            }
            if (buttonActions[index] == 20) {
                dirty2 = true;
                cursorX = cycleValue(cursorX);
                isSkillMode = true;
            }
            buttonActions[index] = -1;
            // buttonArgs holds the key tied to this cell. It is released unless belowRecord holds
            // for it.
            if (!belowRecord(buttonArgs[index])) {
                onKeyUp(buttonArgs[index]);
            }
            if (activeTimers == 0) {
                buttonsVisible = false;
            }
        }

        if (index != 0)
            return;

        // A nonzero default step for the hovered item is sent once, then hover and cellCols are
        // reset to -1 so it is not sent again.
        if (hoverIndex != -1) {
            int defaultStep = getDefaultStep(hoverIndex);
            if (defaultStep != 0) {
                hoverIndex = -1;
                cellCols = -1;
                tapKey(defaultStep);
            }
        }

        // -1 means no position is pending.
        if (ballPosition == -1)
            return;
        if (gameStateProc == true) {
            switch (ballPosition) {
                default:
                    break;
                // Positions 7 to 15 map to menu items 0 to 8 while gameStateProc is set. Position
                // 9, for example, opens item 2.
                case 0 + 7:
                case 1 + 7:
                case 2 + 7:
                case 3 + 7:
                case 4 + 7:
                case 5 + 7:
                case 6 + 7:
                case 7 + 7:
                case 8 + 7:
                    setStateValue(ballPosition - 7);
                    break;
            }
        }

        graphics.beginFrame();
        showMessageById(ballPosition, false);
        graphics.endFrame();
        // Chooses the step sent to tapKey. Positions 0 and 1 set and clear needsRedraw. Unlisted
        // positions send 1. For positions 7 to 15 with gameStateProc set, the step stays 0 and
        // nothing is sent.
        switch (ballPosition) {
            default:
                step = 1;
                break;
            case 3:
                step = 4;
                break;
            case 5:
                step = 2;
                break;
            case 6:
                step = 3;
                break;
            case 4:
                step = 5;
                break;
            case 1:
                needsRedraw = false;
                step = 1;
                break;
            case 0:
                needsRedraw = true;
                step = 1;
                break;
            case 0 + 7:
            case 1 + 7:
            case 2 + 7:
            case 3 + 7:
            case 4 + 7:
            case 5 + 7:
            case 6 + 7:
            case 7 + 7:
            case 8 + 7:
                if (gameStateProc == true)
                    break;
                step = getDefaultStep(ballPosition);
                break;
        }

        // Cleared before tapKey so the same position is not handled twice.
        ballPosition = -1;
        if (step != 0)
            tapKey(step);
    }

    /**
     * With controlMode 1 the value goes to setParam. Otherwise the current state picks the field,
     * and states other than 0, 232, 160 and 181 discard it.
     */
    private void setStateValue(int value) {
        if (controlMode == 1)
            setParam(value);
        else
            switch (state) {
                default:
                    break;
                case 0:
                    currentKeyState = value;
                    break;
                case 232:
                    aimX = value;
                    break;
                case 160:
                    aimZ = value;
                    break;
                case 181:
                    aimY = value;
                    break;
            }
    }

    /**
     * Bevelled box. The top and left edges use color1, the bottom and right edges use color3, and
     * color2 fills the inside inset by 1 px. A width of 10 gives an 8 px wide fill.
     */
    private void drawFrame(int x, int y, int width, int height, int color1,
                           int color2, int color3) {
        drawLineSeries(x, y, width, 1, color1, 1);
        drawLineSeries(x, y, height, 0, color1, 1);
        drawLineSeries(x + 1, y + height - 1, width - 1, 1, color3, 1);
        drawLineSeries(x + width - 1, y + 1, height - 1, 0, color3, 1);
        fillRect(x + 1, y + 1, width - 2, height - 2, color2);
    }

    // Scales a length by the same percentage that addLabel-style code applies to y (getTimingFactor).
    private int scaleByRatio(int value) {
        return value * getTimingFactor() / 100;
    }

    // Returns the slot index holding the touch-button id, or -1 when that id is not registered.
    // Slots are registered by drawNamedSprite at slotCount with drawSlot[index] = id (hitTest reads
    // the same values as ballCount3 / hitboxIds).
    private int indexOfPlayerId(int id) {
        for (int i = 0; i < slotCount; i++) {
            if (drawSlot[i] == id) {
                return i;
            }
        }
        return -1;
    }

    // Draws the touch cell registered with cellId (addEntry / addLabel), highlighted or not.
    private void showMessageById(int cellId, boolean highlighted) {
        for (int i = 0; i < cellCount; i++) {
            if (cellIds[i] == cellId) {
                fillRect(labelX[i], labelY[i], labelWidth[i], labelHeight[i],
                        highlighted ? Color.rgb(192, 208, 255) : Color.rgb(255, 255, 255));
                if (cellIcons[i] != null) {
                    // A row that carries a value (addEntry, the sequel's options): its name at
                    // the left and the value at the right, both over the box.
                    int textY = labelY[i] + (labelHeight[i] - graphics2.getFontHeight()) / 2;
                    drawColoredText(labelText2[i], labelX[i] + 4, textY, Color.rgb(0, 0, 0));
                    drawColoredText(cellIcons[i], labelX[i] + labelWidth[i] - 4 - measureLines(cellIcons[i]), textY,
                            Color.rgb(0, 0, 0));
                    return;
                }
                drawColoredText(labelText2[i], labelX[i] + (labelWidth[i] - measureLines(labelText2[i])) / 2,
                        labelY[i] + (labelHeight[i] - graphics2.getFontHeight()) / 2, Color.rgb(0, 0, 0));
                return;
            }
        }
    }

    // A button label centred on the 240 px screen: text colour over the back colour.
    private void drawCenteredText3(String text, int y, int textColor, int backColor) {
        drawButtonLabel(text, (240 - measureLines(text)) / 2, y, textColor, backColor);
    }

    // Compact buttons (alpha 83, font 10) follow the alternate layout switch set by setAlternateLayout.
    private boolean isCompactMode() {
        return alternateLayout;
    }

    // Label of the menu touch buttons (14, 15, 16); the menu soft key is labelled "MENU" elsewhere.
    private String getMenuLabel() {
        return "MENU";
    }

    // A rating as a whole percentage of its maximum, e.g. 3500 of 7000 gives "50".
    private String formatRatio(int value, int max) {
        return "" + value * 100 / max;
    }

    // pressDirectionKey's name for a touch button's pressed look: the pad's buttons 0 to 3 (up,
    // down, left, right) that make up a diagonal, or any other button id.
    private void setKeyPressed(int key, boolean pressed) {
        setButtonPressed(key, pressed);
    }

    private void setResourcesLoaded(boolean loaded) {
        resourcesLoaded = loaded;
    }

    // Plays the hit sound at the end of a shot: always in the first game, in the sequel only while
    // its SFX option ("Enable to play sounds when the ball is hit", hintShown) is on.
    private void startMusic() {
        if (controlMode != 1 || hintShown) {
            hitSound.play();
        }
    }


    /** タッチ終了時の座標を記録し、離したときの操作を行う。 */
    private void setBallPosition(int x, int y, int playerId) {
        x = filterHorizontal(x);
        y = filterVertical(y);

        if (isPortrait) {
            x = x >= 240 - 1 ? 240 - 1 : x;
            x = x <= 0 ? 0 : x;
        }

        posX[playerId] = x;
        posY[playerId] = y;

        // The release actions need activeCells still set, so they run before it is cleared.
        dispatchRelease(posX[playerId], posY[playerId], playerId);

        activeCells[playerId] = false;
        hitFlags[playerId] = false;
    }

    public boolean isLandscapeEmulator() {
        return TennisE.isEmulator && !isPortrait;
    }

    // Percent applied to sprite positions: the 400-wide landscape layout squeezed to emulatorWidth.
    private int getTimingFactor() {
        if (!isLandscapeEmulator()) return 100;
        return emulatorWidth * 100 / 400;
    }

    private void commitSlot(int index) {
        buttonPressed[index] = false;
        buttonTimer[index] = 0;
        buttonRepeat[index] = 0;
    }

    private void strokeRect(int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.drawRect(x, y, width, height);
    }

    // Right-aligned at x.
    private void drawShadowTextRight(String text, int x, int y, int color, int shadowColor) {
        drawShadowText(text, x - graphics.stringWidth(text), y, color, shadowColor);
    }

    // the sequel match's points in tennis scoring: 0, 15, 30, 40 and "A" for advantage; a
    // tiebreak counts them, as Game 1's drawScore does
    private String formatScore(boolean forPlayer) {
        int player = matchPlayerPoints;
        int opponent = matchOpponentPoints;
        if (matchTiebreak) {
            return "" + (forPlayer ? player : opponent);
        }
        if (player <= 3 && opponent <= 3) {
            int shown = (forPlayer ? player : opponent) * 15;
            return "" + (shown == 45 ? 40 : shown);
        }
        if (player != opponent && (player > opponent ? forPlayer : !forPlayer)) {
            return "A";
        }
        return "40";
    }

    // lastMinute holds the minute of the day set by updateClockTick; with the Clock setting off
    // nothing is drawn.
    private void drawClock(boolean visible) {
        if (!visible) {
            return;
        }
        graphics.beginFrame();
        fillPanelRect(0, 0, 40, 14, Color.rgb(0, 0, 0));
        String time = lastMinute / 60 + ":" + padNumber2(lastMinute % 60, 2);
        drawShadowText(time, 2, 1, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        graphics.endFrame();
    }

    private boolean isUnlocked2(int slot) {
        return expiryTimes[slot] > System.currentTimeMillis();
    }

    private void setSoundEnabled(boolean loaded) {
        soundLoaded = loaded;
    }


    // 182 and 250 leave listCursor at 0..10 before 183; the chosen opponent is set up for the match.
    private void prepareMatch() {
        loadStage(listCursor);
        loadCharacterSprite(listCursor);
        // The opponent's skills, prize (bonusRate) and level (ballLevel, as CONTINUE reloads it) for
        // endTourMatch, the tile the statistics show; in Elimination the one chosen is the round's.
        loadMessage(listCursor);
        opponentSkills();
        bonusRate = messageValue;
        ballLevel = ballSpeed6 = opponentId = listCursor;
        if (!stageMode) {
            opponentLevel = listCursor;
        }
        flashing = stageMode;
        // The player's serve skills under the names the serve reads (setupDifficulty): speed,
        // control, accuracy.
        courtScore7 = statValue7;
        courtScore8 = statValue8;
        dropHeight = statValue9;
        // The serve budget (ballStepM, see onPointEnd) starts full; its maximum grows with
        // Endurance, as help page 9 tells ("Increasing your Endurance will shorten the time during
        // which your player is tired"): 25 points at the first 250.
        tourStaminaMax = tourStamina = ballStepM = statValue6 / 10;
        // The match's score (bonusLevel), its XP pool (prizePool) and the statistics 226 shows.
        tourScore = tourBonus = tourMomentum = 0;
        playerAces = opponentAces = playerReturnAces = opponentReturnAces = 0;
        playerFaults = opponentFaults = servesTaken = opponentServes = 0;
        matchPlayerPointsTotal = matchOpponentPointsTotal = 0;
        openCourts = enemyTechniques;
        bonusCourts = enemySpecialMask;
        replayCourts = enemyShotMask;
        playerServes = playerServing = tourPlayerServing = playerServesFirst;
        // A new match: no points or games; Exhibition (stageMode) plays a set to 6 games with the
        // tiebreak at 6-6, Elimination a set to 1 game with the tiebreak at 1-1.
        tourPlayerPoints = tourOpponentPoints = tourPlayerGames = tourOpponentGames = 0;
        tourTiebreak = tourSecondServe = false;
        tourServeParity = true;
        tourGamesToWin = stageMode ? 6 : 1;
    }

    // Games (COM/YOU columns of the scoreboard) and points of both sides start at 0.
    private void resetScores() {
        comScore = 0;
        playerScore = 0;
        playerPoints = 0;
        opponentPoints = 0;
    }

    // The title's ELIMINATION, CONTINUE and EXHIBITION go to their screens through the dark fade
    // (startGame), as its SEQUEL does; the fade does not read the flag.
    private void setFreePlay(boolean enabled) {
        startGame(enabled);
    }

    // Leaving the exhibition list for the title: the title draws its whole screen.
    private void closeStageSelect() {
    }

    private int getOptionFlags() {
        return this.optionFlags;
    }

    // Repaints the court scene (background, both players, scoreboard) for the slide-in that follows;
    // the caller holds the canvas lock.
    private void loadCourtImages() {
        drawCourtBackground();
        drawPlayerAnimation();
        drawCharacterSprite();
        drawScoreboard();
    }

    // The chosen orientation becomes the pending one; saveConfig stores prevOrient.
    private void applyOrientation(int orient) {
        prevOrient = orient;
    }

    // Speed of pointer 0 since its down point, in pixels per second; each move counts one step.
    private void updateTouchSpeed() {
        int elapsed = (int) (System.currentTimeMillis() - lastFrameTime);
        ballTimeSteps++;
        int distance = Math.abs(posX[0] - ballStartX) + Math.abs(posY[0] - ballStartY);
        touchSpeed = elapsed > 0 ? distance * 1000 / elapsed : 0;
    }

    // The ten skills of Game 1, one row of 13 px each. With the cursor (skill upgrades) the value
    // before the upgrade is shown with the new value after " ->  "; otherwise the current value.
    private void drawSkillChart(int x, int y, boolean isCursor) {
        String[] names = {"Forehand", "Backhand", "Slice/Lob", "Smash", "Volley", "Movement",
                "Endurance", "Serve Speed", "Serve Control", "Serve Accuracy"};
        int[] before = {statBase0, statBase1, statBase2, statBase3, statBase4, statBase5,
                statBase6, statBase7, statBase8, statBase9};
        int[] after = {statValue0, statValue1, statValue2, statValue3, statValue4, statValue5,
                statValue6, statValue7, statValue8, statValue9};
        for (int row = 0; row < 10; row++) {
            int rowY = y + 13 * row;
            drawColoredText(names[row], x, rowY, Color.rgb(0, 0, 0));
            if (isCursor) {
                drawText(padLeft(before[row], 4), x + 90, rowY);
                drawText(" ->  " + padLeft(after[row], 4), x + 128, rowY);
            } else {
                drawText(padLeft(after[row], 4), x + 90, rowY);
            }
        }
        if (isCursor) {
            drawMenuFrame(x, y, 222 - x, 13, 10, null);
        }
    }

    // Game 1's player, each frame of the rally (110) and of the CPU's toss (221), as the help pages
    // tell it: left/right (and up/down) move him; while the ball comes his way he follows it by
    // himself so that it passes at his side, but not while the CPU serves; the main button hits it
    // when it is 3 to 25 pixels in front of him and within reach, as updatePlay lets the CPU hit.
    // No bounce yet is a volley, a high ball a flat shot, down at the baseline a slice. Early
    // contact pulls the ball across the court, late contact sends it along the swing.
    private void updatePlayers() {
        int keys = getInputFlags();
        boolean incoming = state == 110 && !aiEnabled && !pointOver && ballVy < 0;
        int px = ballCount2;
        if ((keys & 0x10) != 0) {
            px -= 300;
        } else if ((keys & 0x20) != 0) {
            px += 300;
        } else if (incoming && !serving) {
            int frames = (anchorY - ballY) / -ballVy;
            int cross = ballX + ballVx * (frames > 0 ? frames : 0);
            int target = cross >= px ? cross - 1500 : cross + 1500;
            if (target > px + 200) {
                px += 200;
            } else if (target < px - 200) {
                px -= 200;
            }
        }
        ballCount2 = px < 1000 ? 1000 : px > 23000 ? 23000 : px;
        if ((keys & 4) != 0 && anchorY > 13000) {
            anchorY -= 200;
        } else if ((keys & 8) != 0 && anchorY < 23500) {
            anchorY += 200;
        }
        int dy = anchorY - ballY;
        int dx = ballX - ballCount2;
        int reach = dx > 0 ? dx : -dx;
        if (incoming && (keys & 2) != 0 && dy >= 300 && dy <= 2500 && reach >= 400 && reach <= 2500
                && ballHeight < 6000) {
            int stance;
            if (ballBounces == 0) {
                stance = ballHeight > 2200 ? 4 : 5;
            } else if ((keys & 8) != 0 && anchorY >= 21000) {
                stance = 2;
            } else if (ballHeight >= 2200) {
                stance = 1;
            } else {
                stance = 0;
            }
            setupShot(true, stance, 0, (reach - 400) / 10);
            int pull = (dy / 100 - 3) * 152 / 22;
            int target = dx > 0 ? 196 - pull : 44 + pull;
            ballAngle = ballDx * (target - ballX / 100) / (ballY / 100 - 40);
            launchBall(true, false, 0, 0);
            // the hit sound, as after the CPU's hit in updatePlay
            startMusic();
        }
    }

    // A serve or a hit hands the shot laid out under the shot names (setupDifficulty, setupShot and
    // setupStage2 joined to them) to the ball that updateBall moves; the ball keeps its place.
    private void launchBall(boolean byPlayer, boolean serve, int sink, int spin) {
        ballVx = ballAngle;
        ballVy = ballDx;
        ballVz = shotLift;
        ballGravity = ballSpinX;
        ballBounceSpeed = shotRebound;
        ballDragX = ballSpinX2;
        ballSink = sink;
        ballSpin = spin;
        ballHeight = ballSpeed3;
        ballBounces = 0;
        ballPlayerSide = ballHitterFlag = playerHitLast = aiEnabled = byPlayer;
        serving = serve;
        rallyReturnHits = serve ? 0 : rallyReturnHits + 1;
        // the serve the point line (drawMatchStatus) names, and its speed (setupDifficulty's
        // ballSpeed, setupStage2's strength)
        if (serve) {
            rallyShotType = byPlayer ? cursorPos : selectedCourt;
            rallySpeedKm = byPlayer ? ballSpeed : strength;
        }
    }

    // After each step of updateBall the ball goes to the names the court draws, the CPU chases and
    // the net check (handleBallBounce) reads; a ball the net stops or lets over goes on from there.
    // The second bounce ends the point for the side that hit last: an ace off the serve, a return
    // ace off the first return, else a winner (the results drawMatchStatus tells).
    private void ballToCourt() {
        boolean atNet = ballDown || isBallDropped;
        ballX2 = ballX;
        ballY2 = ballY;
        ballSpeed3 = ballHeight;
        ballAngle = ballVx;
        ballDx = ballVy;
        ballPosX = ballDy = ballVz;
        ballZ = ballBounces;
        ballSpinX = ballGravity;
        shotRebound = ballBounceSpeed;
        projectionBaseX = ballX;
        ballWorldX = ballY;
        projectionScale = ballVx;
        projectionDepth = ballVy;
        handleBallBounce();
        if (!atNet && (ballDown || isBallDropped)) {
            ballVx = ballAngle;
            ballVy = ballDx;
            ballVz = ballPosX;
            ballY = ballY2;
            ballGravity = ballSpinX;
            ballBounceSpeed = shotRebound;
            ballDragX = 0;
            ballSink = 0;
            ballSpin = 0;
        }
        if (ballDoubleBounced == 1 && !pointOver) {
            pointOver = true;
            pointReason = serving ? 6 : rallyReturnHits == 1 ? 7 : 3;
            playerWonPoint = ballWinnerFlag;
            pointEndDelay = 30;
        }
    }

    // Side player goes to its home; the fine positions (100 per pixel) are what updatePlayer moves.
    private void initPlayerPosition(int player) {
        playerX[player] = playerHomeX[player];
        playerY[player] = playerHomeY[player];
        playerXFine[player] = playerHomeX[player] * 100;
        playerYFine[player] = playerHomeY[player] * 100;
        racketX[player] = racketHomeX[player];
        racketY[player] = racketHomeY[player];
    }

    // Clears the running action of a side: pushes, recovery, run, turn, return home; facing back
    // to the middle.
    private void resetPlayerAction(int player) {
        pushRightFrames[player] = 0;
        pushLeftFrames[player] = 0;
        recoverFrames[player] = 0;
        bonuses[player] = 0;
        turnDelay[player] = 0;
        returningHome[player] = false;
        facing[player] = 50;
    }


    /**
     * Reads save record "1" in exactly the order saveGame2 writes it. The four header
     * bytes go to the markers initGame2 checks (10, 1, 7, 1). On a short or missing record the
     * exception is swallowed, like loadSaveData: fields read before the failure keep their new
     * values and the rest keep what they held.
     */
    private void loadSaveData2() {
        try {
            DataInputStream stream = SaveStore.openInput("1", 0);
            pressState = stream.readByte();
            moveState = stream.readByte();
            recordVersion = stream.readByte();
            cpuState = stream.readByte();
            aceCount2 = stream.readInt();
            // The arrays must be at least this long: 10 high scores, 15 best scores, 9 grid rows
            // of two values, 2 entries per stat array and 22 unlock flags. A shorter array throws,
            // and the record is abandoned.
            for (int n = 0; n < 10; n++) {
                highScores[n] = stream.readInt();
            }
            for (int n = 0; n < 15; n++) {
                bestScoresCopy[n] = stream.readInt();
            }
            for (int n = 0; n < 9; n++) {
                courtGridCopy[n][0] = stream.readInt();
                courtGridCopy[n][1] = stream.readInt();
            }
            for (int n = 0; n < 2; n++) {
                matchesPlayed[n] = stream.readInt();
                matchesWon[n] = stream.readInt();
                setsWon[n] = stream.readInt();
                setsLost[n] = stream.readInt();
                gamesWonTotal[n] = stream.readInt();
                gamesLostTotal[n] = stream.readInt();
                acesTotal[n] = stream.readInt();
                faultsTotal[n] = stream.readInt();
                winnersTotal[n] = stream.readInt();
                errorsTotal[n] = stream.readInt();
                pointsWonTotal[n] = stream.readInt();
                pointsLostTotal[n] = stream.readInt();
                titlesWon[n] = stream.readInt();
                runnerUps[n] = stream.readInt();
            }
            for (int n = 0; n < 22; n++) {
                unlocked[n] = stream.readBoolean();
            }
            // The same value fills several slots; the number of slots still matters to the layout.
            courtX = stream.readInt();
            courtX = stream.readInt();
            courtX = stream.readInt();
            courtX = stream.readInt();
            isTrainingMode = stream.readBoolean();
            isTrainingMode = stream.readBoolean();
            hasSave = stream.readBoolean();
            mirrored = stream.readBoolean();
            bestDistance = stream.readInt();
            ballSpeedBase = stream.readInt();
            rankingPoints = stream.readInt();
            ballTimer2 = stream.readInt();
            tallyCount = stream.readInt();
            hitCountTotal = stream.readInt();
            hintX = stream.readInt();
            firstServeWon = stream.readInt();
            pendingPointsA = stream.readInt();
            ballCount = stream.readInt();
            gamesLeft = stream.readInt();
            gamesWon = stream.readInt();
            aces = stream.readInt();
            ballTargetX = stream.readInt();
            advantage = stream.readInt();
            lobsCount = stream.readInt();
            experience = stream.readInt();
            ballDirection = stream.readInt();
            extraCount = stream.readInt();
            frameCounter2 = stream.readInt();
            bounceY0 = stream.readInt();
            energyMax = stream.readInt();
            courtSide = stream.readInt();
            dataSlot = stream.readInt();
            angle = stream.readInt();
            altBound = stream.readInt();
            altRange = stream.readInt();
            activePlayer = stream.readInt();
            cursorIndex = stream.readInt();
            firstServeMissed = stream.readInt();
            leftStat = stream.readInt();
            bonusLevel = stream.readInt();
            bgIndex = stream.readInt();
            ballZ2 = stream.readInt();
            hitCount3 = stream.readInt();
            this.timeLeft = stream.readInt();
            lastFrameTime = stream.readLong();
            bannerHeight = stream.readInt();
            lossCount = stream.readInt();
            hitX[0] = stream.readInt();
            courtX = stream.readInt();
            gameTimer = stream.readInt();
            isServing = stream.readBoolean();
            cpuOpponent = stream.readBoolean();
            optionFlag = stream.readBoolean();
            isHeavyRain = stream.readBoolean();
            hasHint = stream.readBoolean();
            facingLeft = stream.readBoolean();
            unlockedFlag = stream.readBoolean();
            cpuSide = stream.readBoolean();
            demoMode = stream.readBoolean();
            continueAllowed = stream.readBoolean();
            isImageLoaded = stream.readBoolean();
            canAdvanceFlag = stream.readBoolean();
            isFast = stream.readBoolean();
            hintShown2 = stream.readBoolean();
            bonusEligible = stream.readBoolean();
            isTrainingMode = stream.readBoolean();
            isTrainingMode = stream.readBoolean();
            isTrainingMode = stream.readBoolean();
            isTrainingMode = stream.readBoolean();
            isMatchOver = stream.readBoolean();
            hasSetup = stream.readBoolean();
            autoPlay2 = stream.readBoolean();
            hintShown = stream.readBoolean();
            musicVolume = stream.readByte();
            extraSaveData[0] = stream.readInt();
            stream.close();
        } catch (Exception e) {}
    }

    private boolean setButtonLabel(int id, String s) {
        int slot = indexOfPlayerId(id);
        // Ids without a label slot are ignored and report false.
        if (slot < 0) {
            return false;
        }
        labelBuffers[slot] = new StringBuffer(s);
        // A label button with a text is drawn with it and takes touches, as setSoftKeyLabel does
        // for the soft keys; once one is shown (confirmed), an emptied one gets the panel under it
        // again (setButtonPressed).
        buttonHeld[slot] = s.length() > 0;
        confirmed |= buttonHeld[slot];
        return true;
    }

    private void updateSoftKeys() {
        // Redraws the four label buttons 7..10 that setButtonLabels has just filled.
        synchronized (SyncLock.lock) {
            graphics.beginFrame();
            for (int keyId = 7; keyId <= 10; keyId++) {
                triggerButton(keyId);
            }
            graphics.endFrame();
        }
    }


    /**
     * Game 1 state 181, the ELIMINATION menu between rounds (PLAYER INFO on soft key 1). The
     * layout is the sequel's drawEliminationScreen2 in Game 1's look: the 5,5,230,230 frame of
     * showEliminationRules, Hori's picture and name as drawSkillInfo draws them, and the menu of
     * handleKey state 181 (gameMenuCursor over startMenuLabels: start, save and go to title, save
     * and quit).
     */
    private void drawPlayerInfo() {
        drawTextAt("ELIMINATION", 5, 5, 230, 230);
        drawCenteredColoredText("Round Won: " + roundsWon, 35, Color.rgb(0, 0, 0));
        drawMenuItems(startMenuLabels, 50, 160, 140, gameMenuCursor);
        graphics2.drawImage(courtImage2, 20, 60);
        drawColoredText("Hori", 18, 115, Color.rgb(0, 0, 0));
        drawRankingSummary(120);
    }

    /**
     * The question box of runPauseLoop (drawn between beginFrame and endFrame by drawFooter).
     * Left/right flip gameOver3 and bit 2 confirms, so the box shows the two choices the way
     * drawQuitDialog shows its quit question: a gradient bar, the centred text and the buttons 0
     * and 1. The box grows by 14 px per extra line; one line gives drawQuitDialog's 80-high box
     * at y 80 with the buttons at y 120.
     */
    private void drawMessageBox(String message) {
        int lines = countChar(message, '\n') + 1;
        int h = lines * 14 + 66;
        int y = (240 - h) / 2;
        drawGradientBar(10, y, 220, h);
        drawCenteredText(message, y + 10, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        resetGame();
        int buttonY = y + 26 + lines * 14;
        drawButton(40, buttonY, 70, 26, 0);
        drawButton(130, buttonY, 70, 26, 1);
    }

    /**
     * Touch calibration, state -10340. handleTouch takes up to nine samples, sample initLevel
     * being expected at cellPositions[initLevel]; key 6 confirms (with no samples it clears the
     * tables and sets initDone), key 7 leaves. The screen shows where to touch next and how many
     * samples are taken; after the ninth only the count is left.
     */
    private void drawTutorialScreen() {
        fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        if (initLevel < 9) {
            int x = cellPositions[initLevel][0];
            int y = cellPositions[initLevel][1];
            // A cross of two 1-px bars, 17 px across, centred on the expected point.
            fillRect(x - 8, y, 17, 1, Color.rgb(255, 0, 0));
            fillRect(x, y - 8, 1, 17, Color.rgb(255, 0, 0));
            drawRect(x - 4, y - 4, 8, 8, Color.rgb(255, 255, 0));
        }
        drawCenteredText(initLevel + "/9", 110, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    /**
     * Game 1 state 200 (the state is already 201). Draws the whole scene once, as
     * drawResultMessage does without its message, and records the positions drawFrame's erase
     * pass (drawMainPage) clears on the next frames.
     */
    private void initGame() {
        drawCourtBackground();
        drawPlayerAnimation();
        drawCharacterSprite();
        drawScoreboard();
        this.prevBallX = this.ballX2;
        this.cameraY = this.ballY2;
    }

    /**
     * Game 1 state 233, entered from the training screen (232, key 6) when the new level unlocks
     * serve bit unlockedLevel; key 1 goes on to 181. Drawn like showCoinToss: a box over the
     * screen with one centred line.
     */
    // The end of the sequel's skill upgrades (124's OK, key 7) and of its new-serve notice (126,
    // key 1), as Game 1's training screen ends in its tournament menu: the upgraded levels become
    // the values the skill screens and matches use, the game is saved, and the hub comes back (the
    // grid in EXHIBITION, which initGame3 opens), on the whole screen again after 124's clip.
    private void commitStats() {
        initPlayer(0);
        initPlayer(1);
        saveGame2();
        // the same viewport again, which drops the clip
        graphics2.setViewport(origX, origY, screenX, screenY, scale);
        this.state = continueAllowed ? 109 : 108;
        // The match ended the run (endMatch's isDone: a loss, the last opponent of the order, or
        // any EXHIBITION match): BACK TO TITLE (103) shows its rounds won and World Ranking under
        // the hub's names.
        if (isDone) {
            roundsWon = hitCountTotal;
            worldRanking = ballTimer2;
            this.state = 103;
        }
    }

    // The sequel's twin of Game 1's training OK (232, key 6): the serve level is the total of the
    // three serve skills (Serve Speed, Control, Accuracy) / 300, less 1. When 124's OK raises it,
    // the serve of the new level is learned (levels 0 to 6 the serve of that number, level 8
    // serve 7, level 7 and levels above 8 none) and the new-serve notice (126) opens; its key 1
    // then commits as the OK does. The level before is that of the skills initPlayer copied
    // (drawStatsMenu's first column), the level after that of the ones 124 raised.
    private boolean learnServe() {
        int side = this.editingRival ? 1 : 0;
        int oldLevel = (animFrame2[side] + colors[side] + angleTable[side]) / 300 - 1;
        int newLevel = (buttonHeights[side] + buttonWidths[side] + courtRect[side]) / 300 - 1;
        if (oldLevel >= newLevel || newLevel == 7 || newLevel > 8) {
            return false;
        }
        unlockedLevel = newLevel == 8 ? 7 : newLevel;
        serveFlags[side] |= 1 << unlockedLevel;
        this.state = 126;
        return true;
    }

    private void showServeLearned() {
        drawDialog("NEW SERVE", 20, 70, 200, 100);
        drawCenteredLabel("You can now use the " + getServeName(unlockedLevel) + "!", 99, Color.rgb(0, 0, 0), 180);
    }

    /**
     * Base value of stat id a for column b, the growth value drawPlayerStat shows for that id;
     * the ids are those drawStatsMenu passes (5 is not used). Other ids give 0, like the other
     * terms of computeRating. Columns 0 and 1 are the arrays' sides; column 2 is the opponent
     * (the profile's column, drawStatsMenu with isSelected), whose stats loadShotParams sets and
     * saveState shows under these ids.
     */
    private int getStatValue(int a, int b) {
        if (b == 2) {
            switch (a) {
                case 0:
                    return playerServePower;
                case 1:
                    return playerStrokePower;
                case 2:
                    return playerVolley;
                case 3:
                    return playerSpeed;
                case 4:
                    return playerReaction;
                case 6:
                    return playerControl;
                case 7:
                    return playerStamina;
                case 8:
                    return playerFootwork;
                case 9:
                    return playerSlice;
                case 10:
                    return playerLob;
                default:
                    return 0;
            }
        }
        switch (a) {
            case 0:
                return forehandExp[b];
            case 1:
                return backhandExp[b];
            case 2:
                return dropRates[b];
            case 3:
                return comRects[b];
            case 4:
                return laneStepE[b];
            case 6:
                return bottomYs[b];
            case 7:
                return enduranceExp[b];
            case 8:
                return animFrame2[b];
            case 9:
                return colors[b];
            case 10:
                return angleTable[b];
            default:
                return 0;
        }
    }

    /**
     * Percent applied to the part of a rating above 250 (not to Endurance, id 7): the stamina
     * side b has left, out of the 100000 it starts with, so a fresh side rates 100. Column 2's
     * stamina is the single field initMatch fills beside the sides' (matchStamina).
     */
    private int computeRate(int b) {
        return (b == 2 ? matchStamina : staminaPoints[b]) / 1000;
    }


    // Reads the reply of a ranking request as text. downloadPage gives null on any failure; the
    // empty reply then splits into empty fields, so the callers see no "OK".
    private String fetchText(String url) {
        byte[] data = downloadPage(url);
        if (data == null) {
            return "";
        }
        return new String(data);
    }

    // One column of the stat breakdown. wide pads to 4 places (totals), otherwise 3. A signed
    // value gets its sign and is drawn blue when positive and red when negative.
    private void drawScoreDelta(boolean wide, boolean signed, int value, int x, int y) {
        int width = wide ? 4 : 3;
        if (!signed) {
            drawColoredText(padLeft(value, width), x, y, Color.rgb(0, 0, 0));
            return;
        }
        if (value > 0) {
            drawColoredText("+" + padLeft(value, width - 1), x, y, Color.rgb(0, 0, 255));
        } else if (value < 0) {
            drawColoredText("-" + padLeft(-value, width - 1), x, y, Color.rgb(255, 0, 0));
        } else {
            drawColoredText(padLeft(0, width), x, y, Color.rgb(0, 0, 0));
        }
    }

    // Shows how long the reward of the given slot still keeps the sequel open.
    private void showRemainingGames(int slot, int y) {
        drawDialog("The sequel can be played\nfor another " + formatRewardTime(slot) + ".", y);
    }

    // Sets the two soft-key labels; apply pushes them out at once.
    private void submitScores(String leftLabel, String rightLabel, boolean apply) {
        setSoftKeyLabel(1, leftLabel);
        setSoftKeyLabel(2, rightLabel);
        if (apply) {
            applyPendingActions();
        }
    }

    private boolean isAllCleared() {
        return this.bonusCleared;
    }


    // Only reached with ("", 0) when a notice is closed: a duration of 0 disarms the timed notice
    // that drawNotice shows and updateTimeout clears; any other duration arms it for that many ms.
    private void showNotice(String text, int duration) {
        timeoutAt = duration == 0 ? 0 : System.currentTimeMillis() + duration;
    }

    // Runs in draw() state -2 when returning, in place of the plain load: the images are loaded
    // again and the saved game is read back before the title goes on.
    private void restoreGame() {
        loadResources();
        loadSaveData();
    }

    // Game keys are numbered 0 to 25, the size of keyTime; any other code has no index.
    private int keyIndex(int keyCode) {
        if (keyCode < 0 || keyCode >= 26) {
            return -1;
        }
        return keyCode;
    }

    // The pointer counts as released, so the next touch-down is handled again.
    private void resetTouch(int index) {
        hitFlags[index] = false;
    }

    // Bit 0x10 of the status is the expiry flag that setExpiry sets; the activity is told of it.
    private void applyConfig() {
        activity.applyExpiry((optionFlags & 0x10) != 0);
    }

    // First run: the orientation just chosen becomes the stored one and the record is written.
    private void initConfig() {
        prevOrient = configOrient;
        saveConfig();
    }

    // saveConfig stores prevOrient, so the orientation decided by detectOrientation is kept there.
    private void updateLayout() {
        prevOrient = configOrient;
        // The rotate button (20) steps cursorX on from the orientation in use.
        cursorX = configOrient;
    }

    // The ball is out of reach toward the side it is heading to (below row 102, or 110 while
    // higher than 3000, on the far side; beyond row 160 on the near side, and a serve (soundOn) as
    // far past the net as on the far side, beyond 138, or 130 while higher than 3000) for shot
    // types 0 and 1, or ballTimer has passed 14.
    private boolean touchesNet() {
        int row = ballPosY / 100;
        boolean toEnemySide = this.playerShot;
        boolean outOfReach = toEnemySide && (row < 102 || row < 110 && this.ballHeight > 3000) || !toEnemySide && (row > 160
                || soundOn && (row > 138 || row > 130 && this.ballHeight > 3000));
        return outOfReach && (this.shotType == 0 || this.shotType == 1) || ballTimer > 14;
    }

    // The red landing mark is drawn at ballMarkX/ballMarkY while its timer runs.
    private void addBounceMark() {
        ballMarkX = ballScreenX;
        ballMarkY = ballScreenY;
    }

    // Practice starts with no rally counted, as initMatch does for a match.
    private void resetRallyStats() {
        rallyCount = 0;
        rallyTimer = 0;
    }

    // The pad's DOWN at the back of the court makes the shot the key table sets for "down 1" or
    // "down 2" (levelTable row kind; the editor keeps them off the moves): drop, slice and lob give
    // the shot types the shot keys give in updateGame (8, 1, 3 or 4); the plain shot and none
    // give -1, which the caller takes as no shot.
    private int getDecorationCode(int kind) {
        switch (levelTable[kind]) {
            case 5:
                return 8;
            case 6:
                return 1;
            case 7:
                return backSpinDegrees[0] >= 1000 ? 4 : 3;
            default:
                return -1;
        }
    }


    // One row of the settings dialog drawn by drawQuitDialog: rows are 26 px apart inside the
    // 220-wide box at x 10, so each button is 22 high with 10 px margins. The row's value is
    // labelText2[index] (runConfirmDialog refreshes labelText2[2] when that setting changes), its
    // name settingNames[index]; the row is a touch cell with id index + 7, which dispatchRelease
    // hands to setStateValue while the form is open (gameStateProc).
    private void drawMenuButton(int index, int y) {
        drawButton(settingNames[index], labelText2[index], 20, y, 200, 22, graphics.getFontSize(),
                index == settingRow);
        labelX[index] = 20;
        labelY[index] = y;
        labelWidth[index] = 200;
        labelHeight[index] = 22;
        cellIcons[index] = null;
        cellIds[index] = index + 7;
        cellCount = index + 1;
    }

    // The settings form's rows: the clock in landscape (optionFlags bit 1), the pad above or below
    // the buttons (bit 4), sleep (displayFlags, kept in "config" as configMode), the navigation bar
    // (bit 0x1000) and the touch calibration (-10340).
    private final String[] settingNames = {"Clock", "Pad", "Sleep", "Nav bar", "Touch adjust"};
    private int settingRow;

    // The Back-key dialog as its settings form (gameOverFlag, showSettings for drawQuitDialog,
    // gameStateProc for the rows' touches): OK (key 6) closes it, the calibration row leaves for
    // -10340 through exitToMenu. The changes are saved by runConfirmDialog.
    private void runSettingsForm() {
        showSettings = gameOverFlag = gameStateProc = true;
        menuCount = settingNames.length;
        settingRow = 0;
        currentKeyState = ballSpeed2 = -1;
        labelText2[0] = getSoundText();
        labelText2[1] = getSideText();
        labelText2[2] = getTerminalSetting();
        labelText2[3] = getDisplayLabel();
        labelText2[4] = "";
        // Taps on the court reach the rows (touch cells) instead of counting as fire.
        boolean tapsOff = touchDisabled;
        touchDisabled = true;
        runConfirmDialog();
        touchDisabled = tapsOff;
        showSettings = gameOverFlag = gameStateProc = false;
        updateButtons();
    }

    // One pass of the form's loop: up and down move the cursor, fire or a tapped row works that
    // row (setStateValue keeps the tapped row in currentKeyState, the sequel's setParam in
    // ballSpeed2). Sleep goes through the dialog's own toggle (key 19); the calibration row asks
    // the dialog to stop.
    private void pollSettingRow() {
        int flags = getInputFlags();
        int row = controlMode == 1 ? ballSpeed2 : currentKeyState;
        currentKeyState = ballSpeed2 = -1;
        if ((flags & 0xc) != 0) {
            settingRow = (settingRow + ((flags & 4) != 0 ? menuCount - 1 : 1)) % menuCount;
        } else if ((flags & 2) != 0) {
            row = settingRow;
        } else if (row < 0) {
            sleepQuietly(15L);
            return;
        }
        if (row >= 0) {
            settingRow = row;
        }
        if (row == 2) {
            tapKey(19);
            return;
        }
        if (row == 4) {
            stopRequested = true;
            return;
        }
        if (row >= 0) {
            optionFlags ^= row == 0 ? 1 : row == 1 ? 4 : 0x1000;
            labelText2[row] = row == 0 ? getSoundText() : row == 1 ? getSideText() : getDisplayLabel();
        }
        drawQuitDialog();
        while (getInputFlags() != 0) {
            sleepQuietly(15L);
        }
    }


    private int[] lastPosX = new int[4];
    private int[] lastPosY = new int[4];

    // The x offset stored for the button in the custom layout, the twin of cpuPowerFor (which
    // reads the y offset, [1]). findSlot gives -1 when the button has no stored layout, and the
    // caller (offsetPosition) takes -1 as "none": the button then moves by its default 136.
    private int lookupOffset(int buttonId) {
        int slot = findSlot(buttonId);
        if (slot == -1) {
            return -1;
        }
        return getOffsets(buttonId, layoutCodes[slot], layoutParams[slot])[0];
    }

    // The edited key table (15 keys: up, down 1, down 2, the two soft keys, digits 0 to 9; each
    // holds a command 0..8: moves 0-3, shot, drop, slice, lob, 8 none) comes into force. shotSlots
    // is the same table (softKeyLabel names slots 3 and 4, the soft keys). The rally reads the keys
    // per command (isKeyPressed): courtGrid[command] holds the input bits of up to two keys that
    // are set to it, 0 for none (no key has bit 0). The soft keys are keys 6 and 7, the digits 8
    // to 17. Up and the two downs are no keys of their own: the two downs hold the shots the pad's
    // DOWN gives at the back (getDecorationCode); up's row is never read (UP at the net takes
    // shot type 0 in updateGame).
    private void applyLevelTable() {
        for (int[] pair : courtGrid) {
            pair[0] = pair[1] = 0;
        }
        for (int i = 3; i < 15; i++) {
            int command = levelTable[i];
            if (command < 8) {
                int[] pair = courtGrid[command];
                int bit = i + 3;
                if (pair[0] == 0) {
                    pair[0] = bit;
                } else if (pair[1] == 0) {
                    pair[1] = bit;
                }
            }
        }
    }

    // Sequel state 111 (coin toss), key 1, before resetSelectionStates2: the twin of Game 1's
    // prepareMatch before startPoint (state 183). The opponent picked on the grid (activePlayer,
    // set by 110/130) is set up as onCleared sets up a tournament match; initMatch hands the
    // first serve to the player, so the toss made on entering 111 is kept.
    private void resetSelectionStates() {
        boolean tossWon = playerServing;
        stageIndex = activePlayer;
        loadShotParams(stageIndex);
        setMatchLabel(stageIndex);
        initMatch();
        playerServing = tossWon;
        // a new match under the names updateGameScore counts (initMatch clears its own): no
        // points or games, the first point from the right; ELIMINATION's rules: win 3 games,
        // a tiebreak at 2-2
        matchPlayerPoints = matchOpponentPoints = matchPlayerGames = matchOpponentGames = 0;
        matchPlayerPointsTotal = matchOpponentPointsTotal = 0;
        matchTiebreak = matchSecondServe = false;
        matchServeParity = true;
        matchGamesToWin = 3;
        serveWinAceCount = serveLossAceCount = serveWinReturnCount = serveLossReturnCount = 0;
        serveWinFaultCount = serveLossFaultCount = 0;
    }

    // The sequel's startPoint (Game 1 goes on with startPoint from 183 and 211): both players
    // back to their places, and the point opens on the server's screen: 113 (serve pick, drawn
    // once, then 114) when the player serves, 115 when the opponent does. The pick starts from
    // the cursor, since 115 leaves selectedStage at -1 or at a random stage.
    private void resetSelectionStates2() {
        // the ratings of both sides and the opponent (column 2), and what they give: the player's
        // speeds in updateGame (baseDelay, altDelay, keyCode)
        loadConfigArrays();
        initPlayerPosition(0);
        initPlayerPosition(1);
        selectedStage = stageCursor;
        // The places of Game 1's startPoint: the server behind the baseline on the side the point
        // is served from (the right one at the start of each game, matchServeParity), the
        // receiver across. updateGame moves the player (ballY3/animTimes, hundredths of a pixel,
        // 0 the player, 1 the opponent, whom the court draws at playerX/playerY 0); setupStage
        // serves from the server's place (secondPlayer: the opponent) towards ballSpin, which 114's
        // keys move within centerX +-70 and which starts in the middle of the box across;
        // cpuSide tells setupStage the aim lies left of the server. 129's GO BACK returns to the
        // server's screen (inTournament: the player serves; finished2, as runTurn's serve call).
        boolean right = matchServeParity;
        int serverX = playerServing ? (right ? 140 : 100) : (right ? 100 : 140);
        int receiverX = playerServing ? (right ? 63 : 177) : (right ? 185 : 55);
        ballY3[0] = (playerServing ? serverX : receiverX) * 100;
        ballY3[1] = (playerServing ? receiverX : serverX) * 100;
        animTimes[0] = 22700;
        animTimes[1] = 2000;
        playerXFine[0] = ballY3[1];
        playerYFine[0] = animTimes[1];
        playerX[0] = ballY3[1] / 100;
        playerY[0] = animTimes[1] / 100;
        secondPlayer = !playerServing;
        inTournament = finished2 = playerServing;
        centerX = 120;
        ballSpin = right == playerServing ? 80 : 160;
        cpuSide = ballSpin < serverX;
        this.state = playerServing ? 113 : 115;
    }

    // How a tap on the screen counts as key 1 (isTouchAllowed): bit 1 turns taps off, bit 2 lets
    // them through past popup, banner and blocked area. The screens after a point (120) and
    // after the match (121) go on with 4, which sets neither: taps count as usual.
    private void setKeyMode(int mode) {
        touchDisabled = (mode & 1) != 0;
        touchForced = (mode & 2) != 0;
    }

    // The ad over the screen. While its time is above 0 it blocks taps in the state it was
    // opened in (isTouchAllowed reads bannerTimer/bannerState); 0, as on leaving 120 and 121,
    // takes it down. The ad itself is outside the program: the activity asks its ad service.
    private void showAd(int time) {
        bannerTimer = time;
        bannerState = state;
        activity.showAd(time);
    }

    // The popup message: while its time is above 0 it blocks taps in the state it was opened in
    // (isTouchAllowed reads popupTimer/popupState); 0, as on leaving 120 and 121, closes it.
    private void setMessage(int time) {
        popupTimer = time;
        popupState = state;
    }

    // After the match (state 121, key 1, with the court reset for the next match): the serve
    // pick of the next match starts on this serve type (4 with bonusUnlocked, else 5); state 114
    // steps stageCursor from there and starts selectedStage.
    private void startServe(int type) {
        stageCursor = type;
        selectedStage = type;
    }

    // Sequel title, after its menu: with the cursor on item `item` (4, TO GACHINKO TENNIS) the
    // time the sequel still stays open is shown in a box at y, as Game 1's title does on its
    // SEQUEL item (showRemainingGames(1, 12) while isUnlocked2(1) holds).
    private void onTapRelease(int item, int y) {
        if (menuCursor == item && isUnlocked2(1)) {
            showRemainingGames(1, y);
        }
    }
}
