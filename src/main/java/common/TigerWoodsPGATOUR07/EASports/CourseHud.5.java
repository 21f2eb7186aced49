package common.TigerWoodsPGATOUR07.EASports;

import common.cache.HotSpot;
import common.cache.PngImage;
import common.cache.ScreenManager;
import common.cache.Sprite;
import common.cache.TextPlayer;
import common.cache.TextRenderer;
import common.cache.TextSink;
import common.javax.microedition.lcdui.Graphics;
import common.render.IntPoint;
import common.render.Layer;
import common.render.TrigMath;
import common.render.Vector3i;
import common.render.Vertex;

// Course HUD: moving the aim, painting the screen states and clamping hot spots to the screen.
public class CourseHud implements Screen, TextSink {
    /**
     * This is set to true only around renderDebug in paint state 5.
     */
    public static boolean inHudPass;
    public static final int ANGLE_STEP = TrigMath.degreesToAngle(10);
    public static final int BAR_OFFSET = TrigMath.fixedFromInt(-4);
    public static final int LIMIT_OFFSET = TrigMath.toIntShifted(-1152);
    public static final int BAR_OFFSET_ALT = TrigMath.fixedFromInt(-4);
    public static final int ICON_SIZE = TrigMath.degreesToAngle(25);
    public static final int SMALL_GAP = TrigMath.degreesToAngle(5);
    public static final int LARGE_GAP = TrigMath.degreesToAngle(25);
    public static final int PANEL_HEIGHT = TrigMath.degreesToAngle(20);
    public static final int BUTTON_HEIGHT = TrigMath.degreesToAngle(45);
    public GameState game;
    public SwingController aimController;
    public GolfBall ball;
    public int aimAngle;
    public int carryDistance;
    public int clubIndex;
    public int accumulatedDistance;
    short cheatCode;
    HotSpot[] arrowButtons;
    HotSpot[] buttonsB;
    int subState;
    int actionPhase;
    public byte lastState;
    public byte aimMode;
    int animTick;
    public Layer hitResult;
    public int actionTimer;
    public byte clubIndex2;
    boolean aimLocked2;
    boolean hasCaddie;
    byte buttonMask;
    private Sprite hudLabelA;
    private Sprite hudLabelC;
    private TextPlayer aimBobAnimA;
    private TextPlayer accuracyBar;
    private TextPlayer ballIconAim;
    private TextPlayer aimBar;
    private TextPlayer downBobAnim;
    private PngImage flagIcon;
    private PngImage nameFont;
    private int cameraDistance;
    private TextRenderer hudFont;
    private Sprite iconFont;
    private int hudDividerHeight;
    private int distanceDelta;
    private byte inAir;
    private byte ballMode;
    private int aimOffsetX;
    private int aimOffsetY;
    boolean holeFlagA;
    int frameCounter;
    boolean chipMode;
    boolean drawingAim;
    boolean dirty;
    /**
     * While false, states 8 and 9 skip paintOverlay and the swing controller.
     */
    boolean ballReset = true;
    private boolean busy = false;
    final IntPoint ballPosition = new IntPoint();
    public final Vector3i ballPos;
    public final IntPoint ballLocation;
    public final Vector3i ballPosPrev;
    public final Vector3i aimPoint;
    public final Vector3i camTarget;
    private StringBuffer hudText;
    private StringBuffer bottomText;
    private final IntPoint scratchPoint1;
    private final IntPoint collisionPoint;
    protected final Vector3i ballOffset;
    private final Vector3i camBase;
    private final Vector3i camSaved;
    private final Vector3i aimDelta;
    private final Vector3i projectedC;
    private final Vector3i debugPos;
    private final Vertex spinState;
    private final IntPoint pointA;
    boolean isAutoAim;
    byte ballVector;
    public byte courseId;
    public int accuracy;
    public byte mode;
    private byte clubSwitchMode;
    private byte cheatFlag;

