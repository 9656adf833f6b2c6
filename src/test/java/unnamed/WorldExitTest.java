package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Scene exits (issue 9, job 3) and the condition triples that hold an exit closed.
public class WorldExitTest
{
    // Walking into an exit loads its target scene with the party at the target's entry.
    @Test
    public void exitLoadsTheTargetSceneAtItsEntry()
    {
        GameScreen forest = WorldSupport.enter(15, 0);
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
        WorldSupport.mission(8, 0);
        GameScreen forest = WorldSupport.enter(15, 1);
        WorldSupport.bump(-4);
        assertEquals(18, Player.encounterId);
        WorldSupport.confirmAll();
        assertSame(forest, Host.scene());
        assertTrue(GameScreen.heroes[0].posX + 11 < 19 * 24);

        WorldSupport.mission(8, 5);
        assertTrue(WorldSupport.holdUntil(-4, () -> Host.scene() != forest, 5000));
        assertTrue(Host.inScene(GameScreen.class));
        assertEquals(16, Screen.sceneId);
    }

    // The first matching triple of an exit gives its event; away from the exit nothing happens.
    @Test
    public void firstMatchingTripleOfAnExitWins()
    {
        WorldSupport.enter(15, 0);
        byte[][] zones = GameScreen.monsterZones;
        byte[][] drops = GameScreen.monsterDrops;
        try
        {
            GameScreen.missionData[9] = 2;
            GameScreen.monsterZones = new byte[][] {{5, 5, 5, 5, 15, 0}};
            GameScreen.monsterDrops = new byte[][] {{9, 1, 7, 9, 2, 8, 0, 0, 9}};
            assertEquals(2, WorldSupport.rule("checkHit", 5 * 24 + 12, 5 * 24 + 16));
            assertEquals(8, Player.encounterId);
            GameScreen.missionData[9] = 1;
            assertEquals(2, WorldSupport.rule("checkHit", 5 * 24 + 12, 5 * 24 + 16));
            assertEquals(7, Player.encounterId);
            assertEquals(0, WorldSupport.rule("checkHit", 7 * 24 + 12, 5 * 24 + 16));
        }
        finally
        {
            GameScreen.monsterZones = zones;
            GameScreen.monsterDrops = drops;
            GameScreen.missionData[9] = 0;
        }
    }
}
