/*
 * Starts a round through TouchSteps.round, opens the pause menu with the menu key and its
 * scorecard row, and checks that the panel's holeScroll follows the hole arrows and a sideways
 * flick before resuming the round.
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
public class TouchScorecardTest {

    @Test
    public void thePauseMenusScorecardScrollsItsHolesByTheSideArrowsAndFlicks() throws Exception {
        TouchSteps s = new TouchSteps();
        CourseHud hud = s.round();
        s.device.key("menu");
        assertTrue(s.onMenu(8));
        s.tapRow(63);
        assertTrue(s.onMenu(9));
        HoleScorePanel card = s.game.scorePanel;
        // One player: only the hole arrows act, the right one while holes lie beyond the card.
        assertTrue(s.shown(1058));
        // With holeScroll still 0, hot spot 1056 is registered but disabled.
        assertFalse(TouchSteps.spot(1056).isEnabled());
        s.tap(1058);
        assertTrue(s.device.waitFor(2000, () -> card.holeScroll == 1));
        // A flick to the right scrolls on too.
        s.drag(100, 300, 80, 0, 0);
        assertTrue(s.device.waitFor(2000, () -> card.holeScroll == 2));
        assertTrue(s.shown(1057));
        s.tap(1057);
        assertTrue(s.device.waitFor(2000, () -> card.holeScroll == 1));
        // The scorecard's button leaves it; the Resume row goes back to the round.
        s.tap(4000);
        assertTrue(s.onMenu(8));
        s.tapRow(62);
        // Mode 5 is the HUD state round() waited for before the first shot, so the round is back
        // where it was.
        assertTrue(s.device.waitFor(5000, () -> s.game.display2.currentScreen() == s.game.roundHandler && hud.mode == 5));
        s.stop();
    }
}
