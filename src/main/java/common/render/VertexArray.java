/*
 * Fixed-length array of vertices, all created at construction. setVertex overwrites one in place,
 * so a Vertex returned by getVertex reflects later writes.
 */
package common.render;

public class VertexArray {

   protected final Vertex[] vertices;


   public VertexArray(int count) {
    this.vertices = new Vertex[count];
    for (int i = 0; i < count; i++) {
     vertices[i] = new Vertex();
    }
   }

   public final int size() {
    return this.vertices.length;
   }

   public final Vertex getVertex(int index) {
    return this.vertices[index];
   }

   public final void setVertex(int index, short x, short y, short z) {
    this.vertices[index].x = x;
    this.vertices[index].y = y;
    this.vertices[index].z = z;
   }
}
