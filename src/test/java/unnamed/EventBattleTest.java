package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A scripted battle that the event goes on after, with the scene music (Player's BATTLE and MUSIC
// commands).
public class EventBattleTest
{
    /**
     * Unlike BattleSupport.at, only slot 0 of the current node is checked.
     */
    private static boolean at(int type)
    {
        ActionNode node = ((GameScreen) Host.scene()).battle.actionQueue;
        return node.types[0] == type && !node.done[0];
    }

    // The tree king's event changes the music and starts a fixed battle; after the victory the
    // event goes on: the old music, the king gone, his task completed and stronger monsters.
    // Afterwards the seal's absorb still ends: key 0 pulls the forest's monsters in, the gauge
    // empties and the keys are answered again.
    @Test
    public void bossBattleReturnsToItsEvent()
    {
        WorldSupport.mission(8, 0);
        GameScreen forest = WorldSupport.enter(15, 0);
        WorldSupport.place(372, 262);
        // Moving into the king from the placed spot starts event 17, and -5 moves the event on.
        WorldSupport.bump(-1);
        assertEquals(17, Player.eventId);
        Host.press(-5);
        // The event's music command has already run before the battle starts.
        assertEquals(5, Player.musicId);
        assertTrue(Host.waitUntil(() -> GameScreen.mode == 4 && GameScreen.state == 4 && at(1), 20000));
        assertFalse(BattleScreen.isRandomBattle);
        assertEquals(5, BattleScreen.encounter[0]);
        assertEquals(4, BattleScreen.encounter[1]);
        // A fixed battle uses its encounter pair (5, 4) with no random count or level scaling, so
        // the king has 200 HP.
        assertEquals(200, BattleScreen.monsters[0].stats[0]);

        BattleScreen.monsters[0].stats[0] = 1;
        BattleScreen battle = forest.battle;
        while (battle.actionIndex != 1)
        {
            Host.press(-2);
            assertTrue(Host.waitUntil(() -> at(1), 5000));
        }
        Host.press(-5);
        // Steps through the victory boxes and the event's lines. The loop ends at 100 presses or
        // when the battle mode ends.
        for (int i = 0; i < 100 && GameScreen.mode == 4; i++)
        {
            Host.press(-5);
        }
        assertTrue(Host.waitUntil(() -> GameScreen.mode == 0 && GameScreen.state == 1 && !GameScreen.loading, 10000));
        // The flag for a random battle is set again once the scripted battle ends.
        assertTrue(BattleScreen.isRandomBattle);
        // The music that played before the event comes back.
        assertEquals("3.mid", Screen.music.track);
        WorldSupport.confirmAll();
        assertEquals(5, GameScreen.missionData[8]);
        assertFalse(GameScreen.props[1].visible);
        assertEquals(2, MenuPanel.completedTaskIds[MenuPanel.completedTaskCount - 1]);
        assertEquals(4, GameScreen.level);

        GameScreen.resetGauge(0);
        // Key 48 starts the absorb, which must end by itself with an empty gauge.
        Host.press(48);
        assertTrue(GameScreen.absorbing);
        assertTrue(Host.waitUntil(() -> !GameScreen.absorbing, 15000));
        assertEquals(0, GameScreen.gauges[0].cur);
        // State 3 shows that the keys are answered again.
        Host.press(-6);
        assertEquals(3, GameScreen.state);
    }
}
