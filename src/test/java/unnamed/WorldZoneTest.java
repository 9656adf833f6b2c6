package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Event zones and tile events: GameScreen.checkTrapZone and Camera.checkTile as the walk uses
// them.
public class WorldZoneTest
{
    // Kind 0 fires inside: the bridge stops the hero with its event while the elder is not done;
    // once he is, no triple matches and the hero crosses.
    @Test
    public void insideZoneRunsItsEventAtTheBridge()
    {
        WorldSupport.mission(3, 0);
        WorldSupport.enter(14, 0);
        WorldSupport.place(330, 256);
        WorldSupport.bump(-4);
        assertEquals(5, Player.eventId);
        WorldSupport.confirmAll();
        PlayerUnit hero = GameScreen.heroes[0];
        // His right edge stays short of column 15, so he did not reach the bridge.
        assertTrue(hero.posX + 11 < 15 * 24);

        // With step 3 no triple matches, so the bridge no longer stops him.
        WorldSupport.mission(3, 3);
        // His left edge past column 17 means he crossed.
        assertTrue(WorldSupport.holdUntil(-4, () -> hero.posX - 11 > 17 * 24, 5000));
        assertEquals(0, GameScreen.state);
    }

    // Kind 1 fires outside: the training ring keeps the hero in until the master has spoken.
    @Test
    public void outsideZoneKeepsTheHeroInTheRing()
    {
        WorldSupport.mission(6, 0);
        WorldSupport.enter(98, 0);
        WorldSupport.bump(-2);
        assertEquals(14, Player.eventId);
        WorldSupport.confirmAll();
        assertTrue(GameScreen.heroes[0].posY - 10 < 11 * 24);
    }

    // Kind 2 is solid: walking at the forest's thicket (tiles 9..10, 15..16) the hero stops
    // short of it and slides along it.
    @Test
    public void solidZoneStopsTheHero()
    {
        WorldSupport.enter(15, 0);
        // This places him mid-tile in column 7, two columns short of the thicket.
        WorldSupport.place(7 * 24 + 12, 15 * 24 + 16);
        PlayerUnit hero = GameScreen.heroes[0];
        int y = hero.posY;
        assertTrue(WorldSupport.holdUntil(-4, () -> hero.posY != y, 5000));
        assertTrue(hero.posX + 11 < 9 * 24);
        assertEquals(0, GameScreen.state);
    }

    // A tile whose collision code is an event runs it when walked into; the hero stays off it.
    @Test
    public void eventTileRunsItsEvent()
    {
        WorldSupport.enter(16, 0);
        WorldSupport.place(252, 130);
        WorldSupport.bump(-1);
        assertEquals(19, Player.eventId);
        WorldSupport.confirmAll();
        // His box top, 10 px above posY, stays at row 4 or below, off the event tile.
        assertTrue(GameScreen.heroes[0].posY - 10 >= 4 * 24);
    }
}
