package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Weather: the scene's effect (GameScreen.loadEffect) and its particles.
public class WorldWeatherTest
{
    // The forest (effect 2) draws a drifting cloud.
    @Test
    public void forestHasADriftingCloud()
    {
        WorldSupport.enter(15, 0);
        assertEquals(2, GameScreen.effectMode);
        assertNotNull(GameScreen.effectSprite);
        // The cloud drifts towards smaller x.
        int x = GameScreen.particles[0][0];
        Host.frames(3);
        assertTrue(GameScreen.particles[0][0] < x);
    }

    // The wasteland (effect 1) draws falling dust and now and then a lightning frame.
    @Test
    public void wastelandHasDustAndLightning()
    {
        WorldSupport.enter(16, 0);
        assertEquals(1, GameScreen.effectMode);
        assertNotNull(GameScreen.effectImages[1]);
        // The clone is needed because frames update the array in place, so comparing it with
        // itself would always be equal.
        int[] before = GameScreen.particles[0].clone();
        Host.frames(2);
        assertTrue(!java.util.Arrays.equals(before, GameScreen.particles[0]));
        // Lightning comes only now and then, hence the long wait.
        assertTrue(Host.waitUntil(() -> GameScreen.effectState != 1, 30000));
    }
}
