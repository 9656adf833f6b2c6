package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashSoundOffTest
{
    // The right soft key at the prompt turns the music off, and the logo music stops with it.
    @Test
    public void rightSoftKeyTurnsMusicOff()
    {
        Host.start();
        SplashScene splash = (SplashScene) Host.scene();
        assertTrue(Host.waitUntil(() -> splash.state == -50, 5000));
        // The music must be playing before the prompt is answered, or the 0 below would prove
        // nothing.
        assertTrue(Audio.state != 0);

        Host.press(-7);
        assertFalse(Screen.soundOn);
        assertEquals(0, Audio.state);
        // Both answers lead to the same logo state, -30.
        assertEquals(-30, splash.state);
        assertTrue(Host.waitUntil(() -> Host.game.pending == 3 || Host.scene() != splash, 10000));
    }
}
