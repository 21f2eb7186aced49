/*
 * Describes one touch region with a numeric label and two rectangles: left, top, right and bottom
 * form the hit area that TouchHandler tests, with right and bottom exclusive, while x, y, width
 * and height form the outline that paint draws. TouchHandler writes layerIndex, highlighted and
 * exited while it dispatches pointer events.
 */
package common.cache;

public class HotSpot {
   public int layerIndex;
   public int top;
   public int left;
   public int right;
   public int bottom;
   public int x;
   public int y;
   public int width;
   public int height;
   public int order;
   public boolean highlighted;
   public boolean exited;
   public int label;
   private boolean enabled;

   /**
    * Both rectangles start equal; setBounds turns width and height into right and bottom edges.
    */
   public HotSpot(int id, int x, int y, int width, int height) {
      this.label = id;
      this.setBounds(x, y, width, height);
      this.setRect(x, y, width, height);
      this.enabled = true;
   }

   public static String eventName(int type) {
      String name;
      switch (type) {
         case 1:
            name = "ENTER";
            break;
         case 2:
            name = "LEAVE";
            break;
         case 4:
            name = "ACTION_PRESS";
            break;
         case 5:
            name = "ACTION_RELEASE";
            break;
         default:
            name = "UNKNOWN " + type;
      }

      return name;
   }

   /**
    * ux and uy are the new absolute x and y, not a delta, and the same shift moves both rectangles
    * so their offset is kept. With x = 10 and y = 4, moveBy(15, 4) gives dx = 5 and dy = 0.
    */
   public void moveBy(int ux, int uy) {
      int dx = ux - this.x;
      int dy = uy - this.y;
      this.x = this.x + dx;
      this.y = this.y + dy;
      this.left = this.left + dx;
      this.top = this.top + dy;
      this.right = this.right + dx;
      this.bottom = this.bottom + dy;
   }

   public void setBounds(int ux, int uy, int uw, int uh) {
      this.left = ux;
      this.top = uy;
      this.right = ux + uw;
      this.bottom = uy + uh;
   }

   public void paint(common.javax.microedition.lcdui.Graphics g) {
      g.setColor(16777215);
      g.drawRect(this.x, this.y, this.width, this.height);
      g.drawString("" + this.label, this.x + 2, this.y + 2, 20);
      if (this.highlighted) {
         g.setColor(16776960);
         g.drawRect(this.x, this.y, this.width, this.height);
      }

   }

   /**
    * Disabling also drops the highlight, because TouchHandler skips disabled regions and would
    * never clear it.
    */
   public void setEnabled(boolean state) {
      this.enabled = state;
      if (!state) {
         this.highlighted = false;
      }

   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setRect(int ux, int uy, int uw, int uh) {
      this.x = ux;
      this.y = uy;
      this.width = uw;
      this.height = uh;
   }
}
