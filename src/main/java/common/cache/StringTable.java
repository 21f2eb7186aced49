/*
 * Parses a binary text resource into an indexed array of strings. createFrom checks a five-byte
 * header, then loadStrings reads an entry count and a start offset and decodes each
 * length-prefixed UTF-16 entry one after another.
 */
package common.cache;

public class StringTable extends BaseResource {

   private StringBuffer[] strings;


   protected StringTable() {
   }

   private boolean loadStrings(byte[] data) {
    // The count is a short at byte 5, right after the header, and the offset of the first entry is
    // an int at byte 7.
    short count = PakUtil.readShort(data, 5);
    this.strings = new StringBuffer[count];
    int pos = PakUtil.readInt(data, 7);
    for (int i = 0; i < count; i++) {
     // Each stored length counts UTF-16 units, so it is doubled to get bytes: a length of 3 reads
     // 6 bytes after its 2-byte prefix.
     int len = PakUtil.readShort(data, pos) << 1;
     pos += 2;
     this.strings[i] = TextRenderer.decodeUtf16(data, pos, len);
     pos += len;
    }
    return true;
   }

   private static boolean isValidHeader(byte[] data) {
    return data[0] == 'I' && data[1] == 'G' && data[2] == 'L'
      ? data[3] != ResourceCache.TYPE_TEXT.intValue() ? false : data[4] == 1
      : false;
   }

   @Override
   protected BaseResource createFrom(byte[] data, String name, byte[] extra) {
    StringTable table;
    // A header mismatch yields null instead of an exception.
    if (!isValidHeader(data)) {
     table = null;
    } else {
     table = new StringTable();
     if (!table.loadStrings(data)) {
      table = null;
     }
    }
    return table;
   }

   public StringBuffer getString(int index) {
    return this.strings[index];
   }

   @Override
   public void release() {
   }
}
