/*
 * Builds a frame sheet from loader bytes. A header names a PNG sheet loaded through ResourceCache,
 * then gives the frame size, a source rectangle inside the sheet and named parts, and from version
 * 2 an anchor offset. draw maps a frame index to a cell of that rectangle in row-major order, and
 * release returns the sheet to the cache.
 */
package common.cache;

import common.javax.microedition.lcdui.Graphics;

public class Sprite extends BaseResource {
    public PngImage frameSet;
    public int offsetX;
    public int offsetY;

    private short frameWidth;
    private short frameHeight;
    private short partCount;
    private RecordInfo[] parts;
    private short columns;
    private short rowCount;
    private short[] bounds = new short[4];

    protected Sprite() {
    }

    /**
     * Reads the header from f and returns a new Sprite, or null if the magic or type byte differ
     * or the sheet fails to load; f[4] is a version byte.
     */
    @Override
    protected BaseResource createFrom(byte[] f, String name, byte[] key) {
        if (!(new String(f, 0, 3).equals("IGL"))) return null;
        if (f[3] != ResourceCache.TYPE_LOADER) return null;
        int pos = 5;

        Sprite s = new Sprite();

        // The sheet name is length-prefixed, and its extension is dropped before the lookup, so
        // "hero.png" loads "hero".
        int len = f[pos];
        String sheetName = new String(f, pos + 1, len);
        sheetName = sheetName.substring(0, sheetName.lastIndexOf('.'));
        pos = pos + len + 1;

        s.frameSet = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, sheetName, key);

        if (s.frameSet == null) return null;

        s.frameWidth = PakUtil.readShort(f, pos);
        pos += 2;
        s.frameHeight = PakUtil.readShort(f, pos);
        pos += 2;

        // bounds hold x, y, width and height of the framed area in the sheet.
        s.bounds[0] = PakUtil.readShort(f, pos);
        pos += 2;
        s.bounds[1] = PakUtil.readShort(f, pos);
        pos += 2;
        s.bounds[2] = PakUtil.readShort(f, pos);
        pos += 2;
        s.bounds[3] = PakUtil.readShort(f, pos);
        pos += 2;

        int w = s.bounds[2];
        int h = s.bounds[3];

        // Frames per row: width 128 with 32-pixel frames gives 4. The next value holds the frame
        // count of the whole area.
        s.columns = (short) (w / s.frameWidth);
        s.rowCount = (short) ((h / s.frameHeight) * s.columns);

        s.partCount = (short) PakUtil.readByte(f, pos);
        pos++;

        if (s.partCount > 0) {
            s.parts = new RecordInfo[s.partCount];

            // Each part is a length-prefixed name, a 2-byte length, a count byte, then that many
            // byte values.
            for (int i = 0; i < s.partCount; ++i) {
                s.parts[i] = new RecordInfo(this);

                short nameLength = (short) PakUtil.readByte(f, pos);
                s.parts[i].name = new String(f, pos + 1, nameLength);
                s.parts[i].length = PakUtil.readShort(f, pos + nameLength + 1);
                s.parts[i].flags = (short) PakUtil.readByte(f, pos + nameLength + 3);

                pos = pos + nameLength + 4;
                s.parts[i].values = new short[s.parts[i].flags];

                for (int x = 0; x < s.parts[i].flags; ++x) {
                    s.parts[i].values[x] = (short) PakUtil.readByte(f, pos);
                    ++pos;
                }
            }
        }

        // Offsets are percentages of the frame size, so frame width 32 and byte 50 give offsetX
        // 16.
        if (f[4] > 1) {
            s.offsetX = s.frameWidth * (PakUtil.readByte(f, pos) & 0xff) / 100;
            ++pos;
            s.offsetY = s.frameHeight * (PakUtil.readByte(f, pos) & 0xff) / 100;
            ++pos;
        }

        return s;
    }

    public TextPlayer openRef(String refId) {
        TextPlayer player = new TextPlayer(this);

        if (!player.init(refId))
            return null;

        return player;
    }

    @Override
    public void release() {
        ResourceCache.release(frameSet);

        parts = null;
    }

    public void draw(Graphics g, int x, int y, int index) {
        // Row-major: index 5 with 4 columns is column 1, row 1, so sx = frameWidth + bounds[0].
        int sx = (index % columns) * frameWidth + bounds[0];
        int sy = (index / columns) * frameHeight + bounds[1];

        frameSet.drawClipped(g, x - offsetX, y - offsetY, frameWidth, frameHeight, sx, sy);
    }

    /**
     * Linear search by name; returns null when no part matches or there are no parts.
     */
    public RecordInfo findPart(String name) {
        int i = 0;

        while (true) {
            if (i < partCount) {
                if (parts[i].name.equals(name))
                    return parts[i];
                i++;
                continue;
            }

            return null;
        }
    }

    public short getWidth() {
        return frameWidth;
    }

    public short getHeight() {
        return frameHeight;
    }
}
