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
public class HoleTest {

    @Test
    public void aPuttDropsAndTheHoleEndsOnItsScorePanel() {
        Golfer golfer = new Golfer();
        golfer.device.key("fire");
        assertTrue("on the tee", golfer.ready());
        SaveData settings = golfer.game.settings;
        int hole = settings.getCurrentHoleValue();
        int par = golfer.hud().clubTable[hole - 1];
        int strokes = golfer.holeOut();
        assertTrue("the last stroke was a putt", strokes > 0);
        assertEquals("in the cup on the green", 3, golfer.hud().ball.lie);
        // The hole's result goes on the card, which the next hole's loading screen shows.
        assertTrue("score panel", golfer.answering(20000, () -> golfer.game.display2.currentScreen() == golfer.game.gameScreen
                && golfer.game.gameScreen.mode == 1));
        assertEquals(strokes, settings.shotTable[settings.currentHole][hole - 1]);
        assertEquals(strokes - par, settings.pinDistance);
        assertTrue(settings.getCurrentHoleValue() != hole);
        golfer.device.stop();
    }
}
