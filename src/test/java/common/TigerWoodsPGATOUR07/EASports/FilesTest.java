package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.cache.ResourceCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest {

    /** From the main menu: Downloads, Manage files. */
    static void openFiles(MenuKeys m) {
        m.open(10, 19);
        m.select(0);
    }

    /** Deletes the first listed pack, answering its question with yes. */
    static void deleteFirst(MenuKeys m, String pak) {
        assertTrue(m.at(23));
        m.key("soft1");
        assertTrue(m.dialog(435));
        m.key("soft1");
        assertTrue(m.device.waitFor(5000, () -> !ResourceCache.exists(pak)));
    }

    @Test
    public void storedPacksAreListedAndDeletedAndTheirGolferAndCourseLocked() throws Exception {
        MenuKeys m = new MenuKeys();
        try {
            // Nothing stored: the page goes back with 438.
            openFiles(m);
            assertTrue(m.dialog(438));
            m.key("soft1");
            assertTrue(m.at(19));
            // A golfer pack (vs) and a course pack (and) stored as a download stores them.
            GameServer server = GameServer.start(0);
            for (String code : new String[] {"vs", "and"}) {
                byte[] pak = server.pak(code);
                assertTrue(ResourceCache.loadPak(code + ".pak", pak, pak.length, false));
            }
            server.stop();
            // Chosen in the round setup: golfer 1 and course 2.
            m.key("soft2");
            assertTrue(m.at(0));
            m.open(3, 10);
            m.key("right", "down", "right", "right");
            assertEquals("1 2", m.game.settings.lastClearedSlot + " " + m.game.settings.lastOwnedSlot);
            m.key("soft2");
            assertTrue(m.at(0));
            openFiles(m);
            assertEquals(2, m.menu.optionCount);
            deleteFirst(m, "vs.pak");
            assertTrue(m.device.waitFor(2000, () -> m.menu.optionCount == 1));
            deleteFirst(m, "and.pak");
            assertTrue(m.dialog(438));
            m.key("soft1");
            assertTrue(m.at(19));
            // The setup page now shows both as locked and refuses to start (223).
            m.key("soft2");
            assertTrue(m.at(0));
            m.open(3, 10);
            assertTrue(m.device.waitFor(2000, () -> !m.menu.itemFlags[0] && !m.menu.itemFlags[1]));
            m.key("down", "down", "soft1");
            assertTrue(m.dialog(223));
        } finally {
            m.stop();
        }
    }
}
