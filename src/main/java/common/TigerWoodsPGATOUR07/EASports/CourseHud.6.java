package common.TigerWoodsPGATOUR07.EASports;

import common.cache.HotSpot;
import common.cache.PngImage;
import common.cache.ScreenManager;
import common.cache.TextPlayer;
import common.cache.TextRenderer;
import common.cache.TextSink;
import common.javax.microedition.lcdui.Graphics;
import common.render.IntPoint;
import common.render.Probe;
import common.render.TrigMath;
import common.render.Vector3i;
import common.render.Vertex;

// Heads-up display of the course view: draws the on-screen controls and the power gauge,
// handles key and touch input, queues swing commands and places the camera around the ball.
public class CourseHud implements Screen, TextSink {
    public static boolean isDebug;
    public static final int ANGLE_STEP = TrigMath.fixedFromDegrees(10);
    public static final int BAR_OFFSET = TrigMath.fixedFromInt(-4);
    public static final int LIMIT_OFFSET = TrigMath.toIntShifted(-18 * 64);
    public static final int BAR_OFFSET_ALT = TrigMath.fixedFromInt(-4);
    public static final int ICON_SIZE = TrigMath.fixedFromDegrees(25);
    public static final int LARGE_GAP = TrigMath.fixedFromDegrees(25);
    /**
     * BUTTON_HEIGHT and maxCameraTilt serve as the lower and upper yaw bounds in moveCamera.
     */
    public static final int BUTTON_HEIGHT = TrigMath.fixedFromDegrees(45);
    public static final int maxCameraTilt = TrigMath.fixedFromDegrees(135);
    int drawX;
    int drawY;
    public GameManager game;
    public SwingController aimController;
    public GolfBall ball;
    public int aimAngle;
    public int clubIndex;
    byte aimMask;
    int subState;
    int actionPhase;
    public byte aimMode;
    public byte clubIndex2;
    byte buttonMask;
    private TextPlayer aimBobAnimA;
    private TextPlayer accuracyBar;
    private TextPlayer ballIconAim;
    private TextPlayer aimBar;
    private TextPlayer downBobAnim;
    private TextPlayer hudLogo;
    private PngImage ballIcon2;
    /**
     * Key code of the timed command in progress; 0 means none, and queueSwing and handleButton
     * refuse input while it is set.
     */
    int holeNumber;
    private TextRenderer hudFont;
    private PngImage gaugeNeedle;
    private PngImage aimLeftRightImage;
    private PngImage aimUpDownImage;
    private PngImage flagPole;
    private PngImage bunkerIcon;
    private PngImage selectArrowsImage;
    private PngImage blackArrowsImage;
    private PngImage clubIconD;
    private byte eventFlags;
    private int animTimer;
    private byte animFrame;
    private int aimTicks;
    private int cameraYaw;
    private int cameraDistance2;
    private PngImage activePowerBarImage;
    private PngImage indicatorImage;
    private PngImage fillBar;
    private int barWidth;
    private int barHeight;
    private boolean altSwing;
    int frameCounter;
    byte holeDifficulty;
    boolean ballInHand;
    boolean chipMode;
    boolean confirmPressed;
    Probe aimRay = new Probe();
    public final Vector3i ballPos;
    public final IntPoint ballLocation;
    public final Vector3i aimPoint;
    private final IntPoint collisionPoint;
    protected final Vector3i ballOffset;
    private final Vector3i camSaved;
    private final Vector3i debugPos;
    private final Vertex spinState;
    public HotSpot leftAim;
    public HotSpot aimButton;
    /**
     * -1 means no deadline is set.
     */
    long commandDeadline;
    private ScreenManager inputQueue;
    public int accuracy;
    public byte mode;
    private byte aimLocked3;
    private int actionCount;

