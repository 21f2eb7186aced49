/*
 * Logs in with an account that has no user name, answers the prompt that follows, types a name and
 * checks the server's account now holds it.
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
public class UserNameTest {

    @Test
    public void anAccountWithoutUserNameIsAskedForOneAndSetsIt() throws Exception {
        OnlineSteps s = new OnlineSteps(true);
        // The empty persona makes the server's Login reply carry -3, which the game shows as box
        // 434.
        stubs.GameServer.Account account = s.server.addAccount("jo@a.de", "golf", "");
        s.logIn("jo", "a.de", "golf");
        s.answer(434, "soft1");
        assertTrue(s.onMenu(22));
        s.type(0, "Ace");
        s.device.key("soft1");
        assertTrue(s.device.waitFor(15000, () -> s.box(398)));
        assertEquals("Ace", account.persona);
        s.stop();
    }
}
