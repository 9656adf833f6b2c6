package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Event zones and tile events (issue 9, job 6).
public class WorldZoneTest
{
    // Kind 0 fires inside: the bridge stops the hero with its event while the elder is not done.
    @Test
    public void insideZoneRunsItsEventAtTheBridge()
    {
        WorldSupport.mission(3, 0);
        WorldSupport.enter(14, 0);
        WorldSupport.place(330, 256);
        WorldSupport.bump(-4);
        assertEquals(5, Player.encounterId);
        WorldSupport.confirmAll();
        assertTrue(GameScreen.heroes[0].posX + 11 < 15 * 24);
    }

    // Kind 1 fires outside: the training ring keeps the hero in until the master has spoken.
    @Test
    public void outsideZoneKeepsTheHeroInTheRing()
    {
        WorldSupport.mission(6, 0);
        WorldSupport.enter(98, 0);
        WorldSupport.bump(-2);
        assertEquals(14, Player.encounterId);
        WorldSupport.confirmAll();
        assertTrue(GameScreen.heroes[0].posY - 10 < 11 * 24);
    }

    // A tile whose collision code is an event runs it when walked into; the hero stays off it.
    @Test
    public void eventTileRunsItsEvent()
    {
        WorldSupport.enter(16, 0);
        WorldSupport.place(252, 130);
        WorldSupport.bump(-1);
        assertEquals(19, Player.encounterId);
        WorldSupport.confirmAll();
        assertTrue(GameScreen.heroes[0].posY - 10 >= 4 * 24);
    }

    // The three kinds: 0 fires inside, 1 outside, 2 blocks (100); the first matching triple
    // gives the event, and a zone without a match lets the hero through.
    @Test
    public void zoneKindsDecideWhereTheyAct()
    {
        WorldSupport.enter(15, 0);
        int[][] zones = GameScreen.trapData;
        int[][] triggers = GameScreen.trapItems;
        try
        {
            GameScreen.missionData[9] = 1;
            GameScreen.trapItems = new int[][] {{9, 0, 3, 9, 1, 6, 0, 0, 7}};
            int inX = 5 * 24 + 12;
            int inY = 5 * 24 + 16;
            int outX = 9 * 24 + 12;
            for (int kind = 0; kind < 3; kind++)
            {
                GameScreen.trapData = new int[][] {{4, 4, 5, 5, kind}};
                Player.encounterId = -1;
                int inside = WorldSupport.rule("checkBugbearZone", inX, inY);
                int outside = WorldSupport.rule("checkBugbearZone", outX, inY);
                assertEquals(kind == 0 ? 2 : kind == 2 ? 100 : 0, inside);
                assertEquals(kind == 1 ? 2 : 0, outside);
                assertEquals(kind == 2 ? -1 : 6, Player.encounterId);
            }
            GameScreen.missionData[9] = 2;
            GameScreen.trapItems = new int[][] {{9, 0, 3, 9, 1, 6}};
            GameScreen.trapData = new int[][] {{4, 4, 5, 5, 0}};
            assertEquals(0, WorldSupport.rule("checkBugbearZone", inX, inY));
        }
        finally
        {
            GameScreen.trapData = zones;
            GameScreen.trapItems = triggers;
            GameScreen.missionData[9] = 0;
        }
    }
}
