package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Screen effects from events: the EFFECT command of Player.openCommand.
public class EventEffectTest
{
    // The master's event darkens the screen, then flashes and shakes it, hides the map under the
    // text, and afterwards allows auto battle and raises the monster level.
    @Test
    public void mastersEventPlaysTheScreenEffects()
    {
        // Mission 6 is set before the scene is entered, which the bump relies on to reach event
        // 12.
        WorldSupport.mission(6, 0);
        WorldSupport.enter(98, 0);
        WorldSupport.bump(-1);
        assertEquals(12, Player.eventId);
        // The clear colour starts at 0 and becomes -1 once the EFFECT command darkens the screen.
        assertEquals(0, GameScreen.clearColor);
        // Sent without Host.press's two frames; waitUntil polls for the flash from here instead.
        Host.game.keyPressed(-5);
        Host.game.keyReleased(-5);
        assertTrue(Host.waitUntil(() -> GameScreen.flashing, 2000));
        assertEquals(-1, GameScreen.clearColor);
        assertTrue(Player.shaking);
        assertEquals(20, Player.shakeOffsets[2]);
        Host.frames(2);
        Host.press(-5);
        // The map stays hidden only while this page of text is up.
        assertTrue(GameScreen.hideMap);
        Host.press(-5);
        assertFalse(GameScreen.hideMap);
        assertTrue(GameScreen.autoMove);
        assertEquals(3, GameScreen.level);
        assertEquals(1, GameScreen.missionData[6]);
        assertEquals(0, GameScreen.state);
        // The shake stops by itself; the test ends only once it has, within 3 s.
        assertTrue(Host.waitUntil(() -> !Player.shaking, 3000));
    }
}
