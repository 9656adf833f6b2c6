package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The items tab: use a consumable, equip a piece of gear, sell one; and the refusals.
public class MenuItemsTest
{
    // From the bag's list: opens the options of the selected row and takes option `option`.
    private static void choose(int option)
    {
        Host.press(-5);
        if (option == 1)
        {
            Host.press(-2);
        }
        Host.press(-5);
    }

    private static String popup(MenuPanel menu)
    {
        return MenuSupport.text(menu, "itemDescription");
    }

    @Test
    public void usingAConsumableRaisesHpOrMpAndTakesOne()
    {
        GameScreen world = MenuSupport.newGame();
        MenuSupport.wholeParty();
        MenuPanel.addItem(80, 2);                   // one hero, 25% of max HP
        MenuPanel.addItem(89, 1);                   // whole party, 30% of max MP
        PlayerUnit[] heroes = GameScreen.heroes;
        heroes[0].hp = 10;
        for (int i = 0; i < heroes.length; i++)
        {
            heroes[i].mp = 0;
        }
        MenuPanel menu = MenuSupport.openTab(world, 2);
        Host.press(-5);                             // the consumables
        assertEquals(2, menu.subMenuState);
        choose(0);
        assertEquals("使用成功", popup(menu));
        assertEquals(10 + heroes[0].maxHp * 25 / 100, heroes[0].hp);
        assertEquals(1, MenuPanel.itemData[0][1]);
        Host.press(-5);                             // dismisses the popup

        Host.press(-2);
        choose(0);
        assertEquals(1, MenuPanel.itemCount);
        for (int i = 0; i < heroes.length; i++)
        {
            assertTrue("hero " + i + " MP", Math.abs(heroes[i].maxMp * 30 / 100 - heroes[i].mp) <= 1);
        }
        MenuSupport.paint(menu);
    }

    @Test
    public void equippingGearChangesTheHerosStatsByTheItemsAndBagsTheOldPiece()
    {
        GameScreen world = MenuSupport.newGame();
        MenuSupport.wholeParty();
        MenuPanel.addItem(31, 1);                   // armour +1: defence, magic defence, max HP
        MenuPanel.addItem(11, 1);                   // hero 1's own weapon +1
        short[][] stats = GameScreen.itemStats;
        PlayerUnit hero = GameScreen.heroes[0];
        int speed = hero.speed, wisdom = hero.wisdom, maxHp = hero.maxHp, strength = hero.strength;
        MenuPanel menu = MenuSupport.openTab(world, 2);
        Host.press(-2);                             // the equipment
        Host.press(-5);
        choose(0);
        assertEquals("装备成功", popup(menu));
        assertEquals(31, hero.skillCooldowns[1]);
        assertEquals(speed + stats[31][2] - stats[30][2], hero.speed);
        assertEquals(wisdom + stats[31][3] - stats[30][3], hero.wisdom);
        assertEquals(maxHp + stats[31][4] - stats[30][4], hero.maxHp);
        assertEquals(2, MenuPanel.itemCount);
        assertEquals("the old armour is back in the bag", 30, MenuPanel.itemData[1][0]);
        Host.press(-5);

        choose(0);                                  // hero 1's weapon on hero 0
        assertEquals("悠雨专属武器", popup(menu));
        assertEquals(0, hero.skillCooldowns[0]);
        Host.press(-5);
        Host.press(-4);                             // hero 1
        PlayerUnit second = GameScreen.heroes[1];
        int agility = second.agility;
        strength = second.strength;
        choose(0);
        assertEquals(11, second.skillCooldowns[0]);
        assertEquals(strength + stats[11][2] - stats[10][2], second.strength);
        assertEquals(agility + stats[11][3] - stats[10][3], second.agility);

        MenuPanel.addItem(61, 1);                   // an accessory +1 goes to its own slot, 4
        Host.press(-5);
        Host.press(-7);
        Host.press(-7);
        Host.press(-5);                             // the tab again, with the new list
        Host.press(-2);
        Host.press(-5);
        Host.press(-2);
        Host.press(-2);
        choose(0);
        assertEquals(61, second.skillCooldowns[4]);
        assertEquals(30, second.skillCooldowns[1]);
        MenuSupport.paint(menu);
    }

    @Test
    public void sellingGivesHalfThePrice()
    {
        GameScreen world = MenuSupport.newGame();
        MenuPanel.momey = 100;
        MenuPanel.addItem(81, 1);
        MenuPanel menu = MenuSupport.openTab(world, 2);
        Host.press(-5);
        choose(1);
        assertEquals(4, menu.subMenuState);
        MenuSupport.paint(menu);
        Host.press(-5);
        assertEquals("only the left soft key sells", 100, MenuPanel.momey);
        Host.press(-6);
        assertEquals(100 + GameScreen.itemStats[81][1] / 2, MenuPanel.momey);
        assertEquals(0, MenuPanel.itemCount);
        assertEquals("an emptied list goes back to the categories", 1, menu.subMenuState);
    }

    @Test
    public void anEmptyBagAndAReviveItemAreRefused()
    {
        GameScreen world = MenuSupport.newGame();
        MenuPanel menu = MenuSupport.openTab(world, 2);
        assertEquals("没有任何物品", popup(menu));
        assertTrue(menu.isMenuActive);
        Host.press(-2);
        assertEquals("", popup(menu));

        MenuPanel.addItem(91, 1);                   // revives in battle only
        Host.press(-5);
        Host.press(-5);
        choose(0);
        assertEquals("此药品无法使用", popup(menu));
        assertEquals(1, MenuPanel.itemData[0][1]);
    }
}
