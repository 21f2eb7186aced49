/*
 * Draws text with a bitmap font: a character's position in charset picks its glyph in row 0 of the
 * inherited tileMap, and '~' is the line break everywhere. wrapText turns spaces into '~' to fit a
 * width and records line starts in lineOffsets. layoutText wraps into the box from setSize and
 * works out how many lines fit. drawTextAligned copies the scrolled window of lines and hands it
 * to renderChars, which draws glyph by glyph inside the current clip, and scroll shifts that
 * window a line at a time.
 */
package common.cache;

public class TextRenderer extends SpriteHolder {
    private char[] visibleChars;
    private char[] text;
    /**
     * Start index of each line in text as built by wrapText. Entry 0 is 0, each later entry is the
     * index of a '~', and the entry after the last line holds the text length, so line k spans
     * lineOffsets[k] to lineOffsets[k + 1].
     */
    private int[] lineOffsets;
    public int spaceWidth;
    public int charSpacing;
    public int height;
    public int width;
    /**
     * Copies of width and height kept by saveSize for restoreSize.
     */
    public int savedWidth;
    public int savedHeight;
    private int maxLineWidth;
    private String charset;
    private int lineHeight;
    private String cachedText;
    private char[] cachedChars;
    private int cachedWrapWidth;
    /**
     * Set by layoutText and scroll so the next drawTextAligned rebuilds visibleChars.
     */
    private boolean dirty;
    /**
     * Holds the number of lines in the laid-out text, not a width.
     */
    private int totalWidth;
    private int visibleLineCount;
    private int scrollOffset;
    /**
     * Holds the pixel height of the visible block after layoutText; vertical alignment in
     * renderChars reads it.
     */
    private int textBlockWidth;
    private int padding;
    private int clipX;
    private int clipY;
    private int clipW;
    private int clipH;

    public TextRenderer(String resourceName, String charset, int charSpacing) {
        super(resourceName);
        this.setText(charset, charSpacing);
    }

    public TextRenderer(String resourceName, String charset, int charSpacing, byte[] preloaded) {
        super(resourceName, preloaded, true);
        this.setText(charset, charSpacing);
    }

    /**
     * Mode 2 centres the text in extent, mode 4 puts it at the far end, and any other value at the
     * start; pad is added in all three. With bounds 10, extent 100, textSize 40, pad 2 and mode 2
     * the result is 30 + 10 + 2 = 42.
     */
    private int alignOffset(int bounds, int extent, int textSize, int pad, int mode) {
        return mode == 2 ? (extent - textSize >> 1) + bounds + pad :
               mode == 4 ? extent - textSize + bounds + pad :
               bounds + pad;
    }

    /**
     * Reads length bytes as 16-bit units with the low byte first and drops each U+FEFF byte order
     * mark; bytes 65, 0 give code 65.
     */
    public static StringBuffer decodeUtf16(byte[] bytes, int startIndex, int length) {
        StringBuffer sb = new StringBuffer();
        int i = startIndex;

        while(i < startIndex + length) {
            int code = (bytes[i + 1] & 255) << 8 | bytes[i] & 255;
            if (code != '\ufeff') {
                sb.append((char)code);
            }

            i += 2;
        }

        return sb;
    }

    private void saveClip(common.javax.microedition.lcdui.Graphics g) {
        this.clipX = g.getClipX();
        this.clipY = g.getClipY();
        this.clipW = g.getClipWidth();
        this.clipH = g.getClipHeight();
    }

    /**
     * Cases fall through: mode 16 gives the top edge when the text fits, and when it does not,
     * both 16 and 64 drop to default, which also gives the top edge. Mode 64 with fitting text
     * aligns the bottom, and mode 32 centres within extent minus padding on both sides: bounds 0,
     * extent 100, pad 2 and textSize 30 give (66 >> 1) + 2 = 35.
     */
    private int alignLine(int bounds, int extent, int textSize, int pad, int mode) {
        switch (mode) {
            case 16:
                if (textSize < extent) {
                    return bounds + pad;
                }
            case 64:
                if (textSize < extent) {
                    return bounds + (extent - textSize) + pad;
                }
            default:
                return bounds + pad;
            case 32:
                return (extent - pad - pad - textSize >> 1) + bounds + pad;
        }
    }

