package common.TigerWoodsPGATOUR07.EASports;

import common.cache.HotSpot;
import common.cache.PngImage;
import common.cache.ScreenManager;
import common.cache.Sprite;
import common.cache.SpriteHolder;
import common.cache.TextPlayer;
import common.cache.TextRenderer;
import common.cache.TextSink;
import common.javax.microedition.lcdui.Graphics;
import common.render.IntPoint;
import common.render.IntValue;
import common.render.Probe;
import common.render.ShortPoint;
import common.render.Transform;
import common.render.TrigMath;
import common.render.Vector3i;
import common.render.Vertex;

public class CourseHud implements Screen, TextSink {
    public static boolean isPaused;
    public static boolean aimLocked;
    public static int ballScreenX;
    public static int ballScreenY;
    public static boolean inHudPass;
    public static int targetScreenX;
    public static int scoreTotal;
    public static boolean isDebug;
    static CourseHud instance;
    public static final int leftLimit = TrigMath.toFixed(-10);
    public static final int ANGLE_STEP = TrigMath.toFixed(10);
    public static final int BAR_OFFSET = TrigMath.fixedFromInt(-4);
    public static final int LIMIT_OFFSET = TrigMath.toIntShifted(-1152);
    public static final int BAR_OFFSET_ALT = TrigMath.fixedFromInt(-4);
    public static final int ICON_SIZE = TrigMath.toFixed(25);
    public static final int SMALL_GAP = TrigMath.toFixed(5);
    public static final int ballRadius = TrigMath.toFixed(18);
    public static final int LARGE_GAP = TrigMath.toFixed(25);
    public static final int PANEL_HEIGHT = TrigMath.toFixed(20);
    public static final int BUTTON_HEIGHT = TrigMath.toFixed(45);
    public static final int maxCameraTilt = TrigMath.toFixed(135);
    static long lastFrameTime = 0L;
    /**
     * Each tier is a square (80², 160², 240², 480², 720², 960²), so it can be compared with
     * squared distances without a square root.
     */
    public static int distanceTier1 = 6400;
    public static int distanceTier2 = 25600;
    public static int distanceTier3 = 57600;
    public static int distanceTier4 = 230400;
    public static int distanceTier5 = 518400;
    public static int distanceTier6 = 921600;
    int phase;
    int phaseTimer;
    int phaseStart;
    int phaseLength;
    public GameManager game;
    public SwingController swing;
    public GolfBall ball;
    int aimTimer;
    public int pinDistanceSq;
    public int shotPower;
    public int courseId;
    public int spin;
    public boolean shotReady;
    byte aimState;
    byte clubState;
    short holeTimer;
    /// Height, speed and rebound impulse of the bouncing percentage text.
    int scrollOffset;
    int scrollVelocity;
    int scrollDrift;
    public HotSpot bottomButton;
    public HotSpot confirmButton;
    HotSpot[] arrowButtons;
    HotSpot[] optionButtons;
    int aimOffset;
    int aimStep;
    public byte shotType;
    public byte shotResult;
    int animTick;
    PngImage dotImage;
    PngImage fillBar;
    public Transform transform;
    public int strokeCount;
    public byte mode;
    protected boolean paused;
    boolean resultShown;
    int resultTimer;
    int comparisonWidth;
    boolean zoomed;
    short zoomTimer;
    int cursorX;
    int cursorY;
    ShotState shotState;
    byte cameraMode;
    private TextPlayer scoreText;
    private TextPlayer windText;
    private TextPlayer promptText;
    private TextPlayer resultText;
    private SpriteHolder golferSprites;
    private SpriteHolder flagSprites;
    private SpriteHolder crowdSprites;
    private SpriteHolder splashSprites;
    private SpriteHolder effectSprites;
    private SpriteHolder iconSprites;
    private PngImage windArrowImage;
    private PngImage powerBarImage;
    private PngImage powerFillImage;
    private PngImage compassImage;
    private PngImage arrowImage;
    private PngImage markerImage;
    private PngImage underlineImage;
    private Sprite cursorSprite;
    private Sprite targetSprite;
    private Sprite ballSprite;
    int bannerY;
    private int bannerTimer;
    private TextRenderer smallFont;
    private TextRenderer largeFont;
    private TextPlayer introText;
    private TextPlayer tipText;
    private int scrollPosition;
    private PngImage hudWatermark;
    private int barHeight;
    private PngImage flagImage;
    private PngImage holeImage;
    private PngImage teeImage;
    private PngImage pinImage;
    private PngImage bunkerImage;
    private PngImage waterImage;
    private PngImage treeImage;
    private int mapWidth;
    private int mapHeight;
    private PngImage mapImage;
    private PngImage mapBorderImage;
    private PngImage clubImage;
    private PngImage clubFrameImage;
    private int scrollLimit;
    private byte scrollDirection;
    private int selectionX;
    private int selectionY;
    private byte viewMode;
    private byte viewStep;
    private int viewTimer;
    private int viewDuration;
    private byte animAltSwing;
    private int messageX;
    private int messageY;
    private String messageText;
    private byte messageType;
    private int targetX;
    private int targetY;
    private int targetWidth;
    private int targetHeight;
    private PngImage buttonImage;
    private PngImage buttonPressedImage;
    private PngImage backgroundImage;
    private int backgroundX;
    private int backgroundY;
    private long lastUpdateTime;
    private boolean updatePending;
    boolean hudVisible;
    int hudAlpha;
    byte hudState;
    boolean showWind;
    boolean showDistance;
    boolean showMap;
    boolean showClub;
    boolean showScore;
    boolean showHint;
    boolean showPower;
    boolean firstFrame = true;
    private boolean initialized = false;
    final IntPoint screenPoint = new IntPoint();
    Probe aimRay = new Probe();
    private final int eventDelay;
    private long enterFlowTick;
    private int eventFlags;
    StringBuffer textBuffer;
    short[] achievementIds;
    boolean messagesChanged;
    StringBuffer summaryText;
    public final Vector3i trailPosition;
    public final IntPoint cameraAngles;
    public final Vector3i aimPoint;
    public final Vector3i camTarget;
    public final Vector3i aimTarget;
    public final Vector3i cameraFocus;
    public IntValue random;
    public byte[] clubTable;
    public short[][] gridData;
    private StringBuffer hudText;
    private StringBuffer bottomText;
    private StringBuffer numberText;
    private final IntPoint ballScreenPoint;
    private final IntPoint pinScreenPoint;
    private final Vector3i worldPoint;
    protected final Vector3i aimPos;
    private final Vector3i lookPoint;
    private byte[] courseFlags;
    private ShortPoint[] ringOffsets;
    private final Vector3i camBase;
    private final Vector3i camSaved;
    private final Vector3i startVector;
    private final Vector3i endVector;
    private final Vertex spinState;
    private final IntPoint ballLocation;
    private final IntPoint aimPoint2;
    private final IntPoint projectedC;
    public HotSpot topBarButton;
    public HotSpot actionButton;
    public HotSpot backButton;
    byte fadeSteps;
    int selectedItem;
    boolean loading;
    StringBuffer statusText;
    long lastTouchTime;
    AnimatedText hudListener;
    boolean touchActive;
    final int centerX;
    final int centerY;
    final int minHoldTime;
    final int maxHoldTime;
    byte requestedState;
    long stateTime;
    private ScreenManager inputQueue;
    byte menuState;
    public byte difficulty;
    public int score;
    private int windVariance;
    private int aimAngle3;
    private int angleScale;
    public int accuracy;
    public byte aimAngle2;
    private byte soundSetting;
    private byte vibrationSetting;
    private byte hintSetting;
    private int speedSetting;

