package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;

// The main menu's items that end the game: each runs in a JVM of its own.
public class MainMenuQuitTest
{
    // More games: the left soft key opens the game channel's page and quits.
    @Test
    public void moreGamesGoesOnlineAndQuits()
    {
        // An array so the listener lambda can write it.
        String[] shown = new String[1];
        // Registered before the game starts, so no message is missed.
        Message.addListener((level, title, text, error) -> shown[0] = text);
        GameScreen2 menu = Host.mainMenu();
        // Two downs from item 0 reach item 2, more games.
        for (int i = 0; i < 2; i++)
        {
            Host.press(-2);
            Host.waitUntil(() -> !menu.rising, 3000);
        }
        Host.press(-5);
        assertEquals(999, Host.intField(menu, "state"));
        // The left soft key; the game stops, then the emulator's message shows the page.
        Host.game.keyPressed(-6);
        assertTrue(Host.waitUntil(() -> !Host.game.running, 3000));
        assertTrue(Host.waitUntil(() -> shown[0] != null, 3000));
        assertTrue(shown[0].indexOf("http://wap.games.example") >= 0);
    }
}
