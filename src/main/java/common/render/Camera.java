package common.render;

public class Camera {

   protected int sinYaw;
   protected int sinPitch;
   protected int scaleX;
   protected int scaleY;
   protected Rectangle screen;
   protected final Vector3i position = new Vector3i();
   protected final IntPoint target = new IntPoint();
   protected final Vector3i relative = new Vector3i();
   protected final Vector3i rotated = new Vector3i();
   protected final Vector3i scratch = new Vector3i();
   protected final IntValue root = new IntValue();
   protected int nearPlane = TrigMath.toFixed8(TrigMath.fixedFromInt(2));
   protected int focalLength = TrigMath.toFixed8(TrigMath.fixedFromInt(2));
   protected int cosYaw = TrigMath.cosFixed(0);
   protected int cosPitch = TrigMath.cosFixed(0);


   public Camera() {
    this.position.x = 0;
    this.position.y = 0;
    this.position.z = 0;
    this.target.x = 0;
    this.target.y = 0;
   }

   public final Vector3i getPosition() {
    return this.position;
   }

   public final void setZoom(int value) {
    this.nearPlane = TrigMath.toFixed8(value);
    if (this.nearPlane <= 0) {
     this.nearPlane = 1;
    }
   }

   public final void setRotation(int yaw, int pitch) {
    this.target.x = yaw;
    this.target.y = pitch;
    this.cosYaw = TrigMath.cosFixed(this.target.x);
    this.sinYaw = TrigMath.sinFixed(this.target.x);
    this.cosPitch = TrigMath.cosFixed(this.target.y);
    this.sinPitch = TrigMath.sinFixed(this.target.y);
   }

   public final void setPosition(int x, int y, int z) {
    this.position.x = x;
    this.position.y = y;
    this.position.z = z;
   }

   public final void transform(Vertex v, Vector3i out) {
    this.relative.x = TrigMath.intToFixed(v.x) - TrigMath.passThrough(this.position.x);
    this.relative.y = TrigMath.intToFixed(v.y) - TrigMath.passThrough(this.position.y);
    this.relative.z = TrigMath.intToFixed(v.z) - TrigMath.passThrough(this.position.z);
    this.rotated.x = this.cosYaw * this.relative.x - this.sinYaw * this.relative.z >> 4;
    this.rotated.y = -this.relative.y;
    this.rotated.z = this.sinYaw * this.relative.x + this.cosYaw * this.relative.z >> 4;
    out.x = this.rotated.x;
    out.y = this.cosPitch * this.rotated.y - (this.sinPitch * this.rotated.z >> 4) >> 4;
    out.z = this.sinPitch * this.rotated.y + (this.cosPitch * this.rotated.z >> 4) >> 4;
   }

   public final void setViewport(Rectangle viewport, int scaleX, int scaleY) {
    this.screen = viewport;
    this.scaleX = scaleX;
    this.scaleY = scaleY;
   }

   public final void transform(Vector3i p, Vector3i out) {
    this.relative.x = TrigMath.intToFixed(p.x) - TrigMath.passThrough(this.position.x);
    this.relative.y = TrigMath.intToFixed(p.y) - TrigMath.passThrough(this.position.y);
    this.relative.z = TrigMath.intToFixed(p.z) - TrigMath.passThrough(this.position.z);
    this.rotated.x = this.cosYaw * this.relative.x - this.sinYaw * this.relative.z >> 4;
    this.rotated.y = -this.relative.y;
    this.rotated.z = this.sinYaw * this.relative.x + this.cosYaw * this.relative.z >> 4;
    out.x = this.rotated.x;
    out.y = this.cosPitch * this.rotated.y - (this.sinPitch * this.rotated.z >> 4) >> 4;
    out.z = this.sinPitch * this.rotated.y + (this.cosPitch * this.rotated.z >> 4) >> 4;
   }

   public boolean project(Vector3i p, IntPoint out) {
    boolean projected;
    if (p.z < this.nearPlane) {
     projected = false;
    } else {
     out.x = TrigMath.mulDiv(p.x, this.scaleX, p.z) + this.screen.centerX;
     out.y = TrigMath.mulDiv(p.y, this.scaleY, p.z) + this.screen.centerY;
     projected = true;
    }
    return projected;
   }

   public final IntPoint getTarget() {
    return this.target;
   }

   public final void setFocalLength(int value) {
    this.focalLength = TrigMath.toFixed8(value);
    if (this.focalLength <= 0) {
     this.focalLength = 1;
    }
   }

   public final void transformRelative(Vector3i p, Vector3i out) {
    this.relative.x = p.x - this.position.x;
    this.relative.y = p.y - this.position.y;
    this.relative.z = p.z - this.position.z;
    this.rotated.x = this.cosYaw * this.relative.x - this.sinYaw * this.relative.z >> 4;
    this.rotated.y = -this.relative.y;
    this.rotated.z = this.sinYaw * this.relative.x + this.cosYaw * this.relative.z >> 4;
    out.x = this.rotated.x;
    out.y = this.cosPitch * this.rotated.y - (this.sinPitch * this.rotated.z >> 4) >> 4;
    out.z = this.sinPitch * this.rotated.y + (this.cosPitch * this.rotated.z >> 4) >> 4;
   }

   public char kind() {
    return '\u0000';
   }

   public boolean project(Vector3i p, Vector3i out) {
    boolean projected;
    if (p.z < this.nearPlane) {
     projected = false;
    } else {
     out.x = TrigMath.mulDiv(p.x, this.scaleX, p.z) + this.screen.centerX;
     out.y = TrigMath.mulDiv(p.y, this.scaleY, p.z) + this.screen.centerY;
     projected = true;
    }
    return projected;
   }
}
