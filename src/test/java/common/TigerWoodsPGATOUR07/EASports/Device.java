/*
 * Stands between tw2009 and the tests. The ScreenSurface shadow gives every SurfaceView a
 * ScreenHolder over the static screen bitmap, and input goes straight to the DisplayableView. The
 * game's own thread keeps running in real time, so every input is followed by a real sleep and
 * every check is a polling waitFor; in rounds, waitFor also advances the main looper. A Device is
 * made only through start(), and stop() asks the game to exit.
 */
package common.TigerWoodsPGATOUR07.EASports;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import common.javax.microedition.lcdui.DisplayableView;
import common.javax.microedition.midlet.MidletBase;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the device's part for the game under Robolectric: starts tw2009, hands its surface a
 * 320x480 bitmap to draw on, lets the game's own thread run in real time, and sends keys and taps
 * as Android events to the DisplayableView. It changes no game code.
 */
public class Device {
    /** The screen the game's surface draws on. */
    static final Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);

    /** Gives every SurfaceView a holder whose canvas draws on the screen bitmap. */
    @Implements(SurfaceView.class)
    public static class ScreenSurface extends ShadowSurfaceView {
        /**
         * One holder per shadow instance, but every one of them draws into the same static bitmap.
         */
        private final SurfaceHolder holder = new ScreenHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    static class ScreenHolder implements SurfaceHolder {
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        /**
         * Each lock wraps the shared bitmap in a fresh Canvas, so a frame draws over the last one
         * and posting needs no copy.
         */
        public Canvas lockCanvas() { return new Canvas(screen); }
        public Canvas lockCanvas(Rect dirty) { return new Canvas(screen); }
        public void unlockCanvasAndPost(Canvas canvas) {}
        public Rect getSurfaceFrame() { return new Rect(0, 0, 320, 480); }
        /**
         * No real Surface exists here, so a caller that asks for one gets null.
         */
        public Surface getSurface() { return null; }
    }

    final ActivityController<tw2009> controller;
    final tw2009 activity;
    final DisplayableView view;

    private Device() {
        // Sounds start in the host's player; each one that starts is printed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Reads the player's private dataSource field and takes the text after the last slash
            // as a resource id; a path ending in /42 gives id 42, and a non-numeric tail makes
            // parseInt throw.
            String uri = ReflectionHelpers.getField(source, "dataSource");
            int id = Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1));
            System.out.println("sound: " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
            // Every sound reports a 500 ms duration and no preparation delay, so it completes once
            // the looper has run that long.
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        // setup() takes the activity through create, start and resume; the focus change then
        // reports the window as focused, as on a handset after launch.
        controller = Robolectric.buildActivity(tw2009.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        view = activity.findViewById(R.id.displayable);
    }

    public static Device start() {
        return new Device();
    }

    public GameManager game() {
        // Returns whatever instance GameManager holds; stop and waitFor both allow for null.
        return GameManager.getInstance();
    }

    /** Presses and releases one key by name, as the handset's keys send it. */
    public void key(String name) {
        int code = keyCode(name);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // The 80 ms hold and the 250 ms gap give the game's own thread time to see the press and
        // react before the next key.
        sleep(80);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        sleep(250);
    }

    static int keyCode(String name) {
        switch (name) {
            case "up": return KeyEvent.KEYCODE_DPAD_UP;
            case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "fire": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "soft1": return KeyEvent.KEYCODE_SOFT_LEFT;
            case "soft2": return KeyEvent.KEYCODE_SOFT_RIGHT;
            case "clear": return KeyEvent.KEYCODE_BACK;
            case "menu": return KeyEvent.KEYCODE_MENU;
            case "star": return KeyEvent.KEYCODE_STAR;
            case "pound": return KeyEvent.KEYCODE_POUND;
            default:
                if (name.length() == 1 && Character.isDigit(name.charAt(0))) {
                    // A single digit maps onto the consecutive KEYCODE_0 to KEYCODE_9 range: '7'
                    // gives KEYCODE_0 + 7, which is KEYCODE_7.
                    return KeyEvent.KEYCODE_0 + name.charAt(0) - '0';
                }
                throw new IllegalArgumentException("unknown key " + name);
        }
    }

    /** Touches the screen at (x, y) and lifts the finger. */
    public void tap(int x, int y) {
        long t = SystemClock.uptimeMillis();
        // Both events share down time t, and the up event is stamped t + 150 to match the 150 ms
        // sleep, so the gesture reads as one touch held that long.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        sleep(150);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
        sleep(250);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Set for rounds (Golfer, Play): while a round exists the main looper runs during waits, so its
     * sounds end as they do on a handset (the looping menu music is left alone: its stand-in player
     * floods the looper).
     */
    boolean runLooperInRounds;

    /** Waits in real time until the condition holds; false when it still does not after ms. */
    public boolean waitFor(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        // Polls every 50 ms until the deadline, while the game thread keeps changing the state the
        // condition reads.
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(50);
            GameManager game = game();
            if (runLooperInRounds && game != null && game.roundHandler != null && game.roundHandler.gameplay != null) {
                // Each idle moves the looper clock 50 ms, matching the real sleep, so queued sound
                // completions fire on time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still counts.
        return condition.getAsBoolean();
    }

    public void save(File file) throws Exception {
        // Creates the parent folders first, so the PNG can be written to a new path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            synchronized (screen) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Ends the game loop; the loop then pops every screen and finishes the activity. */
    public void stop() {
        MidletBase midlet = game();
        // Before the game exists there is nothing to stop.
        if (midlet != null) {
            midlet.exit();
        }
    }
}
