/*
 * Wraps a Device started with runLooperInRounds and reads the live GameManager to tell where the
 * game is. The methods are meant for play order: the constructor reaches the main menu, row and
 * fire start a round, ready waits for each stroke position, and holeOut repeats swing until the
 * hole ends. quit then returns to the menu. Every wait polls in real time, so the timings here are
 * real milliseconds.
 */
package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.assertTrue;
import android.view.KeyEvent;
import java.util.function.BooleanSupplier;

/** Plays rounds for the tests with the handset's keys: the main menu, swings, putts, message boxes. */
class Golfer {
    final Device device;
    final GameManager game;

    /** Starts the game and waits for the main menu (a first start picks English). */
    Golfer() {
        device = Device.start();
        device.runLooperInRounds = true;
        game = device.game();
        // Either screen ends this wait; the language prompt is then handled before waiting for the
        // menu itself.
        waitFor(20000, () -> game.display2.currentScreen() instanceof IntroScreen || atMenu(0));
        if (game.settings.languageId == 0) {
            device.key("fire");
        }
        assertTrue("main menu", waitFor(60000, () -> atMenu(0)));
        pause(1500);
    }

    /** Lets the game run; a menu takes no keys for a second after it changes. */
    void pause(long ms) {
        // A condition that never holds makes waitFor use its full time, running the looper as well
        // during rounds.
        waitFor(ms, () -> false);
    }

    boolean atMenu(int group) {
        MenuScreen menu = game.menuScreen.loader;
        return game.display2.currentScreen() == game.menuScreen && menu.menu != null && menu.menu.getCurrentFrame() == group;
    }

    /** Moves the menu cursor to a row of the current page. */
    void row(int row) {
        MenuScreen menu = game.menuScreen.loader;
        // At most 20 presses, so an unreachable row ends the loop instead of hanging; the cursor
        // stays wherever it stopped.
        for (int i = 0; i < 20 && menu.menu.getFrameY() != row; i++) {
            device.key(menu.menu.getFrameY() < row ? "down" : "up");
        }
    }

    /** Opens a page from a row of the main menu and picks the course that ships on its row 1. */
    void setup(int row, int group) {
        row(row);
        device.key("fire");
        assertTrue("page " + group, waitFor(5000, () -> atMenu(group)));
        pause(1500);
        row(1);
        // Right steps through the row's values until the setting reads 1, giving up after six
        // presses.
        for (int i = 0; i < 6 && game.settings.lastOwnedSlot != 1; i++) {
            device.key("right");
        }
    }

    /** Leaves the round through the in-round menu's Quit Round (row 4) for the main menu. */
    void quit() {
        device.key("menu");
        assertTrue("in-round menu", waitFor(5000, () -> atMenu(8)));
        pause(1500);
        row(4);
        device.key("fire");
        assertTrue("main menu", waitFor(5000, () -> atMenu(0)));
        pause(1500);
    }

    /** What is on screen, for failure messages. */
    String screen() {
        Object top = game.display2.currentScreen();
        return (top == null ? "none" : top.getClass().getSimpleName()) + " group " + game.menuScreen.loader.menu.getCurrentFrame()
                + (hud() == null ? "" : " mode " + hud().mode + " hole " + game.settings.getCurrentHoleValue());
    }

    CourseHud hud() {
        return game.roundHandler.gameplay;
    }

    /** The round is on screen in this CourseHud mode. */
    boolean playing(int mode) {
        return game.display2.currentScreen() == game.roundHandler && hud() != null && hud().mode == mode;
    }

    /** Waits in real time; during a round the main looper runs meanwhile (Device.runLooperInRounds). */
    boolean waitFor(long ms, BooleanSupplier condition) {
        return device.waitFor(ms, condition);
    }

    /** Waits, confirming the message boxes (records, penalties) that come up meanwhile. */
    boolean answering(long ms, BooleanSupplier condition) {
        return waitFor(ms, () -> {
            if (game.display2.currentScreen() == game.messageBox) {
                device.key("fire");
            }
            return condition.getAsBoolean();
        });
    }

    /** Waits for the next stroke (on the tee, the fairway or the green), passing message boxes and loaded scorecards. */
    boolean ready() {
        return answering(40000, () -> {
            if (game.display2.currentScreen() == game.loadingScreen && game.loadingScreen.progress == 100) {
                device.key("fire");
            }
            // A stroke is ready in mode 5 or 9 once the HUD's subState is back at 0.
            return (playing(5) || playing(9)) && hud().subState == 0;
        });
    }

    /** Opens the swing meter with fire and holds fire for power percent of it; then the club swings (false: no meter). */
    boolean swing(int power) {
        CourseHud hud = hud();
        boolean putt = hud.mode != 5;
        device.key("fire");
        // subState 3 is the open meter; without it no swing is played and the caller counts no
        // stroke.
        if (!waitFor(3000, () -> hud.subState == 3)) {
            return false;
        }
        // Sent directly rather than through key(), whose release comes after 80 ms; the hold has
        // to last the computed time.
        device.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // The meter fills in 1700 ms of game time (1000 for a putt), which runs at 10/14 of real time.
        pause(power * (putt ? 14 : 24));
        device.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        return true;
    }

    /** A putt's power: the share of the distance band the putt starts in, a third more for the green's friction. */
    int puttPower() {
        CourseHud hud = hud();
        // Integer arithmetic: an aimAngle of 30 in a tier of 40 gives 30 × 133 / 40 = 99 percent.
        return hud.aimAngle * 133 / hud.getDistanceTier(hud.aimAngle);
    }

    /**
     * Plays the hole on until the ball is in the cup, answering the message boxes on the way;
     * returns the strokes played, the last one first negated when it was not a putt.
     */
    int holeOut() {
        CourseHud hud = hud();
        // An array, so the lambda can change it: index 0 counts strokes and index 1 holds the sign
        // of the last one.
        int[] strokes = {0, 0};
        assertTrue("holed", answering(240000, () -> {
            if ((playing(5) || playing(8) || playing(9)) && hud.subState == 0 && hud.ball.state == 0) {
                strokes[1] = hud.mode == 5 ? -1 : 1;
                // A full swing uses the HUD's accuracy as its power percent, and a putt uses the
                // computed putt power.
                if (swing(hud.mode == 5 ? hud.accuracy : puttPower())) {
                    strokes[0]++;
                }
            }
            return hud.ball.isHazard();
        }));
        // Four strokes ending in a putt give 4; four ending in a full swing give -4.
        return strokes[0] * strokes[1];
    }
}
