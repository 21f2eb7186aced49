/*
 * Holds an off-screen image the size of the display and exposes its Graphics. It tracks one dirty
 * rectangle and copies the image to the current screen's surface when paint runs. setCurrent
 * switches screens and sets the new screen's owner, which is how GameCanvas.repaint and markDirty
 * reach this manager. In paint, the screen draws into the buffer, and the result is copied only
 * when something has been marked dirty. AppContext's activity must be set before construction.
 */
package common.javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.view.Display;
import android.view.SurfaceHolder;

import common.app.activity.AppContext;
import common.javax.microedition.midlet.MidletBase;

public class DisplayManager {
    Image buffer;
    
    public Graphics graphics;
    boolean dirty;
    int width, height;
    /**
     * Holds x, y, width and height. Width and height merge by taking the larger value, so
     * (10,10,20,20) followed by (0,0,5,5) gives (0,0,20,20).
     */
    int[] dirtyRect = new int[4];
    ScreenBase current;
    SurfaceHolder holder = null;

    public DisplayManager() {
        Display display = AppContext.getDisplay();
        vibrator = (Vibrator) AppContext.getActivity().getSystemService( Context.VIBRATOR_SERVICE );
        
        // The size comes from the display, not from the view's surface.
        buffer = Image.createBlank( display.getWidth(), display.getHeight() );
        graphics = buffer.getGraphics();

        dirty = false;
        width = buffer.getWidth();
        height = buffer.getHeight();

        // Marks the whole buffer dirty so the first paint that has a screen copies it out. current
        // is still null here, so this paint draws nothing and dirty stays set.
        markDirty( 0, 0, width, height );
        paint();
    }

    /**
     * Ignores its argument and returns the manager created by the MidletBase constructor.
     */
    public static DisplayManager getInstance( MidletBase midlet ) {
        return MidletBase.display;
    }

    public void updateSize() {
        Display display = AppContext.getDisplay();
        // Replaces both the buffer and graphics. Code that kept the old graphics field goes on
        // drawing into the old image. The dirty state is left unchanged.
        buffer = Image.createBlank( display.getWidth(), display.getHeight() );
        graphics = buffer.getGraphics();

        width = buffer.getWidth();
        height = buffer.getHeight();
    }

    public void markDirty( int x, int y, int width, int height ) {
        if ( dirty ) {
            dirtyRect[0] = Math.min( dirtyRect[0], x );
            dirtyRect[1] = Math.min( dirtyRect[1], y );
            dirtyRect[2] = Math.max( dirtyRect[2], width );
            dirtyRect[3] = Math.max( dirtyRect[3], height );
        }
        else {
            dirtyRect[0] = x;
            dirtyRect[1] = y;
            dirtyRect[2] = width;
            dirtyRect[3] = height;
            dirty = true;
        }
    }

    public void setCurrent( ScreenBase canvas ) {
        ScreenBase last = current;
        current = canvas;

        // The new screen is activated before the old one is deactivated. owner is assigned only
        // after activate returns.
        if ( current != null ) {
            current.activate();
            current.owner = this;
        }

        if ( last != null ) {
            last.deactivate();
        }
    }

    private static Vibrator vibrator;
    /**
     * A positive duration vibrates for that many milliseconds, zero cancels vibration, and a
     * negative value throws. The method returns true whenever it does not throw.
     */
    public boolean vibrate( int duration ) {
        if ( duration > 0 ) {
            vibrator.vibrate( duration );
        }
        else if ( duration == 0 ) {
            vibrator.cancel();
        }
        else {
            throw new IllegalArgumentException();
        }
        return true;
    }

    public void paint() {
        if ( current != null ) {
            holder = current.view.getHolder();
            // lockCanvas gives null while the surface is not ready. The frame is then skipped, and
            // dirty stays set for the next call.
            Canvas canvas = holder.lockCanvas( null );
            if ( canvas != null ) {
                try {
                    // The screen redraws the buffer on each call, but only a dirty mark lets the
                    // result reach the surface.
                    current.onDraw( graphics );
                    if ( dirty ) {
                        canvas.drawBitmap( buffer.bitmap, 0, 0, null );
                        dirty = false;
                    }
                }
                finally {
                    // The canvas is unlocked in finally so the surface is not left locked if
                    // onDraw throws.
                    holder.unlockCanvasAndPost( canvas );
                }
            }
        }
    }
}
