/*
 * Tracks keys for a game canvas: each press or release ORs a bit into a down or up mask indexed by
 * game action, and also records the last raw key code and a modifier state. Events then continue
 * to the parent handlers. Drawing goes to an offscreen image created by getGraphics, which paint
 * and flushSurface copy onto the owner's graphics at the origin.
 */
package common.javax.microedition.lcdui.keys;

import android.view.KeyEvent;

import common.javax.microedition.lcdui.Graphics;
import common.javax.microedition.lcdui.Image;
import common.javax.microedition.lcdui.GameCanvas;

public abstract class KeyedDisplayable extends GameCanvas {
	
	protected KeyedDisplayable(boolean b) {
	}

	private int keyUpMask;
	private int keyDownMask;
	public int keyCode;
	private int modifierState;
    @Override
	protected boolean onKeyDown(int keyCode1, KeyEvent event) {
		// Any exception from mapping the key is swallowed so the event still reaches the parent
		// handler.
		try {
			keyCode = keyCode1;
			int key = getGameAction(keyCode1);
			// Alt wins over shift when both are held, giving 1 for alt, 2 for shift, 0 otherwise.
			if (event.isAltPressed())
			modifierState = 1;
			else if (event.isShiftPressed())
			modifierState = 2;
			else
			modifierState = 0;
			if (key != 0) {
				// Game action 5, for example, sets bit 1 << 5 = 32; action 0 means no mapping and
				// sets nothing.
				keyDownMask |= 1 << key;
			}
		} catch (Exception ex) {
		}
		return super.onKeyDown(keyCode1, event);
	}
    @Override
	protected boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			int key = getGameAction(keyCode);
			if (key != 0) {
				keyUpMask |= 1 << key;
			}
		} catch (Exception ex) {
		}
		return super.onKeyUp(keyCode, event);
	}
	private Image surface;
	protected Graphics getGraphics() {
		// Created once at the size current on first call, so later size changes do not resize it.
		if (surface == null)
			surface = Image.createBlank(getWidth(), getHeight());
		return surface.getGraphics();
	}

	// 20: top-left anchor
	@Override
	public void paint(Graphics g) {
		owner.graphics.drawImage(surface, 0, 0, 20);
	}
	
	public void flushSurface() {
		owner.graphics.drawImage(surface, 0, 0, 20);
	}
}