    public CourseHud() {
        eventDelay = 1000;
        enterFlowTick = 0L;
        // -1 means no pending event.
        eventFlags = -1;
        textBuffer = new StringBuffer(64);
        achievementIds = new short[32];
        messagesChanged = false;
        summaryText = new StringBuffer(200);
        trailPosition = new Vector3i();
        cameraAngles = new IntPoint();
        aimPoint = new Vector3i();
        camTarget = new Vector3i();
        aimTarget = new Vector3i();
        cameraFocus = new Vector3i();
        random = new IntValue();
        // One entry per hole. renderHud reads it at getHole() - 1.
        clubTable = new byte[18];
        gridData = new short[3][18];
        hudText = new StringBuffer(26);
        bottomText = new StringBuffer(26);
        numberText = new StringBuffer(10);
        ballScreenPoint = new IntPoint();
        pinScreenPoint = new IntPoint();
        worldPoint = new Vector3i();
        aimPos = new Vector3i();
        lookPoint = new Vector3i();
        courseFlags = new byte[28];
        ringOffsets = new ShortPoint[10];
        camBase = new Vector3i();
        camSaved = new Vector3i();
        startVector = new Vector3i();
        endVector = new Vector3i();
        spinState = new Vertex();
        ballLocation = new IntPoint();
        aimPoint2 = new IntPoint();
        projectedC = new IntPoint();
        topBarButton = new HotSpot(2000, 0, 0, 320, 0);
        actionButton = new HotSpot(2302, 0, 0, 0, 0);
        backButton = new HotSpot(2303, 0, 0, 0, 0);
        fadeSteps = 30;
        selectedItem = -1;
        loading = false;
        statusText = new StringBuffer();
        lastTouchTime = -1L;
        hudListener = null;
        touchActive = false;
        centerX = 160;
        centerY = 120;
        minHoldTime = 1500;
        maxHoldTime = 4500;
        requestedState = -1;
        stateTime = 0L;
        // The most recently constructed HUD becomes the static instance.
        instance = this;
        inputQueue = ScreenManager.instance;
        menuState = 0;
        difficulty = 0;
        score = 0;
        windVariance = TrigMath.fixedFromInt(-5);
        cameraAngles.x = TrigMath.toFixed(90);
        cameraAngles.y = TrigMath.toFixed(0);
        // Seeded from the clock, so aimAngle3 starts at a different whole-degree angle each run.
        random.value = (int) System.currentTimeMillis();
        aimAngle3 = TrigMath.toFixed(TrigMath.nextRandom(random) % 360);
        angleScale = TrigMath.fixedFromInt(5);
        accuracy = 100;
        firstFrame = true;
        aimAngle2 = 1;
        soundSetting = 1;
        vibrationSetting = 1;
        hintSetting = 1;
        speedSetting = 1;
        // Offsets of the dots along a quarter circle
        for (int i = 0; i < 10; i++) {
            ringOffsets[i] = new ShortPoint();
            // Angles run from 0 to 81 degrees in 9-degree steps. The x radius of 50 and y radius
            // of 90 stretch the arc vertically.
            ringOffsets[i].x = (short) (-TrigMath.sinFixed(TrigMath.toFixed(i * 9)) * 50 >> 8);
            ringOffsets[i].y = (short) ((TrigMath.cosFixed(TrigMath.toFixed(i * 9)) * 90 >> 8) - 90);
        }
    }

