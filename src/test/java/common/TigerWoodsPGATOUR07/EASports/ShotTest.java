/*
 * Hits a tee shot on the shipped course and follows the ball through flight, landing, rolling and
 * stopping. It then checks the lie against a terrain probe at the ball's rest position. Positions
 * are fixed point with 8 fractional bits, so 80 << 8 is 80 metres.
 */
package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.render.Probe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTest {

    @Test
    public void teeShotFliesLandsRollsAndStopsOnTheCourseWithItsLie() {
        Golfer golfer = new Golfer();
        // Row 1, Play: a quick round on the course that ships.
        golfer.device.key("fire");
        assertTrue("on the tee", golfer.ready());
        CourseHud hud = golfer.hud();
        GolfBall ball = hud.ball;
        assertEquals(1, golfer.game.settings.clubSetId);
        assertEquals("tee", 1, ball.lie);
        // The tee's x is recorded before the swing, so carry can be measured from it.
        int tee = ball.ballPos.x;
        assertTrue(golfer.swing(hud.accuracy));
        // The ball is in flight when state is 1 and it is more than 10 << 8 = 2560 units (10 m)
        // high.
        assertTrue("flies", golfer.waitFor(5000, () -> ball.state == 1 && ball.ballPos.y > 10 << 8));
        int[] landed = new int[1];
        // A one-element array lets the lambda store each polled x. The value left is the x read on
        // the poll that first sees state 2, the landing.
        assertTrue("lands", golfer.waitFor(15000, () -> (landed[0] = ball.ballPos.x) > 0 && ball.state == 2));
        // The shot is over when the HUD reaches mode 16 or 19.
        assertTrue("stops", golfer.waitFor(20000, () -> hud.mode == 16 || hud.mode == 19));
        // The hole runs along +x: it carried more than 80 m and rolled on after landing.
        assertTrue(landed[0] - tee > 80 << 8);
        // The final x beyond the landing x shows that the ball rolled on along +x.
        assertTrue(ball.ballPos.x > landed[0]);
        // The lie is the ground under the ball: fairway, green, rough or sand.
        Probe probe = new Probe();
        probe.point.copyFrom(ball.restPos);
        // sampleTerrain writes the ground type under probe.point into probe.flag.
        golfer.game.holeScene.sampleTerrain(probe);
        assertEquals(probe.flag, ball.lie);
        // Lies 2 to 5 are the four surfaces on the course; 1 is the tee, so a ball that never left
        // it would fail.
        assertTrue("on the course: " + ball.lie, ball.lie >= 2 && ball.lie <= 5);
        golfer.device.stop();
    }
}
