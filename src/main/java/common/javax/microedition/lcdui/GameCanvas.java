package common.javax.microedition.lcdui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import common.TigerWoodsPGATOUR07.EASports.R;
import common.app.activity.AppContext;

/**
 * Base for game screens. It binds to the layout's DisplayableView when constructed, so the
 * activity's content view must already be set. Android key and touch events are routed to
 * J2ME-style callbacks.
 */
public abstract class GameCanvas extends ScreenBase {
    
    protected GameCanvas() {
        view = (DisplayableView) AppContext.getActivity().findViewById( R.id.displayable );
        view.canvas = this;
    }

    public final void repaint() {
        // owner is the DisplayManager that made this screen current through setCurrent.
        owner.paint();
    }

    /**
     * Pointer (i.e., stylus or finger) events. 
     *
     * @param x the horizontal coordinate of the pointer location 
     * @param y the vertical coordinate of the pointer location 
     */
    protected void pointerPressed( int x, int y ) {}

    public final void markDirty( int x, int y, int width, int height ) {
        owner.markDirty( x, y, width, height );
    }

    /**
     * Switches display mode for this canvas to full-screen or normal. 
     *
     * @param mode true to set full-screen mode; false to set normal mode 
     */
    public void setFullscreen( boolean mode ) {
        if ( mode ) {
            AppContext.getActivity().getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }
        else {
            // Only FULLSCREEN is in the mask, so this only clears it. FORCE_NOT_FULLSCREEN lies
            // outside the mask and stays unset.
            AppContext.getActivity().getWindow().setFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }
    }
    
    /**
     * Called when a key is pressed. 
     *
     * @param keyCode the key code of the key that was pressed 
     */
    @Override
    protected boolean onKeyDown( int keyCode, KeyEvent event ) {
        keyPressed( keyCode );
        // Every key that DisplayableView lets through is reported as consumed, including back.
        return true;
    }

    /**
     * Dispatches touch events to the pointer callbacks. 
     *
     * @param me the touch event 
     */
    @Override
    protected final boolean onTouchEvent( MotionEvent me ) {
        int x = (int) me.getX();
        int y = (int) me.getY();
        // Other actions, such as ACTION_CANCEL, reach no callback but are still reported as
        // handled.
        switch ( me.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                pointerPressed( x, y );
                break;
            case MotionEvent.ACTION_MOVE:
                pointerDragged( x, y );
                break;
            case MotionEvent.ACTION_UP:
                pointerReleased( x, y );
                break;
        }
        return true;
    }

    /**
     * Pointer (i.e., stylus or finger) events. 
     *
     * @param x the horizontal coordinate of the pointer location 
     * @param y the vertical coordinate of the pointer location 
     */
    protected void pointerReleased( int x, int y ) {}
    
    /**
     * Paint method. 
     *
     * @param g the Graphics object to be used for rendering the graphics 
     */
    protected abstract void paint( Graphics g );
    
    /**
     * Called when a key is released. 
     *
     * @param keyCode the key code of the key that was released 
     */
    @Override
    protected boolean onKeyUp( int keyCode, KeyEvent event ) {
        keyReleased( keyCode );
        return true;
    }

    /**
     * Pointer (i.e., stylus or finger) events. 
     *
     * @param x the horizontal coordinate of the pointer location 
     * @param y the vertical coordinate of the pointer location 
     */
    protected void pointerDragged( int x, int y ) {}

    /**
     * Called when the size of this canvas has been changed. 
     * 
     * @param width  the new width of this canvas
     * @param height the new height of this canvas 
     */
    @Override
    protected void onSizeChanged( int width, int height ) {}

    @Override
    protected final void onDraw( Graphics graphics ) {
        // Draws on every DisplayManager.paint into the shared buffer's Graphics. The result is
        // shown only if the screen was marked dirty.
        paint( graphics );
    }
    
    protected void keyPressed( int keyCode ) {}
    protected void keyReleased( int keyCode ) {}

    /**
     * Maps an Android D-pad key code to the matching J2ME key code. 
     * Returns 0 for any other key. 
     *
     * @param key The key code 
     *
     * @return J2ME key code for the key 
     */
    public int getGameAction( int key ) {
        int action = 0;
        switch(key) {
            case KeyEvent.KEYCODE_DPAD_UP:
                action = -1;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                action = -6;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                action = -2;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                action = -5;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                action = -8;
                break;
        }
        return action;
    }

    protected void showNotify() {}

    protected void hideNotify() {}

    @Override
    protected void onDeactivate() {
        hideNotify();
    }
    
    @Override
    protected void onActivate() {
        showNotify();
    }

    public final void invalidate() {
        markDirty( 0, 0, getWidth(), getHeight() );
    }
}
