/*
 * Opens the in-game menu from the world with the soft keys (state 3 with menuShown), turns through
 * its six tabs with left and right, and closes it back to state 0, where the hero walks again.
 * Numbers are checked by painting the panel into an image and sampling one pixel: the DIGIT colour
 * there means a digit was drawn over that spot, and any other colour means it was not.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// The in-game menu's shell: opening, the tabs, the status bar with the money, closing; and the
// party status tab.
public class MenuShellTest
{
    /**
     * The RGB colour that a sampled pixel must have to count as part of a drawn digit.
     */
    private static final int DIGIT = 0xDDEEEE;

    @Test
    public void softKeysOpenTheMenuTabsTurnAndClosingLetsTheHeroWalk()
    {
        GameScreen world = MenuSupport.newGame();
        MenuPanel.money = 12345;
        Host.press(-6);
        assertEquals(3, GameScreen.state);
        assertTrue(GameScreen.menuShown);
        MenuPanel menu = world.menu;
        assertTrue(menu.isMenuActive);
        assertEquals(0, menu.currentMenuItem);
        // The money's five digits, 4 px apart from x 117, over the status bar.
        Image image = MenuSupport.paint(menu);
        // The sample lies 18 px right of x 117, inside the fifth digit's span. 12345 fills it,
        // while 7, a single digit, leaves it unlit.
        assertEquals(DIGIT, MenuSupport.pixel(image, 117 + 16 + 2, Screen.height - 12));
        MenuPanel.money = 7;
        assertNotEquals(DIGIT, MenuSupport.pixel(MenuSupport.paint(menu), 117 + 16 + 2, Screen.height - 12));

        Host.press(-4);
        assertEquals(1, menu.currentMenuItem);
        // From tab 1, two lefts pass tab 0 and wrap to tab 5.
        Host.press(-3);
        Host.press(-3);
        assertEquals(5, menu.currentMenuItem);
        // From tab 5, the first right wraps to 0 and each further right advances one. Each tab is
        // painted so that its drawing runs.
        for (int tab = 0; tab < 6; tab++)
        {
            Host.press(-4);
            assertEquals(tab, menu.currentMenuItem);
            MenuSupport.paint(menu);
        }

        Host.press(-7);
        // Waits instead of asserting at once, since the close may take effect over later frames.
        assertTrue(Host.waitUntil(() -> GameScreen.state == 0 && !GameScreen.menuShown, 2000));
        PlayerUnit hero = GameScreen.heroes[0];
        int x = hero.posX;
        // Holding right for five frames must move the hero, proving that input goes back to
        // walking.
        Host.hold(-4, 5);
        assertTrue("the hero walks after the menu", hero.posX > x);

        Host.press(-7);
        assertEquals("the right soft key opens it too", 3, GameScreen.state);
        Host.press(-7);
        assertTrue(Host.waitUntil(() -> GameScreen.state == 0, 2000));
    }

    @Test
    public void partyTabShowsEveryMember()
    {
        GameScreen world = MenuSupport.newGame();
        MenuSupport.wholeParty();
        // A five-digit level makes member 1's number reach the sampled pixel.
        GameScreen.heroes[1].level = 12345;
        Host.press(-6);
        MenuPanel menu = world.menu;
        Image image = MenuSupport.paint(menu);
        MenuSupport.paint(menu);
        // Member 1's level: five digits from x 47 + 78.
        assertEquals(DIGIT, MenuSupport.pixel(image, 47 + 78 + 16 + 2, 85));
        // The same offset from member 0's column at x 47 stays unlit, since that level is shorter.
        assertNotEquals(DIGIT, MenuSupport.pixel(image, 47 + 16 + 2, 85));
        // Its action has four frames, so a single comparison could land on the same one.
        java.util.Set<Integer> frames = new java.util.HashSet<>();
        for (int i = 0; i < 4; i++)
        {
            frames.add(GameScreen.heroes[2].frame);
            Host.frames(1);
        }
        assertTrue("the portrait animates", frames.size() > 1);
        // Confirming on the party tab keeps focus on the tab bar.
        Host.press(-5);
        assertTrue("the party tab is not entered", menu.isMenuActive);
        Host.press(-7);
        assertTrue(Host.waitUntil(() -> GameScreen.state == 0, 2000));
        assertFalse(GameScreen.menuShown);
    }
}
