/*
 * Builds, draws and services the on-screen touch regions (HotSpot objects) for each menu screen
 * through one shared instance. openScreen lays out regions for a screen id with createButton and
 * moveButton and registers them on the game's display2. drawItem renders each region by its order
 * code, and handleButton turns touch events, chosen by label range, into synthetic key presses or
 * direct edits of the current MenuScreen. updateButtons runs each frame through a hidden region;
 * it promotes focusId to selectedId, enables arrows per screen and repeats held arrows. Keyboard
 * state (charGroupIndex, charOffset) is shared between layout, drawing and input.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.app.activity.AppContext;
import common.cache.FrameSet;
import common.cache.HotSpot;
import common.cache.PngImage;
import common.cache.ResourceCache;
import common.cache.TextRenderer;
import common.javax.microedition.lcdui.Graphics;

public class TouchControls implements SoundIds {

	/**
	 * Screen whose regions are currently laid out, or -1 after closeScreen and during openScreen
	 * until a MenuScreen is found; updateButtons does nothing while it is -1.
	 */
	public int screenId;
	/**
	 * Label waiting to become selectedId on the next updateButtons, or -1 for none; handleButton
	 * writes it so that selection changes take effect at the next frame.
	 */
	protected int focusId;
	/**
	 * Label of the region drawn as selected; isSelected compares labels against it, and -1 matches
	 * no region because every created label is at least 1000.
	 */
	public int selectedId;
	/** The menu cursor row, mirrored by MenuScreen.navigateCursor; nothing reads it back. */
	public int selectedIndex;
	/**
	 * Label of the region that got the last press; keyboard, group and entry rows act on a click
	 * only when it still equals that label.
	 */
	protected int activeId;
	/**
	 * Arrow regions of the current layout; openScreen resets them all to null, then the layout
	 * helpers assign the ones the screen uses, so the null checks in updateButtons reflect the
	 * current screen.
	 */
	protected HotSpot upArrow;
	protected HotSpot downArrow;
	protected HotSpot leftArrow;
	protected HotSpot rightArrow;
	/**
	 * Option regions whose highlighted flag drawLabel reads; in this class only option2Button and
	 * option3Button are assigned non-null, by the keyboard layout.
	 */
	protected HotSpot option0Button;
	protected HotSpot option1Button;
	protected HotSpot option2Button;
	protected HotSpot option3Button;
	/**
	 * The four character-group selector regions, labelled 1060 to 1063, built by layoutKeyboard
	 * and enabled or disabled together in updateButtons.
	 */
	protected HotSpot[] keyButtons;
	/**
	 * Sprite sheets shared by every instance, indexed by slot number; loadSprites fills slots 1 to
	 * 12.
	 */
	protected static PngImage[] sprites;
	/**
	 * Per slot, the number of frame columns and rows in the sheet, stored as bytes, so each count
	 * must fit in a byte.
	 */
	protected static byte[][] spriteDims;
	private static TouchControls instance;
	/**
	 * Character sets the keyboard cycles through, of 26, 26, 10 and 18 characters; the key cells
	 * show a window of ten starting at charOffset.
	 */
	protected static final String[] charGroups = new String[] {
			"ABCDEFGHIJKLMNOPQRSTUVWXYZ", "abcdefghijklmnopqrstuvwxyz",
			"1234567890", ".?!-'`+_=#$%^&*{}/" };
	/**
	 * Same array as charGroups under a second name; changing one changes both.
	 */
	protected static final String[] charSets = charGroups;
	/**
	 * Which character set the keyboard shows; openScreen resets it to 1, and updateButtons forces
	 * 2 while the player is in the special state.
	 */
	int charGroupIndex;
	/**
	 * Index into the current set of the character shown in the first key cell; the scroll methods
	 * move it in steps of ten and wrap it within the set's length.
	 */
	int charOffset;
	/**
	 * Key code sent through updateSoftKeys when the full-screen backdrop region (label 1050) is
	 * clicked.
	 */
	protected int defaultAction;
	boolean inputLocked;
	/**
	 * Key code remembered by handleKeyCode; a different key clears it, and an unhandled key resets
	 * it to 0.
	 */
	int lastKeyCode;
	long savedState;
	/**
	 * Time of the mouse-down on a held arrow, 0 when no hold is running; updateButtons repeats the
	 * press once 600 ms have passed.
	 */
	private long holdStartTime;
	/**
	 * Arrow region being held, cleared on mouse-up and whenever the repeat fires.
	 */
	private HotSpot holdItem;
	/**
	 * When true, drawLabel skips the button sprites but still draws the label text.
	 */
	public static boolean noDraw = false;
	/**
	 * Captions drawn on the four character-group buttons, in the same order as charSets.
	 */
	static final String[] keyLabels = new String[] { "A B C", "a b c",
			"1 2 3", "# $ %" };
	/**
	 * Set by every createButton call and cleared at the start of openScreen, which returns it.
	 */
	private boolean dirty;

	/**
	 * Private, so getInstance is the only way in; every id starts at -1, and sprite loading
	 * happens here because the layout helpers need the frame sizes.
	 */
	private TouchControls() {
		screenId = -1;
		focusId = -1;
		selectedId = -1;
		activeId = -1;
		defaultAction = -317;
		inputLocked = false;
		lastKeyCode = 0;
		loadSprites();
	}

	/**
	 * Creates the instance lazily on the first call, without synchronization.
	 */
	public static TouchControls getInstance() {
		if (instance == null) {
			instance = new TouchControls();
		}
		return instance;
	}

	/**
	 * Cuts the sheet into equal cells and draws one; frame numbers run left to right, then down.
	 * For a four-column sheet 120 pixels wide, each cell is 30 wide, and frame 3 takes column 3,
	 * row 0, source x 90.
	 */
	public static void drawSprite(final int spriteIdx, final Graphics g, int x,
			int y, final int frame) {
		final PngImage bm = TouchControls.sprites[spriteIdx];
		final byte spriteW = TouchControls.spriteDims[spriteIdx][0];
		final byte spriteH = TouchControls.spriteDims[spriteIdx][1];
		final int w = bm.getWidth() / spriteW;
		final int h = bm.getHeight() / spriteH;
		bm.drawClipped(g, x, y, w, h, w * (frame % spriteW), h
				* (frame / spriteW));
	}

	/**
	 * Finds the source cell of the frame as drawSprite does, but draws with the caller's width and
	 * height; drawLabel uses this to widen a button to fit long text.
	 */
	public static void drawSpriteFrame(final int spriteIdx, final Graphics g,
			final int x, final int y, final int w, final int h, final int frame) {
		final PngImage bm = TouchControls.sprites[spriteIdx];
		final byte spriteW = TouchControls.spriteDims[spriteIdx][0];
		final byte spriteH = TouchControls.spriteDims[spriteIdx][1];
		final int spriteWidth = bm.getWidth() / spriteW;
		final int spriteHeight = bm.getHeight() / spriteH;
		bm.drawClippedFlipped(g, x, y, w, h, spriteWidth * (frame % spriteW),
				spriteHeight * (frame / spriteW), true);
	}

	/**
	 * Looks up the raw resource id by file name in the application package, then stores the image
	 * with its column and row counts.
	 */
	private static void loadSprite(final int index, final String filename,
			final int w, final int h) {
		final int id = AppContext.getActivity().getResources()
				.getIdentifier(filename, "raw", "common.TigerWoodsPGATOUR07.EASports");
		TouchControls.sprites[index] = new PngImage(id);
		TouchControls.spriteDims[index] = new byte[] { (byte) w, (byte) h };
	}

	/**
	 * Width of one frame: sheet width divided by the column count.
	 */
	public static int spriteWidth(final int index) {
		return TouchControls.sprites[index].getWidth()
				/ TouchControls.spriteDims[index][0];
	}

	static GameManager getGame() {
		return GameManager.getInstance();
	}

	/**
	 * Labels 1000 to 1999 belong to this class; drawItem and handleButton return false for others,
	 * such as 3000 and 4000, so that other handlers can take them.
	 */
	public static boolean isItemId(final HotSpot button) {
		return button.label >= 1000 && button.label <= 1999;
	}

	/**
	 * Height of one frame: sheet height divided by the row count.
	 */
	public static int spriteHeight(final int index) {
		return TouchControls.sprites[index].getHeight()
				/ TouchControls.spriteDims[index][1];
	}

	/**
	 * Loads the touch control sprite sheets once; each slot keeps its
	 * column and row count.
	 */
	static void loadSprites() {
		// Already loaded: the constructor calls this each time an instance is made, but the arrays
		// are static.
		if (null != TouchControls.sprites) {
			return;
		}
		// An exception stops loading part way and is ignored; sprites stays non-null afterwards,
		// so loading is not attempted again.
		try {

			TouchControls.sprites = new PngImage[24];
			TouchControls.spriteDims = new byte[TouchControls.sprites.length][];
			loadSprite(1, "tc_arrows_l_r", 4, 1);
			loadSprite(2, "tc_arrows_u_d", 4, 1);
			loadSprite(3, "tc_arrows_black_l_r", 4, 1);
			loadSprite(4, "tc_arrows_white_l_r", 4, 1);
			loadSprite(5, "tc_black_grid", 1, 1);
			loadSprite(6, "tc_kbd_modes", 2, 1);
			loadSprite(7, "tc_sfk", 1, 1);
			loadSprite(8, "tc_sfk_on", 1, 1);
			loadSprite(9, "tc_opt_bg", 1, 1);
			loadSprite(10, "tc_opt_sel_bg", 1, 1);
			loadSprite(11, "tc_opt_title_bg", 1, 1);
			loadSprite(12, "buttons", 8, 1);
		} catch (final Exception ex) {
		}
	}

	/**
	 * True while the game's progress dialog exists and reports itself active; then drawItem draws
	 * nothing and handleButton swallows touches.
	 */
	public static boolean isOverlayShown() {
		final ProgressDialog d = getGame().progressDialog;
		return d == null ? false : d.isActive(getGame());
	}

	/**
	 * Marks the layout dirty; the order byte tells drawItem how to draw the region (low 7 bits
	 * pick the style, bit 0 the frame).
	 */
	protected HotSpot createButton(final byte order, final int label,
			final int x, final int y, final int w, final int h) {
		this.dirty = true;
		final HotSpot result = new HotSpot(label, x, y, w, h);
		result.order = order;
		return result;
	}

	/**
	 * Enlarges the region rather than shifting it: left and right move outward by x, top and
	 * bottom by y, which gives small arrows and cells a larger touch area.
	 */
	public HotSpot moveButton(final int x, final int y, final HotSpot button) {
		button.left -= x;
		button.top -= y;
		button.right += x;
		button.bottom += y;
		return button;
	}

	/**
	 * Simulates a full press and release of the given code on display2; most touch actions reach
	 * the menus through this, as if a key had been used.
	 */
	void updateSoftKeys(final int leftActionCode) {
		getGame().display2.keyPressed(leftActionCode);
		getGame().display2.keyReleased(leftActionCode);
	}

	/**
	 * Adds one row of colour swatches for screen 18, labelled 1100 + row*10 + column, so that
	 * handleButton and drawNumberCell recover the row with /10 and the column with %10. Rows 0 and
	 * 2 have three cells 47 apart and row 1 has six cells 35 apart; any other row adds nothing.
	 */
	protected void layoutNumberRow(final int i, int y) {
		final int gap;
		final int nb;
		switch (i) {
		case 0: {
			gap = 18;
			nb = 3;
			break;
		}
		case 1: {
			gap = 6;
			nb = 6;
			break;
		}
		case 2: {
			gap = 18;
			nb = 3;
			break;
		}
		default: {
			gap = 0;
			nb = 0;
			break;
		}
		}
		int totalWidth = 0;
		totalWidth += TouchControls.spriteWidth(9) + 58;
		// Centres the 20-pixel cells vertically within a list row of sprite 9's height.
		y += (TouchControls.spriteHeight(9) - 20) / 2;
		// If sprite 9 is 262 wide, totalWidth is 320, and row 0 starts at (320-87+9)/2 + 0 - 8 =
		// 113, giving cells at 113, 160 and 207.
		int x = (totalWidth - nb * 29 + 9) / 2
				+ (320 - totalWidth) - 8;
		for (int j = 0; j < nb; ++j) {
			this.addToPanel(this.moveButton(4, 9, this
					.createButton((byte) 16, 1100 + i * 10 + j, x, y, 20, 20)));
			x += gap + 29;
		}
	}

	/**
	 * Lays out the on-screen keyboard: a backdrop (1040, order 10), two rows of five 60x52 keys
	 * (1070 to 1079), scroll arrows (1068/1069) and four group buttons (1060 to 1063). Subtraction
	 * binds tighter than the unsigned shift, so x is (320 - kbdW) / 2; kbdW must not exceed 320.
	 * With xSpacing 4, kbdW is 316 and x is 2.
	 */
	protected void layoutKeyboard(final int y, final int xSpacing,
			final int ySpacing) {
		final int arrowW = TouchControls.spriteWidth(4);
		final int arrowH = TouchControls.spriteHeight(4);
		final int spriteWidth = TouchControls.spriteWidth(6);
		final int spriteHeight = TouchControls.spriteHeight(6);
		final int kbdW = xSpacing * 4 + 300;
		final int x = 320 - kbdW >>> 1;
		this.addToPanel(this.createButton((byte) 10, 1040, 0, y,
				320, ySpacing * 3 + 104));
		// Keeps counting across both rows, so the first row is 1070 to 1074 and the second 1075 to
		// 1079, matching the key index that handleButton and drawCharCell compute.
		int id = 1070;
		// keys
		for (int i = 0, ys = y + ySpacing; i < 2; ys += ySpacing + 52, ++i) {
			for (int j = 0, xs = x; j < 5; ++j, xs += xSpacing + 60, ++id) {
				this.addToPanel(this.moveButton(xSpacing / 2, ySpacing / 2,
						this.createButton((byte) 11, id, xs,
								ys, 60, 52)));
			}
		}
		// up/down arrows
		final int arrowsY = 476 - arrowH;
		this.upArrow = this.createButton((byte) 8, 1068, 1, arrowsY, arrowW,
				arrowH);
		this.downArrow = this.createButton((byte) 9, 1069,
				320 - arrowW - 1, arrowsY, arrowW, arrowH);
		this.addToPanel(this.moveButton(xSpacing / 2, 2 * 7, this.upArrow));
		this.addToPanel(this.moveButton(xSpacing / 2, 2 * 7, this.downArrow));
		// char group labels
		final int labelsY = y + 132;
		// Centres the four group buttons: total width is 4*(xSpacing+w) - xSpacing, where w is one
		// frame of sprite 6.
		int startX = (320 - (xSpacing + spriteWidth)
				* TouchControls.charSets.length + xSpacing) / 2;
		this.keyButtons = new HotSpot[4];
		id = 1060;
		for (int k = 0; k < this.keyButtons.length; ++k, ++id) {
			this.addToPanel(this.keyButtons[k] = this.moveButton(xSpacing / 2,
					ySpacing, this.createButton((byte) 12, id, startX
							+ (xSpacing + spriteWidth) * k, labelsY, spriteWidth,
							spriteHeight)));
		}
	}

	/**
	 * Places region 1055 just above y0 and region 1056 starting at y1, both centred on x and drawn
	 * from sprite 2 (orders 6/7). The flag is passed straight to setEnabled, so false leaves both
	 * disabled until updateButtons enables them.
	 */
	void layoutArrows(final int y0, final int y1, final int x,
			final boolean noHighlight) {
		final int arrowW = TouchControls.spriteWidth(2);
		final int arrowH = TouchControls.spriteHeight(2);
		this.leftArrow = this.moveButton(14, 7, this.createButton(
				(byte) 6, 1055, x - arrowW / 2, y0 - arrowH, arrowW,
				arrowH));
		this.rightArrow = this.moveButton(14, 7, this.createButton(
				(byte) 7, 1056, x - arrowW / 2, y1, arrowW, arrowH));
		this.addToPanel(this.leftArrow);
		this.addToPanel(this.rightArrow);
		this.leftArrow.setEnabled(noHighlight);
		this.rightArrow.setEnabled(noHighlight);
	}

	/**
	 * Registers the region with the game's display2, which routes its touches and drawing back to
	 * handleButton and drawItem.
	 */
	void addToPanel(final HotSpot button) {
		getGame().display2.addRegion(button);
	}

	/**
	 * Two-step activation for the option buttons: a press only records the region as active, and a
	 * click sends the action only if it lands on the region that was pressed.
	 */
	void handleHold(final HotSpot button, final boolean mousePressed,
			final boolean clicked, final int leftAction) {
		if (clicked && button.label == this.activeId) {
			this.updateSoftKeys(leftAction);
		} else if (mousePressed) {
			this.activeId = button.label;
		}
	}

	/**
	 * Tiles sprite 5 across the 320-pixel width, starting with the row that ends at y 428 and
	 * working upward until it passes the top edge.
	 */
	public void drawBackground(final Graphics g) {
		final int y0 = 428 - TouchControls.spriteHeight(5);
		final int spriteWidth = TouchControls.spriteWidth(5);
		final int spriteHeight = TouchControls.spriteHeight(5);
		for (int y = y0; y > -spriteHeight; y -= spriteHeight) {
			for (int x = 0; x < 320; x += spriteWidth) {
				TouchControls.sprites[5].drawAt(g, x, y);
			}
		}
	}

	void drawHighlightRect(final Graphics g, final int x, final int y,
			final int w, final int h) {
		g.setColor(-256);
		g.drawRect(x, y, w, h);
	}

	void drawSelectRect(final Graphics g, final int x, final int y,
			final int w, final int h, final boolean selected) {
		// Outline colour depends on whether the region counts as selected.
		g.setColor(selected ? 16776960 : 16777215);
		g.drawRect(x, y, w, h);
	}

	/**
	 * Draws the title background (sprite 11) at the left. For a positive counter, it draws two
	 * sprite-9 copies at width-counter and width, then sprite 10 or 9 at width-counter/2. With
	 * width 100 and counter 40, these land at 60, 100 and 80.
	 */
	public void drawCounter(final Graphics g, final int y,
			final boolean isSelected, final int counter) {
		TouchControls.drawSprite(11, g, 0, y, 0);
		final int width = TouchControls.spriteWidth(11);
		final int sprite = isSelected ? 10 : 9;
		if (counter > 0) {
			TouchControls.drawSprite(9, g, width - counter, y,
					0);
			TouchControls.drawSprite(9, g, width, y, 0);
		}
		TouchControls.drawSprite(sprite, g, width - counter / 2, y, 0);
	}

	/**
	 * Draws a soft-key style button with centred text: labelId 0 sits at the left, 1 at the right,
	 * and 2 and 3 take the position of option2Button and option3Button. textW is how far the text
	 * is wider than the button's inner width; when positive, the sprite is stretched to
	 * fontWidth+8. With btnW 80 and fontWidth 100, textW is 28, a right label starts at 210, and
	 * the text x is 212.
	 */
	public void drawLabel(final Graphics g, final TextRenderer font,
			final StringBuffer label, final int labelId) {
		final int btnW = TouchControls.spriteWidth(7);
		final int btnH = TouchControls.spriteHeight(7);
		final int fontWidth = font.measureText(label);
		final int textW = Math.max(0, fontWidth - (btnW - 8));
		int x0 = 2;
		int spriteYOffset = 0;
		if (labelId == 1) {
			x0 = textW > 0 ? 320 - btnW - 2 - textW : 320 - btnW - 2;
		}
		if (labelId == 2) {
			x0 = (320 - btnW) / 2;
		}
		int y2 = 454 - btnH / 2;
		if (!TouchControls.noDraw) {
			final boolean highlight = (labelId == 0 && this.option0Button.highlighted)
					|| (labelId == 1 && this.option1Button.highlighted)
					|| (labelId == 2 && this.option2Button.highlighted)
					|| (labelId == 3 && this.option3Button.highlighted);
			if (labelId < 2) {
				if (textW > 0) {
					TouchControls.drawSpriteFrame(7, g, x0, y2,
							fontWidth + 8, btnH, 0);
					if (highlight) {
						TouchControls.drawSpriteFrame(8, g, x0, y2,
								fontWidth + 8, btnH, 0);
					}
				} else {
					TouchControls.drawSprite(7, g, x0, y2, 0);
					if (highlight) {
						TouchControls.drawSprite(8, g, x0, y2, 0);
					}
				}
			} else {
				// Languages 3 and 4 move the text right by 9 and 4 pixels; the shift is added to
				// textX only.
				spriteYOffset = ((getGame().settings.languageId == 3) ? 9 : 0);
				spriteYOffset = ((getGame().settings.languageId == 4) ? 4
						: spriteYOffset);
				if (labelId == 2) {
					x0 = this.option2Button.x;
					y2 = this.option2Button.y;
				} else if (labelId == 3) {
					x0 = this.option3Button.x;
					y2 = this.option3Button.y;
				}
				if (textW > 0) {
					TouchControls.drawSpriteFrame(7, g, x0, y2,
							fontWidth + 8, btnH, 0);
					if (highlight) {
						TouchControls.drawSpriteFrame(8, g, x0, y2,
								fontWidth + 8, btnH, 0);
					}
				} else {
					TouchControls.drawSprite(7, g, x0, y2, 0);
					if (highlight) {
						TouchControls.drawSprite(8, g, x0, y2, 0);
					}
				}
			}
		}
		final int textX = x0 + (btnW + textW - fontWidth) / 2
				- 2 + spriteYOffset;
		final int textY = y2 + (btnH - font.measureTextWidth(label)) / 2
				- 1;
		font.drawText(g, label, textX, textY, 17);
	}

	void drawButtonFrame(final Graphics g, final HotSpot button) {
		// Only the selected region gets an outline; others draw nothing.
		if (this.isSelected(button)) {
			this.drawButtonRect(g, button, true);
		}
	}

	void drawButtonRect(final Graphics g, final HotSpot button,
			final boolean selected) {
		this.drawSelectRect(g, button.x, button.y, button.width, button.height,
				selected);
	}

	/**
	 * Converts directional keys 1 to 4 into navigation codes for screens that use them, and
	 * returns true if the key was consumed. Normal screens send -313/-314 for keys 3/4; screens 3,
	 * 6 and 14 swap those codes; vertical screens send -316/-315 for keys 1/2. Example: on screen
	 * 3, key 3 skips the horizontal table (hNavMask 0) and the reversed table sends -314.
	 */
	public boolean handleKeyCode(final int keyCode, final boolean pressed) {
		// Pressing a different key forgets the remembered one.
		if (this.lastKeyCode != keyCode) {
			this.lastKeyCode = 0;
		}
		// Stays 0, so each recognised key is forwarded to updateSoftKeys at once.
		int initArrowStateMask = 0;
		int reversedNavMask;
		int hNavMask;
		int vNavMask;
		// Screens not listed fall to default, where no key is consumed.
		switch (this.screenId) {
		case 0:
		case 1:
		case 2:
		case 7:
		case 8:
		case 10:
		case 11:
		case 13:
		case 15:
		case 18:
		case 19:
		case 24: {
			reversedNavMask = 0;
			hNavMask = 1;
			vNavMask = 0;
			break;
		}
		case 3:
		case 6:
		case 14: {
			reversedNavMask = 1;
			hNavMask = 0;
			vNavMask = 1;
			break;
		}
		case 4:
		case 5: {
			reversedNavMask = 0;
			hNavMask = 1;
			vNavMask = 1;
			break;
		}
		case 9: {
			reversedNavMask = 0;
			hNavMask = 1;
			vNavMask = 1;
			break;
		}
		case 12: {
			reversedNavMask = 0;
			hNavMask = 1;
			vNavMask = 1;
			break;
		}
		case 16:
		case 17:
		case 20:
		case 22: {
			reversedNavMask = 0;
			hNavMask = 1;
			vNavMask = 1;
			break;
		}
		default: {
			reversedNavMask = 0;
			hNavMask = 0;
			vNavMask = 0;
			break;
		}
		}
		int stateMask;
		boolean keyProcessed;
		if (hNavMask != 0) {
			switch (keyCode) {
			case 3: {
				if (0 == initArrowStateMask) {
					this.updateSoftKeys(-313);
				}
				stateMask = 2;
				keyProcessed = true;
				break;
			}
			case 4: {
				if (0 == initArrowStateMask) {
					this.updateSoftKeys(-314);
				}
				stateMask = 2;
				keyProcessed = true;
				break;
			}
			default: {
				stateMask = 2;
				keyProcessed = false;
				break;
			}
			}
		} else {
			stateMask = 1;
			keyProcessed = false;
		}
		// these screens map left/right the other way round
		if (reversedNavMask != 0) {
			switch (keyCode) {
			case 3: {
				if (0 == initArrowStateMask) {
					this.updateSoftKeys(-314);
				}
				stateMask = 2;
				keyProcessed = true;
				break;
			}
			case 4: {
				if (0 == initArrowStateMask) {
					this.updateSoftKeys(-313);
				}
				stateMask = 2;
				keyProcessed = true;
				break;
			}
			default: {
				stateMask = 2;
				break;
			}
			}
		}
		if (vNavMask != 0) {
			switch (keyCode) {
			case 1: {
				if (0 == initArrowStateMask) {
					this.updateSoftKeys(-316);
				}
				stateMask = 2;
				keyProcessed = true;
				break;
			}
			case 2: {
				if (0 == initArrowStateMask) {
					this.updateSoftKeys(-315);
				}
				stateMask = 2;
				keyProcessed = true;
				break;
			}
			default: {
				stateMask = 2;
				break;
			}
			}
		}
		if (keyProcessed && 0 != initArrowStateMask) {
			this.lastKeyCode = keyCode;
			this.savedState = stateMask;
		}
		if (!keyProcessed) {
			this.lastKeyCode = 0;
		}
		return keyProcessed;
	}

	/**
	 * Dispatches a touch event by label range; event 4 is a press, 5 a click, 1 mouse-down and 2
	 * mouse-up. Any label from 1000 to 1999 returns true, even if nothing happens, so the event is
	 * not passed on.
	 */
	public boolean handleButton(final HotSpot button, final short eventId) {
		if (!isItemId(button)) {
			return false;
		}
		// While the overlay is up, every item touch except 1052 and 1054 is swallowed.
		if (isOverlayShown() && button.label != 1052 && button.label != 1054) {
			return true;
		} else {
			final boolean mousePressed = eventId == 4;
			final boolean clicked = eventId == 5;
			final boolean mouseDown = eventId == 1;
			final boolean mouseUp = eventId == 2;
			// Either value may be null, because the getters swallow errors; the branches that
			// dereference them assume a menu loader is present.
			final MenuScreen p = this.getCurrentPlayer();
			final FrameSet record = this.getCurrentRecord();
			int itemIndex = -1;
			// List rows: the row offset is added to the scroll position, so label 1002 with
			// topIndex 5 is item 7. A click selects the row and sends -317; a press only moves the
			// cursor and the record.
			if (button.label >= 1000 && button.label <= 1039) {
				itemIndex = button.label - 1000;
				itemIndex += p.topIndex;
				if (clicked) {
					this.activeId = this.selectedId = button.label;
					this.updateSoftKeys(-317);
				} else if (mousePressed) {
					final int spriteFrame = record.getFrameY();
					if (this.isSelected(button) || itemIndex == spriteFrame) {
						this.activeId = button.label;
					}
					this.focusId = button.label;
					p.cursorIndex = itemIndex;
					record.setFrameDelay(itemIndex);
					p.refreshGroup(getGame());
				}
			} else if (button.label >= 1090 && button.label <= 1099) {
				// Entry rows, numbered from 1090 and offset by topIndex. A confirming click sends
				// -444; on screen 18, rows above 3 send -318 and rows 1 to 3 send nothing.
				itemIndex = button.label - 1090;
				itemIndex += p.topIndex;
				if (clicked && this.activeId == button.label
						&& this.isSelected(button)) {
					if (this.screenId == 18 && itemIndex > 0) {
						if (itemIndex > 3) {
							this.updateSoftKeys(-318);
						}
					} else {
						this.updateSoftKeys(-444);
					}
				} else if (mousePressed) {
					final int index = record != null ? p.cursorIndex
							: itemIndex;
					if (this.isSelected(button) || itemIndex == index) {
						this.activeId = button.label;
					}
					this.focusId = button.label;
					// Frame 18 is the id that refreshScreen opens as screen 18. There, pressing
					// rows 1 to 3 cycles hair, skin or body through its palette and wraps to 0
					// after the last entry.
					if (record != null && record.getCurrentFrame() == 18
							&& !p.pendingReturn) {
						if (record != null) {
							record.setFrameDelay(itemIndex);
							p.refreshGroup(getGame());
							p.cursorIndex = itemIndex;
						}
						switch (itemIndex) {
						case 1: {
							++p.hairStyle;
							if (p.hairStyle > p.paletteA.length - 1) {
								p.hairStyle = 0;
							}
							p.applyAvatarPreview();
							break;
						}
						case 2: {
							++p.skinTone;
							if (p.skinTone > p.paletteB.length - 1) {
								p.skinTone = 0;
							}
							p.applyAvatarPreview();
							break;
						}
						case 3: {
							++p.bodyType;
							if (p.bodyType > p.paletteC.length - 1) {
								p.bodyType = 0;
							}
							p.applyAvatarPreview();
							break;
						}
						}
					} else if (record != null) {
						record.setFrameDelay(itemIndex);
						p.refreshGroup(getGame());
						p.cursorIndex = itemIndex;
					}
				}
			} else if (button.label >= 1100 && button.label <= 1129) {
				// Swatches are ignored while the player has a return pending.
				if (p.pendingReturn) {
					return true;
				}
				// Label 1112 gives row 1, column 2, so a press sets skinTone to 2 and refreshes
				// the avatar preview.
				final int index = (button.label - 1100) / 10;
				itemIndex = (button.label - 1100) % 10;
				if (mousePressed) {
					switch (index) {
					case 0: {
						p.hairStyle = (byte) itemIndex;
						break;
					}
					case 1: {
						p.skinTone = (byte) itemIndex;
						break;
					}
					case 2: {
						p.bodyType = (byte) itemIndex;
						break;
					}
					}
					p.applyAvatarPreview();
				}
			} else if (button.label >= 1130 && button.label <= 1139) {
				if (mousePressed) {
					itemIndex = button.label - 1130;
					// Each slot row stands for two slots (openScreen makes half as many
					// double-height rows), hence the factor of 2.
					p.cursorIndex = p.topIndex + 2 * itemIndex;
					record.setFrameDelay(p.cursorIndex);
					p.resetCaret();
					// In the special state, a press and click on group button 2 switch the
					// keyboard to digits.
					if (p.isSpecialState()) {
						this.handleButton(this.keyButtons[2], (short) 4);
						this.handleButton(this.keyButtons[2], (short) 5);
					}
				}
			} else if (button.label >= 1060 && button.label <= 1064) {
				if (clicked && this.activeId == button.label
						&& this.isSelected(button)) {
					this.focusId = button.label;
				}
				if (mousePressed) {
					this.activeId = button.label;
					this.focusId = button.label;
					final int oldGroup = this.charGroupIndex;
					final int group = button.label - 1060;
					// An empty set would leave the group unchanged; the offset is always reset so
					// the keys start at the set's first character.
					if (TouchControls.charSets[group].length() > 0) {
						this.charGroupIndex = group;
					}
					this.charOffset = 0;
				}
			} else if (button.label >= 1070 && button.label <= 1089) {
				if (clicked && this.activeId == button.label
						&& this.isSelected(button)) {
					this.focusId = button.label;
				}
				if (mousePressed) {
					this.activeId = button.label;
					this.focusId = button.label;
					itemIndex = button.label - 1070;
					// The key index plus charOffset wraps within the set: in the digits group at
					// offset 0, key 1075 gives index 5, which is '6'.
					if (itemIndex <= TouchControls.charSets[this.charGroupIndex]
							.length()) {
						itemIndex = (itemIndex + this.charOffset)
								% TouchControls.charSets[this.charGroupIndex]
										.length();
						final char c = TouchControls.charSets[this.charGroupIndex]
								.charAt(itemIndex);
						p.appendCharToSlot(getGame(), c);
					}
				}
			} else {
				switch (button.label) {
				case 1068: {
					if (mouseDown) {
						this.scrollCharsBack();
						break;
					}
					break;
				}
				case 1069: {
					if (mouseDown) {
						this.scrollCharsForward();
						break;
					}
					break;
				}
				// The arrows send the same codes as the direction keys and start the hold timer;
				// mouse-up stops it.
				case 1056: {
					if (mouseDown) {
						this.updateSoftKeys(-314);
						this.holdStartTime = System.currentTimeMillis();
						this.holdItem = button;
					}
					if (mouseUp) {
						this.holdStartTime = 0L;
						this.holdItem = null;
						break;
					}
					break;
				}
				case 1055: {
					if (mouseDown) {
						this.updateSoftKeys(-313);
						this.holdStartTime = System.currentTimeMillis();
						this.holdItem = button;
					}
					if (mouseUp) {
						this.holdStartTime = 0L;
						this.holdItem = null;
						break;
					}
					break;
				}
				case 1057: {
					if (mouseDown) {
						this.updateSoftKeys(-315);
						this.holdStartTime = System.currentTimeMillis();
						this.holdItem = button;
					}
					if (mouseUp) {
						this.holdStartTime = 0L;
						this.holdItem = null;
						break;
					}
					break;
				}
				case 1058: {
					if (mouseDown) {
						this.updateSoftKeys(-316);
						this.holdStartTime = System.currentTimeMillis();
						this.holdItem = button;
					}
					if (mouseUp) {
						this.holdStartTime = 0L;
						this.holdItem = null;
						break;
					}
					break;
				}
				case 1142: {
					this.handleHold(button, mousePressed, clicked, -315);
					break;
				}
				case 1143: {
					this.handleHold(button, mousePressed, clicked, -317);
					break;
				}
				case 1050: {
					if (clicked) {
						this.updateSoftKeys(this.defaultAction);
						break;
					}
					break;
				}
				case 1140: {
					// Picks menu entry 0 or 1 on mouse-down and confirms it with key 1 on
					// mouse-up.
					if (mouseDown) {
						this.getCurrentRecord().setFrameDelay(0);
						break;
					}
					if (mouseUp) {
						p.handleKeyPress(getGame(), 1);
						break;
					}
					break;
				}
				case 1141: {
					if (mouseDown) {
						this.getCurrentRecord().setFrameDelay(1);
						break;
					}
					if (mouseUp) {
						p.handleKeyPress(getGame(), 1);
						break;
					}
					break;
				}
				}
			}
			return true;
		}
	}

	/**
	 * Puts regions 1057 and 1058 at height y, inset by xOffset from the left and right edges and
	 * drawn from sprite 1 (orders 4/5); they replace upArrow and downArrow.
	 */
	void layoutTopButtons(final int xOffset, final int y) {
		final int btnW = TouchControls.spriteWidth(1);
		final int btnH = TouchControls.spriteHeight(1);
		this.addToPanel(this.upArrow = this.moveButton(14, 14, this
				.createButton((byte) 4, 1057, xOffset, y, btnW, btnH)));
		final int x2 = 320 - xOffset - btnW;
		this.addToPanel(this.downArrow = this.moveButton(14, 14, this
				.createButton((byte) 5, 1058, x2, y, btnW, btnH)));
	}

	/**
	 * Fills a swatch with its palette colour taken from the row and column in the label, outlines
	 * it in black, and draws rings 2 and 3 pixels outside it when it is the current choice. Label
	 * 1121 uses paletteC[1].
	 */
	public void drawNumberCell(final Graphics g, final HotSpot button) {
		final int index = (button.label - 1100) / 10;
		final int ix = (button.label - 1100) % 10;
		final MenuScreen p = this.getCurrentPlayer();
		if (p != null) {
			int[][] pal = null;
			int selectedValue = 0;
			switch (index) {
			case 0: {
				pal = p.paletteA;
				selectedValue = ((ix == p.hairStyle) ? 1 : 0);
				break;
			}
			case 1: {
				pal = p.paletteB;
				selectedValue = ((ix == p.skinTone) ? 1 : 0);
				break;
			}
			case 2: {
				pal = p.paletteC;
				selectedValue = ((ix == p.bodyType) ? 1 : 0);
				break;
			}
			}
			g.setRGB(pal[ix][0], pal[ix][1], pal[ix][2]);
			g.fillRect(button.x, button.y, button.width, button.height);
			g.setColor(0);
			g.drawRect(button.x, button.y, button.width, button.height);
			if (selectedValue != 0) {
				g.setColor(-4591);
				for (int i = 2; i <= 3; ++i) {
					g.drawRect(button.x - i, button.y - i, button.width + i * 2,
							button.height + i * 2);
				}
			}
		}
	}

	void drawButton(final Graphics g, final HotSpot button,
			final boolean selected) {
		this.drawButtonRect(g, button, selected);
	}

	/**
	 * Same placement as layoutTopButtons, but drawn from sprite 3 (orders 18/19) with a larger
	 * touch margin of 16.
	 */
	void layoutBottomButtons(final int xOffset, final int y) {
		final int btnW = TouchControls.spriteWidth(3);
		final int btnH = TouchControls.spriteHeight(3);
		this.addToPanel(this.upArrow = this.moveButton(16, 16, this
				.createButton((byte) 18, 1057, xOffset, y, btnW, btnH)));
		final int x2 = 320 - xOffset - btnW;
		this.addToPanel(this.downArrow = this.moveButton(16, 16, this
				.createButton((byte) 19, 1058, x2, y, btnW, btnH)));

	}

	/**
	 * Any failure along the chain, such as a missing menu screen, yields null rather than an
	 * exception.
	 */
	FrameSet getCurrentRecord() {
		FrameSet record = null;
		try {
			record = getGame().menuScreen.loader.getMenu();
		} catch (final Throwable t) {
		}
		return record;
	}

	/**
	 * Returns null in the same way when the chain fails.
	 */
	MenuScreen getCurrentPlayer() {
		MenuScreen p = null;
		try {
			p = getGame().menuScreen.loader;
		} catch (final Throwable t) {
		}
		return p;
	}

	/**
	 * The active group shows frame 1 of sprite 6 and is drawn with the main font, while the others
	 * use frame 0 and the palette font; the caption is centred in the region.
	 */
	void drawLabelButton(final Graphics g, final HotSpot button) {
		final int index = button.label - 1060;
		final boolean selected = this.charGroupIndex == index;
		TouchControls.drawSprite(6, g, button.x, button.y,
				selected ? 1 : 0);
		final TextRenderer font = selected ? getGame().font : getGame().paletteFont;
		final String cName = TouchControls.keyLabels[index];
		final StringBuffer str = new StringBuffer(cName);
		font.drawText(g, str, button.x
				+ (button.width - font.measureText(str)) / 2
				- 2, button.y
				+ (button.height - font.getLineHeight()) / 2
				- 1, 17);
		if (selected && button.label - 1060 == this.charGroupIndex) {
			this.drawHighlightRect(g, button.x, button.y, button.width,
					button.height);
		}
	}

	boolean isSelected(final HotSpot button) {
		return button.label == this.selectedId;
	}

	void setSelectedId(final int i) {
		this.selectedId = i;
	}

	/**
	 * Cells past the end of the set draw nothing, so a ten-key row shows fewer keys for short
	 * sets. In the 18-character group at offset 10, cell 7 shows '/' and cell 8 wraps around to
	 * '.'.
	 */
	void drawCharCell(final Graphics g, final HotSpot button) {
		final int index = button.label - 1070;
		if (index < TouchControls.charSets[this.charGroupIndex].length()) {
			final int ix = (index + this.charOffset)
					% TouchControls.charSets[this.charGroupIndex].length();
			final String str1 = "" + TouchControls.charSets[this.charGroupIndex].charAt(ix);
			final StringBuffer str = new StringBuffer(str1);
			TextRenderer font = getGame().font;
			if (this.isSelected(button) && button.highlighted) {
				font = getGame().paletteFont;
			}
			font.drawText(g, str, button.x
					+ (button.width - font.measureText(str)) / 2
					- 2, button.y
					+ (button.height - font.getLineHeight()) / 2
					- 2, 17);
			this.drawButton(g, button, button.highlighted);
		}
	}

	MessageBoxState getSession() {
		return getGame().messageBox;
	}

	/**
	 * Rebuilds only when the id actually changes, so repeated calls keep the current selection.
	 */
	void setScreen(final int id) {
		if (id != this.screenId) {
			this.closeScreen();
			this.openScreen(id);
		}
	}

	/**
	 * Draws a region by its order byte: paired orders such as 4/5 differ in bit 0, which picks
	 * frame 0 or 1, and highlighting adds 2. So order 5, highlighted, draws frame 3 of sprite 1.
	 * Orders not listed, such as 3, draw nothing and act as invisible touch areas.
	 */
	public boolean drawItem(final Graphics g, final HotSpot button) {
		if (!isItemId(button)) {
			return false;
		}
		if (isOverlayShown()) {
			return true;
		}
		g.setClip(0, 0, 320, 480);
		final int frame = button.order & 0x1;
		switch (button.order & 0x7F) {
		case 1: {
			// Order 1 is the hidden tick region that openScreen adds, so drawing it runs
			// updateButtons once per draw pass.
			this.updateButtons(g);
			break;
		}
		case 2: {
			this.drawButtonFrame(g, button);
			break;
		}
		case 4:
		case 5: {
			TouchControls.drawSprite(1, g, button.x, button.y,
					frame + (button.highlighted ? 2 : 0));
			break;
		}
		case 6:
		case 7: {
			TouchControls.drawSprite(2, g, button.x, button.y,
					frame + (button.highlighted ? 2 : 0));
			break;
		}
		case 8:
		case 9: {
			TouchControls.drawSprite(4, g, button.x, button.y,
					frame + (button.highlighted ? 2 : 0));
			break;
		}
		case 10: {
			g.setColor(15);
			g.fillRect(button.x, button.y, button.width, button.height);
			// The line image is loaded on first use and kept on the message box, then drawn at the
			// top and bottom edges of the keyboard backdrop.
			if (getGame().messageBox.lineImage == null) {
				getGame().messageBox.lineImage = (PngImage) ResourceCache
						.load(ResourceCache.TYPE_PNG, "sk_line");
			}
			final PngImage spr = getGame().messageBox.lineImage;
			spr.drawAt(g, 0, button.y);
			spr.drawAt(g, 0, button.y + button.height);
			break;
		}
		case 11: {
			this.drawCharCell(g, button);
			break;
		}
		case 12: {
			this.drawLabelButton(g, button);
			break;
		}
		case 14:
		case 15: {
			final MenuScreen p = this.getCurrentPlayer();
			// Passes the visible row number without topIndex; MenuScreen draws the row itself.
			final int index = button.label - 1090;
			p.drawListRow(g, button.y, index);
			break;
		}
		case 16: {
			this.drawNumberCell(g, button);
			break;
		}
		case 18:
		case 19: {
			TouchControls.drawSprite(3, g, button.x, button.y,
					frame + (button.highlighted ? 2 : 0));
			break;
		}
		case 24: {
			this.drawLabel(g, getGame().font, getGame().strings.getString(437), 2);
			break;
		}
		case 25: {
			this.drawLabel(g, getGame().font, getGame().strings.getString(347), 3);
			break;
		}
		}
		return true;
	}

	/**
	 * Clears all per-screen state, adds the hidden tick region (1051, order 1, off screen at
	 * -100,-100), then builds the layout for screenId. An exception in a layout is printed, and
	 * the regions added so far stay. The tick region sets dirty, so the method returns true and
	 * calls updateButtons once to set the initial arrow states.
	 */
	protected boolean openScreen(final int screenId) {
		this.resetSelection();
		// Stays -1 when there is no MenuScreen, so updateButtons and handleKeyCode treat the
		// screen as empty.
		this.screenId = -1;
		this.holdStartTime = 0L;
		this.holdItem = null;
		this.dirty = false;
		this.activeId = -1;
		this.rightArrow = null;
		this.leftArrow = (this.option3Button = (this.option2Button = (this.option1Button = (this.option0Button = (this.downArrow = (this.upArrow = null))))));
		this.keyButtons = null;
		this.charGroupIndex = 1;
		this.addToPanel(this.createButton((byte) 1, 1051, -100, -100, 0, 0));
		final MenuScreen p = this.getCurrentPlayer();
		if (p != null) {
			try {
				this.getCurrentRecord();
				this.screenId = screenId;
				switch (this.screenId) {
				case 12: {
					this.layoutPlayerList();
					break;
				}
				case 2:
				case 0:
				case 8:
				case 24:
				case 15:
				case 19: {
					// Scrolling lists: one row per visible slot, with the touch area shifted 7
					// pixels up. On screens 19, 24, 15 and 2, the stripe is centred in listHeight:
					// with rowHeight 30 and five rows, it starts 75 pixels above the list's
					// midpoint.
					int y = p.menuHeader.getHeight() + 20;
					int limit = Math.min(p.visibleCount, p.slotCount);
					final int stripeH = p.rowHeight * limit;
					if (screenId == 19 || screenId == 24 || screenId == 15
							|| screenId == 2) {
						y = 20 + p.creationHeader.getHeight() + ((p.listHeight >> 1)
								- (stripeH >> 1));
					}
					int bottom = y;
					for (int i = 0; i < limit; ++i) {
						this.addToPanel(this.createButton((byte) 3, 1000 + i, 0,
								bottom - 7, p.menuSelect.getWidth(), p.rowHeight));
						bottom += p.rowHeight;
					}
					this.layoutArrows(y - 14, bottom,
							p.menuNonSelect.getWidth() / 2, false);
					break;
				}
				case 11:
				case 1:
				case 10:
				case 18:
				case 7: {
					// Entry lists of up to seven rows, spaced by the row sprite's height plus 9;
					// the demo screen 10 shows 6 or 4 rows depending on careerFlagB. On screen 18,
					// every row after the first also gets a row of swatches.
					final boolean demo = screenId == 10;
					final int defaultButtonSpacer = 4;
					final int entryH = TouchControls.spriteHeight(9);
					int y = p.creationHeader.getHeight() + p.listFont.getLineHeight()
							+ 20;
					final int offset = (18 == screenId) ? 0 : 0;
					y += offset;
					int entryLimit = Math.min(p.slotCount, 7);
					if (demo && GameManager.getInstance().settings.careerFlagB == 5) {
						entryLimit = 6;
					} else if (demo) {
						entryLimit = 4;
					}
					int bottom = y;
					for (byte k = 0; k < entryLimit; ++k) {
						this.addToPanel(this.moveButton(0, defaultButtonSpacer,
								this.createButton((byte) 14, 1090 + k, 0, bottom,
										320, entryH)));
						if (screenId == 18 && k > 0) {
							this.layoutNumberRow(k - 1, bottom);
						}
						bottom += entryH + 9;
					}
					// Scroll arrows appear only when there are more rows than can be shown.
					if (p.slotCount > 7 || demo && entryLimit > 4) {
						this.layoutArrows(y - 9, bottom, 160, true);
					}
					// Labels 3000 and 3001 fall outside the item range, so this class neither
					// draws nor handles them.
					if (screenId != 11 && screenId != 10) {
						if (screenId == 18) {
							this.addToPanel(this.createButton((byte) 22, 3000, 40,
									376 - TouchControls.spriteHeight(12) - 2,
									TouchControls.spriteWidth(12),
									TouchControls.spriteHeight(12)));
						} else {
							this.addToPanel(this.createButton((byte) 22, 3000,
									80 - (TouchControls.spriteWidth(12) >> 1), bottom,
									TouchControls.spriteWidth(12),
									TouchControls.spriteHeight(12)));
							this.addToPanel(this.createButton((byte) 20, 3001,
									320 - ((TouchControls.spriteWidth(12) >> 1) + 80),
									bottom, TouchControls.spriteWidth(12),
									TouchControls.spriteHeight(12)));
						}
					} else if (screenId == 11) {
						this.addToPanel(this.createButton((byte) 23, 3000,
								160 - (TouchControls.spriteWidth(12) >> 1),
								bottom + (TouchControls.spriteHeight(12) << 1),
								TouchControls.spriteWidth(12),
								TouchControls.spriteHeight(12)));
					} else if (screenId == 10) {
						final int x = 160 - (TouchControls.spriteWidth(12) >> 1);
						bottom += 15;
						this.addToPanel(this.createButton((byte) 23, 3000, x,
								bottom, TouchControls.spriteWidth(12),
								TouchControls.spriteHeight(12)));
					} else {
						this.addToPanel(this.createButton((byte) 23, 3000,
								160 - (TouchControls.spriteWidth(12) >> 1), bottom,
								TouchControls.spriteWidth(12),
								TouchControls.spriteHeight(12)));
					}
					// A new layout always starts at the top of the list.
					p.topIndex = 0;
					break;
				}
				case 13: {
					final boolean demo = screenId == 10;
					final int entryH = TouchControls.spriteHeight(9);
					int entryLimit = Math.min(p.slotCount, 7);
					// Centres the rows around y 240: seven rows of height h use 7*(h+9), half of
					// it above the middle.
					int y = 240 - ((entryH + 9) * entryLimit >> 1);
					final int offset = (18 == screenId) ? 0 : 0;
					y += offset;
					if (demo && GameManager.getInstance().settings.careerFlagB == 5) {
						entryLimit = 7;
					} else if (demo) {
						entryLimit = 4;
					}
					int bottom = y;
					for (byte k = 0; k < entryLimit; ++k) {
						this.addToPanel(this.moveButton(0, 4,
								this.createButton((byte) 14, 1090 + k, 0, bottom,
										320, entryH)));
						bottom += entryH + 9;
					}
					if (p.slotCount > 7 || demo && entryLimit > 4) {
						this.layoutArrows(y - 9, bottom, 160, true);
					}
					this.addToPanel(this.createButton((byte) 23, 3000,
							160 - (TouchControls.spriteWidth(12) >> 1), bottom,
							TouchControls.spriteWidth(12),
							TouchControls.spriteHeight(12)));
					p.topIndex = 0;
					break;
				}
				case 5:
				case 4: {
					// Screens 4 and 5 only need the side arrows and a button above the bottom bar.
					this.layoutTopButtons(1, TouchControls.spriteHeight(2)
							+ p.creationHeader.getHeight());
					this.addToPanel(this.createButton((byte) 21, 3000,
							160 - (TouchControls.spriteWidth(12) >> 1),
							376 - TouchControls.spriteHeight(12) - 2,
							TouchControls.spriteWidth(12),
							TouchControls.spriteHeight(12)));
					break;
				}
				case 3:
				case 6:
				case 14: {
					// Screens 3 and 6 also get top buttons above the text and push the vertical
					// arrows 10 pixels lower; only screen 3 leaves space for a button at the
					// bottom.
					final int h = TouchControls.spriteHeight(2);
					int arrowsY = p.creationHeader.getHeight() + h
							+ p.listFont.getLineHeight();
					if (screenId == 3 || screenId == 6) {
						this.layoutTopButtons(10, arrowsY - h
								- p.listFont.getLineHeight());
						arrowsY += 10;
					}
					if (screenId == 3) {
						this.layoutArrows(arrowsY, 428 - h - 3
								- TouchControls.spriteHeight(12) - 2,
								160, true);
						this.addToPanel(this.createButton((byte) 21, 3000,
								160 - (TouchControls.spriteWidth(12) >> 1),
								428 - TouchControls.spriteHeight(12) - 2,
								TouchControls.spriteWidth(12),
								TouchControls.spriteHeight(12)));
					} else {
						this.layoutArrows(arrowsY, 428 - h - 3, 160,
								true);
					}
					break;
				}
				case 102:
				case 103: {
					final int h = TouchControls.spriteHeight(9);
					// Screen 102 is even, so its row sits at 240; 103 puts it one row higher, at
					// 240-h.
					this.addToPanel(this.createButton((byte) 14, 1090, 0,
							240 - (screenId & 0x1) * h, 320, h));
					this.addToPanel(this.createButton((byte) 23, 3000,
							160 - (TouchControls.spriteWidth(12) >> 1),
							426 - (TouchControls.spriteHeight(12) << 1),
							TouchControls.spriteWidth(12),
							TouchControls.spriteHeight(12)));
					break;
				}
				case 104: {
					this.addToPanel(this.createButton((byte) 23, 4000,
							160 - (TouchControls.spriteWidth(12) >> 1), 426,
							TouchControls.spriteWidth(12),
							TouchControls.spriteHeight(12)));
					break;
				}
				case 17:
				case 22:
				case 16:
				case 20: {
					// Name-entry screens: scroll arrows above the keyboard, the keyboard from y
					// 270, two option buttons along the bottom, and half as many double-height
					// slot rows as visible slots.
					final int spriteHeight = TouchControls.spriteHeight(2);
					this.layoutArrows(p.creationHeader.getHeight(), 270 - spriteHeight
							- 7, 160, true);
					this.layoutKeyboard(270, 4, 7);
					this.addToPanel(this.option2Button = this.createButton((byte) 24,
							1142, 0 + 64, 432, 80, 52));
					this.addToPanel(this.option3Button = this.createButton(
							(byte) 25, 1143, 176, 432, 80, 52));
					int bottom = p.creationHeader.getHeight() + 12;
					for (byte k = 0; k < Math.min(p.visibleCount, p.slotCount) / 2; ++k) {
						final int entryH = (p.listFont.getLineHeight() + 4) * 2;
						this.addToPanel(this.createButton((byte) 3, k + 1130, 0,
								bottom + entryH * k, 320, entryH));
					}
					break;
				}
				case 9: {
					// Score table: holeState 1 gets no regions, 5 only the closing button;
					// otherwise the table gets vertical arrows at 90 and 390, side buttons above
					// it and a closing button.
					final HoleScorePanel table = getGame().scorePanel;
					if (table != null) {
						if (getGame().settings.holeState == 1
								|| getGame().settings.holeState == 5) {
							if (getGame().settings.holeState == 5) {
								this.addToPanel(this.createButton((byte) 23, 4000,
										160 - (TouchControls.spriteWidth(12) >> 1),
										426, TouchControls.spriteWidth(12),
										TouchControls.spriteHeight(12)));
							}
							break;
						}
						final int h2 = TouchControls.spriteHeight(2);
						this.layoutArrows(90, 390, 160, true);
						this.layoutBottomButtons(20, 90 - (h2 << 1));
						this.addToPanel(this.createButton((byte) 23, 4000,
								160 - (TouchControls.spriteWidth(12) >> 1), 426,
								TouchControls.spriteWidth(12),
								TouchControls.spriteHeight(12)));
					}
					break;
				}
				case 101: {
					// Message boxes of types 15 and 19 get no backdrop; the others get a
					// full-screen region whose click sends defaultAction.
					if (this.getSession().getType() != 15
							&& this.getSession().getType() != 19) {
						this.addBackdrop();
						break;
					}
					break;
				}
				}
			} catch (final Throwable t) {
				t.printStackTrace();
			}
		}
		// Sets the arrow enablement for the new layout before the first frame draws.
		if (this.dirty) {
			this.updateButtons(null);
		}
		return this.dirty;
	}

	void resetSelection() {
		this.selectedId = (this.focusId = -1);
	}

	/**
	 * Keeps the active label while a touch is still down or dragging, so the click that follows
	 * can still match it.
	 */
	public void clearActive() {
		if (!getGame().display2.isPressed() && !getGame().display2.isDragged()) {
			this.activeId = -1;
		}
	}

	/**
	 * Derives the wanted screen from the record's current frame, overridden to 101 while the
	 * message box has a parent. It rebuilds only when that differs from the screen shown.
	 */
	public void refreshScreen() {
		int type = this.getCurrentRecord().getCurrentFrame();
		if (this.getSession().parent != null) {
			type = 101;
		}
		if (type != this.screenId) {
			this.closeScreen();
			this.openScreen(type);
		}
	}

	/**
	 * Drops every registered region, including those added by other code on display2.
	 */
	void closeScreen() {
		getGame().display2.clearRegions();
		this.screenId = -1;
	}

	protected void addBackdrop() {
		this.addToPanel(this.createButton((byte) 3, 1050, 0, 0, 320, 480));
	}

	/**
	 * Moves the window back ten characters with wrap-around: lowercase at offset 0 goes to
	 * (0+26-10)%26 = 16, and an offset past length-10, such as 20, first resets to 0 and then also
	 * lands on 16.
	 */
	void scrollCharsBack() {
		if (this.charOffset > TouchControls.charSets[this.charGroupIndex].length() - 10) {
			this.charOffset = 0;
		}
		this.charOffset += TouchControls.charSets[this.charGroupIndex].length();
		this.charOffset -= 10;
		this.charOffset %= TouchControls.charSets[this.charGroupIndex].length();
	}

	/**
	 * Moves forward ten and returns to 0 on reaching the end: 0, 10, 20, then 0 again for 26
	 * letters.
	 */
	void scrollCharsForward() {
		this.charOffset += 10;
		if (this.charOffset >= TouchControls.charSets[this.charGroupIndex].length()) {
			this.charOffset = 0;
		}
	}

	/**
	 * Screen 12: top arrows only when more than one product exists, then one row per menu entry
	 * labelled 1140+i. Entry 0 is skipped when buying is off or mgMode is 1, and entry 1 when the
	 * category is off in mgMode 2; skipped rows take no space.
	 */
	void layoutPlayerList() {
		TouchControls.sprites[4].getWidth();
		TouchControls.sprites[4].getHeight();
		final MenuScreen p = this.getCurrentPlayer();
		GameManager.getInstance();
		if (GameManager.productCount > 1) {
			this.layoutTopButtons(10, 165);
		}
		int y = 165;
		y += (p.titleImage.getHeight() >> 1) + 30;
		for (int i = 0; i < p.menu.getFrameX(); ++i) {
			if (i == 0) {
				GameManager.getInstance();
				if (!GameManager.buyEnabled[p.productIndex]) {
					continue;
				}
				if (GameManager.getInstance().mgMode == 1) {
					continue;
				}
			}
			if (i == 1) {
				GameManager.getInstance();
				if (!GameManager.catEnabled[p.productIndex]
						&& GameManager.getInstance().mgMode == 2) {
					continue;
				}
			}
			this.addToPanel(this.createButton((byte) 3, 1140 + i, 10, y, 310,
					p.listFont.getLineHeight()));
			y += p.listFont.getLineHeight();
		}
	}

	/**
	 * Runs each frame, through the tick region: promotes a pending focus to the selection, enables
	 * arrows to match the scroll state of the current screen, then fires the held-arrow repeat.
	 */
	void updateButtons(final Graphics g) {
		if (this.screenId == -1) {
			return;
		}
		if (this.focusId >= 0) {
			this.setSelectedId(this.focusId);
			this.focusId = -1;
		}
		final MenuScreen p = this.getCurrentPlayer();
		final FrameSet record = this.getCurrentRecord();
		switch (this.screenId) {
		case 9: {
			final HoleScorePanel table = getGame().scorePanel;
			if (table != null && getGame().settings.holeState != 1
					&& getGame().settings.holeState != 5) {
				// Arrows stay off while the table is more than 20 pixels into a slide animation.
				final boolean enabled = Math.abs(table.slideOffset) < 20;
				// The side arrows (1057/1058, keys left/right) scroll the holes, the top and
				// bottom arrows (1055/1056, keys up/down) the players.
				this.upArrow.setEnabled(enabled && table.holeScroll > 0);
				this.downArrow.setEnabled(enabled
						&& table.holeScroll < table.holeCount
								- table.visibleHoles);
				this.leftArrow.setEnabled(enabled && table.playerScroll > 0);
				this.rightArrow.setEnabled(enabled
						&& table.playerScroll < table.playerCount - table.visibleRows);
			}
			break;
		}
		case 1:
		case 10:
		case 15:
		case 8:
		case 19:
		case 0: {
			// Screen 0 with holeStatusU 1, and screen 8 outside an active round or with holeState
			// 1, keep the first row out of reach, so scrolling back stops at 1.
			boolean enabled2 = p.topIndex > 0;
			if (this.screenId == 0) {
				if (getGame().settings.holeStatusU == 1) {
					enabled2 = p.topIndex > 1;
				}
			} else if (this.screenId == 8) {
				if (!getGame().roundHandler.isActive() || getGame().settings.holeState == 1) {
					enabled2 = p.topIndex > 1;
				}
			}
			if (this.leftArrow != null) {
				this.leftArrow.setEnabled(enabled2);
			}
			if (this.rightArrow != null) {
				this.rightArrow.setEnabled(p.topIndex + p.visibleCount < p.slotCount);
			}
			break;
		}
		case 17:
		case 22:
		case 16:
		case 20: {
			this.leftArrow.setEnabled(p.topIndex > 0);
			this.rightArrow.setEnabled(p.topIndex + p.visibleCount < p.slotCount);
			boolean enable = true;
			if (p.isSpecialState()) {
				// The special state forces the digits group and disables the group and scroll
				// buttons, so only numbers can be entered.
				this.charGroupIndex = 2;
				enable = false;
			}
			for (int i = 0; i < this.keyButtons.length; ++i) {
				this.keyButtons[i].setEnabled(enable);
			}
			this.upArrow.setEnabled(this.charGroupIndex != 2);
			this.downArrow.setEnabled(this.charGroupIndex != 2);
			break;
		}
		case 6:
		case 14: {
			if (this.leftArrow != null) {
				this.leftArrow.setEnabled(p.listFont.isScrolled());
			}
			if (this.rightArrow != null) {
				this.rightArrow.setEnabled(p.listFont.hasMoreLines());
			}
			break;
		}
		case 3: {
			if (this.leftArrow != null) {
				this.leftArrow.setEnabled(p.listOffset > 0);
			}
			if (this.rightArrow != null) {
				// The list scrolled here always has 20 rows.
				this.rightArrow.setEnabled(p.listOffset + p.visibleRows < 20);
			}
			break;
		}
		case 18: {
			p.refreshGroup(getGame());
			break;
		}
		}
		// repeat an arrow press that has been held down long enough
		if (this.holdStartTime > 0L && this.holdItem != null
				&& System.currentTimeMillis() - this.holdStartTime > 600L) {
			final HotSpot item = this.holdItem;
			// The timer is cleared before the event is replayed; for regions 1055 to 1058, the
			// mouse-down path restarts it. The press therefore repeats about every 600 ms until
			// mouse-up, or until the arrow becomes disabled.
			this.holdStartTime = 0L;
			this.holdItem = null;
			if (item != null && item.isEnabled()) {
				this.handleButton(item, (short) 1);
			}
		}
	}

}
