/*
 * Screen rectangle that stores its edges, size, center and flags; set derives the edges and center
 * from position and size.
 */
package common.render;

public final class Rectangle {

   public int left = 0;
   public int top = 0;
   public int right = 0;
   public int bottom = 0;
   public int centerX = 0;
   public int centerY = 0;
   public int width = 0;
   public int height = 0;
   public int flags = 0;


   protected Rectangle() {
   }

   public final void set(int left, int top, int width, int height, int flags) {
    this.left = left;
    this.top = top;
    // Right and bottom are inclusive and the center uses integer halving: left 10 with width 20
    // gives right 29 and centerX 20.
    this.right = this.left + width - 1;
    this.bottom = this.top + height - 1;
    this.centerX = this.left + width / 2;
    this.centerY = this.top + height / 2;
    this.width = width;
    this.height = height;
    this.flags = flags;
   }

   public final void copyFrom(Rectangle other) {
    this.left = other.left;
    this.top = other.top;
    this.right = other.right;
    this.bottom = other.bottom;
    this.centerX = other.centerX;
    this.centerY = other.centerY;
    this.width = other.width;
    this.height = other.height;
    this.flags = other.flags;
   }

   public final boolean contains(Rectangle other) {
    // True when other lies entirely inside this rectangle, edges included.
    return other.left >= this.left && other.top >= this.top && other.right <= this.right
      && other.bottom <= this.bottom;
   }
}
