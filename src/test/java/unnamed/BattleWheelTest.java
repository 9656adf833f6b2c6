package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleWheelTest
{
    private static void turn(int key, int action)
    {
        Host.press(key);
        assertTrue(BattleSupport.waitAt(1));
        assertEquals(action, BattleSupport.battle().actionIndex);
    }

    // -2/-4 turn the wheel forward and -1/-3 back, both ways round; -5 chooses: 物 with an
    // empty bag says so, and a key brings the wheel back.
    @Test
    public void theWheelTurnsBothWaysAndChooses()
    {
        BattleScreen battle = BattleSupport.touchMonster();
        assertEquals(0, battle.actionIndex);
        turn(-2, 1);
        turn(-4, 2);
        // -1 and -3 turn the wheel back, -2 and -4 turn it forward.
        turn(-1, 1);
        turn(-3, 0);
        // Back from 0 wraps to 4, so the wheel has actions 0 to 4.
        turn(-1, 4);
        // Forward from 4 wraps to 0.
        turn(-2, 0);
        MenuPanel.itemCount = 0;
        BattleSupport.choose(3);
        assertTrue(BattleSupport.waitAt(4));
        assertEquals("无任何药品", BattleScreen.message);
        Host.press(-5);
        assertTrue(BattleSupport.waitAt(1));
        // The wheel returns on the action just chosen.
        assertEquals(3, battle.actionIndex);
        assertFalse(BattleSupport.traced);
    }

    // -7 opens the shop of items 80 to 92: one the gold does not cover is refused, one it
    // covers is bought, and -7 goes back to the wheel where it was.
    @Test
    public void theShopSellsItems80To92ForGold()
    {
        BattleScreen battle = BattleSupport.touchMonster();
        // The check needs 100 gold to miss the price of item 81 and cover the price of item 80.
        MenuPanel.money = 100;
        int before = BattleSupport.count(80);
        Host.press(-7);
        assertTrue(BattleSupport.waitAt(6));
        // The shop runs as action 5, beyond the wheel's 0 to 4.
        assertEquals(5, battle.actionIndex);
        assertEquals(13, battle.menuItems.length);
        assertEquals(80, battle.menuItems[0]);
        assertEquals(92, battle.menuItems[12]);
        Host.press(-2);
        assertEquals(81, battle.selectedItem);
        Host.press(-5);
        assertTrue(BattleSupport.waitAt(4));
        assertEquals("金钱不足", BattleScreen.message);
        assertEquals(100, MenuPanel.money);
        Host.press(-5);
        assertTrue(BattleSupport.waitAt(6));
        // Back up from 81 to 80.
        Host.press(-1);
        Host.press(-5);
        assertTrue(BattleSupport.waitAt(4));
        assertEquals("购买成功", BattleScreen.message);
        assertEquals(100 - GameScreen.itemStats[80][1], MenuPanel.money);
        assertEquals(before + 1, BattleSupport.count(80));
        Host.press(-5);
        assertTrue(BattleSupport.waitAt(6));
        Host.press(-7);
        assertTrue(BattleSupport.waitAt(1));
        // -7 restores the wheel position from before the shop opened.
        assertEquals(0, battle.actionIndex);
    }

    // Key 3 does nothing until auto battle is unlocked; then it turns auto battle on, the hero
    // acts by itself, and key 3 during the hero's action turns it off again.
    @Test
    public void key3TurnsAutoBattleOnAndOff()
    {
        BattleScreen battle = BattleSupport.touchMonster();
        BattleSupport.oneMonster(5000);
        // autoMove is the unlock; without it, key 51 leaves autoFighting off.
        GameScreen.autoMove = false;
        Host.press(51);
        assertFalse(battle.autoFighting);
        GameScreen.autoMove = true;
        try
        {
            Host.press(51);
            assertTrue(battle.autoFighting);
            assertTrue("the hero acts by itself", BattleSupport.waitAt(21));
            // Turning auto off during the hero's action still lets that action finish and hit the
            // monster.
            Host.press(51);
            assertFalse(battle.autoFighting);
            assertTrue(Host.waitUntil(() -> BattleScreen.monsters[0].stats[0] < 5000, 10000));
            assertTrue(BattleSupport.waitAt(1));
            Host.frames(20);
            // Twenty frames at the wheel with no key pressed prove that auto battle stays off.
            assertTrue("the wheel waits for the player", BattleSupport.at(1));
            assertFalse(battle.autoFighting);
        }
        finally
        {
            // The unlock is static, so it is restored even after a failed check.
            GameScreen.autoMove = false;
        }
    }
}
