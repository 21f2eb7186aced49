// Writes every raw resource the game loads by name into src/main/res/raw/ (layouts: those the
// parsers named below read). Data and art are placeholders;
// the byte layouts are exact. Run from the repository root:  java tools/DataGen.java
// Reads tools/menu.txt, tools/strings/<lang>.txt and tools/fonts/DejaVuSans-Bold.ttf.

import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.zip.*;
import javax.imageio.ImageIO;

/**
 * Generates every raw resource in one run. main calls the writers in a fixed order. Each writer
 * builds its bytes in a Buf and passes them to write, which saves them under OUT and counts them.
 * FONT is a shared static that must be loaded before any writer runs, because the font sheets and
 * every drawn label derive their sizes from it. Indexed sheets go through png8, drawn art goes
 * through png through ImageIO, and binary tables are written directly.
 */
public class DataGen {
    /**
     * Both paths are relative, so they resolve against the working directory; run from anywhere
     * else, the reads under tools/ fail.
     */
    static final Path OUT = Paths.get("src/main/res/raw"), SRC = Paths.get("tools");
    /**
     * Position in this array is the language index, both for the string files and for picking a
     * "|"-separated variant of an inline label, so index 0 must stay "en".
     */
    static final String[] LANGS = {"en", "fr", "it", "de", "es"};
    static Font FONT;
    static int files;

    public static void main(String[] args) throws Exception {
        // Set before the first AWT call, so font loading and image drawing need no display.
        System.setProperty("java.awt.headless", "true");
        // Every later Font is derived from this one, so it loads first; a missing font file stops
        // the run before anything is written.
        FONT = Font.createFont(Font.TRUETYPE_FONT, SRC.resolve("fonts/DejaVuSans-Bold.ttf").toFile());
        Files.createDirectories(OUT);
        // 1. start and menus
        palettes();
        fonts();
        menuAndStrings();
        menuArt();
        golfers();
        // 2. the course side
        course();
        courseArt();
        // 3. touch controls
        touchArt();
        // files counts every call to write(), PNGs included.
        System.out.println(files + " files written to " + OUT);
    }

    // ---------------------------------------------------------------- bytes and files

    static class Buf extends ByteArrayOutputStream {
        /**
         * ByteArrayOutputStream.write(int) keeps only the low eight bits, so every writer here
         * truncates; this is how -1 passed to le16 or be16 goes out as FF FF.
         */
        Buf u8(int v) { write(v); return this; }
        /**
         * High byte first: 290 goes out as 01 22.
         */
        Buf be16(int v) { write(v >> 8); write(v); return this; }
        /**
         * Low byte first: -16 goes out as F0 FF.
         */
        Buf le16(int v) { write(v); write(v >> 8); return this; }
        /**
         * The high 16 bits are written before the low 16 bits, both big-endian, as PNG lengths,
         * CRCs and IHDR sizes need.
         */
        Buf be32(int v) { be16(v >> 16); return be16(v); }
        /**
         * ISO-8859-1 gives one byte per character below 256; getBytes replaces any other character
         * with '?'.
         */
        Buf ascii(String s) { byte[] b = s.getBytes(StandardCharsets.ISO_8859_1); write(b, 0, b.length); return this; }
        /**
         * The one-byte prefix counts chars, so a string of 256 or more characters keeps only the
         * low eight bits of its length.
         */
        Buf str8(String s) { u8(s.length()); return ascii(s); }
    }

    /**
     * Files.write with no options creates or truncates the file, so a rerun overwrites the earlier
     * output.
     */
    static void write(String name, byte[] data) throws IOException {
        Files.write(OUT.resolve(name), data);
        files++;
    }

