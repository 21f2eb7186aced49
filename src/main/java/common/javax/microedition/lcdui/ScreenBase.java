/*
 * Base for screens that an owning display manager shows and hides: resume and suspend route to
 * activate and deactivate, which run the onActivate or onDeactivate hook only when the shown flag
 * actually changes, so repeated calls fire each hook once. Width and height come from the owner,
 * and the input hooks default to unhandled.
 */
package common.javax.microedition.lcdui;

import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class ScreenBase {

	protected DisplayManager owner;
	boolean shown;
	
	protected void resume() {
		activate();
	}
	
	protected void suspend() {
		deactivate();
	}

	protected void deactivate() {
		if (shown) {
			onDeactivate();
			shown = false;
		}
	}

	/**
	 * Hook runs before shown becomes true, so isShown still reports false inside onActivate.
	 */
	protected void activate() {
		if (!shown) {
			onActivate();
			shown = true;
		}
	}

	public int getHeight() {
		// Reads the owner's current size, so owner must be assigned before either getter is
		// called.
		return owner.height;
	}

	public int getWidth() {
		return owner.width;
	}

    /**
     * Returning false tells the caller the event was not consumed.
     */
    protected boolean onTouchEvent(MotionEvent event) { return false; }

    protected boolean onKeyDown(int keyCode, KeyEvent event) { return false; }

    protected boolean onKeyUp(int keyCode, KeyEvent event) { return false; }

    protected void onSizeChanged(int width, int height) {}

	DisplayableView view;

	public final void setSize(int width, int height) {
		onSizeChanged(width, height);
	}

    protected void onDeactivate()
    {
    }

    protected void onActivate()
    {
    }
    
	public boolean isShown() {
		return shown;
	}

	protected void onDraw(Graphics g) {
	}

}
