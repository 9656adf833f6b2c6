package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The game's end: an exit to scene 0 (GameScreen.checkExit) and ClearedScreen.
public class WorldEndTest
{
    // The wasteland's east exit leads to scene 0: the cleared screen, which a key leaves for the
    // main menu.
    @Test
    public void exitToSceneZeroShowsTheClearedScreen()
    {
        WorldSupport.enter(16, 0);
        WorldSupport.place(420, 184);
        // Walking right from (420, 184) runs into the east exit.
        assertTrue(WorldSupport.holdUntil(-4, () -> Host.scene() instanceof ClearedScreen, 5000));
        assertTrue(Screen.stageCleared);
        // The cleared screen runs a few frames before it gets the key.
        Host.frames(3);
        Host.press(-5);
        assertTrue(Host.inScene(GameScreen2.class));
    }
}
