package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The task log and the stat rewards: the TASK command and GIVE with a negative code
// (PlayerUnit.applyStatBonus), from Player.openCommand.
public class EventTaskTest
{
    /**
     * Searches only the first count entries; entries past count are ignored.
     */
    private static boolean has(byte[] ids, int count, int id)
    {
        for (int i = 0; i < count; i++)
        {
            if (ids[i] == id)
            {
                return true;
            }
        }
        return false;
    }

    // The elder gives the chest task; once the chest is open he completes it, marks it changed,
    // gives the leader 50 max HP and 30 experience (short of a level) and the forest task.
    @Test
    public void elderGivesATaskAndLaterCompletesIt()
    {
        WorldSupport.mission(3, 0);
        // Both missions are set before the scene is entered.
        WorldSupport.mission(1, 0);
        WorldSupport.enter(14, 0);
        WorldSupport.place(156, 262);
        WorldSupport.bump(-1);
        assertEquals(0, Player.eventId);
        // Reads the elder's event to its end, so the task is in the log.
        WorldSupport.confirmAll();
        assertTrue(has(MenuPanel.availableTaskIds, MenuPanel.availableTaskCount, 1));
        assertEquals(1, GameScreen.missionData[3]);

        // Mission 1 at 10 is the state in which the elder's bump runs event 2, the one that
        // completes the task.
        WorldSupport.mission(1, 10);
        PlayerUnit hero = GameScreen.heroes[0];
        // With exp at 0, the reward shows up as exp equal to exactly 30.
        hero.exp = 0;
        hero.nextExp = 100;                         // the 30 experience stay short of a level
        int maxHp = hero.maxHp;
        int level = hero.level;
        WorldSupport.place(156, 262);
        WorldSupport.bump(-1);
        assertEquals(2, Player.eventId);
        WorldSupport.confirmAll();
        // A completed task leaves the available list and goes into the completed one.
        assertTrue(!has(MenuPanel.availableTaskIds, MenuPanel.availableTaskCount, 1));
        assertTrue(has(MenuPanel.completedTaskIds, MenuPanel.completedTaskCount, 1));
        assertTrue(GameScreen.missionDone[1]);
        assertTrue(has(MenuPanel.availableTaskIds, MenuPanel.availableTaskCount, 2));
        // The 50 max HP go to the leader alone, heroes[0].
        assertEquals(maxHp + 50, hero.maxHp);
        assertEquals(30, hero.exp);
        assertEquals(level, hero.level);
        assertEquals(3, GameScreen.missionData[3]);
    }
}
