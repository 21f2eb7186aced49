/*
 * Renders a golf scorecard panel and two full-screen text banners, with paint choosing one from
 * the settings' holeState. prepare loads images, builds the title, gathers played holes from the
 * saveStamp bitmask and ranks players by score to par. The first drawScorecard call measures the
 * layout and draws the unchanging frame into an off-screen image. It also stores the row and
 * column positions that every later frame uses to draw names, ranks, per-hole strokes and a
 * scrolling legend over that frame. setState and update drive slideOffset, which is subtracted
 * from each x so the panel slides in from the left and out to the right, while the scroll methods
 * move the window of visible holes and players.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.cache.HotSpot;
import common.cache.PngImage;
import common.cache.ResourceCache;
import common.cache.ScreenManager;
import common.cache.ScrollingText;
import common.cache.TextRenderer;
import common.javax.microedition.lcdui.Graphics;
import common.javax.microedition.lcdui.Image;

public class HoleScorePanel implements Screen {
    /**
     * Baseline of the par row in the hole table; player score rows in that table start one text
     * row below it.
     */
    private int parRowY;
    private int fontHeight;
    /**
     * maxHoleColumns is how many hole columns fit across the 320-pixel width; holeColumns is that
     * number capped by holeCount, and is how many columns each frame draws.
     */
    private int maxHoleColumns;
    private int holeColumns;
    private int columnWidth;
    /**
     * bodyHeight starts at six rows and grows by two rows for each visible player beyond the
     * first; legendHeight is set equal to headerHeight.
     */
    private int bodyHeight;
    private int headerHeight;
    private int legendHeight;
    private int panelMargin;
    private PngImage lineImage;
    private PngImage arrowLeft;
    private PngImage arrowRight;
    private PngImage arrowDown;
    private PngImage arrowUp;
    private TextRenderer font;
    private TextRenderer textFont;
    private TextRenderer highlightFont;
    private PngImage scorecardLogo;
    private PngImage yellowBox;
    private PngImage redBox;
    private PngImage blueBox;
    private PngImage headerImage;
    private PngImage extraImage;
    /**
     * Set equal to maxHoleColumns; the hole scroll clamps use it as the window width.
     */
    int visibleHoles;
    private StringBuffer title;
    /**
     * Horizontal shift subtracted from every drawn x: positive places the panel left of its rest
     * position, negative to the right, and zero means at rest.
     */
    public int slideOffset;
    int visibleRows;
    Image panelImage;
    /**
     * Index into holeList of the leftmost hole column; playerScroll is the index into playerOrder
     * of the top visible player row.
     */
    int holeScroll;
    int playerScroll;
    /**
     * Filled by collectHoles and sortOptions; they bound the valid entries of holeList and
     * playerOrder.
     */
    byte holeCount;
    byte playerCount;
    public PngImage background;
    /**
     * One per visible row, created by buildPanelImage; each is used by both the summary table and
     * the hole table in the same frame.
     */
    ScrollingText[] nameScrollers;
    /**
     * 0 slides in, 1 is at rest, 2 slides out; update advances 0 and 2.
     */
    public int state;
    /**
     * Set once a slide-out completes; cleared by setState(0) and setState(1).
     */
    public boolean finished;
    private int panelWidth;
    private int panelX;
    /**
     * Left edge of the hole-table labels, four pixels inside panelX at rest.
     */
    private int contentX;
    private int headerY;
    private int bodyY;
    private int legendY;
    /**
     * X of each summary column header, measured at rest; drawScorecard subtracts slideOffset from
     * them every frame.
     */
    private int nameColumnX;
    private int rankColumnX;
    private int holesColumnX;
    private int scoreColumnX;
    /**
     * holeRowY and infoRowY are the baselines of the hole-number and info rows, recorded by
     * buildPanelImage and reused every frame.
     */
    private int holeRowY;
    private int infoRowY;
    /**
     * Zero-based indices of the holes set in settings.saveStamp, ascending; only the first
     * holeCount entries are valid.
     */
    private int[] holeList = new int[18];
    /**
     * Player indices sorted by score to par, best first; only the first playerCount entries are
     * valid.
     */
    private int[] playerOrder = new int[6];
    /**
     * Reused for every number drawn, so no new buffer is made per value.
     */
    private StringBuffer textBuffer = new StringBuffer(26);
    /**
     * Legend scroll state: legendScroll is the pixel offset, legendReturning gives the direction,
     * and legendPause counts frames held at either end.
     */
    private int legendScroll = 0;
    private boolean legendScrolling = false;
    private boolean legendReturning = false;
    private int legendPause = 0;
    /**
     * Used by the banners and the legend clip; the scorecard layout uses the same 320 by 480 size
     * written as constants.
     */
    int screenWidth = 320;
    int screenHeight = 480;

    /**
     * Sums strokes minus the hole's table byte over the collected holes whose index is below
     * dailyFlags[player]; because holeList ascends, the loop stops at the first unplayed hole.
     * Example: holeList {0,1,2}, dailyFlags 2, strokes 5 and 3 against table bytes 4 and 4 give
     * (5-4)+(3-4) = 0. Needs collectHoles to have run.
     */
    private int getScoreToPar(GameManager gameManager, int player) {
        int total = 0;
        for (int i = 0; i < this.holeCount && this.holeList[i] < gameManager.settings.dailyFlags[player]; i++) {
            total += gameManager.settings.shotTable[player][this.holeList[i]] - gameManager.roundHandler.getTableByte(this.holeList[i]);
        }
        return total;
    }

    /**
     * Shows the hole's posX string in a black band centred vertically, framed above and below by
     * the line image with 4 pixels of padding. The band height is the height layoutText returns.
     * When posX is -1 nothing is drawn at all, not even the background.
     */
    private void drawHoleMessage(GameManager gameManager, Graphics graphics) {
        short textId = gameManager.courseHoles.holes[gameManager.settings.roundState].posX;
        if (textId != -1) {
            drawBackground(graphics);
            StringBuffer text = gameManager.strings.getString(textId);
            int textHeight = this.font.layoutText(text);
            int centerY = this.screenHeight >> 1;
            graphics.setColor(0);
            graphics.fillRect(0, centerY - (textHeight >> 1) - 4, this.screenWidth, textHeight + 8);
            this.lineImage.drawAt(graphics, 0, centerY - (textHeight >> 1) - 4);
            this.lineImage.drawAt(graphics, 0, (textHeight >> 1) + centerY + 4);
            this.font.drawText(graphics, text, this.screenWidth >> 1, centerY - (textHeight >> 1), 4096);
        }
    }

    /**
     * holeStates 1 and 5 are the two text banners; every other state shows the scorecard, and
     * loadResources loads a different image set for each group.
     */
    private boolean isScorecardState(int holeState) {
        return holeState != 1 && holeState != 5;
    }

    /**
     * Draws three boxes with their labels (strings 128, 392, 393) to the right of the logo.
     * legendWidth is the content without gaps; gap is half the space left over, or 2 when the
     * content does not fit. Drawing is clipped to the strip right of the logo, so the scrolling
     * legend never covers it. Each call also advances the scroll animation by one frame.
     */
    private void drawLegend(GameManager gameManager, Graphics graphics) {
        int legendWidth = (this.yellowBox.getWidth() + 2) * 3 + this.font.measureText(gameManager.strings.getString(128)) + this.font.measureText(gameManager.strings.getString(392)) + this.font.measureText(gameManager.strings.getString(393));
        // Same logo position drawScorecard uses: half the logo hangs left of the panel, but never
        // closer than 2 pixels to the screen edge.
        int logoX = Math.max(2, this.panelX - (this.scorecardLogo.getWidth() >> 1));
        int space = this.panelX + this.panelWidth - (this.scorecardLogo.getWidth() + logoX) - legendWidth - 6;
        int gap;
        if (space < 0) {
            gap = 2;
        } else {
            gap = space / 2;
        }
        int x = this.scorecardLogo.getWidth() + logoX + 2 + this.legendScroll;
        int y = this.legendY + (this.legendHeight - this.yellowBox.getHeight() >> 1);
        graphics.setClip(this.scorecardLogo.getWidth() + logoX + 2, y, this.panelX + this.panelWidth - (this.scorecardLogo.getWidth() + logoX) - 4, this.legendHeight);
        // Scrolling turns on only when the content is wider than the space right of the logo;
        // otherwise the offset resets so the legend sits still.
        if (this.panelX + this.panelWidth - (this.scorecardLogo.getWidth() + logoX) - legendWidth < 0) {
            this.legendScrolling = true;
        } else {
            this.legendScrolling = false;
            this.legendScroll = 0;
        }
        // A legend that does not fit scrolls back and forth, pausing at each end
        if (this.legendScrolling) {
            // While returning, the legend moves left a pixel per frame until its right end is 6
            // pixels inside the panel. Otherwise it moves right until x passes its start by a
            // pixel. Each hold lasts until legendPause exceeds 10, twelve frames in all; then the
            // direction flips and the counter resets.
            if (this.legendReturning) {
                if (legendWidth + x < this.panelX + this.panelWidth - 6) {
                    if (this.legendPause > 10) {
                        this.legendReturning = false;
                        this.legendPause = 0;
                    } else {
                        this.legendPause++;
                    }
                } else {
                    this.legendScroll--;
                }
            } else if (x > this.scorecardLogo.getWidth() + logoX + 2) {
                if (this.legendPause > 10) {
                    this.legendReturning = true;
                    this.legendPause = 0;
                } else {
                    this.legendPause++;
                }
            } else {
                this.legendScroll++;
            }
        }
        this.yellowBox.drawSimple(graphics, x, y);
        // Every box advance uses the yellow box width, so each box is placed as if it were that
        // wide.
        x += this.yellowBox.getWidth() + 2;
        this.font.drawText(graphics, gameManager.strings.getString(128), x, y - 3, 2048);
        x += this.font.measureText(gameManager.strings.getString(128)) + gap;
        this.redBox.drawSimple(graphics, x, y);
        x += this.yellowBox.getWidth() + 2;
        this.font.drawText(graphics, gameManager.strings.getString(392), x, y - 3, 2048);
        x += this.font.measureText(gameManager.strings.getString(392)) + gap;
        this.blueBox.drawSimple(graphics, x, y);
        x += this.yellowBox.getWidth() + 2;
        this.font.drawText(graphics, gameManager.strings.getString(393), x, y - 3, 2048);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Fills each missing resource in turn and returns false at the first that cannot be had. Those
     * already loaded stay cached, so calling again each frame resumes where it stopped. font and
     * background are needed in every state. Scorecard states add the arrows, logo, legend boxes,
     * header image and two more fonts, while the banner states add only the line image.
     */
    private boolean loadResources(int holeState) {
        GameManager gameManager = GameManager.getInstance();
        if (this.font == null) {
            this.font = gameManager.font;
            if (this.font == null) {
                return false;
            }
            // The font is taken from GameManager and is sized to the screen only when first taken.
            this.font.setSize(this.screenWidth, this.screenHeight);
        }
        if (this.background == null) {
            this.background = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "loading");
            if (this.background == null) {
                return false;
            }
        }
        if (isScorecardState(holeState)) {
            if (this.arrowLeft == null) {
                this.arrowLeft = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "arwl");
                if (this.arrowLeft == null) {
                    return false;
                }
            }
            if (this.arrowRight == null) {
                this.arrowRight = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "arwr");
                if (this.arrowRight == null) {
                    return false;
                }
            }
            if (this.arrowDown == null) {
                this.arrowDown = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "arwd");
                if (this.arrowDown == null) {
                    return false;
                }
            }
            if (this.arrowUp == null) {
                this.arrowUp = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "arwu");
                if (this.arrowUp == null) {
                    return false;
                }
            }
            if (this.scorecardLogo == null) {
                this.scorecardLogo = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "scorecard_logo");
                if (this.scorecardLogo == null) {
                    return false;
                }
            }
            if (this.yellowBox == null) {
                this.yellowBox = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "box_yellow");
                if (this.yellowBox == null) {
                    return false;
                }
            }
            if (this.redBox == null) {
                this.redBox = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "box_red");
                if (this.redBox == null) {
                    return false;
                }
            }
            if (this.blueBox == null) {
                this.blueBox = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "box_blue");
                if (this.blueBox == null) {
                    return false;
                }
            }
            if (this.headerImage == null) {
                this.headerImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "creation_header");
                if (this.headerImage == null) {
                    return false;
                }
            }
            if (this.textFont == null) {
                this.textFont = gameManager.paletteFont;
                if (this.textFont == null) {
                    return false;
                }
                this.textFont.setSize(this.screenWidth, this.screenHeight);
            }
            if (this.highlightFont == null) {
                // The highlight font is built here from the font sheet with its own palette, entry
                // 29 of pal, so rows for the current player can use a palette other than
                // textFont's.
                byte[] palette = PngImage.extractPalette(ResourceCache.loadEntry("pal"), 29);
                this.highlightFont = new TextRenderer("font",
                        "!\"#$%'.;0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz,:-()`=*/?\u00a1\u00b0\u00bf\u00c0\u00c1\u00c4\u00c8\u00c9\u00ca\u00d3\u00d6\u00dc\u00df\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00cc\u00cd\u00ce\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc&@+<>[]_{}\\^\u00a9\u00ae\u2122\u00e2",
                        0, palette);
                if (this.highlightFont == null) {
                    return false;
                }
                this.highlightFont.setPadding(0);
            }
        } else if (this.lineImage == null) {
            this.lineImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "sk_line");
            if (this.lineImage == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the column whose hole number (index + 1) matches settings.getCurrentHoleValue and puts
     * the hole before it at the left edge, clamped to 0..holeCount - visibleHoles. Example: 18
     * holes, 10 visible, current hole 12 at index 11 gives 10, clamped to 8. If no column matches,
     * holeScroll keeps its value. Needs visibleHoles set first.
     */
    private void scrollToCurrentHole(GameManager gameManager) {
        int i = 0;
        while (i < this.holeCount) {
            if (gameManager.settings.getCurrentHoleValue() != this.holeList[i] + 1) {
                i++;
                continue;
            }
            this.holeScroll = i - 1;
            if (this.holeScroll > this.holeCount - this.visibleHoles) {
                this.holeScroll = this.holeCount - this.visibleHoles;
            }
            if (this.holeScroll < 0) {
                this.holeScroll = 0;
            }
            break;
        }
    }

    /**
     * Puts the row of the player whose index equals settings.currentHole at the top, clamped so
     * the last window stays full. Example: 5 players, 3 rows, current player sorted fourth gives
     * 3, clamped to 2. If the player is not in playerOrder, nothing changes.
     */
    private void scrollToCurrentPlayer(GameManager gameManager) {
        int i = 0;
        while (i < this.playerCount) {
            if (gameManager.settings.currentHole != this.playerOrder[i]) {
                i++;
                continue;
            }
            this.playerScroll = i;
            if (this.playerScroll > this.playerCount - this.visibleRows) {
                this.playerScroll = this.playerCount - this.visibleRows;
            }
            if (this.playerScroll < 0) {
                this.playerScroll = 0;
            }
            break;
        }
    }

    /**
     * Maps settings.clubSetId 1 to 5 to a title string id; any other value, including 0, uses 104.
     * prepare uppercases the result for the header.
     */
    private short getTitleTextId(GameManager gameManager) {
        int textId;
        switch (gameManager.settings.clubSetId) {
            case 1:
                textId = 105;
                break;
            case 2:
                textId = 106;
                break;
            case 3:
                textId = 107;
                break;
            case 4:
                textId = 411;
                break;
            case 5:
                textId = 109;
                break;
            default:
                textId = 104;
                break;
        }
        return (short) textId;
    }

    /**
     * Releases every cached image and nulls the fields, so loadResources loads them again on next
     * use. The fonts are left as they are: font and textFont come from GameManager and
     * highlightFont stays built.
     */
    private void releaseResources() {
        ResourceCache.release(this.arrowLeft);
        ResourceCache.release(this.arrowRight);
        ResourceCache.release(this.arrowDown);
        ResourceCache.release(this.arrowUp);
        ResourceCache.release(this.lineImage);
        ResourceCache.release(this.background);
        ResourceCache.release(this.scorecardLogo);
        ResourceCache.release(this.yellowBox);
        ResourceCache.release(this.redBox);
        ResourceCache.release(this.blueBox);
        ResourceCache.release(this.headerImage);
        ResourceCache.release(this.extraImage);
        this.arrowLeft = null;
        this.arrowRight = null;
        this.arrowDown = null;
        this.arrowUp = null;
        this.lineImage = null;
        this.background = null;
        this.scorecardLogo = null;
        this.yellowBox = null;
        this.redBox = null;
        this.blueBox = null;
        this.headerImage = null;
        this.extraImage = null;
    }

    /**
     * Re-sorts first, so the answer reflects current scores. rank is clamped to 1..playerCount:
     * rank 0 reads the leader, and rank 9 with 4 players reads the fourth. Returns -1 only when
     * there are no players.
     */
    public int getPlayerAtRank(GameManager gameManager, int rank) {
        sortOptions(gameManager);
        if (rank < 1) {
            rank = 1;
        }
        int index = rank > this.playerCount ? (int) this.playerCount : rank;
        return index < 1 ? -1 : this.playerOrder[index - 1];
    }

    /**
     * Computes the whole scorecard layout and stores the positions drawScorecard needs. It then
     * renders the static frame (two-tone header, body and legend boxes, column headers, row labels
     * and stripes) into a 320 by 480 off-screen image and returns the panel-sized sub-image. Needs
     * loadResources to have succeeded for a scorecard state, and holeCount and playerCount filled.
     */
    public Image buildPanelImage(GameManager gameManager, boolean withHud) {
        this.font.setPadding(0);
        this.textFont.setPadding(0);
        this.panelWidth = this.font.measureText(gameManager.strings.getString(127)) + 10 + (this.arrowLeft.getWidth() << 1);
        this.columnWidth = this.font.stringWidth("000") + 4;
        // Example: label 40, arrows 10 and "000" 18 give panelWidth 70 and columnWidth 22, so (320
        // - 70 - 8 - 10) / 22 = 10 columns. The panel then grows to 290, and panelMargin is (320 -
        // 290 - 8) >> 1 = 11, since >> applies to the whole difference.
        this.maxHoleColumns = (320 - this.panelWidth - 8 - this.arrowUp.getWidth()) / this.columnWidth;
        this.holeColumns = Math.min(this.holeCount, this.maxHoleColumns);
        this.visibleHoles = this.maxHoleColumns;
        this.panelWidth += this.maxHoleColumns * this.columnWidth;
        this.panelMargin = 320 - this.panelWidth - 8 >> 1;
        this.visibleRows = 1;
        this.fontHeight = this.font.getMaxLineWidth();
        this.headerHeight = this.fontHeight + 4;
        this.legendHeight = this.headerHeight;
        int rowHeight = this.fontHeight + 4;
        // Six rows are the minimum body: column headers, one summary row, hole numbers, the info
        // row, the par row and one score row.
        this.bodyHeight = rowHeight * 6 + 4;
        // freeHeight is what the 480-pixel screen has left after the header image, a fixed 52
        // pixels and the panel at its minimum size; with withHud the loading screen's extra image
        // width is taken off too.
        int freeHeight = 480 - this.headerHeight - this.legendHeight - this.bodyHeight - this.headerImage.getHeight() - 52;
        // Odd counts above 1 are rounded down to even before halving, then one is added for the
        // row already in bodyHeight. Example: 5 spare rows become 4, giving 2 extra players and
        // visibleRows 3.
        int extraRows = (withHud ? freeHeight - gameManager.loadingScreen.extraImage.getWidth() : freeHeight) / rowHeight;
        // Each visible player takes two rows: one in the summary table and one in the hole table
        this.visibleRows = ((extraRows > 1 && extraRows % 2 != 0 ? extraRows - 1 : extraRows) >> 1) + this.visibleRows;
        this.visibleRows = Math.min(this.visibleRows, this.playerCount);
        // At most three players show at once, and never more than exist; the player scroll methods
        // reach the rest.
        this.visibleRows = Math.min(this.visibleRows, 3);
        int baseHeight = this.bodyHeight;
        // Each extra visible player adds two rows to the body; visibleRows 3 adds four.
        this.bodyHeight = rowHeight * (this.visibleRows - 1) * 2 + baseHeight;
        // Both scroll helpers clamp with visibleHoles and visibleRows, so they must run after
        // those are set.
        scrollToCurrentHole(gameManager);
        scrollToCurrentPlayer(gameManager);
        // Rest positions with slideOffset zero; drawScorecard recomputes panelX every frame with
        // the offset.
        this.panelX = this.panelMargin + 4 - 0;
        this.contentX = this.panelMargin + 4 + 4 - 0;
        // Centres the panel vertically in the height left after the header image, the softkeys and
        // one more text row; >> applies to the whole difference.
        this.headerY = 480 - this.headerImage.getHeight() - gameManager.softkeys.getHeight() - this.fontHeight - 4 - this.bodyHeight >> 1;
        this.bodyY = this.headerY + this.headerHeight + 2;
        this.legendY = this.bodyY + this.bodyHeight + 2;
        // Only an initial width; drawScorecard sets each scroller's width again before every use.
        int scrollerWidth = (this.panelWidth - 10) / 4;
        this.nameScrollers = new ScrollingText[this.visibleRows];
        for (int i = 0; i < this.visibleRows; i++) {
            this.nameScrollers[i] = new ScrollingText();
            this.nameScrollers[i].setTextWidth(scrollerWidth);
        }
        Image image = Image.createBlank(320, 480);
        Graphics graphics = image.getGraphics();
        drawBackground(graphics);
        // Two-tone rounded box: clip to the top half and fill in one colour, then clip to the
        // lower part and fill in another. The outline is drawn last with the full clip, in the
        // last colour set.
        graphics.setColor(6184542);
        graphics.setClip(this.panelX, this.headerY, this.panelWidth, this.headerHeight >> 1);
        graphics.fillRoundRect(this.panelX, this.headerY, this.panelWidth, this.headerHeight, 10, 10);
        graphics.setColor(2500134);
        graphics.setClip(this.panelX, this.headerY + (this.headerHeight >> 1), this.panelWidth, this.headerHeight << 1);
        graphics.fillRoundRect(this.panelX, this.headerY, this.panelWidth, this.headerHeight, 10, 10);
        graphics.setClip(0, 0, 320, 480);
        graphics.drawRoundRect(this.panelX, this.headerY, this.panelWidth, this.headerHeight, 10, 10);
        graphics.setColor(3684408);
        graphics.fillRoundRect(this.panelX, this.bodyY, this.panelWidth, this.bodyHeight, 10, 10);
        graphics.setColor(0);
        graphics.drawRoundRect(this.panelX, this.bodyY, this.panelWidth, this.bodyHeight, 10, 10);
        graphics.setColor(6316128);
        graphics.setClip(this.panelX, this.legendY, this.panelWidth, this.legendHeight >> 1);
        graphics.fillRoundRect(this.panelX, this.legendY, this.panelWidth, this.legendHeight, 10, 10);
        graphics.setColor(2368548);
        graphics.setClip(this.panelX, this.legendY + (this.legendHeight >> 1), this.panelWidth, this.legendHeight << 1);
        graphics.fillRoundRect(this.panelX, this.legendY, this.panelWidth, this.legendHeight, 10, 10);
        graphics.setClip(0, 0, 320, 480);
        graphics.drawRoundRect(this.panelX, this.legendY, this.panelWidth, this.legendHeight, 10, 10);
        TextRenderer headerFont = this.font;
        int rowY = this.bodyY + 2;
        int rowX = this.panelX + 2;
        // gap spreads the width left after the four header labels evenly over the three spaces
        // between them.
        int gap = (this.panelWidth - 8 - headerFont.measureText(gameManager.strings.getString(50)) - headerFont.measureText(gameManager.strings.getString(281)) - headerFont.measureText(gameManager.strings.getString(282)) - headerFont.measureText(gameManager.strings.getString(126))) / 3;
        graphics.setColor(14145495);
        graphics.setClip(rowX, rowY, this.panelWidth - 2, this.fontHeight + 4);
        graphics.fillRoundRect(rowX, rowY, this.panelWidth - 4, this.fontHeight + 4, 10, 10);
        graphics.setClip(0, 0, 320, 480);
        int textY = rowY + 2;
        int textX = rowX + 2;
        // Each column's x is recorded at rest, so drawScorecard can centre values under the header
        // label that starts there.
        this.nameColumnX = textX;
        headerFont.drawText(graphics, gameManager.strings.getString(50), textX, textY, 2048);
        textX += headerFont.measureText(gameManager.strings.getString(50)) + gap;
        this.rankColumnX = textX;
        headerFont.drawText(graphics, gameManager.strings.getString(281), textX, textY, 2048);
        textX += headerFont.measureText(gameManager.strings.getString(281)) + gap;
        this.holesColumnX = textX;
        headerFont.drawText(graphics, gameManager.strings.getString(282), textX, textY, 2048);
        textX += headerFont.measureText(gameManager.strings.getString(282)) + gap;
        this.scoreColumnX = textX;
        headerFont.drawText(graphics, gameManager.strings.getString(126), textX, textY, 2048);
        int columnsEndX = headerFont.measureText(gameManager.strings.getString(126)) + gap + textX;
        graphics.setColor(3754066);
        // Odd summary rows get a stripe; textY ends on the last summary row, which places the hole
        // table below it.
        for (int row = 0; row < this.visibleRows; row++) {
            textY += this.fontHeight + 4;
            if (row % 2 != 0) {
                graphics.fillRect(this.panelX + 2, textY, this.panelWidth - 4, this.fontHeight + 4);
            }
        }
        int holeHeaderY = textY + (this.fontHeight + 6);
        int holeHeaderX = this.panelX + 2;
        TextRenderer rowFont = this.textFont;
        graphics.setColor(14145495);
        graphics.setClip(holeHeaderX, holeHeaderY, this.panelWidth - 2, this.fontHeight + 4);
        graphics.fillRoundRect(holeHeaderX, holeHeaderY, this.panelWidth - 4, this.fontHeight + 4, 10, 10);
        graphics.setClip(0, 0, 320, 480);
        int labelY = holeHeaderY + 2;
        int labelX = holeHeaderX + 2;
        // These label baselines are kept so the per-frame hole numbers, info values and par values
        // line up with them.
        this.holeRowY = labelY;
        this.textFont.drawText(graphics, gameManager.strings.getString(117), labelX, labelY, 2048);
        labelY += this.fontHeight + 4;
        this.infoRowY = labelY;
        rowFont.drawText(graphics, gameManager.strings.getString(127), labelX, labelY, 2048);
        labelY += this.fontHeight + 4;
        this.parRowY = labelY;
        graphics.setColor(3754066);
        graphics.drawRect(-2, -2, 1, 1);
        // The par row is always striped; the player rows below it are striped on odd indexes.
        graphics.fillRect(this.panelX + 2, labelY - 1, this.panelWidth - 4, this.fontHeight + 4);
        rowFont.drawText(graphics, gameManager.strings.getString(116), labelX, labelY, 2048);
        for (int row = 0; row < this.visibleRows; row++) {
            labelY += this.fontHeight + 4;
            if (row % 2 != 0) {
                graphics.fillRect(this.panelX + 2, labelY - 1, this.panelWidth - 4, this.fontHeight + 4);
            }
        }
        // Padding goes back to 2 for the rest of the screen; drawScorecard switches it to 0 again
        // each frame.
        this.font.setPadding(2);
        this.textFont.setPadding(2);
        // The sub-image spans the header, body and legend plus their two 2-pixel gaps, starting at
        // the header's top-left corner.
        int panelHeight = this.bodyHeight + this.legendHeight + this.headerHeight + 4;
        return Image.createSubImage(image, this.panelX, this.headerY, this.panelWidth, panelHeight, 0);
    }

    /**
     * Advances one frame of the slide. Sliding in halves the offset each frame: from 290 it goes
     * 145, 72, 36, 18, 9, 4, 2, 1, 0, and then state becomes 1. Sliding out multiplies by four
     * from -1 (-4, -16, -64, -256, -1024) until it reaches -panelWidth; then state returns to 1
     * with finished set. State 1 changes nothing.
     */
    public void update() {
        if (this.state == 0) {
            if (this.slideOffset != 0) {
                this.slideOffset >>= 1;
            } else {
                this.state = 1;
            }
        }
        if (this.state == 2) {
            if (this.slideOffset > -this.panelWidth) {
                this.slideOffset <<= 2;
            } else {
                this.state = 1;
                this.finished = true;
            }
        }
    }

    /**
     * State 0 starts panelWidth off and restarts the name scrollers, so buildPanelImage must have
     * created them first. State 2 starts at -1 rather than 0 because update multiplies the offset,
     * and zero would never move. Other values only set the field.
     */
    public void setState(int state) {
        this.state = state;
        if (this.state == 0) {
            this.slideOffset = this.panelWidth;
            this.finished = false;
            for (int i = 0; i < this.nameScrollers.length; i++) {
                this.nameScrollers[i].reset();
            }
        } else if (this.state == 2) {
            this.slideOffset = -1;
        } else if (this.state == 1) {
            this.slideOffset = 0;
            this.finished = false;
        }
    }

    /**
     * Each set bit i of settings.saveStamp adds hole index i, lowest first; for example, 0b101
     * gives holeList {0, 2} and holeCount 2. Entries past holeCount keep older values.
     */
    public void collectHoles(GameManager gameManager) {
        int i = 0;
        this.holeCount = 0;
        for (; i < 18; i++) {
            if ((gameManager.settings.saveStamp & 1 << i) != 0) {
                this.holeList[this.holeCount] = i;
                this.holeCount++;
            }
        }
    }

    /**
     * Draws one frame over the cached panel image: the title, summary rows (name, rank, holes,
     * score to par), hole numbers, info and par rows, each visible player's strokes, and then the
     * logo and legend. The panel image is built on the first call; if building throws, garbage
     * collection is requested and the next call tries again.
     */
    public void drawScorecard(GameManager gameManager, Graphics graphics) {
        if (this.panelImage == null) {
            try {
                this.panelImage = buildPanelImage(gameManager, false);
            } catch (Throwable e) {
                System.gc();
            }
        }
        drawBackground(graphics);
        // panelX follows the slide here, which moves the title and legend as well.
        this.panelX = this.panelMargin + 4 - 0 - this.slideOffset;
        this.font.setPadding(0);
        this.textFont.setPadding(0);
        this.headerImage.drawAt(graphics, 0, 0);
        // Anchor 17 is HCENTER | TOP, so the panel is centred on x 160 minus the offset.
        graphics.drawImage(this.panelImage, 160 - this.slideOffset - 0, this.headerY, 17);
        TextRenderer titleFont = this.font;
        StringBuffer titleText = this.title;
        int titleX = this.panelX + 2;
        titleFont.drawText(graphics, titleText, (this.panelWidth >> 1) + titleX, this.headerY + 2, 4352);
        int x = this.nameColumnX - this.slideOffset;
        // The first summary row sits one text row below the column headers.
        int y = this.bodyY + 8 + this.fontHeight;
        for (int row = 0; row < this.visibleRows; row++) {
            int player = this.playerOrder[this.playerScroll + row];
            if (player >= 0) {
                StringBuffer name = gameManager.getMessageText(player);
                // The name gets the width of string 127 plus 2, the same room it gets in the hole
                // table.
                int nameWidth = this.font.measureText(gameManager.strings.getString(127)) + 2;
                this.nameScrollers[row].setTextWidth(nameWidth);
                // The scroller is shared with this player's row in the hole table, so its width
                // and direction are set again before each draw.
                this.nameScrollers[row].setDirection(1);
                TextRenderer rowFont;
                // The player whose index equals settings.currentHole is drawn with highlightFont.
                if (gameManager.settings.currentHole == player) {
                    rowFont = this.highlightFont;
                } else {
                    rowFont = this.textFont;
                }
                this.nameScrollers[row].drawScrolling(graphics, rowFont, name, x, y, 2048);
                this.nameScrollers[row].setDirection(2);
                int rankX = this.rankColumnX - this.slideOffset;
                this.textBuffer.setLength(0);
                // Rank is the position in sorted order, so players tied on score still get
                // different numbers.
                this.textBuffer.append(this.playerScroll + row + 1);
                int rankWidth = this.textFont.measureText(this.textBuffer);
                // Each value is centred under its header: (header width - value width) >> 1, with
                // the shift applied after the subtraction.
                int rankTextX = rankX + (this.font.measureText(gameManager.strings.getString(281)) - rankWidth >> 1);
                rowFont.drawText(graphics, this.textBuffer, rankTextX, y, 0);
                int holesX = this.holesColumnX - this.slideOffset;
                this.textBuffer.setLength(0);
                // The holes column shows dailyFlags[player], the same bound that getScoreToPar and
                // the score cells use for played holes.
                this.textBuffer.append(gameManager.settings.dailyFlags[player]);
                int holesWidth = this.textFont.measureText(this.textBuffer);
                int holesTextX = holesX + (this.font.measureText(gameManager.strings.getString(282)) - holesWidth >> 1);
                rowFont.drawText(graphics, this.textBuffer, holesTextX, y, 0);
                int scoreX = this.scoreColumnX - this.slideOffset;
                int score = getScoreToPar(gameManager, player);
                this.textBuffer.setLength(0);
                this.textBuffer.append(score);
                int scoreWidth = this.textFont.measureText(this.textBuffer);
                int scoreTextX = scoreX + (this.font.measureText(gameManager.strings.getString(126)) - scoreWidth >> 1);
                rowFont.drawText(graphics, this.textBuffer, scoreTextX, y, 2048);
            }
            x = this.nameColumnX - this.slideOffset;
            y = this.fontHeight + 4 + y;
        }
        int oneDigitWidth = this.textFont.stringWidth("0");
        int twoDigitWidth = this.textFont.stringWidth("00");
        int threeDigitWidth = this.textFont.stringWidth("000");
        int labelWidth = this.font.measureText(gameManager.strings.getString(127));
        int columnsOffset = this.arrowLeft.getWidth() + labelWidth + 6;
        int holeX = this.contentX + columnsOffset - this.slideOffset;
        int holeY = this.holeRowY;
        int arrowY = (this.fontHeight - this.arrowLeft.getHeight() >> 1) + holeY;
        // firstHole keeps holeColumns columns within the 18 entries of holeList.
        int firstHole = this.holeScroll;
        if (firstHole > 18 - this.holeColumns) {
            firstHole = 18 - this.holeColumns;
        }
        TextRenderer cellFont = this.textFont;
        for (int col = 0; col < this.holeColumns; col++) {
            // Hole numbers are centred in a three-digit slot using the one- or two-digit width.
            int numberX = holeX + (threeDigitWidth - (this.holeList[firstHole + col] + 1 > 9 ? twoDigitWidth : oneDigitWidth) >> 1);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.holeList[firstHole + col] + 1);
            this.textFont.drawText(graphics, this.textBuffer, numberX, holeY, 2048);
            // Each column x is rebuilt from the base instead of accumulated: contentX +
            // columnsOffset + columnWidth × next index − slideOffset.
            holeX = this.contentX + columnsOffset + (this.columnWidth * (col + 1) - this.slideOffset);
        }
        int infoY = this.infoRowY;
        int infoX = this.contentX + columnsOffset - this.slideOffset;
        for (int col = 0; col < this.holeColumns; col++) {
            this.textBuffer.setLength(0);
            // The info row shows getSpawnSlot for each visible hole.
            this.textBuffer.append(gameManager.roundHandler.getSpawnSlot(this.holeList[firstHole + col]));
            cellFont.drawText(graphics, this.textBuffer, infoX, infoY, 2048);
            infoX = this.contentX + columnsOffset + (this.columnWidth * (col + 1) - this.slideOffset);
        }
        int parY = this.parRowY;
        int parX = this.contentX + columnsOffset - this.slideOffset;
        // Par values are centred as single digits: half the gap between the three-digit and
        // one-digit widths.
        int parOffset = threeDigitWidth - oneDigitWidth >> 1;
        for (int col = 0; col < this.holeColumns; col++) {
            this.textBuffer.setLength(0);
            this.textBuffer.append(gameManager.roundHandler.getTableByte(this.holeList[firstHole + col]));
            cellFont.drawText(graphics, this.textBuffer, parX + parOffset, parY, 2048);
            parX = this.contentX + columnsOffset + (this.columnWidth * (col + 1) - this.slideOffset);
        }
        // Score rows start one text row below the par row.
        int scoreY = this.parRowY + this.fontHeight + 4;
        int nameX = this.contentX - this.slideOffset;
        for (int row = 0; row < this.visibleRows; row++) {
            int player = this.playerOrder[this.playerScroll + row];
            if (player >= 0) {
                StringBuffer name = gameManager.getMessageText(player);
                this.nameScrollers[row].setTextWidth(labelWidth + 2);
                this.nameScrollers[row].setDirection(1);
                TextRenderer rowFont;
                if (gameManager.settings.currentHole == player) {
                    rowFont = this.highlightFont;
                } else {
                    rowFont = this.textFont;
                }
                this.nameScrollers[row].drawScrolling(graphics, rowFont, name, nameX, scoreY, 1);
                this.nameScrollers[row].setDirection(2);
                int cellX = this.contentX + columnsOffset - this.slideOffset;
                for (int col = 0; col < this.holeColumns; col++) {
                    int hole = this.holeList[firstHole + col] + 1;
                    byte strokes = gameManager.settings.shotTable[player][hole - 1];
                    byte par = gameManager.roundHandler.getTableByte(hole - 1);
                    // Holes past dailyFlags[player] are unplayed, and since holeList ascends every
                    // later column is too, so the row ends here; dailyFlags 4 draws holes 1 to 4.
                    if (hole > gameManager.settings.dailyFlags[player]) {
                        break;
                    }
                    int strokesWidth;
                    // Counts above 9 are measured so that two-digit counts centre too; single
                    // digits use the cached one-digit width.
                    if (strokes > 9) {
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(strokes);
                        strokesWidth = this.textFont.measureText(this.textBuffer);
                    } else {
                        strokesWidth = oneDigitWidth;
                    }
                    // Highlight holes in one, scores under par and scores over par
                    if (strokes != par) {
                        // A count of 1 takes the first colour even when it is also under par, and
                        // even par draws no box. Example: on par 4, 3 strokes use the under-par
                        // colour and 6 strokes the over-par one.
                        graphics.setColor(strokes == 1 ? 15120904 : strokes < par ? 13434880 : 213);
                        graphics.fillRoundRect(cellX + 1, scoreY + 0, this.columnWidth - 4 - 2, this.fontHeight - 0, 5, 5);
                        graphics.setColor(0);
                        graphics.drawRoundRect(cellX + 1, scoreY + 0, this.columnWidth - 4 - 2, this.fontHeight - 0, 5, 5);
                    }
                    this.textBuffer.setLength(0);
                    this.textBuffer.append(strokes);
                    rowFont.drawText(graphics, this.textBuffer, cellX + (threeDigitWidth - strokesWidth >> 1), scoreY, 2048);
                    cellX = this.contentX + columnsOffset + (this.columnWidth * (col + 1) - this.slideOffset);
                }
            }
            nameX = this.contentX - this.slideOffset;
            scoreY = this.fontHeight + 4 + scoreY;
        }
        // Same logo position drawLegend computes, centred vertically on the legend strip.
        int logoX = Math.max(2, this.panelX - (this.scorecardLogo.getWidth() >> 1));
        this.scorecardLogo.drawAt(graphics, logoX, this.legendY - (this.scorecardLogo.getHeight() - this.legendHeight >> 1));
        // Padding is restored before the legend, so the legend labels draw with padding 2.
        this.font.setPadding(2);
        this.textFont.setPadding(2);
        drawLegend(gameManager, graphics);
    }

    /**
     * Nothing draws until settings exist and every resource for the current holeState is loaded.
     * holeState 1 shows the hole message, 5 shows the shot message, and anything else shows the
     * scorecard.
     */
    public void paint(GameManager gameManager, Graphics graphics, boolean useHoleText) {
        if (gameManager.settings != null && loadResources(gameManager.settings.holeState)) {
            if (gameManager.settings.holeState == 1) {
                drawHoleMessage(gameManager, graphics);
            } else if (gameManager.settings.holeState == 5) {
                drawShotMessage(gameManager, graphics, useHoleText);
            } else {
                drawScorecard(gameManager, graphics);
            }
        }
    }

    public void drawBackground(Graphics graphics) {
        this.background.drawAt(graphics, 0, 0);
    }

    /**
     * Sprite size is the low seven bits of order minus 20, four larger when highlighted; order
     * 0x9E gives 30 - 20 = 10, or 14 when highlighted.
     */
    public void drawHotSpot(Graphics graphics, HotSpot hotSpot) {
        int size = (hotSpot.order & 0x7f) - 20;
        TouchControls.getInstance();
        TouchControls.drawSprite(12, graphics, hotSpot.x, hotSpot.y, hotSpot.highlighted ? size + 4 : size);
    }

    /**
     * Only hotspot 4000 with action 5 is handled: it sends a press and release of key code -318
     * through ScreenManager and reports the event as consumed. Everything else returns false.
     */
    public boolean handleHotSpot(HotSpot hotSpot, short action) {
        ScreenManager manager = ScreenManager.instance;
        switch (hotSpot.label) {
            case 4000:
                switch (action) {
                    case 5:
                        manager.keyPressed(-318);
                        manager.keyReleased(-318);
                        return true;
                    default:
                        return false;
                }
            default:
                break;
        }
        return false;
    }

    /**
     * Moves the hole window one column toward the first hole, stopping at 0.
     */
    public void scrollHolesLeft() {
        this.holeScroll--;
        if (this.holeScroll < 0) {
            this.holeScroll = 0;
        }
    }

    /**
     * Builds playerOrder from the set bits of settings.courseId, then sorts it by score to par,
     * lowest first. Bit 5 counts only when settings.currentHole is 5; otherwise the loop steps
     * past it and tests bit 6 in its place.
     */
    public void sortOptions(GameManager gameManager) {
        this.playerCount = 0;
        for (int i = 0; i < 6; i++) {
            if (i == 5 && gameManager.settings.currentHole != 5) {
                i++;
            }
            if ((gameManager.settings.courseId & 1 << i) != 0) {
                this.playerOrder[this.playerCount] = i;
                this.playerCount++;
            }
        }
        // scores is indexed by player, not by position, so swapping entries of playerOrder needs
        // no matching swap here.
        int[] scores = new int[6];
        for (int i = 0; i < this.playerCount; i++) {
            scores[this.playerOrder[i]] = getScoreToPar(gameManager, this.playerOrder[i]);
        }
        // Sort by score, the current player ahead of others on the same score
        for (int i = 0; i < this.playerCount; i++) {
            for (int j = i + 1; j < this.playerCount; j++) {
                // Example: players 0, 1, 2 with scores 2, -1, -1 and current player 2 end as 2, 1,
                // 0. Lower scores move forward, and on a tie the current player is swapped ahead.
                if (scores[this.playerOrder[i]] > scores[this.playerOrder[j]] || this.playerOrder[j] == gameManager.settings.currentHole && scores[this.playerOrder[i]] == scores[this.playerOrder[j]]) {
                    int swap = this.playerOrder[i];
                    this.playerOrder[i] = this.playerOrder[j];
                    this.playerOrder[j] = swap;
                }
            }
        }
    }

    /**
     * Draws a banner with three lines: the button label for clubSetId, string 32 followed by the
     * 1-based roundState, and a message. The message is chosen by roundState, lieCode and
     * windLevel, or is the hole's posX text when useHoleText is set. If that id is -1, the hole's
     * posY text is used; if both are -1, only the background is drawn.
     */
    public void drawShotMessage(GameManager gameManager, Graphics graphics, boolean useHoleText) {
        drawBackground(graphics);
        // The box starts at three line heights; when the chosen id is found one line is taken off,
        // and later the laid-out message height is added.
        int textHeight = this.font.getLineHeight() * 3 + 0;
        short fallbackId = gameManager.courseHoles.holes[gameManager.settings.roundState].posY;
        short textId;
        if (!useHoleText) {
            textId = gameManager.courseHoles.getEntryX2(gameManager.settings.roundState, gameManager.settings.lieCode, gameManager.settings.windLevel);
        } else {
            textId = gameManager.courseHoles.holes[gameManager.settings.roundState].posX;
        }
        StringBuffer text;
        if (textId != -1) {
            text = gameManager.strings.getString(textId);
            textHeight -= this.font.getLineHeight();
        } else {
            if (fallbackId == -1) {
                return;
            }
            text = gameManager.strings.getString(fallbackId);
        }
        // The getEntryY2 value is passed through getFormattedValue with 4 and the swing meter
        // setting, goes into the message through formatInt, and GameManager.scratch goes in
        // through formatString.
        int value = gameManager.getFormattedValue(gameManager.courseHoles.getEntryY2(gameManager.settings.roundState, gameManager.settings.lieCode, gameManager.settings.windLevel), 4, gameManager.settings.swingMeterSetting);
        gameManager.buffer.setText(text).formatInt(value).formatString(GameManager.scratch);
        int boxHeight = textHeight + this.font.layoutText(gameManager.buffer.getBuffer());
        int centerX = this.screenWidth >> 1;
        // The band sits 26 pixels above the screen centre.
        int centerY = (this.screenHeight >> 1) - 26;
        graphics.setRGB(0, 0, 0);
        graphics.fillRect(0, centerY - (boxHeight >> 1) - 4, this.screenWidth, boxHeight + 8);
        this.lineImage.drawAnchored(graphics, 0, centerY - (boxHeight >> 1) - 4, 36);
        this.lineImage.drawAnchored(graphics, 0, (boxHeight >> 1) + centerY + 4, 20);
        this.font.drawText(graphics, gameManager.getButtonLabel((int) gameManager.settings.clubSetId), centerX, centerY - (boxHeight >> 1) + 0, 4096);
        int lineY = 0 + this.font.getLineHeight();
        this.textBuffer.setLength(0);
        this.textBuffer.append(gameManager.strings.getString(32)).append(" ").append(gameManager.settings.roundState + 1);
        this.font.drawText(graphics, this.textBuffer, centerX, centerY - (boxHeight >> 1) + lineY, 4096);
        int messageY = this.font.getLineHeight() + lineY;
        // drawTextAligned gets no text; it follows the layoutText call on the same font, which
        // laid out the formatted buffer.
        this.font.drawTextAligned(graphics, centerX, messageY + (centerY - (boxHeight >> 1)), 4096);
        if (gameManager.display2.currentScreen() != gameManager.loadingScreen) {}
    }

    /**
     * Re-sorts, then sets bit p for the leader p and for each following player with the same
     * score, stopping at the first different score. Example: sorted players 3, 1, 4 with scores
     * -2, -2, 0 give bits 3 and 1, mask 10. Returns 0 when there are no players.
     */
    public short getLeadersMask(GameManager gameManager) {
        int i = 0;
        sortOptions(gameManager);
        int leaderScore = 0;
        short mask = 0;
        for (; i < this.playerCount; i++) {
            if (i == 0) {
                mask = (short) (1 << this.playerOrder[i] | mask);
                leaderScore = getScoreToPar(gameManager, this.playerOrder[i]);
            } else {
                int score = getScoreToPar(gameManager, this.playerOrder[i]);
                if (score != leaderScore) {
                    return mask;
                }
                mask = (short) (1 << this.playerOrder[i] | mask);
                leaderScore = score;
            }
        }
        return mask;
    }

    /**
     * Clamped so the last window stays full; when there are fewer holes than visibleHoles, the
     * upper bound is negative and the second clamp keeps 0.
     */
    public void scrollHolesRight() {
        this.holeScroll++;
        if (this.holeScroll > this.holeCount - this.visibleHoles) {
            this.holeScroll = this.holeCount - this.visibleHoles;
        }
        if (this.holeScroll < 0) {
            this.holeScroll = 0;
        }
    }

    /**
     * Moves the player window up one row, stopping at the first player.
     */
    public void scrollPlayersUp() {
        this.playerScroll--;
        if (this.playerScroll < 0) {
            this.playerScroll = 0;
        }
    }

    /**
     * Call before the scorecard shows. It loads resources, sets the uppercased title and drops the
     * cached panel image so the next drawScorecard rebuilds the layout. It then puts the panel at
     * rest, collects holes and sorts players. Returns false while any resource is missing, with
     * nothing else changed.
     */
    public boolean prepare(GameManager gameManager) {
        boolean ready;
        if (!loadResources(gameManager.settings.holeState)) {
            ready = false;
        } else {
            // buildPanelImage sets holeColumns again once the widths are measured.
            this.holeColumns = Math.min(this.holeCount, this.maxHoleColumns);
            StringBuffer titleText = gameManager.strings.getString(getTitleTextId(gameManager));
            this.title = new StringBuffer(titleText.toString().toUpperCase());
            this.panelImage = null;
            setState(1);
            collectHoles(gameManager);
            sortOptions(gameManager);
            ready = true;
        }
        return ready;
    }

    /**
     * Clamped like scrollHolesRight, so the last window of players stays full and the value never
     * drops below 0.
     */
    public void scrollPlayersDown() {
        this.playerScroll++;
        if (this.playerScroll > this.playerCount - this.visibleRows) {
            this.playerScroll = this.playerCount - this.visibleRows;
        }
        if (this.playerScroll < 0) {
            this.playerScroll = 0;
        }
    }

    /**
     * Releases the cached images; the next prepare or paint loads them again.
     */
    public void dispose() {
        releaseResources();
    }
}
