package common.TigerWoodsPGATOUR07.EASports;

import common.cache.HotSpot;
import common.cache.PngImage;
import common.cache.ResourceCache;
import common.cache.ScreenManager;
import common.cache.Sprite;
import common.cache.SpriteHolder;
import common.cache.TextPlayer;
import common.cache.TextRenderer;
import common.cache.TextSink;
import common.javax.microedition.lcdui.Graphics;
import common.render.IntPoint;
import common.render.IntValue;
import common.render.Layer;
import common.render.Probe;
import common.render.ShortPoint;
import common.render.TrigMath;
import common.render.Vector3i;
import common.render.Vertex;

/**
 * Implements Screen for the display and TextSink so that each TextPlayer animation registered in
 * getProgress calls back into showText with its name; the constructor also stores itself in the
 * static instance field.
 */
public class CourseHud implements Screen, TextSink {
    /**
     * Set by setSubState whenever the sub-state changes: true while mode is 8 or 9 at that moment,
     * false otherwise.
     */
    public static boolean isPaused;
    /**
     * True only while mode 5 is in sub-state 1; setSubState sets isAutoAim whenever this flips so
     * the scene is redrawn, and setScreen clears it for screens other than 5, 8 and 9.
     */
    public static boolean aimLocked;
    /**
     * Written by layoutGolferGrid from the golfer grid button's bounds, so other code can place
     * the ball marker next to the grid.
     */
    public static int ballScreenX;
    public static int ballScreenY;
    /**
     * True only while the mode 5 branch of paint calls holeScene.draw() with optionFlag 1, so
     * scene code can tell that overlay pass from the main drawView pass.
     */
    public static boolean inHudPass;
    /**
     * Read by layoutGolferGrid, together with scoreTotal, to place the golfer grid button; nothing
     * in this class assigns either of them.
     */
    public static int targetScreenX;
    public static int scoreTotal;
    /**
     * Set by key -9 during the shot modes 3 to 14; the next update logs, dumps and clears the
     * input queue, closes the touch controls, pops the top display and clears the flag again.
     */
    public static boolean isDebug;
    /**
     * Last constructed instance, assigned in the constructor.
     */
    static CourseHud instance;
    /**
     * Swing window around the camera yaw: in mode 5 update the camera only turns once the swing
     * angle minus ballLocation.x leaves the range from AIM_WINDOW_MIN to AIM_WINDOW_MAX.
     */
    public static final int AIM_WINDOW_MIN = TrigMath.angleFromDegrees(-10);
    public static final int AIM_WINDOW_MAX = TrigMath.angleFromDegrees(10);
    /**
     * Direction passed to aimAtPoint in modes 4 and 5; its absolute value is also the focal length
     * set on entering mode 12 and during the ball's flight.
     */
    public static final int BAR_OFFSET = TrigMath.fixedFromInt(-4);
    /**
     * Launch direction that beginShot uses when it backs the camera away from the ball.
     */
    public static final int LIMIT_OFFSET = TrigMath.toIntShifted(-1152);
    public static final int BAR_OFFSET_ALT = TrigMath.fixedFromInt(-4);
    /**
     * Pitch passed to setCursor when runAction enters mode 6.
     */
    public static final int ICON_SIZE = TrigMath.angleFromDegrees(25);
    /**
     * Pitch that aimAtPoint sets before placing the camera behind the ball.
     */
    public static final int SMALL_GAP = TrigMath.angleFromDegrees(5);
    public static final int ballRadius = TrigMath.angleFromDegrees(18);
    /**
     * Pitch used by update mode 12 when the camera jumps to a ball that comes down steeply.
     */
    public static final int LARGE_GAP = TrigMath.angleFromDegrees(25);
    /**
     * Largest random change applied to aimAngle3 per shot in runAction mode 4, in either
     * direction.
     */
    public static final int WIND_SHIFT = TrigMath.angleFromDegrees(20);
    /**
     * Limits applied to cameraYaw by moveCamera.
     */
    public static final int MIN_CAMERA_YAW = TrigMath.angleFromDegrees(45);
    public static final int MAX_CAMERA_YAW = TrigMath.angleFromDegrees(135);
    /**
     * Compared with the clock by handleKeyPress for key -48 in mode 5.
     */
    static long lastFrameTime = 0L;
    /**
     * Squared-distance tiers for getDistanceTier: 6400, 25600, 57600, 230400, 518400 and 921600
     * are the squares of 80, 160, 240, 480, 720 and 960, which matches aimAngle holding a squared
     * distance.
     */
    public static int distanceTier1 = 6400;
    public static int distanceTier2 = 25600;
    public static int distanceTier3 = 57600;
    public static int distanceTier4 = 230400;
    public static int distanceTier5 = 518400;
    public static int distanceTier6 = 921600;
    // Icon frame offsets in the ball icon strip, set by setFrameFor().
    int cursorX;
    /**
     * Vertical source offset into the ball lie strip; setFrameFor always sets it to 0.
     */
    int chosenClub;
    /**
     * Horizontal source offset into the clubs image, chosen by setPhase from the club id (0, 56 or
     * 112); drawY is the vertical offset and setPhase resets it to 0.
     */
    int drawX;
    int drawY;
    public GameManager game;
    /**
     * Created in loader step 30 together with ball; most methods dereference both without a check,
     * so they assume loading has passed that step.
     */
    public SwingController aimController;
    public GolfBall ball;
    /**
     * Loader stage of getProgress: 0 to 49 while fonts, sprites and images load, then 50 to 100
     * while the hole loads; update does its work only when it equals exactly 100.
     */
    int loadStep;
    /**
     * Squared ground distance from the ball to the aim point, as distanceSquared or
     * scaledDistanceSquared returns it; getScorePercent, renderHud and drawPowerBar take its
     * square root.
     */
    public int aimAngle;
    /**
     * Distance from the shot's start (hazardVector) to the ball, computed by computeShotTargets.
     */
    public int carryDistance;
    /**
     * Squared distance from the ball to the hole (ballOffset), computed by computeShotTargets;
     * below 256 means within 16 units, the cut-off several near-hole checks use, and 25600 is the
     * flag display cut-off in mode 7.
     */
    public int clubIndex;
    /**
     * Distance drawn under the flag marker in mode 5: the rounded root of clubIndex away from the
     * tee, or the gridData entry of the hole on the tee.
     */
    public int accumulatedDistance;
    /**
     * Set in update mode 19 when the targets left in a challenge exceed the shots left; mode 28
     * then ends the run with mode 31 instead of starting the next round.
     */
    public boolean challengeFlag;
    byte keyState;
    /**
     * Direction bits held under the code key mode: bits 1, 2, 4 and 8 make each update call
     * ball.placeBall at the yaw minus 90 degrees, plus 90, the yaw itself and plus 180, moving by
     * actionCount.
     */
    byte aimMask;
    /**
     * Number typed digit by digit under the code key mode; handleKeyPress resets it to 0 once it
     * reaches 201, and paint shows it while it is above 0.
     */
    short cheatCode;
    /// Height, speed and rebound impulse of the bouncing percentage text.
    int scrollOffset;
    int scrollVelocity;
    int scrollDrift;
    /**
     * Touch area over the golfer grid, label 2300; created in loadHudImages and moved by
     * layoutGolferGrid.
     */
    public HotSpot golferGridButton;
    public HotSpot bottomButton;
    /**
     * Seventeen arrow buttons indexed by label minus 2100, built by layoutArrowButtons; buttonsB
     * holds six icon buttons indexed by label minus 2200.
     */
    HotSpot[] arrowButtons;
    HotSpot[] buttonsB;
    /**
     * Touch sub-state of the aiming modes 5, 8 and 9: 0 shows only the grid, 1 and 2 add arrow
     * buttons, 3 is the swing; setSubState changes it and updateTimeout returns it to 0 after 3 s
     * without input.
     */
    int subState;
    /**
     * Paint countdown: runAction sets it to 4 in several modes and each paint lowers it by one
     * down to 0; drawControl draws nothing while it is above 0, so touch controls stay hidden for
     * a few frames after such a change.
     */
    int actionPhase;
    /**
     * Mode that was active before the latest runAction change; several mode set-ups branch on it.
     */
    public byte lastState;
    /**
     * Mode to return to: enterShotMode stores the interrupted mode here, mode 33 continues to it,
     * and loadShotState fills it from the saved holeStatusU.
     */
    public byte aimMode;
    /**
     * Counts paints; drawTrajectory uses it to move the dots along the predicted path.
     */
    int animTick;
    PngImage dotImage;
    PngImage fadeShotImage;
    /**
     * Layer returned by the last terrain sample in runAction; passed to holeScene.drawView when
     * the scene is rebuilt.
     */
    public Layer hitResult;
    /**
     * Horizontal offset of the sliding score panel drawn by drawScoreComparison; at 0 the panel
     * starts at the right edge, and update slides it left to a negative value and back.
     */
    public int actionTimer;
    /**
     * Kind of round; 0, 2, 3, 4, 6 and 7 share the stroke-play path in runAction and update, while
     * 1 and 5 follow courseHoles challenge data.
     */
    public byte gameType;
    protected boolean isActive;
    boolean aimLocked2;
    /**
     * Milliseconds since the last mode change: runAction zeroes it and update adds frameDelta;
     * mode 12 takes the time back while no direction is held and spends it in steps of 100.
     */
    int elapsedSteps;
    /**
     * Wider of the two row widths that drawScoreComparison measured; update slides the panel by
     * this width plus a margin.
     */
    int maxLabelWidth;
    /**
     * Set in mode 28 when the current player is ranked first but other players share the lead;
     * handleCommand then starts an extra round with gameType 7 instead of resetting.
     */
    boolean hasCaddie;
    /**
     * Bit mask of the players at rank one, from scorePanel.getLeadersMask; the gameType 7 setup
     * copies it into settings.courseId so only those slots play.
     */
    short availableHoles;
    /**
     * flagBits saved in mode 28 and restored by the gameType 7 setup; lastShotDist is the random
     * hole index (0 to 17) that this setup plays, and getStat index 11 reports it plus one.
     */
    int fadeCount;
    int lastShotDist;
    /**
     * Created in loader step 49; setNotifyState writes notification codes to it.
     */
    ByteWriter soundManager;
    /**
     * Progress bits of a key chain in handleKeyPress; each chain key sets its bit only if the
     * previous bit is set and otherwise clears the mask, so 63 means all six keys came in order.
     */
    byte buttonMask;
    private Sprite hudLabelA;
    private Sprite hudLabelB;
    private Sprite hudLabelC;
    private Sprite hudLabelD;
    private TextPlayer aimBobAnimA;
    private TextPlayer accuracyBar;
    private TextPlayer ballIconAim;
    private TextPlayer aimBar;
    private TextPlayer downBobAnim;
    private TextPlayer hudLogo;
    /**
     * Ball lie strip with 44-pixel frames; setFrameFor picks the frame.
     */
    private PngImage ballIcon;
    /**
     * Strip with 18-pixel frames indexed by settings.getClubFlag for the current slot.
     */
    private PngImage flagIcon;
    /**
     * Clubs strip drawn 56 pixels wide at the offset setPhase chose.
     */
    private PngImage ballIcon2;
    /**
     * Eight 22 by 21 frames side by side, one per 45-degree sector of the compass readout.
     */
    private PngImage compassImage;
    private PngImage arrowImage;
    private PngImage nameFont;
    private PngImage underlineImage;
    private SpriteHolder titleText;
    private SpriteHolder subtitleText;
    private SpriteHolder footerText;
    /**
     * Key code of the timed command in progress; 0 means none, and processKey and processControl
     * refuse input while it is set.
     */
    int holeNumber;
    /**
     * Pixel size of the hole icon drawn in modes 23 and 33, computed once by
     * computeCameraDistance.
     */
    private int cameraDistance;
    private TextRenderer hudFont;
    private TextRenderer largeFont;
    private Sprite iconFont;
    private Sprite messageLabel;
    /**
     * Number of record codes queued in deck.
     */
    private int deckSize;
    private PngImage hudWatermark;
    /**
     * Height of the top HUD bar image; hot spots and pointers are kept below it.
     */
    private int hudDividerHeight;
    private PngImage gaugeNeedle;
    private PngImage aimLeftRightImage;
    private PngImage aimUpDownImage;
    private PngImage flagPole;
    private PngImage bunkerIcon;
    private PngImage selectArrowsImage;
    private PngImage blackArrowsImage;
    private int hazardCount;
    private int selectArrowHeight;
    private PngImage clubIconA;
    private PngImage clubIconB;
    private PngImage arrowIcon2;
    private PngImage clubIconD;
    /**
     * Height of the aim point above the ball (negative when below), from updateBallFromShot or
     * updateBallVectors; the up or down marker next to the aim point follows its sign.
     */
    private int distanceDelta;
    // Surface type from the last ground query
    private byte inAir;
    /**
     * Result category chosen in mode 19 (0 to 7, or 9) and passed to getMenuText; aimStartY is the
     * width of the result panel that update slides in with slideState 2.
     */
    private int aimStartX;
    private int aimStartY;
    /**
     * Mode queued by setPendingEvent; runAction switches to it at the end of paint and clears it,
     * and update skips its per-frame logic while it is non-zero.
     */
    private byte cheatFlag;
    /**
     * Held-direction bits from keys and buttons: 1 and 2 from the left and right handling, 4 and 8
     * from the two vertical keys, 16 from handleKey(9); update reads them per mode.
     */
    private byte eventFlags;
    /**
     * Milliseconds since animAltSwing last changed.
     */
    private int animTimer;
    private byte ballMode;
    /**
     * Which of two label sets the HUD shows: update toggles it between 0 and 1 every 3000 ms,
     * setQueuedAction sets it directly, and a highlighted top bar forces 0.
     */
    private byte animAltSwing;
    /**
     * Hold acceleration: aimTicks gathers time while a direction is held, and every 100 ms it
     * raises aimLocked3 (up to 20) and actionCount, the step size that moveAim, moveCamera and
     * placeBall use.
     */
    private int aimTicks;
    /**
     * Milliseconds the ball has been ready in mode 12 or 35 while slideState is 3; above 1000 the
     * shot ends.
     */
    private int ballY;
    /**
     * Name of the spin animation loaded into hudLogo; animationFrames remembers the ball direction
     * it was chosen for, so the animation is only reloaded when the direction changes.
     */
    private String animationName;
    private byte animationFrames;
    /**
     * Aim offset in the camera's frame; moveAim rotates it by the yaw and adds camBase.
     */
    private int aimOffsetX;
    private int aimOffsetY;
    /**
     * Camera orbit around the ball in mode 9: moveCamera keeps the yaw between 45 and 135 degrees
     * and the distance between 235 and 8000.
     */
    private int cameraYaw;
    int cameraDistance2;
    private PngImage activePowerBarImage;
    private PngImage indicatorImage;
    private PngImage fillBar;
    private int barWidth;
    private int barHeight;
    /**
     * Time of the last input for the sub-state timeout, or -1 while the timer is stopped.
     */
    private long elapsedMs;
    /**
     * True while the swing button is held: handleKey(10) sets it and handleKey(11) or
     * handleKey(12) clears it.
     */
    private boolean altSwing;
    /**
     * Forces a scene redraw in modes 8, 9 and 39; cleared after the redraw in modes 8 and 9.
     */
    boolean holeFlagA;
    /**
     * Threshold on the ball's vertical velocity for the camera jumps in mode 12; entering mode 12
     * sets it to half of ball.maxHeight.
     */
    int frameCounter;
    /**
     * Mode queued when key -53 or -8 dismisses a chip step.
     */
    byte holeDifficulty;
    /**
     * Set when key -53 or -8 ends mode 10; update mode 19 then treats the ball as finished and
     * clears it.
     */
    boolean ballInHand;
    /**
     * Set in update mode 19 for results with aimStartX from 1 to 3 or 9; entering mode 8 or 9 then
     * jumps to mode 39, and mode 26 keeps the next mode in holeDifficulty.
     */
    boolean chipMode;
    /**
     * Set in update mode 19 when the ball stopped within clubIndex 256 of the hole; entering mode
     * 8 or 9 then jumps to mode 39 with shot type 6.
     */
    boolean confirmPressed;
    /**
     * Set in mode 10 when the strokes plus one are below the roundHandler value for the hole; mode
     * 26 uses it to start the mode 39 step.
     */
    boolean hasTouched;
    /**
     * True only while paint draws mode 5; handleKeyPress reads it.
     */
    boolean drawingAim;
    boolean dirty;
    /**
     * Set when mode 7 sends the player straight to mode 10; mode 26 then skips the mode 39 step
     * and clears it.
     */
    boolean isGameOver;
    /**
     * When true, modes 8 and 9 draw the overlay and the swing controls; key -42 toggles it in
     * those modes.
     */
    boolean ballReset = true;
    /**
     * Forces a scene redraw in the next mode 5 paint; cleared by that redraw.
     */
    private boolean busy = false;
    /**
     * Screen position of the aim point in mode 8, where nameFont is drawn.
     */
    final IntPoint ballPosition = new IntPoint();
    // Probe record used for ground queries
    Probe aimRay = new Probe();
    private final int eventDelay;
    /**
     * Time after which pendingMenuEvent fires; pendingMenuEvent is the key code to press and
     * release, or -1 for none.
     */
    private long enterFlowTick;
    private int pendingMenuEvent;
    /**
     * Scratch buffer for the widths measured by drawScoreComparison.
     */
    StringBuffer textBuffer;
    /**
     * Text ids of earned achievements, filled by drawAchievements from settings.flagBits; holds up
     * to 32.
     */
    short[] achievementIds;
    /**
     * Set in mode 28 for stroke-play rounds with no extra round pending; drawAchievements lays out
     * the summary text once and clears it.
     */
    boolean finished;
    StringBuffer summaryText;
    /**
     * Camera eye position: advanceBall moves it and hands it to the camera, and paint compares it
     * with ballPosPrev to decide whether the scene must be rebuilt.
     */
    public final Vector3i ballPos;
    /**
     * Camera yaw in x and pitch in y, set through setCursor; paint compares it with scratchPoint1
     * to detect turns.
     */
    public final IntPoint ballLocation;
    public final Vector3i ballPosPrev;
    /**
     * Direction vector from the ball for the current yaw and pitch, from ball.getAimVector or
     * launchVectorFor; advanceBall moves the camera along it.
     */
    public final Vector3i aimPos;
    /**
     * Ground point the player aims at, in the same units as ball.ballPos; its y follows the
     * terrain.
     */
    public final Vector3i aimPoint;
    /**
     * Last aim point on a playable surface, from traceBallPath or moveAim; resetBallPosition
     * places the camera above it.
     */
    public final Vector3i camTarget;
    /**
     * Seeded from the clock in the constructor; every random choice in this class reads from it.
     */
    public IntValue randomSource;
    /**
     * Per-hole byte from the course file; pinHoleCount starts each hole at its negative, and the
     * HUD shows it after string 116.
     */
    public byte[] clubTable;
    /**
     * Three rows of 18 tee distances from the course file; computeShotTargets reads the row of
     * settings.slotIndexI while the ball is on the tee.
     */
    public short[][] gridData;
    private StringBuffer hudText;
    private StringBuffer bottomText;
    private StringBuffer msgBuffer;
    /**
     * Copy of ballLocation from the previous paint.
     */
    private final IntPoint scratchPoint1;
    private final IntPoint collisionPoint;
    /**
     * Position the current shot started from, copied from ball.restPos in mode 4.
     */
    private final Vector3i hazardVector;
    /**
     * Hole position, copied from holeScene.holePosition in onEnter.
     */
    protected final Vector3i ballOffset;
    private final Vector3i debugPos;
    /**
     * Queue of message record codes shown by update while courseId is 1; appendByte adds, nextCard
     * takes from the end, and 30 marks an empty slot.
     */
    private byte[] deck;
    /**
     * Ten dot positions on a quarter arc, set in the constructor and drawn by drawIndicatorRing.
     */
    private ShortPoint[] ringOffsets;
    private final Vector3i camBase;
    /**
     * Scratch vector reused by many methods; its value does not survive between calls.
     */
    private final Vector3i camSaved;
    private final Vector3i aimDelta;
    private final Vector3i endVector;
    /**
     * Terrain vertex from the last sample; moveAim also fills it with the aim direction for the
     * facing test.
     */
    private final Vertex spinState;
    /**
     * Scratch point for projections and step vectors.
     */
    private final IntPoint pointA;
    /**
     * Shared result returned by projectPoint, computeAimOffset and computeShadowOffset, and also
     * written by update mode 12; callers must read it before the next of these calls overwrites
     * it.
     */
    private final IntPoint aimPoint2;
    private final IntPoint projectedC;
    /**
     * Full-width top bar button, label 2000; loadHudImages replaces this zero-height placeholder
     * with one as tall as the HUD bar.
     */
    public HotSpot menuButtonA;
    /**
     * Two popup buttons (labels 2302 and 2303) enabled by setAimEnabled while a message is shown;
     * loadHudImages replaces these placeholders.
     */
    public HotSpot leftAim;
    public HotSpot aimButton;
    /**
     * Last record taken from the deck, 30 when none; setScreen re-enables the popup buttons while
     * it is not 30.
     */
    byte lastRecord;
    /**
     * Screen last registered by setScreen; a change releases the old regions first.
     */
    int currentScreen;
    /**
     * Forces a scene redraw in modes 5, 8 and 9; cleared after that redraw.
     */
    boolean isAutoAim;
    StringBuffer clubText;
    /**
     * Time at which flushCommand releases the key of the timed command, or -1 for none.
     */
    long commandDeadline;
    /**
     * On-screen text animation created by showMessage; the helpers at the end of the class do
     * nothing while it is null.
     */
    AnimatedText hudListener;
    /**
     * Set by markHudEvent after a result message for a score below the hole's entry;
     * isHudEventPending reports it.
     */
    boolean hudEventPending;
    final int centerX;
    final int centerY;
    final int minHoldTime;
    final int maxHoldTime;
    /**
     * Last state sent by setNotifyState and the time until which the same state is not sent again.
     */
    byte lastNotify;
    long lastInputTime;
    /**
     * Input queue of ScreenManager; synthetic key presses and touch regions go through it.
     */
    private ScreenManager inputQueue;
    /**
     * Picks the ring image in drawIndicatorRing: 1 for dotImage, 2 for fadeShotImage, any other
     * value draws nothing; handleKey(10) resets it to 0 unless the swing controller is in state 3.
     */
    byte ballVector;
    /**
     * 1 while queued message records are being shown, 0 otherwise; setScreen skips normal button
     * setup and update pops deck records while it is 1.
     */
    public byte courseId;
    /**
     * State of the sliding score panel, driven in update: 0 slides back to 0, 1 and 2 slide left
     * until the panel is shown, 3 means settled, 4 holds at 0; getHudState returns it.
     */
    public int slideState;
    /**
     * Returned by getGravity; set once in the constructor.
     */
    private int windVariance;
    /**
     * Direction angle shown by the compass and used by computeShadowOffset; resetTurn picks it at
     * random and mode 4 shifts it at random or takes a preset.
     */
    private int aimAngle3;
    /**
     * Strength shown in the top bar (angleScale times 3600) and used by computeShadowOffset;
     * chosen per shot in mode 4 by clampDistance or a courseHoles preset.
     */
    private int angleScale;
    /**
     * Percentage shown beside the aim marker and compared with power on release; set from the
     * swing controller's club fit, getScorePercent or getPowerPercent, capped at 100 by moveAim.
     */
    public int accuracy;
    /**
     * Current mode; changed by runAction, by paint mode 33 and by enterShotMode.
     */
    public byte mode;
    /**
     * When 1, modes 8 and 9 draw the green grid into the cached scene and its contours over it;
     * set to 1 in the constructor.
     */
    private byte clubSwitchMode;
    /**
     * When 1, mode 5 draws the extra scene pass and the map crosshairs.
     */
    private byte optionFlag;
    private byte aimLocked3;
    private int actionCount;
    public byte mode2;
    /**
     * Copy of settings.autoSaveSetting taken in onEnter.
     */
    private byte busy2;
    /**
     * Ground height under the aim point from updateBallFromShot; it also seeds the next terrain
     * sample there.
     */
    private int ballVelocityY;

    /**
     * Allocates the reusable buffers, vectors and placeholder buttons once so painting allocates
     * little, seeds the random source from the clock and picks a random starting aimAngle3;
     * images, fonts and the ball and swing controllers come later from getProgress.
     */
    public CourseHud() {
        eventDelay = 1000;
        enterFlowTick = 0L;
        pendingMenuEvent = -1;
        textBuffer = new StringBuffer(64);
        achievementIds = new short[32];
        finished = false;
        summaryText = new StringBuffer(200);
        ballPos = new Vector3i();
        ballLocation = new IntPoint();
        ballPosPrev = new Vector3i();
        aimPos = new Vector3i();
        aimPoint = new Vector3i();
        camTarget = new Vector3i();
        randomSource = new IntValue();
        clubTable = new byte[18];
        gridData = new short[3][18];
        hudText = new StringBuffer(26);
        bottomText = new StringBuffer(26);
        msgBuffer = new StringBuffer(10);
        scratchPoint1 = new IntPoint();
        collisionPoint = new IntPoint();
        hazardVector = new Vector3i();
        ballOffset = new Vector3i();
        debugPos = new Vector3i();
        deck = new byte[28];
        ringOffsets = new ShortPoint[10];
        camBase = new Vector3i();
        camSaved = new Vector3i();
        aimDelta = new Vector3i();
        endVector = new Vector3i();
        spinState = new Vertex();
        pointA = new IntPoint();
        aimPoint2 = new IntPoint();
        projectedC = new IntPoint();
        // Placeholder top button with zero height; loadHudImages replaces it once the bar height
        // is known.
        menuButtonA = new HotSpot(2000, 0, 0, 320, 0);
        leftAim = new HotSpot(2302, 0, 0, 0, 0);
        aimButton = new HotSpot(2303, 0, 0, 0, 0);
        lastRecord = 30;
        currentScreen = -1;
        isAutoAim = false;
        clubText = new StringBuffer();
        commandDeadline = -1L;
        hudListener = null;
        hudEventPending = false;
        centerX = 160;
        centerY = 120;
        minHoldTime = 1500;
        maxHoldTime = 4500;
        lastNotify = -1;
        lastInputTime = 0L;
        // Publishes this object through the static instance field before any image is loaded.
        instance = this;
        inputQueue = ScreenManager.instance;
        ballVector = 0;
        courseId = 0;
        slideState = 0;
        windVariance = TrigMath.fixedFromInt(-5);
        // The camera starts with yaw 90 degrees and pitch 0.
        ballLocation.x = TrigMath.angleFromDegrees(90);
        ballLocation.y = TrigMath.angleFromDegrees(0);
        randomSource.value = (int) System.currentTimeMillis();
        // For a non-negative random value the starting direction is a whole number of degrees from
        // 0 to 359.
        aimAngle3 = TrigMath.angleFromDegrees(TrigMath.nextRandom(randomSource) % 360);
        angleScale = TrigMath.fixedFromInt(5);
        accuracy = 100;
        ballReset = true;
        mode = 1;
        clubSwitchMode = 1;
        optionFlag = 1;
        aimLocked3 = 1;
        actionCount = 1;
        // Offsets of the dots along a quarter circle
        for (int i = 0; i < 10; i++) {
            ringOffsets[i] = new ShortPoint();
            // The angle runs from 0 to 81 degrees in steps of 9. x is minus 50 times the sine and
            // y is 90 times the cosine less 90, both shifted right by 8, so when cosFixed of 0 is
            // 256 the first dot sits at (0, 0).
            ringOffsets[i].x = (short) (-TrigMath.sinFixed(TrigMath.angleFromDegrees(i * 9)) * 50 >> 8);
            ringOffsets[i].y = (short) ((TrigMath.cosFixed(TrigMath.angleFromDegrees(i * 9)) * 90 >> 8) - 90);
        }
    }

    /**
     * Called at the start of every update: once the delay set by setPendingMenu has passed, it
     * presses and releases the stored key on the input queue and forgets it, so a select arrow
     * held past one second yields one extra key tap.
     */
    private void clearPendingMenu() {
        if (pendingMenuEvent != -1 && enterFlowTick < System.currentTimeMillis()) {
            inputQueue.keyPressed(pendingMenuEvent);
            inputQueue.keyReleased(pendingMenuEvent);
            pendingMenuEvent = -1;
        }
    }

    /**
     * Rounds a value with 4 fraction bits to the nearest whole number, halves going up: 40 (2.5)
     * has low bits 8 and becomes 56 >> 4 = 3, while 39 becomes 2.
     */
    public static final int fixedToPixel(int i1) {
        return ((i1 & 0xf) >= 8 ? i1 + 16 : i1) >> 4;
    }

    /**
     * Multiplies two values with 8 fraction bits: 512 times 384 shifted right by 8 gives 768, that
     * is 2 times 1.5 is 3.
     */
    public static final int multiplyFixed(int i1, int i2) {
        return i1 * i2 >> 8;
    }

    /**
     * Divides i1 by i2 after shifting i1 left by i3 bits, so the quotient keeps i3 fraction bits;
     * a zero divisor returns 0 instead of throwing. Example: divideFixed(3, 4, 8) is 768 / 4 =
     * 192, which is 0.75 with 8 fraction bits.
     */
    public static final int divideFixed(int i1, int i2, int i3) {
        return i2 == 0 ? 0 : (i1 << i3) / i2;
    }

    /// Turns the camera until the target is projected near the screen's horizontal center.
    private int searchCameraAngle(GameManager gameMgr, Vector3i target) {
        // At most 15 tries: each moves the yaw by one unit toward the side the target is projected
        // on, re-rotates the camera through setCursor and projects again, stopping early once x
        // lies from 159 to 161; the final yaw is returned even if the window was not reached.
        int attempts = 15;
        do {
            gameMgr.holeScene.project(target, projectedC);
            if (projectedC.x > 161) {
                ballLocation.x++;
            } else {
                if (projectedC.x >= 159) {
                    break;
                }
                ballLocation.x--;
            }
            setCursor(ballLocation.x, ballLocation.y);
        } while (--attempts > 0);
        return ballLocation.x;
    }

    /**
     * Squared distance in the x-z plane only, height ignored, with each axis taken as an absolute
     * difference shifted right by 4 before squaring. Example: an x difference of 160 and equal z
     * gives 10 * 10 = 100.
     */
    public static final int distanceSquared(Vector3i from, Vector3i to) {
        int i1 = TrigMath.absFixed(from.x - to.x) >> 4;
        int i2 = TrigMath.absFixed(from.z - to.z) >> 4;
        return i1 * i1 + i2 * i2;
    }

