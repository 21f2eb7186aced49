package common.TigerWoodsPGATOUR07.EASports;

/**
 * HUD and shot flow for one course. The fields hold the state of the mode machine in runAction.
 * The final vectors are updated in place with copyFrom and never reassigned.
 */
public class CourseHud implements GameConstants, common.cache.TextSink {

    public static final int leftLimit = common.render.TrigMath.fixedFromDegrees(-10);
    public static final int ANGLE_STEP = common.render.TrigMath.fixedFromDegrees(10);
    public static final int BAR_OFFSET = common.render.TrigMath.fixedFromInt(-4);
    public static final int LIMIT_OFFSET = common.render.TrigMath.toIntShifted(-1152);
    public static final int BAR_OFFSET_ALT = common.render.TrigMath.fixedFromInt(-4);
    public static final int ICON_SIZE = common.render.TrigMath.fixedFromDegrees(25);
    public static final int SMALL_GAP = common.render.TrigMath.fixedFromDegrees(5);
    public static final int LARGE_GAP = common.render.TrigMath.fixedFromDegrees(25);
    public static final int PANEL_HEIGHT = common.render.TrigMath.fixedFromDegrees(20);
    public static final int BUTTON_HEIGHT = common.render.TrigMath.fixedFromDegrees(45);
    static long lastFrameTime = 0L;
    int cursorX;
    int chosenClub;
    int drawX;
    public GameManager game;
    public SwingController aimController;
    public GolfBall ball;
    public int aimAngle;
    public int carryDistance;
    public int clubIndex;
    public int accumulatedDistance;
    public boolean challengeFlag;
    byte keyState;
    byte aimMask;
    short cheatCode;
    int scrollOffset;
    int scrollVelocity;
    int scrollDrift;
    public common.cache.HotSpot bottomButton;
    int actionPhase;
    public byte lastState;
    public byte aimMode;
    public common.render.Layer hitResult;
    public int actionTimer;
    public byte clubIndex2;
    protected boolean isActive;
    boolean aimLocked2;
    int elapsedSteps;
    boolean hasCaddie;
    short availableHoles;
    int fadeCount;
    int lastShotDist;
    byte buttonMask;
    private common.cache.TextPlayer hudLogo;
    private common.cache.TextRenderer hudFont;
    private byte inAir;
    private int aimStartX;
    private int aimStartY;
    private byte cheatFlag;
    private byte eventFlags;
    private int aimTicks;
    private int ballY;
    private String animationName;
    private byte animationFrames;
    private int aimOffsetX;
    private int aimOffsetY;
    private int cameraYaw;
    private int cameraDistance2;
    int frameCounter;
    boolean chipMode;
    boolean confirmPressed;
    boolean hasTouched;
    boolean drawingAim;
    boolean dirty;
    boolean isGameOver;
    boolean ballReset = true;
    private boolean busy = false;
    final common.render.IntPoint ballPosition = new common.render.IntPoint();
    common.render.Probe aimRay = new common.render.Probe();
    boolean finished;
    public final common.render.Vector3i ballPos;
    public final common.render.IntPoint ballLocation;
    public final common.render.Vector3i ballPosPrev;
    public final common.render.Vector3i aimPoint;
    public final common.render.Vector3i camTarget;
    public common.render.IntValue randomSource;
    public byte[] clubTable;
    private StringBuffer hudText;
    private final common.render.Vector3i hazardVector;
    protected final common.render.Vector3i ballOffset;
    private final common.render.Vector3i camBase;
    private final common.render.Vector3i camSaved;
    private final common.render.Vector3i debugPos;
    private final common.render.Vertex spinState;
    private final common.render.IntPoint pointA;
    byte ballVector;
    public int aimAngle2;
    private int aimAngle3;
    private int angleScale;
    public int accuracy;
    public byte mode;
    private byte aimLocked3;
    private int actionCount;

