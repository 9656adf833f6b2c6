package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Heroes joining and the capture mode (Player's JOIN and FIGHT commands, the bugbears drawn in
// the event, the new-step banner).
public class EventJoinTest
{
    // Youyu joins: she leaves the map as a prop and walks in the party; the party is then in
    // capture mode, where touching a monster catches it and restores the party, with no battle.
    // Then Baize, in the wasteland, joins as the third.
    @Test
    public void youyuJoinsAndThePartyCapturesMonstersThenBaizeJoins()
    {
        WorldSupport.mission(7, 0);
        // Before the join the party is the leader alone.
        WorldSupport.enter(15, 0);
        assertEquals(1, GameScreen.heroes.length);
        WorldSupport.place(156, 262);
        // Event 16 draws the bugbears, so bugbearReady is already true while its text is still up.
        WorldSupport.bump(-2);
        assertEquals(16, Player.eventId);
        assertTrue(GameScreen.bugbearReady);
        WorldSupport.confirmAll();
        assertEquals(2, GameScreen.heroes.length);
        // The joining hero is the same object as the main menu's entry, not a copy.
        assertSame(GameScreen2.heroes[1], GameScreen.heroes[1]);
        assertTrue(GameScreen.heroes[1].visible);
        // Once she is in the party her map prop is hidden.
        assertFalse(GameScreen.props[0].visible);
        assertFalse(GameScreen.bugbearReady);
        assertTrue(GameScreen.showHintBottom);
        // Capture mode: from here on a touched monster is caught, with no battle.
        assertTrue(GameScreen.fighting);
        assertNotNull(GameScreen.heroWalkAnim);

        Bugbear monster = GameScreen.bugbears[0];
        // Home and position both go onto the leader, so the touch comes without walking.
        monster.homeX = monster.posX = GameScreen.heroes[0].posX;
        monster.homeY = monster.posY = GameScreen.heroes[0].posY;
        assertTrue(Host.waitUntil(() -> monster.captured, 5000));
        assertFalse(monster.active);
        // The catch adds a popup at the end of the list; only its start is compared.
        assertTrue(GameScreen.popupTexts[GameScreen.popupTexts.length - 1].startsWith("全队加怒"));
        Host.frames(3);
        // Mode 0 and state 0 show that no battle was started.
        assertEquals(0, GameScreen.mode);
        assertEquals(0, GameScreen.state);

        // The party walks on with both heroes; the third joins in scene 16.
        WorldSupport.enter(16, 0);
        WorldSupport.place(252, 328);
        WorldSupport.bump(-1);
        assertEquals(21, Player.eventId);
        WorldSupport.confirmAll();
        assertEquals(3, GameScreen.heroes.length);
        assertSame(GameScreen2.heroes[2], GameScreen.heroes[2]);
        // Baize's prop is hidden in the same way.
        assertFalse(GameScreen.props[0].visible);
    }
}
