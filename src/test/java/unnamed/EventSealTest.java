package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Unlocking the seal: the SEAL command of Player.openCommand, and the gauge shown during the
// event.
public class EventSealTest
{
    // The forest chest unlocks and fills the seal's gauge, shows it while the text explains it,
    // and adds the seal task.
    @Test
    public void forestChestUnlocksTheSeal()
    {
        WorldSupport.mission(2, 0);
        // The gauge is off before the event, so the assertions below show the event turning it on.
        WorldSupport.enter(15, 0);
        assertFalse(GameScreen.gauges[0].enabled);
        WorldSupport.place(420, 176);
        WorldSupport.bump(-1);
        assertEquals(15, Player.eventId);
        // One confirm is enough to reach the SEAL command.
        Host.press(-5);
        assertTrue(GameScreen.gauges[0].enabled);
        assertTrue(GameScreen.gauges[0].ready);
        // The gauge starts full: cur equals max.
        assertEquals(GameScreen.gauges[0].max, GameScreen.gauges[0].cur);
        // The HUD is forced on only while the text is up; confirmAll ends the text and lets it go.
        assertTrue(Player.forceHud);
        assertEquals(3, MenuPanel.availableTaskIds[MenuPanel.availableTaskCount - 1]);
        WorldSupport.confirmAll();
        assertFalse(Player.forceHud);
        assertEquals(0, GameScreen.state);
    }
}
