/*
 * Drives the main menu of GameScreen2 through Host's key presses and checks its private state
 * field by reflection, where 8 is the idle menu. Host.mainMenu starts the emulator only once per
 * JVM, so every test here runs against the same live game and inherits whatever the previous test
 * left. select moves the item cursor with the down key, and positions takes a snapshot of the
 * background sprites so that a test can show they moved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The main menu's items that stay in the menu; each test starts and ends on the main menu.
public class MainMenuTest
{
    private GameScreen2 menu;

    @Before
    public void toMainMenu()
    {
        menu = Host.mainMenu();
        // State 8 is the resting menu that the other tests return to after backing out.
        assertEquals(8, Host.intField(menu, "state"));
    }

    // Selects item i with the arrow keys, as a player would.
    private void select(int item)
    {
        // Only presses down, so reaching an earlier item depends on the cursor wrapping from item
        // 6 back to 0. Waiting for rising to clear lets the selection settle before the index is
        // read again.
        while (Host.intField(menu, "menuIndex") != item)
        {
            Host.press(-2);
            Host.waitUntil(() -> !menu.rising, 3000);
        }
    }

    private String positions()
    {
        StringBuilder s = new StringBuilder();
        // Joins every sprite's x,y into one string so that two snapshots compare as a whole.
        for (Particle p : menu.sprites)
        {
            s.append(p.x).append(',').append(p.y).append(' ');
        }
        return s.toString();
    }

    @Test
    public void arrowsAndDigitsMoveThroughTheSevenItemsAndWrap()
    {
        // Traced: down from 0 gives 1 with dir 1, digit 8 gives 2, then right and digit 4 cancel
        // out and leave 2.
        select(0);
        String before = positions();
        Host.press(-2);
        assertEquals(1, Host.intField(menu, "menuIndex"));
        assertEquals(1, menu.dir);
        Host.waitUntil(() -> !menu.rising, 3000);
        Host.press(56);                          // digit 8: down
        Host.waitUntil(() -> !menu.rising, 3000);
        assertEquals(2, Host.intField(menu, "menuIndex"));
        Host.press(-4);                          // right acts as down
        Host.waitUntil(() -> !menu.rising, 3000);
        Host.press(52);                          // digit 4: up
        Host.waitUntil(() -> !menu.rising, 3000);
        assertEquals(2, Host.intField(menu, "menuIndex"));
        select(0);
        Host.press(-1);
        assertEquals(-1, menu.dir);
        // Up from item 0 wraps to item 6, the last of the seven, with dir -1.
        assertEquals(6, Host.intField(menu, "menuIndex"));
        Host.waitUntil(() -> !menu.rising, 3000);
        assertNotEquals("the particles move", before, positions());
        select(0);
    }

    @Test
    public void settingsTurnSoundOffAndOn()
    {
        select(3);
        Host.press(-5);
        assertEquals(3, Host.intField(menu, "state"));
        // Reads the flag instead of assuming it, because the shared game keeps an earlier test's
        // setting. Two confirms toggle it off and back, and Audio.state follows each time.
        boolean on = Screen.soundOn;
        Host.press(-5);
        assertEquals(!on, Screen.soundOn);
        assertEquals(!on, Audio.state != 0);
        Host.press(-5);
        assertEquals(on, Screen.soundOn);
        assertEquals(on, Audio.state != 0);
        Host.press(-7);
        assertEquals(8, Host.intField(menu, "state"));
    }

    @Test
    public void helpAndAboutTurnPagesAndGoBack()
    {
        select(4);
        Host.press(-5);
        assertEquals(4, Host.intField(menu, "state"));
        // Pages count from 1. After pageCount more rights the page sits at pageCount, so forward
        // paging stops rather than wraps.
        assertEquals(1, menu.page);
        assertTrue(menu.pageCount > 1);
        Host.press(-4);
        assertEquals(2, menu.page);
        for (int i = 0; i < menu.pageCount; i++)
        {
            Host.press(-4);
        }
        assertEquals(menu.pageCount, menu.page);
        Host.press(-3);
        assertEquals(menu.pageCount - 1, menu.page);
        Host.press(-7);
        assertEquals(8, Host.intField(menu, "state"));

        select(5);
        Host.press(-5);
        assertEquals(5, Host.intField(menu, "state"));
        assertEquals(1, menu.page);
        // Left on page 1 stays on 1, so paging clamps at the front as well.
        Host.press(-3);
        assertEquals(1, menu.page);
        Host.press(-7);
        assertEquals(8, Host.intField(menu, "state"));
    }

    @Test
    public void moreGamesShowsTheQuitLogoAndGoesBack()
    {
        select(2);
        Host.press(-5);
        assertEquals(999, Host.intField(menu, "state"));
        // The same state 999 is reached by the exit path, but there quitMode is set.
        assertFalse(menu.quitMode);
        Host.press(-7);
        assertEquals(8, Host.intField(menu, "state"));
        // Slot 5 of the private images array is null once the menu is back.
        assertNull(((Object[]) Host.field(menu, "images"))[5]);
    }

    @Test
    public void exitAnsweredNoStays()
    {
        select(6);
        Host.press(-5);
        assertEquals(6, Host.intField(menu, "state"));
        // The right soft key answers no to the exit question.
        Host.press(-7);
        assertEquals(8, Host.intField(menu, "state"));
        assertTrue(Host.game.running);
    }

    @Test
    public void loadRecordShowsEmptySlotsThatDoNotOpen()
    {
        select(1);
        Host.press(-5);
        assertEquals(7, Host.intField(menu, "state"));
        for (int i = 0; i < 3; i++)
        {
            // With no saves, each of the three slots shows the empty text in column 0.
            assertEquals("无记录", Screen.saveInfo[i][0]);
        }
        Host.press(-2);
        assertEquals(1, menu.selectedSlot);
        // Confirming an empty slot leaves subState at 0, so nothing opens.
        Host.press(-5);
        assertEquals(0, Host.intField(menu, "subState"));
        Host.press(-7);
        assertEquals(8, Host.intField(menu, "state"));
    }
}
