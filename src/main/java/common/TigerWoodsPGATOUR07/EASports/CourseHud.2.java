package common.TigerWoodsPGATOUR07.EASports;

import common.cache.PngImage;
import common.cache.ResourceCache;
import common.cache.TextRenderer;
import common.cache.TextSink;
import common.javax.microedition.lcdui.Graphics;
import common.render.IntPoint;
import common.render.Probe;
import common.render.TrigMath;
import common.render.Vector3i;
import common.render.Vertex;

// Course HUD: draws the title and power meters, loads course data, and tracks the ball and aim positions.
public class CourseHud implements Screen, TextSink {

   // HUD layout constants
   public static final int PANEL_HEIGHT   = TrigMath.toFixed(20);
   public static final int BUTTON_HEIGHT  = TrigMath.toFixed(45);
   public static final int LARGE_GAP      = TrigMath.toFixed(25);
   public static final int SMALL_GAP      = TrigMath.toFixed(5);
   public static final int ICON_SIZE      = TrigMath.toFixed(25);

   public static final int BAR_OFFSET_ALT       = TrigMath.fixedFromInt(-4);

   private int distanceDelta;

   private int ballVelocityY;

   int frameCounter;

   private TextRenderer hudFont;
   private TextRenderer bigFont;

   private StringBuffer hudText;
   private StringBuffer bottomText;
   private PngImage ballIcon;
   private PngImage flagIcon;

   protected final Vector3i ballOffset;
   private final Vector3i aimDelta;
   private final IntPoint pointA;
   private final Vector3i camSaved;

   private final Vertex spinState;
   private final Vector3i debugPos;
   private final Vector3i hazardVector;

   public short[][] gridData;
   public byte[] clubTable;

   public final Vector3i aimPoint;

   public final Vector3i camTarget;

   // Probe record used for ground queries
   Probe aimRay = new Probe();

   private boolean busy = false;

   public int carryDistance;

   public int accumulatedDistance;

   // Surface type from the last ground query
   private byte inAir;

   public int clubIndex;

   // Icon frame offsets in the ball icon strip, set by setFrameFor().
   int cursorX;
   int chosenClub;

   public GolfBall ball;
   public GameState game;

   private void drawTitle(Graphics g) {
      String clubName = this.hudText.toString();

      // Upper-casing in place is repeatable, so redrawing each frame leaves the text unchanged.
      this.hudText.setLength(0);
      this.hudText.append(clubName.toUpperCase());

      String clubType = this.bottomText.toString();

      this.bottomText.setLength(0);
      this.bottomText.append(clubType.toUpperCase());

      this.bigFont.drawTextAligned(g, this.hudText, 40, 478, 0xc00);
      // The second label starts 2 pixels after the end of the first.
      this.bigFont.drawTextAligned(g, this.bottomText, 42 + this.bigFont.measureText(this.hudText), 478, 0xc00);
      this.drawPowerMeters(g);
   }

   private void drawPowerMeters(Graphics g) {
      final int FRAME_W = 44;
      int clubFlag = this.game.settings.getClubFlag(this.game.settings.slotIndexI);
      this.setFrameFor(this.ball.lie);
      int frameX = this.cursorX;
      int frameY = this.chosenClub;
      // The 44-pixel frame width matches the 44-pixel steps used by setFrameFor().
      this.ballIcon.drawClipped(g, 260, 441, FRAME_W, this.ballIcon.getHeight(), frameX, frameY);
      // The flag strip holds 18-pixel frames, so flag 2 starts at x = 36.
      this.flagIcon.drawClipped(g, 273, 454, 18, this.flagIcon.getHeight(), clubFlag * 18, 0);
   }

   private void loadCourseData(byte courseType) {
      StringBuffer buffer = new StringBuffer(64);
      this.game.settings.appendCourseCode(courseType, buffer, false);

      if (!this.game.settings.regionCrsUnlocked[courseType]) {
         // The right side is built before appending, so a code "ab" becomes "ab/ab".
         buffer.append("/" + buffer);
      }

      byte[] data = ResourceCache.loadBytes("crs_" + buffer.toString());
      int pos = 0;

      // Data starts with the "CRS" magic
      if (data[pos++] == 67 && data[pos++] == 82 && data[pos++] == 83) {
         int i = 0;

         while (i < 18) {
            this.clubTable[i++] = data[pos++];
         }

         // After the 3 header bytes and 18 club bytes come 3 tables of 18 two-byte entries, 108
         // bytes in all.
         for (i = 0; i < 3; i++) {
            for (int holeInRound = 0; holeInRound < 18; holeInRound++) {
               // Values are little-endian: bytes 0x10, 0x27 give 0x2710 = 10000. The short cast
               // turns anything above 32767 negative.
               int distance = (data[pos + 1] & 0xFF) << 8 | data[pos] & 0xFF;

               pos += 2;
               this.gridData[i][holeInRound] = (short)distance;
            }
         }
      }

   }

