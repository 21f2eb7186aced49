/*
 * Runs the startup sequence as a state machine kept in the byte state: 0 is a five-item language
 * picker, 1 shows a message for about a second, then 2 shows the ealogo image, 4 the licensors
 * image and 3 the twlogo image, each centred on white, after which the menu screen takes over.
 * onHit routes ticks, entry, release, drawing and keys to tick, enter, release, updateAndDraw and
 * handleKey. enter chooses state 0 or 1 from the saved language, handleKey and tick advance it,
 * and switchState swaps images so only the current logo stays loaded.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.cache.ClickListener;
import common.cache.HotSpot;
import common.cache.PngImage;
import common.cache.ResourceCache;
import common.cache.ScreenManager;
import common.cache.TextRenderer;
import common.javax.microedition.lcdui.Graphics;
import common.javax.microedition.midlet.MidletBase;

public class IntroScreen implements Screen, ClickListener {
	/**
	 * Absolute time after which state 1 moves on to state 2; tick sets it to 0 once it has been
	 * used.
	 */
	private long startTime;
	private byte state;
	private PngImage logoImage;
	private PngImage twLogoImage;
	private PngImage licensorsImage;
	private PngImage titleLine;
	private TextRenderer font;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Stays in 0 to 4, wrapping in handleKey; updateAndDraw maps it to a message id, and plus one
	 * it becomes the saved languageId.
	 */
	private int selectedIndex = 0; // Index of the selected menu item

	GameManager game = GameManager.getInstance();
	PngImage bgImage;
	PngImage headerImage;

	private int elapsed = 0; // Time elapsed in the current state (ms)
	/**
	 * State 2 lasts 1000 ms longer than this; states 4 and 3 last this long each.
	 */
	private static int timeout = 3200; // Base display time in milliseconds

	/**
	 * Set by the first key in state 1 so that later keys in that state are swallowed without
	 * restarting music; enter clears it.
	 */
	static boolean logoStarted = false;

	/**
	 * Fills the whole screen area and restores the previous colour so later drawing is unaffected.
	 */
	private void drawClipped(Graphics g, int color) {
		int oldColor = g.getColor();
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(oldColor);
	}

	/**
	 * Frees only the three logo images; the menu background and header are freed by reset.
	 */
	public void release() {
		if (this.logoImage != null) {
			ResourceCache.release(this.logoImage);
			this.logoImage = null;
		}

		if (this.twLogoImage != null) {
			ResourceCache.release(this.twLogoImage);
			this.twLogoImage = null;
		}

		if (this.licensorsImage != null) {
			ResourceCache.release(this.licensorsImage);
			this.licensorsImage = null;
		}

	}

	void updateAndDraw(GameManager game, Graphics g) {
		// Flags the display when it is not 320 by 480, the area this screen lays itself out for.
		if (320 != game.display2.getWidth()
				|| 480 != game.display2.getHeight()) {
			game.display2.sizeMismatch = true;
		}

		// The menu background and header are drawn only in state 0, and loadImages reloads them
		// lazily after reset has freed them.
		switch (state) {
		case 0:
			loadImages();
			bgImage.drawAt(g, 0, 0);
			headerImage.drawAt(g, 0, 0);
			break;

		default:
			break;
		}

		switch (state) {
		case 0:
			// The language list is drawn only once a string table exists.
			if (game.strings != null) {
				game.menuScreen.loader.resetItems();
				// Maps the five list positions to message ids; position 0 shows message 2 and
				// position 2 shows message 6.
				int[] vec3 = new int[]{2, 3, 6, 4, 5};
				game.menuScreen.loader.showMessage(0, vec3[selectedIndex], true);
				TouchControls.getInstance().setScreen(103);
				game.drawSoftKeys(g, 9, -1, false);
			}
			break;
		case 1:
			game.menuScreen.loader.resetItems();
			// Message 30 is shown with body 28 when optionM is on and body 29 otherwise.
			game.menuScreen.loader.showMessage(30, game.settings.optionM != 0 ? 28 : 29, true);
			TouchControls.getInstance().setScreen(102);
			game.drawSoftKeys(g, 9, -1, false);

			break;
		case 2:
			drawClipped(g, 0xffffff);
			drawLogo(game, g);
			break;

		case 3:
			drawClipped(g, 0xffffff);
			if (this.twLogoImage != null) {
				// Subtraction binds tighter than the shift, so this centres the image: a
				// 200-pixel-wide image on 320 gives x = 60.
				this.twLogoImage.drawAt(g, screenWidth - this.twLogoImage.getWidth() >> 1, screenHeight- this.twLogoImage.getHeight() >> 1);
			}
			break;

		case 4:
			drawClipped(g, 0xffffff);
			if (this.licensorsImage != null) {
				this.licensorsImage.drawAt(g, screenWidth - this.licensorsImage.getWidth() >> 1, screenHeight
						- this.licensorsImage.getHeight() >> 1);
			}
			break;

		}
	}

	public void drawSprite(Graphics g, HotSpot spot) {
		// Keeps the low seven bits of order and subtracts 20 to pick a sprite frame, four frames
		// further on when highlighted: order 0x95 gives 21 - 20 = 1, or 5 highlighted.
		int z = (spot.order & 0x7f) - 20;
		TouchControls.getInstance();
		TouchControls.drawSprite(12, g, spot.x, spot.y, (spot.highlighted ? (z + 4) : z));

	}

	boolean enter(GameManager game) {
		ScreenManager screens = game.display2;
		ScreenManager.inTransition = true;
		logoStarted = false;
		game.settings.loadFromFile();
		screenWidth = 320;
		screenHeight = 480;

		if (this.font == null) {
			// Runs only while this screen has no font, building the menu font from entry 27 of the
			// "pal" palette; this.font then refers to the game's shared font, not the new menu
			// font.
			byte[] palette = PngImage.extractPalette(ResourceCache.loadEntry("pal"), 27);
			game.menuScreen.loader.menuFont = new TextRenderer("menu_font",
					"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789À"
							+ "ÁÄÇÈÑÓÚÜàáäçèéêìíîñòóôöùúûü'-", 2 - 1, palette);

			this.font = game.font;
		}

		if (this.titleLine == null) {
			this.titleLine = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "mn_title_line");
		}

		this.font.setSize(screenWidth, screenHeight);
		// languageId 0 means no language has been saved yet, so the picker is shown; otherwise
		// music is switched on and saved, and the logo is loaded with a one-second lead-in.
		if (game.settings.languageId == 0) {
			state = 0; // select language
		} else {
			state = 1;
			game.settings.optionM = 1;
			game.settings.saveToFile();
			if (game.settings.optionM != 0) {
				ResourceCache.getPlatform().startMusic();
			}
			logoImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "ealogo");
			this.startTime = System.currentTimeMillis() + 1000L;
		}
		game.display2.requestSwitch();
		return true;
	}

	boolean handleKey(GameManager game, int key) {

		switch (state) {
		case 0:
			switch (key) {
			// These keys move to the next item, wrapping from 4 back to 0; the next group moves to
			// the previous item, wrapping from 0 to 4.
			case -444:
			case -54:
			case -5:
				selectedIndex++;
				if (selectedIndex > 4) {
					selectedIndex = 0; // Wrap around to the first item
				}
				break;
			case -52:
			case -2:
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 4; // Wrap around to the last item
				}
				break;
			case -53:
			case -8:
			case 1:
				// Saved as 1 to 5, never 0, so the next enter skips the picker.
				game.settings.languageId = (byte) (selectedIndex + 1);
				game.settings.saveToFile();
				game.loadStringTable();
				this.font.layoutText(this.game.strings.getString(30));

				// Confirming goes straight to the logo state 2, skipping the state 1 message, and
				// reset frees the picker graphics that state 0 drew.
				this.state = 2;
				game.settings.saveToFile();

				ResourceCache.getPlatform().startMusic();

				logoImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "ealogo");
				this.startTime = System.currentTimeMillis() + 1000L;
				reset();
				break;
			}
			return true;
		case 1:
			if (logoStarted) {
				return true;
			}

			game.settings.saveToFile();

			ResourceCache.getPlatform().startMusic();
			ResourceCache.getPlatform().play((byte) 11);
			game.settings.optionM = 1;
			logoImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "ealogo");
			this.startTime = System.currentTimeMillis() + 1000L;
			logoStarted = true;
			return true;

		default:
			break;
		}

		return false;
	}

	/**
	 * A touch on the hot spot labelled 3000 with event 5 is fed back as a press and release of key
	 * -318, reaching the same key path as hardware keys.
	 */
	public boolean handleEvent(HotSpot hs, short event) {
		ScreenManager screens = ScreenManager.instance;
		switch (hs.label) {
		case 3000:
			switch (event) {
			case 5:
				screens.keyPressed(-318);
				screens.keyReleased(-318);
				return true;
			default:
				return false;
			}
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onHit(MidletBase midlet, int msg, int param1, Object param2) {
		boolean handled = true;
		Graphics g;
		switch (msg) {
		case 65535:
			tick((GameManager) midlet);
			break;
		case 65532:
			release();
			break;
		case 65531:
			handled = enter((GameManager) midlet);
			break;
		case 65530:
			g = (Graphics) param2;

			updateAndDraw((GameManager) midlet, g);
			break;
		case 258:
			handled = handleKey((GameManager) midlet, param1);
			break;
		case 65534:
		case 65533:
		case 257:
			break;
		default:
			handled = false;
		}
		return handled;
	}

	void loadImages() {
		// Load the menu and the bgImage and headerImage resources
		if (game.menuScreen.loader == null) {
			game.menuScreen.loader = new MenuScreen();
		}

		if (bgImage == null) {
			bgImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "menu_bg");
		}

		if (headerImage == null) {
			headerImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "menu_header");
		}
	}

	/**
	 * Nothing runs while the display is suspended, and state 0 returns before elapsed grows, so
	 * time spent in the picker does not count toward logo timing.
	 */
	void tick(GameManager game) {
		if (game.display2.suspended) {
			return;
		}

		game.display2.requestSwitch();
		if (state == 0) {
			return;
		}
		int delta = game.display2.getFrameDelta();
		this.elapsed += delta;
		if (state == 1) {
			if (this.startTime <= 0L || System.currentTimeMillis() <= this.startTime) {
				return;
			}
			this.startTime = 0L;
			this.elapsed = 0;
			state = 2;
			reset();
		}

		switch (this.state) {
		case 2:
			// With the timeout of 3200, state 2 ends once elapsed passes 4200 ms.
			if (this.elapsed > 1000 + timeout) {
				switchState(game, 4);
			}
			return;

		case 4:
			// elapsed equals delta only on the first tick after switchState zeroed it, so the
			// track starts as state 4 begins.
			if (this.elapsed == delta) {
				ResourceCache.getPlatform().playTrack((byte) 1, true);
			}

			if (this.elapsed > timeout) {
				switchState(game, 3);
			}
			return;

		case 3:
			if (this.elapsed > timeout) {
				// The intro is removed from the display and the menu screen is pushed in its
				// place.
				game.display2.popTop();
				game.display2.pushScreen(game.menuScreen, 35);
			}
			return;
		}
	}

	/**
	 * Frees the previous image before loading the next, so only one logo image is held, and zeroes
	 * elapsed so each timeout counts from the state's start; values other than 4 and 3 are
	 * ignored.
	 */
	void switchState(GameManager game, int state) {
		switch (state) {
		case 4:
			ResourceCache.release(this.logoImage);
			this.logoImage = null;

			this.licensorsImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "licensors");

			this.state = 4;
			this.elapsed = 0;
			break;
		
		case 3:
			ResourceCache.release(this.licensorsImage);
			this.licensorsImage = null;

			this.twLogoImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "twlogo");

			this.state = 3;
			this.elapsed = 0;
			break;
		}
	}

	void drawLogo(GameManager game, Graphics g) {
		if (this.logoImage != null) {
			int x = screenWidth - this.logoImage.getWidth() >> 1;
			int y = screenHeight - this.logoImage.getHeight() >> 1;
			this.logoImage.drawAt(g, x, y);
		}
	}

	/**
	 * Releases the background and header images to the cache so loadImages reloads them the next
	 * time state 0 draws; also closes the touch layout.
	 */
	void reset() {
		ResourceCache.release(this.bgImage);
		ResourceCache.release(this.headerImage);
		this.bgImage = null;
		this.headerImage = null;
		TouchControls.getInstance().closeScreen();
	}
}
