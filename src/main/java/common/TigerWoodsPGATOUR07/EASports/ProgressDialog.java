/*
 * Modal screen that starts a Task request on entry and polls it on every frame tick: a negative
 * progress replaces the dialog with an error message box, 100 closes the task, refreshes the menu
 * group and shows a success box, and any other value checks the task deadline and keeps the menu
 * animations running. draw repaints the menu behind a black band framed by two divider lines and
 * writes a status text with cycling dots. The phase recorded by draw decides whether the abort
 * keys and soft keys are available.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.cache.ClickListener;
import common.cache.PngImage;
import common.cache.ResourceCache;
import common.cache.TextRenderer;
import common.javax.microedition.lcdui.Graphics;
import common.javax.microedition.midlet.MidletBase;

/**
 * Dialog showing the progress of a server request.
 */
public class ProgressDialog implements Screen, ClickListener {

    public static boolean isShown = false;
    Task task;
    TextRenderer font;
    PngImage divider;
    /**
     * 0 right after a request starts, then set by draw to 1 for a legacy URL, 2 at progress 99 or
     * 3 when a percentage is shown; phase 2 blocks aborting and hides the soft keys.
     */
    private byte phase;
    /**
     * Number of dots shown; each draw moves it through 2, 3, 1 and repeats.
     */
    byte index = 1;
    String dots = "...";
    StringBuffer builder = new StringBuffer();
    int width = 320;
    int height = 480;

	/**
	 * The font is the game's shared one; only the divider is loaded here, once, and freed again by
	 * releaseResources.
	 */
	public void loadResources() {
		if (this.font == null) {
			this.font = GameManager.getInstance().font;
		}

		if (this.divider == null) {
			this.divider = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "sk_line");
		}
	}

	public void update(GameManager game) {
		if (task != null) {
			int progress = this.task.getProgress();
			if (progress < 0) {
				game.display2.popTop();
				int displayId;
				// Progress -3 gets message 320 and screen id 38; any other negative value gets
				// message 296 and id 0.
				if (progress == -3) {
					game.messageBox.show(5, 320, 19, 4);
					displayId = 38;
				} else {
					game.messageBox.show(5, 296, 19, 19);
					displayId = 0;
				}
				game.display2.pushScreen(game.messageBox, displayId);
			} else if (progress == 100) {
				this.task.close();
				game.menuScreen.loader.refreshGroup(game);

				game.display2.popTop();
				game.messageBox.show(6, 295, 19, 0);
				game.display2.pushScreen(game.messageBox, 0);

				game.settings.refreshUnlockedRegions();
				game.settings.refreshCrsRegions();
			} else {
				// A deadline of -1 means no time limit; once a set deadline passes, the task is
				// closed and the same failure box as a generic error is shown.
				if (this.task.isActive() && this.task.deadline != -1L
						&& this.task.deadline < System.currentTimeMillis()) {
					this.task.close();
					game.display2.popTop();
					game.messageBox.show(5, 296, 19, 19);
					game.display2.pushScreen(game.messageBox, 0);
				}
				game.menuScreen.loader.tickAnimations(game);
			}
		}
	}

	void draw(GameManager game, Graphics g) {
		if (this.task != null) {
			try {
				int progress = this.task.getProgress();
				if (progress >= 0) {
					int centerX = width;
					int centerY = height;
					// The band is four text lines tall plus 4 pixels above and below, centred
					// vertically: with a line height of 20 on a 480-pixel screen, it spans y 196
					// to 284, where the two dividers are drawn.
					int lineY = centerY >> 1;
					MenuScreen.sSuppressRepaint = true;
					game.menuScreen.loader.paintScreen(game, g);

					// The shared builder is emptied before each frame's text is assembled.
					this.builder.setLength(0);
					int lineHeight = this.font.getLineHeight();
					int rectHeight = lineHeight << 2;

					g.setRGB(0, 0, 0);
					g.fillRect(0, lineY - (rectHeight >> 1) - 4, width,
										  rectHeight + 8);
					
					this.divider.drawAt(g, 0, lineY - (rectHeight >> 1) - 4);
					this.divider.drawAt(g, 0, lineY + (rectHeight >> 1) + 4);

					index = (byte) (index % dots.length());
					index = (byte) (index + 1);

					StringBuffer msg;
					if (task.usesLegacyUrl()) {
						phase = 1;
						msg = game.strings.getString(354);
						builder.append(msg).append('~')
					    	   .append(dots.substring(0, index));
					} else if (progress == 99) {
						phase = 2;
						msg = game.strings.getString(426);
						builder.append(msg).append('~')
							   .append(dots.substring(0, index))
							   .append('~').append(game.menuScreen.loader.pendingName);
					} else {
						phase = 3;
						msg = game.strings.getString(225);
						builder.append(msg).append('~')
							   .append(dots.substring(0, index))
							   .append('~').append(game.menuScreen.loader.pendingName)
							   .append('~').append(progress).append('%');
					}

					// Leaves a 10-pixel margin on each side before laying the text out and drawing
					// it at the screen centre.
					this.font.setSize(this.width - 10 - 10, this.height);
					this.font.layoutText(this.builder);
					this.font.drawTextAligned(g, centerX >> 1, centerY >> 1,
							4608);

					if (phase != 2) {
						game.drawSoftKeys(g, -1, 294, false);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Keys 2 and 4 abort the task and close the dialog, except in phase 2, where they are consumed
	 * with no effect; other keys are left unhandled.
	 */
	public boolean handleKey(GameManager game, int key) {
		boolean handled = true;
		switch (key) {
		case 2:
		case 4:
			if (this.phase != 2) {
				this.task.abort();
				game.display2.popTop();
			}

			handled = true;
			break;

		default:
			handled = false;
		}
		return handled;
	}

	/** Handles screen messages. */
	@Override
	public boolean onHit(MidletBase midlet, int msg, int param1, Object param2) {
		Graphics g;
		boolean handled = false;

		switch (msg) {

		case 65535:
			this.update((GameManager) midlet);
			handled = true;
			break;

		case 65532:
			// Unless param2 is 200, leaving the dialog aborts and drops the task and frees the
			// divider.
			if ((Integer) param2 != 200) {
				this.task.abort();
				this.task = null;
				this.releaseResources();
			}

			handled = true;
			break;

		case 65531:
			// A new request starts only when there is no task or the previous one is inactive; an
			// active task simply carries on.
			if (this.task == null || !this.task.isActive()) {
				this.loadResources();
				this.task = new Task();
				if (this.task == null) {
					((GameManager) midlet).messageBox.show(5, 320, 19, 0);
					((GameManager) midlet).display2.pushScreen(
							((GameManager) midlet).messageBox, 22);
					handled = false;
				} else {
					this.phase = 0;
					this.task.sendRequest(param1, param2);
					handled = true;
				}
			} else {
				handled = true;
			}
			break;

		case 65530:
			g = (Graphics) param2;

			this.draw((GameManager) midlet, g);
			handled = true;
			break;
		case 257:
			handled = true;
			break;
		case 258:
			handled = this.handleKey((GameManager) midlet, param1);
			break;
		case 65534:
		case 65533:
			handled = true;
			break;

		default:
			// Every other message is reported as handled, so none passes through this dialog.
			handled = true;
			break;
		}

		return handled;
	}

	public void releaseResources() {
		if (this.divider != null) {
			ResourceCache.release(this.divider);
			this.divider = null;
		}
	}

	/**
	 * True once draw has recorded a phase and this dialog is the current screen.
	 */
	boolean isActive(GameManager game) {
		return this.phase != 0 && game.display2.currentScreen() == this;
	}

}