    private void clearPendingMenu() {
        // -1 means nothing is pending. The event is posted once, after its due time has passed.
        if (eventFlags != -1 && enterFlowTick < System.currentTimeMillis()) {
            inputQueue.postEvent(eventFlags);
            eventFlags = -1;
        }
    }

    public static final int fixedToPixel(int i1) {
        // Rounds a value with 4 fractional bits to the nearest integer, with halves going up. 40
        // (2.5) gives 3, and 39 gives 2.
        return ((i1 & 0xf) >= 8 ? i1 + 16 : i1) >> 4;
    }

    public static final int multiplyFixed(int i1, int i2) {
        // Both operands carry 8 fractional bits. 384 * 512 >> 8 = 768, which is 1.5 * 2 = 3. The
        // product must fit in an int.
        return i1 * i2 >> 8;
    }

    public static final int divideFixed(int i1, int i2, int i3) {
        // A zero divisor returns 0 instead of throwing. i3 sets how many fractional bits the
        // quotient keeps.
        return i2 == 0 ? 0 : (i1 << i3) / i2;
    }

    /// Turns the camera until the target is projected near the screen's horizontal center.
    private int searchCameraAngle(GameManager gameMgr, Vector3i target) {
        // At most 15 passes are made. The angle reached is returned even if the target never gets
        // centered.
        int attempts = 15;
        do {
            gameMgr.screenState.project(target, projectedC);
            // A projected x from 159 to 161 counts as centered. Each pass nudges the angle by one
            // fixed-point unit.
            if (projectedC.x > 161) {
                cameraAngles.x++;
            } else {
                if (projectedC.x >= 159) {
                    break;
                }
                cameraAngles.x--;
            }
            setCursor(cameraAngles.x, cameraAngles.y);
        } while (--attempts > 0);
        return cameraAngles.x;
    }

