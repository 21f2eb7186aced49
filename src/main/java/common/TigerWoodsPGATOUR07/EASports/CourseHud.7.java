package common.TigerWoodsPGATOUR07.EASports;

import common.cache.HotSpot;
import common.cache.PngImage;
import common.cache.TextPlayer;
import common.cache.TextRenderer;
import common.cache.TextSink;
import common.javax.microedition.lcdui.Graphics;
import common.render.IntPoint;
import common.render.IntValue;
import common.render.TrigMath;
import common.render.Vector3i;

public class CourseHud implements Screen, TextSink {
    public static final int ANGLE_STEP = TrigMath.fromDegrees(10);
    public static final int BAR_OFFSET = TrigMath.fixedFromInt(-4);
    public static final int LIMIT_OFFSET = TrigMath.toIntShifted(-1152);
    public static final int BAR_OFFSET_ALT = TrigMath.fixedFromInt(-4);
    public static final int ICON_SIZE = TrigMath.fromDegrees(25);
    public static final int SMALL_GAP = TrigMath.fromDegrees(5);
    public static final int LARGE_GAP = TrigMath.fromDegrees(25);
    public static final int BUTTON_HEIGHT = TrigMath.fromDegrees(45);
    /**
     * This is shared by all instances. Mode 5 compares it against the current time for the key -48
     * debounce.
     */
    static long lastKeyTime = 0;
    int drawX;
    int drawY;
    public GameState game;
    public SwingController aimController;
    public GolfBall ball;
    public int aimAngle;
    public int clubIndex;
    public boolean challengeFlag;
    byte keyState;
    byte aimMask;
    short cheatCode;
    int subState;
    public byte aimMode;
    public int actionTimer;
    public byte clubIndex2;
    boolean aimLocked2;
    boolean hasCaddie;
    ByteWriter soundManager;
    /**
     * buttonMask is built one bit at a time. Each chain key sets the next bit (1, 2, 4, 8, 16, 32)
     * only if the previous bit is already set, and otherwise clears the whole mask. An
     * out-of-order chain key therefore restarts the sequence, and 63 is reached only after all six
     * chain keys are pressed in order.
     */
    byte buttonMask;
    private TextPlayer hudLogo;
    private PngImage flagIcon;
    private PngImage ballIcon2;
    private TextRenderer hudFont;
    private TextRenderer bigFont;
    private int deckSize;
    private int hudDividerHeight;
    private PngImage clubIconB;
    private PngImage arrowIcon2;
    private int distanceDelta;
    private int aimStartX;
    private byte cheatFlag;
    private byte eventFlags;
    boolean holeFlagA;
    int frameCounter;
    boolean drawingAim;
    boolean dirty;
    /**
     * This starts true and is toggled by key -42 in modes 8 and 9.
     */
    boolean ballReset = true;
    short[] achievementIds;
    boolean finished;
    StringBuffer summaryText;
    public final Vector3i ballPos;
    public final IntPoint ballLocation;
    public final Vector3i aimPos;
    public final Vector3i aimPoint;
    public final Vector3i camTarget;
    public IntValue randomSource;
    public byte[] clubTable;
    private StringBuffer hudText;
    protected final Vector3i ballOffset;
    private byte[] deck;
    private final Vector3i aimDelta;
    private final Vector3i debugPos;
    private final IntPoint aimPoint2;
    public HotSpot leftAim;
    public HotSpot aimButton;
    StringBuffer clubText;
    AnimatedText hudListener;
    byte lastNotify;
    long lastInputTime;
    public byte courseId;
    public int aimAngle2;
    private int aimAngle3;
    private int angleScale;
    public int accuracy;
    public byte mode;