    private void restoreClip(common.javax.microedition.lcdui.Graphics g) {
        g.setClip(this.clipX, this.clipY, this.clipW, this.clipH);
    }

    /**
     * Derives font metrics from the glyphs. maxLineWidth is the largest offsetY + tileHeight,
     * lineHeight is one more than that, and spaceWidth is half the widest offsetX + tileWidth. This
     * relies on the fields still being 0, as they are when the constructors call it.
     */
    private void setText(String charset, int charSpacing) {
        int i;
        int cellBottom;
        int advX;
        for(i = 0; i < this.tileMap.cols; ++i) {
            cellBottom = this.tileMap.offsetY[0][i] + this.tileMap.tileHeight[0][i];
            if (cellBottom > this.maxLineWidth) {
                this.maxLineWidth = cellBottom;
            }

            advX = this.tileMap.offsetX[0][i] + this.tileMap.tileWidth[0][i];
            if (advX > this.spaceWidth) {
                this.spaceWidth = advX;
            }
        }

        this.charset = charset;
        this.charSpacing = charSpacing;
        this.lineHeight = this.maxLineWidth + 1;
        this.spaceWidth >>= 1;
        this.padding = 2;
    }

    /**
     * Returns the bare glyph width; measureWidth adds charSpacing to each character on top of
     * this.
     */
    public int charWidth(char c) {
        // A character missing from the charset takes the first glyph's width, as in measureWidth.
        return c == ' ' ? this.spaceWidth : this.tileMap.tileWidth[0][Math.max(0, this.charIndex(c))];
    }

    /**
     * Only the first line counts, since measureWidth stops at the first '~'.
     */
    public int stringWidth(String s) {
        return this.measureWidth(s.toCharArray(), 0);
    }

    /**
     * Needs setSize first. If the wrapped lines are taller than height, only height / lineHeight
     * of them stay visible: 7 lines at lineHeight 12 in height 50 give 84 > 50, so 4 lines and 48
     * pixels. Scrolling returns to the top, and the visible height is returned.
     */
    public int layoutText(StringBuffer str) {
        this.text = this.wrapText(str.toString(), this.width);
        this.totalWidth = this.countLines(this.text);
        this.visibleLineCount = this.totalWidth;
        this.textBlockWidth = this.measureChars(this.text);
        this.scrollOffset = 0;
        if (this.textBlockWidth > this.height) {
            this.visibleLineCount = this.height / this.lineHeight;
            this.textBlockWidth = this.visibleLineCount * this.lineHeight;
        }

        this.dirty = true;
        return this.textBlockWidth;
    }

   /**
    * One more than the number of '~' characters, so an empty array still counts as one line.
    */
   public int countLines(char[] chars) {
      int lines = 1;
      int i = 0;

      while(i < chars.length) {
         if (chars[i++] == '~') {
            ++lines;
         }
      }

      return lines;
   }

   /**
    * Sums each character's width plus charSpacing from start up to the first '~', using glyph 0's
    * width for characters missing from charset. With spaceWidth 3, charSpacing 1 and 5-pixel
    * glyphs, "ab c" measures 6 + 6 + 4 + 6 = 22.
    */
   public int measureWidth(char[] chars, int start) {
      int total = 0;

      int idx;
      while(start < chars.length) {
         char ch = chars[start++];
         if (ch == ' ') {
            total += this.spaceWidth + this.charSpacing;
         } else {
            if (ch == '~') {
               break;
            }

            idx = this.charIndex(ch);
            total += (idx < 0 ? this.tileMap.tileWidth[0][0] : this.tileMap.tileWidth[0][idx]) + this.charSpacing;
         }
      }

      return total;
   }

   public void saveSize() {
      this.savedWidth = this.width;
      this.savedHeight = this.height;
   }

