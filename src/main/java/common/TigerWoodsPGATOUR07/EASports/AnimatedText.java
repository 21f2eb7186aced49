/*
 * Holds one string to draw at a fixed position through a TextRenderer, either plainly or with a
 * per-character frame index that cycles through frameCount frames. show stores the text and an
 * optional expiry and, for the animated mode, calls startAnimation to seed staggered indices.
 * update must then be called regularly: it clears the text once its expiry passes, or advances
 * every index once per frameDelay milliseconds. draw renders only while ready, and the static
 * frame settings are shared by every instance.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.cache.TextRenderer;
import common.javax.microedition.lcdui.Graphics;

public class AnimatedText {
   public static int frameDelay = 100;
   public static int frameStep = 1;
   public static int frameCount = 4;
   private TextRenderer font;
   private char[] text;
   private int x;
   private int y;
   /**
    * Absolute wall-clock time in milliseconds after which update clears the text; 0 means the text
    * never expires.
    */
   private long expireTime;
   private AnimationMode mode;
   private boolean ready;
   /**
    * One frame index per character, handed to renderCharsWithOffsets; it is only allocated by
    * startAnimation.
    */
   private int[] frameIndex;
   private long nextFrameTime;

   public AnimatedText() {
      this.clear();
   }

   public void show(TextRenderer font, String text, int x, int y, long duration, AnimationMode mode) {
      if (font != null && text != null && text.length() > 0) {
         this.font = font;
         this.text = text.toCharArray();
         this.x = x;
         this.y = y;
         // A duration of zero or less leaves the text on screen until clear is called.
         if (duration > 0L) {
            this.expireTime = System.currentTimeMillis() + duration;
         } else {
            this.expireTime = 0L;
         }

         // startAnimation sets the animated mode itself, with fresh offsets.
         this.mode = AnimationMode.STATIC;
         if (mode == AnimationMode.ANIMATED) {
            this.startAnimation();
         }

         this.ready = true;
      }
   }

   public void draw(Graphics g) {
      if (this.ready) {
         switch(this.mode) {
         case STATIC:
            this.font.renderChars(g, this.text, this.x, this.y, 4608);
            break;
         case ANIMATED:
            this.font.renderCharsWithOffsets(g, this.text, this.x, this.y, 4608, this.frameIndex);
            break;
         default:
            break;
         }

      }
   }

   public boolean isAnimated() {
      return this.mode == AnimationMode.ANIMATED;
   }

   public boolean isReady() {
      return this.ready;
   }

   public boolean hasExpiry() {
      return this.expireTime > 0L;
   }

   public void clear() {
      this.font = null;
      this.text = null;
      this.expireTime = 0L;
      this.mode = AnimationMode.STATIC;
      this.ready = false;
   }

   public void startAnimation() {
      // Needs text to be set by show first, since the index array is sized from it; an animation
      // already running is left untouched rather than restarted.
      if (this.mode != AnimationMode.ANIMATED) {
         this.mode = AnimationMode.ANIMATED;
         this.frameIndex = new int[this.text.length];

         for(int i = 0; i < this.frameIndex.length; ++i) {
            // Neighbouring characters start one frame apart, so with frameCount 4 and five
            // characters the indices begin 0, 1, 2, 3, 0.
            this.frameIndex[i] = i % frameCount;
         }

         this.nextFrameTime = System.currentTimeMillis() + (long) frameDelay;
      }
   }

   public void update() {
      if (this.ready) {
         // The strict comparison clears the text on the first update after the deadline has
         // passed.
         if (this.expireTime > 0L && this.expireTime < System.currentTimeMillis()) {
            this.clear();
         } else {
            long now = System.currentTimeMillis();
            if (this.mode == AnimationMode.ANIMATED) {
               if (this.nextFrameTime < now) {
                  // The next frame is timed from now, not from the old deadline, so a late update
                  // does not trigger catch-up frames.
                  this.nextFrameTime = now + (long) frameDelay;

                  for(int i = 0; i < this.frameIndex.length; ++i) {
                     // Each index steps by one and wraps, so with frameCount 4 an index of 3
                     // becomes 0.
                     this.frameIndex[i] = ++this.frameIndex[i] % frameCount;
                  }
               }

            }
         }
      }
   }
}
