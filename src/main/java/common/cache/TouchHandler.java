/*
 * pointerPressed, pointerDragged and pointerReleased fill the queues, and nextEvent polls one
 * event and runs processEvent over the static regions list, which every instance shares. Region
 * changes reach the subclass through notifyRegion with codes 1 enter, 2 leave, 4 press and 5
 * release. Regions on layer 0 act alone, while layers 1 to 3 each track one active region. Queued
 * flick keys reach dispatchKey through dispatchPendingKey.
 */
package common.cache;

import java.util.Vector;

/**
 * Turns pointer press, drag and release into packed events in a ring queue, plus flick
 * keys in a second queue. A consumer drains them through nextEvent and dispatchPendingKey, and
 * regions get notifications through notifyRegion.
 */
public abstract class TouchHandler extends common.javax.microedition.lcdui.keys.KeyedDisplayable {
   private long startTime;
   /**
    * True from a press or drag until release or clearQueue; pollEvent makes move and hold events
    * only while it is set.
    */
   private boolean down;
   protected boolean changed;
   private int startX;
   private int startY;
   private boolean flickSent;
   private boolean strongFlickSent;
   private int flickDirection;
   private int pointerX;
   private int pointerY;
   private int lastX;
   private int lastY;
   private boolean pressed;
   private final Object eventLock = new Object();
   /**
    * Ring of 32 slots with one always left empty, so it holds up to 31 events and head == tail
    * means empty; events arriving when it is full are dropped.
    */
   private int[] eventQueue;
   private int queueHead;
   private int queueTail;
   private boolean anyActive;
   public static Vector regions;
   private boolean hasSecondary;
   private int flags;
   private int curX;
   private int curY;
   /**
    * Indexed by layer 1 to 3: the region that holds each layer's highlight.
    */
   private HotSpot activeRegions[];
   private boolean secondaryActive[];
   private HotSpot savedRegions[];
   private HotSpot pendingRegions[];
   /**
    * Per layer, whether one of its regions was entered or left during the current event.
    */
   private boolean regionEntered[];
   private boolean regionLeft[];
   private int[] keyQueue;
   private int keyHead;
   private int keyTail;
   private final Object keyLock;

   public TouchHandler(boolean relative) {
      super(false);
      this.eventQueue = new int[32];
      this.queueHead = 0;
      this.queueTail = 0;
      this.activeRegions = new HotSpot[4];
      this.secondaryActive = new boolean[4];
      this.savedRegions = new HotSpot[4];
      this.pendingRegions = new HotSpot[4];
      this.regionEntered = new boolean[4];
      this.regionLeft = new boolean[4];
      this.keyQueue = new int[16];
      this.keyHead = 0;
      this.keyTail = 0;
      this.keyLock = new Object();
      this.setFullscreen(true);
      this.resetGesture(0, 0);
   }

   // Packs x (bits 14-23), y (bits 4-13) and the event type (bits 0-3) into one int.
   private int encodeEvent(int type, int x, int y) {
      // Coordinates above 1023 wrap. Type 6 at (100, 50) packs to 1638400 + 800 + 6 = 1639206;
      // every queued or made type is nonzero, so 0 can mean no event.
      return (x & 1023) << 14 | (y & 1023) << 4 | type & 15;
   }

