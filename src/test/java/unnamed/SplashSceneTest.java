package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashSceneTest
{
    // Start, the sound prompt, the left soft key, the logo animation and the request for scene 3.
    @Test
    public void promptTurnsMusicOnAndTheLogoLeadsToTheMainMenu()
    {
        Host.start();
        assertEquals(240, Screen.width);
        assertEquals(320, Screen.height);
        assertTrue(Host.inScene(SplashScene.class));
        SplashScene splash = (SplashScene) Host.scene();
        assertFalse(Screen.noSound);
        assertTrue(Host.waitUntil(() -> splash.state == -50, 5000));

        Host.press(-6);
        assertTrue(Screen.soundOn);
        assertEquals(-30, splash.state);
        assertTrue(Host.waitUntil(() -> Host.game.pending == 3 || Host.scene() != splash, 10000));
    }
}
