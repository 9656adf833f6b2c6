package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleMonsterTurnTest
{
    private boolean[] acted;
    private boolean cast;

    // Enemy turn: the forest's table holds every kind the scenes' encounters use. While the hero
    // guards, each kind takes its turn without a fault, and one casts through its skill cursor.
    @Test
    public void everyKindOfTheScenesTakesItsTurn()
    {
        BattleSupport.newGame();
        // Replaces the cached game, so every later touchMonster in this JVM happens in the forest.
        BattleSupport.world = WorldSupport.enter(15, 0);
        acted = new boolean[Player.encounterTable.length / 2];
        // At most 15 fights; the loop stops early once every kind has acted and one has cast.
        for (int fight = 0; fight < 15 && !allSeen(); fight++)
        {
            BattleScreen battle = BattleSupport.touchMonster();
            PlayerUnit hero = GameScreen.heroes[0];
            // Full HP each fight, so the hero survives the monsters' turn and the wheel comes
            // back.
            hero.hp = hero.maxHp;
            BattleSupport.choose(2);
            assertTrue("the monsters' turn comes", Host.waitUntil(() -> battle.enemyTurn, 20000));
            assertTrue("the monsters end their turn",
                    Host.waitUntil(() -> watch(battle) && !battle.enemyTurn && BattleSupport.at(1), 30000));
            assertFalse(BattleSupport.traced);
        }
        for (int k = 0; k < acted.length; k++)
        {
            assertTrue("kind " + k + " acts", acted[k]);
        }
        assertTrue("a monster casts", cast);
    }

    private boolean allSeen()
    {
        for (int k = 0; k < acted.length; k++)
        {
            if (!acted[k])
            {
                return false;
            }
        }
        // The kinds alone are not enough; the loop also waits for a monster to cast.
        return cast;
    }

    // Notes the acting monster's kind and its skill cursor; always true.
    private boolean watch(BattleScreen battle)
    {
        if (battle.enemyTurn && BattleSupport.at(25))
        {
            // During step 25, targetIndex names the monster that is acting.
            int slot = battle.targetIndex;
            for (int k = 0; k < acted.length; k++)
            {
                if (Player.encounterTable[k * 2] == BattleScreen.encounter[slot * 2]
                        && Player.encounterTable[k * 2 + 1] == BattleScreen.encounter[slot * 2 + 1])
                {
                    acted[k] = true;
                }
            }
            // A cast counts only when a skill id is set and its cursor exists.
            cast |= SkillAction.skillId >= 0 && SkillAction.cursor != null;
        }
        return true;
    }
}
