/*
 * Fixed-size pool of vertices, all created up front, with a parallel array of vectors of the same
 * length. setPoint overwrites a vertex in place, so references obtained from getPoint see the
 * change.
 */
package common.render;

public final class PointBuffer {

   protected final Vertex[] points;
   protected final Vector3i[] vectors;


   public PointBuffer(int count) {
    this.points = new Vertex[count];
    for (int i = 0; i < count; i++) {
     points[i] = new Vertex();
    }
    this.vectors = new Vector3i[count];
    for (int i = 0; i < count; i++) {
     vectors[i] = new Vector3i();
    }
   }

   public final int size() {
    return this.points.length;
   }

   public final Vertex getPoint(int index) {
    return this.points[index];
   }

   public final void setPoint(int index, short x, short y, short z) {
    this.points[index].x = x;
    this.points[index].y = y;
    this.points[index].z = z;
   }
}
