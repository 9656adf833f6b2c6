package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleAbsorbTest
{
    // Key 0 does nothing while the seal is locked; once its gauge is full, key 0 shakes the
    // screen, the wandering monster is pulled in, the screen flashes at the end, the experience
    // and gold pop up, are given and slide away, and the gauge is empty again.
    @Test
    public void keyZeroWithAFullSealPullsTheMonstersIn()
    {
        BattleSupport.toMap();
        Bugbear monster = GameScreen.bugbears[0];
        monster.active = true;
        // 48 is the MIDP key code of '0'; with the gauge not yet readied the press must not start
        // an absorb.
        Host.press(48);
        assertFalse(GameScreen.absorbing);

        GameScreen.resetGauge(0);
        PlayerUnit hero = GameScreen.heroes[0];
        // Starting from 0 makes hero.exp after the absorb equal to the award alone.
        hero.exp = 0;
        int gold = MenuPanel.money;
        // The divisor is 8 plus 2 per ten levels, capped at 16, and integer division truncates
        // first: level 25 and nextExp 1000 give 1000 / 12 = 83, times 3 is 249.
        int exp = hero.nextExp / Math.min(8 + GameScreen.level / 10 * 2, 16) * 3;
        // A Balance.primary[3] of 0 would zero the gold, so 1 stands in; a value of 2 gives 150 *
        // 4 = 600.
        int coins = 150 * (Balance.primary[3] * 2 == 0 ? 1 : Balance.primary[3] * 2);
        Host.press(48);
        assertTrue(GameScreen.absorbing);
        assertTrue(Player.shaking);
        assertEquals(100, Player.shakeOffsets[2]);
        assertTrue(Host.waitUntil(() -> monster.pulled, 5000));
        assertTrue(Host.waitUntil(() -> GameScreen.flashing, 10000));
        // The absorb ends only after the flash, so both must clear within the same wait.
        assertTrue(Host.waitUntil(() -> !GameScreen.flashing && !GameScreen.absorbing, 2000));
        assertFalse(Player.shaking);
        assertFalse(monster.active);
        String[] popups = GameScreen.popupTexts;
        // The awards are the last two popups, experience before gold.
        assertEquals("获得经验" + exp, popups[popups.length - 2]);
        assertEquals("获得金钱" + coins, popups[popups.length - 1]);
        assertEquals(exp, hero.exp);
        assertEquals(gold + coins, MenuPanel.money);
        assertEquals(0, GameScreen.gauges[0].cur);
        assertFalse(GameScreen.gauges[0].ready);
        assertTrue(Host.waitUntil(() -> GameScreen.popupTexts == null, 10000));
        assertEquals("no battle", 0, GameScreen.state);
        assertFalse(BattleSupport.traced);
    }
}
