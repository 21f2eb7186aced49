/*
 * A SurfaceView that forwards input, focus and surface events to the ScreenBase in its canvas
 * field, which GameCanvas sets when it is built. Key events for end call, power and volume are
 * refused so the system handles them. Trackball motion becomes a D-pad key press followed by a
 * release. Gaining focus activates the screen and losing it deactivates it. Surface creation
 * resumes the screen, destruction suspends it, and size changes pass on the new size. Several
 * handlers use canvas without a null check, so it must be set before those events arrive.
 */
package common.javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Vector;

public class DisplayableView extends SurfaceView implements SurfaceHolder.Callback {
    public ScreenBase canvas;
    /**
     * Holds boxed Integer key codes. contains autoboxes the int argument, so matching uses equals
     * on the value.
     */
    private Vector ignoredKeys = new Vector();

    public DisplayableView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        getHolder().addCallback( this );
        // Focusable in touch mode so the view can hold focus and get key events after touch input.
        setFocusableInTouchMode( true );

        ignoredKeys.add( KeyEvent.KEYCODE_ENDCALL );
        ignoredKeys.add( KeyEvent.KEYCODE_POWER );
        ignoredKeys.add( KeyEvent.KEYCODE_VOLUME_DOWN );
        ignoredKeys.add( KeyEvent.KEYCODE_VOLUME_UP );
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    @Override
    public void onFocusChanged( boolean gainFocus, int direction, Rect previouslyFocusedRect ) {
        super.onFocusChanged( gainFocus, direction, previouslyFocusedRect );

        if ( gainFocus ) {
            if ( canvas != null ) {
                canvas.activate();
            }
        }
        else {
            canvas.deactivate();
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Returning false leaves these keys to default handling, such as the system volume change.
        if ( ignoredKeys.contains( keyCode ) )
            return false;
        return canvas.onKeyDown( keyCode, event );
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) {
        if ( ignoredKeys.contains( keyCode ) )
            return false;
        return canvas.onKeyUp( keyCode, event );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        // The screen handles the event first. The sleep then holds the UI thread for 32 ms per
        // touch event, which spaces out successive MOVE events.
        boolean returnValue = canvas.onTouchEvent( event );

        try {
            Thread.sleep( 32 );
        }
        catch ( Exception e ) {}

        return returnValue;
    }

    @Override
    public boolean onTrackballEvent( MotionEvent event ) {
        boolean trackAlternative = false;

        // Stays 0 when the motion is below the threshold on its main axis.
        int code = 0;

        float x = event.getX();
        float y = event.getY();

        // The axis with the larger magnitude is chosen, and its value must pass 0.2. For example,
        // x=0.5, y=-0.3 gives DPAD_RIGHT, while x=0.1, y=0.15 gives no key.
        if ( Math.abs( x ) > Math.abs( y ) ) {
            if ( x > 0.2f ) {
                code = KeyEvent.KEYCODE_DPAD_RIGHT;
            }
            else if ( x < -0.2f ) {
                code = KeyEvent.KEYCODE_DPAD_LEFT;
            }
        }
        else {
            if ( y > 0.2f ) {
                code = KeyEvent.KEYCODE_DPAD_DOWN;
            }
            else if ( y < -0.2f ) {
                code = KeyEvent.KEYCODE_DPAD_UP;
            }
        }

        // Translate the trackball motion into a D-pad key press and release
        if ( code != 0 ) {
            // Sends a null KeyEvent through to the screen. GameCanvas ignores the event argument,
            // but any other screen must accept null.
            onKeyDown( code, null );
            try { Thread.sleep( 20 ); } catch ( Exception e ) {}
            onKeyUp( code, null );
            try { Thread.sleep( 20 ); } catch ( Exception e ) {}
            trackAlternative = true;
        }

        // Returns false when no key was sent, so small motions go to default trackball handling.
        return trackAlternative;
    }

    @Override
    public void onWindowFocusChanged( boolean hasWindowFocus ) {
        super.onWindowFocusChanged( hasWindowFocus );

        // Both window focus and view focus drive activation, so one screen can be activated from
        // either path.
        if ( hasWindowFocus ) {
            if ( canvas != null ) {
                canvas.activate();
            }
        }
        else {
            canvas.deactivate();
        }
    }

    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int width, int height ) {
        // Passes the surface's new pixel size to the screen.
        canvas.setSize( width, height );
    }

    @Override
    public void surfaceCreated( SurfaceHolder holder ) {
        if ( canvas != null ) {
            // Pairs with suspend in surfaceDestroyed, so each new surface resumes the screen.
            canvas.resume();
        }
    }

    @Override
    public void surfaceDestroyed( SurfaceHolder holder ) {
        canvas.suspend();
    }
}
