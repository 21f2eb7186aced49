/*
 * Logs in with a wrong password and checks that nothing is stored. It then corrects the password
 * in the form and checks that totalRounds holds the new account's userId.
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
public class LoginTest {

    @Test
    public void aWrongPasswordIsRefusedThenTheRightOneLogsIn() throws Exception {
        OnlineSteps s = new OnlineSteps(true);
        int userId = s.server.addAccount("jo@a.de", "golf", "Jo").userId;
        // gold differs from the account's golf only in its last letter.
        s.logIn("jo", "a.de", "gold");
        // Account not found; Back returns to the form.
        s.answer(375, "soft2");
        assertTrue(s.onMenu(16));
        assertEquals(0, s.game.settings.totalRounds);
        // A backspace removes the last letter of field 2, so gold becomes golf.
        s.type(2, "\bf");
        s.device.key("soft1");
        s.answer(427, "soft1");
        assertTrue(s.device.waitFor(15000, () -> s.box(356)));
        assertEquals(userId, s.game.settings.totalRounds);
        s.stop();
    }
}
