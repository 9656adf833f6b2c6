package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Skills are named by their row in PlayerUnit.skillDescriptions.
public class BattleSkillTest
{
    /**
     * Text colour of a skill the MP covers, and of the description.
     */
    private static final int AFFORDABLE = 0xDDEEEE;
    /**
     * Text colour of a greyed-out skill.
     */
    private static final int TOO_DEAR = 0x00A5FF;

    // The skill list names the skills (greyed out when the MP is short) beside the description
    // with its cost; a skill without enough MP is refused; a chosen one plays, costs its MP and
    // deals its damage: skill 0 takes a fifth of the monster's HP.
    @Test
    public void theSkillListShowsCostAndDescriptionAndASkillDealsItsDamage()
    {
        BattleScreen battle = BattleSupport.touchMonster();
        BattleSupport.oneMonster(5000);
        PlayerUnit hero = GameScreen.heroes[0];
        // With no MP, every name is drawn greyed out and choosing is refused.
        hero.mp = 0;
        BattleSupport.choose(0);
        assertTrue(BattleSupport.waitAt(6));
        assertSame(hero.activeSkills, battle.menuItems);
        String text = "";
        for (int i = 0; i < battle.logLines.size(); i++)
        {
            text += battle.logLines.elementAt(i);
        }
        // The list opens on the first skill, so the log holds that skill's description text.
        assertEquals(PlayerUnit.skillDescriptions[hero.activeSkills[0]][1], text);
        int[] screen = BattleSupport.screen();
        assertTrue("the names show", BattleSupport.shows(screen, 15, 131, 70, 20, TOO_DEAR));
        assertTrue("the description shows", BattleSupport.shows(screen, 123, 103, 110, 20, AFFORDABLE));

        Host.press(-5);
        Host.frames(5);
        // A refused choice leaves the list open at step 6.
        assertTrue("refused", BattleSupport.at(6));
        hero.mp = hero.maxMp;
        // The names are redrawn in the affordable colour as soon as the MP suffices, without
        // reopening the list.
        assertTrue(BattleSupport.shows(BattleSupport.screen(), 15, 131, 70, 20, AFFORDABLE));
        int sp = hero.sp;
        Host.press(-5);
        assertTrue(BattleSupport.waitAt(21));
        // Skill 0 costs 25 MP and gives 10 rage, capped at maxSp.
        assertEquals(hero.maxMp - 25, hero.mp);
        assertEquals(Math.min(sp + 10, hero.maxSp), hero.sp);
        assertTrue(Host.waitUntil(() -> battle.enemyTurn, 20000));
        // A fifth of 5000 is 1000, which leaves 4000.
        assertEquals(4000, BattleScreen.monsters[0].stats[0]);
        assertFalse(BattleSupport.traced);
    }

    // An ultimate needs rage: without it the choice is refused; with it skill 10 darkens the
    // screen, shows its name, hits the monster five times and costs 100 rage.
    @Test
    public void anUltimateNeedsRageAndPlaysOnTheBlackScreen()
    {
        BattleScreen battle = BattleSupport.touchMonster();
        BattleSupport.oneMonster(5000);
        PlayerUnit hero = GameScreen.heroes[0];
        // 90 is below the 100 rage an ultimate costs, so the choice is refused.
        hero.sp = 90;
        BattleSupport.choose(4);
        assertTrue(BattleSupport.waitAt(6));
        assertSame(hero.passiveSkills, battle.menuItems);
        Host.press(-5);
        Host.frames(5);
        assertTrue("refused", BattleSupport.at(6));
        hero.sp = 150;
        Host.press(-5);
        assertTrue(BattleScreen.showSkillName);
        assertTrue(Host.waitUntil(() -> BattleScreen.screenTint == 0, 5000));
        int[] screen = BattleSupport.screen();
        // The band must hold black and none of the usual background colour, which shows the tint
        // covers it.
        assertTrue("the screen is dark", BattleSupport.shows(screen, 0, 60, 240, 20, 0) && !BattleSupport.shows(screen, 0, 60, 240, 20, 0x28405A));
        // 150 - 100 = 50.
        assertEquals(50, hero.sp);
        assertTrue(Host.waitUntil(() -> battle.enemyTurn, 20000));
        assertTrue(BattleScreen.monsters[0].stats[0] < 5000);
        assertFalse(BattleScreen.showSkillName);
        // A tint of -1 means there is no tint.
        assertEquals(-1, BattleScreen.screenTint);
        assertFalse(BattleSupport.traced);
    }
}
