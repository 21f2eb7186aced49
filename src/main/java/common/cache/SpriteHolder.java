/*
 * Pairs a tile map with the image its tiles are cut from, either a plain PNG or the sheet of a
 * Sprite. Single tiles are drawn at per-plane offsets with anchor adjustment. The names of the
 * sprite and the tile map are derived from the key by inserting a prefix after the first slash.
 */
package common.cache;

import common.javax.microedition.lcdui.Graphics;

public class SpriteHolder {
    public Sprite sprite;

    PngImage frameSet;
    TileDataParser tileMap;
    boolean compressed;

    public SpriteHolder() {
    }

    public SpriteHolder(String key) {
        load(key, null, (byte) 0);
    }

    public SpriteHolder(String key, byte[] cacheKey, byte type) {
        load(key, cacheKey, type);
    }

    /**
     * Here "pck_" goes at the start of the key, and the compressed flag is kept so that release
     * hands it back to the cache.
     */
    public SpriteHolder(String key, byte[] cacheKey, boolean compressed) {
        frameSet = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, key, cacheKey, compressed);

        String tmp = "pck_" + key;
        tileMap = (TileDataParser) ResourceCache.load(ResourceCache.TYPE_CUSTOM, tmp, cacheKey);

        this.compressed = compressed;
    }

    private void load(String key, byte[] data, byte type) {
        // Type 1 loads a Sprite from the key with "spr_" inserted after the first slash, so
        // "gfx/hero" gives "gfx/spr_hero"; other types load the PNG under the key itself.
        boolean unary = type == 1;

        if (unary)
            sprite = (Sprite) ResourceCache.load(ResourceCache.TYPE_LOADER, new StringBuffer(key).insert(key.indexOf('/') + 1, "spr_").toString(), data);
        else
            frameSet = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, key, data);

        String tmp = new StringBuffer(key).insert(key.indexOf('/') + 1, "pck_").toString();
        tileMap = (TileDataParser) ResourceCache.load(ResourceCache.TYPE_CUSTOM, tmp);

        compressed = false;
    }

    public void drawTile(Graphics g, int xofs, int yofs, int tile, int plane, int anchor) {
        // The sprite's sheet is used when a sprite was loaded, and its anchor offset is applied
        // after the tile anchor.
        PngImage gfx = (sprite != null) ? sprite.frameSet : frameSet;

        // Position is the tile's stored offset for the plane plus xofs. With frameWidth 32, anchor
        // 0x10 moves x back 16 and 0x20 moves it back 31.
        int x = tileMap.offsetX[plane][tile] + xofs;
        int y = tileMap.offsetY[plane][tile] + yofs;

        // anchor bits: 0x10 / 0x20 shift horizontally, 2 / 4 shift vertically
        if ((anchor & 0x10) != 0)
            x -= tileMap.frameWidth >> 1;
        else if ((anchor & 0x20) != 0)
            x -= tileMap.frameWidth - 1;

        if ((anchor & 2) != 0)
            y -= (tileMap.frameHeight >> 1);
        else if ((anchor & 4) != 0)
            y -= tileMap.frameHeight - 1;

        if (sprite != null) {
            x -= sprite.offsetX;
            y -= sprite.offsetY;
        }

        gfx.drawClipped(g, x, y, tileMap.tileWidth[plane][tile], tileMap.tileHeight[plane][tile],
                tileMap.sourceX[plane][tile], tileMap.sourceY[plane][tile]);
    }

    public TextPlayer openRef(String refId) {
        TextPlayer player = new TextPlayer(this);

        if (!player.init(refId))
            return null;

        return player;
    }

    /**
     * Each resource goes back to the cache once and is then nulled, so a second call does nothing.
     */
    public void release() {
        if (frameSet != null) {
            ResourceCache.release(frameSet, compressed);
            frameSet = null;
        }

        if (sprite != null) {
            ResourceCache.release(sprite);
            sprite = null;
        }

        if (tileMap != null) {
            ResourceCache.release(tileMap);
            tileMap = null;
        }
    }
}
