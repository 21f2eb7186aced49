package common.TigerWoodsPGATOUR07.EASports;

import common.cache.HotSpot;
import common.cache.ResourceCache;
import common.cache.ScreenManager;
import common.cache.TextPlayer;
import common.cache.TextSink;
import common.render.IntPoint;
import common.render.Probe;
import common.render.TrigMath;
import common.render.Vector3i;
import common.render.Vertex;

public class CourseHud implements Screen, TextSink {
  public static boolean isDebug = false;
  
  public static final int leftLimit   = TrigMath.degrees(-10);
  public static final int ANGLE_STEP = TrigMath.degrees(10);
  public static final int BAR_OFFSET          = TrigMath.toFixed(-4);
  public static final int LIMIT_OFFSET        = TrigMath.toWorld(-1152);
  public static final int BAR_OFFSET_ALT      = TrigMath.toFixed(-4);
  public static final int ICON_SIZE = TrigMath.degrees(25);
  public static final int SMALL_GAP          = TrigMath.degrees(5);
  public static final int LARGE_GAP = TrigMath.degrees(25);
  public static final int PANEL_HEIGHT = TrigMath.degrees(20);
  public static final int BUTTON_HEIGHT      = TrigMath.degrees(45);
  
  static long lastFrameTime = 0L;
  int cursorX;
  int chosenClub;
  int drawX, drawY;
  
  public GameState game;
  public SwingController swing;
  public BallFlight ball;
  int stateCode;
  
  public int carryDistance;
  
  public int clubIndex;
  public boolean challengeFlag;
  
  byte aimMask;
  
  public HotSpot bottomButton;
  
  public byte lastState;
  public byte aimMode;
  
  public int actionTimer;
  public byte clubIndex2;
  boolean aimLocked2;
  
  int elapsedSteps;
  int maxLabelWidth;
  boolean hasCaddie;
  
  byte buttonMask;
  
  private TextPlayer aimBobAnimA;
  private TextPlayer accuracyBar;
  private TextPlayer ballIconAim;
  private TextPlayer aimBar;
  private TextPlayer downBobAnim;
  private TextPlayer hudLogo;
  
  private int aimStartX;
  private int aimStartY;
  private byte cheatFlag;
  private byte eventFlags;
  private int animTimer;
  private byte animFrame;
  private int aimTicks;
  private int ballY;
  private String animationName;
  private byte animationFrames;
  
  int frameCounter;
  byte holeDifficulty;
  
  boolean ballInHand;
  boolean chipMode;
  boolean confirmPressed;
  boolean hasTouched;
  boolean drawingAim;
  boolean dirty;
  boolean isGameOver;
  
  final IntPoint screenPoint = new IntPoint();
  Probe aimRay = new Probe();
  StringBuffer textBuffer;
  
  public final Vector3i ballPos;
  public final IntPoint ballLocation;
  public final Vector3i aimPos;
  public final Vector3i aimPoint;
  public final Vector3i camTarget;
  
  public byte[] clubTable;
  
  private StringBuffer msgBuffer;
  protected final Vector3i ballOffset;
  private final Vector3i debugPos;
  private final Vertex spinState;
  private final IntPoint aimPoint2;
  
  byte lastRecord;
  private ScreenManager inputQueue;
  byte subMode;
  public byte courseId;
  public int slideState;
  private int angleScale;
  public byte mode;
  private byte aimLocked3;
  private int actionCount;
  
