/*
 * Drives the round setup pages, the stored-pack list and the in-round menu through MenuKeys by key
 * names, checking after each step which page, dialog or started round follows. Choices are read
 * back from SaveData after each key. Each test builds its own MenuKeys and stops it in a finally
 * block, so a failed assertion still shuts the device down. The only thing the tests share is the
 * pak files kept by ResourceCache. deleteFirst works from page 23 and expects its caller to have
 * opened that list.
 */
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

/** The round setup pages, the stored packs and the in-game menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuRoundTest {

    @Test
    public void setupPagesSaveEachChoiceAndHandTheStartOn() {
        MenuKeys m = new MenuKeys();
        // The device is stopped in finally, so a failing assertion in the middle of the key
        // sequence does not leave it running into the next test.
        try {
            // Round setup: the default course is not installed, so the start is refused (223).
            m.open(3, 10);
            // Dismissing the refusal with soft1 must bring back page 10, so the setup page itself
            // survives a refused start.
            m.key("soft1");
            assertTrue(m.dialog(223));
            m.key("soft1");
            assertTrue(m.at(10));
            // The shipped course, level 1, round type 5 (custom holes) with no hole: refused (219).
            m.key("down", "right", "down", "right", "down", "right", "right", "right", "right", "right", "soft1");
            assertTrue(m.dialog(219));
            m.key("soft1");
            assertTrue(m.at(10));
            // Hole 2 (row 5) chosen; every change is saved at once.
            m.key("down", "down", "down", "down", "down", "right");
            SaveData d = MenuKeys.saved();
            // The four saved fields are joined with spaces and compared as one string, so a
            // failure shows all four values together: 1, 1, 5 and 2 for the choices made above.
            assertEquals("1 1 5 2", d.lastOwnedSlot + " " + d.slotIndexI + " " + d.careerFlagB + " " + d.careerMoney);
            m.key("soft1");
            assertTrue(m.started(10));
            // Quick round (its game type on row 3), course events (bay's first event is a challenge), tournament.
            int[][] pages = {{2, 7, 11}, {4, 11, 17}, {5, 13, 14}};
            for (int[] page : pages) {
                // The previous pass started a round, so the game is restarted before the next page
                // is opened.
                m.restart();
                m.open(page[0], page[1]);
                SaveData before = MenuKeys.saved();
                m.key("down", "down", "right");
                // The choice on the row reached by two downs wraps over three values: 0 becomes 1,
                // 1 becomes 2, and 2 becomes 0.
                assertEquals((before.slotIndexI + 1) % 3, MenuKeys.saved().slotIndexI);
                // Only page 7 has the extra row; left steps its value back by one over five
                // values, so 0 becomes 4 and 3 becomes 2.
                if (page[1] == 7) {
                    m.key("down", "left");
                    assertEquals((before.careerFlagA + 4) % 5, MenuKeys.saved().careerFlagA);
                }
                m.key("soft1");
                assertTrue(m.started(page[2]));
            }
        } finally {
            m.stop();
        }
    }

    /**
     * Deletes the top entry of page 23: soft1 asks with dialog 435, and a second soft1 confirms.
     * It then waits until the pak file is gone and the list holds exactly left rows. The pak name
     * must be the file listed first.
     */
    static void deleteFirst(MenuKeys m, String pak, int left) {
        assertTrue(m.at(23));
        m.key("soft1");
        assertTrue(m.dialog(435));
        m.key("soft1");
        // The condition is polled for up to 5000 ms. Both parts must hold: the file is removed
        // from the cache, and the menu row count has dropped.
        assertTrue(m.device.waitFor(5000, () -> !ResourceCache.exists(pak) && m.menu.optionCount == left));
    }

    @Test
    public void storedPacksAreListedAndDeletedAndTheirGolferAndCourseLocked() throws Exception {
        MenuKeys m = new MenuKeys();
        try {
            // Downloads, Manage files: nothing stored, the page goes back with 438.
            m.open(10, 19);
            m.select(0);
            assertTrue(m.dialog(438));
            m.key("soft1");
            assertTrue(m.at(19));
            // A golfer pack (vs) and a course pack (and), stored as a download stores them.
            GameServer server = GameServer.start(0);
            for (String code : new String[] {"vs", "and"}) {
                byte[] pak = server.pak(code);
                // savePak must report success for both files, or the listing below would not hold
                // two rows.
                assertTrue(ResourceCache.savePak(code + ".pak", pak, pak.length, false));
            }
            server.stop();
            // Chosen in the round setup: golfer 1 and course 2.
            m.key("soft2");
            m.open(3, 10);
            m.key("right", "down", "right", "right");
            m.key("soft2");
            m.open(10, 19);
            m.select(0);
            // The order matters: after vs.pak goes, one row is left, so and.pak is the first row
            // for the second call.
            deleteFirst(m, "vs.pak", 1);
            deleteFirst(m, "and.pak", 0);
            // With both packs deleted, the list is empty again and the page shows 438 as it did at
            // the start.
            assertTrue(m.dialog(438));
            m.key("soft1");
            assertTrue(m.at(19));
            // The setup page shows both as locked and refuses to start (223).
            m.key("soft2");
            m.open(3, 10);
            // Both the golfer row and the course row must drop their flag once their packs are
            // gone. The wait allows for the page building its rows after it opens.
            assertTrue(m.device.waitFor(2000, () -> !m.menu.itemFlags[0] && !m.menu.itemFlags[1]));
            m.key("down", "down", "soft1");
            assertTrue(m.dialog(223));
        } finally {
            m.stop();
        }
    }

    @Test
    public void inGameMenuShowsItsResumeRowAndTheScorecard() {
        MenuKeys m = new MenuKeys();
        try {
            m.open(3, 10);
            m.key("down", "right", "soft1");
            // The round loads, then waits for a key; the menu key pauses it (ResumeTest resumes and quits).
            assertTrue(m.device.waitFor(30000, () -> m.top() == m.game.loadingScreen && m.game.loadingScreen.progress == 100));
            // fire answers the wait after loading; only then does the round handler take over the
            // screen.
            m.key("fire");
            assertTrue(m.device.waitFor(10000, () -> m.top() == m.game.roundHandler));
            // The menu key is sent up to 30 times until the menu screen is on top, because the
            // round may not take the key at once.
            for (int i = 0; i < 30 && m.top() != m.game.menuScreen; i++) {
                m.key("menu");
            }
            assertTrue(m.at(8));
            // The cursor starts on row 0, the resume row.
            assertEquals(0, m.row());
            m.open(3, 9);
            // Going back from the scorecard page opened from row 3 returns to the in-round menu
            // page 8.
            m.key("soft2");
            assertTrue(m.at(8));
        } finally {
            m.stop();
        }
    }
}
