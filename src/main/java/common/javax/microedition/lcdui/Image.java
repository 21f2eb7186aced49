/*
 * Wraps an Android Bitmap with its width and height cached, plus at most one Graphics. Images come
 * from a resource, raw bytes, a blank RGB_565 bitmap or a region of another image. Only a mutable
 * bitmap can give a Graphics. getGraphics makes the Graphics on its first call and returns the
 * same object afterwards, so every caller shares its Paint, colour and clip.
 */
package common.javax.microedition.lcdui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import common.app.activity.AppContext;

public class Image {
    Bitmap bitmap;
    Graphics graphics = null;
    int width, height;

    private Image( Bitmap bitmap  ) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public static Image createFromResource( int resId ) {
        Resources resources = AppContext.getActivity().getResources();
        Bitmap bitmap = BitmapFactory.decodeResource( resources, resId, null );

        return new Image( bitmap );
    }

    public static Image createBlank( int width, int height ) {
        // RGB_565 has no alpha channel, so a blank image can never hold transparent pixels.
        Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.RGB_565 );
        return new Image( bitmap );
    }

    public static Image createSubImage( Image src, int x, int y, int width, int height, int transform ) {
        // The x, y, width and height region must lie inside src's bitmap, or createBitmap throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap( src.bitmap, x, y, width, height );
        return new Image( bitmap );
    }

    public static Image createFromBytes( byte[] imageData, int offset, int length ) {
        Bitmap bitmap = BitmapFactory.decodeByteArray( imageData, offset, length, null );
        return new Image( bitmap );
    }

    public Graphics getGraphics() {
        if ( graphics != null ) {
            return graphics;
        }
        else {
            if ( ! bitmap.isMutable() ) {
                // With null options BitmapFactory returns immutable bitmaps, so resource and byte
                // images throw here, while blank images pass.
                throw new IllegalStateException();
            }

            graphics = new Graphics( bitmap );
            return graphics;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
