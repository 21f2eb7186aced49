/*
 * Sets up three kinds of round through Golfer.setup and starts each one with the page's Play key,
 * then checks the game type, first hole, golfers value and tee lie. One Golfer is used throughout,
 * and each round is quit before the next setup.
 */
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
public class RoundsTest {

    /** Starts the round with the page's Play key and checks its game type, first hole and golfers. */
    static void play(Golfer golfer, int type, int hole, int golfers) {
        golfer.device.key("soft1");
        boolean ready = golfer.ready();
        assertTrue("first tee: " + golfer.screen(), ready);
        assertEquals(type, golfer.hud().gameType);
        assertEquals(hole, golfer.game.settings.getCurrentHoleValue());
        assertEquals(golfers, golfer.game.settings.courseId);
        assertEquals("tee", 1, golfer.hud().ball.lie);
    }

    @Test
    public void strokePlayTournamentAndCourseEventsReachTheirFirstTee() {
        Golfer golfer = new Golfer();
        // Stroke Play (row 3, page 10): 18 holes alone.
        golfer.setup(3, 10);
        play(golfer, 6, 1, 1);
        // (1 << 18) - 1 is 262143, the low 18 bits set, one for each hole of the round.
        assertEquals((1 << 18) - 1, golfer.game.settings.saveStamp);
        golfer.quit();
        // Tournament (row 5, page 13): the 6 other golfers join.
        golfer.setup(5, 13);
        // The golfers value of 63 has six low bits set, where stroke play alone gave 1.
        play(golfer, 2, 1, 63);
        golfer.quit();
        // Course Event (row 4, page 11), page 1 of chd_bay: the challenge on hole 1, step 1 of 2.
        golfer.setup(4, 11);
        play(golfer, 5, 1, 1);
        // Hole 1 of the challenge holds 2 in countTotal(0), the "step 1 of 2" of the course event.
        assertEquals(2, golfer.game.courseHoles.countTotal(0));
        assertEquals(0, golfer.game.settings.windLevel);
        golfer.device.stop();
    }
}
