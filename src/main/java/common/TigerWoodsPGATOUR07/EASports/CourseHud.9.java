package common.TigerWoodsPGATOUR07.EASports;

import common.cache.HotSpot;
import common.cache.PngImage;
import common.cache.ResourceCache;
import common.cache.ScreenManager;
import common.cache.TextSink;
import common.render.IntPoint;
import common.render.TrigMath;
import common.render.Vector3i;

public class CourseHud implements Screen, TextSink {
   /**
    * These statics are shared by every instance.
    */
   public static boolean isPaused;
   public static boolean aimLocked;
   public static int ballScreenX;
   public static int ballScreenY;
   public static int targetScreenX;
   public static int scoreTotal;
   public static final int BAR_OFFSET = TrigMath.fixedFromInt(-4);
   public static final int LIMIT_OFFSET = TrigMath.toIntShifted(-1152);
   public static final int LARGE_GAP = TrigMath.fromDegrees(25);
   public static final int PANEL_HEIGHT = TrigMath.fromDegrees(20);
   public static final int BUTTON_HEIGHT = TrigMath.fromDegrees(45);
   static long lastFrameTime = 0L;
   /**
    * These tiers are static and mutable, so changing one affects every caller of getDistanceTier.
    */
   public static int distanceTier1 = 6400;
   public static int distanceTier2 = 25600;
   public static int distanceTier3 = 57600;
   public static int distanceTier4 = 230400;
   public static int distanceTier5 = 518400;
   public static int distanceTier6 = 921600;
   public GameState game;
   public SwingController aimController;
   public GolfBall ball;
   public int clubIndex;
   public HotSpot golferGridButton;
   public HotSpot bottomButton;
   HotSpot[] arrowButtons;
   HotSpot[] buttonsB;
   int subState;
   public byte clubIndex2;
   int holeNumber;
   private int cameraDistance;
   private PngImage hudDivider;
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
   private byte eventFlags;
   private PngImage activePowerBarImage;
   private PngImage indicatorImage;
   private PngImage fillBar;
   private int barWidth;
   private int barHeight;
   private long elapsedMs;
   private boolean altSwing = false;
   boolean holeFlagA;
   int frameCounter;
   boolean confirmPressed;
   boolean drawingAim;
   boolean dirty;
   boolean isGameOver;
   boolean ballReset = true;
   final IntPoint ballPosition = new IntPoint();
   public final Vector3i ballPos;
   public final IntPoint ballLocation;
   public final Vector3i aimPos;
   public final Vector3i aimPoint;
   protected final Vector3i ballOffset;
   private final IntPoint aimPoint2;
   public HotSpot menuButtonA;
   public HotSpot leftAim;
   public HotSpot aimButton;
   byte lastRecord;
   int currentScreen;
   boolean isAutoAim;
   long commandDeadline;
   AnimatedText hudListener;
   boolean hudEventPending;
   private ScreenManager inputQueue;
   byte ballVector;
   public byte courseId;
   private int hudState;
   private int aimAngle3;
   private int angleScale;
   public int accuracy;
   public byte mode;

   public int getHudState() {
      return this.hudState;
   }

   public void beginShot(int position) {
      this.setCursor(position, TrigMath.fromDegrees(20));
      this.ballPos.copyFrom(this.ball.ballPos);
      this.ballPos.y = this.ballOffset.y << 4;
      this.aimPos.copyFrom(this.ball.pointAt(this.ballLocation.x, this.ballLocation.y, LIMIT_OFFSET));
      this.ballPos.y += TrigMath.scaleUp(28);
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

      // Only club ids 0 to 12 get a length. Any other id leaves length 0, which gives a zero
      // offset.
      this.aimPoint2.x = -(TrigMath.sinFixed(this.aimAngle3) * TrigMath.scaleUp(this.angleScale)) * length;
      this.aimPoint2.y = length * -(TrigMath.cosFixed(this.aimAngle3) * TrigMath.scaleUp(this.angleScale));
      // The same IntPoint is returned on every call, so callers must copy it before calling again.
      return this.aimPoint2;
   }

