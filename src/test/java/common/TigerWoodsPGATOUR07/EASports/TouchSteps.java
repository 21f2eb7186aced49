package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import common.cache.HotSpot;
import common.cache.TouchHandler;
import java.io.IOException;

/** What a player does by touch alone: holds and drags on the screen, a round started by taps. */
class TouchSteps extends OnlineSteps {

    TouchSteps() throws IOException {
        super(false);
    }

    static void touch(Device device, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        device.view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Holds the finger on button label for ms, then lifts it. */
    void hold(int label, long ms) {
        HotSpot spot = spot(label);
        int x = spot.x + spot.width / 2, y = spot.y + spot.height / 2;
        touch(device, MotionEvent.ACTION_DOWN, x, y);
        Device.sleep(ms);
        touch(device, MotionEvent.ACTION_UP, x, y);
        Device.sleep(250);
    }

    /** Drags the finger from (x, y) by (dx, dy) in five quick moves. */
    void drag(int x, int y, int dx, int dy) {
        touch(device, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) touch(device, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
        touch(device, MotionEvent.ACTION_UP, x + dx, y + dy);
        Device.sleep(300);
    }

    /** Taps the middle of button label. */
    static void tap(Device device, int label) {
        HotSpot spot = spot(label);
        device.tap(spot.x + spot.width / 2, spot.y + spot.height / 2);
    }

    static HotSpot spot(int label) {
        for (Object o : TouchHandler.regions) {
            if (((HotSpot) o).label == label) return (HotSpot) o;
        }
        return null;
    }

    boolean shown(int label) {
        return device.waitFor(3000, () -> spot(label) != null && spot(label).isEnabled());
    }

    /** Taps button label once the screen shows it. */
    @Override
    void tap(int label) {
        device.waitFor(3000, () -> spot(label) != null);
        super.tap(label);
    }

    /** Taps the row with text textId on the current menu page, first stepping down to it by the arrow. */
    void tapRow(int textId) {
        java.util.Vector<?> items = menu.menu.frames[group()].items;
        int i = 0;
        while (((common.cache.MenuItem) items.elementAt(i)).textId != textId) i++;
        while (i >= menu.topIndex + menu.visibleCount) tap(1056);
        tap(1000 + i - menu.topIndex);
    }

    /** Stroke play on the built-in course, all by taps: up to the first shot of hole 1. */
    CourseHud round() {
        tapRow(33);
        assertTrue(onMenu(10));
        // The course row: the first tap moves the cursor there, the second steps to the next course.
        tap(1091);
        tap(1091);
        tap(3000);
        assertTrue(device.waitFor(30000, () -> game.display2.currentScreen() == game.gameScreen && game.gameScreen.progress == 100));
        // GO on the loading screen (a scorecard panel button).
        tap(4000);
        assertTrue(device.waitFor(10000, () -> game.display2.currentScreen() == game.optionsScreen && game.optionsScreen.gameplay.mode == 5));
        return game.optionsScreen.gameplay;
    }
}
