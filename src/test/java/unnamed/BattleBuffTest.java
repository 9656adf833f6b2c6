package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Skills are named by their row in PlayerUnit.skillDescriptions.
public class BattleBuffTest
{
    // Chooses the skill in the row of the list of wheel action 0 (MP) or 4 (rage).
    private static void cast(int action, int row)
    {
        BattleSupport.choose(action);
        // Actions 0 and 4 both open the skill list at state 6.
        assertTrue(BattleSupport.waitAt(6));
        for (int i = 0; i < row; i++)
        {
            Host.press(-2);
        }
        Host.press(-5);
    }

    private static void guard()
    {
        BattleSupport.choose(2);
    }

    // Waits through the round end, where the statuses tick and count down, to the wheel.
    private static void roundEnd()
    {
        BattleScreen battle = BattleSupport.battle();
        // Only the low 16 bits are compared as the round count.
        int round = battle.turnCounter & 0xffff;
        assertTrue(Host.waitUntil(() -> (battle.turnCounter & 0xffff) > round, 20000));
        assertTrue(BattleSupport.waitAt(1));
    }

    private static boolean iconShows(int x, int y, int colour)
    {
        // The icon is checked as a 15x15 square 22 pixels left of the given point.
        return BattleSupport.shows(BattleSupport.screen(), x - 22, y, 15, 15, colour);
    }

    // Youyu's skill 5 sets the monster burning; a second cast stacks a second burn, and at the
    // round end every burn takes its value from the monster's HP; the icon shows the burn.
    @Test
    public void burnStacksAndBurnsEveryRound()
    {
        BattleSupport.fullParty();
        try
        {
            BattleScreen battle = BattleSupport.touchMonster();
            BattleSupport.oneMonster(50000);
            Enemy monster = BattleScreen.monsters[0];
            monster.stats[1] = 0;
            // Truncated 30% of hero 1's agility: 47 gives 14.
            int burn = GameScreen.heroes[1].agility * 30 / 100;
            for (int round = 1; round <= 2; round++)
            {
                guard();
                cast(0, 1);
                // Hero 0 guards and hero 1 casts, so the wheel next comes round to hero 2.
                assertTrue(Host.waitUntil(() -> BattleSupport.at(1) && battle.activeHeroIndex == 2, 20000));
                assertEquals(round, monster.buffs.length);
                assertEquals(0, monster.buffs[round - 1].kind);
                assertEquals(burn, monster.buffs[round - 1].getValue());
                guard();
                assertTrue(BattleSupport.waitAt(28));
                int hp = monster.stats[0];
                assertTrue(Host.waitUntil(() -> !BattleSupport.at(28), 10000));
                // Every stacked burn ticks: in the second round the monster loses 2 * burn.
                assertEquals(hp - round * burn, monster.stats[0]);
                assertTrue(BattleSupport.waitAt(1));
                // Each burn reads 2 left after its own first round end.
                assertEquals(2, monster.buffs[round - 1].remaining);
            }
            assertEquals(2, battle.effectRenderer.buffCount);
            // Status icons are drawn 42 pixels above monster.y less stats[9].
            assertTrue("the burn icon", iconShows(monster.x, monster.y - monster.stats[9] - 42, 0xFF7020));
            assertFalse(BattleSupport.traced);
        }
        finally
        {
            BattleSupport.soloParty();
        }
    }

    // Baize's skill 16 freezes the monster: it loses its turn, and the freeze of one round is
    // gone at the round end.
    @Test
    public void freezeCostsTheMonsterItsTurn()
    {
        BattleSupport.fullParty();
        try
        {
            BattleScreen battle = BattleSupport.touchMonster();
            BattleSupport.oneMonster(50000);
            Enemy monster = BattleScreen.monsters[0];
            guard();
            guard();
            // Enough rage for hero 2 to cast row 0 of the rage list.
            GameScreen.heroes[2].sp = 100;
            cast(4, 0);
            assertTrue(Host.waitUntil(() -> monster.buffs != null, 20000));
            // Lets the frame that set the buffs finish before they are read.
            Host.frames(1);
            assertEquals(1, monster.buffs[0].kind);
            int[] hp = new int[3];
            for (int i = 0; i < 3; i++)
            {
                hp[i] = GameScreen.heroes[i].hp;
            }
            roundEnd();
            // No hero loses HP through the round end, so the frozen monster never struck.
            for (int i = 0; i < 3; i++)
            {
                assertEquals(hp[i], GameScreen.heroes[i].hp);
            }
            assertNull(monster.buffs);
            assertFalse(BattleSupport.traced);
        }
        finally
        {
            BattleSupport.soloParty();
        }
    }

