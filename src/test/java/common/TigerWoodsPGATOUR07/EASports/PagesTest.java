package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest {

    @Test
    public void recordsShowStatisticsChallengesAndMedals() {
        MenuKeys m = new MenuKeys();
        try {
            m.open(7, 2);
            // Statistics: the level cycles, the 20 rows scroll.
            m.open(0, 3);
            m.key("right", "right", "down");
            assertEquals(2, m.game.settings.slotIndexI);
            assertEquals(1, m.menu.listOffset);
            m.key("right", "soft2");
            assertEquals(0, m.game.settings.slotIndexI);
            assertTrue(m.at(2));
            // Challenges: one page per challenge, 18 of them, wrapping.
            m.open(1, 4);
            m.key("left", "left");
            assertEquals(16, (byte) ReflectionHelpers.getField(m.menu, "selectedSlot"));
            m.key("soft2");
            // Medals: only the shipped course can be shown.
            m.open(2, 5);
            m.key("right", "right");
            assertEquals(1, m.game.settings.lastOwnedSlot);
            m.key("soft2");
            assertTrue(m.at(2));
            assertTrue(m.game.isRunning());
        } finally {
            m.stop();
        }
    }

    @Test
    public void helpHasNinePagesThatScrollAndAboutShowsTheVersion() {
        MenuKeys m = new MenuKeys();
        try {
            m.open(12, 24);
            m.open(0, 6);
            // Right steps through the nine pages and wraps; the long controls page scrolls.
            for (int page = 1; page <= 9; page++) {
                m.key("right");
                assertEquals(page % 9, (int) ReflectionHelpers.getField(m.menu, "selectedMode"));
            }
            m.key("right", "down", "down", "down", "up");
            assertEquals(2, (int) ReflectionHelpers.getField(m.game.font, "scrollOffset"));
            m.key("soft2");
            m.open(1, 14);
            assertTrue(m.device.waitFor(2000, () -> ReflectionHelpers.getField(m.menu, "titleText").toString()
                    .startsWith("Version 1.0.0~")));
            m.key("soft2");
            assertTrue(m.at(24));
        } finally {
            m.stop();
        }
    }
}
