/*
 * Plays one shot by touch alone, in the order the round allows: aim, club, free aim, swing, then
 * spin while the ball flies. Buttons are found by hot spot labels through TouchSteps. Each step
 * checks the matching value on the SwingController or CourseHud.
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
public class TouchHudTest {

    @Test
    public void aShotIsAimedClubbedSwungAndSpunByTouch() throws Exception {
        TouchSteps s = new TouchSteps();
        // round brings the game to a round and returns its HUD; all later taps act on it.
        CourseHud hud = s.round();
        SwingController swing = hud.aimController;
        // Aim: the golfer grid shows the aim arrows; holding one turns the aim, a flick turns it back.
        s.tap(2300);
        assertTrue(s.shown(2109));
        int aim = swing.getAimAngle();
        // Holding the arrow for 600 ms must raise the aim angle above the value read before.
        s.hold(2109, 600);
        assertTrue(swing.getAimAngle() > aim);
        int turned = swing.getAimAngle();
        // The drag must bring the angle back below the value reached by holding.
        s.drag(200, 120, -100, 0, 0);
        assertTrue(s.device.waitFor(2000, () -> swing.getAimAngle() < turned));
        // Club: the club button opens the pop-up, whose arrows change the club.
        s.tap(2203);
        assertTrue(s.shown(2301));
        int club = swing.clubId();
        s.tap(2110);
        // Only a change of club is checked, not the direction.
        assertTrue(s.device.waitFor(2000, () -> swing.clubId() != club));
        // Free aim: its icon shows arrows that move the aim point; the aim icon returns.
        s.tap(2200);
        // Mode 6 is free aim; tapping 2201 must bring the HUD back to mode 5.
        assertTrue(s.device.waitFor(2000, () -> hud.mode == 6));
        int x = hud.aimPoint.x;
        s.hold(2101, 600);
        assertNotEquals(x, hud.aimPoint.x);
        s.tap(2201);
        assertTrue(s.device.waitFor(2000, () -> hud.mode == 5));
        // Swing: the button shows the power bar, a tap fills it, the next hits (a weak tee shot is refused).
        s.tap(2204);
        // The first tap on the swing button shows the power bar and leaves subState at 3.
        assertEquals(3, hud.subState);
        s.tap(2204);
        // Power must pass 50 before the third tap, since a weak tee shot is refused and the ball
        // would not fly.
        assertTrue(s.device.waitFor(2000, () -> swing.power > 50));
        s.tap(2204);
        // Mode 12 is the ball in flight, when spin can be set.
        assertTrue(s.device.waitFor(5000, () -> hud.mode == 12));
        // Spin: in flight the arrows spin the ball and the spin button takes it off.
        s.hold(2106, 500);
        // Spin counts as set when its x and y do not sum to zero.
        assertNotEquals(0, hud.ball.spin.x + hud.ball.spin.y);
        s.tap(2205);
        assertTrue(s.device.waitFor(1000, () -> hud.ball.spin.x == 0 && hud.ball.spin.y == 0));
        s.stop();
    }
}
