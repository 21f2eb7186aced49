/*
 * Runs every menu page of the game from one FrameSet of numbered groups. It paints the current
 * group, turns key and touch input into cursor moves, setting changes and actions, and reacts to
 * answers coming back from message boxes and other screens. Assets arrive one per updateMenuAssets
 * call, and tickAnimations calls loadAssets while the menu is still missing, so the paint methods
 * assume fonts and images are present. Group changes go through switchGroup, goBack, showRootMenu
 * or resetMenu, which keep menuStack and then call enterState. enterState resets the cursor and
 * sets the listHeight and rowHeight that the paint methods read. Several paint methods rebuild a
 * shared label/value list through resetItems and addItem on every frame, and text entry forms
 * share caret and multi-tap state between handleKeyInput, cycleCharSlot, appendCharToSlot and
 * paintList.
 */
package common.TigerWoodsPGATOUR07.EASports;

import android.content.Intent;
import android.net.Uri;

import common.app.activity.AppContext;
import common.cache.FrameSet;
import common.cache.HotSpot;
import common.cache.IntHolder;
import common.cache.MenuItem;
import common.cache.PngImage;
import common.cache.ResourceCache;
import common.cache.ScreenManager;
import common.cache.ScrollingText;
import common.cache.SelectableList;
import common.cache.Sprite;
import common.cache.SpriteHolder;
import common.cache.StringTable;
import common.cache.TextPlayer;
import common.cache.TextRenderer;
import common.cache.TextSink;
import common.javax.microedition.lcdui.Graphics;

import java.util.Stack;
import java.util.Vector;

/**
 * Implements Screen so it can sit on the display stack, and TextSink so the avatar animation
 * player can report its "back" and "fore" markers through showText.
 */
public class MenuScreen implements Screen, TextSink {
  /**
   * Set while a golfer or course file is being deleted; paintScreen then draws a busy overlay and
   * handleCommand swallows soft keys 2 and 4.
   */
  public static boolean sPlaybackActive = false;
  /**
   * When true, paintScreen skips the busy overlay for one frame; paintScreen clears it again at
   * the end of every call.
   */
  public static boolean sSuppressRepaint = false;
  /**
   * Avatar values edited with left/right on group 18: gender 0..1, hairStyle 0..2, skinTone 0..5,
   * bodyType 0..2, each wrapping through cycleIndex.
   */
  byte bodyType;
  byte gender;
  /**
   * Values the preview animation was last built from; refreshGroup compares them with the edited
   * values to pick the soft key, and savedGender is set to -1 after a rejected confirm so that the
   * next enterState(18) does not reload the stored avatar.
   */
  byte savedHairStyle;
  byte savedSkinTone;
  byte savedBodyType;
  byte savedGender;
  /**
   * Pixel height of the list area for the current group, set in enterState and divided by
   * rowHeight or the line height to get visibleCount; maxListHeight is the room left under the
   * header as computed by availableHeight.
   */
  int listHeight;
  int maxListHeight;
  boolean languageDirty;
  /**
   * Earliest GameManager.lastUpdateTime at which appendCharToSlot accepts another character; each
   * accepted character moves it 400 ms ahead.
   */
  long nextCharTime;
  /**
   * Height of one row in the image-backed lists: the row image plus 14 for groups 0, 2, 8, 15, 19
   * and 24, the creation row image plus 14 for group 18, and the font line plus 14 for group 23;
   * enterState sets it to 0 before choosing.
   */
  int rowHeight;
  /**
   * Index into GameManager.productCodes and the buyEnabled and catEnabled arrays for the info page
   * (group 12); enterState(12) resets it to 0 and left/right step it among productCount entries.
   */
  int productIndex;
  int productSelection;
  /**
   * Set as soon as the avatar confirm action runs; while true, applyAvatarPreview leaves the
   * preview untouched. enterState(18) clears it.
   */
  public boolean backPressed;
  /**
   * Label of the golfer or course whose file openPakScreen asked for.
   */
  public StringBuffer pendingName;
  /**
   * Group and row data for the whole menu, loaded from the "tw" frames resource; its current frame
   * is the group on screen and its frame Y is the selected row.
   */
  FrameSet menu;
  private TextRenderer altFont;
  /**
   * Scrollers for the golfer, course and level values; new ones are created each time the root
   * group is entered, and they are reset whenever their value changes.
   */
  private ScrollingText scrollLabelA;
  private ScrollingText scrollLabelB;
  private ScrollingText scrollLabelC;
  private PngImage creationNonSelect;
  private PngImage creationSelect;
  private PngImage menuArrowUp;
  private PngImage menuArrowDown;
  private PngImage menuTiger;
  /**
   * Same glyph list as menuFont but built without the extracted palette; drawn for unselected
   * image rows.
   */
  private TextRenderer menuFontAlt;
  private PngImage arrowUp;
  private PngImage arrowDown;
  private PngImage arrowLeft;
  private PngImage arrowRight;
  private PngImage arrowLeftIcon;
  private PngImage arrowRightIcon;
  private Sprite ballBigSprite;
  private SpriteHolder ironHolder;
  /**
   * Player of the avatar swing animation opened from ironHolder; null when no preview is loaded,
   * and paintBanner and tickAnimations check for that.
   */
  private TextPlayer animPlayer;
  private PngImage ballBigShadow;
  /**
   * Running sum of the frame deltas passed through tickAnimations.
   */
  private long lastTickTime;
  /**
   * Help page 0..8 on group 6; moveSelection wraps it.
   */
  private int selectedMode;
  /**
   * Title and body of the current help page; setting them to null makes paintStatus call
   * loadHelpTexts on its next paint.
   */
  private StringBuffer headerText;
  private StringBuffer subHeaderText;
  /**
   * paintSettings only loads titleText when this is 0.
   */
  private int pageState;
  TextRenderer listFont;
  PngImage menuBackground;
  PngImage menuHeader;
  PngImage menuNonSelect;
  PngImage menuSelect;
  PngImage creationHeader;
  TextRenderer menuFont;
  /**
   * First statistics row shown on group 3, kept between 0 and 20 - visibleRows by navigateCursor.
   */
  int listOffset;
  /**
   * Number of statistics rows that fit, recomputed in every paint of group 3 and lowered by one
   * for each row whose value wraps to a second line.
   */
  int visibleRows;
  /**
   * topIndex is the first visible row, cursorIndex the selected row and visibleCount how many rows
   * fit; navigateCursor and scrollToCursor keep cursorIndex inside
   * topIndex..topIndex+visibleCount-1.
   */
  int topIndex;
  int cursorIndex;
  int visibleCount;
  /**
   * Row count of the current list: the frame's row count for image lists, optionCount for group
   * 23, and for item-list pages the number of addItem calls since resetItems.
   */
  int slotCount;
  public PngImage titleImage;
  /**
   * Copied into gs.flagH on every tick; while true, handleCommand ignores keys. It is set during
   * the avatar closing animation and during loadPalettes, and showText("fore") or enterState
   * clears it.
   */
  boolean pendingReturn;
  /**
   * About text with the version prefix; it is kept between paints so the prefix is added once, and
   * enterState for groups 6 and 14 clears it.
   */
  private StringBuffer titleText;
  /**
   * Row saved by action 11 so openPakScreen knows whether a golfer or a course file is wanted.
   */
  private int lastGroupIndex;
  /**
   * Text column width and the x of the left and right column edges, computed by applyTheme from
   * the widest row text of the group being entered.
   */
  private int columnWidth;
  private int columnRightX;
  private int columnLeftX;
  /**
   * Challenge shown on group 4, 0..17.
   */
  private byte selectedSlot;
  /**
   * Golfer or course slot waiting for a delete confirmation between commands 23/24 and 25/26.
   */
  byte pendingSlot;
  /**
   * Working copies of the options page; onMessage reloads them from settings after every message,
   * action 12 writes them back and action 13 restores them.
   */
  byte soundEnabled;
  byte cameraSetting;
  byte soundSetting;
  byte musicSetting;
  byte difficultySetting;
  byte swingMeterSetting;
  byte languageId;
  byte caretPos; // text entry caret position
  byte lastKey; // last key used in text entry
  byte repeatCount; // repeat count for text entry cycling
  long repeatDeadline; // deadline for keypad text cycling
  boolean charCommitted;
  long commitTime;
  byte hairStyle;
  byte skinTone;
  /**
   * Fixed at 32 in the constructor.
   */
  private final byte keyLimit;
  /**
   * skLine frames the busy overlay band; eaUndercover is drawn as the backdrop of the text entry
   * forms.
   */
  PngImage skLine;
  PngImage eaUndercover;
  /**
   * RGB triples (0..255 each); updateMenuAssets fills them with computed values and loadPalettes
   * replaces them with bytes from the "pal" resource.
   */
  int[][] paletteA;
  int[][] paletteB;
  int[][] paletteC;
  /**
   * Reused key for a group's indexById table; setValue changes it before each get.
   */
  IntHolder lookupKey;
  /**
   * Two texts for the info page, filled by loadLanguageTexts.
   */
  StringBuffer[] groupTexts;
  /**
   * Time of the last onMessage call, or -1; tickAnimations clears ScreenManager.inTransition once
   * 1000 ms have passed and sets this back to -1.
   */
  long lastInputTime;
  /**
   * File list of group 23: optionTexts holds the names, and optionIds holds the golfer slot (0..5)
   * or the course slot plus 100.
   */
  StringBuffer[] optionTexts;
  int[] optionIds;
  int optionCount;
  /**
   * Length limit that getTextLimit returns for group 20; onMessage zeroes it and enterState(20)
   * sets it to 4.
   */
  int cursorBase;
  /**
   * Only cleared here, by message command 34.
   */
  boolean busy;
  /**
   * Group ids from the root upward; the top is the group on screen, and the bottom is group 0
   * after showRootMenu or group 8 after resetMenu.
   */
  private Stack<Integer> menuStack;
  /**
   * Shared buffer returned by formatRowText and reused by other paint methods, so its contents
   * last only until the next use.
   */
  StringBuffer scratch;
  public boolean dirty;
  final int maxItems;
  /**
   * Label/value rows of the item-list pages; all three arrays hold 32 entries and addItem writes
   * at slotCount without a bound check.
   */
  protected StringBuffer[] itemValues;
  protected StringBuffer[] itemTexts;
  protected boolean[] itemFlags;
  /**
   * Scrollers drawListRow falls back to when menu is null; rowOffset moves the value column left
   * by that many pixels and widens it (58 on the avatar page, 0 after resetItems).
   */
  protected ScrollingText labelScroller;
  protected ScrollingText valueScroller;
  protected int rowOffset;
  /**
   * Label buffer that addItemDefault, addItemFlag, addRow and addEmptyRow pass in; while its
   * length is 0, drawListRow shows the menu's own text for that row.
   */
  StringBuffer itemBuffer;
  /**
   * Fixed at 320 by 480 in the constructor; several layouts also use 320 directly.
   */
  int screenWidth;
  int screenHeight;
  char[][] keypadChars;
  /**
   * One scroller per row index; drawListRow uses index itemIdx for the value and getFrameX() +
   * itemIdx for the label, so both indexes have to stay below 32.
   */
  ScrollingText[] rowScrollers;

