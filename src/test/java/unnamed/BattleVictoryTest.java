package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleVictoryTest
{
    // The last monster falls: its drops go into the bag, every hero gains the experience and the
    // gold, a level-up is announced and waits for -5, the drop, experience and gold boxes
    // follow, and the party is back on the map.
    @Test
    public void winningGivesDropsExperienceGoldAndALevelUp()
    {
        BattleScreen battle = BattleSupport.touchMonster();
        BattleSupport.oneMonster(1);
        // oneMonster(1) means any hit ends the fight.
        BattleScreen.monsters[0].stats[4] = 0;
        BattleScreen.dropItems = new short[] {84};
        PlayerUnit hero = GameScreen.heroes[0];
        int level = hero.level;
        // One point short of the next level, so any reward of at least 1 levels the hero up.
        hero.exp = hero.nextExp - 1;
        int gold = MenuPanel.money;
        int drops = BattleSupport.count(84);
        // A zero balance factor counts as 1, as with gold.
        int exp = battle.expReward * (Balance.primary[1] * 2 == 0 ? 1 : Balance.primary[1] * 2);
        // The surplus carries over: with nextExp 100, exp 99 and a reward of 12, the hero has 11.
        int expected = hero.exp + exp - hero.nextExp;

        BattleSupport.choose(1);
        assertTrue(BattleSupport.waitAt(14));
        assertEquals(drops + 1, BattleSupport.count(84));
        assertTrue(Host.waitUntil(() -> battle.introStep == 4, 10000));
        assertEquals(level + 1, hero.level);
        assertEquals(expected, hero.exp);
        assertEquals(gold + battle.goldReward, MenuPanel.money);
        assertEquals("队员1升到" + (level + 1) + "级", BattleScreen.message);
        Host.frames(20);
        // Step 4 holds the message until a key is pressed.
        assertEquals("the message waits for -5", 4, battle.introStep);
        Host.press(-5);
        // Steps 9, 12 and 13 follow in order with no key pressed.
        assertTrue(Host.waitUntil(() -> battle.introStep == 9, 10000));
        assertTrue(Host.waitUntil(() -> battle.introStep == 12, 10000));
        assertTrue(Host.waitUntil(() -> battle.introStep == 13, 10000));
        assertTrue(Host.waitUntil(() -> GameScreen.state == 0 && !GameScreen.loading, 10000));
        // The battle lets go of its heroes when it ends.
        assertNull(battle.heroes);
        assertEquals("the map music", Player.musicId + ".mid", Screen.music.track);
        assertFalse(BattleSupport.traced);
    }
}
