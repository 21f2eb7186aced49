/*
 * Plays one stroke with the Golfer helper, pauses and resumes the round, then quits it. It then
 * starts a new device to check that the hole, ball position and stroke count were kept across the
 * restart.
 */
package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.render.Vector3i;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResumeTest {

    @Test
    public void aRoundLeftInTheMiddleIsSavedAndContinuesAfterARestart() {
        Golfer golfer = new Golfer();
        golfer.device.key("fire");
        assertTrue("on the tee", golfer.ready());
        assertTrue(golfer.swing(golfer.hud().accuracy));
        // Mode 5 is the mode the swing starts in; any other value means the stroke has been taken.
        assertTrue("struck", golfer.waitFor(5000, () -> golfer.hud().mode != 5));
        assertTrue("second shot", golfer.ready());
        int hole = golfer.game.settings.getCurrentHoleValue();
        int strokes = golfer.game.settings.getShotCount((byte) hole);
        assertTrue(strokes >= 1);
        Vector3i lie = new Vector3i();
        // restPos is copied into a separate vector, so later moves of the ball cannot change the
        // recorded lie.
        lie.copyFrom(golfer.hud().ball.restPos);
        // The menu key pauses the round in the in-round menu; Resume goes back to the same lie.
        golfer.device.key("menu");
        assertTrue("in-round menu", golfer.waitFor(5000, () -> golfer.atMenu(8)));
        // The in-round menu ignores keys for a short while after it opens, so fire is sent after a
        // pause.
        golfer.pause(1500);
        golfer.device.key("fire");
        // After resuming, the round may be in mode 5 or mode 9; either counts as playing again.
        assertTrue("resumed", golfer.waitFor(10000, () -> golfer.playing(5) || golfer.playing(9)));
        assertTrue(lie.sameAs(golfer.hud().ball.restPos));
        // Quit Round leaves it for the main menu, which offers it in row 0.
        golfer.quit();
        golfer.device.stop();
        // The first device is stopped, and the pause lets it finish before a second game starts on
        // the same stored data.
        Device.sleep(3000);

        Golfer again = new Golfer();
        // After up, the cursor must be on row 0, where the main menu offers the saved round.
        again.device.key("up");
        assertEquals("row 0 offers the round", 0, again.game.menuScreen.loader.menu.getFrameY());
        again.device.key("fire");
        boolean continued = again.ready();
        assertTrue("continued: " + again.screen(), continued);
        assertEquals(hole, again.game.settings.getCurrentHoleValue());
        assertTrue(lie.sameAs(again.hud().ball.restPos));
        // The stroke count is read for the same hole as before the restart, so a round restarted
        // from scratch would fail here with 0.
        assertEquals(strokes, again.game.settings.getShotCount((byte) hole));
        again.device.stop();
    }
}
