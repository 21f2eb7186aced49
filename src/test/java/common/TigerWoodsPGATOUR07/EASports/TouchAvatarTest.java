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
public class TouchAvatarTest {

    @Test
    public void theGolfersColoursArePickedByTheirSwatchesOrStepByTheirRows() throws Exception {
        TouchSteps s = new TouchSteps();
        s.tapRow(370);
        assertTrue(s.onMenu(18));
        MenuScreen m = s.menu;
        // Swatch 1100 + row * 10 + column: hair, skin, build.
        s.tap(1101);
        s.tap(1112);
        s.tap(1122);
        assertEquals("1 2 2", m.hairStyle + " " + m.skinTone + " " + m.bodyType);
        // A press on the hair row's label steps its colour (the swatches lie over the row's middle).
        s.device.tap(40, TouchSteps.spot(1091).y + 18);
        assertEquals(2, m.hairStyle);
        s.stop();
    }
}
