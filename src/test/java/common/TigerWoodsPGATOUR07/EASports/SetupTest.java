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
public class SetupTest {

    /** Soft key 1 starts the round: the menu hands the start state on to the round screen. */
    static void start(MenuKeys m, int state) {
        m.key("soft1");
        assertTrue("round started", m.device.waitFor(5000,
                () -> (int) ReflectionHelpers.getField(m.game.optionsScreen, "stateId") == state));
    }

    @Test
    public void setupPagesSaveEachChoiceAndHandTheStartOn() {
        MenuKeys m = new MenuKeys();
        try {
            // Round setup: the default course is not installed, so the start is refused (223).
            m.open(3, 10);
            m.key("soft1");
            assertTrue(m.dialog(223));
            m.key("soft1");
            assertTrue(m.at(10));
            // The shipped course, level 1, round type 5 (custom holes) with no hole: refused (219).
            m.key("down", "right", "down", "right", "down");
            for (int i = 0; i < 5; i++) {
                m.key("right");
            }
            m.key("soft1");
            assertTrue(m.dialog(219));
            m.key("soft1");
            assertTrue(m.at(10));
            // Hole 2 (row 5) chosen; every change is saved at once.
            m.key("down", "down", "down", "down", "down", "right");
            SaveData d = MenuKeys.saved();
            assertEquals("1 1 5 2", d.lastOwnedSlot + " " + d.slotIndexI + " " + d.careerFlagB + " " + d.careerMoney);
            start(m, 10);
            // Quick round (game type on row 3), course events and tournament setup.
            int[][] pages = {{2, 7, 11}, {4, 11, 14}, {5, 13, 14}};
            for (int[] page : pages) {
                m.restart();
                m.open(page[0], page[1]);
                SaveData before = MenuKeys.saved();
                m.key("down", "down", "right");
                assertEquals((before.slotIndexI + 1) % 3, MenuKeys.saved().slotIndexI);
                if (page[1] == 7) {
                    m.key("down", "left");
                    assertEquals((before.careerFlagA + 4) % 5, MenuKeys.saved().careerFlagA);
                }
                start(m, page[2]);
            }
        } finally {
            m.stop();
        }
    }
}