    /**
     * Draws two rows at the bottom right: the first value (carryDistance in every call) on top and
     * the second (the distance to the hole) below, each with a 10-pixel icon frame, the number,
     * GameManager.scratch and an underline. x is actionTimer, so x + 320 starts at the right edge
     * and moves left as the panel slides in.
     */
    private void drawScoreComparison(Graphics g, int x, int par, int score) {
        // Each value is formatted once into textBuffer for measuring and then again into hudText
        // for drawing, so the measuring does not disturb the drawing buffer.
        int parRounded = game.getFormattedValue(par, 0, game.settings.swingMeterSetting);
        textBuffer.setLength(0);
        textBuffer.append(parRounded).append(GameManager.scratch);
        int parWidth = hudFont.measureText(textBuffer);
        int scoreRounded = game.getFormattedValue(score, 0, game.settings.swingMeterSetting);
        textBuffer.setLength(0);
        textBuffer.append(scoreRounded).append(GameManager.scratch);
        int scoreWidth = hudFont.measureText(textBuffer);
        // The narrower row is shifted right by the width difference so both rows end at the same
        // x. maxLabelWidth keeps the wider width.
        if (parWidth > scoreWidth) {
            maxLabelWidth = parWidth;
            int offset = parWidth - scoreWidth;
            hudText.setLength(0);
            game.getFormattedValue(par, 0, game.settings.swingMeterSetting);
            hudText.append(parRounded).append(GameManager.scratch);
            // Source x 0 picks the first 10-pixel icon frame for the top row; the bottom row uses
            // source x 10.
            arrowImage.drawClipped(g, x + 320, 435 + 3 - 1, 10, arrowImage.getHeight(), 0, 0);
            hudFont.drawText(g, hudText, x + 320 + 10, 435, 0);
            // The second row starts 4 pixels below the first underline, which itself sits a line
            // height plus 2 below the first row.
            int yPos = hudFont.getLineHeight() + 2 + 435;
            underlineImage.drawAt(g, x + 320, yPos);
            int secondY = yPos + 4;
            game.getFormattedValue(score, 0, game.settings.swingMeterSetting);
            hudText.setLength(0);
            hudText.append(scoreRounded).append(GameManager.scratch);
            arrowImage.drawClipped(g, x + 320 + offset, secondY + 3, 10, arrowImage.getHeight(), 10, 0);
            hudFont.drawText(g, hudText, x + 320 + 10 + offset, secondY, 0);
            int secondUnderlineY = hudFont.getLineHeight() + 2 + secondY;
            underlineImage.drawAt(g, x + 320 + offset, secondUnderlineY);
        } else {
            maxLabelWidth = scoreWidth;
            int offset = scoreWidth - parWidth;
            hudText.setLength(0);
            game.getFormattedValue(par, 0, game.settings.swingMeterSetting);
            hudText.append(parRounded).append(GameManager.scratch);
            arrowImage.drawClipped(g, x + 320 + offset, 435 + 3 - 1, 10, arrowImage.getHeight(), 0, 0);
            hudFont.drawText(g, hudText, x + 320 + 10 + offset, 435, 0);
            int yPos = hudFont.getLineHeight() + 2 + 435;
            underlineImage.drawAt(g, x + 320 + offset, yPos);
            int secondY = yPos + 4;
            hudText.setLength(0);
            game.getFormattedValue(score, 0, game.settings.swingMeterSetting);
            hudText.append(scoreRounded).append(GameManager.scratch);
            arrowImage.drawClipped(g, x + 320, secondY + 3, 10, arrowImage.getHeight(), 10, 0);
            hudFont.drawText(g, hudText, x + 320 + 10, secondY, 0);
            int secondUnderlineY = hudFont.getLineHeight() + 2 + secondY;
            underlineImage.drawAt(g, x + 320, secondUnderlineY);
        }
    }

    /**
     * Draws one dot per full 10 percent of current, so 57 draws 5 dots and 100 draws all 10; max
     * picks the image (1 dotImage, 2 fadeShotImage) and any other value draws nothing. The dots
     * sit at ringOffsets relative to (offset, y).
     */
    private void drawIndicatorRing(Graphics g, int offset, int y, int current, int max) {
        PngImage img;
        if (max == 1) {
            img = dotImage;
        } else {
            if (max != 2) {
                return;
            }
            img = fadeShotImage;
        }
        for (int i = 0; i < current * 10 / 100; i++) {
            img.drawAt(g, ringOffsets[i].x + offset, ringOffsets[i].y + y);
        }
    }

    /**
     * Scales by 1.0936 in integer arithmetic, then adds 16 when the low 4 bits are 8 or more so a
     * later shift by 4 rounds to nearest. Example: 1000 gives 10936000 / 10000 = 1093, whose low
     * bits are 5, so 1093 is returned.
     */
    public static final int toFixedScale(int i1) {
        int scaled = i1 * 10936 / 10000;
        return (scaled & 0xf) >= 8 ? scaled + 16 : scaled;
    }

    /**
     * Returns sqrtFixed of -p3 times p1 shifted left by 8, divided by cos(p2) times sin(p2)
     * shifted right by 8; p3 is expected to be negative so the root's argument is positive, and p2
     * must not make that product 0, or the integer division throws.
     */
    public static final int computeAngle(int p1, int p2, int p3) {
        return TrigMath.sqrtFixed((-p3 * p1 << 8) / (TrigMath.cosFixed(p2) * TrigMath.sinFixed(p2) >> 8));
    }

    /**
     * Squared planar distance with coarser scaling than distanceSquared: each axis difference is
     * shifted right by 2, squared and shifted right by 4. Example: dx = 64 gives 16, then 256,
     * then 16.
     */
    public static final int scaledDistanceSquared(Vector3i v1, Vector3i v2) {
        int dx = v1.x - v2.x >> 2;
        int dz = v1.z - v2.z >> 2;
        return (dx * dx >> 4) + (dz * dz >> 4);
    }

    /**
     * Draws the top HUD bar: background stripes, three dividers, a left and middle label pair
     * chosen by animAltSwing and gameType, and on the right either the compass or, when cacheOnly
     * is true, the distance to the aim point. Outside gameType 1 it also fills the bottom labels
     * with club and shot data and calls drawTitle unless the bar is held.
     */
    private void renderHud(Graphics g, boolean cacheOnly) {
        // save previous color
        int previousColor = g.getColor();
        drawBackground(g);
        // Holding the top bar always shows the first label set.
        if (menuButtonA.highlighted) {
            animAltSwing = 0;
        }
        // hole and par labels
        switch (animAltSwing) {
            case 0:
                switch (gameType) {
                    case 1:
                    case 5:
                        {
                            // Challenge types show the hole title from courseHoles and the target
                            // index out of the total count, such as 3/10.
                            hudText.setLength(0);
                            bottomText.setLength(0);
                            hudText.append(game.strings.getString(game.courseHoles.holes[game.settings.roundState].posX));
                            int holeNumber = game.courseHoles.indexOf((int) game.settings.lieCode, (int) game.settings.windLevel, (int) game.settings.roundState);
                            int holeCount = game.courseHoles.countTotal((int) game.settings.roundState);
                            bottomText.append(holeNumber).append('/').append(holeCount);
                            break;
                        }
                    default:
                        {
                            // Other types show string 126 and the message text for the current
                            // player slot.
                            hudText.setLength(0);
                            bottomText.setLength(0);
                            hudText.append(game.strings.getString(126));
                            bottomText.append(game.getMessageText(game.settings.currentHole));
                            break;
                        }
                }
                break;
            case 1:
                {
                    // The second set shows the hole number after string 117 and this hole's
                    // clubTable entry after string 116.
                    hudText.setLength(0);
                    bottomText.setLength(0);
                    hudText.append(game.strings.getString(117)).append(" ").append(game.settings.getCurrentHoleValue());
                    bottomText.append(game.strings.getString(116)).append(" ").append(clubTable[game.settings.getCurrentHoleValue() - 1]);
                    break;
                }
            default:
                break;
        }

        // measure text and compute divider positions
        StringBuffer widthTest = new StringBuffer(26);
        StringBuffer parWidthTest = new StringBuffer(26);
        StringBuffer labelWidthTest = new StringBuffer(26);
        // Widths are measured on sample text with the widest expected numbers (two digits for the
        // hole, one for the entry) so the dividers do not move as the numbers change.
        widthTest.append(game.strings.getString(117)).append(" 00");
        parWidthTest.append(game.strings.getString(116)).append(" 0");
        labelWidthTest.append(game.strings.getString(126)).append(" ");
        int maxWidth = Math.max(hudFont.measureText(widthTest), hudFont.measureText(parWidthTest));
        int textWidth = Math.max(hudFont.measureText(labelWidthTest), maxWidth);

        // draw dividers and text
        hudWatermark.drawAnchored(g, textWidth, 0, 20);
        // The second divider sits at twice the text width plus half a divider, and the third two
        // divider widths to its right.
        int xA = (textWidth << 1) + (hudWatermark.getWidth() >> 1);
        hudWatermark.drawAnchored(g, xA, 0, 20);
        hudWatermark.drawAnchored(g, xA + hudWatermark.getWidth() + hudWatermark.getWidth(), 0, 20);
        largeFont.drawText(g, hudText, 2, hudWatermark.getHeight() / 2, 2560);
        largeFont.drawText(g, bottomText, (textWidth >> 1) + ((hudWatermark.getWidth() >> 1) + textWidth), hudWatermark.getHeight() / 2, 4608);

        if (menuButtonA.highlighted) {
            switch (mode) {
                case 14:
                case 23:
                case 24:
                case 25:
                    // While the top bar is held, these mode states swap the wind readout for
                    // the distance readout.
                    cacheOnly = true;
                    break;
                default:
                    break;
            }
        }
        if (!cacheOnly) {
            // wind direction relative to the camera, in eighths of a turn
            int angleDiff = (ballLocation.x - aimAngle3) % TrigMath.angleFromDegrees(360);
            int iconFrame;
            if (angleDiff > 0) {
                // Adding 22 degrees before dividing by 45 rounds to the nearest eighth of a turn.
                // Example: a difference of -90 degrees gives (90 + 22) / 45 = 2, and +90 degrees
                // gives (360 - 90 + 22) / 45 = 6.
                iconFrame = (TrigMath.angleFromDegrees(360) - Math.abs(angleDiff) + TrigMath.angleFromDegrees(22)) / TrigMath.angleFromDegrees(45);
            } else {
                iconFrame = (Math.abs(angleDiff) + TrigMath.angleFromDegrees(22)) / TrigMath.angleFromDegrees(45);
            }
            // A result of 8, from a difference within 22 degrees of a full turn, wraps to frame 0.
            int frame = iconFrame > 7 ? 0 : iconFrame;
            // The strength shown is angleScale times 3600, formatted with style 3.
            int angleValue = angleScale * 3600;
            compassImage.drawClipped(g, 298, (hudDividerHeight - 21) / 2, 22, 21, frame * 22, 0);
            int displayAngle = game.getFormattedValue(angleValue, 3, game.settings.swingMeterSetting);
            hudText.setLength(0);
            hudText.append(displayAngle).append(" ").append(GameManager.scratch);
            int textWidthA = hudFont.measureText(hudText) + 4;
            String tempA = hudText.toString();
            hudText.setLength(0);
            hudText.append(tempA.toUpperCase());
            largeFont.drawText(g, hudText, 296, hudWatermark.getHeight() / 2, 8704);
        } else {
            int prevDrift = game.holeScene.greenGrid.heightAt(ballOffset, ballOffset);
            camSaved.x = TrigMath.toIntShifted(ball.ballPos.x);
            camSaved.y = TrigMath.toIntShifted(ball.ballPos.y);
            camSaved.z = TrigMath.toIntShifted(ball.ballPos.z);
            int delta2 = prevDrift - game.holeScene.greenGrid.heightAt(camSaved, ballOffset);
            // The readout splits the formatted distance to the aim point into a whole part and a
            // remainder: by 100 with swingMeterSetting 1 (unit string 125), otherwise by 36 (unit
            // string 124). Example: 1234 shows 12 and 34 with setting 1, and 34 and 10 otherwise.
            int dist = Math.abs(game.getFormattedValue(TrigMath.sqrtFixed(aimAngle), 2, game.settings.swingMeterSetting));
            int wholeDist;
            int fracDist;
            StringBuffer distUnit;
            if (game.settings.swingMeterSetting == 1) {
                distUnit = game.strings.getString(125);
                wholeDist = dist / 100;
                fracDist = dist % 100;
            } else {
                distUnit = game.strings.getString(124);
                wholeDist = dist / 36;
                fracDist = dist % 36;
            }
            hudText.setLength(0);
            bottomText.setLength(0);
            hudText.append(wholeDist).append(distUnit);
            bottomText.append(fracDist).append(GameManager.scratch);
            widthTest.setLength(0);
            widthTest.append("00").append(distUnit).append(" 00").append(GameManager.scratch);
            int offsetX = hudFont.measureText(widthTest) + 4 - hudFont.measureText(hudText) - hudFont.measureText(bottomText) >> 1;
            String distTemp2 = hudText.toString();
            hudText.setLength(0);
            hudText.append(distTemp2.toUpperCase());
            String distTemp3 = bottomText.toString();
            bottomText.setLength(0);
            bottomText.append(distTemp3.toUpperCase());
            // The remainder is drawn at x 318 and the whole part to its left, offset by the
            // remainder's width plus 2.
            largeFont.drawText(g, hudText, 318 - largeFont.measureText(bottomText) - 2, hudWatermark.getHeight() / 2, 8704);
            largeFont.drawText(g, bottomText, 318, hudWatermark.getHeight() / 2, 8704);
        }

        // The bottom labels and the club strip offset are only prepared outside gameType 1.
        if (gameType != 1) {
            switch (animAltSwing) {
                case 0:
                    {
                        int clubDistance = aimController.currentClub().selectA(clubIndex);
                        // A club distance of zero falls back to the pin distance, which is the
                        // square root of aimAngle shifted right by 4.
                        int distance = clubDistance == 0 ? TrigMath.sqrtFixed(aimAngle) >> 4 : clubDistance;
                        int displayDistance = game.getFormattedValue(distance, 0, game.settings.swingMeterSetting);
                        hudText.setLength(0);
                        bottomText.setLength(0);
                        hudText.append(game.strings.getString(aimController.currentClub().scale)).append(" ");
                        bottomText.append(displayDistance).append(GameManager.scratch);
                        break;
                    }
                case 1:
                    hudText.setLength(0);
                    bottomText.setLength(0);
                    // The second set shows a shot counter: for gameType 1 total shots out of
                    // courseHoles' extraValue, for 5 the same plus one, otherwise string 120 and
                    // the number of the next stroke on this hole.
                    switch (gameType) {
                        case 1:
                            {
                                hudText.append(game.strings.getString(306));
                                bottomText.append(game.settings.getTotalShots()).append('/').append(game.courseHoles.holes[game.settings.roundState].extraValue);
                                break;
                            }
                        case 5:
                            {
                                hudText.append(game.strings.getString(131));
                                bottomText.append(game.settings.getTotalShots() + 1).append('/').append(game.courseHoles.holes[game.settings.roundState].extraValue);
                                break;
                            }
                        default:
                            {
                                hudText.append(game.strings.getString(120)).append(" ");
                                bottomText.append(game.settings.getShotCount(game.settings.getCurrentHoleValue()) + 1);
                                break;
                            }
                    }
                    break;
                default:
                    break;
            }
            widthTest.setLength(0);
            parWidthTest.setLength(0);
            if (gameType != 1 && gameType != 5) {
                widthTest.append(game.strings.getString(aimController.currentClub().scale));
            } else if (hudFont.measureText(game.strings.getString(131)) > hudFont.measureText(game.strings.getString(aimController.currentClub().scale))) {
                widthTest.append(game.strings.getString(131));
            } else {
                widthTest.append(game.strings.getString(aimController.currentClub().scale));
            }
            int clubDistance = aimController.currentClub().selectA(clubIndex);
            int distance = clubDistance == 0 ? TrigMath.sqrtFixed(aimAngle) >> 4 : clubDistance;
            game.getFormattedValue(distance, 0, game.settings.swingMeterSetting);
            parWidthTest.append("000").append(GameManager.scratch);
            // Updates drawX, the clubs strip offset that drawControl and drawPowerBar use, for the
            // current club.
            setPhase(aimController.clubId());
            if (!menuButtonA.highlighted) {
                drawTitle(g);
            }
        }
        // Aim modes 5 and 8 and the modes 6 and 9 also draw the soft keys.
        switch (mode) {
            case 5:
            case 8:
                game.drawSoftKeys(g, -1, -1, true);
                break;
            case 6:
            case 9:
                game.drawSoftKeys(g, -1, -1, true);
                break;
            default:
                break;
        }
        // Restores the caller's colour, which the stripes and text changed.
        g.setColor(previousColor);
    }

    /**
     * Scales by 39.37 in integer arithmetic, then adds 256 when the low 8 bits are 128 or more so
     * a later shift by 8 rounds to nearest. Example: 10 gives 39370 / 100 = 393, whose low byte is
     * 137, so 649 is returned.
     */
    public static final int toFixedByte(int i1) {
        int scaled = i1 * 3937 / 100;
        return (scaled & 0xff) >= 128 ? scaled + 256 : scaled;
    }

    /// Draws the power percentage as text that falls and bounces.
    private void drawScrollPercent(Graphics g) {
        hudText.setLength(0);
        hudText.append(aimController.power).append('%');
        int w = hudFont.measureText(hudText);
        // Each frame the text rises by scrollVelocity and the velocity drops by 3; on reaching the
        // ground the next bounce starts at half the previous one, kept in scrollDrift. Example
        // from mode 11 with power 80: it starts at 10, bounces again at 5, 2 and 1, then rests at
        // 0.
        scrollOffset += scrollVelocity;
        scrollVelocity -= 3;
        if (scrollOffset <= 0) {
            scrollVelocity = scrollDrift >>= 1;
            scrollOffset = 0;
        }
        // Centred at x 160 and drawn 30 pixels above the bottom edge, lifted by the bounce height.
        hudFont.drawText(g, hudText, 160 - (w >> 1), 480 - scrollOffset - 30, 0);
    }

    /**
     * Takes the absolute value, divides by 1000 first (dropping the remainder), multiplies by 6214
     * / 10000, converts with toIntShifted and applies the same half-up adjustment on the low 4
     * bits as toFixedScale.
     */
    public static final int toDistanceYards(int i1) {
        int converted = TrigMath.toIntShifted(TrigMath.absFixed(i1) / 1000 * 6214 / 10000);
        return (converted & 0xf) >= 8 ? converted + 16 : converted;
    }

    /**
     * Draws a green line (colour 0x00C800) on the minimap from the ball's rest position to the aim
     * point at ground level, clipped to the map rectangle; the previous clip and colour are
     * restored afterwards.
     */
    private void renderFrame(GameManager gameMgr, Graphics g) {
        int prevColor = g.getColor();
        camBase.x = TrigMath.toIntShifted(aimPoint.x);
        camBase.z = TrigMath.toIntShifted(aimPoint.z);
        camBase.y = 0;
        gameMgr.holeScene.projectMap(camBase, pointA);
        gameMgr.holeScene.projectMap(ball.restPos, aimPoint2);
        g.setColor(51200);
        ScreenManager.saveClip(g);
        g.setClip(gameMgr.holeScene.mapX, game.holeScene.mapY, game.holeScene.mapWidth, game.holeScene.mapHeight);
        g.drawLine(aimPoint2.x, aimPoint2.y, pointA.x, pointA.y);
        ScreenManager.restoreClip(g);
        g.setColor(prevColor);
    }

    /**
     * Opens the clip to the full 320 by 480 screen and fills the top bar area in two stripes,
     * lighter grey over darker grey, each half the divider image tall.
     */
    private void drawBackground(Graphics g) {
        int height = hudFont.getLineHeight() + 4;
        g.setClip(0, 0, 320, 480);
        g.setRGB(102, 102, 102);
        g.fillRect(0, 0, 320, hudWatermark.getHeight() >> 1);
        g.setRGB(52, 52, 52);
        g.fillRect(0, hudWatermark.getHeight() >> 1, 320, hudWatermark.getHeight() >> 1);
    }

    /**
     * Takes the absolute value times 328 / 100, converts it with toIntShifted and adds 16 when the
     * low 4 bits are 8 or more.
     */
    public static final int toMetersScaled(int i1) {
        int converted = TrigMath.toIntShifted(TrigMath.absFixed(i1) * 328 / 100);
        return (converted & 0xf) >= 8 ? converted + 16 : converted;
    }

