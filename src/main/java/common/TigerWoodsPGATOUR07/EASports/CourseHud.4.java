package common.TigerWoodsPGATOUR07.EASports;

import common.cache.ArrayUtil;
import common.cache.PngImage;
import common.cache.ResourceCache;
import common.cache.Sprite;
import common.cache.SpriteHolder;
import common.cache.TextPlayer;
import common.cache.TextRenderer;
import common.cache.TextSink;
import common.render.IntPoint;
import common.render.IntValue;
import common.render.Layer;
import common.render.Probe;
import common.render.TrigMath;
import common.render.Vector3i;

public class CourseHud implements Screen, TextSink {

    public static final int ANGLE_STEP = TrigMath.scaleFixed(10);
    public static final int ICON_SIZE = TrigMath.scaleFixed(25);
    public static final int SMALL_GAP = TrigMath.scaleFixed(5);
    public static final int LARGE_GAP = TrigMath.scaleFixed(25);
    public static final int BUTTON_HEIGHT = TrigMath.scaleFixed(45);
    int panelX;
    int panelY;
    int iconAimCounter;
    int plainScrCounter;
    public GameManager game;
    public SwingController aimController;
    public GolfBall ball;
    int loadStep;
    public int aimAngle;
    byte aimMask;
    PngImage drawShotImage;
    PngImage fadeShotImage;
    public Layer hitResult;
    public byte clubIndex2;
    int lastShotDist;
    ByteWriter soundManager;
    private Sprite hudLabelA;
    private Sprite hudLabelB;
    private Sprite hudLabelC;
    private Sprite hudLabelD;
    private TextPlayer aimBobAnimA;
    private TextPlayer accuracyBar;
    private TextPlayer downBobAnim;
    private TextPlayer hudLogo;
    private TextPlayer ballIconAim;
    private TextPlayer aimBar;
    private PngImage ballIcon;
    private PngImage flagIcon;
    private PngImage ballIcon2;
    private PngImage arrowIcon;
    private PngImage distanceBox;
    private PngImage nameFont;
    private PngImage markerIcon;
    private SpriteHolder titleText;
    private SpriteHolder subtitleText;
    private SpriteHolder footerText;
    private TextRenderer hudFont;
    private TextRenderer bigFont;
    private Sprite iconFont;
    private Sprite messageLabel;
    private int deckSize;
    private byte eventFlags;
    private int aimTicks;
    private int cameraAngle;
    int keyHoldTicks;
    boolean hasTouched;
    private boolean busy = false;
    Probe aimRay = new Probe();
    public IntValue randomSource;
    public byte[] clubTable;
    public short[][] gridData;
    protected final Vector3i ballPosition;
    private byte[] deck;
    private final IntPoint aimPoint2;
    AnimatedText hudListener;
    boolean hudEventPending;
    public byte courseId;
    public byte mode2;
    private byte busy2;
    private byte aimLocked3;
    private int actionCount;

    private String getLabel(byte labelType) {
        // Types without their own case, including 0 to 2, fall back to text 452; 5 and 10 share
        // 455.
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
        return game.strings.lookup(textId).toString();
    }

    private void setPhase(int phase) {
        // Phases 0 to 2 and any phase without a case give 0, phases 3 to 12 give 56, and 13 gives
        // 112.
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
        iconAimCounter = panelType;
        // Starting a new phase always clears plainScrCounter.
        plainScrCounter = 0;
    }

    static void reset() {
    }

