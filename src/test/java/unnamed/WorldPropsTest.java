package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Props and chests (issue 9, job 5).
public class WorldPropsTest
{
    // Walking into a villager runs its event; the villager turns to the hero, and the hero stops.
    @Test
    public void bumpingAPropRunsItsEvent()
    {
        WorldSupport.mission(1, 0);
        WorldSupport.mission(4, 0);
        WorldSupport.enter(14, 0);
        Trap trader = GameScreen.props[2];
        WorldSupport.place(108, 170);
        WorldSupport.bump(-1);
        assertEquals(7, Player.encounterId);
        assertEquals(5, trader.state);
        int y = GameScreen.heroes[0].posY;
        WorldSupport.confirmAll();
        assertEquals(0, GameScreen.state);
        assertEquals(y, GameScreen.heroes[0].posY);
    }

    // A chest opens on the first touch and runs its event; after that it stays open, also when
    // the scene is entered again, and is only in the way.
    @Test
    public void chestOpensOnceAndStaysOpen()
    {
        WorldSupport.mission(1, 0);
        WorldSupport.enter(14, 0);
        Trap chest = GameScreen.items[0];
        WorldSupport.place(84, 440);
        WorldSupport.bump(-1);
        assertEquals(4, Player.encounterId);
        assertEquals(10, GameScreen.missionData[1]);
        WorldSupport.confirmAll();
        assertTrue(Host.waitUntil(() -> chest.state == 2, 3000));

        Player.encounterId = -1;
        Host.hold(-1, 10);
        assertEquals(0, GameScreen.state);
        assertEquals(-1, Player.encounterId);
        assertEquals(2, chest.state);

        WorldSupport.enter(14, 0);
        Trap again = GameScreen.items[0];
        WorldSupport.place(84, 440);
        assertTrue(Host.waitUntil(() -> again.state == 2, 3000));
    }

    // A mission value of 5 hides a prop when the scene loads; otherwise the prop's first mission
    // value picks its action: 0 keeps action 0, anything else action 2.
    @Test
    public void propsFollowTheMissionValues()
    {
        WorldSupport.mission(7, 5);
        WorldSupport.enter(15, 0);
        assertFalse(GameScreen.props[0].visible);
        WorldSupport.mission(7, 0);
        WorldSupport.enter(15, 0);
        assertTrue(GameScreen.props[0].visible);

        WorldSupport.mission(3, 1);
        WorldSupport.enter(14, 0);
        Trap elder = GameScreen.props[0];
        assertTrue(Host.waitUntil(() -> elder.state == 2, 3000));
        WorldSupport.mission(3, 0);
        assertTrue(Host.waitUntil(() -> elder.state == 0, 3000));
    }
}
