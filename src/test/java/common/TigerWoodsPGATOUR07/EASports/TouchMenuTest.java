package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchMenuTest {

    @Test
    public void rowsArrowsFlicksAndButtonsWorkTheMenuPages() throws Exception {
        TouchSteps s = new TouchSteps();
        // A flick beside the list moves the cursor one row; holding the arrow repeats it.
        int row = s.menu.menu.getFrameY();
        s.drag(275, 150, 0, 80);
        assertTrue(s.device.waitFor(2000, () -> s.menu.menu.getFrameY() == row + 1));
        s.hold(1056, 1400);
        assertTrue(s.menu.menu.getFrameY() >= row + 3);
        // Options: a tap moves the cursor to a row, the next tap steps its value, OK applies.
        s.tapRow(23);
        assertTrue(s.onMenu(1));
        s.tap(1094);
        assertEquals(0, s.game.settings.swingMeterSetting);
        s.tap(1094);
        s.tap(3000);
        assertTrue(s.onMenu(0));
        assertEquals(1, s.game.settings.swingMeterSetting);
        // Quick play: BACK leaves the page.
        s.tapRow(21);
        assertTrue(s.onMenu(7));
        s.tap(3001);
        assertTrue(s.onMenu(0));
        // Records, challenges: the side arrows turn the pages.
        s.tapRow(34);
        assertTrue(s.onMenu(2));
        s.tapRow(41);
        assertTrue(s.onMenu(4));
        s.tap(1058);
        assertTrue(s.device.waitFor(2000, () -> (byte) ReflectionHelpers.getField(s.menu, "selectedSlot") == 1));
        s.stop();
    }
}
