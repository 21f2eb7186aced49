/*
 * Opens the PIN form by tapping menu rows and types on its on-screen keyboard. It checks that
 * digits reach settings.pinCode, that the letter-group and 1069 keys are disabled, and that the
 * Delete key removes a digit.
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
public class TouchKeyboardTest {

    @Test
    public void thePinFormsKeyboardTypesDigitsOnlyAndDeletes() throws Exception {
        TouchSteps s = new TouchSteps();
        // Row 440 leads to group 24, and row 436 there opens the PIN form in group 20.
        s.tapRow(440);
        assertTrue(s.onMenu(24));
        s.tapRow(436);
        assertTrue(s.onMenu(20));
        s.type(0, "42");
        // The typed digits go straight into settings.pinCode.
        assertEquals("42", s.game.settings.pinCode.toString());
        // Digits fill the ten keys: no letter groups, no scrolling.
        assertFalse(TouchSteps.spot(1060).isEnabled());
        // With only digits, the keys labelled 1060 and 1069 are present but disabled.
        assertFalse(TouchSteps.spot(1069).isEnabled());
        s.tap(1142);
        // Delete removes one character, so "42" leaves a length of 1.
        assertTrue(s.device.waitFor(2000, () -> s.game.settings.pinCode.length() == 1));
        s.stop();
    }
}
