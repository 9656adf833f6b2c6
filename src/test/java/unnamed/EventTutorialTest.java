package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A scripted battle with the battle tutorial: the BATTLE, TRIGGER and TUTORIAL commands of
// Player.openCommand.
public class EventTutorialTest
{
    /**
     * Compares only the head of the action queue, and only while it is not done.
     */
    private static boolean at(int type)
    {
        // The cast throws while another scene is current; waitUntil counts that as not holding
        // yet.
        ActionNode node = ((GameScreen) Host.scene()).battle.actionQueue;
        return node.types[0] == type && !node.done[0];
    }

    // The tutor's event starts a scripted battle with a training dummy. Its triggers show the
    // tutorial's pages over the battle: round 1 explains the wheel and makes the first attack,
    // round 2 shows a page and lets the battle go on, round 3 ends the lesson in scene 98.
    @Test
    public void tutorPlaysTheBattleTutorialAndEndsInTheTrainingGround()
    {
        WorldSupport.mission(5, 0);
        GameScreen village = WorldSupport.enter(14, 0);
        WorldSupport.place(300, 390);
        WorldSupport.bump(-1);
        assertEquals(10, Player.eventId);
        Host.press(-5);
        assertEquals(1, GameScreen.missionData[5]);
        // The first trigger has to show its page before the test can go on.
        assertTrue(Host.waitUntil(() -> GameScreen.mode == 4 && Player.step == 1 && at(27), 10000));
        // A scripted battle is not random; the training ground switches random battles back on.
        assertFalse(BattleScreen.isRandomBattle);
        assertEquals(3, BattleScreen.encounter[0]);
        assertEquals(1, BattleScreen.monsters.length);
        assertEquals(4, GameScreen.state);

        // Closes round 1's page; the trigger then makes the first attack.
        Host.press(-5);
        assertTrue(Host.waitUntil(() -> Player.step == 2 && !Player.done, 3000));
        // Read before the attack, so the drop can be compared with it.
        int hp = BattleScreen.monsters[0].stats[0];
        Host.press(-5);
        assertTrue(Host.waitUntil(() -> BattleScreen.monsters[0].stats[0] < hp, 10000));

        assertTrue(Host.waitUntil(() -> Player.step == 3 && at(27), 20000));
        Host.press(-5);
        assertTrue(Host.waitUntil(() -> at(1), 20000));
        BattleScreen battle = village.battle;
        // Moves the choice down until actionIndex is 1; each press waits until the head is back on
        // type 1.
        while (battle.actionIndex != 1)
        {
            Host.press(-2);
            assertTrue(Host.waitUntil(() -> at(1), 5000));
        }
        Host.press(-5);

        assertTrue(Host.waitUntil(() -> Player.step == 14 && at(27), 20000));
        // At 1 HP, full HP in scene 98 shows that ending the lesson restores it.
        GameScreen.heroes[0].hp = 1;
        Host.press(-5);
        assertTrue(Host.waitUntil(() -> Host.scene() != village && Host.game.loaded, 20000));
        assertEquals(98, Screen.sceneId);
        assertEquals("练武场", Player.title);
        // 6 * 24 + 12 = 156.
        assertEquals(6 * 24 + 12, GameScreen.heroes[0].posX);
        assertEquals(GameScreen.heroes[0].maxHp, GameScreen.heroes[0].hp);
        assertTrue(BattleScreen.isRandomBattle);
        // The tutorial step is reset once the lesson ends.
        assertEquals(0, Player.step);
    }
}