    /// Action 1 schedules an event to be posted after a delay, action 2 cancels it.
    private void setPendingMenu(int menuId, int event) {
        switch (menuId) {
            case 1:
                // Scheduling a different event first fires the old one if its time has already
                // passed, so an overdue tap is not lost; the new event then waits 1000 ms.
                if (pendingMenuEvent != -1 && event != pendingMenuEvent && enterFlowTick < System.currentTimeMillis()) {
                    inputQueue.keyPressed(pendingMenuEvent);
                    inputQueue.keyReleased(pendingMenuEvent);
                }
                pendingMenuEvent = event;
                enterFlowTick = System.currentTimeMillis() + 1000L;
                break;
            case 2:
                // A release cancels only the event it scheduled, so releasing another button
                // leaves a pending tap in place.
                if (pendingMenuEvent != -1 && event == pendingMenuEvent) {
                    pendingMenuEvent = -1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the predicted flight as ball and shadow sprites at growing sample times; the start
     * time cycles through 0 to 360 in steps of 40 with animTick so the dots appear to move. When
     * findPoint fails, the shadow is set back to the ball's own position and the method returns.
     */
    private void drawTrajectory(GameManager gameMgr, Graphics g) {
        if (ball.trajectory.length != 0) {
            IntPoint projectedBall = new IntPoint();
            Vector3i debugTarget = new Vector3i();
            Vector3i ballPos = new Vector3i();
            // Times grow quickly: starting at 40, the next are 2 * 40 + 2 * 150 = 380 and then 2 *
            // 380 + 3 * 150 = 1210, so only a few points are drawn before findPoint fails.
            int time = animTick * 40 % 400;
            int runIndex = 1;
            while (true) {
                // findPoint receives a quarter of the time as its second argument.
                int height = time >> 2;
                if (!ball.findPoint(gameMgr, height, ballPos, debugTarget, 0)) {
                    ball.updateShadow((byte) 0, this.ballPos, ball.ballPos);
                    return;
                }
                ball.updateShadow((byte) 0, this.ballPos, debugTarget);
                gameMgr.holeScene.project(debugTarget, projectedBall);
                int shadowX = projectedBall.x - (ball.ballSprite.getWidth() >> 1);
                // The shadow is drawn 4 pixels lower than the ball sprite, both centred on the
                // projected point.
                int shadowY = projectedBall.y - ball.ballSprite.getHeight() + 4;
                ball.shadowAnim.draw(g, shadowX, shadowY);
                int indicatorX = projectedBall.x - (ball.ballSprite.getWidth() >> 1);
                int indicatorY = projectedBall.y - ball.ballSprite.getHeight();
                ball.ballAnim.draw(g, indicatorX, indicatorY);
                runIndex++;
                time = runIndex * 150 + time + time;
            }
        }
    }

    // Course HUD: draws the title and power meters, loads course data, and tracks the ball and aim positions.


   private void drawTitle(Graphics g) {
      // Uppercases the two label buffers in place and draws them side by side near the bottom
      // edge, 2 pixels apart, then draws the lie and flag icons through drawPowerMeters.
      String clubName = this.hudText.toString();

      this.hudText.setLength(0);
      this.hudText.append(clubName.toUpperCase());

      String clubType = this.bottomText.toString();

      this.bottomText.setLength(0);
      this.bottomText.append(clubType.toUpperCase());

      this.largeFont.drawText(g, this.hudText, 40, 478, 0xc00);
      this.largeFont.drawText(g, this.bottomText, 42 + this.largeFont.measureText(this.hudText), 478, 0xc00);
      this.drawPowerMeters(g);
   }

   private void drawPowerMeters(Graphics g) {
      final int FRAME_W = 44;
      // clubFlag picks the 18-pixel frame of the flag icon for the current slot.
      int clubFlag = this.game.settings.getClubFlag(this.game.settings.slotIndexI);
      // setFrameFor leaves the source offsets in cursorX and chosenClub, which are read right
      // after.
      this.setFrameFor(this.ball.lie);
      int frameX = this.cursorX;
      int frameY = this.chosenClub;
      this.ballIcon.drawClipped(g, 260, 441, FRAME_W, this.ballIcon.getHeight(), frameX, frameY);
      this.flagIcon.drawClipped(g, 273, 454, 18, this.flagIcon.getHeight(), clubFlag * 18, 0);
   }

   /**
    * Loads the course file for courseType into clubTable and gridData. The name comes from
    * appendCourseCode: when the region is not unlocked the code is repeated after a slash, and
    * crs_ is inserted after the first slash, or at the start when there is none, giving
    * code/crs_code or crs_code.
    */
   private void loadCourseData(byte courseType) {
      StringBuffer buffer = new StringBuffer(64);
      this.game.settings.appendCourseCode(courseType, buffer, false);

      if (!this.game.settings.regionCrsUnlocked[courseType]) {
         buffer.append("/" + buffer);
      }

      byte[] data = ResourceCache.loadEntry(buffer.insert(buffer.indexOf("/") + 1, "crs_").toString());
      int pos = 0;

      // Data starts with the "CRS" magic
      if (data[pos++] == 67 && data[pos++] == 82 && data[pos++] == 83) {
         int i = 0;

         // Bytes 3 to 20 are the 18 per-hole values.
         while (i < 18) {
            this.clubTable[i++] = data[pos++];
         }

         for (i = 0; i < 3; i++) {
            for (int holeInRound = 0; holeInRound < 18; holeInRound++) {
               // Three rows of 18 little-endian 16-bit values follow; the cast to short turns
               // values of 32768 or more negative. A full read needs 129 bytes, and when the first
               // three bytes do not match both tables keep their previous contents.
               int distance = (data[pos + 1] & 0xFF) << 8 | data[pos] & 0xFF;

               pos += 2;
               this.gridData[i][holeInRound] = (short)distance;
            }
         }
      }

   }

   /**
    * Draws string 307 right-aligned 2 pixels from the right edge, just above y 420.
    */
   private void drawClubLabel(Graphics g) {
      StringBuffer clubName = this.game.strings.getString(307);
      this.hudFont.drawText(g, clubName, 320 - this.hudFont.measureText(clubName) - 2, 420 - this.hudFont.getMaxLineWidth() - 2, 0);
   }

   // ── Helpers ───────────────────────────────────────────────────────────────

   /** Drops the aim point onto the ground and records the surface found there. */
   private void updateBallFromShot(GameManager state) {
      // The terrain sample starts at the aim point's x and z and at the ground height found last
      // time.
      debugPos.x = TrigMath.toIntShifted(aimPoint.x);
      debugPos.z = TrigMath.toIntShifted(aimPoint.z);
      debugPos.y = this.ballVelocityY;

      aimRay.point.copyFrom(debugPos);
      // When the sample finds nothing the previous height is kept; the sampled point, vertex and
      // surface flag are copied either way.
      if (state.holeScene.sampleTerrain(aimRay) != null) {
         this.ballVelocityY = aimRay.point.y;
      }

      debugPos.copyFrom(aimRay.point);
      spinState.copyFrom(aimRay.vertex);
      this.inAir = aimRay.flag;

      aimPoint.y = TrigMath.fromIntShifted(this.ballVelocityY);
      // Positive when the aim point is higher than the ball.
      this.distanceDelta = TrigMath.toIntShifted(aimPoint.y - ball.ballPos.y);
   }

   /** True when the surface type is neither 0 nor 9. */
   private boolean isBallInPlay(byte surfType) {
      return surfType != 0 && surfType != 9;
   }

   /** Steps back from the aim point toward the ball until a surface passes isBallInPlay(). */
   private void traceBallPath(byte surfType) {
      // The vector from the ball to the aim point is cut into stepCount parts (its length shifted
      // right by 4, plus one so it is never 0), each kept with 8 fraction bits in pointA.
      aimDelta.x = aimPoint.x - ball.ballPos.x >> 4;
      aimDelta.z = aimPoint.z - ball.ballPos.z >> 4;

      int stepCount = (TrigMath.sqrtFixed(aimDelta.x * aimDelta.x + aimDelta.z * aimDelta.z) >> 4) + 1;

      pointA.x = divideFixed(aimDelta.x, stepCount, 8);
      pointA.y = divideFixed(aimDelta.z, stepCount, 8);
      camSaved.x = TrigMath.toIntShifted(this.aimPoint.x);
      camSaved.y = TrigMath.toIntShifted(this.aimPoint.y);
      camSaved.z = TrigMath.toIntShifted(this.aimPoint.z);

      // Each unplayable sample moves the probe three parts back toward the ball and samples again;
      // when surfType is already playable the loop does not run and camTarget becomes the aim
      // point itself.
      while (!this.isBallInPlay(surfType)) {
         aimRay.point.copyFrom(camSaved);
         game.holeScene.sampleTerrain(aimRay);
         camSaved.copyFrom(aimRay.point);
         spinState.copyFrom(aimRay.vertex);
         surfType = aimRay.flag;

         if (!this.isBallInPlay(surfType)) {
            camSaved.x -= TrigMath.toIntShifted(pointA.x * 3);
            camSaved.z -= TrigMath.toIntShifted(pointA.y * 3);
         }
      }

      this.camTarget.x = TrigMath.fromIntShifted(camSaved.x);
      this.camTarget.y = TrigMath.fromIntShifted(camSaved.y);
      this.camTarget.z = TrigMath.fromIntShifted(camSaved.z);
   }

   /** Compute pixel and fixed-point shot distances for the HUD. */
   private void computeShotTargets(GameManager state) {
      debugPos.x = TrigMath.toIntShifted(ball.ballPos.x);
      debugPos.y = TrigMath.toIntShifted(ball.ballPos.y);
      debugPos.z = TrigMath.toIntShifted(ball.ballPos.z);

      // hazardVector holds the shot's start, so carryDistance is how far the ball now is from
      // where it was hit.
      this.carryDistance = distanceSquared(debugPos, this.hazardVector);
      this.carryDistance = TrigMath.toIntShifted(TrigMath.sqrtFixed(this.carryDistance));
      // clubIndex stays squared; callers compare it with 256 or 25600 or take the root themselves.
      this.clubIndex = distanceSquared(debugPos, this.ballOffset);

      // On the tee the distance comes from the course table.
      boolean onTee = state.holeScene.teePosition.x == debugPos.x
            && state.holeScene.teePosition.y == debugPos.y
            && state.holeScene.teePosition.z == debugPos.z;

      if (!onTee) {
         // Away from the tee the shown distance is the root of clubIndex, turned back with
         // fixedFromInt and given half a unit so a later shift rounds to nearest.
         int root = TrigMath.sqrtFixed(this.clubIndex) >> 8;
         this.accumulatedDistance = TrigMath.fixedFromInt(root) + (TrigMath.fixedFromInt(1) >> 1);
      } else {
         // On the tee the value comes from the course table row of the current slot and the
         // 1-based hole number.
         this.accumulatedDistance = this.gridData[state.settings.slotIndexI][state.settings.getCurrentHoleValue() - 1];
      }
   }

   // Picks the icon frame offset for the given lie type
   private void setFrameFor(byte lieType) {
      // Offsets are multiples of the 44-pixel frame width drawPowerMeters uses: lie 1 and unknown
      // lies give 0, lie 2 gives 44, lie 3 gives 88, lies 5, 6 and 10 give 132, and lies 4 and 7
      // give 176.
      int offset = 0;
      switch (lieType) {
         case 1:
            offset = 0;
            break;
         case 2:
            offset = 44;
            break;
         case 3:
            offset = 88;
            break;
         case 4:
         case 7:
            offset = 176;
            break;
         case 5:
         case 6:
         case 10:
            offset = 132;
            break;
         default:
            offset = 0;
            break;
      }

      this.cursorX = offset;
      this.chosenClub = 0;
   }


    // Switches to the queued mode: leaves the previous mode, then sets up the new one.
    private void runAction(GameManager manager) {
        // Does nothing unless a mode was queued. Every case except 8 and 9 returns from the
        // switch, so the block after it (the lastState 7 camera setup and the chip and confirm
        // jumps to mode 39) runs only when entering mode 8 or 9.
        if (cheatFlag != 0) {
            elapsedSteps = 0;
            aimTicks = 0;
            aimLocked3 = 1;
            // The mode changes first, so every case below sees the new mode while lastState holds
            // the old one.
            lastState = mode;
            mode = cheatFlag;
            cheatFlag = 0;
            // Mode 33 registers the touch regions of the mode it will lead to.
            setScreen(mode == 33 ? (int) aimMode : (int) mode);
            eventFlags = 0;
            aimTicks = 0;
            // Undoes the old mode: leaving mode 3 restores zoom 1 and resets the panel, leaving 11
            // or 12 resets the panel state.
            switch (lastState) {
                case 3:
                    game.holeScene.camera.setZoom(common.render.TrigMath.fixedFromInt(1));
                    slideState = 0;
                    actionTimer = 0;
                    break;
                case 11:
                case 12:
                    slideState = 0;
                    break;
                default:
                    break;
            }
            switch (mode) {
                case 2: {
                    // gameType 0, 2, 3, 4, 6 and 7 share one path throughout this method; 1 and
                    // 5 are handled separately.
                    switch (gameType) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                            ball.reset(manager.holeScene.teePosition);
                            ball.resetToRest();
                            aimController.idle();
                            setPendingEvent((byte) 4);
                            break;
                        case 1:
                        case 5:
                            manager.settings.lieCode = 0;
                            manager.settings.windLevel = 0;
                            setPendingEvent((byte) 4);
                            break;
                        default:
                            break;
                    }
                    // pinHoleCount starts from minus the hole's clubTable entry; recordEvent
                    // action 1 adds each stroke, so it reaches 0 when the strokes equal that
                    // entry. Example: an entry of 4 starts it at -4.
                    game.settings.pinHoleCount = (byte) -clubTable[manager.settings.getCurrentHoleValue() - 1];
                    ballY = 0;
                    // Green grid detail 11 is also the slot 0 default in onEnter.
                    game.holeScene.greenGrid.setDetail(11);
                    camSaved.x = common.render.TrigMath.toIntShifted(ball.ballPos.x);
                    camSaved.y = common.render.TrigMath.toIntShifted(ball.ballPos.y);
                    camSaved.z = common.render.TrigMath.toIntShifted(ball.ballPos.z);
                    aimRay.point.copyFrom(camSaved);
                    hitResult = game.holeScene.sampleTerrain(aimRay);
                    spinState.copyFrom(aimRay.vertex);
                    camSaved.copyFrom(aimRay.point);
                    byte flagValue = aimRay.flag;
                    // Surface 1 under the ball marks it active; mode 16 records the first-shot
                    // statistics only while it is active.
                    if (flagValue == 1) {
                        ball.active = true;
                    }
                    ball.lie = flagValue;
                    return;
                }

                case 3:
                    syncBallState(manager);
                    return;

                case 4: {
                    // Mode 4 prepares the next shot: zoom and swing reset, the ball placed for the
                    // game type, its lie sampled, aimAngle3 and angleScale chosen, the camera
                    // turned toward the hole and a club picked.
                    actionPhase = 4;
                    aimOffsetX = 0;
                    aimOffsetY = 0;
                    manager.holeScene.camera.setZoom(common.render.TrigMath.fixedFromInt(1));
                    aimController.power = 0;
                    cheatCode = 0;
                    ballY = 0;
                    // The spin animation restarts at s0 with 16 as the remembered direction, which
                    // update also maps to s0, so it only reloads once the direction changes.
                    animationName = "s0";
                    animationFrames = 16;
                    hudLogo.load(animationName);
                    aimController.resetAnim();

                    switch (gameType) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                            // Once 12 strokes are counted on a stroke-play hole, a message box is
                            // shown and mode 26 ends the hole.
                            if (manager.settings.getShotCount(manager.settings.getCurrentHoleValue()) >= 12) {
                                setAimEnabled(true);
                                Log.log("%%% EXCEEDED");
                                manager.messageBox.show(5, 81, 19, 0);
                                manager.messageBox.close();
                                manager.display2.pushScreen(manager.messageBox, 2);
                                setPendingEvent((byte) 26);
                                return;
                            }
                            break;
                        case 1:
                            // Record 63 queues the challenge target message, and showNotify starts
                            // showing the deck.
                            appendByte((byte) 63);
                            showNotify();
                            if (manager.settings.tutorialSetting == 0) {
                                debugPos.copyFrom(ball.restPos);
                            } else {
                                // roundState % 5 keeps the slot index within 0..4 for a
                                // non-negative roundState. The gameType 5 branch below passes
                                // roundState as is.
                                debugPos.x = manager.courseHoles.getEntryX1((byte) (manager.settings.roundState % 5), manager.settings.lieCode, manager.settings.windLevel);
                                debugPos.z = manager.courseHoles.getEntryY1((byte) (manager.settings.roundState % 5), manager.settings.lieCode, manager.settings.windLevel);
                                debugPos.y = 0;
                                // A preset of (0, 0) means none, and the ball goes to the tee.
                                if (debugPos.x == 0 && debugPos.z == 0) {
                                    debugPos.copyFrom(manager.holeScene.teePosition);
                                }
                            }
                            ball.reset(debugPos);
                            aimController.idle();
                            manager.settings.tutorialSetting = 0;
                            break;
                        case 5:
                            if (manager.settings.tutorialSetting == 1) {
                                appendByte((byte) 63);
                                showNotify();
                                debugPos.x = manager.courseHoles.getEntryX1(manager.settings.roundState, manager.settings.lieCode, manager.settings.windLevel);
                                debugPos.z = manager.courseHoles.getEntryY1(manager.settings.roundState, manager.settings.lieCode, manager.settings.windLevel);
                                debugPos.y = 0;
                                if (debugPos.x == 0 && debugPos.z == 0) {
                                    debugPos.copyFrom(manager.holeScene.teePosition);
                                }
                                ball.reset(debugPos);
                                aimController.idle();
                                manager.settings.tutorialSetting = 0;
                            }
                            break;
                        default:
                            break;
                    }

                    // The ball's rest position is snapped to the terrain, and its surface flag
                    // becomes the lie that picks the club table and the shot power.
                    aimRay.point.copyFrom(ball.restPos);
                    hitResult = game.holeScene.sampleTerrain(aimRay);
                    spinState.copyFrom(aimRay.vertex);
                    ball.restPos.copyFrom(aimRay.point);
                    ball.lie = aimRay.flag;
                    aimController.loadClubTable(ball.lie);
                    ball.power = (byte) ball.powerFor(ball.lie);
                    ball.resetToRest();

                    // Lie 3 skips the direction setup and continues with mode 7.
                    if (ball.lie == 3) {
                        setPendingEvent((byte) 7);
                    } else {
                        int slotX;
                        int slotY;
                        switch (gameType) {
                            case 1:
                            case 3:
                            case 4:
                            case 5:
                                manager.courseHoles.selectPoint((byte) (manager.settings.roundState % 5), manager.settings.slotIndexI);
                                slotX = manager.courseHoles.selectedX;
                                slotY = manager.courseHoles.selectedY;
                                break;
                            default:
                                slotX = -1;
                                slotY = -1;
                                break;
                        }

                        // A value of -1 in slotX or slotY means there is no preset from
                        // courseHoles. Only gameType 1, 3, 4 and 5 read a preset.
                        if (slotX == -1) {
                            // For a non-negative random value the offset lies in [-WIND_SHIFT,
                            // WIND_SHIFT), that is, up to 20 degrees either side in fixed point.
                            aimAngle3 += common.render.TrigMath.nextRandom(randomSource) % (WIND_SHIFT << 1) - WIND_SHIFT;
                            // Keeps the angle within one turn; the remainder is negative when the
                            // sum is negative.
                            aimAngle3 %= common.render.TrigMath.angleFromDegrees(360);
                            setPendingEvent((byte) 5);
                        } else {
                            aimAngle3 = slotX;
                        }

                        if (slotY == -1) {
                            // Without a preset, angleScale drifts by a random amount and
                            // clampDistance keeps it within the slot's range.
                            angleScale = clampDistance(manager.settings.slotIndexI, angleScale);
                        } else {
                            angleScale = slotY;
                        }

                        setPendingEvent((byte) 5);
                    }

                    // The rest position is kept as the shot start for carryDistance and the stroke
                    // records.
                    hazardVector.copyFrom(ball.restPos);
                    int dx = ballOffset.x - ball.restPos.x;
                    int dz = ballOffset.z - ball.restPos.z;
                    // Yaw toward the hole; aimAtPoint then places the camera behind the ball, and
                    // searchCameraAngle fine-tunes the yaw until the hole is projected at the
                    // screen centre.
                    ballLocation.x = common.render.TrigMath.atan2Fixed(dx, dz);
                    aimAtPoint(BAR_OFFSET, 0);
                    camSaved.x = common.render.TrigMath.fromIntShifted(ballOffset.x);
                    camSaved.y = common.render.TrigMath.fromIntShifted(ballOffset.y);
                    camSaved.z = common.render.TrigMath.fromIntShifted(ballOffset.z);
                    searchCameraAngle(manager, camSaved);
                    aimController.setAim(ballLocation.x, false);
                    computeShotTargets(manager);

                    // accuracy becomes the fit of the club the controller chooses for clubIndex
                    // and this lie.
                    accuracy = aimController.chooseClub(clubIndex, ball.lie);

                    aimController.setAimVisible(false);
                    // Shows the second HUD label set first and restarts its 3000 ms toggle.
                    setQueuedAction((byte) 1);

                    // The shot state is saved unless chipMode is set.
                    if (!chipMode)
                        syncBallState(game);
                    return;
                }

                case 5: {
                    // Mode 5 is aiming: the flag shows, the yaw follows the swing angle, and the
                    // camera, aim point and golfer grid are refreshed.
                    ball.resetToRest();
                    game.holeScene.showFlag((byte) 1);
                    ballLocation.x = aimController.getAimAngle();
                    aimAtPoint(BAR_OFFSET, 0);
                    // Coming back from mode 6 keeps the aim point the player moved; otherwise the
                    // aim cursor is hidden and the point restarts from the ball's stored target.
                    if (lastState != 6) {
                        aimController.setAimVisible(false);
                        aimPoint.copyFrom(ball.tmpOffset);
                    }
                    // The camera is turned until the aim point is centred, and the resulting yaw
                    // is handed to the swing controller.
                    aimController.cameraAngle = searchCameraAngle(manager, aimPoint);
                    aimAtPoint(BAR_OFFSET, 0);
                    updateBallFromShot(manager);
                    ball.updateScreen(manager);
                    ball.updateShadow((byte) 1, ballPos, ball.ballPos);
                    aimController.setAimPoint(ball.screenOffset);
                    layoutGolferGrid();
                    // Setting ballPosPrev.x to 0 makes the next paint see a camera change and
                    // rebuild the scene.
                    ballPosPrev.x = 0;
                    return;
                }

                case 6: {
                    // Mode 6 moves the aim point freely: the offsets restart at 0 around the
                    // current aim, and the camera is placed above the last playable point.
                    aimOffsetX = 0;
                    aimOffsetY = 0;
                    camBase.copyFrom(aimPoint);
                    ball.resetToRest();
                    // moveAim with no movement only refreshes the terrain sample and the facing
                    // checks.
                    moveAim(manager, 0, 0);
                    traceBallPath(inAir);
                    // The camera looks along the swing angle at pitch ICON_SIZE.
                    setCursor(aimController.getAimAngle(), ICON_SIZE);
                    resetBallPosition(manager);
                    ballPosPrev.x = 0;
                    actionCount = 1;
                    return;
                }

                case 7: {
                    // Mode 7, entered from mode 4 when the lie is 3, aims at the hole, orbits the
                    // camera at yaw 90 degrees and the ball-to-hole distance, and builds the
                    // preview through moveCamera.
                    ballReset = true;
                    aimPoint.x = common.render.TrigMath.fromIntShifted(ballOffset.x);
                    aimPoint.y = common.render.TrigMath.fromIntShifted(ballOffset.y);
                    aimPoint.z = common.render.TrigMath.fromIntShifted(ballOffset.z);

                    aimOffsetX = 0;
                    aimOffsetY = 0;
                    camSaved.x = ballOffset.x - common.render.TrigMath.toIntShifted(ball.ballPos.x);
                    camSaved.z = ballOffset.z - common.render.TrigMath.toIntShifted(ball.ballPos.z);
                    // The aim angle points from the ball to the hole.
                    aimController.setAim(common.render.TrigMath.atan2Fixed(camSaved.x, camSaved.z), true);

                    beginShot(aimController.getAimAngle());
                    cameraYaw = common.render.TrigMath.angleFromDegrees(90);
                    // The orbit distance starts as the distance from the ball to the aim point.
                    cameraDistance2 = common.render.TrigMath.sqrtFixed(scaledDistanceSquared(ball.ballPos, aimPoint));
                    moveCamera(game, 0, 0);
                    // Close to the hole (clubIndex below 256) with soundSetting 1, outside
                    // gameType 1 and without chip or confirm, mode 10 follows at once and
                    // isGameOver records that jump.
                    if (gameType != 1 && clubIndex < 256 && manager.settings.soundSetting == 1 && !chipMode && !confirmPressed) {
                        isGameOver = true;
                        setPendingEvent((byte) 10);
                        confirmPressed = false;
                        return;
                    }

                    setPendingEvent((byte) 9);
                    aimController.setAimVisible(true);
                    return;
                }
                case 8:
                    break;
                case 9: {
                    // Entering mode 9 restarts the hold acceleration step at 1.
                    actionCount = 1;
                    break;
                }
                case 10: {
                    ball.resetToRest();
                    game.holeScene.showFlag((byte) 0);

                    // Compares strokes plus one against the roundHandler value for this hole,
                    // which is read with the 0-based index hole - 1.
                    if (game.settings.getShotCount(game.settings.getCurrentHoleValue()) + 1 < game.roundHandler.getTableByte(game.settings.getCurrentHoleValue() - 1)
                            && gameType != 1 && clubIndex < 256 && game.settings.soundSetting == 1) {
                        hasTouched = true;
                    }

                    // The camera is placed for the shot, the aim cursor and golfer grid are
                    // refreshed, and the scene is rebuilt once.
                    aimController.onTap();
                    beginShot(aimController.getAimAngle());
                    manager.holeScene.projectToScreen(ball.ballPos, pointA);
                    aimController.setAimPoint(pointA);
                    layoutGolferGrid();
                    manager.holeScene.drawView(hitResult);
                    manager.holeScene.renderer.flush();
                    return;
                }
                case 11: {
                    // Starts the percentage bounce with the power divided by 8, at least 4; see
                    // drawScrollPercent.
                    scrollVelocity = scrollDrift = Math.max(aimController.power >> 3, 4);
                    scrollOffset = 0;
                    return;
                }
                case 12: {
                    game.holeScene.camera.setFocalLength(Math.abs(BAR_OFFSET));
                    // Example: a 3000 ms flight gives 1500.
                    frameCounter = ball.maxHeight >> 1;
                    isActive = true;
                    return;
                }
                case 14: {
                    // Mode 14 puts the camera behind the ball at its current yaw.
                    beginShot(ballLocation.x);
                    return;
                }
                case 16: {
                    switch (gameType) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7: {
                            // Mode 16 counts the stroke (action 1 adds to pinHoleCount and the
                            // hole's shots, action 0 to totalScore) and records distance
                            // statistics; the first-shot records run only while ball.active is
                            // set, which is cleared after them.
                            recordEvent(1, 0, 1, 0);
                            recordEvent(0, 0, 1, 0);
                            // restDist is the squared distance from the shot's start to where the
                            // ball now rests.
                            int restDist = distanceSquared(ball.restPos, hazardVector);
                            recordEvent(46, manager.settings.slotIndexI, 0, restDist);
                            if (ball.active) {
                                recordEvent(25, manager.settings.slotIndexI, ball.lie, 0);
                                // The root of the squared distance shifted right by 4 goes in as
                                // the value, and the squared distance as extra.
                                int halfDist = common.render.TrigMath.sqrtFixed(restDist) >> 4;
                                recordEvent(19, manager.settings.slotIndexI, halfDist, restDist);
                                ball.active = false;
                            }
                            // Action 28 with the current result and lie may set hintB bit 2.
                            recordEvent(28, manager.settings.slotIndexI, manager.settings.pinHoleCount, ball.lie);
                            return;
                        }
                        case 5:
                            recordEvent(1, 0, 1, 0);
                            return;
                        default:
                            return;
                    }
                }
                case 17:
                case 18: {
                    switch (gameType) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7: {
                            nudgeAim(29, manager.settings.slotIndexI);
                            nudgeAim(13, manager.settings.slotIndexI);
                            recordEvent(1, 0, 1, 0);
                            recordEvent(0, 0, 1, 0);
                            nudgeAim(60, manager.settings.slotIndexI);
                            ball.active = false;
                            return;
                        }
                        case 5:
                            recordEvent(1, 0, 1, 0);
                            return;
                        default:
                            return;
                    }
                }

                case 19: {
                    if ((manager.settings.hintB & 2) != 0)
                        aimLocked2 = true;

                    ballY = 0;

                    switch (gameType) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7: {
                            byte slot = manager.settings.slotIndexI;
                            if (ball.isHazard()) {
                                slideState = 2;
                                int dist = distanceSquared(ballOffset, hazardVector);
                                int halfDist = common.render.TrigMath.sqrtFixed(dist) >> 4;
                                if (manager.settings.pinHoleCount - 1 == -clubTable[manager.settings.getCurrentHoleValue() - 1]) {
                                    if (gameType == 0) {
                                        manager.settings.underParStrokes -= manager.settings.pinHoleCount;
                                    }
                                    recordEvent(24, slot, 0, 0);
                                    recordEvent(35, slot, 0, 0);
                                    aimStartX = 9;
                                } else {
                                    switch (manager.settings.pinHoleCount) {
                                        case -3: {
                                            if (gameType == 0) {
                                                manager.settings.underParStrokes += 3;
                                            }
                                            aimStartX = 3;
                                            recordEvent(23, slot, manager.settings.pinHoleCount, 0);
                                            recordEvent(34, slot, 0, 0);
                                            break;
                                        }
                                        case -2: {
                                            if (gameType == 0) {
                                                manager.settings.underParStrokes += 2;
                                            }
                                            aimStartX = 2;
                                            recordEvent(22, slot, manager.settings.pinHoleCount, 0);
                                            recordEvent(33, slot, 0, 0);
                                            break;
                                        }
                                        case -1: {
                                            if (gameType == 0) {
                                                manager.settings.underParStrokes += 1;
                                            }
                                            aimStartX = 1;
                                            recordEvent(21, slot, manager.settings.pinHoleCount, 0);
                                            recordEvent(32, slot, 0, 0);
                                            break;
                                        }
                                        case 0: {
                                            aimStartX = 0;
                                            break;
                                        }
                                        case 1:
                                            aimStartX = 4;
                                            break;
                                        case 2:
                                            aimStartX = 5;
                                            break;
                                        case 3:
                                            aimStartX = 6;
                                            break;
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                            aimStartX = 7;
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                if (lastState == 17 || lastState == 18) {
                                    recordEvent(20, slot, halfDist, dist);
                                    recordEvent(45, slot, 0, dist);
                                } else if (lastState == 16) {
                                    recordEvent(48, slot, 0, dist);
                                }

                                recordEvent(28, manager.settings.slotIndexI, manager.settings.pinHoleCount, ball.lie);

                                int shotValue = game.getFormattedValue(halfDist, 1, game.settings.swingMeterSetting);
                                hudText.setLength(0);
                                hudText.append(shotValue).append(GameManager.scratch);
                                StringBuffer menuText = manager.getMenuText(aimStartX);
                                aimStartY = hudFont.measureText(hudText);
                                aimStartY += 10;
                                int menuWidth = hudFont.measureText(menuText);
                                if (aimStartX == 7) {
                                    StringBuffer shotBuffer = new StringBuffer(64);
                                    byte player = game.settings.currentHole;
                                    int holeIndex = game.settings.getHoleValue(player) - 1;
                                    int shotCount = game.settings.shotTable[player][holeIndex] - clubTable[holeIndex];
                                    shotBuffer.setLength(0);
                                    shotBuffer.append(shotCount).append(menuText);
                                    menuWidth = hudFont.measureText(shotBuffer);
                                }

                                if (menuWidth > aimStartY) {
                                    aimStartY = menuWidth;
                                }
                            } else {
                                applyForce(3, 0, ball.lie);
                                if (clubTable[manager.settings.getCurrentHoleValue() - 1] == 4) {
                                    recordEvent(47, manager.settings.slotIndexI, ball.lie, manager.settings.getShotCount(manager.settings.getCurrentHoleValue()));
                                }
                            }

                            nudgeAim(60, manager.settings.slotIndexI);
                            showNotify();

                            break;
                        }
                        default:
                            break;
                    }
                    showNotify();
                    return;
                }

                case 22: {
                    manager.scorePanel.prepare(manager);
                    return;
                }

                case 23: {
                    game.holeScene.camera.setPosition(common.render.TrigMath.fromIntShifted(ballOffset.x), common.render.TrigMath.fromIntShifted(ballOffset.y + common.render.TrigMath.fixedFromInt(3)), common.render.TrigMath.fromIntShifted(ballOffset.z));
                    game.holeScene.camera.setRotation(game.holeScene.camera.getTarget().x, common.render.TrigMath.angleFromDegrees(90));
                    game.holeScene.camera.setFocalLength(common.render.TrigMath.toIntShifted(256));
                    return;
                }

                case 25: {
                    ball.resetToRest();
                    beginShot(ballLocation.x);
                    game.holeScene.greenGrid.build(ballOffset, game.holeScene, -ballLocation.x);
                    setPendingEvent((byte) 17);
                    return;
                }

                case 26: {
                    if (gameType != 5 && gameType != 1) {
                        applyForce(4, 0, manager.settings.pinHoleCount);
                        applyForce(5, 0, manager.settings.pinHoleCount);
                        nudgeAim(57, manager.settings.slotIndexI);
                        nudgeAim(55, manager.settings.slotIndexI);
                    }
                    // The finished hole must be added to pinDistance before holeScore is reset;
                    // swapping the two lines would drop the hole's result. The reset reads the
                    // same hole value, because the next hole is only chosen in mode 27 or 37.
                    manager.settings.pinDistance += manager.settings.pinHoleCount;
                    manager.settings.pinHoleCount = (byte) -clubTable[manager.settings.getCurrentHoleValue() - 1];
                    ball.state = 0;

                    if (gameType != 5 && gameType != 1) {
                        recordEvent(12, manager.settings.slotIndexI, 1, 0);
                    }

                    switch (gameType) {
                        case 2:
                            for (int n = 0; n < 7; n++) {
                                if (n != manager.settings.currentHole && (manager.settings.courseId & (1 << n)) != 0
                                        && manager.settings.dailyFlags[n] < 18) {
                                    applyModifier(manager, (byte) n, (byte) (manager.settings.getHoleValue(n) - 1));
                                }
                            }
                            break;
                        case 3:
                        case 4: {
                            byte slotClub = manager.courseHoles.holes[manager.settings.roundState].variant;
                            applyModifier(manager, (byte) slotClub, (byte) (manager.settings.getHoleValue(slotClub) - 1));
                            break;
                        }
                        default:
                            break;
                    }

                    showNotify();
                    manager.settings.hintB = 0;
                    return;
                }

                case 27: {
                    showNotify();
                    ball.state = 0;
                    byte nextHole = nextHoleIndex(manager, manager.settings.getCurrentHoleValue());
                    if (nextHole == 0) {
                        setPendingEvent((byte) 28);
                    } else {
                        manager.settings.setHoleValue((byte) nextHole);
                        setPendingEvent((byte) 30);
                    }
                    return;
                }

                case 28: {
                    switch (gameType) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                            if (!hasCaddie)
                                finished = true;
                            break;
                        default:
                            break;
                    }

                    int saveStamp = manager.settings.saveStamp;
                    switch (gameType) {
                        case 2:
                        case 3:
                        case 4:
                        case 7:
                            availableHoles = manager.scorePanel.getLeadersMask(manager);
                            if (manager.scorePanel.getPlayerAtRank(manager, 1) == manager.settings.currentHole) {
                                if ((availableHoles ^ 1 << manager.settings.currentHole) > 0) {
                                    hasCaddie = true;
                                    fadeCount = manager.settings.flagBits;
                                    lastShotDist = common.render.TrigMath.nextRandom(randomSource) % 18;
                                    appendByte((byte) 11);
                                    break;
                                }
                                if (gameType != 2 && gameType != 7) {
                                    nudgeAim(62, manager.settings.slotIndexI);
                                    nudgeAim(64, manager.settings.slotIndexI);
                                    appendByte((byte) 62);
                                    break;
                                }
                                nudgeAim(8, manager.settings.slotIndexI);
                                nudgeAim(9, manager.settings.slotIndexI);
                                appendByte((byte) 9);
                                break;
                            }
                            if (gameType != 2 && gameType != 7) {
                                appendByte((byte) 61);
                                break;
                            }
                            nudgeAim(8, manager.settings.slotIndexI);
                            appendByte((byte) 10);
                            break;
                        case 5: {
                            if (challengeFlag)
                                appendByte((byte) 61);
                            else {
                                nudgeAim(62, manager.settings.slotIndexI);
                                nudgeAim(64, manager.settings.slotIndexI);

                                if (manager.settings.roundMode == 2)
                                    appendByte((byte) 64);

                                appendByte((byte) 62);
                            }
                            syncBallState(manager);
                            break;
                        }
                        default:
                            break;
                    }

                    if (gameType != 1 && gameType != 5) {
                        recordEvent(14, manager.settings.slotIndexI, 1, saveStamp);
                        recordEvent(17, manager.settings.slotIndexI, 1, saveStamp);
                        recordEvent(26, manager.settings.slotIndexI, 0, saveStamp);
                        recordEvent(27, manager.settings.slotIndexI, 0, saveStamp);
                        recordEvent(15, manager.settings.slotIndexI, 0, saveStamp);
                        recordEvent(18, manager.settings.slotIndexI, 0, saveStamp);
                        recordEvent(49, manager.settings.slotIndexI, 0, saveStamp);
                        recordEvent(50, manager.settings.slotIndexI, 0, saveStamp);
                        recordEvent(51, manager.settings.slotIndexI, 0, saveStamp);
                        recordEvent(52, manager.settings.slotIndexI, 0, saveStamp);
                        recordEvent(59, manager.settings.slotIndexI, 0, saveStamp);
                        recordEvent(53, manager.settings.slotIndexI, 0, saveStamp);
                        recordEvent(58, manager.settings.slotIndexI, 0, saveStamp);
                        nudgeAim(60, manager.settings.slotIndexI);
                    }

                    showNotify();
                    return;
                }

                case 29: {
                    hitResult = null;

                    resetTurn(manager);
                    manager.settings.currentPlayer = manager.settings.currentHole;
                    manager.settings.holeState = gameType;

                    // Marks the current slot in courseId before the mode-specific setup.
                    // gameType 2 and 7 then overwrite courseId entirely.
                    manager.settings.courseId |= (1 << manager.settings.currentHole);
                    manager.settings.roundState = manager.settings.roundMode;
                    loadCourseData(manager.settings.clubSetId);

                    int nextScreen = 19;
                    switch (gameType) {
                        case 0: {
                            switch (manager.settings.careerFlagA) {
                                case 0: {
                                    manager.settings.saveStamp = 262143;
                                    break;
                                }
                                case 1: {
                                    manager.settings.saveStamp = 511;
                                    break;
                                }
                                case 2: {
                                    manager.settings.saveStamp = 261632;
                                    break;
                                }
                                case 3:
                                case 4: {
                                    int count;
                                    if (manager.settings.careerFlagA == 3) {
                                        count = 3;
                                        manager.settings.saveStamp = 0;
                                    } else {
                                        count = 0;
                                        if (manager.settings.careerFlagA == 4) {
                                            count = 9;
                                            manager.settings.saveStamp = 0;
                                        }
                                    }

                                    // pick distinct random holes
                                    for (int k2 = 0; k2 < count; ++k2) {
                                        int bit;
                                        do {
                                            bit = (1 << (common.render.TrigMath.nextRandom(randomSource) % 18));
                                        } while ((manager.settings.saveStamp & bit) != 0);
                                        manager.settings.saveStamp |= bit;
                                    }
                                    break;
                                }

                                default: {
                                    manager.settings.saveStamp = 262143;
                                    break;
                                }
                            }

                            nextScreen = 18;
                            break;
                        }
                        case 1: {
                            manager.settings.saveStamp |= (1 << (manager.courseHoles.holes[(byte) (manager.settings.roundState % 5)].groupIds[manager.settings.slotIndexI] - 1));
                            manager.settings.lieCode = -1;
                            manager.settings.windLevel = 0;
                            nextScreen = 20;
                            break;
                        }
                        case 2: {
                            manager.settings.saveStamp = 262143;
                            manager.settings.courseId = 63;
                            for (int slot2 = 0; slot2 < 7; ++slot2) {
                                if (slot2 != manager.settings.currentHole && (manager.settings.courseId & (1 << slot2)) != 0) {
                                    int value = (common.render.TrigMath.nextRandom(randomSource) % 1) + 1;
                                    manager.settings.dailyFlags[slot2] = (byte) value;
                                    manager.settings.setValueAt((byte) slot2, (byte) (manager.settings.dailyFlags[slot2] + 1));
                                    for (int step = 0; step < value; ++step) {
                                        applyModifier(manager, (byte) slot2, (byte) step);
                                    }
                                }
                            }
                            break;
                        }
                        case 3:
                        case 4: {
                            byte slotClub = manager.courseHoles.holes[manager.settings.roundState].variant;
                            if (gameType == 3) {
                                manager.settings.saveStamp = 511;
                                manager.settings.setValueAt(slotClub, (byte) 1);
                            } else {
                                // gameType 4 always takes slot 2, whatever roundState is.
                                slotClub = manager.courseHoles.holes[2].variant;
                                manager.settings.saveStamp = 261632;
                                manager.settings.setValueAt(slotClub, (byte) 10);
                            }

                            if (manager.settings.currentHole == slotClub) {
                                manager.settings.courseId |= 64;
                                manager.settings.currentHole = 6;
                            } else {
                                manager.settings.courseId |= (short) (1 << slotClub);
                            }
                            break;
                        }
                        case 5: {
                            if (manager.settings.regionCompleted[manager.settings.clubSetId]) {
                                manager.courseHoles.parseHoles(manager.settings.clubSetId);
                            }

                            manager.settings.lieCode = -1;
                            manager.settings.windLevel = 0;
                            nextScreen = 18;
                            break;
                        }
                        case 6: {
                            int count = 0;
                            switch (manager.settings.careerFlagB) {
                                case 0: {
                                    manager.settings.saveStamp = 262143;
                                    break;
                                }
                                case 1: {
                                    manager.settings.saveStamp = 511;
                                    break;
                                }
                                case 2: {
                                    manager.settings.saveStamp = 261632;
                                    break;
                                }
                                case 3:
                                case 4: {
                                    if (manager.settings.careerFlagB == 3) {
                                        count = 3;
                                        manager.settings.saveStamp = 0;
                                    } else {
                                        count = 0;
                                        if (manager.settings.careerFlagB == 4) {
                                            count = 9;
                                            manager.settings.saveStamp = 0;
                                        }
                                    }

                                    // pick distinct random holes
                                    for (int k3 = 0; k3 < count; ++k3) {
                                        int bit;
                                        do {
                                            bit = (1 << (common.render.TrigMath.nextRandom(randomSource) % 18));
                                        } while ((manager.settings.saveStamp & bit) != 0);
                                        manager.settings.saveStamp |= bit;
                                    }
                                    break;
                                }

                                case 5: {
                                    manager.settings.saveStamp = manager.settings.careerMoney;
                                    break;
                                }

                                default: {
                                    break;
                                }
                            }
                            break;
                        }

                        case 7: {
                            nextScreen = 18;
                            manager.settings.flagBits = fadeCount;
                            manager.settings.saveStamp = 1 << lastShotDist;
                            manager.settings.courseId = availableHoles;
                            byte firstHole = nextHoleIndex(manager, (byte) 0);
                            for (int slot3 = 0; slot3 < 7; ++slot3) {
                                if (slot3 != manager.settings.currentHole && (manager.settings.courseId & (1 << slot3)) != 0) {
                                    manager.settings.dailyFlags[slot3] = firstHole;
                                    manager.settings.setValueAt((byte) slot3, (byte) (manager.settings.dailyFlags[slot3] + 1));
                                    manager.settings.shotTable[slot3][firstHole - 1] = manager.roundHandler.getTableByte(firstHole - 1);

                                    int roll = common.render.TrigMath.nextRandom(randomSource) % 100;
                                    int delta = rateSwing(manager.settings.slotIndexI, roll);
                                    manager.settings.shotTable[slot3][firstHole - 1] = (byte) (delta + manager.settings.shotTable[slot3][firstHole - 1]);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    byte nextHole = nextHoleIndex(manager, (byte) 0);
                    Log.log("Hole: " + nextHole);
                    if (nextHole == 0) {
                        setPendingEvent((byte) 28);
                    } else {
                        manager.settings.setHoleValue((byte) nextHole);
                        syncBallState(manager);
                        manager.loadingScreen.start(manager.roundHandler, nextScreen);
                    }
                    return;
                }

                case 30: {
                    actionPhase = 4;

                    TouchControls.getInstance().closeScreen();

                    setAimEnabled(false);

                    Log.log("%%% DROP in load");

                    slideState = 0;
                    actionTimer = 0;
                    hitResult = null;
                    manager.settings.windLevel = 0;

                    if (lastState != 32) {
                        manager.loadingScreen.start(manager.roundHandler, 18);
                        hasTouched = false;
                    }
                    return;
                }

                case 32: {
                    actionPhase = 4;
                    if (manager.settings.getCurrentHoleValue() == 0) {
                        manager.display2.popScreen(1, common.cache.ScreenManager.noData);
                        return;
                    } else if (manager.settings.regionCompleted[manager.settings.clubSetId]) {
                        manager.courseHoles.parseHoles(manager.settings.clubSetId);
                        loadCourseData(manager.settings.clubSetId);
                        manager.loadingScreen.start(manager.roundHandler, 18);
                    } else {
                        manager.display2.popScreen(1, common.cache.ScreenManager.noData);
                    }
                    return;
                }

                case 33: {
                    actionPhase = 4;
                    game.holeScene.camera.setRotation(ballLocation.x, ballLocation.y);
                    game.holeScene.camera.setPosition(common.render.TrigMath.passThrough(ballPos.x), common.render.TrigMath.passThrough(ballPos.y), common.render.TrigMath.passThrough(ballPos.z));
                    if (ball.state == 0 && aimController.shotType != 5 && aimController.shotType != 6) {
                        aimController.setEnabled(false);
                    }
                    return;
                }

                case 37: {
                    showNotify();

                    ball.state = 0;

                    byte nextHole = nextHoleIndex(manager, manager.settings.getCurrentHoleValue());
                    if (nextHole == 0) {
                        setPendingEvent((byte) 28);
                    } else {
                        manager.settings.setHoleValue((byte) nextHole);
                        setPendingEvent((byte) 30);
                    }
                    return;
                }

                case 38:
                    manager.loadingScreen.start(manager.roundHandler, 20);
                    return;

                default:
                    return;
            }

            if (lastState == 7) {
                beginShot(aimController.getAimAngle());
                ball.resetToRest();
                ball.updateShadow((byte) 0, ballPos, ball.ballPos);
                ball.updateScreen(manager);
                aimController.setAimPoint(ball.screenOffset);
                layoutGolferGrid();

                game.holeScene.greenGrid.build(ballOffset, game.holeScene, -ballLocation.x);
            }

            if (lastState == 33 || lastState == 7) {
                ballPosPrev.x = 0;
            }

            if (chipMode) {
                aimController.setShotType((byte) 5);
                mode = 39;
                setScreen((int) mode);
                if (hasPendingAction() && !hasAnimation() && isHudEventPending()) {
                    notifyHudResume();
                    setNotifyState((byte) 16);
                }
            }
            if (confirmPressed) {
                aimController.setShotType((byte) 6);
                mode = 39;
                setScreen((int) mode);
                setNotifyState((byte) 17);
            }
        }
    }


    private String getLabel(byte labelType) {
        int textId = 452;
        switch (labelType) {
            case 3:
                textId = 453;
                break;
            case 4:
                textId = 454;
                break;
            case 5:
            case 10:
                textId = 455;
                break;
            case 6:
                textId = 456;
                break;
            case 7:
                textId = 457;
                break;
            default:
                break;
        }
        return game.strings.getString(textId).toString();
    }

    private void setPhase(int phase) {
        int panelType = 0;
        switch (phase) {
            case 0:
                panelType = 0;
                break;
            case 1:
                panelType = 0;
                break;
            case 2:
                panelType = 0;
                break;
            case 10:
                panelType = 56;
                break;
            case 3:
                panelType = 56;
                break;
            case 4:
                panelType = 56;
                break;
            case 5:
                panelType = 56;
                break;
            case 6:
                panelType = 56;
                break;
            case 7:
                panelType = 56;
                break;
            case 8:
                panelType = 56;
                break;
            case 9:
                panelType = 56;
                break;
            case 11:
                panelType = 56;
                break;
            case 12:
                panelType = 56;
                break;
            case 13:
                panelType = 112;
                break;
        }
        drawX = panelType;
        // Starting a new phase always clears drawY.
        drawY = 0;
    }

    static void reset() {
    }

    boolean hasPendingAction() {
        return hudListener != null ? hudListener.isReady() : false;
    }

    boolean hasAnimation() {
        return hudListener != null ? hudListener.isAnimated() : false;
    }

    boolean hasEvent() {
        return hudListener != null ? hudListener.hasExpiry() : false;
    }

    boolean isSpecialShot() {
        boolean isSpecial = false;
        // Only gameType 5 can be special; every other value returns false.
        switch (gameType) {
            case 5:
                try {
                    isSpecial = game.courseHoles.holes[game.settings.roundState].posX == 313;
                } catch (Exception e) {
                    // ignoring
                }
                break;
        }
        return isSpecial;
    }

    boolean isNormalShot() {
        return !isSpecialShot();
    }

    public int getScorePercent() {
        int angle = getDistanceTier(aimAngle);
        int maxDistance = game.getFormattedValue(TrigMath.sqrtFixed(angle), 2, game.settings.swingMeterSetting);
        int playerDistance = TrigMath.sqrtFixed(aimAngle);
        int playerFormatted = game.getFormattedValue(playerDistance, 2, game.settings.swingMeterSetting);
        return playerFormatted * 100 / maxDistance;
    }

    public byte nextHoleIndex(GameManager game, byte value) {
        byte holeIndex = 0;
        if (gameType != 5) {
            for (int k = value; k < 18; ++k) {
                if (((1 << k) & game.settings.saveStamp) != 0x0) {
                    holeIndex = (byte) (k + 1);
                    break;
                }
            }
        } else {
            ++game.settings.lieCode;
            if (game.settings.lieCode < game.courseHoles.holes[game.settings.roundState].groupCount) {
                holeIndex = game.courseHoles.holes[game.settings.roundState].groupIds[game.settings.lieCode];
            }
        }
        return holeIndex;
    }

    public int clampDistance(byte clubIndex, int distance) {
        int value = TrigMath.nextRandom(randomSource) % 916 - 458;
        distance += TrigMath.toIntShifted(value);
        switch (clubIndex) {
            case 0:
                if (TrigMath.fromIntShifted(distance) > 593) {
                    distance = TrigMath.toIntShifted(593);
                } else if (TrigMath.fromIntShifted(distance) < 140) {
                    distance = TrigMath.toIntShifted(140);
                }
                break;
            case 1:
                if (TrigMath.fromIntShifted(distance) > 822) {
                    distance = TrigMath.toIntShifted(822);
                } else if (TrigMath.fromIntShifted(distance) < 593) {
                    distance = TrigMath.toIntShifted(593);
                }
                break;
            case 2:
                if (TrigMath.fromIntShifted(distance) > 1738) {
                    distance = TrigMath.toIntShifted(1738);
                } else if (TrigMath.fromIntShifted(distance) < 1160) {
                    distance = TrigMath.toIntShifted(1160);
                }
                break;
        }
        return distance;
    }

    public int getStat(int index, byte param_index) {
        int param_index2 = 35;
        switch (index) {
            case 11:
                param_index2 = lastShotDist + 1;
                break;
            case 31:
                param_index2 = 64;
                break;
            case 32:
                param_index2 = game.settings.puttCounts[param_index];
                break;
            case 34:
                param_index2 = game.settings.bunkerCounts[param_index];
                break;
            case 36:
                param_index2 = 0;
                break;
            case 35:
                param_index2 = game.settings.lastRoundScores[param_index];
                break;
            case 38:
                param_index2 = game.settings.eagleCounts[param_index];
                break;
            case 40:
                param_index2 = game.settings.parCounts[param_index] - 36;
                break;
            case 39:
                param_index2 = game.settings.sandSaves[param_index];
                break;
            case 33:
                param_index2 = game.settings.penaltyCounts[param_index];
                break;
            case 41:
                param_index2 = game.settings.bestDistances[param_index] - 72;
                break;
        }
        return param_index2;
    }

    public int getProgress(long time) {
        GameManager game = GameManager.getInstance();
        switch (loadStep) {
            case 0:
                loadStep = 3;
                break;
            case 3:
                this.hudFont = game.font;
                this.largeFont = game.hudFont;
                loadStep = 6;
                break;
            case 6:
                iconFont = (Sprite) ResourceCache.load(ResourceCache.TYPE_LOADER, "spr_gui_aim");
                messageLabel = (Sprite) ResourceCache.load(ResourceCache.TYPE_LOADER, "spr_gui_aimx");
                hudLabelA = (Sprite) ResourceCache.load(ResourceCache.TYPE_LOADER, "spr_gui_flag");
                hudLabelB = (Sprite) ResourceCache.load(ResourceCache.TYPE_LOADER, "spr_gui_up");
                hudLabelC = (Sprite) ResourceCache.load(ResourceCache.TYPE_LOADER, "spr_gui_down");
                hudLabelD = (Sprite) ResourceCache.load(ResourceCache.TYPE_LOADER, "spr_gui_spin");
                this.titleText = new SpriteHolder("swing_meter");
                this.subtitleText = new SpriteHolder("swing_fill");
                this.footerText = new SpriteHolder("swing_arrows");

                loadStep = 15;
                break;
            case 15:
                aimBobAnimA = iconFont.openRef("aim_bob");
                aimBobAnimA.addListener(this);
                aimBobAnimA.reset();
                accuracyBar = messageLabel.openRef("aim_bob");
                accuracyBar.addListener(this);
                accuracyBar.reset();
                ballIconAim = hudLabelA.openRef("flag_bob");
                ballIconAim.addListener(this);
                ballIconAim.reset();
                aimBar = hudLabelB.openRef("up_bob");
                aimBar.addListener(this);
                aimBar.reset();
                downBobAnim = hudLabelC.openRef("down_bob");
                downBobAnim.addListener(this);
                downBobAnim.reset();
                hudLogo = hudLabelD.openRef("s0");
                hudLogo.addListener(this);
                hudLogo.reset();
                loadStep = 20;
                break;
            case 20:
                this.ballIcon = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "ball_lie");
                this.ballIcon2 = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "clubs");
                this.flagIcon = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "ball_big");
                this.compassImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "wind_arws");
                this.arrowImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "gui_disticon");
                this.nameFont = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "load_flag");
                this.underlineImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "feedline");
                this.dotImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "drawshot");
                this.fadeShotImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "fadeshot");

                loadHudImages();
                loadStep = 25;
                break;
            case 25:
                loadStep = 30;
                break;
            case 30:
                ball = new GolfBall(this);
                aimController = new SwingController(this);
                loadStep = 35;
                break;
            case 35:
                if (ball.loadSprites(time) != 100) {
                    loadStep = 35;
                } else {
                    loadStep = 45;
                }
                break;
            case 45:
                if (aimController.initClubs(time) != 100) {
                    loadStep = 45;
                } else {
                    loadStep = 49;
                }
                break;
            case 49:
                soundManager = new ByteWriter(ResourceCache.getPlatform());
                loadStep = 50;
                break;
        }
        if (this.loadStep < 50) {
            return this.loadStep;
        } else {
            StringBuffer txt_hole = new StringBuffer(26);
            StringBuffer txt_course = new StringBuffer(26);
            if (!game.settings.regionCrsUnlocked[game.settings.clubSetId]) {
                game.settings.appendCourseCode(game.settings.clubSetId, txt_course, false);
            }
            if (this.loadStep >= 50) {
                if (!game.appendSegment(game, game.settings.clubSetId, game.settings.getCurrentHoleValue(), txt_hole)) {
                    return -1;
                }
                this.hitResult = null;
                int top = game.holeScene.loadStep(0, txt_course.toString(), txt_hole.toString(), game.settings.slotIndexI);
                if (top == -1) {
                    return -1;
                }
                this.loadStep = (top >> 1) + 50;
            }
            if (this.loadStep >= 100) {
                onEnter(game);
            }
            return this.loadStep;
        }
    }

    public IntPoint projectPoint(Vector3i lightDir, IntPoint result) {
        aimPoint2.x = ((lightDir.x << 4) + (result.x >> 8)) * -1500 >> 11;
        aimPoint2.y = ((lightDir.z << 4) + (result.y >> 8)) * -1500 >> 11;
        return aimPoint2;
    }

    public void resetState() {
        eventFlags = 0;
        aimTicks = 0;
        aimLocked3 = 1;
        actionCount = 1;
        aimMask = 0;
    }

    public void appendByte(byte param_value) {
        if (deckSize >= 28) {
            return;
        }
        if (param_value == 60) {
            System.arraycopy(deck, 0, deck, 1, deckSize);
            deck[0] = 60;
            ++deckSize;
        } else {
            deck[deckSize++] = param_value;
        }
    }

    public void recordEvent(int action, int index, int value, int extra) {
        switch (action) {
            case 0:
                game.settings.totalScore += value;
                return;

            case 1:
                game.settings.pinHoleCount += value;
                game.settings.addShotCount(game.settings.getCurrentHoleValue(), (byte) value);
                return;

            case 2:
                game.settings.windDirection++;
                return;

            case 3:
                switch (value) {
                    case 5:
                    case 6:
                    case 9:
                    case 10:
                        game.settings.puttAim++;
                        return;
                    default:
                        return;
                }

            case 4:
                if (value < 0) {
                    game.settings.puttSpeed++;
                    game.settings.chipLoft++;
                    return;
                }
                game.settings.puttSpeed = 0;
                return;

            case 5:
                if (value < -1) {
                    game.settings.chipSpeed++;
                    game.settings.sandAim++;
                    return;
                }
                game.settings.chipSpeed = 0;
                return;

            case 8:
                game.settings.bestScores[index]++;
                return;

            case 9:
                game.settings.sumScores[index]++;
                return;

            case 12:
                game.settings.roundCounts[index]++;
                if ((game.settings.hintB & 1) != 0) {
                    game.settings.birdieCounts[index]++;
                }
                if ((game.settings.hintB & 2) != 0) {
                    game.settings.fairwayHits[index]++;
                }
                if ((game.settings.hintB & 4) != 0) {
                    game.settings.sumDistances[index]++;
                    game.settings.greenHits[index] += game.settings.hintA;
                    game.settings.hintA = 0;
                }
                return;

            case 13:
                game.settings.hintB |= 4;
                return;

            case 14:
                if (extra == 262143) {
                    game.settings.sumRounds[index] += value;
                }
                return;

            case 15:
                if (extra == 262143) {
                    int currentShots = game.settings.getTotalShots();
                    if (game.settings.bestDistances[index] != 0 && game.settings.bestDistances[index] <= currentShots) {
                        return;
                    }
                    game.settings.bestDistances[index] = (short) currentShots;
                    appendByte((byte) 41);
                }
                return;

            case 17:
                if (extra != 511 && extra != 261632) {
                    return;
                }
                game.settings.holeAttempts[index] += value;
                return;

            case 18: {
                if (extra != 511 && extra != 261632) {
                    return;
                }
                int currentShots = game.settings.getTotalShots();
                if (game.settings.parCounts[index] != 0 && game.settings.parCounts[index] <= currentShots) {
                    return;
                }
                game.settings.parCounts[index] = (short) currentShots;
                appendByte((byte) 40);
                return;
            }

            case 19:
                if (extra >= 0 && value > game.settings.eagleCounts[index]) {
                    game.settings.eagleCounts[index] = (short) value;
                    appendByte((byte) 38);
                }
                return;

            case 20:
                if (extra >= 0 && value > game.settings.sandSaves[index]) {
                    game.settings.sandSaves[index] = (short) value;
                    appendByte((byte) 39);
                }
                return;

            case 21:
                if (value == -1) {
                    game.settings.puttCounts[index]++;
                }
                return;

            case 22:
                if (value == -2) {
                    game.settings.penaltyCounts[index]++;
                    appendByte((byte) 43);
                    game.settings.courseScores[0][index]++;
                    game.settings.addFlags(1);
                }
                return;

            case 23:
                if (value == -3) {
                    game.settings.bunkerCounts[index]++;
                    appendByte((byte) 54);
                    game.settings.courseScores[11][index]++;
                    game.settings.addFlags(2);
                }
                return;

            case 24:
                game.settings.lastRoundScores[index]++;
                appendByte((byte) 56);
                game.settings.courseScores[13][index]++;
                game.settings.addFlags(4);
                return;

            case 25:
                if (value != 2 && value != 3) {
                    return;
                }
                game.settings.hintB |= 1;
                return;

            case 26:
                if (extra == 262143) {
                    int currentShots = game.settings.getTotalShots();
                    int[] sumRatings = game.settings.sumRatings;
                    sumRatings[index] = currentShots + sumRatings[index];
                }
                return;

            case 27: {
                if (extra != 511 && extra != 261632) {
                    return;
                }
                int currentShots = game.settings.getTotalShots();
                int[] sumHoleTimes = game.settings.sumHoleTimes;
                sumHoleTimes[index] = currentShots + sumHoleTimes[index];
                return;
            }

            case 28:
                if (value <= -2 && (extra == 3 || ball.isHazard()) && (game.settings.hintB & 2) == 0) {
                    game.settings.hintB |= 2;
                    game.settings.sandSpeed++;
                }
                return;

            case 29:
                game.settings.hintA++;
                return;

            case 31:
                if (deckSize < 28) {
                    appendByte((byte) 31);
                }
                return;

            case 32:
                if (game.settings.puttCounts[index] == 25) {
                    appendByte((byte) 32);
                }
                return;

            case 33:
                if (game.settings.penaltyCounts[index] == 10) {
                    appendByte((byte) 33);
                }
                return;

            case 34:
                if (game.settings.bunkerCounts[index] == 5) {
                    appendByte((byte) 34);
                }
                return;

            case 35:
                if (game.settings.lastRoundScores[index] == 5) {
                    appendByte((byte) 35);
                }
                return;

            case 36:
                if (game.settings.sumClubShots(index, true) == 10) {
                    appendByte((byte) 36);
                }
                return;

            case 44:
                if (gameType != 1 && gameType != 5) {
                    appendByte((byte) 44);
                    game.settings.courseScores[1][index]++;
                    game.settings.addFlags(8);
                }
                return;

            case 45:
                if (extra > 48161) {
                    appendByte((byte) 45);
                    game.settings.courseScores[2][index]++;
                    game.settings.addFlags(16);
                }
                return;

            case 46:
                if (extra > 22608884) {
                    appendByte((byte) 46);
                    game.settings.courseScores[3][index]++;
                    game.settings.addFlags(32);
                }
                return;

            case 47:
                if (extra == 1 && value == 3) {
                    appendByte((byte) 47);
                    game.settings.courseScores[4][index]++;
                    game.settings.addFlags(64);
                }
                return;

            case 48:
                if (extra > 85619 && !isOutOfBounds()) {
                    appendByte((byte) 48);
                    game.settings.courseScores[5][index]++;
                    game.settings.addFlags(128);
                }
                return;

            case 49:
                if (extra == 262143) {
                    for (int j = 0; j < 18; j++) {
                        if (game.settings.getShotCount((byte) (j + 1)) > this.clubTable[j]) {
                            return;
                        }
                    }
                    appendByte((byte) 49);
                    game.settings.courseScores[6][index]++;
                    game.settings.addFlags(256);
                }
                return;

            case 50: {
                int currentShots = game.settings.getTotalShots();
                if (extra == 262143 && currentShots <= 60) {
                    appendByte((byte) 50);
                    game.settings.courseScores[7][index]++;
                    game.settings.addFlags(512);
                }
                return;
            }

            case 51:
                if (game.settings.puttAim + game.settings.windDirection <= 0 && extra == 262143) {
                    appendByte((byte) 51);
                    game.settings.courseScores[8][index]++;
                    game.settings.addFlags(1024);
                }
                return;

            case 52: {
                game.settings.getTotalShots();
                if ((extra != 261632 && extra != 511) || game.settings.pinDistance > -9) {
                    return;
                }
                appendByte((byte) 52);
                game.settings.courseScores[9][index]++;
                game.settings.addFlags(2048);
                return;
            }

            case 53:
                if (game.settings.chipLoft >= 10 && extra == 262143) {
                    appendByte((byte) 53);
                    game.settings.courseScores[10][index]++;
                    game.settings.addFlags(16384);
                }
                return;

            case 55:
                if (game.settings.chipSpeed >= 2) {
                    appendByte((byte) 55);
                    game.settings.courseScores[12][index]++;
                    game.settings.chipSpeed = 0;
                    game.settings.addFlags(8192);
                }
                return;

            case 57:
                if (game.settings.puttSpeed >= 5) {
                    appendByte((byte) 57);
                    game.settings.courseScores[14][index]++;
                    game.settings.puttSpeed = 0;
                    game.settings.addFlags(4096);
                }
                return;

            case 58:
                if (game.settings.sandAim >= 3) {
                    appendByte((byte) 58);
                    game.settings.courseScores[15][index]++;
                    game.settings.addFlags(32768);
                }
                return;

            case 59:
                if (extra == 262143 && game.settings.sandSpeed >= 18) {
                    appendByte((byte) 59);
                    game.settings.courseScores[16][index]++;
                    game.settings.addFlags(65536);
                }
                return;

            case 60:
                if (game.settings.courseScores[17][index] <= 0) {
                    for (int j = 0; j < 18; j++) {
                        if (j != 17 && game.settings.courseScores[j][index] <= 0) {
                            return;
                        }
                    }
                    appendByte((byte) 60);
                    game.settings.courseScores[17][index]++;
                    break;
                }
                return;

            case 62:
                break;

            case 64: {
                int clubFlag;
                switch (index) {
                    case 0:
                        clubFlag = 1;
                        break;
                    case 1:
                        clubFlag = 2;
                        break;
                    case 2:
                        clubFlag = 4;
                        break;
                    default:
                        clubFlag = 0;
                        break;
                }
                if ((game.settings.roundFlags[game.settings.clubSetId] & clubFlag) == 0 && game.settings.clubShotCounts[0][game.settings.clubSetId][index] > 0
                        && game.settings.clubShotCounts[1][game.settings.clubSetId][index] > 0
                        && game.settings.clubShotCounts[2][game.settings.clubSetId][index] > 0) {
                    byte[] roundFlags = game.settings.roundFlags;
                    byte clubSetId = game.settings.clubSetId;
                    roundFlags[clubSetId] = (byte) (clubFlag | roundFlags[clubSetId]);
                    game.settings.clubShotCounts[3][game.settings.clubSetId][index]++;
                }
                return;
            }

            default:
                return;
        }
        syncBallState(game);
        game.settings.clubShotCounts[game.settings.roundState][game.settings.clubSetId][index]++;
    }

    void showMessage(int value1, int value2, String text, int value3) {
        if (hudListener == null) {
            hudListener = new AnimatedText();
        }
        if (hudListener != null) {
            hudListener.show(game.bigFont, text, value1, value2, value3, AnimationMode.STATIC);
            hudEventPending = false;
        }
    }

    public void onEnter(GameManager game) {
        busy2 = game.settings.autoSaveSetting;
        ballOffset.copyFrom(game.holeScene.holePosition);
        cameraYaw = 0;
        if (game.holeScene.greenGrid == null) {
            game.holeScene.greenGrid = new ContourMap();
        }
        switch (game.settings.slotIndexI) {
            case 0:
                game.holeScene.greenGrid.setDetail(11);
                break;
            case 1:
                game.holeScene.greenGrid.setDetail(13);
                break;
            case 2:
                game.holeScene.greenGrid.setDetail(15);
                break;
            default:
                game.holeScene.greenGrid.setDetail(11);
                break;
        }
        ball.reset(game.holeScene.teePosition);
        aimController.initCursor();
        computeCameraDistance();
    }

    public void applyModifier(GameManager game, byte param_param_index, byte slot) {
        int v_0 = TrigMath.nextRandom(randomSource) % 100;
        int v_1 = rateSwing(game.settings.slotIndexI, v_0);
        game.settings.shotTable[param_param_index][slot] = game.roundHandler.getTableByte(slot);
        byte[] cycles2 = game.settings.shotTable[param_param_index];
        cycles2[slot] = (byte) (v_1 + cycles2[slot]);
    }

    // Course HUD: moving the aim, painting the screen states and clamping hot spots to the screen.

    public void moveAim(GameManager gameState, int dy, int dx) {
        camSaved.copyFrom(aimPoint);
        int savedX = aimOffsetX;
        int savedY = aimOffsetY;
        aimOffsetX += dx;
        aimOffsetY += dy;

        // rotate the aim offset by the view angle around the aim base
        int sinA = TrigMath.sinFixed(-ballLocation.x);
        int cosA = TrigMath.cosFixed(-ballLocation.x);
        aimPoint.x = (aimOffsetX * cosA - aimOffsetY * sinA >> 8) + camBase.x;
        aimPoint.z = (sinA * aimOffsetX + cosA * aimOffsetY >> 8) + camBase.z;
        if (dx != 0 || dy != 0) {
            aimAngle = scaledDistanceSquared(ball.ballPos, aimPoint);
            accuracy = aimController.adjustClub(aimAngle, clubIndex);
            if (accuracy > 100) {
                accuracy = 100;
                aimPoint.copyFrom(camSaved);
                aimOffsetX = savedX;
                aimOffsetY = savedY;
            }
        }
        aimDelta.x = TrigMath.toIntShifted(aimPoint.x - ball.ballPos.x);
        aimDelta.z = TrigMath.toIntShifted(aimPoint.z - ball.ballPos.z);
        int dist = (TrigMath.sqrtFixed(aimDelta.x * aimDelta.x + aimDelta.z * aimDelta.z) >> 4) + 1;

        pointA.x = divideFixed(aimDelta.x, dist, 8);
        pointA.y = divideFixed(aimDelta.z, dist, 8);
        endVector.z = TrigMath.cosFixed(ballLocation.x);
        endVector.x = TrigMath.sinFixed(ballLocation.x);
        endVector.y = 0;
        spinState.x = (short) pointA.x;
        spinState.y = 0;
        spinState.z = (short) pointA.y;
        // the aim may not point behind the view direction
        if (GolfBall.dotWithNormal(endVector, spinState) < 0) {
            aimPoint.copyFrom(camSaved);
            aimOffsetX = savedX;
            aimOffsetY = savedY;
        }
        updateBallFromShot(gameState);
        if (!isBallInPlay(inAir)) {
            gameState.holeScene.projectToScreen(aimPoint, collisionPoint);
            if ((collisionPoint.x < 0 && (dx < 0 || dy < 0))
                    || (collisionPoint.x + iconFont.getWidth() > 320 && (dx > 0 || dy < 0))
                    || (collisionPoint.y + iconFont.getHeight() > 455 && dy < 0)
                    || (collisionPoint.y < 20 && dy > 0)) {
                aimPoint.copyFrom(camSaved);
                aimOffsetX = savedX;
                aimOffsetY = savedY;
            }
        }
        ball.tmpOffset.copyFrom(aimPoint);
        aimDelta.x = TrigMath.toIntShifted(aimPoint.x - ball.ballPos.x);
        aimDelta.z = TrigMath.toIntShifted(aimPoint.z - ball.ballPos.z);
        int dist2 = TrigMath.sqrtFixed(aimDelta.x * aimDelta.x + aimDelta.z * aimDelta.z) >> 4;

        pointA.x = divideFixed(aimDelta.x, dist2, 8);
        pointA.y = divideFixed(aimDelta.z, dist2, 8);
        aimController.setPosition(pointA);

        if (isBallInPlay(inAir)) {
            camTarget.copyFrom(aimPoint);
        }
    }

    void paintOverlay(Graphics c1) {
    }

    public void paint(GameManager gameState, Graphics c1) {
        if (c1 == null) {
            return;
        }
        int savedColor = c1.getColor();

        if (--actionPhase < 0) {
            actionPhase = 0;
        }

        animTick++;

        switch (mode) {

            default:
                break;

            case 5: {

                drawingAim = true;
                if (!ballPosPrev.sameAs(ballPos) || !scratchPoint1.sameAs(ballLocation) || busy || isAutoAim) {
                    inHudPass = false;
                    gameState.holeScene.drawView(hitResult);
                    if (optionFlag == 1) {
                        inHudPass = true;
                        gameState.holeScene.draw();
                    }
                    inHudPass = false;
                    gameState.holeScene.renderer.flush();
                    busy = false;
                    isAutoAim = false;

                }
                gameState.holeScene.renderer.paint(c1);
                paintOverlay(c1);

                camSaved.copyFrom(ballOffset);
                camSaved.y += TrigMath.fixedFromInt(4);
                if (gameState.holeScene.project(camSaved, pointA)) {

                    pointA.y = 35;
                    ballIconAim.draw(c1, pointA.x - (hudLabelA.getWidth() >> 1), pointA.y);
                    int score = game.getFormattedValue(accumulatedDistance, 0, game.settings.swingMeterSetting);
                    bottomText.setLength(0);
                    bottomText.append(score).append(GameManager.scratch);
                    hudFont.drawText(c1, bottomText, pointA.x, pointA.y + (nameFont.getHeight() >> 1), 17);
                }

                if (ballMode == 0 && gameState.settings.ballSetting == 1) {
                    ball.drawMarkers(gameState, c1);
                }

                // keep the aim point no more than 768 below the ball
                if (ball.ballPos.y - 768 > aimPoint.y) {
                    aimPoint.y = ball.ballPos.y - 768;
                }

                gameState.holeScene.projectToScreen(aimPoint, collisionPoint);
                if (!isBallInPlay(inAir)) {
                    accuracyBar.draw(c1, collisionPoint.x, collisionPoint.y);
                } else {
                    aimBobAnimA.draw(c1, collisionPoint.x, collisionPoint.y);
                }
                int labelX = collisionPoint.x + iconFont.getWidth();
                int valueY = collisionPoint.y - hudFont.getMaxLineWidth() * 2;
                int absVal = Math.abs(game.getFormattedValue(distanceDelta, 0, game.settings.swingMeterSetting));

                hudText.setLength(0);
                hudText.append(absVal).append(GameManager.scratch);
                if (distanceDelta >= 0) {
                    aimBar.draw(c1, labelX, (hudFont.getMaxLineWidth() >> 1) + valueY);
                } else {
                    downBobAnim.draw(c1, labelX, (hudFont.getMaxLineWidth() >> 1) + valueY);
                }
                hudFont.drawText(c1, hudText, labelX + hudLabelC.getWidth(), valueY, 17);
                int rowY = valueY + hudFont.getMaxLineWidth();
                hudText.setLength(0);
                hudText.append(accuracy).append('%');
                hudFont.drawText(c1, hudText, labelX, rowY, 17);

                ball.render(gameState, c1);
                if (game.settings.musicSetting == 1 && subState == 3) {
                    drawPowerGauge(c1, false);
                }
                aimController.draw(gameState, c1);
                drawIndicatorRing(c1, ball.screenPos.x - 10, ball.screenPos.y,
                        aimController.power, ballVector);
                renderHud(c1, false);

                // debug crosshairs at the ball and the aim point
                if (optionFlag == 1) {
                    camSaved.x = TrigMath.toIntShifted(ball.ballPos.x);
                    camSaved.y = TrigMath.toIntShifted(ball.ballPos.y);
                    camSaved.z = TrigMath.toIntShifted(ball.ballPos.z);
                    gameState.holeScene.projectMap(camSaved, pointA);
                    c1.setColor(0x00FFFFFF);
                    c1.drawLine(pointA.x - 1, pointA.y, pointA.x + 1, pointA.y);
                    c1.setColor(0x00FFFFFF);
                    c1.drawLine(pointA.x, pointA.y - 1, pointA.x, pointA.y + 1);
                    debugPos.x = TrigMath.toIntShifted(aimPoint.x);
                    debugPos.y = TrigMath.toIntShifted(aimPoint.y);
                    debugPos.z = TrigMath.toIntShifted(aimPoint.z);
                    gameState.holeScene.projectMap(debugPos, pointA);
                    c1.setColor(200);
                    ScreenManager.saveClip(c1);
                    c1.setClip(game.holeScene.mapX, game.holeScene.mapY, game.holeScene.mapWidth, game.holeScene.mapHeight);
                    c1.drawLine(pointA.x - 1, pointA.y, pointA.x + 1, pointA.y);
                    c1.setColor(200);
                    c1.drawLine(pointA.x, pointA.y - 1, pointA.x, pointA.y + 1);
                    ScreenManager.restoreClip(c1);
                    renderFrame(gameState, c1);
                    gameState.holeScene.projectMap(ballOffset, pointA);
                    nameFont.drawAt(c1, pointA.x, pointA.y - nameFont.getHeight());
                }

                drawingAim = false;
                break;
            }

            case 6: {

                int b1 = TrigMath.toIntShifted(ballPos.x - aimPoint.x);
                int b2 = TrigMath.toIntShifted(ballPos.z - aimPoint.z);
                int b3 = TrigMath.toIntShifted(TrigMath.sqrtFixed((b1 * b1) + (b2 * b2)));
                if (!gameState.holeScene.projectToScreen(aimPoint, collisionPoint) || (collisionPoint.x <= 0 || collisionPoint.x + iconFont.getWidth() >= 320 || collisionPoint.y >= 455 || b3 > -TrigMath.fixedFromInt(-35))) {
                    resetBallPosition(gameState);
                }
                if (!ballPosPrev.sameAs(ballPos) || !scratchPoint1.sameAs(ballLocation)) {
                    gameState.holeScene.drawView((Layer) null);
                    gameState.holeScene.renderer.flush();
                }
                gameState.holeScene.renderer.paint(c1);

                int labelX = collisionPoint.x + iconFont.getWidth();
                int valueY = collisionPoint.y - hudFont.getMaxLineWidth() * 2;
                int absVal = Math.abs(game.getFormattedValue(distanceDelta, 0, game.settings.swingMeterSetting));

                hudText.setLength(0);
                hudText.append(absVal).append(GameManager.scratch);
                if (distanceDelta >= 0) {
                    aimBar.draw(c1, labelX, (hudFont.getMaxLineWidth() >> 1) + valueY);
                } else {
                    downBobAnim.draw(c1, labelX, (hudFont.getMaxLineWidth() >> 1) + valueY);
                }
                hudFont.drawText(c1, hudText, labelX + hudLabelC.getWidth(), valueY, 17);
                int rowY = valueY + hudFont.getMaxLineWidth();
                hudText.setLength(0);
                hudText.append(accuracy).append('%');
                hudFont.drawText(c1, hudText, labelX, rowY, 17);
                if (!isBallInPlay(inAir)) {
                    accuracyBar.draw(c1, collisionPoint.x, collisionPoint.y);
                } else {
                    aimBobAnimA.draw(c1, collisionPoint.x, collisionPoint.y);
                }
                ball.render(gameState, c1);
                break;
            }

            case 7: {
                if (clubIndex < 25600) {
                    game.holeScene.showFlag((byte) 0);
                } else {
                    game.holeScene.showFlag((byte) 1);
                }
                break;
            }

            case 8: {
                dirty = true;
                if (!ballPosPrev.sameAs(ballPos) || !scratchPoint1.sameAs(ballLocation) || holeFlagA || isAutoAim) {
                    gameState.holeScene.drawView(hitResult);
                    gameState.holeScene.renderer.flush();
                    if (clubSwitchMode == 1) {
                        gameState.holeScene.greenGrid.drawGrid(gameState.holeScene.renderer.canvas, ballOffset, -ballLocation.x);
                    }
                    holeFlagA = false;
                    isAutoAim = false;
                }
                gameState.holeScene.renderer.paint(c1);

                if (ballReset) {
                    paintOverlay(c1);
                }

                if (clubSwitchMode == 1) {
                    gameState.holeScene.greenGrid.drawContours(c1);
                }

                if (gameState.settings.cupSetting == 1) {
                    drawTrajectory(gameState, c1);
                }

                gameState.holeScene.projectToScreen(aimPoint, ballPosition);
                nameFont.drawAt(c1, ballPosition.x, ballPosition.y - nameFont.getHeight());
                accuracy = getScorePercent();

                if (gameState.settings.musicSetting == 1) {
                    drawPowerGauge(c1, true);
                }

                ball.render(gameState, c1);
                if (ballReset) {
                    aimController.draw(gameState, c1);
                }

                dirty = false;
                renderHud(c1, true);

                break;
            }

            case 9: {
                dirty = true;
                if (!ballPosPrev.sameAs(ballPos) || !scratchPoint1.sameAs(ballLocation) || holeFlagA || isAutoAim) {
                    gameState.holeScene.drawView(hitResult);
                    gameState.holeScene.renderer.flush();
                    if (clubSwitchMode == 1) {
                        gameState.holeScene.greenGrid.drawGrid(gameState.holeScene.renderer.canvas, ballOffset, -ballLocation.x);
                    }
                    holeFlagA = false;
                    isAutoAim = false;
                }
                gameState.holeScene.renderer.paint(c1);
                if (ballReset) {
                    paintOverlay(c1);
                }

                if (clubSwitchMode == 1) {
                    gameState.holeScene.greenGrid.drawContours(c1);
                }

                if (game.settings.cupSetting == 1) {
                    drawTrajectory(gameState, c1);
                }

                gameState.holeScene.projectToScreen(aimPoint, collisionPoint);
                aimBobAnimA.draw(c1, collisionPoint.x, collisionPoint.y);

                dirty = false;
                ball.render(gameState, c1);
                if (ballReset) {
                    aimController.draw(gameState, c1);
                }

                renderHud(c1, true);

                break;
            }

            case 10: {
                gameState.holeScene.renderer.paint(c1);
                ball.render(gameState, c1);
                aimController.draw(gameState, c1);
                break;
            }

            case 11: {
                gameState.holeScene.renderer.paint(c1);
                ball.render(gameState, c1);
                if (ball.swings == 0 && ball.state == 1) {
                    int n1 = game.settings.getClubFlag(gameState.settings.slotIndexI);

                    flagIcon.drawClipped(c1, 273, 441, 18, flagIcon.getHeight(),
                            n1 * 18, 0);
                }
                aimController.draw(gameState, c1);

                drawScrollPercent(c1);

                drawScoreComparison(c1,
                        actionTimer,
                        carryDistance,
                        TrigMath.toIntShifted(TrigMath.sqrtFixed((clubIndex)))
                );
                break;
            }

            case 16: {
                gameState.holeScene.renderer.paint(c1);
                ball.render(gameState, c1);
                aimController.draw(gameState, c1);

                if ((gameState.settings.hintB & 2) != 0 && !aimLocked2) {

                    drawClubLabel(c1);
                    setNotifyState((byte) 14);
                }
                drawScoreComparison(c1,
                        actionTimer,
                        carryDistance,
                        TrigMath.toIntShifted(TrigMath.sqrtFixed((clubIndex)))
                );

                break;
            }
            case 12:
            case 35: {
                if (!ballPosPrev.sameAs(ballPos) || !scratchPoint1.sameAs(ballLocation)) {
                    gameState.holeScene.drawView(hitResult);
                    gameState.holeScene.renderer.flush();
                }
                gameState.holeScene.renderer.paint(c1);
                ball.render(gameState, c1);
                if (ball.swings == 0 && ball.state == 1) {
                    drawSlotIndicator(gameState, c1);
                    drawScrollPercent(c1);
                } else if (buttonsB[5].isEnabled()) {
                    buttonsB[5].setEnabled(false);
                    for (int i1 = 0; i1 < 4; i1++) {
                        arrowButtons[i1 + 4].setEnabled(false);
                    }
                }

                aimController.draw(gameState, c1);
                drawScoreComparison(c1,
                        actionTimer,
                        carryDistance,
                        TrigMath.toIntShifted(TrigMath.sqrtFixed((clubIndex)))
                );
                gameState.drawSoftKeys(c1, -1, -1, true);
                break;
            }

            case 14: {
                if (!ballPosPrev.sameAs(ballPos) || !scratchPoint1.sameAs(ballLocation)) {
                    gameState.holeScene.drawView(hitResult);
                    gameState.holeScene.renderer.flush();
                }
                gameState.holeScene.renderer.paint(c1);
                ball.render(gameState, c1);
                drawScoreComparison(c1,
                        actionTimer,
                        carryDistance,
                        TrigMath.toIntShifted(TrigMath.sqrtFixed((clubIndex)))
                );
                gameState.drawSoftKeys(c1, -1, -1, true);
                break;
            }

            case 19: {
                gameState.holeScene.renderer.paint(c1);
                if (lastState == 18 || lastState == 16) {
                    aimController.draw(gameState, c1);
                }
                if (ball.isHazard()) {
                    // Holed balls with gameType of 1 or 5 show no status message and set no
                    // notify state; a ball at rest elsewhere is drawn.
                    switch (gameType) {
                        case 1:
                            break;
                        case 5:
                            break;
                        default:
                            showMessage(160, 120, buildStatusText().toString(), 0);
                            if (gameState.settings.pinHoleCount < 0) {
                                markHudEvent();
                                setNotifyState((byte) 14);
                            } else {
                                setNotifyState((byte) 14);
                            }
                            break;
                    }
                } else {
                    if (lastState == 20 || lastState == 21) {
                    } else {
                        ball.render(gameState, c1);
                    }
                }

                break;
            }

            case 20: {   // out of bounds
                gameState.holeScene.renderer.paint(c1);
                if (lastState == 11) {
                    aimController.draw(gameState, c1);
                }
                // The dialog opens only when gameType is not 1 and either the strokes on the
                // current hole are below 12 or gameType is 5. The pending event 19 is set either way.
                if (gameType != 1 && (gameState.settings.getShotCount(gameState.settings.getCurrentHoleValue()) < 12 || gameType == 5)) {
                    setAimEnabled(true);
                    Log.log("%%% GAME_DISPLAY_OUTOFBOUND");
                    gameState.messageBox.show(5, 79, 19, 0);
                    gameState.messageBox.close();
                    gameState.display2.pushScreen(gameState.messageBox, 2);
                }
                setPendingEvent((byte) 19);
            }
            break;

            case 21: {   // water hazard
                gameState.holeScene.renderer.paint(c1);
                if (lastState == 11) {
                    aimController.draw(gameState, c1);
                }
                if (gameType != 1 && (gameState.settings.getShotCount(gameState.settings.getCurrentHoleValue()) < 12 || gameType == 5)) {
                    setAimEnabled(true);
                    Log.log("%%% GAME_DISPLAY_WATERHAZARD");
                    gameState.messageBox.show(5, 80, 19, 0);
                    gameState.messageBox.close();
                    gameState.display2.pushScreen(gameState.messageBox, 2);
                }
                setPendingEvent((byte) 19);
            }
            break;
            case 22: {  // scorecard
                gameState.scorePanel.drawScorecard(gameState, c1);
                gameState.drawSoftKeys(c1, 19, -1, false);
                TouchControls.getInstance().setScreen(9);
                Log.log("%%% GAME_DISPLAY_SCORECARD");
                break;
            }

            case 24: {
                gameState.holeScene.renderer.paint(c1);
                ball.render(gameState, c1);
                gameState.drawSoftKeys(c1, -1, -1, true);
                break;
            }

            case 23: {
                gameState.holeScene.drawView((Layer) null);
                pointA.x = gameState.holeScene.renderer.getViewport().centerX - (cameraDistance >> 1) - 1;
                pointA.y = gameState.holeScene.renderer.getViewport().centerY - (cameraDistance >> 1) - 3;
                gameState.holeScene.renderer.blitSprite(gameState.holeScene.holeIcon, pointA, (short) cameraDistance, (short) cameraDistance);
                gameState.holeScene.renderer.flush();
                gameState.holeScene.renderer.paint(c1);
                ball.ballAnimAlt.load("b0");
                setPendingEvent((byte) 24);
                break;
            }

            case 26:
                gameState.holeScene.renderer.paint(c1);
                if (chipMode && aimController.state != 3 && game.settings.gripSetting == 1 && aimController != null) {
                    aimController.draw(gameState, c1);
                }
                break;

            case 28:
                gameState.holeScene.renderer.paint(c1);
                if (courseId != 1) {
                    switch (gameType) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                            if (!hasCaddie) {
                                drawAchievements(gameState, c1);
                                break;
                            }
                            gameState.drawSoftKeys(c1, -1, -1, true);
                            Log.log("%%% GAME_ALL_HOLES_OVER #2");
                            break;
                        default:
                            break;
                    }
                }
                break;

            case 33:
                // prepare the view for the requested state, then switch to it
                switch (aimMode) {
                    case 6:
                    case 10:
                    case 11:
                    case 12:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 22:
                    case 35:
                        gameState.holeScene.drawView(hitResult);
                        gameState.holeScene.renderer.flush();
                        break;
                    case 23:
                    case 24:
                        game.holeScene.camera.setPosition(TrigMath.fromIntShifted(ballOffset.x), TrigMath.fromIntShifted(ballOffset.y + TrigMath.fixedFromInt(3)), TrigMath.fromIntShifted(ballOffset.z));
                        game.holeScene.camera.setRotation(game.holeScene.camera.getTarget().x, TrigMath.angleFromDegrees(90));
                        gameState.holeScene.drawView((Layer) null);
                        pointA.x = gameState.holeScene.renderer.getViewport().centerX - (cameraDistance >> 1) - 1;
                        pointA.y = gameState.holeScene.renderer.getViewport().centerY - (cameraDistance >> 1) - 3;
                        gameState.holeScene.renderer.blitSprite(gameState.holeScene.holeIcon, pointA, (short) cameraDistance, (short) cameraDistance);
                        gameState.holeScene.renderer.flush();
                        break;
                    default:
                        break;
                }
                switch (aimMode) {
                    case 6:
                    case 10:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 23:
                    case 24:
                    case 26:
                    case 28:
                    case 39:
                        mode = aimMode;
                        break;
                    default:
                        setPendingEvent(aimMode);
                        break;
                }
                break;

            case 38: {
                hudText.setLength(0);
                hudText.append("THIS FEATURE IS NOT YET IMPLEMENTED");
                hudFont.drawText(c1, hudText, 0, 0, 33);
                setAimEnabled(true);
                gameState.messageBox.show(4, -1, 19, 6);
                gameState.messageBox.close();
                gameState.display2.pushScreen(gameState.messageBox, 2);
                setPendingEvent((byte) 31);
                break;
            }

            case 39:
                if (!ballPosPrev.sameAs(ballPos) || !scratchPoint1.sameAs(ballLocation) || holeFlagA) {
                    gameState.holeScene.drawView(hitResult);
                    gameState.holeScene.renderer.flush();
                }
                gameState.holeScene.renderer.paint(c1);
                aimController.draw(gameState, c1);
                break;

        }

        if (!game.messageBox.active) {
            drawInfoPanel(c1);
        }

        if (GameManager.cheatEnabled && buttonMask == 63 && hudFont != null) {
            hudText.setLength(0);
            hudText.append("Cheater");
            hudFont.drawText(c1, hudText, 0, 0, 66);
        }
        if (GameManager.cheatEnabled && cheatCode > 0) {
            hudText.setLength(0);
            hudText.append("Next Pow: " + cheatCode);
            hudFont.drawText(c1, hudText, 0, -12, 66);
        }

        ballPosPrev.copyFrom(ballPos);
        scratchPoint1.copyFrom(ballLocation);
        runAction(gameState);

        c1.setColor(savedColor);
    }

    // grows the hot spot to at least maxW x maxH around its center and keeps it on screen
    void clampSpriteToScreen(HotSpot hs, int maxW, int maxH) {
        int x = hs.x;
        int y = hs.y;
        int w = hs.width;
        int h = hs.height;
        int outW,outH;
        if (w < maxW) {
            x -= (maxW - w) / 2;
            outW = maxW;
        } else {
            outW = w;
        }
        if (h < maxH) {
            y -= (maxH - h) / 2;
            outH = maxH;
        } else {
            outH = h;
        }
        if (x < 0) {
            x = 0;
        }
        if (y < hudDividerHeight) {
            y = hudDividerHeight;
        }
        if ((x + outW) > 320) {
            x = (320 - outW) - 1;
        }
        if ((y + outH) > 480) {
            y = (480 - outH) - 1;
        }
        hs.setBounds(x, y, outW, outH);
    }

    // Heads-up display of the course view: draws the on-screen controls and the power gauge,
    // handles key and touch input, queues swing commands and places the camera around the ball.

    public void drawControl(Graphics graphics, HotSpot event) {
        int unit = 1;
        if (this.actionPhase <= 0) {
            switch (event.label) {
                case 2000: {
                    this.renderHud(graphics, false);
                }
                break;
                case 2100: {
                    int factor = event.highlighted ? 3 : unit;
                    this.aimLeftRightImage.drawClipped(graphics, event.x, event.y, event.width, event.height, event.width * factor, (0) * event.height);
                }
                break;
                case 2102: {
                    int factor = event.highlighted ? 3 : unit;
                    this.aimUpDownImage.drawClipped(graphics, event.x, event.y, event.width, event.height, event.width * (0), event.height * factor);
                }
                break;
                case 2104: {
                    int factor = event.highlighted ? 3 : unit;
                    this.flagPole.drawClipped(graphics, event.x, event.y, event.width, event.height, event.width * factor, (0) * event.height);
                }
                break;
                case 2106: {
                    int factor = event.highlighted ? 3 : unit;
                    this.bunkerIcon.drawClipped(graphics, event.x, event.y, event.width, event.height, event.width * (0), event.height * factor);
                }
                break;
                case 2114: {
                    int factor = event.highlighted ? 3 : unit;
                    this.blackArrowsImage.drawClipped(graphics, event.x, event.y, event.width, event.height, event.width * factor, (0) * event.height);
                }
                break;
                case 2111:
                case 2109:
                case 2116: {
                    int factor = event.highlighted ? 3 : unit;
                    this.selectArrowsImage.drawClipped(graphics, event.x, event.y, event.width, event.height, event.width * factor, (0) * event.height);
                }
                break;
                case 2112: {
                    int factor = !event.highlighted ? 0 : unit;
                    this.selectArrowsImage.drawClipped(graphics, event.x, event.y, event.width, event.height, event.width * (0), event.height * factor);
                }
                break;
                case 2101: {
                    int factor = event.highlighted ? 2 : 0;
                    this.aimLeftRightImage.drawClipped(graphics, event.x, event.y, event.width, event.height, event.width * factor, (0) * event.height);
                }
                break;
                case 2105: {
                    int factor = event.highlighted ? 2 : 0;
                    this.flagPole.drawClipped(graphics, event.x, event.y, event.width, event.height, event.width * factor, (0) * event.height);
                }
                break;
                case 2103: {
                    int factor = event.highlighted ? 2 : 0;
                    this.aimUpDownImage.drawClipped(graphics, event.x, event.y, event.width, event.height, event.width * (0), event.height * factor);
                }
                break;
                case 2107: {
                    int factor = event.highlighted ? 2 : 0;
                    this.bunkerIcon.drawClipped(graphics, event.x, event.y, event.width, event.height, event.width * (0), event.height * factor);
                }
                break;
                case 2113: {
                    int factor = event.highlighted ? 2 : 0;
                    this.blackArrowsImage.drawClipped(graphics, event.x, event.y, event.width, event.height, event.width * factor, (0) * event.height);
                }
                break;
                case 2115:
                case 2110:
                case 2108: {
                    int factor = event.highlighted ? 2 : 0;
                    this.selectArrowsImage.drawClipped(graphics, event.x, event.y, event.width, event.height, event.width * factor, (0) * event.height);
                }
                break;
                case 2205: {
                    if (event.highlighted) {
                        this.drawPointer(graphics, event);
                        this.drawSlotIndicator(TouchControls.getGame(), graphics);
                    }
                }
                break;
                case 2204: {
                    if (event.highlighted) {
                        this.drawPointer(graphics, event);
                        this.drawPowerMeters(graphics);
                    }
                }
                break;
                case 2203: {
                    if (event.highlighted) {
                        this.drawPointer(graphics, event);
                    }
                    this.ballIcon2.drawClipped(graphics, 5, 480 - this.ballIcon2.getHeight(), 56, this.ballIcon2.getHeight(), this.drawX, this.drawY);
                    this.drawTitle(graphics);
                }
                break;
                case 2202: {
                    if (event.highlighted) {
                        this.drawPointer(graphics, event);
                    }
                    this.fillBar.drawClipped(graphics, event.x, event.y, this.barWidth, this.barHeight, this.barWidth * 5, 0);
                }
                break;
                case 2201: {
                    if (event.highlighted) {
                        this.drawPointer(graphics, event);
                    }
                    this.fillBar.drawClipped(graphics, event.x, event.y, this.barWidth, this.barHeight, this.barWidth * 0, 0);
                }
                break;
                case 2200: {
                    if (event.highlighted) {
                        this.drawPointer(graphics, event);
                    }
                    this.fillBar.drawClipped(graphics, event.x, event.y, this.barWidth, this.barHeight, this.barWidth * 3, 0);
                }
                break;
                case 2999: {
                    int half = this.gaugeNeedle.getWidth() / 2;
                }
                break;
                case 2302:
                case 2303: {
                    int offset = 23 - 20;
                    TouchControls.getInstance();
                    TouchControls.drawSprite(12, graphics, this.leftAim.x, this.leftAim.y, this.leftAim.highlighted ? offset + 4 : offset);
                }
                break;
                case 2301: {
                    this.drawPowerBar(graphics, event);
                }
                break;
            }
        }
    }

    void drawPowerGauge(common.javax.microedition.lcdui.Graphics graphics, boolean flag) {
        this.clubIconD.drawAt(graphics, 5, 175);
        int filled = (this.aimController.power + 2) / 5 * 5;
        if (filled > 0) {
            int fillHeight = filled * this.activePowerBarImage.getHeight() / 100;
            graphics.setClip(5, this.activePowerBarImage.getHeight() + 175 - fillHeight, this.activePowerBarImage.getWidth(), fillHeight);
            this.activePowerBarImage.drawSimple(graphics, 5, 175);
            graphics.setClip(0, 0, 320, 480);
        }
        int fillHeight = (this.accuracy + 2) / 5 * 5 * this.activePowerBarImage.getHeight() / 100;
        this.indicatorImage.drawAnchored(graphics, this.activePowerBarImage.getWidth() + 5, this.activePowerBarImage.getHeight() + 175 - fillHeight, 6);
        StringBuffer buffer = new StringBuffer(26);
        buffer.append(this.aimController.power).append("%");
        int textX = (this.clubIconD.getWidth() - this.hudFont.measureText(buffer)) / 2 + 5;
        int textY = 175 - (this.hudFont.getLineHeight() >> 1);
        this.hudFont.drawText(graphics, buffer, textX, textY, 3072);
    }

    @Override
    public void showText(String text) {
        if (text.equals("aim_bob")) {
            this.accuracyBar.reset();
            this.aimBobAnimA.reset();
        } else if (text.equals("flag_bob")) {
            this.ballIconAim.reset();
        } else if (text.equals("up_bob")) {
            this.aimBar.reset();
        } else if (text.equals("down_bob")) {
            this.downBobAnim.reset();
        } else {
            this.hudLogo.reset();
        }
    }

    @Override
    public void showTextWithFlags(String text, short flags) {
    }

    void setAimEnabled(boolean enabled) {
        this.leftAim.setEnabled(enabled && this.game.selectedIndex != -1);
        this.aimButton.setEnabled(enabled && this.game.hoveredIndex != -1);
    }

    public synchronized boolean processKey(int kind, boolean fast) {
        boolean result;
        if (this.holeNumber != 0) {
            result = false;
        } else {
            this.holeNumber = 0;
            this.commandDeadline = -1L;
            if (kind == 2) {
                this.holeNumber = -315;
            } else if (kind == 1) {
                this.holeNumber = -316;
            } else if (kind == 3) {
                this.holeNumber = -313;
            } else if (kind == 4) {
                this.holeNumber = -314;
            } else {
                result = false;
                return result;
            }
            switch (this.mode) {
                case 8: // '\b'
                case 9: // '\t'
                    switch (this.subState) {
                        case 1: // '\001'
                            this.inputQueue.keyPressed(this.holeNumber);
                            this.setDeadline(System.currentTimeMillis() + (fast ? 300 : 100));
                            result = true;
                            return result;

                        case 2: // '\002'
                            this.inputQueue.keyPressed(this.holeNumber);
                            this.setDeadline(System.currentTimeMillis() + (fast ? 750 : 250));
                            result = true;
                            return result;
                    }
                    break;
                case 12: // '\f'
                    this.inputQueue.keyPressed(this.holeNumber);
                    this.setDeadline(System.currentTimeMillis() + (fast ? 750 : 250));
                    result = true;
                    return result;
                case 5: // '\005'
                    switch (this.subState) {
                        case 1: // '\001'
                            this.inputQueue.keyPressed(this.holeNumber);
                            this.setDeadline(System.currentTimeMillis() + (fast ? 300 : 100));
                            result = true;
                            return result;

                        case 2: // '\002'
                            this.inputQueue.keyPressed(this.holeNumber);
                            this.inputQueue.keyReleased(this.holeNumber);
                            this.holeNumber = 0;
                            this.commandDeadline = -1L;
                            result = true;
                            return result;
                    }
                    break;
            }
            this.holeNumber = 0;
            this.commandDeadline = -1L;
            result = false;
        }
        return result;
    }

    public boolean handleKey(GameManager manager, int key) {
        boolean handled;
        if (this.mode == 1) {
            handled = false;
        } else {
            this.eventFlags = 0;
            this.aimTicks = 0;
            this.aimLocked3 = 1;
            this.actionCount = 1;
            if (GameManager.cheatEnabled && this.buttonMask == 63) {
                // In this mode the direction keys toggle bits of the aim mask
                switch (key) {
                    case -6: // '\uFFFA'
                        this.aimMask ^= 8;
                        handled = true;
                        break;
                    case -5: // '\uFFFB'
                        this.aimMask ^= 2;
                        handled = true;
                        break;
                    case -2: // '\uFFFE'
                        this.aimMask ^= 1;
                        handled = true;
                        break;
                    case -1: // '\uFFFF'
                        this.aimMask ^= 4;
                        handled = true;
                        break;
                    default:
                        handled = false;
                        break;
                }
            } else {
                keyHandling: {
                    switch (key) {
                        case -55: // '\uFFC9'
                        case -57: // '\uFFC7'
                            handled = true;
                            return handled;
                        case -56: // '\uFFC8'
                        case -54: // '\uFFCA'
                        case -52: // '\uFFCC'
                        case -50: // '\uFFCE'
                        case -6: // '\uFFFA'
                        case -5: // '\uFFFB'
                        case -2: // '\uFFFE'
                        case -1: // '\uFFFF'
                            this.startTimer();
                            break keyHandling;
                        case -53: // '\uFFCB'
                        case -8: // '\uFFF8'
                            if (this.chipMode && this.aimController != null && this.aimController.animator != null && this.aimController.animator.getFrameIndex() > 0) {
                                this.setPendingEvent(this.holeDifficulty);
                                this.holeDifficulty = 0;
                                this.chipMode = false;
                            } else if (this.chipMode && (this.aimController == null || this.aimController.animator == null)) {
                                this.setPendingEvent(this.holeDifficulty);
                                this.holeDifficulty = 0;
                                this.chipMode = false;
                            } else if (this.confirmPressed) {
                                // Event 4 is chosen when any of these holds; only gameType other
                                // than 1, clubIndex below 256, soundSetting 1 and no chip mode
                                // together give event 10.
                                if (this.gameType == 1 || this.clubIndex >= 256 || this.game.settings.soundSetting != 1 || this.chipMode) {
                                    this.setPendingEvent((byte) 4);
                                    this.confirmPressed = false;
                                } else {
                                    this.setPendingEvent((byte) 10);
                                    this.confirmPressed = false;
                                }
                            } else if (this.mode == 10) {
                                this.setPendingEvent((byte) 18);
                                this.ballInHand = true;
                                this.confirmPressed = false;
                            }
                            switch (this.mode) {
                                case 6: // '\006'
                                    this.handleKey(3);
                                    handled = true;
                                    return handled;
                                case 22: // '\026'
                                case 28: // '\034'
                                    manager.setPendingCommand(1);
                                    handled = true;
                                    return handled;
                            }
                            break;
                        case -9: // '\uFFF7'
                            switch (this.mode) {
                                case 3: // '\003'
                                case 4: // '\004'
                                case 5: // '\005'
                                case 6: // '\006'
                                case 7: // '\007'
                                case 8: // '\b'
                                case 9: // '\t'
                                case 12: // '\f'
                                case 14: // '\016'
                                    isDebug = true;
                                    break;
                            }
                            break keyHandling;
                        case 1:
                            switch (this.mode) {
                                case 5: // '\005'
                                case 6: // '\006'
                                case 8: // '\b'
                                case 9: // '\t'
                                case 22: // '\026'
                                case 28: // '\034'
                                    manager.setPendingCommand(1);
                                    break;
                            }
                            break keyHandling;
                        case 2:
                            break;
                        case 4:
                            handled = true;
                            return handled;
                        default:
                            break keyHandling;
                    }
                    switch (this.mode) {
                        case 5: // '\005'
                        case 8: // '\b'
                        case 9: // '\t'
                            if (this.subState == 3) {
                                this.handleKey(11);
                                this.startTimer();
                                break keyHandling;
                            }
                            break;
                        case 12: // '\f'
                        case 14: // '\016'
                        case 24: // '\030'
                            break;
                        case 22: // '\026'
                        case 28: // '\034'
                            if (key == 4) {
                                manager.setPendingCommand(1);
                                handled = true;
                                return handled;
                            }
                            break keyHandling;
                        default:
                            break keyHandling;
                    }
                    manager.setPendingCommand(2);
                    if (key == 4) {
                        handled = true;
                        return handled;
                    }
                }
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Touch buttons feed the same key queue as processKey; while a timed command holds holeNumber,
     * every button is ignored. Code 1 presses and code 2 releases the mapped key, and code 5
     * triggers one-shot actions.
     */
    public boolean processControl(HotSpot button, short code) {
        boolean result;
        if (this.holeNumber != 0) {
            result = false;
        } else {
            switch (button.label) {
                case 2108:
                case 2115:
                    this.setPendingMenu(code, -315);
                    this.stopTimer();
                    // falls through
                case 2100:
                case 2104:
                    switch (code) {
                        case 1:
                            this.inputQueue.keyPressed(-315);
                            result = true;
                            return result;
                        case 2:
                            this.startTimer();
                            this.inputQueue.keyReleased(-315);
                            result = true;
                            return result;
                    }
                    break;
                case 2109:
                case 2116:
                    this.setPendingMenu(code, -316);
                    this.stopTimer();
                    // falls through
                case 2101:
                case 2105:
                    switch (code) {
                        case 1:
                            this.inputQueue.keyPressed(-316);
                            result = true;
                            return result;
                        case 2:
                            this.startTimer();
                            this.inputQueue.keyReleased(-316);
                            result = true;
                            return result;
                    }
                    break;
                case 2113:
                    this.stopTimer();
                    // falls through
                case 2102:
                case 2106:
                    switch (code) {
                        case 1:
                            this.inputQueue.keyPressed(-313);
                            result = true;
                            return result;
                        case 2:
                            this.inputQueue.keyReleased(-313);
                            result = true;
                            return result;
                    }
                    break;
                case 2114:
                    this.stopTimer();
                    // falls through
                case 2103:
                case 2107:
                    switch (code) {
                        case 1:
                            this.inputQueue.keyPressed(-314);
                            result = true;
                            return result;
                        case 2:
                            this.inputQueue.keyReleased(-314);
                            result = true;
                            return result;
                    }
                    break;
                case 2110:
                    this.stopTimer();
                    if (code == 4) {
                        if (this.mode == 9 || this.mode == 8) {
                            this.inputQueue.keyPressed(-315);
                        }
                    }
                    if (code == 5) {
                        this.startTimer();
                        if (this.mode != 9 && this.mode != 8) {
                            this.inputQueue.keyPressed(-315);
                        }
                        this.inputQueue.keyReleased(-315);
                        result = true;
                        return result;
                    }
                    break;
                case 2111:
                    this.stopTimer();
                    if (code == 4) {
                        if (this.mode == 9 || this.mode == 8) {
                            this.inputQueue.keyPressed(-316);
                        }
                    }
                    if (code == 5) {
                        this.startTimer();
                        if (this.mode != 9 && this.mode != 8) {
                            this.inputQueue.keyPressed(-316);
                        }
                        this.inputQueue.keyReleased(-316);
                        result = true;
                        return result;
                    }
                    break;
                case 2200:
                    if (code == 5) {
                        this.handleKey(2);
                        result = true;
                        return result;
                    }
                    break;
                case 2201:
                    if (code == 5) {
                        this.handleKey(3);
                        result = true;
                        return result;
                    }
                    break;
                case 2202:
                    if (code == 5) {
                        this.inputQueue.keyPressed(-311);
                        this.inputQueue.keyReleased(-311);
                        result = true;
                        return result;
                    }
                    break;
                case 2203:
                    if (code == 5) {
                        this.inputQueue.keyPressed(-318);
                        this.inputQueue.keyReleased(-318);
                        result = true;
                        return result;
                    }
                    break;
                case 2205:
                    if (code == 1) {
                        this.handleKey(9);
                        result = true;
                        return result;
                    }
                    break;
                case 2204:
                    if (this.subState == 3 && (this.mode == 5 || this.mode == 8)) {
                        switch (code) {
                            case 5:
                                this.handleKey(!this.altSwing ? 10 : 11);
                                result = true;
                                return result;
                        }
                        break;
                    }
                    if (code == 5) {
                        this.inputQueue.keyPressed(-319);
                        this.inputQueue.keyReleased(-319);
                        result = true;
                        return result;
                    }
                    break;
                case 2302:
                    if (code == 5) {
                        this.inputQueue.keyPressed(-318);
                        this.inputQueue.keyReleased(-318);
                        result = true;
                        return result;
                    }
                    break;
                case 2303:
                    if (code == 5) {
                        this.inputQueue.keyPressed(-319);
                        this.inputQueue.keyReleased(-319);
                        result = true;
                        return result;
                    }
                    break;
                case 2300:
                    if (code == 5) {
                        if (this.subState == 1) {
                            this.setSubState(0);
                        } else {
                            if (this.mode == 8) {
                                this.aimController.fail();
                                this.setPendingEvent((byte) 9);
                            }
                            this.setSubState(1);
                        }
                    }
                    break;
            }
            result = false;
        }
        return result;
    }

    public boolean advanceBall(Vector3i delta, int scale, int offsetZ, int offsetY, int checkCollision) {
        boolean hit = false;
        this.debugPos.x = delta.x * scale;
        this.debugPos.z = delta.z * scale;
        this.debugPos.y = delta.y * scale;
        this.debugPos.x >>= 8;
        this.debugPos.y >>= 8;
        this.debugPos.z >>= 8;
        this.ballPos.x += this.debugPos.x;
        this.ballPos.z += this.debugPos.z;
        this.ballPos.y -= this.debugPos.y;
        this.ballPos.y += TrigMath.fromIntShifted(offsetY);
        this.ballPos.z += TrigMath.fromIntShifted(offsetZ);
        if (checkCollision == 1) {
            this.debugPos.x = TrigMath.toIntShifted(this.ballPos.x);
            this.debugPos.y = TrigMath.toIntShifted(this.ballPos.y);
            this.debugPos.z = TrigMath.toIntShifted(this.ballPos.z);
            this.aimRay.point.copyFrom(this.debugPos);
            this.game.holeScene.sampleTerrain(this.aimRay);
            this.debugPos.copyFrom(this.aimRay.point);
            this.spinState.copyFrom(this.aimRay.vertex);
            byte flag = this.aimRay.flag;
            if (this.debugPos.y > TrigMath.toIntShifted(this.ballPos.y) - 15 && flag != 0) {
                this.ballPos.y = TrigMath.fromIntShifted(this.debugPos.y + 15);
                hit = true;
            }
        }
        this.game.holeScene.camera.setPosition(TrigMath.passThrough(this.ballPos.x), TrigMath.passThrough(this.ballPos.y), TrigMath.passThrough(this.ballPos.z));
        return hit;
    }

    public int rateSwing(byte type, int value) {
        switch (type) {
            case 0: // '\0'
                if (value < 5) {
                    return -2;
                }
                if (value < 25) {
                    return -1;
                }
                if (value < 60) {
                    return 0;
                }
                if (value < 85) {
                    return 1;
                }
                if (value < 100) {
                    return 2;
                }
                break;
            case 1: // '\001'
                if (value < 5) {
                    return -2;
                }
                if (value < 35) {
                    return -1;
                }
                if (value < 70) {
                    return 0;
                }
                if (value < 90) {
                    return 1;
                }
                if (value < 100) {
                    return 2;
                }
                break;
            case 2: // '\002'
                if (value < 10) {
                    return -2;
                }
                if (value < 50) {
                    return -1;
                }
                if (value < 80) {
                    return 0;
                }
                if (value < 95) {
                    return 1;
                }
                if (value < 100) {
                    return 2;
                }
                break;
        }
        return 0;
    }

    public void enterShotMode() {
        switch (this.mode) {
            case 24: // '\030'
                this.aimMode = 23;
                this.mode = 34;
                break;
            case 29: // '\035'
            case 30: // '\036'
            case 32: // ' '
            case 33: // '!'
            case 34: // '"'
                break;
            default:
                this.aimMode = this.mode;
                this.mode = 34;
                break;
        }
    }

    public void setQueuedAction(byte action) {
        this.animAltSwing = action;
        this.animTimer = 0;
    }

    public void nudgeAim(int dx, int dy) {
        this.recordEvent(dx, dy, 0, 0);
    }

    /**
     * Shares the instance lock with processKey, so the deadline is not written while a command is
     * being queued.
     */
    synchronized void setDeadline(long deadline) {
        this.commandDeadline = deadline;
    }

    public void syncBallState(GameManager manager) {
        if (this.ball != null && this.aimController != null) {
            byte effectiveMode;
            if (this.mode == 34) {
                effectiveMode = this.aimMode;
            } else {
                effectiveMode = this.mode;
            }
            switch (effectiveMode) {
                case 29: // '\035'
                    manager.settings.holeStatusU = 4;
                    manager.settings.holeState = this.gameType;
                    break;
                case 0: // '\0'
                case 32: // ' '
                case 1: // '\001'
                    return;
                case 26: // '\032'
                case 27: // '\033'
                    manager.settings.holeStatusU = 30;
                    manager.settings.holeState = this.gameType;
                    break;
                case 30: // '\036'
                case 33: // '!'
                case 34: // '"'
                case 38: // '&'
                case 31: // '\037'
                    manager.settings.holeState = this.gameType;
                    break;
                case 28: // '\034'
                    manager.settings.holeStatusU = 1;
                    break;
                case 5: // '\005'
                case 6: // '\006'
                case 7: // '\007'
                case 8: // '\b'
                case 9: // '\t'
                case 10: // '\n'
                case 11: // '\013'
                case 12: // '\f'
                case 14: // '\016'
                case 15: // '\017'
                case 23: // '\027'
                case 24: // '\030'
                case 25: // '\031'
                case 35: // '#'
                    manager.settings.holeStatusU = 4;
                    manager.settings.holeState = this.gameType;
                    break;
                default:
                    manager.settings.holeStatusU = effectiveMode;
                    manager.settings.holeState = this.gameType;
                    break;
            }
            manager.settings.primaryStats.copyFrom(this.ballPos);
            manager.settings.secondaryStats.copyFrom(this.ballLocation);
            manager.settings.tertiaryStats.copyFrom(this.ball.restPos);
            manager.settings.saveToFile();
        }
    }

    public void moveCamera(GameManager manager, int deltaDistance, int deltaYaw) {
        int savedX = this.aimPoint.x;
        int savedZ = this.aimPoint.z;
        int savedY = this.aimPoint.y;
        int savedYaw = this.cameraYaw;
        int savedDistance = this.cameraDistance2;
        this.cameraYaw -= deltaYaw;
        this.cameraDistance2 += deltaDistance;
        // Yaw stays between MIN_CAMERA_YAW (45 degrees) and MAX_CAMERA_YAW (135 degrees); distance
        // stays between 235 and 8000.
        if (this.cameraYaw > MAX_CAMERA_YAW) {
            this.cameraYaw = MAX_CAMERA_YAW;
        } else if (this.cameraYaw < MIN_CAMERA_YAW) {
            this.cameraYaw = MIN_CAMERA_YAW;
        }
        if (this.cameraDistance2 > 8000) {
            this.cameraDistance2 = 8000;
        } else if (this.cameraDistance2 < 235) {
            this.cameraDistance2 = 235;
        }
        int sinYaw = TrigMath.sinFixed(this.cameraYaw - this.aimController.getAimAngle());
        int cosYaw = TrigMath.cosFixed(this.cameraYaw - this.aimController.getAimAngle());
        this.aimPoint.x = (cosYaw * this.cameraDistance2 >> 8) + this.ball.ballPos.x;
        this.aimPoint.z = (sinYaw * this.cameraDistance2 >> 8) + this.ball.ballPos.z;
        this.debugPos.x = TrigMath.toIntShifted(this.aimPoint.x);
        this.debugPos.y = TrigMath.toIntShifted(this.aimPoint.y);
        this.debugPos.z = TrigMath.toIntShifted(this.aimPoint.z);
        this.aimPoint.y = TrigMath.fromIntShifted(manager.holeScene.greenGrid.heightAt(this.debugPos, this.ballOffset));
        this.aimRay.point.copyFrom(this.debugPos);
        manager.holeScene.sampleTerrain(this.aimRay);
        this.debugPos.copyFrom(this.aimRay.point);
        this.spinState.copyFrom(this.aimRay.vertex);
        if (this.aimRay.flag != 3) {
            this.cameraYaw = savedYaw;
            this.cameraDistance2 = savedDistance;
            this.aimPoint.x = savedX;
            this.aimPoint.y = savedY;
            this.aimPoint.z = savedZ;
            this.eventFlags = 0;
            this.aimTicks = 0;
            this.aimLocked3 = 1;
            this.actionCount = 1;
        }
        manager.holeScene.projectToScreen(this.aimPoint, this.collisionPoint);
        if (this.collisionPoint.x < 0 || this.collisionPoint.x > 320) {
            this.camSaved.x = TrigMath.toIntShifted(this.aimPoint.x - this.ball.ballPos.x);
            this.camSaved.z = TrigMath.toIntShifted(this.aimPoint.z - this.ball.ballPos.z);
            this.aimController.setAim(TrigMath.atan2Fixed(this.camSaved.x, this.camSaved.z), true);
            this.beginShot(this.aimController.getAimAngle());
            this.cameraYaw = TrigMath.angleFromDegrees(90);
            int sinYawBack = TrigMath.sinFixed(this.cameraYaw - this.aimController.getAimAngle());
            int cosYawBack = TrigMath.cosFixed(this.cameraYaw - this.aimController.getAimAngle());
            do {
                this.cameraDistance2--;
                this.aimPoint.x = (this.cameraDistance2 * cosYawBack >> 8) + this.ball.ballPos.x;
                this.aimPoint.z = (this.cameraDistance2 * sinYawBack >> 8) + this.ball.ballPos.z;
                this.debugPos.x = TrigMath.toIntShifted(this.aimPoint.x);
                this.debugPos.y = TrigMath.toIntShifted(this.aimPoint.y);
                this.debugPos.z = TrigMath.toIntShifted(this.aimPoint.z);
                this.aimPoint.y = TrigMath.fromIntShifted(manager.holeScene.greenGrid.heightAt(this.debugPos, this.ballOffset));
                this.aimRay.point.copyFrom(this.debugPos);
                manager.holeScene.sampleTerrain(this.aimRay);
                this.debugPos.copyFrom(this.aimRay.point);
                this.spinState.copyFrom(this.aimRay.vertex);
            } while (this.aimRay.flag != 3);
            this.ball.updateScreen(manager);
            this.aimController.setAimPoint(this.ball.screenOffset);
            this.layoutGolferGrid();
            manager.holeScene.greenGrid.build(this.ballOffset, manager.holeScene, -this.ballLocation.x);
            manager.holeScene.projectToScreen(this.aimPoint, this.collisionPoint);
        }
        this.updateBallVectors(manager);
        this.ball.startShot(100, this.aimAngle, true);
        this.ball.simulateFlight(manager, this.ball.ballPos);
    }

    void drawSlotIndicator(GameManager gameState, Graphics gfx) {
        int slotIndex = this.game.settings.getClubFlag(gameState.settings.slotIndexI);
        this.flagIcon.drawClipped(gfx, 273, 441, 18, this.flagIcon.getHeight(), slotIndex * 18, 0);
        if (this.ball.frames != 0) {
            this.hudLogo.draw(gfx, 273, 441);
        }

    }

    void drawInfoPanel(Graphics gfx) {
        if (this.hudListener != null) {
            this.hudListener.draw(gfx);
        }

    }

    void drawPointer(Graphics gfx, HotSpot button) {
        gfx.setClip(0, this.hudDividerHeight, 320, 480 - this.hudDividerHeight);
        int buttonX = button.x;
        int buttonY = button.y;
        int iconWidth = this.arrowIcon2.getWidth();
        int iconX;
        if (buttonX < 160) {
            iconX = -iconWidth / 4;
        } else {
            iconX = 320 - iconWidth * 11 / 16;
        }

        int iconY;
        if (buttonY < 240) {
            iconY = this.hudDividerHeight - iconWidth / 4;
        } else {
            iconY = 480 - iconWidth * 3 / 4;
        }
        this.arrowIcon2.drawAt(gfx, iconX, iconY);

        if (buttonY > 240) {
            int offsetX;
            if (iconX < 0) {
                offsetX = iconX + 10;
            } else {
                offsetX = iconX - 14;
            }

            int offsetY = iconY - 6;
        }

    }

    public boolean handleCommand(GameManager gameState, int softKey) {
        switch (softKey) {
            case 1:
                switch (this.mode) {
                    case 5:
                    case 8:
                    case 9:
                        if (this.subState == 2) {
                            this.setSubState(0);
                        } else {
                            this.handleKey(8);
                        }
                        break;
                    case 6:
                        this.handleKey(0);
                        break;
                    case 22:
                        this.setPendingEvent((byte) 28);
                        break;
                    case 28:
                        // The first press with a caddie only switches the lie to 7 and clears
                        // hasCaddie, so a second press takes the full reset path. scorePanel is
                        // reset on both paths.
                        if (this.hasCaddie) {
                            this.setGameType((byte) 7);
                            this.setPendingEvent((byte) 29);
                            this.hasCaddie = false;
                        } else {
                            this.resetTurn(gameState);
                            this.syncBallState(gameState);
                            this.setPendingEvent((byte) 31);
                            if (this.aimController != null) {
                                this.aimController.clear();
                            }
                        }

                        gameState.scorePanel.dispose();
                }
                break;
            case 2:
                switch (this.mode) {
                    case 5:
                    case 6:
                        if (this.subState == 3) {
                            this.handleKey(10);
                        } else {
                            this.handleKey(4);
                        }
                        break;
                    case 8:
                        this.handleKey(6);
                        break;
                    case 9:
                        this.handleKey(6);
                        break;
                    case 12:
                    case 14:
                    case 24:
                    case 35:
                        this.handleKey(0);
                }
        }

        return false;
    }

    public int scaledDistance(Vector3i from, Vector3i to) {
        int dx = from.x - to.x >> 4;
        int dy = from.y - to.y >> 4;
        int dz = from.z - to.z >> 4;
        return TrigMath.intSqrt(dx * dx + dy * dy + dz * dz);
    }

    public IntPoint computeAimOffset(byte dir) {
        this.aimPoint2.x = 0;
        this.aimPoint2.y = 0;
        switch (dir) {
            case 1:
                this.aimPoint2.x = TrigMath.sinFixed(this.aimController.getAimAngle() + TrigMath.angleFromDegrees(-90)) * 350;
                this.aimPoint2.y = TrigMath.cosFixed(this.aimController.getAimAngle() + TrigMath.angleFromDegrees(-90)) * 350;
                break;
            case 2:
                this.aimPoint2.x = TrigMath.sinFixed(this.aimController.getAimAngle() + TrigMath.angleFromDegrees(90)) * 350;
                this.aimPoint2.y = TrigMath.cosFixed(this.aimController.getAimAngle() + TrigMath.angleFromDegrees(90)) * 350;
        }

        return this.aimPoint2;
    }

    public void finishTurn() {
        GameManager gameState = GameManager.getInstance();
        TouchControls.getInstance().closeScreen();
        if (this.mode != 22 && this.mode != 28) {
            gameState.menuScreen.loader.resetMenu(gameState);
            this.enterShotMode();
            gameState.display2.requestSwitch();
        }

    }

    /**
     * Event 65534, the game shown again after finishTurn paused it (event 65533). The round stays
     * in mode 34 until the player resumes it through the menu (state 9, modes 32 and 33).
     */
    public void resume() {
    }

    public void setCursor(int x, int y) {
        this.ballLocation.x = x;
        this.ballLocation.y = y;
        this.aimPos.copyFrom(this.ball.getAimVector(this.ballLocation.x, this.ballLocation.y));
        this.game.holeScene.camera.setRotation(this.ballLocation.x, this.ballLocation.y);
    }

    public void applyForce(int x, int y, int z) {
        this.recordEvent(x, y, z, 0);
    }

    public void loadShotState(GameManager gameState) {
        if (this.ball != null && this.aimController != null) {
            this.ballPos.copyFrom(gameState.settings.primaryStats);
            this.ballLocation.copyFrom(gameState.settings.secondaryStats);
            this.aimMode = gameState.settings.holeStatusU;
            this.gameType = gameState.settings.holeState;
            if (gameState.settings.getShotCount(gameState.settings.getCurrentHoleValue()) <= 0 && this.gameType != 1 && this.gameType != 5) {
                this.ball.restPos.copyFrom(gameState.holeScene.teePosition);
            } else {
                this.ball.restPos.copyFrom(gameState.settings.tertiaryStats);
            }

            if (this.ball.restPos.x == gameState.holeScene.teePosition.x && this.ball.restPos.y == gameState.holeScene.teePosition.y && this.ball.restPos.z == gameState.holeScene.teePosition.z) {
                this.ball.active = true;
            }

        }
    }

    public void drawAchievements(GameManager gameState, Graphics gfx) {
        int count = 0;

        for (int i = 0; i < 32; ++i) {
            this.achievementIds[i] = 0;
            int flag = gameState.settings.flagBits & 1 << i;
            if (flag != 0) {
                short textId = this.flagToTextId(flag);
                this.achievementIds[count] = textId;
                ++count;
            }
        }

        int height = (Math.min(10, count) + 3) * this.hudFont.getLineHeight();
        gameState.scorePanel.drawBackground(gfx);
        gfx.setRGB(0, 0, 0);
        int pad = 5 << 1;
        gfx.fillRect(0, 240 - (height >> 1) - 5, 320, height + 10);
        gameState.softkeyLine.drawAt(gfx, 0, 240 - (height >> 1) - 5);
        gameState.softkeyLine.drawAt(gfx, 0, (height >> 1) + 240 + 5);
        int top = 240 - (height >> 1);
        int textX;
        if (count > 0) {
            if (this.hudFont.isScrolled()) {
                textX = 320 - this.game.menuScreen.loader.drawUpArrow(gfx, top + this.hudFont.getLineHeight() + 2) - 2;
            } else {
                textX = 320;
            }

            if (this.hudFont.hasMoreLines()) {
                textX = 320 - this.game.menuScreen.loader.drawDownArrow(gfx, top - 5, height) - 2;
            }
        } else {
            textX = 320;
        }

        this.hudFont.drawText(gfx, this.game.strings.getString(299), textX >> 1, top, 4096);
        int row = top + this.hudFont.getLineHeight();
        this.hudText.setLength(0);
        this.hudText.append(this.game.strings.getString(126)).append(": ").append(gameState.settings.pinDistance);
        this.hudFont.drawText(gfx, this.hudText, textX >> 1, row, 4096);
        int listY = row + this.hudFont.getMaxLineWidth() + 5;
        if (this.finished) {
            this.finished = false;
            this.summaryText.setLength(0);

            for (int entry = 0; entry < count; ++entry) {
                this.summaryText.append(this.game.strings.getString(this.achievementIds[entry])).append(' ');
                this.summaryText.append(this.game.strings.getString(300));
                if (entry < count - 1) {
                    this.summaryText.append('~');
                }
            }

            this.hudFont.saveSize();
            this.hudFont.setSize(textX - 20, height - (this.hudFont.getLineHeight() << 1));
            this.hudFont.layoutText(this.summaryText);
            this.hudFont.restoreSize();
        }

        this.hudFont.saveSize();
        this.hudFont.setSize(textX, height - (this.hudFont.getLineHeight() << 1));
        this.hudFont.drawTextAligned(gfx, textX >> 1, listY, 4352);
        this.hudFont.restoreSize();
        Log.log("%%% drawAchievementSummary");
        this.aimButton.setEnabled(false);
        this.game.drawSoftKeys(gfx, 19, -1, false);
        // leftAim is enabled only when display2 is not showing loadingScreen.
        if (gameState.display2.currentScreen() != gameState.loadingScreen) {
            this.leftAim.setEnabled(true);
        }

    }

    void drawPowerBar(Graphics gfx, HotSpot button) {
        int halfWidth = this.clubIconB.getWidth() / 2;
        this.clubIconB.drawClipped(gfx, button.x + button.width - halfWidth, button.y, halfWidth, this.clubIconB.getHeight(), halfWidth, 0);

        for (int x = button.x + button.width - halfWidth * 2; x > -halfWidth; x -= halfWidth) {
            this.clubIconB.drawClipped(gfx, x, button.y, halfWidth, this.clubIconB.getHeight(), 0, 0);
        }

        this.ballIcon2.drawClipped(gfx, 90 - this.ballIcon2.getWidth() / 3 / 2, 180 - this.ballIcon2.getHeight() / 2, 56, this.ballIcon2.getHeight(), this.drawX, this.drawY);
        int club = this.aimController.currentClub().selectA(this.clubIndex);
        if (club == 0) {
            club = TrigMath.sqrtFixed(this.aimAngle) >> 4;
        }

        this.clubText.setLength(0);
        int a2 = this.game.getFormattedValue(club, 0, this.game.settings.swingMeterSetting);
        this.clubText.append(this.game.strings.getString(this.aimController.currentClub().scale)).append(" ");
        this.clubText.append(a2).append(GameManager.scratch);
        TextRenderer font = this.largeFont;
        StringBuffer clubLabel = this.clubText;
        int buttonX = button.x;
        font.drawText(gfx, clubLabel, button.width / 2 + buttonX, button.y, 18);
    }

    public boolean handleKeyPress(GameManager gameState, int keyCode) {
        if (this.mode == 1) {
            return false;
        } else {
            int consumed = 0;
            // Cheat keys work only when GameManager.cheatEnabled is set and buttonMask is 63,
            // meaning all six chain bits are present. Digit keys -48 to -57 append one decimal
            // digit to cheatCode, and the four direction keys set aimMask bits. Any other key
            // falls through to normal handling below.
            if (GameManager.cheatEnabled && this.buttonMask == 63) {
                consumed = 1;
                switch (keyCode) {
                    case -57:
                        this.cheatCode *= 10;
                        this.cheatCode += 9;
                        break;
                    case -56:
                        this.cheatCode *= 10;
                        this.cheatCode += 8;
                        break;
                    case -55:
                        this.cheatCode *= 10;
                        this.cheatCode += 7;
                        break;
                    case -54:
                        this.cheatCode *= 10;
                        this.cheatCode += 6;
                        break;
                    case -53:
                        this.cheatCode *= 10;
                        this.cheatCode += 5;
                        break;
                    case -52:
                        this.cheatCode *= 10;
                        this.cheatCode += 4;
                        break;
                    case -51:
                        this.cheatCode *= 10;
                        this.cheatCode += 3;
                        break;
                    case -50:
                        this.cheatCode *= 10;
                        this.cheatCode += 2;
                        break;
                    case -49:
                        this.cheatCode *= 10;
                        ++this.cheatCode;
                        break;
                    case -48:
                        this.cheatCode *= 10;
                        break;
                    case -6:
                        this.aimMask |= 8;
                        break;
                    case -5:
                        this.aimMask |= 2;
                        break;
                    case -2:
                        this.aimMask |= 1;
                        break;
                    case -1:
                        this.aimMask |= 4;
                        break;
                    default:
                        consumed = 0;
                }

                if (this.cheatCode >= 201) {
                    this.cheatCode = 0;
                }

                if (consumed > 0) {
                    return true;
                }
            }

            // Breaking out of the key switch runs the left-key handling, "select" the select-key
            // handling, "right" the right-key handling and "rejected" reports the key as unhandled.
            rejected:
            {
                right:
                {
                    select:
                    {
                        switch (keyCode) {
                            case -57:
                                switch (this.mode) {
                                    default:
                                        break rejected;
                                }
                            case -56:
                            case -6:
                                switch (this.mode) {
                                    case 6:
                                    case 9:
                                    case 12:
                                        this.eventFlags |= 8;
                                        break;
                                    case 22:
                                        gameState.scorePanel.scrollPlayersDown();
                                        break;
                                    case 28:
                                        this.hudFont.scroll((byte) 1);
                                }

                                return true;
                            case -55:
                                switch (this.mode) {
                                    default:
                                        break rejected;
                                }
                            case -54:
                                if ((this.buttonMask & 16) == 16) {
                                    this.buttonMask = (byte) (this.buttonMask | 32);
                                } else {
                                    this.buttonMask = 0;
                                }

                                break right;
                            case -53:
                            case -8:
                                if (GameManager.cheatEnabled && this.buttonMask == 63) {
                                    this.buttonMask = 0;
                                    this.keyState = 0;
                                    return true;
                                }

                                break select;
                            case -52:
                                if ((this.buttonMask & 8) == 8) {
                                    this.buttonMask = (byte) (this.buttonMask | 16);
                                } else {
                                    this.buttonMask = 0;
                                }

                                break;
                            case -51:
                                if ((this.buttonMask & 2) == 2) {
                                    this.buttonMask = (byte) (this.buttonMask | 4);
                                } else {
                                    this.buttonMask = 0;
                                }

                                return true;
                            case -50:
                            case -1:
                                if (GameManager.cheatEnabled && this.buttonMask == 63) {
                                    return true;
                                }

                                switch (this.mode) {
                                    case 6:
                                    case 9:
                                    case 12:
                                        this.eventFlags |= 4;
                                        break;
                                    case 22:
                                        gameState.scorePanel.scrollPlayersUp();
                                        break;
                                    case 28:
                                        this.hudFont.scroll((byte) 0);
                                }

                                return true;
                            case -49:
                                if ((this.buttonMask & 1) == 1) {
                                    this.buttonMask = (byte) (this.buttonMask | 2);
                                } else {
                                    this.buttonMask = 0;
                                }

                                return true;
                            case -48:
                                switch (this.mode) {
                                    case 5:
                                        // In mode 5, a repeat of this key within 1200 ms of
                                        // lastFrameTime is swallowed. Otherwise the key is reported
                                        // as unhandled.
                                        if (System.currentTimeMillis() - lastFrameTime <= 1200L) {
                                            return true;
                                        }

                                        if (!this.drawingAim) {
                                        }
                                        break;
                                    case 12:
                                        this.handleKey(0);
                                        break;
                                    default:
                                        break;
                                }

                                break rejected;
                            case -42:
                                if (GameManager.cheatEnabled && this.buttonMask == 63) {
                                    this.keyState = 1;
                                    return true;
                                }

                                this.buttonMask = (byte) (this.buttonMask | 1);
                                switch (this.mode) {
                                    case 8:
                                    case 9:
                                        this.ballReset = !this.ballReset;
                                    default:
                                        return true;
                                }
                            case -35:
                                if (GameManager.cheatEnabled && this.buttonMask == 63) {
                                    this.keyState = 0;
                                    this.buttonMask = 0;
                                    this.setPendingEvent((byte) 10);
                                    return true;
                                }

                                if ((this.buttonMask & 4) == 4) {
                                    this.buttonMask = (byte) (this.buttonMask | 8);
                                } else {
                                    this.buttonMask = 0;
                                }

                                switch (this.mode) {
                                    default:
                                        return true;
                                }
                            case -5:
                                break right;
                            case -2:
                                break;
                            case 1:
                                if (GameManager.cheatEnabled && this.buttonMask == 63) {
                                    this.angleScale = 0;
                                    this.buttonMask = 0;
                                    this.keyState = 0;
                                    return true;
                                }

                                break rejected;
                            case 2:
                                break select;
                            case 4:
                                return true;
                            default:
                                return false;
                        }

                        switch (this.mode) {
                            case 5:
                                if (this.subState == 1) {
                                    this.eventFlags = (byte) (this.eventFlags | 1);
                                    this.stopTimer();
                                } else if (this.subState == 2) {
                                    this.aimController.changeClub(1);
                                    this.accuracy = this.getPowerPercent(this.aimController.clubId());
                                    this.aimController.applyPosition(false);
                                    this.aimPoint.copyFrom(this.ball.tmpOffset);
                                    this.updateBallFromShot(gameState);
                                    if (this.aimController.clubId() != 0) {
                                        try {
                                            Thread.sleep(250L);
                                        } catch (Throwable ignored) {
                                        }
                                    }

                                    this.stopTimer();
                                }
                                break;
                            case 6:
                            case 12:
                                this.eventFlags = (byte) (this.eventFlags | 1);
                                break;
                            case 8:
                            case 9:
                                if (this.subState == 1) {
                                    this.eventFlags = (byte) (this.eventFlags | 1);
                                    this.stopTimer();
                                } else if (this.subState == 2) {
                                    this.eventFlags = (byte) (this.eventFlags | 8);
                                    this.stopTimer();
                                }
                                break;
                            case 22:
                                gameState.scorePanel.scrollHolesLeft();
                        }

                        return true;
                    }

                    if (GameManager.cheatEnabled && this.buttonMask == 63) {
                        this.ball.applyCheat();
                        this.buttonMask = 0;
                        this.keyState = 0;
                        return true;
                    }

                    if (this.mode == 12) {
                        this.handleKey(9);
                        return true;
                    }

                    if (this.subState == 3) {
                        this.handleKey(10);
                        return true;
                    }

                    break rejected;
                }

                switch (this.mode) {
                    case 5:
                        if (this.subState == 1) {
                            this.eventFlags = (byte) (this.eventFlags | 2);
                            this.stopTimer();
                        } else if (this.subState == 2) {
                            this.aimController.changeClub(-1);
                            this.accuracy = this.getPowerPercent(this.aimController.clubId());
                            this.aimController.applyPosition(false);
                            this.aimPoint.copyFrom(this.ball.tmpOffset);
                            this.updateBallFromShot(gameState);
                            if (this.aimController.clubId() != 14 - 1) {
                                try {
                                    Thread.sleep(250L);
                                } catch (Throwable ignored) {
                                }
                            }

                            this.stopTimer();
                        }
                        break;
                    case 6:
                    case 12:
                        this.eventFlags = (byte) (this.eventFlags | 2);
                        break;
                    case 8:
                    case 9:
                        if (this.subState == 1) {
                            this.eventFlags = (byte) (this.eventFlags | 2);
                            this.stopTimer();
                        } else if (this.subState == 2) {
                            this.eventFlags = (byte) (this.eventFlags | 4);
                            this.stopTimer();
                        }
                        break;
                    case 22:
                        gameState.scorePanel.scrollHolesRight();
                }

                return true;
            }

            return false;
        }
    }

    public byte nextCard() {
        return this.deckSize > 0 ? this.deck[--this.deckSize] : 30;
    }

    public void setPendingEvent(byte value) {
        this.cheatFlag = value;
    }

    public void resetTurn(GameManager gameState) {
        this.slideState = 0;
        this.actionTimer = 0;

        for (int i = 0; i < this.deck.length; ++i) {
            this.deck[i] = 30;
        }

        this.deckSize = 0;
        gameState.settings.resetProgress();
        this.challengeFlag = false;
        this.hasCaddie = false;
        this.aimLocked2 = false;
        if (this.ball != null) {
            this.ball.reset(gameState.holeScene.teePosition);
        }

        if (this.aimController != null) {
            this.aimController.idle();
        }

        this.aimAngle3 = TrigMath.angleFromDegrees(TrigMath.nextRandom(this.randomSource) % 360);
    }

    public boolean aimAtPoint(int dir, int spin) {
        this.ballPos.copyFrom(this.ball.ballPos);
        this.setCursor(this.ballLocation.x, SMALL_GAP);
        this.aimPos.copyFrom(this.ball.launchVectorFor(this.ballLocation.x, this.ballLocation.y, dir));
        return this.advanceBall(this.aimPos, TrigMath.fixedFromInt(1), 0, 22, 1);
    }

    public void showNotify() {
        Log.log("=== CheckNotifyWindow()");
        this.courseId = 1;
        this.setScreen(this.mode);
    }

    public void setGameType(byte type) {
        this.gameType = type;
    }

    public void updateBallVectors(GameManager gameState) {
        this.aimDelta.x = TrigMath.toIntShifted(this.ball.ballPos.x);
        this.aimDelta.y = TrigMath.toIntShifted(this.ball.ballPos.y);
        this.aimDelta.z = TrigMath.toIntShifted(this.ball.ballPos.z);
        this.debugPos.x = TrigMath.toIntShifted(this.aimPoint.x);
        this.debugPos.y = TrigMath.toIntShifted(this.aimPoint.y);
        this.debugPos.z = TrigMath.toIntShifted(this.aimPoint.z);
        int a1 = gameState.holeScene.greenGrid.heightAt(this.debugPos, this.ballOffset);
        int a2 = gameState.holeScene.greenGrid.heightAt(this.aimDelta, this.ballOffset);
        this.aimPoint.y = TrigMath.fromIntShifted(a1);
        this.distanceDelta = a1 - a2;
        this.aimAngle = distanceSquared(this.aimDelta, this.debugPos);
    }

    short flagToTextId(int bit) {
        short textId;
        switch (bit) {
            case 1:
                textId = 155;
                break;
            case 2:
                textId = 166;
                break;
            case 4:
                textId = 168;
                break;
            case 8:
                textId = 156;
                break;
            case 16:
                textId = 157;
                break;
            case 32:
                textId = 158;
                break;
            case 64:
                textId = 159;
                break;
            case 128:
                textId = 160;
                break;
            case 256:
                textId = 161;
                break;
            case 512:
                textId = 162;
                break;
            case 1024:
                textId = 163;
                break;
            case 2048:
                textId = 164;
                break;
            case 4096:
                textId = 169;
                break;
            case 8192:
                textId = 167;
                break;
            case 16384:
                textId = 165;
                break;
            case 32768:
                textId = 170;
                break;
            case 65536:
                textId = 171;
                break;
            default:
                textId = 0;
        }

        return (short) textId;
    }

    void setNotifyState(byte state) {
        long now = System.currentTimeMillis();
        if (state != this.lastNotify || this.lastInputTime < now) {
            this.lastInputTime = now + 4500L;
            this.lastNotify = state;
            this.soundManager.writeByte(state);
        }

    }

    public void resetBallPosition(GameManager gameState) {
        this.aimPos.copyFrom(this.ball.launchVectorFor(this.ballLocation.x, 0, TrigMath.fixedFromInt(-20)));
        this.ballPos.x = this.camTarget.x;
        this.ballPos.z = this.camTarget.z;
        this.ballPos.y = this.camTarget.y + 528;
        this.advanceBall(this.aimPos, TrigMath.fixedFromInt(1), 0, 33, 1);
    }

    boolean isOutOfBounds() {
        return this.game.settings.pinHoleCount + this.clubTable[this.game.settings.getCurrentHoleValue() - 1] < 1;
    }

    public int indexToTextId(int index) {
        short textId;
        switch (index) {
            case 9:
                textId = 308;
                break;
            case 10:
                textId = 309;
                break;
            case 11:
                textId = 328;
                break;
            case 31:
                textId = 139;
                break;
            case 32:
                textId = 202;
                break;
            case 33:
                textId = 203;
                break;
            case 34:
                textId = 204;
                break;
            case 35:
                textId = 205;
                break;
            case 36:
                textId = 206;
                break;
            case 37:
                textId = 207;
                break;
            case 38:
                textId = 208;
                break;
            case 39:
                textId = 209;
                break;
            case 40:
                textId = 210;
                break;
            case 41:
                textId = 211;
                break;
            case 43:
                textId = 155;
                break;
            case 44:
                textId = 156;
                break;
            case 45:
                textId = 157;
                break;
            case 46:
                textId = 158;
                break;
            case 47:
                textId = 159;
                break;
            case 48:
                textId = 160;
                break;
            case 49:
                textId = 161;
                break;
            case 50:
                textId = 162;
                break;
            case 51:
                textId = 163;
                break;
            case 52:
                textId = 164;
                break;
            case 53:
                textId = 165;
                break;
            case 54:
                textId = 166;
                break;
            case 55:
                textId = 167;
                break;
            case 56:
                textId = 168;
                break;
            case 57:
                textId = 169;
                break;
            case 58:
                textId = 170;
                break;
            case 59:
                textId = 171;
                break;
            case 60:
                textId = 172;
                break;
            case 61:
                textId = 228;
                break;
            case 62:
                textId = 227;
                break;
            case 63:
                textId = this.game.courseHoles.getEntryX2((byte) (this.game.settings.roundState % 5), this.game.settings.lieCode, this.game.settings.windLevel);
                break;
            case 64:
                textId = 305;
                break;
            default:
                textId = -1;
        }

        return textId;
    }

    StringBuffer buildStatusText() {
        StringBuffer buffer = new StringBuffer(20);
        StringBuffer menuText = this.game.getMenuText(this.aimStartX);
        int remaining;
        if (this.aimStartX == 7) {
            byte hole = this.game.settings.currentHole;
            remaining = this.game.settings.getHoleValue(hole) - 1;
            int played = this.game.settings.shotTable[hole][remaining];
            buffer.append(played - this.clubTable[remaining]).append(" " + menuText);
        }

        if (this.aimStartX != 7) {
            buffer = menuText;
        }

        return buffer;
    }

  public void update(GameManager aa1) {
    clearPendingMenu();
    
    // The body runs only when loadStep is 100 and mode is not 1. Otherwise a call only clears the
    // pending menu.
    if (this.mode != 1 && this.loadStep == 100) {
      // Pause enter
      if (isDebug) {
        Log.log("=== PAUSE_ENTER!!!");
        this.inputQueue.dumpStack();
        this.inputQueue.clearRegions();
        TouchControls.getInstance().closeScreen();
        aa1.display2.popTop();
        isDebug = false;
      }
      this.aimController.onTurn(aa1);
      this.ball.updateScreen(aa1);
      
      switch (this.mode) {
        case 4:
        case 7:
        case 16:
        case 17:
        case 18:
        case 19:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 39:
          notifyHudPause();
          break;
        default:
          flushHudEvent();
          break;
      }
      
      if (this.cheatFlag == 0) {
        this.elapsedSteps += ScreenManager.frameDelta;
        
        if (this.eventFlags != 0 || this.aimMask != 0) {
          this.aimTicks += ScreenManager.frameDelta;
        }
        
        if (this.aimTicks > 100 && this.aimLocked3 < 20) {
          this.aimLocked3++;
          if (this.actionCount < 1024) {
            int inc = 1;
            
            if (this.mode == 9) {
              if (this.actionCount > 15)  inc = 5;
              else if (this.actionCount > 5)  inc = 3;
            } else {
              inc = 16;
            }
            
            this.actionCount += inc;
          }
          this.aimTicks = 0;
        }
        
        // One push per held direction bit
        if ((this.aimMask & 1) != 0) this.ball.placeBall(this.ballLocation.x - TrigMath.angleFromDegrees(90), this.actionCount);
        if ((this.aimMask & 2) != 0) this.ball.placeBall(this.ballLocation.x + TrigMath.angleFromDegrees(90), this.actionCount);
        if ((this.aimMask & 4) != 0) this.ball.placeBall(this.ballLocation.x, this.actionCount);
        if ((this.aimMask & 8) != 0) this.ball.placeBall(this.ballLocation.x + TrigMath.angleFromDegrees(180), this.actionCount);
        
        this.aimBobAnimA.advance(ScreenManager.frameDelta);
        this.accuracyBar.advance(ScreenManager.frameDelta);
        this.ballIconAim.advance(ScreenManager.frameDelta);
        this.aimBar.advance(ScreenManager.frameDelta);
        this.downBobAnim.advance(ScreenManager.frameDelta);
        this.hudLogo.advance((ScreenManager.frameDelta * this.ball.speedFactor) >> 2);
        
        switch (this.mode) {
          case 3:
            setPendingEvent((byte)4);
            break;
            
          case 5: {
            boolean changed = false;
            
            if ((this.eventFlags & 1) != 0) {
              this.aimController.adjustAim(-this.aimLocked3, false);
              // The swing is re-aimed only when it leaves the window from AIM_WINDOW_MIN (-10
              // degrees) to AIM_WINDOW_MAX (+10 degrees) around ballLocation.x. The ball is
              // simulated only if aimAtPoint reports a change.
              if (this.aimController.getAimAngle() - this.ballLocation.x < AIM_WINDOW_MIN) {
                setCursor(this.aimController.getAimAngle(), 0);
                changed = aimAtPoint(BAR_OFFSET, 0);
              }
              this.aimPoint.copyFrom(this.ball.tmpOffset);
              updateBallFromShot(aa1);
            } else if ((this.eventFlags & 2) != 0) {
              this.aimController.adjustAim(this.aimLocked3, false);
              if (this.aimController.getAimAngle() - this.ballLocation.x > AIM_WINDOW_MAX) {
                setCursor(this.aimController.getAimAngle(), 0);
                changed = aimAtPoint(BAR_OFFSET, 0);
              }
              this.aimPoint.copyFrom(this.ball.tmpOffset);
              updateBallFromShot(aa1);
            }
            
            if (changed) this.ball.update(aa1);
            
            this.aimController.setAimPoint(this.ball.screenOffset);
            break;
          }
            
          case 6:
            if ((this.eventFlags & 8) != 0)  moveAim(aa1, -this.actionCount, 0);
            if ((this.eventFlags & 4) != 0)  moveAim(aa1, this.actionCount, 0);
            if ((this.eventFlags & 1) != 0)  moveAim(aa1, 0, -this.actionCount);
            if ((this.eventFlags & 2) != 0)  moveAim(aa1, 0, this.actionCount);
            this.ball.update(aa1);
            break;
            
          case 9:
            if ((this.eventFlags & 8) != 0)  moveCamera(aa1, -(this.actionCount << 2), 0);
            if ((this.eventFlags & 4) != 0)  moveCamera(aa1, this.actionCount << 2, 0);
            if ((this.eventFlags & 1) != 0)  moveCamera(aa1, 0, -this.actionCount);
            if ((this.eventFlags & 2) != 0)  moveCamera(aa1, 0, this.actionCount);
            break;
            
          case 10:
            this.ball.updateShadow((byte)0, this.ballPos, this.ball.ballPos);
            this.ball.update(aa1);
            if (this.ball.isHazard())  setPendingEvent((byte)18);
            break;
            
          case 11:
            if (!this.ball.committed && this.ball.timer > this.ball.maxHeight / 4) {
              setPendingEvent((byte)12);
            } else {
              if (this.ball.isReady()) setPendingEvent((byte)16);
              this.ball.update(aa1);
              this.ball.updateShadow((byte)1, this.ballPos, this.ball.ballPos);
            }
            break;
            
          case 12:
          case 35:
            if (this.ball.isReady() && this.slideState == 3) this.ballY += ScreenManager.frameDelta;
            
            if (this.ballY > 1000) {
              if (isNormalShot()) {
                showMessage(160, 120, getLabel(this.ball.lie), 0);
              }
              setPendingEvent((byte)16);
            } else {
              
              if (this.ball.waitTicks > 0) this.slideState = 1;
              if (this.eventFlags == 0) this.elapsedSteps -= ScreenManager.frameDelta;
              
              if (this.elapsedSteps > 100 && this.ball.waitTicks == 0) {
                this.elapsedSteps -= 100;
                this.ball.applySpin(this.ballLocation.x, this.eventFlags);
                
                if (this.ball.direction != this.animationFrames) {
                  switch (this.ball.direction) {
                    case 1: this.animationName = "s4"; break;
                    case 2: this.animationName = "s6"; break;
                    case 4: this.animationName = "s2"; break;
                    case 5: this.animationName = "s1"; break;
                    case 6: this.animationName = "s3"; break;
                    case 8: this.animationName = "s8"; break;
                    case 9: this.animationName = "s7"; break;
                    case 10: this.animationName = "s9"; break;
                    case 16: this.animationName = "s0"; break;
                    default: this.animationName = "s0"; break;
                  }
                  this.hudLogo.load(this.animationName);
                }
                this.animationFrames = this.ball.direction;
              }
              
              if (this.ball.waitTicks == 0 && this.ball.phase == 1) {
                int lie = this.ball.lie;
                
                if (lie == 3) {
                  aa1.holeScene.camera.setFocalLength(8);
                } else {
                  aa1.holeScene.camera.setFocalLength(Math.abs(BAR_OFFSET));
                }
                
                int velMag = this.ball.velocity.x >> 1;
                int velY  = this.ball.velocity.y >> 1;
                int velZ = this.ball.velocity.z >> 1;
                int speed = TrigMath.intSqrt(
                    velMag * velMag + velZ * velZ + velY * velY
                    ) >> 4;
                if (speed == 0) speed = 1;
                
                this.aimPoint2.x = Math.abs((this.ball.velocity.x << 4) / speed);
                this.aimPoint2.y = Math.abs((this.ball.velocity.y << 4) / speed);
                
                int catchAngle = TrigMath.atan2Fixed(this.aimPoint2.y, this.aimPoint2.x);
                
                boolean catchBall = false;
                int depthBias = 10;
                int bounceChance = -1;
                
                if (catchAngle <= TrigMath.angleFromDegrees(55)) {
                  if (this.ball.velocity.y < this.frameCounter && this.frameCounter > 400) {
                    catchBall = true;
                    depthBias = 10;
                    this.frameCounter = this.ball.velocity.y >> 2;
                    setCursor(TrigMath.atan2Fixed(this.ball.velocity.x, this.ball.velocity.z), catchAngle);
                    this.ballPos.copyFrom(this.ball.ballPos);
                  }
                } else if (this.ball.velocity.y * 3 < this.frameCounter && this.ball.maxHeight > 500 && this.frameCounter > 0) {
                  bounceChance = -50 - ((this.angleScale * this.angleScale >> 4) * this.aimController.power / 200);
                  catchBall = true;
                  depthBias = 20;
                  this.frameCounter = 0;
                  
                  this.debugPos.x = TrigMath.toIntShifted(this.ball.ballPos.x);
                  this.debugPos.z = TrigMath.toIntShifted(this.ball.ballPos.z);
                  this.debugPos.y = TrigMath.toIntShifted(this.ball.ballPos.y);
                  
                  this.aimRay.point.copyFrom(this.debugPos);
                  aa1.holeScene.sampleTerrain(this.aimRay);
                  this.debugPos.copyFrom(this.aimRay.point);
                  this.spinState.copyFrom(this.aimRay.vertex);
                  
                  if (!isBallInPlay(this.aimRay.flag))  catchBall = false;
                  
                  this.ballPos.x = TrigMath.fromIntShifted(this.debugPos.x);
                  this.ballPos.y = TrigMath.fromIntShifted(this.debugPos.y + 15);
                  this.ballPos.z = TrigMath.fromIntShifted(this.debugPos.z);
                  
                  setCursor(TrigMath.atan2Fixed(this.ball.velocity.x, this.ball.velocity.z), LARGE_GAP);
                }
                
                if (catchBall) {
                  advanceBall(this.aimPos, bounceChance, 0, depthBias, 1);
                  this.aimPoint2.x = -9999;
                  this.aimPoint2.y = -9999;
                  this.aimController.setAimPoint(this.aimPoint2);
                  resetState();
                }
              }
              
              this.ball.update(aa1);
              this.ball.updateShadow((byte)1, this.ballPos, this.ball.ballPos);
            }
            break;
            
          case 14:
            if (this.ball.isReady()) setPendingEvent((byte)17);
            this.ball.update(aa1);
            this.ball.updateShadow((byte)0, this.ballPos, this.ball.ballPos);
            break;
            
          case 16:
            if (this.elapsedSteps < 2500 && (game.settings.hintB & 2) != 0) {
              break;
            }
          case 17:
          case 18:
            setPendingEvent((byte)19);
            break;
          case 19: {
            if (!hasEvent() && this.courseId == 0) {
              switch (this.gameType) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7: {
                  
                  if (this.ball.isHazard()) {
                    if ((this.aimStartX > 0 && this.aimStartX <= 3) || this.aimStartX == 9) {
                      this.chipMode = true;
                    }
                    if (!isSpecialShot()) {
                      showMessage(160, 120, buildStatusText().toString(), 0);
                      if (aa1.settings.pinHoleCount < 0) markHudEvent();
                    }
                    setPendingEvent((byte)26);
                  } else {
                    
                    if (this.lastState == 17 || this.lastState == 18) {
                      computeShotTargets(aa1);
                      if (this.clubIndex < 256 && !this.ballInHand) {
                        this.confirmPressed = true;
                      } else if (this.ballInHand) {
                        setPendingEvent((byte)26);
                        this.ballInHand = false;
                        break;
                      }
                    }
                    
                    setPendingEvent((byte)4);
                  }
                  break;
                }
                  
                // Events of type 0 (gameType 1) follow the same steps as the challenges.
                case 1:
                case 5: {
                  
                  boolean homeActive = false;
                  int currentScore = aa1.courseHoles.getEntryY2(
                      aa1.settings.roundState, aa1.settings.lieCode, aa1.settings.windLevel);
                  
                  if (currentScore == -16) {
                    if (this.ball.lie == 3)  homeActive = true;
                  } else if (currentScore == 0) {
                    if (this.ball.isHazard())  homeActive = true;
                  } else if (TrigMath.intSqrt(
                          distanceSquared(this.ball.restPos, this.ballOffset)
                          ) >> 4 <= currentScore) {
                    homeActive = true;
                  }
                  
                  if (this.ballInHand) {
                    homeActive = true;
                    this.ballInHand = false;
                  }
                  
                  int nextEvent = 4;
                  boolean advanceHole = false;
                  
                  if (homeActive) {
                    aa1.settings.result = 1;
                    advanceHole = true;
                    aa1.settings.windLevel++;
                    
                    if (aa1.settings.windLevel >= aa1.courseHoles.holes[aa1.settings.roundState].groupSizes[aa1.settings.lieCode]) {
                      if (aa1.settings.lieCode + 1 >= aa1.courseHoles.holes[aa1.settings.roundState].groupCount) {
                        advanceHole = false;
                      }
                      nextEvent = 26;
                    }
                  }
                  
                  int remainingHoles = aa1.courseHoles.holes[aa1.settings.roundState].extraValue - aa1.settings.getTotalShots();
                  int scoreDiff = aa1.courseHoles.countTotal((int)aa1.settings.roundState)
                      - (aa1.courseHoles.indexOf(
                          (int)aa1.settings.lieCode,
                          (int)aa1.settings.windLevel,
                          (int)aa1.settings.roundState
                          )
                          - 1);
                  
                  if (scoreDiff > remainingHoles) {
                    this.challengeFlag = true;
                    nextEvent = 28;
                  } else if (advanceHole) {
                    setAimEnabled(true);
                    Log.log("%%% CHALLENGE_BACK_TO_BACK");
                    aa1.messageBox.show(5, 279, 19, 0);
                    aa1.messageBox.close();
                    aa1.display2.pushScreen(aa1.messageBox, 2);
                    setNotifyState((byte)14);
                  } else {
                    if (this.isSpecialShot() && !this.ball.isHazard()) {
                      setAimEnabled(true);
                      aa1.messageBox.show(5, 280, 19, 0);
                      aa1.messageBox.close();
                      aa1.display2.pushScreen(aa1.messageBox, 2);
                    } else {
                      setAimEnabled(false);
                    }
                    
                    if (aa1.settings.retries == 0 && aa1.settings.roundState == 0 && !this.ball.isHazard()) {
                      this.debugPos.x = aa1.courseHoles.getEntryX1(
                          aa1.settings.roundState,
                          aa1.settings.lieCode,
                          aa1.settings.windLevel
                          );
                      this.debugPos.z = aa1.courseHoles.getEntryY1(
                          aa1.settings.roundState,
                          aa1.settings.lieCode,
                          aa1.settings.windLevel
                          );
                      this.debugPos.y = 0;
                      if (this.debugPos.x == 0 && this.debugPos.z == 0) {
                        this.debugPos.copyFrom(aa1.holeScene.holePosition);
                      }
                      this.ball.reset(this.debugPos);
                      this.aimController.idle();
                    }
                    Log.log("%%% HIDE");
                  }
                  
                  setPendingEvent((byte)nextEvent);
                }
                  
                default:
                  break;
              }
            }
            break;
            
          }
          case 24:
            if (this.ball.isReady()) setPendingEvent((byte)17);
            this.ball.update(aa1);
            break;
            
          case 26: {
            
            if (this.courseId == 0 && this.elapsedSteps > 100) {
              byte po = nextHoleIndex(aa1, aa1.settings.getCurrentHoleValue());
              
              switch (this.gameType) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 6:
                  for (int p = 0; p < 7; p++) {
                    aa1.settings.dailyFlags[p] = aa1.settings.getHoleValue(p);
                    if (p != aa1.settings.currentHole && (aa1.settings.courseId & (1 << p)) != 0) {
                      int level = aa1.settings.dailyFlags[p] + 1;
                      if (level > 18) level = 18;
                      aa1.settings.setValueAt((byte)p, (byte)level);
                    }
                  }
                  break;
                case 7:
                  aa1.settings.dailyFlags[aa1.settings.currentHole] = aa1.settings.getHoleValue(aa1.settings.currentHole);
                  break;
                      
              }
              
              if (this.chipMode) {
                if (this.gameType != 1 && this.hasTouched && !this.isGameOver) {
                  this.hasTouched = false;
                  setPendingEvent((byte)39);
                  setScreen((int)this.mode);
                  aimController.setShotType((byte)5);
                  setNotifyState((byte)16);
                } else {
                  this.isGameOver = false;
                  setPendingEvent((byte)4);
                }
                
                if (po == 0) {
                  switch (this.gameType) {
                    default:
                      TouchControls.getInstance().closeScreen();
                      this.holeDifficulty = (byte)28;
                      break;
                    case 0:
                    case 2:
                    case 6:
                    case 7:
                      TouchControls.getInstance().closeScreen();
                      this.holeDifficulty = (byte)22;
                      break;
                  }
                } else {
                  this.holeDifficulty = (byte)30;
                }
              } else {
                if (po == 0) {
                  switch (this.gameType) {
                    default:
                      TouchControls.getInstance().closeScreen();
                      setPendingEvent((byte)28);
                      break;
                    case 0:
                    case 2:
                    case 6:
                    case 7:
                      TouchControls.getInstance().closeScreen();
                      setPendingEvent((byte)22);
                      break;
                      
                  }
                } else {
                  setPendingEvent((byte)30);
                }
              }
              
              if (po != 0) {
                aa1.settings.setHoleValue(po);
                syncBallState(aa1);
              }
            }
            break;
            
          }
          case 28:
            if (this.courseId != 1) {
              switch (this.gameType) {
                case 1:
                case 5: {
                  // challengeFlag is captured before resetTurn and syncBallState run.
                  boolean forcedDrop = this.challengeFlag;
                  
                  resetTurn(aa1);
                  syncBallState(aa1);
                  
                  if (forcedDrop) {
                    setPendingEvent((byte)31);
                  } else {
                    
                    aa1.settings.roundMode++;
                    
                    if (aa1.settings.roundMode >= 3) {
                      aa1.settings.roundMode = 2;
                      setPendingEvent((byte)31);
                      break;
                    }
                    
                    switch (aa1.courseHoles.holes[aa1.settings.roundMode].type) {
                      case 0:  setGameType((byte)1); break;
                      case 1:  setGameType((byte)3); break;
                      case 2:  setGameType((byte)4); break;
                      case 3:  setGameType((byte)2); break;
                      case 4:  setGameType((byte)5); break;
                    }
                    
                    setPendingEvent((byte)29);
                  }
                  break;
                }
                  
                case 7:
                case 2:
                  if (this.hasCaddie) {
                    aa1.setPendingCommand(1);
                  }
                  break;
              }
            }
            break;
            
          case 29:
            setPendingEvent((byte)2);
            break;
            
          case 30:
            game.settings.pinHoleCount = (byte)(-this.clubTable[aa1.settings.getCurrentHoleValue() - 1]);
            this.aimLocked2 = false;
            this.ball.ready = true;
            this.ballY = 0;
            this.aimPos.copyFrom(this.ball.getAimVector(this.ballLocation.x, this.ballLocation.y));
            game.holeScene.greenGrid.setDetail(11);
            // The lie is set before powerFor so that the power matches lie 1.
            this.ball.lie = 1;
            this.ball.power = (byte)this.ball.powerFor(this.ball.lie);
            
            switch (this.gameType) {
              
              case 0:
              case 2:
              case 3:
              case 4:
              case 6:
                setPendingEvent((byte)3);
                break;
              case 1:
              case 5:
                setPendingEvent((byte)4);
                break;
            }
            break;
            
          case 31:
            aa1.display2.popScreen(1, ScreenManager.noData);
            return;
            
          case 32:
            loadShotState(aa1);
            game.holeScene.camera.setRotation(this.ballLocation.x, this.ballLocation.y);
            game.holeScene.camera.setPosition(
                TrigMath.passThrough(this.ballPos.x),
                TrigMath.passThrough(this.ballPos.y),
                TrigMath.passThrough(this.ballPos.z)
                );
            if (this.aimMode == 1) {
              setPendingEvent((byte)2);
            } else {
              setPendingEvent(this.aimMode);
            }
            
            break;
        }
        
        this.animTimer += ScreenManager.frameDelta;
        // animAltSwing toggles between 0 and 1 each time animTimer passes 3000.
        if (this.animTimer > 3000) {
          this.animAltSwing++;
          if (this.animAltSwing >= 2) this.animAltSwing = 0;
          this.animTimer = 0;
        }
        
        updateTimeout();
        
        switch (this.courseId) {
          case 1: {
            if (this.slideState == 3 && !ResourceCache.getPlatform().isPlaying()) {
              byte rec = nextCard();
              this.lastRecord = rec;
              
              if (rec == 30) {
                Log.log("=== CLOSE POPUP");
                setAimEnabled(false);
                this.courseId = 0;
                setScreen((int)this.mode);
                game.messageBox.parent = null;
              } else {
                int textId = indexToTextId(rec);
                int flags = 0;
                
                if (aa1.settings.slotIndexI == 0) {
                  flags |= 8;
                } else if (aa1.settings.slotIndexI == 1) {
                  flags |= 16;
                } else if (aa1.settings.slotIndexI == 2) {
                  flags |= 32;
                }
                
                int msgMode = 2;
                Log.log("=== Record: " + rec);
                
                switch (rec) {
                  case 38:
                    computeShotTargets(aa1);
                    
                    int dist = getStat(rec, aa1.settings.slotIndexI);
                    int distVal = game.getFormattedValue(dist, 4, game.settings.swingMeterSetting);
                    
                    aa1.messageBox.show(5, textId, 19, 3, distVal, GameManager.scratch);
                    aa1.messageBox.close();
                    setNotifyState((byte)14);
                    break;
                    
                  case 39:
                    int putt = getStat(rec, aa1.settings.slotIndexI);
                    int puttVal = game.getFormattedValue(putt, 1, game.settings.swingMeterSetting);
                    aa1.messageBox.show(5, textId, 19, 3, puttVal, GameManager.scratch);
                    aa1.messageBox.close();
                    setNotifyState((byte)14);
                    break;
                    
                  case 43:
                  case 44:
                  case 45:
                  case 46:
                  case 47:
                  case 48:
                  case 49:
                  case 50:
                  case 51:
                  case 52:
                  case 53:
                  case 54:
                  case 55:
                  case 56:
                  case 57:
                  case 58:
                  case 59:
                  case 60:
                    aa1.messageBox.show(5 | flags, textId, 19, 7);
                    aa1.messageBox.close();
                    setNotifyState((byte)14);
                    break;
                    
                  case 40:
                  case 41:
                    dist = getStat(rec, aa1.settings.slotIndexI);
                    aa1.messageBox.show(5, textId, 19, 2, dist);
                    aa1.messageBox.close();
                    setNotifyState((byte)14);
                    break;
                    
                  case 61:
                    aa1.messageBox.show(5, textId, 7, 4);
                    aa1.messageBox.close();
                    msgMode = 28;
                    break;
                    
                  case 62:
                    aa1.messageBox.show(5 | flags, textId, 19, 8);
                    aa1.messageBox.close();
                    setNotifyState((byte)14);
                    break;
                    
                  case 63:
                    int depth = (byte)(aa1.settings.roundState % 5);
                    int coord = aa1.settings.lieCode;
                    int coordVal = aa1.settings.windLevel;
                    short earthScale = aa1.courseHoles.getEntryY2(
                        (byte)depth, (byte)coord, (byte)coordVal
                        );
                    int distVal2 = aa1.getFormattedValue(earthScale, 4, aa1.settings.swingMeterSetting);
                    // Record 63 passes a copy of the current scratch text rather than
                    // GameManager.scratch itself.
                    this.msgBuffer.setLength(0);
                    this.msgBuffer.append(GameManager.scratch.toString());
                    aa1.messageBox.show(5, textId, 19, 3, distVal2, this.msgBuffer);
                    aa1.messageBox.close();
                    break;
                    
                  case 64:
                    aa1.messageBox.show(5 | flags, textId, 19, 9);
                    aa1.messageBox.close();
                    setNotifyState((byte)14);
                    break;
                    
                  default:
                    dist = getStat(rec, aa1.settings.slotIndexI);
                    aa1.messageBox.show(5, textId, 19, 2, dist);
                    aa1.messageBox.close();
                    break;
                }
                
                if (textId != -1) {
                  Log.log("%%% IN MSG");
                  setAimEnabled(true);
                  aa1.display2.pushScreen(aa1.messageBox, msgMode);
                } else {
                  Log.log("%%% DROP");
                  setAimEnabled(false);
                }
              }
            }
            break;
          }
            
        }
        
        switch (this.slideState) {
          case 0:
            this.actionTimer += 10;
            if (this.actionTimer > 0) {
              this.actionTimer = 0;
              this.slideState = 3;
            }
            break;
            
          case 1: {
            computeShotTargets(aa1);
            this.actionTimer -= 10;
            
            if (this.mode == 3) {
              if (this.actionTimer < -(this.maxLabelWidth + 5)) {
                this.actionTimer = -(this.maxLabelWidth + 5);
                this.slideState = 3;
              }
            } else if (this.actionTimer < -(this.maxLabelWidth + 10 + 5)) {
              this.actionTimer = -(this.maxLabelWidth + 10 + 5);
              this.slideState = 3;
            }
            break;
          }
            
          case 2: {
            computeShotTargets(aa1);
            this.actionTimer -= 10;
            
            if (this.actionTimer < -(this.aimStartY + 5)) {
              this.actionTimer = (short)(-(this.aimStartY + 5));
              this.slideState = 3;
            }
            break;
          }
            
          case 4:
            this.actionTimer = 0;
            break;
        }
      }
    }
  }
  
   public int getHudState() {
      return this.slideState;
   }

   public void beginShot(int position) {
      this.setCursor(position, TrigMath.angleFromDegrees(20));
      this.ballPos.copyFrom(this.ball.ballPos);
      this.ballPos.y = this.ballOffset.y << 4;
      this.aimPos.copyFrom(this.ball.launchVectorFor(this.ballLocation.x, this.ballLocation.y, LIMIT_OFFSET));
      this.ballPos.y += TrigMath.fromIntShifted(28);
      this.advanceBall(this.aimPos, TrigMath.fixedFromInt(1), 0, 0, 1);
   }

   public IntPoint computeShadowOffset() {
      int length = 0;
      switch(this.aimController.clubId()) {
      case 0:
      case 1:
      case 2:
         length = 51;
         break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
         length = 41;
         break;
      case 10:
      case 11:
      case 12:
         length = 31;
      }

      this.aimPoint2.x = -(TrigMath.sinFixed(this.aimAngle3) * TrigMath.fromIntShifted(this.angleScale)) * length;
      this.aimPoint2.y = length * -(TrigMath.cosFixed(this.aimAngle3) * TrigMath.fromIntShifted(this.angleScale));
      return this.aimPoint2;
   }

   public void setScreen(int screen) {
      if(this.game.messageBox.inCallback) {
         Log.log("## BREAKING!!!");
      } else {
         Log.log("....... REG Game " + screen);
         if(screen != this.currentScreen) {
            this.inputQueue.releaseRegions();
         }

         this.inputQueue.clearQueue();
         this.inputQueue.clearRegions();
         if(screen != 39) {
            this.inputQueue.addRegion(this.leftAim);
            this.inputQueue.addRegion(this.aimButton);
         }

         this.currentScreen = screen;
         if(this.courseId == 1) {
            if(this.lastRecord != 30) {
               Log.log("%%% POP_CHECK");
               this.setAimEnabled(true);
            }

            Log.log("=== POPUP: " + this.lastRecord);
         } else {
            this.menuButtonA.setEnabled(false);
            this.inputQueue.addRegion(this.menuButtonA);
            if(screen != 5 && screen != 9 && screen != 8) {
               aimLocked = false;
               this.isAutoAim = true;
            }

            switch(screen) {
            case 5:
            case 8:
            case 9:
               this.showIconButton(2203);
               this.showIconButton(2204);
               if(screen == 5) {
                  this.showIconButton(2200);
               } else {
                  this.showIconButton(2202);
               }

               switch(this.subState) {
               case 0:
               case 3:
                  this.layoutGolferGrid();
                  this.inputQueue.addRegion(this.golferGridButton);
                  break;
               case 1:
                  boolean useSideArrows = this.mode == 8 || this.mode == 9;
                  this.layoutGolferGrid();
                  this.inputQueue.addRegion(this.golferGridButton);
                  if(useSideArrows) {
                     this.showArrowButton(2115);
                     this.showArrowButton(2116);
                     this.showArrowButton(2113);
                     this.showArrowButton(2114);
                  } else {
                     this.showArrowButton(2108);
                     this.showArrowButton(2109);
                  }
                  break;
               case 2:
                  this.inputQueue.addRegion(this.bottomButton);
                  this.layoutGolferGrid();
                  this.inputQueue.addRegion(this.golferGridButton);
                  this.showArrowButton(2110);
                  this.showArrowButton(2111);
               }
               break;
            case 6:
               this.menuButtonA.setEnabled(true);
               this.showArrowButton(2100);
               this.showArrowButton(2101);
               this.showArrowButton(2102);
               this.showArrowButton(2103);
               this.showIconButton(2201);
               break;
            case 11:
            case 14:
            case 23:
            case 24:
            case 25:
               this.menuButtonA.setEnabled(true);
               break;
            case 12:
               this.menuButtonA.setEnabled(true);
               this.showArrowButton(2104);
               this.showArrowButton(2105);
               this.showArrowButton(2106);
               this.showArrowButton(2107);
               this.showIconButton(2205);
               break;
            case 20:
            case 21:
            case 22:
            case 26:
            case 28:
            case 38:
               this.setAimEnabled(true);
               break;
            default:
               break;
            }
         }

      }
   }

   public int getGameMode() {
      return this.mode;
   }

   void showArrowButton(int id) {
      this.arrowButtons[id - 2100].setEnabled(true);
      this.inputQueue.addRegion(this.arrowButtons[id - 2100]);
   }

   public int getMenuIndex() {
      return this.gameType;
   }

   void showIconButton(int id) {
      this.buttonsB[id - 2200].setEnabled(true);
      this.inputQueue.addRegion(this.buttonsB[id - 2200]);
   }

   public Vector3i getBallPosition() {
      return this.ballOffset;
   }

   /**
    * The downward acceleration GolfBall flies the ball with (negative, fixed point): the ctor's
    * windVariance, fixedFromInt(-5), which nothing else reads.
    */
   public int getGravity() {
      return this.windVariance;
   }

   public void setSubState(int state) {
      if(state != this.subState) {
         if(this.subState == 3) {
            this.aimController.fail();
         }

         isPaused = this.mode == 9 || this.mode == 8;
         boolean locked;
         if(this.mode == 5) {
            if(state == 1) {
               locked = true;
            } else {
               locked = false;
            }
         } else {
            locked = false;
         }

         if(aimLocked != locked) {
            this.isAutoAim = true;
            aimLocked = locked;
         }
      }

      this.altSwing = false;
      this.subState = state;
      this.setScreen(this.mode);
      this.startTimer();
   }

   public void computeCameraDistance() {
      if(this.cameraDistance <= 0) {
         Vector3i right = new Vector3i();
         Vector3i left = new Vector3i();
         this.game.holeScene.camera.setPosition(TrigMath.fromIntShifted(this.ballOffset.x), TrigMath.fromIntShifted(this.ballOffset.y + TrigMath.fixedFromInt(3)), TrigMath.fromIntShifted(this.ballOffset.z));
         this.game.holeScene.camera.setRotation(0, TrigMath.angleFromDegrees(90));
         this.game.holeScene.camera.setFocalLength(TrigMath.toIntShifted(256));
         right.copyFrom(this.game.holeScene.holePosition);
         left.copyFrom(this.game.holeScene.holePosition);
         right.x += 20;
         left.x -= 20;
         IntPoint rightScreen = new IntPoint();
         IntPoint leftScreen = new IntPoint();
         this.game.holeScene.project(right, rightScreen);
         this.game.holeScene.project(left, leftScreen);
         this.cameraDistance = Math.abs(leftScreen.x - rightScreen.x >> 4);
      }

   }

   public void handleKey(int key) {
      if(this.aimController.state != 1) {
         switch(key) {
         case 2:
            if(!this.altSwing) {
               this.aimController.fail();
               this.setPendingEvent((byte)6);
            }
            break;
         case 3:
            this.setPendingEvent((byte)5);
            this.setSubState(0);
            break;
         case 4:
            if(this.subState != 3) {
               this.aimController.fail();
               this.setSubState(3);
            }
            break;
         case 6:
            this.setPendingEvent((byte)8);
            this.setSubState(3);
            break;
         case 8:
            if(this.mode == 8) {
               this.setPendingEvent((byte)9);
            }

            this.setSubState(2);
            break;
         case 9:
            this.eventFlags = (byte)(this.eventFlags | 16);
            break;
         case 10:
            if(!this.altSwing) {
               this.altSwing = true;
               if(this.aimController.state != 3) {
                  this.ballVector = 0;
               }

               this.aimController.setReady(true);
               this.ballReset = true;
               this.stopTimer();
            }
            break;
         case 11:
            if(this.altSwing) {
               this.altSwing = false;
               if(!this.aimController.shotTaken) {
                  this.startTimer();
                  this.subState = 0;
               }

               this.aimController.release(true);
               if(Math.abs(this.aimController.power - this.accuracy) <= 5 && this.accuracy > 0 && this.game.settings.cameraSetting == 1) {
                  ResourceCache.getPlatform().vibrate();
               }
            }
            break;
         case 12:
            if(this.altSwing) {
               this.altSwing = false;
               if(!this.aimController.shotTaken) {
                  this.startTimer();
               }

               this.aimController.fail();
            }
         case 5:
         case 7:
         default:
         }
      }
   }

   public int getDistanceTier(int distance) {
      return distance < distanceTier1?distanceTier1:(distance < distanceTier2?distanceTier2:(distance < distanceTier3?distanceTier3:(distance < distanceTier4?distanceTier4:(distance < distanceTier5?distanceTier5:distanceTier6))));
   }

   public void loadHudImages() {
      this.hudWatermark = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_hud_divider");
      this.hudDividerHeight = this.hudWatermark.getHeight();
      this.gaugeNeedle = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_pause");
      this.fillBar = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_icons");
      this.barWidth = this.fillBar.getWidth() / 6;
      this.barHeight = this.fillBar.getHeight();
      this.aimLeftRightImage = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_arrows_aim_rl");
      this.aimUpDownImage = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_arrows_aim_ud");
      this.flagPole = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_arrows_spin_rl");
      this.bunkerIcon = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_arrows_spin_ud");
      this.selectArrowsImage = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_arrows_sel");
      this.blackArrowsImage = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_arrows_black_u_d");
      this.hazardCount = this.selectArrowsImage.getWidth() / 4;
      this.selectArrowHeight = this.selectArrowsImage.getHeight();
      this.clubIconA = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_grid_golfer");
      this.arrowIcon2 = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_coin");
      this.clubIconB = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_pop_up");
      this.clubIconD = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_dis_pow_bar");
      this.activePowerBarImage = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_act_pow_bar");
      this.indicatorImage = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_indicator");
      int dividerHeight = this.hudDividerHeight;
      this.menuButtonA = new HotSpot(2000, 0, 0, 320, dividerHeight);
      int gridX = 140 - this.clubIconA.getWidth() / 2;
      int gridY = 331 - this.clubIconA.getHeight();
      int gridHeight = this.clubIconA.getHeight() - 20;
      this.golferGridButton = new HotSpot(2300, gridX, gridY, 132, gridHeight);
      int popupY = 180 - this.clubIconB.getHeight() / 2;
      int popupHeight = this.clubIconB.getHeight();
      this.bottomButton = new HotSpot(2301, 0, popupY, 180, popupHeight);
      int aimX = 160 - (TouchControls.getInstance().spriteWidth(12) >> 1);
      int aimY = 426;
      int aimWidth = TouchControls.getInstance().spriteWidth(12);
      int aimHeight = TouchControls.getInstance().spriteHeight(12);
      this.leftAim = new HotSpot(2302, aimX, aimY, aimWidth, aimHeight);
      this.aimButton = new HotSpot(2303, 214, 428, 106, 52);
      int buttonWidth = TouchControls.spriteWidth(7);
      int buttonHeight = TouchControls.spriteHeight(7);
      int buttonY = 454 - buttonHeight / 2;
      HotSpot aim = this.leftAim;
      int aimX2 = 160 - (TouchControls.getInstance().spriteWidth(12) >> 1);
      int aimWidth2 = TouchControls.getInstance().spriteWidth(12);
      int aimHeight2 = TouchControls.getInstance().spriteHeight(12);
      aim.setRect(aimX2, 426, aimWidth2, aimHeight2);
      this.aimButton.setRect((320 - buttonWidth) / 2, buttonY, buttonWidth, buttonHeight);
      this.leftAim.setEnabled(false);
      this.aimButton.setEnabled(false);
      this.layoutArrowButtons();
   }

   public int getPowerPercent(int club) {
      int distance = scaledDistance(this.ball.ballPos, this.aimPoint);
      int clubRange = this.aimController.clubs[club].selectA(this.clubIndex);
      int percent;
      if(clubRange > 0) {
         int scaled = 100 * distance;
         percent = scaled / clubRange;
      } else {
         percent = 0;
      }

      int result;
      if(percent > 100) {
         result = 100;
      } else {
         result = percent;
      }

      return result;
   }

   void layoutArrowButtons() {
      this.arrowButtons = new HotSpot[17];
      int centerY = (480 - this.hudDividerHeight) / 2 + this.hudDividerHeight;
      int aimFrameW = this.aimLeftRightImage.getWidth() / 4;
      int aimFrameH = this.aimLeftRightImage.getHeight();
      int halfAimW = aimFrameW / 2;
      int halfAimH = aimFrameH / 2;
      this.arrowButtons[0] = new HotSpot(2100, 160 - 90 - halfAimW, centerY - halfAimH, aimFrameW, aimFrameH);
      this.clampSpriteToScreen(this.arrowButtons[0], 50, 50);
      this.arrowButtons[1] = new HotSpot(2101, 160 + 90 - halfAimW, centerY - halfAimH, aimFrameW, aimFrameH);
      this.clampSpriteToScreen(this.arrowButtons[1], 50, 50);
      int upDownW = this.aimUpDownImage.getWidth();
      int upDownH = this.aimUpDownImage.getHeight() / 4;
      int halfUpDownW = upDownW / 2;
      int halfUpDownH = upDownH / 2;
      int upDownOffset = 140 - this.hudDividerHeight;
      this.arrowButtons[2] = new HotSpot(2102, 160 - halfUpDownW, centerY - upDownOffset - halfUpDownH, upDownW, upDownH);
      this.clampSpriteToScreen(this.arrowButtons[2], 50, 50);
      this.arrowButtons[3] = new HotSpot(2103, 160 - halfUpDownW, centerY + upDownOffset - halfUpDownH, upDownW, upDownH);
      this.clampSpriteToScreen(this.arrowButtons[3], 50, 50);
      int spinFrameW = this.flagPole.getWidth() / 4;
      int spinFrameH = this.flagPole.getHeight();
      int halfSpinW = spinFrameW / 2;
      int halfSpinH = spinFrameH / 2;
      this.arrowButtons[4] = new HotSpot(2104, 160 - 80 - halfSpinW, 200 - halfSpinH, spinFrameW, spinFrameH);
      this.clampSpriteToScreen(this.arrowButtons[4], 50, 50);
      this.arrowButtons[5] = new HotSpot(2105, 160 + 80 - halfSpinW, 200 - halfSpinH, spinFrameW, spinFrameH);
      this.clampSpriteToScreen(this.arrowButtons[5], 50, 50);
      int spinUdW = this.bunkerIcon.getWidth();
      int spinUdH = this.bunkerIcon.getHeight() / 4;
      int halfSpinUdW = spinUdW / 2;
      int halfSpinUdH = spinUdH / 2;
      int spinUdOffset = 140 - this.hudDividerHeight;
      this.arrowButtons[6] = new HotSpot(2106, 160 - halfSpinUdW, 200 - spinUdOffset - halfSpinUdH, spinUdW, spinUdH);
      this.clampSpriteToScreen(this.arrowButtons[6], 50, 50);
      this.arrowButtons[7] = new HotSpot(2107, 160 - halfSpinUdW, 200 + spinUdOffset - halfSpinUdH, spinUdW, spinUdH);
      this.clampSpriteToScreen(this.arrowButtons[7], 50, 50);
      int selW = this.hazardCount;
      int selH = this.selectArrowHeight;
      int halfSelW = selW / 2;
      int halfSelH = selH / 2;
      this.arrowButtons[8] = new HotSpot(2108, 140 - 55 - halfSelW, 331 - halfSelH, selW, selH);
      this.clampSpriteToScreen(this.arrowButtons[8], 50, 50);
      this.arrowButtons[9] = new HotSpot(2109, 140 + 55 - halfSelW, 331 - halfSelH, selW, selH);
      this.clampSpriteToScreen(this.arrowButtons[9], 50, 50);
      this.arrowButtons[10] = new HotSpot(2110, 90 - 55 - halfSelW, 180 - halfSelH, selW, selH);
      this.clampSpriteToScreen(this.arrowButtons[10], 50, 50);
      this.arrowButtons[11] = new HotSpot(2111, 90 + 55 - halfSelW, 180 - halfSelH, selW, selH);
      this.clampSpriteToScreen(this.arrowButtons[11], 50, 50);
      this.arrowButtons[12] = new HotSpot(2112, 20 - 0 - halfSelW, 220 - halfSelH, selW, selH);
      this.clampSpriteToScreen(this.arrowButtons[12], 50, 50);
      int selW2 = this.hazardCount;
      int selH2 = this.selectArrowHeight;
      int halfSelW2 = selW2 / 2;
      int halfSelH2 = selH2 / 2;
      this.arrowButtons[13] = new HotSpot(2113, 146, 50, selW2, selH2);
      this.clampSpriteToScreen(this.arrowButtons[13], 50, 50);
      this.arrowButtons[14] = new HotSpot(2114, 146, 430, selW2, selH2);
      this.clampSpriteToScreen(this.arrowButtons[14], 50, 50);
      this.arrowButtons[15] = new HotSpot(2115, 20, 226, selW2, selH2);
      this.clampSpriteToScreen(this.arrowButtons[15], 50, 50);
      this.arrowButtons[16] = new HotSpot(2116, 270, 226, selW2, selH2);
      this.clampSpriteToScreen(this.arrowButtons[16], 50, 50);
      this.buttonsB = new HotSpot[6];
      int iconY = this.hudDividerHeight;
      int iconW = this.barWidth;
      int iconH = this.barHeight;
      this.buttonsB[0] = new HotSpot(2200, 0, iconY, iconW, iconH);
      this.clampSpriteToScreen(this.buttonsB[0], 56, 56);
      this.buttonsB[1] = new HotSpot(2201, 0, iconY, iconW, iconH);
      this.clampSpriteToScreen(this.buttonsB[1], 84, 84);
      this.buttonsB[2] = new HotSpot(2202, 0, iconY, iconW, iconH);
      this.clampSpriteToScreen(this.buttonsB[2], 56, 56);
      int bottomIconY = 480 - iconH;
      this.buttonsB[3] = new HotSpot(2203, 0, 410, 100, 70);
      this.clampSpriteToScreen(this.buttonsB[3], 56, 56);
      int rightIconX = 320 - iconW;
      int bottomIconY2 = 480 - iconH;
      this.buttonsB[4] = new HotSpot(2204, 220, 410, 100, 70);
      this.clampSpriteToScreen(this.buttonsB[4], 56, 56);
      this.buttonsB[5] = new HotSpot(2205, 220, 410, 100, 70);
      this.clampSpriteToScreen(this.buttonsB[5], 56, 56);
   }

   void updateTimeout() {
      this.flushCommand();
      if(this.elapsedMs != -1L) {
         switch(this.subState) {
         case 1:
         case 2:
            break;
         case 3:
            if(this.aimController.busy) {
               return;
            }
            break;
         default:
            return;
         }

         // falls back to the default sub-state after 3 seconds without input
         if(System.currentTimeMillis() > this.elapsedMs + 3000L) {
            this.setSubState(0);
         }
      }
   }

   void startTimer() {
      this.elapsedMs = System.currentTimeMillis();
   }

   void stopTimer() {
      this.elapsedMs = -1L;
   }

   void layoutGolferGrid() {
      int oldX = this.golferGridButton.x;
      boolean sideArrows;
      if(this.mode == 8 || this.mode == 9) {
         sideArrows = true;
      } else {
         sideArrows = false;
      }

      int gridX = targetScreenX - this.clubIconA.getWidth() / 2;
      int adjustedX = gridX + 0;
      int shift = adjustedX - oldX;
      int gridY = scoreTotal - 158;
      this.golferGridButton.moveBy(shift + this.golferGridButton.x, gridY);
      ballScreenX = this.golferGridButton.x - (this.golferGridButton.width - 52) + 4;
      ballScreenY = this.golferGridButton.y + (this.golferGridButton.height - 12);
      if(sideArrows) {
         this.arrowButtons[8] = new HotSpot(2108, 85 - this.hazardCount / 2, 331 - this.selectArrowHeight / 2, this.hazardCount, this.selectArrowHeight);
         this.clampSpriteToScreen(this.arrowButtons[8], 50, 50);
         HotSpot arrow = this.arrowButtons[8];
         arrow.moveBy(arrow.x - shift, arrow.y);
      } else {
         this.arrowButtons[8] = new HotSpot(2108, 20, 331 - this.selectArrowHeight / 2, this.hazardCount, this.selectArrowHeight);
         this.clampSpriteToScreen(this.arrowButtons[8], 50, 50);
         HotSpot arrow = this.arrowButtons[8];
      }

      HotSpot leftArrow = this.arrowButtons[8];
      leftArrow.moveBy(leftArrow.x - shift, leftArrow.y);
      HotSpot rightArrow = this.arrowButtons[9];
      rightArrow.moveBy(rightArrow.x + shift, rightArrow.y);
   }

   synchronized void flushCommand() {
      if(this.holeNumber != 0 && this.commandDeadline != -1L && System.currentTimeMillis() > this.commandDeadline) {
         this.commandDeadline = -1L;
         this.inputQueue.keyReleased(this.holeNumber);
         this.holeNumber = 0;
      }

   }

   void markHudEvent() {
      if(this.hudListener != null) {
         this.hudEventPending = true;
      }

   }

   void notifyHudResume() {
      if(this.hudListener != null) {
         this.hudListener.startAnimation();
      }

   }

   void notifyHudPause() {
      if(this.hudListener != null) {
         this.hudListener.update();
      }

   }

   void flushHudEvent() {
      if(this.hudListener != null && this.hudListener.isReady()) {
         this.hudListener.clear();
      }

   }

   boolean isHudEventPending() {
      return this.hudListener != null?this.hudEventPending:false;
   }
}