    void drawSlotIndicator(GameState gameState, Graphics gfx) {
        int slotIndex = this.game.settings.getClubFlag(gameState.settings.slotIndexI);
        // The flag icon is a strip of 18 px frames. Slot 2, for example, draws source x 36 to 54
        // at (273, 441).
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

    /**
     * The pointer is placed in a corner of the 320x480 screen, chosen by the quadrant the button
     * lies in. For example, with a 32 px icon, a left button gives x -8 and a right button gives x
     * 298. A top button gives y at the divider minus 8, and a bottom button gives y 456. A button
     * at exactly y 240 counts as bottom.
     */
    void drawPointer(Graphics gfx, HotSpot button) {
        gfx.e(0, this.hudDividerHeight, 320, 480 - this.hudDividerHeight);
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

    /**
     * Soft key 1 backs out or cancels and soft key 2 confirms, depending on mode. The key is
     * always reported as unhandled.
     */
    public boolean handleSoftKey(GameState gameState, int softKey) {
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
                        // hasCaddie, so a second press takes the full reset path. display3 is
                        // reset on both paths.
                        if (this.hasCaddie) {
                            this.setLie((byte) 7);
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

                        gameState.display3.reset();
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

    /**
     * Each component is shifted right by 4 before squaring so the sum of squares stays within int
     * range, which makes the result 1/16 of the true distance. For example, differences of 160, 0
     * and 0 give 10. Each shifted component must stay below about 26,755 in magnitude, or the sum
     * of three squares overflows. Subtraction binds tighter than the shift, so the difference is
     * shifted, not to.x.
     */
    public int scaledDistance(Vector3i from, Vector3i to) {
        int dx = from.x - to.x >> 4;
        int dy = from.y - to.y >> 4;
        int dz = from.z - to.z >> 4;
        return TrigMath.intSqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * This returns the shared aimPoint2, which is overwritten on every call, so callers that keep
     * the offset must copy it. dir 1 points 90 degrees to one side of the aim angle and dir 2 to
     * the other, both scaled by 350. Any other dir gives (0, 0).
     */
    public IntPoint computeAimOffset(byte dir) {
        this.aimPoint2.x = 0;
        this.aimPoint2.y = 0;
        switch (dir) {
            case 1:
                this.aimPoint2.x = TrigMath.sinFixed(this.aimController.getAimAngle() + TrigMath.fromDegrees(-90)) * 350;
                this.aimPoint2.y = TrigMath.cosFixed(this.aimController.getAimAngle() + TrigMath.fromDegrees(-90)) * 350;
                break;
            case 2:
                this.aimPoint2.x = TrigMath.sinFixed(this.aimController.getAimAngle() + TrigMath.fromDegrees(90)) * 350;
                this.aimPoint2.y = TrigMath.cosFixed(this.aimController.getAimAngle() + TrigMath.fromDegrees(90)) * 350;
        }

        return this.aimPoint2;
    }

    /**
     * Modes 22 and 28 close the touch screen without re-entering shot mode.
     */
    public void finishTurn() {
        GameState gameState = GameState.getInstance();
        TouchControls.getInstance().closeScreen();
        if (this.mode != 22 && this.mode != 28) {
            gameState.menuScreen.indicator.reset(gameState);
            this.enterShotMode();
            gameState.display2.refresh();
        }

    }

    public void setCursor(int x, int y) {
        this.ballLocation.x = x;
        this.ballLocation.y = y;
        // ballLocation must be updated before getAimVector runs, because the aim vector is read
        // back from those fields.
        this.aimPos.copyFrom(this.ball.getAimVector(this.ballLocation.x, this.ballLocation.y));
        this.game.screenState.cursor.moveTo(this.ballLocation.x, this.ballLocation.y);
    }

    public void applyForce(int x, int y, int z) {
        this.recordEvent(x, y, z, 0);
    }

    /**
     * Nothing happens unless both ball and aimController exist. The rest position comes from the
     * tee when the current hole has no active entries and the lie is neither 1 nor 5; otherwise it
     * comes from tertiaryStats.
     */
    public void loadShotState(GameState gameState) {
        if (this.ball != null && this.aimController != null) {
            this.ballPos.copyFrom(gameState.settings.primaryStats);
            this.ballLocation.set(gameState.settings.savedLocation);
            this.aimMode = gameState.settings.holeStatusU;
            this.clubIndex2 = gameState.settings.holeState;
            if (gameState.settings.countActiveEntries(gameState.settings.getCurrentHoleValue()) <= 0 && this.clubIndex2 != 1 && this.clubIndex2 != 5) {
                this.ball.restPos.copyFrom(gameState.screenState.teePosition);
            } else {
                this.ball.restPos.copyFrom(gameState.settings.tertiaryStats);
            }

            // ball.active is set only on an exact match with the tee position and is never cleared
            // here.
            if (this.ball.restPos.x == gameState.screenState.teePosition.x && this.ball.restPos.y == gameState.screenState.teePosition.y && this.ball.restPos.z == gameState.screenState.teePosition.z) {
                this.ball.active = true;
            }

        }
    }

    /**
     * The achievementIds array must hold at least 32 entries. Slot i is cleared while slot count
     * (never greater than i) is written, so entries already collected are not wiped by later
     * iterations. Set bits above 65536 map to text id 0.
     */
    public void drawAchievements(GameState gameState, Graphics gfx) {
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

        // The box is sized for at most 10 list lines plus 3 more. For example, 4 entries with a 12
        // px line height give 84 px, centred on y 240 with 5 px of padding above and below.
        int height = (Math.min(10, count) + 3) * this.hudFont.getLineHeight();
        gameState.display3.draw(gfx);
        gfx.setColor(0, 0, 0);
        int pad = 5 << 1;
        gfx.d(0, 240 - (height >> 1) - 5, 320, height + 10);
        gameState.softkeyLine.draw(gfx, 0, 240 - (height >> 1) - 5);
        gameState.softkeyLine.draw(gfx, 0, (height >> 1) + 240 + 5);
        int top = 240 - (height >> 1);
        int textX;
        // textX starts at the full 320 px width and is narrowed by the width of any scroll arrow
        // or bar drawn at the right edge, plus 2 px.
        if (count > 0) {
            if (this.hudFont.isScrolled()) {
                textX = 320 - this.game.menuScreen.indicator.drawArrow(gfx, top + this.hudFont.getLineHeight() + 2) - 2;
            } else {
                textX = 320;
            }

            if (this.hudFont.hasMoreLines()) {
                textX = 320 - this.game.menuScreen.indicator.drawBar(gfx, top - 5, height) - 2;
            }
        } else {
            textX = 320;
        }

        this.hudFont.drawTextAligned(gfx, this.game.strings.get(299), textX >> 1, top, 4096);
        int row = top + this.hudFont.getLineHeight();
        this.hudText.setLength(0);
        this.hudText.append(this.game.strings.get(126)).append(": ").append(gameState.settings.pinDistance);
        this.hudFont.drawTextAligned(gfx, this.hudText, textX >> 1, row, 4096);
        int listY = row + this.hudFont.getMaxLineWidth() + 5;
        // The summary is rebuilt and laid out only while finished is set, and the flag is cleared
        // at once, so later frames reuse the existing layout. Entries are joined with '~', with
        // none after the last.
        if (this.finished) {
            this.finished = false;
            this.summaryText.setLength(0);

            for (int entry = 0; entry < count; ++entry) {
                this.summaryText.append(this.game.strings.get(this.achievementIds[entry])).append(' ');
                this.summaryText.append(this.game.strings.get(300));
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
        this.game.onKey(gfx, 19, -1, false);
        // leftAim is enabled only when display2 is not showing gameScreen.
        if (gameState.display2.getCurrent() != gameState.gameScreen) {
            this.leftAim.setEnabled(true);
        }

    }

    void drawPowerBar(Graphics gfx, HotSpot button) {
        // The club image is split into two halves. The right half, taken from source x =
        // halfWidth, forms the cap at the button's right edge. The left half is then tiled
        // leftward until a tile would start at or beyond -halfWidth. For example, with button x 0,
        // width 200 and halfWidth 20, the cap is at 180 and tiles are drawn at 160, 140, and so on
        // down to 0.
        int halfWidth = this.clubIconB.getWidth() / 2;
        this.clubIconB.drawClipped(gfx, button.x + button.width - halfWidth, button.y, halfWidth, this.clubIconB.getHeight(), halfWidth, 0);

        for (int x = button.x + button.width - halfWidth * 2; x > -halfWidth; x -= halfWidth) {
            this.clubIconB.drawClipped(gfx, x, button.y, halfWidth, this.clubIconB.getHeight(), 0, 0);
        }

        this.ballIcon2.drawClipped(gfx, 90 - this.ballIcon2.getWidth() / 3 / 2, 180 - this.ballIcon2.getHeight() / 2, 56, this.ballIcon2.getHeight(), this.drawX, this.drawY);
        int club = this.aimController.currentClub().fixedDistance(this.clubIndex);
        if (club == 0) {
            // A zero fixed distance falls back to the square root of aimAngle, which
            // updateBallVectors fills with a squared distance.
            club = TrigMath.sqrtFixed(this.aimAngle) >> 4;
        }

        this.clubText.setLength(0);
        int a2 = this.game.getFormattedValue(club, 0, this.game.settings.swingMeterSetting);
        this.clubText.append(this.game.strings.get(this.aimController.currentClub().nameId)).append(" ");
        this.clubText.append(a2).append(GameState.scratch);
        TextRenderer font = this.bigFont;
        StringBuffer clubLabel = this.clubText;
        int buttonX = button.x;
        font.drawTextAligned(gfx, clubLabel, button.width / 2 + buttonX, button.y, 18);
    }

    public boolean handleKeyPress(GameState gameState, int keyCode) {
        // Mode 1 ignores every key.
        if (this.mode == 1) {
            return false;
        } else {
            int consumed = 0;
            // Cheat keys work only when GameState.cheatEnabled is set and buttonMask is 63,
            // meaning all six chain bits are present. Digit keys -48 to -57 append one decimal
            // digit to cheatCode, and the four direction keys set aimMask bits. Any other key
            // falls through to normal handling below.
            if (GameState.cheatEnabled && this.buttonMask == 63) {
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

                // cheatCode is at most 200 before each digit is appended, so it peaks at 2009 and
                // never overflows the short. Reaching 201 or more restarts entry from zero.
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
                                        gameState.display3.moveDown();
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
                                // Last link of the buttonMask chain. It still breaks to the
                                // right-key handling, so the key keeps its normal effect.
                                if ((this.buttonMask & 16) == 16) {
                                    this.buttonMask = (byte) (this.buttonMask | 32);
                                } else {
                                    this.buttonMask = 0;
                                }

                                break right;
                            case -53:
                            case -8:
                                if (GameState.cheatEnabled && this.buttonMask == 63) {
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
                                if (GameState.cheatEnabled && this.buttonMask == 63) {
                                    return true;
                                }

                                switch (this.mode) {
                                    case 6:
                                    case 9:
                                    case 12:
                                        this.eventFlags |= 4;
                                        break;
                                    case 22:
                                        gameState.display3.moveUp();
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
                                        // lastKeyTime is swallowed. Otherwise the key is reported
                                        // as unhandled.
                                        if (System.currentTimeMillis() - lastKeyTime <= 1200L) {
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
                                if (GameState.cheatEnabled && this.buttonMask == 63) {
                                    this.keyState = 1;
                                    return true;
                                }

                                // First link of the buttonMask chain. It is set unconditionally,
                                // so this key always restarts the sequence from bit 1.
                                this.buttonMask = (byte) (this.buttonMask | 1);
                                switch (this.mode) {
                                    case 8:
                                    case 9:
                                        // In modes 8 and 9 this falls through into default, so the
                                        // toggle is still reported as handled.
                                        this.ballReset = !this.ballReset;
                                    default:
                                        return true;
                                }
                            case -35:
                                if (GameState.cheatEnabled && this.buttonMask == 63) {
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
                                if (GameState.cheatEnabled && this.buttonMask == 63) {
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
                                    // The eventFlags bits used here are 1 for left and 2 for right
                                    // in subState 1. In modes 8 and 9 subState 2 uses 8 for left
                                    // and 4 for right, which are the same bits the direction keys
                                    // set for modes 6, 9 and 12.
                                    this.eventFlags = (byte) (this.eventFlags | 1);
                                    this.stopTimer();
                                } else if (this.subState == 2) {
                                    // Club change on the left key. accuracy and the ball preview
                                    // are recomputed for the new club before the pause. The 250 ms
                                    // sleep blocks the calling thread and is skipped when the
                                    // resulting club id is 0.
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
                                gameState.display3.moveLeft();
                        }

                        return true;
                    }

                    // Select handling. The cheat action takes priority, then mode 12, then
                    // subState 3; anything else is reported as unhandled.
                    if (GameState.cheatEnabled && this.buttonMask == 63) {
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
                            // Mirror of the left-key club change. The pause is skipped when the
                            // resulting club id is 13.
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
                        gameState.display3.moveRight();
                }

                return true;
            }

            return false;
        }
    }

    /**
     * Cards are popped from the end of deck. An empty deck returns 30, the same filler value that
     * resetTurn writes into every slot.
     */
    public byte nextCard() {
        return this.deckSize > 0 ? this.deck[--this.deckSize] : 30;
    }

    public void setPendingEvent(byte value) {
        this.cheatFlag = value;
    }

    public void resetTurn(GameState gameState) {
        this.aimAngle2 = 0;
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
            this.ball.reset(gameState.screenState.teePosition);
        }

        if (this.aimController != null) {
            this.aimController.idle();
        }

        // The remainder of nextRandom is taken modulo 360 before conversion, so the angle stays
        // within one full turn in either direction.
        this.aimAngle3 = TrigMath.fromDegrees(TrigMath.nextRandom(this.randomSource) % 360);
    }

    public boolean aimAtPoint(int dir, int spin) {
        this.ballPos.copyFrom(this.ball.ballPos);
        this.setCursor(this.ballLocation.x, SMALL_GAP);
        // setCursor runs first so pointAt reads the new ballLocation.y. aimPos from setCursor is
        // then replaced by the pointAt result.
        this.aimPos.copyFrom(this.ball.pointAt(this.ballLocation.x, this.ballLocation.y, dir));
        return this.advanceBall(this.aimPos, TrigMath.fixedFromInt(1), 0, 22, 1);
    }

    public void showNotify() {
        Log.log("=== CheckNotifyWindow()");
        this.courseId = 1;
        this.setScreen(this.mode);
    }

    public void setLie(byte lie) {
        this.clubIndex2 = lie;
    }

    /**
     * debugPos must be read from aimPoint before aimPoint.y is replaced by the terrain height
     * below. distanceDelta is the height at the aim point minus the height at the ball. aimAngle
     * receives the squared distance between them in integer units.
     */
    public void updateBallVectors(GameState gameState) {
        this.aimDelta.x = TrigMath.toIntShifted(this.ball.ballPos.x);
        this.aimDelta.y = TrigMath.toIntShifted(this.ball.ballPos.y);
        this.aimDelta.z = TrigMath.toIntShifted(this.ball.ballPos.z);
        this.debugPos.x = TrigMath.toIntShifted(this.aimPoint.x);
        this.debugPos.y = TrigMath.toIntShifted(this.aimPoint.y);
        this.debugPos.z = TrigMath.toIntShifted(this.aimPoint.z);
        int a1 = gameState.screenState.terrain.heightAt(this.debugPos, this.ballOffset);
        int a2 = gameState.screenState.terrain.heightAt(this.aimDelta, this.ballOffset);
        this.aimPoint.y = TrigMath.fromIntShifted(a1);
        this.distanceDelta = a1 - a2;
        this.aimAngle = distanceSquared(this.aimDelta, this.debugPos);
    }

    /**
     * Only the lowest 17 single bits have text. Any other value, including one with several bits
     * set, gives 0.
     */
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

    /**
     * The byte is written when the state changes, or when 4500 ms have passed since the last
     * write. Repeats of the same state inside that window are dropped.
     */
    void setNotifyState(byte state) {
        long now = System.currentTimeMillis();
        if (state != this.lastNotify || this.lastInputTime < now) {
            this.lastInputTime = now + 4500L;
            this.lastNotify = state;
            this.soundManager.writeByte(state);
        }

    }

    /**
     * The ball is placed 528 units above camTarget before advancing toward the point 20 units
     * behind.
     */
    public void resetBallPosition(GameState gameState) {
        this.aimPos.copyFrom(this.ball.pointAt(this.ballLocation.x, 0, TrigMath.fixedFromInt(-20)));
        this.ballPos.x = this.camTarget.x;
        this.ballPos.z = this.camTarget.z;
        this.ballPos.y = this.camTarget.y + 528;
        this.advanceBall(this.aimPos, TrigMath.fixedFromInt(1), 0, 33, 1);
    }

    /**
     * getCurrentHoleValue is used as a 1-based index into clubTable, so it must lie between 1 and
     * clubTable.length.
     */
    boolean isOutOfBounds() {
        return this.game.settings.pinHoleCount + this.clubTable[this.game.settings.getCurrentHoleValue() - 1] < 1;
    }

    /**
     * Unmapped indices give -1. Index 63 is looked up from the wind settings, with windLevel
     * reduced modulo 5.
     */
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
                textId = this.game.messageTable.lookup((byte) (this.game.settings.windLevel % 5), this.game.settings.courseCode, this.game.settings.windDirection);
                break;
            case 64:
                textId = 305;
                break;
            default:
                textId = -1;
        }

        return textId;
    }

    /**
     * When aimStartX is 7, the result is a new buffer holding the shotTable entry minus the
     * clubTable entry, followed by the label. The hole value is 1-based here as well. In every
     * other case the getLabel result itself is returned, not a copy.
     */
    StringBuffer buildStatusText() {
        StringBuffer buffer = new StringBuffer(20);
        StringBuffer menuText = this.game.getLabel(this.aimStartX);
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
}
