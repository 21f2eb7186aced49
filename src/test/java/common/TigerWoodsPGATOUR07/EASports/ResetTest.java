package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResetTest {

    /** What tw.dat holds now: statistics, challenges, medals, selected course. */
    static String saved() {
        SaveData d = MenuKeys.saved();
        return d.bestScores[0] + " " + d.courseScores[3][1] + " " + d.clubShotCounts[2][1][0] + " " + d.lastOwnedSlot;
    }

    /** Asks for the reset with soft key 1 and answers the question with the given soft key. */
    static void reset(MenuKeys m, int question, String answer, int group) {
        m.key("soft1");
        assertTrue(m.dialog(question));
        m.key(answer);
        assertTrue(m.at(group));
    }

    @Test
    public void eachResetAsksThenClearsWhatItNamesAndSaves() {
        MenuKeys m = new MenuKeys();
        try {
            SaveData s = m.game.settings;
            s.bestScores[0] = 5;
            s.courseScores[3][1] = 7;
            s.clubShotCounts[2][1][0] = 1;
            s.lastOwnedSlot = 1;
            m.open(7, 2);
            m.open(0, 3);
            reset(m, 218, "soft2", 3);
            assertEquals(5, s.bestScores[0]);
            reset(m, 218, "soft1", 3);
            assertEquals("0 7 1 1", saved());
            m.key("soft2");
            m.open(1, 4);
            reset(m, 215, "soft1", 4);
            assertEquals("0 0 1 1", saved());
            m.key("soft2");
            m.open(2, 5);
            reset(m, 216, "soft1", 5);
            assertEquals("0 0 0 1", saved());
            s.bestScores[0] = 5;
            s.courseScores[3][1] = 7;
            s.clubShotCounts[2][1][0] = 1;
            m.key("soft2", "soft2");
            assertTrue(m.at(0));
            m.open(12, 24);
            m.select(2);
            assertTrue(m.dialog(217));
            m.key("soft1");
            assertTrue(m.at(24));
            assertEquals("0 0 0 0", saved());
        } finally {
            m.stop();
        }
    }
}
