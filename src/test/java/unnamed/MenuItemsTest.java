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
        // Confirm opens the options of the row; option 1 is one down, then confirm takes it.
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
        // subMenuState 2 is the item list of the chosen category.
        assertEquals(2, menu.subMenuState);
        choose(0);
        assertEquals("使用成功", popup(menu));
        // Integer percent: with maxHp 200 and hp 10, hp becomes 10 + 50 = 60.
        assertEquals(10 + heroes[0].maxHp * 25 / 100, heroes[0].hp);
        // One of the two units is used up.
        assertEquals(1, MenuPanel.itemData[0][1]);
        Host.press(-5);                             // dismisses the popup

        // The second row, the party item; its only unit used up leaves one row.
        Host.press(-2);
        choose(0);
        assertEquals(1, MenuPanel.itemCount);
        for (int i = 0; i < heroes.length; i++)
        {
            // Each hero's own 30% is compared to within 1, so rounding does not fail the test.
            assertTrue("hero " + i + " MP", Math.abs(heroes[i].maxMp * 30 / 100 - heroes[i].mp) <= 1);
        }
        MenuSupport.paint(menu);
    }

    // The village chest's gear: the leader's sword +1 changes his stats by the items' and bags
    // his old sword; Youyu's fan is refused him; the pendant +1 goes to his slot 4.
    @Test
    public void equippingTheChestsGearChangesTheStatsAndBagsTheOldPiece()
    {
        GameScreen world = MenuSupport.newGame();
        // Opening the village chest gives the sword +1, the fan and the pendant +1.
        WorldSupport.place(84, 440);
        WorldSupport.bump(-1);
        WorldSupport.confirmAll();
        short[][] stats = GameScreen.itemStats;
        PlayerUnit hero = GameScreen.heroes[0];
        // Taken before equipping; the new values must differ by the two swords' stats.
        int strength = hero.strength, agility = hero.agility, attack = hero.attack;
        MenuPanel menu = MenuSupport.openTab(world, 2);
        Host.press(-2);                             // the equipment: sword, fan, pendant
        Host.press(-5);
        choose(0);
        assertEquals("装备成功", popup(menu));
        assertEquals(1, hero.equipment[0]);
        // Columns 2, 3 and 4 of itemStats are strength, agility and attack.
        assertEquals(strength + stats[1][2] - stats[0][2], hero.strength);
        assertEquals(agility + stats[1][3] - stats[0][3], hero.agility);
        assertEquals(attack + stats[1][4] - stats[0][4], hero.attack);
        // The old sword, item 0, goes back at the end of the bag.
        assertEquals("the old sword is back in the bag", 0, MenuPanel.itemData[MenuPanel.itemCount - 1][0]);
        Host.press(-5);

        choose(0);                                  // the fan
        // The fan is refused him, and his weapon stays the sword +1.
        assertEquals("悠雨专属武器", popup(menu));
        assertEquals(1, hero.equipment[0]);
        Host.press(-5);
        Host.press(-2);
        choose(0);                                  // the pendant
        // The pendant goes to slot 4; the one it replaces, item 60, goes back into the bag.
        assertEquals(61, hero.equipment[4]);
        assertEquals(60, MenuPanel.itemData[MenuPanel.itemCount - 1][0]);
        MenuSupport.paint(menu);
    }

    @Test
    public void sellingGivesHalfThePrice()
    {
        GameScreen world = MenuSupport.newGame();
        MenuPanel.money = 100;
        MenuPanel.addItem(81, 1);
        MenuPanel menu = MenuSupport.openTab(world, 2);
        Host.press(-5);
        // Option 1 is sell; subMenuState 4 asks to confirm it.
        choose(1);
        assertEquals(4, menu.subMenuState);
        MenuSupport.paint(menu);
        Host.press(-5);
        assertEquals("only the left soft key sells", 100, MenuPanel.money);
        Host.press(-6);
        // Half the price, rounded down: a price of 45 gives 22.
        assertEquals(100 + GameScreen.itemStats[81][1] / 2, MenuPanel.money);
        assertEquals(0, MenuPanel.itemCount);
        assertEquals("an emptied list goes back to the categories", 1, menu.subMenuState);
    }

    @Test
    public void anEmptyBagAndAReviveItemAreRefused()
    {
        GameScreen world = MenuSupport.newGame();
        MenuPanel menu = MenuSupport.openTab(world, 2);
        // An empty bag shows this text and keeps the top bar active.
        assertEquals("没有任何物品", popup(menu));
        assertTrue(menu.isMenuActive);
        Host.press(-2);
        // Moving down on an empty bag clears the text.
        assertEquals("", popup(menu));

        MenuPanel.addItem(91, 1);                   // revives in battle only
        Host.press(-5);
        Host.press(-5);
        choose(0);
        assertEquals("此药品无法使用", popup(menu));
        // A refused item stays in the bag: its count is still 1.
        assertEquals(1, MenuPanel.itemData[0][1]);
    }
}