    public static final int distanceSquared(Vector3i from, Vector3i to) {
        // Only x and z count. Each difference drops 4 fractional bits before squaring, so a dx of
        // 160 gives 100.
        int i1 = TrigMath.absFixed(from.x - to.x) >> 4;
        int i2 = TrigMath.absFixed(from.z - to.z) >> 4;
        return i1 * i1 + i2 * i2;
    }

    private void drawScoreComparison(Graphics g, int x, int par, int score) {
        int parRounded = game.convertDistance(par, 0, game.player.units);
        textBuffer.setLength(0);
        textBuffer.append(parRounded).append(GameManager.scratch);
        int parWidth = smallFont.measureText(textBuffer);
        int scoreRounded = game.convertDistance(score, 0, game.player.units);
        textBuffer.setLength(0);
        textBuffer.append(scoreRounded).append(GameManager.scratch);
        int scoreWidth = smallFont.measureText(textBuffer);
        // The narrower row is shifted right by the width difference so both rows end at the same
        // x. comparisonWidth keeps the wider width.
        if (parWidth > scoreWidth) {
            comparisonWidth = parWidth;
            int offset = parWidth - scoreWidth;
            hudText.setLength(0);
            game.convertDistance(par, 0, game.player.units);
            hudText.append(parRounded).append(GameManager.scratch);
            arrowImage.drawRegion(g, x + 320, 435 + 3 - 1, 10, arrowImage.getHeight(), 0, 0);
            smallFont.drawText(g, hudText, x + 320 + 10, 435, 0);
            int yPos = smallFont.getLineHeight() + 2 + 435;
            underlineImage.draw(g, x + 320, yPos);
            // The second row starts 4 pixels below the first row's underline.
            int secondY = yPos + 4;
            game.convertDistance(score, 0, game.player.units);
            hudText.setLength(0);
            hudText.append(scoreRounded).append(GameManager.scratch);
            // Source x 0 and 10 pick the two 10-pixel arrow frames, one for the par row and one
            // for the score row.
            arrowImage.drawRegion(g, x + 320 + offset, secondY + 3, 10, arrowImage.getHeight(), 10, 0);
            smallFont.drawText(g, hudText, x + 320 + 10 + offset, secondY, 0);
            int secondUnderlineY = smallFont.getLineHeight() + 2 + secondY;
            underlineImage.draw(g, x + 320 + offset, secondUnderlineY);
        } else {
            comparisonWidth = scoreWidth;
            int offset = scoreWidth - parWidth;
            hudText.setLength(0);
            game.convertDistance(par, 0, game.player.units);
            hudText.append(parRounded).append(GameManager.scratch);
            arrowImage.drawRegion(g, x + 320 + offset, 435 + 3 - 1, 10, arrowImage.getHeight(), 0, 0);
            smallFont.drawText(g, hudText, x + 320 + 10 + offset, 435, 0);
            int yPos = smallFont.getLineHeight() + 2 + 435;
            underlineImage.draw(g, x + 320 + offset, yPos);
            int secondY = yPos + 4;
            hudText.setLength(0);
            game.convertDistance(score, 0, game.player.units);
            hudText.append(scoreRounded).append(GameManager.scratch);
            arrowImage.drawRegion(g, x + 320, secondY + 3, 10, arrowImage.getHeight(), 10, 0);
            smallFont.drawText(g, hudText, x + 320 + 10, secondY, 0);
            int secondUnderlineY = smallFont.getLineHeight() + 2 + secondY;
            underlineImage.draw(g, x + 320, secondUnderlineY);
        }
    }

    private void drawIndicatorRing(Graphics g, int offset, int y, int current, int max) {
        PngImage img;
        // max picks the image: 1 for dots, 2 for the fill bar. Any other value draws nothing.
        if (max == 1) {
            img = dotImage;
        } else {
            if (max != 2) {
                return;
            }
            img = fillBar;
        }
        // One image is drawn per full 10 of current, so 75 draws 7. current must stay below 110
        // because only 10 offsets exist. Values below 10 draw nothing.
        for (int i = 0; i < current * 10 / 100; i++) {
            img.draw(g, ringOffsets[i].x + offset, ringOffsets[i].y + y);
        }
    }