   private void drawClubLabel(Graphics g) {
      StringBuffer clubName = this.game.texts.getText(307);
      // The label is right-aligned 2 pixels inside x = 320, with its bottom 2 pixels above y =
      // 420.
      this.hudFont.drawTextAligned(g, clubName, 320 - this.hudFont.measureText(clubName) - 2, 420 - this.hudFont.getMaxLineWidth() - 2, 0);
   }

   // ── Helpers ───────────────────────────────────────────────────────────────

   /** Drops the aim point onto the ground and records the surface found there. */
   private void updateBallFromShot(GameState state) {
      debugPos.x = TrigMath.toIntShifted(aimPoint.x);
      debugPos.z = TrigMath.toIntShifted(aimPoint.z);
      // The previous ground height seeds the probe height.
      debugPos.y = this.ballVelocityY;

      aimRay.point.copyFrom(debugPos);
      // With no hit, ballVelocityY keeps the last ground height, so aimPoint.y holds its previous
      // level.
      if (state.screenState.castRay(aimRay) != null) {
         this.ballVelocityY = aimRay.point.y;
      }

      debugPos.copyFrom(aimRay.point);
      spinState.copyFrom(aimRay.vertex);
      this.inAir = aimRay.flag;

      aimPoint.y = TrigMath.fromIntShifted(this.ballVelocityY);
      this.distanceDelta = TrigMath.toIntShifted(aimPoint.y - ball.ballPos.y);
   }

   /** True when the surface type is neither 0 nor 9. */
   private boolean isBallInPlay(byte surfType) {
      return surfType != 0 && surfType != 9;
   }

   /** Steps back from the aim point toward the ball until a surface passes isBallInPlay(). */
   private void traceBallPath(byte surfType) {
      aimDelta.x = aimPoint.x - ball.ballPos.x >> 4;
      aimDelta.z = aimPoint.z - ball.ballPos.z >> 4;

      // The +1 keeps the divisor at least 1, so a ball sitting on the aim point still divides
      // safely.
      int stepCount = (TrigMath.sqrtFixed(aimDelta.x * aimDelta.x + aimDelta.z * aimDelta.z) >> 4) + 1;

      pointA.x = divideFixed(aimDelta.x, stepCount, 8);
      pointA.y = divideFixed(aimDelta.z, stepCount, 8);
      camSaved.x = TrigMath.toIntShifted(this.aimPoint.x);
      camSaved.y = TrigMath.toIntShifted(this.aimPoint.y);
      camSaved.z = TrigMath.toIntShifted(this.aimPoint.z);

      // If the starting surface already passes, the loop is skipped and camTarget is just the aim
      // point.
      while (!this.isBallInPlay(surfType)) {
         aimRay.point.copyFrom(camSaved);
         game.screenState.castRay(aimRay);
         camSaved.copyFrom(aimRay.point);
         spinState.copyFrom(aimRay.vertex);
         surfType = aimRay.flag;

         if (!this.isBallInPlay(surfType)) {
            // Each retry moves three per-step deltas back toward the ball.
            camSaved.x -= TrigMath.toIntShifted(pointA.x * 3);
            camSaved.z -= TrigMath.toIntShifted(pointA.y * 3);
         }
      }

      this.camTarget.x = TrigMath.fromIntShifted(camSaved.x);
      this.camTarget.y = TrigMath.fromIntShifted(camSaved.y);
      this.camTarget.z = TrigMath.fromIntShifted(camSaved.z);
   }

   /** Compute pixel and fixed-point shot distances for the HUD. */
   private void computeShotTargets(GameState state) {
      debugPos.x = TrigMath.toIntShifted(ball.ballPos.x);
      debugPos.y = TrigMath.toIntShifted(ball.ballPos.y);
      debugPos.z = TrigMath.toIntShifted(ball.ballPos.z);

      this.carryDistance = distanceSquared(debugPos, this.hazardVector);
      this.carryDistance = TrigMath.toIntShifted(TrigMath.sqrtFixed(this.carryDistance));
      this.clubIndex = distanceSquared(debugPos, this.ballOffset);

      // On the tee the distance comes from the course table.
      boolean onTee = state.screenState.teePos.x == debugPos.x
            && state.screenState.teePos.y == debugPos.y
            && state.screenState.teePos.z == debugPos.z;

      if (!onTee) {
         int root = TrigMath.sqrtFixed(this.clubIndex) >> 8;
         // Adding half a unit rounds the truncated root to the nearest whole unit.
         this.accumulatedDistance = TrigMath.fixedFromInt(root) + (TrigMath.fixedFromInt(1) >> 1);
      } else {
         // Hole values are 1-based, so hole 1 reads column 0.
         this.accumulatedDistance = this.gridData[state.settings.slotIndexI][state.settings.getCurrentHoleValue() - 1];
      }
   }

   // Picks the icon frame offset for the given lie type
   private void setFrameFor(byte lieType) {
      int offset = 0;
      // Lie types with no case fall back to frame 0, the same as type 1.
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
      // The ball strip is a single row, so the vertical offset is always 0.
      this.chosenClub = 0;
   }

}
