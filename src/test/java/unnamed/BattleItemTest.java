/*
 * Fills MenuPanel's bag with chosen item ids, then uses them in a battle through wheel action 3,
 * the item list at step 6 and the target at step 7. Afterwards it checks HP, MP, revival, whose
 * turn it is and itemCount. The heroes, the bag and the battle are static and live on between
 * tests in one JVM, so each test sets the values it checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleItemTest
{
    private static void bag(int... items)
    {
        // Zeroing itemCount empties the bag first, so items left by earlier tests do not take
        // rows.
        MenuPanel.itemCount = 0;
        for (int i = 0; i < items.length; i++)
        {
            MenuPanel.addItem(items[i], 1);
        }
    }

    // Chooses 物, goes down to the row and uses the item on the hero the pointer starts on.
    private static void use(int row)
    {
        BattleSupport.choose(3);
        assertTrue(BattleSupport.waitAt(6));
        for (int i = 0; i < row; i++)
        {
            Host.press(-2);
        }
        Host.press(-5);
        assertTrue(BattleSupport.waitAt(7));
        Host.press(-5);
    }

    // A single item heals HP, one restores MP and one both, each by its percent, and each is
    // used up.
    @Test
    public void singleItemsRestoreHpMpOrBothAndAreUsedUp()
    {
        BattleScreen battle = BattleSupport.touchMonster();
        BattleSupport.oneMonster(5000);
        PlayerUnit hero = GameScreen.heroes[0];
        bag(80, 83, 86);
        hero.hp = 10;
        hero.mp = 0;
        use(0);
        assertTrue(Host.waitUntil(() -> battle.enemyTurn, 10000));
        // Worked: with maxHp 200 the item adds 200 * 25 / 100 = 50, so hp goes from 10 to 60.
        assertEquals(10 + hero.maxHp * 25 / 100, hero.hp);
        assertEquals(2, MenuPanel.itemCount);
        assertTrue(BattleSupport.waitAt(1));

        // The used item has left the bag, so row 0 now holds another one.
        use(0);
        assertTrue(Host.waitUntil(() -> battle.enemyTurn, 10000));
        assertEquals(hero.maxMp * 25 / 100, hero.mp);
        assertEquals(1, MenuPanel.itemCount);
        assertTrue(BattleSupport.waitAt(1));

        // hp and mp are set again so the 30 % restore is measured from known values.
        hero.hp = 10;
        hero.mp = 0;
        use(0);
        assertTrue(Host.waitUntil(() -> battle.enemyTurn, 10000));
        assertEquals(10 + hero.maxHp * 30 / 100, hero.hp);
        assertEquals(hero.maxMp * 30 / 100, hero.mp);
        assertEquals(0, MenuPanel.itemCount);
        assertFalse(BattleSupport.traced);
    }

    // A revive item brings a fallen hero back, and a party item heals every hero standing.
    @Test
    public void reviveAndPartyItemsServeThePartyAndAreUsedUp()
    {
        BattleSupport.fullParty();
        try
        {
            PlayerUnit[] party = GameScreen.heroes;
            for (int i = 0; i < 3; i++)
            {
                party[i].hp = party[i].maxHp / 2;
            }
            // Slot 1 enters the battle at 0 HP, which the alive check below confirms.
            party[1].hp = 0;
            BattleScreen battle = BattleSupport.touchMonster();
            BattleSupport.oneMonster(5000);
            assertFalse(battle.heroes[1].alive);
            bag(88, 91);
            // Row 1 is used, and the pointer must start on the fallen hero in slot 1.
            use(1);
            assertEquals(1, battle.heroTargetIndex);
            assertTrue(Host.waitUntil(() -> battle.heroes[1].alive, 10000));
            // Revival gives 20 % of maxHp, e.g. 300 becomes 60.
            assertEquals(party[1].maxHp * 20 / 100, party[1].hp);
            assertTrue(BattleSupport.waitAt(1));
            // After hero 0's item the turn passes to slot 1, so the next use is made by the
            // revived hero.
            assertEquals(1, battle.activeHeroIndex);

            use(0);
            assertTrue(BattleSupport.waitAt(1));
            assertEquals(2, battle.activeHeroIndex);
            assertEquals(party[0].maxHp / 2 + party[0].maxHp * 30 / 100, party[0].hp);
            // The party item adds its 30 % on top of the revival's 20 %, so the revived hero
            // counts as standing.
            assertEquals(party[1].maxHp * 20 / 100 + party[1].maxHp * 30 / 100, party[1].hp);
            assertEquals(party[2].maxHp / 2 + party[2].maxHp * 30 / 100, party[2].hp);
            assertEquals(0, MenuPanel.itemCount);
            assertFalse(BattleSupport.traced);
        }
        finally
        {
            // Puts back the one-hero party even when an assertion fails.
            BattleSupport.soloParty();
        }
    }

    // The escape charm ends a battle entered from the map and is used up; a boost the hero
    // had ends with the fight.
    @Test
    public void theEscapeCharmEndsTheBattle()
    {
        BattleScreen battle = BattleSupport.touchMonster();
        BattleSupport.oneMonster(5000);
        PlayerUnit hero = GameScreen.heroes[0];
        int strength = hero.strength;
        // sp 300 is enough for the skill picked through action 4, two rows down.
        hero.sp = 300;
        BattleSupport.choose(4);
        assertTrue(BattleSupport.waitAt(6));
        Host.press(-2);
        Host.press(-2);
        Host.press(-5);
        assertTrue(Host.waitUntil(() -> battle.heroes[0].buffs != null, 20000));
        // One more frame passes before strength is read.
        Host.frames(1);
        assertEquals(strength * 6, hero.strength);
        assertTrue(BattleSupport.waitAt(1));

        bag(92);
        use(0);
        // State 0 with loading done is the map again, reached by the charm.
        assertTrue(Host.waitUntil(() -> GameScreen.state == 0 && !GameScreen.loading, 10000));
        assertEquals(0, MenuPanel.itemCount);
        assertEquals(strength, hero.strength);
        assertFalse(BattleSupport.traced);
    }
}
