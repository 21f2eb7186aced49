/*
 * Holds one reusable StringBuffer that setText fills and formatInt and formatString edit in place.
 * Each format call replaces only the first matching placeholder and returns this so calls can be
 * chained.
 */
package common.cache;

public class TextBuilder {

   private StringBuffer buffer;


   public TextBuilder(int capacity) {
    this.buffer = new StringBuffer(capacity);
   }


   public TextBuilder formatInt(int value) {
    StringBuffer buffer = this.buffer;
    for (int i = 0; i < buffer.length(); i++) {
     // The i + 1 bound stops a trailing lone percent sign from being read past the end. Deleting
     // twice at i removes both placeholder characters, so "Lv %d" with 5 becomes "Lv 5".
     if (buffer.charAt(i) == '%' && i + 1 < buffer.length() && buffer.charAt(i + 1) == 'd') {
      buffer.deleteCharAt(i);
      buffer.deleteCharAt(i);
      buffer.insert(i, value);
      break;
     }
    }
    return this;
   }

   public TextBuilder setText(String text) {
    this.buffer.setLength(0);
    this.buffer.append(text);
    return this;
   }

   public TextBuilder setText(StringBuffer text) {
    this.buffer.setLength(0);
    this.buffer.append(text);
    return this;
   }

   /**
    * Returns the live buffer, so a later setText or format call changes what the caller holds.
    */
   public StringBuffer getBuffer() {
    return this.buffer;
   }

   public TextBuilder formatString(StringBuffer value) {
    StringBuffer buffer = this.buffer;
    for (int i = 0; i < buffer.length(); i++) {
     if (buffer.charAt(i) == '%' && i + 1 < buffer.length() && buffer.charAt(i + 1) == 's') {
      buffer.deleteCharAt(i);
      buffer.deleteCharAt(i);
      buffer.insert(i, value);
      break;
     }
    }
    return this;
   }
}
