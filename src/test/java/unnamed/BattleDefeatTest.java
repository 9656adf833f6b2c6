/*
 * Drives a battle to defeat through BattleSupport: one monster with 5000 HP and stats[1] set to
 * 1000 faces a hero on 1 HP, the hero chooses action 2, and the test waits for queue step 16. It
 * then checks pixels of the last frame and that only -5 leaves for GameScreen2.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleDefeatTest
{
    // The last hero falls: the screen fades to red under the game-over picture, and -5 goes to
    // the main menu.
    @Test
    public void losingShowsGameOverAndMinus5GoesToTheMainMenu()
    {
        BattleScreen battle = BattleSupport.touchMonster();
        BattleSupport.oneMonster(5000);
        GameScreen.heroes[0].hp = 1;
        BattleScreen.monsters[0].stats[1] = 1000;
        BattleSupport.choose(2);
        assertTrue(Host.waitUntil(() -> BattleSupport.at(16), 20000));
        assertFalse(battle.heroes[0].alive);
        Host.frames(20);
        int[] screen = BattleSupport.screen();
        assertTrue("red to the bottom edge", BattleSupport.shows(screen, 0, 310, 240, 10, 0xFF0000));
        assertTrue("the game-over picture", BattleSupport.shows(screen, 100, 150, 40, 20, 0xF0F0F0));
        // -2 must leave step 16 still waiting, so the menu is reached only through -5.
        Host.press(-2);
        assertTrue(BattleSupport.at(16));
        Host.press(-5);
        assertTrue(Host.inScene(GameScreen2.class));
        assertFalse(BattleSupport.traced);
    }
}
