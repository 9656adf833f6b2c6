/*
 * Drives the in-game menu's system tab with key presses and checks the panel's fields after each
 * one. The continue row closes the menu, the sound row toggles Screen.soundOn, the help row pages
 * through its text, and the quit row asks for confirmation before it returns to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The system tab: continue, sound on and off, the help pages and quitting to the main menu.
public class MenuSystemTest
{
    /**
     * Presses key -2 until the panel's currentItemIndex equals row; the loop has no bound, so a
     * row the list never reaches keeps the test pressing.
     */
    private static void row(MenuPanel menu, int row)
    {
        while (Host.intField(menu, "currentItemIndex") != row)
        {
            Host.press(-2);
        }
    }

    @Test
    public void continueSoundHelpAndQuit()
    {
        GameScreen world = MenuSupport.newGame();
        MenuPanel menu = MenuSupport.openTab(world, 5);
        assertEquals(1, menu.subMenuState);
        Host.press(-5);                             // continue
        assertTrue(Host.waitUntil(() -> GameScreen.state == 0 && !GameScreen.menuShown, 2000));

        menu = MenuSupport.openTab(world, 5);
        row(menu, 3);
        boolean on = Screen.soundOn;
        Host.press(-5);
        assertEquals(!on, Screen.soundOn);
        Host.press(-5);
        assertEquals(on, Screen.soundOn);

        row(menu, 4);
        Host.press(-5);
        assertEquals(4, menu.subMenuState);
        assertEquals(1, Host.intField(menu, "currentPage"));
        int pages = Host.intField(menu, "totalPages");
        assertTrue(pages > 1);
        // From page 1, one press right per page would go past the last page, so reading totalPages
        // afterwards shows that paging stops there; with 3 pages it ends on page 3.
        for (int i = 0; i < pages; i++)
        {
            Host.press(-4);
        }
        assertEquals(pages, Host.intField(menu, "currentPage"));
        Host.press(-3);
        assertEquals(pages - 1, Host.intField(menu, "currentPage"));
        MenuSupport.paint(menu);
        Host.press(-7);
        assertEquals(1, menu.subMenuState);

        row(menu, 5);
        Host.press(-5);
        assertEquals(5, menu.subMenuState);
        Host.press(-7);
        assertEquals("no: back to the list", 1, menu.subMenuState);
        MenuPanel.money = 900;
        Host.press(-5);
        Host.press(-6);
        assertTrue(Host.inScene(GameScreen2.class));
        assertEquals(0, MenuPanel.money);
    }
}
