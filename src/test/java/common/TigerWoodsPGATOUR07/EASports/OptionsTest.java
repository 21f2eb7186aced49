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
public class OptionsTest {

    @Test
    public void applySavesEveryOptionAndCancelReverts() {
        MenuKeys m = new MenuKeys();
        try {
            SaveData s = m.game.settings;
            m.open(8, 1);
            // Each of the six rows changes with a side key: vibration, the two switches, difficulty,
            // units, language (English to French).
            for (int row = 0; row < 6; row++) {
                m.key("right", "down");
            }
            m.key("soft1");
            assertTrue(m.at(0));
            assertEquals("0 1 0 0 1 2", s.cameraSetting + " " + s.soundSetting + " " + s.musicSetting + " "
                    + s.difficultySetting + " " + s.swingMeterSetting + " " + s.languageId);
            assertEquals("Jouer", m.menu.menu.render(m.game.strings, 1).toString());
            // Cancel leaves the settings as they were.
            m.open(8, 1);
            m.key("right", "down", "right", "soft2");
            assertTrue(m.at(0));
            assertEquals(0, s.cameraSetting);
            assertEquals(1, s.soundSetting);
            // Saved: the next start reads them back.
            m.restart();
            s = m.game.settings;
            assertEquals("0 1 0 0 1 2", s.cameraSetting + " " + s.soundSetting + " " + s.musicSetting + " "
                    + s.difficultySetting + " " + s.swingMeterSetting + " " + s.languageId);
            assertEquals("Jouer", m.menu.menu.render(m.game.strings, 1).toString());
        } finally {
            m.stop();
        }
    }
}
