/*
 * Each test starts the game through MenuKeys and drives one group of main-menu pages by key names.
 * It checks the result in three places: the live settings, the saved file read back through
 * MenuKeys.saved, and the game after a restart. The try/finally always stops the game, so the next
 * test can start a fresh activity. options, records and avatar flatten the fields a test compares
 * into one string.
 */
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
import org.robolectric.util.ReflectionHelpers;

/** Options, records, help, about, the resets, the golfer editor, more games and exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuPagesTest {

    static String options(SaveData s) {
        return s.cameraSetting + " " + s.soundSetting + " " + s.musicSetting + " " + s.difficultySetting + " "
                + s.swingMeterSetting + " " + s.languageId;
    }

    static int field(Object o, String name) {
        // Going through Number lets the same helper read byte, short or int fields.
        return ((Number) ReflectionHelpers.getField(o, name)).intValue();
    }

    @Test
    public void optionsApplySaveAndReloadTheLanguageCancelReverts() {
        MenuKeys m = new MenuKeys();
        try {
            // Each of the six rows changes with a side key; the language goes from English to French.
            m.open(8, 1);
            // Right changes the current row and down moves to the next, six times over.
            for (int row = 0; row < 6; row++) {
                m.key("right", "down");
            }
            m.key("soft1");
            assertTrue(m.at(0));
            // Read from the file, so soft key 1 both applied and saved the options; the last value
            // is the new language.
            assertEquals("0 1 0 0 1 2", options(MenuKeys.saved()));
            // Row 1 of the main menu now renders in the new language.
            assertEquals("Jouer", m.menu.menu.render(m.game.strings, 1).toString());
            m.open(8, 1);
            // This edit is cancelled with soft key 2, so memory still holds the saved values.
            m.key("right", "down", "right", "soft2");
            assertTrue(m.at(0));
            assertEquals("0 1 0 0 1 2", options(m.game.settings));
            // After a restart the values and the language come back from the file.
            m.restart();
            assertEquals("0 1 0 0 1 2", options(m.game.settings));
            assertEquals("Jouer", m.menu.menu.render(m.game.strings, 1).toString());
        } finally {
            m.stop();
        }
    }

    @Test
    public void recordsHelpAndAboutPages() {
        MenuKeys m = new MenuKeys();
        try {
            // Statistics: the level cycles, the 20 rows scroll. Challenges: 18 pages that wrap.
            m.open(7, 2);
            m.open(0, 3);
            // Two steps right move the level to 2, and one down scrolls the list by one row.
            m.key("right", "right", "down");
            assertEquals(2, m.game.settings.slotIndexI);
            assertEquals(1, m.menu.listOffset);
            m.key("soft2");
            m.open(1, 4);
            // Two steps left from the first of 18 pages wrap round, from 0 to 17 to 16.
            m.key("left", "left");
            assertEquals(16, field(m.menu, "selectedSlot"));
            m.key("soft2");
            m.open(2, 5);
            m.key("right");
            assertEquals(1, m.game.settings.lastOwnedSlot);
            m.key("soft2", "soft2");
            // Help: nine pages that wrap; the long controls page scrolls.
            m.open(12, 24);
            m.open(0, 6);
            for (int page = 1; page <= 9; page++) {
                m.key("right");
                // After the ninth step page % 9 is 0, so the pages have wrapped back to the first.
                assertEquals(page % 9, field(m.menu, "selectedMode"));
            }
            // Right opens the controls page; three downs and one up leave it scrolled two lines.
            m.key("right", "down", "down", "down", "up");
            assertEquals(2, field(m.game.font, "scrollOffset"));
            m.key("soft2");
            m.open(1, 14);
            assertTrue(m.device.waitFor(2000, () -> ReflectionHelpers.getField(m.menu, "titleText").toString()
                    .startsWith("Version 1.0.0~")));
        } finally {
            m.stop();
        }
    }

    static String records(SaveData s) {
        return s.bestScores[0] + " " + s.courseScores[3][1] + " " + s.clubShotCounts[2][1][0] + " " + s.lastOwnedSlot;
    }

    static void fill(SaveData s) {
        // Sets one nonzero value in each of the four records that the resets touch.
        s.bestScores[0] = 5;
        s.courseScores[3][1] = 7;
        s.clubShotCounts[2][1][0] = 1;
        s.lastOwnedSlot = 1;
    }

    @Test
    public void eachResetAsksThenClearsWhatItNamesAndSaves() {
        MenuKeys m = new MenuKeys();
        try {
            fill(m.game.settings);
            m.open(7, 2);
            // Statistics (no, then yes), challenges, medals: soft key 1 asks.
            String[] left = {"5 7 1 1", "0 7 1 1", "0 0 1 1", "0 0 0 1"};
            // Each entry is the row to open, the group it leads to and the confirmation message
            // expected.
            int[][] pages = {{0, 3, 218}, {0, 3, 218}, {1, 4, 215}, {2, 5, 216}};
            for (int i = 0; i < 4; i++) {
                m.open(pages[i][0], pages[i][1]);
                m.key("soft1");
                assertTrue(m.dialog(pages[i][2]));
                // The first pass answers no, and the others answer yes.
                m.key(i == 0 ? "soft2" : "soft1");
                assertTrue(m.at(pages[i][1]));
                // After no, the unchanged in-memory values are checked; after yes, the file is
                // checked, showing the reset was saved.
                assertEquals(left[i], records(i == 0 ? m.game.settings : MenuKeys.saved()));
                m.key("soft2");
            }
            // Extras, reset progress: everything, and the chosen course.
            fill(m.game.settings);
            m.key("soft2");
            m.open(12, 24);
            m.select(2);
            assertTrue(m.dialog(217));
            m.key("soft1");
            assertTrue(m.at(24));
            // Reset progress clears all four values, lastOwnedSlot included.
            assertEquals("0 0 0 0", records(MenuKeys.saved()));
        } finally {
            m.stop();
        }
    }

    static String avatar(SaveData s) {
        return s.unlockG + " " + s.unlockH + " " + s.unlockI + " " + s.unlockJ;
    }

    @Test
    public void editedGolferIsPreviewedConfirmedAndSaved() {
        MenuKeys m = new MenuKeys();
        try {
            // Back leaves without keeping the edit.
            m.open(6, 18);
            m.key("right", "soft2");
            assertTrue(m.at(0));
            assertEquals("0 0 0 0", avatar(m.game.settings));
            // Gender, hair, skin (two steps), body; soft key 1 previews, then confirms.
            m.open(6, 18);
            m.key("right", "down", "right", "down", "right", "right", "down", "right");
            // Index 1 shows 23 while editing and 22 during the preview.
            assertEquals(23, m.menu.menu.getFrameYAt(1));
            m.key("soft1");
            assertEquals(22, m.menu.menu.getFrameYAt(1));
            m.key("soft1");
            // The closing animation plays, then the editor goes back.
            assertTrue(m.device.waitFor(10000, () -> m.group() == 0));
            assertEquals("1 1 2 1", avatar(MenuKeys.saved()));
            m.restart();
            // The edit survives a restart.
            assertEquals("1 1 2 1", avatar(m.game.settings));
        } finally {
            m.stop();
        }
    }

    static boolean quits(MenuKeys m) {
        // The game loop must have stopped and the activity must be finishing.
        return m.device.waitFor(5000, () -> !m.game.isRunning() && m.device.activity.isFinishing());
    }

    /** In More games: selects the row, says yes; the browser gets the link and the game quits. */
    static void openLink(MenuKeys m, int row, String url) {
        m.open(9, 12);
        m.select(row);
        assertTrue(m.dialog(385));
        m.key("soft1");
        assertTrue(quits(m));
        // The intent the activity started last is the one the browser gets.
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
            // Opening a link quits the game, so a restart is needed before the next one.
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
            // Soft key 2 on the main menu asks the same exit question as row 13.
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
