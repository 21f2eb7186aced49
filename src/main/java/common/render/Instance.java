/*
 * Pairs a camera with a scene model. The bounds getters read the scene's box, so setScene must be
 * called before them.
 */
package common.render;

public final class Instance {

   protected Camera model;
   protected SceneModel layer;


   public final SceneModel getScene() {
    return this.layer;
   }

   public final void setScene(SceneModel scene) {
    this.layer = scene;
   }

   public final void setCamera(Camera camera) {
    this.model = camera;
   }

   public final Vector3i getMax() {
    return this.layer.getMax();
   }

   public final Vector3i getMin() {
    return this.layer.getMin();
   }
}
