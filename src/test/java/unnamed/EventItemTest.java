package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Items, money and mission values from events (issue 10: GIVE, TAKE, SET).
public class EventItemTest
{
    private static int count(int id)
    {
        int n = 0;
        for (int i = 0; i < MenuPanel.itemCount; i++)
        {
            if (MenuPanel.itemData[i][0] == id)
            {
                n += MenuPanel.itemData[i][1];
            }
        }
        return n;
    }

    // The village chest puts herbs and money in the bag; the villager then takes one herb for a
    // salve, and her mission value makes her thank the hero next time.
    @Test
    public void chestGivesItemsAndTheVillagerTakesOne()
    {
        WorldSupport.mission(1, 0);
        WorldSupport.mission(4, 0);
        WorldSupport.enter(14, 0);
        int gold = MenuPanel.momey;
        WorldSupport.place(84, 440);
        WorldSupport.bump(-1);
        WorldSupport.confirmAll();
        assertEquals(3, count(80));
        assertEquals(2, count(83));
        assertEquals(gold + 200, MenuPanel.momey);

        WorldSupport.place(108, 170);
        WorldSupport.bump(-1);
        assertEquals(8, Player.encounterId);
        WorldSupport.confirmAll();
        assertEquals(2, count(80));
        assertEquals(1, count(81));
        assertEquals(1, GameScreen.missionData[4]);

        WorldSupport.place(108, 170);
        WorldSupport.bump(-1);
        assertEquals(9, Player.encounterId);
        WorldSupport.confirmAll();
    }
}