    /**
     * Draws one HUD hotspot; nothing is drawn while actionPhase is positive. Most labels pick a
     * frame from a sprite strip, using a whole width or height times the frame number as the
     * source offset.
     */
    public void drawEvent(Graphics graphics, HotSpot event) {
        int unit = 1;
        if (this.actionPhase <= 0) {
            switch (event.label) {
                case 2000: {
                    this.renderHud(graphics, false);
                }
                break;
                case 2100: {
                    // Highlighted buttons use frame 3 and others frame 1; the 2101 group below
                    // uses frames 2 and 0 instead.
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
                    // Vertical strip: row 1 when highlighted, row 0 otherwise.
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
                    // Drawn at x 5, bottom-aligned on the 480-pixel screen, 56 pixels wide, with
                    // the source offset taken from drawX and drawY.
                    this.ballIcon2.drawClipped(graphics, 5, 480 - this.ballIcon2.getHeight(), 56, this.ballIcon2.getHeight(), this.drawX, this.drawY);
                    this.drawTitle(graphics);
                }
                break;
                case 2202: {
                    if (event.highlighted) {
                        this.drawPointer(graphics, event);
                    }
                    // Bar frames are 5 for 2202, 0 for 2201 and 3 for 2200.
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
                    // Sprite 12 at frame 3, or 7 when leftAim is highlighted, drawn at leftAim's
                    // position for both labels.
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

    /**
     * Draws the club icon and power bar at (5, 175). Power and accuracy are rounded to the nearest
     * multiple of 5: 47 gives 45, 48 gives 50.
     */
    void drawPowerGauge(common.javax.microedition.lcdui.Graphics graphics, boolean flag) {
        this.clubIconD.drawAt(graphics, 5, 175);
        int filled = (this.aimController.power + 2) / 5 * 5;
        // Power below 3 rounds to 0 and draws no fill.
        if (filled > 0) {
            // Fill height is the rounded percentage of the bar image height: 45 on a 200-pixel bar
            // gives 90 pixels, revealed from the bottom through the clip.
            int fillHeight = filled * this.activePowerBarImage.getHeight() / 100;
            graphics.setClip(5, this.activePowerBarImage.getHeight() + 175 - fillHeight, this.activePowerBarImage.getWidth(), fillHeight);
            this.activePowerBarImage.drawSimple(graphics, 5, 175);
            // Restores the clip to the full 320x480 screen.
            graphics.setClip(0, 0, 320, 480);
        }
        int fillHeight = (this.accuracy + 2) / 5 * 5 * this.activePowerBarImage.getHeight() / 100;
        // The accuracy indicator sits to the right of the bar at its rounded height, with no zero
        // guard.
        this.indicatorImage.drawAnchored(graphics, this.activePowerBarImage.getWidth() + 5, this.activePowerBarImage.getHeight() + 175 - fillHeight, 6);
        StringBuffer buffer = new StringBuffer(26);
        buffer.append(this.aimController.power).append("%");
        int textX = (this.clubIconD.getWidth() - this.hudFont.measureText(buffer)) / 2 + 5;
        // Centers the text vertically on y 175 and horizontally over the club icon.
        int textY = 175 - (this.hudFont.getLineHeight() >> 1);
        this.hudFont.drawTextAligned(graphics, buffer, textX, textY, 3072);
    }

    /**
     * text must not be null, since equals is called on it. Any unrecognized name resets hudLogo.
     */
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

    /**
     * Each button is enabled only when requested and its game index is not -1.
     */
    void setAimEnabled(boolean enabled) {
        this.leftAim.setEnabled(enabled && this.game.selectedIndex != -1);
        this.aimButton.setEnabled(enabled && this.game.hoveredIndex != -1);
    }

    /**
     * Queues one timed swing command. holeNumber doubles as the key code now held, and while it is
     * nonzero a new command is refused. Kinds 1 to 4 map to key codes -316, -315, -313 and -314;
     * any other kind returns false with nothing queued.
     */
    public synchronized boolean queueSwing(int kind, boolean fast) {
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
                            // Short hold of 100 ms, or 300 ms when fast; the fast variant always
                            // triples the hold.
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
                            // Here the key is pressed and released at once, so holeNumber returns
                            // to 0 and the next command is accepted immediately.
                            this.inputQueue.keyPressed(this.holeNumber);
                            this.inputQueue.keyReleased(this.holeNumber);
                            this.holeNumber = 0;
                            this.commandDeadline = -1L;
                            result = true;
                            return result;
                    }
                    break;
            }
            // Modes and substates not listed above take no command; the held code is cleared so
            // later calls are not blocked.
            this.holeNumber = 0;
            this.commandDeadline = -1L;
            result = false;
        }
        return result;
    }

    /**
     * Mode 1 ignores keys. Every other key clears eventFlags and aimTicks and sets aimLocked3 and
     * actionCount to 1, the same reset moveCamera applies when a camera move is rejected.
     */
    public boolean handleKey(GameManager manager, int key) {
        boolean handled;
        if (this.mode == 1) {
            handled = false;
        } else {
            this.eventFlags = 0;
            this.aimTicks = 0;
            this.aimLocked3 = 1;
            this.actionCount = 1;
            // buttonMask 63 has all six low bits set.
            if (GameManager.cheatEnabled && this.buttonMask == 63) {
                // In this mode the direction keys toggle bits of the aim mask
                switch (key) {
                    // Keys -6, -5, -2 and -1 toggle aim mask bits 8, 2, 1 and 4, so pressing a key
                    // twice restores the mask.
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
                            // Direction keys only restart the timer and report the key as
                            // unhandled.
                            this.startTimer();
                            break keyHandling;
                        case -53: // '\uFFCB'
                        case -8: // '\uFFF8'
                            // A pending chip event is delivered only when queued animations exist
                            // or there is no animator; with an animator that has nothing pending,
                            // control drops to the confirm checks below.
                            if (this.chipMode && this.aimController != null && this.aimController.animator != null && this.aimController.animator.pendingCount() > 0) {
                                this.setPendingEvent(this.holeDifficulty);
                                this.holeDifficulty = 0;
                                this.chipMode = false;
                            } else if (this.chipMode && (this.aimController == null || this.aimController.animator == null)) {
                                this.setPendingEvent(this.holeDifficulty);
                                this.holeDifficulty = 0;
                                this.chipMode = false;
                            } else if (this.confirmPressed) {
                                // Event 4 is chosen when any of these holds; only clubIndex2 other
                                // than 1, clubIndex below 256, soundSetting 1 and no chip mode
                                // together give event 10.
                                if (this.clubIndex2 == 1 || this.clubIndex >= 256 || this.game.settings.soundSetting != 1 || this.chipMode) {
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
                                    this.enterState(3);
                                    handled = true;
                                    return handled;
                                case 22: // '\026'
                                case 28: // '\034'
                                    manager.setPendingCommand(1);
                                    handled = true;
                                    return handled;
                            }
                            // This break leaves the key switch, so keys -53 and -8 in other modes
                            // reach the mode switch below along with key 2.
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
                        // Key 1 queues command 1 in these modes but still reports the key as
                        // unhandled.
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
                        // Key 4 returns here, so it never reaches the mode switch below.
                        case 4:
                            handled = true;
                            return handled;
                        default:
                            break keyHandling;
                    }
                    // Reached by key 2 and by -53 or -8 outside modes 6, 22 and 28. Modes 12, 14
                    // and 24, and modes 5, 8 and 9 outside subState 3, queue command 2 while still
                    // reporting the key as unhandled.
                    switch (this.mode) {
                        case 5: // '\005'
                        case 8: // '\b'
                        case 9: // '\t'
                            if (this.subState == 3) {
                                this.enterState(11);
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
     * Touch buttons feed the same key queue as queueSwing; while a timed command holds holeNumber,
     * every button is ignored. Code 1 presses and code 2 releases the mapped key, and code 5
     * triggers one-shot actions.
     */
    public boolean handleButton(HotSpot button, short code) {
        boolean result;
        if (this.holeNumber != 0) {
            result = false;
        } else {
            switch (button.label) {
                // These labels also post a pending menu and stop the timer, then fall through to
                // the press and release handling shared with 2100 and 2104.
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
                // Stops the timer, but unlike the left and right groups the release below does not
                // restart it.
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
                    // In modes 8 and 9 the press is sent at code 4 and only the release at code 5;
                    // in other modes code 5 sends both, so either way the gesture ends with one
                    // release.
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
                        this.enterState(2);
                        result = true;
                        return result;
                    }
                    break;
                case 2201:
                    if (code == 5) {
                        this.enterState(3);
                        result = true;
                        return result;
                    }
                    break;
                case 2202:
                    if (code == 5) {
                        // A press followed at once by a release sends a single tap of the key.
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
                        this.enterState(9);
                        result = true;
                        return result;
                    }
                    break;
                case 2204:
                    // In subState 3 of modes 5 and 8 this button only chooses the next state;
                    // other codes return false instead of reaching the -319 tap below.
                    if (this.subState == 3 && (this.mode == 5 || this.mode == 8)) {
                        switch (code) {
                            case 5:
                                this.enterState(!this.altSwing ? 10 : 11);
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
                        // Toggles between substates 0 and 1; leaving any other substate in mode 8
                        // first fails the swing in progress and posts event 9.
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

    /**
     * Moves the ball by delta scaled in 8.8 fixed point: scale 256 moves it by delta, 128 by half.
     * Each product is formed in int before the shift, so delta times scale must fit in 32 bits.
     * The y component is applied with the opposite sign to x and z.
     */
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
        this.ballPos.y += TrigMath.fromInt(offsetY);
        this.ballPos.z += TrigMath.fromInt(offsetZ);
        // Only with checkCollision 1 is the ball kept above ground: if the surface under it lies
        // higher than 15 units below the ball and the ray flag is nonzero, the ball is lifted to
        // 15 units above the surface and true is returned.
        if (checkCollision == 1) {
            this.debugPos.x = TrigMath.toIntShifted(this.ballPos.x);
            this.debugPos.y = TrigMath.toIntShifted(this.ballPos.y);
            this.debugPos.z = TrigMath.toIntShifted(this.ballPos.z);
            this.aimRay.point.copyFrom(this.debugPos);
            this.game.screenState.castRay(this.aimRay);
            this.debugPos.copyFrom(this.aimRay.point);
            this.spinState.copyFrom(this.aimRay.vertex);
            byte flag = this.aimRay.flag;
            if (this.debugPos.y > TrigMath.toIntShifted(this.ballPos.y) - 15 && flag != 0) {
                this.ballPos.y = TrigMath.fromInt(this.debugPos.y + 15);
                hit = true;
            }
        }
        // The camera follows the ball on every call, with or without a collision test.
        this.game.screenState.camera.setPosition(TrigMath.toPixels(this.ballPos.x), TrigMath.toPixels(this.ballPos.y), TrigMath.toPixels(this.ballPos.z));
        return hit;
    }

    /**
     * Maps value to a rating from -2 to 2 with thresholds set by type. For type 0, 4 gives -2, 30
     * gives 0 and 70 gives 1. Values of 100 or more, and unknown types, give 0.
     */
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

    /**
     * Saves the current mode in aimMode and switches to mode 34; mode 24 is saved as 23. Modes 29,
     * 30, 32, 33 and 34 are left alone, so a repeat call never overwrites aimMode with 34.
     */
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

    /**
     * Starting a new action restarts its timer.
     */
    public void setQueuedAction(byte action) {
        this.animFrame = action;
        this.animTimer = 0;
    }

    public void nudgeAim(int dx, int dy) {
        this.recordEvent(dx, dy, 0, 0);
    }

    /**
     * Shares the instance lock with queueSwing, so the deadline is not written while a command is
     * being queued.
     */
    synchronized void setDeadline(long deadline) {
        this.commandDeadline = deadline;
    }

    public void syncBallState(GameManager manager) {
        // Does nothing unless both a ball and an aim controller exist.
        if (this.ball != null && this.aimController != null) {
            byte effectiveMode;
            // Mode 34 reports the mode saved by enterShotMode.
            if (this.mode == 34) {
                effectiveMode = this.aimMode;
            } else {
                effectiveMode = this.mode;
            }
            switch (effectiveMode) {
                case 29: // '\035'
                    manager.settings.holeStatusU = 4;
                    manager.settings.holeState = this.clubIndex2;
                    break;
                case 0: // '\0'
                case 32: // ' '
                case 1: // '\001'
                    // Modes 0, 1 and 32 save nothing at all.
                    return;
                case 26: // '\032'
                case 27: // '\033'
                    manager.settings.holeStatusU = 30;
                    manager.settings.holeState = this.clubIndex2;
                    break;
                case 30: // '\036'
                case 33: // '!'
                case 34: // '"'
                case 38: // '&'
                case 31: // '\037'
                    manager.settings.holeState = this.clubIndex2;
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
                    manager.settings.holeState = this.clubIndex2;
                    break;
                default:
                    // Unlisted modes are stored as the status value itself.
                    manager.settings.holeStatusU = effectiveMode;
                    manager.settings.holeState = this.clubIndex2;
                    break;
            }
            manager.settings.primaryStats.copyFrom(this.ballPos);
            manager.settings.secondaryStats.set(this.ballLocation);
            manager.settings.tertiaryStats.copyFrom(this.ball.restPos);
            // Writes the settings file on every call that gets this far.
            manager.settings.saveToFile();
        }
    }

    /**
     * Orbits the camera point around the ball; any move the ray test rejects is rolled back in
     * full.
     */
    public void moveCamera(GameManager manager, int deltaDistance, int deltaYaw) {
        int savedX = this.aimPoint.x;
        int savedZ = this.aimPoint.z;
        int savedY = this.aimPoint.y;
        int savedYaw = this.cameraYaw;
        int savedDistance = this.cameraDistance2;
        this.cameraYaw -= deltaYaw;
        this.cameraDistance2 += deltaDistance;
        // Yaw stays between BUTTON_HEIGHT (45 degrees) and maxCameraTilt (135 degrees); distance
        // stays between 235 and 8000.
        if (this.cameraYaw > maxCameraTilt) {
            this.cameraYaw = maxCameraTilt;
        } else if (this.cameraYaw < BUTTON_HEIGHT) {
            this.cameraYaw = BUTTON_HEIGHT;
        }
        if (this.cameraDistance2 > 8000) {
            this.cameraDistance2 = 8000;
        } else if (this.cameraDistance2 < 235) {
            this.cameraDistance2 = 235;
        }
        // Yaw is taken relative to the aim angle, so the orbit turns with the shot direction.
        int sinYaw = TrigMath.sinFixed(this.cameraYaw - this.aimController.getAimAngle());
        int cosYaw = TrigMath.cosFixed(this.cameraYaw - this.aimController.getAimAngle());
        this.aimPoint.x = (cosYaw * this.cameraDistance2 >> 8) + this.ball.ballPos.x;
        this.aimPoint.z = (sinYaw * this.cameraDistance2 >> 8) + this.ball.ballPos.z;
        this.debugPos.x = TrigMath.toIntShifted(this.aimPoint.x);
        this.debugPos.y = TrigMath.toIntShifted(this.aimPoint.y);
        this.debugPos.z = TrigMath.toIntShifted(this.aimPoint.z);
        this.aimPoint.y = TrigMath.fromInt(manager.screenState.terrain.heightAt(this.debugPos, this.ballOffset));
        this.aimRay.point.copyFrom(this.debugPos);
        manager.screenState.castRay(this.aimRay);
        this.debugPos.copyFrom(this.aimRay.point);
        this.spinState.copyFrom(this.aimRay.vertex);
        // Only ray flag 3 accepts the new point; otherwise yaw, distance and point return to their
        // saved values and the input counters are reset as in handleKey.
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
        manager.screenState.projectPoint(this.aimPoint, this.collisionPoint);
        // If the point projects outside the 320-pixel screen width, the shot is re-aimed toward it
        // and the camera is pulled in behind the new aim.
        if (this.collisionPoint.x < 0 || this.collisionPoint.x > 320) {
            this.camSaved.x = TrigMath.toIntShifted(this.aimPoint.x - this.ball.ballPos.x);
            this.camSaved.z = TrigMath.toIntShifted(this.aimPoint.z - this.ball.ballPos.z);
            this.aimController.setAim(TrigMath.atan2Fixed(this.camSaved.x, this.camSaved.z), true);
            this.beginShot(this.aimController.getAimAngle());
            // 90 degrees from the new aim angle.
            this.cameraYaw = TrigMath.fixedFromDegrees(90);
            int sinYawBack = TrigMath.sinFixed(this.cameraYaw - this.aimController.getAimAngle());
            int cosYawBack = TrigMath.cosFixed(this.cameraYaw - this.aimController.getAimAngle());
            // Steps the distance down one unit at a time; the loop stops only once the ray reports
            // flag 3, with no lower bound on the distance.
            do {
                this.cameraDistance2--;
                this.aimPoint.x = (this.cameraDistance2 * cosYawBack >> 8) + this.ball.ballPos.x;
                this.aimPoint.z = (this.cameraDistance2 * sinYawBack >> 8) + this.ball.ballPos.z;
                this.debugPos.x = TrigMath.toIntShifted(this.aimPoint.x);
                this.debugPos.y = TrigMath.toIntShifted(this.aimPoint.y);
                this.debugPos.z = TrigMath.toIntShifted(this.aimPoint.z);
                this.aimPoint.y = TrigMath.fromInt(manager.screenState.terrain.heightAt(this.debugPos, this.ballOffset));
                this.aimRay.point.copyFrom(this.debugPos);
                manager.screenState.castRay(this.aimRay);
                this.debugPos.copyFrom(this.aimRay.point);
                this.spinState.copyFrom(this.aimRay.vertex);
            } while (this.aimRay.flag != 3);
            this.ball.updateScreen(manager);
            this.aimController.setAimPoint(this.ball.screenOffset);
            this.layoutGolferGrid();
            manager.screenState.terrain.followTerrain(this.ballOffset, manager.screenState, -this.ballLocation.x);
            manager.screenState.projectPoint(this.aimPoint, this.collisionPoint);
        }
        // The trajectory preview is recomputed at power 100 after every camera move.
        this.updateBallVectors(manager);
        this.ball.startShot(100, this.aimAngle, true);
        this.ball.simulateFlight(manager, this.ball.ballPos);
    }
}