    public static final int toFixedScale(int i1) {
        // The result is not shifted down. 16 is added when the low four bits are at least 8. 1000
        // gives 1093.
        int scaled = i1 * 10936 / 10000;
        return (scaled & 0xf) >= 8 ? scaled + 16 : scaled;
    }

    public static final int computeAngle(int p1, int p2, int p3) {
        // p2 must not make the sine-cosine product round to zero, because it is the divisor.
        return TrigMath.sqrtFixed((-p3 * p1 << 8) / (TrigMath.cosFixed(p2) * TrigMath.sinFixed(p2) >> 8));
    }

    public static final int scaledDistanceSquared(Vector3i v1, Vector3i v2) {
        // Only x and z count. Each squared term ends up divided by 256, so a dx of 64 gives 16.
        int dx = v1.x - v2.x >> 2;
        int dz = v1.z - v2.z >> 2;
        return (dx * dx >> 4) + (dz * dz >> 4);
    }

    private void renderHud(Graphics g, boolean cacheOnly) {
        // save previous color
        int previousColor = g.f();
        drawBackground(g);
        // Holding the top bar always resets the labels to the first set.
        if (topBarButton.isPressed()) {
            animAltSwing = 0;
        }
        // hole and par labels
        switch (animAltSwing) {
            case 0:
                switch (mode) {
                    case 1:
                    case 5:
                        {
                            hudText.setLength(0);
                            bottomText.setLength(0);
                            hudText.append(game.texts.getString(game.infoScreen.holes[game.player.courseIndex].nameId));
                            int holeNumber = game.infoScreen.getHoleNumber((int) game.player.tourIndex, (int) game.player.eventIndex, (int) game.player.courseIndex);
                            int holeCount = game.infoScreen.getHoleCount((int) game.player.courseIndex);
                            bottomText.append(holeNumber).append('/').append(holeCount);
                            break;
                        }
                    default:
                        {
                            hudText.setLength(0);
                            bottomText.setLength(0);
                            hudText.append(game.texts.getString(126));
                            bottomText.append(game.player.playerName);
                            break;
                        }
                }
                break;
            case 1:
                {
                    hudText.setLength(0);
                    bottomText.setLength(0);
                    hudText.append(game.texts.getString(117)).append(" ").append(game.player.getHole());
                    // getHole() must be between 1 and 18, the size of clubTable.
                    bottomText.append(game.texts.getString(116)).append(" ").append(clubTable[game.player.getHole() - 1]);
                    break;
                }
            default:
                break;
        }

        // measure text and compute divider positions
        StringBuffer widthTest = new StringBuffer(26);
        StringBuffer parWidthTest = new StringBuffer(26);
        StringBuffer labelWidthTest = new StringBuffer(26);
        // Sample digits stand in for the real numbers, so the divider positions don't move when
        // the hole or par changes.
        widthTest.append(game.texts.getString(117)).append(" 00");
        parWidthTest.append(game.texts.getString(116)).append(" 0");
        labelWidthTest.append(game.texts.getString(126)).append(" ");
        int maxWidth = Math.max(smallFont.measureText(widthTest), smallFont.measureText(parWidthTest));
        int textWidth = Math.max(smallFont.measureText(labelWidthTest), maxWidth);

        // draw dividers and text
        hudWatermark.draw(g, textWidth, 0, 20);
        int xA = (textWidth << 1) + (hudWatermark.getWidth() >> 1);
        hudWatermark.draw(g, xA, 0, 20);
        hudWatermark.draw(g, xA + hudWatermark.getWidth() + hudWatermark.getWidth(), 0, 20);
        largeFont.drawText(g, hudText, 2, hudWatermark.getHeight() / 2, 2560);
        largeFont.drawText(g, bottomText, (textWidth >> 1) + ((hudWatermark.getWidth() >> 1) + textWidth), hudWatermark.getHeight() / 2, 4608);

        if (topBarButton.isPressed()) {
            switch (aimAngle2) {
                case 14:
                case 23:
                case 24:
                case 25:
                    // While the top bar is held, these aimAngle2 states swap the wind readout for
                    // the distance readout.
                    cacheOnly = true;
                    break;
                default:
                    break;
            }
        }
        if (!cacheOnly) {
            // wind direction relative to the camera, in eighths of a turn
            int angleDiff = (cameraAngles.x - aimAngle3) % TrigMath.toFixed(360);
            int iconFrame;
            if (angleDiff > 0) {
                // Adding 22 degrees rounds to the nearest 45-degree sector. A difference of +100
                // gives (360-100+22)/45 = 6, and -100 gives (100+22)/45 = 2.
                iconFrame = (TrigMath.toFixed(360) - Math.abs(angleDiff) + TrigMath.toFixed(22)) / TrigMath.toFixed(45);
            } else {
                iconFrame = (Math.abs(angleDiff) + TrigMath.toFixed(22)) / TrigMath.toFixed(45);
            }
            // A result of 8 (within 22 degrees of a full turn) wraps to frame 0.
            int frame = iconFrame > 7 ? 0 : iconFrame;
            int angleValue = angleScale * 3600;
            // Frames are 22x21 pixels, side by side in the strip, so frame n starts at x n*22.
            compassImage.drawRegion(g, 298, (barHeight - 21) / 2, 22, 21, frame * 22, 0);
            int displayAngle = game.convertDistance(angleValue, 3, game.player.units);
            hudText.setLength(0);
            hudText.append(displayAngle).append(" ").append(GameManager.scratch);
            int textWidthA = smallFont.measureText(hudText) + 4;
            // StringBuffer has no toUpperCase, so the text goes through a String.
            String tempA = hudText.toString();
            hudText.setLength(0);
            hudText.append(tempA.toUpperCase());
            largeFont.drawText(g, hudText, 296, hudWatermark.getHeight() / 2, 8704);
        } else {
            int prevDrift = game.screenState.terrain.measure(aimPos, aimPos);
            camSaved.x = TrigMath.toIntShifted(ball.position.x);
            camSaved.y = TrigMath.toIntShifted(ball.position.y);
            camSaved.z = TrigMath.toIntShifted(ball.position.z);
            int delta2 = prevDrift - game.screenState.terrain.measure(camSaved, aimPos);
            // Taking the absolute value keeps both parts of the split non-negative.
            int dist = Math.abs(game.convertDistance(TrigMath.sqrtFixed(pinDistanceSq), 2, game.player.units));
            int wholeDist;
            int fracDist;
            StringBuffer distUnit;
            // With units 1 the value is split by 100, otherwise by 36. So 250 becomes 2 and 50,
            // while 100 with other units becomes 2 and 28.
            if (game.player.units == 1) {
                distUnit = game.texts.getString(125);
                wholeDist = dist / 100;
                fracDist = dist % 100;
            } else {
                distUnit = game.texts.getString(124);
                wholeDist = dist / 36;
                fracDist = dist % 36;
            }
            hudText.setLength(0);
            bottomText.setLength(0);
            hudText.append(wholeDist).append(distUnit);
            bottomText.append(fracDist).append(GameManager.scratch);
            widthTest.setLength(0);
            widthTest.append("00").append(distUnit).append(" 00").append(GameManager.scratch);
            int offsetX = smallFont.measureText(widthTest) + 4 - smallFont.measureText(hudText) - smallFont.measureText(bottomText) >> 1;
            String distTemp2 = hudText.toString();
            hudText.setLength(0);
            hudText.append(distTemp2.toUpperCase());
            String distTemp3 = bottomText.toString();
            bottomText.setLength(0);
            bottomText.append(distTemp3.toUpperCase());
            largeFont.drawText(g, hudText, 318 - largeFont.measureText(bottomText) - 2, hudWatermark.getHeight() / 2, 8704);
            largeFont.drawText(g, bottomText, 318, hudWatermark.getHeight() / 2, 8704);
        }

        if (mode != 1) {
            switch (animAltSwing) {
                case 0:
                    {
                        int clubDistance = swing.getClub().getDistance(courseId);
                        // A club distance of zero falls back to the pin distance, which is the
                        // square root of pinDistanceSq shifted right by 4.
                        int distance = clubDistance == 0 ? TrigMath.sqrtFixed(pinDistanceSq) >> 4 : clubDistance;
                        int displayDistance = game.convertDistance(distance, 0, game.player.units);
                        hudText.setLength(0);
                        bottomText.setLength(0);
                        hudText.append(game.texts.getString(swing.getClub().nameId)).append(" ");
                        bottomText.append(displayDistance).append(GameManager.scratch);
                        break;
                    }
                case 1:
                    hudText.setLength(0);
                    bottomText.setLength(0);
                    switch (mode) {
                        case 1:
                            {
                                hudText.append(game.texts.getString(306));
                                bottomText.append(game.player.getProgress()).append('/').append(game.infoScreen.holes[game.player.courseIndex].total);
                                break;
                            }
                        case 5:
                            {
                                hudText.append(game.texts.getString(131));
                                // Progress is shown counting from one here.
                                bottomText.append(game.player.getProgress() + 1).append('/').append(game.infoScreen.holes[game.player.courseIndex].total);
                                break;
                            }
                        default:
                            {
                                hudText.append(game.texts.getString(120)).append(" ");
                                // Shows one more than the strokes recorded for the current hole.
                                bottomText.append(game.player.getStrokes(game.player.getHole()) + 1);
                                break;
                            }
                    }
                    break;
                default:
                    break;
            }
            widthTest.setLength(0);
            parWidthTest.setLength(0);
            if (mode != 1 && mode != 5) {
                widthTest.append(game.texts.getString(swing.getClub().nameId));
            } else if (smallFont.measureText(game.texts.getString(131)) > smallFont.measureText(game.texts.getString(swing.getClub().nameId))) {
                widthTest.append(game.texts.getString(131));
            } else {
                widthTest.append(game.texts.getString(swing.getClub().nameId));
            }
            int clubDistance = swing.getClub().getDistance(courseId);
            int distance = clubDistance == 0 ? TrigMath.sqrtFixed(pinDistanceSq) >> 4 : clubDistance;
            game.convertDistance(distance, 0, game.player.units);
            parWidthTest.append("000").append(GameManager.scratch);
            setClubFrame(swing.getClubIndex());
            // Club info is hidden while the top bar is held.
            if (!topBarButton.isPressed()) {
                drawClubInfo(g);
            }
        }
        switch (aimAngle2) {
            case 5:
            case 8:
                game.drawMessageBox(g, -1, -1, true);
                break;
            case 6:
            case 9:
                game.drawMessageBox(g, -1, -1, true);
                break;
            default:
                break;
        }
        g.a(previousColor);
    }