   /**
    * Inside the region, the enter pass sends 1 unless the region is already highlighted or exited
    * this event, or on layers 1 to 3 another region of its layer left. It sends 4 on any press
    * event (type 6) and makes a layered region its layer's active one. The leave pass sends 5 then
    * 2 on a release inside, and 2 to a highlighted region the pointer is outside; a release
    * outside clears the highlight with no notification.
    */
   private void dispatchRegion(HotSpot region, boolean isEnter) {
      int i = region.layerIndex;
      if (this.curX >= region.left && this.curX < region.right && this.curY >= region.top && this.curY < region.bottom) {
         if (isEnter) {
            if (!region.exited && !region.highlighted) {
               if (i == 0) {
                  region.highlighted = true;
                  this.changed |= this.notifyRegion(region, (short)1);
               } else if (!this.regionLeft[i]) {
                  region.highlighted = true;
                  this.changed |= this.notifyRegion(region, (short)1);
                  this.activeRegions[i] = region;
                  this.regionEntered[i] = true;
               }
            }

            if ((this.flags & 6) == 6) {
               region.highlighted = true;
               this.changed |= this.notifyRegion(region, (short)4);
               if (i != 0) {
                  this.activeRegions[i] = region;
                  this.regionEntered[i] = true;
               }
            }
         } else if ((this.flags & 8) == 8) {
            region.highlighted = false;
            this.changed |= this.notifyRegion(region, (short)5);
            this.changed |= this.notifyRegion(region, (short)2);
            region.exited = true;
            if (i != 0) {
               this.regionLeft[i] = true;
               this.regionEntered[i] = false;
            }
         }
      } else if (!isEnter) {
         if (region.highlighted) {
            region.highlighted = false;
            this.changed |= this.notifyRegion(region, (short)2);
            region.exited = true;
            if (i != 0) {
               this.regionLeft[i] = true;
               this.regionEntered[i] = false;
            }
         }

         if ((this.flags & 8) == 8) {
            region.highlighted = false;
            region.exited = true;
         }
      }

   }

   private void queueEvent(int encoded) {
      synchronized(this.eventLock) {
         if ((this.queueTail + 1) % 32 != this.queueHead) {
            this.eventQueue[this.queueTail++] = encoded;
            this.queueTail %= 32;
         }

      }
   }

   private void queueKey(int direction, boolean press) {
      synchronized(this.keyLock) {
         // Direction 0 is dropped. Bits 0 to 2 carry the direction and bit 3 the strong flag, in a
         // 16-slot ring holding up to 15.
         if (direction != 0 && (this.keyTail + 1) % 16 != this.keyHead) {
            this.keyQueue[this.keyTail++] = 7 & direction | (press ? 8 : 0);
            this.keyTail %= 16;
         }

      }
   }

   /**
    * Queued events come first. With the queue empty, the pointer down and mask nonzero, bit 1 asks
    * for a hold event (type 3) when the pointer has not moved since the last poll, and bit 2 for a
    * move event (type 2) when it has; the new position is recorded even when bit 2 is clear.
    */
   private int pollEvent(int mask) {
      synchronized(this.eventLock) {
         int result;
         if (this.queueHead != this.queueTail) {
            result = this.eventQueue[this.queueHead];
            ++this.queueHead;
            this.queueHead %= 32;
         } else {
            result = 0;
            if (this.down && mask != 0) {
               if (this.pointerX == this.lastX && this.pointerY == this.lastY) {
                  if ((mask & 1) != 0) {
                     return this.encodeEvent(3, this.pointerX, this.pointerY);
                  }
               } else {
                  this.lastX = this.pointerX;
                  this.lastY = this.pointerY;
                  if ((mask & 2) != 0) {
                     return this.encodeEvent(2, this.pointerX, this.pointerY);
                  }
               }
            }
         }

         return result;
      }
   }

   /**
    * Layer scratch state is cleared per event. Because leaves run before enters, a region left and
    * another entered by one event report the leave first. In pass 0 the first region met in a
    * layer is exchanged with that layer's active region, so the active one is checked for leaving
    * first. With layers in use and nothing highlighted afterwards, every layer loses its active
    * region.
    */
   private boolean processEvent(int rawEvent) {
      this.changed = false;
      this.flags = rawEvent;
      this.curX = rawEvent >> 14 & 1023;
      this.curY = rawEvent >> 4 & 1023;
      int o;
      if (this.hasSecondary) {
         for(o = 1; o < 4; ++o) {
            this.regionLeft[o] = false;
            this.secondaryActive[o] = false;
            this.savedRegions[o] = null;
            this.pendingRegions[o] = null;
         }
      }

      boolean anyHighlighted = false;

      // First pass handles leaving regions, second pass handles entering them.
      for(o = 0; o <= 1; ++o) {
         for(int i = 0; i < regions.size(); ++i) {
            HotSpot region = (HotSpot)regions.elementAt(i);
            int layer = region.layerIndex;
            if (o == 0) {
               region.exited = false;
            }

            if (region.isEnabled()) {
               if (layer == 0) {
                  this.dispatchRegion(region, o == 1);
               } else {
                  if (this.secondaryActive[layer]) {
                     if (region == this.savedRegions[layer]) {
                        region = this.pendingRegions[layer];
                     }
                  } else if (this.activeRegions[layer] != null) {
                     this.secondaryActive[layer] = true;
                     this.pendingRegions[layer] = region;
                     region = this.savedRegions[layer] = this.activeRegions[layer];
                  }

                  if (o == 0) {
                     if (!this.regionLeft[region.layerIndex]) {
                        this.dispatchRegion(region, false);
                     }
                  } else if (!this.regionEntered[layer]) {
                     this.dispatchRegion(region, true);
                  }
               }

               anyHighlighted |= region.highlighted;
            }
         }
      }

      if (!anyHighlighted && this.hasSecondary) {
         for(o = 1; o < 4; ++o) {
            this.activeRegions[o] = null;
         }
      }

      this.anyActive = anyHighlighted;
      return this.changed;
   }

