/*
 * Bounding box over every point of a point buffer, computed once at construction. It also holds a
 * fixed number of layer slots, filled in order through addLayer, and an optional root vertex
 * array.
 */
package common.render;

public class SceneModel
  extends BoundingBox {

   protected VertexArray root;
   protected final PointBuffer points;
   protected final Layer[] layers;


   public SceneModel(PointBuffer points, int layerCount) {
    this.points = points;
    super.reset();
    int count = points.size();
    for (int i = 0; i < count; i++) {
     Vertex point = points.getPoint(i);
     super.extend(point.x, point.y, point.z);
    }
    // Slots start out null and are claimed only through addLayer.
    this.layers = new Layer[layerCount];
   }

   public final int size() {
    return this.layers.length;
   }

   public final Layer getLayer(int index) {
    return this.layers[index];
   }

   public final void setRoot(VertexArray root) {
    this.root = root;
   }

   public final boolean addLayer(Layer layer) {
    int index = 0;
    // Find the first free slot; a layer already present is not added twice.
    while (true) {
     // Running past the end means every slot is taken, so the layer is not stored and false is
     // returned.
     if (index >= this.layers.length) {
      index = -1;
      break;
     }
     if (this.layers[index] == layer) {
      return false;
     }
     if (this.layers[index] == null) {
      break;
     }
     index++;
    }
    boolean added;
    if (index != -1) {
     this.layers[index] = layer;
     added = true;
    } else {
     added = false;
    }
    return added;
   }

   public final PointBuffer getPoints() {
    return this.points;
   }

   public final VertexArray getRoot() {
    return this.root;
   }
}