    public static final int toFixedByte(int i1) {
        // Same rounding on the low byte: 256 is added when it is at least 128. 10 gives 393, whose
        // low byte is 137, so the result is 649.
        int scaled = i1 * 3937 / 100;
        return (scaled & 0xff) >= 128 ? scaled + 256 : scaled;
    }

    /// Draws the power percentage as text that falls and bounces.
    private void drawScrollPercent(Graphics g) {
        hudText.setLength(0);
        hudText.append(swing.powerPercent).append('%');
        int w = smallFont.measureText(hudText);
        scrollOffset += scrollVelocity;
        // The pull of 3 per frame brings the text back down.
        scrollVelocity -= 3;
        if (scrollOffset <= 0) {
            // On landing, the drift halves and becomes the new upward speed, so each bounce is
            // half as fast as the last. With a drift of 40 the rebounds go 20, 10, 5, 2, 1, and
            // then the text rests.
            scrollVelocity = scrollDrift >>= 1;
            scrollOffset = 0;
        }
        // The text is centered on x 160 and rests 30 pixels above y 480.
        smallFont.drawText(g, hudText, 160 - (w >> 1), 480 - scrollOffset - 30, 0);
    }

    public static final int toDistanceYards(int i1) {
        // The division by 1000 happens first, so magnitudes below 1000 become 0 before scaling.
        int converted = TrigMath.toIntShifted(TrigMath.absFixed(i1) / 1000 * 6214 / 10000);
        return (converted & 0xf) >= 8 ? converted + 16 : converted;
    }