   public void setScreen(int screen) {
      // While interrupted, nothing is rebuilt and currentScreen keeps its old value.
      if(this.game.aboutScreen.interrupted) {
         Log.log("## BREAKING!!!");
      } else {
         Log.log("....... REG Game " + screen);
         // The queue is fully reset only on a real screen change. Input and hot spots are cleared
         // on every call, so each call rebuilds the whole hot-spot list.
         if(screen != this.currentScreen) {
            this.inputQueue.reset();
         }

         this.inputQueue.clearInput();
         this.inputQueue.clearHotSpots();
         // Screen 39 is the only screen without the two aim hot spots.
         if(screen != 39) {
            this.inputQueue.addHotSpot(this.leftAim);
            this.inputQueue.addHotSpot(this.aimButton);
         }

         this.currentScreen = screen;
         // When courseId is 1, the menu button and all per-screen buttons are skipped.
         if(this.courseId == 1) {
            if(this.lastRecord != 30) {
               Log.log("%%% POP_CHECK");
               this.setAimEnabled(true);
            }

            Log.log("=== POPUP: " + this.lastRecord);
         } else {
            this.menuButtonA.setEnabled(false);
            this.inputQueue.addHotSpot(this.menuButtonA);
            // Screens 5, 8 and 9 keep the current aim lock. Every other screen unlocks it and
            // requests auto-aim.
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
                  this.inputQueue.addHotSpot(this.golferGridButton);
                  break;
               case 1:
                  boolean useSideArrows = this.mode == 8 || this.mode == 9;
                  this.layoutGolferGrid();
                  this.inputQueue.addHotSpot(this.golferGridButton);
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
                  this.inputQueue.addHotSpot(this.bottomButton);
                  this.layoutGolferGrid();
                  this.inputQueue.addHotSpot(this.golferGridButton);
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
      // The ids map to slots 0 to 16 of arrowButtons, so only 2100 to 2116 are valid.
      // layoutArrowButtons must run first.
      this.arrowButtons[id - 2100].setEnabled(true);
      this.inputQueue.addHotSpot(this.arrowButtons[id - 2100]);
   }

   public int getMenuIndex() {
      return this.clubIndex2;
   }

   void showIconButton(int id) {
      // The ids map to slots 0 to 5 of buttonsB, so only 2200 to 2205 are valid.
      this.buttonsB[id - 2200].setEnabled(true);
      this.inputQueue.addHotSpot(this.buttonsB[id - 2200]);
   }

   public Vector3i getBallPosition() {
      return this.ballOffset;
   }

   /**
    * These side effects run only on a real state change. Leaving state 3 fails the swing, and a
    * change of the lock also requests auto-aim.
    */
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

      // These steps run even when the state is unchanged. They cancel any alternate swing, rebuild
      // the hot spots for the current mode, and restart the timeout.
      this.altSwing = false;
      this.subState = state;
      this.setScreen(this.mode);
      this.startTimer();
   }

   public void computeCameraDistance() {
      // This is computed once and cached. A value of zero or less triggers a new projection, and
      // that projection moves and rotates the shared canvas.
      if(this.cameraDistance <= 0) {
         Vector3i right = new Vector3i();
         Vector3i left = new Vector3i();
         this.game.screenState.canvas.setPosition(TrigMath.toWorldUnits(this.ballOffset.x), TrigMath.toWorldUnits(this.ballOffset.y + TrigMath.fixedFromInt(3)), TrigMath.toWorldUnits(this.ballOffset.z));
         this.game.screenState.canvas.setRotation(0, TrigMath.fromDegrees(90));
         this.game.screenState.canvas.setScale(TrigMath.toIntShifted(256));
         right.copyFrom(this.game.screenState.cameraPos);
         left.copyFrom(this.game.screenState.cameraPos);
         right.x += 20;
         left.x -= 20;
         IntPoint rightScreen = new IntPoint();
         IntPoint leftScreen = new IntPoint();
         this.game.screenState.project(right, rightScreen);
         this.game.screenState.project(left, leftScreen);
         // The shift binds looser than the minus, so this is abs((left - right) >> 4). The two
         // points are 40 units apart, so the result is their projected screen gap divided by 16.
         this.cameraDistance = Math.abs(leftScreen.x - rightScreen.x >> 4);
      }

   }

   public void handleKey(int key) {
      // While the controller is in state 1, every key is ignored.
      if(this.aimController.state != 1) {
         switch(key) {
         case 2:
            // While an alternate swing is in progress, this key is ignored.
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
            // Bit 16 is ORed in so the other flag bits are kept.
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
               // The timeout is stopped so it cannot reset the sub-state in the middle of the
               // swing.
               this.stopTimer();
            }
            break;
         case 11:
            if(this.altSwing) {
               this.altSwing = false;
               if(!this.aimController.shotTaken) {
                  this.startTimer();
                  // This assigns the field directly, so unlike setSubState it does not rebuild hot
                  // spots or change the lock.
                  this.subState = 0;
               }

               this.aimController.release(true);
               // A vibration fires only when the meter lands within 5 of a positive accuracy and
               // cameraSetting is 1.
               if(Math.abs(this.aimController.meterValue - this.accuracy) <= 5 && this.accuracy > 0 && this.game.settings.cameraSetting == 1) {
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
         // Case 12 has no break and falls into these labels. That does nothing only while they
         // stay empty.
         case 5:
         case 7:
         default:
         }
      }
   }

   public int getDistanceTier(int distance) {
      // Returns the smallest tier boundary above the distance: 30000 gives 57600 and 5000 gives
      // 6400. Anything at or past 518400 gives 921600, even beyond it. The boundaries are the
      // squares of 80, 160, 240, 480, 720 and 960, and they must stay ascending.
      return distance < distanceTier1?distanceTier1:(distance < distanceTier2?distanceTier2:(distance < distanceTier3?distanceTier3:(distance < distanceTier4?distanceTier4:(distance < distanceTier5?distanceTier5:distanceTier6))));
   }

   public void loadHudImages() {
      this.hudDivider = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_hud_divider");
      this.hudDividerHeight = this.hudDivider.getHeight();
      this.gaugeNeedle = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_pause");
      this.fillBar = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_icons");
      // tc_icons is read as a strip of 6 frames, and each icon hot spot is one frame wide.
      this.barWidth = this.fillBar.getWidth() / 6;
      this.barHeight = this.fillBar.getHeight();
      this.aimLeftRightImage = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_arrows_aim_rl");
      this.aimUpDownImage = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_arrows_aim_ud");
      this.flagPole = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_arrows_spin_rl");
      this.bunkerIcon = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_arrows_spin_ud");
      this.selectArrowsImage = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_arrows_sel");
      this.blackArrowsImage = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_arrows_black_u_d");
      // This is one of four frames in the select-arrow strip, and it is used as the width of the
      // select hot spots.
      this.hazardCount = this.selectArrowsImage.getWidth() / 4;
      this.selectArrowHeight = this.selectArrowsImage.getHeight();
      this.clubIconA = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_grid_golfer");
      this.arrowIcon2 = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_coin");
      this.clubIconB = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_pop_up");
      this.clubIconD = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_dis_pow_bar");
      this.activePowerBarImage = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_act_pow_bar");
      this.indicatorImage = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "tc_indicator");
      int dividerHeight = this.hudDividerHeight;
      // The menu hot spot spans the full 320 width and the height of the divider image, so the
      // divider image must load first.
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
      // The aim button is recentred horizontally and vertically centred on y 454, replacing the
      // rectangle set above.
      this.aimButton.setRect((320 - buttonWidth) / 2, buttonY, buttonWidth, buttonHeight);
      this.leftAim.setEnabled(false);
      this.aimButton.setEnabled(false);
      // This needs the images loaded above, because its sizes come from their dimensions.
      this.layoutArrowButtons();
   }

   public int getPowerPercent(int club) {
      int distance = scaledDistance(this.ball.ballPos, this.aimPoint);
      int clubRange = this.aimController.clubs[club].maxDistance(this.clubIndex);
      int percent;
      // A club range of zero or less gives 0 rather than dividing by zero. Results above 100 are
      // capped, so the range is 0 to 100.
      if(clubRange > 0) {
         // 100 * distance overflows int once distance passes about 21474836. Example: distance 150
         // with range 200 gives 75.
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
      // There is one slot for each id from 2100 to 2116.
      this.arrowButtons = new HotSpot[17];
      // This is the vertical middle of the area below the divider on a 480-high screen. A divider
      // 40 high gives 220 + 40 = 260.
      int centerY = (480 - this.hudDividerHeight) / 2 + this.hudDividerHeight;
      // The left/right aim strip holds 4 frames side by side, while the up/down strips stack 4
      // frames vertically.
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
      // There is one slot for each id from 2200 to 2205.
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
      // This runs before the timer check, so a pending key release is delivered even while the
      // timer is stopped.
      this.flushCommand();
      // A value of -1 means stopped. Only sub-states 1 and 2 time out, and so does 3 while the
      // controller is not busy.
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
      // This is the stopped marker that updateTimeout tests for.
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
      // This is how far the grid's centred x moved from its previous x, and the arrows below are
      // offset by it.
      int shift = adjustedX - oldX;
      int gridY = scoreTotal - 158;
      this.golferGridButton.moveBy(shift + this.golferGridButton.x, gridY);
      // With the grid 132 wide, this places x at grid x - 76. The y is 12 above the grid's bottom
      // edge.
      ballScreenX = this.golferGridButton.x - (this.golferGridButton.width - 52) + 4;
      ballScreenY = this.golferGridButton.y + (this.golferGridButton.height - 12);
      if(sideArrows) {
         // Slot 8 is rebuilt from a fixed base on every call, before the shift is applied.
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
      // A value of 0 in holeNumber means no key is pending, and -1 as the deadline disables the
      // release. After firing, both are reset so the release happens only once.
      if(this.holeNumber != 0 && this.commandDeadline != -1L && System.currentTimeMillis() > this.commandDeadline) {
         this.commandDeadline = -1L;
         this.inputQueue.keyReleased(this.holeNumber);
         this.holeNumber = 0;
      }

   }

   void markHudEvent() {
      // The flag is set only when a listener exists.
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
      // With no listener, this reports false whatever the flag holds.
      return this.hudListener != null?this.hudEventPending:false;
   }
}
