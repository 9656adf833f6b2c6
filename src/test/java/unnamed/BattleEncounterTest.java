/*
 * Starts battles by touching the wandering monster and checks what BattleScreen built, where the
 * encounter array holds two ints for each monster. The second test sets GameScreen.level to 25 and
 * recomputes each expected stat from PlayerUnit.getStatGrowth and the GameScreen.bugbearStats row
 * that a pair's second int picks. It restores the level in finally, so later tests in the same JVM
 * see the original.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleEncounterTest
{
    // Touching the wandering monster starts a battle with one to three monsters of the scene's
    // encounter table, and the battle music plays.
    @Test
    public void touchingAMonsterStartsABattleFromTheSceneTable()
    {
        BattleSupport.touchMonster();
        int count = BattleScreen.monsters.length;
        assertTrue(count >= 1 && count <= 3);
        assertEquals(count * 2, BattleScreen.encounter.length);
        for (int i = 0; i < count; i++)
        {
            boolean listed = false;
            // The table is stepped by two; a monster counts as listed only when both ints of its
            // pair match the same entry.
            for (int j = 0; j < Player.encounterTable.length; j += 2)
            {
                listed |= Player.encounterTable[j] == BattleScreen.encounter[i * 2]
                        && Player.encounterTable[j + 1] == BattleScreen.encounter[i * 2 + 1];
            }
            assertTrue(listed);
            assertEquals(BattleScreen.encounter[i * 2], BattleScreen.monsters[i].monsterId);
            assertTrue(BattleScreen.monsters[i].alive);
        }
        assertEquals("6.mid", Screen.music.track);
        assertEquals("the music plays", javax.microedition.media.Player.STARTED, Audio.state);
        assertFalse(BattleSupport.traced);
    }

    // At level 25 a monster's attack, defences, HP and the rewards follow the level's growth
    // (a one-hero party takes 60 % off the attack and HP).
    @Test
    public void monstersAndRewardsScaleWithTheSceneLevel()
    {
        BattleSupport.toMap();
        int level = GameScreen.level;
        GameScreen.level = 25;
        try
        {
            BattleScreen battle = BattleSupport.touchMonster();
            int count = BattleScreen.monsters.length;
            for (int i = 0; i < count; i++)
            {
                Enemy monster = BattleScreen.monsters[i];
                int[] table = GameScreen.bugbearStats[BattleScreen.encounter[i * 2 + 1]];
                int attack = PlayerUnit.getStatGrowth(25, 0) * 30 / 100
                        + (PlayerUnit.getStatGrowth(25, 2) + PlayerUnit.getStatGrowth(25, 6)) / 2 + table[1];
                // Integer division takes 60 % off, e.g. attack 1001 gives 1001 - 600 = 401.
                assertEquals(attack - attack * 60 / 100, monster.stats[1]);
                assertEquals(PlayerUnit.getStatGrowth(25, 1) * 30 / 100 / 3 + table[2], monster.stats[2]);
                assertEquals(PlayerUnit.getStatGrowth(25, 1) * 30 / 100 + table[6], monster.stats[6]);
                int hp = PlayerUnit.getStatGrowth(25, 1) * 145 / 100 * 4;
                // HP is random, so only a range is checked: 90 % to 110 % of the base, raised by
                // 20 % twice, plus the table HP. E.g. base 1000 gives low 900 * 1.2 * 1.2 = 1296
                // plus the table value.
                int low = (hp - hp / 10) * 120 / 100 * 120 / 100 + table[0];
                int high = (hp - hp / 10 + hp / 5) * 120 / 100 * 120 / 100 + table[0];
                assertTrue(monster.stats[0] >= low - low * 60 / 100 && monster.stats[0] <= high - high * 60 / 100);
                assertEquals(monster.stats[0], monster.stats[10]);
            }
            assertEquals(count * (PlayerUnit.getExpForLevel(25) / 12), battle.expReward);
            // A zero Balance.primary[3] counts as rate 1, so 70 gold a monster remains.
            int rate = Balance.primary[3] * 2 == 0 ? 1 : Balance.primary[3] * 2;
            assertEquals(count * 70 * rate, battle.goldReward);
        }
        finally
        {
            GameScreen.level = level;
        }
    }
}
