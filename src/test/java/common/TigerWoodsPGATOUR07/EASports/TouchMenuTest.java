/*
 * Walks the menu pages by touch alone through TouchSteps, checking after each gesture the cursor
 * row, the page shown or the setting it changed. The sections run as one chain, each starting from
 * page 0 where the previous one ended, and waitFor polls for effects that land only after a touch
 * has been handled.
 */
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
        s.drag(275, 150, 0, 80, 0);
        assertTrue(s.device.waitFor(2000, () -> s.menu.menu.getFrameY() == row + 1));
        s.hold(1056, 1400);
        // After the flick the cursor is already at row + 1, so at least two steps must come from
        // the 1400 ms hold; the repeat count depends on timing, hence >= rather than an exact row.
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
        // Create golfer: swatch 1100 + row * 10 + column picks hair, skin, build; a press on the
        // hair row's label (the swatches lie over its middle) steps the hair.
        s.tapRow(370);
        assertTrue(s.onMenu(18));
        // By the formula above, 1101 is row 0 column 1 (hair), 1112 row 1 column 2 (skin) and 1122
        // row 2 column 2 (build); the label press then steps the hair from 1 to 2, giving "2 2 2".
        s.tap(1101);
        s.tap(1112);
        s.tap(1122);
        // A raw coordinate tap, 18 pixels below the top of hot spot 1091 and at x 40, hits the
        // label outside the swatches.
        s.device.tap(40, TouchSteps.spot(1091).y + 18);
        assertEquals("2 2 2", s.menu.hairStyle + " " + s.menu.skinTone + " " + s.menu.bodyType);
        s.device.key("soft2");
        assertTrue(s.device.waitFor(8000, () -> s.group() == 0));
        // Records, challenges: the side arrows turn the pages; RESET asks, a tap on the box says yes.
        s.tapRow(34);
        assertTrue(s.onMenu(2));
        s.tapRow(41);
        assertTrue(s.onMenu(4));
        s.tap(1058);
        // selectedSlot is a byte field read by reflection; the arrow 1058 should move it to slot
        // 1.
        assertTrue(s.device.waitFor(2000, () -> (byte) ReflectionHelpers.getField(s.menu, "selectedSlot") == 1));
        // A score planted in the selected slot gives RESET something to clear, checked back at 0
        // below.
        s.game.settings.courseScores[1][0] = 7;
        s.tap(3000);
        assertTrue(s.device.waitFor(3000, () -> s.box(215)));
        s.tap(1050);
        assertTrue(s.onMenu(4));
        assertEquals(0, s.game.settings.courseScores[1][0]);
        s.stop();
    }
}
