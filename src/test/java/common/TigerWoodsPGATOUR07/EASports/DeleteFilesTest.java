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
public class DeleteFilesTest {

    @Test
    public void theFilesPageListsTheDownloadsAndDeletesThem() throws Exception {
        OnlineSteps s = new OnlineSteps(true);
        s.select(33, 10);
        s.device.key("right");
        s.download();
        s.device.key("down");
        s.download();
        s.device.key("soft2");
        assertTrue(s.onMenu(0));
        s.select(401, 19);
        s.select(82, 23);
        assertEquals(2, s.menu.optionCount);
        assertEquals("Leo Brandt", s.menu.optionTexts[0].toString());
        for (int n = 1; n >= 0; n--) {
            int left = n;
            s.device.key("soft1");
            s.answer(435, "soft1");
            assertTrue(s.device.waitFor(5000, () -> s.menu.optionCount == left));
        }
        // Nothing left: the page closes with its message; golfer and course are locked again.
        assertTrue(s.device.waitFor(5000, () -> s.box(438)));
        assertFalse(ResourceCache.exists("z9qvsvs_iron") || ResourceCache.exists("z9qpebpeb"));
        assertFalse(s.game.settings.regionUnlocked[1] || s.game.settings.regionCompleted[0]);
        s.stop();
    }
}