    /**
     * Direction 0 moves up a line and 1 down a line, clamped to 0 .. totalWidth -
     * visibleLineCount; any other value only marks the window for rebuilding.
     */
    public void scroll(byte direction) {
        if (direction == 0) {
            --this.scrollOffset;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        } else if (direction == 1) {
            ++this.scrollOffset;
            if (this.scrollOffset > this.totalWidth - this.visibleLineCount) {
                this.scrollOffset = this.totalWidth - this.visibleLineCount;
            }
        }

        this.dirty = true;
    }

    public void setPadding(int pad) {
        this.padding = pad;
    }

    /**
     * Stores the inner box with padding taken off each side, so setPadding must come first: 100 by
     * 60 with padding 2 gives 96 by 56.
     */
    public void setSize(int w, int h) {
        this.width = w - (this.padding << 1);
        this.height = h - (this.padding << 1);
    }

    public void drawText(common.javax.microedition.lcdui.Graphics g, int x, int y) {
        this.drawTextAligned(g, x, y, 0);
    }

    /**
     * Depends on lineOffsets from the layoutText call that produced text. After the first line
     * each line starts on its '~', which is skipped so no empty line appears at the top. With line
     * starts 0, 12, 25, scrollOffset 1 and one visible line, indices 13 to 24 are copied.
     */
    public void drawTextAligned(common.javax.microedition.lcdui.Graphics g, int x, int y, int flags) {
        if (this.visibleChars == null || this.dirty) {
            int endLine = this.visibleLineCount + this.scrollOffset;
            int skipFirst = this.scrollOffset != 0 ? 1 : 0;
            int length = this.lineOffsets[endLine] - this.lineOffsets[this.scrollOffset] - skipFirst;
            this.visibleChars = new char[length < 0 ? 0 : length];
            int si = skipFirst + this.lineOffsets[this.scrollOffset];
            int di = 0;

            while(si < this.lineOffsets[endLine]) {
                this.visibleChars[di++] = this.text[si++];
            }

            this.dirty = false;
        }

        this.renderChars(g, this.visibleChars, x, y, flags);
    }

    public void drawText(common.javax.microedition.lcdui.Graphics g, StringBuffer str, int x, int y) {
        this.drawText(g, str, x, y, 0);
    }

    public void drawText(common.javax.microedition.lcdui.Graphics g, StringBuffer str, int x, int y, int flags) {
        char[] chars = new char[str.length()];
        str.getChars(0, chars.length, chars, 0);
        this.renderChars(g, chars, x, y, flags);
    }

    /**
     * Any bit in the low byte turns on box alignment: the low nibble places the first line across
     * width, bits 4 to 7 place the block down height using textBlockWidth from the last
     * layoutText. 512 lifts y by half the text's total height and 1024 by all of it; 4096 centres
     * each line on x and 8192 ends each line at x.
     */
    public void renderChars(common.javax.microedition.lcdui.Graphics g, char[] chars, int x, int y, int flags) {
        if ((flags & 255) != 0) {
            x = this.alignOffset(x, this.width, this.measureWidth(chars, 0), this.padding, flags & 15);
            y = this.alignLine(y, this.height, this.textBlockWidth, this.padding, flags & 240);
        }

        int len = chars.length;
        this.saveClip(g);
        int clipRight = this.clipX + this.clipW;
        int clipBottom = this.clipY + this.clipH;
        int penX;
        if ((flags & 512) != 0) {
            y -= this.measureChars(chars) >> 1;
        } else if ((flags & 1024) != 0) {
            y -= this.measureChars(chars);
        }

        // Skip lines lying entirely above the clip area.
        int i;
        for(i = 0; this.maxLineWidth + y < this.clipY && i < len; ++i) {
            if (chars[i] == '~') {
                y += this.lineHeight;
            }
        }

        // i now sits at the start of the first line that can show, so centring or right alignment
        // measures that line.
        penX = (flags & 4096) != 0 ? x - (this.measureWidth(chars, i) >> 1) : ((flags & 8192) != 0 ? x - this.measureWidth(chars, i) : x);
        int advX = 0;

        while(i < len) {
            char ch = chars[i];

            if (ch == '~') {
                y += this.lineHeight;
                if (y > clipBottom) {
                    break;
                }

                if ((flags & 4096) != 0) {
                    penX = x - (this.measureWidth(chars, i + 1) >> 1);
                } else if ((flags & 8192) != 0) {
                    penX = x - this.measureWidth(chars, i + 1);
                } else {
                    penX = x;
                }
            } else {
                if (ch == ' ') {
                    advX = this.spaceWidth;
                } else if (penX < clipRight) {
                    int idx = this.charIndex(ch);
                    // A missing character advances by the first glyph's width, as measureWidth
                    // counts it.
                    advX = this.tileMap.tileWidth[0][Math.max(0, idx)];
                    if (idx >= 0) {
                        // Drawn only when the span from penX to penX + advX overlaps the clip
                        // horizontally; offsetY shifts the glyph down within its line.
                        if (penX > -advX && penX + advX > this.clipX) {
                            this.frameSet.drawClipped(g, penX, this.tileMap.offsetY[0][idx] + y, advX, this.tileMap.tileHeight[0][idx], this.tileMap.sourceX[0][idx], this.tileMap.sourceY[0][idx]);
                        }
                    }
                } else {
                    // The pen is past the clip's right edge, so the rest of the line is skipped up
                    // to just before its '~'; the stale advance added below is overwritten when
                    // that '~' resets penX.
                    while(i + 1 < len && chars[i + 1] != '~') {
                        ++i;
                    }
                }

                penX += advX + this.charSpacing;
            }

            ++i;
        }

        this.restoreClip(g);
    }