    /**
     * Moves the aim by one input step. A step is undone if it goes past the club's reach, points
     * behind the view, or, while the ball is not in play, leaves the screen. The final aim is then
     * passed to the ball and the swing controller.
     */
    public void moveAim(GameState gameState, int dy, int dx) {
        // camSaved, savedX and savedY hold the state before this step. Each check below restores
        // all three together, so aimPoint and the offsets never disagree.
        camSaved.copyFrom(aimPoint);
        int savedX = aimOffsetX;
        int savedY = aimOffsetY;
        aimOffsetX += dx;
        aimOffsetY += dy;

        // rotate the aim offset by the view angle around the aim base
        int sinA = TrigMath.sinFixed(-ballLocation.x);
        int cosA = TrigMath.cosFixed(-ballLocation.x);
        // The offset is rotated by the negated view angle, then moved to camBase. Shifting the
        // products right by 8 removes the fixed-point scale of the sine and cosine.
        aimPoint.x = (aimOffsetX * cosA - aimOffsetY * sinA >> 8) + camBase.x;
        aimPoint.z = (sinA * aimOffsetX + cosA * aimOffsetY >> 8) + camBase.z;
        if (dx != 0 || dy != 0) {
            aimAngle = scaledDistanceSquared(ball.ballPos, aimPoint);
            accuracy = aimController.adjustClub(aimAngle, clubIndex);
            // Past the club's reach the move is undone, but accuracy stays at 100, so the HUD
            // shows full reach after a rejected step.
            if (accuracy > 100) {
                accuracy = 100;
                aimPoint.copyFrom(camSaved);
                aimOffsetX = savedX;
                aimOffsetY = savedY;
            }
        }
        aimDelta.x = TrigMath.toIntShifted(aimPoint.x - ball.ballPos.x);
        aimDelta.z = TrigMath.toIntShifted(aimPoint.z - ball.ballPos.z);
        // Adding 1 keeps the divisor at least 1, so the two divisions below never divide by zero
        // even when the aim sits exactly on the ball.
        int dist = (TrigMath.sqrtFixed(aimDelta.x * aimDelta.x + aimDelta.z * aimDelta.z) >> 4) + 1;

        pointA.x = divideFixed(aimDelta.x, dist, 8);
        pointA.y = divideFixed(aimDelta.z, dist, 8);
        projectedC.z = TrigMath.cosFixed(ballLocation.x);
        projectedC.x = TrigMath.sinFixed(ballLocation.x);
        projectedC.y = 0;
        spinState.x = (short) pointA.x;
        spinState.y = 0;
        spinState.z = (short) pointA.y;
        // the aim may not point behind the view direction
        if (GolfBall.dotWithNormal(projectedC, spinState) < 0) {
            aimPoint.copyFrom(camSaved);
            aimOffsetX = savedX;
            aimOffsetY = savedY;
        }
        updateBallFromShot(gameState);
        if (!isBallInPlay(inAir)) {
            gameState.screenState.projectToScreen(aimPoint, collisionPoint);
            // A move is undone only when the aim is already past an edge and the step pushes it
            // further out, so an aim stuck off screen can still be moved back. The usable area is
            // x from 0 to 320 minus the icon width and y from 20 to 455 minus the icon height. A
            // step with dy < 0 counts against the left, right and bottom edges.
            if ((collisionPoint.x < 0 && (dx < 0 || dy < 0))
                    || (collisionPoint.x + iconFont.getWidth() > 320 && (dx > 0 || dy < 0))
                    || (collisionPoint.y + iconFont.getHeight() > 455 && dy < 0)
                    || (collisionPoint.y < 20 && dy > 0)) {
                aimPoint.copyFrom(camSaved);
                aimOffsetX = savedX;
                aimOffsetY = savedY;
            }
        }
        // This runs after every possible revert, so the ball always gets the accepted aim, never a
        // rejected one.
        ball.tmpOffset.copyFrom(aimPoint);
        aimDelta.x = TrigMath.toIntShifted(aimPoint.x - ball.ballPos.x);
        aimDelta.z = TrigMath.toIntShifted(aimPoint.z - ball.ballPos.z);
        int dist2 = TrigMath.sqrtFixed(aimDelta.x * aimDelta.x + aimDelta.z * aimDelta.z) >> 4;

        pointA.x = divideFixed(aimDelta.x, dist2, 8);
        pointA.y = divideFixed(aimDelta.z, dist2, 8);
        aimController.setPosition(pointA);

        // The camera target follows the aim only while the ball is in play.
        if (isBallInPlay(inAir)) {
            camTarget.copyFrom(aimPoint);
        }
    }

