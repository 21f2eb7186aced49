/*
 * Mutable point with short coordinates; equalsVertex compares values, not identity.
 */
package common.render;

public final class Vertex {

   public short x;
   public short y;
   public short z;


   public final void copyFrom(Vertex other) {
    this.x = other.x;
    this.y = other.y;
    this.z = other.z;
   }

   public final boolean equalsVertex(Vertex other) {
    return this.x == other.x && this.y == other.y && this.z == other.z;
   }
}
