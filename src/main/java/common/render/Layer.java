/*
 * A bounding box over the scene points named by the index list source, plus a fixed-capacity list
 * of primitives. The box is built once in the constructor, and allocateItems must be called before
 * addItem, which fills slots in order.
 */
package common.render;

public final class Layer
  extends BoundingBox {

   protected ShortArray parent;
   protected TexturedPrimitive[] items;
   protected int count;
   protected boolean visible = true;
   protected final ShortArray source;
   protected final Surface camera;
   protected final SceneModel scene;


   public Layer(SceneModel scene, ShortArray source, Surface camera) {
    this.source = source;
    this.camera = camera;
    PointBuffer points = scene.getPoints();
    for (int i = 0; i < source.size(); i++) {
     // Each source entry is an index into the scene's point buffer.
     Vertex point = points.getPoint(source.get(i));
     super.extend(point.x, point.y, point.z);
    }
    this.scene = scene;
   }

   public final int addItem(TexturedPrimitive item) {
    // When the array is full the item is dropped and the unchanged count is returned.
    if (this.count < this.items.length) {
     this.items[this.count] = item;
     this.count++;
    }
    return this.count;
   }

   public final ShortArray getSource() {
    return this.source;
   }

   public final void allocateItems(int capacity, boolean visible) {
    this.items = new TexturedPrimitive[capacity];
    this.visible = visible;
   }

   public final void setParent(ShortArray parent) {
    this.parent = parent;
   }

   public final ShortArray getParent() {
    return this.parent;
   }

   public final Surface getSurface() {
    return this.camera;
   }

   public final void removeLastItem() {
    if (this.count != 0) {
     // The freed slot is set to null so the array keeps no reference beyond count.
     this.items[--this.count] = null;
    }
   }

   public final TexturedPrimitive[] getItems() {
    return this.items;
   }

   public final int getCount() {
    return this.count;
   }
}
