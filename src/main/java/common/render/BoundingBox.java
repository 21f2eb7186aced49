/*
 * Tracks the axis-aligned extent of points fed one at a time through extend. It keeps min, max and
 * their midpoint as mutable vectors, which the getters hand out directly.
 */
package common.render;

public class BoundingBox extends Depth {

   protected final Vector3i max = new Vector3i();
   protected final Vector3i min = new Vector3i();
   protected final Vector3i center = new Vector3i();


   public BoundingBox() {
    reset();
   }

   protected final void extend(short x, short y, short z) {
    if (x > this.max.x) {
     this.max.x = x;
    }
    if (y > this.max.y) {
     this.max.y = y;
    }
    if (z > this.max.z) {
     this.max.z = z;
    }
    if (x < this.min.x) {
     this.min.x = x;
    }
    if (y < this.min.y) {
     this.min.y = y;
    }
    if (z < this.min.z) {
     this.min.z = z;
    }
    // The center is the truncated integer midpoint, recomputed on every call: x values 3 and 8
    // give 5.
    this.center.x = (this.max.x + this.min.x) / 2;
    this.center.y = (this.max.y + this.min.y) / 2;
    this.center.z = (this.max.z + this.min.z) / 2;
   }

   protected final void reset() {
    // Starting max at the lowest int and min at the highest lets the first extend set both; until
    // that call, min is greater than max.
    this.max.x = Integer.MIN_VALUE;
    this.max.y = Integer.MIN_VALUE;
    this.max.z = Integer.MIN_VALUE;
    this.min.x = Integer.MAX_VALUE;
    this.min.y = Integer.MAX_VALUE;
    this.min.z = Integer.MAX_VALUE;
    this.center.x = 0;
    this.center.y = 0;
    this.center.z = 0;
   }

   public final Vector3i getMax() {
    return this.max;
   }

   public final Vector3i getMin() {
    return this.min;
   }
}
