package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Opening the upgrade menu from an event (issue 10: UPGRADE).
public class EventUpgradeTest
{
    // The smith's event opens the gear upgrade page; its back key returns to the map.
    @Test
    public void smithOpensTheUpgradeMenu()
    {
        GameScreen village = WorldSupport.enter(14, 0);
        WorldSupport.place(252, 150);
        WorldSupport.bump(-1);
        assertEquals(6, Player.encounterId);
        Host.press(-5);
        assertEquals(7, GameScreen.state);
        assertNotNull(village.panel.IMG);
        assertEquals(0, village.panel.tab);
        Host.press(-7);
        assertTrue(Host.waitUntil(() -> GameScreen.state == 0, 2000));
        assertNull(village.panel.IMG);
    }
}
