/*
 * Chooses the language on the intro screen by touch, waiting first for the game loop and the
 * confirm spot 3000 to exist, and then follows the game to the main menu.
 */
package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchIntroTest {

    @Test
    public void theLanguageIsChosenByTappingItsRowAndGo() {
        Device device = Device.start();
        GameManager game = device.game();
        // Taps count once the game loop runs (it starts 3 s after the first picture).
        assertTrue(device.waitFor(10000, () -> GameManager.lastUpdateTime != 0 && TouchSteps.spot(3000) != null));
        // A tap on the row under the cursor steps to the next language.
        TouchSteps.tap(device, 1090);
        // Tapping the row only moves the choice; languageId stays 0 until the choice is confirmed.
        assertEquals(0, game.settings.languageId);
        TouchSteps.tap(device, 3000);
        // After one step and the confirm tap, the saved language is 2.
        assertTrue(device.waitFor(2000, () -> game.settings.languageId == 2));
        assertTrue(device.waitFor(40000, () -> game.display2.currentScreen() == game.menuScreen));
        device.stop();
    }
}
