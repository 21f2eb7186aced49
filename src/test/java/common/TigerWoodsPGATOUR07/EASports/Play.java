/*
 * Runs a script of device steps taken from a system property and saves a screenshot after each
 * step, for looking at the game by hand. Without the property, it just lets the game run for 15
 * seconds.
 */
package common.TigerWoodsPGATOUR07.EASports;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game and plays a script of steps from the property play, e.g.
 * -Dplay="wait 15000; key down; key fire; tap 160 240; wait 2000". Steps: wait ms, key name
 * (up down left right fire soft1 soft2 clear menu 0-9 star pound), tap x y. After each step the
 * screen is saved to target/play/NN.png and the step is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        Device device = Device.start();
        // Set before the first step, so every step runs with this looper mode.
        device.runLooperInRounds = true;
        int step = 0;
        for (String text : System.getProperty("play", "wait 15000").split(";")) {
            // Words are split on any run of whitespace, so "key  down" and "key down" are the same
            // step.
            String[] words = text.trim().split("\\s+");
            switch (words[0]) {
                // A blank step, such as the empty text after a trailing semicolon, is skipped
                // without a screenshot and without raising the step number.
                case "": continue;
                // The condition never holds, so waitFor simply runs the device for the full number
                // of milliseconds.
                case "wait": device.waitFor(Long.parseLong(words[1]), () -> false); break;
                case "key": device.key(words[1]); break;
                case "tap": device.tap(Integer.parseInt(words[1]), Integer.parseInt(words[2])); break;
                default: throw new IllegalArgumentException("unknown step " + text);
            }
            step++;
            // The step number is raised before saving, so files start at 01.png; step 3 is saved
            // as target/play/03.png.
            device.save(new File(String.format("target/play/%02d.png", step)));
            System.out.println(String.format("step %02d: %s", step, text.trim()));
        }
        device.stop();
    }
}
