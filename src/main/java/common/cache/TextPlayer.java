/*
 * Steps through a named frame sequence found on a sprite or on a sprite holder, tracking elapsed
 * time and the current frame, and tells registered TextSink listeners about each frame change and
 * about the end of the sequence. init creates the listener list and then calls load, which finds
 * the sequence and calls reset, which walks that list. So init must run before reset, advance or
 * addListener.
 */
package common.cache;

import java.util.Vector;

public class TextPlayer {

   private RecordInfo timeline;
   private int elapsed;
   private short frameIndex;
   private byte finished;
   private Vector listeners;
   private Sprite sprite;
   private SpriteHolder holder;


   protected TextPlayer(Sprite sprite) {
    this.sprite = sprite;
    this.holder = null;
   }

   public TextPlayer(SpriteHolder holder) {
    this.holder = holder;
    this.sprite = null;
   }

   public void reset() {
    this.elapsed = 0;
    this.frameIndex = 0;
    this.finished = 0;
    short frame = this.timeline.values[this.frameIndex];
    String part = this.timeline.name;
    for (int i = 0; i < this.listeners.size(); i++) {
     ((TextSink) this.listeners.elementAt(i)).showTextWithFlags(part, frame);
    }
   }

   /**
    * The frame index is elapsed time divided by the per-frame length, capped at the last frame,
    * and every skipped frame is still reported. With length 100 and 4 frames, elapsed 250 gives
    * frame 2, while elapsed 450 reaches frame 3, leaves 50 over, clamps elapsed to 400 and marks
    * the sequence finished.
    */
   public void advance(int time) {
    if (this.finished != 1) {
     this.elapsed += time;
     int maxIndex = this.timeline.flags - 1;
     int i = Math.min(this.elapsed / this.timeline.length, maxIndex);
     while (this.frameIndex < i) {
      this.frameIndex++;
      short frame = this.timeline.values[this.frameIndex];
      for (int j = 0; j < this.listeners.size(); j++) {
       ((TextSink) this.listeners.elementAt(j)).showTextWithFlags(this.timeline.name, frame);
      }
     }
     int remaining = this.elapsed - this.timeline.flags * this.timeline.length;
     if (remaining > 0) {
      this.elapsed -= remaining;
      this.finished = 1;
      for (int j = 0; j < this.listeners.size(); j++) {
       ((TextSink) this.listeners.elementAt(j)).showText(this.timeline.name);
      }
      advance(remaining);
     }
    }
   }

   public void addListener(TextSink listener) {
    this.listeners.addElement(listener);
    // A new listener is told the current frame at once instead of waiting for the next change.
    listener.showTextWithFlags(this.timeline.name, this.timeline.values[this.frameIndex]);
   }

   public void draw(common.javax.microedition.lcdui.Graphics g, int x, int y) {
    // A player built from a sprite draws with that sprite; otherwise it draws through the holder.
    if (this.sprite != null) {
     this.sprite.draw(g, x, y, this.timeline.values[this.frameIndex]);
    } else {
     this.holder.drawTile(g, x, y, this.timeline.values[this.frameIndex], 0, 9);
    }
   }

   public boolean init(String name) {
    this.listeners = new Vector(2);
    return load(name);
   }

   public short getFrameIndex() {
    return this.frameIndex;
   }

   public boolean load(String name) {
    if (this.sprite != null) {
     this.timeline = this.sprite.findPart(name);
    } else {
     this.timeline = this.holder.sprite.findPart(name);
    }
    if (this.timeline == null) {
     return false;
    } else {
     reset();
     return true;
    }
   }

   public int getFrameDuration() {
    return this.timeline.length;
   }
}
