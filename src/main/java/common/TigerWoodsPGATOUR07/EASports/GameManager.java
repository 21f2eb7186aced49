/*
 * Central application object that configures the game and maps small ids to localized text. The
 * constructor loads a bundled property resource into the midlet properties. From them it derives
 * the server URLs, the cheat and stat-boost flags and the product-offer configuration, then
 * publishes itself as the shared instance. init must run next: it sets up the resource cache, a
 * screen manager, images, five text renderers and the game states. It then restores saved settings
 * or picks a language from the forced or device locale, loads the matching string table and shows
 * the intro screen. Most other methods read that string table, so they rely on init having loaded
 * it.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.app.activity.AppContext;
import common.cache.PngImage;
import common.cache.ResourceCache;
import common.cache.ScreenManager;
import common.cache.StringTable;
import common.cache.TextBuilder;
import common.cache.TextRenderer;
import common.cache.TileDataParser;
import common.javax.microedition.lcdui.DisplayManager;
import common.javax.microedition.lcdui.Graphics;
import common.javax.microedition.midlet.MidletBase;
import common.render.TrigMath;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

public class GameManager extends MidletBase implements SoundIds {

    public static long lastUpdateTime;
    /**
     * Assigned near the end of the constructor; getInstance returns null until a GameManager has
     * been built.
     */
    static GameManager instance;
    /**
     * Filled by readMgConfig from MG_PRODUCTS; productCount is its length, or 0 when no known code
     * was listed.
     */
    public static String productCodes[];
    /**
     * Two slots per product: index 2*i holds the MG_BUYURI_ value and 2*i+1 the MG_CATURI_ value
     * of productCodes[i]. A slot stays null when its property is missing or blank.
     */
    public static String productUris[];
    public static int productCount;
    /**
     * Set by init whenever a locale string was found, even one that matches no supported language.
     */
    static boolean localeForced;
    public static boolean cheatEnabled;
    /**
     * Stays -1 until init maps a locale: 0 for a "menu" locale, and 1 to 5 for en, fr, it, de, es.
     * Only values above 0 are written into settings.languageId.
     */
    static int localeIndex = -1;
    /**
     * Parallel to productCodes; entry i is true only when product i has a non-blank buy or cat URI
     * respectively.
     */
    public static boolean buyEnabled[];
    public static boolean catEnabled[];
    /**
     * Parallel vectors: messageTimes holds the Long start time of the message at the same index,
     * and render drops both entries once messageTimeout milliseconds have passed.
     */
    static Vector messages = new Vector();
    static Vector messageTimes = new Vector();
    static int messageTimeout = 4000;
    /**
     * Shared output of getFormattedValue, which clears it and appends a unit label; callers must
     * read it before the next call overwrites it.
     */
    public static final StringBuffer scratch = new StringBuffer(10);
    HoleScene holeScene;
    public HoleScorePanel scorePanel;
    ProgressDialog progressDialog;
    int screenHeight;
    int screenWidth;
    PngImage softkeyLine;
    PngImage softkeys;
    TextRenderer font;
    TextRenderer bigFont;
    TextRenderer paletteFont;
    TextRenderer hudFont;
    TextRenderer paletteHudFont;
    boolean disposed;
    /**
     * A nonzero value is a queued command; drawSoftKeys sends it once and resets it to 0.
     */
    public int pendingCommand;
    public boolean flagH;
    /**
     * 1 unless readMgConfig finds a WAP mode with products: 2 for "wap", 3 for "wapstatic".
     */
    public byte mgMode;
    public boolean gamEnabled;
    ScreenManager display2;
    IntroScreen introScreen;
    LoadingState menuScreen;
    GameStateHandler roundHandler;
    MessageBoxState messageBox;
    LoadingState2 loadingScreen;
    CourseHoles courseHoles;
    StringTable strings;
    /**
     * Defaults; the constructor and loadGamUrl replace them with property values when those are
     * present.
     */
    public String gamUrl = "http://apollo.example:81/jeadmin/jcm.jsp?";
    public String jeServerUrl = "http://apollo.example:81/jeadmin/jcmenc.jsp?Tiger09&";
    public String gamServerUrl = "http://apollo.example:81/jeadmin/jcm.jsp?";
    public boolean serverEnabled;
    public TextBuilder buffer;
    public int selectedIndex;
    public int hoveredIndex;
    public boolean initialized;
    /**
     * True unless the EnableStatBoost property is exactly "true".
     */
    public boolean statBoostDisabled;
    SaveData settings;

    public GameManager() {
        serverEnabled = true;
        buffer = new TextBuilder(100);
        selectedIndex = -1;
        hoveredIndex = -1;
        // An IOException while reading or loading the resource is only printed, and construction
        // continues.
        try (java.io.InputStream jad = AppContext.openRawResource2(R.raw.jad)) {
            Properties properties = new Properties();
            properties.load(jad);
            setProperties(properties);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        initialized = true;
        // These calls must follow setProperties, since readMgConfig and loadGamUrl read the loaded
        // properties.
        readMgConfig();
        loadGamUrl();
        String s = getProperty("JE-Server-URL");
        if (s != null) {
            jeServerUrl = s;
        }
        // Reads the same property loadGamUrl uses for gamUrl, so both fields end up with the same
        // override.
        s = getProperty("JE-GAM-Server-URL");
        if (s != null) {
            gamServerUrl = s;
        }
        s = getProperty("EnableCheat");
        // The comparison is exact and case-sensitive: "True" leaves cheats off.
        if (s != null && s.equals("true")) {
            cheatEnabled = true;
        }
        s = getProperty("EnableStatBoost");
        if (s == null || !s.equals("true")) {
            statBoostDisabled = true;
        } else {
            statBoostDisabled = false;
        }
        instance = this;
        // settings is created after instance is published; init reads and fills it.
        settings = new SaveData();
    }

    public static void debug(String s) {
    }

    /*
     * Keeps only the known product codes from a comma-separated list.
     */
    private String[] splitProducts(String s) {
        // Empty or null input returns null, while input with no known code returns an empty array.
        String codes[] = null;
        if (s != null && s.length() != 0) {
            Vector vector = new Vector();
            // Splits on commas (character 44). For "tet,xyz,bej" it keeps "tet", drops "xyz", and
            // keeps the final comma-free token "bej", giving {"tet","bej"}. Duplicates are kept,
            // and tokens are not trimmed, so " bej" is dropped.
            for (; s != null;) {
                if (s.indexOf(44) == -1) {
                    // Only the exact tokens "tet" and "bej" are kept.
                    if (s.equals("tet") || s.equals("bej")) {
                        vector.addElement(s);
                    }
                    s = null;
                } else {
                    String token = s.substring(0, s.indexOf(44));
                    if (token.equals("tet") || token.equals("bej")) {
                        vector.addElement(token);
                    }
                    s = s.substring(s.indexOf(44) + 1);
                }
            }

            codes = new String[vector.size()];
            vector.copyInto(codes);
        }
        return codes;
    }

    public static GameManager getInstance() {
        return instance;
    }

    /*
     * Appends the unit label for the given type to scratch and returns the converted value.
     */
    public int getFormattedValue(int input, int attrSource, int type) {
        scratch.setLength(0);
        // type selects one of two unit systems (0 or 1) and attrSource the quantity within it. An
        // unknown attrSource leaves scratch empty and returns 0.
        switch (type) {
            case 1: // '\001'
                switch (attrSource) {
                    case 0: // '\0'
                        scratch.append(strings.getString(125));
                        return CourseHud.fixedToPixel(input);

                    case 1: // '\001'
                        scratch.append(strings.getString(122));
                        return CourseHud.fixedToPixel(input * 100);

                    case 2: // '\002'
                        scratch.append(strings.getString(122));
                        // The low four bits are dropped before scaling: input 48 becomes 3*100 =
                        // 300 before fixedToPixel.
                        return CourseHud.fixedToPixel((input >> 4) * 100);

                    case 3: // '\003'
                        scratch.append(strings.getString(119));
                        // Integer division truncates toward zero, so input 1999 becomes 1.
                        return CourseHud.fixedToPixel(input / 1000);

                    case 4: // '\004'
                    case 5: // '\005'
                        scratch.append(strings.getString(44));
                        return CourseHud.fixedToPixel(input);
                }
                break;

            case 0: // '\0'
                switch (attrSource) {
                    case 0: // '\0'
                        scratch.append(strings.getString(124));
                        return TrigMath.fixedToInt(CourseHud.toFixedScale(input));

                    case 1: // '\001'
                        scratch.append(strings.getString(123));
                        return TrigMath.fixedToInt(CourseHud.toMetersScaled(input));

                    case 2: // '\002'
                        scratch.append(strings.getString(121));
                        // The shift by 8 divides by 256, rounding toward negative infinity.
                        return CourseHud.toFixedByte(input) >> 8;

                    case 3: // '\003'
                        scratch.append(strings.getString(118));
                        return TrigMath.fixedToInt(CourseHud.toDistanceYards(input));

                    case 4: // '\004'
                        scratch.append(strings.getString(43));
                        return TrigMath.fixedToInt(CourseHud.toFixedScale(input));

                    case 5: // '\005'
                        scratch.append(strings.getString(45));
                        return TrigMath.fixedToInt(CourseHud.toMetersScaled(input));
                }
                break;

            default:
                return 0;
        }
        return 0;
    }

    /**
     * Ids 0 to 4 map to consecutive strings 135 to 139, and id 5 to string 154; any other id gives
     * null.
     */
    StringBuffer getOptionLabel(byte id) {
        switch (id) {
            case 0: // '\0'
                return strings.getString(135);

            case 1: // '\001'
                return strings.getString(136);

            case 2: // '\002'
                return strings.getString(137);

            case 3: // '\003'
                return strings.getString(138);

            case 4: // '\004'
                return strings.getString(139);

            case 5: // '\005'
                return strings.getString(154);
        }
        return null;
    }

    public void init() {
        ResourceCache.init();
        ResourceCache.registerHandler(ResourceCache.TYPE_CUSTOM, new TileDataParser());
        // Creates the screen manager that owns the current screen and receives queued commands;
        // setActive switches it on before any screen is set.
        display2 = new ScreenManager(this, 30);
        display2.setActive(true);
        // Fixed logical screen size; drawSoftKeys positions labels from these values.
        screenWidth = 320;
        screenHeight = 480;
        // Each asset is guarded by a null check, so calling init again reuses images and fonts
        // that are already loaded.
        if (softkeyLine == null) {
            softkeyLine = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "sk_line");
        }
        if (softkeys == null) {
            softkeys = (PngImage) ResourceCache.load(ResourceCache.TYPE_PNG, "softkeys");
        }
        if (font == null) {
            font = new TextRenderer("font",
                    "!\"#$%'.;0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz,:-()`=*/?\u00a1\u00b0\u00bf\u00c0\u00c1\u00c4\u00c8\u00c9\u00ca\u00d3\u00d6\u00dc\u00df\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00cc\u00cd\u00ce\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc&@+<>[]_{}\\^\u00a9\u00ae\u2122\u00e2",
                    0);
        }
        if (bigFont == null) {
            bigFont = new TextRenderer("bigfont",
                    "!\"#$%'.;0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz,:-()`=*/?\u00a1\u00b0\u00bf\u00c0\u00c1\u00c4\u00c8\u00c9\u00ca\u00d3\u00d6\u00dc\u00df\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00cc\u00cd\u00ce\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc&@+<>[]_{}\\^\u00a9\u00ae\u2122\u00e2",
                    0);
        }
        if (paletteFont == null) {
            // The palette variants load the same "font" and "hud_font" images as the plain fonts,
            // but with a palette extracted from the "pal" resource (argument 28 here, 30 for the
            // HUD copy).
            byte[] palette = PngImage.extractPalette(ResourceCache.loadEntry("pal"), 28);
            paletteFont = new TextRenderer("font",
                    "!\"#$%'.;0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz,:-()`=*/?\u00a1\u00b0\u00bf\u00c0\u00c1\u00c4\u00c8\u00c9\u00ca\u00d3\u00d6\u00dc\u00df\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00cc\u00cd\u00ce\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc&@+<>[]_{}\\^\u00a9\u00ae\u2122\u00e2",
                    0, palette);
        }
        if (hudFont == null) {
            // The HUD character set holds only capitals, digits, '.', '/', '-' and a few accented
            // capitals.
            hudFont = new TextRenderer("hud_font",
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789./-\u00c0\u00c1\u00c4\u00c7\u00c8\u00c9\u00cc\u00d1\u00d3\u00da\u00dc",
                    1);
        }
        if (paletteHudFont == null) {
            byte[] palette = PngImage.extractPalette(ResourceCache.loadEntry("pal"), 30);
            paletteHudFont = new TextRenderer("hud_font",
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789./-\u00c0\u00c1\u00c4\u00c7\u00c8\u00c9\u00cc\u00d1\u00d3\u00da\u00dc",
                    1, palette);
        }
        loadingScreen = new LoadingState2();
        menuScreen = new LoadingState();
        roundHandler = new GameStateHandler();
        messageBox = new MessageBoxState();
        introScreen = new IntroScreen();
        progressDialog = new ProgressDialog();
        // Passes the track id table inherited from SoundIds to the platform layer.
        ResourceCache.getPlatform().setTrackIds(soundIds);
        // Locale detection runs only when no saved settings load; otherwise the saved languageId
        // is kept and localeIndex is left untouched.
        if (!settings.loadFromFile()) {
            String locale = getProperty("Force-Locale");
            if (locale != null) {
                locale = locale.toLowerCase();
                // A Force-Locale value containing none of the supported substrings is discarded,
                // so the device's microedition.locale is used instead.
                if (locale.indexOf("menu") < 0 && locale.indexOf("en") < 0 && locale.indexOf("fr") < 0
                        && locale.indexOf("it") < 0 && locale.indexOf("de") < 0 && locale.indexOf("es") < 0) {
                    locale = null;
                }
            }
            if (locale == null) {
                locale = System.getProperty("microedition.locale");
            }
            if (locale != null) {
                localeForced = true;
                // Matching is by substring in this order, and the first hit wins. "fr_ca" gives 2,
                // but "de_en" contains "en" and gives 1. "menu" is tested first because it also
                // contains "en".
                if (locale.indexOf("menu") >= 0) {
                    localeIndex = 0;
                } else if (locale.indexOf("en") >= 0) {
                    localeIndex = 1;
                } else if (locale.indexOf("fr") >= 0) {
                    localeIndex = 2;
                } else if (locale.indexOf("it") >= 0) {
                    localeIndex = 3;
                } else if (locale.indexOf("de") >= 0) {
                    localeIndex = 4;
                } else if (locale.indexOf("es") >= 0) {
                    localeIndex = 5;
                }
            }
        }
        // Index 0 and -1 leave languageId as loaded or defaulted, and getLocaleCode then falls
        // back to "en" for values outside 1 to 5.
        if (localeIndex > 0) {
            settings.languageId = (byte) localeIndex;
        }
        // Must come after languageId is settled, because loadStringTable picks the table name from
        // getLocaleCode.
        loadStringTable();
        display2.setScreen(introScreen);
        // After the hand-off, the intro screen is reached only through the screen manager.
        introScreen = null;
    }

    /**
     * Quits the game: releases what destroy releases, then ends the midlet and its activity.
     */
    public void quit() {
        destroy(true);
        exit();
    }

    public void setPendingCommand(int pendingCommand) {
        this.pendingCommand = pendingCommand;
    }

    /**
     * The label lives at string 155 plus keyId.
     */
    StringBuffer getKeyLabel(byte keyId) {
        return strings.getString(keyId + 155);
    }

    /**
     * Draws the first 15 messages down the top-left corner, one line height apart. Expired entries
     * are removed from both vectors, and i steps back so the entry shifted into that slot is not
     * skipped.
     */
    public void render(Graphics g) {
        if (messages != null && font != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (i < 15) {
                    if ((Long) messageTimes.elementAt(i) + messageTimeout < System.currentTimeMillis()) {
                        messages.removeElementAt(i);
                        messageTimes.removeElementAt(i);
                        i--;
                    } else {
                        String message = (String) messages.elementAt(i);
                        font.drawText(g, new StringBuffer(message), 4, font.getLineHeight() * i + 4, 2048);
                    }
                } else {
                    // For entries beyond the first 15, this sum equals the current time, so each
                    // frame restarts their timeout. They expire only after moving into the first
                    // 15.
                    long startTime = ((Long) messageTimes.elementAt(i)).longValue();
                    long tempTime = startTime + (System.currentTimeMillis() - startTime);
                    messageTimes.setElementAt(new Long(tempTime), i);
                }
            }
        }
    }

    public void drawSoftKeys(Graphics g, int leftText, int rightText, boolean noBar) {
        // The soft-key bar: the left and right labels are text ids, -1 for none; true leaves out
        // the bar under them.
        int top = screenHeight - softkeys.getHeight();
        if (!noBar) {
            softkeys.drawAt(g, 0, top);
        }
        // Precedence makes this top += (barHeight - lineHeight) >> 1, which centres the labels in
        // the bar. A 40-pixel bar with a 16-pixel line puts text 12 pixels below the bar top.
        top += softkeys.getHeight() - font.getLineHeight() >> 1;
        if (leftText >= 0) {
            font.drawText(g, strings.getString(leftText), 4, top);
        }
        if (rightText >= 0) {
            font.drawText(g, strings.getString(rightText), screenWidth - 4, top, 8192);
        }
        // The command is cleared before sending, so it goes out exactly once. The screen manager
        // is marked in transition and receives message 28673 carrying the command.
        if (pendingCommand != 0) {
            int cmd = pendingCommand;
            pendingCommand = 0;
            display2.inTransition = true;
            display2.sendToTop(28673, cmd);
        }
    }

    /**
     * The flag is not read. The method drops the soft-key line image and asks the platform layer
     * to stop and release its resources.
     */
    @Override
    public void destroy(boolean flag) {
        if (softkeyLine != null) {
            softkeyLine = null;
        }
        ResourceCache.getPlatform().stopAndRelease();
    }

    /**
     * Builds a key from the course code for level followed by a two-digit segment number. Segment
     * 0 counts as 1, and 7 becomes "07" while 12 stays "12". Returns false, without the segment,
     * when searchKey is still empty after the course code is appended.
     */
    protected boolean appendSegment(GameManager gameManager, byte level, byte segment, StringBuffer searchKey) {
        StringBuffer temp1 = new StringBuffer(4);
        StringBuffer temp2 = new StringBuffer(3);
        gameManager.settings.appendCourseCode(level, temp1, false);
        if (segment == 0) {
            segment = 1;
        }
        if (segment < 10) {
            temp2.append(String.valueOf("0" + segment));
        } else {
            temp2.append(segment);
        }
        searchKey.append(temp1);
        if (searchKey.length() > 0) {
            searchKey.append(temp2);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ids 0 to 3 map to strings 98 to 101, ids 4 and 5 to strings 103 and 102 in swapped order,
     * and id 6 to 289; others give null.
     */
    protected StringBuffer getItemLabel(int charId) {
        switch (charId) {
            case 0: // '\0'
                return strings.getString(98);

            case 1: // '\001'
                return strings.getString(99);

            case 2: // '\002'
                return strings.getString(100);

            case 3: // '\003'
                return strings.getString(101);

            case 4: // '\004'
                return strings.getString(103);

            case 5: // '\005'
                return strings.getString(102);

            case 6: // '\006'
                return strings.getString(289);
        }
        return null;
    }

    @Override
    public void resume() {
        // Only the first call makes display2 the current displayable; setting disposed then turns
        // later calls into no-ops.
        if (!disposed) {
            DisplayManager dm = DisplayManager.getInstance(this);
            dm.setCurrent(display2);
            disposed = true;
        }
    }

    /**
     * The id is offset by 173 into the string table. Strings 175, 176 and 178 are templates that
     * take a distance. A constant is passed through sqrtFixed, shifted right by 4 and converted by
     * getFormattedValue, with swingMeterSetting as the unit type. The number and the unit label
     * left in scratch are then filled into the template. Any other id returns the plain string.
     */
    StringBuffer getStatusText(byte id) {
        int index = id + 173;
        StringBuffer str = strings.getString(index);
        int distance = 0;
        switch (index) {
            case 175: // '\257'
                distance = getFormattedValue(TrigMath.sqrtFixed(48161) >> 4, 5, settings.swingMeterSetting);
                break;

            case 176: // '\260'
                distance = getFormattedValue(TrigMath.sqrtFixed(22608884) >> 4, 4, settings.swingMeterSetting);
                break;

            case 178: // '\262'
                distance = getFormattedValue(TrigMath.sqrtFixed(85619) >> 4, 5, settings.swingMeterSetting);
                break;

            default:
                return str;
        }
        buffer.setText(str).formatInt(distance).formatString(scratch);
        // The result is the shared buffer, so a later formatting call through buffer changes text
        // already returned.
        str = buffer.getBuffer();
        return str;
    }

    /**
     * Ids 0 to 3 map to strings 104 to 107, id 4 to 411 and id 5 to 109; others give null.
     */
    protected StringBuffer getButtonLabel(int id) {
        switch (id) {
            case 0: // '\0'
                return strings.getString(104);

            case 1: // '\001'
                return strings.getString(105);

            case 2: // '\002'
                return strings.getString(106);

            case 3: // '\003'
                return strings.getString(107);

            case 4: // '\004'
                return strings.getString(411);

            case 5: // '\005'
                return strings.getString(109);
        }
        return null;
    }

    /**
     * mgMode stays 1 on every early return. Both property values are lowercased and trimmed, so
     * "WapStatic " is read as "wapstatic".
     */
    public void readMgConfig() {
        mgMode = 1;
        String wapStatic = getProperty("MG_Impl");
        String products = getProperty("MG_PRODUCTS");
        if (wapStatic != null) {
            wapStatic = wapStatic.toLowerCase().trim();
        }
        if (products != null) {
            products = products.toLowerCase().trim();
        }
        if (wapStatic == null || wapStatic.equals("off")) {
            return;
        }
        // Only "wap", "wapstatic" and "static" go on; "off", a missing value or anything else
        // returns with mode 1.
        if (!wapStatic.equals("wap") && !wapStatic.equals("wapstatic") && !wapStatic.equals("static")) {
            return;
        }
        // "wap" requires HandsetSupportsWAP; "wapstatic" and "static" continue without it, and
        // their mode is settled below.
        if (wapStatic.equals("wap") && !isWapSupported()) {
            return;
        }
        if (products == null) {
            return;
        }
        mgMode = 1;
        productCount = 0;
        productCodes = splitProducts(products);
        if (productCodes == null || productCodes.length == 0) {
            return;
        }
        productCount = productCodes.length;
        buyEnabled = new boolean[productCount];
        catEnabled = new boolean[productCount];
        productUris = new String[productCount << 1];
        for (int i = 0; i < productCount; i++) {
            buyEnabled[i] = false;
            catEnabled[i] = false;
            String code = productCodes[i];
            // Property keys use the uppercased code, so product "tet" reads MG_BUYURI_TET and
            // MG_CATURI_TET.
            code = code.toUpperCase();
            String buyUri = getProperty("MG_BUYURI_" + code);
            String catUri = getProperty("MG_CATURI_" + code);
            if (buyUri != null) {
                buyUri = buyUri.trim();
                if (buyUri.length() != 0) {
                    buyEnabled[i] = true;
                    productUris[i << 1] = buyUri;
                }
            }
            if (catUri != null) {
                catUri = catUri.trim();
                if (catUri.length() != 0) {
                    catEnabled[i] = true;
                    productUris[(i << 1) + 1] = catUri;
                }
            }
        }

        // Products and URIs are filled either way. "static", or "wapstatic" on a handset without
        // WAP, keeps mode 1. For example, MG_Impl "wapstatic", MG_PRODUCTS "tet",
        // HandsetSupportsWAP "Yes" and a MG_BUYURI_TET value give productCount 1, buyEnabled[0]
        // true and mgMode 3.
        if (wapStatic.equals("static") || (wapStatic.equals("wapstatic") && !isWapSupported())) {
            mgMode = 1;
            return;
        }
        if (wapStatic.equals("wapstatic")) {
            mgMode = 3;
        } else if (wapStatic.equals("wap")) {
            mgMode = 2;
        }
    }

    /**
     * Returns a fixed value for indexes 0 to 5, and -1 for anything else.
     */
    protected short getCodeForIndex(int index) {
        switch (index) {
            case 0: // '\0'
                return 231;

            case 1: // '\001'
                return 234;

            case 2: // '\002'
                return 240;

            case 3: // '\003'
                return 237;

            case 4: // '\004'
                return 413;

            case 5: // '\005'
                return 246;
        }
        return -1;
    }

    public boolean isWapSupported() {
        // The check is case-insensitive but untrimmed, so "YES" counts and " yes" does not.
        String s = getProperty("HandsetSupportsWAP");
        if (s == null) {
            return false;
        }
        s = s.toLowerCase();
        return s.equals("yes");
    }

    protected StringBuffer getHintText(int c) {
        switch (c) {
            case 0: // '\0'
                return strings.getString(110);

            case 1: // '\001'
                return strings.getString(111);

            case 2: // '\002'
                return strings.getString(112);

            case 3: // '\003'
                return strings.getString(113);

            case 4: // '\004'
                return strings.getString(412);

            case 5: // '\005'
                return strings.getString(115);
        }
        return null;
    }

    public void loadGamUrl() {
        String s = getProperty("JE-GAM-Server-URL");
        if (s != null) {
            gamUrl = s;
        }
        s = getProperty("JE-GAM-Enabled");
        // gamEnabled is reset before the check, so only an exact "true" turns it on.
        gamEnabled = false;
        if (s != null && s.equals("true")) {
            gamEnabled = true;
        }
    }

    public String getLocaleCode() {
        String code = "en";
        // Uses the same 1 to 5 order init assigns to localeIndex; 0 and any other value give "en".
        switch (settings.languageId) {
            case 1: // '\001'
                code = "en";
                break;

            case 2: // '\002'
                code = "fr";
                break;

            case 3: // '\003'
                code = "it";
                break;

            case 4: // '\004'
                code = "de";
                break;

            case 5: // '\005'
                code = "es";
                break;

            default:
                code = "en";
                break;
        }
        return code;
    }

    /**
     * Ids 0 to 3 map to strings 283 to 286, ids 4 and 5 to 288 and 287 in swapped order, and id 6
     * to 289; others give null.
     */
    protected StringBuffer getMessageText(int id) {
        switch (id) {
            case 0: // '\0'
                return strings.getString(283);

            case 1: // '\001'
                return strings.getString(284);

            case 2: // '\002'
                return strings.getString(285);

            case 3: // '\003'
                return strings.getString(286);

            case 4: // '\004'
                return strings.getString(288);

            case 5: // '\005'
                return strings.getString(287);

            case 6: // '\006'
                return strings.getString(289);
        }
        return null;
    }

    /**
     * Unlike the other id mappers, an unknown id returns string 35 instead of null.
     */
    protected StringBuffer getMenuText(int id) {
        switch (id) {
            case 0: // '\0'
                return strings.getString(116);

            case 1: // '\001'
                return strings.getString(192);

            case 2: // '\002'
                return strings.getString(193);

            case 3: // '\003'
                return strings.getString(166);

            case 4: // '\004'
                return strings.getString(195);

            case 5: // '\005'
                return strings.getString(196);

            case 7: // '\007'
                return strings.getString(130);

            case 6: // '\006'
                return strings.getString(197);

            case 8: // '\b'
                return strings.getString(81);

            case 9: // '\t'
                return strings.getString(194);
        }
        return strings.getString(35);
    }

    protected void loadStringTable() {
        // The current table is released before loading its replacement, so a language change does
        // not keep two tables cached.
        if (strings != null) {
            ResourceCache.release(strings);
            strings = null;
        }

        // Loads the table named by the language code and falls back to "en" when that load returns
        // null. If "en" also fails, strings stays null.
        strings = (StringTable) ResourceCache.load(ResourceCache.TYPE_TEXT, getLocaleCode());
        if (strings == null) {
            strings = (StringTable) ResourceCache.load(ResourceCache.TYPE_TEXT, "en");
        }
    }

    /**
     * Ids 0 to 2 map to strings 46 to 48; others give null.
     */
    StringBuffer getTipText(int id) {
        switch (id) {
            case 0: // '\0'
                return strings.getString(46);

            case 1: // '\001'
                return strings.getString(47);

            case 2: // '\002'
                return strings.getString(48);
        }
        return null;
    }

    @Override
    public void pause() {
    }

    public StringTable getStrings() {
        return strings;
    }

}
