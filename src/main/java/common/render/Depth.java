/*
 * Orders objects by a depth value, where a larger value counts as nearer.
 */
package common.render;

public class Depth {

   protected int depth;


   public boolean isNearerThan(Depth other) {
    return this.depth > other.depth;
   }

   public boolean isFurtherThan(Depth other) {
    return this.depth < other.depth;
   }
}
