/*
 * Draws one line of text in a box of fixed width. Text that fits is centred or drawn as given;
 * text that does not fit is clipped to the box and scrolled back and forth. setTextWidth sets the
 * box width, and reset puts the text back at its start and holds it for 3000 ms. Each
 * drawScrolling call moves the text by at most one pixel per 100 ms, and updateDirection pauses at
 * each end before reversing.
 */
package common.cache;

import common.TigerWoodsPGATOUR07.EASports.SoundIds;
import common.javax.microedition.lcdui.Graphics;

public class ScrollingText implements SoundIds
{
    private int textWidth;
    private long nextScrollTime;
    /**
     * When false, scrollOffset decreases and the text moves left. When true, it moves back toward
     * offset 0.
     */
    private boolean scrollForward = false;
    private int scrollOffset = 0;
    private int gap = 1;
    /**
     * When 2, text that fits is centred in the box. setDirection caps it at 2.
     */
    private int direction = 2;
    /**
     * -1 means no end pause has started.
     */
    private long pauseUntil;


    public ScrollingText()
    {
        this.scrollForward = false;
        this.pauseUntil = 0L;
    }

    /**
     * Returns the font's maximum line width after measuring, or 0 for null text.
     */
    public int drawScrolling(Graphics graphics, TextRenderer font, StringBuffer text, int x, int y, int anchor)
    {
        boolean clipped = true;
        int maxWidth;

        if (text == null)
        {
            maxWidth = 0;
        }
        else
        {
            int width = font.measureText(text);
            maxWidth = font.getMaxLineWidth();

            // Text exactly as wide as the box also takes the scrolling path.
            if (width >= this.textWidth)
            {
                // With anchor 8448, x is moved left by the box width before drawing.
                if (anchor == 8448)
                    x -= this.textWidth;

                graphics.setClip(this.gap + x, y, this.textWidth, font.getLineHeight());
                long time = System.currentTimeMillis();

                if (time > this.nextScrollTime)
                {
                    this.nextScrollTime = time + 100L;

                    if (!this.scrollForward)
                    {
                        // Example: with width 150 and a box of 100, the offset steps down to -50,
                        // where width plus offset equals 100. The text then pauses and reverses,
                        // and forward scrolling climbs back to 0.
                        if (width + this.scrollOffset > this.textWidth)
                            --this.scrollOffset;
                        else
                            this.updateDirection();
                    }
                    else if (this.scrollOffset < 0)
                        ++this.scrollOffset;
                    else
                        this.updateDirection();
                }

                x += this.scrollOffset;
                anchor = 2304;
            }
            else if (this.direction == 2)
            {
                // The shift is computed as (textWidth - width) >> 1, so a width of 60 in a box of
                // 100 moves x right by 20.
                x += this.textWidth - width >> 1;
                clipped = false;
                anchor = 2048;
            }
            else
            {
                clipped = false;
            }

            font.drawText(graphics, text, x + this.gap, y, anchor);

            // The clip is reset to the full 320 by 480 only when this call set it.
            if (clipped)
                graphics.setClip(0, 0, 320, 480);
        }

        return maxWidth;
    }

    public void reset()
    {
        this.scrollOffset = 0;
        this.nextScrollTime = System.currentTimeMillis() + 3000L;
    }

    public void setDirection(int value)
    {
        this.direction = value <= 2 ? value : 2;
    }

    // Waits 600 ms at each end before reversing the scroll.
    public void updateDirection()
    {
        if (this.pauseUntil == -1L)
            this.pauseUntil = System.currentTimeMillis() + 600L;
        else if (this.pauseUntil < System.currentTimeMillis())
        {
            this.scrollForward = !this.scrollForward;
            this.pauseUntil = -1L;
        }
    }

    /**
     * Removes the gap on both sides, so with a gap of 1, a width of 100 gives a box of 98.
     */
    public void setTextWidth(int width)
    {
        this.textWidth = width - (this.gap << 1);
    }
}
