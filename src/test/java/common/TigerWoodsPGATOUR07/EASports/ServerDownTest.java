/*
 * Runs the download path with no server started, expecting the failure box and a game that still
 * works. The menu must return to group 10 with the region still locked and the cursor still
 * moving.
 */
package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerDownTest {

    @Test
    public void withoutTheServerADownloadFailsWithItsMessageAndTheGameGoesOn() throws Exception {
        OnlineSteps s = new OnlineSteps(false);
        s.select(33, 10);
        s.device.key("right");
        s.device.key("soft1");
        s.answer(427, "soft1");
        // 296 is the box shown when the download fails, in place of the 295 that
        // OnlineSteps.download expects on success.
        s.answer(296, "soft1");
        assertTrue(s.onMenu(10));
        // A failed download leaves the second region locked.
        assertFalse(s.game.settings.regionUnlocked[1]);
        s.device.key("down");
        // The cursor reaching row 1 shows that the menu still takes keys after the failure.
        assertTrue(s.device.waitFor(2000, () -> s.menu.menu.getFrameY() == 1));
        s.stop();
    }
}
