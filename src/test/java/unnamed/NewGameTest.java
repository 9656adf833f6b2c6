package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest
{
    // Start a new game: the heroes are made, the party is the first hero, and the world loads
    // scene 14 with its title banner; the hero walks with the arrow keys.
    @Test
    public void newGameReachesSceneFourteenAndTheHeroWalks()
    {
        GameScreen2 menu = Host.mainMenu();
        // What an earlier game of this run left behind.
        MenuPanel.money = 500;
        // These values are left as an earlier game would leave them. The money and hint asserts
        // below show that a new game does not carry them over.
        GameScreen.firstStart = false;
        Host.press(-5);
        assertTrue(menu.started);
        assertTrue(Host.inScene(GameScreen.class));
        GameScreen world = (GameScreen) Host.scene();

        assertEquals(14, Screen.sceneId);
        assertEquals(3, GameScreen2.heroes.length);
        assertEquals(1, GameScreen.heroes.length);
        // The party's only hero is the roster's first hero object, not a copy.
        assertSame(GameScreen2.heroes[0], GameScreen.heroes[0]);
        assertNotNull(Player.title);
        assertTrue(world.showHint);
        assertEquals(0, MenuPanel.money);
        assertEquals(600, GameScreen.gauges[0].max);

        PlayerUnit hero = GameScreen.heroes[0];
        int x = hero.posX;
        Host.hold(-4, 5);
        // posX grows only if the walk is not blocked at the scene's entry.
        assertTrue("the hero walks right", hero.posX > x);
    }
}
