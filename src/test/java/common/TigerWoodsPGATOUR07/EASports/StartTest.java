/*
 * Starts the game with no saved language, picks one on the intro screen and waits for the main
 * menu. It then checks that the choice was saved to tw.dat and that the menu is drawn in that
 * language and moves with keys.
 */
package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.cache.PakUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstStartAsksTheLanguageThenReachesTheMainMenu() {
        Device device = Device.start();
        GameManager game = device.game();
        // No saved language: the intro screen asks for one.
        assertTrue(device.waitFor(10000, () -> game.display2.currentScreen() instanceof IntroScreen && game.settings.languageId == 0));
        // One right moves the cursor from the first language to id 2, French, which fire then
        // confirms.
        device.key("right");
        device.key("fire");
        assertTrue(device.waitFor(40000, () -> game.display2.currentScreen() == game.menuScreen));
        MenuScreen menu = game.menuScreen.loader;
        assertTrue(device.waitFor(5000, () -> menu.menu != null && menu.menu.getCurrentFrame() == 0));
        // French was chosen, saved and loaded.
        assertEquals(2, game.settings.languageId);
        assertTrue(PakUtil.exists("tw.dat"));
        // Item 1 of the main menu is rendered with the loaded strings, so it reads "Jouer" only if
        // the French strings were loaded.
        assertEquals("Jouer", menu.menu.render(game.strings, 1).toString());
        // Keys move the cursor in the main menu.
        int row = menu.menu.getFrameY();
        device.key("down");
        // The cursor moves by exactly one row per down key.
        assertTrue(device.waitFor(2000, () -> menu.menu.getFrameY() == row + 1));
        device.stop();
    }
}