    boolean hasPendingAction() {
        // Without a listener there is nothing to report, so this returns false.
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
        // Only clubIndex2 5 can be special; every other value returns false.
        switch (clubIndex2) {
            case 5:
                try {
                    // Any exception while looking up the entry, such as a bad roundState, counts
                    // as a normal shot and is not passed on.
                    isSpecial = game.infoScreen.entries[game.settings.roundState].code == 313;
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
        // Throws ArithmeticException when the formatted maximum is 0. Example: 150 against a
        // maximum of 200 gives 75.
        return playerFormatted * 100 / maxDistance;
    }

    public byte nextHoleIndex(GameManager game, byte value) {
        byte holeIndex = 0;
        if (clubIndex2 != 5) {
            // Returns the 1-based position of the first set bit of saveStamp from bit value up to
            // bit 17, or 0 if none is set. Example: bits 2 and 5 set and value 3 give 6.
            for (int k = value; k < 18; ++k) {
                if (((1 << k) & game.settings.saveStamp) != 0x0) {
                    holeIndex = (byte) (k + 1);
                    break;
                }
            }
        } else {
            // lieCode is advanced before it is read, so every call moves one shot forward even
            // when nothing is returned; past shotCount the result is 0.
            ++game.settings.lieCode;
            if (game.settings.lieCode < game.infoScreen.entries[game.settings.roundState].shotCount) {
                holeIndex = game.infoScreen.entries[game.settings.roundState].shots[game.settings.lieCode];
            }
        }
        return holeIndex;
    }

    public int clampDistance(byte clubIndex, int distance) {
        // Adds random jitter; for a non-negative draw the offset lies between -458 and 457. A
        // negative draw keeps its sign under Java's %, so the offset can then fall below -458.
        int value = TrigMath.nextRandom(randomSource) % 916 - 458;
        distance += TrigMath.toIntShifted(value);
        // Limits apply in pixel units and are converted back; only clubs 0, 1 and 2 are limited,
        // and any other club keeps the jittered distance unchanged.
        switch (clubIndex) {
            case 0:
                if (TrigMath.toPixels(distance) > 593) {
                    distance = TrigMath.toIntShifted(593);
                } else if (TrigMath.toPixels(distance) < 140) {
                    distance = TrigMath.toIntShifted(140);
                }
                break;
            case 1:
                if (TrigMath.toPixels(distance) > 822) {
                    distance = TrigMath.toIntShifted(822);
                } else if (TrigMath.toPixels(distance) < 593) {
                    distance = TrigMath.toIntShifted(593);
                }
                break;
            case 2:
                if (TrigMath.toPixels(distance) > 1738) {
                    distance = TrigMath.toIntShifted(1738);
                } else if (TrigMath.toPixels(distance) < 1160) {
                    distance = TrigMath.toIntShifted(1160);
                }
                break;
        }
        return distance;
    }

    public int getStat(int index, byte param_index) {
        // Any index without its own case returns 35.
        int param_index2 = 35;
        switch (index) {
            case 11:
                // One more than the stored distance.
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
                // The stored values are reported relative to 36 here and to 72 in case 41.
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

    public int udpate(long time) {
        GameManager game = GameManager.getInstance();
        switch (loadStep) {
            case 0:
                loadStep = 3;
                break;
            case 3:
                this.hudFont = game.font;
                this.bigFont = game.hudFont;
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
                // The sprites loaded at step 6 must exist before their animations are opened here;
                // each animation reports back to this screen as its TextSink.
                aimBobAnimA = iconFont.openRef("aim_bob");
                aimBobAnimA.addListener(this);
                aimBobAnimA.reset();
                accuracyBar = messageLabel.openRef("aim_bob");
                accuracyBar.addListener(this);
                accuracyBar.reset();
                downBobAnim = hudLabelA.openRef("flag_bob");
                downBobAnim.addListener(this);
                downBobAnim.reset();
                hudLogo = hudLabelB.openRef("up_bob");
                hudLogo.addListener(this);
                hudLogo.reset();
                ballIconAim = hudLabelC.openRef("down_bob");
                ballIconAim.addListener(this);
                ballIconAim.reset();
                aimBar = hudLabelD.openRef("s0");
                aimBar.addListener(this);
                aimBar.reset();
                loadStep = 20;
                break;
            case 20:
                this.ballIcon = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "ball_lie");
                this.ballIcon2 = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "clubs");
                this.flagIcon = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "ball_big");
                this.arrowIcon = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "wind_arws");
                this.distanceBox = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "gui_disticon");
                this.nameFont = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "load_flag");
                this.markerIcon = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "feedline");
                this.drawShotImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "drawshot");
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
                // Stays on this step until the ball loader reports 100; this relies on the ball
                // created at step 30.
                if (ball.load(time) != 100) {
                    loadStep = 35;
                } else {
                    loadStep = 45;
                }
                break;
            case 45:
                // Stays on this step until the clubs report 100; this relies on the controller
                // created at step 30.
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
        // Returns the step reached so far as a loading percentage; each call moves at most one
        // stage, so the caller must keep calling until 100 is returned, or stop on -1.
        if (this.loadStep < 50) {
            return this.loadStep;
        } else {
            StringBuffer txt_hole = new StringBuffer(26);
            StringBuffer txt_course = new StringBuffer(26);
            if (!game.settings.regionCrsUnlocked[game.settings.clubSetId]) {
                game.settings.appendCourseCode(game.settings.clubSetId, txt_course, false);
            }
            // Always true here, since the branch above already returned for steps below 50.
            if (this.loadStep >= 50) {
                if (!game.appendSegment(game, game.settings.clubSetId, game.settings.getCurrentHoleValue(), txt_hole)) {
                    // A failure to build the hole segment aborts loading with -1 before hitResult
                    // is cleared.
                    return -1;
                }
                this.hitResult = null;
                int top = game.screenState.addSegment(0, txt_course.toString(), txt_hole.toString(), game.settings.slotIndexI);
                if (top == -1) {
                    return -1;
                }
                // After step 50 the progress comes from the segment loader: a top of 0 to 100 maps
                // to 50 to 100 (top 60 gives 80). The stage switch above no longer matches, so
                // every later call rebuilds both strings and calls addSegment again.
                this.loadStep = (top >> 1) + 50;
            }
            if (this.loadStep >= 100) {
                // The screen is entered only once loading reaches 100.
                onEnter(game);
            }
            return this.loadStep;
        }
    }

    public IntPoint projectPoint(Vector3i lightDir, IntPoint result) {
        // Writes into the shared aimPoint2 and returns it, so a caller that keeps the result sees
        // it overwritten on the next call. Example: lightDir.x 1 and result.x 0 give 16 * -1500 =
        // -24000, and the arithmetic shift by 11 floors that to -12.
        aimPoint2.x = ((lightDir.x << 4) + (result.x >> 8)) * -1500 >> 11;
        aimPoint2.y = ((lightDir.z << 4) + (result.y >> 8)) * -1500 >> 11;
        return aimPoint2;
    }

    public void resetState() {
        eventFlags = 0;
        aimTicks = 0;
        // aimLocked3 and actionCount start at 1, while the other counters start at 0.
        aimLocked3 = 1;
        actionCount = 1;
        aimMask = 0;
    }

    public void appendByte(byte param_value) {
        // The deck holds at most 28 entries; once full, further values are dropped silently,
        // including a 60.
        if (deckSize >= 28) {
            return;
        }
        if (param_value == 60) {
            // A 60 goes to the front of the deck instead of the end, so it is listed before
            // earlier entries; every other value is appended after the last one.
            ArrayUtil.copy(deck, 4, deck, 0, deckSize * 4);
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
                game.settings.addHoleShot(game.settings.getCurrentHoleValue(), (byte) value);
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
                // The streak grows only for negative values; zero or any positive value resets
                // puttSpeed, while chipLoft keeps its count.
                game.settings.puttSpeed = 0;
                return;

            case 5:
                if (value < -1) {
                    game.settings.chipSpeed++;
                    game.settings.sandAim++;
                    return;
                }
                // Only values below -1 count; -1 or above resets chipSpeed, while sandAim keeps
                // its count.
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
                    // hintA is moved into greenHits and cleared, so each count is added only once;
                    // it is only consumed when bit 4 of hintB is set.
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
                    // A record is stored when none exists yet (0) or the new total is strictly
                    // lower; an equal total is not stored again. The total is narrowed to short.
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
                // Same rule as the best total: an empty slot or a strictly lower total replaces
                // it, and a tie is kept as is.
                if (game.settings.parCounts[index] != 0 && game.settings.parCounts[index] <= currentShots) {
                    return;
                }
                game.settings.parCounts[index] = (short) currentShots;
                appendByte((byte) 40);
                return;
            }

            case 19:
                // Only a strictly higher value replaces the record, so repeating the same value
                // does not add another deck entry.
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
                // Bit 2 of hintB blocks a repeat, so sandSpeed grows at most once until that bit
                // is cleared.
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
                if (clubIndex2 != 1 && clubIndex2 != 5) {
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
                        // Granted only if every one of the 18 holes is within its clubTable entry,
                        // so clubTable needs at least 18 entries.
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
                    // Unlike cases 53 and 58, this award resets its counter, so it can be earned
                    // again after another streak.
                    game.settings.chipSpeed = 0;
                    game.settings.addFlags(8192);
                }
                return;

            case 57:
                if (game.settings.puttSpeed >= 5) {
                    appendByte((byte) 57);
                    game.settings.courseScores[14][index]++;
                    // Resets the counter after awarding, so five more are needed before the next
                    // award.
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
                // Awarded at most once per index: row 17 must still be zero, and every other row
                // from 0 to 16 must already be positive, or the method returns without changing
                // anything.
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
                // index 0, 1 and 2 map to bits 1, 2 and 4; any other index ORs in 0 and leaves
                // roundFlags unchanged.
                if ((game.settings.roundFlags[game.settings.clubSetId] ^ clubFlag) != 0 && game.settings.clubShotCounts[0][game.settings.clubSetId][index] > 0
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
        // Only case 60, when its award is granted, and case 62 leave the switch with break and
        // reach these two lines; every other case returns early, so syncBallState and the per-club
        // shot count run just for those two.
        syncBallState(game);
        game.settings.clubShotCounts[game.settings.roundState][game.settings.clubSetId][index]++;
    }

    void showMessage(int value1, int value2, String text, int value3) {
        if (hudListener == null) {
            // The listener is created on first use and kept for later messages.
            hudListener = new AnimatedText();
        }
        if (hudListener != null) {
            hudListener.show(game.bigFont, text, value1, value2, value3, Style.STATIC);
            // Showing a new message clears any pending HUD event.
            hudEventPending = false;
        }
    }

    public void onEnter(GameManager game) {
        busy2 = game.settings.autoSaveSetting;
        ballPosition.copyFrom(game.screenState.ballPos);
        cameraAngle = 0;
        // One ticker is created and then reused; only its period is set on each entry.
        if (game.screenState.ticker == null) {
            game.screenState.ticker = new Ticker();
        }
        switch (game.settings.slotIndexI) {
            case 0:
                game.screenState.ticker.setPeriod(11);
                break;
            case 1:
                game.screenState.ticker.setPeriod(13);
                break;
            case 2:
                game.screenState.ticker.setPeriod(15);
                break;
            // An unknown slot gets the same period as slot 0.
            default:
                game.screenState.ticker.setPeriod(11);
                break;
        }
        ball.loadState(game.screenState.game);
        aimController.initCursor();
        computeCameraDistance();
    }

    public void applyModifier(GameManager game, byte param_param_index, byte slot) {
        int v_0 = TrigMath.nextRandom(randomSource) % 100;
        int v_1 = rateSwing(game.settings.slotIndexI, v_0);
        game.settings.shotTable[param_param_index][slot] = game.optionsScreen.roll(slot);
        byte[] cycles2 = game.settings.shotTable[param_param_index];
        // The slot is first overwritten with the roll and then the rating is added; the byte cast
        // wraps on overflow, so a roll of 120 plus 10 is stored as -126.
        cycles2[slot] = (byte) (v_1 + cycles2[slot]);
    }

}