    // Switches to the queued mode: leaves the previous mode, then sets up the new one.
    private void runAction(GameManager manager) {
        // A non-zero cheatFlag is the mode to enter, and 0 means no switch. It is cleared here, so
        // each value is handled once.
        if (cheatFlag != 0) {
            elapsedSteps = 0;
            aimTicks = 0;
            aimLocked3 = 1;
            // lastState must be written before mode changes, because the exit switch below and
            // several mode cases branch on it.
            lastState = mode;
            mode = cheatFlag;
            cheatFlag = 0;
            // Mode 33 shows the screen of aimMode rather than its own.
            setScreen(mode == 33 ? (int) aimMode : (int) mode);
            eventFlags = 0;
            aimTicks = 0;
            // Exit actions for the mode being left run before the new mode is set up.
            switch (lastState) {
                case 3:
                    game.screenState.camera.setLevel(common.render.TrigMath.fixedFromInt(1));
                    aimAngle2 = 0;
                    actionTimer = 0;
                    break;
                case 11:
                case 12:
                    aimAngle2 = 0;
                    break;
                default:
                    break;
            }
            switch (mode) {
                case 2: {
                    // clubIndex2 0, 2, 3, 4, 6 and 7 share one path throughout this method; 1 and
                    // 5 are handled separately.
                    switch (clubIndex2) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                            ball.reset(manager.screenState.teeLocation);
                            ball.resetPosition();
                            aimController.stop();
                            setPendingEvent((byte) 4);
                            break;
                        case 1:
                        case 5:
                            manager.settings.stageIndex = 0;
                            manager.settings.stepIndex = 0;
                            setPendingEvent((byte) 4);
                            break;
                        default:
                            break;
                    }
                    // The hole value is 1-based here, so it must be at least 1 or the index
                    // becomes -1. Example: a table entry of 4 makes holeScore start at -4.
                    game.settings.holeScore = (byte) -clubTable[manager.settings.getCurrentHoleValue() - 1];
                    ballY = 0;
                    game.screenState.ballPhysics.setPhase(11);
                    // camSaved is used as scratch: it first holds the integer ball position as the
                    // probe start, then the resolved point.
                    camSaved.x = common.render.TrigMath.toIntShifted(ball.ballPos.x);
                    camSaved.y = common.render.TrigMath.toIntShifted(ball.ballPos.y);
                    camSaved.z = common.render.TrigMath.toIntShifted(ball.ballPos.z);
                    // resolve fills point, normal and cellType on aimRay, and all three are read
                    // after the call.
                    aimRay.point.copyFrom(camSaved);
                    hitResult = game.screenState.resolve(aimRay);
                    spinState.copyFrom(aimRay.normal);
                    camSaved.copyFrom(aimRay.point);
                    byte flagValue = aimRay.cellType;
                    // Only cellType 1 marks the ball active. Mode 16 reads this flag for its extra
                    // events and then clears it.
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
                    actionPhase = 4;
                    aimOffsetX = 0;
                    aimOffsetY = 0;
                    manager.screenState.camera.setLevel(common.render.TrigMath.fixedFromInt(1));
                    aimController.power = 0;
                    cheatCode = 0;
                    ballY = 0;
                    animationName = "s0";
                    animationFrames = 16;
                    hudLogo.start(animationName);
                    aimController.resetMeter();

                    switch (clubIndex2) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                            // At 12 or more strokes on the current hole the shot is not set up. A
                            // screen is pushed, event 26 is queued, and the method returns before
                            // the ball is placed.
                            if (manager.settings.getStrokes(manager.settings.getCurrentHoleValue()) >= 12) {
                                setAimEnabled(true);
                                Log.log("%%% EXCEEDED");
                                manager.aboutScreen.show(5, 81, 19, 0);
                                manager.aboutScreen.close();
                                manager.display2.pushScreen(manager.aboutScreen, 2);
                                setPendingEvent((byte) 26);
                                return;
                            }
                            break;
                        case 1:
                            appendByte((byte) 63);
                            showNotify();
                            if (manager.settings.tutorialSetting == 0) {
                                debugPos.copyFrom(ball.restPos);
                            } else {
                                // roundState % 5 keeps the slot index within 0..4 for a
                                // non-negative roundState. The clubIndex2 5 branch below passes
                                // roundState as is.
                                debugPos.x = manager.infoScreen.getX((byte) (manager.settings.roundState % 5), manager.settings.stageIndex, manager.settings.stepIndex);
                                debugPos.z = manager.infoScreen.getY((byte) (manager.settings.roundState % 5), manager.settings.stageIndex, manager.settings.stepIndex);
                                debugPos.y = 0;
                                // Both coordinates at 0 count as no stored position, and the ball
                                // falls back to the tee.
                                if (debugPos.x == 0 && debugPos.z == 0) {
                                    debugPos.copyFrom(manager.screenState.teeLocation);
                                }
                            }
                            ball.reset(debugPos);
                            aimController.stop();
                            // Clearing tutorialSetting means the stored start position is applied
                            // only once.
                            manager.settings.tutorialSetting = 0;
                            break;
                        case 5:
                            if (manager.settings.tutorialSetting == 1) {
                                appendByte((byte) 63);
                                showNotify();
                                debugPos.x = manager.infoScreen.getX(manager.settings.roundState, manager.settings.stageIndex, manager.settings.stepIndex);
                                debugPos.z = manager.infoScreen.getY(manager.settings.roundState, manager.settings.stageIndex, manager.settings.stepIndex);
                                debugPos.y = 0;
                                if (debugPos.x == 0 && debugPos.z == 0) {
                                    debugPos.copyFrom(manager.screenState.teeLocation);
                                }
                                ball.reset(debugPos);
                                aimController.stop();
                                manager.settings.tutorialSetting = 0;
                            }
                            break;
                        default:
                            break;
                    }

                    // The rest position goes through the probe first, because the lie, the meter
                    // lie and the power below all read the cellType it returns.
                    aimRay.point.copyFrom(ball.restPos);
                    hitResult = game.screenState.resolve(aimRay);
                    spinState.copyFrom(aimRay.normal);
                    ball.restPos.copyFrom(aimRay.point);
                    ball.lie = aimRay.cellType;
                    aimController.setLie(ball.lie);
                    ball.power = (byte) ball.powerForLie(ball.lie);
                    ball.resetPosition();

                    // A lie of 3 skips aiming and queues event 7 instead of event 5.
                    if (ball.lie == 3) {
                        setPendingEvent((byte) 7);
                    } else {
                        int slotX;
                        int slotY;
                        switch (clubIndex2) {
                            case 1:
                            case 3:
                            case 4:
                            case 5:
                                manager.infoScreen.select((byte) (manager.settings.roundState % 5), manager.settings.skillLevel);
                                slotX = manager.infoScreen.resultX;
                                slotY = manager.infoScreen.resultY;
                                break;
                            default:
                                slotX = -1;
                                slotY = -1;
                                break;
                        }

                        // A value of -1 in slotX or slotY means there is no preset from
                        // infoScreen. Only clubIndex2 1, 3, 4 and 5 read a preset.
                        if (slotX == -1) {
                            // For a non-negative random value the offset lies in [-PANEL_HEIGHT,
                            // PANEL_HEIGHT), that is, up to 20 degrees either side in fixed point.
                            aimAngle3 += common.render.TrigMath.nextRandom(randomSource) % (PANEL_HEIGHT << 1) - PANEL_HEIGHT;
                            // Java % keeps the sign of the dividend, so after this wrap a negative
                            // angle stays negative.
                            aimAngle3 %= common.render.TrigMath.fixedFromDegrees(360);
                            setPendingEvent((byte) 5);
                        } else {
                            aimAngle3 = slotX;
                        }

                        if (slotY == -1) {
                            angleScale = applySkill(manager.settings.skillLevel, angleScale);
                        } else {
                            angleScale = slotY;
                        }

                        setPendingEvent((byte) 5);
                    }

                    hazardVector.copyFrom(ball.restPos);
                    // This is the heading from the rest position toward ballOffset. It becomes the
                    // initial aim angle handed to aimController.
                    int dx = ballOffset.x - ball.restPos.x;
                    int dz = ballOffset.z - ball.restPos.z;
                    ballLocation.x = common.render.TrigMath.atan2Fixed(dx, dz);
                    setCameraOffset(BAR_OFFSET, 0);
                    camSaved.x = common.render.TrigMath.scaleDown(ballOffset.x);
                    camSaved.y = common.render.TrigMath.scaleDown(ballOffset.y);
                    camSaved.z = common.render.TrigMath.scaleDown(ballOffset.z);
                    searchCameraAngle(manager, camSaved);
                    aimController.setAngle(ballLocation.x, false);
                    aimUpdate(manager);

                    // Accuracy depends on the lie, so it is computed only after the lie has been
                    // resolved above.
                    accuracy = aimController.computeAccuracy(clubIndex, ball.lie);

                    aimController.setAimVisible(false);
                    setQueuedAction((byte) 1);

                    // In chip mode the ball state is not synced here.
                    if (!chipMode)
                        syncBallState(game);
                    return;
                }

                case 5: {
                    ball.resetPosition();
                    game.screenState.setStage((byte) 1);
                    ballLocation.x = aimController.getAngle();
                    setCameraOffset(BAR_OFFSET, 0);
                    // Coming from mode 6 keeps the current aimPoint. Any other entry resets it to
                    // the ball's target.
                    if (lastState != 6) {
                        aimController.setAimVisible(false);
                        aimPoint.copyFrom(ball.targetPos);
                    }
                    aimController.cameraAngle = searchCameraAngle(manager, aimPoint);
                    setCameraOffset(BAR_OFFSET, 0);
                    startFlight(manager);
                    ball.updateScreen(manager);
                    ball.updateShadow((byte) 1, ballPos, ball.ballPos);
                    aimController.setAimPoint(ball.screenOffset);
                    layoutGolferGrid();
                    ballPosPrev.x = 0;
                    return;
                }

                case 6: {
                    aimOffsetX = 0;
                    aimOffsetY = 0;
                    camBase.copyFrom(aimPoint);
                    ball.resetPosition();
                    moveAim(manager, 0, 0);
                    setCameraMode(inAir);
                    setCursor(aimController.getAngle(), ICON_SIZE);
                    resetBallPosition(manager);
                    ballPosPrev.x = 0;
                    actionCount = 1;
                    return;
                }

                case 7: {
                    ballReset = true;
                    aimPoint.x = common.render.TrigMath.scaleDown(ballOffset.x);
                    aimPoint.y = common.render.TrigMath.scaleDown(ballOffset.y);
                    aimPoint.z = common.render.TrigMath.scaleDown(ballOffset.z);

                    aimOffsetX = 0;
                    aimOffsetY = 0;
                    // camSaved's x and z are reused as the difference between ballOffset and the
                    // ball position. The resulting angle points from the ball toward ballOffset.
                    camSaved.x = ballOffset.x - common.render.TrigMath.toIntShifted(ball.ballPos.x);
                    camSaved.z = ballOffset.z - common.render.TrigMath.toIntShifted(ball.ballPos.z);
                    aimController.setAngle(common.render.TrigMath.atan2Fixed(camSaved.x, camSaved.z), true);

                    updateBallFromShot(aimController.getAngle());
                    cameraYaw = common.render.TrigMath.fixedFromDegrees(90);
                    cameraDistance2 = common.render.TrigMath.sqrtFixed(scaledDistanceSquared(ball.ballPos, aimPoint));
                    moveCamera(game, 0, 0);
                    // When every assist condition holds, mode 7 sets isGameOver, queues event 10
                    // instead of event 9, and returns before the aim is shown.
                    if (clubIndex2 != 1 && clubIndex < 256 && manager.settings.assistMode == 1 && !chipMode && !confirmPressed) {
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
                    actionCount = 1;
                    break;
                }
                case 10: {
                    ball.resetPosition();
                    game.screenState.setStage((byte) 0);

                    // Compares strokes plus one against the optionsScreen value for this hole,
                    // which is read with the 0-based index hole - 1.
                    if (game.settings.getStrokes(game.settings.getCurrentHoleValue()) + 1 < game.optionsScreen.lookup(game.settings.getCurrentHoleValue() - 1)
                            && clubIndex2 != 1 && clubIndex < 256 && game.settings.assistMode == 1) {
                        hasTouched = true;
                    }

                    aimController.prepare();
                    updateBallFromShot(aimController.getAngle());
                    manager.screenState.setTarget(ball.ballPos, pointA);
                    aimController.setAimPoint(pointA);
                    layoutGolferGrid();
                    manager.screenState.applyLayer(hitResult);
                    manager.screenState.renderer.commit();
                    return;
                }
                case 11: {
                    // Scroll speed is power / 8 with a floor of 4. Example: power 100 gives 12 and
                    // power 20 gives 4.
                    scrollVelocity = scrollDrift = Math.max(aimController.power >> 3, 4);
                    scrollOffset = 0;
                    return;
                }
                case 12: {
                    // setDistance receives the magnitude of BAR_OFFSET, which is 4 in fixed point.
                    game.screenState.camera.setDistance(Math.abs(BAR_OFFSET));
                    // Example: a 30-frame flight path gives 15.
                    frameCounter = ball.flightPath.frameCount >> 1;
                    isActive = true;
                    return;
                }
                case 14: {
                    updateBallFromShot(ballLocation.x);
                    return;
                }
                case 16: {
                    switch (clubIndex2) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7: {
                            recordEvent(1, 0, 1, 0);
                            recordEvent(0, 0, 1, 0);
                            // hazardVector was copied from restPos when the shot was set up in
                            // mode 4, so this is the squared distance the ball moved on this shot.
                            int restDist = distanceSquared(ball.restPos, hazardVector);
                            recordEvent(46, manager.settings.skillLevel, 0, restDist);
                            if (ball.active) {
                                recordEvent(25, manager.settings.skillLevel, ball.lie, 0);
                                // The root of the squared distance shifted right by 4, i.e.
                                // divided by 16. Example: a root of 320 gives 20.
                                int halfDist = common.render.TrigMath.sqrtFixed(restDist) >> 4;
                                recordEvent(19, manager.settings.skillLevel, halfDist, restDist);
                                ball.active = false;
                            }
                            recordEvent(28, manager.settings.skillLevel, manager.settings.holeScore, ball.lie);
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
                    switch (clubIndex2) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7: {
                            nudgeAim(29, manager.settings.skillLevel);
                            nudgeAim(13, manager.settings.skillLevel);
                            recordEvent(1, 0, 1, 0);
                            recordEvent(0, 0, 1, 0);
                            nudgeAim(60, manager.settings.skillLevel);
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
                    if ((manager.settings.holeFlags & 2) != 0)
                        aimLocked2 = true;

                    ballY = 0;

                    switch (clubIndex2) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7: {
                            byte slot = manager.settings.skillLevel;
                            if (ball.isHazard()) {
                                aimAngle2 = 2;
                                int dist = distanceSquared(ballOffset, hazardVector);
                                int halfDist = common.render.TrigMath.sqrtFixed(dist) >> 4;
                                // holeScore starts at -clubTable[hole - 1] in modes 2 and 26. This
                                // branch is taken when holeScore is exactly one above that start
                                // value, and it sets aimStartX to 9.
                                if (manager.settings.holeScore - 1 == -clubTable[manager.settings.getCurrentHoleValue() - 1]) {
                                    if (clubIndex2 == 0) {
                                        manager.settings.underParStrokes += manager.settings.holeScore - 1;
                                    }
                                    recordEvent(24, slot, 0, 0);
                                    recordEvent(35, slot, 0, 0);
                                    aimStartX = 9;
                                } else {
                                    // Maps holeScore to the menu slot in aimStartX. -3..-1 become
                                    // 3..1, 0 stays 0, 1..3 become 4..6, and 4..12 become 7. Any
                                    // other value leaves aimStartX as it was.
                                    switch (manager.settings.holeScore) {
                                        case -3: {
                                            if (clubIndex2 == 0) {
                                                manager.settings.underParStrokes += 3;
                                            }
                                            aimStartX = 3;
                                            recordEvent(23, slot, manager.settings.holeScore, 0);
                                            recordEvent(34, slot, 0, 0);
                                            break;
                                        }
                                        case -2: {
                                            if (clubIndex2 == 0) {
                                                manager.settings.underParStrokes += 2;
                                            }
                                            aimStartX = 2;
                                            recordEvent(22, slot, manager.settings.holeScore, 0);
                                            recordEvent(33, slot, 0, 0);
                                            break;
                                        }
                                        case -1: {
                                            if (clubIndex2 == 0) {
                                                manager.settings.underParStrokes += 1;
                                            }
                                            aimStartX = 1;
                                            recordEvent(21, slot, manager.settings.holeScore, 0);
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

                                // Which extra distance events are recorded depends on the mode the
                                // ball left: 17 or 18 versus 16.
                                if (lastState == 17 || lastState == 18) {
                                    recordEvent(20, slot, halfDist, dist);
                                    recordEvent(45, slot, 0, dist);
                                } else if (lastState == 16) {
                                    recordEvent(48, slot, 0, dist);
                                }

                                recordEvent(28, manager.settings.skillLevel, manager.settings.holeScore, ball.lie);

                                int shotValue = game.lookupShot(halfDist, 1, game.settings.distanceUnit);
                                hudText.setLength(0);
                                hudText.append(shotValue).append(GameManager.scratch);
                                StringBuffer menuText = manager.getMenuText(aimStartX);
                                // aimStartY holds a text width here: the distance text plus 10,
                                // widened below to the menu text width if that is larger.
                                aimStartY = hudFont.stringWidth(hudText);
                                aimStartY += 10;
                                int menuWidth = hudFont.stringWidth(menuText);
                                if (aimStartX == 7) {
                                    StringBuffer shotBuffer = new StringBuffer(64);
                                    byte player = game.settings.currentHole;
                                    int holeIndex = game.settings.getHoleValue(player) - 1;
                                    // Example: a shotTable entry of 6 and a clubTable entry of 4
                                    // give 2. That count is prefixed to the menu text before its
                                    // width is measured.
                                    int shotCount = game.settings.shotTable[player][holeIndex] - clubTable[holeIndex];
                                    shotBuffer.setLength(0);
                                    shotBuffer.append(shotCount).append(menuText);
                                    menuWidth = hudFont.stringWidth(shotBuffer);
                                }

                                if (menuWidth > aimStartY) {
                                    aimStartY = menuWidth;
                                }
                            } else {
                                applyForce(3, 0, ball.lie);
                                // Event 47 is recorded only on holes whose clubTable entry is 4.
                                if (clubTable[manager.settings.getCurrentHoleValue() - 1] == 4) {
                                    recordEvent(47, manager.settings.skillLevel, ball.lie, manager.settings.getStrokes(manager.settings.getCurrentHoleValue()));
                                }
                            }

                            nudgeAim(60, manager.settings.skillLevel);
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
                    manager.display3.refresh(manager);
                    return;
                }

                case 23: {
                    // The camera is placed 3 units above ballOffset; only the second angle is
                    // changed.
                    game.screenState.camera.setPosition(common.render.TrigMath.fixedToCamera(ballOffset.x), common.render.TrigMath.fixedToCamera(ballOffset.y + common.render.TrigMath.fixedFromInt(3)), common.render.TrigMath.fixedToCamera(ballOffset.z));
                    game.screenState.camera.setAngles(game.screenState.camera.getAngles().x, common.render.TrigMath.fixedFromDegrees(90));
                    game.screenState.camera.setDistance(common.render.TrigMath.toIntShifted(256));
                    return;
                }

                case 25: {
                    ball.resetPosition();
                    updateBallFromShot(ballLocation.x);
                    game.screenState.ballPhysics.applyShot(ballOffset, game.screenState, -ballLocation.x);
                    setPendingEvent((byte) 17);
                    return;
                }

                case 26: {
                    if (clubIndex2 != 5 && clubIndex2 != 1) {
                        applyForce(4, 0, manager.settings.holeScore);
                        applyForce(5, 0, manager.settings.holeScore);
                        nudgeAim(57, manager.settings.skillLevel);
                        nudgeAim(55, manager.settings.skillLevel);
                    }
                    // The finished hole must be added to totalScore before holeScore is reset;
                    // swapping the two lines would drop the hole's result. The reset reads the
                    // same hole value, because the next hole is only chosen in mode 27 or 37.
                    manager.settings.totalScore += manager.settings.holeScore;
                    manager.settings.holeScore = (byte) -clubTable[manager.settings.getCurrentHoleValue() - 1];
                    ball.state = 0;

                    if (clubIndex2 != 5 && clubIndex2 != 1) {
                        recordEvent(12, manager.settings.skillLevel, 1, 0);
                    }

                    switch (clubIndex2) {
                        case 2:
                            // Covers seven slots. The current one is skipped, and only slots whose
                            // bit is set in courseId and whose dailyFlags is below 18 get a
                            // modifier.
                            for (int n = 0; n < 7; n++) {
                                if (n != manager.settings.currentHole && (manager.settings.courseId & (1 << n)) != 0
                                        && manager.settings.dailyFlags[n] < 18) {
                                    applyModifier(manager, (byte) n, (byte) (manager.settings.getHoleValue(n) - 1));
                                }
                            }
                            break;
                        case 3:
                        case 4: {
                            byte slotClub = manager.infoScreen.slots[manager.settings.roundState].player;
                            applyModifier(manager, (byte) slotClub, (byte) (manager.settings.getHoleValue(slotClub) - 1));
                            break;
                        }
                        default:
                            break;
                    }

                    showNotify();
                    manager.settings.holeFlags = 0;
                    return;
                }

                case 27: {
                    showNotify();
                    ball.state = 0;
                    byte nextHole = nextHoleIndex(manager, manager.settings.getCurrentHoleValue());
                    // A result of 0 queues event 28. Any other value becomes the new hole and
                    // event 30 is queued. Hole values are 1-based, so 0 never names a hole.
                    if (nextHole == 0) {
                        setPendingEvent((byte) 28);
                    } else {
                        manager.settings.setHoleValue((byte) nextHole);
                        setPendingEvent((byte) 30);
                    }
                    return;
                }

                case 28: {
                    switch (clubIndex2) {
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
                    switch (clubIndex2) {
                        case 2:
                        case 3:
                        case 4:
                        case 7:
                            availableHoles = manager.display3.getPlayerMask(manager);
                            if (manager.display3.getPlayerAtRank(manager, 1) == manager.settings.currentHole) {
                                // Shift binds tighter than XOR, so this is availableHoles ^ (1 <<
                                // currentHole). It drops the currentHole bit and is positive only
                                // if some other bit remains. Example: mask 0b0101 with currentHole
                                // 0 gives 0b0100, so hasCaddie is set. If availableHoles has bit
                                // 15 set, the short is negative and the test fails.
                                if ((availableHoles ^ 1 << manager.settings.currentHole) > 0) {
                                    hasCaddie = true;
                                    fadeCount = manager.settings.flagBits;
                                    // For a non-negative random value this is 0..17. Mode 29 turns
                                    // it into the single saveStamp bit 1 << lastShotDist.
                                    lastShotDist = common.render.TrigMath.nextRandom(randomSource) % 18;
                                    appendByte((byte) 11);
                                    break;
                                }
                                if (clubIndex2 != 2 && clubIndex2 != 7) {
                                    nudgeAim(62, manager.settings.skillLevel);
                                    nudgeAim(64, manager.settings.skillLevel);
                                    appendByte((byte) 62);
                                    break;
                                }
                                nudgeAim(8, manager.settings.skillLevel);
                                nudgeAim(9, manager.settings.skillLevel);
                                appendByte((byte) 9);
                                break;
                            }
                            if (clubIndex2 != 2 && clubIndex2 != 7) {
                                appendByte((byte) 61);
                                break;
                            }
                            nudgeAim(8, manager.settings.skillLevel);
                            appendByte((byte) 10);
                            break;
                        case 5: {
                            if (challengeFlag)
                                appendByte((byte) 61);
                            else {
                                nudgeAim(62, manager.settings.skillLevel);
                                nudgeAim(64, manager.settings.skillLevel);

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

                    if (clubIndex2 != 1 && clubIndex2 != 5) {
                        recordEvent(14, manager.settings.skillLevel, 1, saveStamp);
                        recordEvent(17, manager.settings.skillLevel, 1, saveStamp);
                        recordEvent(26, manager.settings.skillLevel, 0, saveStamp);
                        recordEvent(27, manager.settings.skillLevel, 0, saveStamp);
                        recordEvent(15, manager.settings.skillLevel, 0, saveStamp);
                        recordEvent(18, manager.settings.skillLevel, 0, saveStamp);
                        recordEvent(49, manager.settings.skillLevel, 0, saveStamp);
                        recordEvent(50, manager.settings.skillLevel, 0, saveStamp);
                        recordEvent(51, manager.settings.skillLevel, 0, saveStamp);
                        recordEvent(52, manager.settings.skillLevel, 0, saveStamp);
                        recordEvent(59, manager.settings.skillLevel, 0, saveStamp);
                        recordEvent(53, manager.settings.skillLevel, 0, saveStamp);
                        recordEvent(58, manager.settings.skillLevel, 0, saveStamp);
                        nudgeAim(60, manager.settings.skillLevel);
                    }

                    showNotify();
                    return;
                }

                case 29: {
                    hitResult = null;

                    resetTurn(manager);
                    manager.settings.currentPlayer = manager.settings.currentHole;
                    manager.settings.holeState = clubIndex2;

                    // Marks the current slot in courseId before the mode-specific setup.
                    // clubIndex2 2 and 7 then overwrite courseId entirely.
                    manager.settings.courseId |= (1 << manager.settings.currentHole);
                    manager.settings.roundState = manager.settings.roundMode;
                    loadCourse(manager.settings.clubSetId);

                    int nextScreen = 19;
                    switch (clubIndex2) {
                        case 0: {
                            switch (manager.settings.careerFlagA) {
                                case 0: {
                                    // 262143 is 2^18 - 1, with bits 0-17 set. 511 sets bits 0-8
                                    // and 261632 sets bits 9-17. The three masks are therefore all
                                    // 18 bits, the first nine and the last nine.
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
                            // holes[] is 1-based, so hole value h sets bit h - 1.
                            manager.settings.saveStamp |= (1 << (manager.infoScreen.slots[(byte) (manager.settings.roundState % 5)].holes[manager.settings.skillLevel] - 1));
                            manager.settings.stageIndex = -1;
                            manager.settings.stepIndex = 0;
                            nextScreen = 20;
                            break;
                        }
                        case 2: {
                            manager.settings.saveStamp = 262143;
                            // 63 sets bits 0-5, so slot 6 is never visited by the loop below.
                            manager.settings.courseId = 63;
                            for (int slot2 = 0; slot2 < 7; ++slot2) {
                                if (slot2 != manager.settings.currentHole && (manager.settings.courseId & (1 << slot2)) != 0) {
                                    // Any int % 1 is 0, so value is always 1. Each slot gets
                                    // dailyFlags 1 and setValueAt 2, and applyModifier runs once
                                    // with step 0.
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
                            byte slotClub = manager.infoScreen.slots[manager.settings.roundState].player;
                            if (clubIndex2 == 3) {
                                manager.settings.saveStamp = 511;
                                manager.settings.setValueAt(slotClub, (byte) 1);
                            } else {
                                // clubIndex2 4 always takes slot 2, whatever roundState is.
                                slotClub = manager.infoScreen.slots[2].player;
                                manager.settings.saveStamp = 261632;
                                manager.settings.setValueAt(slotClub, (byte) 10);
                            }

                            // When the chosen slot is the current one, the current slot moves to 6
                            // and bit 6 (64) is set in its place.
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
                                manager.infoScreen.selectCourse(manager.settings.clubSetId);
                            }

                            manager.settings.stageIndex = -1;
                            manager.settings.stepIndex = 0;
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
                                    manager.settings.saveStamp = manager.settings.customSaveStamp;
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
                            // saveStamp keeps the single bit that was drawn in mode 28.
                            manager.settings.saveStamp = 1 << lastShotDist;
                            manager.settings.courseId = availableHoles;
                            // firstHole is used 1-based below, since shotTable and lookup are
                            // indexed with firstHole - 1. It must be at least 1 here.
                            byte firstHole = nextHoleIndex(manager, (byte) 0);
                            for (int slot3 = 0; slot3 < 7; ++slot3) {
                                if (slot3 != manager.settings.currentHole && (manager.settings.courseId & (1 << slot3)) != 0) {
                                    manager.settings.dailyFlags[slot3] = firstHole;
                                    manager.settings.setValueAt((byte) slot3, (byte) (manager.settings.dailyFlags[slot3] + 1));
                                    manager.settings.shotTable[slot3][firstHole - 1] = manager.optionsScreen.lookup(firstHole - 1);

                                    // For a non-negative random value, roll is 0..99. The
                                    // resulting delta is added to the looked-up value and
                                    // truncated to a byte.
                                    int roll = common.render.TrigMath.nextRandom(randomSource) % 100;
                                    int delta = rateSwing(manager.settings.skillLevel, roll);
                                    manager.settings.shotTable[slot3][firstHole - 1] = (byte) (delta + manager.settings.shotTable[slot3][firstHole - 1]);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    // With the masks set above, a search from 0 finds the first hole of the round.
                    // A result of 0 means none is left.
                    byte nextHole = nextHoleIndex(manager, (byte) 0);
                    Log.log("Hole: " + nextHole);
                    if (nextHole == 0) {
                        setPendingEvent((byte) 28);
                    } else {
                        manager.settings.setHoleValue((byte) nextHole);
                        syncBallState(manager);
                        manager.gameScreen.switchTo(manager.optionsScreen, nextScreen);
                    }
                    return;
                }

                case 30: {
                    actionPhase = 4;

                    TouchControls.getInstance().closeScreen();

                    setAimEnabled(false);

                    Log.log("%%% DROP in load");

                    aimAngle2 = 0;
                    actionTimer = 0;
                    hitResult = null;
                    manager.settings.stepIndex = 0;

                    // Coming from mode 32, the screen switch is skipped because mode 32 has
                    // already switched or popped the screen.
                    if (lastState != 32) {
                        manager.gameScreen.switchTo(manager.optionsScreen, 18);
                        hasTouched = false;
                    }
                    return;
                }

                case 32: {
                    actionPhase = 4;
                    // A hole value of 0 pops the screen without loading a course.
                    if (manager.settings.getCurrentHoleValue() == 0) {
                        manager.display2.popScreen(1, common.cache.ScreenManager.noData);
                        return;
                    } else if (manager.settings.regionCompleted[manager.settings.clubSetId]) {
                        manager.infoScreen.selectCourse(manager.settings.clubSetId);
                        loadCourse(manager.settings.clubSetId);
                        manager.gameScreen.switchTo(manager.optionsScreen, 18);
                    } else {
                        manager.display2.popScreen(1, common.cache.ScreenManager.noData);
                    }
                    return;
                }

                case 33: {
                    actionPhase = 4;
                    game.screenState.camera.setAngles(ballLocation.x, ballLocation.y);
                    game.screenState.camera.setPosition(common.render.TrigMath.pointToCamera(ballPos.x), common.render.TrigMath.pointToCamera(ballPos.y), common.render.TrigMath.pointToCamera(ballPos.z));
                    // The aim controller stays enabled for shot types 5 and 6, which the chip and
                    // confirm paths set at the end of this method.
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
                    manager.gameScreen.switchTo(manager.optionsScreen, 20);
                    return;

                default:
                    return;
            }

            // Every mode case above returns except 8 and 9, which break out, so this tail only
            // runs when entering mode 8 or 9.
            if (lastState == 7) {
                updateBallFromShot(aimController.getAngle());
                ball.resetPosition();
                ball.updateShadow((byte) 0, ballPos, ball.ballPos);
                ball.updateScreen(manager);
                aimController.setAimPoint(ball.screenOffset);
                layoutGolferGrid();

                game.screenState.ballPhysics.applyShot(ballOffset, game.screenState, -ballLocation.x);
            }

            if (lastState == 33 || lastState == 7) {
                ballPosPrev.x = 0;
            }

            // Both flags can be set at once. confirmPressed is handled second, so shot type 6 and
            // overlay 17 win. Mode 39 is written straight into mode, with no pass through this
            // method.
            if (chipMode) {
                aimController.setShotType((byte) 5);
                mode = 39;
                setScreen((int) mode);
                // Overlay 16 starts only when an action is pending, no animation is running and a
                // HUD event is waiting.
                if (hasPendingAction() && !hasAnimation() && isHudEventPending()) {
                    notifyHudResume();
                    startOverlay((byte) 16);
                }
            }
            if (confirmPressed) {
                aimController.setShotType((byte) 6);
                mode = 39;
                setScreen((int) mode);
                startOverlay((byte) 17);
            }
        }
    }
}
