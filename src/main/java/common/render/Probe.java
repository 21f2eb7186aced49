/*
 * Bundles a preallocated point, a vertex and a flag byte.
 */
package common.render;

public final class Probe {

   public final Vector3i point = new Vector3i();
   public final Vertex vertex = new Vertex();
   public byte flag = 0;
}