   /**
    * One axis must exceed twice the other: +x gives 1, -x 2, +y 4, -y 3, anything more diagonal 0.
    * dx 30, dy 10 gives 1; dx 30, dy 20 gives 0.
    */
   private static int flickDirection(int dx, int dy) {
      return dx > Math.abs(dy) * 2 ? 1 : (-dx > Math.abs(dy) * 2 ? 2 : (dy > Math.abs(dx) * 2 ? 4 : (-dy > Math.abs(dx) * 2 ? 3 : 0)));
   }

   private void resetState() {
      this.down = false;
      this.pointerX = 0;
      this.lastX = 0;
      this.pointerY = 0;
      this.lastY = 0;
   }

   private int nextKey() {
      synchronized(this.keyLock) {
         int result;
         if (this.keyHead != this.keyTail) {
            result = this.keyQueue[this.keyHead];
            ++this.keyHead;
            this.keyHead %= 16;
         } else {
            result = 0;
         }

         return result;
      }
   }

   private void startGesture(int x, int y) {
      this.resetGesture(x, y);
   }

   private boolean consumeFlick(int x, int y) {
      if (!this.flickSent && !this.strongFlickSent) {
         return false;
      } else {
         this.strongFlickSent = false;
         this.flickSent = false;
         return true;
      }
   }

   /**
    * Acts only beyond 10 pixels from the gesture start. distSq * 1000000 / elapsed² is the squared
    * speed in pixels per second, so 900 means 30 pixels per second, and slower motion restarts the
    * gesture here: 20 pixels over 1000 ms gives 400. A fast move queues one flick, and a later one
    * beyond 100 pixels in the same direction queues one strong flick.
    */
   private boolean detectFlick(int x, int y) {
      boolean fired = false;
      int dx = x - this.startX;
      int dy = y - this.startY;
      int distSq = dx * dx + dy * dy;
      if (distSq > 100) {
         int elapsed = (int)(System.currentTimeMillis() - this.startTime);
         if (elapsed == 0) {
            return false;
         }

         int w_coeff = (int)((long)distSq * 1000000L / ((long)elapsed * elapsed));
         if (w_coeff >= 900) {
            if (!this.flickSent) {
               this.flickDirection = flickDirection(dx, dy);
               if (this.flickDirection != 0) {
                  this.flickSent = true;
                  this.queueKey(this.flickDirection, false);
                  fired = true;
               }
            }

            if (this.flickSent && !this.strongFlickSent && distSq > 10000) {
               int dir2 = flickDirection(dx, dy);
               if (dir2 == this.flickDirection) {
                  this.strongFlickSent = true;
                  this.queueKey(this.flickDirection, true);
                  fired = true;
               }
            }
         } else {
            this.resetGesture(x, y);
         }
      }

      return fired;
   }

   protected boolean hasPendingInput() {
      synchronized(this.keyLock) {
         return this.keyHead != this.keyTail;
      }
   }