    /**
     * Works as renderChars but adds yOffsets[i] to the y of the glyph at index i, so yOffsets
     * needs an entry for each index that is drawn.
     */
    public void renderCharsWithOffsets(common.javax.microedition.lcdui.Graphics g, char[] chars, int x, int y, int flags, int[] yOffsets) {
        if ((flags & 255) != 0) {
            x = this.alignOffset(x, this.width, this.measureWidth(chars, 0), this.padding, flags & 15);
            y = this.alignLine(y, this.height, this.textBlockWidth, this.padding, flags & 240);
        }

        int len = chars.length;
        this.saveClip(g);
        int clipRight = this.clipX + this.clipW;
        int clipBottom = this.clipY + this.clipH;
        int penX;
        if ((flags & 512) != 0) {
            y -= this.measureChars(chars) >> 1;
        } else if ((flags & 1024) != 0) {
            y -= this.measureChars(chars);
        }

        int i;
        for(i = 0; this.maxLineWidth + y < this.clipY && i < len; ++i) {
            if (chars[i] == '~') {
                y += this.lineHeight;
            }
        }

        penX = (flags & 4096) != 0 ? x - (this.measureWidth(chars, i) >> 1) : ((flags & 8192) != 0 ? x - this.measureWidth(chars, i) : x);
        int advX = 0;

        while(i < len) {
            char ch = chars[i];
            if (ch == '~') {
                y += this.lineHeight;
                if (y > clipBottom) {
                    break;
                }

                if ((flags & 4096) != 0) {
                    penX = x - (this.measureWidth(chars, i + 1) >> 1);
                } else if ((flags & 8192) != 0) {
                    penX = x - this.measureWidth(chars, i + 1);
                } else {
                    penX = x;
                }
            } else {
                if (ch == ' ') {
                    advX = this.spaceWidth;
                } else if (penX < clipRight) {
                    int idx = this.charIndex((char)ch);
                    advX = this.tileMap.tileWidth[0][Math.max(0, idx)];
                    if (idx >= 0) {
                        if (penX > -advX && penX + advX > this.clipX) {
                            int waveY = yOffsets[i];
                            this.frameSet.drawClipped(g, penX, this.tileMap.offsetY[0][idx] + y + waveY, advX, this.tileMap.tileHeight[0][idx], this.tileMap.sourceX[0][idx], this.tileMap.sourceY[0][idx]);
                        }
                    }
                } else {
                    while(i + 1 < len && chars[i + 1] != '~') {
                        ++i;
                    }
                }

                penX += advX + this.charSpacing;
            }

            ++i;
        }

        this.restoreClip(g);
    }