    /** PNG colour type 3, bit depth 8, a PLTE of plte.length / 3 entries, entry 0 transparent. */
    static void png8(String name, int w, int h, byte[] idx, byte[] plte) throws IOException {
        Buf raw = new Buf();
        // Each scanline starts with filter type 0 (None) followed by its w index bytes; idx must
        // hold w*h bytes, row by row.
        for (int y = 0; y < h; y++) { raw.u8(0); raw.write(idx, y * w, w); }
        Buf png = new Buf();
        // The fixed eight-byte PNG signature.
        png.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10}, 0, 8);
        // IHDR holds width, height, bit depth 8 and colour type 3 (indexed), then the compression,
        // filter and interlace methods, all 0.
        chunk(png, "IHDR", new Buf().be32(w).be32(h).u8(8).u8(3).u8(0).u8(0).u8(0).toByteArray());
        chunk(png, "PLTE", plte);
        // A one-byte tRNS sets palette entry 0 to alpha 0; under the PNG rules, entries past the
        // tRNS length stay opaque, so only index 0 is see-through.
        chunk(png, "tRNS", new byte[] {0});
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // Closing the DeflaterOutputStream finishes the zlib stream; IDAT must not be built before
        // the try block ends.
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        write(name + ".png", png.toByteArray());
    }

    static void chunk(Buf png, String type, byte[] data) {
        CRC32 crc = new CRC32();
        // The CRC covers the type and the data but not the length; the chunk is written as length,
        // type, data, CRC.
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(data);
        png.be32(data.length).ascii(type);
        png.write(data, 0, data.length);
        png.be32((int) crc.getValue());
    }

    static void png(String name, BufferedImage im) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // ImageIO picks its own PNG layout for the ARGB image, unlike the palette files that png8
        // builds.
        ImageIO.write(im, "png", o);
        write(name + ".png", o.toByteArray());
    }

    /** Sprite "spr_" (IGL type 9, Sprite.createFrom); version 2 adds the anchor in % of a frame. */
    static void sprite(String name, String sheet, int fw, int fh, int areaW, int areaH, int[] anchor,
                       String[] parts, int[] ms, int[][] frames) throws IOException {
        // Header: "IGL", type 9, version 1 (no anchor) or 2 (anchor), then the sheet's file name.
        Buf b = new Buf().ascii("IGL").u8(9).u8(anchor == null ? 1 : 2).str8(sheet + ".png");
        // Next come the frame size, two zero words, the sheet area and a one-byte part count;
        // callers pass the area as frames times frame size, e.g. 8 frames of 16 gives 128.
        b.be16(fw).be16(fh).be16(0).be16(0).be16(areaW).be16(areaH).u8(parts.length);
        for (int i = 0; i < parts.length; i++) {
            // Each part is written as its name, the frame time in ms, a frame count, and then one
            // byte per frame index, so an index above 255 cannot be stored.
            b.str8(parts[i]).be16(ms[i]).u8(frames[i].length);
            for (int f : frames[i]) b.u8(f);
        }
        // Only version 2 carries these two bytes; the golfers pass 50, 100, which is the middle of
        // a frame's bottom edge.
        if (anchor != null) b.u8(anchor[0]).u8(anchor[1]);
        write(name, b.toByteArray());
    }

    /** Tile data "pck_" (TileDataParser): one plane of tiles {srcX, srcY, w, h, yOff, xOff}. */
    static void pck(String name, int cellW, int cellH, List<int[]> tiles) throws IOException {
        // Cell width, cell height and tile count are single bytes, so each must stay below 256;
        // the final 1 is the plane count.
        Buf b = new Buf().u8(cellW).u8(cellH).u8(tiles.size()).u8(1);
        // Source x and y are big-endian words, then w, h, yOff and xOff are single bytes, in the
        // array's own order.
        for (int[] t : tiles) b.be16(t[0]).be16(t[1]).u8(t[2]).u8(t[3]).u8(t[4]).u8(t[5]);
        write("pck_" + name, b.toByteArray());
    }

    // ---------------------------------------------------------------- palettes (PngImage.extractPalette)

    static final int[] SKIN = {0xF2D2B4, 0xE0B48C, 0xC8966A, 0xA0704A, 0x7A5036, 0x553826};
    static final int[] BODY = {0xC82828, 0x2850C8, 0x28A03C};
    static final int[] HAIR = {0x1E1914, 0x6E461E, 0xE6C86E};
    static final int[] BASE = {0x2C3446, 0x463046};
    // Font palettes 27..30: {transparent, glyph, outline}.
    static final int[][] FONT_PALS = {
        {0xFF00FF, 0xFFD200, 0x201000},   // 27 menu_font, selected row: gold
        {0xFF00FF, 0x96AAC8, 0x101420},   // 28 font, unselected rows: grey-blue
        {0xFF00FF, 0x78FF78, 0x002000},   // 29 font, current player: light green
        {0xFF00FF, 0xFFF050, 0x000000}};  // 30 hud_font: yellow

    /** "pal": 0..25 the golfer sets (2 genders x {base, skin 0..5, body 0..2, hair 0..2}, 128
     *  colours each, all one colour), 26 the swatches, 27..30 the font colours. */
    static void palettes() throws IOException {
        Buf b = new Buf();
        // Each set lists 13 colours (base, 6 skins, 3 bodies, 3 hairs), so the two sets give
        // palettes 0..25.
        for (int set = 0; set < 2; set++) {
            List<Integer> c = new ArrayList<>();
            c.add(BASE[set]);
            for (int v : SKIN) c.add(v);
            for (int v : BODY) c.add(v);
            for (int v : HAIR) c.add(v);
            // Each palette is a count byte (128) followed by 128 copies of one RGB triple, 385
            // bytes in all.
            for (int v : c) { b.u8(128); for (int i = 0; i < 128; i++) rgb(b, v); }
        }
        // Palette 26 holds the 12 swatch colours once each.
        b.u8(12);
        for (int v : SKIN) rgb(b, v);
        for (int v : BODY) rgb(b, v);
        for (int v : HAIR) rgb(b, v);
        for (int[] p : FONT_PALS) { b.u8(p.length); for (int v : p) rgb(b, v); }
        write("pal", b.toByteArray());
    }

    /**
     * Writes R, G, B from the low 24 bits; any higher byte of v is dropped.
     */
    static void rgb(Buf b, int v) { b.u8(v >> 16).u8(v >> 8).u8(v); }

    /**
     * The entry count follows the number of arguments, so png8's PLTE gets exactly as many entries
     * as are passed here.
     */
    static byte[] plte(int... colours) {
        Buf b = new Buf();
        for (int v : colours) rgb(b, v);
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- fonts (TextRenderer)

    static final String FONT_CHARS = "!\"#$%'.;0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz,:-()`=*/?"
        + "\u00a1\u00b0\u00bf\u00c0\u00c1\u00c4\u00c8\u00c9\u00ca\u00d3\u00d6\u00dc\u00df\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9"
        + "\u00ea\u00cc\u00cd\u00ce\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc&@+<>[]_{}\\^\u00a9\u00ae\u2122\u00e2";
    /**
     * Glyph order equals tile order in every charset, so inserting a character shifts every glyph
     * after it.
     */
    static final String HUD_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789./-\u00c0\u00c1\u00c4\u00c7\u00c8\u00c9\u00cc\u00d1\u00d3\u00da\u00dc";
    static final String MENU_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        + "\u00c0\u00c1\u00c4\u00c7\u00c8\u00d1\u00d3\u00da\u00dc\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed"
        + "\u00ee\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc'-";

    static void fonts() throws IOException {
        // The PLTE has 3 entries like palettes 27..30, which the game patches over it.
        font("font", FONT_CHARS, 11, 0xFFFFFF);
        font("bigfont", FONT_CHARS, 16, 0xFFFFFF);
        font("hud_font", HUD_CHARS, 11, 0xFFFFFF);
        font("menu_font", MENU_CHARS, 14, 0x96AAC8);
    }

    /** Glyph i = charset.charAt(i): a cell as wide as its advance, all cells one line high. */
    static void font(String name, String chars, float size, int colour) throws IOException {
        Font f = FONT.deriveFont(size);
        // A throwaway 1x1 image serves only to measure the derived font.
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(f);
        // Every cell is ascent + descent + 2 tall, leaving one pixel above and below for the
        // outline; the sheet is always 256 wide.
        int h = fm.getAscent() + fm.getDescent() + 2, sheetW = 256, x = 0, y = 0, maxW = 0;
        List<int[]> tiles = new ArrayList<>();
        for (char c : chars.toCharArray()) {
            // Width is the advance plus one, and the glyph is drawn at x 1, which leaves an
            // outline column on its left.
            int w = fm.charWidth(c) + 1;
            // A cell that would pass x 256 starts a new row: a 10-pixel cell at x 250 moves to x 0
            // one row down, because 260 > 256.
            if (x + w > sheetW) { x = 0; y += h; }
            tiles.add(new int[] {x, y, w, h, 0, 0});
            x += w;
            // The widest cell becomes the pck cell width.
            maxW = Math.max(maxW, w);
        }
        int sheetH = y + h;
        byte[] idx = new byte[sheetW * sheetH];
        for (int i = 0; i < chars.length(); i++) {
            int[] t = tiles.get(i);
            // Each glyph is rendered alone into a cell-sized image and then copied into the shared
            // index buffer at its tile position.
            BufferedImage g = new BufferedImage(t[2], h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D gr = g.createGraphics();
            gr.setFont(f);
            gr.setColor(Color.WHITE);
            gr.drawString(String.valueOf(chars.charAt(i)), 1, 1 + fm.getAscent());
            for (int py = 0; py < h; py++)
                for (int px = 0; px < t[2]; px++) {
                    // A pixel gets index 1 where the glyph has any alpha, 2 where a glyph pixel
                    // lies in its 3x3 neighbourhood, and 0 otherwise, which draws a one-pixel
                    // outline ring.
                    int v = (g.getRGB(px, py) >>> 24) != 0 ? 1 : near(g, px, py) ? 2 : 0;
                    idx[(t[1] + py) * sheetW + t[0] + px] = (byte) v;
                }
        }
        // Entry 0 is magenta (transparent through tRNS), 1 the glyph colour and 2 the black
        // outline, matching the {transparent, glyph, outline} order of FONT_PALS.
        png8(name, sheetW, sheetH, idx, plte(0xFF00FF, colour, 0x000000));
        pck(name, maxW, h, tiles);
    }

    /**
     * Returns true when any pixel of the 3x3 block around (x, y), clipped to the image, has alpha;
     * the caller has already tested the centre.
     */
    static boolean near(BufferedImage g, int x, int y) {
        for (int dy = -1; dy <= 1; dy++)
            for (int dx = -1; dx <= 1; dx++) {
                int px = x + dx, py = y + dy;
                if (px >= 0 && py >= 0 && px < g.getWidth() && py < g.getHeight() && (g.getRGB(px, py) >>> 24) != 0) return true;
            }
        return false;
    }

    // ---------------------------------------------------------------- strings (StringTable) and the menu (FrameSet)

    /** "tw" from tools/menu.txt, then "en".."es" from tools/strings/<lang>.txt plus the inline labels. */
    static void menuAndStrings() throws IOException {
        // Holds one slot per LANGS entry, null when that language's file is missing; every later
        // step skips null tables.
        List<Map<Integer, String>> tables = new ArrayList<>();
        for (String lang : LANGS) {
            Path p = SRC.resolve("strings/" + lang + ".txt");
            Map<Integer, String> m = null;
            if (Files.exists(p)) {
                m = new TreeMap<>();
                for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
                    int tab = line.indexOf('\t');
                    // Only "<digits><tab><text>" lines count. Spaces around the id are allowed,
                    // the text is kept as is, other lines are ignored, and a repeated id keeps its
                    // last text.
                    if (tab > 0 && line.substring(0, tab).trim().matches("\\d+"))
                        m.put(Integer.parseInt(line.substring(0, tab).trim()), line.substring(tab + 1));
                }
            } else {
                System.out.println("no " + p + ": string table '" + lang + "' skipped");
            }
            tables.add(m);
        }
        // Inline labels get ids from 443 up (442 is the last id the code reads below its lie names
        // 452..457) whose lines are empty in every strings file.
        Map<String, Integer> inline = new LinkedHashMap<>();
        int next = 443;
        TreeMap<Integer, List<int[]>> groups = new TreeMap<>();
        // menu.txt columns are group, kind, label, action, target; a non-comment line with fewer
        // than five tab fields throws.
        for (String line : Files.readAllLines(SRC.resolve("menu.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            int label;
            // "-" means no label, stored as -1 (FF FF on output).
            if (f[2].equals("-")) label = -1;
            else if (f[2].matches("\\d+")) {
                label = Integer.parseInt(f[2]);
                Map<Integer, String> en = tables.get(0);
                // Numeric ids are checked only against en.txt, and an empty one only triggers a
                // warning; the id is used anyway.
                if (en != null && en.getOrDefault(label, "").isEmpty())
                    System.out.println("menu.txt: string " + label + " is empty in en.txt");
            } else {
                // Any other label is literal text, optionally split into per-language variants by
                // "|". The same text reuses its id, while new text takes the next id that no
                // strings file uses.
                Integer id = inline.get(f[2]);
                if (id == null) {
                    while (used(tables, next)) next++;
                    inline.put(f[2], id = next++);
                }
                label = id;
            }
            // Kind "row" maps to 0, "left" to 1, and anything else to 2.
            int key = f[1].equals("row") ? 0 : f[1].equals("left") ? 1 : 2;
            // Groups are keyed by number, so menu.txt lines may come in any order; within a group,
            // file order is kept. Each entry is stored as label, target (column 5), action (column
            // 4), key.
            groups.computeIfAbsent(Integer.parseInt(f[0]), g -> new ArrayList<>())
                  .add(new int[] {label, Integer.parseInt(f[4]), Integer.parseInt(f[3]), key});
        }
        // FrameSet.parseFrames: per group rowCount, colCount, entryCount, entries (s0 label, s1 target, s2 action, key).
        Buf tw = new Buf().ascii("IGL").u8(4).u8(1).be16(groups.lastKey() + 1);
        for (int g = 0; g <= groups.lastKey(); g++) {
            // Group numbers that menu.txt skips still get a record, with zero rows and zero
            // entries.
            List<int[]> e = groups.getOrDefault(g, List.of());
            // rowCount counts only the "row" entries, and colCount is always 1.
            tw.be16((int) e.stream().filter(x -> x[3] == 0).count()).be16(1).be16(e.size());
            for (int[] x : e) for (int v : x) tw.be16(v);
        }
        write("tw", tw.toByteArray());
        for (Map.Entry<String, Integer> e : inline.entrySet())
            System.out.println("string " + e.getValue() + " = " + e.getKey().split("\\|")[0]);
        // StringTable.loadStrings: "IGL", 3, 1, count, offset 11, then [length, UTF-16LE units] per id.
        for (int l = 0; l < LANGS.length; l++) {
            Map<Integer, String> m = tables.get(l);
            if (m == null) continue;
            for (Map.Entry<String, Integer> e : inline.entrySet()) {
                String[] t = e.getKey().split("\\|");
                // Language l gets variant l, or the first variant if there is none; e.g.
                // "Play|Jouer" gives "Play" to it, de and es.
                m.put(e.getValue(), l < t.length ? t[l] : t[0]);
            }
            // The table has at least 443 ids, and missing ids are written as empty strings. A
            // table with no lines and no inline labels makes lastKey throw.
            int count = Math.max(443, ((TreeMap<Integer, String>) m).lastKey() + 1);
            // 11 is the header size: "IGL" (3 bytes) plus two single bytes, the 2-byte count and
            // this 4-byte offset.
            Buf b = new Buf().ascii("IGL").u8(3).u8(1).be16(count).be32(11);
            for (int i = 0; i < count; i++) {
                String s = m.getOrDefault(i, "");
                // The length counts UTF-16 units, as String.length does, so a character outside
                // the BMP takes two units.
                b.be16(s.length());
                for (char c : s.toCharArray()) b.le16(c);
            }
            write(LANGS[l], b.toByteArray());
        }
    }

    /**
     * Empty strings and missing tables do not count, so an id that is blank everywhere can go to
     * an inline label.
     */
    static boolean used(List<Map<Integer, String>> tables, int id) {
        for (Map<Integer, String> m : tables) if (m != null && !m.getOrDefault(id, "").isEmpty()) return true;
        return false;
    }

    // ---------------------------------------------------------------- art helpers

    static final Color GOLD = new Color(0xFFD200), WHITE = Color.WHITE, GREY = new Color(0x8C8C8C),
        DARK = new Color(0x232D37), BLUE = new Color(0x285A96), GREEN = new Color(0x12341F), LINE = new Color(0xC8AA3C);

    static BufferedImage img(int w, int h) { return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB); }

    /**
     * Each call returns a fresh Graphics with antialiasing on, so transforms and clips never carry
     * over from one drawing to the next.
     */
    static Graphics2D gfx(BufferedImage im) {
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    /** A filled rounded box with an optional border. */
    static void box(Graphics2D g, int x, int y, int w, int h, Color fill, Color border) {
        // The corner arc is at most 10 and at most half the shorter side; the 6x30 divider gets 3.
        int r = Math.min(10, Math.min(w, h) / 2);
        g.setColor(fill);
        g.fillRoundRect(x, y, w, h, r, r);
        if (border != null) {
            g.setColor(border);
            g.setStroke(new BasicStroke(2));
            // The 2-pixel stroke is inset by one pixel, so it lands wholly inside the image.
            g.drawRoundRect(x + 1, y + 1, w - 2, h - 2, r, r);
        }
    }

    /** A word centred in the rectangle, as large as fits. */
    static void word(Graphics2D g, String s, int x, int y, int w, int h, Color c) {
        // The size starts at 70% of the height and drops by 0.5 until the text fits in w - 4,
        // stopping at 6 even if it still overflows; a 30-pixel box starts at 21.
        float size = h * 0.7f;
        Font f;
        while (true) {
            f = FONT.deriveFont(size);
            if (g.getFontMetrics(f).stringWidth(s) <= w - 4 || size <= 6) break;
            size -= 0.5f;
        }
        FontMetrics fm = g.getFontMetrics(f);
        g.setFont(f);
        g.setColor(c);
        // The line box of height getHeight is centred, and the baseline sits one ascent below its
        // top.
        g.drawString(s, x + (w - fm.stringWidth(s)) / 2, y + (h - fm.getHeight()) / 2 + fm.getAscent());
    }

    /** A triangle pointing to '<', '>', '^' or 'v'. */
    static void tri(Graphics2D g, char dir, int x, int y, int w, int h, Color c) {
        Path2D p = new Path2D.Float();
        switch (dir) {
            case '<': p.moveTo(x + w, y); p.lineTo(x, y + h / 2f); p.lineTo(x + w, y + h); break;
            case '>': p.moveTo(x, y); p.lineTo(x + w, y + h / 2f); p.lineTo(x, y + h); break;
            case '^': p.moveTo(x, y + h); p.lineTo(x + w / 2f, y); p.lineTo(x + w, y + h); break;
            // Any character other than '<', '>' or '^' draws a downward triangle.
            default:  p.moveTo(x, y); p.lineTo(x + w / 2f, y + h); p.lineTo(x + w, y); break;
        }
        p.closePath();
        g.setColor(c);
        g.fill(p);
    }

    static void solid(String name, int w, int h, Color fill, Color border, String text, Color tc) throws IOException {
        BufferedImage im = img(w, h);
        Graphics2D g = gfx(im);
        box(g, 0, 0, w, h, fill, border);
        if (text != null) word(g, text, 0, 0, w, h, tc);
        png(name, im);
    }

    static void bar(String name, int w, int h, Color fill, Color line) throws IOException { bar(name, w, h, fill, line, null); }

    /**
     * Fills the whole image; with line set, the bottom two rows take that colour, and text is
     * fitted in GOLD into the top h - 8 rows, e.g. 62 of menu_header's 70.
     */
    static void bar(String name, int w, int h, Color fill, Color line, String text) throws IOException {
        BufferedImage im = img(w, h);
        Graphics2D g = gfx(im);
        g.setColor(fill);
        g.fillRect(0, 0, w, h);
        if (line != null) { g.setColor(line); g.fillRect(0, h - 2, w, 2); }
        if (text != null) word(g, text, 0, 0, w, h - 8, GOLD);
        png(name, im);
    }

    static void arrow(String name, int w, int h, char dir, Color c) throws IOException {
        BufferedImage im = img(w, h);
        tri(gfx(im), dir, 0, 0, w, h, c);
        png(name, im);
    }

    interface Cell { void draw(Graphics2D g, int i, int w, int h); }

    /** n frames of w x h side by side (or stacked when vertical), each drawn by d. */
    static void strip(String name, int w, int h, int n, boolean vertical, Cell d) throws IOException {
        BufferedImage im = vertical ? img(w, h * n) : img(w * n, h);
        for (int i = 0; i < n; i++) {
            // Each frame gets its own Graphics, translated to its cell and clipped to it, so a
            // drawer may spill past w or h (as the rotated wind arrow does) without marking the
            // next frame.
            Graphics2D g = gfx(im);
            g.translate(vertical ? 0 : i * w, vertical ? i * h : 0);
            g.clipRect(0, 0, w, h);
            d.draw(g, i, w, h);
        }
        png(name, im);
    }

    /** Four arrow frames: dirs[i] per frame, frames 2 and 3 highlighted (gold). */
    static void arrows(String name, int w, int h, boolean vertical, String dirs, Color c) throws IOException {
        strip(name, w, h, 4, vertical, (g, i, fw, fh) -> {
            // Frames 2 and 3 sit on a translucent gold disc. The == test matches only the
            // Color.BLACK constant itself, so a new Color with the same value gets no white disc.
            if (i >= 2) { g.setColor(new Color(255, 210, 0, 90)); g.fillOval(0, 0, fw, fh); }
            else if (c == Color.BLACK) { g.setColor(new Color(255, 255, 255, 110)); g.fillOval(0, 0, fw, fh); } // shows on dark pages too
            // The triangle fills the middle three fifths of the frame: a 28x28 frame gets a 16x16
            // triangle at (5, 5).
            tri(g, dirs.charAt(i), fw / 5, fh / 5, fw * 3 / 5, fh * 3 / 5, i >= 2 ? GOLD : c);
        });
    }

    /**
     * With n equal to 1, part i shows only frame i; any other n makes every part cycle 0, 1, 2, 1,
     * which the 3-frame bob strips use.
     */
    static int[][] seq(int parts, int n) {
        int[][] f = new int[parts][];
        for (int i = 0; i < parts; i++) f[i] = n == 1 ? new int[] {i} : new int[] {0, 1, 2, 1};
        return f;
    }

    // ---------------------------------------------------------------- 1. start and menu art

    static void menuArt() throws IOException {
        bar("sk_line", 320, 2, LINE, null);
        bar("mn_title_line", 320, 2, new Color(0xDCDCDC), null);
        bar("softkeys", 320, 26, new Color(0x141414), null);
        bar("menu_bg", 320, 480, GREEN, null);
        // "GOLF" is fitted into the 62 rows above the 2-row LINE stripe.
        bar("menu_header", 320, 70, new Color(0x0A1E14), LINE, "GOLF");
        bar("creation_header", 320, 40, new Color(0x0A1E14), LINE);
        solid("menu_select", 230, 30, BLUE, GOLD, null, null);
        solid("menu_nonselect", 230, 30, DARK, new Color(0x5A6E82), null, null);
        solid("creation_select", 320, 30, BLUE, GOLD, null, null);
        solid("creation_nonselect", 320, 30, DARK, new Color(0x5A6E82), null, null);
        arrow("menu_arrow_up", 16, 10, '^', WHITE);
        arrow("menu_arrow_down", 16, 10, 'v', WHITE);
        arrow("arwu", 12, 12, '^', WHITE);
        arrow("arwd", 12, 12, 'v', WHITE);
        arrow("arwl", 12, 12, '<', WHITE);
        arrow("arwr", 12, 12, '>', WHITE);
        arrow("arwli", 12, 12, '<', GREY);
        arrow("arwri", 12, 12, '>', GREY);
        solid("menu_tiger", 110, 200, new Color(0x3C5A28), null, "GOLFER", new Color(0xB4D28C));
        solid("ea_undercover", 96, 16, new Color(0x3C3C3C), null, "PUBLISHER", WHITE);
        solid("ealogo", 200, 100, new Color(0x1E50B4), null, "PUBLISHER", WHITE);
        solid("licensors", 240, 120, new Color(0x5A5A5A), null, "LICENSORS", WHITE);
        solid("twlogo", 240, 120, new Color(0x1E7832), GOLD, "GOLF", GOLD);
        BufferedImage im = img(320, 480);
        Graphics2D g = gfx(im);
        g.setColor(new Color(0x0E2819));
        g.fillRect(0, 0, 320, 480);
        word(g, "LOADING", 0, 40, 320, 40, new Color(0x78B478));
        png("loading", im);
        solid("tet", 120, 60, new Color(0x6E2896), WHITE, "GAME A", WHITE);
        solid("bej", 120, 60, new Color(0xC86414), WHITE, "GAME B", WHITE);
        // spr_throbber (LoadingState2): part "spin", 8 frames of a dot going round.
        strip("throbber", 16, 16, 8, false, (gr, i, w, h) -> {
            gr.setColor(WHITE);
            // Frame i puts the dot at i × 45° on radius 5 around the cell centre: frame 0 is at
            // the top (6, 1) and frame 2 at the right (11, 6), so the dot turns clockwise.
            double a = i * Math.PI / 4;
            gr.fillOval(6 + (int) Math.round(5 * Math.sin(a)), 6 - (int) Math.round(5 * Math.cos(a)), 5, 5);
        });
        sprite("spr_throbber", "throbber", 16, 16, 128, 16, null, new String[] {"spin"}, new int[] {80},
               new int[][] {{0, 1, 2, 3, 4, 5, 6, 7}});
        // ball_big: 18 px frames; 0 no medal, 1 bronze, 2 silver, 3 gold (also the sheet of spr_ball_big).
        Color[] medal = {null, new Color(0xCD7F32), new Color(0xC0C0C0), new Color(0xFFD700)};
        strip("ball_big", 18, 18, 4, false, (gr, i, w, h) -> {
            // Frame 0 is only a grey ring; frames 1..3 fill a medal disc and then draw a black
            // ring.
            if (medal[i] != null) { gr.setColor(medal[i]); gr.fillOval(1, 1, 16, 16); }
            gr.setColor(i == 0 ? GREY : Color.BLACK);
            gr.drawOval(1, 1, 15, 15);
        });
        // This sprite has no parts, only the sheet and the frame size.
        sprite("spr_ball_big", "ball_big", 18, 18, 72, 18, null, new String[0], new int[0], new int[0][]);
        // Swing meter tile sheets (SpriteHolder: PNG + pck_, one tile each; loaded, not drawn).
        solid("swing_meter", 160, 16, DARK, WHITE, null, null);
        // Each of these sheets is a single tile covering the whole image, with the cell size equal
        // to the image.
        pck("swing_meter", 160, 16, List.of(new int[] {0, 0, 160, 16, 0, 0}));
        solid("swing_fill", 150, 10, new Color(0xE68C1E), null, null, null);
        pck("swing_fill", 150, 10, List.of(new int[] {0, 0, 150, 10, 0, 0}));
        arrow("swing_arrows", 20, 10, 'v', WHITE);
        pck("swing_arrows", 20, 10, List.of(new int[] {0, 0, 20, 10, 0, 0}));
        im = img(18, 6);
        g = gfx(im);
        g.setColor(new Color(0, 0, 0, 110));
        g.fillOval(0, 0, 18, 6);
        png("ball_big_shadow", im);
    }

    // ---------------------------------------------------------------- golfer animations (SwingController, MenuScreen)

    // Sheet indices: 0 transparent, then SwingController.loadPalette's blocks: 0..31 skin, 32..63
    // body, 64..95 hair, 96..127 base (the game patches all 256 PLTE entries for the custom golfer).
    static final int I_SKIN = 1, I_BODY = 33, I_HAIR = 65, I_BASE = 97, TILES = 24, TW = 32, TH = 48;
    /**
     * parts() maps each name, and the sprite lists the parts in this order.
     */
    static final String[] PARTS = {"0", "20", "40", "60", "80", "100", "25", "50", "75", "fore", "fore_hold", "tap", "back"};

    /** spr_<name> + pck_<name> + sheet <name> for tw_ (the title golfer, no palette) and m_/f_. */
    static void golfers() throws IOException {
        for (String who : new String[] {"tw", "m", "f"})
            for (String kind : new String[] {"iron", "putt", "sink", "miss"}) {
                String name = who + "_" + kind;
                // 8 columns by 3 rows of 32x48 tiles give a 256 x 144 sheet; tile t sits at column
                // t % 8, row t / 8.
                int cols = 8, rows = TILES / cols, w = cols * TW, h = rows * TH;
                BufferedImage im = img(w, h);
                List<int[]> tiles = new ArrayList<>();
                for (int t = 0; t < TILES; t++) {
                    int x = t % cols * TW, y = t / cols * TH;
                    // Uses plain createGraphics instead of gfx: with antialiasing off by default,
                    // every painted pixel keeps exactly one of figure's grey colours.
                    Graphics2D g = im.createGraphics();
                    g.translate(x, y);
                    g.clipRect(0, 0, TW, TH);
                    figure(g, kind, t, who.equals("f"));
                    tiles.add(new int[] {x, y, TW, TH, 0, 0});
                }
                byte[] idx = new byte[w * h];
                for (int i = 0; i < idx.length; i++) {
                    int v = im.getRGB(i % w, i / w);
                    // Unpainted pixels become index 0; painted pixels keep their blue byte, which
                    // figure sets to the palette index (e.g. body grey 33 becomes index 33).
                    idx[i] = (byte) ((v >>> 24) == 0 ? 0 : v & 0xFF);
                }
                int set = who.equals("f") ? 1 : 0;
                int[] cols256 = new int[256];
                cols256[0] = 0xFF00FF;
                // Indices 1..31 take the skin colour, 32..63 body, 64..95 hair and 96..127 base,
                // while 128..255 stay black. tw_ uses SKIN[1] and HAIR[1], m_ and f_ use SKIN[0]
                // and HAIR[0], and f_ takes BASE[1].
                for (int i = 1; i < 128; i++)
                    cols256[i] = i < 32 ? SKIN[who.equals("tw") ? 1 : 0] : i < 64 ? BODY[0] : i < 96 ? HAIR[who.equals("tw") ? 1 : 0] : BASE[set];
                png8(name, w, h, idx, plte(cols256));
                pck(name, TW, TH, tiles);
                int[][] frames = new int[PARTS.length][];
                int[] ms = new int[PARTS.length];
                // sink and miss frames last 150 ms; iron and putt frames last 60 ms.
                for (int p = 0; p < PARTS.length; p++) { frames[p] = parts(kind, PARTS[p]); ms[p] = kind.equals("sink") || kind.equals("miss") ? 150 : 60; }
                // The version 2 anchor at 50%, 100% is the bottom middle of a frame, where figure
                // places the feet.
                sprite("spr_" + name, name, TW, TH, w, h, new int[] {50, 100}, PARTS, ms, frames);
            }
    }

    /** Frames of each part. The value of a frame reaches SwingController.showTextWithFlags:
     *  21 is the contact frame of a full swing ("fore" of iron), 9 that of a putt or tap-in. */
    static int[] parts(String kind, String part) {
        boolean iron = kind.equals("iron"), putt = kind.equals("putt");
        // For sink and miss, part "0" plays tiles 0..7 and every other part holds tile 0.
        if (!iron && !putt) return part.equals("0") ? new int[] {0, 1, 2, 3, 4, 5, 6, 7} : new int[] {0};
        switch (part) {
            case "0": return new int[] {0};
            case "20": case "25": return new int[] {1};
            case "40": case "50": return new int[] {2};
            // From "60" on, putt runs one tile behind iron: iron's backswing uses tiles 0..5,
            // putt's uses 0..4.
            case "60": return new int[] {iron ? 3 : 2};
            case "75": case "80": return new int[] {iron ? 4 : 3};
            case "100": return new int[] {iron ? 5 : 4};
            // Iron "fore" takes every third downswing tile from 5 to 20 and then 21..23, so it
            // shows contact tile 21; putt passes through 9.
            case "fore": return iron ? new int[] {5, 8, 11, 14, 17, 20, 21, 22, 23} : new int[] {4, 6, 8, 9, 10, 11};
            case "fore_hold": return new int[] {iron ? 23 : 11};
            // Both kinds tap through 0 and then 9..11, which reaches tile 9.
            case "tap": return new int[] {0, 9, 10, 11};
            default: return iron ? new int[] {0, 1, 2, 3, 4, 5} : new int[] {0, 1, 2, 3, 4}; // "back"
        }
    }

    /** A stick golfer in a 32x48 cell, feet at the bottom centre; colours are palette indices. */
    static void figure(Graphics2D g, String kind, int t, boolean female) {
        double club; // club angle from straight down, positive = backswing
        int lift = 0;
        switch (kind) {
            // Iron: tile 0 is at 0°. Tiles 1..5 go back 36° each, reaching 180 at tile 5. Tiles
            // 6..20 come down 12° each (6 gives 168, 20 gives 0). Tile 21 is 0 (contact), 22 is
            // -90 and 23 is -160.
            case "iron": club = t == 0 || t >= 21 ? (t == 22 ? -90 : t == 23 ? -160 : 0) : t <= 5 ? 36 * t : 180 - 12 * (t - 5); break;
            // Putt tiles 0..11 come from the table, and any higher tile is 0.
            case "putt": { int[] a = {0, 10, 20, 30, 40, 30, 20, 10, 5, 0, -15, -30}; club = t < a.length ? a[t] : 0; break; }
            // Sink: the club is held at 180°, and the body rises by 3 pixels on odd tiles.
            case "sink": club = 180; lift = t % 2 * 3; break;
            default: club = -20; lift = -4; break; // miss: slumped
        }
        // Each grey's channels all equal its palette index, which golfers() reads back from the
        // blue byte.
        g.setColor(new Color(I_BASE, I_BASE, I_BASE));
        g.fillRect(12, 32, 8, 16);
        g.setColor(new Color(I_BODY, I_BODY, I_BODY));
        // The top moves up by lift and the height grows by lift, so the hips stay at y 33; a
        // negative lift sinks the torso.
        g.fillRect(11, 17 - lift, 10, 16 + lift);
        g.setColor(new Color(I_SKIN, I_SKIN, I_SKIN));
        g.fillOval(11, 6 - lift, 10, 11);
        g.setColor(new Color(I_HAIR, I_HAIR, I_HAIR));
        g.fillArc(11, 5 - lift, 10, 10, 0, 180);
        // f_ golfers get an extra strip of hair down the left side.
        if (female) g.fillRect(10, 9 - lift, 3, 9);
        double a = Math.toRadians(20 - club);
        g.setColor(new Color(I_BASE, I_BASE, I_BASE));
        g.setStroke(new BasicStroke(2));
        // An 18-pixel club hangs from (16, 26 - lift) at 20 - club degrees from straight down:
        // club 0 ends at (22, 43) by the feet, and club 180 ends at (10, 9) above the head.
        g.drawLine(16, 26 - lift, 16 + (int) Math.round(18 * Math.sin(a)), 26 - lift + (int) Math.round(18 * Math.cos(a)));
    }

    // ---------------------------------------------------------------- 2. the course: bay (HoleScene, CourseHud, CourseHoles, ContourMap)

    static final int[] PARS = {4, 4, 3, 5, 4, 4, 3, 4, 5, 4, 3, 4, 5, 4, 4, 3, 5, 4};
    /**
     * Texture names in the order of the indices that terrain() returns and that hole() writes into
     * each layer.
     */
    static final String[] TEX = {"tee", "fairway_a", "rough", "green", "sandtrap", "water", "trees"};

    static void course() throws IOException {
        // The file holds "CRS", the 18 par bytes, then 3 slots of 18 little-endian lengths.
        Buf crs = new Buf().ascii("CRS");
        for (int p : PARS) crs.u8(p);
        // All three slots repeat the same lengths. A par 4 has 22 cells, so 160 × 22 - 880 = 2640,
        // which is 165 m and equals the pin x 2800 minus the tee x 160 from hole().
        for (int slot = 0; slot < 3; slot++)
            for (int p : PARS) crs.le16(160 * cells(p) - 880);   // tee (160) to pin, metres x 16
        write("crs_bay", crs.toByteArray());
        // Writes files bay01 to bay18, each hole sized by its par.
        for (int n = 1; n <= 18; n++) write(String.format("bay%02d", n), hole(cells(PARS[n - 1]), n));
        // chd_bay: the 3 event pages (CourseHoles.parseHoles; the menu starts entry MenuScreen roundMode,
        // and finishing one of types 4 and 0 moves on to the next).
        // Entry 0, type 4: a challenge on hole 1 in 2 steps with 6 strokes: land within 60 m of the pin,
        // then hole out from the green.
        // Entry 1, type 0: one shot to land on the green of a par 3 (hole 3, 7 or 11 by level, a group
        // each; the step is in the first group, as a type 0 event ends after its first step).
        // Entry 2, type 2: the back nine against golfer 2 (CourseHud reads that golfer from entry 2).
        // A step: start x, z (where a missed step starts again; 0, 0 is the tee on entry and the pin
        // after a miss), message, target (-16 the green, 0 holed, else metres from the pin).
        // Titles "Event n"; no aim or wind presets.
        Buf chd = new Buf().ascii("CHD").u8(3);
        chd.u8(0).u8(4).le16(290).le16(-1).le16(6).u8(0).u8(1);
        // Step one starts at (160, 480), the tee from hole(). Step two starts at (2720, 480): on
        // hole 1 (22 cells) the green spans x 2560..3040, so this point is on it, 80 short of the
        // pin at 2800.
        chd.u8(1).u8(2).le16(160).le16(480).le16(198).le16(60).le16(2720).le16(480).le16(199).le16(0);
        for (int i = 0; i < 6; i++) chd.le16(-1);
        chd.u8(1).u8(0).le16(291).le16(-1).u8(0).u8(3);
        // PARS puts the par 3s at holes 3, 7 and 11.
        chd.u8(3).u8(1).le16(0).le16(0).le16(200).le16(-16).u8(7).u8(0).u8(11).u8(0);
        for (int i = 0; i < 6; i++) chd.le16(-1);
        chd.u8(2).u8(2).le16(292).le16(-1).u8(2);
        for (int i = 0; i < 6; i++) chd.le16(-1);
        write("chd_bay", chd.toByteArray());
        byte[] green = new byte[576];
        // 24 × 24 bytes whose value depends only on i % 24: floorDiv(i % 24 - 11, 3) gives -4 at
        // 0, 0 at 11..13 and 4 at 23, the same in every row.
        for (int i = 0; i < 576; i++) green[i] = (byte) Math.floorDiv(i % 24 - 11, 3);
        write("green", green);
        // default_pal: 13 ramps of 8 shades from index 1, magenta at 255 (transparent).
        int[] ramps = {0x3CAA3C, 0x1E6E1E, 0x78D278, 0xDCC88C, 0x2850C8, 0x145014, 0x82786E, 0xC8AA6E,
                       0x0A0A0A, 0xFAFAFA, 0xDC1E1E, 0x000000, 0xE6E6E6};
        // "PAL" and four zero bytes, then 256 RGB triples.
        Buf pal = new Buf().ascii("PAL").u8(0).u8(0).u8(0).u8(0);
        int[] c = new int[256];
        for (int r = 0; r < ramps.length; r++)
            for (int k = 0; k < 8; k++) {
                // Shade k scales each channel by 1 - 0.09k, so shade 7 keeps 37%. Ramp r fills
                // indices 1 + 8r to 8 + 8r, the 13 ramps end at 104, and indices 105..254 stay
                // black.
                double s = 1 - 0.09 * k;
                c[1 + r * 8 + k] = (int) ((ramps[r] >> 16 & 255) * s) << 16 | (int) ((ramps[r] >> 8 & 255) * s) << 8 | (int) ((ramps[r] & 255) * s);
            }
        c[255] = 0xFF00FF;
        for (int v : c) rgb(pal, v);
        write("default_pal", pal.toByteArray());
        // Textures: "TEX", 0, 0, BE width, height, indices. Terrain rows are brightness ramps.
        String[] terrain = {"fairway_a", "rough", "tee", "sandtrap", "sandtrap_outer", "water", "trees", "cliff", "nolight"};
        // The first index of each ramp: fairway uses ramp 0, rough 1, tee 2, both sand names 3,
        // water 4, trees 5, cliff 6, and nolight ramp 8 at 65.
        int[] first = {1, 9, 17, 25, 25, 33, 41, 49, 65};
        for (int i = 0; i < terrain.length; i++) {
            int f0 = first[i];
            // Row y uses shade min(7, y), so the top row is brightest and each row below it is one
            // step darker.
            texture(terrain[i], 8, 8, (x, y) -> f0 + Math.min(7, y));
        }
        // Index 41 forms the canopy, full width at row 0 and narrowing to 2 pixels by row 11. The
        // 2-pixel trunk below uses 53 (ramp 6), and everything else is 255, the transparent
        // magenta.
        texture("tree0", 8, 16, (x, y) -> y < 12 ? (Math.abs(x - 3.5) < 4 - y / 4.0 ? 41 : 255) : (x == 3 || x == 4 ? 53 : 255));
        // The pole is column 0 at index 97 (ramp 12), the cloth is rows 0..5 at 81 (ramp 10, red),
        // and the rest is transparent.
        texture("flag3d", 8, 16, (x, y) -> x == 0 ? 97 : y < 6 ? 81 : 255);
        texture("holebg", 8, 4, (x, y) -> x >= 1 && x <= 6 ? 89 : 255);
        // Draws a disc of index 89 (ramp 11, black) of radius √12, about 3.5 pixels, around the
        // centre.
        texture("hole2d", 8, 8, (x, y) -> (x - 3.5) * (x - 3.5) + (y - 3.5) * (y - 3.5) <= 12 ? 89 : 255);
    }

    /**
     * Par 3 gives 16 cells, par 4 gives 22, and par 5 or any other value gives 29.
     */
    static int cells(int par) { return par == 3 ? 16 : par == 4 ? 22 : 29; }

    interface Pix { int at(int x, int y); }

    /**
     * The header is "TEX", two zero bytes, then big-endian width and height; each pixel is one
     * palette-index byte, row by row.
     */
    static void texture(String name, int w, int h, Pix p) throws IOException {
        Buf b = new Buf().ascii("TEX").u8(0).u8(0).be16(w).be16(h);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) b.u8(p.at(x, y));
        write(name, b.toByteArray());
    }

    /** Terrain of cell (ix, iz) of a hole C cells long and 6 wide, as an index into TEX. */
    static int terrain(int C, int ix, int iz) {
        boolean mid = iz == 2 || iz == 3;
        // Checks run in order and the first match wins. Rows 1..4 fall back to fairway and rows 0
        // and 5 to rough. For C = 22: tee at ix 0..1, green 16..18, sand (14, 4), water (11..12,
        // 0), trees (4..5, 5).
        if (ix <= 1 && mid) return 0;
        if (ix >= C - 6 && ix <= C - 4 && mid) return 3;   // the green, with 3 cells of rough behind it
        if (ix == C - 8 && iz == 4) return 4;
        if (iz == 0 && (ix == C / 2 || ix == C / 2 + 1)) return 5;
        if (iz == 5 && (ix == 4 || ix == 5)) return 6;
        return iz >= 1 && iz <= 4 ? 1 : 2;
    }

    /** HGO mesh (HoleScene.loadModel, little-endian): a (C+1) x 7 vertex grid of 10 m cells along +x,
     *  one layer per cell (the pond and the wood: one layer of two cells each), clockwise triangles. */
    static byte[] hole(int C, int n) {
        int NX = C + 1;
        // The vertex count NX × 7 comes first, then the (x, y, z) triples; z runs across the hole.
        Buf b = new Buf().ascii("HGO").le16(NX * 7);
        for (int iz = 0; iz < 7; iz++)
            for (int ix = 0; ix < NX; ix++)
                b.le16(160 * ix).le16((int) (24 * Math.sin((ix + n) / 3.0) + 16 * Math.cos(1.3 * iz))).le16(160 * iz);
        b.le16(TEX.length);
        for (String t : TEX) b.str8(t);
        Buf layers = new Buf();
        int count = 0;
        for (int iz = 0; iz < 6; iz++)
            for (int ix = 0; ix < C; ix++) {
                int t = terrain(C, ix, iz);
                // Pond and wood cells come in horizontal pairs and make one layer of 4 triangles;
                // every other cell is its own layer of 2.
                boolean pair = t == 5 || t == 6;
                if (pair && terrain(C, ix - 1, iz) == t) continue;     // second cell of the pond / wood
                int cellsHere = pair ? 2 : 1;
                layers.u8(t).le16(2 * cellsHere);
                for (int k = 0; k < cellsHere; k++) {
                    // a = iz × NX + ix is the cell's first corner; bb is one row on in z, c one
                    // step on in x. Indices go out as bytes, and the largest grid (7 × 30, par 5)
                    // has 210 vertices.
                    int a = iz * NX + ix + k, bb = a + NX, c = a + 1, d = bb + 1;
                    // The cell splits into triangles (a, bb, c) and (c, bb, d), which share the
                    // bb–c diagonal.
                    layers.u8(a).u8(bb).u8(c).u8(c).u8(bb).u8(d);
                }
                count++;
            }
        // The layer count is written ahead of the layers, so they are buffered until the loop has
        // counted them.
        b.le16(count);
        b.write(layers.toByteArray(), 0, layers.size());
        // The middle of cell C - 5, the centre one of the three green cells; for C = 22 this is
        // 2800.
        int pinX = 160 * (C - 5) + 80;
        // (160, 480) is the start of cell 1, on the line between rows 2 and 3, inside the tee
        // cells.
        for (int i = 0; i < 3; i++) b.le16(160).le16(480);      // tees, slots 0..2
        for (int i = 0; i < 3; i++) b.le16(pinX).le16(480);     // pins (green, no listed tree there)
        b.u8(3);                                                 // trees, each on its own rough cell
        // Three (x, z) pairs: (400, 40) in cell 2 of row 0, cell C/2 + 3 at z 900 in row 5, and
        // cell C - 4 at z 60 in row 0; terrain() makes all three rough.
        b.le16(400).le16(40).le16(160 * (C / 2 + 3) + 80).le16(900).le16(160 * (C - 4) + 80).le16(60);
        return b.toByteArray();
    }

    static void courseArt() throws IOException {
        // Background strip "bay", tiled over the sky colour.
        BufferedImage im = img(64, 40);
        Graphics2D g = gfx(im);
        g.setColor(new Color(0x4A7A3A));
        g.fillOval(-20, 14, 70, 60);
        g.setColor(new Color(0x3A6A2E));
        g.fillOval(30, 22, 60, 50);
        png("bay", im);
        // Ball and shadow sprites (GolfBall): parts b0..b4 / shad0..shad4, b0 the nearest (largest).
        strip("ball", 8, 8, 5, false, (gr, i, w, h) -> { gr.setColor(WHITE); gr.fillOval(i / 2, i / 2, 8 - i, 8 - i); });
        strip("ballshadow", 8, 4, 5, false, (gr, i, w, h) -> { gr.setColor(new Color(0, 0, 0, 120)); gr.fillOval(i / 2, 0, 8 - i, 4); });
        // seq(5, 1) gives each part its own frame, 100 ms each; the area is 40 = 5 frames of 8.
        sprite("spr_ball", "ball", 8, 8, 40, 8, null, new String[] {"b0", "b1", "b2", "b3", "b4"},
               new int[] {100, 100, 100, 100, 100}, seq(5, 1));
        sprite("spr_ball_shadow", "ballshadow", 8, 4, 40, 4, null, new String[] {"shad0", "shad1", "shad2", "shad3", "shad4"},
               new int[] {100, 100, 100, 100, 100}, seq(5, 1));
        // HUD sprites (CourseHud getProgress): 3-frame "bob" parts that the HUD restarts when they end.
        strip("gui_aim", 16, 16, 3, false, (gr, i, w, h) -> {
            // Frame i shifts the drawing down by i pixels; played 0, 1, 2, 1, the part bobs down
            // and back up.
            gr.setColor(WHITE); gr.setStroke(new BasicStroke(2)); gr.drawOval(2, 2 + i, 11, 11);
            gr.drawLine(8, 4 + i, 8, 12 + i); gr.drawLine(4, 8 + i, 12, 8 + i);
        });
        strip("gui_aimx", 16, 16, 3, false, (gr, i, w, h) -> {
            gr.setColor(new Color(0xFF5050)); gr.setStroke(new BasicStroke(2)); gr.drawLine(3, 3 + i, 12, 12 + i); gr.drawLine(12, 3 + i, 3, 12 + i);
        });
        strip("gui_flag", 12, 16, 3, false, (gr, i, w, h) -> {
            gr.setColor(WHITE); gr.fillRect(1, 0, 2, 16); tri(gr, '>', 3, i, 8, 7, new Color(0xDC1E1E));
        });
        strip("gui_up", 8, 8, 3, false, (gr, i, w, h) -> tri(gr, '^', 0, i, 8, 6, new Color(0x50DC50)));
        strip("gui_down", 8, 8, 3, false, (gr, i, w, h) -> tri(gr, 'v', 0, i, 8, 6, new Color(0xFF5050)));
        for (String s : new String[] {"aim", "aimx"})
            sprite("spr_gui_" + s, "gui_" + s, 16, 16, 48, 16, null, new String[] {"aim_bob"}, new int[] {150}, seq(1, 3));
        sprite("spr_gui_flag", "gui_flag", 12, 16, 36, 16, null, new String[] {"flag_bob"}, new int[] {150}, seq(1, 3));
        sprite("spr_gui_up", "gui_up", 8, 8, 24, 8, null, new String[] {"up_bob"}, new int[] {150}, seq(1, 3));
        sprite("spr_gui_down", "gui_down", 8, 8, 24, 8, null, new String[] {"down_bob"}, new int[] {150}, seq(1, 3));
        // Spin icon: frame k = a ball with the spin dot of part "sk" (s0 centre, s1..s9 round it).
        strip("gui_spin", 20, 20, 10, false, (gr, i, w, h) -> {
            gr.setColor(WHITE); gr.fillOval(1, 1, 18, 18);
            // Frame i puts the dot at i × 40° (π/4.5) on radius 5, except frame 0, which sits at
            // the centre; frames 1..9 run clockwise and end at the top.
            double a = i * Math.PI / 4.5;
            int r = i == 0 ? 0 : 5;
            gr.setColor(new Color(0xDC1E1E)); gr.fillOval(7 + (int) Math.round(r * Math.sin(a)), 7 - (int) Math.round(r * Math.cos(a)), 6, 6);
        });
        String[] spin = new String[10];
        for (int i = 0; i < 10; i++) spin[i] = "s" + i;
        int[] t100 = new int[10];
        Arrays.fill(t100, 100);
        // Ten one-frame parts, so part sk shows frame k.
        sprite("spr_gui_spin", "gui_spin", 20, 20, 200, 20, null, spin, t100, seq(10, 1));
        // HUD images: frame x offsets as CourseHud cuts them.
        String[] lies = {"TEE", "FWY", "GRN", "SAND", "RGH"};   // lie 1 / 2 / 3 / 5,6,10 / 4,7
        Color[] lieC = {new Color(0x78D278), new Color(0x3CAA3C), new Color(0x50C850), new Color(0xDCC88C), new Color(0x1E6E1E)};
        strip("ball_lie", 44, 32, 5, false, (gr, i, w, h) -> { box(gr, 1, 1, w - 2, h - 2, lieC[i], WHITE); word(gr, lies[i], 0, 0, w, h, Color.BLACK); });
        String[] clubs = {"WOOD", "IRON", "PUTT"};
        strip("clubs", 56, 40, 3, false, (gr, i, w, h) -> { box(gr, 1, 1, w - 2, h - 2, DARK, GREY); word(gr, clubs[i], 0, 0, w, h, WHITE); });
        solid("drawshot", 24, 24, BLUE, WHITE, "D", WHITE);
        solid("fadeshot", 24, 24, BLUE, WHITE, "F", WHITE);
        bar("feedline", 40, 2, WHITE, null);
        // Frame 0 points down; frame 1 points up.
        strip("gui_disticon", 10, 10, 2, false, (gr, i, w, h) -> tri(gr, i == 0 ? 'v' : '^', 1, 1, 8, 8, WHITE));
        im = img(12, 20);
        g = gfx(im);
        g.setColor(WHITE);
        g.fillRect(1, 0, 2, 20);
        tri(g, '>', 3, 1, 9, 8, new Color(0xDC1E1E));
        png("load_flag", im);
        strip("wind_arws", 22, 21, 8, false, (gr, i, w, h) -> {
            // Frame i turns the arrow by i × 45° around the cell centre (11, 10.5): frame 0 points
            // up, frame 2 right.
            gr.rotate(i * Math.PI / 4, 11, 10.5);
            gr.setColor(WHITE); gr.fillRect(9, 8, 4, 11); tri(gr, '^', 4, 1, 14, 8, WHITE);
        });
        solid("scorecard_logo", 40, 20, new Color(0x1E7832), null, "GOLF", GOLD);
        // Draws outline-only squares: a 2-pixel frame with the inside left transparent.
        for (String[] bx : new String[][] {{"box_blue", "0000D5"}, {"box_red", "CD0000"}, {"box_yellow", "E6BA08"}}) {
            im = img(14, 14);
            g = gfx(im);
            g.setColor(new Color(Integer.parseInt(bx[1], 16)));
            g.setStroke(new BasicStroke(2));
            g.drawRect(1, 1, 12, 12);
            png(bx[0], im);
        }
    }

    // ---------------------------------------------------------------- 3. touch controls (TouchControls, CourseHud)

    static void touchArt() throws IOException {
        Color hl = new Color(0x3C78C8);
        // TouchControls.loadSprites: columns x rows as cut there.
        arrows("tc_arrows_l_r", 28, 28, false, "<><>", WHITE);          // 4x1
        arrows("tc_arrows_u_d", 28, 16, false, "^v^v", WHITE);          // 4x1
        arrows("tc_arrows_black_l_r", 24, 24, false, "<><>", Color.BLACK);
        arrows("tc_arrows_white_l_r", 24, 24, false, "<><>", WHITE);
        BufferedImage im = img(32, 32);
        // Uses plain createGraphics, so the fill and the 1-pixel frame keep hard edges.
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(0x0A0A14));
        g.fillRect(0, 0, 32, 32);
        g.setColor(new Color(0x28283C));
        g.drawRect(0, 0, 31, 31);
        png("tc_black_grid", im);                                       // 1x1
        // Frame 0 is normal; frame 1 is highlighted.
        strip("tc_kbd_modes", 70, 30, 2, false, (gr, i, w, h) -> box(gr, 1, 1, w - 2, h - 2, i == 0 ? DARK : hl, i == 0 ? GREY : GOLD));
        solid("tc_sfk", 80, 40, DARK, GREY, null, null);                // soft key button, label drawn by the code
        // The alpha-140 fill lets whatever lies under the pressed key show through.
        solid("tc_sfk_on", 80, 40, new Color(60, 120, 200, 140), GOLD, null, null);
        solid("tc_opt_bg", 180, 36, DARK, new Color(0x5A6E82), null, null);
        solid("tc_opt_sel_bg", 180, 36, BLUE, GOLD, null, null);
        solid("tc_opt_title_bg", 140, 36, new Color(0x14231C), new Color(0x3C5A46), null, null);
        String[] icons = {"BACK", "RESET", "OK", "GO"};                  // buttons: icon = (order & 0x7f) - 20, +4 highlighted
        // Frames 0..3 are normal and 4..7 show the same labels highlighted; the label is icons[i %
        // 4].
        strip("buttons", 64, 40, 8, false, (gr, i, w, h) -> {
            box(gr, 1, 1, w - 2, h - 2, i < 4 ? DARK : hl, i < 4 ? GREY : GOLD);
            word(gr, icons[i % 4], 0, 0, w, h, i < 4 ? WHITE : GOLD);
        });
        // In-round images (CourseHud.loadHudImages).
        solid("tc_hud_divider", 6, 30, new Color(0xB4B4B4), null, null, null);
        solid("tc_pause", 28, 28, DARK, WHITE, "II", WHITE);
        String[] hud = {"AIM", "1", "2", "FREE", "4", "VIEW"};             // frames 0, 3, 5 are used
        strip("tc_icons", 40, 40, 6, false, (gr, i, w, h) -> { box(gr, 1, 1, w - 2, h - 2, DARK, WHITE); word(gr, hud[i], 0, 0, w, h, WHITE); });
        arrows("tc_arrows_aim_rl", 32, 32, false, "><><", WHITE);      // 2100 left: frames 1/3, 2101 right: 0/2
        // vertical stacks the four frames downward, giving a 32 x 128 sheet.
        arrows("tc_arrows_aim_ud", 32, 32, true, "v^v^", WHITE);        // stacked; 2102 up: 1/3, 2103 down: 0/2
        arrows("tc_arrows_spin_rl", 24, 24, false, "><><", new Color(0xFFB4B4));
        arrows("tc_arrows_spin_ud", 24, 24, true, "v^v^", new Color(0xFFB4B4));
        arrows("tc_arrows_sel", 24, 24, false, "<><>", WHITE);         // 2108/2110/2115 left: 0/2, the others 1/3
        arrows("tc_arrows_black_u_d", 24, 24, false, "^v^v", Color.BLACK); // 2113 top: 0/2, 2114 bottom: 1/3
        im = img(132, 100);
        g = gfx(im);
        g.setColor(new Color(255, 255, 255, 140));
        g.setStroke(new BasicStroke(2));
        // An outer frame plus lines at x 66 and y 50 split the 132x100 image into four cells.
        g.drawRect(1, 1, 129, 97);
        g.drawLine(66, 1, 66, 98);
        g.drawLine(1, 50, 130, 50);
        png("tc_grid_golfer", im);
        im = img(32, 32);
        g = gfx(im);
        g.setColor(GOLD);
        g.fillOval(1, 1, 30, 30);
        png("tc_coin", im);
        im = img(40, 44);
        g = gfx(im);
        g.setColor(DARK);
        // The left half is a plain rect under the rounded rect, so the left corners stay square
        // and only the right corners are rounded.
        g.fillRect(0, 0, 20, 44);
        g.fillRoundRect(0, 0, 40, 44, 20, 20);
        png("tc_pop_up", im);
        solid("tc_dis_pow_bar", 20, 160, new Color(0x3C3C3C), GREY, null, null);
        solid("tc_act_pow_bar", 20, 160, new Color(0xE6641E), GOLD, null, null);
        arrow("tc_indicator", 10, 10, '<', WHITE);
        bar("tc_sk_game", 320, 52, new Color(0x141414), null);
    }
}
