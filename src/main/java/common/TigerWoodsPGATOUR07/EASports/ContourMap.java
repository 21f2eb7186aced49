/*
 * Holds a 24x24 height table that is loaded once, samples it around a world position rotated by an
 * angle, projects each sample to the screen and marks the samples whose probe hit returns flag 3.
 * setDetail must run first, because it allocates the arrays, loads the table and picks the height
 * scale that build uses. build fills heights, camera and the visibility bits and resets the dash
 * positions. drawGrid then paints color-graded segments, and drawContours advances and paints one
 * moving dash per segment; both are limited to a band of cells near the center. heightAt and
 * cellCorners read the same table for single points and use mapCell's column/row fields as scratch
 * output.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.cache.ResourceCache;
import common.javax.microedition.lcdui.Graphics;
import common.render.IntPoint;
import common.render.Probe;
import common.render.TrigMath;
import common.render.Vector3i;

// Slope grid of the green: samples heights around a point, projects them to
// the screen and draws colored segments and moving dashes across them.

public class ContourMap implements Screen {
    /**
     * Signed byte heights from the "green" resource, read as column + row * 24; entry 275 is cell
     * (11, 11), the reference that every lookup subtracts.
     */
    private byte[] valueTable;
    /**
     * World-space height of each sample from the last build, indexed gridY * 24 + gridX.
     */
    private int[] heights;
    /**
     * Output of mapCell, read right after each call; its value only describes the most recent
     * lookup.
     */
    int column;
    int row;
    /**
     * Screen position of each sample as written by hole.project during build; the draw methods
     * read these as segment ends.
     */
    private IntPoint[] camera;
    /**
     * One bit per cell, 576 cells in 9 longs (9 * 64 = 576); a set bit means the sample projected
     * and its probe returned flag 3.
     */
    private long[] flags;
    /**
     * Dash position (0..512) on the segment from a cell to its right neighbor; slopeY does the
     * same for the cell below.
     */
    private int[] slopeX;
    private int[] slopeY;
    /**
     * Reused for every cell in build, so sampling allocates no probes.
     */
    Probe projector = new Probe();
    /**
     * Height scale in sixteenths for heightAt and cellCorners; build uses horShade instead, so the
     * two paths can scale the same table differently.
     */
    private int vertShade = 11;
    private int horShade = 15;
    /**
     * Orientation selector for mapCell: 0 leaves cells as they are, and 1 to 3 pick the other
     * three turns.
     */
    private int detailFlag = 0;

    // Rotates a cell position of the 24x24 grid by the current orientation.
    private void mapCell(int x, int y)

    {
      // Example for x = 2, y = 5: case 1 gives column 5, row 21; case 2 gives column 21, row 18;
      // case 3 gives column 18, row 2. All results stay inside 0..23 when the inputs do.
      int newColumn;
      int newRow;
      switch(detailFlag) {
      case 1:
        newRow = 24 - x - 1;
        newColumn = y;
        break;
      case 2:
        newColumn = 24 - x - 1;
        newRow = 24 - y - 1;
        break;
      case 3:
        newColumn = 24 - y - 1;
        newRow = x;
        break;
      default:
        newRow = y;
        newColumn = x;
        break;
      }
      column = newColumn;
      row = newRow;
    }

    // Draws a single white dash on the line between two points; colorIn
    // (0..512) gives its position along the line.
    private void drawLine(Graphics graphics, int x1, int y1, int x2, int y2, int colorIn)

    {
      // The previous color is saved here and restored on every exit, so callers keep their drawing
      // color.
      int pos = graphics.getColor();
      graphics.setColor(0xffffff);
      int spanX = x2 - x1;
      int spanY = y2 - y1;
      int negSpanY = -spanY;
      int absDx = spanX < 0 ? -spanX : spanX;
      int absDy = spanY < 0 ? -spanY : spanY;
      // Shallow lines are walked one x at a time with an integer error term, which reuses absDx;
      // steep lines are walked in y below. A dash is only drawn when the walk reaches the target,
      // so a colorIn outside 0..512 draws nothing.
      if (absDx >= absDy) {
        // The target is measured from (x1, y1) whichever way the line runs, e.g. x1 = 30, x2 = 10,
        // colorIn = 128 gives 30 - 5 = 25.
        int targetX = spanX * colorIn / 512 + x1;
        int x;
        int y;
        int endX;
        int endY;
        if (x1 > x2) {
          x = x2;
          y = y2;
          endX = x1;
          endY = y1;
        }
        else {
          x = x1;
          y = y1;
          endX = x2;
          endY = y2;
        }
        // The walk always starts at the smaller x, so y must move toward endY in either direction.
        int stepY = (y > endY) ? -1 : 1;
        int twiceDx = absDx << 1;
        int twiceDy = absDy << 1;
        while (x <= endX) {
          if (targetX == x) {
            graphics.drawLine(x, y, x, y + 1);
            graphics.setColor(pos);
            return;
          }
          absDx -= twiceDy;
          x++;
          if (absDx < 0) {
            y += stepY;
            absDx += twiceDx;
          }
        }
        graphics.setColor(pos);
        return;
      }
      // On steep lines the fraction is measured back from (x2, y2): y1 = 0, y2 = 40, colorIn = 128
      // gives targetY = -10 + 40 = 30.
      int targetY = colorIn * negSpanY / 512 + y2;
      int x;
      int y;
      int endX;
      int endY;
      if (y1 > y2) {
        x = x2;
        y = y2;
        endX = x1;
        endY = y1;
      }
      else {
        x = x1;
        y = y1;
        endX = x2;
        endY = y2;
      }
      int stepX = (x > endX) ? -1 : 1;
      int twiceDx = absDx << 1;
      int twiceDy = absDy << 1;
      while (true) {
        if (y > endY) {
          graphics.setColor(pos);
          break;
        }
        if (y == targetY) {
          graphics.drawLine(x, y, x + 1, y);
          graphics.setColor(pos);
          break;
        }
        absDy -= twiceDx;
        y++;
        if (absDy < 0) {
          x += stepX;
          absDy += twiceDy;
        }
      }
    }

    // Draws a line whose color blends from one end's color to the other's.
    private void drawShadedLine(Graphics graphics, int x1, int y1, int x2, int y2, int color1, int color2)

    {
      // Channels are held with 8 fraction bits so that small per-pixel steps still add up. For
      // example, red going from 0 to 255 over absDx = 10 steps by 6528, which is 25.5 levels per
      // pixel.
      int localColor = graphics.getColor();
      int absDx = x2 - x1;
      int absDy = y2 - y1;
      int red1 = (color1 >> 16 & 0xff) << 8;
      int green1 = (color1 >> 8 & 0xff) << 8;
      int blue1 = (color1 & 0xff) << 8;
      int red2 = (color2 >> 16 & 0xff) << 8;
      int green2 = (color2 >> 8 & 0xff) << 8;
      int blue2 = (color2 & 0xff) << 8;
      if (absDx < 0) {
        absDx = -absDx;
      }
      if (absDy < 0) {
        absDy = -absDy;
      }
      if (absDx >= absDy) {
        int x;
        int y;
        int endX;
        int endY;
        int red;
        int green;
        int blue;
        int endRed;
        int endGreen;
        int endBlue;
        if (x1 > x2) {
          x = x2;
          y = y2;
          endX = x1;
          endY = y1;
          red = red2;
          green = green2;
          blue = blue2;
          endRed = red1;
          endGreen = green1;
          endBlue = blue1;
        }
        else {
          x = x1;
          y = y1;
          endX = x2;
          endY = y2;
          red = red1;
          green = green1;
          blue = blue1;
          endRed = red2;
          endGreen = green2;
          endBlue = blue2;
        }
        int stepRed = 0;
        int stepGreen = 0;
        int stepBlue = 0;
        // A zero-length line keeps the steps at 0, which avoids the division and draws the start
        // color.
        if (absDx > 0) {
          stepRed = (endRed - red) / absDx;
          stepGreen = (endGreen - green) / absDx;
          stepBlue = (endBlue - blue) / absDx;
        }
        int stepY = (y > endY) ? -1 : 1;
        int twiceDx = absDx << 1;
        int twiceDy = absDy << 1;
        // The step is added before each pixel is drawn, so even the first pixel is one step away
        // from the start color.
        while (x <= endX) {
          red += stepRed;
          green += stepGreen;
          blue += stepBlue;
          graphics.setColor((red >> 8 << 16) + (green >> 8 << 8) + (blue >> 8));
          graphics.drawLine(x, y, x, y + 1);
          absDx -= twiceDy;
          x++;
          if (absDx < 0) {
            y += stepY;
            absDx += twiceDx;
          }
        }
        graphics.setColor(localColor);
      }
      else {
        int x;
        int y;
        int endX;
        int endY;
        int red;
        int green;
        int blue;
        int endRed;
        int endGreen;
        int endBlue;
        if (y1 > y2) {
          x = x2;
          y = y2;
          endX = x1;
          endY = y1;
          red = red2;
          green = green2;
          blue = blue2;
          endRed = red1;
          endGreen = green1;
          endBlue = blue1;
        }
        else {
          x = x1;
          y = y1;
          endX = x2;
          endY = y2;
          red = red1;
          green = green1;
          blue = blue1;
          endRed = red2;
          endGreen = green2;
          endBlue = blue2;
        }
        int stepRed = 0;
        int stepGreen = 0;
        int stepBlue = 0;
        if (absDy > 0) {
          stepRed = (endRed - red) / absDy;
          stepGreen = (endGreen - green) / absDy;
          stepBlue = (endBlue - blue) / absDy;
        }
        int stepX = (x > endX) ? -1 : 1;
        int twiceDx = absDx << 1;
        int twiceDy = absDy << 1;
        while (y <= endY) {
          red += stepRed;
          green += stepGreen;
          blue += stepBlue;
          graphics.setColor((red >> 8 << 16) + (green >> 8 << 8) + (blue >> 8));
          graphics.drawLine(x, y, x, y + 1);
          absDy -= twiceDx;
          y++;
          if (absDy < 0) {
            x += stepX;
            absDy += twiceDy;
          }
        }
        graphics.setColor(localColor);
      }
    }

    // Chooses a line color from the height difference to the reference
    // height and whether the point lies above or below it.
    private int slopeColor(int height, int reference)

    {
      // Bands are |diff| >= 6, >= 4, >= 3, >= 1 and 0, with one palette for points at or above the
      // reference and another for points below it. For example, height 10 against reference 7
      // gives diff 3 and the third color of the upper palette.
      int diff = reference - height;
      if (diff < 0) {
        diff = -diff;
      }
      if (height >= reference) {
        if (diff >= 6) {
          return 14622238;
        }
        if (diff >= 4) {
          return 14651422;
        }
        if (diff >= 3) {
          return 13555996;
        }
        if (diff >= 1) {
          return 9288247;
        }
        if (diff >= 0) {
          return 7446841;
        }
      }
      return diff >= 6 ? 3830480 : diff >= 4 ? 502647 : diff >= 3 ? 4766918 : diff >= 1 ? 502647 : diff >= 0 ? 7446841 : 0;
    }

    // Returns true if the grid cell was marked visible while building.
    private boolean isFlagged(int gridIdx)

    {
      // Cell 275 lives in word 4 (275 / 64), bit 19 (275 % 64).
      return (flags[gridIdx / 64] & 1L << gridIdx % 64) != 0L;
    }

    // Computes the column index of a point relative to the center point.
    private int xLevel(Vector3i point, Vector3i center)

    {
      // Cells are 32 units wide and the center point falls in cell 11. Java division truncates
      // toward zero, so the extra step corrects the rounding: offset 64 gives 11 - 2 - 1 = 8, and
      // offset -64 gives 11 + 2 + 1 = 14. The result is clamped to 0..23.
      int offset = center.x - point.x;
      int level = 11 - offset / 32;
      if (offset > 0) {
        if (offset > 32) {
          level--;
        }
      }
      else if (offset < 0 && offset < 32) {
        level++;
      }
      return clampX(level);
    }

    // Computes the row index of a point relative to the center point.
    private int yLevel(Vector3i point, Vector3i center)

    {
      int offset = center.z - point.z;
      int level = 11 - offset / 32;
      if (offset > 0) {
        if (offset > 32) {
          level--;
        }
      }
      else if (offset < 0 && offset < 32) {
        level++;
      }
      return clampY(level);
    }

    // Sets a bit in the flags array to mark a grid cell as visible.
    private void setFlag(int gridIdx)

    {
      flags[gridIdx / 64] |= 1L << gridIdx % 64;
    }

    private int clampX(int value)

    {
      return value < 0 ? 0 : value >= 24 ? 23 : value;
    }

    private int clampY(int value)

    {
      return value < 0 ? 0 : value >= 24 ? 23 : value;
    }

    // Returns the height at a point from the elevation map, relative to the
    // center cell (index 275) and scaled by vertShade.
    public int heightAt(Vector3i p1, Vector3i p2)

    {
      // Example: a table difference of 8 with vertShade 11 gives 88 >> 4 = 5 units above p2.y.
      mapCell(xLevel(p1, p2), yLevel(p1, p2));
      int index = column + row * 24;
      return ((valueTable[index] - valueTable[275]) * vertShade >> 4) + p2.y;
    }

    /**
     * Arrays are allocated and the table loaded only on the first call, so later calls only retune
     * horShade. Detail values other than 11, 13 and 15 keep the previous scale. This must run
     * before build or any lookup.
     */
    public void setDetail(int detail)

    {
      if (heights == null) {
        heights = new int[576];
      }
      if (camera == null) {
        camera = new IntPoint[576];
        for (int i = 0; i < 576; i++) {
          camera[i] = new IntPoint();
        }
      }
      if (flags == null) {
        flags = new long[9];
      }
      if (slopeX == null) {
        slopeX = new int[576];
      }
      if (slopeY == null) {
        slopeY = new int[576];
      }
      if (valueTable == null) {
        valueTable = ResourceCache.loadEntry("green");
      }
      switch(detail) {
      case 11:
        horShade = 15;
        break;
      case 13:
        horShade = 17;
        break;
      case 15:
        horShade = 19;
        break;
      default:
        break;
      }
    }

    // Builds the contour map for the current hole view, sampling
    // height values, projecting points, and flagging visible cells.
    public void build(Vector3i pos, HoleScene hole, int angleIn)

    {
      Vector3i point = new Vector3i();
      // The rotated offsets are shifted right by 8 to drop the fixed-point factor of the sin and
      // cos values.
      int sin = TrigMath.sinFixed(angleIn);
      int cos = TrigMath.cosFixed(angleIn);
      // Clearing first keeps visibility from an earlier build out of this one.
      for (int i = 0; i < flags.length; i++) {
        flags[i] = 0L;
      }
      for (int gridY = 0; gridY < 24; gridY++) {
        for (int gridX = 0; gridX < 24; gridX++) {
          int index = gridY * 24 + gridX;
          // Offsets run from -368 (cell 0) to 368 (cell 23) in steps of 32, and are then rotated
          // by angleIn and moved to pos.
          int offsetX = gridX * 32 - 368;
          int offsetZ = gridY * 32 - 368;
          point.x = offsetX * cos - offsetZ * sin >> 8;
          point.z = offsetX * sin + offsetZ * cos >> 8;
          point.x += pos.x;
          point.z += pos.z;
          // The rotated point is mapped back to a table cell relative to pos, so the height comes
          // from the table cell nearest the sample.
          mapCell(xLevel(point, pos), yLevel(point, pos));
          point.y = (valueTable[column + row * 24] - valueTable[275]) * horShade >> 4;
          point.y += pos.y;
          heights[index] = point.y;
          // A cell is marked only if it projects onto the screen and the probe at that point
          // reports flag 3; camera still holds whatever project wrote, even for unmarked cells.
          if (hole.project(point, camera[index])) {
            projector.point.copyFrom(point);
            hole.renderer.findHit(hole.scene, projector);
            if (projector.flag == 3) {
              setFlag(index);
            }
          }
        }
      }
      // The loops stop at 22 so the neighbor at +1 or one row down stays inside the grid. Segments
      // with both ends marked get their dash reset to 256, the middle of the 0..512 range.
      for (int gridY = 0; gridY < 23; gridY++) {
        for (int gridX = 0; gridX < 23; gridX++) {
          int index = gridY * 24 + gridX;
          if (isFlagged(index) && isFlagged(index + 1)) {
            slopeX[index] = 256;
          }
          // Swapping the loop variables lets the same pass visit vertical pairs: cell (row gridX,
          // column gridY) and the cell one row below it.
          int transposed = gridX * 24 + gridY;
          if (isFlagged(transposed) && isFlagged((gridX + 1) * 24 + gridY)) {
            slopeY[transposed] = 256;
          }
        }
      }
    }

    /**
     * Fills records[0..3] with the cell's corners: (col, r), (col+1, r), (col+1, r+1), (col, r+1).
     * records must hold at least four non-null entries. At the last column or row the clamp
     * repeats the same index, e.g. col 23 gives nextCol 23.
     */
    public void cellCorners(Vector3i p1, Vector3i p2, StateRecord[] records)

    {
      mapCell(xLevel(p1, p2), yLevel(p1, p2));
      int col = column;
      int r = row;
      records[0].height = ((valueTable[r * 24 + col] - valueTable[275]) * vertShade >> 4) + p2.y;
      records[0].gridX = col;
      records[0].gridZ = r;
      int nextCol = clampX(col + 1);
      records[1].height = ((valueTable[r * 24 + nextCol] - valueTable[275]) * vertShade >> 4) + p2.y;
      records[1].gridX = nextCol;
      records[1].gridZ = r;
      int cornerCol = clampX(col + 1);
      int cornerRow = clampY(r + 1);
      records[2].height = ((valueTable[cornerRow * 24 + cornerCol] - valueTable[275]) * vertShade >> 4) + p2.y;
      records[2].gridX = cornerCol;
      records[2].gridZ = cornerRow;
      int nextRow = clampY(r + 1);
      records[3].height = ((valueTable[nextRow * 24 + col] - valueTable[275]) * vertShade >> 4) + p2.y;
      records[3].gridX = col;
      records[3].gridZ = nextRow;
    }

    // Advances and draws the moving dashes along the visible grid segments;
    // the height difference of a segment sets the dash's speed.
    public void drawContours(Graphics graphics)

    {
      // Requires build to have filled camera, heights and flags. Horizontal segments are drawn for
      // rows below 14 between columns 10 and 13, and vertical ones for columns 10 to 13 between
      // rows 0 and 13.
      for (int i = 0; i < 23; i++) {
        for (int j = 0; j < 23; j++) {
          int index = i * 24 + j;
          int next = index + 1;
          if (i < 14 && j >= 10 && j <= 12 && isFlagged(index) && isFlagged(next)) {
            int diff = heights[index] - heights[next];
            // Each frame the dash moves by 4 times the height difference and wraps at either end.
            // For example, diff 3 moves it 12 per frame, and a flat segment keeps it still.
            slopeX[index] += diff << 2;
            if (slopeX[index] > 512) {
              slopeX[index] = 0;
            }
            else if (slopeX[index] < 0) {
              slopeX[index] = 512;
            }
            drawLine(graphics, camera[index].x, camera[index].y, camera[next].x, camera[next].y, slopeX[index]);
          }
          int top = j * 24 + i;
          int below = (j + 1) * 24 + i;
          if (j < 13 && i >= 10 && i <= 13 && isFlagged(top) && isFlagged(below)) {
            int spanX = Math.abs(camera[below].x - camera[top].x);
            int spanY = Math.abs(camera[below].y - camera[top].y);
            int diff = heights[top] - heights[below];
            // drawLine measures shallow lines from the first point and steep ones from the second.
            // Negating the step for steep segments keeps the dash moving toward the lower end, top
            // to below when top is higher, whichever way the segment is projected.
            if (spanX >= spanY) {
              slopeY[top] += diff << 2;
            }
            else {
              slopeY[top] -= diff << 2;
            }
            if (slopeY[top] < 0) {
              slopeY[top] = 512;
            }
            else if (slopeY[top] > 512) {
              slopeY[top] = 0;
            }
            drawLine(graphics, camera[top].x, camera[top].y, camera[below].x, camera[below].y, slopeY[top]);
          }
        }
      }
    }

    // Draws the contour grid overlay with shaded lines, colored by each
    // point's height relative to the center cell.
    public void drawGrid(Graphics graphics, Vector3i origin, int unusedValue)

    {
      // Sample 275 is the center cell, so colors show height relative to the middle of the grid.
      int reference = heights[275];
      for (int i = 0; i < 23; i++) {
        for (int j = 0; j < 23; j++) {
          int index = i * 24 + j;
          int next = index + 1;
          if (i < 14 && j >= 10 && j <= 12 && isFlagged(index) && isFlagged(next)) {
            if (heights[index] != heights[next]) {
              drawShadedLine(graphics, camera[index].x, camera[index].y, camera[next].x, camera[next].y,
                             slopeColor(heights[index], reference), slopeColor(heights[next], reference));
            }
            else {
              // When both ends have the same height the segment is drawn flat at the first point's
              // screen y.
              drawShadedLine(graphics, camera[index].x, camera[index].y, camera[next].x, camera[index].y,
                             slopeColor(heights[index], reference), slopeColor(heights[next], reference));
            }
          }
          int top = j * 24 + i;
          int below = (j + 1) * 24 + i;
          if (j < 13 && i >= 10 && i <= 13 && isFlagged(top) && isFlagged(below)) {
            drawShadedLine(graphics, camera[top].x, camera[top].y, camera[below].x, camera[below].y,
                           slopeColor(heights[top], reference), slopeColor(heights[below], reference));
          }
        }
      }
    }

}