  /**
   * Loads only the two overlay and backdrop images here; every other asset comes later through
   * updateMenuAssets.
   */
  public MenuScreen() {
    keyLimit = 32;
    skLine = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "sk_line");
    eaUndercover = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "ea_undercover");
    paletteA = new int[3][3];
    paletteB = new int[6][3];
    paletteC = new int[3][3];
    lookupKey = new IntHolder();
    groupTexts = new StringBuffer[2];
    lastInputTime = -1L;
    optionTexts = null;
    optionIds = null;
    optionCount = 0;
    cursorBase = 0;
    busy = false;
    menuStack = new Stack<Integer>();
    scratch = new StringBuffer();
    dirty = false;
    maxItems = 32;
    itemValues = new StringBuffer[32];
    itemTexts = new StringBuffer[32];
    itemFlags = new boolean[32];
    labelScroller = new ScrollingText();
    valueScroller = new ScrollingText();
    rowOffset = 0;
    itemBuffer = new StringBuffer();
    screenWidth = 320;
    screenHeight = 480;
    // Characters reachable from each numeric key, cycled by repeated presses
    keypadChars = new char[10][];
    // Each list starts with the digit itself: digit-only fields take index 0, while multi-tap
    // steps from index 1, so the first press of key 2 gives 'A' and the seventh press wraps back
    // to '2'.
    keypadChars[0] = new char[]{'0'};
    keypadChars[1] = new char[]{'1', '.', '?', '!', '-', '\'', '`', '+', '_', '=', '#', '$', '%', '^', '&', '*', '{', '}',
        '/'};
    keypadChars[2] = new char[]{'2', 'A', 'B', 'C', 'a', 'b', 'c'};
    keypadChars[3] = new char[]{'3', 'D', 'E', 'F', 'd', 'e', 'f'};
    keypadChars[4] = new char[]{'4', 'G', 'H', 'I', 'g', 'h', 'i'};
    keypadChars[5] = new char[]{'5', 'J', 'K', 'L', 'j', 'k', 'l'};
    keypadChars[6] = new char[]{'6', 'M', 'N', 'O', 'm', 'n', 'o'};
    keypadChars[7] = new char[]{'7', 'P', 'Q', 'R', 'S', 'p', 'q', 'r', 's'};
    keypadChars[8] = new char[]{'8', 'T', 'U', 'V', 't', 'u', 'v'};
    keypadChars[9] = new char[]{'9', 'W', 'X', 'Y', 'Z', 'w', 'x', 'y', 'z'};
    // 32 scrollers, matching the size of the item arrays.
    rowScrollers = new ScrollingText[32];
    for(int i = 0; i < 32; i++) {
      rowScrollers[i] = new ScrollingText();
    }
  }

  /**
   * Step a value left or right with wrap-around in [0, count).
   */
  private byte cycleIndex(int key, int value, int count) {
    // The key is recorded in lastKey, which the text entry code also reads.
    lastKey = (byte) key;
    switch(key) {
    // Keys -5 and -54 step forward: with count 9, value 8 becomes 9, equals count and wraps to 0.
    case -54:
    case -5:
      value++;
      if(value == count) {
        value = 0;
      }
      break;
    // Keys -2 and -52 step back: value 0 becomes -1 and wraps to count - 1.
    case -52:
    case -2:
      value--;
      if(value == -1) {
        value = count - 1;
      }
      break;
    // Any other key returns the value unchanged, cast to byte.
    default:
      break;
    }
    return (byte) value;
  }

  private void paintOptionsPage(Graphics g) {
    // Rebuilds six value rows on every frame (four on/off rows, the swing meter row and the
    // language row); their labels come from the menu because the label buffer is empty.
    resetItems();
    setSoundFlag(cameraSetting);
    setSoundFlag(soundSetting);
    setSoundFlag(musicSetting);
    setSoundFlag(difficultySetting);
    // The swing meter row shows text 44 when the setting is nonzero and text 43 otherwise.
    addRow(swingMeterSetting != 0 ? 44 : 43);
    // Language ids 1..5 show texts 2, 3, 6, 4 and 5; any other id shows text 2 like id 1.
    switch(languageId) {
    case 1:
      addRow(2); break;
    case 2:
      addRow(3); break;
    case 3:
      addRow(6); break;
    case 4:
      addRow(4); break;
    case 5:
      addRow(5); break;
    default:
      addRow(2); break;
    }
    // resetItems set visibleCount to 7, so with the six rows added here it drops to 6.
    visibleCount = Math.min(slotCount, visibleCount);
    scrollToCursor();
    scrollToCursor();
    // The page title (text 23) is centred on the bottom edge of the creation header.
    drawCenteredText(g, 23, creationHeader.getHeight());
  }

  /**
   * Draw a row of page dots (filled = active, outline = inactive).
   */
  private void paintArrowSlots(Graphics g, int rowY, int activeIndex, int dotCount) {
    // Centres dotCount dots spaced 11 apart: for 3 dots, (320 - 32) >> 1 = 144, plus 5 gives the
    // first centre at 149, then 160 and 171.
    int x = ((screenWidth - (dotCount * 11 - 1)) >> 1) + 5;
    // Dots sit getMaxLineWidth() + 1 below rowY.
    int midY = listFont.getMaxLineWidth() + rowY + 1;
    for (int i = 0; i < dotCount; i++) {
      // The active dot is filled first, then every dot, the active one included, gets an outline
      // in colour 0.
      if (i == activeIndex) {
        g.setColor(14606302);
        g.fillCircle(x, midY, 5);
      }
      g.setColor(0);
      g.drawCircle(x, midY, 5);
      x += 11;
    }
  }

  private void removeFromGroup(GameManager gs, int groupIndex, int rowId) {
    // Walks the group's items in order and removes each MenuItem whose textId equals rowId.
    for (int i = 0; i < menu.frames[groupIndex].items.size(); i++) {
      if (((MenuItem) menu.frames[groupIndex].items.elementAt(i)).textId == rowId) {
        menu.frames[groupIndex].items.removeElementAt(i);
      }
    }
  }

  /**
   * Draws nothing; paintMenuItems calls it for the selected row before drawing that row's text.
   */
  private void paintSlotIndex(Graphics g, int y, int height) {
  }

  /**
   * Height left for the list below the header of the given group.
   */
  private int availableHeight(int group) {
    // Groups 0 and 8 use the menu header and all others the creation header; with a 100 px header
    // and a 20 px arrow this gives 480 - 100 - 20 - 52 - 20 - 2 = 286.
    int headerHeight = group != 0 && group != 8 ? creationHeader.getHeight() : menuHeader.getHeight();
    return screenHeight - headerHeight - 20 - 52 - menuArrowDown.getHeight() - 2;
  }

  private boolean moveSelection(int key) {
    // Nine help pages, wrapping from 8 to 0 and from 0 to 8.
    selectedMode = cycleIndex(key, selectedMode, 9);
    // Clearing both texts makes the next paintStatus call loadHelpTexts for the new page.
    subHeaderText = null;
    headerText = null;
    return true;
  }

  private void paintIfCurrent(GameManager gs, Graphics g) {
    // Soft keys are drawn only while this screen is the one on top of the display, not while a
    // dialog covers it.
    if(gs.display2.currentScreen() == gs.menuScreen) {
      gs.drawSoftKeys(g, menu.getFrameXAt(1), menu.getFrameXAt(2), false);
    }
  }

  private void paintRootMenu(GameManager gs, Graphics g) {
    // Starts the menu music if it should play, then draws the figure image anchored at the
    // bottom-right corner.
    syncAudio(gs);
    menuTiger.drawAnchored(g, screenWidth, screenHeight, 40);
    // slotCount and the row geometry are recomputed on every frame: a 46 px row image gives
    // rowHeight 60, and a listHeight of 300 then fits 5 rows.
    this.slotCount = menu.getFrameX();
    rowHeight = menuNonSelect.getHeight() + 14;
    visibleCount = listHeight / rowHeight;
    int topY = menuHeader.getHeight() + 20;
    int listH = visibleCount * rowHeight;
    int count = this.slotCount;
    int top = this.topIndex;
    if(gs.settings.holeStatusU == 1) {
      int lastIndex = count - 1;
      int firstIndex = top - 1;
    }
    int index = this.topIndex - 1;
    // Draws from topIndex downward while a whole row still fits inside listH and rows remain;
    // index starts one before topIndex because the loop increments it first.
    for(int rowY = topY; rowHeight + rowY <= topY + listH && index < this.slotCount - 1; rowY = rowHeight + rowY) {
      index++;
      StringBuffer itemText = menu.render(gs.strings, index);
      // The selected row uses the selected image and menuFont, right-aligned at
      // menuSelect.getWidth() - 5; other rows use menuFontAlt starting at x 5, each with its own
      // row scroller.
      if(menu.getFrameY() == index) {
        menuSelect.drawAt(g, 0, rowY);
        rowScrollers[index].setTextWidth(menuSelect.getWidth() - 10);
        rowScrollers[index].setDirection(0);
        rowScrollers[index].drawScrolling(g, menuFont, itemText, menuSelect.getWidth() - 5,
            rowY + (menuSelect.getHeight() - menuFont.measureTextWidth(itemText) >> 1), 8448);
      } else {
        menuNonSelect.drawAt(g, 0, rowY);
        rowScrollers[index].setTextWidth(menuNonSelect.getWidth() - 10);
        rowScrollers[index].setDirection(1);
        rowScrollers[index].drawScrolling(g, menuFontAlt, itemText, 5,
            rowY + (menuSelect.getHeight() - menuFont.measureTextWidth(itemText) >> 1), 2304);
      }
    }
  }

  private void paintMenuItems(GameManager gs, Graphics g) {
    // Default painter for groups without their own layout: one centred line per row, in listFont
    // when selected and altFont otherwise.
    int y = creationHeader.getHeight() + 20;
    int centerX = screenWidth >> 1;
    for (int i = 0; i < menu.getFrameX(); i++) {
      if (menu.getFrameY() == i) {
        paintSlotIndex(g, y, listFont.getLineHeight());
        listFont.drawText(g, menu.render(gs.strings, i), centerX, y, 4096);
      } else {
        altFont.drawText(g, menu.render(gs.strings, i), centerX, y, 4096);
      }
      y = listFont.getLineHeight() + y;
    }
  }

  /**
   * Paint the statistics screen for the selected level.
   */
  private void paintMenuBody(GameManager gs, Graphics g) {
    // headerTop starts one line above the usual list top so the level name and its three dots fit
    // over the stats.
    int lineHeight = listFont.getLineHeight();
    int headerTop = creationHeader.getHeight() + 20 - lineHeight;
    listFont.drawText(g, gs.getTipText(gs.settings.slotIndexI), screenWidth >> 1, headerTop, 4608);
    paintArrowSlots(g, headerTop, gs.settings.slotIndexI, 3);
    // Stats start below the arrow image, one line, 10 px and half a line under the header.
    int listTop = arrowLeft.getHeight() + lineHeight + 10 + headerTop + (listFont.getLineHeight() >> 1);
    visibleRows = listHeight / listFont.getLineHeight();
    // Draws rows from listOffset until visibleRows rows are shown or the group runs out of rows;
    // the value comes from formatRowText and the name from the menu.
    for (int row = this.listOffset; row < Math.min(this.listOffset + visibleRows, menu.getFrameX()); row++) {
      StringBuffer statLabel = formatRowText(gs, row);
      StringBuffer itemName = menu.render(gs.strings, row);
      listFont.drawText(g, itemName, 1, listTop);
      // Name too wide to share the line with its value: put the value below
      if(listFont.measureText(itemName) > screenWidth - listFont.measureText(statLabel) - 4) {
        // The wrapped value takes an extra line, so one fewer row fits and visibleRows drops by
        // one, which also ends the loop sooner.
        listTop += listFont.getLineHeight();
        visibleRows--;
      }
      // Values are right-aligned 2 px from the right edge.
      listFont.drawText(g, statLabel, screenWidth - 2, listTop, 8192);
      listTop = listFont.getLineHeight() + listTop;
    }
  }

  /**
   * Loads one menu resource per call and returns the progress reached,
   * -1 when a resource is missing and 100 when everything is loaded.
   */
  private int updateMenuAssets() {
    GameManager gs = GameManager.getInstance();
    // The first call loads the frames, removes rows that do not apply, pushes the root group 0 and
    // seeds the palettes, then returns 5.
    if(menu == null) {
      menu = (FrameSet)ResourceCache.load(ResourceCache.TYPE_FRAMES, "tw");
      if(menu == null) {
        return -1;
      }
      removeOptionalRows(gs);
      // The root group is pushed once here; later navigation pushes on top of it.
      menuStack.push(new Integer(0));
      paletteA[0][2] = 0;
      paletteA[0][1] = 0;
      paletteA[0][0] = 0;
      // Row 0 of paletteA stays (0, 0, 0); row 1 becomes (127, 128, 205) and row 2 becomes (85,
      // 128, 155).
      for (int i = 1; i < 3; i++) {
        paletteA[i][0] = 255 / (i + 1);
        paletteA[i][1] = 128;
        paletteA[i][2] = 255 - i * 50;
      }
      // paletteB runs from (255, 0, 255) for i = 0 down to (42, 0, 5) for i = 5; paletteC uses the
      // same rule for three rows.
      for (int i = 0; i < 6; i++) {
        paletteB[i][0] = 255 / (i + 1);
        paletteB[i][1] = 0;
        paletteB[i][2] = 255 - i * 50;
      }
      for (int i = 0; i < 3; i++) {
        paletteC[i][0] = 255 / (i + 1);
        paletteC[i][1] = 0;
        paletteC[i][2] = 255 - i * 50;
      }
      return 5;
    }
    // Both fonts are taken from GameManager and sized to the full screen; a missing font ends
    // loading with -1.
    if(listFont == null) {
      listFont = gs.font;
      if(listFont == null) {
        return -1;
      }
      listFont.setSize(screenWidth, screenHeight);
      return 10;
    }
    if(altFont == null) {
      altFont = gs.paletteFont;
      if(altFont == null) {
        return -1;
      }
      altFont.setSize(screenWidth, screenHeight);
      return 15;
    }
    // Each image step loads one resource and returns its own progress value, so one call does one
    // load and a missing resource reports -1.
    if(menuBackground == null) {
      menuBackground = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "menu_bg");
      return (menuBackground != null) ? 16 : -1;
    }
    if(menuHeader == null) {
      menuHeader = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "menu_header");
      return (menuHeader != null) ? 17 : -1;
    }
    if(menuNonSelect == null) {
      menuNonSelect = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "menu_nonselect");
      return (menuNonSelect != null) ? 18 : -1;
    }
    if(menuSelect == null) {
      menuSelect = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "menu_select");
      return (menuSelect != null) ? 19 : -1;
    }
    if(creationHeader == null) {
      creationHeader = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "creation_header");
      return (creationHeader != null) ? 20 : -1;
    }
    if(creationNonSelect == null) {
      creationNonSelect = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "creation_nonselect");
      return (creationNonSelect != null) ? 21 : -1;
    }
    if(creationSelect == null) {
      creationSelect = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "creation_select");
      return (creationSelect != null) ? 25 : -1;
    }
    if(menuArrowUp == null) {
      menuArrowUp = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "menu_arrow_up");
      return (menuArrowUp != null) ? 30 : -1;
    }
    if(menuArrowDown == null) {
      menuArrowDown = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "menu_arrow_down");
      return (menuArrowDown != null) ? 35 : -1;
    }
    if(menuTiger == null) {
      menuTiger = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "menu_tiger");
      return (menuTiger != null) ? 40 : -1;
    }
    if(menuFont == null) {
      // Menu font recoloured with a palette taken from the "pal" resource
      byte[] palData = PngImage.extractPalette(ResourceCache.loadEntry("pal"), 27);
      menuFont = new TextRenderer("menu_font",
                             "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
                             + '\u00c0' + '\u00c1' + '\u00c4' + '\u00c7' + '\u00c8' + '\u00d1'
                             + '\u00d3' + '\u00da' + '\u00dc' + '\u00e0' + '\u00e1' + '\u00e4'
                             + '\u00e7' + '\u00e8' + '\u00e9' + '\u00ea' + '\u00ec' + '\u00ed'
                             + '\u00ee' + '\u00f1' + '\u00f2' + '\u00f3' + '\u00f4' + '\u00f6'
                             + '\u00f9' + '\u00fa' + '\u00fb' + '\u00fc'
                             + '\'' + '-',
                             1, palData);
      // The progress values climb from 5 to 90 in this order, and loadAssets keeps calling until
      // the value reaches 99 or more.
      return (menuFont != null) ? 45 : -1;
    }
    if(menuFontAlt == null) {
      menuFontAlt = new TextRenderer("menu_font",
                             "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
                             + '\u00c0' + '\u00c1' + '\u00c4' + '\u00c7' + '\u00c8' + '\u00d1'
                             + '\u00d3' + '\u00da' + '\u00dc' + '\u00e0' + '\u00e1' + '\u00e4'
                             + '\u00e7' + '\u00e8' + '\u00e9' + '\u00ea' + '\u00ec' + '\u00ed'
                             + '\u00ee' + '\u00f1' + '\u00f2' + '\u00f3' + '\u00f4' + '\u00f6'
                             + '\u00f9' + '\u00fa' + '\u00fb' + '\u00fc'
                             + '\'' + '-',
                             1);
      return (menuFontAlt != null) ? 50 : -1;
    }
    if(ballBigSprite == null) {
      ballBigSprite = (Sprite)ResourceCache.load(ResourceCache.TYPE_LOADER, "spr_ball_big");
      return (ballBigSprite != null) ? 55 : -1;
    }
    if(ballBigShadow == null) {
      ballBigShadow = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "ball_big_shadow");
      return (ballBigShadow != null) ? 60 : -1;
    }
    if(arrowUp == null) {
      arrowUp = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "arwu");
      return (arrowUp != null) ? 65 : -1;
    }
    if(arrowDown == null) {
      arrowDown = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "arwd");
      return (arrowDown != null) ? 70 : -1;
    }
    if(arrowLeft == null) {
      arrowLeft = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "arwl");
      return (arrowLeft != null) ? 75 : -1;
    }
    if(arrowRight == null) {
      arrowRight = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "arwr");
      return (arrowRight != null) ? 80 : -1;
    }
    if(arrowLeftIcon == null) {
      arrowLeftIcon = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "arwli");
      return (arrowLeftIcon != null) ? 85 : -1;
    }
    if(arrowRightIcon == null) {
      arrowRightIcon = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG, "arwri");
      return (arrowRightIcon != null) ? 90 : -1;
    }
    // The title image is optional: it is skipped when mgMode is 1, and a failed load falls through
    // to 100 instead of -1, so each later call tries the load again and still reports 100.
    if(titleImage == null && gs.mgMode != 1) {
      titleImage = (PngImage)ResourceCache.load(ResourceCache.TYPE_PNG,
                                       GameManager.productCodes[productIndex].toLowerCase());
      if(titleImage != null) {
        return 95;
      }
    }
    return 100;
  }

  /**
   * Start the menu sound when sound is enabled and nothing is playing yet.
   */
  private void syncAudio(GameManager gs) {
    // Music starts only when nothing is playing, no message box is active, the display is active,
    // sound is on and the root group is showing.
    if(!ResourceCache.getPlatform().isPlaying() && !gs.messageBox.active && gs.display2.isActive()
        && soundEnabled != 0 && menu.getCurrentFrame() == 0) {
      // inTransition is held true only for the duration of the playTrack call.
      ScreenManager.inTransition = true;
      ResourceCache.getPlatform().playTrack((byte)1, true);
      ScreenManager.inTransition = false;
    }
  }

  /**
   * Compute the text column width and the left/right x-offsets of the
   * two-column rows from the widest text of the group.
   */
  private void applyTheme(GameManager gs, int frameIndex) {
    // Measures every row of the group with the main font and keeps the widest width.
    columnWidth = 0;
    SelectableList frame = menu.frames[frameIndex];
    for (int i = 0; i < frame.getCount(); i++) {
      StringBuffer text = menu.render(gs.strings, i);
      if (text != null) {
        int width = GameManager.getInstance().font.measureText(text);
        if (width > columnWidth) {
          columnWidth = width;
        }
      }
    }
    columnWidth += 2;
    // Adds 2 and caps the width: a widest text of 170 gives 172, then 162, then 166 once the 4 px
    // for the arrows are added.
    if (columnWidth > 160) {
      columnWidth = 162;
    }
    if (arrowRight != null && arrowLeft != null) {
      columnWidth += 4;
      // With 10 px arrows, columnRightX is 320 - 10 - 2 = 308 and columnLeftX is 308 - 166 - 10 -
      // 2 = 130; without arrow images only columnLeftX is reset to 0.
      columnRightX = screenWidth - arrowRight.getWidth() - 2;
      columnLeftX = columnRightX - columnWidth - arrowLeft.getWidth() - 2;
    } else {
      columnLeftX = 0;
    }
  }

  /**
   * Paint the challenge screen: title, description and three scores.
   */
  private void paintSlots(GameManager gs, Graphics g) {
    int y = creationHeader.getHeight() + 20;
    StringBuffer[] labels = new StringBuffer[3];
    // Challenge name with 18 dots: (320 - 197) >> 1 = 61, plus 5 puts the first dot at 66 and the
    // last at 253.
    listFont.drawText(g, gs.getKeyLabel(selectedSlot), screenWidth >> 1, y, 4608);
    paintArrowSlots(g, y, selectedSlot, 18);
    int textY = listFont.getLineHeight() + y + 7;
    StringBuffer description = gs.getStatusText(selectedSlot);
    // The font is narrowed to screenWidth - 20 so the description wraps, and it is put back to
    // full size at the end of the method.
    listFont.setSize(screenWidth - 20, screenHeight);
    listFont.layoutText(description);
    listFont.drawTextAligned(g, screenWidth >> 1, textY, 4096);
    // The three score rows start three lines below the top of the description.
    int rowY = textY + listFont.getLineHeight() * 3;
    labels[0] = gs.strings.getString(46);
    labels[1] = gs.strings.getString(47);
    labels[2] = gs.strings.getString(48);
    StringBuffer scoreLabel = gs.strings.getString(191);
    // The text column starts past the shadow image plus 6 px; each row's ball and shadow sit at x
    // 4.
    int textX = ballBigShadow.getWidth() + 4 + 2;
    for (int i = 0; i < 3; i++) {
      ballBigShadow.drawAnchored(g, 4, (listFont.getLineHeight() << 1) + rowY, 36);
      // The ball sprite is drawn only for a score above 0, using frame i + 1 for score i.
      if (gs.settings.courseScores[selectedSlot][i] > 0) {
        ballBigSprite.draw(g, 4, (listFont.getLineHeight() << 1) + rowY - ballBigSprite.getHeight()
            - (ballBigShadow.getHeight() >> 1), i + 1);
      }
      listFont.drawText(g, labels[i], textX, rowY, 1);
      int valueY = rowY + listFont.getLineHeight();
      listFont.drawText(g, scoreLabel, textX, valueY, 2048);
      scratch.setLength(0);
      scratch.append(gs.settings.courseScores[selectedSlot][i]);
      listFont.drawText(g, scratch, screenWidth - 2, valueY - 2, 8192);
      // The next score row starts getMaxLineWidth() + 6 below the value line.
      rowY = listFont.getMaxLineWidth() + 6 + valueY;
    }
    listFont.setSize(screenWidth, screenHeight);
  }

  /**
   * Value text of a statistics row for the selected level.
   */
  private StringBuffer formatRowText(GameManager gs, int row) {
    // scratch is cleared and refilled, so the returned buffer changes on the next call; every case
    // that writes a value ends it with a space, and unknown rows return it empty.
    scratch.setLength(0);
    switch (row) {
    case 0: {
      // Row 0 shows shots over a total; without gamEnabled the total is the number of completed
      // regions times 4, so 3 regions give "n/12 ".
      scratch.append(gs.settings.sumClubShots(gs.settings.slotIndexI, false));
      scratch.append('/');
      int total = gs.settings.getMaxValue();
      int shown = !gs.gamEnabled ? gs.settings.countCompletedRegions() * 4 : total;
      scratch.append(shown);
      scratch.append(' ');
      break;
    }
    case 1:
      scratch.append(gs.settings.countActiveEntries((int) gs.settings.slotIndexI));
      scratch.append('/');
      scratch.append(gs.settings.getSlotCount());
      scratch.append(' ');
      break;
    case 2:
      scratch.append(gs.settings.bestScores[gs.settings.slotIndexI]).append(' ');
      break;
    case 3:
      scratch.append(gs.settings.sumScores[gs.settings.slotIndexI]).append(' ');
      break;
    case 4:
      // Row 4 shows "-- " for a value of 0 or less, otherwise the stored value minus 72, so 70
      // prints -2.
      if (gs.settings.bestDistances[gs.settings.slotIndexI] <= 0) {
        scratch.append("-- ");
        break;
      }
      scratch.append(gs.settings.bestDistances[gs.settings.slotIndexI] - 72).append(' ');
      break;
    case 5: {
      byte average = gs.settings.getAverageRating((int) gs.settings.slotIndexI);
      if (average == 0) {
        scratch.append(gs.strings.getString(78));
      } else {
        scratch.append(average);
      }
      scratch.append(' ');
      break;
    }
    case 6:
      scratch.append(gs.settings.lastRoundScores[gs.settings.slotIndexI]).append(' ');
      break;
    case 7:
      // Row 7 follows the same pattern with 36 subtracted, so 40 prints 4.
      if (gs.settings.parCounts[gs.settings.slotIndexI] <= 0) {
        scratch.append("-- ");
        break;
      }
      scratch.append(gs.settings.parCounts[gs.settings.slotIndexI] - 36).append(' ');
      break;
    case 8: {
      // Row 8 shows text 78 for 0 and adds an explicit '+' to positive values, so 3 prints "+3 "
      // and -2 prints "-2 ".
      byte toPar = gs.settings.getAverageScore(gs.settings.slotIndexI);
      if (toPar == 0) {
        scratch.append(gs.strings.getString(78));
      } else if (toPar > 0) {
        scratch.append('+').append(toPar);
      } else {
        scratch.append(toPar);
      }
      scratch.append(' ');
      break;
    }
    case 9: {
      // Rows 9 and 12 convert the stored value through getFormattedValue with the swing meter
      // setting and then append the contents of GameManager.scratch.
      int distance = gs.getFormattedValue(gs.settings.eagleCounts[gs.settings.slotIndexI], 0, gs.settings.swingMeterSetting);
      scratch.append(distance).append(GameManager.scratch).append(' ');
      break;
    }
    case 10:
      scratch.append(gs.settings.getFairwayPercent(gs.settings.slotIndexI)).append(' ');
      break;
    case 11:
      scratch.append(gs.settings.getGreenPercent(gs.settings.slotIndexI)).append(' ');
      break;
    case 12: {
      int distance = gs.getFormattedValue(gs.settings.sandSaves[gs.settings.slotIndexI], 1, gs.settings.swingMeterSetting);
      scratch.append(distance).append(GameManager.scratch).append(' ');
      break;
    }
    case 13:
      scratch.append(gs.settings.getScoreRatio(gs.settings.slotIndexI)).append(' ');
      break;
    case 14:
      scratch.append(gs.settings.penaltyCounts[gs.settings.slotIndexI]).append(' ');
      break;
    case 15:
      scratch.append(gs.settings.puttCounts[gs.settings.slotIndexI]).append(' ');
      break;
    case 16:
      scratch.append(gs.settings.pars[gs.settings.slotIndexI]).append(' ');
      break;
    case 17:
      scratch.append(gs.settings.bogeys[gs.settings.slotIndexI]).append(' ');
      break;
    case 18:
      scratch.append(gs.settings.sumClubShots(gs.settings.slotIndexI, true)).append(' ');
      break;
    case 19:
      scratch.append(gs.settings.getAccuracyPercent(gs.settings.slotIndexI)).append(' ');
      break;
    default:
      break;
    }
    return scratch;
  }

  /**
   * Load the title and body texts of the current help page.
   */
  private void loadHelpTexts() {
    StringTable strings = GameManager.getInstance().strings;
    // Each of the nine pages picks one title id and one body id; an index outside 0..8 keeps the
    // previous texts.
    switch (selectedMode) {
    case 0:
      headerText = strings.getString(59);
      subHeaderText = strings.getString(146);
      break;
    case 1:
      headerText = strings.getString(57);
      subHeaderText = strings.getString(143);
      break;
    case 2:
      headerText = strings.getString(324);
      subHeaderText = strings.getString(321);
      break;
    case 3:
      headerText = strings.getString(325);
      subHeaderText = strings.getString(322);
      break;
    case 4:
      headerText = strings.getString(326);
      subHeaderText = strings.getString(323);
      break;
    case 5:
      headerText = strings.getString(141);
      subHeaderText = strings.getString(145);
      break;
    case 6:
      headerText = strings.getString(142);
      subHeaderText = strings.getString(147);
      break;
    case 7:
      headerText = strings.getString(399);
      subHeaderText = strings.getString(400);
      break;
    case 8:
      headerText = strings.getString(370);
      subHeaderText = strings.getString(395);
      break;
    default:
      break;
    }
    // The body is laid out here once, so paintStatus only has to draw the layout on each frame.
    listFont.layoutText(subHeaderText);
  }

  /**
   * Paint the about screen; the version line is prefixed to the text once.
   */
  private void paintSettings(GameManager gs, Graphics g) {
    int lineHeight = listFont.getLineHeight();
    int headerTop = creationHeader.getHeight() + 20 - lineHeight;
    // The font is narrowed to leave room for the up arrow, and it is reset to full size at the end
    // of the method.
    listFont.setSize(screenWidth - 20 - arrowUp.getWidth(), listHeight);
    if (titleText == null) {
      switch (pageState) {
      case 0:
        titleText = gs.strings.getString(148);
        break;
      default:
        break;
      }
      // The prefix is text 150, a space, the MIDlet-Version property and '~'; the indexOf check
      // keeps it from being inserted twice into the same buffer.
      if (titleText.toString().indexOf(gs.strings.getString(150).toString()) < 0) {
        String version = gs.getProperty("MIDlet-Version");
        titleText.insert(0, gs.strings.getString(150).toString() + " " + version + "~");
      }
      // Layout happens only when titleText was just loaded; later frames draw the stored layout.
      listFont.layoutText(titleText);
    }
    StringBuffer title = gs.strings.getString(25);
    listFont.drawText(g, title, screenWidth >> 1, headerTop + 0, 4608);
    int textY = listFont.getLineHeight() + lineHeight + headerTop;
    listFont.drawTextAligned(g, (screenWidth >> 1) - arrowUp.getWidth() / 2, textY, 4352);
    listFont.setSize(screenWidth, screenHeight);
  }

  /**
   * Open the pak screen for the selected golfer or course file.
   */
  private boolean openPakScreen(GameManager gs) {
    int group = menu.getCurrentFrame();
    int row = this.lastGroupIndex;
    StringBuffer fileName = new StringBuffer(20);
    boolean golferFile;
    // Only the four setup groups know which golfer or course is selected; in any other group this
    // returns false, so action 11 does not switch groups.
    switch (group) {
    case 7:
    case 10:
    case 11:
    case 13:
      // Row 1 picks the course file and every other row picks the golfer file.
      golferFile = row != 1;
      break;
    default:
      return false;
    }
    if (golferFile) {
      gs.settings.appendRegionCode(gs.settings.lastClearedSlot, fileName, false);
      pendingName = gs.getItemLabel((int) gs.settings.lastClearedSlot);
      // The file name is the region code followed by "_HTC_G1.pak".
      fileName.append('_').append("HTC_G1").append(".pak");
    } else {
      gs.settings.appendCourseCode(gs.settings.lastOwnedSlot, fileName, false);
      pendingName = gs.getButtonLabel((int) gs.settings.lastOwnedSlot);
      fileName.append('_').append("HTC_G1").append(".pak");
    }
    // Message 427 is shown and pushed with command 41 and the file name as its data.
    gs.messageBox.show(5, 427, -1, 20);
    gs.display2.pushScreen(gs.messageBox, 41, fileName);
    return true;
  }

  /**
   * Does nothing; refreshGroup calls it for the root group.
   */
  private void updateRootMenu() {
  }

  private void loadLanguageTexts(GameManager gs) {
    // Replaces titleImage with the image of the current product, which may be null; paintInfo
    // handles that.
    titleImage = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, GameManager.productCodes[productIndex].toLowerCase());
    groupTexts[0] = menu.render(gs.strings, 0);
    int textId;
    // Product code "bej" selects text 383; "tet" and every other code select text 382.
    if (GameManager.productCodes[productIndex].toLowerCase().compareTo("tet") == 0) {
      textId = 0;
    } else if (GameManager.productCodes[productIndex].toLowerCase().compareTo("bej") == 0) {
      textId = 1;
    } else {
      textId = 0;
    }
    textId += 382;
    groupTexts[1] = gs.strings.getString(textId);
  }

  private void dispatchNavigate(GameManager gs, int action) {
    // Every action except 9 copies the level into slotIndexJ, and action 6 later copies it back.
    if (action != 9) {
      gs.settings.slotIndexJ = gs.settings.slotIndexI;
    }
    switch (action) {
    // Actions start the round screen with group 11 for action 1, 10 for 7, 12 for 9 and 14 for 16,
    // while action 8 picks the group from the current hole's type.
    case 1:
      startRound(gs, 11);
      break;
    case 7:
      // Round type 5 with no hole bit set shows message 219 instead of starting.
      if (gs.settings.careerMoney == 0 && gs.settings.careerFlagB == 5) {
        gs.messageBox.show(5, 219, 9, 0);
        gs.display2.pushScreen(gs.messageBox, 2);
        break;
      }
      startRound(gs, 10);
      break;
    case 8:
      switch (gs.courseHoles.holes[gs.settings.roundMode].type) {
      case 0:
        startRound(gs, 13);
        break;
      case 1:
        startRound(gs, 15);
        break;
      case 2:
        startRound(gs, 16);
        break;
      case 3:
        startRound(gs, 14);
        break;
      case 4:
        // Hole type 4 also resets roundMode to 0 before starting with group 17.
        gs.settings.roundMode = 0;
        startRound(gs, 17);
        break;
      default:
        break;
      }
      break;
    case 9:
      startRound(gs, 12);
      break;
    case 16:
      startRound(gs, 14);
      break;
    default:
      break;
    }
  }

  /**
   * Paint the course medals screen.
   */
  private void paintSummary(GameManager gs, Graphics g) {
    int ballX = screenWidth / 2;
    int y = creationHeader.getHeight() + 20;
    StringBuffer[] labels = new StringBuffer[3];
    listFont.drawText(g, gs.getButtonLabel((int) gs.settings.lastOwnedSlot), screenWidth >> 1, y, 4608);
    paintArrowSlots(g, y, gs.settings.lastOwnedSlot, 6);
    // A quarter of the room between the title and listHeight separates the title from the first
    // medal row.
    int gap = (listHeight - y) >> 2;
    // Three balls per row spaced across the right half: with 30 px balls, (160 - 90) / 3 + 30 =
    // 53, so balls sit at x 160, 213 and 266.
    int stepX = ((screenWidth >> 1) - ballBigSprite.getWidth() * 3) / 3 + ballBigSprite.getWidth();
    labels[0] = gs.strings.getString(290);
    labels[1] = gs.strings.getString(291);
    labels[2] = gs.strings.getString(292);
    int rowY = y + gap;
    // The first row uses text 51 and the counts at index 3; its label is right-aligned just left
    // of centre.
    listFont.drawText(g, gs.strings.getString(51), (screenWidth >> 1) - listFont.charSpacing,
        rowY + ballBigShadow.getHeight(), 9216);
    for (int i = 0; i < 3; i++) {
      ballBigShadow.drawAt(g, ballX, rowY);
      if (gs.settings.clubShotCounts[3][gs.settings.lastOwnedSlot][i] > 0) {
        ballBigSprite.draw(g, ballX, rowY - ballBigSprite.getHeight() + (ballBigShadow.getHeight() - 2), i + 1);
      }
      ballX += stepX;
    }
    // Three more rows follow, two lines apart, each using its own label and the counts at index i.
    for (int i = 0; i < labels.length; i++) {
      int medalX = screenWidth / 2;
      rowY += listFont.getLineHeight() << 1;
      listFont.drawText(g, labels[i], screenWidth / 2 - listFont.charSpacing, rowY + ballBigShadow.getHeight(), 9216);
      for (int j = 0; j < 3; j++) {
        ballBigShadow.drawAt(g, medalX, rowY);
        if (gs.settings.clubShotCounts[i][gs.settings.lastOwnedSlot][j] > 0) {
          ballBigSprite.draw(g, medalX, rowY - ballBigSprite.getHeight() + (ballBigShadow.getHeight() - 2), j + 1);
        }
        medalX += stepX;
      }
    }
    listFont.setSize(screenWidth, screenHeight);
  }

  private void resetScrollers() {
    // Resets all 32 scrollers and sets direction 2, so a newly entered group starts its text
    // scrolling from the beginning.
    for (int i = 0; i < rowScrollers.length; i++) {
      rowScrollers[i].reset();
      rowScrollers[i].setDirection(2);
    }
  }

  private void removeOptionalRows(GameManager gs) {
    // Removes rows that cannot be used in the current mode: text 302 from the root when mgMode is
    // 1, 401 and 436 without gamEnabled, and 346 without serverEnabled.
    if (gs.mgMode == 1) {
      removeFromGroup(gs, 0, 302);
    }
    if (!gs.gamEnabled) {
      removeFromGroup(gs, 0, 401);
    }
    if (!gs.serverEnabled) {
      removeFromGroup(gs, 0, 346);
    }
    if (!gs.gamEnabled) {
      removeFromGroup(gs, 24, 436);
    }
  }

  private void paintInfo(GameManager gs, Graphics g) {
    int y = creationHeader.getHeight() + 20;
    // The text width is narrowed by 20 px, and the font is restored at the end.
    listFont.setSize(screenWidth - 20, listHeight);
    // titleImage is loaded by loadLanguageTexts when group 12 is entered; it is optional.
    if (titleImage != null) titleImage.drawAnchored(g, screenWidth >> 1, y, 17);
    int textY = y + ((titleImage == null ? 0 : titleImage.getHeight()) + listFont.getLineHeight());
    // The product description is text 429 + productIndex, wrapped to screenWidth - 16 and placed
    // below the title image.
    listFont.renderChars(g, listFont.wrapText(gs.strings.getString(productIndex + 429).toString(), screenWidth - 16),
        screenWidth >> 1, textY, 4352);
    // Text 301 is wrapped the same way and placed at screenHeight - 96.
    listFont.renderChars(g, listFont.wrapText(gs.strings.getString(301).toString(), screenWidth - 16),
        screenWidth >> 1, screenHeight - 104 + 8, 5120);
    listFont.setSize(screenWidth, screenHeight);
  }

  /**
   * Move the cursor up or down in the current group.
   */
  private boolean navigateCursor(GameManager gs, int key) {
    navigation: {
      // Groups 0 and 8 stop at their ends instead of wrapping; the first row is 1 when enterState
      // hid row 0 (root with holeStatusU 1, or a pause menu with no resumable round).
      switch (menu.getCurrentFrame()) {
      case 0:
      case 8: {
        int group = menu.getCurrentFrame();
        int firstRow;
        if (group == 0) {
          if (gs.settings.holeStatusU == 1) {
            firstRow = 1;
          } else {
            firstRow = 0;
          }
        } else if (group == 8 && (!gs.roundHandler.isActive() || gs.settings.holeState == 1)) {
          firstRow = 1;
        } else {
          firstRow = 0;
        }
        // Up stops at firstRow, and topIndex follows the cursor upward.
        if (isBackKey(key)) {
          if (cursorIndex == firstRow) {
            break navigation;
          }
          cursorIndex--;
          if (topIndex > cursorIndex) {
            topIndex--;
          }
        } else if (isBackOrForward(key)) {
          // Down stops at the last row; with visibleCount 5 and topIndex 0, moving from row 4 to
          // row 5 makes topIndex 1.
          if (cursorIndex == slotCount - 1) {
            break navigation;
          }
          cursorIndex++;
          if (cursorIndex - topIndex >= visibleCount) {
            topIndex++;
          }
        }
        // The touch controls and the frame's selected row are kept equal to cursorIndex.
        TouchControls.getInstance().selectedIndex = cursorIndex;
        menu.frames[group].selected = cursorIndex;
        break navigation;
      }
      // Group 1 wraps: up from row 0 goes to the last row with topIndex = slotCount -
      // visibleCount, which is 0 for 6 rows with 6 visible.
      case 1: {
        int group = menu.getCurrentFrame();
        if (isBackKey(key)) {
          cursorIndex--;
          if (cursorIndex < 0) {
            cursorIndex = slotCount - 1;
            topIndex = slotCount - visibleCount;
          }
          if (topIndex > cursorIndex) {
            topIndex--;
          }
        } else if (isBackOrForward(key)) {
          cursorIndex++;
          if (cursorIndex > slotCount - 1) {
            cursorIndex = 0;
            topIndex = 0;
          }
          if (cursorIndex - topIndex >= visibleCount) {
            topIndex++;
          }
        }
        TouchControls.getInstance().selectedIndex = cursorIndex;
        menu.frames[group].selected = cursorIndex;
        break navigation;
      }
      // Group 3 scrolls the stats list instead of moving a cursor; with 20 stat rows (0..19),
      // listOffset stops at 20 - visibleRows.
      case 3:
        if (isBackKey(key) && listOffset > 0) {
          listOffset--;
          break navigation;
        }
        if (isBackOrForward(key) && listOffset < 20 - visibleRows) {
          listOffset++;
        }
        break navigation;
      // Groups 6 and 14 scroll the laid-out text: up keys scroll with 0, any other key with 1.
      case 6:
      case 14:
        if (key != -1 && key != -50) {
          listFont.scroll((byte) 1);
          break navigation;
        }
        listFont.scroll((byte) 0);
        break navigation;
      // Groups 7, 11 and 13 let the menu move its own selection and copy getFrameY back into
      // cursorIndex.
      case 7:
      case 11:
      case 13:
        menu.setFrameDelay(cursorIndex);
        if (isBackKey(key)) {
          menu.selectPrevious();
        } else {
          menu.selectNext();
        }
        cursorIndex = menu.getFrameY();
        TouchControls.getInstance().selectedIndex = cursorIndex;
        break navigation;
      // Group 10 wraps like group 1 but clamps topIndex at 0, and only rows below 4 are written to
      // the frame, since the rows past them are the hole toggles added by paintDetails.
      case 10:
        if (isBackKey(key)) {
          cursorIndex--;
          if (cursorIndex < 0) {
            cursorIndex = slotCount - 1;
            topIndex = slotCount - visibleCount;
            if (topIndex < 0) {
              topIndex = 0;
            }
          }
          if (topIndex > cursorIndex) {
            topIndex--;
          }
        } else if (isBackOrForward(key)) {
          cursorIndex++;
          if (cursorIndex > slotCount - 1) {
            cursorIndex = 0;
            topIndex = 0;
          }
          if (cursorIndex - topIndex >= visibleCount) {
            topIndex++;
          }
        }
        TouchControls.getInstance().selectedIndex = cursorIndex;
        if (cursorIndex < 4) {
          menu.frames[10].selected = cursorIndex;
        }
        break navigation;
      case 12:
        // Group 12 takes the generic path only when the product can be bought and mgMode allows
        // it; otherwise the cursor does not move.
        if (GameManager.buyEnabled[productIndex] && (gs.mgMode != 2 || GameManager.catEnabled[productIndex]) && gs.mgMode != 1) {
          break;
        }
        break navigation;
      default:
        break;
      }
      // Generic path: the menu moves its own selection while cursorIndex wraps alongside it and
      // topIndex follows.
      if (isBackKey(key)) {
        try {
          menu.selectPrevious();
          if (cursorIndex > 0) {
            cursorIndex--;
          } else {
            cursorIndex = slotCount - 1;
            topIndex = slotCount - visibleCount;
            if (topIndex < 0) {
              topIndex = 0;
            }
          }
          if (topIndex > cursorIndex) {
            topIndex--;
          }
          // In text forms the cursor rests on label rows and skips the unlabeled input boxes;
          // paintList highlights the box under the selected label.
          if (isMenuTitleState(menu.getCurrentFrame())) {
            // Skip rows that have no label (text entry fields)
            while (menu.render(gs.strings, menu.getFrameY()) == null) {
              menu.selectPrevious();
              if (cursorIndex > 0) {
                cursorIndex--;
              } else {
                cursorIndex = slotCount - 1;
                topIndex = slotCount - visibleCount;
              }
              if (topIndex > cursorIndex) {
                topIndex--;
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        try {
          menu.selectNext();
          if (cursorIndex < slotCount - 1) {
            cursorIndex++;
          } else {
            cursorIndex = 0;
            topIndex = 0;
          }
          // Scrolling down starts only once the cursor is past the first window and there are rows
          // below the visible ones.
          if (cursorIndex >= visibleCount && topIndex + visibleCount < slotCount) {
            topIndex++;
          }
          if (isMenuTitleState(menu.getCurrentFrame())) {
            while (menu.render(gs.strings, menu.getFrameY()) == null) {
              menu.selectNext();
              if (cursorIndex < slotCount - 1) {
                cursorIndex++;
              } else {
                cursorIndex = 0;
                topIndex = 0;
              }
              if (cursorIndex >= visibleCount && topIndex + visibleCount < slotCount) {
                topIndex++;
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      TouchControls.getInstance().selectedIndex = cursorIndex;
    }
    if (menu.getCurrentFrame() == 12) {
      // The selected product row is remembered on the info page.
      productSelection = menu.getFrameY();
    }
    if (isMenuTitleState(menu.getCurrentFrame())) {
      // The caret goes to the end of the edited text but no further than limit - 1: 10 characters
      // with a limit of 8 put it at 7.
      caretPos = (byte) Math.min(getTextForState(gs, menu.getCurrentFrame(), menu.getFrameY()).length(),
          getTextLimit(menu.getCurrentFrame(), menu.getFrameY()) - 1);
      lastKey = -1;
      repeatCount = 0;
    }
    return true;
  }

  /**
   * Paint the help screen; a long title is split over two lines.
   */
  private void paintStatus(GameManager gs, Graphics g) {
    try {
      int lineHeight = listFont.getLineHeight();
      int headerTop = creationHeader.getHeight() + 20 - lineHeight;
      listFont.setSize(screenWidth - 20 - arrowUp.getWidth() - 10, listHeight);
      if (subHeaderText == null) {
        loadHelpTexts();
      }
      // freeWidth uses a fixed width of 320; the title is split when fewer than two touch sprites
      // plus 12 px each would fit beside it.
      int freeWidth = 320 - listFont.measureText(headerText);
      TouchControls.getInstance();
      TouchControls.getInstance();
      if (freeWidth >= (TouchControls.spriteWidth(1) + 10 + 2) * 2) {
        listFont.drawText(g, headerText, screenWidth >> 1, headerTop + 0, 4608);
      } else {
        String header = headerText.toString();
        // The split is at the first space at or after a quarter of the title: for a 22-character
        // title with spaces at 6 and 17 it is at 6, and the two halves are drawn 12 px above and 2
        // px below headerTop.
        int split = header.indexOf(' ', header.length() / 4);
        StringBuffer firstLine = new StringBuffer(header.substring(0, split));
        StringBuffer secondLine = new StringBuffer(header.substring(split + 1));
        listFont.drawText(g, firstLine, screenWidth >> 1, headerTop + 0 - 12, 4608);
        listFont.drawText(g, secondLine, screenWidth >> 1, headerTop + 0 + 2, 4608);
      }
      // Nine dots, one per help page.
      paintArrowSlots(g, headerTop, selectedMode, 9);
      int textY = listFont.getLineHeight() + lineHeight + 10 + headerTop;
      // Draws the body laid out by loadHelpTexts, left-aligned at x 10.
      listFont.drawTextAligned(g, 10, textY, 2304);
      listFont.setSize(screenWidth, screenHeight);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Left/right handling for the current group.
   */
  private boolean handleSideKey(GameManager gs, int key) {
    switch (menu.getCurrentFrame()) {
    case 1:
    case 4:
    case 5:
    case 7:
    case 10:
    case 11:
    case 12:
    case 13:
    case 18:
      // In these groups key -444 counts as forward (-5).
      if (key == -444) {
        key = -5;
      }
      break;
    default:
      break;
    }
    boolean result;
    switch (menu.getCurrentFrame()) {
    case 1:
      result = handleOptionsKey(gs, key);
      break;
    case 3:
      // Group 3 cycles the level, then falls into the default branch and returns false.
      gs.settings.slotIndexI = cycleIndex(key, gs.settings.slotIndexI, 3);
    default:
      result = false;
      break;
    case 4:
      selectedSlot = cycleIndex(key, selectedSlot, 18);
      result = true;
      break;
    case 5:
      cycleSlotKey(gs, key);
      result = true;
      break;
    case 6:
      result = moveSelection(key);
      break;
    case 7:
      result = handleSetupKey(gs, key);
      break;
    case 10: {
      // After the change, round type 5 gets the full list height and other types get one line per
      // row; when the type row (3) is selected and type 5 was entered or left, the touch screen is
      // closed and reopened for the group and the gesture and queue are cleared.
      byte previousType = gs.settings.careerFlagB;
      handleRoundKey(gs, key);
      if (gs.settings.careerFlagB == 5) {
        listHeight = maxListHeight;
        if (cursorIndex == 3) {
          TouchControls.getInstance().closeScreen();
          TouchControls.getInstance().openScreen(menu.getCurrentFrame());
          ScreenManager.instance.resetGesture(0, 0);
          ScreenManager.instance.clearQueue();
        }
      } else {
        listHeight = menu.getFrameX() * listFont.getLineHeight();
        if (cursorIndex == 3 && previousType == 5) {
          TouchControls.getInstance().closeScreen();
          TouchControls.getInstance().openScreen(menu.getCurrentFrame());
          ScreenManager.instance.resetGesture(0, 0);
          ScreenManager.instance.clearQueue();
        }
      }
      result = true;
      break;
    }
    case 11:
      result = handleSliderKey(gs, key);
      break;
    case 12:
      // With one product or none, nothing changes.
      if (GameManager.productCount <= 1) {
        result = true;
        break;
      }
      productIndex = cycleIndex(key, productIndex, GameManager.productCount);
      loadLanguageTexts(gs);
      refreshGroup(gs);
      result = true;
      break;
    case 13:
      result = handleStepKey(gs, key);
      break;
    case 18: {
      int row = menu.getFrameY();
      if (row == 0) {
        // A gender change rebuilds the preview at once; the other values only change the soft key
        // through refreshGroup until action 23 previews them.
        gender = cycleIndex(key, gender, 2);
        applyAvatarPreview();
      } else if (row == 1) {
        hairStyle = cycleIndex(key, hairStyle, 3);
      } else if (row == 2) {
        skinTone = cycleIndex(key, skinTone, 6);
      } else if (row == 3) {
        bodyType = cycleIndex(key, bodyType, 3);
      }
      result = true;
      break;
    }
    }
    return result;
  }

  /**
   * Cycle the course, skipping locked ones unless everything is unlocked.
   */
  private void cycleSlotKey(GameManager gs, int key) {
    gs.settings.lastOwnedSlot = cycleIndex(key, gs.settings.lastOwnedSlot, 6);
    // Without gamEnabled it keeps stepping in the same direction until it reaches a completed
    // region: from 2 forward with 3 and 4 incomplete and 5 complete, it lands on 5.
    if (!gs.gamEnabled && !gs.settings.regionCompleted[gs.settings.lastOwnedSlot]) {
      while (!gs.settings.regionCompleted[gs.settings.lastOwnedSlot]) {
        gs.settings.lastOwnedSlot = cycleIndex(key, gs.settings.lastOwnedSlot, 6);
      }
    }
  }

  private void paintConfirm(GameManager gs, Graphics g) {
    resetItems();
    // Golfer, course, level and careerFlagA rows; the flag is the unlock state, and drawListRow
    // draws a selected value in the main font only when its flag is true.
    addItemFlag(gs.getItemLabel((int) gs.settings.lastClearedSlot), gs.settings.regionUnlocked[gs.settings.lastClearedSlot]);
    addItemFlag(gs.getHintText(gs.settings.lastOwnedSlot), gs.settings.regionCompleted[gs.settings.lastOwnedSlot]);
    addItemDefault(gs.getTipText(gs.settings.slotIndexI));
    addItemDefault(gs.getOptionLabel(gs.settings.careerFlagA));
    drawCenteredText(g, 21, creationHeader.getHeight());
  }

  /**
   * Cycle the golfer, skipping locked ones unless everything is unlocked.
   */
  private void cycleSecondarySlot(GameManager gs, int key) {
    gs.settings.lastClearedSlot = cycleIndex(key, gs.settings.lastClearedSlot, 6);
    // Same walk as cycleSlotKey, over regionUnlocked instead of regionCompleted.
    if (!gs.gamEnabled && !gs.settings.regionUnlocked[gs.settings.lastClearedSlot]) {
      while (!gs.settings.regionUnlocked[gs.settings.lastClearedSlot]) {
        gs.settings.lastClearedSlot = cycleIndex(key, gs.settings.lastClearedSlot, 6);
      }
    }
  }

  /**
   * Paint the round setup; the custom round type lists all 18 holes.
   */
  private void paintDetails(GameManager gs, Graphics g) {
    resetItems();
    addItemFlag(gs.getItemLabel((int) gs.settings.lastClearedSlot), gs.settings.regionUnlocked[gs.settings.lastClearedSlot]);
    addItemFlag(gs.getHintText(gs.settings.lastOwnedSlot), gs.settings.regionCompleted[gs.settings.lastOwnedSlot]);
    addItemDefault(gs.getTipText(gs.settings.slotIndexI));
    addItemDefault(gs.getOptionLabel(gs.settings.careerFlagB));
    if (gs.settings.careerFlagB == 5) {
      // Custom type 5 adds one row per hole, making 22 items in all, within the 32 available; hole
      // 3 tests bit 2 (value 4) and shows text 28 when the bit is set and 29 when it is not.
      for (int hole = 1; hole < 19; hole++) {
        addItem(new StringBuffer().append(gs.strings.getString(117)).append(' ').append(hole),
            gs.strings.getString(((1 << (hole - 1)) & gs.settings.careerMoney) != 0 ? 28 : 29), true);
      }
      if (menu.getCurrentFrame() == 10 && GameManager.getInstance().settings.careerFlagB == 5) {
        // In custom mode six rows are visible so the hole rows scroll.
        visibleCount = 6;
      }
    } else {
      // Other round types reset topIndex so the four rows show from the top.
      topIndex = 0;
    }
    scrollToCursor();
    drawCenteredText(g, 33, creationHeader.getHeight());
  }

  private void paintRows(GameManager gs, Graphics g) {
    resetItems();
    addItemFlag(gs.getItemLabel((int) gs.settings.lastClearedSlot), gs.settings.regionUnlocked[gs.settings.lastClearedSlot]);
    addItemFlag(gs.getHintText(gs.settings.lastOwnedSlot), gs.settings.regionCompleted[gs.settings.lastOwnedSlot]);
    addItemDefault(gs.getTipText(gs.settings.slotIndexI));
    scratch.setLength(0);
    scratch.append(gs.settings.roundMode + 1);
    scratch.append('/');
    scratch.append(3);
    int y = creationHeader.getHeight() + 20;
    int count = this.slotCount;
    int itemHeight = TouchControls.spriteHeight(9);
    // The description starts below the slotCount rows, each one touch sprite 9 plus 9 px high:
    // with 3 rows and a 40 px sprite, that is y + 147 + 20.
    int textY = y + count * (itemHeight + 9) + itemHeight / 2;
    int ballY = textY;
    for (int i = 0; i < 3; i++) {
      ballBigShadow.drawAt(g, 10, ballBigSprite.getHeight() + ballY - (ballBigShadow.getHeight() - 2));
      // Three balls are stacked at x 10, and each is drawn only when isClubFullyOwned holds for
      // that index.
      if (gs.settings.isClubFullyOwned(i, gs.settings.lastOwnedSlot)) {
        ballBigSprite.draw(g, 10, ballY, i + 1);
      }
      ballY += ballBigSprite.getHeight() + 5;
    }
    int textX = 10 + (ballBigSprite.getWidth() + 10);
    listFont.setSize(screenWidth - textX - 8, listHeight);
    // Both files present shows the course text; a missing course on row 1 shows text 327, and a
    // missing golfer on row 0 shows text 391, each one line lower; any other case shows the course
    // text.
    if (gs.settings.regionUnlocked[gs.settings.lastClearedSlot] && gs.settings.regionCompleted[gs.settings.lastOwnedSlot]) {
      listFont.layoutText(gs.strings.getString(gs.getCodeForIndex(gs.settings.lastOwnedSlot)));
    } else if (!gs.settings.regionCompleted[gs.settings.lastOwnedSlot] && menu.getFrameY() == 1) {
      textY += listFont.getLineHeight();
      listFont.layoutText(gs.strings.getString(327));
    } else if (!gs.settings.regionUnlocked[gs.settings.lastClearedSlot] && menu.getFrameY() == 0) {
      textY += listFont.getLineHeight();
      listFont.layoutText(gs.strings.getString(391));
    } else {
      listFont.layoutText(gs.strings.getString(gs.getCodeForIndex(gs.settings.lastOwnedSlot)));
    }
    listFont.drawText(g, textX, textY);
    listFont.setSize(screenWidth, screenHeight);
    drawCenteredText(g, 32, creationHeader.getHeight());
  }

  /**
   * Toggle or cycle the selected option on the options page.
   */
  private boolean handleOptionsKey(GameManager gs, int key) {
    switch (menu.getFrameY()) {
    case 0:
      // Rows 0..4 toggle on any side key; row 0 also turns vibration on with one test vibration,
      // or turns it off.
      cameraSetting = (byte) (cameraSetting == 1 ? 0 : 1);
      if (cameraSetting == 0) {
        ResourceCache.getPlatform().disableVibrate();
        break;
      }
      ResourceCache.getPlatform().enableVibrate();
      ResourceCache.getPlatform().vibrate();
      break;
    case 1:
      soundSetting = (byte) (soundSetting == 1 ? 0 : 1);
      break;
    case 2:
      musicSetting = (byte) (musicSetting == 1 ? 0 : 1);
      break;
    case 3:
      difficultySetting = (byte) (difficultySetting == 1 ? 0 : 1);
      break;
    case 4:
      swingMeterSetting = (byte) (swingMeterSetting == 1 ? 0 : 1);
      break;
    case 5:
      // The language row steps 1..5 with wrap-around on left or right and ignores other keys.
      if (key != -2 && key != -52) {
        if (key != -5 && key != -54) {
          break;
        }
        languageId++;
        if (languageId > 5) {
          languageId = 1;
        }
        break;
      }
      languageId--;
      if (languageId < 1) {
        languageId = 5;
      }
      break;
    default:
      break;
    }
    return true;
  }

  private void paintOptions(GameManager gs, Graphics g) {
    // Golfer, course and level rows under title 317.
    resetItems();
    addItemFlag(gs.getItemLabel((int) gs.settings.lastClearedSlot), gs.settings.regionUnlocked[gs.settings.lastClearedSlot]);
    addItemFlag(gs.getHintText(gs.settings.lastOwnedSlot), gs.settings.regionCompleted[gs.settings.lastOwnedSlot]);
    addItemDefault(gs.getTipText(gs.settings.slotIndexI));
    drawCenteredText(g, 317, creationHeader.getHeight());
  }

  private boolean handleSetupKey(GameManager gs, int key) {
    // Rows 0..3 cycle golfer, course, level and careerFlagA (0..4); settings are saved on every
    // press and the save result is returned.
    switch (menu.getFrameY()) {
    case 0:
      cycleSecondarySlot(gs, key);
      scrollLabelA.reset();
      break;
    case 1:
      cycleSlotKey(gs, key);
      break;
    case 2:
      gs.settings.slotIndexI = cycleIndex(key, gs.settings.slotIndexI, 3);
      break;
    case 3:
      gs.settings.careerFlagA = cycleIndex(key, gs.settings.careerFlagA, 5);
      break;
    default:
      break;
    }
    return gs.settings.saveToFile();
  }

  /**
   * Left/right on the round setup; rows after the fourth toggle single holes.
   */
  private boolean handleRoundKey(GameManager gs, int key) {
    switch (cursorIndex) {
    case 0:
      cycleSecondarySlot(gs, key);
      scrollLabelA.reset();
      break;
    case 1:
      cycleSlotKey(gs, key);
      break;
    case 2:
      gs.settings.slotIndexI = cycleIndex(key, gs.settings.slotIndexI, 3);
      break;
    case 3:
      gs.settings.careerFlagB = cycleIndex(key, gs.settings.careerFlagB, 6);
      break;
    default: {
      // Rows past the fourth map to hole bits: cursorIndex 4 gives bit 0 (hole 1), and 21 gives
      // bit 17 (hole 18); a set bit is cleared and a clear bit is set.
      int holeBit = 1 << ((byte) (cursorIndex - 3) - 1);
      if ((gs.settings.careerMoney & holeBit) != 0) {
        SaveData settings = gs.settings;
        settings.careerMoney = ~holeBit & settings.careerMoney;
        break;
      }
      SaveData settings = gs.settings;
      settings.careerMoney = holeBit | settings.careerMoney;
      break;
    }
    }
    return gs.settings.saveToFile();
  }

  /**
   * Maximum length of the text edited in the given group and row.
   */
  int getTextLimit(int group, int row) {
    // Row 8 of group 17 allows 8 characters, group 20 allows cursorBase characters (4 after
    // enterState), and everything else allows 64.
    return group == 17 && row == 8 ? 8 : group == 20 ? cursorBase : 64;
  }

  /**
   * Calls updateMenuAssets until it reports at least 99 or -1. The timeout is not used.
   */
  public int loadAssets(long timeout) {
    System.currentTimeMillis();
    int progress;
    do {
      progress = updateMenuAssets();
    } while (progress < 99 && progress != -1);
    return progress;
  }

  int drawUpArrow(Graphics g, int y) {
    // Both arrows are anchored at the right edge, the up arrow 2 px above y and the down arrow 2
    // px below y + height; each returns its image width.
    arrowUp.drawAnchored(g, screenWidth - 1, y - 2, 40);
    return arrowUp.getWidth();
  }

  int drawDownArrow(Graphics g, int y, int height) {
    arrowDown.drawAnchored(g, screenWidth - 1, y + height + 2, 40);
    return arrowDown.getWidth();
  }

  public FrameSet getMenu() {
    return menu;
  }

  /**
   * The text buffer edited in the given group and row.
   */
  StringBuffer getTextForState(GameManager gs, int group, int row) {
    // Forms alternate label and input rows, and the even label rows name the buffer: group 16 rows
    // 0, 2 and 4; group 17 rows 0 to 8; other rows of group 17 and all of group 20 give pinCode;
    // group 22 gives the user name; anything else gives null.
    switch (group) {
    case 16:
      switch (row) {
      case 0:
        return gs.settings.loginName;
      case 2:
        return gs.settings.loginEmail;
      case 4:
        return gs.settings.loginPassword;
      default:
        return null;
      }
    case 17:
      switch (row) {
      case 0:
        return gs.settings.regName;
      case 2:
        return gs.settings.regEmail;
      case 4:
        return gs.settings.regUserName;
      case 6:
        return gs.settings.regPassword;
      case 8:
        return gs.settings.regBirthDate;
      default:
        return gs.settings.pinCode;
      }
    case 20:
      break;
    case 22:
      return gs.settings.regUserName;
    default:
      return null;
    }
    return gs.settings.pinCode;
  }

  /**
   * Track keypad presses for multi-tap input; -1 is the timeout tick.
   */
  void cycleCharSlot(byte key) {
    int group = menu.getCurrentFrame();
    int row = menu.getFrameY();
    int limit = getTextLimit(group, row);
    StringBuffer text = getTextForState(GameManager.getInstance(), group, row);
    // The -1 tick commits a pending character once repeatDeadline (2000 ms after the last press)
    // has passed, by moving the caret and clearing the pending key.
    if (key == -1) {
      if (lastKey != -1 && System.currentTimeMillis() >= repeatDeadline && caretPos < limit - 1) {
        caretPos++;
        repeatCount = 0;
        lastKey = -1;
      }
    } else {
      // Key 0 with nothing pending only steps the caret past an existing character.
      if (key == 0 && lastKey == -1) {
        if (text.length() > caretPos) {
          caretPos++;
        }
      } else if (key == 0 || key != lastKey && lastKey != -1) {
        repeatCount = 0;
        lastKey = -1;
        charCommitted = false;
        commitTime = System.currentTimeMillis() + 350L;
        if (caretPos < limit - 1) {
          caretPos++;
        }
      }
      lastKey = key;
    }
  }

  public void showMessage(int labelId, int valueId, boolean flag) {
    // Adds one item row whose label and value both come from the string table.
    addItem(TouchControls.getGame().strings.getString(labelId), TouchControls.getGame().strings.getString(valueId), flag);
  }

  public void tickAnimations(GameManager gs) {
    // Ends the input transition started by onMessage once 1000 ms have passed.
    if (lastInputTime > -1L && System.currentTimeMillis() > lastInputTime + 1000L) {
      lastInputTime = -1L;
      ScreenManager.inTransition = false;
    }
    if (menu == null) {
      loadAssets(100L);
    }
    // gs.flagH mirrors pendingReturn on every tick.
    gs.flagH = pendingReturn;
    int elapsed = gs.display2.getFrameDelta();
    if (animPlayer != null) {
      // The animation advances by at most one frame duration per tick: 50 ms elapsed with a 33 ms
      // frame advances 33.
      int frames = elapsed > animPlayer.getFrameDuration() ? animPlayer.getFrameDuration() : elapsed;
      animPlayer.advance(frames);
    }
    lastTickTime += (long) elapsed;
    gs.display2.requestSwitch();
  }

  void appendCharToSlot(GameManager gs, char c) {
    // At most one character is accepted per 400 ms.
    if (nextCharTime <= GameManager.lastUpdateTime) {
      nextCharTime = GameManager.lastUpdateTime + 400L;
      int group = menu.getCurrentFrame();
      int row = menu.getFrameY();
      StringBuffer text = getTextForState(gs, group, row);
      // Each accepted character restarts the 2000 ms window before cycleCharSlot's tick commits
      // it.
      repeatDeadline = System.currentTimeMillis() + 2000L;
      int limit = getTextLimit(group, row);
      // The character is appended at the end or overwrites at the caret; with a limit of 8 the
      // caret stops at 7, so later characters overwrite position 7.
      if (caretPos >= text.length()) {
        text.append(c);
      } else {
        text.setCharAt(caretPos, c);
      }
      if (caretPos < limit - 1) {
        caretPos++;
      }
    }
  }

  public void onEvent(GameManager gs, int event, int param1, int param2) {
    // Soft key param1 of a setup group (7, 10, 11, 13, the groups openPakScreen serves) plays
    // with action param2, or, on a golfer (row 0) or course (row 1) that is not installed,
    // downloads it (text 14, action 11).
    lookupKey.setValue(param1);
    MenuItem item = (MenuItem) menu.frames[menu.currentFrame].indexById.get(lookupKey);
    // The test reads the selected row, not param1, so on any other row the soft key always plays.
    if (menu.getFrameY() == 0 && !gs.settings.regionUnlocked[gs.settings.lastClearedSlot]
        || menu.getFrameY() == 1 && !gs.settings.regionCompleted[gs.settings.lastOwnedSlot]) {
      item.textId = 14;
      item.action = 11;
    } else {
      item.textId = 1;
      item.action = param2;
    }
  }

  public void paintScreen(GameManager gs, Graphics g) {
    int group = menu.getCurrentFrame();
    // Group 9 is painted entirely by scorePanel, with no background or header.
    if (group != 9) {
      // maxListHeight is recomputed on every frame from the header of the group on screen.
      maxListHeight = availableHeight(group);
      menuBackground.drawAt(g, 0, 0);
      // Groups 0, 8 and 15 use the menu header and the others the creation header.
      if (group != 0 && group != 8 && group != 15) {
        creationHeader.drawAt(g, 0, 0);
      } else {
        menuHeader.drawAt(g, 0, 0);
      }
    }
    switch (group) {
    case 0:
      paintRootMenu(gs, g);
      break;
    case 1:
      paintOptionsPage(g);
      break;
    case 2:
    case 15:
    case 19:
    case 24:
      paintMenuRows(gs, g);
      break;
    case 3:
      paintMenuBody(gs, g);
      break;
    case 4:
      paintSlots(gs, g);
      break;
    case 5:
      paintSummary(gs, g);
      break;
    case 6:
      paintStatus(gs, g);
      break;
    case 7:
      paintConfirm(gs, g);
      break;
    case 8:
      paintPauseMenu(gs, g);
      break;
    case 9:
      gs.scorePanel.paint(gs, g, false);
      break;
    case 10:
      paintDetails(gs, g);
      break;
    case 11:
      paintRows(gs, g);
      break;
    case 12:
      paintInfo(gs, g);
      break;
    case 13:
      paintOptions(gs, g);
      break;
    case 14:
      paintSettings(gs, g);
      break;
    case 16:
    case 17:
    case 20:
    case 22:
      paintList(gs, g);
      break;
    case 18:
      paintBanner(gs, g);
      break;
    case 23:
      paintRowList(gs, g);
      break;
    default:
      paintMenuItems(gs, g);
      break;
    }
    // Touch controls and soft keys are drawn after the group so they sit on top of it.
    TouchControls.getInstance().refreshScreen();
    paintIfCurrent(gs, g);
    // Busy overlay shown while a file is being deleted
    if (sPlaybackActive && !sSuppressRepaint) {
      int width = screenWidth;
      int height = screenHeight;
      int centerY = height >> 1;
      // The overlay is a band one line plus 8 px high across the screen centre, edged by skLine
      // above and below, with message 425 centred in it.
      int fontH = listFont.getLineHeight();
      g.setRGB(0, 0, 0);
      g.fillRect(0, centerY - (fontH >> 1) - 4, screenWidth, fontH + 8);
      skLine.drawAt(g, 0, centerY - (fontH >> 1) - 4);
      skLine.drawAt(g, 0, centerY + (fontH >> 1) + 4);
      StringBuffer message = gs.strings.getString(425);
      // Two bars of height 52 minus the skLine height cover the left and right thirds of the
      // bottom.
      int barHeight = 52 - skLine.getHeight();
      listFont.drawText(g, message, width >> 1, height >> 1, 4608);
      g.fillRect(0, screenHeight - barHeight, screenWidth / 3, barHeight);
      g.fillRect((screenWidth << 1) / 3, screenHeight - barHeight, screenWidth / 3, barHeight);
      // The display is asked to switch and invalidate so the overlay shows right away.
      gs.display2.requestSwitch();
      gs.display2.invalidate();
      if (!ProgressDialog.isShown) {
        ProgressDialog.isShown = true;
      }
    }
    // The suppress flag lasts for one paint only.
    sSuppressRepaint = false;
  }

  public void openUrl(GameManager gs, String url) {
    boolean opened = true;
    try {
      openBrowser(url);
    } catch (Exception e) {
      gs.messageBox.show(5, 441, 19, 0);
      gs.display2.pushScreen(gs.messageBox, 0);
      opened = false;
    }
    // A successful launch clears the cache and quits the game; a failure shows message 441 and
    // stays in the menu.
    if (opened) {
      ResourceCache.clearCache();
      gs.quit();
    }
  }

  public void paintScrollArrows(Graphics g, int barY, int barHeight,
      int visible, int total, int offset) {
    // With 8 rows, 5 visible and an offset of 3, hidden is 3, so only the up arrow is drawn.
    int hidden = total - visible;
    if (offset > 0 && total != 0) {
      menuArrowUp.drawAnchored(g, menuNonSelect.getWidth() >> 1, barY - 14, 33);
    }
    if (offset < hidden && total != 0) {
      menuArrowDown.drawAnchored(g, menuNonSelect.getWidth() >> 1, barY + barHeight + 2, 17);
    }
  }

  public void paintSprite(Graphics g, HotSpot btn) {
    // Icon index is the low seven bits of order minus 20, plus 4 when highlighted: order 21 draws
    // icon 1, or icon 5 when highlighted.
    int iconIdx = (btn.order & 0x7f) - 20;
    TouchControls.getInstance();
    TouchControls.drawSprite(12, g, btn.x, btn.y, btn.highlighted ? iconIdx + 4 : iconIdx);
  }

  /**
   * Animation callback: "back" plays the closing animation, "fore" returns.
   */
  @Override
  public void showText(String text) {
    // "back" marks the end of the confirm animation and starts "fore"; when "fore" ends, the menu
    // goes back one group and the avatar is released.
    if (text.equals("back")) {
      animPlayer.load("fore");
    } else if (text.equals("fore")) {
      pendingReturn = false;
      goBack(GameManager.getInstance());
      releaseAvatar();
    }
  }

  @Override
  public void showTextWithFlags(String text, short flags) {
  }

  public void addItemDefault(StringBuffer valueText) {
    addItem(itemBuffer, valueText, true);
  }

  public void addItem(StringBuffer text, StringBuffer value, boolean flag) {
    // Writes at slotCount and advances it; fewer than 32 rows may be added between resetItems
    // calls, the size of the three arrays.
    itemTexts[slotCount] = text;
    itemValues[slotCount] = value;
    itemFlags[slotCount] = flag;
    slotCount++;
  }

  public void addItemFlag(StringBuffer valueText, boolean flag) {
    addItem(itemBuffer, valueText, flag);
  }

  /**
   * Check if key is the up key (-1 or -50).
   */
  public boolean isBackKey(int key) {
    return key == -1 || key == -50;
  }

  /**
   * Handle the soft keys.
   */
  public boolean dispatchKey(GameManager gs, int key) {
    boolean result;
    switch (key) {
    case -53:
    case -8:
      // On the root group, row 1 runs its own row action through handleSelect instead of soft key
      // 1's action.
      result = menu.getCurrentFrame() == 0 && menu.getFrameY() == 1 ? handleSelect(gs) : handleKeyPress(gs, 1);
      break;
    case 1:
      result = handleKeyPress(gs, 1);
      break;
    case 2:
    case 4:
      result = handleKeyPress(gs, 2);
      break;
    default:
      result = false;
      break;
    }
    return result;
  }

  /**
   * Handle the answer of a dialog or another screen.
   */
  public boolean onMessage(GameManager gs, int cmd, Object data) {
    // Marks an input transition that tickAnimations ends 1000 ms later.
    ScreenManager.inTransition = true;
    lastInputTime = System.currentTimeMillis();
    cursorBase = 0;
    // The menu is loaded here if a message arrives before the assets.
    if (menu == null) {
      menu = (FrameSet) ResourceCache.load(ResourceCache.TYPE_FRAMES, "tw");
    }
    boolean result;
    if (gs.holeScene == null && menu == null) {
      result = false;
    } else {
      // The current group is entered again first, which resets its cursor and list before the
      // command is handled.
      enterState(gs, menu.getCurrentFrame());
      // Commands 4 to 7 are the yes answers (data 1) to the reset questions asked by actions 4, 5,
      // 14 and 15; each clears one data set and saves.
      if (cmd == 6 && ((Integer) data).intValue() == 1) {
        gs.settings.resetRoundData();
        gs.settings.saveToFile();
      }
      if (cmd == 4 && ((Integer) data).intValue() == 1) {
        gs.settings.clearClubArrays();
        gs.settings.saveToFile();
      }
      if (cmd == 7 && ((Integer) data).intValue() == 1) {
        gs.settings.clearCounters();
        gs.settings.saveToFile();
      }
      if (cmd == 5 && ((Integer) data).intValue() == 1) {
        gs.settings.clearShotTable();
        gs.settings.saveToFile();
      }
      if (cmd == 22 && ((Integer) data).intValue() == 1) {
        openPakScreen(gs);
      }
      // Commands 23 and 24 ask before deleting a golfer or course file, and 25 and 26 delete it
      // when the answer is 1, then reopen the pak screen.
      if (cmd == 23 && ((Integer) data).intValue() > 0) {
        pendingSlot = ((Integer) data).byteValue();
        StringBuffer name = gs.getItemLabel(((Integer) data).intValue());
        gs.messageBox.show(5, 214, 7, 5, 0, name);
        gs.display2.pushScreen(gs.messageBox, 25);
      }
      if (cmd == 25 && ((Integer) data).intValue() == 1) {
        StringBuffer fileName = new StringBuffer(20);
        gs.settings.appendRegionCode(pendingSlot, fileName, true);
        ResourceCache.deletePak(fileName.toString());
        gs.settings.refreshUnlockedRegions();
        // Deleting the golfer in use resets clubSetId and currentHole to 0 and saves.
        if (pendingSlot == gs.settings.currentHole) {
          gs.settings.clubSetId = 0;
          gs.settings.currentHole = 0;
          gs.settings.saveToFile();
        }
        sPlaybackActive = false;
        openPakScreen(gs);
      }
      if (cmd == 24 && ((Integer) data).intValue() >= 0) {
        pendingSlot = ((Integer) data).byteValue();
        StringBuffer name = gs.getHintText(((Integer) data).byteValue());
        gs.messageBox.show(5, 213, 7, 5, 0, name);
        gs.display2.pushScreen(gs.messageBox, 26);
      }
      if (cmd == 26 && ((Integer) data).intValue() == 1) {
        ProgressDialog.isShown = true;
        StringBuffer fileName = new StringBuffer(20);
        gs.settings.appendCourseCode(pendingSlot, fileName, true);
        ResourceCache.deletePak(fileName.toString());
        gs.settings.refreshCrsRegions();
        if (pendingSlot == gs.settings.clubSetId) {
          gs.settings.clubSetId = 0;
          gs.settings.currentHole = 0;
          gs.settings.saveToFile();
        }
        ProgressDialog.isShown = false;
        sPlaybackActive = false;
        openPakScreen(gs);
      }
      if (cmd == 1) {
        showRootMenu(gs);
      }
      // Command 27 carries the action that waited for confirmation and runs it now.
      if (cmd == 27 && ((Integer) data).intValue() > 0) {
        dispatchNavigate(gs, ((Integer) data).intValue());
      }
      if (cmd == 30) {
        if (gs.holeScene != null) {
          gs.holeScene.reset();
        }
        switchGroup(gs, 15);
      }
      // Command 32 clears totalRounds, then opens the login form (0) or the registration form (1)
      // for the row stored in data.
      if (cmd == 32) {
        gs.settings.totalRounds = 0;
        if (((Integer) data).intValue() == 0) {
          switchGroup(gs, 16);
        } else if (((Integer) data).intValue() == 1) {
          switchGroup(gs, 17);
        }
      }
      if (cmd == 33) {
        gs.settings.totalRounds = 0;
        gs.messageBox.show(5, 408, 19, 0);
        gs.display2.pushScreen(gs.messageBox, 0);
      }
      if (cmd == 31) {
        runAction(gs, 23);
        runAction(gs, 22);
      }
      if (cmd == 34) {
        busy = false;
      }
      if (cmd == 35) {
        showRootMenu(gs);
      }
      if (cmd == 37) {
        gs.settings.holeStatusU = 1;
        gs.settings.saveToFile();
        // Command 37 records holeStatusU 1 and then carries on as command 36.
        cmd = 36;
      }
      // The overlay is painted straight to the canvas before the blocking delete so it shows while
      // the file is removed.
      if (cmd == 36) {
        // Delete the chosen golfer (< 100) or course (>= 100) file
        StringBuffer fileName = new StringBuffer();
        int slot = (Integer) data;
        if (slot >= 100) {
          gs.settings.appendCourseCode(slot - 100, fileName, true);
        } else {
          gs.settings.appendRegionCode(slot, fileName, true);
        }
        sPlaybackActive = true;
        sSuppressRepaint = false;
        paintScreen(gs, gs.display2.getCanvasGraphics());
        ResourceCache.deletePak(new String(fileName));
        sPlaybackActive = false;
        gs.settings.refreshUnlockedRegions();
        gs.settings.refreshCrsRegions();
        enterState(gs, 23);
      }
      if (cmd == 38) {
        switchGroup(gs, 23);
      }
      // The options copies are reloaded from settings after every message, dropping any unsaved
      // edits.
      if (gs != null && gs.settings != null) {
        soundEnabled = gs.settings.optionM;
        cameraSetting = gs.settings.cameraSetting;
        soundSetting = gs.settings.soundSetting;
        musicSetting = gs.settings.musicSetting;
        difficultySetting = gs.settings.difficultySetting;
        swingMeterSetting = gs.settings.swingMeterSetting;
        languageId = gs.settings.languageId;
      }
      // With holeStatusU 1 the root passes 1 to setFrameDelay, matching row 1 that enterState
      // selects.
      if (menu.getCurrentFrame() == 0 && gs.settings.holeStatusU == 1) {
        menu.setFrameDelay(1);
      }
      refreshGroup(gs);
      result = true;
    }
    return result;
  }

  boolean sendKey(GameManager gs, StringBuffer text) {
    // Pushes the progress dialog with command 7 and the given text.
    return gs.display2.pushScreen(gs.progressDialog, 7, text);
  }

  public boolean handleEvent(HotSpot spot, short eventType) {
    ScreenManager manager = ScreenManager.instance;
    // Hotspots 3000 and 3001 turn event 5 into a press and release of key -318 or -319.
    switch (spot.label) {
    case 3000:
      switch (eventType) {
      case 5:
        manager.keyPressed(-318);
        manager.keyReleased(-318);
        return true;
      default:
        return false;
      }
    case 3001:
      switch (eventType) {
      case 5:
        manager.keyPressed(-319);
        manager.keyReleased(-319);
        return true;
      default:
        return false;
      }
    default:
      break;
    }
    return false;
  }

  /**
   * Put the caret at the end of the edited text.
   */
  public void resetCaret() {
    if (isMenuTitleState(menu.getCurrentFrame())) {
      caretPos = (byte) Math.min(getTextForState(GameManager.getInstance(), menu.getCurrentFrame(), menu.getFrameY()).length(),
          getTextLimit(menu.getCurrentFrame(), menu.getFrameY()) - 1);
      lastKey = -1;
      repeatCount = 0;
    }
  }

  /**
   * Add an on/off row for the given setting.
   */
  public void setSoundFlag(byte state) {
    // The row shows text 28 for a nonzero state and 29 for zero.
    addRow(state != 0 ? 28 : 29);
  }

  /**
   * Paint a text entry form; rows without a label show the edited text
   * of the row above in an input box.
   */
  void paintList(GameManager gs, Graphics g) {
    int startY = creationHeader.getHeight() + 12;
    // marginX is 40 on a 320 px screen; input boxes span the width minus both margins.
    int marginX = screenWidth >> 3;
    int group = menu.getCurrentFrame();
    listHeight = maxListHeight;
    slotCount = menu.getFrameX();
    // Ten rows are laid out, each getMaxLineWidth() + 4 high.
    visibleCount = 10;
    int listH = visibleCount * (listFont.getMaxLineWidth() + 4);
    int index = topIndex - 1;
    eaUndercover.drawAnchored(g, 160, 480, 33);
    for (int rowY = startY; rowY < startY + listH && index < slotCount - 1; rowY = listFont.getMaxLineWidth() + 4 + rowY) {
      index++;
      StringBuffer label = menu.render(gs.strings, index);
      int rowWidth = gs.screenWidth - (marginX << 1);
      // The font is narrowed to the box width so measureText and the trimming below use it.
      listFont.setSize(rowWidth, listFont.getMaxLineWidth() + 2);
      if (label == null) {
        // An unlabeled row shows the buffer of the label row above it; working on a copy keeps
        // slashes, masking and trimming out of the stored text.
        StringBuffer text = new StringBuffer(getTextForState(gs, group, index - 1).toString());
        int len = text.length();
        // A trailing '0' on text that has not reached its limit clears charCommitted.
        if (len > 0 && len < getTextLimit(group, index) && text.charAt(len - 1) == '0') {
          charCommitted = false;
        }
        StringBuffer shown;
        if (group == 17 && index == 9) {
          // Birth date is shown with slashes after the 2nd and 4th digit
          if (text.length() > 2) {
            text.insert(2, '/');
          } else if (text.length() == 2) {
            text.append('/');
          }
          if (text.length() > 5) {
            text.insert(5, '/');
          } else if (text.length() == 5) {
            text.append('/');
          }
          if (index - 1 == menu.getFrameY()) {
            charCommitted = false;
          }
          shown = text;
        } else if (group == 17 && index == 7 || group == 16 && index == 5) {
          // Password fields are masked
          shown = new StringBuffer();
          int maskLength = text.length();
          for (int i = 0; i < maskLength; i++) {
            shown.append('*');
          }
        } else {
          shown = text;
        }
        // Trim front characters until the text fits in the box
        while (listFont.measureText(shown) >= rowWidth - 4) {
          shown.deleteCharAt(0);
        }
        // The box is highlighted when the label above it is selected.
        if (menu.getFrameY() == index - 1) {
          g.setColor(16776960);
          g.fillRect(marginX, rowY - 2, screenWidth - (marginX << 1), listFont.getMaxLineWidth() + 3);
          g.setColor(0);
          g.drawRect(marginX, rowY - 2, screenWidth - (marginX << 1), listFont.getMaxLineWidth() + 3);
          // With charCommitted set and the caret away from the end, the text minus its last
          // character is drawn shifted left by half that character's width rounded up (7 px gives
          // 4), and the character is then put back.
          if (charCommitted && caretPos != len) {
            if (shown.length() > 0) {
              int last = shown.length() - 1;
              char lastChar = shown.charAt(last);
              int charWidth = listFont.charWidth(lastChar);
              int half = charWidth >> 1;
              int shift = (charWidth & 1) == 1 ? half + 1 : half;
              shown.deleteCharAt(last);
              listFont.drawText(g, shown, (screenWidth >> 1) - shift, rowY, 4096);
              shown.append(lastChar);
            }
          } else {
            listFont.drawText(g, shown, screenWidth >> 1, rowY, 4096);
          }
        } else {
          g.setColor(10197915);
          g.fillRect(marginX, rowY - 2, screenWidth - (marginX << 1), listFont.getMaxLineWidth() + 3);
          g.setColor(0);
          g.drawRect(marginX, rowY - 2, screenWidth - (marginX << 1), listFont.getMaxLineWidth() + 3);
          altFont.drawText(g, shown, screenWidth >> 1, rowY, 4096);
        }
      } else {
        // Label rows go back to full width and are centred, in listFont when selected.
        listFont.setSize(screenWidth, screenHeight);
        if (menu.getFrameY() == index) {
          listFont.drawText(g, label, screenWidth >> 1, rowY, 4096);
        } else {
          altFont.drawText(g, label, screenWidth >> 1, rowY, 4096);
        }
      }
    }
    listFont.setSize(screenWidth, screenHeight);
  }

  /**
   * Draw one label/value row of the item list.
   */
  public void drawListRow(Graphics g, int y, int row) {
    try {
      // row is relative to the visible window, so the item is row + topIndex.
      int itemIdx = row + topIndex;
      GameManager gs = TouchControls.getGame();
      if (itemIdx < slotCount) {
        boolean highlightValue = itemFlags[itemIdx];
        int labelWidth = TouchControls.spriteWidth(11);
        ScrollingText labelText = this.labelScroller;
        ScrollingText valueText = this.valueScroller;
        boolean isCurrent;
        StringBuffer textBuffer;
        if (menu != null) {
          isCurrent = cursorIndex == itemIdx;
          // An empty label falls back to the menu's own text for that row.
          textBuffer = itemTexts[itemIdx].length() == 0 ? menu.render(gs.strings, itemIdx) : itemTexts[itemIdx];
          labelText = rowScrollers[menu.getFrameX() + itemIdx];
          valueText = rowScrollers[itemIdx];
        } else {
          textBuffer = itemTexts[itemIdx];
          isCurrent = true;
        }
        TouchControls.getInstance().drawCounter(g, y, isCurrent, rowOffset);
        // Text is centred in the height of touch sprite 11.
        int textY = y + (TouchControls.spriteHeight(11) - gs.font.getMaxLineWidth()) / 2;
        if (textBuffer != null) {
          labelText.setTextWidth(labelWidth - 4);
          labelText.setDirection(1);
          labelText.drawScrolling(g, menuFont != null ? menuFont : gs.paletteFont, textBuffer, 2, textY, 2304);
        }
        if (itemValues[itemIdx] != null) {
          // A value is drawn in the main font only when its row is selected and its flag is true.
          TextRenderer valueFont = isCurrent && highlightValue ? gs.font : gs.paletteFont;
          // The value column starts rowOffset px left of the label width and gets that much wider:
          // with a 150 px label and rowOffset 58, it starts at x 92 and is 224 px wide.
          valueText.setTextWidth(320 - labelWidth - 4 + rowOffset);
          valueText.setDirection(2);
          valueText.drawScrolling(g, valueFont, itemValues[itemIdx], labelWidth - rowOffset, textY, 4352);
        }
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Open a URL in the device browser via startActivity.
   */
  void openBrowser(String url) {
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // Launches the platform's ACTION_VIEW handler; on Android, startActivity throws when no
    // activity handles the intent, and openUrl catches that.
    AppContext.getActivity().startActivity(browserIntent);
  }

  /**
   * Check if key is the down key (-6 or -56).
   */
  public boolean isBackOrForward(int key) {
    return key == -6 || key == -56;
  }

  /**
   * Run the action of the selected row and switch to its target group.
   */
  public boolean handleSelect(GameManager gs) {
    // The row's action runs first, and the group switches only when it returns true.
    if (runAction(gs, menu.getFrameWidth())) {
      switchGroup(gs, menu.getFrameHeight());
    }
    return true;
  }

  /**
   * Key handling for the menu.
   */
  public boolean handleCommand(GameManager gs, int key) {
    boolean handled;
    // Keys are ignored while pendingReturn is set or the menu is not loaded.
    if (pendingReturn) {
      handled = true;
    } else if (menu == null) {
      handled = true;
    } else if (isMenuTitleState(menu.getCurrentFrame()) && handleKeyInput(gs, key)) {
      handled = true;
    } else {
      switch (key) {
      case -444:
        break;
      // Outside group 9, the up keys fall through to the down case, so both directions reach
      // navigateCursor.
      case -50:
      case -1:
        if (menu.getCurrentFrame() == 9) {
          gs.scorePanel.scrollPlayersUp();
          return true;
        }
      case -56:
      case -6:
        if (menu.getCurrentFrame() == 9) {
          gs.scorePanel.scrollPlayersDown();
          return true;
        }
        handled = navigateCursor(gs, key);
        if (isMenuTitleState(menu.getCurrentFrame())) {
          int row = visibleCount - topIndex + 1;
          if (row == menu.getFrameY() && row + 1 < menu.getFrameX()) {
            row++;
            if (menu.render(gs.strings, row) == null) {
              topIndex++;
            }
          }
          // In text forms the window advances two rows at a time (label and box) until the cursor
          // row and the row after it are visible: visibleCount 10, cursor 9 and top 0 make top 2.
          while (cursorIndex + 2 > topIndex + visibleCount) {
            topIndex += 2;
          }
        }
        refreshGroup(gs);
        return handled;
      case -52:
      case -2:
        if (menu.getCurrentFrame() == 9) {
          gs.scorePanel.scrollHolesLeft();
          return true;
        }
      case -54:
      case -5:
        if (menu.getCurrentFrame() == 9) {
          gs.scorePanel.scrollHolesRight();
          return true;
        }
        break;
      case -53:
      case -8:
        // A soft key whose frame has neither an action nor a target does nothing; otherwise it is
        // queued through setPendingCommand.
        if (menu.getFrameYAt(1) == -1 && menu.getFrameWidthAt(1) == -1) {
          return true;
        }
        gs.setPendingCommand(-8);
        return true;
      case 1:
        try {
          if (menu.getFrameYAt(1) == -1 && menu.getFrameWidthAt(1) == -1) {
            return true;
          }
          gs.setPendingCommand(1);
        } catch (Throwable ignored) {
        }
        return true;
      case 2:
      case 4:
        if (sPlaybackActive) {
          return true;
        }
        if (menu.getFrameYAt(2) == -1 && menu.getFrameWidthAt(2) == -1) {
          return true;
        }
        gs.setPendingCommand(2);
        return true;
      default:
        return false;
      }
      // Side keys and -444 end up here.
      handled = handleSideKey(gs, key);
      refreshGroup(gs);
    }
    return handled;
  }

  /**
   * Copy the edited avatar into the preview and reload its animation.
   */
  void applyAvatarPreview() {
    // Copies the edited values into the saved set and rebuilds the animation, unless confirm has
    // already run.
    if (!backPressed) {
      savedGender = gender;
      savedHairStyle = hairStyle;
      savedSkinTone = skinTone;
      savedBodyType = bodyType;
      loadAvatarAnimation();
    }
  }

  /**
   * Paint the avatar editor with its animation.
   */
  public void paintBanner(GameManager gs, Graphics g) {
    resetItems();
    rowOffset = 58;
    // One gender row (text 368 + gender) and three empty rows; rowOffset 58 leaves room for the
    // animation on the right.
    addRow(gender + 368);
    addEmptyRow();
    addEmptyRow();
    addEmptyRow();
    visibleCount = slotCount;
    drawCenteredText(g, 370, creationHeader.getHeight());
    if (animPlayer != null) {
      try {
        animPlayer.draw(g, 305, 418);
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Draw a string-table text centered horizontally around y.
   */
  void drawCenteredText(Graphics g, int textId, int y) {
    GameManager gs = TouchControls.getGame();
    StringBuffer text = gs.strings.getString(textId);
    TextRenderer font = gs.font;
    // x is (320 - width) / 2, so a 100 px text starts at 110; y is raised by half a line.
    font.drawText(g, text, (320 - font.measureText(text)) / 2, y - font.getLineHeight() / 2, 17);
  }

  /**
   * Check if a group is a text entry form (16, 17, 20, 22).
   */
  boolean isMenuTitleState(int group) {
    return group == 16 || group == 17 || group == 20 || group == 22;
  }

  /**
   * Return to the previous group; false when the stack is empty.
   */
  public boolean goBack(GameManager gs) {
    // The current group is popped; Stack.pop throws EmptyStackException on an empty stack, and
    // when the root itself is popped this returns false so callers pop the display instead.
    menuStack.pop();
    boolean result;
    if (menuStack.empty()) {
      result = false;
    } else {
      menu.setCurrentFrame(((Integer) menuStack.peek()).intValue());
      enterState(gs, menu.getCurrentFrame());
      result = true;
    }
    return result;
  }

  /**
   * Run the action bound to a soft key and switch to its target group.
   */
  public boolean handleKeyPress(GameManager gs, int softKey) {
    // The soft key's action and target group come from the current frame.
    int action = menu.getFrameYAt(softKey);
    int target = menu.getFrameWidthAt(softKey);
    if (runAction(gs, action)) {
      switchGroup(gs, target);
    }
    return true;
  }

  /**
   * Load the iron swing animation of the previewed avatar.
   */
  public void loadAvatarAnimation() {
    // The sprite name comes from the edited gender ("m_iron" or "f_iron"), while the palette comes
    // from the saved values.
    String sprName = new StringBuilder()
        .append(gender == 0 ? "m" : "f")
        .append("_iron")
        .toString();
    // The previous holder is released before a new one is built.
    if (ironHolder != null) {
      animPlayer = null;
      ironHolder.release();
    }
    try {
      byte[] colorPal = SwingController.loadPalette(savedGender,
          savedHairStyle, savedSkinTone, savedBodyType);
      ironHolder = new SpriteHolder(sprName, colorPal, (byte) 1);
      animPlayer = ironHolder.openRef("0");
      // Registering as listener makes showText receive the animation markers.
      animPlayer.addListener(this);
    } catch (Exception ignored) {
    }
  }

  /**
   * Add a row whose value comes from the string table.
   */
  public void addRow(int textId) {
    addItem(itemBuffer, TouchControls.getGame().strings.getString(textId), true);
  }

  /**
   * Update the rows of the current group.
   */
  protected void refreshGroup(GameManager gs) {
    switch (menu.getCurrentFrame()) {
    case 0:
      updateRootMenu();
      break;
    // For the setup groups, soft key 1 is set to the play action dispatchNavigate maps to round
    // groups: action 1 to 11, 7 to 10, 8 by hole type, and 16 to 14.
    case 7:
      onEvent(gs, 0, 1, 1);
      break;
    case 10:
      onEvent(gs, 0, 1, 7);
      break;
    case 11:
      onEvent(gs, 0, 1, 8);
      break;
    case 12: {
      lookupKey.setValue(1);
      MenuItem item = (MenuItem) menu.frames[menu.currentFrame].indexById.get(lookupKey);
      menu.getFrameY();
      break;
    }
    case 13:
      onEvent(gs, 0, 1, 16);
      break;
    case 15:
      updateTournamentMenu(gs);
      break;
    case 18: {
      // Unchanged avatar: the soft key confirms, otherwise it previews
      lookupKey.setValue(1);
      MenuItem item = (MenuItem) menu.frames[menu.currentFrame].indexById.get(lookupKey);
      if (gender == savedGender && hairStyle == savedHairStyle && skinTone == savedSkinTone && bodyType == savedBodyType) {
        item.textId = 297;
        item.action = 22;
        break;
      }
      item.textId = 389;
      item.action = 23;
      break;
    }
    default:
      break;
    }
  }

  /**
   * Paint the in-game menu; row 3 is shown only while a round can be resumed.
   */
  public void paintPauseMenu(GameManager gs, Graphics g) {
    menuTiger.drawAnchored(g, screenWidth, screenHeight, 40);
    slotCount = menu.getFrameX();
    visibleCount = listHeight / rowHeight;
    int topY = menuHeader.getHeight() + 20;
    int listH = visibleCount * rowHeight;
    int index = topIndex - 1;
    int rowY = topY;
    while (rowHeight + rowY <= topY + listH && index < slotCount - 1) {
      index++;
      // Every row is drawn; with no round to resume, enterState scrolls row 0 away instead.
      {
        StringBuffer itemText;
        // Row 3 shows text 312 while holeState is 5.
        if (3 == index && gs.settings.holeState == 5) {
          itemText = gs.strings.getString(312);
        } else {
          itemText = menu.render(gs.strings, index);
        }
        if (menu.getFrameY() == index) {
          menuSelect.drawAt(g, 0, rowY);
          rowScrollers[index].setTextWidth(menuSelect.getWidth() - 10);
          rowScrollers[index].setDirection(0);
          rowScrollers[index].drawScrolling(g, menuFont, itemText, menuSelect.getWidth() - 5,
              rowY + (menuSelect.getHeight() - menuFont.measureTextWidth(itemText) >> 1), 8448);
        } else {
          menuNonSelect.drawAt(g, 0, rowY);
          rowScrollers[index].setTextWidth(menuNonSelect.getWidth() - 10);
          rowScrollers[index].setDirection(1);
          rowScrollers[index].drawScrolling(g, menuFontAlt, itemText, 5,
              rowY + (menuSelect.getHeight() - menuFont.measureTextWidth(itemText) >> 1), 2304);
        }
        // rowY advances by one row height per drawn row.
        rowY = rowHeight + rowY;
      }
    }
  }

  /**
   * Run a menu action. Returns false when the group must not be switched.
   */
  public boolean runAction(GameManager gs, int action) {
    switch (action) {
    // -1 means no action, but the group switch still happens.
    case -1:
      return true;
    case 0:
      // Leaving the round setup group (11) restores the course from clubSetId and parses its holes
      // when that course is installed.
      if (((Integer) menuStack.peek()).intValue() == 11) {
        SaveData settings = gs.settings;
        byte courseSlot = gs.settings.clubSetId;
        settings.lastOwnedSlot = courseSlot;
        if (gs.settings.regionCompleted[courseSlot]) {
          gs.courseHoles.parseHoles(courseSlot);
        }
      }
      // When goBack empties the stack, the whole screen is popped off the display.
      if (!goBack(gs)) {
        gs.display2.popTop();
      }
      break;
    case 1:
      // On the root, a golfer or course that is not available falls back to slot 0 or 1, and the
      // start waits for a confirmation (command 27) unless holeStatusU is 1; in other groups
      // action 1 carries on into the checks below.
      if (menu.getCurrentFrame() == 0) {
        if (!gs.settings.regionUnlocked[gs.settings.lastClearedSlot]) {
          gs.settings.lastClearedSlot = 0;
        }
        if (!gs.settings.regionCompleted[gs.settings.lastOwnedSlot]) {
          gs.settings.lastOwnedSlot = 1;
        }
        if (gs.settings.holeStatusU != 1) {
          gs.messageBox.show(5, 220, 12, 4);
          gs.display2.pushScreen(gs.messageBox, 27, new Integer(action));
          return false;
        }
        dispatchNavigate(gs, action);
        break;
      }
    case 7:
    case 8:
    case 16:
      // Both the golfer and the course files must be installed, otherwise message 223 is shown.
      if (!gs.settings.regionUnlocked[gs.settings.lastClearedSlot] || !gs.settings.regionCompleted[gs.settings.lastOwnedSlot]) {
        gs.messageBox.show(5, 223, 12, 14);
        gs.display2.pushScreen(gs.messageBox, 0);
        return false;
      }
      if (gs.settings.holeStatusU != 1) {
        gs.messageBox.show(5, 220, 12, 4);
        gs.display2.pushScreen(gs.messageBox, 27, new Integer(action));
        return false;
      }
      dispatchNavigate(gs, action);
      break;
    case 2:
      gs.messageBox.show(5, 212, 12, 4);
      gs.display2.pushScreen(gs.messageBox, 8);
      break;
    case 3:
      handleSelect(gs);
      break;
    case 4:
      gs.messageBox.show(5, 218, 7, 4);
      gs.display2.pushScreen(gs.messageBox, 4);
      break;
    case 5:
      gs.messageBox.show(5, 215, 7, 4);
      gs.display2.pushScreen(gs.messageBox, 5);
      break;
    case 6:
      gs.settings.slotIndexI = gs.settings.slotIndexJ;
      // Restores the level saved by dispatchNavigate before starting with group 9.
      startRound(gs, 9);
      break;
    case 9:
      if (gs.settings.holeStatusU != 1) {
        gs.messageBox.show(5, 220, 12, 4);
        gs.display2.pushScreen(gs.messageBox, 27, new Integer(action));
        return false;
      }
      dispatchNavigate(gs, action);
      break;
    case 10:
      gs.initialized = true;
      gs.roundHandler.endRound();
      showRootMenu(gs);
      break;
    case 11:
      lastGroupIndex = menu.getFrameY();
      return openPakScreen(gs);
    case 12: {
      // Apply the options page
      gs.settings.optionM = soundEnabled;
      gs.settings.cameraSetting = cameraSetting;
      gs.settings.soundSetting = soundSetting;
      gs.settings.swingMeterSetting = swingMeterSetting;
      gs.settings.difficultySetting = difficultySetting;
      gs.settings.musicSetting = musicSetting;
      // The string table is reloaded only when the language really changed.
      if (gs.settings.languageId != languageId) {
        gs.settings.languageId = languageId;
        languageDirty = false;
        gs.loadStringTable();
      }
      if (!goBack(gs)) {
        gs.display2.popTop();
      }
      boolean saved = gs.settings.saveToFile();
      // Sound is enabled and the menu music checked, or sound is disabled; the result of the save
      // is returned.
      if (gs.settings.optionM != 0) {
        ResourceCache.getPlatform().enableSound();
        syncAudio(gs);
        return saved;
      }
      ResourceCache.getPlatform().disableSound();
      return saved;
    }
    case 13:
      // Discard the options page
      soundEnabled = gs.settings.optionM;
      if (soundEnabled == 0) {
        ResourceCache.getPlatform().stopPlayer();
        ResourceCache.getPlatform().disableSound();
      } else {
        ResourceCache.getPlatform().enableSound();
      }
      cameraSetting = gs.settings.cameraSetting;
      soundSetting = gs.settings.soundSetting;
      swingMeterSetting = gs.settings.swingMeterSetting;
      languageId = gs.settings.languageId;
      difficultySetting = gs.settings.difficultySetting;
      musicSetting = gs.settings.musicSetting;
      if (!goBack(gs)) {
        gs.display2.popTop();
      }
      return true;
    case 14:
      gs.messageBox.show(5, 217, 7, 4);
      gs.display2.pushScreen(gs.messageBox, 6);
      break;
    case 15:
      gs.messageBox.show(5, 216, 7, 4);
      gs.display2.pushScreen(gs.messageBox, 7);
      break;
    case 17:
      gs.readMgConfig();
      // Shows message 301 unless mgMode is 2, or mgMode is 3 with the product buyable; then
      // message 385 is pushed with command 29.
      if (gs.mgMode != 2 && (gs.mgMode != 3 || !GameManager.buyEnabled[productIndex])) {
        gs.messageBox.show(5, 301, 12, 14);
        gs.display2.pushScreen(gs.messageBox);
      } else {
        gs.messageBox.show(5, 385, 12, 4);
        gs.display2.pushScreen(gs.messageBox, 29);
      }
      return false;
    case 28: {
      int row = menu.getFrameY();
      // With rounds stored, the user is asked first (command 32 carries the row); row 0 opens the
      // login form and row 1 the registration form, while any other row continues into the case 20
      // code.
      if (gs.settings.totalRounds != 0) {
        gs.messageBox.show(5, 409, 7, 17);
        gs.display2.pushScreen(gs.messageBox, 32, new Integer(row));
        break;
      }
      if (row == 0) {
        return switchGroup(gs, 16);
      }
      if (row == 1) {
        return switchGroup(gs, 17);
      }
    }
    case 20:
      gs.messageBox.show(5, 427, -1, 20);
      gs.display2.pushScreen(gs.messageBox, 39);
      break;
    case 21:
      gs.messageBox.show(5, 427, -1, 20);
      gs.display2.pushScreen(gs.messageBox, 40);
      break;
    case 22:
      // Confirm the avatar once the preview matches the edited values
      backPressed = true;
      if (gender == savedGender && hairStyle == savedHairStyle && skinTone == savedSkinTone && bodyType == savedBodyType) {
        gs.settings.unlockH = hairStyle;
        gs.settings.unlockI = skinTone;
        gs.settings.unlockJ = bodyType;
        gs.settings.unlockG = gender;
        pendingReturn = true;
        gs.settings.saveToFile();
        animPlayer.load("back");
        break;
      }
      // A changed avatar clears savedGender and asks message 390 with command 31 instead of
      // confirming.
      savedGender = -1;
      gs.messageBox.show(6, 390, 7, 4);
      gs.display2.pushScreen(gs.messageBox, 31);
      break;
    case 23:
      // pendingReturn is held true only for the preview rebuild.
      pendingReturn = true;
      applyAvatarPreview();
      pendingReturn = false;
      break;
    case 24:
      gs.readMgConfig();
      if (gs.mgMode != 2 && (gs.mgMode != 3 || !GameManager.catEnabled[productIndex])) {
        gs.messageBox.show(5, 301, 12, 14);
        gs.display2.pushScreen(gs.messageBox);
      } else {
        gs.messageBox.show(5, 385, 12, 4);
        gs.display2.pushScreen(gs.messageBox, 29);
        productSelection = 1;
      }
      return false;
    case 25:
      // Sends the display command for its current stack size, then pushes this screen again and
      // shows the root menu.
      gs.messageBox.returnFlag = false;
      gs.display2.sendCommand(gs.display2.getStackSize());
      gs.display2.pushScreen(gs.menuScreen);
      showRootMenu(gs);
      break;
    case 27:
      // Without stored rounds message 407 is shown; otherwise message 410 asks with command 33.
      if (gs.settings.totalRounds == 0) {
        gs.messageBox.show(5, 407, 19, 0);
        gs.display2.pushScreen(gs.messageBox, 0);
        break;
      }
      gs.messageBox.show(5, 410, 7, 4);
      gs.display2.pushScreen(gs.messageBox, 33);
      break;
    case 31:
      // Restores the stored avatar's preview, goes back one group, then releases the animation.
      loadSavedAvatar(gs);
      runAction(gs, 0);
      releaseAvatar();
      break;
    case 32:
      gs.display2.pushScreen(gs.progressDialog, 6);
      break;
    case 33:
      gs.scorePanel.dispose();
      if (!goBack(gs)) {
        gs.display2.popTop();
      }
      break;
    case 34: {
      // Ask before deleting a golfer or course file; warn if it is in use
      int slotIdx = optionIds[cursorIndex];
      int messageCmd;
      int titleStrId;
      // A file counts as in use when it is the course at clubSetId (slot - 100) or the golfer at
      // currentHole; then title 439 and command 37 are used, and only while holeStatusU is not 1.
      if (gs.settings.holeStatusU != 1 && (slotIdx >= 100 && gs.settings.clubSetId == slotIdx - 100
          || gs.settings.currentHole == slotIdx)) {
        messageCmd = 37;
        titleStrId = 439;
      } else {
        messageCmd = 36;
        titleStrId = 435;
      }
      gs.messageBox.show(6, titleStrId, 7, 5, 0, optionTexts[cursorIndex]);
      gs.display2.pushScreen(gs.messageBox, messageCmd, new Integer(slotIdx));
      break;
    }
    default:
      break;
    }
    return true;
  }

  /**
   * Drops the animation player and releases the sprite holder; safe to call when neither exists.
   */
  public void releaseAvatar() {
    if (animPlayer != null) {
      animPlayer = null;
    }
    if (ironHolder != null) {
      ironHolder.release();
      ironHolder = null;
    }
  }

  /**
   * Does nothing; refreshGroup calls it for group 15.
   */
  void updateTournamentMenu(GameManager gs) {
  }

  /**
   * Paint a vertically centered list of selectable rows.
   */
  public void paintMenuRows(GameManager gs, Graphics g) {
    int itemY = creationHeader.getHeight() + 20;
    slotCount = menu.getFrameX();
    // Group 15 places its title using the menu header height, then lays the list out below the
    // creation header like the others.
    if (menu.getCurrentFrame() == 15) {
      itemY = menuHeader.getHeight() + 20;
    }
    switch (menu.getCurrentFrame()) {
    case 2:
      drawCenteredText(g, 34, itemY - 20);
      break;
    case 15:
      drawCenteredText(g, 346, itemY - 20);
      itemY = creationHeader.getHeight() + 20;
      break;
    case 19:
      drawCenteredText(g, 401, itemY - 20);
      break;
    case 24:
      drawCenteredText(g, 440, itemY - 20);
      break;
    default:
      break;
    }
    visibleCount = listHeight / rowHeight;
    if (visibleCount > slotCount) {
      visibleCount = slotCount;
    }
    int listH = visibleCount * rowHeight;
    // The list is centred in listHeight: 4 rows of 60 in a 300 px area give listY = itemY + 150 -
    // 120 = itemY + 30.
    int listY = itemY + ((listHeight >> 1) - (listH >> 1));
    int rowIdx = topIndex - 1;
    for (int y = listY; rowHeight + y <= listY + listH && rowIdx < slotCount - 1; y = rowHeight + y) {
      rowIdx++;
      StringBuffer entry = menu.render(gs.strings, rowIdx);
      if (menu.getFrameY() == rowIdx) {
        menuSelect.drawAt(g, 0, y);
        rowScrollers[rowIdx].setTextWidth(menuSelect.getWidth() - 10);
        rowScrollers[rowIdx].setDirection(0);
        rowScrollers[rowIdx].drawScrolling(g, menuFont, entry, menuSelect.getWidth() - 5,
            y + (menuSelect.getHeight() - menuFont.getMaxLineWidth()) / 2, 8448);
      } else {
        menuNonSelect.drawAt(g, 0, y);
        rowScrollers[rowIdx].setTextWidth(menuNonSelect.getWidth() - 10);
        rowScrollers[rowIdx].setDirection(1);
        rowScrollers[rowIdx].drawScrolling(g, menuFontAlt, entry, 5,
            y + (menuNonSelect.getHeight() - menuFontAlt.getMaxLineWidth()) / 2, 2304);
      }
    }
  }

  /**
   * Push a group on the menu stack and enter it.
   */
  public boolean switchGroup(GameManager gs, int groupId) {
    // A target of -1 means the row has no group to open; nothing is pushed.
    Log.log("Menu switchGroup() : " + groupId);
    boolean result;
    if (groupId == -1) {
      result = false;
    } else {
      menuStack.push(new Integer(groupId));
      menu.setCurrentFrame(groupId);
      enterState(gs, groupId);
      result = true;
    }
    return result;
  }

  /**
   * Reset the menu stack to the in-game menu (group 8).
   */
  public void resetMenu(GameManager gs) {
    // Clears the stack and starts again from the in-game menu with nothing else below it.
    menuStack.removeAllElements();
    menuStack.push(new Integer(8));
    menu.setCurrentFrame(8);
    menu.setFrameDelay(0);
    enterState(gs, 8);
  }

  /**
   * Paint the list of golfer and course files that can be deleted.
   */
  void paintRowList(GameManager gs, Graphics g) {
    int rowTop = creationHeader.getHeight() + 20;
    slotCount = optionCount;
    visibleCount = listHeight / rowHeight;
    if (visibleCount > slotCount) {
      visibleCount = slotCount;
    }
    int barHeight = visibleCount * rowHeight + 14;
    // The list is centred vertically and raised by 28: 4 rows of 40 give 240 - 80 - 28 = 132.
    int rowY = screenHeight / 2 - visibleCount * rowHeight / 2 - 28;
    paintScrollArrows(g, rowY, barHeight, visibleCount, slotCount, this.topIndex);
    // Each visible entry is drawn at x 10, in listFont when selected and altFont otherwise.
    for (int rowIdx = this.topIndex; rowIdx < this.topIndex + visibleCount; rowIdx++) {
      StringBuffer rowText = optionTexts[rowIdx];
      if (cursorIndex == rowIdx) {
        listFont.drawText(g, rowText, 10, rowY + (menuSelect.getHeight() >> 1), 2560);
      } else {
        altFont.drawText(g, rowText, 10, rowY + (menuNonSelect.getHeight() >> 1), 2560);
      }
      rowY = rowHeight + rowY;
    }
  }

  /**
   * Check if the current row takes plain digits (birth date or code).
   */
  boolean isSpecialState() {
    int state = menu.getCurrentFrame();
    int idx = menu.getFrameY();
    // Same test as the digit-only branch of handleKeyInput: the birth date row of group 17 and all
    // of group 20.
    return state == 17 && idx == 8 || state == 20;
  }

  /**
   * Called when entering a group: resets the cursor and lays out the list.
   */
  public boolean enterState(GameManager gs, int state) {
    // Cursor, multi-tap state and scrollers are reset for every group before its layout is chosen.
    pendingReturn = false;
    gs.flagH = pendingReturn;
    topIndex = 0;
    cursorIndex = 0;
    lastKey = -1;
    repeatCount = 0;
    rowHeight = 0;
    resetScrollers();
    // Column widths and maxListHeight are computed before the per-group layout, which reads them.
    applyTheme(gs, state);
    maxListHeight = availableHeight(state);
    menu.setFrameDelay(0);
    switch (state) {
    case 0: {
      // With holeStatusU 1, row 0 of the root is hidden: top and cursor start at 1 and the list is
      // one row shorter, clamped to maxListHeight.
      if (gs.settings.holeStatusU == 1) {
        topIndex = 1;
        cursorIndex = 1;
      }
      menu.frames[0].selected = cursorIndex;
      int count = menu.getFrameX();
      int rowCount = gs.settings.holeStatusU == 1 ? count - 1 : count;
      rowHeight = menuNonSelect.getHeight() + 14;
      listHeight = rowCount * rowHeight;
      if (listHeight > maxListHeight) {
        listHeight = maxListHeight;
      }
      scrollLabelA = new ScrollingText();
      scrollLabelB = new ScrollingText();
      scrollLabelC = new ScrollingText();
      // A pending dirty flag turns sound back on when returning to the root with sound enabled.
      if (dirty && soundEnabled == 1) {
        ResourceCache.getPlatform().enableSound();
        dirty = false;
      }
      break;
    }
    case 1:
      listHeight = menu.getFrameX() * listFont.getLineHeight();
      break;
    case 2:
    case 19:
    case 24:
      listHeight = maxListHeight;
      rowHeight = menuNonSelect.getHeight() + 14;
      break;
    case 3:
      listOffset = 0;
      // The stats list leaves four lines for the level title and its dots.
      listHeight = maxListHeight - (listFont.getLineHeight() << 2);
      break;
    case 4:
      listHeight = maxListHeight - listFont.getLineHeight();
      break;
    case 5:
      listHeight = maxListHeight - listFont.getLineHeight();
      break;
    case 6:
    case 14:
      subHeaderText = null;
      headerText = null;
      titleText = null;
      listHeight = maxListHeight - listFont.getLineHeight();
      break;
    case 7: {
      // The value scroller gets what remains right of the text column minus the right arrow width.
      int textWidth = columnRightX - columnWidth - arrowRight.getWidth();
      scrollLabelA.setTextWidth(textWidth);
      listHeight = menu.getFrameX() * listFont.getLineHeight();
      break;
    }
    case 8: {
      int rowTotal = menu.getFrameX();
      // Without an active round, or with holeState 1, row 0 of the pause menu is hidden the same
      // way as on the root.
      if (!gs.roundHandler.isActive() || gs.settings.holeState == 1) {
        topIndex = 1;
        cursorIndex = 1;
        rowTotal--;
      }
      menu.frames[8].selected = cursorIndex;
      rowHeight = menuNonSelect.getHeight() + 14;
      listHeight = rowTotal * rowHeight;
      if (listHeight > maxListHeight) {
        listHeight = maxListHeight;
      }
      break;
    }
    case 9:
      gs.scorePanel.prepare(gs);
      break;
    case 10: {
      int textWidth = columnRightX - columnWidth - arrowRight.getWidth();
      scrollLabelA.setTextWidth(textWidth);
      menu.frames[10].selected = cursorIndex;
      if (gs.settings.careerFlagB == 5) {
        listHeight = maxListHeight;
        break;
      }
      listHeight = menu.getFrameX() * listFont.getLineHeight();
      break;
    }
    case 11: {
      int textWidth = columnRightX - columnWidth - arrowRight.getWidth();
      scrollLabelA.setTextWidth(textWidth);
      // The course's holes are parsed only when the course is installed.
      if (gs.settings.regionCompleted[gs.settings.lastOwnedSlot]) {
        gs.courseHoles.parseHoles(gs.settings.lastOwnedSlot);
      }
      listHeight = maxListHeight;
      break;
    }
    case 12:
      listHeight = maxListHeight;
      productIndex = 0;
      productSelection = menu.getFrameY();
      loadLanguageTexts(gs);
      break;
    case 13: {
      int textWidth = columnRightX - columnWidth - arrowRight.getWidth();
      scrollLabelA.setTextWidth(textWidth);
      scrollLabelB.setTextWidth(textWidth);
      scrollLabelC.setTextWidth(textWidth);
      listHeight = menu.getFrameX() * listFont.getLineHeight();
      break;
    }
    case 15:
      // Both password buffers are emptied on entering group 15.
      if (gs.settings.regPassword.length() > 0) {
        gs.settings.regPassword.delete(0, gs.settings.regPassword.length());
      }
      if (gs.settings.loginPassword.length() > 0) {
        gs.settings.loginPassword.delete(0, gs.settings.loginPassword.length());
      }
      topIndex = 0;
      cursorIndex = 0;
      menu.getFrameX();
      menu.frames[15].selected = cursorIndex;
      rowHeight = menuNonSelect.getHeight() + 14;
      listHeight = maxListHeight;
      if (listHeight > maxListHeight) {
        listHeight = maxListHeight;
      }
      break;
    case 16:
      listHeight = menu.getFrameX() * (listFont.getMaxLineWidth() + 5);
      if (listHeight > maxListHeight) {
        listHeight = maxListHeight;
      }
      break;
    case 17:
      listHeight = menu.getFrameX() * (listFont.getMaxLineWidth() + 5);
      if (listHeight > maxListHeight) {
        listHeight = maxListHeight;
      }
      break;
    case 18:
      backPressed = false;
      rowHeight = creationSelect.getHeight() + 14;
      // Unless a confirm was rejected (savedGender -1), the edited avatar is loaded from settings,
      // the palettes are read and the preview is built.
      if (savedGender != -1) {
        listHeight = maxListHeight;
        hairStyle = gs.settings.unlockH;
        skinTone = gs.settings.unlockI;
        bodyType = gs.settings.unlockJ;
        gender = gs.settings.unlockG;
        loadPalettes();
        applyAvatarPreview();
      }
      break;
    case 20:
      // The code buffer starts empty.
      gs.settings.pinCode.setLength(0);
      // The code takes four digits; getTextLimit reads the length from cursorBase.
      cursorBase = 4;
      listHeight = maxListHeight;
      break;
    case 23: {
      // List the golfer and course files that exist on the device
      Vector<Integer> playerSlots = new Vector<Integer>();
      Vector<Integer> officialSlots = new Vector<Integer>();
      int i = 0;
      while (i < 6) {
        StringBuffer outBuf = new StringBuffer();
        gs.settings.appendRegionCode(i, outBuf, true);
        // A slot is listed only when its code is non-empty and the file exists.
        if (outBuf.length() != 0 && ResourceCache.exists(new String(outBuf))) {
          playerSlots.addElement(new Integer(i));
        }
        i++;
      }
      i = 0;
      while (i < 6) {
        StringBuffer outBuf = new StringBuffer();
        gs.settings.appendCourseCode(i, outBuf, true);
        if (outBuf.length() != 0 && ResourceCache.exists(new String(outBuf))) {
          officialSlots.addElement(new Integer(i));
        }
        i++;
      }
      optionCount = playerSlots.size() + officialSlots.size();
      // With no files, the menu goes back one group and shows message 438.
      if (optionCount == 0) {
        goBack(gs);
        gs.messageBox.show(5, 438, 19, 0);
        gs.display2.pushScreen(gs.messageBox);
        break;
      }
      optionTexts = new StringBuffer[optionCount];
      optionIds = new int[optionCount];
      int slotIdx = 0;
      i = 0;
      while (i < playerSlots.size()) {
        optionTexts[slotIdx] = gs.getItemLabel(((Integer) playerSlots.elementAt(i)).intValue());
        optionIds[slotIdx] = (Integer) playerSlots.elementAt(i);
        slotIdx++;
        i++;
      }
      // Course files are marked by adding 100 to their slot
      i = 0;
      while (i < officialSlots.size()) {
        optionTexts[slotIdx] = gs.getButtonLabel(((Integer) officialSlots.elementAt(i)).intValue());
        optionIds[slotIdx] = ((Integer) officialSlots.elementAt(i)).intValue() + 100;
        slotIdx++;
        i++;
      }
      // Rows are one line plus 14 px high for this list.
      rowHeight = listFont.getMaxLineWidth() + 14;
      listHeight = maxListHeight;
      cursorIndex = 0;
      break;
    }
    default:
      listHeight = menu.getFrameX() * listFont.getLineHeight();
      if (listHeight > maxListHeight) {
        listHeight = maxListHeight;
      }
      break;
    }
    // In text forms the caret is put at the end of the first field's text, capped at limit - 1.
    if (isMenuTitleState(state)) {
      menu.setFrameDelay(0);
      caretPos = (byte) Math.min(getTextForState(gs, state, menu.getFrameY()).length(),
          getTextLimit(state, menu.getFrameY()) - 1);
      lastKey = -1;
      repeatCount = 0;
    }
    // The soft keys of the new group are set before any painting.
    refreshGroup(gs);
    // Entering the root refreshes which regions are unlocked and completed; any other group stops
    // the player.
    if (state == 0) {
      gs.settings.refreshUnlockedRegions();
      gs.settings.refreshCrsRegions();
    } else {
      ResourceCache.getPlatform().stopPlayer();
      ResourceCache.getPlatform().stopPlayer();
    }
    return true;
  }

  void loadPalettes() {
    // pendingReturn blocks keys while the palettes are read; 36 bytes are read in all.
    pendingReturn = true;
    byte[] palData = PngImage.extractPalette(ResourceCache.loadEntry("pal"), 26);
    // paletteB: 6 colors x 3 RGB each, starting at offset 0
    int offset = 0;
    for (int i = 0; i < 6; i++) {
      paletteB[i][0] = palData[offset + i * 3 + 0] & 0xff;
      paletteB[i][1] = palData[offset + i * 3 + 1] & 0xff;
      paletteB[i][2] = palData[offset + i * 3 + 2] & 0xff;
    }
    // paletteC: 3 colors x 3 RGB starting at offset 18
    offset = 18;
    for (int i = 0; i < 3; i++) {
      paletteC[i][0] = palData[offset + i * 3 + 0] & 0xff;
      paletteC[i][1] = palData[offset + i * 3 + 1] & 0xff;
      paletteC[i][2] = palData[offset + i * 3 + 2] & 0xff;
    }
    // paletteA: 3 colors x 3 RGB starting at offset 27
    offset = offset + 9;
    for (int i = 0; i < 3; i++) {
      paletteA[i][0] = palData[offset + i * 3 + 0] & 0xff;
      paletteA[i][1] = palData[offset + i * 3 + 1] & 0xff;
      paletteA[i][2] = palData[offset + i * 3 + 2] & 0xff;
    }
    pendingReturn = false;
  }

  /**
   * Reset the menu stack to the root menu (group 0) with row 1 selected.
   */
  public void showRootMenu(GameManager gs) {
    // Clears the stack to the root group and passes 1 to setFrameDelay before entering it.
    menuStack.removeAllElements();
    menuStack.push(new Integer(0));
    menu.setCurrentFrame(0);
    menu.setFrameDelay(1);
    enterState(gs, 0);
  }

  /**
   * Left/right on the course info screen: golfer, course or level.
   */
  public boolean handleSliderKey(GameManager gs, int key) {
    switch (menu.getFrameY()) {
    case 0:
      cycleSecondarySlot(gs, key);
      scrollLabelA.reset();
      break;
    case 1:
      // A course change updates the soft key, parses the holes when the course is installed and
      // resets roundMode.
      cycleSlotKey(gs, key);
      onEvent(gs, 0, 1, 8);
      if (gs.settings.regionCompleted[gs.settings.lastOwnedSlot]) {
        gs.courseHoles.parseHoles(gs.settings.lastOwnedSlot);
      }
      gs.settings.roundMode = 0;
      break;
    case 2:
      gs.settings.slotIndexI = cycleIndex(key, gs.settings.slotIndexI, 3);
      gs.settings.roundMode = 0;
      break;
    default:
      break;
    }
    return gs.settings.saveToFile();
  }

  /**
   * Reset the item list used by the paint methods.
   */
  void resetItems() {
    // visibleCount starts at 7 on each rebuild, and callers may lower it afterwards.
    slotCount = 0;
    visibleCount = 7;
    rowOffset = 0;
  }

  /**
   * Preview the stored avatar.
   */
  void loadSavedAvatar(GameManager gs) {
    // Copies the stored avatar into the saved set so the preview shows it.
    savedGender = gs.settings.unlockG;
    savedHairStyle = gs.settings.unlockH;
    savedSkinTone = gs.settings.unlockI;
    savedBodyType = gs.settings.unlockJ;
    loadAvatarAnimation();
  }

  public boolean handleStepKey(GameManager gs, int key) {
    // Rows 0..2 cycle golfer, course and level, each resetting its own scroller, then save.
    switch (menu.getFrameY()) {
    case 0:
      cycleSecondarySlot(gs, key);
      scrollLabelA.reset();
      break;
    case 1:
      cycleSlotKey(gs, key);
      scrollLabelB.reset();
      break;
    case 2:
      gs.settings.slotIndexI = cycleIndex(key, gs.settings.slotIndexI, 3);
      scrollLabelC.reset();
      break;
    default:
      break;
    }
    return gs.settings.saveToFile();
  }

  public void addEmptyRow() {
    // A null value makes drawListRow draw the label only.
    addItem(itemBuffer, null, true);
  }

  /**
   * Start the play screen with the given group.
   */
  public void startRound(GameManager gs, int group) {
    // The group is passed as the command for the round screen, with no data.
    gs.display2.pushScreen(gs.roundHandler, group, ScreenManager.noData);
  }

  /**
   * Validate the registration form: name and e-mail, password of at least
   * 4 characters and a complete birth date.
   */
  boolean validateInput(GameManager gs) {
    // The e-mail needs a dot after the first character and at least one character after it: "a.b"
    // passes, while "ab." fails with message 371.
    int dotPos = gs.settings.regEmail.toString().indexOf('.');
    int msgId;
    if (gs.settings.regName.length() != 0 && gs.settings.regEmail.length() != 0 && dotPos > 0
        && gs.settings.regEmail.length() > ++dotPos) {
      if (gs.settings.regPassword.length() < 4) {
        msgId = 372;
      } else if (gs.settings.regBirthDate.length() < 8) {
        msgId = 396;
      } else {
        msgId = -1;
      }
    } else {
      msgId = 371;
    }
    boolean pushed;
    // Any failure shows its message with command 0; success pushes the progress dialog with
    // command 3.
    if (msgId != -1) {
      gs.messageBox.show(5, msgId, 19, 0);
      pushed = gs.display2.pushScreen(gs.messageBox, 0);
    } else {
      pushed = gs.display2.pushScreen(gs.progressDialog, 3);
    }
    return pushed;
  }

  /**
   * Scroll the list so that the cursor row is visible.
   */
  void scrollToCursor() {
    int cursor = this.cursorIndex;
    // With cursor 9, visibleCount 7 and topIndex 0, topIndex becomes 3.
    if (cursor < topIndex) {
      topIndex = cursor;
    } else if (cursor >= topIndex + visibleCount) {
      topIndex = cursor - visibleCount + 1;
    }
  }

  /**
   * Validate the login form: name and e-mail, password of at least 4 characters.
   */
  boolean validateSelection(GameManager gs) {
    // Same checks as validateInput, without the birth date; success pushes the progress dialog
    // with command 2.
    int dotPos = gs.settings.loginEmail.toString().indexOf('.');
    int msgId;
    if (dotPos > 0 && gs.settings.loginName.length() != 0 && gs.settings.loginEmail.length() != 0
        && gs.settings.loginEmail.length() > ++dotPos) {
      if (gs.settings.loginPassword.length() < 4) {
        msgId = 372;
      } else {
        msgId = -1;
      }
    } else {
      msgId = 371;
    }
    boolean pushed;
    if (msgId != -1) {
      gs.messageBox.show(5, msgId, 19, 0);
      pushed = gs.display2.pushScreen(gs.messageBox, 0);
    } else {
      pushed = gs.display2.pushScreen(gs.progressDialog, 2);
    }
    return pushed;
  }

  /**
   * Keypad input on the text entry forms. Keys -48..-57 are the digits
   * 0..9, -2 deletes the last character.
   */
  boolean handleKeyInput(GameManager gs, int key) {
    int state = menu.getCurrentFrame();
    int idx = menu.getFrameY();
    StringBuffer text = getTextForState(gs, state, idx);
    byte digit;
    // Keys -57..-48 give digits 9..0, so -50, -52, -54 and -56 are taken as digits here; -1 and -6
    // reach the default branch and return false, which leaves them to cursor movement.
    switch (key) {
    case -57:
      digit = 9;
      break;
    case -56:
      digit = 8;
      break;
    case -55:
      digit = 7;
      break;
    case -54:
      digit = 6;
      break;
    case -53:
      digit = 5;
      break;
    case -52:
      digit = 4;
      break;
    case -51:
      digit = 3;
      break;
    case -50:
      digit = 2;
      break;
    case -49:
      digit = 1;
      break;
    case -48:
      digit = 0;
      break;
    // -5 is swallowed in text forms.
    case -5:
      return true;
    case -2:
      // Characters are always deleted from the end; the caret steps back only when it is at or
      // past the end: "ABC" with caret 3 becomes "AB" with caret 2.
      if (text.length() <= caretPos && caretPos > 0) {
        caretPos--;
      }
      if (text.length() > 0) {
        text.deleteCharAt(text.length() - 1);
      }
      repeatCount = 0;
      lastKey = -1;
      return true;
    // Key 4 is left to handleCommand as a soft key.
    case 4:
      return false;
    default:
      digit = -1;
      break;
    }
    boolean handled;
    if (digit == -1) {
      handled = false;
    } else {
      repeatDeadline = System.currentTimeMillis() + 2000L;
      int limit = getTextLimit(state, idx);
      // Digit-only fields write the digit itself and move the caret at once, up to limit - 1.
      if (state == 17 && idx == 8 || state == 20) {
        // Digit-only fields: take the digit itself
        if (caretPos >= text.length()) {
          text.append(keypadChars[digit][0]);
        } else {
          text.setCharAt(caretPos, keypadChars[digit][0]);
        }
        if (caretPos < limit - 1) {
          caretPos++;
        }
      } else {
        // Multi-tap: repeated presses cycle through the key's characters
        cycleCharSlot(digit);
        // repeatCount is pre-incremented: after a new key it was 0, so the first press gives index
        // 1 ('A' on key 2); a repeat gives 'B', and on key 0, with one character, it always stays
        // 0.
        repeatCount = (byte) (++repeatCount % keypadChars[digit].length);
        char charToAdd = keypadChars[digit][repeatCount];
        if (caretPos >= text.length()) {
          text.append(charToAdd);
        } else {
          text.setCharAt(caretPos, charToAdd);
        }
      }
      handled = true;
    }
    return handled;
  }
}
