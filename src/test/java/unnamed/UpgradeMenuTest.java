/*
 * Exercises the three tabs of UpgradeMenu by walking into villagers and pressing keys. talk() runs
 * a villager's event until GameScreen.state is 7 and returns the open panel. Each test then buys,
 * or fails to buy, and checks money and hero fields, and closedAndWalking() checks that the panel
 * released IMG and that the map moves the hero again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The upgrade menu that the village's smith, tutor and elder open: gear upgrade, skill upgrade,
// the token exchange, and closing.
public class UpgradeMenuTest
{
    // Talks to the villager standing above world point (x, y), whose event ends in the upgrade
    // menu on tab `tab`.
    private static UpgradeMenu talk(int x, int y, int tab)
    {
        // With the party placed below the villager, holding up walks it into them, which starts
        // the event; confirmAll then answers the texts until the upgrade menu takes over.
        WorldSupport.place(x, y);
        WorldSupport.bump(-1);
        WorldSupport.confirmAll();
        assertEquals(7, GameScreen.state);
        UpgradeMenu menu = Player.activeScreen.panel;
        assertEquals(tab, menu.tab);
        assertNotNull(menu.IMG);
        return menu;
    }

    // Closing returns to the map, where the hero walks again.
    private static void closedAndWalking(UpgradeMenu menu)
    {
        assertTrue(Host.waitUntil(() -> GameScreen.state == 0, 2000));
        assertNull(menu.IMG);
        PlayerUnit hero = GameScreen.heroes[0];
        int y = hero.posY;
        // Holding down has to move the hero, which shows that the map takes keys again.
        Host.hold(-2, 5);
        assertTrue("the hero walks after the upgrade menu", hero.posY > y);
    }

    @Test
    public void gearUpgradePreviewsPaysAndRaisesTheSlotsItem()
    {
        MenuSupport.newGame();
        PlayerUnit hero = GameScreen.heroes[0];
        short[][] stats = GameScreen.itemStats;
        hero.equipment[2] = 49;                // the top of its series
        UpgradeMenu menu = talk(252, 150, 0);
        MenuSupport.paint(menu);
        Host.press(-5);
        assertEquals(1, menu.mode);
        // Preview mode 1 names the slot's current and next items: rows 0 and 1 of itemNames, for a
        // hero whose slot 0 holds item 0.
        assertEquals(GameScreen.itemNames[0][0], menu.previewLabel[0]);
        assertEquals(GameScreen.itemNames[1][0], menu.previewLabel[1]);
        MenuSupport.paint(menu);
        Host.press(-5);
        assertEquals("金钱不足", menu.message);
        assertEquals(0, hero.equipment[0]);
        Host.press(-5);                             // dismisses the message

        // Column 1 of itemStats row 1 is the next item's price, so money ends at 5 after the buy.
        // Columns 2 to 4 change strength, agility and attack by the new item's value minus the old
        // one's.
        MenuPanel.money = stats[1][1] + 5;
        int strength = hero.strength, agility = hero.agility, crit = hero.attack;
        Host.press(-6);
        assertEquals(0, menu.mode);
        assertEquals(1, hero.equipment[0]);
        assertEquals(5, MenuPanel.money);
        assertEquals(strength + stats[1][2] - stats[0][2], hero.strength);
        assertEquals(agility + stats[1][3] - stats[0][3], hero.agility);
        assertEquals(crit + stats[1][4] - stats[0][4], hero.attack);

        // Two rows down is slot 2, set to item 49 above, so the upgrade is refused and the menu
        // stays in mode 0.
        Host.press(-2);
        Host.press(-2);
        Host.press(-5);
        assertEquals("已满级", menu.message);
        assertEquals(0, menu.mode);
        Host.press(-5);
        Host.press(-7);
        closedAndWalking(menu);
    }

    @Test
    public void skillUpgradeNeedsTheBagsMoneyAndRaisesTheLevel()
    {
        MenuSupport.newGame();
        PlayerUnit hero = GameScreen.heroes[0];
        MenuPanel.money = 1999;                     // level 0 to 1 costs 2000
        GameScreen.missionData[5] = 1;              // after the battle lesson
        UpgradeMenu menu = talk(300, 388, 1);
        MenuSupport.paint(menu);
        Host.press(-5);
        assertEquals("无法升级", menu.message);
        Host.press(-5);

        MenuPanel.money = 2000;
        // Four rows down from the first row is the first passive skill; going from level 0 to 1
        // costs 2000, which leaves exactly 0.
        for (int i = 0; i < 4; i++)
        {
            Host.press(-2);
        }
        Host.press(-5);                             // the first passive skill
        assertEquals(1, menu.mode);
        MenuSupport.paint(menu);
        Host.press(-5);
        assertEquals(0, MenuPanel.money);
        assertEquals(1, hero.getSkillLevel(hero.passiveSkills[0]));
        assertEquals(0, menu.mode);

        // With skillLevels[0] set to 9 and four presses back up to the first row, the test expects
        // the full-level message.
        hero.skillLevels[0] = 9;
        for (int i = 0; i < 4; i++)
        {
            Host.press(-1);
        }
        Host.press(-5);
        assertEquals("已满级", menu.message);
        Host.press(-5);
        Host.press(-7);
        closedAndWalking(menu);
    }

    @Test
    public void tokenExchangeSellsAndBuysTokensAt500UpToTheCap()
    {
        MenuSupport.newGame();
        MenuPanel.money = 1200;
        MenuPanel.tokenCount = 1;
        GameScreen.missionData[3] = 3;              // after the elder's reward
        UpgradeMenu menu = talk(156, 270, 2);
        assertEquals(3, menu.tokenMax);
        MenuSupport.paint(menu);
        // Selling one token adds 500, so 1200 becomes 1700 and the count drops to 0; a second sell
        // with no token left changes nothing.
        Host.press(-3);
        assertEquals(0, MenuPanel.tokenCount);
        assertEquals(1700, MenuPanel.money);
        Host.press(-3);
        assertEquals("no token left to sell", 1700, MenuPanel.money);
        // Each buy costs 500 and stops at tokenMax 3: three buys take 1700 down to 200, and the
        // fourth press is ignored.
        for (int i = 0; i < 4; i++)
        {
            Host.press(-4);
        }
        assertEquals(3, MenuPanel.tokenCount);
        assertEquals("the fourth buy is past the cap", 200, MenuPanel.money);
        MenuSupport.paint(menu);
        Host.press(-5);
        closedAndWalking(menu);
    }
}
