/*
 * Plays single holes through Golfer. The first test starts on the tee, checks the flag layer,
 * holes out, and checks the card and the score against par. The second sets up a one-hole round
 * and follows it back to the main menu.
 */
package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HoleTest {

    @Test
    public void aPuttDropsAndTheHoleEndsOnItsScorePanel() {
        Golfer golfer = new Golfer();
        golfer.device.key("fire");
        assertTrue("on the tee", golfer.ready());
        // The flag stands on the pin's layer; hiding it, as the tap-in does, takes it off.
        HoleScene scene = golfer.game.holeScene;
        // The flag is expected as the last of holeLayer's items.
        assertSame(scene.flag, scene.holeLayer.getItems()[scene.holeLayer.getCount() - 1]);
        scene.showFlag((byte) 0);
        assertNotSame(scene.flag, scene.holeLayer.getItems()[scene.holeLayer.getCount() - 1]);
        // Shown again before play, so the rest of the hole runs with the flag as it started.
        scene.showFlag((byte) 1);
        SaveData settings = golfer.game.settings;
        int hole = settings.getCurrentHoleValue();
        // Holes count from 1 and clubTable from 0, hence hole - 1.
        int par = golfer.hud().clubTable[hole - 1];
        int strokes = golfer.holeOut();
        assertTrue("the last stroke was a putt", strokes > 0);
        assertEquals("in the cup on the green", 3, golfer.hud().ball.lie);
        // The hole's result goes on the card, which the next hole's loading screen shows.
        assertTrue("score panel", golfer.answering(20000, () -> golfer.game.display2.currentScreen() == golfer.game.loadingScreen
                && golfer.game.loadingScreen.mode == 1));
        // Row currentHole and column hole - 1, the same index that was used for par.
        assertEquals(strokes, settings.shotTable[settings.currentHole][hole - 1]);
        // pinDistance holds the result against par: five strokes on a par 4 give 1.
        assertEquals(strokes - par, settings.pinDistance);
        assertTrue(settings.getCurrentHoleValue() != hole);
        golfer.device.stop();
    }

    @Test
    public void aOneHoleRoundEndsOnItsScorecardAndGoesBackToTheMainMenu() {
        Golfer golfer = new Golfer();
        // Stroke Play page: course 1, level 1, custom holes (type 5) with only hole 5.
        golfer.row(3);
        golfer.device.key("fire");
        assertTrue(golfer.waitFor(5000, () -> golfer.atMenu(10)));
        golfer.pause(1500);
        for (String key : "down right down right down right right right right right down down down down down right".split(" ")) {
            golfer.device.key(key);
        }
        // Bit 4 set, the value 16, stands for hole 5 alone, matching getCurrentHoleValue below.
        assertEquals(1 << 4, golfer.game.settings.careerMoney);
        golfer.device.key("soft1");
        assertTrue("on the tee", golfer.ready());
        assertEquals(5, golfer.game.settings.getCurrentHoleValue());
        golfer.holeOut();
        // The last hole's score panel (mode 39), the round's scorecard (22) and its summary (28)
        // lead back to the main menu.
        boolean scorecard = false;
        // At most 20 passes, each waiting up to 2 s while confirming message boxes.
        for (int i = 0; i < 20 && !golfer.atMenu(0); i++) {
            golfer.answering(2000, () -> golfer.atMenu(0));
            // Remembers that the scorecard showed at some point, since the loop moves past it.
            scorecard |= golfer.playing(22);
            // Fire leaves the scorecard, and soft key 1 moves on from every other screen.
            golfer.device.key(golfer.playing(22) ? "fire" : "soft1");
        }
        assertTrue("scorecard", scorecard);
        assertTrue("main menu: " + golfer.screen(), golfer.atMenu(0));
        golfer.device.stop();
    }
}
