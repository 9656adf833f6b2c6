package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleAttackTest
{
    // Attack: the target choice starts on the last monster, -2/-3 and -1/-4 cycle it, -7 goes
    // back; -5 strikes, the damage shows over the monster, and a monster at 0 HP dies.
    @Test
    public void attackPicksATargetStrikesAndKills()
    {
        BattleScreen battle = BattleSupport.touchMonsters();
        int count = BattleScreen.monsters.length;
        BattleSupport.choose(1);
        assertTrue(BattleSupport.waitAt(2));
        // Read rather than assumed, so the cycling checks hold for any monster count.
        int first = battle.targetIndex;
        Host.press(-2);
        // -2 steps forward and wraps: with 3 monsters, index 2 goes to 0.
        assertEquals((first + 1) % count, battle.targetIndex);
        Host.press(-4);
        assertEquals(first, battle.targetIndex);
        // -3 and -1 are a second opposite pair, so together they land back on the start.
        Host.press(-3);
        Host.press(-1);
        assertEquals(first, battle.targetIndex);
        // -7 backs out of target choice to the wheel (state 1).
        Host.press(-7);
        assertTrue(BattleSupport.waitAt(1));

        BattleSupport.choose(1);
        assertTrue(BattleSupport.waitAt(2));
        Enemy monster = BattleScreen.monsters[battle.targetIndex];
        // A stats[4] of 100 makes the monster dodge every blow, so 0 here lets the strike land,
        // and 1 HP makes any hit kill.
        monster.stats[4] = 0;
        monster.stats[0] = 1;
        Host.press(-5);
        assertTrue(Host.waitUntil(() -> monster.effectActive[0], 10000));
        assertTrue("the damage shows", monster.effects[0][0] > 0);
        assertTrue(Host.waitUntil(() -> monster.removed, 10000));
        assertFalse(monster.alive);
        assertFalse("the others fight on", battle.isSideDefeated(0));
        assertTrue(BattleSupport.waitAt(1));
        assertFalse(BattleSupport.traced);
    }

    // A monster's blow is its attack less the hero's defence, doubled by its crit; defend: the
    // same blow takes half as much from a guarding hero, and the guard ends with the round.
    @Test
    public void aGuardingHeroTakesHalfDamageThatRound()
    {
        BattleScreen battle = BattleSupport.touchMonster();
        BattleSupport.oneMonster(5000);
        PlayerUnit hero = GameScreen.heroes[0];
        Enemy monster = BattleScreen.monsters[0];
        // The blow is 50 over hero.speed, whatever it holds; with hero.defense 0 nothing else
        // lowers it.
        monster.stats[1] = hero.speed + 50;
        // stats[3] 100 makes the crit certain, doubling 50 to 100.
        monster.stats[3] = 100;
        hero.defense = 0;
        hero.hp = hero.maxHp;
        BattleSupport.choose(1);
        assertTrue(Host.waitUntil(() -> battle.enemyTurn, 20000));
        assertTrue(BattleSupport.waitAt(1));
        assertEquals(hero.maxHp - 100, hero.hp);

        hero.hp = hero.maxHp;
        // No crit now: 50, halved by the guard, is 25.
        monster.stats[3] = 0;
        BattleSupport.choose(2);
        assertTrue(battle.heroes[0].defending);
        assertEquals(8, battle.heroes[0].state);
        assertTrue(Host.waitUntil(() -> battle.enemyTurn, 20000));
        assertTrue(BattleSupport.waitAt(1));
        assertEquals(hero.maxHp - 25, hero.hp);
        // The guard is cleared at the round end, not when the hit lands.
        assertFalse(battle.heroes[0].defending);
    }

    // Enemy turn: a monster casts its skill on the party, and its follow-up status lands on the
    // hero it hit (here 剑冲阴阳's armour break: both defences halved).
    @Test
    public void aMonsterCastsAndFollowsUpWithAStatus()
    {
        BattleScreen battle = BattleSupport.touchMonster();
        BattleSupport.oneMonster(5000);
        PlayerUnit hero = GameScreen.heroes[0];
        Enemy monster = BattleScreen.monsters[0];
        monster.skillList = new int[] {8, 100};
        // The hero loses half of the 60 over hero.wisdom, 30, the same formula as the cursor
        // test's blow.
        monster.stats[1] = hero.wisdom + 60;
        monster.stats[3] = 0;
        monster.stats[7] = 1;
        monster.stats[8] = 100;
        hero.hp = hero.maxHp;
        int speed = hero.speed;
        int wisdom = hero.wisdom;
        BattleSupport.choose(2);
        assertTrue(BattleSupport.waitAt(25));
        assertEquals(8, SkillAction.skillId);
        assertTrue(BattleSupport.waitAt(41));
        assertTrue(BattleSupport.waitAt(1));
        assertEquals(hero.maxHp - 30, hero.hp);
        assertNotNull(battle.heroes[0].buffs);
        assertEquals(4, battle.heroes[0].buffs[0].kind);
        // Halving keeps the odd unit: a speed of 15 becomes 15 - 7 = 8.
        assertEquals(speed - speed / 2, hero.speed);
        assertEquals(wisdom - wisdom / 2, hero.wisdom);
        assertFalse(BattleSupport.traced);
    }

    // A monster of sprite 16 strikes through its skill cursor: three blows, each of which hits
    // every hero it marked once.
    @Test
    public void aCursorMonsterHitsEachMarkedHeroOncePerBlow()
    {
        BattleSupport.fullParty();
        try
        {
            BattleScreen battle = BattleSupport.touchMonster();
            BattleSupport.oneMonster(50000);
            PlayerUnit[] party = GameScreen.heroes;
            Enemy monster = BattleScreen.monsters[0];
            monster.monsterId = 16;
            monster.skillList = new int[] {8, 100};
            // 24 over the highest wisdom, so even that hero takes 24 / 2 = 12 each blow, never 0.
            monster.stats[1] = Math.max(party[0].wisdom, Math.max(party[1].wisdom, party[2].wisdom)) + 24;
            monster.stats[8] = 0;
            for (int i = 0; i < 3; i++)
            {
                party[i].hp = party[i].maxHp;
                // Each choose(2) guards the next hero; after the third the round passes to the
                // monster.
                BattleSupport.choose(2);
            }
            assertTrue(BattleSupport.waitAt(25));
            assertTrue(BattleSupport.waitAt(1));
            int lost = 0;
            for (int i = 0; i < 3; i++)
            {
                int blow = (monster.stats[1] - party[i].wisdom) / 2;
                int hp = party[i].hp;
                assertTrue("hero " + i + " at " + hp,
                        hp == party[i].maxHp || hp == party[i].maxHp - 3 * blow);
                lost += party[i].maxHp - hp;
            }
            assertTrue(lost > 0);
            assertFalse(BattleSupport.traced);
        }
        finally
        {
            // Restores the one-hero party the other tests start from.
            BattleSupport.soloParty();
        }
    }

    // The hero's blow: strength less defence with a spread of a tenth of the strength, at
    // least 1, doubled by a crit, 0 when the monster dodges; a skill's damage is the magic
    // attack less the magic defence times the skill's percent.
    @Test
    public void heroDamageFollowsTheStatsCritAndDodge()
    {
        BattleScreen battle = BattleSupport.touchMonster();
        PlayerUnit hero = GameScreen.heroes[0];
        Enemy monster = BattleScreen.monsters[0];
        // hero.attack works as the crit chance here: 0 never crits, 10000 always doubles.
        int crit = hero.attack;
        try
        {
            hero.attack = 0;
            monster.stats[4] = 100;
            assertEquals(0, battle.physicalDamage(1, 0));
            monster.stats[4] = 0;
            monster.stats[2] = hero.strength - 50;
            // The bounds are strict: a strength of 200 allows 31 to 69 around the 50 margin.
            int spread = hero.strength / 10;
            for (int i = 0; i < 50; i++)
            {
                int damage = battle.physicalDamage(1, 0);
                assertTrue(damage > 50 - spread && damage < 50 + spread);
            }
            monster.stats[2] = hero.strength * 2;
            // A defence of twice the strength still yields the floor of 1.
            assertEquals(1, battle.physicalDamage(1, 0));
            monster.stats[6] = hero.agility - 80;
            // The magic attack is the hero's agility: 80 over the defence times 150% is 120.
            assertEquals(120, battle.magicDamage(150, 0));
            hero.attack = 10000;
            assertEquals(240, battle.magicDamage(150, 0));
            monster.stats[2] = hero.strength - 50;
            // With a certain crit every blow is doubled, so the result is always even.
            assertEquals(0, battle.physicalDamage(1, 0) % 2);
        }
        finally
        {
            // Restored because the hero is shared with the other tests.
            hero.attack = crit;
        }
    }
}
