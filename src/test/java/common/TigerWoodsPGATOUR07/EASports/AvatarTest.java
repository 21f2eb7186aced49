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
public class AvatarTest {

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
            // Gender, hair, skin (two steps) and body; soft key 1 previews, then confirms.
            m.open(6, 18);
            m.key("right", "down", "right", "down", "right", "right", "down", "right");
            assertEquals(23, m.menu.menu.getFrameYAt(1));
            m.key("soft1");
            assertEquals(22, m.menu.menu.getFrameYAt(1));
            m.key("soft1");
            // The closing animation plays, then the editor goes back to the main menu.
            assertTrue(m.device.waitFor(10000, () -> m.group() == 0));
            assertEquals("1 1 2 1", avatar(MenuKeys.saved()));
            m.restart();
            assertEquals("1 1 2 1", avatar(m.game.settings));
        } finally {
            m.stop();
        }
    }
}
