/*
 * Plays the online pages as a player would, on one Device whose game must first pass the intro
 * screen and reach main menu group 0. Every step sends a key or tap, then polls the game until the
 * effect shows, failing with a labelled assertion after a timeout. After a menu or message box
 * changes, settle waits a second, because the menu ignores input during that time. Message boxes
 * are told apart by a private textId read by reflection. Forms are filled by tapping TouchHandler
 * hot spots found by their labels.
 */
package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.assertTrue;

import common.cache.HotSpot;
import common.cache.MenuItem;
import common.cache.TouchHandler;
import java.io.IOException;
import org.robolectric.util.ReflectionHelpers;
import stubs.GameServer;

/** What a player does on the online pages: menus by keys, forms on the on-screen keyboard. */
class OnlineSteps {
    /**
     * Set only when the constructor is asked for a running server; otherwise null, which stop
     * checks before stopping it.
     */
    final GameServer server;
    /**
     * Field initialisers run before the constructor body, so the device is already started and
     * game is known when the body begins waiting.
     */
    final Device device = Device.start();
    final GameManager game = device.game();
    final MenuScreen menu;

    /** Starts the stand-in server (unless down) and the game: first start in English, up to the main menu. */
    OnlineSteps(boolean serverUp) throws IOException {
        server = serverUp ? GameServer.start(8099) : null;
        // On a first start the intro screen asks for a language; fire takes the one under the
        // cursor.
        assertTrue(device.waitFor(10000, () -> game.display2.currentScreen() instanceof IntroScreen));
        device.key("fire");
        assertTrue(device.waitFor(40000, () -> game.display2.currentScreen() == game.menuScreen));
        menu = game.menuScreen.loader;
        // The loader's menu is built after the screen switches, so it may still be null when the
        // menu screen first shows.
        assertTrue(device.waitFor(5000, () -> menu.menu != null && group() == 0));
    }

    void stop() {
        device.stop();
        if (server != null) server.stop();
    }

    boolean onMenu(int group) {
        return device.waitFor(5000, () -> game.display2.currentScreen() == game.menuScreen && group() == group);
    }

    int group() {
        return menu.menu.getCurrentFrame();
    }

    /** The text id of the row under the cursor. */
    int row() {
        // Reads the item at the cursor's row within the current frame; textId is the string id
        // shown on that row.
        return ((MenuItem) menu.menu.frames[group()].items.elementAt(menu.menu.getFrameY())).textId;
    }

    /** Moves down to the row with text textId and selects it with the left soft key; waits for group next. */
    void select(int textId, int next) {
        // Presses down at most 20 times. If textId is never found, soft1 selects whatever row the
        // cursor is on, and the wait below fails, naming the expected group.
        for (int i = 0; i < 20 && row() != textId; i++) device.key("down");
        device.key("soft1");
        assertTrue("group " + next, device.waitFor(3000, () -> group() == next));
        settle();
    }

    /** A menu takes no input for a second after it changes (ScreenManager.inTransition). */
    void settle() {
        Device.sleep(1000);
    }

    boolean box(int textId) {
        // True only while the message box is the current screen and shows textId; a box with
        // another id does not count.
        return game.display2.currentScreen() == game.messageBox
                && (int) ReflectionHelpers.getField(game.messageBox, "textId") == textId;
    }

    /** Waits for message box textId and answers it with the soft key given. */
    void answer(int textId, String key) {
        assertTrue("box " + textId, device.waitFor(15000, () -> box(textId)));
        device.key(key);
        // Waiting for the box to close means a later answer with the same id cannot match the box
        // just dismissed.
        assertTrue(device.waitFor(3000, () -> !box(textId)));
        settle();
    }

    void tap(int label) {
        HotSpot spot = null;
        // Scans all registered regions without stopping early, so the last hot spot with that
        // label is the one tapped.
        for (Object o : TouchHandler.regions) {
            if (((HotSpot) o).label == label) spot = (HotSpot) o;
        }
        assertTrue("button " + label, spot != null);
        // Taps the centre of the spot; for x 100 and width 40 the tap lands at x 120.
        device.tap(spot.x + spot.width / 2, spot.y + spot.height / 2);
    }

    /** Taps the input box of form field n (0 = the first) and types text on the on-screen keyboard ('\b' = Delete). */
    void type(int field, String text) {
        // Field n has the label 1130 plus n, so the third field (n = 2) is 1132.
        tap(1130 + field);
        for (char c : text.toCharArray()) {
            if (c == '\b') {
                tap(1142);
                continue;
            }
            // Finds the first character set that contains c. A character found in no set runs the
            // index past the array, and charSets throws.
            int set = 0;
            while (TouchControls.charSets[set].indexOf(c) < 0) set++;
            int i = TouchControls.charSets[set].indexOf(c);
            // 1060 plus the set number picks the set. 1069 is then tapped once per full ten
            // positions, and 1070 plus the remainder types the character. Position 23 gives two
            // taps of 1069, then 1073.
            tap(1060 + set);
            for (int k = 0; k < i / 10; k++) tap(1069);
            // The field's text is read before the key tap, so its length can be compared once the
            // tap has been handled.
            StringBuffer value = menu.getTextForState(game, group(), menu.menu.getFrameY());
            int length = value.length();
            Device.sleep(200);
            tap(1070 + i % 10);
            // Each character must lengthen the field before the next is typed, so a lost tap fails
            // at that character instead of further on.
            assertTrue(device.waitFor(2000, () -> value.length() > length));
        }
    }

    /** Left soft key on a golfer or course that is not installed: connect, download, OK. */
    void download() {
        // 427 is answered first, then 295, the box shown once the download has succeeded.
        device.key("soft1");
        answer(427, "soft1");
        answer(295, "soft1");
    }

    /** Starts the round set up on this page: left soft key, then OK once the round has loaded. */
    void play() {
        device.key("soft1");
        // The round counts as loaded only when the loading screen is current and its progress has
        // reached 100.
        assertTrue(device.waitFor(20000, () -> game.display2.currentScreen() == game.loadingScreen && game.loadingScreen.progress == 100));
        device.key("soft1");
        assertTrue(device.waitFor(5000, () -> game.display2.currentScreen() == game.roundHandler));
    }

    /** Fills the login form (online menu, Log In) and sends it. */
    void logIn(String name, String domain, String password) {
        // From the main menu, row 346 leads to group 15, and row 65 there opens the form in group
        // 16 with three fields.
        select(346, 15);
        select(65, 16);
        type(0, name);
        type(1, domain);
        type(2, password);
        device.key("soft1");
        // Only the first box after sending is answered; callers answer whatever the server's reply
        // brings.
        answer(427, "soft1");
    }
}
