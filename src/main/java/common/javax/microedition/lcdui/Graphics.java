/*
 * Implements a J2ME-style drawing API on an Android Canvas bound to one bitmap. One shared Paint
 * keeps colour, style and text settings between calls. Rectangle calls take x, y, width and height
 * and convert them to Android's left, top, right and bottom. The fill and draw variants set the
 * Paint style first. Images and text are shifted by their anchor bits. Circles and images are
 * skipped when quickReject finds them outside the clip. The clip getters and drawRegion share one
 * Rect, so a result from getClipRect changes on the next such call.
 */
package common.javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class Graphics {
    private Canvas canvas;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    private RectF rectF = new RectF();
    private Path path = new Path();
    Rect clipBounds = new Rect();
    private float[] intervals = new float[] { 5, 5 };
    private DashPathEffect effect = new DashPathEffect( intervals, 1 );
    private Matrix transform = new Matrix();
    private float[] values = new float[9];
    
    Graphics( Bitmap bitmap ) {
        canvas = new Canvas( bitmap );
    }

    public int getClipX() {
        canvas.getClipBounds( clipBounds );
        return clipBounds.left;
    }

    public void setColor( int rgb ) {
        // Forces alpha to 0xff, so 0x123456 becomes opaque 0xff123456. Any alpha bits in rgb are
        // overridden.
        paint.setColor( 0xff000000 | rgb );
    }

    public void fillCircle( int cx, int cy, int radius ) {
        // The test uses the circle's bounding square, rounded to whole pixels by BW, so a circle
        // only partly inside the clip still draws.
        if ( ! canvas.quickReject( cx - radius, cy - radius, cx + radius, cy + radius, Canvas.EdgeType.BW ) ) {
            paint.setStyle( Paint.Style.FILL );
            canvas.drawCircle( cx, cy, radius, paint );
        }
    }

    public void clipRect( int x, int y, int width, int height ) {
        // Intersects with the current clip, as Canvas.clipRect does by default, so the clip can
        // only shrink.
        canvas.clipRect( x, y, x + width, y + height );
    }

    public void drawRoundRect( int x, int y, int width, int height, int arcWidth, int arcHeight ) {
        paint.setStyle( Paint.Style.STROKE );
        rectF.set( x, y, x + width, y + height );
        // Android takes corner radii and J2ME takes arc diameters, hence the halving. Integer
        // division drops the remainder, so arcWidth 7 gives a radius of 3.
        canvas.drawRoundRect( rectF, arcWidth/2, arcHeight/2, paint );
    }

    public void setClipRect( Rect rect ) {
        // REPLACE discards the current clip instead of intersecting with it; setClip does the same
        // with a box.
        canvas.clipRect( rect, Region.Op.REPLACE );
    }

    // Anchor bits: 1 = horizontal centre, 2 = vertical centre, 8 = right, 0x20 = bottom
    public void drawImage( Image image, int x, int y, int anchor ) {
        int width = image.getWidth();
        int height = image.getHeight();
        
        // Right takes precedence over horizontal centre, and bottom over vertical centre; with no
        // bits set, x and y are the top-left corner. For example, a 40x20 image at (100,50) with
        // anchor 1|2 draws from (80,40).
        if ( ( anchor & 8 ) != 0 ) {
            x-=width;
        }
        else if ( ( anchor & 1 ) != 0 ) {
            x-=width/2;
        }

        if ( ( anchor & 0x20 ) != 0 ) {
            y-=height;
        }
        else if ( ( anchor & 2 ) != 0 ) {
            y-=height/2;
        }

        if ( ! canvas.quickReject( x, y, x + width, y + height, Canvas.EdgeType.BW ) ) {
            canvas.drawBitmap( image.bitmap, x, y, null );
        }
    }

    /**
     * The anchor shift and the reject test use the whole image's size, not width and height. The
     * whole bitmap is then scaled into the width by height box. For example, a 40x20 image with
     * width 10 and anchor 1 at x 100 fills x 80 to 90.
     */
    public void drawRegion( Image image, int x, int y, int width, int height, int anchor ) {
        if ( ( anchor & 8 ) != 0 ) {
            x-=image.getWidth();
        }
        else if ( ( anchor & 1 ) != 0 ) {
            x-=image.getWidth()/2;
        }

        if ( ( anchor & 0x20 ) != 0 ) {
            y-=image.getHeight();
        }
        else if ( ( anchor & 2 ) != 0 ) {
            y-=image.getHeight()/2;
        }

        if ( ! canvas.quickReject( x, y, x + image.getWidth(), y + image.getHeight(), Canvas.EdgeType.BW) ) {
            // Reuses clipBounds as the destination rectangle, which overwrites the Rect last
            // returned by getClipRect.
            clipBounds.set( x, y, x + width, y + height );
            canvas.drawBitmap( image.bitmap, null, clipBounds, null );
        }
    }

    public void drawString( String str, int x, int y, int anchor ) {
        // Resets alignment to LEFT on each call so an earlier anchor does not carry over. RIGHT is
        // set after CENTER, so it wins when both bits are set.
        paint.setTextAlign( Paint.Align.LEFT );
        if ( ( anchor & 1 ) != 0 ) {
            paint.setTextAlign( Paint.Align.CENTER );
        }
        if ( ( anchor & 8 ) != 0 ) {
            paint.setTextAlign( Paint.Align.RIGHT );
        }
        // drawText treats y as the baseline, and these shifts use the text size as the height.
        // With text size 16, anchor 2 at y 100 gives baseline 92, and both bits together shift y
        // by 24.
        if ( ( anchor & 2 ) != 0 ) {
            y-=paint.getTextSize() / 2;
        }
        if ( ( anchor & 0x20 ) != 0 ) {
            y-=paint.getTextSize();
        }
        
        canvas.drawText( str, x, y, paint );
    }

    public void drawRGB( int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha ) {
        // rgbData holds ARGB ints read from offset, with scanlength ints per row. With
        // processAlpha false the pixels are drawn opaque.
        canvas.drawBitmap( rgbData, offset, scanlength, x, y, width, height, processAlpha, null );
    }

    public int getClipY() {
        canvas.getClipBounds( clipBounds );
        return clipBounds.top;
    }

    public void drawCircle( int cx, int cy, int radius ) {
        if ( ! canvas.quickReject( cx - radius, cy - radius, cx + radius, cy + radius, Canvas.EdgeType.BW ) ) {
            paint.setStyle( Paint.Style.STROKE );
            canvas.drawCircle( cx, cy, radius, paint );
        }
    }

    /**
     * Draws with the colour and stroke settings the Paint last had.
     */
    public void drawLine( int x1, int y1, int x2, int y2 ) {
        canvas.drawLine( x1, y1, x2, y2, paint );
    }

    public void fillRoundRect( int x, int y, int width, int height, int arcWidth, int arcHeight ) {
        paint.setStyle( Paint.Style.FILL );
        rectF.set( x, y, x + width, y + height );
        canvas.drawRoundRect( rectF, arcWidth/2, arcHeight/2, paint );
    }

    public int getClipWidth() {
        canvas.getClipBounds( clipBounds );
        return clipBounds.width();
    }

    public void setRGB( int r, int g, int b ) {
        // Components are shifted into place without masking, so each must be 0 to 255 or it spills
        // into the next. For example, setRGB(255,0,0) gives 0xffff0000.
        paint.setColor( r << 16 | g << 8 | b | 0xff000000 );
    }

    public void drawRect( int x, int y, int width, int height ) {
        paint.setStyle( Paint.Style.STROKE );
        canvas.drawRect( x, y, x + width, y + height, paint );
    }

    public int getClipHeight() {
        canvas.getClipBounds( clipBounds );
        return clipBounds.height();
    }

    public void fillRect( int x, int y, int width, int height ) {
        paint.setStyle( Paint.Style.FILL );
        canvas.drawRect( x, y, x+width, y+height, paint );
    }

    public Rect getClipRect() {
        canvas.getClipBounds( clipBounds );
        return clipBounds;
    }

    public void setClip( int x, int y, int width, int height ) {
        canvas.clipRect( x, y, x + width, y + height, Region.Op.REPLACE );
    }

    public int getColor() {
        // The alpha is included, so the value after setColor(0x123456) reads back as 0xff123456.
        return paint.getColor();
    }
}