    private void renderFrame(GameManager gameMgr, Graphics g) {
        int prevColor = g.f();
        camBase.x = TrigMath.toIntShifted(aimTarget.x);
        camBase.z = TrigMath.toIntShifted(aimTarget.z);
        // The aim target is dropped to height 0 before it is projected.
        camBase.y = 0;
        gameMgr.screenState.projectLine(camBase, ballLocation);
        gameMgr.screenState.projectLine(ball.origin, aimPoint2);
        g.a(51200);
        ScreenManager.saveClip(g);
        // The aim line is clipped to the course view, and the previous clip is restored right
        // after.
        g.e(gameMgr.screenState.clipX, game.screenState.clipY, game.screenState.clipWidth, game.screenState.clipHeight);
        g.b(aimPoint2.x, aimPoint2.y, ballLocation.x, ballLocation.y);
        ScreenManager.restoreClip(g);
        g.a(prevColor);
    }

    private void drawBackground(Graphics g) {
        int height = smallFont.getLineHeight() + 4;
        // Resets the clip to the full 320x480 screen before filling.
        g.e(0, 0, 320, 480);
        g.c(102, 102, 102);
        // Two bands, each half the watermark height, with the lighter one above the darker one.
        g.d(0, 0, 320, hudWatermark.getHeight() >> 1);
        g.c(52, 52, 52);
        g.d(0, hudWatermark.getHeight() >> 1, 320, hudWatermark.getHeight() >> 1);
    }

