/*
 * Keeps one Device, its GameManager and the main MenuScreen, and replaces all three on each start,
 * so they must be read again after restart. Its waits poll in real time. select, open, at and
 * dialog each assert or return false within a few seconds.
 */
package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.assertTrue;

import common.cache.ResourceCache;
import org.robolectric.util.ReflectionHelpers;

/** Starts the game to its main menu and drives the menu by keys, for the menu tests. */
class MenuKeys {
    Device device;
    GameManager game;
    MenuScreen menu;

    MenuKeys() {
        start();
    }

    /** Starts the game as a new process would (empty resource cache) and waits for the main menu. */
    void start() {
        // Cleared first, so nothing cached by an earlier start carries over.
        ResourceCache.clearCache();
        device = Device.start();
        game = device.game();
        assertTrue(device.waitFor(10000, () -> top() instanceof IntroScreen));
        // On a first start (languageId 0), fire answers the language choice.
        if (game.settings.languageId == 0) {
            device.key("fire");
        }
        menu = game.menuScreen.loader;
        assertTrue("main menu", device.waitFor(40000, () -> top() == game.menuScreen && menu.menu != null && group() == 0));
    }

    void restart() {
        stop();
        start();
    }

    void stop() {
        device.stop();
        // Waits for the activity to finish, then a further second, so the old game is gone before
        // another starts.
        device.waitFor(5000, () -> device.activity.isFinishing());
        Device.sleep(1000);
    }

    Object top() {
        return game.display2.currentScreen();
    }

    int group() {
        return menu.menu.getCurrentFrame();
    }

    int row() {
        return menu.menu.getFrameY();
    }

    void key(String... names) {
        for (String name : names) {
            device.key(name);
        }
    }

    /** Moves the cursor of the current list to the row and selects it with fire. */
    void select(int row) {
        // Capped at 30 presses; the assertion then fails if the row was never reached.
        for (int i = 0; i < 30 && row() != row; i++) {
            key(row() < row ? "down" : "up");
        }
        assertTrue("row " + row, row() == row);
        key("fire");
    }

    boolean at(int group) {
        return device.waitFor(5000, () -> top() == game.menuScreen && group() == group);
    }

    void open(int row, int group) {
        select(row);
        assertTrue("group " + group, at(group));
    }

    boolean dialog(int textId) {
        // Reads the private textId field by reflection to tell dialogs apart.
        return device.waitFor(5000, () -> top() == game.messageBox
                && (int) ReflectionHelpers.getField(game.messageBox, "textId") == textId);
    }

    /** The round screen got the start state. */
    boolean started(int state) {
        return device.waitFor(5000, () -> (int) ReflectionHelpers.getField(game.roundHandler, "stateId") == state);
    }

    /** What tw.dat holds now, read by the game's own loader. */
    static SaveData saved() {
        // A fresh SaveData loads tw.dat itself, so the check sees what was written and not the
        // game's memory.
        SaveData d = new SaveData();
        assertTrue(d.loadFromFile());
        return d;
    }
}
