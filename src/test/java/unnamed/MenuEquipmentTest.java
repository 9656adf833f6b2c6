/*
 * Opens the equipment tab with the whole party and moves its two cursors: up and down step
 * currentItemIndex over six slots, and left and right step selectedCharacter over three heroes,
 * both wrapping. MenuSupport.shown gives the slot's text, compared with column 1 of
 * GameScreen.itemNames for the expected item id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The equipment tab: the arrows choose the hero and the slot, and each slot names its item.
public class MenuEquipmentTest
{
    @Test
    public void arrowsChooseHeroAndSlotAndTheSlotsItemIsDescribed()
    {
        GameScreen world = MenuSupport.newGame();
        MenuSupport.wholeParty();
        MenuPanel menu = MenuSupport.openTab(world, 1);
        // Focus has left the tab bar and is inside the tab.
        assertFalse(menu.isMenuActive);
        assertEquals(1, menu.subMenuState);
        assertEquals(GameScreen.itemNames[0][1], MenuSupport.shown(menu));

        Host.press(-2);
        assertEquals(1, Host.intField(menu, "currentItemIndex"));
        assertEquals(GameScreen.itemNames[30][1], MenuSupport.shown(menu));
        Host.press(-1);
        Host.press(-1);
        assertEquals("up wraps to the last slot", 5, Host.intField(menu, "currentItemIndex"));
        assertEquals(GameScreen.itemNames[70][1], MenuSupport.shown(menu));
        // Five more ups bring slot 5 round to slot 0, so the check after switching heroes reads
        // hero 1's slot 0.
        Host.press(-1);
        Host.press(-1);
        Host.press(-1);
        Host.press(-1);
        Host.press(-1);
        Host.press(-4);
        assertEquals(1, Host.intField(menu, "selectedCharacter"));
        assertEquals("hero 1's own weapon", GameScreen.itemNames[10][1], MenuSupport.shown(menu));
        MenuSupport.paint(menu);

        Host.press(-4);
        assertEquals(2, Host.intField(menu, "selectedCharacter"));
        // Hero 2's slot 0 is empty (-1), so the paint runs the empty-slot path.
        assertEquals(-1, GameScreen.heroes[2].equipment[0]);
        MenuSupport.paint(menu);
        Host.press(-4);
        assertEquals("right wraps to the first hero", 0, Host.intField(menu, "selectedCharacter"));
        Host.press(-3);
        assertEquals(2, Host.intField(menu, "selectedCharacter"));

        // Backs out of the tab to the tab bar.
        Host.press(-7);
        assertTrue(menu.isMenuActive);
        assertEquals(0, menu.subMenuState);
    }
}