    // Replaces spaces with '~' line breaks where the next word would exceed maxWidth.
    public char[] wrapText(String str, int maxWidth) {
        char[] result;
        // The same string and width return the cached array; lineOffsets are rebuilt only together
        // with the cache, so they stay matched to it.
        if (str.equals(this.cachedText) && this.cachedWrapWidth == maxWidth) {
            result = this.cachedChars;
        } else {
            int len = str.length();
            this.lineOffsets = new int[500];
            this.lineOffsets[0] = 0;
            result = str.toCharArray();
            int lineIdx = 1;
            int lineW = 0;

            for(int i = 0; i < len; ++i) {
                int nextSpace;
                if (result[i] == ' ') {
                    nextSpace = i + 1;
                    int wordW;
                    int idx;
                    if (nextSpace < len) {
                        // The next word is measured up to the following space, '~' or the end,
                        // stopping early once line plus word passes maxWidth, since that already
                        // decides the break.
                        wordW = 0;

                        while(true) {
                            if (result[nextSpace] == ' ' || result[nextSpace] == '~' || lineW + wordW > maxWidth) {
                                break;
                            }

                            idx = this.charIndex(result[nextSpace]);
                            wordW += (idx < 0 ? this.tileMap.tileWidth[0][0] : this.tileMap.tileWidth[0][idx]) + this.charSpacing;
                            ++nextSpace;
                            if (nextSpace >= len) {
                                break;
                            }
                        }
                    } else {
                        wordW = 0;
                    }

                    // With maxWidth 40, lineW 30, spaceWidth 3, charSpacing 1 and an 8-pixel word,
                    // 8 + 30 + 4 = 42 > 40, so this space becomes '~'. A trailing space has wordW
                    // 0.
                    if (wordW + lineW + this.spaceWidth + this.charSpacing > maxWidth) {
                        result[i] = '~';
                    } else {
                        lineW += this.spaceWidth + this.charSpacing;
                    }
                }

                // nextSpace is reused here as the glyph index; a '~' already in the input starts a
                // line just like an inserted one.
                if (result[i] != '~' && result[i] != ' ') {
                    nextSpace = this.charIndex(result[i]);
                    lineW += (nextSpace < 0 ? this.tileMap.tileWidth[0][0] : this.tileMap.tileWidth[0][nextSpace]) + this.charSpacing;
                } else if (result[i] == '~') {
                    this.lineOffsets[lineIdx++] = i;
                    lineW = 0;
                }
            }

            this.lineOffsets[lineIdx] = len;
            this.cachedText = str;
            this.cachedChars = result;
            this.cachedWrapWidth = maxWidth;
        }

        return result;
    }

    /**
     * Falls back to the other letter case when the exact character is absent, so 'a' finds 'A' in
     * an uppercase-only charset; -1 when neither is present.
     */
    public int charIndex(char c) {
        int idx = this.charset.indexOf(c);
        if (idx < 0) {
            if (Character.isLowerCase(c)) {
                idx = this.charset.indexOf(Character.toUpperCase(c));
            } else if (Character.isUpperCase(c)) {
                idx = this.charset.indexOf(Character.toLowerCase(c));
            }
        }

        return idx;
    }

    public int measureText(StringBuffer str) {
        return this.measureWidth(str.toString().toCharArray(), 0);
    }

    public int measureChars(char[] chars) {
        return this.countLines(chars) * this.lineHeight;
    }

    public void restoreSize() {
        this.width = this.savedWidth;
        this.height = this.savedHeight;
    }

    public int getMaxLineWidth() {
        return this.maxLineWidth;
    }

   /**
    * Returns the pixel height of all lines, line count times lineHeight, as measureChars does.
    */
   public int measureTextWidth(StringBuffer str) {
      return this.measureChars(str.toString().toCharArray());
   }

   public int getLineHeight() {
      return this.lineHeight;
   }

   public boolean isScrolled() {
      return this.scrollOffset != 0;
   }

   public boolean hasMoreLines() {
      return this.scrollOffset + this.visibleLineCount != this.totalWidth;
   }
}
