package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Scene exits (GameScreen.checkExit) and the condition triples that hold an exit closed.
public class WorldExitTest
{
    // Walking into an exit loads its target scene with the party at the target's entry.
    @Test
    public void exitLoadsTheTargetSceneAtItsEntry()
    {
        GameScreen forest = WorldSupport.enter(15, 0);
        // -3 walks left from entry 0 into the forest's exit.
        assertTrue(WorldSupport.holdUntil(-3, () -> Host.scene() != forest, 5000));
        assertTrue(Host.inScene(GameScreen.class));
        assertEquals(14, Screen.sceneId);
        assertEquals("青云村", Player.title);
        // Village entry 1 is tile (17, 10).
        assertEquals(17 * 24 + 12, GameScreen.heroes[0].posX);
        assertEquals(10 * 24 + 16, GameScreen.heroes[0].posY);
    }

    // While a condition triple of the exit matches, walking into it runs the triple's event and
    // the party stays; once the mission value has moved on, the same exit leads on.
    @Test
    public void exitWithAMatchingConditionRunsItsEventInstead()
    {
        // Mission value 8 at 0 matches the exit's condition triple, so the exit runs event 18.
        WorldSupport.mission(8, 0);
        GameScreen forest = WorldSupport.enter(15, 1);
        WorldSupport.bump(-4);
        assertEquals(18, Player.eventId);
        WorldSupport.confirmAll();
        assertSame(forest, Host.scene());
        // Even at posX + 11 the hero is short of x 19 * 24 = 456, so he stayed before the exit
        // column.
        assertTrue(GameScreen.heroes[0].posX + 11 < 19 * 24);

        // At 5 the triple no longer matches, and the same walk leads to scene 16.
        WorldSupport.mission(8, 5);
        assertTrue(WorldSupport.holdUntil(-4, () -> Host.scene() != forest, 5000));
        assertTrue(Host.inScene(GameScreen.class));
        assertEquals(16, Screen.sceneId);
    }
}
