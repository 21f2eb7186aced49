/*
 * Runs a course download end to end through OnlineSteps. It opens the course events page, moves to
 * course 0, downloads it, and checks that the pack is cached and the course is marked. It then
 * plays the course's first event and stops the game.
 */
package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.*;

import common.cache.ResourceCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseDownloadTest {

    @Test
    public void aDownloadedCourseIsStoredUnlockedAndPlays() throws Exception {
        OnlineSteps s = new OnlineSteps(true);
        // Course events: course 0 is chosen and not installed, so the left soft key downloads it.
        s.select(32, 11);
        s.device.key("down");
        assertEquals(0, s.game.settings.lastOwnedSlot);
        // Index 1 holds 11 while the course is missing and 8 once it is installed, so the menu
        // itself shows whether the download happened.
        assertEquals(11, s.menu.menu.getFrameYAt(1));
        s.download();
        assertTrue(ResourceCache.exists("z9qpebpeb"));
        assertTrue(s.game.settings.regionCompleted[0]);
        // Its events (read from the pack) are offered, and the first one, the front nine against
        // golfer 1 (startRound 15, game type 3), plays on it.
        assertEquals(8, s.menu.menu.getFrameYAt(1));
        s.play();
        assertEquals(0, s.game.settings.clubSetId);
        assertEquals(3, s.game.roundHandler.gameplay.gameType);
        s.stop();
    }
}
