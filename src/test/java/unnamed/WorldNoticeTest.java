package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The new-task notice and the info box of key 7 (GameScreen.showMissionAnim, infoText); the
// absorb's shake, flash and popups are in BattleAbsorbTest.
public class WorldNoticeTest
{
    // A new task plays the notice until its loop, where "7号键查看" is drawn; key 7 opens the
    // menu on the task page.
    @Test
    public void newTaskNoticeAndKeySevenOpenTheTaskPage()
    {
        // Mission value 3 at 0 makes the event at (156, 262) give a new task.
        WorldSupport.mission(3, 0);
        GameScreen world = WorldSupport.enter(14, 0);
        WorldSupport.place(156, 262);
        WorldSupport.bump(-1);
        WorldSupport.confirmAll();
        assertTrue(GameScreen.showMissionAnim);
        // State 1 is the notice's loop, where the key 7 hint is drawn.
        assertTrue(Host.waitUntil(() -> GameScreen.newMissionAnim.state == 1, 3000));

        // 55 is the character code of '7'.
        Host.press(55);
        assertEquals(3, GameScreen.state);
        // Menu item 4 is the task page.
        assertEquals(4, world.menu.currentMenuItem);
        assertEquals(1, world.menu.subMenuState);
        assertTrue(!GameScreen.showMissionAnim);
        // The first -7 leaves the task page and the second closes the menu.
        Host.press(-7);
        Host.press(-7);
        assertTrue(Host.waitUntil(() -> GameScreen.state == 0, 2000));
    }

    // With no task, key 7 shows the info box "暂时无任务", which the next key takes away.
    @Test
    public void keySevenWithoutTasksShowsTheInfoBox()
    {
        GameScreen world = WorldSupport.enter(14, 0);
        // Both the count and the ids are cleared so that no task is left.
        MenuPanel.availableTaskCount = 0;
        MenuPanel.availableTaskIds = new byte[0];
        Host.press(55);
        assertEquals("暂时无任务", world.infoText);
        Host.press(-7);
        // A closed info box holds an empty string.
        assertEquals("", world.infoText);
        assertTrue(Host.waitUntil(() -> GameScreen.state == 0, 2000));
    }
}
