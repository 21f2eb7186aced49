/*
 * Downloads golfer 1 through OnlineSteps and checks that its pack is cached, the golfer is marked
 * unlocked and its row has changed. It then plays a round with that golfer and checks that the
 * swing animation comes from the pack.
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
public class GolferDownloadTest {

    @Test
    public void aDownloadedGolferIsStoredUnlockedAndPlays() throws Exception {
        OnlineSteps s = new OnlineSteps(true);
        s.select(33, 10);
        // Golfer 1 is not installed: the left soft key downloads instead of playing.
        s.device.key("right");
        // lastClearedSlot 1 shows that the right key chose golfer 1.
        assertEquals(1, s.game.settings.lastClearedSlot);
        assertEquals(11, s.menu.menu.getFrameYAt(1));
        s.download();
        assertTrue(ResourceCache.exists("z9qvsvs_iron"));
        assertTrue(s.game.settings.regionUnlocked[1]);
        assertEquals(7, s.menu.menu.getFrameYAt(1));
        // Played on the built-in course, the swing animation comes from the pack.
        s.device.key("down");
        s.device.key("right");
        s.play();
        SwingController swing = s.game.roundHandler.gameplay.aimController;
        // The sprite is waited for before animName is read, giving the round up to 3 s to load the
        // label.
        assertTrue(s.device.waitFor(3000, () -> swing.shotLabel != null && swing.shotLabel.sprite != null));
        assertEquals("vs_iron", swing.animName);
        s.stop();
    }
}
