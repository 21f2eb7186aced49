/*
 * Registers an account through the five-field form, against a server started by OnlineSteps. It
 * checks that a short password is refused on the device, then that a longer one is sent and stored
 * with the persona and birth date.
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
public class RegisterTest {

    @Test
    public void theFormRegistersAnAccountAfterRefusingAShortPassword() throws Exception {
        OnlineSteps s = new OnlineSteps(true);
        s.select(346, 15);
        s.select(66, 17);
        s.type(0, "jo");
        s.type(1, "a.de");
        // The password goes in field 3, so "gol" (three characters) is too short at first.
        s.type(2, "Jo");
        s.type(3, "gol");
        s.type(4, "01011990");
        s.device.key("soft1");
        s.answer(427, "soft1");
        // A password under 4 characters is refused before anything is sent.
        s.answer(372, "soft1");
        // The refusal happens on the device, so the server has recorded no request at all.
        assertTrue(s.server.requests().isEmpty());
        // type appends to the field, so "gol" plus "f" makes the "golf" that the server later
        // stores.
        s.type(3, "f");
        s.device.key("soft1");
        s.answer(427, "soft1");
        // 398 is the box that must follow a successful registration.
        assertTrue(s.device.waitFor(15000, () -> s.box(398)));
        stubs.GameServer.Account account = s.server.account("jo@a.de");
        assertEquals("golf Jo 01011990", account.password + " " + account.persona + " " + account.birthDate);
        // The user id returned by the server ends up stored in settings.totalRounds.
        assertEquals(account.userId, s.game.settings.totalRounds);
        s.stop();
    }
}
