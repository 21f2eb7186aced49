package common.TigerWoodsPGATOUR07.EASports;

import static org.junit.Assert.assertEquals;

import common.render.IntPoint;
import common.render.TrigMath;
import org.junit.Test;

/** The ball's rules: the spin a diagonal shows, and the launch the aim predicts. */
public class GolfBallTest {

    @Test
    public void aDiagonalSpinShowsTheCodeThatStepsIt() {
        GolfBall ball = new GolfBall(new CourseHud());
        // Three steps left (8) and two up (2): x leads, at a ratio of 1, so the spin is diagonal.
        for (byte type : new byte[] {8, 8, 8, 2, 2}) {
            ball.applySpin(0, type);
        }
        assertEquals(-3, ball.spin.x);
        assertEquals(2, ball.spin.y);
        // Code 10 is the one that steps x down and y up.
        assertEquals(10, ball.direction);
    }

    @Test
    public void theAimPredictsTheLaunchOfAFullPowerSwing() {
        GolfBall ball = new GolfBall(new CourseHud());
        ValueTable club = new ValueTable();
        club.lowX = 2926;
        int angle = TrigMath.angleFromDegrees(20);
        IntPoint aim = new IntPoint(0, 256);
        ball.computeRoll(club, aim, angle, 60);
        int predictedY = ball.launchVector.y;
        int predictedZ = ball.launchVector.z;
        ball.power = 100;
        ball.hit(club, aim, angle, 60);
        assertEquals(predictedY, ball.launchVector.y);
        assertEquals(predictedZ, ball.launchVector.z);
    }
}
