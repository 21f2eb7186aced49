/*
 * Logs in with an account that has an empty name and backs out of the name prompt. It then logs
 * out from the account row and checks that the same row reports no login.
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
public class LogoutTest {

    @Test
    public void theAccountRowLogsOutThenSaysNotLoggedIn() throws Exception {
        OnlineSteps s = new OnlineSteps(true);
        s.server.addAccount("jo@a.de", "golf", "");
        // Logged in and asked for a user name, the player goes back to the online menu instead.
        s.logIn("jo", "a.de", "golf");
        s.answer(434, "soft1");
        assertTrue(s.onMenu(22));
        s.device.key("soft2");
        s.device.key("soft2");
        assertTrue(s.onMenu(15));
        // A nonzero totalRounds marks the logged-in state, and logging out sets it back to 0.
        assertNotEquals(0, s.game.settings.totalRounds);
        s.select(67, 15);
        // Two confirmations, for messages 410 and 408, complete the logout.
        s.answer(410, "soft1");
        s.answer(408, "soft1");
        assertEquals(0, s.game.settings.totalRounds);
        s.select(67, 15);
        assertTrue(s.device.waitFor(3000, () -> s.box(407)));
        s.stop();
    }
}