  public void update(GameState aa1) {
    clearPendingMenu();
    
    // The body runs only when stateCode is 100 and mode is not 1. Otherwise a call only clears the
    // pending menu.
    if (this.mode != 1 && this.stateCode == 100) {
      // Pause enter
      if (isDebug) {
        // The debug branch clears isDebug at the end, so it runs once each time the flag is set.
        Log.log("=== PAUSE_ENTER!!!");
        this.inputQueue.dumpStack();
        this.inputQueue.clear();
        TouchControls.getInstance().closeScreen();
        aa1.display2.popTop();
        isDebug = false;
      }
      this.swing.update(aa1);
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
      
      // With cheatFlag set, timers, animations and the whole state machine freeze. Swing and ball
      // screen updates above still run.
      if (this.cheatFlag == 0) {
        this.elapsedSteps += ScreenManager.frameDelta;
        
        if (this.eventFlags != 0 || this.aimMask != 0) {
          this.aimTicks += ScreenManager.frameDelta;
        }
        
        // Acceleration for held input: each time aimTicks passes 100, aimLocked3 grows by one up
        // to 20 and actionCount grows. Mode 9 adds 1 until actionCount passes 5, then 3, then 5
        // once it passes 15; other modes add 16. The 1024 cap is checked before adding, so 1020
        // can become 1036. Once aimLocked3 reaches 20, aimTicks is no longer reset here.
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
        if ((this.aimMask & 1) != 0) this.ball.placeBall(this.ballLocation.x - TrigMath.degrees(90), this.actionCount);
        if ((this.aimMask & 2) != 0) this.ball.placeBall(this.ballLocation.x + TrigMath.degrees(90), this.actionCount);
        // Bit 4 pushes along the current heading and bit 8 along the reverse. With several bits
        // held, every matching push runs in this order in one frame.
        if ((this.aimMask & 4) != 0) this.ball.placeBall(this.ballLocation.x, this.actionCount);
        if ((this.aimMask & 8) != 0) this.ball.placeBall(this.ballLocation.x + TrigMath.degrees(180), this.actionCount);
        
        this.aimBobAnimA.advance(ScreenManager.frameDelta);
        this.accuracyBar.advance(ScreenManager.frameDelta);
        this.ballIconAim.advance(ScreenManager.frameDelta);
        this.aimBar.advance(ScreenManager.frameDelta);
        this.downBobAnim.advance(ScreenManager.frameDelta);
        // The logo clock is scaled by speedFactor / 4, multiplied before the shift. frameDelta 40
        // advances 40 at speedFactor 4 and 20 at speedFactor 2.
        this.hudLogo.advance((ScreenManager.frameDelta * this.ball.speedFactor) >> 2);
        
        switch (this.mode) {
          case 3:
            setPendingEvent((byte)4);
            break;
            
          case 5: {
            boolean changed = false;
            
            // Bit 1 wins over bit 2. The rotation step is aimLocked3, so turning speeds up while
            // the key is held.
            if ((this.eventFlags & 1) != 0) {
              this.swing.rotate(-this.aimLocked3, false);
              // The swing is re-aimed only when it leaves the window from leftLimit (-10 degrees)
              // to ANGLE_STEP (+10 degrees) around ballLocation.x. The ball is simulated only if
              // aimAtPoint reports a change.
              if (this.swing.angle() - this.ballLocation.x < leftLimit) {
                setCursor(this.swing.angle(), 0);
                changed = aimAtPoint(BAR_OFFSET, 0);
              }
              this.aimPoint.set(this.ball.target);
              updateBallFromShot(aa1);
            } else if ((this.eventFlags & 2) != 0) {
              this.swing.rotate(this.aimLocked3, false);
              if (this.swing.angle() - this.ballLocation.x > ANGLE_STEP) {
                setCursor(this.swing.angle(), 0);
                changed = aimAtPoint(BAR_OFFSET, 0);
              }
              this.aimPoint.set(this.ball.target);
              updateBallFromShot(aa1);
            }
            
            if (changed) this.ball.simulate(aa1);
            
            this.swing.follow(this.ball.cameraTarget);
            break;
          }
            
          case 6:
            if ((this.eventFlags & 8) != 0)  moveAim(aa1, -this.actionCount, 0);
            if ((this.eventFlags & 4) != 0)  moveAim(aa1, this.actionCount, 0);
            if ((this.eventFlags & 1) != 0)  moveAim(aa1, 0, -this.actionCount);
            if ((this.eventFlags & 2) != 0)  moveAim(aa1, 0, this.actionCount);
            this.ball.simulate(aa1);
            break;
            
          case 9:
            // The horizontal camera step is four times actionCount, so 3 moves 12 sideways and 3
            // vertically. Opposite bits held together both apply.
            if ((this.eventFlags & 8) != 0)  moveCamera(aa1, -(this.actionCount << 2), 0);
            if ((this.eventFlags & 4) != 0)  moveCamera(aa1, this.actionCount << 2, 0);
            if ((this.eventFlags & 1) != 0)  moveCamera(aa1, 0, -this.actionCount);
            if ((this.eventFlags & 2) != 0)  moveCamera(aa1, 0, this.actionCount);
            break;
            
          case 10:
            this.ball.updateAim((byte)0, this.ballPos, this.ball.position);
            this.ball.simulate(aa1);
            if (this.ball.isInHole())  setPendingEvent((byte)18);
            break;
            
          case 11:
            // An uncommitted ball moves to mode 12 after a quarter of its duration, for example
            // after 500 of 2000. Otherwise a stopped ball requests 16 and is still simulated this
            // frame.
            if (!this.ball.committed && this.ball.elapsed > this.ball.duration / 4) {
              setPendingEvent((byte)12);
            } else {
              if (this.ball.isStopped()) setPendingEvent((byte)16);
              this.ball.simulate(aa1);
              this.ball.updateAim((byte)1, this.ballPos, this.ball.position);
            }
            break;
            
          case 12:
          case 35:
            // ballY only grows while the ball is stopped and slideState is 3. Past 1000 the lie
            // label may be shown and event 16 follows.
            if (this.ball.isStopped() && this.slideState == 3) this.ballY += ScreenManager.frameDelta;
            
            if (this.ballY > 1000) {
              if (isNormalShot()) {
                showMessage(160, 120, getLabel(this.ball.lie), 0);
              }
              setPendingEvent((byte)16);
            } else {
              
              if (this.ball.waitTicks > 0) this.slideState = 1;
              // elapsedSteps gains frameDelta every frame and loses it again when no event bit is
              // set, so it only accumulates while input is held.
              if (this.eventFlags == 0) this.elapsedSteps -= ScreenManager.frameDelta;
              
              // One input step is applied per 100 accumulated, and at most one per frame. The
              // remainder carries over: 250 becomes 150, and the next frame can fire again.
              if (this.elapsedSteps > 100 && this.ball.waitTicks == 0) {
                this.elapsedSteps -= 100;
                this.ball.applyInput(this.ballLocation.x, this.eventFlags);
                
                // The animation restarts only when spinType changes. Types without a case, such as
                // 0, 3 or 7, use "s0".
                if (this.ball.spinType != this.animationFrames) {
                  switch (this.ball.spinType) {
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
                  this.hudLogo.play(this.animationName);
                }
                this.animationFrames = this.ball.spinType;
              }
              
              if (this.ball.waitTicks == 0 && this.ball.phase == 1) {
                int lie = this.ball.lie;
                
                // Lie 3 shakes with a fixed 8; every other lie uses the magnitude of BAR_OFFSET.
                if (lie == 3) {
                  aa1.screenState.camera.shake(8);
                } else {
                  aa1.screenState.camera.shake(Math.abs(BAR_OFFSET));
                }
                
                // The components are halved before squaring so the sum of three squares stays
                // smaller in int range.
                int velMag = this.ball.velocity.x >> 1;
                int velY  = this.ball.velocity.y >> 1;
                int velZ = this.ball.velocity.z >> 1;
                int speed = TrigMath.sqrt(
                    velMag * velMag + velZ * velZ + velY * velY
                    ) >> 4;
                
                // The direction components are scaled by 16 over speed, and abs keeps both
                // non-negative, so catchAngle comes out between 0 and 90 degrees. At or below 55
                // degrees the shallow branch is tested; above it, the steep branch is.
                this.aimPoint2.x = Math.abs((this.ball.velocity.x << 4) / speed);
                this.aimPoint2.y = Math.abs((this.ball.velocity.y << 4) / speed);
                
                int catchAngle = TrigMath.atan2(this.aimPoint2.y, this.aimPoint2.x);
                
                boolean catchBall = false;
                int depthBias = 10;
                int bounceChance = -1;
                
                // Shallow catch needs offset.y below frameCounter and frameCounter above 400.
                // Afterwards frameCounter becomes offset.y / 4, so offset.y 2000 leaves 500 for
                // the next test.
                if (catchAngle <= TrigMath.degrees(55)) {
                  if (this.ball.offset.y < this.frameCounter && this.frameCounter > 400) {
                    catchBall = true;
                    depthBias = 10;
                    this.frameCounter = this.ball.offset.y >> 2;
                    setCursor(TrigMath.atan2(this.ball.offset.x, this.ball.offset.z), catchAngle);
                    this.ballPos.set(this.ball.position);
                  }
                } else if (this.ball.offset.y * 3 < this.frameCounter && this.ball.duration > 500 && this.frameCounter > 0) {
                  // * binds tighter than >>, so this is -50 - ((angleScale² >> 4) * power / 200).
                  // For angleScale 40 and power 100: 1600 >> 4 = 100, 100 * 100 / 200 = 50, giving
                  // -100.
                  bounceChance = -50 - ((this.angleScale * this.angleScale >> 4) * this.swing.power / 200);
                  catchBall = true;
                  depthBias = 20;
                  this.frameCounter = 0;
                  
                  // The ball position goes to world units for the surface probe and comes back
                  // afterwards. y is lifted by 15 world units before converting back.
                  this.debugPos.x = TrigMath.toWorld(this.ball.position.x);
                  this.debugPos.z = TrigMath.toWorld(this.ball.position.z);
                  this.debugPos.y = TrigMath.toWorld(this.ball.position.y);
                  
                  this.aimRay.point.set(this.debugPos);
                  aa1.screenState.probe(this.aimRay);
                  this.debugPos.set(this.aimRay.point);
                  this.spinState.set(this.aimRay.vertex);
                  
                  // A probe flag that is not in play cancels the catch, but ballPos and the cursor
                  // below are still updated.
                  if (!isBallInPlay(this.aimRay.flag))  catchBall = false;
                  
                  this.ballPos.x = TrigMath.fromWorld(this.debugPos.x);
                  this.ballPos.y = TrigMath.fromWorld(this.debugPos.y + 15);
                  this.ballPos.z = TrigMath.fromWorld(this.debugPos.z);
                  
                  setCursor(TrigMath.atan2(this.ball.offset.x, this.ball.offset.z), LARGE_GAP);
                }
                
                if (catchBall) {
                  advanceBall(this.aimPos, bounceChance, 0, depthBias, 1);
                  // Both fields are overwritten with -9999 before setMarker, replacing the
                  // direction values used for catchAngle.
                  this.aimPoint2.x = -9999;
                  this.aimPoint2.y = -9999;
                  this.swing.setMarker(this.aimPoint2);
                  onCatch();
                }
              }
              
              this.ball.simulate(aa1);
              this.ball.updateAim((byte)1, this.ballPos, this.ball.position);
            }
            break;
            
          case 14:
            if (this.ball.isStopped()) setPendingEvent((byte)17);
            this.ball.simulate(aa1);
            this.ball.updateAim((byte)0, this.ballPos, this.ball.position);
            break;
            
          case 16:
            // Mode 16 holds for as long as options bit 2 is set and elapsedSteps is below 2500.
            // Otherwise it falls through and requests 19, as 17 and 18 do.
            if (this.elapsedSteps < 2500 && (game.settings.options & 2) != 0) {
              break;
            }
          case 17:
          case 18:
            setPendingEvent((byte)19);
            break;
          case 19: {
            if (!hasEvent() && this.courseId == 0) {
              switch (this.clubIndex2) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7: {
                  
                  if (this.ball.isInHole()) {
                    if ((this.aimStartX > 0 && this.aimStartX <= 3) || this.aimStartX == 9) {
                      this.chipMode = true;
                    }
                    if (!isSpecialShot()) {
                      showMessage(160, 120, buildStatusText().toString(), 0);
                      if (aa1.settings.scoreOffset < 0) markHudEvent();
                    }
                    setPendingEvent((byte)26);
                  } else {
                    
                    // After state 17 or 18: clubIndex below 256 without ballInHand sets
                    // confirmPressed. ballInHand goes to 26, clears the flag and skips the request
                    // for 4. clubIndex of 256 or more without ballInHand goes straight to 4.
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
                  
                case 5: {
                  
                  boolean homeActive = false;
                  int currentScore = aa1.infoScreen.challengeTarget(
                      aa1.settings.eventIndex, aa1.settings.stage, aa1.settings.step);
                  
                  // A target of -16 requires lie 3, and a target of 0 requires the ball in the
                  // hole. Any other value is a distance: the rest position must lie within it
                  // after the root is shifted down by 4.
                  if (currentScore == -16) {
                    if (this.ball.lie == 3)  homeActive = true;
                  } else if (currentScore == 0) {
                    if (this.ball.isInHole())  homeActive = true;
                  } else if (TrigMath.sqrt(
                          distanceSquared(this.ball.restPosition, this.ballOffset)
                          ) >> 4 <= currentScore) {
                    homeActive = true;
                  }
                  
                  // ballInHand counts as success once and is cleared here.
                  if (this.ballInHand) {
                    homeActive = true;
                    this.ballInHand = false;
                  }
                  
                  int nextEvent = 4;
                  boolean advanceHole = false;
                  
                  if (homeActive) {
                    aa1.settings.result = 1;
                    advanceHole = true;
                    aa1.settings.step++;
                    
                    // When step reaches the step count of the current stage, event 26 is
                    // requested. If that stage is also the last one, advanceHole is cleared. For
                    // example, with 3 steps, step moving from 2 to 3 triggers this.
                    if (aa1.settings.step >= aa1.infoScreen.holes[aa1.settings.eventIndex].stepCounts[aa1.settings.stage]) {
                      if (aa1.settings.stage + 1 >= aa1.infoScreen.holes[aa1.settings.eventIndex].stageCount) {
                        advanceHole = false;
                      }
                      nextEvent = 26;
                    }
                  }
                  
                  // scoreDiff counts the steps still to play: totalSteps - (stepNumber - 1). With
                  // totalSteps 10 and stepNumber 4 that is 7. If it exceeds limit minus
                  // strokesUsed, for example 12 - 6 = 6, the challenge ends with event 28. This
                  // takes precedence over the back-to-back message.
                  int remainingHoles = aa1.infoScreen.holes[aa1.settings.eventIndex].limit - aa1.settings.strokesUsed();
                  int scoreDiff = aa1.infoScreen.totalSteps((int)aa1.settings.eventIndex)
                      - (aa1.infoScreen.stepNumber(
                          (int)aa1.settings.stage,
                          (int)aa1.settings.step,
                          (int)aa1.settings.eventIndex
                          )
                          - 1);
                  
                  if (scoreDiff > remainingHoles) {
                    this.challengeFlag = true;
                    nextEvent = 28;
                  } else if (advanceHole) {
                    setAimEnabled(true);
                    Log.log("%%% CHALLENGE_BACK_TO_BACK");
                    aa1.messageBox.setup(5, 279, 19, 0);
                    aa1.messageBox.layout();
                    aa1.display2.show(aa1.messageBox, 2);
                    setNotifyState((byte)14);
                  } else {
                    if (this.isSpecialShot() && !this.ball.isInHole()) {
                      setAimEnabled(true);
                      aa1.messageBox.setup(5, 280, 19, 0);
                      aa1.messageBox.layout();
                      aa1.display2.show(aa1.messageBox, 2);
                    } else {
                      setAimEnabled(false);
                    }
                    
                    // On the first try of event 0 the ball is moved to the configured target of
                    // the current step. An all-zero x and z falls back to the pin position.
                    if (aa1.settings.retries == 0 && aa1.settings.eventIndex == 0 && !this.ball.isInHole()) {
                      this.debugPos.x = aa1.infoScreen.targetX(
                          aa1.settings.eventIndex,
                          aa1.settings.stage,
                          aa1.settings.step
                          );
                      this.debugPos.z = aa1.infoScreen.targetZ(
                          aa1.settings.eventIndex,
                          aa1.settings.stage,
                          aa1.settings.step
                          );
                      this.debugPos.y = 0;
                      if (this.debugPos.x == 0 && this.debugPos.z == 0) {
                        this.debugPos.set(aa1.screenState.pinPosition);
                      }
                      this.ball.setPosition(this.debugPos);
                      this.swing.recenter();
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
            if (this.ball.isStopped()) setPendingEvent((byte)17);
            this.ball.simulate(aa1);
            break;
            
          case 26: {
            
            if (this.courseId == 0 && this.elapsedSteps > 100) {
              byte po = nextHoleIndex(aa1, aa1.settings.currentHole());
              
              switch (this.clubIndex2) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 6:
                  // Levels are refreshed for all 7 player slots. Only active slots other than the
                  // own player are raised by one, capped at 18, so 18 stays 18.
                  for (int p = 0; p < 7; p++) {
                    aa1.settings.levels[p] = aa1.settings.levelOf(p);
                    if (p != aa1.settings.playerIndex && (aa1.settings.activeMask & (1 << p)) != 0) {
                      int level = aa1.settings.levels[p] + 1;
                      if (level > 18) level = 18;
                      aa1.settings.setLevel((byte)p, (byte)level);
                    }
                  }
                  break;
                case 7:
                  aa1.settings.levels[aa1.settings.playerIndex] = aa1.settings.levelOf(aa1.settings.playerIndex);
                  break;
                      
              }
              
              // In chip mode the codes 28, 22 and 30 are stored in holeDifficulty. The non-chip
              // branch requests the same codes directly.
              if (this.chipMode) {
                if (this.clubIndex2 != 1 && this.hasTouched && !this.isGameOver) {
                  this.hasTouched = false;
                  setPendingEvent((byte)39);
                  setScreen((int)this.mode);
                  swing.setMode((byte)5);
                  setNotifyState((byte)16);
                } else {
                  this.isGameOver = false;
                  setPendingEvent((byte)4);
                }
                
                if (po == 0) {
                  switch (this.clubIndex2) {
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
                  switch (this.clubIndex2) {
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
              
              // A po of 0 skips advancing the hole and committing the result.
              if (po != 0) {
                aa1.settings.advanceTo(po);
                commitHoleResult(aa1);
              }
            }
            break;
            
          }
          case 28:
            if (this.courseId != 1) {
              switch (this.clubIndex2) {
                case 1:
                case 5: {
                  // challengeFlag is captured before resetTurn and commitHoleResult run.
                  boolean forcedDrop = this.challengeFlag;
                  
                  resetTurn(aa1);
                  commitHoleResult(aa1);
                  
                  if (forcedDrop) {
                    setPendingEvent((byte)31);
                  } else {
                    
                    // round runs 0 to 2. Reaching 3 pins it back to 2 and ends with event 31
                    // instead of choosing a lie.
                    aa1.settings.round++;
                    
                    if (aa1.settings.round >= 3) {
                      aa1.settings.round = 2;
                      setPendingEvent((byte)31);
                      break;
                    }
                    
                    // Kinds outside 0 to 4 leave the current lie unchanged before event 29.
                    switch (aa1.infoScreen.holes[aa1.settings.round].kind) {
                      case 0:  setLie((byte)1); break;
                      case 1:  setLie((byte)3); break;
                      case 2:  setLie((byte)4); break;
                      case 3:  setLie((byte)2); break;
                      case 4:  setLie((byte)5); break;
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
            // The index is currentHole() - 1, so currentHole() must be at least 1 and no larger
            // than clubTable.length.
            game.settings.scoreOffset = (byte)(-this.clubTable[aa1.settings.currentHole() - 1]);
            this.aimLocked2 = false;
            this.ball.ready = true;
            this.ballY = 0;
            this.aimPos.set(this.ball.aimVector(this.ballLocation.x, this.ballLocation.y));
            game.screenState.effects.start(11);
            // The lie is set before clubForLie so that the club matches lie 1.
            this.ball.lie = 1;
            this.ball.club = (byte)this.ball.clubForLie(this.ball.lie);
            
            switch (this.clubIndex2) {
              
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
            aa1.display2.switchTo(1, ScreenManager.noData);
            // Returning here skips the animation timer, timeout, popup records and slide handling
            // for this frame.
            return;
            
          case 32:
            loadShotState(aa1);
            game.screenState.camera.setAngles(this.ballLocation.x, this.ballLocation.y);
            game.screenState.camera.lookAt(
                TrigMath.toCamera(this.ballPos.x),
                TrigMath.toCamera(this.ballPos.y),
                TrigMath.toCamera(this.ballPos.z)
                );
            // aimMode 1 is remapped to event 2; every other aimMode is requested as it stands.
            if (this.aimMode == 1) {
              setPendingEvent((byte)2);
            } else {
              setPendingEvent(this.aimMode);
            }
            
            break;
        }
        
        this.animTimer += ScreenManager.frameDelta;
        // animFrame toggles between 0 and 1 each time animTimer passes 3000.
        if (this.animTimer > 3000) {
          this.animFrame++;
          if (this.animFrame >= 2) this.animFrame = 0;
          this.animTimer = 0;
        }
        
        updateTimeout();
        
        switch (this.courseId) {
          case 1: {
            // Popup records are read only when slideState is 3 and the platform is not busy.
            // Record 30 closes the popup and returns to courseId 0.
            if (this.slideState == 3 && !ResourceCache.getPlatform().isBusy()) {
              byte rec = nextCard();
              this.lastRecord = rec;
              
              if (rec == 30) {
                Log.log("=== CLOSE POPUP");
                setAimEnabled(false);
                this.courseId = 0;
                setScreen((int)this.mode);
                game.messageBox.listener = null;
              } else {
                int textId = indexToTextId(rec);
                int flags = 0;
                
                // Difficulty 0, 1 and 2 map to flags 8, 16 and 32; any other value adds none. The
                // flags only reach records 43 to 60, 62 and 64.
                if (aa1.settings.difficulty == 0) {
                  flags |= 8;
                } else if (aa1.settings.difficulty == 1) {
                  flags |= 16;
                } else if (aa1.settings.difficulty == 2) {
                  flags |= 32;
                }
                
                // Only record 61 uses mode 28. Records 61, 63 and the default case do not set
                // notify state 14.
                int msgMode = 2;
                Log.log("=== Record: " + rec);
                
                switch (rec) {
                  case 38:
                    computeShotTargets(aa1);
                    
                    int dist = multiplyFixed(rec, aa1.settings.difficulty);
                    int distVal = game.getFormattedValue(dist, 4, game.settings.units);
                    
                    aa1.messageBox.setupText(5, textId, 19, 3, distVal, GameState.scratch);
                    aa1.messageBox.layout();
                    setNotifyState((byte)14);
                    break;
                    
                  case 39:
                    int putt = multiplyFixed(rec, aa1.settings.difficulty);
                    int puttVal = game.getFormattedValue(putt, 1, game.settings.units);
                    aa1.messageBox.setupText(5, textId, 19, 3, puttVal, GameState.scratch);
                    aa1.messageBox.layout();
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
                    aa1.messageBox.setup(5 | flags, textId, 19, 7);
                    aa1.messageBox.layout();
                    setNotifyState((byte)14);
                    break;
                    
                  case 40:
                  case 41:
                    dist = multiplyFixed(rec, aa1.settings.difficulty);
                    aa1.messageBox.setupValue(5, textId, 19, 2, dist);
                    aa1.messageBox.layout();
                    setNotifyState((byte)14);
                    break;
                    
                  case 61:
                    aa1.messageBox.setup(5, textId, 7, 4);
                    aa1.messageBox.layout();
                    msgMode = 28;
                    break;
                    
                  case 62:
                    aa1.messageBox.setup(5 | flags, textId, 19, 8);
                    aa1.messageBox.layout();
                    setNotifyState((byte)14);
                    break;
                    
                  case 63:
                    int depth = (byte)(aa1.settings.eventIndex % 5);
                    int coord = aa1.settings.stage;
                    int coordVal = aa1.settings.step;
                    short earthScale = aa1.infoScreen.challengeTarget(
                        (byte)depth, coord, coordVal
                        );
                    int distVal2 = aa1.getFormattedValue(earthScale, 4, aa1.settings.units);
                    // Record 63 passes a copy of the current scratch text rather than
                    // GameState.scratch itself.
                    this.msgBuffer.setLength(0);
                    this.msgBuffer.append(GameState.scratch.toString());
                    aa1.messageBox.setupText(5, textId, 19, 3, distVal2, this.msgBuffer);
                    aa1.messageBox.layout();
                    break;
                    
                  case 64:
                    aa1.messageBox.setup(5 | flags, textId, 19, 9);
                    aa1.messageBox.layout();
                    setNotifyState((byte)14);
                    break;
                    
                  default:
                    dist = multiplyFixed(rec, aa1.settings.difficulty);
                    aa1.messageBox.setupValue(5, textId, 19, 2, dist);
                    aa1.messageBox.layout();
                    break;
                }
                
                // A textId of -1 shows no message and disables aiming.
                if (textId != -1) {
                  Log.log("%%% IN MSG");
                  setAimEnabled(true);
                  aa1.display2.show(aa1.messageBox, msgMode);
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
            // Slide in: actionTimer climbs by 10 and snaps to 0 once past it, then holds in state
            // 3.
            if (this.actionTimer > 0) {
              this.actionTimer = 0;
              this.slideState = 3;
            }
            break;
            
          case 1: {
            computeShotTargets(aa1);
            this.actionTimer -= 10;
            
            if (this.mode == 3) {
              // Slide out in 10-unit steps to -(maxLabelWidth + 5) in mode 3, or to
              // -(maxLabelWidth + 15) otherwise. maxLabelWidth 60 gives -65 or -75, reached in 7
              // or 8 frames from 0.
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
            
            // The stop is -(aimStartY + 5), stored through a short cast.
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
  

}
