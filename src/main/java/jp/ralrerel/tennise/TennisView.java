package jp.ralrerel.tennise;
import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
    Animation outRangeAnimation;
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
    Animation pointRangeAnimation;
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
    private TennisE turnModeActivity;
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
    /**
     * Final fields are assigned exactly once per instance and cannot be changed afterwards, so any
     * tuning of these values happens where the instance is built.
     */
    final int jumpBase;
    final int keyBase;
    final int lineBase;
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
    /**
     * The array reference is final, but its elements can still be replaced.
     */
    private final String[] netOffsetTexts;
    private final String[] opponentOffsetTexts;
    private final String[] playerOffsetTexts;
    /**
     * Only the outer reference is final; the inner rows and their entries stay writable, so these
     * tables can still be changed at run time.
     */
    final String[][] aceRangeTable;
    final int[][] ballRangeGrid;
    final int[][] cursorRangeGrid;
    final int[] deuceRangeValues;
    final int[] effectRangeValues;
    final int[] frameRangeValues;
    private boolean[] gripRangeFlags;
    private int[] lobRangeValues;
    private int[][] menuRangeGrid;
    private final int noteRange;
    FrameBitmap[] turnRangeImages;
    private String[] opponentIndexTexts;
    private final String[] playerIndexTexts;
    private final String[] queueIndexTexts;
    private String[] rallyIndexTexts;
    private boolean[] volleyIndexFlags;
    final String[] frameModeTexts;
    final String[] gripModeTexts;
    final String[] heightModeTexts;
    final String[] itemModeTexts;
    final int[] judgeModeValues;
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
    /**
     * Read by mapKeyToButton: when true, it suppresses the system-key mapping on devices without a
     * gamepad start button.
     */
    private boolean hasSoftKeys;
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
    final int[][] pointTargetGrid;
    private int[] zoomTargetValues;
    private long[] backTargetTimes;
    private int[] keyTargetValues;
    /**
     * Holder for this view's surface. Drawing through it is only possible between the
     * surfaceCreated and surfaceDestroyed callbacks this class receives.
     */
    private SurfaceHolder pointModeHolder;
    private Controller pointPhaseController;

    // Maps an Android key code to a game button, or -1; devices with a gamepad start button get their own mapping.
    private int mapKeyToButton(int keyCode) {
        boolean deviceHasKey;
        int androidKeyCode;

        // 108 is the Android key code for the gamepad START button
        // (KeyEvent.KEYCODE_BUTTON_START). Its presence decides which of the two key tables below
        // applies. The query is made again on every call rather than stored, so a controller
        // connected mid-game is picked up by the next key event.
        deviceHasKey = KeyCharacterMap.deviceHasKey(108);
        // Without a gamepad start button, only the hardware system keys are mapped, and all of
        // them collapse to the same button value 1.
        if(!deviceHasKey) {
            // When hasSoftKeys is true, this method maps nothing on a device without a gamepad
            // start button: every key falls through and returns -1.
            if(!hasSoftKeys) {
                // 4, 82, 84, 24 and 25 are KEYCODE_BACK, KEYCODE_MENU, KEYCODE_SEARCH,
                // KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN. Mapping the volume keys to 1 means
                // this view uses them as a game button instead of as volume control.
                if((keyCode == 4) || (keyCode == 82) || (keyCode == 84) || (keyCode == 24) || (keyCode == 25)) {
                    return 1;
                }
            }
        } else {
            // On a device with a gamepad start button, the table changes. Back still gives 1, but
            // menu, search and the volume keys are no longer mapped and return -1.
            androidKeyCode = keyCode;
            // KEYCODE_BACK (4) maps to 1 in both tables, so button 1 is the one value reachable on
            // every device unless hasSoftKeys hides it.
            if (androidKeyCode != 4) {
                androidKeyCode = keyCode;
                // 23 is KEYCODE_DPAD_CENTER, which a gamepad typically reports for its confirm
                // press; it maps to 14.
                if (androidKeyCode != 23) {
                    // 99 and 100 are KEYCODE_BUTTON_X and KEYCODE_BUTTON_Y, mapped to 7 and 6. The
                    // returned numbers are button ids shared with the input handling, so changing
                    // one here changes which game action that key triggers.
                    if (androidKeyCode == 99)
                        return 7;
                    else if (androidKeyCode == 100)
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
}
