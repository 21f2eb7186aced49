/*
 * Adds touch gestures to OnlineSteps: MotionEvents go straight to the device view, and buttons are
 * found by label among TouchHandler.regions, the hot spots registered at that moment. tapRow and
 * round build menu navigation on top, scrolling a page with label 1056 until a row is visible,
 * then tapping that row's hot spot, labelled 1000 plus its visible position.
 */
package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import common.cache.HotSpot;
import common.cache.MenuItem;
import common.cache.TouchHandler;
import java.io.IOException;
import java.util.Vector;

/** What a player does by touch alone: taps, holds and drags on the screen. */
class TouchSteps extends OnlineSteps {

    TouchSteps() throws IOException {
        super(false);
    }

    void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        device.view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Holds the finger on button label for ms. */
    void hold(int label, long ms) {
        HotSpot spot = spot(label);
        drag(spot.x + spot.width / 2, spot.y + spot.height / 2, 0, 0, ms);
    }

    /** Puts the finger down at (x, y), moves it by (dx, dy) in five steps over ms and lifts it. */
    void drag(int x, int y, int dx, int dy, long ms) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Steps use integer division: a drag with dx 80 moves to 16, 32, 48, 64 and 80; with ms 0
        // there is no pause between moves, with ms 1400 each pause is 280 ms.
        for (int i = 1; i <= 5; i++) {
            Device.sleep(ms / 5);
            touch(MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
        }
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        Device.sleep(300);
    }

    static HotSpot spot(int label) {
        // Gives null when no region carries the label; hold and the static tap use the result
        // directly, so their label must already be registered.
        for (Object o : TouchHandler.regions) {
            if (((HotSpot) o).label == label) return (HotSpot) o;
        }
        return null;
    }

    static void tap(Device device, int label) {
        HotSpot spot = spot(label);
        device.tap(spot.x + spot.width / 2, spot.y + spot.height / 2);
    }

    boolean shown(int label) {
        return device.waitFor(3000, () -> spot(label) != null && spot(label).isEnabled());
    }

    @Override
    void tap(int label) {
        device.waitFor(3000, () -> spot(label) != null);
        super.tap(label);
    }

    /** Taps the row with text textId on this menu page, stepping down to it by the arrow first. */
    void tapRow(int textId) {
        // The row must be on the current page; a textId that is not there runs elementAt past the
        // end of the items.
        Vector<?> items = menu.menu.frames[group()].items;
        int i = 0;
        while (((MenuItem) items.elementAt(i)).textId != textId) i++;
        while (i >= menu.topIndex + menu.visibleCount) tap(1056);
        tap(1000 + i - menu.topIndex);
    }

    /** Stroke play on the built-in course, by taps: up to the first shot. */
    CourseHud round() {
        tapRow(33);
        assertTrue(onMenu(10));
        // The first tap moves the cursor to the course row, the second steps the course.
        tap(1091);
        tap(1091);
        tap(3000);
        assertTrue(device.waitFor(30000, () -> game.display2.currentScreen() == game.loadingScreen && game.loadingScreen.progress == 100));
        // GO on the loading screen, a scorecard panel button.
        tap(4000);
        assertTrue(device.waitFor(10000, () -> game.display2.currentScreen() == game.roundHandler && game.roundHandler.gameplay.mode == 5));
        return game.roundHandler.gameplay;
    }
}