    public static final int toMetersScaled(int i1) {
        // The sign is dropped, and the value is scaled by 3.28 before toIntShifted.
        int converted = TrigMath.toIntShifted(TrigMath.absFixed(i1) * 328 / 100);
        return (converted & 0xf) >= 8 ? converted + 16 : converted;
    }

    /// Action 1 schedules an event to be posted after a delay, action 2 cancels it.
    private void setPendingMenu(int menuId, int event) {
        switch (menuId) {
            case 1:
                // When an event is replaced, the old one is posted first if it is already due. If
                // it is not yet due, it is dropped.
                if (eventFlags != -1 && event != eventFlags && enterFlowTick < System.currentTimeMillis()) {
                    inputQueue.postEvent(eventFlags);
                }
                eventFlags = event;
                // The event becomes due one second from now and is posted by clearPendingMenu.
                enterFlowTick = System.currentTimeMillis() + 1000L;
                break;
            case 2:
                // Cancels only when this same event is pending. A different pending event is kept.
                if (eventFlags != -1 && event == eventFlags) {
                    eventFlags = -1;
                }
                break;
            default:
                break;
        }
    }

    private void drawTrajectory(GameManager gameMgr, Graphics g) {
        // An empty path draws nothing and leaves the shadow untouched.
        if (ball.path.length != 0) {
            IntPoint projectedBall = new IntPoint();
            Vector3i debugTarget = new Vector3i();
            Vector3i ballPos = new Vector3i();
            // The start time steps through 0 to 360 in steps of 40 as animTick advances, so the
            // markers creep along the path.
            int time = animTick * 40 % 400;
            int runIndex = 1;
            while (true) {
                int height = time >> 2;
                if (!ball.findPoint(gameMgr, height, ballPos, debugTarget, 0)) {
                    // When no point remains, the shadow is put back at the ball's own position
                    // before returning.
                    ball.updateShadow((byte) 0, trailPosition, ball.position);
                    return;
                }
                ball.updateShadow((byte) 0, trailPosition, debugTarget);
                gameMgr.screenState.project(debugTarget, projectedBall);
                int shadowX = projectedBall.x - (ball.markerImage.getWidth() >> 1);
                // The shadow and the marker are both centered using the marker image's size. Both
                // sit on the projected point, and the shadow is 4 pixels lower.
                int shadowY = projectedBall.y - ball.markerImage.getHeight() + 4;
                ball.shadowSprite.draw(g, shadowX, shadowY);
                int indicatorX = projectedBall.x - (ball.markerImage.getWidth() >> 1);
                int indicatorY = projectedBall.y - ball.markerImage.getHeight();
                ball.markerSprite.draw(g, indicatorX, indicatorY);
                runIndex++;
                // Each step adds 150 times the marker count and doubles the previous time, so the
                // gaps between markers widen fast. The loop ends only when findPoint finds no
                // point for the height. Example: animTick 3 gives times 120, 540 and 1530, which
                // are heights 30, 135 and 382.
                time = runIndex * 150 + time + time;
            }
        }
    }
}