   // Returns 0 when the event was consumed by a region.
   protected int nextEvent(int policy) {
      // policy is the mask pollEvent uses for hold and move events; 0 also comes back when nothing
      // is waiting.
      int rawEvent = this.pollEvent(policy);
      if (rawEvent != 0 && this.processEvent(rawEvent)) {
         rawEvent = 0;
      }

      return rawEvent;
   }

   /**
    * Drops queued pointer events and pointer state but leaves flick keys and pressed untouched, so
    * a press still held keeps new presses blocked until its release.
    */
   public void clearQueue() {
      synchronized(this.eventLock) {
         this.queueTail = 0;
         this.queueHead = 0;
         this.resetState();
      }
   }

   /**
    * Press handler: pressed ignores repeats until pointerReleased runs. It queues a type 6 event and starts
    * flick timing.
    */
   @Override
   public void pointerPressed(int x, int y) {
      if (!this.pressed) {
         this.pressed = true;
         this.down = true;
         this.pointerX = x;
         this.lastX = x;
         this.pointerY = y;
         this.lastY = y;
         this.queueEvent(this.encodeEvent(6, x, y));
         this.startGesture(x, y);
      }

   }

   /**
    * Any layer other than 0 turns on the per-layer bookkeeping; layerIndex must lie in 0 to 3 to
    * fit the four-slot arrays.
    */
   public void addRegion(HotSpot region) {
      regions.addElement(region);
      if (region.layerIndex != 0) {
         this.hasSecondary = true;
      }

   }

   protected void paintRegions(common.javax.microedition.lcdui.Graphics g) {
      for(int i = 0; i < regions.size(); ++i) {
         HotSpot r = (HotSpot)regions.elementAt(i);
         if (r.isEnabled()) {
            this.paintRegion(g, r);
         }
      }

   }

   public abstract void paintRegion(common.javax.microedition.lcdui.Graphics g, HotSpot region);

   abstract boolean dispatchKey(int direction, boolean strong);

   public abstract boolean notifyRegion(HotSpot region, short event);

   /**
    * Queues a release event (type 8) even without an earlier press, and clears both flick flags so
    * nothing carries into the next gesture.
    */
   @Override
   public void pointerReleased(int x, int y) {
      this.pressed = false;
      this.consumeFlick(x, y);
      this.queueEvent(this.encodeEvent(8, x, y));
      this.down = false;
   }

   public boolean isPressed() {
      return this.down;
   }

   public boolean isDragged() {
      return this.pressed;
   }

   /**
    * Also clears each layer's active and entered state, so a new region set starts with no
    * highlight carried over.
    */
   public void clearRegions() {
      regions.removeAllElements();
      if (this.hasSecondary) {
         for(int i = 1; i < 4; ++i) {
            this.regionEntered[i] = false;
            this.activeRegions[i] = null;
         }

         this.hasSecondary = false;
      }

   }

   /**
    * Marks the pointer down and records its position for pollEvent's move and hold events, then
    * checks for a flick.
    */
   @Override
   protected void pointerDragged(int x, int y) {
      this.down = true;
      pointerX = x;
      pointerY = y;
      this.detectFlick(x, y);
   }

   public void resetGesture(int x, int y) {
      this.startX = x;
      this.startY = y;
      this.flickSent = false;
      this.strongFlickSent = false;
      this.startTime = System.currentTimeMillis();
   }

   public boolean isAnyActive() {
      return this.anyActive;
   }

   /**
    * Unpacks a key packed by queueKey into direction and strong flag; false when the key queue is
    * empty.
    */
   protected boolean dispatchPendingKey() {
      int smallKey = this.nextKey();
      return smallKey != 0 ? this.dispatchKey(7 & smallKey, (smallKey & 8) == 8) : false;
   }

   /**
    * Sends release then leave to each enabled highlighted region; return values are ignored, so
    * changed is not updated.
    */
   public void releaseRegions() {
      for(int i = 0; i < regions.size(); ++i) {
         HotSpot r = (HotSpot)regions.elementAt(i);
         if (r.isEnabled() && r.highlighted) {
            r.highlighted = false;
            this.notifyRegion(r, (short)5);
            this.notifyRegion(r, (short)2);
         }
      }

   }

   static {
      regions = new Vector();
   }
}