    /**
     * This does nothing in this class. paint calls it after the scene in state 5, and in states 8
     * and 9 while ballReset is set.
     */
    void paintOverlay(Graphics c1) {
    }

    /**
     * Paints one frame for the current mode, then records the ball position and view for change
     * detection and runs the pending action. A null Graphics skips the whole frame, including that
     * bookkeeping. The color in use on entry is restored on exit.
     */
    public void paint(GameState gameState, Graphics c1) {
        if (c1 == null) {
            return;
        }
        int savedColor = c1.getColor();

        // actionPhase counts down once per painted frame and never goes below 0.
        if (--actionPhase < 0) {
            actionPhase = 0;
        }

        animTick++;

        switch (mode) {

            default:
                break;

            case 5: {

                drawingAim = true;
                // A rebuild is forced by a moved ball or view, and also by busy or isAutoAim. Both
                // flags are cleared once the rebuild is done.
                if (!ballPosPrev.sameAs(ballPos) || !scratchPoint1.sameAs(ballLocation) || busy || isAutoAim) {
                    // inHudPass is true only while renderDebug runs and is cleared again before
                    // the normal rebuild.
                    inHudPass = false;
                    gameState.screenState.setLayer(hitResult);
                    if (cheatFlag == 1) {
                        inHudPass = true;
                        gameState.screenState.renderDebug();
                    }
                    inHudPass = false;
                    gameState.screenState.renderer.rebuild();
                    busy = false;
                    isAutoAim = false;

                }
                gameState.screenState.renderer.paint(c1);
                paintOverlay(c1);

                // camSaved is scratch here. moveAim refills it from aimPoint before relying on it,
                // so overwriting it while painting is harmless.
                camSaved.copyFrom(ballOffset);
                camSaved.y += TrigMath.fixedFromInt(4);
                if (gameState.screenState.projectIfVisible(camSaved, pointA)) {

                    // The label row is pinned at y 35. Only x follows the projected ball point.
                    pointA.y = 35;
                    ballIconAim.draw(c1, pointA.x - (hudLabelA.getWidth() >> 1), pointA.y);
                    int score = game.convertDistance(accumulatedDistance, 0, game.settings.distanceUnits);
                    bottomText.setLength(0);
                    bottomText.append(score).append(GameState.scratch);
                    hudFont.drawTextAligned(c1, bottomText, pointA.x, pointA.y + (nameFont.getHeight() >> 1), 17);
                }

                if (ballMode == 0 && gameState.settings.ballGuideOption == 1) {
                    ball.drawGuide(gameState, c1);
                }

                // keep the aim point no more than 768 below the ball
                if (ball.ballPos.y - 768 > aimPoint.y) {
                    aimPoint.y = ball.ballPos.y - 768;
                }

                gameState.screenState.projectToScreen(aimPoint, collisionPoint);
                if (!isBallInPlay(inAir)) {
                    accuracyBar.draw(c1, collisionPoint.x, collisionPoint.y);
                } else {
                    aimBobAnimA.draw(c1, collisionPoint.x, collisionPoint.y);
                }
                int labelX = collisionPoint.x + iconFont.getWidth();
                // The distance and accuracy lines sit two hudFont.getMaxLineWidth() units above
                // the aim marker. The accuracy line is one unit lower than the distance line.
                int valueY = collisionPoint.y - hudFont.getMaxLineWidth() * 2;
                int absVal = Math.abs(game.convertDistance(distanceDelta, 0, game.settings.distanceUnits));

                hudText.setLength(0);
                hudText.append(absVal).append(GameState.scratch);
                // The sign of distanceDelta picks the up or down sprite. The text shows only its
                // absolute value.
                if (distanceDelta >= 0) {
                    aimBar.draw(c1, labelX, (hudFont.getMaxLineWidth() >> 1) + valueY);
                } else {
                    downBobAnim.draw(c1, labelX, (hudFont.getMaxLineWidth() >> 1) + valueY);
                }
                hudFont.drawTextAligned(c1, hudText, labelX + hudLabelC.getWidth(), valueY, 17);
                int rowY = valueY + hudFont.getMaxLineWidth();
                hudText.setLength(0);
                hudText.append(accuracy).append('%');
                hudFont.drawTextAligned(c1, hudText, labelX, rowY, 17);

                ball.render(gameState, c1);
                if (game.settings.musicSetting == 1 && subState == 3) {
                    drawPowerGauge(c1, false);
                }
                aimController.draw(gameState, c1);
                drawIndicatorRing(c1, ball.screenPos.x - 10, ball.screenPos.y,
                        aimController.power, ballVector);
                renderHud(c1, false);

                // debug crosshairs at the ball and the aim point
                if (cheatFlag == 1) {
                    camSaved.x = TrigMath.toIntShifted(ball.ballPos.x);
                    camSaved.y = TrigMath.toIntShifted(ball.ballPos.y);
                    camSaved.z = TrigMath.toIntShifted(ball.ballPos.z);
                    gameState.screenState.projectRaw(camSaved, pointA);
                    c1.setColor(0x00FFFFFF);
                    c1.drawLine(pointA.x - 1, pointA.y, pointA.x + 1, pointA.y);
                    c1.setColor(0x00FFFFFF);
                    c1.drawLine(pointA.x, pointA.y - 1, pointA.x, pointA.y + 1);
                    debugPos.x = TrigMath.toIntShifted(aimPoint.x);
                    debugPos.y = TrigMath.toIntShifted(aimPoint.y);
                    debugPos.z = TrigMath.toIntShifted(aimPoint.z);
                    gameState.screenState.projectRaw(debugPos, pointA);
                    c1.setColor(200);
                    ScreenManager.saveClip(c1);
                    c1.setClip(game.screenState.viewX, game.screenState.viewY, game.screenState.viewWidth, game.screenState.viewHeight);
                    c1.drawLine(pointA.x - 1, pointA.y, pointA.x + 1, pointA.y);
                    c1.setColor(200);
                    c1.drawLine(pointA.x, pointA.y - 1, pointA.x, pointA.y + 1);
                    ScreenManager.restoreClip(c1);
                    renderFrame(gameState, c1);
                    gameState.screenState.projectRaw(ballOffset, pointA);
                    nameFont.draw(c1, pointA.x, pointA.y - nameFont.getHeight());
                }

                drawingAim = false;
                break;
            }

            case 6: {

                int b1 = TrigMath.toIntShifted(ballPos.x - aimPoint.x);
                int b2 = TrigMath.toIntShifted(ballPos.z - aimPoint.z);
                int b3 = TrigMath.toIntShifted(TrigMath.sqrtFixed((b1 * b1) + (b2 * b2)));
                // The ball position is reset when the aim does not project, touches a screen edge,
                // or is more than fixedFromInt(35) from the ball on the ground plane.
                if (!gameState.screenState.projectToScreen(aimPoint, collisionPoint) || (collisionPoint.x <= 0 || collisionPoint.x + iconFont.getWidth() >= 320 || collisionPoint.y >= 455 || b3 > -TrigMath.fixedFromInt(-35))) {
                    resetBallPosition(gameState);
                }
                if (!ballPosPrev.sameAs(ballPos) || !scratchPoint1.sameAs(ballLocation)) {
                    // This state rebuilds without a layer, unlike the aiming states, which use
                    // hitResult.
                    gameState.screenState.setLayer((Layer) null);
                    gameState.screenState.renderer.rebuild();
                }
                gameState.screenState.renderer.paint(c1);

                int labelX = collisionPoint.x + iconFont.getWidth();
                int valueY = collisionPoint.y - hudFont.getMaxLineWidth() * 2;
                int absVal = Math.abs(game.convertDistance(distanceDelta, 0, game.settings.distanceUnits));

                hudText.setLength(0);
                hudText.append(absVal).append(GameState.scratch);
                if (distanceDelta >= 0) {
                    aimBar.draw(c1, labelX, (hudFont.getMaxLineWidth() >> 1) + valueY);
                } else {
                    downBobAnim.draw(c1, labelX, (hudFont.getMaxLineWidth() >> 1) + valueY);
                }
                hudFont.drawTextAligned(c1, hudText, labelX + hudLabelC.getWidth(), valueY, 17);
                int rowY = valueY + hudFont.getMaxLineWidth();
                hudText.setLength(0);
                hudText.append(accuracy).append('%');
                hudFont.drawTextAligned(c1, hudText, labelX, rowY, 17);
                if (!isBallInPlay(inAir)) {
                    accuracyBar.draw(c1, collisionPoint.x, collisionPoint.y);
                } else {
                    aimBobAnimA.draw(c1, collisionPoint.x, collisionPoint.y);
                }
                ball.render(gameState, c1);
                break;
            }

            case 7: {
                // clubIndex below 25600 selects zoom level 0, and anything else selects level 1.
                if (clubIndex < 25600) {
                    game.screenState.setZoomLevel((byte) 0);
                } else {
                    game.screenState.setZoomLevel((byte) 1);
                }
                break;
            }

            case 8: {
                // dirty stays true while this state paints and is cleared before renderHud.
                dirty = true;
                // holeFlagA forces one rebuild and is cleared with isAutoAim, so the rebuild does
                // not repeat on later frames unless something moves.
                if (!ballPosPrev.sameAs(ballPos) || !scratchPoint1.sameAs(ballLocation) || holeFlagA || isAutoAim) {
                    gameState.screenState.setLayer(hitResult);
                    gameState.screenState.renderer.rebuild();
                    if (clubSwitchMode == 1) {
                        gameState.screenState.marker.place(gameState.screenState.renderer.view, ballOffset, -ballLocation.x);
                    }
                    holeFlagA = false;
                    isAutoAim = false;
                }
                gameState.screenState.renderer.paint(c1);


                if (ballReset) {
                    paintOverlay(c1);
                }

                if (clubSwitchMode == 1) {
                    gameState.screenState.marker.draw(c1);
                }

                if (gameState.settings.trajectoryOption == 1) {
                    drawTrajectory(gameState, c1);
                }

                gameState.screenState.projectToScreen(aimPoint, ballPosition);
                nameFont.draw(c1, ballPosition.x, ballPosition.y - nameFont.getHeight());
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
                    gameState.screenState.setLayer(hitResult);
                    gameState.screenState.renderer.rebuild();
                    if (clubSwitchMode == 1) {
                        gameState.screenState.marker.place(gameState.screenState.renderer.view, ballOffset, -ballLocation.x);
                    }
                    holeFlagA = false;
                    isAutoAim = false;
                }
                gameState.screenState.renderer.paint(c1);
                if (ballReset) {
                    paintOverlay(c1);
                }

                if (clubSwitchMode == 1) {
                    gameState.screenState.marker.draw(c1);
                }

                if (game.settings.trajectoryOption == 1) {
                    drawTrajectory(gameState, c1);
                }

                gameState.screenState.projectToScreen(aimPoint, collisionPoint);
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
                gameState.screenState.renderer.paint(c1);
                ball.render(gameState, c1);
                aimController.draw(gameState, c1);
                break;
            }

            case 11: {
                gameState.screenState.renderer.paint(c1);
                ball.render(gameState, c1);
                if (ball.swings == 0 && ball.state == 1) {
                    int n1 = game.settings.getClubFlag(gameState.settings.slotIndexI);

                    // One 18-pixel-wide frame is cut from the flag strip. For n1 = 2 the source x
                    // is 36.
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
                gameState.screenState.renderer.paint(c1);
                ball.render(gameState, c1);
                aimController.draw(gameState, c1);

                if ((gameState.settings.optionFlags & 2) != 0 && !aimLocked2) {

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
                    gameState.screenState.setLayer(hitResult);
                    gameState.screenState.renderer.rebuild();
                }
                gameState.screenState.renderer.paint(c1);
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
                gameState.onKey(c1, -1, -1, true);
                break;
            }

            case 14: {
                if (!ballPosPrev.sameAs(ballPos) || !scratchPoint1.sameAs(ballLocation)) {
                    gameState.screenState.setLayer(hitResult);
                    gameState.screenState.renderer.rebuild();
                }
                gameState.screenState.renderer.paint(c1);
                ball.render(gameState, c1);
                drawScoreComparison(c1,
                        actionTimer,
                        carryDistance,
                        TrigMath.toIntShifted(TrigMath.sqrtFixed((clubIndex)))
                );
                gameState.onKey(c1, -1, -1, true);
                break;
            }

            case 19: {
                gameState.screenState.renderer.paint(c1);
                if (lastState == 18 || lastState == 16) {
                    aimController.draw(gameState, c1);
                }
                if (ball.hasStopped()) {
                    // Stopped balls with clubIndex2 of 1 or 5 show no status message and set no
                    // notify state.
                    switch (clubIndex2) {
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
                gameState.screenState.renderer.paint(c1);
                if (lastState == 11) {
                    aimController.draw(gameState, c1);
                }
                // The dialog opens only when clubIndex2 is not 1 and either the current setting
                // value is below 12 or clubIndex2 is 5. The pending event 19 is set either way.
                if (clubIndex2 != 1 && (gameState.settings.valueAt(gameState.settings.currentIndex()) < 12 || clubIndex2 == 5)) {
                    setAimEnabled(true);
                    Log.log("%%% GAME_DISPLAY_OUTOFBOUND");
                    gameState.aboutScreen.configure(5, 79, 19, 0);
                    gameState.aboutScreen.init();
                    gameState.display2.setCurrent(gameState.aboutScreen, 2);
                }
                // This state always queues event 19 on its way out.
                setPendingEvent((byte) 19);
            }
            break;

            case 21: {   // water hazard
                gameState.screenState.renderer.paint(c1);
                if (lastState == 11) {
                    aimController.draw(gameState, c1);
                }
                if (clubIndex2 != 1 && (gameState.settings.valueAt(gameState.settings.currentIndex()) < 12 || clubIndex2 == 5)) {
                    setAimEnabled(true);
                    Log.log("%%% GAME_DISPLAY_WATERHAZARD");
                    gameState.aboutScreen.configure(5, 80, 19, 0);
                    gameState.aboutScreen.init();
                    gameState.display2.setCurrent(gameState.aboutScreen, 2);
                }
                setPendingEvent((byte) 19);
            }
            break;
            case 22: {  // scorecard
                gameState.display3.paint(gameState, c1);
                gameState.onKey(c1, 19, -1, false);
                TouchControls.getInstance().setScreen(9);
                Log.log("%%% GAME_DISPLAY_SCORECARD");
                break;
            }

            case 24: {
                gameState.screenState.renderer.paint(c1);
                ball.render(gameState, c1);
                gameState.onKey(c1, -1, -1, true);
                break;
            }

            case 23: {
                gameState.screenState.setLayer((Layer) null);
                // Centers a square map of side cameraDistance on the viewport, nudged 1 left and 3
                // up. For centerX 160 and cameraDistance 100: 160 - 50 - 1 = 109.
                pointA.x = gameState.screenState.renderer.getViewport().centerX - (cameraDistance >> 1) - 1;
                pointA.y = gameState.screenState.renderer.getViewport().centerY - (cameraDistance >> 1) - 3;
                gameState.screenState.renderer.drawMap(gameState.screenState.mapImage, pointA, (short) cameraDistance, (short) cameraDistance);
                gameState.screenState.renderer.rebuild();
                gameState.screenState.renderer.paint(c1);
                ball.animations.play("b0");
                setPendingEvent((byte) 24);
                break;
            }

            case 26:
                gameState.screenState.renderer.paint(c1);
                if (chipMode && aimController.phase != 3 && game.settings.swingControlOption == 1 && aimController != null) {
                    aimController.draw(gameState, c1);
                }
                break;

            case 28:
                gameState.screenState.renderer.paint(c1);
                if (courseId != 1) {
                    switch (clubIndex2) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                            if (!hasCaddie) {
                                drawRoundSummary(gameState, c1);
                                break;
                            }
                            gameState.onKey(c1, -1, -1, true);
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
                        gameState.screenState.setLayer(hitResult);
                        gameState.screenState.renderer.rebuild();
                        break;
                    case 23:
                    case 24:
                        // The camera sits 3 units above ballOffset, and its second rotation
                        // component is set to 90 degrees before the map is drawn.
                        game.screenState.camera.setPosition(TrigMath.toCameraUnits(ballOffset.x), TrigMath.toCameraUnits(ballOffset.y + TrigMath.fixedFromInt(3)), TrigMath.toCameraUnits(ballOffset.z));
                        game.screenState.camera.setRotation(game.screenState.camera.getRotation().x, TrigMath.degreesToAngle(90));
                        gameState.screenState.setLayer((Layer) null);
                        pointA.x = gameState.screenState.renderer.getViewport().centerX - (cameraDistance >> 1) - 1;
                        pointA.y = gameState.screenState.renderer.getViewport().centerY - (cameraDistance >> 1) - 3;
                        gameState.screenState.renderer.drawMap(gameState.screenState.mapImage, pointA, (short) cameraDistance, (short) cameraDistance);
                        gameState.screenState.renderer.rebuild();
                        break;
                    default:
                        break;
                }
                // States in this list become the mode at once. Every other state, including 11,
                // 12, 22 and 35 whose view was just rebuilt, is queued through setPendingEvent.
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
                hudFont.drawTextAligned(c1, hudText, 0, 0, 33);
                setAimEnabled(true);
                gameState.aboutScreen.configure(4, -1, 19, 6);
                gameState.aboutScreen.init();
                gameState.display2.setCurrent(gameState.aboutScreen, 2);
                setPendingEvent((byte) 31);
                break;
            }

            case 39:
                if (!ballPosPrev.sameAs(ballPos) || !scratchPoint1.sameAs(ballLocation) || holeFlagA) {
                    gameState.screenState.setLayer(hitResult);
                    gameState.screenState.renderer.rebuild();
                }
                gameState.screenState.renderer.paint(c1);
                aimController.draw(gameState, c1);
                break;

        }

        if (!game.aboutScreen.active) {
            drawSoftKeys(c1);
        }

        // The cheat label appears only with cheats enabled and all six bits of buttonMask set,
        // which is 63.
        if (GameState.cheatEnabled && buttonMask == 63 && hudFont != null) {
            hudText.setLength(0);
            hudText.append("Cheater");
            hudFont.drawTextAligned(c1, hudText, 0, 0, 66);
        }
        // The next power value is shown one row above, at y -12, only while cheatCode is positive.
        if (GameState.cheatEnabled && cheatCode > 0) {
            hudText.setLength(0);
            hudText.append("Next Pow: " + cheatCode);
            hudFont.drawTextAligned(c1, hudText, 0, -12, 66);
        }

        // The previous ball position and view are stored only after painting, so the sameAs checks
        // on the next frame rebuild the scene only when the ball or view moved since this frame.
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
            // This grows the box around its center. For w 21 and maxW 44 the difference is 23, so
            // x moves left by 11 and the extra pixel goes to the right side.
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
        // The top is clamped to hudDividerHeight, not 0, so a hot spot cannot overlap the area
        // above the divider.
        if (y < hudDividerHeight) {
            y = hudDividerHeight;
        }
        // The left clamp runs first, so a box wider than 320 ends up at a negative x. The right
        // and bottom clamps leave a one-pixel gap: a 44-wide box lands at x 275.
        if ((x + outW) > 320) {
            x = (320 - outW) - 1;
        }
        if ((y + outH) > 480) {
            y = (480 - outH) - 1;
        }
        // The size is never reduced. Only the position changes to fit the 320 by 480 screen.
        hs.setBounds(x, y, outW, outH);
    }

}
