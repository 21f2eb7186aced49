/*
 * Logs in to an account created on the test server, accepts the stat offer and checks the value
 * the server received and the state the game is left in.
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
public class StatBoostTest {

    @Test
    public void acceptingTheOfferAfterLogInPostsTheStats() throws Exception {
        OnlineSteps s = new OnlineSteps(true);
        // The account must exist on the server before logIn sends the form.
        stubs.GameServer.Account account = s.server.addAccount("jo@a.de", "golf", "Jo");
        s.logIn("jo", "a.de", "golf");
        // 356 is the box that follows a successful log-in; soft1 accepts the offer.
        s.answer(356, "soft1");
        // Level 0 posts 50; then the root menu, logged out.
        s.answer(388, "soft1");
        assertEquals(50, account.lastBoost);
        assertTrue(s.onMenu(0));
        // After the offer, totalRounds is back to 0, the logged-out value; RegisterTest shows that
        // a logged-in account keeps its user id there.
        assertEquals(0, s.game.settings.totalRounds);
        s.stop();
    }
}
