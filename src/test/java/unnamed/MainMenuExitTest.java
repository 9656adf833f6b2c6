package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuExitTest
{
    // Exit, answered yes: the quit logo screen, then the right soft key quits.
    @Test
    public void exitAnsweredYesQuits()
    {
        GameScreen2 menu = Host.mainMenu();
        // In a fresh JVM the menu starts on item 0; up wraps to item 6, exit.
        Host.press(-1);
        Host.waitUntil(() -> !menu.rising, 3000);
        Host.press(-5);
        // State 6 asks for confirmation.
        assertEquals(6, Host.intField(menu, "state"));
        Host.press(-6);
        // State 999 is the quit logo, here in quit mode.
        assertEquals(999, Host.intField(menu, "state"));
        assertTrue(menu.quitMode);
        // No release follows: the game stops on this press.
        Host.game.keyPressed(-7);
        assertTrue(Host.waitUntil(() -> !Host.game.running, 3000));
    }
}
