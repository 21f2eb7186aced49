package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitTest {

    /** Waits until the game has quit and its activity finishes. */
    static boolean quits(MenuKeys m) {
        return m.device.waitFor(5000, () -> !m.game.isRunning() && m.device.activity.isFinishing());
    }

    /** In More games, selects the row, says yes and checks the link the browser gets. */
    static void openLink(MenuKeys m, int row, String url) {
        m.open(9, 12);
        m.select(row);
        assertTrue(m.dialog(385));
        m.key("soft1");
        assertTrue(quits(m));
        Intent intent = Shadows.shadowOf(m.device.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void moreGamesOpensTheBuyAndCatalogueLinksAndQuits() {
        MenuKeys m = new MenuKeys();
        try {
            // The second product (bej) has no link: message 301.
            m.open(9, 12);
            m.key("right", "fire");
            assertTrue(m.dialog(301));
            m.key("soft1");
            assertTrue(m.at(12));
            m.key("soft2");
            assertTrue(m.at(0));
            openLink(m, 1, "http://127.0.0.1:8099/catalogue/tet");
            m.restart();
            openLink(m, 0, "http://127.0.0.1:8099/buy/tet");
        } finally {
            m.stop();
        }
    }

    @Test
    public void exitAsksFirstThenFinishesTheActivity() {
        MenuKeys m = new MenuKeys();
        try {
            m.key("soft2");
            assertTrue(m.dialog(212));
            m.key("soft2");
            assertTrue(m.at(0));
            m.select(13);
            assertTrue(m.dialog(212));
            m.key("soft1");
            assertTrue(quits(m));
        } finally {
            m.stop();
        }
    }
}
