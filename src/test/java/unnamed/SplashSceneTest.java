package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashSceneTest
{
    // Start, the sound prompt, the left soft key, the logo animation and the request for scene 3.
    @Test
    public void promptTurnsMusicOnAndTheLogoLeadsToTheMainMenu()
    {
        Host.start();
        assertTrue(Host.inScene(SplashScene.class));
        SplashScene splash = (SplashScene) Host.scene();
        // -50 is the state in which the sound prompt waits for a key.
        assertTrue(Host.waitUntil(() -> splash.state == -50, 5000));

        Host.press(-6);
        assertTrue(Screen.soundOn);
        assertEquals("the music plays", javax.microedition.media.Player.STARTED, Audio.state);
        assertEquals(-30, splash.state);
        // Either the request for scene 3 is still pending or the scene has already changed. Both
        // count, so the check does not depend on timing.
        assertTrue(Host.waitUntil(() -> Host.game.pending == 3 || Host.scene() != splash, 10000));
    }
}