    // Skill 1 breaks the monster's armour: both defences drop by half for three rounds, the
    // icon shows, and the defences come back when the break runs out.
    @Test
    public void armourBreakHalvesTheDefencesUntilItRunsOut()
    {
        BattleScreen battle = BattleSupport.touchMonster();
        BattleSupport.oneMonster(50000);
        Enemy monster = BattleScreen.monsters[0];
        monster.stats[1] = 0;
        // Even defences halve exactly, 40 to 20 and 30 to 15, so the restore can be checked to the
        // unit.
        monster.stats[2] = 40;
        monster.stats[6] = 30;
        GameScreen.heroes[0].mp = GameScreen.heroes[0].maxMp;
        cast(0, 1);
        assertTrue(Host.waitUntil(() -> monster.buffs != null, 20000));
        Host.frames(1);
        assertEquals(4, monster.buffs[0].kind);
        assertEquals(20, monster.stats[2]);
        assertEquals(15, monster.stats[6]);
        roundEnd();
        assertEquals(2, monster.buffs[0].remaining);
        assertTrue("the break icon", iconShows(monster.x, monster.y - monster.stats[9] - 42, 0x808080));
        // Leaves one round, so the next round end removes the break instead of two more.
        monster.buffs[0].remaining = 1;
        guard();
        roundEnd();
        assertNull(monster.buffs);
        assertEquals(40, monster.stats[2]);
        assertEquals(30, monster.stats[6]);
        assertFalse(BattleSupport.traced);
    }

    // Baize's skill 17 heals the party and raises every hero's defences fourfold; the icon shows
    // over the heroes, and the defences come back when the boost runs out.
    @Test
    public void theGuardBoostHealsAndRaisesTheDefencesUntilItRunsOut()
    {
        BattleSupport.fullParty();
        try
        {
            PlayerUnit[] party = GameScreen.heroes;
            int[] speed = new int[3];
            for (int i = 0; i < 3; i++)
            {
                // Starting at 1 makes the heal visible and lets the cap show: with strength 40, 1
                // + 120 = 121 unless maxHp is lower.
                party[i].hp = 1;
                speed[i] = party[i].speed;
            }
            BattleScreen battle = BattleSupport.touchMonster();
            BattleSupport.oneMonster(50000);
            BattleScreen.monsters[0].stats[1] = 0;
            guard();
            guard();
            // Rage for row 1 of hero 2's rage list.
            party[2].sp = 300;
            cast(4, 1);
            // The boost lands on the three heroes within one frame: wait for the last, then for
            // that frame to end.
            assertTrue(Host.waitUntil(() -> battle.heroes[2].buffs != null, 20000));
            Host.frames(1);
            int heal = party[0].strength * 300 / 100;
            for (int i = 0; i < 3; i++)
            {
                assertEquals(Math.min(1 + heal, party[i].maxHp), party[i].hp);
                assertEquals(3, battle.heroes[i].buffs[0].kind);
                // The boost multiplies hero.speed exactly by 4.
                assertEquals(speed[i] * 4, party[i].speed);
            }
            roundEnd();
            assertTrue("the boost icon", iconShows(battle.heroes[0].x, battle.heroes[0].y - 75, 0xF0D030));
            for (int i = 0; i < 3; i++)
            {
                // Shortened so all three boosts run out at the next round end.
                battle.heroes[i].buffs[0].remaining = 1;
            }
            // All three heroes guard, ending the round.
            guard();
            guard();
            guard();
            roundEnd();
            for (int i = 0; i < 3; i++)
            {
                assertNull(battle.heroes[i].buffs);
                assertEquals(speed[i], party[i].speed);
            }
            assertFalse(BattleSupport.traced);
        }
        finally
        {
            BattleSupport.soloParty();
        }
    }
}
